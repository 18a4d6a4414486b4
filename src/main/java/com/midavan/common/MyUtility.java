/*
 * Static helpers for byte-order packing, a 4-byte date/time encoding, alignment rounding, buffer
 * and file comparison, counter patterns written to and checked on a RandomAccessFile, status
 * checks on response byte arrays, converting a PIN into a 32-byte buffer, and finding a readable
 * "SIF" directory on external storage. The class keeps no state, so calls can come in any order.
 * Storage lookup runs getSdpathFile → scanExternalSdPath → tryGetSdPath, then scanSubdir over
 * fixed mount roots, and compareFile and compareFile222 resolve their names against that root.
 * writePattern and readPattern are a pair: genPattern writes a big-endian counter that goes up by
 * one per 4 bytes, and readPattern checks it with bigEndianToInt, carrying the counter across
 * chunks.
 */
package com.midavan.common;

import android.os.Build;
import android.util.Log;

import com.ecom.xhsd3.crypto.ISecureString;
import com.ecom.xhsd3.crypto.SecureString;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyUtility {
	/**
	 * Returns 1 on API level 19 or higher and 0 below it.
	 */
	public static int getSDKType(){
		if(Build.VERSION.SDK_INT >= 19){
			return 1;	
		}
		return 0;
	}
	
	public static String getPackageName(){
		// An instance exists only to reach getClass(), so the result is this class's own declared
		// package, not the app's.
		MyUtility tmp = new MyUtility();
		Package pack = tmp.getClass().getPackage();
		return pack.getName();
	}
	
	/**
	 * Copies the first convertlen bytes into pdest as unsigned values 0..255 and returns their hex
	 * without zero padding, so bytes 0A FF give "aff". Returns "" when either array is null or
	 * when rawlen or convertlen exceeds destlen.
	 */
	public static String byteToIntData(byte[] pbraw, int rawlen, int[] pdest, int destlen, int convertlen)
	{
		if((null == pbraw) || (null == pdest) || (rawlen > destlen) || (convertlen > destlen))
		{
			return "";
		}
		String str = "";
		for(int i=0;i<convertlen;i++)
		{
			int regi = pbraw[i] & 0xff;
			str += Integer.toHexString(regi); 
			pdest[i] = regi;
		}
		return str;
	}
	/**
	 * Big-endian read of 4 bytes into pdata[0] as an unsigned value: bytes 12 34 56 78 give
	 * 0x12345678. Returns false without writing when the buffer is null, the offset is negative or
	 * 4 bytes don't fit. pdata must be non-null with at least one slot.
	 */
	public static boolean parseBytesToDword(long[] pdata, byte[] pbbuffer, int offset){
		boolean result = false;
		if((null == pbbuffer) || (0 > offset) || (offset+4 > pbbuffer.length)){
			return result;
		}
		long val = 0L;
		for(int k=0, tmpoffset=24; k < 4; k++, tmpoffset-=8){
			// The 0xffL mask stops sign extension, so a byte 0x80 adds 0x80 and not a negative
			// long.
			long tmp = pbbuffer[offset++] & 0xffL;		
			tmp <<= tmpoffset;
			val |= tmp;
		}
		pdata[0] = val;
		result = true;
		return result;
	}
	/**
	 * Little-endian: the byte at offset+3 lands in bits 24-31, so bytes 78 56 34 12 give
	 * 0x12345678. The long result is always 0..0xFFFFFFFF. Null, a negative offset and an overrun
	 * throw IOException tagged f0, f1 and f2.
	 */
	public static long parseBytesToDwordLE_ex(byte[] pbbuffer, int offset) throws IOException {
		if(null == pbbuffer){
			throw new IOException("parseBytesToDwordLE_ex f0");
		}
		if(0 > offset){
			throw new IOException("parseBytesToDwordLE_ex f1");
		}
		if(offset+4 > pbbuffer.length){
			throw new IOException("parseBytesToDwordLE_ex f2");
		}
		long val = 0L;
		for(int k=3, tmpoffset=24; k >= 0; k--, tmpoffset-=8){
			long tmp = pbbuffer[offset+k] & 0xffL;		
			tmp <<= tmpoffset;
			val |= tmp;
		}
		return val;
	}
	/**
	 * Same decode as parseBytesToDwordLE_ex, but narrowed to int, so values of 0x80000000 and up
	 * come back negative: FF FF FF FF gives -1.
	 */
	public static int parseBytesToDwordLE222(byte[] pbbuffer, int offset) throws IOException{
		if(null == pbbuffer){
			throw new IOException("parseBytesToDwordLE f0");
		}
		if(0 > offset){
			throw new IOException("parseBytesToDwordLE f1");
		}
		if(offset+4 > pbbuffer.length){
			throw new IOException("parseBytesToDwordLE f2");
		}
		
		long val = 0L;
		for(int k=3, tmpoffset=24; k >= 0; k--, tmpoffset-=8){
			long tmp = pbbuffer[offset+k] & 0xffL;		
			tmp <<= tmpoffset;
			val |= tmp;
		}
		return (int) (0xFFFFFFFFL & val);
	}
	/**
	 * Same little-endian decode and checks, with the result stored in pdata[0] instead of
	 * returned.
	 */
	public static void parseBytesToDwordLE(long[] pdata, byte[] pbbuffer, int offset) throws IOException{
		if(null == pbbuffer){
			throw new IOException("parseBytesToDwordLE f0");
		}
		if(0 > offset){
			throw new IOException("parseBytesToDwordLE f1");
		}
		if(offset+4 > pbbuffer.length){
			throw new IOException("parseBytesToDwordLE f2");
		}
		
		long val = 0L;
		for(int k=3, tmpoffset=24; k >= 0; k--, tmpoffset-=8){
			long tmp = pbbuffer[offset+k] & 0xffL;		
			tmp <<= tmpoffset;
			val |= tmp;
		}
		pdata[0] = val;
	}
	/**
	 * Big-endian 16-bit read: bytes 01 02 give 0x0102 = 258. Returns false when the buffer is
	 * null, the offset is negative or the 2 bytes don't fit.
	 */
	public static boolean parseBytesToShort(long[] pdata, byte[] pbbuffer, int offset){
		boolean result = false;
		if((null == pbbuffer) || (0 > offset) || (offset+2 > pbbuffer.length)){
			return result;
		}
		long val = 0L;
		for(int k=0, tmpoffset=8; k < 2; k++, tmpoffset-=8){
			long tmp = pbbuffer[offset++] & 0xffL;		
			tmp <<= tmpoffset;
			val |= tmp;
		}
		pdata[0] = val;
		result = true;
		return result;
	}
	/**
	 * Seconds since local midnight, from the local-time Date getters: 13:45:30 gives 46800 + 2700
	 * + 30 = 49530.
	 */
	public static int getSeconds(){
		Date myDate = new Date();	
		
		int hour = myDate.getHours();
		int min = myDate.getMinutes();
		int sec = myDate.getSeconds();
		return (hour*60*60 + min*60 + sec);
	}
	/**
	 * Only null is checked, so pbdata needs at least 4 bytes. The year is kept in 7 bits as an
	 * offset from 2000, which gives a range of 2000 to 2127.
	 */
	public static boolean packDateTime(byte[] pbdata){
		boolean result = false;
		if(null == pbdata){
			return result;
		}
		Date myDate = new Date();	
		int year = myDate.getYear()+1900;
		int month = myDate.getMonth()+1;
		int date = myDate.getDate();
		int hour = myDate.getHours();
		int min = myDate.getMinutes();
		int sec = myDate.getSeconds();
		//bytes 0-1 : 7-bit year since 2000, 4-bit month, 5-bit day
		//bytes 2-3 : hour<<11 | min<<5 | sec/2
		long tmp0 = year-2000;
		long tmp = (tmp0 & 0x7f) << 9;
		tmp |= (month & 0xf) << 5;
		tmp |= date & 0x1f;
		// Bytes are written high first, so a reader must combine them big-endian, as
		// unpackDateTime does.
		pbdata[0] = (byte) ((tmp&0xff00) >> 8);
		pbdata[1] = (byte) (tmp&0xff);
		// Seconds are stored in 2-second units in 5 bits, as in FAT, so an odd second reads back
		// one less. For 13:45:30 the value is (13<<11)|(45<<5)|15 = 0x6DAF, so bytes 2-3 become
		// 0x6D, 0xAF.
		tmp = (hour & 0x1f) << 11;
		tmp |= (min & 0x3f) << 5;
		tmp |= (sec / 2) & 0x1f;
		pbdata[2] = (byte) ((tmp&0xff00) >> 8);
		pbdata[3] = (byte) (tmp&0xff);
		result = true;
		return result;
	}
	/**
	 * Reverses packDateTime into "20<year>-<month>-<day> <h>:<m>:<s>" with plain decimal fields
	 * and no zero padding. Seconds are restored by doubling the 5-bit field, so they are always
	 * even. pbdata must hold at least 4 bytes, and null is not checked.
	 */
	public static String unpackDateTime(byte[] pbdata){
		String tmpstr = "20";
		int tmp = ((int)pbdata[0] & 0xff) << 8;
		tmp |= ((int)pbdata[1] & 0xff);
		int val = (int)((tmp & 0xfe00) >> 9);
		tmpstr += val +"-";
		val = (int)((tmp & 0x1e0) >> 5);
		tmpstr += val+"-";
		val = (int)(tmp & 0x1f);
		tmpstr += val+" ";
		tmp = ((int)pbdata[2] & 0xff) << 8;
		tmp |= ((int)pbdata[3] & 0xff);
		val = (int)((tmp & 0xf800) >> 11);
		tmpstr += val+":";
		val = (int)((tmp & 0x7e0) >> 5);
		tmpstr += val+":";
		val = (int)(tmp & 0x1f) * 2;
		tmpstr += val;
		return tmpstr;
	}
	/**
	 * Writes the low 16 bits of data big-endian at offset. Returns false only for a null buffer or
	 * a negative offset; a buffer too short throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean packShortintToBytes(long data, byte[] pbbuffer, int offset){
		boolean result = false;
		if((null == pbbuffer) || (0 > offset)){
			return result;
		}
		pbbuffer[offset++] = (byte) ((data&0xff00L) >> 8);
		pbbuffer[offset++] = (byte) (data&0xffL);
		result = true;
		return result;
	}
	/**
	 * Big-endian store of the low 32 bits: 0x12345678 becomes 12 34 56 78 at offset..offset+3.
	 * Higher bits of data are dropped.
	 */
	public static boolean packDwordToBytes(long data, byte[] pbbuffer, int offset){
		boolean result = false;
		if((null == pbbuffer) || (0 > offset)){
			return result;
		}
		pbbuffer[offset++] = (byte) ((data&0xff000000L) >> 24);
		pbbuffer[offset++] = (byte) ((data&0xff0000L) >> 16);
		pbbuffer[offset++] = (byte) ((data&0xff00L) >> 8);
		pbbuffer[offset++] = (byte) (data&0xffL);
		result = true;
		return result;
	}
	/**
	 * Mirror of packDwordToBytes in little-endian order: 0x12345678 becomes 78 56 34 12. Null and
	 * negative offsets throw IOException, and an overrun throws from the array access.
	 */
	public static void packDwordToBytesLE(long data, byte[] pbbuffer, int offset) throws IOException{
		if(null == pbbuffer){
			throw new IOException("packDwordToBytesLE f0");
		}
		if(0 > offset){
			throw new IOException("packDwordToBytesLE f1");
		}
		pbbuffer[offset+3] = (byte) ((data&0xff000000L) >> 24);
		pbbuffer[offset+2] = (byte) ((data&0xff0000L) >> 16);
		pbbuffer[offset+1] = (byte) ((data&0xff00L) >> 8);
		pbbuffer[offset] = (byte) (data&0xffL);
	}
	/**
	 * Seeks, then reads the file pointer back to confirm the seek. Any failure, including that
	 * mismatch, is rethrown as a RuntimeException whose "f99" message carries the inner exception
	 * text.
	 */
	public static void setFilepos(RandomAccessFile hsrc, int pos){
		try{
			long l = pos;
			hsrc.seek(l);
			long currPointer = hsrc.getFilePointer();
			if(currPointer != (long)pos){
				throw new RuntimeException("setFilepos seek() \n");
			}
		}catch(Exception ex){
			throw new RuntimeException("setFilepos f99 "+ex.toString());
		}
	}	
	//throws when src and dest differ
	public static void compareTwoFile(RandomAccessFile hsrc, RandomAccessFile hdest, int filelen, byte[] pbsrc, byte[] pbdest, int buflen)throws RuntimeException{
		try{
			setFilepos(hsrc, 0);
			setFilepos(hdest, 0);
		
			while(0 < filelen){
				// Both buffers are filled with different values before each read, so no bytes left
				// over from the last round can be equal.
				for(int k=0; k<buflen; k++){
					pbsrc[k] = 0x11;
				}
				for(int k=0; k<buflen; k++){
					pbdest[k] = 0x22;
				}
			
				int readsrclen = hsrc.read(pbsrc, 0, buflen);
				if((-1 == readsrclen) && (0 != filelen)){
					throw new RuntimeException("readsrc get -1 filelen="+Integer.toString(filelen));
				}
				int readdestlen = hdest.read(pbdest, 0, buflen);
				if((-1 == readdestlen) && (0 != filelen)){
					throw new RuntimeException("readdest get -1 filelen="+Integer.toString(filelen));
				}
			
				int cmplen = 0;
				if(readdestlen > readsrclen){
					cmplen = readsrclen;
				}else{
					cmplen = readdestlen;
				}	
				for(int k=0; k<cmplen; k++){
					if(pbsrc[k] != pbdest[k]){
						// k is the index inside the current chunk, not the position in the file.
						throw new RuntimeException("compareTwoFile fail "+" kth= "+ Integer.toString(k)+" src= "+Integer.toHexString(pbsrc[k])+" dest= "+Integer.toHexString(pbdest[k])+" \n");
					}
				}
				filelen -= cmplen;
			}
		}catch(Exception ex){
			throw new RuntimeException("compareTwoFile f99 "+ex.toString());
		}
	}	
	/**
	 * Both names resolve under the directory from getSdpathFile, and the byte count comes from the
	 * source file. Mismatches, short reads and open failures are all rethrown as IOException
	 * "compareFile …".
	 */
	public static void compareFile(String src, String dest, byte[] pbsrc, byte[] pbdest, int buflen) throws IOException{
		File srcfile = null;
		File destfile = null;
		try{
			File rootPath = getSdpathFile();
			srcfile = new File(rootPath, src);
			destfile = new File(rootPath, dest);
		}catch(Exception e){
			throw new IOException("compareFile f0 "+e.toString());
		}
		
		// File.length() is 0 for a missing source, so the loop is skipped and the comparison
		// passes without reading.
		int filelen = (int) srcfile.length();
		for(int k=0; k<buflen; k++){
			pbsrc[k] = 0x0;
		}
		for(int k=0; k<buflen; k++){
			pbdest[k] = 0x0;
		}
		
		try{
			FileInputStream srcs = new FileInputStream(srcfile);
			FileInputStream dests = null;
			try{
			dests = new FileInputStream(destfile);
		
			while(0 < filelen){
				
			
				int readsrclen = srcs.read(pbsrc, 0, buflen);
				if((-1 == readsrclen) && (0 != filelen)){
					throw new IOException("readsrc get -1 filelen="+Integer.toString(filelen));
				}
				int readdestlen = dests.read(pbdest, 0, buflen);
				if((-1 == readdestlen) && (0 != filelen)){
					throw new IOException("readdest get -1 filelen="+Integer.toString(filelen));
				}
			
				int cmplen = 0;
				if(readdestlen > readsrclen){
					cmplen = readsrclen;
				}else{
					cmplen = readdestlen;
				}	
				for(int k=0; k<cmplen; k++){
					if(pbsrc[k] != pbdest[k]){
						throw new IOException("compareFile fail "+" kth= "+ Integer.toString(k)+" src= "+Integer.toHexString(pbsrc[k])+" dest= "+Integer.toHexString(pbdest[k])+" \n");
					}
				}
				filelen -= cmplen;
			}
			}finally{
				closeQuietly(srcs);
				closeQuietly(dests);
			}
		}catch(Exception ex){
			throw new IOException("compareFile "+ex.toString());
		}
	}	
	//expectequal >>> src == dest => true
	//expectequal >>> src != dest => false
	public static boolean compareFile222(String src, String dest, byte[] pbsrc, byte[] pbdest, int buflen, boolean expectequal) throws IOException{
		File srcfile = null;
		File destfile = null;
		try{
			File rootPath = getSdpathFile();
			srcfile = new File(rootPath, src);
			destfile = new File(rootPath, dest);
		}catch(Exception e){
			throw new IOException("compareFile222 f0 "+e.toString());
		}
		
		int filelen = (int) srcfile.length();
		for(int k=0; k<buflen; k++){
			pbsrc[k] = 0x0;
		}
		for(int k=0; k<buflen; k++){
			pbdest[k] = 0x0;
		}
		
		try{
			FileInputStream srcs = new FileInputStream(srcfile);
			FileInputStream dests = null;
			try{
			dests = new FileInputStream(destfile);
		
			while(0 < filelen){
			
				int readsrclen = srcs.read(pbsrc, 0, buflen);
				if((-1 == readsrclen) && (0 != filelen)){
					throw new IOException("readsrc get -1 filelen="+Integer.toString(filelen));
				}
				int readdestlen = dests.read(pbdest, 0, buflen);
				if((-1 == readdestlen) && (0 != filelen)){
					throw new IOException("readdest get -1 filelen="+Integer.toString(filelen));
				}
			
				int cmplen = 0;
				if(readdestlen > readsrclen){
					cmplen = readsrclen;
				}else{
					cmplen = readdestlen;
				}	
				for(int k=0; k<cmplen; k++){
					if(expectequal){
						if(pbsrc[k] != pbdest[k]){
							return false;
						}
					}else{
						if(pbsrc[k] == pbdest[k]){
							return false;
						}
					}
				}
				filelen -= cmplen;
			}
			}finally{
				closeQuietly(srcs);
				closeQuietly(dests);
			}
		}catch(Exception ex){
			throw new RuntimeException("compareFile222 "+ex.toString());
		}
		return true;
	}
	/**
	 * Tries prefixname plus 0, 1, 2, … under root and returns the first name with no existing
	 * file. Returns "" if an exception occurs.
	 */
	public static String genFilename(String prefixname, File root, File filePath){
		String namestr = "";
		String tmpstr = "";
		int filenamecnt = 0;
		File filePath1 = null;
		boolean exists = true;
		boolean isexist = true;
		try{
			do{
				namestr = prefixname + Integer.toString(filenamecnt);
				tmpstr = new String(namestr.getBytes("UTF-8"), "UTF-8");
				filenamecnt++;
				filePath1 = new File(root, tmpstr);
				exists = filePath1.exists();
			}while(exists && isexist);
		}catch(Exception e){
			return "";
		}
		return tmpstr;
	}
	
	/**
	 * Rounds down to a 24576-byte (24 KB) boundary. When alignInrange is true it is a plain floor:
	 * 50000 gives 49152. When false, positions up to 24576 give 0, and larger ones are decremented
	 * first, so an exact boundary moves down one step: 49152 gives 24576, 49153 gives 49152.
	 * Negative input throws IOException.
	 */
	public static long roundDownTo24KBAlign(long logicpos, boolean alignInrange) throws IOException{
		long align = 0;
		if(0 > logicpos){
			throw new IOException("roundDownTo24KBAlign pos < 0,= "+Integer.toString((int)logicpos));
		}
		if((alignInrange) && (24*1024 > logicpos)){
			align = 0;
		}else if((!alignInrange) && (24*1024 >= logicpos)){
			align = 0;
		}else{		
			if(!alignInrange){
				logicpos--;
			}
			long tmp = logicpos % (24*1024);
			align = (int)(logicpos - tmp);
			if(0 != (align % (24*1024)))
			{
				throw new IOException("roundDownTo24KBAlign align fail"+Integer.toString((int)align));
			}
		}
		
		return align;	
	}
	//positions up to the first 24064 bytes map to 0, beyond that 24KB steps follow
	public static long nextDiskPosAlign(long logicpos, boolean isread) throws IOException{
		long align = 0;
		if(0 > logicpos){
			throw new IOException("roundDownTo24KBAlign pos < 0,= "+Integer.toString((int)logicpos));
		}
		int add = 0;
		if(isread){
			add = 1;
		}
		// isread adds 1, making the region end exclusive for reads. At logicpos 24064 a write maps
		// to 0, while a read moves past the first region to 24064.
		if((logicpos+add) <= (24*1024-512)){
			align = 0;
		}else{
			// Offsets are measured from the end of the 24064-byte first region, floored to 24 KB,
			// then shifted back at the end of the block. For example, 60000 gives 35936, which
			// floors to 24576, plus 24064 is 48640.
			logicpos -= (24*1024-512);
			if((logicpos+add) <= (24*1024)){
				align = 0;
			}else{		
				long tmp = logicpos % (24*1024);
				align = (int)logicpos - tmp;
				if(0 != (align % (24*1024)))
				{
					throw new IOException("roundDownTo24KBAlign align fail "+Integer.toString((int)align));
				}
			}
			align += (24*1024-512);
		}
		
		return align;	
	}

	/**
	 * Plain minimum of a and b that rejects negative input with IOException. The message casts
	 * both values to int.
	 */
	public static long getMinValue(long a, long b) throws IOException{
		long min = 0;
		if((0 > a) || (0 > b)){
			throw new IOException("getMinValue -value a="+Integer.toString((int)a)+" b= "+Integer.toString((int)b));
		}
		if(a <= b){
			min = a;
		}else{
			min = b;
		}
		return min;
	}
	
	/**
	 * Inputs below 512, including 0 and negative values, give 512. Otherwise the code adds 511 and
	 * clears the low 9 bits: 513 gives 1024 and 1024 stays 1024.
	 */
	public static long roundUpTo512BAlign(long validlen) throws RuntimeException{
		long accesslen = 512;		
		if(validlen < 512){
			accesslen = 512;
		}else{
			accesslen = (int)((512 + validlen -1) & ~0x1ff);
		}
		if(0 != (accesslen % 512))
		{
			throw new RuntimeException("roundUpTo512BAlign align fail");
		}
		return accesslen;
	}
	/**
	 * Ceiling to a multiple of clusterize, with inputs smaller than one cluster giving one
	 * cluster. With 4096, 5000 gives (4095+5000) = 9095 - 903 = 8192. A clusterize of 0 throws
	 * ArithmeticException at the modulo.
	 */
	public static int roundUpToClusterAlign(int byteLen, int clusterize) throws IOException{
		int clualign = clusterize;
		int align = 0;
		if(byteLen < clualign){
			align = clualign;
		}else{		
			int tmp = (clualign-1+byteLen) % clualign;
			align = (clualign-1+byteLen) - tmp;
		}		
		if(0 != (align % clualign))
		{
			throw new IOException("roundUpToClusterAlign align fail"+Integer.toString(byteLen));
		}
		return align;
	}

	/**
	 * Concatenates unpadded hex of the first len bytes: bytes 01 AB give "1ab". Returns "" for
	 * null or len 0.
	 */
	public static String intToHexString(byte[] pbdata, int len){
		String tmpstr = "";
		if((null == pbdata) || (0 == len)){
			return tmpstr;
		}
		for(int k=0; k<len; k++){
			int tmp = pbdata[k] & 0xff;	
			tmpstr += Integer.toHexString(tmp);
		}
		return tmpstr;
	}
	/**
	 * Compares the two names byte by byte in UTF-8. An empty name on either side gives false, and
	 * a null name throws NullPointerException at length().
	 */
	public static boolean isMatchName(String srcname, String destname) throws IOException{
		boolean result = false;
		if((0 == srcname.length()) || (0 == destname.length())){
			return result;
		}
		byte[] pbsrc = null;
		byte[] pbdest = null;
		try{
			pbsrc = srcname.getBytes("UTF-8");
			pbdest = destname.getBytes("UTF-8");	
		}catch (UnsupportedEncodingException e) {
			throw new IOException("f0 isMatchName ");
		}	
		int srclen = pbsrc.length;
		int destlen = pbdest.length;
		if(srclen != destlen){
			return result;
		}
		for(int k=0; k<srclen; k++){
			if(pbsrc[k] != pbdest[k]){
				return result;
			}
		}
		result = true;
		return result;
	}
	/**
	 * Builds in a fresh builder of capacity 580, so any len above 580 throws "f1". Each byte adds
	 * one or two unpadded hex characters.
	 */
	public static String bytesToHexString222(byte[] pbdata, int len){
		StringBuilder hexstr = new StringBuilder(580);
		if((null == hexstr) || (null == pbdata)){
			throw new RuntimeException(" bytesToHexString222 f0 \n");
		}
		int tmp = hexstr.capacity()-hexstr.length();
		if(tmp < len){
			throw new RuntimeException(" bytesToHexString222 f1 \n");
		}

		for(int k=0; k<len; k++){
			hexstr.append(Integer.toHexString(pbdata[k] & 0xff));
		}
		return hexstr.toString();
	}
	/**
	 * Appends to the caller's builder. Returns false without appending when the builder is null,
	 * the data is null or the free capacity is smaller than len.
	 */
	public static boolean bytesToHexString(StringBuilder hexstr, byte[] pbdata, int len){
		boolean result = false;
		if((null == hexstr) || (null == pbdata)){
			return result;
		}
		int tmp = hexstr.capacity()-hexstr.length();
		if(tmp < len){
			return result;
		}

		for(int k=0; k<len; k++){
			hexstr.append(Integer.toHexString(pbdata[k] & 0xff));
		}
		result = true;
		return result;
	}	
	/**
	 * Appends the four bytes of data low byte first, each in unpadded hex: 0x12345678 gives
	 * "78563412" and 0x0102 gives "2100". Returns false when fewer than 4 characters of capacity
	 * are free.
	 */
	public static boolean intValueToHexString(StringBuilder hexstr, int data){
		boolean result = false;
		if((null == hexstr) || (hexstr.capacity()-hexstr.length() < 4) ){
			return result;
		}
		hexstr.append(Integer.toHexString((int)(data&0xffL)));
		hexstr.append(Integer.toHexString((int)((data&0xff00L)>>8)));	
		hexstr.append(Integer.toHexString((int)((data&0xff0000L)>>16)));
		hexstr.append(Integer.toHexString((int)((data&0xff000000L)>>24)));
		result = true;
		return result;
	}
	/**
	 * Formats the current time with the default locale and time zone, using a new formatter on
	 * each call.
	 */
	public static String getDateTime(){
		String fmtstr  = "yyyy/MM/dd HH:mm:ss";
		SimpleDateFormat fmt = new SimpleDateFormat(fmtstr);
		Date arg = new Date(System.currentTimeMillis());
		String result = fmt.format(arg);
		return result;
	}
	/**
	 * The loop body runs once, so the result is prefix followed by "0", or "" if an exception
	 * occurs.
	 */
	public static String genUniqueFilename(String prefix){
		String namestr = "";
		String tmpstr = "";
		boolean isexist = false;
		int cnt = 0;
		try{
			do{
				namestr = prefix+ Integer.toString(cnt);
				tmpstr = new String(namestr.getBytes("UTF-8"), "UTF-8");
				isexist = false;
			}while(isexist);
		}catch(Exception e){
			tmpstr = "";
		}
		return tmpstr;
	}
	/**
	 * When isfix is true, every byte gets the low byte of val. Otherwise each 4-byte group holds
	 * val little-endian before val is incremented, so val 0x01020304 writes 04 03 02 01. A length
	 * that is not a multiple of 4 throws ArrayIndexOutOfBoundsException in the last group.
	 */
	public static void genBufferPattern(byte[] pbbuf, int val, boolean isfix){
		if(isfix){
			for(int k=0; k<pbbuf.length; k +=4){
				pbbuf[k] = (byte)(val & 0xff);
				pbbuf[k+1] = (byte)(val & 0xff);
				pbbuf[k+2] = (byte)(val & 0xff);
				pbbuf[k+3] = (byte)(val & 0xff);
			}
		}else{
			for(int k=0; k<pbbuf.length; k +=4){
				pbbuf[k] = (byte)(val & 0xff);
				pbbuf[k+1] = (byte)((val & 0xff00)>>8);
				pbbuf[k+2] = (byte)((val & 0xff0000)>>16);
				pbbuf[k+3] = (byte)((val & 0xff000000)>>24);
				val++;
			}
		}
	}
	/**
	 * Writes a big-endian counter starting at val, one per 4 bytes: val 5 gives 00 00 00 05, 00 00
	 * 00 06, and so on. readPattern checks buffers against this layout.
	 */
	public static void genPattern(byte[] pbbuf, int val){
		if(0 != pbbuf.length%4){
			throw new RuntimeException("genPattern buf len not align 4 ");
		}
		for(int k=0; k<pbbuf.length; k +=4){
			intToBigEndian(val, pbbuf, k);
			val++;
		}
	}
	/**
	 * Returns the index of the first differing byte among the first len bytes, or -1 when they all
	 * match.
	 */
	public static int cmpBuffer(byte[] pbsrc, byte[] pbdest, int len){
		for(int k=0; k<len; k++){
			if(pbsrc[k] != pbdest[k]){
				return k;
			}
		}
		return -1;
	}
	/**
	 * The returned index is relative to the two offsets, not an absolute position in either array.
	 */
	public static int cmpBufferOffset(byte[] pbsrc, int srcoffset, byte[] pbdest, int destoff, int len){
		for(int k=0; k<len; k++){
			int srcpos = k + srcoffset;
			int destpos = k + destoff;
			if(pbsrc[srcpos] != pbdest[destpos]){
				return k;
			}
		}
		return -1;
	}
	public static int[] getDiskSpaceInfo() {
		return null;
	}
	/**
	 * Reads the last two bytes of the first resplen bytes as an unsigned big-endian value: …12 34
	 * gives 0x1234. Returns 0 for null or fewer than 2 bytes.
	 */
	public static int getSw12(byte[] pbresp, int resplen){
		int sw12 = 0x0;
		long cmp = 0;
		if((null == pbresp) || (2 > resplen)){
			return sw12;
		}
		cmp |= (pbresp[resplen-2] & 0xffL) << 8;
		cmp |= (pbresp[resplen-2+1] & 0xffL);
		sw12 = (int) cmp;
		return sw12;
	}
	/**
	 * Throws RuntimeException when the response is null or shorter than 2 bytes.
	 */
	public static String getResponseSW12(byte[] pbresp, int resplen){
		String hexstr = "";
		if((null == pbresp) || (2 > resplen)){
			throw new RuntimeException(String.format("getResponseSW12 invalid argu resplen=%d\n", resplen));	
		}
		hexstr += Integer.toHexString(pbresp[resplen-2]);
		hexstr += Integer.toHexString(pbresp[resplen-2+1]);
		return hexstr;
	}
	/**
	 * %02X on a Byte prints its unsigned two-digit hex. The data part always covers the first 32
	 * bytes, so pbresp needs at least 32 bytes and resplen at least 2. There is no null check.
	 */
	public static String getResponseSW12Ex(String prefix, byte[] pbresp, int resplen){
		StringBuilder hexstrb = new StringBuilder(580);
		hexstrb.append(String.format("%s SW12=%02X %02X ", prefix, pbresp[resplen-2],pbresp[resplen-2+1]));
		hexstrb.append(" data= ");
		bytesToHexString(hexstrb, pbresp, 32);
		hexstrb.append(" \n ");
		String tmpstr = hexstrb.toString();
		return tmpstr;
	}
	/**
	 * True only when the last two bytes of the first resplen bytes are 90 00. Null or short input
	 * gives false.
	 */
	public static boolean isSuccessResponse(byte[] pbresp, int resplen){
		boolean result = false;
		int okval = (int) 0x9000L;
		long cmp = 0;
		if((null == pbresp) || (2 > resplen)){
			return result;
		}
		cmp |= (pbresp[resplen-2] & 0xffL) << 8;
		cmp |= (pbresp[resplen-2+1] & 0xffL);
		if(okval == (int)cmp){
			result = true;
		}
		return result;
	}
	/**
	 * Accepts only responses exactly 3 bytes long and compares them as a 24-bit big-endian value,
	 * so only the bytes 01 6A 87 give true.
	 */
	public static boolean isRetryResponse(byte[] pbresp, int resplen){
		boolean result = false;
		int okval = (int) 0x016A87L;
		long cmp = 0;
		if((null == pbresp) || (2 > resplen)){
			return result;
		}
		if(3 != resplen){
			return result;
		}
		cmp |= (pbresp[resplen-3] & 0xffL) << 16;
		cmp |= (pbresp[resplen-3+1] & 0xffL) << 8;
		cmp |= (pbresp[resplen-3+2] & 0xffL);
		if(okval == (int)cmp){
			result = true;
		}
		return result;
	}
	/**
	 * Same 3-byte rule as isRetryResponse, matching the bytes 09 6A 91.
	 */
	public static boolean isParameterNotExist(byte[] pbresp, int resplen){
		boolean result = false;
		int okval = (int) 0x096A91L;
		int cmp = 0;
		if((null == pbresp) || (2 > resplen)){
			return result;
		}
		if(3 != resplen){
			return result;
		}
		cmp |= (pbresp[resplen-3] & 0xffL) << 16;
		cmp |= (pbresp[resplen-3+1] & 0xffL) << 8;
		cmp |= (pbresp[resplen-3+2] & 0xffL);
		if(okval == (int)cmp){
			result = true;
		}
		return result;
	}
	/**
	 * Same 3-byte rule, matching the bytes 09 6A 92.
	 */
	public static boolean isKeyIDNotExist(byte[] pbresp, int resplen){
		boolean result = false;
		int okval = (int) 0x096A92L;
		int cmp = 0;
		if((null == pbresp) || (2 > resplen)){
			return result;
		}
		if(3 != resplen){
			return result;
		}
		cmp |= (pbresp[resplen-3] & 0xffL) << 16;
		cmp |= (pbresp[resplen-3+1] & 0xffL) << 8;
		cmp |= (pbresp[resplen-3+2] & 0xffL);
		if(okval == (int)cmp){
			result = true;
		}
		return result;
	}
	
	/**
	 * Appends the PIN to a new SecureString one char at a time. A null strPinCode throws
	 * NullPointerException.
	 */
	public static SecureString generateSecureString(String strPinCode){
		SecureString securepinCode = new SecureString();
		char[] cs = new char[strPinCode.length()];
		char[] pbPinCode = strPinCode.toCharArray();
		for(int i=0; i<strPinCode.length(); i++){
			securepinCode.appendChar(pbPinCode[i]);
		}
		return securepinCode;
	}
	/**
	 * Returns 32 bytes padded with 0xff. The PIN chars are joined and encoded with the platform
	 * default charset, and an encoded length outside 8..32 is rejected. The source is cleared only
	 * after a successful copy, so a rejected PIN is left as it was. Every failure is rethrown with
	 * the " parseSecureString " prefix.
	 */
	public static byte[] parseSecureString(ISecureString pinCode, boolean needclear) throws RuntimeException{
		byte[] pbpin = new byte[32];
		if((null == pbpin) || (pbpin.length < 32)){
			throw new RuntimeException(" parseSecureString f0 ");
		}
		for(int i=0; i<pbpin.length; i++){
			pbpin[i] = (byte) 0xff;
		}
		String strPinCode = "";
		for(int i=0; i<pinCode.size(); i++){
			strPinCode += pinCode.getCharAt(i);
		}
		try{
			byte[] byTmp = strPinCode.getBytes();
			int pinlen = byTmp.length;
			if((8 > pinlen) || (pinlen > 32)){
				throw new RuntimeException("parseSecureString pincode len invalid");		
			}
			for(int i=0; i<strPinCode.length(); i++){
				pbpin[i] = byTmp[i];
			}
			if(needclear){
				pinCode.clear();
			}
		}catch(Exception ex){
			throw new RuntimeException(" parseSecureString "+ex.toString());
		}
		return pbpin;
	}
	/**
	 * No minimum length, at most 32 chars. Each char keeps only its low 8 bits, so "1234" gives 31
	 * 32 33 34 followed by 28 bytes of 0xff.
	 */
	public static byte[] parseSecureString2(ISecureString pinCode, boolean needclear) throws RuntimeException{
		byte[] pbpin = new byte[32];
		if((null == pbpin) || (pbpin.length < 32)){
			throw new RuntimeException(" parseSecureString f0 ");
		}
		for(int i=0; i<pbpin.length; i++){
			pbpin[i] = (byte) 0xff;
		}
		try{
			if (pinCode.size() > 32){
				throw new RuntimeException("parseSecureString2 pincode len invalid");	
			}
			for(int i=0; i<pinCode.size(); i++){
				pbpin[i] = (byte) pinCode.getCharAt(i);
			}
			if(needclear){
				pinCode.clear();
			}
		}catch(Exception ex){
			throw new RuntimeException(" parseSecureString "+ex.toString());
		}
		return pbpin;
	}
	/**
	 * Uses BigInteger's two's-complement form, so the byte count can differ from the digit count:
	 * "ff" gives 00 FF and "0001" gives 01. Non-hex input throws NumberFormatException.
	 */
	public static byte[] hexStringToBytes(String in){
		BigInteger temp = new BigInteger(in, 16);
		byte[] results = temp.toByteArray();
		return results;
	}
	/**
	 * Lists the storage root and returns, as ASCII bytes ending in "/", the SIF folder of the
	 * first readable directory. A directory whose name already ends in "SIF" is used as is.
	 * Non-directory entries are skipped. A failed listing or no match ends in RuntimeException
	 * "scanSdPath f5 …".
	 */
	public static byte[] scanSdPath() throws RuntimeException{
		byte[] pbname = null;
		try{
			File rootPath = getSdpathFile();
			String path = rootPath.getAbsolutePath();
			File[] pfiles = rootPath.listFiles();
			if(null == pfiles){
				throw new RuntimeException("scanSdPath f0 ");
			}
			for(int i=0; i<pfiles.length; i++){
				if(pfiles[i] == null){
					throw new RuntimeException("scanSdPath f1 ");
				}
				String tmppath = pfiles[i].getAbsolutePath();
				if(pfiles[i].isDirectory()){
					if(!tmppath.endsWith("SIF")){
						tmppath += "/SIF";
					}
					tmppath += "/";	
					File tmpfile = new File(tmppath);
					if(!tmpfile.canRead()){
						continue;
					}
					path = tmppath;
					// Java's ASCII encoder turns characters outside ASCII into '?' bytes, so a
					// path like that would not round-trip.
					pbname = path.getBytes("ASCII");	
					if(null == pbname){
						throw new RuntimeException("scanSdPath f3 ");
					}
					return pbname;
				}
			}
			throw new RuntimeException("scanSdPath f4 SIF path not found");
						
		}catch(Exception e){
			throw new RuntimeException("scanSdPath f5 "+e.toString());
		}
	}
	/**
	 * Checks two levels below each given root (root/X/Y) and returns the first match that
	 * scanSubdir finds. Returns null when nothing matches, and exceptions from scanSubdir
	 * propagate.
	 */
	public static byte[] scanEcomWhiteList(String[] white_list, boolean getrootpath){
		File topPathfile;
		byte[] pbsdpath = null;
		for(int i = 0; i < white_list.length; i++){
			topPathfile = new File(white_list[i]);
			File[] ptopfiles = topPathfile.listFiles();
			if(null != ptopfiles){
				for(int j=0; j<ptopfiles.length; j++){
					if(ptopfiles[j].isDirectory()){
						File[] psubfiles = ptopfiles[j].listFiles();
						if(null != psubfiles){
							pbsdpath = scanSubdir(getrootpath, psubfiles);
							if(null != pbsdpath){
								return pbsdpath;
							}
						}	
					}
				}
			}
		}
		return null;
	}
	/**
	 * Tries the primary external storage first, then walks each fixed mount root two levels deep:
	 * /storage/X/Y is checked as /storage/X/Y/SIF/. The not-found exception is caught and wrapped
	 * again, so its message starts with "f5" and contains "f4".
	 */
	public static byte[] scanExternalSdPath(boolean getrootpath) throws RuntimeException{
		byte[] pbsdpath = null;
		pbsdpath = tryGetSdPath(getrootpath);
		if(null != pbsdpath){
			return pbsdpath;
		}
		String[] pcandiate = {"/mnt", "/sdcard", "/sdcard-ext", "/Removable", "/storage"};
		File topPathfile;
		try{
			for(int i=0; i<pcandiate.length; i++){
				topPathfile = new File(pcandiate[i]);
				File[] ptopfiles = topPathfile.listFiles();
				if(null != ptopfiles){
					for(int j=0; j<ptopfiles.length; j++){
						if(ptopfiles[j].isDirectory()){
							File[] psubfiles = ptopfiles[j].listFiles();
							if(null != psubfiles){
								pbsdpath = scanSubdir(getrootpath, psubfiles);
								if(null != pbsdpath){
									return pbsdpath;
								}
							}
						}
					}
				}
			}
			throw new RuntimeException("scanExternalSdPath f4 SIF not found");
		}catch(Exception ex){
			throw new RuntimeException("scanExternalSdPath f5 "+ex.toString());
		}
	}
	/**
	 * When getrootpath is true, a directory is returned as itself plus "/" instead of its SIF
	 * subfolder. The first readable directory wins. A list with no directories returns null, and a
	 * null entry throws.
	 */
	public static byte[] scanSubdir(boolean getrootpath, File[] pfiles){
		byte[] pbsdpath = null;
		try{
			for(int i=0; i<pfiles.length; i++){
				if(pfiles[i] == null){
					throw new RuntimeException("scanSubdir f1 ");
				}
				String tmppath = pfiles[i].getAbsolutePath();
				if(pfiles[i].isDirectory()){
					if(!getrootpath){
						if(!tmppath.endsWith("SIF")){
							tmppath += "/SIF";
						}
					}					
					tmppath += "/";
					File tmpfile = new File(tmppath);
					if(!tmpfile.canRead()){
						continue;
					}
					String path = tmppath;
					pbsdpath = path.getBytes("ASCII");
					if(null == pbsdpath){
						throw new RuntimeException("scanSubdir f3 ");
					}
					return pbsdpath;
				}
			}
			return null;
		}catch(Exception ex){
			throw new RuntimeException("scanSubdir f5 "+ex.toString());
		}
	}
	/**
	 * Decodes the located path bytes back into a String. scanExternalSdPath throws instead of
	 * returning null, so pbname is never null here.
	 */
	public static String getSdpath(boolean getrootpath) throws UnsupportedEncodingException{
		byte[] pbname = scanExternalSdPath(getrootpath);
		String sdpath = new String(pbname, "ASCII");
		return sdpath;
	}
	public static File getSdpathFile() throws Exception{
		byte[] pbpath = scanExternalSdPath(false);
		if(null == pbpath){
			throw new RuntimeException("getSdpath fail get path f0 ");
		}
		// strip the trailing "SIF/"
		byte[] pbroot = new byte[pbpath.length-5];
		for(int k=0; k<pbroot.length; k++){
			pbroot[k] = pbpath[k];
		}
		String root = new String(pbroot, "ASCII");
		if(null == root){
			throw new RuntimeException("getSdpath path null ");
		}
		File tmpfile = new File(root);
		if(null == tmpfile){
			throw new RuntimeException("getSdpath tmpfile null ");
		}
		return tmpfile;
	}
	
	/**
	 * Returns null instead of throwing when the primary storage path is not readable, so
	 * scanExternalSdPath can fall back to scanning mount roots.
	 */
	public static byte[] tryGetSdPath(boolean getrootpath) throws RuntimeException{
		byte[] pbsrc = null;
		try{
			String sdpathname = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
			if(!getrootpath){
				if(!sdpathname.endsWith("SIF")){
					sdpathname += "/SIF";
				}
			}
			sdpathname += "/";
			File sdroot = new File(sdpathname);
			if(sdroot.canRead()){
				pbsrc = sdpathname.getBytes("ASCII");	
				if(null == pbsrc){
					throw new RuntimeException("tryGetSdPath f3 ");
				}	
			}
		}catch(UnsupportedEncodingException e){
			throw new RuntimeException("tryGetSdPath f9 "+e.toString());
		}
		return pbsrc;
	}
	/**
	 * Logs each value as its own entry under tag "SFS". Because i % 16 is 0 at i = 0, a newline
	 * entry follows indices 0, 16, 32 and so on.
	 */
	public static void printBuffer(String prefix, int[] pdata){
		Log.i("SFS", String.format("%s## printBuffer+++++++++++++ \n", prefix));
		for(int i=0; i<pdata.length; i++){	
			Log.i("SFS", String.format(" %d ", pdata[i]));
			if((i%16) == 0){
				Log.i("SFS", String.format("\n"));
			}
		}
		Log.i("SFS", String.format("printBuffer--------------- \n"));
	}
	/**
	 * The unsigned shift writes the high byte first: 0x12345678 becomes 12 34 56 78 at off..off+3.
	 */
	public static void intToBigEndian(int n, byte[] bs, int off) {    // 32-bit int -> max. 4 byte
		bs[ off]       = (byte) (n >>> 24);
		bs[ off+1]     = (byte) (n >>> 16);
		bs[ off+2]     = (byte) (n >>>  8);
		bs[ off+3]     = (byte)  n       ;
	}
	/**
	 * Reverses intToBigEndian, letting readPattern compare the stored words with its running
	 * counter.
	 */
	public static int bigEndianToInt(byte[] bs, int off) {
		int n;
		n =  bs[ off] << 24;               // first byte was sign byte!
		n |= (0xFF & bs[ off+1]) << 16; // thus mask with 0xFF, to avoid sign extension
		n |= (0xFF & bs[ off+2]) << 8;
		n |= (0xFF & bs[ off+3]);
		return n;
	}
	/**
	 * Writes writelen bytes from the current file pointer in chunks the size of pbsrc,
	 * regenerating the pattern for each chunk. With a 4096-byte buffer and writelen 10000, the
	 * chunks are 4096, 4096 and 1808, and pattern goes up by 1024 after each full chunk.
	 * genPattern requires pbsrc's length to be a multiple of 4.
	 */
	public static int writePattern(RandomAccessFile hfile, byte[] pbsrc, int writelen, int pattern){
		if((null == pbsrc) || (null == hfile)){
			throw new RuntimeException("MyUtility.writePattern f0 ");
		}
		if(writelen > pbsrc.length){
			throw new RuntimeException("MyUtility.writePattern f1 ");
		}
		int datalen = writelen;
		int totalen = 0;
		while(0 < datalen){
			try{					
				genPattern(pbsrc, pattern);
				int accesslen = Math.min(datalen, pbsrc.length);
				hfile.write(pbsrc, 0, accesslen);			
				// Each chunk is flushed to storage before the next is written.
				hfile.getFD().sync();		
				datalen -= accesslen;
				totalen += accesslen;	
				// Moving pattern on by the number of 4-byte words written makes the next chunk
				// continue the counter instead of starting over.
				pattern += (accesslen/4);
			}catch(Exception ex){
				throw new RuntimeException("MyUtility.writePattern f99 "+ex.toString());
			}
		}
		if((0 != datalen) || (totalen != writelen)){
			throw new RuntimeException(String.format("MyUtility.writePattern f100 %d, %d, %d \n", datalen, totalen, writelen));
		}
		return totalen;
	}
	/**
	 * Reads readlen bytes in chunks the size of pbdest, and a short read or end of file throws.
	 * When checkpattern is true, each big-endian word must equal the running counter. Otherwise
	 * the counter just moves on by the words read, so a later checked call stays in step. Returns
	 * readlen on success.
	 */
	public static int readPattern(RandomAccessFile hfile, byte[] pbdest, int readlen, int readpattern, boolean checkpattern){
		if((null == pbdest) || (null == hfile)){
			throw new RuntimeException("MyUtility.readPattern f0 ");
		}
		if(readlen > pbdest.length){
			throw new RuntimeException("MyUtility.readPattern f1 ");
		}
		int totalen = 0;
		int datalen = readlen;
		while(0 < datalen){
			try{
				int accesslen = Math.min(datalen, pbdest.length);
				int tmplen = hfile.read(pbdest, 0, accesslen);
				if((-1 == tmplen) || (tmplen!=accesslen)){
					throw new RuntimeException(String.format("MyUtility.readPattern f4 %d != %d \n",tmplen,accesslen));
				}
				datalen -= tmplen;				
				totalen += tmplen;
				if(checkpattern){
					int cmplen = Math.min(tmplen, pbdest.length);
					for(int i=0; i<cmplen; i+=4){
						int val = bigEndianToInt(pbdest, i);
						if(val != readpattern){
							throw new RuntimeException("MyUtility.readPattern cmp fail f4 ");
						}
						readpattern++;
					}
				}else{
					readpattern += tmplen/4;
				}
			}catch(Exception ex){
				throw new RuntimeException("MyUtility.readPattern f99 "+ex.toString());
			}
		}
		if((0 != datalen) || (totalen != readlen)){
			throw new RuntimeException(String.format("MyUtility.readPattern f100 %d, %d, %d \n", datalen, totalen, readlen));
		}
		return totalen;
	}
	/**
	 * Does nothing for null and ignores an IOException from close(). Other exceptions still
	 * propagate.
	 */
	public static void closeQuietly(Closeable in){
		if(null == in){
			return;
		}
		try{
			in.close();
		}catch(IOException e){
		}
	}
	/**
	 * Returns the smallest element, or 0 for an empty array.
	 */
	public static int getMinvalue(int[] pdata){
		int min = (0 < pdata.length) ? pdata[0] : 0;
		for(int i=0; i<pdata.length; i++){
			if(min > pdata[i]){
				min = pdata[i];
			}
		}
		return min;
	}
}
