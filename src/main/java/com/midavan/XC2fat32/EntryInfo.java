package com.midavan.XC2fat32;

public class EntryInfo {
    public int dirEntryCluster;
    /**
     * Byte offset of the entry inside the cluster dirEntryCluster.
     */
    public int entryOffset;  /// entry start location in its parent dir cluster.
    public byte lfns;
    public byte pbLfndata[];
}
