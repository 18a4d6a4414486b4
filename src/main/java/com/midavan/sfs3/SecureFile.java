/*
 * Presents one secure-disk file as an IHsdFile by pairing a FatFile with the card's file-selection
 * and crypto commands. A caller sets the access mode and optional key id, then calls create(),
 * openStream() or openReadStream(). open() first looks the file up and then selects it on the
 * card, and two flags make each step run only once. Reads and writes go straight to the FatFile,
 * while metadata getters refresh the session and open the FatFile lazily. close() flushes the
 * stream, closes the FatFile and releases the selection. When a key id was set, close() also
 * restores the card's crypto mode from SecureAccess state.
 */
package com.midavan.sfs3;

import com.ecom.xhsd3.FileInfo;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.IHsdFile;
import com.ecom.xhsd3.IHsdReadOnlyStream;
import com.ecom.xhsd3.IHsdStream;
import com.midavan.XC2fat32.EntryInfo;
import com.midavan.XC2fat32.FatDevice;
import com.midavan.XC2fat32.FatException;
import com.midavan.XC2fat32.FatFile;
import com.midavan.common.MyUtility;

import java.io.IOException;
import java.util.Date;

public class SecureFile implements IHsdFile
{
  private SecureSdDisk3 m_secureDisk;
  private FatFile m_fatfile;
  private RandomAccessStream m_stream;
  private String m_filename,m_keyId;
  private int    m_accessmode,m_partitionid; 
  /**
   * m_isOpened is set once the FatFile is found or created, and m_isSelected once the card has
   * selected it; close clears both.
   */
  private boolean m_isOpened,m_isSelected;
  
  /**
   * The access mode starts at -1, so openStream fails until setAccessMode is called. The empty key
   * id makes close skip the crypto restore.
   */
  public SecureFile(SecureSdDisk3 secureDisk,String filename)
  {
    FatDevice.checkMaxLfnLen(filename);
    m_secureDisk = secureDisk;  
    m_fatfile = null;
    m_stream = null;
    m_filename = filename;
    m_keyId   = "";
    m_accessmode = -1;
    m_isSelected = false;
  }
  
  /**
  * Open a stream on the file
  * @return IHsdStream  support for random access file operation
  */
  public IHsdStream openStream() throws HsdException
  {    
	  // Only modes 1, 2 and 3 are accepted.
	  if (1!=m_accessmode && 2!=m_accessmode && 3!=m_accessmode)
	  {
		  throw new HsdException(0, " SecureFile.openStream invalid mode f0 ");
	  }
	  // One RandomAccessStream is kept per file and reused; each call resets its access mode and
	  // opens the file again if it was closed.
	  if(null == m_stream)  
	  {  
		  RandomAccessStream secstrm = new RandomAccessStream(m_secureDisk,this,m_filename);
		  if(null == secstrm)
			  throw new HsdException(0, " SecureFile.openStream alloc fail f2");  
		  m_stream = secstrm;    	   
	  }
	  m_stream.setAccessMode(m_accessmode);
	  open();
	  IHsdStream strm = m_stream;
	  return strm;
  }
  
  /**
  * Get file name
  * @return String,file name
  */
  public String getFilename() throws HsdException
  {
	  return m_filename;
  }
  
  /**
  * Get the id of partition where the file is located
  * @return  partition id
  */
  public  int getPartitionId() throws HsdException
  {
	  // Returns the disk's current partition at call time.
	  return m_secureDisk.m_current_partition;
  }

  /**
  * Get the size of the file content
  * @return  the file size of the content
  */
  public int getFileSize() throws HsdException
  {		  
	  m_secureDisk.updateSessionInfo();
	  // Opens the FatFile without selecting it on the card, so m_isOpened stays false and a later
	  // open() still searches and selects.
	  if(null==m_fatfile)
      {	   
          m_fatfile  = m_secureDisk.searchAndOpen(m_filename,(byte)15); 
          if(null == m_fatfile)
        	  throw new HsdException(0, "getFileSize; not found"); 
      }
	  long length;
	  try{
		  length=m_fatfile.getLength();
	  }    
	  catch(FatException e)
	  {
		  throw new HsdException(-1, e.toString());
	  }
	  return (int)length;
  }
  /**
  * Check if the file is exists
  * @return boolean,  true if the file is exist, else if not
  */
  public boolean isExists()throws HsdException
  {
	  m_secureDisk.updateSessionInfo();
	  return m_secureDisk.isFileExists(m_filename);
  }
  
  /**
  * Get the modified time of the file
  * @return Date  contains the modified date and time information
  */
  public Date getModifiedTime() throws HsdException
  {
	  m_secureDisk.updateSessionInfo();
	  if(null==m_fatfile)
      {	   
          m_fatfile  = m_secureDisk.searchAndOpen(m_filename,(byte)15); 
          if(null == m_fatfile)
        	  throw new HsdException(0, "getModifiedTime; not found"); 
      }
	    Date tmpdate =m_fatfile.getModifyTime();
	    return tmpdate;  
  }
  
  /**
  * check if the file is encrypted
  * @return boolean,  true if the file is encrypted, else if not
  */
  public  boolean isEncrypted() throws HsdException{ return true;}
  
  /**
  * Close the file 
  */ 
  public void close() throws HsdException{
	  // Nothing happens unless the file is open. The order is flush the stream, close the FatFile,
	  // release the card selection, then restore crypto.
	  if (m_isOpened)
	  {
	  try
	  {
		  if (null != m_stream)
			  m_stream.flush(); //flush before close
		  if (!m_fatfile.isDeleted())
			  m_fatfile.closeFile(true, false, true);  //synFatChain true,if not directfile , synDirEntry true 
		  else
			  m_fatfile.closeFile(false, false, true); //it's a deleted file, no need to set any data into disk       
		  m_isOpened = false;		  
		  // The card selection is released only for a selected file that was not deleted; the
		  // selected flag is cleared in both cases.
		  if (m_isSelected)
		  {
			 int fileid = m_fatfile.getFileId();
	         if (! m_fatfile.isDeleted()) //release if not delete
	        	 m_secureDisk.m_fwcmd.releaseFile(false,fileid);
	         m_isSelected = false;
		  }
		  // With a key id set, a disabled disk crypto state switches the module mode using the
		  // current channel. Otherwise auto crypto is re-enabled from the three info bytes and key
		  // length, and the channel it returns is kept for later blocks.
		  if (m_keyId.length() > 0)
		  {
                      if (!m_secureDisk.m_isCryptoEnable)
                      {
                          m_secureDisk.switchCryptoModuleMode((byte)3,
                          (byte)0,(byte)0,(byte)0,0,m_secureDisk.m_secureAccess.m_cryptoChannel);                         
                      }
                      else
                      {                          
                          m_secureDisk.m_secureAccess.m_cryptoChannel = m_secureDisk.m_fwcmd.EnableAutoCryptoModuleMode(
                              m_secureDisk.m_secureAccess.m_pbCryptoInfo[0],
                              m_secureDisk.m_secureAccess.m_pbCryptoInfo[1],
                              m_secureDisk.m_secureAccess.m_pbCryptoInfo[2],                          
                              m_secureDisk.m_secureAccess.m_CryptokeyLength);
                      }
		  }
	  }
      catch (Exception e)
	  {
          throw new HsdException(0," SecureFile.close ex="+e.toString());
	  } 
	  }
  }

  /**
  * Get a secure file 's read mode stream
  */
  public IHsdReadOnlyStream openReadStream() throws HsdException
  {	 
	  // Forces read mode 1 and overwrites any mode from setAccessMode, so a later openStream also
	  // uses mode 1.
	  m_accessmode = 1; //open mode is read 
	  //we need to change to use a common method , for this is copy from openStream
	  if(null == m_stream)  
	  {
		  RandomAccessStream secstrm = new RandomAccessStream(m_secureDisk,this,m_filename);
		  if(null == secstrm)
			  throw new HsdException(0, " SecureFile.openStream alloc fail f2"); 		  
		  m_stream = secstrm;    	   
	  }
	  m_stream.setAccessMode(m_accessmode);
	  open(); 
	  IHsdStream strm = m_stream;
	  return strm;      
  }

  public void setAccessMode(int mode)//accessmode
  {
	  m_accessmode = mode; 	 
  }
  public void setPartitionId(int PartitionId)
  {
	  m_partitionid = PartitionId;
  }
  public void setkeyId(String keyId)
  {
	  m_keyId = keyId;
  }
  /**
   * This method and the FatFile accessors below need m_fatfile to be set by create, open or a
   * metadata getter first.
   */
  public int getLength() throws FatException
  {  
	  return (int)m_fatfile.getLength();    
  }
  public int getClusterSize()
  {
	  return m_secureDisk.mdiskInfo.mclustersize;
  }  
  public final int[] getFatChain() throws Exception{ 
	  return m_fatfile.getFatChain(); 
  }
  
  public void setDirFilelen(int newlen)throws Exception
  {
	  m_fatfile.setLength(newlen);
  }
  public void create() throws HsdException 
  {     
    if (0==m_filename.length())
    {
      throw new HsdException(0,"bad m_filename len");
    }	
    try 
    {
      byte[] pbCreateDate = new byte[4];
      // The current date and time are packed into four bytes; a packing failure aborts before
      // anything is created.
      if (!MyUtility.packDateTime(pbCreateDate))
        throw new HsdException(0,"SecureFile create pack createtime fail");

      // The key id given through setkeyId is stored with the new file.
      m_fatfile = m_secureDisk.m_fwcmd.createtNewFile(m_filename,m_keyId,(byte)15,
        pbCreateDate,SfsCommon.g_pbCommonAsa,(byte)0,(byte)0,(byte)1);      
      m_secureDisk.syncData(false,true);
      // Marks the new file as selected and opened, so a following openStream skips both the lookup
      // and the card selection.
      m_isSelected = true;
      m_isOpened = true;
    }    
    catch(Exception e)
    {
      // A failure whose message contains kNoFreeFatEntry is mapped to 10006, the same code write
      // uses when the disk is out of space.
      if(null!=e.getMessage() && -1!=e.getMessage().indexOf("kNoFreeFatEntry"))
        throw new HsdException(10006,  " create no space " + e.toString());
      else      
        throw new HsdException(0,  " create " + e.toString());
    } 
  } 

  public void delete() throws HsdException 
  {
    m_secureDisk.updateSessionInfo();
    
    boolean needclose = false;
    
    // An unopened file is opened in mode 3 just for the delete and closed again afterward. A file
    // that was already open stays open for its caller.
    if (null==m_fatfile)
    {
      m_accessmode = 3;  
      if(null==openStream())
        throw new HsdException(0, "SecureFile.delete openStream null ptr f0 ");
      needclose =true;
      if(null==m_fatfile) 
        throw new HsdException(0, "SecureFile.delete null ptr f1 ");  
    }
    try
    {
      m_fatfile.deleteFile(m_filename);
      if (needclose)
        close();
    }
     catch(Exception e)
    {
      // Closes only what this call opened and ignores any close error, so the delete failure is
      // the one reported.
      if (needclose && m_isOpened)
      {
        try { close(); } catch (HsdException e2) { }
      }
      throw new HsdException(0, " SecureFile.delete f7 ex= " + e.toString());
    }      
  }

  private void open() throws HsdException
  {	    
    // Looks the file up and syncs its directory entry only the first time; a failed sync leaves
    // m_isOpened true.
    if(!m_isOpened)
    {
      m_fatfile = m_secureDisk.searchAndOpen(m_filename,(byte)15);
      if(null == m_fatfile)
      {
        throw new HsdException(0, "SecureFile.open; not found"); 
      }   
      m_isOpened = true;
      try
      {
        m_fatfile.syncDirentry(false);
      }
      catch(Exception e)
      {
        throw new HsdException(0, "SecureFile.open; f2 ex= " + e.toString());
      }     
    }      
    // Card selection is a separate step, so a file created here and already selected skips it.
    // pinfo[0] from getSelectFileInfo is sent with the entry's cluster, offset and name entries.
    if (!m_isSelected)
    {
      int [] pinfo = new int[2];
      try
	  {
    	  m_fatfile.printFileInfo();
		  m_fatfile.getSelectFileInfo(pinfo);
		  EntryInfo info = m_fatfile.getEntryInfo();
		  m_secureDisk.m_fwcmd.XCard2_selectFile((byte)1,(byte)1,pinfo[0],info.dirEntryCluster,info.entryOffset,info.lfns);
		  m_isSelected = true;
	  }
	  catch(Exception ex)
	  {
          throw new HsdException(0,"SecureFile.open name="+ m_filename + " ex= " +ex.toString());
	  }  
   }
  }
    /**
   * Write data to the file at the given position
   */
   public int write(long filepos,int writelen,byte[]pbsrcBuf,int offset,int buflen)
   		throws HsdException,IOException   
   { 
       m_secureDisk.updateSessionInfo();     
       int len=0;
       try
       {    	   
           len = m_fatfile.write(filepos,writelen,pbsrcBuf,offset,buflen);
       }
       catch(FatException ex)
       {
           // errorCode -1 syncs the file and then reports 10006. If the sync itself fails, both
           // messages are reported with code 0. Other FatException codes are not rethrown here;
           // len stays 0 and the length check below reports them unless writelen is 0.
           if(-1==ex.errorCode)//kNoFreeFatEntry
           {
        	 try{
        		 m_fatfile.syncFile(true,false,true);
        	 }
        	 catch(Exception ex2)
        	 {
        		 throw new HsdException(0, "SecureFile m_fatfile.syncFile fail ex2= " + ex2.toString()+" ex= "+ex.toString());
        	 }  
        	 throw new HsdException(10006, "SecureFile; no space " + ex.toString());
           }
       }
       catch(Exception ex)
       {       
           throw new HsdException(0, "SecureFile; write fail " + ex.toString());
       }
   
       // A partial write is treated as a failure rather than returned as a shorter count.
       if (len != writelen)
       {       
         throw new HsdException(0, String.format("SecureFile f201 len=%d dismatch each=%d \n",len,writelen));
       }    
       return len;
   }
   
   
   public int read(long filepos,int readlen,byte[]pbdestBuf,int offset,int buflen)
       throws HsdException,IOException
   { 
       int len;
       m_secureDisk.updateSessionInfo();

       try
       {
           // The count from FatFile.read is returned as is, so the caller must handle short reads.
           len=m_fatfile.read(filepos,readlen,pbdestBuf,offset,buflen);
       }
       catch(Exception ex)
       {
           throw new HsdException(0,"SecureFile; read fail ex= " + ex.toString());
       }
       return len;
   }
   public FileInfo getFileInfo() throws HsdException
   {
	  m_secureDisk.updateSessionInfo();
	  if(null==m_fatfile)
      {	   
		  m_fatfile  = m_secureDisk.searchAndOpen(m_filename,(byte)15); 
          if(null == m_fatfile)
        	  throw new HsdException(0, "getFileInfo; not found"); 
      }	   
	  // getFileInformation fills these four key MAC bytes alongside the basic file info.
	  byte[] keyIdMAC = new byte[4];
	  String encKeyId;
	  FileInfo fi;
	  try
	  {	
	    fi = m_fatfile.getFileInformation(keyIdMAC);
	  }
	  catch(Exception ex)
	  {
		  throw new HsdException(0, "getFileInfo; getFileInformation fail ex= " + ex.toString()); 
	  }
	  
	  // a zero key MAC means the file has no key id
	  if (keyIdMAC[0] != (byte)0)
	  {		  
		  // Only byte 0 is tested. The key id is looked up by MAC in the current partition's key
		  // store, and the FileInfo is rebuilt with all other fields copied unchanged.
		  encKeyId = m_secureDisk.m_fwcmd.ReadKeyStoreEntryInfoByKeyMac(m_secureDisk.m_current_partition,keyIdMAC);

		  fi = new FileInfo(fi.getFilename(),fi.getCreationRole(),fi.getModificationRole(),fi.getFileSize(),
			          fi.getCreatetionTime(),fi.getModificationTime(),fi.isEncrypted(),encKeyId);	
	  }
	  return fi;
   }   
}
