/*
 * Three archive state codes, kept as the digit strings "0", "1" and "2".
 */
package com.android.info;

public class ArchiveInfo {

	public final static String Archive_InUse = "0";
	public final static String Archive_History = "1";
	public final static String Archive_HistoryDiv = "2";
}
