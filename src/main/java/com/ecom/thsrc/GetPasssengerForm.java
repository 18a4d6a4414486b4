/*
 * Drives the screen where a passenger confirms collecting a booked ticket. The confirm button
 * starts the updateticket task with the UpdateTicketParam passed in the intent. onFinished then
 * sorts the result code and data status into dialogs, stores the record and adds calendar events.
 * Dialog ids chosen there come back through onDone and onCancel to pick the next screen. The bConn
 * flag stops a second request while one is running. A private Looper thread and the Lock monitor
 * make showMustUpdateDialog wait until dialog 51 is confirmed.
 */
package com.ecom.thsrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.database.Notify;
import com.android.database.Parameter;
import com.android.database.Ticketing;
import com.android.database.UpDatePnr;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYtYmYbb;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ResultCodeInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPticketDetailInfo;
import com.android.ui.ShowMsgDialog;
import com.android.util.CalendarEvent;
import com.android.util.CheckResult;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.MsgParam;
import com.android.valueobj.UpdateTicketParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.TransResult;

import java.util.Calendar;
import java.util.Date;

public class GetPasssengerForm extends ActivityExYtYmYbb implements IDialogAction,ITaskListener,GcmInterface{

	/**
	 * Taken from the intent in onCreate; pnr and actiondate are copied from it and reused as the
	 * keys for local ticket rows.
	 */
	private UpdateTicketParam updateticketParam;
	/**
	 * Device id, or ANDROID_ID when the telephony id is empty; it is only read in onCreate, and
	 * the request uses the IMEI inside updateticketParam instead.
	 */
	private String IMEI = "";
	private String pnr = "";
	private String actiondate = "";
	/**
	 * Hours to departure set by checkHour: rounded up, capped at 24, zero when departure is within
	 * an hour.
	 */
	private int sHours = 0;
	/**
	 * Reminder lead time in minutes, written by toMins and read right after it in InsertCal.
	 */
	private int CalEventMins = 0;
	private String goCalEventId;
	private String comeCalEventId;
	private CMPticketDetailInfo ticketInfo;
	/**
	 * Profile sent as the last argument of getTicket; the done listener sets it before the task
	 * starts.
	 */
	private String mPro = "F";
	private Context context;
	private LinearLayout tdbg;
	private SimpleTask updateticket;
	private SimpleTask paramupdate;
	/**
	 * Monitor that showMustUpdateDialog waits on and onDone(51) notifies.
	 */
	private Object Lock = new Object();
	/**
	 * Looper of the helper thread that shows dialog 51; it is volatile because that thread sets it
	 * and onDone quits it.
	 */
	private volatile Looper mustUpdateLooper;
	private int iUnPaidGet = 0;
	private int iMenuBarAt = 3;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context= this;
		
		setBtnStatus(false, false);
		setTitle(getString(R.string.gettitle), 22, Color.WHITE);			
		setDownLeftBtnText(getString(R.string.canceltic), 18, Color.WHITE);
		
		setDownRightBtnText(getString(R.string.gettitle),18, Color.WHITE);

		setFormClass(this);
		mb.setBtnLayoutpam(iDisplayWidth/2-5);
		setBtnOnClickListener(cancel, done);

		Bundle bd = this.getIntent().getExtras();
		// Both values must be in the extras bundle; a missing bundle makes bd null here.
		iUnPaidGet = bd.getInt("iUnPaidGet");
		iMenuBarAt = bd.getInt("iMenuBarAt");
		setMenuBarAt(iMenuBarAt);
		
		readFile();
						
		// The intent must carry a serializable UpdateTicketParam, because pnr and actiondate are
		// read from it straight away.
		updateticketParam = (UpdateTicketParam)this.getIntent().getSerializableExtra("updateticketParam");
		pnr = updateticketParam.getPnr();
		actiondate = updateticketParam.getActionDate();

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = telephonyManager.getDeviceId();

		/** Fall back to ANDROID_ID when no device id is available */
		if (IMEI == null || IMEI.equals("")) {
			IMEI = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		
		// Content is a scroll view with one centred message, and its height is the display height
		// less 210 pixels.
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		
		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 10, 0, 10);
		tdbg.setGravity(Gravity.CENTER);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvTitle = new TextView(this);
		tvTitle.setPadding(20,20,20,20);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setTextSize(20);
		tvTitle.setText(getString(R.string.getticmsg));
		tdbg.addView(tvTitle);
		sv.addView(tdbg);
		svbg.addView(sv,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		linearlayout.addView(svbg,new LayoutParams(LayoutParams.FILL_PARENT,iDisplayHeight-210));
    }

	private View.OnClickListener cancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Starts the ticket request only while bConn is true, then clears it so repeat taps are
	 * ignored; onFinished and onCancel set it back.
	 */
	private View.OnClickListener done = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPro = updateticketParam.getProfile();
			if(bConn){
				updateticket = new SimpleTask();
				updateticket.setTaskRunner(GetPasssengerForm.this);
				updateticket.runTask(GetPasssengerForm.this, TaskIdInfo.updateticket, getString(R.string.updateticketing),updateticketParam);
				bConn =false;
			}
		}

	};

    /**
     * Fills the shared version strings in ConfInfo only when they are missing, so every service
     * client gets real values. A param version of "0.0" counts as missing.
     */
    private void checkConfInfo(){
    	if (ConfInfo.appVersion.equals("")) {
    		setAppVersion();
    	}
    	if (ConfInfo.paramVersion.equals("") || ConfInfo.paramVersion.equals("0.0")) {
    		setParamVersion();
    	}
    }
    
	/**
	 * Reads versionName of this package. If the lookup fails, ConfInfo.appVersion stays empty and
	 * the next call tries again.
	 */
	private void setAppVersion(){
		PackageManager manager = this.getPackageManager();  
    	try {  
    		PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
    		ConfInfo.appVersion = info.versionName;
    	} catch (PackageManager.NameNotFoundException e) {  
    		e.printStackTrace();  
    	}
   }  
   
    /**
     * Copies the stored parameter version only when the Parameter store loads and holds a
     * non-empty version.
     */
    private void setParamVersion(){
    	Parameter parameter = new Parameter(this);
        if(parameter.load()){
        	if(!parameter.ParameterVersion.equals("")){
        		ConfInfo.paramVersion = parameter.ParameterVersion;
        	}
        }
    }
	
	/**
	 * Starts a parameter sync task; its result reaches onFinished under TaskIdInfo.paramupdate.
	 */
	private void gtParamupdate(String imei) {
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate,getString(R.string.paramupdateing), imei);
	}
    
	/** alert Dialog */
	private void showMsg(String title, String msg) {
		// Single-button notice with dialog id 0; onDone does not handle id 0, so confirming only
		// closes it.
		new ShowMsgDialog(this, this, 0, null, null, iDisplayWidth, 0, title, msg, getString(R.string.ok), "");
	}
	
	private void showDoMsg(int dialogid, String title, String msg) {
		// Same dialog with the OK label in the other button slot, tagged with dialogid so onDone
		// can act on the choice.
		new ShowMsgDialog(this, this, dialogid, null, null, iDisplayWidth, 0, title, msg, "", getString(R.string.ok));
	}
	
	/**
	 * Shown at most once per process: onDone(51) sets ConfInfo.bMustUpDateApp, which skips it
	 * later. The dialog runs on a new thread with its own Looper. The calling thread waits on Lock
	 * until the user confirms it.
	 */
	private void showMustUpdateDialog() {
		if (!ConfInfo.bMustUpDateApp) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					/**更新應用程式提示訊息**/
					Looper.prepare();
					mustUpdateLooper = Looper.myLooper();
					showDoMsg(51, getString(R.string.plsupdatetitle),getString(R.string.plsupdatepropose));
					Looper.loop();
				}

			};
			thread.start();
			try {
				synchronized (Lock) {
					// Wakes when onDone(51) calls notify; that handler also quits the helper
					// Looper so the helper thread ends.
					Lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void showGetTicketSuccMsg(String pnr){
		// Dialog 28: onDone opens WelcomeForm and onCancel opens UnPaidGetListForm. The literal
		// placeholder in the message string is swapped for the pnr.
		new ShowMsgDialog(this,this,28,null,null,iDisplayWidth,2,
				getString(R.string.getticketsucc),
				getString(R.string.getticketsuccgo).replace("99999999", pnr),
				getString(R.string.nos),getString(R.string.yes));
	}
	
	/**
	 * Inserts an event for the outbound leg only when checkGoGoTime passes; otherwise it stores
	 * "0"/"0" for that train. The return leg of a round trip is inserted without that time check.
	 */
	private void InsertCal(){
		//判斷 去程
		if(checkGoGoTime()){
			// The insertCalendar argument list calls toMins before the second UpTicketCalID
			// argument is built, and Java evaluates arguments left to right, so CalEventMins
			// already holds the new value. For example, GoTime 2 gives toMins(3), which is 180
			// minutes.
			UpTicketCalID(CalendarEvent.insertCalendar(context,getCalendarTitles(), getGoCalendarContext(),
					FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "") + ticketInfo.getGoDEPTime().replace(":", "")),
					toMins(GoTime+1), calendarURL, calendarEventURL, calendarReminderURL),"" + CalEventMins, ticketInfo.getGoTrainNo());
		}else{
			UpTicketCalID("0","0", ticketInfo.getGoTrainNo());
		}

		//判斷 回程
		if(ticketInfo.getRoundTrip().equals("1")){
			UpTicketCalID(CalendarEvent.insertCalendar(context,getCalendarTitles(), getComeCalendarContext(),
					FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "") + ticketInfo.getComeDEPTime().replace(":", "")),
					toMins(GoTime+1), calendarURL, calendarEventURL, calendarReminderURL),"" + CalEventMins, ticketInfo.getComeTrainNo());
		}
	}
	
	/**
	 * The stored event ids must be numeric strings; Integer.parseInt throws on anything else.
	 * After each delete, the row's calendar id and minutes are reset to "0".
	 */
	protected void DeleteCal() {
		CalendarEvent.DeleteCalendarEvent(this, calendarEventURL, Integer.parseInt(ticketInfo.getGoCalEventId()));
		UpTicketCalID("0","0", ticketInfo.getGoTrainNo());
		
		if(ticketInfo.getRoundTrip().equals("1")){
			CalendarEvent.DeleteCalendarEvent(this, calendarEventURL, Integer.parseInt(ticketInfo.getComeCalEventId()));
			UpTicketCalID("0","0", ticketInfo.getComeTrainNo());
		}
	}
	
	/**更新行事曆代碼(原本行事曆記錄值)**/
	private boolean UpTicketCalID(String calID, String calMins, String trainNo){
		Ticketing ticketing = new Ticketing(this);
		if(ticketing.loadbyTrainNo(ticketInfo.getActionDate(), pnr, trainNo)){
			ticketing.CalEventId = calID;
			ticketing.CalEventMins = calMins;
			ticketing.update(ticketInfo.getActionDate(), pnr, trainNo);
		}
		ticketing.close();
		return true;
	}

	/**判斷 去程 時間 ><GoTime**/
	private boolean checkGoGoTime(){
		Calendar cal = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ ticketInfo.getGoDEPTime().replace(":", ""));
		Calendar nowDateTimeMore1 = Calendar.getInstance();
		nowDateTimeMore1.add(Calendar.HOUR, 1);
		if( (cal != null && nowDateTimeMore1 != null) && !cal.before(nowDateTimeMore1)){
			nowDateTimeMore1.add(Calendar.HOUR, GoTime);
			if(!cal.before(nowDateTimeMore1)){return true;}
		}
		return false;
	}
	/**判斷 回程 時間 ><GoTime**/
	private boolean checkGoComeTime(){
		if(!ticketInfo.getRoundTrip().equals("1"))return false;
		Calendar cal = FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ ticketInfo.getComeDEPTime().replace(":", ""));
		Calendar nowDateTimeMore1 = Calendar.getInstance();
		nowDateTimeMore1.add(Calendar.HOUR, 1);
		if( (cal != null && nowDateTimeMore1 != null) && !cal.before(nowDateTimeMore1)){
			nowDateTimeMore1.add(Calendar.HOUR, GoTime);
			if(!cal.before(nowDateTimeMore1)){return true;}
		}
		return false;
	}
		
	/**
	 * Uses the outbound leg for a one-way trip ("0"), otherwise the return leg, and measures from
	 * mNowDateTime plus one hour. If at least that far ahead, it stores the hours in sHours
	 * (capped at 24) and records that leg's event id in goCalEventId. It returns true only when
	 * sHours is not zero.
	 */
	private boolean checkHour(){
		Calendar goDateTime;
		if(ticketInfo.getRoundTrip().equals("0")){
			goDateTime = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/", ""), ticketInfo.getGoDEPTime().replace(":", ""));
		}else{
			goDateTime = FieldRegular.StrToCalendar(ticketInfo.getComeDEPDate().replace("/", ""), ticketInfo.getComeDEPTime().replace(":", ""));
		}
		Calendar nowDateTimeMore1 = FieldRegular.StrToCalendar(mNowDateTime);
		nowDateTimeMore1.add(Calendar.HOUR, 1);
		if( (goDateTime != null && nowDateTimeMore1 != null) && !goDateTime.before(nowDateTimeMore1)){
			sHours = (int) getDateDifferent(goDateTime.getTime(),nowDateTimeMore1.getTime());
			if(ticketInfo.getRoundTrip().equals("0")){
				goCalEventId = ticketInfo.getGoCalEventId();
			}else{
				goCalEventId = ticketInfo.getComeCalEventId();
			}
			Log.v("=========sHours=========", ""+sHours);
			if(sHours != 0){
				if(sHours>24){
					sHours=24;
				}
				return true;
			}
		}
		return false;
	}
	
	private long getDateDifferent(Date d1,Date d2) {
		// Whole hours from d2 to d1, rounded up. A 5400 s gap leaves 1800 when divided by 3600, so
		// it gives 1 + 1 = 2; a 7200 s gap gives exactly 2.
		return ((d1.getTime() - d2.getTime()) / 1000) % 3600 ==0?((d1.getTime() - d2.getTime()) / 1000) / 3600 : ((d1.getTime() - d2.getTime()) / 1000) / 3600+1;
	}
    
	private String getGoCalendarContext(){
		// "@datestationtime" must be replaced before "@date", since "@date" is its prefix and
		// would break the longer placeholder. substring(5) drops the first five characters of the
		// departure date.
		return getString(R.string.calendartitle2).replace("@pnr", pnr)
				.replace("@datestationtime", ticketInfo.getGoDEPDate().substring(5) +" "+ ticketInfo.getGoDEPStationc() +"-"+ ticketInfo.getGoArrivalStationc() +" "+ ticketInfo.getGoDEPTime())
				.replace("@date", ticketInfo.getGoDEPDate().substring(5))
				.replace("@stationen", ticketInfo.getGoDEPStatione() + "-" + ticketInfo.getGoArrivalStatione())
				.replace("@time", ticketInfo.getGoDEPTime());
	}
	
	private String getComeCalendarContext(){
		// Same template for the return leg, or an empty string when the trip is not a round trip.
		return ticketInfo.getRoundTrip().equals("1")?getString(R.string.calendartitle2).replace("@pnr", pnr)
				.replace("@datestationtime", ticketInfo.getComeDEPDate().substring(5) +" "+ ticketInfo.getComeDEPStationc() +"-"+ ticketInfo.getComeArrivalStationc() +" "+ ticketInfo.getComeDEPTime())
				.replace("@date", ticketInfo.getComeDEPDate().substring(5))
				.replace("@stationen", ticketInfo.getComeDEPStatione() + "-" + ticketInfo.getComeArrivalStatione())
				.replace("@time", ticketInfo.getComeDEPTime()):"";
	}
	
	private String getCalendarTitles(){
		return getString(R.string.calendartitles2).replace("@pnr", pnr);
	}
	
	private int toMins(int goTime){
		// Also stores the result in CalEventMins as a side effect, which InsertCal depends on.
		CalEventMins = goTime*60;
		return CalEventMins;
	}
	
    private void toWelcomeForm() {
    	Intent intent = new Intent();
    	intent.setClass(this, WelcomeForm.class);
    	startActivity(intent);
    }
    
    /**
     * Dialog 56 for an invalid PNR; onDone and onCancel do not handle this id.
     */
    private void showUpdatePnrToHistoryDialog(int dialogid, Object param1, Object param2) {
    	new ShowMsgDialog(this,this,dialogid,param1,param2,iDisplayWidth,1,
    			getString(R.string.getpnrfailedtitle),
    			getString(R.string.pnrstatus001),
    			"",
    			getString(R.string.ok));
    }
    
    private void showUpdatePnrRecordDialog(int dialogid, Object param1, Object param2) {
    	new ShowMsgDialog(this,this,dialogid,param1,param2,iDisplayWidth,1,
    			getString(R.string.pnrupdatetitle),
    			getString(R.string.pnrupdate),
    			getString(R.string.cancel),
    			getString(R.string.update));
    }


	@Override
	public Object onRun(int id, Object param) {
		// Called by SimpleTask with the id given to runTask. The value returned here is what
		// onFinished later reads through the task's getResult.
		Object ticket = null;
		if(id == TaskIdInfo.updateticket){
			UpdateTicketParam updateticketParam = (UpdateTicketParam) param;
	        checkConfInfo();
			// The client sends the IMEI carried inside the param, plus the ConfInfo versions that
			// checkConfInfo just filled.
			ThsrServiceClient tclient = new ThsrServiceClient(updateticketParam.IMEI,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);
	        ticket = tclient.getTicket(updateticketParam.getPnr(),updateticketParam.getPnrVersion(),updateticketParam.getPnrState(),
	        		updateticketParam.getTotalPrice(),updateticketParam.getProfile0(),updateticketParam.getProfile1(),updateticketParam.getProfile3(),
		        	updateticketParam.getProfile7(),updateticketParam.getAllticketId(),updateticketParam.getIdentifyId(),mPro);
	        
		} else if (id == TaskIdInfo.paramupdate) {
			String imei = (String) param;
			checkConfInfo();
	        ThsrServiceClient tclient = new ThsrServiceClient(imei, ConfInfo.deviceType,
					ConfInfo.appVersion, ConfInfo.paramVersion);
	        ticket = tclient.syncParameter();
	    }
		return ticket;
	}
    
    @Override
    public void onFinished(int id, Object param) {
    	// Re-enables the confirm button whatever the outcome.
    	bConn =true;
    	if(id == TaskIdInfo.updateticket){
    		UpdateTicketParam updateticketParam = (UpdateTicketParam)param;
    		TransResult upateticketresult = (TransResult)updateticket.getResult();
			// checkCode must pass before resultCode is read. "100" and "011" both go on to
			// dataStatus handling; "011" also shows the update prompt first.
			if(!CheckResult.checkCode(upateticketresult)){
				/**無法取得作業資訊**/
				showDoMsg(21, getString(R.string.cantgetticket),getString(R.string.plsredo));
			}else if(upateticketresult.resultCode.equals("100") || upateticketresult.resultCode.equals("011")){
				if(upateticketresult.dataStatus == null){
					/**無法取得作業資訊**/
					showDoMsg(21, getString(R.string.cantgetticket),getString(R.string.plsredo));
				}else if(upateticketresult.dataStatus.equals("000")){
					/**取得車票完成**/
					if(upateticketresult.resultCode.equals("011")){
						showMustUpdateDialog(); 
					}
					if (!CheckResult.checkResult(upateticketresult)) {
						/**無法取得作業資訊**/
						showDoMsg(21, getString(R.string.cantgetticket),getString(R.string.plsredo));
					} else {
						// On success: save the record, rebuild ticketInfo from local storage and
						// decrement the shared ConfInfo.rednum counter.
						UpDatePnr.insertGetPnrRecord(this, upateticketresult,updateticketParam.IMEI);
						ticketInfo = new CMPticketDetailInfo(this, pnr, actiondate, iDisplayWidth);
						ConfInfo.rednum--;
						//開始插入行事曆
						if(GoFlag && (checkGoGoTime() || checkGoComeTime()) && ticketInfo.getGoCalEventId().equals("0")){
							InsertCal();
						}else{
							UpTicketCalID(ticketInfo.getGoCalEventId(),""+ticketInfo.getGoCalEventMins(),ticketInfo.getGoTrainNo());
							if(ticketInfo.getRoundTrip().equals("1")){
								UpTicketCalID(ticketInfo.getComeCalEventId(),""+ticketInfo.getComeCalEventMins(),ticketInfo.getComeTrainNo());
							}
						}
						// A ticket that has not left yet gets success dialog 28. Otherwise dialog
						// 73 is shown, and confirming it leads on to the same success dialog
						// through onDone.
						if(checkTicTime(upateticketresult)){
							showGetTicketSuccMsg(upateticketresult.pnrRecord.pnr);
						}else{
							showDoMsg(73, getString(R.string.plsnotetitle),getString(R.string.latermsg));
						}
					}
				}else if(upateticketresult.dataStatus.equals("001")){
					/**Pnr代碼錯誤**/
					showUpdatePnrToHistoryDialog(56,updateticketParam,upateticketresult);
				}else if(upateticketresult.dataStatus.equals("007")){
					/**已取過票且尚未過期**/
					if(ticketInfo == null){
						ticketInfo = new CMPticketDetailInfo(this, pnr, actiondate, iDisplayWidth);
					}
					// Maps the stored last status: empty, "-" or "0" become "2", "1" becomes "3",
					// and any other value is written back as it is.
					String LastStatus = ticketInfo.getLastStatus();
					if(ticketInfo.getLastStatus().equals("")||ticketInfo.getLastStatus().equals("-")||ticketInfo.getLastStatus().equals("0")){
						LastStatus = "2";
					}else if(ticketInfo.getLastStatus().equals("1")){
						LastStatus = "3";
					}
					UpDatePnr.upDatePnrRecordLastStatus(this, actiondate, pnr, LastStatus);
					showDoMsg(57, getString(R.string.transerrs),getString(R.string.gotticketsucc));
				}else if(upateticketresult.dataStatus.equals("008")||upateticketresult.dataStatus.equals("014")){
					// Dialog 71 closes this screen when confirmed.
					showDoMsg(71, getString(R.string.pnrstatustitle029), getString(R.string.pnrstatus029));
				}else if(upateticketresult.dataStatus.equals("020")){
					// For "020", a non-empty message from the server takes the place of the
					// built-in text for that status.
					MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, upateticketresult.dataStatus);
					if(upateticketresult.dataStatusMessage!=null){  
				        if(upateticketresult.dataStatusMessage.equals("")){
				        	showMsg(msginfo.Title,msginfo.Msg);
				        }else{
				        	showMsg("",upateticketresult.dataStatusMessage);
				        }
				    }else{
				    	showMsg(msginfo.Title,msginfo.Msg);
				    }
				}else{
					MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, upateticketresult.dataStatus);
					showMsg(msginfo.Title,msginfo.Msg);
				}
			}else if (upateticketresult.resultCode.equals("010")) {
				// Code "010" starts a parameter sync with the same IMEI; the ticket request is not
				// retried here.
				gtParamupdate(updateticketParam.IMEI);
       	    }else if (upateticketresult.resultCode.equals("012")) {
       	    	/**必須更新程式**/
       	    	showDoMsg(50, getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
       	    }else {
				MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,upateticketresult.resultCode);
				showMsg(msginfo.Title,msginfo.Msg);
			}
    	}else if(id == TaskIdInfo.paramupdate){
    		SyncParameterResult paramresult = (SyncParameterResult) paramupdate.getResult();
    		// checkResult must pass before resultCode is read. Only "100" followed by a successful
    		// local store counts as success; "102" shows a busy message.
    		if (!CheckResult.checkResult(paramresult)) {
    			/**參數更新不成功**/
    			showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
			}else if(paramresult.resultCode.equals("100")){
				if(UpDateSyncParameter.upDateSyncParameter(this, paramresult)){
					/**參數更新成功**/
					showMsg(getString(R.string.paramupdatesucctitle), getString(R.string.paramupdatesucc));
				}else{
					/**參數更新不成功**/
					showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
				}
			}else if (paramresult.resultCode.equals("102")) {
				/**系統忙碌**/
       	    	showMsg(getString(R.string.pnrstatustitle020), getString(R.string.systembusy));
       	    }else{
       	    	/**參數更新不成功**/
       	    	showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
       	    }
    	}
    }
    
    private boolean checkTicTime(TransResult upateticketresult){
    	// Replaces ticketInfo with the record named in the server result. It returns true when
    	// departure is not before mNowDateTime, and false when the time cannot be parsed.
    	ticketInfo = new CMPticketDetailInfo(this, upateticketresult.pnrRecord.pnr, upateticketresult.pnrRecord.actionDate, iDisplayWidth);
		Calendar goDateTime; 
		//判斷是否已出發
		goDateTime = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/", ""), ticketInfo.getGoDEPTime().replace(":", ""));
		Calendar nowDateTime = FieldRegular.StrToCalendar(mNowDateTime);
		if( (goDateTime != null && nowDateTime != null) && !goDateTime.before(nowDateTime)){
			return true;
		}
		return false;
    }

	@Override
	public void onRun(String etcode) {
		
	}

	@Override
	public void onDone(int id, Object param1, Object param2) {
		if(id == 71){
			finish();
        } else if (id == 28) {
        	toWelcomeForm();
        } else if (id == 73) {
        	showGetTicketSuccMsg(pnr);
        } else if (id == 51) {
        	// Sets the flag before waking the waiting thread so the update prompt is not shown
        	// again, then ends the helper Looper.
        	ConfInfo.bMustUpDateApp = true;
        	synchronized (Lock) {
        		Lock.notify();
        	}
        	if (mustUpdateLooper != null) {
        		mustUpdateLooper.quit();
        		mustUpdateLooper = null;
        	}
        }
	}

	@Override
	public void onCancel(int id) {
		// Cancel re-enables the button as well; cancelling dialog 28 opens UnPaidGetListForm with
		// iUnPaidGet set to 1.
		bConn = true;
		if (id == 28) {
			Intent intent = new Intent();
    		intent.setClass(this, UnPaidGetListForm.class);
    		Bundle bd = new Bundle();
    		bd.putInt("iUnPaidGet", 1);
    		intent.putExtras(bd);
    		startActivity(intent);
        } 
	}

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		setMsgNum();
    	}
    };
    
	/**
	 * Counts unseen notifications from the Notify store and shows that count on the menu bar.
	 */
	private void setMsgNum(){
      	Notify notify = new Notify(this);
      	int count = notify.getCountThatNOSeen();
      	notify.close();
      	mb.setMsgNum(count);
   }

	/**
	 * gcm use
	 */
	@Override
    public void onResume() {
		super.onResume();
		setMsgNum();
		// Registered here and unregistered in onPause, so the count is refreshed only while this
		// screen is in front.
		registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
		SharedPreferences settings = getSharedPreferences(getString(R.string.config_sp_id), 0);
		// Asks for GCM registration while no AUTHORIZE_CODE is stored in the shared preferences.
		if(settings.getString("AUTHORIZE_CODE", "").equals("")){
			GcmService gcm = new GcmService(context, getString(R.string.config_sp_id), this);
			gcm.getGCMRegId();
		}
		// When GcmService flags the app to close, it goes back to ThsrLoadForm with CLEAR_TOP and
		// finishes this screen.
		if(GcmService.isCloseApp){
			ConfInfo.bCloseApp = true;
			Intent intent = new Intent();
	    	intent.setClass(this, ThsrLoadForm.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);
	    	finish();
		}
    }
	
	@Override
    public void onPause() {
		unregisterReceiver(broadcastReceiver);
		super.onPause();
    }

	@Override
	public void onNotify(int count) {
		// For a positive count, shows notice 75 and recounts unseen items from the store, then
		// updates the menu bar and both launcher badges. The Samsung badge is deleted when the
		// recount is zero.
		if (count>0) {
			new ShowMsgDialog(context, this, 75, null, null, iDisplayWidth, 0, "", getString(R.string.gcmnotify), getString(R.string.ok), "");
			Notify notify = new Notify(this);
	      	int c = notify.getCountThatNOSeen();
	      	notify.close();
			mb.setMsgNum(c);
			BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
			if (badgeData.isSupport()) {
		        if (c > 0) {
		            badgeData.setBadgeData(c);
		        } else {
		            badgeData.deleteBadgeData();
		        }
		    }
			BadgeSony.setBadge(this, c);
		}
	}
    
}
