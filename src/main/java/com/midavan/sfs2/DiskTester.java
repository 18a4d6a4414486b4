/*
 * Runs diagnostic commands against a disk and appends the results as text to a FileTestParam.
 * Validation reads the directory clusters from getAdfCluChain three at a time and parses the entry
 * groups in them. For each qualifying entry it follows the FAT chain and marks those clusters in a
 * shared BitArray, so a cluster reached twice is reported as a crosslink. The BitArray is dropped
 * at the start of each validateFatLink call and kept afterwards for logging. Raw FAT transfers and
 * free-space counting go through the inherited m_fwcmd in batches of at most three clusters.
 */
package com.midavan.sfs2;

import android.widget.TextView;

import com.ecom.hsd.HsdException;
import com.midavan.common.BitArray;
import com.midavan.common.MyLogger;
import com.midavan.common.MyUtility;
import com.midavan.fat32.Fat32;
import com.midavan.fat32.FatDevice;
import com.midavan.fat32.FatException;
import com.midavan.sfs2.test.FileTestParam;

import java.io.IOException;

public class  DiskTester extends SecureSdDisk2
{
	/**
	 * Cluster numbers handed to m_fwcmd by readFAT and writeFAT; its length, fixed by the
	 * constructor, caps how many clusters one call may transfer.
	 */
	private int [] m_pclubuf;
	/**
	 * Clusters already seen during the current validation; null until checkFatCrosslink first runs
	 * after validateFatLink resets it.
	 */
	private BitArray m_bitarray;

	public DiskTester(int totalFATClusters)
	{
		m_pclubuf = new int[totalFATClusters];
		if (m_pclubuf == null) {
			throw new RuntimeException ("DiskTester null alloc ");
		}
	}
	
	
	/**
	 * Dispatches cmd 0 to testFat and cmd 1 to validateFat; any other value only adds a note.
	 * Returns false when validation returns a negative code or any step throws, after appending
	 * the exception text.
	 */
	public boolean mainTests(TextView msg, FileTestParam param, boolean needautoinit, int cmd, int parm)
	{
		param.reset();

		try {
			switch (cmd) {
			case 0:
				testFat(param);
				break;
			case 1:
				if (validateFat(param) < 0) {
					return false;
				}
				break;
			default:
				param.result += "invalid cmd \n";
				break;
			}
		}
		catch (Exception ex) {
			param.result += ex.toString()+ " \n";
			return false;
		}

		param.result += "\n";
		return true;
	}


	/**
	 * Reports the library version and param.sysMemory without touching the disk.
	 */
	public int testFat(FileTestParam param) throws RuntimeException
	{
		param.result += String.format("OK testFat lib=%s mem=%d MB\n", 
				getLibVersion(), param.sysMemory);
		return 0;
	} 

	
	/**
	 * Returns 0 on success; on failure replaces param.result with the exception text and returns
	 * -1, which mainTests turns into false.
	 */
	public int validateFat(FileTestParam param) throws RuntimeException
	{
		int tmp = 0;

		try {
			this.validateFAT();
			if (m_bitarray != null) {
				m_bitarray.logdata("fat", 512);
			}
		}
		catch (Exception ex) {
			param.result = "";
			param.result += String.format(" ex=%s MB\n", ex.toString());
			return -1;
		}

		param.result += String.format("OK validateFat lib=%s mem=%d MB\n", 
				getLibVersion(), param.sysMemory);
		return tmp;
	} 

	public void __FatCmd__()
	{
		
	};

	/**
	 * Writes clus consecutive clusters starting at startclu from pbsrc; len must cover clus whole
	 * clusters. For clus=7 the transfers take 3, 3 and 1 clusters at buffer offsets of 0, 3 and 6
	 * cluster sizes.
	 */
	public int writeFAT(byte[] pbsrc, int len, int startclu, int clus) throws RuntimeException
	{
		if (m_clustersize*clus > len || len < 0) {
			throw new RuntimeException ("writeFAT f0");
		}

		for (int i = 0; i < clus; i++) {
			try {
				// If clus exceeds the array length set in the constructor, the index error is
				// rethrown as RuntimeException.
				m_pclubuf[i] = startclu + i;
			} catch (Exception e) {
				throw new RuntimeException("!!! writeFAT "+e.toString());
			}
		}

		int tmpcluster = 0;
		int bufoff = 0;
		while (clus > 0) {
			try {
				int ret = Math.min(clus, 3);
				// tmpcluster is the index into m_pclubuf where this batch starts, and bufoff is
				// the matching byte offset in pbsrc.
				m_fwcmd.writeFatAlign(m_pclubuf, tmpcluster,(byte) ret, pbsrc, bufoff, len) ;
				tmpcluster += ret;
				bufoff += (m_clustersize *ret);
				clus = clus - ret;
			} catch (Exception e) {
				throw new RuntimeException("!!! writeFAT "+e.toString());
			}
		}

		return 0;
	}

	/**
	 * Mirror of writeFAT that fills pbdest; the same length check and three-cluster batching
	 * apply.
	 */
	public int readFAT(byte[] pbdest, int len, int startclu, int clus) throws RuntimeException
	{
		if (m_clustersize*clus > len || len < 0) {
			throw new RuntimeException ("readFAT f0");
		}

		for (int i = 0; i < clus; i++) {
			try {
				m_pclubuf[i] = startclu + i;
			} catch (Exception e) {
				throw new RuntimeException("!!! readFAT "+e.toString());
			}
		}

		int tmpcluster = 0;
		int bufoff = 0;
		while (clus > 0) {
			try {
				int ret = Math.min(clus, 3);
				m_fwcmd.readFat(m_pclubuf, tmpcluster,(byte) ret, pbdest, bufoff, len) ;
				tmpcluster += ret;
				bufoff += (m_clustersize *ret);
				clus = clus - ret;
			} catch (Exception e) {
				throw new RuntimeException("!!! readFAT "+e.toString());
			}
		}

		return 0;
	}

	@Override
	public int[] validateFAT() throws RuntimeException
	{
		int[] pinfo = validateFatLink();
		return pinfo;
	}

	@Override
	public int[] getFatInfo() throws Exception
	{
		// Index 0 is the free cluster count and index 1 the total data clusters; m_pbCmndBuffer
		// serves as scratch space for the FAT reads.
		int[] pinfo = new int[2];
		pinfo[0] = getFreeFatEntry(m_pbCmndBuffer, m_pbCmndBuffer.length);
		pinfo[1] = mdiskInfo.mtotalDataClusters;
		return pinfo;
	}

	public void __protected__()
	{
		
	}

	@Override
	int getFreeFatEntry(byte[] pbtmp, int buflen)  throws IOException, HsdException
	{
		if (pbtmp == null || buflen < mdiskInfo.mclustersize*3) {
			throw new RuntimeException("getFreeFatEntry 0");
		}
		int readclus;
		int[] pclus = new int[3];
		int occupyClu = 0;

		for (int cluoff = 0; cluoff < mdiskInfo.mtotalFATClusters;
				cluoff += readclus) {
			for (int k = 0; k < 3; k++) {
				pclus[k] = cluoff + k;
			}

			readclus = Math.min(3, (mdiskInfo.mtotalFATClusters - cluoff));

			int tmp = m_fwcmd.readFat(pclus, 0, (byte) readclus, pbtmp, 0, buflen);
			// pbtmp is reused across batches, so a short read would leave bytes from the previous
			// batch in it; anything but a full read aborts.
			if (tmp != mdiskInfo.mclustersize*readclus) {
				throw new RuntimeException("getFreeFatEntry 1");
			}

			for (int offset = 0; offset < (mdiskInfo.mclustersize*readclus); offset += 4) {
				long tmpval = MyUtility.parseBytesToDwordLE_ex(pbtmp, offset);
				if (0L < tmpval) {
					occupyClu++;
				}
			}
		}

		long avail = mdiskInfo.mtotalDataClusters - occupyClu;
		return (int) avail;
	};

	@Override
	int[] validateFatLink() throws RuntimeException
	{
		int[] pinfo = new int[2];
		m_bitarray = null;

		try {
			iterateAdfFiles(m_pbCmndBuffer, true);
		} catch (Exception e) {
			throw new RuntimeException("iterateAdfFiles "+e.toString());
		}

		pinfo[0] = 0;
		pinfo[1] = 0;
		return pinfo;
	}

	/**
	 * Returns the first cluster of the chain already marked by any earlier call, or 0 if none.
	 * Marks persist in m_bitarray across calls within one validation, so overlaps between different files are caught.
	 */
	@Override
	int checkFatCrosslink(int[] pchain)
	{
		if (m_bitarray == null) {
			// The map gets 256 bits per FAT cluster, so 4 FAT clusters give a 1024-bit map indexed
			// by cluster number.
			int arrsize = mdiskInfo.mtotalFATClusters*256;
			m_bitarray = new BitArray(arrsize);
			if (m_bitarray == null) {
				throw new RuntimeException ("checkFatCrosslink new fail ");
			}
		}

		// A chain that fails m_fwcmd's validity check aborts the whole validation instead of being
		// marked.
		if (!m_fwcmd.isValidClusters(pchain, 0, pchain.length)) {
			throw new RuntimeException ("checkFatCrosslink f1 ");
		}

		for (int i = 0; i < pchain.length; i++) {
			if (m_bitarray.get(pchain[i]) == true) {
				return pchain[i];
			} else {
				m_bitarray.set(pchain[i]);
				if (m_bitarray.get(pchain[i]) == false) {
					throw new RuntimeException ("checkFatCrosslink f3 ");
				}
			}
		}

		return 0;
	}
	/**
	 * Scans datalen bytes in 64-byte units and skips all-zero units. Otherwise the low nibble of
	 * the first byte plus one gives the unit count, so 0x82 spans three units (192 bytes). Groups
	 * whose byte 11 is not 15 are skipped whole. Only groups with the top bit of the first byte
	 * set have their start cluster, read at offset 24, checked for crosslinks.
	 */
	private void iterateFiles(byte[] pbdatabuf, int datalen, boolean checkvalidrds) throws HsdException, Exception
	{
		if (pbdatabuf == null) {
			throw new RuntimeException("iterateFiles f0");
		}

		int curroffset = 0;
		long[] pval = new long[2];

		while(curroffset < datalen) {
			try {
				boolean isempty = true;

				for (int k = 0; k < 64; k++) {
					if (pbdatabuf[curroffset+k] != 0) {
						isempty = false;
						break;
					}
				}

				if (isempty) {
					curroffset += 64;
					continue;
				}

				int entrylen = ((pbdatabuf[curroffset] & 0x0f)+1)*64;

				//check if a rd or probably any file/dir entry
				if (pbdatabuf[curroffset+11] != 15) {
					curroffset += entrylen;
					continue;
				}

				// Keeps only bit 7 of the first byte; when that bit is clear and checkvalidrds is
				// set, the group is rejected as invalid.
				byte msb = (byte)(pbdatabuf[curroffset] & (~0x7f));
				if(!(msb != 0)) {
					if (checkvalidrds) {
						throw new FatException(-2, String.format("DiskTester.iterateFiles bad RD off=%d \n", curroffset));
					}
					curroffset += entrylen;
					continue;
				}

				//add 1 for its short name entry and multiple 64 to get total bytes
				int items = (pbdatabuf[curroffset] & 0x0f)+1;
				entrylen = items*64;

				if (!(MyUtility.parseBytesToDword (pval, pbdatabuf, curroffset+24))) {
					throw new RuntimeException("iterateFiles f3");
				}

				int val = 0;
				val = checkFatlink((int) pval[0]);
				if(val != 0) {
					String tmpstr = FatDevice.parseLfn(pbdatabuf, items, curroffset);
					throw new RuntimeException(String.format("iterateFiles-checkFatlink fail ,cross fat entry=%d name=%s \n", val, tmpstr));
				}
				curroffset += entrylen;
			} catch (FatException e) {
				// Code -2 passes through unchanged so iterateAdfFiles can log the cluster list;
				// other codes become HsdException.
				if (-2 == e.errorCode) {
					throw e;
				}
				throw new HsdException(0, "iterateFiles f1 "+e.toString());
			} catch (Exception e) {
				// Every other failure inside an entry, including the crosslink report, is rethrown as
				// HsdException code 0.
				throw new HsdException(0, "iterateFiles f1 "+e.toString());
			}
		} // End While

	}

	@Override
	int iterateAdfFiles(byte[] pbtmpbuf, boolean checkvalidrds) 
		throws Exception
	{
		if (pbtmpbuf == null) {
			throw new RuntimeException("iterateAdfFiles f0");
		}
		int[] padfclus = getAdfCluChain();
		int cluoff = 0;
		int totalclusters = padfclus.length;

		while (totalclusters > 0) {
			try {
				int readclusters = Math.min(totalclusters, 3);
				int len = m_fatdev.listDir(padfclus, cluoff, readclusters, pbtmpbuf, 0, pbtmpbuf.length);
				iterateFiles(pbtmpbuf, len, checkvalidrds);
				cluoff += readclusters;
				totalclusters = totalclusters - readclusters;
			} catch (FatException e) {
				if (-2 == e.errorCode) {
					String clustr = MyLogger.fileClusterString(padfclus);
					MyLogger.logErrorStrings(clustr, "bad-rd-log");
					throw new RuntimeException(String.format ("DiskTester.iterateAdfFiles f2 clus=%s ex=%s \n", clustr, e.toString()));
				}
				break;
			} catch (Exception e) {
				throw new RuntimeException(String.format ("DiskTester.iterateAdfFiles f2 ex=%s \n", e.toString()));
			}
		}

		return 0;
	}

	/**
	 * Follows the FAT chain from startclu and returns the first of its clusters already marked
	 * earlier in this validation, or 0.
	 */
	int checkFatlink(int startclu)
	throws Exception
	{
		Fat32 fat = m_fatdev.getFat();
		int[] ptmpchain = fat.getChain(startclu);
		int val = 0;
		val = checkFatCrosslink(ptmpchain);
		return val;
	}

	public void __tests__() {}

	public int testFatRw(FileTestParam param)
	{
		return 0;
	}
	 
};
