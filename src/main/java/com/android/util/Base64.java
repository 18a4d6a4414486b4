package com.android.util;

/**
 * Base64 text to bytes, for the images the server sends (captcha, QR code).
 */
public class Base64 {
	/**
	 * Line breaks in the text are ignored. Text that is not Base64 gives an empty array, which
	 * decodes to no image.
	 */
	public static byte[] decode(String data) {
		if (data == null) {
			return new byte[0];
		}
		try {
			return java.util.Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}
}
