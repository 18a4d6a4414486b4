/*
 * Static helpers that zero the clusters listed in a chain on the device and verify they read back
 * as zeros. clearNewAllocatedArea writes a zeroed buffer to each cluster in batches of up to
 * three, then hands the same chain to checkDataAreaAllClean, which reads it back batch by batch.
 * Every failure in either loop surfaces as a code 4 exception.
 */
package com.midavan.fat32;

public class FatUtils {
	public static void clearNewAllocatedArea(FatDevice fatdev, int[] pchain, byte[] pbtmpbuf, int buflen)throws FatException{

		
		if(null == fatdev || null == pchain || null == pbtmpbuf)
			throw new FatException(0, String.format("clearNewAllocatedArea bar argu"));
		for(int i=0;i<pbtmpbuf.length;i++){
			pbtmpbuf[i] = 0x0;
		}
		
		int cluoff = 0;
		try{
			while(cluoff < pchain.length ){
				// Five clusters are written as batches of 3 and 2, each from the start of the same
				// zeroed buffer.
				int writes =Math.min(3, pchain.length- cluoff); 
				
				fatdev.writeFat(pchain, cluoff, (byte)writes, pbtmpbuf, 0, buflen);
				cluoff += writes;
			}
		
		}catch(Exception e){
			throw new FatException(4,"clearNewAllocatedArea f1");
		}			
		
		checkDataAreaAllClean(fatdev, pchain, 0, pbtmpbuf, buflen);
	}
	
	/**
	 * Starts at cluoff0 and, after each batch read, scans all of pbtmpbuf, not only the bytes just
	 * read. A non-zero byte throws inside the try, so it is caught and rethrown as the generic f9
	 * error.
	 */
	public static void checkDataAreaAllClean(FatDevice fatdev, int[] pchain, final int cluoff0, byte[] pbtmpbuf, int buflen)throws FatException{
		
		if(null == fatdev || null == pchain || null == pbtmpbuf)
			throw new FatException(0, String.format("checkDataAreaAllClean bar argu"));
		int cluoff=cluoff0;
		try{
			while(cluoff < pchain.length ){
				int reads =Math.min(3, pchain.length- cluoff); 
				fatdev.readFat(pchain, cluoff, (byte)reads, pbtmpbuf, 0, buflen);
				cluoff += reads;
				for(int i=0;i<pbtmpbuf.length;i++)
					if(pbtmpbuf[i] != 0x0)
						throw new FatException(4,"checkDataAreaAllClean data not 0 ");

			}
		
		}catch(Exception e){
			throw new FatException(4,"checkDataAreaAllClean f9");
		}			

		
		
	}
}
