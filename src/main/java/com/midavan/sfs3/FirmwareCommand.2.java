package com.midavan.sfs3;
import com.ecom.xhsd3.HsdException;
import com.midavan.Gti2.Gti2Common;
import com.midavan.XC2fat32.EntryInfo;
import com.midavan.XC2fat32.FatDevice;
import com.midavan.XC2fat32.FatFile;
import com.midavan.common.MyLogger;
import com.midavan.common.MyUtility;

import java.io.IOException;

    public class FirmwareCommand 
            
    {
    	/**
    	 * All commands here build in the shared m_pbCmndBuffer and read replies from
    	 * m_pbResponseBuffer, so each call clears the buffer first, and a reply is gone once the
    	 * next command runs.
    	 */
    	private SecureSdDisk3 mdisk;
    	
    	/**
    	 * Creates the entry in the current directory, sends its directory record, file id and file
    	 * type to the card, and returns the new FatFile. fileattr must be 2..15, algo and mode
    	 * 0..2, pad 1..3.
    	 */
    	public FatFile createtNewFile(String filename,String keyId,byte fileattr,byte[] pbdateinfo,byte[] pbasa,byte algo,byte mode, byte pad) throws Exception
    	/*
    	 * filename: filename.
    	 * pbdateinfo: 4 bytes for modified date/time info.
    	 * pbasa: access security attributes (20 bytes).
    	 * return created file's FatFile object.
    	 */
    {
    	FatDevice.checkMaxLfnLen(filename);    	
    	if(null==pbdateinfo||null==pbasa)
    		throw new HsdException(0,"createtNewFile,f-1");
       	
       	if(2>fileattr||15<fileattr)
       		throw new HsdException(0,"createtNewFile,f0");
       	if(20!=pbasa.length||4!=pbdateinfo.length)
       		throw new HsdException(0,"createtNewFile,f1");
       	if(0>algo||2<algo||0>mode||2<mode||1>pad||3<pad)
       		throw new HsdException(0,"createtNewFile,f1.1");
       	
       	final byte pbapdu[]=mdisk.m_pbCmndBuffer;
    	
       	if(null==pbapdu)
       		throw new HsdException(0,"createtNewFile; f2");
    	try
    	{
    	NewFile newfileslot=mdisk.m_currDir.createFile(filename, keyId, mdisk.m_current_role, mdisk.m_isCryptoEnable, fileattr, pbdateinfo, pbasa);
    		EntryInfo info=newfileslot.entry.getEntryInfo();  
		for(int k=0;k<pbapdu.length;k++)
			pbapdu[k]=0x00;   			
		
		// entryOffset is in bytes; divided by 64 it gives the slot index, which must be below
		// m_MaxDirOffset.
		if(0>info.entryOffset/64||info.entryOffset/64>=mdisk.m_MaxDirOffset)
			throw new HsdException(0,"createtNewFile; f3");
		// One to six 64-byte entries; at most 384 bytes are copied from 0x35, ending at 437, well
		// before the file id written at 640.
		if(0>=info.lfns||6 < info.lfns)
			throw new HsdException(0,"createtNewFile; f3.1");
		long tmpv=newfileslot.entry.getFileId();
		fillRdHeaderInfo(pbapdu,info.dirEntryCluster,info.entryOffset,true,(int)tmpv,
				info.pbLfndata,info.lfns*64,newfileslot.direntryslot.isnewAllocate);
		
		int offset=640;
		tmpv=newfileslot.entry.getFileId();
		MyUtility.packDwordToBytes(tmpv, pbapdu, offset);
		pbapdu[644]=newfileslot.entry.getFiletype();
			
		mdisk.m_pclusters[0]=0;		
		mdisk.m_pbdatatype[0]=1;
		writeDirOrData(true,true,pbapdu,mdisk.m_pclusters,0,(byte)1,mdisk.m_pbdatatype);
				
		FatFile file=newfileslot.entry.getFile(mdisk.m_fatdev.getFat(),true);
		if(null==file)
			throw new HsdException(0,"createtNewFile f4.1");
		return file;
		
    	}
    	catch(Exception ex)
    	{
    		// Every failure, including the HsdExceptions thrown inside the try, is rewrapped with
    		// code 0 and the original text appended.
    		throw (new HsdException(0," createtNewFile f6 "+ex.toString()));    		
		}    	
    }
    public int readBlockBinary(int fileid,int pclusters[],int clusteroffset,byte readclusters,byte []pbdest,int bufoffset,int buflen,int readlen) throws HsdException
    {
    	if(null==pclusters||null==pbdest)
    		throw new HsdException(0,"RB bad argu");
    	if(!isValidClusters(pclusters,clusteroffset, readclusters))
    		throw new HsdException(0,"RB invalid clusters ");
    	if(1>readclusters||readclusters>mdisk.m_MaxTransferClusters)
    		throw new HsdException(0,"RB bad argu 2 ");
    	if(clusteroffset+readclusters>pclusters.length)
    		throw new HsdException(0,"RB bad argu 3 ");
    	// With a cluster size of 512, four clusters from bufoffset 0 need buflen of at least 2048.
    	if(mdisk.m_clustersize*readclusters+bufoffset>buflen)
    		throw new HsdException(0,"RB bad argu 4 ");
    	
    	final byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	
    		pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[21],0,pbapdubuf,0,5);
    	pbapdubuf[3]=(byte)(readclusters);
    	pbapdubuf[4]=(byte)(readclusters*4);
    	int offset=5;
    	final long tmp=fileid;
    	if(!MyUtility.packDwordToBytes(tmp, pbapdubuf,offset) )
    		throw new HsdException(0,"RB pack fail");
    	offset+=4;
		for(int k=clusteroffset;k<readclusters+clusteroffset;k++)
		{
			if(false==MyUtility.packDwordToBytes(pclusters[k], pbapdubuf, offset))
				throw new HsdException(0,"RB pack fail");
			offset+=4;
		}
		// Five header bytes, the file id, then one dword per cluster: three clusters make 21
		// bytes.
		final int apdulen=offset;
		long l;
		try {
			long[]prespbuflen=new long[2];
			mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
			l=prespbuflen[0];
		} catch (Exception ex) {
			throw new HsdException(0,"readBlockBinary fail "+ex.toString());
		} 		
		final int resplen=(int)l;
    	if(resplen>buflen)
    		throw new HsdException(0,"RB read buffer over");
    	// Only a reply of exactly readclusters whole clusters is accepted; a short or long one
    	// throws instead of being copied in part.
    	if(mdisk.m_clustersize*readclusters!=resplen)
    	{
    		String str=String.format("readBlockBinary f201 fail %x != %x ",mdisk.m_clustersize*readclusters,resplen);
    		throw new HsdException(0,str);
    	}
    	// At most readlen bytes reach the caller, even though whole clusters were read.
    	final int reads=Math.min(readlen, resplen);
    	System.arraycopy(mdisk.m_pbResponseBuffer,0, pbdest, bufoffset,reads);
    	return reads;    
    }
    
    int selectFile(byte selectType,byte pairCount,int pdatapair[]) throws HsdException
    {
    	if(0!=pairCount&&null==pdatapair)
    		throw new HsdException(0,"selectFile bad argu");
    	if(0>selectType||1<selectType)
    		throw new HsdException(0,"selectFile bad argu 2 ");
   	
    	byte pbapdubuf[]=mdisk.m_pbCmndBuffer;
  	
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[1], 0, pbapdubuf, 0, 5);
    	pbapdubuf[2]=selectType;
    	// The length byte is 8 times pairCount, so pairCount must stay below 32 to fit in one
    	// byte.
    	pbapdubuf[3]=(pairCount);
    	pbapdubuf[4]=(byte)(8*pairCount);
    	int offset=5;
    	if(0!=pairCount)
    	{
    		for(int k=0;k<pdatapair.length;k++)
    		{
    			long tmp=pdatapair[k];
    			if(!MyUtility.packDwordToBytes(tmp, pbapdubuf, offset))
    				throw new HsdException(0,"selectFile pack fail");
    			offset+=4;
    		}
    	}
    	long[]ptmpx=new long[2];
		try {
			mdisk.transfer(pbapdubuf, offset, ptmpx);
		} catch (HsdException ex) 
    	{
			throw new HsdException(0,"selectFile fail "+ex.toString());
		} 
    	// With no pairs the result is the first dword of the reply; otherwise it is the value
    	// transfer leaves in ptmpx[0].
    	if(0==pairCount)
    	{   ptmpx[0]=0;
    		MyUtility.parseBytesToDword(ptmpx, mdisk.m_pbResponseBuffer, 0);
    	}
		return (int)ptmpx[0];
    }
    
    int XCard2_selectFile(byte selectType,byte selectParam,int FileId,int dirEntryCluster,int entryOffset,int lfns) throws HsdException
    {
    	if(selectType<0||selectType>1)
    	{
    		throw new HsdException(0,"XCard2_selectFile bad argu ");
    	}
    	
    	byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[1],0,pbapdubuf,0,5);
    	pbapdubuf[2]=selectType;
    	pbapdubuf[3]=selectParam;
    	// Ten data bytes: file id, directory cluster, one slot-index byte and one lfns byte.
    	pbapdubuf[4]=10;
    	int offset=5;
    	
    	MyUtility.packDwordToBytes(FileId, pbapdubuf, offset);
    	offset+=4;
    	MyUtility.packDwordToBytes(dirEntryCluster, pbapdubuf, offset);
    	offset+=4;
    	// The byte offset becomes a slot index, which wraps if it is above 255.
    	pbapdubuf[offset]=(byte)(entryOffset/64);
    	offset++;
    	pbapdubuf[offset]=(byte)lfns;
    	offset++;
    	long[]ptmpx=new long[2];
		try {
			mdisk.transfer(pbapdubuf, offset, ptmpx);
		} catch (HsdException ex) {
			throw new HsdException(0,"XCard2_selectFile fail "+ex.toString());
		} 
		return (int)ptmpx[0];
    }
    
    public int querySelectFile() throws HsdException
    {
    	byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[1],0,pbapdubuf,0,5);
    	pbapdubuf[2]=1;
    	pbapdubuf[3]=0;
    	pbapdubuf[4]=0;
    	int offset=5;
    	long[]ptmpx=new long[2];
		try {
			mdisk.transfer(pbapdubuf, offset, ptmpx);
		} catch (HsdException ex) {
			// Unlike the other commands, this failure uses code 0xffff.
			throw new HsdException(0xffff," querySelectFile fail "+ex.toString());
		} 
		ptmpx[0]=0;
    	MyUtility.parseBytesToDword(ptmpx, mdisk.m_pbResponseBuffer, 0);
		return (int)ptmpx[0];
    }
    
    public void verifyPin(byte keyindex,byte pinlen,byte pbpin[],long timeout) throws HsdException
    {
    	if(null==pbpin||0==pinlen)
    		throw new HsdException(0,"verifyPin bad argu f0");
    	// Accepts a PIN of 1 to 24 bytes.
    	if(pinlen>24||0>pinlen)
    		throw new HsdException(0,"verifyPin bad argu f1");
    	
    	byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[6],0,pbapdubuf,0,5);
    	// 34 is the largest data field: a dword, key index, length, a 24-byte PIN and the timeout
    	// dword.
    	pbapdubuf[4]=34;
    	int offset=5;
    	
    	MyUtility.packDwordToBytes(3, pbapdubuf,offset);
    	offset+=4;
    	pbapdubuf[offset++]=keyindex;
    	pbapdubuf[offset++]=pinlen;
    	System.arraycopy(pbpin, 0, pbapdubuf, offset, pinlen);
    	offset+=pinlen;
    	MyUtility.packDwordToBytes(timeout,pbapdubuf,offset);
    	offset+=4;
    	
    	long[]ptmpx=new long[2];
		try {
			mdisk.transfer(pbapdubuf, offset, ptmpx);
		} catch (HsdException ex) {
			throw new HsdException(0,"verifyPin fail "+ex.toString());
		}
    }
    
    public void releaseFile(boolean isforce,int fileid) throws HsdException
    {
    	byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[22],0,pbapdubuf,0,5);
    		if (!mdisk.setLcLength(pbapdubuf, 4))
    	    		throw new HsdException(0,"setLcLength fail; ");
    	    		
    	// A forced release sets byte 3 to 1.
    	if(isforce)
    		pbapdubuf[3]=(byte)1;
    	else
        	pbapdubuf[3]=(byte)0;
    	
    	pbapdubuf[4]=4;
    	
    	int offset=5;    	
    	MyUtility.packDwordToBytes(fileid, pbapdubuf,offset);
    	offset+=4;
    	
    	long[]ptmpx=new long[2];
		try {
			mdisk.transfer(pbapdubuf, offset, ptmpx);
		} catch (HsdException ex) {
			throw new HsdException(0,"releaseFile fail "+ex.toString());
		}
    }
    /**
     * Fills the record header: file id dword at 0x29, a marker byte at 0x2D (94 for a newly
     * allocated slot, 0x5d otherwise), entry count at 0x2E, the 16-bit slot index at 0x2F and
     * 0x30, dir cluster at 0x31 and entry data from 0x35. For example, diroff 640 gives slot 10,
     * written as 0x00 0x0A.
     */
    private void fillRdHeaderInfo(byte pbcmd[],int dircluster,int diroff,boolean hasEntrydata,int fileid,byte pbentries[],int entrieslen,boolean isnewAllocate) throws HsdException
    /*
     * diroff is in bytes and must be 64-byte aligned.
     * when hasEntrydata is set, the entry data is appended to the command buffer.
     */
    {
    	final int diroffset=0x31;
    	int offset=0x29;
    	if(0!=diroff%0x40)
    		throw new HsdException(0,"fillRdInfo f0");
    	long tmpv=fileid; 
		if(!MyUtility.packDwordToBytes(tmpv, pbcmd,offset))
			throw new HsdException(0,"fillRdInfo f1");
		offset+=4;
		tmpv=diroff/0x40;
		if(0>tmpv||tmpv>=mdisk.m_MaxDirOffset)
			throw new HsdException(0,"fillRdInfo f1.1");
		
		  int isnew=94;
		  int iscomplete=0x5d;        
		
		if(isnewAllocate==false)
		{
			pbcmd[offset++]=(byte)iscomplete;
		}
		else
		{
			pbcmd[offset++]=(byte)isnew;
		}
		 pbcmd[offset++]=(byte)(entrieslen/0x40);
		
		// Only the low 16 bits of the slot index are sent, high byte first, so m_MaxDirOffset must
		// not exceed 65536.
		pbcmd[offset++]=(byte)((0xff00&tmpv)>>8);
		pbcmd[offset++]=(byte)((0xff&tmpv));
		  
		tmpv=dircluster;
		if(!MyUtility.packDwordToBytes(tmpv, pbcmd,diroffset))
			throw new HsdException(0,"fillRdInfo f2");
		
		int i=0x35;//entry data starts right after the dir cluster.
	if(hasEntrydata)
		System.arraycopy(pbentries, 0, pbcmd, i, entrieslen);
		
    }
    
	/**
	 * Throws at the first of the leading len entries that falls outside 0 up to mtotalFATClusters,
	 * naming its index and value.
	 */
	void isValidFatCluster(final int []pclusters,final int len) throws HsdException
	{
		for(int k=0;k<len;k++)
		{
			
			if(pclusters[k]<0||pclusters[k]>=mdisk.mdiskInfo.mtotalFATClusters )
				throw new HsdException(0,String.format(" isValidFatCluster f1 k=%d val=%d ",k,pclusters[k]));
			 
		}
	}
  
    /**
     * On partition 1, cluster 0 is allowed; on any other partition clusters start at 1. The upper
     * limit mtotalDataClusters is exclusive. Returns false rather than throwing.
     */
    public boolean isValidClusters(final int []pclusters,int clusteroffset,int testclusters)
    {
    	for(int k=clusteroffset;k<testclusters+clusteroffset;k++)
    	{
    		if(mdisk.m_current_partition==1)
    		{
    			if(0>pclusters[k]||pclusters[k]>=mdisk.mdiskInfo.mtotalDataClusters  )
    				return false;
    		}
    		else
    		{
    			if(0>=pclusters[k]||pclusters[k]>=mdisk.mdiskInfo.mtotalDataClusters  )
    				return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Same range rule as isValidClusters, for a single cluster.
     */
    boolean testADataCluster(int cluster)
    {
		if(mdisk.m_current_partition==1)
		{
			if(0>cluster||cluster>=mdisk.mdiskInfo.mtotalDataClusters  )
				return false;
		}
		else
		{
			if(0>=cluster||cluster>=mdisk.mdiskInfo.mtotalDataClusters  )
				return false;
		}
		return true;
    }
   
    
    /**
     * pbapdu must hold at least 1024 bytes; the reply to the fixed six-byte command is written to
     * listlog.bin.
     */
    void logListfail(byte[]pbapdu,long[]prespbuflen) throws HsdException
    {
    	for(int i=0;i<1024;i++)	pbapdu[i]=0x00;
    	try
    	{
    		pbapdu[0]=(byte)0x70;
        	pbapdu[1]=0x36;
        	pbapdu[2]=0x00;
        	pbapdu[3]=0x00;
        	pbapdu[4]=0x05;
        	pbapdu[5]=0x00;
    		mdisk.transfer(pbapdu,6, prespbuflen);    		
    		MyLogger.logData(mdisk.m_pbResponseBuffer, (int)prespbuflen[0], "listlog.bin");
    	}catch(HsdException ex)
    	{
    		throw new HsdException(0,"logListfail fail "+ex.toString());
    	}
    }
    
    public void __debug_test__()
    {
    }
    
	public void writeFatByPartial(int pclusters[],int clusteroffset,byte writeclusters,byte pbsrc[],int bufoffset,int writebuflen,boolean mode  ) throws IOException,HsdException
	{
		if(null==pclusters||null==pbsrc)
    		throw new HsdException(0," writeFatByPartial bad argu f0");
		isValidFatCluster(pclusters, pclusters.length);

    	if(1>writeclusters||writeclusters>mdisk.m_MaxTransferClusters)
    		throw new HsdException(0,"writeFatByPartial bad argu f2");
    	if(writeclusters>pclusters.length)
    		throw new HsdException(0,"writeFatByPartial bad argu f3 ");
    	if(null==pbsrc)
    		throw new HsdException(0,"writeFatByPartial bad argu");
    	if(mdisk.m_clustersize*writeclusters+bufoffset>writebuflen)
    		throw new HsdException(0,"writeFatByPartial bad argu f4 ");
    	
    	final byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[19],0,pbapdubuf,0, 5);
    	pbapdubuf[2]=0x00;
    	pbapdubuf[3]=writeclusters;
    	// The length passed covers everything after the first 7 bytes: 471 header bytes up to
    	// offset 478, plus the cluster data.
    	if(!mdisk.setLcLength(pbapdubuf, (mdisk.m_clustersize*writeclusters+471)))
    		throw new HsdException(0,"setLcLength fail; ");
    	// Cluster numbers go in as 16-bit values from offset 7; the data starts at 478, so at most
    	// 235 numbers fit in between.
    	int offset=7;
		for(int k=clusteroffset;k<writeclusters+clusteroffset;k++)
		{
			long tmp=pclusters[k];
			if(false==MyUtility.packShortintToBytes(tmp, pbapdubuf, offset))
				throw new HsdException(0,"writeFatByPartial pack fail");
			offset+=2;
		}
    	int writelen=writeclusters*mdisk.m_clustersize;
    	//cluster data always starts at a fixed offset.
    	offset=478;
    	System.arraycopy(pbsrc,bufoffset, pbapdubuf, offset, writelen);   	
    	
    	final int apdulen=writelen+478;
    	
    	int prespbuflen[]=new int[2];
    	byte[]pbresp=mdisk.m_pbResponseBuffer;
		try {
			// mode picks transmitSegments when true and interleaveTransmit otherwise; the reply is
			// not checked.
			if(mode)
			{
				mdisk.m_gti.transmitSegments(false,pbapdubuf, apdulen, pbresp, prespbuflen, 10000,1);
			}
			else
			{
				mdisk.m_gti.interleaveTransmit(false,pbapdubuf, apdulen, pbresp, prespbuflen, 10000,1);
			}
		} catch (Exception ex) {
			throw new HsdException(0,"writeFatByPartial f99 ex= "+ex.toString());
		}
	}
	
	/**
	 * Reads whole FAT clusters into pbdest at bufoffset; each cluster number is sent as two bytes,
	 * so four clusters give a 13-byte command.
	 */
	public int readFatByPartial(int[]pclusters,int cluoffset,byte readclusters,byte pbdest[],int bufoffset,int buflen,boolean mode ) throws HsdException
	{
    	if(0>cluoffset||cluoffset>=pclusters.length)
    		throw new HsdException(0,"readFatByPartial f0");
    	// The clusters read must fit in pbdest starting at bufoffset.
    	if(0> bufoffset||bufoffset+mdisk.m_clustersize*readclusters-1>=pbdest.length)
    		throw new HsdException(0,"readFatByPartial f1");

		if(null==pclusters||null==pbdest)
    		throw new HsdException(0,"readFatByPartial bad argu");
		isValidFatCluster(pclusters, readclusters);
    	if(1>readclusters||readclusters>mdisk.m_MaxTransferClusters)
    		throw new HsdException(0,"readFatByPartial bad argu");
    	if(readclusters>pclusters.length)
    		throw new HsdException(0,"readFatByPartial bad argu 3 ");
    	
    	final byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[18],0,pbapdubuf,0, 5);

    	pbapdubuf[3]=readclusters;
    	pbapdubuf[4]=(byte)(readclusters*2);
    	int offset=5;
		for(int k=cluoffset;k<cluoffset+readclusters;k++)
		{
			long tmp=pclusters[k];
			if(false==MyUtility.packShortintToBytes(tmp, pbapdubuf, offset))
				throw new HsdException(0,"readFat pack fail");
			offset+=2;
		}
		int[]prespbuflen=new int[2];
		final byte[]pbresp=mdisk.m_pbResponseBuffer;
		try {
			if(mode)
			{
			mdisk.m_gti.transmitSegments(false,pbapdubuf, offset, pbresp, prespbuflen, 10000,1);
			}
			else
			{
				mdisk.m_gti.interleaveTransmit(false,pbapdubuf, offset, pbresp, prespbuflen, 10000,1);
			}
		} catch (Exception ex) {
			throw new HsdException(0,"readFatByPartial f99 ex= "+ex.toString());
		} 

		if(prespbuflen[0]>buflen)
    		throw new HsdException(0,"readFatByPartial read buffer over");
    	// The reply must be exactly readclusters clusters long, or nothing is copied.
    	if(mdisk.m_clustersize*readclusters!=prespbuflen[0])
    	{
    		throw new HsdException(0,String.format(" readFatByPartial dismatch len=%d \n",prespbuflen[0]));
    	}
    	System.arraycopy(pbresp, 0, pbdest, bufoffset, prespbuflen[0]);
		return prespbuflen[0];
	}
	
}
