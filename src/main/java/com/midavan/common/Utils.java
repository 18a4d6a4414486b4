/*
 * Static helpers that pack and unpack big-endian 16- and 32-bit integers, convert strings to UTF-8
 * bytes or two-byte big-endian UTF-16 units and back, render and parse hex text, round lengths up
 * to 512-byte blocks and fill array ranges. No state is shared: each method works only on its
 * arguments. Several methods assume the caller has already checked lengths, so bad sizes surface
 * as ArrayIndexOutOfBoundsException.
 */
package com.midavan.common;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Utils
{
	/**
	 * Combines two bytes high byte first; masking with 0xFF stops sign extension, so 0x12,0x34
	 * gives 0x1234 and 0xFF,0xFE gives -2.
	 */
	public static short two_bytes_to_short(byte byVal1, byte byVal2)
	{
		short dwVal = 0;
		dwVal = (short) ((byVal1 & 0xFF) << 8);
		dwVal |= (byVal2 & 0xFF);
		return dwVal;
	}

	/**
	 * Same big-endian order over four bytes, so 0x00,0x00,0x01,0x00 gives 256.
	 */
	public static int four_bytes_to_int(byte byVal1, byte byVal2, byte byVal3,
			byte byVal4)
	{
		int dwVal = 0;
		dwVal = (byVal1 & 0xFF) << 24;
		dwVal |= (byVal2 & 0xFF) << 16;
		dwVal |= (byVal3 & 0xFF) << 8;
		dwVal |= (byVal4 & 0xFF);
		return dwVal;
	}

	/**
	 * Falls back to the platform default charset only if UTF-8 is reported unsupported;
	 * getAsString does the same on the way back.
	 */
	public static byte [] getAsBytes(String str) {
		byte [] result = null;
		try {
			result = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			result = str.getBytes();
		}
		return result;
	}

	public static String getAsString(byte [] bytes)
	{
		String result = "";
		try {
			result = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			result = new String(bytes);
		}
		return result;
	}
	
	// 沒有錯誤處理, caller 要保證 input 長度是 ok 的
	public static byte[] encodeToUnicode(String sData)
	{

		// Each char becomes two bytes, high byte first, so "A" yields 0x00 0x41; a surrogate pair
		// stays as two separate units.
		byte[] byMsgArray = new byte[sData.length() * 2];
		int dwLoop2 = 0;

		for (int dwLoop = 0; dwLoop < sData.length(); dwLoop++)
		{
			byMsgArray[dwLoop2] = (byte) ((sData.charAt(dwLoop) >> 8) & 0xFF);
			byMsgArray[dwLoop2 + 1] = (byte) (sData.charAt(dwLoop) & 0xFF);
			dwLoop2 += 2;
		}
		
		return byMsgArray;
	}


	/**
	 * Reads byte pairs as big-endian chars and writes each one as 'u' plus unpadded lowercase hex,
	 * so bytes 00 41 give "u41"; the input length must be even.
	 */
	public static String unicodeToString(byte[] byData)
	{
		StringBuffer strTmp = new StringBuffer();
		
		char[]  byMsgArray = new char[byData.length];
		int dwLoop2 = 0;
		for (int dwLoop = 0; dwLoop < byData.length; dwLoop += 2)
		{
			// The unmasked high byte may sign-extend, but the char cast keeps only the low 16
			// bits.
			byMsgArray[dwLoop2] = (char) ((byData[dwLoop] << 8) | (byData[dwLoop + 1] & 0xFF));
			dwLoop2++;
		}

		for (int dwLoop = 0; dwLoop < dwLoop2; dwLoop++ ) {
			strTmp.append("u");
			strTmp.append(Integer.toHexString((int)byMsgArray[dwLoop]));
		}
		return strTmp.toString();
	}

	
	/**
	 * Uses the same pair decoding as unicodeToString but returns the chars themselves,
	 * byData.length / 2 of them.
	 */
	public static char[] unicodeToCharArray(byte[] byData)
	{
		char[]  byMsgArray = new char[byData.length / 2];
		int dwLoop2 = 0;
		for (int dwLoop = 0; dwLoop < byData.length; dwLoop += 2)
		{
			byMsgArray[dwLoop2] = (char) ((byData[dwLoop] << 8) | (byData[dwLoop + 1] & 0xFF));
			dwLoop2++;
		}

		return byMsgArray;
	}
	
	
	public static byte[] int_to_four_bytes(int dwVal)
	{
		byte[] byTmp = new byte[4];
		byTmp[0] = (byte) ((dwVal >> 24) & 0xFF); // 取第一個 byte
		byTmp[1] = (byte) ((dwVal >> 16) & 0xFF); // 取第二個 byte
		byTmp[2] = (byte) ((dwVal >> 8) & 0xFF); // 取第三個 byte
		byTmp[3] = (byte) ((dwVal) & 0xFF); // 取第四個 byte
		return byTmp;
	}
	
	/**
	 * Only the low 32 bits of the long are written; higher bits are dropped.
	 */
	public static byte[] long_to_four_bytes(long dwVal)
	{
		byte[] byTmp = new byte[4];
		byTmp[0] = (byte) ((dwVal >> 24) & 0xFF); // 取第一個 byte
		byTmp[1] = (byte) ((dwVal >> 16) & 0xFF); // 取第二個 byte
		byTmp[2] = (byte) ((dwVal >> 8) & 0xFF); // 取第三個 byte
		byTmp[3] = (byte) ((dwVal) & 0xFF); // 取第四個 byte
		return byTmp;
	}	
	
	/**
	 * Takes an int but writes only its low 16 bits, high byte first.
	 */
	public static byte[] short_to_two_bytes(int dwVal)
	{
		byte[] byTmp = new byte[2];
		byTmp[0] = (byte) ((dwVal >> 8) & 0xFF); // 取第一個 byte
		byTmp[1] = (byte) ((dwVal) & 0xFF); // 取第二個 byte
		return byTmp;
	}
	

	// 向上對齊到 512 的倍數, 最小為 512
	public static long roundUpTo512BAlign (long dwValidlen) throws IOException
	{
	
		long dwAccesslen = 0;
		
		// Any value below 512, including zero and negatives, becomes one full block.
		if (dwValidlen < 512) {
			dwAccesslen = 512;
		}
		else
		{
			// Adding 511 and then clearing the low nine bits rounds up: 513 gives 1024, while 512
			// stays 512.
			dwAccesslen = ((dwValidlen + 511) & (~511));
		}
		if ((dwAccesslen%512) != 0)
			throw new IOException("roundUpTo512BAlign align fail");

		return dwAccesslen;
	}
	

	
/**
 * Converts only the first dwRespLen bytes, at two lowercase hex digits each; dwRespLen must not
 * exceed the array length.
 */
public static String strByteToHexString(byte[] byData, int dwRespLen)
{
	String strTmp = "";

	for (int dwLoop = 0; dwLoop < dwRespLen; dwLoop++)
	{
		strTmp = strTmp + byteToHex(byData[dwLoop]);
	}

	return strTmp;

}

	/**
	   * 二進制轉十六進制字符串
	   * 
	   * @param data 二進制字節
	   * @return 十六進制字符串
	   */
	  public static String byteToHex(byte data) {
	    StringBuffer buf = new StringBuffer();
	    // The byte is sign-extended before >>>, so the 0x0F mask is what keeps the high nibble
	    // correct: (byte)0xAB gives "ab".
	    buf.append(toHexChar((data >>> 4) & 0x0F));
	    buf.append(toHexChar(data & 0x0F));
	    return buf.toString();
	  }

	  public static char toHexChar(int i) {
	    if ((0 <= i) && (i <= 9))
	      return (char) ('0' + i);
	    else
	      return (char) ('a' + (i - 10));
	  }

	  /**
	   * Parses hex text in pairs; upper-casing first lets AsciiToByte accept a-f, so "0aFF" gives
	   * 0x0A, 0xFF. The text length must be even.
	   */
	  public static byte[] StrToByteArray(String strData)
	  {
		  byte[] byData = strData.toUpperCase().getBytes();

		  byte[] byResult = new byte[(int)(strData.length() / 2)];
		  
		  for(int i = 0; i < byData.length; i+= 2)
		  {
		    byte byTmp = (byte) ((AsciiToByte(byData[i]) << 4)
		          | AsciiToByte(byData[i + 1]));
		    
		    byResult[i / 2] = byTmp;
		  }
		  
		  return byResult;
	  }
	  
		public static byte AsciiToByte(byte byData)
		{
			byte byTmp = 0; 
			if(0x30 <= byData && byData <= 0x39)
			{
				byTmp = (byte) (byData - 0x30);
			}
			else
			{
				// Letters are mapped by subtracting 0x37, so 'A' (0x41) becomes 10.
				byTmp = (byte) (byData - 0x37);
			}

			return byTmp;
		}
		

	  /**
	   * dwSize is an exclusive end index, not a count: offset 2 with size 5 fills indices 2, 3 and
	   * 4.
	   */
	  public static void MEM_memset_byte(byte[] byData, int dwSize, int dwOffset, byte byValue)
			{
				for ( int dwLoop = dwOffset; dwLoop < dwSize; dwLoop++)
				{
					byData[dwLoop] = byValue;
				}
			}
	  
	  public static void MEM_memset_char (char[] byData, int dwSize, int dwOffset, byte byValue)
		{
			for ( int dwLoop = dwOffset; dwLoop < dwSize; dwLoop++)
			{
				// A negative byte sign-extends through the char cast, so -1 fills the range with
				// 0xFFFF.
				byData[dwLoop] = (char)byValue;
			}
		}



	
}
