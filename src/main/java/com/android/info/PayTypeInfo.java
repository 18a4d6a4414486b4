/*
 * Two parallel sets of one-character payment codes, one set of letters and one prefixed db.
 */
package com.android.info;

public class PayTypeInfo {
	public final static String XCard = "S";
	public final static String CreditCard = "C";
	/**
	 * Cash has the code "0" in both sets. The other two types differ, for example XCard "S"
	 * against dbXCard "8".
	 */
	public final static String Cash = "0";
	
	public final static String dbXCard = "8";
	public final static String dbCreditCard = "1";
	public final static String dbCash = "0";
}
