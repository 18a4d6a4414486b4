/*
 * Runs a set of device tests against a SecureSdDisk2 instance and reports the results as text in
 * an Android TextView. A caller must call initial first. It initializes the disk object and sets
 * the initsts flag, and runTests does nothing until that flag is set. runTests then opens a
 * session once per instance with a fixed pin and passes control through a file, key or crypto
 * group method to one test. The tests share the two byte buffers made in the constructor and build
 * their report by appending to pmymsg[0], a one-element array used as a mutable string that
 * runTests finally copies into the TextView.
 */
package com.midavan.sfs2;

import android.widget.TextView;

import com.ecom.crypto.SecureString;
import com.ecom.hsd.HsdException;
import com.ecom.hsd.IHsdFile;
import com.ecom.hsd.IHsdStream;
import com.midavan.common.MyUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Each instance owns the single SecureSdDisk2 object created by its constructor, and every test
 * method works through that object's file, key and crypto calls.
 */
public class SfsII_Tests {
    /**
     * While this is zero, the next runTests call opens a session and increments it, so later calls
     * on the same instance reuse the first session.
     */
    protected int startsessions = 0;
    protected int testLoops = 10;
    /**
     * Base size for baiscBigFile. Shifted left by 3 it gives 1,048,576 bytes, the target length of
     * the large-file test.
     */
    protected final int CommonBuffer128K = 131072; // 0x20000;
    protected final int CommonBuffer32K = 32768; // 0x8000;
	protected final int CommonBuffer20K=20480; // 0x5000;
    protected final int CommonBuffer15K=15360; // 0x3C00;
    protected final int CommonBuffer8K=8192; // 0x2000;
    /**
     * Set only after sfs.initial() returns without an HsdException. runTests checks it before
     * doing anything else.
     */
    protected boolean initsts=false;
    protected SecureSdDisk2 sfs;
    /**
     * Shared scratch buffers. Every test that uses them refills the write buffer and zeroes the
     * first 24,576 bytes of the read buffer before use, because the previous test leaves its data
     * there.
     */
    protected byte[] m_pbCmndBuffer;
    protected byte[] m_pbResponseBuffer;
   
	public SfsII_Tests()
	{
		 // The disk object is created here, so initial's null check passes for instances built by
		 // this constructor.
		 sfs = new SecureSdDisk2();
	        
	        // Both buffers hold 25,088 bytes, which leaves room for the 24,576-byte transfers the
	        // buffer tests perform.
	        m_pbCmndBuffer = new byte[25088];
	        m_pbResponseBuffer = new byte[25088];	      
	}
    
    public boolean initial(TextView msg, String[] pmymsg) throws Exception
    {
    	// Returns false when sfs is null or when sfs.initial() throws an HsdException, writing the
    	// reason to msg. Any other exception from sfs.initial() propagates to the caller, as the
    	// throws clause allows.
    	boolean fun_result =false;
    	if (sfs == null) {
             msg.setText("null ptr");
         } else {
             // The flag is cleared first so that a failed re-initialization blocks runTests even
             // if an earlier call succeeded.
             initsts = false;

             try {
                 sfs.initial();
             } catch (HsdException ex) {
                 msg.setText(ex.toString());
                 initsts = false;
                 return fun_result;
                 
             }
             initsts = true;
             fun_result =initsts;
         }
    	return fun_result;
    	
    }
    
    public boolean runTests(TextView msg, String[] pmymsg, int which, int loops)
    {
    	boolean fun_result =false;
    	// Without a successful initial call, the error text is shown and false is returned.
    	if (!initsts) {
    		String tmp ="initial fail \n";
            msg.setText(tmp);
            
        } else {
            // The pin is rebuilt on every call but used only when no session has been opened yet.
            SecureString pincode = generateSecureString("Acme SD Card");
            try {
                if (startsessions == 0) {
                    // startSession runs at most once per instance. pmymsg[0] is assigned here
                    // rather than appended, so the session message starts the report; when the
                    // session already exists, pmymsg[0] keeps whatever the caller put in it.
                    sfs.startSession(pincode, 120000L);
                    pmymsg[0]=" start session ok \n";
                    startsessions++;
                }

                // The group is chosen by this local value, so as written each call runs the file
                // group. A value of 1 selects key_mainTests and 2 selects cryptoTests.
                int selIndex = 0; 
                switch (selIndex) {
                    case 0: // file
                        file_mainTests(msg, pmymsg,selIndex,loops);
                        break;
                    case 1: // key
                        key_mainTests(msg, pmymsg,selIndex,loops);
                        break;
                    case 2: // crypto
                        cryptoTests(msg, pmymsg,selIndex,loops);
                        break;                  
                }

            } catch (Exception ex) {
            	// On any exception from the session or a group, the accumulated report, a
            	// separator and the exception text are shown together and false is returned.
            	String tmp="";
            	tmp+=pmymsg[0];
            	tmp+="====";
            	tmp+=ex.toString();
                msg.setText(tmp);
                return fun_result;
            }
            // On success the whole accumulated report is shown. Failures reported by individual
            // tests appear inside this text, because the group method's boolean is not checked
            // here.
            msg.setText(pmymsg[0]);
            
            fun_result=true;
        }
    	
    	return fun_result;
    	
    }
    
    
    
    //=====================================
    //====== file test ==========
    //=====================================
 
    
    protected void ___file_dummy() {

    }
    
    
    public boolean file_mainTests(TextView msg, String[] pmymsg, int which, int loops) {
    	boolean fgSuccess=false;
    	// Local selector. With value 1 the deleteFile test runs; the other case values map to the
    	// remaining file tests.
    	int selIndex=1;
        try {
            switch (selIndex) {
                case 0:
                    manyFile(msg, pmymsg,selIndex,loops);
                    break;
                case 1:
                    deleteFile(msg, pmymsg,selIndex,loops);
                    break;
                case 2:
                    baseApi(msg, pmymsg,selIndex,loops);
                    break;
                case 3:
                    accessFat(msg, pmymsg,selIndex,loops);
                    break;
                    case 4: baiscBigFile(msg,pmymsg,selIndex,loops); break;
                    case 5: writeReadFile(msg,pmymsg,selIndex,loops); break;
                    case 6: normalFilePerformance(msg,pmymsg,loops); break;
            }
        } catch (Exception ex) {
        	// An exception that escapes a test is reported with sfs.getLasterror() appended,
        	// placing the disk object's own last error next to the Java exception.
        	pmymsg[0] += ex.toString();
            pmymsg[0] += "\n";
            pmymsg[0] += sfs.getLasterror();
            pmymsg[0]+=" \n";
            return fgSuccess;
        }
        
        // This marker is appended whenever no exception escapes, including when the selected test
        // returned false. That outcome appears only in the test's own message.
        pmymsg[0]+="finish fileTests \n ";
        fgSuccess=true;
        return fgSuccess;
    }

    

    /*
     * Writes an 0xFF pattern to the FAT of the given clusters, reads it back
     * and compares both buffers.
     */
    public boolean accessFat(TextView msg, String[] pmymsg, int which, int loops)  {
    	boolean fun_result = false;
        int bufsize = 24576;
        byte[] pbwrite = m_pbCmndBuffer;
        byte[] pbread = m_pbResponseBuffer;

        for (int k = 0; k < bufsize; k++) {
            pbwrite[k] = (byte) 0xFF;
        }
        for (int k = 0; k < bufsize; k++) {
            pbread[k] = (byte) 0;
        }
        
        // The same cluster array, offset 0 and clus value are passed to both writeFatAlign and
        // readFat, so the read uses exactly the arguments of the write.
        int []permuteclus={5,6,7};
        byte clus = 2;
        int datalen=0;
	           
        try {
        	// test read , write alignment
            sfs.m_fwcmd.writeFatAlign(permuteclus, 0, clus, pbwrite, 0, bufsize);
            datalen = sfs.m_fwcmd.readFat(permuteclus, 0, clus, pbread, 0, bufsize);
        } catch (IOException ioex) {
        	pmymsg[0]+=" FAIL, accessFat "+ioex.toString()+" \n";
            return fun_result;
        } catch (HsdException ex) {
        	pmymsg[0]+=" FAIL, accessFat "+ex.toString()+" \n";
            return fun_result;
        }
        // Only datalen bytes, the count that readFat returns, are compared. If readFat reports
        // fewer bytes than were written, only that prefix is checked.
        int mismatchPos = isBufferEqual(pbwrite, pbread, datalen);
        if (mismatchPos != 0) {
        	pmymsg[0]+="accessFat cmp fail at= "+ Integer.toString(mismatchPos)+" \n";
            fun_result =false;
        } else {
        	pmymsg[0]+="OK,accessFat \n";
            fun_result =true;
        }

       
        return fun_result;
    }
    
    public boolean writeReadFile(TextView msg, String[] pmymsg, int which, int loops)
    {
    	
    	return true;
    }
    
    public boolean manyFile(TextView msg, String[] pmymsg, int which, int loops) {
    	boolean fgSuccess=false;
    	int len;
    	int runcnts=0;
    	// Each file name is this prefix plus the running counter, so the files get suffixes 0 and
    	// 1 on every run.
    	String fixutfstr="123456789AAAAAA";
        int bufsize = 24576;
        byte[] pbwrite = m_pbCmndBuffer;
        byte[] pbread = m_pbResponseBuffer;
        len = bufsize;
        for (int k = 0; k < bufsize; k++) {
            pbwrite[k] = (byte) 'A';
        }
        for (int k = 0; k < bufsize; k++) {
            pbread[k] = (byte) 0;
        }

       
       
        try {
        	int datalen=0;

            // The loop runs two iterations. runcnts is incremented before the fill below, so the
            // first file gets bytes of value 66 ('B') and the second gets 67 ('C'), giving the two
            // files different contents.
            for (int k = 0; k < 2; k++) {
                String tmpstr = fixutfstr
                        +Integer.toString(runcnts);
                runcnts++;
                IHsdFile hfile = sfs.openFile(tmpstr);

                if (hfile == null) {
                    pmymsg[0]+=("null ptr \n");
                    pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                    return false;
                } else {
                    // create is called before openStream. The stream opened with argument 3 is
                    // then used for both writing and reading.
                    hfile.create();
                    IHsdStream hstream = hfile.openStream(3);

                    if (hstream == null) {
                        pmymsg[0]+=("stream null ptr \n");
                        pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                        return false;
                    }
                    //
                    // Write
                    //
                    for (int i = 0; i < bufsize; i++) {
                        pbwrite[i] = (byte) (65 + runcnts);
                    } // for write

                    // A write counts as failed unless the stream reports the full len bytes; there
                    // is no retry for a partial write.
                    datalen = hstream.write(pbwrite, 0, len);
                    if (len != datalen) {
                        pmymsg[0]+=("write len dismatch \n");
                        pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                        return false;
                    }

                    // Rewinds to offset 0 so that the read returns the bytes just written instead
                    // of starting where the write ended.
                    hstream.setPosition(0);
                    // Read
                    datalen = hstream.read(pbread, 0, len);
                    // A short read fails the test before any comparison is made.
                    if (len != datalen) {
                        pmymsg[0]+=("read len dismatch \n");
                        pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                        return false;
                    }
                    // The stream is closed before comparing, so returning on a mismatch leaves no
                    // stream open.
                    hstream.close();
                    int mismatchPos = isBufferEqual(pbwrite, pbread, datalen);
                    if (mismatchPos != 0) {
                    	pmymsg[0]+="manyFile cmp fail at= "+ Integer.toString(mismatchPos)+" \n";
                        
                        return false;
                    }
                    // check
                } // has hfile
            } // for

            
        } catch (Exception ex) {
        	pmymsg[0]+=" FAIL, manyFile "+ ex.toString()+" \n";
            return fgSuccess;
        }
    	
    	pmymsg[0]+="OK,manyFile \n";
    	
    	fgSuccess=true;
    	return fgSuccess;
    }
    
    public boolean deleteFile(TextView msg, String[] pmymsg, int which, int loops)  {
    	boolean fun_result = false;
    	int len;
    	int runcnts=0;
    	String fixutfstr="01234564789AAAAAA";
    	// Counter shared by the loop's genFilename calls. Element 0 holds the next suffix to try,
    	// so the second file starts searching after the first file's number.
    	int []pnamecnt=new int[2];
        int bufsize = 24576;
        byte[] pbwrite = m_pbCmndBuffer;
        byte[] pbread = m_pbResponseBuffer;
        len = bufsize;
        for (int k = 0; k < bufsize; k++) {
            pbwrite[k] = (byte) 'A';
        }
        for (int k = 0; k < bufsize; k++) {
            pbread[k] = (byte) 0;
        }

        try {
        	int datalen=0;

            for (int k = 0; k < 2; k++) {
                // genFilename skips names that already exist on the disk, so each iteration picks
                // a name that was absent at the time of the check.
                String tmpstr = genFilename(fixutfstr,pnamecnt);
                IHsdFile hfile = sfs.openFile(tmpstr);
                if (hfile == null) {
                	pmymsg[0]+=("null ptr \n");
                	pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                    return false;
                } else {
                    hfile.create();
                    IHsdStream hstream = hfile.openStream(3);

                    if (hstream == null) {
                    	pmymsg[0]+=("stream null ptr \n");
                    	pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                        return false;
                    }
                    //
                    // Write
                    //
                    for (int i = 0; i < bufsize; i++) {
                        // Every byte is 65 ('A'), the same value the buffer was prefilled with.
                        pbwrite[i] = (byte) (65 + 0);
                    } // for write

                    datalen = hstream.write(pbwrite, 0, len);
                    
                    if (len != datalen) {
                        pmymsg[0]+=("write len dismatch \n");
                        pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                        return false;
                    }

                    hstream.setPosition(0);
                    // Read
                    datalen = hstream.read(pbread, 0, len);
                    if (len != datalen) {
                    	pmymsg[0]+=("read len dismatch \n");
                    	pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                        return false;
                    }
                    
                    int mismatchPos = isBufferEqual(pbwrite, pbread, datalen);
                    if (mismatchPos != 0) {
                    	pmymsg[0]+="manyFile cmp fail at= "+ Integer.toString(mismatchPos)+" \n";
                        // On a mismatch the stream is closed before returning, and the file stays
                        // on the disk.
                        hstream.close();
                        return false;
                    }
                    // check
                    // delete
                    hfile.delete();
                    hstream.close();

                } // has hfile
            } // for

           
        } catch (Exception ex) {
        	pmymsg[0]+=" FAIL, deleteFile "+ ex.toString()+" \n";
            return fun_result;
        }
    	
    	pmymsg[0]+="OK,deleteFile \n";
    	
    	fun_result=true;
    	return fun_result;
    	
    }
    
    public boolean baiscBigFile(TextView msg, String[] pmymsg, int which, int loops) {
    	boolean fgSuccess=false;
    	int runcnts=0;
    	String name="A.txt";
    	int filepos=0;
    	long[] ptimes= new long[2];
        int bufsize = 24576;
        byte[] pbwrite = m_pbCmndBuffer;
        byte[] pbread = m_pbResponseBuffer;
        for (int k = 0; k < bufsize; k++) {
            pbwrite[k] = (byte) 'B';
        }
        for (int k = 0; k < bufsize; k++) {
            pbread[k] = (byte) 0;
        }

       
       
        try {
        	int datalen=0;
        	// 131072 shifted left by 3 is 1,048,576 bytes. The loops below advance in 24,576-byte
        	// steps and stop only when datalen reaches zero or below, so they run 43 times. After
        	// 42 steps 16,384 bytes remain, a 43rd full chunk follows, and 1,056,768 bytes reach
        	// the file.
        	int testlen=CommonBuffer128K<<3;
        	IHsdFile hfile = sfs.openFile(name);
            if (hfile == null) {
            	pmymsg[0]+=("null ptr \n");
            	pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                return false;
            } 
            // The name A.txt is fixed, so every run opens the same file. As in the other tests,
            // create comes before openStream.
            hfile.create();
            IHsdStream hstream = hfile.openStream(3);
            	
            if (hstream == null) {
            	pmymsg[0]+=("stream null ptr \n");
            	pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                return false;
            }
            // write whole the file 
            datalen=testlen;
            
            hstream.setPosition(0);
            
            // Timing covers only the write loop. The nanoTime difference divided by 1000 gives
            // microseconds, stored in ptimes[0].
            long beforetmp=System.nanoTime();
            
            while(datalen>0)
            {
            	int getLen = hstream.write(pbwrite, 0, bufsize);

                if (bufsize != getLen) {
                	pmymsg[0]+=("write eachlen dismatch \n");
                	pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                    return false;
                }
                datalen-=bufsize;
                filepos += bufsize;
                // After each chunk the position is set explicitly to the running offset filepos,
                // so the next write starts right after the previous one whatever the stream does
                // with its own position.
                hstream.setPosition(filepos);
            }
            
            
            ptimes[0]=(System.nanoTime()-beforetmp)/1000;


            
        	// Both counters are reset so that the read pass walks the same 43 offsets, starting
        	// from zero.
        	filepos=0;
        	datalen=testlen;
        	
            hstream.setPosition(0);
            
            beforetmp=System.nanoTime();

            while(datalen>0)
            {

                // Each read must return the full 24,576 bytes. The last of the 43 reads runs 8,192
                // bytes past the 1,048,576 target but stays within the 1,056,768 bytes written.
                int getLen=hstream.read(pbread, 0, bufsize);

                if(bufsize!=getLen)
                {
                	pmymsg[0]+=("read eachlen dismatch \n");
                    
                	pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                    return false;
                }

                
                datalen-=bufsize;
                filepos+=bufsize;
                
                hstream.setPosition(filepos);

                // Each chunk is compared with the whole write buffer, which still holds the 'B'
                // pattern because nothing changes it during this test.
                int mismatchPos = isBufferEqual(pbwrite,pbread, bufsize);
                if (mismatchPos != 0) {
                	pmymsg[0]+="baiscBigFile cmp fail at= "+ Integer.toString(mismatchPos)+" \n";
                    
                    return false;
                }

                
            }//read while
                   
            // ptimes[1] holds the read time in microseconds. It includes the cost of the
            // comparisons made inside the loop.
            ptimes[1]=(System.nanoTime()-beforetmp)/1000;

            hstream.close();

        } catch (Exception ex) {
        	pmymsg[0]+=" FAIL, deleteFile "+ ex.toString()+" \n";
            return false;
        }
    	
        
        // Both timings are cast to int to build the report lines.
        pmymsg[0]+=" perform w= "+ Integer.toString((int)ptimes[0])+"\n";
        pmymsg[0]+=" perform r= "+ Integer.toString((int)ptimes[1])+"\n";
        
    	
    	pmymsg[0]+="OK,baiscBigFile \n";
    	
    	fgSuccess=true;
    	return fgSuccess;
    }

    public boolean normalFilePerformance(TextView msg, String[] pmymsg, int loops){
    	return true;
    }
    
    
    
    //=====================================
    //====== basic api ==========
    //=====================================
    protected void ___baseApi_dummy() {

    }

    public boolean baseApi(TextView msg, String[] pmymsg, int which, int loops) {
        return true;
    }

    //=====================================
    //====== key test ==========
    //=====================================
    protected void ___keyApi_dummy() {

    }

    
    public boolean key_mainTests(TextView msg, String[] pmymsg, int which, int loops){
    	boolean fun_result=false;
    	// The case is fixed by this local value; with 2, keyApiTest runs.
    	int i = 2;
    	try       
    	{            
    		switch(i)                
    		{ 
    			case 0:
    				changePincodeTest_27(msg,pmymsg,loops);
    				break;                    
    			case 1:					
    				deleteKeyTest(msg,pmymsg,loops);                        
    				break; 
    			case 2:					
    				keyApiTest(msg,pmymsg,loops);                        
    				break;
    			case 5:					
    				genKeyTest(msg,pmymsg,loops); 
                    break;                  
    		}         
    	} 
    	catch(Exception ex)    
    	{
    		// As in file_mainTests, an escaping exception is reported together with
    		// sfs.getLasterror().
    		pmymsg[0]+=(ex.toString());
            pmymsg[0]+=("\n");
            pmymsg[0]+=sfs.getLasterror();
            pmymsg[0]+=(" \n");
            return fun_result;
    	} 
    	pmymsg[0]+="finish key_mainTests \n ";
    	fun_result=true;    
    	return fun_result;

    }
    
    
    public boolean keyProcessApi(TextView msg, String[] pmymsg, int which, int loops){
    	boolean fun_result = false;
        int bufsize = 24576;
        byte[] pbwrite = m_pbCmndBuffer;
        byte[] pbread = m_pbResponseBuffer;
        for (int k = 0; k < bufsize; k++) {
            pbwrite[k] = (byte) 'A';
        }
        for (int k = 0; k < bufsize; k++) {
            pbread[k] = (byte) 0;
        }
      
       
    	// Cluster list passed to listDirentries, which writes into pbread. The test passes when
    	// the call throws nothing, since the returned data is not inspected.
    	int []permuteclus={9,10,11};
    				
		byte retnow=1;
		
		try {
			sfs.m_fwcmd.listDirentries(permuteclus, 0, retnow, pbread, 0, bufsize);
			
		} catch (Exception ex) {
        	pmymsg[0]+=" FAIL, baseApi "+ ex.toString()+" \n";
            return fun_result;
        }
      

        pmymsg[0]+="OK,baseApi \n";
        fun_result=true;
        return fun_result;

    }
    
    // ====================================
    public boolean changePincodeTest_27(TextView msg, String[] pmymsg, int loops)    
    { 
    	boolean fun_result=false;
    	// Three pins are built: the correct one, a wrong one and the replacement set during the
    	// test. The correct pin is set again at the end.
    	SecureString pincodeCorrect = generateSecureString("Acme SD Card");
    	SecureString wrongpincode = generateSecureString("SD Card");
    	SecureString changedpincode = generateSecureString("Acme SD");
    	boolean wrongAccepted = false;
    	int cnts = 1;
    	// cnts starts at 1 and is post-decremented, so the body runs exactly once.
    	while(cnts-- > 0){ 
        
	    	try{
	    		// Before change password    
	    		pmymsg[0] = ("test pincode before change \n");
	    		sfs.verifyPinTest(pincodeCorrect);
	    		pmymsg[0] = ("OK pincode before change \n"); 
	    		// Change password
	    		pmymsg[0] = ("test change pincode \n");
	    		sfs.changePinCode(changedpincode); 
	    		sfs.verifyPinTest(changedpincode);
	    		pmymsg[0] = ("OK change pincode \n"); 	

	    	}catch(Exception ex)
	    	{
	    		pmymsg[0]+=(" FAIL, changePincodeTest_27 "+ ex.toString()+" \n"); 
	    		return fun_result;     
	    	} 

	    	try
	    	{
	    		// Test wrong password
	    		pmymsg[0] = ("test wrong pincode \n");
	    		// The result of verifying a wrong pin is kept instead of failing at once, so the
	    		// pin can still be changed back before the result is reported.
	    		wrongAccepted = sfs.verifyPinTest(wrongpincode);
	    		continue; 
	    	}
	    	catch(Exception ex)
	    	{
	    		pmymsg[0] +=" FAIL, changePincodeTest_27 "+ ex.toString()+" \n";
	    		return fun_result;     
	    	} 
    	}
    	
    	// Set back correct password
 	    try
 	    {
 	       // The correct pin is restored before the wrongAccepted check, so whenever this block
 	       // succeeds the card ends up on the original pin.
 	       sfs.changePinCode(pincodeCorrect); 
 	       sfs.verifyPinTest(pincodeCorrect);
 	       pmymsg[0] = ("OK change back pincode \n"); 
 	    }
 	    catch(Exception ex)
 	    {
 	       pmymsg[0] +=" FAIL, changePincodeTest_27 "+ ex.toString()+" \n"; 
 	       return fun_result;     
 	    } 
	        
 	    // A true result from verifying the wrong pin means the pin was accepted, and the test
 	    // fails.
 	    if (wrongAccepted)
 	    {
 	       pmymsg[0] +=" FAIL, changePincodeTest_27 wrong pincode accepted \n";
 	       return fun_result;
 	    }
 	    pmymsg[0]+="OK changePincodeTest";   
 	    fun_result=true;    
 	   
 	   return fun_result;  
    } //changePincodeTest_27    
    
    public boolean deleteKeyTest(TextView msg, String[] pmymsg, int loops)    
    { 
    	boolean fun_result=false;
    	int cnts=3;
    	try
    	{
    		// Crypto is initialized before genKey and deleteKey. Every crypto test here passes the
    		// same "AES128", 1, 1 arguments.
    		sfs.initCrypto("AES128", 1, 1); 
    		pmymsg[0]+="OK initCrypto \n";    
    		// Three rounds, each generating a key and deleting it by the returned id, so this test
    		// leaves no keys behind when it succeeds.
    		while(cnts-- > 0) 
    		{       
    			String keyidstr = sfs.genKey();
    			pmymsg[0]+="OK genKey \n";    
    			if(!sfs.deleteKey(keyidstr)) 
    			{
    				pmymsg[0]+="FAIL delete key \n";
    				return fun_result;    
    			}    
    		} // while    
    		pmymsg[0]+="OK deleteKey \n";
    		// endCrytpo    
    		sfs.endCrypto(); 
    		pmymsg[0]+="OK endCrypto \n";
    	}
	  	catch(Exception ex)     
	  	{ 
	  		pmymsg[0]+="FAIL deleteKeyTest "+ex.toString()+" \n";        
	  		return fun_result;    
	  	}
	  	pmymsg[0]+=" OK deleteKeyTest \n";  
	  	fun_result=true;    
	  	return fun_result;  
	  	
    } // deleteKeyTest
    
    

    	public boolean genKeyTest(TextView msg, String[] pmymsg, int loops)    
    	{
    		boolean fun_result=false;
    		int cnts=3; 
    		try
    		{
    			sfs.initCrypto("AES128", 1, 1);
    			// Three keys are generated and none are deleted, so repeated runs add keys.
    			pmymsg[0]+="OK initCrypto endCrypto \n"; 
    			// generate 3 keys   
    			while(cnts-- > 0)   
    			{       
    				sfs.genKey();
    			}    // while    
    			pmymsg[0]+="OK genKey \n";  // show the genKey sts   
    			sfs.endCrypto();    
    		} 
    		catch(Exception ex)    
    		{
    			pmymsg[0]+="FAIL genKeyTest "+ex.toString()+" \n";  
    			return fun_result;   
    		} 
    		pmymsg[0]+=" OK genKeyTest \n"; 
    		fun_result=true;    
    		return fun_result;
    	} 

    	
    	public boolean keyApiTest(TextView msg, String[] pmymsg, int loops)
    	{    
    		boolean fun_result=false;  
    		int cnts=3;
    		
    		int []pkeys= new int[3];
    		for(int k=0;k<3;k++)
    			pkeys[k]=0; // null keyID
    		try
        	{    
    			String tmpstr = "AES128";  
        		sfs.initCrypto(tmpstr, 1, 1); 
        		pmymsg[0]+="OK initCrypto \n"; 
    			String keyidstr = new String("");  
    			// Each round checks that isKeyExist reports the freshly generated id before
    			// deleting it. A false from either call stops the test with a message.
    			for(int k=0 ; k<cnts; k++)           
    			{               
    				keyidstr = sfs.genKey();
    		                
    				if(!sfs.isKeyExist(keyidstr))                	
    				{                                 
    					pmymsg[0]+="FAIL check isKeyExist \n";   
    					return fun_result;               
    				}                 
    				if(!sfs.deleteKey(keyidstr))                 
    				{                                
    					pmymsg[0]+="FAIL deleteKey \n";  
    					return fun_result;              
    				}
    			}
    			sfs.endCrypto();                    
    			pmymsg[0]+="OK endCrypto \n"; 
        		
        	}    
    		catch(Exception ex)           
        	{
               return fun_result;        
        	}
    		pmymsg[0]+=" OK genKeyTest \n"; 
    		fun_result=true;
				    
    		return fun_result;
    		
    	}
    
    
    //=====================================
    //====== crypro test ==========
    //=====================================
    protected void ___crypto_dummy() {

    }

    public boolean cryptoTests(TextView msg, String[] pmymsg, int which, int loops){
    	boolean fun_result=false;
		// Local selector fixed at 2, so cryptoAesTest_62_2 runs.
		int i = 2;
		
    	try       
    	{            
    		switch(i)                
    		{   
    			case 0:					
    				cryptoAesTest_59_62_65_68(msg,pmymsg,loops);  
                    break;
    			
    			case 1:					
    				cryptoAesTest_62(msg,pmymsg,loops);  
                    break;
    			case 2:					
    				cryptoAesTest_62_2(msg,pmymsg,loops);  
    				break;
    		}         
    	} 
    	catch(Exception ex)    
    	{
    		pmymsg[0]+=(ex.toString());
            pmymsg[0]+=("\n");
            pmymsg[0]+=sfs.getLasterror();
            pmymsg[0]+=(" \n");
            return fun_result;
    	} 
    	pmymsg[0]+="finish cryptoTests \n ";
    	fun_result=true;    
    	return fun_result;

    }
    
    public boolean cryptoAesTest_59_62_65_68(TextView msg, String[] pmymsg, int loops) { 
    	boolean fun_result=false;
    	String inname = "encrypt_A.txt";
    	String algo = "AES128";
    	String fixutfstr="decrypt_A.txt";
    	int[] pnamecnt=new int[2];
    	int runcnts=0;
    	
    	FileInputStream insEncry = null;
        FileInputStream insEncryptBin = null;
        FileOutputStream outsEncryptBin = null;
    	FileOutputStream outsplaingTxt=null;
    	File decryfile=null;
        try {
        	// Works on ordinary files under the path returned by MyUtility.getSdpathFile, not
        	// through the secure-disk file API. encrypt_A.txt is the input, encrypt_A.bin receives
        	// the encrypted data, and a name built from decrypt_A.txt receives the decrypted
        	// output. encrypt_A.txt must already exist; otherwise opening it throws and the catch
        	// block reports the failure.
        	File rootPath = MyUtility.getSdpathFile();
            sfs.initCrypto(algo, 1, 1);
            String strikeyid = sfs.genKey();
            File encryfile= new File(rootPath,inname);
            File encrybinfile = new File(rootPath,"encrypt_A.bin");
            
            // The loop body runs once. insEncry is opened only when it is still null, so it is
            // created on the first pass and reused after that.
            for (int cnt = 0; cnt < 1; cnt++) {
            	String tmpstr = MyUtility.genFilename(fixutfstr,rootPath,decryfile) ;
                pnamecnt[0]++;
                decryfile= new File(rootPath,tmpstr);
                
                if(insEncry==null)
                {
                	
                	insEncry = new FileInputStream(encryfile); 
                }
                
            	// The .bin output stream is created before the input stream on the same file, so
            	// the file exists when FileInputStream opens it. Decryption then reads from the
            	// file that encryptStream has just written through outsEncryptBin.
            	outsEncryptBin = new FileOutputStream(encrybinfile);
                insEncryptBin = new FileInputStream(encrybinfile);
                
                outsplaingTxt = new FileOutputStream(decryfile);

                
                
                sfs.encryptStream(strikeyid, insEncry, outsEncryptBin);
                pmymsg[0]+="OK encryptStream \n"; 
                // Decryption uses the same key id that genKey returned above.
                sfs.decryptStream(strikeyid, insEncryptBin, outsplaingTxt);
                pmymsg[0]+="OK decryptStream \n"; 
                
                outsEncryptBin.close();
                insEncryptBin.close();
                outsplaingTxt.close();
                runcnts++;
            }//in_loop
            insEncry.close();
            sfs.endCrypto();
            fun_result=true;
            
        } catch (Exception ex) {
        	// On failure every non-null stream is closed and endCrypto is called before false is
        	// returned.
        	pmymsg[0] += ex.toString() + "FAIL cnt= "
                    + Integer.toString(runcnts) + " \n"; 
            try {
            	if(insEncry!=null)
            		insEncry.close();
            	
            	if(outsEncryptBin!=null)
            		outsEncryptBin.close();
            	if(insEncryptBin!=null)
            		insEncryptBin.close();
            	if(outsplaingTxt!=null)
            		outsplaingTxt.close();
            	
                sfs.endCrypto();

            } catch (Exception ex2) {
            	pmymsg[0]+=" FAIL "+ ex.toString()+ " \n";  
            }


            return fun_result;
        }
        
        return fun_result;
    } //
    
    

    public boolean cryptoAesTest_62(TextView msg, String[] pmymsg, int loops) { 
    	boolean fgSuccess=false;
    	int len;
    	int runcnts=0;
    	String fixutfstr="123456789AAAAAA";
        int bufsize = 24576;
        byte[] pbwrite = m_pbCmndBuffer;
        byte[] pbread = m_pbResponseBuffer;
        len = bufsize;
        for (int k = 0; k < bufsize; k++) {
            pbwrite[k] = (byte) 'A';
        }
        for (int k = 0; k < bufsize; k++) {
            pbread[k] = (byte) 0;
        }

       
       
        try {
        	int datalen=0;

            for (int k = 0; k < 1; k++) {
                // Crypto is started before the write and ended with endCrypto before the read, so
                // the two steps run under different crypto states.
                sfs.initCrypto("AES128", 1, 1);
                String tmpstr = fixutfstr
                        +Integer.toString(runcnts);
                runcnts++;
                IHsdFile hfile = sfs.openFile(tmpstr);

                if (hfile == null) {
                    pmymsg[0]+=("null ptr \n");
                    pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                    return false;
                } else {
                    hfile.create();
                    IHsdStream hstream = hfile.openStream(3);

                    if (hstream == null) {
                        pmymsg[0]+=("stream null ptr \n");
                        pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                        return false;
                    }
                    //
                    // Write
                    //
                    for (int i = 0; i < bufsize; i++) {
                        pbwrite[i] = (byte) (65 + runcnts);
                    } // for write

                    datalen = hstream.write(pbwrite, 0, len);
                    if (len != datalen) {
                        pmymsg[0]+=("write len dismatch \n");
                        pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                        return false;
                    }
                    sfs.endCrypto();
                    hstream.setPosition(0);
                    // Read
                    datalen = hstream.read(pbread, 0, len);
                    if (len != datalen) {
                        pmymsg[0]+=("read len dismatch \n");
                        pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                        return false;
                    }
                    hstream.close();
                    
                    // the data read back must differ from the plain data written
                    int mismatchPos = isBufferEqual(pbwrite, pbread, datalen);
                    // isBufferEqual returns 0 only when the buffers match, so 0 here means the
                    // read gave back the plain pattern that was written.
                    if (mismatchPos == 0) {
                    	pmymsg[0]+="FAIL cryptoAesTest_62 should cipher at= "+ Integer.toString(mismatchPos)+" \n";
                       
                        return false;
                    }
                    // check
                } // has hfile
            } // for
            
        } catch (Exception ex) {
        	pmymsg[0]+=" FAIL, cryptoAesTest_62 "+ ex.toString()+" \n";
            return fgSuccess;
        }
       
        pmymsg[0]+="OK,cryptoAesTest_62 \n";
    	
    	fgSuccess=true;
    	return fgSuccess;
    	
    } //.

    public boolean cryptoAesTest_62_2(TextView msg, String[] pmymsg, int loops) { 
    	boolean fgSuccess=false;
    	int len;
    	int runcnts=0;
    	// The extra "1" plus the counter gives the name 123456789AAAAAA10, which differs from
    	// 123456789AAAAAA0, the file cryptoAesTest_62 writes.
    	String fixutfstr="123456789AAAAAA1";
        int bufsize = 24576;
        byte[] pbwrite = m_pbCmndBuffer;
        byte[] pbread = m_pbResponseBuffer;
        len = bufsize;
        for (int k = 0; k < bufsize; k++) {
            pbwrite[k] = (byte) 'A';
        }
        for (int k = 0; k < bufsize; k++) {
            pbread[k] = (byte) 0;
        }

       
       
        try {
        	int datalen=0;

            for (int k = 0; k < 1; k++) {
                sfs.initCrypto("AES128", 1, 1);
                String tmpstr = fixutfstr
                        +Integer.toString(runcnts);
                runcnts++;
                IHsdFile hfile = sfs.openFile(tmpstr);

                if (hfile == null) {
                    pmymsg[0]+=("null ptr \n");
                    pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                    return false;
                } else {
                    hfile.create();
                    IHsdStream hstream = hfile.openStream(3);

                    if (hstream == null) {
                        pmymsg[0]+=("stream null ptr \n");
                        pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                        return false;
                    }
                    //
                    // Write
                    //
                    for (int i = 0; i < bufsize; i++) {
                        // runcnts is already 1 here, so the pattern is 66 ('B').
                        pbwrite[i] = (byte) (65 + runcnts);
                    } // for write

                    datalen = hstream.write(pbwrite, 0, len);
                    if (len != datalen) {
                        pmymsg[0]+=("write len dismatch \n");
                        pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                        return false;
                    }
                    // The write runs under one crypto session and the read under a second one
                    // started with the same arguments. The test passes only if the bytes read
                    // equal those written, which checks that data written in one session reads
                    // back as the original in the next.
                    sfs.endCrypto();
                    
                    sfs.initCrypto("AES128", 1, 1);
                    
                    hstream.setPosition(0);
                    // Read
                    datalen = hstream.read(pbread, 0, len);
                    if (len != datalen) {
                        pmymsg[0]+=("read len dismatch \n");
                        pmymsg[0]+=" cnt= "+Integer.toString(runcnts)+" \n";
                        return false;
                    }
                    hstream.close();
                    // Crypto is ended before the comparison, so returning on a mismatch leaves no
                    // crypto session open.
                    sfs.endCrypto();

                    int mismatchPos = isBufferEqual(pbwrite, pbread, datalen);
                    if (mismatchPos != 0) {
                    	pmymsg[0]+="FAIL cryptoAesTest_62_2 should cipher at= "+ Integer.toString(mismatchPos)+" \n";
                       
                        return false;
                    }
                    // check
                } // has hfile
            } // for
            
        } catch (Exception ex) {
        	pmymsg[0]+=" FAIL, cryptoAesTest_62_2 "+ ex.toString()+" \n";
            return fgSuccess;
        }
       
        pmymsg[0]+="OK,cryptoAesTest_62_2 \n";
    	
    	fgSuccess=true;
    	return fgSuccess;
    	
    } //.
    
    
    //=====================================
    //====== private function V ==========
    //=====================================
    protected void ___private_dummy() {

    }

    // Returns 0 if equal, otherwise the first mismatch index (-1 for index 0).
    int isBufferEqual(byte[] pbsrc,byte[] pbdest,int len)
    {
		// For src {1,2,3} and dest {1,9,3} with len 3, the loop stops at i=1 and returns 1. With
		// len 0 the loop does not run and 0 is returned. Callers compare the result with 0, so -1
		// also counts as a mismatch.
		int fun_result =0;
		boolean isMatch=true;
		for (int i = 0; i < len; i++)
        {
            if (pbsrc[i] != pbdest[i])
            {
               fun_result = i;
               isMatch=false;
               break;
            }
        }
		// A difference found at index 0 leaves fun_result at 0 with isMatch false. That case is
		// turned into -1 so that 0 keeps meaning "equal".
		if(isMatch)
		{
			fun_result= 0;
		}
		else if (fun_result == 0)
        {
            fun_result = -1;
        }
		
		return fun_result;
    }

    protected SecureString generateSecureString(String strPinCode) {
	    SecureString securepinCode = new SecureString();
	    char[] cs = new char[strPinCode.length()];
	    char[]  byPinCode = strPinCode.toCharArray();
	    // Characters are appended to the SecureString one at a time from the char array of the
	    // given string.
	    for (int dwLoop = 0; dwLoop < strPinCode.length(); dwLoop++) {
	        securepinCode.appendChar(byPinCode[dwLoop]);
	    }
	    return securepinCode;
	}



    protected String genFilename(String utfstr,int[] pfilenamecnt)
    {
        String tmpstr = "";
        try
        {
            boolean fileExist = false;
            // Tries utfstr plus the current counter, advances the counter, and repeats while
            // sfs.isFileExists reports the name as present. Example: with the counter at 0, if
            // name 0 exists and name 1 does not, name 1 is returned and the counter is left at 2,
            // so the caller's next call starts at 2.
            do
            {
                String namestr = utfstr + Integer.toString(pfilenamecnt[0]);
                pfilenamecnt[0] ++;
                // The name is encoded to UTF-8 bytes and decoded back before the existence check.
                // The decoded string is what gets checked and returned.
                byte[] arrname = namestr.getBytes("UTF-8");
                tmpstr = new String (arrname, "UTF-8");
                fileExist = sfs.isFileExists(tmpstr);
            } while (fileExist);

        }
        catch (Exception ex)
        {
            // Any exception, including one from isFileExists, ends the search and yields an empty
            // name.
            return "";
        }
        return tmpstr;
    }
    
    

}// class
