/*
 * A Serializable pair of strings whose constructor sets both fields, replacing their empty
 * defaults.
 */
package com.android.info;

import java.io.Serializable;

public class GCMInfo implements Serializable {
	
	public String IsGCM = "";
	public String AuthCode = "";
 
	public GCMInfo(String isgcm,String authcode){
		this.IsGCM = isgcm;
		this.AuthCode = authcode;
	}

}
