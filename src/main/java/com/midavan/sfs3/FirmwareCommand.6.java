package com.midavan.sfs3;

import android.util.Log;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.KeyAttribute;
import com.ecom.xhsd3.crypto.CryptoException;
import com.midavan.Gti2.Gti2Common;
import com.midavan.common.MyUtility;
import com.midavan.common.Utils;
import com.midavan.sha.SHA256Digest;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Builds key store commands in the shared command buffer of mdisk and sends them. Both methods use
 * the same fixed field offsets.
 */
public class FirmwareCommand
{
    private SecureSdDisk3 mdisk;

    /**
     * Builds the 990-byte key store entry request from the attributes, key ID, optional key value
     * and IV, and sends it. Every validation failure throws before transfer, but only after the
     * shared buffer has been partly rewritten.
     */
    public void WriteKeyStoreEntryWithKeyId(int partitionid, int RoleID, String keyId, KeyAttribute cpm, byte[] keyValue,byte[] iv,  byte IssueMode)throws HsdException
    {
        if ( (partitionid<=0) )
        {
            throw new HsdException(0,"WriteKeyStoreEntryWithKeyId bad argu f0");
        }
        if (cpm==null)
        {
            throw new HsdException(0,"WriteKeyStoreEntryWithKeyId bad argu f1");
        }
        if ( (IssueMode== 0x3 || IssueMode== 0x5) && keyValue==null)
        {
            throw new HsdException(0,"WriteKeyStoreEntryWithKeyId bad argu f2");
        }
        // The command buffer belongs to mdisk and every command reuses it, so it is cleared in
        // full first. Any field not set below, such as bytes 8 and 9, the flag at 485 or the key
        // value area, is sent as zero.
        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for(int k=0; k<pbapdubuf.length; k++)
        {
            pbapdubuf[k]=0;
        }
        System.arraycopy(Gti2Common.m_pbSFSCmnds[ 39 ],0, pbapdubuf,  0, 5);

        // Header byte 2 carries the partition. The cast keeps only the low 8 bits, so 257 is sent
        // as 1.
        pbapdubuf[2] = (byte)partitionid;

        // 983 data bytes plus the 7 bytes ahead of them give the 990 passed to transfer.
        if (!mdisk.setLcLength(pbapdubuf, 983 ))
        {
            throw new HsdException(0,"setLcLength fail; " );
        }

        //issueMode
        if ( IssueMode== 0x2 || IssueMode== 0x4 )
        {
            // Modes 2 and 4 set the flag at byte 8. Modes 3 and 5 instead require a caller key
            // value, copied to 734.
            pbapdubuf[8]= 0x1;
        }
        ArrayList<String> arTAC_KeyId = new ArrayList<String>();
        if ( this.IsTACKeyId(keyId, arTAC_KeyId) )
        {
            // Element 1 of the list filled by IsTACKeyId must be a decimal integer, or parseInt
            // throws NumberFormatException. Only 1 to 20 is accepted for the single byte at 9.
            int Seq_ID = java.lang.Integer.parseInt( arTAC_KeyId.get(1) );
            if ( Seq_ID >20 || Seq_ID <1)
            {
                throw new HsdException(0,"TAC KeyID Seq ID > 20 or < 1 ");
            }
            pbapdubuf[9]= (byte) Seq_ID;
        }

        //Key_Usage_Type_Data
        pbapdubuf[480]=(byte) cpm.getKeyType();
        //Algorithm_Type
        byte algo;
        if ("AES128".equals(cpm.getAlgorithm() ))
        {
            algo =0x0;
        }else if ("AES256".equals(cpm.getAlgorithm() ))
        {
            // AES256 shares algorithm code 0 with AES128; the strength written at 486 is what
            // differs (3 versus 1).
            algo =0x0;
        }else if ("TDES-3key".equals(cpm.getAlgorithm() ))
        {
            algo =0x2;
        }else if ("DES".equals(cpm.getAlgorithm() ))
        {
            algo =0x1;
        }else if ("RSA1024".equals(cpm.getAlgorithm() ))
        {
            algo =0x3;
        }
        else
        {
            throw new CryptoException(4001,"WriteKeyStoreEntryWithKeyId argu algorithm name invalid");
        }

        byte ciphmode;
        if ("CBC".equals(cpm.getCipherMode() ))
        {
            ciphmode =0x6;
        }else if ("ECB".equals(cpm.getCipherMode() ))
        {
            ciphmode =0x5;
        }else if ("XTS".equals(cpm.getCipherMode() ))
        {
            ciphmode =0x9;
        }
        else
        {
            throw new CryptoException(4002,"WriteKeyStoreEntryWithKeyId argu CipherMode name invalid");
        }

        byte paddmode;
        if ("PKCS7".equals(cpm.getPaddingMode() ))
        {
            paddmode =0xB;
        }else if ("ANSIX923".equals(cpm.getPaddingMode() ))
        {
            paddmode =0xC;
        }else if ("ISO10126".equals(cpm.getPaddingMode() ))
        {
            paddmode =0xD;
        }else if ("ISO9797_M1".equals(cpm.getPaddingMode() ))
        {
            paddmode =0x2;
        }
        else
        {
            throw new CryptoException(4002,"WriteKeyStoreEntryWithKeyId argu PaddingMode name invalid");
        }

        pbapdubuf[481]=algo;
        pbapdubuf[482]= ciphmode;
        pbapdubuf[483]= paddmode;

        pbapdubuf[484]=IssueMode;

        //IsValid
        if ( cpm.isValid() )
        {
            pbapdubuf[485]=0x1;
        }

        //SecurityStrength from key length in bits
        int SecurityStrength;
        // Strength codes run 0 to 5 in table order: 64 bits gives 0, 2048 bits gives 5. Any other
        // length is rejected.
        if (cpm.getKeyLength() == 64)
        {
            SecurityStrength=0x0;
        }else if (cpm.getKeyLength() == 128)
        {
            SecurityStrength=0x1;
        }else if (cpm.getKeyLength() == 192)
        {
            SecurityStrength=0x2;
        }else if (cpm.getKeyLength() == 256)
        {
            SecurityStrength=0x3;
        }else if (cpm.getKeyLength() == 1024)
        {
            SecurityStrength=0x4;
        }else if (cpm.getKeyLength() == 2048)
        {
            SecurityStrength=0x5;
        }
        else
        {
            throw new CryptoException(4002,"WriteKeyStoreEntryWithKeyId argu KeyLength invalid");
        }
        MyUtility.packDwordToBytes(SecurityStrength,
        pbapdubuf,
        486 );

        // These checks run after the strength mapping and only narrow it per algorithm. RSA1024
        // has no entry here, so any length from the table passes for it.
        if ("AES128".equals(cpm.getAlgorithm() )  )
        {
            if (cpm.getKeyLength() != 128)
            {
                throw new CryptoException(4002,"WriteKeyStoreEntryWithKeyId argu AES128 keyLength invalid");
            }
        }
        if ("AES256".equals(cpm.getAlgorithm() )  )
        {
            if (cpm.getKeyLength() != 256)
            {
                throw new CryptoException(4002,"WriteKeyStoreEntryWithKeyId argu AES256 keyLength invalid");
            }
        }
        if ("TDES-3key".equals(cpm.getAlgorithm() )  )
        {
            if (cpm.getKeyLength() != 192)
            {
                throw new CryptoException(4002,"WriteKeyStoreEntryWithKeyId argu TDES keyLength invalid");
            }
        }

        if ("DES".equals(cpm.getAlgorithm() )  )
        {
            if ( cpm.getKeyLength() != 64)
            {
                throw new CryptoException(4002,"WriteKeyStoreEntryWithKeyId argu DES keyLength invalid");
            }
        }

        byte[] pbKeyID=null;
        int KeyIDLen=0;
        try {
            pbKeyID = keyId.getBytes("UTF-8");
            KeyIDLen = pbKeyID.length;
        }
        catch ( UnsupportedEncodingException ex)
        {
            throw new HsdException(0,  " WriteKeyStoreEntryWithKeyId f3 "+ex.toString());
        }
        // The key ID field runs from 495 to 594. 100 bytes is the most that ends before the issue
        // time at 595.
        if (KeyIDLen> 100)
        {
            throw new HsdException(0,"WriteKeyStoreEntryWithKeyId ParamKeyIDLen > 100 f4");
        }
        for(int f=0; f< KeyIDLen; f++)
        {
            pbapdubuf[495 +f ]=pbKeyID[f];
        }
        //SetKeyIdLength
        pbapdubuf[490]=(byte)KeyIDLen;
        //set KeyId MAC, just first 4 bytes
        byte[] byDigest = new byte[32];
        try
        {
            SHA256Digest oSHA256Digest = new SHA256Digest();
            oSHA256Digest.update(pbKeyID,0, pbKeyID.length);
            oSHA256Digest.doFinal(byDigest, 0);
        }
        catch (Exception ex2)
        {
            throw new HsdException(0,"WriteKeyStoreEntryWithKeyId KeyID SHA256Digest fail "  );
        }
        // Only the first 4 of the 32 digest bytes are kept. They fill 491 to 494, between the
        // length byte at 490 and the key ID at 495.
        for(int b=0; b< 4;b++)
        {
            pbapdubuf[491 +b ]=byDigest[b];
        }

        // For a four-digit year this pattern yields 19 characters in the default time zone. That
        // fits the 20-byte slots at 595 and 615, and the last byte stays zero.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String IssueTime = sdf.format(cpm.getIssueTime() );

        byte[] pbIssueTime=null;
        int IssueTimeLen=0;
        try {
            pbIssueTime = IssueTime.getBytes("UTF-8");
            IssueTimeLen = pbIssueTime.length;
        }
        catch ( UnsupportedEncodingException ex)
        {
            throw new HsdException(0,  " WriteKeyStoreEntryWithKeyId f5 "+ex.toString());
        }
        if (IssueTimeLen> 20)
        {
            throw new HsdException(0,"WriteKeyStoreEntryWithKeyId IssueTimeLen > 20 f6");
        }
        for(int f=0; f< IssueTimeLen ; f++)
        {
            pbapdubuf[595  + f]=pbIssueTime[f];
        }

        String ExpiredTime= sdf.format(cpm.getExpireTime());

        byte[] pbExpiredTime=null;
        int ExpiredTimeLen=0;
        try {
            pbExpiredTime = ExpiredTime.getBytes("UTF-8");
            ExpiredTimeLen = pbExpiredTime.length;
        }
        catch ( UnsupportedEncodingException ex)
        {
            throw new HsdException(0,  " WriteKeyStoreEntryWithKeyId f7 "+ex.toString());
        }
        if (ExpiredTimeLen> 20)
        {
            throw new HsdException(0,"WriteKeyStoreEntryWithKeyId ExpiredTimeLen > 20 f8");
        }
        for(int f=0; f< ExpiredTimeLen; f++)
        {
            pbapdubuf[615 +f]=pbExpiredTime[f];
        }

        // The role ID takes the 4 bytes from 635 to 638.
        MyUtility.packDwordToBytes(RoleID,
        pbapdubuf,
        635 );


        if ( IssueMode== 0x3 || IssueMode== 0x5)
        {
            // The key value area spans 128 bytes, 734 to 861, and the IV follows it.
            for(int k=0; k < keyValue.length; k++)
            {
                pbapdubuf[734 +k] = keyValue[k];
            }
        }

        //IV follows the 128-byte key value area
        for(int t=0; t < iv.length; t++)
        {
            // 734 + 128 = 862 is the first IV byte.
            pbapdubuf[734 +128 +t] = iv[t];
        }
        String strTmp="";

        strTmp = Utils.strByteToHexString(pbapdubuf, 9);
        // Only bytes 0 to 8 are logged, which keeps the key value, IV and key ID out of the log.
        Log.d("fwcmd","WriteKeyStoreEntryWithKeyId first 9 bytes apdu: "+strTmp);

        int apdulen=0;
        // 983 from setLcLength plus 7 leading bytes.
        apdulen = 990;
        long[] prespbuflen=new long [2];

        try
        {
            mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
        }
        catch (HsdException ex)
        {
            String tmpstr="";
            tmpstr= Utils.strByteToHexString(mdisk.m_pbResponseBuffer, 0x3);

            // Only this exact 3-byte response maps to error code 1024, so callers can tell it
            // apart from every other failure, which uses 0.
            if ( tmpstr.equals("046a92"))
            {
                throw new HsdException(1024,String.format("WriteKeyStoreEntryWithKeyId.transfer fail not 0x9000 sw12=%s ex=%s \n",tmpstr,ex.toString()) );
            }
            throw new HsdException(0,String.format("WriteKeyStoreEntryWithKeyId.transfer fail not 0x9000 sw12=%s ex=%s \n",tmpstr,ex.toString()) );
        }
    }


    /**
     * Sends the same request as WriteKeyStoreEntryWithKeyId, but leaves out the key ID, its digest
     * bytes and the sequence byte at 9. Byte 7 asks the device to return the key ID, which is read
     * back from the response and returned.
     */
    public String WriteKeyStoreEntryAutoGenKeyId(int partitionid, int RoleID, KeyAttribute cpm, byte[] keyValue,byte[] iv,  byte IssueMode)throws HsdException
    {
        if ( (partitionid<=0) )
        {
            throw new HsdException(0,"WriteKeyStoreEntryAutoGenKeyId bad argu f0");
        }
        if (cpm==null)
        {
            throw new HsdException(0,"WriteKeyStoreEntryAutoGenKeyId bad argu f1");
        }
        if ( (IssueMode== 0x3 || IssueMode== 0x5) && keyValue==null)
        {
            throw new HsdException(0,"WriteKeyStoreEntryAutoGenKeyId bad argu f2");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for(int k=0; k<pbapdubuf.length; k++)
        {
            pbapdubuf[k]=0;
        }
        System.arraycopy(Gti2Common.m_pbSFSCmnds[ 39 ],0, pbapdubuf,  0,5);

        pbapdubuf[2] = (byte)partitionid;

        if (!mdisk.setLcLength(pbapdubuf, 983 )  )
        {
            throw new HsdException(0,"setLcLength fail; " );
        }

        //ReturnKeyID
        pbapdubuf[7] = 0x1;
        //issueMode
        if ( IssueMode== 0x2 || IssueMode== 0x4 )
        {
            pbapdubuf[8]= 0x1;
        }

        //Key_Usage_Type_Data
        pbapdubuf[480]=(byte) cpm.getKeyType();
        //Algorithm_Type
        byte algo;
        if ("AES128".equals(cpm.getAlgorithm() ))
        {
            algo =0x0;
        }else if ("AES256".equals(cpm.getAlgorithm() ))
        {
            algo =0x0;
        }else if ("TDES-3key".equals(cpm.getAlgorithm() ))
        {
            algo =0x2;
        }else if ("DES".equals(cpm.getAlgorithm() ))
        {
            algo =0x1;
        }else if ("RSA1024".equals(cpm.getAlgorithm() ))
        {
            algo =0x3;
        }
        else
        {
            throw new CryptoException(4001,"WriteKeyStoreEntryAutoGenKeyId argu algorithm name invalid");
        }

        byte ciphmode;
        if ("CBC".equals(cpm.getCipherMode() ))
        {
            ciphmode =0x6;
        }else if ("ECB".equals(cpm.getCipherMode() ))
        {
            ciphmode =0x5;
        }else if ("XTS".equals(cpm.getCipherMode() ))
        {
            ciphmode =0x9;
        }
        else
        {
            throw new CryptoException(4002,"WriteKeyStoreEntryAutoGenKeyId argu CipherMode name invalid");
        }

        byte paddmode;
        if ("PKCS7".equals(cpm.getPaddingMode() ))
        {
            paddmode =0xB;
        }else if ("ANSIX923".equals(cpm.getPaddingMode() ))
        {
            paddmode =0xC;

        }else if ("ISO10126".equals(cpm.getPaddingMode() ))
        {
            paddmode =0xD;

        }else if ("ISO9797_M1".equals(cpm.getPaddingMode() ))
        {
            paddmode =0x2;
        }
        else
        {
            throw new CryptoException(4002,"WriteKeyStoreEntryAutoGenKeyId argu PaddingMode name invalid");
        }

        pbapdubuf[481]=algo;
        pbapdubuf[482]= ciphmode;
        pbapdubuf[483]= paddmode;

        pbapdubuf[484]=IssueMode;

        //IsValid
        if ( cpm.isValid() )
        {
            pbapdubuf[485]=0x1;
        }

        //SecurityStrength from key length in bits
        int SecurityStrength;
        if (cpm.getKeyLength() == 64)
        {
            SecurityStrength=0x0;
        }else if (cpm.getKeyLength() == 128)
        {
            SecurityStrength=0x1;
        }else if (cpm.getKeyLength() == 192)
        {
            SecurityStrength=0x2;
        }else if (cpm.getKeyLength() == 256)
        {
            SecurityStrength=0x3;
        }else if (cpm.getKeyLength() == 1024)
        {
            SecurityStrength=0x4;
        }else if (cpm.getKeyLength() == 2048)
        {
            SecurityStrength=0x5;
        }
        else
        {
            throw new CryptoException(4002,"WriteKeyStoreEntryAutoGenKeyId argu KeyLength invalid");
        }
        MyUtility.packDwordToBytes(SecurityStrength,
        pbapdubuf,
        486 );

        if ("AES128".equals(cpm.getAlgorithm() )  )
        {
            if (cpm.getKeyLength() != 128)
            {
                throw new CryptoException(4002,"WriteKeyStoreEntryAutoGenKeyId argu AES128 keyLength invalid");
            }
        }
        if ("AES256".equals(cpm.getAlgorithm() )  )
        {
            if (cpm.getKeyLength() != 256)
            {
                throw new CryptoException(4002,"WriteKeyStoreEntryAutoGenKeyId argu AES256 keyLength invalid");
            }
        }
        if ("TDES-3key".equals(cpm.getAlgorithm() )  )
        {
            if (cpm.getKeyLength() != 192)
            {
                throw new CryptoException(4002,"WriteKeyStoreEntryAutoGenKeyId argu TDES keyLength invalid");
            }
        }
        if ("DES".equals(cpm.getAlgorithm() )  )
        {
            if ( cpm.getKeyLength() != 64)
            {
                throw new CryptoException(4002,"WriteKeyStoreEntryAutoGenKeyId argu DES keyLength invalid");
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String IssueTime = sdf.format(cpm.getIssueTime() );

        byte[] pbIssueTime=null;
        int IssueTimeLen=0;
        try {
            pbIssueTime = IssueTime.getBytes("UTF-8");
            IssueTimeLen = pbIssueTime.length;
        }
        catch ( UnsupportedEncodingException ex)
        {
            throw new HsdException(0,  " WriteKeyStoreEntryAutoGenKeyId f3 "+ex.toString());
        }
        if (IssueTimeLen> 20)
        {
            throw new HsdException(0,"WriteKeyStoreEntryAutoGenKeyId IssueTimeLen > 20 f4");
        }
        for(int f=0; f< IssueTimeLen; f++)
        {
            pbapdubuf[595 + f] =pbIssueTime[f];
        }

        String ExpiredTime= sdf.format(cpm.getExpireTime());

        byte[] pbExpiredTime=null;
        int ExpiredTimeLen=0;
        try {
            pbExpiredTime = ExpiredTime.getBytes("UTF-8");
            ExpiredTimeLen = pbExpiredTime.length;
        }
        catch ( UnsupportedEncodingException ex)
        {
            throw new HsdException(0,  " WriteKeyStoreEntryAutoGenKeyId f5 "+ex.toString());
        }
        if (ExpiredTimeLen> 20)
        {
            throw new HsdException(0,"WriteKeyStoreEntryAutoGenKeyId ExpiredTimeLen > 20 f6");
        }
        for(int f=0; f< ExpiredTimeLen; f++)
        {
            pbapdubuf[615 + f] =pbExpiredTime[f];
        }

        MyUtility.packDwordToBytes(RoleID,
        pbapdubuf,
        635 );

        if ( IssueMode== 0x3 || IssueMode== 0x5)
        {
            for(int k=0; k < keyValue.length; k++)
            {
                pbapdubuf[734 +k] = keyValue[k];
            }
        }

        //IV follows the 128-byte key value area
        for(int t=0; t < iv.length; t++)
        {
            pbapdubuf[734 +128 +t] = iv[t];
        }
        String strTmp="";

        // Only bytes 0 to 8 are logged, which keeps the key value and IV out of the log.
        strTmp = Utils.strByteToHexString(pbapdubuf, 9);

        Log.d("fwcmd","WriteKeyStoreEntryAutoGenKeyId first 9 bytes apdu: "+strTmp);

        int apdulen=0;
        apdulen = 990;
        long[] prespbuflen=new long [2];

        try
        {
            mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
        }
        catch (HsdException ex)
        {
            String tmpstr="";
            tmpstr= Utils.strByteToHexString(mdisk.m_pbResponseBuffer, 0x3);

            // Only this exact 3-byte response maps to error code 1024; every other failure uses 0.
            if ( tmpstr.equals("046a92"))
            {
                throw new HsdException(1024,String.format("WriteKeyStoreEntryAutoGenKeyId.transfer fail not 0x9000 sw12=%s ex=%s \n",tmpstr,ex.toString()) );
            }
            else
            {
                throw new HsdException(0,String.format("WriteKeyStoreEntryAutoGenKeyId.transfer fail not 0x9000 sw12=%s ex=%s \n",tmpstr,ex.toString()) );
            }
        }

        int KeyIDLen=0;
        // Response byte 0 holds the key ID length, and the ID bytes follow from byte 1.
        KeyIDLen = mdisk.m_pbResponseBuffer[0];
        Log.d("fwcmd","WriteKeyStoreEntryAutoGenKeyId KeyIDLen: "+KeyIDLen);
        if (KeyIDLen> 100)
        {
            throw new HsdException(0,"WriteKeyStoreEntryAutoGenKeyId ParamKeyIDLen > 100 f7");
        }
        byte[] pbKeyID =new byte[KeyIDLen];
        if (pbKeyID==null)
        {
            throw new HsdException(0,"WriteKeyStoreEntryAutoGenKeyId pbKeyID null f0");
        }
        for(int i=0; i<KeyIDLen; i++)
        {
            pbKeyID[i] = mdisk.m_pbResponseBuffer[ i+1 ];
        }
        byte[]  bySequenceID =null;
        String strTmpKeyID="";
        try
        {
            strTmpKeyID = new String(pbKeyID, "UTF-8");
        }
        catch ( Exception ex2)
        {
            throw new HsdException(0,  "WriteKeyStoreEntryAutoGenKeyId transfer pbKeyID to string fail "+ex2.toString());
        }
        Log.d("fwcmd","WriteKeyStoreEntryAutoGenKeyId strTmpKeyID: "+strTmpKeyID);
        // Characters from index 26 on are passed on as the sequence part. A key ID shorter than 26
        // characters throws StringIndexOutOfBoundsException.
        bySequenceID = Utils.StrToByteArray( strTmpKeyID.substring(26));

        // 18 bytes: the first 10 key ID bytes, then the first 8 bytes made from the sequence part.
        // The key ID needs at least 10 bytes and the sequence part must yield at least 8.
        byte[] byKeyIDMAC = new byte[18];
        for(int f=0; f<10; f++)
        {
            byKeyIDMAC[f] = pbKeyID[f];
        }
        for(int f=0; f<8; f++)
        {
            byKeyIDMAC[f+10] = bySequenceID[f];
        }
        String strTmp1 = Utils.strByteToHexString(byKeyIDMAC, byKeyIDMAC.length );
        Log.d("fwcmd","WriteKeyStoreEntryAutoGenKeyId byKeyIDMAC: "+strTmp1);
        // Characters 10 to 25 of the returned ID are logged next to the recomputed input.
        Log.d("fwcmd","WriteKeyStoreEntryAutoGenKeyId orgMAC: "+strTmpKeyID.substring(10,26) );

        byte[] byDigest = new byte[32];

        try
        {
            SHA256Digest oSHA256Digest = new SHA256Digest();
            oSHA256Digest.update(byKeyIDMAC,0, byKeyIDMAC.length);
            oSHA256Digest.doFinal(byDigest, 0);
        }
        catch (Exception ex2)
        {
            throw new HsdException(0,"WriteKeyStoreEntryAutoGenKeyId byKeyIDMAC SHA256Digest fail "  );
        }

        strTmp1 = Utils.strByteToHexString(byDigest, byDigest.length );
        Log.d("fwcmd","WriteKeyStoreEntryAutoGenKeyId byDigest: "+strTmp1);

        return strTmpKeyID;
    }
}
