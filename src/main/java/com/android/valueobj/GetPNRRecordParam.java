/*
 * Adds IdLast4, a string that defaults to empty and is stored exactly as given, with no length or
 * digit check.
 */
package com.android.valueobj;

import java.io.Serializable;

public class GetPNRRecordParam extends CancelBookingParam implements Serializable{
	private String IdLast4 = "";
	
	public GetPNRRecordParam(String IMEI){
		super(IMEI);
	}
	
	public String getIdLast4(){
		return this.IdLast4;
	}
	
	public void setIdLast4(String IdLast4){
		this.IdLast4 = IdLast4;
	}
	
}
