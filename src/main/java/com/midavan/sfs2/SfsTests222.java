/*
 * Runs manual test routines against one SecureSdDisk2 instance and reports each outcome as text
 * appended to pmymsg[0], which runTests finally shows in a TextView. Control enters through
 * initial, which must succeed for runTests to proceed. runTests then sends group 100 to a factory
 * reset and every other group to mainBurnFileTests, which starts a session with the default
 * pincode and hands off to the basic, pincode, file or crypto dispatcher by subitem. The routines
 * share the disk's session and crypto state, so several of them end, restart, time out or reset
 * that state and leave it changed for the next routine. They also share the timing fields and the
 * two 25 KB buffers, which each routine overwrites before using.
 */
package com.midavan.sfs2;

import android.widget.TextView;

import com.ecom.crypto.SecureString;
import com.ecom.hsd.HsdException;
import com.ecom.hsd.IHsdFile;
import com.ecom.hsd.IHsdStream;
import com.midavan.common.MyUtility;
import com.midavan.sfs2.test.FileTestParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds one disk reference plus shared scratch state. The test methods are plain sequences of disk
 * calls, so they run on the caller's thread, and the TextView is updated from the same thread that
 * runs them.
 */
public class SfsTests222 {

    /**
     * The disk every routine calls. Only the constructor sets it; initial reports "null ptr"
     * instead of calling through a null reference, but the other routines dereference it directly.
     */
    protected SecureSdDisk2 sfs;

    /**
     * Session guard shared by deleteKeyTest, genKeyTest and keyProcessTest. The first of them to
     * run starts a session and bumps this to 1, after which none of them starts one again. Nothing
     * in the class resets it, even when other routines end or restart the session.
     */
    public int startsessions = 0;

    public int testLoops = 10;

    /**
     * Buffer sizes in bytes, for example CommonBuffer24K is 24 * 1024 = 24576. The 24K value sizes
     * the crypto transfers, and the 8K value is passed to pincodeFlowTest_33.
     */
    public final int CommonBuffer128K = 128 * 1024;
    public final int CommonBuffer32K = 32 * 1024;
    public final int CommonBuffer20K = 20 * 1024;
    public final int CommonBuffer15K = 15 * 1024;
    public final int CommonBuffer24K = 24 * 1024;
    public final int CommonBuffer8K = 8 * 1024;


    /**
     * Gate checked by runTests. It starts true, so runTests may proceed even if initial was never
     * called. Once initial runs, the flag stays false unless sfs.initial() returns without
     * throwing.
     */
    protected boolean initsts = true;
    /**
     * Timing scratch shared by all timed routines: beforetime and aftertime hold System.nanoTime
     * readings, ptimes[0] holds write or overall milliseconds and ptimes[1] holds read
     * milliseconds.
     */
    public long beforetime = 0;
    public long aftertime = 0;
    public long ptimes[] = new long[2];

    /**
     * Shared buffers of 24576 + 1024 = 25600 bytes. The AES file tests use the first 24576 bytes
     * of each. Because the arrays live in fields, their content carries over between calls, so
     * each user refills them first.
     */
    public byte m_pbCmndBuffer[] = new byte[CommonBuffer24K + 1024];
    public byte m_pbResponseBuffer[] = new byte[CommonBuffer24K + 1024];

    /**
     * Stores the disk only; no disk call happens until initial or a test routine runs.
     */
    public SfsTests222(SecureSdDisk2 disk) {
        sfs = disk;
    }

    public SecureSdDisk2 getDiskTester() {
        return sfs;
    }


    /**
     * Resets the parameter object and records "invalid cmd" followed by a blank line in
     * param.result, then returns true. msg, needautoinit, treeB and treeC are not read.
     */
    public boolean mainTests(TextView msg,
                             FileTestParam param, boolean needautoinit, int treeB, int treeC) {
        param.reset();
        try {
            param.result += "invalid cmd \n";
        } catch (Exception ex) {
            param.result += ex.toString() + " \n";
            return false;
        }
        param.result += "\n";
        return true;
    }

    /**
     * Initialises the disk and sets initsts for runTests. A null disk only sets the message and
     * returns false. An HsdException is shown in msg and yields false. Any other exception
     * propagates to the caller, leaving initsts false because it was cleared before the call.
     */
    public boolean initial(TextView msg, String pmymsg[]) throws Exception {
        boolean sts = false;
        if (sfs == null) {
            msg.setText("null ptr");
        } else {
            // Cleared before the call so that a throw of any type leaves runTests locked out.
            initsts = false;
            try {
                sfs.initial();
            } catch (HsdException ex) {
                msg.setText(ex.toString());
                initsts = false;
                return sts;
            }
            initsts = true;
            sts = initsts;
        }
        return sts;
    }

    /**
     * Top-level entry. The boolean results of the two routes are not checked, so true here only
     * means no exception reached this method, and the TextView then shows the accumulated
     * pmymsg[0].
     */
    public boolean runTests(TextView msg, String pmymsg[], int group, int subitem, int loops) {
        boolean sts = false;
        if (!initsts) {
            String tmp = "initial fail \n";
            msg.setText(tmp);
            return sts;
        }

        try {
            // Group 100 bypasses mainBurnFileTests, because resetToFactorytest starts its own
            // session after wiping the disk.
            if (group == 100) {
                resetToFactorytest(msg, pmymsg);
            } else {
                mainBurnFileTests(msg, pmymsg, group, subitem, loops);
            }
        } catch (Exception ex) {
            // On failure the TextView shows the accumulated log, then "====", then the exception
            // text.
            String tmp = "";
            tmp += pmymsg[0];
            tmp += "====";
            tmp += ex.toString();
            msg.setText(tmp);
            return sts;
        }
        msg.setText(pmymsg[0]);
        sts = true;
        return sts;
    }

    /**
     * Starts a session with the default pincode, runs one group dispatcher and then calls
     * checkFinish(true). The dispatcher's own boolean is ignored, so the result is false only when
     * startSession, the dispatcher or checkFinish throws, in which case the exception text is
     * appended to the log.
     */
    public boolean mainBurnFileTests(TextView msg, String pmymsg[], int group, int subitem, int loops) {
        boolean sts = true;

        SecureString pincode = generateSecureString("Example SD Card");
        try {
            sfs.startSession(pincode, 120000L);
            // Groups 0 to 3 map to basic, pincode, file and crypto tests. Any other value runs
            // nothing, but still reaches checkFinish.
            switch (group) {
                case 0:
                    basicTests(msg, pmymsg, subitem, loops);
                    break;
                case 1:
                    pincodeTests(msg, pmymsg, subitem, loops);
                    break;
                case 2:
                    fileTests(msg, pmymsg, subitem, loops);
                    break;
                case 3:
                    cryptoTests(msg, pmymsg, subitem, loops);
                    break;
                default:
                    break;
            }
            // Runs after every group, including unknown ones. It is skipped only when an exception
            // jumps to the catch.
            sfs.checkFinish(true);
        } catch (Exception ex) {
            pmymsg[0] += ex.toString();
            pmymsg[0] += "\n";
            sts = false;
        }

        return sts;
    }

    protected void __file_dummy() {}


    /**
     * Routes a subitem to a file test. Each case appends the exception text and sfs.getLasterror()
     * if the test throws. Every routed test returns false for its own failures rather than
     * throwing, and those results are ignored here, so "finish fileTests" is appended unless
     * something escapes as an exception. An unknown subitem only appends the finish line.
     */
    public boolean fileTests(TextView msg, String pmymsg[], int subitem, int loops) {
        Exception ex;

        switch (subitem) {
            case 0:
                try {
                    bigFileTest_40(msg, pmymsg, loops);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 1:
                try {
                    // Cases 1 and 2 run the same flow with 24 KB files; true deletes each file
                    // after its round, while false leaves them on the disk.
                    fileFlowTest_46_49(msg, pmymsg, 24 * 1024, loops, true);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 2:
                try {
                    fileFlowTest_46_49(msg, pmymsg, 24 * 1024, loops, false);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 3:
                try {
                    // The loop count passed here is replaced inside manyBinaryFilesTest_43 by a
                    // fixed 10 rounds.
                    manyBinaryFilesTest_43(msg, pmymsg, 24 * 1024, loops);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 4:
                try {
                    // accessFiles likewise replaces the loop count with a fixed 5 rounds.
                    accessFiles(msg, pmymsg, 24 * 1024, loops);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
        }

        pmymsg[0] += "finish fileTests \n ";
        return true;
    }


    /**
     * Copies a host file from the SD path into the disk with writeFile under a fresh name, streams
     * it back out with readFile into a new host file, and checks both transfer counts against the
     * host file length. Per-round times are accumulated in ptimes and reported as averages in
     * milliseconds.
     */
    public boolean bigFileTest_40(TextView msg, String pmymsg[], int loops) {
        boolean sts = false;
        String inname = "";
        String fixoutname = "";
        // The file pair is fixed by this local: case 1 selects the 1M_A.txt input, and changing
        // filecase to 0 or 2 picks one of the other pairs. The default branch leaves both names
        // empty.
        int filecase = 1;
        switch (filecase) {
            case 0:
                inname = "6.4M_A.txt";
                fixoutname = "out_6.4M_A.txt";
                break;
            case 1:
                inname = "1M_A.txt";
                fixoutname = "out_1M_A.txt";
                break;
            case 2:
                inname = "13k_A.txt";
                fixoutname = "out_13k_A.txt";
                break;
            default:
                break;
        }

        File rootPath, infile;
        // If the SD root cannot be obtained, the method returns false without appending any
        // message.
        try {
            rootPath = MyUtility.getSdpathFile();
            infile = new File(rootPath, inname);
        } catch (Exception e) {
            return sts;
        }

        // The length is cast to int because writeFile and readFile return int counts. The
        // comparisons below therefore assume the host file is shorter than 2^31 bytes.
        int filelen = (int) infile.length();
        FileInputStream ins = null;
        FileOutputStream outs = null;

        // Counter shared with genFilename for this call only. It starts at 0, so disk names are
        // tried as base0, base1, and so on; existing names are skipped.
        int[] pnamecnt = new int[2];
        int cnt = 0;
        File outfile = null;
        int val;
        // The base disk name mixes ASCII digits with two non-ASCII characters, so each round also
        // exercises non-ASCII names on the disk.
        String fixutfstr = "1234567890\u4e2d\u6587";

        String utfstr;
        // Always true as written. Setting it false skips the write and reads back the fixed base
        // name.
        boolean needwrite = true;


        ptimes[0] = 0;
        ptimes[1] = 0;
        // Each round reopens the host input, because writeFile consumes the stream. Each round
        // also gets a new host output name and a new disk name, so no round overwrites another.
        while (loops-- > 0) {
            try {
                ins = new FileInputStream(infile);
                String tmpfsname = MyUtility.genFilename(fixoutname, rootPath, outfile);
                outfile = new File(rootPath, tmpfsname);
                outs = new FileOutputStream(outfile);

                utfstr = fixutfstr;
                if (needwrite) {
                    utfstr = genFilename(fixutfstr, pnamecnt);

                    // The write timer spans only the writeFile call.
                    beforetime = System.nanoTime();
                    val = sfs.writeFile(ins, utfstr);
                    // A short or long write count stops the test immediately, shows the log in the
                    // TextView and reports the zero-based round index cnt.
                    if (val != filelen) {
                        pmymsg[0] += "!!! writeFile dismatch cnt= " + Integer.toString(cnt);
                        pmymsg[0] += " \n";

                        msg.setText(pmymsg[0]);
                        return false;
                    }
                }

                aftertime = System.nanoTime();
                // Integer division drops sub-millisecond time each round. For example,
                // 1,234,567,890 ns adds 1234 ms.
                ptimes[0] += (aftertime - beforetime) / 1000000L;

                beforetime = System.nanoTime();
                // readFile streams the disk file into the host output and returns the byte count,
                // which must equal the original host length.
                val = sfs.readFile(utfstr, outs);
                if (val != filelen) {
                    pmymsg[0] += "!!! readFile dismatch cnt=" + Integer.toString(cnt);
                    pmymsg[0] += " \n";

                    msg.setText(pmymsg[0]);
                    return false;
                }
                aftertime = System.nanoTime();
                ptimes[1] += (aftertime - beforetime) / 1000000L;

                // The sync forces the host copy onto storage before close. It comes after
                // aftertime, so it is not counted in the read time.
                outs.getFD().sync();

                outs.close();

                cnt++;

            } catch (Exception e) {
                // Any exception ends the whole test, with its text and the disk's last error
                // appended.
                getErrorCodes(pmymsg, e);
                return false;
            } finally {
                // The finally block runs on every exit from the round, including the early
                // returns, so the streams of a failing round are also closed. outs may already be
                // closed here, and closing it again is then harmless.
                MyUtility.closeQuietly(ins);
                MyUtility.closeQuietly(outs);
            }

        }
        // Average per completed round. For example, 10 rounds totalling 5230 ms of writing report
        // w= 523 ms.
        ptimes[0] /= cnt;
        ptimes[1] /= cnt;

        pmymsg[0] += "OK cnt=";
        pmymsg[0] += Integer.toString(cnt);
        pmymsg[0] += " \n";

        // One file w time
        pmymsg[0] += " perform w= ";
        pmymsg[0] += Integer.toString((int) ptimes[0]);
        pmymsg[0] += "ms \n";
        pmymsg[0] += " perform r= ";
        pmymsg[0] += Integer.toString((int) ptimes[1]);
        pmymsg[0] += "ms \n";

        sts = true;
        return sts;
    }

    /**
     * Writes a 24 KB-style buffer of 'A' bytes into new disk files one at a time, closes the
     * writing stream, reopens a stream for reading and byte-compares the result. The loops
     * argument is overridden to 10. The first failing check returns false; an exception breaks the
     * loop with the error appended.
     */
    public boolean manyBinaryFilesTest_43(TextView msg, String pmymsg[], int bufsize, int loops) throws HsdException {
        int k;

        byte pbwrite[] = new byte[bufsize];
        byte pbread[] = new byte[bufsize];
        int buflen = bufsize;

        for (k = 0; k < buflen; k++) {
            pbwrite[k] = 'A';
        }
        // The read buffer is zeroed once before the loop, so from the second round on it already
        // holds the previous round's data when the next read fills it.
        for (k = 0; k < buflen; k++) {
            pbread[k] = 0;
        }


        int[] pnamecnt = new int[2];
        int runcnts = 0;

        int transferlen;
        String fixutfstr = "AAA";
        String utfstr;
        int gloops = 10;
        // Fixed 10 rounds; the caller's count has no effect.
        loops = gloops;
        IHsdFile hfile;
        IHsdStream hstream;
        boolean success = true;

        while (loops-- > 0) {
            try {

                // Base "AAA" yields names like AAA0 and AAA1. Names that already exist are skipped
                // by genFilename.
                utfstr = genFilename(fixutfstr, pnamecnt);
                hfile = sfs.openFile(utfstr);

                if (hfile == null) {
                    pmymsg[0] += "openFile null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                // create runs on a name that genFilename found absent. The handle's stream is then
                // opened with argument 2 and written.
                hfile.create();
                hstream = hfile.openStream(2);
                if (hstream == null) {
                    pmymsg[0] += "stream null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }
                transferlen = hstream.write(pbwrite, 0, buflen);
                if (buflen != transferlen) {
                    pmymsg[0] += "write len dismatch \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                // The writing stream is closed before a second stream is opened on the same handle
                // with argument 1 for reading.
                hstream.close();

                hstream = hfile.openStream(1);
                // One read call must return all buflen bytes; a shorter count is reported as a
                // length mismatch rather than retried.
                transferlen = hstream.read(pbread, 0, buflen);

                if (buflen == transferlen) {
                    for (k = 0; k < buflen; k++) {
                        if (pbwrite[k] != pbread[k]) {
                            pmymsg[0] += "FAIL data dismatch \n";
                            pmymsg[0] += " kth= ";
                            pmymsg[0] += Integer.toString(k);
                            pmymsg[0] += " ";
                            pmymsg[0] += "= ";
                            // toHexString sign-extends the byte. For example, 0x41 prints as 41,
                            // but 0x80 prints as ffffff80.
                            pmymsg[0] += Integer.toHexString(pbread[k]);
                            pmymsg[0] += " \n";
                            pmymsg[0] += " cnt= ";
                            pmymsg[0] += Integer.toString(runcnts);
                            pmymsg[0] += " \n";
                            return false;
                        }
                    }
                } else {
                    pmymsg[0] += "read len dismatch \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                hfile.close();

                // runcnts counts completed rounds, so in failure messages it is the zero-based
                // index of the failing round.
                runcnts++;

            } catch (Exception ex) {
                pmymsg[0] += " cnt= ";
                pmymsg[0] += Integer.toString(runcnts);
                pmymsg[0] += " \n";

                getErrorCodes(pmymsg, ex);
                success = false;
                break;
            }

        }

        return success;
    }

    /**
     * Like manyBinaryFilesTest_43 but with 5 fixed rounds, plus a getFileSize check. The data is
     * read back through the same stream that wrote it, with no close, reopen or setPosition in
     * between. The result therefore depends on how that stream positions a read after a write.
     */
    public boolean accessFiles(TextView msg, String pmymsg[], int bufsize, int loops) throws HsdException {
        int k;

        byte pbwrite[] = new byte[bufsize];
        byte pbread[] = new byte[bufsize];
        int buflen = bufsize;

        for (k = 0; k < buflen; k++) {
            pbwrite[k] = 'A';
        }
        for (k = 0; k < buflen; k++) {
            pbread[k] = 0;
        }


        int[] pnamecnt = new int[2];
        int runcnts = 0;

        int transferlen;
        String fixutfstr = "1234567890AAAAAA";
        String utfstr;
        int gloops = 5;
        loops = gloops;
        IHsdFile hfile;
        IHsdStream hstream;

        boolean success = true;

        while (loops-- > 0) {
            try {

                utfstr = genFilename(fixutfstr, pnamecnt);
                hfile = sfs.openFile(utfstr);
                if (hfile == null) {
                    pmymsg[0] += "openFile null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                hfile.create();
                hstream = hfile.openStream(2);
                if (hstream == null) {
                    pmymsg[0] += "stream null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;

                }

                transferlen = hstream.write(pbwrite, 0, buflen);
                if (buflen != transferlen) {
                    pmymsg[0] += "write len dismatch \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                // The size is queried by name while the writing stream is still open, so it passes
                // only if the disk already reports the written length at that point.
                int filesize = sfs.getFileSize(utfstr);
                if (filesize != buflen) {
                    pmymsg[0] += "FAIL size dismatch  filelen= ";
                    pmymsg[0] += Integer.toString(filesize);
                    pmymsg[0] += " \n";
                    return false;
                }

                transferlen = hstream.read(pbread, 0, buflen);

                if (buflen == transferlen) {
                    for (k = 0; k < buflen; k++) {
                        if (pbwrite[k] != pbread[k]) {
                            pmymsg[0] += "FAIL data dismatch \n";
                            pmymsg[0] += " kth= ";
                            pmymsg[0] += Integer.toString(k);
                            pmymsg[0] += " ";
                            pmymsg[0] += "= ";
                            pmymsg[0] += Integer.toHexString(pbread[k]);
                            pmymsg[0] += " \n";
                            pmymsg[0] += " cnt= ";
                            pmymsg[0] += Integer.toString(runcnts);
                            pmymsg[0] += " \n";
                            return false;
                        }
                    }
                } else {
                    pmymsg[0] += "read len dismatch \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                // Only the file handle is closed at the end of a round; the stream itself has no
                // close call in this method.
                hfile.close();
                runcnts++;

            } catch (Exception ex) {
                pmymsg[0] += " cnt= ";
                pmymsg[0] += Integer.toString(runcnts);
                pmymsg[0] += " \n";

                getErrorCodes(pmymsg, ex);
                success = false;
                break;
            }

        }

        return success;
    }


    /**
     * Times full create/write/close and open/read/verify/close cycles on fresh disk files of
     * bufsize bytes filled with 'A', optionally deleting each file afterwards. It reports average
     * write and read milliseconds per round. The first failed check returns false, and any
     * exception adds the round index and error text.
     */
    public boolean fileFlowTest_46_49(
        TextView msg,
        String pmymsg[],
        int bufsize,
        int loops,
        boolean needeletefile) {

        int k;
        byte pbwrite[] = new byte[bufsize];
        byte pbread[] = new byte[bufsize];
        int buflen = bufsize;

        for (k = 0; k < buflen; k++) {
            pbwrite[k] = 'A';
        }
        for (k = 0; k < buflen; k++) {
            pbread[k] = 0;
        }

        // Local counter, restarted at 0 on every call. When files are kept (needeletefile false),
        // later calls probe past the names left earlier. For example, with base0 to base2 present,
        // the next call writes base3.
        int[] pnamecnt = new int[2];
        int runcnts = 0;

        int transferlen;
        String fixutfstr = "AAAAAAAAAABBBBBBBBBCCCCCCCCCC";
        String utfstr;
        IHsdFile hfile;
        IHsdStream hstream;


        ptimes[0] = 0;
        ptimes[1] = 0;
        while (loops-- > 0) {
            try {
                utfstr = genFilename(fixutfstr, pnamecnt);

                // The write time covers openFile, create, openStream, write and stream close.
                beforetime = System.nanoTime();
                hfile = sfs.openFile(utfstr);

                if (hfile == null) {
                    pmymsg[0] += "null ptr \n";
                    return false;
                }

                hfile.create();
                hstream = hfile.openStream(2);
                if (hstream == null) {
                    pmymsg[0] += "stream null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }
                transferlen = hstream.write(pbwrite, 0, buflen);
                if (buflen != transferlen) {
                    pmymsg[0] += "write len dismatch \n";
                    return false;
                }
                hstream.close();
                aftertime = System.nanoTime();

                ptimes[0] += (aftertime - beforetime) / 1000000L;

                // The size check runs after the writing stream is closed and outside both timers.
                int filesize = sfs.getFileSize(utfstr);
                if (filesize != buflen) {
                    pmymsg[0] += "FAIL size dismatch  filelen= ";
                    pmymsg[0] += Integer.toString(filesize);
                    pmymsg[0] += " \n";
                    return false;
                }

                // The read time covers opening the read stream, the read, the byte comparison and
                // hfile.close.
                beforetime = System.nanoTime();
                hstream = hfile.openStream(1);

                transferlen = hstream.read(pbread, 0, buflen);

                if (buflen == transferlen) {
                    for (k = 0; k < buflen; k++) {
                        if (pbwrite[k] != pbread[k]) {
                            pmymsg[0] += "FAIL data dismatch \n";
                            pmymsg[0] += " kth= ";
                            pmymsg[0] += Integer.toString(k);
                            pmymsg[0] += " ";
                            pmymsg[0] += "= ";
                            pmymsg[0] += Integer.toHexString(pbread[k]);
                            pmymsg[0] += " \n";
                            return false;
                        }
                    }
                } else {
                    pmymsg[0] += "read len dismatch \n";
                    return false;
                }

                hfile.close();

                aftertime = System.nanoTime();
                ptimes[1] += (aftertime - beforetime) / 1000000L;

                //delete
                if (needeletefile) {
                    sfs.deleteFile(utfstr);
                }
            } catch (Exception ex) {
                pmymsg[0] += " cnt= ";
                pmymsg[0] += Integer.toString(runcnts);
                pmymsg[0] += " \n";

                getErrorCodes(pmymsg, ex);
                return false;
            }
            // Only rounds that pass every check reach this increment, so the averages below divide
            // by completed rounds.
            runcnts++;
        }

        ptimes[0] /= runcnts;
        ptimes[1] /= runcnts;

        // One file w time
        pmymsg[0] += " perform w= ";
        pmymsg[0] += Integer.toString((int) ptimes[0]);
        pmymsg[0] += "ms \n";
        pmymsg[0] += " perform r= ";
        pmymsg[0] += Integer.toString((int) ptimes[1]);
        pmymsg[0] += "ms \n";

        return true;
    }

    /**
     * Checks positioned reads on an existing disk file named exactly fixutfstr, with no counter
     * suffix. It seeks to byte offsets 4, 8 and 12, reads 512 bytes at each and expects the first
     * dword to equal offset / 4. A value mismatch is only logged; length, parse and open failures
     * return false.
     */
    public boolean randomReadFileTest(TextView msg, String pmymsg[], int bufsize) throws HsdException {
        int k;

        byte pbwrite[] = new byte[bufsize];
        byte pbread[] = new byte[bufsize];
        int buflen = bufsize;

        long filepos = 0;
        int offset = 0;

        // each dword holds its own index
        for (k = 0; k < buflen / 4; k++) {
            if (!MyUtility.packDwordToBytes(filepos, pbwrite, offset)) {
                pmymsg[0] += " packDwordToBytes fal  \n";
                return false;
            }
            filepos += 1;
            offset += 4;
        }

        for (k = 0; k < buflen; k++) {
            pbread[k] = 0;
        }


        boolean sts = false;
        String fixutfstr = "1234567890XXXXXX";
        String utfstr;
        int loops = 1;
        IHsdFile hfile;
        IHsdStream hstream;
        long[] pPosdata = new long[2];
        int seekcnts = 3;
        int tmpcnts = 0;
        int transferlen;
        // False, so the create-and-write block below is skipped and the file must already exist on
        // the disk. With it true, the file is written from pbwrite first and its size checked.
        boolean needwrite = false;


        while (loops-- > 0) {
            try {
                // Encoding to UTF-8 and decoding back yields a string equal to the ASCII base
                // name.
                utfstr = new String(fixutfstr.getBytes("UTF-8"), "UTF-8");

                hfile = sfs.openFile(utfstr);
                if (hfile == null) {
                    pmymsg[0] += "null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(tmpcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                if (needwrite) {
                    hfile.create();
                    hstream = hfile.openStream(2);
                    if (hstream == null) {
                        pmymsg[0] += "stream null ptr \n";
                        pmymsg[0] += " cnt= ";
                        pmymsg[0] += Integer.toString(tmpcnts);
                        pmymsg[0] += " \n";
                        return false;
                    }
                    transferlen = hstream.write(pbwrite, 0, buflen);
                    if (buflen != transferlen) {
                        pmymsg[0] += "write len dismatch \n";
                        pmymsg[0] += " cnt= ";
                        pmymsg[0] += Integer.toString(tmpcnts);
                        pmymsg[0] += " \n";
                        return false;
                    }
                    hstream.close();

                    int filesize = sfs.getFileSize(utfstr);
                    if (filesize != bufsize) {
                        pmymsg[0] += "FAIL size dismatch  filelen= ";
                        pmymsg[0] += Integer.toString(filesize);
                        pmymsg[0] += " \n";
                        return false;
                    }
                }

                hstream = hfile.openStream(1);

                // Three probes starting at 4 with a step of 4: positions 4, 8 and 12 expect values
                // 1, 2 and 3.
                filepos = 4;
                seekcnts = 3;
                while (seekcnts-- > 0) {
                    hstream.setPosition((int) filepos);

                    // zero read buffer
                    for (k = 0; k < buflen; k++) {
                        pbread[k] = 0;
                    }

                    // Each probe needs 512 bytes from its position. At position 12 the file must
                    // hold at least 524 bytes, or the read comes back short and the test fails.
                    transferlen = hstream.read(pbread, 0, 512);
                    if (512 != transferlen) {
                        pmymsg[0] += "read len dismatch \n";
                        pmymsg[0] += " cnt= ";
                        pmymsg[0] += Integer.toString(tmpcnts);
                        pmymsg[0] += " \n";
                        return false;
                    }

                    if (!MyUtility.parseBytesToDword(pPosdata, pbread, 0)) {
                        pmymsg[0] += " parseBytesToDword fal  \n";
                        return false;
                    }

                    // A seek mismatch appends both numbers but leaves sts set, so the method can
                    // still return true.
                    if (filepos / 4 != pPosdata[0]) {
                        pmymsg[0] += " seek fail seek= ";
                        pmymsg[0] += Integer.toString((int) filepos);
                        pmymsg[0] += "data= ";
                        pmymsg[0] += Integer.toString((int) pPosdata[0]);
                        pmymsg[0] += " \n";
                    }

                    filepos += 4;
                }


                hfile.close();

                tmpcnts++;
                sts = true;

            } catch (Exception ex) {
                pmymsg[0] += " cnt= ";
                pmymsg[0] += Integer.toString(tmpcnts);
                pmymsg[0] += " \n";

                getErrorCodes(pmymsg, ex);
                sts = false;
                break;
            }
        }
        return sts;
    }

    /**
     * Creates a new disk file of bufsize zero bytes, then on the same stream seeks to offsets 4
     * and 8 and overwrites 4 bytes there with values 1 and 2. After closing, it checks the size is
     * still bufsize, reopens for reading and checks each position reads back its value. Seek
     * mismatches are logged only.
     */
    public boolean randomWriteFileTest(TextView msg, String pmymsg[], int bufsize) throws HsdException {
        int k;

        byte pbwrite[] = new byte[bufsize];
        byte pbread[] = new byte[bufsize];
        byte pbseek[] = new byte[512];
        int buflen = bufsize;

        long filepos = 0;

        for (k = 0; k < buflen; k++) {
            pbwrite[k] = 0;
        }
        for (k = 0; k < buflen; k++) {
            pbread[k] = 0;
        }
        for (k = 0; k < 512; k++) {
            pbseek[k] = 0;
        }


        int[] pnamecnt = new int[2];
        boolean sts = false;
        String fixutfstr = "1234567890AAAAAA";
        String utfstr;
        int loops = 1;
        IHsdFile hfile;
        IHsdStream hstream;
        long[] pPosdata = new long[2];
        int seekcnts = 2;
        int tmpcnts = 0;
        int transferlen;


        while (loops-- > 0) {
            try {
                utfstr = genFilename(fixutfstr, pnamecnt);

                hfile = sfs.openFile(utfstr);

                if (hfile == null) {
                    pmymsg[0] += "null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(tmpcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                hfile.create();
                hstream = hfile.openStream(2);
                if (hstream == null) {
                    pmymsg[0] += "stream null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(tmpcnts);
                    pmymsg[0] += " \n";
                    return false;
                }
                transferlen = hstream.write(pbwrite, 0, buflen);
                if (buflen != transferlen) {
                    pmymsg[0] += "write len dismatch \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(tmpcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                // write the dword index at each seek position
                filepos = 4;
                // Two passes: position 4 gets 1 and position 8 gets 2. Only the first 4 bytes of
                // pbseek are written each time.
                while (seekcnts-- > 0) {
                    hstream.setPosition((int) filepos);

                    if (!MyUtility.packDwordToBytes(filepos / 4, pbseek, 0)) {
                        pmymsg[0] += " packDwordToBytes fal  \n";
                        return false;
                    }
                    transferlen = hstream.write(pbseek, 0, 4);
                    if (4 != transferlen) {
                        pmymsg[0] += "write len dismatch \n";
                        pmymsg[0] += " cnt= ";
                        pmymsg[0] += Integer.toString(tmpcnts);
                        pmymsg[0] += " \n";
                        return false;
                    }

                    filepos += 4;
                }

                hstream.close();

                // Overwriting inside existing data must not change the size. For example, bufsize
                // 24576 must still report 24576 after the two 4-byte writes.
                int filesize = sfs.getFileSize(utfstr);
                if (filesize != bufsize) {
                    pmymsg[0] += "FAIL size dismatch  filelen= ";
                    pmymsg[0] += Integer.toString(filesize);
                    pmymsg[0] += " \n";
                    return false;
                }

                hstream = hfile.openStream(1);

                filepos = 4;
                // Must be reset: the write loop above left seekcnts at -1, which would skip every
                // read check.
                seekcnts = 2;
                while (seekcnts-- > 0) {
                    hstream.setPosition((int) filepos);

                    // zero read buffer
                    for (k = 0; k < buflen; k++) {
                        pbread[k] = 0;
                    }

                    // The 512-byte read at position 8 requires bufsize of at least 520.
                    transferlen = hstream.read(pbread, 0, 512);
                    if (512 != transferlen) {
                        pmymsg[0] += "read len dismatch \n";
                        pmymsg[0] += " cnt= ";
                        pmymsg[0] += Integer.toString(tmpcnts);
                        pmymsg[0] += " \n";
                        return false;
                    }

                    // Parse the 4byte data to compare filepos
                    if (!MyUtility.parseBytesToDword(pPosdata, pbread, 0)) {
                        pmymsg[0] += " parseBytesToDword fal  \n";
                        return false;
                    }
                    if (filepos / 4 != pPosdata[0]) {
                        pmymsg[0] += " seek fail seek= ";
                        pmymsg[0] += Integer.toString((int) filepos);
                        pmymsg[0] += "data= ";
                        pmymsg[0] += Integer.toString((int) pPosdata[0]);
                        pmymsg[0] += " \n";
                    }

                    filepos += 4;
                }


                hfile.close();

                tmpcnts++;
                sts = true;

            } catch (Exception ex) {
                pmymsg[0] += " cnt= ";
                pmymsg[0] += Integer.toString(tmpcnts);
                pmymsg[0] += " \n";

                getErrorCodes(pmymsg, ex);
                sts = false;
                break;
            }
        }
        return sts;
    }

    /**
     * Same flow as randomWriteFileTest, but the initial content is bufsize bytes of value 99 and a
     * needwrite flag guards the create and full write. Here needwrite is true, so a new file is
     * always created and filled before the two dword overwrites at offsets 4 and 8.
     */
    public boolean randomWriteFileTest2(TextView msg, String pmymsg[], int bufsize) throws HsdException {
        int k;

        byte pbwrite[] = new byte[bufsize];
        byte pbread[] = new byte[bufsize];
        byte pbseek[] = new byte[512];
        int buflen = bufsize;

        long filepos = 0;

        int tempvalue = 99;

        for (k = 0; k < buflen; k++) {
            pbwrite[k] = (byte) tempvalue;
        }
        for (k = 0; k < buflen; k++) {
            pbread[k] = 0;
        }
        for (k = 0; k < 512; k++) {
            pbseek[k] = 0;
        }


        int[] pnamecnt = new int[2];
        boolean sts = false;
        String fixutfstr = "1234567890EEEEEE";
        String utfstr;
        int loops = 1;
        IHsdFile hfile;
        IHsdStream hstream;
        long[] pPosdata = new long[2];
        int seekcnts = 2;
        int tmpcnts = 0;
        int transferlen;
        // When false, the file is neither created nor prefilled, and the dword writes go straight
        // into whatever openFile returned for the fresh name.
        boolean needwrite = true;

        while (loops-- > 0) {
            try {
                utfstr = genFilename(fixutfstr, pnamecnt);

                hfile = sfs.openFile(utfstr);

                if (hfile == null) {
                    pmymsg[0] += "null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(tmpcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                if (needwrite) {
                    hfile.create();
                }
                hstream = hfile.openStream(2);
                if (hstream == null) {
                    pmymsg[0] += "stream null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(tmpcnts);
                    pmymsg[0] += " \n";
                    return false;
                }
                if (needwrite) {
                    transferlen = hstream.write(pbwrite, 0, buflen);
                    if (buflen != transferlen) {
                        pmymsg[0] += "write len dismatch \n";
                        pmymsg[0] += " cnt= ";
                        pmymsg[0] += Integer.toString(tmpcnts);
                        pmymsg[0] += " \n";
                        return false;
                    }
                }

                // write the dword index at each seek position
                filepos = 4;
                while (seekcnts-- > 0) {
                    hstream.setPosition((int) filepos);

                    if (!MyUtility.packDwordToBytes(filepos / 4, pbseek, 0)) {
                        pmymsg[0] += " packDwordToBytes fal  \n";
                        return false;
                    }
                    transferlen = hstream.write(pbseek, 0, 4);
                    if (4 != transferlen) {
                        pmymsg[0] += "write len dismatch \n";
                        pmymsg[0] += " cnt= ";
                        pmymsg[0] += Integer.toString(tmpcnts);
                        pmymsg[0] += " \n";
                        return false;
                    }

                    filepos += 4;
                }

                hstream.close();

                int filesize = sfs.getFileSize(utfstr);
                if (filesize != bufsize) {
                    pmymsg[0] += "FAIL size dismatch  filelen= ";
                    pmymsg[0] += Integer.toString(filesize);
                    pmymsg[0] += " \n";
                    return false;
                }

                hstream = hfile.openStream(1);

                filepos = 4;
                // Reset for the same reason as in randomWriteFileTest: the write loop leaves the
                // counter at -1.
                seekcnts = 2;
                while (seekcnts-- > 0) {
                    hstream.setPosition((int) filepos);

                    // zero read buffer
                    for (k = 0; k < buflen; k++) {
                        pbread[k] = 0;
                    }

                    transferlen = hstream.read(pbread, 0, 512);
                    if (512 != transferlen) {
                        pmymsg[0] += "read len dismatch \n";
                        pmymsg[0] += " cnt= ";
                        pmymsg[0] += Integer.toString(tmpcnts);
                        pmymsg[0] += " \n";
                        return false;
                    }

                    // Parse the 4byte data to compare filepos
                    if (!MyUtility.parseBytesToDword(pPosdata, pbread, 0)) {
                        pmymsg[0] += " parseBytesToDword fal  \n";
                        return false;
                    }
                    if (filepos / 4 != pPosdata[0]) {
                        pmymsg[0] += " seek fail seek= ";
                        pmymsg[0] += Integer.toString((int) filepos);
                        pmymsg[0] += "data= ";
                        pmymsg[0] += Integer.toString((int) pPosdata[0]);
                        pmymsg[0] += " \n";
                    }

                    filepos += 4;
                }


                hfile.close();

                tmpcnts++;
                sts = true;

            } catch (Exception ex) {
                pmymsg[0] += " cnt= ";
                pmymsg[0] += Integer.toString(tmpcnts);
                pmymsg[0] += " \n";

                getErrorCodes(pmymsg, ex);
                sts = false;
                break;
            }
        }
        return sts;
    }

    /**
     * Like manyBinaryFilesTest_43 but honours the caller's loop count and checks getFileSize after
     * closing the writing stream. Most failures set sts false and break out of the loop. A data
     * mismatch returns false directly instead.
     */
    public boolean manyBinaryFilesTest(TextView msg, String pmymsg[], int bufsize, int loops) throws HsdException {
        int k;

        byte pbwrite[] = new byte[bufsize];
        byte pbread[] = new byte[bufsize];
        int buflen = bufsize;

        for (k = 0; k < buflen; k++) {
            pbwrite[k] = 'A';
        }
        for (k = 0; k < buflen; k++) {
            pbread[k] = 0;
        }


        int[] pnamecnt = new int[2];
        int runcnts = 0;

        int transferlen;
        String fixutfstr = "1234567890AAAAAA";
        String utfstr;
        IHsdFile hfile;
        IHsdStream hstream;

        boolean sts = true;

        while (loops-- > 0) {
            try {

                utfstr = genFilename(fixutfstr, pnamecnt);
                hfile = sfs.openFile(utfstr);

                if (hfile == null) {
                    pmymsg[0] += "openFile get null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    // Failures break rather than return, so the method still reaches the single
                    // return at the end with sts false.
                    sts = false;
                    break;
                }

                hfile.create();

                hstream = hfile.openStream(2);
                if (hstream == null) {
                    pmymsg[0] += "stream null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    sts = false;
                    break;

                }

                transferlen = hstream.write(pbwrite, 0, buflen);
                if (buflen != transferlen) {
                    pmymsg[0] += "write len dismatch \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    sts = false;
                    break;
                }

                hstream.close();

                int filesize = sfs.getFileSize(utfstr);
                if (filesize != bufsize) {
                    pmymsg[0] += "FAIL size dismatch  filelen= ";
                    pmymsg[0] += Integer.toString(filesize);
                    pmymsg[0] += " \n";
                    sts = false;
                    break;
                }
                hstream = hfile.openStream(1);

                transferlen = hstream.read(pbread, 0, buflen);

                if (buflen == transferlen) {
                    for (k = 0; k < buflen; k++) {
                        if (pbwrite[k] != pbread[k]) {
                            pmymsg[0] += "FAIL data dismatch \n";
                            pmymsg[0] += " kth= ";
                            pmymsg[0] += Integer.toString(k);
                            pmymsg[0] += " ";
                            pmymsg[0] += "= ";
                            pmymsg[0] += Integer.toHexString(pbread[k]);
                            pmymsg[0] += " \n";
                            pmymsg[0] += " cnt= ";
                            pmymsg[0] += Integer.toString(runcnts);
                            pmymsg[0] += " \n";
                            return false;
                        }
                    }
                } else {
                    pmymsg[0] += "read len dismatch \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    sts = false;
                    break;
                }

                hfile.close();

                runcnts++;

            } catch (Exception ex) {
                pmymsg[0] += " cnt= ";
                pmymsg[0] += Integer.toString(runcnts);
                pmymsg[0] += " \n";

                getErrorCodes(pmymsg, ex);
                sts = false;
                break;
            }
        }
        return sts;
    }


    protected void __crypto_dummy() {}


    /**
     * Routes subitem 0 to the AES stream test, 1 to the TDES stream test and 2 to the AES file
     * round trip. As in fileTests, only thrown exceptions produce a false result; the routed
     * tests' own booleans are ignored.
     */
    public boolean cryptoTests(
        TextView msg,
        String pmymsg[],
        int subitem,
        int loops) {

        Exception ex;

        switch (subitem) {
            case 0:
                try {
                    cryptoAesTest_59_62_65_68(msg, pmymsg, loops);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 1:
                try {
                    cryptoDesTest(msg, pmymsg, loops);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 2:
                try {
                    cryptoAesTest_62_2(msg, pmymsg, loops);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
        }

        pmymsg[0] += "finish cryptoTests \n ";
        return true;
    }

    /**
     * Initialises AES128 crypto on the disk, generates a key, encrypts the host file encrypt_A.txt
     * into encrypt_A.bin with encryptStream, and decrypts that file into a freshly named host file
     * with decryptStream. The loop count is forced to 1. On any exception the open host streams
     * are closed and the error appended.
     */
    public boolean cryptoAesTest_59_62_65_68(
        TextView msg,
        String pmymsg[],
        int loops) {
        FileInputStream insEncry = null;
        FileInputStream insEncryptBin = null;
        FileOutputStream outsEncryptBin = null;
        FileOutputStream outsplaingTxt = null;
        File decryfile = null;
        boolean sts = false;
        String strikeyid;

        String algo = "AES128";
        String inname = "encrypt_A.txt";
        File rootPath, encryfile, encrybinfile;

        int runcnts = 0;
        String fixutfstr = "decrypt_A.txt";
        loops = 1;


        try {
            rootPath = MyUtility.getSdpathFile();
            // The timer starts before initCrypto and genKey, so ptimes[0] covers setup plus both
            // stream operations. It is assigned, not accumulated.
            beforetime = System.nanoTime();
            sfs.initCrypto(algo, 1, 1);
            // The key id returned here names the key for both the encrypt and decrypt calls.
            strikeyid = sfs.genKey();
            encryfile = new File(rootPath, inname);

            encrybinfile = new File(rootPath, "encrypt_A.bin");
            while (loops-- > 0) {

                String tmpfsname = MyUtility.genFilename(fixutfstr, rootPath, decryfile);
                decryfile = new File(rootPath, tmpfsname);

                // The plaintext input stream is opened once and kept for all rounds; it is closed
                // only after the loop.
                if (insEncry == null) {
                    insEncry = new FileInputStream(encryfile);
                }

                // The output stream is created first so that encrypt_A.bin exists and is truncated
                // before FileInputStream opens it. Otherwise the input open would throw
                // FileNotFoundException on a first run. decryptStream then reads through that
                // separate descriptor whatever encryptStream has written to the file.
                outsEncryptBin = new FileOutputStream(encrybinfile);
                insEncryptBin = new FileInputStream(encrybinfile);
                outsplaingTxt = new FileOutputStream(decryfile);

                sfs.encryptStream(strikeyid, insEncry, outsEncryptBin);
                pmymsg[0] += "OK encryptStream \n";
                sfs.decryptStream(strikeyid, insEncryptBin, outsplaingTxt);
                pmymsg[0] += "OK decryptStream \n";

                aftertime = System.nanoTime();
                ptimes[0] = (aftertime - beforetime) / 1000000L;

                outsEncryptBin.close();
                insEncryptBin.close();
                outsplaingTxt.close();

                runcnts++;

            }
            // endCrypto runs only on the success path. After an exception the crypto state is left
            // as initialised.
            insEncry.close();
            sfs.endCrypto();

            pmymsg[0] += " perform w= ";
            pmymsg[0] += Integer.toString((int) ptimes[0]);
            pmymsg[0] += "ms \n";
            sts = true;

        } catch (Exception ex) {
            pmymsg[0] += " cnt= ";
            pmymsg[0] += Integer.toString(runcnts);
            pmymsg[0] += " \n";

            getErrorCodes(pmymsg, ex);

            sts = false;
            try {
                if (insEncry != null)
                    insEncry.close();

                if (outsEncryptBin != null)
                    outsEncryptBin.close();
                if (insEncryptBin != null)
                    insEncryptBin.close();
                if (outsplaingTxt != null)
                    outsplaingTxt.close();


            } catch (IOException ex2) {
            }
        }

        return sts;
    }

    /**
     * Same encrypt/decrypt round trip as the AES stream test, with algorithm "TDES-3key" and
     * initCrypto arguments 2 and 1. The bin file object is rebuilt inside the loop.
     */
    public boolean cryptoDesTest(
        TextView msg,
        String pmymsg[],
        int loops) {
        FileInputStream insEncry = null;
        FileInputStream insEncryptBin = null;
        FileOutputStream outsEncryptBin = null;
        FileOutputStream outsplaingTxt = null;
        File decryfile = null;
        boolean sts = false;
        String strikeyid;

        String algo = "TDES-3key";
        String inname = "encrypt_A.txt";

        File rootPath, encryfile, encrybinfile;

        int runcnts = 0;
        String fixutfstr = "decrypt_A.txt";
        loops = 1;


        try {
            rootPath = MyUtility.getSdpathFile();
            beforetime = System.nanoTime();
            sfs.initCrypto(algo, 2, 1);
            strikeyid = sfs.genKey();
            encryfile = new File(rootPath, inname);


            while (loops-- > 0) {

                String tmpfsname = MyUtility.genFilename(fixutfstr, rootPath, decryfile);
                decryfile = new File(rootPath, tmpfsname);

                if (insEncry == null) {
                    insEncry = new FileInputStream(encryfile);
                }

                encrybinfile = new File(rootPath, "encrypt_A.bin");
                outsEncryptBin = new FileOutputStream(encrybinfile);
                insEncryptBin = new FileInputStream(encrybinfile);
                outsplaingTxt = new FileOutputStream(decryfile);

                sfs.encryptStream(strikeyid, insEncry, outsEncryptBin);
                pmymsg[0] += "OK encryptStream \n";
                sfs.decryptStream(strikeyid, insEncryptBin, outsplaingTxt);
                pmymsg[0] += "OK decryptStream \n";

                aftertime = System.nanoTime();
                ptimes[0] = (aftertime - beforetime) / 1000000L;

                outsEncryptBin.close();
                insEncryptBin.close();
                outsplaingTxt.close();

                runcnts++;

            }
            insEncry.close();
            sfs.endCrypto();

            pmymsg[0] += " perform w= ";
            pmymsg[0] += Integer.toString((int) ptimes[0]);
            pmymsg[0] += "ms \n";

            sts = true;

        } catch (Exception ex) {
            pmymsg[0] += " cnt= ";
            pmymsg[0] += Integer.toString(runcnts);
            pmymsg[0] += " \n";

            getErrorCodes(pmymsg, ex);

            sts = false;
            try {
                if (insEncry != null) {
                    insEncry.close();
                }
                if (outsEncryptBin != null) {
                    outsEncryptBin.close();
                }
                if (insEncryptBin != null) {
                    insEncryptBin.close();
                }
                if (outsplaingTxt != null) {
                    outsplaingTxt.close();
                }
            } catch (IOException ex2) {
            }
        }

        return sts;
    }

    /**
     * Writes 24576 bytes through a stream opened with argument 3 while AES128 crypto is active,
     * ends crypto, seeks to 0 and reads the same length back. It passes only if the read data
     * differs from what was written.
     */
    public boolean cryptoAesTest_62(
        TextView msg,
        String pmymsg[],
        int loops) {

        int buflen = CommonBuffer24K;
        byte pbwrite[] = m_pbCmndBuffer;
        byte pbread[] = m_pbResponseBuffer;
        int k;
        IHsdFile pfile;
        IHsdStream piostream;
        String algo = "AES128";

        for (k = 0; k < buflen; k++) {
            pbwrite[k] = 'A';
        }
        for (k = 0; k < buflen; k++) {
            pbread[k] = 0;
        }

        String fixutfstr = "123456789AAAAAA";
        int runcnts = 0;
        int len = CommonBuffer24K;
        loops = 1;

        while (loops-- > 0) {
            try {
                beforetime = System.nanoTime();
                sfs.initCrypto(algo, 1, 1);

                // The name is built before runcnts is incremented, so the first round uses the
                // base name with suffix 0. There is no existence check, unlike genFilename.
                String name = fixutfstr + runcnts;
                runcnts++;

                pfile = sfs.openFile(name);
                if (pfile == null) {
                    pmymsg[0] += "null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                pfile.create();
                piostream = pfile.openStream(3);
                if (piostream == null) {
                    pmymsg[0] += "stream null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                for (k = 0; k < buflen; k++) {
                    // runcnts is already 1 here, so the first round fills with byte 66, not the
                    // 'A' (65) set earlier.
                    pbwrite[k] = (byte) (65 + runcnts);
                }


                int transferlen = 0;
                transferlen = piostream.write(pbwrite, 0, len);
                if (len != transferlen) {
                    pmymsg[0] += "write len dismatch \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }


                // Crypto ends between the write and the read-back, which is what this test expects
                // to make the read differ.
                sfs.endCrypto();

                piostream.setPosition(0);

                transferlen = piostream.read(pbread, 0, len);

                if (len != transferlen) {
                    pmymsg[0] += "read len dismatch \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                aftertime = System.nanoTime();
                ptimes[0] = (aftertime - beforetime) / 1000000L;

                piostream.close();

                // data read back after endCrypto is expected to differ from the plain data
                int tmp = isBufferEqual(pbwrite, pbread, transferlen);
                // isBufferEqual returns 0 only when every byte matched, which here counts as
                // failure. A difference at index 0 yields -1, which is non-zero and so passes.
                if (0 == tmp) {
                    pmymsg[0] += "FAIL cryptoAesTest_62 ";
                    pmymsg[0] += "should cipher at= ";
                    pmymsg[0] += Integer.toString(tmp);
                    pmymsg[0] += " \n";
                    return false;
                }


            } catch (Exception ex) {
                pmymsg[0] += " FAIL, cryptoAesTest_62 ";
                pmymsg[0] += ex.toString();
                pmymsg[0] += " \n";

                return false;
            }


        }

        pmymsg[0] += "OK,cryptoAesTest_62 \n";
        pmymsg[0] += " perform w= ";
        pmymsg[0] += Integer.toString((int) ptimes[0]);
        pmymsg[0] += "ms \n";
        return true;
    }

    /**
     * Writes 24576 'A' bytes through a stream opened with argument 3 under AES128, ends crypto,
     * initialises AES128 again, seeks to 0 and reads back. It passes only when the read data
     * equals the written data, and reports the index of the first difference otherwise.
     */
    public boolean cryptoAesTest_62_2(
        TextView msg,
        String pmymsg[],
        int loops) {

        int buflen = CommonBuffer24K;
        byte pbwrite[] = m_pbCmndBuffer;
        byte pbread[] = m_pbResponseBuffer;
        int k;
        IHsdFile pfile;
        IHsdStream piostream;
        boolean sts = false;
        String algo = "AES128";

        for (k = 0; k < buflen; k++) {
            pbwrite[k] = 'A';
        }
        for (k = 0; k < buflen; k++) {
            pbread[k] = 0;
        }

        String fixutfstr = "123456789AAAAAA1";
        int[] pnamecnt = new int[2];
        String name;
        int runcnts = 0;
        int len = CommonBuffer24K;
        loops = 1;

        while (loops-- > 0) {
            try {

                beforetime = System.nanoTime();
                sfs.initCrypto(algo, 1, 1);

                name = genFilename(fixutfstr, pnamecnt);
                pfile = sfs.openFile(name);
                if (pfile == null) {
                    pmymsg[0] += "null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                pfile.create();
                piostream = pfile.openStream(3);
                if (piostream == null) {
                    pmymsg[0] += "stream null ptr \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                for (k = 0; k < buflen; k++) {
                    pbwrite[k] = (byte) 65;
                }
                int transferlen = piostream.write(pbwrite, 0, len);
                if (len != transferlen) {
                    pmymsg[0] += "write len dismatch \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                sfs.endCrypto();
                // Crypto is re-initialised with the same algorithm and arguments before reading;
                // no genKey call happens in this method.
                sfs.initCrypto(algo, 1, 1);

                piostream.setPosition(0);

                transferlen = piostream.read(pbread, 0, len);

                if (len != transferlen) {
                    pmymsg[0] += "read len dismatch \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(runcnts);
                    pmymsg[0] += " \n";
                    return false;
                }

                piostream.close();
                sfs.endCrypto();

                aftertime = System.nanoTime();
                ptimes[0] = (aftertime - beforetime) / 1000000L;

                int tmp = isBufferEqual(pbwrite, pbread, transferlen);
                // A non-zero result is the first differing index, or -1 when index 0 differs.
                if (0 != tmp) {
                    pmymsg[0] += "FAIL cryptoAesTest_62_2 ";
                    pmymsg[0] += "should cipher at= ";
                    pmymsg[0] += Integer.toString(tmp);
                    pmymsg[0] += " \n";
                    sts = false;
                    return sts;
                } else {
                    sts = true;
                }


            } catch (Exception ex) {
                pmymsg[0] += " FAIL, cryptoAesTest_62_2 ";
                pmymsg[0] += ex.toString();
                pmymsg[0] += " \n";

                sts = false;
                break;
            }

        }


        if (sts) {
            pmymsg[0] += "OK,cryptoAesTest_62_2 \n";
            pmymsg[0] += " perform w= ";
            pmymsg[0] += Integer.toString((int) ptimes[0]);
            pmymsg[0] += "ms \n";
        }
        return sts;
    }

    /**
     * Generates and immediately deletes 5 AES128 keys, failing on the first delete that returns
     * false. It starts a session only when none of the key tests has started one before. A false
     * delete returns without calling endCrypto.
     */
    public boolean deleteKeyTest(
        TextView msg,
        String pmymsg[]) {

        boolean sts = false;
        SecureString pincode = generateSecureString("Example SD Card");

        try {
            int loop = 5;


            if (startsessions == 0) {
                sfs.startSession(pincode, 300);
                startsessions++;
            }

            String algo = "AES128";
            sfs.initCrypto(algo, 1, 1);
            pmymsg[0] += "OK initCrypto \n";

            String keyidstr;
            while (loop-- > 0) {
                keyidstr = sfs.genKey();
                pmymsg[0] += "OK genKey \n";

                if (!sfs.deleteKey(keyidstr)) {
                    pmymsg[0] += "FAIL delete key \n";
                    return sts;
                }
            }
            pmymsg[0] += "OK deleteKey \n";

            sfs.endCrypto();
            pmymsg[0] += "OK endCrypto \n";

            sts = true;

        } catch (Exception ex) {
            getErrorCodes(pmymsg, ex);
            sts = false;

            return sts;
        }

        pmymsg[0] += " OK deleteKeyTest \n";
        return sts;
    }


    /**
     * Initialises AES128 and generates 3 keys whose ids are discarded. It does not call endCrypto,
     * so crypto stays initialised after it returns.
     */
    public boolean genKeyTest(
        TextView msg,
        String pmymsg[]) {

        boolean sts = false;
        SecureString pincode = generateSecureString("Example SD Card");

        try {
            int loops = 3;

            if (startsessions == 0) {
                sfs.startSession(pincode, 300);
                startsessions++;
            }

            String algo = "AES128";
            sfs.initCrypto(algo, 1, 1);
            pmymsg[0] += "OK initCrypto endCrypto \n";

            while (loops-- > 0) {
                sfs.genKey();
            }
            pmymsg[0] += "OK genKey \n";

            sts = true;

        } catch (Exception ex) {
            getErrorCodes(pmymsg, ex);
            sts = false;

            return sts;
        }

        pmymsg[0] += " OK genKeyTest \n";
        return sts;
    }


    /**
     * Generates 3 AES128 keys, parses each id as a decimal int, then removes all keys with
     * deleteAllKeys and ends crypto. An id that is not a decimal number throws
     * NumberFormatException, which is reported as a failure.
     */
    public boolean keyProcessTest(
        TextView msg,
        String pmymsg[]) {
        boolean sts = false;
        SecureString pincode = generateSecureString("Example SD Card");

        int[] pkeys = new int[3];
        int k;

        for (k = 0; k < 3; k++) {
            pkeys[k] = 0;
        }

        try {

            if (startsessions == 0) {
                sfs.startSession(pincode, 1200);
                startsessions++;
            }

            String algo = "AES128";
            sfs.initCrypto(algo, 1, 1);
            pmymsg[0] += "OK initCrypto \n";

            String keyidstr = "";
            for (k = 0; k < 3; k++) {
                keyidstr = sfs.genKey();
                pkeys[k] = Integer.valueOf(keyidstr).intValue();
            }

            sfs.deleteAllKeys();

            sfs.endCrypto();

            pmymsg[0] += "OK endCrypto \n";

            sts = true;

        } catch (Exception ex) {
            getErrorCodes(pmymsg, ex);
            sts = false;

            return sts;
        }

        pmymsg[0] += " OK genKeyTest \n";
        return sts;
    }


    protected void __basic_dummy() {}

    /**
     * Routes subitems 0 to 7 to the basic tests: timeout, factory reset, file count,
     * pincode/timeout flow, available size, listing, name probe and list-and-delete. Only thrown
     * exceptions make it return false.
     */
    public boolean basicTests(
        TextView msg,
        String pmymsg[],
        int subitem,
        int loops) {

        Exception ex;

        // Passed only to case 3, and pincodeFlowTest_33 replaces it with a new instance before
        // use.
        SecureString pincode = generateSecureString("Example SD Card");

        switch (subitem) {
            case 0:
                try {
                    timeoutTest(msg, pmymsg, loops);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 1:
                try {
                    resetToFactorytest(msg, pmymsg);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 2:
                try {
                    getFilecount(msg, pmymsg);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 3:
                try {
                    pincodeFlowTest_33(msg, pmymsg, pincode, CommonBuffer8K, loops);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 4:
                try {
                    getAvailableSize(msg, pmymsg);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 5:
                try {
                    listFiles(msg, pmymsg);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 6:
                try {
                    fileNameHash(msg, pmymsg);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 7:
                try{
                    listFilesAndDelete(msg, pmymsg);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
        }

        pmymsg[0] += "finish basicTests \n ";
        return true;
    }


    /**
     * Probes the disk with isFileExists on a fixed name. Whether that name exists does not matter;
     * the routine fails only if the call throws.
     */
    public boolean fileNameHash(TextView msg, String pmymsg[]) {

        boolean sts = false;
        String filename = "UNUSED";

        try {
            sts = sfs.isFileExists(filename);
        } catch (Exception e) {
            pmymsg[0] += "!!! FAIL fileNameHash \n";
            sts = false;
            return sts;
        }
        pmymsg[0] += " OK fileNameHash  \n";
        return true;
    }

    /**
     * Opens the disk file "AAA0", the first name genFilename yields for the "AAA" base in
     * manyBinaryFilesTest_43, and reads its modified time. The time value is discarded, so success
     * means only that neither call threw.
     */
    public boolean getTimeStamp(TextView msg, String pmymsg[]) {
        boolean sts = false;

        int runcnts = 0;
        String fixutfstr = "AAA0";
        try {
            IHsdFile pfile = sfs.openFile(fixutfstr);
            if (pfile == null) {
                pmymsg[0] += "openFile null ptr \n";
                pmymsg[0] += " cnt= ";
                pmymsg[0] += Integer.toString(runcnts);
                pmymsg[0] += " \n";
                sts = false;
                return sts;
            }
            pfile.getModifiedTime();

        } catch (Exception e) {
            pmymsg[0] += "!!! FAIL getTimeStamp \n";
            sts = false;
            return sts;
        }
        pmymsg[0] += " OK getTimeStamp=  \n";

        return true;
    }

    /**
     * Reports free space and disk totals. pinfo[0] is halved in place before being printed with a
     * KB suffix, so a stored value of 2000 prints as 1000 KB. The available size is cast to int
     * for printing.
     */
    public boolean getAvailableSize(TextView msg, String pmymsg[]) {
        int[] pinfo;
        long size;
        try {
            pinfo = sfs.getDiskInfo();
            pinfo[0] /= 2;
            size = sfs.getAvailableSize();

        } catch (Exception e) {
            pmymsg[0] += "!!! FAIL getAvailableSize \n";
            return false;
        }
        pmymsg[0] += " OK getAvailableSize= ";
        pmymsg[0] += Integer.toString((int) size);
        pmymsg[0] += "KB \n";
        pmymsg[0] += " total= ";
        pmymsg[0] += Integer.toString(pinfo[0]);
        pmymsg[0] += " KB \n";
        pmymsg[0] += " clusize= ";
        pmymsg[0] += Integer.toString(pinfo[1]);
        pmymsg[0] += " \n";

        return true;
    }

    /**
     * Deletes every file on the disk. All names are fetched by index before any delete, so
     * getFileName is never called after the set of files has started to change. A negative count
     * makes the array allocation throw, which is reported as a failure.
     */
    public boolean listFilesAndDelete(TextView msg, String pmymsg[]) {

        int cnt;

        try {
            cnt = sfs.getFilesCount();
            String pname[] = new String[cnt];

            int k;
            cnt = Math.min(pname.length, cnt);
            for (k = 0; k < cnt; k++) {
                pname[k] = sfs.getFileName(k);
            }
            pmymsg[0] += " OK getFileName \n";

            for (k = 0; k < cnt; k++) {
                sfs.deleteFile(pname[k]);
            }
            pmymsg[0] += " OK deleteFile \n";

        } catch (Exception ex) {
            pmymsg[0] += "!!! FAIL listFilesAndDelete " + ex.toString() + "\n";
            return false;
        }
        pmymsg[0] += " OK listFilesAndDelete= ";
        pmymsg[0] += Integer.toString(cnt);
        pmymsg[0] += " \n";
        return true;

    }

    /**
     * Logs each disk file name with its index. Math.max keeps the array size non-negative, and the
     * loop does not run when the count is 0 or negative.
     */
    public boolean listFiles(TextView msg, String pmymsg[]) {

        int cnt = 0;

        String pname[];

        try {
            cnt = sfs.getFilesCount();
            pname = new String[Math.max(cnt, 0)];

            int k;

            for (k = 0; k < cnt; k++) {
                pname[k] = sfs.getFileName(k);
                pmymsg[0] += "name[";
                pmymsg[0] += Integer.toString(k);
                pmymsg[0] += "]=";
                pmymsg[0] += pname[k];
                pmymsg[0] += " \n";

            }
        } catch (Exception ex) {
            pmymsg[0] += "!!! FAIL listFiles " + ex.toString() + "\n";
            return false;
        }
        pmymsg[0] += " OK listFiles= ";
        pmymsg[0] += Integer.toString(cnt);
        pmymsg[0] += " \n";
        return true;
    }

    /**
     * Reports the disk's file count; any exception yields false with a fixed message and no error
     * detail.
     */
    public boolean getFilecount(TextView msg, String pmymsg[]) {
        int cnt;
        try {
            cnt = sfs.getFilesCount();

        } catch (Exception e) {
            pmymsg[0] += "!!! FAIL getFilecount \n";
            return false;
        }
        pmymsg[0] += " OK getFilecount= ";
        pmymsg[0] += Integer.toString(cnt);
        pmymsg[0] += " \n";
        return true;
    }

    /**
     * Wipes the disk with resetToFactory, starts a new session with the default pincode, then
     * writes and verifies one 24 KB file without deleting it. The file flow's boolean is ignored,
     * and "OK resetToFactorytest" is appended both before and after the flow on success.
     */
    public boolean resetToFactorytest(TextView msg, String pmymsg[]) {

        SecureString pincode = generateSecureString("Example SD Card");


        try {
            sfs.resetToFactory();
            pmymsg[0] += " OK resetToFactorytest \n";


            // A session must be started again after the reset before any file operation.
            sfs.startSession(pincode, 120000);

            fileFlowTest_46_49(msg, pmymsg, 24 * 1024, 1, false);
            pmymsg[0] += " OK fileFlowTest_46_49 \n";

        } catch (Exception e) {
            pmymsg[0] += "!!! FAIL resetToFactorytest \n";
            return false;
        }

        pmymsg[0] += " OK resetToFactorytest \n";
        return true;
    }

    /**
     * Verifies the default pincode, changes it, verifies the new one, tries a wrong one, then
     * changes back to the default and verifies it. Progress lines replace pmymsg[0] instead of
     * appending, so after a failure the log holds only the last step reached plus the error.
     */
    public boolean changePincodeTest_27(TextView msg, String pmymsg[], int loops) {

        SecureString pincodeCorrect = generateSecureString("Example SD Card");
        SecureString wrongpincode = generateSecureString("SD Card");
        SecureString changedpincode = generateSecureString("Example SD");

        boolean wrongAccepted = false;
        loops = 1;
        while (loops-- > 0) {
            try {
                pmymsg[0] = "test pincode before change \n";
                sfs.verifyPinTest(pincodeCorrect);
                pmymsg[0] = "OK pincode before change \n";


                pmymsg[0] = "test change pincode \n";
                sfs.changePinCode(changedpincode);
                // Every disk call is given a newly built SecureString; no instance is passed to
                // two calls.
                changedpincode = generateSecureString("Example SD");
                sfs.verifyPinTest(changedpincode);
                pmymsg[0] = "OK change pincode \n";

                // A throw here counts as the correct rejection. A returned true is stored and
                // judged only after the pincode has been changed back, so the card is restored
                // even when the wrong pin was accepted.
                try {
                    pmymsg[0] = "test wrong pincode \n";
                    wrongAccepted = sfs.verifyPinTest(wrongpincode);

                } catch (Exception e) {
                    // a wrong pincode is expected to fail
                }
            } catch (Exception ex) {
                getErrorCodes(pmymsg, ex);
                return false;
            }
        }


        // Restoring the default pincode runs after the loop whatever the wrong-pin outcome, and
        // must succeed for the method to pass.
        try {

            pmymsg[0] = "change back pincode \n";
            pincodeCorrect = generateSecureString("Example SD Card");
            sfs.changePinCode(pincodeCorrect);
            pincodeCorrect = generateSecureString("Example SD Card");
            sfs.verifyPinTest(pincodeCorrect);
            pmymsg[0] = "OK change back pincode \n";


        } catch (Exception ex) {
            getErrorCodes(pmymsg, ex);
            return false;
        }

        if (wrongAccepted) {
            pmymsg[0] += "FAIL wrong pincode accepted \n";
            return false;
        }
        pmymsg[0] += "OK changePincodeTest";
        return true;
    }

    protected void __pincode_dummy() {}

    /**
     * Routes subitem 0 to the change-pincode test, 1 to the length-limit flow, 2 to the file and
     * timeout flow, and 3 to the lockout flow. As in the other dispatchers, only thrown exceptions
     * return false.
     */
    public boolean pincodeTests(
        TextView msg,
        String pmymsg[],
        int subitem,
        int loops) {

        Exception ex;

        SecureString pincode = generateSecureString("Example SD Card");

        switch (subitem) {
            case 0:
                try {
                    changePincodeTest_27(msg, pmymsg, loops);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 1:
                try {
                    pincodeFlowTest_30(msg, pmymsg, loops);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 2:
                try {
                    pincodeFlowTest_33(msg, pmymsg, pincode, CommonBuffer8K, loops);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;
            case 3:
                try {
                    pincodeFlowTest_36(msg, pmymsg, loops);
                } catch (Exception e) {
                    ex = e;
                    pmymsg[0] += ex.toString();
                    pmymsg[0] += "\n";
                    pmymsg[0] += sfs.getLasterror();
                    pmymsg[0] += " \n";
                    return false;
                }
                break;

        }

        pmymsg[0] += "finish pincodeTests \n ";
        return true;
    }


    /**
     * Checks pincode rules. It first expects a change without a session to throw. It then changes
     * the pincode to a 24-character and then an 8-character value, expects 7- and 25-character
     * changes to throw, and finally restores the default. The expected rejections only log FAIL
     * when they do not happen; the method returns false only when a step that must succeed throws.
     */
    public boolean pincodeFlowTest_30(
        TextView msg,
        String pmymsg[],
        int loops) {

        SecureString pincode = null;
        SecureString changepincode = null;
        SecureString pincode24 = null;
        SecureString pincode8 = null;
        SecureString pincode7 = null;
        SecureString pincode25 = null;

        pincode = generateSecureString("Example SD Card");
        changepincode = generateSecureString("Example SD");

        boolean sts = true;

        try {
            sfs.endSession();
            // Set false just before the change call, so only a throw from changePinCode or later
            // flips it back and suppresses the FAIL line.
            sts = false;
            pmymsg[0] += "test pin flow \n";
            sfs.changePinCode(changepincode);

        } catch (Exception ex) {
            // changing the pincode without a session is expected to fail
            pmymsg[0] += "ok, wrong pincode";
            pmymsg[0] += "\n";
            sts = true;
        }
        if (!sts) {
            pmymsg[0] += "FAIL,pin flow \n";
        }

        try {
            pincode = generateSecureString("Example SD Card");
            // After the endSession above, a session is needed again before the pincode can be
            // changed.
            sfs.startSession(pincode, 120000);

            pmymsg[0] += "test pin 24 \n";
            pincode = generateSecureString("Example SD Card");
            sfs.verifyPinTest(pincode);
            pincode24 = generateSecureString("123456789012345678901234");
            sfs.changePinCode(pincode24);
            pmymsg[0] += "OK change pincode24 \n";

            pmymsg[0] += "test pin 8 \n";
            pincode24 = generateSecureString("123456789012345678901234");
            sfs.verifyPinTest(pincode24);
            pincode8 = generateSecureString("12345678");
            sfs.changePinCode(pincode8);
            pmymsg[0] += "OK change pincode8 \n";

            // Pre-set to false so that the next block logs FAIL unless the 7-character change
            // throws.
            sts = false;

        } catch (Exception ex) {
            getErrorCodes(pmymsg, ex);
            return false;
        }

        try {

            pmymsg[0] += "test pin 7 \n";
            pincode8 = generateSecureString("12345678");
            sfs.verifyPinTest(pincode8);
            // The 8-character pincode set above is now current, so it must verify first.
            pincode7 = generateSecureString("1234567");
            sfs.changePinCode(pincode7);

        } catch (Exception ex) {
            pmymsg[0] += "OK change pincode7 \n";
            sts = true;
        }
        if (!sts) {
            pmymsg[0] += "FAIL,pin flow \n";
        }

        // pin 25
        sts = false;
        try {

            pmymsg[0] += "test pin 7 \n";
            pincode8 = generateSecureString("12345678");
            sfs.verifyPinTest(pincode8);
            pincode25 = generateSecureString("1234567890123456789012345");
            sfs.changePinCode(pincode25);

        } catch (Exception ex) {
            pmymsg[0] += "OK change pincode25 \n";
            sts = true;
        }
        if (!sts) {
            pmymsg[0] += "FAIL,pin25 flow \n";
        }


        try {
            pincode = generateSecureString("Example SD Card");
            // The default is restored without a verify step. The last accepted change must
            // therefore have left a session in which changePinCode is still allowed.
            sfs.changePinCode(pincode);
            pincode = generateSecureString("Example SD Card");
            sfs.verifyPinTest(pincode);
            // This assignment replaces the whole log, dropping any FAIL lines from the rule checks
            // above.
            pmymsg[0] = "OK change back pincode \n";

        } catch (Exception ex) {
            getErrorCodes(pmymsg, ex);
            return false;
        }

        pmymsg[0] += "OK pincodeFlowTest \n";
        sts = true;
        return sts;
    }


    /**
     * Restarts the session, writes the host file 13k_A.txt into a fresh disk file, streams it back
     * into a host file of the same name, deletes the disk copy and checks it is gone. It then
     * starts a 2-second session and expects calls after 2.5 s to throw. The pincode argument is
     * replaced before use, bufsize is not read, and the loop count is forced to 1.
     */
    public boolean pincodeFlowTest_33(
        TextView msg,
        String pmymsg[],
        SecureString pincode,
        int bufsize,
        int loops) {

        FileInputStream ins = null;
        File rootPath;
        File infile;
        try {
            rootPath = MyUtility.getSdpathFile();
            infile = new File(rootPath, "13k_A.txt");
        } catch (Exception ex) {
            pmymsg[0] += " \n";
            getErrorCodes(pmymsg, ex);
            return false;
        }

        int[] pnamecnt = new int[2];
        int cnt = 0;

        String fixutfstr = "out_13k_A.txt";

        File outfile;
        FileOutputStream outs = null;
        String utfstr;
        int writelen;
        boolean sts;

        int filelen = (int) infile.length();

        loops = 1;
        try {
            while (loops-- > 0) {

                // Ending any current session first makes the following startSession begin from a
                // known state.
                sfs.endSession();

                pincode = generateSecureString("Example SD Card");
                sfs.startSession(pincode, 300);

                ins = new FileInputStream(infile);

                // make new file
                utfstr = genFilename(fixutfstr, pnamecnt);
                // The host output file gets the same name as the disk file; both are derived from
                // the counter.
                outfile = new File(rootPath, utfstr);
                outs = new FileOutputStream(outfile);

                writelen = sfs.writeFile(ins, utfstr);
                if (writelen != filelen) {
                    pmymsg[0] += "write len dismatch \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(cnt);
                    pmymsg[0] += " \n";
                    return false;
                }

                int readlen = sfs.readFile(utfstr, outs);
                if (readlen != filelen) {
                    pmymsg[0] += "read len dismatch \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(cnt);
                    pmymsg[0] += " \n";
                    return false;
                }

                // Flush and sync put the host copy on storage before close.
                outs.flush();
                outs.getFD().sync();

                outs.close();

                // After the delete, isFileExists must report false, or the round fails.
                sfs.deleteFile(utfstr);
                boolean tmp = sfs.isFileExists(utfstr);
                if (tmp) {
                    pmymsg[0] += "deleteFile fail \n";
                    pmymsg[0] += " cnt= ";
                    pmymsg[0] += Integer.toString(cnt);
                    pmymsg[0] += " \n";
                    return false;
                }


                cnt++;

                try {
                    sfs.endSession();
                    pincode = generateSecureString("Example SD Card");
                    sfs.startSession(pincode, 2);
                    // Stays false unless one of the calls after the wait throws. A throw is the
                    // expected outcome; a normal return means the timeout did not take effect.
                    sts = false;
                    // wait until the 2 second session timeout has passed
                    Thread.sleep(2500);
                    sfs.isTimeout();
                    // A direct card query through the disk's m_secureAccess member, expected to
                    // throw once the session has expired.
                    sfs.m_secureAccess.inquireCapacity(0);

                } catch (Exception ex) {
                    sts = true;
                    pincode = generateSecureString("Example SD Card");
                    // A fresh 300-unit session is started so the disk is usable by the next
                    // routine.
                    sfs.startSession(pincode, 300);
                }

                if (sts) {
                    pmymsg[0] += "OK";
                    pmymsg[0] += ",timeout trig \n";
                } else {
                    pmymsg[0] += "FAIL";
                    pmymsg[0] += ", after test timeout \n";
                    return false;
                }
            }

            // Closed on success; the finally block below closes it again quietly on every path.
            ins.close();
        } catch (Exception ex) {
            pmymsg[0] += " cnt= ";
            pmymsg[0] += Integer.toString(cnt);
            pmymsg[0] += " \n";

            getErrorCodes(pmymsg, ex);
            return false;
        } finally {
            MyUtility.closeQuietly(ins);
            MyUtility.closeQuietly(outs);
        }
        return true;
    }

    /**
     * Tries the wrong pincode 4 times, then starts a session and writes one file. It then tries
     * the wrong pincode 6 more times and expects a session start with the correct pincode to
     * throw. It passes only when the first session start succeeds after 4 wrong attempts and the
     * later one fails after the further 6. On that outcome it resets the disk to factory state and
     * starts a new session, so the disk ends empty.
     */
    public boolean pincodeFlowTest_36(
        TextView msg,
        String pmymsg[],
        int loops) {

        SecureString pincode = null;
        SecureString pincode24 = null;

        pincode = generateSecureString("Example SD Card");
        pincode24 = generateSecureString("Example SD");
        boolean sts = false;
        int tmp;

        boolean test_wrong = true;
        loops = 1;
        while (loops-- > 0) {
            try {
                if (test_wrong) {
                    tmp = 4;
                    while (tmp-- > 0) {
                        try {
                            pincode24 = generateSecureString("Example SD");
                            // Each wrong verification is expected to throw; its exception is
                            // ignored and only the attempt count matters.
                            sfs.verifyPinTest(pincode24);
                        } catch (Exception ex) {
                            // a wrong pincode is expected to fail
                        }
                    }
                    pmymsg[0] += "OK test wrong \n";
                }

                pmymsg[0] += "test gen file \n";
                pincode = generateSecureString("Example SD Card");
                sfs.startSession(pincode, 120000);
                // Leaves one file on the disk before lockout. The reset below removes it again.
                sts = fileFlowTest_46_49(msg, pmymsg, 24 * 1024, 1, false); //gen file
                if (!sts) {
                    return sts;
                }


                pmymsg[0] += "OK gen file \n";
                if (test_wrong) {
                    tmp = 6;
                    while (tmp-- > 0) {
                        try {
                            pincode24 = generateSecureString("Example SD");
                            sfs.verifyPinTest(pincode24);
                        } catch (Exception ex) {
                            pmymsg[0] += "OK ex2\n";
                        }
                    }
                    pmymsg[0] += "OK more wrong pin 2\n";
                }

                sts = false;
                try {
                    pincode = generateSecureString("Example SD Card");
                    sfs.startSession(pincode, 120000);
                } catch (Exception ex) {
                    // the card is expected to refuse the session after too many wrong pincodes
                    sts = true;
                }
                if (sts) {
                    pmymsg[0] += "OK more wrong pin 2\n";
                    pmymsg[0] += "OK more wrong pin 2\n";

                    // Factory reset is the only recovery this routine uses after the refused
                    // session, and the default pincode works again afterwards.
                    sfs.resetToFactory();

                    pincode = generateSecureString("Example SD Card");
                    sfs.startSession(pincode, 120000);
                } else {
                    pmymsg[0] += "FAIL, test wrong pin \n";
                    return false;
                }

            } catch (Exception ex) {
                pmymsg[0] += "FAIL pincodeFlowTest_36 \n";
                getErrorCodes(pmymsg, ex);
                return false;
            }
        }
        pmymsg[0] += "OK pincodeFlowTest_36";
        sts = true;

        return sts;
    }

    /**
     * Starts and ends a session with the default pincode, then expects a session start with a
     * wrong pincode to throw. It returns true once the first part succeeds; an accepted wrong
     * pincode only logs a FAIL line.
     */
    public boolean verifyPincodeTest(TextView msg, String pmymsg[]) {

        SecureString oldpincode = generateSecureString("Example SD Card");
        SecureString wrongpincode = generateSecureString("SD Card");

        try {
            sfs.startSession(oldpincode, 300);
            pmymsg[0] += " start session ok \n";
            sfs.endSession();
            pmymsg[0] += " end session ok \n";
        } catch (Exception ex) {
            pmymsg[0] += ex.toString();
            pmymsg[0] += sfs.getLasterror();
            pmymsg[0] += " \n";
            return false;
        }
        try {
            sfs.startSession(wrongpincode, 300);
            pmymsg[0] += "FAIL test wrong pin code \n";
        } catch (Exception ex) {
            // a wrong pincode is expected to fail
            pmymsg[0] += ex.toString();
            pmymsg[0] += "\n";
            pmymsg[0] += "OK verifyPincodeTest \n";
        }

        return true;
    }

    /**
     * Starts and ends a session 10 times in a row, stopping at the first exception with its text
     * and the disk's last error.
     */
    public boolean hiddenDiskTest(TextView msg, String pmymsg[]) {

        SecureString oldpincode = generateSecureString("Example SD Card");
        int cnt = 10;
        while (cnt-- > 0) {
            try {
                sfs.startSession(oldpincode, 300);
                sfs.endSession();
            } catch (Exception ex) {
                pmymsg[0] += ex.toString();
                pmymsg[0] += "\n";
                pmymsg[0] += sfs.getLasterror();
                pmymsg[0] += " \n";
                return false;
            }
        }
        return true;
    }

    /**
     * Creates two empty host files with non-ASCII names in the SD root if they are missing; the
     * secure disk is not involved. It always returns true, and errors are only appended to the
     * log.
     */
    public boolean utf8NormalFileTest(TextView msg, String pmymsg[]) {
        try {
            File root = MyUtility.getSdpathFile();
            String chi = "myfile\u4e2d\u6587\u6a94\u540d\u6e2c\u8a66.txt";
            String name = new String(chi.getBytes("UTF-8"), "UTF-8");
            File f = new File(root, name);
            if (!f.exists()) {
                f.createNewFile();
            }
            pmymsg[0] += "OK" + name + "\n";

            String chi2 = "\u4e2d\u6587.txt";
            String name2 = new String(chi2.getBytes("UTF-8"), "UTF-8");
            File x = new File(root, name2);
            if (!x.exists()) {
                x.createNewFile();
            }
            pmymsg[0] += "OK" + name2 + "\n";
        } catch (Exception ex) {
            pmymsg[0] += ex.toString();
            pmymsg[0] += "\n";
            pmymsg[0] += sfs.getLasterror();
            pmymsg[0] += " \n";
        }
        return true;
    }

    /**
     * Ends the session, starts a 3-second one, waits 3.5 s and then expects initCrypto to throw.
     * sts marks whether the wait has finished: a throw before that point is reported as FAIL and
     * returns false, and a throw after it is logged as OK. If nothing throws, the method also
     * returns true.
     */
    public boolean timeoutTest(TextView msg, String pmymsg[], int loops) {
        boolean success = true;
        String algo = "AES128";
        boolean sts = true;
        SecureString pincode = generateSecureString("Example SD Card");
        try {
            sfs.endSession();
            sfs.startSession(pincode, 3);
            // wait until the 3 second session timeout has passed
            Thread.sleep(3500);
            sts = false;
            sfs.initCrypto(algo, 1, 1);
            pmymsg[0] += "OK initCrypto endCrypto \n";
            sfs.endCrypto();
        } catch (Exception ex) {
            if (sts) {
                pmymsg[0] += "FAIL timeout\n";
                success = false;
            } else {
                pmymsg[0] += "OK timeout 4 second test \n";
            }
        }
        return success;
    }


    /**
     * Compares the first len bytes and returns 0 when all match, otherwise the index of the first
     * difference. Index 0 is mapped to -1 so it cannot be confused with a match. For example,
     * equal buffers return 0, a difference at index 5 returns 5, and len 0 returns 0.
     */
    int isBufferEqual(byte pbsrc[], byte pbdest[], int len) {
        boolean sts = true;
        int k = 0;

        for (k = 0; k < len; k++) {
            if (pbsrc[k] != pbdest[k]) {
                sts = false;
                break;
            }
        }

        // 0 when equal, otherwise the first differing index (-1 for index 0)
        if (sts) {
            k = 0;
        } else {
            if (k == 0)
                k = -1;
        }

        return k;
    }


    protected void __private_dummy() {}

    /**
     * Appends the exception text and the disk's last error code string, each followed by a line
     * break.
     */
    protected void getErrorCodes(String pmymsg[], Exception ex) {
        pmymsg[0] += ex.toString() + "\n";
        pmymsg[0] += sfs.getLasterror();
        pmymsg[0] += " \n";
    }

    /**
     * Returns the first name fixstr + n, with n starting at pfilenamecnt[0], that the disk reports
     * as absent. The counter is left one past the returned suffix. For example, with counter 0 and
     * base AAA where AAA0 exists but AAA1 does not, it returns AAA1 and leaves the counter at 2.
     * Any failure, including from isFileExists, is rethrown as HsdException with code 0.
     */
    public String genFilename(String fixstr, int[] pfilenamecnt) throws HsdException {

        String utfstr;
        boolean fileExists;
        do {
            try {
                String namestr = fixstr + Integer.toString(pfilenamecnt[0]);
                pfilenamecnt[0]++;
                // The UTF-8 encode/decode round trip returns a string equal to namestr for
                // well-formed text.
                utfstr = new String(namestr.getBytes("UTF-8"), "UTF-8");
                fileExists = sfs.isFileExists(utfstr);
            } catch (Exception e) {
                throw new HsdException(0, "f0 genFilename "+e.toString()+" \n");
            }
        } while (fileExists);
        return utfstr;
    }

    /**
     * Builds a new SecureString by appending the string's characters one at a time, so an empty
     * string yields an empty SecureString. Callers build a fresh one for each disk call rather
     * than reusing an instance.
     */
    protected SecureString generateSecureString(String strPinCode) {
        SecureString securepinCode = new SecureString();
        char[] byPinCode = new char[strPinCode.length()];
        byPinCode = strPinCode.toCharArray();
        for (int dwLoop = 0; dwLoop < strPinCode.length(); dwLoop++) {
            securepinCode.appendChar(byPinCode[dwLoop]);
        }
        return securepinCode;
    }


}
