/*
 * Maps codes returned by the server to text shown to the user. Three methods walk a long if/else
 * chain over the code string, stop at the first matching branch, and fill a new MsgParam with a
 * Title and a Msg, mostly read through the Context from string resources. PaymentResultCode does
 * the same for card-payment codes but returns a bare String. The methods keep no state and don't
 * call each other, so a code is read only by the method it is passed to, and the same string can
 * mean different things in each. Unmatched codes normally get Msg 其他失敗.
 */
package com.android.info;

import android.content.Context;

import com.android.valueobj.MsgParam;
import com.ecom.thsrc.R;

/**
 * 結果代碼
 *
 */
public class ResultCodeInfo {
	/**
	 * Result codes are compared by exact string in ResultCodeTurnMsg, so leading zeros count:
	 * "011" and "012" select the plsupdatepropose and plsupdatenow messages, while "11" matches
	 * neither and ends in the fallback.
	 */
	public static final String mResultCode_SUCC = "100";
	public static final String mResultCode_PARAMUPDATE = "010";
	public static final String mResultCode_MUSTUPDATEAP = "011";
	public static final String mResultCode_NOWUPDATEAP = "012";
	public static final String mResultCode_SYSB = "102";
	public static final String mResultCode_NODATA = "110";
	/**
	 * Same string as the "1017" branch of ResultCodeTurnMsg, which shares the
	 * interneterrtitle/interneterr pair with "1016".
	 */
	public static final String mResultCode_1017 = "1017";


	/**
	 * Data-status codes are a separate code space from the result codes above. "011" here is
	 * mDataStatus_CAPTCHAERR and yields the verifycodeerr pair in DataStatusTurnMsg, while "011"
	 * passed as a result code yields the plsupdate pair.
	 */
	public static final String mDataStatus_SUCC = "000";
	public static final String mDataStatus_TOHISTORY = "001";
	public static final String mDataStatus_CAPTCHAERR = "011";
	public static final String mDataStatus_GOTTICKET = "007";
	public static final String mDataStatus_UPDATE1 = "008";
	public static final String mDataStatus_UPDATE2 = "014";
	public static final String mDataStatus_UPDATE3 = "025";
	public static final String mDataStatus_UPDATE4 = "029";
	/**
	 * Holds the same "025" as mDataStatus_UPDATE3, so a status equal to one also equals the other.
	 * DataStatusTurnMsg maps "025" to the pnrstatustitle025/pnrstatus025 pair.
	 */
	public static final String mDataStatus_DEVF = "025";
	/**
	 * "020" is also a branch in ResultCodeTurnMsg, where it gets a literal message, so the text
	 * shown depends on which method the caller passes it to.
	 */
	public static final String mDataStatus_OTHER = "020";


	/**
	 * 將回傳的Code轉成用戶看到的訊息
	 *
	 * @param _resultCode 結果Code
	 *
	 * @return MsgParam Title與Msg
	 */
	public static MsgParam ResultCodeTurnMsg(Context myContext, String _resultCode) {

		// A new MsgParam is made for each call. Every branch, the fallback included, assigns both
		// Title and Msg, so neither is left at its default.
		MsgParam msgParam = new MsgParam();

		// Branches use String.equals, so matching is exact. "0101" doesn't hit "101"; it is parsed
		// to 101 further down, fits no range and reaches the fallback. A null _resultCode throws
		// NullPointerException on this first equals call.
		if (_resultCode.equals("000")) {
			// In the two data-status methods "000" has no branch and reaches their fallback.
			msgParam.Title = myContext.getString(R.string.myticket_errtitle );
			msgParam.Msg = myContext.getString(R.string.myticket_errmsg );
		} else if (_resultCode.equals(ResultCodeInfo.mResultCode_MUSTUPDATEAP)) {
			msgParam.Title = myContext.getString(R.string.plsupdatetitle );
			msgParam.Msg = myContext.getString(R.string.plsupdatepropose );
		} else if (_resultCode.equals(ResultCodeInfo.mResultCode_NOWUPDATEAP)) {
			msgParam.Title = myContext.getString(R.string.plsupdatetitle );
			msgParam.Msg = myContext.getString(R.string.plsupdatenow );
		} else if (_resultCode.equals("101")) {
			// "101", "103", "201", "202", "1001", "1016" and "1017" all resolve to this same
			// interneterrtitle/interneterr pair.
			msgParam.Title = myContext.getString(R.string.interneterrtitle );
			msgParam.Msg = myContext.getString(R.string.interneterr );
		} else if (_resultCode.equals("102")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle020 );
			msgParam.Msg = myContext.getString(R.string.systembusy );
		} else if (_resultCode.equals("103")) {
			msgParam.Title = myContext.getString(R.string.interneterrtitle );
			msgParam.Msg = myContext.getString(R.string.interneterr );
		} else if (_resultCode.equals("104")) {
			msgParam.Title = myContext.getString(R.string.eaterrtitle );
			msgParam.Msg = myContext.getString(R.string.eaterr );
		} else if (_resultCode.equals("110")) {
			// Title is the empty string, not null, here and in every branch below that sets it to
			// "".
			msgParam.Title = "";
			msgParam.Msg = myContext.getString(R.string.notrains );
		} else if (_resultCode.equals("120")) {
			msgParam.Title = myContext.getString(R.string.datainputerrtitle );
			msgParam.Msg = myContext.getString(R.string.datainputerrredo );
		} else if (_resultCode.equals("1001")) {
			msgParam.Title = myContext.getString(R.string.interneterrtitle );
			msgParam.Msg = myContext.getString(R.string.interneterr );
		} else if (_resultCode.equals("020")) { //其他原因交易失敗
			msgParam.Title = "";
			// Branches that assign a string literal, like this one, bypass the Context's
			// resources, so their text doesn't change with the app's language resources.
			msgParam.Msg = "其它原因交易失敗";
		} else if (_resultCode.equals("030")) { //其他原因失敗
			msgParam.Title = "";
			msgParam.Msg = "其他原因失敗";
		} else if (_resultCode.equals("201")) {
			msgParam.Title = myContext.getString(R.string.interneterrtitle );
			msgParam.Msg = myContext.getString(R.string.interneterr );
		} else if (_resultCode.equals("202")) {
			msgParam.Title = myContext.getString(R.string.interneterrtitle );
			msgParam.Msg = myContext.getString(R.string.interneterr );
		} else if (_resultCode.equals("203")) {//元件安全驗證失敗
			msgParam.Title = "";
			msgParam.Msg = "元件安全驗證失敗";
		} else if (_resultCode.equals("221")) {//分票安全驗證失敗
			msgParam.Title = "";
			msgParam.Msg = "分票安全驗證失敗";
		} else if (_resultCode.equals("222")) {
			msgParam.Title = "";
			msgParam.Msg = "分票失敗";
		} else if (_resultCode.equals("223")) {
			msgParam.Title = "";
			msgParam.Msg = "分票失敗";
		} else if (_resultCode.equals("224")) {//已分票，但裝置非當初分票裝置
			msgParam.Title = "";
			msgParam.Msg = "已分票，但裝置非當初分票裝置";
		} else if (_resultCode.equals("225")) {
			msgParam.Title = "";
			msgParam.Msg = "分票失敗";
		} else if (_resultCode.equals("240")) {//領票成功
			msgParam.Title = "";
			msgParam.Msg = "領票成功";
		} else if (_resultCode.equals("241")) {//領票安全驗證失敗
			msgParam.Title = "";
			msgParam.Msg = "領票安全驗證失敗";
		} else if (_resultCode.equals("242")) {//請先完成分票設定
			msgParam.Title = "";
			msgParam.Msg = "請先完成分票設定";
		} else if (_resultCode.equals("243")) {
			msgParam.Title = "";
			msgParam.Msg = "無票證可領取";
		} else if (_resultCode.equals("244")) {
			msgParam.Title = "";
			msgParam.Msg = "無票證可領取";
		} else if (_resultCode.equals("245")) {
			msgParam.Title = "";
			msgParam.Msg = "無票證可領取 \t";
		} else if (_resultCode.equals("246")) {
			msgParam.Title = "";
			msgParam.Msg = "無票證可領取";
		} else if (_resultCode.equals("1001") || _resultCode.equals("1002")) {
			// The codes from "1002" to "1015" share the datatitle heading, and each group selects
			// its own message resource. "1014" has no branch here, so it is parsed to 1014 below,
			// fits no range and reaches the fallback with Title "1014".
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.deviceid );
		} else if (_resultCode.equals("1003")) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.deviceidsha1 );
		} else if (_resultCode.equals("1004") || _resultCode.equals("1005")) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.devicecategory );
		} else if (_resultCode.equals("1006") || _resultCode.equals("1007")) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.appversion );
		} else if (_resultCode.equals("1008") || _resultCode.equals("1009")) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.parameterversion );
		} else if (_resultCode.equals("1010") || _resultCode.equals("1011") || _resultCode.equals("1012") || _resultCode.equals("1013")) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.connurl );
		} else if (_resultCode.equals("1015")) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.jsonreturn );
		} else if (_resultCode.equals("1016") || _resultCode.equals("1017")) {
			msgParam.Title = myContext.getString(R.string.interneterrtitle );
			msgParam.Msg = myContext.getString(R.string.interneterr );
		} else if (Integer.parseInt(_resultCode) >= 1018 && Integer.parseInt(_resultCode) <= 1025) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.jsondataexception );
		} else if (Integer.parseInt(_resultCode) >= 1026 && Integer.parseInt(_resultCode) <= 1029) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.station );
		} else if (Integer.parseInt(_resultCode) >= 1030 && Integer.parseInt(_resultCode) <= 1037) {
			msgParam.Title = myContext.getString(R.string.timeerrtitle );
			msgParam.Msg = myContext.getString(R.string.godatetimeerror );
		} else if (Integer.parseInt(_resultCode) == 1038) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.ticketerror );
		} else if (Integer.parseInt(_resultCode) >= 1039 && Integer.parseInt(_resultCode) <= 1040) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.carriagecategory );
		} else if (Integer.parseInt(_resultCode) >= 1041 && Integer.parseInt(_resultCode) <= 1042) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.onlyshowdiscount );
		} else if (Integer.parseInt(_resultCode) >= 1043 && Integer.parseInt(_resultCode) <= 1044) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.isroundtrip );
		} else if (Integer.parseInt(_resultCode) >= 1045 && Integer.parseInt(_resultCode) <= 1046) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.acmdcode );
		} else if (Integer.parseInt(_resultCode) >= 1047 && Integer.parseInt(_resultCode) <= 1048) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			// 1047–1048 reuse the jsondataexception message of 1018–1025.
			msgParam.Msg = myContext.getString(R.string.jsondataexception );
		} else if (Integer.parseInt(_resultCode) >= 1049 && Integer.parseInt(_resultCode) <= 1050) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.starttrainnumber );
		} else if (Integer.parseInt(_resultCode) >= 1051 && Integer.parseInt(_resultCode) <= 1058) {
			msgParam.Title = myContext.getString(R.string.timeerrtitle );
			msgParam.Msg = myContext.getString(R.string.comedatetimeerror );
		} else if (Integer.parseInt(_resultCode) >= 1059 && Integer.parseInt(_resultCode) <= 1060) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.endtrainnumber );
		} else if (Integer.parseInt(_resultCode) >= 1061 && Integer.parseInt(_resultCode) <= 1064) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.passengererror );
		} else if (Integer.parseInt(_resultCode) >= 1065 && Integer.parseInt(_resultCode) <= 1068) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.nameerror );
		} else if (Integer.parseInt(_resultCode) == 1069) {
			// 1069 and 1071–1072 share the contactmancontact message but have different titles.
			// 1070 has no branch and falls through to the fallback with Title "1070".
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.contactmancontact );
		} else if (Integer.parseInt(_resultCode) >= 1071 && Integer.parseInt(_resultCode) <= 1072) {
			msgParam.Title = myContext.getString(R.string.contactformattitle );
			msgParam.Msg = myContext.getString(R.string.contactmancontact );
		} else if (Integer.parseInt(_resultCode) == 1073) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.mobilenum );
		} else if (Integer.parseInt(_resultCode) == 1074) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.phonenum );
		} else if (Integer.parseInt(_resultCode) == 1075) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.emailerror );
		} else if (Integer.parseInt(_resultCode) >= 1076 && Integer.parseInt(_resultCode) <= 1077) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.transid );
		} else if (Integer.parseInt(_resultCode) >= 1078 && Integer.parseInt(_resultCode) <= 1079) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.pnrerror );
		} else if (Integer.parseInt(_resultCode) == 1080) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.totalpriceerror );
		} else if (Integer.parseInt(_resultCode) >= 1081 && Integer.parseInt(_resultCode) <= 1082) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.paymentgateway );
		} else if (Integer.parseInt(_resultCode) >= 1083 && Integer.parseInt(_resultCode) <= 1084) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.pnrstate );
		} else if (Integer.parseInt(_resultCode) >= 1085 && Integer.parseInt(_resultCode) <= 1086) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.allticketid );
		} else if (Integer.parseInt(_resultCode) >= 1087 && Integer.parseInt(_resultCode) <= 1088) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.identifyid_four );
		} else if (Integer.parseInt(_resultCode) >= 1089 && Integer.parseInt(_resultCode) <= 1092) {
			msgParam.Title = myContext.getString(R.string.datatitle );
			msgParam.Msg = myContext.getString(R.string.refundegements );
		} else {
			// In the fallback the raw code becomes the Title. For example, "1093" is one past the
			// last range, 1089..1092, and gives Title "1093" with Msg 其他失敗.
			msgParam.Title = _resultCode;
			msgParam.Msg = "其他失敗";
		}

		return msgParam;
	}

	/**
	 * 將回傳的dataStatus轉成用戶看到的訊息
	 *
	 * @param _dataStatus 狀態Code
	 *
	 * @return MsgParam Title與Msg
	 */
	public static final MsgParam DataStatusTurnMsg(Context myContext, String _dataStatus) {
		// A new MsgParam is made for each call, and every branch sets both Title and Msg.
		MsgParam msgParam = new MsgParam();

		// Matching uses exact equals only, with no numeric parsing. Unlike ResultCodeTurnMsg, any
		// non-null unmatched status reaches the fallback, including "000", "008" or non-numeric
		// text. A null status throws NullPointerException here.
		if (_dataStatus.equals("001")) {
			msgParam.Title = myContext.getString(R.string.norecord );
			msgParam.Msg = myContext.getString(R.string.insertagain );
		} else if (_dataStatus.equals("002")) {
			msgParam.Title = "";
			msgParam.Msg = myContext.getString(R.string.pnrlock );
		} else if (_dataStatus.equals("003")) {
			msgParam.Title = "";
			msgParam.Msg = myContext.getString(R.string.getpnr003 );
		} else if (_dataStatus.equals("004")) {
			msgParam.Title = "";
			msgParam.Msg = myContext.getString(R.string.gotticketsuccs );
		} else if (_dataStatus.equals("005") || _dataStatus.equals("006")) {
			// "005" and "006" form one case and share the getpnrfailedtitle/datainputerr pair.
			msgParam.Title = myContext.getString(R.string.getpnrfailedtitle );
			msgParam.Msg = myContext.getString(R.string.datainputerr );
		} else if (_dataStatus.equals("007")) {
			msgParam.Title = myContext.getString(R.string.getticketfailed );
			msgParam.Msg = myContext.getString(R.string.gotticketsucc );
		} else if (_dataStatus.equals("009")) {
			msgParam.Title = "";
			msgParam.Msg = myContext.getString(R.string.notrains );
		} else if (_dataStatus.equals("010")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle010 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus010 );
		} else if (_dataStatus.equals("011")) {
			msgParam.Title = myContext.getString(R.string.verifycodeerrtitle );
			msgParam.Msg = myContext.getString(R.string.verifycodeerr );
		} else if (_dataStatus.equals("012")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle012 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus012 );
		} else if (_dataStatus.equals("013")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle013 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus013 );
		} else if (_dataStatus.equals("014")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle014 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus014 );
		} else if (_dataStatus.equals("020")) {
			// From "020" to "029" each status picks its own pnrstatustitleNNN/pnrstatusNNN pair.
			// "015" to "019" have no branch and reach the fallback.
			msgParam.Title = myContext.getString(R.string.pnrstatustitle020 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus020 );
		} else if (_dataStatus.equals("021")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle021 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus021 );
		} else if (_dataStatus.equals("022")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle022 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus022 );
		} else if (_dataStatus.equals("023")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle023 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus023 );
		} else if (_dataStatus.equals("024")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle024 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus024 );
		} else if (_dataStatus.equals("025")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle025 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus025 );
		} else if (_dataStatus.equals("026")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle026 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus026 );
		} else if (_dataStatus.equals("027")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle027 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus027 );
		} else if (_dataStatus.equals("028")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle028 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus028 );
		} else if (_dataStatus.equals("029")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle029 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus029 );
		} else {
			// In the fallback the raw status is the Title. For example, mDataStatus_UPDATE1 "008"
			// gives Title "008" and Msg 其他失敗.
			msgParam.Title = _dataStatus;
			msgParam.Msg = "其他失敗";
		}

		return msgParam;

	}

	/**
	 * 將回傳的dataStatus轉成用戶看到的訊息
	 *
	 * @param _dataStatus 狀態Code
	 *
	 * @return MsgParam Title與Msg
	 */
	public static final MsgParam DataStatusForGetPnrTurnMsg(Context myContext, String _dataStatus) {
		// This variant shares its "002", "004", "011", "020" and "022" pairs with
		// DataStatusTurnMsg. It uses other title or message resources for "001", "003",
		// "005"/"006", "007" and "010", and a literal for "009". It has no branches for "012" to
		// "014", "021" or "023" to "029".
		MsgParam msgParam = new MsgParam();

		if (_dataStatus.equals("001")) {
			msgParam.Title = myContext.getString(R.string.getpnrfailedtitle );
			msgParam.Msg = myContext.getString(R.string.getpnr001 );

		} else if (_dataStatus.equals("002")) {
			msgParam.Title = "";
			msgParam.Msg = myContext.getString(R.string.pnrlock );

		} else if (_dataStatus.equals("003")) {
			msgParam.Title = myContext.getString(R.string.traingone );
			msgParam.Msg = myContext.getString(R.string.getpnr003 );

		} else if (_dataStatus.equals("004")) {
			msgParam.Title = "";
			msgParam.Msg = myContext.getString(R.string.gotticketsuccs );

		} else if (_dataStatus.equals("005") || _dataStatus.equals("006")) {
			msgParam.Title = myContext.getString(R.string.getpnrfailedtitles );
			msgParam.Msg = myContext.getString(R.string.datainputerr );

		} else if (_dataStatus.equals("007")) {
			msgParam.Title = myContext.getString(R.string.getticketfaileds );
			msgParam.Msg = myContext.getString(R.string.gotticketsucc );

		} else if (_dataStatus.equals("009")) {
			msgParam.Title = "";
			msgParam.Msg = "超過最後訂位時間";

		} else if (_dataStatus.equals("010")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle010 );
			msgParam.Msg = myContext.getString(R.string.getpnr010 );

		} else if (_dataStatus.equals("011")) {
			msgParam.Title = myContext.getString(R.string.verifycodeerrtitle );
			msgParam.Msg = myContext.getString(R.string.verifycodeerr );

		} else if (_dataStatus.equals("020")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle020 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus020 );

		} else if (_dataStatus.equals("022")) {
			msgParam.Title = myContext.getString(R.string.pnrstatustitle022 );
			msgParam.Msg = myContext.getString(R.string.pnrstatus022 );

		} else {
			// Besides unknown codes, statuses that DataStatusTurnMsg does map, such as "012" or
			// "025", land here with their code as Title.
			msgParam.Title = _dataStatus;
			msgParam.Msg = "其他失敗";
		}

		return msgParam;

	}

	/**
	 * 將刷卡結果代碼轉成訊息
	 *
	 * @param _bankResult 刷卡結果代碼
	 *
	 * @return 交易結果對應的訊息
	 */
	public static final String PaymentResultCode(String _bankResult) {
		// Every branch below assigns message, so the initial empty string is never returned.
		String message = "";
		// String.replace removes every literal CRLF pair anywhere in the text, so "00\r\n" matches
		// "00". A lone "\n" or "\r", or surrounding spaces, stays and sends the code to the
		// fallback. A null _bankResult throws NullPointerException here.
		String myBankResult = _bankResult.replace("\r\n", "");

		// Only these five two-digit codes are recognised; "0" or "000" reach the fallback.
		if (myBankResult.equals("00")) {
			message = "交易成功";
		} else if (myBankResult.equals("01")) {
			message = "電文失敗";
		} else if (myBankResult.equals("02")) {
			message = "3D失敗";
		} else if (myBankResult.equals("03")) {
			message = "授權失敗";
		} else if (myBankResult.equals("04")) {
			message = "連線失敗";
		} else {
			message = "其他失敗";
		}

		return message;
	}
}
