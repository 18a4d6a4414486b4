package com.ecom.xhsd3;

/**
 * A named parameter to add or set. paramType is a free type string; one containing "b64/" marks a
 * value kept encrypted under the key encryptionKeyId.
 */
public class Parameter {

	private String name;
	private String paramType;
	private String value;
	private boolean encrypted;
	private String encryptionKeyId;

	public Parameter(String name, String paramType, String value, boolean encrypted, String encryptionKeyId) {
		this.name = name;
		this.paramType = paramType;
		this.value = value;
		this.encrypted = encrypted;
		this.encryptionKeyId = encryptionKeyId;
	}

	public String getName() {
		return name;
	}
	public String getParamType() {
		return paramType;
	}
	public String getValue() {
		return value;
	}
	public boolean isEncrypted() {
		return encrypted;
	}
	public String getEncryptionKeyId() {
		return encryptionKeyId;
	}
}
