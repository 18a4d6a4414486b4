/*
 * Shared constants for the secure file system code: buffer and transfer limits, error-code bases,
 * fixed cluster numbers and file IDs for system files, algorithm and padding names, attribute
 * codes, and byte offsets into stored records such as partition entries, parameter records, auth
 * entries and key stores. Any class that implements or imports the interface sees each field as a
 * public static constant. In several offset groups the fields sit back to back, so one field's
 * offset plus its maximum length equals the next field's offset. Changing a length limit in those
 * groups means moving every offset after it.
 */
package com.midavan.sfs3;

public interface SfsCommon
{
	// page size
	int TINY_APDU_BUFFER_SIZE = 0x200;	// 0.5k
	int SMALL_APDU_BUFFER_SIZE = 0x800;	// 2k
	int MAX_FIRST_ACCESS_DATA_SIZE = 0x5E00;	// 23.5k
	int MAX_ACCESS_DATA_SIZE = 0x8000;	// 32k
	/**
	 * 0x8200 is 33280 bytes: MAX_ACCESS_DATA_SIZE (32768) plus one SECTOR_BASE_ALIGN block (512).
	 */
	int MAX_READ_SIZE = 0x8200;	// 32.5k
	/**
	 * This aliases the read limit, so raising MAX_READ_SIZE also makes the transfer buffer larger.
	 */
	int MAX_TRANSFER_BUFFER_SIZE = MAX_READ_SIZE;
	int MAX_WRITE_SIZE = 0x8200;	// 32.5k
	
	int MAX_FW_BUFFER_SIZE = 0x8000;
	int MAX_24K_BUFFER_SIZE = 0x6000;
	
	// unit
	final int kMaxSectorPerClu = 64;//64*512Byte
	// common invalid value
	int kInvalidValue = -1;
	
	
	// base error info
	final int kOverallbase = 10000;
	/**
	 * Codes in this group run from 10001 to 10007, each the base plus a small offset.
	 */
	final int kErrPreCondition = kOverallbase +1;
	final int kErrPostCondition = kOverallbase +2;
	final int kErrCtor = kOverallbase +3;
	final int kErrUnknown = kOverallbase +4;
	final int kErrFileInUsing = kOverallbase +5;
	final int kErrResourceLimited = kOverallbase +6;
	/**
	 * This evaluates to 10006, the same value as kErrResourceLimited, so a comparison by value
	 * matches either name.
	 */
	final int kErrSysAllocMem = kOverallbase +6;
	final int kErrBadArgu = kOverallbase +7;

	// secure error info
	final int kSecureAccessbase = 60000;

	// secure disk error info
	final int kSecureDiskbase = 100000;

	// fat error info
	final int kFatbase = 20000;
	/**
	 * Each subsystem adds its codes as offsets to its own base: FAT 20000, directory 30000, secure
	 * file 40000, FAT file 50000, secure access 60000 and secure disk 100000.
	 */
	final int kErrFatInvalidCluster = kFatbase +0;

	final int kFatDirebase = 30000;

	final int kFatFilebase = 50000;
	final int kErrFatfileBadstate = kFatFilebase +0;
	final int kErrFatfileRead = kFatFilebase +1;

	final int kSecureFilebase = 40000;
	final int kErrSecureFileBadState = kSecureFilebase + 0;

	final int MAX_RANDOM_HANDLE_NUM = 0xFFFF;
	final int MAX_TRANSFER_CLUSTERS = 3;
    final int SECTOR_BASE_ALIGN = 512;
    /**
     * Each data offset skips one 512-byte sector: AlignData512Offset is 512, Align8KDataOffset is
     * 8192+512=8704 and Align16KDataOffset is 16384+512=16896.
     */
    final int AlignData512Offset = SECTOR_BASE_ALIGN * 1;
    final int Align8KDataOffset = 8192 + AlignData512Offset;
    final int Align16KDataOffset = 16384 + AlignData512Offset;
    final int CLUSTER_SIZE = 8 * 1024;
    final int CLUSTER_ACCESS_ALIGN = CLUSTER_SIZE;

    /**
     * Zero marks an unset session, partition or handle. Roles use -1 instead, and 9999 names the
     * public role.
     */
    final int SFS3_INVALID_SESSION_ID = 0;
	final int SFS3_INVALID_ROLE_ID = -1;
	final int SFS3_INVALID_PARTITION_ID = 0;
	final int SFS3_INVALID_HANDLE = 0;
	final int SFS3_PUBLIC_ROLE_ID = 9999;
    
    //cluster param
    final int MF_FH_CLUSTER = 0;
    /**
     * Each system file takes a header cluster N and a data cluster N+1; for example, PIN uses 2
     * and 3.
     */
    final int MF_DATA_CLUSTER = 1;
    final int PIN_FH_CLUSTER = 2;
    final int PIN_DATA_CLUSTER = 3;
    final int SCP_FH_CLUSTER = 4;
    final int SCP_DATA_CLUSTER = 5;
    final int SPARAM_FH_CLUSTER = 6;
    final int SPARAM_DATA_CLUSTER = 7;
    final int ADF_FH_CLUSTER = 8;
    final int ADF_DATA_CLUSTER = 9;
    final int CONNECT_FH_CLUSTER = 55;
    final int CONNECT_DATA_CLUSTER = 56;
    final int kClusterUnused = -1;
	
	//Hardware log command marker type
    int  RdHeaderLen = 8;
    byte  RdTag = 0x5D;
    int  kRdTagOff = 4;
    /**
     * Data in a hardware log record starts at 12, which is the tag offset 4 plus RdHeaderLen 8.
     */
    int  kRdDataOff = 12;
    int  kMaxPreHeadLcLen = 478;
    int  kMaxHeadLcLen = 471;

    /**
     * These lower-case names differ from the upper-case AES128, AES256 and TDES strings below, so
     * a string comparison must use the matching set.
     */
    String aes128_NAME = "aes128";
    String tdes_NAME = "tdes";
    String aes256_NAME = "aes256";
	
	//Cluster Param
	String DES = "DES";
	String TDES = "TDES-3key";
	String AES128 = "AES128";
	String AES256 = "AES256";
	String ASCII_FILENAME = "ASCII";
	String ADF_NAME = "app_1";
	String RSA1024 = "RSA1024";
	String PaddingMode_PKCS7 = "PKCS7";
    String PaddingMode_ANSIX923 = "ANSIX923";
    String PaddingMode_ISO10126 = "ISO10126";
    String PaddingMode_ISO9797_M1 = "ISO9797_M1";
	byte MF_ATTR = 0x01;
	byte PIN_ATTR = 0x04;
	byte SPS_ATTR = 0x06;
	byte CDF_ATTR = 0x03;
	byte SCP01_ATTR = 0x05;
	byte GENERAL_ATTR = 0x0F;
	byte AES128_ATTR = 0x07;
	byte AES256_ATTR = 0x08;
	byte RECORD_ATTR = 0x0E;
	byte TDES_ATTR = 0x09;
	byte ADF_ATTR = 0x02;
	/**
	 * The key file clusters 4 and 5 have the same numbers as the SCP header and data clusters.
	 */
	int KEYFILE_FH_CLUSTER = 4;
	int KEYFILE_DATA_CLUSTER = 5;
	int MF_FID = 1;
	int PIN_FID = 2;
	int SCP_FID = 3;
	int SPS_FID = 4;
	int AES128_FID = 6;
	int AES256_FID = 7;
	int ADF_FID = 5;
	int TDES_FID = 8;
	
	//Record File Parameter
	byte kBinaryFileType = 6;
	byte kDirdataType = 5;
	int kPartitionStartClusterOff = 1;
	/**
	 * The start, end and total cluster fields take 4 bytes each (offsets 1, 5 and 9). The
	 * accessibility byte is at 13, the name length at 14 and the name at 15, so a 40-byte name
	 * ends at 55, inside the 64-byte entry.
	 */
	int kPartitionEndClusterOff = 5;
	int kPartitionTotalClusterOff = 9;
	int kPartitionNameLenOff = 14;
	int kPartitionNameOff = 15;
	int kPartitionAccessibilityOff = 13;
	int kPartitionEntrySize = 64;
	int kMaxPartitionNameLen = 40;
	int DataIsoOffset = 5;
	int LcIsoOffset = 4;
	/**
	 * This follows the ISO 7816 command layout: CLA and INS are bytes 0 and 1, then P1 and P2, Lc
	 * is byte 4 and short-form data starts at 5. With a three-byte extended Lc in bytes 4 to 6,
	 * data starts at 7.
	 */
	int P1IsoOffset = 2;
	int P2IsoOffset = 3;
	int ExtDataIsoOffset = 7;
	
	//Dir File Flag Parmeter
	byte kAlgoOff = 0,kModeOff = 1,kPadOff = 2;
	int kFileFlow = 2;
	int kFileFlow222 = 3;
	int kFileTests = 2;
	int kPincodeTests = 1;
	int kCryptoTests = 3;
	int kBaseApiTests = 0;
	int kBigFile = 0;
	int kManyFile = 1;

	int kBigFIle_128K = 128*1024;
	int kBigFIle_1M = 1024*1024;


	String FILENAME_ENCODE = "UTF-8";
	String FILE_CACHE_NAME = "fn_cache.bin";
	/**
	 * 81920 bytes is ten 8192-byte clusters.
	 */
	int FILE_CACHE_SIZE = 81920;
	//param file Ofset
	int kMaxParameterTypeLen                                                  = 20;
    int kMaxParamNameLen														 = 100;
	int kMaxParamKeyIDLen														 = 100;
	int kMaxParamValueLen														 = 200;
	int kMaxParameterTimeLen													 = 20;
	int kFisc2Passwordlen													  = 32;
	/**
	 * The chunk count byte at 396 is followed directly by the data type byte at 397.
	 */
	int NumofChunkOffset = 396;
	int kDataTypeOffset = 397;
	int kMaxAuthObjnameLen = 100; 
	int kMaxAuthFuncsidLen = 4;
	
	
    byte  kFhFileType = 0x01;                              // file type in file handler
    int  kFhFileAttrOff = 0x84;                          // file attribute offset in file handler
    int  kFhFileIdOff = 0x80;                            // file ID offset in file handler
	/**
	 * This has the same value, 0x84, as kFhFileAttrOff, but it applies to a parameter record
	 * rather than a file handler.
	 */
	int  kParamParameterTypeOff = 0x84;                     // parameter type offset
	int  kParamEncryptedFlagOff = 0x83;                     // encrypted flag offset
	int  kParamValueLenOff = 0x98;                          // parameter value length offset
    int  kParamValueOff = 0x99;                             // parameter value offset
    int  kParamNameMACOff = 0x1B;                           // parameter name MAC offset
    /**
     * The name length is at 26, a 4-byte name MAC at 27 and the name at 31. 31 plus
     * kMaxParamNameLen 100 gives the encrypted flag at 131 (0x83), the type follows at 132, and
     * 132 plus kMaxParameterTypeLen 20 gives the value length at 152 (0x98).
     */
    int  kParamNameLenOff = 0x1A;                           // parameter name length offset
    int  kParamNameOff = 0x1F;                             // parameter name offset
    int  kParamKeyIDMACOff = 0x162;                          // key ID mac offset
    /**
     * The value at 153 plus kMaxParamValueLen 200 reaches the key ID length at 353 (0x161). The
     * key ID at 358 plus kMaxParamKeyIDLen 100 reaches the modified role ID at 458 (0x1CA), and
     * the modified time comes 4 bytes later at 462.
     */
    int  kParamKeyIDLenOff = 0x161;                          // key ID length offset
    int  kParamKeyIDOff = 0x166;                             // key ID offset
    int  kAuthRoleidOff = 0x6;                             // role id offset
    int  kAuthEntrySize = 0x80;                         //auth entry size
    /**
     * In a 128-byte auth entry, the func SID at 2 plus kMaxAuthFuncsidLen 4 reaches the role ID at
     * 6. The object name at 11 plus kMaxAuthObjnameLen 100 ends at 111.
     */
    int  kAuthFuncsidOff = 0x2;                          // func sid offset
    int  kAuthObjnameLenOff = 0xA;                           // objname length offset
    int  kAuthObjnameOff = 0xB;                              // objname offset
	int  kParamCreatedTimeOff = 0x6;                           // create time offset
    int  kParamCreatedRoleIDOff = 0x2;                         // create role id offset
    int  kParamModifiedTimeOff = 0x1CE;                       // modified time offset
    int  kParamModifiedRoleIDOff = 0x1CA;                         // modified role id offset 
	byte  kSelectFromMf = 0x00;              // selection from MF
    byte  kSelectRelative = 0x01;             // relative selection
    int  kInitTestFid = 100;
    byte  kDefaultPad = 1;
    byte  kDefaultMode = 0;
    byte  kDefaultAlgo = 0;
    byte  kDefaultKeyindex = 1;

    // key generation / import modes
    int persoGenKeyMode = 2;
    int persoImportKeyMode = 3;
    int genKeyMode = 4;
    int importKeyMode = 5;
	
	
	
	byte  kPinDataType = 2;
    byte  kScpkeyType = 3;
    byte  kScparamType = 4;
    /**
     * This maps a file attribute code from 0x00 to 0x0F to a file type. For example, MF_ATTR 0x01
     * gives kDirdataType 5, AES128_ATTR 0x07 gives 2 and GENERAL_ATTR 0x0F gives kBinaryFileType
     * 6. 0xFF marks codes with no type, and any index above 0x0F is out of bounds. Only the
     * reference is constant: all users share the same 16 elements.
     */
    byte[] g_pbFiletypeMap
    = {
       (byte)0xFF,              // 00    kDefType
       kDirdataType,            // 01    kMfType
       kDirdataType,            // 02    kAdfType
       kDirdataType,            // 03    kCdfType
       kPinDataType,            // 04    kPinType
       kScpkeyType,             // 05    kScpType
       kScparamType,            // 06    kScpparamType
       2,                       // 07    kAes128Type
       2,                       // 08    kAes256Type
       2,                       // 09    kTdesType
       (byte)0xFF,              // 0A    reserved
       (byte)0xFF,              // 0B    reserved
       (byte)0xFF,              // 0C    reserved
       (byte)0xFF,              // 0D    reserved
       kBinaryFileType,         // 0E    kRecordType
       kBinaryFileType          // 0F    kGeneralType
		};

	
    byte[] g_pbCommonDate = new byte[]{0x15, 0x32, 0x70, 0x1b};
	byte[] g_pbCommonAsa = new byte[]{
        0x5A, 0x5A, 0x5A, 0x5A, 0x5A,
        0x5A, 0x5A, 0x5A, 0x5A, 0x5A,
        0x5A, 0x5A, 0x5A, 0x5A, 0x5A, 
        0x5A, 0x5A, 0x5A, 0x5A, 0x5A};

	
    byte kFileClosedTag = (byte)0x80;
    byte kFileOpeningTag = 0x70;

    // key store offset
	int kKStoreKeyTypeOff 	    = 0x02;
    int kKStoreAlgorithmTypeOff = 0x03;
    int kKStoreCipherModeOff 	= 0x04;
    int kKStorePaddingModeOff 	= 0x05;
    int kKStoreIssueModeOff 	= 0x06;
    int kKStoreValidOff 		= 0x07;
    int kKStoreSecurityStrengthOff 	    = 0x08;
    int kKStoreKeyLenIDOff 	= 0x0C;
    /**
     * The key ID MAC at 13 spans 4 bytes before the key ID at 17 (0x11). The issue time at 117,
     * expiry at 137 and issue user at 157 are 20 bytes apart.
     */
    int kKStoreKeyIDMACOff 	= 13;
    int kKStoreKeyIDOff 	= 0x11;
    int kKStoreIssueTimeOff = 117;
    int kKStoreExpiredTimeOff  = 137;
    /**
     * The IV at 384 lies after the key value at 256, even though the key value is declared later.
     */
    int kKStoreInitVectorOff = 384;
    int kKStoreKeyValueOff = 256;
    int kKStoreIssueUserOff = 157;
    
	/**
	 * These have the same numbers as MF_DATA_CLUSTER and MF_FH_CLUSTER.
	 */
	int kMfDataCluster = 1;
	int kMfFhCluster = 0;


	/**
	 * These algorithm IDs (AES128 0, AES256 1, TDES 2) are numbered separately from the *_ATTR and
	 * *_FID codes.
	 */
	byte kTdesId = 0x02;
	byte kAes128Id = 0x00;
	byte kAes256Id = 0x01;
	

    byte[] g_pbPublicConnectPWD = new byte[] { (byte) 0xD8, (byte) 0xC3, (byte) 0xC1, (byte) 0xD2, (byte) 0xC4, (byte) 0xD0, (byte) 0xD0, (byte) 0xD7 };

     String CipherMode_ECB = "ECB";
     String CipherMode_CBC = "CBC";
     String CipherMode_XTS = "XTS";

	int ADF_DIR_OFFSET = 3;
}
