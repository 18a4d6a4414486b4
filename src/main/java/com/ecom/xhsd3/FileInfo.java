/*
 * Extends the file attributes with the file's name and the integer roles that created and last
 * modified it.
 */
package com.ecom.xhsd3;

import java.util.Date;

public class FileInfo extends FileAttribute {

	private String filename;
	private int creationRole;
	private int modificationRole;
	
	public FileInfo() {
	}
	
	/**
	 * The inherited attributes go to the superclass constructor first, as Java requires, and then
	 * the three own fields are set.
	 */
	public FileInfo(String filename, int creationRole, int modificationRole, long fileSize, Date createtionTime, Date modificationTime, boolean encrypted, String encKeyId) {
		super(fileSize, createtionTime, modificationTime, encrypted, encKeyId);
		
		this.filename = filename;
		this.creationRole = creationRole;
		this.modificationRole = modificationRole;
	}
		
	public String getFilename() {
		return filename;
	}
	/**
	 * These setters are protected like the superclass's, so only the package and subclasses can
	 * change a FileInfo after construction.
	 */
	protected void setFilename(String filename) {
		this.filename = filename;
	}
	public int getCreationRole() {
		return creationRole;
	}
	protected void setCreationRole(int creationRole) {
		this.creationRole = creationRole;
	}
	public int getModificationRole() {
		return modificationRole;
	}
	protected void setModificationRole(int modificationRole) {
		this.modificationRole = modificationRole;
	}
}
