/*
 * Drives a card reader through a Gti2Tunnel by building byte commands and exchanging them for
 * responses, while a StateMachine built from m_pbSecureStates tracks Uninited, Inited, Coned,
 * Mode1, Locked and Panic states. The expected order is ECOMInit or ECOMInitEx (to Inited), then
 * ECOMFISCConnectDev (to Coned, issuing a handle), then commands, then ECOMFISCDisconnectDev and
 * ECOMFinal to step back down. Methods that take a handle compare it against m_handle before doing
 * anything else. Commands reuse the same two 32768-byte buffers, m_pbCmdbuf and m_pbCurrResponse,
 * and several methods return m_pbCurrResponse or m_pbCurrAtr themselves, so the next call
 * overwrites an earlier result. ECOMResetPasswords, ECOMChangeModePassword,
 * ECOMChangeFactoryPassword and the non-0x6b ECOMEnterMode path send 32-byte values from
 * pbScrambleData instead of the password bytes.
 */
package com.midavan.Gti2;

import com.ecom.xhsd3.crypto.ISecureString;
import com.ecom.xhsd3.crypto.SecureString;
import com.midavan.common.MyUtility;
import com.midavan.common.StateMachine;
import com.midavan.common.Utils;
import com.midavan.sha.SHA256Digest;

import java.util.Vector;

public class EcomTunnel implements IEcomTunnel {

	/**
	 * Shared by all instances; ECOMFISCConnectDev hands out its value and increments it, so
	 * handles run 1, 2, 3 across instances and 0 stays free to mean no connection.
	 */
	private static int m_nextHandleValue = 1;
	/**
	 * Seven five-byte command headers; the last byte of each equals the payload length the
	 * matching builder below appends, e.g. row 0's 0x44 = 68 = 32 + 32 + 1 + 1 + 2 bytes in
	 * resetFisc2Info, and row 5's 0x40 = 64 = two 32-byte digests in ECOMChangeFactoryPassword;
	 * the builders write the same bytes inline.
	 */
	public static final byte m_pbSFSCmnds[][] = { 
		{ (byte) 0x81, 0x00, 0x00, 0x00, 0x44 },   // 0x81 0x00 0x00 0x00 0x44 modpw[32 bytes] admpw[32 bytes] card_pw_max_retries admin_pw_max_retries timeout_seconds
		{ (byte) 0x81, 0x01, 0x00, 0x00, 0x21, },
		{ (byte) 0x81, 0x01, 0x00, 0x00, 0x01, },
		{ (byte) 0x81, 0x01, 0x01, 0x00, 0x00, },
		{ (byte) 0x81, 0x02, 0x00, 0x00, 0x20, },
		{ (byte) 0x81, 0x02, 0x01, 0x00, 0x40, },
		{ (byte) 0x81, 0x02, 0x02, 0x00, 0x20, } , 
	};
	/**
	 * Holds the last answer-to-reset from resetCard or the last mode vector from
	 * ECOMRequestModeVector; always 32 bytes, zero-padded past the real length, and handed to
	 * callers as this very array.
	 */
	public byte[] m_pbCurrAtr = new byte[32];
	
	/**
	 * Values 0 to 6 line up with the seven rows of m_pbSFSCmnds.
	 */
	final byte INIT_FISC2 = 0;
	final byte ENTER_MODE_LC21 = 1;
	final byte ENTER_MODE_LC1 = 2;
	final byte GET_CUR_MODE = 3;
	final byte CHANGE_MODE_PW = 4;
	final byte CHANGE_FACTORY_PW = 5;	
	final byte RESET_PW = 6;	
	
	/**
	 * State codes double as row and column indexes into m_pbSecureStates, and TotalSecStates is
	 * the table size passed to StateMachine.initial.
	 */
	final byte UninitedSte = 0;
	final byte InitedSte = 1;
	final byte ConedSte = 2;
	final byte Mode1Ste = 3;
	final byte LockedSte = 4;
	final byte PanicSte = 5;
	final byte TotalSecStates = 6;
	/**
	 * Fills the m_pbSecureStates cells that are not the column's own state: column k holds either
	 * state k or -1, so the Uninited row leaves Uninited, Inited and Panic, and only the Coned and
	 * Mode1 rows carry Mode1.
	 */
	final byte InvalidSte = -1;
	
	// state transition table, one row per current state
	final byte[][] m_pbSecureStates = {
			{ (byte) UninitedSte, (byte) InitedSte, (byte) InvalidSte, (byte) InvalidSte, (byte) InvalidSte, (byte) PanicSte },  
			{ (byte) UninitedSte, (byte) InitedSte, (byte) ConedSte, (byte) InvalidSte, (byte) LockedSte, (byte) PanicSte },  
			{ (byte) UninitedSte, (byte) InitedSte, (byte) ConedSte, (byte) Mode1Ste, (byte) LockedSte, (byte) PanicSte },  
			{ (byte) UninitedSte, (byte) InitedSte, (byte) ConedSte, (byte) Mode1Ste, (byte) LockedSte, (byte) PanicSte },  
			{ (byte) UninitedSte, (byte) InitedSte, (byte) ConedSte, (byte) InvalidSte, (byte) LockedSte, (byte) PanicSte },  
			{ (byte) UninitedSte, (byte) InitedSte, (byte) InvalidSte, (byte) InvalidSte, (byte) InvalidSte, (byte) PanicSte },  
			};
	
	/**
	 * Created lazily by the first open or openEx and reused by later opens; all the state checks
	 * below read it.
	 */
	StateMachine m_currState;
	/**
	 * Handle of the current connection, 0 when none; set by ECOMFISCConnectDev and cleared by
	 * ECOMFISCDisconnectDev and close.
	 */
	private int m_handle;
	Gti2Tunnel m_gti ;
	int m_supportFwVer;
	/**
	 * Shared 32768-byte response buffer; ECOMFISCTransmitEx and ECOMFISCTransmitEx2 return it
	 * directly, with the valid length in resplen.
	 */
	public byte [] m_pbCurrResponse ;  
	/**
	 * Valid byte count of the last response, set by resetCard and the two TransmitEx methods and
	 * read through dwGetRespLen; ECOMFISCTransmit reports its length through presplen instead.
	 */
	public int resplen ; 
	/**
	 * Shared command buffer; each builder zeroes it before writing the header bytes and payload.
	 */
	public byte [] m_pbCmdbuf  ; 
	
	/**
	 * Device path reported by ECOMFISCShowDevs; only open assigns it from the tunnel, and openEx
	 * leaves the constructor's empty string.
	 */
	String m_sdpath;
	
	/**
	 * Allocates both 32768-byte buffers and zeroes the ATR array; no device is touched until
	 * ECOMInit or ECOMInitEx.
	 */
	public EcomTunnel() throws ECOMFISCJException{
		m_gti = new Gti2Tunnel();
		
		m_supportFwVer = 0;
		m_pbCurrResponse = new byte[32768];
		if (m_pbCurrResponse==null) {
			throw new ECOMFISCJException("EcomTunnel;f0", 251658241);
		}
		m_pbCmdbuf = new byte[32768];
		if (m_pbCmdbuf==null) {
			throw new ECOMFISCJException("EcomTunnel;f1", 251658241);
		}
		for (int k = 0; k < 32; k++) { // clear the ATR buffer
			m_pbCurrAtr[k] = 0;
		}
		if (m_gti == null) {         
			throw new ECOMFISCJException("init f0", 0);
		}
		m_supportFwVer = 0x48;	
		m_sdpath = "";
	}
	
	/**
	 * Creates and initialises the StateMachine on first use with UninitedSte as the start state,
	 * checks the current state, opens the tunnel at sdpath and then moves to InitedSte. A tunnel
	 * failure is rethrown before the transition, so the state is left as it was.
	 */
	private final void openEx(String sdpath) throws ECOMFISCJException {
		if (m_currState==null) {
			m_currState = new StateMachine();
			if (m_currState == null) {
				throw new ECOMFISCJException("open new fail ", 251658245);
			}		
			if (!m_currState.initial(m_pbSecureStates, (byte) UninitedSte, (byte) TotalSecStates, (byte) InvalidSte, (byte) UninitedSte, (byte) PanicSte)) {
				throw new ECOMFISCJException("open initial fail", 251658245);	
			}
		}
		// Slot 0 is left as 0, which is UninitedSte, so the check is made against that single
		// state.
		byte pbste[] = new byte[1];
		if (m_currState.neitherOfStates(pbste, (byte) pbste.length)) {
			throw new ECOMFISCJException("open bad state ", 251658241);				
		}
		try {
			// Any tunnel error, checked or not, is wrapped with code 251658245.
			m_gti.openEx(sdpath);
		} catch (Exception er3) {
			throw new ECOMFISCJException("open f3 "+er3.toString(), 251658245);	
		}
		if (!m_currState.transitState((byte) InitedSte)) {
			throw new ECOMFISCJException("m_currState transitState fail", 251658245);	
		}
	}	
	
	/**
	 * Passes the whitelist, SDK type and app path straight to the tunnel's check without reading
	 * or changing the state machine; failures come back wrapped with code 251658245.
	 */
	private final void oDirectCheck(String[] white_list, int dwSDKType,String strAppPath) throws ECOMFISCJException {
	
		try {
			 m_gti.oDirectCheck(white_list,dwSDKType,strAppPath);
	  } 
	  catch (Exception er3) 
	  {
		  throw new ECOMFISCJException("open f3 " + er3.toString(), 251658245);
	  }
	
	}
	
	/**
	 * Same sequence as openEx, except that the tunnel picks the device from the whitelist and SDK
	 * type and returns its path, which is kept in m_sdpath for ECOMFISCShowDevs.
	 */
	private final void open(String[] white_list, int dwSDKType,String strAppPath) throws ECOMFISCJException {
		if (m_currState==null) {
			m_currState = new StateMachine();
			if (m_currState == null) {
				throw new ECOMFISCJException("open new fail ", 251658245);
			}		
			if (!m_currState.initial(m_pbSecureStates, (byte) UninitedSte, (byte) TotalSecStates, (byte) InvalidSte, (byte) UninitedSte, (byte) PanicSte)) {
				throw new ECOMFISCJException("open initial fail", 251658245);	
			}
		}
		byte pbste[] = new byte[1];
		if (m_currState.neitherOfStates(pbste, (byte) pbste.length)) {
			throw new ECOMFISCJException("open bad state ", 251658241);				
		}
		try {
			m_sdpath = m_gti.open(white_list,dwSDKType,strAppPath);
	  } 
	  catch (Exception er3) 
	  {
		  throw new ECOMFISCJException("open f3 " + er3.toString(), 251658245);
	  }
		// Reached only after the tunnel open succeeded, so a failed open leaves the state
		// untouched.
		if (!m_currState.transitState((byte) InitedSte)) {
			throw new ECOMFISCJException("m_currState transitState fail", 251658245);	
		}
	}	
	
	/**
	 * Moves to UninitedSte before closing the tunnel; if the tunnel close throws, the saved state
	 * is restored, and m_handle is cleared only on success. Needs m_currState from an earlier open
	 * or openEx.
	 */
	private void close() throws ECOMFISCJException {
		int oldste = m_currState.getState();
		if (!m_currState.transitState((byte) UninitedSte)) {
			throw new ECOMFISCJException("close transitState fail", 251658245);	
		}	
		try {
			m_gti.close();
		}  catch (Exception er1) {
			if (!m_currState.transitState(oldste)) {
				throw new ECOMFISCJException("close transitState fail", 251658245);	
			}
			throw new ECOMFISCJException("close f1 "+er1.toString(), 251658245);	
		}
		m_handle = 0;
	}	
	
	/**
	 * Sends vendor command 0, then vendor command 2 with a 512-byte read limit, and treats the
	 * reply as an ATR of at most 32 bytes. The reply is copied into the zeroed m_pbCurrAtr, so a
	 * 20-byte ATR returns the 32-byte array with bytes 20 to 31 at zero, and dwGetRespLen then
	 * gives 20.
	 */
	final byte[] resetCard(int nFileDescriptor) throws ECOMFISCJException {
		if (nFileDescriptor != m_handle) {
			throw new ECOMFISCJException("argu dismatch", 251658241);	
		}
		byte [] pbresp = m_pbCurrResponse ;   
		int[] pbuflens = {0, 0} ; 		
		pbuflens[0] = m_pbCurrResponse.length;	
		try {
			m_gti.sendVendorCmnd((byte)0);
			
			// Lowers the limit passed in from the buffer size to 512; the tunnel writes the real
			// length back into pbuflens[0].
			pbuflens[0] = 512;
			m_gti.sendVendorCmndAndReadResponse((byte)2, pbresp, pbuflens);
		} catch (Exception er1) {
			
			throw new ECOMFISCJException("resetCard sendVendorCmnd fail"+er1.toString(), 251658245);	
		}  
		
		// Checked before the copy, since m_pbCurrAtr holds only 32 bytes.
		if (pbuflens[0]>32) {
			
			throw new ECOMFISCJException("bad atr len", 251658245);	
		}
		
		for (int k = 0; k < 32; k++) { // clear the ATR buffer
			m_pbCurrAtr[k] = 0;
		}
		System.arraycopy(pbresp, 0, m_pbCurrAtr, 0, pbuflens[0]);
		resplen = pbuflens[0];
		return m_pbCurrAtr;
	}

	public int dwGetRespLen(){
		return resplen;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////////////	
//begin of IEcomTunnel implementations
////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void ECOMFISCInitParams(int paramID, Vector<String> vparams) throws ECOMFISCJException {
		// Only paramID 1 is accepted; it appends the external storage root, decoded as ASCII, to
		// vparams. Every exception, including the ones thrown inside the try for a missing path or
		// another paramID, is rewrapped with code 251658245, so callers see the inner message
		// nested in the text.
		try {
			String root;
			byte[] pbpath;
	
			pbpath =  MyUtility.scanExternalSdPath(false);
			if (pbpath ==null) {
	        	throw new ECOMFISCJException("ECOMFISCInitParams fail get path ", 251658241);	
			}
			root = new String(pbpath,"ASCII");
			switch(paramID) {  
		        case 1:
					vparams.add(root);
		        	break;
		        default:
					throw new ECOMFISCJException("ECOMFISCInitParams  f0", 251658241);	
			}	
		} catch (Exception e) {
			throw new ECOMFISCJException("ECOMFISCInitParams f5 " + e.toString(), 251658245);	
		} 
		
		return;
	}

	@Override
	public final void ECOMFISCReleaseParams() throws ECOMFISCJException {
	}
	
	/**
	 * Returns a one-element vector holding m_sdpath after checking the state against UninitedSte
	 * (slot 0) and PanicSte. After ECOMInitEx m_sdpath is still empty and this throws; inner
	 * exceptions are rewrapped with code 251658245.
	 */
	@Override
	public final Vector<String> ECOMFISCShowDevs() throws ECOMFISCJException{
		byte pbste[] = new byte[2];
		pbste[1] = PanicSte;
		if (m_currState.eitherOfStates(pbste, (byte) pbste.length)) {
			throw new ECOMFISCJException("ECOMFISCShowDevs bad state ", 251658241);
		}
		try {
			String root;
			if (m_sdpath ==null) {
	        	throw new ECOMFISCJException("ECOMFISCInitParams fail get path ", 251658241);	
			}
			root = m_sdpath;
	        boolean nullData = root.equals("");
	        if (nullData) {
	        	throw new ECOMFISCJException("ECOMFISCShowDevs our vector is null now", 251658241);	
	        }
	        
	        Vector<String> devs = new Vector<String> ();

        	devs.add(root);
			return devs;	
		} catch (Exception e) {
			throw new ECOMFISCJException("ECOMFISCShowDevs f5 " + e.toString(), 251658245);	
		} 
	}
		
	/**
	 * Probes the device with vendor command 0, moves the state to ConedSte and issues a fresh
	 * handle from m_nextHandleValue; the first connection made gets 1 and the next 2, whether on
	 * this instance or another. A probe failure is wrapped twice, first as f1 and then as f5.
	 */
	@Override	
	public final int ECOMFISCConnectDev(String strDevice) throws ECOMFISCJException{
		int tmp_handle;
		try {
			try {
				// test if device in good stat
				m_gti.sendVendorCmnd((byte)0);
			}   catch (Exception er10) {
				throw new ECOMFISCJException("connectDev f1"+er10.toString(), 251658241);		
			} 

			// If the transition is refused, m_handle keeps its previous value and no handle number
			// is used up.
			if (!m_currState.transitState((byte) ConedSte)) {
				throw new ECOMFISCJException("connectDev f2 ", 251658245);
			}
			tmp_handle = m_nextHandleValue;
			m_handle = tmp_handle;
			m_nextHandleValue++;
		} catch (Exception er30) {
			throw new ECOMFISCJException("connectDev f5 " + er30.toString(), 251658245);	
		} 
		return tmp_handle;
	}
	
	/**
	 * Requires a positive handle equal to m_handle and a state other than UninitedSte, then
	 * returns to InitedSte and clears m_handle; a handle of 0 is rejected even while m_handle is
	 * 0.
	 */
	@Override	
	public final void ECOMFISCDisconnectDev(int nFileDescriptor) throws ECOMFISCJException{
		if (nFileDescriptor <= 0) {
			throw new ECOMFISCJException("bad argu", 251658241);
		} 
		byte pbste[] = new byte[1];
		if (m_currState.eitherOfStates(pbste, (byte) pbste.length)) {
			throw new ECOMFISCJException("m_currState pre fail", -1);
		}
		if (nFileDescriptor != m_handle) {
			throw new ECOMFISCJException("disconnectDev argu dismatch", 251658241);	
		}
		
		if (!m_currState.transitState((byte) InitedSte)) {
			
			throw new ECOMFISCJException("disconnectDev f0 ", 251658245);
		}	
		m_handle = 0;
	}
	
	/**
	 * Does nothing; the handle is not checked.
	 */
	@Override
	public final void ECOMFISCBeginTransaction(int nFileDescriptor) throws ECOMFISCJException {
		
	}
	
	@Override
	public final void ECOMFISCEndTransaction(int nFileDescriptor) throws ECOMFISCJException {
		
	}

	/**
	 * Checks the handle and returns a fixed version string without asking the device.
	 */
	@Override
	public final String ECOMFISCGetFWVer(int nFileDescriptor) throws ECOMFISCJException {
		if (nFileDescriptor != m_handle) {
			throw new ECOMFISCJException("argu dismatch", 251658241);	
		}
		return "3.1.1.109"; 
	}	
	
	/**
	 * Sends vendor command 8, letting the reply fill up to the whole response buffer, then passes
	 * the returned byte count and a 64-int scratch array to MyUtility.byteToIntData, whose String
	 * result is returned as the ID.
	 */
	@Override
	public final String ECOMFISCGetFlashID(int nFileDescriptor) throws ECOMFISCJException {
		if (nFileDescriptor != m_handle) {
			throw new ECOMFISCJException("argu dismatch", 251658241);	
		}
		byte [] pbresp = m_pbCurrResponse ;   
		int[] pbuflens = {0, 0} ; 
		pbuflens[0] = pbresp.length;	
		try {
			m_gti.sendVendorCmndAndReadResponse((byte)(8), pbresp, pbuflens);
		} catch (Exception er1) {
			throw new ECOMFISCJException("getFlashID f0"+er1.toString(), 251658245);	
		}   
		int[] pdest = new int [64];
		return MyUtility.byteToIntData(pbresp, pbuflens[0], pdest, 64, pbuflens[0]);
	}
	

	/**
	 * Public entry to resetCard; see there for the 32-byte padding and the length rule.
	 */
	@Override
	public final byte[] ECOMFISCResetCard(int nFileDescriptor) throws ECOMFISCJException{
		return resetCard(nFileDescriptor);
	}
	
	/**
	 * Only checks the handle; nothing is sent to the device.
	 */
	@Override
	public final void ECOMFISCResetController(int fileDescriptor, int powerMode) throws ECOMFISCJException {
		if (fileDescriptor != m_handle) {
			throw new ECOMFISCJException("argu dismatch", 251658241);	
		}
	}

	/**
	 * Fixed string, the same one ECOMFISCGetFWVer and ECOMFISCGetPackageVersion return.
	 */
	@Override
	public final String ECOMFISCGetSDKVersion() throws ECOMFISCJException {
		return "3.1.1.109";
	}

	@Override
	public final String ECOMFISCGetPackageVersion() throws ECOMFISCJException {
		return "3.1.1.109";
	}

	/**
	 * Sends cmdlen bytes of pbapdu with APDU type 0 and returns m_pbCurrResponse itself, zeroed
	 * first so bytes past the reply read as 0; the caller gets the length from dwGetRespLen and
	 * must copy the data before the next command.
	 */
	@Override
	public final byte[] ECOMFISCTransmitEx(int nFileDescriptor, byte[] pbapdu, int cosOffset, int cmdlen, int timeOutMode) throws ECOMFISCJException {
		if (nFileDescriptor != m_handle) {
			throw new ECOMFISCJException("argu dismatch", 251658241);	
		}
		// A zero cmdlen or timeOutMode is refused before the buffer is touched.
		if (pbapdu == null || 0 == cmdlen || 0 == timeOutMode) {
			throw new ECOMFISCJException("argu dismatch", 251658241);	
		}
		
		for(int k=0;k<32768;k++) {
			m_pbCurrResponse[k]=0;
		}
		byte[] pbresp=m_pbCurrResponse;
		int[] pbuflens = { 0, 0 };
		pbuflens[0] = pbresp.length;
		 
		try {
			m_gti.transmitAndGetResponse(pbapdu, cmdlen, pbresp, pbuflens, timeOutMode, 0);
			// Recorded only on success; after a failure resplen keeps the previous command's
			// length.
			resplen = pbuflens[0];
		} catch (Exception er1) {
			throw new ECOMFISCJException("!transmitAndGetResponse fail"+er1.toString(), 251658245);	
		}
		return m_pbCurrResponse;
	}	
	
	/**
	 * Same as ECOMFISCTransmitEx, but passes apdutype through to the tunnel, and failures carry
	 * code 251658241 instead of 251658245.
	 */
	@Override
	public final byte[] ECOMFISCTransmitEx2(int nFileDescriptor, byte[] pbapdu, int cosOffset, int cmdlen, int timeOutMode, int apdutype) throws ECOMFISCJException {
		if (nFileDescriptor != m_handle) {
			
			throw new ECOMFISCJException("argu dismatch", 251658241);	
		}
		if (pbapdu == null || 0 == cmdlen || 0 == timeOutMode) {
			
			throw new ECOMFISCJException("argu dismatch", 251658241);	
		}
		for(int k=0;k<32768;k++) {
			m_pbCurrResponse[k]=0;
		}
		byte[] pbresp=m_pbCurrResponse;
		int[] pbuflens = { 0, 0 };
		pbuflens[0] = pbresp.length;
		 
		try {
			
			m_gti.transmitAndGetResponse(pbapdu, cmdlen, pbresp, pbuflens, timeOutMode, apdutype);
			resplen = pbuflens[0];
		}
		catch (Exception er1) {
			throw new ECOMFISCJException("ECOMFISCTransmitEx2 f1"+er1.toString(), 251658241);	
		} 
		return m_pbCurrResponse;
	}	

	/**
	 * Copies the reply into the caller's buffer: presplen[0] is the capacity on entry and the
	 * reply length on return. With a capacity of 258 and a 260-byte reply it throws short buffer
	 * and leaves pbaresp untouched; resplen is not updated here.
	 */
	@Override
	public  void ECOMFISCTransmit(int nFileDescriptor, byte[] pbapdu, int cmdlen,
			byte[] pbaresp, int[] presplen, int timeOutMode) throws ECOMFISCJException{	
		if (nFileDescriptor != m_handle) {
			throw new ECOMFISCJException("argu dismatch", 251658241);	
		}
		if (pbapdu == null || pbaresp == null || presplen == null || 0 == cmdlen || 0 == presplen[0] || 0 == timeOutMode) {
			throw new ECOMFISCJException("argu dismatch", 251658241);	
		}
		for(int k=0;k<32768;k++) {
			m_pbCurrResponse[k]=0;
		}
		byte[] pbresp=m_pbCurrResponse;
		int[] pbuflens = { 0, 0 };
		// The tunnel may fill the whole internal buffer whatever the caller's capacity; the
		// capacity is compared only afterwards.
		pbuflens[0] = 32768;
		 
		try {
			m_gti.transmitAndGetResponse(pbapdu, cmdlen, pbresp, pbuflens, timeOutMode, 0);
		}
		catch (Exception er1) {
			throw new ECOMFISCJException("ECOMFISCTransmit f1"+er1.toString(), 251658241);	
		} 
		if (presplen[0] < pbuflens[0]) {
			throw new ECOMFISCJException("short buffer", 251658245);	
		}
		System.arraycopy(pbresp, 0, pbaresp, 0, pbuflens[0]);
		presplen [0] = pbuflens[0];
	}

	public void __dummy__() {
	}

	/**
	 * Initializes the secure FISC2 settings.
	 * @param pbmodepw     32 bytes mode password
	 * @param pbfactorypw  32 bytes factory password
	 * @param moderetry    retry limit for the mode password
	 * @param factry       retry limit for the factory password
	 * @param timeout      timeout, sent as two bytes (high byte first)
	 */
	public void resetFisc2Info(byte[] pbmodepw, byte[] pbfactorypw, byte moderetry, byte factry, int timeout) throws ECOMFISCJException {
		// Both passwords need at least 32 bytes; a shorter array makes System.arraycopy throw
		// IndexOutOfBoundsException, which is not wrapped, and no state check is made first.
		if (pbmodepw == null|| pbfactorypw == null) {
	    	throw new ECOMFISCJException("bad argu", 251658241);
		}	
		byte[] pbcmd = m_pbCmdbuf;
		for(int i=0; i<pbcmd.length; i++) {
		    pbcmd[i] = 0;
		}
		
		// Builds a 73-byte command: 5 header bytes, the last of which (0x44 = 68) counts the 32 +
		// 32 password bytes, the two retry bytes and the two timeout bytes.
		pbcmd[0] = (byte)0x81;
		pbcmd[1] = 0;
		pbcmd[2] = 0;
		pbcmd[3] = 0;
		pbcmd[4] = 0x44;
		int off=5;
		System.arraycopy(pbmodepw, 0, pbcmd, off, 32);
        off += 32;
        System.arraycopy(pbfactorypw, 0, pbcmd, off, 32);
        off += 32;
        pbcmd[off] = moderetry;
        off++;
        pbcmd[off] = factry;
        off++;
        // Only the low 16 bits of timeout are sent, high byte first: 300 becomes 0x01, 0x2C, and
        // 70000 (0x11170) becomes 0x11, 0x70.
        pbcmd[off]=(byte) ((timeout & 0xFF00) >> 8);
        off++;
        pbcmd[off]=(byte) ((timeout & 0xFF) );
        // off ends at 73, the exact command length passed to the tunnel.
        off++;
        
        byte[] pbresp = m_pbCurrResponse;
		int[] pbuflens = { 0, 0 };
		pbuflens[0] = pbresp.length;		
		try {
			for (int i=0; i<pbresp.length; i++) {
				pbresp[i] = 0;
			}
		 	m_gti.transmitAndGetResponseEx(pbcmd, off, pbresp, pbuflens, 10000, 1, true);
			
		} catch (Exception er1) {
			throw new ECOMFISCJException("resetFisc2Info f1 "+er1.toString(), 251658241);	
		}

		// Keeps ConedSte if already there and otherwise requests InitedSte, so a call made from
		// Mode1Ste or LockedSte goes to InitedSte, which both of their table rows allow.
		int ste;
		if ((byte)ConedSte == m_currState.getState()) {
			ste = (byte)ConedSte;
		} else {
			ste = (byte)InitedSte;
		}
		
		if (!m_currState.transitState((byte)ste)) {
			throw new ECOMFISCJException("resetFisc2Info f6 ", -1);			
		} 
		
	}
	
	/**
	 * Checks the inputs and opens through the whitelist path; an app path is demanded only when
	 * MyUtility reports SDK type 1.
	 */
	public void ECOMInit(String[] white_list,String app_path) throws ECOMFISCJException{
		if (white_list == null ) {
	    	throw new ECOMFISCJException("bad argu", 251658241);
		}
		
		int dwSDKType = MyUtility.getSDKType();
		if (dwSDKType == 1) {
			if (app_path == null) {
		    	throw new ECOMFISCJException("bad argu", 251658241);
			}	
		}
		
		open(white_list,dwSDKType,app_path);
	}
	
	/**
	 * Runs the tunnel's whitelist check without opening anything or changing state; any failure is
	 * rethrown with its original message and code -99.
	 */
	public void ECOMChkODIRECT(String[] white_list,String app_path) throws ECOMFISCJException{
		if (white_list == null ) {
	    	throw new ECOMFISCJException("bad argu", 251658241);
		}
		
		int dwSDKType = MyUtility.getSDKType();
		
		if (dwSDKType == 1) {
			if (app_path == null) {
		    	throw new ECOMFISCJException("bad argu", 251658241);
			}	
		}
		
		try {
			 oDirectCheck(white_list,dwSDKType,app_path);
	  } 
	  catch (ECOMFISCJException ex) {
	
			throw new ECOMFISCJException(ex.getMessage(), -99);
	   }
	  
	}
	
	/**
	 * Opens a known path directly; see openEx.
	 */
	public void ECOMInitEx(String sdpath) throws ECOMFISCJException{
		openEx(sdpath);
	}
	
	public void ECOMFinal() throws ECOMFISCJException{
		close();
	}	
	
	/**
	 * Builds one of two layouts depending on ECOMQueryFiscVersion: for 0x6b a bare five-byte
	 * header whose length byte is 0x20 for mode 1 or 0 for mode 0, otherwise a header plus one
	 * mode byte with length 0x21 or 0x1. Mode 1 then appends 32 password bytes, so commands are 37
	 * or 38 bytes for mode 1 and 5 or 6 bytes for mode 0; password is not read in mode 0.
	 */
	public void ECOMEnterMode(int mode, ISecureString password) throws ECOMFISCJException{
		if (mode < 0 || mode > 1) {
	    	throw new ECOMFISCJException("bad argu", 251658241);
		}
		// Slot 0 stays 0 (UninitedSte), so the check covers UninitedSte and PanicSte.
		byte pbste[] = new byte[2];
		pbste[1] = PanicSte;
		if (m_currState.eitherOfStates(pbste, (byte) pbste.length)) {
			throw new ECOMFISCJException(String.format("ECOMEnterMode ste=%d pre fail \n",(int)m_currState.getState()), -1);
		}
		
		byte[] pbcmd = m_pbCmdbuf;
		int cmdlen = 0;		
		for(int i=0; i<pbcmd.length; i++) {
		    pbcmd[i] = 0;
		}
		// Must come before the header bytes are written, because the version query zeroes and
		// fills the same m_pbCmdbuf and m_pbCurrResponse; it also runs its own state check, which
		// also rejects InitedSte.
		int FiscVer = ECOMQueryFiscVersion();
		if (FiscVer == 0x6b) {
			pbcmd[0] = (byte)(0x81);
			pbcmd[1] = (byte)(0x03);
			pbcmd[3] = 0;
			if (1 == mode) {
				pbcmd[2] = 0x1;
				pbcmd[4] = 0x20;  
			}
			else {
				pbcmd[2] = 0;   
				pbcmd[4] = 0;  	
			}	
			cmdlen = 5;
		} else {
			pbcmd[0] = (byte)(0x81);
			pbcmd[1] = (byte)(0x01);// ENTER_MODE_LC21	
			pbcmd[2] = 0;
			pbcmd[3] = 0;					
			if (1 == mode) {
				pbcmd[4] = 0x21;  
			}
			else {
				pbcmd[4] = 0x1;  	
			}	
			
			cmdlen = 5;	
			// The mode byte repeats mode, 0 or 1, right after the header.
			pbcmd[cmdlen] = (byte)mode;
			cmdlen++;
		} 
		
		byte [] pbresp = m_pbCurrResponse ;   
		int[] pbuflens = {0, 0} ; 		
		pbuflens[0] = pbresp.length;		
        if (1 == mode) {
                // verifyPW
			if (FiscVer != 107) {
				byte[] pbtmppin = MyUtility.parseSecureString(password, false);   
				System.arraycopy(pbScrambleData(pbtmppin,32), 0, pbcmd, cmdlen, 32);
				cmdlen += 32;
			} else {
				if (password == null) {
				    	throw new ECOMFISCJException("ECOMEnterMode Xac was null fail",-1);
				}
				byte[] pbxac= MyUtility.parseSecureString2(password, false);
				// Only the length is checked; exactly 32 bytes are copied even when size() is
				// larger.
				if (password.size() < 32 ) {
				    	throw new ECOMFISCJException(String.format("ECOMEnterMode Xac length=%d  fail \n",password.size()),-1);
				}				
				System.arraycopy(pbxac, 0, pbcmd, cmdlen, 32);
				cmdlen += 32;
			}
		}
		
		try {
			for (int i=0; i<pbresp.length; i++) {
				pbresp[i] = 0;
			}
			m_gti.transmitAndGetResponseEx(pbcmd, cmdlen, pbresp, pbuflens, 10000, 1, true);
		} catch (Exception er1) {
			throw new ECOMFISCJException("ECOMEnterMode f0 "+er1.toString(), 251658241);	
		}
	}
	
	/**
	 * Mode 0 sends no password, so an empty SecureString is enough.
	 */
	public void ECOMResetMode() throws ECOMFISCJException{
		SecureString sec = new SecureString();
		ECOMEnterMode(0, sec);
	}
	
	/**
	 * Sends the scrambled factory password (0x20 = 32 bytes) after a five-byte header, 37 bytes in
	 * all; the state is not changed afterwards.
	 */
	public void ECOMResetPasswords(ISecureString factoryPassword) throws ECOMFISCJException{
		if (factoryPassword == null) {
	    	throw new ECOMFISCJException("bad argu", 251658241);
		}
		byte pbste[] = new byte[2];
		pbste[1] = PanicSte;
		if (m_currState.eitherOfStates(pbste, (byte) pbste.length)) {
			throw new ECOMFISCJException(String.format("ECOMResetPasswords ste=%d pre fail \n",(int)m_currState.getState()), -1);
		}
		byte[] pbcmd = m_pbCmdbuf;
		for(int i=0; i<pbcmd.length; i++) {
		    pbcmd[i] = 0;
		}
		
		pbcmd[0] = (byte)(0x81);
		pbcmd[1] = (byte)(0x02);// RESET_ADMIN_PWD	
		pbcmd[2] = 0x2;
		pbcmd[3] = 0;
		pbcmd[4] = 0x20;  
		
		int cmdlen = 5;		
		byte [] pbresp = m_pbCurrResponse ;   
		int[] pbuflens = {0, 0} ; 		
		pbuflens[0] = pbresp.length;		
			
		// The parsed password must have at least 32 bytes, since pbScrambleData reads indexes 0 to
		// 31; a shorter one fails inside it and comes back as pbScrambleData f1.
		byte[] pbtmppin = MyUtility.parseSecureString(factoryPassword, false);
		System.arraycopy(pbScrambleData(pbtmppin,32), 0, pbcmd, cmdlen, 32);
		
		try {
			cmdlen += 32;
			for (int i=0; i<pbresp.length; i++) {
				pbresp[i] = 0;
			}
		 	m_gti.transmitAndGetResponseEx(pbcmd, cmdlen, pbresp, pbuflens, 10000, 1, true);
		} catch (Exception er1) {
			throw new ECOMFISCJException("ECOMResetPasswords f1 "+er1.toString(), 251658241);	
		}
	}
	
	/**
	 * Rejects UninitedSte and InitedSte (slots 0 and 1), sends a five-byte query whose header
	 * depends on the version, and returns the first reply byte sign-extended, so 0xFF comes back
	 * as -1, unlike in ECOMGetCurrentModeKeyID.
	 */
	public int ECOMGetCurrentMode() throws ECOMFISCJException{
		
		byte pbste[] = new byte[2];
		pbste[1] = InitedSte;
		if (m_currState.eitherOfStates(pbste, (byte) pbste.length)) {
			throw new ECOMFISCJException("m_currState pre fail", -1);
		}
	
		byte[] pbcmd = m_pbCmdbuf;
		for(int i=0; i<pbcmd.length; i++) {
		    pbcmd[i] = 0;
		}
		int FiscVer = ECOMQueryFiscVersion();
		if (FiscVer == 0x6b) {
			pbcmd[0] = (byte)(0x81);
			pbcmd[1] = (byte)(0x04);// GET_CUR_MODE	
			pbcmd[2] = 0;
			pbcmd[3] = 0;
			pbcmd[4] = 0;  
		} else {
			pbcmd[0] = (byte)(0x81);
			pbcmd[1] = (byte)(0x01);// get current mode	
			pbcmd[2] = (byte)(0x01);
			pbcmd[3] = 0;
			pbcmd[4] = 0;  
		} 
			
		byte [] pbresp = m_pbCurrResponse ;   
		int[] pbuflens = {0, 0} ; 		
		pbuflens[0] = pbresp.length;		
        try {
			for (int i=0; i<pbresp.length; i++) {
				pbresp[i] = 0;
			}
		 	// Only the 5 header bytes are sent; byte 4 is 0 in both layouts.
		 	m_gti.transmitAndGetResponseEx(pbcmd, 5, pbresp, pbuflens, 10000, 1, true);
		} catch (Exception er1) {
			throw new ECOMFISCJException("ECOMGetCurrentMode f1 "+er1.toString(), 251658241);	
		}
		// Read without checking pbuflens[0]; an empty reply returns 0 from the zeroed buffer.
		return (int)pbresp[0];		
	}

	/**
	 * Sends the scrambled new password after a header with length byte 0x20, 37 bytes in all;
	 * newPassword must yield at least 32 bytes for pbScrambleData.
	 */
	public void ECOMChangeModePassword(ISecureString newPassword) throws ECOMFISCJException{
		if (newPassword == null) {
	    	throw new ECOMFISCJException("bad argu", 251658241);
		}
		
		byte[] pbcmd = m_pbCmdbuf;
		for(int i=0; i<pbcmd.length; i++) {
		    pbcmd[i] = 0;
		}
		
		pbcmd[0] = (byte)(0x81);
		pbcmd[1] = (byte)(0x02);// CHANGE_MODE_PW	
		pbcmd[2] = 0x0;
		pbcmd[3] = 0;
		pbcmd[4] = 0x20;  
		
		int cmdlen = 5;		
		byte [] pbresp = m_pbCurrResponse ;   
		int[] pbuflens = {0, 0} ; 		
		pbuflens[0] = pbresp.length;		
			
		byte[] pbtmppin = MyUtility.parseSecureString(newPassword, false);
		byte pbdigest[] = pbScrambleData(pbtmppin,32);

		System.arraycopy(pbdigest, 0, pbcmd, cmdlen, 32);
		try {
			cmdlen += 32;
			for (int i=0; i<pbresp.length; i++) {
				pbresp[i] = 0;
			}
			m_gti.transmitAndGetResponseEx(pbcmd, cmdlen, pbresp, pbuflens, 10000, 1, true);
		} catch (Exception er1) {
			throw new ECOMFISCJException("ECOMChangeModePassword f1 "+er1.toString(), 251658241);	
		}
	}	
	
	/**
	 * Sends the scrambled old password and then the scrambled new one, 32 bytes each, after a
	 * header whose length byte 0x40 = 64 matches them, 69 bytes in all.
	 */
	public void ECOMChangeFactoryPassword(ISecureString oldPassword, ISecureString newPassword) throws ECOMFISCJException{
		byte pbste[] = new byte[2];
		pbste[1] = PanicSte;
		if (m_currState.eitherOfStates(pbste, (byte) pbste.length)) {
			throw new ECOMFISCJException("m_currState pre fail", -1);
		}
	
		byte[] pbcmd = m_pbCmdbuf;
		for(int i=0; i<pbcmd.length; i++) {
		    pbcmd[i] = 0;
		}
		
		pbcmd[0] = (byte)(0x81);
		pbcmd[1] = (byte)(0x02);// CHANGE_ADMIN_PW	
		pbcmd[2] = 0x1;
		pbcmd[3] = 0;
		pbcmd[4] = 0x40;  
		
		int cmdlen = 5;		
		byte [] pbresp = m_pbCurrResponse ;   
		int[] pbuflens = {0, 0} ; 		
		pbuflens[0] = pbresp.length;		
		byte[] pbtmppin = MyUtility.parseSecureString(oldPassword, false);
		byte[] pbdigest = pbScrambleData(pbtmppin,32);
		System.arraycopy(pbdigest, 0, pbcmd, cmdlen, 32);
		cmdlen += 32;
		byte[] pbtmppinNew = MyUtility.parseSecureString(newPassword, false);
		System.arraycopy(pbScrambleData(pbtmppinNew,32), 0, pbcmd, cmdlen, 32);
		
		try {
			cmdlen += 32;
			for (int i=0; i<pbresp.length; i++) {
				pbresp[i] = 0;
			}
		 	m_gti.transmitAndGetResponseEx(pbcmd, cmdlen, pbresp, pbuflens, 10000, 1, true);
		} catch (Exception er1) {
			throw new ECOMFISCJException("ECOMChangeFactoryPassword f1 "+er1.toString(), 251658241);	
		}
	}
	
	/**
	 * modeKeyID must fit in one byte because it becomes header byte 2; the state check then
	 * rejects UninitedSte and InitedSte.
	 */
	public byte[] ECOMRequestModeVector(int modeKeyID) throws ECOMFISCJException{
		if (modeKeyID < 0 || modeKeyID > 0xff) {
	    	throw new ECOMFISCJException("bad modeKeyID ", 251658241);
		}
		byte pbste[] = new byte[2];
		pbste[1] = InitedSte;
		if (m_currState.eitherOfStates(pbste, (byte) pbste.length)) {
			throw new ECOMFISCJException("m_currState pre fail", -1);
		}
		
		byte[] pbcmd = m_pbCmdbuf;
		for(int i=0; i<pbcmd.length; i++) {
		    pbcmd[i] = 0;
		}
		
		pbcmd[0] = (byte)(0x81);
		pbcmd[1] = (byte)(0x02);
		pbcmd[2] = (byte)modeKeyID;
		pbcmd[3] = 0;
		pbcmd[4] = 0;  

		byte [] pbresp = m_pbCurrResponse ;   
		int[] pbuflens = {0, 0} ; 		
		pbuflens[0] = pbresp.length;		
        try {
			for (int i=0; i<pbresp.length; i++) {
				pbresp[i] = 0;
			}
		 	m_gti.transmitAndGetResponseEx(pbcmd, 5, pbresp, pbuflens, 10000, 1, true);
		} catch (Exception er1) {
			throw new ECOMFISCJException("ECOMRequestModeVector f1 "+er1.toString(), 251658241);	
		}

		// A 34-byte reply is the largest allowed: 34 - 2 = 32 bytes fill m_pbCurrAtr exactly, and
		// a 20-byte reply leaves 18 bytes followed by zeros; resplen is not set here.
		if (pbuflens[0]>34) {
			throw new ECOMFISCJException("bad atr len", 251658245);	
		}
		for (int k = 0; k < 32; k++) { // clear the ATR buffer
			m_pbCurrAtr[k] = 0;
		}
		// the last two response bytes are not copied
		System.arraycopy(pbresp, 0, m_pbCurrAtr, 0, pbuflens[0]-2);
		return m_pbCurrAtr;
	}	
	
	/**
	 * Sends a bare five-byte header and returns the first reply byte as 0 to 255 because of the
	 * mask, e.g. 0xC8 gives 200 rather than -56.
	 */
	public int ECOMGetCurrentModeKeyID() throws ECOMFISCJException{
		
		byte pbste[] = new byte[2];
		pbste[1] = InitedSte;
		if (m_currState.eitherOfStates(pbste, (byte) pbste.length)) {
			throw new ECOMFISCJException("m_currState pre fail", -1);
		}
	
		byte[] pbcmd = m_pbCmdbuf;
		for(int i=0; i<pbcmd.length; i++) {
		    pbcmd[i] = 0;
		}
		
		pbcmd[0] = (byte)(0x81);
		pbcmd[1] = (byte)(0x05);	
		pbcmd[2] = 0;
		pbcmd[3] = 0;
		pbcmd[4] = 0;  
		
		byte [] pbresp = m_pbCurrResponse ;   
		int[] pbuflens = {0, 0} ; 		
		pbuflens[0] = pbresp.length;		
        try {
			for (int i=0; i<pbresp.length; i++) {
				pbresp[i] = 0;
			}
		 	m_gti.transmitAndGetResponseEx(pbcmd, 5, pbresp, pbuflens, 10000, 1, true);
		} catch (Exception er1) {
			throw new ECOMFISCJException("ECOMGetCurrentModeKeyID f1 "+er1.toString(), 251658241);	
		}
		return (int)(pbresp[0]&0xff);
	}
	
	/**
	 * Rejects UninitedSte and InitedSte, then sends a nine-byte command and maps the firmware
	 * digits and beta byte from the reply to a version code; ECOMEnterMode and ECOMGetCurrentMode
	 * call it to pick their layout.
	 */
	public int ECOMQueryFiscVersion() throws ECOMFISCJException{
		
		byte pbste[] = new byte[2];
		pbste[1] = InitedSte;
		if (m_currState.eitherOfStates(pbste, (byte) pbste.length)) {
			throw new ECOMFISCJException("m_currState pre fail", -1);
		}
	
		byte[] pbcmd = m_pbCmdbuf;
		for(int i=0; i<pbcmd.length; i++) {
		    pbcmd[i] = 0;
		}	
		
		pbcmd[0] = (byte)(0x60);
		pbcmd[1] = (byte)(0x21);	
		pbcmd[2] = 0;
		pbcmd[3] = 0;
		pbcmd[4] = 0x4;  
		pbcmd[5] = 0x0;	
		pbcmd[6] = 0;
		pbcmd[7] = 0;
		pbcmd[8] = 0x0;  
		byte [] pbresp = m_pbCurrResponse ;   
		int[] pbuflens = {0, 0} ; 		
		pbuflens[0] = pbresp.length;		
        try {
			for (int i=0; i<pbresp.length; i++) {
				pbresp[i] = 0;
			}
		 	// Nine bytes: the five-byte header, whose last byte 0x4 counts the four zero bytes
		 	// after it.
		 	m_gti.transmitAndGetResponseEx(pbcmd, 9, pbresp, pbuflens, 10000, 1, true);
		} catch (Exception er1) {
			throw new ECOMFISCJException("ECOMGetCurrentModeKeyID f1 "+er1.toString(), 251658241);	
		}
		// The firmware version (3 ASCII digits at offset 16) and the beta number (offset 19)
		// select the FISC version: 100 (0x64) or 107 (0x6b).
		int Beta = pbresp[19];
		String FwVerStr = new String(pbresp, 16, 3);
		// Integer.valueOf throws NumberFormatException for text that is not digits, including the
		// three zero bytes an empty reply leaves; it is outside the try, so it reaches the caller
		// unwrapped.
		int FwVer =  Integer.valueOf(FwVerStr);
		int FiscVer = 0;
		// Traced: 084 or below gives 0x64; 085 gives 0x64 below beta 101 and 0x6b from 101 up; 086
		// and 087 give 0x64; 088 and above give 0x6b. Beta comes from a signed byte, so a value
		// above 127 reads as negative and counts as below 101.
		if (FwVer <= 84) {
			FiscVer =0x64;
		}else if (FwVer == 85) {
			if (Beta < 101) {
				FiscVer = 0x64;
			} else if (Beta >= 101) {
				FiscVer = 0x6b;
			}
		} else if (FwVer == 86) {
			FiscVer = 0x64;
		} else if (FwVer == 87) {
			FiscVer = 0x64;
		} else if (FwVer > 87) {
			FiscVer = 0x6b;
		} else FiscVer = 0;
		return FiscVer;
	}	
	
	/**
	 * Delegates to the tunnel and returns 0 whenever the delegate returns normally; pabyDest
	 * receives whatever the tunnel writes.
	 */
	public int ECOMCodeMAC(byte[] pabyKey, int dwKeyLen, byte[] pabySrc, 
				int dwSrcLen, byte[] pabyDest ) throws ECOMFISCJException {
		m_gti.CodeMAC_gti(pabyKey,dwKeyLen,pabySrc,dwSrcLen,pabyDest);
		return 0;
	} 
	
	// Chained SHA-256: hash the first byte, then repeatedly hash (previous digest || next byte).
	byte[] pbScrambleData(byte[] pbdata, int datalen) throws ECOMFISCJException {
		// Runs datalen hash rounds: the first feeds pbdata[0], and each later round feeds 33
		// bytes, the previous digest plus pbdata[i], so datalen 32 performs 32 rounds over indexes
		// 0 to 31. A datalen of 0 or 1 returns the first-round digest alone, and any failure, such
		// as pbdata shorter than datalen, becomes an exception with code -1.
		SHA256Digest oSHA256Digest;
		byte byDigest[] = new byte[32];
		// Only the first 33 bytes are used: 32 for the digest and index 32 for the next data byte.
		byte byTmp[] = new byte[128];
		try {
			oSHA256Digest = new SHA256Digest();
			oSHA256Digest.update(pbdata, 0, 1);
			oSHA256Digest.doFinal(byDigest, 0);
			System.arraycopy(byDigest, 0, byTmp, 0, 32);
			// trace text, built but not written anywhere
			String strTmp = "Digest: ";
			String strLog = strTmp + Utils.strByteToHexString(byDigest, 32);
			for (int i = 1; i < datalen; i++) {
				// Index 32 is overwritten each round, while bytes 0 to 31 still hold the digest
				// copied at the end of the previous round.
				byTmp[32] = pbdata[i];
				strTmp = "src: ";
				strLog = strTmp + Utils.strByteToHexString(byTmp, 32+1);
				oSHA256Digest.update(byTmp, 0, 33);
				oSHA256Digest.doFinal(byDigest, 0);
				System.arraycopy(byDigest, 0, byTmp, 0, 32);	
				strTmp = "Digest: ";
				strLog = strTmp + Utils.strByteToHexString(byDigest, 32);
			}
			return byDigest;
		} catch (Exception er1) {
			throw new ECOMFISCJException("pbScrambleData f1 ", -1);	
		} 

	}
	public void __dummy222__() {
	}
}
