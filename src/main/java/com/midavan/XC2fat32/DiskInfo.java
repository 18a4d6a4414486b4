/*
 * Holds cluster size, sectors per cluster, and the data and FAT cluster totals.
 */
package com.midavan.XC2fat32;

public class DiskInfo {
    public int mclustersize;  /// cluster size
    public int msectorPerClu;  
    public int mtotalDataClusters;
    public int mtotalFATClusters;
    public byte mpersoInfo;
  
}
