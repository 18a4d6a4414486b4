/*
 * Session that also sets up crypto from a password and integer cipher and padding modes, and can
 * end it.
 */
package com.ecom.hsd;

import com.ecom.crypto.CryptoException;

public interface IHsdCryptoSession extends IHsdSession {

	void endCrypto() throws CryptoException;

	void initCrypto(String password, int cipherMode, int paddingMode)
			throws CryptoException;
}
