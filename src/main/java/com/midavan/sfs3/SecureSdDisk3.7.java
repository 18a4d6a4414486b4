package com.midavan.sfs3;
import com.ecom.xhsd3.FileInfo;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.HsdSecureAccess;
import com.ecom.xhsd3.IHsdFile;
import com.ecom.xhsd3.IHsdReadOnlyFile;
import com.midavan.XC2fat32.FatDirectory;
import com.midavan.common.StateMachine;
import com.midavan.sfs3.test.ISfsTest;
import java.util.List;

/**
 * Secure file operations (read, create, write, query and delete) that check state, session,
 * partition and permission before acting.
 */
public class SecureSdDisk3 extends HsdSecureAccess implements ISfsTest{

    /**
     * Directory listed by getFileList; the per-file methods go through openFile instead.
     */
    protected FatDirectory m_currDir;

    /**
     * Only read here. When set, the keyed methods switch the module with mode 3 on the current
     * channel before enabling the keyed mode.
     */
    protected boolean m_isCryptoEnable ;
    /**
     * Zero means no partition is selected, and every operation here rejects that with 10001. Keyed
     * operations look up key ids in this partition.
     */
    public int m_current_partition ;
    public int m_current_role ;
    /**
     * Compared with the caller's long sessionId after widening. A mismatch is reported with code
     * 1013, the same as a session timeout.
     */
    public int m_session_id;
    public FirmwareCommand m_fwcmd;
    /**
     * Its m_cryptoChannel is passed to the mode switch and then replaced by the channel returned
     * for the new key.
     */
    protected SecureAccess m_secureAccess;
    StateMachine m_secureState;

    /**
     * Opens an existing file for reading without a key. The checks run in a fixed order, so the
     * first failing one decides the code: state 4 (1003), connection timeout (1012), session
     * timeout (1013), session id (1013), selected partition (10001), authorization (1014). The
     * other methods keep the same order.
     */
    @Override
    public IHsdReadOnlyFile readFile(long sessionId, String fileName) throws HsdException
    {
        byte[] stateList = new byte[]{4};
        if(m_secureState.neitherOfStates(stateList, (byte)stateList.length))
        {
            throw new HsdException(1003, "readFile F001 operation state invalid");
        }
        // The exception from the timeout check is discarded; callers see only the code and text
        // thrown here.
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
            // A denied request ends the session and moves the state machine to 2, so later calls
            // fail the state check with 1003 until the state is 4 again. If that transition fails,
            // -8 is thrown instead of 1014.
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
        // openFile may yield null or a handle for a name that does not exist, and both are
        // rejected before use.
        if(file == null) throw new HsdException(1001, "readFile F001 NullException: File object is null");
        if(!file.isExists()) throw new HsdException(1022, "readFile F001 file " + fileName + " is not Exists");

        // Reads use access mode 1 and create and write use 3. The unkeyed variant sets the key id
        // to empty.
        file.setAccessMode(1);
        file.setkeyId("");

        return file;
    }


    /**
     * Keyed read. keyId must exist in the current partition's key store (4003), and this is
     * checked before the file is opened. On success the crypto module is left on the channel
     * returned for that key.
     */
    @Override
    public IHsdReadOnlyFile readFile(long sessionId, String fileName, String keyId) throws HsdException
    {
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

        // The current channel is switched with mode 3 before the new key is enabled. If this
        // switch fails, m_cryptoChannel still holds the old channel.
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
            // This runs only after the file is known to exist, so a missing file leaves the
            // previous channel untouched.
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

    /**
     * Creates a new unkeyed file. An existing name is refused with 1021 rather than overwritten.
     */
    @Override
    public IHsdFile createFile(long sessionId, String fileName) throws HsdException {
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
            // The key id is set before create() so it is already in place when the file is
            // created.
            file.setkeyId("");
            file.create();
            file.setAccessMode(3);
        }
        catch (HsdException ex)
        {
            // Code 10006 reaches the caller unchanged. Every other failure from setkeyId, create
            // or setAccessMode becomes 1001.
            if (ex.getCode() == 10006) throw ex;
            throw new HsdException(1001,"createFile F011 f5 ex= " + ex.toString());
        }
        catch (Exception ex)
        {
            throw new HsdException(1001,"createFile F011 f5 ex= " + ex.toString());
        }

        // Session info is refreshed only after a successful create; every failure path above skips
        // it.
        updateSessionInfo();
        return file;
    }

    /**
     * Keyed create. Key existence is checked first, and the crypto channel is switched only after
     * the name is known to be free.
     */
    @Override
    public IHsdFile createFile(long sessionId, String fileName, String keyId) throws HsdException
    {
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

    /**
     * Replaces the file: an existing one is deleted and a new one is created under the same name
     * with no key.
     */
    @Override
    public IHsdFile writeFile(long sessionId, String fileName) throws HsdException {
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
            // delete() sits outside the try below, so its exceptions propagate without being
            // wrapped. If create() then fails, the old file is already gone.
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

    /**
     * Keyed write. Unlike the keyed read and create, this switches the crypto channel before the
     * file is opened. A failure in openFile or create therefore leaves the module bound to keyId.
     */
    @Override
    public IHsdFile writeFile(long sessionId, String fileName, String keyId) throws HsdException {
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


    /**
     * Returns metadata for an existing file. A missing name gives 1022, and a failure while
     * reading the metadata gives 1001.
     */
    @Override
    public FileInfo getFileInfo(long sessionId, String fileName) throws HsdException
    {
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

    /**
     * Lists the names in m_currDir. An exception from the listing becomes 1001.
     */
    @Override
    public List<String> getFileList(long sessionId) throws HsdException
    {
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
        // No file name is passed, since the listing is not tied to a single file.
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


    /**
     * Deletes an existing file. A missing name gives 1022, and any failure inside delete() is
     * wrapped as 1001.
     */
    @Override
    public void deleteFile(long sessionId, String fileName) throws HsdException
    {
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

}
