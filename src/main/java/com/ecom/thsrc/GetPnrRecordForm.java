/*
 * Screen where the user enters a reservation code and an ID suffix, fetches that reservation from
 * the rail service, stores it locally and can add calendar reminders for payment or departure. The
 * Done button validates the input and checks the local store. It then starts a SimpleTask whose
 * onRun makes the service call for the task id; onFinished reads the handle's result and branches
 * on result code, data status and reservation state. The dialogs it opens report back by id
 * through onDone and onCancel, which navigate, start the ticket-fetch task, or release a thread
 * blocked on the update prompt. The handlers share ticketInfo, updateticketParam, the profile
 * counts, CalEventMins and the inherited bConn flag, which gates repeat taps.
 */
package com.ecom.thsrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.database.Cursor;
import com.android.database.Notify;
import com.android.database.Parameter;
import com.android.database.PnrRecord;
import com.android.database.Ticketing;
import com.android.database.UpDatePnr;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYt;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.info.ProfileInfo;
import com.android.info.ResultCodeInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPgetPnrRecord;
import com.android.ui.CMPmenuBarYb;
import com.android.ui.CMPticketDetailInfo;
import com.android.ui.ShowMsgDialog;
import com.android.util.CalendarEvent;
import com.android.util.CheckResult;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.util.Validator;
import com.android.valueobj.GetPNRRecordParam;
import com.android.valueobj.MsgParam;
import com.android.valueobj.UpdateTicketParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.TransResult;

import java.util.Calendar;

/**
 * Serves as dialog callback target (onDone/onCancel), background task runner (onRun/onFinished)
 * and push listener (onNotify), so every dialog and task opened here reports back into this one
 * object.
 */
public class GetPnrRecordForm extends ActivityExYt implements IDialogAction,
		ITaskListener, GcmInterface {
	/**
	 * onFinished reads the result from the handle that matches the finished id, so each handle
	 * must be the instance that ran that id; a new instance is created for every run.
	 */
	private SimpleTask getticket, getpnrrecord, paramupdate;
	/**
	 * Monitor shared by showMustUpdateDialog, which waits on it, and onDone id 51, which notifies
	 * it.
	 */
	private Object Lock = new Object();
	/**
	 * Looper of the helper thread that hosts the optional update dialog; volatile because that
	 * thread writes it and onDone reads it to quit the loop.
	 */
	private volatile Looper updateLooper;
	private LinearLayout mainbg;
	protected CMPmenuBarYb mb;
	/**
	 * Stays "S" unless the Parameter table holds a non-empty value; createMsg shows the funcnote_p
	 * text only for "P".
	 */
	public String mGetTicketRule = "S"; // 取票方式
	/**
	 * Set to 0 after a state "0" reservation and to 1 after state "2"; forwarded as an extra to
	 * the passenger, list and reloaded screens.
	 */
	public int iUnPaidGet = 0;
	/**
	 * Replaced in onCreate by the "iMenuBarAt" extra; it picks the highlighted menu button and is
	 * passed on when this screen is reopened.
	 */
	private int iMenuBarAt = 3;
	/**
	 * Holds ten resolved drawable ids; createMenuBar reads indices 0 to 9, so MenuBarImgs may not
	 * have more than ten names and any missing slot stays 0.
	 */
	private int[] MenuBarImges = new int[10];
	private String[] MenuBarImgs = ImgsInfo.MenuBarImgs;
	private int img1 = 0, img2 = 0, img3 = 0, img4 = 0, img5 = 0, img6 = 0,
			img7 = 0, img8 = 0, img9 = 0, img10 = 0;
	/**
	 * Built in the state "6" branch of onFinished, then reused by onDone id 67 and by the
	 * ticket-fetch result handling, so those paths depend on that branch having run first.
	 */
	private UpdateTicketParam updateticketParam;
	private CMPgetPnrRecord cmpGetPnr;
	private TextView tvDownMsg, tvDownMsgTitle;
	/**
	 * Detail of the most recently stored reservation; every calendar text, time check and
	 * getDateToMM read from it, so they may run only after onFinished assigns it.
	 */
	private CMPticketDetailInfo ticketInfo;
	private Context context;
	/**
	 * Output written as a side effect by toPayMins and toGoMins; callers read it right after the
	 * insertCalendar call so the stored minutes match the event just created.
	 */
	private int CalEventMins = 0;
	/**
	 * Empty until the first Done tap fills it; onRun builds its service client from it, and
	 * UpdateTicketParam copies it.
	 */
	private String IMEI = "";
	/**
	 * Adult and child ticket counts from the state "6" branch; onDone id 67 needs both non-zero to
	 * open the check-passenger screen, and getPro tests profile0.
	 */
	int profile0 = 0;
	int profile1 = 0;

	/**
	 * Builds the title bar, reads the extras, loads the ticket rule, then lays out a scroll area
	 * above the menu bar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// 标题列
		setTitle(getString(R.string.getpnrrecordtitle), 22, Color.WHITE);

		setBtnStatus(true, true);
		setLeftBtnText(getString(R.string.returns));
		setRightBtnText(getString(R.string.donenospace));
		btnRight.setBtnOnClickListener(done);

		// The language resource equal to "1" switches to the alternate image name set; it must
		// happen before createMenuBar resolves the names.
		if (getString(R.string.language).equals("1"))
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;

		// getExtras returns null when the starting intent carries no extras, so every caller must
		// pass a bundle with these keys; missing int keys read as 0.
		Bundle bd = this.getIntent().getExtras();
		iUnPaidGet = bd.getInt("iUnPaidGet");
		iMenuBarAt = bd.getInt("iMenuBarAt");
		// Must run before createMsg, which picks its note text from mGetTicketRule.
		getTicketRule();

		readFile();

		LinearLayout svbg = new LinearLayout(this);
		mainbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		mainbg.setOrientation(LinearLayout.VERTICAL);
		mainbg.setPadding(0, 5, 0, 5);

		// The order of these calls fixes the layout: the input form, then the note title and text,
		// are appended to mainbg; the menu bar is added to the root layout separately afterwards.
		createMain();
		createMsg();
		createMenuBar();

		sv.addView(mainbg);
		svbg.addView(sv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Scroll area height is the display height minus 190 pixels; for example a 1280-pixel
		// display gives 1090, and the menu bar fills the remainder below.
		linearlayout.addView(svbg, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, iDisplayHeight - 190));
		linearlayout.addView(mb, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	private void createMain() {

		cmpGetPnr = new CMPgetPnrRecord(this);
		// Integer division happens before the multiply: a 720-pixel width gives 720/5 = 144, times
		// 3 = 432.
		cmpGetPnr.setLaWidth(iDisplayWidth / 5 * 3);

		mainbg.addView(cmpGetPnr, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * Adds the function-note title and body under the form; the body text depends on the ticket
	 * rule and the padding on the language resource.
	 */
	private void createMsg() {

		tvDownMsgTitle = new TextView(this);
		tvDownMsgTitle.setPadding(15, 5, 15, 5);
		tvDownMsgTitle.setText(getString(R.string.funcnote));
		tvDownMsgTitle.setTextColor(Color.DKGRAY);

		tvDownMsg = new TextView(this);
		if (mGetTicketRule.equals("P")) {
			tvDownMsg.setText(getString(R.string.funcnote_p));
		} else {
			tvDownMsg.setText(getString(R.string.funcnote_s));
		}
		tvDownMsg.setTextColor(Color.DKGRAY);

		if (getString(R.string.language).equals("1")) {
			tvDownMsg.setPadding(10, 5, 10, 5);
			tvDownMsgTitle.setPadding(10, 5, 15, 5);
		} else {
			tvDownMsg.setPadding(15, 5, 15, 5);
			tvDownMsgTitle.setPadding(15, 5, 15, 5);
		}

		mainbg.addView(tvDownMsgTitle);
		mainbg.addView(tvDownMsg);
	}

	/**
	 * Resolves each image name to a drawable id by name; getIdentifier returns 0 for an unknown
	 * name, which then reaches setImg unchanged.
	 */
	private void createMenuBar() {

		mb = new CMPmenuBarYb(this);

		for (int i = 0; i < MenuBarImgs.length; i++) {
			MenuBarImges[i] = getResources().getIdentifier(MenuBarImgs[i],
					"drawable", getPackageName());
		}

		img1 = MenuBarImges[0];
		img2 = MenuBarImges[1];
		img3 = MenuBarImges[2];
		img4 = MenuBarImges[3];
		img5 = MenuBarImges[4];
		img6 = MenuBarImges[5];
		img7 = MenuBarImges[6];
		img8 = MenuBarImges[7];
		img9 = MenuBarImges[8];
		img10 = MenuBarImges[9];
		mb.setImg(img1, img2, img3, img4, img5, img6, img7, img8, img9, img10);
		mb.setIvNum(ConfInfo.rednum, -1, 65);
		mb.setMenuBtnSize(iDisplayWidth / 5);
		mb.setText("", 0, 0);
		// Highlights the button for iMenuBarAt; buttons 1 to 5 carry ids 1 to 5, which maintouch
		// switches on.
		mb.setImgDown(iMenuBarAt);
		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);

	}

	/**
	 * Runs only while bConn is true and clears it after every attempt, valid or not; onFinished,
	 * onCancel and onDone all set it back to true, so a second tap is ignored until a dialog or
	 * task reports back.
	 */
	private View.OnClickListener done = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (bConn) {
				if (checkGetPNRInfo()) {

					// checkPNRExists returns true when no unarchived local row has this code, so
					// the service is queried only for reservations not stored yet; otherwise the
					// getpnrexist message is shown.
					if (checkPNRExists(cmpGetPnr.getPNR())) {
						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// Uses the telephony device id and falls back to the Settings.Secure
						// ANDROID_ID when that is null or empty; the value goes into the request
						// and into later ticket requests.
						IMEI = tm.getDeviceId();
						if (IMEI == null || IMEI.equals("")) {
							IMEI = Settings.Secure.getString(
									getContentResolver(),
									Settings.Secure.ANDROID_ID);
						}

						GetPNRRecordParam getpnrParam = new GetPNRRecordParam(
								IMEI);
						getpnrParam.setPnr(cmpGetPnr.getPNR());
						getpnrParam.setIdLast4(cmpGetPnr.getIds());
						// A fresh task per submit; onFinished reads getpnrrecord.getResult(), so
						// this field must still point to this task when it finishes.
						getpnrrecord = new SimpleTask();
						getpnrrecord.setTaskRunner(GetPnrRecordForm.this);
						getpnrrecord.runTask(GetPnrRecordForm.this, TaskIdInfo.getpnrrecord,
								getString(R.string.pnrchecking), getpnrParam);
					} else {
						showMsg("", getString(R.string.getpnrexist));
					}
				} else {
					showMsg(getString(R.string.datainputerrtitle),
							getString(R.string.datainputerr));
				}

				bConn = false;
			}

		}
	};

	/**
	 * Highlights a button on press and navigates on release; returning true consumes every touch
	 * event, so no click listener on these buttons fires.
	 */
	private View.OnTouchListener maintouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int btnId = v.getId();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mb.setImgDown(btnId);
				break;

			case MotionEvent.ACTION_UP:
				Intent intent = new Intent();
				// Ids 3 and 4 pass a 0 flag to their list screens; id 5 and any other id open
				// OtherForm.
				if (btnId == 1) {
					intent.setClass(GetPnrRecordForm.this, WelcomeForm.class);
				} else if (btnId == 2) {
					intent.setClass(GetPnrRecordForm.this,
							TrainInquiryForm.class);
				} else if (btnId == 3) {
					/* 票券補辦 */
					intent.setClass(GetPnrRecordForm.this,
							UnPaidGetListForm.class);
					Bundle bd = new Bundle();
					bd.putInt("iUnPaidGet", 0);
					intent.putExtras(bd);
				} else if (btnId == 4) {
					/* 交易明細 */
					intent.setClass(GetPnrRecordForm.this, PNRUpDateRefundListForm.class);
					Bundle bd = new Bundle();
					bd.putInt("iUpDateRefund", 0);
					intent.putExtras(bd);
				} else {
					intent.setClass(GetPnrRecordForm.this, OtherForm.class);
				}
				startActivity(intent);
				break;
			}

			return true;
		}
	};

	/**
	 * Returns false at the first failing rule and focuses the field at fault: the code must be
	 * exactly 8 characters and the ID exactly 4, and both must pass Validator.isValidQueryString.
	 * For example a 7-character code focuses the code field even when the ID is valid.
	 */
	protected Boolean checkGetPNRInfo() {
		if (cmpGetPnr.getPNR().equals("") && cmpGetPnr.getIds().equals("")) {
			cmpGetPnr.setPNRFocus();
			return false;
		} else if (cmpGetPnr.getPNR().equals("")) {
			cmpGetPnr.setPNRFocus();
			return false;
		} else if (cmpGetPnr.getPNR().length() != 8) {
			cmpGetPnr.setPNRFocus();
			return false;
		} else if (!Validator.isValidQueryString(cmpGetPnr.getPNR())) {
			cmpGetPnr.setPNRFocus();
			return false;
		} else if (cmpGetPnr.getIds().equals("")) {
			cmpGetPnr.setIdFocus();
			return false;
		} else if (cmpGetPnr.getIds().length() != 4) {
			cmpGetPnr.setIdFocus();
			return false;
		} else if (!Validator.isValidQueryString(cmpGetPnr.getIds())) {
			cmpGetPnr.setIdFocus();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Counts rows with Archive '0' and this Pnr, closes the cursor and table, then returns true
	 * only for a count of zero; the result reads as "not yet stored", not "exists".
	 */
	protected boolean checkPNRExists(String pnr) {
		PnrRecord tbpnrrecord = new PnrRecord(this);
		Cursor pnrcursor = tbpnrrecord.select("Archive = '0' and Pnr in('"
				+ pnr + "')");
		int count = pnrcursor.getCount();
		pnrcursor.close();
		tbpnrrecord.close();
		if (count == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Dialog id 0 with the OK text in the first button slot; showDoMsg puts OK in the second slot
	 * and passes its own id, which onDone and onCancel switch on.
	 */
	private void showMsg(String title, String msg) {
		new ShowMsgDialog(this, this, 0, null, null, iDisplayWidth, 0, title,
				msg, getString(R.string.ok), "");
	}

	private void showDoMsg(int dialogid, String title, String msg) {
		new ShowMsgDialog(this, this, dialogid, null, null, iDisplayWidth, 0,
				title, msg, "", getString(R.string.ok));
	}

	/**
	 * Only when bMustUpDateApp is still false, it starts a thread with its own Looper to host
	 * dialog 51, then blocks the calling thread on Lock. onDone id 51 sets the flag, notifies Lock
	 * and quits that looper, ending the thread; after that, later calls skip the prompt.
	 */
	private void showMustUpdateDialog() {
		if (!ConfInfo.bMustUpDateApp) {
			new Thread() {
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

	/**
	 * Keeps the default "S" when the table fails to load or holds an empty rule.
	 */
	private void getTicketRule() {
		Parameter tbparameter = new Parameter(this);
		if (tbparameter.load()) {
			if (!tbparameter.GetTicketRule.equals(""))
				mGetTicketRule = tbparameter.GetTicketRule;
		}
	}

	/**
	 * Picks one profile by priority: adults (returning spcProfile, the last adult profile seen),
	 * then child, senior and disabled; all zero gives "". For example 0 adults, 2 children and 1
	 * senior return CHILD.
	 */
	public String getProfile(int pro0, int pro1, int pro3, int pro7) {
		String pro = "";
		if (pro0 != 0) {
			pro = spcProfile;
		} else if (pro1 != 0) {
			pro = ProfileInfo.CHILD;
		} else if (pro3 != 0) {
			pro = ProfileInfo.SENIOR;
		} else if (pro7 != 0) {
			pro = ProfileInfo.DISABLED;
		}
		return pro;
	}

	/**
	 * "H" when there are no adult tickets; otherwise "F" for type "0" and "R" for any other type.
	 */
	private String getPro(String type) {

		return profile0 != 0 ? ((type.equals("0")) ? "F" : "R") : "H";
	}

	/**
	 * Called at the start of each onRun so the client always gets versions; a parameter version of
	 * "" or "0.0" is reloaded from the local table.
	 */
	private void checkConfInfo() {
		if (ConfInfo.appVersion.equals("")) {
			setAppVersion();
		}
		if (ConfInfo.paramVersion.equals("") || ConfInfo.paramVersion.equals("0.0")) {
			setParamVersion();
		}
	}

	/**
	 * On NameNotFoundException the version stays empty, so checkConfInfo retries on the next call.
	 */
	private void setAppVersion() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			ConfInfo.appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the reminder hour count to minutes. With PayTime 2 the caller passes 3, giving 180
	 * for the departure-relative limit (check30 or s30) and 179 for a date limit.
	 */
	private int toPayMins(int day) {
		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))
                || ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))) {
			CalEventMins = day * 60;
		} else {
			// 行事历要在时间前一分钟提醒
			CalEventMins = day * 60 - 1;
		}
		return CalEventMins;
	}

	private String getPayCalendarContext() {
		if (ticketInfo.getRoundTrip().equals("0")) {

			return getString(R.string.calendartitle0)
					.replace("@pnr", ticketInfo.getPnr())
					.replace(
							"@datestation",
							ticketInfo.getGoDEPDate().substring(5) + " "
									+ ticketInfo.getGoDEPStationc() + "-"
									+ ticketInfo.getGoArrivalStationc() + " ")
					.replace(
							"@date",
							ticketInfo.getGoDEPDate().substring(5))
					.replace(
							"@stationen",
							(ticketInfo.getGoDEPStatione() + "-" + ticketInfo.getGoArrivalStatione()));
		} else {
			return getString(R.string.calendartitle1)
					.replace("@pnr", ticketInfo.getPnr())
					.replace(
							"@datestation1",
							ticketInfo.getGoDEPDate().substring(5) + " "
									+ ticketInfo.getGoDEPStationc() + "-"
									+ ticketInfo.getGoArrivalStationc() + " ")
					.replace(
							"@datestation2",
							ticketInfo.getComeDEPDate().substring(5) + " "
									+ ticketInfo.getComeDEPStationc() + "-"
									+ ticketInfo.getComeArrivalStationc() + " ")
					.replace(
							"@date1",
							ticketInfo.getGoDEPDate().substring(5))
					.replace(
							"@stationen1",
							ticketInfo.getGoDEPStatione() + "-" + ticketInfo.getGoArrivalStatione())
							.replace(
									"@date2",
									ticketInfo.getComeDEPDate().substring(5))
									.replace(
											"@stationen2",
											ticketInfo.getComeDEPStatione() + "-" + ticketInfo.getComeArrivalStatione())
							;
		}
	}

	private String getPayCalendarTitles() {
		if (ticketInfo.getRoundTrip().equals("0")) {
			return getString(R.string.calendartitles0).replace("@pnr",
					ticketInfo.getPnr());
		} else {
			return getString(R.string.calendartitles1).replace("@pnr",
					ticketInfo.getPnr());
		}
	}

	private String getGoCalendarContext() {
		return getString(R.string.calendartitle2)
				.replace("@pnr", ticketInfo.getPnr())
				.replace(
						"@datestationtime",
						ticketInfo.getGoDEPDate().substring(5) + " "
								+ ticketInfo.getGoDEPStationc() + "-"
								+ ticketInfo.getGoArrivalStationc() + " "
								+ ticketInfo.getGoDEPTime())
				.replace("@date", ticketInfo.getGoDEPDate().substring(5))
				.replace("@stationen", ticketInfo.getGoDEPStatione() + "-" + ticketInfo.getGoArrivalStatione())
				.replace("@time", ticketInfo.getGoDEPTime());
	}

	/**
	 * Uses the same template as the outbound leg but fills it from the return-leg fields.
	 */
	private String getComeCalendarContext() {
		return getString(R.string.calendartitle2)
				.replace("@pnr", ticketInfo.getPnr())
				.replace(
						"@datestationtime",
						ticketInfo.getComeDEPDate().substring(5) + " "
								+ ticketInfo.getComeDEPStationc() + "-"
								+ ticketInfo.getComeArrivalStationc() + " "
								+ ticketInfo.getComeDEPTime())
				.replace("@date", ticketInfo.getComeDEPDate().substring(5))
				.replace("@stationen", ticketInfo.getComeDEPStatione() + "-" + ticketInfo.getComeArrivalStatione())
				.replace("@time", ticketInfo.getComeDEPTime());
	}

	private String getCalendarTitles() {
		return getString(R.string.calendartitles2).replace("@pnr",
				ticketInfo.getPnr());
	}

	/**
	 * Hours to minutes with no one-minute offset: GoTime 2 is passed as 3, giving 180.
	 */
	private int toGoMins(int day) {
		CalEventMins = day * 60;
		return CalEventMins;
	}

	/**
	 * Decides whether a payment reminder fits. For check30/s30 the limit is the outbound
	 * departure, which must be at least now + 1h30 + PayTime hours. For example, with PayTime 2 at
	 * 10:00 it must be 13:30 or later. Otherwise the limit is the end of the hold date (00:00 +
	 * 24h) and must be at least now + 1h + PayTime hours.
	 */
	private boolean checkTime() {
		Calendar PayLimit;
		Calendar nowDateTimeMoreN;

		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))
                || ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))) {
			PayLimit = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate()
					.replace("/", "")
					+ ticketInfo.getGoDEPTime().replace(":", ""));

			nowDateTimeMoreN = Calendar.getInstance();
			nowDateTimeMoreN.add(Calendar.HOUR_OF_DAY, 1);
			nowDateTimeMoreN.add(Calendar.MINUTE, 30);

			// A date string that does not parse gives null here and the method returns false.
			if (PayLimit != null
					&& nowDateTimeMoreN != null
					&& !PayLimit.before(nowDateTimeMoreN)) {
				nowDateTimeMoreN.add(Calendar.HOUR_OF_DAY, PayTime);
				if (PayLimit.before(nowDateTimeMoreN)) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		} else {
			PayLimit = FieldRegular.StrDtToCalendar(ticketInfo
					.getPayHoldLimitvalue().replace("/", "") + "0000");
			PayLimit.add(Calendar.HOUR, 24);
			nowDateTimeMoreN = Calendar.getInstance();
			nowDateTimeMoreN.add(Calendar.HOUR_OF_DAY, 1);

			if (PayLimit != null
					&& nowDateTimeMoreN != null
					&& !PayLimit.before(nowDateTimeMoreN)) {
				nowDateTimeMoreN.add(Calendar.HOUR_OF_DAY, PayTime);
				if (PayLimit.before(nowDateTimeMoreN)) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Stores the event id and minutes on the local ticket row matching action date, code and train
	 * number; when no row loads nothing is written, and the method returns true regardless.
	 */
	private boolean UpTicketCalID(String CalId, String CalMins, String trainNo) {
		Ticketing tbTicketing = new Ticketing(this);
		if (tbTicketing.loadbyTrainNo(ticketInfo.getActionDate(),
				ticketInfo.getPnr(), trainNo)) {
			tbTicketing.CalEventId = CalId;
			tbTicketing.CalEventMins = CalMins;
			tbTicketing.update(ticketInfo.getActionDate(), ticketInfo.getPnr(),
					trainNo);
		}
		tbTicketing.close();

		return true;
	}

	/**
	 * Outbound leg: adds an event only when checkGoGoTime passes, otherwise stores "0"/"0" as "no
	 * event". The event runs from departure to arrival on the departure date. Java evaluates
	 * arguments left to right, so toGoMins sets CalEventMins before CalEventMins + "" is read.
	 */
	private void InsertCal() {
		if (checkGoGoTime()) {
			UpTicketCalID(
					CalendarEvent.insertCalendar(
							this,
							getCalendarTitles(),
							getGoCalendarContext(),
							FieldRegular.StrDtToCalendar(ticketInfo
									.getGoDEPDate().replace("/", "")
									+ ticketInfo.getGoDEPTime().replace(":",
											"")),
							FieldRegular.StrDtToCalendar(ticketInfo
									.getGoDEPDate().replace("/", "")
									+ ticketInfo.getGoArrivalTime().replace(
											":", "")), toGoMins(GoTime + 1),
							calendarURL, calendarEventURL, calendarReminderURL),
					CalEventMins + "", ticketInfo.getGoTrainNo());
		} else {
			UpTicketCalID("0", "0", ticketInfo.getGoTrainNo());
		}

		// The return-leg event is added whenever RoundTrip is "1"; the window check here covers
		// only the outbound leg.
		if (ticketInfo.getRoundTrip().equals("1")) {
			UpTicketCalID(
					CalendarEvent.insertCalendar(
							this,
							getCalendarTitles(),
							getComeCalendarContext(),
							FieldRegular.StrDtToCalendar(ticketInfo
							        .getComeDEPDate().replace("/", "")
									+ ticketInfo.getComeDEPTime().replace(":",
											"")),
							FieldRegular.StrDtToCalendar(ticketInfo
									.getComeDEPDate().replace("/", "")
									+ ticketInfo.getComeArrivalTime().replace(
											":", "")), toGoMins(GoTime + 1),
							calendarURL, calendarEventURL, calendarReminderURL),
					CalEventMins + "", ticketInfo.getComeTrainNo());
		}
	}

	/**
	 * True when outbound departure is at least now + 1 hour + GoTime hours; with GoTime 1 at
	 * 08:00, a 10:00 departure passes and 09:59 does not. An unparsable date returns false.
	 */
	private boolean checkGoGoTime() {
		Calendar GoTimeLimit;
		Calendar nowDateTimeMoreN;

		GoTimeLimit = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate()
				.replace("/", "") + ticketInfo.getGoDEPTime().replace(":", ""));
		nowDateTimeMoreN = Calendar.getInstance();
		nowDateTimeMoreN.add(Calendar.HOUR_OF_DAY, 1);

		if (GoTimeLimit != null && nowDateTimeMoreN != null
				&& !GoTimeLimit.before(nowDateTimeMoreN)) {
			nowDateTimeMoreN.add(Calendar.HOUR_OF_DAY, GoTime);
			if (GoTimeLimit.before(nowDateTimeMoreN)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}

	}

	/**
	 * Same window test as checkGoGoTime applied to the return leg; one-way reservations return
	 * false.
	 */
	private boolean checkGoComeTime() {
		Calendar ComeTimeLimit;
		Calendar nowDateTimeMoreN;

		if (ticketInfo.getRoundTrip().equals("1")) {
			ComeTimeLimit = FieldRegular.StrDtToCalendar(ticketInfo
			        .getComeDEPDate().replace("/", "")
					+ ticketInfo.getComeDEPTime().replace(":", ""));
			nowDateTimeMoreN = Calendar.getInstance();
			nowDateTimeMoreN.add(Calendar.HOUR_OF_DAY, 1);

			if (ComeTimeLimit != null
					&& nowDateTimeMoreN != null
					&& !ComeTimeLimit.before(nowDateTimeMoreN)) {
				nowDateTimeMoreN.add(Calendar.HOUR_OF_DAY, GoTime);
				if (ComeTimeLimit.before(nowDateTimeMoreN)) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	// 讀取舊version
	private void setParamVersion() {
		// Leaves ConfInfo.paramVersion unchanged when the table fails to load or stores an empty
		// version.
		Parameter tbparameter = new Parameter(this);
		if (tbparameter.load()) {
			if (!tbparameter.ParameterVersion.equals("")) {
				ConfInfo.paramVersion = tbparameter.ParameterVersion;
			}
		}
	}

	/**
	 * Opens the welcome screen without finishing this one.
	 */
	private void toWelcomeForm() {

		Intent intent = new Intent();
		intent.setClass(this, WelcomeForm.class);
		startActivity(intent);
	}

	@Override
	public void onRun(String etcode) {

	}

	/**
	 * Builds a client from the current IMEI and versions on every call and dispatches on the task
	 * id. getpnrrecord expects a GetPNRRecordParam and getticket an UpdateTicketParam; paramupdate
	 * ignores its parameter. An unknown id returns null.
	 */
	@Override
	public Object onRun(int id, Object param) {
		checkConfInfo();
		ThsrServiceClient tclient = new ThsrServiceClient(IMEI,
				ConfInfo.deviceType, ConfInfo.appVersion,
				ConfInfo.paramVersion);
		Object o = null;

		if (id == TaskIdInfo.getpnrrecord) {
			GetPNRRecordParam getpnrParam = (GetPNRRecordParam) param;
			TransResult getpnrresult = tclient.queryPnrByPid(
					getpnrParam.getPnr(), getpnrParam.getIdLast4());
			o = getpnrresult;
		} else if (id == TaskIdInfo.getticket) {
			UpdateTicketParam updateticketParam = (UpdateTicketParam) param;
			TransResult getticketresult = tclient.getTicket(
					updateticketParam.getPnr(),
					updateticketParam.getPnrVersion(),
					updateticketParam.getPnrState(),
					updateticketParam.getTotalPrice(),
					updateticketParam.getProfile0(),
					updateticketParam.getProfile1(),
					updateticketParam.getProfile3(),
					updateticketParam.getProfile7(),
					updateticketParam.getAllticketId(),
					updateticketParam.getIdentifyId(),
					updateticketParam.getProfile());
			o = getticketresult;
		} else if (id == TaskIdInfo.paramupdate) {

			SyncParameterResult syncParametergenResult = tclient
					.syncParameter();
			o = syncParametergenResult;
		}

		return o;
	}

	/**
	 * Profile value of the last adult ticket counted in the state "6" loop; getProfile returns it
	 * whenever adults are present.
	 */
	String spcProfile = "";

	@Override
	public void onFinished(int id, Object param) {
		// Re-enables the Done button before any branch, so a repeat tap is possible while a result
		// dialog is open.
		bConn = true;

		if (id == TaskIdInfo.getpnrrecord) {

			GetPNRRecordParam getpnrParam = (GetPNRRecordParam) param;

			TransResult getpnrresult = (TransResult) getpnrrecord.getResult();
			// Codes "100" and "011" take the data path; "011" also raises the blocking update
			// prompt first, so the rest of this branch waits until dialog 51 is confirmed.
			if (getpnrresult.resultCode.equals("100") || getpnrresult.resultCode.equals("011")) {
				if (getpnrresult.dataStatus.equals("000")) {
					if (getpnrresult.resultCode.equals("011")) {
						showMustUpdateDialog();
					}

					// States "0" and "2" store the reservation, reload its detail, optionally add
					// calendar events and show dialog 14, whose buttons either reload this form or
					// open the list screen.
					if (getpnrresult.pnrRecord.pnrState.equals("0")
							|| getpnrresult.pnrRecord.pnrState.equals("2")) {
						UpDatePnr.insertPnrRecord(this, getpnrresult,
								getpnrParam.IMEI);

						ticketInfo = new CMPticketDetailInfo(this,
								getpnrresult.pnrRecord.pnr,
								getpnrresult.pnrRecord.actionDate, iDisplayWidth);

						String msg = "";
						if (getpnrresult.pnrRecord.pnrState.equals("0")) {
							iUnPaidGet = 0;

							if (PayFlag) {
								// 加入行事历
								if (checkTime()) {
									// The event time is getDateToMM's result with "/", ":" and " "
									// removed before parsing; toPayMins runs inside the argument
									// list, so CalEventMins is current when it is stored below.
									String CalId = CalendarEvent.insertCalendar(
											this,
											getPayCalendarTitles(),
											getPayCalendarContext(),
											FieldRegular.StrDtToCalendar(getDateToMM(ticketInfo
													.getPayHoldLimitvalue()).replace("/", "")
													.replace(":", "").replace(" ", "")),
											toPayMins(PayTime + 1),
											calendarURL, calendarEventURL,
											calendarReminderURL);

									UpTicketCalID(CalId, CalEventMins + "",
											ticketInfo.getGoTrainNo());

									// "@@" becomes the reminder hours, e.g. PayTime 2 shows 3.
									msg = getString(R.string.getpnrpaywarningsucc)
											.replace("@@", (PayTime + 1) + "");
								} else {
									msg = getString(R.string.getpnrsucc);
								}

							} else {
								msg = getString(R.string.getpnrsucc);
							}
						} else {
							iUnPaidGet = 1;
							// 加入行事历
							if (GoFlag && (checkGoGoTime() || checkGoComeTime())) {

								InsertCal();

								msg = getString(R.string.getpnrgowarningsucc)
										.replace("@@", (GoTime + 1) + "");

							} else {
								msg = getString(R.string.getpnrsucc);
							}
						}
						// Raises the shared badge count; a successful ticket fetch lowers it
						// again.
						ConfInfo.rednum += 1;
						new ShowMsgDialog(this, this, 14, null, null,
								iDisplayWidth, 3,
								getString(R.string.getpnrsucctitle), msg
										.replace("99999999",
												getpnrresult.pnrRecord.pnr),
								getString(R.string.cancel),
								getString(R.string.yes));

					} else if (getpnrresult.pnrRecord.pnrState.equals("4")) {
						UpDatePnr.insertPnrRecord(this, getpnrresult,
								getpnrParam.IMEI);
						ticketInfo = new CMPticketDetailInfo(this,
								getpnrresult.pnrRecord.pnr,
								getpnrresult.pnrRecord.actionDate, iDisplayWidth);

						String msg = "";
						// 加入行事历
						if (GoFlag && (checkGoGoTime() || checkGoComeTime())) {

							InsertCal();

							msg = getString(R.string.getpnrgowarningsucc)
									.replace("@@", (GoTime + 1) + "");

						} else {
							msg = getString(R.string.getpnrsucc);
						}

						new ShowMsgDialog(this, this, 6, null, null,
								iDisplayWidth, 3,

								getString(R.string.getpnrsucctitle), msg
										.replace("99999999",
												getpnrresult.pnrRecord.pnr),
								getString(R.string.cancel),
								getString(R.string.yes));
					} else if (getpnrresult.pnrRecord.pnrState.equals("1")) {
						new ShowMsgDialog(this, this, 17, null, null,
								iDisplayWidth, 0,
								getString(R.string.getpnrfailedtitle),
								getString(R.string.getpnrcancel), "",
								getString(R.string.ok));

					} else if (getpnrresult.pnrRecord.pnrState.equals("6")) {
						// 依票種統計張數後進入乘客頁
						profile0 = 0;
						profile1 = 0;
						int profile3 = 0;
						int profile7 = 0;

						for (int i = 0; i < getpnrresult.tickets.length; i++) {
							if (getpnrresult.tickets[i].profile
									.equals(ProfileInfo.ADULT_OUTBOUND)
									|| getpnrresult.tickets[i].profile
											.equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)) {
								spcProfile = getpnrresult.tickets[i].profile;
								profile0++;
							} else if (getpnrresult.tickets[i].profile
									.equals(ProfileInfo.CHILD)) {
								profile1++;
							} else if (getpnrresult.tickets[i].profile
									.equals(ProfileInfo.SENIOR)) {
								profile3++;
							} else if (getpnrresult.tickets[i].profile
									.equals(ProfileInfo.DISABLED)) {
								profile7++;
							}
						}

						updateticketParam = new UpdateTicketParam(IMEI);
						updateticketParam.setPnr(getpnrresult.pnrRecord.pnr);
						updateticketParam.setActionDate(getpnrresult.pnrRecord.actionDate);
						updateticketParam.setPnrState(getpnrresult.pnrRecord.pnrState);
						updateticketParam.setPnrVersion(getpnrresult.pnrRecord.pnrVersion);
						updateticketParam.setTotalPrice((int) getpnrresult.pnrRecord.totalPrice);
						updateticketParam.setProfile(getProfile(profile0,
								profile1, profile3, profile7));
						updateticketParam.setProfile0(profile0);
						updateticketParam.setProfile1(profile1);
						updateticketParam.setProfile3(profile3);
						updateticketParam.setProfile7(profile7);
						updateticketParam.setAllticketId(getpnrresult.pnrRecord.allTicketId);
						updateticketParam.setIdentifyId(getpnrresult.pnrRecord.contactMan.contactId);
						updateticketParam.setRoundTrip(getpnrresult.pnrRecord.roundTrip);

							Intent intent = new Intent();
							intent.setClass(this, GetPasssengerForm.class);
							Bundle bd = new Bundle();
							bd.putInt("iUnPaidGet", iUnPaidGet);
							bd.putInt("iMenuBarAt", iMenuBarAt);
							intent.putExtras(bd);
							intent.putExtra("updateticketParam",
									updateticketParam);
							startActivity(intent);
					}
				} else if (getpnrresult.dataStatus.equals("020")) {
					MsgParam msginfo = ResultCodeInfo
							.DataStatusForGetPnrTurnMsg(this,
							getpnrresult.dataStatus);

					if (getpnrresult.dataStatusMessage != null) {
						if (!getpnrresult.dataStatusMessage.equals("")) {
							showMsg("", getpnrresult.dataStatusMessage);
						} else {
							showMsg(msginfo.Title, msginfo.Msg);
						}
					} else {
						showMsg(msginfo.Title, msginfo.Msg);
					}
				} else {
					MsgParam msginfo = ResultCodeInfo
							.DataStatusForGetPnrTurnMsg(this,
							getpnrresult.dataStatus);
					showMsg(msginfo.Title, msginfo.Msg);
				}
			} else if (getpnrresult.resultCode.equals("010")) {
				// "010" starts a parameter sync, "012" opens dialog 50 (store page), and "110"
				// opens dialog 16, which reloads this form; any other code shows its mapped
				// message.
				getParamupdate(getpnrParam);
			} else if (getpnrresult.resultCode.equals("012")) {
				showDoMsg(50, getString(R.string.plsupdatetitle),
						getString(R.string.plsupdatenow));
			} else if (getpnrresult.resultCode.equals("110")) {
				new ShowMsgDialog(this, this, 16, null, null, iDisplayWidth, 0,
						getString(R.string.getpnrfailedtitle),
						getString(R.string.datainputerr), "",
						getString(R.string.ok));

			} else {
				MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,
						getpnrresult.resultCode);
				showMsg(msginfo.Title, msginfo.Msg);
			}
		} else if (id == TaskIdInfo.getticket) {
			// Results failing CheckResult.checkCode, and a null data status, both end in dialog
			// 21.
			TransResult updateticketresult = (TransResult) getticket
					.getResult();
			if (CheckResult.checkCode(updateticketresult)) {
				if (updateticketresult.resultCode.equals("100")
						|| updateticketresult.resultCode.equals("011")) {
					if (updateticketresult.dataStatus == null) {
						showDoMsg(21, getString(R.string.cantgetticket),
								getString(R.string.plsredo));
					} else if (updateticketresult.dataStatus.equals("000")) {
						if (updateticketresult.resultCode.equals("011")) {
							showMustUpdateDialog();
						}

						if (CheckResult.checkResult(updateticketresult)) {
							boolean bCheckETic = true;

							if (bCheckETic) {
								UpDatePnr
										.insertGetPnrRecord(this,
												updateticketresult,
												updateticketParam.IMEI);
								ticketInfo = new CMPticketDetailInfo(
										this,
										updateticketresult.pnrRecord.pnr,
										updateticketresult.pnrRecord.actionDate, iDisplayWidth);

								// Lowers the badge count raised when the reservation was added.
								ConfInfo.rednum -= 1;

								// A new event is added only when reminders are on, a leg is still
								// in its window and no outbound event id is stored ("0").
								// Otherwise the ids already held in ticketInfo are written back to
								// the ticket rows for each leg.
								if (GoFlag
										&& (checkGoGoTime() || checkGoComeTime())
										&& ticketInfo.getGoCalEventId().equals(
												"0")) {
									InsertCal();
								} else {
									UpTicketCalID(
											ticketInfo.getGoCalEventId(),
											ticketInfo.getGoCalEventMins() + "",
											ticketInfo.getGoTrainNo());

									if (ticketInfo.getRoundTrip().equals("1")) {
										UpTicketCalID(ticketInfo
												.getComeCalEventId(),
												ticketInfo
														.getComeCalEventMins()
														+ "",
												ticketInfo.getComeTrainNo());
									}
								}

								showGetTicketSuccMsg(updateticketresult.pnrRecord.pnr);
							} else {
								showDoMsg(21, getString(R.string.cantgetticket),
										getString(R.string.plsredo));
							}
						} else {
							showDoMsg(21, getString(R.string.cantgetticket),
									getString(R.string.plsredo));
						}
					} else if (updateticketresult.dataStatus.equals("001")) {
						// Status "001" passes both the request and the result to dialog 56, and
						// "008"/"014" pass them to dialog 60; "007" shows dialog 57.
						showUpdatePnrToHistoryDialog(56, updateticketParam,
								updateticketresult);
					} else if (updateticketresult.dataStatus.equals("007")) {
						showDoMsg(57, getString(R.string.transerrs),
								getString(R.string.gotticketsucc));
					} else if (updateticketresult.dataStatus.equals("008")
							|| updateticketresult.dataStatus.equals("014")) {
						showUpdatePnrRecordDialog(60, updateticketParam,
								updateticketresult);
					} else if (updateticketresult.dataStatus.equals("020")) {
						MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(
								this, updateticketresult.dataStatus);

						if (updateticketresult.dataStatusMessage != null) {
							if (!updateticketresult.dataStatusMessage
									.equals("")) {
								showMsg("", updateticketresult.dataStatusMessage);
							} else {
								showMsg(msginfo.Title, msginfo.Msg);
							}
						} else {
							showMsg(msginfo.Title, msginfo.Msg);
						}
					} else {
						MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(
								this, updateticketresult.dataStatus);
						showMsg(msginfo.Title, msginfo.Msg);
					}
				} else if (updateticketresult.resultCode.equals("010")) {
					// "010" syncs parameters, passing only the device id.
					gtParamupdate(updateticketParam.IMEI);
				} else if (updateticketresult.resultCode.equals("012")) {
					showDoMsg(50, getString(R.string.plsupdatetitle),
							getString(R.string.plsupdatenow));
				} else {
					MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,
							updateticketresult.resultCode);
					showMsg(msginfo.Title, msginfo.Msg);
				}
			} else {
				showDoMsg(21, getString(R.string.cantgetticket),
						getString(R.string.plsredo));
			}
		} else if (id == TaskIdInfo.paramupdate) {
			SyncParameterResult syncParametergenResult = (SyncParameterResult) paramupdate
					.getResult();
			// Success needs CheckResult.checkResult, code "100" and a successful local save; every
			// other path, apart from "102", shows the same failure text.
			if (CheckResult.checkResult(syncParametergenResult)) {

				if (syncParametergenResult.resultCode.equals("100")) {

					if (UpDateSyncParameter.upDateSyncParameter(this,
							syncParametergenResult)) {
						showMsg(getString(R.string.paramupdatesucctitle),
								getString(R.string.paramupdatesucc));
					} else {
						showMsg(getString(R.string.paramupdatefalsetitle),
								getString(R.string.paramupdatefalse));
					}
				} else if (syncParametergenResult.resultCode.equals("102")) {
					// 系统忙，请稍候再试!
					showMsg(
							getString(R.string.pnrstatustitle020),
							getString(R.string.systembusy));
				} else {
					showMsg(getString(R.string.paramupdatefalsetitle),
							getString(R.string.paramupdatefalse));
				}
			} else {
				showMsg(getString(R.string.paramupdatefalsetitle),
						getString(R.string.paramupdatefalse));
			}
		}

	}

	/**
	 * Computes the payment reminder moment. For check30/s30 it is outbound departure minus 30
	 * minutes. Otherwise it is the hold date with time "2400" moved back one minute, and the
	 * result is formatted with pattern 10. Callers strip its separators before parsing it again.
	 */
	protected String getDateToMM(String SaleDateTime) {

		Calendar goDateTime;
        if (SaleDateTime.equals(getString(R.string.check30))
                ||  SaleDateTime.equals(getString(R.string.s30))) {
			// 發車前30分鐘
			goDateTime = FieldRegular.StrToCalendar(ticketInfo
					.getGoDEPDate().replace("/", ""), ticketInfo.getGoDEPTime()
					.replace(":", ""));
			goDateTime.add(Calendar.MINUTE, -30);
		} else {
			goDateTime = FieldRegular.StrToCalendar(SaleDateTime.replace("/",
					""), "2400");
			goDateTime.add(Calendar.MINUTE, -1);
		}
		SaleDateTime = FieldRegular.formatDate(goDateTime, 10);

		return SaleDateTime;

	}

	/**
	 * Starts the same sync task as getParamupdate with a String parameter; onRun ignores the
	 * parameter for this id, so both behave alike.
	 */
	private void gtParamupdate(String IMEI) {
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing), IMEI);
	}

	/**
	 * Dialog with the request and the result attached and a single OK button in the second slot.
	 */
	private void showUpdatePnrToHistoryDialog(int DialogId, Object param1,
			Object param2) {
		new ShowMsgDialog(this, this, DialogId, param1, param2, iDisplayWidth,
				1, getString(R.string.norecord),
				getString(R.string.insertagain), "", getString(R.string.ok));
	}

	private void showUpdatePnrRecordDialog(int DialogId, Object param1,
			Object param2) {
		new ShowMsgDialog(this, this, DialogId, param1, param2, iDisplayWidth,
				1, getString(R.string.pnrupdatetitle),
				getString(R.string.pnrupdate), getString(R.string.cancel),
				getString(R.string.update));
	}

	/**
	 * Dialog 28; confirming it goes to the welcome screen through onDone.
	 */
	private void showGetTicketSuccMsg(String pnr) {
		new ShowMsgDialog(this, this, 28, null, null, iDisplayWidth, 2,
				getString(R.string.getticketsucc),
				getString(R.string.getticketsuccgo).replace("99999999", pnr),
				getString(R.string.nos), getString(R.string.yes));
	}

	private void getParamupdate(GetPNRRecordParam Param) {
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing), Param);
	}

	/**
	 * Re-enables Done for every cancel; only id 14 acts, reloading this form with the current
	 * flags and finishing this instance.
	 */
	@Override
	public void onCancel(int id) {
		bConn = true;
		if (id == 14) {
			Intent intent = new Intent();

			intent.setClass(this, GetPnrRecordForm.class);
			Bundle bd = new Bundle();
			bd.putInt("iUnPaidGet", iUnPaidGet);
			bd.putInt("iMenuBarAt", iMenuBarAt);
			intent.putExtras(bd);
			startActivity(intent);
			this.finish();
		}

	}

	/**
	 * Re-enables Done, then routes by dialog id: 50 opens the store page, 51 releases the update
	 * wait, 6 and 28 go to the welcome screen, 14 opens the list, 15 to 18 reload this form, and
	 * 67 continues the ticket fetch.
	 */
	@Override
	public void onDone(int id, Object param1, Object param2) {
		bConn = true;
		if (id == 50) {

			try {
				// If the first ACTION_VIEW start throws (for example because no activity handles
				// the scheme), the catch retries with a web address.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
				startActivity(intent);

			} catch (Exception e) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("http://market.android.com/details?id=com.ecom.thsrc"));
				startActivity(intent);
			}
		} else if (id == 51) {
			// The flag is set before notifying so that later showMustUpdateDialog calls skip the
			// prompt; quitting the looper ends the helper thread's loop.
			ConfInfo.bMustUpDateApp = true;
			synchronized (Lock) {
				Lock.notify();
			}
			if (updateLooper != null)
				updateLooper.quit();
		} else if (id == 6) {
			Intent intent = new Intent();

			intent.setClass(this, WelcomeForm.class);
			startActivity(intent);
			this.finish();
		} else if (id == 14) {
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			intent.setClass(this, UnPaidGetListForm.class);
			bd.putInt("iUnPaidGet", iUnPaidGet);
			intent.putExtras(bd);
			startActivity(intent);
			this.finish();
		} else if (id == 15 || id == 16 || id == 17 || id == 18) {

			Intent intent = new Intent();

			Bundle bd = new Bundle();
			intent.setClass(this, GetPnrRecordForm.class);
			bd.putInt("iUnPaidGet", iUnPaidGet);
			bd.putInt("iMenuBarAt", iMenuBarAt);
			intent.putExtras(bd);
			startActivity(intent);
			this.finish();
		} else if (id == 67) {
			// With both adult and child tickets the check-passenger screen opens first; any other
			// mix starts the getticket task directly with the stored parameters.
			if (profile0 != 0 && profile1 != 0) {
				Intent intent = new Intent();
				intent.setClass(this, GetCheckPasssengerForm.class);
				Bundle bd = new Bundle();
				bd.putInt("iUnPaidGet", iUnPaidGet);
				bd.putInt("iMenuBarAt", iMenuBarAt);
				intent.putExtras(bd);
				intent.putExtra("updateticketParam", updateticketParam);
				startActivity(intent);
			} else {
				getticket = new SimpleTask();
				getticket.setTaskRunner(this);
				getticket.runTask(this, TaskIdInfo.getticket, getString(R.string.updateticketing),
						updateticketParam);
			}
		} else if (id == 28) {
			toWelcomeForm();
		}

	}

	/**
	 * Shows the count of unseen notifications on the menu bar.
	 */
	private void setMsgNum() {
		// 取紅點顯示數字
		Notify notify = new Notify(this);
		int count = notify.getCountThatNOSeen();
		notify.close();
		mb.setMsgNum(count);

	}
	
	/**
	 * Refreshes the count and registers the receiver, which onPause unregisters, so each resume
	 * and pause stay paired. Push registration is requested on every resume until AUTHORIZE_CODE
	 * is stored. When the push service has flagged the app to close, it restarts at ThsrLoadForm
	 * with CLEAR_TOP and finishes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setMsgNum();
		registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
		
		if ( getSharedPreferences(getString(R.string.config_sp_id), Context.MODE_PRIVATE).getString("AUTHORIZE_CODE", "").equals("")) {
			// GCM 註冊
			GcmService gcm = new GcmService(context,
					getString(R.string.config_sp_id), this);
			gcm.getGCMRegId();
		}

		/* 處理GCM push */
		if (GcmService.isCloseApp) {
			ConfInfo.bCloseApp = true;

			Intent intent1 = new Intent();
			intent1.setClass(this, ThsrLoadForm.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			this.startActivity(intent1);
			this.finish();
		}

	}
	
	/**
	 * Refreshes the menu count whenever the "com.android.gcm" broadcast arrives while this screen
	 * is resumed.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			setMsgNum();

		}
	};

	/**
	 * Acts only for a positive unseen count: shows dialog 75, re-reads the stored unseen count for
	 * the menu bar, and updates both launcher badge helpers. The first helper sets the count or
	 * deletes its badge when the count is 0, but only where it reports support.
	 */
	@Override
	public void onNotify(int unseen) {
		if (unseen > 0) {
			new ShowMsgDialog(context, this, 75, null, null, iDisplayWidth, 0,
					"", getString(R.string.gcmnotify), getString(R.string.ok), "");
			Notify notify = new Notify(this);
			int count = notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(count);
			BadgeSamsung badgeData = new BadgeSamsung(this,
					"com.ecom.thsrc");
			if(badgeData.isSupport()){
				if(count>0){
					badgeData.setBadgeData(count);
				}else{
					badgeData.deleteBadgeData();
				}
			}
			BadgeSony.setBadge(this, count);
		}
	}

	@Override
	public void onPause() {
		// Unregistering before super.onPause matches the registration made in each onResume.
		unregisterReceiver(broadcastReceiver);
		super.onPause();

	}
}
