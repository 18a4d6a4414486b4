/*
 * Wraps an SD card reached through the ISDSCOperation API as a shared singleton. Construction runs
 * init, which must read the card serial number and user data with code "9000". Most card calls
 * then reset status to false and set it, along with errorCode, through checkCode on the response.
 * As a result, getLastStatus and getLastErrorCode describe the latest such call. The first account
 * read from the card is the source account for queries and transfers.
 */
package com.android.info;

import android.content.Context;

import com.android.util.FieldRegular;
import com.ecom.xhsd3.crypto.SecureString;

import ecom.sdapi.ISDSCOperation;
import ecom.sdapi.SDSCDataObject;
import ecom.sdapi.SDSCFactory;
import ecom.sdapi.SDSCObject;

import java.util.Vector;

public class XCardInfo {
	// write SD card file part :
	public static String HSD_PIN = "Midavan SD Card";
	public static int HSD_File_Size = 8192; // HSD data size

	public static boolean CALC_CHECK_SUM = false; // calculate the CheckSum

	public static long TIMEOUT_UNIT = 1L;
	public static long DEFAULT_TIMEOUT = 60L * TIMEOUT_UNIT;

	/**
	 * Stays null until a construction succeeds.
	 */
	private static XCardInfo instance = null;

	private String cardSerialNo = null;
	private String bankID = null;
	private Vector accounts = new Vector(); // String number
	private ISDSCOperation sdscOpt = null;
	private String errorCode = "";  // 錯誤代碼
	/**
	 * Result of the last call that went through checkCode; each such card call first resets it to
	 * false.
	 */
	private boolean status = false;
	private String cardMemo = null;	
	private String cardSeq = "";	//目前取得之卡片交易序號

	private Context context;

	/**
	 * init runs with the given context before this.context is assigned. If init fails, the thrown
	 * exception aborts construction, so no instance is kept with a half-read card.
	 */
	private XCardInfo(Context context) throws Exception {
		if (!init(context))
			throw new Exception("SDCard initialize error.");
		this.context = context;
	}

	/**
	 * Creates the instance lazily. A failed construction is swallowed and null is returned, and
	 * the next call tries again.
	 */
	public static XCardInfo getInstance(Context context) {
		if (instance == null)
			try {
				instance = new XCardInfo(context);
			} catch (Exception e) {
				// nop
			}
		return instance;
	}

	/**
	 * The old instance is cleared before rebuilding, so on failure this returns null rather than
	 * the previous instance.
	 */
	public static XCardInfo getNewInstance(Context context) {
		try {
			instance = null;
			instance = new XCardInfo(context);
		} catch (Exception e) {
			// nop
		}
		return instance;
	}

	/**
	 * Gets the implementation by class name from SDSCFactory. initTest, the serial number read and
	 * the user data read must then succeed in that order. Any exception is swallowed and reported
	 * as false.
	 */
	public boolean init(Context context) {
		boolean result = false;
		try {
			status = false;
			sdscOpt = SDSCFactory.getSDSCOperation("ecom.sdapi.impl.SDSCOperationImpl");
			if (sdscOpt.initTest()) {	//執行測試初始化
				SDSCDataObject sCardSn = sdscOpt.ReadCardSerialNo(context);
				if (checkCode(sCardSn, "9000")) {
					this.setCardSerialNo(sCardSn.getsCardSerialNo());
					sCardSn = sdscOpt.ReadUserData(context);
					if (checkCode(sCardSn, "9000")) {
						if (sCardSn.getsOpenCardOrg() != null)
							this.setBankID(sCardSn.getsOpenCardOrg().trim());

						// Appends rather than replaces, so a repeated init on the same object adds
						// another entry while getAccount() keeps returning the first.
						this.addAccount(sCardSn.getsCardAccount1());
						this.setCardMemo(sCardSn.getsMemo());

						status = true;
						result = true;
					}
				}
			}

		} catch (Exception e) {
			//nop
		}

		return result;
	}

	/**
	 * Always replaces the shared instance with a fresh one. Returns true only when it could be
	 * built and its serial number is not empty by FieldRegular.isEmpty.
	 */
	public static boolean chkXCardExist(Context context) {
		boolean r = false;
		XCardInfo xci = XCardInfo.getNewInstance(context);
		if (xci != null) {
			if (!FieldRegular.isEmpty(xci.getCardSerialNo()))
				r = true;
		}
		return r;
	}

	public TACInfo QueryWTAC(String sTransCode, String sCheckSum, String sPass, SecureString secXac) {
		status = false;

		// gets back SDSCDataObject
		SDSCDataObject sCardSum = sdscOpt.QueryWTAC(context, sTransCode, sCheckSum, this.getAccount(), sPass, secXac);

		status = checkCode(sCardSum, "9000");

		// On success the second field carries the transaction serial number. Otherwise it carries
		// the error code and detail joined by a colon, e.g. code E1 and detail D give "E1:D".
		return new TACInfo(sCardSum.getsTAC(), (status) ? sCardSum.getsTransSerialNo() : sCardSum.getsErrCode() + ":" + sCardSum.getsErrEx(), status);
	}

	public boolean VerifyPin(String sPass) {
		status = false;
		SDSCDataObject sCardVerifyPass = sdscOpt.VerifyPass(context, sPass);
		status = checkCode(sCardVerifyPass, "9000");

		return status;
	}

	public boolean ChangePin(String sOldPass, String sNewPass) {
		status = false;
		SDSCDataObject sCardChangePin = sdscOpt.ChangePass(context, sOldPass, sNewPass);
		status = checkCode(sCardChangePin, "9000");

		return status;
	}

	public String getXAccount() {
		return getAccount();
	}

	/**
	 * Leaves status and errorCode untouched, as do the two raw error-code getters below.
	 */
	public int QueryFirmwareVer() {

		// gets back SDSCDataObject
		SDSCDataObject sCardFirmwareVer = sdscOpt.QueryFirmwareVer(context);

		return sCardFirmwareVer.getiLibVersion(); // e-Com Library Version
	}

	public String getVerifyErrCode(String sPass) {
		SDSCDataObject sCardVerifyPass = sdscOpt.VerifyPass(context, sPass);

		return sCardVerifyPass.getsErrCode();
	}

	public String getChangeErrCode(String sOldPass, String sNewPass) {
		SDSCDataObject sCardChangePin = sdscOpt.ChangePass(context, sOldPass, sNewPass);
		return sCardChangePin.getsErrCode();
	}

	public void enterMode() {
		status = false;
		SDSCObject sdso = new SDSCObject();
		SDSCDataObject sCardEnterMode = sdscOpt.EnterMode(context, sdso, 0, null);
		status = checkCode(sCardEnterMode, "9000");
	}

	public int getMode() {
		SDSCDataObject sCardEcomGetMode = null;
		status = false;
		sCardEcomGetMode = sdscOpt.ECOMGetCurrentMode(context);
		status = checkCode(sCardEcomGetMode, "9000");
		return sCardEcomGetMode.getsMode();
	}

	public int getModeKeyID() {
		SDSCDataObject sCardEcomGetKeyID = null;
		status = false;
		sCardEcomGetKeyID = sdscOpt.ECOMGetCurrentModeKeyID(context);
		status = checkCode(sCardEcomGetKeyID, "9000");
		return sCardEcomGetKeyID.getsModeKeyID();
	}

	public byte[] getModeVector() {
		SDSCDataObject sCardModeVector = null;
		status = false;
		// getModeKeyID makes its own card call and sets status and errorCode. The vector request
		// then overwrites both.
		sCardModeVector = sdscOpt.ECOMRequestModeVector(context, this.getModeKeyID());
		status = checkCode(sCardModeVector, "9000");
		return sCardModeVector.getsModeVector();
	}

	public TACInfo TransAccountWTAC(String sTransCode, long lTransValue, String sEquipNo, String sCheckSum, String sTransDate, String sInBankId,
			String sInAccount, String sPass, SecureString sXac) {
		status = false;

		// The destination is built as bank ID/account/fixed bank label from the arguments, and the
		// source the same way from this card's bank ID and first account. For example, inputs 103
		// and 555 give "103/555/" followed by the label.
		SDSCDataObject sCardTransAccountWTAC = sdscOpt.TransAccountWTAC(context, sTransCode, lTransValue, sEquipNo, sCheckSum, sTransDate, sInBankId + "/"
				+ sInAccount + "/新光銀行", this.getBankID() + "/" + this.getAccount() + "/台灣企銀", sPass, sXac);

		status = checkCode(sCardTransAccountWTAC, "9000");

		TACInfo tacData = null;
		if (status){
			cardSeq = sCardTransAccountWTAC.getsTransSerialNo();
			tacData = new TACInfo(sCardTransAccountWTAC.getsTAC(), sCardTransAccountWTAC.getsTransSerialNo(), status);
		} else {
			// On failure only the error detail is returned, without the code prefix QueryWTAC
			// adds, and cardSeq keeps its previous value.
			tacData = new TACInfo(sCardTransAccountWTAC.getsTAC(), sCardTransAccountWTAC.getsErrEx(), status);
		}

		return tacData;
	}

	/**
	 * Records the response's error code in errorCode as a side effect. A null response yields
	 * false and an empty code.
	 */
	protected boolean checkCode(SDSCDataObject obj, String okCode) {
		boolean isCodeOk = false;

		errorCode = "";
		if (obj != null) {
			errorCode = obj.getsErrCode();
			if (obj != null)
				if (obj.getsErrCode().equals(okCode))
					isCodeOk = true;
		}

		return isCodeOk;
	}

	public String getCardSerialNo() {
		return cardSerialNo;
	}

	public void setCardSerialNo(String cardSerialNo) {
		this.cardSerialNo = cardSerialNo;
	}

	public void setCardMemo(String memo) {
		this.cardMemo = memo;
	}

	public String getBankID() {
		return bankID;
	}

	public void setBankID(String bankID) {
		this.bankID = bankID;
	}

	protected Vector getAccounts() {
		return accounts;
	}

	public String getAccount(int index) {
		return (String) accounts.elementAt(index);
	}

	public void addAccount(String accountNo) {
		accounts.addElement(accountNo);
	}

	/**
	 * Returns null when no account has been added, otherwise the first one.
	 */
	public String getAccount() {
		return (accounts.size() <= 0) ? null : getAccount(0);
	}

	public String getLastErrorCode() {
		return errorCode;
	}

	public boolean getLastStatus() {
		return status;
	}

	public String getCardMemo() {
		return cardMemo;
	}

	public String getCardSeq() {
		return cardSeq;
	}
}
