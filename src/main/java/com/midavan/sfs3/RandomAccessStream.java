/*
 * Provides a positioned byte stream over one SecureFile on a SecureSdDisk3, implementing
 * IHsdStream. The stream starts closed with mode -1, and setAccessMode must be called to open it:
 * mode 1 allows reads, 2 allows writes and 3 allows both. read and write check their arguments and
 * the mode, then call readBinary or writeBinary at the current position, which advance m_filepos
 * by the bytes moved. When mSeekEnable is set, those helpers use cluster-aligned read-modify-write
 * paths instead, staging data in one shared 64 KiB scratch buffer and writing it back through
 * writeBatch.
 */
package com.midavan.sfs3;

import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.IHsdStream;
import com.midavan.common.MyUtility;

import java.io.IOException;

public class RandomAccessStream implements IHsdStream {

	/**
	 * Stores only the disk and file handles; path is not kept. The stream stays closed until
	 * setAccessMode is called.
	 */
	public RandomAccessStream(SecureSdDisk3 securediskAccess, SecureFile fileAccess,String path) {
		m_secureDisk = securediskAccess;
		m_file = fileAccess;
		m_accessmode = -1;
		m_isOpen = false;
		resetState();			
		m_filepos = 0;
		mSeekEnable = false;
	}
	
	public int write(byte[] pbsrcBuf, int offset, int writelen) throws HsdException {
		if (pbsrcBuf == null || writelen == 0) {
			throw new HsdException(0, "write bad argu ");
		}

		if (!m_isOpen) {
			throw new HsdException(0, " file closed ");
		}

		if (m_accessmode != 2 && m_accessmode != 3) {
			throw new HsdException(0, "write access mode wrong now is = " + Integer.toString(m_accessmode));
		}
		int tmp;
		try {
			// buflen is the whole array length, so writeBinary rejects an offset plus writelen
			// that runs past the end of pbsrcBuf. A negative writelen passes the checks here and
			// is refused there.
			tmp = writeBinary(m_filepos, writelen, pbsrcBuf,offset, pbsrcBuf.length);
		} catch (Exception e) {
			// A failure whose message contains kNoFreeFatEntry is reported with code 10006 and "no
			// space"; every other exception gets code 0.
			if (e.getMessage() != null && -1 != e.getMessage().indexOf("kNoFreeFatEntry")) {
				throw new HsdException(10006, " write no space " + e.toString());
			}
			throw new HsdException(0, " write " + e.toString());
		}
		return tmp;
	}

	public int read(byte[] pbdestBuf, int offset, int readlen) throws HsdException {
		if (pbdestBuf == null || readlen == 0) {
			throw new HsdException(0, "read bad argu ");
		}
		// Mode is checked before the open flag here, so a closed stream keeping mode 2 fails on
		// the mode check, while one with mode 1 or 3 fails on the open check.
		if (m_accessmode != 3 && m_accessmode != 1) {
			throw new HsdException(0, "read access mode wrong now is = " + Integer.toString(m_accessmode));
		}
		if (!m_isOpen) {
			throw new HsdException(0, "RandomAccessStream; read not open");
		}
		int tmp;
		try {
			tmp = readBinary(m_filepos, readlen, pbdestBuf,offset, pbdestBuf.length);
		} catch (IOException e) {
			throw new HsdException(0, " read " + e.toString());
		}
		return tmp;
	}

	/**
	 * Does nothing, because no data is buffered at this level.
	 */
	public void flush() throws HsdException {
		return;
	}

	/**
	 * -1 stands both for a closed stream and for a failing getLength.
	 */
	public int length() {
		if (!m_isOpen) {
			return -1;
		}

		try {
			return m_file.getLength();
		} catch (Exception e) {
			return -1;
		}
	}

	public int getPosition() throws HsdException {
		return m_filepos;
	}

	public void setPosition(int seekpos) throws HsdException {
		if (!m_isOpen) {
			throw new HsdException(0, "setPosition not open f0 ");
		}
		// seekpos equal to the length is allowed, which puts the position at the end. For example,
		// a 1000-byte file accepts 0 through 1000 and rejects 1001.
		if(seekpos < 0) {
			throw new HsdException(0, String.format("setPosition bad seekpos=%d \n",seekpos));
		}
		int len = length();
		if(seekpos > len) {
			throw new HsdException(0, String.format("setPosition seekpos=%d > filesize=%d \n",seekpos,len));
		}
		m_filepos = seekpos;
	}

	/**
	 * A second close sees m_isOpen false and skips m_file.close. Position and seek flag are reset,
	 * but the access mode is kept.
	 */
	public void close() throws HsdException {
		if(m_isOpen) {
			m_file.close();
			m_isOpen = false;
			m_filepos = 0;
			mSeekEnable = false;
		}
		return;
	}

	public boolean canRead() {
		return m_isOpen && (m_accessmode == 3 || m_accessmode == 1);
	}

	public boolean canWrite() {
		return m_isOpen && (m_accessmode == 2 || m_accessmode == 3);
	}
	
	public int getMode() {
		return m_accessmode;
	}
	
	/**
	 * Stores the mode without validating it. This is the only shown place that sets m_isOpen to
	 * true.
	 */
	public void setAccessMode(int mode){
		m_accessmode =mode;
		m_isOpen =true;
	}
	
	void resetState() {
		m_isOpen = false;
	}

	/**
	 * Requires a buffer, 0 <= readlen <= m_MaxFWBufferSize, offset+readlen within buflen, and
	 * filepos not past the file length; filepos equal to the length is allowed.
	 */
	int readBinary(long filepos, int readlen, byte[] pbdestBuf,int offset, int buflen) throws HsdException, IOException {
		if (pbdestBuf == null) {
			throw new HsdException(0, "readBinary argu invalid f0");
		}
		if (readlen > m_secureDisk.m_MaxFWBufferSize || readlen < 0) {
			throw new HsdException(0, "readBinary argu invalid f1");
		}
		if (offset + readlen > buflen) {
			throw new HsdException(0, "readBinary argu invalid f3");
		}
		int filelen = length();
		if (filepos > filelen) {
			throw new HsdException(0, String.format("readBinary filepos=%d > flielen=%d \n", filepos, filelen));
		}
		int len;
		if(mSeekEnable) {
			len = seekReadBinary(filepos,readlen,pbdestBuf,offset,buflen);
		}
		else {
			len = m_file.read(filepos, readlen, pbdestBuf,offset, buflen);
		}
		// -1 is passed through and leaves m_filepos unchanged; any other negative count throws.
		if(-1 != len && len < 0) {
			throw new HsdException(0, String.format("readBinary f10 bad len=%d \n", len));
		}
		if(-1 != len) {
			m_filepos += len;
		}
		return len;
	}

	int writeBinary(long filepos, int datalen, byte[] pbsrcBuf,int offset, int buflen) throws Exception {
		if (pbsrcBuf == null) {
			throw new HsdException(0, "writeBinary argu invalid f0");
		}
		if (datalen > m_secureDisk.m_MaxFWBufferSize || datalen < 0) {
			throw new HsdException(0, "writeBinary argu invalid f1");
		}
		if (offset + datalen > buflen) {
			throw new HsdException(0, "writeBinary argu invalid f3");
		}
		int filelen = length();
		if (filepos > filelen) {
			throw new HsdException(0, String.format("writeBinary filepos=%d > flielen=%d \n", filepos, filelen));
		}
		int wrotelen; 
		if(mSeekEnable) {
			wrotelen = seekWriteBinary(filepos,datalen,pbsrcBuf,offset,buflen);
			// The seek path updates the directory length itself. Writing 1000 bytes at 4096 in a
			// 4500-byte file gives newlen 5096, which is stored, while a write ending inside the
			// file leaves the length alone.
			int newlen = (int)(wrotelen+filepos);
			if(newlen > filelen) {
				m_file.setDirFilelen(newlen);	
			}
		}
		else {
			wrotelen = m_file.write(filepos, datalen, pbsrcBuf,offset, buflen);
		}
		// Position advances by the bytes actually written, which can differ from datalen.
		m_filepos +=wrotelen;
		return wrotelen;
	}
	
	private int seekReadBinary(long filepos, int readlen, byte[] pbdest,int destoff, int buflen) throws RuntimeException {
		// Positions must be multiples of 512.
		if(0!= (filepos%512L)) {
			throw new RuntimeException( String.format("seekReadBinary filepos=%d not align 512 \n", filepos));
		}
		int ret;
		do {
			// isInFileRange returns -1 when nothing remains between filepos and the file end, and
			// this method then returns -1.
			ret = isInFileRange((int)filepos,readlen);
			if(-1 == ret) {
				ret = -1;
				break;
			}
			byte[] pbtmp = mpbtmpbuf;
			if(null==pbtmp) {
				throw new RuntimeException("seekReadBinary f0 \n");
			}
			// Zeroing clears bytes left in the shared buffer by an earlier call.
			for(int i=0;i<pbtmp.length;i++) {
				pbtmp[i]=0;
			}
			int clusize = m_file.getClusterSize();
			try {
				int pos = 0;
				// Reads whole clusters, from the cluster start at or below filepos to the end
				// rounded by roundUpToClusterAlign. Both this span and readlen are clamped to the
				// file length.
				int alignpos = (int)(filepos-(filepos%clusize));
				int lastalign = MyUtility.roundUpToClusterAlign((int)(readlen+filepos), clusize);
				int want = lastalign-alignpos;
				int len = this.length();
				if(want > (len-alignpos)) {
					want = (int)(len-alignpos);
				}
				if(readlen > (len-filepos)) {
					readlen = (int)(len-filepos);
				}
				while(want>0) {
					int tmp = Math.min(want, m_secureDisk.m_MaxFWBufferSize);
					// Each chunk is at most m_MaxFWBufferSize but never less than one cluster, and
					// a short read throws.
					if(tmp < clusize) {
						tmp = clusize;
					}
					int retlen = m_file.read(alignpos, tmp, pbtmp,pos, pbtmp.length);
					if(retlen != tmp) {
						throw new RuntimeException( String.format("seekWriteBinary f3 read accesslen=%d dismatch with want=%d \n",retlen,tmp));
					}
					want -= retlen;
					pos += retlen;
					alignpos += retlen;
				}
				// Requested data starts at filepos's offset within its cluster. With 4096-byte
				// clusters and filepos 5120, alignpos is 4096 and the copy starts at scratch byte
				// 1024.
				int tmp = (int)(filepos%clusize);
				System.arraycopy(pbtmp, tmp, pbdest, destoff,readlen);
				ret = readlen;
			}
			catch(Exception e) {
				// Any failure, including HsdException from m_file, becomes a RuntimeException.
				throw new RuntimeException("seekReadBinary f99 ex= " + e.toString());
			}
		} while (false);
		return ret;
	}
	
	private int seekWriteBinary(long filepos, int writelen, byte[] pbsrc,int offset, int buflen) throws RuntimeException {
		if(0!= (filepos%512L)) {
			throw new RuntimeException( String.format("seekWriteBinary filepos=%d not align 512 \n", filepos));
		}
		int filelen = length();
		if (filepos > filelen) {
			throw new RuntimeException( String.format("seekWriteBinary filepos=%d > flielen=%d \n", filepos, filelen));
		}
		byte[] pbdest = mpbtmpbuf;
		if(null == pbdest) {
			throw new RuntimeException("seekWriteBinary f0 \n");
		}
		for(int i=0;i<pbdest.length;i++) {
			pbdest[i]	=0;
		}
		int destoff = 0;
		int srcoff = offset;
		int remainsrclen = writelen;
	    int clusize = m_file.getClusterSize();
	    int totalen = 0;
		try {
		int[] pfatchain = m_file.getFatChain();
		// The FAT chain must hold an entry for the cluster that contains filepos.
		int tmp = (int)(filepos/clusize);
		if(tmp >= pfatchain.length) {
			throw new RuntimeException( String.format("seekWriteBinary f2 chainlen=%d dismatch with tmpfilepos=%d off=%d \n", pfatchain.length,filepos,tmp));
		}
		int alignpos = (int)(filepos-(filepos%clusize));
	    // The first cluster is read first so that its bytes before filepos are kept when the whole
	    // cluster is written back.
	    int accesslen = m_file.read(alignpos, clusize, pbdest,destoff, pbdest.length);
		if(accesslen != clusize) {
			throw new RuntimeException( String.format("seekWriteBinary f3 read accesslen=%d dismatch with want=%d \n",accesslen,clusize));
		}
		// With 4096-byte clusters, filepos 1536 and writelen 1000: fillen is 2560 and all 1000
		// bytes land at offset 1536. The full 4096-byte cluster is then written back at 0, and
		// 1000 is returned.
		int fillen = (int)(clusize-(filepos%clusize));
		int actual = Math.min(fillen, remainsrclen);
		int filloff = (int)(filepos%clusize);
		System.arraycopy(pbsrc, srcoff, pbdest, filloff, actual);
		remainsrclen -= actual;
		srcoff += actual;
		destoff += clusize;
		int destdatalen = clusize;
		totalen  += actual;
		if(remainsrclen == 0) {
			writeBatch(alignpos,destdatalen,pbdest, 0, pbdest.length);
			return totalen;
		}
		if(remainsrclen >= clusize) {
			int clus = remainsrclen/clusize;
			// Whole clusters follow, capped at m_MaxTransferClusters-1 so that the batch,
			// including the first cluster, stays within that count before the tail.
			int loops = Math.min(clus, (m_secureDisk.m_MaxTransferClusters-1));
			for(int i=0;i<loops;i++) {
				System.arraycopy(pbsrc, srcoff, pbdest, destoff, clusize);
				remainsrclen -= clusize;
				srcoff += clusize;
				destoff += clusize;
				destdatalen += clusize;
				totalen += clusize;
			}
			if(remainsrclen == 0) {
				writeBatch(alignpos,destdatalen,pbdest, 0, pbdest.length);
				return totalen;
			}
		}
		// If the cap stopped the loop with more than one cluster of source left, this throws
		// instead of writing part of the data.
		if(remainsrclen > clusize) {
			throw new RuntimeException( "seekWriteBinary f4 \n");
		}
		if(destdatalen > m_secureDisk.m_MaxFWBufferSize) {	
	    	int fwbufsize = m_secureDisk.m_MaxFWBufferSize;
		    accesslen =m_file.read(alignpos+fwbufsize, clusize, pbdest,destoff, pbdest.length);
		    
		    if(accesslen != clusize) {
				throw new RuntimeException( String.format("seekWriteBinary f5 read accesslen=%d dismatch with want=%d \n",accesslen,clusize));
		    }
		}
		// The final partial cluster goes in the next slot, and the batch grows by one full
		// cluster.
		System.arraycopy(pbsrc, srcoff, pbdest, destoff, remainsrclen);
		totalen  += remainsrclen;
		destoff += clusize;
		destdatalen += clusize;
		int zerolen = clusize-remainsrclen;
		
		writeBatch(alignpos,destdatalen,pbdest, 0, pbdest.length);
		}
		catch(Exception e) {
			throw new RuntimeException("seekWriteBinary f99 ex= " + e.toString());
		}
		return totalen;
	}
	
	/**
	 * Writes datalen in chunks of at most m_MaxFWBufferSize, and each chunk must be written in
	 * full. For example, 12288 bytes with an 8192 limit go as 8192 and then 4096 at the next
	 * position. filepos must be 512-aligned and datalen a multiple of the cluster size.
	 */
	private int writeBatch(long filepos, int datalen, byte[] pbsrc,int offset, int buflen) throws HsdException,IOException { 
		if (pbsrc == null) {
			throw new HsdException(0, "writeBatch argu invalid f0");
		}
		if (offset + datalen > buflen) {
			throw new HsdException(0, "writeBatch argu invalid f3");
		}
		if(0!= (filepos%512L)) {
			throw new HsdException(0, String.format("writeBatch filepos=%d not align 512 \n", filepos));
		}
		int clusize = m_file.getClusterSize();
		if(0 != (datalen % clusize)) {
			throw new HsdException(0, String.format("writeBatch filepos=%d not align 512 \n", filepos));
		}
		int total = 0;
		while(datalen>0) {
			int each = Math.min(datalen, m_secureDisk.m_MaxFWBufferSize);
			int tmplen = m_file.write(filepos, each, pbsrc, offset, buflen);
			if(tmplen != each) {
				throw new HsdException(0, String.format("writeBatch len=%d dismatch each=%d \n", tmplen,each));
			}
			datalen -= each;
			offset += each;
			filepos += each;
			total += each;
		}
		return total;
	}
	
	/**
	 * Returns 0 when at least one byte can be read at filepos, and -1 when filepos equals the
	 * length or readlen is 0. A position past the end throws.
	 */
	private int isInFileRange(int filepos, int readlen) {
		int ret = -1;
		do {
			int len = length();
			if(filepos > len) {
				throw new RuntimeException( String.format("isInFileRange filepos=%d > flielen=%d out range \n", filepos,len));
			}
			if(len < filepos) {
				break;
			}
			int accesslen = Math.min((len-filepos),readlen);
			if(accesslen ==0) {
				break;
			}
			ret = 0;
		} while (false);
		return ret;
	}
	
	private SecureSdDisk3 m_secureDisk;
	private SecureFile m_file;
	private int m_accessmode; 
	private boolean m_isOpen;
	private int m_filepos;
	/**
	 * Scratch buffer reused by both seek paths; its 64 KiB size bounds how many clusters they can
	 * stage.
	 */
	private byte[] mpbtmpbuf = new byte[64 * 1024];
	/**
	 * Selects the cluster-aligned paths in readBinary and writeBinary; the constructor and close
	 * set it false.
	 */
	private boolean mSeekEnable = false;
}
