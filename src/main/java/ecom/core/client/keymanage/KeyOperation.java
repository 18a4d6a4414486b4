/*
 * Abstract base whose two methods both return null unless a subclass overrides them.
 */
package ecom.core.client.keymanage;

public abstract class KeyOperation {
	
	/**
	 * 根據AMK進行資料加密
	 */
	public byte[] useApiKeyEncryptData(String apiKeyID, byte[] seed){
		return null;
	}
	
	/**
	 * 讀取AMK維護記錄資料
	 */
	public String readKeyValue(String apiKeyID){
		return null;
	}
}
