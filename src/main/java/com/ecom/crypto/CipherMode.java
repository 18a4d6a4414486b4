package com.ecom.crypto;

/// <summary>
/// Specifies the block cipher mode to use for encryption.
/// </summary>
public class CipherMode 
{
   
/**
 * Mode codes are plain ints, and they are not in declaration order: OFB is 3, CFB 4.
 */
public static final int CBC = 1;

  
public static final int ECB = 2;

  public static final int CFB = 4;

  public static final int OFB = 3;

public static final int CTS = 5;

public static final int CTR = 6;

public static final int XTS = 7;
	
}
