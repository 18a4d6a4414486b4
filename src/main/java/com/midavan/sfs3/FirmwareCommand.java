package com.midavan.sfs3;
import com.ecom.xhsd3.HsdException;
import com.midavan.Gti2.Gti2Common;
import com.midavan.XC2fat32.DiskInfo;
import com.midavan.common.MyUtility;

import java.io.IOException;

/**
 * Builds card commands in the disk's shared buffers mdisk.m_pbCmndBuffer and
 * mdisk.m_pbResponseBuffer. Every method overwrites them, so commands must run one at a time and a
 * response must be copied before the next command is sent.
 */
public class FirmwareCommand {

    private SecureSdDisk3 mdisk;
    private final boolean interapiswitch =true;//false:OFF, true:ON
    public FirmwareCommand(SecureSdDisk3 disk) {
        mdisk = disk;
    }

    void selectMf() throws HsdException {

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        int i, offset, apdulen;
        long[] prespbuflen = new long[]{0, 0};

        // The command buffer is shared, so it is zeroed first; otherwise bytes left by a longer
        // earlier command would stay past the new fields.
        for (i = 0; i < pbapdubuf.length; i++) {
            pbapdubuf[i] = 0;
        }

        System.arraycopy(Gti2Common.m_pbSFSCmnds[1], 0, pbapdubuf, 0, 5);
        pbapdubuf[2] = 0x00;

        pbapdubuf[3] = 0x01;

        // Lc 8 matches the two dwords packed below (5 header bytes + 8 = apdulen 13).
        pbapdubuf[4] = (byte) 0x08;                // data length

        offset = 5;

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

        // Lc 16 matches the four dwords packed below (5 + 16 = apdulen 21).
        pbapdubuf[4] = (byte) 0x10;                // data length

        offset = 5;

        MyUtility.packDwordToBytes(0x00000001, pbapdubuf, offset);
        offset += 4;
        MyUtility.packDwordToBytes(0x00000000, pbapdubuf, offset);
        offset += 4;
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

    protected byte[] inquireInfo(boolean needcheck) throws HsdException {// Inquire card information; returns the first 32 response bytes

        if (needcheck) {
            // isTimeout runs only when the caller asks for the check.
            mdisk.isTimeout();
        }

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

        tmpoffset = 0;
        long[] ptmp = new long[2];

        // The parsed dword is not used here; a parse failure still rejects the response.
        if (!MyUtility.parseBytesToDword(ptmp, mdisk.m_pbResponseBuffer, tmpoffset)) {
            throw new HsdException(0, "parseBytesToDword fail");
        }

        // Copied out because the response buffer is overwritten by the next command.
        byte[] pbresp = new byte[32];
        if (pbresp == null) {
            throw new HsdException(0, "parseBytesToDword fail");
        }

        for (i = 0; i < 32; i++) {
            pbresp[i] = mdisk.m_pbResponseBuffer[i];
        }

        return pbresp;
    }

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

        if (!MyUtility.parseBytesToDword(ptmp, pbresp, tmpoffset)) {
            throw new HsdException(0, "parseBytesToDword fail");
        }

        // Response layout: dword at 0 total data clusters, byte 8 sectors per cluster, byte 10
        // perso flag, bytes 11-12 FAT cluster count.
        dinfo.mtotalDataClusters = (int) ptmp[0];
        dinfo.msectorPerClu = mdisk.m_pbResponseBuffer[8];
        dinfo.mpersoInfo = mdisk.m_pbResponseBuffer[10];   //0:Perso Disable,  1:Perso Enable,
        // Bytes 11-12 are big-endian and unsigned, e.g. 0x01 0x20 gives 288; the 0xFF masks stop
        // sign extension.
        dinfo.mtotalFATClusters = (0x000000FF&(mdisk.m_pbResponseBuffer[11])) << 8;
        int tmp = (0x000000FF & (mdisk.m_pbResponseBuffer[12]));
        dinfo.mtotalFATClusters |= tmp;
        // 512-byte sectors, e.g. 8 sectors per cluster gives 4096.
        dinfo.mclustersize = dinfo.msectorPerClu * 512;
    }

    public int listDirentries(int[] pclusters, int clusteroffset, int readclusters, byte[] pbdest,
            int bufoffset, int buflen) throws HsdException, IOException {

        if (1 > readclusters || readclusters > mdisk.m_MaxTransferClusters) {
            throw new HsdException(0, "listDirentries bad argu");
        }

        if (clusteroffset + readclusters > pclusters.length || pclusters == null) {
            throw new HsdException(0, "listDirentries bad argu 3 ");
        }

        if (!isValidClusters(pclusters, clusteroffset, readclusters) ){
            throw new HsdException(0, String.format("listDirentries invalid clusters %x ", pclusters[0]));
        }
        
        if (pbdest == null) {
            throw new HsdException(0, "listDirentries bad argu");
        }

        // The destination must hold whole clusters from bufoffset, e.g. 2 clusters of 4096 at
        // offset 0 need buflen of at least 8192.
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
        // Lc counts 4 bytes per cluster number, e.g. 3 clusters give Lc 12 and apdulen 17.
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

        if ((int) (prespbuflen[0]) > buflen) {
            throw new IOException("listDirentries buffer over");
        }

        // response must be whole 64-byte directory entries
        if (0L != (prespbuflen[0] % 64L)) {
            throw new IOException("listDirentries f5");
        }

        // Only complete clusters are accepted; any other length is rejected before anything is
        // copied to pbdest.
        if (mdisk.mdiskInfo.mclustersize * readclusters != prespbuflen[0]) {
            throw new IOException(String.format("listDirentries f6 clus=%d != %x ",
                    readclusters, prespbuflen[0]));
        }

        System.arraycopy(mdisk.m_pbResponseBuffer, 0, pbdest, bufoffset, (int) (prespbuflen[0]));
        return (int) (prespbuflen[0]);
    }

    public int readFat(int[] pclusters, int cluoffset, byte readclusters, byte[] pbdest, int bufoffset, int buflen) throws HsdException {
        if (cluoffset < 0 || cluoffset >= pclusters.length) {
            throw new HsdException(0, "readFat f0");
        }
        if (bufoffset < 0 || mdisk.m_clustersize * readclusters + bufoffset - 1 >= pbdest.length) {
            throw new HsdException(0, "readFat f1");
        }

        if (pclusters == null || pbdest == null) {
            throw new HsdException(0, "readFat bad argu");
        }
        isValidFatCluster(pclusters,readclusters);
        if (1 > readclusters || readclusters > mdisk.m_MaxTransferClusters) {
            throw new HsdException(0, "readFat bad argu");
        }

        if (readclusters > pclusters.length) {
            throw new HsdException(0, "readFat bad argu 3 ");
        }

        byte[] pbapdubuf = mdisk.m_pbCmndBuffer;
        int i, offset, apdulen;
        long[] prespbuflen = new long[]{0, 0};

        for (i = 0; i < pbapdubuf.length; i++) {
            pbapdubuf[i] = 0;
        }

        System.arraycopy(Gti2Common.m_pbSFSCmnds[18], 0, pbapdubuf, 0, 5);
        pbapdubuf[3] = (byte) readclusters;         // number of cluster list entries
        // FAT cluster numbers are sent as 2 bytes each, so Lc is 2 per cluster, e.g. 4 clusters
        // give Lc 8.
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
            String tmpstr = MyUtility.getResponseSW12(mdisk.m_pbResponseBuffer, (int) (prespbuflen[0]));
            throw new HsdException(0, String.format("readFat.transfer fail not 0x9000 sw12=%s ex=%s \n", tmpstr, ex.toString()));
        }

        if (prespbuflen[0] > buflen) {
            throw new HsdException(0, "readFat read buffer over");
        }

        // The card must return exactly one cluster of FAT data per requested entry.
        if (mdisk.m_clustersize * readclusters != prespbuflen[0]) {
            throw new HsdException(0, "readFat size dismatch ");
        }

        System.arraycopy(mdisk.m_pbResponseBuffer, 0, pbdest, bufoffset, (int) (prespbuflen[0]));
        return (int) (prespbuflen[0]);

    }

    public void writeFatAlign(int[] pclusters, int clusteroffset, byte writeclusters, byte[] pbsrc, int bufoffset,
            int writebuflen) throws IOException, HsdException {
        if (pclusters == null || pbsrc == null) {
            throw new HsdException(0, " writeFat bad argu f0");
        }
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
        // The extended length counts the 471-byte fixed area plus the data, e.g. 2 clusters of 512
        // give 1495.
        if (!mdisk.setLcLength(pbapdubuf, mdisk.m_clustersize * writeclusters + 471)) {
            throw new HsdException(0, "setLcLength fail; ");
        }

        // 2-byte cluster numbers follow the extended length field
        offset = 7;
        // Each 2-byte number is written from offset 7 inside the 471-byte fixed area.
        for (i = clusteroffset; i < writeclusters + clusteroffset; i++) {
            long tmp = pclusters[i];
            if (!MyUtility.packShortintToBytes(tmp, pbapdubuf, offset)) {
                throw new HsdException(0, "writeFatAlign pack fail");
            }
            offset += 2;
        }

        // FAT data starts at a fixed offset
        int writelen = writeclusters * mdisk.m_clustersize;
        // 478 is the 7-byte header plus the 471 fixed bytes; apdulen is 7 + Lc, e.g. 7 + 1495 =
        // 1502.
        offset = 478;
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
        if (pbapdubuf == null) {
            throw new HsdException(0, "directWrite bad argu -2");
        }

        if (haveData) {
            // pbdatatype and pclusters are checked only when data is written; with haveData false
            // both may be null.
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
        // The current partition replaces the third header byte copied from the command template.
        pbapdubuf[36] = (byte) mdisk.m_current_partition;

        int apdulen = 0;
        if (haveRd) {
            offset = 38;
            pbapdubuf[offset] = 0x00;
            // 0x01D7 is 471, the same fixed area size used by the data form.
            pbapdubuf[39] = 0x01;             // data length 0x01D7, 2 Bytes
            pbapdubuf[40] = (byte) 0xD7;
            apdulen = 408;
        }

        // When both flags are set, this block overwrites the length and apdulen set for the
        // record-only form.
        if (haveData) {
            // e.g. 2 clusters of 512 give 1495 = 0x05D7, written as 0x05 0xD7; the length must fit
            // in 2 bytes.
            int len = mdisk.m_clustersize * writeclusters + 471;
            offset = 38;
            pbapdubuf[offset] = 0x00;
            pbapdubuf[39] = (byte) ((len & 0x0000FF00) >> 8);             // data length, 2 Bytes
            pbapdubuf[40] = (byte) (len & 0x000000FF);

            // Each descriptor takes 5 bytes from 438, so they end before 512, where data begins,
            // only while writeclusters is at most 14.
            offset = 437;
            pbapdubuf[offset++] = writeclusters;

            for (i = 0, k = clusteroffset; k < (writeclusters + clusteroffset); k++, i++) {
                pbapdubuf[offset++] = pbdatatype[i]; 

                long tmp = pclusters[k];
                if (!MyUtility.packDwordToBytes(tmp, pbapdubuf, offset)) {
                    throw new HsdException(0, "directWrite pack fail");
                }

                offset += 4;
            }

            // Counted from offset 34: 7 header bytes, 471 fixed bytes, then the data at 512, e.g.
            // 34 + 478 = 512.
            apdulen = mdisk.m_clustersize * writeclusters + 478;
        }

        try {
            long[] prespbuflen = new long[]{0, 0};
            // The command is sent as built in the caller's buffer, starting at offset 34; this
            // method does not clear it first.
            mdisk.transferOverlay(pbapdubuf, apdulen, prespbuflen);
        } catch (Exception ex) {
            throw new HsdException(0, "writeDirOrData f99 fail " + ex.toString());
        }

    }

    public void deleteDirEntry(int fhclu, int fileid, int dircluster,
            int cluoffset, int entrylen) throws HsdException {
        if (!testADataCluster(dircluster)) {
            throw new HsdException(0, "deleteDirEntry bad argu 0");
        }

        // Integer.SIZE * 2 is 64, the directory entry size; cluoffset must lie on an entry
        // boundary.
        if( (cluoffset % (Integer.SIZE * 2)) != 0 ){
                throw new HsdException(0, "deleteDirEntry bad argu 2");
        }
        
        if (cluoffset < 0 || cluoffset >= mdisk.mdiskInfo.mclustersize) {
            throw new HsdException(0, "deleteDirEntry; f2.1");
        }

        if ((entrylen % (Integer.SIZE * 2)) != 0) {
            throw new HsdException(0, "deleteDirEntry bad argu 1");
        }
        // Between 1 and 6 entries may be removed, e.g. entrylen 128 gives 2.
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

        // Sent as an entry index, e.g. cluoffset 192 gives 3.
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
        for (i = 0; i < pbcmd.length; i++) {
            pbcmd[i] = 0;
        }
        // Changes the caller's first entry byte in place: the low nibble is kept and bit 7 is set
        // only when closing, e.g. 0x35 becomes 0x85 on close, 0x05 otherwise.
        if (isclosefile) {
            pbentries[0] &= 0x0000000F;
            pbentries[0] |= 0xFFFFFF80;
        } else {
            pbentries[0] &= 0x0000000F;
        }
        fillRdHeaderInfo(pbcmd, dircluster, cluoffset,
                hasEntrydata, fileid, pbentries, entrieslen, false);
        // Record-only write: no clusters, types or data are passed.
        writeDirOrData(true, false, pbcmd, null, 0, (byte) 0, null);
    }

    // writes clusters that all share the same data type
    public void directWriteSameData(int fileid, int[] pclusters,
            int clusteroffset, int writeclusters, byte datatype,
            byte[] pbwritebuf, int bufoff, int writebuflen) throws HsdException {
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
        // Cleared first because writeDirOrData writes only the header and descriptor fields into
        // this buffer.
        for (k = 0; k < mdisk.m_pbCmndBuffer.length; k++) {
            mdisk.m_pbCmndBuffer[k] = 0;
        }

        // Only three type entries are set here, while writeDirOrData reads one entry per cluster.
        mdisk.m_pbdatatype[0] = datatype;
        mdisk.m_pbdatatype[1] = datatype;
        mdisk.m_pbdatatype[2] = datatype;

        // The data is placed at 512, where writeDirOrData's length and apdulen expect it (34 + 7 +
        // 471).
        System.arraycopy(pbwritebuf, bufoff, mdisk.m_pbCmndBuffer, 512, mdisk.m_clustersize * writeclusters);
        // file id follows the command header
        int offset = 41;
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

}
