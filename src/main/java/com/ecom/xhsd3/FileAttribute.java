/*
 * Describes a stored file by its size, creation and modification times, whether it is encrypted,
 * and the id of its key. Getters are public but setters are protected, so code outside the package
 * and its subclasses can only read the values that the constructor filled in.
 */
package com.ecom.xhsd3;

import java.util.Date;

public class FileAttribute {
	private long fileSize;
	private Date createtionTime;
	private Date modificationTime;
	private boolean encrypted;
	private String encKeyId;
	
	public FileAttribute() {
	}
	
	/**
	 * Every argument is stored as given. The Date objects are kept by reference, so a caller who
	 * later changes a Date also changes this object.
	 */
	public FileAttribute(long fileSize, Date createtionTime, Date modificationTime, boolean encrypted, String encKeyId) {
		this.fileSize = fileSize;
		this.createtionTime = createtionTime;
		this.modificationTime = modificationTime;
		this.encrypted = encrypted;
		this.encKeyId = encKeyId;
	}

	public long getFileSize() {
		return fileSize;
	}

	protected void setFileSize(long fileSize) {
		this.fileSize = fileSize;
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
}
