package com.midavan.sfs2.test;

import com.midavan.Gti2.AccessNode;

/**
 * Low-level FAT access for disk tests; every method reports failure by throwing rather than by a
 * return code.
 */
public interface ISfsTest {

	void fileSeek(int position, int mode) throws RuntimeException;
	
		
	/*	validateFAT:
		validate FAT allocation matching SD card capacity.
	*/
	int [] validateFAT() throws RuntimeException;
	/*
	 * return values: 
	 * [0]:start block ,[1]:total block count
	 * */
	int[] getFatInfo() throws Exception;
	/*
	 * readFAT: allow reading FAT entries from FAT.
		arrNodes		:all of interleaving nodes
		nodeIdx		:the node which is be using, 0-based index
		operation		:Operation
		buffer		:data buffer
		relLBA		:relative LBA from the starting block of FAT
		numBlocks 	:how many block of this operation required
	 * */
	int readFAT(int[] arrNodes, int nodeIdx, byte operation, byte[] buffer,
			int relLBA, int numBlocks) throws RuntimeException;
	/*
	 * writeFAT: allow writing data into FAT(dangerous operation!!)
		arrNodes		:all of interleaving nodes
		nodeIdx		:the node which is be using, 0-based index
		operation		:Operation
		buffer		:data buffer
		relLBA		:relative LBA from the starting block of FAT
		numBlocks 	:how many block of this operation required
	 * */
	int writeFAT(int[] arrNodes, int nodeIdx, byte operation, byte[] buffer,
			int relLBA, int numBlocks) throws RuntimeException;
	/**
	 * The node count is passed separately from arrNodes, so callers must keep the two consistent.
	 */
	void setInterleavingNodes(int iNumberOfInterleavedNodes, AccessNode[] arrNodes)  throws RuntimeException;
		
	
}
