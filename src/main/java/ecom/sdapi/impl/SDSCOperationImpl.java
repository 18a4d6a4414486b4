/*
 * Every public card method follows one pattern. It builds a fresh SDSCDataObject, opens a session
 * with powerOn (or open, which is powerOn followed by the application select), does its own steps,
 * and then calls close whether those steps succeeded or not. The manager and session fields carry
 * the live session between the private helpers, so one instance must not run two calls at the same
 * time. status copies the code and message of each reply into the result, so the result always
 * reports the last step that ran.
 */
package ecom.sdapi.impl;

import android.content.Context;

import com.ecom.xhsd3.crypto.ISecureString;
import com.ecom.xhsd3.crypto.SecureString;
import com.midavan.Gti2.ECOMFISCJException;
import com.midavan.Gti2.EcomTunnel;
import com.midavan.common.MyUtility;
import com.midavan.common.Utils;
import com.midavan.sha.SHA256Digest;

import ecom.sdapi.ISDSCOperation;
import ecom.sdapi.SDSCDataObject;
import ecom.sdapi.SDSCObject;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Card operations over SDSCManagerImpl. Each call is one card session: power on, select the card
 * application, the call's APDUs, power off. The result carries the card's status word ("9000" on
 * success, e.g. "6608" for a wrong PIN) or SDSCManagerImpl's J code, and is never null.
 *
 * APDUs: read binary 81 (serial, 16 bytes), 82 (user data: bank id 3, account 16, memo 30 bytes),
 * 83 (agreed accounts, 16 each); verify and change PIN (PIN blocks of 12 bytes padded with FF);
 * 80 D0 (transaction authorisation code over the SHA-256 of the transaction fields, answered with
 * TAC 8 bytes and transaction serial 4 BCD bytes; needs the PIN verified and the card in mode 1).
 */
public class SDSCOperationImpl implements ISDSCOperation {

	private static final String OK = "9000";
	private static final byte[] SELECT_APP = {0x00, (byte) 0xA4, 0x04, 0x00, 0x06, (byte) 0xF0, 'X', 'C', 'A', 'R', 'D'};
	private static final byte[] READ_SERIAL = {0x00, (byte) 0xB0, (byte) 0x81, 0x00, 0x10};
	private static final byte[] READ_USER_DATA = {0x00, (byte) 0xB0, (byte) 0x82, 0x00, 0x31};
	private static final byte[] READ_AGREE_ACCOUNT = {0x00, (byte) 0xB0, (byte) 0x83, 0x00, 0x00};
	/**
	 * Minimum PIN block length; pinBlock sends a longer PIN unpadded at its own length.
	 */
	private static final int PIN_BLOCK = 12;
	/**
	 * P1 of the 80 D0 APDU, telling the card which field list genTac hashed.
	 */
	private static final int TAC_TRANSFER = 1;
	private static final int TAC_QUERY = 2;
	private static final int TAC_EBILL = 3;

	/**
	 * Set by powerOn, cleared by close; null between public calls.
	 */
	private SDSCManagerImpl manager;
	private SDSCObject session;

	/**
	 * One char per char of the string.
	 */
	public static SecureString processSecureString(String s) {
		return MyUtility.generateSecureString(s);
	}

	/**
	 * False when the card driver cannot be loaded.
	 */
	public boolean initTest() {
		// Constructing an EcomTunnel is the whole test: an ECOMFISCJException or any LinkageError
		// while loading or linking its classes counts as no driver.
		try {
			new EcomTunnel();
			return true;
		} catch (ECOMFISCJException e) {
			return false;
		} catch (LinkageError e) {
			return false;
		}
	}

	public Vector<String> getDevs(Context context) {
		// Uses its own manager and leaves the session fields untouched, so it needs no close.
		return new SDSCManagerImpl(context).getDevs();
	}

	public SDSCDataObject ReadCardSerialNo(Context context) {
		SDSCDataObject data = new SDSCDataObject();
		if (open(context, null, data)) {
			String serial = send(data, READ_SERIAL);
			// On a non-9000 reply the serial stays unset and data holds the card's error code
			// instead.
			if (serial != null)
				data.setsCardSerialNo(serial);
		}
		// close runs even when open failed, and it only powers off when a connection was made.
		close();
		return data;
	}

	public SDSCDataObject ReadCardSerialNo(Context context, String[] keys) {
		return ReadCardSerialNo(context);
	}

	public SDSCDataObject ReadUserData(Context context) {
		SDSCDataObject data = new SDSCDataObject();
		if (open(context, null, data)) {
			String hex = send(data, READ_USER_DATA);
			if (hex != null) {
				byte[] b = Utils.StrToByteArray(hex);
				data.setsOpenCardOrg(ascii(b, 0, 3));
				data.setsCardAccount1(ascii(b, 3, 16));
				// Offset 38 is 19 bytes (3 + 16) at two hex digits each, so the memo is the
				// remaining 30 bytes kept as upper-case hex, not decoded as text.
				data.setsMemo(hex.substring(38).toUpperCase());
			}
		}
		close();
		return data;
	}

	public SDSCDataObject ReadAgreeAccount(Context context) {
		SDSCDataObject data = new SDSCDataObject();
		if (open(context, null, data)) {
			String hex = send(data, READ_AGREE_ACCOUNT);
			if (hex != null) {
				byte[] b = Utils.StrToByteArray(hex);
				String[] acc = new String[8];
				for (int i = 0; i < acc.length; i++)
					acc[i] = (i + 1) * 16 <= b.length ? ascii(b, i * 16, 16) : "";
				data.setsAgreeAccount1(acc[0]);
				data.setsAgreeAccount2(acc[1]);
				data.setsAgreeAccount3(acc[2]);
				data.setsAgreeAccount4(acc[3]);
				data.setsAgreeAccount5(acc[4]);
				data.setsAgreeAccount6(acc[5]);
				data.setsAgreeAccount7(acc[6]);
				data.setsAgreeAccount8(acc[7]);
				// A partial trailing record is not counted, and the count is capped at the eight
				// slots.
				data.setiRecordCount(Math.min(b.length / 16, 8));
			}
		}
		close();
		return data;
	}

	public SDSCDataObject VerifyPass(Context context, String sUserPadd) {
		SDSCDataObject data = new SDSCDataObject();
		if (open(context, null, data))
			verify(data, sUserPadd);
		close();
		return data;
	}

	public SDSCDataObject ChangePass(Context context, String sPass1, String sPasspadd) {
		SDSCDataObject data = new SDSCDataObject();
		if (open(context, null, data)) {
			byte[] oldPin = pinBlock(sPass1);
			byte[] newPin = pinBlock(sPasspadd);
			byte[] apdu = new byte[5 + oldPin.length + newPin.length];
			// CLA and P1 stay 0 from array initialisation. With both PINs at 12 bytes or fewer, Lc
			// is 24.
			apdu[1] = 0x24;
			apdu[3] = 0x01;
			apdu[4] = (byte) (oldPin.length + newPin.length);
			System.arraycopy(oldPin, 0, apdu, 5, oldPin.length);
			System.arraycopy(newPin, 0, apdu, 5 + oldPin.length, newPin.length);
			send(data, apdu);
		}
		close();
		return data;
	}

	public SDSCDataObject QueryFirmwareVer(Context context) {
		SDSCDataObject data = new SDSCDataObject();
		// Firmware and mode queries need power only, not the application select, so powerOn is
		// used rather than open.
		if (powerOn(context, null, data)) {
			try {
				data.setiLibVersion(manager.QueryFirmwareVer());
			} catch (ECOMFISCJException e) {
				fail(data, e);
			}
		}
		close();
		return data;
	}

	public SDSCDataObject ECOMGetCurrentMode(Context context) {
		SDSCDataObject data = new SDSCDataObject();
		if (powerOn(context, null, data)) {
			try {
				data.setsMode(manager.ECOMGetCurrentMode());
			} catch (ECOMFISCJException e) {
				fail(data, e);
			}
		}
		close();
		return data;
	}

	public SDSCDataObject ECOMGetCurrentModeKeyID(Context context) {
		SDSCDataObject data = new SDSCDataObject();
		if (powerOn(context, null, data)) {
			try {
				data.setsModeKeyID(manager.ECOMGetCurrentModeKeyID());
			} catch (ECOMFISCJException e) {
				fail(data, e);
			}
		}
		close();
		return data;
	}

	public SDSCDataObject ECOMRequestModeVector(Context context, int uiModeType) {
		SDSCDataObject data = new SDSCDataObject();
		if (powerOn(context, null, data)) {
			try {
				// clone gives the result its own copy of the array the manager returned.
				data.setsModeVector(manager.ECOMRequestModeVector(uiModeType).clone());
			} catch (ECOMFISCJException e) {
				fail(data, e);
			}
		}
		close();
		return data;
	}

	public SDSCDataObject EnterMode(Context context, SDSCObject oSDSCObject, int ucModeType, ISecureString inPIN) {
		SDSCDataObject data = new SDSCDataObject();
		// Unlike the other calls, the caller's SDSCObject is used for power-on when one is given.
		if (powerOn(context, oSDSCObject, data))
			status(data, manager.EnterMode(session, ucModeType, inPIN));
		close();
		return data;
	}

	/**
	 * Arguments in the order XCardInfo passes them.
	 */
	public SDSCDataObject QueryWTAC(Context context, String sTransNo, String sCheckSum, String sAccount, String sPass, ISecureString modePassword) {
		// The fields are hashed in this order, so reordering them changes the digest the card
		// signs.
		return genTac(context, TAC_QUERY, sPass, modePassword, sTransNo, sCheckSum, sAccount);
	}

	/**
	 * Arguments in the order XCardInfo passes them; sInAccount and sOutAccount are
	 * "bank/account/name".
	 */
	public SDSCDataObject TransAccountWTAC(Context context, String sTransNo, long lTransValue, String sEquipNo, String sCheckSum, String sTransDate, String sInAccount, String sOutAccount, String sPass, ISecureString modePassword) {
		return genTac(context, TAC_TRANSFER, sPass, modePassword, sTransNo, String.valueOf(lTransValue), sEquipNo, sCheckSum, sTransDate, sInAccount, sOutAccount);
	}

	/**
	 * Arguments as SDSCNullOperationImpl names them.
	 */
	public SDSCDataObject EbillTAC(Context context, String sTransNo, long lTransValue, String sEquipNo, String sCheckSum, String sTransDate, String sOutAccount, String sPass, ISecureString modePassword) {
		return genTac(context, TAC_EBILL, sPass, modePassword, sTransNo, String.valueOf(lTransValue), sEquipNo, sCheckSum, sTransDate, sOutAccount);
	}

	private SDSCDataObject genTac(Context context, int type, String pin, ISecureString modePassword, String... fields) {
		SDSCDataObject data = new SDSCDataObject();
		if (open(context, null, data)
				&& status(data, manager.EnterMode(session, 1, modePassword))) {
			if (verify(data, pin)) {
				// Header 80 D0 type 00 with Lc 32, followed by the 32-byte digest; P2 stays 0.
				byte[] apdu = new byte[5 + 32];
				apdu[0] = (byte) 0x80;
				apdu[1] = (byte) 0xD0;
				apdu[2] = (byte) type;
				apdu[4] = 32;
				System.arraycopy(digest(fields), 0, apdu, 5, 32);
				String hex = send(data, apdu);
				if (hex != null) {
					// The reply is 24 hex digits: digits 0–15 are the 8-byte TAC and 16–23 the
					// 4-byte serial.
					data.setsTAC(hex.substring(0, 16));
					data.setsTransSerialNo(hex.substring(16, 24));
				}
			}
			// Runs after a successful EnterMode even if the PIN or the TAC step failed. Its reply
			// is not passed to status, so data keeps the code of the last card step.
			manager.ResetMode(session);
		}
		close();
		return data;
	}

	private boolean powerOn(Context context, SDSCObject sObject, SDSCDataObject data) {
		manager = new SDSCManagerImpl(context);
		// With no caller object, a new empty SDSCObject is powered on; the returned object becomes
		// the session.
		session = manager.PowerOn(sObject != null ? sObject : new SDSCObject());
		return status(data, session);
	}

	private boolean open(Context context, SDSCObject sObject, SDSCDataObject data) {
		// The short-circuit means the select is sent only after a successful power-on.
		return powerOn(context, sObject, data) && send(data, SELECT_APP) != null;
	}

	private void close() {
		// A connection handle of -1 means power-on made no connection, so there is nothing to
		// power off.
		if (session != null && session.getSDConnectObj() != -1)
			manager.PowerOFF(session);
		manager = null;
		session = null;
	}

	private boolean status(SDSCDataObject data, SDSCObject sObject) {
		// Each call overwrites the previous code and message, which is why a failed later step
		// replaces an earlier 9000.
		data.setsErrCode(sObject.getSErrCode());
		data.setsErrEx(sObject.getSErrEx());
		return OK.equals(sObject.getSErrCode());
	}

	private void fail(SDSCDataObject data, ECOMFISCJException e) {
		data.setsErrCode(String.valueOf(e.m_errorCode));
		data.setsErrEx(e.getMessage());
	}

	/**
	 * Sends one APDU; returns the reply data in hex when the card answers 9000, else null.
	 */
	private String send(SDSCDataObject data, byte[] apdu) {
		SDSCObject reply = manager.RunTransaction(session, apdu);
		return status(data, reply) ? reply.getSRetData() : null;
	}

	private boolean verify(SDSCDataObject data, String pin) {
		byte[] block = pinBlock(pin);
		byte[] apdu = new byte[5 + block.length];
		apdu[1] = 0x20;
		apdu[3] = 0x01;
		apdu[4] = (byte) block.length;
		System.arraycopy(block, 0, apdu, 5, block.length);
		return send(data, apdu) != null;
	}

	private static byte[] pinBlock(String pin) {
		// getBytes uses the platform default charset, and a null PIN throws NullPointerException.
		// For example, "1234" becomes its four bytes followed by eight FF bytes.
		byte[] p = pin.getBytes();
		byte[] block = new byte[Math.max(PIN_BLOCK, p.length)];
		for (int i = 0; i < block.length; i++)
			block[i] = i < p.length ? p[i] : (byte) 0xFF;
		return block;
	}

	private static byte[] digest(String[] fields) {
		SHA256Digest sha = new SHA256Digest();
		byte[] out = new byte[32];
		for (int i = 0; i < fields.length; i++) {
			byte[] b;
			try {
				// Fields are joined with "|" before hashing; for example, {"T1", "100"} hashes
				// "T1|100". A null field is hashed as the text "null".
				b = (i == 0 ? "" : "|").concat(String.valueOf(fields[i])).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			sha.update(b, 0, b.length);
		}
		sha.doFinal(out, 0);
		return out;
	}

	private static String ascii(byte[] b, int off, int len) {
		try {
			// trim drops leading and trailing characters up to U+0020, so space or zero padding in
			// the fixed-length fields disappears. Bytes above 127 decode as replacement
			// characters.
			return new String(b, off, len, "US-ASCII").trim();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
