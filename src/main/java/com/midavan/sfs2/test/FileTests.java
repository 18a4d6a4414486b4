/*
 * Runs on-device tests against a SecureSdDisk2 hidden-file store, its crypto calls and the
 * Gti2Tunnel and GtiLib tunnel classes, picking one test by the numeric command passed to
 * mainTests. The fileCase methods and hidden_file_test5 to 10 share one FileTestParam: a test sets
 * its bufsize, filesize, name and pattern counter, createAndWriteFile fills a hidden file chunk by
 * chunk from a counter pattern, and readAndCmpFile reads it back, rebuilds the pattern and
 * compares. genXdFilename also stores each name in param.name, so it has to run before those
 * helpers. Outcomes are appended as text to param.result alongside int or boolean codes, and
 * several tests remove every hidden file through deleteFiles(param, 0).
 */
package com.midavan.sfs2.test;

import android.util.Log;
import android.widget.TextView;

import com.ecom.crypto.SecureString;
import com.ecom.hsd.HsdException;
import com.ecom.hsd.IHsdFile;
import com.ecom.hsd.IHsdStream;
import com.midavan.Gti2.EcomTunnelTests;
import com.midavan.Gti2.Gti2Tunnel;
import com.midavan.common.MyLogger;
import com.midavan.common.MyUtility;
import com.midavan.common.MidavanTunnelException;
import com.midavan.gtijni.GtiLib;
import com.midavan.sfs2.SecureSdDisk2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FileTests {
	/**
	 * Store that the file and crypto tests drive; its getLibVersion text is added to the pass and
	 * fail messages.
	 */
	private SecureSdDisk2 disktest;
	/**
	 * Only used by mainTests to seed param.writePatternCnt before dispatch.
	 */
	private	Random mrandom;
	/**
	 * Log tag for the Log.d lines in listFilesAndLogFiles.
	 */
	private String mtag = "FileTests";
	
	/**
	 * Supplies the SecureString PIN that flowCase1 passes to startSession.
	 */
	private SfsTester mtester;
	
	/**
	 * Keeps both collaborators as given; nothing is opened or checked here.
	 */
	public FileTests(SfsTester tester, SecureSdDisk2 asfs) {
		mtester = tester;
		disktest = asfs;
		mrandom = new Random();
	}
	
	/**
	 * Resets param, seeds the pattern counter at random and runs the single test mapped to treeB;
	 * an unmapped value appends "invalid cmd". The return is false only when an exception escapes
	 * the chosen test, so a test that reports failure through its own return code still leaves
	 * true here, with the failure visible only in param.result.
	 */
	public  boolean mainTests(TextView msg, FileTestParam param,boolean needautoinit,int treeB,int treeC) {

		boolean _ret = true;
		
		param.reset();
		try {
			// The random seed only survives in tests that don't assign writePatternCnt; the mode-3
			// file loops overwrite it with each file's name number.
			param.writePatternCnt = mrandom.nextInt();
			switch (treeB)
			{
			case 0:
				fileCase1_1(param,false);
				break;
			case 1:
				fileCase2(param,false);
				break;
			case 2:
				fileCase3(param,8192);
				break;
			case 3:
				fileCase1_3(param,false);
				break;
			case 4:
				fileAccessFlow(param);
				break;
				
			case 5:				
				String fixutfstr = "CCCCCCCCCC";					
				// Re-reads 100 files named 00000 upward with the sizes fileCase3(param, 8192)
				// gives them, so it passes only after case 2 ran on a disk that started empty;
				// name mode 3 ignores the prefix.
				checkCase3(fixutfstr,param, 8192,10);
				break;		
			case 6:
			    getFilecount(param);
			    break;
			case 7:
			    resetToFactorytest(param);
			    break;				    
			case 8:
				// Reads all names first, then deletes each by name.
				listFilesAndDelete(param);
				break;
			case 9:
				manyHiddenFiles(param);
				break;
				
			case 10:
				filecase4(param);
				break;
				
			case 11:
				flowCase1(param);
				break;
				
			case 14:
				// A delcnt of 0 means no limit, so every hidden file on the disk is removed.
				deleteFiles(param,0);
				break;
			
			case 15: // 0x0f
				// Calls the disk's own test7816, not this class's test7816 used by cases 50 and
				// 301.
				disktest.test7816(param,10);
				break;
				
			case 17:
				createOneKeyTest(param);
				break;
				
			case 50:
				test7816(msg,param,10); // case 50
				break;
			case 51:
				testFisc2(msg,param,10); // case 51
				break;
				
			case 101:
				logAdfClusTest(param);
				break;					
				
			case 102:
				listFilesAndLogFiles(param);
				break;
									
				
			/*
			 * crypto tests
			 */
			case 200:						
				// Mode 0 selects AES128; cryptoTests runs the same test with mode 1, triple DES.
				crypto_test1(param, 0,1);
				break;				
			case 201:
				crypto_test2(param, 1);
				break;				
			case 202:
				crypto_test3_4(param, 1);
				break;
				
			/*
			 * lightFileTests
			 */
			case 210:				
				hidden_file_test1(param, 2);
				break;				
			case 211:
				hidden_file_test2(param, 1);
				break;				
			case 212:
				hidden_file_test3_4(param, 1);
				break;	
				
			case 213:	
				hidden_file_test5(param,false);
				break;	
			case 214:	
				hidden_file_test6(param,false);
				break;	
			case 215:
				hidden_file_test7(param);
				break;	
			case 216:
				hidden_file_test8(param);
				break;	
			case 217:
				hidden_file_test9(param);
				break;	
			case 218:
				hidden_file_test10(param,100);
				break;					

			/*
			 * ecom tests
			 */

			case 300:
				// Cases 300 and 301 run the same methods as cases 51 and 50.
				testFisc2(msg,param,10);
				break;
			case 301:
				test7816(msg,param,10);
				break;	
				
			case 302:
				cryptoTests(param,1);
				break;
				
			case 303:
				lightFileTests(param,1);
				break;
			case 304:
				heavyFileTests(param,1);
				break;		
			case 305:
				testTunnel(param);
				break;
			case 306:
				testFisc2Lock(msg,param,10);
				break;					
			/*
			 * advanced tests
			 */
			case 400:
				simpleTmp(param);
				break;
				
			case 401:
				simpleTmp222(param);
				break;
				
			/*
			 * Interleave tests
			 */
			case 410:				
				testTunnelApis(param);
				break;	
				
			case 411:
				testInterleave(param);	
				break;				
			case 412:				
				testRandomAccess(param);
				break;		
			case 413:				
				interleaveNodesTest(param);
				break;
				
			default:
			{
				param.result += "invalid cmd \n";
			}
				break;
			}

		} catch (Exception ex) {
			// Tests that catch their own exceptions and return a code never reach this path.
			param.result += ex.toString() + " \n";
			return false;
		}
		param.result += "\n";
		return _ret;
	}
	
	public void __integrate_cases__() {}	
	
	/**
	 *  call tests all together
	 */
	public int cryptoTests(FileTestParam param,int loops) throws Exception {
		
		// Runs the three crypto tests in order and stops at the first nonzero return by throwing,
		// which the catch below turns into -2. Each sub-test has already appended its own PASS or
		// FAIL text, so param.result holds both levels.
		try {

			// Mode 1 selects TDES-3key, the cipher crypto_test2 also uses, so crypto_test1 runs
			// twice with it in this sequence.
			if (crypto_test1(param, 1,loops) != 0) {
				throw new HsdException(-1, "crypto_test1 return fail ");				
			}


			if (crypto_test2(param, loops) != 0) {
				throw new HsdException(-1, "crypto_test2 return fail ");				
			}
			
			if (crypto_test3_4(param, loops) != 0) {
				throw new HsdException(-1, "crypto_test3_4 return fail ");				
			}
			
			
		} catch (Exception ex) {
			param.result += String.format ("FAIL cryptoTests lib=%s ex=%s \n", 
					disktest.getLibVersion(),ex.toString());			
			return -2;
		}
		param.result += "PASS cryptoTests";
		return 0;
	}
	
	   /**
	    * Same stop-at-first-failure pattern as cryptoTests over hidden_file_test1 to 7; loops is
	    * not passed on, each sub-test gets 1 or its own defaults. hidden_file_test3_4, 5 and 6
	    * call deleteFiles(param, 0), which removes all hidden files, including ones that existed
	    * before the run.
	    */
	   public int lightFileTests(FileTestParam param,int loops) throws Exception {		
			try {
				
	
				if (hidden_file_test1(param,1) != 0)
				{
					throw new HsdException(-1, "hidden_file_test1 return fail ");				
				}
				if (hidden_file_test2(param,1) != 0)
				{
					throw new HsdException(-1, "hidden_file_test2 return fail ");				
				}			
				if (hidden_file_test3_4(param,1) != 0)
				{
					throw new HsdException(-1, "hidden_file_test3_4 return fail ");				
				}	
				if (hidden_file_test5(param,false) != 0)
				{
					throw new HsdException(-1, "hidden_file_test5 return fail ");				
				}
				if (hidden_file_test6(param,false) != 0)
				{
					throw new HsdException(-1, "hidden_file_test6 return fail ");				
				}	
				
				if (hidden_file_test7(param) != 0)
				{
					throw new HsdException(-1, "hidden_file_test7 return fail ");				
				}			

			
			} catch (Exception ex) {
				param.result += String.format ("FAIL lightFileTests lib=%s ex=%s \n", 
						disktest.getLibVersion(),ex.toString());			
				return -2;
			}
		
		param.result += "PASS lightFileTests";
		return 0;
	   }
	   
	   /**
	    * Runs hidden_file_test8, 9 and 10, only the last one getting loops; 8 and 9 each push 512
	    * files through, and 10 repeats the 100-file growing-size run of fileCase3 loops times.
	    */
	   public int heavyFileTests(FileTestParam param,int loops) throws Exception {			

					try {
						
			
						if (hidden_file_test8(param) != 0)
						{
							throw new HsdException(-1, "hidden_file_test8 return fail ");				
						}		
						if (hidden_file_test9(param) != 0)
						{
							throw new HsdException(-1, "hidden_file_test9 return fail ");				
						}										
						
						if (hidden_file_test10(param,loops) != 0)
						{
							throw new HsdException(-1, "hidden_file_test10 return fail ");				
						}							
						

					
					} catch (Exception ex) {
						param.result += String.format ("FAIL heavyFileTests lib=%s ex=%s \n", 
								disktest.getLibVersion(),ex.toString());								
						return -2;
					}
				param.result += "PASS heavyFileTests";					
				return 0;
		}	
	
	public void __cases__() {}
	
	/**
	 * ECOM tests
	 * 
	 */
	
	public void testInterleave(FileTestParam param) throws HsdException {
		// Delegates entirely to the disk's testInterleave222; failures are caught and written to
		// param.result rather than returned or thrown.
		try {
			disktest.testInterleave222();
		} catch (Exception ex) {
			param.result += "FAIL testInterleave "+disktest.getLibVersion() + 
			" ex= " +ex.toString() + " \n";
			return ;
		}

		param.result += String.format ("PASS testInterleave ");
		return ;
	}
	
	/**
	 * Opens and then closes a Gti2Tunnel over the listed mount-point prefixes, checking only that
	 * both calls complete; if open throws, close is not reached for this instance.
	 */
	public void testTunnelApis(FileTestParam param) throws HsdException {
		Gti2Tunnel gti;
		gti = new Gti2Tunnel();
		try {
			// Mount-point prefixes handed to Gti2Tunnel.open; the same list appears in each tunnel
			// test here.
			String[] ecom_white_list = { "/mnt", "/sdcard", "/sdcard-ext", "/Removable", "/storage"};

			gti.open(ecom_white_list);
			gti.close();
		} catch (Exception ex) {
			param.result += "FAIL testTunnelApis "+disktest.getLibVersion() + 
			" ex= " +ex.toString() + " \n";
			return ;
		}

		param.result += String.format ("PASS testTunnelApis ");
		return ;
	}	
	
	/**
	 * Unlike testTunnelApis, close is also called after a failure, and that call sits outside the
	 * try, so an exception from it reaches the caller, which is why the tunnel exception type is
	 * declared.
	 */
	public void interleaveNodesTest(FileTestParam param) throws HsdException ,MidavanTunnelException{
		Gti2Tunnel gti;
		gti = new Gti2Tunnel();
		try {
			String[] ecom_white_list = { "/mnt", "/sdcard", "/sdcard-ext", "/Removable", "/storage"};

			gti.open(ecom_white_list);
			gti.testInterleave();
			gti.close();
		} catch (Exception ex) {
			param.result += "FAIL interleaveNodesTest "+disktest.getLibVersion() + 
			" ex= " +ex.toString() + " \n";	
			
			gti.close();
			return ;
		}

		param.result += String.format ("PASS interleaveNodesTest ");
		return ;
	}		
	
	
	/**
	 * Talks to GtiLib directly instead of through Gti2Tunnel: scans for the external SD path as
	 * bytes, opens with that path and its length, reads the library's error text and closes. A
	 * nonzero return from open or close becomes an exception that the catch below records as FAIL.
	 */
	public void simpleTmp222(FileTestParam param) throws HsdException {
		int namelen = 0;
		String path = null;
		String err = "";		
		try {
			GtiLib  gtiStream = new GtiLib();			
	    	int  ret;

			if (gtiStream == null)
				throw new HsdException(-1,"gtiStream null");
	    	
	    	byte[]pbname = MyUtility.scanExternalSdPath(false);
	    	namelen = pbname.length;
	    	// The ASCII copy of the path is only used in the failure message.
	    	path = new String(pbname,"ASCII");
	    	
	        ret = gtiStream.openExGti(pbname, namelen);
	        if (ret != 0)
	        {
	        	throw new HsdException(-1,String.format("Gti2Tunnel openEx f1 ret=%d path=%s len=%d ",ret,path,namelen));       	
	        }
	    
	        // Captured after a successful open so the PASS line can show whatever message the
	        // library holds.
	        err = gtiStream.getErrmsg();
	        
	        ret = gtiStream.closeGti() ;
	        if (ret != 0)
	        {
	        	throw new HsdException(-1,String.format("Gti2Tunnel close f1 ret=%d ",ret));       
	        }		
		} catch (Exception ex) {
			param.result += "FAIL simpleTmp222 "+disktest.getLibVersion() + 
			" ex= " +ex.toString() + " \n";
			return ;
		}
		
		param.result += String.format("PASS simpleTmp222 err=%s \n",err);
		return ;
	}
	
	/**
	 * Opens a tunnel and calls checkFwVer three times in a row; after a failure close is attempted
	 * with its own exception swallowed. path and namelen are never assigned here, so the PASS line
	 * reads path=null len=0.
	 */
	public void simpleTmp(FileTestParam param) throws HsdException {
		int namelen = 0;
		String path = null;
		Gti2Tunnel gti;
		gti = new Gti2Tunnel();
		try {
		String[] ecom_white_list = { "/mnt", "/sdcard", "/sdcard-ext", "/Removable", "/storage"};
		gti.open(ecom_white_list);			
		gti.checkFwVer();
		gti.checkFwVer();
		gti.checkFwVer();
		
		gti.close();		
		} catch (Exception ex) {
			try {
				gti.close();
			} catch (MidavanTunnelException e) {

			}
			param.result += "FAIL simpleTmp "+disktest.getLibVersion() + 
			" ex= " +ex.toString() + " \n";
			return ;
		}

		param.result += String.format ("PASS simpleTmp path=%s len=%d ",path,namelen);
		return ;
	}
	
	
	/**
	 * Each pass starts a crypto session, copies the SD file SecTest-0.txt into a hidden file
	 * through normalToHiddenFile, copies it back out to SecTest1-out-0.txt, compares the two and
	 * ends the session. namecnt stays 0, so every pass reuses the same source and output names
	 * while the hidden name grows with totalcnt.
	 */
	public int crypto_test1(FileTestParam param,int whichmode,int loops) throws Exception {
		// test normal file to encrypt file and
		// decrypt file to normal file
		String prefixiname = "SecTest-";
		String prefixoutname = "SecTest1-out-";
		
		int totalcnt = 0;
		int cnt = 0;
		int namecnt = 0;
		
		// The comparison below is given pbwrite.length as the length for both buffers, so equal
		// lengths are required before anything runs.
		if( param.pbwrite.length != param.pbread.length)
		{
			throw new HsdException(-1, "crypto_test1 f0");
		}	
			
		int diskfilecnt = disktest.getFilesCount();		
		
		try {
					
			File rootPath = MyUtility.getSdpathFile();
			for (cnt = 0; cnt < loops; cnt++) {
				
				if (whichmode == 0)
				{
					disktest.initCrypto("AES128",1,1); // AES
				}
				else
				{
					disktest.initCrypto("TDES-3key",2,1); // triple DES
				}
				
				String inname = prefixiname + namecnt	+ ".txt"; 
				// gen file name																
				int xdnamecnt = totalcnt + diskfilecnt;
				// The hidden name is the source name plus a five-digit number offset by the files
				// already on disk; with 7 files present the first pass gives SecTest-0.txt00007.
				String xdfname = inname + genXdFilename(param,3, inname, xdnamecnt); 
								
				if (normalToHiddenFile(param, rootPath,inname,xdfname) != 0)
				{
					throw new HsdException(-1, "crypto_test1 f1");
				}
				
					
				String outname = prefixoutname + namecnt	+ ".txt"; 
				
				if (hiddenToNormalFile(param, rootPath,outname,xdfname) != 0)
				{
					throw new HsdException(-1, "crypto_test1 f2");
				}

				
				// Any exception from the comparison lands in the catch below and becomes the -1
				// result.
				MyUtility.compareFile(inname, outname, param.pbwrite,param.pbread, param.pbwrite.length);	
			
				totalcnt++;
				
				// A pass that fails returns before endCrypto is called.
				disktest.endCrypto();
			}
			
		} catch (Exception ex) {
			param.result += "FAIL crypto_test1 "+disktest.getLibVersion() + 
			" cnt= " + Integer.toString(cnt) +
			" ex= " +ex.toString() + " \n";
			return -1;
		}
		
		param.result += "PASS crypto_test1";
		return 0;
	}
	
	/**
	 * Wraps crypto_test1 in mode 1 (TDES-3key), turning its nonzero return into -2 with a second
	 * FAIL line.
	 */
	public int crypto_test2(FileTestParam param,int loops) throws Exception {
		
		try {
			if (crypto_test1(param,1,loops) != 0)
			{
				throw new HsdException(-1, "crypto_test1 return fail ");				
			}
			
		} catch (Exception ex) {
			param.result += String.format ("FAIL crypto_test2 lib=%s ex=%s \n", 
					disktest.getLibVersion(),ex.toString());			
			return -2;
		}
		
		param.result += "PASS crypto_test2";
		return 0;
	}
	
	/**
	 * Generates one AES128 key, then each pass encrypts SecTest-0.txt into SecTest3-tmp.txt with
	 * encryptStream, checks it with compareFile222, decrypts it into SecTest-out-0.txt.enc and
	 * compares that with the source. The key is deleted at the end of the pass and endCrypto runs
	 * after the loop, so both are skipped when a pass throws.
	 */
	public int crypto_test3_4(FileTestParam param,int loops) throws Exception {
		String prefixiname = "SecTest-";
		String tmpoutname = "SecTest3-tmp.txt";
		String prefixoutname = "SecTest-out-";
		
		int namecnt = 0;
		
		if( param.pbwrite.length != param.pbread.length)
		{
			throw new HsdException(-1, "crypto_test3_4 f0");
		}	
			
		
		try {
			File rootPath = MyUtility.getSdpathFile();

			String strikeyid;
			disktest.initCrypto("AES128",1,1); // AES
			// The key id returned here is the handle used by encryptStream, decryptStream and
			// deleteKey below.
			strikeyid = disktest.genKey();

			for (int cnt = 0; cnt < loops; cnt++) {				

				String inname = prefixiname + namecnt	+ ".txt"; 
				File infile = new File(rootPath,inname);
				FileInputStream infs = new FileInputStream (infile);				
				
					
				//encrypt data in infs put to outfs
				File encryptfile = new File(rootPath,tmpoutname);
				// The whole input goes through in one encryptStream call, and both streams are
				// closed right after so the temporary file is complete before it is compared and
				// reopened.
				FileOutputStream encryptinfs = new FileOutputStream(encryptfile);
				disktest.encryptStream(strikeyid, infs,encryptinfs);		
				infs.close();
				encryptinfs.close();
				
				// compare input file and encrypted file
				if (MyUtility.compareFile222(inname, tmpoutname, 
						param.pbwrite,param.pbread, param.pbwrite.length,false) == false)
				{
					// A false result from compareFile222, called with false as its last argument,
					// fails the test.
					throw new HsdException(-1, "crypto_test3_4 f0");
				}
				
			
				String outname = prefixoutname + namecnt	+ ".txt.enc"; 
				FileInputStream infsencrypt = new FileInputStream(encryptfile);
				File outdecryfile = new File(rootPath,outname);
				FileOutputStream outsplaingTxt = new FileOutputStream(outdecryfile);
				// Decrypts with the same key id, so that key still has to exist at this point in
				// the pass.
				disktest.decryptStream(strikeyid, infsencrypt, outsplaingTxt);
				infsencrypt.close();
				outsplaingTxt.close();
			
				
				// compare  input file and decrypted file
				MyUtility.compareFile(inname, outname, param.pbwrite,param.pbread, param.pbwrite.length);			
								
				// deleteKey returning false is a failure; it runs at the end of each pass against
				// the single key made before the loop.
				if (disktest.deleteKey(strikeyid) == false)			
				{
					throw new HsdException(-1, "crypto_test3_4 f6");
				}
				
			}
			disktest.endCrypto();
		} catch (Exception ex) 
		{
			param.result = param.result + String.format("FAIL crypto_test3_4 lib=%s ex=%s \n", 
					disktest.getLibVersion(), ex.toString());
			return -3;
		}
		
		param.result += "PASS crypto_test3_4";
		return 0;
			
	}
	
	
	/*
	 * File access cases
	 */
	/*
	 * NO 1: create a regularly file
	 * 		 write a hidden file
	 * 		 read hidden file to normal file
	 * 		 compare two file
	 */	
	
	public int hidden_file_test1(FileTestParam param,int loops) throws Exception {
		// Copies an SD file into a hidden file with disktest.writeFile, reads it back to a new SD
		// file with readFile and compares; both calls return a byte count checked against the SD
		// file's length.
		FileInputStream ins = null;
		FileOutputStream outs = null;
		File outfile = null;
		
		// filecase is fixed at 1, so the source is 1M_Z.txt and the hidden name comes from
		// genXdFilename mode 1 with out_1M_Z.txt as the prefix.
		int filecase = 1;
		
		File rootPath = MyUtility.getSdpathFile();
		String inname = "";
		String fixoutname = "";
		
		switch(filecase)
		{
		case 0:
			inname = "6M_Z.txt";
			fixoutname = "out_6M_Z.txt";
			break; 
		case 1:
			inname = "1M_Z.txt";
			fixoutname = "out_1M_Z.txt";
			break; 
		}
		
		File infile = new File(rootPath,inname);
		// The length is cast to int, so the byte-count checks below only hold for files under 2
		// GiB.
		int sdfilelen = (int)infile.length();
		// Restarting the mode-1 counter makes the name search begin at suffix 0 and step past
		// names already on disk, so the first free name is out_1M_Z.txt0 on an empty disk.
		param.pnametempcnt[0] = 0;
		
		for (int cnt = 0; cnt < loops; cnt++) {
		
			try {
				ins = new FileInputStream(infile);	
				String xdfname = genXdFilename(param,1, fixoutname,0);
				int val = disktest.writeFile(ins, xdfname);	
				if (val != sdfilelen)
				{
					throw new HsdException(-1,"hidden_file_test1 f0");
				}
											
				// MyUtility.genFilename picks the SD output name; outfile is still null on the
				// first pass.
				String tmpfsname = MyUtility.genFilename(fixoutname,rootPath,outfile);						 

				outfile = new File(rootPath,tmpfsname);	
				outs = new FileOutputStream(outfile);			
				val = disktest.readFile(xdfname, outs);
				if (val != sdfilelen)
				{
					throw new HsdException(-1,"hidden_file_test1 f1");
				}
				// sync forces the copied data to storage before the file is closed and compared.
				outs.getFD().sync();	
				outs.close();
				
				ins.close();


				MyUtility.compareFile(inname, tmpfsname, param.pbwrite,param.pbread, param.pbwrite.length);
			} catch (Exception ex) 
			{
				param.result = param.result + String.format("FAIL hidden_file_test1 lib=%s ex=%s \n", 
						disktest.getLibVersion(), ex.toString());
				MyUtility.closeQuietly(ins);
				MyUtility.closeQuietly(outs);
				return -5;
			}
		}
		
		ins.close();
		
		param.result += "PASS hidden_file_test1";
		return 0;
		
	}

	/**
	 * Each pass copies FileTest.txt into a hidden file named FileTest.txt plus the next free
	 * counter value, copies it back to FileTest_out-<n>.txt, compares and deletes the SD copy. The
	 * hidden files stay on the disk, which hidden_file_test3_4 relies on when it counts them.
	 */
	public int hidden_file_test2(FileTestParam param,int loops) throws Exception {
				
		String prefixiname = "FileTest";
		String prefixoutname = "FileTest_out-";
		int cnt = 0;
		int namecnt = 0;
		
		if( param.pbwrite.length != param.pbread.length)
		{
			throw new HsdException(-1, "hidden_file_test2 f0");
		}	

		try {			
		
			File rootPath = MyUtility.getSdpathFile();
			param.pnametempcnt[0] = 0;
			for (cnt = 0; cnt < loops; cnt++) {
								
				String inname = prefixiname + ".txt"; 
								
				String xdfname = genXdFilename(param,1, inname,0);
				if (normalToHiddenFile(param, rootPath,inname,xdfname) != 0)
				{
					throw new HsdException(-1, "hidden_file_test2 f1");
				}
						
				// hidden to normal
				String outname = prefixoutname + namecnt	+ ".txt"; 
				
				if (hiddenToNormalFile(param, rootPath,outname,xdfname) != 0)
				{
					throw new HsdException(-1, "hidden_file_test2 f2");
				}		
			
			
				MyUtility.compareFile(inname   , outname, param.pbwrite,param.pbread, param.pbwrite.length);			
								
				File outputfile = new File(rootPath,outname); 			
				// Deleting the SD output keeps repeated runs from piling up copies; a failed
				// delete fails the test.
				if (outputfile.delete() == false) // temp generated only!
				{
					throw new HsdException(-1, "hidden_file_test2 f4");
				}
				namecnt++;
			}
		} catch (Exception ex) {
			param.result += "FAIL hidden_file_test2 "+disktest.getLibVersion() + 
			" cnt= " + Integer.toString(cnt) +
			" ex= " +ex.toString() + " \n";				
				return -6;
		}
		
		param.result += "PASS hidden_file_test2";
		return 0;
		
	}

	/*
	 * NO 4: delete All files
	 */
	
	public int hidden_file_test3_4(FileTestParam param,int loops) throws Exception {
		int filecnt = 0;
	
		try {
			
			// The return code of hidden_file_test2 isn't checked here; a failed run shows up
			// through the file count below or in its own FAIL text.
			hidden_file_test2(param,loops);
			
			filecnt = disktest.getFilesCount();
			
			// Each pass of hidden_file_test2 leaves one hidden file, so at least loops files must
			// exist; files that were on the disk before also count.
			if (filecnt < loops)
			{
				throw new HsdException(-1, "hidden_file_test3_4 f0");													
			}
			
			// Removes every hidden file, not only the ones this test made.
			if (deleteFiles(param,0) == false)
			{
				throw new HsdException(-1, "hidden_file_test3_4 del fail f1");
			}		
			
		} catch (Exception ex) 
		{
			param.result = param.result + String.format("FAIL hidden_file_test3_4 lib=%s ex=%s \n", 
					disktest.getLibVersion(), ex.toString());
			return -7;
		}
		
		param.result += "PASS hidden_file_test3_4";
		return 0;		
	}
	
	/**
	 * Unless callerset is true, runs one loop of 32 files of 0x400 bytes with logging off;
	 * hidden_file_test8 sets its own values and passes true. Each file gets a five-digit name from
	 * the running total plus the files on disk at start, is written with the pattern seeded by
	 * that number and read back.
	 */
	public  int hidden_file_test5(FileTestParam param,boolean callerset) throws Exception {
		
		int totalcnt = 0;
	
		String fixutfstr = "1234567890AAAAAA";
		
		if( callerset == false)			
		{
			param.testloops = 1;
			param.filecnt = 32;
			param.filesize = 0x400;
			param.needlogtest = false;
		}
		
		preProcessing(param, "hidden_file_test5");
							
		int loops = 0;
		int filecnt;
		int diskfilecnt = disktest.getFilesCount();
		int namecnt;
		
		try {
					
		loops = 0;
		
			while(loops < param.testloops)				
			{			
				filecnt = 0;
				while(filecnt < param.filecnt)
				{	
					// Example: with 5 files on disk at start the first file is 00005 with pattern
					// counter 5; after the wipe at file 32 the names keep counting from 00037.
					namecnt = totalcnt + diskfilecnt;  
					genXdFilename(param,3, fixutfstr,namecnt);
						
					param.writePatternCnt = namecnt;
						
					if (createAndWriteFile(param) != 0)
					{
						throw new HsdException(-1, "hidden_file_test5 f0");
					}
						
					if (readAndCmpFile(param, true) != 0)
					{
						throw new HsdException(-1, "hidden_file_test5 f1");
					}
												
					param.currRuncnt++;						
					filecnt++;
					totalcnt++;
					
					// filecnt restarts each loop, so the wipe of all hidden files fires at files
					// 32, 64 and so on within a loop; 512 files give 16 wipes.
					if (filecnt % 32 == 0)
					{
					    deleteFiles(param,0);
					}					
				}
				loops++;					
			} // end of while 		
		} catch (Exception ex) {
			param.result += "FAIL hidden_file_test5 name= " + param.name + ex.toString();
			// postProcessing runs on both paths to close the log and sync the disk.
			postProcessing(param);
			return -9;
		}
		postProcessing(param);
		
		param.result += "PASS hidden_file_test5";
		return 0;
	}	
	
	/**
	 * Delegates to fileCase2 with callerset true, so the values set here or by hidden_file_test9
	 * are the ones used: by default 32 files of 25088 bytes, each removed together with all other
	 * hidden files right after its check.
	 */
	public  int hidden_file_test6(FileTestParam param,boolean callerset) throws Exception {
		
		if( callerset == false)			
		{
			param.testloops = 1;
			param.filecnt = 32;
			param.filesize = 25088;
		}
		
		
		try {
			if (fileCase2(param,true) != 0)
			{
				throw new HsdException(-1, "hidden_file_test6 f0");
			}
				
		} catch (Exception ex) {
			param.result += String.format ("FAIL hidden_file_test6 lib=%s ex=%s \n", 
					disktest.getLibVersion(),ex.toString());
			return -10;
					
		}
		
		param.result += "PASS hidden_file_test6";
		return 0;
	}
	
	/**
	 * Runs fileCase3 once; fileCase3 sets its own file count and starting size, so only the 0x2000
	 * step comes from here.
	 */
	public  int hidden_file_test7(FileTestParam param) throws Exception {
		final int increasesize = 0x2000;   

		try {
			
			if (fileCase3(param,increasesize) != 0)
			{
				throw new HsdException(-1, "hidden_file_test7 f0");
			}
			
		} catch (Exception ex) {
			param.result += String.format ("FAIL hidden_file_test7 lib=%s ex=%s \n", 
					disktest.getLibVersion(),ex.toString());
			return -11;
		}
		
		param.result += "PASS hidden_file_test7";
		return 0;
	}	

	/**
	 * Reuses hidden_file_test5 with 512 files of 1024 bytes in one loop, passing callerset true so
	 * these values aren't replaced by its defaults.
	 */
	public  int hidden_file_test8(FileTestParam param) throws Exception {
		final int filemax = 512;
		final int loops = 1;
		final int filesize = 1024;

		
		param.testloops = loops;
		param.filecnt = filemax;
		param.filesize = filesize;
		param.needlogtest = false;
		
		try {
			if (hidden_file_test5(param,true) != 0)
			{
				throw new HsdException(-1, "hidden_file_test8 f0");
			}
		} catch (Exception ex) {
			param.result += String.format ("FAIL hidden_file_test8 lib=%s ex=%s \n", 
					disktest.getLibVersion(),ex.toString());
			return -12;
		}
		
		param.result += "PASS hidden_file_test8";
		return 0;
	}
	
	/**
	 * Reuses hidden_file_test6, and through it fileCase2, with 512 files of 25088 bytes, each
	 * wiped with all other hidden files right after being checked.
	 */
	public  int hidden_file_test9(FileTestParam param) throws Exception {
		final int filemax = 512;
		final int loops = 1;
		final int filesize = 25088;

		
		param.testloops = loops;
		param.filecnt = filemax;
		param.filesize = filesize;
		param.needlogtest = false;

		try {
			if (hidden_file_test6(param,true) != 0)
			{
				throw new HsdException(-1, "hidden_file_test9 f0");
			}
		} catch (Exception ex) {
			param.result += String.format ("FAIL hidden_file_test9 lib=%s ex=%s \n", 
					disktest.getLibVersion(),ex.toString());
		return -13;
		}
		
		param.result += "PASS hidden_file_test9";
		return 0;
	}
	
	/**
	 * Repeats fileCase3 loops times; fileCase3 keeps its files and names them from the current
	 * disk count, so each later run numbers its files after the ones earlier runs left.
	 */
	public  int hidden_file_test10(FileTestParam param,int loops) throws Exception {
		final int increasesize = 0x2000;  
		
		int cnt = 0;

		for (cnt = 0; cnt < loops; cnt++) {
			try {
				if (fileCase3(param,increasesize) != 0)
				{
					throw new HsdException(-1, "hidden_file_test10 f0");
				}			
				
			} catch (Exception ex) {
				param.result += String.format ("FAIL hidden_file_test10 lib=%s ex=%s \n", 
						disktest.getLibVersion(),ex.toString());
				return -14;
			}
		}

		param.result += "PASS hidden_file_test10";
		return 0;
	}
	
	/**
	 * Runs the tunnel test sequence after init, with pmymsg carrying the sent and received text.
	 * On success param.result is replaced, not appended, so earlier text is dropped; the return is
	 * 0 whether sts is true or false and -1 only on an exception. cnt in the messages is the loops
	 * argument, not a count of runs.
	 */
	public int testFisc2(TextView msg,FileTestParam param,int loops) throws Exception {
				
		boolean sts;
		String pmymsg[] = {"",""}; // send mymsg and recv mymsg
		EcomTunnelTests ecom = new EcomTunnelTests();
		
		try {
			ecom.init(msg,pmymsg);
			sts = ecom.testFisc2mode_V107(msg, pmymsg);
		} catch (Exception ex) {
			param.result += "!!! testFisc2 cnt= " + Integer.toString(loops) +
			disktest.getLibVersion() + " ex= " +ex.toString() + " \n";
			return -1;
		}
		
		param.result = "";
		if (sts)
		{
			param.result += String.format ("OK testFisc2 cnt=%d lib=%s mem=%d MB\n",loops,disktest.getLibVersion(),
				param.sysMemory);
			
			param.result += pmymsg[0]; // record msg
		}
		else
			param.result += String.format ("FAIL testFisc2\n");
		
		return 0;
	}

	/**
	 * Same as testFisc2 but runs the locked error-flow sequence; result handling and return codes
	 * match.
	 */
	public int testFisc2Lock(TextView msg,FileTestParam param,int loops) throws Exception {
				
		boolean sts;
		String pmymsg[] = {"",""}; // send mymsg and recv mymsg
		EcomTunnelTests ecom = new EcomTunnelTests();
		
		try {
			ecom.init(msg,pmymsg);
			sts = ecom.testFisc2_Locked_errorFlow(msg, pmymsg);
		} catch (Exception ex) {
			param.result += "!!! testFisc2Lock cnt= " + Integer.toString(loops) +
			disktest.getLibVersion() + " ex= " +ex.toString() + " \n";
			return -1;
		}
		
		param.result = "";
		if (sts)
		{
			param.result += String.format ("OK testFisc2Lock cnt=%d lib=%s mem=%d MB\n",loops,disktest.getLibVersion(),
				param.sysMemory);
			
			param.result += pmymsg[0]; // record msg
		}
		else
			param.result += String.format ("FAIL testFisc2Lock\n");
		
		return 0;
	}	
	
	/**
	 * Opens a tunnel, runs its 7816 command test and closes it; if the test throws, close is not
	 * called for this instance.
	 */
	public int testTunnel(FileTestParam param) throws Exception {
		Gti2Tunnel gti;
		gti = new Gti2Tunnel();
		try {
			String[] ecom_white_list = { "/mnt", "/sdcard", "/sdcard-ext", "/Removable", "/storage"};
			gti.open(ecom_white_list);
			gti.test7816Cmds();
			gti.close();
		} catch (Exception ex) {
			param.result += "!!! testTunnel "+disktest.getLibVersion() + 
			" ex= " +ex.toString() + " \n";
			return -1;
		}
		
		param.result += String.format ("OK testTunnel lib=%s mem=%d MB\n",disktest.getLibVersion(),
				param.sysMemory);
		return 0;
	}
	
	/**
	 * Unlike testFisc2 this appends to param.result and puts the first pmymsg entry in the OK
	 * line; there is no pass flag, so only an exception counts as failure.
	 */
	public int test7816(TextView msg,FileTestParam param,int loops) throws Exception {

		String pmymsg[] = {"",""}; // send mymsg and recv mymsg
		EcomTunnelTests ecom = new EcomTunnelTests();
		
		try {
			ecom.init(msg,pmymsg);
			ecom.test7816(msg, pmymsg);
		} catch (Exception ex) {
			param.result += "!!! test7816 cnt= " + Integer.toString(loops) +
			disktest.getLibVersion() + " ex= " +ex.toString() + " \n";
			return -1;
		}
		
		param.result += String.format ("OK test7816 cnt=%d lib=%s mem=%d MB msg=%s \n",loops,disktest.getLibVersion(),
				param.sysMemory,pmymsg[0]);
		return 0;
	}
	
	/*
	 * flow 1 : login		 pincode
	 * 		  perform tests
	 * 		  logout			 close
	 */

	public int flowCase1(FileTestParam param) throws Exception {
		
		// Ten sessions run in sequence: each starts with a fresh PIN and the value 120000, writes
		// and checks 25 files of 0x4000 bytes through fileCase1_1 (5 loops of 5), deletes all
		// hidden files, then calls checkFinish and endSession. The first failure returns -1 and
		// skips endSession for that session.
		SecureString pincode = mtester.generateSecureString("Midavan SD Card");
		param.testloops = 5;
		param.filecnt = 5;
		param.filesize = 0x4000;
		int cnt = 0;
		int loops = 10;
		long beforetime = System.currentTimeMillis();

		while (cnt < loops)				
		{
			try {
				pincode = mtester.generateSecureString("Midavan SD Card");
				disktest.startSession(pincode,120000); 	

				if (fileCase1_1(param,true) != 0)
				{
					throw new HsdException(0, "flowCase1 f1 name= " + param.name);
				}
				
				if (deleteFiles(param,0) == false)
				{
					throw new HsdException(0, "flowCase1 f0 name= " + param.name);
				}					
				
				disktest.checkFinish(true); 						
				disktest.endSession();					
			} catch (Exception ex) {
				param.result += "FAIL flowCase1 "+disktest.getLibVersion() + 
				" cnt= " + Integer.toString(cnt) +
				" ex= " +ex.toString() + " \n";					
				return -1;		
			}
			cnt++;					
		} 
		
		// The OK line replaces everything the inner tests appended.
		param.result = "";
		long stoptime = System.currentTimeMillis();
		// Whole seconds, truncated: 2999 ms reports 2.
		long tmptime = (stoptime - beforetime)/1000;
		param.result += String.format ("OK flowCase1 cnt=%d mem=%d MB spentime=%d lib=%s \n",cnt,
			param.sysMemory,tmptime,disktest.getLibVersion());	
		
		return 0;
	}
	
	/**
	 * Writes two buffers of 0x55 to a hidden file, then overwrites a region in place and reads it
	 * back, checking that the position after each write equals the start plus the length written.
	 * With the outer loop running once, i is 0, so the three lengths 8704, 16896 and 24576 are
	 * each written from offset 8704.
	 */
	public  boolean testRandomAccess(FileTestParam param) throws HsdException {
		
		// Set on the shared param and not restored, so later tests that read needchecksize see
		// true.
		param.needchecksize = true;
		
		byte[] pbwrite = param.pbwrite;
		byte[] pbread = param.pbread;		
	
		int buflen = param.bufsize;
		
		for(int i = 0;i < buflen;i++)
		{
			pbwrite[i] = (byte)0x77;
		}
		for(int i = 0;i < buflen;i++)
		{
			pbread[i] = (byte)0x00;
		}
		int k = 0;
		int runcnts = -1;
		int transferlen = 0;
		String fixutfstr = "ZZZZZZZZZZ";
		
		// 8704 = 8192 + 512, 16896 = 2 × 8192 + 512 and 24576 = 3 × 8192.
		int[] pseekpos = {8*1024+512,8*1024*2+512,8*1024*3+512};
		int[] plen = {8*1024+512,8*1024*2+512,8*1024*3};
		
		int testloops = param.testloops;
		// The pass count from param is replaced, so the test makes one pass.
		testloops = 1;
		
		while (testloops-- > 0) {			
			try {				
				++runcnts;
				genXdFilename(param, 0, fixutfstr,0);
				String uniname = param.name;
				IHsdFile hfile = null;
				IHsdStream hstream = null;
				
				{
					hfile = disktest.openFile(uniname);	
					
					if (hfile == null)
						throw new RuntimeException(String.format("testRandomAccess f0 null \n" ));
														
					if (hfile.isExists() == false)
					{	
						hfile.create();		
					}					
													
					hstream = hfile.openStream(3);
					
					if (hstream == null)
						throw new RuntimeException(String.format("testRandomAccess f1 null \n" ));
								
					hstream.setPosition(0);
					
					for(int i = 0;i < buflen;i++)
					{
						pbwrite[i] = (byte)0x55;
					}
					
					// Two full buffers make the file 2 × bufsize bytes long before the overwrites.
					for (int i = 0; i < 2; i++)					
					{
						
						 transferlen = hstream.write(pbwrite, 0, buflen); // store data
						
						if (buflen != transferlen)
						{
							throw new RuntimeException(String.format("testRandomAccess f22 write %d != xfer=%d  \n",
									  buflen,transferlen																								
									));
						}
					}
					hstream.setPosition(0);

					
					for (int i = 0; i < 1; i++)					
					{
						for(int j = 0;j < plen.length;j++)
						{
							int seekdatalen = plen[j];
							
							for(int m = 0;m < buflen;m++)
							{
								pbwrite[m] = (byte)0x99;
							}	
							
							hstream.setPosition(pseekpos[i]);
							 // Lengths go up to 24576, so pbwrite and pbread need at least that
							 // many bytes or the compare loop below indexes past them.
							 transferlen = hstream.write(pbwrite, 0, seekdatalen); // store data
							
							if (seekdatalen != transferlen)
							{
								throw new RuntimeException(String.format("testRandomAccess f24 write %d != xfer=%d  \n",
										  seekdatalen,transferlen																								
										));
							}
							int filepos = hstream.getPosition(); // after write
							
							// Example: writing 16896 bytes at 8704 has to leave the position at
							// 25600.
							if (filepos != pseekpos[i] + seekdatalen)
							{
								throw new RuntimeException(String.format("testRandomAccess f25 write %d != xfer=%d  \n",
										  seekdatalen,transferlen																								
										));
							}
							
							for(int m = 0;m < buflen;m++)
							{
								// Filling with 0x11 first keeps a read that leaves the buffer
								// untouched from matching by accident.
								pbread[m] = (byte)0x11;
							}
							 hstream.setPosition(pseekpos[i]);
							 transferlen = hstream.read(pbread, 0, seekdatalen); // load data			
							 if (seekdatalen != transferlen)
								{
									throw new RuntimeException(String.format("testRandomAccess f26 read %d != xfer=%d  \n",
											  seekdatalen,transferlen																								
											));
								}			
							
							for(k = 0; k < seekdatalen; k++)
							{
								if( pbwrite[k] != pbread[k] )
								{
									param.result = param.result + "FAIL data dismatch \n";
									param.result = param.result + " kth= " + Integer.toString(k) + " ";
									param.result = param.result + "= " + Integer.toHexString(pbread[k]) + " \n";
												
									param.result = param.result + " cnt= " + Integer.toString(runcnts) + " \n";
									return false;								
								}					
							}
						}		
							
					}
									
					hstream.close();											
					if (param.needdelfile)
					{
					    disktest.deleteFile(uniname);
					}					
				}																
				
			} catch (Exception ex) {
				param.result = param.result + "FAIL " +disktest.getLibVersion()  + 
				               " cnt= " + Integer.toString(runcnts) +
						       ex.toString() + " \n";
				return false;						
			}
		 // end of while 
		}
		
		param.result = param.result +
		               String.format("OK testRandomAccess mem=%d MB lib=%s \n",
		               param.sysMemory,disktest.getLibVersion());		
		
		return true;
	}		


		
	/**
	 * One pass: creates a hidden file named from the current time in hex, writes bufsize bytes of
	 * 0x41, reads them back, compares, closes and optionally deletes it, then optionally checks
	 * its size. ptimes[0] and ptimes[1] add the write and read phases in ms, including open, close
	 * and delete, while t1 and t2 time only the write and read calls.
	 */
	public  boolean manyHiddenFiles(FileTestParam param) throws HsdException {
		
		byte[] pbwrite = param.pbwrite;
		byte[] pbread = param.pbread;		
	
		int buflen = param.bufsize;
		
		for(int i = 0;i < buflen;i++)
		{
			pbwrite[i] = (byte)0x41;
		}
		for(int i = 0;i < buflen;i++)
		{
			pbread[i] = (byte)0x00;
		}
		int k = 0;
		int runcnts = -1;
		int transferlen = 0;
		String fixutfstr;
		fixutfstr = "ZZZZZZZZZZ";
		
		
		long t1 = 0;
		long t2 = 0;
		
		int testloops = param.testloops;
		testloops = 1;
		
		while (testloops-- > 0) {			
			try {				
				++runcnts;
				genXdFilename(param, 0, fixutfstr,0);
				String uniname = param.name;
				IHsdFile hfile = null;
				IHsdStream hstream = null;
				
				{
					param.beforetime = System.nanoTime();
					hfile = disktest.openFile(uniname);	
					
					if (hfile == null)
					{
						param.result = param.result + "openFile null ptr \n";					
						param.result = param.result + " cnt= " + Integer.toString(runcnts) + " \n";																																						
						return false;					
					}
					hfile.create();											
					hstream = hfile.openStream(2);
					
					if (hstream == null)
					{
						param.result =  param.result + "stream null ptr \n";
						param.result =  param.result + " cnt= " + Integer.toString(runcnts) + " \n";							
						return false;	
					}
					
					long tb = System.nanoTime();
					
					transferlen = hstream.write(pbwrite, 0, buflen); // store data
					
					if (buflen != transferlen)
					{
						param.result =  param.result + "write len dismatch \n";
						param.result =  param.result + " cnt= " + Integer.toString(runcnts) + " \n";							
						return false;	
					}	
					 // Nanoseconds to whole ms: 2,500,000 ns gives 2.
					 t1 = (System.nanoTime() - tb)/1000000;
					param.aftertime = System.nanoTime();
					param.ptimes[0] += (param.aftertime - param.beforetime)/1000000;
					
					
					hstream.close();
					
					// read from card
					param.beforetime = System.nanoTime();
					
					hstream = hfile.openStream(1);				
					
					tb = System.nanoTime();
					
					 transferlen = hstream.read(pbread, 0, buflen);
					
					if (buflen != transferlen)
					{
						param.result =  param.result + "read len dismatch \n";
						param.result =  param.result + " cnt= " + Integer.toString(runcnts) + " \n";							
						return false;	
					}		
					
					t2 = (System.nanoTime() - tb)/1000000;
										
					for(k = 0; k < buflen; k++)
					{
						if( pbwrite[k] != pbread[k] )
						{
							param.result = param.result + "FAIL data dismatch \n";
							param.result = param.result + " kth= " + Integer.toString(k) + " ";
							param.result = param.result + "= " + Integer.toHexString(pbread[k]) + " \n";
										
							param.result = param.result + " cnt= " + Integer.toString(runcnts) + " \n";
							return false;								
						}					
					}
					
					hfile.close();											
					if (param.needdelfile)
					{
					    disktest.deleteFile(uniname);
					}
					
					
					param.aftertime = System.nanoTime();
					param.ptimes[1] += (param.aftertime - param.beforetime)/1000000;
					
					
					if (param.needchecksize)
					{
						int filesize = disktest.getFileSize(uniname);
					
						if (filesize != param.bufsize)
						{
							param.result += "FAIL size dismatch " + " filelen= " 
							+ Integer.toString(filesize) + " \n";
							return false;
						}						
					}
				}																
				
			} catch (Exception ex) {
				param.result = param.result + "FAIL " +disktest.getLibVersion()  + 
				               " cnt= " + Integer.toString(runcnts) +
						       ex.toString() + " \n";
				return false;						
			}
		 // end of while 
		}
		
		// runcnts starts at -1 and is 0 after the single pass, and that is the files figure
		// printed.
		param.result = param.result +
		               String.format("OK mem=%d create files=%d w=%d r=%d t1=%d t2=%d \n",
		               param.sysMemory,runcnts,(int)param.ptimes[0],(int)param.ptimes[1],(int)t1,(int)t2);
		
		return true;
	}	
	
	
	/*
	 * creat one file and write data and then  read data and compare data
	 */	
		
	public  boolean fileAccessFlow(FileTestParam param) {
			
			// Ten passes each create a hidden file named from the current time in hex, write
			// bufsize bytes of 0x41, reopen and read them back, compare and close; ptimes[0] takes
			// the write phase and ptimes[1] the read phase in ms. Any mismatch or exception stops
			// the run with false.
			byte[] pbwrite = param.pbwrite;
			byte[] pbread = param.pbread;		
		
			int buflen = param.bufsize;
			
			for(int i = 0;i < buflen;i++)
			{
				pbwrite[i] = (byte)0x41;
			}
			for(int i = 0;i < buflen;i++)
			{
				pbread[i] = (byte)0x00;
			}
			int k = 0;
			int runcnts = -1;
			int transferlen = 0;
			String fixutfstr = "1234567890AAAAAA";
			
			int testloops = param.testloops;
			testloops = 10;
			while (testloops-- > 0) {				
				try {				
						
					++runcnts;
					genXdFilename(param,0,fixutfstr,0);
					String uniname = param.name;
					IHsdFile hfile = null;
					IHsdStream hstream = null;
					
					{
						param.beforetime = System.currentTimeMillis();
						hfile = disktest.openFile(uniname);	
						
						if (hfile == null)
						{
							param.result += "null ptr \n";
							return false;					
						}
						hfile.create();										
						hstream = hfile.openStream(2);
						
						if (hstream == null)
						{
							param.result += "stream null ptr \n";
							param.result += " cnt= " + Integer.toString(runcnts) + " \n";							
							return false;	
						}
						
						transferlen = hstream.write(pbwrite, 0, buflen); // store data
						
						if (buflen != transferlen)
						{
							param.result += "write len dismatch \n";
							return false;	
						}		
						hstream.close();		
						param.aftertime = System.currentTimeMillis();
						param.ptimes[0] += param.aftertime - param.beforetime;		
						
						
						
						param.beforetime = System.currentTimeMillis();
						hstream = hfile.openStream(1);								
												
						transferlen = hstream.read(pbread, 0, buflen);
						
						if (buflen != transferlen)
						{
							param.result += "read len dismatch \n";
							return false;	
						}		
											
						for(k = 0; k < buflen; k++)
						{
							if( pbwrite[k] != pbread[k] )
							{
								param.result = param.result + "FAIL data dismatch \n";
								param.result = param.result + " kth= " + Integer.toString(k) + " ";
								param.result = param.result + "= " + Integer.toHexString(pbread[k]) + " \n";
									
								return false;											
							}					
						}
						
						hfile.close();		
						param.aftertime = System.currentTimeMillis();
						param.ptimes[1] += param.aftertime - param.beforetime;
						
						if (param.needdelfile)
						{
						    disktest.deleteFile(uniname);
						}
				
						if (param.needchecksize)
						{
							int filesize = disktest.getFileSize(uniname);
						
							if (filesize != buflen)
							{
								param.result += "FAIL size dismatch " + " filelen= " 
								+ Integer.toString(filesize) + " \n";
								return false;
							}						
						}							
					}																
					
				} catch (Exception ex) {
					param.result = param.result + "FAIL cnt= " + Integer.toString(runcnts) + 
							ex.toString() + " \n";
					return false;						
				}
			 // end of while 
			}
			
			// runcnts starts at -1 and is 9 after the ten passes, so the sums are divided by runcnts + 1.
			param.ptimes[0] = param.ptimes[0]/(runcnts + 1);
			param.ptimes[1] = param.ptimes[1]/(runcnts + 1);
			
			param.result += " perform w= " + Integer.toString((int)param.ptimes[0]) + "ms \n";
			param.result += " perform r= " + Integer.toString((int)param.ptimes[1]) + "ms \n";
			
			return true;
	}	
	

	/**
	 * @return     0: ok otherwise ng
	 */
	public int fileCase1_1(FileTestParam param,boolean callerset) throws HsdException {
		// Without callerset, writes and checks 300 files of 0x6000 bytes in one loop, named from a
		// running total offset by the files already on disk, and keeps them. With needlogtest each
		// name also goes to the log opened in preProcessing. Returns 0 or -1, the failure text
		// also saved to err_fileCase1_1.txt.
		int totalcnt = 0;
		String fixutfstr = "1234567890AAAAAA";
		
		if( callerset == false)			
		{
			param.testloops = 1;
			param.filecnt = 300;
			param.filesize = 0x6000;
		}
		
		preProcessing(param, "fileCase1_1");
							
		int loops = 0;
		int filecnt;
		int diskfilecnt = disktest.getFilesCount();
		int namecnt;
		long beforetime = System.currentTimeMillis();
		// The try is the body of this while; the inner loop resets loops and counts it up to
		// testloops, so the outer check then fails and the body runs once. With testloops 0 or
		// less nothing runs and the OK line is still written.
		while(loops < param.testloops)
				
		try {		
			
			loops = 0;
			
		
			while(loops < param.testloops)				
			{			
				filecnt = 0;
				while(filecnt < param.filecnt)
				{				
					// Example: 12 files on disk and 300 to write give names 00012 to 00311, each
					// written with its own number as pattern counter.
					namecnt = totalcnt + diskfilecnt;

					genXdFilename(param,3, fixutfstr,namecnt);
						
					param.writePatternCnt = namecnt;
						
					if (createAndWriteFile(param) != 0)
					{
						throw new HsdException(-1, "fileCase1_1 f0");
					}
									
					
					if (readAndCmpFile(param, true) != 0)
					{
						throw new HsdException(-1, "fileCase1_1 f1");
					}
					
					
					// now use logger privately
					if (param.needlogtest)
					{
						param.logger.writeNonline(false, String.format("[name=%s]",param.name));
					}
					
					param.currRuncnt++;						
					filecnt++;
					totalcnt++;																						
				}
				loops++;					
			} // end of while 
			
		} catch (Exception ex) {
			param.result += "fileCase1_1 f2 name= " + param.name + ex.toString();
			
			MyLogger.logErrorStrings(param.result,"err_fileCase1_1.txt");
			postProcessing(param);
			return -1;
		}		
		
		long stoptime = System.currentTimeMillis();		
		long tmptime = (stoptime - beforetime)/1000; // sec
		
		param.result += String.format ("OK fileCase1_1 loops=%d spentime=%d filecnt=%d fsize=%d mem=%d MB\n",
				param.testloops,
				tmptime,
				param.filecnt,param.filesize,
				param.sysMemory);
		
		postProcessing(param);
		return 0; // OK in main
	}
	
	/**
	 * Same flow as fileCase1_1 without log lines or timing: by default 5 loops of 10 files of
	 * 1049600 bytes (1 MiB plus 1 KiB), leaving 50 files on disk.
	 */
	public int fileCase1_2(FileTestParam param,boolean callerset) throws HsdException {
		int totalcnt = 0;
		String fixutfstr = "1234567890AAAAAA";
		
		if( callerset == false)			
		{
			param.testloops = 5;
			param.filecnt = 10;
			param.filesize = 1049600;
		}
		
		preProcessing(param, "fileCase1_2");
							
		int loops = 0;
		int filecnt;
		int diskfilecnt = disktest.getFilesCount();
		int namecnt;
		
		while(loops < param.testloops)
				
		try {		
			
			loops = 0;
											
			while(loops < param.testloops)				
			{			
				filecnt = 0;
				while(filecnt < param.filecnt)
				{				
					
					
					namecnt = totalcnt + diskfilecnt;

					genXdFilename(param,3, fixutfstr,namecnt);
						
					param.writePatternCnt = namecnt;
						
					if (createAndWriteFile(param) != 0)
					{
						throw new HsdException(-1, "fileCase1_2 f0");
					}
										
					
					if (readAndCmpFile(param, true) != 0)
					{
						throw new HsdException(-1, "fileCase1_2 f1");
					}
					
					param.currRuncnt++;						
					filecnt++;
					totalcnt++;																						
				}
				loops++;					
			} // end of while 
					
			
		} catch (Exception ex) {
			param.result += "fileCase1_2 f2 name=" + param.name + ex.toString();
			
			MyLogger.logErrorStrings(param.result,"err-fileCase1_2.txt");
			postProcessing(param);
			return -1;
		}		
		
		param.result += String.format ("OK fileCase1_2 loops=%d filecnt=%d fsize=%d mem=%d MB \n",
				param.testloops,
				param.filecnt,param.filesize,
				param.sysMemory);
		
		postProcessing(param);
		return 0; // OK in main
	}	
	
	// for 100MB file test 
	public int fileCase1_3(FileTestParam param,boolean callerset) throws HsdException {
		// Same flow for large files: by default 2 loops of 3 files of 104,960,000 bytes (100 MiB
		// plus 100 KiB), which still fits an int.
		final int MBS = 1024*1024;
		int totalcnt = 0;
		final int MAXSIZE = 100; // 100MB
		
		String fixutfstr = "1234567890AAAAAA";
		
		if( callerset == false)			
		{
			param.testloops = 2;
			param.filecnt = 3;
			param.filesize = MBS*MAXSIZE + 100*1024;
		}		
		preProcessing(param, "fileCase1_3");

		int loops = 0;
		int filecnt;
		int diskfilecnt = disktest.getFilesCount();
		int namecnt;
		
		while(loops < param.testloops)
				
		try {		
			
			loops = 0;
											
			while(loops < param.testloops)				
			{			
				filecnt = 0;
				while(filecnt < param.filecnt)
				{							
					namecnt = totalcnt + diskfilecnt;

					genXdFilename(param,3, fixutfstr,namecnt);
						
					param.writePatternCnt = namecnt;
						
					if (createAndWriteFile(param) != 0)
					{
						throw new HsdException(-1, "fileCase1_3 f0");
					}
					
					if (readAndCmpFile(param, true) != 0)
					{
						throw new HsdException(-1, "fileCase1_3 f1");
					}
					
					param.currRuncnt++;						
					filecnt++;
					totalcnt++;																						
				}
				loops++;					
			} // end of while 
					
			
		} catch (Exception ex) {
			param.result += "fileCase1_3 f2 name=" + param.name + ex.toString();
			
			MyLogger.logErrorStrings(param.result,"err-fileCase1_3.txt");
			postProcessing(param);
			return -1;
		}		
		
		param.result += String.format ("OK fileCase1_3 loops=%d filecnt=%d fsize=%d mem=%d MB \n",
				param.testloops,
				param.filecnt,param.filesize,
				param.sysMemory);
		
		postProcessing(param);
		return 0; // OK in main
	}		
	/*
	 * create, check and delete files one by one
	 */
	/**
	 * @return     0: ok otherwise ng
	 */

	public int fileCase2(FileTestParam param,boolean callerset) throws HsdException {
		
		// Each file is written, read back and then removed together with every other hidden file,
		// so the disk is empty after each step while the name number keeps growing. Example: with
		// 3 files on disk at start the first file is 00003, and the wipe after it also removes the
		// three older files.
		int loops = 0;
		int filecnt;
		int diskfilecnt = disktest.getFilesCount();
		int totalcnt = 0;
		
		int namecnt;
		
		if( callerset == false)			
		{
			param.testloops = 1;
			param.filecnt = 10;
			param.filesize = 0x6000;
		}
		
		preProcessing(param, "fileCase2");

		String fixutfstr = "0123456789BBBBBB";
		
		try {		

			while(loops < param.testloops)				
			{			
				filecnt = 0;
				while(filecnt < param.filecnt)
				{
					namecnt = diskfilecnt + totalcnt;
					genXdFilename(param,3, fixutfstr,namecnt);
						
					param.writePatternCnt = namecnt;
					
					if (createAndWriteFile(param) != 0)
					{
						throw new HsdException(-1, "fileCase2 f3");
					}
					
					if (readAndCmpFile(param, true) != 0)
					{
						throw new HsdException(-1, "fileCase2 f4");
					}
					if (deleteFiles(param,0) == false)
					{
						throw new HsdException(0, "fileCase2 f0");
					}
					
					
					param.currRuncnt++;						
					filecnt++;
					totalcnt++;													
				}
						
				loops++;					
			}		
	
			
		} catch (Exception ex) {
			param.result += "fileCase2 f2 name=" + param.name + ex.toString();
			postProcessing(param);
			return -10;
		}				
		
		param.result += String.format ("OK fileCase2 loops=%d filecnt=%d fsize=%d mem=%d MB\n",
				param.testloops,
				param.filecnt,param.filesize,
				param.sysMemory);
		
		postProcessing(param);
		return 0; 
	}
	
	
	/*
	 * create files of increasing size and check their data
	 */
	/**
	 * @return     0: ok otherwise ng
	 */
	public int fileCase3(FileTestParam param,int increasesize) throws HsdException {
		// Sets 100 files, one loop and 0x600 bytes on each call, overwriting param; each file is
		// increasesize bytes larger than the last, so with 0x2000 the sizes run from 1536 to 1536
		// + 99 × 8192 = 812544 bytes.
		param.testloops = 1;
		param.filecnt = 100; 
		param.filesize = 0x600;
		
		preProcessing(param, "fileCase3");
		
		int loops = 0;
		long beforetime = System.currentTimeMillis();
		int diskfilecnt = disktest.getFilesCount();
		int totalcnt = 0;
		int namecnt;
	    String fixutfstr = "CCCCCCCCCC";
		try {
			
			while(loops < param.testloops)				
			{			
				int filecnt = 0;
				while(filecnt < param.filecnt)
				{
					namecnt = totalcnt + diskfilecnt;
					genXdFilename(param,3, fixutfstr,namecnt);	
					param.writePatternCnt = namecnt;
					if (createAndWriteFile(param) != 0)
					{
						throw new HsdException(-1, "fileCase3 f0");
					}
					if (readAndCmpFile(param, true) != 0)
					{
						throw new HsdException(-1, "fileCase3 f1");
					}
					if (param.needlogtest)
					{
						param.logger.writeNonline(false, String.format("[name=%s]",param.name));
					}
					param.writePatternCnt++;
					param.filesize += increasesize;
					param.currRuncnt++;					
					filecnt++;
					totalcnt++;
				}
				loops++;					
			}
		} catch (Exception ex) {
			param.result += "fileCase3 f2 name=" + param.name + ex.toString();
			postProcessing(param);
			return -1;
		}
		
		long stoptime = System.currentTimeMillis();		
		long tmptime = (stoptime - beforetime)/1000; // sec
		
		// filesize has already been increased past the last file, so with the defaults the line
		// shows 820736.
		param.result += String.format ("OK fileCase3 loops=%d spentime=%d filecnt=%d fsize=%d mem=%d MB\n",
				param.testloops,
				tmptime,
				param.filecnt,param.filesize,
				param.sysMemory);
		
		postProcessing(param);
		return 0;
	}
	
	/**
	 * Reads file names in batches of up to 16 and expects the name at index i + k to end, after
	 * digitlen characters, in the number i + k; each mismatch adds a miss line holding the batch
	 * start. Example with digitlen 10: CCCCCCCCCC00005 at index 5 passes. Whole batches are read,
	 * so checkfiles 20 with 16 or more files reads indexes 0 to 31; with no files size is 0 and
	 * nothing is read.
	 */
	public boolean checkFileCount(FileTestParam param,int checkfiles,int digitlen)
	{
		int cnt = 0;
		try {
			
			cnt = disktest.getFilesCount();
			int size = Math.min(16, cnt);
			
			String tmpstr = "";
			String[] pname = new String[size];
			for (int i = 0;i < checkfiles && size > 0;i += size)
			{
				for(int k = 0;k < size;k++)
				{
					pname[k] = disktest.getFileName(i + k);
					 tmpstr = pname[k];
					 String digitstr = tmpstr.substring(digitlen);
					 // A name shorter than digitlen or with non-digits after it throws, ending the
					 // check with false.
					 int tmp = Integer.valueOf(digitstr);
					 if (tmp != i +k )
					 {
                         param.result += " miss= " + Integer.toString(i) + "\n";
					 }					 
				}
			}
			
		} catch (Exception ex) {
			param.result += "!!! FAIL listFilesAndDelete " + ex.toString() + disktest.getLibVersion() + "\n";
			return false;
		}
		param.result += " OK checkFileCount= " + Integer.toString(cnt) 
					 + disktest.getLibVersion() + " \n";
		return true;
	}
	
	/**
	 * Re-reads files written earlier by fileCase3 with the same step: names start at 00000,
	 * expected sizes grow by increasesize from 0x600, and the pattern counter equals the name
	 * number, matching what fileCase3 used on a disk that started empty. Nothing is written here,
	 * and a failed compare throws.
	 */
	public  boolean checkCase3(String prefix,FileTestParam param,int increasesize,int digitlen) throws Exception{
		
		int loops = 0;
		int filecnt;
		
		param.testloops = 1;
		param.filecnt = 100; 
		param.filesize = 0x600;
		
		param.pnametempcnt[0] = 0;
		param.currRuncnt = 0;
		  		
		loops = 0;
		filecnt = 0;
		while(loops < param.testloops)				
		{			
			
			while(filecnt < param.filecnt)
			{
				param.writePatternCnt = param.pnametempcnt[0];
				// The post-increment names this file with the old counter value, so the first name
				// is 00000 and matches the pattern counter set above.
				genXdFilename(param,3, prefix,param.pnametempcnt[0]++);
				if (readAndCmpFile(param, true) != 0)
				{
					throw new HsdException(-1, "checkCase3 f0");
				}
				param.filesize += increasesize;
				param.currRuncnt++;					
				filecnt++;
			}
			loops++;
			
		}
		
		param.result += " OK checkCase3 loops= " + Integer.toString(param.testloops) 
		+ disktest.getLibVersion() + " filecnt= " 
		+ Integer.toString(param.filecnt) + " \n ";
		
		return true;
	}	

	/**
	 * Copies the SD file 13k_A.txt into a new hidden file 25 times (5 loops of 5) and reads each
	 * back into out_13k_A.txt for comparison. A length mismatch from writeFile or readFile adds a
	 * line to param.result and the loop still goes on to compareFile; exceptions reach the caller.
	 */
	public boolean filecase4(FileTestParam param) throws Exception{
		param.testloops = 5;
		param.filecnt = 5;
		param.filesize = 0;
		
		String inname = "13k_A.txt";
		String fixoutname = "out_13k_A.txt";
		
		String fixutfstr = "aaaaaaaaaa";

		File infile;
		int filelen = 0;
		
		File rootPath;
		try {
		 rootPath = MyUtility.getSdpathFile();
		infile = new File(rootPath,inname);
		filelen = (int)infile.length();
		} catch (Exception ex) {
			throw new IOException("filecase4 f0 " + ex.toString());
		}
		
		int loops = 0;
		
		int filecnt = 0;
		String outname = fixoutname; // last one name
		
		while(loops < param.testloops)				
		{			
			filecnt = 0;
			while(filecnt < param.filecnt)
			{
				genXdFilename(param, 0, fixutfstr,0);
							
				writeFile(param, infile, filelen, filecnt);							
				readFile(param, rootPath, outname, filelen, filecnt);
				
				MyUtility.compareFile(inname, outname, param.pbwrite, param.pbread, param.bufsize);
						
				filecnt++;	
			}
			loops++;					
		}

		param.result += "OK filecase4 loops= " + Integer.toString(loops) + disktest.getLibVersion() +
		"filecnt="+ Integer.toString(filecnt) + " \n";
		
		return true;
	}	
	
	/*
	 * basic file performance test
	 */
	public void __fileInfo_dummy() {}
	
	/**
	 * Times plain SD file I/O without the hidden store: reads the whole source counting bytes,
	 * storing the read time in µs in ptimes[0], then writes that many bytes to outtest.txt from
	 * the last read buffer and syncs, storing that time in ptimes[1]. Writes go in whole buflen
	 * chunks, so a 50000-byte source gives three 24576-byte writes, 73728 bytes. The printed w
	 * value is ptimes[0], the read phase.
	 */
	public  boolean normalFilePerformance(FileTestParam param)  {
		FileInputStream ins = null;
		FileOutputStream outs = null;
		// pbwrite and pbread need at least 24576 bytes for the fills and reads below.
		final int buflen = 24576;
		 
		byte[] pbwrite = param.pbwrite;
		byte[] pbread = param.pbread;		
	     
		 for(int i = 0;i < buflen;i++)
		 {
			 pbwrite[i] = (byte)0x42;
		 }
		 for(int i = 0;i < buflen;i++)
		 {
			 pbread[i] = (byte)0x00;
		 }

		 File outfile;
		 File infile;
		 String inname = "6.4M_A.txt";
		 String outname = "outtest.txt";
		 
		 try {
			 	File rootPath = MyUtility.getSdpathFile();
				infile = new File(rootPath,inname);
				
				outfile = new File(rootPath,outname);		
				
				int cnt = 1;
				int loops = cnt;
				while (loops-- > 0)
				{
					ins = new FileInputStream(infile);
					
					
					outs = new FileOutputStream(outfile);

					int datalen;
					param.ptimes[0] = 0;
					param.ptimes[1] = 0;
					int total = 0;
					long aftertmp = 0;
					long beforetmp = System.nanoTime();
					
					while(true)
					{
						datalen = ins.read(pbread, 0, buflen);
						if (datalen < 0)
						{
							aftertmp = System.nanoTime();
				      
							param.ptimes[0] = (aftertmp - beforetmp)/1000;
							beforetmp = System.nanoTime();
							while(total > 0)
							{
								// write to device
								outs.write(pbread, 0, buflen);							
								total -= buflen;							
							}
							outs.getFD().sync();
							
							aftertmp = System.nanoTime();
				      
							param.ptimes[1] = (aftertmp - beforetmp)/1000;
							
							break;
						}
						
						total += datalen;						
												    
					}
											
					ins.close();
							
					outs.close();			
				} // end of while
			}
			catch (Exception ex) {
				param.result = param.result + ex.toString() + "FAIL cnt= \n";
				MyUtility.closeQuietly(ins);
				MyUtility.closeQuietly(outs);
				return false;
			}	

			param.result += " perform w= " + Integer.toString((int)param.ptimes[0]) + "\n";
			param.result += " perform r= " + Integer.toString((int)param.ptimes[1]) + "\n";
			
			param.result += "OK,baiscBigFile \n";
			
		return true;
	}		

	/*
	 * basic file performance test
	 */
	
	public  boolean normalFileSpeed2(FileTestParam param)  {
		// Copies 6.4M_A.txt to outtest.txt three times in bufsize chunks, syncing after each
		// chunk. ptimes is zeroed at the start of each pass, so the printed r value is the last
		// pass's copy time in µs and w stays 0.
		FileInputStream ins = null;
		FileOutputStream outs = null;
		final int buflen = param.bufsize;
		 
		byte[] pbwrite = param.pbwrite;
		byte[] pbread = param.pbread;		
	     
		 for(int i = 0;i < buflen;i++)
		 {
			 pbwrite[i] = (byte)0x42;
		 }
		 for(int i = 0;i < buflen;i++)
		 {
			 pbread[i] = (byte)0x00;
		 }

		 File outfile;
		 File infile;
		 String inname = "6.4M_A.txt";
		 
		 try {
			 	File rootPath = MyUtility.getSdpathFile();
			 	
				int cnt = 3;
				int loops = cnt;
				while (loops-- > 0)
				{									
					infile = new File(rootPath,inname);
					
					outfile = new File(rootPath,"outtest.txt");
					
					ins = new FileInputStream(infile);					
					
					outs = new FileOutputStream(outfile);		
										
					int datalen;
					param.ptimes[0] = 0;
					param.ptimes[1] = 0;
					// The copy stops once the starting file length has been written or a read
					// reaches end of file, whichever comes first.
					int total = (int)infile.length();
					long aftertmp = 0;
					long beforetmp = System.nanoTime();
					while(total > 0)
					{
	
							datalen = ins.read(pbread, 0, buflen);
							if (datalen < 0)
							{
								break;
							}							
							outs.write(pbread, 0, datalen);							
							total -= datalen;
							outs.getFD().sync();
					
					}
							
					aftertmp = System.nanoTime();
					param.ptimes[1] += (aftertmp - beforetmp)/1000;
										
				    			
					ins.close();
					ins = null;
							
					outs.close();			
					outs = null;
				} // end of while
				
			}
			catch (Exception ex) {
				param.result = param.result + ex.toString() + "FAIL cnt= \n";
				MyUtility.closeQuietly(ins);
				MyUtility.closeQuietly(outs);
				return false;
			}	

			param.result += " perform w= " + Integer.toString((int)param.ptimes[0]) + "\n";
			param.result += " perform r= " + Integer.toString((int)param.ptimes[1]) + "\n";
						
			param.result += "OK,normalFileSpeed2 \n";
			
		return true;
	}		
	
	/*
	 * create files with names of length 1 to 256
	 */	
	public  boolean lfnTest(FileTestParam param) throws HsdException {
				
		// Creates 256 hidden files named A, AA and so on up to 256 A's, writing bufsize bytes of
		// 0x41 to each; a file handle is closed only when the next name is opened, the last one
		// after the loop. Returns false on the first null handle or short write.
		IHsdFile hfile = null;				
		
		int buflen = param.bufsize;
		for(int i = 0;i < buflen;i++)
		{
			param.pbwrite[i] = (byte)0x41;
		}
		int runcnts = 0;
		int transferlen = 0;

		char[] tmpname = new char[256+16];
		for(int i = 0;i < tmpname.length;i++)
		{
			tmpname[i] = 'A';
		}
		
		int i = 0;
		for(i = 1;i <= 256;i++)
		{
			String name = new String(tmpname,0, i);					
			
			if (hfile != null)
			{
				hfile.close();
			}
			hfile = disktest.openFile(name);
			
			if (hfile == null)
			{
				param.result += "openFile null ptr \n";	
				return false;					
			}
										
			hfile.create();											
			IHsdStream hstream = hfile.openStream(2);
			
			if (hstream == null)
			{
				param.result += "stream null ptr \n";
				param.result += " cnt= " + Integer.toString(param.currRuncnt) + " \n";	
				hfile.close();	
				return false;	
			}
			
			transferlen = hstream.write(param.pbwrite, 0, buflen); // store data
			
			if (buflen != transferlen)
			{
				param.result += "write len dismatch \n";
				param.result += " cnt= " + Integer.toString(runcnts) + " \n";
				hstream.close();
				hfile.close();
				return false;	
			}		
			
			hstream.close();						 						 			
			
		}
		
		hfile.close();		
		param.result += "OK lfnTest\n";			
		
		return true;
	}	
	
	/**
	 * Only appends an OK line and returns 1; no key is created here.
	 */
	public int createOneKeyTest(FileTestParam param)  {
		param.result += String.format ("OK createOneKeyTest \n");
		
		return 1;
	}	
	
	/**
	 * Three times: starts an AES128 session, generates a key, ends the session and generates
	 * another key after endCrypto. The ids are appended to the report with [ before each of them;
	 * returns 1 on success and -1 on the first exception.
	 */
	public int genKeyTest(FileTestParam param)  {
        
		int cnt = 3;
		int ret = 1;
		String strikeyid = "";
				
		while (cnt > 0)
		{
			--cnt;
			try {
				disktest.initCrypto("AES128",1,1); // AES
				
				strikeyid += "[";
				strikeyid += disktest.genKey();
				strikeyid += "[";
				
				disktest.endCrypto();
			
				strikeyid += disktest.genKey();
				
			} catch (Exception ex) {
				param.result += "!!! FAIL genKeyTest " + ex.toString();
				return -1;
			}
		}
		param.result += String.format ("OK genKeyTest key=%s \n",strikeyid);
		return ret;
	}
	
	
	
	public void __base_dummy() {}
	/*
	 * success return true
	 */

	public boolean resetToFactorytest(FileTestParam param)  {
		
		
		// Only the fact of a failure is reported; the exception text is not added.
		try {
			disktest.resetToFactory();
		} catch (Exception ex) {
			param.result += "!!! FAIL resetToFactorytest " + "\n";
			return false;
		}
			
		param.result += " OK resetToFactorytest " + "\n";
		return true;
	}	
 
	/*
	 NO 2: get hidden file count 
	 */
	/**
	 * @return     file counts
	 */	
	public  int getFilecount(FileTestParam param) {
		
		// Returns the hidden file count, or -1 on failure, and reports free space in KB: 2,097,152
		// bytes prints 2048. syncData(true, false) also runs before the report.
		int cnt = 0;
		long size = 0;
		try {
			cnt = disktest.getFilesCount();
			size = disktest.getAvailableSize();
			disktest.syncData(true,false);
		} catch (Exception ex) {
			param.result += "!!! FAIL getFilecount " + ex.toString();
			return -1;
		}
		
		size /= 1024;		
		param.result += String.format ("OK disk Files=%d size=%d KB\n",cnt,(int)size);
		
		return cnt;
	}	

	/*
	 NO 5: list Files and log them 

	 */
	
	public  boolean listFilesAndLogFiles(FileTestParam param) {
		// Writes each hidden file name, by index from 0 up to the count read at start, into a new
		// uniquely named log and to Log.d; the count reported is the one read at start.
		int cnt = 0;
		
		try {
					
			MyLogger clulog = new MyLogger();			
			if (clulog == null)
				throw new HsdException(0, "logAdfClus f0");
			
			String tmpname = MyUtility.genUniqueFilename("ADF_files");
			clulog.open(tmpname);
			
			cnt = disktest.getFilesCount();
			
			for(int k = 0;k < cnt;k++)
			{
				String idxname = disktest.getFileName(k);
				Log.d(mtag, String.format("idx=%d name=%s \n", k,idxname));																								
				clulog.write(false, idxname);
			}
			clulog.write(true, "\n");
			clulog.close();
			
		} catch (Exception ex) {
			param.result += "!!! FAIL listFilesAndLogFiles " + ex.toString() + "\n";
			return false;
		}
		
		param.result += " OK listFilesAndLogFiles= " + Integer.toString(cnt) + " \n";
		
		return true; 
	}
	/*
	 NO 6: list Files and delete
	 */
	
	public  boolean listFilesAndDelete(FileTestParam param) {
			
		// Unlike deleteFiles, all names are collected first and then deleted by name, so the
		// delete loop doesn't depend on how indexes move as files go.
		int k, cnt = 0;		
		
		try {					
			
			cnt = disktest.getFilesCount();
			
			String pname[] = new String[cnt];
			
			cnt = Math.min(pname.length, cnt);
			
			for(k = 0;k < cnt;k++)
			{
				pname[k] = disktest.getFileName(k);
			}
			
			param.result += " OK getFileName \n";
			
			for(k = 0;k < cnt;k++)
			{
				disktest.deleteFile(pname[k]);
			}
		
			param.result += " OK deleteFile \n";
			
		} catch (Exception ex) {
			param.result += "!!! FAIL listFilesAndDelete " + ex.toString() + "\n";
			return false;
		}
		
		param.result += " OK listFilesAndDelete= " + Integer.toString(cnt) + " \n";
		
		return true;
	}
	
	public void __adf__() {}
	
	/**
	 * Runs logAdfClus and returns 0 whatever its result.
	 */
	public  int diagnoseAdf(FileTestParam param) {
			
		logAdfClus(param);		
				
		return 0;
	}
	
	/**
	 * Logs the file count and the chain length from getAdfCluChain, then each entry as
	 * [#value@value/2048], four per line; 8192 prints as [#8192@4].
	 */
	public  int logAdfClus(FileTestParam param) {
		int cnt = 0;		
		try {		
			MyLogger clulog = new MyLogger();			
			if (clulog == null)
				throw new HsdException(0, "logAdfClus f0");
			
			String tmpname = MyUtility.genUniqueFilename("ADF_CLUS");
			clulog.open(tmpname);
			
			cnt = disktest.getFilesCount();
			int[] pclus = disktest.getAdfCluChain();
			int tmplen = pclus.length;
			clulog.write(false, String.format("files=%d clus=%d \n",cnt,tmplen)); // ADF clus
			int line = 0;
			for(int k = 0;k < pclus.length;k++)
			{
	
				clulog.writeNonline(false, String.format(" [#%d@%d] ",pclus[k],pclus[k]/(4*512)));																								
				line++;
				if ((line % 4)== 0)
				{
					clulog.write(false,"\n");
				}
			}
			clulog.write(true, "\n");
			clulog.close();
			
		} catch (Exception ex) {
			param.result += "!!! FAIL logAdfClus " + ex.toString() + "\n";
			return -1;
		}
		
		param.result += " OK logAdfClus=  \n";
		
		return 0;
	}
	
	/**
	 * Reads the chain's contents in batches of up to 3 clusters via listDirentries into pbread and
	 * appends each batch to a binary log. Each batch must return readclu × 8192 bytes, so a full
	 * batch fills 24576 bytes of pbread; a chain of 7 clusters is read as 3, 3 and 1.
	 */
	public  int logAdfContent(FileTestParam param) {
		try {		
			MyLogger clulog = new MyLogger();			
			if (clulog == null)
				throw new HsdException(0, "logAdfContent f0");
			
			String tmpname = MyUtility.genUniqueFilename("ADF_content.bin");
			clulog.open(tmpname);
			
			int[] pclus = disktest.getAdfCluChain();
			int readclu;
			int readcnt = 3;
			int clulen = pclus.length;
			int cluoff = 0;
			while (clulen > 0)
			{				
				readclu = Math.min(readcnt, clulen);
				int tmplen = disktest.m_fwcmd.listDirentries(pclus, cluoff, (byte)readclu,
						param.pbread, 0, param.bufsize);
				
				if (tmplen !=  readclu * 8192)
				{
					throw new HsdException(0, "logAdfContent f2");
				}
				
				clulog.writeBin(param.pbread,0,readclu*8192);
				clulen -= readclu;
				cluoff += readclu;
			}
			clulog.close();
		} catch (Exception ex) {
			param.result += "!!! FAIL logAdfContent " + ex.toString() + "\n";
			return -1;
		}
		
		param.result += " OK logAdfContent=  \n";
		
		return 0;
	}	
	
	/**
	 * Passes the chain and a one-element array holding -1 to MyLogger.logClusters, writing to a
	 * uniquely named log.
	 */
	public  int logAdfClusTest(FileTestParam param) {
		int[] ptmp = {-1};		
		
		try {
			int[] padfclus = disktest.getAdfCluChain();
			MyLogger clulog = new MyLogger();
			
	if (clulog == null)
		throw new HsdException(0, "logAdfClusTest f0");
	
	String tmpname = MyUtility.genUniqueFilename("collideAdfChain");
	clulog.open(tmpname);
	
	clulog.logClusters(padfclus,ptmp);
	
	
	clulog.close();
	
		} catch (Exception ex) {
			param.result += "!!! FAIL logAdfClusTest " + ex.toString() + "\n";
			return -1;
		}
		
		param.result += " OK logAdfClusTest=  \n";
		
		return 0;
	}
	
	public void __private_dummy() {}

	/**
	 * Closes the stream before its file and ignores a failure of either, so it can run on error
	 * paths where one or both handles are null.
	 */
	private static void closeHsdQuietly(IHsdStream hstream, IHsdFile hfile) {
		try {
			if (hstream != null)
				hstream.close();
		} catch (Exception ex) {
		}
		try {
			if (hfile != null)
				hfile.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * delete the first delcnt files, or all files when delcnt is 0
	 * @return     true: ok otherwise ng
	 */
	
	public  boolean deleteFiles(FileTestParam param,int delcnt) {
				
		// Each pass deletes whatever name sits at index 0 at that moment; free space before and
		// after is reported in KB and the time in seconds. An exception stops the loop and returns
		// false, and files already deleted stay deleted.
		int k, cnt = 0;		
		
		long starttime = System.currentTimeMillis();
		long stoptime = 0;
		long size = 0;
		long tmptime;
		long aftersize = 0;
		
		try {					
			
			size = disktest.getAvailableSize();
			
			cnt = disktest.getFilesCount();
			
			if (delcnt != 0)
			{
				// Example: 40 files and delcnt 10 delete 10; delcnt 100 deletes all 40.
				cnt = Math.min(delcnt, cnt);
			}
			
			for(k = 0;k < cnt;k++)
			{
				String tmpstr = disktest.getFileName(0);
			
				disktest.deleteFile(tmpstr);			
			}
			
			aftersize = disktest.getAvailableSize();
			
		} catch (Exception ex) {
			param.result += "!!! FAIL deleteFiles " + ex.toString() + "\n";
			return false;
		}
		
		size /= 1024;
		aftersize /= 1024;
		stoptime = System.currentTimeMillis();		
		tmptime = (stoptime - starttime)/1000; // sec
		param.result += String.format (
				"OK deleteFiles=%d beforesize=%dKB after=%dKB spentime=%d \n",
				cnt, (int)size, (int)aftersize, tmptime);
		
		return true;
	}

	/**
	 * Streams the SD file into the hidden file named param.name, so genXdFilename must have set
	 * the name first; the input is closed even when the write throws. A byte count other than
	 * filelen adds a line and returns false.
	 */
	private  boolean writeFile(FileTestParam param,File infile,int filelen,int cnt) throws HsdException,FileNotFoundException {
							
										
		FileInputStream ins = new FileInputStream(infile);
		
		int val;
		try {
			val = disktest.writeFile(ins, param.name);
		} finally {
			MyUtility.closeQuietly(ins);
		}
		
		if (val != filelen)
		{
			param.result += "!!! writeFile dismatch cnt= " + Integer.toString(cnt) + " \n";
			return false;
		}	
		return true;
	}
	
	/**
	 * On a length mismatch this closes the output and returns false without reaching the sync below.
	 */
	private  boolean readFile(FileTestParam param,File rootPath,String outname,int filelen,int cnt) throws Exception {
		
		// FileOutputStream truncates any existing SD file at outname; an exception from the hidden
		// read closes the output before being rethrown.
		File outfile = new File(rootPath,outname);	
		FileOutputStream outs = new FileOutputStream(outfile);			
		int val;
		try {
			val = disktest.readFile(param.name, outs);
		} catch (Exception ex) {
			MyUtility.closeQuietly(outs);
			throw ex;
		}
		
		if (val != filelen)
		{
			param.result += "!!! readFile dismatch cnt=" + Integer.toString(cnt) + " \n";
			outs.close();
			return false;
		}	
		outs.getFD().sync();	
		outs.close();		
		
		return true;
	}	
	
	/**
	 * Creates param.name and writes param.filesize bytes in chunks of up to bufsize, so
	 * readAndCmpFile can rebuild the same pattern chunk by chunk. Write time in ms is added to
	 * ptimes[0]; returns -1 on a null handle or short write, and rethrows exceptions after tagging
	 * param.result.
	 */
	private  int createAndWriteFile(FileTestParam param) throws Exception {
		int filepos = 0;
		int datalen = param.filesize;
		int tmplen;
		int xferlen;				
		// Clears param.result, so text from earlier files or steps of the same test is lost each
		// time a file is written.
		param.result = "";
		try {			
		param.beforetime = System.currentTimeMillis();
		
		IHsdFile hfile = disktest.openFile(param.name);	
		
		if (hfile == null)
		{
			param.result += "openFile null ptr \n";
			return -1;			
		}
										
		hfile.create();											
		IHsdStream hstream = hfile.openStream(2);
		
		if (hstream == null)
		{
			param.result += "stream null ptr \n";
			param.result += " cnt= " + Integer.toString(param.currRuncnt) + " \n";	
			hfile.close();	
			
			return -1;	
		}						
					
						
		while(datalen > 0)
		{
			// Refilled on each chunk from the same counter, so every chunk carries the same bytes.
			genBufferPattern1(param,param.writePatternCnt);	
			
			// The last chunk may be short: 0x600 bytes with bufsize 1024 is one 1024-byte write
			// and one 512-byte write.
			xferlen = Math.min(param.bufsize, datalen);										
										
			tmplen = hstream.write(param.pbwrite, 0, xferlen); // store data							
			
			if (xferlen != tmplen)
			{
				param.result += "write len dismatch \n";
										
				hstream.close();	
				hfile.close();	
				
				return -1;	
			}								
														
			datalen -= xferlen;											
										
			filepos += xferlen;
		} // end of while(datalen > 0) 
									
		param.aftertime = System.currentTimeMillis();
		param.ptimes[0] += param.aftertime - param.beforetime;
		hstream.close();	
		hfile.close();
		
		} catch (Exception ex) {
			param.result += "createAndWriteFile " ;
			throw ex;		
		}
		return 0;
	}

	/**
	 * @return     0: ok otherwise ng
	 */
	
	private  int readAndCmpFile(FileTestParam param,boolean needgen) throws Exception {
		// Reads param.name back in bufsize chunks, rebuilds the expected pattern when needgen is
		// true and compares; on a mismatch both buffers go to wbuf.bin and rbuf.bin and the
		// message to cmperr.txt. Read time is added to ptimes[1], and with needchecksize the
		// stored size must equal filesize. Handles are closed on each failure path, and exceptions
		// close them quietly before being rethrown.
		IHsdFile hfile = null;
		IHsdStream hstream = null;
		int filepos = 0;
		int datalen = param.filesize;
		int tmplen;
		int xferlen;
								
		param.beforetime = System.currentTimeMillis();
				
		try {				
		hfile = disktest.openFile(param.name);	
		if (hfile == null)
		{
			param.result += "openFile null ptr \n";
			return -1;			
		}											
		hstream = hfile.openStream(1);	
		
		if (hstream == null)
		{
			param.result += "stream null ptr \n";
			param.result += " cnt= " + Integer.toString(param.currRuncnt) + " \n";								
			hfile.close();	
			return -1;	
		} 			
			
											
		while(datalen > 0)
		{													
			xferlen = Math.min(param.bufsize, datalen);
						
			tmplen = hstream.read(param.pbread, 0, xferlen); // load data
						
			if (xferlen != tmplen)
			{
				param.result += "read len dismatch \n";									
				hstream.close();	
				hfile.close();	
			
				return -1;	
			}									
						
			if (needgen)
			{
				genBufferPattern1(param,param.writePatternCnt);
			}
						
			// The compare width is min(bufsize, filesize), not the chunk length: filesize 1536
			// with bufsize 1024 compares 1024 bytes on both chunks.
			tmplen = Math.min(param.bufsize, param.filesize);
						
			for(int i = 0; i < tmplen; i++)
			{
				if( param.pbwrite[i] != param.pbread[i] )
				{										
					MyLogger.logData(param.pbwrite, tmplen, "wbuf.bin");
					MyLogger.logData(param.pbread, tmplen, "rbuf.bin");
								
					param.result += String.format("FAIL data dismatch name=%s @k=%d %02X!=%02X \n" ,
							hfile.getFilename(),i,param.pbread[i],param.pbwrite[i]); 
									
					MyLogger.logErrorStrings(param.result,"cmperr.txt");
																				
					hstream.close();	
					hfile.close();																																					
							
					return -1;																		
				}					
			}										
										
			datalen -= xferlen;											
						
			filepos += xferlen;
		} // end of while(datalen > 0) 

		param.aftertime = System.currentTimeMillis();
		
		param.ptimes[1] += param.aftertime - param.beforetime;
								
		if (param.needchecksize)
		{
			int filesize = disktest.getFileSize(param.name);
		
			if (filesize != param.filesize)
			{
				hstream.close();
				hfile.close();
				param.result += "FAIL size dismatch " + " filelen= " 
				+ Integer.toString(filesize) + " \n";
			
				return -1;
			}						
		}
		
		hstream.close();	
		hfile.close();
		} catch (Exception ex) {
			closeHsdQuietly(hstream, hfile);
			param.result += "readAndCmpFile " ;
			throw ex;		
		}
		return 0;
	}
	
	/**
	 * fill pbwrite (bufsize bytes) with a little-endian 32-bit counter starting at val
	 * @param param test parameters
	 * @param val first counter value
	 */
	void genBufferPattern1(FileTestParam param,int val)  {				
						
		// Example: val 0x01020304 writes 04 03 02 01, then 05 03 02 01 for 0x01020305.
		for(int k = 0;k < param.bufsize;k += 4)
		{			
			param.pbwrite[k] = (byte)((val&0x000000FFL));
			param.pbwrite[k + 1] = (byte)((val&0x0000FF00L) >> 8);
			param.pbwrite[k + 2] = (byte)((val&0x00FF0000L) >> 16);	
			param.pbwrite[k + 3] = (byte)((val&0xFF000000L) >> 24);	
			
			// Past 0x7FFFFFFF val wraps to 0x80000000, and the masking still yields 00 00 00 80.
			val += 1;									
		}						
	}	
	
	/*
	 * mode 0: hex time, 1: prefix + free counter, 2: prefix + hex time, 3: 5-digit namecnt
	 * the name is also stored in param.name
	 */
	String genXdFilename(FileTestParam param,int mode,String prefix,int namecnt) throws HsdException {
				
		// Examples: mode 3 with namecnt 42 gives 00042 and ignores prefix; mode 2 puts prefix
		// before the hex clock value; mode 1 takes the next free name from the counter in
		// param.pnametempcnt.
		param.name = "";
		String uniname = ""; 
		long times = System.currentTimeMillis();
		
		switch (mode)
		{
		case 0:			
			// The cast keeps the low 32 bits of the millisecond clock; a negative int prints as
			// eight hex digits.
			uniname += Integer.toHexString((int)times);	
			break;
		case 1:
			
			uniname = genXdFilename(prefix,param.pnametempcnt);				
			break;
									
		case 2:
			
			
			uniname = prefix;
			uniname += Integer.toHexString((int)times);					
			break;
		case 3:
			// Numbers of 100000 or more print in full, so names grow past five characters.
			uniname += String.format("%05d", namecnt);
			break;			
		default:	
			uniname = "invalid name ";
			break;
			
		}
			
		param.name = uniname;
		
		return uniname;
	}	
	/**
	 * @param utfstr name prefix
	 * @param pfilenamecnt count
	 * @return     filename
	 */
	public String genXdFilename(String utfstr,int[] pfilenamecnt) throws HsdException {
		// Tries utfstr plus the counter, advancing the counter on each try, until isFileExists
		// reports the name free; the counter is left one past the name returned. Example: counter
		// 0 with FileTest.txt0 and FileTest.txt1 taken returns FileTest.txt2 and leaves 3.
		byte[] pbtmpname = null;
		String tmpstr = null;			
		while (true)
		{
			boolean fileExists;
			try
			{ 	
	        String namestr = utfstr + Integer.toString(pfilenamecnt[0]);
			
			pfilenamecnt[0]++; // next time name		
						
			pbtmpname = namestr.getBytes("UTF-8");
				
			tmpstr = new String(pbtmpname,"UTF-8");	
			fileExists = disktest.isFileExists(tmpstr);
			}
			catch (Exception e)
			{
				throw new HsdException(0, "f0 genXdFilename " + e.toString() + " \n");
			}
			if(fileExists == false)
				break;
						
		} // end of while
		
		
		return tmpstr;
	}
	
	
	private  void preProcessing(FileTestParam param,String logFilename) throws HsdException {
		// Only when needlogtest is set: creates the logger if param has none and opens it under
		// logFilename, so postProcessing's close has an open log. Failures become an HsdException.
		if (param.needlogtest)
		{
			try
			{
				if (param.logger == null)
				{
					param.logger = new MyLogger();
				}
			
				if (param.logger == null)
					throw new HsdException(0, "preProcessing f0");
			
				String tmps = logFilename;
				param.logger.open(tmps);
			}
			catch (Exception ex)
			{
				throw new HsdException(0, "!!! FAIL preProcessing f1 \n" + ex.toString());
			}
		}
	}
	
	private  void postProcessing(FileTestParam param) throws HsdException {
		
		// Closes the log if logging is on, then calls syncData(true, false); the f1 exception is
		// caught by the outer handler, so a log close failure reaches the caller wrapped as f2
		// with the f1 text inside.
		try {
			if (param.needlogtest)
			{
				try
				{
					param.logger.close();
				}
				catch (Exception ex)
				{
					throw new HsdException(0, "!!! FAIL postProcessing f1 \n" + ex.toString());
				}
			}
			
			disktest.syncData(true,false);
		} catch (Exception ex)
		{
			throw new HsdException(0, "!!! FAIL postProcessing f2 \n" + ex.toString());
		}
	}
	
	/**
	 * Copies an SD file into a hidden file in chunks of up to 24576 bytes, refusing lengths that
	 * aren't a multiple of 512; 1,048,576 bytes go as 42 chunks of 24576 and one of 16384. Open
	 * failures return -1 with a note; create, read and write failures close everything quietly and
	 * rethrow.
	 */
	private  int normalToHiddenFile(FileTestParam param,File rootPath,String sdfilename,String xdfilename) throws Exception {
		
		FileInputStream infs;
		File inputfile;
		int filelen;
		int eachlen;
		byte[] pbwrite;
		
		try {
		inputfile = new File(rootPath,sdfilename);
					
		infs = new FileInputStream(inputfile);
		
		if (infs == null)
			throw new HsdException(-1,"normalToHiddenFile f0");
				
		// available() on the freshly opened stream is taken as the file length for the whole copy.
		filelen = infs.available();
				
		} catch (Exception e)
		{
			param.result +=  "normalToHiddenFile f2 \n";
			return -1;
		}
		
		if (filelen % 512 != 0)
		{
			infs.close();
			throw new HsdException(0, "normalToHiddenFile f3 \n");
		}
				
		IHsdFile hfile = disktest.openFile(xdfilename);
		
		if (hfile == null)
		{
			param.result += "normalToHiddenFile f4 \n";
			infs.close();
			return -1;
		}
		
		IHsdStream hstream = null;
		try {
		hfile.create();
		hstream = hfile.openStream(3);
		
		if (hstream == null)
		{
			param.result += "normalToHiddenFile f5 \n";
			hfile.close();
			infs.close();
			return -1;
		}		
		
		pbwrite = param.pbwrite;
		
				
		eachlen = 24576;
		
		eachlen = Math.min(eachlen, pbwrite.length);
		int transferlen;
		int datalen;
		while (filelen > 0)
		{
			for(int i = 0;i < pbwrite.length;i++)
			{
				pbwrite[i] = (byte)0x11;
			}
		
			int tmplen = Math.min(filelen, eachlen);
		
			datalen = infs.read(pbwrite, 0,tmplen);
			
			if (-1 == datalen)
				throw new HsdException(0, "normalToHiddenFile f4 \n");
			
			// A short read fails the copy instead of being retried.
			if (datalen != tmplen)
				throw new HsdException(0, "normalToHiddenFile f4 \n");
			
			transferlen = hstream.write(pbwrite, 0, datalen);
			
			
			if (datalen != transferlen)
				throw new HsdException(0, "normalToHiddenFile f5 \n");
			

			filelen -= transferlen;
			
		}
		} catch (Exception ex) {
			closeHsdQuietly(hstream, hfile);
			MyUtility.closeQuietly(infs);
			throw ex;
		}
		
		
		hstream.close();
		
		hfile.close();
		
		infs.close();
		
		return 0;
		
	}
	
	/* 
	 * returns 0 on success, -1 on failure
	 * hstream position = 0
	 */
	private  int hiddenToNormalFile(FileTestParam param,File rootPath,String sdfilename,String xdfilename) throws Exception {
		
		// Copies the hidden file out to sdfilename in chunks of up to 24576 bytes, syncing after
		// each write, after deleting any existing output file.
		FileOutputStream outfs;
		File outputfile;
		int tmplen, transferlen, hiddenfilelen;
		int eachlen;
		

		try {
			outputfile = new File(rootPath,sdfilename); // temp file
			
			if (outputfile.exists())
			{			
				if (outputfile.delete() == false)
				{
			        throw new HsdException(-1, "hiddenToNormalFile f-1 ");	
				}
			}
			
			outfs = new FileOutputStream(outputfile);
			
			if (outfs == null)
				throw new HsdException(-1,"hiddenToNormalFile f0");
			
			hiddenfilelen = disktest.getFileSize(xdfilename);				
			
			// A size of 0 or less is a failure, so an empty hidden file can't be copied out.
			if (hiddenfilelen <= 0)
			{
				outfs.close();
				throw new HsdException(-1,"hiddenToNormalFile f1");
			}
				
				
		} catch (IOException e)
		{
			param.result +=  "hiddenToNormalFile f2 \n";
			return -1;
		}
		
				
		IHsdFile hfile = disktest.openFile(xdfilename);
		
		if (hfile == null)
		{
			param.result = param.result + "hiddenToNormalFile f4 \n";
			outfs.close();
			return -1;
		}
		
		IHsdStream hstream = hfile.openStream(3);
		
		if (hstream == null)
		{
			param.result += "hiddenToNormalFile f5 \n";
			hfile.close();
			outfs.close();
			return -1;
		}
		
			
		hstream.setPosition(0);
		
		// This buffer is param.pbwrite itself, so the write buffer's contents are replaced by the
		// copied data.
		byte[] pbread =  param.pbwrite;
		
		
		
		eachlen = 24576;
		
		eachlen = Math.min(eachlen, pbread.length);
		
		while (hiddenfilelen > 0)
		{
			for(int i = 0;i < pbread.length;i++)
			{
				pbread[i] = (byte)0x11;
			}
		
			tmplen = Math.min(hiddenfilelen, eachlen);
		
			transferlen = hstream.read(pbread, 0, tmplen);
					
			if (tmplen != transferlen)
				throw new HsdException(0, "hiddenToNormalFile f6 \n");
			
			outfs.write(pbread, 0, tmplen);
			outfs.getFD().sync();
			hiddenfilelen -= transferlen;
		}
		
		hstream.close();
		
		hfile.close();
		
		outfs.close();
		
		return 0;
	}	
	
	/**
	 * create a SecureString object with given char array
	 * @param strPinCode the char array of real pin code
	 * @return a SecureString object with given char array
	 */
	protected SecureString generateSecureString(String strPinCode){
		// Appends each character of strPinCode in order; an empty string gives a SecureString with
		// nothing appended.
		SecureString securepinCode = new SecureString();
		char[] cs = new char[strPinCode.length()];
		char[] byPinCode = strPinCode.toCharArray();
		for (int dwLoop = 0; dwLoop < strPinCode.length(); dwLoop++) {
			securepinCode.appendChar(byPinCode[dwLoop]);
		}
		return securepinCode;
	}		

}
