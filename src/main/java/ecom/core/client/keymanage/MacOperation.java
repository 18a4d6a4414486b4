/*
 * Abstract base whose useMacKeyEncryptData returns one fixed string no matter what orgData holds.
 */
package ecom.core.client.keymanage;

public abstract class MacOperation {
	/**
	 * 根據MAC進行資料加密
	 */
	public String useMacKeyEncryptData(String orgData){
		String MACKeyEncryptData = "CNQcCatfIK0I1BwJq18grUkjUVbwKP1i";
		return MACKeyEncryptData;
	}
}
