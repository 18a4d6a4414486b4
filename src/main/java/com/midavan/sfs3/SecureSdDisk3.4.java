package com.midavan.sfs3;

import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.HsdSecureAccess;
import com.ecom.xhsd3.IHsdFile;
import com.ecom.xhsd3.Parameter;
import com.midavan.common.StateMachine;
import com.midavan.sfs3.test.ISfsTest;

/**
 * Personalisation commands of SecureSdDisk3: parameter setting (I022-I024)
 * and file creation/writing (I031-I034) on the currently selected partition
 * with the current role.
 */
public class SecureSdDisk3 extends HsdSecureAccess implements ISfsTest {

    /** Currently selected partition; 0 means none selected. */
    public int m_current_partition;

    /** Current role, used to check the authorization table. */
    public int m_current_role;

    /** Firmware command delegate. */
    public FirmwareCommand m_fwcmd;

    /** Secure access state, including the crypto channel. */
    protected SecureAccess m_secureAccess;

    /** Current session identifier. */
    public int m_session_id;

    /** State machine of the secure session. */
    StateMachine m_secureState;

    /** Whether auto crypto mode is enabled. */
    protected boolean m_isCryptoEnable;

    /**
     * This sets a parameter on the selected partition through the current channel, updating it if
     * it exists and writing it otherwise. The checks run in a fixed order: state, connection
     * timeout, session timeout, session id, partition, authorization. The first failing check
     * decides the error code.
     */
    @Override
    public void persoSetParam(long sessionId, Parameter param) throws HsdException {
        String Func_id = "I022";
        String MomoryMsg = "persoSetParam " + Func_id;
        // Only allowed in state 4.
        final byte[] pbste0 = {4};
        // Any state outside the single allowed state rejects the call before the timeout, session
        // or partition checks run.
        if (m_secureState.neitherOfStates(pbste0, (byte) pbste0.length)) {
            throw new HsdException(1003, MomoryMsg + " operation state invalid");
        }

        // Check the connection timeout.
        try {
            // The exception from the timeout check is replaced, so the caller sees only code 1012
            // with this method's message.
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

        // m_session_id is widened to long for this comparison, so a sessionId outside the int
        // range never matches. Code 1013 is also used for session timeout, so callers cannot tell
        // the two cases apart by code alone.
        if (m_session_id != sessionId) {
            throw new HsdException(1013, MomoryMsg + " sessionId error");
        }

        if (m_current_partition == 0) {
            throw new HsdException(10001, MomoryMsg + " not select partition");
        }

        // Authorization: does this Func_id + parameter name + role grant permission?
        if (!Authenticate_AuthorizationTable(Func_id, param.getName(), m_current_role)) {
            ChangeStateToendSession();
            // A permission denial ends the session and moves the state machine to state 2 before
            // reporting 1014. If that transition fails, the caller gets -8 instead and never sees
            // 1014.
            if (false == m_secureState.transitState(2)) {
                throw new HsdException(-8, MomoryMsg + " f0 transitState fail");
            }
            throw new HsdException(1014, MomoryMsg + " Authenticate AuthorizationTable permission denied");
        }

        // Query the firmware whether this parameter already exists on the selected partition.
        boolean IsExist = false;
        // The query runs before the crypto-mode checks, so it is issued even when the parameter is
        // then rejected with 10004 or 10005.
        IsExist = m_fwcmd.QuerySpecificParameterEntry(m_current_partition, param.getName());

        // In auto crypto mode a parameter must arrive encrypted, with a type containing "b64/".
        // Outside that mode both must be absent, so a given Parameter is accepted in only one of
        // the two modes.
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
            // Every other HsdException is folded into 1001, and its own code survives only inside
            // the message text.
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        } catch (Exception ex) {
            throw new HsdException(1001, MomoryMsg + " f5 ex= " + ex.toString());
        }
        //update SessionInfo
        this.updateSessionInfo();

    }

    /**
     * This adds a new parameter encrypted under keyId. It fails with 1021 if the name already
     * exists on the partition and with 4003 if keyId is not in its key store. The parameter must
     * be encrypted and typed "b64/", whatever the auto crypto mode.
     */
    @Override
    public void persoAddParam(long sessionId, Parameter param, String keyId) throws HsdException {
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

        // The name is checked before the key store, so a duplicate name reports 1021 even when
        // keyId is also unknown.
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
            // The auto crypto channel is switched off first so the keyed channel can take its
            // place in m_cryptoChannel. The crypto info kept in m_secureAccess is what brings auto
            // mode back after the write.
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
            // This puts the channel back the way it was before the call. If auto crypto mode was
            // on, it is re-enabled from m_pbCryptoInfo and m_CryptokeyLength; otherwise the keyed
            // channel is switched off. Exceptions thrown here are not caught, so their codes reach
            // the caller unwrapped instead of becoming 1001.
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

    /**
     * This works like I023, except that an existing parameter is updated instead of rejected with
     * 1021. The parameter must still be encrypted and typed "b64/", whatever the auto crypto mode.
     */
    @Override
    public void persoSetParam(long sessionId, Parameter param, String keyId) throws HsdException {
        final String Func_id = "I024";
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

        // Existence is read here, before the key and type checks, and is used after the channel
        // switch to choose between update and write.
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

    /**
     * This creates a new file without a key through the current channel. It fails with 1021 if the
     * file already exists. Authorization is checked against the file name rather than a parameter
     * name.
     */
    @Override
    public IHsdFile persoCreateFile(long sessionId, String filename) throws HsdException {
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
        // A null from openFile is reported as 1001, the same code as an exception thrown while
        // opening.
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

    /**
     * This works like I031, except that an existing file is deleted and recreated instead of
     * rejected.
     */
    @Override
    public IHsdFile persoWriteFile(long sessionId, String filename) throws HsdException {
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
                // The delete sits in the same try as create. A failed delete is therefore reported
                // as 1001, or passed through as 10006, and create is never attempted.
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

    /**
     * This creates a new file bound to keyId. The key store and file existence are both checked
     * before the crypto channel is touched, so a 4003 or 1021 leaves the channel as it was.
     */
    @Override
    public IHsdFile persoCreateFile(long sessionId, String filename, String keyId) throws HsdException {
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

        // An unknown key is rejected before the file is opened, so 4003 takes precedence over 1021
        // for an existing file.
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
            // m_cryptoChannel still holds the keyed channel when this method returns, because no
            // step here switches it back.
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

    /**
     * This works like I033, except that an existing file is deleted and recreated instead of
     * rejected. Unlike I033, the keyed channel is enabled before the file is opened, so openFile,
     * delete and create all run with the keyed channel already in m_cryptoChannel.
     */
    @Override
    public IHsdFile persoWriteFile(long sessionId, String filename, String keyId) throws HsdException {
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

        // The key is checked before the auto crypto channel is switched off, so a 4003 leaves the
        // channel untouched.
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
}
