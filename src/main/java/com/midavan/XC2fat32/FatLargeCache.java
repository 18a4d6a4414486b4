/*
 * Keeps the whole FAT in memory as m_cacheClusters consecutive FAT clusters, each with a status
 * byte (invalid, synced or dirty). cacheInAllFatCluster must load the table first, because lookups
 * and allocation throw until miscachein is set. Entry lookups, allocation and partition restores
 * change only the memory copy and mark the owning FAT cluster dirty. syncFat writes dirty clusters
 * back in batches of at most m_MaxTransferClusters. syncFatall writes every cluster and can read
 * the table back to compare it byte for byte. resetCache clears everything, so the next use needs
 * a reload.
 */
package com.midavan.XC2fat32;

import android.util.Log;

import com.ecom.xhsd3.HsdException;
import com.midavan.common.MyLogger;
import com.midavan.common.MyUtility;
import com.midavan.sfs3.PartitionItem;

public class FatLargeCache {

	FatDevice				m_device;
	Fat32				m_fat;
	
	/**
	 * Number of FAT clusters held; together with the device cluster size it fixes the size of
	 * every byte buffer here.
	 */
	private volatile int	m_cacheClusters;
	private volatile int	m_bufferCacheSize;
	/**
	 * In-memory FAT image; entry n lives at byte n*4 as a little-endian dword.
	 */
	private volatile byte[] m_pBufferCache;
	/**
	 * Same size as the FAT image; confirmSynced reads the disk copy into it for comparison.
	 */
	private volatile byte[] m_pDebugCache;
	/**
	 * Cluster list passed to readFat/writeFat; it is set to the identity map (slot k holds FAT
	 * cluster k) here and in resetCache.
	 */
	private volatile int[]  m_pcachedClusters;

	/**
	 * One status per FAT cluster slot, indexed like m_pcachedClusters.
	 */
	private volatile byte[] m_pcacheStatus;
		public static final byte kCacheInValid = 0x0;
		public static final byte kCacheSynced = 0x1;
		public static final byte kCacheDirty = 0x2;

	/**
	 * Staging buffer sized to the device's largest transfer; syncFat packs non-adjacent dirty
	 * clusters into it for one write.
	 */
	private volatile byte[]	m_pbFatsyncBuf;
	/**
	 * Slot indices of the dirty clusters in the current syncFat batch, read by writeFat together
	 * with the staging buffer.
	 */
	private volatile int[]  m_psyncClu;
	/**
	 * Set only after a full load succeeds; entry access and allocation throw while it is false.
	 */
	private volatile boolean miscachein;

	final static int kFreeFatMarker = 0x0;
	final static int kEofFatMarker	= 0x7fffffff;
	final static int kUnused = -2;
	final static int kClusterNotFound = -1;
	/**
	 * Four zero bytes; an entry that matches it counts as free, i.e. kFreeFatMarker.
	 */
	private final byte pbempty[] = new byte[4];	
	
	public FatLargeCache(FatDevice dev, Fat32 fat, int cacheclus) throws FatException {
		
		int k ;
		m_device = dev;
		m_fat = fat;
		m_cacheClusters= cacheclus;
		
		// For example, a 4096-byte cluster and 8 cached clusters give a 32768-byte image.
		m_bufferCacheSize = m_device.m_disk.m_clustersize * m_cacheClusters;
		m_pBufferCache = new byte[m_bufferCacheSize];
		m_pDebugCache  = new byte[m_bufferCacheSize];
		if((null == m_pBufferCache) || (m_pBufferCache.length < m_bufferCacheSize)) {
			throw new FatException(3, "FatLargeCache f0");
		}

		for(k = 0; k < m_pBufferCache.length ; k++) m_pBufferCache[k] = 0x0;
		for(k = 0; k < m_pDebugCache.length ; k++) m_pDebugCache[k] = 0x0;
		
		m_pcachedClusters = new int[m_cacheClusters];
		m_pcacheStatus = new byte[m_cacheClusters];		
		if((null == m_pcachedClusters) || (null == m_pcacheStatus)) {
			throw new FatException(3, "FatLargeCache f1");
		}
		
		if(m_cacheClusters != m_pcachedClusters.length) {
			throw new FatException(3, "FatLargeCache f1.1");			
		}

		if(m_cacheClusters != m_pcacheStatus.length) {
			throw new FatException(3, "FatLargeCache f1.2");			
		}
				
		// Identity mapping, so a batch read starting at slot cluoff fetches FAT clusters cluoff
		// onward.
		for(k = 0 ; k < m_cacheClusters; k++) {
			m_pcachedClusters[k] = k;
			m_pcacheStatus[k] = kCacheInValid;
		}

		m_pbFatsyncBuf = new byte[m_device.m_disk.m_MaxFWBufferSize]; 
		if(m_pbFatsyncBuf.length < m_device.m_disk.m_MaxFWBufferSize) {
			throw new FatException(3, "FatLargeCache f2.0");
		}

		m_psyncClu = new int [ 3 ];  
		if((null == m_pBufferCache) || (null == m_psyncClu)) {
			throw new FatException(3, "FatLargeCache f2.1");			
		}

		if(3 != m_psyncClu.length) {
			throw new FatException(3, "FatLargeCache f2.2");
		}

		for(k = 0; k < m_pbFatsyncBuf.length ; k++) m_pbFatsyncBuf[k] = 0x0;

		miscachein = false;
	}
	
	public void coherence(boolean forcesyncall, boolean doublecheck) throws Exception {
		// A forced sync writes every cluster and verifies by read-back; otherwise only dirty
		// clusters are written, and the doublecheck flag is passed to syncFat.
		if(forcesyncall) syncFatall(true, m_pBufferCache, m_cacheClusters); else { syncFat(doublecheck); }
	}

	/**
	 * Reads the next-cluster value of searchCluster and, when needset is true, first stores
	 * setvalue there and marks that FAT cluster dirty; the value returned is the stored one after
	 * the write.
	 */
	public int locateFatEntryInCache(boolean needset, int setvalue, int searchCluster) throws Exception {
    	
		if(!miscachein) {
			throw new FatException(4, "locateFatEntryInCache not yet in f-1");
		}
		m_fat.testADataCluster(searchCluster);

		// With 1024 entries per 4096-byte cluster, cluster 2050 maps to FAT cluster 2, entry 2, so
		// byte 8192 + 8 = 8200.
		int fatcluster = searchCluster / m_device.m_disk.m_FatEntryPerCluster;
		m_fat.testFatCluster(fatcluster);
		
		int fatentry = searchCluster % m_device.m_disk.m_FatEntryPerCluster;
		int byteoffset = m_fat.m_device.m_disk.m_clustersize * fatcluster + fatentry * 4;
		int nextCluster = MyUtility.parseBytesToDwordLE222(m_pBufferCache, byteoffset);

		if(needset) {
			if( Integer.MAX_VALUE != setvalue || setvalue != 0) {
				m_fat.testADataCluster(setvalue);
			}
			m_fat.m_guard.isCrossAdf(setvalue);
			// The write is read back and compared, so a failed pack throws before the cluster is
			// marked dirty.
			MyUtility.packDwordToBytesLE(setvalue, m_pBufferCache, byteoffset);
			int tmp = MyUtility.parseBytesToDwordLE222(m_pBufferCache, byteoffset);
			if(setvalue != tmp) throw new FatException(4, "locateFatEntryInCache f4");
			m_pcacheStatus[fatcluster] = kCacheDirty;
			nextCluster = tmp;
		}
		m_fat.testADataCluster(nextCluster);
		return nextCluster;
	}

	
	
	int getOneFreeEntry() throws Exception {
		int clu;
		
		if(!miscachein) {
			throw new FatException(4, "getOneFreeEntry not yet in f0");
		}
		
		// Uses the partition-bounded allocator, so a partition must already be selected.
		clu = XCard2_allocFreeFatEntryFromCache();
		return clu;
	}
	
	
	/**
	 * Takes a free cluster (already marked end of chain) and links tailCluster to it through
	 * Fat32. The value that comes back must equal the new cluster, or the link is treated as
	 * failed.
	 */
	synchronized int searchFreeAndLinkTwoEntry(int tailCluster) throws Exception {        
		if(!miscachein) {
			throw new FatException(4, "searchFreeAndLinkTwoEntry not yet in f0");
		}	
		m_fat.testADataCluster(tailCluster);
		int newCluster = getOneFreeEntry();
		int tmp = m_fat.getOrSetEntryValue(true, newCluster, tailCluster);  		  		
        if(newCluster != tmp) {
        	 throw new FatException(4, "fat32 searchFreeAndLinkTwoEntry cache panic 1");
        }
		return newCluster;
	}

	
	/**
	 * When needsync is true, dirty clusters reach the disk before the memory copy is discarded;
	 * otherwise unsynced changes are lost.
	 */
	public void invalidate(boolean needsync) throws Exception {
		if(needsync) syncFat(true);
		resetCache();
	}

	
	public void __private_dummy() {;}

	
	/**
	 * Loads the whole table once: prefetchClu is only checked against the capacity, and a second
	 * call while loaded does nothing. Reads go in chunks of at most m_MaxTransferClusters, each
	 * placed at clustersize*cluoff in the image.
	 */
	void cacheInAllFatCluster(int prefetchClu) throws FatException {
				
		if((null == m_pbFatsyncBuf) || (null == m_pBufferCache) || 
		   (null == m_pcachedClusters) || (null == m_pcacheStatus)) {
			throw new FatException(1, "cacheInAllFatCluster f2");			
		}
	
		if(prefetchClu > m_cacheClusters) {
			throw new FatException(1, "cacheInAllFatCluster f3");			
		}
	
		if(miscachein) {
		}
		else {			
			int	reads;


			for(int k = 0; k < m_bufferCacheSize; k++) m_pBufferCache[k] = 0x0; 

			int cluoff = 0;
			try {
				while(cluoff < m_cacheClusters) {
					
					reads = Math.min(m_fat.m_device.m_disk.m_MaxTransferClusters, (m_cacheClusters - cluoff));

					m_device.readFat(m_pcachedClusters, cluoff, (byte)reads, m_pBufferCache, 
							m_fat.m_device.m_disk.m_clustersize * cluoff, m_bufferCacheSize);
					cluoff += reads;
				}
			}
			catch(Exception e) {
				// On a read failure, statuses and miscachein are left as they were, so the cache
				// still counts as not loaded.
				throw new FatException(4, "cacheInAllFatCluster f1" + e.toString());
			}

			for(int k = 0; k < m_pcacheStatus.length; k++) m_pcacheStatus[k] = kCacheSynced;
			miscachein = true;
		}	 
	}	
	
	
	/**
	 * Scans from cluoff, gathers up to m_MaxTransferClusters dirty clusters into the staging
	 * buffer in order, writes them as one batch, marks them synced and resumes after the last slot
	 * examined. For example, with dirty slots 0 and 5 and a limit of 2, one write carries both.
	 */
	private void syncFat(boolean doublecheck) throws Exception {
		
		if((null == m_pbFatsyncBuf) || (null == m_pBufferCache) || 
		   (null == m_pcachedClusters) || (null == m_pcacheStatus)) {
			throw new FatException(1, "syncFat f1");			
		}

		int clus, k,i, cluoff,clusize;
		

		clusize = m_fat.m_device.m_disk.m_clustersize;
		for(k = 0; k < m_pbFatsyncBuf.length; k ++) m_pbFatsyncBuf[k] = 0x0;

		cluoff = 0;
		while(cluoff < m_cacheClusters) {
			clus = 0;
			int syncoffset = 0;
			for(k = cluoff; k < m_cacheClusters && clus < m_fat.m_device.m_disk.m_MaxTransferClusters ; k++) {
				
				if(kCacheDirty == m_pcacheStatus[k]) {
					int cacheoffset = k * clusize;
					
					System.arraycopy(m_pBufferCache, cacheoffset, m_pbFatsyncBuf, syncoffset, clusize);
					syncoffset += clusize;
					
					m_psyncClu[clus] = k;
					clus += 1;
				}
			}
			// No dirty cluster remains from cluoff onward, so the batching loop can stop.
			if(0 == clus) break;
			
			m_device.writeFat(m_psyncClu, 0, (byte)clus, m_pbFatsyncBuf, 0, m_pbFatsyncBuf.length);

			for(i = 0; i < clus; i++) {
				int tmp = m_psyncClu[i];
				m_pcacheStatus[tmp] = kCacheSynced;
			}		

			cluoff = k;
		}
		
		// Every slot must now be synced. Slots still invalid, such as after resetCache without a
		// reload, also make this throw, and the message carries how many slots are not synced.
		for(k = 0; k < m_cacheClusters; k++) {
			if(kCacheSynced != m_pcacheStatus[k]) {	
				int dirty = 0;
				for(i = 0; i < m_cacheClusters; i++) {
					if(kCacheSynced != m_pcacheStatus[i]) dirty++;
				}
				throw new FatException(2, String.format(" syncFat FAIL f2 k[%d]=[%d] dirty num=%d ", k, m_pcacheStatus[k], dirty));
			}
			
		}
		
		
	}

	
	/**
	 * Writes clus clusters from pbbuf in chunks, without looking at dirty state, then marks
	 * everything synced. When needconfirm is true, it reads the disk back into m_pDebugCache and
	 * compares.
	 */
	private void syncFatall(boolean needconfirm, byte[] pbbuf, int clus) throws Exception {

		if((null == m_pbFatsyncBuf) || (null == pbbuf) || 
		   (null == m_pcachedClusters) || (null == m_pcacheStatus)) {
			throw new FatException(1, "syncFat f1");			
		}
		

		if((m_fat.m_device.m_disk.m_clustersize * clus) > pbbuf.length) {
			throw new FatException(1, "syncFat f2");
		}
							
		int cluoff = m_pcachedClusters[0];
		while(cluoff < clus) {
			
			int writes = Math.min(m_fat.m_device.m_disk.m_MaxTransferClusters, (m_cacheClusters - cluoff));
			
			int bufoff = (cluoff * m_fat.m_device.m_disk.m_clustersize);
			m_device.writeFat(m_pcachedClusters, cluoff, (byte)writes, pbbuf, bufoff, pbbuf.length);

			cluoff += writes;
		}
			
		for(int k = 0; k < m_pcacheStatus.length; k++) m_pcacheStatus[k] = kCacheSynced;
		if(needconfirm) confirmSynced(pbbuf, m_pDebugCache);
	}


	
	/**
	 * Turns a byte index inside a FAT cluster into a cluster number: FAT cluster 1, byte 8 gives
	 * 1024 + 2 = 1026 with 1024 entries per cluster.
	 */
	private int fatBufferOffsetToCluster(int fatclusteroffset, int index) {	
		int clu;
		clu = (m_device.m_disk.m_FatEntryPerCluster * fatclusteroffset) + (index / 4);
		return clu;
	}

	
	/**
	 * Scans the whole cached table in order and takes the first zero entry. That entry is set to
	 * kEofFatMarker, checked by read-back, and its FAT cluster is marked dirty.
	 */
	private synchronized int allocFreeFatEntryFromCache() throws Exception {
		int clusteroffset, entryoffset, freeclu;
		boolean isempty;
		
		int clusize = m_fat.m_device.m_disk.m_clustersize;
		clusteroffset = 0;
		while(clusteroffset < m_cacheClusters) {

			for (entryoffset = 0; entryoffset < clusize; entryoffset += 4) {
				isempty = true;

				for(int j = 0; j < 4; j++) {
					if(pbempty[j] != (m_pBufferCache[clusteroffset * clusize + entryoffset + j])) {
						isempty = false;
						break;
					}
				}
				
				if(isempty) {
					
					if((entryoffset % 4) != 0) {
						throw new FatException(4, "allocFreeFatEntryFromCache f0 VM panic? \n");
					}
					
					freeclu = fatBufferOffsetToCluster(clusteroffset, entryoffset); 
					m_fat.m_guard.isCrossAdf(freeclu);
					if(freeclu >= m_fat.m_device.m_disk.mdiskInfo.mtotalDataClusters) {
						throw new FatException(-1, "allocFreeFatEntryFromCache f1 kNoFreeFatEntry \n");
					}

					m_fat.testADataCluster(freeclu);
					
					MyUtility.packDwordToBytesLE(kEofFatMarker, m_pBufferCache, clusteroffset * clusize + entryoffset);
					int tmp;
					tmp = MyUtility.parseBytesToDwordLE222(m_pBufferCache, clusteroffset * clusize + entryoffset);
					if(kEofFatMarker != tmp) {
						throw new FatException(4, "allocFreeFatEntryFromCache f3 \n");
					}
					m_pcacheStatus[clusteroffset] = kCacheDirty;
					return freeclu;
					
					
				}
			}
			
			clusteroffset++;
		}

		throw new FatException(-1, "allocFreeFatEntryFromCache kNoFreeFatEntry f4 \n");

	}	
	
	/**
	 * Like the full-table scan, but limited to the selected partition's cluster range, inclusive
	 * at both ends. m_current_partition is 1-based, and 0 means none is selected.
	 */
	private synchronized int XCard2_allocFreeFatEntryFromCache() throws Exception {
		int clusteroffset, freeclu;
		int startcluster, endcluster;
		boolean isempty;
		
		int clusize = m_fat.m_device.m_disk.m_clustersize;
		
		if(m_fat.m_device.m_disk.m_current_partition == 0){
			throw new HsdException(10001, "XCard2_allocFreeFatEntryFromCache not select partition");
		}
		
		PartitionItem PtnItem = m_fat.m_device.m_disk.m_PartitionTb.get(m_fat.m_device.m_disk.m_current_partition -1);
		startcluster = PtnItem.Starting_Cluster;
		endcluster = PtnItem.Ending_Cluster;
		
		clusteroffset = 0;
		
		for (int currcluster = startcluster; currcluster <= endcluster; currcluster+=1){
			isempty = true;
			
			for(int j = 0; j < 4; j++) {
				if(pbempty[j] != (m_pBufferCache[currcluster * 4 + j])) {
					isempty = false;
					break;
				}
			}
				
			if(isempty) {
					
					
				freeclu = currcluster; 
					
				m_fat.m_guard.isCrossAdf(freeclu);
				if(freeclu >= m_fat.m_device.m_disk.mdiskInfo.mtotalDataClusters) {
					throw new FatException(-1, "XCard2_allocFreeFatEntryFromCache f1 kNoFreeFatEntry \n");
				}

				m_fat.testADataCluster(freeclu);
					
				MyUtility.packDwordToBytesLE(kEofFatMarker, m_pBufferCache, currcluster * 4);
				int tmp;
				
				tmp = MyUtility.parseBytesToDwordLE222(m_pBufferCache, currcluster * 4);
				if(kEofFatMarker != tmp) {
					throw new FatException(4, "XCard2_allocFreeFatEntryFromCache f3 \n");
				}
				
				// The FAT cluster that holds this entry: cluster 1500 sits at byte 6000, which is
				// FAT cluster 1 when clusters are 4096 bytes.
				clusteroffset = (currcluster * 4) / clusize;
				if(clusteroffset > m_cacheClusters){
					throw new FatException(4, "XCard2_allocFreeFatEntryFromCache FAT cluster out of range \n");
				}
				
				m_pcacheStatus[clusteroffset] = kCacheDirty;
				
				Log.d("FatLargeCache", "XCard2_allocFreeFatEntryFromCache freeclu: "+freeclu);
				
				return freeclu;
					
					
			}
		}
		
		throw new FatException(-1, "XCard2_allocFreeFatEntryFromCache kNoFreeFatEntry f4 \n");

	}	
	
	/**
	 * Zeroes the image and marks every slot invalid, so entry access throws until
	 * cacheInAllFatCluster runs again.
	 */
	private void resetCache() {

		for(int k = 0; k < m_pBufferCache.length ; k++) m_pBufferCache[k] = 0x0;
		for(int k = 0 ; k < m_cacheClusters; k++) {			
			m_pcachedClusters[k] = k;
			m_pcacheStatus[k] = kCacheInValid;
		}
		miscachein = false;

	}	
	
	public void __debug_() {;}
	
	/**
	 * Reads clus FAT clusters into pbbuf in chunks. The buffer is pre-filled with 0x33, so bytes
	 * that no read reaches can be told apart from FAT contents.
	 */
	void readAllFat(byte[] pbbuf, int clus) throws FatException {	
					
		if((null == m_pbFatsyncBuf) || (null == m_pBufferCache) || 
		   (null == m_pcachedClusters) || (null == m_pcacheStatus) || 
		   (null == pbbuf)) {
			throw new FatException(1, "readAllFat f2");			
		}
		
	
		if((m_fat.m_device.m_disk.m_clustersize * clus) > pbbuf.length) {
			throw new FatException(1, "readAllFat f3");			
		}
				
		for(int k = 0 ; k < pbbuf.length; k++) pbbuf[k] = 0x33;
		
		int cluoff = 0;
		while(cluoff < clus) {
			try {
				int reads = Math.min(m_fat.m_device.m_disk.m_MaxTransferClusters, (clus - cluoff));		
				int bufoff = (cluoff * m_fat.m_device.m_disk.m_clustersize);
				m_device.readFat(m_pcachedClusters, cluoff, (byte)reads, pbbuf, bufoff, pbbuf.length);
				cluoff += reads;
			}
			catch(Exception e) {
				throw new FatException(4, "readAllFat f1");
			}
				
		}		
	}	
	
	
	/**
	 * Reads the on-disk table into pbcmpbuf and compares it byte by byte with pbbufcache. On the
	 * first difference both buffers are dumped to files, and after a 50 ms pause the offset and
	 * both bytes are reported.
	 */
	private void confirmSynced(byte[] pbbufcache, byte[] pbcmpbuf) throws FatException, InterruptedException {	
	
		if(pbbufcache.length != pbcmpbuf.length) {
			throw new FatException(0, " confirmSynced f0 ");			
		}

		readAllFat(pbcmpbuf, m_cacheClusters);
		
		for(int k = 0; k < pbbufcache.length; k++) {

			if(pbcmpbuf[k] != pbbufcache[k]) {

				MyLogger.logData(pbcmpbuf, m_bufferCacheSize, "dbg_buf.bin");
				MyLogger.logData(pbbufcache, m_bufferCacheSize, "che_buf.bin");
				
				Thread.sleep(50);
				throw new FatException(0, String.format(" confirmSynced fail @=%d dbg=%d != che=%d ", k, pbcmpbuf[k], pbbufcache[k]));
			}
		}
	}
	
	/**
	 * Copies the entries of a partition (1-based id) from a backup image of the same size into the
	 * cache, marking each affected FAT cluster dirty. Nothing reaches the disk until a sync.
	 */
	public void XCard2_ResetPartitionFatToBackup(int partitionid, byte[] pbBackupFATBuffer) throws Exception{
		int currcluster, clusteroffset, startcluster, endcluster, clusize;
		
		clusize = m_fat.m_device.m_disk.m_clustersize;
		if(m_pBufferCache.length != pbBackupFATBuffer.length){
			throw new FatException(4, "XCard2_ResetPartitionFatToBackup pbBackupFATBuffer length != m_pBufferCache length");
		}
		
		Log.d("FatLargeCache", "XCard2_ResetPartitionFatToBackup partitionid: "+partitionid);
		
		PartitionItem PtnItem = m_fat.m_device.m_disk.m_PartitionTb.get(partitionid -1);
		startcluster = PtnItem.Starting_Cluster;
		endcluster = PtnItem.Ending_Cluster;
		currcluster = startcluster;
		
		while(currcluster <= endcluster ){
			for(int j = 0; j < 4; j++) {
				m_pBufferCache[currcluster * 4 + j] = pbBackupFATBuffer[currcluster * 4 + j];
			}
		
			clusteroffset = (currcluster * 4) / clusize;
			if(clusteroffset > m_cacheClusters){
				throw new FatException(4, "XCard2_ResetPartitionFatToBackup FAT cluster out of range \n");
			}
			m_pcacheStatus[clusteroffset] = kCacheDirty;
		
			currcluster += 1;
		}
		
	}
	
	/**
	 * Writes len/4 consecutive little-endian dwords starting at val; with offset 0x8000, val 0x66
	 * and len 0x4000 that is 4096 values from 0x66 to 0x1065.
	 */
	private void genBufferPattern1(byte[] pbbuf, int offset, int val, int len) {
		long tmpval = 0;
		for(int k = offset ; k < (offset + len); k += 4) {
			tmpval = val; tmpval &= 0x000000ff; pbbuf[k + 0] = (byte)tmpval;
			tmpval = val; tmpval &= 0x0000ff00; tmpval >>= 8; pbbuf[k + 1] = (byte)tmpval;
			tmpval = val; tmpval &= 0x00ff0000; tmpval >>= 16; pbbuf[k + 2] = (byte)tmpval;
			tmpval = val; tmpval &= 0xff000000; tmpval >>= 24; pbbuf[k + 3] = (byte)tmpval;
			val++;
		}
	}	
	
	/**
	 * Writes to the device: it reads the current table, overwrites 16 KiB at byte 0x8000 with the
	 * counting pattern, then writes the whole buffer back with read-back confirmation. The cache's
	 * own image is not changed, but slot statuses end up synced.
	 */
	public void testAccessFat() throws Exception {
		
			int k, i;
			byte[] pbwrite = new byte[m_bufferCacheSize];

			if(pbwrite == null) {
				throw new FatException(0, "testAccessFat f0");
			}
			
			for(k = 0; k < m_cacheClusters; k++){
				m_pcachedClusters[k] = k;
				m_pcacheStatus[k] = kCacheInValid;
			}
				
			for(i = 0; i < pbwrite.length ; i++) pbwrite[i] = 0x22;
				
			readAllFat(pbwrite, m_cacheClusters);	
				
			genBufferPattern1(pbwrite, 0x8000, 0x66, 0x4000);
			
			syncFatall(true, pbwrite, m_cacheClusters);

		}

}
