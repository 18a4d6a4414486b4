package com.midavan.common;

/**
 * Codes are compared by value, so each number from 0 to 60 is used once and a new code must take
 * an unused number.
 */
public interface ReasonOfError {
	
	/**
	 * 0 means no error.
	 */
	public static final int ERR_NO=0;
	public static final int ERR_SHIFT_SEEK_FAIL=1;		// Reason for Shift seek failed Error.
	public static final int ERR_INTERNAL_FAIL=2;		// Reason for virtual reason of internal failed Error.
	public static final int ERR_PARSE_FAIL=3;			// Reason for sub-file parse failed Error.
	public static final int ERR_WRITE_FAIL=4;			// Reason for internal write or flush failed Error.
	public static final int ERR_NO_MEMORY=5;			// Reason for memory insufficiency Error.
	
	public static final int ERR_FILE_SEEK_EXCEPTION=6;	// Reason for seek() failed Error.
	public static final int ERR_FILE_WRITE_EXCEPTION=7;	// Reason for write() failed Error.
	public static final int ERR_FILE_READ_EXCEPTION=8;	// Reason for read() failed Error.
	public static final int ERR_FILE_TRYREAD_EXCEPTION=9;
	public static final int ERR_FILE_OPEN_EXCEPTION=10;
	public static final int ERR_FILE_CLOSE_EXCEPTION=11;
	public static final int ERR_INVALID_ARGU=12;
	public static final int ERR_INVALID_ACCESS=13;
	/**
	 * Codes 50 and up use the k prefix and continue past the earlier groups.
	 */
	public static final int kDisAlign512=50;			// Reason for intermediate block starting address is not 512B alignment.
	public static final int kFileIndexOutofBound=51;	// Reason for file index is large than 256 in a cluster API.
	public static final int kEofReach=52;				// Reason for EOF has reached.
	public static final int kErrOpenRfile=53;			// the error reason for open r-file in a cluster API.
	public static final int kErrHeaderDismatch=54;		// Reason of header dismatch , wrong format of this object.
	public static final int kErrCreateFileXfer=55;
	public static final int kErrNamelenOutofBound=56;	// the error reason if namelen is large than the buffer size for sub-object in a cluster API.
	public static final int kErrRfileSeekWrong=57;		// the rfile seek wrong in a cluster API.
	public static final int kWriteTokenDismatch=58;		// the DWordToken != wrKey.
	public static final int kHeaderDismatch=59;			// the isBasicIdentical() gets false in a virtual entry verification API.
	public static final int kApdutypeDismatch=60;		// the APDU type of the request and response is dismatch.
	
	/**
	 * Listed after the 50-range codes but numbered from 14, so source order does not match value
	 * order.
	 */
	public static final int ERR_CREATE_W_FILE=14;		// Reason of creating write File error
	public static final int ERR_CREATE_R_FILE=15;		// Reason of creating read File error
	public static final int ERR_CLOSE_W_FILE=16;		// Reason of closing write File error
	public static final int ERR_CLOSE_R_FILE=17;		// Reason of closing read File error
	public static final int ERR_WRITE_TOO_LONG=18;
	
	public static final int ERR_WRITE=19; 			//Reason of write error.
	public static final int ERR_READ_TIMEOUT=20;
	public static final int ERR_CACHE_RETRY_TIMEOUT=21;
	public static final int ERR_CACHE2_RETRY_TIMEOUT=22;	// Reason of set-cache2 in a cluster API retry
	public static final int ERR_CACHE3_RETRY_TIMEOUT=23;	// Reason of set-cache-3 in a cluster API retry
	public static final int ERR_READ_LENGTH=24;			// Reason of illegal read or flush length
	
	public static final int ERR_FILE_SYNC_EXCEPTION=45;	// Reason of file's sync() error
	public static final int ERR_BUFFER_TOO_SHORT=46;	// Reason of Buffer's must larger than length
	
	/**
	 * Codes 25 to 30 describe command responses; some, such as SUCCESS_CMND_RESP and
	 * FROM_CACHE_RESP, are outcomes rather than failures.
	 */
	public static final int IINVALID_CMND_RESP=25;		//Reason of card's response is corrupted!!!
	public static final int SUCCESS_CMND_RESP=26;		//Reason of the command sent is successfully processed
	public static final int WRITETOKEN_DISMATCH_RESP=27;
	public static final int BUSY_AND_RETRY_RESP=28; 	//Reason of card is busy, customer must take care of this~~
	public static final int FROM_CACHE_RESP=29;		//Reason of that this data is from mCacheForBlock
	public static final int SHORT_BUFFER_RESP=30;	//Reason of customer buffer is too short
	
	public static final int ERR_FILE_OUTRANGE=31;		// Reason of out of range of a file
	public static final int ERR_SEEK_FAIL=32;			// Reason of seek() failed Error
	public static final int ERR_SEEK_POS_DISMATCH=33;	// Reason of seeking pos failed Error
	public static final int ERR_SEEK_EOF=34;			// Reason of seeking EOF failed Error
	public static final int ERR_FLUSH_READ_1_EXCEPTION=35;
	public static final int ERR_FLUSH_READ_2_EXCEPTION=36;
	public static final int ERR_FILE_TRYREAD_1_EXCEPTION=37;
	public static final int ERR_FILE_TRYREAD_2_EXCEPTION=38;
	public static final int ERR_FILE_TRYREAD_3_EXCEPTION=39;
	public static final int ERR_READ_2_TIMEOUT=40;
	
	public static final int ERR_READ_HANDLE_DISMATCH=41;
	/**
	 * Numbered 43 while FROM_CACHE2_RESP below takes 42; the two are interleaved by value.
	 */
	public static final int ERR_INVALID_ACCESS2=43;
	
	public static final int FROM_CACHE2_RESP=42;
	public static final int ERR_SHORT_LENGTH=44;
	public static final int READ_LEN_DISMATCH=47;		// Reason of the buffer length dismatching the length to read/write
	
	public static final int ERR_WRITE_CACHE_OFFSET=48;	// Reason of out of cluster region.

	public static final int ERR_READ_CACHE_OFFSET=49;	// Reason of out of cluster region.
	
}
