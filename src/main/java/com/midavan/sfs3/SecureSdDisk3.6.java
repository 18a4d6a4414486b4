package com.midavan.sfs3;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.HsdSecureAccess;
import com.ecom.xhsd3.Parameter;
import com.ecom.xhsd3.ParameterContent;
import com.ecom.xhsd3.ParameterInfo;
import com.midavan.common.StateMachine;
import com.midavan.sfs3.test.ISfsTest;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameter operations on the selected partition. Every public method runs the same guards in the
 * same order: state, connect timeout, session timeout, session id, partition, then the
 * authorization table for its function id. Only after all of these pass does it touch firmware
 * entries.
 */
public class SecureSdDisk3  extends HsdSecureAccess implements ISfsTest{
	protected SecureAccess m_secureAccess;	
	public FirmwareCommand m_fwcmd;
	StateMachine m_secureState;

	public int m_current_role;	
	public int m_current_partition;
	public int m_session_id;
	protected byte[] m_pbResponseBuffer;

	protected boolean m_isCryptoEnable;
	@Override
	public void addParameter(long sessionId, Parameter param, String keyId) throws HsdException {
		// The call is accepted only when the state machine is in a listed state. Here the list
		// holds just 4, so any other state fails with 1003.
		byte[] states = {4};		
		if(m_secureState.neitherOfStates(states,(byte)states.length))
			throw new HsdException(1003, "addParameter P012 operation state invalid");
		try{
			// The timeout exception is dropped and re-thrown as 1012, so its original code and
			// text are lost.
			isConnectTimeout();
		}
		catch(HsdException ex){
			throw new HsdException(1012, "addParameter P012 ConnectTimeout");
		}
		
		try {
			// A session timeout is reported as 1013. A session id mismatch below uses the same
			// code.
			isSessionTimeout();
		} 
		catch (HsdException ex) {
			throw new HsdException(1013, "addParameter P012 SessionTimeout");
		}		
		
		// m_session_id is an int and is widened to long for the comparison. Any sessionId outside
		// int range can never match.
		if(m_session_id != sessionId)
			throw new HsdException(1013, "addParameter P012 sessionId error");
		
		// 0 means no partition is selected. Every firmware query below is keyed by
		// m_current_partition.
		if(m_current_partition == 0)
			throw new HsdException(10001, "addParameter P012 not select partition");
		
		//check role
		String Func_id = "P012";
		// On an authorization failure the session is ended and the state machine is moved to 2
		// before 1014 is thrown. If that transition fails, -8 is thrown in place of 1014.
		if(!Authenticate_AuthorizationTable(Func_id,param.getName(),m_current_role)){
			ChangeStateToendSession();
			if(!m_secureState.transitState(2))
				throw new HsdException(-8, "addParameter P012 f0 transitState fail");
			throw new HsdException(1014, "addParameter P012 Authenticate AuthorizationTable permission denied");
		}
		
		//Param name exist throws HsdException
		boolean IsExist = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, param.getName());
		// A duplicate name is rejected with 1021 before the key id is looked up. That keeps add
		// from overwriting an entry.
		if(IsExist){
			throw new HsdException(1021, "addParameter P012 param name: " + param.getName() + " exist");
		}
		//keyId does not exist throws HsdException
		if(!m_fwcmd.QueryKeyStoreEntry(m_current_partition, keyId))
			throw new HsdException(4003, "addParameter P012 KeyId: " + keyId + " does not exist");	

		//encrypted(false)/pType(no b64/)  throws HsdException
		if(!param.isEncrypted())
			throw new HsdException(10004, "addParameter P012 use keyID Add Param encrypted was false ");

		// The "b64/" check matches anywhere in the type string, not only at the start. For
		// example, "x/b64/y" passes.
		if(param.getParamType().indexOf("b64/") < 0 )
			throw new HsdException(10005, "addParameter P012 use keyID Add Param pType has no b64/");
		
		//if enable autocrypto mode need switch to regular Mode !!!!!
		if(m_isCryptoEnable){
			try{
				// With auto-crypto on, the module is switched out of it before a key-bound channel
				// is opened. (0x03&0xFF) is just 3. A failure here is reported as 1001 and the key
				// is never bound.
				switchCryptoModuleMode((byte)(0x03&0xFF),(byte)0x00,(byte)0x00,(byte)0x00, 0x00,m_secureAccess.m_cryptoChannel); 
			} catch (HsdException ex) {
				throw new HsdException(1001, "addParameter P012 disable autocrypto fail ex= " + ex.toString());
			}
		}		
		try {
			// The key-bound channel replaces m_secureAccess.m_cryptoChannel. The restore step
			// below relies on this field to switch back.
			m_secureAccess.m_cryptoChannel = m_fwcmd.EnableCryptoModuleModeWithKey(keyId);
		} catch (Exception ex) {
			throw new HsdException(1001, "addParameter P012 f3 ex= " + ex.toString());
		}
		
		try {
			m_fwcmd.WriteParameterEntry(m_current_partition, m_current_role, param);
		}
		catch(HsdException ex)
		{
			 // Code 1025 from the write is passed on unchanged. Every other failure, checked or
			 // not, is wrapped as 1001 with the cause's text.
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

		// The session info is refreshed only when the whole operation succeeds. Every exception
		// path above leaves it untouched.
		updateSessionInfo();
	}

	@Override
	public void setParameter(long sessionId, Parameter param, String keyId) throws HsdException {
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
			// IsParamExist was read before the key and format checks. It picks update for an
			// existing name and write for a new one, so this call behaves as an upsert.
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
		
		// A missing name fails with 1022 before any read, so the parse step never sees an absent
		// entry.
		boolean IsExist = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, paramName);
		if(!IsExist)
			throw new HsdException(1022, "getParameterInfo P031 param name: " + paramName + " does not exist");
		
		ParameterInfo paramInfo;
		try {
			int parambufLen = m_fwcmd.ReadSpecificParameterEntry(m_current_partition, paramName, "");
			// The length returned by the read is passed on to bound what is parsed from
			// m_pbResponseBuffer.
			paramInfo = m_fwcmd.parseParameterInfo(paramName, m_pbResponseBuffer, parambufLen);
		} catch (Exception ex) {
			throw new HsdException(1001, "getParameterInfo P031 f5 ex= " + ex.toString());
		}
		
		updateSessionInfo();
		
		return paramInfo;
	}

	@Override
	public List<String> getParameterList(long sessionId) throws HsdException {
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
		// A list has no single parameter name, so null is passed to the authorization check.
		if(!Authenticate_AuthorizationTable(Func_id,null,m_current_role)){
			ChangeStateToendSession();
			if(!m_secureState.transitState(2))
				throw new HsdException(-8, "getParameterList P032 f0 transitState fail");
			throw new HsdException(1014, "getParameterList P032 Authenticate AuthorizationTable permission denied");
		}
		
		// The empty list is always replaced by the firmware result. If the read fails, 1001 is
		// thrown, so the empty list itself is never returned.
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
			// Failures from the delete, including HsdException, are all wrapped as 1001. Unlike
			// add and set, no code is passed through unchanged.
			m_fwcmd.DeleteParameterEntry(m_current_partition, paramName);
		} catch (Exception ex) {
			throw new HsdException(1001, "deleteParameter P041 f5 ex= " + ex.toString());
		}
		
		updateSessionInfo();
	}

	@Override
	public ParameterContent getParameter(long sessionId, String paramName, String keyId) throws HsdException {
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
		// Getting requires both the parameter and the key id to exist. Unlike the keyed add and
		// set, the parameter's encrypted flag and type are not checked here.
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
			// The key id goes to the read, and the content is parsed from m_pbResponseBuffer using
			// the returned length while the key-bound channel is active.
			int parambufLen = m_fwcmd.ReadSpecificParameterEntry(m_current_partition, paramName, keyId);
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

			// -1 != indexOf is the same test as containing "b64/". Any match anywhere in the type
			// rejects the parameter when auto-crypto is off.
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
			// The existence result was taken before the format checks. A format failure therefore
			// still costs one firmware query.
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

}
