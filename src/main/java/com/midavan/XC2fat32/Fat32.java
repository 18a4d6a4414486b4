/*
 * Manages the FAT through a FatLargeCache, and reads or writes entries by data cluster number with
 * getOrSetEntryValue. That method checks the range of the cluster number and then hands the work
 * to the cache. A chain is followed entry by entry until the Integer.MAX_VALUE end tag, and an
 * entry of 0 marks a free cluster. Allocation asks the cache for free entries and links them after
 * a tail cluster. cacheIn loads the whole FAT into the cache before it links the guard to this
 * object.
 */
package com.midavan.XC2fat32;

import java.io.IOException;

public class Fat32 {

    
    FatDevice m_device;   
    /**
     * Holds the FAT entries; each entry read, entry write and free-cluster search here goes
     * through it.
     */
    FatLargeCache m_cache;  
    /**
     * Receives this object in cacheIn, after the cache is loaded; ClusterChain.checkCrossLink
     * calls it.
     */
    Fat32Guard m_guard;   

    private byte[] mpbtmpbuf;
/**
 * 
 * @param fatClusters number of fat clusters to cache
 * @param dev
 * @throws FatException 
 */
    public Fat32(int fatClusters, FatDevice dev) throws FatException 
    {
        m_device = dev;
        m_cache = new FatLargeCache(dev, this, fatClusters);
        if (null == m_cache) {
            throw new FatException(3, "Fat32 f0");
        }

        
        m_guard = new Fat32Guard();
        if (null == m_guard) {
            throw new FatException(0, "Fat32 f2");
        }

        mpbtmpbuf = new byte[dev.m_disk.m_clustersize * 1];
        if (null == mpbtmpbuf || mpbtmpbuf.length < dev.m_disk.m_clustersize * 1) {
            throw new FatException(0, "Fat32 ctor f3");
        }
    }
/**
 * This is the create function.
 * @param fatClusters
 * @param dev
 * @throws FatException 
 */
    public static Fat32 createFat32(int fatClusters,  FatDevice dev) throws FatException
    {
        Fat32 fat = null;
        
        fat = new Fat32(fatClusters , dev);

        if (null == fat) {
            throw new FatException(3, "createFat32 f2");
        }
        return fat;
    }

    public void cacheIn(int prefetchClu) throws FatException    {

        // Fills the cache before setFat, so the guard is handed this object only after the FAT is
        // loaded.
        m_cache.cacheInAllFatCluster(prefetchClu);
        m_guard.setFat(this);
       
    }

    public FatDevice getDevice() { return m_device; }

    /**
     * Return the cluster chain as an int array, where the array index 0 represents the first cluster in this chain
     * 
     * */
    public int[] getChain(int startDataCluster) throws Exception{

        testADataCluster(startDataCluster);

        int[] pchain;
        int cluchain = 1;
        int currcluster = startDataCluster;
        int i, next;

        // first pass: count the clusters of the chain
        do {
            next = getOrSetEntryValue(false, -2, currcluster);

            currcluster = next;

            if (Integer.MAX_VALUE == next) //Integer.MAX_VALUE is eof tag. 
            {
                break;
            }
            cluchain++;
            if (cluchain > m_device.m_disk.mdiskInfo.mtotalDataClusters) {
                throw new FatException(5, String.format("fat32.getChain chain of clu=%d exceeds total data clusters ", startDataCluster));
            }
        } while (true);

        pchain = new int[cluchain];
        if (null == pchain) {
            throw new RuntimeException("fat32.getChain f1 ");
        }        

        if (cluchain != (pchain).length || cluchain < 1) {
            throw new RuntimeException("fat32.getChain f2 ");
        }

        // second pass: fill in the clusters
        pchain[0] = startDataCluster;
        currcluster = startDataCluster;
        i = 0;
        do {

            pchain[i] = currcluster;
            next = getOrSetEntryValue(false, (-2), currcluster);
            currcluster = next;
            if (Integer.MAX_VALUE == next) {
                break;
            }
            i++;
        } while (true);

        if (pchain == null) {
            throw new RuntimeException("fat32.getChain f201 chain is null \n");
        }

        return pchain;
    }

    /**
     * Reads, or if needset writes, the FAT entry of the given data cluster.
     */
    public int getOrSetEntryValue(boolean needset, int setvalue, int searchdataCluster) throws Exception{
        testADataCluster(searchdataCluster);
        int next = m_cache.locateFatEntryInCache(needset, setvalue, searchdataCluster);
        return next;

    }

    public int allocOneCluster() throws Exception
    { 
        return m_cache.getOneFreeEntry(); 
    }

    /**
     * Takes the first cluster from a free-entry search and links each later one after the one
     * before it. For 3 clusters that gives a, then b after a, then c after b, and all three are
     * range-checked at the end.
     */
    public int[] allocDataClustersInFat(int nrClusters) throws Exception
    {
        int[] pclus = new int[nrClusters];                
        if( pclus == null )
        {
        	throw new IOException("allocDataClustersInFat; f1 ");
        }
        if( pclus.length != nrClusters )
        {
        	throw new IOException("allocDataClustersInFat; f2 ");
        }

        pclus[0] = allocOneCluster();
        int i;
        
        for ( i = 1; i < nrClusters; i++)
        {
            int tmpval = allocAppendTail(pclus[i-1]);
            pclus[i] = tmpval;            
        }        
        testDataClusters(pclus, 0, nrClusters);  
        return pclus;
    }

    public int allocAppendTail(int tailDataCluster) throws Exception
    {
        testADataCluster(tailDataCluster);
        return m_cache.searchFreeAndLinkTwoEntry(tailDataCluster);
    }

    /**
     * Appends allocateclusters free clusters one by one after the chain's last cluster, and each
     * new cluster becomes the next tail.
     */
    public void allocAndAppendClusters(int[] pchain, int allocateclusters, boolean clearAllocated)throws Exception{
    	
       if (pchain.length <= 0) 
       {
           throw new IOException("fat32 allocAndAppendClusters panic 0");
       }
       
       int tail;

       if (1 == pchain.length) 
       {
           tail = pchain[0];  /// from chain
       } 
       else 
       {
           // For a longer chain, the tail is read as the successor of the second-to-last cluster.
           // Its own entry must be the end tag, so the array passed in has to match the FAT.
           tail = getOrSetEntryValue(false, (-2), pchain[pchain.length - 2]);
       }
       if (pchain.length > 1)  
       {    
           int tmpclu = getOrSetEntryValue(false, (-2), tail);
           if (Integer.MAX_VALUE != tmpclu)  
           {
               throw new IOException("fat32.allocAndAppendClusters panic 1");
           }
       }
       
       int next = 0;
       
       for ( ; allocateclusters > 0; allocateclusters--) 
       {
           
           next = m_cache.searchFreeAndLinkTwoEntry(tail);

           testADataCluster(next);
           
           tail = next;
           	         	         	 
       } 
       
    }

    /**
     * The value must be the end tag, 0 for free, or a valid data cluster, and the value returned
     * by the write must equal it or the call fails.
     */
    public void setEntryValue(int value, int searchCluster) throws Exception
    {
        if (!(Integer.MAX_VALUE == (value)) && !(0 == (value)))
        {
        	testADataCluster(value);
        }
        testADataCluster(searchCluster);
        int next = getOrSetEntryValue(true, value, (searchCluster));
        if (next != value)
        {
            throw new IOException("fat32 setEntryValue panic 1");
        }
    }

    public void setEof(int searchCluster) throws Exception{
        setEntryValue(Integer.MAX_VALUE, searchCluster);
    }

    public void setFree(int searchCluster) throws Exception{
        setEntryValue(0, searchCluster);
    }

    public boolean isFreeCluster(int entry) throws Exception
    {
        testADataCluster(entry);
        int val = getOrSetEntryValue(false, (-2), entry);
        return val == 0;
    }

    //***Integer value test.

    public void testFatCluster(int value) throws FatException    {

        // Accepts values from 0 to mtotalFATClusters - 1.
        if (value < 0 || value >= m_device.m_disk.mdiskInfo.mtotalFATClusters)   /// should not include fat eof entry itself.
        {           
            throw new FatException(5, "fat32 invalid cluster value " + value);
        

        }
    }

    /**
     * Checks entries from clusteroffset up to, but not including, clusteroffset + testclusters,
     * and skips end tags. On partition 1 the value 0 passes and elsewhere it fails, so [0, 7] is
     * accepted only on partition 1, and only when 7 is below the total.
     */
    public void testDataClusters(int[] pclusters, int clusteroffset, int testclusters) throws FatException
    {
        for (int k = clusteroffset; k < testclusters + clusteroffset; ++k) {
            if (!(Integer.MAX_VALUE == (pclusters)[k])) {/// not an eof.
                if (m_device.m_disk.m_current_partition == 1)   /// test partition 1.
                {
                    if (pclusters[k] < 0 || pclusters[k] >= m_device.m_disk.mdiskInfo.mtotalDataClusters)   /// should not include fat eof entry itself.
                    {
                        throw new FatException(5, String.format("testADataCluster invalid cluster [%d]=value%d ", k, (pclusters)[k]));
                    }
                } else {

                    if (pclusters[k] <= 0 || pclusters[k] >= m_device.m_disk.mdiskInfo.mtotalDataClusters)   /// should not include fat eof entry itself.
                    {
                        throw new FatException(5, String.format("testADataCluster invalid cluster [%d]=value%d ", k, (pclusters)[k]));
                    }

                }
            }
        }
    }

   
    /**
     * Lets 0 and the end tag pass without checks; any other value must lie from 1 to
     * mtotalDataClusters - 1, so -1, or the total itself, throws.
     */
    public void testADataCluster(int cluster) throws FatException
    {
        if (!(Integer.MAX_VALUE == cluster) && !(0 == cluster)) {/// not an eof.
            if (m_device.m_disk.m_current_partition == 1)   /// test partition 1.
            {
                if (cluster < 0 || cluster >= m_device.m_disk.mdiskInfo.mtotalDataClusters)   /// should not include fat eof entry itself.
                {
                    throw new FatException(5, String.format("testADataCluster invalid cluster clu=%d ", cluster));
                }
            } else {

                if (cluster <= 0 || cluster >= m_device.m_disk.mdiskInfo.mtotalDataClusters)   /// should not include fat eof entry itself.
                {
                    throw new FatException(5, String.format("testADataCluster invalid cluster clu=%d ", cluster));
                }

            }
        }
    }

    /**
     * The coherence, stability test, invalidation and backup reset calls from here on all pass
     * straight to the cache.
     */
    public void syncFat(boolean forcesyncall, boolean doublecheck) throws Exception{
        m_cache.coherence(forcesyncall, doublecheck);
    }

    public void testFatStability() throws Exception{
        m_cache.testAccessFat();
    }

    public void invalidateCache(boolean needsync) throws Exception{
        m_cache.invalidate(needsync);
    }

    public void ResetPartitionFatToBackup(int partitionid, byte[] pbBackupFATBuffer) throws Exception{
        m_cache.XCard2_ResetPartitionFatToBackup(partitionid, pbBackupFATBuffer);
    }

    public void ___private_dummy() {
    }
}
