/*
 * Drives a secure SD card's key store, stream cipher and capacity queries by building command
 * packets in the disk's shared command buffer and sending each one through the disk's transfer
 * method. Every command starts from a five-byte header copied from one row of the Gti2Common
 * command table; most commands then overwrite header bytes 2 to 4 and append parameters such as
 * the data and file-header clusters. Those clusters come from the crypto directory entry chosen by
 * m_pbCryptoInfo[0]. Results are read from the disk's response buffer straight after the transfer,
 * before another command reuses the buffers. Key and stream methods need m_pbCryptoInfo[0] in 0 to
 * 2, and the stream path also needs m_cryptoChannel at 0 or 1.
 */
package com.midavan.sfs2;

import com.ecom.crypto.CryptoException;
import com.ecom.hsd.HsdException;
import com.ecom.hsd.IHsdFile;
import com.ecom.hsd.IHsdSecureAccess;
import com.midavan.Gti2.Gti2Common;
import com.midavan.common.MyUtility;
import com.midavan.fat32.FatDirEntry;
import com.midavan.fat32.FatFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class SecureAccess implements IHsdSecureAccess {

		/**
		 * Disk that owns the command and response buffers every method here writes into and reads
		 * from.
		 */
		private SecureSdDisk2 m_secureDisk;
		/**
		 * Three entries indexed by m_pbCryptoInfo[0]; each supplies the start cluster and
		 * file-header cluster sent with key and cipher commands. The constructor allocates the
		 * array but leaves the entries null.
		 */
		FatDirEntry[] m_cryptoDirEntries;
		/**
		 * Byte 0 selects the directory entry and key-index slot; -1 means nothing is selected and
		 * the range checks in the key and stream methods reject it.
		 */
		byte[] m_pbCryptoInfo;
		/**
		 * Last key index generated per directory entry, written by doGenKey into the slot chosen
		 * by m_pbCryptoInfo[0].
		 */
		private int[] m_pcurrKeyindexs;
		/**
		 * Channel byte sent by cryptoStream; cryptoModule accepts only 0 or 1, so the -1 set by
		 * the constructor makes streaming fail until it is changed.
		 */
		byte m_cryptoChannel;

		public SecureAccess(SecureSdDisk2 secureDisk) throws HsdException{
			m_secureDisk = secureDisk;
			m_cryptoDirEntries = new FatDirEntry[3];
			if( m_cryptoDirEntries == null)
				throw new HsdException(0, "SecureAccess ctor f0 ");

			m_pbCryptoInfo = new byte[3];
			if( m_pbCryptoInfo == null )
				throw new HsdException(0, "SecureAccess ctor f1 ");

			// Start every info byte at -1 so no directory entry is selected until a valid index
			// from 0 to 2 is stored.
			int k = 0;
			while( k < 3){
				m_pbCryptoInfo[k] = (byte)-1;
				k++;
			}
			m_pcurrKeyindexs = new int[3];
			if( m_pcurrKeyindexs == null )
					throw new HsdException(0, "SecureAccess ctor f2 ");

			// Every key-index slot starts at 1 until doGenKey records a generated index.
			for( k = 0; k < 3; k++)
			(m_pcurrKeyindexs)[k] = 1;

			m_cryptoChannel = -1;
		}

		@Override
		public int readFile(String filename, OutputStream destStream)
				throws HsdException {
				return 0;
		}

		@Override
		public int writeFile(InputStream srcStream, String filename)
				throws HsdException {
				return 0;
		}

		@Override
		public int getFilesCount() throws HsdException {
				return 0;
		}

		@Override
		public String getFileName(int index) throws HsdException {
				return "";
		}

		@Override
		public boolean isFileExists(String filename) throws HsdException {
				return false;
			}

		@Override
		public Date getModifiedTime(String filename) throws HsdException {
			Date tmpdate = null;
			FatFile file = m_secureDisk.searchAndOpen(filename, (byte)15);
			if(null == file){
			throw new HsdException(0, "getModifiedTime; not found" );
			}
			file.getTimeStamps();
			return tmpdate;
		}

   public void resetToFactory() throws HsdException {
         byte[] pbapdubuf = m_secureDisk.m_pbCmndBuffer ;
         int k = 0 ;
         // Clear the first 1024 bytes so bytes left by an earlier command cannot end up in this
         // packet.
         while( k < 1024 ){
           pbapdubuf[k] = 0;
           k++;
          }
         long[] prespbuflen = new long[2];
         int apdulen = 0;
         try {
          // The factory reset is header row 14 sent alone, with no body and no header bytes
          // changed.
          System.arraycopy(Gti2Common.m_pbSFSCmnds [14],
            0, pbapdubuf, 0, 5);
           apdulen = 5 ;
           m_secureDisk.transfer(pbapdubuf , apdulen, prespbuflen) ;
         }
         catch( IndexOutOfBoundsException e ) {
             throw new HsdException( -5, "resetToFactory IndexOutOfBoundsException fail" );
         }
         catch( HsdException ex ) {
          final String s = "resetToFactory " + ex.toString();
          throw new com.ecom.hsd.HsdException( -5, s );
         }
       }

		@Override
		public long getTotalSize() throws HsdException {
			return 0;
		}

		@Override
		public long getAvailableSize() throws HsdException {
			return 0;
		}

		@Override
		public IHsdFile openFile(String fileName) throws HsdException {
			IHsdFile hfile = new SecureFile(m_secureDisk, fileName);
			if( hfile == null ) {
				throw new HsdException( 1, "f1 openFile alloc fail " );
			}
			return hfile;
		}

		@Override
		public String genKey() throws CryptoException {
			// Asks the card for one new key with mode 0 and returns its index as a decimal string.
			// An HsdException from the card is dropped here, so a failed generation returns the
			// empty string.
			if( !isValidState() ) {
				throw new CryptoException( 0, "genKey f2 null " );
			}
			String strkey = "";
			try {
				strkey = genCryptoKey((byte)0);
			}
			catch( HsdException e ) {
			}
			return strkey;
		}

      public void genAllKey() throws CryptoException {
			if( !isValidState() ) {
				throw new CryptoException( 0, "genAllKey f2 null " );
			}
			// Generates all keys in one command (mode 1) with the count byte 10 for the selected
			// entry; a card failure becomes a CryptoException with code 0.
			byte algo = m_pbCryptoInfo [0];
			if( algo < 0 || algo > 2 )
				throw new CryptoException( 0, "genAllKey f0");
			int dataclu = m_cryptoDirEntries [algo].getStartCluster();
			int fhclu = m_cryptoDirEntries [algo].getFileheaderCluster();
			try {
				genOrdeleteAllKey((byte)1, dataclu, fhclu, (byte)10);
			}
			catch( HsdException e ) {
			throw new CryptoException( 0, "genAllKey f1");
			}
		}

		@Override
		public boolean deleteKey(String keyID) throws CryptoException {
		  if( keyID.length() == 0 ){
		    throw new CryptoException( -1, "argu invalid; " );
		  }
			if( !isValidState() ) {
				throw new CryptoException( 0, "deleteKey f2 null " );
			}
			// Integer.parseInt throws NumberFormatException for a non-numeric id, and that
			// exception is not caught here. An out-of-range selection or a card error returns
			// false instead of throwing.
			int deletekey = Integer.parseInt(keyID);
			byte algo = m_pbCryptoInfo [0];
			if( algo < 0 || algo > 2 )
				return false;
			int dataclu = m_cryptoDirEntries [algo].getStartCluster();
			int fhclu = m_cryptoDirEntries [algo].getFileheaderCluster();
			try {
				deleteOrQueryKey((byte)1, dataclu, fhclu, deletekey);
			}
			catch( HsdException e ) {
				return false;
			}
			return true;
		}

    @Override
		public void deleteAllKeys() throws CryptoException{
			// Deletes all keys in one command (mode 2) with the count byte 1; a card failure
			// becomes a CryptoException.
			byte algo = m_pbCryptoInfo [0];
			if( algo < 0 || algo > 2 )
				throw new CryptoException( 0, "genCryptoKey f0");
			int dataclu = m_cryptoDirEntries [algo].getStartCluster();
			int fhclu = m_cryptoDirEntries [algo].getFileheaderCluster();
			try {
				genOrdeleteAllKey((byte)2, dataclu, fhclu, (byte)1);
			}
			catch( HsdException e ) {
			throw new CryptoException( 0, "genCryptoKey f1");
			}
		}

		@Override
		public boolean isKeyExist(String keyID) throws CryptoException {
		  if( keyID.length() == 0 ){
		    throw new CryptoException( -1, "isKeyExist argu invalid; " );
		  }
			if( !isValidState() ) {
					throw new CryptoException( 0, "isKeyExist f2 null " );
			}
			// Sends the query form (mode 2) of the key command; the key counts as present only if
			// the transfer succeeds, and any HsdException reads as absent.
			int deletekey = Integer.parseInt(keyID);
			boolean ret = false;
			byte algo = m_pbCryptoInfo [0];
			if( algo < 0 || algo > 2 )
				return ret;
			int dataclu = m_cryptoDirEntries [algo].getStartCluster();
			int fhclu = m_cryptoDirEntries [algo].getFileheaderCluster();
			try {
				deleteOrQueryKey((byte)2, dataclu, fhclu, deletekey);
				ret =true;
			}
			catch( HsdException e ) {
			}
			return ret;
		}

    /**
     * Encrypts (mode 1) or decrypts (mode 2) one chunk of streamlen bytes from pbstream at
     * bufoffset on the card and returns how many result bytes are in the response buffer. An
     * HsdException from the transfer is rewrapped with code -5; other exceptions, such as a bad
     * copy range, pass through unchanged.
     */
    int cryptoModule(int dataclu, int fhclu, byte channelnum, byte mode,
    	int keyindex, byte[] pbstream, int bufoffset, int streamlen ) throws HsdException, Exception {
			if( pbstream == null ) {
				throw new HsdException( -1, "argu invalid f1" );
			}
			if( 1>mode || mode>2 ) {
				throw new HsdException( -1, "argu invalid f2" );
			}
			if( channelnum<0 || channelnum>1 ) {
				throw new HsdException( -1, "argu invalid f3" );
			}
			if( !isValidState() ) {
				throw new HsdException( 0, "cryptoModule f2 null " );
			}
			byte[] pbapdubuf = m_secureDisk.m_pbCmndBuffer ;
         int k = 0 ;
         while( k < 1024 ){
           pbapdubuf[k] = 0;
           k++;
          }
			long[] prespbuflen = new long[2];
			int apdulen = 0;
			int offset = 0;
			try{
			System.arraycopy(Gti2Common.m_pbSFSCmnds [11],
				0, pbapdubuf, 0, 5);
			offset = 5;
			pbapdubuf[2] = 0;
			pbapdubuf[3] = mode;
			pbapdubuf[4] = 0;
			// Bytes 5 and 6 hold streamlen+471, which counts every byte from offset 7 to the end
			// of the packet: for streamlen 100 the packet is 478+100 = 578 bytes and 578-7 = 571 =
			// 100+471.
			pbapdubuf[offset++] = (byte)(((streamlen+471)&0xff00L)>>8);
			pbapdubuf[offset++] = (byte)((streamlen+471)&0xffL);

			// Bytes 7 to 19 hold the channel, the two four-byte cluster numbers, then the key
			// index and chunk length as two-byte high-byte-first fields.
			pbapdubuf[offset++] = channelnum;
			MyUtility.packDwordToBytes(dataclu, pbapdubuf, offset);
			offset+=4;
			MyUtility.packDwordToBytes(fhclu, pbapdubuf, offset);
			offset+=4;
			pbapdubuf[offset++] = (byte)((keyindex&0xff00L)>>8);
			pbapdubuf[offset++] = (byte)(keyindex&0xffL);
			pbapdubuf[offset++] = (byte)((streamlen&0xff00L)>>8);
			pbapdubuf[offset++] = (byte)(streamlen&0xffL);
			//payload begins at a fixed offset; the gap stays zero-filled
			offset = 478;
			// The zero gap from offset 20 to 477 lies inside the 1024 bytes cleared above, so
			// earlier commands leave nothing there.
			System.arraycopy(pbstream, bufoffset, pbapdubuf, offset, streamlen);
			offset+=streamlen;
			apdulen = offset;
			m_secureDisk.transfer(pbapdubuf , apdulen, prespbuflen) ;
			}
			catch( HsdException e ) {
				throw new HsdException(-5, "cryptoModule " + e.toString() );
			}
			// A result longer than the input is refused; the returned count tells the caller how
			// many response-buffer bytes to copy.
			if(prespbuflen[0] > streamlen)
				throw new HsdException( -5, "cryptoModule f8" );
			return (int)prespbuflen[0];
	 }

	    /**
	     * Runs the whole source stream through cryptoModule in chunks of up to 24576 bytes and
	     * writes each result to destStrm before the next command overwrites the response buffer.
	     * It returns the number of input bytes consumed.
	     */
	    public int cryptoStream( byte mode, int keyID, InputStream srcStrm, OutputStream destStrm )
    	throws HsdException  {
			if( 1>mode || mode>2 ) {
				throw new CryptoException( -1, "argu invalid" );
			}
			if( !isValidState() ) {
				throw new HsdException( 0, "cryptoStream f2 null " );
			}
			int streamlen = 0, cryptolen = 0, datalen = 0, accesslen = 0, k = 0;
			long totalTransfer = 0;
			try {
				// available() is taken as the total length to process. For example, 50000 bytes
				// give chunks of 24576, 24576 and 848 when each read fills its request; a short
				// read leaves the remainder for the next pass.
				streamlen = srcStrm.available();
			}
			catch( IOException e ) {
				throw new CryptoException( -2, "available fail");
			}
			int dataclu = 0, fhclu = 0;
			byte algo = m_pbCryptoInfo [0];
			if( algo < 0 || algo > 2 )
				throw new HsdException( 0, "genCryptoKey f0");
			dataclu = m_cryptoDirEntries [algo].getStartCluster();
			fhclu = m_cryptoDirEntries [algo].getFileheaderCluster();
			byte[]pbtmpbuf = new byte[24576];
			while( streamlen > 0 ) {
				try {
				k = 0;
	            // Re-zero the chunk buffer so a short read never passes bytes from the previous
	            // chunk.
	            while( k < 24576 ){
	            pbtmpbuf[k] = 0;
	            k++;
	            }
	                accesslen = 24576;
	                datalen = srcStrm.read(pbtmpbuf, 0, accesslen);
	                // Reaching end of stream while bytes are still expected aborts the whole
	                // operation.
	                if ((-1 == datalen) && (0 != streamlen)) {
	                    throw new CryptoException(0, "cryptoModule data and stream dismatch fail");
	                }
				cryptolen = cryptoModule(dataclu, fhclu, m_cryptoChannel, mode,
				keyID, pbtmpbuf, 0, datalen);
				destStrm.write(m_secureDisk.m_pbResponseBuffer, 0, cryptolen);
				// File output is forced to the device after every chunk; other streams are only
				// flushed.
				if(destStrm instanceof FileOutputStream) {
					FileOutputStream outs = (FileOutputStream) destStrm;
					outs.getFD().sync();
				}
				else {
			        destStrm.flush();
				}
				totalTransfer += (long)datalen;
				streamlen = streamlen - datalen;
				}
				catch( Exception ex ) {
					final String s = " cryptoStream " + ex.toString();
					throw new CryptoException( 0, s );
				}
			}
			// The long total is narrowed to int on return.
			return (int)totalTransfer;
		}

    @Override
    public int encryptStream(String strkeyID, InputStream srcStrm, OutputStream destStrm)
    throws CryptoException {
	   int len = 0;
	   // The key id is parsed before the state check, so a non-numeric id throws
	   // NumberFormatException first.
	   int keyID = Integer.parseInt(strkeyID);
		if( !isValidState() ){
			throw new CryptoException( 0, "encryptStream f2 null " );
		}
      try{
   	   // Mode 1 selects encryption in cryptoModule; an HsdException is rethrown as a
   	   // CryptoException with code 0.
   	   len = cryptoStream((byte)1, keyID, srcStrm, destStrm);
      }
      catch(HsdException e){
   	   throw new CryptoException( 0, "encryptStream f0 " + e.toString());
      }
         // Syncs or flushes once more after all chunks; a failure here also reports code 0.
         try{
    	    if(destStrm instanceof FileOutputStream) {
    		    FileOutputStream outs = (FileOutputStream) destStrm;
    		    outs.getFD().sync();
    	    }
    	   else{
		      destStrm.flush();
   	   }
   	   return len;
      }
   	catch(Exception ex){
		   throw new CryptoException( 0, "encryptStream f1 " + ex.toString() );
   	}
	}

   @Override
   public int decryptStream(String strkeyID, InputStream srcStrm, OutputStream destStrm)
    throws CryptoException {
   	int len = 0;
      int keyID = Integer.parseInt(strkeyID);
		if( !isValidState() ){
			throw new CryptoException( 0, "decryptStream f2 null " );
		}
      try{
   	   // Mode 2 selects decryption; failures here and in the final sync are reported with code -3.
   	   len = cryptoStream((byte)2, keyID, srcStrm, destStrm);
      }
      catch(HsdException e){
         throw new CryptoException( -3, "decryptStream f0 " + e.toString() );
      }
      try{
    	   if(destStrm instanceof FileOutputStream) {
		      FileOutputStream outs = (FileOutputStream) destStrm;
		      outs.getFD().sync();
	      }
	      else{
		      destStrm.flush();
	      }
   	   return len;
      }
      catch(Exception ex){
	      throw new CryptoException( -3, "decryptStream f1 " + ex.toString() );
      }
   }

   //mode 0 reads the first dword of the response, mode 1 the second; result is in bytes
   protected long inquireCapacity(int mode)
                       		       throws HsdException
                       		      {
      long tmpsize = 0;
      int apdulen = 0, offset = 0;
      int k = 0;
      m_secureDisk.isTimeout();
      byte[] pbapdubuf = m_secureDisk.m_pbCmndBuffer ;
      while( k < 1024 ){
         pbapdubuf[k] = 0;
         k++;
         }
      long[] prespbuflen = new long[2] ;
      try {
         // Capacity is queried with header row 17 alone; the header is sent as is.
         System.arraycopy(Gti2Common.m_pbSFSCmnds [17],
                   0, pbapdubuf, 0, 5);
          apdulen = 5 ;
        m_secureDisk.transfer(pbapdubuf , apdulen, prespbuflen) ;
      }
      catch( IndexOutOfBoundsException ex )
         {
         final String s = ex.toString();
         throw new com.ecom.hsd.HsdException( -8, s );
         }
      catch( HsdException ex )
         {
        final String s = "transfer fail" + ex.toString();
        throw new com.ecom.hsd.HsdException( -5, s );
        }
      // The mode is checked only after the command has been sent, so a bad mode still costs one
      // transfer.
      if(mode == 0){
	      offset = 0;
	     }
	     else if(1 == mode){
	        offset = 4;
	     }
	     else{
		     throw new com.ecom.hsd.HsdException( -8,
		                   "bad argu" );
	     }
	     long[] ptmp = new long[2] ;
        if( !MyUtility.parseBytesToDword( ptmp, m_secureDisk.m_pbResponseBuffer, offset) ) {
           throw new com.ecom.hsd.HsdException( -8,
                                  "parseBytesToDword fail" );
           }
    // The dword counts 512-byte sectors: a value of 2048 gives 1,048,576 bytes.
    tmpsize = (long)ptmp [0]*512;
      // The disk's last-access time is updated only when the query and parse succeed.
      m_secureDisk.m_lastAccessTime = MyUtility.getSeconds();
    return tmpsize;

   }

	@Override
	public void deleteFile(String filename) throws HsdException {
	}

   /**
    * Loads the 16-byte initial vector for channel 0 or 1, using the key command row with header
    * byte 3 set to 4. The body is the channel byte followed by the vector.
    */
   public void setInitialVector(byte channel, byte[] pbdata) throws HsdException {
		if( channel<0 || channel>1 ){
			throw new HsdException( 0, "setInitialVector f1" );
		}
      byte[] pbapdubuf = m_secureDisk.m_pbCmndBuffer ;
      int k = 0 ;
         while( k < 1024 ){
           pbapdubuf[k] = 0;
           k++;
          }
      int apdulen = 0, offset = 0, ctmp = 0;
      long[] ptmp = new long[2] ;
      try {
         System.arraycopy(Gti2Common.m_pbSFSCmnds [13],
                   0, pbapdubuf, 0, 5);
         offset = 5 ;
         pbapdubuf[2] = 0;
         pbapdubuf[3] = 4;
         pbapdubuf[4] = 10;
         pbapdubuf[offset++] = channel;
         //the initial vector is 16 bytes
         ctmp = 16;
	      // pbdata must hold at least 16 bytes; a shorter array makes arraycopy throw, and that is
	      // rethrown as an HsdException with code -5 like any other failure.
	      System.arraycopy(pbdata, 0, pbapdubuf, offset, ctmp);
	      offset += ctmp;
         apdulen = offset;
         m_secureDisk.transfer(pbapdubuf , apdulen, ptmp) ;
     }catch( Exception e ) {
          throw new HsdException( -5, "setInitialVector " + e.toString() );
     }
   }

	 public void ___fat32_dummy() {
	 }

	/**
	 * True only when all three per-entry arrays exist.
	 */
	private boolean isValidState() {
		return ((m_pcurrKeyindexs != null) && (m_cryptoDirEntries != null) && (m_pbCryptoInfo != null ));
	}

	/**
	 * Generates one key for the given clusters, with mode placed in header byte 2. It returns the
	 * card's new key index and records it for the selected entry. The ten-byte body (two four-byte
	 * clusters and a two-byte count) matches the length 10 in header byte 4.
	 */
	private int doGenKey(byte mode, int dataclu, int fhclu) throws HsdException{
		if( mode < 0 || mode > 1 )
			throw new HsdException( 0, "doGenKey f1");
		if( !isValidState() ){
			throw new HsdException( 0, "doGenKey f2 null " );
		}
      byte[] pbapdubuf = m_secureDisk.m_pbCmndBuffer ;
      int k = 0 ;
         while( k < 1024 ){
           pbapdubuf[k] = 0;
           k++;
          }
      long[] ptmp = new long[2];
      int apdulen = 0, keyidx = 0, offset = 0;
      try{
         System.arraycopy(Gti2Common.m_pbSFSCmnds [13],
                      0, pbapdubuf, 0, 5);
         offset = 5;
         pbapdubuf[2] = mode;
         pbapdubuf[3] = 0;
         pbapdubuf[4] = 10;
         ptmp[0] = (long)dataclu;
         MyUtility.packDwordToBytes(ptmp[0], pbapdubuf, offset);
         offset+=4;
         ptmp[0] = (long)fhclu;
         MyUtility.packDwordToBytes(ptmp[0], pbapdubuf, offset);
         offset+=4;
	      // The count field is fixed at 1, so one key is requested per call.
	      ptmp[0] = (long)1;
         MyUtility.packShortintToBytes(ptmp[0], pbapdubuf, offset);
         offset+=2;
         apdulen = offset;
         m_secureDisk.transfer(pbapdubuf , apdulen, ptmp) ;
       } catch( Exception ex ) {
          final String s = "doGenKey f3 " + ex.toString();
          throw new com.ecom.hsd.HsdException( -5, s );
       }
      // The key index is the first two response bytes, high byte first: 0x01 then 0x2C give 300.
      keyidx = (m_secureDisk.m_pbResponseBuffer[0]&0xff)<<8;
      keyidx |= (m_secureDisk.m_pbResponseBuffer[1] & 0xff);
      // Stored in the slot for the currently selected entry, which genCryptoKey has already
      // range-checked.
      short tmp = m_pbCryptoInfo [0];
      m_pcurrKeyindexs[tmp] = keyidx;
      return keyidx;
	}

	/**
	 * Deletes (cmdmode 1) or queries (cmdmode 2) the key with index keyidx using the same ten-byte
	 * body as doGenKey. Success is signalled only by the absence of an exception, and no response
	 * data is read.
	 */
	private void deleteOrQueryKey(byte cmdmode, int dataclu, int fhclu, int keyidx)
	throws HsdException
	{
		 if( 1>cmdmode || cmdmode>2 ) {
			throw new HsdException(0, "deleteOrQueryKey f1");
		 }
		if( !isValidState() ){
			throw new HsdException( 0, "doGenKey f2 null " );
		}
      byte[] pbapdubuf = m_secureDisk.m_pbCmndBuffer ;
      int k = 0 ;
         while( k < 1024 ){
           pbapdubuf[k] = 0;
           k++;
          }
      long[] ptmp = new long[2];
      int apdulen = 0, offset = 0;
      try {
         System.arraycopy(Gti2Common.m_pbSFSCmnds [13],
                   0, pbapdubuf, 0, 5);
         offset = 5 ;
         pbapdubuf[2] = 0;
         pbapdubuf[3] = cmdmode;
         pbapdubuf[4] = 10;
         ptmp[0] = (long)dataclu;
         MyUtility.packDwordToBytes(ptmp[0], pbapdubuf, offset);
         offset+=4;
         ptmp[0] = (long)fhclu;
         MyUtility.packDwordToBytes(ptmp[0], pbapdubuf, offset);
         offset+=4;
	      ptmp[0] = (long)keyidx;
         MyUtility.packShortintToBytes(ptmp[0], pbapdubuf, offset);
         offset+=2;
         apdulen = offset;
         m_secureDisk.transfer(pbapdubuf , apdulen, ptmp) ;
      }catch( IndexOutOfBoundsException ex )
         {
         final String s = "doDeleteKey " + ex.toString();
         throw new com.ecom.hsd.HsdException( -5, s );
         }
      catch( HsdException ex )
         {
         final String s = "doDeleteKey " + ex.toString();
         throw new com.ecom.hsd.HsdException( -5, s );
         }
     return ;
	}

	/**
	 * Generates all keys (cmdmode 1) or deletes all keys (cmdmode 2) for the given clusters, with
	 * header byte 2 set to 1. The nine-byte body is the two four-byte clusters plus the keyclus
	 * byte, matching the length 9 in header byte 4.
	 */
	private void genOrdeleteAllKey(byte cmdmode, int dataclu, int fhclu, byte keyclus)
	throws HsdException{
		if( 1>cmdmode || cmdmode>2 ) {
			throw new HsdException(0, "genOrdeleteAllKey f1");
		 }
	   byte[] pbapdubuf = m_secureDisk.m_pbCmndBuffer ;
      int k = 0 ;
         while( k < 1024 ){
           pbapdubuf[k] = 0;
           k++;
          }
	   long[] ptmp = new long[2];
      int apdulen = 0, offset = 0;
      try {
         System.arraycopy(Gti2Common.m_pbSFSCmnds [13],
                   0, pbapdubuf, 0, 5);
         offset = 5 ;
         pbapdubuf[2] = 1;
         pbapdubuf[3] = cmdmode;
         pbapdubuf[4] = 9;
         ptmp[0] = (long)dataclu;
         MyUtility.packDwordToBytes(ptmp[0], pbapdubuf, offset);
         offset+=4;
         ptmp[0] = (long)fhclu;
         MyUtility.packDwordToBytes(ptmp[0], pbapdubuf, offset);
         offset+=4;
         pbapdubuf[offset++] = keyclus;
         apdulen = offset;
         m_secureDisk.transfer(pbapdubuf , apdulen, ptmp) ;
      } catch( IndexOutOfBoundsException e ) {
         throw new HsdException(-5, "genOrdeleteAllKey "+ e.toString() );
      }
      catch( HsdException e ){
         throw new HsdException(-5, "genOrdeleteAllKey " + e.toString());
      }
      return ;
	}

	/**
	 * Resolves the selected entry's clusters, generates one key through doGenKey and returns its
	 * index as a decimal string; a selection outside 0 to 2 throws before any command is sent.
	 */
	private String genCryptoKey(byte mode) throws HsdException{
		if( !isValidState() )
				throw new HsdException( 0, "doGenKey f2 null " );
		byte algo = m_pbCryptoInfo [0];
		if( algo < 0 || algo > 2 )
			throw new HsdException( 0, "genCryptoKey f0");
		int dataclu = m_cryptoDirEntries [algo].getStartCluster();
		int fhclu = m_cryptoDirEntries [algo].getFileheaderCluster();
		int key = doGenKey(mode, dataclu, fhclu);
		String strkey = String.valueOf(key);
		return strkey;
	}
}
