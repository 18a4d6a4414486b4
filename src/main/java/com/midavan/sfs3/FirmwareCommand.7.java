package com.midavan.sfs3;

import android.util.Log;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.KeyInfo;
import com.ecom.xhsd3.crypto.CryptoException;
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

// Builds and sends key store commands to the card (query, read, parse, delete, update, list and
// default IV lookup).
public class FirmwareCommand {

    private SecureSdDisk3 mdisk = null;

    public boolean QueryKeyStoreEntry(int partitionid, String keyId) throws HsdException {
        if (partitionid <= 0) {
            throw new HsdException(0, "QueryKeyStoreEntry bad argu f0");
        }

        // Every command reuses the disk's single command buffer and reads the disk's single
        // response buffer, so one command must finish before the next one is built. The buffer is
        // zeroed first because later bytes, such as P2 here, rely on staying 0.
        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (int k = 0; k < pbapdubuf.length; k++)
            pbapdubuf[k] = 0;

        System.arraycopy(Gti2Common.m_pbSFSCmnds[42], 0, pbapdubuf, 0, 5);
        /*
         * P1P2
         * 00 00 Query mode (get 4B-hash values in response data)
         * 00 01 Read specific entry, P1: Partition number
         * 00 02 Read the entire table
         */
        pbapdubuf[2] = (byte) partitionid;
        // Byte 4 is the length of the data that follows, here the 4 hash bytes. It must match what
        // is written after offset 5.
        pbapdubuf[4] = 4;


        int out_index = 5;
        // Key ID
        byte[] pbkeyId = null;
        try {
            pbkeyId = keyId.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new HsdException(0, " QueryKeyStoreEntry f1 " + ex.toString());
        }

        // The 100-byte limit applies to the UTF-8 length, not the character count, even though
        // only the hash is sent.
        if (pbkeyId.length > 100)
            throw new HsdException(0, "QueryKeyStoreEntry keyIdLen > 100 f2");

        // tmp calcuate SHA256 first 4 bytes for key ID
        byte[] byDigest = new byte[32];
        try {
            SHA256Digest oSHA256Digest = new SHA256Digest();
            oSHA256Digest.update(pbkeyId, 0, pbkeyId.length);
            oSHA256Digest.doFinal(byDigest, 0);
        } catch (Exception e) {
            throw new HsdException(0, "QueryKeyStoreEntry keyId SHA256Digest fail ");
        }

        // input data contains 4 byte SHA256 from key ID
        for (int i = 0; i < 4; i++) {
            pbapdubuf[out_index + i] = byDigest[i];
        }
        out_index += 4;

        String strTmp = "";
        strTmp = Utils.strByteToHexString(pbapdubuf, out_index);
        Log.d("fwcmd", "QueryKeyStoreEntry apdu: " + strTmp);

        long[] prespbuflen = new long[2];

        try {
            mdisk.transfer(pbapdubuf, out_index, prespbuflen);
        } catch (HsdException ex) {
            // A failed transfer whose response says the key ID does not exist means "absent" and
            // returns false. Any other failure is rethrown with the first 3 response bytes in hex.
            if (!MyUtility.isKeyIDNotExist(mdisk.m_pbResponseBuffer, (int) prespbuflen[0])) {

                String tmpstr = Utils.strByteToHexString(mdisk.m_pbResponseBuffer, 3);
                throw new HsdException(0, String.format("QueryKeyStoreEntry.transfer fail not 0x9000 sw12=%s ex=%s \n", tmpstr, ex.toString()));
            }

            return false;
        }

        return true;
    }

    public int ReadKeyStoreEntryInfo(int partitionid, String keyId) throws HsdException {
        if (partitionid <= 0) {
            throw new HsdException(0, "ReadKeyStoreEntryInfo bad argu f0");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (int k = 0; k < pbapdubuf.length; k++)
            pbapdubuf[k] = 0;

        System.arraycopy(Gti2Common.m_pbSFSCmnds[42], 0, pbapdubuf, 0, 5);
        /*
         * P1P2
         * 00 00 Query mode (get 4B-hash values in response data)
         * 00 01 Read specific entry, P1: Partition number
         * 00 02 Read the entire table
         */
        pbapdubuf[2] = (byte) partitionid;
        pbapdubuf[3] = 1;
        pbapdubuf[4] = 4;

        // Key ID
        int out_index = 5;
        byte[] pbkeyId = null;
        try {
            pbkeyId = keyId.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new HsdException(0, " ReadKeyStoreEntryInfo f1 " + ex.toString());
        }

        if (pbkeyId.length > 100)
            throw new HsdException(0, "ReadKeyStoreEntryInfo keyIdLen > 100 f2");

        // tmp calculate SHA256 first 4 bytes for key ID
        byte[] byDigest = new byte[32];
        try {
            SHA256Digest oSHA256Digest = new SHA256Digest();
            oSHA256Digest.update(pbkeyId, 0, pbkeyId.length);
            oSHA256Digest.doFinal(byDigest, 0);
        } catch (Exception e) {
            throw new HsdException(0, "ReadKeyStoreEntryInfo keyId SHA256Digest fail ");
        }

        // input data contains 4 byte SHA256 from key ID
        for (int i = 0; i < 4; i++) {
            pbapdubuf[out_index + i] = byDigest[i];
        }
        out_index += 4;

        String strTmp = "";
        strTmp = Utils.strByteToHexString(pbapdubuf, out_index);
        Log.d("fwcmd", "ReadKeyStoreEntryInfo apdu: " + strTmp);

        long[] prespbuflen = new long[2];

        try {
            mdisk.transfer(pbapdubuf, out_index, prespbuflen);
        } catch (HsdException ex) {
            throw new HsdException(0, "ReadKeyStoreEntryInfo fail " + ex.toString());
        }

        // The response length is returned, and the entry bytes are left in
        // mdisk.m_pbResponseBuffer for the caller to read.
        return (int) prespbuflen[0];
    }

    public String ReadKeyStoreEntryInfoByKeyMac(int partitionid, byte[] keyIdMAC) throws HsdException {
        if (partitionid <= 0) {
            throw new HsdException(0, "ReadKeyStoreEntryInfoByKeyMac bad argu f0");
        }

        // Only the first 4 bytes of keyIdMAC are sent, and any bytes after them are ignored.
        if (keyIdMAC.length < 4) {
            throw new HsdException(0, "ReadKeyStoreEntryInfoByKeyMac bad keyIdMAC length f1");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (int k = 0; k < pbapdubuf.length; k++)
            pbapdubuf[k] = 0;

        System.arraycopy(Gti2Common.m_pbSFSCmnds[42], 0, pbapdubuf, 0, 5);
        /*
         * P1P2
         * 00 00 Query mode (get 4B-hash values in response data)
         * 00 01 Read specific entry, P1: Partition number
         * 00 02 Read the entire table
         */
        pbapdubuf[2] = (byte) partitionid;
        pbapdubuf[3] = 1;
        pbapdubuf[4] = 4;

        // keyIdMAC
        int out_index = 5;

        for (int i = 0; i < 4; i++) {
            pbapdubuf[out_index + i] = keyIdMAC[i];
        }
        out_index += 4;

        String strTmp = "";
        strTmp = Utils.strByteToHexString(pbapdubuf, out_index);
        Log.d("fwcmd", "ReadKeyStoreEntryInfoByKeyMac apdu: " + strTmp);

        long[] prespbuflen = new long[2];

        try {
            mdisk.transfer(pbapdubuf, out_index, prespbuflen);
        } catch (HsdException ex) {
            if (!MyUtility.isKeyIDNotExist(mdisk.m_pbResponseBuffer, (int) prespbuflen[0])) {
                String tmpstr = Utils.strByteToHexString(mdisk.m_pbResponseBuffer, 3);
                throw new HsdException(0, String.format("QueryKeyStoreEntry.transfer fail not 0x9000 sw12=%s ex=%s \n", tmpstr, ex.toString()));
            }

            Log.d("fwcmd", "ReadKeyStoreEntryInfoByKeyMac can not find keyIDMac ");
            // An empty string means no entry has that 4-byte hash. Other transfer failures throw.
            return "";
        }

        if ((int) prespbuflen[0] > 256)
            throw new HsdException(0, "ReadKeyStoreEntryInfoByKeyMac response len > 256");

        // Byte 12 of the response holds the key ID length, and the key ID text starts at offset
        // 17, so the copy below reads offsets 17 to 17 + KeyIDLen - 1.
        int KeyIDLen = mdisk.m_pbResponseBuffer[12];
        Log.d("fwcmd", "ReadKeyStoreEntryInfoByKeyMac KeyIDLen: " + KeyIDLen);

        if (KeyIDLen > 100)
            throw new HsdException(0, "ReadKeyStoreEntryInfoByKeyMac KeyIDLen > 100");

        byte[] pbKeyID = new byte[KeyIDLen];
        if (pbKeyID == null)
            throw new HsdException(0, "ReadKeyStoreEntryInfoByKeyMac pbKeyID null");

        // key ID text starts at offset 17 of the response
        for (int i = 0; i < KeyIDLen; i++)
            pbKeyID[i] = mdisk.m_pbResponseBuffer[i + 17];

        String strTmpKeyID = "";
        try {
            strTmpKeyID = new String(pbKeyID, "UTF-8");
        } catch (Exception e) {
            throw new HsdException(0, "ReadKeyStoreEntryInfoByKeyMac transfer pbKeyID to string fail " + e.toString());
        }

        Log.d("fwcmd", "ReadKeyStoreEntryInfoByKeyMac strTmpKeyID: " + strTmpKeyID);

        return strTmpKeyID;
    }

    public KeyInfo parseKeyInfo(byte[] pbbuf, int bufLen) throws IOException, HsdException {
        // bufLen is checked only against 256 and is not used to bound the reads below. pbbuf must
        // hold at least 156 bytes, because the expire time ends at offset 155, plus the dword at
        // 157.
        if (bufLen > 256)
            throw new HsdException(0, "parseKeyInfo buffer len > 256 f0");

        long[] ptmpv = new long[2];
        MyUtility.parseBytesToDword(ptmpv, pbbuf, 8);
        int keyLength = (int) ptmpv[0];
        // The dword at offset 8 is a size code, not a bit count: 0 to 5 map to 64, 128, 192, 256,
        // 1024 and 2048 bits, and any other code is rejected.
        if (keyLength == 0x00)
            keyLength = 64;
        else if (keyLength == 0x01)
            keyLength = 128;
        else if (keyLength == 0x02)
            keyLength = 192;
        else if (keyLength == 0x03)
            keyLength = 256;
        else if (keyLength == 0x04)
            keyLength = 1024;
        else if (keyLength == 0x05)
            keyLength = 2048;
        else
            throw new CryptoException(4002, "parseKeyInfo KeyLength invalid");

        String algorithm = "";

        // Algorithm code 0x00 is accepted only with a 128 or 256 bit key, so a 64, 192, 1024 or
        // 2048 bit length with code 0x00 is rejected.
        if (pbbuf[3] == 0x01)
            algorithm = "DES";
        else if (pbbuf[3] == 0x02)
            algorithm = "TDES-3key";
        else if (pbbuf[3] == 0x03)
            algorithm = "RSA1024";
        else if (pbbuf[3] == 0x00 && keyLength == 128)
            algorithm = "AES128";
        else if (pbbuf[3] == 0x00 && keyLength == 256)
            algorithm = "AES256";
        else
            throw new CryptoException(4001, "parseKeyInfo algorithm type invalid" + ", algorithm: " + pbbuf[3] + " keyLength: " + keyLength);

        String cipherMode = "";
        if (pbbuf[4] == 0x06)
            cipherMode = "CBC";
        else if (pbbuf[4] == 0x05)
            cipherMode = "ECB";
        else if (pbbuf[4] == 0x09)
            cipherMode = "XTS";
        else
            throw new CryptoException(4002, "parseKeyInfo CipherMode type invalid");

        String paddingMode = "";
        if (pbbuf[5] == 0x02)
            paddingMode = "ISO9797_M1";
        else if (pbbuf[5] == 0x0b)
            paddingMode = "PKCS7";
        else if (pbbuf[5] == 0x0c)
            paddingMode = "ANSIX923";
        else if (pbbuf[5] == 0x0d)
            paddingMode = "ISO10126";
        else
            throw new CryptoException(4002, "parseKeyInfo PaddingMode type invalid");

        boolean valid = false;
        // Only 0x01 marks the key as valid, and every other value reads as not valid.
        if (pbbuf[7] == 0x01)
            valid = true;
        int issueMode = pbbuf[6] & 0xFF;
        int keyType = pbbuf[2] & 0xFF;

        // The issue role is a dword at offset 157, after both time fields.
        MyUtility.parseBytesToDword(ptmpv, pbbuf, 157);
        int issueRole = (int) ptmpv[0];

        byte[] pbissueTime = new byte[19];
        if (pbissueTime == null)
            throw new IOException("parseKeyInfo f1");

        // Both times are 19 ASCII characters, which is the exact length of the "yyyy-MM-dd
        // HH:mm:ss" pattern. The issue time sits at offsets 117 to 135 and the expire time at 137
        // to 155.
        for (int i = 0; i < 19; i++)
            pbissueTime[i] = pbbuf[i + 117];
        String strissueTime = new String(pbissueTime, "UTF-8");
        // SimpleDateFormat reads these times in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date issueTime;
        try {
            issueTime = sdf.parse(strissueTime);
        } catch (ParseException e) {
            throw new HsdException(0, "parse strissueTime to date fail " + e.toString());
        }

        byte[] pbexpireTime = new byte[19];
        if (pbexpireTime == null)
            throw new IOException("parseKeyInfo f2");

        for (int i = 0; i < 19; i++)
            pbexpireTime[i] = pbbuf[i + 137];
        String strexpireTime = new String(pbexpireTime, "UTF-8");
        Date expireTime;
        try {
            expireTime = sdf.parse(strexpireTime);
        } catch (ParseException e) {
            throw new HsdException(0, "parse strexpireTime to date fail " + e.toString());
        }

        KeyInfo OutKeyInfo = new KeyInfo(issueMode, issueRole, algorithm, keyLength, keyType, issueTime, expireTime, valid, cipherMode, paddingMode);

        return OutKeyInfo;

    }

    public void DeleteKeyStoreEntry(int partitionid, String keyId) throws HsdException {
        if (partitionid <= 0) {
            throw new HsdException(0, "DeleteKeyStoreEntry bad argu f0");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (int k = 0; k < pbapdubuf.length; k++)
            pbapdubuf[k] = 0;

        System.arraycopy(Gti2Common.m_pbSFSCmnds[41], 0, pbapdubuf, 0, 5);
        /*
         * P1P2
         * 00 00 RFU
         */
        pbapdubuf[2] = (byte) partitionid;
        // The data is the 4 hash bytes of the key ID, with P2 left at 0 as the reserved value.
        pbapdubuf[4] = 4;


        int out_index = 5;
        // Key ID
        byte[] pbkeyId = null;
        try {
            pbkeyId = keyId.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new HsdException(0, " DeleteKeyStoreEntry f1 " + ex.toString());
        }

        if (pbkeyId.length > 100)
            throw new HsdException(0, "DeleteKeyStoreEntry keyIdLen > 100 f2");

        // tmp calcuate SHA256 first 4 bytes for key ID
        byte[] byDigest = new byte[32];
        try {
            SHA256Digest oSHA256Digest = new SHA256Digest();
            oSHA256Digest.update(pbkeyId, 0, pbkeyId.length);
            oSHA256Digest.doFinal(byDigest, 0);
        } catch (Exception e) {
            throw new HsdException(0, "DeleteKeyStoreEntry keyId SHA256Digest fail ");
        }

        // input data contains 4 byte SHA256 from keyID
        for (int i = 0; i < 4; i++) {
            pbapdubuf[out_index + i] = byDigest[i];
        }
        out_index += 4;

        String strTmp = "";
        strTmp = Utils.strByteToHexString(pbapdubuf, out_index);
        Log.d("fwcmd", "DeleteKeyStoreEntry apdu: " + strTmp);

        long[] prespbuflen = new long[2];

        try {
            mdisk.transfer(pbapdubuf, out_index, prespbuflen);
        } catch (HsdException ex) {
            throw new HsdException(0, "DeleteKeyStoreEntry fail " + ex.toString());
        }

    }

    public void UpdateKeyStoreEntry(int partitionid, String keyId, boolean isValid) throws HsdException {
        if (partitionid <= 0) {
            throw new HsdException(0, "UpdateKeyStoreEntry bad argu f0");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (int k = 0; k < pbapdubuf.length; k++)
            pbapdubuf[k] = 0;

        System.arraycopy(Gti2Common.m_pbSFSCmnds[40], 0, pbapdubuf, 0, 5);
        /*
         * P1P2
         * 00 00 set state
         */
        pbapdubuf[2] = (byte) partitionid;
        // The data is 5 bytes: the 4 hash bytes plus one state byte.
        pbapdubuf[4] = 5;


        int out_index = 5;
        // Key ID
        byte[] pbkeyId = null;
        try {
            pbkeyId = keyId.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new HsdException(0, " UpdateKeyStoreEntry f1 " + ex.toString());
        }

        if (pbkeyId.length > 100)
            throw new HsdException(0, "UpdateKeyStoreEntry keyIdLen > 100 f2");

        // tmp calcuate SHA256 first 4 bytes for key ID
        byte[] byDigest = new byte[32];
        try {
            SHA256Digest oSHA256Digest = new SHA256Digest();
            oSHA256Digest.update(pbkeyId, 0, pbkeyId.length);
            oSHA256Digest.doFinal(byDigest, 0);
        } catch (Exception e) {
            throw new HsdException(0, "UpdateKeyStoreEntry keyId SHA256Digest fail ");
        }

        // input data contains 4 byte SHA256 from key ID
        for (int i = 0; i < 4; i++) {
            pbapdubuf[out_index + i] = byDigest[i];
        }
        out_index += 4;


        // The state byte is 1 for valid and 0 for invalid.
        if (isValid)
            pbapdubuf[out_index++] = 1;
        else
            pbapdubuf[out_index++] = 0;

        String strTmp = "";
        strTmp = Utils.strByteToHexString(pbapdubuf, out_index);
        Log.d("fwcmd", "UpdateKeyStoreEntry apdu: " + strTmp);

        long[] prespbuflen = new long[2];

        try {
            mdisk.transfer(pbapdubuf, out_index, prespbuflen);
        } catch (HsdException ex) {
            throw new HsdException(0, "UpdateKeyStoreEntry fail " + ex.toString());
        }

    }

    public List<String> ReadAllKeyStoreEntries(int partitionid) throws HsdException {
        if (partitionid <= 0) {
            throw new HsdException(0, "ReadAllKeyStoreEntries bad argu f0");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (int k = 0; k < pbapdubuf.length; k++)
            pbapdubuf[k] = 0;

        System.arraycopy(Gti2Common.m_pbSFSCmnds[42], 0, pbapdubuf, 0, 5);
        /*
         * P1P2
         * 00 00 Query mode (get 4B-hash values in response data)
         * 00 01 Read specific entry, P1: Partition number
         * 00 02 Read the entire table
         */
        pbapdubuf[2] = (byte) partitionid;
        // P2 = 2 reads the whole table. Byte 4 stays 0 because no data follows the 5-byte header.
        pbapdubuf[3] = 2;

        String strTmp = "";
        int out_index = 5;

        strTmp = Utils.strByteToHexString(pbapdubuf, out_index);
        Log.d("fwcmd", "ReadAllKeyStoreEntries apdu: " + strTmp);

        long[] prespbuflen = new long[2];

        try {
            mdisk.transfer(pbapdubuf, out_index, prespbuflen);
        } catch (HsdException ex) {
            throw new HsdException(0, "ReadAllKeyStoreEntries fail " + ex.toString());
        }

        int bufLen = (int) prespbuflen[0];
        strTmp = "";
        List<String> keyIdlist = new ArrayList<String>();
        keyIdlist.clear();

        // first two bytes: big-endian total entry count
        int TotalNumIdx = 0;
        // The first two response bytes are the big-endian entry count. For example, 00 03 means 3.
        int TotalNum = ((mdisk.m_pbResponseBuffer[TotalNumIdx] & 0xff) << 8) | (mdisk.m_pbResponseBuffer[TotalNumIdx + 1] & 0xff);

        strTmp = Utils.strByteToHexString(mdisk.m_pbResponseBuffer, 2);
        Log.d("fwcmd", "ReadAllKeyStoreEntries fw TotalNum buf: " + strTmp);
        Log.d("fwcmd", "ReadAllKeyStoreEntries fw TotalNum: " + TotalNum);

        // each entry is 101 bytes: length byte followed by the key ID
        int idx = 2;
        // The entry table starts at offset 2 in slots of 101 bytes, one length byte and up to 100
        // ID bytes, which matches the 100-byte key ID limit. For example, three entries with
        // bufLen 305 sit at offsets 2, 103 and 204. A zero length byte ends the list early.
        while (idx < bufLen) {
            if (mdisk.m_pbResponseBuffer[idx] == 0x00)
                break;

            int KeyIdLen = mdisk.m_pbResponseBuffer[idx] & 0xff;

            byte[] pbKeyId = new byte[KeyIdLen];
            if (pbKeyId == null)
                throw new HsdException(0, "ReadAllKeyStoreEntries pbKeyId null f0");

            for (int i = 0; i < KeyIdLen; i++)
                pbKeyId[i] = mdisk.m_pbResponseBuffer[idx + i + 1];

            String strTmpKeyId = "";
            try {
                strTmpKeyId = new String(pbKeyId, "UTF-8");
            } catch (Exception e) {
                throw new HsdException(0, "ReadAllKeyStoreEntries transfer pbKeyId to string fail " + e.toString());
            }

            keyIdlist.add(strTmpKeyId);
            idx += 101;
        }


        Log.d("fwcmd", "ReadAllKeyStoreEntries fw TotalNum: " + TotalNum + " lib: " + keyIdlist.size());
        // The count the card reports must equal the number of slots parsed, so a table cut short
        // by bufLen or by a zero length byte fails here instead of returning a partial list.
        if (TotalNum != keyIdlist.size())
            throw new HsdException(0, "ReadAllKeyStoreEntries Total paramName number dismatch fw: " + TotalNum + " lib: " + keyIdlist.size());

        return keyIdlist;
    }

    public void GetDefaultIV(int partitionid, byte[] byIV, int IVlen) throws HsdException {
        if (partitionid <= 0) {
            throw new HsdException(0, "GetDefaultIV bad argu f0");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (int k = 0; k < pbapdubuf.length; k++)
            pbapdubuf[k] = 0;

        System.arraycopy(Gti2Common.m_pbSFSCmnds[43], 0, pbapdubuf, 0, 5);
        /*
         * P1P2
         * 00 00 RFU
         */
        pbapdubuf[2] = (byte) partitionid;

        String strTmp = "";
        int out_index = 5;

        strTmp = Utils.strByteToHexString(pbapdubuf, out_index);
        Log.d("fwcmd", "GetDefaultIV apdu: " + strTmp);

        long[] prespbuflen = new long[2];

        try {
            mdisk.transfer(pbapdubuf, out_index, prespbuflen);
        } catch (HsdException ex) {
            throw new HsdException(0, "GetDefaultIV fail " + ex.toString());
        }

        // The response must fit in IVlen. Only prespbuflen[0] bytes are copied, so byIV must be at
        // least that long, and any bytes past it keep their old contents.
        if (prespbuflen[0] > IVlen)
            throw new HsdException(0, "GetDefaultIV read buffer over");

        System.arraycopy(mdisk.m_pbResponseBuffer, 0, byIV, 0, (int) prespbuflen[0]);

        String strTmp1 = Utils.strByteToHexString(byIV, (int) prespbuflen[0]);
        Log.d("fwcmd", "GetDefaultIV byIV: " + strTmp1);


    }


}
