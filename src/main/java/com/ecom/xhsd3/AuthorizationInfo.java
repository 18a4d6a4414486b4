/*
 * Mutable holder pairing a function id and an object name with an integer role. The full
 * constructor first runs the empty one, then sets all three fields.
 */
package com.ecom.xhsd3;

public class AuthorizationInfo {
	private String functionId;
	private String objectName;
	private int role;
	
	public AuthorizationInfo() {
	}
	
	/**
	 * Values are stored exactly as given, with no null or range checks.
	 */
	public AuthorizationInfo(String functionId, String objectName, int role) {
		this();
		
		this.functionId = functionId;
		this.objectName = objectName;
		this.role = role;
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
