/*
 * Integer error codes: 0 for none, 300000 unknown, and a directory group from 300100, where
 * kUnpackDirentriesFail (+2) precedes kFindEmptySlotFail (+3).
 */
package com.midavan.XC2fat32;

public interface FatErrorCode
{
	public static final int kNoErr = 0;

	public static final int kUnknownError = 300000;
	public static final int kDirErr = 300100;
	
	public static final int kCreateDirFail = kDirErr + 0;
	
	public static final int kAddDirFail = kDirErr + 1;
	public static final int kFindEmptySlotFail = kDirErr + 3;
	public static final int kUnpackDirentriesFail = kDirErr + 2;
	public static final int kFileNotFound = kDirErr + 4;
}
