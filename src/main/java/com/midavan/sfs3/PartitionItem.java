/*
 * Plain holder of partition fields. The constructor sets six ints to zero, which Java already does
 * by default, and leaves PartitionName null and the three size fields at zero.
 */
package com.midavan.sfs3;

public class PartitionItem {
	public int Partition_ID;
	public int Starting_Cluster;
	public int Ending_Cluster;
	public int Total_Cluster;
	public int Accessibility;
	public int PartitionNameLen;
	public String PartitionName;
	public int EncryptedDataSize;
	public int PlainDataSize;
	public int KeyStoreSize;
	
	public PartitionItem()
	{
		Partition_ID = 0;
		Starting_Cluster = 0;
		Ending_Cluster = 0;
		Total_Cluster = 0;
		Accessibility = 0;
		 PartitionNameLen = 0;
	}
	
}
