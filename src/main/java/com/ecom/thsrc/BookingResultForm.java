/*
 * Shows one unpaid booking record (PNR) and lets the user pay now by card, pay later, set a
 * payment reminder, cancel, or refresh the record. Server calls run as SimpleTask jobs. Each
 * starter stores its task in a field, onRun maps the task id to a ThsrServiceClient call, and
 * onFinished reads that field's result and branches on resultCode, then dataStatus. Dialog answers
 * come back through onDone and onCancel, keyed by dialog id, and mostly write local records and
 * open the next screen. A successful lock restarts this activity with a PaymentParam extra; the
 * new instance opens the card dialog, whose return starts the payment check and then the ticket
 * update.
 */
package com.ecom.thsrc;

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
import android.view.Gravity;
import android.view.View;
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
import com.android.ui.ShowThsrMsgDialog;
import com.android.util.CalendarEvent;
import com.android.util.CheckResult;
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
import com.syrorex.android.thsr.ThsrPay.ResIdProvider;
import com.syrorex.android.thsr.ThsrPay.ThsrParams;
import com.syrorex.android.thsr.ThsrPay.ThsrPayRes;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.GenResult;
import ecom.thsr.valueobject.LockPnrResult;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.Ticket;
import ecom.thsr.valueobject.TransResult;

import java.util.Calendar;

/**
 * The form is both the dialog callback (IDialogAction) and the task runner (ITaskListener). Every
 * ShowMsgDialog and SimpleTask started here reports back into onDone, onCancel, onRun and
 * onFinished below.
 */
public class BookingResultForm extends ActivityExYtYm implements IDialogAction,ITaskListener {
	
	/**
	 * Built once in onCreate from the device id and the ConfInfo versions. The lock, payment,
	 * update-ticket, parameter-sync and cancel tasks use it; the query task builds its own client.
	 */
	private ThsrServiceClient tclient;
	/**
	 * Each task field holds the SimpleTask last started for that job, because onFinished reads the
	 * result back with getResult on that same field. Starting another task of the same kind
	 * replaces it.
	 */
	private SimpleTask querypnr;
    private SimpleTask lockpnr;
    private SimpleTask paramupdate;
    private SimpleTask payment;
    private SimpleTask updateticket;
    private SimpleTask cancelbooking;
    
    
    /**
     * The on-screen detail view of the booking. Nearly every handler reads PNR state, split,
     * profiles, prices and dates from it. The query result handler can replace it with a fresh
     * instance that is never added to the layout.
     */
    private CMPticketDetailInfo ticketInfo;
    private LinearLayout tdbg;
    /**
     * Monitor that showMustUpdateDialog waits on; onDone calls notify on it when dialog id 51 is
     * confirmed.
     */
    private Object Lock = new Object();
    /**
     * Looper of the thread that shows the must-update dialog. That thread writes it, and onDone
     * for id 51 quits it and clears it, so it is volatile.
     */
    private volatile Looper updateLooper;
    /**
     * Both come from the launching Intent's extras in onCreate and are passed on again whenever
     * this activity restarts itself.
     */
    private String pnr = "";
    private String actiondate = "";
    /**
     * Payment data shared across the flow. It is created in onCreate, replaced by the Intent's
     * PaymentParam on restart, filled from the lock reply, and sent by checkPayment.
     */
    private PaymentParam payparam;
    
    /**
     * Taken when the card dialog opens and when it returns; checkFinishTime compares the two
     * against a ten-minute window.
     */
    private String mCallPaymentTime = "";
    private String mFinishPaymentTime = "";
    
    /**
     * Device id sent in every request and given to the service client. It falls back to the secure
     * ANDROID_ID when the telephony id is null or empty.
     */
    private String IMEI = "";
    
    /**
     * Replaced from the Parameter table by getTicketRule and kept as "S" when the table does not
     * load. In onDone id 13, rule "P" also requires the IVR channel before an IVR profile blocks
     * pick-up.
     */
    public String mGetTicketRule="S";
    /**
     * CalEventMins is set by toMins and saved with the calendar event. CalEventId holds the stored
     * event id that DeleteCal removes.
     */
    private int CalEventMins=0;
    private int CalEventId=0;
    
    //更新訂位紀錄
	private View.OnClickListener update = new View.OnClickListener() 
    {
    	public void onClick(View v) 
   		{
        	// Copies the shown record's identifiers, version, state, split, total and profiles
        	// into the query so the server can compare them with its own copy. The reply is
        	// handled in the querypnr branch of onFinished.
        	QueryPNRParam querypnrparam = new QueryPNRParam(IMEI);
        	querypnrparam.setPnr(pnr);
        	querypnrparam.setActionDate(ticketInfo.getActionDate());
        	querypnrparam.setPnrState(ticketInfo.getPnrState());
        	querypnrparam.setSplit(ticketInfo.getSplit());
        	querypnrparam.setPnrVersion(ticketInfo.getPnrVersion());
        	querypnrparam.setIdentifyId(ticketInfo.getContactId());
        	querypnrparam.setTotalPrice(ticketInfo.getTotalTicketPrice());
        	querypnrparam.setProfile0(ticketInfo.getProfile0());
        	querypnrparam.setProfile1(ticketInfo.getProfile1());
        	querypnrparam.setProfile3(ticketInfo.getProfile3());
        	querypnrparam.setProfile7(ticketInfo.getProfile7());
        	querypnrparam.setAllticketId(ticketInfo.getTicketId());

        	queryPNR(36,querypnrparam);        	
   		}
	};
	
	//選擇付款方式
	private View.OnClickListener paynow = new View.OnClickListener() 
    {
    	public void onClick(View v) 
   		{
        	if(bConn){
        		
        		// Builds the lock request from the shown record and hands it to SelectPayTypeForm
        		// together with a null paymentparam extra.
        		LockPNRParam lockpnrparam = new LockPNRParam(IMEI);
            	lockpnrparam.setPnr(pnr);
            	lockpnrparam.setSplit(ticketInfo.getSplit());
            	lockpnrparam.setActionDate(ticketInfo.getActionDate());
            	lockpnrparam.setPnrState(ticketInfo.getPnrState());
            	lockpnrparam.setTotalPrice(ticketInfo.getTotalTicketPrice());
            	lockpnrparam.setProfile0(ticketInfo.getProfile0());
            	lockpnrparam.setProfile1(ticketInfo.getProfile1());
            	lockpnrparam.setProfile3(ticketInfo.getProfile3());
            	lockpnrparam.setProfile7(ticketInfo.getProfile7());    
            	lockpnrparam.setIdentifyId(ticketInfo.getContactId());
            	lockpnrparam.setAllticketId(ticketInfo.getTicketId());
            	// A "-" booking time is sent as an empty string; any other value is passed
            	// unchanged.
            	if(ticketInfo.getBookingDateTime().equals("-"))
            		lockpnrparam.setBookingDateTime("");
            	else
            		lockpnrparam.setBookingDateTime(ticketInfo.getBookingDateTime());
        		
            	// Marks the shared payparam with type "S" before the pay-type screen opens. The
            	// lock success path later sets it to "C".
            	payparam.setPayType("S");
            	PaymentParam paymentparam = null;
            	
            	Intent intent = new Intent();
				intent.setClass(BookingResultForm.this, SelectPayTypeForm.class);
				intent.putExtra("lockpnrparam",lockpnrparam);
				intent.putExtra("paymentparam",paymentparam);
				startActivity(intent);

        	}

   		}
	};
    
    //Pay Later
	private View.OnClickListener paylater = new View.OnClickListener() 
    {
    	public void onClick(View v) 
   		{
        	// Ignored while bConn is false. The flag is cleared once the dialog opens and set back
        	// in onDone id 52 or onCancel, so repeated taps do nothing meanwhile.
        	if(bConn){
        		String msg;
        		// The check30 and s30 pay-hold texts both map to the m30 message. Any other value
        		// is treated as a deadline and put into the "????" placeholder as shown.
        		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))){
        			msg = getString(R.string.m30);
        		}else if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))){
        			msg = getString(R.string.m30);
        		}else{
        			msg = ticketInfo.getPayHoldLimitvalue();
        		}

        		// Dialog id 52. On confirmation, onDone restores bConn and opens the train inquiry
        		// screen.
        		new ShowMsgDialog(BookingResultForm.this, BookingResultForm.this, 52, null, null, iDisplayWidth, 0,
				    	getString(R.string.paylatecontenttitle),
				    	getString(R.string.paylatecontent).replace("????", msg),
						"", getString(R.string.ok));
        		bConn = false;
        	}
   		}
	};
	
	//PayWarning
	private View.OnClickListener paywarning = new View.OnClickListener() 
    {
    	public void onClick(View v) 
   		{
			if(bConn){
        		String msg;
        		// Uses the 30-minute wording for check30/s30. "????" is filled by getDate, which
        		// for those cases gives departure minus 30 minutes. "@@" is filled with PayTime+1,
        		// so PayTime 2 shows "3".
        		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30)) || ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))){
        			msg = getString(R.string.paywarningcontent30);
        		}else{
        			msg = getString(R.string.paywarningcontent);
        		}

        		// Dialog id 63; onCancel for 63 goes to the train inquiry screen.
        		new ShowThsrMsgDialog(BookingResultForm.this, BookingResultForm.this, 63, null, null, iDisplayWidth, 0,
				    	msg.replace("????", getDate(ticketInfo.getPayHoldLimitvalue())).replace("@@", (""+(PayTime+1))),
						getString(R.string.ok));

        		bConn = false;
        	}
   		}
	};

    //取消訂位
	private View.OnClickListener abort = new View.OnClickListener() 
    {
    	public void onClick(View v) 
   		{
        	if(bConn){
	        	// bConn is cleared before the task starts; onFinished sets it back.
	        	bConn = false;
	        	
	        	// The cancel call runs in a SimpleTask; onFinished removes the local records and
	        	// moves on.
	        	cancelbooking = new SimpleTask();
	        	cancelbooking.setTaskRunner(BookingResultForm.this);
	        	cancelbooking.runTask(BookingResultForm.this, TaskIdInfo.cancelbooking, getString(R.string.cancelbooksing), null);
        	}
   		}
	};
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//設定表格資料
		setTitle(getString(R.string.ticket_details_title),22,-1);
		setBtnStatus(false, false);
		setFormClass(this);
		setMenuBarAt(2);

		//Bundle
		PaymentParam paymentparam = (PaymentParam) getIntent().getSerializableExtra("paymentparam");		
		// The extras must carry pnr and actiondate. The optional paymentparam extra is non-null
		// only when LockPnrSucc started this instance.
		Bundle bd=this.getIntent().getExtras(); //得到傳過來的bundle
		
		//取pnr號碼及行動日期
		pnr = bd.getString("pnr");
		actiondate = bd.getString("actiondate");
		
		//讀設定檔
		readFile();
		
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        IMEI = tm.getDeviceId();
        
        // When the telephony id is null or empty, the secure ANDROID_ID is used instead. This
        // happens before payparam and the service client are built from it.
        if ((IMEI==null)||(IMEI.equals(""))){
        	IMEI = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        }
		
		payparam = new PaymentParam(IMEI);
		
		// getTicketRule and checkConfInfo run before the client is created, because the client
		// takes ConfInfo.appVersion and paramVersion at construction.
		getTicketRule();
		
		checkConfInfo();
		tclient = new ThsrServiceClient(IMEI,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);
		
		// A trainInterval of "1" or "2" also changes the detail view and the second button; see
		// createTicketDetail and createDownBtn.
		if ((ConfInfo.trainInterval.equals("1"))||(ConfInfo.trainInterval.equals("2"))){
			showMsg(getString(R.string.trainIntervaltitle),getString(R.string.trainInterval12));
		}
		
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);

		//設定LinearLayout
		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 0, 0, 0);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		

		
		//秀PNR詳細資料
		createTicketDetail();
		
		//秀按鈕
		createDownBtn();
		
		sv.addView(tdbg);
		svbg.addView(sv,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		// The scroll area is iDisplayHeight minus 120 tall; a display height of 800 gives 680.
		linearlayout.addView(svbg,new LayoutParams(LayoutParams.FILL_PARENT,iDisplayHeight-120));
		
		// A non-null paymentparam means this instance follows a successful lock. It replaces
		// payparam for checkPayment, and the card dialog opens at once.
		if (paymentparam!=null){
			payparam = paymentparam;
			//信用卡付款
			showCreditCardPayment(paymentparam);
		}
	}
	
	
	
    private void setPayWarning(){
    	
    	// Adds a calendar event for the payment deadline and saves its id and minutes on the
    	// ticketing row. The start is getDateToMM of the pay-hold value, with "/", ":" and spaces
    	// stripped before parsing. The minutes come from toMins(PayTime+1); PayTime 2 on a dated
    	// limit gives 179.
    	UpTicketCalID(CalendarEvent.insertCalendar(this, getCalendarTitles(), getCalendarContext(), FieldRegular.StrDtToCalendar(getDateToMM(ticketInfo.getPayHoldLimitvalue()).replace("/","").replace(":","").replace(" ","")), toMins(PayTime+1),calendarURL, calendarEventURL, calendarReminderURL), ""+CalEventMins);

    }

    private void createTicketDetail(){
		// Ticket Detail
		ticketInfo = new CMPticketDetailInfo(BookingResultForm.this,pnr,actiondate,iDisplayWidth);
		// Hides the detail view's own update button.
		ticketInfo.setBtnUpdateGONE();
		// In interval mode "1"/"2" the pay-hold field shows the paynow text at size 16 instead of
		// a deadline. checkTime and setPayWarning, which parse that field, are not reached in this
		// mode, because createDownBtn takes the abort branch.
		if ((ConfInfo.trainInterval.equals("1"))||(ConfInfo.trainInterval.equals("2"))){
			ticketInfo.setPayHoldLimitvalue(getString(R.string.paynow));
			ticketInfo.setPayHoldLimitSize(16);
		}

		tdbg.addView(ticketInfo);
    }
    
    private void createDownBtn(){
		// The first button always starts pay-now. The second is chosen once, at build time: abort
		// in interval mode "1"/"2"; otherwise the payment warning when PayFlag is set and
		// checkTime allows it; else pay-later.
		TableLayout tbl = new TableLayout(this);
		TableRow trBtn1 = new TableRow(this);
		TableRow trBtn2 = new TableRow(this);
		CMPdownButton btnDown1 = new CMPdownButton(this);
		CMPdownButton btnDown2 = new CMPdownButton(this);
	
		tbl.setBackgroundResource(R.drawable.btnbg);
		trBtn1.setPadding(0, 10, 0, 0);
		trBtn2.setPadding(0, 0, 0, 10);
		trBtn1.setGravity(Gravity.CENTER);
		trBtn2.setGravity(Gravity.CENTER);
	
		btnDown1.setImg(R.drawable.button);
		btnDown2.setImg(R.drawable.button);
	
		//新增 set 左右按鈕名稱及使用者事件
		btnDown1.setText(getString(R.string.paynow),18,Color.WHITE);
		if ((ConfInfo.trainInterval.equals("1"))||(ConfInfo.trainInterval.equals("2"))){
			btnDown2.setText(getString(R.string.abort),18,Color.WHITE);
			btnDown2.setBtnOnClickListener(abort);
		}else {
			if (PayFlag && checkTime()){
				btnDown2.setText(getString(R.string.paywarningbtn),18,Color.WHITE);
				// Choosing the warning button also inserts the calendar event right away, each
				// time this screen is built.
				btnDown2.setBtnOnClickListener(paywarning);
				
				//開始設定行事曆
				setPayWarning();
				
			} else {
				btnDown2.setText(getString(R.string.paylater),18,Color.WHITE);
				btnDown2.setBtnOnClickListener(paylater);
			}
		}
		
		btnDown1.setBtnOnClickListener(paynow);
		
		trBtn1.addView(btnDown1);
		trBtn2.addView(btnDown2);
		
		tbl.addView(trBtn1,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		tbl.addView(trBtn2,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		tdbg.addView(tbl);
    }
    

    private boolean checkTime(){
    	// Returns true only when the deadline is at least PayTime hours plus a margin away: 1 h 30
    	// min for check30/s30, 1 h otherwise. For check30/s30 the deadline is the outbound
    	// departure. Otherwise the pay-hold value is read as a date and the next midnight after it
    	// is used.
    	Calendar cal;
		boolean bRes = false;
		
		if ((ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30)))||(ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30)))){
			// Example with PayTime 2, now 10:00 and departure 14:00. Now plus 1:30 is 11:30, not
			// after departure; adding 2 h gives 13:30, still not after, so the result is true. A
			// 13:00 departure fails the second test.
			cal = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/","")+ticketInfo.getGoDEPTime().replace(":",""));
			Calendar NowDateTimeMore1 = Calendar.getInstance();
			NowDateTimeMore1.add(Calendar.HOUR, 1);
			NowDateTimeMore1.add(Calendar.MINUTE, 30);
			if(cal!=null && NowDateTimeMore1 != null && !(cal.before(NowDateTimeMore1))){
				NowDateTimeMore1.add(Calendar.HOUR, PayTime);
				if(!cal.before(NowDateTimeMore1))
					bRes = true;
			}
		}else{
			// Appending "0000" sets the pay-hold date to the midnight at its start, and adding 24
			// hours moves it to the next midnight. With that 20 hours away and PayTime 3, now+1+3
			// is 4 hours ahead, so the result is true.
			cal = FieldRegular.StrDtToCalendar(ticketInfo.getPayHoldLimitvalue().replace("/","") +"0000");
			cal.add(Calendar.HOUR, 24);
			Calendar NowDateTimeMore1 = Calendar.getInstance();
			NowDateTimeMore1.add(Calendar.HOUR, 1);
			if(cal!=null && NowDateTimeMore1 != null && !(cal.before(NowDateTimeMore1))){
				NowDateTimeMore1.add(Calendar.HOUR, PayTime);
				if(!cal.before(NowDateTimeMore1))
					bRes = true;
			}
		}
		return bRes;  
	}
    
    protected void queryPNR(int taskid, QueryPNRParam querypnrparam) {
         // Starts the record-refresh task with the given id; onRun runs the query and onFinished
         // handles the reply under TaskIdInfo.querypnr.
         querypnr = new SimpleTask();
         querypnr.setTaskRunner(this);
         querypnr.runTask(this, taskid, getString(R.string.pnrchecking), querypnrparam);
    }
    
    //取得軟體版本以及參數版本
    private void checkConfInfo (){
    	// Fills ConfInfo versions only when they are missing. The app version comes from the
    	// package manager when empty; the parameter version comes from the Parameter table when
    	// empty or "0.0".
    	if (ConfInfo.appVersion.equals("")){
    		setAppVersion();
    	}
    	if (ConfInfo.paramVersion.equals("") || ConfInfo.paramVersion.equals("0.0")){
    		setParamVersion();
    	}
    }

	//取得軟體版本
    private void setAppVersion(){
        // On NameNotFoundException the version stays unchanged and the trace is printed.
        PackageManager manager = getPackageManager();
        PackageInfo info;
		try {
			info = manager.getPackageInfo(getPackageName(),0);
			ConfInfo.appVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    private void setParamVersion(){
    	
		// paramVersion stays unchanged when the table fails to load or holds an empty version.
		Parameter tbparameter = new Parameter(this);
		if (tbparameter.load()&&!tbparameter.ParameterVersion.equals("")){
			ConfInfo.paramVersion = tbparameter.ParameterVersion;
		}
    }
    

    private void getTicketRule(){
    	Parameter tbparameter = new Parameter(this);
		// Same load-and-version guard as setParamVersion; GetTicketRule is copied whenever the
		// version is non-empty, even if the rule itself is empty.
		if (tbparameter.load()&&!tbparameter.ParameterVersion.equals("")){
			mGetTicketRule = tbparameter.GetTicketRule;
		}
    }
    
    private String getCallPaymentTime(){
    	 // Both time helpers format the current time with FieldRegular format 6; checkFinishTime
    	 // parses that form back with StrDtToCalendar.
    	 String date = FieldRegular.formatDate(Calendar.getInstance(), 6);
         return date;
    }

    private String getFinishPaymentTime(){
    	String date = FieldRegular.formatDate(Calendar.getInstance(), 6);
    	return date;
    }
    
    //判斷是否超過10分鐘
    protected boolean checkFinishTime(String calldatetime,String finishdatetime){
        // True only when the finish time is strictly before the call time plus 10 minutes. A call
        // at 10:00:00 with a finish at 10:09:59 passes; a finish at 10:10:00 does not. A finish
        // that does not parse gives false, but the call time must parse because add is called on
        // it.
        Calendar callDateTime = FieldRegular.StrDtToCalendar(calldatetime);
        Calendar finishDateTime = FieldRegular.StrDtToCalendar(finishdatetime);

        callDateTime.add(Calendar.MINUTE, 10);

        if(finishDateTime != null && finishDateTime.before(callDateTime)){
            return true;
        }else{
            return false;
        }
    }
    
    protected void doLockPnr(LockPNRParam lockpnrparam ) {

        // Starts the lock task; onRun calls callLockPnr, and onFinished handles
        // TaskIdInfo.lockpnr, restarting this activity for card payment on success.
        lockpnr= new SimpleTask();
        lockpnr.setTaskRunner(this);
        lockpnr.runTask(this, TaskIdInfo.lockpnr ,getString( R.string.pnrchecking), lockpnrparam );

    }
    
    private void delPnrRecord(){
    	// Removes the booking from both local tables: the PNR record by PNR, and the ticketing
    	// rows by action date and PNR. Then closes both.
    	PnrRecord tbpnrrecord = new PnrRecord (this);
		Ticketing tbticketing = new Ticketing (this);
		tbpnrrecord.delete(ticketInfo.getPnr());
    	tbticketing.delete(ticketInfo.getActionDate(), ticketInfo.getPnr());
    	tbpnrrecord.close();
    	tbticketing.close();
    }
    
    protected void DeleteCal(){
    	// Deletes the stored calendar event by CalEventId, then resets the ticketing row's id and
    	// minutes to "0", which also sets CalEventId to 0.
    	CalendarEvent.DeleteCalendarEvent(this, calendarEventURL, CalEventId);
    	UpTicketCalID("0","0");
    }
    

	/**
	 * The verification-code callback has no work on this screen.
	 */
	@Override
	public void onRun(String verifycode) {
		
	}
	
	protected String getDate(String date){
		// For check30/s30 the text is replaced by departure minus 30 minutes in format 10, so a
		// 14:00 departure gives 13:30. Any other value is returned as is.
		String sDate = date;
		if (date.equals(getString(R.string.check30)) || date.equals(getString(R.string.s30))){
			Calendar goDateTime = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/", ""), ticketInfo.getGoDEPTime().replace(":", ""));
			goDateTime.add(Calendar.MINUTE, -30);
			sDate = FieldRegular.formatDate(goDateTime, 10);
		}
		return sDate;
	}
	
	protected String getDateToMM(String date){
		// Unlike getDate, a dated limit is also converted, to the minute before the "2400" time of
		// that date; setPayWarning uses the result as the event time.
		String sDate = date;
		if (date.equals(getString(R.string.check30)) || date.equals(getString(R.string.s30))){
			Calendar goDateTime = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/", ""), ticketInfo.getGoDEPTime().replace(":", ""));
			goDateTime.add(Calendar.MINUTE, -30);
			sDate = FieldRegular.formatDate(goDateTime, 10);
		}else{
			Calendar goDateTime = FieldRegular.StrToCalendar(sDate.replace("/", ""), "2400");
			goDateTime.add(Calendar.MINUTE, -1);
			sDate = FieldRegular.formatDate(goDateTime, 10);
		}
		return sDate;
	}

	@Override
	public void onDone(int id, Object input, Object output) {
		// Id 50 opens the app's store page through the market scheme. If starting that throws, it
		// opens the same page over http.
		if (id == 50){
			try {
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
            	startActivity(intent);
            } catch (Exception e){
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
		        startActivity(intent);
                }
		}else if (id == 51){
			// Id 51 ends the must-update wait. The flag keeps later calls from showing the dialog
			// again, notify releases the thread blocked in showMustUpdateDialog, and quitting the
			// looper ends the dialog's thread.
			ConfInfo.bMustUpDateApp = true;
			synchronized(Lock) {
				Lock.notify();
			}
			if (updateLooper != null) {
				updateLooper.quit();
				updateLooper = null;
			}
		}else if (id == 54 || id == 55){
			// Ids 54 and 55 follow the "no record" dialog after a lock or query returned
			// dataStatus "001". The record is archived from the request, then the unpaid list
			// opens with 0.
			if (id == 54){
				LockPNRParam lockpnrparam = (LockPNRParam) input;

				UpDatePnr.updatePnrRecordArchive(this, lockpnrparam);
			}else{
				UpDatePnr.updatePnrRecordArchive(this, (QueryPNRParam) input);
			}
		
			Intent intent = new Intent();
			intent.setClass(BookingResultForm.this, UnPaidGetListForm.class);
			Bundle bd=new Bundle();
			bd.putInt("iUnPaidGet",0);
			intent.putExtras(bd);
			startActivity(intent);		
		}else if (id ==58 || id == 59){
			String OldPnrState, NewPnrState;
			if (id == 58){
				LockPNRParam lockpnrparam = (LockPNRParam) input;
				LockPnrResult lockpnrresult = (LockPnrResult) output;
				OldPnrState = lockpnrparam.getPnrState();
				NewPnrState = lockpnrresult.pnrRecord.pnrState;
				UpDatePnr.updatePnrRecord008(this, lockpnrresult,lockpnrparam.getSplit());
			}else{
				QueryPNRParam querypnrparam = (QueryPNRParam) input;
				TransResult querypnrresult = (TransResult) output;
				OldPnrState = querypnrparam.getPnrState();
				NewPnrState = querypnrresult.pnrRecord.pnrState;
				UpDatePnr.updatePnrRecord008(this, querypnrresult, querypnrparam.getSplit(), querypnrparam.IMEI);
			}
			Intent intent = new Intent();
			Bundle bd=new Bundle();
			// Routing depends on how the server changed the PNR state. Unchanged goes to the
			// unpaid list (0), "4" goes to WelcomeForm, and any other new state goes to the
			// list (1).
			if (OldPnrState.equals(NewPnrState)){
				intent.setClass(BookingResultForm.this, UnPaidGetListForm.class);
				bd.putInt("iUnPaidGet",0);
			}else if (NewPnrState.equals("2")){
				intent.setClass(BookingResultForm.this, UnPaidGetListForm.class);
				bd.putInt("iUnPaidGet",1);
			}else if (NewPnrState.equals("4")){
				intent.setClass(BookingResultForm.this, WelcomeForm.class);
			}else{
				intent.setClass(BookingResultForm.this, UnPaidGetListForm.class);
				bd.putInt("iUnPaidGet",1);
			}
			intent.putExtras(bd);
			startActivity(intent);		
		}else if (id == 32){
			// Id 32 only restores bConn; id 5, the payment error dialog, does nothing more.
			bConn = true;
		}else if (id == 5){
			
		}else if (id == 13){
			// Id 13 is the payment success dialog. If tickets can be picked up by phone, the IVR
			// check chooses between the "cannot get ticket" message (dialog 27) and the
			// update-ticket task. Otherwise the unpaid list opens with 1.
			PaymentParam payParam = (PaymentParam) input;
			if (payParam.isGetByCell()){
				UpdateTicketParam updateticketParam = new UpdateTicketParam(payParam.IMEI);
				// Under rule "P", only IVR-channel bookings with an IVR profile are blocked; under
				// any other rule the IVR profile alone blocks.
				if (mGetTicketRule.equals("P")){
					if (ticketInfo.getReservChannel().equals("IVR") && ticketInfo.checkIVRProfile()){
						showDoMsg(27,getString(R.string.cantgetticket),getString(R.string.ivr));
					}else{
						updateticket(updateticketParam,ticketInfo);
					}
				}else{
					if (ticketInfo.checkIVRProfile()){
						showDoMsg(27,getString(R.string.cantgetticket),getString(R.string.ivr));
					}else{
						updateticket(updateticketParam,ticketInfo);
					}
				}				
			}else{
				Intent intent = new Intent();
				Bundle bd=new Bundle();
				intent.setClass(BookingResultForm.this, UnPaidGetListForm.class);
				bd.putInt("iUnPaidGet",1);
				intent.putExtras(bd);
				startActivity(intent);
			}
		}else if (id == 52){
			bConn = true;
			toTrainInquiryForm();
		}else if (id == 28){
			// 28 is the ticket success dialog and 27 the IVR refusal.
			toWelcomeForm();		
		}else if (id == 27){
			toUnGetTicketPage();
		}else if (id ==60){
			// Id 60 follows an update-ticket reply with dataStatus "008" or "014". The record is
			// saved; an unchanged state then leads to the unpaid-get page and a changed one to the
			// welcome screen.
			UpdateTicketParam updateticketparam = (UpdateTicketParam) input;	
			TransResult updateticketresult = (TransResult) output;
			String OldPnrState = updateticketparam.getPnrState();
			String NewPnrState = updateticketresult.pnrRecord.pnrState;
			UpDatePnr.updatePnrRecord008(this, updateticketresult, updateticketparam.getSplit(), updateticketparam.IMEI);
			if (OldPnrState.equals(NewPnrState))
				toUnGetTicketPage();
			else
				toWelcomeForm();
		}
	}
	
	
	private boolean UpTicketCalID(String calID, String calMins) {
    		// Saves the event id and minutes on the ticketing row found by action date, PNR and
    		// outbound train number; CalEventId follows only when that row exists. calID must be
    		// numeric, or Integer.parseInt throws. Always returns true.
    		Ticketing tbTicketing = new Ticketing (this);

    		if (tbTicketing.loadbyTrainNo(ticketInfo.getActionDate(), pnr,ticketInfo.getGoTrainNo())){
    			tbTicketing.CalEventId = calID;
    			CalEventId = Integer.parseInt(calID); 
    			tbTicketing.CalEventMins = calMins;

    			tbTicketing.update(ticketInfo.getActionDate(), pnr,ticketInfo.getGoTrainNo());
    		}
    		tbTicketing.close();
    		return true;
	}
	
	private int toMins(int payTime){
		
		// Converts payTime hours to minutes: exactly payTime*60 for check30/s30 and one less
		// otherwise. setPayWarning passes 3 when PayTime is 2, giving 180 or 179. The value is
		// also kept in CalEventMins.
		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30)) || ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))){
			CalEventMins = payTime*60;			
		}else{
			CalEventMins = payTime*60-1;			
		}
		
		return CalEventMins;

	}
	
	private String getCalendarContext(){
		
		String context = "";
		
		// Uses calendartitle0 for a one-way trip ("0") and calendartitle1 otherwise.
		// "@datestation" is replaced before "@date" because "@date" is its prefix; swapping the
		// order would break the longer placeholder. substring(5) drops the first five characters
		// of each departure date.
		if (ticketInfo.getRoundTrip().equals("0")){
			context = 
			getString(R.string.calendartitle0).replace("@pnr", pnr)
			.replace("@datestation", ticketInfo.getGoDEPDate().substring(5)+" "+ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc()+" ")
			.replace("@date", ticketInfo.getGoDEPDate().substring(5))
			.replace("@stationen", ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione());		
		}else{
			context = 
			getString(R.string.calendartitle1).replace("@pnr", pnr)
			.replace("@datestation1", ticketInfo.getGoDEPDate().substring(5)+" "+ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc()+" ")
			.replace("@datestation2", ticketInfo.getComeDEPDate().substring(5)+" "+ticketInfo.getComeDEPStationc()+"-"+ticketInfo.getComeArrivalStationc()+" ")
			.replace("@date1", ticketInfo.getGoDEPDate().substring(5))
			.replace("@stationen1", ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione())
			.replace("@date2", ticketInfo.getComeDEPDate().substring(5))
			.replace("@stationen2", ticketInfo.getComeDEPStatione()+"-"+ticketInfo.getComeArrivalStatione());		
		}
		return context;	
	}

	private String getCalendarTitles(){
		
		String title = "";
		// Chooses the title template by the same round-trip test and fills only "@pnr".
		if (ticketInfo.getRoundTrip().equals("0")){
			title = 
			getString(R.string.calendartitles0).replace("@pnr", pnr);		
		}else{
			title = 
			getString(R.string.calendartitles1).replace("@pnr", pnr);		
		}
		return title;	
	}
	
	private void toUnGetTicketPage(){
		// Opens the unpaid list with iUnPaidGet 1.
		Intent intent = new Intent();
		intent.setClass(BookingResultForm.this, UnPaidGetListForm.class);
		Bundle bd=new Bundle();
		bd.putInt("iUnPaidGet",1);
		intent.putExtras(bd);
		startActivity(intent);
	}
	
	private void updateticket(UpdateTicketParam updateticketParam,CMPticketDetailInfo ticket){
		// Copies the shown record into the request, which keeps the IMEI given to its constructor,
		// and starts the update-ticket task.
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
		
		updateticket = new SimpleTask();
	    updateticket.setTaskRunner(this);
	    updateticket.runTask(this, TaskIdInfo.updateticket, getString(R.string.updateticketing), updateticketParam);
	
	}
	
	protected boolean checkGetTicketByPhone(String totalcount,String profile){
		//判斷是否可手機取票
		boolean bRet =true;
		// Decides from the count alone: "0" or "1" gives true, "2" or more gives false. totalcount
		// must be an integer string, or parseInt throws.
		int gcount=Integer.parseInt(totalcount);
		
		if(gcount>1)
			bRet = false;

		return bRet;
	}

	@Override
	public void onCancel(int id) {
		// Restores bConn for any dialog, then routes by id. 63 goes to train inquiry and 0 (the
		// plain messages) goes nowhere. Any other id opens the unpaid list with iUnPaidGet 0 for
		// 13, 1 for 28, and no value for the rest.
		bConn =true;
		if (id == 63){
			bConn = true;
			toTrainInquiryForm();
		}else if (id !=0){
			Intent intent = new Intent();
			intent.setClass(BookingResultForm.this, UnPaidGetListForm.class);
			Bundle bd=new Bundle();
			if (id ==13){
				bd.putInt("iUnPaidGet",0);
			}else if (id ==28){
				bd.putInt("iUnPaidGet",1);
			}
			intent.putExtras(bd);
			startActivity(intent);
		}
	}
	
	private void toWelcomeForm(){
		Intent intent = new Intent();
		intent.setClass(BookingResultForm.this, WelcomeForm.class);
		startActivity(intent);		
	}
	
	private void toTrainInquiryForm(){
		Intent intent = new Intent();
		intent.setClass(BookingResultForm.this, TrainInquiryForm.class);
		startActivity(intent);
	}

	@Override
	public Object onRun(int id, Object param) {
		// Makes the server call for the task id using the object given to runTask; onFinished
		// reads the return through getResult. Unknown ids return null.
		if (id == TaskIdInfo.lockpnr){
			LockPNRParam lockpnrparam = (LockPNRParam) param;
			return callLockPnr(lockpnrparam);
		}else if (id == TaskIdInfo.payment) {
			PaymentParam paymentparam = (PaymentParam) param;
			TransResult querypaymentresult =callCheckPayment(paymentparam);
			return querypaymentresult;
		}else if (id == TaskIdInfo.updateticket) {
			UpdateTicketParam updateticketParam = (UpdateTicketParam) param;
			TransResult updateticketresult = tclient.updateTicket(updateticketParam.getPnr(),updateticketParam.getPnrVersion(),updateticketParam.getPnrState(),updateticketParam.getTotalPrice(),
				updateticketParam.getProfile0(),updateticketParam.getProfile1(),updateticketParam.getProfile3(),updateticketParam.getProfile7(),
				updateticketParam.getAllticketId(),updateticketParam.getIdentifyId(),updateticketParam.getProfile());
		
			return  updateticketresult;
		}else if (id == TaskIdInfo.querypnr) {
			QueryPNRParam querypnrparam = (QueryPNRParam) param;
			// The query refreshes ConfInfo and builds a fresh client with the IMEI carried by the
			// request, passing "update" as the last argument.
			checkConfInfo();
			ThsrServiceClient tclient = new ThsrServiceClient(querypnrparam.IMEI,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);
			
			TransResult querypnrresult = tclient.queryPnr(querypnrparam.getPnr(), querypnrparam.getPnrVersion(), querypnrparam.getPnrState(),
					querypnrparam.getIdentifyId(), querypnrparam.getTotalPrice(), querypnrparam.getProfile0(), 
					querypnrparam.getProfile1(), querypnrparam.getProfile3(), querypnrparam.getProfile7(),
					querypnrparam.getAllticketId(), "update");
					
			return querypnrresult;
		}else if (id == TaskIdInfo.paramupdate) {
			// Parameter sync and cancel take no request object; cancel uses the pnr field.
			return tclient.syncParameter();
		}else if (id == TaskIdInfo.cancelbooking) {
			return tclient.cancelPnr(pnr);
		}else{
			return null;
		}
	}
	
	private LockPnrResult callLockPnr(LockPNRParam lockpnrparam){
		// Passes the request fields in the client's argument order, with the booking time last.
		return tclient.lockPnr(lockpnrparam.getPnr(), lockpnrparam.getTotalPrice(), lockpnrparam.getProfile0(), lockpnrparam.getProfile1(), lockpnrparam.getProfile3(), lockpnrparam.getProfile7(), lockpnrparam.getAllticketId(), lockpnrparam.getIdentifyId(), lockpnrparam.getBookingDateTime());
	}
	
	private TransResult callCheckPayment(PaymentParam paymentparam){
		// Sends the transaction date, time and id from the lock reply, with the PNR as order
		// number, the integer amount and the pay type ("C" after a lock).
		return tclient.payment(paymentparam.getTransDate(), paymentparam.getTransTime(), paymentparam.getTransID(), paymentparam.getOrderNo(), paymentparam.getOrderAmount(), paymentparam.getPayType());
	}
	
	@Override
	public void onFinished(int id, Object param) {
		
		// Each branch runs after bConn is restored. Replies are checked in layers: checkCode
		// first; then resultCode, where "100" and "011" go on, "010" starts a parameter sync,
		// "012" asks for an app update (dialog 50), and others show a mapped message. Then
		// dataStatus, where "000" with checkResult counts as success.
		bConn = true;
		if (id == TaskIdInfo.lockpnr){

			LockPNRParam lockpnrparam = (LockPNRParam) param;
			// param is the LockPNRParam given to runTask; the reply comes from this task's
			// getResult.
			LockPnrResult lockpnrresult = (LockPnrResult) lockpnr.getResult();
			//確認回傳結果
			if (!CheckResult.checkCode(lockpnrresult)){
				showMsg("",getString(R.string.checkpnrerr));
			}else{
				
				//判斷回覆狀態是否為100或011
	    		if (!(lockpnrresult.resultCode.equals("100")||lockpnrresult.resultCode.equals("011"))){		
	    			//更新參數
	    			if (lockpnrresult.resultCode.equals("010")){
	    				gtParamupdate();
					}else if (lockpnrresult.resultCode.equals("012")){
		    			showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
		    		}else{
		    			//顯示錯誤訊息
		    			MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,lockpnrresult.resultCode);
						showMsg(msginfo.Title, msginfo.Msg);
		    		}
	    		}else{

	            	if(lockpnrresult.dataStatus.equals("000")){

	            		if (CheckResult.checkResult(lockpnrresult)){
	            			//必須更新版本
	                		if (lockpnrresult.resultCode.equals("011")){
	                			showMustUpdateDialog();
	                		}
						
	                		//取出回傳的票序號及票號
	                		String[] ticketId = new String[lockpnrresult.tickets.length];
	                		String[] profile = new String[lockpnrresult.tickets.length];
	                		double[] transAmount = new double[lockpnrresult.tickets.length];
	                    	for (int i=0;i<lockpnrresult.tickets.length;i++){
	                    		ticketId[i] = lockpnrresult.tickets[i].ticketId;
	                    		profile[i] = lockpnrresult.tickets[i].profile;
	                    		transAmount[i] = lockpnrresult.tickets[i].transAmount;
	                    	}
	                    	payparam.setPnr(lockpnrresult.pnrRecord.pnr);
	                    	payparam.setPnrVersion(lockpnrparam.getPnrVersion());
	                    	payparam.setActionDate(lockpnrparam.getActionDate());
	                    	payparam.setTransDate(lockpnrresult.transDate);
	                    	payparam.setTransTime(lockpnrresult.transTime);
	                    	payparam.setTransID(lockpnrresult.transId);
	                    	payparam.setProductsCount(lockpnrresult.tickets.length);
	                    	payparam.setVenderID(getVendorID());
	                    	payparam.setOrderNo(lockpnrresult.pnrRecord.pnr);
	                    	payparam.setOrderName(getString(R.string.pnr));
	                    	// The order date joins transDate without "-" and transTime without
	                    	// ":". The total is cast to int, dropping any fraction: 1490.0 becomes
	                    	// 1490.
	                    	payparam.setOrderDate(lockpnrresult.transDate.replace("-", "")+lockpnrresult.transTime.replace(":", ""));
	                    	payparam.setOrderAmount((int) lockpnrresult.pnrRecord.totalPrice);
	                    	payparam.setProductsId(ticketId);
	                    	payparam.setProductsType(profile);
	                    	payparam.setTransAmount(transAmount);
	                    	// The pay type becomes "C", and LockPnrSucc restarts this screen with
	                    	// payparam so the new instance opens the card dialog.
	                    	payparam.setPayType("C");
	                    	LockPnrSucc(payparam);
	            		}else{
	            			showMsg("",getString(R.string.checkpnrerr));
	            		}
	            	}else if (lockpnrresult.dataStatus.equals("001")){
	            		// "001" asks to archive the record (dialog 54); "008" and "014" ask to
	            		// refresh it (dialog 58).
	            		showUpdatePnrToHistoryDialog(54,lockpnrparam,lockpnrresult);
	            	//008 或 014 問用戶是否更新	
	            	}else if(lockpnrresult.dataStatus.equals("008") || lockpnrresult.dataStatus.equals("014")){
	            		showUpdatePnrRecordDialog(58,lockpnrparam,lockpnrresult);
	            	}else if (lockpnrresult.dataStatus.equals("020")){
		    			MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this,lockpnrresult.dataStatus);
		    			// For "020", the server's own message is shown when it is non-null and
		    			// non-empty; otherwise the mapped text is shown.
		    			if (lockpnrresult.dataStatusMessgae!=null){
		    				if (!lockpnrresult.dataStatusMessgae.equals("")){
		    					showMsg("",lockpnrresult.dataStatusMessgae);
		    				}else{
		    					showMsg(msginfo.Title, msginfo.Msg);
		    				}
		    			}else{
		    				showMsg(msginfo.Title, msginfo.Msg);
		    			}
	            	}else{
	            		MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this,lockpnrresult.dataStatus);
		    			showMsg(msginfo.Title, msginfo.Msg);
	            	}
				}
			}

		}else if (id == TaskIdInfo.payment) {
			// Most payment failures, including a null dataStatus, show the payment error dialog
			// (id 5).
			TransResult querypaymentresult = (TransResult) payment.getResult();

			//確認回傳結果
			if (!CheckResult.checkCode(querypaymentresult)){
				showPayErrMsg();		
			}else{
				if (!(querypaymentresult.resultCode.equals("100")||querypaymentresult.resultCode.equals("011"))){		
					//更新參數
					if (querypaymentresult.resultCode.equals("010")){
		    			gtParamupdate();
		    		}else if (querypaymentresult.resultCode.equals("012")){
		    			showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
		    		}else{
		    			showPayErrMsg();
		    		}
				}else{
					if (querypaymentresult.dataStatus==null){
		    			showPayErrMsg();
		    		}else{
		    			
						if (querypaymentresult.dataStatus.equals("000")){
							if (CheckResult.checkResult(querypaymentresult)){
								//必須更新版本
								if (querypaymentresult.resultCode.equals("011")){
			                			showMustUpdateDialog();
								}
								PaymentParam payParam = (PaymentParam) param;
								// On success the record is stored. Phone pick-up is allowed only
								// when checkGetTicketByPhone passes for the per-direction count: a
								// round trip ("1") with 4 tickets counts 2 and fails, while a
								// single one-way ticket counts 1 and passes.
								UpDatePnr.updatePnrRecord(this, querypaymentresult, payParam.IMEI);
								int ticcount = querypaymentresult.tickets.length;
					    		if (querypaymentresult.pnrRecord.roundTrip.equals("1"))
					    			ticcount = ticcount/2;
					    		boolean bGetByCell = true;
					        	for (int i=0;i<querypaymentresult.tickets.length;i++){
					        		if (!checkGetTicketByPhone(""+ticcount, querypaymentresult.tickets[i].profile))
					        			bGetByCell = false;
					        	}
					        	String btnLeft,btnRight,msg;
					        	if(bGetByCell){
					        		msg = getString(R.string.paidsuccget);
									btnLeft = getString(R.string.notgetnow);
									btnRight = getString(R.string.getnow);
					        	}else{
					        		msg = getString(R.string.paidsuccgo);
									btnLeft = getString(R.string.cancel);
									btnRight = getString(R.string.ok);
					        	}
					        	// The decision rides on payParam into dialog 13 together with the
					        	// reply, where onDone reads isGetByCell. "99999999" in the text is
					        	// replaced by the PNR.
					        	payParam.setGetByCell(bGetByCell);
							    new ShowMsgDialog(BookingResultForm.this, BookingResultForm.this, 13, payParam,querypaymentresult , iDisplayWidth, 2,
							    		getString(R.string.paidsucc),
							    		msg.replace("99999999", payParam.getPnr()),
										btnLeft, btnRight);
							}else{
								showPayErrMsg();
							}
						}else{
							showPayErrMsg();
						}
		    		}

				}
			}
		}else if (id == TaskIdInfo.updateticket) {
			// Uses the same layered checks as the lock branch, but parameter sync goes through
			// getParamupdate with this request, and "007" shows a message under dialog 57.
			UpdateTicketParam updateticketParam = (UpdateTicketParam) param;
    		TransResult updateticketresult = (TransResult) updateticket.getResult();
    		//確認回傳結果
    		if (!CheckResult.checkCode(updateticketresult)){
    			showGetTicketErrMsg();
    		}else{
    			//判斷回覆狀態代碼是否為100或011
        		if (!(updateticketresult.resultCode.equals("100")||updateticketresult.resultCode.equals("011"))){		
        			//更新參數
        			if (updateticketresult.resultCode.equals("010")){
        				getParamupdate(updateticketParam);		
    				}else if (updateticketresult.resultCode.equals("012")){
    	    			showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
    	    		}else{
    	    			//顯示錯誤訊息
    	    			MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,updateticketresult.resultCode);
    					showMsg(msginfo.Title, msginfo.Msg);
    	    		}
        		}else{
            		if (updateticketresult.dataStatus==null){
            			showGetTicketErrMsg();
            		}else{
                		if (updateticketresult.dataStatus.equals("000")){
    				
                    		if (!CheckResult.checkResult(updateticketresult)){
                    			showGetTicketErrMsg();
                    		}else{
                    			//必須更新版本
                        		if (updateticketresult.resultCode.equals("011")){
                        			showMustUpdateDialog();
                        		}
						        
                        		boolean bCheckETic = true;
                        	
                        		if(bCheckETic){
                        			// On success the record is stored, ConfInfo.rednum is
                        			// decremented, and dialog 28 offers the welcome screen.
                        			UpDatePnr.updatePnrRecord(this, updateticketresult, updateticketParam.IMEI);
                        			ConfInfo.rednum--;
                        			showGetTicketSuccMsg(updateticketresult.pnrRecord.pnr);
                        		}else
                        			showGetTicketErrMsg();
                    		}
    					}else if (updateticketresult.dataStatus.equals("001")){
			                	// "001" uses dialog 56. "008" and "014" use dialog 60, which
			                	// onDone handles by saving the record and routing by state change.
			                	showUpdatePnrToHistoryDialog(56,updateticketParam,updateticketresult);
    					}else if (updateticketresult.dataStatus.equals("007")){
        					showDoMsg(57,getString(R.string.transerrs), getString(R.string.gotticketsucc));
        				//008 或 014 問用戶是否更新		
    					}else if (updateticketresult.dataStatus.equals("008") || updateticketresult.dataStatus.equals("014")){
    						showUpdatePnrRecordDialog(60,updateticketParam,updateticketresult);
    					}else if (updateticketresult.dataStatus.equals("020")){
    	    				MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this,updateticketresult.dataStatus);
    	    				if (updateticketresult.dataStatusMessage!=null){
    	    					if (!updateticketresult.dataStatusMessage.equals("")){
    	    						showMsg("",updateticketresult.dataStatusMessage);
    	    					}else{
    	    						showMsg(msginfo.Title, msginfo.Msg);
    	    					}
    	    				}else{
			                	showMsg(msginfo.Title, msginfo.Msg);
    	    				}
    					}else{
    						MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this,updateticketresult.dataStatus);
                			showMsg(msginfo.Title, msginfo.Msg);
				        }
				
                	}
            	}

    		}

		}else if (id == TaskIdInfo.querypnr) {
        	// When the success reply shows a changed split state, the record is saved and this
        	// activity restarts for the same PNR with a null paymentparam, so no card dialog
        	// opens. With no change nothing else happens.
        	QueryPNRParam querypnrparam = (QueryPNRParam) param;
        	TransResult querypnrresult = (TransResult) querypnr.getResult();
 
        	//確認回傳結果
			if (!CheckResult.checkCode(querypnrresult)){
				showMsg("",getString(R.string.checkpnrerr));
			}else{
				//判斷回覆狀態是否為100或011
	    		if (!(querypnrresult.resultCode.equals("100")||querypnrresult.resultCode.equals("011"))){		
	    			//更新參數
	    			if (querypnrresult.resultCode.equals("010")){
	    				getParamupdate(querypnrparam);		
	    			}else if (querypnrresult.resultCode.equals("012")){
		    			showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
		    		}else{
		    			//顯示錯誤訊息
		    			MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,querypnrresult.resultCode);
						showMsg(msginfo.Title, msginfo.Msg);
		    		}
	    		}else{
	    				if (querypnrresult.dataStatus==null){
	    					showMsg("",getString(R.string.checkpnrerr));
	    				}else{
	    					if (querypnrresult.dataStatus.equals("000")){
	    						if (CheckResult.checkResult(querypnrresult)){
	    							//必須更新版本
	    							if (querypnrresult.resultCode.equals("011")){
	                        			showMustUpdateDialog();
	    							}
	    							if(checkTicStatus(querypnrresult.tickets)){
        						
    				            	UpDatePnr.updatePnrRecord008(this, querypnrresult, querypnrparam.getSplit(),querypnrparam.IMEI);

    								PaymentParam paymentparam = null;
    								Intent intent = new Intent();
    								intent.setClass(BookingResultForm.this, BookingResultForm.class);
    								Bundle bd=new Bundle();
    								bd.putString("pnr",pnr);
    								bd.putString("actiondate",actiondate);
    								intent.putExtras(bd);
    								intent.putExtra("paymentparam",paymentparam);
    								startActivity(intent);
    								finish();
    							}
    							}else{
    								showMsg("",getString(R.string.checkpnrerr));
    							}
			            	}else if (querypnrresult.dataStatus.equals("001")){
			            		showUpdatePnrToHistoryDialog(55,querypnrparam,querypnrresult);
        	            	}else if (querypnrresult.dataStatus.equals("008") || querypnrresult.dataStatus.equals("014")){
        	            		// Before dialog 59, the detail reference is replaced by a new view
        	            		// for the query's PNR and action date; this view is not added to
        	            		// the layout.
        	            		ticketInfo = new CMPticketDetailInfo(BookingResultForm.this,querypnrparam.getPnr(),querypnrparam.getActionDate(),iDisplayWidth);
        	            		showUpdatePnrRecordDialog(59,querypnrparam,querypnrresult);
			        			
        	            	}else if (querypnrresult.dataStatus.equals("020")){
        	            		MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this,querypnrresult.dataStatus);
        	            		if (querypnrresult.dataStatusMessage!=null){
        	            			if (!querypnrresult.dataStatusMessage.equals("")){
        	            				showMsg("",querypnrresult.dataStatusMessage);
        	            			}else{
        	            				showMsg(msginfo.Title, msginfo.Msg);
        	            			}
        	            		}else{
        	            			showMsg(msginfo.Title, msginfo.Msg);
        	            		}
	    					}else{
				                MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this,querypnrresult.dataStatus);
				                showMsg(msginfo.Title, msginfo.Msg);
	    					}
	    				}
	    		}
			}
		}else if (id == TaskIdInfo.paramupdate){

			// "100" writes the parameters through UpDateSyncParameter and reports whether that
			// worked. "102" shows the busy message. Any other code, or a failed checkResult, shows
			// the update-failed message.
			SyncParameterResult syncParametergenResult = (SyncParameterResult)paramupdate.getResult();
			if (!CheckResult.checkResult(syncParametergenResult)){
				//顯示錯誤訊息
				showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
			}else{
				if (syncParametergenResult.resultCode.equals("100")) {	
					if (UpDateSyncParameter.upDateSyncParameter(this, syncParametergenResult)) {
						showMsg(getString(R.string.paramupdatesucctitle),getString(R.string.paramupdatesucc));
					}else{
						showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
					}
				}else if (syncParametergenResult.resultCode.equals("102")) {
					showMsg(getString(R.string.pnrstatustitle020),getString(R.string.systembusy));
				}else{
					showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
				}
			}
		}else if (id == TaskIdInfo.cancelbooking){
			// checkCode runs first, so resultCode and isSuccess are compared only after it passes.
			GenResult cancelbookingresult = (GenResult) cancelbooking.getResult();
			// Local records, the red count and the calendar event are removed only on "100"
			// with isSuccess "1". Navigation happens whatever the outcome.
			if (CheckResult.checkCode(cancelbookingresult)&&cancelbookingresult.resultCode.equals("100")&&cancelbookingresult.isSuccess.equals("1")){
				delPnrRecord();
				ConfInfo.rednum--;
				DeleteCal();
			}
			toTrainInquiryForm();
		}
	}
	
	private boolean checkTicStatus(Ticket[] tickets){
		// True as soon as any shown split state differs from the ticket at the same index. False
		// when all match or the view has no split states. tickets must be at least as long as the
		// split-state array.
		boolean bRes = false;
		if (ticketInfo.getSplitStates()!=null){
			for (int i=0;i<ticketInfo.getSplitStates().length;i++){
				if (!ticketInfo.getSplitStates()[i].equals(tickets[i].splitState))
					return true;
			}
		}
		return bRes;
	}
	
	private String getVendorID(){
		Parameter tbparameter = new Parameter (this);
		// Uses VendorIdA from the Parameter table when it loads and is non-empty; otherwise the
		// built-in default is kept.
		String mVendorID = "00001";
		if (tbparameter.load()&&!tbparameter.VendorIdA.equals("")){
			mVendorID = tbparameter.VendorIdA;
		}
		return mVendorID;
	}
	
	private String getStoreID(){
		Parameter tbparameter = new Parameter (this);
		// Same rule for StoreIdA, with its own default.
		String mStoreID = "80010";
		if (tbparameter.load()&&!tbparameter.StoreIdA.equals("")){
			mStoreID = tbparameter.StoreIdA;
		}
		return mStoreID;
	}
	
	private void LockPnrSucc(PaymentParam paymentparam){
		
	    // Restarts this activity with the locked PNR, its action date and the filled payment data,
	    // then finishes the current instance.
	    Intent intent = new Intent();
	    intent.setClass(BookingResultForm.this, BookingResultForm.class);
	    Bundle bd=new Bundle();
	    bd.putString("pnr",paymentparam.getPnr());
	    bd.putString("actiondate",paymentparam.getActionDate());
	    intent.putExtras(bd);
	    intent.putExtra("paymentparam",paymentparam);
	    startActivity(intent);
	    finish();
	}

    /**
     * Passed to ThsrPay in showCreditCardPayment so it can resolve, by enum, the layout, view,
     * style, array and string resources it asks for.
     */
    private ResIdProvider mThsrPayResProvider = new ResIdProvider() {
        public int getResId(ThsrPayRes res) {
            int ResId;
            switch (res) {
            case array_months:
                ResId = R.array.monthss;
                break;
            case layout_date_spinner:
                ResId = R.layout.date_spinner;
                break;
            case style_ThsrDialog:
                ResId = R.style.ThsrDialog;
                break;
            case layout_thsr_dialog:
                ResId = R.layout.thsr_dialog;
                break;
            case id_panelMain:
                ResId = R.id.panelMain;
                break;
            case id_textViewTotalAmount:
                ResId = R.id.textViewTotalAmount;
                break;
            case id_editTextCredit1:
                ResId = R.id.editTextCredit1;
                break;
            case id_editTextCredit2:
                ResId = R.id.editTextCredit2;
                break;
            case id_editTextCredit3:
                ResId = R.id.editTextCredit3;
                break;
            case id_editTextCredit4:
                ResId = R.id.editTextCredit4;
                break;
            case id_spinnerMonth:
                ResId = R.id.spinnerMonth;
                break;
            case id_spinnerYear:
                ResId = R.id.spinnerYear;
                break;
            case id_buttonClose:
                ResId = R.id.buttonClose;
                break;
            case id_buttonPay:
                ResId = R.id.buttonPay;
                break;
            case id_textViewReservation:
                ResId = R.id.textViewReservation;
                break;
            case id_panelWeb:
                ResId = R.id.panelWeb;
                break;
            case id_webView3D:
                ResId = R.id.webView3D;
                break;
            case string_thsr_params_error:
                ResId = R.string.thsr_params_error;
                break;
            case string_credit_prefix_error:
                ResId = R.string.credit_prefix_error;
                break;
            case string_credit_length_error:
                ResId = R.string.credit_length_error;
                break;
            case string_waiting:
                ResId = R.string.waiting;
                break;
            default:
                // Any resource the switch does not list resolves to 0.
                ResId = 0;
                break;
            }
            return ResId;
        }       
    };
	private void showCreditCardPayment(PaymentParam paymentparam){
        // Builds the card dialog's parameters from the lock data: date and time with separators
        // removed, the transaction id, the PNR as reservation id, and the store id from
        // getStoreID. The amount gets "00" appended as text, so 1490 is sent as "149000".
        ThsrParams params = new ThsrParams();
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
        params.totalAmount = paymentparam.getOrderAmount()+"00";
        params.transType = "1";
        
        //CALL THSRPAY UI
        mCallPaymentTime = getCallPaymentTime();

        ThsrPay tp = new ThsrPay(this, mThsrPayResProvider);
        tp.show(params, new OnReturnListener() {
            public void onReturn(ThsrPay thsrPay, String thsrPayRet) {
            	//判斷從callpayment到returnUrl十分鐘以內,還是十分鐘以外
            	mFinishPaymentTime = getFinishPaymentTime();

                // A return is acted on only within ten minutes. A reply of "00", after removing
                // CRLF, starts the payment check; anything else shows the payment error. A late
                // return shows the timeout message whatever the reply.
                if (checkFinishTime(mCallPaymentTime,mFinishPaymentTime)){
	                if(thsrPayRet.replace("\r\n", "").equals("00"))
	                {
	                    checkPayment();
					
	                }
	                else
	                {
	                    showPayErrMsg();
	                }
                }else{
                	showMsg(getString(R.string.timeouttitle),getString(R.string.timeout));
                }
            }
        });
    }
	
	protected void checkPayment() {
        // Sends the shared payparam, which onCreate set to the Intent's payment data on this
        // instance.
        payment= new SimpleTask();
        payment.setTaskRunner(this);
        payment.runTask(this, TaskIdInfo.payment ,getString( R.string.paymentstatuschecking), payparam );
	}
	
	private void showUpdatePnrToHistoryDialog(int dialogid, Object param1, Object Param2){
	    // The two objects ride on the dialog and come back as input and output in onDone for the
	    // same id.
	    new ShowMsgDialog(BookingResultForm.this, BookingResultForm.this, dialogid, param1, Param2, iDisplayWidth, 3,
	    		getString(R.string.norecord),
	    		getString(R.string.insertagain),
				"", getString(R.string.ok));
	}
	
	private void showUpdatePnrRecordDialog(int dialogid, Object param1, Object Param2){
	    // Same hand-back of the two objects, with cancel and update buttons.
	    new ShowMsgDialog(BookingResultForm.this, BookingResultForm.this, dialogid, param1, Param2, iDisplayWidth, 1,
	    		getString(R.string.pnrupdatetitle),
	    		getString(R.string.pnrupdate),
				getString(R.string.cancel), getString(R.string.update));
	}
	
	private void gtParamupdate() {
		
		// Starts the sync with no request object. The two getParamupdate overloads do the same but
		// pass the request along; onRun does not read it for this id.
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(BookingResultForm.this);
		paramupdate.runTask(BookingResultForm.this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing), null);

	}
	
	private void getParamupdate(QueryPNRParam param) {
		
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(BookingResultForm.this);
		paramupdate.runTask(BookingResultForm.this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing), param);

	}

	private void getParamupdate(UpdateTicketParam param) {
		
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(BookingResultForm.this);
		paramupdate.runTask(BookingResultForm.this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing), param);

	}

	private void showPayErrMsg(){
		// Payment errors use dialog 5, which onDone ignores.
		showDoMsg(5,getString(R.string.transerr), getString(R.string.payerr));
	}
	
	private void showGetTicketSuccMsg(String pnr){
		// Dialog 28: onDone goes to the welcome screen, onCancel to the unpaid list with 1.
		new ShowMsgDialog(BookingResultForm.this, BookingResultForm.this, 28, null, null, iDisplayWidth, 2,
	    		getString(R.string.getticketsucc),
	    		getString(R.string.getticketsuccgo).replace("99999999", pnr),
				getString(R.string.no), getString(R.string.yes));
	}
	
	private void showGetTicketErrMsg(){
		// Dialog 21 has no onDone branch; onCancel for it opens the unpaid list with no iUnPaidGet
		// value.
		new ShowMsgDialog(BookingResultForm.this, BookingResultForm.this, 21, null, null, iDisplayWidth, 3,
				getString(R.string.cantgetticket),
				getString(R.string.plsredo),
				"", getString(R.string.ok));
	}

	private void showMsg(String title, String msg){
		// Plain message under dialog id 0 with OK as the first button; for id 0, onCancel only
		// restores bConn.
		new ShowMsgDialog(BookingResultForm.this, BookingResultForm.this, 0, null, null, iDisplayWidth, 0,
			    	title,
			    	msg,
					getString(R.string.ok), "");
	}
	
	private void showDoMsg(int dialogid, String title, String msg){
		// Message with OK as the second button, whose id routes the answer through onDone.
		new ShowMsgDialog(BookingResultForm.this, BookingResultForm.this, dialogid, null, null, iDisplayWidth, 0,
			    	title,
			    	msg,
					"", getString(R.string.ok));
	}

	private void showMustUpdateDialog(){
		
		// Shows the must-update prompt only while ConfInfo.bMustUpDateApp is false. The dialog is
		// created on a new thread with its own Looper, and the caller blocks on Lock until onDone
		// id 51 notifies it and quits that looper. When the flag is already true it returns at
		// once.
		if (!ConfInfo.bMustUpDateApp){
			new Thread()
		    {
		        public void run() 
		        {
		            //呼叫Looper.prepare( )讓thread在進入message loop前建立message queue  
		            Looper.prepare();
		            // Stored before the dialog appears so onDone can quit this loop.
		            updateLooper = Looper.myLooper();
		            	
		    		showDoMsg(51,getString(R.string.plsupdatetitle),getString(R.string.plsupdatepropose));
			            	//開啟 message loop
		            Looper.loop();  
		        }
		    }.start();
		    try {
				synchronized(Lock) {
					Lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
