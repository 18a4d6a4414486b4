/*
 * Adds no members to CancelBookingParam and reuses its fields under a separate type.
 */
package com.android.valueobj;

import java.io.Serializable;

public class DialogDoneParam extends CancelBookingParam implements Serializable{
	
	public DialogDoneParam(String IMEI){
		super(IMEI);
	}

}
