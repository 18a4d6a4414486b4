/*
 * Shows the ticket details of one stored booking, chosen by the pnr and actiondate extras, and
 * drives refunding it and setting travel or payment reminders for it. Button handlers run only
 * while the inherited bConn flag is true, and they start SimpleTask jobs. Each job calls onRun
 * with its task id to talk to ThsrServiceClient, and onFinished then branches on the result code
 * and data status to show dialogs, rewrite local records, or open another form. Dialog answers
 * return through onDone, keyed by dialog id, and reminder forms return through onActivityResult.
 * The ticketInfo view is also the form's data source and is rebuilt after local records change, so
 * later calendar and refund checks read the refreshed copy.
 */
package com.ecom.thsrc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.valueobj.UnPayParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.Ticket;
import ecom.thsr.valueobject.TransResult;
import ecom.thsr.valueobject.UnpayResult;

import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the dialog callback and the task runner for itself, so each dialog id passed to
 * ShowMsgDialog and each task id passed to runTask ends up in onDone, onRun or onFinished below.
 */
public class RefundDetailForm extends ActivityExYtYm implements IDialogAction,ITaskListener{
	/**
	 * Holds the task started by queryPNR(int); the TaskIdInfo.refundquerypnr branch of onFinished
	 * reads its result from this field, not from the callback argument.
	 */
	private SimpleTask querypnr;//訂位查詢
	/**
	 * Holds the task started by queryPNR(int, QueryPNRParam); the TaskIdInfo.querypnrs branch of
	 * onFinished reads its result from this field.
	 */
	private SimpleTask querypnrs;//退票可列印訂位查詢
	/**
	 * Holds the parameter sync task; the paramupdate branch of onFinished reads its result from
	 * here.
	 */
	private SimpleTask paramupdate;//參數更新
	/**
	 * Holds the refund calculation task, started either by refundPNR or directly from a successful
	 * refund query in onFinished.
	 */
	private SimpleTask refundpnr;//退票計算查詢
	/**
	 * Monitor that the caller of showMustUpdateDialog waits on until onDone(51) notifies it after
	 * the update prompt is confirmed.
	 */
	private Object Lock = new Object();
	/**
	 * Looper of the thread that shows the update prompt; quit by onDone(51).
	 */
	private volatile Looper updateLooper;

	/**
	 * Set in onCreate from the telephony device id or, when that is null or empty, from the Secure
	 * ANDROID_ID; each request parameter object created here is built with it.
	 */
	private String IMEI = "";		//手機裝置代碼
	private String pnr = "";		//訂位代號
	private String actiondate = "";		//電子票證啟用日期
	/**
	 * Vertical container inside the scroll view; the ticket detail view is added first and the
	 * button table after it, which fixes their order on screen.
	 */
	private LinearLayout tdbg;
	private CMPticketDetailInfo ticketInfo;
	/**
	 * Outbound calendar event id copied by checkHour for state 0 and sent to the pay reminder
	 * form.
	 */
	private String CalEventId;
	private String goCalEventId;
	/**
	 * Hours between departure and the earliest reminder time, rounded up and capped at 24 by
	 * checkHour; sent to both reminder forms.
	 */
	private int sHours = 0;
	/**
	 * Hour value set in checkHour from the stored outbound reminder minutes divided by 60; sent to
	 * the pay reminder form.
	 */
	private int iSelect = 0;
	/**
	 * Reminder lead time in minutes, last set by toGoMins or toPayMins; it is saved with the event
	 * id right after insertCalendar uses it.
	 */
	private int CalEventMins = 0;
	private String comeCalEventId;
	/**
	 * Both states are set while handling dialog 69; onDone(66) compares them to decide between
	 * reloading this form and moving to a form for the new state.
	 */
	private String OldPnrState = "";
	private String NewPnrState = "";
	/**
	 * Set once the querypnrs handling has restarted this form, so the end of that branch leaves
	 * bConn false on the instance being finished.
	 */
	private boolean isref = false;
	/*--- Button ---*/
	/**
	 * 回到上一層
	 */
	private View.OnClickListener back = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// bConn is cleared before navigating so a second tap cannot start another transition;
			// this form is not finished here.
			if(bConn){
				bConn = false;
				Intent intent = new Intent();
				intent.setClass(RefundDetailForm.this, PNRUpDateRefundListForm.class);
				Bundle bd = new Bundle();
				bd.putInt("iUpDateRefund", 1);
				intent.putExtras(bd);
				startActivity(intent);
			}
		}
	};
	/**
	 * 重新取回訂位資訊
	 */
	private View.OnClickListener update = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Re-queries the booking under task id 37 through querypnrs. Unlike queryPNR(int), it
			// sends the split flag but no pnr version, train index or calendar event ids.
			if(bConn){
				bConn = false;
				QueryPNRParam querypnrparam = new QueryPNRParam(IMEI);
				querypnrparam.setPnr(pnr);
				querypnrparam.setActionDate(ticketInfo.getActionDate());
				querypnrparam.setPnrState(ticketInfo.getPnrState());
				querypnrparam.setSplit(ticketInfo.getSplit());
				querypnrparam.setIdentifyId(ticketInfo.getContactId());
				querypnrparam.setTotalPrice(ticketInfo.getTotalTicketPrice());
				querypnrparam.setProfile0(ticketInfo.getProfile0());
				querypnrparam.setProfile1(ticketInfo.getProfile1());
				querypnrparam.setProfile3(ticketInfo.getProfile3());
				querypnrparam.setProfile7(ticketInfo.getProfile7());
				querypnrparam.setAllticketId(ticketInfo.getTicketId());
				queryPNR(37,querypnrparam);
			}
		}
	};
	/**
	 * 通行提醒
	 */
	private View.OnClickListener set = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(bConn){
				// State 0 goes to the pay reminder form with the pay-hold deadline. Any other
				// state goes to the travel reminder form with outbound and return departure and
				// arrival times.
				if(ticketInfo.getPnrState().equals("0")){
					Intent intent = new Intent();
					intent.setClass(RefundDetailForm.this, WarningSetPayForm.class);
					Bundle bd = new Bundle();
					bd.putInt("iMenuBar", 	4);
					bd.putString("actionDate", ticketInfo.getActionDate());
					bd.putString("pnr",   pnr);
					bd.putString("trainNo", ticketInfo.getGoTrainNo());
					bd.putString("payHoldLimit"	,	ticketInfo.getPayHoldLimitvalue());
					bd.putString("CalEventId", CalEventId);
					bd.putInt("CalEventMins", ticketInfo.getGoCalEventMins());
					bd.putInt("sHours", sHours);
					bd.putInt("iSelect", iSelect);
					bd.putString("calTitle", getPayCalendarTitles());
					bd.putString("calContext", getPayCalendarContext());
					// calDatetime is the getDateToMM result with its slashes, colons and spaces
					// removed, leaving one run of digits.
					bd.putString("calDatetime", getDateToMM(ticketInfo.getPayHoldLimitvalue()).replace("/", "").
							replace(":", "").replace(" ", ""));
					intent.putExtras(bd);
					// Both branches use request code 1, and the chosen event ids and minutes come
					// back in onActivityResult on RESULT_OK.
					startActivityForResult(intent,1);
				}else{
					Intent intent = new Intent();
					intent.setClass(RefundDetailForm.this, WarningSetGoForm.class);
					Bundle bd = new Bundle();
					bd.putInt("iMenuBar"  , 4);
					bd.putString("actionDate", ticketInfo.getActionDate());
					bd.putString("pnr",   pnr);
					bd.putString("roundTrip", ticketInfo.getRoundTrip());
					bd.putString("goTrainNo",ticketInfo.getGoTrainNo());
					bd.putString("comeTrainNo",ticketInfo.getComeTrainNo());
					bd.putString("goCalEventId"	, ticketInfo.getGoCalEventId());
					bd.putString("comeCalEventId"	, ticketInfo.getComeCalEventId());
					bd.putInt("GoCalEventMins", ticketInfo.getGoCalEventMins());
					bd.putInt("ComeCalEventMins", ticketInfo.getComeCalEventMins());
					bd.putInt("sHours", sHours);
					bd.putString("calTitle", getCalendarTitles());
					bd.putString("calGoContext", getGoCalendarContext());
					// Each value joins the departure date with its slashes removed to a time with
					// its colon removed, date first, giving one digit string that the reminder
					// form receives.
					bd.putString("calGoDatetime", ticketInfo.getGoDEPDate().replace("/", "")+ticketInfo.getGoDEPTime().replace(":", ""));
					bd.putString("calGoArrivalDatetime", ticketInfo.getGoDEPDate().replace("/", "")+ticketInfo.getGoArrivalTime().replace(":", ""));
					bd.putString("calComeContext", getComeCalendarContext());
					bd.putString("calComeDatetime", ticketInfo.getComeDEPDate().replace("/", "")+ticketInfo.getComeDEPTime().replace(":", ""));
					bd.putString("calComeArrivalDatetime", ticketInfo.getComeDEPDate().replace("/", "")+ticketInfo.getComeArrivalTime().replace(":", ""));
					intent.putExtras(bd);
					startActivityForResult(intent,1);
				}
			}
		}
	};
	/**
	 * 退票
	 */
	private View.OnClickListener refound = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(bConn){
				bConn = false;
                // The branches are tried in order. State 6 with split '-' cannot be refunded, and
                // state 6 with split 'S' needs at least one split state 'G' (checkState). Split
                // 'M' depends on how many refundable entries each direction has, and anything else
                // first re-queries the booking under task 23.
                if(ticketInfo.getPnrState().equals("6")&&ticketInfo.getSplit().equals("-")){
                	showMsg(getString(R.string.pnrrefundtfailedtitle),getString(R.string.notrefund));
                }else if(ticketInfo.getPnrState().equals("6")&&ticketInfo.getSplit().equals("S")){
            		if(!checkState()){
            			showMsg(getString(R.string.pnrrefundtfailedtitle),getString(R.string.notrefund));
            		}else{
            			queryPNR(23);
            		}
				}else if(ticketInfo.getSplit().equals("M")){
					// More than one refundable entry in either direction opens the chooser. bConn
					// is set back to true before it opens so this form's buttons respond again
					// when it returns through request 5.
					if(ticketInfo.getCanGoRefundCount() > 1 || ticketInfo.getCanComeRefundCount() > 1){//有超過退票區可以退票
						Intent intent = new Intent();
						intent.setClass(RefundDetailForm.this, RefundChooseForm.class);
						Bundle bd = new Bundle();
						bd.putString("pnr"   , pnr);
						bd.putString("actiondate"  , actiondate);
						intent.putExtras(bd);
						bConn = true;
						startActivityForResult(intent,5);
					}else{
						// With at most one entry per direction, the refund calculation is
						// requested directly, without a fresh booking query first.
						refundPNR(24);
					}
				}else{
					queryPNR(23);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*--- Title ---*/
		setTitle(getString(R.string.ticket_details_title),22, -1);

		setFormClass (this);
		/*--- Top bar ---*/
		// left button ( return button)
		setLeftBtnText(getString(R.string.returns));
		btnLeft.setBtnOnClickListener(back);

		setMenuBarAt(4);
		//取得傳入值
		Bundle bd = getIntent().getExtras();
		// pnr and actiondate are required extras; getExtras returns null when none were given, and
		// these getString calls would then throw.
		pnr = bd.getString("pnr");
		actiondate =  bd.getString("actiondate");
		/*--- 讀取手機IMEI ---*/
		readFile();
		// The device id comes from TelephonyManager; a null or empty value falls back to the
		// Secure ANDROID_ID string.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		// 如無IMEI
		if(IMEI ==null || IMEI.equals("")){
			IMEI =  android.provider.Settings.Secure.getString(this.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		/*--- Main Form ---*/
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation (LinearLayout.VERTICAL);
		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 0, 0, 0);
		tdbg.setOrientation (LinearLayout.VERTICAL);
		
		// ticketInfo must exist before checkTitleBtn reads it, and createDownBtn must run after it
		// so the button table sits below the detail view.
		createTicketDetail();
		
		checkTitleBtn();
		
		createDownBtn();
		
		sv.addView(tdbg);

		svbg.addView(sv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// main field 
		linearlayout.addView(svbg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				iDisplayHeight-120));
	}
	private void createTicketDetail() {
		// Builds the detail view from pnr and actiondate and wires its own refresh button to the
		// update listener.
		ticketInfo = new CMPticketDetailInfo(this,pnr,actiondate,iDisplayWidth);
		ticketInfo.setBtnOnClickListener(update);
		// For train interval 1 or 2, the pay-hold deadline text is replaced by the paynow string,
		// drawn at size 16.
		if(ticketInfo.getTrainInterval().equals("1") ||
				ticketInfo.getTrainInterval().equals("2")){
			ticketInfo.setPayHoldLimitvalue(getString(R.string.paynow));
			ticketInfo.setPayHoldLimitSize(16);
		}
		tdbg.addView(ticketInfo);
	}
	/**
	 * 判斷是否可給予通行提醒
	 */
	private void checkTitleBtn() {
		// The right button appears only when checkHour finds room for a reminder; checkHour also
		// fills sHours, iSelect and the event ids that the set listener sends.
		if(checkHour()){
			// When the language string is 1, the title is redrawn at size 20 with a trailing
			// space.
			if(getString(R.string.language).equals("1")){
				setTitle(getString(R.string.ticket_details_title)+" ",20, -1);
			}
			setBtnStatus(true, true);
			setRightBtnText(getString(R.string.warningsetbtn));
			btnRight.setBtnOnClickListener(set);
		}else{
			setBtnStatus(true, false);
		}
	}
	/**
	 * 執行查詢訂位指令
	 * @param taskid
	 * @param querypnrparam
	 */
	protected void queryPNR(int taskid, QueryPNRParam querypnrparam) {
		// Replaces querypnrs with a new task; a result still pending from an earlier task in this
		// field would no longer be read.
		querypnrs = new SimpleTask();
		querypnrs.setTaskRunner (this);
		querypnrs.runTask (this, taskid, getString(R.string.pnrchecking), querypnrparam);
	}
	/**
	 * 判斷是否可設定通行提醒
	 * @return boolean
	 */
	private boolean checkHour() {
		// Returns whether a reminder can still be set, and stores in sHours the hours, rounded up,
		// between departure and the earliest allowed reminder time, capped at 24. Zero hours
		// counts as no room.
		if(ticketInfo.getPnrState().equals("0")){
			if(ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))||
					ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))){
				// With the 30-minute pay deadline text, the departure time is the target and at
				// least 1 h 30 min must remain. Example: departure 10:00 and now 07:00 give a
				// limit of 08:30 and a 90-minute gap, which getDateDifferent rounds up to sHours
				// 2.
				Calendar goDateTime = FieldRegular.StrToCalendar(
						ticketInfo.getGoDEPDate().replace("/", ""),
						ticketInfo.getGoDEPTime().replace(":", ""));
				Calendar nowDateTimeMore1 = FieldRegular.StrToCalendar(mNowDateTime);
				nowDateTimeMore1.add(Calendar.HOUR,1);
				nowDateTimeMore1.add(Calendar.MINUTE,30);
				if(goDateTime != null && nowDateTimeMore1 != null && !goDateTime.before(nowDateTimeMore1)){
					sHours = (int)getDateDifferent(goDateTime.getTime(),nowDateTimeMore1.getTime());
					CalEventId = ticketInfo.getGoCalEventId();
					Log.v("=========sHours=========", ""+sHours);
					if(sHours == 0){
						return false;
					}else if (sHours > 24) {
						sHours = 24;
					}
					return true; 
				}else{
					return false;
				}
			}else{
				// Otherwise only the departure date at midnight is used, compared with now plus
				// one hour. A departure on the date in the first eight characters of mNowDateTime
				// gives no reminder.
				Calendar goDateTime = FieldRegular.StrToCalendar(
						ticketInfo.getGoDEPDate().replace("/", ""), "0000");
				Calendar nowDateTimeMore1 = FieldRegular.StrToCalendar(mNowDateTime);
				nowDateTimeMore1.add(Calendar.HOUR,1);
				if(!ticketInfo.getGoDEPDate().replace("/", "").equals(mNowDateTime.substring(0, 8))
						&& goDateTime != null && nowDateTimeMore1 != null){
					sHours = (int)getDateDifferent(goDateTime.getTime(),nowDateTimeMore1.getTime());
					CalEventId = ticketInfo.getGoCalEventId();
					Log.v("=========sHours=========", ""+sHours);
					if(sHours == 0){
						return false;
					}else if (sHours < 24) {
						// iSelect is filled from getRealHour in both the under-24 and over-24
						// cases; exactly 24 leaves it unchanged.
						iSelect = getRealHour();
					}else if (sHours > 24) {
						iSelect =getRealHour();
						sHours = 24;
					}
					return true; 
				}else{
					return false;
				}
			}
		}else{
			Calendar goDateTime;
			// Other states use the outbound departure for one-way bookings (roundTrip 0) and the
			// return departure otherwise, with a one-hour margin.
			if(ticketInfo.getRoundTrip().equals("0")){
				goDateTime = FieldRegular.StrToCalendar(
						ticketInfo.getGoDEPDate().replace("/", ""),
						ticketInfo.getGoDEPTime().replace(":", ""));
			}else{
				goDateTime = FieldRegular.StrToCalendar(
						ticketInfo.getComeDEPDate().replace("/", ""),
						ticketInfo.getComeDEPTime().replace(":", ""));
			}
			Calendar nowDateTimeMore1 = FieldRegular.StrToCalendar(mNowDateTime);
			nowDateTimeMore1.add(Calendar.HOUR,1);
			if(goDateTime != null && nowDateTimeMore1 != null &&
					!goDateTime.before(nowDateTimeMore1)){
				sHours = (int)getDateDifferent(goDateTime.getTime(),nowDateTimeMore1.getTime());
				if(ticketInfo.getRoundTrip().equals("0")){
					// goCalEventId takes the event id of the same leg whose time was checked.
					goCalEventId= ticketInfo.getGoCalEventId();
				}else{
					goCalEventId= ticketInfo.getComeCalEventId();
				}
				Log.v("=========sHours=========", ""+sHours);
				if(sHours == 0){
					return false;
				}else if (sHours > 24) {
					sHours = 24;
				}
				return true; 
			}else{
				return false;
			}
		}
	}
	/**
	 * Returns the stored outbound reminder lead time in whole hours; for example, 180 minutes
	 * gives 3 and 150 minutes gives 2.
	 */
	private int getRealHour() {
		FieldRegular.StrToCalendar(
				ticketInfo.getGoDEPDate().replace("/", ""), "0000");
		FieldRegular.StrToCalendar(
				ticketInfo.getPayHoldLimitvalue().replace("/", ""), "0000");
		return ticketInfo.getGoCalEventMins()/60;
	}
	/**
	 * Gives the moment a pay reminder refers to, in formatDate style 10. With the check30 or s30
	 * text it is 30 minutes before departure; otherwise it is the deadline date at time 2400 moved
	 * back one minute.
	 */
	protected String getDateToMM(String date) {
		String sDate = date;
		if(date.equals(getString(R.string.check30)) ||
				date.equals(getString(R.string.s30))){
			Calendar goDateTime = FieldRegular.StrToCalendar(
					ticketInfo.getGoDEPDate().replace("/", ""), 
					ticketInfo.getGoDEPTime().replace(":", ""));
			goDateTime.add(Calendar.MINUTE, - 30);
			sDate = FieldRegular.formatDate(goDateTime, 10);
		}else{
			Calendar goDateTime = FieldRegular.StrToCalendar(sDate.replace("/",""),"2400");
			goDateTime.add(Calendar.MINUTE, - 1);
			sDate = FieldRegular.formatDate(goDateTime, 10);
		}
		return sDate;
	}
	/**
	 * 創建DownBtn
	 */
	private void createDownBtn() {
		// A single-row table holding the next button wired to the refound listener, appended to
		// tdbg under the ticket detail.
		TableLayout tbl = new TableLayout(this);
		TableRow trBtn1 = new TableRow(this);
		CMPdownButton btnDown1 = new CMPdownButton(this);
		tbl.setBackgroundResource(R.drawable.btnbg);
		trBtn1.setPadding(0, 10, 0, 10);
		trBtn1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		btnDown1.setImg(R.drawable.button);
		btnDown1.setText(getString(R.string.next), 18, -1);
		btnDown1.setBtnOnClickListener(refound);
		trBtn1.addView(btnDown1);
		tbl.addView(trBtn1, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tdbg.addView(tbl);
	}
	/**
	 * 執行查詢訂位指令
	 * @param taskid
	 */
	protected void queryPNR(int taskid) {
		// Builds the full query used before a refund, including pnr version, train index and
		// calendar event ids, and runs it through the querypnr field that onFinished reads.
		QueryPNRParam querypnrparam = new QueryPNRParam(IMEI);
		querypnrparam.setPnr(pnr);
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
		querypnrparam.setTrainIndex(ticketInfo.getTrainIndex());
		// Event ids are kept as strings, and Integer.parseInt throws NumberFormatException on an
		// empty or non-numeric id before any task starts.
		querypnrparam.setGoCalEventId(Integer.parseInt(ticketInfo.getGoCalEventId()));
		querypnrparam.setGoTrainNo(ticketInfo.getGoTrainNo());
		// The return leg's event id and train number are added only for round trips (roundTrip 1).
		if(ticketInfo.getRoundTrip().equals("1")){
			querypnrparam.setComeCalEventId(Integer.parseInt(ticketInfo.getComeCalEventId()));
			querypnrparam.setComeTrainNo(ticketInfo.getComeTrainNo());
		}
		querypnr = new SimpleTask();
		querypnr.setTaskRunner (this);
		querypnr.runTask (this, taskid, getString(R.string.pnrchecking), querypnrparam);
	}

	/**
	 * 執行退票查詢指令
	 * @param taskid
	 */
	protected void refundPNR(int taskid) {
		// Builds the refund calculation request directly from ticketInfo and starts it as
		// TaskIdInfo.refundpnr in the refundpnr field, which onFinished reads.
		UnPayParam unpayparam = new UnPayParam(IMEI);
		unpayparam.setTicketId(ticketInfo.getTicketIds());
		unpayparam.setTicketNum(ticketInfo.getTicketNums());
		unpayparam.setQrCode(ticketInfo.getTicketCode());
		unpayparam.setBookingDateTime(ticketInfo.getBookingDateTime());
		unpayparam.setTrainInterval(ticketInfo.getTrainInterval());
		unpayparam.setPnr(pnr);
		unpayparam.setActionDate(ticketInfo.getActionDate());
		unpayparam.setPnrState(ticketInfo.getPnrState());
		unpayparam.setGoTrainNo(ticketInfo.getGoTrainNo());
		unpayparam.setProfile0(ticketInfo.getProfile0());
		unpayparam.setProfile1(ticketInfo.getProfile1());
		unpayparam.setProfile3(ticketInfo.getProfile3());
		unpayparam.setProfile7(ticketInfo.getProfile7());
		unpayparam.setIdentifyId(ticketInfo.getContactId());
		unpayparam.setTotalPrice(ticketInfo.getTotalTicketPrice());
		unpayparam.setAllticketId(ticketInfo.getTicketId());
		unpayparam.setTicketNums(ticketInfo.getTicketNumG());
		//退票時必要欄位
		unpayparam.setTrainSegments(ticketInfo.getTrainIndex());
		// Departure is sent as the date with dashes instead of slashes, a space, the departure
		// time and ':00', so a time of 08:15 becomes 08:15:00.
		unpayparam.setDeptDateTime(ticketInfo.getGoDEPDate().replace("/", "-") +
				" " + ticketInfo.getGoDEPTime() + ":00");
		unpayparam.setGoCalEventId(Integer.parseInt(ticketInfo.getGoCalEventId()));
		unpayparam.setGoTrainNo(ticketInfo.getGoTrainNo());
		if(ticketInfo.getRoundTrip().equals("1")){
			unpayparam.setComeCalEventId(Integer.parseInt(ticketInfo.getComeCalEventId()));
			unpayparam.setComeTrainNo(ticketInfo.getComeTrainNo());
		}
		
		refundpnr = new SimpleTask();
		refundpnr.setTaskRunner (this);
		refundpnr.runTask (this, TaskIdInfo.refundpnr, getString(R.string.checkrefunddataing), unpayparam);
	}
	@Override
	public void onRun(String verifycode) {
	}
	/*
	 * (non-Javadoc)
	 * @see com.android.util.IDialogAction#onCancel(int)
	 * 取消
	 */
	@Override
	public void onCancel(int id) {
		// Cancelling any dialog turns bConn back on, so the guarded buttons respond again.
		bConn = true;
	}
	/*
	 * (non-Javadoc)
	 * @see com.android.util.ITaskListener#onRun(int, java.lang.Object)
	 * 執行任務
	 */
	@Override
	public Object onRun(int id, Object param) {
		// Called back by SimpleTask with the id given to runTask. Each branch makes sure the
		// ConfInfo versions are set, opens a client with the request's IMEI, and returns the
		// server result for onFinished; an unknown id yields null.
		if(id == TaskIdInfo.refundquerypnr){
			// 訂位查詢
			QueryPNRParam querypnrparam = (QueryPNRParam) param;
			checkConfInfo();
			ThsrServiceClient tclient = new ThsrServiceClient(querypnrparam.IMEI,
					ConfInfo.deviceType,
					ConfInfo.appVersion,
					ConfInfo.paramVersion);

			// Passes 'cancel' as the last argument, while the querypnrs branch below passes
			// 'update'; the two calls are otherwise the same.
			TransResult querypnrresult = tclient.queryPnr(querypnrparam.getPnr(),querypnrparam.getPnrVersion(),querypnrparam.getPnrState(),querypnrparam.getIdentifyId(),
					querypnrparam.getTotalPrice(),querypnrparam.getProfile0(),querypnrparam.getProfile1(),querypnrparam.getProfile3(),
					querypnrparam.getProfile7(),querypnrparam.getAllticketId(),"cancel");

			return querypnrresult;
		}else if(id == TaskIdInfo.refundpnr){
			UnPayParam upParam = (UnPayParam) param;
			checkConfInfo();
			ThsrServiceClient tclient = new ThsrServiceClient(upParam.IMEI,
					ConfInfo.deviceType,
					ConfInfo.appVersion,
					ConfInfo.paramVersion);
			UnpayResult unpayresult;
			// State 2 goes through unpay with train segments and departure time. Other states go
			// through refundPnr, which also takes the version, identity, the total price as text,
			// and the ticket numbers.
			if(upParam.getPnrState().equals("2")){
				unpayresult = tclient.unpay(upParam.getPnr(),upParam.getPnrState(),
						upParam.getProfile0(),
						upParam.getProfile1(),
						upParam.getProfile3(),
						upParam.getProfile7(),
						upParam.getTrainSegments(),
						upParam.getDeptDateTime()
				);
			}else{
				unpayresult = tclient.refundPnr(upParam.getPnr(),upParam.getPnrVersion(),upParam.getPnrState(),upParam.getIdentifyId(),
						"" + upParam.getTotalPrice(),upParam.getAllticketId(),upParam.getTicketNums(),upParam.getProfile0(),upParam.getProfile1(),
						upParam.getProfile3(),upParam.getProfile7(),
						upParam.getDeptDateTime()
				);
			}
			return unpayresult;
		}else if (id == TaskIdInfo.querypnrs){
			// 訂位查詢
			QueryPNRParam querypnrparam = (QueryPNRParam) param;
			checkConfInfo();
			ThsrServiceClient tclient = new ThsrServiceClient(querypnrparam.IMEI,
					ConfInfo.deviceType,
					ConfInfo.appVersion,
					ConfInfo.paramVersion);

			TransResult querypnrresult = tclient.queryPnr(querypnrparam.getPnr(),querypnrparam.getPnrVersion(),querypnrparam.getPnrState(),querypnrparam.getIdentifyId(),
					querypnrparam.getTotalPrice(),querypnrparam.getProfile0(),querypnrparam.getProfile1(),querypnrparam.getProfile3(),
					querypnrparam.getProfile7(),querypnrparam.getAllticketId(),"update");

			return querypnrresult;
		}else if(id == TaskIdInfo.paramupdate){
			String imei = (String)param;
			checkConfInfo();
			ThsrServiceClient tclient = new ThsrServiceClient(imei,
					ConfInfo.deviceType,
					ConfInfo.appVersion,
					ConfInfo.paramVersion);
			
			return tclient.syncParameter();
		}
			return null;
	}

	private void checkConfInfo() {
		// Fills the shared static ConfInfo versions only when needed: the app version comes from
		// the package manager when empty, and the parameter version from the local Parameter table
		// when empty or 0.0.
		if(ConfInfo.appVersion.equals("")){
			setAppVersion();
		}
		if(ConfInfo.paramVersion.equals("") ||
				ConfInfo.paramVersion.equals("0.0")){
			setParamVersion();
		}
	}
	private void setAppVersion() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			// A NameNotFoundException is only printed, and the shared app version keeps its old
			// value.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			ConfInfo.appVersion = info.versionName; // 版本
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setParamVersion() {
		Parameter tbparameter = new Parameter(this);
		if(tbparameter.load()){
			// An empty stored version is ignored, so the current shared value stays.
			if(!tbparameter.ParameterVersion.equals("")){
				ConfInfo.paramVersion = tbparameter.ParameterVersion;
			}
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.android.util.ITaskListener#onFinished(int, java.lang.Object)
	 * 結束任務
	 */
	@Override
	public void onFinished(int id, Object param) {
		// Runs with the same id after the task finishes. A failed checkCode and the early returns
		// leave bConn false; the other paths re-enable it at the end of their branch.
		if (id == TaskIdInfo.refundquerypnr) {
			//訂位查詢
			QueryPNRParam querypnrparam = (QueryPNRParam) param;
			TransResult querypnrresult = (TransResult)querypnr.getResult();
			if(!CheckResult.checkCode(querypnrresult)){
				showMsg("",getString(R.string.checkpnrerr));
			}else{
				// Result codes 100 and 011 both go on to the data status. 011 also shows the
				// update prompt, which holds this call until dialog 51 is confirmed.
				if(querypnrresult.resultCode.equals("100") || querypnrresult.resultCode.equals("011")){
					if(querypnrresult.dataStatus == null){
						showMsg("",getString(R.string.checkpnrerr));
						return;
					}else if(querypnrresult.dataStatus.equals("000")){
						//判斷訂位資料是否正確
						if(!CheckResult.checkResult(querypnrresult)){
							showMsg("",getString(R.string.checkpnrerr));
							return;
						}
						if(querypnrresult.resultCode.equals("011")){
							showMustUpdateDialog();
						}
						// State 0 opens CancelBookingForm with the query parameters; other states
						// go straight on to the refund calculation.
						if(querypnrparam.getPnrState().equals(
								"0")){
							goCancelBookingForm(querypnrparam);
						}else{
							String deptDateTime = "";
							// The loop keeps the departure time of the last ticket whose type is
							// not 3, so with several such tickets the later one wins, and it stays
							// empty when every ticket is type 3.
							for(int i=0;i<querypnrresult.tickets.length;i++){
								if(!querypnrresult.tickets[i].ticketType.equals("3")){
									deptDateTime = querypnrresult.tickets[i].train.deptDateTime;
								}
							}
							UnPayParam unpayparam = new UnPayParam(IMEI);
							unpayparam.setTicketId(ticketInfo.getTicketIds());
							unpayparam.setTicketNum(ticketInfo.getTicketNums());
							unpayparam.setQrCode(ticketInfo.getTicketCode());
							unpayparam.setBookingDateTime(ticketInfo.getBookingDateTime());
							unpayparam.setTrainInterval(ticketInfo.getTrainInterval());
							// pnr and state come from the server record, profiles and train data
							// from the query parameters, and the rest from ticketInfo.
							unpayparam.setPnr(querypnrresult.pnrRecord.pnr);
							unpayparam.setActionDate(ticketInfo.getActionDate());
							unpayparam.setPnrState(querypnrresult.pnrRecord.pnrState);
							unpayparam.setGoTrainNo(ticketInfo.getGoTrainNo());
							unpayparam.setProfile0(querypnrparam.getProfile0());
							unpayparam.setProfile1(querypnrparam.getProfile1());
							unpayparam.setProfile3(querypnrparam.getProfile3());
							unpayparam.setProfile7(querypnrparam.getProfile7());
							unpayparam.setIdentifyId(ticketInfo.getContactId());
							unpayparam.setTotalPrice(ticketInfo.getTotalTicketPrice());
							unpayparam.setAllticketId(ticketInfo.getTicketId());
							// Ticket numbers picked for refund take precedence, and an empty pick
							// falls back to the full ticket number string.
							if(!ticketInfo.getRefundTicNum().equals("")){
								unpayparam.setTicketNums(ticketInfo.getRefundTicNum());
							}else{
								unpayparam.setTicketNums(ticketInfo.getTicketNum());
							}
							//退票時必要欄位
							unpayparam.setTrainSegments(querypnrparam.getTrainIndex());
							unpayparam.setDeptDateTime(deptDateTime);
							unpayparam.setGoCalEventId(querypnrparam.getGoCalEventId());
							unpayparam.setGoTrainNo(querypnrparam.getGoTrainNo());
							if(ticketInfo.getRoundTrip().equals("1")){
								unpayparam.setComeCalEventId(querypnrparam.getComeCalEventId());
								unpayparam.setComeTrainNo(querypnrparam.getComeTrainNo());
							}
							
							// Starts the refund calculation directly, so its result arrives in the
							// refundpnr branch below.
							refundpnr = new SimpleTask();
							refundpnr.setTaskRunner (this);
							refundpnr.runTask (this, TaskIdInfo.refundpnr, getString(R.string.checkrefunddataing), unpayparam);
						}
					}else if(querypnrresult.dataStatus.equals("001")){
						showUpdatePnrToHistoryDialog(55,querypnrparam,querypnrresult);
					}else if(querypnrresult.dataStatus.equals("007")){
						// The last status maps empty, '-' or '0' to '2' and '1' to '3'; any other
						// value is kept. It is saved before dialog 57 reloads the form.
						String LastStatus = ticketInfo.getLastStatus();
						if(ticketInfo.getLastStatus().equals("")||ticketInfo.getLastStatus().equals("-")
										||ticketInfo.getLastStatus().equals("0")){
									LastStatus = "2";
						}else if(ticketInfo.getLastStatus().equals("1")){
									LastStatus = "3";
						}
						UpDatePnr.upDatePnrRecordLastStatus(this, actiondate,pnr,LastStatus);
						showDoMsg(57,getString(R.string.transerrs),getString(R.string.gotticketsucc));
					}else if(querypnrresult.dataStatus.equals("008")||querypnrresult.dataStatus.equals("014")){
						// Dialog 59 offers an update, and confirming it re-queries the booking
						// under id 37.
						showUpdatePnrRecordDialog(59,querypnrparam,querypnrresult);
					}else if(querypnrresult.dataStatus.equals("020")){
						// A non-empty server message is shown in place of the mapped text for
						// status 020.
						MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, querypnrresult.dataStatus);
						if(querypnrresult.dataStatusMessage!= null){
							if(!querypnrresult.dataStatusMessage.equals("")){
								showMsg("", querypnrresult.dataStatusMessage);
							}else{
								showMsg(msginfo.Title, msginfo.Msg);
							}
						}else{
							showMsg(msginfo.Title, msginfo.Msg);
						}
					}else{
						MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, querypnrresult.dataStatus);
						showMsg(msginfo.Title, msginfo.Msg);
					}
				}else if(querypnrresult.resultCode.equals("010")){
					// Code 010 starts a parameter sync with the request's IMEI, and 012 shows
					// dialog 50, which opens the app's market page.
					getParamupdate(querypnrparam.IMEI);
				}else if(querypnrresult.resultCode.equals("012")){
					showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
				}else{
					MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this, querypnrresult.resultCode);
					showMsg(msginfo.Title, msginfo.Msg);
				}
				bConn = true;
			}
		}else if (id == TaskIdInfo.refundpnr) {
			// discountReturn is filled only in the state-2 path.
			int[] discountReturn = null;
			//退票查詢
			UnPayParam upParam = (UnPayParam) param;
			UnpayResult unpayresult = (UnpayResult)refundpnr.getResult();
			if(!CheckResult.checkCode(unpayresult)){
				showMsg("",getString(R.string.checkrefunderr));
			}else{
				if(unpayresult.resultCode.equals("100") || unpayresult.resultCode.equals("011")){
					// For state 2 the data status is not consulted; unPayFlag alone decides
					// between opening the refund form and showing the failure message.
					if(upParam.getPnrState().equals(
							"2")){
						if(unpayresult.resultCode.equals("011")){
							showMustUpdateDialog();
						}
						if(unpayresult.unPayFlag){
							upParam.setUnPayFlag(unpayresult.unPayFlag);
							upParam.setEnabled(unpayresult.isEnabled);
							// The six arrays run in parallel and are indexed by segment, so three
							// segments give arrays of length 3 whose i-th entries describe the
							// same passenger and itinerary.
							discountReturn = new int[unpayresult.refundSegement.length];
							String[] itineraryIndex = new String[unpayresult.refundSegement.length];
							double[] originalFarePrice = new double[unpayresult.refundSegement.length];
							String[] passengerIndex = new String[unpayresult.refundSegement.length];
							double[] refundValue = new double[unpayresult.refundSegement.length];
							int[] serviceCharge = new int[unpayresult.refundSegement.length];
							for (int i = 0; i < unpayresult.refundSegement.length; i++) {
								passengerIndex[i] = unpayresult.refundSegement[i].passengerIndex;
								itineraryIndex[i] = unpayresult.refundSegement[i].itineraryIndex;
								originalFarePrice[i] = unpayresult.refundSegement[i].originalFarePrice;
								refundValue[i] = unpayresult.refundSegement[i].refundValue;
								serviceCharge[i] = unpayresult.refundSegement[i].serviceCharge;
								discountReturn[i] = unpayresult.refundSegement[i].discountReturn;
							}
							Intent intent = new Intent();
							intent.setClass(RefundDetailForm.this, RefundForm.class);
							Bundle bd = new Bundle();
							bd.putStringArray("passengerIndex",passengerIndex);
							bd.putStringArray("itineraryIndex",itineraryIndex);
							bd.putDoubleArray("originalFarePrice",originalFarePrice);
							bd.putDoubleArray("refundValue",refundValue);
							bd.putIntArray("serviceCharge",serviceCharge);
							bd.putIntArray("discountReturn",discountReturn);
							// The state-2 path passes null for the split state, ticket number and
							// profile arrays and uses ticketInfo's ticket numbers, unlike the path
							// below.
							bd.putStringArray("ticketnumber", ticketInfo.getTicketNums());
							bd.putString("split", ticketInfo.getSplit());
							bd.putStringArray("splitstate", null);
							bd.putStringArray("splitstateo", null);
							bd.putStringArray("ticNum", null);
							bd.putStringArray("ticId",ticketInfo.getTicketIds());
							bd.putStringArray("delProfile",null);
							bd.putString("SplitStatesOTicNum",ticketInfo.getSplitStatesOTicNum());
							bd.putString("delProfilestr",ticketInfo.getProfileInfo());
							intent.putExtras(bd);
							// upParam travels as an extra, carrying the unPayFlag and isEnabled
							// values copied above.
							intent.putExtra("upParam", upParam);
							startActivity(intent);
						}else{
							// 顯示訊息的Dialog
							showMsg(getString(R.string.pnrrefundtfailedtitle),getString(R.string.pnrrefundtfailed));
						}
					}else if(unpayresult.dataStatus == null){
						showMsg("",getString(R.string.checkrefunderr));
					}else if(unpayresult.dataStatus.equals("000")){
						if(unpayresult.resultCode.equals("011")){
							showMustUpdateDialog();
						}
						if(unpayresult.unPayFlag){
							//判斷訂位資料是否正確
							if(!CheckResult.checkResult(unpayresult)){
								showMsg("",getString(R.string.checkrefunderr));
								return;
							}
							upParam.setUnPayFlag(unpayresult.unPayFlag);
							upParam.setEnabled(unpayresult.isEnabled);
							String[] ticketnumber = new String[unpayresult.refundSegements.length];
							String[] itineraryIndex = new String[unpayresult.refundSegements.length];
							double[] originalFarePrice = new double[unpayresult.refundSegements.length];
							String[] passengerIndex = new String[unpayresult.refundSegements.length];
							double[] refundValue = new double[unpayresult.refundSegements.length];
							int[] serviceCharge = new int[unpayresult.refundSegements.length];
							// This path reads refundSegements, which also carries each segment's
							// ticket number.
							for (int i = 0; i < unpayresult.refundSegements.length; i++) {
								passengerIndex[i] = unpayresult.refundSegements[i].passengerIndex;
								itineraryIndex[i] = unpayresult.refundSegements[i].itineraryIndex;
								ticketnumber[i] = unpayresult.refundSegements[i].ticketnumber;
								originalFarePrice[i] = unpayresult.refundSegements[i].originalFarePrice;
								refundValue[i] = unpayresult.refundSegements[i].refundValue;
								serviceCharge[i] = unpayresult.refundSegements[i].serviceCharge;
							}
							Intent intent = new Intent();
							intent.setClass(RefundDetailForm.this, RefundForm.class);
							Bundle bd = new Bundle();
							if(upParam.getPnrState().equals(
									"2")){
								bd.putIntArray("discountReturn",discountReturn);
							}
							bd.putStringArray("passengerIndex",passengerIndex);
							bd.putStringArray("itineraryIndex",itineraryIndex);
							bd.putDoubleArray("originalFarePrice",originalFarePrice);
							bd.putDoubleArray("refundValue",refundValue);
							bd.putIntArray("serviceCharge",serviceCharge);
							bd.putStringArray("ticketnumber", ticketnumber);
							bd.putString("split", ticketInfo.getSplit());
							bd.putStringArray("splitstate", ticketInfo.getSplitStates());
							bd.putStringArray("splitstateo", ticketInfo.getSplitStates());
							bd.putStringArray("ticNum", ticketInfo.getTicketNums());
							bd.putStringArray("ticId",ticketInfo.getTicketIds());
							bd.putStringArray("delProfile",null);
							bd.putString("SplitStatesOTicNum",ticketInfo.getSplitStatesOTicNum());
							// Split M bookings send the outbound profile string; others send the
							// full profile string.
							if(ticketInfo.getSplit().equals("M")){
								bd.putString("delProfilestr",ticketInfo.getProfileGOInfo());
							}else{
								bd.putString("delProfilestr",ticketInfo.getProfileInfo());
							}
							intent.putExtras(bd);
							intent.putExtra("upParam", upParam);
							startActivity(intent);
						}else{
							// 顯示訊息的Dialog
							showMsg(getString(R.string.pnrrefundtfailedtitle),getString(R.string.pnrrefundtfailed));
						}
					}else if(unpayresult.dataStatus.equals("001")){
						// Split M bookings use dialog 70, which archives from the UnPayParam;
						// others use 55, which accepts either parameter type.
						if(ticketInfo.getSplit().equals("M")){
							showUpdatePnrToHistoryDialog(70,upParam,unpayresult);
						}else{
							showUpdatePnrToHistoryDialog(55,upParam,unpayresult);
						}
					}else if(unpayresult.dataStatus.equals("007")){
						String LastStatus = ticketInfo.getLastStatus();
						if(ticketInfo.getLastStatus().equals("")||ticketInfo.getLastStatus().equals("-")
								||ticketInfo.getLastStatus().equals("0")){
							LastStatus = "2";
						}else if(ticketInfo.getLastStatus().equals("1")){
							LastStatus = "3";
						}
						UpDatePnr.upDatePnrRecordLastStatus(this, actiondate,pnr,LastStatus);
						showDoMsg(57,getString(R.string.transerrs),getString(R.string.gotticketsucc));
					}else if(unpayresult.dataStatus.equals("008")||unpayresult.dataStatus.equals("014")){
						// Split M uses dialog 69, which applies the delivered server record here;
						// others use 59, which re-queries first.
						if(ticketInfo.getSplit().equals("M")){
							showUpdatePnrRecordDialog(69,upParam,unpayresult);
						}else{
							showUpdatePnrRecordDialog(59,upParam,unpayresult);
						}
					}else if(unpayresult.dataStatus.equals("020")){
						MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, unpayresult.dataStatus);
						if(unpayresult.dataStatusMessage!= null){
							if(!unpayresult.dataStatusMessage.equals("")){
								showMsg("", unpayresult.dataStatusMessage);
							}else{
								showMsg(msginfo.Title, msginfo.Msg);
							}
						}else{
							showMsg(msginfo.Title, msginfo.Msg);
						}
					}else{
						MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, unpayresult.dataStatus);
						showMsg(msginfo.Title, msginfo.Msg);
					}
				}else if(unpayresult.resultCode.equals("010")){
					getParamupdate(upParam.IMEI);
				}else if(unpayresult.resultCode.equals("012")){
					showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
				}else {
					MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this, unpayresult.resultCode);
					showMsg(msginfo.Title, msginfo.Msg);
				}
				bConn = true;
			}
		}else if (id == TaskIdInfo.querypnrs) {
			//訂位查詢
			QueryPNRParam querypnrparam = (QueryPNRParam) param;
			TransResult querypnrresult = (TransResult)querypnrs.getResult();
			if(!CheckResult.checkCode(querypnrresult)){
				showMsg("",getString(R.string.checkpnrerr));
			}else{
				if(querypnrresult.resultCode.equals("100") || querypnrresult.resultCode.equals("011")){
					if(querypnrresult.dataStatus == null){
						showMsg("",getString(R.string.checkpnrerr));
						return;
					}else if(querypnrresult.dataStatus.equals("000")){
						//判斷訂位資料是否正確
						if(!CheckResult.checkResult(querypnrresult)){
							showMsg("",getString(R.string.checkpnrerr));
							return;
						}
						if(querypnrresult.resultCode.equals("011")){
							showMustUpdateDialog();
						}
						// The calendar entries are cleared and the local record rewritten only
						// when some ticket's split state differs from the stored one; an unchanged
						// booking gets no further action here.
						if(checkTicStatus(querypnrresult.tickets)){
							DeleteCal();
							UpDatePnr.updatePnrRecord008(this, querypnrresult,querypnrparam.getSplit(),querypnrparam.IMEI);	
							// If something is still refundable, the detail view is rebuilt from
							// storage, reminders are re-added for its new state, and this form
							// restarts itself.
							if(canRefund(querypnrresult,ticketInfo.getTicketNums(),ticketInfo.getSplitStates())){
								ticketInfo = new CMPticketDetailInfo(this,querypnrparam.getPnr(),querypnrparam.getActionDate(),iDisplayWidth);
								NewPnrState = ticketInfo.getPnrState();
								if(NewPnrState.equals("0")){
									// State 0 re-adds the pay reminder only when PayFlag is set
									// and checkTime finds room; toPayMins sets CalEventMins before
									// the stored minutes string is built.
									if(PayFlag&&checkTime()){
										UpTicketCalID(CalendarEvent.insertCalendar(this, getPayCalendarTitles(), getPayCalendarContext(), 
												FieldRegular.StrDtToCalendar(getDateToMM(ticketInfo.getPayHoldLimitvalue()).replace("/", "").
														replace(":", "").replace(" ", "")),// 開始時間
												toPayMins(PayTime+1),calendarURL,calendarEventURL,calendarReminderURL),""+CalEventMins,ticketInfo.getGoTrainNo());
									}
								}else if(NewPnrState.equals("2")||NewPnrState.equals("4")||NewPnrState.equals("6")){
									// Travel reminders need checkRemier, GoFlag, and enough time
									// before at least one leg.
									if(checkRemier()&&GoFlag&&(checkGoGoTime()||checkGoComeTime())){
										InsertCal();
									}
								}
								Intent intent = new Intent();
								intent.setClass(RefundDetailForm.this, RefundDetailForm.class);
								Bundle bd = new Bundle();
								bd.putString("pnr"   , pnr);
								bd.putString("actiondate"  , actiondate);
								intent.putExtras(bd);
								startActivity(intent);
								finish();
								// isref stops the tail of this branch from re-enabling bConn on
								// the instance being finished.
								isref = true;
							}else{
								// When nothing is refundable, the new server state is written into
								// the parameters before dialog 55 archives the booking.
								querypnrparam.setPnrState(querypnrresult.pnrRecord.pnrState);
								showNoRefundToHistoryDialog(55,querypnrparam,querypnrresult);	
							}}
					}else if(querypnrresult.dataStatus.equals("001")){
						showUpdatePnrToHistoryDialog(55,querypnrparam,querypnrresult);
					}else if(querypnrresult.dataStatus.equals("007")){
						String LastStatus = ticketInfo.getLastStatus();
						if(ticketInfo.getLastStatus().equals("")||ticketInfo.getLastStatus().equals("-")
										||ticketInfo.getLastStatus().equals("0")){
									LastStatus = "2";
						}else if(ticketInfo.getLastStatus().equals("1")){
									LastStatus = "3";
						}
						UpDatePnr.upDatePnrRecordLastStatus(this, actiondate,pnr,LastStatus);
						Intent intent = new Intent();
						Bundle bd = new Bundle();
						intent.setClass(RefundDetailForm.this, RefundDetailForm.class);
						bd.putString("pnr"   , pnr);
						bd.putString("actiondate"  , actiondate);
						intent.putExtras(bd);
						startActivity(intent);
						finish();
						isref = true;
					}else if(querypnrresult.dataStatus.equals("008")||querypnrresult.dataStatus.equals("014")){
						// The detail is loaded first so DeleteCal removes the stored events and
						// the update uses the stored ticket numbers and split states; it is loaded
						// again afterwards so canRefund and the reminders see the rewritten
						// record.
						ticketInfo = new CMPticketDetailInfo(this,querypnrparam.getPnr(),querypnrparam.getActionDate(),iDisplayWidth);
						DeleteCal();
						UpDatePnr.updatePnrRecord008(this, querypnrresult,ticketInfo.getTicketNums(),ticketInfo.getSplitStates(),ticketInfo.getSplit(),ticketInfo.getBookingDateTime(),
								ticketInfo.getTrainInterval(),querypnrparam.IMEI);
						ticketInfo = new CMPticketDetailInfo(this,querypnrparam.getPnr(),querypnrparam.getActionDate(),iDisplayWidth);
						if(canRefund(querypnrresult,ticketInfo.getTicketNums(),ticketInfo.getSplitStates())){
							NewPnrState = ticketInfo.getPnrState();
							if(NewPnrState.equals("0")){
								if(PayFlag&&checkTime()){
									UpTicketCalID(CalendarEvent.insertCalendar(this, getPayCalendarTitles(), getPayCalendarContext(), 
											FieldRegular.StrDtToCalendar(getDateToMM(ticketInfo.getPayHoldLimitvalue()).replace("/", "").
													replace(":", "").replace(" ", "")),// 開始時間
											toPayMins(PayTime+1),calendarURL,calendarEventURL,calendarReminderURL),""+CalEventMins,ticketInfo.getGoTrainNo());
								}
							}else if(NewPnrState.equals("2")||NewPnrState.equals("4")||NewPnrState.equals("6")){
								if(checkRemier()&&GoFlag&&(checkGoGoTime()||checkGoComeTime())){
									InsertCal();
								}
							}
							Intent intent = new Intent();
							Bundle bd = new Bundle();
							intent.setClass(RefundDetailForm.this, RefundDetailForm.class);
							bd.putString("pnr"   , pnr);
							bd.putString("actiondate"  , actiondate);
							intent.putExtras(bd);
							startActivity(intent);
							finish();
							isref = true;
						}else{
							showNoRefundToHistoryDialog(55,querypnrparam,querypnrresult);	
						}
						
					}else if(querypnrresult.dataStatus.equals("020")){
						MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, querypnrresult.dataStatus);
						if(querypnrresult.dataStatusMessage!= null){
							if(!querypnrresult.dataStatusMessage.equals("")){
								showMsg("", querypnrresult.dataStatusMessage);
							}else{
								showMsg(msginfo.Title, msginfo.Msg);
							}
						}else{
							showMsg(msginfo.Title, msginfo.Msg);
						}
					}else{
						MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, querypnrresult.dataStatus);
						showMsg(msginfo.Title, msginfo.Msg);
					}
				}else if(querypnrresult.resultCode.equals("010")){
					getParamupdate(querypnrparam.IMEI);
				}else if(querypnrresult.resultCode.equals("012")){
					showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
				}else{
					MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this, querypnrresult.resultCode);
					showMsg(msginfo.Title, msginfo.Msg);
				}
				if(!isref){
					bConn = true;
				}
			}
		}else if (id == TaskIdInfo.paramupdate){
			//參數更新
			SyncParameterResult syncParametergenResult = (SyncParameterResult) paramupdate.getResult();
			// Server parameters are saved only for result code 100, and the return value of
			// UpDateSyncParameter picks the success or failure message; 102 shows the busy message
			// instead.
			if(!CheckResult.checkResult(syncParametergenResult)){
				// 顯示訊息的Dialog
				showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
			}else{
				if(syncParametergenResult.resultCode.equals("100")){
					if(UpDateSyncParameter.upDateSyncParameter(this, syncParametergenResult)){
						// 顯示訊息的Dialog
						showMsg(getString(R.string.paramupdatesucctitle),getString(R.string.paramupdatesucc));
					}else{
						// 顯示訊息的Dialog
						showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
					}
				}else if(syncParametergenResult.resultCode.equals("102")){
					showMsg(getString(R.string.pnrstatustitle020),getString(R.string.systembusy));
				}else{
					// 顯示訊息的Dialog
					showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
				}
				bConn = true;
			}
		}
	}
	
	private boolean checkRemier() {
		// False only for a state-6, split-M booking with no split state 'G'; any other booking may
		// get travel reminders.
		if(!ticketInfo.getPnrState().equals("6")||
				!ticketInfo.getSplit().equals("M")||checkState()){
			return true;
		}else{
			return false;
		}
	}

	private boolean checkState() {
		// True when any stored split state is 'G'; a null array counts as none.
		if(ticketInfo.getSplitStates()!= null){
			for(int i=0;i<ticketInfo.getSplitStates().length;i++){
				if(ticketInfo.getSplitStates()[i].equals("G")){
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean canRefund(TransResult result,String[] ticNum,String[] splitState) {
		// Only a state-6 booking split other than '-' is restricted. It is refundable when a
		// server ticket matching a local ticket number has split state G or A. If the server
		// leaves that state null, empty or '-', the local state at the same index decides instead.
		// Example: local numbers [p, q] with local states [X, G] and server ticket q with state
		// '-' return true through the local G.
		if(result.pnrRecord.pnrState.equals("6") &&
				!result.pnrRecord.split.equals("-")){
			for(int i=0;i<result.tickets.length;i++){
				for(int j=0;j<ticNum.length;j++){
					if(result.tickets[i].ticketNum.equals(ticNum[j])){
						if(result.tickets[i].splitState != null && !result.tickets[i].splitState.equals("") && !result.tickets[i].splitState.equals("-")){
							if(result.tickets[i].splitState.equals("G") || result.tickets[i].splitState.equals("A")){
								return true;
							}
						}else{
							// splitState is indexed with the ticket-number index, so both arrays
							// need the same length.
							if(splitState[j].equals("G")|| splitState[j].equals("A")){
								return true;
							}
						}
					}
				}
			}
			return false;
		}else{
			return true;
		}
	}
	private boolean canRefund(UnpayResult result,String[] ticNum,String[] splitState) {
		// Same rule as the TransResult version, but every state-6 record is checked whatever its
		// split flag.
		if(result.pnrRecord.pnrState.equals("6")){
			for(int i=0;i<result.tickets.length;i++){
				for(int j=0;j<ticNum.length;j++){
					if(result.tickets[i].ticketNum.equals(ticNum[j])){
						if(result.tickets[i].splitState != null && !result.tickets[i].splitState.equals("") && !result.tickets[i].splitState.equals("-")){
							if(result.tickets[i].splitState.equals("G") || result.tickets[i].splitState.equals("A")){
								return true;
							}
						}else{
							if(splitState[j].equals("G")|| splitState[j].equals("A")){
								return true;
							}
						}
					}
				}
			}
			return false;
		}else{
			return true;
		}
	}
	private boolean checkTicStatus(Ticket[] ticket) {
		// Compares stored split states with the server tickets by position and returns true at the
		// first difference; a null stored array returns false. Example: stored [G, G] against
		// server [G, A] returns true. The server array must be at least as long as the stored one.
		if(ticketInfo.getSplitStates()!= null){
			for(int i=0;i<ticketInfo.getSplitStates().length;i++){
				if(!ticketInfo.getSplitStates()[i].equals(ticket[i].splitState)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 跳轉到取消訂位頁面
	 */
	private void goCancelBookingForm(QueryPNRParam querypnrparam){
		// The query parameters travel as the querypnrparam extra.
		Intent intent = new Intent();
		intent.setClass(RefundDetailForm.this, CancelBookingForm.class);
		intent.putExtra("querypnrparam", querypnrparam);
		startActivity(intent);
	}

	private void showNoRefundToHistoryDialog(int dialogid,Object param1,Object Param2){
		// The dialog id and both parameter objects are handed to ShowMsgDialog so onDone receives
		// them back when the single OK button is pressed.
		new ShowMsgDialog (this,
				this,dialogid, param1,Param2, iDisplayWidth, 3,
				getString(R.string.plsnotetitle),
				getString(R.string.norefundmsg),
				"",
				getString(R.string.ok));
	}
	private void showUpdatePnrToHistoryDialog(int dialogid,Object param1,Object Param2){
		new ShowMsgDialog (this,
				this,dialogid, param1,Param2, iDisplayWidth, 3,
				getString(R.string.norecord),
				getString(R.string.insertagain),
				"",
				getString(R.string.ok));
	}
	private void showUpdatePnrRecordDialog(int dialogid,Object param1,Object param2){
		// Offers cancel and update; update reaches onDone with the id (59 or 69) and the request
		// and result objects, and cancel reaches onCancel.
		new ShowMsgDialog (this,
				this,dialogid,param1,param2, iDisplayWidth, 0,
				getString(R.string.pnrupdatetitle),
				getString(R.string.pnrupdate),
				getString(R.string.cancel),
				getString(R.string.update));
	}
	private void showMsg(String title,String msg){

		// Uses dialog id 0 with only the left OK button, and onDone has no branch for id 0.
		new ShowMsgDialog (this,
				this,0,null,null, iDisplayWidth,
				0,
				title,	msg,
				getString(R.string.ok),	"");
	}
	private void showDoMsg(int dialogid,String title,String msg){

		// Shows only the right OK button, and the given id selects the matching onDone branch.
		new ShowMsgDialog (this,
				this,dialogid,null,null, iDisplayWidth,
				0,
				title,	msg,
				"",	getString(R.string.ok));
	}
	private void showMustUpdateDialog() {
		// Skipped once ConfInfo.bMustUpDateApp is set, which onDone(51) does, so later calls
		// return at once.
		if(!ConfInfo.bMustUpDateApp){
			// The prompt is built on a new thread with its own looper while the calling thread
			// blocks below.
			new Thread() {
				public void run() {
					// Looper.prepare() gives this worker thread a message queue so the dialog can
					// be built here; Looper.loop() keeps the thread serving it until onDone(51) quits it.
					Looper.prepare();
					updateLooper = Looper.myLooper();
					showDoMsg(51,getString(R.string.plsupdatetitle),getString(R.string.plsupdatepropose));
					Looper.loop();
				}
			}.start();
			// The calling thread then waits on Lock until onDone(51) notifies it, so the
			// onFinished code after the prompt resumes only after confirmation; an interrupt ends
			// the wait early.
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
	 * 執行參數更新
	 * @param param
	 */
	private void getParamupdate(QueryPNRParam param){
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner (this);
		paramupdate.runTask (this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing),param);
	}
	/**
	 * 執行參數更新
	 * @param imei
	 */
	private void getParamupdate(String imei){
		// Starts TaskIdInfo.paramupdate with the IMEI string as its argument, which onRun casts
		// back to String.
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner (this);
		paramupdate.runTask (this,TaskIdInfo.paramupdate, getString(R.string.paramupdateing),imei);
	}
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK, the event ids and lead minutes chosen in a reminder form are written into
		// ticketInfo, and checkTitleBtn recomputes the button. State 0 returns one 'Ids' value;
		// other states return 'goIds' and, for round trips, 'comeIds', both with the same minutes.
		if(resultCode==RESULT_OK){
			if(ticketInfo.getPnrState().equals("0")){
				ticketInfo.setGoCalEventId(data.getExtras().getString("Ids"));
				ticketInfo.setGoCalEventMins(data.getExtras().getInt("Mins"));
				checkTitleBtn(); 
			}else{
				int mins = data.getExtras().getInt("Mins");
				ticketInfo.setGoCalEventId(data.getExtras().getString("goIds"));
				ticketInfo.setGoCalEventMins(mins);
				if(ticketInfo.getRoundTrip().equals("1")){
					ticketInfo.setComeCalEventId(data.getExtras().getString("comeIds"));
					ticketInfo.setComeCalEventMins(mins);
				}
				checkTitleBtn(); 
			}
		}else if (requestCode == 5){
			
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			intent.setClass(RefundDetailForm.this, RefundDetailForm.class);
			bd.putString("pnr"   , pnr);
			bd.putString("actiondate"  , actiondate);
			intent.putExtras(bd);
			startActivity(intent);
			finish();
		}
	}
	private boolean checkTime() {
		// Tells whether a pay reminder PayTime hours ahead still fits. Example with the 30-minute
		// deadline: PayTime 2 and departure 5 hours away give a limit of now plus 1 h 30 min plus
		// 2 h, which is 3 h 30 min and before departure, so true.
		if(ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))||
				ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))){
			Calendar goDateTime = FieldRegular.StrDtToCalendar(
					ticketInfo.getGoDEPDate().replace("/", "") +
					ticketInfo.getGoDEPTime().replace(":", ""));
			Calendar nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR,1);
			nowDateTimeMore1.add(Calendar.MINUTE,30);
			if(goDateTime != null && nowDateTimeMore1 != null &&
					!goDateTime.before(nowDateTimeMore1)){
				nowDateTimeMore1.add(Calendar.HOUR,PayTime);
				if(!goDateTime.before(nowDateTimeMore1)){
					return true; 
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			// Otherwise the target is the deadline date at 0000 plus 24 hours, with a one-hour
			// margin before adding PayTime.
			Calendar cal  = FieldRegular.StrDtToCalendar(ticketInfo.getPayHoldLimitvalue().replace("/", "") + "0000");
			cal.add(Calendar.HOUR, 24);
			Calendar nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR,1);
			if(cal != null && nowDateTimeMore1 != null &&
					!cal.before(nowDateTimeMore1)){
				nowDateTimeMore1.add(Calendar.HOUR,PayTime);
				if(!cal.before(nowDateTimeMore1)){
					return true; 
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
	}
	
	private boolean checkGoComeTime() {
		// Round trips only: the return departure must be at least now plus one hour plus GoTime
		// hours, and one-way bookings give false.
		if(ticketInfo.getRoundTrip().equals("1")){
			Calendar cal  =FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "") +
				ticketInfo.getComeDEPTime().replace(":", ""));
			Calendar nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR,1);
			if(cal != null && nowDateTimeMore1 != null &&
					!cal.before(nowDateTimeMore1)){
				nowDateTimeMore1.add(Calendar.HOUR,GoTime);
				if(!cal.before(nowDateTimeMore1)){
					return true; 
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	private boolean checkGoGoTime() {
		// Same test for the outbound departure; GoTime 2, for example, needs departure at least
		// three hours from now.
		Calendar cal  = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "") +
				ticketInfo.getGoDEPTime().replace(":", ""));
		Calendar nowDateTimeMore1 = Calendar.getInstance();
		nowDateTimeMore1.add(Calendar.HOUR,1);
		if(cal != null && nowDateTimeMore1 != null &&
				!cal.before(nowDateTimeMore1)){
			nowDateTimeMore1.add(Calendar.HOUR,GoTime);
			if(!cal.before(nowDateTimeMore1)){
				return true; 
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	/**
	 * Hours from d2 to d1, rounded up. Example: 5,400,000 ms is 5400 s, and 5400 % 3600 = 1800, so
	 * the result is 5400 / 3600 + 1 = 2; exactly 7200 s gives 2.
	 */
	private long getDateDifferent(Date d1, Date d2) {

		return 
				(d1.getTime() - d2.getTime()) / (1000) % (3600) == 0
				?(d1.getTime() - d2.getTime()) / (1000) / (3600)
						:(d1.getTime() - d2.getTime()) / (1000) / (3600) + 1;
	}
	private void InsertCal() {
		// Adds travel reminders for the current ticketInfo and saves each new event id and lead
		// time with its train. Bookings that are not state 6, and state 6 with split '-', get the
		// outbound event only if checkGoGoTime passes (otherwise its ids reset to 0) and a return
		// event for any round trip. Other state-6 bookings add a leg only when its split state is
		// G.
		if(ticketInfo.getPnrState().equals("6")){
			if(ticketInfo.getSplit().equals("-")){
				// 取得去程時間的Mins
				if(checkGoGoTime()){
					// The insertCalendar argument is evaluated first, so toGoMins has already set
					// CalEventMins before its string is built. Example: GoTime 2 gives a lead of 3
					// hours, or 180 minutes.
					UpTicketCalID(CalendarEvent
							.insertCalendar(this, 
									getCalendarTitles(),
									getGoCalendarContext(), 
									FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "") +
											ticketInfo.getGoDEPTime().replace(":", "")),// 開始時間
											FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "") +
													ticketInfo.getGoArrivalTime().replace(":", "")), // 結束時間
													toGoMins(GoTime+1),
													calendarURL,calendarEventURL,calendarReminderURL),""+CalEventMins,ticketInfo.getGoTrainNo());
				}else{
					UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
				}
				if(ticketInfo.getRoundTrip().equals("1")){
					UpTicketCalID(CalendarEvent
							.insertCalendar(this, 
									getCalendarTitles(),
									getComeCalendarContext(), 
									FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "") +
											ticketInfo.getComeDEPTime().replace(":", "")),// 開始時間
											FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "") +
													ticketInfo.getComeArrivalTime().replace(":", "")), // 結束時間
													toGoMins(GoTime+1),
													calendarURL,calendarEventURL,calendarReminderURL),""+CalEventMins,ticketInfo.getComeTrainNo());
				}
			}else{
				if(checkGoGoTime()&&ticketInfo.isGoSplitStatesG()){
					// 取得去程時間的Mins
					
					UpTicketCalID(CalendarEvent
							.insertCalendar(this, 
									getCalendarTitles(),
									getGoCalendarContext(), 
									FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "") +
											ticketInfo.getGoDEPTime().replace(":", "")),// 開始時間
											FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "") +
													ticketInfo.getGoArrivalTime().replace(":", "")), // 結束時間
													toGoMins(GoTime+1),
													calendarURL,calendarEventURL,calendarReminderURL),""+CalEventMins,ticketInfo.getGoTrainNo());
				}else{
					UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
				}
				if(ticketInfo.getRoundTrip().equals("1")&& ticketInfo.isComeSplitStatesG()){
					UpTicketCalID(CalendarEvent
							.insertCalendar(this, 
									getCalendarTitles(),
									getComeCalendarContext(), 
									FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "") +
											ticketInfo.getComeDEPTime().replace(":", "")),// 開始時間
											FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "") +
													ticketInfo.getComeArrivalTime().replace(":", "")), // 結束時間
													toGoMins(GoTime+1),
													calendarURL,calendarEventURL,calendarReminderURL),""+CalEventMins,ticketInfo.getComeTrainNo());
				}
			}
		}else{
			if(checkGoGoTime()){
				// 取得去程時間的Mins
				UpTicketCalID(CalendarEvent
						.insertCalendar(this, 
								getCalendarTitles(),
								getGoCalendarContext(), 
								FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "") +
										ticketInfo.getGoDEPTime().replace(":", "")),// 開始時間
										FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "") +
												ticketInfo.getGoArrivalTime().replace(":", "")), // 結束時間
												toGoMins(GoTime+1),
												calendarURL,calendarEventURL,calendarReminderURL),""+CalEventMins,ticketInfo.getGoTrainNo());
			}else{
				UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
			}
			if(ticketInfo.getRoundTrip().equals("1")){
				UpTicketCalID(CalendarEvent
						.insertCalendar(this, 
								getCalendarTitles(),
								getComeCalendarContext(), 
								FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "") +
										ticketInfo.getComeDEPTime().replace(":", "")),// 開始時間
										FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "") +
												ticketInfo.getComeArrivalTime().replace(":", "")), // 結束時間
												toGoMins(GoTime+1),
												calendarURL,calendarEventURL,calendarReminderURL),""+CalEventMins,ticketInfo.getComeTrainNo());
			}
		}
	}
	private String getGoCalendarContext() {
		// Fills the calendartitle2 template. @datestationtime must be replaced before @date
		// because @date is its prefix, and substring(5) drops the first five characters of the
		// departure date.
		return getString(R.string.calendartitle2).replace("@pnr", ticketInfo.getPnr())
			.replace("@datestationtime", ticketInfo.getGoDEPDate().substring(5)+" "+
			ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc()
			+" "+ticketInfo.getGoDEPTime())
			.replace("@date", ticketInfo.getGoDEPDate().substring(5))
			.replace("@stationen", ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione())
			.replace("@time", ticketInfo.getGoDEPTime());
	}
	private String getComeCalendarContext() {
		// One-way bookings get an empty text; round trips fill the same template with the return
		// leg and this form's pnr.
		if(ticketInfo.getRoundTrip().equals("1")){
			return getString(R.string.calendartitle2).replace("@pnr", pnr)
				.replace("@datestationtime", ticketInfo.getComeDEPDate().substring(5)+" "+
				ticketInfo.getComeDEPStationc()+"-"+ticketInfo.getComeArrivalStationc()
				+" "+ticketInfo.getComeDEPTime())
				.replace("@date", ticketInfo.getComeDEPDate().substring(5))
				.replace("@stationen", ticketInfo.getComeDEPStatione()+"-"+ticketInfo.getComeArrivalStatione())
				.replace("@time", ticketInfo.getComeDEPTime());
		}else{
			return "";
		}
	}
	private String getCalendarTitles() {
		return getString(R.string.calendartitles2).replace("@pnr", ticketInfo.getPnr());
	}
	private String getPayCalendarTitles() {
		// One-way and round-trip bookings use different title templates, each with @pnr filled in.
		if(ticketInfo.getRoundTrip().equals("0")){
			return getString(R.string.calendartitles0).replace("@pnr", pnr);
		}else{
			return getString(R.string.calendartitles1).replace("@pnr", pnr);
		}
	}
	private String getPayCalendarContext() {
		
		// Round trips use numbered placeholders; as above, each longer @datestation key is
		// replaced before its @date prefix.
		if(ticketInfo.getRoundTrip().equals("0")){
			return getString(R.string.calendartitle0).replace("@pnr", pnr)
				.replace("@datestation", ticketInfo.getGoDEPDate().substring(5)+
				ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc())
				.replace("@date", ticketInfo.getGoDEPDate().substring(5))
				.replace("@stationen", ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione())
				;
		}else{
			return getString(R.string.calendartitle1).replace("@pnr", pnr)
				.replace("@datestation1", ticketInfo.getGoDEPDate().substring(5)+" "+
					ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc()+" ")
				.replace("@datestation2", ticketInfo.getComeDEPDate().substring(5)+" "+
						ticketInfo.getComeDEPStationc()+"-"+ticketInfo.getComeArrivalStationc()+" ")
				.replace("@date1", ticketInfo.getGoDEPDate().substring(5))
				.replace("@stationen1", ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione())
				.replace("@date2", ticketInfo.getComeDEPDate().substring(5))
				.replace("@stationen2", ticketInfo.getComeDEPStatione()+"-"+ticketInfo.getComeArrivalStatione())
				;
		}
	}
	protected void DeleteCal() {
		// Removes the outbound event, and the return event for round trips, then resets their
		// stored ids and minutes to 0; an id that is not numeric makes parseInt throw.
		CalendarEvent.DeleteCalendarEvent(this,calendarEventURL,Integer.parseInt(ticketInfo.getGoCalEventId()));
		UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
		if(ticketInfo.getRoundTrip().equals("1")){
			CalendarEvent.DeleteCalendarEvent(this,calendarEventURL,Integer.parseInt(ticketInfo.getComeCalEventId()));
			UpTicketCalID("0","0",ticketInfo.getComeTrainNo());
		}
	}
	/**
	 * 將GoTime轉為Mins
	 * @param mthGoTime
	 * @return int	
	 */
	private int toGoMins(int mthGoTime){

		// Also stores the result in CalEventMins, which callers then save as the lead time.
		return CalEventMins = mthGoTime * 60;
	}
	private int toPayMins(int payTime) {
		// With the 30-minute deadline the lead is whole hours; otherwise it is one minute less, so
		// payTime 3 gives 180 or 179.
		if(ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))||
				ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))){
			return CalEventMins = payTime * 60;
		}else{
			return CalEventMins = payTime * 60 - 1;
		}
	}
	/**
	 * pnr更新行事曆編號及行事曆提前提醒時間
	 * @param calID
	 * @param calMins
	 * @param trainNo
	 * @return boolean	
	 */
	private boolean UpTicketCalID(String calID,String calMins,String trainNo){
		// Writes only when a Ticketing row exists for this action date, pnr and train; a missing
		// row is skipped, the table is closed either way, and the method returns true.
		Ticketing tbTicketing = new Ticketing(this);
		if(tbTicketing.loadbyTrainNo(ticketInfo.getActionDate(),ticketInfo.getPnr(),trainNo )){
			tbTicketing.CalEventId = calID;
			tbTicketing.CalEventMins = calMins;
			tbTicketing.update(ticketInfo.getActionDate(),ticketInfo.getPnr(),trainNo);
		}
		tbTicketing.close();
		return true;
	}
	@Override
	public void onDone(int id,Object param,Object param2) {
		// Dialog 50 opens the app's market page and falls back to a web address when the market
		// intent cannot be started.
		if(id == 50){
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
				startActivity(intent);
			}catch (Exception e) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
				startActivity(intent);
			}
		}else if(id == 51){
			// Setting the flag makes later update prompts skip; notify releases the thread waiting
			// in showMustUpdateDialog, and quitting the looper ends the prompt's worker thread.
			ConfInfo.bMustUpDateApp = true;
			synchronized (Lock) {
				Lock.notify();
			}
			if(updateLooper != null){
				updateLooper.quit();
				updateLooper = null;
			}
		}else if(id == 55){
			// Dialog 55 can carry either parameter type depending on which result led to it; the
			// booking is archived, its calendar events are removed, and the refund list opens.
			if (param instanceof UnPayParam) UpDatePnr.updatePnrRecordArchive(this, (UnPayParam) param);
			else UpDatePnr.updatePnrRecordArchive(this, (QueryPNRParam) param);
			DeleteCal();
			Intent intent = new Intent();
			intent.setClass(RefundDetailForm.this, PNRUpDateRefundListForm.class);
			Bundle bd = new Bundle();
			bd.putInt("iUpDateRefund", 1);
			intent.putExtras(bd);
			startActivity(intent);
		}else if(id == 57){
			// Dialog 57 reloads this form for the same pnr and action date after the last status
			// was saved.
			Intent intent = new Intent();
			intent.setClass(RefundDetailForm.this, RefundDetailForm.class);
			Bundle bd = new Bundle();
			bd.putString("pnr", pnr);
			bd.putString("actiondate", actiondate);
			intent.putExtras(bd);
			startActivity(intent);
			finish();
		}else if(id == 70){
			// Dialog 70 archives from the refund request, removes calendar events and opens the
			// refund list.
			UnPayParam querypnrparam = (UnPayParam) param;
			UpDatePnr.updatePnrRecordArchive(this, querypnrparam);
			DeleteCal();
			Intent intent = new Intent();
			intent.setClass(RefundDetailForm.this, PNRUpDateRefundListForm.class);
			Bundle bd = new Bundle();
			bd.putInt("iUpDateRefund", 1);
			intent.putExtras(bd);
			startActivity(intent);
		}else if(id == 59){
			// Dialog 59 re-queries under id 37 with the same fields as the update button.
			QueryPNRParam querypnrparam = new QueryPNRParam(IMEI);
			querypnrparam.setPnr(pnr);
			querypnrparam.setActionDate(ticketInfo.getActionDate());
			querypnrparam.setPnrState(ticketInfo.getPnrState());
			querypnrparam.setSplit(ticketInfo.getSplit());
			querypnrparam.setIdentifyId(ticketInfo.getContactId());
			querypnrparam.setTotalPrice(ticketInfo.getTotalTicketPrice());
			querypnrparam.setProfile0(ticketInfo.getProfile0());
			querypnrparam.setProfile1(ticketInfo.getProfile1());
			querypnrparam.setProfile3(ticketInfo.getProfile3());
			querypnrparam.setProfile7(ticketInfo.getProfile7());
			querypnrparam.setAllticketId(ticketInfo.getTicketId());
			queryPNR(37,querypnrparam);
		}else if(id == 69){
			// Applies the server record delivered with dialog 69. Old and new states are kept for
			// dialog 66, calendar events are cleared and the local record is rewritten. If the
			// booking is still refundable, reminders are re-added for the new state; otherwise
			// dialog 70 archives it.
			UnPayParam unpayparam = (UnPayParam) param;
			UnpayResult querypnrresult =(UnpayResult) param2;
			OldPnrState = unpayparam.getPnrState();
			NewPnrState = querypnrresult.pnrRecord.pnrState;
			DeleteCal();
			UpDatePnr.updatePnrRecord008(this, querypnrresult,ticketInfo.getTicketNums(),ticketInfo.getSplitStates(),
					ticketInfo.getSplit(),ticketInfo.getBookingDateTime(),
					ticketInfo.getTrainInterval(),unpayparam.IMEI);
			if(canRefund(querypnrresult,ticketInfo.getTicketNums(),ticketInfo.getSplitStates())){
				ticketInfo = new CMPticketDetailInfo(this,unpayparam.getPnr(),unpayparam.getActionDate(),iDisplayWidth);
				String msg = getString(R.string.u008ok);
				if(NewPnrState.equals("0")){
					if(PayFlag&&checkTime()){
						// @@ becomes PayTime + 1, the same hour count passed to toPayMins.
						msg = getString(R.string.u008okpaywarning).replace("@@", ""+(PayTime+1));
						UpTicketCalID(CalendarEvent.insertCalendar(this, getPayCalendarTitles(), getPayCalendarContext(), 
								FieldRegular.StrDtToCalendar(getDateToMM(ticketInfo.getPayHoldLimitvalue()).replace("/", "").
										replace(":", "").replace(" ", "")),// 開始時間
								toPayMins(PayTime+1),calendarURL,calendarEventURL,calendarReminderURL),""+CalEventMins,ticketInfo.getGoTrainNo());
					}
				}else if(NewPnrState.equals("2")||NewPnrState.equals("4")||NewPnrState.equals("6")){
					if(GoFlag&&(checkGoGoTime()||checkGoComeTime())){
						msg = getString(R.string.u008okgowarning).replace("@@", ""+(GoTime+1));
						InsertCal(); 
					}
				}
				new ShowMsgDialog (this,
						this,66, null,null, iDisplayWidth, 0,
						"",
						msg,
						"",
						getString(R.string.ok));
			}else{
				showUpdatePnrToHistoryDialog(70,unpayparam,querypnrresult);	
			}
		}else if(id == 66){
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			// Dialog 66: an unchanged state reloads this form, state 2 or 6 goes to the unpaid
			// list with iUnPaidGet 1, and state 4 goes to the welcome form.
			if(OldPnrState.equals(NewPnrState)){
				intent.setClass(RefundDetailForm.this, RefundDetailForm.class);
				bd.putString("pnr"   , pnr);
				bd.putString("actiondate"  , actiondate);
				intent.putExtras(bd);
				startActivity(intent);
				finish();
			}else{
				if(NewPnrState.equals("2")){
					intent.setClass(RefundDetailForm.this, UnPaidGetListForm.class);
					bd.putInt("iUnPaidGet", 1);
				}else if(NewPnrState.equals("4")){
					intent.setClass(RefundDetailForm.this, WelcomeForm.class);
				}else if(NewPnrState.equals("6")){
					intent.setClass(RefundDetailForm.this, UnPaidGetListForm.class);
					bd.putInt("iUnPaidGet", 1);
				}
				intent.putExtras(bd);
				startActivity(intent);
				finish();
			}
		
		}
	}
}
