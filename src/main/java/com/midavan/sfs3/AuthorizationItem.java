/*
 * Holds one authorization record: two strings that default to empty and an integer role_id.
 */
package com.midavan.sfs3;

public class AuthorizationItem {

	public String funcs_id = "";
	public String obj_name = "";
	/* 4BYTE整数 */
	public int role_id = 0; 

}
