/*
 * Status codes returned by ApiKeyOperation: OK is 9000 and each failure has its own 100x value,
 * assigned once in the static initializer.
 */
package ecom.apikey;

public class Codes {
	public static int OK;
	public static int API_KEY_NOT_ENABLED;
	public static int API_KEY_EXPIRED;
	public static int API_KEY_EXCEPTION;
	public static int NO_API_KEY;
	public static int GEN_VECTOR_EXCEPTION;
	
	static {
		OK 							= 9000;
		API_KEY_NOT_ENABLED			= 1001;
		API_KEY_EXPIRED				= 1002;
		API_KEY_EXCEPTION			= 1003;
		NO_API_KEY					= 1004;
		GEN_VECTOR_EXCEPTION		= 1005;
	}
}
