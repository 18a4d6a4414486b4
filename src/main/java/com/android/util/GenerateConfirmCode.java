/*
 * Derives a five-digit confirmation code. GenCode passes a key string and a verification code to
 * EncOption, which zero-pads the code, encrypts it with Triple DES in CBC mode, hashes the
 * ciphertext with SHA-1, turns the digest into lowercase hex with convertToHex, and keeps the
 * first five digit characters that isNum accepts. Any exception yields an empty string.
 */
package com.android.util;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GenerateConfirmCode
{
	public String GenCode (String apiKeyValue, String verifyCode)
	{		
		return EncOption ( apiKeyValue, verifyCode);
	}
	
	private String EncOption(String apiKeyValue, String verifyCode)
	{
		String myEncryptionKey = "DESede";
		String myEncryptionScheme = "DESede/CBC/PKCS5Padding";                		
		String sIV="X2EcomX2";     		                
    	Base64c base64 = new Base64c();
	    String sDesStr="";
	    String sCode="";
		String sVCode="";
    	String retStr="";
    	int i4=0;        	
		try	{ 
        	sVCode = verifyCode;        		
    		byte[] arrayBytes = sIV.getBytes();            	    
        	byte[] dstDecode =base64.decode(apiKeyValue.getBytes());        	
        	Key key = new SecretKeySpec(dstDecode,0,dstDecode.length, myEncryptionKey); 
			IvParameterSpec iv = new IvParameterSpec(arrayBytes, 0, arrayBytes.length);
			Cipher cipher = Cipher.getInstance(myEncryptionScheme); 
			cipher.init(Cipher.ENCRYPT_MODE, key,iv);                              			
        	// Right-pads with '0' to a multiple of 8 characters, so "1234" becomes "12340000".
        	if(verifyCode.length() % 8 != 0)
        	{
        		for(int i=0;i<8-verifyCode.length() % 8;i++)
        		{
        			sVCode=sVCode+"0";	
        		}
        	}        	
        	byte[] plaintext = sVCode.getBytes("UTF-8");
        	// PKCS5 adds a full 8-byte block to block-aligned input, so single-byte characters
        	// give exactly sVCode.length()+8 bytes; if the UTF-8 output needs more room, doFinal
        	// throws and the result is empty.
        	byte[] ciphertextRef = new byte[sVCode.length()+8];	            	
        	cipher.doFinal(plaintext, 0, plaintext.length, ciphertextRef, 0);
        	MessageDigest sha = MessageDigest.getInstance("SHA-1"); 
        	// SHA-1 fills only the first 20 bytes. The zero tail makes the hex end in forty '0'
        	// digits, so the scan below always finds five.
        	byte[] dataHashedTemp = new byte[40];                	            	
        	sha.update(ciphertextRef, 0,ciphertextRef.length); 
        	sha.digest(dataHashedTemp, 0,dataHashedTemp.length);
        	sDesStr = convertToHex(dataHashedTemp); 
        	for(int i=0 ; i < sDesStr.length() ; i++)
        	{
        		if(isNum(sDesStr.substring(i,i+1))){
        			sCode = sCode + sDesStr.substring(i,i+1);
        			i4++;
        		}
        		if(i4 == 5){
        			break;
        		}
        	}
        	return sCode;
		}catch(Exception ie){
			retStr= "";
		}	
    	
						return retStr;
	}
	
	private static String convertToHex(byte[] data) 
	{
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < data.length; i++) 
	    {
	    	// High nibble first, in lowercase, so 0x3A gives "3a".
	    	int halfbyte = (data[i] >>> 4) & 0x0F;
	    	int two_halfs = 0;
	    	do 
	    	{
	    		if ((0 <= halfbyte) && (halfbyte <= 9))
	    			buf.append((char) ('0' + halfbyte));
	    		else
	    			buf.append((char) ('a' + (halfbyte - 10)));
	    		halfbyte = data[i] & 0x0F;
	    	} while(two_halfs++ < 1);
	    }
	    return buf.toString();
	}
	public static boolean isNum(String value)
	{
		boolean bolN= false;
		// An empty string returns true because the loop never runs; null returns false.
		if (value != null)
		{
			bolN= true;
			for(int i=0; i<value.length(); i++)
			{
				bolN &= isNum(value.charAt(i));
				if (bolN == false)
					break;
			}
		}
		return bolN;
	}
	
	public static boolean isNum(char c)
	{
		if (c >= '0' && c <= '9')
			return true;
		else
			return false;
	}
	
	
}
