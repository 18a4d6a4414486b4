package com.android.util;

import com.ecom.xhsd3.crypto.SecureString;

/**
 * Base64 for the card's mode vector and XAC value exchanged with the X-card mode service.
 */
public class MidavanBase64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	/**
	 * One character per byte (its value 0-255), as MyUtility.parseSecureString2 reads it back.
	 */
	public static SecureString generateSecureString(byte[] data) {
		SecureString secure = new SecureString();
		for (int i = 0; i < data.length; i++) {
			secure.appendChar((char) (data[i] & 0xff));
		}
		return secure;
	}
}
