/*
 * Holds one refund line as public mutable fields with int amounts and no accessors or checks.
 */
package com.android.valueobj;

import java.io.Serializable;

public class RefundSegements implements Serializable{
	
	public int refundValue;
	public int serviceCharge;
	public String itineraryIndex;
	public int originalFarePrice;
	public String passengerIndex;
	public int discountReturn;
}
