package com.ecom.crypto;

/// <summary>
/// Specifies padding mode used in encryption.
/// </summary>
public class PaddingMode {

/**
 * Padding codes are plain ints, passed together with a CipherMode code.
 */
public static final int PKCS7 = 1;

public static final int ANSIX923 = 2;

public static final int ISO10126 = 3;

	
}
