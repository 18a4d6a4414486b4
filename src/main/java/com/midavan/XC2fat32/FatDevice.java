/*
 * Bridges FAT-style directory and file operations to a secure SD disk by passing the read, write,
 * list, directory-merge and delete calls to a FirmwareCommand; most of them rewrap any exception
 * as an HsdException with code 0 and a method tag. initFat builds the device, its Fat32 table and
 * the root directory, binds them through setAdfDir and then loads the FAT cache. The sync, cache
 * and chain methods all share that bound table and root. The static helpers size, pack and parse
 * names stored across 64-byte entries: a first entry holding a 16-bit length and up to 8 name
 * bytes, followed by continuation entries of up to 55 name bytes each.
 */
package com.midavan.XC2fat32;

import com.ecom.xhsd3.HsdException;
import com.midavan.common.MyUtility;
import com.midavan.sfs3.FirmwareCommand;
import com.midavan.sfs3.SecureSdDisk3;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Holds one disk and one command object, plus one Fat32 and one root directory once setAdfDir has
 * bound them; the I/O methods need setCmder called first because they go through mfwcmd.
 */
public class FatDevice {

	SecureSdDisk3 m_disk;
	/**
	 * Set only by setAdfDir and null until then, so syncDev reports FatException 10004 and the
	 * other cache methods cannot run.
	 */
	Fat32 m_fat32;
	/**
	 * Root directory; setAdfDir binds it only while it is still null, so a device built with the
	 * two-argument constructor will have its setAdfDir refused.
	 */
	private FatDirectory m_adfDir;

	/**
	 * Firmware command channel used by the I/O methods; null until setCmder.
	 */
	FirmwareCommand mfwcmd;

	public FatDevice(SecureSdDisk3 disk, FatDirectory root) {
		m_disk = disk;
		m_adfDir = root;
	}

	public FatDevice(SecureSdDisk3 disk) {
		m_disk = disk;
		m_adfDir = null;
	}

	public static FatDevice createFatDevice(SecureSdDisk3 disk) throws IOException {
		FatDevice dev = new FatDevice(disk);
		if (dev == null)
			throw new IOException("createFatDevice; new fail");
		return dev;
	}

	public void setCmder(FirmwareCommand fwcmd) {
		mfwcmd = fwcmd;
	}

	/**
	 * Returns null without throwing when rootname is longer than 8 characters. Otherwise the order
	 * matters: the command object is attached before the root directory is built, the root is
	 * bound through setAdfDir (this throws if its entry is not directory type 2), and only then is
	 * the FAT cache loaded for fatClusters clusters.
	 */
	public static FatDevice initFat(FatDirEntry adfroot, SecureSdDisk3 disk, FirmwareCommand fwcmd, int fatClusters,
			String rootname, int fileheaderclu, int dataclu, int tmpbufsize) throws Exception {
		FatDevice dev;
		if (rootname.length() > 8)
			dev = null;
		else {
			dev = createFatDevice(disk);
			Fat32 fat = Fat32.createFat32(fatClusters, dev);

			if (dev == null || fat == null)
				throw new IOException("initFat, createFat32 or createFatDevice fail ");

			dev.setCmder(fwcmd);

			FatDirectory adfrootdir = FatDirectory.initAdfDir(adfroot, fat, rootname, disk.mdiskInfo.mclustersize,
					fileheaderclu, dataclu, disk.m_MaxFWBufferSize, tmpbufsize);
			if (!dev.setAdfDir(disk, adfrootdir, fat)) {
				throw new IOException("initFat, setAdfDir fail ");
			}
			// fatlist cacheIn
			fat.cacheIn(fatClusters);
		}
		return dev;
	}

	/**
	 * Binds disk, table and root only once: returns false if a table or root is already present or
	 * if the root's self entry fails isSpecificDirectory for type 2.
	 */
	public boolean setAdfDir(SecureSdDisk3 disk, FatDirectory dir, Fat32 fat) {
		boolean result = false;
		if ((m_fat32 == null) && (m_adfDir == null) && dir.getSelfEntry().isSpecificDirectory((byte) 2)) {
			m_adfDir = dir;
			m_disk = disk;
			m_fat32 = fat;
			result = true;
		}
		return result;
	}

	public long getTotalSectors() throws IOException {
		return 0;
	}

	public long getFreeSectors() throws IOException {
		return 0;
	}

	/**
	 * readclusters is a byte, so one call can name at most 127 clusters.
	 */
	public void readFat(int[] pclusters, int cluoffset, byte readclusters, byte[] pbdest, int bufoffset, int buflen)
			throws IOException, HsdException {
		try {
			mfwcmd.readFat(pclusters, cluoffset, readclusters, pbdest, bufoffset, buflen);
		} catch (Exception e) {
			 throw new HsdException(0,"readFat f0 "+ e.toString());
		}
	}

	public void mergeFat() {
		
	}

	public void writeFat(int[] pclusters, int clusteroffset, byte writeclusters, byte[] pbsrc, int bufoffset,
			int writebuflen) throws IOException, HsdException {

		try {
			mfwcmd.writeFatAlign(pclusters, clusteroffset, writeclusters, pbsrc, bufoffset, writebuflen);
		} catch (Exception e) {
			throw new HsdException(0,"writeFat f0 "+ e.toString());
		}
	}

	public int readDir(int fileid, int fileheaderclu, int[] pclusters, int clusteroffset, byte readclusters,
			byte[] pbdest, int bufoffset, int buflen) throws HsdException, IOException {

		int len = 0;
		try {
			len = mfwcmd.listDirentries(pclusters, clusteroffset, readclusters, pbdest, bufoffset, buflen);

		} catch (Exception e) {
			throw new HsdException(0,"readDir f0 "+ e.toString());
		}
		return len;
	}

	/**
	 * Validates before sending: entrieslen must be a whole number of 64-byte entries, 1 to 6 of
	 * them, and cluoffset must be 64-aligned between 0 and the cluster size inclusive. For
	 * example, 192 bytes at offset 128 passes as 3 entries, while 200 bytes fails with f1.
	 */
	public void mergeDir(boolean isclosefile, int dircluster, int cluoffset, int fileid, byte[] pbentries,
			int entrieslen) throws RuntimeException, HsdException {
		if (entrieslen%64!=0)
			 throw new RuntimeException("mergeDir f1" );
		
		if (((cluoffset%64!=0) ) || (cluoffset<0) || (cluoffset>m_disk.m_clustersize))
			 throw new RuntimeException("mergeDir f2");
		
		byte items=(byte)(entrieslen/64);
		if ((1>items)||(items>6)) 
			 throw new RuntimeException("mergeDir f3");
		
		try {
			mfwcmd.updateDirEntry(isclosefile, dircluster, cluoffset,  fileid, pbentries, entrieslen);
		} catch (Exception e) {
			 throw new HsdException(0,"mergeDir f0 "+e.toString());
		}
	}

	/**
	 * Applies the same offset rule as mergeDir and requires entrylen to be a multiple of 64, but
	 * puts no cap on the entry count.
	 */
	public void deleteDirentry(int fhclu, int fileid,int dircluster, int cluoffset, int entrylen) throws IOException, HsdException {
		if ((cluoffset%64!=0) ||(cluoffset<0) || (cluoffset>m_disk.m_clustersize))
			throw new IOException("deleteDirentry f1" );
		
		boolean math=(cluoffset%64==0);
		if (!math) throw new IOException("deleteDirentry f2" );
		math=(entrylen%64==0);
		if (!math) throw new IOException("deleteDirentry f3" );
		try{
			mfwcmd.deleteDirEntry(fhclu, fileid,dircluster, cluoffset, entrylen);
		}catch (Exception e){
			throw new HsdException(0,"deleteDirentry f4 "+e.toString());
		}
	}
	
	public int readBlockFile(int fileid,int[] pclusters, int clusterOffset, byte readclusters,
			byte[] pbdest, int bufoffset, int buflen, int readlen) throws IOException, HsdException {

		int len = 0;
		try {
			len=mfwcmd.readBlockBinary(fileid, pclusters, clusterOffset, readclusters,
					pbdest, bufoffset,buflen, readlen);
		} catch (Exception e) {
			 throw new HsdException(0,"readBlockFile f0 "+e.toString());
		}
		return len;
	}

	/**
	 * Unlike readBlockFile, passes buflen as both the buffer length and the requested read length,
	 * so it asks for a full buffer.
	 */
	public int readFile(int fileid, int[] pclusters, int clusteroffset, byte readclusters, byte[] pbdest, int bufoffset,
			int buflen) throws IOException, HsdException {
		int readlen = 0;
		try {
			readlen = mfwcmd.readBlockBinary(fileid, pclusters, clusteroffset, readclusters, pbdest, bufoffset, buflen, buflen);

		} catch (Exception e) {
			throw new HsdException(0,"readFile f0 "+e.toString());
		}
		return readlen;
	}

	public void writeFile(int fid,int[] pclusters,int clusteroffset, int writeclusters, byte datatype, byte[] pbdatabuf, int bufoff, int writebuflen)
			throws IOException, HsdException {
		try{
		mfwcmd.directWriteSameData(fid, pclusters, clusteroffset, writeclusters, datatype, pbdatabuf, bufoff, writebuflen);
		}catch(Exception e){
			throw new HsdException(0,"writeFile f0 "+e.toString());
		}
	}
	
	public void flush() throws IOException {
	}

	public FatDirectory getAdfdir() {
		return m_adfDir;
	}

	
	/**
	 * Decodes the name with parseLfn and wraps it in a FatDirEntry with its cluster and offset;
	 * every failure, including a null result, surfaces as an IOException tagged f0.
	 */
	public FatDirEntry parseDirentry(FatDirectory parent, int dirEntryCluster, int entryOffset, byte[] pblfn, int bufoffset,byte lfns)throws IOException {
		if ((pblfn == null) ||(lfns==0))
			throw new IOException("parseDirentry bad argu");
		
		try{
			String tmpstr=parseLfn(pblfn, lfns, bufoffset);
			FatDirEntry entry=FatDirEntry.packDirEntry(tmpstr, dirEntryCluster, entryOffset, pblfn, lfns, parent);
			if (entry==null)
					throw new IOException("parseDirentry;packDirEntry fail");
			return entry;
			
		}catch(Exception e){
			throw new IOException("parseDirentry; f0; "+e.toString());
		}
		

	}

	/**
	 * Sizes a zeroed buffer for a name: one 64-byte entry for up to 8 UTF-8 bytes, otherwise one
	 * plus ceil((len-8)/55) entries. A 70-byte name gives (70-8+54)/55 = 2 continuations, so 3
	 * entries and 192 bytes. pinfo must hold at least two ints and receives the byte length and
	 * the entry count.
	 */
	public static byte[] allocMemoryForDirentry(String filename, int[] pinfo) throws IOException {
		if ( filename.length()==0 || (pinfo==null) ) throw new IOException("allocAndPackDirentry f0");
		
		int items=0;
		byte[] pblfn;
		int lfnlen;
		int namelen = checkMaxLfnLen(filename);

		if (namelen <= 8) {
			items = 1;
			lfnlen=64*items;
			pblfn = new byte[lfnlen];
			if (pblfn == null)
				throw new IOException("allocAndPackDirentry f3");
		} else {
			items = (namelen - 8 + 55 - 1) / 55 ;
			if ((items<=0) || (items>6))
				throw new IOException("allocAndPackDirentry f3.1");
			
			items += 1;
			lfnlen=64*items;
			pblfn = new byte[lfnlen];
			if (pblfn == null)
				throw new IOException("allocAndPackDirentry f4");			
		}
		
		for (int k=0;k<lfnlen;k++){
			pblfn[k]=0;
		}
		// Checked after the first entry is counted, so the total is capped at 6; with names capped
		// at 256 bytes the largest case is (248+54)/55 = 5 continuations, 6 entries, 384 bytes.
		if ( (items <=0) || (items>6) ) throw new IOException("allocAndPackDirentry f5");
		pinfo[0]=lfnlen;pinfo[1]=items;
	
		return pblfn;
	}
	/**
	 * Writes the UTF-8 name into pblfn and leaves the byte at bufoffset as it is; parseLfn later
	 * reads that byte's low nibble as the entry count minus one. lfns must be 1 to 6 and not below
	 * the number of continuations the name needs.
	 */
	public static void packLfn(String filename,byte[] pblfn,byte lfns,int bufoffset) throws HsdException{
		// construct one dirEntry
		
		if (pblfn == null || filename.length() == 0)
			throw new HsdException(0,"packLfn f0 ");
		if (lfns<=0 || lfns>6)
			throw new HsdException(0,"packLfn f1 ");
		
		byte[] pbname;
		int namelen;
		try {
			pbname = filename.getBytes("UTF-8");
			namelen = pbname.length;
		} catch (UnsupportedEncodingException ex) {
			throw new HsdException(0," packLfn f2 "+ex.toString());
		}
		if (namelen>256){
			throw new HsdException(0," packLfn f3 ");
		}

		// The length is stored big-endian in two bytes; with the 256-byte cap the high byte is 0
		// or 1.
		pblfn[bufoffset+1]=(byte)( (namelen&0xff00L)>>8 );
		pblfn[bufoffset+1+1]=(byte)( namelen&0xff);
	
		int items;
	
		if (namelen <= 8) {
			items = 1;
		} else {
			items = (namelen - 8 + 55 - 1) / 55 ;
			if (lfns<items||items<0) {
				throw new HsdException(0," packLfn f4 ");
			}
		}
		
		// The first entry takes up to 8 name bytes at offset 3, after the tag byte and the two
		// length bytes.
		int eachlen = Math.min(8, namelen);
		int k;
		int destRdOffset=bufoffset+3;
		for (k = 0; k < eachlen; k++) {
			pblfn[destRdOffset + k] = pbname[k];
		}		
		
		namelen -= eachlen;
		if (namelen < 0)
			throw new HsdException(0," packLfn f6 ");
		
		if (namelen > 0) {
			int srcnameoffset = 8;
			int m;
			destRdOffset=bufoffset+64;
			// each following 64-byte entry: tag byte, up to 55 name bytes, 8 trailing bytes
			for (m = 0; m < items; m++) {
				int destRdOffset1=destRdOffset+1;
				
				// The tag's low nibble is the 1-based continuation index, which parseLfn checks
				// against its loop counter.
				pblfn[destRdOffset]= (byte) (0x70|(m+1) );
				
				eachlen = Math.min(55, namelen);
				for (k = 0; k<eachlen ; k++) {
					pblfn[destRdOffset1+k] = pbname[srcnameoffset + k];
				}

				namelen -= eachlen;
				srcnameoffset += eachlen;
				// Skips the 8 trailing bytes; only the last continuation can carry fewer than 55
				// bytes, so each following entry starts 64 bytes on.
				destRdOffset1+=eachlen+8;
				destRdOffset=destRdOffset1;
			}
		}
		if (namelen != 0)
			throw new HsdException(0," packLfn f5 ");
	}

	/**
	 * Reverses packLfn: checks that the first byte's low nibble plus one equals lfns, reads the
	 * big-endian length, copies up to 8 bytes from offset 3, then up to 55 bytes from each of the
	 * lfns-1 following 64-byte entries. Example: length 70 with lfns 3 copies 8, 55 and 7 bytes.
	 */
	public static String parseLfn(byte[] pblfn, int lfns, int bufoffset) throws IOException,HsdException {
		String name;
		if (pblfn == null)
			throw new IOException("parseLfn f -2");

		byte tmptag=(byte)(pblfn[bufoffset+0]&0xf);
		
		tmptag++;
		if (tmptag != lfns)
			throw new IOException("parseLfn f -1");
		
		int namelen = (pblfn[bufoffset+1] & 0xff)<<8;
		namelen|=pblfn[ bufoffset + 1 + 1] & 0xff;
		
		if (namelen>256 || namelen<0)
			throw new IOException( String.format("parseLfn bad namelen=%d ",namelen) );
		
		byte[] pbname = new byte[namelen];
		if (pbname == null)
			throw new IOException("parseLfn f3");
	
		int srcRdOffset=bufoffset+3;
		int eachlen = Math.min(8, namelen);		
		int k;
		for (k = 0; k <eachlen; k++) {
			pbname[k] = pblfn[srcRdOffset + k];
		}

		namelen -= eachlen;
		// lfn fragments
		if (namelen > 0 ) {
			int n = lfns-1;
			int destnameoffset=8;
			srcRdOffset=bufoffset+64;
			
			int m;
			for (m=0;m<n;m++){
				int tmp=pblfn[srcRdOffset];

				tmp&=0xf;				
				if (tmp!=m+1) throw new IOException(" parseLfn f4 lfn prefix dismatch ");

				int srcRdOffset1=srcRdOffset+1;
				eachlen = Math.min(55, namelen);

				for (k = 0; k<eachlen ; k++ ) {
					pbname[destnameoffset+k] = pblfn[srcRdOffset1 + k];
				}
				namelen -= eachlen;
				srcRdOffset1+=(eachlen+8);				
				destnameoffset+=eachlen;
				srcRdOffset=srcRdOffset1;
			}
		}

		// A non-zero value here means lfns-1 continuation entries were too few for the stored
		// length.
		if (namelen != 0)
			throw new IOException(" parseLfn f5 ");

		name=new String(pbname,"UTF-8");
		// A stored length of 0 decodes to an empty name and is rejected here.
		if (name.length()==0) throw new IOException("parseLfn f6; bad name");
		
		return name;
	}

	/**
	 * Makes the same firmware call as readDir, but takes readclusters as an int.
	 */
	public int listDir(int[] pclusters, int clusteroffset, int readclusters, byte[] pbdest, int bufoffset, int buflen)
			throws IOException, HsdException {
		try {
			return mfwcmd.listDirentries(pclusters, clusteroffset, readclusters, pbdest, bufoffset, buflen);
		} catch (Exception e) {
			throw new HsdException(0,"listDir f0 "+e.toString());
		}
	}

	public final Fat32 getFat(){
		return m_fat32;
	}


	/**
	 * Counts used clusters by scanning the whole FAT in batches of at most m_MaxTransferClusters,
	 * so pbtmp must hold that many clusters. A value above zero at any 4-byte step counts as
	 * occupied. Free bytes are (data clusters minus occupied) times sectors per cluster times 512;
	 * for example, 100 free clusters of 8 sectors give 409600.
	 */
	public long getAvailableSize(byte[] pbtmp, int buflen) throws IOException, HsdException {	
		if (pbtmp==null || buflen<m_disk.mdiskInfo.mclustersize*m_disk.m_MaxTransferClusters )
			 throw new IOException("getAvailableSize 0");
		
		 int[] pclus=new int[3];
		int occupyClu=0;
		int readclus;
		for (int clu = 0; clu < m_disk.mdiskInfo.mtotalFATClusters; clu+=readclus) {
			// Fills three consecutive cluster numbers starting at clu, whatever the batch size.
			for (int k = 0; k < 3; k++) {
				pclus[k] = clu+k;
			}
			// The last batch is shortened: 5 FAT clusters with a limit of 2 are read as 2, 2 and
			// 1.
			readclus=Math.min(m_disk.m_MaxTransferClusters, m_disk.mdiskInfo.mtotalFATClusters - clu) ;
			int tmp=mfwcmd.readFat(pclus, 0, (byte) readclus, pbtmp, 0, buflen);
			// A short read aborts the count, since the scan below treats every byte of the batch
			// as read.
			if (tmp!=m_disk.mdiskInfo.mclustersize * readclus) throw new IOException("getAvailableSize 1");
			for (int offset=0; offset<m_disk.mdiskInfo.mclustersize * readclus; offset+=4){
				long tmpval=MyUtility.parseBytesToDwordLE_ex(pbtmp, offset);
				if (0L<tmpval) occupyClu++;
			}
		}
		
		long free=(long) m_disk.mdiskInfo.mtotalDataClusters-occupyClu;
		return m_disk.mdiskInfo.msectorPerClu*free*512L;

	} 
	
	
	/**
	 * Throws FatException 10004 when setAdfDir has bound no table; otherwise hands both flags to
	 * syncFat.
	 */
	public void syncDev(boolean forcesyncall,boolean doublecheck) throws Exception{
		if (m_fat32==null) throw new FatException(10004, "fatCoherence f0");
		m_fat32.syncFat(forcesyncall,doublecheck);
	}
	public void invalidateCache(boolean needsync) throws Exception{
		 m_fat32.invalidateCache(needsync);

	}
	/**
	 * Reloads the cache over the disk's full FAT cluster count, whereas initFat uses the count
	 * passed to it.
	 */
	public void cacheInFat() throws Exception{
		m_fat32.cacheIn( m_disk.mdiskInfo.mtotalFATClusters);
	}
	
	public void __debug_(){
	}
	
	/**
	 * Passes the root directory's cluster chain to the table's guard; needs both to have been
	 * bound by setAdfDir.
	 */
	public void setAdfChain() throws Exception{
		int[] ptmp=m_adfDir.getAdfCluChain();
		m_fat32.m_guard.setAdfChain(ptmp);

	}

	public void testFat() throws Exception{
		
		m_fat32.testFatStability();
	}

	
	/**
	 * Measures the name in UTF-8 bytes, not characters: 200 two-byte characters make 400 bytes and
	 * are rejected, since the limit is 256 bytes.
	 */
	public static int checkMaxLfnLen(String filename) {
		int namelen;
		try {
			namelen = filename.getBytes("UTF-8").length;
		} catch (Exception ex) {
			throw new RuntimeException("checkMaxLfnLen f1 "+ex.toString());
		}
		if (namelen>256){
			throw new RuntimeException(String.format("checkMaxLfnLen bad namelen=%d ",namelen) );
		}		
		return namelen;
	}
}
