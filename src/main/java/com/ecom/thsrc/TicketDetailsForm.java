/*
 * Shows one saved booking, chosen by the "pnr" and "actiondate" extras, and lets the user refresh
 * it from the server or set a reminder. onCreate builds a CMPticketDetailInfo view and shows the
 * right title button only when checkHour finds the departure far enough ahead. The refresh button
 * clears bConn and runs a SimpleTask. Its onRun calls ThsrServiceClient.queryPnr, and onFinished
 * branches on result code and data status. Depending on the branch, it saves the record, swaps
 * calendar events and restarts this activity, or opens a dialog whose onDone callback finishes the
 * job. bConn blocks a second request until a flow ends.
 */
package com.ecom.thsrc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.database.Parameter;
import com.android.database.Ticketing;
import com.android.database.UpDatePnr;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYtYm;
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
import com.android.valueobj.QueryPNRParam;
import com.android.valueobj.UpdateTicketParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.Ticket;
import ecom.thsr.valueobject.TransResult;

import java.util.Calendar;
import java.util.Date;

public class TicketDetailsForm extends ActivityExYtYm implements IDialogAction,ITaskListener{

	 /**
	  * Container for the ticket detail view; it sits inside the ScrollView built in onCreate.
	  */
	 private LinearLayout tdbg; 
	 /**
	  * Built from the local record for pnr and actiondate. It is rebuilt after every database
	  * write so later calendar calls read the saved values.
	  */
	 private CMPticketDetailInfo ticketInfo;
	 /**
	  * Monitor shared by showMustUpdateDialog, which waits on it, and onDone for dialog 51, which
	  * notifies it.
	  */
	 private Object Lock = new Object();
	 private String pnr = "";
	 private String actiondate = "";
	 /**
	  * Whole hours, rounded up, from one hour after now until departure, capped at 24. checkHour
	  * sets it and it is passed to WarningSetGoForm.
	  */
	 private int sHours = 0;
	 /**
	  * Reminder length in minutes, set as a side effect of toMins and stored beside each inserted
	  * calendar event.
	  */
	 private int CalEventMins =0;
	 /**
	  * Device id sent with every server request; it falls back to ANDROID_ID when TelephonyManager
	  * gives null or an empty string.
	  */
	 private String IMEI="";
	 /**
	  * Booking state before and after a dialog-driven save; onDone for dialog 65 compares them to
	  * choose the next screen.
	  */
	 private String OldPnrState="";
	 private String NewPnrState="";
	 /**
	  * Set by checkHour to the calendar event id of the leg it timed.
	  */
	 private String goCalEventId;
	 private String comeCalEventId;
	 /**
	  * Set once this activity has started a fresh copy of itself, so onFinished does not re-enable
	  * bConn on the copy being finished.
	  */
	 private boolean isref = false;
	 /**
	  * Task handles kept in fields because onFinished reads each result back through getResult.
	  */
	 private SimpleTask querypnr;
	 private SimpleTask paramupdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.ticket_details_title), 22, -1);
        setLeftBtnText(getString(R.string.returns));
        setFormClass(this);
        setMenuBarAt(1);
        // The activity must be started with extras holding "pnr" and "actiondate"; bd is not
        // null-checked.
        Bundle bd = this.getIntent().getExtras();
        pnr=bd.getString("pnr");
        actiondate = bd.getString("actiondate");
        TelephonyManager tm = (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE);
        IMEI = tm.getDeviceId();
        if (IMEI==null || IMEI.equals("")){
        	IMEI=Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID); 
        }
        readFile();
        LinearLayout svbg = new LinearLayout(this);  	
        ScrollView sv = new ScrollView(this);
        svbg.setPadding(0,0,0,0);
        svbg.setOrientation(LinearLayout.VERTICAL);
        tdbg = new LinearLayout(this);
        tdbg.setPadding(0, 0, 0, 10);
        tdbg.setOrientation(LinearLayout.VERTICAL);
		// createTicketDetail must run before checkTitleBtn, because checkHour reads departure data
		// from ticketInfo.
		createTicketDetail();
		checkTitleBtn();
        sv.addView(tdbg);
        svbg.addView(sv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));   
        linearlayout.addView(svbg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,iDisplayHeight-120));
	}
    
    private void createTicketDetail()  {
    	ticketInfo=new CMPticketDetailInfo(this,pnr,actiondate,iDisplayWidth);
    	ticketInfo.setBtnOnClickListener(update);
    	tdbg.addView(ticketInfo);
	}
    
    /**
     * Shows the reminder button only while checkHour passes; otherwise only the left button is
     * enabled.
     */
    private void checkTitleBtn(){
    	if (checkHour()){
    		if (getString(R.string.language).equals("1")){
    			setTitle(getString(R.string.ticket_details_title)+" ", 20, -1);
    		}
        	setBtnStatus(true , true); 
        	setRightBtnText(getString(R.string.warningsetbtn));
        	btnRight.setBtnOnClickListener(set);
        }else{
        	setBtnStatus(true , false); 
        }
    }
    
    /**
     * Times one leg: the outbound leg when roundTrip is "0", otherwise the return leg. The cut-off
     * is mNowDateTime plus one hour. Example: departure 15:00, now 12:30, cut-off 13:30, so 1.5
     * hours is rounded up to sHours 2. A departure exactly at the cut-off gives 0 hours and
     * returns false.
     */
    private boolean checkHour(){
    	Calendar goDateTime=null;
		if(ticketInfo.getRoundTrip().equals("0")){
			goDateTime = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/", ""),ticketInfo.getGoDEPTime().replace(":", ""));
		}else{
			goDateTime = FieldRegular.StrToCalendar(ticketInfo.getComeDEPDate().replace("/", ""),ticketInfo.getComeDEPTime().replace(":", ""));
		}
		Calendar nowDateTimeMore1 = FieldRegular.StrToCalendar(mNowDateTime);
		nowDateTimeMore1.add(Calendar.HOUR, 1);
		if((goDateTime==null)||(nowDateTimeMore1==null)){
			return false;
		}
		if (goDateTime.before(nowDateTimeMore1)){
			return false;
		} else {
			sHours = (int)getDateDifferent(goDateTime.getTime(),nowDateTimeMore1.getTime());
			if (ticketInfo.getRoundTrip().equals("0")){
				goCalEventId=ticketInfo.getGoCalEventId();
			}else{
				goCalEventId=ticketInfo.getComeCalEventId();
			}
			
			Log.v("=========sHours=========", ""+(sHours));
			if (sHours != 0) {
				// The reminder offer never exceeds 24 hours, even for a trip days away.
				if (sHours > 24) {
					sHours = 24;
				}
				return true;
			} else {
				return false;
			}
		}
    }
    
    /**
     * Ceiling of d1 minus d2 in hours, worked on whole seconds. Example: 5400 s gives 5400 % 3600
     * = 1800, so the result is 5400 / 3600 + 1 = 2. 7200 s gives exactly 2. Milliseconds are
     * dropped first, so 3600.5 s counts as 1 hour.
     */
    private long getDateDifferent(Date d1,Date d2){
    	return (d1.getTime()-d2.getTime())/1000%3600==0?((d1.getTime()-d2.getTime())/1000/3600):((d1.getTime()-d2.getTime())/1000/3600)+1;
    }
    
    private String getGoCalendarContext(){
		return getString(R.string.calendartitle2).replace("@pnr", pnr).replace("@datestationtime",ticketInfo.getGoDEPDate().substring(5)+
				" "+ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc()+" "+ticketInfo.getGoDEPTime())
				.replace("@date", ticketInfo.getGoDEPDate().substring(5)).replace("@stationen",ticketInfo.getGoDEPStatione()+
				"-"+ticketInfo.getGoArrivalStatione()).replace("@time", ticketInfo.getGoDEPTime());
	}
	
	/**
	 * Same template for the return leg; a one-way booking gets an empty string.
	 */
	private String getComeCalendarContext(){
		if (ticketInfo.getRoundTrip().equals("1")){
			return getString(R.string.calendartitle2).replace("@pnr", pnr).replace("@datestationtime",ticketInfo.getComeDEPDate().substring(5)+
					" "+ticketInfo.getComeDEPStationc()+"-"+ticketInfo.getComeArrivalStationc()+" "+ticketInfo.getComeDEPTime())
					.replace("@date", ticketInfo.getComeDEPDate().substring(5)).replace("@stationen",ticketInfo.getComeDEPStatione()+
					"-"+ticketInfo.getComeArrivalStatione()).replace("@time", ticketInfo.getComeDEPTime());
		}else{
			return "";
		}
	}
    
    private String getCalendarTitles(){
		return getString(R.string.calendartitles2).replace("@pnr", pnr);
	}
    
    /**
     * Opens WarningSetGoForm with request code 1 and hands it every field it needs to build
     * calendar events; the reply arrives in onActivityResult. Ignored while a server request is
     * running.
     */
    private View.OnClickListener set = new View.OnClickListener(){
    	public void onClick(View v){  
    		if (bConn){
	    		Intent intent = new Intent();  
	    		intent.setClass(TicketDetailsForm.this, WarningSetGoForm.class);  
	    		Bundle bd = new Bundle();
	    		
	    		bd.putInt("iMenuBar", 1);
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
	    		bd.putString("calGoContext",getGoCalendarContext());
	    		// Date and time are joined after stripping separators, so "yyyy/MM/dd" and "HH:mm"
	    		// become "yyyyMMddHHmm". The arrival value reuses the departure date.
	    		bd.putString("calGoDatetime", ticketInfo.getGoDEPDate().replace("/", "").concat(ticketInfo.getGoDEPTime().replace(":", "")));
	    		bd.putString("calGoArrivalDatetime",ticketInfo.getGoDEPDate().replace("/", "").concat(ticketInfo.getGoArrivalTime().replace(":", "")));
	    		bd.putString("calComeContext", getComeCalendarContext());
	    		bd.putString("calComeDatetime", ticketInfo.getComeDEPDate().replace("/", "").concat(ticketInfo.getComeDEPTime().replace(":", "")));
	    		bd.putString("calComeArrivalDatetime",ticketInfo.getComeDEPDate().replace("/", "").concat(ticketInfo.getComeArrivalTime().replace(":", "")));
	    		intent.putExtras(bd);
	    		TicketDetailsForm.this.startActivityForResult(intent, 1);
    		}
    	}
    };
    
    /**
     * A new SimpleTask is made for each call and stored in querypnr, where onFinished reads its
     * result. onRun and onFinished act on taskid only when it equals TaskIdInfo.querypnr.
     */
    protected void queryPNR(int taskid, QueryPNRParam querypnrparam){
		querypnr = new SimpleTask();
		querypnr.setTaskRunner(this);
		querypnr.runTask(TicketDetailsForm.this,taskid, 
				getString(R.string.pnrchecking),querypnrparam);
	}
    
    /**
     * Clearing bConn first stops a second tap, and the reminder button, from acting until
     * onFinished or the restart ends the flow. The request carries the local version, state, split
     * and ticket data of the booking.
     */
    private View.OnClickListener update = new View.OnClickListener(){
    	public void onClick(View v){
    		if (bConn){
    			bConn=false;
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
	
	/**
	 * Fills the static ConfInfo versions on first use, before a client is built. A paramVersion of
	 * "" or "0.0" is reloaded from the Parameter table and stays as it is if that load fails or
	 * gives an empty version.
	 */
	private void checkConfInfo(){
		if(ConfInfo.appVersion.equals("")){
			setAppVersion();
		}
		if (ConfInfo.paramVersion.equals("")||ConfInfo.paramVersion.equals("0.0")){
			setParamVersion();
		}
	}
	
	private void setAppVersion(){
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			ConfInfo.appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, appVersion keeps its old value.
			e.printStackTrace();
		}
	}
	 
	private void setParamVersion(){
	    	Parameter tbparameter = new Parameter(this);
	    	if(tbparameter.load()&&!tbparameter.ParameterVersion.equals("")){
	        	ConfInfo.paramVersion = tbparameter.ParameterVersion;
	        }
	}
	
	/**
	 * Plain notice with dialog id 0, which onDone does not act on.
	 */
	private void showMsg(String title,String msg){
		  new ShowMsgDialog(TicketDetailsForm.this,TicketDetailsForm.this,0,null,null,
					iDisplayWidth,0,title,msg,getString(R.string.ok),"");
	}
	
	/**
	 * Notice with a caller-chosen dialog id, so onDone is called back with that id.
	 */
	private void showDoMsg(int dialogid,String title,String msg){
		  new ShowMsgDialog(TicketDetailsForm.this,TicketDetailsForm.this,dialogid,null,null,
					iDisplayWidth,0,title,msg,"",getString(R.string.ok));
	}
	
	 /**
	  * Shows dialog 51 on a new thread that runs its own Looper. The calling thread then blocks on
	  * Lock until onDone for 51 sets bMustUpDateApp and notifies. Once the flag is set, later
	  * calls return at once.
	  */
	 private void showMustUpdateDialog(){
			if (!ConfInfo.bMustUpDateApp){
			new Thread(){
        		  public void run(){
        		 	Looper.prepare();
        		 	showDoMsg(51,getString(R.string.plsupdatetitle)
        		 			,getString(R.string.plsupdatepropose));
					Looper.loop();
        		  }
        	  }.start();
        	  try {
        		
				synchronized(Lock){
					Lock.wait();
				  }
			   } catch (InterruptedException e) {
				
				e.printStackTrace();
			   }
			}
		 }
	 
	 /**
	  * Dialog 55 carries the query parameter and result through to onDone, which archives the
	  * booking.
	  */
	 private void showUpdatePnrToHistoryDialog(int dialogid ,Object param1, Object param2){
		 new ShowMsgDialog(TicketDetailsForm.this,TicketDetailsForm.this,dialogid,
		 param1,param2,iDisplayWidth,1,getString(R.string.norecord),getString(R.string.insertagain),"",getString(R.string.ok));
	 }
	 
	 private void showUpdatePnrRecordDialog(int dialogid ,Object param1, Object param2){
		 new ShowMsgDialog(TicketDetailsForm.this,TicketDetailsForm.this,dialogid,
		 param1,param2,iDisplayWidth,1,getString(R.string.pnrupdatetitle),getString(R.string.pnrupdate),getString(R.string.cancel),getString(R.string.update));
	 }
	 
	 private void getParamupdate(QueryPNRParam param){
		    paramupdate = new SimpleTask();
			paramupdate.setTaskRunner(this);
			paramupdate.runTask(TicketDetailsForm.this,TaskIdInfo.paramupdate, 
					getString(R.string.paramupdateing),param);
	 }
	 
	 /**
	  * onRun casts the parameter for this task id to String, so the device id is passed as is.
	  */
	 private void getParamupdate(String imei){
		    paramupdate = new SimpleTask();
			paramupdate.setTaskRunner(this);
			paramupdate.runTask(TicketDetailsForm.this,TaskIdInfo.paramupdate, 
					getString(R.string.paramupdateing),imei);
	 }
	
    /**
     * Runs the server call for a task id: a booking query returns a TransResult, a parameter sync
     * returns a SyncParameterResult, and any other id returns null. checkConfInfo runs first so
     * the client is built with current versions.
     */
    public Object onRun(int id, Object param) {
    	if(id==TaskIdInfo.querypnr){
    		QueryPNRParam querypnrparam = (QueryPNRParam)param;
    		checkConfInfo();
    		ThsrServiceClient tclient = new ThsrServiceClient(querypnrparam.IMEI,ConfInfo.deviceType,
    			ConfInfo.appVersion,ConfInfo.paramVersion);
    		TransResult TransResult = tclient.queryPnr(querypnrparam.getPnr(),querypnrparam.getPnrVersion(),
    				querypnrparam.getPnrState(),querypnrparam.getIdentifyId(),querypnrparam.getTotalPrice(),querypnrparam.getProfile0(),
    				querypnrparam.getProfile1(),querypnrparam.getProfile3(),querypnrparam.getProfile7(),querypnrparam.getAllticketId(),"update");
    		return TransResult;
    	}else if(id==TaskIdInfo.paramupdate){
    		String imei = (String)param;
    		checkConfInfo();
    		ThsrServiceClient tclient = new ThsrServiceClient(imei,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);
            return tclient.syncParameter();
    	}
    	return null;
    }

    /**
     * param is the object passed to runTask; the server reply is read from the stored task.
     */
    public void onFinished(int id, Object param) {
    	
    	if(id==TaskIdInfo.querypnr){
    		QueryPNRParam querypnrparam = (QueryPNRParam) param;
    		TransResult Tr = (TransResult)querypnr.getResult();
    		if (!CheckResult.checkCode(Tr)){
		    	showMsg("",getString(R.string.checkpnrerr));
		    	bConn=true;
    		}else{
		    	// Result codes "100" and "011" carry booking data and are branched on dataStatus.
		    	// Other codes lead to a parameter sync, the update dialog 50, or a mapped message.
		    	if(((Tr.resultCode.equals("100"))||(Tr.resultCode.equals("011")))) {
					if(Tr.dataStatus==null){
						showMsg("",getString(R.string.checkpnrerr));
						return;
					}
		    		if (Tr.dataStatus.equals("000")) {
		    			if(!CheckResult.checkResult(Tr)){
		    				showMsg("",getString(R.string.checkpnrerr));
		    				return;
		    			}
		    			// For "011" the update dialog blocks here until dismissed, before the
		    			// booking is handled.
		    			if (Tr.resultCode.equals("011")){
		    				showMustUpdateDialog();
		    			}
		    			// Saves only when a ticket split state differs from the local copy; if
		    			// nothing differs, only bConn is re-enabled below.
		    			if(checkTicStatus(Tr.tickets)){
    						// DeleteCal must run before the save, because it reads the old event
    						// ids from ticketInfo. ticketInfo is rebuilt after the save so
    						// InsertCal sees the new data. A fresh copy of this activity then
    						// replaces this one.
    						DeleteCal();
    						UpDatePnr.updatePnrRecord008(this, Tr, querypnrparam.getSplit(),querypnrparam.IMEI);
    						ticketInfo=new CMPticketDetailInfo(this,pnr,actiondate,iDisplayWidth);
    						if (GoFlag && (checkGoGoTime()||checkGoComeTime())) InsertCal();
    	    				Intent intent = new Intent();  
    	    	    		intent.setClass(TicketDetailsForm.this, TicketDetailsForm.class);
    	    	    		Bundle bd = new Bundle();
    	    	    		bd.putString("pnr", pnr);
    	    	    		bd.putString("actiondate", actiondate);
    	    	    		intent.putExtras(bd);
    	    	    		startActivity(intent);
    	    	    		finish(); 
    	    	    		isref = true;
		    			}
                   } else if (Tr.dataStatus.equals("001")) {
						showUpdatePnrToHistoryDialog(55 ,querypnrparam, Tr);
		    	   } else if (Tr.dataStatus.equals("008")||((Tr.dataStatus.equals("014")))) {
		    		   DeleteCal();
		    		   UpDatePnr.updatePnrRecord008(this, Tr, querypnrparam.getSplit(),querypnrparam.IMEI);
		    		   ticketInfo=new CMPticketDetailInfo(this,pnr,actiondate,iDisplayWidth);
		    		   if (GoFlag && (checkGoGoTime()||checkGoComeTime())) InsertCal();
    				   Intent intent = new Intent();  
    				   intent.setClass(TicketDetailsForm.this, TicketDetailsForm.class);
    				   Bundle bd = new Bundle();
    				   bd.putString("pnr", pnr);
    				   bd.putString("actiondate", actiondate);
    				   intent.putExtras(bd);
    				   startActivity(intent);
    				   finish(); 
    				   isref = true;
	    		   } else if(Tr.dataStatus.equals("020")){
	    			   MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, Tr.dataStatus);
	    			   // For "020" a non-empty server message is preferred over the local text for
	    			   // that status.
	    			   if (Tr.dataStatusMessage!=null){
	    				   if(!Tr.dataStatusMessage.equals("")){
	    					   showMsg("",Tr.dataStatusMessage);
	    				   }else{
	    					   showMsg(msginfo.Title,msginfo.Msg);
	    				   }
	    			   }else{
	    				   showMsg(msginfo.Title,msginfo.Msg);
	    			   }
	    		   } else {
	    			   MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, Tr.dataStatus);
	    			   showMsg(msginfo.Title,msginfo.Msg);
		    	   }
		    	} else if (Tr.resultCode.equals("010")){
		    		getParamupdate(querypnrparam.IMEI);
		    	} else if (Tr.resultCode.equals("012")){
		    		showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
		        } else {
		    	   MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this, Tr.resultCode);
		    	   showMsg(msginfo.Title,msginfo.Msg);
		        }
	    		// Re-enables the buttons unless a fresh copy of this activity was started.
	    		if(!isref) bConn=true;
    		}
    	}else if(id==TaskIdInfo.paramupdate){
    		SyncParameterResult Tr=(SyncParameterResult)paramupdate.getResult();
    		if (!CheckResult.checkResult(Tr)){
		    	showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
    		}else{
    			//共用參數取得成功，啟用更新後資料動作
    			if(Tr.resultCode.equals("100")){
    				if (UpDateSyncParameter.upDateSyncParameter(TicketDetailsForm.this,Tr)){
    					showMsg(getString(R.string.paramupdatesucctitle),getString(R.string.paramupdatesucc));
                    }else{
    					showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
                    }
    			}else if(Tr.resultCode.equals("102")){
    				showMsg(getString(R.string.pnrstatustitle020),getString(R.string.systembusy));
    			}else{
    				showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
    			}
    			bConn=true;
    		 }	
    		}
    	
    }
    
   
    
    /**
     * True when any locally stored split state differs from the server ticket at the same index.
     * Null local states give false. tickets must be at least as long as the local array.
     */
    private boolean checkTicStatus(Ticket[] tickets){
	    	if (ticketInfo.getSplitStates()!=null) {
	  		   for (int i=0;i<ticketInfo.getSplitStates().length;i++){
	  			  if (!ticketInfo.getSplitStates()[i].equals(tickets[i].splitState)){
	  				return true;
	  			  }
	  		   }
	  	    }
	    	return false;
    }
    
	public void onCancel(int id) {
	
	}
	
	/**
	 * Callback for dialogs raised with an id. Ids 60 and 59 both save a server result, from an
	 * UpdateTicketParam or a QueryPNRParam. They record old and new states, swap calendar events,
	 * then show dialog 65.
	 */
	public void onDone(int id, Object param1, Object param2) {
		 if (id==60 || id==59){
			   if (id==60) {
				   UpdateTicketParam updateticketparam = (UpdateTicketParam)param1;
				   TransResult updateticketresult = (TransResult)param2;
				   OldPnrState = updateticketparam.getPnrState();
				   NewPnrState = updateticketresult.pnrRecord.pnrState;
				   DeleteCal();
				   UpDatePnr.updatePnrRecord008(this, updateticketresult, updateticketparam.getSplit(),updateticketparam.IMEI);
			   } else {
				   QueryPNRParam querypnrparam = (QueryPNRParam) param1;
				   TransResult querypnrresult = (TransResult)param2;
				   OldPnrState = querypnrparam.getPnrState();
				   NewPnrState = querypnrresult.pnrRecord.pnrState;
				   DeleteCal();
				   UpDatePnr.updatePnrRecord008(this, querypnrresult, querypnrparam.getSplit(),querypnrparam.IMEI);
			  }
			  ticketInfo = new CMPticketDetailInfo(this,pnr,actiondate,iDisplayWidth);
			  String msg = getString(R.string.u008ok);
			  if(GoFlag && (checkGoGoTime()||checkGoComeTime())){
				  // The message shows GoTime + 1, the same hour count InsertCal turns into the
				  // reminder length.
				  msg = getString(R.string.u008okgowarning).replace("@@", ""+(GoTime+1));
				  InsertCal();
			  }
			  new ShowMsgDialog(TicketDetailsForm.this,TicketDetailsForm.this,
					65,null,null,iDisplayWidth,0,"",msg,"",getString(R.string.ok));
	    }else if(id==65){
	    	// A changed state sends the user to WelcomeForm; an unchanged one reopens this
	    	// booking.
	    	if (!OldPnrState.equals(NewPnrState)){
	    		toWelcomeForm();	
	    	}else{
	    		 Intent intent = new Intent();  	
	    		 intent.setClass(TicketDetailsForm.this, TicketDetailsForm.class);
	    		 Bundle bd = new Bundle();
	    		 bd.putString("pnr", pnr);
	    		 bd.putString("actiondate", actiondate);
	    		 intent.putExtras(bd);
	    		 startActivity(intent);
	    		 finish();
	    	}
	      }else if(id==55){
	    	  // Archives the booking before DeleteCal, which still reads event ids from the
	    	  // current ticketInfo.
	    	  QueryPNRParam querypnrparam = (QueryPNRParam)param1;
	    	   UpDatePnr.updatePnrRecordArchive(this,querypnrparam);
	    	   DeleteCal();
	    	   toWelcomeForm();
	      }else if(id==51){
	    	  // The flag is set before notify so the woken thread and later calls see it.
	    	  ConfInfo.bMustUpDateApp=true;
	    	  synchronized(Lock){
	    		  Lock.notify();
	    	  }
	      }
	}
	
	/**
	 * Adds calendar events for each qualifying leg and stores the returned id and reminder minutes
	 * in the Ticketing row. State "6" also requires the leg's split-state flag. The return leg is
	 * added whenever roundTrip is "1" and that condition holds, without a time check. Example:
	 * GoTime 2 gives toMins(3) = 180 minutes. toMins runs inside the insertCalendar arguments,
	 * which Java evaluates before CalEventMins + "", so the stored minutes match.
	 */
	private void InsertCal(){
		if (ticketInfo.getPnrState().equals("6")){
			if (checkGoGoTime() && ticketInfo.isGoSplitStatesG()){
				UpTicketCalID(CalendarEvent.insertCalendar(TicketDetailsForm.this,
						getCalendarTitles(),
						getGoCalendarContext(), 
						FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "").concat(ticketInfo.getGoDEPTime().replace(":", ""))),
						FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "").concat(ticketInfo.getGoArrivalTime().replace(":", ""))),
						toMins(GoTime+1),calendarURL,calendarEventURL, calendarReminderURL),CalEventMins+"",ticketInfo.getGoTrainNo());
	         }else{
	        	 // An outbound leg too close to departure gets its stored id and minutes reset to
	        	 // "0".
	        	 UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
	         }
	         if (ticketInfo.getRoundTrip().equals("1") && ticketInfo.isComeSplitStatesG()){
	        	 UpTicketCalID(CalendarEvent.insertCalendar(TicketDetailsForm.this,
	        			 getCalendarTitles(),
	        			 getComeCalendarContext(), 
	        			 FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "").concat(ticketInfo.getComeDEPTime().replace(":", ""))),
	        			 FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "").concat(ticketInfo.getComeArrivalTime().replace(":", ""))),
	        			 toMins(GoTime+1),calendarURL, calendarEventURL, calendarReminderURL),CalEventMins+"",ticketInfo.getComeTrainNo());
	         }
		}else{
			if (checkGoGoTime()){
				UpTicketCalID(CalendarEvent.insertCalendar(TicketDetailsForm.this,
						getCalendarTitles(),
						getGoCalendarContext(), 
						FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "").concat(ticketInfo.getGoDEPTime().replace(":", ""))),
						FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "").concat(ticketInfo.getGoArrivalTime().replace(":", ""))),
						toMins(GoTime+1),calendarURL,calendarEventURL, calendarReminderURL),CalEventMins+"",ticketInfo.getGoTrainNo());
	         }else{
	        	 UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
	         }
	         if (ticketInfo.getRoundTrip().equals("1")){
	        	 UpTicketCalID(CalendarEvent.insertCalendar(TicketDetailsForm.this,
	        			 getCalendarTitles(),
	        			 getComeCalendarContext(), 
	        			 FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "").concat(ticketInfo.getComeDEPTime().replace(":", ""))),
	        			 FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "").concat(ticketInfo.getComeArrivalTime().replace(":", ""))),
	        			 toMins(GoTime+1),calendarURL, calendarEventURL, calendarReminderURL),CalEventMins+"",ticketInfo.getComeTrainNo());
	         }
		}
    }
    
    /**
     * Removes both legs' events by their stored ids and resets those ids to "0". Integer.parseInt
     * throws if a stored id is not numeric.
     */
    protected void DeleteCal(){
    	CalendarEvent.DeleteCalendarEvent(TicketDetailsForm.this,calendarEventURL,Integer.parseInt(ticketInfo.getGoCalEventId()));
    	UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
    	if (ticketInfo.getRoundTrip().equals("1")){
    		 CalendarEvent.DeleteCalendarEvent(TicketDetailsForm.this,calendarEventURL,Integer.parseInt(ticketInfo.getComeCalEventId()));
    		 UpTicketCalID("0","0",ticketInfo.getComeTrainNo());
		}
    }
    
    /**
     * Writes only when a Ticketing row matches action date, pnr and train number; otherwise
     * nothing changes. The table is closed and true is returned either way.
     */
    private boolean UpTicketCalID(String calID,String calMins,String trainNo){
		Ticketing tbTicketing = new Ticketing(TicketDetailsForm.this);
		if (tbTicketing.loadbyTrainNo(ticketInfo.getActionDate(), pnr ,trainNo)){
			tbTicketing.CalEventId = calID;
			tbTicketing.CalEventMins = calMins;
			tbTicketing.update(ticketInfo.getActionDate(), pnr , trainNo);
		}
		tbTicketing.close();
    	return true;
    }
    
    /**
     * Also stores the result in CalEventMins, which InsertCal reads afterwards.
     */
    private int toMins(int goTime){
    	CalEventMins=goTime*60;
		return CalEventMins;
	}
    
    /**
     * True only if outbound departure is at least GoTime + 1 hours after the device clock, where
     * checkHour uses mNowDateTime. Example: GoTime 2 and now 10:00 means a 13:00 departure passes
     * and a 12:59 one fails.
     */
    private boolean checkGoGoTime(){
    	Calendar cal = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ticketInfo.getGoDEPTime().replace(":", ""));
    	Calendar nowDateTimeMore1 = Calendar.getInstance(); 
		nowDateTimeMore1.add(Calendar.HOUR, 1);
    	if (cal==null || nowDateTimeMore1==null || cal.before(nowDateTimeMore1)) return false;
    	// 去程時刻是否在GoTime 小時之後
    	nowDateTimeMore1.add(Calendar.HOUR, GoTime);
    	if (!cal.before(nowDateTimeMore1)) return true;
    	return false;
    }
    
    /**
     * Same test for the return leg; always false for a one-way booking.
     */
    private boolean checkGoComeTime(){
    	if (ticketInfo.getRoundTrip().equals("1")){
    		Calendar cal = FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ticketInfo.getComeDEPTime().replace(":", ""));
        	Calendar nowDateTimeMore1 = Calendar.getInstance(); 
        	nowDateTimeMore1.add(Calendar.HOUR, 1);
        	if (cal==null || nowDateTimeMore1==null || cal.before(nowDateTimeMore1)) return false;
        	// 回程時刻是否在GoTime 小時之後
        	nowDateTimeMore1.add(Calendar.HOUR, GoTime);
        	if (!cal.before(nowDateTimeMore1)) return true;
    	}
    	return false;
    }
    
    /**
     * Opens WelcomeForm without finishing this activity.
     */
    private void toWelcomeForm(){
       	Intent intent = new Intent();
   		intent.setClass(TicketDetailsForm.this, WelcomeForm.class);
   		startActivity(intent); 
   }

	/**
	 * Reads the WarningSetGoForm reply on RESULT_OK for any request code. The single "Mins" value
	 * goes to both legs, but return ids only for a round trip. checkTitleBtn then re-evaluates the
	 * reminder button.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
   	  super.onActivityResult(requestCode, resultCode, data);
   	  if (resultCode==RESULT_OK ){
         int Mins=data.getExtras().getInt("Mins");
         ticketInfo.setGoCalEventId(data.getExtras().getString("goIds"));
         ticketInfo.setGoCalEventMins(Mins);
         if (ticketInfo.getRoundTrip().equals("1")){
        	 ticketInfo.setComeCalEventId(data.getExtras().getString("comeIds"));
        	 ticketInfo.setComeCalEventMins(Mins);
         }
         checkTitleBtn();
      }
    }

	public void onRun(String etcode) {
		
	}

	
}
