package com.android.util;

/**
 * Base64 decoding of ASCII text given as bytes (the api key value in GenerateConfirmCode).
 */
public class Base64c {
	public byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
