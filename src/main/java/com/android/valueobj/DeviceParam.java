/*
 * Every class here except MsgParam extends this one. Each must pass the device identifier up,
 * since there is no no-argument constructor.
 */
package com.android.valueobj;

import java.io.Serializable;

public class DeviceParam implements Serializable{
	public String IMEI = ""; //回傳使用者手機硬碟序號
	
	public DeviceParam(String IMEI){
		this.IMEI = IMEI;
	}

}
