/*
 * Holds a window of consecutive FAT clusters in one byte buffer, with one slot per cluster of disk
 * cluster size, and serves FAT entry reads, writes and free-entry allocation from it. Each slot
 * records the FAT cluster it holds and a status. Entries are little-endian 4-byte values: zero
 * means free and kEofFatMarker ends a chain. When the needed entry is outside the window, the
 * whole buffer is synced to the device and a new window is read from a chosen FAT cluster,
 * wrapping at the last one. Allocation scans the window for zero entries, checks each candidate
 * against the guard's cached chain, and marks the chosen one end-of-chain.
 */
package com.midavan.XC2fat32;

import com.ecom.xhsd3.HsdException;
import com.midavan.common.MyUtility;

import java.io.IOException;

public class FatCache{
	//runtime
	int m_lastAllocatedCluster;
	private final  byte[] pbempty = {0x0,0x0,0x0,0x0 };
	static final int kUnused=-2;			//free cluster use 0, so we can't use it as not used flag
	static final int kFreeFatMarker=0; 	/* fat[i] = number of next cluster to follow */
	public final static int kEofFatMarker=0x7fffffff; /* end of file cluster in FAT */
	static final int kClusterNotFound=-1;		/* returned reading a FAT chain if cluster not found */
	
	/* fat cache state */
	public final static byte kCacheInValid=0;
	public final static byte kCacheSynced=1;
	public final static byte kCacheDirty=2;				/* cache and card are inconsistent */
	
	//configurable
	private int m_cacheClusters;				/* number of clusters in the cache */
	private int m_bufferCacheSize;
	private byte[] m_pBufferCache;		/* pointer to buffer */
	
	/* state of cached cluster  */
	private int[]  m_pcachedClusters; 		/* cached cluster numbers */
	private byte[] m_pcacheStatus; 		/* cached cluster state */

	FatDevice m_device;
	Fat32 m_fat;
	/**
	 * Stays false until the first readFat, so forceSyncAll writes nothing before any window has
	 * been read.
	 */
	private boolean hasData;
	
	public FatCache(FatDevice dev,Fat32 fat,int cacheclus)throws FatException{
		m_device=dev;
		m_fat=fat;
		m_cacheClusters=cacheclus;
		// Slot k starts at byte k * clustersize in the buffer.
		m_bufferCacheSize=dev.m_disk.m_clustersize * m_cacheClusters;
		m_pBufferCache=new byte[m_bufferCacheSize];
		if(null==m_pBufferCache)
			throw new FatException(0,"FatCache 0");
		
		m_pcachedClusters=new int[m_cacheClusters];
		m_pcacheStatus=new byte[m_cacheClusters];
		if(null==m_pcachedClusters||null==m_pcacheStatus)
			throw new FatException(0,"FatCache 1");
		if(m_cacheClusters!=m_pcachedClusters.length)
			throw new FatException(3,"FatCache f1.1");			
		if(m_cacheClusters!=m_pcacheStatus.length)
			throw new FatException(3,"FatCache f1.2");
			
		// Every slot starts unassigned and invalid.
		for(int k=0;k<m_cacheClusters; k++){
			m_pcachedClusters[k]=kClusterNotFound;
			m_pcacheStatus[k]=kCacheInValid;
		}
		hasData=false;
	}
	public void sync()throws IOException,HsdException{
		forceSyncAll();
	}
	public void forceSyncAll()throws IOException,HsdException{
		// Writes all slots in one device call once any window has been read, whether or not a slot
		// is dirty.
		if(hasData) writeFat(m_pcachedClusters,0,(byte)m_cacheClusters,m_pBufferCache,0,m_bufferCacheSize);
	}
	/**
	 * Flushes the buffer, then reloads the window that starts at the FAT cluster holding
	 * expectDataCluster's entry.
	 */
	void coherence(int expectDataCluster) throws Exception {
		sync(); cacheInFatByDataCluster(expectDataCluster);
	}
	/**
	 * Returns searchCluster's FAT entry value, first storing setvalue there when needset is true.
	 * Returns kClusterNotFound if that FAT cluster is not in the window. A found slot is marked
	 * dirty in both modes.
	 */
	public int locateFatEntryInCache(boolean needset,int setvalue, int searchCluster) throws IOException,FatException {
		 int  nextCluster=kClusterNotFound;
		 
		 //find allocated chain dw
		 //read cache to bytePerCluster
		 long[] ptmpl = new long[2];
		 int[]	pclusterInfo={-1,-1};
		 if(!getFatClusterAndOffset(searchCluster,pclusterInfo))
			 throw new IOException("locateFatEntryInCache f0");

		 for(int k=0;k<m_cacheClusters;k++){
				if(pclusterInfo[0]!=m_pcachedClusters[k])continue;
				// For example, with clustersize 8192, slot 1 and entry index 10, the offset is
				// 8192 + 40 = 8232.
				int byteoffset = ((m_fat.m_device.m_disk.m_clustersize* k) + pclusterInfo[1]*4);
				//read 1 dw
				MyUtility.parseBytesToDwordLE(ptmpl,m_pBufferCache,byteoffset);
				if(needset) {
					MyUtility.packDwordToBytesLE(setvalue, m_pBufferCache, byteoffset);
					// Preset so that the read-back comparison cannot pass on a stale value.
					ptmpl[0]=kUnused;
					MyUtility.parseBytesToDwordLE(ptmpl,m_pBufferCache,byteoffset);
					if(setvalue!=(int)ptmpl[0])
						throw new IOException("locateFatEntryInCache f4");
				}
				nextCluster = (int) ptmpl[0];
				m_fat.testADataCluster( nextCluster );
				m_pcacheStatus[k]=kCacheDirty;
				break;
		}
		return nextCluster;
	}
	

	/**
	 * Tries the current window first. Otherwise it flushes and scans the FAT window by window from
	 * FAT cluster 0, stepping by the slot count, and throws IOException if no window has a free
	 * entry.
	 */
	int getOneFreeEntry() throws Exception{
		int fatcluster;
		int clu=allocFreeFatEntryFromCache();

		if(kClusterNotFound==clu){
			sync();
			for(fatcluster=0;fatcluster<m_device.m_disk.mdiskInfo.mtotalFATClusters; fatcluster +=m_cacheClusters ){
				cacheInByFatCluster(fatcluster);
				clu=allocFreeFatEntryFromCache();
				if(kClusterNotFound==clu)continue;
				else{
					m_lastAllocatedCluster=fatcluster ;
					return clu;
				}
			}	
			throw new IOException("getOneFreeEntry no free found f0");

		}else 
			return clu;
	}
	int	searchFreeAndLinkTwoEntry(int tailCluster)throws Exception {
		/* take a free entry and link it after the tail cluster */
		m_fat.testADataCluster(tailCluster);
		int	tmp,newCluster=getOneFreeEntry();
		// The call is expected to return the value stored in the tail's entry; any other result
		// aborts.
		tmp= m_fat.getOrSetEntryValue(true,newCluster, tailCluster);
		if(newCluster != tmp)
			throw new IOException("fat32 searchFreeAndLinkTwoEntry cache panic 1");
		
		return newCluster;	
	}
	public void ___private_dummy(){}
	
	void	readFat(int[]	pclusters,byte readclusters)throws Exception {

		if(readclusters>m_cacheClusters)
			throw new IOException("readFat; f-1 ");
		
		// Zeroing first means that any part of the buffer the device read leaves untouched holds
		// zeros.
		for(int k=0;k<m_bufferCacheSize;k++)
			m_pBufferCache[k]=	0x0;
		
		m_device.readFat(pclusters, 0, readclusters, m_pBufferCache, 0, m_bufferCacheSize);
		
		// Only the first readclusters slots get new cluster numbers and synced status.
		for(int k=0;k<readclusters;k++){
			m_pcachedClusters[k] =pclusters[k]  ;
			m_pcacheStatus[k] = kCacheSynced;
		}
		hasData=true;
	}
	void writeFat(int[]	pclusters,int	clusteroffset, byte	writeclusters, byte[] pbsrc, int	bufoffset, int	writebuflen)throws IOException,HsdException{
		
		if(writeclusters>m_cacheClusters)
			throw new IOException("writeFat; f-1 ");

		m_device.writeFat(pclusters,clusteroffset,writeclusters,pbsrc,bufoffset,writebuflen);

		// Marks all slots synced, not only the writeclusters that were written.
		for(byte k=0;k<m_cacheClusters; k++)
			m_pcacheStatus[k] = kCacheSynced;
		
	}
		
	/* convert fat cluster and offset  to data cluster number */
	 int		fatEntryToDataCluster(int	 fatclusteroffset, int index){
		// index is a byte offset within the FAT cluster, hence the division by 4. With 2048
		// entries per cluster, FAT cluster 3 and byte 40 give 6144 + 10 = 6154.
		int clu=m_device.m_disk.m_FatEntryPerCluster *fatclusteroffset+ index/4;
		return clu; 
	}
	
	//locate the fat cluster and entry index of a data cluster
	boolean getFatClusterAndOffset(int cluster, int[] ploc)throws IOException,FatException{
		boolean ok=false;
		if(null!=ploc){
			m_fat.testADataCluster(cluster);
			// With 2048 entries per cluster, data cluster 5000 maps to FAT cluster 2, entry index
			// 904.
			int	fatcluster = cluster / m_device.m_disk.m_FatEntryPerCluster  ;
			m_fat.testFatCluster(fatcluster);
			ploc[0]=fatcluster;
			ploc[1]=cluster % m_device.m_disk.m_FatEntryPerCluster;
			ok=true;
		}
		return ok;
	}

	//we get a cluster, so need locate it's fat chain,cluster offset
	//cache cluster range
	
	void cacheInFatByDataCluster (int datacluster) throws Exception{
		int	firstfatcluster;
		int[]	pclusterInfo=new int[2];
		if(!getFatClusterAndOffset(datacluster,pclusterInfo))
			throw new IOException("cacheInFatByDataCluster f1");
		firstfatcluster=pclusterInfo[0];
		for(int k=0; k<m_cacheClusters; k++){
			  // The window wraps past the last FAT cluster. For example, with 50 FAT clusters, a
			  // start of 48 and 4 slots, it holds 48, 49, 0, 1.
			  m_pcachedClusters[k] = (firstfatcluster + k)%m_device.m_disk.mdiskInfo.mtotalFATClusters;
		}
		readFat(m_pcachedClusters,(byte)m_cacheClusters);
	}

	void cacheInByFatCluster (int fatcluster) throws Exception{
		for(int k=0;k<m_cacheClusters; k++){
			  m_pcachedClusters[k] = (fatcluster + k)%m_device.m_disk.mdiskInfo.mtotalFATClusters;
		}
		readFat(m_pcachedClusters,(byte)m_cacheClusters);
	}
	
	/**
	 * Returns the data cluster of the first all-zero entry in slot order, after marking that entry
	 * kEofFatMarker and its slot dirty. Returns kClusterNotFound if the window has no free entry.
	 */
	int allocFreeFatEntryFromCache()throws Exception{

		long[] ptmpl = new long[2];
		int clusize=m_fat.m_device.m_disk.m_clustersize;
		
		for(int idx=0;idx<m_cacheClusters; idx++){
			for(int m=0; m < clusize; m+=4){
				boolean isempty=true;
				for(int j=0;j<4;j++){ if(pbempty[j]!=m_pBufferCache[(idx*clusize)+m+j]){isempty=false;break;}}
				if(isempty)
				{
					if(m%4!=0) throw new IOException("allocFreeFatEntryFromCache f0");
					//Marker and check
					int free=fatEntryToDataCluster(m_pcachedClusters[idx],m);
					// Throws if the candidate belongs to the guard's cached chain, before the
					// entry is claimed.
					m_fat.m_guard.isCrossAdf(free); 
					MyUtility.packDwordToBytesLE((long)kEofFatMarker,m_pBufferCache,(idx*clusize)+m);
					ptmpl[0]=kUnused;
					// Reading the marker back confirms that the 4 bytes now hold kEofFatMarker.
					MyUtility.parseBytesToDwordLE(ptmpl,m_pBufferCache,(idx*clusize)+m);
					if(kEofFatMarker !=(int)ptmpl[0])
						throw new IOException("allocFreeFatEntryFromCache f3");
					m_fat.testADataCluster(free);
					m_pcacheStatus[idx]=kCacheDirty;
					return free;
					}
			}
		}
		return kClusterNotFound;
	}
}
