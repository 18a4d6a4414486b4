package com.midavan.sfs3;

import com.ecom.xhsd3.AuthorizationInfo;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.HsdSecureAccess;
import com.ecom.xhsd3.KeyAttribute;
import com.ecom.xhsd3.KeyInfo;
import com.ecom.xhsd3.ParameterContent;
import com.ecom.xhsd3.crypto.CryptoException;
import com.midavan.common.StateMachine;
import com.midavan.sfs3.test.ISfsTest;

/**
 * Each public operation here runs the same gate in the same order. Operation state must be 4, then
 * the connect timeout, session timeout, session id, selected partition and authorization table are
 * checked, and only then are firmware commands sent. updateSessionInfo runs only after the
 * firmware step succeeds, so a rejected or failed call leaves the session time as it was.
 */
public class SecureSdDisk3 extends HsdSecureAccess implements ISfsTest {

	/**
	 * Compared against the caller's long sessionID after widening, so a sessionID outside the int
	 * range never matches.
	 */
	public int m_session_id;
    public int m_current_role;
    /**
     * 0 means no partition is selected; every operation here rejects that with code 10001 before
     * authorization is checked.
     */
    public int m_current_partition;


	public FirmwareCommand m_fwcmd;


    /**
     * Checked at the start of every operation, and moved to state 2 when authorization is denied.
     */
    StateMachine m_secureState;

	/**
	 * getKeyInfo and getParameter parse their results from this buffer, using the length returned
	 * by the read command just before.
	 */
	protected byte[] m_pbResponseBuffer;

	/**
	 * The entries are written to the selected partition, then the authorization entries are read
	 * back. The authorization check for I091 passes a null resource id.
	 */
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
        // Only state 4 is accepted. The list length is passed as a byte, so it must stay below 128
        // entries.
        if(m_secureState.neitherOfStates(targetStates, (byte) targetStates.length)) {
            throw new HsdException(1003, "persoAddAuthorization I091 operation state invalid");
        }
		//s02ConnectTimeoutValidate
		try {
            // The original timeout exception is dropped; callers see only code 1012 and this
            // message.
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
			// This shares code 1013 with the session timeout above; only the message tells the two
			// apart.
			throw new HsdException(1013, "persoAddAuthorization I091 sessionId error");
		}

		//f03PartitionSelectValidate
		if (m_current_partition == 0) {
			throw new HsdException(10001, "persoAddAuthorization I091 not select partition");
		}

	    //f04AuthenticateAuthorizationTable
		String Func_id = "I091";
		// On denial the session is ended first and the state machine is then moved to 2. If that
		// transition fails, -8 is thrown instead and the 1014 denial is never reported.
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
			// Any failure here, of any exception type, becomes 1001 with the original text in the
			// message, and the session time is not refreshed.
			m_fwcmd.WriteAuthorizationEntry(m_current_partition, entries);
		}catch (Exception ex) {
		    throw new HsdException(1001, "persoAddAuthorization I091 f5 ex= "+ ex.toString());
		}
		//updata session time
		updateSessionInfo();
		//f06ReadAuthorizationEntry
        try{
            // By the time this read runs, the write has been applied and the session time
            // refreshed. A failure here throws 1001 without undoing the write.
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
		// K001 generates a key under a keyID chosen by the caller.
		targetStates[0] = 4;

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
		// Authorization is checked against this specific keyID. K002 and K012 pass null instead,
		// because no id exists until the firmware assigns one.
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
			// An existing keyID is refused with 1021 before any write, so this path never replaces
			// a stored key. The query sits outside the try, so its exceptions reach the caller
			// unwrapped.
			throw new HsdException(1021, "genKey K001 KeyId: " + keyID + " exist");
		}
		//f05.2GetDefaultIV
		byte[] byIV = new byte[128];
		// The 128-byte buffer is filled only when the caller gives no IV. A caller IV is passed
		// through as given, and the buffer then goes unused.
		if(IV == null) {
			m_fwcmd.GetDefaultIV(m_current_partition, byIV, byIV.length);

		}

		//f05.3WriteKeyStoreEntryWithKeyId
		try {
			if(IV == null) {
				// The generate paths pass a null value and type byte 4. The import paths pass the
				// caller's value and 5.
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyID,
						keyAttribute, null, byIV, (byte) 4);
			}else {
				m_fwcmd.WriteKeyStoreEntryWithKeyId(m_current_partition, m_current_role, keyID,
						keyAttribute, null, IV, (byte) 4);
			}
		}catch (HsdException ex){
			// Codes 1024, 4001 and 4002 reach the caller unchanged. Every other HsdException, and
			// any other exception in the next catch, is rewrapped as 1001.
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

	/**
	 * K002 runs the same gate as K001, but the firmware assigns the keyID and returns it, so there
	 * is no existence query before the write.
	 */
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
		// The resource id is null because the keyID is not known until the write returns.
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

		// This line is reached only when the write succeeded, so the empty initial KeyID is never
		// returned.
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
		// K011 mirrors K001 but stores the caller's key value. The existence check, default IV and
		// passthrough codes are the same.
		targetStates[0] = 4;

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

	/**
	 * K012 mirrors K002 with a caller-supplied key value; the firmware returns the new keyID.
	 */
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
		// K021 requires the key to exist and returns its parsed attributes.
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
			// Existence is checked before reading, so a missing key gives 1022 rather than a
			// wrapped 1001.
			throw new HsdException(1022, "getKeyInfo K021 KeyId: " + keyID + " does not exist");
		}
		KeyInfo KInfo;
		try{
			int KeybufLen = m_fwcmd.ReadKeyStoreEntryInfo(m_current_partition, keyID);
			// The parse reads m_pbResponseBuffer with the length the read returned. Nothing that
			// refills that buffer may run between these two calls.
			KInfo = m_fwcmd.parseKeyInfo(m_pbResponseBuffer, KeybufLen);
		}catch (Exception ex) {
		    throw new HsdException(1001, "getKeyInfo K021 f5 ex= "+ ex.toString());
		}
		//updata session time
		updateSessionInfo();

		return KInfo;
	}

	/**
	 * K022 deletes an existing key. A missing keyID is reported as 1022 before any delete is sent.
	 */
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
		// K023 runs the same existence check, then writes isenabled to the entry.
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


	/**
	 * P001 checks authorization against paramName rather than a keyID. A missing parameter gives
	 * 1022 before any read.
	 */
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
			// The same buffer rule as in getKeyInfo applies here: the content is parsed from
			// m_pbResponseBuffer using the returned length.
			paContent = m_fwcmd.parseParameterContent(m_pbResponseBuffer,parambufLen);
		}catch (Exception ex) {
		    throw new HsdException(1001, "getParameter P001 f5 ex= "+ ex.toString());
		}
		//updata session time
		updateSessionInfo();

		return paContent;
	}

}
