/*
 * Adds to the cancel-booking fields a public Object payload and a public refundSegements array,
 * both null until assigned.
 */
package com.android.valueobj;

import java.io.Serializable;

public class ConfirmUnpayParam extends CancelBookingParam implements Serializable{
  public Object param = null;
  public RefundSegementsParam[] refundSegements;
  
  public ConfirmUnpayParam(String IMEI){
    super(IMEI);
  }
}
