/*
 * Builds firmware commands for a secure SD disk inside the shared command buffer of a
 * SecureSdDisk2, sends them through that disk, then checks and copies replies out of its shared
 * response buffer. Each method clears the command buffer, copies a 5-byte command header from
 * Gti2Common.m_pbSFSCmnds and patches its parameter and length bytes. It then packs cluster
 * numbers, ids or payload, sends, and rethrows any transport failure as an HsdException tagged
 * with the method name. Cluster checks compare against mdiskInfo totals, which inquireInfo222
 * fills from the inquire reply, so those checks can only pass once the totals are set. Directory
 * and data writes share one layout, built by fillRdHeaderInfo and writeDirOrData: header at 34,
 * entry fields from 41, entry data from 53, cluster list from 437 and cluster data from 512.
 * Because both buffers are shared, only one command can be in flight, and a reply must be copied
 * out before the next call overwrites it.
 */
package com.midavan.sfs2;

import com.ecom.hsd.HsdException;
import com.midavan.Gti2.Gti2Common;
import com.midavan.common.MyLogger;
import com.midavan.common.MyUtility;
import com.midavan.fat32.DiskInfo;
import com.midavan.fat32.EntryInfo;
import com.midavan.fat32.FatDevice;
import com.midavan.fat32.FatFile;

import java.io.IOException;
import java.util.Arrays;

/**
 * 這個class 主要是封裝 與 firmware 溝通的command
 *
 */
public class FirmwareCommand{
	
	final private boolean interapiswitch=true;
	
	/**
	 * Supplies the shared command and response buffers, the transfer calls, the cluster size and
	 * the disk info that every command here reads or overwrites.
	 */
	private SecureSdDisk2 mdisk;
	
	public FirmwareCommand(SecureSdDisk2 sfsdisk)
	{
		mdisk=sfsdisk;
	}
	
	/**
	 * Selects with P1 0 and P2 1 and an 8-byte body of two dwords, 1 then 0; the reply content is
	 * not read, only a failed transfer is reported.
	 */
	void selectMf() throws HsdException{
		byte pbapdu[]=mdisk.m_pbCmndBuffer;
		// Clearing the whole buffer keeps bytes from an earlier, longer command from leaking into
		// the unused fields of this one.
		for(int i =0;i<pbapdu.length;i++)
			pbapdu[i]=0;

		System.arraycopy(Gti2Common.m_pbSFSCmnds[1],0,pbapdu,0,5);
		pbapdu[2]=(byte)0;
		pbapdu[3] =(byte) 1;
		pbapdu[4] =(byte) 8;
		int	offset=5;
		MyUtility.packDwordToBytes(1L,pbapdu,offset);
		offset+=4;
		MyUtility.packDwordToBytes(0L,pbapdu,offset);
		offset+=4;
		// Other methods read the response length from slot 0 of this array after transfer; here it
		// is ignored.
		long [] prespbuflen=new long[2];
		try {
			mdisk.transfer(pbapdu, offset, prespbuflen);
		} catch (HsdException ex) {
			throw new HsdException(0,"selectMf fail "+ ex.toString());
		}
	}
	/**
	 * Same form as selectMf but with P2 2 and four dwords 1, 0, 5, 8, so Lc is 4*4 = 16 bytes.
	 */
	void selectAdf() throws HsdException{
		byte pbapdu[]=mdisk.m_pbCmndBuffer;
		for(int i =0;i<pbapdu.length;i++)
			pbapdu[i]=0;
		System.arraycopy(Gti2Common.m_pbSFSCmnds[1],0,pbapdu,0,5);
		pbapdu[2]=(byte)0;
		pbapdu[3] =(byte) 2;
		pbapdu[4] =(byte) 16;
		int	offset=5;
		MyUtility.packDwordToBytes(1L,pbapdu,offset);
		offset+=4;
		MyUtility.packDwordToBytes(0L,pbapdu,offset);
		offset+=4;
		MyUtility.packDwordToBytes(5L,pbapdu,offset);
		offset+=4;
		MyUtility.packDwordToBytes(8L,pbapdu,offset);
		offset+=4;
		long [] prespbuflen=new long[2];
		try {
			mdisk.transfer(pbapdu, offset, prespbuflen);
		} catch (HsdException ex) {
			throw new HsdException(0,"selectAdf fail "+ ex.toString());
		}
	}
	/*@return:
	 *  the first 32 bytes of the inquire info response.
	 */
	protected byte[] inquireInfo(boolean waitreply) throws HsdException{
		int 	tmpoffset;
		
		// When the caller waits for a reply, mdisk.isTimeout is called before the command buffer
		// is touched.
		if(waitreply==true)
			mdisk.isTimeout();
		
		byte[] pbapdu=mdisk.m_pbCmndBuffer;
		for(int i =0;i<pbapdu.length;i++)
			pbapdu[i]=0;
		
		long[] prespbuflen=new long[2];
		try {
			// Only the 5-byte header of command 17 is sent, with no body.
			System.arraycopy(Gti2Common.m_pbSFSCmnds[17],0,pbapdu,0,5);
			tmpoffset = 5;
			int apdulen=tmpoffset;
			mdisk.transfer(pbapdu, apdulen, prespbuflen);
		} catch (Exception ex) {
			throw new HsdException(0,"inquireInfo.transfer fail ex=" +ex.toString());
		}
		
		long[]  ptmp=new long[2];
		tmpoffset=0;
		// The first four reply bytes must parse as a dword even though the value is dropped; a
		// failed parse aborts.
		if(MyUtility.parseBytesToDword(ptmp ,mdisk.m_pbResponseBuffer,tmpoffset)==false){
			throw new HsdException(0,"parseBytesToDword fail");
		}

		// Copying 32 bytes detaches the result from the shared response buffer, which the next
		// transfer overwrites.
		byte[] pbresp=new byte[32];
		if(pbresp==null)
			throw new HsdException(0,"parseBytesToDword fail");
		
		for(int i=0;i< 32;i++)
			pbresp[i] = mdisk.m_pbResponseBuffer[i];
		
		return pbresp;
	}
	/*
	 * Fills dinfo from the inquire info response:
	 * total data clusters at 0, sector per cluster at 8,
	 * personality info at 10, total FAT clusters at 11..12.
	 */
	protected void inquireInfo222(DiskInfo dinfo) throws HsdException{
		// Sends the same body-less command 17 as inquireInfo, then decodes the reply into dinfo
		// instead of returning raw bytes.
		int 	tmpoffset;
		byte[] pbapdu=mdisk.m_pbCmndBuffer;
		for(int i =0;i<pbapdu.length;i++)
			pbapdu[i]=0;
		
		long[] prespbuflen=new long[2];
		try {
			System.arraycopy(Gti2Common.m_pbSFSCmnds[17],0,pbapdu,0,5);
			tmpoffset = 5;
			int apdulen=tmpoffset;
			mdisk.transfer(pbapdu, apdulen, prespbuflen);
		} catch (Exception ex) {
			throw new HsdException(0,"inquireInfo.transfer fail ex=" +ex.toString());
		}
		
		long[]  ptmp=new long[2];
		tmpoffset=0;
		if(MyUtility.parseBytesToDword(ptmp ,mdisk.m_pbResponseBuffer,tmpoffset)==false){
			throw new HsdException(0,"parseBytesToDword fail");
		}

		// The dword at reply offset 0 becomes the data cluster total that isValidClusters and
		// testADataCluster use as their upper bound.
		dinfo.mtotalDataClusters= (int)ptmp[0];
			dinfo.msectorPerClu=mdisk.m_pbResponseBuffer[8];
			dinfo.mpersoInfo =mdisk.m_pbResponseBuffer[10];

			dinfo.mtotalFATClusters=0;
			// Bytes 11 and 12 form a big-endian 16-bit count, e.g. 0x01, 0x2C gives 256 + 44 =
			// 300; the mask stops sign extension of each byte.
			dinfo.mtotalFATClusters  =  (mdisk.m_pbResponseBuffer[11] & 0xff)<<8;
			int tmp = mdisk.m_pbResponseBuffer[12] & 0xff;
			dinfo.mtotalFATClusters  |=tmp;
			// Cluster size in bytes is sectors times 512, e.g. byte 8 = 8 gives 4096, which
			// listDirentries compares reply lengths against.
			dinfo.mclustersize= dinfo.msectorPerClu*512;
	}
	/*
	 * @return, length of response buffer.
	 * */
	 	
	 public int listDirentries(int pclusters[],int clusteroffset,int readclusters,byte[] pbdest, int bufoffset,int buflen)  throws HsdException, IOException
	 {
	 	// Reads one to three directory clusters in one command; any other count is rejected before
	 	// the buffer is touched.
	 	if(1>readclusters || readclusters > 3)
		 throw  new HsdException(0,"listDirentries bad argu");
		

		if(clusteroffset+readclusters >pclusters.length || pclusters == null)
	 		throw new  HsdException(0,"listDirentries bad argu 3 ");

		// Every cluster in the window must lie strictly between 0 and mtotalDataClusters.
		if(isValidClusters(pclusters,clusteroffset,readclusters)==false)
	 		throw new  HsdException(0,String.format("listDirentries invalid clusters %x ",pclusters[0]));

	 	if(pbdest == null)
	 		throw new  HsdException(0,"listDirentries bad argu");

	 	// Room check uses m_clustersize: reading 2 clusters of 2048 bytes at bufoffset 100 needs
	 	// buflen of at least 4196.
	 	if( readclusters *mdisk.m_clustersize +bufoffset > buflen)
	 		throw new  HsdException(0,"listDirentries bad argu 4 ");

		byte[] pbapdu = mdisk.m_pbCmndBuffer;

	 	int offset =0;
	 	for( int i = 0;i<pbapdu.length ;i++)
	 		pbapdu[i]=0;
		System.arraycopy(Gti2Common.m_pbSFSCmnds[12],0,pbapdu,offset,5);

	 	// P2 carries the cluster count and Lc the size of the 4-byte cluster list, e.g. 3 clusters
	 	// give Lc 12.
	 	pbapdu[3] =(byte)readclusters;
	 	pbapdu[4] =(byte) (readclusters*4);
	 	offset =5;
        for ( int i=clusteroffset; i<readclusters+clusteroffset; i++)
    	{
            long tmp=pclusters[i];
        	if(MyUtility.packDwordToBytes(tmp,pbapdu,offset) == false)
        		throw  new  HsdException(0,"listDirentries pack fail");
					offset +=4;

        }
	 	long [] prespbuflen=new long[2];
		try {
			mdisk.transfer(pbapdu, offset, prespbuflen);
		} catch (HsdException ex) {
			throw new HsdException(0,"listDirentries fail "+ ex.toString());
		}
  	
	 	// The reply length from slot 0 must fit in buflen before any copying.
	 	if( (int)prespbuflen[0]>buflen)
	 		throw  new  IOException("listDirentries buffer over");

	 	
	 	// Directory data comes in 64-byte entries, so a reply length not divisible by 64 is
	 	// rejected.
	 	if(0 != (prespbuflen[0]%64) )
	 	{
	 		throw  new  IOException("listDirentries f5");
	 	}


	 	// The reply must also be exactly readclusters whole clusters by mdiskInfo.mclustersize,
	 	// e.g. 2 * 2048 = 4096 bytes.
	 	if((mdisk.mdiskInfo.mclustersize*readclusters) !=prespbuflen[0])
	 		throw  new  IOException(String.format("listDirentries f6 clus=%d != %x ",readclusters,prespbuflen[0]));


	 	// Copies the checked reply into pbdest at bufoffset and returns its length.
	 	System.arraycopy(mdisk.m_pbResponseBuffer,0,pbdest,bufoffset,(int)prespbuflen[0]);
	 	return (int)prespbuflen[0];
	 }
	 /**
	  *@param pclusters, a list of fat clusters.
	  *@param readclustes,  read clusters numbers.
	  *@param pbdest, store fat entry data.
	  *@param buflen, the buffer size of  pbdest[].
	  *@return, the length of read fat entry.
	  */
	 public int readFat(int pclusters[],int cluoffset,byte readclusters,byte[] pbdest, int bufoffset,int buflen) throws HsdException{
		 // Reads one to three FAT clusters; unlike listDirentries it bounds cluoffset and the
		 // destination range against the arrays first.
		 if( cluoffset<0  || cluoffset>= pclusters.length)
	 		throw  new  HsdException(0,"readFat f0");
		 
		 // The last written index bufoffset + readclusters*m_clustersize - 1 must fall inside
		 // pbdest, e.g. one 512-byte cluster at offset 0 needs length 512 or more.
		 if(bufoffset<0 || readclusters*mdisk.m_clustersize+bufoffset-1 >= pbdest.length)
	 		throw  new  HsdException(0,"readFat f1");
		 
	 	if(pclusters == null || pbdest ==null)
	 		throw  new  HsdException(0,"readFat bad argu");


	 	if(1 >readclusters || readclusters > 3)
	 		throw  new  HsdException(0,"readFat bad argu");

	 	if(cluoffset+readclusters>pclusters.length)
	 		throw  new  HsdException(0,"readFat bad argu 3 ");
		// Only the requested window is validated, each entry in 0..mtotalFATClusters-1; zero is
		// accepted here, unlike for data clusters.
		isValidFatCluster(Arrays.copyOfRange(pclusters,cluoffset,cluoffset+readclusters),readclusters);
        	int offset =0;

		byte[] pbapdu = mdisk.m_pbCmndBuffer;
	 	for(int i = 0;i<pbapdu.length ;i++)
	 		pbapdu[i]=0;
	 	offset =0;
		System.arraycopy(Gti2Common.m_pbSFSCmnds[18],0,pbapdu,offset,5);
		pbapdu[3] =(byte)readclusters;
		// FAT cluster numbers travel as 16-bit values, so Lc is two bytes per cluster, e.g. 3
		// clusters give 6.
		pbapdu[4] =(byte) (readclusters*2);
		offset =5;
	    for ( int i=cluoffset; i<cluoffset+readclusters;i++)
	    {
            long tmp=pclusters[i];
	        if(MyUtility.packShortintToBytes(tmp,pbapdu,offset)== false)
    	 			throw new  HsdException(0,"readFat pack fail");

		    offset += 2;
	    }
	 	long [] prespbuflen=new long[2];
		try {
			mdisk.transfer(pbapdu, offset, prespbuflen);
		} catch (HsdException ex) {
			// On failure the status words are read from the response buffer using whatever length
			// transfer left in slot 0, so the message carries the card's status.
			String tmpstr= MyUtility.getResponseSW12(mdisk.m_pbResponseBuffer, (int)prespbuflen[0]);
			throw new HsdException(0,String.format( "readFat.transfer fail not 0x9000 sw12=%s ex=%s \n",tmpstr,ex.toString()));
		}
	  	
	 	if(prespbuflen[0]>buflen)
	 		throw  new  HsdException(0,"readFat read buffer over");
	 	
	 	// A reply that is not exactly readclusters clusters is rejected even if it fits in buflen.
	 	if((mdisk.m_clustersize*readclusters) != prespbuflen[0] )
	 		throw  new  HsdException(0,"readFat size dismatch ");
			
	 	System.arraycopy(mdisk.m_pbResponseBuffer,0,pbdest,bufoffset,(int)prespbuflen[0]);
		
	 	return (int)prespbuflen[0];
	 	
	 }


	 /**
	  *@param pclusters, an list of fat cluster.
	  *@param writeclustes,  write clusters numbers.
	  *@param pbsrc,  write source data.
	  *@param writebuflen, the buffer size of  pbsrc[].
	  */
	 public void writeFatAlign(int pclusters[],int clusteroffset,byte writeclusters,byte[] pbsrc, int bufoffset,int writebuflen) throws IOException,HsdException
	  {

	 	// Writes one to three FAT clusters, sending their numbers and data in the same command.
	 	if(pclusters == null || pbsrc ==null)
	 		throw  new  HsdException(0," writeFat bad argu f0");


		// Unlike readFat, every entry of pclusters is range-checked, not just the window written.
		isValidFatCluster(pclusters,pclusters.length);
	 	if(1 >writeclusters || writeclusters > 3)
	 		throw  new  HsdException(0,"writeFat bad argu f2");

	  if(writeclusters > pclusters.length)
	 		throw  new  HsdException(0,"writeFat bad argu f3 ");

		if(pbsrc == null)
	 		throw  new  HsdException(0,"writeFat bad argu");

	 	if(writeclusters*mdisk.m_clustersize +bufoffset > writebuflen)
	 		throw  new  HsdException(0,"writeFat bad argu f4 ");


	 	byte[] pbapdu = mdisk.m_pbCmndBuffer ;
	 	for(int i = 0;i<pbapdu.length;i++)
	 		pbapdu[i]=0;

    	int offset =0;
    	int i=0;

		System.arraycopy(Gti2Common.m_pbSFSCmnds[19],0,pbapdu,offset,5);
		pbapdu[2] = 0;
	 	pbapdu[3] =(byte)writeclusters;

	 	// The length passed is data size plus 471; with the list at 7 and data at 478 = 471 + 7,
	 	// apdulen equals that value plus seven, e.g. 2 clusters of 512 give 1495 and apdulen 1502.
	 	if(mdisk.setLcLength(pbapdu,writeclusters*mdisk.m_clustersize +471) ==false)
	 		throw new  HsdException(0,"setLcLength fail; ");

    	offset =7;
    	// Each cluster number is packed as 16 bits starting at offset 7.
    	for ( i=clusteroffset; i<writeclusters +clusteroffset; i++)
    	{
            long tmp=pclusters[i];
            if(MyUtility.packShortintToBytes(tmp,pbapdu,offset)== false)
    	 		throw new  HsdException(0,"writeFatAlign pack fail");
		   offset += 2;
    	}
    	int writelen =writeclusters*mdisk.m_clustersize;
		offset=478;
    	// Data always starts at the fixed offset 478; bytes between the end of the cluster list
    	// and 478 stay zero from the clearing above.
    	System.arraycopy(pbsrc,bufoffset,pbapdu,offset,writelen);
    	int apdulen =writelen +478;
		long [] prespbuflen=new long[2];
		try {
			mdisk.transfer(pbapdu, apdulen, prespbuflen);
		} catch (HsdException ex) {
			String tmpstr= MyUtility.getResponseSW12(mdisk.m_pbResponseBuffer, (int)prespbuflen[0]);
			throw new HsdException(0,String.format( "writeFatAlign.transfer fail not 0x9000 sw12=%s ex=%s \n",tmpstr,ex.toString()));
		}
			
	 }
	
	/**
	 * Writes directory entry data and/or data clusters in one overlay transfer.
	 * @param haveRd, pbapdu carries directory entry data.
	 * @param haveData, pbapdu carries data clusters.
	 * @param pbapdu, data exchange buffer.
	 * @param pclusters, array of data cluster.
	 * @param clusteroffset,  the offset of some cluster.
	 * @param writeclusters, wirte some clusters from clusteroffset.
	 * @param pbdatatype, datatype[1...3 ] is data cluster type.
	 */
	public void writeDirOrData(
			boolean haveRd,
			boolean haveData,
			byte[] pbapdu,
			int[] pclusters,
			int clusteroffset,
			byte writeclusters,
			byte[] pbdatatype)  throws HsdException
	{

		// pbapdu is the caller's buffer, already holding entry fields and data; this method writes
		// only the command header, the length bytes and the cluster list into it.
		if(pbapdu == null)
				throw  new  HsdException(0,"directWrite bad argu -2");
		if(haveData )
		{
	    	// These checks run only for data writes: the type array must hold 1..3 bytes and
	    	// pclusters must cover the window.
	    	if(1 > pbdatatype.length || pbdatatype.length > 3 )
    		   throw  new  HsdException(0,"directWrite bad pbdatatype.length");
    		if(pclusters.length < clusteroffset +writeclusters)
     		   throw  new  HsdException(0,"directWrite dismatch");
		}



		// The header is copied at 34, so its fifth byte sits at 38; fields from 41 = 34 + 7 mirror
		// the 7-byte header layout of writeFatAlign.
		int offset = 34;
		byte tmpcmd[] = Gti2Common.m_pbSFSCmnds[20];
		System.arraycopy(tmpcmd,0,pbapdu,offset,5);
		int apdulen=0;

		// Entry-only writes set the length bytes to 0x01, 0xD7, which is 471, and send 408 bytes.
		if(haveRd ==true){
			offset = 38;
			pbapdu[offset] = 0;
			offset+=1;
	 		pbapdu[offset] =(byte)0x01;
			offset+=1;
	 		pbapdu[offset] =(byte)0xd7;
			apdulen =408;
		}
		// Data writes overwrite the same three bytes, so when both flags are set the data length
		// wins: one 512-byte cluster gives 983 = 0x03D7 and apdulen 990.
		if(haveData){
			int len =mdisk.m_clustersize *writeclusters +471;
			offset = 38;

		 	pbapdu[offset] =  0;
		 	offset+=1;
		 	pbapdu[offset] =  (byte) (((len)&0xff00)>>8);
		 	offset+=1;
		 	pbapdu[offset] = (byte) ((len)&0xff);
			// Counted from the header at 34, 478 bytes reach 34 + 478 = 512, where callers place
			// the cluster data.
			apdulen =mdisk.m_clustersize *writeclusters +478;
		 	// The cluster list is a count byte at 437, then one type byte and one 4-byte cluster
		 	// number per cluster, so 3 clusters fill 438..452.
		 	offset= 437;
		 	pbapdu[offset]=  writeclusters ;	
		 	offset+=1;
		 	for ( int k=clusteroffset,m=0; k<writeclusters +clusteroffset; k++,m++)
			{
		 		int offset1=offset;
		 		pbapdu[offset1] =pbdatatype[m];
		 		offset1+=1;
					long tmp=pclusters[k];
					if(MyUtility.packDwordToBytes(tmp,pbapdu,offset1) == false)
						throw  new  HsdException(0,"directWrite pack fail");

		 		offset1+=4;
		 		offset=offset1;
			}			
		}
		
		try {
			long [] prespbuflen=new long[2];
	
			// Sent with transferOverlay rather than transfer; any exception, not only
			// HsdException, is rewrapped.
			mdisk.transferOverlay(pbapdu, apdulen, prespbuflen);
		} catch (Exception ex) 
		{
			throw new HsdException(0,"writeDirOrData f99 fail "+ ex.toString());
		}
	}

/**
 * delete entry in dir
 *@param fhclu, file header cluster.
 *@param fileid, file Id.
 *@param dircluster, the directory cluster.
 *@param cluoffset, the value of dir offset.
 *@param entrylen  the entry length, always a multiple of 64.
 */
	 
 public void deleteDirEntry(int fhclu,int fileid,int dircluster,int cluoffset,int entrylen)  throws HsdException
 {
	 // Both the directory cluster and the file header cluster must be data clusters.
	 if(testADataCluster(dircluster)==false)
	 	throw  new  HsdException(0,"deleteDirEntry bad argu 0");
	 	 
	 if(testADataCluster(fhclu)==false)
	 	throw  new  HsdException(0,"deleteDirEntry bad argu 0.1");

	 // cluoffset must be entry-aligned and inside one cluster.
	 if( (cluoffset%64) != 0)
	 	throw  new  HsdException(0,"deleteDirEntry bad argu 2");

	 if(cluoffset <0 || cluoffset >= mdisk.mdiskInfo.mclustersize )
		throw new  HsdException(0, "deleteDirEntry; f2.1");

	 if((entrylen % 64 )!= 0)
	 	throw  new  HsdException(0,"deleteDirEntry bad argu 1");

	 // entrylen counts 64-byte slots; 1..6 are allowed, e.g. 192 bytes give 3.
	 byte lfns = (byte) (entrylen/64);

	 if(lfns <= 0 || lfns>6)
	 	throw  new  HsdException(0,"deleteDirEntry bad argu 3");

	byte[] pbapdu = mdisk.m_pbCmndBuffer;

	 for( int i = 0;i<pbapdu.length ;i++)
	 	pbapdu[i]=0;

	 int offset =0;

	System.arraycopy(Gti2Common.m_pbSFSCmnds[2],0,pbapdu,offset,5);
	pbapdu[2] = 0;
	pbapdu[3] = 0;
	// Lc 15 covers three dwords (file id, directory cluster, header cluster), a 2-byte slot index
	// and a 1-byte count.
	pbapdu[4] = 0x0f;
	offset=5;
	
	long tmp=fileid;
	MyUtility.packDwordToBytes(tmp,pbapdu,offset);
	offset+=4;
	
	MyUtility.packDwordToBytes(dircluster,pbapdu,offset);
	offset+=4;
	
	MyUtility.packDwordToBytes(fhclu,pbapdu,offset);
	offset+=4;

	// The offset goes out as a slot index, e.g. 128 becomes 2, and the count is sent minus one, so
	// 3 slots go out as 2.
	MyUtility.packShortintToBytes(cluoffset/64,pbapdu,offset);
	offset+=2;
	int offset1 = offset;
	pbapdu[offset1] =(byte) (lfns -1);
	offset1+=1;
	offset=offset1;
	long [] prespbuflen=new long[2];
	try {
		mdisk.transfer(pbapdu, offset, prespbuflen);
	} catch (HsdException ex) {
		throw new HsdException(0,"deleteDirEntry fail "+ ex.toString());
	}
 }


/**
 * Rewrites a run of directory entries through writeDirOrData without data clusters. pbentries is
 * changed in place and must hold at least entrieslen bytes.
 */
public void updateDirEntry(
			boolean isclosefile,
		  	int dircluster,
		  	int cluoffset,
		  	int fileid,
	  		byte pbentries[],
	  		int entrieslen)  throws HsdException
{
	if(mdisk.m_pbCmndBuffer ==null)
		throw new HsdException(0, "disk2 updateDirEntry f0");
	assert(mdisk.m_pbCmndBuffer !=null);
	byte[] pbcmd=mdisk.m_pbCmndBuffer ;

	if(pbcmd ==null)
		throw new HsdException(0, "alloc fail");
	 for( int i = 0;i < pbcmd.length ;i++)
	 	pbcmd[i]=0;

	// Keeps the low four bits of the first byte and sets the high bit when closing, e.g. 0x23
	// becomes 0x83 when closing and 0x03 otherwise.
	if(isclosefile ==true){
		int tmp ;
		tmp =pbentries[0] & ((byte)0x0f);
		pbentries[0] =(byte) (tmp |(byte) 0x80);
	}
	else{
		pbentries[0] =(byte)( pbentries[0] &0x0f);
	}	
	// isnewAllocate is false here, so fillRdHeaderInfo writes 93 at offset 45.
	fillRdHeaderInfo(pbcmd,dircluster,cluoffset,true,fileid,pbentries,entrieslen,false);
	writeDirOrData(true, false, pbcmd, null, 0,(byte) 0, null);
 }
/**
 * Writes clusters that all share one data type through writeDirOrData.
 */
public void directWriteSameData(int fileid,
		int[] pclusters,
		int clusteroffset,
		int writeclusters,
		byte datatype,
		byte[] pbwritebuf,
		int bufoff,
		int writebuflen) throws HsdException
{
	// Writes data clusters that all share one type, with no directory entries.
	if(pbwritebuf ==null || pclusters ==null)
		 throw  new  HsdException(0,"directWriteSameData bad argu 2");

	if(pclusters.length < clusteroffset+writeclusters)
		 throw  new  HsdException(0,"directWriteSameData f0");

	// Room check, e.g. 3 clusters of 512 at bufoff 0 need writebuflen of at least 1536.
	if(mdisk.m_clustersize*writeclusters +bufoff > writebuflen)
	 	throw  new  HsdException(0,"directWriteSameData dismatch 3");

	 for( int i = 0;i<mdisk.m_pbCmndBuffer .length ;i++)
		 mdisk.m_pbCmndBuffer [i]=0;
	
	// All three type slots are set, so any count from 1 to 3 reads the same type, and
	// writeDirOrData's 1..3 length check on m_pbdatatype passes.
	mdisk.m_pbdatatype[0]=datatype;
	mdisk.m_pbdatatype[1]=datatype;
	mdisk.m_pbdatatype[2]=datatype;			
	/*copy source data from $1 to $2*/
	System.arraycopy(pbwritebuf,bufoff,mdisk.m_pbCmndBuffer ,512,mdisk.m_clustersize *writeclusters);
	// The file id is placed at 41 by hand, where fillRdHeaderInfo would put it, since that method
	// is not called here.
	int offset1=41 ;
	try {
		long tmpv=fileid;
		if(MyUtility.packDwordToBytes(tmpv,mdisk.m_pbCmndBuffer ,offset1) == false)
			throw  new  HsdException(0,"directWriteSameData f4");
		
		writeDirOrData(false,true,mdisk.m_pbCmndBuffer ,pclusters,clusteroffset,(byte)writeclusters,mdisk.m_pbdatatype);
		
	} catch (HsdException ex) {
		throw new HsdException(0,"directWriteSameData fail "+ ex.toString());
	}
}		

	/**
	 * Creates a file entry in the current directory, then writes both the entry and the file's
	 * header cluster in one overlay transfer.
	 */
	public FatFile createtNewFile(String fname,byte fileattr,byte[] pbdateinfo,byte[] pbasa, byte algo ,byte mode,byte pad) throws Exception{

		FatDevice.checkMaxLfnLen(fname);

		if( pbdateinfo == null ||  pbasa == null)
			throw  new  HsdException(0,"createtNewFile,f-1");
		// The attribute must be 2..15, pbasa 20 bytes and pbdateinfo 4 bytes.
		if(2 > fileattr ||  fileattr >15 )
			throw  new  HsdException(0,"createtNewFile,f0");
		
		if( 20 != pbasa.length ||  4 != pbdateinfo.length )
			throw  new  HsdException(0,"createtNewFile,f1");

		// algo and mode must be 0..2 and pad 1..3.
		if(algo <0  ||  algo > 2  || 
				mode<0 ||  mode > 2 || 
				pad< 1 ||   pad > 3 )
			throw  new  HsdException(0,"createtNewFile,f1.1");
			

		byte[] pbapdu = mdisk.m_pbCmndBuffer;
		if(pbapdu == null)
			throw  new  HsdException(0,"createtNewFile; f2");

		try {
			// The entry and its slot are created on m_currDir first; the card is told only by the
			// write below.
			NewFile newfileslot = mdisk.m_currDir.createFile(fname, fileattr, pbdateinfo, pbasa);
			EntryInfo info = newfileslot.entry.getEntryInfo();


			//now build the command: directory entry data, cipher info and file header data
		 	for( int i = 0;i<pbapdu.length;i++)
		 		pbapdu[i]=0;

			
			// The slot index must be below 128, the same bound fillRdHeaderInfo checks, and the
			// entry must span 1..6 slots.
			long tmpv= info.entryOffset/64;
			if(0>tmpv || tmpv >=128) throw  new  HsdException(0,"createtNewFile; f3");

			if(  info.lfns <=0 || info.lfns > 6 ) throw  new  HsdException(0,"createtNewFile; f3.1");

			tmpv = newfileslot.entry.getFileId();
			// isnewAllocate from the slot picks the byte at 45: 94 for a newly allocated slot, 93
			// otherwise.
			fillRdHeaderInfo(pbapdu ,info.dirEntryCluster,
							info.entryOffset,true,
							(int)tmpv,info.pbLfndata,
							info.lfns*64,
							newfileslot.direntryslot.isnewAllocate);
			/*algorithm | Encryption/Decryption mode| Padding*/
			int offset=512;
			// Header cluster content starts at 512, and its first three bytes get algo, mode and
			// pad.
			int offset1 = offset;offset1+=1;

		 	pbapdu[offset] =  algo;
		 	offset=offset1;offset1+=1;

		 	pbapdu[offset] = mode;
		 	offset=offset1;offset1+=1;
		 	pbapdu[offset] =(byte) pad;	

			// Offset 924 is 412 bytes into the header cluster: file id at 924..927, file type at
			// 928, 20 bytes of common ASA at 929..948, the value 2 at 949, then dword 5 at
			// 952..955, with 950..951 left zero.
			offset=924;
			offset1 =offset +4 ;

			tmpv = newfileslot.entry.getFileId();

			MyUtility.packDwordToBytes(tmpv,pbapdu,offset);

			pbapdu[offset1]=newfileslot.entry.getFiletype();offset1+=1;
			
			// The header uses SfsCommon.g_pbCommonAsa; the caller's pbasa is passed only to
			// createFile.
			System.arraycopy(SfsCommon.g_pbCommonAsa,0,pbapdu,offset1,20);

			offset1+= 20;
			pbapdu[offset1]=2;

			offset=  offset1+=  3;

			tmpv = 5L;
			MyUtility.packDwordToBytes(tmpv,pbapdu,offset);

			// The header cluster goes out as the single data cluster with type 1.
			mdisk.m_pclusters[0] = newfileslot.entry.getFileheaderCluster(); 
			mdisk.m_pbdatatype[0] = 1;
			writeDirOrData(true,	true,pbapdu,
							mdisk.m_pclusters,0,
							(byte)1,
							mdisk.m_pbdatatype);

			FatFile file = newfileslot.entry.getFile(mdisk.m_fatdev.getFat(),true);

			if(file == null)
				throw  new  HsdException(0,"createtNewFile f4.1");

			return file;
		} catch (Exception e) {
			throw  new  HsdException(0," createtNewFile f6 "+e.toString());
		}
	}
	
	/**
	 * @param pbdest, destine buffer,
	 * @param buflen , size limit for pbdest from bufoffset
	 * @return  real read len
  */
	public int readBlockBinary(int fileid,  
			int[] pclusters, 
			int clusterOffset,
			byte readclusters, 
			byte[] pbdest,  
			int bufoffset,
			int buflen,
			int readlen) throws HsdException
	{                    
		// Reads one to three data clusters of a file.
		if(pclusters == null || pbdest ==null)
	 		throw  new  HsdException(0,"RB bad argu");

		if(isValidClusters(pclusters,clusterOffset,readclusters) == false)
	 		throw new  HsdException(0,"RB invalid clusters ");

		if(1 >readclusters || readclusters > 3)
	 		throw  new  HsdException(0,"RB bad argu 2 ");

		if(clusterOffset+readclusters  >pclusters.length) 
	 		throw new  HsdException(0,"RB bad argu 3 ");


		if(mdisk.m_clustersize*readclusters +bufoffset > buflen)
	 		throw new  HsdException(0,"RB bad argu 4 ");

		byte[] pbapdu = mdisk.m_pbCmndBuffer ;
		
	 	for( int i = 0;i<pbapdu.length;i++)
	 			pbapdu[i]=0;

	    int offset =0;
	 			
		System.arraycopy(Gti2Common.m_pbSFSCmnds[21],0,pbapdu,offset,5);
		pbapdu[3] =(byte)readclusters;
		// Lc counts only the 4-byte cluster list while the body also carries the file id in front,
		// so apdulen is 9 + 4*n, e.g. 2 clusters give 17.
		pbapdu[4] =(byte)(readclusters*4);
		offset=5;
        long tmp=fileid;
		if(MyUtility.packDwordToBytes(tmp,pbapdu,offset) ==false)
			throw new  HsdException(0,"RB pack fail");
				

	    offset+=4;
	    
	    for ( int i=clusterOffset; i<readclusters + clusterOffset; i++ )
	    {
			if(MyUtility.packDwordToBytes(pclusters[i],pbapdu,offset) == false)
				throw new  HsdException(0,"RB pack fail");
		    offset +=4; 

	    }
	    int apdulen =offset;
		long [] prespbuflen=new long[2];
		try {
			mdisk.transfer(pbapdu, apdulen, prespbuflen);
		} catch (Exception ex) {
			throw new HsdException(0,"readBlockBinary fail "+ ex.toString());
		}
	 	if((int)prespbuflen[0]>buflen)
	 		throw  new  HsdException(0,"RB read buffer over");
	 	
	 	if((mdisk.m_clustersize*readclusters != (int)prespbuflen[0]) )
	 		throw  new  HsdException(0,String.format("readBlockBinary f201 fail %x != %x ",
	 						mdisk.m_clustersize*readclusters ,(int)prespbuflen[0]));

	 	// The caller may ask for fewer bytes than were read, e.g. readlen 700 with two 512-byte
	 	// clusters copies and returns 700; a larger readlen is capped at 1024.
	 	int reads = Math.min(readlen,(int)prespbuflen[0]);
	 	System.arraycopy(mdisk.m_pbResponseBuffer,0,pbdest,bufoffset,reads);	
	 	return reads;
	}

	/**
	 * @param p1, select mode, 0 or 1.
	 * @param  p2,  number of dword pairs in pdatapair.
	 * @param pdatapair, values packed after the header when p2!=0.
	 * @return  the 4-byte response value when p2==0, otherwise the response length
  */
	int selectFile(byte p1,byte p2,int[] pdatapair) throws HsdException
	{
		// A data list is required whenever p2 is non-zero; p1 may only be 0 or 1.
		if (p2 != 0 && pdatapair == null) 
	 		throw  new  HsdException(0,"selectFile bad argu");

		if(p1 < 0|| p1 > 1)
	 		throw  new  HsdException(0,"selectFile bad argu 2 ");
		
		byte[] pbapdu = mdisk.m_pbCmndBuffer ;
		
	 	for( int i = 0;i<pbapdu.length;i++)
	 			pbapdu[i]=0;

	    int offset =0;
	 			
		System.arraycopy(Gti2Common.m_pbSFSCmnds[1],0,pbapdu,offset,5);
		pbapdu[2] =(byte)p1;
		pbapdu[3] =(byte)p2;
		// Lc counts 8 bytes per pair while the loop packs 4 bytes per element of pdatapair, so the
		// two agree when it holds 2*p2 ints.
		pbapdu[4] =(byte)(p2*8);
		offset=5;

        long tmp=0;
	    // With p2 0 nothing is packed and only the header is sent.
	    if (p2 != 0)
	    {
            for ( int i=0; i<pdatapair.length ; i++)
	        {
                tmp=pdatapair[i];
	        	if(MyUtility.packDwordToBytes(tmp,pbapdu,offset)== false)
	    	 		throw  new  HsdException(0,"selectFile pack fail");
			    offset +=4; 
	        }
	    }
		long[] ptmpx = new long[2] ;
		try {
			mdisk.transfer(pbapdu, offset,ptmpx);
		} catch (HsdException ex) {
			throw new HsdException(0,"selectFile fail "+ ex.toString());
		}
		// parse the 4-byte response value
		if(p2 == 0)
		{
			// Only p2 0 parses the reply value; otherwise the return is the response length that
			// transfer left in slot 0.
			ptmpx[0] =0;
			MyUtility.parseBytesToDword(ptmpx, mdisk.m_pbResponseBuffer,0);
		}

		return  (int)ptmpx[0];
	}//end selectFile

	/**
	 * Sends the same header-only select as selectFile(1, 0, null) and returns the reply's first
	 * dword; failures carry code 65535 instead of 0.
	 */
	public int querySelectFile()  throws HsdException{
		byte[] pbapdu = mdisk.m_pbCmndBuffer ;
	 	for( int i = 0;i<pbapdu.length;i++)
	 			pbapdu[i]=0;

		System.arraycopy(Gti2Common.m_pbSFSCmnds[1],0,pbapdu,0,5);
		pbapdu[2] =1;
		pbapdu[3] =0;
		pbapdu[4] =0;
	    int offset =5;
	    
		long[] ptmpx = new long[2] ;
		try {
			mdisk.transfer(pbapdu, offset,ptmpx);
		} catch (HsdException ex) {
			throw new HsdException(65535," querySelectFile fail "+ ex.toString());
		}
		ptmpx[0] =0;
		MyUtility.parseBytesToDword(ptmpx, mdisk.m_pbResponseBuffer,0);
		return  (int)ptmpx[0];
	}


	/**
	 * verifyPin 
	 * @param keyindex, key index.
	 * @param  pinlen,  pin byte len
	 * @param pbpin, pin buffer,
	 * @param timeout , your spec timeout.
  */
	public void verifyPin( byte keyindex,byte pinlen,byte[] pbpin,long timeout)  throws HsdException{
		// pinlen must be 1..24.
		if(pbpin ==null || pinlen == 0 )
	 		throw  new  HsdException(0,"verifyPin bad argu f0");
	 		
		if(pinlen > 24  || pinlen <0)
	 		throw  new  HsdException(0,"verifyPin bad argu f1");

		byte[] pbapdumx=mdisk.m_pbCmndBuffer;
		
	    for ( int i =0; i<pbapdumx.length ; i++ )
		    pbapdumx[i]=0;
		    
		System.arraycopy(Gti2Common.m_pbSFSCmnds[6],0,pbapdumx,0,5);
	 	// Lc is fixed at 34 = 4 + 1 + 1 + 24 + 4, the size with the longest PIN; apdulen counts
	 	// only the bytes written, 15 + pinlen, e.g. 23 for an 8-byte PIN.
	 	pbapdumx[4] =(byte) 34;
	 	int offset=5;
	 	MyUtility.packDwordToBytes(3L,pbapdumx,offset);
	 	offset+=4;
	 	pbapdumx[offset]  = keyindex;offset+=1;
	 	pbapdumx[offset]  = pinlen;		offset+=1;
	 	// pbpin must hold at least pinlen bytes; the timeout is packed as a dword right after the
	 	// PIN.
	 	System.arraycopy(pbpin,0,pbapdumx,offset,pinlen);	offset+= pinlen;
	 	MyUtility.packDwordToBytes(timeout,pbapdumx,offset);	offset+= 4;
		int apdulen =offset;
				
		long [] prespbuflen=new long[2];
		try {
			mdisk.transfer(pbapdumx, apdulen, prespbuflen);
		} catch (HsdException ex) {
			throw new HsdException(0,"verifyPin fail "+ ex.toString());
		}
	 }

	/**
	 * Releases a file id; isforce chooses P2 1 or 0, and the body is just the 4-byte id, so
	 * apdulen is 9.
	 */
	public void releaseFile(boolean isforce,int fileid)  throws HsdException{

		byte[] pbapdu = mdisk.m_pbCmndBuffer ;
 		for( int i = 0;i<pbapdu.length ;i++)
 		pbapdu[i]=0;

		System.arraycopy(Gti2Common.m_pbSFSCmnds[22],0,pbapdu,0,5);

		if( mdisk.setLcLength(pbapdu,4) == false)
	 		throw  new  HsdException(0,"setLcLength fail; ");

		if(isforce) pbapdu[3]=1;
		else pbapdu[3]=0;
		pbapdu[4]=4;

		int offset=5;
		MyUtility.packDwordToBytes(fileid,pbapdu,offset);offset+=4;
		int apdulen = offset;

		long [] prespbuflen=new long[2];
		try {
			mdisk.transfer(pbapdu, apdulen, prespbuflen);
		} catch (HsdException ex) {
			throw new HsdException(0,"releaseFile fail "+ ex.toString());
		}
	}

/* fills the directory entry header (file id, sequence, entry count, entry index,
 * dir cluster) and the entry data into pbcmd. */
	private void  fillRdHeaderInfo(byte[] pbcmd,
									 int dircluster,
									 int diroff,
									 boolean hasEntrydata,
									 int fileid,
									 byte[] pbentries,
									 int entrieslen,
									 boolean isnewAllocate)  throws HsdException
	{
		// Layout: file id at 41..44, 93 or 94 at 45, slot count at 46, big-endian slot index at
		// 47..48, directory cluster at 49..52 and entry data from 53; e.g. diroff 320 gives index
		// 5, sent as 0x00, 0x05.
		if(diroff % 64 != 0) throw  new  HsdException(0,"fillRdInfo f0");
		int offset = 41;
		long tmpv = fileid;
		if(MyUtility.packDwordToBytes(tmpv,pbcmd,offset) == false) throw  new  HsdException(0,"fillRdInfo f1");
		offset+=4;

		tmpv = diroff / 64;
		// An index below 128 always leaves the high byte at 47 as zero.
		if(0>tmpv || tmpv >=128) throw  new  HsdException(0,"fillRdInfo f1.1");
			
		if( isnewAllocate == false)
				pbcmd[offset++]=(byte)93;
		else
				pbcmd[offset++]=(byte)94;
		
		// The slot count is entrieslen/64, e.g. 128 bytes give 2.
		pbcmd[offset++]= (byte) (entrieslen/64);
		pbcmd[offset++]= (byte) (((tmpv)&0xff00)>>8);
		pbcmd[offset++]= (byte) ((tmpv)&0xff);

		tmpv = dircluster;

		if(MyUtility.packDwordToBytes(tmpv,pbcmd,49) == false) throw  new  HsdException(0,"fillRdInfo f2");

		offset=53;
//firstly, update entriesbuffer
		if(hasEntrydata){
			// With six slots the data ends at 53 + 384 = 437, exactly where writeDirOrData puts
			// the cluster count.
			System.arraycopy(pbentries,0,pbcmd,offset,entrieslen);
			offset+=entrieslen;
		}
	}

	/**
	 * Throws on the first entry among the first len outside 0..mtotalFATClusters-1, naming its
	 * index and value.
	 */
	void isValidFatCluster(int [] pclusters,int len ) throws  HsdException
	{
		for (int k=0; k<len; ++k )
		{
			if(pclusters[k] <0 || pclusters[k]  >= mdisk.mdiskInfo.mtotalFATClusters )
					 throw  new  HsdException(0,
					 		String.format(" isValidFatCluster f1 k=%d val=%d ",k,pclusters[k]));
		}
	}
	/**
	 * Returns false rather than throwing; cluster 0 and anything at or above mtotalDataClusters
	 * fail.
	 */
	public boolean isValidClusters(	int pclusters[],
								  	int clusteroffset,
							      	int testclusters)
	{
		for(int k=clusteroffset; k<testclusters +clusteroffset; k++)
			if(pclusters[k] <=0|| pclusters[k] >=mdisk.mdiskInfo.mtotalDataClusters)
				return false;
		
		return true;
	}
	/**
	 * Single-cluster form of isValidClusters, with the same bounds.
	 */
	boolean testADataCluster(int cluster)
	{
		if (cluster<=0 || (cluster>=  mdisk.mdiskInfo.mtotalDataClusters) )
			return false;

		return true;
	}
	
	/**
	 * Sends a fixed 6-byte command and writes the reply to listlog.bin; it clears 1024 bytes, so
	 * pbapdu must be at least that long, and prespbuflen receives the reply length.
	 */
	void logListfail(byte[] pbapdu ,long[] prespbuflen) throws  HsdException
	{
		for( int i=0;i<1024;i++) 
			pbapdu[i]=0;
		try{
									
			pbapdu[0] = 0x70;
			pbapdu[1] = 0x36;
			pbapdu[2] = 0;
			pbapdu[3] = 0;
			pbapdu[4] = 5;
			pbapdu[5] = 0;
			mdisk.transfer(pbapdu, 6, prespbuflen);
			
			MyLogger.logData( mdisk.m_pbResponseBuffer,(int) prespbuflen[0], "listlog.bin");
			
		} catch (HsdException ex) {
			throw new HsdException(0,"logListfail fail "+ ex.toString());
		}
	}
	
	public void __debug_test__()
	{
	}
	/**
	 * Writes FAT clusters through the gti transmit functions.
	 * mode = true sends by transmitSegments 
	 * mode = false sends by interleaveTransmit 
	 */
	public void writeFatByPartial(int pclusters[],int clusteroffset,byte writeclusters,byte[] pbsrc, int bufoffset,int writebuflen,boolean mode) throws IOException,HsdException
	  {

	 	// Builds exactly the writeFatAlign command; only the sending path differs.
	 	if(pclusters == null || pbsrc ==null)
	 		throw  new  HsdException(0," writeFatByPartial bad argu f0");


		isValidFatCluster(pclusters,pclusters.length);
	 	if(1 >writeclusters || writeclusters > 3)
	 		throw  new  HsdException(0,"writeFatByPartial bad argu f2");

	  if(writeclusters > pclusters.length)
	 		throw  new  HsdException(0,"writeFatByPartial bad argu f3 ");

		if(pbsrc == null)
	 		throw  new  HsdException(0,"writeFatByPartial bad argu");

	 	if(writeclusters*mdisk.m_clustersize +bufoffset > writebuflen)
	 		throw  new  HsdException(0,"writeFatByPartial bad argu f4 ");


	 	byte[] pbapdu = mdisk.m_pbCmndBuffer ;
	 	for(int i = 0;i<pbapdu.length;i++)
	 		pbapdu[i]=0;

    	int offset =0;
    	int i=0;

		System.arraycopy(Gti2Common.m_pbSFSCmnds[19],0,pbapdu,offset,5);
		pbapdu[2] = 0;
	 	pbapdu[3] =(byte)writeclusters;

	 	if(mdisk.setLcLength(pbapdu,writeclusters*mdisk.m_clustersize +471) ==false)
	 		throw new  HsdException(0,"setLcLength fail; ");

    	offset =7;
    	for ( i=clusteroffset; i<writeclusters +clusteroffset; i++)
    	{
            long tmp=pclusters[i];
            if(MyUtility.packShortintToBytes(tmp,pbapdu,offset)== false)
    	 		throw new  HsdException(0,"writeFatByPartial pack fail");
		   offset += 2;
    	}
    	int writelen =writeclusters*mdisk.m_clustersize;
		offset=478;
    	System.arraycopy(pbsrc,bufoffset,pbapdu,offset,writelen);
    	int apdulen =writelen +478;
    	// The m_gti calls take an int length array and the response buffer directly, unlike
    	// transfer.
    	int prespbuflen[] =new int[2];
    	byte[] pbresp = mdisk.m_pbResponseBuffer;
			try {
			// Both paths get the shared response buffer, false as first argument, 10*1000 and 1;
			// any exception is rewrapped with the tag f99.
			if(mode)	
				mdisk.m_gti.transmitSegments(false, pbapdu, apdulen, pbresp, prespbuflen, 10*1000,1);
			else
			mdisk.m_gti.interleaveTransmit(false, pbapdu, apdulen, pbresp, prespbuflen, 10*1000,1);
		} catch (Exception ex) {
			throw new HsdException(0,"writeFatByPartial f99 ex= "+ ex.toString());
		}
	 }
	/**
	 *@param pclusters, an list of fat cluster.
	 *@param cluoffset, offset of pclusters array.
	 *@param readclustes,  read clusters numbers.
	 *@param pbdest, buffer to store fat entry data.
	 *@param buflen, the buffer size of  pbdest[].
	 *@param mode, true sends by transmitSegments, false by interleaveTransmit.
	 *@return, the length of read fat entry.
	 */
	public int readFatByPartial(int pclusters[],int cluoffset,byte readclusters,byte[] pbdest, int bufoffset,int buflen, boolean mode) throws HsdException{
		// Builds the same command as readFat with the same argument checks.
		if(cluoffset<0  || cluoffset>= pclusters.length)
			throw  new  HsdException(0,"readFatByPartial f0");

		if(bufoffset<0 || readclusters*mdisk.m_clustersize+bufoffset-1 >= pbdest.length)
			throw  new  HsdException(0,"readFatByPartial f1");

		if(pclusters == null || pbdest ==null)
			throw  new  HsdException(0,"readFatByPartial bad argu");

		if(1 >readclusters || readclusters > 3)
			throw  new  HsdException(0,"readFatByPartial bad argu");

		if(cluoffset+readclusters>pclusters.length)
			throw  new  HsdException(0,"readFatByPartial bad argu 3 ");
		isValidFatCluster(Arrays.copyOfRange(pclusters,cluoffset,cluoffset+readclusters),readclusters);

		int offset =0;
		byte[] pbapdu = mdisk.m_pbCmndBuffer;

		for(int i = 0;i<pbapdu.length ;i++)
			pbapdu[i]=0;
		
		offset=0;
		System.arraycopy(Gti2Common.m_pbSFSCmnds[18],0,pbapdu,offset,5);
		pbapdu[3] =(byte)readclusters;
		pbapdu[4] =(byte) (readclusters*2);
		offset =5;
		for ( int i=cluoffset; i<cluoffset+readclusters;i++)
		{
			long tmp=pclusters[i];
			if(MyUtility.packShortintToBytes(tmp,pbapdu,offset)== false)
				throw new  HsdException(0,"readFat pack fail");

			offset += 2;
		}

		int prespbuflen[] = new int[2];
		byte[] pbresp = mdisk.m_pbResponseBuffer;
		// Sends through m_gti instead of transfer, choosing transmitSegments or interleaveTransmit
		// by mode.
		try {
				if(mode)	
					mdisk.m_gti.transmitSegments(false, pbapdu, offset, pbresp, prespbuflen, 10*1000,1);
				else
				mdisk.m_gti.interleaveTransmit(false, pbapdu, offset, pbresp, prespbuflen, 10*1000,1);
		} catch (Exception ex) {
			throw new HsdException(0,"readFatByPartial f99 ex= "+ ex.toString());
		}
		
		if(prespbuflen[0]>buflen)
			throw  new  HsdException(0,"readFatByPartial read buffer over");

		// The reply must be exactly readclusters clusters long; only then is it copied into pbdest
		// at bufoffset.
		if((mdisk.m_clustersize*readclusters) != prespbuflen[0] )
			throw  new  HsdException(0,String.format(" readFatByPartial dismatch len=%d \n", prespbuflen[0]));

		System.arraycopy(pbresp,0,pbdest,bufoffset,prespbuflen[0]);

		return prespbuflen[0];
	}

}
