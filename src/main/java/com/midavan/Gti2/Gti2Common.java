/*
 * Constant pool for the Gti2 package: error-code bases and levels, header sizes, buffer limits,
 * retry counts, command and file-operation IDs, and two tables of five-byte command headers. As
 * interface fields, all of them are implicitly public, static and final, and a class that
 * implements the interface can use the names unqualified. The array fields are final references
 * only, so their elements can still be written, and every user sees the same contents.
 */
package com.midavan.Gti2;

public interface Gti2Common {

	/**
	 * The bases are 100000 apart, so adding an offset below 100000 to one base never reaches the
	 * next, e.g. 200000 + 99999 stays under 300000.
	 */
	int kFatErrCodeBase = 300000;
	int kSfsErrCodeBase = 200000;
	int kGtiErrCodeBase = 100000;
	int kInvalidArgu = -1; // Invaild argument pass to method
	int kNoError = 0; // success
	int kStreamErrCodeLevel = 0; // error code level of stream level

	/**
	 * These match pbGti2Signature below: it holds 27 chars, then a zero at index 27
	 * (GTI_APDU_TYPE_OFFSET), and it is 32 chars long in all (GTI_HEADER).
	 */
	final byte SIGNATURE_LEN = 27;
	final byte GTI_HEADER = 32;
	final byte GTI_APDU_TYPE_OFFSET = 27;
	/**
	 * Some of these codes share a value; kGtiRead and kGtiRNode1 are both 4, so a bare 4 could be
	 * either one.
	 */
	final byte kGtiWNode = (byte) 1;
	final byte kGtiRead = (byte) 4;
	final byte kGtiWrite = (byte) 3;
	final byte kGtiRNode1 = (byte) 4;
	final byte kGtiRNode2 = (byte) 8;
	final byte kNormalWrite = (byte) 1; // write normal APDU
	final byte kNormalRead = (byte) 2; // read normal APDU
	final int kInterleaveNodes = 11;
	final int kClearInterleaveNodes = 0;
	final int kSetInterleaveNodes = 1;
	final int kWriteFatId = 19;
	final int kReadFatId = 18;
	final int kMaxGtiWriteData = 0x8000;		// 32KB
	final int kMaxRfileSize = 0x10000;			// 64KB

	/**
	 * 0x14 to 0x16 are 20 to 22; together with kReadFatId 18 and kWriteFatId 19 they fill the gap
	 * between InquireInfo_ID 17 and Connect_Id 23 in the ID list below.
	 */
	final int kDirectWriteId = 0x14;
	final int kReadBinaryId = 0x15;
	final int kReleaseFileId = 0x16;
	final int kTunnelErrCodeLevel = 1; // error code level of method tunnel level
	final int kSfsErrCodeLevel = 2; // error code level of file level
	/**
	 * Both offsets are 0x22, which is 34, two past GTI_HEADER (32).
	 */
	final int GTI_CMD_OFFSET = 0x22;
	final int GTI_RESP_OFFSET = 0x22;
	final int GTI_DIGEST_LEN = 0x10; // GTI digest length 16 bytes
	final int SHA_DIGEST_LEN = 0x20; // SHA digest length 32 bytes
	final int GTI_DIGEST_DISMATCH = 0x63; // GTI digest compare dismatched

	final int APDU_WITH_ICC_GTI = 0;
	final int APDU_WITH_FLASH_GTI = 1;
	final String BIG_RFILE_NAME = "SIF/resp.bin";
	final String WRITE_FILE_NAME = "tunnel_file.bin";
	/**
	 * kInvalidArgu, END_OF_FILE and INVALID_VALUE are all -1, so a -1 alone does not tell them
	 * apart.
	 */
	final int END_OF_FILE = -1;
	final int INVALID_VALUE = -1;
	final int SUCCESS_JNI = 0;
	final int GTI_TIMEOUT_JNI = 10;
	final int GTI_BUSY_JNI = 14;
	final int MAX_BUSY_RETRY = 3;
	final int MAX_CACHE_RETRY = 34000;
	final int SLEEP_TIME = 100;
	final int TINY_APDU_BUFFER_SIZE = 512;
	final int SMALL_APDU_BUFFER_SIZE = 1024;
	/**
	 * Several sizes differ by 512, the value of TINY_APDU_BUFFER_SIZE: 24576 - 512 = 24064, and
	 * kMaxGtiWriteData 32768 + 512 = 33280, which is MAX_WRITE_BUFFER_SIZE. MAX_READ_BUFFER_SIZE,
	 * 65536, equals kMaxRfileSize.
	 */
	final int MAX_FIRST_ACCESS_DATA_SIZE = 24064;
	final int MID_READ_BUFFER_SIZE = 24576;
	final int MAX_WRITE_BUFFER_SIZE = 33280;
	final int MAX_READ_BUFFER_SIZE = 65536;

	/**
	 * Values in this group overlap: WARM_RESET and READ_CACHE are 1, GET_ATR and WRITE_CACHE are
	 * 2, and GET_ICINFO and WRITE_SEEK are 4.
	 */
	final int COLD_RESET = 0;
	final int WARM_RESET = 1;
	final int READ_CACHE = 1;
	final int WRITE_CACHE = 2;
	final int GET_ATR = 2;
	final int REJECT_TRM = 3;
	final int WRITE_FILE_BUFFER = 3;
	final int WRITE_SEEK = 4;
	final int GET_ICINFO = 4;
	final int GET_STATUS = 5;
	final int SET_HW_PARAM = 6;
	final int GET_HW_PARAM = 7;
	final int GET_UNIQUE_ID = 8;
	final int TIMEOUT_CMD_ID = 9;
	final int CMD_8K_ID = 10;

	/**
	 * IDs run 0 to 46, and the highest, 46, is the last row index of m_pbSFSCmnds.
	 */
	final int CREATE_FILE_ID = 0;
	final int SELECT_FILE_ID = 1;
	final int DELETE_FILE_ID = 2;
	final int WRITE_BINARY_ID = 3;
	final int READ_BINARY_ID = 4;
	final int ERASE_BINARY_ID = 5;
	final int VERIFYPIN_ID = 6;
	final int INITIAL_UPDATE_ID = 7;
	final int INITIAL_SECUREFS_ID = 8;
	final int LOADKEY_ID = 9;
	final int INQUIRE_CAPACITY_ID = 10;
	final int CRYPTO_MODULE_ID = 11;
	final int ListFile_ID = 12;
	final int Genkey_ID = 13;
	final int ResetFactory_ID = 14;
	final int UpdateKey_ID = 15;
	final int InquireCapacity_ID = 16;
	final int InquireInfo_ID = 17;
	final int Connect_Id = 23;
	final int Disconnect_Id = 24;
	final int Auth_Mode_0_Id = 25;
	final int Session_GetXAS_Id = 26;
	final int Auth_Mode_1_Id = 27;
	final int Reset_Connection_Id = 28;
	final int Change_Connection_PWD_Id = 29;
	final int Change_Auth_Seed_Id = 30;
	final int Reset_Partition_Id = 31;
	final int Read_Partition_Table_Id = 32;
	final int Write_Authorization_Entry_Id = 33;
	final int Read_Authorization_Entry_Id = 34;
	final int Write_Parameter_Entry_Id = 35;
	final int Delete_Parameter_Entry_Id = 36;
	final int Read_All_Parameter_Entries_Id = 37;
	final int Read_Specific_Parameter_Entry_Id = 38;
	final int Write_Key_Store_Entry_Id = 39;
	final int Update_Key_Store_Entry_Id = 40;
	final int Delete_Key_Store_Entry_Id = 41;
	final int Query_Key_Store_Entry_Id = 42;
	final int Get_Default_IV_Id = 43;
	final int Get_TAC_VALUE_Id = 44;
	final int Delete_Partition_RD_Id = 45;
	final int Select_Partition_Id = 46;

	final char[] pbGti2Signature = { 'A', 'd', 'V', 'a', 'n', 'c', 'E', 'D',
			' ', 'S', 'e', 'C', 'u', 'R', 'e', ' ', 'S', 'D', '/', 'M', 'M',
			'C', ' ', 'C', 'a', 'r', 'd', 0, 'A', 'A', 'A', 'A' };
	/**
	 * Index n from 0 to 15 gives the uppercase hex digit for n; a byte 0xA4 splits into nibbles 10
	 * and 4, which give "A4".
	 */
	final char[] pbhexTable = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'A', 'B', 'C', 'D', 'E', 'F' };
	/**
	 * Eleven rows of five bytes each, so row indices run 0 to 10. Bytes above 0x7F need the (byte)
	 * cast and are stored as negatives, e.g. 0x99 becomes -103.
	 */
	final byte m_pbVendorCmnds[][]={
			{ (byte) 0X60, (byte) 0X20,0,0x01,0 },			
			{ (byte) 0X60, (byte) 0X20,0,0x02,0 },
			{ (byte) 0X60, (byte) 0X20,0,0x03,0 },			
			{ (byte) 0X60, (byte) 0X20,0,0x04,0 },			
			{ (byte) 0X60, (byte) 0X21,0,0,0 },				
			{ (byte) 0X60, (byte) 0X22,0,0,0 },				
			{ (byte) 0X60, (byte) 0X23,0,0,0 },				
			{ (byte) 0X60, (byte) 0X24,0,0,0 },				
			{ (byte) 0X60, (byte) 0X25,0,0,0 },				
			{ (byte) 0X60, (byte) 0X99,0,0,0 },				
			{ (byte) 0X55, (byte) 0XAA,0x01,0x02,0x03 }	
		};
	/**
	 * 47 rows of five bytes, indices 0 to 46. Some rows repeat exactly, such as 0 and 20, 4 and
	 * 21, and 10 and 16, so a row's bytes do not identify its index.
	 */
	final byte m_pbSFSCmnds[][] = {
			{ (byte) 0X80, (byte) 0XE0,0,0,0 },
			{ (byte) 0X80, (byte) 0XA4,0,0,0x02 },
			{ (byte) 0X80, (byte) 0XE4,0,0,0 },
			{ (byte) 0X80, (byte) 0XD6,0,0,0 },
			{ (byte) 0X80, (byte) 0XB0,0,0,0 },
			{ (byte) 0X80, (byte) 0X0E,0,0,0 },
			{ (byte) 0X80, (byte) 0X20,0,0,0 },
			{ (byte) 0X80, (byte) 0X50,0,0,0x0C },
			{ (byte) 0X80, (byte) 0XAB,0,0,0x0C },
			{ (byte) 0X80, (byte) 0X90,0,0,0 },
			{ (byte) 0X80, (byte) 0XAC,0,0,0 },
			{ (byte) 0X80, (byte) 0XF1,0,0,0 },
			{ (byte) 0X80, (byte) 0XAA,0,0,0 },
			{ (byte) 0X80, (byte) 0XF3,0,0,0 },
			{ (byte) 0X80, (byte) 0XF2,0,0,0 },
			{ (byte) 0X80, (byte) 0X92,0,0,0 },
			{ (byte) 0X80, (byte) 0XAC,0,0,0 },
			{ (byte) 0X80, (byte) 0XAC,0,0,0x0B },
			{ (byte) 0X80, (byte) 0XB1,0,0,0 },
			{ (byte) 0X80, (byte) 0XB2,0,0,0 },
			{ (byte) 0X80, (byte) 0XE0,0,0,0 },
			{ (byte) 0X80, (byte) 0XB0,0,0,0 },
			{ (byte) 0X80, (byte) 0XA5,0,0,0 },
			{ (byte) 0X80, (byte) 0X10,0,0,0 },
			{ (byte) 0X80, (byte) 0X18,0,0,0 },
			{ (byte) 0X80, (byte) 0X19,0,0,0 },
			{ (byte) 0X80, (byte) 0X11,0,0,0 },
			{ (byte) 0X80, (byte) 0X1A,0,0,0 },
			{ (byte) 0X80, (byte) 0X15,0,0,0 },
			{ (byte) 0X80, (byte) 0X1B,0,0,0 },
			{ (byte) 0X80, (byte) 0X17,0,0,0 },
			{ (byte) 0X80, (byte) 0X13,0,0,0 },
			{ (byte) 0X80, (byte) 0X4A,0,0,0 },
			{ (byte) 0X80, (byte) 0X42,0,0,0 },
			{ (byte) 0X80, (byte) 0X43,0,0,0 },
			{ (byte) 0X80, (byte) 0X44,0,0,0 },
			{ (byte) 0X80, (byte) 0X44,0,2,0 },
			{ (byte) 0X80, (byte) 0X45,0,0,0 },
			{ (byte) 0X80, (byte) 0X45,0,1,0 },
			{ (byte) 0X80, (byte) 0X46,0,0,0 },
			{ (byte) 0X80, (byte) 0X46,0,1,0 },
			{ (byte) 0X80, (byte) 0X46,0,2,0 },
			{ (byte) 0X80, (byte) 0X47,0,0,0 },
			{ (byte) 0X80, (byte) 0X48,0,0,0 },
			{ (byte) 0X80, (byte) 0X4B,0,0,0 },
			{ (byte) 0X80, (byte) 0X4D,0,0,0 },
			{ (byte) 0X80, (byte) 0X4E,0,0,0 }
			};
}
