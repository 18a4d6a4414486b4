/*
 * One-letter string codes for passenger profiles.
 */
package com.android.info;

public class ProfileInfo {
	/**
	 * These fields are not final, so any code can reassign them at runtime.
	 */
	public static String ADULT_OUTBOUND = "F";
	public static String ADULT_OUTBOUND_INBOUND = "R";
	public static String CHILD = "H";
	public static String SENIOR = "E";
	public static String DISABLED = "W";
}
