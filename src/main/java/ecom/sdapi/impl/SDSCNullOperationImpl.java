/*
 * Implements ISDSCOperation with canned results and a PIN held in memory. Each call that builds a
 * result replaces the shared data field with a new SDSCDataObject and returns it, so an object
 * handed out earlier is never changed later. ChangePass, VerifyPass and the four-argument
 * QueryWTAC compare against the password field. ChangePass can replace that field, so later checks
 * on the same instance use the new value. The Context arguments are never read, and the overloads
 * that take a mode password return null.
 */
package ecom.sdapi.impl;

import android.content.Context;

import com.ecom.xhsd3.crypto.ISecureString;

import ecom.sdapi.ISDSCOperation;
import ecom.sdapi.SDSCDataObject;
import ecom.sdapi.SDSCObject;

import java.util.Vector;

public class SDSCNullOperationImpl implements ISDSCOperation {			

	private SDSCDataObject data = new SDSCDataObject();

	/**
	 * Held only by this instance; ChangePass overwrites it.
	 */
	private String password = "123456"; 
	
	public boolean initTest() {

		return true;
	}

	public SDSCDataObject ECOMRequestModeVector(Context context , int modeKeyID){
		return null;
	}
	
	/**
	 * On a matching old PIN, stores the new one and returns 9000; otherwise returns E1000 and
	 * leaves the PIN as it was. A null sOldPass throws NullPointerException because equals is
	 * called on it.
	 */
	public SDSCDataObject ChangePass(Context context , String sOldPass, String sNewPass) {
		data = new SDSCDataObject();
		
		if (sOldPass.equals(password)){
			password = sNewPass;
			data.setsErrCode("9000");
		}else{
			data.setsErrCode("E1000");
			data.setsErrEx("Error Pin");
		}
		
		return data;
	}

	public SDSCDataObject ReadAgreeAccount(Context context) {

		// Returns a new object with no fields set, not even a status code.
		data = new SDSCDataObject();
		
		return data;
	}

	/**
	 * Both overloads return the same fixed serial number and 9000; path is ignored.
	 */
	public SDSCDataObject ReadCardSerialNo(Context context,
			String[] path) {
		
		data = new SDSCDataObject();
		data.setsCardSerialNo("0073062397FF28536E01573E55000055");
		data.setsErrCode("9000");
		
		return data;
	}

	public SDSCDataObject ReadCardSerialNo(Context context) {
		
		data = new SDSCDataObject();
		data.setsCardSerialNo("0073062397FF28536E01573E55000055");
		data.setsErrCode("9000");
		
		return data;
	}

	public SDSCDataObject ReadUserData(Context context) {
		
		data = new SDSCDataObject();
		data.setsCardAccount1("0102030405060708");
		data.setsOpenCardOrg("009");
		data.setsMemo("010101010101010101010202020202020202020203030303030303030303");

		data.setsErrCode("9000");
		
		return data;
	}

	/**
	 * Returns the fixed TAC and serial number only when sPass matches the stored PIN, and E1000
	 * otherwise.
	 */
	public SDSCDataObject QueryWTAC(String sTransNo, String sCheckSum,
			String sAccount, String sPass) {
		
		data = new SDSCDataObject();
		
		if (sPass.equals(password)){
			data.setsErrCode("9000");
			data.setsTAC("9DCBA9CD");
			data.setsTransSerialNo("00000001");
		}else{
			data.setsErrCode("E1000");
			data.setsErrEx("Error Pin");
		}
		
		
		return data;
	}



	/**
	 * No PIN check here, unlike QueryWTAC: it always returns 9000 with fixed values.
	 */
	public SDSCDataObject TransAccountWTAC(String sTransNo,
			long lTransValue, String sEquipNo, String sCheckSum,
			String sTransDate, String sInAccount, String sOutAccount,
			String sPass) {
		
		data = new SDSCDataObject();
		
		data.setsErrCode("9000");
		data.setsTAC("2BB7AEEB0877C436");
		data.setsTransSerialNo("00001056");
		return data;
	}

	/**
	 * The status starts as E1001 and is replaced by 9000 only on a match; note the mismatch code
	 * differs from the E1000 that ChangePass uses.
	 */
	public SDSCDataObject VerifyPass(Context context , String sPass) {
		data = new SDSCDataObject();
		
		data.setsErrCode("E1001");
		
		if (sPass.equals(password)){
			data.setsErrCode("9000");
			
		}
		
		return data;
	}

	/**
	 * Returns the same fixed values as TransAccountWTAC, with no PIN or mode-password check.
	 */
	public SDSCDataObject EbillTAC(Context context, String sTransNo, long lTransValue, String sEquipNo, String sCheckSum, String sTransDate, String sOutAccount, String sPass, ISecureString modePassword){
		data = new SDSCDataObject();
		
		data.setsErrCode("9000");
		data.setsTAC("2BB7AEEB0877C436");
		data.setsTransSerialNo("00001056");
		return data;
	}

	/**
	 * Picking the overload that takes a Context and a mode password changes the result from a
	 * filled object to null.
	 */
	public SDSCDataObject QueryWTAC(Context context, String sTransNo, String sCheckSum, String sAccount, String sPass, ISecureString modePassword){
		return null;
	}

	public SDSCDataObject TransAccountWTAC(Context context, String sTransNo, long lTransValue, String sEquipNo, String sCheckSum, String sTransDate, String sInAccount, String sOutAccount, String sPass, ISecureString modePassword){
		return null;
	}

	public SDSCDataObject ECOMGetCurrentMode(Context context) {
		return null;
	}

	public SDSCDataObject ECOMGetCurrentModeKeyID(Context context) {
		return null;
	}

	public SDSCDataObject EnterMode(Context context, SDSCObject sObject, int mode, ISecureString password) {
		return null;
	}

	public Vector<String> getDevs(Context context) {
		return null;
	}

	public SDSCDataObject QueryFirmwareVer(Context context) {
		return null;
	}
	
}
