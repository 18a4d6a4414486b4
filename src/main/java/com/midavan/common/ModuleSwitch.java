package com.midavan.common;

/**
 * 针对日志记录以及打印信息功能的开关。
 * 
 * 
 */
public interface ModuleSwitch {
	
	/**
	 * These are compile-time constants, so callers keep the old value until they are recompiled.
	 */
	public static final boolean EnableGtiInterleaveAccess=false;
	
	public static final boolean EnableAssertCheck=false;
	/**
	 * SFS库的常量定义版本号
	 */
	public static final String  SFS_libVersion="3.1.1.109";
	public static final String  SFS3_libVersion="3.2.1.22";
	public static final int  SFS3_libMajorVer=2;
	public static final int  SFS3_libMinorVer=21;
	/**
	 * 针对log的控制
	 */
	public static final boolean ENABLE_LOGD=false;
	/**
	 * Tag string used when log output is enabled through ENABLE_LOGD.
	 */
	public static final String LOG_OUT_TAG="SFS";
	
	public static final boolean EnableCheckFATCache=false;
	/**
	 * File-Flow Check logd
	 */
	public static final boolean FILE_FLOW_LOGD=false;
	/**
	 * Enable the functionality of sending APDU cmnd to check the command return
	 * by checking it.
	 */
	public static final boolean EnableAssertFWCmnd=false;
	/**
	 * Enable the functionality of writing/reading the entry every round
	 */
	public static final boolean EnableRDEntryDbgMode=false;
	/**
	 * Enable the functionality of random seek
	 */
	public static final boolean EnableRandomSeek=false;
	/**
	 * The number of acceptable retry times for gti digest generation.
	 */
	public static final int kGtiDigestRetry=10;
}
