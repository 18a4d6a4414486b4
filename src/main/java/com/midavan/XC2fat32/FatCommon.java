package com.midavan.XC2fat32;

/**
 * Several names share a value. kClusterNotFound, kInvalidClu, kInvalidValue and kEndOfFile are all
 * -1, matching FatCache.kClusterNotFound.
 */
public interface	FatCommon{
	
	int  	kSuccess=0;
	int		kOperatSuccess=0;
	int kMaxDirOffset=0x80;
	int	MaxDirentries=6;
	int	kMaxFilenamelen=256;
	
	//empty clu
	int	kClusterNotFound =-1;
	int	kInvalidClu =-1;
	int kInvalidValue =-1;
	int kBadRdEntry =-2;
	int	kEndOfFile=-1;

	int kFatStartCluster=0;
	int kFatEndCluster=0x31;
	/**
	 * 2048 four-byte entries fill 8192 bytes.
	 */
	int kFatEntryPerCluster=2048;
	
	byte	kNewFileAllocClusters=1;		/* allocate a cluster to a new file */
	byte	kDirEntryAllocClusters=1;
	
	byte	kCreatingFile='\0';
	
	byte	kShortNamePrefix='\b'; 	/* Short Name prefix */
	byte	kLfnPrefix='p';			/* Long File Name prefix */
	byte	FreeFileNameSpace='7';			//filler of short Filename
	int		kMaxShortFilenamelen=8;			//short filename len
	
	int		kMaclen=8;	/* Field length for encrypted FAT extensions */
	
	byte	kDirEntryItemMask=0x0F;		/* mask for dir entry on cluster boundary */
	byte	kDirEntrySize=0x40;			/* 64 bytes */
	
	/* PFDirEntry */
	byte		kRdFileTypePos=0;
	/**
	 * The kRd positions are byte offsets inside one 64-byte entry. kRdSignaturePos 56 plus kMaclen
	 * 8 ends exactly at 64.
	 */
	byte		kRdShortnameTag=0;
	byte		kRdNameLenPos=1;
	byte		kRdFileNamePos=3;
	
	byte		kRdFileIdPos=12		;
	byte		kRdFileSizePos=16	;
	byte		kRdStartclusterPos=41;
	byte		kRdCreateDatePos=29	;
	byte		kRdCreateTimePos=31	;
	byte		kRdUpdateDatePos=37	;
	byte		kRdUpdateTimePos=39	;
	byte		kRdFileHeaderClusterPos=45;
	
	byte		kRdfileAttributePos=11;

	//e.q. 0,1,2 encrypt flag
	byte		kRdEncryptFlag=20	;
	
	// mfs uid
	byte		kRdCreateRoleID=25		;
	byte		kRdModifiedRoleID=33		;
	byte		kRdKeyIDMac=21;
	byte		kRdSignaturePos=56;

	/**
	 * 0x6400000 = 104857600 = 100 * 1048576.
	 */
	int kMaxFileSize=0x6400000 ;   /* file size must be less than 100MB */
	int kInitFileSize=0;
	
	int kMfFhDataStartCluster=1;
	int kMfFhStartCluster=0;
	
	int kDataAreaStartCluster=0 ;
	int kDataAreaEndCluster=1617920 ;
	
	/* FatException error codes */
	int	kErrUnknown=4;
	int	kErrCtor=3;
	int	kErrPreCondition=1;
	
	int	kErrPostCondition=2;
	
	int	kErrInvalidCluster=5;
	int	kNoFreeFatEntry=-1;
	int kErrDelFile=-100;
	
	int kInitAllocedFat=0x37;
}
