package com.midavan.sfs3;

import android.util.Log;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.HsdSecureAccess;
import com.ecom.xhsd3.crypto.ISecureString;
import com.midavan.Gti2.AccessNode;
import com.midavan.Gti2.Gti2Common;
import com.midavan.Gti2.Gti2Tunnel;
import com.midavan.XC2fat32.FatDevice;
import com.midavan.XC2fat32.FatDirectory;
import com.midavan.XC2fat32.FatFile;
import com.midavan.common.MyLogger;
import com.midavan.common.MyUtility;
import com.midavan.common.MidavanTunnelException;
import com.midavan.common.StateMachine;
import com.midavan.sfs3.test.ISfsTest;
import java.util.ArrayList;

/**
 * Links the FAT layer (m_fatdev, m_currDir) to the card's secure command channel. Every command
 * APDU is built in m_pbCmndBuffer and every reply lands in m_pbResponseBuffer.
 */
public class SecureSdDisk3 extends HsdSecureAccess implements ISfsTest  { 
	
	protected  FatDevice m_fatdev;
	protected  FatDirectory m_currDir;
	StateMachine        m_secureState;
	protected Gti2Tunnel 	m_gti;
	protected SecureAccess m_secureAccess;
	protected String  m_lastErrReasonFwSW12; 
	public FirmwareCommand m_fwcmd; 
	public ArrayList<PartitionItem> m_PartitionTb; 
	public ArrayList<AuthorizationItem> m_AuthorizationTb; 
	protected byte[] m_pbCmndBuffer;
	protected byte[] m_pbResponseBuffer;
	
	int m_lastAccessTime;
	private String TAG;
	protected boolean m_isCryptoEnable;
	public int m_session_id;
	public int m_current_role;
	public int m_current_partition;
	long m_timeout;
	long m_connect_timeout;
	long m_session_timeout;
	
	
	public int parseAuthorizationTable(byte[] pbbuf) throws HsdException{
		// Clears the table first so repeated calls rebuild the same 5 fixed rows instead of
		// appending more.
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
	
	
	public boolean Authenticate_AuthorizationTable(String funcs_id,String obj_name,int role_id) throws HsdException
	{
		boolean Isfuncs_match    = false;
		boolean IsObjname_match  = false;
		boolean IsRoleid_match   = false;
		boolean AuthenticatePass = false;
		
		// The first row that matches function, object and role grants access. An empty table
		// always denies.
		for(int i = 0 ;i < m_AuthorizationTb.size();i++)
		{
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
	
	public boolean Authenticate_Funcsid(String AuTb_funcs_id,String funcs_id){

		boolean matched = true;
		// "*" matches everything. "X*" compares only the text before the first '*' as a prefix, so
		// "P03*" accepts "P031". Anything else needs an exact match. funcs_id must be at least as
		// long as the prefix, or substring throws.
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
	
	public boolean Authenticate_Objname(String AuTb_obj_name, String obj_name){
		 
		boolean matched = true;
		// A null obj_name matches every row.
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
		
		// Role 9999 in a table row matches any caller role. Any other value must equal role_id
		// exactly.
		if ((AuTb_role_id != 9999) && (AuTb_role_id != role_id)){
		   return false;
		}else
		   return true;
	} 
	
	public void ChangeStateToendSession() throws HsdException {
			// Session fields are reset before the crypto module is disabled. If the disable fails,
			// these stay cleared but m_isCryptoEnable stays true.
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
		byte[] pbapdubuf;
		long[] prespbuflen;
		int retval = 0;
		if ((mode != 0) && (mode != 3)) {
			throw new HsdException(-1, "argu invalid");
		}
		if (channelnum < 0 || channelnum > 1) {
			throw new HsdException(-1, "switchCryptoModuleMode; f1");
		}

		Log.d(TAG, "switchCryptoModuleMode: p2: " + mode);
		byte SecurityStrength = 0;
		// Key lengths map to strength codes: 64→0, 128→1, 192→2, 256→3, 1024→4, 2048→5. Any other
		// length is rejected, but only when enabling.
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
		// Clears the first 1024 bytes so unwritten parameter bytes go out as zero. m_pbCmndBuffer
		// must hold at least 1024 bytes.
		for (int k = 0; k < 1024; k++) {
			pbapdubuf[k] = 0;
		}
		prespbuflen = new long[2];
		try {
			int offset = 0;
			// Copies the 5-byte command header. Byte 3 of that header is then overwritten with the
			// mode.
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
				// Byte 4 is the body length. Mode 0 sends 5 parameter bytes plus 4 reserved zero
				// bytes (cleared above), so the length is 9 and apdulen is 5 + 9 = 14. Mode 3
				// sends only the channel byte, so apdulen is 6.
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
			// Reply layout is byte 0 = crypto channel (must be 0 or 1), then bytes 1-2 = key
			// count, big-endian. For example, 01 00 20 gives channel 1 and 32 keys.
			byte tmp = m_pbResponseBuffer[0];
			m_secureAccess.m_cryptoChannel = tmp;
			if ((tmp < 0) || (tmp > 1)) {
				throw new HsdException(-5, "switchCryptoModuleMode f4;");
			}
			retval = ((m_pbResponseBuffer[1] & 0xff) << 8);
			retval |= (m_pbResponseBuffer[2] & 0xff);
		}
		return retval;
	}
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
		// The access time is refreshed only when the lookup succeeds.
		this.updateSessionInfo();
		return isfound;	
	 }
	 
	 public void syncData(boolean forcesyncall , boolean doublecheck) throws Exception {
	        m_fatdev.syncDev(forcesyncall ,doublecheck);
	}

	/** 
	 * PIN: 8~24 bytes (UTF-8); the remaining bytes are filled with 0xFF.
	 */
	  byte[] parseSecureString(ISecureString pinCode) throws HsdException {
		byte[] pbpin ;
		int dwLoop;
		// Always returns 24 bytes, and unused positions stay 0xFF.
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

			// The range is checked on the UTF-8 byte count, not the character count. An
			// out-of-range PIN throws before pinCode is cleared. Any failure is rethrown with code
			// -8.
			if (8 > pinlen || pinlen > 24) {
				throw new HsdException(-8, "parseSecureString pincode len invalid");
			}
			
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
	        
		  // Checked failures from the firmware layer are rethrown unchecked. The return value is
		  // always 0.
		  try {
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
			 	return m_fwcmd.readFat(pclusters , cluoffset , readclusters , pbdest , bufoffset , buflen);
	      }
	      catch(Exception e) {
	            throw new RuntimeException("readFAT f99 ex= " + e.toString());
	      }
		 
	}
	     
	@Override
	public 	int[] validateFAT() throws RuntimeException  {
		 int[] pinfo = new int[2];
		 return pinfo;
		 
	}   
	@Override
	public 	int[] getFatInfo() throws Exception  {
		 int[] pinfo = new int[2];
		 return pinfo;
		 
	}  
	@Override
	public void setInterleavingNodes(int mode , AccessNode[] pnodes) throws RuntimeException {
		
		try {
	    		m_gti.setInterleavingNodes(mode ,pnodes);
	      }
	      catch(Exception e) {
	            throw new RuntimeException("setInterleavingNodes f99 ");
	      }
	}
	
	@Override
	public void fileSeek(int mode , int filepos) throws RuntimeException {
		
		
	}
	boolean setLcLength(byte[] pbdatabuf, int datalen) {
		boolean ok = false;
		if (null != pbdatabuf) {
			pbdatabuf[4] = 0;
			// Writes the length as a zero byte followed by two big-endian bytes. Only the low 16
			// bits of datalen are used. For example, 300 gives 00 01 2C in bytes 4-6. Returns
			// false only for a null buffer.
			pbdatabuf[5] = (byte) ((datalen & 0xFF00) >> 8);
			pbdatabuf[6] = (byte) (datalen & 0x00FF);
			ok = true;
		}
		return ok;
	}

	void resetState() {
		m_lastErrReasonFwSW12 = "";
	}

	void isTimeout() throws HsdException {
		// -1 disables this check. When the idle time in seconds exceeds the limit, this method
		// always throws, even after the session ends cleanly. A failure while ending the session
		// moves to state 8 instead.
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

	void isConnectTimeout() throws HsdException {
		if (-1L != m_connect_timeout) {
			int tmp = MyUtility.getSeconds();
			if (((tmp) - m_lastAccessTime) > m_connect_timeout) {
				byte[] pbste0 = new byte[2];
				pbste0[0] = 3;
				pbste0[1] = 4;
				try {
					// In state 3 or 4, the session is ended first so the crypto module is off
					// before disconnecting.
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

	void isSessionTimeout() throws HsdException {
		if (-1L != m_session_timeout) {
			int tmp = MyUtility.getSeconds();
			if (((tmp) - m_lastAccessTime) > m_session_timeout) {
				try {
					// Same cleanup as ChangeStateToendSession, but the crypto module is disabled
					// before the session fields are reset.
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

	void updateSessionInfo() {
		m_lastAccessTime = MyUtility.getSeconds();
	}		
	
	void transfer(byte[] pbapdubuf, int apdulen, long[] presplen) throws HsdException
    {	if(pbapdubuf == null || presplen == null) 
    	   throw new HsdException(-1,"transfer: argu invalid");  
    	
		  int[] prespbuflen = new int[2];
		  prespbuflen[0] = 33280;
		  
		  int RetryNum = 0;
		  // m_pbResponseBuffer must hold at least 33280 bytes, which is the capacity handed to the
		  // tunnel.
		  for(int k=0;k<33280;k++) {
				m_pbResponseBuffer[k] = 0;
		  }
		  // Tries at most 5 times, and only repeats while the card answers with a retry status. A
		  // tunnel exception aborts at once without a retry. The success check below looks at the
		  // last reply only.
		  for(RetryNum = 0; RetryNum < 5; RetryNum++) {			 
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
		   
		  // On success, the reported length excludes the trailing 2 status bytes. On failure,
		  // presplen gets the full length including them.
		  prespbuflen[0] -= 2; //Exclude the SW12 bytes in the end.
		  presplen[0] = prespbuflen[0];
			  
	  } 
	  void transferOverlay(byte[] pbapdubuf, int apdulen, long[] presplen) throws HsdException {
		
		if (pbapdubuf == null || presplen == null) {
			throw new HsdException(0, "transferOverlay argu invalid");
		}
        // Rejects commands longer than 33280 - 34 = 33246 bytes. Unlike transfer, presplen is left
        // untouched on failure.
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
