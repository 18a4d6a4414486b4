/*
 * One-character string codes for booking states. The declared order does not follow the values.
 */
package com.android.info;

public class PnrStateInfo {
	public final static String unPaid = "0";
	public final static String cancelBooking = "1";
	public final static String unGetTicket = "2";
	/**
	 * gotTicket "4" is declared before cancelRefund "3", so the value order is not the declared
	 * order.
	 */
	public final static String gotTicket = "4";
	public final static String cancelRefund = "3";
	public final static String Refund = "5";
	public final static String Divide = "6";
}
