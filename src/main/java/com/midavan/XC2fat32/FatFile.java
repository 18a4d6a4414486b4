/*
 * Presents a directory entry and its cluster chain as one open file handle on a FAT32-style
 * volume. alllocFatFile builds each handle: it accepts only a non-directory entry that has no
 * handle yet, opens a chain from the entry's start cluster, and binds the handle to the entry. The
 * entry holds the authoritative length and timestamps. Reads are clamped to that length, and
 * writes grow it before data goes to the chain. Changes reach disk through syncFile or closeFile,
 * which flush the FAT before the entry.
 */
package com.midavan.XC2fat32;

import android.util.Log;

import com.ecom.xhsd3.FileInfo;
import com.ecom.xhsd3.HsdException;
import com.midavan.common.MyLogger;
import com.midavan.common.MyUtility;
import com.midavan.sfs3.SfsCommon;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FatFile{

	private FatDirEntry m_direntry;
	private ClusterChain m_clusterChain;
	
	/**
	 * Private, so handles come only from alllocFatFile; both parts must be non-null.
	 */
	private FatFile(FatDirEntry dir,ClusterChain clu) throws FatException{
		if(dir==null||clu==null){
			throw new FatException(10003,"FatFile f0");
		}
		m_direntry=dir;
		m_clusterChain=clu;
	}
	static FatFile alllocFatFile(Fat32 fat32,FatDirEntry entry,boolean iscreateNew) throws HsdException,Exception {
		
		if( fat32==null||entry==null){
			throw new FatException(10007,"alllocFatFile f0");
		}
		else if(entry.isDirectory()){
			throw new FatException(10007,String.format("alllocFatFile name=%s is a directory\n",entry.getName()));
		}		
		else if(entry.isFileBinded()){
			throw new FatException(10007,String.format("alllocFatFile name=%s is already bind \n",entry.getName()));			
		}

		// For a new file the length check below is skipped, so the chain is opened from whatever
		// start cluster the entry holds.
		ClusterChain chain=new ClusterChain(fat32,entry.getStartCluster());
		// an existing file must not claim more bytes than its cluster chain holds
		if (!iscreateNew){
			if(entry.getLength()>chain.getLengthOnDisk()){
				throw new FatException(10004,String.format("alllocFatFile name=%s entrylen=%d > Fat chain=%d \n",entry.getName(),entry.getLength(),chain.getLengthOnDisk()));	
			}
		}
		FatFile file=new FatFile(entry,chain);
		if(file==null){
			throw new FatException(10004,"alllocFatFile f5");
		}
		// A false result means another handle is already bound to this entry, so this newly built
		// handle is discarded and an exception is raised instead.
		if(!entry.bindFile(file)){			
			throw new FatException(10004,"alllocFatFile already bind f6");
		}
		return file;
	}
	
	public long getLength() throws FatException{
		
		if(m_direntry==null||m_clusterChain==null){
			throw new FatException(50000,"FatFile getLength f0");
		}
		return m_direntry.getLength();
	}

	/**
	 * A negative length is rejected, and an unchanged length does nothing, not even a timestamp
	 * update. Otherwise the modified stamp is written first, then the chain is resized, then the
	 * entry length. For example, going from 100 to 5000 resizes the chain before the entry records
	 * 5000.
	 */
	public void setLength(long length) throws Exception
	{
		if(0>length){
			throw new IOException("FatFile.setLength length is a negative ");
		}
	    if (getLength() != length){ 	    	
	    	if(!updateTimeStamps(true)){
	    		throw new IOException("FatFile.setLength updateTimeStamps fail");
	    	}
	    	m_clusterChain.setSize(length,false);
			m_direntry.setLength(length);
	    }
				
	}

	/**
	 * Only entry types 4 through 15 are readable. The method returns -1 when filepos is past the
	 * length or nothing remains. For example, with length 1000, filepos 900 and readlen 500, len
	 * becomes 100 and 100 bytes are read and returned. With filepos 1000, accesslen is 0 and -1
	 * comes back.
	 */
	public int read( long filepos,  int readlen, byte[] pbdest, int bufoffset,int buflen ) throws Exception
	{
	    byte type = m_direntry.getFiletype();
	    if (4 > type || type > 15) {
	    	throw new IOException("fatfile.read badtype");
	    }
		int fid = m_direntry.getFileId();
	    int len  = m_direntry.getLength();
	    int result = 0;
	    if(len < filepos) {
	    	return -1;
	    }
	    len=(int) (len-filepos);
	    int accesslen = Math.min(len,readlen);
	    if(accesslen == 0) 
	    	return -1;
	    m_clusterChain.readFile(fid,filepos, accesslen, pbdest,bufoffset,buflen);
	    result = Math.min(len,accesslen);
	    return result;
	}
	
	/**
	 * filepos may equal the length, which appends, but may not exceed it, so no gaps can form.
	 * With length 1000, filepos 1000 and writelen 200, lastByte is 1200. setLength(1200) then
	 * grows the chain before writeFile runs.
	 */
	public int write(long filepos, int writelen,byte[] pbsrc, int bufoffset,int buflen) throws Exception	{
	    byte type = m_direntry.getFiletype();
	    if (4 > type || type > 15) {
	    	throw new RuntimeException("fatfile.write badtype");
	    }

	    int fid = m_direntry.getFileId();
	    int fh=m_direntry.getFileheaderCluster();
	    if (filepos > m_direntry.getLength()) {	    	
	    	throw new RuntimeException("fatfile.write out of range f0");
	    }
	    long lastByte = filepos + writelen;
	    if(lastByte > m_direntry.getLength()){
	    	setLength(lastByte);
	    }
	    // The entry type is translated through the shared table into the type byte that writeFile
	    // records.
	    byte mapto =SfsCommon. g_pbFiletypeMap[type];
	    int xferlen = m_clusterChain.writeFile(fid,fh, filepos, writelen, (byte)mapto, pbsrc,bufoffset,buflen);
	    
	    if (!updateTimeStamps(true)){
	    	throw new RuntimeException("fatfile; f9");
	    }
	    // After the transfer, the length is raised to filepos plus the bytes actually written when
	    // that is larger.
	    int filelen=m_direntry.getLength();
	    int newlen=(int) (xferlen+filepos);
	    if(newlen > filelen){
	    	m_direntry.setLength(newlen);
	    }
	    return xferlen;
	}

	/**
	 * With write false, the stamp is only packed and not stored. The result is false when packing
	 * fails or when the entry refuses the stamp.
	 */
	public boolean updateTimeStamps(boolean write){
		byte[] pbdata=new byte[6];
		return (MyUtility.packDateTime(pbdata)&&(!write ||m_direntry.setLastModified(pbdata)));
	}
	public String  getTimeStamps(){
		byte[] pbdata=new byte[6];
		m_direntry.getLastModified(pbdata);
		String date=MyUtility.unpackDateTime(pbdata);
		return date;
	}
	public Date getModifyTime(){
		String stamp=getTimeStamps();
        SimpleDateFormat sdf   =   new   SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");
		Date date=null;
        try {
			// A stamp that does not fit the pattern leaves date null, so callers must handle null.
			date=sdf.parse(stamp);
		} catch (ParseException e) {
			// unparsable stamp yields null
		}
		return date;
	}
	public void syncFile(boolean syncDirentry,boolean syncfatall ,boolean doublecheck) throws Exception{
		// The FAT is flushed before the entry, and a deleted entry is not written back.
		m_clusterChain.m_device.m_fat32.syncFat(syncfatall,doublecheck);
		if (!m_direntry.isDeleted()){
			m_direntry.sync(syncDirentry);
		} 
	}
	ClusterChain getChain() {
		return m_clusterChain;
	}
	@Override
	public String toString() {
		try {
			return " file: "+ m_direntry.getName() +" [length="+ getLength() + ", first cluster="+ m_clusterChain.getStartCluster()+ " name ] \n";
		} catch (FatException e) {
			return "";
		}
	}
	public void closeFile(boolean syncDirentry ,boolean syncfatall ,boolean doublecheck) throws Exception {
		syncFile(syncDirentry,syncfatall,doublecheck);
	}
	public void deleteFile(String name) throws Exception {		
		try{
			Log.i("SFS", "del name=" + m_direntry.getName()+"\n");
			// The in-use refusal is caught below and, like every other failure here, rethrown as
			// an IOException carrying the f1 message.
			if (this.isInusing()){
				throw new IOException("FatFile deleteFile file is inusing f2");
			}
			FatDirectory parent= m_direntry.getParent();
			int ret=parent.deleteFileByEntry(m_direntry);
			// Besides 0, the code 300104 from the parent is accepted. The delete flag is set only
			// after the parent accepts.
			if(ret!=0&&ret!=300104){
				throw new IOException("FatFile deleteFile f0");
			}
			m_direntry.setDeleteFlag(true);	
		}catch(Exception ex){
			 throw new IOException("FatFile deleteFile f1"+ex.toString());	
		} 
	}
	public int getFileId() {
		return m_direntry.getFileId();
	}
	// fills pinfo with file id and file header cluster
	public void getSelectFileInfo(int[] pinfo) {
		// pinfo must have room for at least two ints.
		pinfo[0] = m_direntry.getFileId();
		pinfo[1] = m_direntry.getFileheaderCluster();		
	}
	public boolean isDeleted() {
		return m_direntry.isDeleted();
	}
	public boolean isInusing() {
		return m_direntry.isInusing();
	}
	public void setUseFlag( boolean flg) {
		m_direntry.setUseFlag(flg);	
	}

	public void getHexdata(StringBuilder strb)
	{  	
		if(strb!=null){	        				
			strb.append(" hex= ");
			int[] pinfo=new int[2];
			// getRawData returns the entry bytes and fills pinfo, whose first slot logBin scales
			// by 64 for the logger.
			byte[] pbdata2=m_direntry.getRawData(pinfo);
			MyUtility.bytesToHexString(strb,pbdata2,64);
    		strb.append(" \n ");	           			
		}
	}
	public void logBin(){
		int[] pinfo=new int[2];
		byte[] pbdata=m_direntry.getRawData(pinfo);
		MyLogger.logData(pbdata,pinfo[0]*64, "filedirent.bin");
	}
	
	public void syncDirentry(boolean isclosefile) throws IOException , HsdException{
		if(isclosefile){
			m_direntry.sync(true);
		}
		else{
			m_direntry.sync(false);
		}
	}

	public int getStartClu() {
		return (int)m_clusterChain.getStartCluster();
	}

	public void checkDisk() throws Exception {
		m_clusterChain.checkCrossLink(m_direntry);
	}

	public void printFileInfo() {
		m_direntry.printDirentry("fatfile");
	}

	public final int[] getFatChain() throws Exception {
		return m_clusterChain.getFatChain();
	}

	public void setDirFilelen(int newlen) {
		// Changes only the entry length, without resizing the chain or touching timestamps, unlike
		// setLength.
		m_direntry.setLength(newlen);
	}

	public EntryInfo getEntryInfo() {
		return m_direntry.getEntryInfo();		
	}

	public String getCreateTimeStamps() {
		byte[] pbdata=new byte[6];
		m_direntry.getCreateTime(pbdata);
		String date=MyUtility.unpackDateTime(pbdata);
		return date;
	}
	public Date getCreateTime(){
		String stamp=getCreateTimeStamps();
        SimpleDateFormat sdf   =   new   SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");
		Date date=null;
        try {
			date=sdf.parse(stamp);
		} catch (ParseException e) {
			// unparsable stamp yields null
		}
		return date;
	}
	public FileInfo getFileInformation(byte[]keyIdMAC) throws Exception{
		if(m_direntry==null||m_clusterChain==null){
			throw new FatException(50000,"FatFile getLength f0");
		}
		String filename = m_direntry.getName();
		String encKeyId="";
		// encKeyId is left empty, and keyIdMAC is an output buffer filled by the entry. Either
		// date may be null when its stamp fails to parse.
		int creationRole=m_direntry.getCreateRoleID();
		int modificationRole = m_direntry.getModifiedRoleID();
		boolean encrypted = m_direntry.getEncryptFlag();
		long fileSize = m_direntry.getLength();

		Date createtionTime= getCreateTime();
		Date modificationTime = getModifyTime();
		m_direntry.getKeyIDMac(keyIdMAC);

		FileInfo fi = new FileInfo(filename, creationRole, modificationRole, fileSize, createtionTime, modificationTime, encrypted, encKeyId);  
		return fi;		
	}
}
