package ecom.thsr.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest as 40 lower-case hex digits (the device hash and the ticket verify code are built
 * from it).
 */
public class SHA1 {

	public String getDigestOfString(byte[] data) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] hash = digest.digest(data);
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (int i = 0; i < hash.length; i++) {
			hex.append(Character.forDigit((hash[i] >> 4) & 0x0f, 16));
			hex.append(Character.forDigit(hash[i] & 0x0f, 16));
		}
		return hex.toString();
	}
}
