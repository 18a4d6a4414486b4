/*
 * A plain mutable holder: the no-argument constructor leaves both strings null and encrypted false
 * until the setters fill them, and nothing ties encryptionKeyId to encrypted being true.
 */
package com.ecom.xhsd3;

/**
 * A parameter as read back from the card: its type, value and encryption fields.
 */
public class ParameterContent {

	private String paramType;
	private String value;
	private boolean encrypted;
	private String encryptionKeyId;

	public ParameterContent() {
	}

	public String getParamType() {
		return paramType;
	}
	public void setParamType(String paramType) {
		this.paramType = paramType;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public boolean isEncrypted() {
		return encrypted;
	}
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}
	public String getEncryptionKeyId() {
		return encryptionKeyId;
	}
	public void setEncryptionKeyId(String encryptionKeyId) {
		this.encryptionKeyId = encryptionKeyId;
	}
}
