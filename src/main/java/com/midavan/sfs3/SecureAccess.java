/*
 * Encrypts or decrypts Java streams block by block through the card's crypto command. A stream
 * method reads the source in chunks and hands each chunk to a module method. That method packs a
 * command into the disk's shared command buffer and transfers it, then the stream method writes
 * the reply from the disk's response buffer to the destination and syncs or flushes it. Keys are
 * addressed in one of two ways: by index plus a directory entry's data and file-header clusters,
 * or by the first four bytes of a SHA-256 digest of a UTF-8 key id. SecureFile reads the package
 * fields here and rewrites the channel when it closes.
 */
package com.midavan.sfs3;

import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.crypto.CryptoException;
import com.midavan.Gti2.Gti2Common;
import com.midavan.XC2fat32.FatDirEntry;
import com.midavan.common.MyUtility;
import com.midavan.sha.SHA256Digest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class SecureAccess
{
  private SecureSdDisk3  m_secureDisk;  
  /**
   * Three directory entries indexed by the algorithm byte m_pbCryptoInfo[0]; cryptoStream takes
   * the data and file-header clusters from the selected entry.
   */
  FatDirEntry [] m_cryptoDirEntries;
  /**
   * Three crypto info bytes: byte 0 picks the algorithm in cryptoStream, and SecureFile.close
   * passes all three to EnableAutoCryptoModuleMode.
   */
  byte []m_pbCryptoInfo;  
  private int [] m_pcurrKeyindexs;  
  /**
   * Channel byte sent with every index-keyed block; SecureFile.close replaces it with the channel
   * the card returns.
   */
  byte m_cryptoChannel;  
  int m_CryptokeyLength;
           
  public SecureAccess(SecureSdDisk3  secureDisk)throws HsdException
  {  
      m_secureDisk = secureDisk;     
      m_cryptoDirEntries = new FatDirEntry[3];
      if (null == m_cryptoDirEntries)
      {
          throw new HsdException(0,"SecureAccess ctor f0 ");          
      }     
      m_pbCryptoInfo = new byte[3];
      if (null == m_pbCryptoInfo)
      {
          throw new HsdException(0,"SecureAccess ctor f1 ");          
      }  
      // 0xFF reads as -1 in a signed byte, so cryptoStream rejects the algorithm until byte 0 is
      // set to 0, 1 or 2.
      for (int k=0; k<3; k++)
          m_pbCryptoInfo[k]=(byte)0xFF;
      
      m_pcurrKeyindexs = new int[3];
      if (null == m_pcurrKeyindexs)
      {
          throw new HsdException(0,"SecureAccess ctor f2 ");          
      }  
      for (int k=0; k<3; k++)
          m_pcurrKeyindexs[k]=1; 
      m_cryptoChannel = (byte)0xff;         
      m_CryptokeyLength = 0xffffffff;         
  }

  /**
     * Sends one block of data to the card's crypto module and returns the length of the response.
     * mode: 1 = encrypt, 2 = decrypt
     */
    int cryptoModule(int dataclu, int fhclu, byte channelnum,byte mode,int keyindex,byte[]pbstream,int bufoffset,int streamlen)
    		throws HsdException, Exception
    {		
	   // Arguments are checked before the shared command buffer is cleared, so a rejected call
	   // leaves the buffer untouched.
	   if(null==pbstream)
       {
          throw new HsdException(-1, "argu invalid f1"); 
       }
    	   
	   if (1>mode || mode>2)
       {
          throw new HsdException(-1, "argu invalid f2");  	           
       }
        if (channelnum < 0 || channelnum > 1)
        {
            throw new HsdException(-1, "argu invalid f3");
        }
	   // The command is built in the disk's shared buffer, so calls must not overlap. Bytes 0-4
	   // come from command template 11, with byte 2 cleared and byte 3 set to mode. Bytes 5-6 hold
	   // the length, 7 the channel, 8-11 and 12-15 the two clusters, 16-17 the key index and 18-19
	   // streamlen, all big-endian. The payload starts at byte 478.
	   byte []pbapdubuf = m_secureDisk.m_pbCmndBuffer;   
	   for (int k=0;k<1024;k++)
		   pbapdubuf[k]=(byte)0x00;   
	   long[] prespbuflen = new long[2];  
	   try
	   {
		   System.arraycopy(Gti2Common.m_pbSFSCmnds[11],0,pbapdubuf,0,5);
                       pbapdubuf[2] = 0;
		   pbapdubuf[3] = mode;//parameter2
		   pbapdubuf[4] = 0;
		   // The length field counts every byte after the 7-byte header up to the end of the
		   // payload (478 - 7 = 471). For streamlen 512 it is 983, sent as 0x03 then 0xD7, and 990
		   // bytes are transferred.
		   pbapdubuf[5] = (byte) ((((streamlen+471)&0xff00)>>8)); //data length            
		   pbapdubuf[6] = (byte) ((streamlen+471)&0x00ff);                
		   int index=7;
		   pbapdubuf[index++] = channelnum; // channel
		   MyUtility.packDwordToBytes(dataclu,pbapdubuf,index);//startcluster
		   index+=4;
		   MyUtility.packDwordToBytes(fhclu,pbapdubuf,index);//FileHeader StartCluster
		   index+=4;
		   pbapdubuf[index++] = (byte) ((keyindex&0xff00)>>8); //key index
		   pbapdubuf[index++] = (byte) (keyindex&0x00ff);                
		   pbapdubuf[index++] = (byte)((streamlen & 0xff00) >> 8); //datalen
		   pbapdubuf[index++] = (byte)(streamlen & 0xff);
		   // data always starts at a fixed offset in the command buffer
		   System.arraycopy(pbstream, bufoffset, pbapdubuf, 478, streamlen);//data
	       // The reply length comes back in prespbuflen[0]; the reply data itself is read by
	       // callers from the disk's response buffer.
	       m_secureDisk.transfer(pbapdubuf,streamlen+478,prespbuflen);        
	   }
	   catch(HsdException e)
	   {			  
		   // Transport failures are rethrown with code -5 and this method's name prefixed.
		   throw new HsdException(-5, "cryptoModule "+e.toString());
	   } 
	   // A reply longer than the block sent is rejected, so no output block ever exceeds its input
	   // block.
	   if (prespbuflen[0] > streamlen)
	   {	   	    
	     throw new HsdException(-5, "cryptoModule f8");
	   }  
	   return (int)prespbuflen[0]; 
    }
    
     public int cryptoStream(byte mode,int keyID,InputStream srcStrm,OutputStream destStrm)
   		throws HsdException
   { 	
	   if (1>mode || mode>2)
      {	   
         throw new CryptoException(-1, "argu invalid");
      }    
       
	   int  streamlen=0;
      try
      {
    	  // available() is taken once as the total to process; when it is 0 the loop never runs
    	  // and 0 is returned.
    	  streamlen = srcStrm.available();
      }    
      catch(IOException e)
      {
         throw new CryptoException(-2, "available fail");
       }    
       
       byte algo = m_pbCryptoInfo[0];
       
        // The algorithm byte indexes the three-slot entry array, so only 0 to 2 are accepted.
        if (algo < 0 || algo > 2)
    	      throw new HsdException(0,"genCryptoKey f0");  
       
        int dataclu = m_cryptoDirEntries[algo].getStartCluster();
        int fhclu = m_cryptoDirEntries[algo].getFileheaderCluster();
           
      // One scratch buffer is reused and zeroed on every pass; only the datalen bytes actually
      // read are sent.
      byte[] pbtmpbuf = new byte[m_secureDisk.m_MaxFWBufferSize]; 
      int cryptolen = 0;
      long totalTransfer = 0;
      int k = 0;
      while (streamlen>0)
      {    	
         try
         {
            for (k=0;k<m_secureDisk.m_MaxFWBufferSize;k++)
               pbtmpbuf[k]=(byte)0x00;
            
            int accesslen = m_secureDisk.m_MaxFWBufferSize;
            // A read may return fewer bytes than asked, and the loop subtracts whatever arrived.
            // End of stream before the expected count is reached throws.
            int datalen=srcStrm.read(pbtmpbuf,0,accesslen);
            if(-1==datalen && 0!=streamlen) //now file eof
            {
               throw new CryptoException(0,
                  "cryptoModule data and stream dismatch fail");
            }
             cryptolen = cryptoModule(dataclu,fhclu,m_cryptoChannel,mode,keyID,pbtmpbuf,0,datalen);
            // Only the reply bytes are written, taken from the response buffer that transfer
            // filled for this block.
            destStrm.write(m_secureDisk.m_pbResponseBuffer,0, cryptolen);
            //before close the output stream, must sync or flush to drive
            if (destStrm instanceof FileOutputStream)
            {
               FileOutputStream outs = (FileOutputStream)destStrm;
               outs.getFD().sync();//sync to file system
            }
            else
               destStrm.flush();//clear cache to xd
            
            // The result counts input bytes consumed, not output bytes. For example, 1000
            // available bytes with a 512-byte buffer go out as blocks of 512 and 488, and the
            // method returns 1000.
            totalTransfer += datalen;
            streamlen = streamlen-datalen;
         }
         catch(Exception ex) //exception for input stream read and partition status  
         {
            throw new CryptoException(0,
        		  " cryptoStream "+ex.toString());
         }       
      }//while (streamlen>0)
        
      return (int)totalTransfer;
   }

  /**
     * Sends one block of data to the card's crypto module, keyed by the key id digest.
     * mode: 1 = encrypt, 2 = decrypt
     */
    int XCard2_cryptoModule(byte mode, byte []byDigest,byte[]pbstream,int bufoffset,int streamlen)
    		throws HsdException, Exception
    {		
	   if(null==pbstream)
       {
          throw new HsdException(-1, "argu invalid f1"); 
       }
    	   
	   if (1>mode || mode>2)
       {
          throw new HsdException(-1, "argu invalid f2");  	           
       }
	   // Same command template as cryptoModule, with this layout: byte 2 is the current partition,
	   // bytes 7-10 the first four digest bytes, 11-12 streamlen, and the payload at 478. byDigest
	   // must hold at least four bytes.
	   byte []pbapdubuf = m_secureDisk.m_pbCmndBuffer;   
	   for (int k=0;k<1024;k++)
		   pbapdubuf[k]=(byte)0x00;   
	   long[] prespbuflen = new long[2];  
	   try
	   {

		   System.arraycopy(Gti2Common.m_pbSFSCmnds[11],0,pbapdubuf,0,5);
		   pbapdubuf[2] = (byte)m_secureDisk.m_current_partition;
                   pbapdubuf[3] = mode;//parameter2
		   pbapdubuf[4] = 0;
		   // The length again counts everything after the 7-byte header: streamlen + 471.
		   pbapdubuf[5] = (byte) ((((streamlen+471)&0xff00)>>8)); //data length            
		   pbapdubuf[6] = (byte) ((streamlen+471)&0x00ff);                
		   int index = 7;
		   for (int i = 0; i<4; i++, index++)
			   pbapdubuf[index] = byDigest[i];
		   pbapdubuf[index++] = (byte) ((streamlen & 0xff00) >> 8); //datalen
		   pbapdubuf[index++] = (byte)(streamlen & 0xff);
		   // data always starts at a fixed offset in the command buffer
		   System.arraycopy(pbstream, bufoffset, pbapdubuf, 478, streamlen);//data
	       m_secureDisk.transfer(pbapdubuf,streamlen+478,prespbuflen);        
	   }
	   catch(HsdException e)
	   {			  
		   throw new HsdException(-5, "XCard2_cryptoModule "+e.toString());
	   } 
	   // As in cryptoModule, a reply longer than the input block is an error with code -5.
	   if (prespbuflen[0] > streamlen)
	   {	   	    
	     throw new HsdException(-5, "XCard2_cryptoModule f8");
	   }  
	   return (int)prespbuflen[0]; 
    }
    
   public int XCard2_cryptoStream(byte mode,String strkeyID,InputStream srcStrm,OutputStream destStrm)
   		throws HsdException
   { 	
	   if (1>mode || mode>2)
      {	   
         throw new CryptoException(-1, "argu invalid");
      }    
       
	   int  streamlen=0;
      try
      {
    	  streamlen = srcStrm.available();
      }    
      catch(IOException e)
      {
         throw new CryptoException(-2, "available fail");
       }    
       
       // The key id is encoded as UTF-8, limited to 100 bytes and hashed with SHA-256 into 32
       // bytes; XCard2_cryptoModule sends only the first four.
       byte[] byDigest = new byte[32];
     	byte[] pbKeyID;
 		int k =0;
 		
     	try {
     		pbKeyID = strkeyID.getBytes("UTF-8");
 		} catch (UnsupportedEncodingException ex) {		
 			throw new HsdException(0," XCard2_cryptoStream f1 "+ ex.toString());
 		}
         
         if (pbKeyID.length>100)
         	throw new HsdException(0, "XCard2_cryptoStream pbKeyIDLen > 100 f2");
         
     	try 
     	{
     		SHA256Digest oSHA256Digest = new SHA256Digest();
             oSHA256Digest.update(pbKeyID, 0, pbKeyID.length);			
             oSHA256Digest.doFinal(byDigest, 0);
     	}
     	catch(Exception e)
     	{
     		throw new HsdException(0, "XCard2_cryptoStream KeyID SHA256Digest fail ");
     	}

    
      byte[] pbtmpbuf = new byte[m_secureDisk.m_MaxFWBufferSize]; 
      int cryptolen = 0;
      long totalTransfer = 0;
      while (streamlen>0)
      {    	
         try
         {
            for (k=0;k<m_secureDisk.m_MaxFWBufferSize;k++)
               pbtmpbuf[k]=(byte)0x00;
            
            int accesslen = m_secureDisk.m_MaxFWBufferSize;
            // Chunks are 16 KiB when the disk's cluster size is 16 KiB, otherwise the firmware
            // buffer size. Reads still go into pbtmpbuf, whose size is the firmware buffer size.
            if (m_secureDisk.m_clustersize == 16*1024)
            	accesslen = 16*1024;
            int datalen=srcStrm.read(pbtmpbuf,0,accesslen);
            if(-1==datalen && 0!=streamlen) //now file eof
            {
               throw new CryptoException(0,"XCard2_cryptoModule data and stream dismatch fail");
            }
            cryptolen = XCard2_cryptoModule(mode,byDigest,pbtmpbuf,0,datalen);
            destStrm.write(m_secureDisk.m_pbResponseBuffer,0, cryptolen);
            if (destStrm instanceof FileOutputStream)
            {
               FileOutputStream outs = (FileOutputStream)destStrm;
               outs.getFD().sync();//sync to file system
            }
            else
               destStrm.flush();//clear cache to xd
            
            // The total again counts input bytes read, so the return value equals the initial
            // available() count on success.
            totalTransfer += datalen;
            streamlen = streamlen-datalen;
         }
         catch(Exception ex) //exception for input stream read and partition status  
         {
            throw new CryptoException(0," XCard2_cryptoStream "+ex.toString());
         }       
      }//while (streamlen>0)
        
      return (int)totalTransfer;
   }   

	   /**
	    * Runs the digest-keyed loop in mode 1, then syncs or flushes the destination once more.
	    * Failures from either step become CryptoException with code 0.
	    */
	   public int encryptStream(String strkeyID,InputStream srcStrm,OutputStream destStrm)
      throws CryptoException
   {
      int len;
      try {
		len = XCard2_cryptoStream((byte)1,strkeyID,srcStrm,destStrm);
	  } catch (HsdException e1) {
		  throw new CryptoException(0,"encryptStream f0 "+ e1.toString());  
	  }
     
     try
     {
        if (destStrm instanceof FileOutputStream)
        {
           FileOutputStream outs = (FileOutputStream)destStrm;
           outs.getFD().sync();//sync to file system
        }
        else
           destStrm.flush();//clear cache to xd
     }
     catch(Exception ex) //exception
     {
        throw new CryptoException(0,"encryptStream f1 "+ ex.toString());
     }
     return len;
   }
   
   /**
    * Mirror of encryptStream using mode 2; both failure points are reported with code -3.
    */
   public int decryptStream(String strkeyID,InputStream srcStrm,OutputStream destStrm)
	       throws CryptoException
	   {
	      int len = 0;
	      try {
			len = XCard2_cryptoStream((byte)2,strkeyID,srcStrm,destStrm);
		  } catch (HsdException e1) {
			  throw new CryptoException(-3,"decryptStream f0 "+ e1.toString());
		  }
	      
	     try
	     {
	        if (destStrm instanceof FileOutputStream)
	        {
	           FileOutputStream outs = (FileOutputStream)destStrm;
	           outs.getFD().sync();//sync to file system
	        }
	        else
	           destStrm.flush();//clear cache to xd
	     }
	     catch(Exception ex) //exception
	     {
	        throw new CryptoException(-3,"decryptStream f1 "+ ex.toString());
	     }
	     return len;
	   }
}
