/*
 * Drives a device-hosted file system through an APDU tunnel, offering connection, session,
 * partition, key store, parameter, file and stream-crypto operations that go through
 * FirmwareCommand and transfer. Calls follow the state machine in m_pbSecureStates: initial
 * reaches Disconnected (1), connect moves to 2, requestSession or requestXSession to 3,
 * startSession or startXSession to 4, and endSession or disconnect move back. Each public
 * operation checks the state, the idle timeouts measured from m_lastAccessTime, the handle or
 * session id, the selected partition and the authorization table, then refreshes m_lastAccessTime.
 * All commands share one command buffer and one response buffer, so each reply must be read before
 * the next command.
 */
package com.midavan.sfs3;

import android.util.Log;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.HsdSecureAccess;
import com.ecom.xhsd3.KeyInfo;
import com.ecom.xhsd3.ParameterContent;
import com.ecom.xhsd3.ParameterInfo;
import com.ecom.xhsd3.crypto.ISecureString;
import com.midavan.Gti2.Gti2Tunnel;
import com.midavan.XC2fat32.DiskInfo;
import com.midavan.XC2fat32.Fat32;
import com.midavan.XC2fat32.FatDevice;
import com.midavan.XC2fat32.FatDirectory;
import com.midavan.common.BitArray;
import com.midavan.common.MyUtility;
import com.midavan.common.MidavanTunnelException;
import com.midavan.common.StateMachine;
import com.midavan.common.Utils;
import com.midavan.sfs3.test.ISfsTest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import com.ecom.xhsd3.MasterIndexInfo;
import com.ecom.xhsd3.XSessionRequestResult;
import java.security.SecureRandom;
import com.ecom.xhsd3.KeyAttribute;
import com.ecom.xhsd3.Parameter;
import com.ecom.xhsd3.VersionInfo;
import com.ecom.xhsd3.crypto.CryptoException;
import com.ecom.xhsd3.crypto.CryptoParam;
import com.ecom.xhsd3.IHsdFile;
import com.ecom.xhsd3.AuthorizationInfo;
import java.util.List;
import com.ecom.xhsd3.FileInfo;
import com.ecom.xhsd3.IHsdReadOnlyFile;
import com.ecom.xhsd3.crypto.SecureString;
import com.midavan.XC2fat32.FatDirEntry;
import java.io.InputStream;
import java.io.OutputStream;
import com.midavan.Gti2.AccessNode;
import com.midavan.Gti2.Gti2Common;
import com.midavan.XC2fat32.FatFile;
import com.midavan.common.MyLogger;

/**
 * SecureAccess, FirmwareCommand, FatDevice and SecureFile are all constructed with this instance.
 * The fields below therefore form one shared context for them rather than state private to any one
 * method, and changing a field's meaning here affects those helpers as well.
 */
public class SecureSdDisk3 extends HsdSecureAccess implements ISfsTest{
	
	/**
	 * Returns the tunnel's own last message. It is not m_lastErrReasonFwSW12, which holds the
	 * status-word text that transfer or transferOverlay built from the last rejected response.
	 */
	public String getLasterror() {
		return m_gti.getLastErrmsg();
	}
	/**
	 * Root directory of the selected partition. The initFat variants rebuild it from m_fatdev on
	 * every partition selection, and getFileList, searchAndOpen and isFileExists read it directly,
	 * so it only has meaning after a partition has been selected.
	 */
	protected FatDirectory m_currDir;  	
	/**
	 * Has the same value as the divisor 64 used in inquireInfo, where a cluster of 8192 bytes
	 * gives 8192 / 64 = 128 directory entries in m_MaxDirOffset.
	 */
	public final int DirentrySize=64; 
	public final int ListFileHeaderLen=4;

	/**
	 * Copied from DiskInfo by inquireInfo. The transfer sizes and per-cluster counts in the next
	 * fields are all derived from it, so it must be set before they are used.
	 */
	public int m_clustersize;  	
	/**
	 * Computed by inquireInfo from the cluster size. For 8192-byte clusters the transfer count is
	 * 3, the firmware buffer 8192 * 3 = 24576 bytes and the transfer buffer 24576 + 512 = 25088
	 * bytes. For 16384-byte clusters the values are 1, 16384 and 16896.
	 */
	public int m_MaxTransferBufferSize;
	public int m_MaxTransferClusters;
	public int m_MaxFWBufferSize;

	/**
	 * Connection handle returned by connect, drawn as nextInt(65535) + 1 so it lies in 1..65535.
	 * finish resets it to 0, which no live connection can have, so a handle kept from an earlier
	 * connection fails the comparison in later calls.
	 */
	public int m_handle;
	/**
	 * inquireInfo sets this to clustersize / 4 and m_MaxDirOffset to clustersize / 64. With
	 * 8192-byte clusters these are 2048 and 128.
	 */
	public int m_FatEntryPerCluster; 	
	public int m_MaxDirOffset; 	

	/**
	 * Holds -1 when no role is active. requestSession and requestXSession set it, and
	 * ChangeStateToendSession, isSessionTimeout, endSession and finish clear it.
	 */
	public int m_current_role;		
	/**
	 * 0 means no partition is selected. Every partition-scoped operation refuses 0 with code
	 * 10001, and every path that ends a session writes 0 back here.
	 */
	public int m_current_partition;   	
	/**
	 * Session id handed out by requestSession or requestXSession, in the range 1..65535. It is
	 * reset to 0 when the session ends, so an id from an ended session never matches again.
	 */
	public int m_session_id;		  	

	/**
	 * Idle limits compared against the time elapsed since m_lastAccessTime. The value -1 switches
	 * the corresponding check off. connect sets m_timeout and m_connect_timeout; requestSession
	 * and requestXSession set m_session_timeout.
	 */
	long m_timeout;					  	
	long m_connect_timeout;             
	long m_session_timeout;             
	/**
	 * Written only by updateSessionInfo from MyUtility.getSeconds(). Successful operations refresh
	 * it, so the timeout checks measure time since the last successful call rather than since
	 * connect.
	 */
	int m_lastAccessTime;		  	
	/**
	 * Created once in initial and kept across finish. Keyed operations store the channel returned
	 * by the firmware in its m_cryptoChannel. initCrypto stores the auto-mode settings in
	 * m_pbCryptoInfo and m_CryptokeyLength, from which keyed operations restore auto mode.
	 */
	protected SecureAccess m_secureAccess;  	
	/**
	 * Created by initial, or by getFirmwareVersion when the object is not yet initialised. Except
	 * for the SELECT command and the crypto-mode command built in this class, device commands go
	 * through it.
	 */
	public FirmwareCommand m_fwcmd;  	
	/**
	 * Replaced on each partition selection by one of the initFat variants.
	 * ResetPartitionRootDirectory and ResetAllPartitionRootDirectory read FAT chains from
	 * whichever device it holds at that moment.
	 */
	protected FatDevice m_fatdev;
	/**
	 * Built by transfer and transferOverlay from a rejected response and carried in the
	 * HsdException they throw. resetState clears it to an empty string.
	 */
	protected String m_lastErrReasonFwSW12; 

	private int m_dwSDKType; 
	private String m_strAppPath; 

	public final int APDU_WITH_ICC_GTI =0;
	public final int APDU_WITH_FLASH_GTI=1;

	private BitArray     m_bitarray;
	/**
	 * Holds the current security state. Each public operation tests it with eitherOfStates or
	 * neitherOfStates before doing anything, and transitState consults m_pbSecureStates to accept
	 * or refuse a move, returning false when refused.
	 */
	StateMachine m_secureState = new StateMachine();
	
	/**
	 * The states are numbered 0 to 8. The methods below mostly use the plain numbers 1, 2, 3, 4, 6
	 * and 8 for Disconnected, SessionEnded, SessionPadding, SessionStarted, ConnectTimeouted and
	 * Panic. State 2 also serves as "connected without a session": connect lands there and
	 * endSession returns there.
	 */
	final byte INVALIDSTE     	        = (byte)-1;
	final byte Uninitialed_SecState               = 0;
	final byte Disconnected_SecState		 = 1;
	final byte SessionEnded_SecState 		 = 2;
	final byte SessionPadding_SecState 	 = 3; 
	final byte SessionStarted_SecState	 = 4;
	final byte InitCryptoed_SecState           = 5;
	final byte ConnectTimeouted_SecState  	 = 6;
	final byte SessionTimeouted_SecState 	 = 7;
	final byte Panic_SecState 		         = 8;

	/**
	 * Reading the table that follows: from state 4 the entry for target 3 is -1, so a started
	 * session cannot go back to pending. From 4 the target 2 is allowed, which is how sessions
	 * end. Row 0 and row 8 only allow 0, 1 and 8, so leaving Uninitialed or Panic always passes
	 * through those targets.
	 */
	final byte TotalSecStates 			 = 9;

    // allowed transitions: row = current state, column = target state, -1 = not allowed
    final byte [][] m_pbSecureStates = 
	        {
	        	//n UNINIT  DISC  SessEnd      PAD    SessSTART  	InitEncr  ConnctOut 	 SessOut    panic
	        	{0,    	 1,	      -1,       -1,        -1,        -1,         -1,       -1,           8},     //n UNINIT
	            {0,    	 1,	       2,       -1,        -1,        -1,          6,        7,           8},    
	            {0,      1,  	   2,        3,        -1,        -1,          6,        7,           8},    
                {0,      1,  	   2,        3,         4,        -1,          6,        7,           8},    
	            {0,      1,  	   2,       -1,         4,         5,          6,        7,           8},
	            {0,      1,  	   2,       -1,         4,         5,          6,        7,           8},
                {0,      1,  	  -1,       -1,        -1,        -1,          6,        7,           8},
	            {0,      1,  	   2,       -1,        -1,        -1,          6,        7,           8},      
	            {0,      1,  	  -1,       -1,        -1,        -1,         -1,       -1,           8}
	        };
		        
		        /**
		         * Both buffers are 32 * 1024 + 512 = 33280 bytes, the same 33280 that transfer
		         * passes as the maximum response length. Every command shares them, and transfer
		         * zeroes the response buffer before sending, so a reply must be parsed before the
		         * next command is issued.
		         */
		        protected byte[] m_pbCmndBuffer = new byte[32*1024+512];
		        protected byte[] m_pbResponseBuffer = new byte[32*1024+512];		        
		        /**
		         * Opened by initial and getFirmwareVersion and closed by finish(true). Every APDU
		         * in this class goes out through its transmit calls.
		         */
		        protected Gti2Tunnel m_gti = new Gti2Tunnel();
		        
		        public Random m_random = new Random();
		        
		       
		        /**
		         * connect and getMasterIndex call ReadPartitionTable and then read this list. The
		         * partition helpers search it by Partition_ID and only call ReadPartitionTable
		         * themselves when it is empty.
		         */
		        public ArrayList<PartitionItem> m_PartitionTb = new ArrayList<>(); 
		        /**
		         * Scanned in order by Authenticate_AuthorizationTable, where the first entry that
		         * matches grants access. parseAuthorizationTable replaces its contents with five
		         * fixed entries.
		         */
		        public ArrayList<AuthorizationItem> m_AuthorizationTb = new ArrayList<>();		
		    	private String TAG = "SecureSdDisk3";	        	    
		    	
		    	/**
		    	 * These negative codes are used for internal failures. The public operations
		    	 * report their own errors with literal codes 1001 to 1025, 4001 to 4003 and 10001
		    	 * to 10006, and use -8 for failed state transitions.
		    	 */
		    	public final int InvalidArgu_Err            = -1;	
		    	public final int InvalidOperation_Err       = -2;	
		    	public final int CmndFail_Err               = -3;	
		    	public final int ResponseFail_Err           = -4;	
		    	public final int ExceptionFail_Err= -5;
		    	public final int IoExceptionFail_Err= -6;
		    	public final int SyncExceptionFail_Err = -7;
		    	public final int OperationFail_Err   = -8;
		    	public final int TransferFail_Err   = -9;
		    	
		    	/**
		    	 * Used by oDirectCheck when the tunnel check throws a tunnel exception.
		    	 */
		    	public final int NDK_ODIRECT_ERR   = -99;
		    	public final int SFS_CMD_COMMON_LEN   = 5;
		    	public final int MAX_FILENAME_LEN  = 270; 
		    	/**
		    	 * The same 24 enforced by connect, resetConnection and parseSecureStringNew.
		    	 * Padded passwords are always this long.
		    	 */
		    	public final int MaxPincodeLen   = 24;
		    	
		    	public final int ISO_SHORT_LC_BYTE    = 255;        
		    	
		    	public final int SelectFile_MF=0; 		
		    	public final int SelectFile_ParentDF = 1; 	
		    	public final int SelectFile_ChildDF = 2;
		    	public final int SelectFile_File = 3;     
		    	
		    	public final byte kEnableCryptoModule = 0;
		    	public final byte kEnCrypto = 1;
		    	public final byte kDeCrypto = 2;
		    	public final byte kDisableCryptoModule = 3;
		    	public final int kMaxCacheDirs = 100;
		    	public final int kInvalidFileId = -1;
		    	
		    	/**
		    	 * The initFat variants place one cluster number at index 0 and ask listDirentries
		    	 * for a single cluster, so only the first element of each array is filled there.
		    	 */
		    	int[] m_pclusters = new int[3]; 
		    	byte[] m_pbdatatype = new byte[3]; 
		    	
		    	/**
		    	 * m_isInited pairs initial with finish: initial throws 1003 when it is already set
		    	 * and finish throws when it is not. m_isFsInited gates the cache refresh in
		    	 * ResetToFactory. m_isCryptoEnable records whether auto crypto mode is on, which
		    	 * decides how keyed operations restore the mode afterwards.
		    	 */
		    	protected boolean m_isInited=false;
		    	protected boolean m_isFsInited=false;
		    	protected boolean m_isCryptoEnable=false;
		    	/**
		    	 * Set by checkIsPublicConnectPwd during connect. While it is true, requestSession
		    	 * accepts only role 9999.
		    	 */
		    	protected boolean m_isPublicConnect=false;
		    	
		    	/**
		    	 * Filled by inquireInfo through the firmware query. Its cluster counts feed the
		    	 * initFat variants.
		    	 */
		    	public DiskInfo mdiskInfo;
		    	/**
		    	 * Set by initSfs. initial and getFirmwareVersion pass it to the tunnel, and
		    	 * ResetToFactory refuses to run while it is null or empty.
		    	 */
		    	String[] m_whitelist;
		    	
		    	public final int UnusedTimeoutValue   = -1 ;         
		    	
		    	/**
		    	 * The constructor does not touch the device. initial opens the tunnel later and
		    	 * needs initSfs to have supplied the whitelist, SDK type and app path first.
		    	 */
		    	public SecureSdDisk3()
		    	{
		    		resetState();
		    	
		    		mdiskInfo = new DiskInfo();
		    		if(mdiskInfo==null){
		    			throw new RuntimeException("SecureSdDisk3 null alloc ");
		    		}
		    		m_whitelist=null;
				}

		    	
		    	/**
		    	 * Opens the tunnel and creates the SecureAccess and FirmwareCommand helpers, once
		    	 * only, because they survive finish and are reused. It then initialises the state
		    	 * machine at Uninitialed and moves it to Disconnected. The order matters: the
		    	 * helpers must exist before any transfer, and reaching state 1 is what lets
		    	 * connect proceed.
		    	 */
		    	public void initial() throws Exception
		    	{	   
		    		if(m_isInited){
		    			throw new  HsdException(1003, "multi init"); 
		    		}
		    		try{ 
		    			// Uses the values stored by initSfs. Before initSfs the whitelist is null
		    			// and the path unset.
		    			m_gti.open(m_whitelist,m_dwSDKType,m_strAppPath); 

		    			if(m_secureAccess==null){
		    				m_secureAccess= new SecureAccess(this);
		    			}
		    			if(m_fwcmd==null){				
		    				m_fwcmd= new FirmwareCommand(this);
		    			}
		    			if(m_secureAccess==null|| m_fwcmd==null){		
		    				throw new  HsdException(-5,"SecureSdDisk3.initial new fail f0");
		    			}
		      		
		    		}catch(MidavanTunnelException ex){		
		    			throw new  HsdException(-5,String.format("initial m_gti.open fail f4 ex=%s ",ex.toString()));				
		    		}catch(HsdException ex){			
		    			throw new  HsdException(-5,String.format("initial m_gti.open fail f5 ex=%s ",ex.toString()));				
		    		}			
		    		// The arguments are the transition table, start state 0, state count 9,
		    		// invalid marker -1, reset state 0 and panic state 8. A refusal throws code 0
		    		// and leaves m_isInited false, so initial can be called again.
		    		if(false==m_secureState.initial(m_pbSecureStates,  
		    			(byte)Uninitialed_SecState,
		    			(byte)TotalSecStates, 
		    			(byte)INVALIDSTE,
		    			(byte)Uninitialed_SecState,
		    			(byte)Panic_SecState)){    	
		    			throw new  HsdException(0,"initial initial StateMachine fail");
		    		}
		    		if(false==m_secureState.transitState(Disconnected_SecState) ){    	
		    			throw new  HsdException(0,"initial transitState fail");
		    		}
		    		// Set only after the state machine has reached Disconnected, so any failure
		    		// above leaves the object uninitialised and retryable.
		    		m_isInited=true;    	
		    	}
		    	/**
		    	 * Disables the crypto module if it is enabled, optionally closes the tunnel
		    	 * and returns the state machine to the uninitialised state.
		    	 */
		    	public void finish(boolean needcleanup) throws HsdException
		    	{    
		    		// Calling finish a second time throws here. checkFinish avoids that by testing
		    		// m_isInited first.
		    		if(!m_isInited){
		    			throw new  HsdException(0, "multi finish"); 
		    		}
		    		byte[] pbste = new byte[]{Uninitialed_SecState};
		    		// A state machine already in Uninitialed is treated as a mismatch, even when
		    		// m_isInited is still true.
		    		if( m_secureState.eitherOfStates(pbste, (byte)pbste.length) ){
		    			throw new  HsdException(0, "finish argu dismatch");
		    		}
		    		try{
		    			if( m_isCryptoEnable){
		    				try{
		    					// Mode 3 disables auto crypto on the channel recorded in
		    					// SecureAccess. A failure becomes code 1001, which the outer
		    					// catch(Exception) below turns into the panic path instead of
		    					// returning it as is.
		    					switchCryptoModuleMode(
		    							(byte)0x3, 
		    							(byte)0x0, 
		    							(byte)0x0, 
		    							(byte)0x0,
		    							0,
		    							m_secureAccess.m_cryptoChannel);		     	    	           
		    				}catch(HsdException ex){			
		    					throw new  HsdException(1001,"finish DisableCryptoModule fail ex= "+ ex.toString());				
		    				}
		    				m_isCryptoEnable=false; 	    	         			 
		    			}//if( m_isCryptoEnable)
		    			// Only with needcleanup is the tunnel closed. Every caller in this class
		    			// reaches finish through checkFinish(true).
		    			if(needcleanup){
		    				m_gti.close();
		    			}		    		    
		    		}catch(MidavanTunnelException ex){			
		    			throw new  HsdException(-5,"finish m_gti.close fail; "+  ex.toString());				
		    		}catch(Exception ex){    		
		    			m_secureState.transitState(Panic_SecState);
		    			throw new  HsdException(0,"finish panic");
		    		}
		    		// A machine that was already in Panic before this call stays there. Any other
		    		// state returns to Uninitialed, which every row of the table allows.
		    		if( m_secureState.neitherOfStates(new byte[]{Panic_SecState}, (byte)1) ){	   
		    			if(false==m_secureState.transitState(Uninitialed_SecState)){
		    				throw new  HsdException(0,"finish transitState fail");    	
		    			}	   
		    		}
		    		// Clearing these makes any handle or session id the caller still holds stale.
		    		// A new connect is needed afterwards.
		    		m_handle=0;
		    		m_session_id=0;
		    		m_current_role=-1 ;
		    		m_current_partition=0;    	   
		    		m_isInited=false;    	   
		    	}
		    	/**
		    	 * Lazy initialiser used before operations that need the tunnel. Any failure of
		    	 * initial, including the "multi init" case, comes back with code 0 and the
		    	 * original message appended.
		    	 */
		    	public void checkInited() throws HsdException{
		    		if( false == m_isInited){
		    			try{	   
		    				initial();
		    			}catch(Exception ex){   
		    				throw new HsdException(0, "checkInited "+ ex.toString()); 		    		} 		 
		    		}
		    	}
		    	/**
		    	 * Only finishes when initialised, so it can be called on every error path without
		    	 * first checking state. Failures come back with code 0.
		    	 */
		    	public void checkFinish(boolean needcleanup) throws HsdException{ 
		    		if(m_isInited){		   
		    			try{			   
		    				finish(needcleanup);
		    			}catch(Exception ex){   
		    				throw new HsdException(0, "checkFinishe "+ ex.toString()); 		    		} 		 
		    		}  
		    	}
		    	/**
		    	 * Compares the first g_pbPublicConnectPWD.length bytes of pbpwd with the reference
		    	 * and sets m_isPublicConnect only if every byte matches. The flag is cleared
		    	 * first, so a failed comparison never keeps an earlier true. pbpwd must hold at
		    	 * least that many bytes; connect passes the 24-byte padded buffer.
		    	 */
		    	public void checkIsPublicConnectPwd(byte[] pbpwd)
		    	{
		    		m_isPublicConnect=false;		
		    		for(int i=0;i< SfsCommon.g_pbPublicConnectPWD.length;i++){
		    			if(SfsCommon.g_pbPublicConnectPWD[i]!=pbpwd[i]){		    	
		    				return;
		    			}
		    		}	
		    		m_isPublicConnect=true;	
		    	}
		    	
		    	/**
		    	 * Sends a fixed 15-byte command: a 4-byte header with instruction 0xA4 and P1 0x04
		    	 * (the ISO 7816 SELECT-by-name form), the length byte 0x0A, and 10 data bytes.
		    	 * connect and Reset_Partition send the same bytes built inline.
		    	 */
		    	public void SelectSFScmd() throws HsdException
		    	{    
		    		byte[] pbapdu={(byte) 0x80, (byte) 0xA4, (byte) 0x04, (byte) 0x00,
		    			(byte) 0x0A, (byte) 0x50, (byte) 0x48, (byte) 0x49,
		    			(byte) 0x53, (byte) 0x4F, (byte) 0x4E, (byte) 0x2D,
		    			(byte) 0x53, (byte) 0x46, (byte) 0x53,};
		    		long[] presplen=new long[2]; 
		    		String strTmp=""; 
		    		strTmp = Utils.strByteToHexString(pbapdu,pbapdu.length);
		    		Log.d(TAG,"SelectSFScmd apdu: "+strTmp );
		    		
		    		// The response length is discarded. Only a rejected status word matters, and
		    		// transfer throws in that case.
		    		transfer(pbapdu,pbapdu.length, presplen);    	
		    	}

		    	
		    	public void GetResponseBuffer(byte[] pbbuf) throws HsdException
		    	{
		    		// Copies as many bytes as both arrays can hold. A short pbbuf receives a
		    		// prefix of the response, while a longer one keeps its tail untouched.
		    		System.arraycopy(m_pbResponseBuffer, 0, pbbuf, 0, Math.min(pbbuf.length, m_pbResponseBuffer.length));
		    	}
		    	
		    	//将 reponse buffer 转为 Parameter_Content 形式
		    	public ParameterContent parseParameterContent(int bufLen) throws IOException, HsdException{
		    		 // Parses the shared response buffer, so it must run right after the command
		    		 // whose reply it reads, with the length that command reported.
		    		 ParameterContent paramContent = m_fwcmd.parseParameterContent(m_pbResponseBuffer, bufLen);
		    		 return paramContent;
		    	}
		    	
		    	//将 reponse buffer 转为 ParameterInfo 形式
		    	public ParameterInfo parseParameterInfo(String paramName, int bufLen) throws IOException, HsdException{
		    		 // Same rule as parseParameterContent: the buffer is overwritten by the next
		    		 // transfer.
		    		 ParameterInfo paramInfo = m_fwcmd.parseParameterInfo(paramName, m_pbResponseBuffer, bufLen);
		    		 return paramInfo;
		    	}
		    	
		    	//将 reponse buffer 转为 KeyInfo 形式
		    	public KeyInfo parseKeyInfo(int bufLen)  throws IOException, HsdException {
		    		 // Same rule: parse before sending anything else.
		    		 KeyInfo KInfo= m_fwcmd.parseKeyInfo(m_pbResponseBuffer, bufLen);
		    		return KInfo;
		    	}
		    	
		    	public void ResetPartitionRootDirectory(int partition_id) throws Exception 
		    	{
		    		// Selects partition 1 first, which rebuilds m_fatdev from partition 1, and
		    		// searches the partition table only afterwards. An unknown partition_id
		    		// therefore throws code 0 with partition 1 already selected.
		    		selectPartition_NoMfAdf(1);
		    		PartitionItem PtnItem= null;
		    		for(int i=0;i< m_PartitionTb.size();i++){
		    			if(partition_id== m_PartitionTb.get(i).Partition_ID){
		    				PtnItem= m_PartitionTb.get(i);
		    				break; 
		    			}
		    		}
		    		if(PtnItem== null){
		    			throw new HsdException(0," ResetPartitionRootDirectory partition id invalid !!! ");				
		    		}
		    		Fat32 sfs_fat32 = m_fatdev.getFat();
		    		// The chain is read from the FAT object of partition 1, because that is what
		    		// m_fatdev holds at this point. It starts at the target partition's
		    		// Starting_Cluster.
		    		int[] pchain = sfs_fat32.getChain(PtnItem.Starting_Cluster);
					for(int j = 0; j < pchain.length; j++){ 
					    Log.d(TAG,"ResetPartitionRootDirectory partition["+PtnItem.Partition_ID +"]: RD_chain["+ j +"]: " + pchain[j]);
					}			
					// The whole chain goes to the firmware in one call. The loop above only logs
					// its cluster numbers.
					m_fwcmd.DeletePartitionRootDirectory(PtnItem.Partition_ID,pchain);		
		    	}
		    	/**
		    	 * Does the same as ResetPartitionRootDirectory for every partition in table order,
		    	 * using one FAT loaded from partition 1. A failure stops the loop and leaves the
		    	 * earlier partitions already reset.
		    	 */
		    	public void ResetAllPartitionRootDirectory() throws Exception 
		    	{
		    		
		    		selectPartition_NoMfAdf(1);
		    		Fat32 sfs_fat32 = m_fatdev.getFat();
		    	
		    		for(int i=0;i< m_PartitionTb.size();i++){
		    			PartitionItem PtnItem= m_PartitionTb.get(i);
			    		int[] pchain = sfs_fat32.getChain(PtnItem.Starting_Cluster);
					
						for(int j = 0; j < pchain.length; j++){ 
						    Log.d(TAG,"partition["+PtnItem.Partition_ID +"]: RD_chain["+ j +"]: " + pchain[j]);
						}			
						m_fwcmd.DeletePartitionRootDirectory(PtnItem.Partition_ID,pchain);		

			    		
		    		}
		    	}
		    	
		    	

		    	/**
		    	 * Factory reset: SELECT the application, end any pending or started session,
		    	 * optionally clear root directories (mode 2 all partitions; mode 4 only pid plus
		    	 * its FAT), send the reset with the admin password, refresh cached file-system
		    	 * data if initialised, then tear down to Disconnected. The whitelist checks come
		    	 * first because checkInited opens the tunnel with it.
		    	 */
		    	public void ResetToFactory(ISecureString adminPasswd,
		    		      int mode, int role, int pid) throws HsdException
		    	{	
		    		if( m_whitelist ==null){
		    			throw new  HsdException(InvalidArgu_Err,"ResetToFactory white_list was null ");
		    		}
		    		if( m_whitelist.length<=0){
		    			throw new  HsdException(InvalidArgu_Err,"ResetToFactory white_list size was 0 ");
		    		}
		    		if(false==m_isInited){    	    
		    			checkInited();
		    		}
		    		SelectSFScmd();	
		    		byte[] checkStates=new byte[]{SessionPadding_SecState, 
		    			                    SessionStarted_SecState};
		    		// From 3 or 4 the table allows a move to 2. ChangeStateToendSession clears ids
		    		// and crypto mode but does not change the state itself, hence the explicit
		    		// transition.
		    		if( m_secureState.eitherOfStates(checkStates, (byte)checkStates.length )){
		    			ChangeStateToendSession(); //change endsession directly
		    			if(false==m_secureState.transitState(SessionEnded_SecState) ){    	
		    				throw new  HsdException(OperationFail_Err ,"ResetToFactory f0 transitState fail");
		    			}	 
		    		}		
		    		// Modes other than 2 and 4 skip the local clean-up and go straight to the
		    		// firmware reset.
		    		if( mode ==2){
		    			try{				   
		    				 ResetAllPartitionRootDirectory();
		    			}catch(Exception ex){						   
		    					throw new  HsdException(1001, "ResetToFactory mode 2 reset RD f1 ex= " + ex.toString());
		    			}
		    		}	
		    		if( mode == 4){
		    			try{				   
		    				 ResetPartitionRootDirectory(pid);
		    				 m_fwcmd.ResetPartitionFAT( pid);		    				 
		    			}catch(Exception ex){						   
		    					throw new  HsdException(1001, "ResetToFactory mode 4 reset RD or FAT fail ex= " + ex.toString());
		    			}
		    		}
		    		// The password is padded to 24 bytes with 0xFF and must be 6 to 24 characters,
		    		// so the length sent below is always 24.
		    		byte[] pbadminPasswd =  parseSecureStringNew(adminPasswd);
		    		m_fwcmd.ResetToFactory((byte)pbadminPasswd.length, pbadminPasswd, 
		    			       mode, role, pid);   
		    		// 重置並且把 MF , ADF , partition 都 re init fs
		    		try{		   
		    			// The caches are invalidated before the FAT is reloaded, so directory and
		    			// FAT data read before the reset is not reused. The ADF chain is then set
		    			// again on the refreshed device.
		    			if(m_isFsInited){
		    				m_currDir.cacheInvalidate(false);
		    				m_fatdev.invalidateCache(false);
		    				m_fatdev.cacheInFat();
		    				m_fatdev.setAdfChain();	
		    			}
		    		}catch(Exception ex){   
		    			throw new HsdException(0, " ResetToFactory f2 "+ ex.toString()); 
		    		}
		    		// checkFinish(true) closes the tunnel and returns to state 0, and 0 to 1 is
		    		// allowed. The object therefore ends Disconnected but uninitialised, and the
		    		// next connect reopens the tunnel.
		    		resetState();
		    		checkFinish(true);
		    		if(false== m_secureState.transitState(Disconnected_SecState)){
		    			throw new  HsdException(OperationFail_Err ,"ResetToFactory f2 transitState fail");
		    		}
		    	}

		    	/**
		    	 * A tunnel-level check that does not need initial. Tunnel exceptions map to -99
		    	 * and anything else to 0.
		    	 */
		    	public void oDirectCheck(String[] white_list,
		    			String strAppPath ) throws HsdException
		    	{	
		    		 if( white_list ==null){
		    			throw new  HsdException(InvalidArgu_Err,"oDirectCheck white_list was null ");
		    		}
		    		try{
		    			m_gti.oDirectCheck(white_list ,MyUtility.getSDKType(),strAppPath ); 
		    		}catch(MidavanTunnelException ex){			
		    			throw new  HsdException(NDK_ODIRECT_ERR,"SecureSdDisk3 check f6 "+ ex.toString());				
		    		}catch(Exception ex){			
		    			throw new  HsdException(0 , "SecureSdDisk3 check f5 "+ ex.toString());				
		    		}
		    	}
			       
		    	/**
		    	 * Only stores configuration. Nothing is sent until initial or getFirmwareVersion
		    	 * opens the tunnel with these values.
		    	 */
		    	@Override
		    	public void initSfs(String[] white_list,
			    			String strAppPath ) throws HsdException
		    	{			   
		    		if( white_list ==null){
		    			throw new  HsdException(InvalidArgu_Err,"initSfs white_list was null ");
		    		}
		    		m_whitelist= white_list; 
		    		m_dwSDKType = MyUtility.getSDKType();  
		    		m_strAppPath = strAppPath;
		    	}
    /**
     * Source of connection handles and session ids. nextInt(65535) + 1 yields 1..65535, so 0 stays
     * free as the "none" value.
     */
    private final SecureRandom m_idRandom = new SecureRandom();

    /**
     * Expired sessions or connections are first cleared through the timeout checks, then the
     * object must be Disconnected. It SELECTs the application, reads disk geometry, pads the
     * password, draws a handle, sends Connect, reads the partition table and moves to 2. Any
     * failure runs checkFinish(true), closing the tunnel; codes 1010 and 1011 pass through and the
     * rest become 1001.
     */
    @Override
    public long connect(ISecureString passwd, int idleTimeout) throws HsdException {
        boolean needclose;

        if (idleTimeout < 0)
        {
            throw new HsdException(10003, "connect bad timeout value ");
        }

        checkInited();
        needclose = true;

        byte[] pbste0 = {3, 4};
        // A session left at 3 or 4 that has idled too long is moved to 2 by isSessionTimeout.
        // Otherwise the state stays, and the Disconnected check below refuses with 1003.
        if (m_secureState.eitherOfStates(pbste0, (byte)pbste0.length))
        {
            try
            {
                isSessionTimeout();
            }
            catch (HsdException ex)
            {//ignore
            }
        }

        byte[] pbste1 = {2};
        // In state 2 an expired connection is torn down to 1 by isConnectTimeout, which also
        // finishes the tunnel. The catch reopens it with checkInited so this connect can continue.
        if (m_secureState.eitherOfStates(pbste1, (byte)pbste1.length))
        {
            try
            {
                isConnectTimeout();
            }
            catch (HsdException ex)
            {
                checkInited();
            }
        }

        byte[] pbste2 = {1};
        // Only Disconnected may connect. A connection that has not expired stays in 2 and is
        // refused here, so a second connect needs disconnect first.
        if (m_secureState.neitherOfStates(pbste2, (byte)pbste2.length))
        {
            throw new HsdException(1003 ,"connect operation state invalid");
        }

        // Sizes above 24 fail here with 1015. Sizes below 6 fail later in parseSecureStringNew
        // with -8, which reaches the caller wrapped as 1001.
        if (passwd.size() > 24)
        {
            throw new HsdException(1015 ,"argu invalid");
        }

        try
        {
            {
                int timeOut = idleTimeout;
                byte[] pbpincode;

                // SELECT APDU for the SFS application
                byte[] pbapdu =
                        {
                                (byte)0x80, (byte)0xa4, (byte)0x04, (byte)0x00,
                                (byte)0x0a, (byte)0x50, (byte)0x48, (byte)0x49, (byte)0x53,
                                (byte)0x4f, (byte)0x4e, (byte)0x2d, (byte)0x53, (byte)0x46, (byte)0x53
                        };
                long[] presplen = new long[2];

                transfer(pbapdu, pbapdu.length, presplen);

                // Sets m_clustersize and the transfer sizes before any file-system command depends
                // on them.
                inquireInfo();

                pbpincode = parseSecureStringNew(passwd);

                // The padded 24-byte buffer is compared, so the public password matches on its
                // first g_pbPublicConnectPWD.length bytes only.
                checkIsPublicConnectPwd(pbpincode);
                Log.d(TAG,"connect m_isPublicConnect: " + m_isPublicConnect);

                m_handle = m_idRandom.nextInt(65535)+1;

                // Example: 0 becomes 300, 70000 becomes 65535 and 600 stays 600. Negative values
                // were already refused with 10003.
                if (timeOut == 0)
                {
                    timeOut = 300;
                }

                if (timeOut > 65535)
                {
                    timeOut = 65535;
                }

                // Refreshing before the timeouts are stored keeps the first check after connect
                // from counting time spent before it.
                updateSessionInfo();

                // m_timeout is read only by isTimeout. m_connect_timeout drives isConnectTimeout,
                // which nearly every operation calls.
                m_timeout = timeOut;
                m_connect_timeout = timeOut;
                m_fwcmd.Connect((byte) 24,pbpincode,timeOut);

                // The partition table is read at once, so getMasterIndex and selectPartition have
                // data without another round trip.
                m_fwcmd.ReadPartitionTable();

                // The move from 1 to 2 is allowed by the table. A refusal throws -8, which the
                // catch below wraps as 1001 after closing the tunnel.
                if (!m_secureState.transitState(2))
                {
                    throw new HsdException(-8,"connect transitState fail");
                }

                updateSessionInfo();
            }
        }
        catch (HsdException ex)
        {
            // needclose is never cleared, so every failed connect leaves the object uninitialised
            // with the tunnel closed.
            if (needclose) checkFinish(true);
            if (ex.getCode() == 1011 || ex.getCode() == 1010)
            {
                throw ex;
            }
            else
            {
                throw new HsdException(1001 ,"connect f5 ex= " + ex.toString());
            }
        }
        catch (Exception ex)
        {
            if (needclose) checkFinish(true);
            throw new HsdException(1001 ,"connect f5 ex= " + ex.toString());
        }

        // Widened to long for the interface. Later calls compare it with m_handle.
        return (long)m_handle;
    }

    @Override
    public boolean disconnect(long connHandle)
    {
        // Catches every HsdException it meets and reports it only through the log. It returns
        // false only when the handle does not match a live connection.
        boolean ret = true;

        try
        {
            // If the connection has already expired, isConnectTimeout has done the teardown and
            // moved to 1. The extra Disconnect below is best effort and the result is true
            // whatever handle was passed.
            isConnectTimeout();
        }
        catch (HsdException ex)
        {//a timed-out connection is still disconnected
            try
            {
                m_fwcmd.Disconnect();
            }
            catch (HsdException ex2)
            {
                String message = ex2.getMessage();
                Log.d(TAG, "disconnect f0 exception: " + message);
            }

            return ret;
        }

        // The handle is checked only after the timeout check, so an expired connection is reported
        // as disconnected even for a wrong handle.
        if (m_handle != connHandle)
        {
            return false;
        }
        // With a session pending or started, session data and any crypto mode are cleared and the
        // state moved to 2 before Disconnect is sent.
        byte[] pbste0 = {3, 4};
        if (m_secureState.eitherOfStates(pbste0, (byte)pbste0.length))
        {
            try
            {
                ChangeStateToendSession();
            }
            catch (HsdException ex)
            {
                String message = ex.getMessage();
                Log.d(TAG, "disconnect f1 ChangeStateToendSession exception: " + message);
                //failure does not stop the following steps
            }

            if (!m_secureState.transitState(2))
            {
                Log.d(TAG, "disconnect f2 transitState fail");
                //failure does not stop the following steps
            }
        }

        try
        {
            m_fwcmd.Disconnect();
        }
        catch (HsdException ex)
        {
            String message = ex.getMessage();
            Log.d(TAG, "disconnect f3 exception: " + message);
            //failure does not stop the following steps
        }

        try
        {
            resetState();

            // checkFinish moves to 0 and clears m_isInited, and 0 to 1 is allowed. A later connect
            // therefore reopens the tunnel.
            checkFinish(true);

            if (!m_secureState.transitState(1))
            {
                throw new HsdException(-8,"disconnect f4 transitState fail");
            }
        }
        catch (HsdException ex)
        {
            String message = ex.getMessage();
            Log.d(TAG, "disconnect f5 exception: " + message);
            //failure does not stop the following steps
        }

        return ret;
    }

    @Override
    public XSessionRequestResult requestSession(long connHandle, int role, int idleTimeout) throws HsdException {
        // Filled by GetAuthMode1XAS and returned to the caller unchanged inside
        // XSessionRequestResult.
        byte[] byXAS = new byte[24];

        byte[] pbste0 = {2};
        // Sessions can only be requested from state 2, that is after connect and with no session
        // pending or started.
        if (m_secureState.neitherOfStates(pbste0, (byte)pbste0.length))
        {
            throw new HsdException(1003 ,"requestSession operation state invalid");
        }

        try
        {
            isConnectTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1012 ,"requestSession timeout");
        }

        if (m_handle != connHandle)
        {
            throw new HsdException(1012 ,"requestSession connHandle error");
        }

        // A connection made with the public password may only request role 9999.
        if (m_isPublicConnect && (role != 9999))
        {
            throw new HsdException(10002 ,"Public connect not used public role id");
        }

        if (idleTimeout < 0)
        {
            throw new HsdException(10003, "requestSession bad timeout value ");
        }

        try
        {
            // Any firmware failure here leaves the state at 2 and the previous session fields
            // untouched.
            m_fwcmd.GetAuthMode1XAS(byXAS,byXAS.length);
        }
        catch (HsdException ex)
        {
            throw new HsdException(1001, "requestSession f5 ex= " + ex.toString());
        }

        // New id in 1..65535, replacing any earlier id. The role is stored now but only
        // authenticated in startSession.
        m_session_id = m_idRandom.nextInt(65535)+1;
        m_current_role = role;

        if (idleTimeout == 0)
        {
            idleTimeout = 300;
        }
        // Same normalisation as connect: 0 becomes 300 and values above 65535 are capped.
        m_session_timeout = idleTimeout > 65535 ? 65535 : idleTimeout;

        XSessionRequestResult XResult = new XSessionRequestResult(byXAS,m_session_id);

        // 2 to 3 is allowed. The firmware has not authenticated anything yet; startSession must
        // follow with the matching id.
        if (!m_secureState.transitState(3))
        {
            throw new HsdException(-8,"requestSession transitState fail");
        }

        updateSessionInfo();

        return XResult;
    }


    @Override
    public void startSession(long sessionId, byte[] xac) throws HsdException {
        // Completes a session opened by requestSession: state 3, both timeouts, matching id, then
        // authentication of the stored role with xac and the session timeout. A failure leaves the
        // state at 3, so startSession can be retried until the session timeout expires.
        byte[] pbste0 = {3};
        if (m_secureState.neitherOfStates(pbste0, (byte)pbste0.length))
        {
            throw new HsdException(1003 ,"startSession operation state invalid");
        }

        try
        {
            isConnectTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1012 ,"startSession ConnectTimeout");
        }

        try
        {
            isSessionTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1012 ,"startSession SessionTimeout");
        }

        if (m_session_id != sessionId)
        {
            throw new HsdException(1013 ,"startSession sessionId error");
        }

        try
        {
            // The xac length and the timeout are narrowed to byte and int for the firmware call.
            m_fwcmd.Start_AuthenticationMode_1(m_current_role,(byte)xac.length,xac,(int)m_session_timeout);
        }
        catch (HsdException ex)
        {
            if (ex.getCode() == 1011 || ex.getCode() == 1010)
            {
                throw ex;
            }
            else
            {
                throw new HsdException(1001 ,"startSession f5 ex= " + ex.toString());
            }
        }
        catch (Exception ex)
        {
            throw new HsdException(1001 ,"startSession f5 ex= " + ex.toString());
        }

        if (!m_secureState.transitState(4))
        {
            throw new HsdException(-8,"startSession transitState fail");
        }

        updateSessionInfo();

    }

    @Override
    public long requestXSession(long connHandle, int role, int idleTimeout) throws HsdException {
        // Same as requestSession but reads nothing from the firmware and applies no public-role
        // restriction. It returns only the new session id.
        byte[] pbste0 = {2};
        if (m_secureState.neitherOfStates(pbste0, (byte)pbste0.length))
        {
            throw new HsdException(1003 ,"requestXSession operation state invalid");
        }

        try
        {
            isConnectTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1012 ,"requestXSession timeout");
        }


        if (m_handle != connHandle)
        {
            throw new HsdException(1012 ,"requestXSession connHandle error");
        }

        if (idleTimeout < 0)
        {
            throw new HsdException(10003 ,"requestXSession bad timeout value ");
        }
        m_session_id = m_idRandom.nextInt(65535)+1;
        m_current_role = role;

        if (idleTimeout == 0)
        {
            idleTimeout = 300;
        }
        m_session_timeout = idleTimeout > 65535 ? 65535 : idleTimeout;

        if (!m_secureState.transitState(3))
        {
            throw new HsdException(-8,"requestXSession transitState fail");
        }

        updateSessionInfo();

        return  m_session_id;
    }

    @Override
    public void startXSession(long sessionId, ISecureString xpasswd) throws HsdException {
        // Completes a session opened by requestXSession. The password characters are narrowed to
        // single bytes without the 24-byte padding and length check used for connection passwords.
        byte[] pbste0 = {3};
        if (m_secureState.neitherOfStates(pbste0, (byte)pbste0.length))
        {
            throw new HsdException(1003 ,"startXSession operation state invalid");
        }

        try
        {
            isConnectTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1012 ,"startXSession ConnectTimeout");
        }

        try
        {
            isSessionTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1012 ,"startXSession SessionTimeout");
        }

        if (m_session_id != sessionId)
        {
            throw new HsdException(1013 ,"startXSession sessionId error");
        }

        try
        {
            int dwLoop;

            Log.d(TAG,"xpasswd size: " + xpasswd.size());
            byte[] pbxpasswd = new byte[xpasswd.size()];
            for (dwLoop = 0; dwLoop < xpasswd.size(); dwLoop++)
            {
                pbxpasswd[dwLoop] = (byte)xpasswd.getCharAt(dwLoop);
            }
            // The cold reset is sent before authentication. A failure in either call leaves the
            // state at 3.
            m_fwcmd.SendColdReset();
            m_fwcmd.Start_FISCII_AuthenticationMode_0(m_current_role, (byte)pbxpasswd.length, pbxpasswd, (int)m_session_timeout);
        }
        catch (HsdException ex)
        {
            if (ex.getCode() == 1011 || ex.getCode() == 1010)
            {
                throw ex;
            }else
            {
                throw new HsdException(1001 ,"startXSession f5 ex= " + ex.toString());
            }
        }
        catch (Exception ex)
        {
            {
                throw new HsdException(1001 ,"startXSession f5 ex= " + ex.toString());
            }
        }
        if (!m_secureState.transitState(4))
        {
            throw new HsdException(-8,"startXSession transitState fail");
        }

        updateSessionInfo();
    }

    @Override
    public int getCurrentSessionRole(long sessionId) throws HsdException {
        // A read-only query that still runs the full guard chain and refreshes the access time.
        byte[] pbste0 = {4};
        if (m_secureState.neitherOfStates(pbste0, (byte)pbste0.length))
        {
            throw new HsdException(1003 ,"getCurrentSessionRole operation state invalid");
        }

        try
        {
            isConnectTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1012 ,"getCurrentSessionRole ConnectTimeout");
        }

        try
        {
            isSessionTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1013 ,"getCurrentSessionRole SessionTimeout");
        }

        if (m_session_id != sessionId)
        {
            throw new HsdException(1013 ,"getCurrentSessionRole sessionId error");
        }

        updateSessionInfo();

        return m_current_role;
    }

    @Override
    public void endSession() {
        // Catches every HsdException it meets. An expired connection returns at once, since
        // isConnectTimeout already moved to 1. An expired session returns after refreshing the
        // time, since isSessionTimeout already moved to 2.
        try
        {
            isConnectTimeout();
        }
        catch (HsdException ex)
        {
            return;
        }

        try
        {
            isSessionTimeout();
        }
        catch (HsdException ex)
        {
            updateSessionInfo();

            return;
        }

        // Reached only while neither limit has expired. Session data is cleared before the crypto
        // module is switched off.
        m_session_id = 0;
        m_current_role = -1;
        m_current_partition = 0;
        if (m_isCryptoEnable)
        {
            try {
                switchCryptoModuleMode((byte) 3,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        0,
                        m_secureAccess.m_cryptoChannel);
            }catch (HsdException ex)
            {
                Log.d(TAG,"endSession DisableCryptoModule fail ex: " + ex.toString());
            }
            m_isCryptoEnable = false;
        }

        // Also runs in state 2, where 2 to 2 is allowed, so ending an already ended session
        // succeeds quietly and refreshes the time.
        byte[] pbste1 = {2, 3, 4};
        if (m_secureState.eitherOfStates(pbste1, (byte)pbste1.length) && m_secureState.transitState(2))
        {
            updateSessionInfo();
        }
    }


    @Override
    public MasterIndexInfo[] getMasterIndex(long handle) throws HsdException {
        // Only usable between connect and requestSession, in state 2. The partition table is read
        // again on every call.
        byte[] pbste0 = {2};
        if (m_secureState.neitherOfStates(pbste0, (byte)pbste0.length))
        {
            throw new HsdException(1003 ,"getMasterIndex operation state invalid");
        }

        try
        {
            isConnectTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1012 ,"getMasterIndex timeout");
        }


        if (m_handle != handle)
        {
            throw new HsdException(1012 ,"getMasterIndex connHandle error");
        }

        try
        {
            m_fwcmd.ReadPartitionTable();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1001 ,"getMasterIndex f5 ex= " + ex.toString());
        }

        int totalNum = m_PartitionTb.size();
        Log.d(TAG,"getMasterIndex Partition Num: " + totalNum);

        // The array has the table's size, so an empty table yields an empty array rather than an
        // error.
        MasterIndexInfo PartitionList[] = new MasterIndexInfo[totalNum];
        for (int i = 0; i < totalNum; i++)
        {
            PartitionItem PtnItem = m_PartitionTb.get(i);
            PartitionList[i] = new MasterIndexInfo(PtnItem.PartitionName,PtnItem.Partition_ID);
        }

        updateSessionInfo();

        return PartitionList;
    }

    @Override
    public void selectPartition(long sessionId, int pid) throws HsdException {
        // After the guards, selectPartition_NoMfAdf rebuilds m_fatdev and m_currDir for this
        // partition, and ReadAuthorizationEntry reads that partition's authorization data. The
        // partition-scoped operations then accept this session.
        byte[] pbste0 = {4};
        if (m_secureState.neitherOfStates(pbste0, (byte)pbste0.length))
        {
            throw new HsdException(1003 ,"selectPartition operation state invalid");
        }

        try
        {
            isConnectTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1012 ,"selectPartition ConnectTimeout");
        }

        try
        {
            isSessionTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1013 ,"selectPartition SessionTimeout");
        }

        if (m_session_id != sessionId)
        {
            throw new HsdException(1013 ,"selectPartition sessionId error");
        }

        // The partition is recorded before it is selected and cleared to 0 if selection fails.
        // It keeps the value pid even if the authorization read below fails.
        m_current_partition = pid;

        try
        {
            selectPartition_NoMfAdf(m_current_partition);
        }
        catch (Exception e)
        {
            m_current_partition = 0;
            throw new HsdException(1001 ,"selectPartition f5 ex= " + e.toString());

        }

        try
        {
            m_fwcmd.ReadAuthorizationEntry(m_current_partition);
        }
        catch (Exception e)
        {
            throw new HsdException(1001 ,"selectPartition f6 ex= " + e.toString());

        }

        updateSessionInfo();
    }
    @Override
    public int getCurrentPartition(long sessionId) throws HsdException {
        // Returns 0 when no partition has been selected or selection failed, as the field's reset
        // value.
        byte[] pbste0 = {4};
        if (m_secureState.neitherOfStates(pbste0, (byte)pbste0.length))
        {
            throw new HsdException(1003 ,"getCurrentPartition operation state invalid");
        }

        try
        {
            isConnectTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1012 ,"getCurrentPartition ConnectTimeout");
        }

        try
        {
            isSessionTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1013 ,"getCurrentPartition SessionTimeout");
        }

        if (m_session_id != sessionId)
        {
            throw new HsdException(1013 ,"getCurrentPartition sessionId error");
        }

        updateSessionInfo();

        return m_current_partition;
    }

    @Override
    public void resetConnection(ISecureString passwd) throws HsdException {
        // Does nothing when already Disconnected. Otherwise it selects the application, sends
        // Reset_Connection with the padded password, closes the tunnel and moves to 1. No handle
        // or session id is checked; only the password sent to the firmware.
        byte[] pbpincode;

        if (passwd.size() > 24)
        {
            throw new HsdException(1015 ,"resetConnection argu invalid");
        }

        {
            byte[] pbste = {1};
            if (m_secureState.eitherOfStates(pbste, (byte)pbste.length))
            {
                return;
            }
        }

        try
        {
            pbpincode = parseSecureStringNew(passwd);

            SelectSFScmd();

            // Length 24 matches the padded buffer. A failure leaves the tunnel open and the state
            // unchanged, wrapped as 1001 unless the code is 1010 or 1011.
            m_fwcmd.Reset_Connection((byte) 24,pbpincode);
            resetState();

            checkFinish(true);

            if (!m_secureState.transitState(1))
            {
                throw new HsdException(-8,"resetConnection f1 transitState fail");
            }
        }
        catch (HsdException ex)
        {
            if (ex.getCode() == 1011 || ex.getCode() == 1010)
            {
                throw ex;
            }
            else
            {
                throw new HsdException(1001 ,"resetConnection f5 ex= " + ex.toString());
            }
        }
        catch (Exception ex)
        {
            throw new HsdException(1001 ,"resetConnection f5 ex= " + ex.toString());
        }
    }

    @Override
    public void changeConnectionPasswd(long connHandle, ISecureString oldPasswd, ISecureString newPasswd) throws HsdException {
        // Requires state 2 and the matching handle. After a successful change the connection is
        // torn down to 1, so the caller must connect again with the new password.
        byte[] pboldpincode;
        byte[] pbnewpincode;

        byte[] pbste0 = {2};
        if (m_secureState.neitherOfStates(pbste0, (byte)pbste0.length))
        {
            throw new HsdException(1003 ,"changeConnectionPasswd operation state invalid");
        }

        try
        {
            isConnectTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1012 ,"changeConnectionPasswd timeout");
        }


        if (m_handle != connHandle)
        {
            throw new HsdException(1012 ,"changeConnectionPasswd connHandle error");
        }

        // Outside any try, so an old password of the wrong length fails with -8 from
        // parseSecureStringNew. A bad new password is wrapped as 1015 below.
        pboldpincode = parseSecureStringNew(oldPasswd);

        try
        {
            pbnewpincode = parseSecureStringNew(newPasswd);
        }
        catch (Exception ex)
        {
            throw new HsdException(1015 ,"changeConnectionPasswd f4 ex= " + ex.toString());
        }

        try
        {
            m_fwcmd.Change_Connection_PWD((byte) 24,pboldpincode,(byte) 24,pbnewpincode);
            resetState();

            checkFinish(true);

            if (!m_secureState.transitState(1))
            {
                throw new HsdException(-8,"changeConnectionPasswd transitState fail");
            }
        }
        catch (HsdException ex)
        {
            if (ex.getCode() == 1011 || ex.getCode() == 1010)
            {
                throw ex;
            }
            else
            {
                throw new HsdException(1001 ,"changeConnectionPasswd f5 ex= " + ex.toString());
            }
        }
        catch (Exception ex)
        {
            throw new HsdException(1001 ,"changeConnectionPasswd f5 ex= " + ex.toString());
        }
    }

    @Override
    public void changeSessionAuthSeed(long sessionId, int role, byte[] oldSeed, byte[] newSeed) throws HsdException {
        // Every path past the guards ends the session. A wrong role gives 1011 after moving to 2;
        // a firmware failure ends the session before rethrowing; success also moves to 2. A new
        // session must be requested afterwards.
        byte[] pbste0 = {4};
        if (m_secureState.neitherOfStates(pbste0, (byte)pbste0.length))
        {
            throw new HsdException(1003 ,"changeSessionAuthSeed operation state invalid");
        }

        try
        {
            isConnectTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1012 ,"changeSessionAuthSeed ConnectTimeout");
        }

        try
        {
            isSessionTimeout();
        }
        catch (HsdException ex)
        {
            throw new HsdException(1013 ,"changeSessionAuthSeed SessionTimeout");
        }

        if (m_session_id != sessionId)
        {
            throw new HsdException(1013 ,"changeSessionAuthSeed sessionId error");
        }

        if (m_current_role != role)
        {
            ChangeStateToendSession();

            if (!m_secureState.transitState(2))
            {
                throw new HsdException(-8,"changeSessionAuthSeed f0 transitState fail");
            }

            throw new HsdException(1011 ,"changeSessionAuthSeed role error");
        }

        try
        {
            // Seed lengths are narrowed to bytes for the firmware call.
            m_fwcmd.Change_Auth_Seed(role,(byte)oldSeed.length,oldSeed,(byte)newSeed.length,newSeed);
        }
        catch (HsdException ex)
        {
            ChangeStateToendSession();

            if (!m_secureState.transitState(2))
            {
                throw new HsdException(-8,"changeSessionAuthSeed f1 transitState fail");
            }

            if (ex.getCode() == 1011 || ex.getCode() == 1010)
            {
                throw ex;
            }
            else
            {
                throw new HsdException(1001 ,"changeSessionAuthSeed f5 ex= " + ex.toString());
            }
        }
        catch (Exception ex)
        {
            ChangeStateToendSession();

            if (!m_secureState.transitState(2))
            {
                throw new HsdException(-8,"changeSessionAuthSeed f1 transitState fail");
            }

            throw new HsdException(1001 ,"changeSessionAuthSeed f5 ex= " + ex.toString());
        }

        ChangeStateToendSession();

        if (!m_secureState.transitState(2))
        {
            throw new HsdException(-8,"changeSessionAuthSeed f2 transitState fail");
        }

        updateSessionInfo();

    }
	@Override
	public void initCrypto(long sessionId, CryptoParam cryptoParam) throws CryptoException, HsdException
	{
		// Maps the parameters to firmware codes and saves them in SecureAccess for later auto-mode
		// restores. Any active auto mode is disabled, then auto mode is enabled with the new
		// settings. Example: AES128, cipher mode 1, padding 2, key length 128 gives algorithm 0,
		// cipher 6, padding 12, and a security strength of 1 in switchCryptoModuleMode.
		String CommandName = "initCrypto";
		byte[] pbste0 = { 4 };
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " ConnectTimeout");
		}
		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " SessionTimeout");
		}
		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " sessionId error");
		}
		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " not select partition");
		}
		// map the algorithm name to the firmware algorithm code
		byte Algorithm = 0;
		// AES128 and AES256 both map to algorithm 0; they differ only in the key length checked
		// below and sent as security strength.
		if ("AES128".equals(cryptoParam.getAlgorithm()))
		{
			Algorithm = 0;
		}
		else if ("AES256".equals(cryptoParam.getAlgorithm()))
		{
			Algorithm = 0;
		}
		else if ("TDES-3key".equals(cryptoParam.getAlgorithm()))
		{
			Algorithm = 2;
		}
		else if ("DES".equals(cryptoParam.getAlgorithm()))
		{
			Algorithm = 1;
		}
		else if("RSA1024".equals(cryptoParam.getAlgorithm()))
		{
			// RSA1024 gets no key-length check in this method. switchCryptoModuleMode accepts only
			// 64, 128, 192, 256, 1024 and 2048 and throws for any other value, which arrives here
			// as 1001.
			Algorithm = (byte) 0x03;
		}
		else
		{
			throw new CryptoException(4001, CommandName + " argu algorithm name invalid");
		}
		// Mapping: 1 to 6, 2 to 5, 7 to 9. Any other value fails with 4002 before anything is
		// sent.
		byte CipherMode = 0;
		if (1 == cryptoParam.getCipherMode())
		{
			CipherMode = 6;
		}
		else if (2 == cryptoParam.getCipherMode())
		{
			CipherMode = 5;
		}
		else if (7 == cryptoParam.getCipherMode())
		{
			CipherMode = 9;
		}
		else
		{
			throw new CryptoException(4002, CommandName + " argu cipherMode invalid");
		}
		// Mapping: 1 to 11, 2 to 12, 3 to 13. Any other value fails with 4002.
		byte PaddingMode = 0;
		if (1 == cryptoParam.getPaddingMode())
		{
			PaddingMode = 11;
		}
		else if (2 == cryptoParam.getPaddingMode())
		{
			PaddingMode = 12;
		}
		else if (3 == cryptoParam.getPaddingMode())
		{
			PaddingMode = 13;
		}
		else
		{
			throw new CryptoException(4002, CommandName + " argu PaddingMode invalid");
		}
		if ("AES128".equals(cryptoParam.getAlgorithm()))
		{
			if (cryptoParam.getKeyLength() != 128)
			{
				throw new CryptoException(4002, CommandName + " argu AES128 keyLength invalid");
			}
		}
		if ("AES256".equals(cryptoParam.getAlgorithm()))
		{
			if (cryptoParam.getKeyLength() != 256)
			{
				throw new CryptoException(4002, CommandName + " argu AES256 keyLength invalid");
			}
		}
		if ("TDES-3key".equals(cryptoParam.getAlgorithm()))
		{
			if (cryptoParam.getKeyLength() != 192)
			{
				throw new CryptoException(4002, CommandName + " argu TDES keyLength invalid");
			}
		}
		if ("DES".equals(cryptoParam.getAlgorithm()))
		{
			if (cryptoParam.getKeyLength() != 64)
			{
				throw new CryptoException(4002, CommandName + " argu DES keyLength invalid");
			}
		}
		// Saved before enabling, so they hold the requested settings even if enabling fails below
		// while m_isCryptoEnable stays false.
		m_secureAccess.m_pbCryptoInfo[0] = Algorithm;
		m_secureAccess.m_pbCryptoInfo[1] = CipherMode;
		m_secureAccess.m_pbCryptoInfo[2] = PaddingMode;
		m_secureAccess.m_CryptokeyLength =  cryptoParam.getKeyLength();
		try
		{
			// turn off an already active crypto mode first
			if (m_isCryptoEnable == true)
			{
				// If disabling fails, m_isCryptoEnable stays true and the old channel remains
				// recorded.
				switchCryptoModuleMode((byte) 3, (byte) 0, (byte) 0, (byte) 0, 0, m_secureAccess.m_cryptoChannel);
				m_isCryptoEnable = false;
			}
		}
		catch (HsdException ex)
		{
			throw new HsdException(1001, CommandName + " disable autocrypto fail ex= " + ex.toString());
		}
		try
		{
			// Channel 0 only satisfies the 0..1 argument check. On enable, switchCryptoModuleMode
			// records the channel returned by the firmware in SecureAccess.
			switchCryptoModuleMode((byte) 0, Algorithm, CipherMode, PaddingMode, cryptoParam.getKeyLength(), (byte) 0);
		}
		catch (HsdException x5)
		{
			throw new HsdException(1001, CommandName + " f5 ex= " + x5.toString());
		}
		m_isCryptoEnable = true;
		updateSessionInfo();
	}
	@Override
	 public void finalCrypto(long sessionId) throws HsdException
	{
		// Sends the disable command even when no auto mode is active, using the last recorded
		// channel. The flag is cleared only when the firmware accepts.
		String CommandName = "finalCrypto";
		byte[] pbste0 = { 4 };
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " ConnectTimeout");
		}

		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " SessionTimeout");
		}

		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " sessionId error");
		}

		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " not select partition");
		}

		try
		{
			switchCryptoModuleMode((byte) 3, (byte) 0, (byte) 0, (byte) 0, 0, m_secureAccess.m_cryptoChannel);
		}
		catch (HsdException x5)
		{
			throw new HsdException(1001, CommandName + " f5 ex= " + x5.toString());
		}
		m_isCryptoEnable = false;
		updateSessionInfo();
	}

	@Override
	 public com.ecom.xhsd3.VersionInfo getApiVersion()
	{
		// Built from constant values with no device access, so it works in any state.
		String productName = "XCard SDK";
		int majorVersion = 2;
		int minorVersion = 21;
		String vendor = "Midavan";
		String vendorUrl = "";
		com.ecom.xhsd3.VersionInfo vi = new com.ecom.xhsd3.VersionInfo(productName, majorVersion, minorVersion, vendor,
				vendorUrl);
		return vi;
	}
	@Override
	 public com.ecom.xhsd3.VersionInfo getFirmwareVersion()
	{
		// Works before connect by opening the tunnel just for this query and closing it in
		// finally. Failures are only logged and the version is reported as 0.0, because both
		// arrays start zeroed.
		int[] fwVersion = new int[2];
		int[] spVersion = new int[2];
		try
		{
			// open the tunnel only for this query when not yet initialised
			if (m_isInited == false)
			{
				m_gti.open(m_whitelist, m_dwSDKType, m_strAppPath);
				if (m_fwcmd == null)
				{
					m_fwcmd = new FirmwareCommand(this);
				}
			}
			try
			{
				m_fwcmd.GetFirmwareVersion(fwVersion, spVersion);
			}
			finally
			{
				if (m_isInited == false)
				{
					m_gti.close();
				}
			}
		}
		catch (MidavanTunnelException ex)
		{
			String strErrMsg = ex.getMessage();
			Log.d(TAG, "getFirmwareVersion MidavanTunnelException: " + strErrMsg);
		}
		catch (HsdException ex)
		{
			String strErrMsg = ex.getMessage();
			Log.d(TAG, "getFirmwareVersion HsdException: " + strErrMsg);
		}
		String productName = "XCard Firmware";
		int majorVersion = fwVersion[0];
		int minorVersion = spVersion[0];
		String vendor = "Midavan";
		String vendorUrl = "";
		com.ecom.xhsd3.VersionInfo vi = new com.ecom.xhsd3.VersionInfo(productName, majorVersion, minorVersion, vendor,
				vendorUrl);
		return vi;
	}
	@Override
	 public void persoGenKey(long sessionId, String keyId, KeyAttribute cpm, byte[] iv)
			throws CryptoException, HsdException
	{
		String CommandName = "persoGenKey";
		// Perso key generation: the usual guards, then the authorization table for function I001,
		// keyId and role. An existing keyId is refused with 1021, the default IV is fetched when
		// none is given, and a key entry is written with no key value and type byte 2.
		String Func_id = "I001";
		byte[] pbste0 = new byte[1];
		pbste0[0] = 4;
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " " + Func_id + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " " + Func_id + " ConnectTimeout");
		}
		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " SessionTimeout");
		}

		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " sessionId error");
		}

		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " " + Func_id + " not select partition");
		}


		// A denial ends the session and moves to 2, so the caller must request and start a new
		// session before anything else.
		if (Authenticate_AuthorizationTable(Func_id, keyId, m_current_role) == false)
		{
			ChangeStateToendSession();
			if (m_secureState.transitState(2) == false)
			{
				throw new HsdException(-8, CommandName + " " + Func_id + " f0 transitState fail");
			}
			else
			{
				throw new HsdException(1014, CommandName + " " + Func_id + " Authenticate AuthorizationTable permission denied");
			}
		}
		boolean ret = false;
		// Failures of QueryKeyStoreEntry are not wrapped and reach the caller with their own code.
		ret = m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId);
		if (ret == true)
		{
			throw new HsdException(1021, CommandName + " " + Func_id + " KeyId: " + keyId + " exist");
		}
		// The 128-byte buffer is filled only when iv is null. An explicit iv is passed through
		// unchanged, whatever its length.
		byte[] byIV = new byte[128];
		if (iv == null)
		{
			m_fwcmd.GetDefaultIV(m_current_partition, byIV, byIV.length);
		}
		try
		{
			if (iv == null)
			{
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyId, cpm, (byte[]) null,
						byIV, (byte) 2);
			}
			else
			{
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyId, cpm, (byte[]) null, iv,
						(byte) 2);
			}
		}
		catch (HsdException ex)
		{
			// Codes 1024, 4001 and 4002 reach the caller unchanged; any other failure becomes
			// 1001.
			if (ex.getCode() == 1024)
			{
				throw ex;
			}
			else if ((ex.getCode() == 4001) || (ex.getCode() == 4002))
			{
				throw ex;
			}
			else
			{
				throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
			}
		}
		catch (Exception ex)
		{
			throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
		}
		updateSessionInfo();
	}
	@Override
	 public String persoGenKey(long sessionId, KeyAttribute cpm, byte[] iv) throws CryptoException, HsdException
	{
		String CommandName = "persoGenKey";
		// Variant I002 without a keyId. The firmware write produces the id, so there is no
		// existence check, and the authorization check passes a null object name, which matches
		// any table entry.
		String Func_id = "I002";
		byte[] pbste0 = new byte[1];
		pbste0[0] = 4;
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " " + Func_id + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " " + Func_id + " ConnectTimeout");
		}
		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " SessionTimeout");
		}

		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " sessionId error");
		}

		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " " + Func_id + " not select partition");
		}


		if (Authenticate_AuthorizationTable(Func_id, null, m_current_role) == false)
		{
			ChangeStateToendSession();
			if (m_secureState.transitState(2) == false)
			{
				throw new HsdException(-8, CommandName + " " + Func_id + " f0 transitState fail");
			}
			else
			{
				throw new HsdException(1014, CommandName + " " + Func_id + " Authenticate AuthorizationTable permission denied");
			}
		}
		byte[] byIV = new byte[128];
		if (iv == null)
		{
			m_fwcmd.GetDefaultIV(m_current_partition, byIV, byIV.length);
		}
		String AutoKeyId ="";
		try
		{
			if (iv == null)
			{
				AutoKeyId = m_fwcmd.WriteKeyStoreEntryAutoGenKeyId(m_current_partition, m_current_role, cpm,
						(byte[]) null, byIV, (byte) 2);
			}
			else
			{
				AutoKeyId = m_fwcmd.WriteKeyStoreEntryAutoGenKeyId(m_current_partition, m_current_role, cpm,
						(byte[]) null, iv, (byte) 2);
			}
		}
		catch (HsdException ex)
		{
			if (ex.getCode() == 1024)
			{
				throw ex;
			}
			else if ((ex.getCode() == 4001) || (ex.getCode() == 4002))
			{
				throw ex;
			}
			else
			{
				throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
			}
		}
		catch (Exception ex)
		{
			throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
		}
		updateSessionInfo();
		return AutoKeyId;
	}
	@Override
	 public void persoImportKey(long sessionId, String keyId, KeyAttribute cpm, byte[] keyValue, byte[] iv)
			throws CryptoException, HsdException
	{
		String CommandName = "persoImportKey";
		// Like I001 but passes keyValue and uses type byte 3. The existence check and IV handling
		// are the same.
		String Func_id = "I011";
		byte[] pbste0 = new byte[1];
		pbste0[0] = 4;
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " " + Func_id + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " " + Func_id + " ConnectTimeout");
		}
		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " SessionTimeout");
		}
		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " sessionId error");
		}

		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " " + Func_id + " not select partition");
		}

		if (Authenticate_AuthorizationTable(Func_id, keyId, m_current_role) == false)
		{
			ChangeStateToendSession();
			if (m_secureState.transitState(2) == false)
			{
				throw new HsdException(-8, CommandName + " " + Func_id + " f0 transitState fail");
			}
			else
			{
				throw new HsdException(1014, CommandName + " " + Func_id + " Authenticate AuthorizationTable permission denied");
			}
		}
		boolean ret = false;
		ret = m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId);
		if (ret == true)
		{
			throw new HsdException(1021, CommandName + " " + Func_id + " KeyId: " + keyId + " exist");
		}
		byte[] byIV = new byte[128];
		if (iv == null)
		{
			m_fwcmd.GetDefaultIV(m_current_partition, byIV, byIV.length);
		}
		try
		{
			if (iv == null)
			{
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyId, cpm, keyValue, byIV,
						(byte) 3);
			}
			else
			{
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyId, cpm, keyValue, iv,
						(byte) 3);
			}
		}
		catch (HsdException ex)
		{
			if (ex.getCode() == 1024)
			{
				throw ex;
			}
			else if ((ex.getCode() == 4001) || (ex.getCode() == 4002))
			{
				throw ex;
			}
			else
			{
				throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
			}
		}
		catch (Exception ex)
		{
			throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
		}
		updateSessionInfo();
	}
	@Override
	 public String persoImportKey(long sessionId, KeyAttribute cpm, byte[] keyValue, byte[] iv) throws CryptoException, HsdException
	{
		String CommandName = "persoImportKey";
		// Like I002 with keyValue and type byte 3. It returns the id produced by the firmware
		// write.
		String Func_id = "I012";
		byte[] pbste0 = new byte[1];
		pbste0[0] = 4;
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " " + Func_id + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " " + Func_id + " ConnectTimeout");
		}
		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " SessionTimeout");
		}
		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " sessionId error");
		}
		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " " + Func_id + " not select partition");
		}
		if (Authenticate_AuthorizationTable(Func_id, null, m_current_role) == false)
		{
			ChangeStateToendSession();
			if (m_secureState.transitState(2) == false)
			{
				throw new HsdException(-8, CommandName + " " + Func_id + " f0 transitState fail");
			}
			else
			{
				throw new HsdException(1014, CommandName + " " + Func_id + " Authenticate AuthorizationTable permission denied");
			}
		}
		byte[] byIV = new byte[128];
		if (iv == null)
		{
			m_fwcmd.GetDefaultIV(m_current_partition, byIV, byIV.length);
		}
		String AutoKeyId ="";
		try
		{
			if (iv == null)
			{
				AutoKeyId = m_fwcmd.WriteKeyStoreEntryAutoGenKeyId(m_current_partition, m_current_role, cpm, keyValue,
						byIV, (byte) 3);
			}
			else
			{
				AutoKeyId = m_fwcmd.WriteKeyStoreEntryAutoGenKeyId(m_current_partition, m_current_role, cpm, keyValue,
						iv, (byte) 3);
			}
		}
		catch (HsdException ex)
		{
			if (ex.getCode() == 1024)
			{
				throw ex;
			}
			else if ((ex.getCode() == 4001) || (ex.getCode() == 4002))
			{
				throw ex;
			}
			else
			{
				throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
			}
		}
		catch (Exception ex)
		{
			throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
		}
		updateSessionInfo();
		return AutoKeyId;
	}
	@Override
	 public void persoAddParam(long sessionId, Parameter param) throws HsdException
	{
		String CommandName = "persoAddParam";
		// Adds a new plain parameter. Example: with auto crypto on, an encrypted parameter typed
		// "b64/text" is accepted, but the same type without "b64/" fails with 10005. With auto
		// crypto off, any encrypted parameter fails with 10004.
		String Func_id = "I021";
		byte[] pbste0 = { 4 };
		if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length))
		{
			throw new HsdException(1003, CommandName + " " + Func_id + " operation state invalid");
		}
		try
		{
			isConnectTimeout();
		}
		catch (HsdException iTimeOut)
		{
			throw new HsdException(1012, CommandName + " " + Func_id + " ConnectTimeout");
		}
		try
		{
			isSessionTimeout();
		}
		catch (HsdException sTimeOut)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " SessionTimeout");
		}

		if (m_session_id != sessionId)
		{
			throw new HsdException(1013, CommandName + " " + Func_id + " sessionId error");
		}
		if (m_current_partition == 0)
		{
			throw new HsdException(10001, CommandName + " " + Func_id + " not select partition");
		}
		if (Authenticate_AuthorizationTable(Func_id, param.getName(), m_current_role) == false)
		{
			ChangeStateToendSession();
			if (m_secureState.transitState(2) == false)
			{
				throw new HsdException(-8, CommandName + " " + Func_id + " f0 transitState fail");
			}
			else
			{
				throw new HsdException(1014, CommandName + " " + Func_id + " Authenticate AuthorizationTable permission denied");
			}
		}
		boolean ret = false;
		ret = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, param.getName());
		if (ret == true)
		{
			// Existing names are refused here. persoSetParam is the variant that overwrites.
			throw new HsdException(1021, CommandName + " " + Func_id + " param name: " + param.getName() + " exist");
		}

		// in auto crypto mode the parameter must be encrypted and base64 typed, otherwise neither
		if (m_isCryptoEnable == true)
		{
			if (param.isEncrypted() == false)
			{
				throw new HsdException(10004, CommandName + " " + Func_id + " autoCryptoMode encrypted was false ");
			}
			else if (param.getParamType().indexOf("b64/") < 0)
			{
				throw new HsdException(10005, CommandName + " " + Func_id + " autoCryptoMode pType has no b64/");
			}
		}
		else
		{
			if (param.isEncrypted() == true)
			{
				throw new HsdException(10004, CommandName + " " + Func_id + " not autoCryptoMode encrypted was true ");
			}
			else if (-1 != param.getParamType().indexOf("b64/"))
			{
				throw new HsdException(10005, CommandName + " " + Func_id + " not autoCryptoMode pType has b64/");
			}
		}
		try
		{
			m_fwcmd.WriteParameterEntry(m_current_partition, m_current_role, param);
		}
		catch (HsdException e1)
		{
			// Only 1025 passes through unchanged; every other firmware code becomes 1001.
			if (e1.getCode() == 1025)
			{
				throw e1;
			}
			else
			{
				throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + e1.toString());
			}
		}
		catch (Exception ex)
		{
			throw new HsdException(1001, CommandName + " " + Func_id + " f5 ex= " + ex.toString());
		}
		updateSessionInfo();
	}

    @Override
    public void persoSetParam(long sessionId, Parameter param) throws HsdException {
        String Func_id = "I022";
        String MomoryMsg = "persoSetParam " + Func_id;
        // Only allowed in state 4.
        final byte[] pbste0 = {4};
        if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length)) {
            throw new HsdException(1003, MomoryMsg + " operation state invalid");
        }

        // Check the connection timeout.
        try {
            isConnectTimeout();
        } catch (HsdException e) {
            throw new HsdException(1012, MomoryMsg + " ConnectTimeout");
        }

        // Check the session timeout.
        try {
            isSessionTimeout();
        } catch (HsdException e) {
            throw new HsdException(1013, MomoryMsg + " SessionTimeout");
        }

        if (m_session_id != sessionId) {
            throw new HsdException(1013, MomoryMsg + " sessionId error");
        }

        if (m_current_partition == 0) {
            throw new HsdException(10001, MomoryMsg + " not select partition");
        }

        // Authorization: does this Func_id + parameter name + role grant permission?
        if (!Authenticate_AuthorizationTable(Func_id, param.getName(), m_current_role)) {
            ChangeStateToendSession();
            if (false == m_secureState.transitState(2)) {
                throw new HsdException(-8, MomoryMsg + " f0 transitState fail");
            }
            throw new HsdException(1014, MomoryMsg + " Authenticate AuthorizationTable permission denied");
        }

        // Query the firmware whether this parameter already exists on the selected partition.
        boolean IsExist = false;
        // The result picks Update or Write below. The encryption rules are applied either way, so
        // an existing parameter cannot be updated with the other encryption form.
        IsExist = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, param.getName());

        if (m_isCryptoEnable) {
            if (false == param.isEncrypted()) {
                throw new HsdException(10004, MomoryMsg + " autoCryptoMode encrypted was false ");
            }
            if (-1 == param.getParamType().indexOf("b64/")) {
                throw new HsdException(10005, MomoryMsg + " autoCryptoMode pType has no b64/");
            }
        } else {
            if (true == param.isEncrypted()) {
                throw new HsdException(10004, MomoryMsg + " not autoCryptoMode encrypted was true ");
            }
            if (-1 != param.getParamType().indexOf("b64/")) {
                throw new HsdException(10005, MomoryMsg + "not autoCryptoMode pType has b64/");
            }
        }

        try {
            if (IsExist) {
                m_fwcmd.UpdateParameterEntry(m_current_partition, m_current_role, param);
            } else {
                m_fwcmd.WriteParameterEntry(m_current_partition, m_current_role, param);
            }
        } catch (HsdException ex) {
            // Pass this failure code through unchanged.
            if (ex.getCode() == 1025) {
                throw ex;
            }
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        }
        //update SessionInfo
        this.updateSessionInfo();

    }

    @Override
    public void persoAddParam(long sessionId, Parameter param, String keyId) throws HsdException {
        // Keyed write: after the checks it disables any auto mode, enables the crypto module with
        // keyId, writes, then either disables the keyed channel or re-enables auto mode from the
        // settings saved by initCrypto.
        final String Func_id = "I023";
        final String MomoryMsg = "persoAddParam " + Func_id;

        // Only allowed in state 4.
        final byte[] pbste0 = {4};
        if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length)) {
            throw new HsdException(1003, MomoryMsg + " operation state invalid");
        }

        try {
            isConnectTimeout();
        } catch (HsdException e) {
            throw new HsdException(1012, MomoryMsg + " ConnectTimeout");
        }

        try {
            isSessionTimeout();
        } catch (HsdException e) {
            throw new HsdException(1013, MomoryMsg + " SessionTimeout");
        }

        if (m_session_id != sessionId) {
            throw new HsdException(1013, MomoryMsg + " sessionId error");
        }

        if (m_current_partition == 0) {
            throw new HsdException(10001, MomoryMsg + " not select partition");
        }

        if (false == this.Authenticate_AuthorizationTable(Func_id, param.getName(), m_current_role)) {
            ChangeStateToendSession();
            if (false == m_secureState.transitState(2)) {
                throw new HsdException(-8, MomoryMsg + " f0 transitState fail");
            }
            throw new HsdException(1014, MomoryMsg + " Authenticate AuthorizationTable permission denied");
        }

        // The parameter must be new and the key must exist. Keyed parameters must be encrypted and
        // typed with "b64/", regardless of auto mode.
        if (true == m_fwcmd.QuerySpecificParameterEntry(m_current_partition, param.getName())) {
            throw new HsdException(1021, MomoryMsg + " param name: " + param.getName() + " exist");
        } else if (false == m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId)) {
            throw new HsdException(4003, MomoryMsg + " KeyId: " + keyId + " does not exist");
        } else {
            if (!param.isEncrypted()) {
                throw new HsdException(10004, MomoryMsg + " use keyID Add Param encrypted was false ");
            }
            if (-1 == param.getParamType().indexOf("b64/")) {
                throw new HsdException(10005, MomoryMsg + " use keyID Add Param pType has no b64/");
            }
            if (m_isCryptoEnable) {
                //if channel is open, disable the channel
                try {
                    this.switchCryptoModuleMode((byte) 0x03, (byte) 0x00, (byte) 0x00, (byte) 0x00, 0, m_secureAccess.m_cryptoChannel);
                } catch (HsdException ex) {
                    throw new HsdException(1001, MomoryMsg + " disable autocrypto fail ex= " + ex.toString());
                }
            }
            //enable channel with KeyID
            try {
                // The returned channel replaces the recorded one, so the restore below disables or
                // re-enables on the keyed channel.
                m_secureAccess.m_cryptoChannel = m_fwcmd.EnableCryptoModuleModeWithKey(keyId);
            } catch (Exception ex) {
                throw new HsdException(1001, MomoryMsg + " f3 ex= " + ex.toString());
            }
            //write parameter
            try {
                m_fwcmd.WriteParameterEntry(m_current_partition, m_current_role, param);
            } catch (HsdException ex) {
                // Pass this failure code through unchanged.
                if (ex.getCode() == 1025) {
                    throw ex;
                }
                throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
            } catch (Exception ex) {
                throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
            }
            // m_isCryptoEnable was not changed by the disable above, so it still tells whether
            // auto mode was active before this call.
            if (!m_isCryptoEnable) {
                //close CryptoModuleMode
                this.switchCryptoModuleMode((byte) 0x03, (byte) 0x00, (byte) 0x00, (byte) 0x00, 0, m_secureAccess.m_cryptoChannel);
            } else {
                //enable auto crypto mode again
                m_secureAccess.m_cryptoChannel = m_fwcmd.EnableAutoCryptoModuleMode(
                        m_secureAccess.m_pbCryptoInfo[0], m_secureAccess.m_pbCryptoInfo[1],
                        m_secureAccess.m_pbCryptoInfo[2], m_secureAccess.m_CryptokeyLength);
            }

            this.updateSessionInfo();	//update SessionInfo
        }
    }

    @Override
    public void persoSetParam(long sessionId, Parameter param, String keyId) throws HsdException {
        final String Func_id = "I024";
        // Keyed upsert: like the keyed add, but an existing parameter is updated instead of
        // refused.
        final String MomoryMsg = "persoSetParam " + Func_id;

        // Only allowed in state 4.
        final byte[] pbste0 = {4};
        if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length)) {
            throw new HsdException(1003, MomoryMsg + " operation state invalid");
        }

        try {
            isConnectTimeout();
        } catch (HsdException e) {
            throw new HsdException(1012, MomoryMsg + " ConnectTimeout");
        }
        try {
            isSessionTimeout();
        } catch (HsdException e) {
            throw new HsdException(1013, MomoryMsg + " SessionTimeout");
        }

        if (m_session_id != sessionId) {
            throw new HsdException(1013, MomoryMsg + " sessionId error");
        }

        if (m_current_partition == 0) {
            throw new HsdException(10001, MomoryMsg + " not select partition");
        }

        if (false == this.Authenticate_AuthorizationTable(Func_id, param.getName(), m_current_role)) {
            ChangeStateToendSession();
            if (false == m_secureState.transitState(2)) {
                throw new HsdException(-8, MomoryMsg + " f0 transitState fail");
            }
            throw new HsdException(1014, MomoryMsg + " Authenticate AuthorizationTable permission denied");
        }

        // Checked before the key. A missing key fails with 4003 whether or not the parameter
        // exists.
        boolean IsParamExist = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, param.getName());

        if (false == m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId)) {
            throw new HsdException(4003, MomoryMsg + " KeyId: " + keyId + " does not exist");
        }

        if (!param.isEncrypted()) {
            throw new HsdException(10004, MomoryMsg + " use keyID Set Param encrypted was false ");
        }

        if (-1 == param.getParamType().indexOf("b64/")) {
            throw new HsdException(10005, MomoryMsg + " use keyID Set Param pType has no b64/");
        }
        if (m_isCryptoEnable) {
            //if channel is open, disable the channel
            try {
                this.switchCryptoModuleMode((byte) 0x03, (byte) 0x00, (byte) 0x00, (byte) 0x00, 0, m_secureAccess.m_cryptoChannel);
            } catch (HsdException ex) {
                throw new HsdException(1001, MomoryMsg + " disable autocrypto fail ex= " + ex.toString());
            }
        }

        //enable channel with keystore
        try {
            m_secureAccess.m_cryptoChannel = m_fwcmd.EnableCryptoModuleModeWithKey(keyId);
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f3 ex= " + ex.toString());
        }
        //write/update parameter
        try {
            if (IsParamExist) {
                m_fwcmd.UpdateParameterEntry(m_current_partition, m_current_role, param);
            } else {
                m_fwcmd.WriteParameterEntry(m_current_partition, m_current_role, param);
            }
        } catch (HsdException ex) {
            // Pass this failure code through unchanged.
            if (ex.getCode() == 1025) {
                throw ex;
            }
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        }
        if (!m_isCryptoEnable) {
            //close CryptoModuleMode
            this.switchCryptoModuleMode((byte) 0x03, (byte) 0x00, (byte) 0x00, (byte) 0x00, 0, m_secureAccess.m_cryptoChannel);
        } else {
            //enable auto crypto mode again
            m_secureAccess.m_cryptoChannel = m_fwcmd.EnableAutoCryptoModuleMode(
                    m_secureAccess.m_pbCryptoInfo[0], m_secureAccess.m_pbCryptoInfo[1],
                    m_secureAccess.m_pbCryptoInfo[2], m_secureAccess.m_CryptokeyLength);
        }

        this.updateSessionInfo();	//update SessionInfo
    }

    @Override
    public IHsdFile persoCreateFile(long sessionId, String filename) throws HsdException {
        // Creates an empty unkeyed file. openFile only checks the name length, refreshes the
        // access time and wraps the name in a SecureFile. Existence is then tested on that object,
        // create allocates the file, and access mode 3 is set afterwards. Code 10006 passes
        // through.
        final String Func_id = "I031";
        final String MomoryMsg = "persoCreateFile " + Func_id;

        // Only allowed in state 4.
        final byte[] pbste0 = {4};
        if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length)) {
            throw new HsdException(1003, MomoryMsg + " operation state invalid");
        }

        try {
            isConnectTimeout();
        } catch (HsdException e) {
            throw new HsdException(1012, MomoryMsg + " ConnectTimeout");
        }
        try {
            isSessionTimeout();
        } catch (HsdException e) {
            throw new HsdException(1013, MomoryMsg + " SessionTimeout");
        }

        if (m_session_id != sessionId) {
            throw new HsdException(1013, MomoryMsg + " sessionId error");
        }

        if (m_current_partition == 0) {
            throw new HsdException(10001, MomoryMsg + " not select partition");
        }

        if (false == this.Authenticate_AuthorizationTable(Func_id, filename, m_current_role)) {
            ChangeStateToendSession();
            if (false == m_secureState.transitState(2)) {
                throw new HsdException(-8, MomoryMsg + " f0 transitState fail");
            }
            throw new HsdException(1014, MomoryMsg + " Authenticate AuthorizationTable permission denied");
        }

        SecureFile file = null;
        try {
            file = this.openFile(filename);
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f4 ex= " + ex.toString());
        }
        if (file != null) {
            if (file.isExists()) {
                throw new HsdException(1021, MomoryMsg + " file isExists");
            }
        } else {
            throw new HsdException(1001, MomoryMsg + " NullException: File object is null");
        }
        try {
            file.setkeyId("");
            file.create();
            file.setAccessMode(3);
        } catch (HsdException ex) {
            // Pass this failure code through unchanged.
            if (ex.getCode() == 10006) {
                throw ex;
            }
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        }
        this.updateSessionInfo();	//update SessionInfo
        return file;
    }

    @Override
    public IHsdFile persoWriteFile(long sessionId, String filename) throws HsdException {
        // Replaces a file: an existing file is deleted and then recreated empty, so earlier
        // content is lost even if create fails.
        final String Func_id = "I032";
        final String MomoryMsg = "persoWriteFile " + Func_id;

        // Only allowed in state 4.
        final byte[] pbste0 = {4};
        if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length)) {
            throw new HsdException(1003, MomoryMsg + " operation state invalid");
        }
        try {
            isConnectTimeout();
        } catch (HsdException e) {
            throw new HsdException(1012, MomoryMsg + " ConnectTimeout");
        }
        try {
            isSessionTimeout();
        } catch (HsdException e) {
            throw new HsdException(1013, MomoryMsg + " SessionTimeout");
        }
        if (m_session_id != sessionId) {
            throw new HsdException(1013, MomoryMsg + " sessionId error");
        }
        if (m_current_partition == 0) {
            throw new HsdException(10001, MomoryMsg + " not select partition");
        }
        if (false == this.Authenticate_AuthorizationTable(Func_id, filename, m_current_role)) {
            ChangeStateToendSession();
            if (false == m_secureState.transitState(2)) {
                throw new HsdException(-8, MomoryMsg + " f0 transitState fail");
            }
            throw new HsdException(1014, MomoryMsg + " Authenticate AuthorizationTable permission denied");
        }

        SecureFile file = null;
        try {
            file = this.openFile(filename);
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f4 ex= " + ex.toString());
        }
        if (file == null) {
            throw new HsdException(1001, MomoryMsg + " NullException: File object is null");
        }

        try {
            //if file is exists,we delete this file
            if (file.isExists()) {
                file.delete();
            }
            file.setkeyId("");
            file.create();
            file.setAccessMode(3);
        } catch (HsdException ex) {
            // Pass this failure code through unchanged.
            if (ex.getCode() == 10006) {
                throw ex;
            }
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        }
        this.updateSessionInfo();	//update SessionInfo
        return file;
    }

    @Override
    public IHsdFile persoCreateFile(long sessionId, String filename, String keyId) throws HsdException {
        // Keyed create. The key must exist and the file must not. The keyed channel is enabled
        // before create and is not switched back before the file is returned.
        final String Func_id = "I033";
        final String MomoryMsg = "persoCreateFile " + Func_id;

        // Only allowed in state 4.
        final byte[] pbste0 = {4};
        if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length)) {
            throw new HsdException(1003, MomoryMsg + " operation state invalid");
        }
        try {
            isConnectTimeout();
        } catch (HsdException e) {
            throw new HsdException(1012, MomoryMsg + " ConnectTimeout");
        }
        try {
            isSessionTimeout();
        } catch (HsdException e) {
            throw new HsdException(1013, MomoryMsg + " SessionTimeout");
        }
        if (m_session_id != sessionId) {
            throw new HsdException(1013, MomoryMsg + " sessionId error");
        }
        if (m_current_partition == 0) {
            throw new HsdException(10001, MomoryMsg + " not select partition");
        }
        if (false == this.Authenticate_AuthorizationTable(Func_id, filename, m_current_role)) {
            ChangeStateToendSession();
            if (false == m_secureState.transitState(2)) {
                throw new HsdException(-8, MomoryMsg + " f0 transitState fail");
            }
            throw new HsdException(1014, MomoryMsg + " Authenticate AuthorizationTable permission denied");
        }

        if (false == this.m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId)) {
            throw new HsdException(4003, MomoryMsg + " KeyId: " + keyId + " does not exist");
        }

        SecureFile file = null;
        try {
            file = this.openFile(filename);
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f4 ex= " + ex.toString());
        }
        if (file != null) {
            if (file.isExists()) {
                throw new HsdException(1021, MomoryMsg + " file isExists");
            }

        } else {
            throw new HsdException(1001, MomoryMsg + " NullException: File object is null");
        }

        if (m_isCryptoEnable) {
            //if channel is open, disable the channel
            try {
                this.switchCryptoModuleMode((byte) 0x03, (byte) 0x00, (byte) 0x00, (byte) 0x00, 0, m_secureAccess.m_cryptoChannel);
            } catch (HsdException ex) {
                throw new HsdException(1001, MomoryMsg + " disable autocrypto fail ex= " + ex.toString());
            }
        }

        //enable channel with KeyID
        try {
            m_secureAccess.m_cryptoChannel = m_fwcmd.EnableCryptoModuleModeWithKey(keyId);
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f3 ex= " + ex.toString());
        }

        try {
            file.setkeyId(keyId);
            file.create();
            file.setAccessMode(3);
        } catch (HsdException ex) {
            // Pass this failure code through unchanged.
            if (ex.getCode() == 10006) {
                throw ex;
            }
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        }
        this.updateSessionInfo();	//update SessionInfo
        return file;
    }

    @Override
    public IHsdFile persoWriteFile(long sessionId, String filename, String keyId) throws HsdException {
        // Keyed replace. Here the keyed channel is enabled before openFile and the delete, unlike
        // the create variant, which enables it after the existence check.
        final String Func_id = "I034";
        final String MomoryMsg = "persoWriteFile " + Func_id;

        // Only allowed in state 4.
        final byte[] pbste0 = {4};
        if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length)) {
            throw new HsdException(1003, MomoryMsg + " operation state invalid");
        }
        try {
            isConnectTimeout();

        } catch (HsdException e) {
            throw new HsdException(1012, MomoryMsg + " ConnectTimeout");
        }
        try {
            isSessionTimeout();

        } catch (HsdException e) {
            throw new HsdException(1013, MomoryMsg + " SessionTimeout");
        }
        if (m_session_id != sessionId) {
            throw new HsdException(1013, MomoryMsg + " sessionId error");
        }
        if (m_current_partition == 0) {
            throw new HsdException(10001, MomoryMsg + " not select partition");
        }
        if (false == this.Authenticate_AuthorizationTable(Func_id, filename, m_current_role)) {
            ChangeStateToendSession();
            if (false == m_secureState.transitState(2)) {
                throw new HsdException(-8, MomoryMsg + " f0 transitState fail");
            }
            throw new HsdException(1014, MomoryMsg + " Authenticate AuthorizationTable permission denied");
        }

        if (false == this.m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId)) {
            throw new HsdException(4003, MomoryMsg + " KeyId: " + keyId + " does not exist");
        }

        if (m_isCryptoEnable) {
            //if channel is open, disable the channel
            try {
                this.switchCryptoModuleMode((byte) 0x03, (byte) 0x00, (byte) 0x00, (byte) 0x00, 0, m_secureAccess.m_cryptoChannel);
            } catch (HsdException ex) {
                throw new HsdException(1001, MomoryMsg + " disable autocrypto fail ex= " + ex.toString());
            }
        }

        //enable channel with KeyID
        try {
            m_secureAccess.m_cryptoChannel = m_fwcmd.EnableCryptoModuleModeWithKey(keyId);
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f3 ex= " + ex.toString());
        }

        SecureFile file = null;
        try {
            file = this.openFile(filename);
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f4 ex= " + ex.toString());
        }
        if (file == null) {
            throw new HsdException(1001, MomoryMsg + " NullException: File object is null");
        }

        try {
            //if file is exists,we delete this file
            if (file.isExists()) {
                file.delete();
            }
            file.setkeyId(keyId);
            file.create();
            file.setAccessMode(3);
        } catch (HsdException ex) {
            // Pass this failure code through unchanged.
            if (ex.getCode() == 10006) {
                throw ex;
            }
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        }
        this.updateSessionInfo();	//update SessionInfo
        return file;
    }

	@Override
	public void persoAddAuthorization(long sessionID, AuthorizationInfo[] entries) throws HsdException {
/*-[I091]-----------------------------------------------------------------------------------*
 * 文件用途：新增授权FUNC
 * 输入参数：long sessionID（由上层打开返回的线程号）     AuthorizationInfo[] entries （需要新增的权限信息）
 * 输出参数：无
 * 特殊处理：无
 * ----------------------------------------------------------------------------------------*/

		//s01OperationStateValidate
    	byte[] targetStates = {
    			4
    	};
        // Adds authorization entries for the selected partition after the same guards as the other
        // operations.
        if(m_secureState.neitherOfStates(targetStates, (byte) targetStates.length)) {
            throw new HsdException(1003, "persoAddAuthorization I091 operation state invalid");
        }
		//s02ConnectTimeoutValidate
		try {
            isConnectTimeout();
        } catch (HsdException e) {
            throw new HsdException(1012, "persoAddAuthorization I091 ConnectTimeout");
        }
	  //s03SessionTimeoutValidate;
		try {
			isSessionTimeout();
        } catch (HsdException e) {
            throw new HsdException(1013, "persoAddAuthorization I091 SessionTimeout");
        }
	   //f01SessionIdValidate
		if (m_session_id != sessionID){
			throw new HsdException(1013, "persoAddAuthorization I091 sessionId error");
		}

		//f03PartitionSelectValidate
		if (m_current_partition == 0) {
			throw new HsdException(10001, "persoAddAuthorization I091 not select partition");
		}

	    //f04AuthenticateAuthorizationTable
		String Func_id = "I091";
		if(!Authenticate_AuthorizationTable(Func_id, null ,m_current_role)) {
		 //	s06TransmitFailureEndSession
			ChangeStateToendSession();

			if(!m_secureState.transitState(2)){
				throw new HsdException(-8, "persoAddAuthorization I091 f0 transitState fail");
			}
			throw new HsdException(1014, "persoAddAuthorization I091 Authenticate AuthorizationTable permission denied");

		}
		//f05WriteAuthorizationEntry
		try{
			m_fwcmd.WriteAuthorizationEntry(m_current_partition, entries);
		}catch (Exception ex) {
		    throw new HsdException(1001, "persoAddAuthorization I091 f5 ex= "+ ex.toString());
		}
		//updata session time
		updateSessionInfo();
		//f06ReadAuthorizationEntry
        try{
            // Reading the entries back right after the write means a read failure is reported as
            // 1001 even though the write has already taken effect.
            m_fwcmd.ReadAuthorizationEntry(m_current_partition);
        }catch (Exception ex) {
            throw new HsdException(1001, "persoAddAuthorization I091 f6 ex= "+ ex.toString());
        }

		//updata session time
		updateSessionInfo();
	}
	//F20KeyMgmtFunc
	//K000GenKeyFunc
	@Override
	public void genKey(long sessionID, String keyID, KeyAttribute keyAttribute, byte[] IV)
			throws CryptoException, HsdException {
/*-[K001]-----------------------------------------------------------------------------------*
 * 文件用途K001：生成指定keyID密钥FUNC
 * 输入参数：long sessionID（由上层打开返回的线程号）     String keyID（密钥ID）  KeyAttribute keyAttribute（密钥属性信息）
 * 输入参数：byte[] IV（为null时使用FW的默认IV）
 * 输出参数：无
 * 特殊处理：无
 * ----------------------------------------------------------------------------------------*/
		String Func_id;
	    //s01OperationStateValidate
		byte[] targetStates = new byte[1];
		targetStates[0] = 4;

		// Key generation K001 for the partition key store. It follows the I001 flow with type byte
		// 4 and its own function id in the authorization check.
		if (m_secureState.neitherOfStates(targetStates, (byte)targetStates.length)) {
			throw new HsdException(1003,
					"genKey K001 operation state invalid");
		}
 	    //s02ConnectTimeoutValidate
		try {
			isConnectTimeout();
		}catch (HsdException e) {
			throw new HsdException(1012, "genKey K001 ConnectTimeout");
		}

	    //s03SessionTimeoutValidate
		try {
			isSessionTimeout();
		}catch (HsdException e) {
			throw new HsdException(1013, "genKey K001 SessionTimeout");
		}

		//f01SessionIdValidate
		if (m_session_id != sessionID){
			throw new HsdException(1013, "genKey K001 sessionId error");
		}

		//f03PartitionSelectValidate
		if (m_current_partition == 0) {
			throw new HsdException(10001,
					"genKey K001 not select partition");
		}
		//f04AuthenticateAuthorizationTable
		Func_id = "K001";
		if(!Authenticate_AuthorizationTable(Func_id, keyID, m_current_role)) {
			//s06TransmitFailureEndSession
			ChangeStateToendSession();

			if(!m_secureState.transitState(2)){
				throw new HsdException(-8, "genKey K001 f0 transitState fail");
			}
			throw new HsdException(1014, "genKey K001 Authenticate AuthorizationTable permission denied");
		}
		//f05WriteKeyStoreEntryWithKeyId
		//f05.1QueryKeyStoreEntry
		if(m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyID)) {
			throw new HsdException(1021, "genKey K001 KeyId: " + keyID + " exist");
		}
		//f05.2GetDefaultIV
		byte[] byIV = new byte[128];
		if(IV == null) {
			m_fwcmd.GetDefaultIV(m_current_partition, byIV, byIV.length);

		}

		//f05.3WriteKeyStoreEntryWithKeyId
		try {
			if(IV == null) {
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyID,
						keyAttribute, null, byIV, (byte) 4);
			}else {
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyID,
						keyAttribute, null, IV, (byte) 4);
			}
		}catch (HsdException ex){
			if(ex.getCode() == 1024) {
				throw ex;
			}else if (ex.getCode() == 4001 || ex.getCode() == 4002) {
				throw ex;
			}else {
            	throw new HsdException(1001, "genKey K001 f5 ex= "+ ex.toString());
			}
        }catch (Exception ex) {
			throw new HsdException(1001, "genKey K001 f5 ex= "+ ex.toString());
		}
		//updata session time
		updateSessionInfo();
	}

	@Override
	public String genKey(long sessionID, KeyAttribute keyAttribute, byte[] IV) throws CryptoException, HsdException {
/*-[K002]-----------------------------------------------------------------------------------*
 * 文件用途K002：自动生成keyID并生成密钥FUNC
 * 输入参数：long sessionID（由上层打开返回的线程号）     KeyAttribute keyAttribute（密钥属性信息）
 * 输入参数：byte[] IV（为null时使用FW的默认IV）
 * 输出参数：String keyID（密钥ID）
  * 特殊处理：无
 * ----------------------------------------------------------------------------------------*/
		String Func_id;
	    //s01OperationStateValidate
		byte[] targetStates = new byte[1];
		targetStates[0] = 4;

		// K002 lets the firmware produce the key id, with type byte 4. An IV given by the caller
		// replaces the default.
		if (m_secureState.neitherOfStates(targetStates, (byte)targetStates.length)) {
			throw new HsdException(1003,
					"genKey K002 operation state invalid");
		}
	    //s02ConnectTimeoutValidate
		try {
			isConnectTimeout();
		}catch (HsdException e) {
			throw new HsdException(1012, "genKey K002 ConnectTimeout");
		}

	    //s03SessionTimeoutValidate
		try {
			isSessionTimeout();
		}catch (HsdException e) {
			throw new HsdException(1013, "genKey K002 SessionTimeout");
		}

		//f01SessionIdValidate
		if (m_session_id != sessionID){
			throw new HsdException(1013, "genKey K002 sessionId error");
		}

		//f03PartitionSelectValidate
		if (m_current_partition == 0) {
			throw new HsdException(10001,
					"genKey K002 not select partition");
		}
		//f04AuthenticateAuthorizationTable
		Func_id = "K002";
		if(!Authenticate_AuthorizationTable(Func_id, null, m_current_role)) {
			//s06TransmitFailureEndSession
			ChangeStateToendSession();

				if(!m_secureState.transitState(2)){
					throw new HsdException(-8, "genKey K002 f0 transitState fail");
				}
			throw new HsdException(1014, "genKey K002 Authenticate AuthorizationTable permission denied");
		}
		//f05WriteKeyStoreEntryAutoGenKeyId
		//f05.1GetDefaultIV
		byte[] byIV = new byte[128];
		if(IV == null) {
			m_fwcmd.GetDefaultIV(m_current_partition, byIV, byIV.length);
		}

		//f05.2WriteKeyStoreEntryAutoGenKeyId
		String KeyID = new String();
		try {
			if(IV == null) {
				KeyID = m_fwcmd.WriteKeyStoreEntryAutoGenKeyId(m_current_partition, m_current_role,
						keyAttribute, null, byIV, (byte) 4);
			}else {
				KeyID = m_fwcmd.WriteKeyStoreEntryAutoGenKeyId(m_current_partition, m_current_role,
						keyAttribute, null, IV, (byte) 4);
			}
		}catch (HsdException ex){
			if(ex.getCode() == 1024) {
				throw ex;
			}else if (ex.getCode() == 4001 || ex.getCode() == 4002) {
				throw ex;
			}else {
            	throw new HsdException(1001, "genKey K002 f5 ex= "+ ex.toString());
			}
        }catch (Exception ex) {
			throw new HsdException(1001, "genKey K002 f5 ex= "+ ex.toString());
		}
		//updata session time
		updateSessionInfo();

		return KeyID;
	}

	//K010ImportKeyFunc
	@Override
	public void importKey(long sessionID, String keyID, KeyAttribute keyAttribute, byte[] value, byte[] IV)
			throws CryptoException, HsdException {
/*-[K011]-----------------------------------------------------------------------------------*
 * 文件用途K011：导入指定keyID密钥FUNC
 * 输入参数：long sessionID（由上层打开返回的线程号）     String keyID（密钥ID）  KeyAttribute keyAttribute（密钥属性信息）  byte[] value（密钥值）
 * 输入参数：byte[] IV（为null时使用FW的默认IV）
 * 输出参数：无
 * 特殊处理：无
 * ----------------------------------------------------------------------------------------*/
		String Func_id;
	    //s01OperationStateValidate
		byte[] targetStates = new byte[1];
		targetStates[0] = 4;

		// K011 imports a given value under keyID with type byte 5. An existing keyID fails with
		// 1021.
		if (m_secureState.neitherOfStates(targetStates, (byte)targetStates.length)) {
			throw new HsdException(1003,
					"importKey K011 operation state invalid");
		}
 	    //s02ConnectTimeoutValidate
		try {
			isConnectTimeout();
		}catch (HsdException e) {
			throw new HsdException(1012, "importKey K011 ConnectTimeout");
		}

	    //s03SessionTimeoutValidate
		try {
			isSessionTimeout();
		}catch (HsdException e) {
			throw new HsdException(1013, "importKey K011 SessionTimeout");
		}

		//f01SessionIdValidate
		if (m_session_id != sessionID){
			throw new HsdException(1013, "importKey K011 sessionId error");
		}

		//f03PartitionSelectValidate
		if (m_current_partition == 0) {
			throw new HsdException(10001,
					"importKey K011 not select partition");
		}
		//f04AuthenticateAuthorizationTable
		Func_id = "K011";
		if(!Authenticate_AuthorizationTable(Func_id, keyID, m_current_role)) {
			//s06TransmitFailureEndSession
			ChangeStateToendSession();

			if(!m_secureState.transitState(2)){
				throw new HsdException(-8, "importKey K011 f0 transitState fail");
			}
			throw new HsdException(1014, "importKey K011 Authenticate AuthorizationTable permission denied");
		}
		//f05WriteKeyStoreEntryWithKeyId
		//f05.1QueryKeyStoreEntry
		if(m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyID)) {
			throw new HsdException(1021, "importKey K011 KeyId: " + keyID + " exist");
		}

		//f05.2GetDefaultIV
		byte[] byIV = new byte[128];
		if(IV == null) {
			m_fwcmd.GetDefaultIV(m_current_partition, byIV, byIV.length);

		}

		//f05.3WriteKeyStoreEntryWithKeyId
		try {
			if(IV == null) {
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyID, keyAttribute, value, byIV, (byte) 5);
			}else {
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyID, keyAttribute, value, IV, (byte) 5);
			}
		}catch (HsdException ex){
			if(ex.getCode() == 1024) {
				throw ex;
			}else if (ex.getCode() == 4001 || ex.getCode() == 4002) {
				throw ex;
			}else {
            	throw new HsdException(1001, "importKey K011 f5 ex= "+ ex.toString());
			}
        }catch (Exception ex) {
			throw new HsdException(1001, "importKey K011 f5 ex= "+ ex.toString());
		}
		//updata session time
		updateSessionInfo();
	}

	@Override
	public String importKey(long sessionID, KeyAttribute keyAttribute, byte[] value, byte[] IV)
			throws CryptoException, HsdException {
/*-[K012]-----------------------------------------------------------------------------------*
 * 文件用途K012：导入密钥并自动生成keyID FUNC
 * 输入参数：long sessionID（由上层打开返回的线程号）     KeyAttribute keyAttribute（密钥属性信息）  byte[] value（密钥值）
 * 输入参数：byte[] IV（为null时使用FW的默认IV）
 * 输出参数：String keyID（密钥ID）
*  特殊处理：无
 * ----------------------------------------------------------------------------------------*/
		String Func_id;
	    //s01OperationStateValidate
		byte[] targetStates = new byte[1];
		targetStates[0] = 4;

		// K012 imports a value and returns the id produced by the firmware write, with type byte
		// 5.
		if (m_secureState.neitherOfStates(targetStates, (byte)targetStates.length)) {
			throw new HsdException(1003,
					"importKey K012 operation state invalid");
		}
	    //s02ConnectTimeoutValidate
		try {
			isConnectTimeout();
		}catch (HsdException e) {
			throw new HsdException(1012, "importKey K012 ConnectTimeout");
		}

	    //s03SessionTimeoutValidate
		try {
			isSessionTimeout();
		}catch (HsdException e) {
			throw new HsdException(1013, "importKey K012 SessionTimeout");
		}

		//f01SessionIdValidate
		if (m_session_id != sessionID){
			throw new HsdException(1013, "importKey K012 sessionId error");
		}

		//f03PartitionSelectValidate
		if (m_current_partition == 0) {
			throw new HsdException(10001,
					"importKey K012 not select partition");
		}
		//f04AuthenticateAuthorizationTable
		Func_id = "K012";
		if(!Authenticate_AuthorizationTable(Func_id, null, m_current_role)) {
			//s06TransmitFailureEndSession
			ChangeStateToendSession();

			if(!m_secureState.transitState(2)){
				throw new HsdException(-8, "importKey K012 f0 transitState fail");
			}
			throw new HsdException(1014, "importKey K012 Authenticate AuthorizationTable permission denied");
		}
		//f05WriteKeyStoreEntryAutoGenKeyId
		//f05.1GetDefaultIV
		byte[] byIV = new byte[128];
		if(IV == null) {
			m_fwcmd.GetDefaultIV(m_current_partition, byIV, byIV.length);
		}

		//f05.2WriteKeyStoreEntryAutoGenKeyId
		String KeyID = new String();
		try {
			if(IV == null) {
				KeyID = m_fwcmd.WriteKeyStoreEntryAutoGenKeyId(m_current_partition, m_current_role, keyAttribute, value, byIV, (byte) 5);
			}else {
				KeyID = m_fwcmd.WriteKeyStoreEntryAutoGenKeyId(m_current_partition, m_current_role, keyAttribute, value, IV, (byte) 5);
			}
		}catch (HsdException ex){
			if(ex.getCode() == 1024) {
				throw ex;
			}else if (ex.getCode() == 4001 || ex.getCode() == 4002) {
				throw ex;
			}else {
            	throw new HsdException(1001, "importKey K012 f5 ex= "+ ex.toString());
			}
        }catch (Exception ex) {
			throw new HsdException(1001, "importKey K012 f5 ex= "+ ex.toString());
		}
		//updata session time
		updateSessionInfo();

		return KeyID;
	}

	//K020GetKeyInfoFunc
	@Override
	public KeyInfo getKeyInfo(long sessionID, String keyID) throws HsdException {
/*-[K021]-----------------------------------------------------------------------------------*
 * 文件用途K021：获取指定keyID密钥属性FUNC
 * 输入参数：long sessionID（由上层打开返回的线程号）     String keyID（密钥ID）
  * 输出参数：KeyInfo keyInfo密钥属性
 * 特殊处理：无
 * ----------------------------------------------------------------------------------------*/
		String Func_id;
	    //s01OperationStateValidate
		byte[] targetStates = {
				4
		};
		// Returns key attributes. The key must exist; a missing key fails with 1022.
		if(m_secureState.neitherOfStates(targetStates, (byte) targetStates.length)) {
			throw new HsdException(1003, "getKeyInfo K021 operation state invalid");
		}
	    //s02ConnectTimeoutValidate
		try {
			isConnectTimeout ();
		}catch (HsdException e) {
			throw new HsdException(1012, "getKeyInfo K021 ConnectTimeout");
		}

	    //s03SessionTimeoutValidate
		try {
			isSessionTimeout ();
		}catch (HsdException e) {
			throw new HsdException(1013, "getKeyInfo K021 SessionTimeout");
		}

		//f01SessionIdValidate
		if (m_session_id != sessionID){
			throw new HsdException(1013, "getKeyInfo K021 sessionId error");
		}

		//f03PartitionSelectValidate
		if (m_current_partition == 0) {
			throw new HsdException(10001,
					"getKeyInfo K021 not select partition");
		}
		//f04AuthenticateAuthorizationTable
		Func_id = "K021";
		if(!Authenticate_AuthorizationTable(Func_id, keyID, m_current_role)) {

		  //s06TransmitFailureEndSession
			ChangeStateToendSession();

			if(!m_secureState.transitState(2)){
				throw new HsdException(-8, "getKeyInfo K021 f0 transitState fail");
			}
			throw new HsdException(1014, "getKeyInfo K021 Authenticate AuthorizationTable permission denied");
		}
		//f05ReadKeyStoreEntryInfo
		if(!m_fwcmd.QueryKeyStoreEntry(m_current_partition,keyID)) {
			throw new HsdException(1022, "getKeyInfo K021 KeyId: " + keyID + " does not exist");
		}
		KeyInfo KInfo;
		try{
			// ReadKeyStoreEntryInfo leaves the reply in m_pbResponseBuffer and returns its length.
			// It is parsed at once because the next transfer zeroes that buffer.
			int KeybufLen = m_fwcmd.ReadKeyStoreEntryInfo(m_current_partition, keyID);
			KInfo = m_fwcmd.parseKeyInfo(m_pbResponseBuffer, KeybufLen);
		}catch (Exception ex) {
		    throw new HsdException(1001, "getKeyInfo K021 f5 ex= "+ ex.toString());
		}
		//updata session time
		updateSessionInfo();

		return KInfo;
	}

	@Override
	public void deleteKey(long sessionID, String keyID) throws HsdException {
/*-[K022]-----------------------------------------------------------------------------------*
 * 文件用途K022：删除指定keyID密钥FUNC
 * 输入参数：long sessionID（由上层打开返回的线程号）     String keyID（密钥ID）
 * 输出参数：无
 * 特殊处理：无
 * ----------------------------------------------------------------------------------------*/
		String Func_id;
	    //s01OperationStateValidate
		byte[] targetStates = {
				4
		};
		// Deletes a key after confirming it exists. A missing key fails with 1022 instead of
		// reaching the firmware.
		if(m_secureState.neitherOfStates(targetStates, (byte) targetStates.length)) {
			throw new HsdException(1003, "deleteKey K022 operation state invalid");
		}
	    //s02ConnectTimeoutValidate
		try {
			isConnectTimeout ();
		}catch (HsdException e) {
			throw new HsdException(1012, "deleteKey K022 ConnectTimeout");
		}

	    //s03SessionTimeoutValidate
		try {
			isSessionTimeout ();
		}catch (HsdException e) {
			throw new HsdException(1013, "deleteKey K022 SessionTimeout");
		}

		//f01SessionIdValidate
		if (m_session_id != sessionID){
			throw new HsdException(1013, "deleteKey K022 sessionId error");
		}

		//f03PartitionSelectValidate
		if (m_current_partition == 0) {
			throw new HsdException(10001,
					"deleteKey K022 not select partition");
		}
		//f04AuthenticateAuthorizationTable
		Func_id = "K022";
		if(!Authenticate_AuthorizationTable(Func_id, keyID, m_current_role)) {
		  //s06TransmitFailureEndSession
			ChangeStateToendSession();

			if(!m_secureState.transitState(2)){
				throw new HsdException(-8, "deleteKey K022 f0 transitState fail");
			}
			throw new HsdException(1014, "deleteKey K022 Authenticate AuthorizationTable permission denied");
		}
		//f05DeleteKeyStoreEntry
		//f05.1QueryKeyStoreEntry
		if(!m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyID)) {
			throw new HsdException(1022, "deleteKey K022 KeyId: " + keyID + " does not exist");
		}

	    //f05.2DeleteKeyStoreEntry
		try {
			m_fwcmd.DeleteKeyStoreEntry(m_current_partition,keyID);
		}catch (Exception ex) {
		    throw new HsdException(1001, "deleteKey K022 f5 ex= "+ ex.toString());
		}

		//updata session time
		updateSessionInfo();
	}

	/**
	 * 设置指定的用户密钥生效/失效
	 * @param sessionID
	 * @param keyID
	 * @param isenabled
	 * @throws HsdException
	 */
	@Override
	public void setKeyEnabled(long sessionID, String keyID, boolean isenabled) throws HsdException {
/*-[K023]-----------------------------------------------------------------------------------*
 * 文件用途K023：设置指定keyID密钥有效性FUNC
 * 输入参数：long sessionID（由上层打开返回的线程号）     String keyID（密钥ID）
 * 输出参数：无
 * 特殊处理：无
 * ----------------------------------------------------------------------------------------*/
		String Func_id;
	    //s01OperationStateValidate
		byte[] targetStates = {
				4
		};
		// Switches a key on or off by isenabled after confirming it exists.
		if(m_secureState.neitherOfStates(targetStates, (byte) targetStates.length)) {
			throw new HsdException(1003, "setKeyEnabled K023 operation state invalid");
		}
	    //s02ConnectTimeoutValidate
		try {
			isConnectTimeout ();
		}catch (HsdException e) {
			throw new HsdException(1012, "setKeyEnabled K023 ConnectTimeout");
		}

	    //s03SessionTimeoutValidate
		try {
			isSessionTimeout ();
		}catch (HsdException e) {
			throw new HsdException(1013, "setKeyEnabled K023 SessionTimeout");
		}

		//f01SessionIdValidate
		if (m_session_id != sessionID){
			throw new HsdException(1013, "setKeyEnabled K023 sessionId error");
		}

		//f03PartitionSelectValidate
		if (m_current_partition == 0) {
			throw new HsdException(10001,
					"setKeyEnabled K023 not select partition");
		}
	    //f04AuthenticateAuthorizationTable
		Func_id = "K023";
		if(!Authenticate_AuthorizationTable(Func_id, keyID, m_current_role)) {
		  //s06TransmitFailureEndSession
			ChangeStateToendSession();

			if(!m_secureState.transitState(2)){
				throw new HsdException(-8, "setKeyEnabled K023 f0 transitState fail");
			}
			throw new HsdException(1014, "setKeyEnabled K023 Authenticate AuthorizationTable permission denied");
		}
		//f05UpdateKeyStoreEntry
		//f05.1QueryKeyStoreEntry
		if(!m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyID)) {
			throw new HsdException(1022, "setKeyEnabled K023 KeyId: " + keyID + " does not exist");
		}

	    //f05.2UpdateKeyStoreEntry
		try {
			m_fwcmd.UpdateKeyStoreEntry(m_current_partition,keyID,isenabled);
		}catch (Exception ex) {
		    throw new HsdException(1001, "setKeyEnabled K023 f5 ex= "+ ex.toString());
		}

		//updata session time
		updateSessionInfo();
	}


	@Override
	public ParameterContent getParameter(long sessionID, String paramName) throws HsdException {
/*-[P001]-----------------------------------------------------------------------------------*
 * 文件用途：P001读取指定名称的参数FUNC
 * 输入参数：long sessionID（由上层打开返回的线程号）     String paramName（参数名称）
 * 输出参数：ParameterContent parameterContent（参数内容）
 * 特殊处理：无
 * ----------------------------------------------------------------------------------------*/
		String Func_id;

	    //s01OperationStateValidate
		byte[] targetStates = {
				4
		};
		// P001 reads a parameter without a key. The empty string passed as key id selects that
		// path in ReadSpecificParameterEntry.
		if(m_secureState.neitherOfStates(targetStates, (byte) targetStates.length)) {
			throw new HsdException(1003, "getParameter P001 operation state invalid");
		}
	    //s02ConnectTimeoutValidate
		try {
			isConnectTimeout ();
		}catch (HsdException e) {
			throw new HsdException(1012, "getParameter P001 ConnectTimeout");
		}

	    //s03SessionTimeoutValidate
		try {
			isSessionTimeout ();
		}catch (HsdException e) {
			throw new HsdException(1013, "getParameter P001 SessionTimeout");
		}

		//f01SessionIdValidate
		if (m_session_id != sessionID){
			throw new HsdException(1013, "getParameter P001 sessionId error");
		}

		//f03PartitionSelectValidate
		if (m_current_partition == 0) {
			throw new HsdException(10001,
					"getParameter P001 not select partition");
		}
		//f04AuthenticateAuthorizationTable
		Func_id = "P001";
		if(!Authenticate_AuthorizationTable(Func_id, paramName, m_current_role)) {
		  //s06TransmitFailureEndSession
			ChangeStateToendSession();

			if(!m_secureState.transitState(2)){
				throw new HsdException(-8, "getParameter P001 f0 transitState fail");
			}
			throw new HsdException(1014, "getParameter P001 Authenticate AuthorizationTable permission denied");
		}
		//f05ReadSpecificParameterEntry
		//f05.1QuerySpecificParameterEntry
		if(!m_fwcmd.QuerySpecificParameterEntry(m_current_partition, paramName)) {
			throw new HsdException(1022, "getParameter P001 param name: " + paramName + " does not exist");
		}

	    //f05.2ReadSpecificParameterEntry
		ParameterContent paContent;
		try {
			int parambufLen = m_fwcmd.ReadSpecificParameterEntry(m_current_partition, paramName,"");
			// Parsed straight from the shared buffer with the returned length, before any other
			// command.
			paContent = m_fwcmd.parseParameterContent(m_pbResponseBuffer,parambufLen);
		}catch (Exception ex) {
		    throw new HsdException(1001, "getParameter P001 f5 ex= "+ ex.toString());
		}
		//updata session time
		updateSessionInfo();

		return paContent;
	}
	@Override
	public void addParameter(long sessionId, Parameter param, String keyId) throws HsdException {
		// P012 is the keyed add. It mirrors persoAddParam with keyId: the parameter must be new,
		// the key must exist, and the encrypted "b64/" form is required. The crypto mode is
		// swapped around the write.
		byte[] states = {4};		
		if(m_secureState.neitherOfStates(states,(byte)states.length))
			throw new HsdException(1003, "addParameter P012 operation state invalid");
		try{
			isConnectTimeout();
		}
		catch(HsdException ex){
			throw new HsdException(1012, "addParameter P012 ConnectTimeout");
		}
		
		try {
			isSessionTimeout();
		} 
		catch (HsdException ex) {
			throw new HsdException(1013, "addParameter P012 SessionTimeout");
		}		
		
		if(m_session_id != sessionId)
			throw new HsdException(1013, "addParameter P012 sessionId error");
		
		if(m_current_partition == 0)
			throw new HsdException(10001, "addParameter P012 not select partition");
		
		//check role
		String Func_id = "P012";
		if(!Authenticate_AuthorizationTable(Func_id,param.getName(),m_current_role)){
			ChangeStateToendSession();
			if(!m_secureState.transitState(2))
				throw new HsdException(-8, "addParameter P012 f0 transitState fail");
			throw new HsdException(1014, "addParameter P012 Authenticate AuthorizationTable permission denied");
		}
		
		//Param name exist throws HsdException
		boolean IsExist = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, param.getName());
		if(IsExist){
			throw new HsdException(1021, "addParameter P012 param name: " + param.getName() + " exist");
		}
		//keyId does not exist throws HsdException
		if(!m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId))
			throw new HsdException(4003, "addParameter P012 KeyId: " + keyId + " does not exist");	

		//encrypted(false)/pType(no b64/)  throws HsdException
		if(!param.isEncrypted())
			throw new HsdException(10004, "addParameter P012 use keyID Add Param encrypted was false ");

		if(param.getParamType().indexOf("b64/") < 0 )
			throw new HsdException(10005, "addParameter P012 use keyID Add Param pType has no b64/");
		
		//if enable autocrypto mode need switch to regular Mode !!!!!
		if(m_isCryptoEnable){
			try{
				// Masking 0x03 with 0xFF still yields 3, the disable mode.
				switchCryptoModuleMode((byte)(0x03&0xFF),(byte)0x00,(byte)0x00,(byte)0x00, 0x00,m_secureAccess.m_cryptoChannel); 
			} catch (HsdException ex) {
				throw new HsdException(1001, "addParameter P012 disable autocrypto fail ex= " + ex.toString());
			}
		}		
		try {
			m_secureAccess.m_cryptoChannel = m_fwcmd.EnableCryptoModuleModeWithKey(keyId);
		} catch (Exception ex) {
			throw new HsdException(1001, "addParameter P012 f3 ex= " + ex.toString());
		}
		
		try {
			m_fwcmd.WriteParameterEntry(m_current_partition, m_current_role, param);
		}
		catch(HsdException ex)
		{
			 if(ex.getCode() == 1025)throw ex;
			 
			 throw new HsdException(1001, "addParameter P012 f5 ex= " + ex.toString());
		}
		catch (Exception ex) {
			throw new HsdException(1001, "addParameter P012 f5 ex= " + ex.toString());
		}
		
		///////////////////////
		//restore the previous crypto mode
		if(m_isCryptoEnable == false){
			switchCryptoModuleMode((byte)(0x03&0xFF),(byte)0x00,(byte)0x00,(byte)0x00, 0x00,m_secureAccess.m_cryptoChannel); 
		}
		else{
			m_secureAccess.m_cryptoChannel = m_fwcmd.EnableAutoCryptoModuleMode(m_secureAccess.m_pbCryptoInfo[0],m_secureAccess.m_pbCryptoInfo[1],m_secureAccess.m_pbCryptoInfo[2], m_secureAccess.m_CryptokeyLength);
		}

		updateSessionInfo();
	}

	@Override
	public void setParameter(long sessionId, Parameter param, String keyId) throws HsdException {
		// P022 is the keyed upsert, equivalent to persoSetParam with keyId.
		byte[] states = {4};		
		if(m_secureState.neitherOfStates(states,(byte)states.length))
			throw new HsdException(1003, "setParameter P022 operation state invalid");
		try{
			isConnectTimeout();
		}
		catch(HsdException ex){
			throw new HsdException(1012, "setParameter P022 ConnectTimeout");
		}
		
		try {
			isSessionTimeout();
		} 
		catch (HsdException ex) {
			throw new HsdException(1013, "setParameter P022 SessionTimeout");
		}		
		
		if(m_session_id != sessionId)
			throw new HsdException(1013, "setParameter P022 sessionId error");
		
		if(m_current_partition == 0)
			throw new HsdException(10001, "setParameter P022 not select partition");
		
		//check role
		String Func_id = "P022";
		if(!Authenticate_AuthorizationTable(Func_id,param.getName(),m_current_role)){
			ChangeStateToendSession();
			if(!m_secureState.transitState(2))
				throw new HsdException(-8, "setParameter P022 f0 transitState fail");
			throw new HsdException(1014, "setParameter P022 Authenticate AuthorizationTable permission denied");
		}
		
		//check exist first
		boolean IsParamExist = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, param.getName());
		
		if(!m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId))
			throw new HsdException(4003, "setParameter P022 KeyId: " + keyId + " does not exist");	

		//encrypted(false)/pType(no b64/)  throws HsdException
		if(!param.isEncrypted())
			throw new HsdException(10004, "setParameter P022 use keyID Set Param encrypted was false ");

		if(param.getParamType().indexOf("b64/") < 0 )
			throw new HsdException(10005, "setParameter P022 use keyID Set Param pType has no b64/");

		//if enable autocrypto mode need switch to regular Mode !!!!!
		if(m_isCryptoEnable){
			try{
				switchCryptoModuleMode((byte)(0x03&0xFF),(byte)0x00,(byte)0x00,(byte)0x00, 0x00,m_secureAccess.m_cryptoChannel); 
			} catch (HsdException ex) {
				throw new HsdException(1001, "setParameter P022 disable autocrypto fail ex= " + ex.toString());
			}
		}		
		
		try {
			m_secureAccess.m_cryptoChannel = m_fwcmd.EnableCryptoModuleModeWithKey(keyId);
		} catch (Exception ex) {
			throw new HsdException(1001, "setParameter P022 f3 ex= " + ex.toString());
		}		
		
		try {
			if(IsParamExist)
				m_fwcmd.UpdateParameterEntry(m_current_partition, m_current_role, param);
			else
				m_fwcmd.WriteParameterEntry(m_current_partition, m_current_role, param);
		}
		catch(HsdException ex)
		{
			 if(ex.getCode() == 1025)throw ex;
			 
			 throw new HsdException(1001, "setParameter P022 f5 ex= " + ex.toString());
		}
		catch (Exception ex) {
			throw new HsdException(1001, "setParameter P022 f5 ex= " + ex.toString());
		}
		
		///////////////////////
		//restore the previous crypto mode
		if(m_isCryptoEnable == false){
			switchCryptoModuleMode((byte)(0x03&0xFF),(byte)0x00,(byte)0x00,(byte)0x00, 0x00,m_secureAccess.m_cryptoChannel); 
		}
		else{
			m_secureAccess.m_cryptoChannel = m_fwcmd.EnableAutoCryptoModuleMode(m_secureAccess.m_pbCryptoInfo[0],m_secureAccess.m_pbCryptoInfo[1],m_secureAccess.m_pbCryptoInfo[2], m_secureAccess.m_CryptokeyLength);
		}
		
		updateSessionInfo();		
	}

	@Override
	public ParameterInfo getParameterInfo(long sessionId, String paramName) throws HsdException {
		// Returns parameter metadata parsed from the same read as getParameter, with paramName
		// passed to the parser.
		byte[] states = {4};		
		if(m_secureState.neitherOfStates(states,(byte)states.length))
			throw new HsdException(1003, "getParameterInfo P031 operation state invalid");
		try{
			isConnectTimeout();
		}
		catch(HsdException ex){
			throw new HsdException(1012, "getParameterInfo P031 ConnectTimeout");
		}
		
		try {
			isSessionTimeout();
		} 
		catch (HsdException ex) {
			throw new HsdException(1013, "getParameterInfo P031 SessionTimeout");
		}		
		
		if(m_session_id != sessionId)
			throw new HsdException(1013, "getParameterInfo P031 sessionId error");
		
		if(m_current_partition == 0)
			throw new HsdException(10001, "getParameterInfo P031 not select partition");
		
		//check role
		String Func_id = "P031";
		if(!Authenticate_AuthorizationTable(Func_id,paramName,m_current_role)){
			ChangeStateToendSession();
			if(!m_secureState.transitState(2))
				throw new HsdException(-8, "getParameterInfo P031 f0 transitState fail");
			throw new HsdException(1014, "getParameterInfo P031 Authenticate AuthorizationTable permission denied");
		}
		
		boolean IsExist = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, paramName);
		if(!IsExist)
			throw new HsdException(1022, "getParameterInfo P031 param name: " + paramName + " does not exist");
		
		ParameterInfo paramInfo;
		try {
			int parambufLen = m_fwcmd.ReadSpecificParameterEntry(m_current_partition, paramName, "");
			paramInfo = m_fwcmd.parseParameterInfo(paramName, m_pbResponseBuffer, parambufLen);
		} catch (Exception ex) {
			throw new HsdException(1001, "getParameterInfo P031 f5 ex= " + ex.toString());
		}
		
		updateSessionInfo();
		
		return paramInfo;
	}

	@Override
	public List<String> getParameterList(long sessionId) throws HsdException {
		// Lists parameter names. The null object name passed to the authorization check matches
		// any table entry.
		byte[] states = {4};		
		if(m_secureState.neitherOfStates(states,(byte)states.length))
			throw new HsdException(1003, "getParameterList P032 operation state invalid");
		try{
			isConnectTimeout();
		}
		catch(HsdException ex){
			throw new HsdException(1012, "getParameterList P032 ConnectTimeout");
		}
		
		try {
			isSessionTimeout();
		} 
		catch (HsdException ex) {
			throw new HsdException(1013, "getParameterList P032 SessionTimeout");
		}		
		
		if(m_session_id != sessionId)
			throw new HsdException(1013, "getParameterList P032 sessionId error");
		
		if(m_current_partition == 0)
			throw new HsdException(10001, "getParameterList P032 not select partition");
		
		//check role
		String Func_id = "P032";
		if(!Authenticate_AuthorizationTable(Func_id,null,m_current_role)){
			ChangeStateToendSession();
			if(!m_secureState.transitState(2))
				throw new HsdException(-8, "getParameterList P032 f0 transitState fail");
			throw new HsdException(1014, "getParameterList P032 Authenticate AuthorizationTable permission denied");
		}
		
		List<String> paramlist = new ArrayList<String>();
		try {
			paramlist = m_fwcmd.ReadAllParameterEntries(m_current_partition);
		} catch (Exception ex) {
			throw new HsdException(1001, "getParameterList P032 f5 ex= " + ex.toString());
		}
		
		updateSessionInfo();
		
		return paramlist;
	}

	@Override
	public void deleteParameter(long sessionId, String paramName) throws HsdException {
		// Deletes a parameter after confirming it exists. A missing name fails with 1022.
		byte[] states = {4};		
		if(m_secureState.neitherOfStates(states,(byte)states.length))
			throw new HsdException(1003, "deleteParameter P041 operation state invalid");
		try{
			isConnectTimeout();
		}
		catch(HsdException ex){
			throw new HsdException(1012, "deleteParameter P041 ConnectTimeout");
		}
		
		try {
			isSessionTimeout();
		} 
		catch (HsdException ex) {
			throw new HsdException(1013, "deleteParameter P041 SessionTimeout");
		}		
		
		if(m_session_id != sessionId)
			throw new HsdException(1013, "deleteParameter P041 sessionId error");
		
		if(m_current_partition == 0)
			throw new HsdException(10001, "deleteParameter P041 not select partition");
		
		//check role
		String Func_id = "P041";
		if(!Authenticate_AuthorizationTable(Func_id,paramName,m_current_role)){
			ChangeStateToendSession();
			if(!m_secureState.transitState(2))
				throw new HsdException(-8, "deleteParameter P041 f0 transitState fail");
			throw new HsdException(1014, "deleteParameter P041 Authenticate AuthorizationTable permission denied");
		}
		
		boolean IsExist = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, paramName);
		if(!IsExist)
			throw new HsdException(1022, "deleteParameter P041 param name: " + paramName + " does not exist");
		
		try {
			m_fwcmd.DeleteParameterEntry(m_current_partition, paramName);
		} catch (Exception ex) {
			throw new HsdException(1001, "deleteParameter P041 f5 ex= " + ex.toString());
		}
		
		updateSessionInfo();
	}

	@Override
	public ParameterContent getParameter(long sessionId, String paramName, String keyId) throws HsdException {
		// P002 is a keyed read. The keyed channel is enabled for the read and the previous mode
		// restored afterwards, so the response is parsed before the restore overwrites the buffer.
		byte[] states = {4};		
		if(m_secureState.neitherOfStates(states,(byte)states.length))
			throw new HsdException(1003, "getParameter P002 operation state invalid");
		try{
			isConnectTimeout();
		}
		catch(HsdException ex){
			throw new HsdException(1012, "getParameter P002 ConnectTimeout");
		}
		
		try {
			isSessionTimeout();
		} 
		catch (HsdException ex) {
			throw new HsdException(1013, "getParameter P002 SessionTimeout");
		}		
		
		if(m_session_id != sessionId)
			throw new HsdException(1013, "getParameter P002 sessionId error");
		
		if(m_current_partition == 0)
			throw new HsdException(10001, "getParameter P002 not select partition");
		
		//check role
		String Func_id = "P002";
		if(!Authenticate_AuthorizationTable(Func_id,paramName,m_current_role))	{	
			ChangeStateToendSession();
			if(!m_secureState.transitState(2))
				throw new HsdException(-8, "getParameter P002 f0 transitState fail");
			throw new HsdException(1014, "getParameter P002 Authenticate AuthorizationTable permission denied");
		}

		boolean IsExist = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, paramName);
		if(!IsExist)
			throw new HsdException(1022, "getParameter P002 param name: " + paramName + " does not exist") ;

		//keyId does not exist throws HsdException
		if(!m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId))
			throw new HsdException(4003, "getParameter P002 KeyId: " + keyId + " does not exist");	

		//if enable autocrypto mode need switch to regular Mode !!!!!
		if(m_isCryptoEnable){
			try{
				switchCryptoModuleMode((byte)(0x03&0xFF),(byte)0x00,(byte)0x00,(byte)0x00, 0x00,m_secureAccess.m_cryptoChannel); 
			} catch (HsdException ex) {
				throw new HsdException(1001, "getParameter P002 disable autocrypto fail ex= " + ex.toString());
			}
		}		
		
		try {
			m_secureAccess.m_cryptoChannel = m_fwcmd.EnableCryptoModuleModeWithKey(keyId);
		} catch (Exception ex) {
			throw new HsdException(1001, "getParameter P002 f3 ex= " + ex.toString());
		}		
		
		ParameterContent paContent;
		try {
			int parambufLen = m_fwcmd.ReadSpecificParameterEntry(m_current_partition, paramName, keyId);
			// Parsed before the restore below, whose transfer would otherwise replace the
			// response.
			paContent = m_fwcmd.parseParameterContent(m_pbResponseBuffer, parambufLen);
		} catch (Exception ex) {
			throw new HsdException(1001, "getParameter P002 f5 ex= " + ex.toString());
		}

		///////////////////////
		//restore the previous crypto mode
		if(m_isCryptoEnable == false){
			switchCryptoModuleMode((byte)(0x03&0xFF),(byte)0x00,(byte)0x00,(byte)0x00, 0x00,m_secureAccess.m_cryptoChannel); 
		}
		else{
			m_secureAccess.m_cryptoChannel = m_fwcmd.EnableAutoCryptoModuleMode(m_secureAccess.m_pbCryptoInfo[0],m_secureAccess.m_pbCryptoInfo[1],m_secureAccess.m_pbCryptoInfo[2], m_secureAccess.m_CryptokeyLength);
		}

		updateSessionInfo();
		
		return paContent;
	}

	@Override
	public void addParameter(long sessionId, Parameter param) throws HsdException {
		// P011 is a plain add with the same crypto-mode rules as persoAddParam.
		byte[] states = {4};		
		if(m_secureState.neitherOfStates(states,(byte)states.length))
			throw new HsdException(1003, "addParameter P011 operation state invalid");
		try{
			isConnectTimeout();
		}
		catch(HsdException ex){
			throw new HsdException(1012, "addParameter P011 ConnectTimeout");
		}
		
		try {
			isSessionTimeout();
		} 
		catch (HsdException ex) {
			throw new HsdException(1013, "addParameter P011 SessionTimeout");
		}		
		
		if(m_session_id != sessionId)
			throw new HsdException(1013, "addParameter P011 sessionId error");
		
		if(m_current_partition == 0)
			throw new HsdException(10001, "addParameter P011 not select partition");
		
		//check role
		String Func_id = "P011";
		if(!Authenticate_AuthorizationTable(Func_id,param.getName(),m_current_role)){
			ChangeStateToendSession();
			if(!m_secureState.transitState(2))
				throw new HsdException(-8, "addParameter P011 f0 transitState fail");
			throw new HsdException(1014, "addParameter P011 Authenticate AuthorizationTable permission denied");
		}
	
		//param name exist throws HsdException
		boolean IsExist = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, param.getName());
		if(IsExist)
			throw new HsdException(1021, "addParameter P011 param name: " + param.getName() + " exist");
		
		//autoCryptoMode need encrypted(true)/pType(b64/)  throws HsdException
		if(m_isCryptoEnable){
			if(param.isEncrypted() != true)
				throw new HsdException(10004, "addParameter P011 autoCryptoMode encrypted was false ");

			if(param.getParamType().indexOf("b64/") < 0 )
				throw new HsdException(10005, "addParameter P011 autoCryptoMode pType has no b64/");
		}
		//not autoCryptoMode need encrypted(false)/pType(no b64/)  throws HsdException
		else{
			if(param.isEncrypted() != false)
				throw new HsdException(10004, "addParameter P011 not autoCryptoMode encrypted was true ");

			if(-1 != param.getParamType().indexOf("b64/"))
				throw new HsdException(10005, "addParameter P011 not autoCryptoMode pType has b64/");
		}
		
		try {
			m_fwcmd.WriteParameterEntry(m_current_partition, m_current_role, param);
		}
		catch(HsdException ex)
		{
			 if(ex.getCode() == 1025)throw ex;
			 
			 throw new HsdException(1001, "addParameter P011 f5 ex= " + ex.toString());
		}
		catch (Exception ex) {
			throw new HsdException(1001, "addParameter P011 f5 ex= " + ex.toString());
		}
		
		updateSessionInfo();
	}

	@Override
	public void setParameter(long sessionId, Parameter param) throws HsdException {
		// P021 is a plain upsert with the same crypto-mode rules as persoSetParam.
		byte[] states = {4};		
		if(m_secureState.neitherOfStates(states,(byte)states.length))
			throw new HsdException(1003, "setParameter P021 operation state invalid");
		try{
			isConnectTimeout();
		}
		catch(HsdException ex){
			throw new HsdException(1012, "setParameter P021 ConnectTimeout");
		}
		
		try {
			isSessionTimeout();
		} 
		catch (HsdException ex) {
			throw new HsdException(1013, "setParameter P021 SessionTimeout");
		}		
		
		if(m_session_id != sessionId)
			throw new HsdException(1013, "setParameter P021 sessionId error");
		
		if(m_current_partition == 0)
			throw new HsdException(10001, "setParameter P021 not select partition");
		
		//check role
		String Func_id = "P021";
		if(!Authenticate_AuthorizationTable(Func_id,param.getName(),m_current_role)){
			ChangeStateToendSession();
			if(!m_secureState.transitState(2))
				throw new HsdException(-8, "setParameter P021 f0 transitState fail");
			throw new HsdException(1014, "setParameter P021 Authenticate AuthorizationTable permission denied");
		}
	
		//existing params are updated, new ones are written
		boolean IsExist = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, param.getName());
		
		//autoCryptoMode need encrypted(true)/pType(b64/)  throws HsdException
		if(m_isCryptoEnable){
			if(param.isEncrypted() != true)
				throw new HsdException(10004, "setParameter P021 autoCryptoMode encrypted was false ");

			if(param.getParamType().indexOf("b64/") < 0 )
				throw new HsdException(10005, "setParameter P021 autoCryptoMode pType has no b64/");
		}
		//not autoCryptoMode need encrypted(false)/pType(no b64/)  throws HsdException
		else{
			if(param.isEncrypted() != false)
				throw new HsdException(10004, "setParameter P021 not autoCryptoMode encrypted was true ");

			if(-1 != param.getParamType().indexOf("b64/"))
				throw new HsdException(10005, "setParameter P021 not autoCryptoMode pType has b64/");
		}
		
		try {
			if(IsExist)
				m_fwcmd.UpdateParameterEntry(m_current_partition, m_current_role, param);
			else
				m_fwcmd.WriteParameterEntry(m_current_partition, m_current_role, param);
		}
		catch(HsdException ex)
		{
			 if(ex.getCode() == 1025)throw ex;
			 
			 throw new HsdException(1001, "setParameter P021 f5 ex= " + ex.toString());
		}
		catch (Exception ex) {
			throw new HsdException(1001, "setParameter P021 f5 ex= " + ex.toString());
		}
		
		updateSessionInfo();
	}

    @Override
    public IHsdReadOnlyFile readFile(long sessionId, String fileName) throws HsdException
    {
        // Opens an existing file for reading without a key, with access mode 1 and an empty keyId.
        // The access time is refreshed inside openFile but not again here.
        byte[] stateList = new byte[]{4};
        if(m_secureState.neitherOfStates(stateList, (byte)stateList.length))
        {
            throw new HsdException(1003, "readFile F001 operation state invalid");
        }
        try {
            isConnectTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1012, "readFile F001 ConnectTimeout");
        }
        try {
            isSessionTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1013, "readFile F001 SessionTimeout");
        }

        if(m_session_id != sessionId)
        {
            throw new HsdException(1013, "readFile F001 sessionId error");
        }

        if(m_current_partition == 0)
        {
            throw new HsdException(10001, "readFile F001 not select partition");
        }

        String Func_id = "F001";
        boolean result = Authenticate_AuthorizationTable(Func_id, fileName, m_current_role);
        if (!result){
            ChangeStateToendSession();
            if(!m_secureState.transitState(2))
            {
                throw new HsdException(-8, "readFile F001 f0 transitState fail");
            }
            throw new HsdException(1014, "readFile F001 Authenticate AuthorizationTable permission denied");
        }

        SecureFile file;
        try
        {
            file = openFile(fileName);
        }
        catch (Exception ex)
        {
            throw new HsdException(1001, "readFile F001 f4 ex= " + ex.toString());
        }
        if(file == null) throw new HsdException(1001, "readFile F001 NullException: File object is null");
        if(!file.isExists()) throw new HsdException(1022, "readFile F001 file " + fileName + " is not Exists");

        file.setAccessMode(1);
        file.setkeyId("");

        return file;
    }


    @Override
    public IHsdReadOnlyFile readFile(long sessionId, String fileName, String keyId) throws HsdException
    {
        // Keyed read. The keyed channel is enabled and left active when the file object is
        // returned; nothing here switches back to auto mode.
        byte[] stateList = new byte[]{4};
        if(m_secureState.neitherOfStates(stateList, (byte)stateList.length))
        {
            throw new HsdException(1003, "readFile F002 operation state invalid");
        }
        try {
            isConnectTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1012, "readFile F002 ConnectTimeout");
        }
        try {
            isSessionTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1013, "readFile F002 SessionTimeout");
        }
        if(m_session_id != sessionId)
        {
            throw new HsdException(1013, "readFile F002 sessionId error");
        }

        if(m_current_partition == 0)
        {
            throw new HsdException(10001, "readFile F002 not select partition");
        }

        String Func_id = "F002";
        boolean result = Authenticate_AuthorizationTable(Func_id, fileName, m_current_role);
        if (!result){
            ChangeStateToendSession();
            if(!m_secureState.transitState(2))
            {
                throw new HsdException(-8, "readFile F002 f0 transitState fail");
            }
            throw new HsdException(1014, "readFile F002 Authenticate AuthorizationTable permission denied");
        }

        if(!m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId))
        {
            throw new HsdException(4003,"readFile F002 KeyId: " + keyId + " does not exist");
        }

        SecureFile file;
        try
        {
            file = openFile(fileName);
        }
        catch (Exception ex)
        {
            throw new HsdException(1001, "readFile F002 f4 ex= " + ex.toString());
        }
        if(file == null) throw new HsdException(1001, "readFile F002 NullException: File object is null");
        if(!file.isExists()) throw new HsdException(1022, "readFile F002 file " + fileName + " is not Exists");

        if (m_isCryptoEnable)
        {
            try
            {
                switchCryptoModuleMode((byte)3, (byte)0, (byte)0, (byte)0, 0, m_secureAccess.m_cryptoChannel);
            }
            catch (HsdException ex)
            {
                throw new HsdException(1001, "setParameter P022 disable autocrypto fail ex= " + ex.toString());
            }
        }

        try
        {
            m_secureAccess.m_cryptoChannel = m_fwcmd.EnableCryptoModuleModeWithKey(keyId);
        }
        catch (Exception ex)
        {
            throw new HsdException(1001, "readFile F002 f3 ex= " + ex.toString());
        }


        file.setAccessMode(1);
        file.setkeyId(keyId);

        return file;
    }

    @Override
    public IHsdFile createFile(long sessionId, String fileName) throws HsdException {
        // Plain create, the same steps as persoCreateFile with its own function id F011.
        byte[] stateList = new byte[]{4};
        if(m_secureState.neitherOfStates(stateList, (byte)stateList.length))
        {
            throw new HsdException(1003, "createFile F011 operation state invalid");
        }
        try {
            isConnectTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1012, "createFile F011 ConnectTimeout");
        }
        try {
            isSessionTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1013, "createFile F011 SessionTimeout");
        }

        if(m_session_id != sessionId)
        {
            throw new HsdException(1013, "createFile F011 sessionId error");
        }

        if(m_current_partition == 0)
        {
            throw new HsdException(10001, "createFile F011 not select partition");
        }

        String Func_id = "F011";
        boolean result = Authenticate_AuthorizationTable(Func_id, fileName, m_current_role);
        if (!result){
            ChangeStateToendSession();
            if(!m_secureState.transitState(2))
            {
                throw new HsdException(-8, "createFile F011 f0 transitState fail");
            }
            throw new HsdException(1014, "createFile F011 Authenticate AuthorizationTable permission denied");
        }

        SecureFile file;
        try
        {
            file = openFile(fileName);
        }
        catch (Exception ex)
        {
            throw new HsdException(1001, "createFile F011 f4 ex= " + ex.toString());
        }
        if(file == null) throw new HsdException(1001, "createFile F011 NullException: File object is null");
        if (file.isExists()) throw new HsdException(1021, "createFile F011 file isExists");

        try
        {
            file.setkeyId("");
            file.create();
            file.setAccessMode(3);
        }
        catch (HsdException ex)
        {
            if (ex.getCode() == 10006) throw ex;
            throw new HsdException(1001,"createFile F011 f5 ex= " + ex.toString());
        }
        catch (Exception ex)
        {
            throw new HsdException(1001,"createFile F011 f5 ex= " + ex.toString());
        }

        updateSessionInfo();
        return file;
    }

    @Override
    public IHsdFile createFile(long sessionId, String fileName, String keyId) throws HsdException
    {
        // Keyed create with the same order as persoCreateFile with keyId. The keyed channel stays
        // enabled after returning.
        byte[] stateList = new byte[]{4};
        if(m_secureState.neitherOfStates(stateList, (byte)stateList.length))
        {
            throw new HsdException(1003, "createFile F012 operation state invalid");
        }
        try {
            isConnectTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1012, "createFile F012 ConnectTimeout");
        }
        try {
            isSessionTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1013, "createFile F012 SessionTimeout");
        }
        if(m_session_id != sessionId)
        {
            throw new HsdException(1013, "createFile F012 sessionId error");
        }

        if(m_current_partition == 0)
        {
            throw new HsdException(10001, "createFile F012 not select partition");
        }

        String Func_id = "F012";
        boolean result = Authenticate_AuthorizationTable(Func_id, fileName, m_current_role);
        if (!result){
            ChangeStateToendSession();
            if(!m_secureState.transitState(2))
            {
                throw new HsdException(-8, "createFile F011 f0 transitState fail");
            }
            throw new HsdException(1014, "createFile F012 Authenticate AuthorizationTable permission denied");
        }

        if(!m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId))
        {
            throw new HsdException(4003,"createFile F012 KeyId: " + keyId + " does not exist");
        }

        SecureFile file;
        try
        {
            file = openFile(fileName);
        }
        catch (Exception ex)
        {
            throw new HsdException(1001, "createFile F012 f4 ex= " + ex.toString());
        }
        if(file == null) throw new HsdException(1001, "createFile F012 NullException: File object is null");
        if (file.isExists()) throw new HsdException(1021, "createFile F012 file isExists");

        if (m_isCryptoEnable)
        {
            try
            {
                switchCryptoModuleMode((byte)3, (byte)0, (byte)0, (byte)0, 0, m_secureAccess.m_cryptoChannel);
            }
            catch (HsdException ex)
            {
                throw new HsdException(1001, "createFile F012 disable autocrypto fail ex= " + ex.toString());
            }
        }

        try
        {
            m_secureAccess.m_cryptoChannel = m_fwcmd.EnableCryptoModuleModeWithKey(keyId);
        }
        catch (Exception ex)
        {
            throw new HsdException(1001, "createFile F012 f3 ex= " + ex.toString());
        }

        try
        {
            file.setkeyId(keyId);
            file.create();
            file.setAccessMode(3);
        }
        catch (HsdException ex)
        {
            if (ex.getCode() == 10006) throw ex;
            throw new HsdException(1001,"createFile F012 f5 ex= " + ex.toString());
        }
        catch (Exception ex)
        {
            throw new HsdException(1001,"createFile F012 f5 ex= " + ex.toString());
        }
        updateSessionInfo();
        return file;
    }

    @Override
    public IHsdFile writeFile(long sessionId, String fileName) throws HsdException {
        // Plain replace. The delete is outside the try below, so its failures reach the caller
        // unwrapped.
        byte[] stateList = new byte[]{4};
        if(m_secureState.neitherOfStates(stateList, (byte)stateList.length))
        {
            throw new HsdException(1003, "writeFile F021 operation state invalid");
        }
        try {
            isConnectTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1012, "writeFile F021 ConnectTimeout");
        }
        try {
            isSessionTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1013, "writeFile F021 SessionTimeout");
        }

        if(m_session_id != sessionId)
        {
            throw new HsdException(1013, "writeFile F021 sessionId error");
        }

        if(m_current_partition == 0)
        {
            throw new HsdException(10001, "writeFile F021 not select partition");
        }

        String Func_id = "F021";
        boolean result = Authenticate_AuthorizationTable(Func_id, fileName, m_current_role);
        if (!result){
            ChangeStateToendSession();
            if(!m_secureState.transitState(2))
            {
                throw new HsdException(-8, "writeFile F021 f0 transitState fail");
            }
            throw new HsdException(1014, "writeFile F021 Authenticate AuthorizationTable permission denied");
        }


        SecureFile file;
        try
        {
            file = openFile(fileName);
        }
        catch (Exception ex)
        {
            throw new HsdException(1001, "writeFile F021 f4 ex= " + ex.toString());
        }
        if(file == null) throw new HsdException(1001, "writeFile F021 NullException: File object is null");

        if (file.isExists())
        {
            file.delete();
        }

        try
        {
            file.setkeyId("");
            file.create();
            file.setAccessMode(3);
        }
        catch (HsdException ex)
        {
            if (ex.getCode() == 10006) throw ex;
            throw new HsdException(1001,"writeFile F021 f5 ex= " + ex.toString());
        }
        catch (Exception ex)
        {
            throw new HsdException(1001,"writeFile F021 f5 ex= " + ex.toString());
        }

        updateSessionInfo();
        return file;
    }

    @Override
    public IHsdFile writeFile(long sessionId, String fileName, String keyId) throws HsdException {
        // Keyed replace. The channel is switched before openFile, and the delete again sits
        // outside the wrapping try.
        byte[] stateList = new byte[]{4};
        if(m_secureState.neitherOfStates(stateList, (byte)stateList.length))
        {
            throw new HsdException(1003, "writeFile F022 operation state invalid");
        }
        try {
            isConnectTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1012, "writeFile F022 ConnectTimeout");
        }
        try {
            isSessionTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1013, "writeFile F022 SessionTimeout");
        }

        if(m_session_id != sessionId)
        {
            throw new HsdException(1013, "writeFile F022 sessionId error");
        }

        if(m_current_partition == 0)
        {
            throw new HsdException(10001, "writeFile F022 not select partition");
        }

        String Func_id = "F022";
        boolean result = Authenticate_AuthorizationTable(Func_id, fileName, m_current_role);
        if (!result){
            ChangeStateToendSession();
            if(!m_secureState.transitState(2))
            {
                throw new HsdException(-8, "writeFile F021 f0 transitState fail");
            }
            throw new HsdException(1014, "writeFile F022 Authenticate AuthorizationTable permission denied");
        }

        if(!m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId))
        {
            throw new HsdException(4003,"writeFile F022 KeyId: " + keyId + " does not exist");
        }

        if (m_isCryptoEnable)
        {
            try
            {
                switchCryptoModuleMode((byte)3, (byte)0, (byte)0, (byte)0, 0, m_secureAccess.m_cryptoChannel);
            }
            catch (HsdException ex)
            {
                throw new HsdException(1001, "writeFile F022 disable autocrypto fail ex= " + ex.toString());
            }
        }

        try
        {
            m_secureAccess.m_cryptoChannel = m_fwcmd.EnableCryptoModuleModeWithKey(keyId);
        }
        catch (Exception ex)
        {
            throw new HsdException(1001, "writeFile F022 f3 ex= " + ex.toString());
        }

        SecureFile file;
        try
        {
            file = openFile(fileName);
        }
        catch (Exception ex)
        {
            throw new HsdException(1001, "writeFile F022 f4 ex= " + ex.toString());
        }
        if(file == null) throw new HsdException(1001, "writeFile F022 NullException: File object is null");

        if (file.isExists())
        {
            file.delete();
        }


        try
        {
            file.setkeyId(keyId);
            file.create();
            file.setAccessMode(3);
        }
        catch (HsdException ex)
        {
            if (ex.getCode() == 10006) throw ex;
            throw new HsdException(1001,"writeFile F022 f5 ex= " + ex.toString());
        }
        catch (Exception ex)
        {
            throw new HsdException(1001,"writeFile F022 f5 ex= " + ex.toString());
        }
        updateSessionInfo();
        return file;
    }


    @Override
    public FileInfo getFileInfo(long sessionId, String fileName) throws HsdException
    {
        // Returns the metadata of an existing file. A missing file fails with 1022.
        byte[] stateList = new byte[]{4};
        if(m_secureState.neitherOfStates(stateList, (byte)stateList.length))
        {
            throw new HsdException(1003, "getFileInfo F031 operation state invalid");
        }
        try {
            isConnectTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1012, "getFileInfo F031 ConnectTimeout");
        }
        try {
            isSessionTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1013, "getFileInfo F031 SessionTimeout");
        }
        if(m_session_id != sessionId)
        {
            throw new HsdException(1013, "getFileInfo F031 sessionId error");
        }

        if(m_current_partition == 0)
        {
            throw new HsdException(10001, "getFileInfo F031 not select partition");
        }

        String Func_id = "F031";
        boolean result = Authenticate_AuthorizationTable(Func_id, fileName, m_current_role);
        if (!result){
            ChangeStateToendSession();
            if(!m_secureState.transitState(2))
            {
                throw new HsdException(-8, "getFileInfo F031 f0 transitState fail");
            }
            throw new HsdException(1014, "getFileInfo F031 Authenticate AuthorizationTable permission denied");
        }


        SecureFile file;
        try
        {
            file = openFile(fileName);
        }
        catch (Exception ex)
        {
            throw new HsdException(1001, "getFileInfo F031 f4 ex= " + ex.toString());
        }
        if(file == null) throw new HsdException(1001, "getFileInfo F031 NullException: File object is null");

        if(!file.isExists()) throw new HsdException(1022, "getFileInfo F031 file " + fileName + " is not Exists");

        FileInfo fi;
        try
        {
            fi = file.getFileInfo();
        }
        catch (Exception ex)
        {
            throw new HsdException(1001, "getFileInfo F031 f5 ex= " + ex.toString());
        }
        updateSessionInfo();
        return fi;
    }

    @Override
    public List<String> getFileList(long sessionId) throws HsdException
    {
        // Lists the names in m_currDir, the directory built during partition selection. A null
        // object name in the authorization check matches any entry.
        byte[] stateList = new byte[]{4};
        if(m_secureState.neitherOfStates(stateList, (byte)stateList.length))
        {
            throw new HsdException(1003, "getFileList F032 operation state invalid");
        }
        try {
            isConnectTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1012, "getFileList F032 ConnectTimeout");
        }
        try {
            isSessionTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1013, "getFileList F032 SessionTimeout");
        }
        if(m_session_id != sessionId)
        {
            throw new HsdException(1013, "getFileList F032 sessionId error");
        }

        if(m_current_partition == 0)
        {
            throw new HsdException(10001, "getFileList F032 not select partition");
        }

        String Func_id = "F032";
        boolean result = Authenticate_AuthorizationTable(Func_id, null, m_current_role);
        if (!result){
            ChangeStateToendSession();
            if(!m_secureState.transitState(2))
            {
                throw new HsdException(-8, "getFileList F032 f0 transitState fail");
            }
            throw new HsdException(1014, "getFileList F032 Authenticate AuthorizationTable permission denied");
        }

        List<String> filelist;
        try{
            filelist = m_currDir.getFileList();
        }
        catch(Exception e)
        {
            throw new HsdException(1001, String.format("getFileList f0 ex=%s",e.toString()));
        }
        updateSessionInfo();
        return filelist;
    }


    @Override
    public void deleteFile(long sessionId, String fileName) throws HsdException
    {
        // Deletes an existing file. A missing file fails with 1022 before any delete is attempted.
        byte[] stateList = new byte[]{4};
        if(m_secureState.neitherOfStates(stateList, (byte)stateList.length))
        {
            throw new HsdException(1003, "deleteFile F041 operation state invalid");
        }
        try {
            isConnectTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1012, "deleteFile F041 ConnectTimeout");
        }
        try {
            isSessionTimeout();
        } catch (HsdException ex) {
            throw new HsdException(1013, "deleteFile F041 SessionTimeout");
        }
        if(m_session_id != sessionId)
        {
            throw new HsdException(1013, "deleteFile F041 sessionId error");
        }

        if(m_current_partition == 0)
        {
            throw new HsdException(10001, "deleteFile F041 not select partition");
        }

        String Func_id = "F041";
        boolean result = Authenticate_AuthorizationTable(Func_id, fileName, m_current_role);
        if (!result){
            ChangeStateToendSession();
            if(!m_secureState.transitState(2))
            {
                throw new HsdException(-8, "deleteFile F041 f0 transitState fail");
            }
            throw new HsdException(1014, "deleteFile F041 Authenticate AuthorizationTable permission denied");
        }


        SecureFile file;
        try
        {
            file = openFile(fileName);
        }
        catch (Exception ex)
        {
            throw new HsdException(1001, "deleteFile F041 f4 ex= " + ex.toString());
        }
        if(file == null) throw new HsdException(1001, "deleteFile F041 NullException: File object is null");

        if(!file.isExists()) throw new HsdException(1022, "deleteFile F041 file " + fileName + " is not Exists");


        try
        {
            file.delete();
        }
        catch (Exception ex)
        {
            throw new HsdException(1001,"deleteFile F041 f5 ex= " + ex.toString());
        }
        updateSessionInfo();
    }
	

	@Override
	public int encryptStream(long sessionId,String keyIndex, InputStream src, OutputStream dst) throws CryptoException{
			
		// Stream encryption with keyIndex. All failures are thrown as CryptoException;
		// HsdException from the authorization check becomes 1014 and from the key query -8. It
		// returns whatever SecureAccess.encryptStream returns.
		byte[] mExpectedAuthState = {4};		
		if( m_secureState.neitherOfStates( mExpectedAuthState, (byte)mExpectedAuthState.length ) )
		{
			throw new CryptoException(1003,"encryptStream F051 operation state invalid");				
		}
		try{		
			isConnectTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new CryptoException(1012,"encryptStream F051 ConnectTimeout");
		}	
		try{		
			isSessionTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new CryptoException(1013,"encryptStream F051 SessionTimeout");
		}	
		
		if ( m_session_id != sessionId )
		{					
			throw new CryptoException(1013,"encryptStream F051 sessionId error");
		}	
		
		if ( m_current_partition == 0 )
		{											
			throw new CryptoException(10001,"encryptStream F051 not select partition");
		}					
		
		String Func_id = "F051";	
		try 
		{
			if ( Authenticate_AuthorizationTable(Func_id, keyIndex, m_current_role) == false )
			{
				ChangeStateToendSession();
				if(m_secureState.transitState(2) == false)
				{					
					throw new CryptoException(-8,"encryptStream F051 f0 transitState fail");
				}			

				throw new CryptoException(1014,"encryptStream F051 Authenticate AuthorizationTable permission denied");
			}
		} 
		catch (HsdException hsdex) 
		{
			throw new CryptoException(1014,"encryptStream F051 Authenticate_AuthorizationTable fail" + hsdex.toString());
		}	
		
		boolean exists;
		try 
		{
			exists = m_fwcmd.QueryKeyStoreEntry( m_current_partition,keyIndex );
		} 
		catch (HsdException hsdex) 
		{
			throw new CryptoException(-8,"encryptStream F051 QueryKeyStoreEntry fail" + hsdex.toString());
		}
		if ( exists == false )
		{
			throw new CryptoException(4003,"encryptStream F051 KeyId: " +keyIndex + " does not exist");		
		}
		
		int out = 0;
		try 
		{
			out = m_secureAccess.encryptStream( keyIndex,src,dst );
		} 
		catch (Exception ex){
			throw new CryptoException(1001,"encryptStream F051 f5 ex= " + ex.toString());
		}
		updateSessionInfo();
		
		return out;	
	}	
	
	@Override
	public int decryptStream(long sessionId,String keyIndex, InputStream src, OutputStream dst) throws CryptoException{

		// Mirror of encryptStream for decryption, with function id F052 and the same error
		// mapping.
		byte[] mExpectedAuthState = {4};		
		if( m_secureState.neitherOfStates( mExpectedAuthState, (byte)mExpectedAuthState.length ) )
		{
			throw new CryptoException(1003,"decryptStream F052 operation state invalid");				
		}
		try{		
			isConnectTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new CryptoException(1012,"decryptStream F052 ConnectTimeout");
		}	
		try{		
			isSessionTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new CryptoException(1013,"decryptStream F052 SessionTimeout");
		}	
		
		if ( m_session_id != sessionId )
		{					
			throw new CryptoException(1013,"decryptStream F052 sessionId error");
		}	
		
		if ( m_current_partition == 0 )
		{					
			throw new CryptoException(10001,"decryptStream F052 not select partition");
		}					
		
		String Func_id = "F052";	
		try 
		{
			if ( Authenticate_AuthorizationTable(Func_id, keyIndex, m_current_role) == false )
			{
				ChangeStateToendSession();
				if(m_secureState.transitState(2) == false)
				{					
					throw new CryptoException(-8,"decryptStream F052 f0 transitState fail");
				}			
	
				throw new CryptoException(1014,"decryptStream F052 Authenticate AuthorizationTable permission denied");
			}
		} 
		catch (HsdException hsdex) 
		{
			throw new CryptoException(1014,"decryptStream F052 Authenticate_AuthorizationTable fail" + hsdex.toString());
		}	

		boolean exists;
		try 
		{
			exists = m_fwcmd.QueryKeyStoreEntry( m_current_partition,keyIndex );
		} 
		catch (HsdException hsdex) 
		{
			throw new CryptoException(-8,"decryptStream F052 QueryKeyStoreEntry fail" + hsdex.toString());
		}
		if ( exists == false )
		{
			throw new CryptoException(4003,"decryptStream F052 KeyId: " +keyIndex + " does not exist");		
		}
		
		int out = 0;
		try 
		{
			out = m_secureAccess.decryptStream( keyIndex,src,dst );
		} 
		catch (Exception ex){
			throw new CryptoException(1001,"decryptStream F052 f5 ex= " + ex.toString());
		}
		updateSessionInfo();
		
		return out;			
	}	
	
	@Override
	public byte[] genTransactionAuthCode(long sessionId,String keyIndex, byte[] msg) throws HsdException{			
		
		// Computes a transaction code with a key that must exist and must use algorithm 1 or 2
		// with cipher mode 6. Unlike the stream methods, it does not refresh the access time at
		// the end.
		byte[] mExpectedAuthState = {4};		
		if( m_secureState.neitherOfStates( mExpectedAuthState, (byte)mExpectedAuthState.length ) )
		{
			throw new HsdException(1003,"genTransactionAuthCode T001 operation state invalid");				
		}
		try{		
			isConnectTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new HsdException(1012,"genTransactionAuthCode T001 ConnectTimeout");
		}	
		try{		
			isSessionTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new HsdException(1013,"genTransactionAuthCode T001 SessionTimeout");
		}	
		
		if ( m_session_id != sessionId )
		{					
			throw new HsdException(1013,"genTransactionAuthCode T001 sessionId error");
		}	
		
		if ( m_current_partition == 0 )
		{					
			throw new HsdException(10001,"genTransactionAuthCode T001 not select partition");
		}					
		
		String Func_id = "T001";	
		
		if ( Authenticate_AuthorizationTable(Func_id, keyIndex, m_current_role) == false )
		{
			ChangeStateToendSession();
			if(m_secureState.transitState(2) == false)
			{					
				throw new HsdException(-8,"genTransactionAuthCode T001 f0 transitState fail");
			}			

			throw new HsdException(1014,"genTransactionAuthCode T001 Authenticate AuthorizationTable permission denied");
		}
			
		
		if ( m_fwcmd.QueryKeyStoreEntry( m_current_partition,keyIndex ) == false )
		{
			throw new HsdException(4003,"genTransactionAuthCode T001 KeyId: " +keyIndex + " does not exist");					
		}
		
		// The returned length is ignored. The checks below read fixed offsets 3 and 4 straight
		// from the shared response buffer.
		m_fwcmd.ReadKeyStoreEntryInfo( m_current_partition,keyIndex );
		
		// byte 3: algorithm (1 = DES, 2 = TDES), byte 4: cipher mode (6 = CBC)
		if (m_pbResponseBuffer[3] != 1 && m_pbResponseBuffer[3] != 2)				
		{
			throw new HsdException(4003,"genTransactionAuthCode T001 KeyId: " +keyIndex + " algorithm not DES or TDES");		
		}	
		if (m_pbResponseBuffer[4] != 6)				
		{
			throw new HsdException(4003,"genTransactionAuthCode T001 KeyId: " +keyIndex + " CipherMode not CBC");		
		}						
		
		byte[] StreamAuthdata = null;
		try 
		{
			StreamAuthdata = m_fwcmd.genTransactionAuthCode(m_current_partition,keyIndex, msg);
		} 
		catch (Exception ex){
			throw new HsdException(1001,"genTransactionAuthCode T001 f5 ex= " + ex.toString());
		}

		
		return StreamAuthdata;
		
	}

	@Override
	public byte[] encryptTransactionMessage(long sessionId,String keyIndex, byte[] msg) throws HsdException
	{
		
		// Encrypts a transaction message with an existing key. There is no algorithm check here,
		// and no refresh of the access time afterwards.
		byte[] mExpectedAuthState = {4};		
		if( m_secureState.neitherOfStates( mExpectedAuthState, (byte)mExpectedAuthState.length ) )
		{
			throw new HsdException(1003,"encryptTransactionMessage T002 operation state invalid");				
		}
		try{		
			isConnectTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new HsdException(1012,"encryptTransactionMessage T002 ConnectTimeout");
		}	
		try{		
			isSessionTimeout();
		}
		catch (HsdException hsdex) 
		{
			throw new HsdException(1013,"encryptTransactionMessage T002 SessionTimeout");
		}	
		
		if ( m_session_id != sessionId )
		{					
			throw new HsdException(1013,"encryptTransactionMessage T002 sessionId error");
		}	
		
		if ( m_current_partition == 0 )
		{					
			throw new HsdException(10001,"encryptTransactionMessage T002 not select partition");
		}					
		
		String Func_id = "T002";	
		
		if ( Authenticate_AuthorizationTable(Func_id, keyIndex, m_current_role) == false )
		{
			ChangeStateToendSession();
			if(m_secureState.transitState(2) == false)
			{					
				throw new HsdException(-8,"encryptTransactionMessage T002 f0 transitState fail");
			}			

			throw new HsdException(1014,"encryptTransactionMessage T002 Authenticate AuthorizationTable permission denied");
		}
			
		
		if ( m_fwcmd.QueryKeyStoreEntry( m_current_partition,keyIndex ) == false )
		{
			throw new HsdException(4003,"encryptTransactionMessage T002 KeyId: " +keyIndex + " does not exist");					
		}
		
		byte[] EncMSG = null;
		try 
		{
			EncMSG = m_fwcmd.encryptTransactionMessage(m_current_partition, keyIndex, msg);
		} 
		catch (Exception ex){
			throw new HsdException(1001,"encryptTransactionMessage T002 f5 ex= " + ex.toString());
		}

		
		return EncMSG;
		
	}
	
	/*********************************************************
	Name:		Reset_Partition	
	Description:	  Selects the SFS application on the card and asks the
					  firmware to reset the partition.
	**********************************************************/
	public void Reset_Partition(boolean IsResetAll,int RoleID,byte adminpwdlen,byte pbadminpwd[] ) throws HsdException
	{
		// Takes raw password bytes and checks only the length limit. needclose never changes, so
		// the tunnel is always closed afterwards through checkFinish(true), leaving the state
		// machine in Uninitialed.
		if( adminpwdlen > 24 )
		{
			throw new HsdException(-1,"Reset_Partition argu invalid");		
		}	
		
		boolean needclose = true;
		
		checkInited();
		try
		{
			/////////////////////////////////SELECT application by AID	
			byte[] pbapdu = new byte[15];			
			
			pbapdu[0] = (byte)0x80 ;
			pbapdu[1] = (byte)0xA4;
			pbapdu[2] = (byte)0x04;
			pbapdu[3] = (byte)0x00;
			pbapdu[4] = (byte)0x0a;
			
			pbapdu[5] = (byte)0x50;
			pbapdu[6] = (byte)0x48;
			pbapdu[7] = (byte)0x49;
			pbapdu[8] = (byte)0x53;	
			pbapdu[9] = (byte)0x4F;
			pbapdu[10] = (byte)0x4E;
			pbapdu[11] = (byte)0x2D;
			pbapdu[12] = (byte)0x53;
			pbapdu[13] = (byte)0x46;
			pbapdu[14] = (byte)0x53;
			
			
			long[] presplen = new long[2];
			// The application must be selected before the reset command is sent.
			transfer(pbapdu,  pbapdu.length, presplen);
			/////////////////////////////////SELECT application by AID	
			
			m_fwcmd.Reset_Partition(IsResetAll,RoleID,adminpwdlen,pbadminpwd);
		
		}
		catch (Exception ex){			
			if(needclose)
			{
				checkFinish(true);
			}
			throw new HsdException(-8,"Reset_Partition f5 ex= " + ex.toString());
		}	
		
		if(needclose)
		{
			checkFinish(true);
		}
	}
	
	byte[] parseSecureStringNew(ISecureString pinCode) throws HsdException{

		
		// Every password buffer is exactly 24 bytes. Unused positions hold 0xFF, so shorter
		// passwords are padded rather than truncated.
		byte[] pbpin = new byte[24];
	
		int dwLoop = 0;
		for( dwLoop=0; dwLoop<24; ++dwLoop ){
			pbpin[dwLoop] = (byte)0xFF;
		}	
		try 
		{
			
			int pinlen = pinCode.size();
			// Example: "123456" gives six bytes from the characters followed by eighteen 0xFF
			// bytes. A length outside 6..24 is thrown as -8, caught below and rethrown as -8 with
			// the first message nested inside.
			if( 6 > pinlen || pinlen > 24 ) 
			{
				throw new HsdException(-8,"parseSecureStringNew pincode len invalid");
			}
			for( dwLoop=0; dwLoop<pinlen; ++dwLoop ){
				// Each char is narrowed to its low 8 bits, so characters above 0xFF lose their
				// high byte.
				pbpin[dwLoop] = (byte)pinCode.getCharAt( dwLoop );
			}
 
			return pbpin;
		} 
		catch (Exception ex){
			throw new HsdException(-8," parseSecureStringNew " + ex.toString());
		}		
		
	}
	
	/***********************************************************************************************
	Opens a secure file by name.
	**********************************************************************************************/
    public SecureFile openFile(String fileName) throws HsdException{

    	try
    	{
    		// Only the long-name length is validated. No device I/O happens in openFile.
    		FatDevice.checkMaxLfnLen(fileName);
    	}
    	catch (Exception ex)
    	{		
    		throw new HsdException(0," SecureSdDisk2.openFile f1 " + ex.toString());
    	}

    	// Refreshing here means every file operation counts as activity as soon as the file object
    	// is built.
    	updateSessionInfo();		
		SecureFile hfile = new SecureFile(this,fileName);
		
		if (hfile == null){
			throw new HsdException(1,"f1 openFile alloc fail ");
		}	
		
     	return hfile;
 
    }

    
    
    public void inquireInfo() throws Exception
    {    	    	
    	
    	// Fills mdiskInfo, from which the cluster size and both transfer limits are derived below.
    	m_fwcmd.inquireInfo222(mdiskInfo);
				    	
    	Log.d(TAG, "inquireInfo mtotalDataClusters: "   + mdiskInfo.mtotalDataClusters);
    	Log.d(TAG, "inquireInfo mclustersize: "         + mdiskInfo.mclustersize);
    	Log.d(TAG, "inquireInfo mtotalFATClusters: "         + mdiskInfo.mtotalFATClusters);
    	
		m_clustersize = mdiskInfo.mclustersize;
    			    			
    			
    	// 8192-byte clusters allow 3 per transfer and 16384-byte clusters allow 1; any other size
    	// falls back to 3. Example: 8192 gives a firmware buffer of 24576 bytes and a transfer
    	// buffer of 25088, both below the 33280-byte response buffer.
    	if(m_clustersize == 0x2000){
    		
    		m_MaxTransferClusters =3;
    		    		
    	}
    	else if(m_clustersize == 0x4000){
    		
    		m_MaxTransferClusters =1;
    		
    	}
    	else 
    	{
    		
    		m_MaxTransferClusters =3;
    		
    	}
  
    	              		
    	m_MaxDirOffset = m_clustersize / 64;
    	
    	m_MaxFWBufferSize = m_clustersize * m_MaxTransferClusters;
    	m_MaxTransferBufferSize = m_MaxFWBufferSize + 512;
    	m_FatEntryPerCluster = m_clustersize / 4;
	
    	Log.d(TAG, "inquireInfo m_MaxTransferClusters:" + m_MaxTransferClusters);
    	Log.d(TAG, "inquireInfo m_MaxDirOffset:"        + m_MaxDirOffset);
    	Log.d(TAG, "inquireInfo m_MaxFWBufferSize:"     + m_MaxFWBufferSize);
    	Log.d(TAG, "inquireInfo m_MaxTransferBufferSize:"     + m_MaxTransferBufferSize);
    	Log.d(TAG, "inquireInfo m_FatEntryPerCluster:"     + m_FatEntryPerCluster);
    	

    	
    }

    
    
    /**
     * Full MF-then-ADF selection: reads the partition table if empty, refreshes geometry, selects
     * the partition and its MF, builds the file system from the MF listing, then selects the ADF
     * found in the new root entry.
     */
    public void selectPartitionTemp(int pid) throws Exception
    {


    	
        SecureString pincode = MyUtility.generateSecureString("Example SD Card");
		
        // Run for its length check; the returned bytes are not used, and parseSecureString clears
        // pincode afterwards.
        parseSecureString(pincode);  
    	
    	
		PartitionItem PtnItem = null;
		
		
		if( m_PartitionTb.size() == 0 )
		{
			m_fwcmd.ReadPartitionTable();					
		}
		

		
		inquireInfo();
									
		for(int i=0;i<m_PartitionTb.size() ; i++)
		{
			if ( pid == m_PartitionTb.get(i).Partition_ID)
			{
				PtnItem = m_PartitionTb.get(i);	
				break;
			}
		}	
		if ( PtnItem == null )
		{
			throw new HsdException(0," selectPartitionTemp partition id invalid !!! ");		
		}

    	m_fwcmd.SelectPartition(pid);
    	
    	
    	int mf_fid = 1;
    	// The MF header sits at the partition's Starting_Cluster. Example: Starting_Cluster 100
    	// gives 100.
    	int mf_fh_cluster = PtnItem.Starting_Cluster + 0;
    	
    	
    	int i = PtnItem.Starting_Cluster + 1;
    	
    	
    	

    	m_fwcmd.selectPartitionMf(mf_fid,mf_fh_cluster);
    	
    	m_fwcmd.releaseFile(true,0);
    	initFatByPartition(pid,"app_1");
    	    	    	

        // Read from m_currDir, which initFatByPartition has just rebuilt, so selectPartitionAdf
        // targets the ADF of this partition.
        int adf_fid = m_currDir.getSelfEntry().getFileId();
        int adf_fh_cluster = m_currDir.getSelfEntry().getFileheaderCluster();
        int adf_data_cluster = m_currDir.getSelfEntry().getStartCluster();
    	    	

    	

    	m_fwcmd.selectPartitionAdf(mf_fid,mf_fh_cluster,adf_fid,adf_fh_cluster);    		    	
    	    	   	
    }

    
    /**
     * Builds the file system from the MF of the device rather than a partition. It lists cluster
     * 1, parses the ADF entry, selects the ADF and creates the FatDevice with the fixed cluster
     * values 8 and 9.
     */
    public  void initFat(String rootname) throws Exception{

    	m_fwcmd.selectMf();
    	
  	  	m_pclusters[0] = 1;
  	  	// The listing fills the shared response buffer and returns its length, which the parser
  	  	// uses straight away.
  	  	int tmplen = m_fwcmd.listDirentries(m_pclusters, 0, 1, m_pbResponseBuffer, 0, m_MaxTransferBufferSize);
	  	FatDirEntry adfroot = FatDirectory.parseAdfDirentry(m_pbResponseBuffer,tmplen);			
	  	adfroot.getLength();
	    	
	  	try{    		

    		m_fwcmd.selectAdf();
 			
  	 		m_fatdev = FatDevice.initFat(adfroot ,this,m_fwcmd,mdiskInfo.mtotalFATClusters,rootname, 8,
 		    		9,m_MaxFWBufferSize);
	  	 		
		    m_currDir = m_fatdev.getAdfdir();
		    if((m_currDir == null)){
		    	throw new HsdException(0,"initFat f1 ");	    			
		    }
				    	
			m_fatdev.setAdfChain();	    	

  	     		
  	 	}  catch (IOException ex) {   		
			    		throw  new HsdException(0,ex.toString() + " initFat fail ");
		}	    	
    	
    }
    
    /**
     * Example with Starting_Cluster 100: the MF header is cluster 100 and the MF data cluster 101.
     * The ADF entry is parsed from the listing of cluster 101, and its own header and data
     * clusters are passed to FatDevice.initFat.
     */
    public  void initFatByPartition(int partition_id,String rootname) throws Exception{
		PartitionItem PtnItem = null;
		for(int i=0;i<m_PartitionTb.size() ; i++)
		{
			if ( partition_id == m_PartitionTb.get(i).Partition_ID)
			{
				PtnItem = m_PartitionTb.get(i);	
				break;
			}
		}	
		if ( PtnItem == null )
		{
			throw new HsdException(0," initFatByPartition partition id invalid !!! ");		
		}
    	
    	int mf_fid = 1;
    	int mf_fh_cluster = PtnItem.Starting_Cluster + 0;
    	int mf_data_cluster = PtnItem.Starting_Cluster + 1;
    	
    	
    	

    	m_fwcmd.selectPartitionMf(mf_fid,mf_fh_cluster);
    	
    	
    	
  	  	m_pclusters[0] = mf_data_cluster;
  	  	int tmplen = m_fwcmd.listDirentries(m_pclusters, 0, 1, m_pbResponseBuffer, 0, m_MaxTransferBufferSize);
	  	FatDirEntry adfroot = FatDirectory.parsePartitionAdfDirentry(rootname,mf_data_cluster,m_pbResponseBuffer,tmplen);			
	  	adfroot.getLength();
        int adf_fid = adfroot.getFileId();
        int adf_fh_cluster = adfroot.getFileheaderCluster();
        int adf_data_cluster = adfroot.getStartCluster();
	    	
	  	try{    		

    		m_fwcmd.selectPartitionAdf(mf_fid,mf_fh_cluster,adf_fid,adf_fh_cluster);
 			
    		    		
			m_fatdev = FatDevice.initFat(adfroot,this,m_fwcmd,mdiskInfo.mtotalFATClusters,rootname, adf_fh_cluster,
    		adf_data_cluster,m_MaxFWBufferSize);
 		    		    		
		    m_currDir = m_fatdev.getAdfdir();
		    if((m_currDir == null)){
		    	throw new HsdException(0,"initFatByPartition f1 ");	    			
		    }
		    
		    
			m_fatdev.setAdfChain();	    	

  	     		
  	 	}  catch (IOException ex) {   		
			    		throw  new HsdException(0,ex.toString() + " initFatByPartition fail ");
		}	    	
    	
    }
    
    /**
     * Partition selection without the MF and ADF commands. It reads the table if empty, refreshes
     * geometry, selects the partition, releases the open file and builds the file system from a
     * synthetic ADF entry.
     */
    public void selectPartition_NoMfAdf(int pid) throws Exception
    {
		PartitionItem PtnItem = null;
		
		// An existing table is reused without rereading, so partitions changed on the device after
		// the first read are not seen here.
		if( m_PartitionTb.size() == 0 )
		{
			m_fwcmd.ReadPartitionTable();					
		}
		
		inquireInfo();
									
		for(int i=0;i<m_PartitionTb.size() ; i++)
		{
			if ( pid == m_PartitionTb.get(i).Partition_ID)
			{
				PtnItem = m_PartitionTb.get(i);	
				break;
			}
		}	
		if ( PtnItem == null )
		{
			throw new HsdException(0," selectPartition_NoMfAdf partition id invalid !!! ");		
		}

    	m_fwcmd.SelectPartition(pid);
    	
    	m_fwcmd.releaseFile(true,0);
    	    		    						
		initFatByPartition_NoMfAdf(pid,"app_1");					
						    	  	
    }
    
    /**
     * Skips reading the MF by building the ADF entry from fixed values.
     */
    public  void initFatByPartition_NoMfAdf(int partition_id,String rootname) throws Exception{
		PartitionItem PtnItem = null;
		for(int i=0;i<m_PartitionTb.size() ; i++)
		{
			if ( partition_id == m_PartitionTb.get(i).Partition_ID)
			{
				PtnItem = m_PartitionTb.get(i);	
				break;
			}
		}	
		if ( PtnItem == null )
		{
			throw new HsdException(0," initFatByPartition_NoMfAdf partition id invalid !!! ");		
		}
    	
		/* the ADF entry is built from fixed values instead of being read from the MF */
    	int adf_fid = 5;
    	int adf_datasize = 512;
    	// Example: 4000 total data clusters and Starting_Cluster 100 give header cluster 4001 and
    	// data cluster 100.
    	int adf_fh_cluster = mdiskInfo.mtotalDataClusters + 1;/*目录头*/
    	int adf_data_cluster = PtnItem.Starting_Cluster;/*目录数据都是第一个*/
    	int mf_data_cluster = 0;
    	int moffset = 0;		
  	 	byte[] mlfn  = new byte[64];
  	 	if (mlfn == null){
  	 		throw  new IOException("initFatByPartition_NoMfAdf f1");
  	 	}
  	 	
  	 	FatDirEntry adfroot = FatDirEntry.createDirEntry222(adf_datasize,adf_fid, (byte)2, 
	    		SfsCommon.g_pbCommonDate,SfsCommon.g_pbCommonAsa,adf_fh_cluster,adf_data_cluster, rootname, "", 9999,  false,   
				 mf_data_cluster, moffset,  mlfn, (byte)1, null);  	 
	    	  	 
  	 	try{    		
  	 		m_fatdev = FatDevice.initFat(adfroot,this,m_fwcmd,mdiskInfo.mtotalFATClusters,rootname, adf_fh_cluster,
  	 				adf_data_cluster,m_MaxFWBufferSize);
  	 		
		    m_currDir = m_fatdev.getAdfdir();
		    if((m_currDir == null)){
		    	throw new HsdException(0,"initFatByPartition_NoMfAdf f1 ");	    			
		    }
		    
		    
			m_fatdev.setAdfChain();	    	

  	     		
  	 	}  catch (IOException ex) {   		
			    		throw  new HsdException(0,ex.toString() + " initFatByPartition_NoMfAdf fail ");
		}	    	
    	
    }
	
	
	/**
	 * pbbuf is not read. The table is always the same five entries: "*" for role 1002, and "P00*",
	 * "P03*", "F00*" and "F03*" for table role 9999, which Authenticate_role_id treats as matching
	 * any role.
	 */
	public int parseAuthorizationTable(byte[] pbbuf) throws HsdException{
		m_AuthorizationTb.clear();
		String[] funcs_id_list = {"*", "P00*", "P03*", "F00*", "F03*"};  
		String[] obj_name_list = {"*", "*"   , "*"   , "*"   , "*"   };  
		int[] role_id_list     = {1002, 9999 , 9999  , 9999  , 9999  }; 
		for(int i=0;i<5;i++){
			AuthorizationItem AuthItem = new  AuthorizationItem();
			AuthItem.funcs_id = funcs_id_list[i];
			AuthItem.obj_name = obj_name_list[i];
			AuthItem.role_id = role_id_list[i];
			m_AuthorizationTb.add(AuthItem);
		}
		for(int i = 0 ;i < m_AuthorizationTb.size();i++){
			Log.d(TAG, m_AuthorizationTb.get(i).funcs_id+" "+m_AuthorizationTb.get(i).obj_name+" role_id:"+m_AuthorizationTb.get(i).role_id);
		}
		return 0;
	}
	
	
	/**
	 * Returns true on the first entry that matches function id, object name and role together.
	 * Flags left over from earlier entries cannot cause a false pass, because each check is gated
	 * by the ones before it.
	 */
	public boolean Authenticate_AuthorizationTable(String funcs_id,String obj_name,int role_id) throws HsdException
	{
		boolean Isfuncs_match    = false;
		boolean IsObjname_match  = false;
		boolean IsRoleid_match   = false;
		boolean AuthenticatePass = false;
		
		for(int i = 0 ;i < m_AuthorizationTb.size();i++)
		{
			// Example with the fixed table and role 5 calling F001: the "*" entry fails on role
			// 1002, "P00*" and "P03*" fail on the prefix, and "F00*" matches with role 9999, so
			// access is granted. F011 for role 5 matches no entry and is denied.
			Isfuncs_match = Authenticate_Funcsid( m_AuthorizationTb.get(i).funcs_id, funcs_id);
			if(Isfuncs_match)
			{
				IsObjname_match = Authenticate_Objname( m_AuthorizationTb.get(i).obj_name, obj_name);
			}
			if(Isfuncs_match&&IsObjname_match)
			{
				IsRoleid_match  = Authenticate_role_id( m_AuthorizationTb.get(i).role_id, role_id);
			} 
			if(Isfuncs_match&&IsObjname_match&&IsRoleid_match)
			{
				AuthenticatePass =true;
				break;
			}
		}
		
		return AuthenticatePass;
	}
	
	/**
	 * "*" matches anything. A pattern with "*" compares only the part before it with the
	 * same-length prefix of funcs_id. Otherwise the comparison is exact. Example: "P00*" matches
	 * "P001" but not "P011".
	 */
	public boolean Authenticate_Funcsid(String AuTb_funcs_id,String funcs_id){

		boolean matched = true;
		if (!AuTb_funcs_id.equals("*")) {
			String sub_AuTb_funcs_id ;
			String sub_funcs_id ;
			if(AuTb_funcs_id.indexOf("*")!=-1){
				sub_AuTb_funcs_id=AuTb_funcs_id.substring(0, AuTb_funcs_id.indexOf("*"));
				sub_funcs_id=funcs_id.substring(0, sub_AuTb_funcs_id.length());
			    if(!sub_AuTb_funcs_id.equals(sub_funcs_id))
			    	matched=false;
			}else{
				if(!AuTb_funcs_id.equals(funcs_id) )
			    	matched=false;
			}
		}
		return matched;
	}
	
	/**
	 * A null obj_name matches every entry, which is how methods with no object name pass.
	 * Otherwise the same prefix rules as for function ids apply.
	 */
	public boolean Authenticate_Objname(String AuTb_obj_name, String obj_name){
		 
		boolean matched = true;
		if (obj_name!=null) {
			if (!AuTb_obj_name.equals("*")) {
				String sub_AuTb_obj_name;
				String sub_obj_name;
				if(AuTb_obj_name.indexOf("*")!=-1){
				    sub_AuTb_obj_name=AuTb_obj_name.substring(0, AuTb_obj_name.indexOf("*"));
				    sub_obj_name=obj_name.substring(0, sub_AuTb_obj_name.length());
					if(!sub_AuTb_obj_name.equals(sub_obj_name))
							matched=false;
				}else{
					if(!AuTb_obj_name.equals(obj_name) )
							matched=false;
				}
			}
		}
		return matched;
	}
	
	public boolean Authenticate_role_id(int AuTb_role_id, int role_id){
		
		// A table role of 9999 matches any role; any other table value must equal role_id exactly.
		if ((AuTb_role_id != 9999) && (AuTb_role_id != role_id)){
		   return false;
		}else
		   return true;
	} 
	
	/**
	 * Clears the session fields and switches off auto crypto but does not change the state.
	 * Callers follow it with a transition to 2. If the disable fails, the fields are already
	 * cleared while m_isCryptoEnable stays true.
	 */
	public void ChangeStateToendSession() throws HsdException {
			m_session_id = 0;
			m_current_role = -1;
			m_current_partition = 0;
			if (m_isCryptoEnable) {
				try {
					switchCryptoModuleMode((byte) 3, (byte) 0, (byte) 0, (byte) 0,
							0, m_secureAccess.m_cryptoChannel);
				} catch (HsdException ex) {
					throw new HsdException(1001,
							"ChangeStateToendSession kDisableCryptoModule fail ex= " + ex.toString());
				}
				m_isCryptoEnable = false;
			}
	}
    
	public void Read_Partition_Table() throws HsdException
	{
		// Reads the table and logs each partition's id and cluster range.
		m_fwcmd.ReadPartitionTable();
		
		for(int i=0;i<m_PartitionTb.size();i++){
			Log.d(TAG, "Pid: "+m_PartitionTb.get(i).Partition_ID +" Start:"+m_PartitionTb.get(i).Starting_Cluster+" End:"+m_PartitionTb.get(i).Ending_Cluster);
		}
	}

	/**
	 * mode 0 enables the crypto module, mode 3 disables it on the given channel.
	 * On enable, returns the number of available keys.
	 */
	public int switchCryptoModuleMode(byte mode, byte algorithm, byte cipherMode, byte paddingMode, int keyLength,
			byte channelnum) throws HsdException {
		// Builds the crypto-mode command in m_pbCmndBuffer. The header comes from the command
		// table with mode written at byte 3 and the data length at byte 4. Enabling with algorithm
		// 0, cipher 6, strength 1, padding 12 sends 5 header bytes plus 9 data bytes (0, 6, 1, 12,
		// 1 and four zeros), 14 in total; disabling channel 1 sends 5 plus one byte, 6 in total.
		byte[] pbapdubuf;
		long[] prespbuflen;
		int retval = 0;
		if ((mode != 0) && (mode != 3)) {
			throw new HsdException(-1, "argu invalid");
		}
		// Checked for both modes, which is why enable callers pass channel 0.
		if (channelnum < 0 || channelnum > 1) {
			throw new HsdException(-1, "switchCryptoModuleMode; f1");
		}

		Log.d(TAG, "switchCryptoModuleMode: p2: " + mode);
		byte SecurityStrength = 0;
		// Key length maps to security strength: 64 to 0, 128 to 1, 192 to 2, 256 to 3, 1024 to 4
		// and 2048 to 5. Anything else throws code 0 before anything is sent.
		if (mode == 0) {
			if (keyLength == 64)
				SecurityStrength = 0;
			else if (keyLength == 128)
				SecurityStrength = 1;
			else if (keyLength == 192)
				SecurityStrength = 2;
			else if (keyLength == 256)
				SecurityStrength = 3;
			else if (keyLength == 1024)
				SecurityStrength = 4;
			else if (keyLength == 2048)
				SecurityStrength = 5;
			else
				throw new HsdException(0, "switchCryptoModuleMode: kEnableCryptoModule KeyLength invalid ");
		}
		pbapdubuf = m_pbCmndBuffer;
		// Zeroing the first 1024 bytes supplies the four trailing zero bytes of the enable
		// command.
		for (int k = 0; k < 1024; k++) {
			pbapdubuf[k] = 0;
		}
		prespbuflen = new long[2];
		try {
			int offset = 0;
			System.arraycopy(Gti2Common.m_pbSFSCmnds[11], 0, pbapdubuf, offset, 5);
			pbapdubuf[offset + 3] = mode;
			offset += 5;
			switch (mode) {
			case 0: {
				pbapdubuf[offset++] = algorithm;
				pbapdubuf[offset++] = cipherMode;
				pbapdubuf[offset++] = SecurityStrength;
				pbapdubuf[offset++] = paddingMode;
				pbapdubuf[offset++] = 1;
				offset += 4;
				pbapdubuf[4] = 9; 
				break;
			}
			case 3: {
				pbapdubuf[offset++] = channelnum;
				pbapdubuf[4] = 1;
				break;
			}
			default: {
				break;
			}
			}
			int apdulen = offset;
			transfer(pbapdubuf, apdulen, prespbuflen);
		} catch (IndexOutOfBoundsException e) {
			throw new HsdException(-5, "switchCryptoModuleMode: f2" + e.toString());
		} catch (HsdException e) {
			throw new HsdException(-5, "switchCryptoModuleMode f3; " + e.toString());
		}

		if (mode == 0) {
			// The channel is recorded before the range check, so an out-of-range value is stored
			// even though -5 is then thrown.
			byte tmp = m_pbResponseBuffer[0];
			m_secureAccess.m_cryptoChannel = tmp;
			if ((tmp < 0) || (tmp > 1)) {
				throw new HsdException(-5, "switchCryptoModuleMode f4;");
			}
			// Bytes 1 and 2 form a big-endian count. Example: 0x00 then 0x20 gives 32. Disable
			// returns 0.
			retval = ((m_pbResponseBuffer[1] & 0xff) << 8);
			retval |= (m_pbResponseBuffer[2] & 0xff);
		}
		return retval;
	}
	/**
	 * Looks up a file in the current directory after validating the name length. It does not
	 * refresh the access time.
	 */
	public FatFile searchAndOpen(String fileName , byte filetype) throws HsdException {
		FatFile file;
		try {
			FatDevice.checkMaxLfnLen(fileName);
		}
		catch (Exception e) {
			throw new HsdException(0," searchAndOpen.openFile f1 " + e.toString());
		}
		file = this.m_currDir.getFile(fileName,filetype);
		return file;			
	}
	 /**
	  * Validates the name length and asks the current directory. Any failure is reported as code
	  * 0, and the access time is refreshed only on success.
	  */
	 public boolean isFileExists(String filename) throws HsdException{
		boolean isfound =true;
		try
		{
	    	FatDevice.checkMaxLfnLen(filename);
	    	isfound = this.m_currDir.isFileExists(filename);
		}
		catch(Exception e)
		{
			throw new HsdException(0," SecureSdDisk2 ;isFileExists f0 "+e.toString());
		}
		this.updateSessionInfo();
		return isfound;	
	 }
	 
	 /**
	  * Forwards both flags to FatDevice.syncDev unchanged.
	  */
	 public void syncData(boolean forcesyncall , boolean doublecheck) throws Exception {
	        m_fatdev.syncDev(forcesyncall ,doublecheck);
	}

	/** 
	 * PIN: 8~24 bytes (UTF-8); the remaining bytes are filled with 0xFF.
	 */
	  byte[] parseSecureString(ISecureString pinCode) throws HsdException {
		// The characters are converted to UTF-8 and the result must be 8 to 24 bytes. Example:
		// "abcdefgh" gives 8 bytes followed by 16 bytes of 0xFF. The caller's secure string is
		// cleared on success.
		byte[] pbpin ;
		int dwLoop;
		pbpin = new byte[24];
		for (dwLoop = 0; dwLoop < 24; dwLoop++)
			pbpin[dwLoop] = (byte) 0xff;
		String strPinCode = "";
		for (dwLoop = 0; dwLoop < pinCode.size(); dwLoop++) {
			strPinCode = strPinCode + pinCode.getCharAt(dwLoop);
		}
		try {

			Log.d(TAG, "strPinCode pinlen: " + strPinCode.length());
			byte[] byTmp = strPinCode.getBytes("UTF-8");
			int pinlen = byTmp.length;
			Log.d(TAG, "parseSecureString pinlen: " + pinlen);

			if (8 > pinlen || pinlen > 24) {
				throw new HsdException(-8, "parseSecureString pincode len invalid");
			}
			
			// The copy runs over the character count, which equals the byte count only for
			// single-byte UTF-8 characters.
			for (dwLoop = 0; dwLoop < strPinCode.length(); dwLoop++) {
				pbpin[dwLoop] = byTmp[dwLoop];
			}
			pinCode.clear();			
			return pbpin;
			
		} catch (Exception ex) {
			throw new HsdException(-8, " parseSecureString " + ex.toString());
		}

	}
	
	 @Override
	 public int writeFAT(int[] pclusters , int clusteroffset  , byte writeclusters , byte[] pbsrc , int bufoffset , int writebuflen) throws RuntimeException {
	        
		  try {
				// Always returns 0 on success. Failures become RuntimeException, as the FAT
				// interface declares.
				m_fwcmd.writeFatAlign(pclusters , clusteroffset  , writeclusters , pbsrc , bufoffset , writebuflen);
		  }
		  catch(Exception e) {
	            throw new RuntimeException("writeFAT f99 ex= " + e.toString());
	      }
		  
		  return 0;
	    }
	@Override
	public int readFAT(int[] pclusters , int cluoffset , byte readclusters , byte[] pbdest , int bufoffset , int buflen) throws RuntimeException {
		 try {
			 	// Returns the value from the firmware read unchanged. Failures become
			 	// RuntimeException.
			 	return m_fwcmd.readFat(pclusters , cluoffset , readclusters , pbdest , bufoffset , buflen);
	      }
	      catch(Exception e) {
	            throw new RuntimeException("readFAT f99 ex= " + e.toString());
	      }
		 
	}
	     
	@Override
	public 	int[] validateFAT() throws RuntimeException  {
		 // Returns two zeros without any device access.
		 int[] pinfo = new int[2];
		 return pinfo;
		 
	}   
	@Override
	public 	int[] getFatInfo() throws Exception  {
		 // Also returns two zeros without device access.
		 int[] pinfo = new int[2];
		 return pinfo;
		 
	}  
	@Override
	public void setInterleavingNodes(int mode , AccessNode[] pnodes) throws RuntimeException {
		
		try {
	    		// Forwards the nodes to the tunnel. Any failure becomes RuntimeException without
	    		// the cause's message.
	    		m_gti.setInterleavingNodes(mode ,pnodes);
	      }
	      catch(Exception e) {
	            throw new RuntimeException("setInterleavingNodes f99 ");
	      }
	}
	
	/**
	 * Does nothing; the seek position is ignored.
	 */
	@Override
	public void fileSeek(int mode , int filepos) throws RuntimeException {
		
		
	}
	/**
	 * Writes a three-byte extended Lc: a zero byte, then the length big-endian. Example: 300 is
	 * 0x012C, giving 0x00, 0x01, 0x2C at indexes 4 to 6. It returns false only for a null buffer.
	 */
	boolean setLcLength(byte[] pbdatabuf, int datalen) {
		boolean ok = false;
		if (null != pbdatabuf) {
			pbdatabuf[4] = 0;
			pbdatabuf[5] = (byte) ((datalen & 0xFF00) >> 8);
			pbdatabuf[6] = (byte) (datalen & 0x00FF);
			ok = true;
		}
		return ok;
	}

	/**
	 * Clears the last firmware error text. It is called before each teardown so an old error is
	 * not reported later.
	 */
	void resetState() {
		m_lastErrReasonFwSW12 = "";
	}

	/**
	 * Uses m_timeout, which connect sets. Once the limit is exceeded it ends the session, moves to
	 * 6 and always throws -8. If endSession throws, it moves to Panic instead.
	 */
	void isTimeout() throws HsdException {
		if (m_timeout != -1L) {
			int tmp = MyUtility.getSeconds();
			if (((tmp) - m_lastAccessTime) > m_timeout) {
				byte[] pbstrg = new byte[1];
				pbstrg[0] = 5;
				try {
					endSession();
				} catch (Exception ex) {
					m_secureState.transitState(8);
					throw new HsdException(-8, "isTimeout; " + ex.toString());
				}
				boolean ok = m_secureState.transitState(6);
				if (ok == false) {
					throw new HsdException(-8, "isTimeout; transitState");
				}
				throw new HsdException(-8, " isTimeout; ");
			}
		}

	}

	/**
	 * Example: limit 300, last access 1000 and now 1301 give 301 > 300, so the teardown runs; at
	 * 1300 it does not, because the test is strict. After the teardown the state is 1 and -8 is
	 * always thrown; callers rethrow it as 1012.
	 */
	void isConnectTimeout() throws HsdException {
		if (-1L != m_connect_timeout) {
			int tmp = MyUtility.getSeconds();
			if (((tmp) - m_lastAccessTime) > m_connect_timeout) {
				byte[] pbste0 = new byte[2];
				pbste0[0] = 3;
				pbste0[1] = 4;
				try {
					// A pending or started session is cleared first so crypto mode is off before
					// the Disconnect command.
					if (m_secureState.eitherOfStates(pbste0, (byte) pbste0.length)) {
						ChangeStateToendSession();
					}
					m_fwcmd.Disconnect();
					resetState();
					checkFinish(true);
				} catch (Exception ex) {
					m_secureState.transitState(8);
					throw new HsdException(-8, "isConnectTimeout; " + ex.toString());
				}
				boolean ok = m_secureState.transitState(1);
				if (ok == false) {
					throw new HsdException(-8, "isConnectTimeout transitState fail");
				}

				throw new HsdException(-8, " isConnectTimeout; ");
			}
		}
	}

	/**
	 * When the session has idled past its limit it disables crypto, clears the session fields,
	 * moves to 2 and throws -8; callers mostly rethrow it as 1012 or 1013. A failed disable moves
	 * to Panic.
	 */
	void isSessionTimeout() throws HsdException {
		if (-1L != m_session_timeout) {
			int tmp = MyUtility.getSeconds();
			if (((tmp) - m_lastAccessTime) > m_session_timeout) {
				try {
					if (m_isCryptoEnable) {
						try {
							switchCryptoModuleMode((byte) 3, (byte) 0, (byte) 0,
									(byte) 0, 0, m_secureAccess.m_cryptoChannel);
						} catch (HsdException ex) {
							throw new HsdException(1001,
									"isSessionTimeout DisableCryptoModule fail ex= " + ex.toString());
						}
						m_isCryptoEnable = false;
					}
					m_session_id = 0;
					m_current_role = -1;
					m_current_partition = 0;
				} catch (Exception ex) {
					m_secureState.transitState(8);
					throw new HsdException(-8, "isSessionTimeout; " + ex.toString());
				}
				boolean ok = m_secureState.transitState(2);
				if (ok == false) {
					throw new HsdException(-8, "isSessionTimeout transitState fail");
				}
				throw new HsdException(-8, " isSessionTimeout; ");
			}
		}
	}

	/**
	 * Called at the end of successful operations. Every idle limit counts from this moment.
	 */
	void updateSessionInfo() {
		m_lastAccessTime = MyUtility.getSeconds();
	}		
	
	/**
	 * Clears the 33280-byte response buffer and sends the command, resending while isRetryResponse
	 * flags the reply, up to five sends. A tunnel exception throws code 0 at once. A final reply
	 * that isSuccessResponse rejects throws 255 with the stored status text.
	 */
	void transfer(byte[] pbapdubuf, int apdulen, long[] presplen) throws HsdException
    {	if(pbapdubuf == null || presplen == null) 
    	   throw new HsdException(-1,"transfer: argu invalid");  
    	
		  int[] prespbuflen = new int[2];
		  prespbuflen[0] = 33280;
		  
		  int RetryNum = 0;
		  for(int k=0;k<33280;k++) {
				m_pbResponseBuffer[k] = 0;
		  }
		  for(RetryNum = 0; RetryNum < 5; RetryNum++) {			 
			  prespbuflen[0] = 33280;
			  try  {
				 m_gti.transmitAndGetResponse(pbapdubuf , apdulen , m_pbResponseBuffer, prespbuflen , 10000 , 1);		
			  }
		      catch (MidavanTunnelException ex) {
		         String msg = MyUtility.getResponseSW12Ex("transfer fail", m_pbResponseBuffer,prespbuflen[0]);
		         throw new HsdException(0,"transfer fail msg= " + msg + " ex=" + ex.toString());      		   
		      }
			  if(MyUtility.isRetryResponse(m_pbResponseBuffer,prespbuflen[0]) == false) {
				 break;
			  }			
		  }
		  if(MyUtility.isSuccessResponse(m_pbResponseBuffer,prespbuflen[0]) == false) {
				presplen[0] = prespbuflen[0];
				String msg = MyUtility.getResponseSW12Ex("transfer fail", m_pbResponseBuffer,prespbuflen[0]);
				m_lastErrReasonFwSW12 = "!!! size= " + Integer.toString(prespbuflen[0]) + " == " + msg + " \n " ;
			    throw new HsdException(255,m_lastErrReasonFwSW12);
		  }
		   
		  // Example: a 12-byte reply including both status bytes leaves presplen[0] at 10.
		  prespbuflen[0] -= 2; //Exclude the SW12 bytes in the end.
		  presplen[0] = prespbuflen[0];
			  
	  } 
	  /**
	   * Same flow as transfer through the overlay transmit. The command length plus 34 must not
	   * exceed 33280, so at most 33246 bytes are accepted, and rejected replies are also logged to
	   * err.txt.
	   */
	  void transferOverlay(byte[] pbapdubuf, int apdulen, long[] presplen) throws HsdException {
		
		if (pbapdubuf == null || presplen == null) {
			throw new HsdException(0, "transferOverlay argu invalid");
		}
        if (33280 < (apdulen + 34)) {
        	throw new HsdException(0, "transferOverlay f1");  
        }
		int[] prespbuflen = new int[2];
		prespbuflen[0] = 33280;
		int RetryNum = 0;
		for (int k = 0; k < 33280; k++) {
			m_pbResponseBuffer[k] = 0;
		}
		for (RetryNum = 0; RetryNum < 5; RetryNum++) {
			prespbuflen[0] = 33280;
			try {
				m_gti.transmitOverlay(pbapdubuf, apdulen, m_pbResponseBuffer, prespbuflen, 10000, 1);

			} catch (MidavanTunnelException ex) {
				String msg = MyUtility.getResponseSW12Ex("transferOverlay fail", m_pbResponseBuffer, prespbuflen[0]);
				throw new HsdException(0, "transferOverlay fail msg= " + msg + " ex=" + ex.toString());
			}
			if (MyUtility.isRetryResponse(m_pbResponseBuffer, prespbuflen[0]) == false) {
				break;
			}
		}
		if (MyUtility.isSuccessResponse(m_pbResponseBuffer, prespbuflen[0]) == false) {
			
			String msg = MyUtility.getResponseSW12Ex("transferOverlay fail", m_pbResponseBuffer, prespbuflen[0]);
			m_lastErrReasonFwSW12 = "!!! size= " + Integer.toString(prespbuflen[0]) + " == " + msg + " \n ";
			MyLogger.logErrorStrings(m_lastErrReasonFwSW12, "err.txt");
			throw new HsdException(255, m_lastErrReasonFwSW12);
		}

		prespbuflen[0] -= 2; // Exclude the SW12 bytes in the end.
		presplen[0] = prespbuflen[0];
	}
		   
		}
