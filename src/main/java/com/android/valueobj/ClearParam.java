/*
 * Adds one string, Today, to the device identifier; it stays empty until setToday is called.
 */
package com.android.valueobj;

import java.io.Serializable;

public class ClearParam extends DeviceParam implements Serializable{
	private String Today = "";
	
	public ClearParam(String IMEI){
		super(IMEI);
	}
	
	public void setToday(String Today){
		this.Today = Today;
	}
	
	public String getToday(){
		return this.Today;
	}
}
