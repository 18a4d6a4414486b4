/*
 * Shows one unpaid booking and drives what can be done from it: refreshing it from the server,
 * locking it for payment, checking a card payment, collecting tickets and keeping calendar
 * reminders in step. Button listeners start work through SimpleTask runners kept in fields. onRun
 * makes the server call for a task id, and onFinished reads that runner's result and branches on
 * resultCode and dataStatus. Choices that need the user go through ShowMsgDialog and come back to
 * onDone or onCancel, keyed by dialog id. bConn gates taps while a call or dialog is pending.
 */
package com.ecom.thsrc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.database.Parameter;
import com.android.database.PnrRecord;
import com.android.database.Ticketing;
import com.android.database.UpDatePnr;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYtYm;
import com.android.info.ConfInfo;
import com.android.info.ResultCodeInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPdownButton;
import com.android.ui.CMPticketDetailInfo;
import com.android.ui.ShowMsgDialog;
import com.android.util.CalendarEvent;
import com.android.util.CheckResult;
import com.android.util.DataDesProcess;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.LockPNRParam;
import com.android.valueobj.MsgParam;
import com.android.valueobj.PaymentParam;
import com.android.valueobj.QueryPNRParam;
import com.android.valueobj.UpdateTicketParam;
import com.syrorex.android.thsr.ThsrPay;
import com.syrorex.android.thsr.ThsrPay.OnReturnListener;
import com.syrorex.android.thsr.ThsrPay.ThsrParams;
import com.syrorex.android.thsr.ThsrPay.ThsrPayRes;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.LockPnrResult;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.Ticket;
import ecom.thsr.valueobject.TransResult;

import java.util.Calendar;
import java.util.Date;

/** 待付款 **/
public class UnPaidDetailForm extends ActivityExYtYm implements IDialogAction,
		ITaskListener {

	/**
	 * Client built once in onCreate with the device id and the version strings held at that
	 * moment; lockpnr, payment, updateticket and paramupdate use it, while querypnr builds its own
	 * after rechecking versions.
	 */
	private ThsrServiceClient tclient;

	/**
	 * Monitor that showMustUpdateDialog waits on and onDone(51) notifies, so the caller resumes
	 * only after the user confirms the update prompt.
	 */
	private Object Lock = new Object();
	/**
	 * Looper of the helper thread that hosts the update prompt; volatile because that thread
	 * writes it and onDone reads it to quit the loop.
	 */
	private volatile Looper updateLooper;

	/**
	 * Booking key read from the launching intent; both values are passed on unchanged when this
	 * screen restarts itself or opens the alert settings.
	 */
	private String pnr = "", actiondate = "";
	private LinearLayout tdbg;
	/**
	 * Device id sent with every request; falls back to ANDROID_ID when the telephony id is null or
	 * empty.
	 */
	private String IMEI = "";
	/**
	 * Payment data shared across steps: paynow sets pay type S, a successful lock fills it in and
	 * switches it to C, and checkPayment sends it to the payment check.
	 */
	private PaymentParam payparam;

	// 付款
	private SimpleTask payment;
	/**
	 * Times taken when the card dialog opens and when it returns; checkFinishTime compares them
	 * against a ten-minute window.
	 */
	private String mCallPaymentTime = "", mFinishPaymentTime = "";

	// 車票
	private SimpleTask updateticket;
	// 電子車票
	public String mGetTicketRule = "S";

	// 參數更新
	private SimpleTask paramupdate;
	// 查詢PNR
	private SimpleTask querypnr;
	// 鎖PNR
	private SimpleTask lockpnr;

	/**
	 * Current booking view; most helpers read dates, stations, states and profile counts from it,
	 * and query results replace it with a new instance.
	 */
	private CMPticketDetailInfo ticketInfo;
	/**
	 * Hours from the reminder reference point to departure, rounded up and capped at 24, sent to
	 * WarningSetPayForm; 0 means the alert button stays hidden.
	 */
	private int sHours = 0;
	/**
	 * Preselected reminder hour for WarningSetPayForm, taken from the stored go-leg reminder
	 * minutes divided by 60.
	 */
	private int iSelect = 0;
	/**
	 * Reminder minutes last computed by toPayMins or toGoMins, read straight afterwards to store
	 * next to a new calendar event id.
	 */
	private int CalEventMins = 0;
	/**
	 * Booking state before and after a server refresh, kept so dialog 66 can pick the next screen.
	 */
	private String OldPnrState = "", NewPnrState = "";
	/**
	 * Go-leg calendar event id, copied from ticketInfo by checkHour and forwarded to the alert
	 * settings screen.
	 */
	private String CalEventId;
	/**
	 * Set once a query result has started a replacement screen, so the query handler leaves bConn
	 * false for the finishing instance.
	 */
	private boolean isref = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Parent setup must run first; later steps use what it provides, such as btnLeft,
		// linearlayout and the display sizes.
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.ticket_details_title), 22, -1);
		setFormClass(this);
		setLeftBtnText(getString(R.string.returns));
		btnLeft.setBtnOnClickListener(back);

		setMenuBarAt(3);

		// The extras must carry pnr and actiondate; getExtras returns null for an intent without
		// extras, and the next line would then throw.
		Bundle bd = getIntent().getExtras();
		pnr = bd.getString("pnr");
		actiondate = bd.getString("actiondate");

		// Both reads happen before any view is built; getTicketRule sets mGetTicketRule, which
		// later decides how IVR bookings are handled.
		readFile();
		getTicketRule();

		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null, for example on devices without telephony, which the check
		// below covers.
		IMEI = mTelephonyMgr.getDeviceId();
		if (IMEI == null || IMEI.equals("")) {
			IMEI = Settings.Secure.getString(
					getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		payparam = new PaymentParam(IMEI);

		// Version strings are filled before the client is created, because the constructor is
		// given whatever they hold at this point.
		checkConfInfo();
		tclient = new ThsrServiceClient(IMEI, ConfInfo.deviceType,
				ConfInfo.appVersion, ConfInfo.paramVersion);

		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 0, 0, 0);
		tdbg.setOrientation(LinearLayout.VERTICAL);

		// Order matters: createTicketDetail builds ticketInfo, which checkTitleBtn reads through
		// checkHour, and the bottom buttons are appended after the details in tdbg.
		createTicketDetail();
		checkTitleBtn();
		createDownBtn();

		sv.addView(tdbg);
		svbg.addView(sv, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		// The scroll area gets the display height less 120 pixels rather than filling its parent.
		linearlayout.addView(svbg, new LayoutParams(LayoutParams.FILL_PARENT,
				iDisplayHeight - 120));

	}

	/** 區分訂位紀錄以及警示設定ICON **/
	private void checkTitleBtn() {

		// checkHour also fills sHours, iSelect and CalEventId, which the alert button's listener
		// sends on, so the button state and its payload are computed together.
		if (checkHour()) {

			// When the language resource is "1", the title is set again at size 20 instead of 22,
			// with a trailing space.
			if (getString(R.string.language).equals("1")) {
				setTitle(getString(R.string.ticket_details_title) + " ",
						20, -1);
			}

			setBtnStatus(true, true);
			setRightBtnText(getString(R.string.warningsetbtn));
			btnRight.setBtnOnClickListener(set);

		} else {
			setBtnStatus(true, false);
		}

	}

	/** 檢查是否可設定付款警示 **/
	private boolean checkHour() {

		// Two rules: when the pay limit equals one of the two 30-minute strings, the reference is
		// the departure time with 1h30 of margin; otherwise it is 0000 on the departure date with
		// 1 hour of margin.
		CalEventId = ticketInfo.getGoCalEventId();

		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))
				|| ticketInfo.getPayHoldLimitvalue().equals(
						getString(R.string.s30))) {

			Calendar GoDepCal = FieldRegular.StrToCalendar(ticketInfo
					.getGoDEPDate().replace("/", ""), ticketInfo
					.getGoDEPTime().replace(":", ""));

			// Example: departure at 10:00 tomorrow and now 12:00 today; adding 1h30 gives 13:30,
			// leaving 20h30, which getDateDifferent rounds up to 21.
			Calendar mNowCal = FieldRegular.StrToCalendar(mNowDateTime);
			mNowCal.add(Calendar.HOUR, 1);
			mNowCal.add(Calendar.MINUTE, 30);

			if (GoDepCal == null || mNowCal == null)
				return false;

			// A departure earlier than now plus 1h30 leaves no room for a reminder, so the alert
			// button is hidden.
			if (GoDepCal.before(mNowCal))
				return false;

			sHours = (int) getDateDifferent(GoDepCal.getTime(), mNowCal
					.getTime());
			Log.v("=========sHours=========", sHours + "");

			if (sHours == 0)
				return false;

			// Anything more than 24 hours away is capped at 24.
			if (sHours > 24)
				sHours = 24;

			return true;

		} else {

			Calendar GoDepCal = FieldRegular.StrToCalendar(ticketInfo
					.getGoDEPDate().replace("/", ""), "0000");

			Calendar mNowCal = FieldRegular.StrToCalendar(mNowDateTime);
			mNowCal.add(Calendar.HOUR, 1);

			// A departure dated today never gets an alert in this branch; the first eight
			// characters of mNowDateTime are compared with the slash-free date.
			if (ticketInfo.getGoDEPDate().replace("/", "").equals(
					mNowDateTime.substring(0, 8)))
				return false;

			if (GoDepCal == null || mNowCal == null)
				return false;

			// Measured from 0000 of the departure date: with departure tomorrow and now 15:00, the
			// one-hour margin gives 16:00, so 8 hours.
			sHours = (int) getDateDifferent(GoDepCal.getTime(), mNowCal
					.getTime());
			Log.v("=========sHours=========", sHours + "");

			if (sHours == 0)
				return false;

			// iSelect is refreshed whenever sHours is not exactly 24; at exactly 24 the earlier
			// iSelect is kept.
			if (sHours < 24)
				iSelect = getRealHour();
			else if (sHours > 24) {
				sHours = 24;
				iSelect = getRealHour();
			}

			return true;

		}

	}

	/**
	 * The result comes only from the stored go-leg reminder minutes as whole hours, for example
	 * 150 minutes gives 2.
	 */
	private int getRealHour() {

		FieldRegular.StrToCalendar(ticketInfo
				.getGoDEPDate().replace("/", ""), "0000");
		FieldRegular.StrToCalendar(ticketInfo
				.getPayHoldLimitvalue().replace("/", ""), "0000");

		return ticketInfo.getGoCalEventMins() / 60;

	}

	/** 得到行程相關內容 **/
	private String getPayCalendarContext() {

		// RoundTrip "0" fills the one-way template, any other value the two-leg template. Longer
		// placeholders are replaced before their prefixes (@datestation before @date), so the
		// shorter key cannot cut into the longer one; substring(5) drops the first five characters
		// of each date.
		if (ticketInfo.getRoundTrip().equals("0"))
			return getString(R.string.calendartitle0).replace("@pnr",
					pnr).replace(
					"@datestation",
					ticketInfo.getGoDEPDate().substring(5)
							+ ticketInfo.getGoDEPStationc() + "-"
							+ ticketInfo.getGoArrivalStationc()).replace(
					"@date", ticketInfo.getGoDEPDate().substring(5)).replace(
					"@stationen",
					ticketInfo.getGoDEPStatione() + "-"
							+ ticketInfo.getGoArrivalStatione());
		else
			return getString(R.string.calendartitle1).replace("@pnr",
					pnr).replace(
					"@datestation1",
					ticketInfo.getGoDEPDate().substring(5) + " "
							+ ticketInfo.getGoDEPStationc() + "-"
							+ ticketInfo.getGoArrivalStationc() + " ").replace(
					"@datestation2",
					ticketInfo.getComeDEPDate().substring(5) + " "
							+ ticketInfo.getComeDEPStationc() + "-"
							+ ticketInfo.getComeArrivalStationc() + " ")
					.replace("@date1",
							ticketInfo.getGoDEPDate().substring(5)).replace(
							"@stationen1",
							ticketInfo.getGoDEPStatione() + "-"
									+ ticketInfo.getGoArrivalStatione())
					.replace("@date2",
							ticketInfo.getComeDEPDate().substring(5)).replace(
							"@stationen2",
							ticketInfo.getComeDEPStatione() + "-"
									+ ticketInfo.getComeArrivalStatione());

	}

	/** 得到行程標題 **/
	private String getPayCalendarTitles() {

		// Picks the one-way or two-leg title template by RoundTrip and puts pnr into it.
		if (ticketInfo.getRoundTrip().equals("0"))
			return getString(R.string.calendartitles0).replace(
					"@pnr", pnr);
		else
			return getString(R.string.calendartitles1).replace(
					"@pnr", pnr);

	}

	/** 取得付款提醒時刻 **/
	protected String getDateToMM(String mTime) {
		// Builds the moment used as the payment reminder time, formatted with FieldRegular style
		// 10.
		if (mTime.equals(getString(R.string.check30))
				|| mTime.equals(getString(R.string.s30))) {

			Calendar GoDepCal = FieldRegular.StrToCalendar(ticketInfo
					.getGoDEPDate().replace("/", ""), ticketInfo.getGoDEPTime()
					.replace(":", ""));
			// Under the 30-minute rule the reminder falls 30 minutes before departure, so a 10:00
			// departure gives 09:30.
			GoDepCal.add(Calendar.MINUTE, -30);
			mTime = FieldRegular.formatDate(GoDepCal, 10);

		} else {
			// Otherwise mTime holds a pay-limit date; it is parsed with time 2400 and one minute
			// is taken off, giving the last minute before the 2400 mark of that date.
			Calendar PayLimitCal = FieldRegular.StrToCalendar(mTime
					.replace("/", ""), "2400");
			PayLimitCal.add(Calendar.MINUTE, -1);
			mTime = FieldRegular.formatDate(PayLimitCal, 10);
		}

		return mTime;
	}

	/** 檢查版本資訊 **/
	private void checkConfInfo() {

		// Only empty values are refilled, so versions set earlier are kept; a parameter version of
		// "0.0" counts as empty.
		if (ConfInfo.appVersion.equals(""))
			setAppVersion();

		if (ConfInfo.paramVersion.equals("")
				|| ConfInfo.paramVersion.equals("0.0")) {
			setParamVersion();
		}

	}

	/** 設定程式版本號 **/
	private void setAppVersion() {

		PackageManager manager = this.getPackageManager();

		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// If the package lookup throws, appVersion stays empty, and the next checkConfInfo
			// call tries again.
			ConfInfo.appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** 設定參數版本號 **/
	private void setParamVersion() {

		Parameter tbparameter = new Parameter(this);

		// The stored parameter version is used only when the table loads and the value is
		// non-empty; otherwise paramVersion keeps its prior value.
		if (tbparameter.load()) {
			if (!tbparameter.ParameterVersion.equals(""))
				ConfInfo.paramVersion = tbparameter.ParameterVersion;
		}

	}

	/** 取車票規則 **/
	private void getTicketRule() {
		Parameter tbparameter = new Parameter(this);

		// mGetTicketRule keeps its default S unless the parameter table loads with a non-empty
		// rule.
		if (tbparameter.load()) {
			if (!tbparameter.GetTicketRule.equals("")) {
				mGetTicketRule = tbparameter.GetTicketRule;
			}
		}

	}

	/** 車票資訊 **/
	private void createTicketDetail() {
		ticketInfo = new CMPticketDetailInfo(this, pnr, actiondate,
				iDisplayWidth);
		// The detail view's refresh button runs the update listener, which queries the server for
		// this PNR.
		ticketInfo.setBtnOnClickListener(update);

		// Train interval "1" or "2" replaces the pay-limit text with the pay-now string at size
		// 16; checkHour, checkTime and toPayMins later compare this text with the 30-minute
		// strings.
		if (ticketInfo.getTrainInterval().equals("1")
				|| ticketInfo.getTrainInterval().equals("2")) {
			ticketInfo.setPayHoldLimitvalue(getString(R.string.paynow));
			ticketInfo.setPayHoldLimitSize(16);
		}

		tdbg.addView(ticketInfo);
	}

	/** 下排按鈕 **/
	private void createDownBtn() {

		TableLayout tbl = new TableLayout(this);
		TableRow trBtn1 = new TableRow(this);
		TableRow trBtn2 = new TableRow(this);
		CMPdownButton btnDown1 = new CMPdownButton(this);
		CMPdownButton btnDown2 = new CMPdownButton(this);

		tbl.setBackgroundResource(R.drawable.btnbg);

		// Top padding on the first row and bottom padding on the second leave 10 pixels above and
		// below the button pair inside the background.
		trBtn1.setPadding(0, 10, 0, 0);
		trBtn2.setPadding(0, 0, 0, 10);

		trBtn1.setGravity(Gravity.CENTER);
		trBtn2.setGravity(Gravity.CENTER);

		btnDown1.setImg(R.drawable.button);
		btnDown2.setImg(R.drawable.button);
		btnDown1.setText(getString(R.string.paynow), 18, -1);
		btnDown1.setBtnOnClickListener(paynow);
		btnDown2.setText(getString(R.string.cancelbooking), 18, -1);
		btnDown2.setBtnOnClickListener(cancelbooking);

		trBtn1.addView(btnDown1);
		trBtn2.addView(btnDown2);
		tbl.addView(trBtn1, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		tbl.addView(trBtn2, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		tdbg.addView(tbl);

	}

	/** 取得PNR資料 **/
	protected void queryPNR(int taskid, QueryPNRParam querypnrparam) {
		// Each call makes a new runner and keeps it in querypnr, because onFinished reads the
		// result from this field. The update listener passes 36; onRun and onFinished only act on
		// ids equal to TaskIdInfo.querypnr.
		querypnr = new SimpleTask();
		querypnr.setTaskRunner(this);
		querypnr.runTask(this, taskid, getString(R.string.pnrchecking),
				querypnrparam);
	}

	/** 鎖PNR **/
	protected void doLockPnr(LockPNRParam lockpnrparam) {
		// The runner is kept in lockpnr so onFinished can read its LockPnrResult; the PNR-checking
		// message shows while it runs.
		lockpnr = new SimpleTask();
		lockpnr.setTaskRunner(this);
		lockpnr.runTask(this, TaskIdInfo.lockpnr, getString(R.string.pnrchecking), lockpnrparam);
	}

	/** 更新PNR資料狀態 **/
	private void upDatePnrRecord() {

		Calendar cal = Calendar.getInstance();
		PnrRecord tbpnrrecord = new PnrRecord(this);

		// Only a record that loads is changed: it is archived, its state is set to an encrypted
		// "1", its change time is stamped with format 3 and rednum drops by one. close runs in
		// either case.
		if (tbpnrrecord.load(ticketInfo.getActionDate(), ticketInfo.getPnr())) {

			tbpnrrecord.Archive = "1";
			tbpnrrecord.PnrState = DataDesProcess.encryptData("1");
			tbpnrrecord.LastChangeDateTime = DataDesProcess
					.encryptData(FieldRegular.formatDate(cal, 3));
			tbpnrrecord.update(ticketInfo.getActionDate(), ticketInfo.getPnr());
			ConfInfo.rednum--;
		}

		tbpnrrecord.close();

	}

	/** 呼叫付款的時刻 **/
	private String getCallPaymentTime() {
		// Both timestamps use format 6, which StrDtToCalendar in checkFinishTime reads back.
		return FieldRegular.formatDate(Calendar.getInstance(), 6);
	}

	/** 付款的完成時刻 **/
	private String getFinishPaymentTime() {
		return FieldRegular.formatDate(Calendar.getInstance(), 6);
	}

	@Override
	public void onRun(String verifycode) {
	}

	/** 付款是否在十分鐘內完成 **/
	protected boolean checkFinishTime(String calltime, String finishtime) {
		// Example: a call at 10:00:00 and a finish at 10:09:59 give true; a finish at 10:10:00 is
		// not before the 10:10:00 limit and gives false, as does a finish time that does not
		// parse.
		Calendar mCallTime = FieldRegular.StrDtToCalendar(calltime);
		Calendar mFinishTime = FieldRegular.StrDtToCalendar(finishtime);
		mCallTime.add(Calendar.MINUTE, 10);

		if (mFinishTime == null)
			return false;

		if (mFinishTime.before(mCallTime))
			return true;
		else
			return false;
	}

	/** 追票行程相關內容 **/
	private String getGoCalendarContext() {
		// Go-leg text uses the shared template calendartitle2; @datestationtime is replaced before
		// @date, so the shorter placeholder cannot split the longer one.
		return getString(R.string.calendartitle2)
				.replace("@pnr", ticketInfo.getPnr())
				.replace(
						"@datestationtime",
						ticketInfo.getGoDEPDate().substring(5) + " "
								+ ticketInfo.getGoDEPStationc() + "-"
								+ ticketInfo.getGoArrivalStationc() + " "
								+ ticketInfo.getGoDEPTime())
				.replace("@date", ticketInfo.getGoDEPDate().substring(5))
				.replace(
						"@stationen",
						ticketInfo.getGoDEPStatione() + "-"
								+ ticketInfo.getGoArrivalStatione()).replace(
						"@time", ticketInfo.getGoDEPTime());
	}

	/** 追票行程相關內容 **/
	private String getComeCalendarContext() {
		// Same template, filled with the return-leg fields.
		return getString(R.string.calendartitle2)
				.replace("@pnr", ticketInfo.getPnr())
				.replace(
						"@datestationtime",
						ticketInfo.getComeDEPDate().substring(5) + " "
								+ ticketInfo.getComeDEPStationc() + "-"
								+ ticketInfo.getComeArrivalStationc() + " "
								+ ticketInfo.getComeDEPTime())
				.replace("@date", ticketInfo.getComeDEPDate().substring(5))
				.replace(
						"@stationen",
						ticketInfo.getComeDEPStatione() + "-"
								+ ticketInfo.getComeArrivalStatione()).replace(
						"@time", ticketInfo.getComeDEPTime());
	}

	/** 追票行程標題 **/
	private String getCalendarTitles() {
		return getString(R.string.calendartitles2).replace("@pnr",
				ticketInfo.getPnr());
	}

	/** 追票行程通知 **/
	private void InsertCal() {

		// For state "6" each leg gets an event only when its split-state flag is set, and the go
		// leg also needs checkGoGoTime. For other states the go leg depends only on checkGoGoTime,
		// and a return leg is added whenever the booking is a round trip.
		if (ticketInfo.getPnrState().equals("6")) {

			if (checkGoGoTime() && ticketInfo.isGoSplitStatesG()) {
				// The event runs from departure to arrival on the departure date. toGoMins(GoTime
				// + 1) sets CalEventMins before UpTicketCalID reads it, so GoTime 2 gives 180
				// minutes.
				String Ids = CalendarEvent.insertCalendar(
						UnPaidDetailForm.this, getCalendarTitles(),
						getGoCalendarContext(),
						FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate()
								.replace("/", "")
								+ ticketInfo.getGoDEPTime().replace(":", "")),
						FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate()
								.replace("/", "")
								+ ticketInfo.getGoArrivalTime().replace(":",
										"")), toGoMins(GoTime + 1),
						calendarURL, calendarEventURL,
						calendarReminderURL);

				UpTicketCalID(Ids, CalEventMins + "", ticketInfo
						.getGoTrainNo());

			} else
				UpTicketCalID("0", "0", ticketInfo.getGoTrainNo());

			if (ticketInfo.getRoundTrip().equals("1")
					&& ticketInfo.isComeSplitStatesG()) {
				String Ids = CalendarEvent.insertCalendar(
						UnPaidDetailForm.this, getCalendarTitles(),
						getComeCalendarContext(),
						FieldRegular.StrDtToCalendar(ticketInfo
								.getComeDEPDate().replace("/", "")
								+ ticketInfo.getComeDEPTime()
										.replace(":", "")),
						FieldRegular.StrDtToCalendar(ticketInfo
								.getComeDEPDate().replace("/", "")
								+ ticketInfo.getComeArrivalTime().replace(":",
										"")), toGoMins(GoTime + 1),
						calendarURL, calendarEventURL,
						calendarReminderURL);

				UpTicketCalID(Ids, CalEventMins + "", ticketInfo
						.getComeTrainNo());

			}

		} else {

			if (checkGoGoTime()) {
				String Ids = CalendarEvent.insertCalendar(
						UnPaidDetailForm.this, getCalendarTitles(),
						getGoCalendarContext(),
						FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate()
								.replace("/", "")
								+ ticketInfo.getGoDEPTime().replace(":", "")),
						FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate()
								.replace("/", "")
								+ ticketInfo.getGoArrivalTime().replace(":",
										"")), toGoMins(GoTime + 1),
						calendarURL, calendarEventURL,
						calendarReminderURL);

				UpTicketCalID(Ids, CalEventMins + "", ticketInfo
						.getGoTrainNo());

			} else
				UpTicketCalID("0", "0", ticketInfo.getGoTrainNo());

			if (ticketInfo.getRoundTrip().equals("1")) {
				String Ids = CalendarEvent.insertCalendar(
						UnPaidDetailForm.this, getCalendarTitles(),
						getComeCalendarContext(),
						FieldRegular.StrDtToCalendar(ticketInfo
								.getComeDEPDate().replace("/", "")
								+ ticketInfo.getComeDEPTime()
										.replace(":", "")),
						FieldRegular.StrDtToCalendar(ticketInfo
								.getComeDEPDate().replace("/", "")
								+ ticketInfo.getComeArrivalTime().replace(":",
										"")), toGoMins(GoTime + 1),
						calendarURL, calendarEventURL,
						calendarReminderURL);

				UpTicketCalID(Ids, CalEventMins + "", ticketInfo
						.getComeTrainNo());

			}

		}

	}

	/** 刪除行程通知 **/
	protected void DeleteCal() {
		// Removes each leg's stored event by id and resets that leg's ticket row to "0"; parseInt
		// throws if a stored id is not numeric.
		CalendarEvent.DeleteCalendarEvent(UnPaidDetailForm.this,
				calendarEventURL, Integer.parseInt(ticketInfo
						.getGoCalEventId()));
		UpTicketCalID("0", "0", ticketInfo.getGoTrainNo());

		if (ticketInfo.getRoundTrip().equals("1")) {
			CalendarEvent.DeleteCalendarEvent(UnPaidDetailForm.this,
					calendarEventURL, Integer.parseInt(ticketInfo
							.getComeCalEventId()));
			UpTicketCalID("0", "0", ticketInfo.getComeTrainNo());

		}

	}

	/** 更新車票的行程ID與提醒分鐘數 **/
	private boolean UpTicketCalID(String Ids, String CalEventMins,
			String TrainNo) {

		// Updates only the ticket row matching action date, PNR and train number; nothing is
		// written when no row loads, and the method still returns true.
		Ticketing tbTicketing = new Ticketing(this);

		if (tbTicketing.loadbyTrainNo(ticketInfo.getActionDate(), ticketInfo
				.getPnr(), TrainNo)) {
			tbTicketing.CalEventId = Ids;
			tbTicketing.CalEventMins = CalEventMins;
			tbTicketing.update(ticketInfo.getActionDate(), ticketInfo.getPnr(),
					TrainNo);
		}

		tbTicketing.close();

		return true;
	}

	/** 返回鍵 **/
	private OnClickListener back = new OnClickListener() {
		public void onClick(View v) {

			// bConn is cleared before navigating, so a second tap cannot open the list screen
			// twice.
			if (bConn) {
				bConn = false;
				Intent intent = new Intent();
				intent.setClass(UnPaidDetailForm.this, UnPaidGetListForm.class);
				Bundle bd = new Bundle();
				bd.putInt("iUnPaidGet", 0);
				intent.putExtras(bd);
				startActivity(intent);
			}
		}
	};

	/** 警示設定鍵 **/
	private OnClickListener set = new OnClickListener() {

		public void onClick(View v) {

			if (bConn) {
				// Sends the values checkHour computed along with the payment reminder title, text
				// and time; the time has "/", ":" and spaces stripped to a plain digit string. The
				// answer comes back through onActivityResult with request code 1.
				Intent intent = new Intent();
				intent.setClass(UnPaidDetailForm.this, WarningSetPayForm.class);

				Bundle bd = new Bundle();
				bd.putInt("iMenuBar", 3);
				bd.putString("actionDate", ticketInfo.getActionDate());
				bd.putString("pnr", pnr);
				bd.putString("trainNo", ticketInfo.getGoTrainNo());
				bd.putString("payHoldLimit", ticketInfo
						.getPayHoldLimitvalue());
				bd.putString("CalEventId", CalEventId);
				bd.putInt("CalEventMins", ticketInfo.getGoCalEventMins());
				Log
						.v("==================ticketInfo.getGoCalEventMins()===============",
								ticketInfo.getGoCalEventMins() + "");
				bd.putInt("sHours", sHours);
				bd.putInt("iSelect", iSelect);
				bd.putString("calTitle", getPayCalendarTitles());
				bd.putString("calContext", getPayCalendarContext());
				bd
						.putString(
								"calDatetime",
								getDateToMM(ticketInfo.getPayHoldLimitvalue())
										.replace("/", "").replace(":", "")
										.replace(" ", ""));

				intent.putExtras(bd);
				startActivityForResult(intent, 1);
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On OK the settings screen returns the new event id and minutes; checkTitleBtn then
		// recomputes sHours and iSelect from them.
		if (resultCode == Activity.RESULT_OK) {
			ticketInfo.setGoCalEventId(data.getExtras().getString("Ids"));
			ticketInfo.setGoCalEventMins(data.getExtras().getInt("Mins"));

			checkTitleBtn();

		}
	}

	/** 付款鍵 **/
	private OnClickListener paynow = new OnClickListener() {

		public void onClick(View v) {

			// Copies booking identity, state, price and profile counts into the lock parameters
			// for SelectPayTypeForm; a booking time of "-" is sent as empty.
			LockPNRParam lockpnrparam = new LockPNRParam(IMEI);

			lockpnrparam.setPnr(pnr);
			lockpnrparam.setActionDate(ticketInfo.getActionDate());
			lockpnrparam.setSplit(ticketInfo.getSplit());
			lockpnrparam.setPnrState(ticketInfo.getPnrState());
			lockpnrparam.setTotalPrice(ticketInfo.getTotalTicketPrice());
			lockpnrparam.setProfile0(ticketInfo.getProfile0());
			lockpnrparam.setProfile1(ticketInfo.getProfile1());
			lockpnrparam.setProfile3(ticketInfo.getProfile3());
			lockpnrparam.setProfile7(ticketInfo.getProfile7());
			lockpnrparam.setIdentifyId(ticketInfo.getContactId());
			lockpnrparam.setAllticketId(ticketInfo.getTicketId());

			if (ticketInfo.getBookingDateTime().equals("-"))
				lockpnrparam.setBookingDateTime("");
			else
				lockpnrparam.setBookingDateTime(ticketInfo
						.getBookingDateTime());

			// payparam starts as pay type S; a successful lock later changes it to C.
			payparam.setPayType("S");

			PaymentParam paymentparam = null;

			Intent intent = new Intent();
			intent.setClass(UnPaidDetailForm.this, SelectPayTypeForm.class);
			intent.putExtra("lockpnrparam", lockpnrparam);
			intent.putExtra("paymentparam", paymentparam);
			startActivity(intent);

		}
	};

	/** 重新整理鍵 **/
	private OnClickListener update = new OnClickListener() {
		public void onClick(View v) {
			// A refresh runs only while bConn is set, and clears it until onFinished restores it.
			if (bConn) {
				bConn = false;

				QueryPNRParam querypnrparam = new QueryPNRParam(IMEI);

				querypnrparam.setPnr(pnr);
				querypnrparam.setSplit(ticketInfo.getSplit());
				querypnrparam.setActionDate(ticketInfo.getActionDate());
				querypnrparam.setPnrState(ticketInfo.getPnrState());
				querypnrparam.setIdentifyId(ticketInfo.getContactId());
				querypnrparam.setTotalPrice(ticketInfo.getTotalTicketPrice());
				querypnrparam.setProfile0(ticketInfo.getProfile0());
				querypnrparam.setProfile1(ticketInfo.getProfile1());
				querypnrparam.setProfile3(ticketInfo.getProfile3());
				querypnrparam.setProfile7(ticketInfo.getProfile7());
				querypnrparam.setAllticketId(ticketInfo.getTicketId());

				queryPNR(36, querypnrparam);
			}
		}
	};

	/** 取消訂位鍵 **/
	private OnClickListener cancelbooking = new OnClickListener() {
		public void onClick(View v) {
			if (bConn) {
				// Dialog 53: Cancel returns to the unpaid list through onCancel, and OK opens the
				// refund list through onDone.
				showConfirmRefundDialog(53, null, null);

				bConn = false;
			}
		}
	};

	/** 信用卡付款畫面的資源ID **/
	private ThsrPay.ResIdProvider mThsrPayResProvider = new ThsrPay.ResIdProvider()
	{

		@Override
		public int getResId(ThsrPayRes res)
		{
			// Maps each resource key the ThsrPay dialog asks for to this app's resource ids; any
			// other key gets 0.
			switch(res)
			{
			case id_panelMain:
				return R.id.panelMain;
			case id_textViewReservation:
				return R.id.textViewReservation;
			case id_textViewTotalAmount:
				return R.id.textViewTotalAmount;
			case id_editTextCredit1:
				return R.id.editTextCredit1;
			case id_editTextCredit2:
				return R.id.editTextCredit2;
			case id_editTextCredit3:
				return R.id.editTextCredit3;
			case id_editTextCredit4:
				return R.id.editTextCredit4;
			case id_spinnerMonth:
				return R.id.spinnerMonth;
			case id_spinnerYear:
				return R.id.spinnerYear;
			case id_buttonPay:
				return R.id.buttonPay;
			case id_buttonClose:
				return R.id.buttonClose;
			case id_panelWeb:
				return R.id.panelWeb;
			case id_webView3D:
				return R.id.webView3D;
			case style_ThsrDialog:
				return R.style.ThsrDialog;
			case string_credit_length_error:
				return R.string.credit_length_error;
			case string_credit_prefix_error:
				return R.string.credit_prefix_error;
			case string_thsr_params_error:
				return R.string.thsr_params_error;
			case string_waiting:
				return R.string.waiting;
			case array_months:
				return R.array.monthss;
			case layout_date_spinner:
				return R.layout.date_spinner;
			case layout_thsr_dialog:
				return R.layout.thsr_dialog;
			default :
				return 0;
			}
		}
	};
	
	
	/** 信用卡付款 **/
	private void showCreditCardPayment(PaymentParam paymentparam) {

		// 組參數
		ThsrParams params = new ThsrParams();
		// Separators are stripped from the lock's transaction date and time before they go to the
		// card dialog.
		params.afcsD = paymentparam.getTransDate().replace("-", "");
		params.afcsT = paymentparam.getTransTime().replace(":", "");
		params.dtranID = paymentparam.getTransID();
		params.currency = "TWD";
		params.deposiFlag = "0";
		params.language = "1";
		params.orderDesc = "THSRC Internet Reservation";
		params.queryFlag = "0";
		params.reservationID = paymentparam.getPnr();
		params.storeID = getStoreID();
		// "00" is appended to the amount, so an order amount of 1490 is sent as "149000".
		params.totalAmount = paymentparam.getOrderAmount() + "00";
		params.transType = "1";

		// The call time is taken just before the dialog opens, starting the ten-minute window
		// checked on return.
		mCallPaymentTime = getCallPaymentTime();
		ThsrPay tp = new ThsrPay(this,mThsrPayResProvider);
		tp.show(params, new OnReturnListener()
		{
			@Override
			public void onReturn(ThsrPay thsr, String retCode)
			{
				mFinishPaymentTime = getFinishPaymentTime();
				if (checkFinishTime(mCallPaymentTime, mFinishPaymentTime)) {
					// Within the window, only a return code of 00 (after CRLF is removed) leads to
					// the server-side payment check, and any other code shows the payment error; a
					// return after ten minutes shows the timeout message whatever the code.
					if (retCode.replace("\r\n", "").equals("00")) {
						checkPayment();
					} else
						showPayErrMsg();
				}else{
					showMsg(getString(R.string.timeouttitle),getString(R.string.timeout));
				}
			}
		});
	}

	/** 檢查付款狀態 **/
	protected void checkPayment() {
		// The runner is kept in payment so onFinished can read its TransResult; the shared
		// payparam is the request.
		payment = new SimpleTask();
		payment.setTaskRunner(this);
		payment.runTask(this, TaskIdInfo.payment,
				getString(R.string.paymentstatuschecking), payparam);
	}

	/** 取消訂位確認 **/
	private void showConfirmRefundDialog(int dialogid, Object param,
			Object result) {
		new ShowMsgDialog(UnPaidDetailForm.this, this, dialogid, param, result,
				iDisplayWidth, 0, getString(R.string.confirmrefundtitle),
				getString(R.string.confirmrefund),
				getString(R.string.cancel), getString(R.string.ok));
	}

	/** PNR find not find insert to history **/
	private void showUpdatePnrToHistoryDialog(int dialogid, Object param,
			Object result) {
		// onDone archives the record for ids 54 and 55 and then returns to the unpaid list.
		new ShowMsgDialog(UnPaidDetailForm.this, this, dialogid, param, result,
				iDisplayWidth, 3, getString(R.string.norecord),
				getString(R.string.insertagain), "", getString(R.string.ok));
	}

	/** 詢價後資料改變 **/
	private void showUpdatePnrRecordDialog(int dialogid, Object param,
			Object result) {
		// Used with 58 for a lock and 60 for ticket collection; onDone rewrites the local record
		// from the attached result.
		new ShowMsgDialog(UnPaidDetailForm.this, this, dialogid, param, result,
				iDisplayWidth, 1, getString(R.string.pnrupdatetitle),
				getString(R.string.pnrupdate), getString(R.string.cancel),
				getString(R.string.update));
	}

	/** 參數更新 **/
	private void gtParamupdate() {
		// gtParamupdate sends no parameter; the two getParamupdate overloads pass the failed
		// request along, though onRun does not read it for this task.
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate,
				getString(R.string.paramupdateing), null);
	}

	/** 參數更新 **/
	private void getParamupdate(QueryPNRParam param) {
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate,
				getString(R.string.paramupdateing), param);
	}

	/** 參數更新 **/
	private void getParamupdate(UpdateTicketParam param) {
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate,
				getString(R.string.paramupdateing), param);
	}

	/** 付款失敗訊息 **/
	private void showPayErrMsg() {
		// Dialog 5 has an empty onDone branch, so confirming it only closes the message.
		showDoMsg(5, getString(R.string.transerr),
				getString(R.string.payerr));
	}

	/** 取票成功訊息 **/
	private void showGetTicketSuccMsg(String pnr) {
		// "99999999" in the message is replaced by the PNR; OK (28) goes to the welcome screen,
		// and Cancel goes to the list with iUnPaidGet 1.
		new ShowMsgDialog(UnPaidDetailForm.this, this,
				28, null, null, iDisplayWidth,
				2, getString(R.string.getticketsucc),
				getString(R.string.getticketsuccgo).replace(
						"99999999", pnr),
				getString(R.string.no), getString(R.string.yes));
	}

	/** 取票失敗訊息 **/
	private void showGetTicketErrMsg() {
		new ShowMsgDialog(UnPaidDetailForm.this, this, 21,
				null, null, iDisplayWidth, 3,
				getString(R.string.cantgetticket),
				getString(R.string.plsredo), "", getString(R.string.ok));
	}

	/** 一般訊息 **/
	private void showMsg(String title, String msg) {
		// Id 0 matches no branch in onDone; onCancel still sets bConn for it.
		new ShowMsgDialog(UnPaidDetailForm.this, this, 0, null, null,
				iDisplayWidth, 0, title, msg, getString(R.string.ok), "");
	}

	/** 需後續動作的訊息 **/
	private void showDoMsg(int dialogid, String title, String msg) {
		new ShowMsgDialog(UnPaidDetailForm.this, this, dialogid, null, null,
				iDisplayWidth, 0, title, msg, "", getString(R.string.ok));
	}

	/** 建議更新程式，等待使用者回應 **/
	private void showMustUpdateDialog() {

		// Runs only until the user has confirmed once; bMustUpDateApp then skips it.
		if (!ConfInfo.bMustUpDateApp) {

			// The prompt is built on a new thread with its own Looper, and the calling thread
			// blocks on Lock until onDone(51) notifies it and quits that looper.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					updateLooper = Looper.myLooper();
					showDoMsg(51, getString(R.string.plsupdatetitle),
							getString(R.string.plsupdatepropose));
					Looper.loop();
				}
			}.start();

			try {
				synchronized (Lock) {
					Lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/** 付款提醒的分鐘數 **/
	private int toPayMins(int PayTime) {

		// The 30-minute rule stores whole hours, and the pay-limit rule takes one minute off to
		// match getDateToMM; PayTime + 1 = 3 gives 180 or 179.
		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))
				|| ticketInfo.getPayHoldLimitvalue().equals(
						getString(R.string.s30)))
			CalEventMins = 60 * PayTime;
		else
			CalEventMins = 60 * PayTime - 1;

		return CalEventMins;
	}

	/** 取得兩個時間相差的小時數（不足一小時進位） **/
	private long getDateDifferent(Date date1, Date date2) {
		// Hours from date2 to date1, rounded up on any remainder: 5400 seconds leaves 1800 over,
		// so 1 + 1 = 2; 7200 seconds gives exactly 2. Milliseconds below a whole second are
		// dropped first.
		return (date1.getTime() - date2.getTime()) / 1000 % 3600 == 0 ? (date1
				.getTime() - date2.getTime())
				/ 1000 / 3600
				: (date1.getTime() - date2.getTime()) / 1000 / 3600 + 1;
	}

	/** GoTime個鐘頭換算成分鐘 **/
	private int toGoMins(int GoTime) {
		CalEventMins = GoTime * 60;
		return CalEventMins;
	}

	/** 回首頁 **/
	private void toWelcomeForm() {
		Intent intent = new Intent();
		intent.setClass(this, WelcomeForm.class);
		startActivity(intent);
	}

	/** 電話取票 **/
	protected boolean checkGetTicketByPhone(boolean bGetByCell, String productId) {

		// Product ids "3" and "7" always allow collection by phone; any other product keeps the
		// flag passed in.
		if (productId.equals("3") || productId.equals("7"))
			return true;
		else
			return bGetByCell;
	}

	/** 電話取票 **/
	protected boolean checkGetTicketByPhone(String ProductCount, String productId) {

		// Only the count matters: "1" gives true and "2" gives false; a non-numeric count makes
		// parseInt throw.
		if (Integer.parseInt(ProductCount) <= 1)
			return true;
		else
			return false;

	}

	@Override
	public void onCancel(int dialogid) {

		// Any dismissed dialog re-enables taps; only 53, 13 and 28 also navigate.
		bConn = true;

		if (dialogid == 53
				|| dialogid == 13
				|| dialogid == 28) {
			Intent intent = new Intent();
			intent.setClass(this, UnPaidGetListForm.class);

			Bundle bd = new Bundle();

			// 53 and 13 open the list with iUnPaidGet 0, and 28 with 1.
			if (dialogid == 53
					|| dialogid == 13) {
				bd.putInt("iUnPaidGet", 0);
			} else if (dialogid == 28) {
				bd.putInt("iUnPaidGet", 1);
			}

			intent.putExtras(bd);
			startActivity(intent);

		}

	}

	@Override
	public void onDone(int dialogid, Object param, Object result) {

		// Tries the store-app URI first and falls back to the web URI if starting that activity
		// throws.
		if (dialogid == 50) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
				startActivity(intent);
			} catch (Exception e) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
				startActivity(intent);
			}
		} else if (dialogid == 51) {

			// Confirming sets the flag so later 011 results skip the prompt, wakes the thread
			// waiting in showMustUpdateDialog, then quits the helper looper.
			ConfInfo.bMustUpDateApp = true;

			synchronized (Lock) {
				Lock.notify();
			}
			if(updateLooper != null)
				updateLooper.quit();

		} else if (dialogid == 32) {

			bConn = true;

		} else if (dialogid == 54 || dialogid == 55) {

			// 查無訂位紀錄，移至歷史紀錄
			if (dialogid == 54) {
				// 54 comes from a lock result and 55 from a query, so the cast follows the id.
				LockPNRParam lockpnrparam = (LockPNRParam) param;
				UpDatePnr.updatePnrRecordArchive(UnPaidDetailForm.this,
						lockpnrparam);
			} else {
				QueryPNRParam querypnrparam = (QueryPNRParam) param;
				UpDatePnr.updatePnrRecordArchive(UnPaidDetailForm.this,
						querypnrparam);
			}

			Intent intent = new Intent();
			intent.setClass(UnPaidDetailForm.this, UnPaidGetListForm.class);
			Bundle bd = new Bundle();
			bd.putInt("iUnPaidGet", 0);
			intent.putExtras(bd);
			startActivity(intent);

		} else if (dialogid == 58 || dialogid == 59) {

			// 訂位紀錄已變更，更新本機資料
			if (dialogid == 58) {
				LockPNRParam lockpnrparam = (LockPNRParam) param;
				LockPnrResult lockpnrresult = (LockPnrResult) result;

				// The states before and after are saved for dialog 66, and old calendar events are
				// removed before the record is rewritten.
				OldPnrState = lockpnrparam.getPnrState();
				NewPnrState = lockpnrresult.pnrRecord.pnrState;

				DeleteCal();
				UpDatePnr.updatePnrRecord008(UnPaidDetailForm.this,
						lockpnrresult, lockpnrparam.getSplit());
			} else {
				QueryPNRParam querypnrparam = (QueryPNRParam) param;
				TransResult querypnrresult = (TransResult) result;

				OldPnrState = querypnrparam.getPnrState();
				NewPnrState = querypnrresult.pnrRecord.pnrState;

				DeleteCal();
				UpDatePnr.updatePnrRecord008(UnPaidDetailForm.this,
						querypnrresult, querypnrparam.getSplit(),
						querypnrparam.IMEI);
			}

			String msg = getString(R.string.u008ok);

			// After the rewrite, state 0 may add a payment reminder and states 2, 4 or 6 may add
			// trip reminders; the message says which, with @@ replaced by the lead time in hours.
			if (NewPnrState.equals("0")) {
				if (PayFlag && checkTime()) {
					// The inner insertCalendar call runs toPayMins first, so CalEventMins already
					// holds the new minutes when the second argument is read.
					UpTicketCalID(CalendarEvent.insertCalendar(
							UnPaidDetailForm.this, getPayCalendarTitles(),
							getPayCalendarContext(),
							FieldRegular.StrDtToCalendar(getDateToMM(
									ticketInfo.getPayHoldLimitvalue())
									.replace("/", "").replace(":", "")
									.replace(" ", "")),
							toPayMins(PayTime + 1), calendarURL,
							calendarEventURL, calendarReminderURL),
							CalEventMins + "", ticketInfo.getGoTrainNo());
					msg = getString(R.string.u008okpaywarning).replace("@@",
							(PayTime + 1) + "");
				}
			} else if ((NewPnrState.equals("2") || NewPnrState.equals("4")
					|| NewPnrState.equals("6"))
					&& GoFlag && (checkGoGoTime() || checkGoComeTime())) {
				InsertCal();
				msg = getString(R.string.u008okgowarning).replace("@@",
						(GoTime + 1) + "");
			}

			// Dialog 66 follows; its OK picks the next screen from the saved states.
			new ShowMsgDialog(UnPaidDetailForm.this, this, 66, null, null,
					iDisplayWidth, 0, "", msg, "", getString(R.string.ok));

		} else if (dialogid == 66) {

			Intent intent = new Intent();
			Bundle bd = new Bundle();
		
			// An unchanged state returns to the unpaid list and closes this screen.
			if (OldPnrState.equals(NewPnrState)) {
				intent.setClass(UnPaidDetailForm.this, UnPaidGetListForm.class);
				bd.putInt("iUnPaidGet", 0);
				intent.putExtras(bd);
				startActivity(intent);
				finish();
			} else {
				
				// A changed state decides the next screen: "4" goes to WelcomeForm, and any
				// other state goes to the list with iUnPaidGet 1.
				if(NewPnrState.equals("2")){
					intent.setClass(UnPaidDetailForm.this, UnPaidGetListForm.class);
					bd.putInt("iUnPaidGet", 1);
				}else if(NewPnrState.equals("4")){
					intent.setClass(this, WelcomeForm.class);
				}else{
					intent.setClass(UnPaidDetailForm.this, UnPaidGetListForm.class);
					bd.putInt("iUnPaidGet", 1);
				}
				
				intent.putExtras(bd);
				startActivity(intent);
				finish();
			}

		
		} else if (dialogid == 53) {

			// OK on the cancel-booking prompt re-enables taps and opens the refund list with
			// iUpDateRefund 1.
			bConn = true;

			Intent intent = new Intent();
			Bundle bd = new Bundle();
			intent.setClass(UnPaidDetailForm.this, PNRUpDateRefundListForm.class);
			bd.putInt("iUpDateRefund", 1);
			intent.putExtras(bd);
			startActivity(intent);

		} else if (dialogid == 5) {

		} else if (dialogid == 13) {

			// When phone collection is allowed, OK starts ticket collection unless IVR rules block
			// it; otherwise OK goes to the list with iUnPaidGet 1.
			PaymentParam payParam = (PaymentParam) param;
			if (payParam.isGetByCell()) {

				UpdateTicketParam updateticketParam = new UpdateTicketParam(
						IMEI);

				// 電子車票
				if (mGetTicketRule.equals("P")) {
					// Under rule P only IVR-channel bookings with IVR profiles are blocked; under
					// any other rule an IVR profile alone blocks collection and shows dialog 27.
					if (ticketInfo.getReservChannel().equals("IVR")
							&& ticketInfo.checkIVRProfile())
						showDoMsg(27, getString(R.string.cantgetticket),
								getString(R.string.ivr));
					else
						updateticket(updateticketParam, ticketInfo);
					
				} else {

					if (ticketInfo.checkIVRProfile())
						showDoMsg(27, getString(R.string.cantgetticket),
								getString(R.string.ivr));
					
					else
						updateticket(updateticketParam, ticketInfo);

				}

			} else {

				Intent intent = new Intent();

				Bundle bd = new Bundle();
				intent.setClass(UnPaidDetailForm.this,
						UnPaidGetListForm.class);
				bd.putInt("iUnPaidGet", 1);
				intent.putExtras(bd);
				startActivity(intent);
			}

		} else if (dialogid == 27) {

			toUnGetTicketPage();

		} else if (dialogid == 28) {

			toWelcomeForm();

		} else if (dialogid == 60) {

			// These local OldPnrState and NewPnrState shadow the fields, so this branch leaves the
			// states saved for dialog 66 as they were.
			UpdateTicketParam updateticketparam = (UpdateTicketParam) param;
			TransResult updateticketresult = (TransResult) result;

			String OldPnrState = updateticketparam.getPnrState();
			String NewPnrState = updateticketresult.pnrRecord.pnrState;

			DeleteCal();
			UpDatePnr.updatePnrRecord008(UnPaidDetailForm.this,
					updateticketresult, updateticketparam.getSplit(),
					updateticketparam.IMEI);

			// Trip reminders are added again when allowed; an unchanged state then goes to the
			// list, a changed one to the welcome screen.
			if (GoFlag
					&& (checkGoGoTime() || checkGoComeTime()))
				InsertCal();

			if (OldPnrState.equals(NewPnrState))
				toUnGetTicketPage();
			else
				toWelcomeForm();

		}

	}

	/** 檢查是否可以追票規則 **/
	private boolean checkGoGoTime() {
		// The go leg qualifies only when departure is at least 1 + GoTime hours ahead; at 09:00
		// with GoTime 2 it must leave at 12:00 or later.
		Calendar GoDepCal = FieldRegular.StrDtToCalendar(ticketInfo
				.getGoDEPDate().replace("/", "")
				+ ticketInfo.getGoDEPTime().replace(":", ""));
		Calendar mNowCal = Calendar.getInstance();
		mNowCal.add(Calendar.HOUR, 1);

		if (GoDepCal == null || mNowCal == null)
			return false;

		if (GoDepCal.before(mNowCal))
			return false;

		mNowCal.add(Calendar.HOUR, GoTime);

		if (GoDepCal.before(mNowCal))
			return false;
		else
			return true;
	}

	/** 檢查是否可以追票規則 **/
	private boolean checkGoComeTime() {
		// Same rule for the return leg; one-way bookings give false.
		if (ticketInfo.getRoundTrip().equals("1")) {
			Calendar ComeDepCal = FieldRegular.StrDtToCalendar(ticketInfo
					.getComeDEPDate().replace("/", "")
					+ ticketInfo.getComeDEPTime().replace(":", ""));
			Calendar mNowCal = Calendar.getInstance();
			mNowCal.add(Calendar.HOUR, 1);

			if (ComeDepCal == null || mNowCal == null)
				return false;

			if (ComeDepCal.before(mNowCal))
				return false;

			mNowCal.add(Calendar.HOUR, GoTime);

			if (ComeDepCal.before(mNowCal))
				return false;
			else
				return true;
		}

		return false;
	}

	/** 檢查是否可以付款規則 **/
	private boolean checkTime() {
		// With a 30-minute pay limit the deadline is departure and must be 1h30 + PayTime hours
		// ahead; otherwise it is 0000 of the pay-limit date plus 24 hours and must be 1 + PayTime
		// hours ahead.
		boolean bCheck30 = false;

		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))
				|| ticketInfo.getPayHoldLimitvalue().equals(
						getString(R.string.s30)))
			bCheck30 = true;

		if (bCheck30) {

			Calendar DepCal = FieldRegular.StrDtToCalendar(ticketInfo
					.getGoDEPDate().replace("/", "")
					+ ticketInfo.getGoDEPTime().replace(":", ""));
			Calendar NowCal = Calendar.getInstance();
			NowCal.add(Calendar.HOUR, 1);
			NowCal.add(Calendar.MINUTE, 30);

			if (DepCal == null || NowCal == null)
				return false;

			if (DepCal.before(NowCal))
				return false;

			NowCal.add(Calendar.HOUR, PayTime);

			if (DepCal.before(NowCal))
				return false;
			else
				return true;

		} else {
			// Example with pay-limit date D and PayTime 2: at 20:00 on D the deadline is 24:00 on
			// D and the required point 23:00, so true; at 21:30 the required point passes 24:00,
			// so false.
			Calendar PayCal = FieldRegular
					.StrDtToCalendar(ticketInfo.getPayHoldLimitvalue()
							.replace("/", "")
							+ "0000");
			PayCal.add(Calendar.HOUR, 24);
			Calendar NowCal = Calendar.getInstance();
			NowCal.add(Calendar.HOUR, 1);

			if (PayCal == null || NowCal == null)
				return false;

			if (PayCal.before(NowCal))
				return false;

			NowCal.add(Calendar.HOUR, PayTime);

			if (PayCal.before(NowCal))
				return false;
			else
				return true;

		}

	}

	/** 到未取票清單 **/
	private void toUnGetTicketPage() {
		Intent intent = new Intent();
		intent.setClass(UnPaidDetailForm.this, UnPaidGetListForm.class);
		Bundle bd = new Bundle();
		bd.putInt("iUnPaidGet", 1);
		intent.putExtras(bd);
		startActivity(intent);
	}

	/** 取票 **/
	private void updateticket(UpdateTicketParam updateticketParam,
			CMPticketDetailInfo ticket) {
		// Copies the booking's identity, state, price, profiles and ticket ids into the request;
		// the runner is kept in updateticket for onFinished.
		updateticketParam.setPnr(pnr);
		updateticketParam.setActionDate(ticket.getActionDate());
		updateticketParam.setSplit(ticket.getSplit());
		updateticketParam.setPnrState(ticket.getPnrState());
		updateticketParam.setTotalPrice(ticket.getTotalTicketPrice());
		updateticketParam.setProfile0(ticket.getProfile0());
		updateticketParam.setProfile1(ticket.getProfile1());
		updateticketParam.setProfile3(ticket.getProfile3());
		updateticketParam.setProfile7(ticket.getProfile7());
		updateticketParam.setAllticketId(ticket.getTicketId());
		updateticketParam.setIdentifyId(ticket.getContactId());

		updateticket = new SimpleTask();
		updateticket.setTaskRunner(this);
		updateticket.runTask(this, TaskIdInfo.updateticket, getString(R.string.updateticketing),
				updateticketParam);
	}

	/** 背景連線工作 **/
	@Override
	public Object onRun(int dialogid, Object param) {

		// Called by SimpleTask with the id given to runTask; returns the raw server result, or
		// null for any other id.
		Object result;

		if (dialogid == TaskIdInfo.lockpnr) {
			LockPNRParam lockpnrparam = (LockPNRParam) param;
			result = callLockPnr(lockpnrparam);
		} else if (dialogid == TaskIdInfo.payment) {
			result = callCheckPayment((PaymentParam) param);
		} else if (dialogid == TaskIdInfo.updateticket) {
			UpdateTicketParam updateticketParam = (UpdateTicketParam) param;
			// Ticket collection sends the same fields as the query plus the request's profile
			// value.
			result = tclient.updateTicket(updateticketParam.getPnr(),
					updateticketParam.getPnrVersion(), updateticketParam
							.getPnrState(), updateticketParam.getTotalPrice(),
					updateticketParam.getProfile0(), updateticketParam
							.getProfile1(), updateticketParam.getProfile3(),
					updateticketParam.getProfile7(), updateticketParam
							.getAllticketId(), updateticketParam
							.getIdentifyId(), updateticketParam.getProfile());
		} else if (dialogid == TaskIdInfo.querypnr) {

			QueryPNRParam querypnrparam = (QueryPNRParam) param;

			// The query rechecks versions and builds a new client, so a parameter version loaded
			// since onCreate is sent.
			checkConfInfo();

			ThsrServiceClient tclient = new ThsrServiceClient(
					querypnrparam.IMEI, ConfInfo.deviceType,
					ConfInfo.appVersion, ConfInfo.paramVersion);

			// The last argument asks the query to run in "update" mode.
			result = tclient.queryPnr(querypnrparam.getPnr(), querypnrparam
					.getPnrVersion(), querypnrparam.getPnrState(), querypnrparam
					.getIdentifyId(), querypnrparam.getTotalPrice(),
					querypnrparam.getProfile0(), querypnrparam.getProfile1(),
					querypnrparam.getProfile3(), querypnrparam.getProfile7(),
					querypnrparam.getAllticketId(), "update");

		} else if (dialogid == TaskIdInfo.paramupdate) {
			// The parameter sync does not read param.
			result = tclient.syncParameter();
		} else
			result = null;

		return result;
	}

	/** 鎖PNR **/
	private LockPnrResult callLockPnr(LockPNRParam updateticketParam) {
		// The lock request sends price, the four profile counts, ticket ids, contact id and
		// booking time.
		return tclient.lockPnr(updateticketParam.getPnr(), updateticketParam
				.getTotalPrice(), updateticketParam.getProfile0(),
				updateticketParam.getProfile1(),
				updateticketParam.getProfile3(),
				updateticketParam.getProfile7(),
				updateticketParam.getAllticketId(),
				updateticketParam.getIdentifyId(),
				updateticketParam.getBookingDateTime());
	}

	/** 付款返回結果 **/
	private TransResult callCheckPayment(PaymentParam paymentparam) {
		// The payment check sends the lock's transaction date, time and id with order number,
		// amount and pay type.
		return tclient.payment(paymentparam.getTransDate(), paymentparam
				.getTransTime(), paymentparam.getTransID(), paymentparam
				.getOrderNo(), paymentparam.getOrderAmount(), paymentparam
				.getPayType());
	}

	@Override
	public void onFinished(int dialogid, Object param) {

		// Each branch reads the result from its stored runner, not from param, so that field must
		// still hold the task that just finished.
		if (dialogid == TaskIdInfo.updateticket) {

			UpdateTicketParam updateticketParam = (UpdateTicketParam) param;
			TransResult updateticketresult = (TransResult) updateticket
					.getResult();

			// Shared pattern: a checkCode gate, then codes 100 and 011 look at dataStatus, 010
			// starts a parameter sync, 012 shows dialog 50, and any other code shows its mapped
			// message.
			if (!CheckResult.checkCode(updateticketresult)) {
				showGetTicketErrMsg();
			} else {

				if (updateticketresult.resultCode.equals("100")
						|| updateticketresult.resultCode.equals("011")) {

					if (updateticketresult.dataStatus == null) {
						showGetTicketErrMsg();
						return;
					}

					if (updateticketresult.dataStatus
							.equals("000")) {

						if (!CheckResult.checkResult(updateticketresult)) {
							showGetTicketErrMsg();
							return;
						}

						// Code 011 shows the update prompt and blocks until it is confirmed before
						// the handler goes on.
						if (updateticketresult.resultCode.equals("011"))
							showMustUpdateDialog();

						boolean bCheckETic = true;

						if (bCheckETic) {
							UpDatePnr.updatePnrRecord(UnPaidDetailForm.this,
									updateticketresult, updateticketParam.IMEI);
							// After a successful collection the record is updated and rednum drops
							// by one, then dialog 28 offers the welcome screen.
							ConfInfo.rednum--;
							showGetTicketSuccMsg(updateticketresult.pnrRecord.pnr);
						} else
							showGetTicketErrMsg();
					}

					else if (updateticketresult.dataStatus
							.equals("001")) {
						// A record not found leads to dialog 56, which offers to move it to
						// history.
						showUpdatePnrToHistoryDialog(56,
								updateticketParam, updateticketresult);
					}

					else if (updateticketresult.dataStatus
							.equals("007")) {
						showDoMsg(57, getString(R.string.transerrs),
								getString(R.string.gotticketsucc));
					}

					else if (updateticketresult.dataStatus
							.equals("008")
							|| updateticketresult.dataStatus
									.equals("014")) {
						// A changed record (008 or 014) leads to dialog 60, which lets the user
						// refresh the local data.
						showUpdatePnrRecordDialog(60,
								updateticketParam, updateticketresult);
					}

					else if (updateticketresult.dataStatus
							.equals("020")) {
						MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(
								UnPaidDetailForm.this,
								updateticketresult.dataStatus);

						// 020 prefers the server's own message when it is non-empty, and otherwise
						// shows the mapped title and text.
						if (updateticketresult.dataStatusMessage != null) {

							if (!updateticketresult.dataStatusMessage
									.equals(""))
								showMsg("",
										updateticketresult.dataStatusMessage);
							else
								showMsg(msginfo.Title, msginfo.Msg);
						} else
							showMsg(msginfo.Title, msginfo.Msg);
					} else {
						MsgParam msginfo = ResultCodeInfo
								.DataStatusTurnMsg(UnPaidDetailForm.this,
										updateticketresult.dataStatus);
						showMsg(msginfo.Title, msginfo.Msg);
					}

				} else if (updateticketresult.resultCode.equals("010"))
					getParamupdate(updateticketParam);
				else if (updateticketresult.resultCode.equals("012"))
					showDoMsg(50, getString(R.string.plsupdatetitle),
							getString(R.string.plsupdatenow));
				else {
					MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(
							UnPaidDetailForm.this, updateticketresult.resultCode);
					showMsg(msginfo.Title, msginfo.Msg);
				}

				// bConn is restored only on paths that reach this line; the early returns above
				// leave it unchanged.
				bConn = true;
			}

		} else if (dialogid == TaskIdInfo.querypnr) {

			QueryPNRParam querypnrparam = (QueryPNRParam) param;
			TransResult querypnrresult = (TransResult) querypnr.getResult();

			// Query failures restore bConn before showing the error, so refresh can be tried
			// again.
			if (!CheckResult.checkCode(querypnrresult)) {
				bConn = true;
				showMsg("", getString(R.string.checkpnrerr));
			} else {

				if (querypnrresult.resultCode.equals("100")
						|| querypnrresult.resultCode.equals("011")) {

					if (querypnrresult.dataStatus == null) {
						bConn = true;
						showMsg("", getString(R.string.checkpnrerr));
						return;
					}

					if (querypnrresult.dataStatus.equals("000")) {

						if (!CheckResult.checkResult(querypnrresult)) {
							bConn = true;
							showMsg("", getString(R.string.checkpnrerr));
							return;
						}

						if (querypnrresult.resultCode.equals("011"))
							showMustUpdateDialog();

						// On 000, local data is rewritten only when some ticket's split state
						// differs from what the screen holds.
						if (checkTicStatus(querypnrresult.tickets)) {
							DeleteCal();

							OldPnrState = querypnrparam.getPnrState();
							NewPnrState = querypnrresult.pnrRecord.pnrState;

							UpDatePnr.updatePnrRecord008(
									UnPaidDetailForm.this, querypnrresult,
									querypnrparam.getSplit(),
									querypnrparam.IMEI);

							// ticketInfo is rebuilt after the rewrite, so the reminder helpers
							// below read the new instance.
							ticketInfo = new CMPticketDetailInfo(
									UnPaidDetailForm.this,
									querypnrparam.getPnr(), querypnrparam
											.getActionDate(), iDisplayWidth);

							if (NewPnrState.equals("0")) {
								if (PayFlag && checkTime())
									UpTicketCalID(CalendarEvent.insertCalendar(
											UnPaidDetailForm.this,
											getPayCalendarTitles(),
											getPayCalendarContext(),
											FieldRegular.StrDtToCalendar(getDateToMM(
													ticketInfo.getPayHoldLimitvalue())
													.replace("/", "")
													.replace(":", "")
													.replace(" ", "")),
											toPayMins(PayTime + 1),
											calendarURL,
											calendarEventURL,
											calendarReminderURL),
											CalEventMins + "",
											ticketInfo.getGoTrainNo());
							}

							if (NewPnrState.equals("2")
									|| NewPnrState.equals("4")
									|| NewPnrState.equals("6"))
								if (GoFlag
										&& (checkGoGoTime() || checkGoComeTime())) {
									InsertCal();
								}

							// If the booking can still be collected, the screen restarts with the
							// same PNR; otherwise dialog 55 offers to archive it.
							if (canRefund(querypnrresult)) {

								Intent intent = new Intent();
								intent.setClass(UnPaidDetailForm.this,
										UnPaidDetailForm.class);
								Bundle bd = new Bundle();
								bd.putString("pnr", pnr);
								bd.putString("actiondate", actiondate);
								intent.putExtras(bd);
								startActivity(intent);
								finish();
								
								// isref keeps bConn false further down for this finishing
								// instance.
								isref = true;

							} else
								showUpdatePnrToHistoryDialog(55,
										querypnrparam, querypnrresult);
						}

					}

					else if (querypnrresult.dataStatus
							.equals("001")) {
						showUpdatePnrToHistoryDialog(55,
								querypnrparam, querypnrresult);
					}

					else if (querypnrresult.dataStatus
							.equals("008")
							|| querypnrresult.dataStatus
									.equals("014")) {

						// The first rebuild comes before DeleteCal and the record rewrite, and the
						// second comes after the rewrite for the reminder and collection checks.
						ticketInfo = new CMPticketDetailInfo(
								UnPaidDetailForm.this,
								querypnrparam.getPnr(), querypnrparam
										.getActionDate(), iDisplayWidth);
						DeleteCal();

						OldPnrState = querypnrparam.getPnrState();
						NewPnrState = querypnrresult.pnrRecord.pnrState;

						UpDatePnr.updatePnrRecord008(UnPaidDetailForm.this,
								querypnrresult, querypnrparam.getSplit(),
								querypnrparam.IMEI);

						ticketInfo = new CMPticketDetailInfo(
								UnPaidDetailForm.this,
								querypnrparam.getPnr(), querypnrparam
										.getActionDate(), iDisplayWidth);

						if (NewPnrState.equals("0")) {
							if (PayFlag && checkTime())
								UpTicketCalID(CalendarEvent.insertCalendar(
										UnPaidDetailForm.this,
										getPayCalendarTitles(),
										getPayCalendarContext(),
										FieldRegular.StrDtToCalendar(getDateToMM(
												ticketInfo.getPayHoldLimitvalue())
												.replace("/", "")
												.replace(":", "")
												.replace(" ", "")),
										toPayMins(PayTime + 1),
										calendarURL,
										calendarEventURL,
										calendarReminderURL),
										CalEventMins + "",
										ticketInfo.getGoTrainNo());
						}

						if (NewPnrState.equals("2")
								|| NewPnrState.equals("4")
								|| NewPnrState.equals("6"))
							if (GoFlag
									&& (checkGoGoTime() || checkGoComeTime())) {
								InsertCal();
							}

						if (canRefund(querypnrresult)) {

							// bGetByCell follows the same IVR split as onDone(13), and is also
							// cleared when (not a round trip or profile sum not 2) and the sum is
							// above 1: one-way with two passengers gives false, a round trip with
							// sum 2 stays true.
							boolean bGetByCell = true;

							if (mGetTicketRule.equals("P")) {
								if (ticketInfo.getReservChannel().equals("IVR")
										&& checkIVRProfile(ticketInfo
												.getProfile3(), ticketInfo
												.getProfile7()))
									bGetByCell = false;
							} else {
								if (checkIVRProfile(ticketInfo.getProfile3(),
										ticketInfo.getProfile7()))
									bGetByCell = false;
							}

							if ((!ticketInfo.getRoundTrip().equals("1")
									|| ticketInfo.getProfile0()
											+ ticketInfo.getProfile1()
											+ ticketInfo.getProfile3()
											+ ticketInfo.getProfile7() != 2)
									&& ticketInfo.getProfile0()
											+ ticketInfo.getProfile1()
											+ ticketInfo.getProfile3()
											+ ticketInfo.getProfile7() > 1)
								bGetByCell = false;

							Intent intent = new Intent();

							Bundle bd = new Bundle();

							// State 0 reopens this screen; any other state opens UnGetDetailForm
							// with the bGetByCell flag.
							if (!NewPnrState.equals("0")) {

								for (int i = 0; i < querypnrresult.tickets.length; i++)
									if (!checkGetTicketByPhone(bGetByCell,
											querypnrresult.tickets[i].profile))
										bGetByCell = false;

								intent.setClass(UnPaidDetailForm.this,
										UnGetDetailForm.class);
								bd.putBoolean("bGetByCell", bGetByCell);
							} else
								intent.setClass(UnPaidDetailForm.this,
										UnPaidDetailForm.class);

							bd.putString("pnr", pnr);
							bd.putString("actiondate", actiondate);

							intent.putExtras(bd);
							startActivity(intent);
							finish();
							
							isref = true;

						} else
							showUpdatePnrToHistoryDialog(55,
									querypnrparam, querypnrresult);
					}

					else if (querypnrresult.dataStatus
							.equals("020")) {
						MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(
								UnPaidDetailForm.this,
								querypnrresult.dataStatus);

						if (querypnrresult.dataStatusMessage != null) {

							if (!querypnrresult.dataStatusMessage.equals(""))
								showMsg("", querypnrresult.dataStatusMessage);
							else
								showMsg(msginfo.Title, msginfo.Msg);
						} else
							showMsg(msginfo.Title, msginfo.Msg);
					} else {
						MsgParam msginfo = ResultCodeInfo
								.DataStatusTurnMsg(UnPaidDetailForm.this,
										querypnrresult.dataStatus);
						showMsg(msginfo.Title, msginfo.Msg);
					}

				} else if (querypnrresult.resultCode.equals("010"))
					getParamupdate(querypnrparam);
				else if (querypnrresult.resultCode.equals("012"))
					showDoMsg(50, getString(R.string.plsupdatetitle),
							getString(R.string.plsupdatenow));
				else {
					MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(
							UnPaidDetailForm.this, querypnrresult.resultCode);
					showMsg(msginfo.Title, msginfo.Msg);
				}

				// bConn stays false once this instance has started its replacement.
				if(!isref)
					bConn = true;
			}

		} else if (dialogid == TaskIdInfo.lockpnr) {

			LockPNRParam lockpnrparam = (LockPNRParam) param;
			LockPnrResult lockpnrresult = (LockPnrResult) lockpnr.getResult();

			if (!CheckResult.checkCode(lockpnrresult)) {
				showMsg("", getString(R.string.checkpnrerr));
			} else {

				if (lockpnrresult.resultCode.equals("100")
						|| lockpnrresult.resultCode.equals("011")) {

					if (lockpnrresult.dataStatus == null) {
						showMsg("", getString(R.string.checkpnrerr));
						return;
					}

					if (lockpnrresult.dataStatus.equals("000")) {

						if (!CheckResult.checkResult(lockpnrresult)) {
							showMsg("", getString(R.string.checkpnrerr));
							return;
						}

						if (lockpnrresult.resultCode.equals("011"))
							showMustUpdateDialog();

						String[] productsId;
						String[] productsType;
						double[] productsPrice;

						// Per-ticket id, profile and amount arrays line up by index with
						// lockpnrresult.tickets.
						productsId = new String[lockpnrresult.tickets.length];
						productsType = new String[lockpnrresult.tickets.length];
						productsPrice = new double[lockpnrresult.tickets.length];

						for (int i = 0; i < lockpnrresult.tickets.length; i++) {
							productsId[i] = lockpnrresult.tickets[i].ticketId;
							productsType[i] = lockpnrresult.tickets[i].profile;
							productsPrice[i] = lockpnrresult.tickets[i].transAmount;
						}

						payparam.setPnr(lockpnrresult.pnrRecord.pnr);
						payparam.setPnrVersion(lockpnrparam.getPnrVersion());
						payparam.setActionDate(lockpnrparam.getActionDate());

						// Transaction date, time and id from the lock are later sent both to the
						// card dialog and to the payment check.
						payparam.setTransDate(lockpnrresult.transDate);
						payparam.setTransTime(lockpnrresult.transTime);
						payparam.setTransID(lockpnrresult.transId);
						payparam.setProductsCount(lockpnrresult.tickets.length);

						payparam.setVenderID(getVendorID());

						payparam.setOrderNo(lockpnrresult.pnrRecord.pnr);
						payparam.setOrderName(getString(R.string.pnr));
						// The order date is transDate and transTime joined without separators.
						payparam.setOrderDate(lockpnrresult.transDate
								.replace("-", "")
								+ lockpnrresult.transTime.replace(":", ""));
						// The total price is cast to int, dropping any fraction.
						payparam.setOrderAmount((int) lockpnrresult.pnrRecord.totalPrice);
						payparam.setProductsId(productsId);
						payparam.setProductsType(productsType);
						payparam.setTransAmount(productsPrice);
						payparam.setPayType("C");

						// Payment continues in a new copy of this screen that carries the filled
						// payparam.
						LockPnrSucc(payparam);

					} else if (lockpnrresult.dataStatus
							.equals("001")) {
						showUpdatePnrToHistoryDialog(54, lockpnrparam,
								lockpnrresult);
					}

					else if (lockpnrresult.dataStatus
							.equals("008")
							|| lockpnrresult.dataStatus
									.equals("014")) {
						showUpdatePnrRecordDialog(58,
								lockpnrparam, lockpnrresult);
					}

					else if (lockpnrresult.dataStatus
							.equals("020")) {

						MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(
								UnPaidDetailForm.this,
								lockpnrresult.dataStatus);

						if (lockpnrresult.dataStatusMessgae != null) {

							if (!lockpnrresult.dataStatusMessgae.equals(""))
								showMsg("", lockpnrresult.dataStatusMessgae);
							else
								showMsg(msginfo.Title, msginfo.Msg);
						} else
							showMsg(msginfo.Title, msginfo.Msg);
					} else {
						MsgParam msginfo = ResultCodeInfo
								.DataStatusTurnMsg(UnPaidDetailForm.this,
										lockpnrresult.dataStatus);
						showMsg(msginfo.Title, msginfo.Msg);
					}

				} else if (lockpnrresult.resultCode.equals("010"))
					gtParamupdate();
				else if (lockpnrresult.resultCode.equals("012"))
					showDoMsg(50, getString(R.string.plsupdatetitle),
							getString(R.string.plsupdatenow));
				else {
					MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(
							UnPaidDetailForm.this, lockpnrresult.resultCode);
					showMsg(msginfo.Title, msginfo.Msg);
				}

				bConn = true;
			}

		} else if (dialogid == TaskIdInfo.payment) {

			TransResult querypaymentresult = (TransResult) payment.getResult();

			if (!CheckResult.checkCode(querypaymentresult)) {
				showPayErrMsg();
			} else {

				if (querypaymentresult.resultCode
						.equals("100")
						|| querypaymentresult.resultCode
								.equals("011")) {

					if (querypaymentresult.dataStatus == null) {
						showPayErrMsg();
						return;
					}

					if (querypaymentresult.dataStatus
							.equals("000")) {

						if (!CheckResult.checkResult(querypaymentresult)) {
							showPayErrMsg();
							return;
						}

						if (querypaymentresult.resultCode.equals("011"))
							showMustUpdateDialog();

						PaymentParam payParam = (PaymentParam) param;
						// The local record is updated from the payment result with the IMEI
						// carried in payParam.
						UpDatePnr.updatePnrRecord(UnPaidDetailForm.this,
								querypaymentresult, payParam.IMEI);

						
						boolean bGetByCell = true;

						// Round trips have two tickets per passenger, so the count is halved: four
						// tickets become 2, which blocks phone collection, and two become 1, which
						// allows it.
						int ticcount = querypaymentresult.tickets.length;

						if(querypaymentresult.pnrRecord.roundTrip.equals("1"))
							ticcount = ticcount / 2;

						for (int i = 0; i < querypaymentresult.tickets.length; i++)
							if (!checkGetTicketByPhone(ticcount + "",
									querypaymentresult.tickets[i].profile))
								bGetByCell = false;

						// Both outcomes use dialog 13 with payParam attached; only the texts
						// differ, and setGetByCell tells onDone(13) which path to take.
						if (bGetByCell) {

							String Title, doMsg, leftTxt, rightTxt;
							int dialogId;

							Title = getString(R.string.paidsucc);
							doMsg = getString(R.string.paidsuccget);
							leftTxt = getString(R.string.notgetnowd);
							rightTxt = getString(R.string.getnowd);
							dialogId = 13;

							payParam.setGetByCell(bGetByCell);

							new ShowMsgDialog(UnPaidDetailForm.this, this,
									dialogId, payParam,
									querypaymentresult, iDisplayWidth,
									2, Title, doMsg
											.replace("99999999",
													payParam.getPnr()),
									leftTxt, rightTxt);
						} else {

							String Title, doMsg, leftTxt, rightTxt;
							int dialogId;

							Title = getString(R.string.paidsucc);
							doMsg = getString(R.string.paidsuccgo);
							leftTxt = getString(R.string.cancel);
							rightTxt = getString(R.string.ok);
							dialogId = 13;

							payParam.setGetByCell(bGetByCell);

							new ShowMsgDialog(UnPaidDetailForm.this, this,
									dialogId, payParam,
									querypaymentresult, iDisplayWidth,
									2, Title, doMsg
											.replace("99999999",
													payParam.getPnr()),
									leftTxt, rightTxt);
						}

					} else {

						showPayErrMsg();
					}

				} else if (querypaymentresult.resultCode
						.equals("010"))
					gtParamupdate();
				else if (querypaymentresult.resultCode
						.equals("012"))
					showDoMsg(50, getString(R.string.plsupdatetitle),
							getString(R.string.plsupdatenow));
				else {

					// Any other result code shows dialog 5 with the payment error.
					showDoMsg(5, getString(R.string.transerr),
							getString(R.string.payerr));
				}

				bConn = true;
			}

		} else if (dialogid == TaskIdInfo.paramupdate) {

			SyncParameterResult syncParametergenResult = (SyncParameterResult) paramupdate
					.getResult();

			// The synced parameters are saved only on code 100; 102 shows the busy message, and
			// any other outcome shows the failure message.
			if (!CheckResult.checkResult(syncParametergenResult)) {
				showMsg(getString(R.string.paramupdatefalsetitle),
						getString(R.string.paramupdatefalse));
			} else {

				if (syncParametergenResult.resultCode
						.equals("100")) {

					if (UpDateSyncParameter.upDateSyncParameter(
							UnPaidDetailForm.this,
							syncParametergenResult))
						showMsg(getString(R.string.paramupdatesucctitle),
								getString(R.string.paramupdatesucc));
					else
						showMsg(getString(R.string.paramupdatefalsetitle),
								getString(R.string.paramupdatefalse));

				} else if (syncParametergenResult.resultCode
						.equals("102")) {
					showMsg(getString(R.string.pnrstatustitle020),
							getString(R.string.systembusy));
				} else {
					showMsg(getString(R.string.paramupdatefalsetitle),
							getString(R.string.paramupdatefalse));
				}

				bConn = true;

			}

		}

	}

	/**
	 * True when the booking has any profile-3 or profile-7 passengers.
	 */
	public boolean checkIVRProfile(int Profile3, int Profile7) {
		if (Profile3 != 0 || Profile7 != 0)
			return true;
		else
			return false;
	}

	/** 判斷是否能改取票 **/
	private boolean canRefund(TransResult result) {

		// State 6 can be collected only if some ticket has split state "-", "G" or "A"; a state-6
		// booking with no tickets gives false, and every other state gives true.
		if (result.pnrRecord.pnrState.equals("6")) {

			for (int j = 0; j < result.tickets.length; j++)
				if (result.tickets[j].splitState.equals("-")
						|| result.tickets[j].splitState.equals("G")
						|| result.tickets[j].splitState.equals("A"))
					return true;

			return false;

		} else
			return true;

	}

	/**
	 * Returns true at the first index where the stored split state differs from the server's;
	 * tickets needs at least as many entries as the stored split states, and a null stored array
	 * gives false.
	 */
	private boolean checkTicStatus(Ticket[] tickets) {

		if (ticketInfo.getSplitStates() != null)
			for (int i = 0; i < ticketInfo.getSplitStates().length; i++) {
				if (!ticketInfo.getSplitStates()[i].equals(tickets[i].splitState)) {
					return true;
				}
			}

		return false;
	}

	/** 取廠商代碼 **/
	private String getVendorID() {

		Parameter tbparameter = new Parameter(this);
		// This default is used when the parameter table does not load or its value is empty.
		String mVendorID = "00001";

		if (tbparameter.load()) {
			if (!tbparameter.VendorIdA.equals(""))
				mVendorID = tbparameter.VendorIdA;
		}

		return mVendorID;
	}

	/** 取店舖代碼 **/
	private String getStoreID() {

		Parameter tbparameter = new Parameter(this);
		// Same fallback rule for the store id sent to the card dialog.
		String mStoreID = "80010";

		if (tbparameter.load()) {
			if (!tbparameter.StoreIdA.equals(""))
				mStoreID = tbparameter.StoreIdA;
		}

		return mStoreID;
	}

	/** 完成鎖定後付款 **/
	private void LockPnrSucc(PaymentParam paymentparam) {

		// PNR and action date become the usual extras, and the filled payparam goes along as
		// paymentparam.
		Intent intent = new Intent();
		intent.setClass(UnPaidDetailForm.this, UnPaidDetailForm.class);
		Bundle bd = new Bundle();
		bd.putString("pnr", paymentparam.getPnr());
		bd.putString("actiondate", paymentparam
				.getActionDate());
		intent.putExtras(bd);
		intent.putExtra("paymentparam", paymentparam);
		startActivity(intent);
		finish();
	}

}
