/*
 * String codes for four stations, each an upper-case prefix followed by _STN.
 */
package com.android.info;

/**
 *  站別
 *
 */
public class Stations {
	public static final String chaStn = "CHA_STN";
	public static final String milStn = "MIL_STN";
	public static final String yulStn = "YUL_STN";
	public static final String nakStn = "NAK_STN";

}
