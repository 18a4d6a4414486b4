/*
 * Fixed integer codes: four consecutive values 1681 to 1684, and a separate base of 5000.
 */
package com.ecom.hsd;

public class HsdSessionRoles {

	public static final int EXTEND_BASE = 5000;

	public static final int XSYS = 1681;
	public static final int XUSER = 1682;
	public static final int BANK = 1683;
	public static final int PARTNER = 1684; 
	
	
}
