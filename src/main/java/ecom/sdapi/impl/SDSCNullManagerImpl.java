/*
 * Implements ISDSCManager with no device behind it, and never reads or changes the SDSCObject it
 * receives. GetFirmwareVer and GetFlashID return fixed strings. The power, reset, transaction and
 * platform calls return a fresh object built by getDataByStr, while the mode, password,
 * device-list and vector calls return null or 0.
 */
package ecom.sdapi.impl;

import com.ecom.xhsd3.crypto.ISecureString;
import com.midavan.Gti2.ECOMFISCJException;

import ecom.sdapi.ISDSCManager;
import ecom.sdapi.SDSCObject;

import java.util.Vector;

public class SDSCNullManagerImpl implements ISDSCManager {

	/**
	 * Fills a new object with the given text as data, its length, empty status fields and a handle
	 * of -1, the value SDSCManagerImpl's mode methods treat as no connection.
	 */
	private SDSCObject getDataByStr (String sRet){
		
		SDSCObject sd = new SDSCObject();
		sd.setSRetData(sRet);
		sd.setRetDataLen(sRet.length());
		sd.setSErrCode("");
		sd.setSErrEx("");
		sd.setSDConnectObj(-1);
		
		return sd;
	}
	
	public String GetFirmwareVer(SDSCObject sObject) {
		return "1.0.0";
	}

	public String GetFlashID(SDSCObject sObject) {
		return "SD12345678";
	}

	public SDSCObject GetSupportPlatform(SDSCObject sObject) {

		return getDataByStr("CLDC-1.1/MIDP-2.0");
	}

	public SDSCObject PowerOFF(SDSCObject sObject) {
		return getDataByStr("");
	}

	public SDSCObject PowerOn(SDSCObject sObject) {

		return getDataByStr("");
	}

	public SDSCObject ResetCard(SDSCObject sObject) {

		String sRet = "";
		SDSCObject r = getDataByStr(sRet);
		return r;
	}

	public SDSCObject RunTransaction(SDSCObject sObject, byte[] cmdSelMF) {

		String sRet = "";
		SDSCObject r = getDataByStr(sRet);
		
		return r;
	}
	

	/**
	 * Unlike the power and reset calls, this method and the password and mode methods below return
	 * null, so callers must check before reading a status.
	 */
	public SDSCObject ResetMode(SDSCObject sObject) {
		
		return null;
	}

	public int ECOMGetCurrentMode() throws ECOMFISCJException {
		
		return 0;
	}

	public int ECOMGetCurrentModeKeyID() throws ECOMFISCJException {
		return 0;
	}

	public byte[] ECOMRequestModeVector(int modeKeyID) throws ECOMFISCJException {
		return null;
	}

	public int QueryFirmwareVer() throws ECOMFISCJException {
		return 0;
	}

	public Vector<String> getDevs() {
		
		return null;
	}

	public SDSCObject EnterMode(SDSCObject sObject, int mode,
			ISecureString password) {
		
		return null;
	}

	public SDSCObject ChangeModePassword(SDSCObject sObject,
			ISecureString newPassword) {
		
		return null;
	}

	public SDSCObject ResetModePasswords(SDSCObject sObject,
			ISecureString factoryPassword) {
		
		return null;
	}

	public SDSCObject ChangeFactoryPassword(SDSCObject sObject,
			ISecureString oldPassword, ISecureString newPassword) {
		
		return null;
	}

}
