package com.midavan.sfs3;

import android.util.Log;
import com.ecom.xhsd3.HsdException;
import com.midavan.Gti2.Gti2Common;
import com.midavan.common.MyUtility;
import com.midavan.common.Utils;
import com.midavan.sha.SHA256Digest;

/**
* 包含所有发送到SD卡的Firmware指令
*/
public class FirmwareCommand
{
	/**
	 * Every command is built in mdisk's shared command buffer and its reply is read from mdisk's
	 * response buffer, so two commands must never run at once on one instance.
	 */
	private SecureSdDisk3 mdisk;
	
	// 连接SD卡
	public void Connect(byte pinlen, byte[] pbpin, int timeout) throws HsdException
	{
		// The length must be nonzero, because zero would hash an empty input.
		if(pbpin == null || pinlen == 0)
		{
			throw new HsdException(0,"Connect bad argu f0");
		}
		// pinlen is a signed byte, so this limits it to 1..24 after the zero check above.
		if(pinlen > 24 || pinlen < 0)
		{
			throw new HsdException(0,"Connect bad argu f1");
		}
		
		// The whole buffer is zeroed first so that bytes from an earlier, longer command, such as
		// a digest or password, do not stay behind the new data.
		final byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		
		// Clear apdu buffer
		for(int k=0; k<pbapdubuf.length; k++)
		{
			pbapdubuf[k] = (byte)0x00;
		}
		
		// 组装apdu指令
		System.arraycopy(Gti2Common.m_pbSFSCmnds[23], 0, pbapdubuf, 0, 5);
		
		int apdulen;
		int apdutmplen = 5;
		
		// LC 0x23 = 35 = 1 length byte + 32 digest bytes + 2 timeout bytes.
		pbapdubuf[4] = (byte) (0x23);  // LC
		// The card gets the SHA-256 digest, not the password, so this byte is always 32 whatever
		// pinlen is.
		pbapdubuf[apdutmplen] = 32;  // Password length
		apdutmplen++;
		
		byte byDigest[] = new byte[32];
		// SHA256
		try
		{
			SHA256Digest oSHA256Digest = new SHA256Digest();
			// Only the first pinlen bytes are hashed. If pbpin is shorter than pinlen, update
			// throws, and that is reported as a digest failure.
			oSHA256Digest.update(pbpin,0,pinlen);
			oSHA256Digest.doFinal(byDigest,0);
		}
		catch ( Exception e)
		{
			throw new HsdException(0,"pwd SHA256Digest fail ");
		}
		
		// PWD数据
		System.arraycopy(byDigest,0,pbapdubuf,apdutmplen,32);
		apdutmplen += 32;
		
		// Timeout设置
		long tmp = (long)timeout;
		// The timeout takes two bytes of the data, right after the digest.
		MyUtility.packShortintToBytes(tmp, pbapdubuf, apdutmplen);
		apdutmplen += 2;
		
		apdulen = apdutmplen;
		
		String strTmp = new String();
		// Only the header is logged, the data holds the password digest
		strTmp = Utils.strByteToHexString(pbapdubuf, 5);
		Log.d("fwcmd", "Connect apdu: " + strTmp);

		// transfer puts the response length in element 0. Java zero-fills the array, so it stays 0
		// if no reply came back.
		final long[] prespbuflen = new long[2];
		// 执行
		try {
			mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
		} catch (HsdException e) {
			// The last two reply bytes are read as status, so at least two bytes must exist before
			// indexing back from the length.
			if (prespbuflen[0]>=2 ) 
			{
				// A first status byte of 0x63 is mapped to 1011 (wrong password).
				if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x63) {
					throw new HsdException(1011,"connect bad pwd "+e.toString());
				}
				else if((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x6B)
                {
					// 0x6B with 0x18 is mapped to 1010 (locked). Any other 0x6B falls through to
					// the generic failure below.
					if (mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-1] == 0x18){
						throw new HsdException(1010,"connect retry pwd locked "+e.toString());
					}
                }
			}
			// Every other failure, including a reply shorter than two bytes, is reported with code
			// 0.
			throw new HsdException(0,"connect fail "+e.toString());
		}
	}
	
	// 与SD卡断开连接
	public void Disconnect() throws HsdException
	{
		final byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		
		// Clear apdu buffer
		for(int k=0; k<pbapdubuf.length; k++)
		{
			pbapdubuf[k] = (byte)0x00;
		}
		
		// 组装apdu指令
		System.arraycopy(Gti2Common.m_pbSFSCmnds[24], 0, pbapdubuf, 0, 5);
		
		// Disconnect sends only the 5-byte header from the table, with no data and no LC change.
		int apdulen=5;
		
		String strTmp = new String();
		strTmp = Utils.strByteToHexString(pbapdubuf, apdulen);
		Log.d("fwcmd", "Disconnect apdu: " + strTmp);
		final long[] prespbuflen = new long[2];

		try {
			mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
		} catch (HsdException e) {
			throw new HsdException(0, "disconnect fail "+e.toString());
		}
		
		return;
		
	}
	
	/**
	* Start authentication mode 0 , input password mode
	* @param RoleID RoleID
	* @param xpasswdlen  password length
	* @param pbxpasswd  password
	* @param timeout Timeout
	*/
	public void Start_AuthenticationMode_0(int RoleID, byte xpasswdlen, byte[] pbxpasswd, int timeout) throws HsdException
	{
		// Check para
		if(pbxpasswd == null || xpasswdlen == 0)
		{
			throw new HsdException(0,"Start_AuthenticationMode_0 bad argu f0");
		}
		if(xpasswdlen > 24 || xpasswdlen < 0)
		{
			throw new HsdException(0,"Start_AuthenticationMode_0 bad argu f1");
		}
		
		final byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		
		// Clear apdu buffer
		for(int k=0; k<pbapdubuf.length; k++)
		{
			pbapdubuf[k] = (byte)0x00;
		}
		
		// 组装apdu指令
		System.arraycopy(Gti2Common.m_pbSFSCmnds[25], 0, pbapdubuf, 0, 5);
		
		int apdulen;
		int apdutmplen =5;
		
		// LC 0x27 = 39 = 4 role bytes + 1 length byte + 32 digest bytes + 2 timeout bytes.
		pbapdubuf[4] = (byte) (0x27);  // LC
		
		// Role ID
		MyUtility.packDwordToBytes(RoleID, pbapdubuf, apdutmplen);
		apdutmplen += 4;
		
		pbapdubuf[apdutmplen] = 32;  // Password length
		apdutmplen++;
		
		byte byDigest[] = new byte[32];
		try
		{
			SHA256Digest oSHA256Digest = new SHA256Digest();
			oSHA256Digest.update(pbxpasswd,0,xpasswdlen);
			oSHA256Digest.doFinal(byDigest,0);
		}
		catch ( Exception e)
		{
			throw new HsdException(0,"pbxpasswd SHA256Digest fail ");
		}
		System.arraycopy(byDigest,0,pbapdubuf,apdutmplen,32);
		apdutmplen += 32;
		
		// TimeOut设置
		long tmp = (long)timeout;
		MyUtility.packShortintToBytes(tmp, pbapdubuf, apdutmplen);
		apdutmplen += 2;
		apdulen = apdutmplen;
		
		String strTmp = new String();
		// Only the header is logged, the data holds the password digest
		strTmp = Utils.strByteToHexString(pbapdubuf, 5);
		Log.d("fwcmd", "AuthMode_0 apdu: " + strTmp);

		final long[] prespbuflen = new long[2];
		// 执行
		try {
			mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
		} catch (HsdException e) {
			if (prespbuflen[0]>=2 ) 
			{
				if((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x63)
				{
					throw new HsdException(1011,"AuthMode_0 bad pwd "+e.toString());
				}
				else if((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x6B)
				{
					if (mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-1] == 0x18){
					   throw new HsdException(1010,"AuthMode_0 retry pwd locked "+e.toString());
					}
				}
			}
			throw new HsdException(0,"AuthMode_0 fail "+e.toString());
		}
	}
	
	/**
	* Start authentication mode 0 , input password mode
	* @param RoleID RoleID
	* @param xpasswdlen  password length
	* @param pbxpasswd  password
	* @param timeout Timeout
	*/
	public void Start_FISCII_AuthenticationMode_0(int RoleID, byte xpasswdlen, byte[] pbxpasswd, int timeout) throws HsdException
	{
		// Check para
		if(pbxpasswd == null || xpasswdlen == 0)
		{
			throw new HsdException(0,"Start_FISCII_AuthenticationMode_0 bad argu f0");
		}
		// This mode accepts at most 16 password bytes, not the 24 used by the digest commands.
		if(xpasswdlen > 16 || xpasswdlen < 0)
		{
			throw new HsdException(0,"Start_FISCII_AuthenticationMode_0 bad argu f1");
		}
		
		final byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		
		// Clear apdu buffer
		for(int k=0; k<pbapdubuf.length; k++)
		{
			pbapdubuf[k] = (byte)0x00;
		}
		
		// 组装apdu指令
		System.arraycopy(Gti2Common.m_pbSFSCmnds[25], 0, pbapdubuf, 0, 5);
		
		int apdulen;
		int apdutmplen =5;
		
		// LC 0x0F = 15 = 4 role bytes + 1 length byte + 8 password bytes + 2 timeout bytes.
		pbapdubuf[4] = (byte) (0x0F);  // LC
		
		// Role ID
		MyUtility.packDwordToBytes(RoleID, pbapdubuf, apdutmplen);
		apdutmplen += 4;
		
		// The password is sent as 8 raw bytes, not as a digest.
		pbapdubuf[apdutmplen] = 8;  // Password length
		apdutmplen++;

		String strTmpXpwd = null;
		try{
			// The whole array is decoded, not just xpasswdlen bytes, so the array length decides
			// the padding below.
			strTmpXpwd =new String(pbxpasswd,"UTF-8");
		}catch(Exception e){
			throw new HsdException(0,"Start_FISCII_AuthenticationMode_0 transfer pbxpasswd to string fail "+e.toString());
		}
		Log.d("fwcmd", "FISCII_AuthMode_0 strTmpXpwd len:"+strTmpXpwd.length());

		// Pad the password with 'f' up to 16 hex digits
		String strXpwd = strTmpXpwd;		
		// For example, "1234" gets 12 'f' characters appended, making "1234ffffffffffff" (16
		// characters). A string of 16 characters or more gets none.
		for (int i = 0;i<16-strTmpXpwd.length();i++)
		{
			strXpwd  =strXpwd + "f";
		}
		Log.d("fwcmd", "FISCII_AuthMode_0 strXpwd len:"+strXpwd.length());

		byte byFISCIIPwd[] = Utils.StrToByteArray(strXpwd);
		
		// Only the first 8 bytes of the converted array go into the command.
		System.arraycopy(byFISCIIPwd,0,pbapdubuf,apdutmplen,8);
		apdutmplen += 8;
		
		// TimeOut设置
		long tmp = (long)timeout;
		MyUtility.packShortintToBytes(tmp, pbapdubuf, apdutmplen);
		apdutmplen += 2;
		apdulen = apdutmplen;
		
		String strTmp = new String();
		// Only the header is logged, the data holds the password
		strTmp = Utils.strByteToHexString(pbapdubuf, 5);
		Log.d("fwcmd", "FISCII_AuthMode_0 apdu: " + strTmp);

		final long[] prespbuflen = new long[2];
		// 执行
		try {
			mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
		} catch (HsdException e) {
			// This mode does not map the status bytes, so every failure, a wrong password
			// included, is reported with code 0.
			throw new HsdException(0,"FISCII_AuthMode_0 fail "+e.toString());
		}
	}
	
	/**
	* Get auth mode 1 Extra Authentication string
	* @param byXAS Return Extra Authentication string
	* @param XASlen byXAS length
	*/
	public void GetAuthMode1XAS(byte[] byXAS, int XASlen) throws HsdException
	{
		final byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		
		// Clear apdu buffer
		for(int k=0; k<pbapdubuf.length; k++)
		{
			pbapdubuf[k] = (byte)0x00;
		}
		
		// 组装apdu指令
		System.arraycopy(Gti2Common.m_pbSFSCmnds[26], 0, pbapdubuf, 0, 5);
		
		// Byte 4 is set to 0x18 (24) and no data follows, so only the 5-byte header is sent.
		pbapdubuf[4] = (byte)0x18;  // length
		
		int apdulen;
		int apdutmplen =5;
		apdulen = apdutmplen;

		String strTmp = new String();
		strTmp = Utils.strByteToHexString(pbapdubuf, apdulen);
		Log.d("fwcmd", "GetAuthMode1XAS apdu: " + strTmp);

		final long[] prespbuflen = new long[2];
		// 执行
		try {
			mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
		} catch (HsdException e) {
			throw new HsdException(0,"GetAuthMode1XAS fail "+e.toString());
		}
		// A reply longer than the caller's buffer is rejected before the copy. The copy takes the
		// full reply length as transfer reported it.
		if(prespbuflen[0] > XASlen)
		{
			throw new HsdException(0,"GetAuthMode1XAS read buffer over");
		}
		System.arraycopy(mdisk.m_pbResponseBuffer,0,byXAS,0,(int)prespbuflen[0]);

		strTmp = new String();
		strTmp = Utils.strByteToHexString(byXAS, (int)prespbuflen[0]);
		Log.d("fwcmd", "GetAuthMode1XAS byXAS: " + strTmp);	
	}
	
	/**
	* Start auth mode 1
	* @param RoleID RoleID
	* @param XAClen  XAC length
	* @param pbXAC  XAC data
	* @param timeout Timeout
	*/
	public void Start_AuthenticationMode_1(int RoleID, byte XAClen, byte[] pbXAC, int timeout) throws HsdException
	{
		// Check para
		if(pbXAC == null || XAClen == 0)
		{
			throw new HsdException(0,"Start_AuthenticationMode_1 bad argu f0");
		}
		// The XAC must be exactly 24 bytes. The LC below is fixed to match that.
		if(XAClen != 24)
		{
			throw new HsdException(0,"Start_AuthenticationMode_1 bad argu f1");
		}

		final byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		
		// Clear apdu buffer
		for(int k=0; k<pbapdubuf.length; k++)
		{
			pbapdubuf[k] = (byte)0x00;
		}
		
		// 组装apdu指令
		System.arraycopy(Gti2Common.m_pbSFSCmnds[27], 0, pbapdubuf, 0, 5);
		
		int apdulen;
		int apdutmplen =5;

		// LC 0x1E = 30 = 4 role bytes + 24 XAC bytes + 2 timeout bytes.
		pbapdubuf[4] = (byte)0x1E;  // LC
		// Role ID
		MyUtility.packDwordToBytes(RoleID, pbapdubuf, apdutmplen);
		apdutmplen += 4;

		// XAC
		System.arraycopy(pbXAC,0,pbapdubuf,apdutmplen,XAClen);
		apdutmplen += XAClen;

		// Timeout设置
		long tmp = (long)timeout;
		MyUtility.packShortintToBytes(tmp, pbapdubuf, apdutmplen);
		apdutmplen += 2;
		apdulen = apdutmplen;

		String strTmp = new String();
		strTmp = Utils.strByteToHexString(pbapdubuf, apdutmplen);
		Log.d("fwcmd", "AuthMode_1 apdu: " + strTmp);

		final long[] prespbuflen = new long[2];
		// 执行
		try {
			mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
		} catch (HsdException e) {
			if (prespbuflen[0] >=2)
			{
				if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x63) {
					throw new HsdException(1011,"AuthMode_1 bad XAC "+e.toString());
				}
				else if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x6B){
					if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-1]) == 0x18){
						throw new HsdException(1010,"AuthMode_1 retry XAC locked "+e.toString());
					}
				}
			}
			throw new HsdException(0,"AuthMode_1 fail "+e.toString());
		}
	}
	
	/**
	* Reset Connection
	* @param pinlen  password length
	* @param pbpin  password
	*/
	public void Reset_Connection(byte pinlen, byte[] pbpin) throws HsdException
	{
		// Check para
		if(pbpin == null || pinlen == 0)
		{
			throw new HsdException(0,"Reset_Connection bad argu f0");
		}
		if(pinlen > 24 || pinlen < 0)
		{
			throw new HsdException(0,"Reset_Connection bad argu f1");
		}

		final byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		
		// Clear apdu buffer
		for(int k=0; k<pbapdubuf.length; k++)
		{
			pbapdubuf[k] = (byte)0x00;
		}
		
		// 组装apdu指令
		System.arraycopy(Gti2Common.m_pbSFSCmnds[28], 0, pbapdubuf, 0, 5);

		int apdulen;
		int apdutmplen = 5;
		
		// LC 0x21 = 33 = 1 length byte + 32 digest bytes. This command carries no timeout.
		pbapdubuf[4] = (byte)0x21;  // LC
		pbapdubuf[apdutmplen] = 32;  // Password length
		apdutmplen++;
		byte byDigest[] = new byte[32];
		// SHA256
		try
		{
			SHA256Digest oSHA256Digest = new SHA256Digest();
			oSHA256Digest.update(pbpin,0,pinlen);
			oSHA256Digest.doFinal(byDigest,0);
		}
		catch ( Exception e)
		{
			throw new HsdException(0,"Reset_Connection PWD SHA256Digest fail ");
		}
		// PWD数据
		System.arraycopy(byDigest,0,pbapdubuf,apdutmplen,32);
		apdutmplen += 32;
		apdulen = apdutmplen;
		
		String strTmp = new String();
		// Only the header is logged, the data holds the password digest
		strTmp = Utils.strByteToHexString(pbapdubuf, 5);
		Log.d("fwcmd", "Reset_Connection apdu: " + strTmp);	

		final long[] prespbuflen = new long[2];
		// 执行
		try {
			mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
		} catch (HsdException e) {
			if (prespbuflen[0]>=2 )
			{
				if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x63) {
					throw new HsdException(1011,"Reset_Connection bad pwd "+e.toString());
				}
				else if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x6B){
					if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-1]) == 0x18){
						throw new HsdException(1010,"Reset_Connection retry pwd locked "+e.toString());
					}
				}
			}
			throw new HsdException(0,"Reset_Connection fail "+e.toString());
		}
	}

	/**
	* Change config password
	* @param oldpinlen  old password length
	* @param pboldpin  old password
	* @param newpinlen  new password length
	* @param pbnewpin  new password
	*/
	public void Change_Connection_PWD(byte oldpinlen, byte[] pboldpin, byte newpinlen, byte[] pbnewpin) throws HsdException
	{

		// Check para
		if(pboldpin == null || oldpinlen == 0 || pbnewpin == null || newpinlen == 0)
		{
			throw new HsdException(0,"Change_Connection_PWD bad argu f0");
		}
		if(oldpinlen > 24 || oldpinlen < 0 || newpinlen > 24 || newpinlen < 0)
		{
			throw new HsdException(0,"Change_Connection_PWD bad argu f1");
		}

		final byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		
		// Clear apdu buffer
		for(int k=0; k<pbapdubuf.length; k++)
		{
			pbapdubuf[k] = (byte)0x00;
		}
		
		// 组装apdu指令
		System.arraycopy(Gti2Common.m_pbSFSCmnds[29], 0, pbapdubuf, 0, 5);

		int apdulen;
		int apdutmplen = 5;
		
		pbapdubuf[4] = (byte)0x32;  // LC
		// Unlike Connect, both passwords are sent raw, each with its own length byte in front.
		pbapdubuf[apdutmplen] = oldpinlen;  
		apdutmplen++;
		System.arraycopy(pboldpin,0,pbapdubuf,apdutmplen,oldpinlen);
		apdutmplen += oldpinlen;

		pbapdubuf[apdutmplen] = newpinlen;
		apdutmplen++;
		System.arraycopy(pbnewpin,0,pbapdubuf,apdutmplen,newpinlen);
		apdutmplen += newpinlen;
		
		apdulen = apdutmplen;

		String strTmp = new String();
		// Only the header is logged, the data holds the passwords
		strTmp = Utils.strByteToHexString(pbapdubuf, 5);
		Log.d("fwcmd", "Change_Connection_PWD apdu: " + strTmp);	

		final long[] prespbuflen = new long[2];
		// 执行
		try {
			mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
		} catch (HsdException e) {
			if (prespbuflen[0]>=2 )
			{
				if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x63) {
					throw new HsdException(1011,"Change_Connection_PWD bad pwd "+e.toString());
				}
				else if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x6B){
					if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-1]) == 0x18){
						throw new HsdException(1010,"Change_Connection_PWD retry pwd locked "+e.toString());
					}
				}
			}
			throw new HsdException(0,"Change_Connection_PWD fail "+e.toString());
		}
	}

	/**
	* Change Auth seed
	* @param RoleID  Role ID
	* @param oldSeedlen  old auth seed length
	* @param pboldSeed  old auth seed
	* @param newSeedlen  new auth seed length
	* @param pbnewSeed  new auth seed
	*/
	public void Change_Auth_Seed(int RoleID, byte oldSeedlen, byte[] pboldSeed, byte newSeedlen, byte[] pbnewSeed) throws HsdException
	{
		// Check para
		if(pboldSeed == null || oldSeedlen == 0 || pbnewSeed == null || newSeedlen == 0)
		{
			throw new HsdException(0,"Change_Auth_Seed bad argu f0");
		}
		// Both seeds must be exactly 32 bytes and are sent raw, not hashed.
		if(oldSeedlen != 32 || newSeedlen != 32)
		{
			throw new HsdException(0,"Change_Auth_Seed bad argu f1");
		}

		final byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		
		// Clear apdu buffer
		for(int k=0; k<pbapdubuf.length; k++)
		{
			pbapdubuf[k] = (byte)0x00;
		}
		
		// 组装apdu指令
		System.arraycopy(Gti2Common.m_pbSFSCmnds[30], 0, pbapdubuf, 0, 5);

		int apdulen;
		int apdutmplen = 5;
		
		// LC 0x46 = 70 = 4 role bytes + (1 + 32) for the old seed + (1 + 32) for the new seed.
		pbapdubuf[4] = (byte)0x46;  // LC
		// Role ID
		MyUtility.packDwordToBytes(RoleID, pbapdubuf, apdutmplen);
		apdutmplen += 4;

		pbapdubuf[apdutmplen] = oldSeedlen;
		apdutmplen++;
		System.arraycopy(pboldSeed,0,pbapdubuf,apdutmplen,oldSeedlen);
		apdutmplen += oldSeedlen;

		pbapdubuf[apdutmplen] = newSeedlen;
		apdutmplen++;
		System.arraycopy(pbnewSeed,0,pbapdubuf,apdutmplen,newSeedlen);
		apdutmplen += newSeedlen;
		
		apdulen = apdutmplen;

		String strTmp = new String();
		// Only the header is logged, the data holds the seeds
		strTmp = Utils.strByteToHexString(pbapdubuf, 5);
		Log.d("fwcmd", "Change_Auth_Seed apdu: " + strTmp);	

		final long[] prespbuflen = new long[2];
		// 执行
		try {
			mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
		} catch (HsdException e) {
			if (prespbuflen[0]>=2 )
			{
				if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x63) {
					throw new HsdException(1011,"Change_Auth_Seed bad seed "+e.toString());
				}
				else if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x6B){
					if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-1]) == 0x18){
						throw new HsdException(1010,"Change_Auth_Seed retry seed locked "+e.toString());
					}
				}
			}
			throw new HsdException(0,"Change_Auth_Seed fail "+e.toString());
		}
	}

	/**
	* Reset partion or Reset all
	* @param IsResetAll Is reset all
	* @param RoleID Role ID
	* @param adminpwdlen Admin password length
	* @param pbadminpwd Admin password data
	*/
	public void Reset_Partition(boolean IsResetAll, int RoleID, byte adminpwdlen, byte[] pbadminpwd) throws HsdException
	{
		if(pbadminpwd == null || adminpwdlen == 0)
		{
			throw new HsdException(0,"Reset_Partition bad argu f0");
		}
		if(adminpwdlen > 24 || adminpwdlen < 0)
		{
			throw new HsdException(0,"Reset_Partition bad argu f1");
		}
		
		final byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		
		// Clear apdu buffer
		for(int k=0; k<pbapdubuf.length; k++)
		{
			pbapdubuf[k] = (byte)0x00;
		}
		
		// 组装apdu指令
		System.arraycopy(Gti2Common.m_pbSFSCmnds[31], 0, pbapdubuf, 0, 5);

		if(IsResetAll)
		{
			// Header byte 2 set to 0x01 selects reset-all. Otherwise it keeps the value from the
			// table.
			pbapdubuf[2] = 0x01;
		}

		int apdulen;
		int apdutmplen = 5;
		
		// LC 0x25 = 37 = 4 role bytes + 1 length byte + 32 digest bytes.
		pbapdubuf[4] = (byte)0x25;  // LC
		// Role ID
		MyUtility.packDwordToBytes(IsResetAll ? 0 : RoleID, pbapdubuf, apdutmplen);
		apdutmplen += 4;

		pbapdubuf[apdutmplen] = 32;  // adminpwd length
		apdutmplen++;

		byte byDigest[] = new byte[32];
		// SHA256
		try
		{
			SHA256Digest oSHA256Digest = new SHA256Digest();
			oSHA256Digest.update(pbadminpwd,0,adminpwdlen);
			oSHA256Digest.doFinal(byDigest,0);
		}
		catch ( Exception e)
		{
			throw new HsdException(0,"Reset_Partition PWD SHA256Digest fail ");
		}
		// ADMINPWD数据
		System.arraycopy(byDigest,0,pbapdubuf,apdutmplen,32);
		apdutmplen += 32;
		apdulen = apdutmplen;
		
		String strTmp = new String();
		// Only the header is logged, the data holds the password digest
		strTmp = Utils.strByteToHexString(pbapdubuf, 5);
		Log.d("fwcmd", "Reset_Partition apdu: " + strTmp);	
		final long[] prespbuflen = new long[2];
		// 执行
		try {
			mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
		} catch (HsdException e) {
			// No status mapping is done here, so a wrong admin password also gives code 0.
			throw new HsdException(0,"Reset_Partition fail "+e.toString());
		}
	}
}
