/*
 * Declares operations a test can call: fetching and validating FAT information, reading and
 * writing data from a starting cluster, seeking, and setting interleaving nodes per profile. Each
 * method may throw, and all but getFatInfo declare only unchecked exceptions.
 */
package com.midavan.sfs3.test;

import com.midavan.Gti2.AccessNode;

public interface ISfsTest
{
	int[] getFatInfo() throws Exception;
	int readFAT( int[] validData, int firstClu, byte targetFileMode, byte[] readData, int ptrPos, int toReadSize )throws RuntimeException;
	int writeFAT(int[] targetData,int firstClu, byte targetFileMode,byte[] source,int ptrReadWritePoint,	int sourceSize) throws RuntimeException;	
	int[]  validateFAT() throws RuntimeException;
	void fileSeek(int fsPtr,int offset) throws RuntimeException;
	void setInterleavingNodes(int profileId, AccessNode[] interleavingNodes) throws RuntimeException;
}
