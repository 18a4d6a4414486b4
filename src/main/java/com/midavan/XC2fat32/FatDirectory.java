/*
 * Represents one directory on the device as a bounded name-to-entry cache backed by the
 * directory's cluster chain. Lookups first check mFilenameMap. Otherwise they read the chain in
 * batches of at most m_MaxTransferClusters clusters into one shared scratch buffer, walk the
 * 64-byte entry slots, and cache what matches. Listing, counting and index-based name lookup use
 * the same batch loop with their own parsers. Creating a file finds a run of free slots or grows
 * the chain by a cluster, derives a file id from the slot's cluster and offset, and takes a data
 * cluster from the FAT. Deletion drops the cache entry, removes the on-disk entry through the
 * device and frees the file's chain.
 */
package com.midavan.XC2fat32;

import com.ecom.xhsd3.HsdException;
import com.midavan.common.MyLogger;
import com.midavan.common.MyUtility;
import com.midavan.sfs3.EmptyDirentrySlots;
import com.midavan.sfs3.EmptyFileSlots;
import com.midavan.sfs3.NewFile;
import com.midavan.sfs3.SfsCommon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Instances come from createFatDirectory, which allocates the scratch buffer and cluster chain for
 * a directory entry. Every disk scan reuses that single buffer, so it only ever holds the batch
 * read by the most recent scan.
 */
public class FatDirectory {
	public void ___tests_dummy(){}
	/**
	 * Gives access to the FAT allocator and, through m_device, to every directory read and write
	 * made here.
	 */
	private  Fat32 mFat;
	/**
	 * Cluster chain of this directory; each scan asks it for the current cluster list before
	 * walking.
	 */
	private final ClusterChainDirectory mDir; 
	/**
	 * Name-to-entry cache filled by searches and iteration; addFileEntry refuses duplicate names
	 * and evicts entries once the size reaches kMaxCaches.
	 */
	private HashMap<String, FatDirEntry> mFilenameMap;
	/**
	 * Entry describing this directory itself; sync writes it back and unlinkDirEntry refuses to
	 * delete it.
	 */
	private FatDirEntry mSelfentry;
	/**
	 * Scratch buffer shared by all scans; each listDir or readDir call overwrites it, so anything
	 * kept must be copied out (as allocAndAddtoCache does) before the next batch.
	 */
	private byte[] mpbtmpDataBuf;
	/**
	 * Length of mpbtmpDataBuf, passed to each device read as the buffer limit.
	 */
	private int mDatabuflen;
	/**
	 * Cache size at which addFileEntry starts evicting before inserting.
	 */
	public static final int kMaxCaches=200; 
	

	/* public method */
	public FatDirectory (Fat32 fat, ClusterChainDirectory dir, HashMap<String, FatDirEntry> filenameMap , HashMap<String, FatDirectory> dirnameMap , FatDirEntry selfentry, byte[] pbtmpbuf, int dirbufsize) 	{
		mFat = fat;
		mDir = dir;
		mFilenameMap =filenameMap;
		mSelfentry =selfentry;
		mpbtmpDataBuf=pbtmpbuf;
		mDatabuflen=dirbufsize;
	}
	
	/**
	 * Returns null when fat is null and throws IOException when self is not a directory. Otherwise
	 * it allocates a dirbufsize scratch buffer and an empty cache. No entries are read until the
	 * first lookup.
	 */
	public static FatDirectory createFatDirectory(Fat32 fat, FatDirEntry self, int dirbufsize) throws HsdException, Exception {
		FatDirectory fdir = null;
		if(fat==null) {		
			return fdir;
		}
		byte[] pbtmp = new byte[dirbufsize];
		if(pbtmp==null) {		
			return fdir;
		}
		ClusterChainDirectory storage = createChainInfo(self, fat); 
		HashMap<String, FatDirEntry> filenameMap = new HashMap<String, FatDirEntry>();
		HashMap<String, FatDirectory> dirnameMap = new HashMap<String, FatDirectory>();
		if (filenameMap == null || dirnameMap == null ) {
			throw new IOException("createFatDirectory; alloc map fail");
		}
		FatDirectory fatdir = new FatDirectory(fat, storage, filenameMap, dirnameMap, self, pbtmp, dirbufsize);
		if (fatdir == null ) {
			throw new IOException("createFatDirectory; alloc FatDirectory fail");
		}	
		return fatdir;
	}
	

	
	/**
	 * Rejects an ADF size that is not a whole number of clusters: 8192 with 4096-byte clusters
	 * passes, 6000 fails. It then builds the directory for root with a tmpdirbufsize buffer.
	 */
	public static FatDirectory initAdfDir(	FatDirEntry root, Fat32 fat, String dirName, 	int clusterSize, 	int startFileId, 	int adfclu, 	int adfsize, int tmpdirbufsize) throws HsdException,Exception {
		if(adfsize%clusterSize !=0) {
			throw new IOException("initAdfDir f0");
		}
		byte[] pblfn = new byte[64];		
		for(int k=0;k<64;++k) pblfn[k]=0;
		FatDirectory dir222 = createFatDirectory(fat, root, tmpdirbufsize) ;
		if (dir222==null) {
			throw new IOException("initAdfDir alloc fail ");
		}
		return dir222;
	}
	
	/**
	 * Scans pbbuf in fixed 64-byte steps for the first slot whose byte 11 is 2 and whose dword at
	 * offset 12 is 5. It copies that one slot and builds the root entry from it. len must be a
	 * multiple of 64, and no match throws "ADF not found".
	 */
	public static FatDirEntry parseAdfDirentry(	byte[] pbbuf,int len)throws IOException, HsdException {
		FatDirEntry root = null;
		if(len%64!=0 || pbbuf==null) {
			throw new IOException("parseAdfDirentry f0");
		}
		byte[] pblfn =null ;
		long [] ptmpv=new long[2];
		int off = 0;
		// off is declared outside the loop so that after the break it still holds the matched
		// slot's offset, which createDirEntry222 receives as the entry location.
		for( off=0;off<len;off+=64) {
			if( 2==pbbuf[off+11]) {			
				MyUtility.parseBytesToDword(ptmpv, pbbuf, off+12);
				if(ptmpv[0]==5L) {								
					pblfn = new byte[64] ;
					if(pblfn==null) {
						throw new IOException("parseAdfDirentry f1");
					}
					System.arraycopy(pbbuf, off, pblfn, 0, 64);
					break;
				}
			}
		}		
		if(pblfn==null) {
			throw new IOException("parseAdfDirentry ADF not found");	
		} 
		// The size is read from the copied slot, so offset 16 is relative to the slot start, not
		// to pbbuf.
		MyUtility.parseBytesToDword(ptmpv, pblfn, 16);
		int adfsize  = (int)ptmpv[0];
		root = FatDirEntry.createDirEntry222(adfsize,
				5, (byte)2, SfsCommon.g_pbCommonDate, SfsCommon.g_pbCommonAsa,
				8, 9,"app_1", "", 9999, false, 1, off,  pblfn, (byte)1, null);
		if(root==null){
			throw new IOException("parseAdfDirentry f8");
		}
		return root;				
	}
	
	
	/**
	 * Searches the disk with searchDirentry, which also caches a match, then opens the entry.
	 * Returns null when the name is absent, but throws "getFile f1" when the entry exists and
	 * getFile yields null. A filetype outside 4..15 makes the search throw, surfacing as "getFile
	 * f0".
	 */
	public  FatFile getFile(String filename, byte filetype)throws HsdException {
		try {
			FatDirEntry file = searchDirentry(filename, filetype);
			if(file==null){
				return null;
			}
			FatFile fatfile =  file.getFile(mFat, false);
			if(fatfile!=null) {
				return fatfile ;
			}
			
		} catch(Exception e) {
			throw new HsdException(0, "getFile f0 ex= " +e.toString());
		}
		throw new HsdException(0, "getFile f1");
	}	
	


	
	/**
	 * Only file entries are accepted, and an existing name throws instead of being replaced.
	 */
	public void addFileEntry(FatDirEntry dirEntry) throws FatException {
		if (!dirEntry.isFile())
			throw new FatException(0, "addFileEntry f-1");
		String name = dirEntry.getName();
		
		if (mFilenameMap.containsKey(name)) 			
		{
			throw new FatException(0, String.format("addFileEntry f0 name=%s exist \n", name));
		}
		// At or above kMaxCaches, entries are evicted while the size exceeds kMaxCaches, then the
		// new one is put. With 205 names cached, five are removed before the insert.
		int size = mFilenameMap.size();
		if (kMaxCaches <= size) {
			size = mFilenameMap.size();
			while (kMaxCaches<size) {
				removeOneEntry();
				size = mFilenameMap.size();
			}
			mFilenameMap.put(name, dirEntry);			
			// The containsKey check after put turns a failed insert into a FatException.
			if (! mFilenameMap.containsKey(name))
			{
				throw new FatException(0, String.format("addFileEntry f2 name=%s \n", name));
			}
			return;
		} 
		mFilenameMap.put(name, dirEntry);			
		if (! mFilenameMap.containsKey(name))
		{
			throw new FatException(0, String.format("addFileEntry f1 name=%s \n", name));
		}
	}
	
	/**
	 * Checks the cache first, then searches the disk with filetype 15; returns null if neither has
	 * the name.
	 */
	public FatDirEntry getFileEntry(String name) throws IOException {
		FatDirEntry file = searchCache(name);
		if (file == null)
			file = searchDirentry(name, (byte)15) ;
		
		return file;
	}
	
	public FatDirEntry getSelfEntry()
	{
		return mSelfentry;
	}
	
	
	
	/**
	 * Writes entry slot data back through the device. datalen counts 64-byte slots and is
	 * converted to bytes, so 3 slots send 192 bytes.
	 */
	public void updateEntry(boolean isclosefile,  int startFileId, int dirCluster, int entryOffset, byte[] pblfndata,  int datalen) throws RuntimeException, HsdException {
		mFat.m_device.mergeDir( isclosefile,  dirCluster,  entryOffset, startFileId,  pblfndata,   datalen * 64);
	}
	
	/**
	 * Pushes this directory's own entry to disk at the cluster and offset recorded in its
	 * EntryInfo.
	 */
	public void sync(boolean isclosefile) throws IOException, HsdException
	{
		
		int	fid = mSelfentry.getFileId();
		EntryInfo entryinfo = mSelfentry.getEntryInfo();
		updateEntry(isclosefile, fid, entryinfo.dirEntryCluster ,  entryinfo.entryOffset , entryinfo.pbLfndata , entryinfo.lfns );
	}
	
	public void flush() throws IOException
	{
		// no need to sync
	}
	
	/**
	 * Works in a fixed order: drop the cache entry, unlink the on-disk entry, cut the file's chain
	 * to zero length, sync the FAT. If unlink refuses, the method throws with the cache entry
	 * already removed and the chain untouched.
	 */
	public int deleteFileByEntry(FatDirEntry targetFile)
			throws Exception {
		if (null == targetFile) {
			throw new IOException("deleteFileByEntry f0");
		}
		String name = targetFile.getName();
		removeFromCache(name);
		if (! unlinkDirEntry(targetFile)) 
		{		
		throw new IOException("deleteFileByEntry f 2");
		}
		// A chain built from the file's start cluster and set to length 0 releases every data
		// cluster of the file.
		ClusterChain cc = new ClusterChain(mFat, targetFile.getStartCluster());
		
		cc.setChainLength(0, false);
		
		// The FAT is synced only after the chain is freed, so the freed clusters reach disk in one
		// sync.
		mFat.syncFat(false, true);

		return 0;

	}
	

	
	/**
	 * Uses reference comparison to refuse deleting this directory's own entry or the ADF
	 * directory's own entry, returning false. Otherwise it asks the device to delete the entry,
	 * with the slot count converted to bytes (lfns × 64).
	 */
	boolean unlinkDirEntry(FatDirEntry targetFile) throws IOException, HsdException
	{
		boolean isDel=false;
		if(
		   (mSelfentry!=targetFile) &&
		   (mFat.m_device.getAdfdir().getSelfEntry()!=targetFile)
		  ){
			
			isDel=true;
			EntryInfo entryinfo = targetFile.getEntryInfo();		
			int	fhClu = targetFile.getFileheaderCluster();		
			int fid = targetFile.getFileId();
		
			mFat.m_device.deleteDirentry( fhClu, fid,  entryinfo.dirEntryCluster ,  entryinfo.entryOffset , entryinfo.lfns * 64);
		}
		return isDel ;
	}
	

	
	/**
	 * The reported size is the number of cached names, which can be below the number of files on
	 * disk.
	 */
	public String toString()
	{
		return new StringBuilder(getClass().getSimpleName()).append(" [file size=")
				.append(mFilenameMap.size()).append(", dir=").append(getName()).append("]").toString();
	}

	
	

	
/* private method */

	private static ClusterChainDirectory createChainInfo(FatDirEntry  entryInfo, Fat32 fat)  throws HsdException, Exception {
		// Only a directory entry has a chain to wrap; anything else fails here before a
		// ClusterChain is built.
		if (!entryInfo.isDirectory()) 
			throw new IOException(entryInfo + " is no directory");
		
		int clu = entryInfo.getStartCluster();
		
		ClusterChain chain =  new ClusterChain(fat, clu, true);

		ClusterChainDirectory result = new ClusterChainDirectory(chain);
				
		return result ;
	}

	public String getName() {
		return mSelfentry.getName();
	}
	

	
	/**
	 * Counts named entries over the whole chain by reading batches of at most
	 * m_MaxTransferClusters clusters and summing parseCountFiles per batch. A 10-cluster chain
	 * with a limit of 4 is read as clusters 0-3, 4-7 and 8-9.
	 */
	public int getFilesCount() throws HsdException, Exception {
		byte [] pbtmpbuf = mpbtmpDataBuf ;
		int[] pclusters =  mDir.getClusterchainValues() ;
		int chainlen = pclusters.length ;
		int cluoff = 0;
		int bytelen;
		int totalfiles = 0;
		try {
			while(chainlen>0 ) {
				int clusters = Math.min(chainlen, mFat.m_device.m_disk.m_MaxTransferClusters);
				bytelen = mFat.m_device.listDir(pclusters,  cluoff,  clusters,  pbtmpbuf, 0,  mDatabuflen);
				int tmp = parseCountFiles(pbtmpbuf, bytelen);
				totalfiles += tmp;
				cluoff += clusters;
				chainlen -= clusters;
			}
			return totalfiles ;
		} catch(FatException e) {
			if(-2==e.errorCode) {			
				String clustr = MyLogger.fileClusterString(pclusters);
				MyLogger.logErrorStrings(clustr, "bad-rd-log");
				throw new RuntimeException(String.format("FatDirectory.getFilesCount f2 clus=%s ex=%s \n", clustr, e.toString() ));
			}
			throw new RuntimeException(String.format("FatDirectory.getFilesCount f2 ex=%s \n", e.toString() ));
		}
		catch (Exception e) {
			throw new IOException("getFilesCount; f0; " +e.toString());
		}
	}	
	
	/**
	 * Evicts whichever key the HashMap iterator yields first, which need not be the oldest. On an
	 * empty map nothing is removed and the check against the null name passes.
	 */
	public void removeOneEntry() throws FatException {
		String name = null;
		Iterator<String> iterator = mFilenameMap.keySet().iterator();
		if (iterator.hasNext()) {
			name =iterator.next();
			mFilenameMap.remove(name);
		}
		if (mFilenameMap.containsKey(name))
		{
			throw new FatException(0, String.format("removeOneEntry f0 name=%s remove fail\n", name));
		}
	}

	public void ___newadds_dummy(){}	
	/**
	 * Looks in the batch just read for emptySlots + 3 consecutive all-zero slots inside one
	 * cluster, and returns that cluster and the in-cluster offset of the run, or null. Bad
	 * arguments return null instead of throwing: more clusters than one transfer, a zero or
	 * non-cluster-multiple length, emptySlots outside 1..6, or a batch past the chain end.
	 */
	private EmptyDirentrySlots findContinueEmptySlots(int[] pclusters, int clusteroff, byte clusters, byte emptySlots, byte[] pbdirBuf, int bytelen) throws IOException {		
		EmptyDirentrySlots emptySlot = null;
		if (clusters > mFat.m_device.m_disk.m_MaxTransferClusters) {
			return emptySlot;
		}
		if (bytelen % mFat.m_device.m_disk.m_clustersize != 0 || bytelen == 0) {
			return emptySlot ;
		}		
		if (emptySlots <= 0 || emptySlots > 6) {
			return emptySlot ;
		}
		if( (clusteroff + clusters) > pclusters.length ) {
			return emptySlot ;
		}
		// cluoff is the byte start of the current cluster in pbdirBuf and clusteridx its position
		// in the batch; both advance together once a cluster is fully scanned.
		int cluoff = 0 ;
		int clusteridx = 0 ;
		while (clusters-- > 0) {
			try {
				for (int dataoffset = 0; dataoffset < mFat.m_device.m_disk.m_clustersize; dataoffset += 64) {
					int i;
					boolean isempty = true;
					for (i = 0; i < 64; ++i) {
						if (pbdirBuf[dataoffset + cluoff + i] != 0) {
							isempty = false;
							break;
						}
					}

					if (isempty) {
						// count consecutive empty slots starting at dataoffset
						int cnt = 0;
						int scanoff = dataoffset;
						// The run must fit inside the cluster, because counting stops at the
						// cluster end and never joins the next cluster. emptySlots 2 needs five
						// zero slots (320 bytes). When a non-empty slot breaks the run, dataoffset
						// jumps to it and the outer loop resumes after it.
						for (; cnt < emptySlots + 3 && scanoff < mFat.m_device.m_disk.m_clustersize; ++cnt, scanoff += 64) {
							isempty = true;
							for (i = 0; i < 64; ++i) {
								if (pbdirBuf[scanoff + cluoff + i] != 0) {
									isempty = false;
									break;
								}
							}
							if (!isempty) {
								dataoffset = scanoff;
								break;
							}
						}
						// The offset returned is the start of the run, so three zero slots remain
						// after the emptySlots that are handed out.
						if (cnt >= emptySlots + 3) {
							emptySlot = new EmptyDirentrySlots();
							if(emptySlot==null) {
								throw new IOException("findContinueEmptySlots f0");
							}
							emptySlot.emptyoffset = dataoffset;
							emptySlot.cluster = pclusters[clusteroff + clusteridx]; 
							emptySlot.slots = emptySlots;
							if (emptySlot.emptyoffset % 64 != 0) {
								throw new IOException("findContinueEmptySlots f1");
							}
							return emptySlot;
						}
					}
				}
				cluoff += mFat.m_device.m_disk.m_clustersize;
				++clusteridx;
			} catch (Exception e) {
				throw new IOException("findContinueEmptySlots f3 " + e.toString());
			}
		}
		return emptySlot ;
	}
	

		/**
		 * Grows the chain by wantbytes through mDir.extendSize, which returns the first new
		 * cluster. The slots are placed at offset 0 of that cluster and marked isnewAllocate. The
		 * FAT is synced and setAdfChain called before returning, so the new cluster is recorded
		 * before the caller uses it.
		 */
		public EmptyDirentrySlots extendDirAndAlloc(int wantbytes, byte emptySlots, int updateclusters) throws Exception {
		// An updateclusters value above the per-transfer limit is refused before anything is
		// allocated.
		if (updateclusters > mFat.m_device.m_disk.m_MaxTransferClusters) {
			throw new IOException("extendDirAndAlloc; f-1");
		}
		try {
			int startcluster = mDir.extendSize(wantbytes, updateclusters);
			EmptyDirentrySlots outcome = new EmptyDirentrySlots();
			if (outcome == null) {
				throw new IOException("extendDirAndAlloc f0 ");
			}
			outcome.cluster = startcluster;
			outcome.slots = emptySlots;
			outcome.emptyoffset = 0;
			outcome.isnewAllocate =true;
			mFat.syncFat(false, true);
			mFat.m_device.setAdfChain();
			return outcome;
		} catch (Exception e) {
			throw new IOException("extendDirAndAlloc f1 " + e.toString());
		}	
	}	

	
	/**
	 * Finds room for emptySlots (1..6) consecutive slots. It scans the chain batch by batch with
	 * readDir, using this directory's file id and header cluster, and takes the first run
	 * findContinueEmptySlots reports. If no batch has one, the chain grows by one cluster and the
	 * slots go at its start.
	 */
	public EmptyDirentrySlots allocDirentry(byte emptySlots) throws Exception 	
	{
		if(mpbtmpDataBuf==null) {
			throw new IOException("allocDirentry bad buf") ;			
		}
		if (emptySlots <= 0 || emptySlots > 6) {
			throw new IOException("allocDirentry f0");
		}
		int[] pclusters =  mDir.getClusterchainValues(); 
		int chainlen = pclusters.length;
		int bytelen;
		EmptyDirentrySlots outcome = null ;
		int cluoff = 0;
		byte clusters ;
		byte[] pbtmp = mpbtmpDataBuf ; 

		try {
			int fh = mSelfentry.getFileheaderCluster();
			int fid = mSelfentry.getFileId();
			
			while (chainlen > 0) {
				// Cast to byte because findContinueEmptySlots takes its batch size as a byte.
				clusters = (byte) Math.min(chainlen, mFat.m_device.m_disk.m_MaxTransferClusters);
				
				bytelen = mFat.m_device.readDir(fid, fh, pclusters, cluoff, clusters, pbtmp, 0, mDatabuflen);
				
				
				outcome = findContinueEmptySlots(pclusters, cluoff, clusters, emptySlots, pbtmp, bytelen);
				if (outcome != null) {
					break;
				}
				chainlen -= clusters;
				cluoff += clusters;
			}

			if (outcome == null) {
				// no free slots in the current chain: extend the directory by one cluster
				outcome = extendDirAndAlloc(0, emptySlots, 1);
				outcome.isnewAllocate = true;
			}
			if (outcome == null) {
				throw new IOException("allocDirentry;post f1.1 ");
			}
			// Final check on whichever path produced the result: the offset must be slot-aligned
			// and the count still within 1..6.
			if (outcome.emptyoffset % 64 != 0 || outcome.slots <= 0 || outcome.slots > 6) {
				throw new IOException("allocDirentry;post f0 ");
			}
			return outcome;
		} 
		catch (Exception e) {
			throw new IOException("allocDirentry f5 " + e.toString());	
		}

	}	

	/**
	 * Takes one data cluster from the FAT through allocOneCluster and reports freeclusters as 1.
	 * The header cluster number is derived from the disk's total data clusters rather than
	 * allocated.
	 */
	public EmptyFileSlots allocFileSpace(int wantclusters) throws Exception {
		EmptyFileSlots result = new EmptyFileSlots();
		if (result == null)
			throw new IOException("FatDirectory allocFileSpace; new fail ");
		assert(result!=null);

		/* header cluster */
		result.fhcluster = mFat.m_device.m_disk.mdiskInfo.mtotalDataClusters + 1;
		
		/* data cluster */
		result.startcluster = mFat.allocOneCluster();
		
		result.freeclusters = 1;
		return result;
	}
	
	/**
	 * Builds the name slots, reserves directory slots for them, derives the file id, takes a data
	 * cluster, and returns all three parts in a NewFile.
	 */
	public NewFile createFile(String filename, String keyId, int roleId, boolean isEncrypted,
			 byte fileattr, byte[] pbdateinfo, byte[] pbasa) throws IOException, HsdException
	{		
		try {
			int[] pinfo = new int [2];
			// allocMemoryForDirentry returns the encoded name slots and leaves their count in
			// pinfo[1]. That count drives allocDirentry, so a name needing more than 6 slots fails
			// there.
			byte[] pblfn = FatDevice.allocMemoryForDirentry(filename, pinfo);
			/* allocDirentry */
			EmptyDirentrySlots freedirent = allocDirentry( (byte)pinfo[1]);
			if (freedirent == null || pblfn==null) {
				throw new IOException("createFile; f1");
			}		
			assert(pblfn!=null);
			assert(freedirent!=null);
			// The file id packs the slot position: the cluster's low 28 bits shifted left by 8,
			// ORed with the slot index inside the cluster. Cluster 0x1234 at offset 128 gives
			// 0x123400 | 2 = 0x123402.
			int idx = (int)(freedirent.cluster & 0x0ffffffL);
			int fileid = (int)idx <<8 ;
			if( freedirent.emptyoffset % 64 != 0 ) {
				throw new IOException("createFile; f2");
			}
			fileid |= (freedirent.emptyoffset / 64);
			
			/* allocFileSpace */			
			EmptyFileSlots fileslot = allocFileSpace( 1 ); 
			if (freedirent==null) {
				throw new IOException("createFile; f3");
			}
			// The entry records this directory as its parent and the reserved cluster and offset
			// as its location.
			FatDirEntry entry = FatDirEntry.createDirEntry222( 0, fileid, fileattr, pbdateinfo, pbasa,  fileslot.fhcluster, fileslot.startcluster, filename, keyId, roleId, isEncrypted, 
					freedirent.cluster, freedirent.emptyoffset, pblfn, (byte)pinfo[1] ,this);
			NewFile newfile = new NewFile(freedirent, fileslot, entry);
			if(newfile==null){
				throw new IOException("createFile; newfile f4");
			}
			return newfile;
			}
		catch(Exception e) {
			throw new IOException("createFile; newfile f5; " +e.toString());
		}
	}

	/**
	 * Copies the entry's lnfentries slots out of the shared buffer before caching, because the
	 * next batch read overwrites it. A duplicate name makes addFileEntry throw, which surfaces
	 * here as IOException.
	 */
	private void allocAndAddtoCache( byte[] pbbuf, int off, int lnfentries, String name, int cluster, int cluoff, FatDirectory fatdir) throws IOException {			
		int len = lnfentries * 64;
		byte[] pblfn = new byte[len];
		if(pblfn==null) {
			throw new IOException("allocAndAddtoCache; f0");
		}
		System.arraycopy(pbbuf, off, pblfn, 0, len);

		FatDirEntry entry = new FatDirEntry( name,cluster, cluoff, pblfn, (byte)lnfentries, fatdir );
		if(entry==null) {
			throw new IOException("allocAndAddtoCache; f1");
		}
		try {
			addFileEntry(entry);
		}catch( Exception e) {
			throw new IOException("allocAndAddtoCache " +e.toString());
		}
	}	
	/**
	 * Walks every named entry in one batch. In iterate mode each one is cached and true is
	 * returned at the end. Otherwise the first entry whose name equals name is cached and true is
	 * returned at once, and false means this batch has no match. filetype must be in 4..15 and
	 * datalen a whole number of clusters.
	 */
	private boolean searchDirentryFromBuffer(boolean isiterateMode, String name, int[]pclusters,int clusteroff,  FatDirectory fatdir, byte[] pbbuf, int datalen, byte filetype) throws HsdException, Exception {
		if(fatdir==null || pbbuf==null) {
			throw new IOException("searchDirentryFromBuffer; f0");
		}
		if( 4>filetype || filetype>15 ) {			
			throw new IOException("searchDirentryFromBuffer; f1");
		}
		
		if(datalen % mFat.m_device.m_disk.mdiskInfo.mclustersize != 0) {
			throw new IOException("searchDirentryFromBuffer; f2");
		}
		boolean isempty=true;		
		int len = 0 ;
		int totalfiles = 0;
		int cluobuffset=0;
		try {
			// Each cluster is walked separately. dataoff is the offset inside the cluster and
			// cluobuffset is the cluster's start in pbbuf, so the cluster number plus dataoff
			// locate an entry on disk.
			while(cluobuffset<datalen) {	
				int dataoff=0 ;
				while (dataoff < mFat.m_device.m_disk.m_clustersize) {
					 isempty = true;
					 int tmpoff = dataoff + cluobuffset ;
					for (int i = 0; i < 64; ++i) {
						if (pbbuf[tmpoff + i] != 0) {
							isempty = false;
							break;
						}
					}
					// A zero slot is skipped one slot at a time.
					if (isempty) {
						dataoff+=64;
						continue;
					}

					// skip invalid entry marker
					if(pbbuf[tmpoff]==-1 && pbbuf[tmpoff+1]==-1   &&
					   pbbuf[tmpoff+2]==-1  && pbbuf[tmpoff+3]==-1 ) {
						// The marker skips three slots (192 bytes) whatever the count nibble says.
						dataoff+=192;
						continue;
					}
					
					// The low nibble of the first byte plus one is the slot count, so a first byte
					// of 0x83 gives 4 slots, 256 bytes. Entries rejected below are skipped by this
					// length.
					len = ( ( pbbuf[  tmpoff]  & 0xf ) +1) * 64;
					
					if( pbbuf[ tmpoff +11] != 0x0f ) {
						dataoff += len;
						continue;
					}
					if( (byte)( pbbuf[ tmpoff ]& ~0x7f) == 0 ) { // skip entries without bit 7 set
						dataoff += len ;
						continue;
					}
					
					int items = ( ( pbbuf[  tmpoff]  & 0xf ) +1);
					len = items * 64;
					
					String path = FatDevice.parseLfn(pbbuf, items, tmpoff);					
					// Picks the chain cluster holding the entry. With 4096-byte clusters,
					// cluobuffset 8192 is the batch's third cluster, so pclusters[clusteroff + 2].
					int tmp = cluobuffset / mFat.m_device.m_disk.m_clustersize;
					int cluster = pclusters[clusteroff+tmp];
					if(isiterateMode) {
						allocAndAddtoCache(pbbuf, tmpoff, items, path, cluster, dataoff, fatdir);
						++totalfiles;
					}
					else {
						// The comparison is exact and byte-wise; on success the mode flag is set
						// so the caller receives true.
						if( isMatchName(name, path) ) {
							allocAndAddtoCache(pbbuf, tmpoff, items, path, cluster, dataoff, fatdir);
							isiterateMode=true;
							return isiterateMode; 
						}
					}					
					dataoff += len;
				}	
				cluobuffset += mFat.m_device.m_disk.mdiskInfo.mclustersize;
			}
			return isiterateMode;
		} catch(Exception e) {
			throw new IOException("searchDirentryFromBuffer; f9; " +e.toString());
		}
	}	
	
	/**
	 * With isIterateMode false, returns true if name is cached or found on disk, and a disk match
	 * is then cached. With it true, named entries are cached and true is returned. Because
	 * searchDirentryFromBuffer returns true in iterate mode, the loop stops after the first batch.
	 */
	public boolean searchFile(boolean isIterateMode, String name, byte filetype) throws Exception 
	{
		if (mpbtmpDataBuf == null) {
			throw new IOException("searchFile; f0");
		}

		// Only a lookup needs a name; iterate mode accepts an empty one.
		if ( !isIterateMode && name.length() == 0) {
			throw new IOException("searchFile; f1");
		}
		if ( !isIterateMode) { 
			FatDirEntry ent = searchCache(name);
			// A cache hit answers without any disk read.
			if (ent != null) {
				isIterateMode=true;
				return true;
			}
		}
		byte [] pbtmpbuf = mpbtmpDataBuf ;
		int[] pclusters =  mDir.getClusterchainValues() ;
		int clusters;
		int chainlen = pclusters.length ;
		int cluoff = 0;
		int bytelen;
		
		try {		
			while(chainlen>0 ) {
				clusters = Math.min(chainlen, mFat.m_device.m_disk.m_MaxTransferClusters);
				bytelen = mFat.m_device.listDir(pclusters,  cluoff,  clusters,  pbtmpbuf, 0,  mDatabuflen);
				boolean ok = searchDirentryFromBuffer(isIterateMode, name, pclusters, cluoff, this, pbtmpbuf, bytelen, filetype);
				if(ok) {
					isIterateMode=true;
					break;
				}
				cluoff += clusters;
				chainlen -= clusters;
			}
		} catch(FatException e) {
			if(-2==e.errorCode) {			
				String clustr = MyLogger.fileClusterString(pclusters);
				MyLogger.logErrorStrings(clustr, "bad-rd-log");
				throw new RuntimeException(String.format("FatDirectory.searchFile f2 clus=%s ex=%s \n", clustr, e.toString() ));
			}
			throw new RuntimeException(String.format("FatDirectory.searchFile f2 ex=%s \n", e.toString() ));
		}
		catch (Exception e) {
			throw new IOException("searchFile; f0; " +e.toString());
		}			
		return isIterateMode;
	}

	/**
	 * Walks one batch counting named entries, with pcurrFileIndex[0] as a counter carried across
	 * batches. It returns the name when the counter equals targetIndex, or null if the batch ends
	 * first. With entries A, B, C and targetIndex 2, A and B raise the counter to 2 and C is
	 * returned.
	 */
	private String locateFileName(int targetIndex, int[] pcurrFileIndex, byte[] pbbuf, int datalen) throws HsdException, Exception {
		
		if(pbbuf==null) {
			throw new IOException("locateFile; f0");
		}
		int fileOff=0, len=0;
		boolean isempty=true;
		while(fileOff<datalen) {				
			isempty=true;
			try {
			for(int i=0;i<64;++i) {
				if(pbbuf[fileOff+i]!=0) {
					isempty=false;
					break;
				}
			}
			if(isempty) {
				fileOff+=64;
				continue;
			}
			
			// skip invalid entry marker
			if(pbbuf[fileOff]==-1 && pbbuf[fileOff+1]==-1   &&
			   pbbuf[fileOff+2]==-1  && pbbuf[fileOff+3]==-1 ) {
				fileOff+=192;
				continue;
			}
			
			len = ( ( pbbuf[  fileOff]  & 0xf ) +1) * 64;	
			if( pbbuf[ fileOff +11] != 0x0f ) {
				fileOff += len;
				continue;
			}
			if( (byte)( pbbuf[ fileOff ]& ~0x7f) == 0 ) { // skip entries without bit 7 set
				fileOff += len ;
				continue;
			}
			
			len = ( ( pbbuf[  fileOff]  & 0xf ) +1) * 64;	
			String name = FatDevice.parseLfn(pbbuf, (byte)( len/64), fileOff);	
			
			if(pcurrFileIndex[0]!=targetIndex) {
				++pcurrFileIndex[0];
				fileOff+= len;
				continue;
			}
			else {
				return name ;
			}
			}
			catch (Exception e) {
				throw new HsdException(0, "locateFileName f1 " +e.toString());
			}
		}
		return null;
	}
	

	/**
	 * Returns the name of the fileindex-th named entry on disk, counting from 0, and reads batches
	 * until locateFileName finds it. The counter array lives across batches, so counting continues
	 * from one batch to the next. An index past the last entry throws "index not found".
	 */
	public String travelDiskFilename(int fileindex) throws Exception {
		if(mpbtmpDataBuf==null || fileindex<0) {
			throw new IOException("travelDiskFilename; f0");
		}
		byte[] pbuf = mpbtmpDataBuf;
		String targetfilename = null;
		int [] pcurrFileIndex = new int[2];
		int[] pclusters =  mDir.getClusterchainValues();
		int chainlen = pclusters.length ;
		int bytelen;
		int clusters;
		int cluoff = 0;
		
		try {
			while(chainlen>0) {
				clusters = Math.min(chainlen, mFat.m_device.m_disk.m_MaxTransferClusters);
				bytelen = mFat.m_device.listDir(pclusters,  cluoff,  clusters,  pbuf, 0,  mDatabuflen);
				String tmpstr =  locateFileName( (fileindex), pcurrFileIndex,  pbuf,    bytelen);	
				if(tmpstr != null) {
					targetfilename = tmpstr ;
					break;
				}
				cluoff += clusters;
				chainlen -= clusters;
			}
		} catch(FatException e) {
			if(-2==e.errorCode) {			
				String clustr = MyLogger.fileClusterString(pclusters);
				MyLogger.logErrorStrings(clustr, "bad-rd-log");
				throw new RuntimeException(String.format("FatDirectory.travelDiskFilename f2 clus=%s ex=%s \n", clustr, e.toString() ));
			}
			throw new RuntimeException(String.format("FatDirectory.travelDiskFilename f2 ex=%s \n", e.toString() ));
		}
		catch (Exception e) {
			throw new IOException("travelDiskFilename; f2; " +e.toString());
		}			
		if(targetfilename==null) {
			throw new IOException("travelDiskFilename index not found; f1");
		}
		return targetfilename;
	}

	/**
	 * searchFile caches a disk match, so the following searchCache returns it, and a name already
	 * cached needs no disk read. Empty names and a filetype outside 4..15 throw.
	 */
	public FatDirEntry searchDirentry(String name, byte filetype) throws IOException	{
		if (name.length() == 0) {
			throw new IOException("searchDirentry; f-1");
		}
		if( 4>filetype || filetype>15 ) {			
					throw new IOException("searchDirentry; f1");
		}		
		boolean isIterateMode = false;
		try {
			boolean ret = searchFile( isIterateMode, name, filetype); 
			if(ret){
				FatDirEntry result = searchCache(name);
				if(result!=null){
					return result;
				}				
			}
			return null;
		}		
		catch (Exception e) {
			throw new IOException("searchDirentry f0" + e.toString());
		}	
		
	}
	
	/**
	 * True for a cached name or one found on disk; a disk match is cached as a side effect.
	 */
	public  boolean isFileExists(String filename) throws Exception {
		return (searchFile(false, filename, (byte)15)) ;
	}	
	
	/**
	 * Unlike getFileEntry, a missing name throws instead of returning null.
	 */
	public int getFileSize(String filename)	throws IOException {
		FatDirEntry entry = searchDirentry(filename, (byte)15);
		if (entry == null) {
			throw new IOException("getFileSize; f0");
		}
		return entry.getLength();
	}
	
	/**
	 * A key mapped to null is treated as an error rather than a miss.
	 */
	public FatDirEntry searchCache(String name)	throws IOException {
		if (mFilenameMap.containsKey(name) ) {
			FatDirEntry fatent = mFilenameMap.get(name);
			if(fatent==null) {
				throw new IOException("searchCache; f0");
			}
			return fatent;
		}
		return null ;
	}	

	/**
	 * Counts the entries in one batch that pass the same filters as the search: not all zero, not
	 * the all-0xFF marker, byte 11 equal to 0x0f, and bit 7 of the first byte set. Skipped entries
	 * advance by their own slot count.
	 */
	private int parseCountFiles(byte[] pbbuf, int len)throws HsdException, Exception {
		
		if(pbbuf==null) {
			throw new IOException("parseCountFiles; f0");
		}
		int fileOffset = 0;
		boolean isempty=true;
		int filecnts=0;	
		while(fileOffset<len) {				
			isempty=true;
			for(int i=0;i<64;++i) {
				if(pbbuf[fileOffset+i]!=0) {
					isempty=false;
					break;
				}
			}
			if(isempty) {
				fileOffset+=64;
				continue;
			}
			
			// skip invalid entry marker
			if(pbbuf[fileOffset]==-1 && pbbuf[fileOffset+1]==-1   &&
			   pbbuf[fileOffset+2]==-1  && pbbuf[fileOffset+3]==-1 ) {
				fileOffset+=192;
				continue;
			}
			
			int	len2 = ( ( pbbuf[  fileOffset]  & 0xf ) +1) * 64;	
			if( pbbuf[ fileOffset +11] != 0x0f ) {
				fileOffset += len2;
				continue;
			}
			if( (byte)( pbbuf[ fileOffset ]& ~0x7f) == 0 ) { // skip entries without bit 7 set
				fileOffset += len2 ;
				continue;
			}
			++filecnts;
			len2 = ( ( pbbuf[  fileOffset]  & 0xf ) +1) * 64;	
			fileOffset+= len2;
		}	
		return filecnts;	
	}
	
	/**
	 * Drops every cached entry whatever the flag, so later lookups go back to disk.
	 */
	public void cacheInvalidate(boolean isAdfDirectory)
	{
		mFilenameMap.clear();
		
	}

	/**
	 * Lends the scratch buffer to the device for the calculation; any failure becomes HsdException
	 * without the original message.
	 */
	public long getAvailableSize()throws HsdException {
		try {
			return mFat.m_device.getAvailableSize( mpbtmpDataBuf ,mDatabuflen);	
		}
		catch (Exception e) {
			throw new HsdException(0, "getAvailableSize; f0") ;
		}
	}

	/**
	 * Returns the first name the cache's HashMap iterator yields; index is only checked for being
	 * negative. An empty cache is first filled from disk in iterate mode, and if it stays empty
	 * the call fails.
	 */
	public String iterateFileName(int index)  throws HsdException	{
		String tmpstr ;
		if(index<0) {
			throw new HsdException(0, "f0 iterateFileName; ") ;
		}
		Iterator<String> iterator = mFilenameMap.keySet().iterator();
		FatDirEntry fatent ;
		try {
			if (iterator.hasNext()) {				
				tmpstr =iterator.next();
    			fatent = mFilenameMap.get(tmpstr);
    			if(fatent==null) {
    				throw new HsdException(1, "f1 iterateFileName; ") ;
    			}
			}
			else {
				// cache is empty: load all entries from disk
				if( ! searchFile(true, "not used", (byte)15)) {
					throw new HsdException(1, "f1.2 iterateFileName; ") ;
				}
				iterator = mFilenameMap.keySet().iterator();
				if (iterator.hasNext()) {
					tmpstr =iterator.next();
	    			fatent = mFilenameMap.get(tmpstr);
	    			if(fatent==null) {
	    				throw new HsdException(1, "f1.4 iterateFileName; ") ;
	    			}					
				}
				else {
					throw new HsdException(1, "f1.3 iterateFileName; ") ;
				}
			}
			
			return tmpstr; 
		} catch(Exception ex) {
			throw new HsdException(2, "f2 iterateFileName;" +ex.toString() ) ;
		}
	}	

	public void ___private_dummy(){}

	/**
	 * Absent names are ignored; only a key mapped to null throws.
	 */
	private void removeFromCache(String name)	throws IOException {		
		if (mFilenameMap.containsKey(name)) {
			FatDirEntry rset = mFilenameMap.remove(name);
			if(rset==null) {
				throw new IOException("removeFromCache f2");
			}
		}	
	}

	/**
	 * Compares the UTF-8 bytes of both names, so the match is exact and case-sensitive. srcname
	 * must be 1 to 256 characters or IOException is thrown.
	 */
	private boolean isMatchName(String srcname, String destname)throws Exception {
		boolean isok=false;
		if(srcname.length()==0 || 256 < srcname.length() ) {
			throw new IOException("FatDirectory;isMatchName f0");
		}
		byte[] pbsrc = srcname.getBytes("UTF-8");
		byte[] pbdest = destname.getBytes("UTF-8");
		int srclen = pbsrc.length;
		int destlen = pbdest.length;
		if(srclen!=destlen) {
			return isok;
		}
		for(int k=0;k<srclen;++k) {
			if(pbsrc[k]!=pbdest[k]) {
				return isok;
			}
		}
		return true ;
	}	
	

	
	public int[] getCluChain() throws Exception {
		return mDir.getClusterchainValues();
	}	
	
	/**
	 * Walks variable-length entries for the one whose byte 11 is 2 and whose name equals adfname,
	 * and copies all its slots. It fills adfsize, adf_fid, adf_fh_cluster and adf_data_cluster
	 * from dwords at offsets 16, 12, 45 and 41, and locates the entry at m_data_cluster and the
	 * match offset.
	 */
	public static FatDirEntry parsePartitionAdfDirentry(String adfname, int m_data_cluster, byte[] pbbuf,int len)  throws IOException, HsdException {
		FatDirEntry root = null;
		if(len%64!=0 || pbbuf==null) {
			throw new IOException("parsePartitionAdfDirentry f0");
		}
		byte[] pblfn =null ;
		long [] ptmpv=new long[2];
		int off = 0;
		int items = 0;	
		
		while( off<len) {
			boolean isempty=true;
			for(int i=0;i<64;++i) {
				if(pbbuf[off+i]!=0) {
					isempty=false;
					break;
				}
			}
			if(isempty) {
				off+=64;
				continue;
			}
			// Unlike parseAdfDirentry, this walk steps by each entry's slot count, so only the
			// first slot of an entry is tested.
			items =  (pbbuf[off] & 0xf)+1 ;
			int entrylen = items * 64;
			if( 2==pbbuf[off+11]) {
				String tmpstr = FatDevice.parseLfn(pbbuf, items, off);	
				if( isMatchName222(adfname, tmpstr)) {							
					pblfn = new byte[entrylen] ;
					if(pblfn==null) {
						throw new IOException("parsePartitionAdfDirentry f1");
					}
					System.arraycopy(pbbuf, off, pblfn, 0, entrylen);
					break;
				}
			}
			off += entrylen;
			
		}		
		if(pblfn==null) {
			throw new IOException("parsePartitionAdfDirentry ADF not found");
		} 
		MyUtility.parseBytesToDword(ptmpv, pblfn, 16);
		int adfsize  = (int)ptmpv[0];
		MyUtility.parseBytesToDword(ptmpv, pblfn, 12);
		int adf_fid   = (int)ptmpv[0];		
		MyUtility.parseBytesToDword(ptmpv, pblfn, 45);
		int adf_fh_cluster = (int)ptmpv[0];
		MyUtility.parseBytesToDword(ptmpv, pblfn, 41);
		int adf_data_cluster = (int)ptmpv[0];
		root = FatDirEntry.createDirEntry222(adfsize, adf_fid, (byte)2, SfsCommon.g_pbCommonDate, SfsCommon.g_pbCommonAsa,
				adf_fh_cluster, adf_data_cluster, adfname, "", 9999, false, m_data_cluster, off,  pblfn, (byte)items, null);
		if(root==null){
			throw new IOException("parsePartitionAdfDirentry f8");
		}					
		return root;				
	}	
	
	/**
	 * Static twin of isMatchName for the static parser, with the same byte-wise UTF-8 equality and
	 * the same 1..256 length rule.
	 */
	private static boolean isMatchName222(String srcname, String destname) throws IOException {
		boolean isok=false;
		if(srcname.length()==0 || 256 < srcname.length() ) {
			throw new IOException("FatDirectory;isMatchName222 f0");
		}
		byte[] pbsrc = srcname.getBytes("UTF-8");
		byte[] pbdest = destname.getBytes("UTF-8");
		int srclen = pbsrc.length;
		int destlen = pbdest.length;
		if(srclen!=destlen) {
			return isok;
		}
		for(int k=0;k<srclen;++k) {
			if(pbsrc[k]!=pbdest[k]) {
				return isok;
			}
		}
		return true ;		
		
	}

	/**
	 * Collects every named entry over the whole chain in disk order; read errors are handled as in
	 * getFilesCount.
	 */
	public List<String> getFileList()	throws HsdException, Exception {
		byte [] pbtmpbuf = mpbtmpDataBuf ;
		int[] pclusters =  mDir.getClusterchainValues() ;

		int chainlen = pclusters.length ;
		int cluoff = 0;
		int bytelen;
		List<String> filelist = new ArrayList<String>();
		try {
			while (chainlen > 0) {
				int clusters = Math.min(chainlen, mFat.m_device.m_disk.m_MaxTransferClusters);
				bytelen = mFat.m_device.listDir(pclusters,  cluoff,  clusters,  pbtmpbuf, ((int) 0),  mDatabuflen);
				parseFileList(pbtmpbuf, bytelen, filelist);
				cluoff += clusters;
				chainlen -= clusters;
			}
		} catch (FatException e) {
			if (-2 == e.errorCode) {
				String clustr = MyLogger.fileClusterString(pclusters);
				MyLogger.logErrorStrings(clustr, "bad-rd-log");
				throw new RuntimeException(String.format("FatDirectory.getFileList f2 clus=%s ex=%s \n", clustr, e.toString()));
			}
			throw new RuntimeException(String.format("FatDirectory.getFileList f2 ex=%s \n", e.toString()));
		} catch (Exception e) {
			throw new IOException("getFileList; f0; " + e.toString());
		}
		return filelist;
	}

	/**
	 * Uses the same entry walk and filters as parseCountFiles, but appends each decoded name
	 * instead of counting it.
	 */
	private void parseFileList(byte[] pbbuf, int datalen, List<String> filelist)	throws HsdException, Exception {
		    if (pbbuf == null) {
			throw new IOException("parseFileList; f0");
		    }
		    int currOffset = 0;
		    boolean isempty = true;
		    while (currOffset < datalen) {
				isempty = true;
				for (int i = 0; i < 64; ++i) {
				    if (pbbuf[currOffset + i] != 0) {
					isempty = false;
					break;
				    }
				}
				if (isempty) {
				    currOffset += 64;
				    continue;
				}
	
				// skip invalid entry marker
				if (pbbuf[currOffset] == -1 && pbbuf[currOffset + 1] == -1
					&& pbbuf[currOffset + 2] == -1 && pbbuf[currOffset + 3] == -1) {
				    currOffset += 192;
				    continue;
				}
	
				int items = ((pbbuf[currOffset] & 0xf) + 1);
				int entryLen = items * 64;
	
				if (pbbuf[11 + currOffset] != 0x0f) {
				    currOffset += entryLen;
				    continue;
				}
	
				if ((byte) (pbbuf[currOffset] & ~0x7f) == 0) {
				    currOffset += entryLen;
				    continue;
				}
	
				String path = FatDevice.parseLfn(pbbuf, items, currOffset); 
				filelist.add(path);
				currOffset += entryLen;
			}	
	}

	public void __debug__(){}
	public int [] getAdfCluChain()  throws Exception {
		return mDir.getClusterchainValues() ;
	}
	/**
	 * Writes the raw bytes of the whole chain, batch by batch, to a new uniquely named log file.
	 * The file is closed in finally even when a read fails.
	 */
	public void dumpAdfData() throws Exception {
		MyLogger clulog = new MyLogger();
		if (clulog == null) {
			throw new FatException(0, "dumpAdfData f0");
		}
		String tmpname = MyUtility.genUniqueFilename("dumpAdfData");
		clulog.open(tmpname, false);

		byte [] pbtmpbuf = mpbtmpDataBuf ;
		int[] pclusters =  mDir.getClusterchainValues() ;
		int chainlen = pclusters.length ;
		int cluoff = 0;
		int bytelen;
		try {
			while(chainlen>0 ) {
				int clusters = Math.min(chainlen, mFat.m_device.m_disk.m_MaxTransferClusters);
				bytelen = mFat.m_device.listDir(pclusters,  cluoff,  clusters,  pbtmpbuf, ((int) 0),  mDatabuflen);
 				clulog.writeBin(pbtmpbuf, 0, bytelen);
 				
				cluoff += clusters;
				chainlen -= clusters;
			}
		} catch (Exception e) {
			throw new IOException("dumpAdfData f0 " + e.toString());
		} finally {
			clulog.close();
		}
		
	}	

}
