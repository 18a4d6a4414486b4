/*
 * Unlocks an API key kept in an XML key file, then uses that key to encrypt seeds. getApiKeyValue
 * must succeed first: it checks the file's issue and expire times against the current clock,
 * builds a Triple DES key from the MD5 of the password, decrypts EKValue and stores the result
 * Base64-encoded in apiKeyValue. getVectorValue decodes that field back to key bytes and encrypts
 * the caller's Base64 seed with it, returning Base64 ciphertext inside a VectorResult. Both
 * methods report outcomes through Codes values instead of throwing.
 */
package ecom.apikey;

import ecom.sdapi.Base64;

import java.io.InputStream;
import java.security.Key;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiKeyOperation {
	/**
	 * Base64 text of the decrypted key bytes; stays empty until a successful getApiKeyValue call,
	 * and getVectorValue refuses to run while it is empty.
	 */
	private String apiKeyValue = "";
	
	/**
	 * @description 檢查 api.key 有效期間並解密取得 API Key
	 * @param apiKeyPassword api.key密碼
	 * @param source api.key
	 * @return int
	 */
	public int getApiKeyValue(String apiKeyPassword, InputStream source){
		int	nReturn = Codes.OK;
		
		try{ 
			byte[] initVector = new byte[8];
			
			// LoadFromFile returns null when parsing fails; the getIssueTime call below then
			// throws and the catch turns it into API_KEY_EXCEPTION.
			ApiKeyFile apiKeyFile = ApiKeyFile.LoadFromFile(source);
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date();

			String sNow 	= dateFormat.format(date);
			String sIssueTime = apiKeyFile.getIssueTime();
			// Removing '-', ' ' and ':' turns text shaped like "yyyy-MM-dd HH:mm:ss" into the same
			// 14 digits as sNow, so comparing the numbers as longs follows time order; any other
			// leftover character makes parseLong throw, giving API_KEY_EXCEPTION.
			sIssueTime 	= sIssueTime.replaceAll("-","");
			sIssueTime 	= sIssueTime.replaceAll(" ","");
			sIssueTime 	= sIssueTime.replaceAll(":","");

			// Both bounds are inclusive: a key is accepted at exactly its issue second and at
			// exactly its expire second.
			if (Long.parseLong(sNow) < Long.parseLong(sIssueTime)){
				//尚未啟用
				return Codes.API_KEY_NOT_ENABLED;
			}
			
			String sExpireTime = apiKeyFile.getExpireTime();
			sExpireTime 	= sExpireTime.replaceAll("-","");
			sExpireTime 	= sExpireTime.replaceAll(" ","");
			sExpireTime 	= sExpireTime.replaceAll(":","");

			if (Long.parseLong(sNow) > Long.parseLong(sExpireTime)){
				//已經過期
				return Codes.API_KEY_EXPIRED;
			}

			MD5Operation mD5Operation = new MD5Operation();
			byte[] md5Data = mD5Operation.getMD5Str(apiKeyPassword);
			
			Base64 base64 = new Base64();
			byte[] decryptData = base64.decode(apiKeyFile.getEKValue().getBytes("UTF-8"));
			
            byte[] keyValue = new byte[24];
            
            // An MD5 digest is 16 bytes but DESede needs 24, so the first 8 bytes are copied again
            // to the end, making the third DES key equal to the first; a 24-byte value is used as
            // is and any other length throws.
            if (md5Data.length == 16){
	            System.arraycopy(md5Data, 0, keyValue, 0, 16);
	            System.arraycopy(md5Data, 0, keyValue, 16, 8);
            }else{
            	if (md5Data.length == 24)
            		keyValue = md5Data;
            	else
            		throw new IllegalArgumentException("A TripleDES key should be 24 bytes long");
            }

            Key key = new SecretKeySpec(keyValue, "DESede");
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			
			IvParameterSpec iv = new IvParameterSpec( initVector );
			cipher.init( Cipher.DECRYPT_MODE, key, iv);
			// A wrong password yields a different key, so decryption normally fails its padding
			// check here and the method returns API_KEY_EXCEPTION.
			byte[] cipherText = cipher.doFinal( decryptData );
			
			// The plain key bytes are kept only as Base64 text; getVectorValue decodes them again
			// before use.
			apiKeyValue = new String(base64.encode(cipherText));
			
		}catch(Exception e){
			// On any failure apiKeyValue keeps whatever value it had before this call.
			nReturn = Codes.API_KEY_EXCEPTION;
		}
			
		return nReturn;
	}
	
	/**
	 * @description 以 API Key 加密 seed 產生 vector
	 * @param sSeed Base64 編碼的 seed
	 * @return VectorResult
	 */
	public VectorResult getVectorValue(String sSeed){
		VectorResult result = new VectorResult();
		
		try{ 
			byte[] initVector = new byte[8];			

			Base64 base64 = new Base64();
			byte[] bSeed	= base64.decode(sSeed.getBytes("UTF-8"));

			if ((apiKeyValue == null) || (apiKeyValue.equals(""))){
				result.setResultCode(Codes.NO_API_KEY);
				result.setResultMessage("無API Key");
				result.setVectorValue(null);
				return result;
			}

			byte[] decryptData = base64.decode(apiKeyValue.getBytes("UTF-8"));
			
            byte[] keyValue = new byte[24];
            
            // Same 16-to-24 byte expansion as in getApiKeyValue, so a 16-byte stored key becomes
            // K1,K2,K1.
            if (decryptData.length == 16){
	            System.arraycopy(decryptData, 0, keyValue, 0, 16);
	            System.arraycopy(decryptData, 0, keyValue, 16, 8);
            }else{
            	if (decryptData.length == 24)
            		keyValue = decryptData;
            	else
            		throw new IllegalArgumentException("A TripleDES key should be 24 bytes long");
            }

            Key key = new SecretKeySpec(keyValue, "DESede");
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			
			IvParameterSpec iv = new IvParameterSpec( initVector );
			// Encrypts with the same mode and the same freshly allocated 8-byte IV as
			// getApiKeyValue uses for decrypting.
			cipher.init( Cipher.ENCRYPT_MODE, key, iv);
			byte[] cipherText = cipher.doFinal( bSeed );

			String reValue = new String(base64.encode(cipherText));

			result.setResultCode(Codes.OK);
			result.setResultMessage("");
			result.setVectorValue(reValue);			
		}catch(Exception e){
			// Any decode, key-length or cipher error ends here with a null vector, so callers must
			// check the result code before reading the vector.
			result.setResultCode(Codes.GEN_VECTOR_EXCEPTION);
			result.setResultMessage("產生Vector異常");
			result.setVectorValue(null);			
		}
			
		return result;
	}
}
