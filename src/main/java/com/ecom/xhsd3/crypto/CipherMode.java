/*
 * Integer codes 0 to 7 for block-cipher modes; 0 is DEFAULT, the same value CryptoParam starts its
 * cipherMode at.
 */
package com.ecom.xhsd3.crypto;

public class CipherMode {
	public static final int DEFAULT		= 0;
	public static final int CBC			= 1;
	public static final int ECB			= 2;
	public static final int OFB			= 3;
	public static final int CFB			= 4;
	public static final int CTS			= 5;
	public static final int CTR			= 6;
	public static final int XTS			= 7;
}
