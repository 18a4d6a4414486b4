/*
 * Command-line check of a chained SHA-256 scramble: main passes 32 'P' bytes to byScrambleData,
 * which prints each round's input and digest, and main then prints the final digest as hex. Any
 * exception is turned into a printed message instead of stopping the run.
 */
package com.midavan.sha;

import com.midavan.common.Utils;

public class sha256test {

	public static void main(String[] args) {
		String  strTmp;
		try{
			String scrb = "PPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP";
			// 'P' is one byte in ASCII-compatible default charsets, so this gives 32 bytes.
			byte[] byTmp = scrb.getBytes();
			strTmp = Utils.strByteToHexString(byScrambleData(byTmp, byTmp.length), 32);
		}catch(Exception ex){
			strTmp = "Exception, ex: "+ ex.getMessage();
		}
		System.out.println(strTmp);
	}
	
	/**
	 * Chains SHA-256 over the input one byte at a time, feeding each digest back in.
	 * 
	 * @param byData input data
	 * @param dwDataLen length of input data
	 * @return the final digest
	 */
	static byte[] byScrambleData(byte[] byData, int dwDataLen) {
		int i;
		byte[] byDigest = new byte[32];
		// Only the first 33 bytes are used: the previous digest in 0 to 31 and the next input byte
		// at 32.
		byte[] byTmp = new byte[128];

		try {
			SHA256Digest oSHA256Digest = new SHA256Digest();
		    // The first round hashes only byData[0], so a dwDataLen of 0 or 1 ends after this
		    // round.
		    oSHA256Digest.update(byData, 0, 1);
			oSHA256Digest.doFinal(byDigest, 0);
			System.arraycopy(byDigest, 0, byTmp, 0, byDigest.length);
			String strTmp = "Digest: ";
			strTmp += Utils.strByteToHexString(byDigest, byDigest.length);		
			System.out.println(strTmp);
			// Each later round hashes 33 bytes; a 32-byte input gives 32 rounds in total, counting
			// the first.
			for (i = 1; i < dwDataLen; i++) {
				byTmp[32] = byData[i];
				strTmp = "src: ";
				strTmp += Utils.strByteToHexString(byTmp, byDigest.length+1);		
				System.out.println(strTmp);
				oSHA256Digest.update( byTmp, 0, 33);
				oSHA256Digest.doFinal(byDigest, 0);
				System.arraycopy(byDigest, 0, byTmp, 0, byDigest.length);
				strTmp = "Digest: ";
				strTmp += Utils.strByteToHexString(byDigest, byDigest.length);		
				System.out.println(strTmp);
			}

		} catch (Exception ex) {
			// The method still returns byDigest, holding whatever the last completed doFinal
			// wrote.
			System.out.println("exception: "+ex.getMessage());
		}
		return byDigest;
	} 

}
