/*
 * Describes a stored parameter by its pType string, whether it is encrypted and with which key id,
 * and its creation and modification times.
 */
package com.ecom.xhsd3;

import java.util.Date;

public class ParameterAttribute {

	private String pType;
	private boolean encrypted;
	private String encKeyId;
	private Date createtionTime;
	private Date modificationTime;
	
	public ParameterAttribute() {
	}
	
	/**
	 * The argument order differs from FileAttribute: pType and the encryption values come before
	 * the two dates, so match positions carefully when calling.
	 */
	public ParameterAttribute(String pType, boolean encrypted, String encKeyId, Date createtionTime, Date modificationTime) {
		this.pType = pType;
		this.encrypted = encrypted;
		this.encKeyId = encKeyId;
		this.createtionTime = createtionTime;
		this.modificationTime = modificationTime;
	}
	

	/**
	 * Accessor names follow the field name as written, so pType is read by getpType and set by
	 * setpType.
	 */
	public String getpType() {
		return pType;
	}
	protected void setpType(String pType) {
		this.pType = pType;
	}
	public boolean isEncrypted() {
		return encrypted;
	}
	protected void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}
	public String getEncKeyId() {
		return encKeyId;
	}
	protected void setEncKeyId(String encKeyId) {
		this.encKeyId = encKeyId;
	}
	public Date getCreatetionTime() {
		return createtionTime;
	}
	protected void setCreatetionTime(Date createtionTime) {
		this.createtionTime = createtionTime;
	}
	public Date getModificationTime() {
		return modificationTime;
	}
	protected void setModificationTime(Date modificationTime) {
		this.modificationTime = modificationTime;
	}
	
}
