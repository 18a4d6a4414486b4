/*
 * Extends the parameter attributes with the parameter's name and the integer roles that created
 * and last modified it.
 */
package com.ecom.xhsd3;

import java.util.Date;

public class ParameterInfo extends ParameterAttribute {

	private String pname;
	private int creationRole;
	private int modificationRole;
	
	public ParameterInfo() {
	}
	
	/**
	 * The name and the two roles come first, followed by the five inherited values, which are
	 * handed to the superclass in its own order.
	 */
	public ParameterInfo(String pname, int creationRole, int modificationRole, String pType, boolean encrypted, String encKeyId, Date createtionTime, Date modificationTime) {
		super(pType, encrypted, encKeyId, createtionTime, modificationTime);
		
		this.pname = pname;
		this.creationRole = creationRole;
		this.modificationRole = modificationRole;

	}
	
	/**
	 * The name is held in pname but is exposed through getParamName and setParamName.
	 */
	public String getParamName() {
		return pname;
	}
	protected void setParamName(String name) {
		this.pname = name;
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
