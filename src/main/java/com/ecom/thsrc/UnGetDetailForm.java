/*
 * Shows one booked but not yet collected reservation, identified by the pnr and action date passed
 * in the intent, and lets the user collect it, refund it, split it, refresh it from the server or
 * set a departure reminder. Each server call goes the same way: a button listener fills a
 * parameter object and starts a SimpleTask, onRun calls ThsrServiceClient, and onFinished turns
 * the returned result and data status codes into local record updates and a ShowMsgDialog. The id
 * of each dialog comes back through onDone or onCancel, which navigate or run the next step. The
 * inherited bConn flag is cleared when a request starts and set again when it ends, and it blocks
 * a second request in the meantime. Calendar reminders for the go and return legs are deleted and
 * inserted around each record update, and their ids are stored per train in the Ticketing table.
 */
package com.ecom.thsrc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.database.Parameter;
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
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.MsgParam;
import com.android.valueobj.QueryPNRParam;
import com.android.valueobj.UpdateTicketParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.common.ResultCode;
import ecom.thsr.util.SHA1;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.Ticket;
import ecom.thsr.valueobject.TransResult;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements IDialogAction for the dialog callbacks (onDone, onCancel, onRun(String)) and
 * ITaskListener for the background task callbacks (onRun(int, Object), onFinished).
 */
public class UnGetDetailForm extends ActivityExYtYm implements
		IDialogAction, ITaskListener {

	/**
	 * Monitor shared by showMustUpdateDialog, which waits on it, and onDone(51), which notifies
	 * it.
	 */
	private Object Lock = new Object();
	/**
	 * Written on the helper thread in showMustUpdateDialog and read by onDone(51) to quit that
	 * thread's loop, so it is volatile.
	 */
	private volatile Looper updateLooper;
	/**
	 * pnr and actiondate come from the intent extras and are passed on whenever this screen
	 * reopens itself.
	 */
	private String pnr = "";
	private String actiondate = "";
	/**
	 * Holds the telephony device id, or the ANDROID_ID setting when that id is null or empty; it
	 * seeds every parameter object and the service client.
	 */
	private String IMEI = "";
	/**
	 * True selects the collect-now button row in createDownBtn; false allows the split row.
	 */
	private boolean bGetByCell = true;
	/**
	 * Hours from one hour after now until departure, rounded up and capped at 24, set by checkHour
	 * and passed to the warning form.
	 */
	private int sHours = 0;
	/**
	 * Last reminder length in minutes, set by toMins and stored with each inserted calendar event.
	 */
	private int CalEventMins = 0;
	/**
	 * Old and new pnr states, recorded in onDone for dialogs 59 and 60 and read when dialog 65
	 * closes to choose the next screen.
	 */
	private String OldPnrState = "";
	private String NewPnrState = "";
	/**
	 * Set by checkHour to the event id of the leg it checked.
	 */
	private String goCalEventId;

	private LinearLayout tdbg;
	private CMPticketDetailInfo ticketInfo;
	private SimpleTask querypnr;
	private SimpleTask updateticket;
	private SimpleTask paramupdate;


	private String comeCalEventId;

	/**
	 * Profile code sent by updateticket in place of the ticket's own profile whenever it is
	 * non-empty; toDivide sets it to "H" or to the special profile.
	 */
	private String mPro = "F";

	/**
	 * Set once onFinished has restarted this activity, so the query branch does not set bConn
	 * again on the finishing instance.
	 */
	private boolean isref = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.ticket_details_title),22,Color.WHITE);
		setFormClass(this);
		setLeftBtnText(getString(R.string.returns));
		btnLeft.setBtnOnClickListener(back);
		setMenuBarAt(3);
		// The extras must contain bGetByCell, pnr and actiondate, because they are read with no
		// null check.
		Bundle bd = getIntent().getExtras();
		bGetByCell = bd.getBoolean("bGetByCell");
		pnr = bd.getString("pnr");
		actiondate = bd.getString("actiondate");

		readFile();

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		if (IMEI == null || IMEI.equals("")) {
			IMEI = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
		}
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);

		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);

		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 0, 0, 0);
		tdbg.setOrientation(LinearLayout.VERTICAL);

		// createTicketDetail must run before checkTitleBtn and createDownBtn, because both read
		// ticketInfo.
		createTicketDetail();

		checkTitleBtn();
		createDownBtn();

		sv.addView(tdbg);
		svbg.addView(sv, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		linearlayout.addView(svbg, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, iDisplayHeight - 120));

	}

	/**
	 * Shows the reminder button on the right only when checkHour finds the departure at least one
	 * whole hour beyond now plus one hour; otherwise only the left button is enabled.
	 */
	private void checkTitleBtn() {
		if (checkHour()) {
			if (getString(R.string.language).equals("1")) {
				setTitle(getString(R.string.ticket_details_title)+" ",20,Color.WHITE);
			}
			setBtnStatus(true, true);
			setRightBtnText(getString(R.string.warningsetbtn));
			btnRight.setBtnOnClickListener(set);
		} else {
			setBtnStatus(true, false);
		}
	}

	private void createTicketDetail() {
		ticketInfo = new CMPticketDetailInfo(this, pnr, actiondate, iDisplayWidth);
		ticketInfo.setBtnOnClickListener(update);
		tdbg.addView(ticketInfo);
	}

	/**
	 * Builds a table of up to three rows: collect now, refund and split. The refund row is always
	 * added last, and at most one of the other two is shown.
	 */
	private void createDownBtn() {
		TableLayout tbl = new TableLayout(this);
		TableRow trBtn1 = new TableRow(this);
		TableRow trBtn2 = new TableRow(this);
		TableRow trBtn3 = new TableRow(this);

		CMPdownButton btnDown1 = new CMPdownButton(this);
		CMPdownButton btnDown2 = new CMPdownButton(this);
		CMPdownButton btnDown3 = new CMPdownButton(this);
		tbl.setBackgroundResource(R.drawable.btnbg);
		trBtn1.setPadding(0, 10, 0, 0);
		trBtn2.setPadding(0, 0, 0, 10);
		trBtn3.setPadding(0, 10, 0, 0);
		trBtn1.setGravity(Gravity.CENTER);
		trBtn2.setGravity(Gravity.CENTER);
		trBtn3.setGravity(Gravity.CENTER);
		btnDown1.setImg(R.drawable.button);
		btnDown2.setImg(R.drawable.button);
		btnDown3.setImg(R.drawable.button);
		btnDown1.setText(getString(R.string.getnow),18,Color.WHITE);
		btnDown2.setText(getString(R.string.refund), 18,Color.WHITE);
		btnDown3.setText(getString(R.string.divideset), 18,Color.WHITE);

		btnDown1.setBtnOnClickListener(getnow);
		btnDown2.setBtnOnClickListener(cancelrefound);
		btnDown3.setBtnOnClickListener(divideset);

		trBtn1.addView(btnDown1);
		trBtn2.addView(btnDown2);
		trBtn3.addView(btnDown3);
		// In pnr state "6", a split ticket ("M") with no split state "G" shows only the refund
		// row, with padding above and below. Otherwise bGetByCell adds the collect row, or, when
		// profiles 1, 3 and 7 are all zero, the split row. Other states use the same choice
		// without the split test.
		if (ticketInfo.getPnrState().equals("6")) {
			if(ticketInfo.getSplit().equals("M")&&!checkG()){
				trBtn2.setPadding(0, 10, 0, 10);
			}else if (bGetByCell) {
				tbl.addView(trBtn1, new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			} else if (ticketInfo.getProfile1() == 0
					&& ticketInfo.getProfile3() == 0
					&& ticketInfo.getProfile7() == 0) {
				tbl.addView(trBtn3, new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
		} else {
			if (bGetByCell) {
				tbl.addView(trBtn1, new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}  else if (ticketInfo.getProfile1() == 0
					&& ticketInfo.getProfile3() == 0
					&& ticketInfo.getProfile7() == 0) {
				tbl.addView(trBtn3, new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}

		tbl.addView(trBtn2, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		tdbg.addView(tbl);
	}

	/**
	 * True when any stored split state equals "G"; a null array gives false.
	 */
	private boolean checkG() {
		if(ticketInfo.getSplitStates()!=null){
			String[] splitStates = ticketInfo.getSplitStates();
			for(int i=0;i<splitStates.length;i++){
				if(splitStates[i].equals("G")){
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Uses the go leg when roundTrip is "0" and the return leg otherwise, and compares it with
	 * mNowDateTime plus one hour.
	 */
	private boolean checkHour() {
		boolean flag = false;
		Calendar goDateTime = null;
		if (ticketInfo.getRoundTrip().equals("0")) {
			goDateTime = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate()
					.replace("/", ""), ticketInfo.getGoDEPTime().replace(":",
					""));
		} else {
			goDateTime = FieldRegular.StrToCalendar(ticketInfo.getComeDEPDate()
					.replace("/", ""), ticketInfo.getComeDEPTime().replace(":",
					""));
		}
		Calendar nowDateTimeMore1 = FieldRegular.StrToCalendar(mNowDateTime);
		nowDateTimeMore1.add(Calendar.HOUR,1);
		// Departure earlier than now plus one hour, or an unparsable date, leaves flag false. For
		// example, with now at 10:00 and departure at 13:30, the difference from 11:00 is 2.5
		// hours, which getDateDifferent rounds to 3.
		if (goDateTime != null && nowDateTimeMore1 != null
				&& !goDateTime.before(nowDateTimeMore1)) {
			sHours = (int) getDateDifferent(goDateTime.getTime(), nowDateTimeMore1.getTime());
			if (ticketInfo.getRoundTrip().equals("0")) {
				goCalEventId = ticketInfo.getGoCalEventId();
			} else {
				goCalEventId = ticketInfo.getComeCalEventId();
			}
			Log.v("=========sHours=========", sHours + "");
			// A zero difference (departure exactly one hour away) disables the button, and
			// anything over 24 hours is stored as 24.
			if (sHours == 0) {
				flag = false;
			} else if (sHours > 24) {

				sHours = 24;
				flag = true;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	// Whole hours between the two dates, rounded up
	private long getDateDifferent(Date d1, Date d2) {
		// Milliseconds are dropped by the division by 1000 before rounding. A gap of 5400 seconds
		// leaves 1800 as remainder and gives 1 + 1 = 2, while exactly 3600 seconds gives 1.
		return (d1.getTime() - d2.getTime()) / 1000 % 3600 == 0 ? (d1.getTime() - d2.getTime()) / 1000 / 3600 : (d1.getTime() - d2.getTime()) / 1000 / 3600 + 1;
	}

	private String getGoCalendarContext() {

		// "@datestationtime" must be replaced before "@date", because "@date" is its prefix and
		// would otherwise break the longer placeholder. substring(5) drops the first five
		// characters of the departure date.
		return getString(R.string.calendartitle2)
				.replace("@pnr", pnr)
				.replace(
						"@datestationtime",
						ticketInfo.getGoDEPDate().substring(5)
								+ " "
								+ ticketInfo.getGoDEPStationc()
								+ "-"
								+ ticketInfo.getGoArrivalStationc()
								+ " "
								+ ticketInfo.getGoDEPTime())
				.replace("@date", ticketInfo.getGoDEPDate().substring(5))
				.replace(
						"@stationen",
						ticketInfo.getGoDEPStatione() + "-"
								+ ticketInfo.getGoArrivalStatione())
				.replace("@time", ticketInfo.getGoDEPTime());
	}

	/**
	 * Returns an empty string unless roundTrip is "1", so a one-way ticket passes no return-leg
	 * text to the warning form.
	 */
	private String getComeCalendarContext() {
		return ticketInfo.getRoundTrip().equals("1") ? getString(
				R.string.calendartitle2)
				.replace("@pnr", pnr)
				.replace(
						"@datestationtime",
						ticketInfo.getComeDEPDate().substring(5)
								+ " "
								+ ticketInfo.getComeDEPStationc()
								+ "-"
								+ ticketInfo.getComeArrivalStationc()
								+ " "
								+ ticketInfo.getComeDEPTime())
				.replace("@date", ticketInfo.getComeDEPDate().substring(5))
				.replace(
						"@stationen",
						ticketInfo.getComeDEPStatione() + "-"
								+ ticketInfo.getComeArrivalStatione())
				.replace("@time", ticketInfo.getComeDEPTime()) : "";
	}

	private String getCalendarTitles() {
		return getString(R.string.calendartitles2).replace("@pnr", pnr);
	}

	// 按钮事件处理
	private OnClickListener update = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Sends a refresh query for this pnr with all its current version, state and profile
			// data, using the literal task id 36, which onRun and onFinished compare with
			// TaskIdInfo.querypnr.
			if (bConn) {
				bConn = false;
				QueryPNRParam querypnrparam = new QueryPNRParam(IMEI);
				querypnrparam.setPnr(pnr);
				querypnrparam.setSplit(ticketInfo.getSplit());
				querypnrparam.setPnrVersion(ticketInfo.getPnrVersion());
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

	private OnClickListener set = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starts the reminder settings form for result request 1. Datetime extras are the date
			// with slashes removed joined to the time with colons removed, and arrival datetimes
			// reuse the departure date.
			if (bConn) {
				Intent intent = new Intent();
				intent.setClass(UnGetDetailForm.this, WarningSetGoForm.class);
				Bundle bd = new Bundle();
				bd.putInt("iMenuBar", 3);
				bd.putString("actionDate", ticketInfo.getActionDate());
				bd.putString("pnr", pnr);
				bd.putString("roundTrip", ticketInfo.getRoundTrip());
				bd.putString("goTrainNo", ticketInfo.getGoTrainNo());
				bd.putString("comeTrainNo", ticketInfo.getComeTrainNo());
				bd.putString("goCalEventId", ticketInfo.getGoCalEventId());
				bd.putString("comeCalEventId", ticketInfo.getComeCalEventId());
				bd.putInt("GoCalEventMins", ticketInfo.getGoCalEventMins());
				bd.putInt("ComeCalEventMins", ticketInfo.getComeCalEventMins());
				bd.putInt("sHours", sHours);
				bd.putString("calTitle", getCalendarTitles());
				bd.putString("calGoContext", getGoCalendarContext());
				bd.putString("calGoDatetime", ticketInfo.getGoDEPDate()
						.replace("/", "")
						+ ticketInfo.getGoDEPTime().replace(":", ""));
				bd.putString("calGoArrivalDatetime",
						ticketInfo.getGoDEPDate().replace("/", "")
								+ ticketInfo.getGoArrivalTime().replace(":", ""));
				bd.putString("calComeContext", getComeCalendarContext());
				bd.putString("calComeDatetime", ticketInfo.getComeDEPDate()
						.replace("/", "")
						+ ticketInfo.getComeDEPTime().replace(":", ""));
				bd.putString("calComeArrivalDatetime",
						ticketInfo.getComeDEPDate().replace("/", "")
								+ ticketInfo.getComeArrivalTime().replace(":",
										""));
				intent.putExtras(bd);
				startActivityForResult(intent, 1);
			}

		}
	};

	private OnClickListener getnow = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (bConn) {
				UpdateTicketParam updateticketParam = new UpdateTicketParam(
						IMEI);
				// When checkIVRProfile is true, dialog 27 is shown and its OK returns to the list;
				// otherwise the collect request is sent. bConn is cleared in both cases.
				if (ticketInfo.getReservChannel().equals("IVR")
						&& ticketInfo.checkIVRProfile()) {
					showDoMsg(27, getString(R.string.cantgetticket),
							getString(R.string.ivr));
				} else if (ticketInfo.checkIVRProfile()) {
					showDoMsg(27, getString(R.string.cantgetticket),
							getString(R.string.ivr));
				} else {
					updateticket(updateticketParam, ticketInfo);
				}
				bConn = false;
			}
		}
	};

	private OnClickListener cancelrefound = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dialog 53 asks for confirmation: OK opens the refund list in onDone, and cancel
			// returns to the list in onCancel.
			showConfirmRefundDialog(53, null, null);
		}
	};

	private OnClickListener back = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the list with iUnPaidGet 1 without finishing this activity.
			if (bConn) {
				bConn = false;
				Intent intent = new Intent();
				intent.setClass(UnGetDetailForm.this, UnPaidGetListForm.class);
				Bundle bd = new Bundle();
				bd.putInt("iUnPaidGet", 1);
				intent.putExtras(bd);
				startActivity(intent);
			}
		}
	};

	/**
	 * If profile0 or profile1 is zero, a collect request is sent right away, with mPro set to the
	 * special profile when profile0 is non-zero and to "H" otherwise. Pnr state "2" opens
	 * passenger selection. Otherwise exactly one zero among UpProfile0 and UpProfile1 sends the
	 * same request, and anything else opens passenger selection.
	 */
	protected void toDivide() {
		if (ticketInfo.getProfile0() == 0 || ticketInfo.getProfile1() == 0) {
			if (bConn) {
				if (ticketInfo.getProfile0() != 0) {
					mPro = ticketInfo.getSpcProfile();
				} else {
					mPro = "H";
				}
				UpdateTicketParam updateticketParam = new UpdateTicketParam(
						IMEI);
				updateticket(updateticketParam, ticketInfo);
				bConn = false;
			}
		} else if (ticketInfo.getPnrState().equals("2")) {
			Intent intent = new Intent();
			intent.setClass(UnGetDetailForm.this, CheckPasssengerForm.class);
			Bundle bd = new Bundle();
			bd.putString("actionDate", ticketInfo.getActionDate());
			bd.putString("pnr", pnr);
			intent.putExtras(bd);
			startActivity(intent);
		} else if ((ticketInfo.getUpProfile0() == 0 || ticketInfo
				.getUpProfile1() == 0)
				&& !(ticketInfo.getUpProfile0() == 0 && ticketInfo
						.getUpProfile1() == 0)) {
			if (bConn) {
				if (ticketInfo.getUpProfile0() != 0) {
					mPro = ticketInfo.getSpcProfile();
				} else {
					mPro = "H";
				}
				UpdateTicketParam updateticketParam = new UpdateTicketParam(
						IMEI);
				updateticket(updateticketParam, ticketInfo);
				bConn = false;
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(UnGetDetailForm.this, CheckPasssengerForm.class);
			Bundle bd = new Bundle();
			bd.putString("actionDate", ticketInfo.getActionDate());
			bd.putString("pnr", pnr);
			intent.putExtras(bd);
			startActivity(intent);
		}
	}

	private OnClickListener divideset = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// State "6" splits at once. Other states first show note dialog 68, whose OK leads to
			// dialog 72 and then to toDivide, both through onDone.
			if(ticketInfo.getPnrState().equals("6")){
				toDivide();
			}
			else{
				new ShowMsgDialog(UnGetDetailForm.this,
						UnGetDetailForm.this,
						68,
						null,
						null,
						iDisplayWidth,
						0,
						getString(R.string.plsnotetitle),
						getString(R.string.divnote0),
						getString(R.string.cancel),
						getString(R.string.next));
			}
		}
	};

	/**
	 * Copies pnr data from the given detail object into the parameter and starts the updateticket
	 * task. onRun later chooses getTicket or updateTicket from the pnr state.
	 */
	private void updateticket(UpdateTicketParam updateticketParam,
			CMPticketDetailInfo ticket) {
		updateticketParam.setPnr(pnr);
		updateticketParam.setPnrVersion(ticket.getPnrVersion());
		updateticketParam.setSplit(ticket.getSplit());
		updateticketParam.setActionDate(ticket.getActionDate());
		updateticketParam.setPnrState(ticket.getPnrState());
		updateticketParam.setTotalPrice(ticket.getTotalTicketPrice());
		// Because mPro starts as "F", the ticket's own profile is used only if mPro has been set
		// to an empty string.
		if (!mPro.equals("")) {
			updateticketParam.setProfile(mPro);
		} else {
			updateticketParam.setProfile(ticket.getProfile());
		}
		updateticketParam.setProfile0(ticket.getProfile0());
		updateticketParam.setProfile1(ticket.getProfile1());
		updateticketParam.setProfile3(ticket.getProfile3());
		updateticketParam.setProfile7(ticket.getProfile7());
		updateticketParam.setAllticketId(ticket.getTicketId());
		updateticketParam.setIdentifyId(ticket.getContactId());
		updateticket = new SimpleTask();
		updateticket.setTaskRunner(this);
		updateticket.runTask(this, TaskIdInfo.updateticket,
				getString(R.string.updateticketing), updateticketParam);
	}

	/**
	 * The task id is passed through so that onRun and onFinished can tell which request finished;
	 * the result is read back from the querypnr field.
	 */
	protected void queryPNR(int taskid, QueryPNRParam querypnrparam) {
		querypnr = new SimpleTask();
		querypnr.setTaskRunner(this);
		querypnr.runTask(this, taskid, getString(R.string.pnrchecking),
				querypnrparam);
	}

	/**
	 * Takes the digest string of the device id, replaces each character found in sOrgStr with the
	 * character at the same index in sToStr, drops any character not found there, and then
	 * reorders the halves.
	 */
	public static String genHash(String deviceid) {
		try {
			String shaResult = new SHA1().getDigestOfString(deviceid.getBytes());
			String sHashResult = "";
			String sOrgStr = "0123456789abcdefghijklmnopqrstuvwxyz";
			String sToStr = "frczstmue7w5jlg6v3onyb2i4kh0dax9p1q8";
			// substitute each digest character by its counterpart in sToStr
			for (int j = 0; j < shaResult.length(); j++) {
				for (int i = 0; i < sOrgStr.length(); i++) {
					if (sOrgStr.substring(i, i + 1).equals(
							shaResult.substring(j, j + 1))) {
						sHashResult = sHashResult + sToStr.substring(i, i + 1);
						break;
					}
				}
			}
			// Any exception in hashing or mapping returns the DEVICEHASH_EXCEPTION result code
			// instead of a hash.
			return GetChangedPositionString(sHashResult);
		} catch (Exception e) {
			return ResultCode.DEVICEHASH_EXCEPTION;
		}
	}

	// Reverses each half of the string in place
	private static String GetChangedPositionString(String inputString) {
		StringBuffer sb = new StringBuffer();
		int startCondition = 0;
		// For "abcdef" the first loop builds "cba" and the second appends "fed", giving "cbafed".
		// For odd lengths the middle character goes to the second half: "abcde" gives "ba" +
		// "edc".
		int endCondition = inputString.length() / 2;
		int i;
		for (i = startCondition; i < endCondition; i++) {
			sb.insert(0, inputString.charAt(i));
		}
		startCondition = inputString.length() - 1;
		endCondition = inputString.length() / 2;
		for (i = startCondition; i >= endCondition; i--) {
			sb.append(inputString.charAt(i));
		}
		return sb.toString();
	}

	@Override
	public void onRun(String verifycode) {
	}

	/**
	 * Every cancel makes the screen usable again. Cancelling the refund confirmation (53) or the
	 * success dialog (28) returns to the list.
	 */
	@Override
	public void onCancel(int id) {
		bConn = true;
		if (id == 53
				|| id == 28) {
			Intent intent = new Intent();
			intent.setClass(UnGetDetailForm.this, UnPaidGetListForm.class);
			Bundle bd = new Bundle();
			bd.putInt("iUnPaidGet", 1);
			intent.putExtras(bd);
			startActivity(intent);
		}
	}

	/**
	 * Dispatches on the dialog id chosen where the dialog was shown, and casts param1 and param2
	 * back to the parameter and result types passed there.
	 */
	@Override
	public void onDone(int id, Object param1, Object param2) {
		if (id == 50) {
			try {
				// Opens the app's store listing; if starting that intent throws, a web address for
				// the same listing is opened instead.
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
			// Setting bMustUpDateApp stops later prompts. The notify releases the wait in
			// showMustUpdateDialog, and quitting the looper ends the helper thread.
			ConfInfo.bMustUpDateApp = true;
			synchronized (Lock) {
				Lock.notify();
			}
			if(updateLooper != null)
				updateLooper.quit();
		} else if (id == 56
				|| id == 55) {
			// Both ids move the record to the archive, remove its reminders and return to the
			// list; 56 comes from a collect request and 55 from a query.
			if(id == 56){
				UpdateTicketParam updateticketParam = (UpdateTicketParam) param1;
				UpDatePnr.updatePnrRecordArchive(this, updateticketParam);
			}
			else{
				QueryPNRParam querypnrparam = (QueryPNRParam) param1;
				UpDatePnr.updatePnrRecordArchive(this, querypnrparam);
			}
			
			DeleteCal();
			toUnGetTicketPage();
		} else if (id == 57) {
			// Dialog 57 follows data status 007 and reopens this screen with the same extras so it
			// shows the updated last status.
			Intent intent = new Intent();
			intent.setClass(UnGetDetailForm.this, UnGetDetailForm.class);
			Bundle bd = new Bundle();
			bd.putString("pnr", pnr);
			bd.putString("actiondate", actiondate);
			bd.putBoolean("bGetByCell", bGetByCell);
			intent.putExtras(bd);
			startActivity(intent);
			finish();
		} else if (id == 60 || id == 59) {
			// Dialog 60 is the confirmation for data status 008 or 014 after a collect request.
			// Its reminders are deleted, the record is rewritten from the server result, and both
			// pnr states are kept for dialog 65.
			if (id == 60) {
				DeleteCal();
				UpdateTicketParam updateticketparam = (UpdateTicketParam) param1;
				TransResult updateticketresult = (TransResult) param2;
				OldPnrState = updateticketparam.getPnrState();
				NewPnrState = updateticketresult.pnrRecord.pnrState;
				// On a change from state "2" to "6", the reminder is re-inserted and the plain
				// success message is shown; other changes show the message naming GoTime + 1 hours
				// when a reminder is set.
				if (OldPnrState.equals("2") && NewPnrState.equals("6")) {
					UpDatePnr.updatePnrRecord008(this, updateticketresult,
							updateticketparam.getSplit(), updateticketparam.IMEI);  
					
					ticketInfo = new CMPticketDetailInfo(
							this, pnr, actiondate, iDisplayWidth);
					String msg = getString(R.string.u008ok);
					if(GoFlag&&(checkGoGoTime()||checkGoComeTime()))InsertCal();
					new ShowMsgDialog(UnGetDetailForm.this,
							this, 65, null, null,
							iDisplayWidth, 0, "", msg, "",
							getString(R.string.ok));
				} else {
					DeleteCal();
					UpDatePnr.updatePnrRecord008(this, updateticketresult,
							updateticketparam.getSplit(), updateticketparam.IMEI);
					ticketInfo = new CMPticketDetailInfo(
							this, pnr, actiondate, iDisplayWidth);
					String msg = getString(R.string.u008ok);
					// With GoTime 2, "@@" becomes "3", matching the toMins(GoTime + 1) reminder
					// that InsertCal sets.
					if(GoFlag&&(checkGoGoTime()||checkGoComeTime())){
						msg = getString(R.string.u008okgowarning).replace("@@", (GoTime + 1) + "");
						InsertCal();
					}
					new ShowMsgDialog(UnGetDetailForm.this,
							this, 65, null, null,
							iDisplayWidth, 0, "", msg, "",
							getString(R.string.ok));
				}
			} else {
				// Dialog 59 handles the query result the same way, but when canRefund fails it
				// shows dialog 55, which archives the record.
				QueryPNRParam querypnrparam = (QueryPNRParam) param1;
				TransResult querypnrresult = (TransResult) param2;
				OldPnrState = querypnrparam.getPnrState();
				NewPnrState = querypnrresult.pnrRecord.pnrState;
				DeleteCal();
				UpDatePnr.updatePnrRecord008(this, querypnrresult,
						querypnrparam.getSplit(), querypnrparam.IMEI);
				if (canRefund(querypnrresult)) {
					ticketInfo = new CMPticketDetailInfo(
							this, pnr, actiondate, iDisplayWidth);
					String msg = getString(R.string.u008ok);
					if(GoFlag&&(checkGoGoTime()||checkGoComeTime())){
						msg = getString(R.string.u008okgowarning).replace("@@", (GoTime + 1) + "");
						InsertCal();
					}
					new ShowMsgDialog(UnGetDetailForm.this,
							this, 65, null, null,
							iDisplayWidth, 0, "", msg, "",
							getString(R.string.ok));
				} else {
					showNoRefundToHistoryDialog(
							55, querypnrparam,
							querypnrresult);
				}
			}
		} else if(id == 53){
			// OK on the refund confirmation opens the refund list with iUnPaidGet... extra key
			// "iUpDateRefund" set to 1.
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			intent.setClass(this, PNRUpDateRefundListForm.class);
			bd.putInt("iUpDateRefund", 1);
			intent.putExtras(bd);
			startActivity(intent);
		}else if (id == 27) {
			toUnGetTicketPage();
		} else if (id == 28) {
			toWelcomeForm();
		} else if (id == 65) {
			// An unchanged state, or a move from "2" to "6", reopens this screen. A new state "4"
			// goes to the welcome form, and any other goes to the list.
			if(OldPnrState.equals(NewPnrState)||
					(OldPnrState.equals("2")&&NewPnrState.equals("6"))){
				Intent intent = new Intent();
				intent.setClass(UnGetDetailForm.this, UnGetDetailForm.class);
				Bundle bd = new Bundle();
				bd.putString("pnr", pnr);
				bd.putString("actiondate", actiondate);
				bd.putBoolean("bGetByCell", bGetByCell);
				intent.putExtras(bd);
				startActivity(intent);
				finish();
			}else{	
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				if (NewPnrState.equals("4")) {
					intent.setClass(this, WelcomeForm.class);
				} else {
					intent.setClass(this, UnPaidGetListForm.class);
					bd.putInt("iUnPaidGet", 1);
				} 
				intent.putExtras(bd);
				startActivity(intent);
				finish();
			}
		} else if(id==68){
			// Second split note; its OK (72) runs toDivide and its cancel only releases bConn.
			new ShowMsgDialog(UnGetDetailForm.this,
					this,
					72,
					null,
					null,
					iDisplayWidth,
					0,
					getString(R.string.plsnotetitle),
					getString(R.string.divnote),
					getString(R.string.canceldiv),
					getString(R.string.getdiv));
		} else if(id==72){
			toDivide();
		} else if (id == 73) {
			showGetTicketSuccMsg(pnr);
		}
	}

	/**
	 * True only when the go departure, by the device clock, is at least one hour plus GoTime hours
	 * from now. With GoTime 2 at 10:00, a 13:00 departure passes and 12:59 fails.
	 */
	private boolean checkGoGoTime() {
		boolean flag = false;
		Calendar cal = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ticketInfo.getGoDEPTime().replace(":",""));
		Calendar nowDateTimeMore1 = Calendar.getInstance();
		nowDateTimeMore1.add(Calendar.HOUR,1);
		if (cal != null && nowDateTimeMore1 != null
				&& !cal.before(nowDateTimeMore1)) {
			nowDateTimeMore1.add(Calendar.HOUR,GoTime);
			if (!cal.before(nowDateTimeMore1)) {
				flag = true;
			} else {
				flag = false;
			}
		}else{
			flag = false;
		}
		return flag;
	}
	/**
	 * Same test for the return leg, only when roundTrip is "1"; a one-way ticket always gives
	 * false.
	 */
	private boolean checkGoComeTime() {
		boolean flag = false;
		if(ticketInfo.getRoundTrip().equals("1")){
			Calendar cal = FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ticketInfo.getComeDEPTime().replace(":",""));
			Calendar nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR,1);
			if (cal != null && nowDateTimeMore1 != null
					&& !cal.before(nowDateTimeMore1)) {
				nowDateTimeMore1.add(Calendar.HOUR,GoTime);
				if (!cal.before(nowDateTimeMore1)) {
					flag = true;
				} else {
					flag = false;
				}
			}else{
				flag = false;
			}
		}
		return flag;
	}

	private void toWelcomeForm() {
		Intent intent = new Intent();
		intent.setClass(UnGetDetailForm.this, WelcomeForm.class);
		startActivity(intent);
	}

	private void toUnGetTicketPage() {
		Intent intent = new Intent();
		intent.setClass(UnGetDetailForm.this, UnPaidGetListForm.class);
		Bundle bd = new Bundle();
		bd.putInt("iUnPaidGet", 1);
		intent.putExtras(bd);
		startActivity(intent);
	}

	/**
	 * Called by SimpleTask with the id given to runTask and returns the result that onFinished
	 * reads through getResult. An unknown id returns null.
	 */
	@Override
	public Object onRun(int id, Object param) {
		if (id == TaskIdInfo.updateticket) {
			UpdateTicketParam updateticketParam = (UpdateTicketParam) param;
			Object result = null;
			// Fills the shared ConfInfo versions if they are missing, because the client is built
			// from them.
			checkConfInfo();
			ThsrServiceClient tclient = new ThsrServiceClient(
					updateticketParam.IMEI, ConfInfo.deviceType,
					ConfInfo.appVersion, ConfInfo.paramVersion);
			// State "6" uses getTicket and every other state uses updateTicket, with identical
			// arguments.
			if (updateticketParam.getPnrState().equals("6")) {
				result = tclient.getTicket(updateticketParam.getPnr(),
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
			} else {
				result = tclient.updateTicket(updateticketParam.getPnr(),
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
			}
			return result;
		} else if (id == TaskIdInfo.querypnr) {
			QueryPNRParam querypnrparam = (QueryPNRParam) param;
			TransResult querypnrresult = null;
			checkConfInfo();
			ThsrServiceClient tclient = new ThsrServiceClient(
					querypnrparam.IMEI, ConfInfo.deviceType,
					ConfInfo.appVersion, ConfInfo.paramVersion);
			querypnrresult = tclient.queryPnr(querypnrparam.getPnr(),
					querypnrparam.getPnrVersion(),
					querypnrparam.getPnrState(),
					querypnrparam.getIdentifyId(),
					querypnrparam.getTotalPrice(),
					querypnrparam.getProfile0(),
					querypnrparam.getProfile1(),
					querypnrparam.getProfile3(),
					querypnrparam.getProfile7(),
					querypnrparam.getAllticketId(), "update");
			return querypnrresult;
		} else if (id == TaskIdInfo.paramupdate) {
			String imei = (String) param;
			checkConfInfo();
			ThsrServiceClient tclient = new ThsrServiceClient(imei,
					ConfInfo.deviceType, ConfInfo.appVersion,
					ConfInfo.paramVersion);
			return tclient.syncParameter();
		}
		return null;

	}

	/**
	 * Profile0 non-zero gives "F" for a one-way ticket and "R" for a round trip; profile0 zero
	 * gives "H".
	 */
	private String getPro() {
		return ticketInfo.getProfile0() != 0 ? ticketInfo.getRoundTrip()
				.equals("0") ? "F" : "R" : "H";
	}

	/**
	 * An empty app version, or a parameter version that is empty or "0.0", is reloaded; values
	 * already set in the static ConfInfo are kept.
	 */
	private void checkConfInfo() {
		if (ConfInfo.appVersion.equals("")) {
			setAppVersion();
		}

		if (ConfInfo.paramVersion.equals("")
				|| ConfInfo.paramVersion.equals("0.0")) {
			setParamVersion();
		}
	}

	/**
	 * A lookup failure leaves ConfInfo.appVersion unchanged and only prints the stack trace.
	 */
	private void setAppVersion() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			ConfInfo.appVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored version is used only when the Parameter table loads and holds a non-empty
	 * version.
	 */
	private void setParamVersion() {
		Parameter tbparameter = new Parameter(this);
		if (tbparameter.load() && !tbparameter.ParameterVersion.equals("")) {
			ConfInfo.paramVersion = tbparameter.ParameterVersion;
		}
	}

	/**
	 * Interprets each task result by result code first ("100" or "011" carry data, "010" needs a
	 * parameter sync, "012" needs an app update) and then by data status.
	 */
	@Override
	public void onFinished(int id, Object param) {
		if (id == TaskIdInfo.updateticket) {
			UpdateTicketParam updateticketParam = (UpdateTicketParam) param;
			TransResult updateticketresult = (TransResult) updateticket
					.getResult();
			// A result that fails checkCode ends with a retry message and no local change.
			if (!CheckResult.checkCode(updateticketresult)) {
				bConn = true;
				showDoMsg(21,
						getString(R.string.cantgetticket),
						getString(R.string.plsredo));
			} else {
				if (updateticketresult.resultCode.equals("100")
						|| updateticketresult.resultCode.equals("011")) {
					if (updateticketresult.dataStatus == null) {
						bConn = true;
						showDoMsg(21,
								getString(R.string.cantgetticket),
								getString(R.string.plsredo));
						return;
					}
					if (updateticketresult.dataStatus.equals("000")) {
						if (updateticketresult.resultCode.equals("011")) {
							// Result code "011" still succeeds but first prompts for an update;
							// showMustUpdateDialog blocks until that prompt is acknowledged.
							showMustUpdateDialog();
						}
						if (!CheckResult
								.checkResult(updateticketresult)) {
							bConn = true;
							showDoMsg(21,
									getString(R.string.cantgetticket),
									getString(R.string.plsredo));
							return;
						}
						// The record is saved before the reminders are touched, and rednum in
						// ConfInfo is lowered by one for the collected ticket.
						UpDatePnr.updatePnrRecord(this,
								updateticketresult, updateticketParam.IMEI);
						ConfInfo.rednum -= 1;
						// A new reminder is inserted only when none exists for the go leg (id
						// "0"); otherwise the existing ids and minutes are written back for each
						// train.
						if(GoFlag&&(checkGoGoTime()||checkGoComeTime())&&(ticketInfo.getGoCalEventId().equals("0"))){
							InsertCal();
						}else{
							UpTicketCalID(ticketInfo.getGoCalEventId(),ticketInfo.getGoCalEventMins() + "",ticketInfo.getGoTrainNo());
							if (ticketInfo.getRoundTrip().equals("1")) {
								UpTicketCalID(ticketInfo.getComeCalEventId(),ticketInfo.getComeCalEventMins() + "",ticketInfo.getComeTrainNo());
							}
						}
						
						// If the go departure is already past mNowDateTime, dialog 73 shows a note
						// first and its OK then shows the success dialog.
						if (checkTicTime(updateticketresult)) {
							showGetTicketSuccMsg(updateticketresult.pnrRecord.pnr);
						} else {
							showDoMsg(73,
									getString(R.string.plsnotetitle),
									getString(R.string.latermsg));
						}
					} else if (updateticketresult.dataStatus.equals("001")) {
						showUpdatePnrToHistoryDialog(
								56,
								updateticketParam,
								updateticketresult);
					} else if (updateticketresult.dataStatus.equals("007")) {
						// Last status "", "-" or "0" becomes "2", "1" becomes "3", and any other
						// value is saved unchanged.
						String LastStatus = ticketInfo.getLastStatus();
						if (ticketInfo.getLastStatus().equals("")
								|| ticketInfo.getLastStatus().equals("-")
								|| ticketInfo.getLastStatus().equals("0")) {
							LastStatus = "2";
						} else if (ticketInfo.getLastStatus().equals("1")) {
							LastStatus = "3";
						}
						UpDatePnr.upDatePnrRecordLastStatus(this,
								actiondate, pnr, LastStatus);
						showDoMsg(57,
								getString(R.string.transerrs),
								getString(R.string.gotticketsucc));
					} else if (updateticketresult.dataStatus.equals("008")
							|| updateticketresult.dataStatus.equals("014")) {
						// The update dialog (id 60) has cancel and update buttons; the record is
						// rewritten only on update.
						showUpdatePnrRecordDialog(60, updateticketParam,
								updateticketresult);
					} else if (updateticketresult.dataStatus.equals("020")) {
						MsgParam msginfo = ResultCodeInfo
								.DataStatusTurnMsg(this,
										updateticketresult.dataStatus);
						// A non-empty server message is shown as is; a null or empty one falls
						// back to the text mapped from the data status.
						if (updateticketresult.dataStatusMessage == null) {
							showMsg(msginfo.Title, msginfo.Msg);
						} else if (!updateticketresult.dataStatusMessage
								.equals("")) {
							showMsg("",
									updateticketresult.dataStatusMessage);
						} else {
							showMsg(msginfo.Title, msginfo.Msg);
						}
					}else{
						MsgParam msginfo = ResultCodeInfo
								.DataStatusTurnMsg(this,
										updateticketresult.dataStatus);
						showMsg(msginfo.Title, msginfo.Msg);
					}
				} else if (updateticketresult.resultCode.equals("010")) {
					gtParamupdate(updateticketParam.IMEI);
				} else if (updateticketresult.resultCode.equals("012")) {
					showDoMsg(50,
							getString(R.string.plsupdatetitle),
							getString(R.string.plsupdatenow));
				} else {
					MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,
							updateticketresult.resultCode);
					showMsg(msginfo.Title, msginfo.Msg);
				}
				// Reached for every result code in this branch except the early returns, which set
				// bConn themselves.
				bConn = true;
			}
		} else if (id == TaskIdInfo.querypnr) {
			QueryPNRParam querypnrparam = (QueryPNRParam) param;
			TransResult querypnrresult = (TransResult) querypnr.getResult();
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
						// Unlike the collect branch, checkResult runs here before the update
						// prompt for "011".
						if (!CheckResult.checkResult(querypnrresult)) {
							bConn = true;
							showMsg("", getString(R.string.checkpnrerr));
							return;
						}
						if (querypnrresult.resultCode.equals("011")) {
							showMustUpdateDialog();
						}
						// The local record is rewritten only when some stored split state differs
						// from the returned ticket at the same index; if none differ, nothing
						// changes.
						if(checkTicStatus(querypnrresult.tickets)){
							DeleteCal();
							UpDatePnr.updatePnrRecord008(this,
									querypnrresult, querypnrparam.getSplit(),
									querypnrparam.IMEI);
							// A refundable result rebuilds the detail, re-adds reminders unless
							// checkRemier blocks them, and restarts this screen; otherwise dialog
							// 55 archives it.
							if (canRefund(querypnrresult)) {
								ticketInfo = new CMPticketDetailInfo(
										this, pnr, actiondate,
										iDisplayWidth);
								if(checkRemier()&&GoFlag&&(checkGoGoTime()||checkGoComeTime())){
									InsertCal();
								}
								Intent intent = new Intent();
								intent.setClass(UnGetDetailForm.this, UnGetDetailForm.class);
								Bundle bd = new Bundle();
								bd.putString("pnr", pnr);
								bd.putString("actiondate", actiondate);
								bd.putBoolean("bGetByCell", bGetByCell);
								intent.putExtras(bd);
								startActivity(intent);
								finish();
								// Marks the restart so the bConn reset below is skipped.
								isref = true;
							} else {
								showNoRefundToHistoryDialog(
										55,
										querypnrparam,
										querypnrresult);
							}
						}
					} else if (querypnrresult.dataStatus.equals("001")) {
						showUpdatePnrToHistoryDialog(
								55, querypnrparam,
								querypnrresult);
					} else if (querypnrresult.dataStatus.equals("007")) {
						String LastStatus = ticketInfo.getLastStatus();
						if (ticketInfo.getLastStatus().equals("")
								|| ticketInfo.getLastStatus().equals("-")
								|| ticketInfo.getLastStatus().equals("0")) {
							LastStatus = "2";
						} else if (ticketInfo.getLastStatus().equals("1")) {
							LastStatus = "3";
						}

						UpDatePnr.upDatePnrRecordLastStatus(this,
								actiondate, pnr, LastStatus);
						Intent intent = new Intent();
						intent.setClass(UnGetDetailForm.this, UnGetDetailForm.class);
						Bundle bd = new Bundle();
						bd.putString("pnr", pnr);
						bd.putString("actiondate", actiondate);
						bd.putBoolean("bGetByCell", bGetByCell);
						intent.putExtras(bd);
						startActivity(intent);
						finish();
						isref = true;
					} else if (querypnrresult.dataStatus.equals("008")
							|| querypnrresult.dataStatus.equals("014")) {
						// ticketInfo is built before DeleteCal, so the deletion uses the event ids
						// held at that point, and rebuilt after the record update for the reminder
						// checks.
						ticketInfo = new CMPticketDetailInfo(
								this, querypnrparam.getPnr(),
								querypnrparam.getActionDate(), iDisplayWidth);
						DeleteCal();
						UpDatePnr.updatePnrRecord008(this, querypnrresult,
								querypnrparam.getSplit(), querypnrparam.IMEI);
						if (canRefund(querypnrresult)) {
							ticketInfo = new CMPticketDetailInfo(
									this, querypnrparam.getPnr(),
									querypnrparam.getActionDate(),
									iDisplayWidth);
							if(GoFlag&&(checkGoGoTime()||checkGoComeTime())){
								InsertCal();
							}
							Intent intent = new Intent();
							intent.setClass(UnGetDetailForm.this, UnGetDetailForm.class);
							Bundle bd = new Bundle();
							bd.putString("pnr", pnr);
							bd.putString("actiondate", actiondate);
							bd.putBoolean("bGetByCell", bGetByCell);
							intent.putExtras(bd);
							startActivity(intent);
							finish();
							isref = true;
						} else {
							// The new server state is copied into the parameter so that the
							// archive made by dialog 55 records it.
							querypnrparam.setPnrState(querypnrresult.pnrRecord.pnrState);
							showNoRefundToHistoryDialog(
									55,
									querypnrparam,
									querypnrresult);
						}
					} else if (querypnrresult.dataStatus.equals("020")) {
						MsgParam msginfo = ResultCodeInfo
								.DataStatusTurnMsg(this,
										querypnrresult.dataStatus);
						if (querypnrresult.dataStatusMessage == null) {
							showMsg(msginfo.Title, msginfo.Msg);
						} else if (!querypnrresult.dataStatusMessage
								.equals("")) {
							showMsg("", querypnrresult.dataStatusMessage);
						} else {
							showMsg(msginfo.Title, msginfo.Msg);
						}
					}else{
						MsgParam msginfo = ResultCodeInfo
								.DataStatusTurnMsg(this,
										querypnrresult.dataStatus);
						showMsg(msginfo.Title, msginfo.Msg);
					}
				} else if (querypnrresult.resultCode.equals("010")) {
					getParamupdate(querypnrparam);
				} else if (querypnrresult.resultCode.equals("012")) {
					showDoMsg(50,
							getString(R.string.plsupdatetitle),
							getString(R.string.plsupdatenow));
				} else {
					MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,
							querypnrresult.resultCode);
					showMsg(msginfo.Title, msginfo.Msg);
				}
				if(!isref){
					bConn = true;
				}
			}
		} else if (id == TaskIdInfo.paramupdate) {
			SyncParameterResult syncParametergenResult = (SyncParameterResult) paramupdate
					.getResult();
			// A failed check shows the failure message without changing bConn; the other outcomes
			// set bConn after their message.
			if (!CheckResult.checkResult(syncParametergenResult)) {
				showMsg(getString(R.string.paramupdatefalsetitle),
						getString(R.string.paramupdatefalse));
			} else {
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
	 * Rebuilds ticketInfo from the result's pnr and action date, then returns true when the go
	 * departure is not before mNowDateTime, with no one-hour margin.
	 */
	private boolean checkTicTime(TransResult result) {
		ticketInfo = new CMPticketDetailInfo(this,
				result.pnrRecord.pnr, result.pnrRecord.actionDate,
				iDisplayWidth);
		Calendar goDateTime = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/", ""),ticketInfo.getGoDEPTime().replace(":",""));
		Calendar nowDateTime = FieldRegular.StrToCalendar(mNowDateTime);
		if(goDateTime!=null&&nowDateTime!=null&&!goDateTime.before(nowDateTime)){
			return true;
		}
		return false;
	}

	/**
	 * Blocks reminders only for a split ticket ("M") in state "6" with no split state "G"; every
	 * other case returns true.
	 */
	private boolean checkRemier() {
		if(ticketInfo.getPnrState().equals("6")&&ticketInfo.getSplit().equals("M")){
			if(checkState()) return true;
			else return false;
		}
		return true;
	}

	private boolean checkState() {
		if(ticketInfo.getSplitStates()!=null){
			for(int i=0;i<ticketInfo.getSplitStates().length;i++){
				if(ticketInfo.getSplitStates()[i].equals("G")){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Any state other than "6" is refundable. In state "6", at least one ticket must have split
	 * state "-", "G" or "A", so an empty ticket array gives false.
	 */
	private boolean canRefund(TransResult result) {
		if(result.pnrRecord.pnrState.equals("6")){
			for(int j=0;j<result.tickets.length;j++){
				if(result.tickets[j].splitState.equals("-")||result.tickets[j].splitState.equals("G")||result.tickets[j].splitState.equals("A")){
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Compares by position, so tickets must have at least as many entries as the stored split
	 * states; a null stored array gives false.
	 */
	private boolean checkTicStatus(Ticket[] tickets) {
		if(ticketInfo.getSplitStates()!=null){
			for(int i=0;i<ticketInfo.getSplitStates().length;i++){
				if(!ticketInfo.getSplitStates()[i].equals(tickets[i].splitState)){
					return true;
				}
			}
		}
		return false;
	}

	private void InsertCal() {
		// In state "6", a leg gets an event only when its split state is G. The go leg also needs
		// checkGoGoTime; otherwise its stored id and minutes are reset to "0".
		if(ticketInfo.getPnrState().equals("6")){
			if(checkGoGoTime() && ticketInfo.isGoSplitStatesG()){
				// CalEventMins + "" is evaluated after insertCalendar's arguments, including
				// toMins, so it stores the minutes just computed: GoTime 2 gives 180.
				UpTicketCalID(
						CalendarEvent.insertCalendar(this,getCalendarTitles(),
							getGoCalendarContext(),
							FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ticketInfo.getGoDEPTime().replace(":","")), 
							FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ticketInfo.getGoArrivalTime().replace(":","")), 
							toMins(GoTime + 1),
							calendarURL, calendarEventURL,calendarReminderURL),CalEventMins + "",ticketInfo.getGoTrainNo());
			}else{
				UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
			}
			
			if(ticketInfo.getRoundTrip().equals("1")&&ticketInfo.isComeSplitStatesG()){
				UpTicketCalID(
						CalendarEvent.insertCalendar(this,getCalendarTitles(),
							getComeCalendarContext(),
							FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ticketInfo.getComeDEPTime().replace(":","")), 
							FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ticketInfo.getComeArrivalTime().replace(":","")), 
							toMins(GoTime + 1),
							calendarURL, calendarEventURL,calendarReminderURL),CalEventMins + "",ticketInfo.getComeTrainNo());
			}
		}else{
			if(checkGoGoTime()){
				UpTicketCalID(
						CalendarEvent.insertCalendar(this,getCalendarTitles(),
							getGoCalendarContext(),
							FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ticketInfo.getGoDEPTime().replace(":","")), 
							FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ticketInfo.getGoArrivalTime().replace(":","")), 
							toMins(GoTime + 1),
							calendarURL, calendarEventURL,calendarReminderURL),CalEventMins + "",ticketInfo.getGoTrainNo());
			}else{
				UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
			}
			if(ticketInfo.getRoundTrip().equals("1")){
				UpTicketCalID(
						CalendarEvent.insertCalendar(this,getCalendarTitles(),
							getComeCalendarContext(),
							FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ticketInfo.getComeDEPTime().replace(":","")), 
							FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ticketInfo.getComeArrivalTime().replace(":","")), 
							toMins(GoTime + 1),
							calendarURL, calendarEventURL,calendarReminderURL),CalEventMins + "",ticketInfo.getComeTrainNo());
			}
		}
	}

	/**
	 * Removes both legs' calendar events and resets their stored ids and minutes to "0"; the
	 * stored ids must parse as integers.
	 */
	protected void DeleteCal() {
		CalendarEvent.DeleteCalendarEvent(this, calendarEventURL,Integer.parseInt(ticketInfo.getGoCalEventId()));
		UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
		if (ticketInfo.getRoundTrip().equals("1")) {
			CalendarEvent.DeleteCalendarEvent(this, calendarEventURL,Integer.parseInt(ticketInfo.getComeCalEventId()));
			UpTicketCalID("0","0",ticketInfo.getComeTrainNo());
		}
	}

	/**
	 * Updates the row only when one exists for this action date, pnr and train number, always
	 * closes the table, and returns true in every case.
	 */
	private boolean UpTicketCalID(String calID,String calMins,String trainNo) {
		Ticketing tbTicketing = new Ticketing(this);
		if (tbTicketing.loadbyTrainNo(ticketInfo.getActionDate(), pnr,trainNo)) {
			tbTicketing.CalEventId = calID;
			tbTicketing.CalEventMins = calMins;
			tbTicketing.update(ticketInfo.getActionDate(), pnr, trainNo);
		}
		tbTicketing.close();
		return true;
	}

	/**
	 * Converts hours to minutes and also stores them in CalEventMins for the following
	 * UpTicketCalID call.
	 */
	private int toMins(int goTime) {
		CalEventMins = goTime * 60;
		return CalEventMins;
	}

	/**
	 * The dialog id, param1 and param2 come back unchanged in onDone or onCancel.
	 */
	private void showConfirmRefundDialog(int dialogid,Object param1,Object Param2){
		new ShowMsgDialog(this, this, dialogid, param1,Param2,
				iDisplayWidth, 0,
				getString(R.string.confirmrefundtitle),
				getString(R.string.confirmrefund), getString(R.string.cancel),
				getString(R.string.ok));
	}
	
	private void showUpdatePnrToHistoryDialog(int dialogid,Object param1,Object Param2) {
		new ShowMsgDialog(this, this,dialogid, param1,Param2,
				iDisplayWidth, 3,
				getString(R.string.norecord),
				getString(R.string.insertagain), "", getString(R.string.ok));
	}
	
	private void showNoRefundToHistoryDialog(int dialogid,Object param1,Object Param2) {
		new ShowMsgDialog(this, this,dialogid, param1,Param2,
				iDisplayWidth, 3,
				getString(R.string.plsnotetitle),
				getString(R.string.norefundmsg), "", getString(R.string.ok));
	}
	
	/**
	 * Uses cancel and update buttons; only update reaches onDone with the same id.
	 */
	private void showUpdatePnrRecordDialog(int dialogid,Object param1,Object param2) {
		new ShowMsgDialog(this, this,dialogid, param1,
				param2, iDisplayWidth,
				1,
				getString(R.string.pnrupdatetitle),
				getString(R.string.pnrupdate), getString(R.string.cancel),
				getString(R.string.update));
	}

	private void getParamupdate(QueryPNRParam param) {
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate,
				getString(R.string.paramupdateing), param.IMEI);
	}

	/**
	 * Same sync as getParamupdate, but takes the device id directly, as the collect result
	 * supplies it.
	 */
	private void gtParamupdate(String imei) {
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate,
				getString(R.string.paramupdateing), imei);
	}
	
	/**
	 * Dialog id 0 has no case in onDone or onCancel beyond resetting bConn on cancel.
	 */
	private void showMsg(String title, String msg) {
		new ShowMsgDialog(this, this, 0, null,null,
				iDisplayWidth, 0, title, msg,
				getString(R.string.ok), "");
	}

	private void showDoMsg(int dialogid, String title, String msg) {
		new ShowMsgDialog(this, this,dialogid, null,null,
				iDisplayWidth, 0,
				title, msg, "", getString(R.string.ok));
	}
	/**
	 * Shows prompt 51 on a new thread with its own Looper and then blocks the caller on Lock until
	 * onDone(51) notifies it. Once bMustUpDateApp is set, later calls return at once.
	 */
	private void showMustUpdateDialog() {
		if (!ConfInfo.bMustUpDateApp) {
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					updateLooper = Looper.myLooper();
					showDoMsg(51,
							getString(R.string.plsupdatetitle),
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
	 * Replaces the "99999999" placeholder with the pnr. "yes" (28) goes to the welcome form in
	 * onDone and "nos" returns to the list in onCancel.
	 */
	private void showGetTicketSuccMsg(String pnr) {
		new ShowMsgDialog(this, this, 28,
				null,null,
				iDisplayWidth, 2,
				getString(R.string.getticketsucc),
				getString(R.string.getticketsuccgo).replace(
						"99999999", pnr),
				getString(R.string.nos), getString(R.string.yes));
	}
	/**
	 * Handles the return from the warning form. The same minutes are applied to both legs, the
	 * return leg only for a round trip, and the title buttons are rebuilt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			int mins = data.getExtras().getInt("Mins");
			
			ticketInfo.setGoCalEventId(data.getExtras().getString("goIds"));
			ticketInfo.setGoCalEventMins(mins);
			if(ticketInfo.getRoundTrip().equals("1")){
				ticketInfo.setComeCalEventId(data.getExtras().getString("comeIds"));
				ticketInfo.setComeCalEventMins(mins);
			}
			checkTitleBtn();
		}
	}

}
