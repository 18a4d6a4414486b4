/*
 * Declares Java entry points for native code in the gti_jni library, which the static block loads
 * once when the class is initialized. If that library cannot be found, the class fails to
 * initialize. The methods have no Java bodies and the class holds no state, so their argument
 * meanings and call order are set by the native library.
 */
package com.midavan.gtijni;

public class GtiLib {

	/* loads the native library when the class is initialized */

	static {
		// The name is mapped to the platform file, such as libgti_jni.so on Linux or gti_jni.dll
		// on Windows, and looked up on java.library.path.
		System.loadLibrary("gti_jni");
	}

	public native String unimplementedStringFromJNI();

	public native int initGti(int slot, byte[] privilege, int utc_offset);

	public native int openGti();

	public native int closeGti();

	public native int writeGtiCmd(byte[] data, int length, int type,  int extendflag, int slot);

	public native int readGtiResponse(byte[] data, int[] offset, int type,
			int bufferlen, int slot);

	public native int readGtiHashResponse(byte[] data, int[] offset, int type,
			int bufferlen);

	public native int parseResponseData(byte[] data, int[] parsedata,
			int bytelen);

	public native int readPartial(int session, byte[] data, int tag_id,
			int[] residue_tag_id);

	public native int writeGtiApduOverlayCmnd(byte[] data, int data_len,
			int out_len, int type, int length);

	public native int writePartialOverlay(int session, byte[] data,
			int tag_id, int write_len, int data_len);

	public native int oDirectCheck(int fd, byte[] data, int length, byte[] buffer, int buffer_len);

	public native int openExGti(byte [] GTI_KeyRegisterInfo_Hex, int device_idx);

	public native String getErrmsg();


	public native int setFilepos(int session, int offset);
	
	public native int CodeMAC(byte [] MDID, int MDIDLen, byte [] KEY, int KEYLen, byte [] Mac);
	
}
