/*
 * Zero-fills the data clusters listed in a chain on the device and then reads them back to confirm
 * that every byte is zero. Both steps work in batches of at most m_MaxTransferClusters clusters.
 */
package com.midavan.XC2fat32;

public class FatUtils {


	public static void clearNewAllocatedArea(FatDevice fatdev, int pchain[], 
			byte[] pbtmpbuf, int buflen) throws FatException {	

		
		int cluoff, i;
		
		if((null == fatdev) || (null == pchain) || (null == pbtmpbuf)) {
			throw new FatException(0, String.format("clearNewAllocatedArea bar argu"));
		}
		for(i = 0; i < pbtmpbuf.length; i++) pbtmpbuf[i] = 0x0;

		cluoff = 0;
		try {
			// Each batch writes from the same zeroed buffer at offset 0, so buflen bytes of zeros
			// serve every batch.
			while(cluoff < pchain.length) {
				int writes = Math.min(fatdev.m_disk.m_MaxTransferClusters, (pchain.length - cluoff));
				fatdev.writeFat(pchain, cluoff, (byte)writes, pbtmpbuf, 0, buflen);

				
				cluoff += writes;
			}	
		}
		catch(Exception e) {
			throw new FatException(4, "clearNewAllocatedArea f1");
		}
		// Read-back starts at chain index 0 and covers the whole chain.
		checkDataAreaAllClean(fatdev, pchain, 0, pbtmpbuf, buflen);	

		return;
	}	
	
	
	/**
	 * Reads the chain from cluoff in batches and requires the whole scratch buffer to be zero
	 * after each read.
	 */
	public static void checkDataAreaAllClean(FatDevice fatdev, int pchain[], 
			int cluoff, byte[] pbtmpbuf, int buflen) throws FatException {			

		int i;
		
		if((null == fatdev) || (null == pchain) || (null == pbtmpbuf)) {
			throw new FatException(0, String.format("checkDataAreaAllClean bar argu"));
		}
		
		try {
			while(cluoff < pchain.length) {
				int reads = Math.min(fatdev.m_disk.m_MaxTransferClusters, (pchain.length - cluoff));
				
				
				fatdev.readFat(pchain, cluoff, (byte)reads, pbtmpbuf, 0, buflen);

				cluoff += reads;
				
				for(i = 0; i < pbtmpbuf.length; i++) {
					if(0x0 != pbtmpbuf[i]) {
						throw new FatException(4, "checkDataAreaAllClean data not 0 ");
					}
				}
			}	
		}
		catch(Exception e) {
			// Any failure, including a non-zero byte found above, is reported under this single
			// message.
			throw new FatException(4, "checkDataAreaAllClean f9");
		}
		
		return;
	}	
	
}
