/*
 * Five menu bar ids, numbered 1 to 5 rather than starting from 0.
 */
package com.android.info;

public class MenuBarInfo {

	public final static int MenuBar_d1 = 1;
	public final static int MenuBar_d2 = 2;
	public final static int MenuBar_d3 = 3;
	public final static int MenuBar_d4 = 4;
	public final static int MenuBar_d5 = 5;
}
