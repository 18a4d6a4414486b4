/*
 * Shared numeric constants for test sizes, test levels, and the treeA and treeB selectors that the
 * testers' dispatch switches compare against.
 */
package com.midavan.sfs2.test;

public interface TestsCommon 
{
	static public final int INCREASE_10K = 1024;
	static public final int MAX_SIZE_10M = 10*1024*1024;//10MB

	static public final int TEST_LEVEL_LIGHT = 0;
	static public final int TEST_LEVEL_MID = 1;
	static public final int TEST_LEVEL_HEAVY = 2;
	///////////////////////////////////////////////////////////////////////////////
	///					Treecase A						
	///////////////////////////////////////////////////////////////////////////////
	static public final int FILE_TESTS  	= 0;
	/**
	 * SfsTester's mainTests switches on these two values, while its ecom branch uses the literal 3
	 * with no constant here.
	 */
	static public final int DISK_TESTS  	= 1;

	///////////////////////////////////////////////////////////////////////////////
	///					Treecase B						For FILE_TESTS
	///////////////////////////////////////////////////////////////////////////////
	static public final int FILE_CASE_1 = 0;
	static public final int FILE_CASE_2 = 1;
	static public final int FILE_CASE_3 = 2;

	/**
	 * Flow cases start at 4, which leaves 3 unassigned between FILE_CASE_3 and this value.
	 */
	static public final int FILE_CASE_FLOW_1 = 0x4;
	static public final int FILE_CASE_FLOW_2 = 0x5;

}
