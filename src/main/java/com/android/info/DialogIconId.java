/*
 * A single dialog icon code, warning, set to 1.
 */
package com.android.info;

public class DialogIconId {
	
	//warning 警告
	public final static int warning = 1;

}
