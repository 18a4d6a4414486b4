/*
 * Declares the contract for a device tunnel. ECOMFISCShowDevs lists device names, and
 * ECOMFISCConnectDev returns an int handle. That handle is then passed to the transaction, reset,
 * transmit and query methods until ECOMFISCDisconnectDev. Every method may throw
 * ECOMFISCJException. The integer fields are shared constants for timeouts, parameter kinds, power
 * modes and result codes.
 */
package com.midavan.Gti2;

import java.util.Vector;

public interface IEcomTunnel {
	// Device Operation
	public int ECOMFISC_DEV_MAX_TIME_OUT = 40;
	public int ECOMFISC_DEV_DEFAULT_TIME_OUT = 5;

	// Initial Parameters Item
	public int ECOMFISC_DEV_PATH_NAME = 1;

	// Smart card Power On - Reset Parameters
	public int ECOMFISC_SC_POWER_ON_MODE = 2;
	public int ECOMFISC_SC_POWER_SAVING_MODE = 1;

	// Result Define
	public int ECOMFISC_INVALID_HANDLE = 0x0;
	public int ECOMFISC_ODIRECT_ERR = -99;
	// * Error Return Result Define
	// * ECOMFISC_DEV_XXX = 0x0F000000 | ECOM XXXXXXX
	public int ECOMFISC_DEV_HEADER_ERR = 0x0F000007;
	public int ECOMFISC_DEV_NOT_READY_ERR = 0x0F000006;
	public int ECOMFISC_DEV_OP_ERR = 0x0F000005;
	public int ECOMFISC_PARAM_ERR = 0x0F000001;
	public int ECOMFISC_DEV_COMMUNICATION_ERR = 0x0FF00000;
	public int ECOMFISC_NO_ATR_ERR = 0x0FF000E0;
	public int ECOMFISC_DEV_RUN_TIME_ERR = 0x0F000008;
	public int ECOMFISC_DEV_STATE_ERR = 0x0F00000C;

	// methods
	Vector<String> ECOMFISCShowDevs() throws ECOMFISCJException;

	/**
	 * The returned handle is the value every handle-taking method below expects.
	 */
	int ECOMFISCConnectDev(String dev) throws ECOMFISCJException;

	void ECOMFISCDisconnectDev(int handle) throws ECOMFISCJException;

	void ECOMFISCBeginTransaction(int handle) throws ECOMFISCJException;

	void ECOMFISCEndTransaction(int handle) throws ECOMFISCJException;

	byte[] ECOMFISCResetCard(int handle) throws ECOMFISCJException;

	void ECOMFISCResetController(int handle, int mode)
			throws ECOMFISCJException;

	/**
	 * The response comes back through the caller's resp and resplen arrays, since Java has no out
	 * parameters. The Ex variants instead return the response as a byte array.
	 */
	void ECOMFISCTransmit(int handle, byte[] cmd, int len, byte[] resp,
			int[] resplen, int tout) throws ECOMFISCJException;

	byte[] ECOMFISCTransmitEx(int handle, byte[] cmd, int cmdlen, int resplen,
			int tout) throws ECOMFISCJException;

	byte[] ECOMFISCTransmitEx2(int handle, byte[] cmd, int cmdlen, int resplen,
			int tout, int param) throws ECOMFISCJException;

	void ECOMFISCInitParams(int ptype, Vector<String> params)
			throws ECOMFISCJException;

	void ECOMFISCReleaseParams() throws ECOMFISCJException;

	String ECOMFISCGetSDKVersion() throws ECOMFISCJException;

	String ECOMFISCGetFWVer(int handle) throws ECOMFISCJException;

	String ECOMFISCGetFlashID(int handle) throws ECOMFISCJException;

	String ECOMFISCGetPackageVersion() throws ECOMFISCJException;
}
