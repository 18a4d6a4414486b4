/*
 * Groups a directory slot, a file slot and a FAT directory entry; the constructor stores the
 * references it is given.
 */
package com.midavan.sfs2;

import com.midavan.fat32.FatDirEntry;

public class NewFile {
	public EmptyDirentrySlots direntryslot;
	public EmptyFileSlots fileslot;
	public FatDirEntry entry;
	
	public NewFile(EmptyDirentrySlots direntryslot, EmptyFileSlots fileslot, FatDirEntry entry)
	{
		this.direntryslot = direntryslot;
		this.fileslot = fileslot;
		this.entry = entry;
	}
};
