/*
 * Three one-letter string codes named other, not and get.
 */
package com.android.info;

public class SplitStateInfo {

	public static final String other = "O";
	public static final String not = "A";
	public static final String get = "G";
	
}
