/*
 * Holds one directory entry as a byte record plus in-memory flags, and reads or writes fixed
 * fields of that record. The static factories pack the name with FatDevice.packLfn and wrap the
 * array, and createDirEntry222 also writes the id, size, role, date and cluster fields. Accessors
 * decode the same offsets with parseBytesToDword. Setters mark the entry dirty, and sync passes
 * the record to the parent FatDirectory's updateEntry only while it is dirty. After
 * setDeleteFlag(true), many setters and accessors throw, and at most one FatFile is attached,
 * either lazily by getFile or by bindFile.
 */
package com.midavan.XC2fat32;

import com.ecom.xhsd3.HsdException;
import com.midavan.common.MyUtility;
import com.midavan.sha.SHA256Digest;

import java.io.UnsupportedEncodingException;

public class FatDirEntry  
{
	public static final byte cluOff = 0;
	public static final byte entryOff = cluOff + 1;
	public static final byte bufOff = entryOff + 1;
	public static final byte lfnsOff = bufOff + 1;
	
	/**
	 * Inclusive file id bounds, 65536 to 4294967294; the upper bound exceeds int range, so
	 * getFileId would return it as a negative int.
	 */
	public static final long FileIdMin = 65536;
	public static final long FileIdMax = 4294967294L;
	private String m_fileName;
	private int m_dirEntryCluster;
	private int m_entryOffset;
	/**
	 * Entry record: byte 0 holds lfns-1, byte 11 the type, 12-15 file id, 16-19 size, 20 encrypt
	 * flag, 21-24 key id digest prefix, 25-28 creator role, 29-32 create date, 33-36 modifier
	 * role, 37-40 modified date, 41-44 start cluster, 45-48 file header cluster.
	 */
	private byte[] m_pbLfndata;
	/**
	 * Set by setLength, setLastModified and setStartCluster; sync writes the record back only
	 * while this is true.
	 */
	private boolean m_dirty;
	private byte m_lfns;
	private FatDirectory m_parent;
	/**
	 * FatFile bound to this entry, created by getFile or supplied by bindFile; once set, neither
	 * replaces it.
	 */
	private FatFile m_selffile;
	private boolean m_isDeleted;
	private boolean m_isInusing;

	/**
	 * Keeps the caller's array itself, so later writes through either reference change this entry;
	 * a new entry starts clean, not deleted and not in use.
	 */
	public FatDirEntry(String name, int dirEntryCluster, int entryOffset, byte[] pblfn, byte lfns, FatDirectory parent) {
		this.m_fileName = name;
		this.m_dirEntryCluster = dirEntryCluster;
		this.m_entryOffset = entryOffset;
		this.m_pbLfndata = pblfn;
		this.m_dirty = false;
		this.m_pbLfndata = pblfn;
		this.m_lfns = lfns;
		this.m_parent = parent;
		this.m_selffile = null;
		this.m_isDeleted = false;
		this.m_isInusing = false;
	}

	/**
	 * Preconditions: pblfn non-null, lfns 1 to 6, pbasa exactly 20 bytes (only its length is
	 * checked), keyId non-null, and pbdateinfo at least 4 bytes, which become both the create and
	 * modified dates.
	 */
	public static FatDirEntry createDirEntry222(int filesize, int fileid, byte fileattr, byte[] pbdateinfo, byte[] pbasa, int fhcluster,
			int startcluster, String filename,String keyId, int RoleID, boolean isEncrypted, int dirEntryCluster, int entryOffset, byte[] pblfn,
			byte lfns, FatDirectory parent) throws RuntimeException, HsdException {
		if (pblfn == null) {
			throw new RuntimeException("createDirEntry; bad argu ");
		}
		if ((lfns <= 0) || (lfns > 6)) {
			throw new RuntimeException("createDirEntry; bad lfns argu ");
		}
		if (20 != pbasa.length) {
			throw new RuntimeException("createDirEntry; bad argu ");
		}
		// The subtraction binds before the mask, so lfns 3 stores 2 and lfns 6 stores 5 in byte 0.
		byte tmp = (byte) (lfns - 1 & 0xF | 0x0);
		pblfn[0] = tmp;

		pblfn[11] = fileattr;
		
		int i=0;
		FatDevice.packLfn(filename, pblfn, lfns, 0);

		long tmpUl = fileid;
    	if (!MyUtility.packDwordToBytes(tmpUl, pblfn, 12))
    	{
    		throw new RuntimeException("createDirEntry; fileid packDwordToBytes fail "); 
       	}
		
		tmpUl = filesize;
    	if (!MyUtility.packDwordToBytes(tmpUl, pblfn, 16))
    	{
    		throw new RuntimeException("createDirEntry; filesize packDwordToBytes fail "); 
       	}
    	
		// Either an explicit request or any non-empty key id sets the encrypt flag read by
		// getEncryptFlag.
		if(isEncrypted || (keyId.length() > 0))
		{
			pblfn[20]=1;
		}
		
		if (keyId.length() > 0)
		{
			byte[] pbkeyId=null;
			
			try{
				pbkeyId = keyId.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException ex)
			{
				throw new HsdException(0, " createDirEntry222 f1 "+ex.toString());
			}
			
			// The limit is on UTF-8 bytes, not characters, so 40 three-byte characters (120 bytes)
			// are rejected.
			if (pbkeyId.length > 100)
			{
				throw new HsdException(0, "createDirEntry222 keyIdLen > 100 f2");
			}
			
			byte[] byDigest = new byte[32];
			
			try {
				SHA256Digest oSHA256Digest = new SHA256Digest();
				oSHA256Digest.update(pbkeyId, 0, pbkeyId.length);
				oSHA256Digest.doFinal(byDigest, 0);
			}
			catch (Exception ex)
			{
				throw new HsdException(0, "createDirEntry222 keyId SHA256Digest fail ");
			}

			// first 4 bytes of the key id digest
			for (i = 0; i < 4; i++)
			{
				pblfn[21 + i]=byDigest[i];
			}
		}
	
    	// A new entry records the same role as creator (25-28) and last modifier (33-36).
    	tmpUl = RoleID;
    	if (!MyUtility.packDwordToBytes(tmpUl, pblfn, 25))
    	{
    		throw new RuntimeException("createDirEntry; CreateRoleID packDwordToBytes fail "); 
       	} 
    	
    	tmpUl = RoleID;
    	if (!MyUtility.packDwordToBytes(tmpUl, pblfn, 33))
    	{
    		throw new RuntimeException("createDirEntry; ModifiedRoleID packDwordToBytes fail "); 
       	} 
    	
		System.arraycopy(pbdateinfo, 0, pblfn, 29, 4);
		System.arraycopy(pbdateinfo, 0, pblfn, 37, 4);
		
		
		tmpUl = fhcluster;
    	if (!MyUtility.packDwordToBytes(tmpUl, pblfn, 45))
    	{
    		throw new RuntimeException("createDirEntry; packDwordToBytes fail "); 
       	}
		
		tmpUl = startcluster;
    	if (!MyUtility.packDwordToBytes(tmpUl, pblfn, 41))
    	{
    		throw new RuntimeException("createDirEntry; packDwordToBytes fail "); 
       	}    	
		FatDirEntry result = new FatDirEntry(filename, dirEntryCluster, entryOffset, pblfn, lfns, parent);

		if (result == null) {
			throw new RuntimeException("createDirEntry; alloc fail");
		}
		return result;
	}
	
	/**
	 * Only packs the name; the id, size, date and cluster fields keep whatever the caller's array
	 * already holds.
	 */
	public static FatDirEntry packDirEntry(String filename, int dirEntryCluster, int entryOffset, byte[] pblfn,
			byte lfns, FatDirectory parent) throws RuntimeException, HsdException {
		if (pblfn == null) {
			throw new RuntimeException("packDirEntry; bad argu ");
		}
		if ((lfns <= 0) || (lfns > 6)) {
			throw new RuntimeException("packDirEntry; bad lfns argu ");
		}

		FatDevice.packLfn(filename, pblfn, lfns, 0);

		FatDirEntry result = new FatDirEntry(filename, dirEntryCluster, entryOffset, pblfn, lfns, parent);

		if (result == null) {
			throw new RuntimeException("packDirEntry; alloc fail");
		}
		return result;
	}

	public void ___fat32_0dummy() {
	}

	// / <summary>
	// / is entry used yet
	// / </summary>
	// / <returns></returns>
	public boolean isInusing() {
		return m_isInusing;
	}

	// / <summary>
	// / set entry used flag
	// / </summary>
	// / <param name="flg"></param>
	// / <returns></returns>
	public void setUseFlag(boolean flg) {
		this.m_isInusing = flg;
	}

	// attribute values 1..3 denote directories
	public boolean isDirectory() {
		byte tmp = m_pbLfndata[11];
		// Types 1, 2 and 3 count as directories; every other value, including 0 and negatives, is
		// a file.
		return ((1 <= tmp) && (tmp <= 3));
	}

	public boolean isSpecificDirectory(byte which) {
		return (which == m_pbLfndata[11]);
	}

	// / <summary>
	// / set file size
	// / </summary>
	// / <param name="length"></param>
	// / <returns></returns>
	public void setLength(long length) throws RuntimeException {
		if (!isFileValid()) {
			throw new RuntimeException("FatDirEntry.setLength file is deleted f0 ");
		}

		// Values outside 0 to 104857600 throw before anything is written, so the stored size is
		// left unchanged.
		if ((length < 0) || (length > 104857600L)) {
			throw new RuntimeException("FatDirEntry.setLength file size too big");
		}
		if (!MyUtility.packDwordToBytes(length, m_pbLfndata, 16)) {
			throw new RuntimeException("FatDirEntry.setLength f0");
		}
		// Reads the field back and compares, so a packing that stores a different value throws
		// instead of marking the entry dirty.
		long[] psize = new long[2];

		if (!parseBytesToDword(psize, m_pbLfndata, 16)) {
			throw new RuntimeException("FatDirEntry.setLength f1");
		}
		if (psize[0] != length) {
			throw new RuntimeException("FatDirEntry.setLength dismatch panic");
		}
		this.m_dirty = true;
	}

	// / <summary>
	// / get file length
	// / </summary>
	// / <returns></returns>
	public int getLength() {
		long[] psize = new long[2];
		if (!parseBytesToDword(psize, m_pbLfndata, 16)) {
			return -1;
		}
		// setLength's range keeps a stored size inside int range; -1 is only returned when parsing
		// fails.
		return (int) psize[0];
	}

	public int getFileheaderCluster() {

		long[] ptmp = new long[2];
		if (!parseBytesToDword(ptmp, m_pbLfndata, 45)) {
			return -1;
		}
		return (int) ptmp[0];
	}

	public int getFileId() {
		long[] ptmp = new long[2];
		if (!parseBytesToDword(ptmp, m_pbLfndata, 12)) {
			return -1;
		}
		// Unsigned dwords above 2147483647 wrap, e.g. a stored 4294967294 comes back as -2.
		return (int) ptmp[0];
	}

	// / <summary>
	// / get file start cluster directly
	// / </summary>
	// / <returns></returns>
	public int getStartCluster() {
		if (!isFileValid()) {
			throw new RuntimeException("FatDirEntry.getStartCluster file is deleted f0 ");
		}
		long[] ptmp = new long[2];
		if (!parseBytesToDword(ptmp, m_pbLfndata, 41)) {
			return -1;
		}
		return (int) ptmp[0];
	}

	// / <summary>
	// / get entry info
	// / </summary>
	// / <returns></returns>
	public EntryInfo getEntryInfo() throws RuntimeException {
		EntryInfo info = new EntryInfo();
		if (info == null) {
			throw new RuntimeException("getEntryInfo; alloc fail");
		}
		info.dirEntryCluster = this.m_dirEntryCluster;
		info.entryOffset = this.m_entryOffset;
		info.pbLfndata = this.m_pbLfndata;
		info.lfns = this.m_lfns;
		// Validates the state as it is copied; the returned info shares the live record array
		// rather than a copy.
		if ((info.lfns <= 0) || (info.lfns > 6)) {
			throw new RuntimeException("getEntryInfo; f0");
		}
		if (info.pbLfndata == null) {
			throw new RuntimeException("getEntryInfo; f1");
		}
		// Entry offsets must be multiples of 64: 128 passes, 100 throws.
		if (info.entryOffset % 64 != 0) {
			throw new RuntimeException("getEntryInfo; f2");
		}
		return info;
	}

	/**
	 * Copies the four raw modified-date bytes at 37; pbtmp must hold at least 4 bytes.
	 */
	public void getLastModified(byte[] pbtmp) {
		pbtmp[0] = m_pbLfndata[37];
		pbtmp[1] = m_pbLfndata[37 + 1];
		pbtmp[2] = m_pbLfndata[37 + 2];
		pbtmp[3] = m_pbLfndata[37 + 3];
	}

	public boolean setLastModified(byte[] pbdata) {
		boolean result = false;
		if (!isFileValid()) {
			throw new RuntimeException("FatDirEntry.setLastModified file is deleted f0 ");
		}
		if (pbdata != null) {
			m_pbLfndata[37] = pbdata[0];
			m_pbLfndata[37 + 1] = pbdata[1];
			m_pbLfndata[37 + 2] = pbdata[2];
			m_pbLfndata[37 + 3] = pbdata[3];
			this.m_dirty = true;
			result = true;
		}
		return result;
	}

	/**
	 * Returns the entry's own array and stores the lfns count in pinfo[0]; writes through the
	 * result bypass the dirty flag.
	 */
	final public byte[] getRawData(int[] pinfo) {
		if (!isFileValid()) {
			throw new RuntimeException("FatDirEntry.getRawData file is deleted f0 ");
		}
		pinfo[0] = m_lfns;
		return m_pbLfndata;
	}

	public void ___fat32_dummy() {
	}

	// / <summary>
	// / is file marked as deleted
	// / </summary>
	// / <returns></returns>
	public boolean isDeleted() {
		return m_isDeleted;
	}

	// / <summary>
	// / set deleted flag
	// / </summary>
	// / <returns></returns>
	public boolean setDeleteFlag(boolean flg) {
		// Once deleted, any further call throws, so deletion cannot be undone through this method;
		// the new flag is returned.
		if (m_isDeleted) {
			throw new RuntimeException("FatDirEntry.setDeleteFlag file is deleted f0 ");
		}

		this.m_isDeleted = flg;
		return flg;
	}

	public boolean isFile() {

		if (!isFileValid()) {
			throw new RuntimeException("FatDirEntry.isFile file is deleted f0 ");
		}

		return !isDirectory();
	}

	boolean setStartCluster(int startCluster) {
		boolean result = true;
		if (!isFileValid()) {
			throw new RuntimeException("FatDirEntry.setStartCluster file is deleted f0 ");
		}
		if (startCluster > 1617920) {
			// Thrown explicitly, so the limit holds even when Java assertions are disabled.
			throw new AssertionError();
		}
		long clu = startCluster;
		if (!MyUtility.packDwordToBytes(clu, m_pbLfndata, 41)) {
			result = false;
		} else {
			this.m_dirty = true;
		}
		return result;
	}

	public String toString() {
		return getClass().getSimpleName() + " [name=" + this.m_fileName + "]";
	}

	public void ___entry2_dummy() {
	}

	// / <summary>
	// / get self name
	// / </summary>
	// / <returns></returns>
	public String getName() {
		return this.m_fileName;
	}

	public FatDirectory getParent() throws RuntimeException {
		if (!isFileValid()) {
			throw new RuntimeException("FatDirEntry.getParent file is deleted f0 ");
		}
		// Only type 1 may have no parent; any other type throws when the parent is null.
		if (1 != m_pbLfndata[11]) {
			if (this.m_parent == null) {
				throw new RuntimeException(" non MF, null parent");
			}
		}
		return this.m_parent;
	}

	// / <summary>
	// / get file type
	// / </summary>
	// / <returns></returns>
	public byte getFiletype() {
		byte tmp = m_pbLfndata[11];
		return tmp;
	}

	@SuppressWarnings("null")
	public FatFile getFile(Fat32 fat, boolean iscreateNew) throws HsdException, Exception {
		if (!isFileValid()) {
			throw new RuntimeException("FatDirEntry.getFile file is deleted f0 ");
		}
		if (isDirectory()) {
			throw new RuntimeException("FatDirEntry;getFile is dir");
		}
		// The FatFile is built once on first request and reused; iscreateNew only matters on that
		// first call.
		if (this.m_selffile == null) {
			FatFile file = FatFile.alllocFatFile(fat, this, iscreateNew);
			this.m_selffile = file;
		}
		return this.m_selffile;
	}

	public boolean isFileBinded() {
		return this.m_selffile != null;
	}

	public boolean bindFile(FatFile file) {
		boolean result = false;
		if (!isFileValid()) {
			throw new RuntimeException("FatDirEntry.bindFile file is deleted f0 ");
		}
		// Binds only when nothing is bound yet; a second bind or a null file returns false.
		if ((file != null) && (this.m_selffile == null)) {
			this.m_selffile = file;
			result = true;
		}
		return result;
	}

	// / <summary>
	// / get clusterchain
	// / </summary>
	// / <param name="fat"> the FAT to build the chain on</param>
	// / <returns></returns>
	public ClusterChain getFileClusterChain(Fat32 fat) throws HsdException, Exception {
		if (!isFileValid()) {
			throw new RuntimeException("FatDirEntry.getFileClusterChain file is deleted f0 ");
		}

		ClusterChain chain = null;
		// A null fat yields a null chain; otherwise the chain starts at the stored start cluster.
		if (null != fat) {

			FatFile selffile = this.m_selffile;
			if (selffile != null) {

				selffile.getChain();
			}

			int start = getStartCluster();
			chain = new ClusterChain(fat, start);
		}
		return chain;
	}

	// / <summary>
	// / sync directory entry changes when necessary
	// / </summary>
	public void sync(boolean isclosefile) throws RuntimeException, HsdException {
		if (!isFileValid()) {
			throw new RuntimeException("FatDirEntry.sync file is deleted f0 ");
		}
		if (this.m_parent == null) {
			throw new RuntimeException("FatDirEntry; sync null parent panic f2");
		}

		if (this.m_dirty) {
			int id = getFileId();
			byte type = getFiletype();
			// Only types 4 to 15 can be written back, so a dirty directory entry (types 1 to 3)
			// throws here.
			if (4 > type || type > 15)
				throw new RuntimeException("FatDirEntry; badtype");
			this.m_parent.updateEntry(isclosefile, id, this.m_dirEntryCluster, this.m_entryOffset, this.m_pbLfndata,
					this.m_lfns);
		}
	}

	// / <summary>
	// / print self content
	// / </summary>
	// / <param name="prefix"></param>
	public void printDirentry(String prefix) {
	}

	public void ___private_dummy() {
	}

	public boolean getRawDateTime(int[] pvalues) {
		boolean result = false;
		if (pvalues != null) {
			long[] pdate = new long[2];

			// High half is the date (bits 15-9, 8-5, 4-0), low half the time with seconds stored
			// halved; e.g. 0x5A21 gives 45, 1, 1 and 0x53CA gives 10, 30, 20.
			if (parseBytesToDword(pdate, m_pbLfndata, 37)) {
				int tmp = (int) ((pdate[0] >> 16) & 0xFFFF);
				int val = (tmp & 0xFE00) >> 9;
				pvalues[0] = val;

				val = (tmp & 0x01E0) >> 5;
				pvalues[1] = val;

				val = tmp & 0x001F;
				pvalues[2] = val;

				tmp = (int) (pdate[0] & 0xFFFF);
				val = (tmp & 0xF800) >> 11;
				pvalues[3] = val;

				val = (tmp & 0x07E0) >> 5;
				pvalues[4] = val;

				val = (tmp & 0x001F) * 2;
				pvalues[5] = val;
				result = true;
			}
		}
		return result;
	}

	/**
	 * Formats the same fields as getRawDateTime, e.g. "45/1/1_10:30:20_"; returns "" only when the
	 * parse fails.
	 */
	public String parseDateTime() {
		long[] ptime = new long[2];

		if (!parseBytesToDword(ptime, m_pbLfndata, 37)) {
			return "";
		}
		String tmpstr = "";
		int tmp = (int) ((ptime[0] >> 16) & 0xFFFF);
		int val = (tmp & 0xFE00) >> 9;
		tmpstr += val + "/";

		val = (tmp & 0x01E0) >> 5;
		tmpstr += val + "/";

		val = tmp & 0x001F;
		tmpstr += val + "_";

		tmp = (int) (ptime[0] & 0xFFFF);
		val = (tmp & 0xF800) >> 11;
		tmpstr += val + ":";

		val = (tmp & 0x07E0) >> 5;
		tmpstr += val + ":";

		val = (tmp & 0x001F) * 2;
		tmpstr += val + "_";

		return tmpstr;
	}

	// reads 4 bytes big-endian as an unsigned dword
	private boolean parseBytesToDword(long[] pdata, byte[] pbbuffer, int offset) {

		boolean result = false;
		// Fails only for a null buffer or negative offset; pdata is left untouched then.
		if ((pbbuffer == null) || (offset < 0)) {
		} else {
			long val = 0;
			// Big-endian: bytes 00 00 01 02 shift by 24, 16, 8 and 0, giving 258; masking with
			// 0xFF keeps bytes like 0xFF from sign-extending.
			for (int i = 24, k = 0; k < 4; k++, i -= 8) {
				int offset1 = offset++;

				long tmp = (pbbuffer[offset1] & 0xFFL) << i;
				val |= tmp;
			}
			pdata[0] = val;
			result = true;
		}
		return result;
	}

	private boolean isFileValid() {
		return !m_isDeleted;
	}
	
	public boolean getEncryptFlag()
	{
		// True only for exactly 1; any other byte value reads as unencrypted.
		return (m_pbLfndata[20]==1);
	}
	
    public int getCreateRoleID() {
		long[] ptmp = new long[2];
		if (!parseBytesToDword(ptmp, m_pbLfndata, 25)) {
			return -1;
		}
		return (int)ptmp[0];
	}
    
    public int getModifiedRoleID() {
		long[] ptmp = new long[2];
		if (!parseBytesToDword(ptmp, m_pbLfndata, 33)) {
			return -1;
		}
		return (int)ptmp[0];
	}

	public void getCreateTime(byte[] pbtmp) {
		pbtmp[0] = m_pbLfndata[29];
		pbtmp[1] = m_pbLfndata[29+1];
		pbtmp[2] = m_pbLfndata[29+2];
		pbtmp[3] = m_pbLfndata[29+3];
	}
	
	/**
	 * Copies the first four SHA-256 bytes of the key id written by createDirEntry222; entries
	 * without a key id keep whatever was in bytes 21-24.
	 */
	public void getKeyIDMac(byte[] pbtmp) {
		pbtmp[0] = m_pbLfndata[21];
		pbtmp[1] = m_pbLfndata[21+1];
		pbtmp[2] = m_pbLfndata[21+2];
		pbtmp[3] = m_pbLfndata[21+3];
	}
}
