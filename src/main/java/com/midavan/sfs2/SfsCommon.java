/*
 * Gathers constants shared by the sfs2 package as fields of an interface, so any class that
 * implements it can use them unqualified. They cover buffer and cluster sizes, file attribute and
 * type codes, the fixed bytes given to new files, offsets into file headers and APDUs, error-code
 * bases, file ids with the header and data clusters derived from them, and algorithm and file
 * names. Several are built from others, so changing a base value such as CLUSTER_SIZE or a file id
 * shifts every constant computed from it.
 */
package com.midavan.sfs2;

public interface SfsCommon {
    public final static int  kMaxSectorPerClu  = 64;
    public final static int  TINY_APDU_BUFFER_SIZE          = 512;
    public final static int  kManyFile  = 1;
    public final static int  kBigFIle_128K  = 1024* 128;
    public final static int  kBigFIle_1M  = 1024* 1024;
    public final static int  kInitTestFid= 100;
    
    public final static int SECTOR_BASE_ALIGN=512;    //IO should based on 512
    public final static int AlignData512Offset=512;
    public final static int SMALL_APDU_BUFFER_SIZE = 2048;
    
    /**
     * CLUSTER_SIZE is 8192. The firmware buffer spans three clusters, the same count as
     * MAX_TRANSFER_CLUSTERS, so MAX_FW_BUFFER_SIZE is 24576.
     */
    public final static int  CLUSTER_SIZE= 8192;
    public final static int  CLUSTER_ACCESS_ALIGN= 8192;
    public final static int  MAX_FW_BUFFER_SIZE    = CLUSTER_SIZE*3;
    public final static int  MAX_ACCESS_DATA_SIZE              = MAX_FW_BUFFER_SIZE;
    /**
     * One 512-byte sector below the buffer size: 24576 - 512 = 24064.
     */
    public final static int  MAX_FIRST_ACCESS_DATA_SIZE    = MAX_FW_BUFFER_SIZE-SECTOR_BASE_ALIGN;
    /**
     * One sector above it: 24576 + 512 = 25088, the same value as MAX_READ_SIZE and MAX_WRITE_SIZE
     * below.
     */
    public final static int  MAX_TRANSFER_BUFFER_SIZE   = MAX_ACCESS_DATA_SIZE+SECTOR_BASE_ALIGN;
    /**
     * Two clusters plus a sector gives 16384 + 512 = 16896; Align8KDataOffset is one cluster plus
     * a sector, 8192 + 512 = 8704.
     */
    public final static int  Align16KDataOffset=  CLUSTER_SIZE*2+SECTOR_BASE_ALIGN;
    public final static int  Align8KDataOffset=  CLUSTER_SIZE+512; 
    
    public final static int     MAX_READ_SIZE              = MAX_ACCESS_DATA_SIZE+ SECTOR_BASE_ALIGN; 
    public final static int     MAX_WRITE_SIZE              = MAX_ACCESS_DATA_SIZE+ SECTOR_BASE_ALIGN;
    public final static int     MAX_TRANSFER_CLUSTERS  = 3;

    /**
     * These equal MF_FH_CLUSTER and MF_DATA_CLUSTER, computed at the end.
     */
    public final static int kMfFhCluster=0;
    public final static int kMfDataCluster=1;

    public final static int kBaseApiTests=0;
    public final static int kCryptoTests =3;
    /**
     * Algorithm ids are 0 for AES128, 1 for AES256 and 2 for TDES; kDefaultAlgo below is 0, the
     * AES128 id.
     */
    public final static byte kTdesId=2;
    public final static byte kAes128Id=0;    
    public final static byte kAes256Id=1;    
    public final static int kBigFile=0;
    
    //file attr
    public final static byte MF_ATTR  = (byte) 0x01;
    /**
     * Attribute codes run from 0x01 to 0x09, then 0x0E and 0x0F. SecureFile looks up and creates
     * files only with GENERAL_ATTR.
     */
    public final static byte ADF_ATTR = (byte) 0x02;
    public final static byte CDF_ATTR = (byte) 0x03;
    public final static byte PIN_ATTR = (byte) 0x04; 
    public final static byte SCP01_ATTR = (byte) 0x05; //scp03,scp01
    public final static byte SPS_ATTR= (byte) 0x06;   
    public final static byte AES128_ATTR=(byte) 0x07;   
    public final static byte AES256_ATTR=(byte) 0x08;   
    public final static byte TDES_ATTR=(byte) 0x09;       
    public final static byte RECORD_ATTR = (byte) 0x0E;
    public final static byte GENERAL_ATTR = (byte) 0x0f;
    public final static byte kBinaryFileType = (byte) 0x6;//0xFF Unknow file type,0x1 FileHeader,0x2 DF,0x3 KeyFile,0x4 SharePFT,0x5 Dirdata,0x6 Transparent

    /**
     * Same value as the FileHeader code listed in the comment on kBinaryFileType.
     */
    public final static byte kFhFileType =0x01;

    //0xFF marks an invalid entry
    public final static byte[] g_pbFiletypeMap={ 
            (byte)0xFF, 0x05, 0x05, 0x05,
            0x02,
            0x03,
            0x04,
            0x02,
            0x02,
            0x02,
            (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
            0x06, 0x06
            };  

    /**
     * SecureFile.create passes both arrays for every new file, so all files it makes share these
     * four date bytes and twenty ASA bytes.
     */
    public final static byte[]  g_pbCommonDate={21, 50, 112, 27};
    public final static byte[]  g_pbCommonAsa={90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90};;
    
    public final static int kInvalidValue = -1;
    
    //fat data related offset            
    public final static int kMaxHeadLcLen = 0x01D7;
    /**
     * Seven more than kMaxHeadLcLen: 0x1DE - 0x1D7 = 7.
     */
    public final static int kMaxPreHeadLcLen = 0x01DE;
    public final static int kDataTypeOffset = 0x18D;
    public final static int kFatDirebase            = 0x7530; 
    public final static int kFisc2Passwordlen  = 0x20; 
    
    public static final int FILE_CACHE_SIZE   = 80*1024;
    public final static String  FILE_CACHE_NAME="fn_cache.bin";    
    /**
     * 10005 is kOverallbase + 5, between kErrUnknown (10004) and the codes at + 6.
     */
    public final static int kErrFileInUsing             = 10005;
    /**
     * Error codes are grouped by base: kOverallbase 10000, kFatbase 20000, kSecureFilebase 40000,
     * kFatFilebase 50000, kSecureAccessbase 60000 and kSecureDiskbase 100000. In the kFatbase,
     * kFatFilebase and kSecureFilebase groups, the first code equals the base.
     */
    public final static int    kOverallbase               = 10000;
    public final static int    kErrPreCondition        = kOverallbase+1;
    public final static int    kErrPostCondition      = kOverallbase+2;
    public final static int    kErrCtor                        = kOverallbase+3;
    public final static int    kErrUnknown                = kOverallbase+4;
    public final static int    kErrSysAllocMem        = kOverallbase+6;
    public final static int    kErrResourceLimited        = kOverallbase + 6;
    public final static int    kErrBadArgu                        = kOverallbase + 7;

    public final static int    kFatbase                                    = 20000;
    public final static int    kErrFatInvalidCluster           = kFatbase+0;
    /**
     * Same value, -1, as kInvalidValue.
     */
    public final static int    kClusterUnused = -1;
    
    public final static int    kFatFilebase               =  50000;
    public final static int    kErrFatfileBadstate     =  kFatFilebase;
    public final static int    kErrFatfileRead         =  kFatFilebase + 1;
    public final static int kSecureDiskbase=100000;
    public final static int kSecureFilebase=40000;
    public final static int kErrSecureFileBadState=40000;    
    public final static int kSecureAccessbase=60000;
    
    //fw_related command to select
    public final static byte   kSelectFromMf=0x00;
    public final static byte   kSelectRelative= 0x01;
    
    /**
     * Offsets inside a file header. The id at 0x19C is four bytes before the attribute at 0x1A0.
     * The ASA runs from 0x1A1 up to the parent attribute at 0x1B5, which is 0x14 = 20 bytes, the
     * length of g_pbCommonAsa.
     */
    public final static int  kFhFileIdOff =0x19C;
    public final static int  kFhFileAttrOff =0x1A0;
    public final static int  kFhFileAsaOff  =0x1A1;
    public final static int  kFhParentAttrOff =0x1B5;    
    public final static int  kFhParentFileIdOff=0x1B8;
    public final static int NumofChunkOffset = 0x18c;
    /**
     * Byte positions in an ISO 7816-4 command APDU: CLA and INS take bytes 0 and 1, then come P1,
     * P2 and Lc. Short-form data starts at 5, and extended-form data starts at 7 after a
     * three-byte Lc.
     */
    public final static int P1IsoOffset=2;
    public final static int P2IsoOffset=3;
    public final static int DataIsoOffset=5;
    public final static int ExtDataIsoOffset=7;
    public final static int LcIsoOffset=4;
    
    /**
     * Positions 0, 1 and 2 are for algorithm, mode and padding, in that order.
     */
    public final static byte   kModeOff=1;
    public final static byte   kAlgoOff=0; 
    public final static byte    kPadOff=2; 
    
    /**
     * The data offset is the tag offset plus the header length: 4 + 8 = 12.
     */
    public final static int  RdHeaderLen=8;
    public final static int    kRdTagOff=4; 
    public final static byte    RdTag=0x5d; 
    public final static int kRdDataOff=   (kRdTagOff+RdHeaderLen);     
    
    public final static byte    kDefaultKeyindex=1;     //keyid=1
    public final static byte    kDefaultPad=1;              //padding mode
    public final static byte    kDefaultMode=0;            
    public final static byte    kDefaultAlgo=0;

    public final static byte    kFileOpeningTag=(byte) 0x70;
    public final static byte    kFileClosedTag=(byte) 0x80;
    
    public final static int    kFileFlow         =2;
    public final static int    kFileFlow222   =3;
    public final static int    kFileTests         =2;
    public final static byte    kScparamType=0x04;
    public final static int    kPincodeTests    =1;    
    public static final String AES128="AES128";
    public static final String AES256="AES256";
    public static final String TDES="TDES-3key";
    public static final String FILENAME_ENCODE = "UTF-8";
    public static final String ADF_NAME = "app_1";
    public static final int ADF_DIR_OFFSET = 3;
    public static final String  aes128_NAME = "aes128";
    public static final String  aes256_NAME = "aes256";
    public static final String tdes_NAME = "tdes"; 
    public static final String ASCII_FILENAME = "ASCII"; 
    
    public final static byte    kScpkeyType=0x3;
    public final static byte    kPinDataType=0x02; 
    public final static byte    kDirdataType=0x05; 
    
    /**
     * File ids run from 1 to 8, with ADF_FID = 5 declared last.
     */
    public final static int     MF_FID  = 0x0001; //MF
    public final static int     PIN_FID  = 0x0002;
    public final static int     SCP_FID  = 0x0003;
    public final static int     SPS_FID  = 0x0004;
    public final static int     AES128_FID  = 0x0006;
    public final static int     AES256_FID  = 0x0007;     
    public static final int	TDES_FID = 0x0008; 
    public final static int ADF_FID  = 0x0005;

    //each file uses a file-header cluster followed by a data cluster
    public final static int    MF_FH_CLUSTER=(MF_FID-1)*2; 
    /**
     * Worked out from (id - 1) * 2 and + 1: MF 0 and 1, PIN 2 and 3, SCP 4 and 5, SPS 6 and 7, ADF
     * 8 and 9.
     */
    public final static int    MF_DATA_CLUSTER=MF_FH_CLUSTER+1;
    public final static int    PIN_FH_CLUSTER=(PIN_FID-1)*2; 
    public final static int    PIN_DATA_CLUSTER=PIN_FH_CLUSTER+1;
    public final static int    SCP_FH_CLUSTER=(SCP_FID-1)*2; 
    public final static int    SCP_DATA_CLUSTER=SCP_FH_CLUSTER+1;
    public final static int    KEYFILE_FH_CLUSTER=(SCP_FID-1)*2; 
    public final static int    KEYFILE_DATA_CLUSTER=KEYFILE_FH_CLUSTER+1;
    
    public final static int    SPARAM_FH_CLUSTER=(SPS_FID-1)*2; 
    public final static int    SPARAM_DATA_CLUSTER=SPARAM_FH_CLUSTER+1;
    public final static int    ADF_FH_CLUSTER=(ADF_FID-1)*2; 
    public final static int    ADF_DATA_CLUSTER=ADF_FH_CLUSTER+1;
}
