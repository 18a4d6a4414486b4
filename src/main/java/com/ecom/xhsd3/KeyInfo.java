/*
 * Extends the key attributes with an integer issue mode and an issuing role. These two are set
 * after the superclass constructor has stored the eight inherited values.
 */
package com.ecom.xhsd3;

import java.util.Date;

public class KeyInfo extends KeyAttribute {

	private int issueMode;
	private int issueRole;
	
	public KeyInfo() {
	}
	
	public KeyInfo(int issueMode, int issueRole, String algorithm, int keyLength, int keyType, Date issueTime, Date expireTime, boolean valid, String cipherMode, String paddingMode) {
		super(algorithm, keyLength, keyType, issueTime, expireTime, valid, cipherMode, paddingMode);
		
		this.issueMode = issueMode;
		this.issueRole = issueRole;
	}

	public int getIssueMode() {
		return issueMode;
	}

	/**
	 * Protected, so only the package and subclasses can change these after construction.
	 */
	protected void setIssueMode(int issueMode) {
		this.issueMode = issueMode;
	}

	public int getIssueRole() {
		return issueRole;
	}

	protected void setIssueRole(int issueRole) {
		this.issueRole = issueRole;
	}

	

}
