package ecom.core.client.keymanage;

/**
 * Overrides useMacKeyEncryptData with the same fixed string as its parent, so the result still
 * never depends on orgData.
 */
public class MacOperationImpl extends MacOperation {
	/* (non-Javadoc)
	 * @see ecom.core.client.keymanage.MacOperation#useMacKeyEncryptData(java.lang.String)
	 */
	public String useMacKeyEncryptData(String orgData){
		String MACKeyEncryptData = "CNQcCatfIK0I1BwJq18grUkjUVbwKP1i";
                return MACKeyEncryptData;
	}
}
