package com.midavan.sfs3;

import android.util.Log;
import com.ecom.xhsd3.HsdException;
import com.midavan.Gti2.Gti2Common;
import com.midavan.common.MyUtility;
import com.midavan.common.Utils;
import com.midavan.sha.SHA256Digest;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Builds device commands in mdisk's shared command buffer and sends them with transfer. Every
 * method clears and rewrites that one buffer and reads the shared response buffer, so calls must
 * not overlap. Transfer failures are rethrown as HsdException with code 0.
 */
public class FirmwareCommand {

    private SecureSdDisk3 mdisk;

    public byte[] genTransactionAuthCode(int partitionid, String strKeyId, byte[] srcMsg) throws HsdException
    {
        if ( partitionid <= 0 ) {
            throw new HsdException(0, "genTransactionAuthCode bad argu f0");
        }

        if ( srcMsg.length > 1024*5 ) {
            throw new HsdException(0, "genTransactionAuthCode bad argu f1");
        }

        byte[] pbApduBuf = mdisk.m_pbCmndBuffer;
        // Clearing is required here. Bytes 15..485 are never written, so they go out as zeros and
        // carry nothing from an earlier command.
        for (int i=0; i<pbApduBuf.length; i++)
        {
            pbApduBuf[i] = '\0';
        }

        int nApduLen = 0;
        System.arraycopy(Gti2Common.m_pbSFSCmnds[44], 0, pbApduBuf, 0, 5); // setup cmnd, lep, lc
        // Only the low 8 bits of the partition id are sent, so 257 goes out as 1.
        pbApduBuf[2] = (byte)partitionid;
        // lc counts everything from offset 7 onward: 471 + 8 fixed bytes plus the message. The
        // largest allowed message, 5120 bytes, gives lc 5599.
        if ( !mdisk.setLcLength(pbApduBuf, srcMsg.length + 471 + 8) ) // total lc, setup lc
        {
            throw new HsdException(0, "setLcLength fail; ");
        }

        // 2 byte auth function at offset 7
        // []{flag_byte, keyType_TransactionAuthCode0_TransactionAuthCode1}
        int keytype = 0; // 0: normal key; otherwise TAC key seq id
        ArrayList<String> arTAC_KeyId = new ArrayList<String>();
        // Only TAC key ids set a nonzero key type. Their sequence number, element 1 of the list,
        // must be 1..20, while 0 means a normal key.
        if ( IsTACKeyId(strKeyId, arTAC_KeyId) ) {
            keytype = Integer.parseInt(arTAC_KeyId.get(1));
            if ( keytype > 20 || keytype < 1) {
                throw new HsdException(0, "TAC KeyID Seq ID > 20 or < 1 ");
            }
        }
        nApduLen = 7;
        pbApduBuf[nApduLen++] = (byte)0x00; // flag_byte
        pbApduBuf[nApduLen++] = (byte)keytype; // 0: normal key;  TAC_KeyID Seq


        byte[] byKeyIDArr = null;

        try
        {
            byKeyIDArr = strKeyId.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new HsdException(0, " genTransactionAuthCode f2 " + ex.toString());
        }

        int byKeyIDLen = byKeyIDArr.length;

        // The 100 limit counts UTF-8 bytes, so a multi-byte character uses several of them.
        if ( byKeyIDLen > 100 )
        {
            throw new HsdException(0, "genTransactionAuthCode keyIdLen > 100 f3");
        }

        byte[] byDigest = new byte[32];
        try
        {
            SHA256Digest oSHA256Digest = new SHA256Digest();
            oSHA256Digest.update(byKeyIDArr, 0, byKeyIDArr.length);
            oSHA256Digest.doFinal(byDigest,0);
        }
        catch (Exception ex)
        {
            throw new HsdException(0, "genTransactionAuthCode keyId SHA256Digest fail ");
        }

        // first 4 bytes of the key id digest
        int i = 0;
        // The device gets only a 4-byte digest prefix of the key id, never the id itself. The
        // prefix goes at offsets 9..12, after the flag and key type.
        for (i=0; i<4; i++)
        {
            pbApduBuf[9+i] = byDigest[i];
        }
        nApduLen += 4;

        // The message length goes at offsets 13..14. 16 bits suffice because the message is at
        // most 5120 bytes.
        MyUtility.packShortintToBytes(srcMsg.length, pbApduBuf, nApduLen);
        nApduLen += 2;

        // message data starts at fixed offset 486
        System.arraycopy(srcMsg, 0, pbApduBuf, 486 , srcMsg.length);
        // 486 = 7 + 479, and 479 = 471 + 8 is the fixed part of lc, so the sent length is always 7
        // + lc. For example, a 100-byte message gives lc 579 and 586 bytes sent.
        nApduLen = 486 + srcMsg.length;

        String str = new String();
        str = Utils.strByteToHexString(pbApduBuf, 15);
        Log.d("fwcmd", "genTransactionAuthCode first 15 bytes apdu: " + str);

        long pRBufLen[] = new long[2]; // receive buffer

        try
        {
            mdisk.transfer(pbApduBuf, nApduLen, pRBufLen);
        }
        catch ( HsdException ex)
        {
            String strDebugInfo = Utils.strByteToHexString(mdisk.m_pbResponseBuffer, 3);
            throw new HsdException(0, String.format("genTransactionAuthCode.transfer fail not 0x9000 sw12=%s ex=%s \n", strDebugInfo, ex.toString()));
        }

        int SLen = (int)(mdisk.m_pbResponseBuffer[0] & 0xFF);
        // The TAC length is big-endian in response bytes 9..10, so 0x01 0x20 gives 288. It and
        // SLen are only logged; the caller gets the whole response.
        int TACLen = (int)(mdisk.m_pbResponseBuffer[9] & 0xFF);
        TACLen <<= 8;
        TACLen |= (int)(mdisk.m_pbResponseBuffer[10] & 0xFF);

        Log.d("fwcmd", "genTransactionAuthCode prespbuflen: " + pRBufLen[0] + " SLen: " + SLen + " TACLen: " + TACLen);

        byte[] byResponse = new byte[(int)pRBufLen[0]];
        // The response is copied out because m_pbResponseBuffer is rewritten by the next command
        // on mdisk.
        System.arraycopy(mdisk.m_pbResponseBuffer, 0, byResponse, 0, (int)pRBufLen[0]);

        return byResponse;
    }

    public byte[] encryptTransactionMessage(int partitionid, String strKeyId, byte[] srcMsg) throws HsdException
    {
        if ( partitionid <= 0 ) {
            throw new HsdException(0, "encryptTransactionMessage bad argu f0");
        }

        if ( srcMsg.length > 1024*5 ) {
            throw new HsdException(0, "encryptTransactionMessage bad argu f1");
        }

        byte[] pbApduBuf = mdisk.m_pbCmndBuffer;
        for (int i=0; i<pbApduBuf.length; i++)
        {
            pbApduBuf[i] = '\0';
        }

        int nApduLen = 0;
        System.arraycopy(Gti2Common.m_pbSFSCmnds[44], 0, pbApduBuf, 0, 5); // setup cmnd, lep, lc
        pbApduBuf[2] = (byte)partitionid;
        if ( !mdisk.setLcLength(pbApduBuf, srcMsg.length + 471 + 8) ) // total lc, setup lc
        {
            throw new HsdException(0, "setLcLength fail; ");
        }

        // 2 byte auth function at offset 7
        // []{flag_byte, keyType_TransactionAuthCode0_TransactionAuthCode1}
        nApduLen = 7;
        // This uses the same layout as genTransactionAuthCode, but with the encrypt flag set and
        // the key type fixed at 0. A TAC key id gets no sequence number here.
        pbApduBuf[nApduLen++] = 0x01; // flag_byte, enc flag = 1
        pbApduBuf[nApduLen++] = 0x00; // keytype 0


        byte[] byKeyIDArr = null;

        try
        {
            byKeyIDArr = strKeyId.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new HsdException(0, " encryptTransactionMessage f2 " + ex.toString());
        }

        int byKeyIDLen = byKeyIDArr.length;

        if ( byKeyIDLen > 100 )
        {
            throw new HsdException(0, "encryptTransactionMessage keyIdLen > 100 f3");
        }

        byte[] byDigest = new byte[32];
        try
        {
            SHA256Digest oSHA256Digest = new SHA256Digest();
            oSHA256Digest.update(byKeyIDArr, 0, byKeyIDArr.length);
            oSHA256Digest.doFinal(byDigest,0);
        }
        catch (Exception ex)
        {
            throw new HsdException(0, "encryptTransactionMessage keyId SHA256Digest fail ");
        }

        // first 4 bytes of the key id digest
        int i = 0;
        for (i=0; i<4; i++)
        {
            pbApduBuf[9+i] = byDigest[i];
        }
        nApduLen += 4;

        MyUtility.packShortintToBytes(srcMsg.length, pbApduBuf, nApduLen);
        nApduLen += 2;

        // message data starts at fixed offset 486
        System.arraycopy(srcMsg, 0, pbApduBuf, 486 , srcMsg.length);
        nApduLen = 486 + srcMsg.length;

        String str = new String();
        str = Utils.strByteToHexString(pbApduBuf, 15);
        Log.d("fwcmd", "encryptTransactionMessage first 15 bytes apdu: " + str);

        long pRBufLen[] = new long[2]; // receive buffer

        try
        {
            mdisk.transfer(pbApduBuf, nApduLen, pRBufLen);
        }
        catch ( HsdException ex)
        {
            String strDebugInfo = Utils.strByteToHexString(mdisk.m_pbResponseBuffer, 3);
            throw new HsdException(0, String.format("encryptTransactionMessage.transfer fail not 0x9000 sw12=%s ex=%s \n", strDebugInfo, ex.toString()));
        }

        // Here the length is big-endian in response bytes 0..1 rather than 9..10.
        int TACLen = (int)(mdisk.m_pbResponseBuffer[0] & 0xFF);
        TACLen <<= 8;
        TACLen |= (int)(mdisk.m_pbResponseBuffer[1] & 0xFF);

        Log.d("fwcmd", "encryptTransactionMessage prespbuflen: " + pRBufLen[0]  + " TACLen: " + TACLen);

        byte[] byResponse = new byte[(int)pRBufLen[0]];
        System.arraycopy(mdisk.m_pbResponseBuffer, 0, byResponse, 0, (int)pRBufLen[0]);

        return byResponse;
    }

    /**
     * Only the 5-byte header is sent, with no data, and the response is not read.
     */
    public void SendColdReset() throws HsdException {
        // Cold reset APDU: CLA 60h, INS 20h, P1 00h, P2 01h, P3 00h
        byte[] pbApduBuf = mdisk.m_pbCmndBuffer;
        for (int i=0; i<pbApduBuf.length; i++)
        {
            pbApduBuf[i] = '\0';
        }

        int nApduLen = 0;

        pbApduBuf[nApduLen++] = 0x60;
        pbApduBuf[nApduLen++] = 0x20;
        pbApduBuf[nApduLen++] = 0x00;
        pbApduBuf[nApduLen++] = 0x01;
        pbApduBuf[nApduLen++] = 0x00;

        String str = new String();
        str = Utils.strByteToHexString(pbApduBuf, nApduLen);
        Log.d("fwcmd", "SendColdReset apdu: " + str);

        long pRBufLen[] = new long[2]; // receive buffer

        try
        {
            mdisk.transfer(pbApduBuf, nApduLen, pRBufLen);
        }
        catch ( HsdException ex)
        {

            throw new HsdException(0, "SendColdReset fail " + ex.toString());
        }
    }

    // select partition start from 1
    public void SelectPartition(int start_partition_id) throws HsdException {
        if (start_partition_id <=0 ) {
            throw new HsdException(0, "SelectPartition bad argu f0");
        }

        byte[] pbApduBuf = mdisk.m_pbCmndBuffer;
        for (int i=0; i<pbApduBuf.length; i++)
        {
            pbApduBuf[i] = '\0';
        }

        int nApduLen = 0;

        System.arraycopy(Gti2Common.m_pbSFSCmnds[46], 0, pbApduBuf, 0, 5); // setup cmnd, lep, lc
        nApduLen += 5;

        // Only the low 8 bits are sent, giving a 6-byte command.
        pbApduBuf[nApduLen++] = (byte)start_partition_id;
        
        String str = new String();
        str = Utils.strByteToHexString(pbApduBuf, nApduLen);
        Log.d("fwcmd", "SelectPartition apdu: " + str);

        long pRBufLen[] = new long[2]; // receive buffer

        try
        {
            mdisk.transfer(pbApduBuf, nApduLen, pRBufLen);
        }
        catch ( HsdException ex)
        {

            throw new HsdException(0, "SelectPartition fail " + ex.toString());
        }
    }



    void selectPartitionMf(int mf_fid, int mf_fh_cluster) throws HsdException
    {
        byte[] pbApduBuf = mdisk.m_pbCmndBuffer;
        for (int i=0; i<pbApduBuf.length;i++)
        {
            pbApduBuf[i] = '\0';
        }

        int nApduLen = 0;
        System.arraycopy(Gti2Common.m_pbSFSCmnds[1], 0, pbApduBuf, 0, 5); // setup cmnd, lep, lc

        // p1,p2
        pbApduBuf[2] = (byte)0x00; // p1
        // p2 1 selects the MF alone with 8 data bytes (fid, cluster), 13 bytes in all.
        // selectPartitionAdf uses p2 2 with 16 data bytes.
        pbApduBuf[3] = (byte)0x01; // p2

        // p3
        pbApduBuf[4] = (byte)8; // lc
        nApduLen += 5;

        MyUtility.packDwordToBytes(mf_fid, pbApduBuf,  nApduLen);
        nApduLen +=4;
        MyUtility.packDwordToBytes(mf_fh_cluster, pbApduBuf,  nApduLen);
        nApduLen +=4;

        long pRBufLen[] = new long[2]; // receive buffer

        try
        {
            mdisk.transfer(pbApduBuf, nApduLen, pRBufLen);
        }
        catch ( HsdException ex)
        {
            throw new HsdException(0, "selectPartitionMf fail " + ex.toString());
        }

    }

    void selectPartitionAdf(int mf_fid, int mf_fh_cluster, int adf_fid, int adf_fh_cluster) throws HsdException
    {
        byte[] pbApduBuf = mdisk.m_pbCmndBuffer;
        for (int i=0; i<pbApduBuf.length;i++)
        {
            pbApduBuf[i] = '\0';
        }

        int nApduLen = 0;
        System.arraycopy(Gti2Common.m_pbSFSCmnds[1], 0, pbApduBuf, 0, 5); // setup cmnd, lep, lc

        // p1,p2
        pbApduBuf[2] = (byte)0x00; // p1
        pbApduBuf[3] = (byte)0x02; // p2

        // p3
        pbApduBuf[4] = (byte)16; // lc
        nApduLen += 5;

        MyUtility.packDwordToBytes(mf_fid, pbApduBuf,  nApduLen);
        nApduLen +=4;
        MyUtility.packDwordToBytes(mf_fh_cluster, pbApduBuf,  nApduLen);
        nApduLen +=4;
        MyUtility.packDwordToBytes(adf_fid, pbApduBuf,  nApduLen);
        nApduLen +=4;
        MyUtility.packDwordToBytes(adf_fh_cluster, pbApduBuf,  nApduLen);
        nApduLen +=4;

        long pRBufLen[] = new long[2]; // receive buffer

        try
        {
            mdisk.transfer(pbApduBuf, nApduLen, pRBufLen);
        }
        catch ( HsdException ex)
        {
            throw new HsdException(0, "selectAdf fail " + ex.toString());
        }

    }

    /**
     * Both arrays must have at least one element; results are written to index 0.
     */
    public void GetFirmwareVersion(int[] MajorVersion, int[] MinorVersion ) throws HsdException { // used int[] for pass by reference

        byte[] pbApduBuf = mdisk.m_pbCmndBuffer;
        for (int i = 0; i < pbApduBuf.length; i++) {
            pbApduBuf[i] = '\0';
        }

        int nApduLen = 0;
        System.arraycopy(Gti2Common.m_pbVendorCmnds[4], 0, pbApduBuf, 0, 5); // setup cmnd, lep, lc
        // le is 4 and four zero bytes follow the header, giving a 9-byte command.
        pbApduBuf[4] = (byte)4; // le
        nApduLen += 5;
        pbApduBuf[nApduLen++] = (byte)0; // buffer len also covers the status words
        pbApduBuf[nApduLen++] = (byte)0;
        pbApduBuf[nApduLen++] = (byte)0;
        pbApduBuf[nApduLen++] = (byte)0;


        String str = new String();
        str = Utils.strByteToHexString(pbApduBuf, nApduLen);
        Log.d("fwcmd", "GetFirmwareVersion apdu: " + str);

        long pRBufLen[] = new long[2]; // receive buffer

        try {
            mdisk.transfer(pbApduBuf, nApduLen, pRBufLen);
        } catch (HsdException ex) {
            throw new HsdException(0, "GetFirmwareVersion fail " + ex.toString());
        }

        String strResp = new String(mdisk.m_pbResponseBuffer, 0,(int) pRBufLen[0]);
        Log.d("fwcmd", "GetFirmwareVersion response: " + strResp);
        // At least 20 bytes are needed because offsets 16..19 are read. The raw response is logged
        // before this check.
        if ( pRBufLen[0] < 20 )
        {
            throw new HsdException(0, "GetFirmwareVersion read buffer length error");
        }
        
        // bytes 16..18 hold the version digits, byte 19 the beta number
        int Beta  = (int) mdisk.m_pbResponseBuffer[19];
        String FwVerStr = new String(mdisk.m_pbResponseBuffer, 16, 3);
        // The three bytes are parsed as decimal digits, so "123" gives major version 123.
        // Non-digit bytes make Integer.valueOf throw NumberFormatException.
        int FwVer = Integer.valueOf(FwVerStr);
        MajorVersion[0] =  FwVer;
        // Beta was read as a signed byte, so values from 0x80 up come out negative.
        MinorVersion[0] = Beta;
        Log.d("fwcmd", "GetFirmwareVersion majorVer: " + MajorVersion[0] + " minorVer: " + MinorVersion[0]);
    }

    public byte EnableAutoCryptoModuleMode
    (
        byte AlgoType, 
        byte CipherMode, 
        byte PaddingMode,
        int KeyLength
    ) throws HsdException  // return channel number
    {
        byte[] pbApduBuf = mdisk.m_pbCmndBuffer;
        for (int i=0; i<pbApduBuf.length; i++)
        {
            pbApduBuf[i] = '\0';
        }

        int nApduLen = 0;
        System.arraycopy(Gti2Common.m_pbSFSCmnds[11], 0, pbApduBuf, 0, 5); // setup cmnd, lep, lc
        pbApduBuf[3] = 0x00;
        // lc 9 covers algorithm, cipher mode, key length code, padding, the 0x01 byte and four
        // zero bytes, for 14 bytes sent.
        pbApduBuf[4] = (byte)9;// lc
        nApduLen += 5;

        pbApduBuf[nApduLen++] = AlgoType;
        pbApduBuf[nApduLen++] = CipherMode;
        byte KeyLenByte = 0;
        // Key length in bits maps to codes 0..5 (64, 128, 192, 256, 1024, 2048). Any other value
        // throws before anything is sent.
        if ( KeyLength == 64 )
        {
            KeyLenByte=0x00;
        }
        else if(KeyLength == 128)
        {
            KeyLenByte = 0x01;
        }
        else if ( KeyLength == 192 )
        {
            KeyLenByte = 0x02;
        }
        else if ( KeyLength == 256 )
        {
            KeyLenByte = 0x03;
        }
        else if(KeyLength == 1024)
        {
            KeyLenByte = 0x04;
        }
        else if ( KeyLength == 2048 )
        {
            KeyLenByte = 0x05;
        }
        else
        {

            throw new HsdException(0, "EnableAutoCryptoModuleMode KeyLength invalid "); 
        }
        pbApduBuf[nApduLen++] = KeyLenByte;
        pbApduBuf[nApduLen++] = PaddingMode;
        pbApduBuf[nApduLen++] = 0x01;

        pbApduBuf[nApduLen++] = (byte)0x00;
        pbApduBuf[nApduLen++] = (byte)0x00;
        pbApduBuf[nApduLen++] = (byte)0x00;
        pbApduBuf[nApduLen++] = (byte)0x00;

        String str = new String();

        str = Utils.strByteToHexString(pbApduBuf, nApduLen);
        Log.d("fwcmd", "EnableAutoCryptoModuleMode apdu: " + str);

        long pRBufLen[] = new long[2]; // receive buffer

        try
        {
            mdisk.transfer(pbApduBuf, nApduLen, pRBufLen);
        }
        catch ( HsdException ex)
        {

            throw new HsdException(0, "EnableAutoCryptoModuleMode fail " + ex.toString());
        }
        // channel id is the first response byte
        byte channel = mdisk.m_pbResponseBuffer[0];
        Log.d("fwcmd", "EnableAutoCryptoModuleMode channel: " + channel);
        // Only channels 0 and 1 are accepted. The byte is signed, so a response byte of 0x80 or
        // more reads as negative and is rejected as well.
        if ( channel <  0 || channel > 1 ) 
        {
            throw new HsdException(0, "EnableAutoCryptoModuleMode channel nummber error;");
        }
        return channel;
    }

    public byte EnableCryptoModuleModeWithKey(String strKeyId) throws HsdException
    {
          byte[] byDigest = new byte[32];

          byte[] pbApduBuf = mdisk.m_pbCmndBuffer;
          for (int i = 0; i < pbApduBuf.length; i++) {
                    pbApduBuf[i] = '\0';
          }
          int nApduLen = 0;

          System.arraycopy(Gti2Common.m_pbSFSCmnds[11], 0, pbApduBuf, 0, 5); // setup cmnd, lep, lc
          pbApduBuf[3] = 0x00;
          // lc 9 covers five zero bytes at offsets 5..9, then the 4-byte key id digest prefix at
          // 10..13, for 14 bytes sent.
          pbApduBuf[4] = (byte)(5 + 4);// lc
          nApduLen += 5;

          for (int i = 0; i < 5; i++) {
                    pbApduBuf[nApduLen++] = (byte) 0x00;
          }

          byte[] byKeyIDArr = null;
          try {
               byKeyIDArr = strKeyId.getBytes("UTF-8");
          } catch (UnsupportedEncodingException ex) {
                 throw new HsdException(0, " EnableCryptoModuleModeWithKey f1 " + ex.toString());
          }
          int byKeyIDLen = byKeyIDArr.length;

          if (byKeyIDLen > 100) {
                   throw new HsdException(0, "EnableCryptoModuleModeWithKey pbKeyIDLen > 100 f2");
          }

          try {
                    SHA256Digest oSHA256Digest = new SHA256Digest();
                    oSHA256Digest.update(byKeyIDArr, 0, byKeyIDArr.length);
                    oSHA256Digest.doFinal(byDigest, 0);
            }
          catch (Exception ex) {
                    throw new HsdException(0, "EnableCryptoModuleModeWithKey KeyID SHA256Digest fail ");
          }

          // first 4 bytes of the key id digest
          int i = 0;
          for (i = 0; i < 4; i++) {
                    // Offset 10 follows the five zero bytes; the header and those bytes end at
                    // offset 9.
                    pbApduBuf[10 + i] = byDigest[i];
          }
          nApduLen += 4;

          String str = new String();
          str = Utils.strByteToHexString(pbApduBuf, nApduLen);
          Log.d("fwcmd", "EnableCryptoModuleModeWithKey apdu: " + str);

          long pRBufLen[] = new long[2]; // receive buffer

            try
            {
                mdisk.transfer(pbApduBuf, nApduLen, pRBufLen);
            }
            catch ( HsdException ex)
            {

                throw new HsdException(0, "EnableCryptoModuleModeWithKey fail " + ex.toString());
            }
            // channel id is the first response byte
            byte channel = mdisk.m_pbResponseBuffer[0];
            Log.d("fwcmd", "EnableCryptoModuleModeWithKey channel: " + channel);
            if ( channel <  0 || channel > 1 )
            {
                throw new HsdException(0, "EnableCryptoModuleModeWithKey channel nummber error;");
            }
            return channel;
    }

   // Chained SHA-256: hash the first byte, then repeatedly hash the previous digest followed by the next byte
   byte[] pbScrambleData(byte[] pbEncryptData, int nLen) throws com.midavan.Gti2.ECOMFISCJException
   {
       byte[] byDigest = new byte[32];

       // Only the first 33 bytes are used: the 32-byte previous digest plus one data byte at
       // offset 32.
       byte[] pbSrc = new byte[128];
       try
       {
           SHA256Digest oSHA256Digest = new SHA256Digest();
           oSHA256Digest.update(pbEncryptData, 0, 1);
           oSHA256Digest.doFinal(byDigest, 0);

           System.arraycopy(byDigest, 0, pbSrc, 0, 32); //source , source start, dest, dest start, length
           String str = "Digest: ";
           str = Utils.strByteToHexString(byDigest, 32);

           // With nLen 3 there are three hashes: byte 0, then digest plus byte 1, then digest plus
           // byte 2. The result is 32 bytes for any nLen. With nLen of 1 or less the loop is
           // skipped, but byte 0 is still hashed.
           for (int i = 1; i < nLen; i++) {
               pbSrc[32] = pbEncryptData[i];
               str = "src: ";
               str = Utils.strByteToHexString(pbSrc, 33);
               oSHA256Digest.update(pbSrc, 0, 33);
               oSHA256Digest.doFinal(byDigest, 0);
               System.arraycopy(byDigest, 0, pbSrc, 0, 32);
               str = "Digest: ";
               str = Utils.strByteToHexString(byDigest, 32);
           }

           return byDigest;
       }
       catch (Exception ex) {
           // Any failure, including nLen larger than the array, surfaces as ECOMFISCJException
           // with code -1, without the original exception.
           throw new com.midavan.Gti2.ECOMFISCJException("pbScrambleData f1 ", -1);
       }

    }
}
