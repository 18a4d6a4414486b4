/*
 * Describes a key by its algorithm name, length, integer type, issue and expiry times, a validity
 * flag, and cipher and padding mode names. The full constructor runs the empty one and then copies
 * every argument as given, with no checks. Protected setters mean only the package and subclasses
 * can change the values later.
 */
package com.ecom.xhsd3;

import java.util.Date;

public class KeyAttribute {
	private String algorithm;
	/**
	 * keyLength and keyType are plain ints, and no unit or range is enforced here.
	 */
	private int keyLength;
	private int keyType;
	private Date issueTime;
	private Date expireTime;
	/**
	 * valid is only a stored flag. Nothing in this class derives it by comparing expireTime with
	 * the current time.
	 */
	private boolean valid;
	private String cipherMode;
	private String paddingMode;
	
	public KeyAttribute() {
	}
	
	public KeyAttribute(String algorithm, int keyLength, int keyType, Date issueTime, Date expireTime, boolean valid, String cipherMode, String paddingMode) {
		this();

		this.algorithm = algorithm;
		this.keyLength = keyLength;
		this.keyType = keyType;
		this.issueTime = issueTime;
		this.expireTime = expireTime;
		this.valid = valid;
		this.cipherMode = cipherMode;
		this.paddingMode = paddingMode;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	protected void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public int getKeyLength() {
		return keyLength;
	}

	protected void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}

	public int getKeyType() {
		return keyType;
	}

	protected void setKeyType(int keyType) {
		this.keyType = keyType;
	}

	public Date getIssueTime() {
		return issueTime;
	}

	protected void setIssueTime(Date issueTime) {
		this.issueTime = issueTime;
	}

	public Date getExpireTime() {
		return expireTime;
	}

	protected void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}

	public boolean isValid() {
		return valid;
	}

	protected void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getCipherMode() {
		return cipherMode;
	}

	protected void setCipherMode(String cipherMode) {
		this.cipherMode = cipherMode;
	}

	public String getPaddingMode() {
		return paddingMode;
	}

	protected void setPaddingMode(String paddingMode) {
		this.paddingMode = paddingMode;
	}
}
