/*
 * File access extended with key management and stream encryption and decryption, each operation
 * naming its key by a string.
 */
package com.ecom.hsd;

import com.ecom.crypto.CryptoException;

import java.io.InputStream;
import java.io.OutputStream;

public interface IHsdSecureAccess extends IHsdFileAccess {
	boolean isKeyExist(String keyName) throws CryptoException;
    String genKey() throws CryptoException;
    void deleteAllKeys() throws CryptoException;
    boolean deleteKey(String keyName)throws CryptoException;


    /**
     * Reads srcStrm and writes the result to destStrm, returning an int; HsdSecureAccess names
     * this first parameter fileName.
     */
    int encryptStream(/*in*/String keyName, /*in*/InputStream srcStrm, /*out*/OutputStream destStrm) throws CryptoException;
    


    int decryptStream(String keyName, InputStream srcStrm, OutputStream destStrm) throws CryptoException;
}
