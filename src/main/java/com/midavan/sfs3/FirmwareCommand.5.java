package com.midavan.sfs3;

import android.util.Log;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.Parameter;
import com.ecom.xhsd3.ParameterContent;
import com.ecom.xhsd3.ParameterInfo;
import com.midavan.Gti2.Gti2Common;
import com.midavan.common.MyUtility;
import com.midavan.common.Utils;
import com.midavan.sha.SHA256Digest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Builds, sends and parses firmware parameter-entry commands
 * (insert, read, query, delete) and checks key identifiers.
 */
public class FirmwareCommand 
{
	
	private SecureSdDisk3 mdisk = null;
	
	/**
	 * Fills the entry fields of a caller-supplied buffer at fixed offsets, without clearing or
	 * sending it, so any byte it skips keeps whatever the caller left there. The parsed record
	 * uses the same layout 478 bytes earlier: role 480 maps to 2, time 484 to 6, flag 609 to 131,
	 * type 610 to 132, value length 630 to 152, key length 831 to 353, role 936 to 458 and time
	 * 940 to 462.
	 */
	public void InsertParameterEntryData(boolean IsUpdate,int RoleID,Parameter param,byte[] pbapdubuf) throws HsdException
	{
		int i;
		
		Log.d("fwcmd","InsertParameterEntryData pbapdubuf length: "+pbapdubuf.length);
		//offset 609
		if(param.isEncrypted())
		{
			// A plain entry writes nothing here and relies on the byte already being zero.
			pbapdubuf[609] = (byte)0x01; //isEncrypted
		}

		//offset 610
		int ParameterTypeLen = 0;
		byte[] pbParameterType;
		try {
			pbParameterType = param.getParamType().getBytes("UTF-8");
			ParameterTypeLen = pbParameterType.length;
		}catch (UnsupportedEncodingException e2) {
			throw new HsdException(0," InsertParameterEntryData f0 "+e2.toString());
		}
		// Each limit matches its field width. Type 610-629 ends at the value length byte 630, name
		// 509-608 ends at the flag byte 609, key id 836-935 ends at role 936, and value 631-830
		// ends at key length 831. Each check runs before that field's copy.
		if(ParameterTypeLen>20)
		{
			throw new HsdException(0,"InsertParameterEntryData ParameterTypeLen > 20 f1");
		}
		for(i=0;i<ParameterTypeLen;i++)
		{
			pbapdubuf[i+610] = pbParameterType[i];
		}

		//offset 509
		byte[] pbParamName;
		int ParamNameLen=0;
		try {
			pbParamName = param.getName().getBytes("UTF-8");
			ParamNameLen = pbParamName.length;
		}catch (UnsupportedEncodingException e2) {
			throw new HsdException(0," InsertParameterEntryData f2 "+e2.toString());
		}
		if(ParamNameLen>100)
		{
			throw new HsdException(0,"InsertParameterEntryData ParamNameLen > 100 f3");
		}
		for(i=0;i<ParamNameLen;i++)
		{
			pbapdubuf[i+509] = pbParamName[i];
		}
		
		//offset 504
		pbapdubuf[504] = (byte)ParamNameLen;
		
		//offset 505 - 508
		byte[] byDigest = new byte[32];
		SHA256Digest oSHA256Digest = null;
		// Only the first 4 bytes of the SHA-256 of the name are written, so two names sharing that
		// prefix produce identical bytes here.
		try {
			oSHA256Digest = new SHA256Digest();
			oSHA256Digest.update(pbParamName, 0, ParamNameLen);
			oSHA256Digest.doFinal(byDigest,0);

			for(i=0;i<4;i++)
			{
				pbapdubuf[i+505] = byDigest[i];
			}
		} catch (Exception e) {
			throw new HsdException(0,"InsertParameterEntryData ParamName SHA256Digest fail ");
		}
		
		//offset 836
		byte[] pbParamKeyID;
		int ParamKeyIDLen=0;
		try {
			pbParamKeyID = param.getEncryptionKeyId().getBytes("UTF-8");
			ParamKeyIDLen = pbParamKeyID.length;
		}catch (UnsupportedEncodingException e2) {
			throw new HsdException(0," InsertParameterEntryData f4 "+e2.toString());
		}
		if(ParamKeyIDLen>100)
		{
			throw new HsdException(0,"InsertParameterEntryData ParamKeyIDLen > 100 f5");
		}
		for(i=0;i<ParamKeyIDLen;i++)
		{
			pbapdubuf[i+836] = pbParamKeyID[i];
		}

		//offset 831
		pbapdubuf[831] = (byte)ParamKeyIDLen;
		
		//offset 832
		if(ParamKeyIDLen>0)
		{
			// An empty key id skips the hash, leaving 832-835 as the caller left them.
			try {
				oSHA256Digest = new SHA256Digest();
				oSHA256Digest.update(pbParamKeyID, 0, ParamKeyIDLen);
				oSHA256Digest.doFinal(byDigest,0);

				for(i=0;i<4;i++)
				{
					pbapdubuf[i+832] = byDigest[i];
				}
			} catch (Exception e) {
				throw new HsdException(0,"InsertParameterEntryData ParamKeyID SHA256Digest fail ");
			}
		}
		
		//offset 631
		byte[] pbParamValue;
		int ParamValueLen=0;
		try {
			pbParamValue = param.getValue().getBytes("UTF-8");
			ParamValueLen = pbParamValue.length;
		}catch (UnsupportedEncodingException e2) {
			throw new HsdException(0," InsertParameterEntryData f6 "+e2.toString());
		}
		if(ParamValueLen>200)
		{
			throw new HsdException(0,"InsertParameterEntryData ParamKeyIDLen > 200 f7");
		}
		for(i=0;i<ParamValueLen;i++)
		{
			pbapdubuf[i+631] = pbParamValue[i];
		}
		
		//offset 630
		pbapdubuf[630] = (byte)ParamValueLen;

		//offset 480
		if(!IsUpdate)
		{
			// Creation role (480) and creation time (484) are written only for a new entry. An
			// update writes only the modification role (936) and time (940), so the creation
			// fields stay as the buffer already holds them.
			MyUtility.packDwordToBytes(RoleID, pbapdubuf, 480);
		}
		
		//offset 936
		MyUtility.packDwordToBytes(RoleID, pbapdubuf, 936);
		
		//get time
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// With four-digit years this format gives 19 characters, which parseParameterInfo reads
		// back as exactly 19 bytes. The 20-byte check guards the field width.
		String CurrentTime = sdf.format(new Date(System.currentTimeMillis()));
		Log.d("fwcmd","InsertParameterEntryData CurrentTime: "+CurrentTime);

		//offset 484
		byte[] pbCurrentTime;
		try {
			pbCurrentTime = CurrentTime.getBytes("UTF-8");
		}catch (UnsupportedEncodingException e2) {
			throw new HsdException(0," InsertParameterEntryData f8 "+e2.toString());
		}
		if(pbCurrentTime.length>20)
		{
			throw new HsdException(0,"InsertParameterEntryData CurrentTime length > 20 f9");
		}
		if(!IsUpdate)
		{
			for(i=0;i<pbCurrentTime.length;i++)
			{
				pbapdubuf[i+484] = pbCurrentTime[i];
			}
		}

		//offset 940
		for(i=0;i<pbCurrentTime.length;i++)
		{
			pbapdubuf[i+940] = pbCurrentTime[i];
		}
		
	}
	
	/**
	 * 
	 * @param partitionid
	 * @return names of all parameter entries
	 * @throws HsdException
	 */
	public List<String> ReadAllParameterEntries(int partitionid) throws HsdException
	{
		if(partitionid<=0)
		{
			throw new HsdException(0,"ReadAllParameterEntries bad argu f0");
		}
		int i;
		// The shared command buffer is zeroed first so no bytes from an earlier command remain.
		byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		for(i=0;i<pbapdubuf.length;i++)
		{
			pbapdubuf[i] = 0;
		}
		//get sfs command ReadAllParameterEntries
		byte[] bs = Gti2Common.m_pbSFSCmnds[37];
		// Copies the 5-byte header from the command table. Byte 2 is then replaced by the
		// partition id, truncated to its low 8 bits.
		System.arraycopy(bs, 0, pbapdubuf, 0, 5);

		//offset 2
		pbapdubuf[2] = (byte)partitionid;
		
		String strTmp = new String();
		int offset = 5;
		strTmp = Utils.strByteToHexString(pbapdubuf,offset);
		Log.d("fwcmd","ReadAllParameterEntries apdu: "+strTmp);
		
		long prespbuflen[] = new long[2];
		try {
			mdisk.transfer(pbapdubuf, offset, prespbuflen);
		} catch (HsdException e1) {
			throw new HsdException(0,"ReadAllParameterEntries fail "+e1.toString());
		}
		
		int bufLen = (int)prespbuflen[0];
		
		strTmp = new String();
		
		List<String> paramlist = new ArrayList<String>();
		paramlist.clear();
		
		// Big-endian 16-bit total, e.g. bytes 0x01 0x02 give 258.
		int TotalNum = 0x00FF & (int)(mdisk.m_pbResponseBuffer[0]);
		TotalNum = TotalNum << 8;
		TotalNum |= 0x00FF & (int)(mdisk.m_pbResponseBuffer[1]);
		Log.d("fwcmd","ReadAllParameterEntries fw TotalNum: "+TotalNum);
		// Entries sit in fixed 128-byte slots starting at offset 2 (2, 130, 258, ...), each a
		// length byte followed by the name. A zero length byte ends the list early. If the slot
		// count differs from the firmware total, the method throws.
		for(i=2;i<bufLen;)
		{
			
			int tmp = mdisk.m_pbResponseBuffer[i];
			if(tmp==0)
			{
				break;
			}
			int ParamNameLen = 0x00FF & (int)(mdisk.m_pbResponseBuffer[i]);
			//get ParamName string
			byte[] pbParamName = new byte[ParamNameLen];
			if(pbParamName==null)
			{
				throw new HsdException(0,"ReadAllParameterEntries pbParamName null f0");
			}
			for(int j=0;j<ParamNameLen;j++)
			{
				pbParamName[j] = mdisk.m_pbResponseBuffer[i+j+1];
			}
			String strTmpParamName = null;
			try {
				strTmpParamName = new String(pbParamName,"UTF-8");
			} catch (Exception e) {
				throw new HsdException(0,"ReadAllParameterEntries transfer pbParamName to string fail "+e.toString());
			}
			paramlist.add(strTmpParamName);
			i+=128;
		}
		if(TotalNum != paramlist.size())
		{
			throw new HsdException(0,"ReadAllParameterEntries Total paramName number dismatch fw: "+TotalNum+" lib: "+paramlist.size());
		}
		return paramlist;
	}
	/**
	 * 
	 * @param partitionid
	 * @return return parameter content length
	 * @throws HsdException
	 */
	public int ReadSpecificParameterEntry(int partitionid,String paramName,String keyId) throws HsdException
	{
		if(partitionid<=0)
		{
			throw new HsdException(0,"ReadSpecificParameterEntry bad argu f0");
		}
		int i;
		byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		for(i=0;i<pbapdubuf.length;i++)
		{
			pbapdubuf[i] = 0;
		}
		//get sfs command ReadSpecificParameterEntry
		byte[] bs = Gti2Common.m_pbSFSCmnds[38];
		System.arraycopy(bs, 0, pbapdubuf, 0, 5);

		//offset 2
		pbapdubuf[2] = (byte)partitionid;
		//offset 4
		pbapdubuf[4] = (byte)0x08;
		
		int offset = 5;
		//offset 5 - 8
		byte[] pbParamName;
		try {
			pbParamName = paramName.getBytes("UTF-8");
		}catch (UnsupportedEncodingException e2) {
			throw new HsdException(0," ReadSpecificParameterEntry f1 "+e2.toString());
		}
		if(pbParamName.length>100)
		{
			throw new HsdException(0,"ReadSpecificParameterEntry ParamNameLen > 100 f2");
		}
		byte[] byDigest = new byte[32];
		SHA256Digest oSHA256Digest = null;
		try {
			oSHA256Digest = new SHA256Digest();
			oSHA256Digest.update(pbParamName, 0, pbParamName.length);
			oSHA256Digest.doFinal(byDigest,0);

			for(i=0;i<4;i++)
			{
				pbapdubuf[offset+i] = byDigest[i];
			}
			offset += 4;
		} catch (Exception e) {
			throw new HsdException(0,"ReadSpecificParameterEntry ParamName SHA256Digest fail ");
		}
		//offset 9 - 12
		if(keyId.length()>0)
		{
			byte[] pbKeyID;
			int KeyIDLen=0;
			try {
				pbKeyID = keyId.getBytes("UTF-8");
				KeyIDLen = pbKeyID.length;
			}catch (UnsupportedEncodingException e2) {
				throw new HsdException(0," ReadSpecificParameterEntry f3 "+e2.toString());
			}
			if(KeyIDLen>100)
			{
				throw new HsdException(0,"ReadSpecificParameterEntry KeyIDLen > 100 f4");
			}
			try {
				oSHA256Digest = new SHA256Digest();
				oSHA256Digest.update(pbKeyID, 0, KeyIDLen);
				oSHA256Digest.doFinal(byDigest,0);

				for(i=0;i<4;i++)
				{
					pbapdubuf[i+9] = byDigest[i];
				}
			} catch (Exception e) {
				throw new HsdException(0,"ReadSpecificParameterEntry KeyID SHA256Digest fail ");
			}
		}
		// Advances past 9-12 even for an empty key id; those bytes then stay zero from the
		// clearing.
		offset += 4;
		
		String strTmp = new String();
		strTmp = Utils.strByteToHexString(pbapdubuf,offset);
		Log.d("fwcmd","ReadSpecificParameterEntry apdu: "+strTmp);
		
		long prespbuflen[] = new long[2];
		try {
			mdisk.transfer(pbapdubuf, offset, prespbuflen);
		} catch (HsdException e1) {
			throw new HsdException(0,"ReadSpecificParameterEntry fail "+e1.toString());
		}
		
		// Returns only the response length; the entry itself is in mdisk.m_pbResponseBuffer.
		return (int)prespbuflen[0];
		
	}
	
	/**
	 * Rejects bufLen above 512. The type is up to 20 bytes and ends at the first zero byte. The
	 * key id length is at 353 with its bytes from 358, and the value length is at 152 with its
	 * bytes from 153. Both lengths are masked to 0-255.
	 */
	public ParameterContent parseParameterContent(byte[] pbbuf,int bufLen)throws IOException,HsdException
	{
		if(bufLen>512)
		{
			throw new HsdException(0,"parseParameterContent buffer len > 512 f0");
		}
		
		ParameterContent paramContent = new ParameterContent();
		int i;
		
		boolean encrypted = false;
		//offset 131
		if(pbbuf[131]==0x01)
		{
			encrypted = true;
		}
		paramContent.setEncrypted(encrypted);
		int pTypeLen=0;
		//offset 132
		for(i=0;i<20;i++)
		{
			if(pbbuf[i+132]==0)
			{
				break;
			}
			pTypeLen++;
		}
		
		byte[] pbType = new byte[pTypeLen];
		if(pbType==null)
		{
			throw new IOException("parseParameterContent f1");
		}
		for(i=0;i<pTypeLen;i++)
		{
			pbType[i] = pbbuf[i+132];
		}
		String pType = new String(pbType,"UTF-8");
		paramContent.setParamType(pType);
		
		
		//offset 353
		int encKeyIdLen = 0x00FF & (int)(pbbuf[353]);
		byte[] pbencKeyId = new byte[encKeyIdLen];
		if(pbencKeyId==null)
		{
			throw new IOException("parseParameterContent f2");
		}
		for(i=0;i<encKeyIdLen;i++)
		{
			pbencKeyId[i] = pbbuf[i+358];
		}
		String encKeyId = new String(pbencKeyId,"UTF-8");
		paramContent.setEncryptionKeyId(encKeyId);
		
		
		//offset 152
		int valueLen = 0x00FF & (int)(pbbuf[152]);
		byte[] pbvalue = new byte[valueLen];
		if(pbvalue==null)
		{
			throw new IOException("parseParameterContent f3");
		}
		for(i=0;i<valueLen;i++)
		{
			pbvalue[i] = pbbuf[i+153];
		}
		String value = new String(pbvalue,"UTF-8");
		paramContent.setValue(value);
		
		return paramContent;
	}
	
	public ParameterInfo parseParameterInfo(String paramName,byte[] pbbuf,int bufLen)throws IOException,HsdException
	{
		if(bufLen>512)
		{
			throw new HsdException(0,"parseParameterInfo buffer len > 512 f0");
		}
		
		int i;
		long[] ptmpv = new long[2];
		
		//offset 2
		MyUtility.parseBytesToDword(ptmpv, pbbuf, 2);
		// Creation role at 2 and modification role at 458 match 480 and 936 in
		// InsertParameterEntryData.
		int creationRole = (int)ptmpv[0];
		
		//offset 458
		MyUtility.parseBytesToDword(ptmpv, pbbuf, 458);
		int modificationRole = (int)ptmpv[0];
		
		boolean encrypted = false;
		//offset 131
		if(pbbuf[131]==0x01)
		{
			encrypted = true;
		}

		int pTypeLen=0;
		//offset 132
		for(i=0;i<20;i++)
		{
			if(pbbuf[i+132]==0)
			{
				break;
			}
			pTypeLen++;
		}
		
		byte[] pbType = new byte[pTypeLen];
		if(pbType==null)
		{
			throw new IOException("parseParameterContent f1");
		}
		for(i=0;i<pTypeLen;i++)
		{
			pbType[i] = pbbuf[i+132];
		}
		String pType = new String(pbType,"UTF-8");
		
		//offset 353
		int encKeyIdLen = 0x00FF & (int)(pbbuf[353]);
		byte[] pbencKeyId = new byte[encKeyIdLen];
		if(pbencKeyId==null)
		{
			throw new IOException("parseParameterContent f2");
		}
		for(i=0;i<encKeyIdLen;i++)
		{
			pbencKeyId[i] = pbbuf[i+358];
		}
		String encKeyId = new String(pbencKeyId,"UTF-8");
		
		//offset 6
		byte pbcreateTime[] = new byte[19];
		if(pbcreateTime==null)
		{
			throw new IOException("parseParameterContent f3");
		}
		for(i=0;i<19;i++)
		{
			pbcreateTime[i] = pbbuf[i+6];
		}
		// Exactly 19 bytes, the length of yyyy-MM-dd HH:mm:ss text. A time that fails to parse
		// throws HsdException.
		String createTime = new String(pbcreateTime,"UTF-8");
		Log.d("fwcmd","parseParameterInfo createTime: "+createTime);
		//parse createTime
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date createtionTime;
		try {
			createtionTime = sdf.parse(createTime);
		} catch (ParseException e) {
			throw new HsdException(0,"parse createTime to date fail "+e.toString());
		}
		
		//offset 462
		byte[] pbmodifTime = new byte[19];
		if(pbmodifTime==null)
		{
			throw new IOException("parseParameterContent f4");
		}
		for(i=0;i<19;i++)
		{
			pbmodifTime[i] = pbbuf[i+462];
		}
		String modifTime = new String(pbmodifTime,"UTF-8");
		Log.d("fwcmd","parseParameterInfo modifTime: "+modifTime);
		//parse modifTime
		Date modificationTime;
		try {
			modificationTime = sdf.parse(modifTime);
		} catch (ParseException e) {
			throw new HsdException(0,"parse modifTime to date fail "+e.toString());
		}
		
		ParameterInfo paramInfo = new ParameterInfo(paramName,creationRole,modificationRole,pType,encrypted,
				encKeyId,createtionTime,modificationTime);
		
		return paramInfo;
	}
	
	public boolean QuerySpecificParameterEntry(int partitionid,String paramName)throws HsdException
	{
		if(partitionid<=0)
		{
			throw new HsdException(0,"QuerySpecificParameterEntry bad argu f0");
		}
		int i;
		byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		for(i=0;i<pbapdubuf.length;i++)
		{
			pbapdubuf[i] = 0;
		}
		//get sfs command QuerySpecificParameterEntry
		byte[] bs = Gti2Common.m_pbSFSCmnds[38];
		System.arraycopy(bs, 0, pbapdubuf, 0, 5);

		//offset 2
		pbapdubuf[2] = (byte)partitionid;

		//offset 3
		pbapdubuf[3] = (byte)0x02;
		
		//offset 4
		pbapdubuf[4] = (byte)0x04;
		
		int offset = 5;
		//offset 5 - 8
		byte[] pbParamName;
		try {
			pbParamName = paramName.getBytes("UTF-8");
		}catch (UnsupportedEncodingException e2) {
			throw new HsdException(0," QuerySpecificParameterEntry f1 "+e2.toString());
		}
		if(pbParamName.length>100)
		{
			throw new HsdException(0,"QuerySpecificParameterEntry ParamNameLen > 100 f2");
		}
		byte[] byDigest = new byte[32];
		SHA256Digest oSHA256Digest = null;
		try {
			oSHA256Digest = new SHA256Digest();
			oSHA256Digest.update(pbParamName, 0, pbParamName.length);
			oSHA256Digest.doFinal(byDigest,0);

			for(i=0;i<4;i++)
			{
				pbapdubuf[offset+i] = byDigest[i];
			}
			offset += 4;
		} catch (Exception e) {
			throw new HsdException(0,"QuerySpecificParameterEntry ParamName SHA256Digest fail ");
		}

		String strTmp = new String();
		strTmp = Utils.strByteToHexString(pbapdubuf,offset);
		Log.d("fwcmd","QuerySpecificParameterEntry apdu: "+strTmp);

		long prespbuflen[] = new long[2];
		boolean existed;
		try {
			// A completed transfer means the entry exists. If the response marks the parameter as
			// missing, the result is false; any other failure throws with the first 3 response
			// bytes.
			mdisk.transfer(pbapdubuf, offset, prespbuflen);
			existed = true;
		} catch (HsdException e1) {
			if(!MyUtility.isParameterNotExist(mdisk.m_pbResponseBuffer, (int)prespbuflen[0]))
			{
				String tmpstr = Utils.strByteToHexString(mdisk.m_pbResponseBuffer,3);
				throw new HsdException(0,String.format("QuerySpecificParameterEntry.transfer fail not 0x9000 sw12=%s ex=%s \n",
					tmpstr, e1.toString()));
			}
			existed = false;
		}

		return existed;
	}
	
	public void DeleteParameterEntry(int partitionid,String paramName)throws HsdException
	{
		if(partitionid<=0)
		{
			throw new HsdException(0,"DeleteParameterEntry bad argu f0");
		}
		int i;
		byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		for(i=0;i<pbapdubuf.length;i++)
		{
			pbapdubuf[i] = 0;
		}
		//get sfs command DeleteParameterEntry
		byte[] bs = Gti2Common.m_pbSFSCmnds[36];
		System.arraycopy(bs, 0, pbapdubuf, 0, 5);

		//offset 2
		pbapdubuf[2] = (byte)partitionid;

		//offset 4
		pbapdubuf[4] = (byte)0x04;
		
		int offset = 5;
		//offset 5 - 8
		byte[] pbParamName;
		try {
			pbParamName = paramName.getBytes("UTF-8");
		}catch (UnsupportedEncodingException e2) {
			throw new HsdException(0," DeleteParameterEntry f1 "+e2.toString());
		}
		if(pbParamName.length>100)
		{
			throw new HsdException(0,"DeleteParameterEntry ParamNameLen > 100 f2");
		}
		byte[] byDigest = new byte[32];
		SHA256Digest oSHA256Digest = null;
		try {
			oSHA256Digest = new SHA256Digest();
			oSHA256Digest.update(pbParamName, 0, pbParamName.length);
			oSHA256Digest.doFinal(byDigest,0);

			for(i=0;i<4;i++)
			{
				pbapdubuf[offset+i] = byDigest[i];
			}
			offset += 4;
		} catch (Exception e) {
			throw new HsdException(0,"DeleteParameterEntry ParamName SHA256Digest fail ");
		}

		String strTmp = new String();
		strTmp = Utils.strByteToHexString(pbapdubuf,offset);
		Log.d("fwcmd","DeleteParameterEntry apdu: "+strTmp);

		long prespbuflen[] = new long[2];
		try {
			mdisk.transfer(pbapdubuf, offset, prespbuflen);
		} catch (HsdException e1) {
			throw new HsdException(0,"DeleteParameterEntry fail "+e1.toString());
		}
	}
	
	/*
	 * This API is used to check whether it is TAC related KeyId
	 * a TAC keyId contains "MemberBank" and has four "_"-separated parts
	 * if keyId is TAC's, it returns true (this function will parse arTAC_KeyId as new keyId list)
	 */
	public boolean IsTACKeyId(String keyId,ArrayList<String> arTAC_KeyId)throws HsdException
	{
		boolean bRet = false;
		
		Log.d("fwcmd","IsTACKeyId keyId: "+keyId);
		// The list is cleared and refilled only when "MemberBank" appears; otherwise it is left
		// untouched. StringTokenizer drops empty tokens, so "a__b" gives 2 parts. The list stays
		// filled even when the count is not 4 and false is returned. For example,
		// "A_MemberBank_B_C" gives 4 parts and returns true.
		int ret = keyId.indexOf("MemberBank");
		if(ret!=-1)
		{
			arTAC_KeyId.clear();
			//separator is "_"
			StringTokenizer st = new StringTokenizer(keyId,"_");
			while(st.hasMoreTokens())
			{
				arTAC_KeyId.add(st.nextToken());
			}
			
			//check valid
			if(arTAC_KeyId.size()==4)
			{
				bRet = true;
			}
		}
		else
		{
			bRet = false;
		}
		
		return bRet;
	}
}
