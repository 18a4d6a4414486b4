/*
 * Collects the user's choice between two mutually exclusive options, then asks the THSR service
 * client in the background to issue the booked ticket and acts on the reply. Tapping confirm picks
 * a profile code from the choice and starts a SimpleTask. Its onRun calls getTicket, and
 * onFinished branches on the result and data status codes to store the record, add calendar
 * reminders, sync parameters or show a dialog. Dialog buttons come back through onDone and
 * onCancel by dialog id, which choose the next screen. The bConn flag is set false on launch and
 * true on completion or cancel, so a second request cannot start while one runs.
 */
package com.ecom.thsrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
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
import com.android.ui.CMPcbxAgree;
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

/**
 * Acts as the listener for its own dialogs, background tasks and push notifications, so most
 * callbacks below are told apart by an integer id.
 */
public class GetCheckPasssengerForm extends ActivityExYtYmYbb implements IDialogAction,ITaskListener,GcmInterface {
	
	private Context context;
	/**
	 * Monitor for a wait/notify handshake: showMustUpdateDialog waits on it and onDone for dialog
	 * 51 notifies it.
	 */
	private Object Lock=new Object();
	/**
	 * Looper of the worker thread that hosts the must-update dialog. It is volatile because it is
	 * written on that thread and then read and cleared in onDone, which quits the loop.
	 */
	private volatile Looper updateLooper;
	private String IMEI="";
	private LinearLayout tdbg;
	private CMPticketDetailInfo ticketInfo;
	/**
	 * Both tasks are kept as fields because onFinished reads each result through getResult()
	 * rather than from its parameter.
	 */
	private SimpleTask paramupdate;
	private SimpleTask updateticket;
	/**
	 * Read from the launching intent. Its PNR, version, state, price, profile counts and ticket
	 * ids are all forwarded to getTicket.
	 */
	private UpdateTicketParam updateticketParam;
	
	public CMPcbxAgree cmpCbx0;
	public CMPcbxAgree cmpCbx1;
	
	/**
	 * Selection state for the two options. The click handlers keep at most one of them true, and
	 * both false means nothing is chosen, which the confirm button rejects.
	 */
	private boolean bCheck0 = false;
	private boolean bCheck1 = false;
	
	/**
	 * pnr and actiondate identify the booking locally: UpTicketCalID and the status "007" branch
	 * key their database updates on them.
	 */
	private String pnr = "";
    private String actiondate = "";
    
    private String comeCalEventId;
	private String goCalEventId;
	private int sHours = 0;
	/**
	 * Reminder lead time in minutes. toMins sets it as a side effect, and InsertCal reads it back
	 * as a string right after.
	 */
	private int CalEventMins = 0;
	
	/**
	 * Profile code sent as the last argument of getTicket. It stays "F" until confirm replaces it
	 * with the intent's profile or with "H".
	 */
	private String mPro="F"; 
	private int iUnPaidGet = 0;
	/**
	 * The default of 3 is always overwritten in onCreate, and Bundle.getInt yields 0 when the key
	 * is absent.
	 */
	private int iMenuBarAt=3;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setBtnStatus(false, false);
		setTitle(getString(R.string.procbxtitle), 22,-1);
		setDownLeftBtnText(getString(R.string.cancelnospaces), 18,-1);
		setDownRightBtnText(getString(R.string.oknospace), 18,-1);
		setFormClass(this);
		mb.setBtnLayoutpam(iDisplayWidth/2-5);
		// cancel just closes the form, while done validates the choice and starts the server
		// request.
		setBtnOnClickListener(cancel,done);
	
		// Precondition: the intent must carry extras and an UpdateTicketParam under
		// "updateticketParam", since both are dereferenced without checks.
		Bundle bd = this.getIntent().getExtras();
		iUnPaidGet = bd.getInt("iUnPaidGet");
		iMenuBarAt=bd.getInt("iMenuBarAt");
		setMenuBarAt(iMenuBarAt);
		
		
		
		readFile();
		
		updateticketParam = (UpdateTicketParam)getIntent().getSerializableExtra("updateticketParam");
		
		pnr = updateticketParam.getPnr();
		actiondate = updateticketParam.getActionDate();

			
		TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		
		if(IMEI==null||IMEI.equals("")){
			IMEI=Settings.Secure.getString(getContentResolver(),
			          Settings.Secure.ANDROID_ID);   //IMEI為null時，取另一組機器碼(8bytes)
		}
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0,0,0,0); 
		svbg.setOrientation(LinearLayout.VERTICAL); 
		
		tdbg=new LinearLayout(this);
		tdbg.setPadding(0,10,0,10); 
		tdbg.setGravity(Gravity.CENTER);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvTitle = new TextView(this);
		cmpCbx0 = new CMPcbxAgree(this);
		cmpCbx1 = new CMPcbxAgree(this);
		
		TextView tvNote = new TextView(this);
		
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setPadding(10,0,10,10); 
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setTextSize(20);
		tvTitle.setText("");
		
		// The first option's label gets extra trailing padding unless the language resource is
		// "1".
		if (getString(R.string.language).equals("1")) {
			cmpCbx0.setAgree(getString(R.string.profile0));
		}else {
			cmpCbx0.setAgree(getString(R.string.profile0)+" \u3000");
		}
		cmpCbx1.setAgree(getString(R.string.profile1t));
		
		cmpCbx0.setCbxTextColor(Color.BLACK);
		cmpCbx1.setCbxTextColor(Color.BLACK);
		
		// Checking the first option clears the second, and unchecking it leaves both off. Its
		// label below has the same handler, so tapping the text acts like tapping the box.
		cmpCbx0.cbx.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(bCheck0){
					bCheck0=false;
					cmpCbx0.setCbxImageResource(R.drawable.checkbox_off);
				}
				else{
					bCheck0=true;
					bCheck1=false;
					cmpCbx0.setCbxImageResource(R.drawable.checkbox_on);
					cmpCbx1.setCbxImageResource(R.drawable.checkbox_off);
				}
			}
		});
		
		// Mirror of the first handler with the roles swapped: checking this option clears the
		// first.
		cmpCbx1.cbx.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(!bCheck1){
					bCheck0=false;
					bCheck1=true;
					cmpCbx0.setCbxImageResource(R.drawable.checkbox_off);
					cmpCbx1.setCbxImageResource(R.drawable.checkbox_on);
				}
				else{
					bCheck1=false;
					cmpCbx1.setCbxImageResource(R.drawable.checkbox_off);
				}
			}
		});
		
		// Same logic as the first checkbox handler so taps on the message text toggle identically;
		// the two must be changed together.
		cmpCbx0.tvAgreeMsg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(bCheck0){
					bCheck0=false;
					cmpCbx0.setCbxImageResource(R.drawable.checkbox_off);
				}
				else{
					bCheck0=true;
					bCheck1=false;
					cmpCbx0.setCbxImageResource(R.drawable.checkbox_on);
					cmpCbx1.setCbxImageResource(R.drawable.checkbox_off);
				}
			}
		});
		
		// Same logic as the second checkbox handler, for taps on its label text.
		cmpCbx1.tvAgreeMsg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(!bCheck1){
					bCheck0=false;
					bCheck1=true;
					cmpCbx0.setCbxImageResource(R.drawable.checkbox_off);
					cmpCbx1.setCbxImageResource(R.drawable.checkbox_on);
				}
				else{
					bCheck1=false;
					cmpCbx1.setCbxImageResource(R.drawable.checkbox_off);
				}
			}
		});
		
		tvNote.setText(getString(R.string.divnote2));
		tvNote.setPadding(15,5,15,5);
		tvNote.setTextColor(Color.DKGRAY);
		
		tdbg.addView(tvTitle);
		tdbg.addView(cmpCbx0);
		tdbg.addView(cmpCbx1);
		tdbg.addView(tvNote);
		
		sv.addView(tdbg); 
		svbg.addView(sv, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
		linearlayout.addView(svbg, new LayoutParams(LayoutParams.FILL_PARENT, iDisplayHeight-210)); 
		
	}
	
	private OnClickListener cancel=new OnClickListener(){
		public void onClick(View v) {
			finish();
		}
	};
	
	private OnClickListener done=new OnClickListener(){//確認
		public void onClick(View v) {
			
			
			// Nothing is chosen, so the user is prompted and no request is sent.
			if(!bCheck0&&!bCheck1){
				showMsg("",getString(R.string.plecheck));
			}else{
				// The first option sends the profile carried in the intent's parameter, and the
				// second sends the fixed code "H". mPro must be set before runTask because onRun
				// reads it when it builds the request.
				if(bCheck0){
					mPro=updateticketParam.getProfile();
				}else{
					mPro="H";
				}
				
				// onFinished and onCancel set bConn back to true, so repeated taps while the task
				// runs are ignored.
				if(bConn){
					updateticket = new SimpleTask();
					updateticket.setTaskRunner(GetCheckPasssengerForm.this);
					updateticket.runTask(GetCheckPasssengerForm.this,TaskIdInfo.updateticket,getString(R.string.updateticketing),updateticketParam);//取票資訊
					bConn=false;
				}
			}
		}
	};
	
	/**
	 * Fills the cached app and parameter version strings before a ThsrServiceClient is built. A
	 * parameter version of "" or "0.0" counts as unset and triggers a reload from the local
	 * Parameter table.
	 */
	private void checkConfInfo(){
		if (ConfInfo.appVersion.equals("")){
			setAppVersion();
		}
		if (ConfInfo.paramVersion.equals("")||ConfInfo.paramVersion.equals("0.0")){
			setParamVersion();
		}
	} 
	
	/**
	 * Reads the versionName of this package. On NameNotFoundException the cached value stays
	 * empty, so the next checkConfInfo call tries again.
	 */
	private void setAppVersion(){
		//取得目前版號
		PackageManager manager = getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			ConfInfo.appVersion=info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Copies the stored parameter version only when the table loads and the version is non-empty;
	 * otherwise ConfInfo.paramVersion keeps its previous value.
	 */
	private void setParamVersion(){
		Parameter tbparameter = new Parameter(this);
		if (tbparameter.load()){
			if (!tbparameter.ParameterVersion.equals("")){
				ConfInfo.paramVersion=tbparameter.ParameterVersion;
			}
		}
	}
	
	/**
	 * Starts the parameter sync task: onRun builds a client from imei, and onFinished saves the
	 * returned parameters.
	 */
	private void gtParamupdate(String imei){
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this,TaskIdInfo.paramupdate,getString(R.string.paramupdateing),imei);
	}
		  
	/**
	 * One-button info dialog with id 0, which onDone ignores.
	 */
	private void showMsg(String title,String msg) {
		new ShowMsgDialog(this,this,0,null,null,iDisplayWidth,0,title, msg,getString(R.string.ok),"");
	}
	
	/**
	 * Unlike showMsg, OK goes in the last text argument, and the dialog id is passed so onDone and
	 * onCancel can react to it.
	 */
	private void showDoMsg(int dialogid,String title,String msg){
		new ShowMsgDialog(this,this,dialogid,null,null,iDisplayWidth,0,title, msg,"",getString(R.string.ok));
	}
	
	/**
	 * Runs only while bMustUpDateApp is false. It starts a worker thread with its own Looper to
	 * show dialog 51, then blocks the calling thread on Lock until onDone(51) sets the flag,
	 * notifies and quits that Looper. Once the flag is true, later calls return at once.
	 */
	private void showMustUpdateDialog(){  
		 if (!ConfInfo.bMustUpDateApp) {
			 new Thread() {
		        	public void run() {
		        		 Looper.prepare();
		        		 updateLooper = Looper.myLooper();
		        		 showDoMsg(51,getString(R.string.plsupdatetitle), getString(R.string.plsupdatepropose));  
		        		 Looper.loop();
		        	}
		        }.start();  
	            
			 try{
			 	synchronized (Lock) {
					Lock.wait();	 
				}
			 }
		     catch(InterruptedException ex) {
			      ex.printStackTrace();
			 }
		 }
	}
	
	private void showGetTicketSuccMsg(String pnr){
		// Replaces the "99999999" marker in the template with the PNR. Dialog 28 leads to the
		// welcome screen through onDone or to the unpaid list through onCancel.
		new ShowMsgDialog(this,this,28,null,null,iDisplayWidth,2,getString(R.string.getticketsucc),getString(R.string.getticketsuccgo).replace("99999999", pnr),getString(R.string.nos),getString(R.string.yes));
	}
	
	/**
	 * For the outbound leg, adds a reminder event only if checkGoGoTime passes and stores the
	 * event id and lead minutes in its Ticketing row; otherwise it stores "0","0". The return leg
	 * is added whenever the trip is round trip. Java evaluates arguments left to right, so
	 * toMins(GoTime+1) inside insertCalendar sets CalEventMins before ""+CalEventMins is read; for
	 * example, GoTime 2 stores 180.
	 */
	private void InsertCal(){
		
		if(checkGoGoTime()){
			UpTicketCalID(CalendarEvent.insertCalendar(this, getCalendarTitles(), getGoCalendarContext(),FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ticketInfo.getGoDEPTime().replace(":", "")), toMins(GoTime+1), calendarURL,calendarEventURL, calendarReminderURL),""+CalEventMins,ticketInfo.getGoTrainNo());
		}else{
			UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
		}
		
		if(ticketInfo.getRoundTrip().equals("1")){
			UpTicketCalID(CalendarEvent.insertCalendar(this, getCalendarTitles(), getComeCalendarContext(),FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ticketInfo.getComeDEPTime().replace(":", "")), toMins(GoTime+1), calendarURL,calendarEventURL, calendarReminderURL),""+CalEventMins,ticketInfo.getComeTrainNo());
		}
		
		
		
	}
	
	/**
	 * Removes the reminder events whose ids ticketInfo holds and resets the matching Ticketing
	 * rows to "0". Integer.parseInt throws if a stored id is not numeric.
	 */
	protected void DeleteCal(){
		
		CalendarEvent.DeleteCalendarEvent(this, calendarEventURL,  Integer.parseInt(ticketInfo.getGoCalEventId())); //刪除去程提醒行事曆活動
		UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
		
		if(ticketInfo.getRoundTrip().equals("1")){
			CalendarEvent.DeleteCalendarEvent(this, calendarEventURL,  Integer.parseInt(ticketInfo.getComeCalEventId())); 	//刪除回程提醒行事曆活動
			UpTicketCalID("0","0",ticketInfo.getComeTrainNo());
		}
		
	}
	
	/**
	 * Looks up the Ticketing row by ticketInfo's action date, this form's pnr and the train
	 * number. A missing row is skipped without notice, the table is closed either way, and the
	 * result is always true.
	 */
	private boolean UpTicketCalID(String calID,String calMins,String trainNo){
		//更新向程CalID資料
		Ticketing tbTicketing=new Ticketing(this);
		if (tbTicketing.loadbyTrainNo(ticketInfo.getActionDate(), pnr,trainNo)){
			tbTicketing.CalEventId=calID;
			tbTicketing.CalEventMins=calMins;
			tbTicketing.update(ticketInfo.getActionDate(), pnr,trainNo);
		}
		tbTicketing.close();
		return true;
	}
	
	/**
	 * True when the outbound departure is at least GoTime+1 hours after now. For example, at 10:00
	 * with GoTime 2, the first test needs 11:00 or later and the second 13:00 or later, so 12:30
	 * fails and 13:00 passes. An unparsable departure also gives false.
	 */
	private boolean checkGoGoTime(){
		Calendar cal=FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ticketInfo.getGoDEPTime().replace(":", ""));
		Calendar nowDateTimeMore1= Calendar.getInstance(); 
    	nowDateTimeMore1.add(Calendar.HOUR,1);//設定1小時
    	if (cal!=null&&nowDateTimeMore1!=null&&!cal.before(nowDateTimeMore1)){
    		nowDateTimeMore1.add(Calendar.HOUR,GoTime);
    		
    		if(!cal.before(nowDateTimeMore1)){
				return true;
			}
    	}
		return false;
	}
	
	/**
	 * Same test for the return leg; a one-way trip always gives false.
	 */
	private boolean checkGoComeTime(){
		if(ticketInfo.getRoundTrip().equals("1")){
			Calendar cal=FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ticketInfo.getComeDEPTime().replace(":", ""));
			Calendar nowDateTimeMore1= Calendar.getInstance(); 
	    	nowDateTimeMore1.add(Calendar.HOUR,1);//設定1小時
	    	if (cal!=null&&nowDateTimeMore1!=null&&!cal.before(nowDateTimeMore1)){
	    		nowDateTimeMore1.add(Calendar.HOUR,GoTime);
	    		if(!cal.before(nowDateTimeMore1)){
					return true;
				}
	    	}
		}
		
		return false;
	}
	
	private boolean checkHour(){
		
		Calendar goDateTime;
		
		if (ticketInfo.getRoundTrip().equals("0")){
			goDateTime=FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/", ""), ticketInfo.getGoDEPTime().replace(":", ""));
		}else{
			goDateTime=FieldRegular.StrToCalendar(ticketInfo.getComeDEPDate().replace("/", ""), ticketInfo.getComeDEPTime().replace(":", ""));
		}
		
		Calendar nowDateTimeMore1= FieldRegular.StrToCalendar(mNowDateTime);
		nowDateTimeMore1.add(Calendar.HOUR,1);//設定1小時
		
		if (goDateTime!=null&&nowDateTimeMore1!=null&&!goDateTime.before(nowDateTimeMore1)){
		    sHours=(int)getDateDifferent(goDateTime.getTime(),nowDateTimeMore1.getTime());
		    if (ticketInfo.getRoundTrip().equals("0")){
		    	goCalEventId=ticketInfo.getGoCalEventId();
		    }else{
		    	goCalEventId=ticketInfo.getComeCalEventId();
		    }
		    Log.v("=========sHours=========",""+sHours);
		    if (sHours!=0){
			    if (sHours>24)sHours=24;
			    return true;
		    }
		}
		return false;
	}
	
	
	
	
	private long getDateDifferent(Date d1, Date d2){
	    return (d1.getTime() - d2.getTime())/1000%3600==0? 
	    					(d1.getTime() - d2.getTime())/1000/3600:
	    					(d1.getTime() - d2.getTime())/1000/3600+1;
	}
	
	
	private String getGoCalendarContext(){
		return getString(R.string.calendartitle2).replace("@pnr",pnr).replace("@datestationtime",ticketInfo.getGoDEPDate().substring(5)+" "+ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc()+" "+ticketInfo.getGoDEPTime()).
		replace("@date", ticketInfo.getGoDEPDate().substring(5)).replace("@stationen", ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione()).replace("@time", ticketInfo.getGoDEPTime());
	}
	
	/**
	 * Return-leg version of the same template, returning "" for a one-way trip.
	 */
	private String getComeCalendarContext(){
		if(ticketInfo.getRoundTrip().equals("1")){
			return getString(R.string.calendartitle2).replace("@pnr",pnr).replace("@datestationtime",ticketInfo.getComeDEPDate().substring(5)+" "+ticketInfo.getComeDEPStationc()+"-"+ticketInfo.getComeArrivalStationc()+" "+ticketInfo.getComeDEPTime()).
			replace("@date", ticketInfo.getComeDEPDate().substring(5)).replace("@stationen", ticketInfo.getComeDEPStatione()+"-"+ticketInfo.getComeArrivalStatione()).replace("@time", ticketInfo.getComeDEPTime());
			
		}else{
			return "";
		}
	}
	
    private String  getCalendarTitles(){
    	return  getString(R.string.calendartitles2).replace("@pnr",pnr);
    }
    
    /**
     * Converts hours to minutes and also stores the result in CalEventMins, which callers read
     * afterwards.
     */
    private int toMins(int goTime){
    	CalEventMins=goTime*60;	
    	return CalEventMins;
    }
	
	
	private void toWelcomeForm() {
		Intent intent = new Intent();
		intent.setClass(GetCheckPasssengerForm.this,
				WelcomeForm.class);
		startActivity(intent);
	}	
	
/**
 * Dialog 56, shown for data status "001"; onDone does nothing for this id.
 */
private void showUpdatePnrToHistoryDialog(int dialogid,Object param1,Object param2) {
		
		new ShowMsgDialog(this,this,dialogid,param1,param2,
			iDisplayWidth,1,getString(R.string.getpnrfailedtitle), getString(R.string.pnrstatus001),"",getString(R.string.ok));   //轉入歷史資料紀錄
	}
	
	private void showUpdatePnrRecordDialog(int dialogid,Object param1,Object param2) {
		
		new ShowMsgDialog(this,this,dialogid,param1,param2,
			iDisplayWidth,1,getString(R.string.pnrupdatetitle), getString(R.string.pnrupdate),getString(R.string.cancel),getString(R.string.update));//更新資料
	}	
	
	
	/**
	 * Task body. For updateticket it builds a client from the parameter's IMEI and the cached
	 * versions and calls getTicket with the chosen code mPro. For paramupdate it calls
	 * syncParameter with the given IMEI, and any other id returns null. checkConfInfo runs first
	 * so each client gets filled-in version strings.
	 */
	public Object onRun(int id, Object param) {
		if(id==TaskIdInfo.updateticket){//取出要更新的紀錄
			UpdateTicketParam updateticketParam=(UpdateTicketParam)param;
			
			checkConfInfo();
			ThsrServiceClient tclient = new ThsrServiceClient(updateticketParam.IMEI,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);
			return tclient.getTicket(updateticketParam.getPnr(),updateticketParam.getPnrVersion(), updateticketParam.getPnrState(), 
                           updateticketParam.getTotalPrice(), updateticketParam.getProfile0(), 
                           updateticketParam.getProfile1(), updateticketParam.getProfile3(),updateticketParam.getProfile7(),
                           updateticketParam.getAllticketId(),updateticketParam.getIdentifyId(),mPro);
		}
		else if(id==TaskIdInfo.paramupdate){//取資料庫參數
			String imei = (String)param;
			
			checkConfInfo();
			ThsrServiceClient tclient = new ThsrServiceClient(imei, ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);
			
			SyncParameterResult syncParametergenResult=tclient.syncParameter();
			return syncParametergenResult;
		}
		
		return null;
	}


	public void onFinished(int id, Object param) {
	
		// Reset first, so every branch below, including the failures, lets the user confirm again.
		bConn=true;
		
		if(id==TaskIdInfo.updateticket){
			UpdateTicketParam updateticketParam = (UpdateTicketParam)param;
			TransResult updateticketresult=(TransResult)updateticket.getResult();
			
			// When checkCode rejects the reply, the user is shown the cannot-get-ticket message
			// with a prompt to retry.
			if (!CheckResult.checkCode(updateticketresult)){
    			showDoMsg(21,getString(R.string.cantgetticket),getString(R.string.plsredo));
    		}else if (!updateticketresult.resultCode.equals("100")&&!updateticketresult.resultCode.equals("011")){
    					
    			if (updateticketresult.resultCode.equals("010")){
    				gtParamupdate(updateticketParam.IMEI);
    			}else if(updateticketresult.resultCode.equals("012")){
    				showDoMsg(50,getString(R.string.plsupdatetitle), getString(R.string.plsupdatenow));
    			}else{
    				MsgParam msginfo=ResultCodeInfo.ResultCodeTurnMsg(this,updateticketresult.resultCode);
    				showMsg(msginfo.Title, msginfo.Msg);
    			}
    		}else{
    			
    			// From here on the result code is "100" or "011", so the data status decides the
    			// outcome.
    			if (updateticketresult.dataStatus==null){
    				showDoMsg(21,getString(R.string.cantgetticket),getString(R.string.plsredo));
    			}else if (updateticketresult.dataStatus.equals("000")){
    				// With "011", showMustUpdateDialog blocks here until dialog 51 is confirmed,
    				// and only then is the ticket stored.
    				if (updateticketresult.resultCode.equals("011")){
    					showMustUpdateDialog();
    				}
    				boolean bCheckETic=true;
    					
    				if(!CheckResult.checkResult(updateticketresult)){
    					showDoMsg(21,getString(R.string.cantgetticket),getString(R.string.plsredo));
    				}else{
       					if (bCheckETic){
    	    					// The record is stored first, and ticketInfo is then built from
    	    					// the stored PNR and action date. Every calendar helper reads
    	    					// ticketInfo, so it must exist before they run.
    	    					UpDatePnr.insertGetPnrRecord(this,updateticketresult,updateticketParam.IMEI);
    					
    	    					
    	    					ticketInfo =new CMPticketDetailInfo(this,updateticketresult.pnrRecord.pnr,updateticketresult.pnrRecord.actionDate,iDisplayWidth);
    	    	    			ConfInfo.rednum--;
    	    					
    	    					// Reminders are added only when GoFlag is set, at least one leg is
    	    					// far enough ahead and the outbound leg has no event yet ("0").
    	    					// Otherwise the event ids and minutes already in ticketInfo are
    	    					// written back into each leg's Ticketing row.
    	    					if (GoFlag&&(checkGoGoTime()||checkGoComeTime())&&ticketInfo.getGoCalEventId().equals("0")){
    	    						InsertCal();
    	    					}else{
    	    						UpTicketCalID(ticketInfo.getGoCalEventId(),""+ticketInfo.getGoCalEventMins(),ticketInfo.getGoTrainNo());
    	    						if(ticketInfo.getRoundTrip().equals("1")) UpTicketCalID(ticketInfo.getComeCalEventId(),""+ticketInfo.getComeCalEventMins(),ticketInfo.getComeTrainNo());//回程更新執行
    	    					}
    	    	    			
    	    					showGetTicketSuccMsg(updateticketresult.pnrRecord.pnr);
    						}else{//不更新
    							showDoMsg(21,getString(R.string.cantgetticket),getString(R.string.plsredo));
    						}
    					}

    				}else if (updateticketresult.dataStatus.equals("001")){
    					showUpdatePnrToHistoryDialog(56,updateticketParam,updateticketresult);
    				}else if (updateticketresult.dataStatus.equals("007")){
    					// ticketInfo may still be null here, since only the "000" branch sets it,
    					// so it is built from this form's pnr and actiondate.
    					if(ticketInfo == null) ticketInfo = new CMPticketDetailInfo(this, pnr, actiondate, iDisplayWidth);
    					String LastStatus=ticketInfo.getLastStatus();
    					
    					// Last-status mapping: "", "-" or "0" become "2", "1" becomes "3", and any
    					// other value is written back unchanged.
    					if(ticketInfo.getLastStatus().equals("")||ticketInfo.getLastStatus().equals("-")||ticketInfo.getLastStatus().equals("0")){
    						LastStatus="2";
    					}else if(ticketInfo.getLastStatus().equals("1")){
    						LastStatus="3";
    					}
    					UpDatePnr.upDatePnrRecordLastStatus(this, actiondate, pnr, LastStatus);
    					showDoMsg(57,getString(R.string.transerrs),getString(R.string.gotticketsucc));
    	    			
    				}else if (updateticketresult.dataStatus.equals("008")||updateticketresult.dataStatus.equals("014")){
    	    				
    						// Dialog 71 closes this form when it is confirmed.
    						showDoMsg(71,getString(R.string.pnrstatustitle029),getString(R.string.pnrstatus029));
    	    				
    	    			}else if (updateticketresult.dataStatus.equals("020")){
    	    				
    	    				// For "020", the server's message is preferred when it is neither null
    	    				// nor empty; otherwise the mapped text is shown.
    	    				MsgParam msginfo=ResultCodeInfo.DataStatusTurnMsg(this,updateticketresult.dataStatus);
    	    				if (updateticketresult.dataStatusMessage!=null){
    	    					if (!updateticketresult.dataStatusMessage.equals("")){
    	    						showMsg("", updateticketresult.dataStatusMessage);
    	    					}else{
    	    						showMsg(msginfo.Title, msginfo.Msg);
    	    					}
    	    				}else{
    	    					showMsg(msginfo.Title, msginfo.Msg);
    	    				}
    	    				
    	    	    	}else{
    	       				
    	       				MsgParam msginfo=ResultCodeInfo.DataStatusTurnMsg(this,updateticketresult.dataStatus);
    	       				showMsg(msginfo.Title, msginfo.Msg);
    					}
    	    					
    			}
		}
		else if(id==TaskIdInfo.paramupdate){
			// For the sync result, "100" is saved locally, with the success message shown only if
			// the save succeeds. "102" reports that the system is busy, and everything else
			// reports failure.
			SyncParameterResult syncParametergenResult=(SyncParameterResult)paramupdate.getResult();
			
    		if (!CheckResult.checkResult(syncParametergenResult)){
    			showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
    		}else if (syncParametergenResult.resultCode.equals("100")){
				if (UpDateSyncParameter.upDateSyncParameter(this,syncParametergenResult)){
					showMsg(getString(R.string.paramupdatesucctitle),getString(R.string.paramupdatesucc));
    			}else{
					showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
    			}
    		}else if (syncParametergenResult.resultCode.equals("102")){
    			showMsg(getString(R.string.pnrstatustitle020),getString(R.string.systembusy));
    		}else{
				showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
    		}
		}
	}

	public void onRun(String etcode) {
		
	}

	/**
	 * Dispatches on the dialog id. Other ids, such as 21, 50, 56, 57 and 75, do nothing on
	 * confirm.
	 */
	public void onDone(int id, Object param1, Object param2) {
		//按確認的動作
		if(id==71){
			finish();//關閉表單
    	}
		else if(id==28){
			toWelcomeForm();
		}
		else if(id==51){
			// Sets the flag so later showMustUpdateDialog calls skip, then wakes the thread
			// waiting there and quits the worker Looper so its thread ends. The null check makes a
			// repeated confirmation harmless.
			ConfInfo.bMustUpDateApp=true;
			synchronized (Lock) {
				Lock.notify();
			}
			if(updateLooper!=null){
				updateLooper.quit();
				updateLooper=null;
			}
		}

	}

	public void onCancel(int id) {
		// Resets the guard so confirm works again after any dialog is cancelled.
		bConn=true;
		// Declining the success dialog opens the unpaid list with iUnPaidGet set to 1.
		if(id==28){
			Intent it = new Intent();
	        it.setClass(GetCheckPasssengerForm.this, UnPaidGetListForm.class);
	        
	        Bundle bd = new Bundle();
	        bd.putInt("iUnPaidGet", 1);
	        it.putExtras(bd);

	        startActivity(it);
		}
		
	}
	/**
	 * Reads the unseen count from the Notify table, closes it and passes the count to
	 * mb.setMsgNum.
	 */
	private void setMsgNum() {
		Notify notify=new Notify(this);
    	int count=notify.getCountThatNOSeen();
    	notify.close();
    	mb.setMsgNum(count);
	}
		
	/**
	 * Refreshes the count and registers the receiver, which onPause unregisters. GCM registration
	 * runs only when no AUTHORIZE_CODE is saved. If GcmService.isCloseApp is set, it goes to
	 * ThsrLoadForm with FLAG_ACTIVITY_CLEAR_TOP and finishes this form.
	 */
	public void onResume() {
		super.onResume();

		setMsgNum();
		registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
		SharedPreferences settings = getSharedPreferences(getString(R.string.config_sp_id), MODE_PRIVATE);
        String sAUTHORIZE_CODE = settings.getString("AUTHORIZE_CODE", "");
		if (sAUTHORIZE_CODE.equals("")){
			GcmService gcm=new GcmService(context,getString(R.string.config_sp_id),this);
			gcm.getGCMRegId();
    	}
		
		if (GcmService.isCloseApp){
        	ConfInfo.bCloseApp=true; 
    		Intent intent = new Intent();
    		intent.setClass(this, ThsrLoadForm.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
    		finish();
        }
	
	}
	/**
	 * Any broadcast with the "com.android.gcm" action refreshes the unseen count.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	setMsgNum();
	    }
	};
	
	/**
	 * A count of zero or less does nothing. Otherwise it shows dialog 75, recounts the unseen rows
	 * instead of using the count passed in, and sets the Samsung badge (or deletes it at zero)
	 * where supported. The Sony badge is set with the recount in every case.
	 */
	public void onNotify(int count) {
		if(count>0){
			new ShowMsgDialog(context,this,75,null,null,iDisplayWidth,0,"", getString(R.string.gcmnotify),getString(R.string.ok),"");
			Notify notify=new Notify(this);
	    	int c=notify.getCountThatNOSeen();
	    	notify.close();
	    	mb.setMsgNum(c);

			BadgeSamsung badgeData=new BadgeSamsung(this,"com.ecom.thsrc");
			if(badgeData.isSupport()){
				if(c>0){
					badgeData.setBadgeData(c);
				}else{
					badgeData.deleteBadgeData();
				}
			}

			BadgeSony.setBadge(this,c);
		}
		
	}
	public void onPause() {
		// Unregisters before super.onPause, matching the registration in onResume.
		unregisterReceiver(broadcastReceiver);
		super.onPause();
		
	
	}
}
