/*
 * Exception that passes a numeric error code and a message up to HsdException; crypto codes are
 * numbered up from 4000.
 */
package com.ecom.xhsd3.crypto;

import com.ecom.xhsd3.HsdException;

public class CryptoException extends HsdException {
	/**
	 * Each code is the base plus an offset, so ERR_INVALID_KEY is 4000 + 3 = 4003.
	 */
	public static final int ERR_CRYPTO_BASE			= 4000;

	public static final int ERR_INVALID_ALGORITHM	= ERR_CRYPTO_BASE + 1;
	public static final int ERR_INVALID_CRYPTO_PARAM= ERR_CRYPTO_BASE + 2;
	public static final int ERR_INVALID_KEY			= ERR_CRYPTO_BASE + 3;

	public CryptoException(int errorCode, String message) {
		super(errorCode, message);
	}
}
