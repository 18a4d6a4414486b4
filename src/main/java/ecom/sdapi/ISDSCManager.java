/*
 * Contract for driving a card device. Nine methods take an SDSCObject and return an SDSCObject,
 * and two more take one and return a String. Four query methods return raw values and throw
 * ECOMFISCJException. Three of the mode-password methods take ISecureString arguments.
 */
package ecom.sdapi;

import com.ecom.xhsd3.crypto.ISecureString;
import com.midavan.Gti2.ECOMFISCJException;

import java.util.Vector;

public interface ISDSCManager { 
	
	public int QueryFirmwareVer() throws ECOMFISCJException;
	
	public SDSCObject PowerOn(SDSCObject oSDSCObject);
	
	public SDSCObject PowerOFF(SDSCObject oSDSCObject);
	
	public SDSCObject ResetCard(SDSCObject oSDSCObject);
	
	public SDSCObject RunTransaction(SDSCObject oSDSCObject,byte []bByte);
	
	public int ECOMGetCurrentModeKeyID() throws ECOMFISCJException;
	
	public int ECOMGetCurrentMode() throws ECOMFISCJException;
	
	public byte[] ECOMRequestModeVector(int uiModeType) throws ECOMFISCJException;
	
	public SDSCObject EnterMode(SDSCObject oSDSCObject,int ucModeType,ISecureString securePassword);
	
	public SDSCObject ChangeModePassword(SDSCObject oSDSCObject,ISecureString securePassword);
	
	public SDSCObject ResetModePasswords(SDSCObject oSDSCObject,ISecureString securePassword);
	
	public SDSCObject ChangeFactoryPassword(SDSCObject oSDSCObject,ISecureString securePassword,ISecureString securePassword1);
	
	public SDSCObject ResetMode(SDSCObject oSDSCObject);
	
	public String GetFlashID(SDSCObject oSDSCObject);
	
	public String GetFirmwareVer(SDSCObject oSDSCObject);
	
	/**
	 * The only method here that neither takes an SDSCObject nor declares ECOMFISCJException; it
	 * returns the device names as strings.
	 */
	Vector<String> getDevs();
		
	 }
