/*
 * Pairs two payment flags with the device identifier. Both start false and change only through
 * their setters, and nothing here links one to the other.
 */
package com.android.valueobj;

import java.io.Serializable;

public class PayResultParam extends DeviceParam implements Serializable {

	private boolean reqPay = false; 
	private boolean Pay = false;

	public PayResultParam(String IMEI) {
		super(IMEI);
	}

	public void setReqPay(boolean reqPay) {
	  this.reqPay = reqPay;					
	}

	public boolean isReqPay() {
		return this.reqPay;
	}

	public void setPay(boolean Pay) {
		this.Pay = Pay;
	}

	public boolean isPay(){
	  return this.Pay;
	}

}
