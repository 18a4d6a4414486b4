package ecom.apikey;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a password, the 16 raw bytes from which ApiKeyOperation builds its 3DES key.
 */
public class MD5Operation {

	public byte[] getMD5Str(String str) {
		try {
			return MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
