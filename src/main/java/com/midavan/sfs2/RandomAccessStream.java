/*
 * Wraps a SecureFile as a positioned byte stream that checks the access mode before each read or
 * write. read and write validate their arguments, then hand off to readBinary or writeBinary,
 * which cap each call at 24576 bytes and reject positions past the file length. When seek mode is
 * on, the transfer goes through cluster-aligned helpers that stage whole clusters in a shared
 * scratch buffer; otherwise it goes straight to the file. Each transfer advances the position by
 * the count returned. setAccessMode must be called before any transfer, because the constructor
 * leaves the stream closed.
 */
package com.midavan.sfs2;

import com.ecom.hsd.HsdException;
import com.ecom.hsd.IHsdStream;
import com.midavan.common.MyUtility;

import java.io.IOException;

public class RandomAccessStream implements IHsdStream {
	    private SecureFile m_file;
	    private int m_accessmode;
	    private boolean m_isOpen;
	    private int m_filepos;
	    /**
	     * Scratch area of twice the per-call limit, shared by seekReadBinary and seekWriteBinary;
	     * each zeroes it before use, so nothing carries over between calls.
	     */
	    private byte[] mpbtmpbuf = new byte[24576*2];
	    
	    private boolean  mSeekEnable = false;

	    public RandomAccessStream(SecureSdDisk2 secureDisk, SecureFile file, String filename)
	    {
	        m_file = file;
	        m_accessmode = -1;
	        m_isOpen = false;
	        resetState();
	        m_filepos = 0;
	        mSeekEnable = false;
	    }

	    /**
	     * The checks in read and write treat mode 1 as read-only, 2 as write-only and 3 as
	     * read-write; any call also marks the stream open.
	     */
	    public void setAccessMode(int mode)
	    {
	        m_accessmode = mode;
	        m_isOpen = true;
	    }

	    /**
	     * Writes at the current position. A zero length is rejected here, and a negative one is
	     * rejected by writeBinary. Every exception, including RuntimeExceptions from the seek
	     * path, is rewrapped as HsdException.
	     */
	    public int write(byte[] pbsrcBuf, int offset, int writelen) throws HsdException
	    {
	        if (pbsrcBuf == null || writelen == 0) {
	            throw new HsdException(0, "write bad argu ");
	        }
	        if (m_isOpen != true) {
	            throw new HsdException(0, " file closed ");
	        }

	        if (m_accessmode != 3 && m_accessmode != 2) {
	            throw new HsdException(0, "write access mode wrong now is = " + Integer.toString(m_accessmode));
	        }
	        try {
	            int tmp = writeBinary(m_filepos, writelen, pbsrcBuf, offset,pbsrcBuf.length);
	            return tmp;
	        } catch (Exception ex) {
	            throw new HsdException(0, " write " + ex.toString());
	        }
	    }

	    /**
	     * Mode is checked before the open flag. Only IOException is rewrapped; HsdException from
	     * readBinary and RuntimeExceptions from seekReadBinary propagate unchanged.
	     */
	    public int read(byte[] pbdestBuf, int offset, int readlen) throws HsdException
	    {
	        if (pbdestBuf == null || readlen == 0) {
	            throw new HsdException(0, "read bad argu ");
	        }

	        if (m_accessmode != 3 && m_accessmode != 1) {
	            throw new HsdException(0, "read access mode wrong now is = " + Integer.toString(m_accessmode));
	        }

	        if (m_isOpen != true) {
	            throw new HsdException(0, "RandomAccessStream; read not open");
	        }

	        try {
	            int tmp = readBinary(m_filepos, readlen, pbdestBuf, offset,pbdestBuf.length);
	            return tmp;
	        } catch (IOException ex) {
	            throw new HsdException(0, " read " + ex.toString());
	        }
	    }

	    public int getPosition() throws HsdException
	    {
	        return m_filepos;
	    }

	    /**
	     * Valid targets run from 0 to length inclusive, so the position may sit exactly at end of
	     * file. When length reports -1 (closed or failed), every non-negative target is rejected.
	     */
	    public void setPosition(int seekpos) throws HsdException
	    {
	        if (m_isOpen != true) {
	            throw new HsdException(0, "setPosition not open f0 ");
	        }
	        if (seekpos < 0) {
	            throw new HsdException(0, String.format("setPosition bad seekpos=%d \n", seekpos));
	        }
	        int len = length();
	        if (seekpos > len) {
	            throw new HsdException(0, String.format("setPosition seekpos=%d > filesize=%d \n", seekpos, len));
	        }
	        m_filepos = seekpos;
	    }

	    public void flush() throws HsdException
	    {

	    }

	    /**
	     * Guarded by the open flag, so a second close does not call m_file.close again; mode is
	     * kept but position and seek mode are reset.
	     */
	    public void close() throws HsdException
	    {
	        if( m_isOpen==true)
	        {
	            m_file.close();
	            m_isOpen = false;
	            m_filepos = 0;
	            mSeekEnable = false;
	        }
	    }

	    /**
	     * Returns -1 both when closed and when getLength throws; callers compare positions against
	     * this value, so any position then counts as past the end.
	     */
	    public int length()
	    {
	        if (m_isOpen != true) {
	            return -1;
	        } else {
	            try {
	                return  m_file.getLength();
	            } catch (Exception ex) {
	                return -1;
	            }
	        }
	    }

	    public boolean canRead() {
	        return m_isOpen;
	    }

	    public boolean canWrite()
	    {
	        return m_isOpen;
	    }

	    public int getMode() {
	        return m_accessmode;
	    }

	    //non-parent
	    int readBinary(long filepos, int readlen, byte[] pbdestBuf, int offset,int buflen) throws HsdException, IOException
	    {
	        // Shared read path for read. A length of 0 passes these checks even though read
	        // rejects it.
	        int len;

	        if (pbdestBuf == null) {
	            throw new com.ecom.hsd.HsdException(0, "readBinary argu invalid f0");
	        }
	        if (readlen > 24576 || readlen < 0) {
	            throw new HsdException(0, "readBinary argu invalid f1");
	        }
	        if( (offset+readlen) >buflen )
	        {
	        	 throw new HsdException(0, "readBinary argu invalid f3");
	        }
	        int filelen = length();
	        // A position equal to the file length is allowed; what is returned there depends on
	        // the chosen path.
	        if (filepos > filelen) {
	            throw new HsdException(0, String.format("readBinary filepos=%d > flielen=%d \n", filepos, filelen));
	        }
	        if( mSeekEnable == true)
	        {
	           len = seekReadBinary(filepos,readlen,pbdestBuf,offset,buflen);
	        }
	        else
	        {
	           len = m_file.read(filepos,readlen,pbdestBuf, offset,buflen);
	        }

	        // -1 is passed back as the end-of-data marker and leaves the position unchanged; any
	        // other negative count is an error.
	        if (-1 != len) {
	            if (len < 0) 
	                throw new HsdException(0, String.format("readBinary f10 bad len=%d \n", len));
	        }

	        if (-1 != len) {
	            m_filepos += len;
	        }
	        return len;
	    }

	    int writeBinary(long filepos, int datalen, byte[] pbsrcBuf, int offset,int buflen) throws Exception
	    {
	        // Shared write path for write, with the same length cap and bounds checks as
	        // readBinary.
	        if (pbsrcBuf == null) {
	            throw new HsdException(0, "writeBinary argu invalid f0");
	        }
	        if (datalen > 24576 || datalen < 0) {
	            throw new HsdException(0, "writeBinary argu invalid f1");
	        }
	        if(( offset+ datalen )>buflen )
	        {
	        	throw new HsdException(0, "writeBinary argu invalid f3");
	        }
	        int wrotelen;
	        int filelen = length();
	        if( filepos > filelen)
	        {
	             throw new HsdException(0, String.format("writeBinary filepos=%d > flielen=%d \n",filepos,filelen));   
	        }
	        // The seek path writes whole clusters, so the directory length is raised here to the
	        // last byte actually written. Example: filepos 1024, 300 bytes written, old length
	        // 1100 gives new length 1324.
	        if( mSeekEnable == true)
	        {
	           wrotelen = seekWriteBinary(filepos,datalen,pbsrcBuf,offset,buflen);
	           int newlen = (int)(wrotelen+filepos);
	           if( newlen > filelen)
	           {
	        	   m_file.setDirFilelen(newlen);
	           }
	        }
	        else
	        {
	           wrotelen = m_file.write(filepos,datalen,pbsrcBuf, offset,buflen);
	        }
	        
	        // The position advances by the count reported, which may differ from datalen on the
	        // non-seek path.
	        m_filepos += wrotelen;
	        return wrotelen;
	    }

	    /**
	     * Clears only the open flag; mode and position are left as they are.
	     */
	    void resetState() {
	        m_isOpen = false;

	    }
	    
	    private  int seekReadBinary(long filepos,int readlen,byte[] pbdest,int destoff,int buflen) throws RuntimeException
		{
			 
			// Requires a 512-aligned position. Reads every cluster overlapping the request,
			// starting at the cluster boundary, into the scratch buffer, then copies out the
			// requested slice.
			int ret = -1;
			if( 0 != ( filepos%512))
			{
				throw new RuntimeException( String.format("seekReadBinary filepos=%d not align 512 \n",filepos));
			}
			// isInFileRange gives -1 when no bytes are available at this position, which becomes
			// the end-of-data return.
			ret = isInFileRange((int)filepos,readlen);
			if( -1 == ret)
			{
				return ret;
			}
			byte[] pbtmp = this.mpbtmpbuf;
			if( null== pbtmp){
		    	throw new RuntimeException("seekReadBinary f0 \n");
			}
			for(int i =0 ; i< pbtmp.length;i++)
			{
				pbtmp[i] = 0;
			}
			int clusize = m_file.getClusterSize();
			try {
				int accesslen;
				int tmpfilepos = (int)filepos;
				int tmpoff = 0;
				int alignpos = tmpfilepos-(tmpfilepos%clusize);
				int lastalign = MyUtility.roundUpToClusterAlign( (int)(tmpfilepos+readlen),clusize);
				int want = (lastalign-alignpos);
				int len = length();
				
				// never read past the end of the file
				if(want > (len-alignpos))
				{
					want = (int)(len-alignpos);
				}				
				if(readlen > (len-filepos) )
				{
					readlen = (int)(len-filepos); 
				}
				// Chunks are at most 24576 bytes but never less than one cluster, so a short tail
				// is still requested as a full cluster; every chunk must come back complete or the
				// read fails.
				while(want >0)
				{
					int tmp = Math.min( want, 24576);
					if( tmp < clusize)
					{
						tmp =clusize;
					}
					accesslen = m_file.read(alignpos,tmp,pbtmp, tmpoff,pbtmp.length);
					if( accesslen != tmp)
					{
						throw new RuntimeException( String.format("seekWriteBinary f3 read accesslen=%d dismatch with want=%d \n",
								accesslen,tmp));
					}
					want -= accesslen;
					tmpoff += accesslen;
					alignpos +=accesslen;
				}
				// Offset of filepos within its first cluster. Example: clusize 4096, filepos 4608
				// gives alignpos 4096, and copying starts at scratch offset 512.
				int tmp = (int)(filepos%clusize);
			    System.arraycopy(pbtmp, tmp, pbdest, destoff, readlen);
				return readlen;
			} catch (Exception ex) {
				throw new RuntimeException("seekReadBinary f99 ex= "+ex.toString());
			}
		}
		
		private int seekWriteBinary(long filepos,int writelen,byte[] pbsrc,int offset,int buflen) throws RuntimeException
		{
			// Read-modify-write of up to four clusters. The cluster holding filepos is loaded and
			// overlaid from filepos % clusize. Up to two more whole clusters are copied in, then
			// any remainder goes into one final cluster. The assembled span is written back from
			// alignpos.
			if( 0 != ( filepos%512))
			{
				throw new RuntimeException( String.format("seekReadBinary filepos=%d not align 512 \n",filepos));
			}
			int filelen = length();
			if( filepos > filelen)
			{
				throw new RuntimeException( String.format("seekReadBinary filepos=%d > flielen=%d \n",filepos,filelen));
			}

			byte[] pbdest = this.mpbtmpbuf;
			if( null== pbdest){
		    	throw new RuntimeException("seekWriteBinary f0 \n");
			}
			for(int i =0 ; i< pbdest.length;i++){
				pbdest[i] = 0;
			}
			int destoff =0;
	        int srcoff =offset;
	        int remainsrclen = writelen;
	        int destdatalen;
	        int actual;
	        int clusize =m_file.getClusterSize();
	        int totalen = 0;
	        try {
	        	int[] pfatchain = m_file.getFatChain();
	        	int accesslen;
	        	// The cluster index of filepos must fall inside the file's cluster chain, so the
	        	// target cluster must already exist.
	        	int tmp = (int)(filepos/clusize);
	        	if( tmp >= pfatchain.length){
	    			throw new RuntimeException( String.format("seekWriteBinary f2 chainlen=%d dismatch with tmpfilepos=%d off=%d \n",
	    					pfatchain.length,filepos,tmp));
	        	}
	        	int alignpos = (int)(filepos-(filepos%clusize));
	        	accesslen = m_file.read(alignpos,clusize,pbdest, destoff,pbdest.length);
	        	if( accesslen != clusize){
	    			throw new RuntimeException( String.format("seekWriteBinary f3 read accesslen=%d dismatch with want=%d \n",
	    					accesslen,clusize));
	        	}
	        	destdatalen = clusize;
	        	int fillen  = (int)(clusize -filepos%clusize);
	        	actual = Math.min( fillen, remainsrclen);
	        	int filloff = (int)(filepos%clusize);
	        	System.arraycopy(pbsrc, srcoff, pbdest, filloff, actual);
	        	remainsrclen -= actual;
	        	srcoff += actual;
	        	destoff += clusize;
	        	totalen += actual;
	            if( remainsrclen == 0){
	            	writeBatch(alignpos,destdatalen,pbdest,0,pbdest.length);
	            	return  totalen;
	            }
	        	// At most two whole clusters are copied in this step, whatever the remaining
	        	// length.
	        	if(remainsrclen >= clusize){
	        		int clus = remainsrclen/clusize;
	        		clus  = Math.min( clus, 2);
	        		for(int i =0 ; i < clus;i++){
	    		        System.arraycopy(pbsrc, srcoff, pbdest, destoff, clusize);
	    		        remainsrclen -= clusize;
	    		        srcoff += clusize;
	    		        destoff += clusize;
	    		    	destdatalen += clusize;
	    		    	totalen += clusize;
	            	}
	        		if( remainsrclen == 0){
	                	writeBatch(alignpos,destdatalen,pbdest,0,pbdest.length);
	                	return totalen;
	            	}
	        	}
	        	
	            // More than one cluster left after that is rejected. Example: clusize 512, offset
	            // 100 into a cluster, 2000 bytes: 412 go in the first cluster and 1024 in the next
	            // two, and the 564 left exceed 512.
	            if( remainsrclen > clusize){
	    			throw new RuntimeException( "seekWriteBinary f4 \n");
	            }
	            // The final cluster is read from the file only when it starts before the file end,
	            // so bytes after the written range survive; past the end it stays zeroed.
	            if( alignpos+destdatalen < filelen){
	            	accesslen = m_file.read(alignpos+destdatalen,clusize,pbdest, destoff,pbdest.length);
		        	if( accesslen != clusize){
		    			throw new RuntimeException( String.format("seekWriteBinary f5 read accesslen=%d dismatch with want=%d \n",
		    					accesslen,clusize));
		        	}
	            }
	            System.arraycopy(pbsrc, srcoff, pbdest, destoff, remainsrclen);
	            totalen += remainsrclen;
	            destoff+= clusize;
	            destdatalen += clusize;
	            actual = remainsrclen-remainsrclen;

	            // Writes the whole assembled span, not just the new bytes, so the counts written
	            // and returned differ.
	            writeBatch(alignpos,destdatalen,pbdest,0,pbdest.length);
	            return totalen;
	        } catch (Exception ex) {
				throw new RuntimeException("seekWriteBinary f99 ex= "+ex.toString());
	        }
		}
		
		 //****** all in file range,and align
		private  int  writeBatch(long filepos,int datalen,byte[] pbsrc,int offset,int buflen) throws HsdException, IOException 
		{
			// Position must be 512-aligned and the length a whole number of clusters. Data goes
			// out in chunks of at most 24576 bytes, each of which must be written in full, so the
			// total returned equals datalen.
			int tmplen;
			int total = 0;
			int each;

			if( null== pbsrc){
				throw new HsdException(0, "writeBatch argu invalid f0");
			}
			if( (offset+datalen)>buflen ){
				throw new HsdException(0, "writeBatch argu invalid f3");
			}
			if( 0 != ( filepos%512)){
				throw new HsdException(0, String.format("writeBatch filepos=%d not align 512 \n",filepos));
			}
			int clusize = m_file.getClusterSize();
			if( ( datalen %clusize )!= 0)
			{
				throw new HsdException(0, String.format("writeBatch filepos=%d not align 512 \n",filepos));
			}
			
			while( datalen > 0)
			{
				each = Math.min( datalen ,24576);
				tmplen = m_file.write(filepos,each,pbsrc, offset,buflen);
				if( tmplen != each){
					throw new HsdException(0, String.format("writeBatch len=%d dismatch each=%d \n",tmplen,each));
				}
				datalen -= each;
				offset += each;
				filepos += each;
				total += each;
			}
			return total;
		}
		
		
		/**
		 * Throws when filepos is past the end. Otherwise returns -1 when no bytes can be read
		 * there (position at end, or readlen 0) and 0 when at least one can.
		 */
		private int isInFileRange(int filepos,int readlen){
			int ret=-1;
			int len = length();
			if( filepos > len){
				throw new RuntimeException( String.format("isInFileRange filepos=%d > flielen=%d out range \n",filepos,len));
			}
			if( len >= filepos){
				int accesslen = Math.min( len-filepos,readlen);
				if( accesslen == 0   ){
					ret = -1;
				}
				else{
					ret = 0;
				}
			}
			return ret;
		}

}
