package com.android.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher for the encrypted columns of the local database. DES in ECB mode with a fixed key, so
 * the same text always gives the same cipher text: queries compare stored values with
 * encryptData(constant). The cipher text is Base64 without line breaks, so it never holds a
 * quote and can be spliced into SQL text. null stays null and "" stays "".
 */
public class DataDesProcess {
	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	private static final byte[] KEY = "EcomDbK1".getBytes(StandardCharsets.US_ASCII);

	public static String encryptData(String data) {
		if (data == null || data.equals("")) {
			return data;
		}
		try {
			byte[] cipherText = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
			return java.util.Base64.getEncoder().encodeToString(cipherText);
		} catch (Exception e) {
			throw new IllegalStateException("DES encryption failed", e);
		}
	}

	/**
	 * Inverts encryptData. Text that is not such a cipher text (a value stored in plain) comes
	 * back unchanged.
	 */
	public static String decryptData(String data) {
		if (data == null || data.equals("")) {
			return data;
		}
		try {
			byte[] cipherText = java.util.Base64.getDecoder().decode(data);
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(cipherText), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return data;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY, ALGORITHM));
		return cipher;
	}
}
