/*
 * Wraps one named file of a SecureSdDisk2 as an IHsdFile, reading and writing through a FatFile
 * that is looked up by name only when first needed, or made by create(). Two flags track state:
 * m_isOpened marks a FatFile that close() must close, and m_isSelected marks a file selected
 * through the disk's m_fwcmd channel, which close() releases. openStream hands out one shared
 * RandomAccessStream and then calls open(), which opens and then selects the file. delete, the
 * size and time queries, isExists, read and write each call updateSessionInfo on the disk first.
 */
package com.midavan.sfs2;

import com.ecom.hsd.HsdException;
import com.ecom.hsd.IHsdFile;
import com.ecom.hsd.IHsdStream;
import com.midavan.fat32.FatDevice;
import com.midavan.fat32.FatException;
import com.midavan.fat32.FatFile;

import java.io.IOException;
import java.util.Date;

public class SecureFile implements IHsdFile { 
    private boolean  m_isOpened;   //根据读写模式打开，打开的才需要close
    private SecureSdDisk2 m_secureDisk;
    private FatFile   m_fatfile;   //执行实际读写文件的fat对象
    /**
     * Created on the first openStream and reused afterward, so every caller gets the same object.
     */
    private RandomAccessStream  m_stream; 
    private String   m_filename;
    /**
     * Set once the file is selected, by open() or create(); close() clears it and releases the
     * selection unless the file was deleted.
     */
    private boolean  m_isSelected;

    /**
     * No disk access happens here. m_fatfile is found later by open(), create(),
     * getModifiedTime() or getFileSize().
     */
    public SecureFile(SecureSdDisk2 secureDisk, String filename){
        FatDevice.checkMaxLfnLen(filename);
        m_secureDisk= secureDisk;
        m_fatfile = null;
        m_stream = null;
        m_filename = filename;
        m_isSelected =false;
    }

    @Override 
    public IHsdStream openStream(int mode) throws HsdException {
        // Only modes 1, 2 and 3 pass; delete() asks for 3.
        if(1!=mode && mode !=2 && mode!=3)
            throw new HsdException(0,  " SecureFile.openStream invalid mode f0 ");

        if( null==m_stream) {            
            RandomAccessStream secstrm= new RandomAccessStream(m_secureDisk, this, m_filename);
            if(null==secstrm) throw new HsdException(0, " SecureFile.openStream alloc fail f2");
            m_stream = secstrm;
        }
        
        // The mode is set on the shared stream at each call, so it also changes for callers still
        // holding an earlier result.
        m_stream.setAccessMode(mode );
        IHsdStream strm=m_stream;
        // If the file is not found, open() throws after the stream has already been created and
        // given the new mode.
        open();  //make sure select && m_fatfile is not null
        
        return strm; 
    }
                                                                                                                
    @Override 
    public void create() throws HsdException {
        if( m_filename.length()==0){
            throw new HsdException(0, "bad m_filename len");
        }
        try {
            // Every new file gets GENERAL_ATTR and the same fixed date and ASA bytes. The flags
            // are set only after both the create and the disk sync succeed, so close() later
            // closes and releases the file.
            m_fatfile = m_secureDisk.m_fwcmd.createtNewFile(m_filename, 
                    SfsCommon.GENERAL_ATTR, SfsCommon.g_pbCommonDate, SfsCommon.g_pbCommonAsa,
                    (byte)0,  (byte)0,  (byte)1);
            m_secureDisk.syncData(false, true);
            m_isSelected=true;
            m_isOpened =true;
        } catch (Exception e) {
            throw new HsdException( 0, " create " + e.toString());
        }
    }

    @Override 
    public void delete() throws HsdException {
        m_secureDisk.updateSessionInfo();       
        boolean needclose=false;
        // A FatFile already found by getFileSize or getModifiedTime is used as is, and needclose
        // stays false.
        if( null==m_fatfile){
            if( null== openStream(3)) {
                throw new HsdException(0, "SecureFile.delete openStream null ptr f0 ");
            }
            needclose = true;  //由openStream得到的一定要close 
            if(null==m_fatfile) {throw new HsdException(0, "SecureFile.delete null ptr f1 ");}
        }
        
        try {
            m_fatfile.deleteFile(m_filename);
        } catch (Exception e) {
            throw new HsdException(0,  " SecureFile.delete f7 ex= " + e.toString());
        } finally {
            // Closes only what delete opened itself, also when deleteFile throws.
            if (needclose)  { this.close(); }
        }
    }

    @Override 
    public void close() throws HsdException {
        // A file that was never opened skips the whole body, so its selection is not released here
        // either.
        if( m_isOpened ) {
            try{
                if (null != m_stream) { m_stream.flush(); }
                // Only the first closeFile argument differs: true for a live file, false for a
                // deleted one.
                if( false== ((FatFile)m_fatfile).isDeleted() ) {             
                    ((FatFile)m_fatfile).closeFile(true, false, true);
                } else {
                    ((FatFile)m_fatfile).closeFile(false, false, true);
                }
                // Cleared before the release, so if releaseFile throws, the file counts as closed
                // while m_isSelected stays true.
                m_isOpened= false;
                if(m_isSelected){
                    int fileid=m_fatfile.getFileId();
                    // A deleted file is not released, yet m_isSelected is still cleared.
                    if( false==m_fatfile.isDeleted()){
                        m_secureDisk.m_fwcmd.releaseFile(false, fileid);
                    }
                    m_isSelected = false;
                }
            }catch(Exception e) {
                throw new HsdException(0,   " SecureFile.close ex=" + e.toString() );
            }
        }
    }

    @Override 
    public String getFilename() throws HsdException {
        return m_filename;
    }

    @Override 
    public int getFileSize() throws HsdException {
        // The length is narrowed to int.
        m_secureDisk.updateSessionInfo();           
        // The found FatFile is cached, but m_isOpened stays false, so close() will not close it.
        if(null==m_fatfile){
            m_fatfile = m_secureDisk.searchAndOpen(m_filename, SfsCommon.GENERAL_ATTR);
            if( null==m_fatfile)
                throw new HsdException(0, "getFileSize; not found");
        }
        long length;
        try {
            length = m_fatfile.getLength();
        } catch (FatException e) {
            throw new HsdException(-1, e.toString());
        }
        // Example: a length of 3,000,000,000 bytes comes back as -1,294,967,296.
        return (int)length;
    }

    @Override 
    public Date getModifiedTime() throws HsdException {
        m_secureDisk.updateSessionInfo();
        if(null==m_fatfile){
            m_fatfile = m_secureDisk.searchAndOpen(m_filename, SfsCommon.GENERAL_ATTR);
            if( null==m_fatfile)
                throw new HsdException(0, "getModifiedTime; not found");
        }
 
        Date tmpdate=((FatFile)m_fatfile).getModifyTime();
        return tmpdate;
    }

    @Override 
    public boolean isExists() throws HsdException {
        m_secureDisk.updateSessionInfo();    
        // Asks the disk by name; m_fatfile is neither used nor set.
        return  m_secureDisk.isFileExists(m_filename) ;
    }

    @Override 
    public boolean isEncrypted() throws HsdException {return true;}
    
    /**
     * m_fatfile must already be set by open(), create() or a lookup. The count written must equal
     * writelen, or an exception is thrown.
     */
    public int write(long filepos,  int writelen, byte[] pbsrcBuf, int offset, int buflen)  throws HsdException, IOException  {
        m_secureDisk.updateSessionInfo(); 
        int len=0; 
        try {
            len = m_fatfile.write(filepos, writelen, pbsrcBuf,offset, buflen);
        } catch (FatException ex) {
            // Error code -1 leads to a file sync, and any other FatException code is passed over.
            // Either way len is still 0 when it reaches the length check.
            if (-1 == ex.errorCode ) {
                try {
                    m_fatfile.syncFile(true, false, true);
                } catch (Exception ex2) {
                    throw new HsdException(0, "SecureFile m_fatfile.syncFile fail ex2= " + ex2.toString() + " ex= " + ex.toString());
                }
            }
        } catch (Exception ex) {
            throw new HsdException(0, "SecureFile; write fail " + ex.toString());
        }       
       if(len!=writelen)
           throw new HsdException(0, String.format("SecureFile f201 len=%d dismatch each=%d \n", len, writelen) );
        return len;
    }


    public int read(long filepos, int readlen, byte[] pbdestBuf, int offset, int buflen)   throws HsdException, IOException  {
        m_secureDisk.updateSessionInfo();          
        try {
            // Unlike write(), a short count is returned as is.
            int len = m_fatfile.read(filepos, readlen, pbdestBuf,offset, buflen);
            return len;
        } catch (Exception ex ) {
             throw new HsdException(0, "SecureFile; read fail ex= " + ex.toString());
        }      
    }

    /**
     * Opens the FatFile first and selects it second, because selection reads its info from the
     * FatFile. Each stage is skipped when its flag is already set.
     */
    private void open() throws HsdException{    
        if( false== m_isOpened ) {
            // This replaces any FatFile cached by getFileSize or getModifiedTime.
            m_fatfile = m_secureDisk.searchAndOpen(m_filename, SfsCommon.GENERAL_ATTR);
            if( null==m_fatfile) throw new HsdException(0, "SecureFile.open; not found");
            // Set before syncDirentry, so if the sync throws, close() still closes the file.
            m_isOpened= true;
            try { 
                m_fatfile.syncDirentry(false);
            }catch(Exception e) {throw new HsdException(0, "SecureFile.open; f2 ex= " + e.toString()); }
        }
             
        if( false== m_isSelected){
            int []pinfo=new int[2]; 
            try {                       
                m_fatfile.printFileInfo();
                m_fatfile.getSelectFileInfo(pinfo);
                m_secureDisk.m_fwcmd.selectFile((byte)1, (byte)1, pinfo);
                m_isSelected=true;
            } catch (Exception ex) {
                throw new HsdException(0, "SecureFile.open name=" + m_filename + " ex= "+ ex.toString());
            }
        }
        
    }
 
    /**
     * Narrowed to int like getFileSize, but with no lookup and no session update, and a
     * FatException is thrown unwrapped.
     */
    public int  getLength()  throws FatException {
        return  (int)m_fatfile.getLength();
    }

    /**
     * Taken from the disk's info, not from SfsCommon.CLUSTER_SIZE.
     */
    public int getClusterSize() { return m_secureDisk.mdiskInfo.mclustersize;   }

    public final int[] getFatChain()  throws Exception { return m_fatfile.getFatChain(); }

    public void setDirFilelen(int newlen)  throws Exception  { m_fatfile.setLength(newlen);  }
}
