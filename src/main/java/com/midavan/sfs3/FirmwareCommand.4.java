package com.midavan.sfs3;

import android.util.Log;

import com.ecom.xhsd3.AuthorizationInfo;
import com.ecom.xhsd3.HsdException;
import com.ecom.xhsd3.Parameter;
import com.midavan.Gti2.Gti2Common;
import com.midavan.XC2fat32.Fat32;
import com.midavan.common.MyUtility;
import com.midavan.common.Utils;
import com.midavan.sha.SHA256Digest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Builds firmware commands in mdisk's shared command buffer, sends them with mdisk.transfer and
 * reads replies from mdisk's shared response buffer. Because those buffers are shared, calls must
 * not overlap. Every failure is rethrown as an HsdException.
 */
public class FirmwareCommand {
    private SecureSdDisk3 mdisk = null;

    public int readBackupFat(int pclusters[], int cluoffset, byte readclusters,
                             byte[] pbdest, int bufoffset, int buflen)
            throws HsdException {
        int idx = 0;
        int cluidx = 0;
        int offset = 0;
        long tmpl = 0;
        if ((pclusters == null) || (pbdest == null)) {
            throw new HsdException(0,
                    "readBackupFat bad argu 1");
        }
        if ((cluoffset < 0) || (cluoffset >= pclusters.length)) {
            throw new HsdException(0,
                    "readBackupFat f0");
        }
        // The whole read (readclusters * m_clustersize bytes) must fit in pbdest starting at
        // bufoffset.
        if ((bufoffset < 0)
                || ((mdisk.m_clustersize * readclusters + bufoffset - 1) >= pbdest.length)) {
            throw new HsdException(0,
                    "readBackupFat f1");
        }
        isValidFatCluster(pclusters, readclusters);
        if ((1 > readclusters) || (readclusters > mdisk.m_MaxTransferClusters)) {
            throw new HsdException(0,
                    "readBackupFat bad argu 2");
        }
        if (readclusters > pclusters.length) {
            throw new HsdException(0,
                    "readBackupFat bad argu 3 ");
        }
        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        // The command buffer is shared between commands. Clearing it keeps bytes from an earlier,
        // longer command out of fields and padding this one leaves unset.
        for (idx = 0; idx < pbapdubuf.length; idx++) {
            pbapdubuf[idx] = 0;
        }
        // The first 5 header bytes come from the command table. Bytes 2 to 4 are then overwritten
        // per call.
        System.arraycopy(Gti2Common.m_pbSFSCmnds[18],
                0, pbapdubuf, 0, 5);
        pbapdubuf[2] = 0x01;
        pbapdubuf[3] = readclusters;
        // Lc is 2 bytes per cluster index. Reading 3 clusters gives Lc = 6 and a command of 5 + 6
        // = 11 bytes.
        pbapdubuf[4] = (byte) (readclusters * 2);
        offset = 5;
        for (cluidx = cluoffset; cluidx < (cluoffset + readclusters); cluidx++) {
            tmpl = (long) pclusters[cluidx];
            if (!MyUtility.packShortintToBytes(tmpl, pbapdubuf, offset)) {
                throw new HsdException(0,
                        "readBackupFat pack fail");
            }
            offset += 2;
        }
        long[] responseLen = new long[2];
        try {
            mdisk.transfer(pbapdubuf, offset, responseLen);
        } catch (HsdException ex) {
            // The status words are taken from the response buffer to make the failure message
            // readable.
            String tmpstr = MyUtility.getResponseSW12(mdisk.m_pbResponseBuffer,
                    (int) responseLen[0]);
            throw new HsdException(
                    0,
                    String.format(
                            "readBackupFat.transfer fail not 0x9000 sw12=%s ex=%s \n",
                            tmpstr, ex.toString()));
        }
        if (responseLen[0] > buflen) {
            throw new HsdException(0,
                    "readBackupFat read buffer over");
        }
        // The response must be exactly one cluster per requested index. Anything else is rejected
        // before it is copied into pbdest.
        if ((mdisk.m_clustersize * readclusters) != responseLen[0]) {
            throw new HsdException(0,
                    "readBackupFat size dismatch ");
        }
        System.arraycopy(mdisk.m_pbResponseBuffer, 0, pbdest, bufoffset,
                (int) responseLen[0]);
        return (int) responseLen[0];
    }

    public void ResetPartitionFAT(int partitionid) throws HsdException {
        int reads = 0;
        int cluoff = 0;
        int idx = 0;
        int bufferCacheSize = mdisk.mdiskInfo.mtotalFATClusters
                * mdisk.m_clustersize;
        byte[] pBackupFATBuffer = new byte[bufferCacheSize];
        // Cluster indices are simply 0..n-1, so the backup FAT is requested by position within the
        // FAT.
        int[] pcachedClusters = new int[mdisk.mdiskInfo.mtotalFATClusters];
        for (idx = 0; idx < mdisk.mdiskInfo.mtotalFATClusters; idx++) {
            pcachedClusters[idx] = idx;
        }
        for (idx = 0; idx < bufferCacheSize; idx++) {
            pBackupFATBuffer[idx] = 0;
        }
        try {
            cluoff = 0;
            // The backup FAT is read in chunks of at most m_MaxTransferClusters. With 10 FAT
            // clusters and a limit of 4, the chunks are 4, 4 and 2 clusters, landing at buffer
            // offsets 0, 4*clustersize and 8*clustersize.
            while (cluoff < mdisk.mdiskInfo.mtotalFATClusters) {
                reads = Math.min(mdisk.m_MaxTransferClusters,
                        (mdisk.mdiskInfo.mtotalFATClusters - cluoff));
                readBackupFat(pcachedClusters, cluoff, (byte) reads,
                        pBackupFATBuffer, cluoff * mdisk.m_clustersize,
                        bufferCacheSize);
                cluoff += reads;
            }
        } catch (Exception e) {
            throw new HsdException(0,
                    "ResetPartitionFAT readBackupFat fail" + e.toString());
        }

        // copy partition backup fat to cache normal fat
        Fat32 sfs_fat32 = mdisk.m_fatdev.getFat();
        try {
            // The backup is applied only after every chunk has been read. A failed read therefore
            // leaves the cached FAT unchanged.
            sfs_fat32.ResetPartitionFatToBackup(partitionid, pBackupFATBuffer);
        } catch (Exception e) {
            throw new HsdException(
                    0,
                    "ResetPartitionFAT ResetPartitionFatToBackup fail"
                            + e.toString());
        }

        // sync to micro disk
        try {
            // The cached FAT is only changed in memory until this sync writes it to the card.
            mdisk.syncData(false, true);
        } catch (Exception e) {
            throw new HsdException(0,
                    "ResetPartitionFAT syncData fail" + e.toString());
        }
    }

    public void DeletePartitionRootDirectory(int partitionid, int[] pclusters)
            throws HsdException {

        int idx = 0;
        int cluidx = 0;
        int pos = 0;
        // Partition ids must be positive. Only the low byte is sent, in header byte 2.
        if (partitionid <= 0) {
            throw new HsdException(0,
                    "DeletePartitionRootDirectory bad argu f0");
        }
        if ((pclusters == null) || (pclusters.length == 0)) {
            throw new HsdException(0,
                    "DeletePartitionRootDirectory bad argu f1");
        }
        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (idx = 0; idx < pbapdubuf.length; idx++) {
            pbapdubuf[idx] = 0;
        }
        System.arraycopy(Gti2Common.m_pbSFSCmnds[45], 0, pbapdubuf, 0,
                5);
        pbapdubuf[2] = (byte) partitionid;

        int resetclusters = pclusters.length;
        // Lc is 471 fixed bytes plus 4 per cluster. For 2 clusters that is 479, and the command
        // sent is 478 + 8 = 486 bytes.
        if (!mdisk.setLcLength(pbapdubuf, 14 + 457
                + (resetclusters * 4))) {
            throw new HsdException(0,
                    "DeletePartitionRootDirectory setLcLength fail; ");
        }
        // The cluster count goes at offset 7 and the cluster dwords follow from 478.
        MyUtility.packDwordToBytes(resetclusters, pbapdubuf, 7);
        pos = 478;
        for (cluidx = 0; cluidx < resetclusters; cluidx++) {
            if (!MyUtility.packDwordToBytes(pclusters[cluidx], pbapdubuf, pos)) {
                throw new HsdException(0,
                        "DeletePartitionRootDirectory pack fail");
            }
            pos += 4;
        }
        String strTmp = new String();
        // The 11 logged bytes are the header and the cluster count.
        strTmp = Utils.strByteToHexString(pbapdubuf, 11);
        Log.d("fwcmd", "DeletePartitionRootDirectory first 11 bytes apdu: "
                + strTmp);

        int apdulen = 478
                + (resetclusters * 4);
        long[] responseLen = new long[2];
        try {
            mdisk.transfer(pbapdubuf, apdulen, responseLen);
        } catch (HsdException ex) {
            String tmpstr = Utils.strByteToHexString(mdisk.m_pbResponseBuffer,
                    3);
            throw new HsdException(
                    0,
                    String.format(
                            "DeletePartitionRootDirectory.transfer fail not 0x9000 sw12=%s ex=%s \n",
                            tmpstr, ex.toString()));
        }
    }

    public void ResetToFactory(byte pwdlen, byte[] pbPasswd, int mode, int role, int pid)
            throws HsdException {
        int idx = 0;
        if ((pbPasswd == null) || (pwdlen == 0)) {
            throw new HsdException(0,
                    "ResetToFactory bad argu f0");
        }
        // pwdlen is a signed byte, so it is accepted only in 1..24.
        if ((pwdlen > 24) || (pwdlen < 0)) {
            throw new HsdException(0,
                    "ResetToFactory bad argu f1");
        }
        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (idx = 0; idx < pbapdubuf.length; idx++) {
            pbapdubuf[idx] = 0;
        }

        System.arraycopy(Gti2Common.m_pbSFSCmnds[14], 0, pbapdubuf, 0,
                5);
        // Lc 37 = 32-byte SHA-256 digest + 1 mode byte + 4-byte dword. The full command is 5 + 37
        // = 42 bytes.
        pbapdubuf[4] = 37;
        int index = 5;

        byte digest[] = new byte[32];
        try {
            SHA256Digest oSHA256Digest = new SHA256Digest();
            // Only the first pwdlen bytes are hashed, and only the digest is sent, never the
            // password itself.
            oSHA256Digest.update(pbPasswd, 0, pwdlen);
            oSHA256Digest.doFinal(digest, 0);

        } catch (Exception e) {
            throw new HsdException(0,
                    "ResetToFactory pbPasswd SHA256Digest fail ");
        }

        System.arraycopy(digest, 0, pbapdubuf, index, digest.length);
        index += digest.length;
        pbapdubuf[index++] = (byte) (mode);

        // Mode 4 puts pid in the 4-byte field. Every other mode puts role there.
        if (mode == 4) {
            MyUtility.packDwordToBytes(pid, pbapdubuf, index);
        } else {
            MyUtility.packDwordToBytes(role, pbapdubuf, index);
        }
        index += 4;
        int apdulen = index;
        // only the command header is logged, the rest carries the password digest
        String strTmp = new String();
        strTmp = Utils.strByteToHexString(pbapdubuf, 5);
        Log.d("fwcmd", "ResetToFactory apdu: " + strTmp);

        long[] responseLen = new long[2];
        try {
            mdisk.transfer(pbapdubuf, apdulen, responseLen);
        } catch (HsdException ex) {
            throw new HsdException(0,
                    "ResetToFactory fail " + ex.toString());
        }
    }

    public void ReadPartitionTable() throws HsdException {

        int idx = 0;
        int dataoff = 0;
        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (idx = 0; idx < pbapdubuf.length; idx++) {
            pbapdubuf[idx] = 0;
        }

        System.arraycopy(Gti2Common.m_pbSFSCmnds[32], 0, pbapdubuf, 0,
                5);
        dataoff = 5;
        String strTmp = new String();
        strTmp = Utils.strByteToHexString(pbapdubuf, dataoff);
        Log.d("fwcmd", "ReadPartitionTable apdu: " + strTmp);

        long[] responseLen = new long[2];
        try {
            mdisk.transfer(pbapdubuf, dataoff, responseLen);
        } catch (HsdException ex) {
            throw new HsdException(0,
                    "ReadPartitionTable fail " + ex.toString());
        }

        PartitionItem PtnItem;
        String PartitionName = new String();
        long tmpValue[] = new long[2];
        int len = (int) responseLen[0];
        int PartitionNameLen = 0;
        byte[] pbPartitionName;
        int i = 0;

        // The table is cleared before parsing, so an exception further down leaves it partly
        // filled.
        mdisk.m_PartitionTb.clear();

        // Records are 64 bytes each: id at +0 (0 ends the table), start, end and total cluster
        // dwords at +1, +5 and +9, accessibility at +13, name length at +14 and name from +15.
        for (dataoff = 0; dataoff < len; dataoff += 64) {
            if (mdisk.m_pbResponseBuffer[dataoff] == 0) {
                break; // no more partitions
            }
            PtnItem = new PartitionItem();
            PtnItem.Partition_ID = 0xff & mdisk.m_pbResponseBuffer[dataoff];
            MyUtility.parseBytesToDword(tmpValue,
                    mdisk.m_pbResponseBuffer, dataoff + 1);
            PtnItem.Starting_Cluster = (int) tmpValue[0];
            MyUtility.parseBytesToDword(tmpValue,
                    mdisk.m_pbResponseBuffer, dataoff + 5);
            PtnItem.Ending_Cluster = (int) tmpValue[0];
            MyUtility.parseBytesToDword(tmpValue,
                    mdisk.m_pbResponseBuffer, dataoff + 9);
            PtnItem.Total_Cluster = (int) tmpValue[0];
            PtnItem.Accessibility = 0xff & mdisk.m_pbResponseBuffer[dataoff + 13];
            PartitionNameLen = 0xff & mdisk.m_pbResponseBuffer[dataoff + 14];
            Log.d("fwcmd",
                    "PartitionTable[" + PtnItem.Partition_ID + "] nameLen: "
                            + PartitionNameLen);
            pbPartitionName = new byte[PartitionNameLen];
            if (pbPartitionName == null) {
                throw new HsdException(0,
                        "ReadPartitionTable pbPartitionName null f0");
            }
            for (i = 0; i < PartitionNameLen; i++) {
                pbPartitionName[i] = mdisk.m_pbResponseBuffer[dataoff + 15 + i];
            }
            try {
                PartitionName = new String(pbPartitionName, "UTF-8");
            } catch (Exception e) {
                throw new HsdException(0,
                        "ReadPartitionTable transfer pbPartitionName to string fail "
                                + e.toString());
            }
            PtnItem.PartitionName = PartitionName;
            mdisk.m_PartitionTb.add(PtnItem);
        }
    }

    public void WriteAuthorizationEntry(int partitionid,
                                        AuthorizationInfo[] auths) throws HsdException {

        int idx = 0;
        byte[] pbFuncsid = null;
        int FuncsidLen = 0;
        byte[] pbObjname = null;
        int ObjnameLen = 0;
        if (partitionid <= 0) {
            throw new HsdException(0,
                    "WriteAuthorizationEntry bad argu f0");
        }
        // At most 128 entries, matching the 128 slots in the command.
        if ((auths == null) || (auths.length == 0)
                || (auths.length > 128)) {
            throw new HsdException(0,
                    "WriteAuthorizationEntry bad argu f1");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (idx = 0; idx < pbapdubuf.length; idx++) {
            pbapdubuf[idx] = 0;
        }

        System.arraycopy(Gti2Common.m_pbSFSCmnds[33], 0, pbapdubuf,
                0, 5);

        pbapdubuf[2] = (byte) partitionid;

        // Lc covers the fixed 471-byte part plus all 128 slots of 128 bytes: 471 + 16384 = 16855.
        if (!mdisk.setLcLength(pbapdubuf,
                471 + 128 * 128)) {
            throw new HsdException(0,
                    "setLcLength fail; ");
        }

        // Each entry fills a 128-byte slot starting at 478: function id at +2 (up to 4 bytes),
        // role dword at +6, name length at +10 and name from +11 (up to 100 bytes, so a slot uses
        // at most 111). Bytes +0 and +1 stay zero.
        int offset = 478;
        for (int i = 0; i < auths.length; i++) {
            try {
                pbFuncsid = auths[i].getFunctionId().getBytes("UTF-8");
                FuncsidLen = pbFuncsid.length;
            } catch (UnsupportedEncodingException ex) {
                throw new HsdException(0,
                        " WriteAuthorizationEntry f2 " + ex.toString());
            }
            // The function id is limited to 4 bytes after UTF-8 encoding, not 4 characters.
            if (FuncsidLen > 4) {
                throw new HsdException(0,
                        "WriteAuthorizationEntry FuncsidLen > 4 f3");
            }

            for (int j = 0; j < FuncsidLen; j++) {
                pbapdubuf[offset + 2 + j] = pbFuncsid[j];
            }

            MyUtility.packDwordToBytes(auths[i].getRole(), pbapdubuf, offset + 6);
            Log.d("fwcmd", "WriteAuthorizationEntry roleid: " + auths[i].getRole());

            try {
                pbObjname = auths[i].getObjectName().getBytes("UTF-8");
                ObjnameLen = pbObjname.length;
            } catch (UnsupportedEncodingException ex) {
                throw new HsdException(0,
                        " WriteAuthorizationEntry f4 " + ex.toString());
            }
            // The name length is stored in one byte, and 100 bytes is the cap.
            if (ObjnameLen > 100) {
                throw new HsdException(0,
                        "WriteAuthorizationEntry ObjnameLen > 100 f5");
            }
            pbapdubuf[offset + 10] = (byte) ObjnameLen;
            for (int j = 0; j < ObjnameLen; j++) {
                pbapdubuf[offset + 11 + j] = pbObjname[j];
            }

            offset += 128;
        }

        String strTmp = new String();
        strTmp = Utils.strByteToHexString(pbapdubuf, 7);
        Log.d("fwcmd", "WriteAuthorizationEntry first 7 bytes apdu: " + strTmp);

        // The full 128-slot area is always sent, whatever auths.length is: 478 + 16384 = 16862
        // bytes. Unused slots stay zero from the clearing above, and the read side stops at the
        // first slot whose role is 0.
        int apdulen = 478
                + (128 * 128);
        long[] responseLen = new long[2];
        try {
            mdisk.transfer(pbapdubuf, apdulen, responseLen);
        } catch (HsdException ex) {
            String tmpstr = Utils.strByteToHexString(mdisk.m_pbResponseBuffer,
                    3);
            throw new HsdException(
                    0,
                    String.format(
                            "WriteAuthorizationEntry.transfer fail not 0x9000 sw12=%s ex=%s \n",
                            tmpstr, ex.toString()));
        }
    }

    public void ReadAuthorizationEntry(int partitionid) throws HsdException {

        int idx = 0;
        int dataoff = 0;
        if (partitionid <= 0) {
            throw new HsdException(0,
                    "ReadAuthorizationEntry bad argu f0");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (idx = 0; idx < pbapdubuf.length; idx++) {
            pbapdubuf[idx] = 0;
        }

        System.arraycopy(Gti2Common.m_pbSFSCmnds[34], 0, pbapdubuf,
                0, 5);

        pbapdubuf[2] = (byte) partitionid;
        dataoff = 5;
        String strTmp = new String();
        strTmp = Utils.strByteToHexString(pbapdubuf, dataoff);
        Log.d("fwcmd", "ReadAuthorizationEntry apdu: " + strTmp);

        long[] responseLen = new long[2];
        try {
            mdisk.transfer(pbapdubuf, dataoff, responseLen);
        } catch (HsdException ex) {
            throw new HsdException(0,
                    "ReadAuthorizationEntry fail " + ex.toString());
        }

        try {
            // Parse errors and transfer errors are both reported as code 0.
            parseAuthorizationTable(mdisk.m_pbResponseBuffer, (int) responseLen[0]);
        } catch (Exception e) {
            throw new HsdException(0,
                    "parseAuthorizationTable fail " + e.toString());
        }

    }

    public int parseAuthorizationTable(byte[] pbbuf, int bufLen)
            throws IOException, HsdException {
        long tmpValue[] = new long[2];
        byte[] pbFuncsid;
        int FuncsidLen = 0;
        byte[] pbObjname;
        int ObjnameLen = 0;
        int TotalNum = 0;
        int idx = 0, i;

        Log.d("fwcmd", "parseAuthorizationTable bufLen: " + bufLen);

        // With fewer than 2 bytes the previous table is kept untouched and 0 is returned.
        if (bufLen >= 2) {
            mdisk.m_AuthorizationTb.clear();
            idx = 2;
            // The entry count is a big-endian 16-bit value in the first two bytes. For example,
            // bytes 0x00 0x03 give 3.
            TotalNum = ((0xff & pbbuf[idx - 2]) << 8);
            TotalNum |= (0xff & pbbuf[idx - 1]);

            Log.d("fwcmd", "parseAuthorizationTable fw TotalNum: " + TotalNum);

            // Slots have the same 128-byte layout as in WriteAuthorizationEntry, shifted to start
            // after the 2-byte count. A zero role dword ends the table, so an entry written with
            // role 0 is never read back.
            for (idx = 2; idx < bufLen; idx += 128) {
                MyUtility.parseBytesToDword(tmpValue, pbbuf, idx + 6);
                if (tmpValue[0] == 0) {
                    break; // no more authorization item
                }

                AuthorizationItem AuthItem = new AuthorizationItem();
                AuthItem.role_id = (int) tmpValue[0];

                FuncsidLen = 0;
                // The function id is read up to the first zero byte, at most 4 bytes. A 4-byte id
                // has no terminator.
                for (i = 0; i < 4; i++) {
                    if (pbbuf[idx + 2 + i] == 0) {
                        break;
                    }
                    FuncsidLen++;
                }

                pbFuncsid = new byte[FuncsidLen];
                if (pbFuncsid == null) {
                    throw new IOException("parseAuthorizationTable f1");
                }
                for (i = 0; i < FuncsidLen; i++) {
                    pbFuncsid[i] = pbbuf[idx + 2 + i];
                }
                AuthItem.funcs_id = new String(pbFuncsid, "UTF-8");

                ObjnameLen = (0xff & pbbuf[idx + 10]);
                pbObjname = new byte[ObjnameLen];
                if (pbObjname == null) {
                    throw new IOException("parseAuthorizationTable f2");
                }
                for (i = 0; i < ObjnameLen; i++) {
                    pbObjname[i] = pbbuf[idx + 11 + i];
                }

                AuthItem.obj_name = new String(pbObjname, "UTF-8");

                mdisk.m_AuthorizationTb.add(AuthItem);

            }

            // This throws after m_AuthorizationTb has already been refilled, so callers see the
            // parsed entries even on a count mismatch.
            if (TotalNum != mdisk.m_AuthorizationTb.size()) {
                throw new HsdException(
                        0,
                        "parseAuthorizationTable Total AuthItem number dismatch fw: "
                                + TotalNum + " lib: "
                                + mdisk.m_AuthorizationTb.size());
            }

        }

        return 0;
    }

    public void WriteParameterEntry(int partitionid, int RoleID,
                                    Parameter param) throws HsdException {
        int idx = 0;
        if (partitionid <= 0) {
            throw new HsdException(0,
                    "WriteParameterEntry bad argu f0");
        }
        if (param == null) {
            throw new HsdException(0,
                    "WriteParameterEntry bad argu f1");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (idx = 0; idx < pbapdubuf.length; idx++) {
            pbapdubuf[idx] = 0;
        }

        System.arraycopy(Gti2Common.m_pbSFSCmnds[35], 0, pbapdubuf, 0,
                5);

        pbapdubuf[2] = (byte) partitionid;
        // Lc 983 plus the 7-byte header gives the 990 bytes sent below.
        if (!mdisk.setLcLength(pbapdubuf, 983)) {
            throw new HsdException(0,
                    "setLcLength fail; ");
        }
        try {
            InsertParameterEntryData(false, RoleID, param, pbapdubuf);
        } catch (Exception ex) {
            throw new HsdException(0,
                    "InsertParameterEntryData fail " + ex.toString());
        }
        String strTmp = new String();
        strTmp = Utils.strByteToHexString(pbapdubuf, 7);
        Log.d("fwcmd", "WriteParameterEntry first 7 bytes apdu: " + strTmp);

        int apdulen = 990;
        long[] responseLen = new long[2];
        try {
            mdisk.transfer(pbapdubuf, apdulen, responseLen);
        } catch (HsdException ex) {
            String tmpstr = Utils.strByteToHexString(mdisk.m_pbResponseBuffer,
                    3);
            // This particular 3-byte response is reported with code 1025 so callers can tell it
            // apart. Every other failure uses code 0.
            if (tmpstr.equals("046a91")) {
                throw new HsdException(
                        1025,
                        String.format(
                                "WriteParameterEntry.transfer fail not 0x9000 sw12=%s ex=%s \n",
                                tmpstr, ex.toString()));
            }
            throw new HsdException(
                    0,
                    String.format(
                            "WriteParameterEntry.transfer fail not 0x9000 sw12=%s ex=%s \n",
                            tmpstr, ex.toString()));
        }
    }

    public void UpdateParameterEntry(int partitionid, int RoleID,
                                     Parameter param) throws HsdException {

        int idx = 0;
        if (partitionid <= 0) {
            throw new HsdException(0,
                    "UpdateParameterEntry bad argu f0");
        }
        if (param == null) {
            throw new HsdException(0,
                    "UpdateParameterEntry bad argu f1");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (idx = 0; idx < pbapdubuf.length; idx++) {
            pbapdubuf[idx] = 0;
        }

        System.arraycopy(Gti2Common.m_pbSFSCmnds[35], 0, pbapdubuf, 0,
                5);

        pbapdubuf[2] = (byte) partitionid;
        // Update uses the same command as WriteParameterEntry, differing only in P2 = 0x01 and in
        // the flag passed to InsertParameterEntryData.
        pbapdubuf[3] = 0x01;
        if (!mdisk.setLcLength(pbapdubuf, 983)) {
            throw new HsdException(0,
                    "setLcLength fail; ");
        }

        try {
            InsertParameterEntryData(true, RoleID, param, pbapdubuf);
        } catch (Exception ex) {
            throw new HsdException(0,
                    "InsertParameterEntryData fail " + ex.toString());
        }

        String strTmp = new String();
        strTmp = Utils.strByteToHexString(pbapdubuf, 7);
        Log.d("fwcmd", "UpdateParameterEntry first 7 bytes apdu: " + strTmp);

        int apdulen = 990;
        long[] responseLen = new long[2];
        try {
            mdisk.transfer(pbapdubuf, apdulen, responseLen);
        } catch (HsdException ex) {
            String tmpstr = Utils.strByteToHexString(mdisk.m_pbResponseBuffer,
                    3);
            throw new HsdException(
                    0,
                    String.format(
                            "UpdateParameterEntry.transfer fail not 0x9000 sw12=%s ex=%s \n",
                            tmpstr, ex.toString()));
        }
    }
}
