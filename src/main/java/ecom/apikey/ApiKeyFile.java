package ecom.apikey;

import java.io.InputStream;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name="ApiKeyFile")
public class ApiKeyFile {
	@Element(name="KeyID")
	private String KeyID 		= "";
	@Element(name="VendorID")
	private String VendorID 	= "";
	@Element(name="ApName")
	private String ApName 		= "";
	@Element(name="KeyType")
	private int KeyType 		= 0;
	@Element(name="IssueTime")
	private String IssueTime 	= "";
	@Element(name="ExpireTime")
	private String ExpireTime 	= "";
	@Element(name="EKValue")
	private String EKValue 		= "";
	
	
	/**
	 * @param keyID the keyID to set
	 */
	public void setKeyID(String keyID) {
		KeyID = keyID;
	}
	/**
	 * @return the keyID
	 */
	public String getKeyID() {
		return KeyID;
	}
	/**
	 * @param vendorID the vendorID to set
	 */
	public void setVendorID(String vendorID) {
		VendorID = vendorID;
	}
	/**
	 * @return the vendorID
	 */
	public String getVendorID() {
		return VendorID;
	}
	/**
	 * @param apName the apName to set
	 */
	public void setApName(String apName) {
		ApName = apName;
	}
	/**
	 * @return the apName
	 */
	public String getApName() {
		return ApName;
	}
	/**
	 * @param keyType the keyType to set
	 */
	public void setKeyType(int keyType) {
		KeyType = keyType;
	}
	/**
	 * @return the keyType
	 */
	public int getKeyType() {
		return KeyType;
	}
	/**
	 * @param issueTime the issueTime to set
	 */
	public void setIssueTime(String issueTime) {
		IssueTime = issueTime;
	}
	/**
	 * @return the issueTime
	 */
	public String getIssueTime() {
		return IssueTime;
	}
	/**
	 * @param expireTime the expireTime to set
	 */
	public void setExpireTime(String expireTime) {
		ExpireTime = expireTime;
	}
	/**
	 * @return the expireTime
	 */
	public String getExpireTime() {
		return ExpireTime;
	}
	/**
	 * @param eKValue the eKValue to set
	 */
	public void setEKValue(String eKValue) {
		EKValue = eKValue;
	}
	/**
	 * @return the eKValue
	 */
	public String getEKValue() {
		return EKValue;
	}
	
	public static ApiKeyFile LoadFromFile(InputStream source){
	
		ApiKeyFile tempApiKeyFile = null;		
		
		try{
			Serializer serializer = new Persister();
			tempApiKeyFile = serializer.read(ApiKeyFile.class, source);						
		}catch(Exception e){
		}
			
		return tempApiKeyFile;
	}
}
