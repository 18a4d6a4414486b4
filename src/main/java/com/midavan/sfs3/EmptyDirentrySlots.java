/*
 * Plain result holder whose constructor sets four int fields to -1, while isnewAllocate keeps its
 * default of false.
 */
package com.midavan.sfs3;

public class EmptyDirentrySlots {
	public int cluster;
	public int emptyoffset;
	public int slots;
	public int fileid;
	public boolean isnewAllocate;
	
	public EmptyDirentrySlots()
	{
		cluster = -1;
		emptyoffset = -1;
		slots = -1; 
		fileid = -1;
	}
	
}
