/*
 * Holds the settings and per-run state passed between the testers, including the text report in
 * result and the two I/O buffers supplied by the caller.
 */
package com.midavan.sfs2.test;

import com.midavan.common.MyLogger;

public class FileTestParam
{
	/**
	 * Only per-run fields are cleared. Loop count, file count, sizes, memory and logger survive,
	 * and only the first name counter is set back to zero.
	 */
	public  void reset()
	{
		name = "";
		isshortname = true;
		pnametempcnt[0] = 0;
		writePatternCnt = 0;
		beforetime = 0;
		aftertime = 0;
		needdelfile = false;
		needchecksize = false;
		result = "";
		currRuncnt = 0;
		needlogtest = false;
	}
	public int []pnametempcnt ; 
	public byte[] pbwrite;
	public byte[] pbread;
	public int writePatternCnt ;
	public String name;
	public boolean isshortname;
	
	public long aftertime = 0;
	public long beforetime;
	
	public long[] ptimes;
	public String result;
	public boolean needdelfile;
	public boolean needchecksize;
	public int testloops;
	public int filecnt;
	public int filesize;
	public int bufsize;
	public int currRuncnt;
	public boolean needlogtest;
	public int sysMemory;
	public MyLogger logger;
	public int uiShowInterval;
	public FileTestParam()
	{
		pnametempcnt = new int [2];
		aftertime = 0;
		ptimes = new long[2];
	}
}
