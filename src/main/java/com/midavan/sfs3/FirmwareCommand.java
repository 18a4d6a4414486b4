package com.midavan.sfs3;
import com.ecom.xhsd3.HsdException;
import com.midavan.Gti2.Gti2Common;
import com.midavan.XC2fat32.DiskInfo;
import com.midavan.common.MyUtility;

import java.io.IOException;
import com.midavan.XC2fat32.EntryInfo;
import com.midavan.XC2fat32.FatDevice;
import com.midavan.XC2fat32.FatFile;
import com.midavan.common.MyLogger;
import android.util.Log;
import com.midavan.common.Utils;
import com.midavan.sha.SHA256Digest;
import com.ecom.xhsd3.AuthorizationInfo;
import com.ecom.xhsd3.Parameter;
import com.midavan.XC2fat32.Fat32;
import java.io.UnsupportedEncodingException;
import com.ecom.xhsd3.ParameterContent;
import com.ecom.xhsd3.ParameterInfo;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import com.ecom.xhsd3.KeyAttribute;
import com.ecom.xhsd3.crypto.CryptoException;
import com.ecom.xhsd3.KeyInfo;

/**
 * Holds one SecureSdDisk3 and borrows its command and response buffers, cluster size, transfer
 * limit, current partition and disk info for every command; apart from a constant flag it keeps no
 * state of its own, so two instances over one disk share those buffers.
 */
public class FirmwareCommand {

    /**
     * The disk whose buffers, geometry and transport all commands use; assigned once in the
     * constructor.
     */
    private SecureSdDisk3 mdisk;
    private final boolean interapiswitch =true;//false:OFF, true:ON
    public FirmwareCommand(SecureSdDisk3 disk) {
        mdisk = disk;
    }

    /**
     * Selects with P1 0 and P2 1 using the header from m_pbSFSCmnds[1], sending two fixed dwords,
     * 1 then 0; selectPartitionMf builds the same 13-byte command from caller values. The reply
     * length is filled but not read, so only a transfer exception signals failure.
     */
    void selectMf() throws HsdException {

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        int i, offset, apdulen;
        long[] prespbuflen = new long[]{0, 0};

        // Clears the whole shared command buffer first so bytes left by an earlier, longer command
        // cannot end up inside fields this command leaves unset.
        for (i = 0; i < pbapdubuf.length; i++) {
            pbapdubuf[i] = 0;
        }

        // Copies the 5 header bytes; P1, P2 and the length byte are then overwritten, so only the
        // first two header bytes come from the table.
        System.arraycopy(Gti2Common.m_pbSFSCmnds[1], 0, pbapdubuf, 0, 5);
        pbapdubuf[2] = 0x00;

        pbapdubuf[3] = 0x01;

        pbapdubuf[4] = (byte) 0x08;                // data length

        offset = 5;

        // The 8-byte body is two 4-byte dwords, which is why the length byte above is 8 and the
        // command totals 5 + 8 = 13 bytes.
        MyUtility.packDwordToBytes(0x00000001, pbapdubuf, offset);
        offset += 4;
        MyUtility.packDwordToBytes(0x00000000, pbapdubuf, offset);
        offset += 4;

        apdulen = offset;
        try {
            mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
        } catch (HsdException ex) {
            throw new HsdException(0, "selectMf fail " + ex.toString());
        }

    }

    /**
     * Same select command with P2 2 and a 16-byte body of four dwords, 1, 0, 5 and 8, in the
     * layout selectPartitionAdf fills from its four arguments; the first pair equals the pair
     * selectMf sends.
     */
    void selectAdf() throws HsdException {
        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        int i, offset, apdulen;
        long[] prespbuflen = new long[]{0, 0};

        for (i = 0; i < pbapdubuf.length; i++) {
            pbapdubuf[i] = 0;
        }

        System.arraycopy(Gti2Common.m_pbSFSCmnds[1], 0, pbapdubuf, 0, 5);
        pbapdubuf[2] = 0x00;

        pbapdubuf[3] = 0x02;

        pbapdubuf[4] = (byte) 0x10;                // data length

        offset = 5;

        MyUtility.packDwordToBytes(0x00000001, pbapdubuf, offset);
        offset += 4;
        MyUtility.packDwordToBytes(0x00000000, pbapdubuf, offset);
        offset += 4;
        // The second pair follows the first, bringing the command to 5 + 16 = 21 bytes.
        MyUtility.packDwordToBytes(0x00000005, pbapdubuf, offset);
        offset += 4;
        MyUtility.packDwordToBytes(0x00000008, pbapdubuf, offset);
        offset += 4;

        apdulen = offset;
        try {
            mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
        } catch (HsdException ex) {
            throw new HsdException(0, "selectAdf fail " + ex.toString());
        }

    }

    /**
     * Sends the inquire command from m_pbSFSCmnds[17] with no data field and returns the first 32
     * bytes of the reply; inquireInfo222 sends the same command and decodes the fields instead.
     * With needcheck set, mdisk.isTimeout runs first, before the command buffer is touched.
     */
    protected byte[] inquireInfo(boolean needcheck) throws HsdException {// Inquire card information; returns the first 32 response bytes

        if (needcheck) {
            mdisk.isTimeout();
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        int i, tmpoffset, apdulen;
        long[] prespbuflen = new long[]{0, 0};

        for (i = 0; i < pbapdubuf.length; i++) {
            pbapdubuf[i] = 0;
        }

        // Every failure inside this block, including one from arraycopy, is rewrapped with code 0
        // and the original text.
        try {
            System.arraycopy(Gti2Common.m_pbSFSCmnds[17], 0, pbapdubuf, 0, 5);
            tmpoffset = 5;
            apdulen = tmpoffset;        //Not Accept Data Field

            mdisk.transfer(pbapdubuf, apdulen, prespbuflen);

        } catch (Exception ex) {
            throw new HsdException(0, "inquireInfo.transfer fail ex=" + ex.toString());
        }

        tmpoffset = 0;
        long[] ptmp = new long[2];

        // The decoded dword is discarded; the call only stops the method when the reply cannot be
        // parsed at offset 0.
        if (!MyUtility.parseBytesToDword(ptmp, mdisk.m_pbResponseBuffer, tmpoffset)) {
            throw new HsdException(0, "parseBytesToDword fail");
        }

        byte[] pbresp = new byte[32];
        if (pbresp == null) {
            throw new HsdException(0, "parseBytesToDword fail");
        }

        // Copies a fixed 32 bytes whatever the reported reply length, so bytes past a short reply
        // are whatever the shared response buffer still holds.
        for (i = 0; i < 32; i++) {
            pbresp[i] = mdisk.m_pbResponseBuffer[i];
        }

        return pbresp;
    }

    /**
     * Decodes the inquire reply into dinfo: bytes 0 to 3 give the data-cluster total, byte 8 the
     * sectors per cluster, byte 10 the personalization flag and bytes 11 to 12 the FAT cluster
     * count. isValidFatCluster and isValidClusters compare cluster numbers against these same
     * fields on mdisk.mdiskInfo.
     */
    protected void inquireInfo222(DiskInfo dinfo) throws HsdException {

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        int i, tmpoffset, apdulen;
        long[] prespbuflen = new long[]{0, 0};

        for (i = 0; i < pbapdubuf.length; i++) {
            pbapdubuf[i] = 0;
        }

        try {
            System.arraycopy(Gti2Common.m_pbSFSCmnds[17], 0, pbapdubuf, 0, 5);
            tmpoffset = 5;
            apdulen = tmpoffset;        //Not Accept Data Field

            mdisk.transfer(pbapdubuf, apdulen, prespbuflen);

        } catch (Exception ex) {
            throw new HsdException(0, "inquireInfo.transfer fail ex=" + ex.toString());
        }

        byte[] pbresp = mdisk.m_pbResponseBuffer;
        tmpoffset = 0;
        long[] ptmp = new long[2];

        // The reply must parse as a dword at offset 0 before any field is stored, so a failed
        // parse leaves dinfo untouched.
        if (!MyUtility.parseBytesToDword(ptmp, pbresp, tmpoffset)) {
            throw new HsdException(0, "parseBytesToDword fail");
        }

        // The first dword becomes the data-cluster total, the upper bound that isValidClusters and
        // testADataCluster use.
        dinfo.mtotalDataClusters = (int) ptmp[0];
        dinfo.msectorPerClu = mdisk.m_pbResponseBuffer[8];
        dinfo.mpersoInfo = mdisk.m_pbResponseBuffer[10];   //0:Perso Disable,  1:Perso Enable,
        // Bytes 11 and 12 form a big-endian count; masking with 0xFF stops a byte of 0x80 or above
        // from sign-extending. For example 0x01 and 0x20 give 0x0120, which is 288 FAT clusters.
        dinfo.mtotalFATClusters = (0x000000FF&(mdisk.m_pbResponseBuffer[11])) << 8;
        int tmp = (0x000000FF & (mdisk.m_pbResponseBuffer[12]));
        dinfo.mtotalFATClusters |= tmp;
        // Cluster size is sectors times 512 bytes, so a reply with 8 in byte 8 yields 4096-byte
        // clusters.
        dinfo.mclustersize = dinfo.msectorPerClu * 512;
    }

    /**
     * Reads readclusters directory clusters with command m_pbSFSCmnds[12], listing their 4-byte
     * numbers from pclusters starting at clusteroffset. The reply must be whole 64-byte entries
     * and exactly clustersize times readclusters bytes; it is copied to pbdest at bufoffset and
     * its length returned.
     */
    public int listDirentries(int[] pclusters, int clusteroffset, int readclusters, byte[] pbdest,
            int bufoffset, int buflen) throws HsdException, IOException {

        // The count must fit the per-transfer limit and is later written into the single P2 byte.
        if (1 > readclusters || readclusters > mdisk.m_MaxTransferClusters) {
            throw new HsdException(0, "listDirentries bad argu");
        }

        if (clusteroffset + readclusters > pclusters.length || pclusters == null) {
            throw new HsdException(0, "listDirentries bad argu 3 ");
        }

        // Cluster 0 is accepted only on partition 1; elsewhere every number must be at least 1 and
        // below the data-cluster total.
        if (!isValidClusters(pclusters, clusteroffset, readclusters) ){
            throw new HsdException(0, String.format("listDirentries invalid clusters %x ", pclusters[0]));
        }
        
        if (pbdest == null) {
            throw new HsdException(0, "listDirentries bad argu");
        }

        // Rejects a destination range that would run past buflen; with 4096-byte clusters, 2
        // clusters at bufoffset 512 need a buflen of at least 8704.
        if (mdisk.m_clustersize * readclusters + bufoffset > buflen) {
            throw new HsdException(0, "listDirentries bad argu 4 ");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        int i, offset, apdulen;
        long[] prespbuflen = new long[]{0, 0};

        for (i = 0; i < pbapdubuf.length; i++) {
            pbapdubuf[i] = 0;
        }

        System.arraycopy(Gti2Common.m_pbSFSCmnds[12], 0, pbapdubuf, 0, 5);
        pbapdubuf[3] = (byte) readclusters;         // number of cluster list entries
        // The length byte counts 4 bytes per cluster, so 3 clusters give 12 and a 17-byte command.
        pbapdubuf[4] = (byte) (readclusters * Integer.SIZE / Byte.SIZE);   //each entry 4 bytes
        offset = 5;
        for (i = clusteroffset; i < readclusters + clusteroffset; i++) {
            long tmp = pclusters[i];
            if (!MyUtility.packDwordToBytes(tmp, pbapdubuf, offset)) {
                throw new HsdException(0, "listDirentries pack fail");
            }
            offset += Integer.SIZE / Byte.SIZE;
        }
        apdulen = offset;
        try {
            mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
        } catch (HsdException ex) {
            throw new HsdException(0, "listDirentries fail " + ex.toString());
        }

        // buflen bounds the reply size as well as the copy, so an oversized reply fails with
        // IOException before anything reaches pbdest.
        if ((int) (prespbuflen[0]) > buflen) {
            throw new IOException("listDirentries buffer over");
        }

        // response must be whole 64-byte directory entries
        if (0L != (prespbuflen[0] % 64L)) {
            throw new IOException("listDirentries f5");
        }

        // Expects exactly one full cluster per requested number; with 4096-byte clusters and 2
        // requested, any reply other than 8192 bytes fails.
        if (mdisk.mdiskInfo.mclustersize * readclusters != prespbuflen[0]) {
            throw new IOException(String.format("listDirentries f6 clus=%d != %x ",
                    readclusters, prespbuflen[0]));
        }

        System.arraycopy(mdisk.m_pbResponseBuffer, 0, pbdest, bufoffset, (int) (prespbuflen[0]));
        return (int) (prespbuflen[0]);
    }

    /**
     * Reads readclusters FAT clusters with command m_pbSFSCmnds[18], each number packed in 2
     * bytes. P1 keeps the header value, while readBackupFat sets it to 1 for the same command.
     * Returns the byte count copied to pbdest.
     */
    public int readFat(int[] pclusters, int cluoffset, byte readclusters, byte[] pbdest, int bufoffset, int buflen) throws HsdException {
        if (cluoffset < 0 || cluoffset >= pclusters.length) {
            throw new HsdException(0, "readFat f0");
        }
        // The last byte written, bufoffset plus clustersize times readclusters minus 1, must be a
        // valid index in pbdest.
        if (bufoffset < 0 || mdisk.m_clustersize * readclusters + bufoffset - 1 >= pbdest.length) {
            throw new HsdException(0, "readFat f1");
        }

        if (pclusters == null || pbdest == null) {
            throw new HsdException(0, "readFat bad argu");
        }
        if (1 > readclusters || readclusters > mdisk.m_MaxTransferClusters) {
            throw new HsdException(0, "readFat bad argu");
        }

        if (cluoffset + readclusters > pclusters.length) {
            throw new HsdException(0, "readFat bad argu 3 ");
        }
        // Validates only the requested slice, copied out with copyOfRange, against the FAT cluster
        // total; the first bad value throws with its index.
        isValidFatCluster(Arrays.copyOfRange(pclusters, cluoffset, cluoffset + readclusters), readclusters);

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        int i, offset, apdulen;
        long[] prespbuflen = new long[]{0, 0};

        for (i = 0; i < pbapdubuf.length; i++) {
            pbapdubuf[i] = 0;
        }

        System.arraycopy(Gti2Common.m_pbSFSCmnds[18], 0, pbapdubuf, 0, 5);
        pbapdubuf[3] = (byte) readclusters;         // number of cluster list entries
        // Two bytes per cluster number: 4 clusters make a length byte of 8 and a 13-byte command.
        pbapdubuf[4] = (byte) (readclusters * Short.SIZE / Byte.SIZE);   //each entry 2 bytes
        offset = 5;

        for (i = cluoffset; i < cluoffset + readclusters; i++) {
            long tmp = pclusters[i];
            if (!MyUtility.packShortintToBytes(tmp, pbapdubuf, offset)) {
                throw new HsdException(0, "readFat pack fail");
            }
            offset += Short.SIZE / Byte.SIZE;
        }
        apdulen = offset;
        try {
            mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
        } catch (HsdException ex) {
            // The status words are taken from the response buffer using the length transfer
            // reported before it threw.
            String tmpstr = MyUtility.getResponseSW12(mdisk.m_pbResponseBuffer, (int) (prespbuflen[0]));
            throw new HsdException(0, String.format("readFat.transfer fail not 0x9000 sw12=%s ex=%s \n", tmpstr, ex.toString()));
        }

        if (prespbuflen[0] > buflen) {
            throw new HsdException(0, "readFat read buffer over");
        }

        // A reply of any size other than one whole cluster per number is rejected before copying.
        if (mdisk.m_clustersize * readclusters != prespbuflen[0]) {
            throw new HsdException(0, "readFat size dismatch ");
        }

        System.arraycopy(mdisk.m_pbResponseBuffer, 0, pbdest, bufoffset, (int) (prespbuflen[0]));
        return (int) (prespbuflen[0]);

    }

    /**
     * Writes writeclusters FAT clusters with command m_pbSFSCmnds[19] in an extended-length form:
     * 2-byte cluster numbers from offset 7 and the cluster data from offset 478. writeFatByPartial
     * builds the same bytes but sends them through mdisk.m_gti. The reply is not inspected; only a
     * transfer exception counts as failure.
     */
    public void writeFatAlign(int[] pclusters, int clusteroffset, byte writeclusters, byte[] pbsrc, int bufoffset,
            int writebuflen) throws IOException, HsdException {
        if (pclusters == null || pbsrc == null) {
            throw new HsdException(0, " writeFat bad argu f0");
        }
        // Checks every element of pclusters, not just the slice being written, against the FAT
        // cluster total.
        isValidFatCluster(pclusters, pclusters.length);
        if (1 > writeclusters || writeclusters > mdisk.m_MaxTransferClusters) {
            throw new HsdException(0, "writeFat bad argu f2");
        }

        if (writeclusters > pclusters.length) {
            throw new HsdException(0, "writeFat bad argu f3 ");
        }

        if (pbsrc == null) {
            throw new HsdException(0, "writeFat bad argu");
        }

        // pbsrc must hold writeclusters full clusters from bufoffset within writebuflen.
        if (mdisk.m_clustersize * writeclusters + bufoffset > writebuflen) {
            throw new HsdException(0, "writeFat bad argu f4 ");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        int i, offset, apdulen;
        long[] prespbuflen = new long[]{0, 0};

        for (i = 0; i < pbapdubuf.length; i++) {
            pbapdubuf[i] = 0;
        }

        System.arraycopy(Gti2Common.m_pbSFSCmnds[19], 0, pbapdubuf, 0, 5);
        pbapdubuf[2] = 0x00;
        pbapdubuf[3] = writeclusters;
        // The length passed counts everything after the 7-byte header: 471 bytes up to the data
        // plus the data, so 478 plus the data is the whole command. With 4096-byte clusters and
        // one cluster that is 4567, and the command is 4574 bytes.
        if (!mdisk.setLcLength(pbapdubuf, mdisk.m_clustersize * writeclusters + 471)) {
            throw new HsdException(0, "setLcLength fail; ");
        }

        // 2-byte cluster numbers follow the extended length field
        offset = 7;
        // Numbers are taken from clusteroffset on; bytes between the last one and offset 478 stay
        // zero from the clear above.
        for (i = clusteroffset; i < writeclusters + clusteroffset; i++) {
            long tmp = pclusters[i];
            if (!MyUtility.packShortintToBytes(tmp, pbapdubuf, offset)) {
                throw new HsdException(0, "writeFatAlign pack fail");
            }
            offset += 2;
        }

        // FAT data starts at a fixed offset
        int writelen = writeclusters * mdisk.m_clustersize;
        offset = 478;
        // The data lands at 478 however many cluster numbers precede it.
        System.arraycopy(pbsrc, bufoffset, pbapdubuf, offset, writelen);
        apdulen = writelen + 478;
        try {
            mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
        } catch (HsdException ex) {
            String tmpstr = MyUtility.getResponseSW12(mdisk.m_pbResponseBuffer, (int) (prespbuflen[0]));
            throw new HsdException(0, String.format("writeFatAlign.transfer fail not 0x9000 sw12=%s ex=%s \n", tmpstr, ex.toString()));
        }
    }

    /**
     * Sends a directory record and/or data write command built in pbapdubuf.
     * The command header is placed at offset 34, the data length at 39-40,
     * the cluster count at 437 and, from 438, one descriptor per cluster
     * (1 byte data type + 4 bytes cluster number).
     */
    public void writeDirOrData(boolean haveRd, boolean haveData,
            byte[] pbapdubuf, int[] pclusters, int clusteroffset,
            byte writeclusters, byte[] pbdatatype) throws HsdException {
        // The caller fills pbapdubuf beforehand, for instance with fillRdHeaderInfo's fields or
        // data at 512; this method adds only the header at 34, the partition byte, the length at
        // 38 to 40 and the cluster descriptors, then sends with mdisk.transferOverlay. With haveRd
        // alone the command length is 408; when haveData is set, the data length and command
        // length replace those of the record.
        if (pbapdubuf == null) {
            throw new HsdException(0, "directWrite bad argu -2");
        }

        if (haveData) {
            // In the data case the count must fit the transfer limit and pclusters must hold
            // writeclusters numbers from clusteroffset; pbdatatype supplies one type byte per
            // cluster.
            if (1 > pbdatatype.length || writeclusters > mdisk.m_MaxTransferClusters) {
                throw new HsdException(0, "directWrite bad pbdatatype.length");
            }

            if (pclusters.length < clusteroffset + writeclusters) {
                throw new HsdException(0, "directWrite dismatch");
            }
        }

        int k, i, offset;

        offset = 34;

        System.arraycopy(Gti2Common.m_pbSFSCmnds[20], 0, pbapdubuf, offset, 5);
        // Offset 36 is P1 of the header copied to 34, so the current partition replaces the
        // table's P1.
        pbapdubuf[36] = (byte) mdisk.m_current_partition;

        int apdulen = 0;
        // A directory record alone declares 0x01D7, that is 471, bytes of data and sends 408
        // bytes.
        if (haveRd) {
            offset = 38;
            pbapdubuf[offset] = 0x00;
            pbapdubuf[39] = 0x01;             // data length 0x01D7, 2 Bytes
            pbapdubuf[40] = (byte) 0xD7;
            apdulen = 408;
        }

        if (haveData) {
            // Example: 4096-byte clusters and 2 clusters give 8663, written as 0x21 then 0xD7 at
            // 39 and 40, and a command length of 8670. The two bytes hold lengths up to 0xFFFF.
            int len = mdisk.m_clustersize * writeclusters + 471;
            offset = 38;
            pbapdubuf[offset] = 0x00;
            pbapdubuf[39] = (byte) ((len & 0x0000FF00) >> 8);             // data length, 2 Bytes
            pbapdubuf[40] = (byte) (len & 0x000000FF);

            offset = 437;
            pbapdubuf[offset++] = writeclusters;

            // Each descriptor takes 5 bytes, a type byte then a 4-byte cluster number; i indexes
            // pbdatatype from 0 while k walks pclusters from clusteroffset, so two clusters fill
            // offsets 438 to 447 after the count at 437.
            for (i = 0, k = clusteroffset; k < (writeclusters + clusteroffset); k++, i++) {
                pbapdubuf[offset++] = pbdatatype[i]; 

                long tmp = pclusters[k];
                if (!MyUtility.packDwordToBytes(tmp, pbapdubuf, offset)) {
                    throw new HsdException(0, "directWrite pack fail");
                }

                offset += 4;
            }

            // Counted from the header at 34, 478 lands at 512, where directWriteSameData places
            // the data.
            apdulen = mdisk.m_clustersize * writeclusters + 478;
        }

        try {
            long[] prespbuflen = new long[]{0, 0};
            // Any exception, not only HsdException, is rewrapped with the text f99.
            mdisk.transferOverlay(pbapdubuf, apdulen, prespbuflen);
        } catch (Exception ex) {
            throw new HsdException(0, "writeDirOrData f99 fail " + ex.toString());
        }

    }

    /**
     * Deletes entrylen/64 directory entries starting cluoffset bytes into directory cluster
     * dircluster for file fileid, with command m_pbSFSCmnds[2]. Integer.SIZE * 2 is 64, the
     * directory entry size used throughout.
     */
    public void deleteDirEntry(int fhclu, int fileid, int dircluster,
            int cluoffset, int entrylen) throws HsdException {
        if (!testADataCluster(dircluster)) {
            throw new HsdException(0, "deleteDirEntry bad argu 0");
        }

        // cluoffset must be a multiple of 64 and lie inside one cluster; 192 becomes entry index 3
        // below.
        if( (cluoffset % (Integer.SIZE * 2)) != 0 ){
                throw new HsdException(0, "deleteDirEntry bad argu 2");
        }
        
        if (cluoffset < 0 || cluoffset >= mdisk.mdiskInfo.mclustersize) {
            throw new HsdException(0, "deleteDirEntry; f2.1");
        }

        if ((entrylen % (Integer.SIZE * 2)) != 0) {
            throw new HsdException(0, "deleteDirEntry bad argu 1");
        }
        // One to six entries are allowed; entrylen 128 gives a count of 2, while 448 would give 7
        // and be rejected.
        byte lfns = (byte) (entrylen / (Integer.SIZE * 2));
        if ( 0 >= lfns || lfns > 6) {
            throw new HsdException(0, "deleteDirEntry bad argu 3");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        int i, offset, apdulen;
        long[] prespbuflen = new long[]{0, 0};

        for (i = 0; i < pbapdubuf.length; i++) {
            pbapdubuf[i] = 0;
        }

        System.arraycopy(Gti2Common.m_pbSFSCmnds[2],
                0, pbapdubuf, 0, 5);

        pbapdubuf[2] = (byte) 0x00;

        pbapdubuf[3] = (byte) 0x00;

        pbapdubuf[4] = (byte) 11;   // L = fileid(4) + dircluster(4) + entry offset(2) + entry count(1)

        offset = 5;
        long frid = fileid;
        MyUtility.packDwordToBytes(frid, pbapdubuf, offset);
        offset += 4;
        MyUtility.packDwordToBytes(dircluster, pbapdubuf, offset);
        offset += 4;

        // The entry index goes out as 2 bytes after the two dwords, giving the 11-byte data field
        // declared above and a 16-byte command.
        int entryOffset = cluoffset / ( Integer.SIZE * 2 );
        MyUtility.packShortintToBytes(entryOffset, pbapdubuf, offset);
        offset += 2;

        pbapdubuf[offset++] = lfns;

        apdulen = offset;

        try {
            mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
        } catch (HsdException ex) {
            throw new HsdException(0, "deleteDirEntry fail " + ex.toString());
        }

    }

    /**
     * Rewrites directory entries for an open or a closing file, sending a directory record only
     * through writeDirOrData. The first entry byte keeps its low nibble; on close bit 7 is also
     * set, so 0x35 becomes 0x85, otherwise 0x05. The change is made in the caller's pbentries
     * array.
     */
    public void updateDirEntry(boolean isclosefile, int dircluster,
            int cluoffset, int fileid, byte[] pbentries, int entrieslen) throws HsdException {
        boolean hasEntrydata = true;
        byte[] pbcmd = mdisk.m_pbCmndBuffer;
        if (pbcmd == null) {
            throw new HsdException(0, "disk2 updateDirEntry f0");
        }

        assert (mdisk.m_pbCmndBuffer != null);

        pbcmd = mdisk.m_pbCmndBuffer;
        if (pbcmd == null) {
            throw new HsdException(0, "alloc fail");
        }
        int i;
        // Zeroing comes before fillRdHeaderInfo so every field that it and writeDirOrData do not
        // set is zero.
        for (i = 0; i < pbcmd.length; i++) {
            pbcmd[i] = 0;
        }
        if (isclosefile) {
            pbentries[0] &= 0x0000000F;
            pbentries[0] |= 0xFFFFFF80;
        } else {
            pbentries[0] &= 0x0000000F;
        }
        // Passes isnewAllocate false, so the record carries the 0x5D flag rather than the one for
        // newly allocated slots.
        fillRdHeaderInfo(pbcmd, dircluster, cluoffset,
                hasEntrydata, fileid, pbentries, entrieslen, false);
        // haveData false means pclusters and pbdatatype are never read, so null and zero are
        // passed.
        writeDirOrData(true, false, pbcmd, null, 0, (byte) 0, null);
    }

    // writes clusters that all share the same data type
    public void directWriteSameData(int fileid, int[] pclusters,
            int clusteroffset, int writeclusters, byte datatype,
            byte[] pbwritebuf, int bufoff, int writebuflen) throws HsdException {
        // Writes writeclusters clusters of one file whose data all share the type datatype. It
        // copies the data to offset 512 of the shared command buffer and the file id to 41, and
        // lets writeDirOrData add the header at 34 and the descriptors.
        if (pbwritebuf == null || pclusters == null) {
            throw new HsdException(0, "directWriteSameData bad argu 2");
        }

        if (pclusters.length < clusteroffset + writeclusters) {
            throw new HsdException(0, "directWriteSameData f0");
        }

        if (mdisk.m_clustersize * writeclusters + bufoff > writebuflen) {
            throw new HsdException(0, "directWriteSameData dismatch 3");
        }

        int k;
        for (k = 0; k < mdisk.m_pbCmndBuffer.length; k++) {
            mdisk.m_pbCmndBuffer[k] = 0;
        }

        // Only the first three slots of the shared type array are set; writeDirOrData reads one
        // slot per cluster.
        mdisk.m_pbdatatype[0] = datatype;
        mdisk.m_pbdatatype[1] = datatype;
        mdisk.m_pbdatatype[2] = datatype;

        // 512 is the header offset 34 plus 478, the data offset that writeDirOrData's length
        // formula assumes.
        System.arraycopy(pbwritebuf, bufoff, mdisk.m_pbCmndBuffer, 512, mdisk.m_clustersize * writeclusters);
        // file id follows the command header
        int offset = 41;
        // Offset 41 is 7 bytes past the header at 34, the same spot fillRdHeaderInfo uses for the
        // file id.
        try {
            long tmpv = fileid;
            if (!MyUtility.packDwordToBytes(tmpv, mdisk.m_pbCmndBuffer, offset)) {
                throw new HsdException(0, "directWriteSameData f4");
            }

            writeDirOrData(false, true, mdisk.m_pbCmndBuffer, pclusters,
                    clusteroffset, (byte) writeclusters, mdisk.m_pbdatatype);
        } catch (HsdException ex) {
            throw new HsdException(0, "directWriteSameData fail " + ex.toString());
        }

    }
    	
    	/**
    	 * Creates a file in the current directory model via mdisk.m_currDir.createFile, writes its
    	 * directory entries and a first data cluster in one command, and returns the FatFile for
    	 * it. fileattr must be 2 to 15, pbasa 20 bytes and pbdateinfo 4 bytes; algo and mode must
    	 * be 0 to 2 and pad 1 to 3. Any exception is rewrapped with the text f6.
    	 */
    	public FatFile createtNewFile(String filename,String keyId,byte fileattr,byte[] pbdateinfo,byte[] pbasa,byte algo,byte mode, byte pad) throws Exception
    	/*
    	 * filename: filename.
    	 * pbdateinfo: 4 bytes for modified date/time info.
    	 * pbasa: access security attributes (20 bytes).
    	 * return created file's FatFile object.
    	 */
    {
    	// Names over the long-name limit are rejected by FatDevice before any other check.
    	FatDevice.checkMaxLfnLen(filename);    	
    	if(null==pbdateinfo||null==pbasa)
    		throw new HsdException(0,"createtNewFile,f-1");
       	
       	if(2>fileattr||15<fileattr)
       		throw new HsdException(0,"createtNewFile,f0");
       	if(20!=pbasa.length||4!=pbdateinfo.length)
       		throw new HsdException(0,"createtNewFile,f1");
       	if(0>algo||2<algo||0>mode||2<mode||1>pad||3<pad)
       		throw new HsdException(0,"createtNewFile,f1.1");
       	
       	final byte pbapdu[]=mdisk.m_pbCmndBuffer;
    	
       	if(null==pbapdu)
       		throw new HsdException(0,"createtNewFile; f2");
    	try
    	{
    	// createFile allocates the slot and supplies the entry offset, long-name data and file id
    	// used below, using the current role and crypto setting.
    	NewFile newfileslot=mdisk.m_currDir.createFile(filename, keyId, mdisk.m_current_role, mdisk.m_isCryptoEnable, fileattr, pbdateinfo, pbasa);
    		EntryInfo info=newfileslot.entry.getEntryInfo();  
		for(int k=0;k<pbapdu.length;k++)
			pbapdu[k]=0x00;   			
		
		// entryOffset is in bytes; its 64-byte index must be below m_MaxDirOffset and the entry
		// must span 1 to 6 slots, the same limits fillRdHeaderInfo and deleteDirEntry enforce.
		if(0>info.entryOffset/64||info.entryOffset/64>=mdisk.m_MaxDirOffset)
			throw new HsdException(0,"createtNewFile; f3");
		if(0>=info.lfns||6 < info.lfns)
			throw new HsdException(0,"createtNewFile; f3.1");
		long tmpv=newfileslot.entry.getFileId();
		// Records for a freshly allocated slot get flag 0x5E, otherwise 0x5D; the entry data
		// length is lfns times 64.
		fillRdHeaderInfo(pbapdu,info.dirEntryCluster,info.entryOffset,true,(int)tmpv,
				info.pbLfndata,info.lfns*64,newfileslot.direntryslot.isnewAllocate);
		
		// Offset 640 is 128 bytes into the data area at 512; it receives the file id, and 644 the
		// file type.
		int offset=640;
		tmpv=newfileslot.entry.getFileId();
		MyUtility.packDwordToBytes(tmpv, pbapdu, offset);
		pbapdu[644]=newfileslot.entry.getFiletype();
			
		// A single cluster, number 0 with type 1, goes into the shared arrays; with haveRd and
		// haveData both set, the data branch's length decides the command size.
		mdisk.m_pclusters[0]=0;		
		mdisk.m_pbdatatype[0]=1;
		writeDirOrData(true,true,pbapdu,mdisk.m_pclusters,0,(byte)1,mdisk.m_pbdatatype);
				
		// A null FatFile from getFile is treated as failure.
		FatFile file=newfileslot.entry.getFile(mdisk.m_fatdev.getFat(),true);
		if(null==file)
			throw new HsdException(0,"createtNewFile f4.1");
		return file;
		
    	}
    	catch(Exception ex)
    	{
    		throw (new HsdException(0," createtNewFile f6 "+ex.toString()));    		
		}    	
    }
    /**
     * Reads readclusters clusters of file fileid with command m_pbSFSCmnds[21] and copies at most
     * readlen bytes to pbdest. Example: two 4096-byte clusters and readlen 5000 return 5000 after
     * an 8192-byte reply.
     */
    public int readBlockBinary(int fileid,int pclusters[],int clusteroffset,byte readclusters,byte []pbdest,int bufoffset,int buflen,int readlen) throws HsdException
    {
    	if(null==pclusters||null==pbdest)
    		throw new HsdException(0,"RB bad argu");
    	if(!isValidClusters(pclusters,clusteroffset, readclusters))
    		throw new HsdException(0,"RB invalid clusters ");
    	if(1>readclusters||readclusters>mdisk.m_MaxTransferClusters)
    		throw new HsdException(0,"RB bad argu 2 ");
    	if(clusteroffset+readclusters>pclusters.length)
    		throw new HsdException(0,"RB bad argu 3 ");
    	if(mdisk.m_clustersize*readclusters+bufoffset>buflen)
    		throw new HsdException(0,"RB bad argu 4 ");
    	
    	final byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	
    		pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[21],0,pbapdubuf,0,5);
    	// The data sent is the 4-byte file id plus 4 bytes per cluster, so two clusters make a
    	// 17-byte command.
    	pbapdubuf[3]=(byte)(readclusters);
    	pbapdubuf[4]=(byte)(readclusters*4);
    	int offset=5;
    	final long tmp=fileid;
    	if(!MyUtility.packDwordToBytes(tmp, pbapdubuf,offset) )
    		throw new HsdException(0,"RB pack fail");
    	offset+=4;
		for(int k=clusteroffset;k<readclusters+clusteroffset;k++)
		{
			if(false==MyUtility.packDwordToBytes(pclusters[k], pbapdubuf, offset))
				throw new HsdException(0,"RB pack fail");
			offset+=4;
		}
		final int apdulen=offset;
		long l;
		try {
			long[]prespbuflen=new long[2];
			mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
			l=prespbuflen[0];
		} catch (Exception ex) {
			throw new HsdException(0,"readBlockBinary fail "+ex.toString());
		} 		
		final int resplen=(int)l;
    	if(resplen>buflen)
    		throw new HsdException(0,"RB read buffer over");
    	// The reply must be exactly the requested clusters even when fewer bytes are copied.
    	if(mdisk.m_clustersize*readclusters!=resplen)
    	{
    		String str=String.format("readBlockBinary f201 fail %x != %x ",mdisk.m_clustersize*readclusters,resplen);
    		throw new HsdException(0,str);
    	}
    	final int reads=Math.min(readlen, resplen);
    	System.arraycopy(mdisk.m_pbResponseBuffer,0, pbdest, bufoffset,reads);
    	return reads;    
    }
    
    /**
     * Selects with command m_pbSFSCmnds[1], P1 selectType 0 or 1 and P2 the pair count, each pair
     * taking 8 data bytes. With no pairs the first reply dword is returned; otherwise the reply
     * length from transfer.
     */
    int selectFile(byte selectType,byte pairCount,int pdatapair[]) throws HsdException
    {
    	if(0!=pairCount&&null==pdatapair)
    		throw new HsdException(0,"selectFile bad argu");
    	if(0>selectType||1<selectType)
    		throw new HsdException(0,"selectFile bad argu 2 ");
   	
    	byte pbapdubuf[]=mdisk.m_pbCmndBuffer;
  	
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[1], 0, pbapdubuf, 0, 5);
    	pbapdubuf[2]=selectType;
    	pbapdubuf[3]=(pairCount);
    	pbapdubuf[4]=(byte)(8*pairCount);
    	int offset=5;
    	if(0!=pairCount)
    	{
    		// Packs every int of pdatapair as 4 bytes, so the array should hold two ints per pair
    		// to match the length byte.
    		for(int k=0;k<pdatapair.length;k++)
    		{
    			long tmp=pdatapair[k];
    			if(!MyUtility.packDwordToBytes(tmp, pbapdubuf, offset))
    				throw new HsdException(0,"selectFile pack fail");
    			offset+=4;
    		}
    	}
    	long[]ptmpx=new long[2];
		try {
			mdisk.transfer(pbapdubuf, offset, ptmpx);
		} catch (HsdException ex) 
    	{
			throw new HsdException(0,"selectFile fail "+ex.toString());
		} 
    	// ptmpx[0] is cleared before parsing so it carries the parsed dword instead of the reply
    	// length.
    	if(0==pairCount)
    	{   ptmpx[0]=0;
    		MyUtility.parseBytesToDword(ptmpx, mdisk.m_pbResponseBuffer, 0);
    	}
		return (int)ptmpx[0];
    }
    
    /**
     * Selects by file id, directory cluster, entry index and entry count: 4, 4, 1 and 1 bytes, the
     * 10 declared in the length byte. P2 takes selectParam unchanged. Returns the reply length
     * reported by transfer.
     */
    int XCard2_selectFile(byte selectType,byte selectParam,int FileId,int dirEntryCluster,int entryOffset,int lfns) throws HsdException
    {
    	if(selectType<0||selectType>1)
    	{
    		throw new HsdException(0,"XCard2_selectFile bad argu ");
    	}
    	
    	byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[1],0,pbapdubuf,0,5);
    	pbapdubuf[2]=selectType;
    	pbapdubuf[3]=selectParam;
    	pbapdubuf[4]=10;
    	int offset=5;
    	
    	MyUtility.packDwordToBytes(FileId, pbapdubuf, offset);
    	offset+=4;
    	MyUtility.packDwordToBytes(dirEntryCluster, pbapdubuf, offset);
    	offset+=4;
    	// The byte offset becomes an entry index by dividing by 64; 320 gives 5.
    	pbapdubuf[offset]=(byte)(entryOffset/64);
    	offset++;
    	pbapdubuf[offset]=(byte)lfns;
    	offset++;
    	long[]ptmpx=new long[2];
		try {
			mdisk.transfer(pbapdubuf, offset, ptmpx);
		} catch (HsdException ex) {
			throw new HsdException(0,"XCard2_selectFile fail "+ex.toString());
		} 
		return (int)ptmpx[0];
    }
    
    /**
     * Asks for the current selection: P1 1, P2 0 and no data, so a bare 5-byte command. Returns
     * the first dword of the reply; failures carry code 0xffff instead of 0.
     */
    public int querySelectFile() throws HsdException
    {
    	byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[1],0,pbapdubuf,0,5);
    	pbapdubuf[2]=1;
    	pbapdubuf[3]=0;
    	pbapdubuf[4]=0;
    	int offset=5;
    	long[]ptmpx=new long[2];
		try {
			mdisk.transfer(pbapdubuf, offset, ptmpx);
		} catch (HsdException ex) {
			throw new HsdException(0xffff," querySelectFile fail "+ex.toString());
		} 
		ptmpx[0]=0;
    	MyUtility.parseBytesToDword(ptmpx, mdisk.m_pbResponseBuffer, 0);
		return (int)ptmpx[0];
    }
    
    /**
     * Verifies a PIN with command m_pbSFSCmnds[6]; unlike Connect, the PIN bytes go out as given,
     * not hashed. Data: dword 3, key index, PIN length, PIN bytes and a 4-byte timeout. pinlen
     * must be 1 to 24.
     */
    public void verifyPin(byte keyindex,byte pinlen,byte pbpin[],long timeout) throws HsdException
    {
    	if(null==pbpin||0==pinlen)
    		throw new HsdException(0,"verifyPin bad argu f0");
    	if(pinlen>24||0>pinlen)
    		throw new HsdException(0,"verifyPin bad argu f1");
    	
    	byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[6],0,pbapdubuf,0,5);
    	// 34 is the size with a 24-byte PIN (4 + 1 + 1 + 24 + 4); the length passed to transfer is
    	// 15 plus pinlen, so a 6-byte PIN sends 21 bytes.
    	pbapdubuf[4]=34;
    	int offset=5;
    	
    	MyUtility.packDwordToBytes(3, pbapdubuf,offset);
    	offset+=4;
    	pbapdubuf[offset++]=keyindex;
    	pbapdubuf[offset++]=pinlen;
    	// Copies pinlen bytes, so pbpin must be at least that long.
    	System.arraycopy(pbpin, 0, pbapdubuf, offset, pinlen);
    	offset+=pinlen;
    	MyUtility.packDwordToBytes(timeout,pbapdubuf,offset);
    	offset+=4;
    	
    	long[]ptmpx=new long[2];
		try {
			mdisk.transfer(pbapdubuf, offset, ptmpx);
		} catch (HsdException ex) {
			throw new HsdException(0,"verifyPin fail "+ex.toString());
		}
    }
    
    /**
     * Releases file fileid with command m_pbSFSCmnds[22]; P2 is 1 when isforce is set, otherwise
     * 0. After setLcLength, byte 4 is set to 4 and the file id dword written at 5, so 9 bytes are
     * sent.
     */
    public void releaseFile(boolean isforce,int fileid) throws HsdException
    {
    	byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[22],0,pbapdubuf,0,5);
    		if (!mdisk.setLcLength(pbapdubuf, 4))
    	    		throw new HsdException(0,"setLcLength fail; ");
    	    		
    	if(isforce)
    		pbapdubuf[3]=(byte)1;
    	else
        	pbapdubuf[3]=(byte)0;
    	
    	pbapdubuf[4]=4;
    	
    	int offset=5;    	
    	MyUtility.packDwordToBytes(fileid, pbapdubuf,offset);
    	offset+=4;
    	
    	long[]ptmpx=new long[2];
		try {
			mdisk.transfer(pbapdubuf, offset, ptmpx);
		} catch (HsdException ex) {
			throw new HsdException(0,"releaseFile fail "+ex.toString());
		}
    }
    /**
     * Fills the directory-record part of a command for writeDirOrData: file id at 0x29, a flag
     * byte, entry count, 2-byte big-endian entry index, directory cluster at 0x31 and, when
     * hasEntrydata is set, the entries from 0x35. Example: diroff 0x180 and entrieslen 192 give
     * index bytes 0x00 0x06 and count 3.
     */
    private void fillRdHeaderInfo(byte pbcmd[],int dircluster,int diroff,boolean hasEntrydata,int fileid,byte pbentries[],int entrieslen,boolean isnewAllocate) throws HsdException
    /*
     * diroff is in bytes and must be 64-byte aligned.
     * when hasEntrydata is set, the entry data is appended to the command buffer.
     */
    {
    	final int diroffset=0x31;
    	int offset=0x29;
    	if(0!=diroff%0x40)
    		throw new HsdException(0,"fillRdInfo f0");
    	long tmpv=fileid; 
		if(!MyUtility.packDwordToBytes(tmpv, pbcmd,offset))
			throw new HsdException(0,"fillRdInfo f1");
		offset+=4;
		// The index must be below m_MaxDirOffset, the same bound createtNewFile checks.
		tmpv=diroff/0x40;
		if(0>tmpv||tmpv>=mdisk.m_MaxDirOffset)
			throw new HsdException(0,"fillRdInfo f1.1");
		
		  // 94 is 0x5E, written for a newly allocated slot; 0x5D marks an existing one.
		  int isnew=94;
		  int iscomplete=0x5d;        
		
		if(isnewAllocate==false)
		{
			pbcmd[offset++]=(byte)iscomplete;
		}
		else
		{
			pbcmd[offset++]=(byte)isnew;
		}
		 // Entry count in 64-byte units; it sits at 46, after the flag at 45.
		 pbcmd[offset++]=(byte)(entrieslen/0x40);
		
		// The index is written high byte first at 47 and 48, right before the directory cluster at
		// 0x31.
		pbcmd[offset++]=(byte)((0xff00&tmpv)>>8);
		pbcmd[offset++]=(byte)((0xff&tmpv));
		  
		tmpv=dircluster;
		if(!MyUtility.packDwordToBytes(tmpv, pbcmd,diroffset))
			throw new HsdException(0,"fillRdInfo f2");
		
		// Copies entrieslen bytes from the start of pbentries, so the caller's array must be at
		// least that long.
		int i=0x35;//entry data starts right after the dir cluster.
	if(hasEntrydata)
		System.arraycopy(pbentries, 0, pbcmd, i, entrieslen);
		
    }
    
	/**
	 * Throws at the first of the first len entries outside 0 to mtotalFATClusters minus 1, naming
	 * its index and value; an empty range passes.
	 */
	void isValidFatCluster(final int []pclusters,final int len) throws HsdException
	{
		for(int k=0;k<len;k++)
		{
			
			if(pclusters[k]<0||pclusters[k]>=mdisk.mdiskInfo.mtotalFATClusters )
				throw new HsdException(0,String.format(" isValidFatCluster f1 k=%d val=%d ",k,pclusters[k]));
			 
		}
	}
  
    /**
     * Returns false rather than throwing; partition 1 accepts cluster 0, other partitions need at
     * least 1. With 1000 data clusters, 0 passes only on partition 1 and 1000 fails everywhere.
     */
    public boolean isValidClusters(final int []pclusters,int clusteroffset,int testclusters)
    {
    	for(int k=clusteroffset;k<testclusters+clusteroffset;k++)
    	{
    		if(mdisk.m_current_partition==1)
    		{
    			if(0>pclusters[k]||pclusters[k]>=mdisk.mdiskInfo.mtotalDataClusters  )
    				return false;
    		}
    		else
    		{
    			if(0>=pclusters[k]||pclusters[k]>=mdisk.mdiskInfo.mtotalDataClusters  )
    				return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Same rule as isValidClusters for a single number.
     */
    boolean testADataCluster(int cluster)
    {
		if(mdisk.m_current_partition==1)
		{
			if(0>cluster||cluster>=mdisk.mdiskInfo.mtotalDataClusters  )
				return false;
		}
		else
		{
			if(0>=cluster||cluster>=mdisk.mdiskInfo.mtotalDataClusters  )
				return false;
		}
		return true;
    }
   
    
    /**
     * Clears the first 1024 bytes of the caller's buffer, which must be at least that long, sends
     * a fixed 6-byte command built here rather than taken from m_pbSFSCmnds, and writes the reply
     * to listlog.bin through MyLogger.
     */
    void logListfail(byte[]pbapdu,long[]prespbuflen) throws HsdException
    {
    	for(int i=0;i<1024;i++)	pbapdu[i]=0x00;
    	try
    	{
    		pbapdu[0]=(byte)0x70;
        	pbapdu[1]=0x36;
        	pbapdu[2]=0x00;
        	pbapdu[3]=0x00;
        	pbapdu[4]=0x05;
        	pbapdu[5]=0x00;
    		mdisk.transfer(pbapdu,6, prespbuflen);    		
    		MyLogger.logData(mdisk.m_pbResponseBuffer, (int)prespbuflen[0], "listlog.bin");
    	}catch(HsdException ex)
    	{
    		throw new HsdException(0,"logListfail fail "+ex.toString());
    	}
    }
    
    public void __debug_test__()
    {
    }
    
	/**
	 * Same command bytes as writeFatAlign, but sent through mdisk.m_gti: transmitSegments when
	 * mode is true, interleaveTransmit otherwise, both given 10000 and 1. The reply length lands
	 * in an int array and is not checked.
	 */
	public void writeFatByPartial(int pclusters[],int clusteroffset,byte writeclusters,byte pbsrc[],int bufoffset,int writebuflen,boolean mode  ) throws IOException,HsdException
	{
		if(null==pclusters||null==pbsrc)
    		throw new HsdException(0," writeFatByPartial bad argu f0");
		// Every element of pclusters is validated, not only the written slice.
		isValidFatCluster(pclusters, pclusters.length);

    	if(1>writeclusters||writeclusters>mdisk.m_MaxTransferClusters)
    		throw new HsdException(0,"writeFatByPartial bad argu f2");
    	if(writeclusters>pclusters.length)
    		throw new HsdException(0,"writeFatByPartial bad argu f3 ");
    	if(null==pbsrc)
    		throw new HsdException(0,"writeFatByPartial bad argu");
    	if(mdisk.m_clustersize*writeclusters+bufoffset>writebuflen)
    		throw new HsdException(0,"writeFatByPartial bad argu f4 ");
    	
    	final byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[19],0,pbapdubuf,0, 5);
    	pbapdubuf[2]=0x00;
    	pbapdubuf[3]=writeclusters;
    	if(!mdisk.setLcLength(pbapdubuf, (mdisk.m_clustersize*writeclusters+471)))
    		throw new HsdException(0,"setLcLength fail; ");
    	// Offset 7 follows the header and the extended length written by setLcLength.
    	int offset=7;
		for(int k=clusteroffset;k<writeclusters+clusteroffset;k++)
		{
			long tmp=pclusters[k];
			if(false==MyUtility.packShortintToBytes(tmp, pbapdubuf, offset))
				throw new HsdException(0,"writeFatByPartial pack fail");
			offset+=2;
		}
    	int writelen=writeclusters*mdisk.m_clustersize;
    	//cluster data always starts at a fixed offset.
    	offset=478;
    	System.arraycopy(pbsrc,bufoffset, pbapdubuf, offset, writelen);   	
    	
    	final int apdulen=writelen+478;
    	
    	// The m_gti calls take an int array and the response buffer directly, not the long array
    	// transfer uses.
    	int prespbuflen[]=new int[2];
    	byte[]pbresp=mdisk.m_pbResponseBuffer;
		try {
			if(mode)
			{
				mdisk.m_gti.transmitSegments(false,pbapdubuf, apdulen, pbresp, prespbuflen, 10000,1);
			}
			else
			{
				mdisk.m_gti.interleaveTransmit(false,pbapdubuf, apdulen, pbresp, prespbuflen, 10000,1);
			}
		} catch (Exception ex) {
			// Any exception from either transmit path is rewrapped with the text f99.
			throw new HsdException(0,"writeFatByPartial f99 ex= "+ex.toString());
		}
	}
	
	/**
	 * FAT cluster read like readFat, routed through m_gti with the same mode choice as
	 * writeFatByPartial. The size checks match readFat's, and the byte count copied is returned.
	 */
	public int readFatByPartial(int[]pclusters,int cluoffset,byte readclusters,byte pbdest[],int bufoffset,int buflen,boolean mode ) throws HsdException
	{
    	if(0>cluoffset||cluoffset>=pclusters.length)
    		throw new HsdException(0,"readFatByPartial f0");
    	// The last destination index must lie inside pbdest.
    	if(0> bufoffset||bufoffset+mdisk.m_clustersize*readclusters-1>=pbdest.length)
    		throw new HsdException(0,"readFatByPartial f1");

		if(null==pclusters||null==pbdest)
    		throw new HsdException(0,"readFatByPartial bad argu");
    	if(1>readclusters||readclusters>mdisk.m_MaxTransferClusters)
    		throw new HsdException(0,"readFatByPartial bad argu");
    	if(cluoffset+readclusters>pclusters.length)
    		throw new HsdException(0,"readFatByPartial bad argu 3 ");
		// Only the requested slice is checked against the FAT cluster total.
		isValidFatCluster(Arrays.copyOfRange(pclusters, cluoffset, cluoffset+readclusters), readclusters);
    	
    	final byte[]pbapdubuf=mdisk.m_pbCmndBuffer;
    	for(int k=0;k<pbapdubuf.length;k++)	pbapdubuf[k]=0x00;
    	System.arraycopy(Gti2Common.m_pbSFSCmnds[18],0,pbapdubuf,0, 5);

    	pbapdubuf[3]=readclusters;
    	// Two bytes per number: readclusters 3 gives 6 data bytes and an 11-byte command.
    	pbapdubuf[4]=(byte)(readclusters*2);
    	int offset=5;
		for(int k=cluoffset;k<cluoffset+readclusters;k++)
		{
			long tmp=pclusters[k];
			if(false==MyUtility.packShortintToBytes(tmp, pbapdubuf, offset))
				throw new HsdException(0,"readFat pack fail");
			offset+=2;
		}
		int[]prespbuflen=new int[2];
		final byte[]pbresp=mdisk.m_pbResponseBuffer;
		try {
			if(mode)
			{
			mdisk.m_gti.transmitSegments(false,pbapdubuf, offset, pbresp, prespbuflen, 10000,1);
			}
			else
			{
				mdisk.m_gti.interleaveTransmit(false,pbapdubuf, offset, pbresp, prespbuflen, 10000,1);
			}
		} catch (Exception ex) {
			throw new HsdException(0,"readFatByPartial f99 ex= "+ex.toString());
		} 

		// The same reply checks as readFat: no larger than buflen and exactly one cluster per
		// number.
		if(prespbuflen[0]>buflen)
    		throw new HsdException(0,"readFatByPartial read buffer over");
    	if(mdisk.m_clustersize*readclusters!=prespbuflen[0])
    	{
    		throw new HsdException(0,String.format(" readFatByPartial dismatch len=%d \n",prespbuflen[0]));
    	}
    	System.arraycopy(pbresp, 0, pbdest, bufoffset, prespbuflen[0]);
		return prespbuflen[0];
	}
	
	// 连接SD卡
	public void Connect(byte pinlen, byte[] pbpin, int timeout) throws HsdException
	{
		// Logs in with a password on command m_pbSFSCmnds[23]. The first pinlen bytes are hashed
		// with SHA-256 and only the 32-byte digest goes out, followed by a 2-byte timeout. A first
		// status byte of 0x63 maps to code 1011, status 0x6B 0x18 to 1010, anything else to 0.
		// pinlen must be 1 to 24.
		if(pbpin == null || pinlen == 0)
		{
			throw new HsdException(0,"Connect bad argu f0");
		}
		if(pinlen > 24 || pinlen < 0)
		{
			throw new HsdException(0,"Connect bad argu f1");
		}
		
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
		
		// 0x23 is 35: the length byte, the 32-byte digest and the 2-byte timeout.
		pbapdubuf[4] = (byte) (0x23);  // LC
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
			throw new HsdException(0,"pwd SHA256Digest fail ");
		}
		
		// PWD数据
		System.arraycopy(byDigest,0,pbapdubuf,apdutmplen,32);
		apdutmplen += 32;
		
		// Timeout设置
		long tmp = (long)timeout;
		// The timeout is packed into two bytes after the digest, making a 40-byte command.
		MyUtility.packShortintToBytes(tmp, pbapdubuf, apdutmplen);
		apdutmplen += 2;
		
		apdulen = apdutmplen;
		
		String strTmp = new String();
		// Only the header is logged, the data holds the password digest
		strTmp = Utils.strByteToHexString(pbapdubuf, 5);
		Log.d("fwcmd", "Connect apdu: " + strTmp);

		final long[] prespbuflen = new long[2];
		// 执行
		try {
			mdisk.transfer(pbapdubuf, apdulen, prespbuflen);
		} catch (HsdException e) {
			// transfer still reports the reply length when it throws, so the last two reply bytes
			// are read as the status words; a reply under 2 bytes falls through to code 0.
			if (prespbuflen[0]>=2 ) 
			{
				if ((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x63) {
					throw new HsdException(1011,"connect bad pwd "+e.toString());
				}
				else if((mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-2]) == 0x6B)
                {
					// 0x6B alone is not enough; only 0x18 as the second status byte maps to 1010.
					if (mdisk.m_pbResponseBuffer[(int)prespbuflen[0]-1] == 0x18){
						throw new HsdException(1010,"connect retry pwd locked "+e.toString());
					}
                }
			}
			throw new HsdException(0,"connect fail "+e.toString());
		}
	}
	
	// 与SD卡断开连接
	public void Disconnect() throws HsdException
	{
		// Sends the bare 5-byte header from m_pbSFSCmnds[24] with no data; the whole command is
		// logged since it carries no data.
		final byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		
		// Clear apdu buffer
		for(int k=0; k<pbapdubuf.length; k++)
		{
			pbapdubuf[k] = (byte)0x00;
		}
		
		// 组装apdu指令
		System.arraycopy(Gti2Common.m_pbSFSCmnds[24], 0, pbapdubuf, 0, 5);
		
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
			// Role login: the role id dword, a length byte of 32 and the SHA-256 digest of the
			// first xpasswdlen bytes, then a 2-byte timeout. Status mapping matches Connect: first
			// status byte 0x63 gives 1011, 0x6B 0x18 gives 1010.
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
		
		// 0x27 is 39: 4 for the role, 1 for the length byte, 32 for the digest and 2 for the
		// timeout.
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
			// Variant that sends the password as 8 packed bytes instead of a digest, after the
			// role id; the password is at most 16 bytes. Status words are not mapped; every
			// failure gets code 0.
			throw new HsdException(0,"Start_FISCII_AuthenticationMode_0 bad argu f0");
		}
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
		
		// 0x0F is 15: 4 for the role, 1 for the length byte, 8 password bytes and 2 for the
		// timeout.
		pbapdubuf[4] = (byte) (0x0F);  // LC
		
		// Role ID
		MyUtility.packDwordToBytes(RoleID, pbapdubuf, apdutmplen);
		apdutmplen += 4;
		
		pbapdubuf[apdutmplen] = 8;  // Password length
		apdutmplen++;

		String strTmpXpwd = null;
		try{
			// Decoding as UTF-8 means the padding below counts characters, while the check above
			// counted bytes.
			strTmpXpwd =new String(pbxpasswd,"UTF-8");
		}catch(Exception e){
			throw new HsdException(0,"Start_FISCII_AuthenticationMode_0 transfer pbxpasswd to string fail "+e.toString());
		}
		Log.d("fwcmd", "FISCII_AuthMode_0 strTmpXpwd len:"+strTmpXpwd.length());

		// Pad the password with 'f' up to 16 hex digits
		String strXpwd = strTmpXpwd;		
		// The bound is fixed before the loop starts, so "1234" becomes "1234ffffffffffff"; a
		// string already 16 long gets nothing added.
		for (int i = 0;i<16-strTmpXpwd.length();i++)
		{
			strXpwd  =strXpwd + "f";
		}
		Log.d("fwcmd", "FISCII_AuthMode_0 strXpwd len:"+strXpwd.length());

		byte byFISCIIPwd[] = Utils.StrToByteArray(strXpwd);
		
		// Copies the first 8 bytes of whatever StrToByteArray returns for the padded text.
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
		// Fetches the extra authentication string for mode 1 with command m_pbSFSCmnds[26] and
		// copies the reply into byXAS when it fits XASlen. Byte 4 is set to 0x18, that is 24, and
		// no data follows.
		final byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		
		// Clear apdu buffer
		for(int k=0; k<pbapdubuf.length; k++)
		{
			pbapdubuf[k] = (byte)0x00;
		}
		
		// 组装apdu指令
		System.arraycopy(Gti2Common.m_pbSFSCmnds[26], 0, pbapdubuf, 0, 5);
		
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
		// Only XASlen is compared; byXAS itself must be at least that long for the copy.
		if(prespbuflen[0] > XASlen)
		{
			throw new HsdException(0,"GetAuthMode1XAS read buffer over");
		}
		System.arraycopy(mdisk.m_pbResponseBuffer,0,byXAS,0,(int)prespbuflen[0]);

		strTmp = new String();
		// The whole reply is logged in hex.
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
			// Mode 1 login with a 24-byte code sent as given after the role id, then a 2-byte
			// timeout; failures map like Connect's.
			throw new HsdException(0,"Start_AuthenticationMode_1 bad argu f0");
		}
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

		// 0x1E is 30: 4 for the role, the 24-byte code and 2 for the timeout.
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
		// Only the header is logged, the data holds the XAC
		strTmp = Utils.strByteToHexString(pbapdubuf, 5);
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
			// Sends the SHA-256 digest of the password with command m_pbSFSCmnds[28]; unlike
			// Connect, no timeout follows. Failures map to 1011 and 1010 as in Connect.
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
		
		// 0x21 is 33: the length byte plus the 32-byte digest.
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
			// Changes the connection password with command m_pbSFSCmnds[29]. Both passwords go out
			// unhashed, each after its own length byte; both lengths must be 1 to 24.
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
		
		// 0x32 is 50, the size with two 24-byte passwords; the length passed to transfer is 7 plus
		// both lengths, so 6 and 8 bytes give 21.
		pbapdubuf[4] = (byte)0x32;  // LC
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
			// Replaces the role's 32-byte seed: role id, then old and new seeds each after its
			// length byte, sent as given. Failures map to 1011 and 1010 as in Connect.
			throw new HsdException(0,"Change_Auth_Seed bad argu f0");
		}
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
		
		// 0x46 is 70: 4 + 1 + 32 + 1 + 32, so the command is 75 bytes.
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
		// Resets one role's partition, or everything when IsResetAll is set, with command
		// m_pbSFSCmnds[31], proving the admin password by its SHA-256 digest. Failures all get
		// code 0.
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
			// P1 becomes 1 for a full reset; the role dword below is then sent as 0 whatever
			// RoleID holds.
			pbapdubuf[2] = 0x01;
		}

		int apdulen;
		int apdutmplen = 5;
		
		// 0x25 is 37: 4 for the role, 1 for the length byte and the 32-byte digest.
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
			throw new HsdException(0,"Reset_Partition fail "+e.toString());
		}
	}

    /**
     * Reads FAT clusters from the backup copy: same layout as readFat but with P1 set to 1.
     * ResetPartitionFAT calls it repeatedly to fetch the whole FAT.
     */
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
        // With 4096-byte clusters and 2 clusters at bufoffset 0, pbdest must be at least 8192
        // bytes.
        if ((bufoffset < 0)
                || ((mdisk.m_clustersize * readclusters + bufoffset - 1) >= pbdest.length)) {
            throw new HsdException(0,
                    "readBackupFat f1");
        }
        if ((1 > readclusters) || (readclusters > mdisk.m_MaxTransferClusters)) {
            throw new HsdException(0,
                    "readBackupFat bad argu 2");
        }
        if ((cluoffset + readclusters) > pclusters.length) {
            throw new HsdException(0,
                    "readBackupFat bad argu 3 ");
        }
        // The slice is checked against the FAT cluster total before anything is sent.
        isValidFatCluster(Arrays.copyOfRange(pclusters, cluoffset, cluoffset + readclusters), readclusters);
        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for (idx = 0; idx < pbapdubuf.length; idx++) {
            pbapdubuf[idx] = 0;
        }
        System.arraycopy(Gti2Common.m_pbSFSCmnds[18],
                0, pbapdubuf, 0, 5);
        pbapdubuf[2] = 0x01;
        pbapdubuf[3] = readclusters;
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
        if ((mdisk.m_clustersize * readclusters) != responseLen[0]) {
            throw new HsdException(0,
                    "readBackupFat size dismatch ");
        }
        System.arraycopy(mdisk.m_pbResponseBuffer, 0, pbdest, bufoffset,
                (int) responseLen[0]);
        return (int) responseLen[0];
    }

    /**
     * Copies the backup FAT over the partition's cached FAT and writes it back: reads every FAT
     * cluster with readBackupFat in chunks, hands the buffer to Fat32.ResetPartitionFatToBackup,
     * then calls syncData(false, true). The buffer holds the entire FAT, mtotalFATClusters times
     * the cluster size.
     */
    public void ResetPartitionFAT(int partitionid) throws HsdException {
        int reads = 0;
        int cluoff = 0;
        int idx = 0;
        int bufferCacheSize = mdisk.mdiskInfo.mtotalFATClusters
                * mdisk.m_clustersize;
        byte[] pBackupFATBuffer = new byte[bufferCacheSize];
        // Identity list, so entry i asks for FAT cluster i.
        int[] pcachedClusters = new int[mdisk.mdiskInfo.mtotalFATClusters];
        for (idx = 0; idx < mdisk.mdiskInfo.mtotalFATClusters; idx++) {
            pcachedClusters[idx] = idx;
        }
        for (idx = 0; idx < bufferCacheSize; idx++) {
            pBackupFATBuffer[idx] = 0;
        }
        try {
            cluoff = 0;
            // Each pass reads up to m_MaxTransferClusters; with 288 FAT clusters and a limit of 16
            // there are 18 passes, each stored at cluoff times the cluster size.
            while (cluoff < mdisk.mdiskInfo.mtotalFATClusters) {
                reads = Math.min(mdisk.m_MaxTransferClusters,
                        (mdisk.mdiskInfo.mtotalFATClusters - cluoff));
                readBackupFat(pcachedClusters, cluoff, (byte) reads,
                        pBackupFATBuffer, cluoff * mdisk.m_clustersize,
                        bufferCacheSize);
                cluoff += reads;
            }
        } catch (Exception e) {
            // Any read failure stops the reset before the cached FAT is touched.
            throw new HsdException(0,
                    "ResetPartitionFAT readBackupFat fail" + e.toString());
        }

        // copy partition backup fat to cache normal fat
        Fat32 sfs_fat32 = mdisk.m_fatdev.getFat();
        try {
            sfs_fat32.ResetPartitionFatToBackup(partitionid, pBackupFATBuffer);
        } catch (Exception e) {
            throw new HsdException(
                    0,
                    "ResetPartitionFAT ResetPartitionFatToBackup fail"
                            + e.toString());
        }

        // sync to micro disk
        try {
            mdisk.syncData(false, true);
        } catch (Exception e) {
            throw new HsdException(0,
                    "ResetPartitionFAT syncData fail" + e.toString());
        }
    }

    /**
     * Deletes a partition's root directory clusters with command m_pbSFSCmnds[45], P1 the
     * partition id. The cluster count goes at 7 and the clusters as dwords from 478. partitionid
     * must be positive and pclusters non-empty.
     */
    public void DeletePartitionRootDirectory(int partitionid, int[] pclusters)
            throws HsdException {

        int idx = 0;
        int cluidx = 0;
        int pos = 0;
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
        // 14 + 457 is 471, the usual data offset minus the header, plus 4 per cluster; 3 clusters
        // give 483 and a 490-byte command.
        if (!mdisk.setLcLength(pbapdubuf, 14 + 457
                + (resetclusters * 4))) {
            throw new HsdException(0,
                    "DeletePartitionRootDirectory setLcLength fail; ");
        }
        // The count dword sits right after the 7-byte extended header.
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
        strTmp = Utils.strByteToHexString(pbapdubuf, 11);
        Log.d("fwcmd", "DeletePartitionRootDirectory first 11 bytes apdu: "
                + strTmp);

        int apdulen = 478
                + (resetclusters * 4);
        long[] responseLen = new long[2];
        try {
            mdisk.transfer(pbapdubuf, apdulen, responseLen);
        } catch (HsdException ex) {
            // Only 3 reply bytes are shown in the message, whatever the reply length.
            String tmpstr = Utils.strByteToHexString(mdisk.m_pbResponseBuffer,
                    3);
            throw new HsdException(
                    0,
                    String.format(
                            "DeletePartitionRootDirectory.transfer fail not 0x9000 sw12=%s ex=%s \n",
                            tmpstr, ex.toString()));
        }
    }

    /**
     * Restores factory state with command m_pbSFSCmnds[14]. Data: the SHA-256 digest of the
     * password, a mode byte, and a dword that is pid when mode is 4 and role otherwise.
     */
    public void ResetToFactory(byte pwdlen, byte[] pbPasswd, int mode, int role, int pid)
            throws HsdException {
        int idx = 0;
        if ((pbPasswd == null) || (pwdlen == 0)) {
            throw new HsdException(0,
                    "ResetToFactory bad argu f0");
        }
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
        // 37 is 32 digest bytes, 1 mode byte and 4 for the dword; the command is 42 bytes.
        pbapdubuf[4] = 37;
        int index = 5;

        byte digest[] = new byte[32];
        try {
            SHA256Digest oSHA256Digest = new SHA256Digest();
            oSHA256Digest.update(pbPasswd, 0, pwdlen);
            oSHA256Digest.doFinal(digest, 0);

        } catch (Exception e) {
            throw new HsdException(0,
                    "ResetToFactory pbPasswd SHA256Digest fail ");
        }

        System.arraycopy(digest, 0, pbapdubuf, index, digest.length);
        index += digest.length;
        pbapdubuf[index++] = (byte) (mode);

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

    /**
     * Reloads mdisk.m_PartitionTb from command m_pbSFSCmnds[32]. The reply is a series of 64-byte
     * records: id byte, start, end and total cluster dwords at 1, 5 and 9, accessibility at 13,
     * name length at 14 and the UTF-8 name from 15.
     */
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

        // The table is cleared only after a successful transfer, so a transfer failure leaves the
        // old table in place.
        mdisk.m_PartitionTb.clear();

        // A zero id ends the list early; otherwise records are read until the reported length is
        // used up. The second record starts at 64.
        for (dataoff = 0; dataoff < len; dataoff += 64) {
            if (mdisk.m_pbResponseBuffer[dataoff] == 0) {
                break; // no more partitions
            }
            PtnItem = new PartitionItem();
            // Masking keeps ids above 127 positive.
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
            // The name length is masked to 0 to 255 and used as is.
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

    /**
     * Writes a partition's authorization table with command m_pbSFSCmnds[33] as fixed 128-byte
     * slots from offset 478, one per entry. Within a slot: function id up to 4 bytes at 2, role
     * dword at 6, name length at 10 and name up to 100 bytes at 11. The command is always 478 +
     * 16384 bytes, so unused slots go out zeroed.
     */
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
        // Between 1 and 128 entries, the slot count the fixed command length holds.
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

        // 471 + 128 × 128 = 16855, the length after the 7-byte header for the full 128-slot table.
        if (!mdisk.setLcLength(pbapdubuf,
                471 + 128 * 128)) {
            throw new HsdException(0,
                    "setLcLength fail; ");
        }

        int offset = 478;
        // Slot i starts at 478 + 128 × i, so the third slot begins at 734.
        for (int i = 0; i < auths.length; i++) {
            try {
                pbFuncsid = auths[i].getFunctionId().getBytes("UTF-8");
                FuncsidLen = pbFuncsid.length;
            } catch (UnsupportedEncodingException ex) {
                throw new HsdException(0,
                        " WriteAuthorizationEntry f2 " + ex.toString());
            }
            // The function id must fit the 4 bytes before the role dword at slot offset 6.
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
            if (ObjnameLen > 100) {
                throw new HsdException(0,
                        "WriteAuthorizationEntry ObjnameLen > 100 f5");
            }
            // The name fits inside the slot: 11 + 100 = 111 bytes of 128.
            pbapdubuf[offset + 10] = (byte) ObjnameLen;
            for (int j = 0; j < ObjnameLen; j++) {
                pbapdubuf[offset + 11 + j] = pbObjname[j];
            }

            offset += 128;
        }

        String strTmp = new String();
        strTmp = Utils.strByteToHexString(pbapdubuf, 7);
        Log.d("fwcmd", "WriteAuthorizationEntry first 7 bytes apdu: " + strTmp);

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

    /**
     * Fetches a partition's authorization table with command m_pbSFSCmnds[34] and hands the reply
     * to parseAuthorizationTable, which rebuilds mdisk.m_AuthorizationTb.
     */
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
            // Any parsing error, including a count mismatch, is rewrapped with code 0.
            parseAuthorizationTable(mdisk.m_pbResponseBuffer, (int) responseLen[0]);
        } catch (Exception e) {
            throw new HsdException(0,
                    "parseAuthorizationTable fail " + e.toString());
        }

    }

    /**
     * Rebuilds mdisk.m_AuthorizationTb from a reply: a 2-byte big-endian count, then 128-byte
     * records laid out like WriteAuthorizationEntry's slots. A role of 0 ends the list. Always
     * returns 0; a reply shorter than 2 bytes leaves the table as it was.
     */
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

        if (bufLen >= 2) {
            mdisk.m_AuthorizationTb.clear();
            idx = 2;
            // Count bytes 0x00 0x03 give 3, which must equal the number of records parsed.
            TotalNum = ((0xff & pbbuf[idx - 2]) << 8);
            TotalNum |= (0xff & pbbuf[idx - 1]);

            Log.d("fwcmd", "parseAuthorizationTable fw TotalNum: " + TotalNum);

            // Records begin at 2 and step by 128, so the second starts at 130.
            for (idx = 2; idx < bufLen; idx += 128) {
                MyUtility.parseBytesToDword(tmpValue, pbbuf, idx + 6);
                if (tmpValue[0] == 0) {
                    break; // no more authorization item
                }

                AuthorizationItem AuthItem = new AuthorizationItem();
                AuthItem.role_id = (int) tmpValue[0];

                FuncsidLen = 0;
                // The function id ends at the first zero byte or after 4 bytes.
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

            // The table is already refilled when a count mismatch throws.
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

    /**
     * Adds a parameter entry with command m_pbSFSCmnds[35], P1 the partition id, using
     * InsertParameterEntryData for the fields. The command is a fixed 990 bytes, 7 plus the 983
     * passed to setLcLength.
     */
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
            // One specific 3-byte reply, compared as hex text, maps to code 1025; all other
            // failures get 0.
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

    /**
     * Same command and layout as WriteParameterEntry, but P2 is 1 and the creation role and time
     * are left zero. No reply is mapped to a special code.
     */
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
	
	/**
	 * Fills a parameter record into pbapdubuf at fixed offsets. The data block starts at 478, so
	 * parseParameterContent and parseParameterInfo read the same fields 478 lower: 609 becomes
	 * 131, 610 132, 630 152, 831 353, 836 358, 480 2, 484 6, 936 458 and 940 462. The buffer is
	 * expected zeroed, so unwritten bytes stay zero.
	 */
	public void InsertParameterEntryData(boolean IsUpdate,int RoleID,Parameter param,byte[] pbapdubuf) throws HsdException
	{
		int i;
		
		Log.d("fwcmd","InsertParameterEntryData pbapdubuf length: "+pbapdubuf.length);
		//offset 609
		if(param.isEncrypted())
		{
			// Left zero for an unencrypted parameter.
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
		// Type is at most 20 bytes and ends at 630, where the value length sits.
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
		// Name up to 100 bytes, from 509 to 608, just before the encrypted flag at 609.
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
		try {
			oSHA256Digest = new SHA256Digest();
			// Only the first 4 digest bytes are kept, at 505 to 508; ReadSpecificParameterEntry,
			// QuerySpecificParameterEntry and DeleteParameterEntry send the same 4 bytes.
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
		// Key id up to 100 bytes from 836, ending before the modifier role at 936.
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
		// Value up to 200 bytes from 631, ending before the key id length at 831.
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
			MyUtility.packDwordToBytes(RoleID, pbapdubuf, 480);
		}
		
		//offset 936
		MyUtility.packDwordToBytes(RoleID, pbapdubuf, 936);
		
		//get time
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
		// Lists the names of a partition's parameters with command m_pbSFSCmnds[37]. Reply: a
		// 2-byte big-endian count, then 128-byte records each starting with a name length byte and
		// the UTF-8 name. A zero length ends the list, and the count must match.
		if(partitionid<=0)
		{
			throw new HsdException(0,"ReadAllParameterEntries bad argu f0");
		}
		int i;
		byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
		for(i=0;i<pbapdubuf.length;i++)
		{
			pbapdubuf[i] = 0;
		}
		//get sfs command ReadAllParameterEntries
		byte[] bs = Gti2Common.m_pbSFSCmnds[37];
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
		
		int TotalNum = 0x00FF & (int)(mdisk.m_pbResponseBuffer[0]);
		TotalNum = TotalNum << 8;
		TotalNum |= 0x00FF & (int)(mdisk.m_pbResponseBuffer[1]);
		Log.d("fwcmd","ReadAllParameterEntries fw TotalNum: "+TotalNum);
		// Records start at 2 and step by 128, so the second name's length byte is at 130.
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
		// A mismatch throws even though names were read.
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
		// Reads one parameter with command m_pbSFSCmnds[38], P1 the partition, sending 4 bytes of
		// the name's SHA-256 digest and 4 of the key id's. Returns the reply length; the reply
		// stays in mdisk.m_pbResponseBuffer for parseParameterContent or parseParameterInfo until
		// the next command. keyId must be non-null.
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
		// Advanced whether or not a key id was given, so the command is always 13 bytes.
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
		
		return (int)prespbuflen[0];
		
	}
	
	/**
	 * Decodes a parameter record read by ReadSpecificParameterEntry; offsets are those
	 * InsertParameterEntryData writes, less 478. Only bufLen above 512 is rejected; fields are
	 * read at fixed offsets whatever bufLen says.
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
	
	/**
	 * Builds a ParameterInfo for paramName from a record read by ReadSpecificParameterEntry:
	 * creation role at 2 and time at 6, modification role at 458 and time at 462, plus the type,
	 * encrypted flag and key id as in parseParameterContent. Times are 19-byte text parsed with
	 * the pattern InsertParameterEntryData writes.
	 */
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
	
	/**
	 * Tests whether a named parameter exists, using command m_pbSFSCmnds[38] with P2 2 and 4 bytes
	 * of the name's SHA-256 digest. Success means present; a failure that
	 * MyUtility.isParameterNotExist recognizes means absent; any other failure throws.
	 */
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
	
	/**
	 * Deletes a parameter by the first 4 bytes of its name's SHA-256 digest, using command
	 * m_pbSFSCmnds[36].
	 */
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
		// Returns true only if keyId contains "MemberBank" and splits on '_' into exactly 4
		// tokens. StringTokenizer skips empty tokens, so "MemberBank__7_a_b" still yields 4.
		// arTAC_KeyId is refilled only when "MemberBank" is present; callers read token 1 as the
		// sequence number.
		boolean bRet = false;
		
		Log.d("fwcmd","IsTACKeyId keyId: "+keyId);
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

    /**
     * Writes a key-store entry with a caller-chosen key id using command m_pbSFSCmnds[39], in a
     * fixed 990-byte command. Fields from 480: key type, algorithm, cipher and padding codes,
     * issue mode, valid flag, strength dword at 486, key id length 490, id hash 491, id 495, issue
     * and expiry times 595 and 615, role 635, key value 734 and IV 862. parseKeyInfo reads these
     * 478 lower.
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
        // Modes 3 and 5 carry a key value, so only they need keyValue.
        if ( (IssueMode== 0x3 || IssueMode== 0x5) && keyValue==null)
        {
            throw new HsdException(0,"WriteKeyStoreEntryWithKeyId bad argu f2");
        }
        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        for(int k=0; k<pbapdubuf.length; k++)
        {
            pbapdubuf[k]=0;
        }
        System.arraycopy(Gti2Common.m_pbSFSCmnds[ 39 ],0, pbapdubuf,  0, 5);

        pbapdubuf[2] = (byte)partitionid;

        // 983 plus the 7-byte header is the fixed 990 passed to transfer below.
        if (!mdisk.setLcLength(pbapdubuf, 983 ))
        {
            throw new HsdException(0,"setLcLength fail; " );
        }

        //issueMode
        if ( IssueMode== 0x2 || IssueMode== 0x4 )
        {
            // Byte 8 is 1 for issue modes 2 and 4, 0 otherwise.
            pbapdubuf[8]= 0x1;
        }
        ArrayList<String> arTAC_KeyId = new ArrayList<String>();
        if ( this.IsTACKeyId(keyId, arTAC_KeyId) )
        {
            // For a TAC id, token 1 is the sequence number, 1 to 20, written at byte 9; a
            // non-numeric token throws NumberFormatException from parseInt.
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
        // AES128 and AES256 share code 0; the strength code tells them apart, as parseKeyInfo's
        // decoding shows.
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

        // The codes occupy 481 to 483, read back by parseKeyInfo at 3 to 5.
        pbapdubuf[481]=algo;
        pbapdubuf[482]= ciphmode;
        pbapdubuf[483]= paddmode;

        // Issue mode is written as given at 484; parseKeyInfo reads it back from 6.
        pbapdubuf[484]=IssueMode;

        //IsValid
        if ( cpm.isValid() )
        {
            pbapdubuf[485]=0x1;
        }

        //SecurityStrength from key length in bits
        int SecurityStrength;
        // Key length in bits maps to codes 0 to 5; 192 gives 2. Other lengths throw.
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
        // The strength code fills a full dword at 486 to 489, just before the key id length at
        // 490.
        MyUtility.packDwordToBytes(SecurityStrength,
        pbapdubuf,
        486 );

        // These checks run after the codes are in the buffer, but a mismatch still throws before
        // anything is sent. RSA1024 gets no length check here.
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
        // A key id of up to 100 bytes from 495 ends before the issue time at 595.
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
        // Only the first 4 digest bytes are kept; the query, read, delete and update methods send
        // the same 4 bytes.
        for(int b=0; b< 4;b++)
        {
            pbapdubuf[491 +b ]=byDigest[b];
        }

        // Times are formatted as 19-byte text in the default time zone; each slot allows 20.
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

        // Role dword at 635, which parseKeyInfo reads at 157.
        MyUtility.packDwordToBytes(RoleID,
        pbapdubuf,
        635 );


        if ( IssueMode== 0x3 || IssueMode== 0x5)
        {
            // keyValue is copied whole; the IV area starts 128 bytes later, at 862.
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

        strTmp = Utils.strByteToHexString(pbapdubuf, 9);
        Log.d("fwcmd","WriteKeyStoreEntryWithKeyId first 9 bytes apdu: "+strTmp);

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

            // One specific 3-byte reply, compared as hex text, maps to code 1024.
            if ( tmpstr.equals("046a92"))
            {
                throw new HsdException(1024,String.format("WriteKeyStoreEntryWithKeyId.transfer fail not 0x9000 sw12=%s ex=%s \n",tmpstr,ex.toString()) );
            }
            throw new HsdException(0,String.format("WriteKeyStoreEntryWithKeyId.transfer fail not 0x9000 sw12=%s ex=%s \n",tmpstr,ex.toString()) );
        }
    }


    /**
     * Creates a key-store entry whose key id the card generates: same command and field layout as
     * WriteKeyStoreEntryWithKeyId, but byte 7 requests the id back, and the key id fields and TAC
     * sequence byte are left zero. Returns the id from the reply.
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
        // The reply starts with the id length byte followed by the id text.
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
        // The text after its 26th character is converted with Utils.StrToByteArray and 8 bytes of
        // that are used below, so the id needs at least 26 characters and the conversion must
        // yield 8 bytes.
        bySequenceID = Utils.StrToByteArray( strTmpKeyID.substring(26));

        // 18 bytes: the first 10 id bytes and those 8 converted bytes; their SHA-256 is only
        // logged next to characters 10 to 25 of the id, and nothing is compared.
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

    /**
     * Checks whether a key id exists with command m_pbSFSCmnds[42] in query mode, P2 0, sending
     * the first 4 bytes of the id's SHA-256 digest. Absence recognized by
     * MyUtility.isKeyIDNotExist returns false; other failures throw.
     */
    public boolean QueryKeyStoreEntry(int partitionid, String keyId) throws HsdException {
        if (partitionid <= 0) {
            throw new HsdException(0, "QueryKeyStoreEntry bad argu f0");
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
        pbapdubuf[4] = 4;


        int out_index = 5;
        // Key ID
        byte[] pbkeyId = null;
        try {
            pbkeyId = keyId.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new HsdException(0, " QueryKeyStoreEntry f1 " + ex.toString());
        }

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
            if (!MyUtility.isKeyIDNotExist(mdisk.m_pbResponseBuffer, (int) prespbuflen[0])) {

                String tmpstr = Utils.strByteToHexString(mdisk.m_pbResponseBuffer, 3);
                throw new HsdException(0, String.format("QueryKeyStoreEntry.transfer fail not 0x9000 sw12=%s ex=%s \n", tmpstr, ex.toString()));
            }

            return false;
        }

        return true;
    }

    /**
     * Reads one key-store entry, P2 1, by the id's 4-byte hash and returns the reply length; the
     * reply stays in mdisk.m_pbResponseBuffer for parseKeyInfo.
     */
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

        return (int) prespbuflen[0];
    }

    /**
     * Looks up an entry by a 4-byte id hash the caller already holds and returns its key id text,
     * or an empty string when isKeyIDNotExist recognizes the failure. Only the first 4 bytes of
     * keyIdMAC are sent.
     */
    public String ReadKeyStoreEntryInfoByKeyMac(int partitionid, byte[] keyIdMAC) throws HsdException {
        if (partitionid <= 0) {
            throw new HsdException(0, "ReadKeyStoreEntryInfoByKeyMac bad argu f0");
        }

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
            return "";
        }

        if ((int) prespbuflen[0] > 256)
            throw new HsdException(0, "ReadKeyStoreEntryInfoByKeyMac response len > 256");

        // Reply offset 12 is the key id length, which the write methods put at 490, 478 higher;
        // the text starts at 17.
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

    /**
     * Decodes a key-store entry read by ReadKeyStoreEntryInfo, reversing the codes the write
     * methods use: key type at 2, algorithm 3, cipher 4, padding 5, issue mode 6, valid 7,
     * strength dword 8, issue and expiry times at 117 and 137, role at 157. Unknown codes throw
     * CryptoException.
     */
    public KeyInfo parseKeyInfo(byte[] pbbuf, int bufLen) throws IOException, HsdException {
        if (bufLen > 256)
            throw new HsdException(0, "parseKeyInfo buffer len > 256 f0");

        long[] ptmpv = new long[2];
        MyUtility.parseBytesToDword(ptmpv, pbbuf, 8);
        int keyLength = (int) ptmpv[0];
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

        // Algorithm code 0 needs the key length to tell AES128 from AES256; code 0 with any other
        // length throws.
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
        if (pbbuf[7] == 0x01)
            valid = true;
        int issueMode = pbbuf[6] & 0xFF;
        int keyType = pbbuf[2] & 0xFF;

        MyUtility.parseBytesToDword(ptmpv, pbbuf, 157);
        int issueRole = (int) ptmpv[0];

        byte[] pbissueTime = new byte[19];
        if (pbissueTime == null)
            throw new IOException("parseKeyInfo f1");

        // Times are 19 bytes, parsed with the same pattern the write methods format.
        for (int i = 0; i < 19; i++)
            pbissueTime[i] = pbbuf[i + 117];
        String strissueTime = new String(pbissueTime, "UTF-8");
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

    /**
     * Deletes a key-store entry by the first 4 bytes of its id's SHA-256 digest, using command
     * m_pbSFSCmnds[41].
     */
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

    /**
     * Sets an entry's valid flag with command m_pbSFSCmnds[40]: 4 bytes of the id's hash then 1 or
     * 0, the 5 data bytes the length byte declares.
     */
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

    /**
     * Lists all key ids of a partition, P2 2, with no data. Reply: a 2-byte big-endian count, then
     * 101-byte records of a length byte and up to 100 id bytes; a zero length ends the list, and
     * the count must match.
     */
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
        int TotalNum = ((mdisk.m_pbResponseBuffer[TotalNumIdx] & 0xff) << 8) | (mdisk.m_pbResponseBuffer[TotalNumIdx + 1] & 0xff);

        strTmp = Utils.strByteToHexString(mdisk.m_pbResponseBuffer, 2);
        Log.d("fwcmd", "ReadAllKeyStoreEntries fw TotalNum buf: " + strTmp);
        Log.d("fwcmd", "ReadAllKeyStoreEntries fw TotalNum: " + TotalNum);

        // each entry is 101 bytes: length byte followed by the key ID
        int idx = 2;
        // Records start at 2; the second length byte is at 103.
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
        if (TotalNum != keyIdlist.size())
            throw new HsdException(0, "ReadAllKeyStoreEntries Total paramName number dismatch fw: " + TotalNum + " lib: " + keyIdlist.size());

        return keyIdlist;
    }

    /**
     * Reads the partition's default IV with command m_pbSFSCmnds[43] and copies the reply into
     * byIV when it fits IVlen; byIV itself must be at least as long as the reply.
     */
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

        if (prespbuflen[0] > IVlen)
            throw new HsdException(0, "GetDefaultIV read buffer over");

        System.arraycopy(mdisk.m_pbResponseBuffer, 0, byIV, 0, (int) prespbuflen[0]);

        String strTmp1 = Utils.strByteToHexString(byIV, (int) prespbuflen[0]);
        Log.d("fwcmd", "GetDefaultIV byIV: " + strTmp1);


    }

    /**
     * Asks the card for a transaction authentication code over srcMsg, at most 5120 bytes, with
     * command m_pbSFSCmnds[44]. From offset 7: flag 0, a key-type byte (0, or the TAC sequence 1
     * to 20), 4 bytes of the key id's hash, a 2-byte message length, and the message from 486.
     * Returns a copy of the whole reply; its inner lengths are only logged.
     */
    public byte[] genTransactionAuthCode(int partitionid, String strKeyId, byte[] srcMsg) throws HsdException
    {
        if ( partitionid <= 0 ) {
            throw new HsdException(0, "genTransactionAuthCode bad argu f0");
        }

        if ( srcMsg.length > 1024*5 ) {
            throw new HsdException(0, "genTransactionAuthCode bad argu f1");
        }

        byte[] pbApduBuf = mdisk.m_pbCmndBuffer;
        for (int i=0; i<pbApduBuf.length; i++)
        {
            pbApduBuf[i] = '\0';
        }

        int nApduLen = 0;
        System.arraycopy(Gti2Common.m_pbSFSCmnds[44], 0, pbApduBuf, 0, 5); // setup cmnd, lep, lc
        pbApduBuf[2] = (byte)partitionid;
        // 471 + 8 covers the 8 bytes between the usual data offset 478 and 486; a 100-byte message
        // gives 579 and a 586-byte command.
        if ( !mdisk.setLcLength(pbApduBuf, srcMsg.length + 471 + 8) ) // total lc, setup lc
        {
            throw new HsdException(0, "setLcLength fail; ");
        }

        // 2 byte auth function at offset 7
        // []{flag_byte, keyType_TransactionAuthCode0_TransactionAuthCode1}
        int keytype = 0; // 0: normal key; otherwise TAC key seq id
        ArrayList<String> arTAC_KeyId = new ArrayList<String>();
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
        for (i=0; i<4; i++)
        {
            pbApduBuf[9+i] = byDigest[i];
        }
        // nApduLen is 9 here, then 13 and 15; it is replaced by 486 plus the message length once
        // the message is placed.
        nApduLen += 4;

        MyUtility.packShortintToBytes(srcMsg.length, pbApduBuf, nApduLen);
        nApduLen += 2;

        // message data starts at fixed offset 486
        System.arraycopy(srcMsg, 0, pbApduBuf, 486 , srcMsg.length);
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

        // The reply's first byte and its bytes 9 and 10, read big-endian, are logged as lengths
        // only.
        int SLen = (int)(mdisk.m_pbResponseBuffer[0] & 0xFF);
        int TACLen = (int)(mdisk.m_pbResponseBuffer[9] & 0xFF);
        TACLen <<= 8;
        TACLen |= (int)(mdisk.m_pbResponseBuffer[10] & 0xFF);

        Log.d("fwcmd", "genTransactionAuthCode prespbuflen: " + pRBufLen[0] + " SLen: " + SLen + " TACLen: " + TACLen);

        // The reply length from transfer sizes the returned copy.
        byte[] byResponse = new byte[(int)pRBufLen[0]];
        System.arraycopy(mdisk.m_pbResponseBuffer, 0, byResponse, 0, (int)pRBufLen[0]);

        return byResponse;
    }

    /**
     * Same command and layout as genTransactionAuthCode, but the flag byte is 1 and the key-type
     * byte 0, with no TAC id check. Returns a copy of the whole reply; its first two bytes, read
     * big-endian, are only logged.
     */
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

        int TACLen = (int)(mdisk.m_pbResponseBuffer[0] & 0xFF);
        TACLen <<= 8;
        TACLen |= (int)(mdisk.m_pbResponseBuffer[1] & 0xFF);

        Log.d("fwcmd", "encryptTransactionMessage prespbuflen: " + pRBufLen[0]  + " TACLen: " + TACLen);

        byte[] byResponse = new byte[(int)pRBufLen[0]];
        System.arraycopy(mdisk.m_pbResponseBuffer, 0, byResponse, 0, (int)pRBufLen[0]);

        return byResponse;
    }

    /**
     * Builds its 5 bytes directly rather than from m_pbSFSCmnds, sends no data and does not read
     * the reply.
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
        // Partitions are numbered from 1; the id goes out as one data byte after the header from
        // m_pbSFSCmnds[46], making 6 bytes, with the length byte left as the table gives it.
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
        // Same command as selectMf, with the two dwords taken from the arguments.
        byte[] pbApduBuf = mdisk.m_pbCmndBuffer;
        for (int i=0; i<pbApduBuf.length;i++)
        {
            pbApduBuf[i] = '\0';
        }

        int nApduLen = 0;
        System.arraycopy(Gti2Common.m_pbSFSCmnds[1], 0, pbApduBuf, 0, 5); // setup cmnd, lep, lc

        // p1,p2
        pbApduBuf[2] = (byte)0x00; // p1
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
        // Same command as selectAdf, with the four dwords taken from the arguments; failures
        // report "selectAdf".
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
     * Reads the firmware version with vendor command m_pbVendorCmnds[4]. The reply must be at
     * least 20 bytes: bytes 16 to 18 are decimal digits for the major version and byte 19 a number
     * used as the minor one. Example: "123" with byte 19 equal to 2 gives 123 and 2. Non-digit
     * bytes make Integer.valueOf throw NumberFormatException.
     */
    public void GetFirmwareVersion(int[] MajorVersion, int[] MinorVersion ) throws HsdException { // used int[] for pass by reference

        byte[] pbApduBuf = mdisk.m_pbCmndBuffer;
        for (int i = 0; i < pbApduBuf.length; i++) {
            pbApduBuf[i] = '\0';
        }

        int nApduLen = 0;
        System.arraycopy(Gti2Common.m_pbVendorCmnds[4], 0, pbApduBuf, 0, 5); // setup cmnd, lep, lc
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

        // Decoded with the default charset only for the log.
        String strResp = new String(mdisk.m_pbResponseBuffer, 0,(int) pRBufLen[0]);
        Log.d("fwcmd", "GetFirmwareVersion response: " + strResp);
        if ( pRBufLen[0] < 20 )
        {
            throw new HsdException(0, "GetFirmwareVersion read buffer length error");
        }
        
        // bytes 16..18 hold the version digits, byte 19 the beta number
        int Beta  = (int) mdisk.m_pbResponseBuffer[19];
        String FwVerStr = new String(mdisk.m_pbResponseBuffer, 16, 3);
        int FwVer = Integer.valueOf(FwVerStr);
        MajorVersion[0] =  FwVer;
        MinorVersion[0] = Beta;
        Log.d("fwcmd", "GetFirmwareVersion majorVer: " + MajorVersion[0] + " minorVer: " + MinorVersion[0]);
    }

    /**
     * Opens a crypto channel with command m_pbSFSCmnds[11], P2 0: algorithm, cipher mode,
     * key-length code, padding mode, the byte 1 and four zero bytes, the 9 data bytes the length
     * byte declares. Returns the channel from reply byte 0, which must be 0 or 1.
     */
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
        pbApduBuf[4] = (byte)9;// lc
        nApduLen += 5;

        pbApduBuf[nApduLen++] = AlgoType;
        pbApduBuf[nApduLen++] = CipherMode;
        byte KeyLenByte = 0;
        // Same bit-length codes as the key-store methods: 1024 gives 4; other lengths throw before
        // anything is sent.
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
        if ( channel <  0 || channel > 1 ) 
        {
            throw new HsdException(0, "EnableAutoCryptoModuleMode channel nummber error;");
        }
        return channel;
    }

    /**
     * Opens a crypto channel bound to a stored key: five zero bytes, then the first 4 bytes of the
     * key id's SHA-256 digest at 10 to 13, the 9 data bytes declared. Returns channel 0 or 1 from
     * reply byte 0.
     */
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

       // Only the first 33 bytes are used: the previous digest followed by the next input byte.
       byte[] pbSrc = new byte[128];
       try
       {
           SHA256Digest oSHA256Digest = new SHA256Digest();
           oSHA256Digest.update(pbEncryptData, 0, 1);
           oSHA256Digest.doFinal(byDigest, 0);

           System.arraycopy(byDigest, 0, pbSrc, 0, 32); //source , source start, dest, dest start, length
           String str = "Digest: ";
           str = Utils.strByteToHexString(byDigest, 32);

           // With input bytes A, B and C the result is H(H(H(A) followed by B) followed by C);
           // nLen of 1 or less returns H(A).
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
           // Any failure, such as an empty input array, becomes ECOMFISCJException with code -1.
           throw new com.midavan.Gti2.ECOMFISCJException("pbScrambleData f1 ", -1);
       }

    }

}
