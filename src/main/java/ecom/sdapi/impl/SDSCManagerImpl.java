/*
 * Wraps a single EcomTunnel behind ISDSCManager and reports most outcomes through the SDSCObject
 * passed in: each operation writes a status code (9000 on success, a J-code per failure point) and
 * error text into that object instead of throwing. PowerOn must run first, because it initialises
 * the tunnel, connects to the first listed device and stores the connection handle that ResetCard,
 * RunTransaction, GetFirmwareVer, GetFlashID and PowerOFF read back. Raw card responses are read
 * together with the tunnel's resplen field. GetErrCode turns their last two bytes into a hex
 * status, and GetData turns the bytes before them into hex data. The ECOM* and QueryFirmwareVer
 * methods at the end forward straight to the tunnel and let its exception reach the caller.
 */
package ecom.sdapi.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ecom.xhsd3.crypto.ISecureString;
import com.midavan.Gti2.ECOMFISCJException;
import com.midavan.Gti2.EcomTunnel;

import ecom.sdapi.ISDSCManager;
import ecom.sdapi.SDSCObject;

import java.io.File;
import java.util.Vector;

public class SDSCManagerImpl implements ISDSCManager {

	/**
	 * Needed only by PowerOn, to look up app-specific external storage directories.
	 */
	Context context;
	/**
	 * The one tunnel every method shares; its resplen field is read right after a card call, so no
	 * other tunnel call may run between the two.
	 */
	EcomTunnel oMidavan;
	public SDSCManagerImpl(
				Context context
	){
		this.context = context;
		
		// If construction fails, oMidavan stays null, and each later call ends in that method's
		// generic Exception branch.
		try {
			oMidavan = new EcomTunnel();
			Log.e("new EcomTunnel():", "");
		} catch (ECOMFISCJException e1) {
			Log.e("new EcomTunnel():", e1.getMessage());
		} catch(Exception e) {
			Log.e("new EcomTunnel():", e.getMessage());
		}
	}
	
	/**
	 * Builds a storage path, checks direct IO and initialises the tunnel with it, then connects to
	 * the first listed device. Outcomes: 9000 with the handle stored, J001 when no device is
	 * listed, the library's numeric code when the direct-IO check fails, and J002 or J003 for
	 * other failures.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT) 
	public SDSCObject PowerOn (	SDSCObject sObject ){
		try {
			// A non-empty caller value is kept; otherwise an empty string is written back on
			// success.
			String SDSCObj = "";
			if (sObject.getSDSCObj() != null && !sObject.getSDSCObj().equals("")) {
				SDSCObj = sObject.getSDSCObj();
			}
			
			// 開啟SDK
			String[] white_list = {"/mnt", "/sdcard", "/sdcard-ext", "/mnt/ext_card",
					"/Removable", "/storage", "/mnt/extsdcard", "/mnt/extsdcard0",
			};
			//用來儲存外接SD卡的硬體路徑
			String AppPath = "";
			//因為4.4版之後獲取外接SD卡方法不同
			if (getSDKType() >= 1){
				//getExternalFilesDirs 要求 api level 19才能使用
				File[] fDir = context.getExternalFilesDirs(null);
				// Index 1 of getExternalFilesDirs is the first secondary storage. With only one
				// entry, or a null second entry, AppPath stays empty, so the path handed to the
				// tunnel is just "/".
				if (fDir.length >= 2){
					if(fDir[1] != null)
						AppPath = fDir[1].getAbsolutePath();
				}
			}
			//檢查直接IO模式，失敗時回傳錯誤碼
			try {
				// This check runs before ECOMInit; a failure returns at once with the library's
				// error code, so ECOMInit is never attempted.
				oMidavan.ECOMChkODIRECT(white_list, (AppPath + "/"));
			} catch (ECOMFISCJException e) {
				sObject.setSErrCode(String.valueOf(e.m_errorCode));
				sObject.setSErrEx(e.getMessage());
				
				return sObject;
			}

			oMidavan.ECOMInit(white_list, (AppPath + "/"));

			Vector<String> listDev = oMidavan.ECOMFISCShowDevs();
			if (listDev.size() == 0) {
				sObject.setSErrCode("J001");
			} else {
				// Only the first device is connected, even when several are listed.
				String devname = listDev.get(0);
				int SDConnectObj = oMidavan.ECOMFISCConnectDev(devname);
				oMidavan.ECOMFISCInitParams(1,listDev);
				sObject.setSErrCode("9000");
				sObject.setSDConnectObj(SDConnectObj);
				sObject.setSDSCObj(SDSCObj);
				// The handle and 9000 are already set here, so if the reset throws, the status
				// becomes J002 while the stored handle remains.
				oMidavan.ECOMFISCResetCard(SDConnectObj);
			}
			
		} catch (ECOMFISCJException e) {
			sObject.setSErrCode("J002");
			sObject.setSErrEx(e.getMessage());
		}catch (Exception e) {
			sObject.setSErrCode("J003");
			sObject.setSErrEx(e.getMessage());
		}
		
		return sObject;
	}
	
	@TargetApi(Build.VERSION_CODES.DONUT)
	public static int getSDKType(){
	    int sdkVersion = Build.VERSION.SDK_INT;
	    
	    if (sdkVersion >= android.os.Build.VERSION_CODES.KITKAT){
	    	return 1;
	    }else{
	    	return 0;
	    }
	}
	
	/**
	 * Disconnects the stored handle and then finalises the tunnel; if the disconnect throws,
	 * ECOMFinal is skipped. A library failure puts its numeric code, not its message, into SErrEx.
	 */
	public SDSCObject PowerOFF (
			SDSCObject sObject
	){
		try {
			String SDSCObj = "";
			if (sObject.getSDSCObj() != null && !sObject.getSDSCObj().equals("")) {
				SDSCObj = sObject.getSDSCObj();
			}
			
			int SDConnectObj = sObject.getSDConnectObj();
			oMidavan.ECOMFISCDisconnectDev(SDConnectObj);
			oMidavan.ECOMFinal();

			sObject.setSErrCode("9000");
		} catch (ECOMFISCJException e) {
			sObject.setSErrCode("J004");
			sObject.setSErrEx(Integer.toString(e.m_errorCode));
		}catch (Exception e) {
			sObject.setSErrCode("J005");
			sObject.setSErrEx(e.getMessage());
		}
		
		return sObject;
	}
	
	/**
	 * The status is the hex of the last two response bytes. For example, a response {0x90, 0x00}
	 * with resplen 2 yields "90" + "00" = "9000".
	 */
	public SDSCObject ResetCard (
			SDSCObject sObject
	){
		try {
			String SDSCObj = sObject.getSDSCObj();
			int SDConnectObj = sObject.getSDConnectObj();
			
			byte[] bRetData = oMidavan.ECOMFISCResetCard(SDConnectObj);
			
			int iRetDataLen = oMidavan.resplen;
			
			String sErrCode = GetErrCode(bRetData, 0, iRetDataLen);
			sObject.setSDConnectObj(SDConnectObj);
			sObject.setSErrCode( sErrCode );

		} catch (ECOMFISCJException e) {
			sObject.setSErrCode("J006");
			sObject.setSErrEx(Integer.toString(e.m_errorCode));
		}catch (Exception e) {
			sObject.setSErrCode("J007");
			sObject.setSErrEx(e.getMessage());
		}

		return sObject;
	}
	
	/**
	 * Initialises the tunnel with a null app path and returns null both for an empty device list
	 * and for any exception, so callers never receive an empty vector.
	 */
	public Vector<String> getDevs (){
		Vector<String> listDev = null;
		try{

			String[] white_list = {"/mnt", "/sdcard", "/sdcard-ext", "/mnt/ext_card",
					"/Removable", "/storage", "/mnt/extsdcard", "/mnt/extsdcard0",
			};
			
			oMidavan.ECOMInit(white_list, null);
			listDev = oMidavan.ECOMFISCShowDevs();
			if (listDev.size() == 0) {
				listDev = null;
			}
		} catch (ECOMFISCJException e) {
			listDev = null;
		}catch (Exception e) {
			listDev = null;
		} 
		return listDev;
	}
	
	/**
	 * Returns the firmware string on success without touching SErrCode. On failure the returned
	 * string carries the code itself: "J008", or "J009 : " followed by the exception message.
	 */
	public String GetFirmwareVer (	SDSCObject sObject ){
		String sRetData = "";
		try {
			String SDSCObj = sObject.getSDSCObj();
			int SDConnectObj = sObject.getSDConnectObj();
			sRetData = oMidavan.ECOMFISCGetFWVer(SDConnectObj);
			sObject.setSDConnectObj(SDConnectObj);
			
		} catch (ECOMFISCJException e) {
			sObject.setSErrCode("J008");
			sObject.setSErrEx(Integer.toString(e.m_errorCode));
			
			sRetData = "J008";
		}catch (Exception e) {
			sObject.setSErrCode("J009");
			sObject.setSErrEx(e.getMessage());
			
			sRetData = "J009 : " + e.getMessage();
		}
		
		return sRetData;
	}
	
	/**
	 * On success SErrCode is set to an empty string rather than 9000; on failure the returned
	 * string carries J010 or J011, as in GetFirmwareVer.
	 */
	public String GetFlashID (	SDSCObject sObject	){
		String sErrCode = "";
		String sRetData = "";
		try {
			String SDSCObj = sObject.getSDSCObj();
			int SDConnectObj = sObject.getSDConnectObj();
			sRetData = oMidavan.ECOMFISCGetFlashID(SDConnectObj);
			
			sObject.setSDConnectObj(SDConnectObj);
			sObject.setSErrCode( sErrCode );
			
		} catch (ECOMFISCJException e) {
			sObject.setSErrCode("J010");
			sObject.setSErrEx(Integer.toString(e.m_errorCode));
			
			sRetData = "J010";
		}catch (Exception e) {
			sObject.setSErrCode("J011");
			sObject.setSErrEx(e.getMessage());
			
			sRetData = "J011 : " + e.getMessage();
		}
		return sRetData;
	}
	
	/**
	 * Wraps one command in begin/end calls on the stored handle and splits the reply. For example,
	 * resplen 4 with bytes {0x01, 0x02, 0x90, 0x00} gives SRetData "0102", SErrCode "9000" and
	 * RetDataLen 4, the full length including the status bytes.
	 */
	public SDSCObject RunTransaction (	SDSCObject sObject, byte[] cmdSelMF ){
		byte[] bRetData;
		int iRetDataLen = 0;
		try {
			String SDSCObj = sObject.getSDSCObj();	
			int SDConnectObj = sObject.getSDConnectObj();
			final int iTimeOut = 100000;
			oMidavan.ECOMFISCBeginTransaction(SDConnectObj);
			
			try {
				bRetData = oMidavan.ECOMFISCTransmitEx(SDConnectObj, cmdSelMF, 0, cmdSelMF.length, iTimeOut);
			} finally {
				oMidavan.ECOMFISCEndTransaction(SDConnectObj);
			}
			iRetDataLen = oMidavan.resplen;
			
			String sErrCode = GetErrCode(bRetData, 0, iRetDataLen);
			
			sObject.setSDConnectObj(SDConnectObj);
			sObject.setSErrCode(sErrCode);
			sObject.setSRetData(GetData(bRetData, 0, iRetDataLen));
			sObject.setRetDataLen(iRetDataLen);
		} catch (ECOMFISCJException e1) {
			sObject.setSErrCode("J012");
			sObject.setSErrEx(Integer.toString(e1.m_errorCode));
		} catch (Exception e) {
			sObject.setSErrCode("J013");
			sObject.setSErrEx(e.getMessage());
		} 
		return sObject;
	}
	
	/**
	 * A handle of -1 is treated as no connection and reported as J002 without calling the tunnel;
	 * EnterMode, ResetMode, ChangeModePassword and ResetModePasswords share this guard.
	 */
	public SDSCObject EnterMode (
			SDSCObject sObject,
			int mode,
			ISecureString password
	) {
		if (sObject.getSDConnectObj() == (-1)) {
			sObject.setSErrCode("J002");
			sObject.setSErrEx("無法取得連線");
		} else {
			try {
				oMidavan.ECOMEnterMode(mode, password);
				
				sObject.setSErrCode("9000");
				sObject.setSErrEx("");
			} catch (ECOMFISCJException e1) {
				sObject.setSErrCode("J014");
				sObject.setSErrEx(e1.getMessage());
			} catch (Exception e2) {
				sObject.setSErrCode("J015");
				sObject.setSErrEx("EnterMode : Exception : " + e2.getMessage());
			}
		}
		return sObject;
	}
	
	public SDSCObject ResetMode (
			SDSCObject sObject
	){
		if (sObject.getSDConnectObj() == (-1)) {
			sObject.setSErrCode("J002");
			sObject.setSErrEx("無法取得連線");
		} else {
			try {
				oMidavan.ECOMResetMode();
				
				sObject.setSErrCode("9000");
				sObject.setSErrEx("");
			} catch (ECOMFISCJException e1) {
				sObject.setSErrCode("J016");
				sObject.setSErrEx(Integer.toString(e1.m_errorCode));
			} catch (Exception e2) {
				sObject.setSErrCode("J017");
				sObject.setSErrEx("ResetMode : Exception : " + e2.getMessage());
			}
		} 
		return sObject;
	}
	
	/**
	 * The tunnel is asked to change the password only while the current mode is 1; any other mode
	 * gives J018.
	 */
	public SDSCObject ChangeModePassword (
			SDSCObject sObject,
			ISecureString newPassword
	){
		if (sObject.getSDConnectObj() == (-1)) {
			sObject.setSErrCode("J002");
			sObject.setSErrEx(
					"無法取得連線");
		} else {
			try {
				int mode = oMidavan.ECOMGetCurrentMode();
				if (mode == 1) {
					oMidavan.ECOMChangeModePassword(newPassword);
					sObject.setSErrCode("9000");
					sObject.setSErrEx("");
				} else {
					sObject.setSErrCode("J018");
					sObject.setSErrEx("無法變更Mode 1密碼");
				}
				
			} catch (ECOMFISCJException e1) {
				sObject.setSErrCode("J019");
				sObject.setSErrEx(Integer.toString(e1.m_errorCode));
			} catch (Exception e2) {
				sObject.setSErrCode("J020");
				sObject.setSErrEx("ChangeModePassword : Exception : " + e2.getMessage());
			}
		}
		return sObject;
	}

	public SDSCObject ResetModePasswords (
			SDSCObject sObject,
			ISecureString factoryPassword
	){
		if (sObject.getSDConnectObj() == (-1)) {
			sObject.setSErrCode("J002");
			sObject.setSErrEx("無法取得連線");
		} else {
			try {
				oMidavan.ECOMResetPasswords(factoryPassword);
				
				sObject.setSErrCode("9000");
				sObject.setSErrEx("");
			} catch (ECOMFISCJException e1) {
				sObject.setSErrCode("J021");
				sObject.setSErrEx(Integer.toString(e1.m_errorCode));
			} catch (Exception e2) {
				sObject.setSErrCode("J022");
				sObject.setSErrEx("RestModePasswords : Exception : " + e2.getMessage());
			}
		}
		
		return sObject;
	}

	/**
	 * The password is changed only while the current mode is 0, otherwise J023; a missing
	 * connection here is reported as W002.
	 */
	public SDSCObject ChangeFactoryPassword (
			SDSCObject sObject, 
			ISecureString oldPassword,
			ISecureString newPassword
	){
		if (sObject.getSDConnectObj() == (-1)) {
			sObject.setSErrCode("W002");
			sObject.setSErrEx("無法取得連線");
		} else {
			try {
				int mode = oMidavan.ECOMGetCurrentMode();
				if (mode == 0) {
					oMidavan.ECOMChangeFactoryPassword(oldPassword, newPassword);
					sObject.setSErrCode("9000");
					sObject.setSErrEx("");
				} else {
					sObject.setSErrCode("J023");
					sObject.setSErrEx("模式錯誤，無法變更Factory密碼");
				}
				
			} catch (ECOMFISCJException e1) {
				sObject.setSErrCode("J024");
				sObject.setSErrEx(Integer.toString(e1.m_errorCode));
			} catch (Exception e2) {
				sObject.setSErrCode("J025");
				sObject.setSErrEx("ChangeFactoryPassword : Exception : " + e2.getMessage());
			}
		}
		return sObject;
	}
	
	
	/**
	 * Turns one byte into two lowercase hex characters. The >>> acts on the sign-extended int, and
	 * & 0xf keeps one nibble: (byte)0xAB, which is -85, becomes "a" then "b".
	 */
	public static final String byteToHexStr(byte bArray) {
		String lookup = "0123456789abcdef";
        StringBuffer s = new StringBuffer(2);

        //高四位與低四位各轉成一個十六進位字元
        s.append(lookup.charAt((bArray >>> 4) & 0xf));
        s.append(lookup.charAt(bArray & 0xf));
        
        return s.toString();
    }
	
	/**
	 * Returns the hex of data[0] through data[lenData-3], dropping the two status bytes. Returns
	 * "" for null data, for out-of-range arguments, or when lenData is 2 or less.
	 */
	private String GetData(byte[] data, int off, int lenData) {
		String message = "";
		if (data == null) {
			return message;
		}
		// 越界校验
		if ((off < 0) || (lenData < 0) || ((off + lenData) > data.length)) {
			return message;
		}
		for (int dwLoop = 0; dwLoop < (lenData-2); dwLoop++) {
			message+=byteToHexStr(data[dwLoop]);
		}
		return message;
	}
	
	/**
	 * Returns the hex of the two bytes just before lenData, for lenData of at least 2; returns ""
	 * for null data or out-of-range arguments.
	 */
	private String GetErrCode(byte[] data, int off, int lenData) {
		String message = "";
		if (data == null) {
			return message;
		}
		// 越界校验
		if ((off < 0) || (lenData < 0) || ((off + lenData) > data.length)) {
			return message;
		}

		for (int dwLoop = (lenData-2); dwLoop < lenData; dwLoop++) {
			message+=byteToHexStr(data[dwLoop]);
		}
		return message;
	}
	
    /**
     * Unlike the methods above, these calls forward straight to the tunnel and do not catch
     * ECOMFISCJException.
     */
    public byte[] ECOMRequestModeVector(int modeKeyID)
            throws ECOMFISCJException {
    	return oMidavan.ECOMRequestModeVector(modeKeyID);
    }

    public int ECOMGetCurrentMode()
            throws ECOMFISCJException {
    	return oMidavan.ECOMGetCurrentMode();
    }

    public int ECOMGetCurrentModeKeyID()
            throws ECOMFISCJException {
    	return oMidavan.ECOMGetCurrentModeKeyID();
    }
    
    /**
     * Returns the tunnel's integer version, not the string that GetFirmwareVer returns.
     */
    public int QueryFirmwareVer()
            throws ECOMFISCJException {
    	return oMidavan.ECOMQueryFiscVersion();
    }
}
