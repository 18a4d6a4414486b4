/*
 * Runs FAT checks on a SecureSdDisk2 selected by a numeric command and records the outcome as text
 * in a FileTestParam. mainTests picks one check. On success a check appends an OK line with the
 * memory figure; on an exception it returns -1 and leaves only its failure line in result.
 */
package com.midavan.sfs2.test;

import android.widget.TextView;

import com.midavan.sfs2.SecureSdDisk2;

public class DiskTest 
{
	private  SecureSdDisk2 mdisk;
	public DiskTest(SecureSdDisk2 disk)
	{
		// SfsTester hands this same disk instance to its file and ecom testers as well.
		mdisk = disk;
	}
	/**
	 * Dispatches on treeB only; msg, needautoinit and treeC are not read here. Returns false only
	 * when a dispatched call throws or the FAT validation fails, and reset() first clears the
	 * result text from any earlier run.
	 */
	public  boolean mainTests(TextView msg,FileTestParam param,boolean needautoinit,int treeB,int treeC )
	{			
			param.reset();
			try
			{
				switch(treeB)
				{
				case 0:
					testFat(param);
					break;
				case 1:
					if (validateFat(param) < 0)
					{
						return false;
					}
					break;
				case 2:
					preAllocFat(param);
					
					break;
				case 3:
					testFatRw_02(param);
					break;
				
				default:
					param.result += "invalid cmd \n";
					break;
				}
			}
			catch(Exception ex)
			{
				param.result += (ex.toString() +" \n");
				return false;
			}
			// Every run that does not throw ends the text with a newline, including an unknown
			// command.
			param.result += "\n";
			return true;
		

	}
	public  int testFat(FileTestParam param) throws RuntimeException
	{
		int resp3 = 0; 
		try
		{
			resp3 = testFatRw(param, true);
			// The value from testFatRw is discarded, so a call that does not throw always yields
			// 0.
			resp3 = 0;
		}
		catch(Exception ex)
		{
			// Clearing first makes the failure line the only text in result, since appending the
			// empty string adds nothing.
			param.result="";
			param.result += (param.result+ String.format("FAIL testFat ex=%s \n", ex.toString()));
			return -1;
		}
		param.result += String.format("OK testFat lib=%s mem=%d MB\n",
					mdisk.getLibVersion(),param.sysMemory);
		return resp3;
	}
	public  int validateFat(FileTestParam param) throws RuntimeException
	{
		int resp3 = 0; 
		try
		{
			mdisk.validateFAT();
			resp3 = 0;
		}
		catch(Exception ex)
		{
			param.result="";
			param.result += (param.result+String.format(" ex=%s MB\n",
					ex.toString()));
			return -1;
		}
		param.result += String.format("OK validateFat lib=%s mem=%d MB\n",
					mdisk.getLibVersion(),param.sysMemory);
		return resp3;
	}
	
	public void __FatDbgCmdSupport__()
	{
	}
	public int testFatRw(FileTestParam param,boolean needrestore)
	{

		return 0;
	}
	 int preAllocFat(FileTestParam param)
	{
		
		return 0;
	}
 
	 public void changeFat(byte[] pbwrite,byte[] pbcmp,int startclu,int numOfclus)
	 {

		 
	 }
	public int testFatRw_02(FileTestParam param) 
	{
		int resp3 = 0; 
		try
		{
			// This calls the disk's own FAT test directly, and its success line leaves out the
			// library version that testFat prints.
			mdisk.testFat();
			resp3 = 0;
		}
		catch(Exception ex)
		{
			param.result="";
			param.result += (param.result+String.format("!!! FAIL testFatRw_02 ex=%s \n", ex.toString()));
			return -1;
		}
		param.result += String.format("OK testFatRw_02 mem=%d MB\n",
					param.sysMemory);
		return resp3;
	}

}
