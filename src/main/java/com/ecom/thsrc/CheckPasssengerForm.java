/*
 * Activity where the user picks one of two mutually exclusive options for a booking, sends the
 * booking to the remote service through ThsrServiceClient, and then acts on the reply. onCreate
 * reads pnr and actionDate from the launching intent, loads a CMPticketDetailInfo for them and
 * builds two check rows. The confirm button turns the choice into mPro and starts a SimpleTask.
 * That task's onRun calls getTicket or updateTicket, depending on the booking state. onFinished
 * maps the result and data status codes to local record updates, calendar reminders and dialogs,
 * and onDone and onCancel branch on the ids those dialogs carry. bConn blocks a second request
 * until the running one has finished, and onResume registers a notification receiver that onPause
 * unregisters.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings.Secure;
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
import com.android.valueobj.QueryPNRParam;
import com.android.valueobj.UpdateTicketParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.TransResult;

import java.util.Calendar;
import java.util.Date;

public class CheckPasssengerForm extends ActivityExYtYmYbb implements IDialogAction,ITaskListener,GcmInterface{

	/**
	 * Monitor that showMustUpdateDialog waits on and that onDone notifies for dialog 51, so the
	 * calling thread pauses until the user answers the update prompt.
	 */
	private Object Lock=new Object();
	/**
	 * Looper of the helper thread that hosts the update prompt. It is volatile because that thread
	 * sets it while onDone reads it, quits it so the helper's loop ends, and clears it.
	 */
	private volatile Looper updateLooper;
	public CMPcbxAgree cmpCbx0,cmpCbx1;
	private CMPticketDetailInfo ticketInfo;
	private String IMEI="",goCalEventId;
	private Context context;
	/**
	 * Selection state of the two rows. The click handlers keep at most one of them true, and both
	 * may be false.
	 */
	private boolean bCheck0=false,bCheck1=false;
	private String pnr="",actiondate="",comeCalEventId;
	/**
	 * sHours holds the hour count from checkHour, capped at 24. CalEventMins holds the last
	 * reminder offset computed by toMins, and InsertCal stores it with each event id.
	 */
	private int sHours=0, CalEventMins=0;
	private SimpleTask paramupdate,updateticket; 
	/**
	 * mPro is the option code sent with the request. It is the ticket's own profile when row 0 is
	 * chosen and "H" for row 1. OldPnrState and NewPnrState are filled when dialog 60 is handled
	 * and compared again when dialog 65 closes.
	 */
	private String mPro="F",OldPnrState="",NewPnrState="";
	private LinearLayout tdbg;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context=this;
		setBtnStatus(false,false);
		setTitle(getString(R.string.procbxtitle),22,Color.WHITE);
		setDownLeftBtnText(getString(R.string.cancelnospaces),18,Color.WHITE);
		setDownRightBtnText(getString(R.string.oknospace),18,Color.WHITE);
		setFormClass(this);
		setMenuBarAt(3);
		mb.setBtnLayoutpam(iDisplayWidth/2-5);
		setBtnOnClickListener(cancel,done);
		readFile();
		// The launching intent must carry extras holding pnr and actionDate. With no extras,
		// getExtras returns null and the next line throws.
		Bundle bd = getIntent().getExtras(); 		
		pnr=bd.getString("pnr");
		actiondate=bd.getString("actionDate");
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);    
		IMEI=tm.getDeviceId();
		// When the telephony id is null or empty, the ANDROID_ID setting is used instead.
		// Whichever value results is sent as the IMEI with every service request.
		if(IMEI==null||IMEI.equals(""))
		{
			IMEI = Secure.getString(this.getContentResolver(), Secure.ANDROID_ID); 
		}
		// ticketInfo is built before the layout because the note text below, the request fields
		// and the calendar checks all read from it.
		ticketInfo=new CMPticketDetailInfo(this,pnr,actiondate,iDisplayWidth);
		LinearLayout svbg=new LinearLayout(this); 
		ScrollView sv=new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		{
			tdbg=new LinearLayout(this);
			tdbg.setPadding(0,10,0,10);
			tdbg.setGravity(Gravity.CENTER);
			tdbg.setOrientation(LinearLayout.VERTICAL);
			TextView tvTitle=new TextView(this);
			cmpCbx0=new CMPcbxAgree(this);
			cmpCbx1=new CMPcbxAgree(this);
			TextView tvNote=new TextView(this);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setPadding(10,0, 10, 10);
			tvTitle.setTextColor(Color.BLACK);
			tvTitle.setTextSize(20);
			tvTitle.setText("");
			if(getString(R.string.language).equals("1"))
				cmpCbx0.setAgree(getString(R.string.profile0));
			else
				cmpCbx0.setAgree(getString(R.string.profile0)+" \u3000");
			cmpCbx1.setAgree(getString(R.string.profile1t));
			
			cmpCbx0.setCbxTextColor(Color.BLACK);
			cmpCbx1.setCbxTextColor(Color.BLACK);
			// A tap on the box or the label of row 0 toggles it, and turning it on also turns row
			// 1 off. The two rows therefore act like radio buttons that can both be empty. The
			// label listeners further down repeat these box handlers exactly.
			cmpCbx0.cbx.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
								
					if(bCheck0)
					{
						bCheck0=false;
						cmpCbx0.setCbxImageResource(R.drawable.checkbox_off);
					}
					else
					{
						bCheck0=true;
						bCheck1=false;
						cmpCbx0.setCbxImageResource(R.drawable.checkbox_on);
						cmpCbx1.setCbxImageResource(R.drawable.checkbox_off);
					}				
				}
			});
			// Row 1 mirrors row 0: checking it clears row 0, and tapping it again only unchecks
			// itself.
			cmpCbx1.cbx.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {				
					if(!bCheck1)
					{
						bCheck0=false;
						bCheck1=true;
						cmpCbx0.setCbxImageResource(R.drawable.checkbox_off);
						cmpCbx1.setCbxImageResource(R.drawable.checkbox_on);
					}
					else
					{
						bCheck1=false;
						cmpCbx1.setCbxImageResource(R.drawable.checkbox_off);
					}				
				}
			});
			cmpCbx0.tvAgreeMsg.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {				
					if(bCheck0)
					{
						bCheck0=false;
						cmpCbx0.setCbxImageResource(R.drawable.checkbox_off);
					}
					else
					{
						bCheck0=true;
						bCheck1=false;
						cmpCbx0.setCbxImageResource(R.drawable.checkbox_on);
						cmpCbx1.setCbxImageResource(R.drawable.checkbox_off);
					}				
				}
			});
			cmpCbx1.tvAgreeMsg.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {				
					if(!bCheck1)
					{
						bCheck0=false;
						bCheck1=true;
						cmpCbx0.setCbxImageResource(R.drawable.checkbox_off);
						cmpCbx1.setCbxImageResource(R.drawable.checkbox_on);
					}
					else
					{
						bCheck1=false;
						cmpCbx1.setCbxImageResource(R.drawable.checkbox_off);
					}				
				}
			});
			// This is the same state test onRun uses to choose getTicket over updateTicket, so the
			// note shown matches the call that will be made.
			if(ticketInfo.getPnrState().equals("6"))
				tvNote.setText(getString(R.string.divnote2));		
			else
				tvNote.setText(getString(R.string.divnote1));		
			tvNote.setPadding(15,5, 15, 5);
			tvNote.setTextColor(Color.DKGRAY);
			tdbg.addView(tvTitle);
			tdbg.addView(cmpCbx0);
			tdbg.addView(cmpCbx1);
			tdbg.addView(tvNote);
			sv.addView(tdbg);
			svbg.addView(sv,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			// The scroll area is given the display height minus 210 pixels.
			linearlayout.addView(svbg,new LayoutParams(LayoutParams.FILL_PARENT,iDisplayHeight-210));
		}
	}
	
	private OnClickListener cancel =new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			}
	};
	
	private OnClickListener done =new OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			// With neither row chosen, only a prompt is shown. Otherwise, while bConn is true, one
			// request starts and bConn is cleared; onFinished and onCancel set it back, so further
			// taps during a request do nothing.
			if(!(bCheck0||bCheck1))
			{
				showMsg("",getString(R.string.plecheck));				
			}
			else
			{
				if(bCheck0)
					mPro=ticketInfo.getSpcProfile();
				else
					mPro="H";
				
				if(bConn)
				{
					UpdateTicketParam updateticketParam=new UpdateTicketParam(IMEI);
					updateticket(updateticketParam,ticketInfo);
					bConn=false;
				}
			}
			}
	};
	

	/**
	 * Copies the booking fields from the detail view into the request before the task starts. The
	 * ticket id list travels as AllticketId and the contact id as IdentifyId.
	 */
	private void updateticket(UpdateTicketParam updateticketParam,CMPticketDetailInfo ticket)
	{
		updateticketParam.setPnr(pnr);
		updateticketParam.setActionDate(ticket.getActionDate());
		updateticketParam.setPnrState(ticket.getPnrState());
		updateticketParam.setSplit(ticket.getSplit());
		updateticketParam.setPnrVersion(ticket.getPnrVersion());
		updateticketParam.setTotalPrice(ticket.getTotalTicketPrice());
		updateticketParam.setProfile0(ticket.getProfile0());
		updateticketParam.setProfile1(ticket.getProfile1());
		updateticketParam.setProfile3(ticket.getProfile3());
		updateticketParam.setProfile7(ticket.getProfile7());
		updateticketParam.setAllticketId(ticket.getTicketId());
		updateticketParam.setIdentifyId(ticket.getContactId());
		
		// A new SimpleTask is created for each request and kept in the field, because onFinished
		// reads the reply from it with getResult.
		updateticket = new SimpleTask();
		updateticket.setTaskRunner(this);
		updateticket.runTask(this, TaskIdInfo.updateticket, getString(R.string.updateticketing), updateticketParam);
	}
	/**
	 * Fills the global version strings before a client is built. An empty paramVersion or "0.0" is
	 * reloaded from the Parameter table, and it stays as it was when the table load fails or holds
	 * an empty version.
	 */
	private void checkConfInfo()
	{
		if(ConfInfo.appVersion.equals(""))
			setAppVersion();
		if(ConfInfo.paramVersion.equals("")||ConfInfo.paramVersion.equals("0.0"))
			setParamVersion();
	}
	
	private void setAppVersion() 
	{
		PackageManager manager = this.getPackageManager();
		try 
		{
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// On NameNotFoundException appVersion stays empty, so the next checkConfInfo call
			// tries again.
			ConfInfo.appVersion=info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
		}    
	}
	
	private void setParamVersion()
	{
		Parameter tbparameter=new Parameter(this);
		if(tbparameter.load())
		{
			if(!tbparameter.ParameterVersion.equals(""))
				ConfInfo.paramVersion=tbparameter.ParameterVersion;
		}
	}
	
	/**
	 * Starts the parameter sync task. onFinished reaches it when the ticket request returns
	 * resultCode "010".
	 */
	private void gtParamupdate(String imei)
	{
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing), imei);
	}

	public void onRun(String etcode) {
	}
	
	/**
	 * Dialog id 0 with the OK text in the first button slot. showDoMsg instead passes a
	 * caller-chosen id, such as 50, 51 or 57 handled in onDone, and puts OK in the last slot.
	 */
	private void showMsg(String title,String msg) 
	  {
			  new ShowMsgDialog(this, this, 0, null, null, iDisplayWidth, 0, title, msg, getString(R.string.ok), "");
	  }
	private void showDoMsg(int dialogid,String title,String msg) 
	  {
			  new ShowMsgDialog(this, this, dialogid, null, null, iDisplayWidth, 0, title, msg, "", getString(R.string.ok));
	  }
	private void showMustUpdateDialog()
    {
		// Once ConfInfo.bMustUpDateApp is true, nothing is shown. Otherwise the prompt runs on a
		// new thread with its own Looper, and the calling thread blocks on Lock until onDone
		// handles dialog 51.
		if(!ConfInfo.bMustUpDateApp)
		{
		Thread showdialog=new Thread() {
			public void run() {
				Looper.prepare();
				updateLooper = Looper.myLooper();
				showDoMsg(51,getString(R.string.plsupdatetitle), getString(R.string.plsupdatepropose));
				Looper.loop();	
			}
		};
		 showdialog.start();
		 try {
				synchronized(Lock)
				{
					Lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	  }
	private void showGetTicketSuccMsg(String pnr)
	{
		// The placeholder 99999999 in the message is replaced by the returned booking code. Dialog
		// 28 leads to the welcome page in onDone or to the unpaid list in onCancel.
		new ShowMsgDialog(this, this, 28, null, null, iDisplayWidth, 2, getString(R.string.getticketsucc),
		getString(R.string.getticketsuccgo).replace("99999999",pnr), getString(R.string.nos), getString(R.string.yes));
	}
	
	  private void InsertCal() 
	  {
		  // Each leg's departure date and time are joined after stripping slashes and colons, then
		  // parsed. The go leg gets an event only when checkGoGoTime passes; otherwise its row
		  // gets "0" for both id and minutes. The return leg gets an event whenever the trip is
		  // round. The reminder sits GoTime+1 hours before departure. With GoTime 2, toMins(3)
		  // returns 180 and also leaves 180 in CalEventMins, which the following UpTicketCalID
		  // line saves, so the insert must run before that save.
		  String strGoCalID="0",strComeCalID="0";
		  
		  if(checkGoGoTime())
		  {
			  //去程
			  strGoCalID=CalendarEvent.insertCalendar(this,getCalendarTitles(),getGoCalendarContext(),FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/","")+ticketInfo.getGoDEPTime().replace(":","")),toMins(GoTime+1),calendarURL,calendarEventURL,calendarReminderURL);
			  UpTicketCalID(strGoCalID,""+CalEventMins,ticketInfo.getGoTrainNo());
		  }
		  else
			  UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
		  
		  if(ticketInfo.getRoundTrip().equals("1"))
		  {
			  //回程
			  strComeCalID=CalendarEvent.insertCalendar(this,getCalendarTitles(),getComeCalendarContext(),FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/","")+ticketInfo.getComeDEPTime().replace(":","")),toMins(GoTime+1),calendarURL,calendarEventURL,calendarReminderURL);
			  UpTicketCalID(strComeCalID,""+CalEventMins,ticketInfo.getComeTrainNo());
		  }
		  
	  }
	  protected void DeleteCal() 
	  {
		  // A deletion of the go event is attempted even when its stored id is "0". Ids are parsed
		  // with Integer.parseInt, so a non-numeric id throws NumberFormatException. Afterwards
		  // each affected row is reset to "0" for id and minutes.
		  CalendarEvent.DeleteCalendarEvent(this,calendarEventURL,Integer.parseInt(ticketInfo.getGoCalEventId()));			  
		  UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
		  if(ticketInfo.getRoundTrip().equals("1"))
		  {
			  CalendarEvent.DeleteCalendarEvent(this,calendarEventURL,Integer.parseInt(ticketInfo.getComeCalEventId()));			  
			  UpTicketCalID("0","0",ticketInfo.getComeTrainNo());
		  }
	  }
	  /**
	   * Looks up the Ticketing row by action date, pnr and train number and overwrites its
	   * calendar id and minutes. If no row matches, nothing is written. The table is closed and
	   * true is returned in both cases.
	   */
	  private boolean UpTicketCalID(String calID,String calMins,String trainNo)
	  {
		  Ticketing tbTicketing=new Ticketing(this);
		  if(tbTicketing.loadbyTrainNo(ticketInfo.getActionDate(), pnr,trainNo))
		  {
			  tbTicketing.CalEventId=calID;
			  tbTicketing.CalEventMins=calMins;
			  tbTicketing.update(ticketInfo.getActionDate(), pnr, trainNo);
		  }
		  tbTicketing.close();
		  return true;
	  }

	  private boolean checkGoGoTime()
	  {
		  boolean bCheckTime=false;
		  // Returns true only when departure is at least 1+GoTime hours away. With GoTime 2 and
		  // the clock at 10:00, the bounds become 11:00 and then 13:00. A 12:30 departure passes
		  // the first test but fails the second; a 13:00 departure passes because before() is
		  // false for equal times. A date that fails to parse gives false.
		  Calendar goDateTime=FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/","")+ticketInfo.getGoDEPTime().replace(":",""));
		  Calendar NowDateTime=Calendar.getInstance();						
		  NowDateTime.add(Calendar.HOUR, 1);					 
		  if((goDateTime!=null)&&(NowDateTime!=null))
		  {
		    if(!goDateTime.before(NowDateTime))
		    {
		    	NowDateTime.add(Calendar.HOUR, GoTime);
		      	if(!goDateTime.before(NowDateTime))
				     bCheckTime=true;	
		    }
		  }
		  return bCheckTime;
	  }
	  private boolean checkGoComeTime()
	  {
		  // Same two-step window as checkGoGoTime, applied to the return departure. A one-way trip
		  // gives false without parsing anything.
		  boolean bCheckTime=false;
		 if (ticketInfo.getRoundTrip().equals("1")) 
		 {
		  Calendar goDateTime=FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/","")+ticketInfo.getComeDEPTime().replace(":",""));
		  Calendar NowDateTime=Calendar.getInstance();						
		  NowDateTime.add(Calendar.HOUR, 1);					 
		  if((goDateTime!=null)&&(NowDateTime!=null))
		  {
		    if(!goDateTime.before(NowDateTime))
		    {
		    	NowDateTime.add(Calendar.HOUR, GoTime);
		      	if(!goDateTime.before(NowDateTime))
				     bCheckTime=true;	
		    }
		  }
		 }
		  return bCheckTime;
	  }
	  private boolean checkHour()
	  {
		  boolean bCheckHour=false;
		  Calendar goDateTime;
		  // Uses the go leg for a one-way trip ("0") and the return leg otherwise. "Now" comes
		  // from mNowDateTime rather than the device clock.
		  if (ticketInfo.getRoundTrip().equals("0")) 
		  {
				 goDateTime=FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/",""),ticketInfo.getGoDEPTime().replace(":",""));
		  }else
		  {
			    goDateTime=FieldRegular.StrToCalendar(ticketInfo.getComeDEPDate().replace("/",""),ticketInfo.getComeDEPTime().replace(":",""));
		  }
		  
		  Calendar NowDateTime=FieldRegular.StrToCalendar(mNowDateTime);

		  NowDateTime.add(Calendar.HOUR, 1);		  
		  if((goDateTime!=null)&&(NowDateTime!=null))
		  {
		    if(!goDateTime.before(NowDateTime))
		    {
		     // The hour count is measured from now+1h and rounded up. It also records which leg's
		     // stored event id applies in goCalEventId.
		     sHours=(int) getDateDifferent(goDateTime.getTime(),NowDateTime.getTime());
		     if (ticketInfo.getRoundTrip().equals("0")) 
			 {
		    	 goCalEventId= ticketInfo.getGoCalEventId();
			 }else
			 {
				 goCalEventId= ticketInfo.getComeCalEventId();				
			 }
			 Log.v("=========sHours=========", ""+sHours);
		     // Zero hours gives false, and anything above 24 is capped. For example, a departure
		     // 30 hours after now+1h sets sHours to 24 and returns true.
		     if(!(sHours==0))
		     {
		      if(sHours>24)
		        sHours=24;	
		      	bCheckHour=true;	
		     }
		     
		     }
		  }
		  return bCheckHour;
	  }
	  
	  // Difference in hours, rounded up
	  private long getDateDifferent(Date d1,Date d2){  
	    // Milliseconds are dropped before the remainder test. So 5,400 s gives 1+1=2, 7,200 s
	    // gives exactly 2, and 3,600.5 s counts as 1.
	    long diff=(d1.getTime()-d2.getTime())/1000;
	    
		return  diff % 3600 == 0? (d1.getTime() - d2.getTime()) / 1000 / 3600
		               : (d1.getTime() - d2.getTime()) / 1000 / 3600 + 1;
	  
	 } 
	  
	  private String getGoCalendarContext()
	  {
		  // Fills the calendartitle2 template. substring(5) drops the first five characters of the
		  // date. "@datestationtime" is replaced before "@date", whose text is its prefix;
		  // swapping the order would corrupt the longer placeholder.
		  return getString(R.string.calendartitle2).replace("@pnr", pnr).replace("@datestationtime",ticketInfo.getGoDEPDate().substring(5)+" "+ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc()+" "+ticketInfo.getGoDEPTime()).replace("@date",ticketInfo.getGoDEPDate().substring(5)).replace("@stationen",ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione()).replace("@time",ticketInfo.getGoDEPTime());
	  }
	  private String getComeCalendarContext()
	  {
		  // Same template for the return leg. A one-way trip yields an empty string.
		  return ticketInfo.getRoundTrip().equals("1")?getString(R.string.calendartitle2).replace("@pnr", pnr).replace("@datestationtime",ticketInfo.getComeDEPDate().substring(5)+" "+ticketInfo.getComeDEPStationc()+"-"+ticketInfo.getComeArrivalStationc()+" "+ticketInfo.getComeDEPTime()).replace("@date",ticketInfo.getComeDEPDate().substring(5)).replace("@stationen",ticketInfo.getComeDEPStatione()+"-"+ticketInfo.getComeArrivalStatione()).replace("@time",ticketInfo.getComeDEPTime()):"";
	  }
	  private String getCalendarTitles()
	  {
		 return getString(R.string.calendartitles2).replace("@pnr", pnr); 
	  }
	  private int toMins(int goTime)
	  {
		  // Besides converting hours to minutes, this stores the result in CalEventMins, which
		  // InsertCal then writes to the Ticketing row.
		  CalEventMins=goTime*60;
		  return CalEventMins;
	  }
	  private void toWelcomeForm()
	  {
		  Intent intent = new Intent();
		  intent.setClass(this, WelcomeForm.class);
		  startActivity(intent);
	  }
	  private void showUpdatePnrToHistoryDialog(int dialogid,Object param1,Object param2)
	    {
	  	   		// Dialog 56 carries the request and the reply, so onDone can archive the record
	  	   		// and remove its calendar events.
	  	   		new ShowMsgDialog(this, this, dialogid, param1, param2, iDisplayWidth, 1, getString(R.string.norecord),
	  	   		getString(R.string.insertagain), "", getString(R.string.ok));
	    }
	  private void showNoRefundToHistoryDialog(int dialogid,Object param1,Object param2)
	    {
		  new ShowMsgDialog(this, this, dialogid, param1, param2, iDisplayWidth, 3, getString(R.string.plsnotetitle),
		  		   		getString(R.string.norefundmsg), "", getString(R.string.ok));
	    }
	  private void showUpdatePnrRecordDialog(int dialogid,Object param1,Object param2)
	    {
	  	   		// Dialog 60 carries the request and the reply into onDone, which rewrites the
	  	   		// record from the reply.
	  	   		new ShowMsgDialog(this, this, dialogid, param1, param2, iDisplayWidth, 1, getString(R.string.pnrupdatetitle),
	  	   		getString(R.string.pnrupdate), getString(R.string.cancel), getString(R.string.update));
	    }
	  
	@Override
	public Object onRun(int id, Object param) {
		ThsrServiceClient tclient;
		if(id==TaskIdInfo.updateticket)
		{
			 UpdateTicketParam updateticketParam = (UpdateTicketParam) param;
			 checkConfInfo();
			 tclient=new ThsrServiceClient(updateticketParam.IMEI,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);		
			 // Booking state "6" goes to getTicket and every other state to updateTicket. Both
			 // calls send the same fields plus mPro.
			 if(updateticketParam.getPnrState().equals("6"))
				 return tclient.getTicket(updateticketParam.getPnr(), updateticketParam.getPnrVersion(), 
					updateticketParam.getPnrState(), updateticketParam.getTotalPrice(), updateticketParam.getProfile0(),
					updateticketParam.getProfile1(), updateticketParam.getProfile3(), updateticketParam.getProfile7(), updateticketParam.getAllticketId(),
					updateticketParam.getIdentifyId(),mPro);
			 else 
				 return tclient.updateTicket(updateticketParam.getPnr(), updateticketParam.getPnrVersion(), 
							updateticketParam.getPnrState(), updateticketParam.getTotalPrice(), updateticketParam.getProfile0(),
							updateticketParam.getProfile1(), updateticketParam.getProfile3(), updateticketParam.getProfile7(), updateticketParam.getAllticketId(),
							updateticketParam.getIdentifyId(),mPro);
		}else if(id==TaskIdInfo.paramupdate)
		{
			String imei = (String) param;
			checkConfInfo();
			tclient=new ThsrServiceClient(imei,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);		
			SyncParameterResult syncParametergenResult=tclient.syncParameter();
			return syncParametergenResult;
		}
		return  null;
	}
	
	public void onFinished(int id, Object param) {
		// bConn is reset before any branch, so the confirm button works again whatever the reply
		// was.
		bConn=true;
		if(id==TaskIdInfo.updateticket)
{
			UpdateTicketParam updateticketParam = (UpdateTicketParam)param;
			TransResult updateticketresult=(TransResult)updateticket.getResult();	
			if(!CheckResult.checkCode(updateticketresult))	//網站拒絕連線或是無法傳送字串等
			{
				showDoMsg(21, getString(R.string.cantgetticket), getString(R.string.plsredo));	
			}
			else 
			{
				// Result codes "100" and "011" are both treated as success. A null dataStatus is
				// shown as a failure rather than compared.
				if(updateticketresult.resultCode.equals("100")||updateticketresult.resultCode.equals("011"))	//網站回應成功
				{
					if(updateticketresult.dataStatus==null)
					{
						showDoMsg(21, getString(R.string.cantgetticket), getString(R.string.plsredo));	
					}
					else if(updateticketresult.dataStatus.equals("000"))		//搜尋成功
					{
						if(updateticketresult.resultCode.equals("011"))//必須要更新程式
						{
							// This call blocks until the user answers dialog 51. The record update
							// below runs only after that.
							showMustUpdateDialog();
						}
						if(!CheckResult.checkResult(updateticketresult))
						{
							showDoMsg(21, getString(R.string.cantgetticket), getString(R.string.plsredo));	
						}
						else
						{
							boolean bCheckETic=true;
							if(bCheckETic)
							{
								// Stores the returned booking and lowers the global counter rednum
								// by one.
								UpDatePnr.updatePnrRecord(this, updateticketresult,updateticketParam.IMEI);
								ConfInfo.rednum--;
								
								// A new reminder is inserted only when GoFlag is set, at least one
								// leg falls outside the window, and the go leg has no stored event
								// ("0"). Otherwise the calendar ids and minutes already held in
								// ticketInfo, which was loaded in onCreate, are written back to
								// the Ticketing rows.
								if((GoFlag)&&((checkGoGoTime()||checkGoComeTime()))&&(ticketInfo.getGoCalEventId().equals("0")))
								{
									InsertCal();
								}
								else
								{
									UpTicketCalID(ticketInfo.getGoCalEventId(),""+ticketInfo.getGoCalEventMins(),ticketInfo.getGoTrainNo());
									if(ticketInfo.getRoundTrip().equals("1"))
										UpTicketCalID(ticketInfo.getComeCalEventId(),""+ticketInfo.getComeCalEventMins(),ticketInfo.getComeTrainNo());
								}
							    showGetTicketSuccMsg(updateticketresult.pnrRecord.pnr);
							}
							else
							{
								showDoMsg(21, getString(R.string.cantgetticket), getString(R.string.plsredo));	
							}
					}
					}
					else if(updateticketresult.dataStatus.equals("001"))	//所有票券已逾期
					{
						showUpdatePnrToHistoryDialog(56,updateticketParam,updateticketresult);	
					}
					else if(updateticketresult.dataStatus.equals("007"))//車次已使用
					{
							// Maps the previous last status to the new one. An empty value, "-" or
							// "0" becomes "2", "1" becomes "3", and any other value is kept.
							String LastStatus = ticketInfo.getLastStatus();
							if(ticketInfo.getLastStatus().equals("") || ticketInfo.getLastStatus().equals("-")||ticketInfo.getLastStatus().equals("0"))
								LastStatus  = "2";
							else if( ticketInfo.getLastStatus().equals("1"))
								LastStatus = "3";
							
							UpDatePnr.upDatePnrRecordLastStatus(this, actiondate, pnr, LastStatus);
							showDoMsg(57,getString(R.string.transerrs),getString(R.string.gotticketsucc));
					}
					else if(updateticketresult.dataStatus.equals("008")||updateticketresult.dataStatus.equals("014"))	//取票但要換文號
					{
						showUpdatePnrRecordDialog(60,updateticketParam,updateticketresult);
					}
					else if(updateticketresult.dataStatus.equals("020"))
					{
						// For "020" a non-empty server message takes precedence over the mapped
						// text.
						MsgParam msginfo=ResultCodeInfo.DataStatusTurnMsg(this,updateticketresult.dataStatus);
						if(updateticketresult.dataStatusMessage!=null)
						{
							if(!updateticketresult.dataStatusMessage.equals(""))
								showMsg("",updateticketresult.dataStatusMessage);
							else
								showMsg(msginfo.Title, msginfo.Msg);
						}
						else
							showMsg(msginfo.Title, msginfo.Msg);
					}
					else
					{
						MsgParam msginfo=ResultCodeInfo.DataStatusTurnMsg(this,updateticketresult.dataStatus);
						showMsg(msginfo.Title, msginfo.Msg);
					}
				}				
				else
				{
					// Result code "010" starts the parameter sync, and "012" opens dialog 50,
					// which links to the store. Any other code is shown through ResultCodeTurnMsg.
					if(updateticketresult.resultCode.equals("010"))
					{
						gtParamupdate(updateticketParam.IMEI);					
					}
					else if(updateticketresult.resultCode.equals("012"))//必須要更新程式
					{
						showDoMsg(50, getString(R.string.plsupdatetitle), getString(R.string.plsupdatenow));
					}
					else
					{
						MsgParam msginfo=ResultCodeInfo.ResultCodeTurnMsg(this,updateticketresult.resultCode);
						showMsg(msginfo.Title, msginfo.Msg);	
					}
				}	
			} 
			
}
		else if(id==TaskIdInfo.paramupdate)
		{
			SyncParameterResult syncParametergenResult=(SyncParameterResult)paramupdate.getResult();
			// A failed check, any code other than "100" or "102", and a failed local save all show
			// the same failure message.
			if(!CheckResult.checkResult(syncParametergenResult))	//網站拒絕連線或是無法傳送字串等
			{
				showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
			}else if(syncParametergenResult.resultCode.equals("100"))
			{
				if(UpDateSyncParameter.upDateSyncParameter(this, syncParametergenResult))
					showMsg(getString(R.string.paramupdatesucctitle), getString(R.string.paramupdatesucc));
				else
					showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
				
			}else if(syncParametergenResult.resultCode.equals("102"))
			{
				showMsg(getString(R.string.pnrstatustitle020), getString(R.string.systembusy));
			}else
			{
				showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
			}
		}	
	}
	
	public void onDone(int id, Object param1,Object param2) 
    {
		// Dialog 50 first tries the store app's market scheme. If starting that activity throws,
		// for example because no app handles it, the store's web page is opened instead.
		if(id==50)//必須要更新程式
		{
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW); 	
					intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));	
					startActivity(intent);
				}catch(Exception e)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW); 	
					intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));	
					startActivity(intent);
				}
		}else if(id==51)//必須要更新程式
		{
			// Sets the flag so the prompt is not shown again, wakes the thread blocked in
			// showMustUpdateDialog, and ends the helper thread's loop.
			ConfInfo.bMustUpDateApp=true;
			synchronized(Lock)
			{
				Lock.notify();
			}
			if(updateLooper!=null)
			{
				updateLooper.quit();
				updateLooper=null;
			}
		}
		else if(id==56||id==55)//更新未取紀錄
		{
			// Id 56 carries an UpdateTicketParam and id 55 a QueryPNRParam. Both archive the
			// record, delete its calendar events and return to the unpaid list.
			if(id==56)
			{
				UpdateTicketParam updateticketParam= (UpdateTicketParam)param1;
				UpDatePnr.updatePnrRecordArchive(this, updateticketParam);	
			}else
			{
				QueryPNRParam queryticketParam= (QueryPNRParam)param1;
				UpDatePnr.updatePnrRecordArchive(this, queryticketParam);	
			}
			DeleteCal();
			toUnGetTicketPage();
		}
		else if(id==57)//車次已使用
		{
			
			toUnGetTicketPage();
		}
		else if(id==60||id==59)//更新定票紀錄
		{
			if(id==60)
			{
				UpdateTicketParam updateticketParam= (UpdateTicketParam)param1;
				TransResult updateticketresult=(TransResult)param2;
					// The old and new states are kept for the decision when dialog 65 closes.
					// Calendar events are removed unless the new state is "6".
					OldPnrState=updateticketParam.getPnrState();
					NewPnrState=updateticketresult.pnrRecord.pnrState;
					if(!NewPnrState.equals("6"))
					{
						DeleteCal();
					}
					UpDatePnr.updatePnrRecord008(this, updateticketresult,updateticketParam.getSplit(),updateticketParam.IMEI);
				}
				else
				{
					QueryPNRParam querypnrparam=(QueryPNRParam)param1;
					TransResult querypnrresult=(TransResult)param2;
					OldPnrState=querypnrparam.getPnrState();
					NewPnrState=querypnrresult.pnrRecord.pnrState;
					
					UpDatePnr.updatePnrRecord008(this, querypnrresult,querypnrparam.getSplit(),querypnrparam.IMEI);
				}
				// ticketInfo is rebuilt for the same pnr and action date, so the time checks and
				// InsertCal below read a fresh instance.
				ticketInfo=new CMPticketDetailInfo(this,pnr,actiondate,iDisplayWidth);
				String msg=getString(R.string.u008ok);
				if(GoFlag&&(checkGoGoTime()||checkGoComeTime()))
					{
					// "@@" becomes the reminder lead in hours, GoTime+1, which matches the offset
					// InsertCal uses.
					msg=getString(R.string.u008okgowarning).replace("@@",""+(GoTime+1));
					InsertCal();
					}
				new ShowMsgDialog(this, this, 65, null, null, iDisplayWidth, 0, "",msg,"",getString(R.string.ok));
				
		}
		else if (id == 53) 
	    {
	     Intent intent = new Intent();
	     Bundle bd = new Bundle();	
		   intent.setClass(this, PNRUpDateRefundListForm.class);								
		   // Dialog 53 opens the refund list with the iUpDateRefund flag set to 1.
		   bd.putInt("iUpDateRefund", 1);
		   intent.putExtras(bd); 	
		   startActivity(intent);	
		  } 
		else if (id == 27) 
	    {
		  	toUnGetTicketPage();
	    }
		else if (id == 28) //search Welcome page
	    {
		    toWelcomeForm();
	    }
		else if (id == 65) //離開退票及更新取票紀錄 
	    {
		    // Goes to the unpaid list when the state did not change or the new state is "6". Any
		    // other change leaves the user on this screen.
		    if(OldPnrState.equals(NewPnrState))
		    {
		    	toUnGetTicketPage();
		    }
		    else
		    {
		    if(NewPnrState.equals("6"))
		    {
		    	toUnGetTicketPage();
		    }
		    }
	    }
	}
	
	@Override
	public void onCancel(int id) 
	{
		// A cancelled dialog also re-enables the confirm button. For 28 it opens the same unpaid
		// list as toUnGetTicketPage.
		bConn=true;
	   if (id == 28)
	   {
		   Intent intent = new Intent();
		   intent.setClass(this, UnPaidGetListForm.class);
		   Bundle bd = new Bundle();
		   bd.putInt("iUnPaidGet", 1);
		   intent.putExtras(bd);
		   startActivity(intent);
	   }
	}	 
	private void toUnGetTicketPage()
	 {
		 	// Opens the unpaid list with iUnPaidGet set to 1.
		 	Intent intent = new Intent();
			  intent.setClass(this, UnPaidGetListForm.class);
			  Bundle bd = new Bundle();	
				bd.putInt("iUnPaidGet", 1);
				intent.putExtras(bd);
				startActivity(intent);	 	
	 }
	

	private void setMsgNum()
	{
		// Reads the count of unseen notifications and closes the table before updating the count
		// shown on the menu bar.
		Notify notify=new Notify(this);	
		int count =notify.getCountThatNOSeen();
		notify.close();
		mb.setMsgNum(count);
	}
	
	/**
	 * Refreshes the unseen count on each "com.android.gcm" broadcast while the activity is
	 * resumed.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() { 
	       public void onReceive(Context context, Intent intent) 
	       {	    	   
	    	    setMsgNum();
	       }
	 }; 
	@Override 
	public void onResume() {
	   super.onResume();
	   setMsgNum();
	   // This registration is paired with the unregister in onPause. Each resume registers the
	   // receiver again.
	   registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm")); 

	   SharedPreferences sp=getSharedPreferences(getString(R.string.config_sp_id), MODE_PRIVATE);
	   String CODE=sp.getString("AUTHORIZE_CODE", "");
	   // An empty AUTHORIZE_CODE starts GCM registration, with this activity passed as the
	   // callback.
	   if(CODE.equals(""))//第一次開APP
	   {
		   GcmService gcm=new GcmService(context,getString(R.string.config_sp_id),this);	   
		   gcm.getGCMRegId();
	   }

	   // When GcmService.isCloseApp is set, this form finishes and ThsrLoadForm is opened with
	   // CLEAR_TOP.
	   if(GcmService.isCloseApp)
	   {
		   ConfInfo.bCloseApp=true;
			Intent intent = new Intent();
			intent.setClass(this, ThsrLoadForm.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
	   }
	  }
	
	@Override
	public void onNotify(int count)
	{
		// Runs only for a positive count. It shows a notice, re-reads the unseen count from the
		// table, and pushes that value to the menu bar and both badge helpers.
		if(count>0)
		{
			new ShowMsgDialog(context, this, 75, null, null, iDisplayWidth, 0, "",getString(R.string.gcmnotify),getString(R.string.ok),"");
			Notify notify=new Notify(this);	
			int c =notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(c);

			BadgeSamsung badgeData=new BadgeSamsung(this,"com.ecom.thsrc");
			// The Samsung badge is touched only when supported; it is set for a positive count and
			// deleted at zero.
			if(badgeData.isSupport())
	    	{
				if(c>0)
					badgeData.setBadgeData(c);
				else
					badgeData.deleteBadgeData();
	    	}
	    	
			BadgeSony.setBadge(this,c);
		}
	}
	@Override 
	public void onPause() {
	   // Unregistering before super.onPause matches the registration made in onResume.
	   unregisterReceiver(broadcastReceiver);
	   super.onPause();
	 }

}
