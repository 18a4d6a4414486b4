/*
 * Same refund line as RefundSegements, but refund and fare amounts are doubles and a ticket number
 * is added.
 */
package com.android.valueobj;

import java.io.Serializable;

public class RefundSegementsParam implements Serializable{
	
	public double refundValue;
	public int serviceCharge;
	public String itineraryIndex;
	public double originalFarePrice;
	public String passengerIndex;
	public int discountReturn;
	public String ticketnumber;
}
