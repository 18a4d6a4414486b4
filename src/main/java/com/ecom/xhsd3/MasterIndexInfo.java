package com.ecom.xhsd3;

/**
 * One entry of the master index: a partition's name and id.
 */
public class MasterIndexInfo {

	private String partitionName;
	private int partitionId;

	public MasterIndexInfo(String partitionName, int partitionId) {
		this.partitionName = partitionName;
		this.partitionId = partitionId;
	}
}
