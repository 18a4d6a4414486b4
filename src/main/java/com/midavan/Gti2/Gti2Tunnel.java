/*
 * Exchanges command APDUs and their replies with a device through a native GtiLib channel, which
 * open or openEx must first open on an SD-card path. Both then run checkFwVer, whose reply sets
 * mFwSupportDigest and mFwSupportCryptoTunnel. Those flags decide whether writeApdu and
 * readApduResponse use plain native calls or digest-protected ones: the command carries the first
 * 16 bytes of a SHA-256 over its data, each reply is checked the same way, and a mismatch (error
 * code 99) is retried up to ten times. A second path, enabled only by mEnableInterleave, packs a
 * command behind a 34-byte header (32 signature and control bytes plus a big-endian length) and
 * moves it in 512-byte sector segments at file offsets, optionally mixed with ordinary file
 * traffic through InterleaveAccess and AccessNode settings. Buffers are allocated once per
 * instance and reused by every call, so arrays handed back, such as the ATR, change on the next
 * call.
 */
package com.midavan.Gti2;

import android.util.Log;

import com.midavan.common.MyUtility;
import com.midavan.common.MidavanTunnelException;
import com.midavan.gtijni.GtiLib;
import com.midavan.sha.SHA256Digest;

import java.io.File;
import java.io.RandomAccessFile;

public class Gti2Tunnel
{
	/**
	 * Sector size in bytes; segment lengths are counted in these units, and overlay digests sit
	 * just below offset 512.
	 */
	final public static int kSectorAlign = 512;
	/**
	 * 478 is the number of payload bytes that fit in the first 512-byte sector after the 34-byte
	 * header; commands longer than this get a second digest over the bytes past this point.
	 */
	final public static int kGtiCmdAlignShift = 512-34;
	final public static int mMaxtry = 100;
	/**
	 * Distance back from the 478 boundary (512 for overlay buffers) where the digest of the bytes
	 * after the boundary is stored.
	 */
	final public static int kDigest111Shift = 32;
	/**
	 * Distance back from the same boundary where the digest of the first 478 bytes is stored.
	 */
	final public static int kDigest222Shift = 16;
	
	final private int mCurrentSwVersion = 1;
	final private int mSupportFwVersion = 77;
	/**
	 * Native channel; every open, close, read and write goes through it, and getLastErrmsg reads
	 * its last error text.
	 */
	private GtiLib mgti;
	/**
	 * Fixed at 32 bytes; resetCard zero-fills it, copies the reply in and returns this same array.
	 */
	private byte[] m_pbCurrAtr;// ATR from resetCard
	
	/**
	 * Shared 65536-byte response buffer used by the vendor-command helpers, getFlashID, resetCard
	 * and checkFwVer; each call overwrites it.
	 */
	byte[] mpbrespbuf;
	/**
	 * Scratch copy for writeProtectApdu; its length minus 34, which is 33246, is the largest
	 * command length the digest paths accept.
	 */
	byte[] mpbwritebuf;
	private SHA256Digest mDigest;
	/**
	 * Holds the full 32-byte SHA-256 output; only its first 16 bytes are then used or compared.
	 */
	private byte[] mpbtmpdigest;
	private byte[] mpbrespDigest;
	private byte[] mpbwriteDigest;
	/**
	 * Set after a successful native open and cleared after a successful close; open and openEx
	 * close first when it is still set.
	 */
	private boolean mneedCloseGti;
	private boolean mHasNormalAccess;
	/**
	 * Eleven node slots; index 1 carries the packed GTI write and indexes 4 and 8 the GTI read
	 * buffer. allocNodes must fill the slots before setInterleavingNodes copies into them.
	 */
	private AccessNode[] mpinterleavingNodes;
	private InterleaveAccess minterleaveAccess;
	private byte[] mpbNormalWritebuf;
	private byte[] mpbNormalReadbuf;
	private byte[] mpbGtiWritebuf;
	private byte[] mpbGtiReadbuf;
	/**
	 * Largest outerLoop of each of the three node groups defined by InterleaveAccess.
	 */
	private int[] mpsubmaxloops;
	
	/**
	 * Set only by checkFwVer, from byte 20 of its reply; it chooses between the plain and the
	 * digest-protected native read and write calls.
	 */
	private boolean mFwSupportDigest;
	/**
	 * Guards every interleave method, each of which throws while it is false; the constructor
	 * leaves it false.
	 */
	private boolean mEnableInterleave;
	public static String normalPrefix = "/interleave/";
    /**
     * 0 or 1, from byte 21 of the checkFwVer reply; passed as the last argument to every native
     * read and write.
     */
    private int mFwSupportCryptoTunnel;	
	
	
	/**
	 * Allocates every buffer once and opens no native channel, so open or openEx must be called
	 * before any transmit.
	 */
	public Gti2Tunnel()
	{		
		mgti = new GtiLib();
		m_pbCurrAtr = new byte[32];
		
		mpbrespbuf = new byte[65536];
		mpbwritebuf = new byte[33280];
		mDigest = new SHA256Digest();
		mpbtmpdigest = new byte[32];
		mpbrespDigest = new byte[16];
		mpbwriteDigest = new byte[16];
		mneedCloseGti = false;
		mpinterleavingNodes = new AccessNode[11];
		minterleaveAccess = new InterleaveAccess(this);
		mpbNormalWritebuf = new byte[65536];
		mpbNormalReadbuf = new byte[65536];
		mpbGtiWritebuf = new byte[65536];
		mpbGtiReadbuf = new byte[65536];
		mpsubmaxloops = new int[3];
		mFwSupportDigest = false;
		mEnableInterleave = false;
	    mFwSupportCryptoTunnel = 0;
		
		mEnableInterleave = false;
	}
	
	/**
	 * Opens the native channel on a path given by the caller, normalised to end in SIF/, then runs
	 * checkFwVer and returns the normalised path; for example '/sd' becomes '/sd/SIF/' while
	 * '/sd/SIF' becomes '/sd/SIF/'.
	 */
	public final String openEx(String sdpath) throws MidavanTunnelException
	{
		try
		{
			if (mEnableInterleave) allocNodes(mpinterleavingNodes);
			// Reopening closes the previous handle first; a failure there is wrapped by the catch
			// below like any other failure.
			if (mneedCloseGti)	close();
			
			if (!sdpath.endsWith("SIF")) sdpath += "/SIF";
			sdpath += "/";
			// The native call takes the path as ASCII bytes plus an explicit length.
			byte[] pbname = sdpath.getBytes("ASCII");
			int namelen = pbname.length;
			
			int ret = mgti.openExGti(pbname, namelen);
			if (0 != ret)
				throw new MidavanTunnelException(String.format(
						"Gti2Tunnel openEx f1 ret=%d errmsg=%s path=%s len=%d ",
						ret, getLastErrmsg(), sdpath, namelen));
			mneedCloseGti = true;
		}
		catch (Exception ex)
		{
			// Every failure, including the exception thrown above for a non-zero native result, is
			// rewrapped with the f5 prefix.
			throw new MidavanTunnelException("Gti2Tunnel.openEx f5 "
					+ ex.toString(), 0);
		}
		
		// Runs outside the try, so its exception reaches the caller as it is thrown; the
		// capability flags it sets apply to all later transfers.
		checkFwVer();
		
		return sdpath;
	}
	
	/**
	 * Finds the SD path from the white list, falling back to the external SD path. It prepares
	 * gti.bin in the app directory for SDK type 1 or higher, initialises the native layer with the
	 * app path, opens the channel and runs checkFwVer, then returns the SD path it found.
	 */
	public final String open(String[] white_list, int dwSDKType, String strAppPath) throws MidavanTunnelException
	{
		String sdpath;
		try
		{
			if (mEnableInterleave) allocNodes(mpinterleavingNodes);
			if (mneedCloseGti)	close();
			
			byte[] pbname = MyUtility.scanEcomWhiteList(white_list, false);
			// If this fallback also yields null, the next line fails and the catch below reports
			// it as f5.
			if (pbname == null)	pbname = MyUtility.scanExternalSdPath(false);			
			int namelen = pbname.length;
			sdpath = new String(pbname, "ASCII");
			
			Log.d("Gti2Tunnel", "apppath: " + strAppPath);

			// gti.bin is prepared only for SDK type 1 or higher with a real app directory; with
			// the root path '/' the type is forced to 0 instead.
			if (dwSDKType >= 1 && !strAppPath.equals("/"))
			{
				try
				{
					File app_dir = new File(strAppPath);
					if(!app_dir.exists())
					{
						// The inner catch below intercepts this and reports it as the gti.bin
						// write failure, not with this message.
						throw new MidavanTunnelException("app's directory not exist", 0);
					}
					File f = new File(strAppPath, "gti.bin");
					if(!f.exists())
					{
						// A new gti.bin is filled with 65536 zero bytes and synced to storage; an
						// existing file is left as it is, whatever its size.
						byte byTmp[] = new byte[65536];  
						f.createNewFile();
						RandomAccessFile RfileRandomFile = new RandomAccessFile(f, "rw");
						try
						{
							RfileRandomFile.write(byTmp, 0, 65536);
							RfileRandomFile.getFD().sync();
						}
						catch (Exception ex)
						{
							// On a failed write or sync, the half-written file is closed and
							// deleted, so the next call creates it again instead of finding a
							// short file.
							RfileRandomFile.close();
							f.delete();
							throw ex;
						}
						RfileRandomFile.close();
					}
				}
				catch (Exception e)
				{
					throw new MidavanTunnelException("write data to gti.bin failed", 0);
				}
			}
			else if (dwSDKType >= 1)
				dwSDKType = 0;
			// The app path gets a trailing slash and is sent as bytes in the platform default
			// charset, unlike the ASCII SD path.
			mgti.initGti(dwSDKType, (strAppPath+"/").getBytes(), (strAppPath+"/").getBytes().length);
			int ret = mgti.openExGti(pbname, namelen);
			
			if (0 != ret)
				throw new MidavanTunnelException(String.format(
						"Gti2Tunnel open f1 ret=%d errmsg=%s path=%s len=%d ",
						ret, getLastErrmsg(), sdpath, namelen));
			mneedCloseGti = true;
		}
		catch (Exception ex)
		{
			throw new MidavanTunnelException("Gti2Tunnel open f5 "
					+ ex.toString(), 0);
		}
		
		checkFwVer();
		
		return sdpath;
	}
	
	/**
	 * Runs the same path discovery and gti.bin preparation as open, then asks the native layer to
	 * test access to both paths. It opens no channel, changes no field and does not run
	 * checkFwVer. Native results 46, 47 and 48 get specific messages; any other non-zero result
	 * gets the native error text.
	 */
	public final void oDirectCheck(String[] white_list, int dwSDKType, String strAppPath) throws MidavanTunnelException
	{
		String sdpath;
		try
		{
			byte[] pbname = MyUtility.scanEcomWhiteList(white_list, false);
			if (pbname == null)	pbname = MyUtility.scanExternalSdPath(false);			
			int namelen = pbname.length;
			sdpath = new String(pbname, "ASCII");
			
			Log.d("Gti2Tunnel", "apppath: " + strAppPath);

			if (dwSDKType >= 1 && !strAppPath.equals("/"))
			{
				try
				{
					File app_dir = new File(strAppPath);
					if(!app_dir.exists())
					{
						throw new MidavanTunnelException("app's directory not exist", 0);
					}
					File f = new File(strAppPath, "gti.bin");
					if(!f.exists())
					{
						byte byTmp[] = new byte[65536];  
						f.createNewFile();
						RandomAccessFile RfileRandomFile = new RandomAccessFile(f, "rw");
						try
						{
							RfileRandomFile.write(byTmp, 0, 65536);
							RfileRandomFile.getFD().sync();
						}
						catch (Exception ex)
						{
							RfileRandomFile.close();
							f.delete();
							throw ex;
						}
						RfileRandomFile.close();
					}
				}
				catch (Exception e)
				{
					throw new MidavanTunnelException("write data to gti.bin failed", 0);
				}
			}
			else if (dwSDKType >= 1)
				dwSDKType = 0;
			int ret = mgti.oDirectCheck(dwSDKType, (strAppPath+"/").getBytes(), (strAppPath+"/").getBytes().length, pbname, namelen);
			
			
			if(46 == ret)
				throw new MidavanTunnelException(String.format(
						"Gti2Tunnel open f1 ret=%d errmsg=open file failed(O_DIRECT) path=%s len=%d ",
						ret, sdpath, namelen));
			else if(47 == ret)
				throw new MidavanTunnelException(String.format(
						"Gti2Tunnel open f1 ret=%d errmsg=read file failed(O_DIRECT) path=%s len=%d ",
						ret, sdpath, namelen));
			else if(48 == ret)
				throw new MidavanTunnelException(String.format(
						"Gti2Tunnel open f1 ret=%d errmsg=open write file permission denied path=%s len=%d ",
						ret, sdpath, namelen));
			else if (0 != ret)
			{
				throw new MidavanTunnelException(String.format(
						"Gti2Tunnel open f1 ret=%d errmsg=%s path=%s len=%d ",
						ret, getLastErrmsg(), sdpath, namelen));
			}
		}
		catch(MidavanTunnelException ex)
		{
			// Exceptions from the check itself are rewrapped with f6; anything else, such as a
			// null path from the scans, is rewrapped with f5.
			throw new MidavanTunnelException("Gti2Tunnel check f6 "
					+ ex.toString(), 0);
		}
		catch (Exception ex)
		{
			throw new MidavanTunnelException("Gti2Tunnel check f5 "
					+ ex.toString(), 0);
		}
	}
	
	/**
	 * Throws if the native close fails and leaves mneedCloseGti set, so a later open tries the
	 * close again.
	 */
	public final void close() throws MidavanTunnelException
	{
		if (null == mgti)
			throw new MidavanTunnelException("Gti2Tunnel close f0", 0);
		
		int ret = mgti.closeGti();
		if (0 != ret)
			throw new MidavanTunnelException(String.format(
					"Gti2Tunnel close f1 ret=%d errmsg=%s \n", ret,
					getLastErrmsg()));
		mneedCloseGti = false;
	}
	/**
	 * Closes only the InterleaveAccess files; the native channel stays open.
	 */
	public final void closeNormalFiles() throws Exception
	{
		minterleaveAccess.close();
	}
	
	/**
	 * Sends vendor command 8, reads up to 33280 bytes of reply into the shared response buffer and
	 * converts them through MyUtility.byteToIntData, using a 64-int scratch array.
	 */
	public final String getFlashID(int nFileDescriptor) throws MidavanTunnelException
	{
		byte[] pbresp = mpbrespbuf;
		int[] pbuflens = new int[2];
		pbuflens[0] = 33280;
		sendVendorCmndAndReadResponse(8, pbresp, pbuflens);
		
		int[] pdest = new int[64];
		String strFlashID;
		strFlashID = MyUtility.byteToIntData(pbresp, pbuflens[0], pdest, 64, pbuflens[0]);
		
		return strFlashID;
	}

	/**
	 * Sends vendor command 1, then reads the reply to vendor command 2 as the ATR. A reply over 32
	 * bytes is rejected; a shorter one is zero-padded to 32, so a 19-byte ATR leaves bytes 19 to
	 * 31 at zero. The returned array is the m_pbCurrAtr field, which the next call overwrites.
	 */
	public final byte[] resetCard(int nFileDescriptor) throws MidavanTunnelException
	{
		byte[] pbresp = mpbrespbuf;
		int[] pbuflens = new int[2];
		pbuflens[0] = pbresp.length;
		
		sendVendorCmnd(1);// reset card
		pbuflens[0] = 33280;
		sendVendorCmndAndReadResponse(2, pbresp, pbuflens);// get ATR
		
		if (pbuflens[0] > m_pbCurrAtr.length)
			throw new MidavanTunnelException("bad atr len, : "
					+ Integer.toString(pbuflens[0]), 0);
		else
		{
			for (int k = 0; k < m_pbCurrAtr.length; ++k)
				m_pbCurrAtr[k] = 0;
			System.arraycopy(pbresp, 0, m_pbCurrAtr, 0, pbuflens[0]);
		}
		
		return m_pbCurrAtr;
	}
	
	/**
	 * Sends one 5-byte vendor command and reads its reply into the shared buffer without checking
	 * the status, so only transport failures throw.
	 */
	public void sendVendorCmnd(int cmndId) throws MidavanTunnelException
	{
		byte[] pbcmd = new byte[5];
		byte[] pbresp = mpbrespbuf;
		int[] pbuflen = new int[2];
		pbuflen[0] = pbresp.length;
		if (!getVendorCmdApdu(cmndId, pbcmd, pbcmd.length))
			throw new MidavanTunnelException("getVendorCmdApdu fail ", 0);
		
		int timeOutMode = 10;
		int apdutype = 1;
		writeApdu(pbcmd, pbcmd.length, apdutype);
		readApduResponse(pbresp, pbuflen, timeOutMode);
	}
	
	/**
	 * With needck, the reply must pass isSuccessResponse. The data bytes before the last two are
	 * returned in mymsg[0] as signed decimal values joined with no separator, so bytes 0x01 and
	 * 0xFE give '1-2'.
	 */
	public void sendVendorCmnd(int cmndId, String mymsg[], boolean needck) throws MidavanTunnelException
	{
		if (null == mymsg)
			throw new MidavanTunnelException("bad argu", 0);
		
		byte[] pbcmd = new byte[5];
		byte[] pbresp = mpbrespbuf;
		int[] pbuflens = new int[2];
		pbuflens[0] = pbresp.length;
		if (!getVendorCmdApdu(cmndId, pbcmd, pbcmd.length))
			throw new MidavanTunnelException("getVendorCmdApdu fail", 0);
		
		int timeOutMode = 10;
		int apdutype = 1;
		writeApdu(pbcmd, pbcmd.length, apdutype);
		readApduResponse(pbresp, pbuflens, timeOutMode);
		if (needck && !MyUtility.isSuccessResponse(pbresp, pbuflens[0]))
		{
			int len = pbuflens[0];
			throw new MidavanTunnelException(String.format(
					"!0x9000 sendVendorCmnd f5 SW12=%x %x ", pbresp[len - 2],
					pbresp[len - 1]));
		}
		
		pbuflens[0] -= 2;// without status code
		mymsg[0] = "";
		int len = pbuflens[0];
		for (int k = 0; k < len; ++k)
		{
			String s = mymsg[0];
			mymsg[0] = s + pbresp[k];
		}
	}
	
	/**
	 * The caller must set pbuflen[0] to between 1 and 33280 before the call; afterwards the code
	 * here treats pbuflen[0] as the reply length.
	 */
	public void sendVendorCmndAndReadResponse(int cmndId, byte[] pbRespData, int[] pbuflen) throws MidavanTunnelException
	{
		if (pbRespData == null || pbuflen == null)
			throw new MidavanTunnelException("bad argu", 0);
		else if (pbuflen[0] > 33280 || pbuflen[0] == 0)
			throw new MidavanTunnelException("bad argu", 0);
		
		byte[] pbcmd = new byte[5];
		if (!getVendorCmdApdu(cmndId, pbcmd, pbcmd.length))
			throw new MidavanTunnelException("getVendorCmdApdu fail", 0);

		int timeOutMode = 10;
		int apdutype = 1;
		writeApdu(pbcmd, pbcmd.length, apdutype);
		readApduResponse(pbRespData, pbuflen, timeOutMode);
	}
	
	/**
	 * Sends an overlay buffer built by the caller (34-byte header plus payload) through
	 * writeApduOverlayCmnd, then reads the reply. cmdlen plus the 34-byte header must fit in 33280
	 * bytes, so cmdlen can be at most 33246; a timeOutMode of 0 and an empty reply are rejected.
	 */
	public void transmitOverlay(byte[] pbapdu, int cmdlen, byte[] pbresp, int[] pbuflen, int timeOutMode, int apdutype) throws MidavanTunnelException
	{
		if (pbapdu == null || pbresp == null || pbuflen == null)
			throw new MidavanTunnelException("bad argu", 0);
		else if (timeOutMode == 0)
			throw new MidavanTunnelException("bad argu", 0);
		
		else if (33280 < cmdlen + 34)
			throw new MidavanTunnelException("transmitOverlay f0", 0);
		
		writeApduOverlayCmnd(pbapdu, cmdlen, apdutype);
		readApduResponse(pbresp, pbuflen, timeOutMode);
		if (0 == pbuflen[0])
			throw new MidavanTunnelException("transmitAndGetResponse bad len ", 0);
	}

	/**
	 * The reply is not status-checked here; it only has to be non-empty.
	 */
	public void transmitAndGetResponse(byte[] pbapdu, int cmdlen, byte[] pbresp, int[] pbuflen, int timeOutMode, int apdutype) throws MidavanTunnelException
	{
		if (pbapdu == null || pbresp == null || pbuflen == null)
			throw new MidavanTunnelException("bad argu", 0);
		else if (timeOutMode == 0)
			throw new MidavanTunnelException("bad argu", 0);
		
		writeApdu(pbapdu, cmdlen, apdutype);
		readApduResponse(pbresp, pbuflen, timeOutMode);
		if (0 == pbuflen[0])
			throw new MidavanTunnelException("transmitAndGetResponse bad len ", 0);
	}
	
	/**
	 * With needcheck, a reply that fails isSuccessResponse throws with its last two bytes in hex
	 * and the first 32 reply bytes appended.
	 */
	public void transmitAndGetResponseEx(byte[] pbapdu, int cmdlen, byte[] pbresp, int[] pbuflen, int timeOutMode, int apdutype, boolean needcheck) throws MidavanTunnelException
	{
		if (pbapdu == null || pbresp == null || pbuflen == null)
			throw new MidavanTunnelException("bad argu", 0);
		else if (timeOutMode == 0)
			throw new MidavanTunnelException("bad argu", 0);
		
		writeApdu(pbapdu, cmdlen, apdutype);
		readApduResponse(pbresp, pbuflen, timeOutMode);
		if (0 == pbuflen[0])
			throw new MidavanTunnelException("transmitAndGetResponseEx bad len ", 0);
		else if (needcheck && !MyUtility.isSuccessResponse(pbresp, pbuflen[0]))
		{
			StringBuilder hexstrb = new StringBuilder(580);
			hexstrb.append(String.format(
					"transmitAndGetResponseEx fail SW12=%02X %02X ",
					pbresp[pbuflen[0] - 2], pbresp[pbuflen[0] - 1]));
			hexstrb.append(" data= ");
			MyUtility.bytesToHexString(hexstrb, pbresp, 32);
			throw new MidavanTunnelException(hexstrb.toString(), 0);
		}
	}
	
	/**
	 * Reads a reply without sending anything, always through the plain native read (flag 0), even
	 * when the firmware supports digests, so no digest is checked or stripped.
	 */
	public void readResponse(byte[] pbresp, int[] pbuflen) throws MidavanTunnelException
	{
		int timeOutMode = 10;
		int ret = mgti.readGtiResponse(pbresp, pbuflen, timeOutMode, 0, mFwSupportCryptoTunnel);
		if (0 != ret)
			throw new MidavanTunnelException(String.format(
					" readResponse f9 ret=%d errmsg=%s \n", ret, getLastErrmsg()));
		
		if (0 == pbuflen[0])
			throw new MidavanTunnelException("readResponse bad len ", 0);
	}
	
	/**
	 * Copies the 5-byte header for a vendor command from Gti2Common.m_pbVendorCmnds; ids outside 0
	 * to 9, a null buffer or a buflen of zero return false instead.
	 */
	private boolean getVendorCmdApdu(int cmndId, byte[] pbapdu, int buflen)
	{
		boolean bOK = false;
		if ((cmndId == 10 && buflen < 7)
				|| cmndId < 0
				|| cmndId > 9
				|| null == pbapdu
				|| 0 == buflen)
			bOK = false;
		else
		{
			System.arraycopy(Gti2Common.m_pbVendorCmnds[cmndId], 0, pbapdu, 0,
					5);
			bOK = true;
		}
		return bOK;
	}
	
	/**
	 * Queries firmware capabilities with a 9-byte command: the 5-byte header of vendor command 4
	 * with its length byte set to 4, followed by four payload bytes. It goes through writeApdu, so
	 * the digest path is already used when an earlier query turned mFwSupportDigest on.
	 */
	public void checkFwVer() throws MidavanTunnelException
	{
		byte[] pbcmd = new byte[12];
		if (pbcmd == null)
			throw new MidavanTunnelException("checkFwVer new fail", 0);
		else if (!getVendorCmdApdu(4, pbcmd, 5))
			throw new MidavanTunnelException("checkFwVer f0 ", 0);

		try
		{
			pbcmd[4] = 4;// payload len

			pbcmd[5] = 0;
			pbcmd[6] = 1;
			pbcmd[7] = 0; pbcmd[8] = 0x4D;
			
			// Nine bytes: the 5-byte header plus the 4 payload bytes written above.
			writeApdu(pbcmd, 9, 1);
			
			byte[] pbresp = mpbrespbuf;
			int[] pbuflens = new int[2];
			pbuflens[0] = pbresp.length;
			readApduResponse(pbresp, pbuflens, 10);
			
			// firmware capability flags: digest at byte 20, crypto tunnel at byte 21
			if (1 == pbresp[20])
			{
				mFwSupportDigest = true;
			}
			else mFwSupportDigest = false;
			
			if (1 == pbresp[21]) 
				mFwSupportCryptoTunnel = 1;
			else
				mFwSupportCryptoTunnel = 0;
			
			Log.d("Gti2Tunnel", "checkFwVer mFwSupportCryptoTunnel: " + mFwSupportCryptoTunnel);
			// Both flags are stored before this status check, so they change even when the reply
			// then fails and this method throws.
			if (!MyUtility.isSuccessResponse(pbresp, pbuflens[0]))
			{
				StringBuilder hexstrb = new StringBuilder(580);
				hexstrb.append(String.format(
						"checkFwVer fail SW12=%02X %02X ",
						pbresp[pbuflens[0] - 2], pbresp[pbuflens[0] - 1]));
				hexstrb.append(" data= ");
				MyUtility.bytesToHexString(hexstrb, pbresp, 32);
				throw new MidavanTunnelException(hexstrb.toString(), 0);
			}
		}
		catch (Exception ex)
		{
			// Any failure, including the status failure built just above, is rewrapped once more
			// with the 'checkFwVer fail ex=' prefix.
			throw new MidavanTunnelException("checkFwVer fail ex="
					+ ex.toString(), 0);
		}
	}

	public String getLastErrmsg()
	{
		return mgti.getErrmsg();
	}
	
	/**
	 * Writes the first 16 bytes of the SHA-256 over pbdata[offset, offset+datalen) into pbdigest,
	 * which must hold at least 16 bytes; data shorter than 2 bytes is rejected. Uses the shared
	 * mDigest and mpbtmpdigest, so the previous result there is lost.
	 */
	public void hashGtiWriteData(byte[] pbdata, int offset, int datalen, byte[] pbdigest) throws MidavanTunnelException
	{
		if (mDigest == null || mpbtmpdigest == null)
			throw new MidavanTunnelException("hashGtiWriteData bad ptr f0", 0);
		else if (pbdata == null || datalen < 2 || pbdigest == null)
			throw new MidavanTunnelException("hashGtiWriteData bad data f1", 0);
				
		for (int k = 0; k < mpbtmpdigest.length; ++k)
			mpbtmpdigest[k] = 0;
		
		mDigest.reset();
		mDigest.update(pbdata, offset, datalen);
		mDigest.doFinal(mpbtmpdigest, 0);
		
		// keep the first 16 bytes of the SHA-256 digest
		for (int k = 0; k < 16; ++k)
			pbdigest[k] = mpbtmpdigest[k];
	}

	/**
	 * Firmware with digest support gets writeProtectApdu; otherwise the command goes to the native
	 * layer as is, with 0 as the fourth argument where the protected path passes 1.
	 */
	public void writeApdu(byte []pbcmd,int cmdlen, int apdutype) throws MidavanTunnelException
	{
		if (mFwSupportDigest)
		{
			writeProtectApdu(pbcmd, cmdlen, apdutype);
		}
		else
		{
			int ret = mgti.writeGtiCmd(pbcmd, cmdlen, apdutype, 0, mFwSupportCryptoTunnel);
			if (0 != ret)
				throw new MidavanTunnelException(String.format(
						" writeApdu.writeGtiCmd f0 ret=%d errmsg=%s \n", ret,
						getLastErrmsg()));
		}
	}

	/**
	 * In digest mode, reads and verifies the reply, then subtracts the 16 digest bytes from
	 * presplen[0], so an 18-byte reply reports 2. A MidavanTunnelException with code 99 is
	 * retried, and since readProtectResponse uses the native result as that code, a native 99 is
	 * retried too. Ten failed tries throw f2; any other error ends the loop at once.
	 */
	public void readApduResponse(byte[] pbresp, int[] presplen, int timeout) throws MidavanTunnelException
	{
		if (mFwSupportDigest)
		{
			int loop = 0;
			while(loop < 10)
			{
				try
				{
					if (!readProtectResponse(pbresp, presplen, timeout))
						throw new MidavanTunnelException(String.format(
								" readApduResponse f1 readProtectResponse fail \n"));
					presplen[0] -= 16;
					
					break;
				}
				catch(MidavanTunnelException ex)
				{
					// 99: digest mismatch, retry
					if(99 == ex.m_errorCode)
						loop++;
					else
						throw ex;
				}
				catch (Exception ex)
				{
					throw new MidavanTunnelException(String.format(
							" readApduResponse f3 readProtectResponse fail, msg: %s\n", ex.getMessage()));
				}
			}
			
			if(loop>= 10)
				throw new MidavanTunnelException(String.format(
						" readApduResponse f2 readProtectResponse retry=%d  \n", loop));
		}
		else
		{
			int ret = mgti.readGtiResponse(pbresp, presplen, timeout, 0, mFwSupportCryptoTunnel);
			if (0 != ret)
				throw new MidavanTunnelException(String.format(
						" dwReadResponse f0 ret=%d errmsg=%s \n",
						ret, getLastErrmsg()));
		}
	}
	
	/**
	 * Reads from file position 0 with readPartial, then parses the 34-byte header in place. Every
	 * call that does not throw returns 0; a busy reply shows only as presplen[0] set to 0, after a
	 * 50 ms pause. All errors, MidavanTunnelException included, come out as RuntimeException.
	 */
	public int readGti(byte[] pbresp, int[] presplen, int timeout, boolean isdigestresp) throws MidavanTunnelException
	{
		int ret = 0;
		try
		{
			ret = mgti.readPartial(0, pbresp, 0, presplen);
			if (0 != ret)
				throw new MidavanTunnelException(String.format(
						" readGti f200 ret=%d errmsg=%s \n",
						ret, getLastErrmsg()));
			

			ret = parseInterleaveResponse(pbresp, presplen, isdigestresp);
			if (28 == ret)// firmware busy
			{
				Thread.sleep(50L);
			}
			
			ret = 0;
		}
		catch (Exception ex)
		{
			throw new RuntimeException("readGti f99 " + ex.toString());
		}
		
		return ret;
	}
	
	/**
	 * Overlay counterpart of writeApdu: the buffer already holds the header, and firmware with
	 * digest support gets writeProtectOverlayApdu.
	 */
	public void writeApduOverlayCmnd(byte []pbcmd,int cmdlen, int apdutype) throws MidavanTunnelException
	{
		if (mFwSupportDigest)
		{
			writeProtectOverlayApdu(pbcmd, cmdlen, apdutype);
		}
		else
		{
			int ret = mgti.writeGtiApduOverlayCmnd(pbcmd, cmdlen, apdutype, 0, mFwSupportCryptoTunnel);
			if (0 != ret)
				throw new MidavanTunnelException(String.format(
						" dwWriteApduOverlayCmnd f0 ret=%d errmsg=%s \n", ret,
						getLastErrmsg()));
		}
	}

	/**
	 * Copies the command into mpbwritebuf, adds truncated SHA-256 digests and sends it with the
	 * digest flag set. Commands up to 445 bytes get one digest appended right after the data, so a
	 * 9-byte command is sent as 25 bytes. Commands of 446 to 478 bytes are rejected; longer ones
	 * get two digests inside the first 478 bytes and are sent 16 bytes longer.
	 */
	public void writeProtectApdu(byte []pbcmd,int gticmdlen, int apdutype) throws MidavanTunnelException
	{
		if (pbcmd == null || gticmdlen < 2 || gticmdlen > mpbwritebuf.length - 34)
			throw new MidavanTunnelException(String.format(
					" writeProtectApdu f0 \n"));
		
		byte[] pbstream = mpbwritebuf;
		
		for (int k = 0; k < pbstream.length; ++k)
			pbstream[k] = 0;

		byte[] pbdigest = mpbwriteDigest;
		for (int k = 0; k < pbdigest.length; ++k)
			pbdigest[k] = 0;
		
		System.arraycopy(pbcmd, 0, pbstream, 0, gticmdlen);// work on a copy, the caller's buffer stays unchanged

		int digestedLen = 0;
		// Example for gticmdlen 1000: bytes 0 to 477 are hashed and that digest is stored at 462
		// to 477; then bytes 478 to 999 (522 bytes) are hashed and that digest is stored at 446 to
		// 461; 1016 bytes are sent.
		if (gticmdlen > kGtiCmdAlignShift)
		{
			// hash the first 478 bytes
			hashGtiWriteData(pbstream, 0, kGtiCmdAlignShift, pbdigest);
			System.arraycopy(pbdigest, 0, pbstream, kGtiCmdAlignShift - kDigest222Shift, 16);
			// next, hash the rest of the payload
			for (int k = 0; k < pbdigest.length; ++k)
				pbdigest[k] = 0;
			hashGtiWriteData(pbstream, kGtiCmdAlignShift, gticmdlen - kGtiCmdAlignShift, pbdigest);
			System.arraycopy(pbdigest, 0, pbstream, kGtiCmdAlignShift - kDigest111Shift, 16); 
			digestedLen = gticmdlen + kDigest222Shift;
		}
		else
		{
			// just 1 digest
			if (gticmdlen >= kGtiCmdAlignShift - kDigest111Shift)
				throw new MidavanTunnelException(String.format(
						"writeProtectApdu f6 cmdlen=%d too long \n", gticmdlen));
			final int digestshift = 16;
			hashGtiWriteData(pbstream, 0, gticmdlen, pbdigest);
			System.arraycopy(pbdigest, 0, pbstream, (gticmdlen), digestshift);
			digestedLen = gticmdlen + digestshift;
		}

		int ret = mgti.writeGtiCmd(pbstream, digestedLen, apdutype, 1, mFwSupportCryptoTunnel);
		if (0 != ret)
			throw new MidavanTunnelException(String.format(
					" writeProtectApdu f0 ret=%d errmsg=%s \n", ret,
					getLastErrmsg()));
	}

	// pbapdubuff: 34 bytes GTI header followed by the payload; gticmdlen: payload length
	public void writeProtectOverlayApdu(byte []pbapdubuff,int gticmdlen, int apdutype) throws MidavanTunnelException
	{
		if (pbapdubuff == null || gticmdlen < 2 || gticmdlen > mpbwritebuf.length - 34)
			throw new MidavanTunnelException(String.format(
					" writeProtectApdu f0 \n"));
		
		
        byte[] pbdigest = mpbwriteDigest;
		for (int k = 0; k < pbdigest.length; ++k)
			pbdigest[k] = 0;

		if (gticmdlen > kGtiCmdAlignShift)
		{
			int firstlen = kGtiCmdAlignShift;
			
			hashGtiWriteData(pbapdubuff, 34, firstlen, pbdigest);
			System.arraycopy(pbdigest, 0, pbapdubuff, kSectorAlign-kDigest222Shift, 16);
			int secondlen = gticmdlen- firstlen;
			// For gticmdlen 1502, secondlen is 1024 and bytes 512 to 1535 are hashed; 1500 would
			// leave 1022 and throw.
			if((secondlen % kSectorAlign) != 0)
				throw new MidavanTunnelException(String.format(
						" writeProtectOverlayApdu f1 len=%d not align 512 \n", secondlen));
			// next, hash the rest of the payload
			for (int k = 0; k < pbdigest.length; ++k)
				pbdigest[k] = 0;
			hashGtiWriteData(pbapdubuff, kSectorAlign, secondlen, pbdigest);

			System.arraycopy(pbdigest, 0, pbapdubuff, kSectorAlign - kDigest111Shift, 16);
		}
		else
		{
			if (gticmdlen >= kGtiCmdAlignShift - kDigest111Shift)
				throw new MidavanTunnelException(String.format(
						"writeProtectOverlayApdu f6 cmdlen=%d too long \n", gticmdlen));
			hashGtiWriteData(pbapdubuff, 34, gticmdlen, pbdigest);
			System.arraycopy(pbdigest, 0, pbapdubuff, 34+gticmdlen, 16);
		}
		

		int ret = mgti.writeGtiApduOverlayCmnd(pbapdubuff, gticmdlen, apdutype, 1, mFwSupportCryptoTunnel);
		if (0 != ret)
			throw new MidavanTunnelException(String.format(
					" writeProtectApdu f9 ret=%d errmsg=%s \n", ret, getLastErrmsg()));
	}
	
	// the last 16 bytes of the response are the digest of the data before them
	private void checkGtiResponseData(byte[] pbresp, int offset, int gtiresplen) throws MidavanTunnelException
	{
		if (mDigest == null || mpbtmpdigest == null)
			throw new MidavanTunnelException("checkGtiResponseData bad ptr f0", 0);
		else if (pbresp == null || gtiresplen < 2)
			throw new MidavanTunnelException("checkGtiResponseData bad data f1", 0);
		
		for (int k = 0; k < mpbrespDigest.length; ++k)
			mpbrespDigest[k] = 0;
		System.arraycopy(pbresp, gtiresplen - 16, mpbrespDigest, 0, 16);
		for (int k = 0; k < mpbtmpdigest.length; ++k)
			mpbtmpdigest[k] = 0;
		
		mDigest.reset();
		mDigest.update(pbresp, offset, gtiresplen - 16);
		mDigest.doFinal(mpbtmpdigest, 0);// only the first 16 bytes are compared
		
		for (int k = 0; k < 16; ++k)
			if (mpbtmpdigest[k] != mpbrespDigest[k])
            {
                String tmp1,tmp2;
                tmp1=MyUtility.bytesToHexString222(mpbrespDigest,mpbrespDigest.length);
                tmp2=MyUtility.bytesToHexString222(mpbtmpdigest,mpbtmpdigest.length);
                throw new MidavanTunnelException(String.format(
						"checkGtiResponseData digest dismatch f2 resp=[%s]!=[%s] \n",tmp1,tmp2),99);
            }
	}
	
	/**
	 * Reads a reply that carries a digest and verifies it; on success it returns true, and
	 * presplen[0] still includes the 16 digest bytes, which readApduResponse removes. A non-zero
	 * native result becomes the exception's error code.
	 */
	public boolean readProtectResponse(byte[] pbresp, int[] presplen, int timeout) throws MidavanTunnelException
	{
		int ret = mgti.readGtiHashResponse(pbresp, presplen, timeout, mFwSupportCryptoTunnel);
		if (0 != ret)
			throw new MidavanTunnelException(String.format(
					" readProtectResponse f0 ret=%d errmsg=%s \n", ret,
					getLastErrmsg()),ret);

		checkGtiResponseData(pbresp, 0, presplen[0]);

		return true;
	}

	/**
	 * Same digest layout as writeProtectOverlayApdu, applied in place to a packed buffer without
	 * sending it; packGtiCmnd calls it when filldigest is set.
	 */
	private void fillDigest(byte[] pbapdubuff, int gticmdlen) throws MidavanTunnelException
	{
		if (pbapdubuff == null || gticmdlen < 2 || gticmdlen > mpbwritebuf.length - 34)
			throw new MidavanTunnelException(String.format(
					" fillDigest f0 \n"));
		
		byte[] pbdigest = mpbwriteDigest;
		for (int k = 0; k < pbdigest.length; ++k)
			pbdigest[k] = 0;

		if (gticmdlen > kGtiCmdAlignShift)
		{
			final int firstlen = kGtiCmdAlignShift;
			
			// first, hash the first 478 payload bytes
			hashGtiWriteData(pbapdubuff, 34, firstlen, pbdigest);
			System.arraycopy(pbdigest, 0, pbapdubuff, kSectorAlign
					- kDigest222Shift, 16);
			int secondlen = gticmdlen - firstlen;
			if ((secondlen % kSectorAlign) != 0)
				throw new MidavanTunnelException(String.format(
						" fillDigest f0 len=%d not align 512 \n", secondlen));
			
			// next, hash the rest of the payload
			for (int k = 0; k < pbdigest.length; ++k)
				pbdigest[k] = 0;
			hashGtiWriteData(pbapdubuff, kSectorAlign, secondlen, pbdigest);
			System.arraycopy(pbdigest, 0, pbapdubuff, kSectorAlign - kDigest111Shift, 16);
		}
		else
		{
			if (gticmdlen >= kGtiCmdAlignShift - kDigest111Shift)
				throw new MidavanTunnelException(String.format(
						"fillDigest f6 cmdlen=%d too long \n", gticmdlen));
			final int digestshift = 16;
			hashGtiWriteData(pbapdubuff, 34, gticmdlen, pbdigest);
			System.arraycopy(pbdigest, 0, pbapdubuff, 34+gticmdlen,
					digestshift);
		}
	}
	
	
	public void __interleave()
	{}

	/**
	 * Replaces every slot of pnodes with a new AccessNode that has been reset. open and openEx
	 * call it on the internal array before opening when interleave is enabled; with interleave off
	 * it throws.
	 */
	public void allocNodes(AccessNode[] pnodes)
	{
		if (!mEnableInterleave)
			throw new RuntimeException(" setInterleavingNodes not enable f-1 ");
		
        for (int i = 0; i < pnodes.length; ++i)
		{
			pnodes[i] = new AccessNode();
			pnodes[i].reset();
		}
	}
	
	/*
	 * mode == 0: clear the given nodes
	 * otherwise: copy the given nodes into the interleaving nodes
	 */
	public void setInterleavingNodes(int mode, AccessNode[] pnodes) throws Exception
	{
		if (!mEnableInterleave)
			throw new RuntimeException(" setInterleavingNodes not enable f-1 ");
		else if (pnodes == null || mpinterleavingNodes == null)
			throw new RuntimeException(" setInterleavingNodes is null f0 ");
        else if (pnodes.length < 11)
			throw new RuntimeException(" setInterleavingNodes is short f1 ");
		
		if (mode == 0)
		{
			minterleaveAccess.reset();
			
			for (int i = 0; i < pnodes.length; ++i)
				pnodes[i].clear();
		}
		else
		{
			// Any other mode copies each caller node's settings onto the internal node at the same
			// index and binds that node to the instance buffer for its mode; modes outside 1 to 4
			// get no buffer assigned here.
			minterleaveAccess.reset();
			minterleaveAccess.resetFileIdx();
			
			// Indexes the 11-slot internal array with the caller's indexes, so only arrays of
			// exactly 11 nodes get through this loop.
			for (int i = 0; i < pnodes.length; ++i)
			{
				mpinterleavingNodes[i].reset();
				mpinterleavingNodes[i].enable = pnodes[i].enable;
				mpinterleavingNodes[i].mode = pnodes[i].mode;
				mpinterleavingNodes[i].sectors = pnodes[i].sectors;
				mpinterleavingNodes[i].innerLoop = pnodes[i].innerLoop;
				mpinterleavingNodes[i].outerLoop = pnodes[i].outerLoop;
				mpinterleavingNodes[i].psplit = pnodes[i].psplit;
				switch (mpinterleavingNodes[i].mode)
				{
				case 1:// normal write
					mpinterleavingNodes[i].mpbdatabuf = mpbNormalWritebuf;
					mHasNormalAccess = true;
					break;
				case 2:// normal read
					mpinterleavingNodes[i].mpbdatabuf = mpbNormalReadbuf;
					mHasNormalAccess = true;
					break;
				case 3:// GTI write
					mpinterleavingNodes[i].mpbdatabuf = mpbGtiWritebuf;
					break;
				case 4:// GTI read
					mpinterleavingNodes[i].mpbdatabuf = mpbGtiReadbuf;
					break;
				default:
					break;
				}
			}
			
			// Normal-file access needs a file-name prefix on the SD path before
			// InterleaveAccess.open is used. mHasNormalAccess is only ever set to true in this
			// class, so it stays on for later calls.
			if (mHasNormalAccess)
				minterleaveAccess.setPrefixName(MyUtility.getSdpath(true)+"inner", "writemix.txt");
		}
	}

	
	/**
	 * Packs the command into node 1's buffer, then keeps driving InterleaveAccess.transmitPackets
	 * across all nodes and parsing the reply from node 4's buffer until the reply is neither busy
	 * nor a digest mismatch. The reply minus its last two bytes is copied to pbresp, with its
	 * length in pbuflen[0]. When normal nodes are in use, the normal write and read buffers are
	 * passed to InterleaveAccess.compare with 32768 before the files are closed. Every failure is
	 * rethrown as RuntimeException.
	 */
	public void interleaveTransmit(boolean isoverlaybuf,byte []pbapdu,int cmdlen,byte []pbresp, int []pbuflen,int timeOutMode, int apdutype) throws MidavanTunnelException, InterruptedException
	{
		if (!mEnableInterleave)
			throw new RuntimeException(" interleaveTransmit not enable f-1 ");
		
		if (pbapdu == null || pbresp == null || pbuflen == null)
			throw new MidavanTunnelException(" interleaveTransmit is null f0 ", 0);
		else if (timeOutMode == 0 || apdutype < 0)
			throw new MidavanTunnelException(" interleaveTransmit is null f1 ", 0);
		
		AccessNode[] pnodes = mpinterleavingNodes;
		try
		{
			resetBuffers(pnodes);
			
			fillGtiWriteData(isoverlaybuf,mFwSupportDigest, pnodes[1], pbapdu,cmdlen, apdutype);
			
			if (mHasNormalAccess)
				minterleaveAccess.open(0);
			
			// For each of the three groups, mpdivideSubloops gives the first node index and
			// mpeachgroup the node count; the largest outerLoop is stored, so a group with loops
			// 1, 3 and 2 records 3.
			for (int i = 0; i < mpsubmaxloops.length; ++i)
			{
				int maxloop = 0;
				int offset = InterleaveAccess.mpdivideSubloops[i];
				final int len = InterleaveAccess.mpeachgroup[i];
				for (int k = 0; k < len; ++k)
					if (maxloop < pnodes[offset + k].outerLoop)
						maxloop = pnodes[offset + k].outerLoop;
				mpsubmaxloops[i] = maxloop;
			}
			
			for (int i = 0; i < pnodes.length; ++i)
				pnodes[i].curridx = 0;
			
			boolean fwbusy = true;
			boolean skipgtiwrite = false;
			int ret = 0;
			boolean retryDigest = false;
			int rtyloops = 0;
			
			int[] presplen = new int[2];
			while (fwbusy)
			{
				// reset files
				if (mHasNormalAccess)
					resetInterleave();

				for (int i = 0; i < pnodes.length; ++i)
					pnodes[i].curridx = 0;
				
				// After a busy or mismatched reply, skipgtiwrite is passed as true on every later
				// pass.
				presplen[0] = minterleaveAccess.transmitPackets(pnodes, mpsubmaxloops, apdutype, skipgtiwrite);
				
				
				try
				{
					ret = parseInterleaveResponse(pnodes[4].mpbdatabuf, presplen, mFwSupportDigest);
				}
				catch(MidavanTunnelException ex)
				{
					// 99: digest mismatch
					if(99 == ex.m_errorCode)
					{
						retryDigest = true;
						rtyloops++;
					}
					else
						throw ex;
				}
				// A busy reply waits 50 ms and polls again; busy replies have no retry limit.
				if (28 == ret)// firmware busy
				{
					Thread.sleep(50L);
					
					skipgtiwrite = true;
				}
				else
				{
					// A mismatch retries after 50 ms; the eleventh one, with rtyloops above 10,
					// throws f2.
					if (retryDigest)
					{
						if (rtyloops > 10)
							throw new MidavanTunnelException(String.format(
									" interleaveTransmit f2 parseInterleaveResponse retry=%d  \n", rtyloops));
						
						Thread.sleep(50L);
						retryDigest = false;
						skipgtiwrite = true;
						continue;
					}
					fwbusy = false;// packets data ready
				}
			}
			
			// Drops the last two bytes of the parsed payload, as sendVendorCmnd does with its
			// status code.
			presplen[0] -= 2;
			pbuflen[0] = presplen[0];
			System.arraycopy(pnodes[4].mpbdatabuf, 0, pbresp, 0, presplen[0]);
			
			byte[] pbsrc = mpbNormalWritebuf;
			byte[] pbdest = mpbNormalReadbuf;
			if (mHasNormalAccess)
			{
				minterleaveAccess.compare(32768, pbsrc, pbdest,
						mpbNormalReadbuf.length);
				
				minterleaveAccess.close();
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException("interleaveTransmit f99 "
					+ ex.toString());
		}
		
	}

	/**
	 * Variant without mixed file traffic. It clears all four data buffers and packs the command
	 * into node 1, then writes node 1's adjusted splits at consecutive file offsets from 0. It
	 * then reads node 4's splits from offset 0 and parses them, reading again after 50 ms while
	 * the firmware reports busy. Node 1 must be in mode 3 and node 4 in mode 4, or the segment
	 * calls throw.
	 */
	public void transmitSegments(boolean isoverlaybuf,byte []pbapdu,int cmdlen,byte []pbresp, int []pbuflen,int timeOutMode, int apdutype) throws MidavanTunnelException
	{
		if (!mEnableInterleave)
			throw new RuntimeException(" transmitSegments not enable f-1 ");

		for (int k = 0; k < mpbNormalWritebuf.length; ++k)
			mpbNormalWritebuf[k] = 0;
		for (int k = 0; k < mpbNormalReadbuf.length; ++k)
			mpbNormalReadbuf[k] = 0;
		for (int k = 0; k < mpbGtiWritebuf.length; ++k)
			mpbGtiWritebuf[k] = 0;
		for (int k = 0; k < mpbGtiReadbuf.length; ++k)
			mpbGtiReadbuf[k] = 0;
		
		AccessNode[] pnodes = mpinterleavingNodes;
		// These bindings are redone on each call because setInterleavingNodes binds buffers by
		// each node's mode, not by its index.
		pnodes[1].mpbdatabuf = mpbGtiWritebuf;
		pnodes[4].mpbdatabuf = mpbGtiReadbuf;
		pnodes[8].mpbdatabuf = mpbGtiReadbuf;
		
		fillGtiWriteData(isoverlaybuf,mFwSupportDigest, pnodes[1], pbapdu,cmdlen,
				apdutype);

		try
		{
			int bufoff;
			int pos;
			int eachlen;
			int totalw;
			int totalr;
			boolean dataready;
			
			totalw = 0;
			totalr = 0;
			dataready = false;
			for (int i = 0; i < pnodes.length; ++i)
				pnodes[i].curridx = 0;

			// write the GTI command from the GTI write buffer
			bufoff = 0;
			pos = 0;
			for (int i = 0; i < pnodes[1].outerLoop; ++i)
			{
				// Each call writes one adjusted split of node 1; bufoff and pos advance together,
				// so the buffer offset and the file position stay equal.
				eachlen = writeSegmentOverlay(pnodes[1], i, 1, bufoff,
						pos, 1);
				bufoff = bufoff + eachlen;
				pos = pos + eachlen;
				totalw += eachlen;
			}

			while (!dataready)
			{
				// read the response into the GTI read buffer
				for (int k = 0; k < pnodes[4].mpbdatabuf.length; ++k)
					pnodes[4].mpbdatabuf[k] = 0;
				// curridx is reset before each read pass, so readSegment does not return 0 on a
				// pass that follows a busy reply.
				pnodes[4].curridx = 0;
				bufoff = 0;
				pos = 0;
				for (int i = 0; i < pnodes[4].outerLoop; ++i)
				{
					eachlen = readSegment(pnodes[4], i, 1, bufoff, pos);
					bufoff = bufoff + eachlen;
					pos = pos + eachlen;
					totalr += eachlen;
				}
				
				pbuflen[0] = totalr;
				int ret = parseInterleaveResponse(pnodes[4].mpbdatabuf,
						pbuflen, mFwSupportDigest);
				if (28 == ret)// firmware busy
					Thread.sleep(50L);
				else
					dataready = true;// packets data ready
			}
		}
		catch (Exception ex)
		{
			throw new MidavanTunnelException("transmitSegments f99 fail ex="
					+ ex.toString(), 0);
		}

		pbuflen[0] -= 2;
		System.arraycopy(pnodes[4].mpbdatabuf, 0, pbresp, 0, pbuflen[0]);
	}
	
	//return total bytes written
	public int writeSegmentOverlay(AccessNode node, int splitoffset,int numofaccess, int bufoffset, int currfilepos, int cmdtype)
	{
		if (!mEnableInterleave)
			throw new RuntimeException(" writeSegmentOverlay not enable f-1 ");
		if (3 != node.mode || null == node)
			throw new RuntimeException("writeSegmentOverlay f0 ");
		if (splitoffset + numofaccess > node.psplit.length)
			throw new RuntimeException("writeSegmentOverlay f1 ");
		
		if (node.curridx >= node.psplit.length)
			return 0;
		
		int total = 0;
		byte[] pbbuf = node.mpbdatabuf;
		try
		{
			int eachlen;
			for (int i = 0; i < numofaccess && node.curridx < node.psplit.length; ++i)
			{
				eachlen = node.mpadjustSplit[splitoffset + i];
				if (eachlen == 0)
					continue;
				
				eachlen = eachlen * kSectorAlign;
				if (eachlen > 33280)
					throw new RuntimeException("writeSegmentOverlay big buffer f3 ");
				
				// A write is cut so it ends at file position 65536: 4 sectors give 2048 bytes, but
				// at position 64512 only 1024 remain, so 1024 bytes are written.
				eachlen = Math.min(eachlen, 65536 - currfilepos);
				int ret = mgti.writePartialOverlay(currfilepos,
						pbbuf, bufoffset, eachlen, cmdtype);
				if (0 != ret)
					throw new MidavanTunnelException(String.format(
							" writeSegmentOverlay f200 ret=%d errmsg=%s \n", ret,
							getLastErrmsg()));
				bufoffset = bufoffset + eachlen;
				currfilepos = currfilepos + eachlen;
				total += eachlen;
				
				node.curridx++;
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException("writeSegmentOverlay f99 "
					+ ex.toString());
		}
		
		return total;
	}
	
	/**
	 * Read counterpart for a mode-4 node. It uses psplit rather than the adjusted splits and
	 * allows up to 65536 bytes per entry, each cut to end at file position 65536. It returns the
	 * total read, or 0 once curridx has passed every split.
	 */
	public int readSegment(AccessNode node, int splitoffset,int numofaccess, int bufoffset, int currfilepos)
	{
		if (!mEnableInterleave)
			throw new RuntimeException(" readSegment not enable f-1 ");
		if (4 != node.mode || null == node)
			throw new RuntimeException("readSegment f0 ");
		if (splitoffset + numofaccess > node.psplit.length)
			throw new RuntimeException("readSegment f1 ");
		
		if (node.curridx >= node.psplit.length)
			return 0;
		
		int total = 0;
		byte[] pbbuf = node.mpbdatabuf;
		int[] pbuflens = new int[2];
		pbuflens[0] = pbbuf.length;
		try
		{
			int eachlen;
			for (int i = 0; i < numofaccess && node.curridx < node.psplit.length; ++i)
			{
				eachlen = node.psplit[splitoffset + i] * kSectorAlign;
				if (eachlen > 65536)
					throw new RuntimeException("readSegment big buffer f3 ");
				
				eachlen = Math.min(eachlen, 65536 - currfilepos);
				pbuflens[0] = eachlen;
				int ret = mgti.readPartial(currfilepos,
						pbbuf, bufoffset, pbuflens);
				if (0 != ret)
					throw new MidavanTunnelException(String.format(
							" readSegment f200 ret=%d errmsg=%s \n", ret,
							getLastErrmsg()));
				bufoffset = bufoffset + eachlen;
				currfilepos = currfilepos + eachlen;
				total += eachlen;
				
				node.curridx++;
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException("readSegment f99 "
					+ ex.toString());
		}
		
		return total;
	}
	
	/**
	 * Lets the native layer parse a raw response, passing 0 as its skipfwbusy argument; results 0
	 * and 14 are returned, and any other result throws, wrapped as RuntimeException.
	 */
	private int parseResponsedata(byte[] pbresp, int[] pdatalen)
	{
		try
		{
			final int skipfwbusy = 0;
			int ret = mgti.parseResponseData(pbresp, pdatalen, skipfwbusy);
			if (0 != ret && 14 != ret)
				throw new MidavanTunnelException(String.format(
						" parseResponsedata fail f200 ret=%d errmsg=%s \n",
						ret, getLastErrmsg()));

			return ret;
		}
		catch (Exception ex)
		{
			throw new RuntimeException("parseResponsedata f99 "
					+ ex.toString());
		}
	}
	
	/**
	 * Packs the command into the node's buffer, then plans the sectors for each split. The packed
	 * length (cmdlen + 34 for a plain command, cmdlen for an overlay buffer) is aligned by
	 * MyUtility.roundUpTo512BAlign and spread over psplit in order into mpadjustSplit;
	 * mvalidAdjustSplit counts the entries used. An empty psplit throws.
	 */
	private byte[] fillGtiWriteData(boolean isoverlaybuf,boolean filldigest, AccessNode node, byte []pbapdu,int cmdlen,int apdutype) throws MidavanTunnelException
	{
		if (node.psplit.length < 1)
			throw new RuntimeException("fillGtiWriteData f0 ");
		
		byte[] pbdest = node.mpbdatabuf;
		packGtiCmnd(isoverlaybuf,filldigest, pbdest, pbapdu,cmdlen, apdutype);
		
		int align = (int) MyUtility.roundUpTo512BAlign(!isoverlaybuf ? cmdlen + 34 : cmdlen);
		node.curridx = 0;
		node.mvalidAdjustSplit = 0;
		for (int i = 0; i < node.mpadjustSplit.length; ++i)
			node.mpadjustSplit[i] = 0;
		
		// Example: an align of 1536 gives 3 sectors; with psplit {2, 4}, entry 0 takes 2 and entry
		// 1 takes 1, so mvalidAdjustSplit is 2. If the splits add up to fewer sectors than needed,
		// adjust stays above 0 and f100 is thrown.
		int adjust = align / kSectorAlign;
		for (int i = 0; i < node.psplit.length; ++i)
		{
			if (adjust < node.psplit[i])
			{
				node.mpadjustSplit[i] = adjust;
				adjust -= adjust;
			}
			else
			{
				node.mpadjustSplit[i] = node.psplit[i];
				adjust -= node.psplit[i];
			}
			node.mvalidAdjustSplit++;
			if (0 == adjust) break;
		}
		
		// node.sectors is overwritten with the packed size in sectors, whatever value the caller
		// configured.
		node.sectors = align / kSectorAlign;
		if (adjust != 0)
			throw new RuntimeException("fillGtiWriteData f100 ");
		return pbdest;
	}

	// returns 0 when data is ready, 28 when the firmware is busy
	private int parseInterleaveResponse(byte[] pbsrc, int []prespBufLen, boolean isdigestresp) throws MidavanTunnelException
	{
		if (0 == prespBufLen[0] || null == prespBufLen)
			throw new MidavanTunnelException("bad argu ", 0);
		
		// byte 26 carries the digest flag and is not compared
		for (int k = 0; k < 27; ++k)
			if (27 != k && 26 != k && pbsrc[k] != Gti2Common.pbGti2Signature[k])
			{
				prespBufLen[0] = 0;
				throw new MidavanTunnelException(
						"header signature dismatch \n", 0);
			}
		
		int first = pbsrc[32] & 0x000000ff;
		int second = pbsrc[33] & 0x000000ff;
		
		// Example: bytes 32 and 33 of 0x01 and 0x02 give 258; a length above the buffer length or
		// above 32800 throws.
		int validRespDataLen = (first << 8) | second;// payload length
		if (validRespDataLen > prespBufLen[0] || validRespDataLen > 32800)
		{
			prespBufLen[0] = 0;
			throw new MidavanTunnelException("too short buffer ", 0);
		}
		
		int eRetCode = 0;
		// A busy reply is the 2-byte payload 0x62 0x00; the length is set to 0 and 28 is returned
		// without moving any data.
		if (2 == validRespDataLen && 0x62 == pbsrc[34] && 0x00 == pbsrc[35])//busy
		{
			prespBufLen[0] = 0;
			eRetCode = 28;
		}
		else
		{
			if (0 == validRespDataLen)
				throw new MidavanTunnelException("bad response len ", 0);
			
			prespBufLen[0] = validRespDataLen;
			if(isdigestresp==false)
				validRespDataLen=validRespDataLen+0;
			else
				validRespDataLen=validRespDataLen+16;

			// With digests, 16 more bytes are moved and checked: a 2-byte payload moves 18 bytes
			// from offset 34 to 0, and the check hashes bytes 0 and 1 against bytes 2 to 17.
			System.arraycopy(pbsrc, 34, pbsrc, 0, validRespDataLen);
			
			if(isdigestresp)
				checkGtiResponseData(pbsrc, 0, validRespDataLen);
		}
		
		return eRetCode;
	}
	
	// pbdest: GTI header 32 bytes + data length 2 bytes + payload
	// datalen: APDU length
	private void packGtiCmnd(boolean isoverlay,boolean filldigest, byte[] pbdest,byte []pbapduSrc, int datalen, int apdutype) throws MidavanTunnelException
	{
		if (pbapduSrc == null || datalen == 0)
			throw new MidavanTunnelException("bad argu", 0);
		
		if (datalen > 33280)
			throw new MidavanTunnelException("write data too long = "
					+ Integer.toString(datalen), 0);
		
		for (int k = 0; k < pbdest.length; ++k)
			pbdest[k] = 0;
		// An overlay source already holds a 34-byte header, so datalen + 34 bytes are copied and
		// the fields below then overwrite its first 34 bytes.
		if(isoverlay==true)
			System.arraycopy(pbapduSrc, 0, pbdest, 0, datalen+34);
			
		int k = 0;
		for (k = 0; k < 32; ++k)
			pbdest[k] = (byte) Gti2Common.pbGti2Signature[k];

		if (mFwSupportDigest)
			pbdest[26] = 68;
		
		pbdest[27] = (byte) apdutype;
		
		long writeTokens = System.currentTimeMillis();
		pbdest[28] = (byte) ((0xFF000000L & writeTokens) >> 24);
		pbdest[29] = (byte) ((0x00FF0000L & writeTokens) >> 16);
		pbdest[30] = (byte) ((0x0000FF00L & writeTokens) >> 8);
		pbdest[31] = (byte) ((0x000000FFL & writeTokens));
		
		pbdest[32] = (byte) ((datalen & 0xFF00) >> 8);
		pbdest[33] = (byte) (datalen & 0x00FF);
		
		// A plain APDU is placed after the header at offset 34, so a 9-byte command fills bytes 34
		// to 42.
		if(isoverlay==false)
			System.arraycopy(pbapduSrc, 0, pbdest, 34, datalen);
		
		// Digests are added only on request; both interleave callers pass mFwSupportDigest.
		if(filldigest)
			fillDigest(pbdest,datalen);
	}
	
	/**
	 * Clears all four interleave data buffers and binds nodes 1, 4 and 8 to the GTI buffers,
	 * whatever setInterleavingNodes assigned from their modes.
	 */
	private void resetBuffers(AccessNode []pnodes)
	{
		for (int k = 0; k < mpbNormalWritebuf.length; ++k)
			mpbNormalWritebuf[k] = 0;
		for (int k = 0; k < mpbNormalReadbuf.length; ++k)
			mpbNormalReadbuf[k] = 0;
		for (int k = 0; k < mpbGtiWritebuf.length; ++k)
			mpbGtiWritebuf[k] = 0;
		for (int k = 0; k < mpbGtiReadbuf.length; ++k)
			mpbGtiReadbuf[k] = 0;
		
		pnodes[1].mpbdatabuf = mpbGtiWritebuf;
		pnodes[4].mpbdatabuf = mpbGtiReadbuf;
		pnodes[8].mpbdatabuf = mpbGtiReadbuf;
	}
	/**
	 * interleaveTransmit calls this before every pass that uses normal files.
	 */
	private void resetInterleave()
	{
		minterleaveAccess.resetNormalfile();
	}

	/**
	 * Passes the key and source to the native CodeMAC, which writes into pabyDest; the native
	 * result is ignored and 0 is returned.
	 */
	public int CodeMAC_gti(byte[] pabyKey, int dwKeyLen, byte[] pabySrc, int dwSrcLen, byte[] pabyDest)
	{
		mgti.CodeMAC(pabyKey, dwKeyLen, pabySrc, dwSrcLen, pabyDest);

		return 0;
	}
	
	public void __dummy()
	{}
	
	/**
	 * Sends one fixed 13-byte command with apdu type 0 and timeout mode 10000 through
	 * transmitAndGetResponse. The 1024-byte reply buffer is prefilled with 0x22 and presplen[0]
	 * starts at 0; any failure is rethrown as MidavanTunnelException.
	 */
	public void test7816Cmds() throws MidavanTunnelException
	{
		byte[] pbcmd = new byte[5+8];
		
		pbcmd[1] = 0x20;
		
		pbcmd[3] = 0x10;
		pbcmd[4] = 0x08;
		
		pbcmd[5] = -1;
		pbcmd[6] = -1;
		pbcmd[7] = -1;
		pbcmd[8] = -1;
		pbcmd[9] = -1;
		pbcmd[10] = -1;
		pbcmd[11] = -1;
		pbcmd[12] = -1;
		
		byte[] pbresp = new byte[1024];
		for (int k = 0; k < pbresp.length; ++k)
			pbresp[k] = 0x22;
		int []presplen = new int[2];
		try
		{
			int timeOutMode = 10000;
			int apdutype = 0;
			transmitAndGetResponse(pbcmd, pbcmd.length, pbresp, presplen, timeOutMode, apdutype);
		}
		catch (Exception ex)
		{
			throw new MidavanTunnelException(String.format(
					"test7816Cmds f99 ex=%s \n", ex.toString(),
					0));
		}
	}
	
	/**
	 * Builds a local node set in which node 0 writes and node 2 reads 64 sectors of normal-file
	 * data in one split, then writes, reads back and compares through InterleaveAccess. Lengths
	 * that differ or a zero length throw, and every failure is rethrown as RuntimeException.
	 */
	public void testMixApi()
	{
		AccessNode[] pnodes = new AccessNode[11];
		if (this.mEnableInterleave)
			allocNodes(pnodes);

		int wh = 0;
		pnodes[wh].enable = true;
		pnodes[wh].mode = 1;// write to normal
		pnodes[wh].sectors = 64;
		pnodes[wh].outerLoop = 1;
		pnodes[wh].innerLoop = 1;
		pnodes[wh].psplit = new int[] { 64 };
		pnodes[wh].mpbdatabuf = mpbNormalWritebuf;

		wh = 2;
		pnodes[wh].enable = true;
		pnodes[wh].mode = 2;// read from normal
		pnodes[wh].sectors = 64;
		pnodes[wh].outerLoop = 1;
		pnodes[wh].innerLoop = 1;
		pnodes[wh].psplit = new int[] { 64 };
		pnodes[wh].mpbdatabuf = mpbNormalReadbuf;
		
		
	    byte[] pbsrc = mpbNormalWritebuf;
		byte[] pbdest = mpbNormalReadbuf;
		
		try
		{
			minterleaveAccess.open(0);
			
			int srclen = minterleaveAccess.writeSd(pnodes[0], 1, 0);
			int destlen = minterleaveAccess.readSd(pnodes[2], 1, 0);
			if(srclen != destlen || srclen ==0)
				throw new MidavanTunnelException("testApi dismatch \n", 0);
			
			minterleaveAccess.compare(srclen, pbsrc, pbdest, mpbNormalReadbuf.length);
			
			minterleaveAccess.close();
		}
		catch (Exception ex)
		{
			throw new RuntimeException("testApi f99 " + ex.toString());
		}
	}
	
	/**
	 * Returns the internal node array itself, so a caller's changes reach interleaveTransmit
	 * directly.
	 */
	public AccessNode[] testGetNodes()
	{
		return mpinterleavingNodes;
	}
	
	/**
	 * Puts the 9-byte firmware query at offset 34 of the GTI write buffer, which is otherwise
	 * filled with 0x22, and writes two 512-byte chunks at file positions 0 and 512. It then reads
	 * 1024, 1024 and 30720 bytes at positions 0, 1024 and 2048, 32768 in all, into a buffer
	 * prefilled with 0x44, and hands the result to parseResponsedata.
	 */
	public void testNdkApi() throws Exception
	{
		byte[] pbcmd = new byte[12];
		if (pbcmd == null)
			throw new MidavanTunnelException("testNdkApi new fail", 0);

		byte[] pbwrite = this.mpbGtiWritebuf;
		for (int k = 0; k < pbwrite.length; ++k)
			pbwrite[k] =(byte)0x22;
		byte[] pbread = this.mpbGtiReadbuf;
		int[] pbuflens = new int[2];
		pbuflens[0] = pbread.length;
		for (int k = 0; k < pbread.length; ++k)
			pbread[k] = (byte)0x44;

		final int kBufsize = 512;
		int[] pwrites = { kBufsize, kBufsize};
		int[] preads = { kBufsize * 2, kBufsize * 2, kBufsize * 60 };
		
		try
		{
			if (!getVendorCmdApdu(4, pbcmd, 5))
				throw new MidavanTunnelException("testNdkApi f0 ", 0);

			pbcmd[4] = 4;// payload len
			pbcmd[5] = 0;
			pbcmd[6] = 1;
			// Same query payload as checkFwVer sends.
			pbcmd[7] = 0; pbcmd[8] = 0x4D;
			
			System.arraycopy(pbcmd, 0, pbwrite, 34, 9);
			
			// write
			int currfilepos = 0;
			int bufoffset = 0;
			int apdulen;
			for (int i = 0; i < pwrites.length; ++i)
			{
				apdulen = pwrites[i];
				int ret = mgti.writePartialOverlay(currfilepos,
						pbwrite, bufoffset, apdulen, 1);
				if (0 != ret)
					throw new MidavanTunnelException(String.format(
							" testNdkApi write f200 ret=%d errmsg=%s \n", ret,
							getLastErrmsg()));
				bufoffset = bufoffset + apdulen;
				currfilepos = currfilepos + apdulen;
			}
			
			// read
			currfilepos = 0;
			bufoffset = 0;
			int totalresplen = 0;
			for (int i = 0; i < preads.length; ++i)
			{
				apdulen = preads[i];
				
				pbuflens[0] = apdulen;
				int ret = mgti.readPartial(currfilepos,
						pbread, bufoffset, pbuflens);
				if (0 != ret)
					throw new MidavanTunnelException(String.format(
							" testNdkApi readPartial f200 ret=%d errmsg=%s \n", ret,
							getLastErrmsg()));
				bufoffset = bufoffset + apdulen;
				currfilepos = currfilepos + apdulen;
				
				totalresplen += apdulen;
			}

			pbuflens[0] = totalresplen;
			parseResponsedata(pbread, pbuflens);
		}
		catch (Exception ex)
		{
			throw new MidavanTunnelException("testNdkApi f99 fail ex="
					+ ex.toString(), 0);
		}
			
	}
	
	/**
	 * Sends the same firmware query as checkFwVer through interleaveTransmit as a plain 9-byte
	 * command, not an overlay, with timeout mode 10 and apdu type 1. It fails on a non-success
	 * status and reads no capability flags.
	 */
	public void checkFwVerTest() throws Exception
	{
		byte[] pbcmd = new byte[12];
		if (pbcmd == null)
			throw new MidavanTunnelException("checkFwVer new fail", 0);
		else if (!getVendorCmdApdu(4, pbcmd, 5))
			throw new MidavanTunnelException("checkFwVer f0 ", 0);
		
		byte[] pbresp = mpbrespbuf;
		int[] pbuflens = new int[2];
		pbuflens[0] = pbresp.length;
		
		try
		{
			pbcmd[4] = 4;// payload len

			pbcmd[5] = 0;
			pbcmd[6] = 1;
			pbcmd[7] = 0; pbcmd[8] = 0x4D;
			
			interleaveTransmit(false,pbcmd,9,pbresp,pbuflens,10,1);
			
			if (!MyUtility.isSuccessResponse(pbresp, pbuflens[0]))
			{
				StringBuilder hexstrb = new StringBuilder(580);
				hexstrb.append(String.format(
						"checkFwVerTest fail SW12=%02X %02X ",
						pbresp[pbuflens[0] - 2], pbresp[pbuflens[0] - 1]));
				hexstrb.append(" data= ");
				MyUtility.bytesToHexString(hexstrb, pbresp, 32);
				throw new MidavanTunnelException(hexstrb.toString(), 0);
			}
		}
		catch (Exception ex)
		{
			throw new MidavanTunnelException("checkFwVerTest fail ex="
					+ ex.toString(), 0);
		}
	}

	/**
	 * Calls checkFwVer twice; the second query is sent in whatever transfer mode the first reply
	 * selected.
	 */
	public void testInterleave()
	{
		try
		{
			checkFwVer();
			checkFwVer();
		}
		catch (Exception ex)
		{
			throw new RuntimeException("testInterleave fail ex="
					+ ex.toString());
		}
	}

	/**
	 * Runs the fixed command list loops times. For each entry it clears respbuflen bytes of pbresp
	 * and buflen bytes of pbcmd, copies the entry after its first byte into pbcmd, and sends it
	 * with that first byte as the apdu type and timeout mode 10000. pbcmd must hold at least 14
	 * bytes, the longest entry minus its type byte.
	 */
	public void test7816(int loops, byte[] pbresp, int respbuflen, byte[] pbcmd, int buflen) throws MidavanTunnelException
	{
		int[] presplen = new int[2];
		
		// first byte: apdu type, the rest: command
		byte pbapdu0[] = { 0x01, 0x60, 0x20, 0x00, 0x04, 0x00 };
		byte pbapdu1[] = { 0x01, 0x60, 0x20, 0x00, 0x04, 0x00 };
		byte pbapdu2[] = { 0x01, 0x60, 0x22, 0x00, 0x00, 0x00 };
		
		byte pbapdu3[] = { 0x01, 0x60, 0x20, 0x00, 0x03, 0x00 };
		byte pbapdu4[] = { 0x01, 0x60, 0x22, 0x00, 0x00, 0x00 };
		
		byte pbapdu5[] = { 0x00, 0x00, (byte)0xA4, 0x04, 0x00, 0x08, (byte)0xA0, 0x00, 0x00, 0x01, 0x72, (byte)0x95, 0x00, 0x01, 0x00 };
		byte pbapdu6[] = { 0x00, 0x00, (byte)0xB0, 0x00, 0x00, 0x10 };
		
		byte pbapdu7[] = { 0x01, 0x60, 0x20, 0x00, 0x01, 0x00 };
		byte pbapdu8[] = { 0x01, 0x60, 0x22, 0x00, 0x00, 0x00 };
		
		byte pbapdu9[] = { 0x00, 0x00, (byte)0xA4, 0x04, 0x00, 0x08, (byte)0xA0, 0x00, 0x00, 0x01, 0x72, (byte)0x95, 0x00, 0x01, 0x00 };
		byte pbapdu10[] = { 0x00, 0x00, (byte)0xB0, 0x00, 0x00, 0x10 };
		
		byte pbapdu11[] = { 0x01, 0x60, 0x20, 0x00, 0x02, 0x00 };
		byte pbapdu12[] = { 0x01, 0x60, 0x22, 0x00, 0x00, 0x00 };
		
		byte pbapdu13[] = { 0x00, 0x00, (byte)0xA4, 0x04, 0x00, 0x08, (byte)0xA0, 0x00, 0x00, 0x01, 0x72, (byte)0x95, 0x00, 0x01, 0x00 };
		byte pbapdu14[] = { 0x00, 0x00, (byte)0xB0, 0x00, 0x00, 0x10 };
		
		byte pbapdu15[] = { 0x01, 0x60, 0x20, 0x00, 0x04, 0x00 };
		byte pbapdu16[] = { 0x01, 0x60, 0x22, 0x00, 0x00, 0x00 };
		
		byte pbapdu17[] = { 0x00, 0x00, (byte)0xA4, 0x04, 0x00, 0x08, (byte)0xA0, 0x00, 0x00, 0x01, 0x72, (byte)0x95, 0x00, 0x01, 0x00 };
		byte pbapdu18[] = { 0x00, 0x00, (byte)0xB0, 0x00, 0x00, 0x10 };
		
		byte[][] pbcmds = new byte[][] {
			pbapdu0,
			pbapdu1,pbapdu2,
			pbapdu3,pbapdu4,
			pbapdu5,pbapdu6,
			pbapdu7,pbapdu8,
			pbapdu9,pbapdu10,
			pbapdu11,pbapdu12,
			pbapdu13,pbapdu14,
			pbapdu15,pbapdu16,
			pbapdu17,pbapdu18
		};
		
		try
		{
			int len = pbcmds.length;
			while (loops-- > 0)
			{
				for (int which = 0; which < len; ++which)
				{
					for (int k = 0; k < respbuflen; ++k)
						pbresp[k] = 0;
					presplen[0] = respbuflen;
					for (int k = 0; k < buflen; ++k)
						pbcmd[k] = 0;
					
					byte[] pbtmp = pbcmds[which];
					for (int k = 0; k < pbtmp.length-1; ++k)
						pbcmd[k] = pbcmds[which][k + 1];
					
					byte type = pbcmds[which][0];
					transmitAndGetResponse(pbcmd, pbtmp.length - 1, pbresp, presplen, 10000, type);
				}
			}
		}
		catch (Exception ex)
		{
			// loops has already been decremented by the time this message is built.
			throw new MidavanTunnelException(String.format(
					"test7816 f1 loops=%d %s", loops, ex.toString()), 0);
		}
	}
	
}
