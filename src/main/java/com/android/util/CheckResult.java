package com.android.util;

import ecom.thsr.valueobject.CaptchaCodeResult;
import ecom.thsr.valueobject.GenResult;
import ecom.thsr.valueobject.LockPnrResult;
import ecom.thsr.valueobject.QueryTrainResult;
import ecom.thsr.valueobject.ShopperResult;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.TransResult;
import ecom.thsr.valueobject.UnpayResult;

/**
 * Checks on the booking server's results before the screens read them.
 * checkCode: a result came back and carries a result code (false means no answer at all; the
 * screens then show their connection message, and read resultCode only after true).
 * checkResult: as checkCode, and for the success codes "100"/"011" the payload the screens read
 * next without null checks is present. Other codes pass, so the screens can still branch on them
 * (for example "102", system busy).
 */
public class CheckResult {

	private static boolean hasCode(String resultCode) {
		return resultCode != null && !resultCode.equals("");
	}

	private static boolean isOk(String resultCode) {
		return resultCode.equals("100") || resultCode.equals("011");
	}

	public static boolean checkCode(QueryTrainResult result) {
		return result != null && hasCode(result.resultCode);
	}

	public static boolean checkCode(CaptchaCodeResult result) {
		return result != null && hasCode(result.resultCode);
	}

	public static boolean checkCode(GenResult result) {
		return result != null && hasCode(result.resultCode);
	}

	public static boolean checkCode(TransResult result) {
		return result != null && hasCode(result.resultCode);
	}

	public static boolean checkCode(LockPnrResult result) {
		return result != null && hasCode(result.resultCode);
	}

	public static boolean checkCode(UnpayResult result) {
		return result != null && hasCode(result.resultCode);
	}

	public static boolean checkCode(ShopperResult result) {
		return result != null && hasCode(result.resultCode);
	}

	/**
	 * At least one train to list.
	 */
	public static boolean checkResult(QueryTrainResult result) {
		return checkCode(result)
				&& (!isOk(result.resultCode) || (result.trains != null && result.trains.length > 0));
	}

	public static boolean checkResult(CaptchaCodeResult result) {
		return checkCode(result)
				&& (!isOk(result.resultCode) || (result.captchaImage != null && result.captchaHash != null));
	}

	/**
	 * GenResult answers several requests, some with the result code only (registerDevice,
	 * uploadAgentProfile), so only the code is required.
	 */
	public static boolean checkResult(GenResult result) {
		return checkCode(result);
	}

	public static boolean checkResult(TransResult result) {
		return checkCode(result)
				&& (!isOk(result.resultCode) || (result.pnrRecord != null && result.tickets != null));
	}

	/**
	 * The payment order is built from the locked tickets and the transaction date, time and id.
	 */
	public static boolean checkResult(LockPnrResult result) {
		return checkCode(result)
				&& (!isOk(result.resultCode) || (result.pnrRecord != null && result.tickets != null
						&& result.transDate != null && result.transTime != null && result.transId != null));
	}

	public static boolean checkResult(UnpayResult result) {
		return checkCode(result)
				&& (!isOk(result.resultCode) || result.refundSegements != null);
	}

	/**
	 * The passengers are read only when the trains are available.
	 */
	public static boolean checkResult(ShopperResult result) {
		return checkCode(result)
				&& (!isOk(result.resultCode) || !result.isAvailable || result.passengers != null);
	}

	public static boolean checkResult(SyncParameterResult result) {
		return result != null && hasCode(result.resultCode);
	}
}
