/*
 * Integer codes 1 to 3 for padding schemes; CryptoParam's starting paddingMode of 0 matches none
 * of them.
 */
package com.ecom.xhsd3.crypto;

public class PaddingMode {
	public static final int PKCS7		= 1;
	public static final int ANSIX923	= 2;
	public static final int ISO10126	= 3;
}
