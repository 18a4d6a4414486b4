/*
 * Represents the chain of data clusters that belongs to one file or directory on a FatDevice, and
 * keeps only the start cluster. The cluster list is not stored; it is read again from the FAT with
 * getChain each time it is needed. setSize and setChainLength resize the chain by freeing entries,
 * marking an end entry or appending clusters. readFile and writeFile split cluster-aligned
 * transfers into runs of whole clusters and hand them to the device. The cluster size and the
 * total data cluster count come from the device's disk object, and FAT access goes through the
 * device's Fat32.
 */
package com.midavan.XC2fat32;

import com.ecom.xhsd3.HsdException;
import com.midavan.common.MyUtility;

import java.io.IOException;

public class ClusterChain {

    FatDevice m_device;
    private int m_startCluster;  

    /**
     * Refuses a start cluster whose FAT entry is 0, which marks a free cluster, so the chain must
     * already be allocated before it is wrapped.
     */
    public ClusterChain(Fat32 fat, int startCluster) throws Exception, HsdException {
        if (Integer.MAX_VALUE == startCluster && startCluster == 0) {
            throw new FatException(String.format("ClusterChain.ctor cluster %d is illegal f0", startCluster));
        }
        fat.testADataCluster(startCluster);   

        if (fat.isFreeCluster(startCluster))
        {
            throw new IOException(String.format("ClusterChain.ctor cluster %d is illegal f1", startCluster));
        }
        m_device = fat.getDevice();
        m_startCluster = startCluster;
    }

    /**
     * Works like the other constructor but skips the free-cluster test, so it can wrap a start
     * cluster whose FAT entry is still 0.
     */
    public ClusterChain(Fat32 fat, int startCluster, boolean isinit) throws Exception, HsdException {
        if (Integer.MAX_VALUE == startCluster && startCluster == 0) {
            throw new FatException(String.format("ClusterChain.ctor cluster %d is illegal f0", startCluster));
        }
        fat.testADataCluster(startCluster);   /// only do this check.
        m_device = fat.getDevice();
        m_startCluster = startCluster;
    }

    public int getClusterSize() {
        return m_device.m_disk.m_clustersize;
    }

    public long getStartCluster() {
        return m_startCluster;
    }

    /**
     * Multiplies the chain length by the cluster size, widened to long first so that a long chain
     * does not overflow int. For example, 3 clusters of 4096 bytes give 12288. A start cluster of
     * 0 gives 0 without reading the FAT.
     */
    public long getLengthOnDisk() throws Exception {
        return getStartCluster() != 0 ? (long) getChainLength() * m_device.m_disk.m_clustersize : 0;
    }

    // Extend or shrink the cluster chain
    //
    public final int[] setSize(long size, boolean clearNewAllocated) throws Exception {
        int clusize = m_device.m_disk.m_clustersize;

        // Rounds up to whole clusters: with 4096-byte clusters, size 1 gives 1, 4097 gives 2 and 0
        // gives 1: the start cluster stays, as a new empty file has it.
        int nrClusters = (int) Math.max(1, (clusize + size - 1) / clusize);
        // The rounded count must fit in the data area, so a larger request fails before any FAT
        // entry changes.
        if (nrClusters > m_device.m_disk.mdiskInfo.mtotalDataClusters) {
            throw new IOException("ClusterChain setSize f1 ");  /// not allow if the storage clusters in a data cluster chain > total data cluster numbers.
        }

        // Resizes the chain in the FAT, then reads it back to confirm that it has exactly
        // nrClusters entries and still begins at the same start cluster.
        this.setChainLength(nrClusters, clearNewAllocated);

        int[] pbcurr = this.getClusterchainValues();
        if (pbcurr.length != nrClusters) {
            throw new IOException("ClusterChain; setSize f2 ");
        }

        if (m_startCluster != pbcurr[0]) {
            throw new IOException("ClusterChain setSize panic f3 ");
        }

        return pbcurr;
    }

    /**
     * Walks the whole chain through the FAT on each call, so the cost grows with the chain length.
     */
    public int getChainLength() throws Exception {
        if (getStartCluster() == 0) {
            return 0;
        }
        int[] chain = m_device.m_fat32.getChain(m_startCluster);
        return chain.length;

    }

    /**
     * Sets the chain to exactly nrClusters clusters: 0 frees all of it, a smaller count cuts it,
     * and a larger count appends new clusters after the last one.
     */
    public void setChainLength(int nrClusters, boolean clearNewAllocated) throws Exception {
        if (nrClusters < 0 || nrClusters > m_device.m_disk.mdiskInfo.mtotalDataClusters) {
            throw new RuntimeException("ClusterChain.setChainLength bad cluster count");
        }

        m_device.m_fat32.testADataCluster(m_startCluster);
        int[] pchain = m_device.m_fat32.getChain(m_startCluster);

        // Test if the clusters of the chain are valid
        if (pchain.length != nrClusters) {
            m_device.m_fat32.testDataClusters(pchain, 0, pchain.length);
        } else {
            // When the length is already right, the method returns at once and neither validates
            // nor touches the FAT.
            return;
        }

        // Frees every cluster, the start cluster included; reading the start entry back must then
        // give 0.
        if (nrClusters == 0) {
            for (int i = 0; i < pchain.length; i++) /// free all clusters.
            {
                m_device.m_fat32.setFree(pchain[i]);
            }
            int tmpclu = m_device.m_fat32.getOrSetEntryValue(false, -2, m_startCluster);
            if (0 != tmpclu) {
                throw new RuntimeException("ClusterChain.setChainLength f3 ");
            }
            m_startCluster = -100;
            return;
        }

        // Marks the end on the new last cluster before freeing the trailing entries. For example,
        // [5, 9, 12, 20] cut to 2 marks 9 as the end, frees 12 and 20, and the chain read back is
        // [5, 9].
        if (nrClusters <= pchain.length) {   /// free all clusters behind chain[nrClusters-1]
            m_device.m_fat32.setEof(pchain[nrClusters - 1]);  /// set eof mark
            // reset remain cluster chain to be free entry.
            for (int i = nrClusters; i < pchain.length; i++) {
                m_device.m_fat32.setFree(pchain[i]);
            }

            int[] pnewchain = m_device.m_fat32.getChain(m_startCluster);
            if (pnewchain.length != nrClusters) {
                throw new RuntimeException(String.format("ClusterChain.setChainLength dismatch %x != %x ", pnewchain.length, nrClusters));
            }
            return;
        }

        // Grow the cluster chain
        //
        int count = nrClusters - pchain.length;
        // Appends the missing clusters after the current tail; a chain of 2 grown to 5 gets a
        // count of 3.
        m_device.m_fat32.allocAndAppendClusters(pchain, count, clearNewAllocated);


    }

    /**
     * Reads whole clusters, starting at a cluster-aligned filepos, into pbdest at bufoffset.
     * Returns the number of bytes read, which is a multiple of the cluster size, or -1 when no
     * cluster is left at filepos.
     */
    public int readFile(int fileid, long filepos, int readlen, byte[] pbdest, int bufoffset, int buflen) throws Exception {
        int clusize = m_device.m_disk.m_clustersize;
        if (0 != filepos % clusize) {
            throw new HsdException(0, String.format("ClusterChain readFile filepos=%d not align clustersize=%d \n", filepos, clusize));
        }

        if (readlen < 0) {
            throw new IOException("ClusterChain;readFile end of file");
        }

        if (bufoffset + readlen > buflen) {
            throw new IOException("ClusterChain;readFile f2");
        }

        //  进到这里的访问长度一定是clusterSize倍数
        //
        int accesslen = MyUtility.roundUpToClusterAlign(readlen, clusize);

        // Checks the cluster-rounded length as well, because whole clusters land in pbdest and can
        // run past readlen.
        if (bufoffset + accesslen > buflen) {
            throw new IOException("ClusterChain;writeFile f2.1");
        }

        int tmp = 0;
        int[] chain = m_device.m_fat32.getChain(m_startCluster);

        // Counts the clusters left from filepos to the end of the chain. With 4096-byte clusters,
        // a chain of 3 and a filepos of 4096 leave 2 clusters, so at most 8192 bytes are read.
        tmp = (int) (chain.length - filepos / clusize);
        long remainBytes = (long) tmp * clusize;
        /// limit the access length to the clusters left in the chain.
        accesslen = (int) Math.min(remainBytes, accesslen);
        // Happens when filepos sits exactly at the end of the chain.
        if (accesslen == 0) {
            return -1;  /// eof reached.
        }

        int totalread = 0; /// total bytes read.
        long currpos = filepos;
        int readclus = (accesslen / clusize);
        int readclusters = 0;
        int clusterOffset = (int) (currpos / clusize);

        while (readclus > 0) {
            int remainClusters = (int) ((chain.length) - currpos / clusize);
            // Each device call moves at most Byte.MAX_VALUE (127) clusters, because the count is
            // passed as a byte; longer reads loop. The device must return exactly the requested
            // number of bytes, or the read fails.
            readclusters = Math.min(Math.min(readclus, remainClusters), Byte.MAX_VALUE);

            tmp = m_device.readBlockFile(fileid, chain, clusterOffset, (byte) readclusters, pbdest, bufoffset, buflen, readclusters * clusize);
            if (tmp != readclusters * clusize)
            {
                throw new IOException(String.format("ClusterChain;readFile dismatch 0 %x != %x ",tmp,readclusters * clusize));
            }

            // The position, cluster index, buffer offset and total all advance together by the
            // bytes just read.
            currpos += tmp;
            clusterOffset += readclusters;
            bufoffset += tmp;
            totalread += tmp;
            readclus -= readclusters;
        }

        if (readclus > 0) {
            throw new IOException("ClusterChain;readFile dismatch 1");
        }
        return totalread;
    }

    /**
     * Writes writelen bytes from pbsrc to the chain, starting at a cluster-aligned filepos and
     * passing runs of whole clusters to the device. The chain is read once and is not grown here,
     * so its clusters must already reach past filepos plus writelen.
     */
    public int writeFile(int fileid, int fileheaderclu, long filepos, int writelen, byte filetype, byte[] pbsrc, int bufoffset, int buflen) throws Exception {
        int clusize = m_device.m_disk.m_clustersize;
        if (0 != filepos % clusize) {
            throw new HsdException(0, String.format("ClusterChain.writeFile filepos=%d not align clustersize=%d \n", filepos, clusize));
        }

        if (bufoffset + writelen > buflen) {
            throw new RuntimeException("ClusterChain;writeFile f0");
        }

        //  进到这里的写入长度一定是clusterSize倍数
        //
        int accesslen = MyUtility.roundUpToClusterAlign(writelen, clusize);

        if (bufoffset + accesslen > buflen) {
            throw new RuntimeException("ClusterChain;writeFile f1");
        }

        int[] pchain = m_device.m_fat32.getChain(m_startCluster);

        int totalwrite = 0; /// total bytes written.
        long currpos = filepos;
        int writeclus = (accesslen / clusize);
        int clusterOffset = (int) (currpos / clusize);

        while (writeclus > 0) {
            try {
                int remainClusters = (int) ((pchain.length) - currpos / clusize);

                int clus = Math.min(writeclus, remainClusters);

                m_device.writeFile(fileid, pchain, clusterOffset, clus, filetype, pbsrc, bufoffset, buflen);

                // Counts only the requested bytes. With 4096-byte clusters and a writelen of 5000,
                // two clusters are written, but 5000 is added to the totals and writelen drops to
                // 0.
                int tmp = Math.min(clus * clusize, writelen);  ///writelen can be smaller than clusize *accessClusters len.

                currpos += tmp;
                clusterOffset += clus;
                bufoffset += tmp;
                totalwrite += tmp;
                writeclus -= clus;
                writelen -= tmp;

            } catch (Exception ex) {
                // Rethrows any failure inside the loop as a RuntimeException that carries the
                // remaining clusters, the position and the bytes written so far.
                throw new RuntimeException(String.format("ClusterChain;writeFile f99 clus=%d cpos=%d writes=%d ex=%s \n", writeclus, currpos, totalwrite, ex.toString()));
            }

        }
        // Every cluster and every requested byte must be used up, otherwise the write counts as
        // failed.
        if (writeclus > 0 || writelen > 0) {
            throw new RuntimeException("ClusterChain;writeFile dismatch f4 ");
        }
        return totalwrite;
    }

    public int readDir(int fileid, int fileheaderclu, long filepos, int readlen, byte[] pbdest, int bufoffset, int buflen) throws Exception {

        // Reads directory data through readFile, with the same alignment rules and return values
        // as file data.
        int len = readFile(fileid, filepos, readlen, pbdest, bufoffset, buflen);
        return len;
    }

    /**
     * Dump the cluster chain into an array.
     *
     * @throws Exception
     */
    public final int[] getClusterchainValues() throws Exception {
        // Unlike getFatChain, this method validates the start cluster first and rejects a null
        // chain.
        m_device.m_fat32.testADataCluster(m_startCluster);
        int[] chain = m_device.m_fat32.getChain(m_startCluster);

        if (null == chain) {
            throw new IOException("getClusterchainValues f1 ");
        }
        return chain;
    }

    /**
     * Checks if the cluster chain cross-links with another guarded chain.
     *
     * @throws Exception
     */
    public void checkCrossLink(FatDirEntry entry) throws Exception {
      
        // Passes the chain to the FAT's guard, and any exception the guard raises reaches the
        // caller unchanged.
        int[] ptmp = getClusterchainValues();
        try {
            m_device.m_fat32.m_guard.isCrossAdfChain(ptmp);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public final int[] getFatChain() throws Exception {
        // Returns the chain straight from the FAT, without the null check that
        // getClusterchainValues adds.
        int[] pchain = m_device.m_fat32.getChain(m_startCluster);
        return pchain;
    }

    
    public void ___private_dummy() {
    }
}
