package ecom.sdapi;

/**
 * Base64 of byte arrays (ASCII text in, ASCII text out), as ApiKeyOperation uses it.
 */
public class Base64 {

	public Base64() {
	}

	public byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
