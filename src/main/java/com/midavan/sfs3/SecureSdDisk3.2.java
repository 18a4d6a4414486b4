package com.midavan.sfs3;

import android.util.Log;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.HsdSecureAccess;
import com.ecom.xhsd3.MasterIndexInfo;
import com.ecom.xhsd3.XSessionRequestResult;
import com.ecom.xhsd3.crypto.ISecureString;
import com.midavan.common.StateMachine;
import com.midavan.sfs3.test.ISfsTest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

/**
 * Wraps the secure SD card's connection and session protocol. States move 1 to 2 on connect, 2 to
 * 3 on a session request, 3 to 4 on session start, and back to 2 on endSession or to 1 on
 * disconnect.
 */
public class SecureSdDisk3  extends HsdSecureAccess implements ISfsTest
{
    private String TAG;
    protected SecureAccess m_secureAccess;
    public FirmwareCommand m_fwcmd;
    protected boolean m_isPublicConnect;
    protected boolean m_isCryptoEnable;
    public ArrayList<PartitionItem> m_PartitionTb;
    public int m_current_partition;
    public int m_current_role;
    public int m_session_id;
    public int m_handle;
    long m_connect_timeout;
    long m_session_timeout;
    long m_timeout;
    StateMachine m_secureState;
    public Random m_random;
    /**
     * Connection handles and session ids are drawn from a SecureRandom.
     */
    private final SecureRandom m_idRandom = new SecureRandom();

    @Override
    public long connect(ISecureString passwd, int idleTimeout) throws HsdException {
        boolean needclose;

        if (idleTimeout < 0)
        {
            throw new HsdException(10003, "connect bad timeout value ");
        }

        checkInited();
        needclose = true;

        // In states 3 and 4 the session-timeout check runs only for its effect. Its exception is
        // swallowed so an expired session does not block a new connect; the state-1 check below
        // decides.
        byte[] pbste0 = {3, 4};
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

        // If the connect timeout has expired, checkInited runs again. Connect still fails with
        // 1003 unless the state has come back to 1.
        byte[] pbste1 = {2};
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

        // Connect is only allowed from state 1. On success the state moves to 2.
        byte[] pbste2 = {1};
        if (m_secureState.neitherOfStates(pbste2, (byte)pbste2.length))
        {
            throw new HsdException(1003 ,"connect operation state invalid");
        }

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

                inquireInfo();

                pbpincode = parseSecureStringNew(passwd);

                checkIsPublicConnectPwd(pbpincode);
                Log.d(TAG,"connect m_isPublicConnect: " + m_isPublicConnect);

                // Handles are 1..65535 (nextInt(65535) gives 0..65534), so a handle is never 0.
                m_handle = m_idRandom.nextInt(65535)+1;

                // A timeout of 0 means the default of 300. Values are capped at 65535, so 100000
                // becomes 65535.
                if (timeOut == 0)
                {
                    timeOut = 300;
                }

                if (timeOut > 65535)
                {
                    timeOut = 65535;
                }

                // The session info is refreshed once before the new timeouts are stored and once
                // more after the transition to state 2.
                updateSessionInfo();

                m_timeout = timeOut;
                m_connect_timeout = timeOut;
                // The PIN is always sent with length 24. The size check above rejects passwords
                // longer than 24.
                m_fwcmd.Connect((byte) 24,pbpincode,timeOut);

                m_fwcmd.ReadPartitionTable();

                if (!m_secureState.transitState(2))
                {
                    throw new HsdException(-8,"connect transitState fail");
                }

                updateSessionInfo();
            }
        }
        catch (HsdException ex)
        {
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

        return (long)m_handle;
    }

    @Override
    public boolean disconnect(long connHandle)
    {
        boolean ret = true;

        // A timed-out connection still gets a Disconnect command. It returns true without checking
        // the handle or the state.
        try
        {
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

        // A wrong handle returns false and leaves the state and the device untouched.
        if (m_handle != connHandle)
        {
            return false;
        }
        // From here on each step only logs its failure, so the state always ends at 1 and the
        // method returns true.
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
        byte[] byXAS = new byte[24];

        byte[] pbste0 = {2};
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

        // A public connection accepts only role 9999.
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
            // Fills the 24-byte challenge that is returned with the session id.
            m_fwcmd.GetAuthMode1XAS(byXAS,byXAS.length);
        }
        catch (HsdException ex)
        {
            throw new HsdException(1001, "requestSession f5 ex= " + ex.toString());
        }

        // Session ids are 1..65535, never 0. endSession uses 0 to mean no session.
        m_session_id = m_idRandom.nextInt(65535)+1;
        m_current_role = role;

        // The same defaulting applies as in connect: 0 becomes 300, and values are capped at
        // 65535.
        if (idleTimeout == 0)
        {
            idleTimeout = 300;
        }
        m_session_timeout = idleTimeout > 65535 ? 65535 : idleTimeout;

        XSessionRequestResult XResult = new XSessionRequestResult(byXAS,m_session_id);

        // State 2 moves to 3. startSession or startXSession moves it on to 4.
        if (!m_secureState.transitState(3))
        {
            throw new HsdException(-8,"requestSession transitState fail");
        }

        updateSessionInfo();

        return XResult;
    }


    @Override
    public void startSession(long sessionId, byte[] xac) throws HsdException {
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

        // The connect timeout and the session timeout are checked before the id, so a stale id
        // after a timeout reports 1012 and not 1013.
        if (m_session_id != sessionId)
        {
            throw new HsdException(1013 ,"startSession sessionId error");
        }

        try
        {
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
            // Each character is narrowed to its low 8 bits before it is sent.
            byte[] pbxpasswd = new byte[xpasswd.size()];
            for (dwLoop = 0; dwLoop < xpasswd.size(); dwLoop++)
            {
                pbxpasswd[dwLoop] = (byte)xpasswd.getCharAt(dwLoop);
            }
            // The cold reset is sent before the authentication command.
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
        // endSession throws nothing. If the connect timeout has expired it does nothing. If the
        // session timeout has expired it only refreshes the session info and leaves the state as
        // it is.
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

        // Clears the session: id 0, role -1, partition 0.
        m_session_id = 0;
        m_current_role = -1;
        m_current_partition = 0;
        // If disabling the crypto module fails, the failure is logged and the flag is cleared
        // anyway.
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

        // The state returns to 2, so the connection stays open for a new session.
        if (m_secureState.transitState(2))
        {
            updateSessionInfo();
        }
    }


    @Override
    public MasterIndexInfo[] getMasterIndex(long handle) throws HsdException {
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

        // The partition table is read again on every call. The result is built from m_PartitionTb
        // afterwards, and an empty table gives an empty array.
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

        // The partition is recorded before it is selected. It keeps the value pid even if
        // selection or the authorization read below fails.
        m_current_partition = pid;

        try
        {
            selectPartition_NoMfAdf(m_current_partition);
        }
        catch (Exception e)
        {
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
        byte[] pbpincode;

        // The password length is checked before the state, so an oversized password is rejected
        // even in state 1.
        if (passwd.size() > 24)
        {
            throw new HsdException(1015 ,"resetConnection argu invalid");
        }

        {
            // In state 1 there is no connection to reset, so the call returns without touching the
            // device.
            byte[] pbste = {1};
            if (m_secureState.eitherOfStates(pbste, (byte)pbste.length))
            {
                return;
            }
        }

        try
        {
            pbpincode = parseSecureStringNew(passwd);

            // SFS is selected again before the reset, because this can run from any state except
            // 1.
            SelectSFScmd();

            m_fwcmd.Reset_Connection((byte) 24,pbpincode);
            resetState();

            checkFinish(true);

            // A reset always ends in state 1, and the caller must connect again.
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

        // Failures while parsing the old password propagate unwrapped. Failures while parsing the
        // new password are mapped to 1015.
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
            // Both PINs are sent with length 24.
            m_fwcmd.Change_Connection_PWD((byte) 24,pboldpincode,(byte) 24,pbnewpincode);
            // A successful change closes the connection and returns to state 1, so the old handle
            // is no longer valid.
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

        // A role that differs from the one the session was requested with ends the session,
        // returns to state 2 and then throws 1011, so the caller must request and start a new
        // session.
        if (m_current_role != role)
        {
            ChangeStateToendSession();

            if (!m_secureState.transitState(2))
            {
                throw new HsdException(-8,"changeSessionAuthSeed f0 transitState fail");
            }

            throw new HsdException(1011 ,"changeSessionAuthSeed role error");
        }

        // Whether the seed change succeeds or fails, the session is always ended and the state
        // returns to 2. If that transition fails, the -8 error replaces the firmware error.
        try
        {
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


}
