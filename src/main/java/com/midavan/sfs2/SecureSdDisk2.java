/*
 * Drives a secure storage card over a tunnel: opens the link, gates every public operation through
 * a six-state security state machine, and sends command APDUs through transfer, which retries and
 * checks the status words. A session starts with startSession, which selects the applet by name,
 * verifies the PIN, mounts the FAT layer and key-file entries once (initFs/initFat), then
 * reselects the ADF. Crypto and key calls need initCrypto, which enables the card's crypto module
 * and records the algorithm choice in the SecureAccess helper. Most calls run isTimeout first and
 * updateSessionInfo last, so the idle clock restarts on each use. The command and response buffers
 * are shared by every command builder and by transfer, so calls must not overlap.
 */
package com.midavan.sfs2;

import com.ecom.crypto.CryptoException;
import com.ecom.crypto.ISecureString;
import com.ecom.hsd.HsdException;
import com.ecom.hsd.HsdSecureAccess;
import com.ecom.hsd.IHsdFile;
import com.midavan.Gti2.AccessNode;
import com.midavan.Gti2.Gti2Common;
import com.midavan.Gti2.Gti2Tunnel;
import com.midavan.common.BitArray;
import com.midavan.common.MyLogger;
import com.midavan.common.MyUtility;
import com.midavan.common.MidavanTunnelException;
import com.midavan.common.StateMachine;
import com.midavan.fat32.DiskInfo;
import com.midavan.fat32.Fat32;
import com.midavan.fat32.FatDevice;
import com.midavan.fat32.FatDirEntry;
import com.midavan.fat32.FatDirectory;
import com.midavan.fat32.FatException;
import com.midavan.fat32.FatFile;
import com.midavan.sfs2.test.FileTestParam;
import com.midavan.sfs2.test.ISfsTest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extends the HsdSecureAccess API and adds FAT debug and interleaving test entry points from
 * ISfsTest; the security state, FAT device and firmware command helper all live in this one
 * object.
 */
public class SecureSdDisk2 extends HsdSecureAccess implements ISfsTest{
	/**
	 * Directory records on the card are 64 bytes; parseKeyfileDirentry and iterateFiles step
	 * through listed directory data in 64-byte units.
	 */
	public final int DirentrySize=64;
	public final int ListFileHeaderLen=4;

	/**
	 * State codes double as row and column indices into m_pbSecureStates, so they must stay 0..5
	 * and TotalSecStates must equal the row count.
	 */
	final byte INVALIDSTE = -1;
	final byte Uninitialed_SecState = 0;
	final byte Initialed_SecState = 1;
	final byte Verified_SecState = 2;
	final byte InitCryptoed_SecState = 3;
	final byte Timeouted_SecState = 4;
	final byte Panic_SecState = 5;
	final byte TotalSecStates = 6;
	/**
	 * Per the header comments, the row is the current state and the column the target; INVALIDSTE
	 * marks a move the table forbids, e.g. Uninitialed cannot jump to Verified, and Timeouted can
	 * only go to Uninitialed, Initialed, Timeouted or Panic, which is why startSession forces
	 * Initialed before verifying again.
	 */
	final byte[][] m_pbSecureStates = {
		//StartState													TargeState
		//Uninitial       INITIALED    AUTHED     INITCRYPTED   TIMEOUT   PANIC
		{Uninitialed_SecState,      Initialed_SecState,       INVALIDSTE , INVALIDSTE, INVALIDSTE, Panic_SecState},//Uninitial_State
		{Uninitialed_SecState,      Initialed_SecState,       Verified_SecState,    INVALIDSTE, Timeouted_SecState, Panic_SecState},//Initialed_SecState
		{Uninitialed_SecState,      Initialed_SecState,       Verified_SecState,    InitCryptoed_SecState,  Timeouted_SecState,  Panic_SecState},//Authed_SecState
		{Uninitialed_SecState,      Initialed_SecState,       Verified_SecState,    InitCryptoed_SecState,  Timeouted_SecState,  Panic_SecState},//InitCryptoed_SecState
		{Uninitialed_SecState,      Initialed_SecState,       INVALIDSTE,    INVALIDSTE , Timeouted_SecState, Panic_SecState},//Timeouted_SecState
		{Uninitialed_SecState,      Initialed_SecState,       INVALIDSTE,    INVALIDSTE, INVALIDSTE, Panic_SecState},//Panic_SecState
	};

	/**
	 * Negative codes carried in HsdException and CryptoException; several paths pass 0 or 255
	 * instead.
	 */
	final public int InvalidArgu_Err = -1; ///< invalid argument
	final public int InvalidOperation_Err = -2;///< invalid operation;
	final public int CmndFail_Err = -3;
	final public int ResponseFail_Err = -4;
	final public int ExceptionFail_Err = -5;
	final public int IoExceptionFail_Err = -6;
	final public int SyncExceptionFail_Err = -7;
	final public int OperationFail_Err = -8;
	final public int TransferFail_Err = -9;

	/**
	 * Size of the fixed APDU header copied from Gti2Common.m_pbSFSCmnds before the data bytes are
	 * appended.
	 */
	public final int SFS_CMD_COMMON_LEN = 5;///< 5=cla+ins+p1+p2+len
	public final int MAX_FILENAME_LEN = 270;
	/**
	 * PINs are always sent as exactly this many bytes: parseSecureString pads shorter PINs with
	 * 0xFF and updateKeyFile copies this fixed length.
	 */
	public final int MaxPincodeLen = 24;
	public final int ISO_SHORT_LC_BYTE = 0xFF;

	public final int SelectFile_MF = 0;
	public final int SelectFile_ParentDF	= 1;
	public final int SelectFile_ChildDF	= 2;
	public final int SelectFile_File = 3;

	public final int APDU_WITH_ICC_GTI = 0;
	public final int APDU_WITH_FLASH_GTI = 1;

	/**
	 * startSession rejects this value as a timeout; isTimeout skips its check when m_timeout
	 * equals it.
	 */
	public final int UnusedTimeoutValue = -1;

	/**
	 * Values written into P2 by switchCryptoModuleMode, which accepts only the enable and disable
	 * codes.
	 */
	public final byte kEnableCryptoModule = 0;
	public final byte kEnCrypto = 1;
	public final byte kDeCrypto = 2;
	public final byte kDisableCryptoModule = 3;

	public final int kMaxCacheDirs = 100;
	public final int kInvalidFileId = -1;

	/**
	 * Text of the last failed status word, set by transfer and transferOverlay and cleared by
	 * resetState.
	 */
	protected String m_lastErrReasonFwSW12;
	public FirmwareCommand m_fwcmd;
	protected SecureAccess m_secureAccess;

	/**
	 * Idle limit in seconds, compared against differences of MyUtility.getSeconds; startSession
	 * turns 0 into 300.
	 */
	long m_timeout;
	int m_lastAccessTime;

	/**
	 * Shared scratch space: command builders zero the first 1024 bytes before composing, and
	 * transfer zeroes the whole response buffer before each exchange, so response data must be
	 * read before the next command.
	 */
	protected byte[] m_pbCmndBuffer = new byte[25088];
	protected byte[] m_pbResponseBuffer = new byte[25088];

	StateMachine m_secureState = new StateMachine();

	protected Gti2Tunnel m_gti = new Gti2Tunnel();
	String[] m_whitelist;
	/**
	 * Cluster list handed to listDirentries; only slot 0 is set here, to 1 for the MF listing and
	 * 9 for the key-file directory.
	 */
	int[] m_pclusters = new int[3];
	byte[] m_pbdatatype=new byte[3];
	/**
	 * m_isInited tracks the open tunnel and state machine; m_isFsInited stays true once the FAT
	 * layer is mounted, even across sessions; m_isCryptoEnable follows initCrypto and endCrypto.
	 */
	protected boolean m_isInited;
	protected boolean m_isFsInited;
	protected boolean m_isCryptoEnable;
	public int m_clustersize;
	protected FatDirectory m_currDir;
	protected FatDevice m_fatdev;
	public DiskInfo mdiskInfo;
	/**
	 * Created lazily by validateFatLink and used by checkFatCrosslink to mark clusters already
	 * claimed by a file.
	 */
	private BitArray m_bitarray;


/**
 * Returns the tunnel's own error text, not m_lastErrReasonFwSW12.
 */
public String getLasterror(){
	String tmpstr=m_gti.getLastErrmsg();
	return tmpstr;
}

/**
 * Does not touch the device; the tunnel is opened later by initial, directly or through
 * checkInited.
 */
public SecureSdDisk2() {
	m_isInited = false;
	m_isFsInited = false;
	m_isCryptoEnable = false;
	resetState();
	mdiskInfo = new DiskInfo();
	if (mdiskInfo == null){
		throw new RuntimeException("SecureSdDisk2 null alloc ");
	}
	m_whitelist = null;
}

/**
 * Opens the tunnel with the whitelist given to initSfs (null if it was never called), creates the
 * SecureAccess and FirmwareCommand helpers only once so they survive later re-initialisation, then
 * loads the transition table and moves to Initialed. A second call before finish throws.
 */
public void initial() throws Exception{
	if(m_isInited){
		throw new HsdException(0, "multi init");
	}
	try {
		m_gti.open(m_whitelist);
		if (null == m_secureAccess){
			m_secureAccess = new SecureAccess(this);
		}
		if (null == m_fwcmd){
			m_fwcmd = new FirmwareCommand(this);
		}
		if (null == m_secureAccess || m_fwcmd == null)
			throw new HsdException(ExceptionFail_Err, "SecureSdDisk2.initial new fail f0");
	}
	catch(MidavanTunnelException ex){
		throw new HsdException(ExceptionFail_Err,
				String.format( "initial m_gti.open fail f4 ex=%s ", ex.toString()));
	}
	catch(HsdException ex){
		throw new HsdException(ExceptionFail_Err,
				String.format  ("initial m_gti.open fail f5 ex=%s ", ex.toString()));
	}
	// The state machine is rebuilt on each initial, so a Panic state from an earlier run does not
	// survive a finish and re-init.
	if (!m_secureState.initial(m_pbSecureStates,Uninitialed_SecState, TotalSecStates, INVALIDSTE, Uninitialed_SecState, Panic_SecState)){
		throw new HsdException(0, "initial initial fail");
	}
	if (!m_secureState.transitState(Initialed_SecState)){
		throw new HsdException(0, "initial transitState fail");
	}
	m_isInited = true;
}

/**
 * Ends any active crypto, optionally closes the tunnel, and returns the state to Uninitialed. A
 * tunnel close failure is reported as is, but any other failure, such as endCrypto throwing,
 * forces Panic. Throws when not initialised or when the state is already Uninitialed.
 */
public void finish(boolean needcleanup) throws HsdException{
	if(!m_isInited){
		throw new HsdException(0, "multi finish");
	}
	byte[] pbste = {Uninitialed_SecState};
	if (m_secureState.eitherOfStates(pbste, (byte)pbste.length)){
		throw new HsdException(0, "finish argu dismatch");
	}
	try{
		if (m_isCryptoEnable){
			endCrypto();
		}
		if (needcleanup)
			m_gti.close();
	}
	catch(MidavanTunnelException ex){
		throw new HsdException(ExceptionFail_Err,
			"finish m_gti.close fail; " + ex.toString());
	}
	catch(Exception e){
		m_secureState.transitState(Panic_SecState);
		throw new HsdException(0, "finish panic");
	}
	// A Panic state is left as it is so the failure stays visible until the next initial rebuilds
	// the machine.
	byte[] pbste3 = {Panic_SecState};
	if (m_secureState.neitherOfStates(pbste3, (byte)pbste.length)){
		if (!m_secureState.transitState(Uninitialed_SecState)){
			throw new HsdException(0, "finish transitState fail");
		}
	}
	m_isInited = false;
}

/**
 * Allowed only in Verified or InitCryptoed; the name is checked against the long-file-name limit
 * before the directory lookup.
 */
public int getFileSize(String filename) throws HsdException{
	byte[] pbste = {Verified_SecState, InitCryptoed_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new HsdException(InvalidArgu_Err,
			"getFileSize operation invalid");
	}
	try{
		FatDevice.checkMaxLfnLen(filename);
		int filelen = m_currDir.getFileSize(filename);
		return filelen;
	}
	catch(IOException e){
		throw new HsdException(0, "getFileSize "+  e.toString());
	}
}

/**
 * Capacity is data clusters times sectors per cluster times 512-byte sectors, e.g. 1000 clusters
 * of 8 sectors give 4,096,000 bytes.
 */
public long getTotalSize() throws HsdException{
	isTimeout();
	byte[] pbste = {Verified_SecState, InitCryptoed_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new HsdException(InvalidArgu_Err,	"operation invalid");
	}
	long totalsize = mdiskInfo.mtotalDataClusters* mdiskInfo.msectorPerClu*512;
	updateSessionInfo();
	return totalsize;
}

/**
 * Free space comes from the mounted ADF directory, so the FAT layer must be initialised by
 * startSession first.
 */
public long getAvailableSize() throws HsdException{
	isTimeout();
	byte[] pbste = {Verified_SecState, InitCryptoed_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new HsdException(InvalidArgu_Err,
			"operation invalid");
	}
	long totalsize = m_currDir.getAvailableSize();
	updateSessionInfo();
	return totalsize;
}

/**
 * Needs the Verified state. Writes the new PIN into the key file while the MF is selected,
 * reselects the ADF, then ends the session, so the caller must call startSession again with the
 * new PIN.
 */
public void changePinCode (ISecureString newPinCode) throws HsdException{
	isTimeout();
	byte[] pbste = {Verified_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new HsdException(InvalidArgu_Err,	"changePinCode f0");
	}
	byte[] pbpincode = parseSecureString(newPinCode);
	try{
		m_fwcmd.selectMf();
		// false keeps P2 at 0, i.e. no erase flag in the key-file command.
		updateKeyFile(false, pbpincode);
		m_fwcmd.selectAdf();
	}
	catch(HsdException ex){
		throw new HsdException(OperationFail_Err, " changePinCode f1 " + ex.toString());
	}
	boolean needendcryto = false;
	byte[] pbste2 = {InitCryptoed_SecState};
	if (m_secureState.eitherOfStates(pbste2, (byte)pbste.length)){
		needendcryto = true;
	}
	try{
		if(needendcryto){
			endCrypto();
		}
		// endSession closes the tunnel; a CryptoException from endCrypto forces Panic.
		endSession();
	}
	catch(CryptoException ex){
		m_secureState.transitState(Panic_SecState);
		throw new HsdException(0, String.format( "changePinCode f2 ex=%s ", ex.toString()));
	}
	updateSessionInfo();
}

/**
 * Only takes effect on the next initial, which passes it to the tunnel's open.
 */
public void initSfs(String [] white_list){
	m_whitelist=white_list;
}

/**
 * Opens a PIN-verified session with an idle limit in seconds: 0 means 300, and 0xFFFFFFFF or -1
 * are rejected. A Timeouted state is first reset to Initialed so a session can be restarted after
 * an idle timeout.
 */
public void startSession (ISecureString securepinCode, long timeOut) throws HsdException{
	if ((0xFFFFFFFFL == timeOut) || (timeOut == UnusedTimeoutValue)){
		throw new HsdException(OperationFail_Err, "startSession bad timeout value ");
	}
	checkInited();
	boolean needclose = true;
	byte[] pbste0 = {Timeouted_SecState};
	if (m_secureState.eitherOfStates(pbste0, (byte)pbste0.length)){
		m_secureState.setState(Initialed_SecState);
	}
	byte[] pbste2 = {InitCryptoed_SecState, Verified_SecState, Initialed_SecState};
	if (m_secureState.neitherOfStates(pbste2, (byte)pbste2.length)){
		throw new HsdException(InvalidArgu_Err,	"operation invalid");
	}
	// This only bounds the character count; parseSecureString further requires 8 to 24 UTF-8
	// bytes.
	if (securepinCode.size() > MaxPincodeLen){
		throw new HsdException(InvalidArgu_Err, "argu invalid");
	}
	try{
		// Select-by-name APDU: CLA 0x80, INS 0xA4, P1 0x04, P2 0, Lc 0x0A, followed by the
		// ten-byte application name.
		byte[] pbapdu = {(byte)0x80, (byte)0xA4, 0x04, 0x0, 0x0A,
			'P','H','I','S','O','N','-','S','F','S'};
		long[] presplen = new long[2];
		this.transfer(pbapdu, pbapdu.length, presplen);
		byte[] pbpincode = parseSecureString(securepinCode);
		m_fwcmd.verifyPin((byte)1, (byte)MaxPincodeLen, pbpincode, -2L);
		m_fwcmd.selectMf();
		m_fwcmd.releaseFile(true, (byte)0);

		// The clock is refreshed before moving to Verified so that mounting the file system does
		// not count as idle time.
		updateSessionInfo();
		if (0L == timeOut){
			m_timeout = 300L;
		}
		else{
			m_timeout = timeOut;
		}
		// The state must be Verified before initFs runs; initFs mounts the FAT only on the first
		// session of this object.
		if (!m_secureState.transitState(Verified_SecState)){
			throw new HsdException(OperationFail_Err,	"startSession transitState fail");
		}
		initFs();
		m_fwcmd.selectAdf();
		updateSessionInfo();
		return;
	}
	catch(Exception ex){
		// release the device on any failure
		if (needclose)
			checkFinish(true);
		throw new HsdException(OperationFail_Err,	"startSession f5 ex= " + ex.toString());
	}
}

/**
 * Closes the tunnel through finish, which leaves Uninitialed, then moves to Initialed so
 * startSession can run again. The mounted FAT objects are kept.
 */
public void endSession() throws HsdException{
	resetState();
	checkFinish(true);
	if (!m_secureState.transitState(Initialed_SecState)){
		throw new HsdException(OperationFail_Err,	"endSession transitState fail");
	}
}

/**
 * Maps the API names to card codes: AES128, AES256 and TDES-3key become 0, 1 and 2; cipher modes
 * 1, 2 and 7 become 0, 1 and 2; padding 1..3 passes through. E.g. ("AES256", 2, 1) sends the bytes
 * 1, 1, 1.
 */
public void initCrypto(String algorithmname, int cipherMode,
		int paddingMode) throws CryptoException{
	if (1 > paddingMode || paddingMode > 3){
		throw new CryptoException(InvalidArgu_Err, "initCrypto f0");
	}
	try{
		isTimeout();
	}
	catch(HsdException ex){
		throw new CryptoException(OperationFail_Err, "initCrypto timeout" + ex.toString());
	}
	byte[] pbste = {Verified_SecState, InitCryptoed_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new CryptoException(InvalidArgu_Err,	"operation invalid");
	}
	byte algo;
	if ("AES128".compareTo(algorithmname)==0){
		algo = 0;
	}
	else if("AES256".compareTo(algorithmname)==0){
		algo = 1;
	}
	else if ("TDES-3key".compareTo(algorithmname)==0){
		algo = 2;
	}
	else{
		throw new CryptoException(InvalidArgu_Err,"initCrypto argu algorithmname invalid");
	}
	byte ciphmode;
	if (1 == cipherMode){
		ciphmode = 0;
	}
	else if (2 == cipherMode){
		ciphmode = 1;
	}
	else if (7 == cipherMode){
		ciphmode = 2;
	}
	else{
		throw new CryptoException(InvalidArgu_Err, "initCrypto argu cipherMode invalid");
	}
	// The choice is stored in SecureAccess before the card call, so it reflects the request even
	// if enabling fails.
	m_secureAccess.m_pbCryptoInfo[0] = algo;
	m_secureAccess.m_pbCryptoInfo[1] = ciphmode;
	m_secureAccess.m_pbCryptoInfo[2] = (byte)paddingMode;
	try{
		  m_fwcmd.selectAdf();
		  this.switchCryptoModuleMode(kEnableCryptoModule, algo, ciphmode, (byte)paddingMode, (byte)0);
	}
	catch(HsdException ex){
		throw new CryptoException(0, String.format( "initCrypto f4 ex=%s ", ex.toString()));
	}
	// If the state machine refuses the move, the module is disabled again before the error is
	// thrown.
	if (!m_secureState.transitState(InitCryptoed_SecState)){
		endCrypto();
		throw new CryptoException(OperationFail_Err, "initCrypto transitState fail");
	}
	m_isCryptoEnable = true;
	updateSessionInfo();
}

/**
 * Disables the card's crypto module on the channel number returned when it was enabled. Allowed in
 * InitCryptoed or Timeouted; it does not change the state itself, so finish, changePinCode and
 * isTimeout follow it with their own transitions.
 */
public void endCrypto() throws CryptoException{
	try{
		isTimeout();
	}
	catch(HsdException ex){
		throw new CryptoException(OperationFail_Err, "endCrypto timeout" + ex.toString());
	}
	byte[] pbste = {InitCryptoed_SecState, Timeouted_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new CryptoException(InvalidArgu_Err,
				"operation invalid");
	}
	try{
		switchCryptoModuleMode(kDisableCryptoModule, (byte)0, (byte)0, (byte)0, m_secureAccess.m_cryptoChannel);
	}
	catch(HsdException ex){
	    throw new CryptoException(InvalidArgu_Err, " endCrypto " + ex.toString());
	}
	m_isCryptoEnable = false;
	updateSessionInfo();
}

/**
 * Key management needs both the m_isCryptoEnable flag and the InitCryptoed state.
 */
public void genAllKey() throws CryptoException{
	if (!m_isCryptoEnable){
		throw new CryptoException(OperationFail_Err, "genAllKey not enable f0 ");
	}
	try{
		isTimeout();
	}
	catch(HsdException ex){
		throw new CryptoException(OperationFail_Err, "genAllKey timeout" + ex.toString());
	}
	byte[] pbste = {InitCryptoed_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new CryptoException(0,	"operation invalid");
	}
	m_secureAccess.genAllKey();
	updateSessionInfo();
}

public String genKey() throws CryptoException{
	if (!m_isCryptoEnable){
		throw new CryptoException(OperationFail_Err, "genKey not enable f0 ");
	}
	try{
		isTimeout();
	}
	catch(HsdException ex){
		throw new CryptoException(OperationFail_Err, "genKey timeout" + ex.toString());
	}
	byte[] pbste = {InitCryptoed_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new CryptoException(InvalidArgu_Err,	"operation invalid");
	}
	String key = m_secureAccess.genKey();
	updateSessionInfo();
	return key;
}

/**
 * Returns the result from SecureAccess.deleteKey; only the flag and state checks happen here.
 */
public boolean deleteKey(String keyID) throws CryptoException{
	if (!m_isCryptoEnable){
		throw new CryptoException(OperationFail_Err, "deleteKey not enable f0 ");
	}
	try{
		isTimeout();
	}
	catch(HsdException ex){
		throw new CryptoException(OperationFail_Err, "deleteKey timeout" + ex.toString() );
	}
	byte[] pbste = {InitCryptoed_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new CryptoException(InvalidArgu_Err,	"operation invalid");
	}
	boolean sts = m_secureAccess.deleteKey(keyID);
	updateSessionInfo();
	return sts;
}

/**
 * Unlike genKey and deleteKey, this relies on the state gate alone and does not check
 * m_isCryptoEnable.
 */
public boolean isKeyExist(String keyID) throws CryptoException{
	try{
		isTimeout();
	}
	catch(HsdException ex){
		throw new CryptoException(OperationFail_Err, "isKeyExist timeout" + ex.toString() );
	}
	byte[] pbste = {InitCryptoed_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new CryptoException(InvalidArgu_Err,	"operation invalid");
	}
	boolean sts = m_secureAccess.isKeyExist(keyID);
	updateSessionInfo();
	return sts;
}

/**
 * Allowed in Verified or InitCryptoed; any lookup failure, including a name over the
 * long-file-name limit, becomes an HsdException with code 0.
 */
@Override
public boolean isFileExists(String fileName) throws HsdException{
	byte[] pbste = {(byte)InitCryptoed_SecState, (byte)Verified_SecState};
    if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
	    throw new HsdException(InvalidArgu_Err,	"isFileExists operation invalid");
    }
    boolean isfound;
    try{
    	FatDevice.checkMaxLfnLen(fileName);
    	isfound = m_currDir.isFileExists(fileName);
    }
    catch(Exception e){
    	throw new HsdException(0, " SecureSdDisk2 ;isFileExists f0 " + e.toString());
    }
    updateSessionInfo();
	return isfound;
}

/**
 * Needs InitCryptoed; the actual key removal is done by SecureAccess.
 */
@Override
public void deleteAllKeys() throws CryptoException{
	try{
		isTimeout();
	}
	catch(HsdException ex){
		throw new CryptoException(OperationFail_Err, "deleteAllKeys timeout" + ex.toString() );
	}
	byte[] pbste = {InitCryptoed_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new CryptoException(InvalidArgu_Err,	"operation invalid");
	}
	m_secureAccess.deleteAllKeys();
	updateSessionInfo();
}

/**
 * Works without a session. If the device is not yet initialised it is opened for this call and
 * closed again in the finally block. After the applet select and reset, a mounted FAT layer drops
 * its directory and device caches, rereads the FAT and rebuilds the ADF chain, because the reset
 * changed the card contents.
 */
@Override
public void resetToFactory() throws HsdException{//no check timeout; no check start session
	boolean needclose = false;
	if (!m_isInited){
		needclose = true;
		checkInited();
	}
	byte[] pbapdu = {(byte)0x80, (byte)0xA4, 0x04, 0x0, 0x0A,
			'P','H','I','S','O','N','-','S','F','S'};
	long[] presplen = new long[2];
	try {
		this.transfer(pbapdu, pbapdu.length, presplen);
		m_secureAccess.resetToFactory();
		try {
			if(m_isFsInited){
				m_currDir.cacheInvalidate(false);
				m_fatdev.invalidateCache(false);
				m_fatdev.cacheInFat();
				m_fatdev.setAdfChain();
			}
		} catch (Exception e) {
		    throw new HsdException(0, " resetToFactory f1 " + e.toString());
		}
	} finally {
		if (needclose){
			checkFinish(true);
		}
	}
}

/**
 * needinit controls opening, the applet select and closing together; with false the caller must
 * already have the device open and the applet selected. Unlike resetToFactory, it does not rebuild
 * the ADF chain after reloading the FAT.
 */
public void myResetToFactory(boolean needinit) throws HsdException{//no check timeout; no check start session
	if (needinit){
		checkInited();
	}
	byte[] pbapdu = {(byte)0x80, (byte)0xA4, 0x04, 0x0, 0x0A,
			'P','H','I','S','O','N','-','S','F','S'};
	long[] presplen = new long[2];
	try {
		if (needinit)
			transfer(pbapdu, pbapdu.length, presplen);
		m_secureAccess.resetToFactory();
	} finally {
		if(needinit)
			checkFinish(true);
	}
	try {
		if(m_isFsInited){
			m_currDir.cacheInvalidate(false);
			m_fatdev.invalidateCache(false);
			m_fatdev.cacheInFat();
		}
	} catch (Exception e) {
		throw new HsdException(0, " resetToFactory f1 " + e.toString());
	}
}

/**
 * Needs InitCryptoed; returns the length reported by SecureAccess.encryptStream.
 */
@Override
public int encryptStream(String strkeyID, InputStream srcStrm, OutputStream destStrm) throws CryptoException{
	try{
		isTimeout();
	}
	catch(HsdException ex){
		throw new CryptoException(OperationFail_Err,
				"encryptStream timeout" + ex.toString() );
	}
	byte[] pbste = {InitCryptoed_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new CryptoException(InvalidArgu_Err,
			"operation invalid");
	}
	int len = m_secureAccess.encryptStream(strkeyID, srcStrm, destStrm);
	updateSessionInfo();
	return len;
}

/**
 * Same gating as encryptStream; the returned length comes from SecureAccess.decryptStream.
 */
@Override
public int decryptStream(String strkeyID, InputStream srcStrm, OutputStream destStrm) throws CryptoException{
	try{
		isTimeout();
	}
	catch(HsdException ex){
		throw new CryptoException(OperationFail_Err,
				"decryptStream timeout" + ex.toString() );
	}
	byte[] pbste = {InitCryptoed_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new CryptoException(InvalidArgu_Err,
			"operation invalid");
	}
	int len = m_secureAccess.decryptStream(strkeyID, srcStrm, destStrm);
	updateSessionInfo();
	return len;
}

/**
 * The name length is checked and the clock refreshed before the file object is built by
 * SecureAccess.
 */
@Override
public IHsdFile openFile(String fileName) throws HsdException{
	isTimeout();
	byte[] pbste = {InitCryptoed_SecState, Verified_SecState};
	if (m_secureState.neitherOfStates(pbste, (byte)pbste.length)){
		throw new HsdException(0, "0 openFile");
	}
	try{
		FatDevice.checkMaxLfnLen(fileName);
	}
	catch(Exception e){
		throw new HsdException(0, " SecureSdDisk2.openFile f1 " + e.toString());
	}
	updateSessionInfo();
	IHsdFile file = this.m_secureAccess.openFile(fileName);
	return file;
}

/**
 * Has no state gate, so it depends on m_currDir having been set by initFat; any failure, including
 * an unmounted directory, is wrapped as an HsdException.
 */
@Override
public int getFilesCount() throws HsdException
{
	isTimeout();
	int cnt;
	try{
		cnt = m_currDir.getFilesCount();
	}
	catch(Exception e){
		throw new HsdException(0,String.format ("getFilesCount f0 ex=%s", e.toString()));
	}
	updateSessionInfo();
	return cnt;
}

/**
 * Walks the current directory to the entry at index; the access time is not refreshed here.
 */
@Override
public String getFileName (int index)
	throws HsdException
{
	isTimeout();
	String tmp;
	try{
		tmp = m_currDir.travelDiskFilename(index);
	}
	catch(Exception e){
		throw new HsdException(0, "getFileName f0 " + e.toString());
	}
	return tmp;
}


/**
 * Builds the key-file update from command entry 15: P1 0, P2 1 to erase, then a 4-byte value 3, an
 * element count of 1, an align length of 0, two bytes 4 and 4, a length byte of 24 and the 24 PIN
 * bytes. Lc 0x21 is 4 + 5 + 24 = 33, so the APDU is 38 bytes.
 */
void updateKeyFile(boolean neederase, byte[] pbpinCode) throws HsdException
{
	byte[] pbapdubuf = m_pbCmndBuffer;
	// Clears bytes left over from the previous command in the shared buffer.
	for (int k=0; k< 1024; k++)
		pbapdubuf[k] = 0;
	long[] prespbuflen = new long[2];
	try{
		System.arraycopy(Gti2Common.m_pbSFSCmnds[15], 0, pbapdubuf, 0, SFS_CMD_COMMON_LEN);
		pbapdubuf[2] = (byte)0;
		pbapdubuf[3] = (byte)(neederase? 1: 0);
		pbapdubuf[4] = 0x21;
		int offset = SFS_CMD_COMMON_LEN;
		MyUtility.packDwordToBytes(3L, pbapdubuf, offset);
		offset += 4;
		pbapdubuf[offset++] = (byte)1;//elem cnt
		pbapdubuf[offset++] = (byte)0;//alignLen
		pbapdubuf[offset++] = (byte)4;
		pbapdubuf[offset++] = (byte)4;
		pbapdubuf[offset++] = (byte)MaxPincodeLen;
		System.arraycopy(pbpinCode, 0, pbapdubuf, offset, MaxPincodeLen);
		offset +=  MaxPincodeLen;
		int apdulen = offset;
		transfer(pbapdubuf,	apdulen, prespbuflen);
	}
	catch(Exception e){
		throw new HsdException(ExceptionFail_Err, "updateKeyFile f3" + e.toString());
	}
}

/**
 * Returns a 24-byte PIN block: 0xFF filler overwritten by the UTF-8 bytes of the PIN, e.g.
 * "12345678" gives 8 digit bytes followed by 16 bytes of 0xFF. Encodings shorter than 8 or longer
 * than 24 bytes are rejected; the caller's secure string is cleared only after a successful check.
 */
byte[] parseSecureString(ISecureString pinCode) throws HsdException{
	byte[] pbpin = new byte[MaxPincodeLen];
	int dwLoop;
	for (dwLoop = 0; dwLoop < MaxPincodeLen; dwLoop++) {
		pbpin[dwLoop] = (byte)0xFF;
	}
	String strPinCode = "";
	for (dwLoop = 0; dwLoop < pinCode.size(); dwLoop++) {
		strPinCode += pinCode.getCharAt(dwLoop);
	}
	try {
		byte[] byTmp = strPinCode.getBytes("UTF-8");
		int pinlen = byTmp.length;
		if(8 > pinlen || pinlen > MaxPincodeLen){
			throw new HsdException(OperationFail_Err, "parseSecureString pincode len invalid");
		}
		for (dwLoop = 0; dwLoop < strPinCode.length(); dwLoop++) {
			pbpin[dwLoop] = byTmp[dwLoop];
		}
		pinCode.clear();
		return pbpin;
	}
	catch (Exception ex) {
		throw new HsdException(OperationFail_Err, " parseSecureString " +	ex.toString());
	}
}

/**
 * Builds the crypto module command from entry 11 with P2 set to the ability. Enable carries three
 * data bytes (algorithm, mode, padding, Lc 3); disable carries the one channel byte (Lc 1). On
 * enable, the response byte 0 is the channel, which must be 0 or 1, and bytes 1-2 form a
 * big-endian count, e.g. 0x01 0x2C gives 300.
 */
int switchCryptoModuleMode(byte ability, byte algorithm, byte cipherMode,
		byte paddingMode, byte channoutor) throws HsdException{
	if (kEnableCryptoModule!=ability && kDisableCryptoModule!=ability){
		throw new HsdException(InvalidArgu_Err, "argu invalid");
	}
	// Only channels 0 and 1 exist; endCrypto passes the channel stored by the enable call.
	if (channoutor < 0 || channoutor > 1){
		throw new  HsdException(InvalidArgu_Err, "switchCryptoModuleMode; f1");
	}
	byte[] pbapdubuf = m_pbCmndBuffer;
	for (int k=0; k< 1024; k++)
		pbapdubuf[k] = 0;
	long[] prespbuflen = new long[2];
	try{
		    System.arraycopy(Gti2Common.m_pbSFSCmnds[11], 0,
					pbapdubuf, 0,
					SFS_CMD_COMMON_LEN);
			pbapdubuf[3] = ability;
			int offset = SFS_CMD_COMMON_LEN;
			switch(ability){
			case kEnableCryptoModule:
				pbapdubuf[offset++] = algorithm;
				pbapdubuf[offset++] = cipherMode;
				pbapdubuf[offset++] = paddingMode;
				pbapdubuf[4] = 3;// Lc: three data bytes
				break;
			case kDisableCryptoModule:
				pbapdubuf[offset++] = channoutor;
				pbapdubuf[4] = 1;
				break;
			default:
				break;
			}
			int apdulen = offset;
			// The response lands in m_pbResponseBuffer, which is read below before any other
			// command can overwrite it.
			transfer(pbapdubuf, apdulen, prespbuflen);
	}
	catch(IndexOutOfBoundsException e){
		throw new HsdException(ExceptionFail_Err, "switchCryptoModuleMode: f2" + e.toString());
	}
	catch(HsdException e){
		throw new HsdException(ExceptionFail_Err, "switchCryptoModuleMode f3; " + e.toString());
	}
	int availkeys=0;
	if (kEnableCryptoModule == ability){
		byte tmp = m_pbResponseBuffer[0];
		this.m_secureAccess.m_cryptoChannel = tmp;
		if (tmp < 0 || tmp > 1)
			throw new HsdException(ExceptionFail_Err, "switchCryptoModuleMode f4;");
		availkeys = (m_pbResponseBuffer[1] &0xFF) << 8;
		availkeys |= (m_pbResponseBuffer[2] &0xFF);
	}
	return availkeys;
}

/**
 * Sends one APDU and leaves the response data in m_pbResponseBuffer. Up to five retry statuses are
 * tolerated; then the last response must be a success status, or the status text is stored in
 * m_lastErrReasonFwSW12, logged to err.txt and thrown with code 255. presplen[0] is the data
 * length without the two status bytes, e.g. a 5-byte reply gives 3.
 */
void transfer(byte[] pbapdubuf, int apdulen, long[] presplen)
	throws HsdException
{
	if(pbapdubuf==null || presplen==null){
		throw new HsdException(InvalidArgu_Err,"transfer: argu invalid");
	}
	int[] prespbuflen = new int[2];
	int RetryNum = 0;
	for (int k=0; k< m_pbResponseBuffer.length; k++)
		m_pbResponseBuffer[k] = 0;
	while(RetryNum < 5){
		// The capacity is reset on every attempt because the tunnel overwrites it with the
		// received length.
		prespbuflen[0] = m_pbResponseBuffer.length;
		try{
			m_gti.transmitAndGetResponse(pbapdubuf, apdulen, m_pbResponseBuffer,
				prespbuflen, 10000, 1);
		}
		catch(MidavanTunnelException ex){
			String msg = MyUtility.getResponseSW12Ex("transfer fail", m_pbResponseBuffer, prespbuflen[0]);
			throw new HsdException(0, "transfer fail msg= " + msg + " ex=" + ex.toString());
		}
		if (!MyUtility.isRetryResponse(m_pbResponseBuffer, prespbuflen[0]))
			break;
		RetryNum++;
	}
	if (!MyUtility.isSuccessResponse(m_pbResponseBuffer, prespbuflen[0])){
		String msg = MyUtility.getResponseSW12Ex("transfer fail", m_pbResponseBuffer, prespbuflen[0]);
		m_lastErrReasonFwSW12 = "!!! size= " + Integer.toString(prespbuflen[0])
				+ " == " + msg + " \n ";
		MyLogger.logErrorStrings(m_lastErrReasonFwSW12, "err.txt");
		throw new HsdException(255, m_lastErrReasonFwSW12);
	}
	prespbuflen[0] -= 2;
	presplen[0]  = prespbuflen[0];
}

/**
 * Same retry and status handling as transfer, but sent through the tunnel's overlay path, and it
 * requires the response buffer to hold at least apdulen + 34 bytes.
 */
void transferOverlay(byte[] pbapdubuf, int apdulen, long[] presplen)
	throws HsdException
{
	if(pbapdubuf==null || presplen==null){
		throw new HsdException(0,"transferOverlay argu invalid");
	}
	if (m_pbResponseBuffer.length < apdulen + 34)
	{
		throw new HsdException(0,"transferOverlay f1");
	}
	int[] prespbuflen = new int[2];
	int RetryNum = 0;
	for (int k=0; k< m_pbResponseBuffer.length; k++)
		m_pbResponseBuffer[k] = 0;
	while(RetryNum < 5){
		prespbuflen[0] = m_pbResponseBuffer.length;
		try{
			m_gti.transmitOverlay(pbapdubuf, apdulen, m_pbResponseBuffer,
				prespbuflen, 10000, 1);
		}
		catch(MidavanTunnelException ex){
			String msg = MyUtility.getResponseSW12Ex("transferOverlay fail",
					m_pbResponseBuffer, prespbuflen[0]);
			throw new HsdException(0,
				"transferOverlay fail msg= " + msg + " ex=" + ex.toString());
		}
		if (!MyUtility.isRetryResponse(m_pbResponseBuffer, prespbuflen[0]))
		{
		  break;
		}
		RetryNum++;
	}
	if (!MyUtility.isSuccessResponse(m_pbResponseBuffer, prespbuflen[0]))
	{
		String msg = MyUtility.getResponseSW12Ex("transferOverlay fail", m_pbResponseBuffer, prespbuflen[0]);
		m_lastErrReasonFwSW12 = "!!! size= " + Integer.toString(prespbuflen[0])
				+ " == " + msg + " \n ";
		MyLogger.logErrorStrings(m_lastErrReasonFwSW12, "err.txt");
		throw new HsdException(255, m_lastErrReasonFwSW12);
	}
	prespbuflen[0] -= 2;
	presplen[0]  = prespbuflen[0];
}

/**
 * Writes an extended Lc: byte 4 is 0 and bytes 5-6 hold the length big-endian, e.g. 300 becomes 00
 * 01 2C. Returns false only for a null buffer.
 */
boolean setLcLength(byte[] pbdatabuf, int datalen){
	boolean ok = false;
	if(null != pbdatabuf){
		pbdatabuf[4] = (byte)0;
		pbdatabuf[5] = (byte)((datalen & 0xFF00) >> 8);
		pbdatabuf[6] = (byte)(datalen & 0xFF);
		ok = true;
	}
	return ok;
}

void resetState(){
	m_lastErrReasonFwSW12 = "";
}

/**
 * Throws whenever the idle time exceeds m_timeout, so the calling operation aborts. It first ends
 * crypto when in InitCryptoed, closes the session and moves to Timeouted; a teardown failure
 * forces Panic. E.g. with a limit of 300 and the last access at 1000, a call at 1301 times out but
 * one at 1300 does not.
 */
void isTimeout() throws HsdException{
	if (-1 != m_timeout){
		int tmp = MyUtility.getSeconds();
		if ((tmp - m_lastAccessTime) > m_timeout){
			byte [] pbste2 = {InitCryptoed_SecState};
			try{
				if(m_secureState.eitherOfStates(pbste2, (byte)pbste2.length)){
					// The clock is refreshed first because endCrypto calls isTimeout itself and
					// would otherwise detect the same timeout again.
					updateSessionInfo();
					endCrypto();
				}
				endSession();
			}
			catch(Exception ex){
				m_secureState.transitState(Panic_SecState);
				throw new HsdException(OperationFail_Err, "isTimeout; " + ex.toString());
			}
			if (!m_secureState.transitState(Timeouted_SecState)){
				throw new HsdException(OperationFail_Err, "isTimeout; transitState");
			}
			throw new HsdException(OperationFail_Err, " isTimeout; ");
		}
	}
}

/**
 * Marks the current second as the last access; most public calls end with it so their own duration
 * does not count as idle time.
 */
void updateSessionInfo(){
	m_lastAccessTime = MyUtility.getSeconds();
}

/**
 * Checks a PIN and moves to Verified without mounting the FAT layer. Returns false for an
 * over-long PIN or any card error, but a PIN whose encoding falls outside 8 to 24 bytes still
 * throws from parseSecureString before the try block.
 */
public boolean verifyPinTest (ISecureString securepinCode) throws HsdException{
	boolean ok;
	if (securepinCode.size() > MaxPincodeLen){
		ok=false;
	}
	else{
		byte[] pbpincode = parseSecureString(securepinCode);
		byte[] pbapdu = {(byte)0x80, (byte)0xA4, 0x04, 0x0, 0x0A,
				'P','H','I','S','O','N','-','S','F','S'};
		long apdulen = pbapdu.length;
		long[] presplen = new long[2];
		ok=false;
		try{
			transfer(pbapdu, (int)apdulen, presplen);
			m_fwcmd.selectMf();
			m_fwcmd.verifyPin((byte)1, (byte)MaxPincodeLen, pbpincode, 0L);
			m_fwcmd.releaseFile(true, (byte)0);
			m_fwcmd.selectAdf();
			ok=m_secureState.transitState(Verified_SecState);
		}
		catch(HsdException e){
			;
		}
	}
	return ok;
}
public void listTest(String name) throws Exception{
	m_currDir.searchFile(false, name, (byte)(0xf));
}

public void ___newCmds_dummy(){
}

/**
 * Reads the disk info, requires personalisation flag 1, lists the MF directory starting at cluster
 * 1 to find the ADF root entry, then switches to the ADF, builds the FatDevice and its root
 * directory, sets the ADF cluster chain and loads the key-file entries. Called once per object
 * through initFs.
 */
public void initFat(String rootname) throws Exception{
	m_fwcmd.inquireInfo222(mdiskInfo);
	m_clustersize = mdiskInfo.mclustersize;
	if(1 != mdiskInfo.mpersoInfo){
		throw new HsdException(0, " initFat fail disk not person? ");
	}
	m_fwcmd.selectMf();
	m_pclusters[0]=1;
	int tmplen = m_fwcmd.listDirentries(m_pclusters, 0, 1, m_pbResponseBuffer, 0,
			m_pbResponseBuffer.length);
	FatDirEntry adfroot = FatDirectory.parseAdfDirentry(m_pbResponseBuffer, tmplen);
	adfroot.getLength();
	try {
		// The ADF must be selected before FatDevice.initFat, which issues commands against it.
		m_fwcmd.selectAdf();
		m_fatdev = FatDevice.initFat(adfroot, this, m_fwcmd, mdiskInfo.mtotalFATClusters,
			rootname, 8, 9, 24576);
		m_currDir = m_fatdev.getAdfdir();
		if (null == m_currDir){
			throw new HsdException(0, "initFat f1 ");
		}
		m_fatdev.setAdfChain();
		scanKeyFiles();
	}
	catch(IOException ex){
	    throw new HsdException(0,  ex.toString() + " initFat fail ");
	}
}

public void closeFat(){
}

public void syncRootDir() throws IOException, HsdException{
	m_currDir.getSelfEntry().sync(false);
}

/**
 * Lists directory cluster 9 and picks the three key-file entries by (attribute, file id) pairs
 * 7/6, 8/7 and 9/8. They are stored at slots 0..2, the same order as the algorithm codes set by
 * initCrypto; a missing entry throws.
 */
public void scanKeyFiles() throws IOException, HsdException{
	m_pclusters[0] = 9;
	int len = this.m_fwcmd.listDirentries(m_pclusters, 0, 1,
			m_pbResponseBuffer, 0, m_pbResponseBuffer.length);
	this.m_secureAccess.m_cryptoDirEntries[0] = parseKeyfileDirentry(m_pbResponseBuffer, len,
			(byte)7, 6, "aes128");
	this.m_secureAccess.m_cryptoDirEntries[1] = parseKeyfileDirentry(m_pbResponseBuffer, len,
			(byte)8, 7, "aes256");
	this.m_secureAccess.m_cryptoDirEntries[2] = parseKeyfileDirentry(m_pbResponseBuffer, len,
			(byte)9, 8, "tdes");
}

/**
 * Scans 64-byte records for one whose byte 11 equals attr and whose dword at offset 12 equals
 * fileid, then reads the size at 0x10, the data cluster at 0x18 and the cluster at 0x30. The entry
 * is built with directory cluster 9 and the record's byte offset. len must be a multiple of 64,
 * and no match throws.
 */
public static FatDirEntry parseKeyfileDirentry(byte[] pbbuf, int len, byte attr, int fileid,
		String name) throws IOException, HsdException{
	if (len%64 != 0 || pbbuf==null){
		throw new IOException("parseKeyfileDirentry f0");
	}
	byte[] pblfn = null;
	long[] ptmpv = new long[2];
	int diroff;
	for (diroff=0; diroff<len; diroff+=64){
		if (attr ==  pbbuf[diroff+11]){
			MyUtility.parseBytesToDword(ptmpv, pbbuf, diroff+12);
			if (ptmpv[0] == fileid){
				pblfn = new byte[64];
				if (null == pblfn){
					throw new IOException("parseKeyfileDirentry f1");
				}
				System.arraycopy(pbbuf, diroff, pblfn, 0, 64);
				break;
			}
		}
	}
	if (pblfn == null ){
		throw new IOException("parseKeyfileDirentry f2");
	}
	MyUtility.parseBytesToDword(ptmpv, pblfn, 0x10);
	int filesize = (int)ptmpv[0];
	MyUtility.parseBytesToDword(ptmpv, pblfn, 0x30);
	int fhclu = (int)ptmpv[0];
	MyUtility.parseBytesToDword(ptmpv, pblfn, 0x18);
	int dataclu = (int)ptmpv[0];
	FatDirEntry target;
	target = FatDirEntry.createDirEntry222(filesize,  fileid,
				 attr,  SfsCommon.g_pbCommonDate,
				 SfsCommon.g_pbCommonAsa,
				 fhclu,  dataclu,  name,
				 9, diroff, pblfn,
				 (byte)1, null);
	if (target == null){
		throw new IOException("parseKeyfileDirentry f8");
	}
	return target;
}

/**
 * Validates the name length, then delegates the lookup and open to the current directory.
 */
public FatFile searchAndOpen(String fileName, byte filetype) throws HsdException{
	try{
		FatDevice.checkMaxLfnLen(fileName);
	}
	catch(Exception e){
		throw new HsdException(0, " searchAndOpen.openFile f1 " + e.toString());
	}
	FatFile file = this.m_currDir.getFile(fileName, filetype);
	return file;
}

public boolean searchDirCache(String name) throws IOException{
	FatDirEntry ent = this.m_currDir.searchCache(name);
	return (ent!=null);
}

/**
 * Slot 0 is the data cluster count and slot 1 the cluster size; slot 2 stays 0.
 */
public int[] getDiskInfo(){
	int[] ptmp = {0,0,0};
	ptmp[0] = mdiskInfo.mtotalDataClusters;
	ptmp[1] = this.m_clustersize;
	return ptmp;
}

/**
 * Mounts the FAT layer under the root name app_1 only once; the flag keeps later sessions from
 * remounting it.
 */
public void initFs() throws HsdException{
	if (!m_isFsInited){
		try {
			initFat("app_1");
		} catch (Exception e) {
		    throw new HsdException(0, "startSession initFs ex=" + e.toString());
		}
		m_isFsInited = true;
	}
}

/**
 * Lazy wrapper: initialises only when needed and wraps any failure in an HsdException.
 */
public void checkInited() throws HsdException{
	if (!m_isInited){
		try {
			initial();
		} catch (Exception e) {
			throw new HsdException(0, "checkInited " + e.toString());
		}
	}
}

/**
 * Counterpart of checkInited: calls finish only when initialised, so it is safe to call on failure
 * paths.
 */
public void checkFinish(boolean needcleanup) throws HsdException{
	if (m_isInited){
		try {
			finish(needcleanup);
		} catch (Exception e) {
		    throw new HsdException(0, "checkFinishe " + e.toString());
		}
	}
}

public FatDevice getDev(){
	return m_fatdev;
}

/**
 * Pushes the FAT device's cached changes to the card; the flags are passed through unchanged.
 */
public void syncData(boolean forcesyncall, boolean doublecheck) throws Exception{
	this.m_fatdev.syncDev(forcesyncall, doublecheck);
}

public FirmwareCommand getcmder(){
	return m_fwcmd;
}

public String getLibVersion(){
	return "3.1.1.108";
}

public int[] getAdfCluChain() throws Exception{
	return m_currDir.getAdfCluChain();
}

@Override
public void setInterleavingNodes(int mode, AccessNode[] pnodes) throws RuntimeException{
	try{
		m_gti.setInterleavingNodes(mode, pnodes);
	}catch(Exception e){
		throw new RuntimeException("setInterleavingNodes f99 ");
	}
}

@Override
public void fileSeek(int mode, int filepos) throws RuntimeException{
	;
}
//////////////
public void ___fat32_dummy(){}


public void __FatDbgCmd__(){
}

@Override
public int[] validateFAT() throws RuntimeException{
	int[] pinfo = this.validateFatLink();
	return pinfo;
}

/**
 * Returns {free clusters, total data clusters}, using the command buffer as scratch space for the
 * FAT reads.
 */
@Override
public int[] getFatInfo() throws Exception{
	int[] pinfo = {getFreeFatEntry(m_pbCmndBuffer, m_pbCmndBuffer.length),
	mdiskInfo.mtotalDataClusters};
	return pinfo;
}



public void __FatDbgCmdSupport__(){
}


/**
 * Reads the FAT up to three clusters at a time and counts the non-zero 4-byte little-endian
 * entries as used; the result is total data clusters minus used ones. E.g. with 7 FAT clusters the
 * reads are 3, 3 and 1 clusters, and an 8192-byte cluster holds 2048 entries. Each read must
 * return exactly cluster size times count bytes.
 */
int getFreeFatEntry(byte[] pbtmp, int buflen) throws IOException, HsdException {
	int[] pclus = new int[3];
	if(null==pbtmp || buflen < mdiskInfo.mclustersize*3){
		throw new RuntimeException("getFreeFatEntry 0");
	}
	// each FAT entry is 4 bytes; a non-zero entry is an occupied cluster
	int occupyClu = 0;
	int cluoff=0;
	while(cluoff < mdiskInfo.mtotalFATClusters){
		// Consecutive cluster numbers starting at cluoff; the count passed to readFat limits how
		// many are read on the last pass.
		for(int k=0; k<pclus.length; k++){
			pclus[k] = cluoff+k;
		}
		int readclus =
			Math.min(pclus.length, mdiskInfo.mtotalFATClusters-cluoff);
		int tmp =
			m_fwcmd.readFat(pclus, 0, (byte)readclus, pbtmp, 0, buflen);
		if (tmp != (mdiskInfo.mclustersize*readclus)){
			throw new RuntimeException("getFreeFatEntry 1");
		}
		int offset = 0;
		while(offset < mdiskInfo.mclustersize*readclus){
			long tmpval = MyUtility.parseBytesToDwordLE_ex(pbtmp, offset);
			if (0L < tmpval){
				occupyClu+=1;
			}
			offset += 4;
		}
		cluoff+=readclus;
	}
	long avail = mdiskInfo.mtotalDataClusters-occupyClu;
	return (int)avail;
}

/**
 * Walks every ADF file and marks the clusters it uses in a bit array of 2048 bits per FAT cluster;
 * a cluster claimed twice or a bad record throws a RuntimeException. On success it returns {0, 0}.
 */
int[] validateFatLink() throws RuntimeException {
	int[] pinfo = new int[2];
	if(null == m_bitarray){
		int arrsize = mdiskInfo.mtotalFATClusters * 2048;
		m_bitarray = new BitArray(arrsize);
		if (null == m_bitarray){
			throw new RuntimeException("validateFatLink new fail ");
		}
	}
	m_bitarray.clear(55);
	try{
		iterateAdfFiles(m_pbResponseBuffer, true);
	}catch(Exception e){
		throw new RuntimeException("validateFatLink " + e.toString());
	}
	pinfo[0]=0;
	pinfo[1]=0;
	return pinfo;
}

/**
 * Validates the cluster numbers, then marks each one; returns the first cluster that was already
 * marked, or 0 if none was. E.g. a chain {10, 11} followed by {11, 12} makes the second call
 * return 11.
 */
int checkFatCrosslink(int[] pchain){
	int i=0;
	if(!m_fwcmd.isValidClusters(pchain, 0, pchain.length)){
		throw new RuntimeException("checkFatCrosslink f1 ");
	}
	for(i=0; i<pchain.length; i++){
		if (m_bitarray.get(pchain[i])){
			return pchain[i];
		}
		else{
			m_bitarray.set(pchain[i]);
			if (!m_bitarray.get(pchain[i])){
				throw new RuntimeException("checkFatCrosslink f3 ");
			}
		}
	}
	return 0;
}

/**
 * Steps through listed directory data in 64-byte records. All-zero records are skipped; an entry
 * spans 1 plus the low nibble of its first byte records, e.g. first byte 0x82 gives 3 records or
 * 192 bytes. Only records with byte 11 equal to 0x0F are checked. Without bit 0x80 they are bad
 * records, thrown with code -2 when checkvalidrds is set and otherwise skipped. Checked records
 * have their data chain from 0x18 and their cluster from 0x30 tested for cross-links.
 */
private void iterateFiles(byte[] pbdatabuf, int datalen, boolean checkvalidrds) throws HsdException, Exception {
	if(null == pbdatabuf){
		throw new RuntimeException("iterateFiles f0");
	}
	int curroffset = 0;
	long[] pval = new long[2];
	long[] pfhval = new long[2];
	while(curroffset < datalen){
		boolean isempty = true;
		try{
			for(int k=0; k<64; k++){
				if (0 != pbdatabuf[curroffset+k]){
					isempty = false;
					break;
				}
			}
			if (isempty){
				curroffset += 64;
				continue;
			}
			int entrylen = (1 + (pbdatabuf[curroffset]&0xF)) * 64;
			if(0x0F != pbdatabuf[curroffset+11]){
				curroffset+=entrylen;
				continue;
			}
			// an entry without the top flag bit set counts as a bad record
			if (0 == (byte)(0x80&pbdatabuf[curroffset])){
				if (checkvalidrds){
					throw new FatException(
							-2,
							String.format(
					"SecureSdDisk2.iterateFiles bad RD off=%d \n", curroffset));
				}
				curroffset+=entrylen;
				continue;
			}
			int items = 1 + (pbdatabuf[curroffset]&0xF);
			entrylen = items * 64;
			if(!MyUtility.parseBytesToDword(pval, pbdatabuf, curroffset+0x18))
			{
				throw new RuntimeException("iterateFiles f3");
			}
			if(!MyUtility.parseBytesToDword(pfhval, pbdatabuf, curroffset+0x30))
			{
				throw new RuntimeException("iterateFiles f4");
			}
			int val = checkFatlink((int)pval[0], (int)pfhval[0]);
			if (0 != val){
				String tmpstr = FatDevice.parseLfn(pbdatabuf, items, curroffset);
				throw new RuntimeException(String.format(
				"iterateFiles-checkFatlink fail ,cross fat entry=%d name=%s \n", val, tmpstr));
			}
			curroffset+=entrylen;
		}
		catch(FatException e){
			if (-2 == e.errorCode){
				throw e;
			}
			throw new HsdException(0, "iterateFiles f1 " + e.toString());
		}
		catch(Exception e){
			throw new HsdException(0, "iterateFiles f1 " + e.toString());
		}
	}
}


/**
 * Lists the ADF directory chain in batches of up to three clusters into pbtmpbuf and checks each
 * batch, e.g. a 7-cluster chain is read as 3, 3 and 1. A bad record logs the chain to bad-rd-log
 * and throws; any other FatException stops the scan early. Returns 0.
 */
int iterateAdfFiles(byte[] pbtmpbuf, boolean checkvalidrds) throws Exception{
	if(null == pbtmpbuf ){
		throw new RuntimeException("iterateAdfFiles f0");
	}
	int[] padfclus = this.getAdfCluChain();
	int totalclusters, cluoff;
	totalclusters = padfclus.length;
	cluoff=0;
	while(totalclusters > 0){
		try{
			int readclusters = Math.min(totalclusters,  3);
			int len = m_fatdev.listDir(padfclus, cluoff, readclusters, pbtmpbuf, 0, pbtmpbuf.length);
			iterateFiles(pbtmpbuf, len, checkvalidrds);
			cluoff+=readclusters;
			totalclusters-=readclusters;
		}catch(FatException e){
				if ( -2 == e.errorCode){
					String clustr = MyLogger.fileClusterString(padfclus);
					MyLogger.logErrorStrings(clustr, "bad-rd-log");
					throw new RuntimeException(String.format(
						"SecureSdDisk2.iterateAdfFiles f2 clus=%s ex=%s \n",
						clustr, e.toString()));
				}
				break;
		}catch(Exception e){
			throw new RuntimeException(String.format(
				"iterateAdfFiles f2 ex=%s \n", e.toString()));
		}
	}
	return 0;
}

/**
 * Checks the file's whole FAT data chain first, then its single start cluster read from offset
 * 0x30; returns the first cluster found twice, or 0.
 */
int checkFatlink(int datastartclu, int fhstartclu) throws Exception{
	Fat32 fat;
	fat = m_fatdev.getFat();
	int[] ptmpchain = fat.getChain(datastartclu);
	int dataval = checkFatCrosslink(ptmpchain);
	if (0 != dataval){
		return dataval;
	}
	int[] pfh = {fhstartclu};
	return checkFatCrosslink(pfh);
}

/**
 * Thin wrapper over writeFatAlign that turns any failure into a RuntimeException; it returns 0
 * regardless of what the command returns.
 */
@Override
public int writeFAT(int[] pclusters, int clusteroffset, byte writeclusters,
		byte[] pbsrc, int bufoffset, int writebuflen) throws RuntimeException{
	try{
		m_fwcmd.writeFatAlign(pclusters, clusteroffset, writeclusters, pbsrc,
			bufoffset, writebuflen);
	}catch(Exception e){
		throw new RuntimeException("writeFAT f99 ex= " + e.toString());
	}
	return 0;
}

/**
 * Returns the byte count from FirmwareCommand.readFat; failures become a RuntimeException.
 */
@Override
public int readFAT(int[] pclusters, int cluoffset, byte readclusters,
		byte[] pbdest, int bufoffset, int buflen) throws RuntimeException{
	try{
		return m_fwcmd.readFat(pclusters, cluoffset, readclusters,  pbdest,
			bufoffset, buflen);
	}catch(Exception e){
		throw new RuntimeException("readFAT f99 ex= " + e.toString());
	}
}


public void __debug_test__(){
}

/**
 * Enables nodes 1 and 4 with one outer loop each; each node's split list sums to its sector count,
 * 49 and 64.
 */
public void testData1(AccessNode[] pnodes){
	int which=1;
	pnodes[which].enable = true;
	pnodes[which].mode = 3;
	pnodes[which].sectors = 49;
	pnodes[which].outerLoop = 1;
	pnodes[which].innerLoop = 1;
	int [] plu={49};
	pnodes[which].psplit = plu;

	which=4;
	pnodes[which].enable = true;
	pnodes[which].mode = 4;
	pnodes[which].sectors = 64;
	pnodes[which].outerLoop = 1;
	pnodes[which].innerLoop = 1;
	int [] plu2={64};
	pnodes[which].psplit = plu2;
}

/**
 * Enables nodes 0, 1, 2 and 4 with two outer loops, splitting each sector count in two, e.g. 49
 * becomes 24 + 25.
 */
public void testData2(AccessNode[] pnodes){
	int which=0;
	pnodes[which].enable = true;
	pnodes[which].mode = 1;
	pnodes[which].sectors = 64;
	pnodes[which].outerLoop = 2;
	pnodes[which].innerLoop = 1;
	int [] plu = {32, 32};
	pnodes[which].psplit=plu;

	which=1;
	pnodes[which].enable = true;
	pnodes[which].mode = 3;
	pnodes[which].sectors = 49;
	pnodes[which].outerLoop = 2;
	pnodes[which].innerLoop = 1;
	int [] plu2={24, 25};
	pnodes[which].psplit=plu2;


	which=2;
	pnodes[which].enable = true;
	pnodes[which].mode = 2;
	pnodes[which].sectors = 64;
	pnodes[which].outerLoop = 2;
	pnodes[which].innerLoop = 1;
	int [] plu3 = {32, 32};
	pnodes[which].psplit=plu3;

	which=4;
	pnodes[which].enable = true;
	pnodes[which].mode = 4;
	pnodes[which].sectors = 64;
	pnodes[which].outerLoop = 2;
	pnodes[which].innerLoop = 1;
	int [] plu4 = {32, 32};
	pnodes[which].psplit=plu4;
}

/**
 * Same node settings as testData2, with node 4 filled before node 2.
 */
public void testData3(AccessNode[] pnodes){
	int which=0;
	pnodes[which].enable = true;
	pnodes[which].mode = 1;
	pnodes[which].sectors = 64;
	pnodes[which].outerLoop = 2;
	pnodes[which].innerLoop = 1;
	int [] plu = {32, 32};
	pnodes[which].psplit=plu;

	which=1;
	pnodes[which].enable = true;
	pnodes[which].mode = 3;
	pnodes[which].sectors = 49;
	pnodes[which].outerLoop = 2;
	pnodes[which].innerLoop = 1;
	int [] plu2={24, 25};
	pnodes[which].psplit=plu2;

	which=4;
	pnodes[which].enable = true;
	pnodes[which].mode = 4;
	pnodes[which].sectors = 64;
	pnodes[which].outerLoop = 2;
	pnodes[which].innerLoop = 1;
	int [] plu4 = {32, 32};
	pnodes[which].psplit=plu4;

	which=2;
	pnodes[which].enable = true;
	pnodes[which].mode = 2;
	pnodes[which].sectors = 64;
	pnodes[which].outerLoop = 2;
	pnodes[which].innerLoop = 1;
	int [] plu3 = {32, 32};
	pnodes[which].psplit=plu3;
}

/**
 * Allocates 11 nodes through the tunnel, fills them by selector 1..3 (any other value leaves them
 * as allocated), then applies them in interleaving mode 1.
 */
public AccessNode [] buildTestData (int which) throws Exception{
	AccessNode [] pnodes=new AccessNode[11];
	m_gti.allocNodes(pnodes);
	switch(which){
	case 1:
		testData1(pnodes);
		break;
	case 2:
		testData2(pnodes);
		break;
	case 3:
		testData3(pnodes);
		break;
	default:
		break;
	}
	m_gti.setInterleavingNodes(1, pnodes);
	return pnodes;
}

/**
 * Writes 24576 bytes of 0x44 to clusters {3, 4, 5} with a count of 1 and the flag off, then reads
 * back into a buffer prefilled with 0x77 so unread bytes cannot match. Only the first 8192 bytes
 * are compared; a positive cmpBuffer result is reported as the mismatch position.
 */
public void testInterleave222() throws Exception{
	byte[] pbsrc = new byte[24576];
	byte[] pbcom = new byte[24576];
	int [] plu = {3,4,5};
	try{
		for (int k=0; k < pbsrc.length; k++)
			pbsrc[k] = (byte)0x44;
		this.m_fwcmd.writeFatByPartial(plu, 0, (byte)1, pbsrc, 0, pbsrc.length, false);
		for (int k=0; k < pbcom.length; k++)
			pbcom[k] = (byte)0x77;
		m_fwcmd.readFatByPartial(plu, 0, (byte)1, pbcom, 0, pbcom.length, false);
		int tmp = MyUtility.cmpBuffer(pbsrc, pbcom, 8192);
		if(tmp > 0){
			throw new RuntimeException(
				String.format("testInterleave222 f0 at=%d \n", tmp));
		}
		m_gti.closeNormalFiles();
	}catch(Exception ex){
		throw new HsdException(0, String.format
			("testInterleave222 f99 ex=%s \n", ex.toString()));
	}
}

/**
 * Uses node set 1, writes three clusters with the flag on, resets the current index of nodes 1 and
 * 4 (the ones testData1 enables) so the read starts at their first split again, and compares all
 * 24576 bytes.
 */
public void testInterleave111() throws Exception{
	int which=1;
	byte[] pbsrc = new byte[24576];
	byte[] pbcom = new byte[24576];
	int [] plu = {3,4,5};
	AccessNode [] pnodes = buildTestData(which);
	try{
		for (int k=0; k < pbsrc.length; k++)
			pbsrc[k] = (byte)0x11;
		this.m_fwcmd.writeFatByPartial(plu, 0, (byte)3, pbsrc, 0, pbsrc.length, true);
		for (int k=0; k < pbcom.length; k++)
			pbcom[k] = (byte)0x77;
		pnodes[1].curridx = 0;
		pnodes[4].curridx = 0;
		m_fwcmd.readFatByPartial(plu, 0, (byte)3, pbcom, 0, pbcom.length, true);
		int tmp = MyUtility.cmpBuffer(pbsrc, pbcom, pbsrc.length);
		if(tmp > 0){
			throw new RuntimeException(String.format(
				"testInterleave111 f0 at=%d \n", tmp));
		}
	}catch(Exception ex){
		throw new HsdException(0, String.format("testInterleave111 f99 ex=%s \n", ex.toString()));
	}
}

public void testFat() throws Exception{
	m_fatdev.testFat();
}

/**
 * Runs the tunnel's loop test using both shared buffers, then appends a success line with the loop
 * count to param.result.
 */
public void test7816(FileTestParam param, int loops) throws HsdException{
	try{
		m_gti.test7816(loops, m_pbResponseBuffer, m_pbResponseBuffer.length,
				m_pbCmndBuffer, m_pbCmndBuffer.length);
	}catch(MidavanTunnelException ex){
		throw new HsdException(0, String.format("test7816 f0 ex=%s ", ex.toString()));
	}
	param.result += " OK test7816 loops=" + Integer.toString(loops) + " \n";
}

}
