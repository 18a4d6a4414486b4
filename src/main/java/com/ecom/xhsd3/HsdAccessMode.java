/*
 * Holds integer access-mode constants, and its instances carry no state.
 */
package com.ecom.xhsd3;

public class HsdAccessMode
{

	public static final int READ = 0x1;

	public static final int CREATE_WRITE = 0x2;

	public static final int CREATE_OVERWRITE = 0x3;

	public HsdAccessMode()
	{
	}
}
