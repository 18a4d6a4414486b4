/*
 * Plain holder pairing a cluster, a start cluster and a free-cluster count; the no-argument
 * constructor leaves all three at 0.
 */
package com.midavan.sfs2;

public class EmptyFileSlots {

	public int fhcluster;
	public int startcluster;
	public int freeclusters;

	public EmptyFileSlots(int fhcluster, int startcluster, int freeclusters)
	{
		this.fhcluster = fhcluster;
		this.startcluster = startcluster;
		this.freeclusters = freeclusters;
	}
	
	public EmptyFileSlots() {}
	};
