/*
 * Bundles an EmptyDirentrySlots, an EmptyFileSlots and a FatDirEntry; the constructor stores the
 * references as passed, without copying or null checks.
 */
package com.midavan.sfs3;

import com.midavan.XC2fat32.FatDirEntry;

public class NewFile
{
	public EmptyDirentrySlots direntryslot;
	public EmptyFileSlots fileslot;
	public FatDirEntry entry;
	
	public NewFile(EmptyDirentrySlots direntryslot, EmptyFileSlots fileslot, FatDirEntry entry)
	{
		this.direntryslot = direntryslot;
		this.fileslot = fileslot;
		this.entry = entry;
	}
}
