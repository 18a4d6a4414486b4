/*
 * Runs an interleaved I/O test that mixes local file writes and reads with tunnel segment writes
 * and reads. setPrefixName must be called before open. open creates a write file and a "_r"
 * read-back file and seeds the pattern counters. transmitPackets walks three groups of AccessNodes
 * and dispatches each by mode to writeSd, readSd or the Gti2Tunnel segment calls, tracking
 * separate file offsets per stream. compare hands both open files to MyUtility. close syncs and
 * releases them.
 */
package com.midavan.Gti2;

import android.util.Log;

import com.midavan.common.MyUtility;

import java.io.File;
import java.io.RandomAccessFile;

public class InterleaveAccess {
	/**
	 * Number of node groups, matching the length of both tables below.
	 */
	public static final int kNodeGroups = 3;
	public static final int kTmpBufferLen = 64 * 1024;

	/**
	 * Start index of each group in pnodes: group 0 covers 0–2, group 1 covers 3–5 and group 2
	 * covers 6–10 (6 plus 5 entries). This is why transmitPackets demands at least 11 nodes.
	 */
	public static final int[] mpdivideSubloops = { 0, 3, 6 };
	public static final int[] mpeachgroup = { 3, 3, 5 };

	private boolean minit = false;
	private Gti2Tunnel mgti;
	private File m_writePath;
	private RandomAccessFile mhwrite;
	private File m_readPath;
	private RandomAccessFile mhread;
	/**
	 * Pattern value handed to writePattern. It advances by bytes written divided by 4, so a
	 * 512-byte block advances it by 128.
	 */
	private int mcurrWritepattern = 0;
	private int mcurrReadpattern = 0;

	private String mprefixDir;
	private String mprefixFilename;

	/**
	 * Byte offsets for each stream. They restart at zero in reset and at every transmitPackets
	 * call.
	 */
	private int mfileposNormalwrite = 0;
	private int mfileposNormalread = 0;
	private int mfileposGtiwrite = 0;
	private int mfileposGtiread = 0;
	/**
	 * Incremented by close and cleared only by resetFileIdx.
	 */
	private int mNormalfileIdx = 0;

	public InterleaveAccess(Gti2Tunnel gti) {
		mgti = gti;
		minit = false;
		m_writePath = null;
		mhwrite = null;
		m_readPath = null;
		mhread = null;
	}

	public void __dummy() {
	}

	public void open(int startdata) throws Exception {

		// Reopening without close is rejected, so live file handles are never replaced.
		if (minit) {
			throw new RuntimeException("InterleaveAccess.open init f0 ");
		}

		String rootpath = MyUtility.getSdpath(true);
		String tempNWFilename = mprefixFilename;
		String tempNRFilename = mprefixFilename + "_r";

		Log.i("SFS", "tempNWFilename: " + tempNWFilename + " tempNRFilename: "
				+ tempNRFilename);

		// When the prefix directory is the SD root, the files go there directly. Otherwise the
		// directory is created first.
		if (rootpath.equals(mprefixDir)) {
			m_writePath = new File(rootpath, tempNWFilename);
			mhwrite = new RandomAccessFile(m_writePath, "rw");

			m_readPath = new File(rootpath, tempNRFilename);
			mhread = new RandomAccessFile(m_readPath, "rw");
		} else {
			File dir = new File(mprefixDir);
			if (!dir.exists())
				dir.mkdirs();

			m_writePath = new File(mprefixDir, tempNWFilename);
			mhwrite = new RandomAccessFile(m_writePath, "rw");

			m_readPath = new File(mprefixDir, tempNRFilename);
			mhread = new RandomAccessFile(m_readPath, "rw");
		}

		if (null == m_writePath || null == m_readPath || null == mhwrite
				|| null == mhread) {
			throw new RuntimeException("InterleaveAccess.open f1 ");
		}

		// reset zeros both pattern counters, so it must run before startdata seeds them, or the
		// seed would be lost.
		reset();

		mcurrWritepattern = startdata;
		mcurrReadpattern = startdata;

		minit = true;
	}

	public void close() throws Exception {

		if (!minit) {
			throw new RuntimeException("close not init f0 ");
		}

		if (null != mhwrite) {
			// Forces written data to storage before the handle is closed.
			mhwrite.getFD().sync();
			mhwrite.close();
			mhwrite = null;
		}
		if (null != m_writePath) {
			m_writePath = null;
		}

		if (null != mhread) {
			mhread.close();
			mhread = null;
		}
		if (null != m_readPath) {
			m_readPath = null;
		}

		reset();
		minit = false;

		// increase for normal file
		mNormalfileIdx++;
	}

	/**
	 * Writes up to numofaccess entries of p.psplit, each counted in 512-byte sectors, starting at
	 * currfilepos. It advances p.curridx so later calls continue where this one stopped, and
	 * returns the bytes written, or 0 once psplit is exhausted. With psplit {2, 4} and numofaccess
	 * 1, the first call writes 1024 bytes and the next call writes 2048.
	 */
	public int writeSd(final AccessNode p, int numofaccess, int currfilepos) {

		byte[] pbdata = null;
		int tmplen = 0;
		int writelen = 0;
		int total = 0;

		if ((null == p) || (1 != p.mode)) {
			throw new RuntimeException("InterleaveAccess.writeSd f0 ");
		}

		tmplen = 0;
		if (p.curridx >= p.psplit.length) {
			total = 0;
		} else {
			pbdata = p.mpbdatabuf;
			try {
				for (int i = 0; i < numofaccess && p.curridx < p.psplit.length; i++) {
					tmplen = p.psplit[p.curridx];
					tmplen *= 512;

					MyUtility.setFilepos(mhwrite, currfilepos + total);
					writelen = MyUtility.writePattern(mhwrite, pbdata, tmplen,
							mcurrWritepattern);

					// Offsets advance by writePattern's returned length rather than tmplen,
					// keeping the next seek consistent with what was actually written.
					total += writelen;
					mcurrWritepattern += writelen / 4;
					p.curridx++;
				}
			} catch (Exception ex) {
				throw new RuntimeException("InterleaveAccess.writeSd f99 "
						+ ex.toString());
			}
		}

		return total;

	}

	/**
	 * Reads entries back from the write file at currfilepos in chunks of at most pbdata.length
	 * bytes, and appends each chunk to the read-back file. A short read throws. For example, an
	 * entry of 8 sectors (4096 bytes) with a 1024-byte buffer takes 4 reads.
	 */
	public int readSd(final AccessNode p, int numofaccess, int currfilepos) {

		byte[] pbdata = null;
		int tmplen = 0;
		int rlentmp = 0;
		int readlen = 0;

		if ((null == p) || (2 != p.mode)) {
			throw new RuntimeException("InterleaveAccess.readSd f0 ");
		}
		readlen = 0;
		if (p.curridx >= p.psplit.length) {
			readlen = 0;
		} else {
			pbdata = p.mpbdatabuf;
			try {
				for (int i = 0; i < numofaccess && p.curridx < p.psplit.length; i++) {

					tmplen = p.psplit[p.curridx];
					tmplen *= 512;

					MyUtility.setFilepos(mhwrite, currfilepos + readlen);

					while (tmplen > 0) {
						int accesslen = Math.min(tmplen, pbdata.length);
						rlentmp = mhwrite.read(pbdata, 0, accesslen);
						if (-1 == rlentmp || rlentmp != accesslen) {
							throw new RuntimeException(
									String.format(
											"InterleaveAccess.readSd  f1 %d != %d \n",
											rlentmp, accesslen));
						}

						// copy the block into the read-back file
						mhread.write(pbdata, 0, rlentmp);
						// The read-back file is written at its current position without a seek, so
						// chunks accumulate in order. Each chunk is synced immediately.
						mhread.getFD().sync();

						tmplen -= rlentmp;
						readlen += rlentmp;
						mcurrReadpattern += rlentmp / 4;

					}
					p.curridx++;
				}
			} catch (Exception ex) {
				throw new RuntimeException("InterleaveAccess.readSd f99 "
						+ ex.toString());
			}
		}

		return readlen;
	}

	/**
	 * Runs each group psubmaxloops[group] times, so psubmaxloops needs at least 3 entries.
	 * Disabled nodes are skipped and a mode outside 1..4 throws. The return value sums only the
	 * bytes from mode 4 reads.
	 */
	public int transmitPackets(AccessNode[] pnodes, int[] psubmaxloops,
			int cmdtype, boolean skipgtiwrite) {
		int tmplen = 0;
		int responsedata = 0;

		int innerloop = 0;
		int maxinnerloop = 0;

		if (null == pnodes || pnodes.length < 11) {
			throw new RuntimeException("InterleaveAccess.transmit f0 ");
		}

		if (null == psubmaxloops) {
			throw new RuntimeException("InterleaveAccess.transmit f1 ");
		}

		mfileposNormalwrite = 0;
		mfileposNormalread = 0;
		mfileposGtiwrite = 0;
		mfileposGtiread = 0;

		try {
			for (int rrloop = 0; rrloop < kNodeGroups; rrloop++) {
				maxinnerloop = psubmaxloops[rrloop];

				for (innerloop = 0; innerloop < maxinnerloop; innerloop++) {
					for (int i = 0; i < mpeachgroup[rrloop]; i++) {

						int tmpidx = i + mpdivideSubloops[rrloop];
						AccessNode p = pnodes[tmpidx];
						tmplen = 0;

						if (false == p.enable)
							continue;

						if ((1 > p.mode) || (p.mode > 4)) {

							throw new RuntimeException(
									" InterleaveAccess.transmit bad mode f2 \n");
						} else {

							switch (p.mode) {
							case 1: {
								tmplen = writeSd(p, p.innerLoop,
										mfileposNormalwrite);
								mfileposNormalwrite += tmplen;
								break;
							}

							case 2: {
								tmplen = readSd(p, p.innerLoop,
										mfileposNormalread);
								mfileposNormalread += tmplen;
								break;
							}

							case 3: {
								// Mode-3 nodes are skipped without advancing their curridx or the
								// tunnel write offset.
								if (skipgtiwrite) {
									break;
								}
								tmplen = mgti.writeSegmentOverlay(p, p.curridx,
										pnodes[tmpidx].innerLoop,
										mfileposGtiwrite, mfileposGtiwrite,
										cmdtype);
								mfileposGtiwrite += tmplen;

								break;
							}

							case 4: {
								tmplen = mgti.readSegment(p, p.curridx,
										pnodes[tmpidx].innerLoop,
										mfileposGtiread, mfileposGtiread);
								responsedata += tmplen;
								mfileposGtiread += tmplen;

								break;
							}
							}

						}

					}
				}

			}
		} catch (Exception ex) {
			// Any failure inside the loops, including the mode check above, is rethrown wrapped
			// with the "f99" tag.
			throw new RuntimeException("InterleaveAccess.transmit f99 "
					+ ex.toString());
		}

		return responsedata;
	}

	public void reset() {
		mcurrWritepattern = 0;
		mcurrReadpattern = 0;
		mfileposNormalwrite = 0;
		mfileposNormalread = 0;
		mfileposGtiwrite = 0;
		mfileposGtiread = 0;
	}

	public void resetFileIdx() {
		mNormalfileIdx = 0;

	}

	public void compare(int cmplena, byte[] pbsrc, byte[] pbdest,
			int buflen) {
		// Operates on the two open handles, so it is only meaningful between open and close.
		MyUtility.compareTwoFile(mhwrite, mhread, cmplena, pbsrc,
				pbdest, buflen);
	}

	/**
	 * Rewinds both files to offset 0 without clearing the stored offset counters.
	 */
	public void resetNormalfile() {
		MyUtility.setFilepos(mhwrite, 0);
		MyUtility.setFilepos(mhread, 0);

	}

	public void setPrefixName(String prefixDir, String prefixFilename) {
		mprefixDir = prefixDir;
		mprefixFilename = prefixFilename;
	}

}
