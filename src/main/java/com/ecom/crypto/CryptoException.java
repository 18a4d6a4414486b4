/*
 * HsdException for crypto failures, carrying an error code and a message; InvalidAlgorithm is
 * predefined as code 2.
 */
package com.ecom.crypto;

import com.ecom.xhsd3.HsdException;

public class CryptoException extends HsdException {

	public CryptoException(int errorCode, String message) {
		super(errorCode, message);
	}

	
	 public static final int InvalidAlgorithm = 2;
}
