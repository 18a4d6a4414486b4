/*
 * Keeps an in-memory copy of the FAT as one flat byte buffer, with a status byte per FAT cluster:
 * invalid, synced or dirty. cacheInAllFatCluster must run first: it loads every cluster through
 * readFat in batches of at most three and sets miscachein, and lookups, entry writes and
 * free-entry allocation throw until it has. Changing an entry marks its FAT cluster dirty. syncFat
 * writes back only dirty clusters through a three-cluster staging buffer, while syncFatall
 * rewrites every cluster and can read them all back to compare byte by byte. invalidate optionally
 * flushes, then clears everything so the FAT must be loaded again.
 */
package com.midavan.fat32;

import com.midavan.common.MyLogger;
import com.midavan.common.MyUtility;

public class FatLargeCache {
	static final int kClusterNotFound 	= -1;
	static final int kUnused = -2; 
	/**
	 * The entry values 0 (free) and 0x7fffffff (end of chain) are exempt from the data-cluster
	 * range test when an entry is read, written or allocated.
	 */
	static final int kFreeFatMarker = 0;
	static final int kEofFatMarker = 0x7fffffff;
	
	/**
	 * Invalid after construction or resetCache, synced after a load or write-back, and dirty once
	 * any entry in that FAT cluster is changed.
	 */
	public static final byte 	kCacheInValid	= 0;
	public static final byte 	kCacheSynced	= 1;
	public static final byte 	kCacheDirty	= 2;
	
	
	FatDevice m_device;
	Fat32 m_fat;
	
	/**
	 * Cluster size times m_cacheClusters; FAT cluster k occupies bytes k*clustersize up to
	 * (k+1)*clustersize of m_pBufferCache.
	 */
	private volatile int m_cacheClusters;
	private volatile int m_bufferCacheSize;

	private volatile byte[] m_pBufferCache;
	/**
	 * Same size as m_pBufferCache; confirmSynced reads the disk copy into it for comparison.
	 */
	private volatile byte[] m_pDebugCache;
	/**
	 * FAT cluster numbers handed to readFat and writeFat; set to 0..n-1, so slot k always holds
	 * FAT cluster k.
	 */
	private volatile int[] m_pcachedClusters;
	private volatile byte[] m_pcacheStatus;
	
	/**
	 * Staging area and cluster list that syncFat uses to gather up to three dirty clusters per
	 * writeFat call.
	 */
	private volatile byte[] m_pbFatsyncBuf;
	private volatile int[] m_psyncClu;
	/**
	 * True only between a successful cacheInAllFatCluster and the next resetCache.
	 */
	private volatile boolean miscachein;
	/**
	 * Four zero bytes; a free FAT entry is found by matching against them.
	 */
	private final byte[] pbempty = new byte[4];

	
	/**
	 * Only sizes and zeroes the buffers; nothing is read from disk, and every status starts
	 * invalid. For example, a 4096-byte cluster and 4 cache clusters give 16384-byte cache and
	 * debug buffers.
	 */
	public FatLargeCache(FatDevice dev, Fat32 fat, int cacheclus) throws FatException{
		m_device = dev;
		m_fat = fat;
		m_cacheClusters = cacheclus;
		m_bufferCacheSize = dev.m_disk.m_clustersize*m_cacheClusters;
		
		m_pBufferCache = new byte[m_bufferCacheSize];
		m_pDebugCache = new byte[m_bufferCacheSize];
		if(null == this.m_pBufferCache || m_pBufferCache.length < m_bufferCacheSize)
			throw new FatException(3,"FatLargeCache f0");
		for(int k=0;k<m_pBufferCache.length;k++)
			m_pBufferCache[k] = 0;
		for(int k=0;k<m_pDebugCache.length;k++)
			m_pDebugCache[k] = 0;
		
		
		m_pcachedClusters = new int[m_cacheClusters];
		m_pcacheStatus = new byte[m_cacheClusters];
		
		if(null == this.m_pcachedClusters || null == this.m_pcacheStatus)
			throw new FatException(3,"FatLargeCache f1");
		
		if(m_cacheClusters != this.m_pcachedClusters.length )
			throw new FatException(3,"FatLargeCache f1.1");
		if(m_cacheClusters != this.m_pcacheStatus.length )
			throw new FatException(3,"FatLargeCache f1.2");
		for(int k=0;k<m_cacheClusters;k++){
			m_pcachedClusters[k] = k;
			m_pcacheStatus[k] = kCacheInValid;
		}


		// staging buffer for up to 3 dirty FAT clusters per write
		m_pbFatsyncBuf = new byte[3*dev.m_disk.m_clustersize];
			
		if(m_pbFatsyncBuf.length < 3*dev.m_disk.m_clustersize)
			throw new FatException(3,"FatLargeCache f2.0");
		
		m_psyncClu = new int[3];
		
		if(null == this.m_pBufferCache || null == this.m_psyncClu)
			throw new FatException(3,"FatLargeCache f2.1");
		
		if(3 != this.m_psyncClu.length )
			throw new FatException(3,"FatLargeCache f2.2");
		
		for(int k=0;k<m_pbFatsyncBuf.length;k++)
			m_pbFatsyncBuf[k] = 0;
		miscachein = false;
	}
	
	
	
	/**
	 * forcesyncall rewrites every cached cluster and confirms it by readback; otherwise only dirty
	 * clusters are flushed.
	 */
	public void coherence(boolean forcesyncall, boolean doublecheck)throws Exception{

		if(forcesyncall){
			this.syncFatall(true, m_pBufferCache, m_cacheClusters);
		}else{
			this.syncFat(doublecheck);
		}			
	}		

	
	
	/**
	 * Maps a data cluster to its 4-byte entry: with 4096-byte clusters there are 1024 entries per
	 * FAT cluster, so cluster 2050 gives fatcluster 2, entry 2 and byte offset 8192+8=8200.
	 * Returns the stored next-cluster value, or the new value when needset is true.
	 */
	public int locateFatEntryInCache(boolean needset, int setvalue, int searchCluster)throws Exception{	
		if(!miscachein)
			throw new FatException(4,"locateFatEntryInCache not yet in f-1");
		
		m_fat.testADataCluster(searchCluster);
		// clustersize/4 four-byte FAT entries per FAT cluster
		int fatcluster = searchCluster/(m_fat.m_device.m_disk.m_clustersize/4);
		m_fat.testFatCluster(fatcluster);
		int fatentry = searchCluster % (m_fat.m_device.m_disk.m_clustersize/4);
		int byteoffset = m_fat.m_device.m_disk.m_clustersize*fatcluster + (fatentry*4);   

		int nextCluster=MyUtility.parseBytesToDwordLE222(m_pBufferCache, byteoffset);
		
		// The value is range-checked unless it is a marker, written little-endian and read back; a
		// mismatch throws. Marking the FAT cluster dirty is what makes syncFat write it.
		if(needset){
			if(kEofFatMarker !=setvalue
			&& setvalue != kFreeFatMarker){
				m_fat.testADataCluster(setvalue);
			}
			m_fat.m_guard.isCrossAdf(setvalue);
			
			MyUtility.packDwordToBytesLE((long)setvalue, m_pBufferCache, byteoffset);
			int tmp = (int)MyUtility.parseBytesToDwordLE222(m_pBufferCache, byteoffset);
			if(setvalue != tmp)
				throw new FatException(4,"locateFatEntryInCache f4");
			m_pcacheStatus[fatcluster] = kCacheDirty;
			nextCluster = tmp; 
		}

		if(kEofFatMarker != nextCluster && kFreeFatMarker != nextCluster)
			m_fat.testADataCluster(nextCluster);
		
	


		return nextCluster;
	}	
	
	int getOneFreeEntry() throws Exception{
		if(!miscachein)
			throw new FatException(4,"getOneFreeEntry not yet in f0");
		
		int clu= allocFreeFatEntryFromCache();
		return clu;
	}	
	/**
	 * The new cluster is already marked end of chain by the allocator before the tail entry is
	 * pointed at it; the set call must echo back newcluster or this throws.
	 */
	synchronized int searchFreeAndLinkTwoEntry(int tailCluster) throws Exception{
		if(!miscachein)
			throw new FatException(4,"searchFreeAndLinkTwoEntry not yet in f0");
		
		m_fat.testADataCluster(tailCluster);
		int newcluster=getOneFreeEntry();
		int tmp = m_fat.getOrSetEntryValue(true
				, newcluster
				, tailCluster
				);
		if(newcluster != tmp)
			throw new FatException(4,"fat32 searchFreeAndLinkTwoEntry cache panic 1");
		return newcluster;
	}	
	
	/**
	 * With needsync, dirty clusters are written first; without it, unsaved changes are dropped by
	 * the reset.
	 */
	public void invalidate(boolean needsync)throws Exception{
		if(needsync){
			this.syncFat(true);
		}			
		this.resetCache();		
	}		
	
	public void __private_dummy(){};
	
	/**
	 * Returns at once if already loaded, so a repeat call cannot overwrite dirty entries. Reads go
	 * in batches of at most three clusters, e.g. 7 clusters are read as 3, 3, 1. A read failure is
	 * rethrown with code 4 and leaves miscachein false.
	 */
	void cacheInAllFatCluster(int prefetchClu)throws FatException{
		int cluoff = 0;
		
		if(null == this.m_pbFatsyncBuf 
				|| null == this.m_pBufferCache 
				|| null == this.m_pcachedClusters 
				|| null == this.m_pcacheStatus )
			throw new FatException(1,"cacheInAllFatCluster f2");
		
		if(prefetchClu>this.m_cacheClusters)
			throw new FatException(1,"cacheInAllFatCluster f3");
		
		if(miscachein)
			return;
		
		int i;
		for(i=0;i<this.m_bufferCacheSize;i++){
			m_pBufferCache[i] = (byte)kFreeFatMarker;
		}
		
		try{
			
			while(	cluoff < this.m_cacheClusters ){
				int kw = Math.min(3, this.m_cacheClusters-cluoff);
				 m_device.readFat(m_pcachedClusters, cluoff, (byte)kw, m_pBufferCache, cluoff*m_fat.m_device.m_disk.m_clustersize, this.m_bufferCacheSize);
				 cluoff+=kw;
			}

			
		}catch(Exception e){
			throw new FatException(4,"cacheInAllFatCluster f1"+e.toString());
		}
		for(i=0;i<this.m_pcacheStatus.length;i++){
			this.m_pcacheStatus[i] = kCacheSynced;
		}
			
			miscachein = true;
	}
	


		
	/**
	 * Each pass restarts at the index where the previous scan stopped. For example, dirty clusters
	 * 1, 4, 5 and 9 are packed into the staging buffer as 1, 4, 5 (stopping at 6), then 9 alone; a
	 * pass that finds none ends the loop. Afterwards every status must be synced, so any invalid
	 * or dirty slot, including all slots after a reset, throws with the count of such slots.
	 */
	private void syncFat(boolean doublecheck)throws Exception{
	if(null == this.m_pbFatsyncBuf 
			|| null == this.m_pBufferCache 
			|| null == this.m_pcachedClusters 
			|| null == this.m_pcacheStatus  )
		throw new FatException(1,"syncFat f1");
	
	final int clusize = m_fat.m_device.m_disk.m_clustersize;
		int i, k;
		for(i=0;i<this.m_pbFatsyncBuf.length;i++){
			this.m_pbFatsyncBuf[i] = 0;
		}
		
		// gather up to 3 dirty clusters at a time and write them out together
		for(int cluoff=0; cluoff<this.m_cacheClusters; cluoff = k){
			int clus=0, syncoffset = 0;
			
			for(k=cluoff; (k<this.m_cacheClusters) && (clus<3);k++){
				if(kCacheDirty == this.m_pcacheStatus[k]
					){
				
					int cacheoffset = k*clusize;
					
					System.arraycopy(this.m_pBufferCache, cacheoffset, this.m_pbFatsyncBuf, syncoffset, clusize);
						syncoffset+= clusize;
						this.m_psyncClu[clus] = k;
						clus++;
					}
			}
			
			if(0 == clus){
				
				break;
			}
			this.m_device.writeFat(this.m_psyncClu, 0, (byte)clus, this.m_pbFatsyncBuf, 0, this.m_pbFatsyncBuf.length);
			
			for(i=0;i<clus;i++){
				int tmp= this.m_psyncClu[i];
				this.m_pcacheStatus[tmp] = kCacheSynced;
			}			
		}
		
		
		for(k=0;k<m_cacheClusters;k++){		
			if(kCacheSynced != m_pcacheStatus[k]){
				int dirty = 0;
				for(i=0;i<m_cacheClusters;i++){
					if( kCacheSynced != m_pcacheStatus[i])
						dirty++;
				}
				throw new FatException(2,String.format(" syncFat FAIL f2 k[%d]=[%d] dirty num=%d "
						, k, this.m_pcacheStatus[k], dirty)); 
			}
		}	


	}
	
	
	/**
	 * Writes clusters from the first mapped slot up to clus, in batches of min(3, m_cacheClusters
	 * - cluoff), then marks every status synced whether or not the writes covered it.
	 */
	private void syncFatall(boolean needconfirm, byte[] pbbuf, int clus)throws Exception{
		if(   null == this.m_pbFatsyncBuf	|| null == pbbuf || null == this.m_pcachedClusters || null == this.m_pcacheStatus )
			throw new FatException(1,"syncFat f1");
		if( m_fat.m_device.m_disk.m_clustersize * clus > pbbuf.length )
			throw new FatException(1,"syncFat f2");
		int i;

		
			for(int cluoff=this.m_pcachedClusters[0]; cluoff<clus;){ 
				int kw = Math.min(3, this.m_cacheClusters -cluoff);
				
				int bufoff = cluoff* m_fat.m_device.m_disk.m_clustersize;
				
				this.m_device.writeFat(this.m_pcachedClusters, cluoff, (byte)kw, pbbuf, bufoff, pbbuf.length);
				
				cluoff += kw;
			}	

			for(i=0;i<this.m_pcacheStatus.length;i++){
				this.m_pcacheStatus[i] = kCacheSynced;
			}
		
		if(needconfirm){
			this.confirmSynced(pbbuf, m_pDebugCache);
		}
	}
	
	/**
	 * Converts a FAT cluster slot and byte index to a cluster number: slot 1, index 8 gives
	 * 2048+2=2050.
	 */
	private int fatBufferOffsetToCluster(int fatclusteroffset, int index){
		int clu = fatclusteroffset*2048 + index/4;
		
		return clu;
	}
	

	/**
	 * First-fit scan over every 4-byte entry of every cached cluster. The first all-zero entry is
	 * checked against the guard, the total data cluster count (code -1) and the data range, then
	 * set to end of chain, verified and its FAT cluster marked dirty. If no entry is zero, it
	 * throws with code -1.
	 */
	private synchronized int allocFreeFatEntryFromCache()throws Exception{
		int clusteroffset;
		
		final int clusize = m_fat.m_device.m_disk.m_clustersize;
		
		for(clusteroffset=0;clusteroffset<m_cacheClusters;clusteroffset++){
			for(int entryoffset=0;entryoffset<clusize;entryoffset+=4){
				boolean isempty = true;
				for(int j=0;j<pbempty.length && isempty;j++){
					if(pbempty[j] != m_pBufferCache[clusteroffset*clusize + entryoffset + j]){
						isempty = false;
						break;
					}
				}
				if(isempty ){
					if( 0 != (entryoffset%4) ){
						throw new FatException(4,"allocFreeFatEntryFromCache f0" + " VM panic? \n");
					}
					
					int freeclu = fatBufferOffsetToCluster(clusteroffset , entryoffset);
	
					m_fat.m_guard.isCrossAdf(freeclu);

					if(freeclu >= this.m_fat.m_device.m_disk.mdiskInfo.mtotalDataClusters)
						throw new FatException(-1,"allocFreeFatEntryFromCache f1 kNoFreeFatEntry"+" \n");

					m_fat.testADataCluster(freeclu);

					// mark the entry as end of chain
					MyUtility.packDwordToBytesLE(FatLargeCache.kEofFatMarker  , m_pBufferCache, clusteroffset*clusize + entryoffset);
					int tmp = (int)MyUtility.parseBytesToDwordLE222(m_pBufferCache, clusteroffset*clusize + entryoffset);
					if(kEofFatMarker!=tmp){
						throw new FatException(4,"allocFreeFatEntryFromCache f3"+" \n");
					}
					m_pcacheStatus[clusteroffset] = kCacheDirty;


					return freeclu;


				}
				

			}
		}			

		throw new FatException(-1,"allocFreeFatEntryFromCache kNoFreeFatEntry f4 \n");
}	
	/**
	 * Restores the identity slot mapping and clears miscachein, so later lookups and allocations
	 * throw until the FAT is loaded again.
	 */
	private void resetCache(){
		int k;
		
		for(k=0;k<m_pBufferCache.length;k++){
			m_pBufferCache[k] = 0;
		}
		for(k=0;k<m_cacheClusters;k++){
			this.m_pcachedClusters[k] = k;
			this.m_pcacheStatus[k] = kCacheInValid;
		}	
		miscachein = false;
	}
	
	
		
	
	
	public void __debug_(){};

	/**
	 * Prefills the buffer with 51, so bytes the reads do not cover stay non-zero. It then reads
	 * FAT clusters 0..clus-1 through the slot mapping in batches of three, and any read failure
	 * becomes code 4.
	 */
	void readAllFat(byte[] pbbuf, int clus)throws FatException{

	if(null == this.m_pbFatsyncBuf 
			|| null == this.m_pBufferCache 
			|| null == this.m_pcachedClusters 
			|| null == this.m_pcacheStatus 
			|| null == pbbuf)
		throw new FatException(1,"readAllFat f2");
		
	if( m_fat.m_device.m_disk.m_clustersize * clus > pbbuf.length )
		throw new FatException(1,"readAllFat f3");
	
	for(int k=0;k<pbbuf.length;k++)
		pbbuf[k] = 51;
		
		for(int cluoff = 0; cluoff < clus; ){
			
		
		try{
			int kw = Math.min(3, clus - cluoff);
			int bufoff = cluoff*m_fat.m_device.m_disk.m_clustersize;
			this.m_device.readFat(this.m_pcachedClusters, cluoff, (byte)kw, pbbuf, bufoff, pbbuf.length);
			cluoff += kw;
		}catch(Exception e){
			throw new FatException(4,"readAllFat f1");
		}
		}	
	}	


	/**
	 * Both buffers must be the same length. On the first differing byte, both buffers are dumped
	 * to files through MyLogger, the thread sleeps 50 ms, and it throws with the index and both
	 * values.
	 */
	private void confirmSynced(byte[] pbbufcache, byte[] pbcmpbuf)throws FatException, InterruptedException{
		if( pbbufcache.length != pbcmpbuf.length)
			throw new FatException(0," confirmSynced f0 ");
		this.readAllFat(pbcmpbuf, m_cacheClusters);
		
		for(int k=0;k<pbbufcache.length;k++){
			if(pbcmpbuf[k] != pbbufcache[k] ){
				MyLogger.logData(pbcmpbuf, m_bufferCacheSize, "dbg_buf.bin");
				MyLogger.logData(pbbufcache, m_bufferCacheSize, "che_buf.bin");
				
				Thread.sleep(50);
				throw new FatException(0,String.format(" confirmSynced fail @=%d dbg=%d != che=%d "
				, k, pbcmpbuf[k], pbbufcache[k])); 
			}
		}
	}
	
	
	/**
	 * Writes consecutive little-endian ints starting at val into every 4 bytes: val 0x66 gives 66
	 * 00 00 00, then 67 00 00 00. len must be a multiple of 4 and offset+len must lie within
	 * pbbuf.
	 */
	private void genBufferPattern1(byte[] pbbuf, int offset, int val, int len){
		for(int k=offset;k<offset+len;k+=4){
			pbbuf[k]   = (byte)(val&0xff);
			pbbuf[k+1] = (byte)((val&0xff00)>>8);
			pbbuf[k+2] = (byte)((val&0xff0000)>>16);
			pbbuf[k+3] = (byte)((val&0xff000000)>>24);
			val++;
		}
	}	
	
	/**
	 * Reads the whole FAT into a separate buffer and overwrites bytes 0x8000 to 0xBFFF with a
	 * counting pattern. It then rewrites the entire FAT to disk and verifies by readback,
	 * bypassing m_pBufferCache. The cache must be at least 0xC000 bytes.
	 */
	public void testAccessFat()throws Exception{
		
		byte[] pbwrite = new byte[m_bufferCacheSize];
		
		if(null == pbwrite)
			throw new FatException(0,"testAccessFat f0");
		
			for(int k=0;k<m_cacheClusters;k++){
				this.m_pcachedClusters[k] = k;
				this.m_pcacheStatus[k] = kCacheInValid;
			}

		
		for(int i=0;i<pbwrite.length;i++)
			pbwrite[i] = 0x22;
		this.readAllFat(pbwrite, m_cacheClusters);
		
		this.genBufferPattern1(pbwrite, 0x8000, 0x66, 0x4000);
		this.syncFatall(true, pbwrite, m_cacheClusters);
	}	
	
}
