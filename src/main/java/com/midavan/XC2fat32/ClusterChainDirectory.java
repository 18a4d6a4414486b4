/*
 * Wraps a ClusterChain as directory storage. Reads go through the chain's readDir, growth goes
 * through setSize with a size capped at MAX_DIR_SIZE, and delete frees the whole chain. Each
 * instance also allocates a scratch buffer of cluster size times the disk's maximum transfer
 * clusters.
 */
package com.midavan.XC2fat32;

import java.io.IOException;

public class ClusterChainDirectory {

    private final ClusterChain m_chain;

    /**
     * Upper bound in bytes for a directory: 8 × 256 × 1024 = 2097152, which is 512 clusters at
     * 4096 bytes per cluster.
     */
    public static final int MAX_DIR_SIZE = (8 * 256 * 1024);
    private byte[] mpbtmpbuf;

    public ClusterChainDirectory(ClusterChain chain) throws FatException {
        m_chain = chain;

        mpbtmpbuf = new byte[chain.m_device.m_disk.m_clustersize * chain.m_device.m_disk.m_MaxTransferClusters];
        if (null == mpbtmpbuf || mpbtmpbuf.length < (chain.m_device.m_disk.m_clustersize * chain.m_device.m_disk.m_MaxTransferClusters)) {
            throw new FatException(0, "ClusterChainDirectory ctor f0");
        }
    }

    public static ClusterChainDirectory createClusterChainDirectory(ClusterChain chain, boolean isRoot) throws FatException {
        ClusterChainDirectory dir = null;

       
        dir = new ClusterChainDirectory(chain);

    
        if (null == dir) {
            dir = null;

        }

        return dir;
    }

    public final int read(int fileid, int fileheaderclu, long filepos, int readlen, byte[] pbdest, int bufoffset, int buflen) throws Exception {
        int tmp = m_chain.readDir(fileid, fileheaderclu, filepos, readlen, pbdest, bufoffset, buflen);
        return tmp;
    }

    public final long getStorageCluster() {
        return m_chain.getStartCluster();
    }

    /**
     * Add x clusters to the directory size, modifying the FAT chain.
     *
     */
    public final int extendSize(int currsize, int allocateclusters) throws Exception {
        int clusize = m_chain.m_device.m_disk.m_clustersize;

        if (allocateclusters < 0) {
            throw new IOException("extendSize f0 ");
        }

        /// currsize must be cluster aligned
        if (currsize % clusize != 0) {
            throw new IOException(
                    "extendSize not align ");
        }

        try {

            int oldClulen = (getClusterchainValues().length); 
            int allocateSize = ((allocateclusters + oldClulen) * clusize);

            if (allocateSize > MAX_DIR_SIZE) {
                throw new IOException(
                        "extendSize directory would grow beyond " + MAX_DIR_SIZE);
            }

            long tmp = Math.max(allocateSize, clusize);
            if (0 != tmp % clusize) {
                throw new IOException(
                        "extendSize f8 ");
            }
            int[] pnewChain = m_chain.setSize(tmp, true);   
            if (allocateclusters + oldClulen != pnewChain.length) {
                throw new IOException(
                        "extendSize f6 ");
            }
            return (int) (pnewChain[oldClulen]);   

          

        } catch (Exception e) {
            // Rethrows every failure inside, including this method's own checks, as an IOException
            // with the original text appended.
            throw new IOException("extendSize f66 " + e.toString());
        }
    }

    /**
     * Frees every cluster of the chain, the start cluster included.
     */
    public final void delete() throws Exception {
        m_chain.setChainLength(0, false);
    }

    public int[] getClusterchainValues() throws Exception {
        return m_chain.getClusterchainValues();

    }

   
}
