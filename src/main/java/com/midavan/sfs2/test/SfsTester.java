/*
 * Builds one secure disk and three testers around it, then runs a single test chosen by three
 * numeric selectors. mainTests resets the shared FileTestParam and optionally opens a PIN session.
 * It then dispatches on treeA to the file, disk or ecom tester, closes the session, and hands the
 * accumulated text back through presult[0]. The testers' own return values are not read, so
 * mainTests returns false only when an exception reaches it.
 */
package com.midavan.sfs2.test;

import android.widget.TextView;

import com.ecom.crypto.SecureString;
import com.midavan.sfs2.SecureSdDisk2;
import com.midavan.sfs2.SfsTests222;

import java.io.IOException;

public class SfsTester 
{
	/**
	 * Both 24 KiB arrays become the param's write and read buffers, and bufsize below is set to
	 * the same 0x6000 length.
	 */
	public byte[] m_pbCmndBuffer = new byte[24576];
	public byte[] m_pbResponseBuffer = new byte[24576];
	private  SecureSdDisk2 mdisk ;
	private  FileTestParam mparam;
	FileTests mfiletest;
	DiskTest mdisktest;
	SfsTests222 mecomtest;
	public SfsTester(int memroy) throws IOException
	{
		mdisk = new SecureSdDisk2();
		mparam = new FileTestParam();
		mparam.pbwrite = m_pbCmndBuffer;	
		mparam.pbread = m_pbResponseBuffer;
		if(mdisk == null||mparam ==null||mparam.pbwrite ==null||mparam.pbread ==null)
			throw new IOException(" SfsTester null ptr f0");
	
		
		mparam.bufsize = 0x6000;//24k
		// filesize is first made equal to bufsize and then set to 0 a few lines later, so a new
		// tester starts with filesize 0 until resetTestValue sets it to 1024.
		mparam.filesize = mparam.bufsize;
		
		mparam.uiShowInterval = 0x1000;//4k
		mparam.testloops = 0;
		mparam.filecnt = 0;
		mparam.filesize = 0;
		
		
		mfiletest = new FileTests(this, mdisk);
		if(mfiletest ==null)
			throw new IOException(" SfsTester null ptr f1");
		
		mdisktest = new DiskTest(mdisk);
		if(mdisktest ==null)
			throw new IOException(" mdisktest new ptr" );
		
		mecomtest = new SfsTests222(mdisk); 
		if(mecomtest ==null)
			throw new IOException(" mecomtest new ptr" );
		
		// sysMemory is the value the disk tests print in megabytes in their OK lines.
		mparam.sysMemory = memroy;
	}
	public boolean mainTests(TextView msg,String []presult,boolean needautoinit,int treeA,int treeB,int treeC  )
	{
		mparam.reset();
		mparam.pnametempcnt[0] = 0;
		mparam.currRuncnt = 0;
		mparam.writePatternCnt = 0;
		final String pinCodeString = "PIN_CODE_PLACEHOLDER";
		final long lPinPatternCnt = 120000L;
		
		SecureString pincode = generateSecureString(pinCodeString);
		boolean sessionOpen = false;
		try
		{

			// The session is opened before the test and closed after it, also when anything in
			// between throws.
			if(needautoinit)
			{
				mdisk.startSession(pincode,lPinPatternCnt);
				sessionOpen = true;
			}
			
			switch(treeA)
			{
			case TestsCommon.FILE_TESTS://file test
				fileTest(msg,mparam,needautoinit,treeB,treeC);
				break;
			
			case TestsCommon.DISK_TESTS://disk test
				diskTest(msg,mparam,needautoinit,treeB,treeC);
				break;
			
			// Selector 2 runs nothing but still returns true, and so does any treeA value outside
			// 0 to 3.
			case 2:
				break;
			case 3:
				ecomTest(msg,mparam,needautoinit,treeB,treeC);
				break;
			}
		
			
			if(needautoinit)
			{
				// sessionOpen is cleared before endSession is called, so if endSession itself
				// throws, the catch block does not try to end the session a second time.
				sessionOpen = false;
				mdisk.endSession();
			}
		}
		catch(Exception ex)
		{
			mparam.result += (ex.toString() +" \n");
			if(sessionOpen)
			{
				try
				{
					mdisk.endSession();
				}
				catch(Exception endEx)
				{
					mparam.result += (endEx.toString() +" \n");
				}
			}
			presult[0] = mparam.result;
			
			return false;
		}
		presult[0] = mparam.result;
		
		return true;
	}
	public void resetTestValue(FileTestParam param )
	{
		//reset all the params to default 
		
		param.testloops = 1;
		param.filecnt = 0x1388;//5000;
		param.filesize = 0x400;//1024;
		// The chosen values are appended to result rather than replacing it, e.g. " setval loops=
		// 1 filecnt= 5000 file size= 1024 \n".
		param.result += (" setval loops= "+Integer.toString(param.testloops) +" filecnt= "+
				Integer.toString(param.filecnt)+" file size= "+Integer.toString(param.filesize) +" \n");
	}
	public void fileTest(TextView msg,FileTestParam param,boolean needautoinit,int treeB,int treeC )
	{
		mfiletest.mainTests(msg, param, needautoinit, treeB, treeC);
		
	}
	public void diskTest(TextView msg,FileTestParam param,boolean needautoinit,int treeB,int treeC )
	{
		mdisktest.mainTests(msg,param,needautoinit,treeB,treeC);
	}
	
	public void ecomTest(TextView msg,FileTestParam param,boolean needautoinit,int treeB,int treeC )
	{
		mecomtest.mainTests(msg, param, needautoinit, treeB, treeC);
	}
	protected SecureString generateSecureString( String strPinCode)
	{
		SecureString securepinCode = new SecureString();
		char [] cs = new char[strPinCode.length()];
		char[] byPinCode = strPinCode.toCharArray();
		for ( int dwLoop=0; dwLoop < strPinCode.length(); dwLoop++)
		{
			securepinCode.appendChar(byPinCode[dwLoop]);
		}
		
		return securepinCode;
	}
	
}
