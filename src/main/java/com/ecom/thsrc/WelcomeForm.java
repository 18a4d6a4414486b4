/*
 * Builds the home screen that shows the user's saved tickets as horizontally swiped pages: page 0
 * is a welcome page and each later page lists the tickets of one booking row from the local
 * tables. init reads the bookings, sizes the ticket arrays and builds the header, the pager, the
 * hint line and the page-indicator dots. On the first run while ConfInfo.bInit is false, it also
 * starts a one-second countdown and a background parameter sync whose result is written to
 * preferences. The touch listener calls snapToScreen, which animates the pager and steps
 * PointToLeft or PointToRight so that count, ConfInfo.ticketIndex and the dots stay in step. Push
 * setup asks once for consent (dialog 74), and onResume, the broadcast receiver and onNotify
 * refresh the unread-message count and launcher badges.
 */
package com.ecom.thsrc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.database.Cursor;
import com.android.database.Notify;
import com.android.database.Parameter;
import com.android.database.PnrRecord;
import com.android.database.Ticketing;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYm;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.info.ProfileInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPscrollLayout;
import com.android.ui.CMPticketButton;
import com.android.ui.ShowMsgDialog;
import com.android.util.CheckResult;
import com.android.util.Common;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.DeviceParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.SyncParameterResult;

import java.util.Calendar;

public class WelcomeForm extends ActivityExYm implements IDialogAction,ITaskListener,GcmInterface 
{
	/**
	 * Holds this activity so that the anonymous listeners and GcmService can be given a Context.
	 */
	private Context context;
        
	/**
	 * Pager whose child 0 is the welcome page and whose child i+1 holds the tickets of booking row
	 * i.
	 */
	private CMPscrollLayout scroll;
	private AbsoluteLayout  abl;
	private ImageView ivHead;
	private TableRow  trPoints;
	private ImageView ivPoint;
	private TextView  tvUnderMsg;
	/**
	 * One indicator per booking row: ivPoints[k] stands for pager page k+1, while ivPoint stands
	 * for the welcome page.
	 */
	private ImageView[] ivPoints;
	
	private Cursor pnrcursor;
   	private PnrRecord tbpnrrecord;
	private Ticketing tbticketing;
    private Cursor ticcursor;
    
    private LinearLayout[] ticlayout;
    private CMPticketButton tbT[];
    
    /**
     * Indicators from index maxcount onward are hidden and index maxcount-1 shows an arrow. count
     * is the pager page the dots currently mark, and it is mirrored into ConfInfo.ticketIndex.
     */
    private int maxcount=9,count=0;
    
    /**
     * Drawable ids of the two ticket-button backgrounds: tb1 is set on up, cancel and outside, and
     * tb2 is set on down.
     */
    private int[] TicketBtnImges=new int[2];
  	private String [] STATIONS;
  	private String TicketBtnImgs[]=ImgsInfo.TicketBtnImgs;
    private int tb1=0;
    private int tb2=0;
    /**
     * pnrcount is the number of booking rows. tictotalcount is the ticket total over all of them
     * and sizes tbT, ticno and udid. pnrticcount is the count for one booking. ticId is a running
     * index that becomes each button's view id.
     */
    private int pnrcount=0;
    private int tictotalcount=0;
    private int pnrticcount=0;
    private int ticId=0;
    
    /**
     * Parallel arrays indexed by ticId; the ticket touch handler reads them back through the
     * button's getId().
     */
    private String ticno[];
    private String udid[];
    
	private SimpleTask paramupdate=null;
	/**
	 * Device id, or ANDROID_ID when the telephony id is null or empty; it is sent with the
	 * parameter sync.
	 */
	private String IMEI="";
	private String  mCallPaymentTime="";
    private Handler handler = null;
    /**
     * Countdown that starts at 10 and is lowered once per second by updateTimer. It is volatile so
     * that the retry loop in start() sees each decrement.
     */
    private volatile int seconds=10;	
    private SharedPreferences sp=null;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		// init runs before initGCM because initGCM reads sp, which init assigns.
		super.onCreate(savedInstanceState);
    	context=this;
		init();
		initGCM();
    }
	   	 
	private void init(){
		setFormClass(this);
		setMenuBarAt(1);
        // sp must be set here, before initGCM, onResume and onFinished read or write it.
        sp=getSharedPreferences(getString(R.string.config_sp_id), MODE_PRIVATE);

		
        STATIONS=getResources().getStringArray(R.array.stations);
        
		// Loads the stored parameter version into ConfInfo before startCheck builds the service
		// client from it.
		checkConfInfo();
		
		tbpnrrecord = new PnrRecord(this);
		tbticketing = new Ticketing(this);
		
		// First pass only counts tickets so the arrays can be sized. Tickets match on booking
		// column 1 (Pnr) and column 0 (ActionDate). The previous ticket cursor is closed before
		// each re-query.
		pnrcursor=tbpnrrecord.selectMyTicket();
		pnrcount=pnrcursor.getCount();	
		
		for (int i = 0;i <pnrcount;i++)
		{
			pnrcursor.moveToPosition(i);	
		    if(ticcursor!=null) ticcursor.close();
		    ticcursor=tbticketing.select("Pnr='"+pnrcursor.getString(1)+"' and ActionDate='"+pnrcursor.getString(0)+"'");
			tictotalcount+=ticcursor.getCount();	
		}

		// Clamps the saved page: a saved index of 5 with 3 bookings becomes 3. With bookings, 0
		// becomes 1 so a ticket page opens instead of the welcome page. With no bookings the index
		// is clamped to 0 and oldpage stays 0.
		int oldpage=0;
		if(ConfInfo.ticketIndex>pnrcount) ConfInfo.ticketIndex=pnrcount;
		if(pnrcount>0){
			if(ConfInfo.ticketIndex==0){
				ConfInfo.ticketIndex=1;
			}
			oldpage=ConfInfo.ticketIndex;
		}
		scroll=new CMPscrollLayout(this,oldpage);
		
		scroll.setOnTouchListener(touch);
		
		
		TableRow trTitle=new TableRow(this);
		trTitle.setBackgroundResource(R.drawable.androidhead_back);
		ivHead=new ImageView(this);
		ivHead.setPadding(0, 0, 0, 0);
		ivHead.setImageResource(R.drawable.androidhead);
		
		trTitle.addView(ivHead,new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		
		// Order matters: tb1 and tb2 must exist before the ticket buttons, and the welcome page
		// must be added before the ticket pages so that it stays child 0. createDownRow reads
		// ConfInfo.ticketIndex after createTicketflipper may have changed it.
		getImges();
		
		createWelflipper();
		
		createTicketflipper();
	    
		createUnderMsg();
		
		createDownRow();
		
		
		linearlayout.addView(trTitle,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearlayout.addView(scroll,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, iDisplayHeight-205));
		linearlayout.addView(tvUnderMsg,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearlayout.addView(abl,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		// ConfInfo.bInit is static, so the countdown and the sync start only once while it stays
		// true.
		if(ConfInfo.bInit==false)
		{
			ConfInfo.bInit=true;
			mCallPaymentTime=getTime();
			
			// The first tick runs one second after this call; start() gives up retrying once the
			// countdown reaches -1.
			handler = new Handler();
			handler.postDelayed(updateTimer, 1000);
			
			startCheck();
		}
	}
	
	private void initGCM() {
		// An empty IS_NOTIFY means the consent question was never answered. Dialog id 74 is
		// answered in onDone, which stores "Y", or in onCancel, which stores "N". Once answered,
		// registration runs only while Common.isFirstOpenApp is still true.
		if(sp.getString("IS_NOTIFY", "").equals("")) {
			new ShowMsgDialog(this, this, 74, null, null, iDisplayWidth, 0, getString(R.string.isgcmtitle),
					getString(R.string.isgcm), getString(R.string.cancel), getString(R.string.ok));
		} else {
			if(Common.isFirstOpenApp) {
				Common.isFirstOpenApp = false;
				GcmService gcm = new GcmService(context, getString(R.string.config_sp_id), this);
				gcm.getGCMRegId();
				gcm.getNewMessage();
			}
		}
	}
	
	private String getTime()
	{
		Calendar cal = Calendar.getInstance();
		return FieldRegular.formatDate(cal,6);
	}

	/**
	 * Returns true when the finish time is earlier than the call time plus 100 seconds. Example:
	 * call 10:00:00, finish 10:01:30, limit 10:01:40, so true. A finish time that fails to parse
	 * yields false.
	 */
	protected boolean checkFinishTime(String calldatetime, String finishdatetime) 
	{
		boolean  bBeyond=false;
		Calendar calldt = FieldRegular.StrDtToCalendar(calldatetime);
		Calendar finishdt = FieldRegular.StrDtToCalendar(finishdatetime);
		
		calldt.add(Calendar.SECOND, 100); 
		if (finishdt!=null && finishdt.before(calldt)) 
		{
			bBeyond = true;
		}
		
		return bBeyond;
	}
	
	private void startCheck()
	{	
		// Falls back to ANDROID_ID when the telephony id is null or empty.
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		if(IMEI==null || IMEI.equals(""))
			IMEI=android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID); 
				
		// The task calls back into onRun(int, Object), which runs start(), and then into
		// onFinished with the same task id.
		paramupdate=new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this,TaskIdInfo.paramupdate,getString(R.string.connecting),new DeviceParam(IMEI));			
	}

	private void createUnderMsg()
	{
		tvUnderMsg=new TextView(this);
		tvUnderMsg.setPadding(0, 0, 0, 5);
	    tvUnderMsg.setGravity(Gravity.CENTER);

	    // With bookings the line shows the swipe hint; otherwise it shows the version, with a
	    // suffix chosen by connEnv "0" or "2".
	    if(pnrcount>0){
	    	tvUnderMsg.setText(getString(R.string.ticket_undermsg));
	    }else{
	    	tvUnderMsg.setText(getString(R.string.version)+"："+ConfInfo.appVersion);
	    	if (ThsrServiceClient.connEnv.equals("0"))
	    		tvUnderMsg.setText(tvUnderMsg.getText()+"(UAT)");
	    	else if (ThsrServiceClient.connEnv.equals("2"))
	    		tvUnderMsg.setText(tvUnderMsg.getText()+"(DEV)");	    		
	    }
		tvUnderMsg.setTextColor(Color.DKGRAY);
		tvUnderMsg.setTextSize(14);
	    TextPaint tp=tvUnderMsg.getPaint();
        tp.setFakeBoldText(true);
	}
	
	private void createDownRow()
	{
		abl=new AbsoluteLayout(this);
		
		TableRow trPoint=new TableRow(this);
		trPoints=new TableRow(this);
		ImageView ivLogo=new ImageView(this);
		
		ivLogo.setPadding(230, 0, 0, 0);
		
		trPoint.setPadding(0, 0, 0, 0);
		trPoint.setGravity(Gravity.CENTER);
		
		trPoints.setPadding(0, 0, 0, 0);
		trPoints.setGravity(Gravity.CENTER);
		
		ivPoint=new ImageView(this);
		// The second call wins, so ivPoint starts as dot_off; PointToLeft and PointToRight switch
		// it to dot_on on the welcome page.
		ivPoint.setImageResource(R.drawable.dot_on);
		ivPoint.setImageResource(R.drawable.dot_off);
        trPoints.addView(ivPoint,new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        // Example: 12 bookings with ticketIndex 3 gives light dots at indexes 0 to 7 except a
        // black dot at index 2, an arrow at index 8, and indexes 9 to 11 hidden.
        ivPoints=new ImageView[pnrcount];
        for(int i=0;i<pnrcount;i++)
        {
        	ivPoints[i]=new ImageView(this);
        	if(i==maxcount-1){
        		ivPoints[i].setImageResource(R.drawable.arrowr);
        	}else if(i>=maxcount){
        		ivPoints[i].setVisibility(View.GONE);
        	}else if(i==ConfInfo.ticketIndex-1){
        		ivPoints[i].setImageResource(R.drawable.dotblack);
        	}else{
        		ivPoints[i].setImageResource(R.drawable.dotlite);
        	}
        	
            trPoints.addView(ivPoints[i],new TableRow.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        trPoint.addView(trPoints,new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, 10));

    	// When the saved page is at or past maxcount, the arrow is drawn dark to mark a current
    	// page that lies beyond the visible dots.
    	if(ConfInfo.ticketIndex>=maxcount){
    		ivPoints[maxcount-1].setImageResource(R.drawable.arrowr_black);
    	}
        
        abl.addView(ivLogo);
        abl.addView(trPoint,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void checkConfInfo()
	{
		// The stored version replaces ConfInfo.paramVersion only when it loads and is non-empty.
		Parameter tbparameter=new Parameter(this);
		if(tbparameter.load())
			if(!tbparameter.ParameterVersion.equals(""))
				ConfInfo.paramVersion=tbparameter.ParameterVersion;
	}
	
	private void createWelflipper()
	{
		
		// Builds pager page 0. The invitation row with the two links is added only when there are
		// no bookings.
		LinearLayout mainlayout=new LinearLayout(this);
		mainlayout.setOrientation(LinearLayout.VERTICAL);
        mainlayout.setGravity(Gravity.CENTER);
        
        ImageView ivMainMsg=new ImageView(this);
        ivMainMsg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivMainMsg.setImageResource(R.drawable.yesdownlogo);
	
		TextView tvNoTicMsg=new TextView(this);
		tvNoTicMsg.setPadding(0, 10, 0, 5);
	    tvNoTicMsg.setGravity(Gravity.CENTER);
		tvNoTicMsg.setText(getString(R.string.no_ticket_touse));
		tvNoTicMsg.setTextColor(Color.DKGRAY);
		tvNoTicMsg.setTextSize(18);
	    TextPaint tpNoTicMsg=tvNoTicMsg.getPaint();
        tpNoTicMsg.setFakeBoldText(true);
		
	    TableRow tr=new TableRow(this);
	    tr.setGravity(Gravity.CENTER);

	    TextView tvRightNow=new TextView(this);
	    tvRightNow.setText(getString(R.string.rightnow));
	    tvRightNow.setTextColor(Color.DKGRAY);
	    tvRightNow.setTextSize(18);
	    TextPaint tpRightNow=tvRightNow.getPaint();
        tpRightNow.setFakeBoldText(true);

        TextView tvBooking=new TextView(this);
        tvBooking.setPadding(5, 0, 5, 0);
        tvBooking.setText(getString(R.string.booking));
        tvBooking.setTextColor(0xFFFF6600);
        tvBooking.setTextSize(18);
	    TextPaint tpBooking=tvBooking.getPaint();
        tpBooking.setFakeBoldText(true);
        tvBooking.setOnClickListener(booking);
        
	    TextView tvOr=new TextView(this);
	    tvOr.setText(getString(R.string.or));
	    tvOr.setTextColor(Color.DKGRAY);
	    tvOr.setTextSize(18);
	    TextPaint tpOr=tvOr.getPaint();
        tpOr.setFakeBoldText(true);
        
        TextView tvGetTicket=new TextView(this);
        tvGetTicket.setPadding(5, 0, 5, 0);
        tvGetTicket.setText(getString(R.string.getticket));
        tvGetTicket.setTextColor(0xFFFF6600);
        tvGetTicket.setTextSize(18);
	    TextPaint tpGetTicket=tvGetTicket.getPaint();
        tpGetTicket.setFakeBoldText(true);
        tvGetTicket.setOnClickListener(getticket);
        
        tr.addView(tvRightNow,new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tr.addView(tvBooking,new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tr.addView(tvOr,new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tr.addView(tvGetTicket,new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
	    mainlayout.addView(ivMainMsg);  
	    if(pnrcount==0){
		    mainlayout.addView(tvNoTicMsg);
		    mainlayout.addView(tr);  
	    }
        scroll.addView(mainlayout);
	}
		
	/**
	 * Recolours the tapped link, then opens the train inquiry screen.
	 */
	private View.OnClickListener booking = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((TextView) v).setTextColor(Color.RED);  
		    Intent intent=new Intent();
			intent.setClass(WelcomeForm.this, TrainInquiryForm.class);
		    startActivity(intent);
		}
	};
	/**
	 * Opens UnPaidGetListForm with iUnPaidGet set to 1.
	 */
	private View.OnClickListener getticket = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((TextView) v).setTextColor(Color.RED);  
		    Intent intent=new Intent();
			intent.setClass(WelcomeForm.this, UnPaidGetListForm.class);
			Bundle bd=new Bundle();
			bd.putInt("iUnPaidGet", 1);
			intent.putExtras(bd);
		    startActivity(intent);
		}};

	
	private void getImges()
	{
		// Resolves the first two names in ImgsInfo.TicketBtnImgs to drawable ids; getIdentifier
		// returns 0 for a name it cannot find.
		for(int i=0;i<2;i++){
			TicketBtnImges[i]=getResources().getIdentifier(TicketBtnImgs[i], "drawable", getPackageName());
		}

		tb1=TicketBtnImges[0];
		tb2=TicketBtnImges[1];

	}

    public View addTextByText(String text) 
    {
    	
        TextView tv = new TextView(this);
        tv.setPadding(0,0,10,0);
        // Language resource "1" uses size 14 and every other value uses size 16.
        if(getString(R.string.language).equals("1")){
            tv.setTextSize(14);
        }else{
            tv.setTextSize(16);
        }
        tv.setTextColor(Color.DKGRAY);
        tv.setText(text);
        tv.setGravity(Gravity.RIGHT);
        return tv;
    }
    
	private void createTicketflipper()
	{
		
		int tics=0;
		
		// Per-booking arrays are sized by pnrcount and the ticket arrays by tictotalcount from
		// init's counting pass.
		LinearLayout svbg[]=new LinearLayout[pnrcount];
		ScrollView sv[]=new ScrollView[pnrcount];
		ticlayout=new LinearLayout[pnrcount];
		tbT=new CMPticketButton[tictotalcount];
		
		ticno=new String[tictotalcount];
		udid=new String[tictotalcount];
		
		if(pnrcount>0)
		{
			for(int i=0;i<pnrcount;i++)
			{
				pnrcursor.moveToPosition(i);	
			    if(ticcursor!=null) ticcursor.close();
			    // Second pass re-queries each booking with the same condition and an extra
			    // "TicketType" argument.
			    ticcursor=tbticketing.select("Pnr='"+pnrcursor.getString(1)+"' and ActionDate='"+pnrcursor.getString(0)+"'","TicketType");
				pnrticcount=ticcursor.getCount();
				
				tics=0;
				for(int j=0;j<pnrticcount;j++)
				{
					ticcursor.moveToPosition(j);
					// A ticket is shown when booking column 24 is "-", or otherwise only when
					// ticket column 34 is "G". The tickets are counted first so the header can
					// show the count before any button is added.
					if(pnrcursor.getString(24).equals("-") || (!pnrcursor.getString(24).equals("-") && ticcursor.getString(34).equals("G"))){
						tics++;
					}
				}
				
				svbg[i]=new LinearLayout(this);
				sv[i]=new ScrollView(this);
				
				ticlayout[i]=new LinearLayout(this);
				ticlayout[i].setOrientation(LinearLayout.VERTICAL);
		        ticlayout[i].setGravity(Gravity.CENTER);
		        
	        	// The "%" in ticket_count is replaced by the shown-ticket count; for example 2
	        	// tickets puts "2" there.
	        	ticlayout[i].addView(addTextByText(
	        			getString(R.string.pnr)+" "+pnrcursor.getString(1)+"　"+getString(R.string.ticket_count).replace("%", tics+"")), new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				for(int j=0;j<pnrticcount;j++)
				{
					ticcursor.moveToPosition(j);
					if(pnrcursor.getString(24).equals("-") || (!pnrcursor.getString(24).equals("-") && ticcursor.getString(34).equals("G"))){
				        String mTrip="";
				        String mProfile="";
				        
				        // Ticket column 16 picks the trip label: "1", "2", or any other value.
				        if(ticcursor.getString(16).equals("1")){
							mTrip=getString(R.string.onetripticket);
						}else if(ticcursor.getString(16).equals("2")){
							mTrip=getString(R.string.gotripticket);
						}else{
							mTrip=getString(R.string.returntripticket);
						}
				        
				        // Ticket column 15 is mapped to a passenger label; a code matching none of
				        // the ProfileInfo constants leaves the label empty.
				        if(ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND) || ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)){
				        	mProfile=getString(R.string.profile0d);
				        }else if(ticcursor.getString(15).equals(ProfileInfo.CHILD)){
				        	mProfile=getString(R.string.profile1);
				        }else if(ticcursor.getString(15).equals(ProfileInfo.SENIOR)){
				        	mProfile=getString(R.string.profile3);
				        }else if(ticcursor.getString(15).equals(ProfileInfo.DISABLED)){
				        	mProfile=getString(R.string.profile7);
				        }

				        // Stores the ticket number (column 4) and column 28 at ticId, and the
				        // button gets ticId as its id, so the touch handler can find both values.
				        ticno[ticId]=new String();
				        udid[ticId]=new String();
				        
				        ticno[ticId]=ticcursor.getString(4);
				        udid[ticId]=ticcursor.getString(28);

						tbT[j]=new CMPticketButton(this);
						tbT[j].setId(ticId);
						ticId++;

						tbT[j].setApadding(10, 0, 10, 0);
						tbT[j].setTrpadding(5, 3, 5, 3);
						tbT[j].setIvpadding(5, 0, 5, 0);
						tbT[j].setImg(tb1,tb2,getResources().getIdentifier("to", "drawable", getPackageName()));
						
						// Seat text comes from ticket column 18 through getDisSeat, with an empty
						// seat-info argument.
						tbT[j].setMsgDown(getDisSeat("", ticcursor.getString(18)),  getString(R.string.ticketnums)+" "+ticcursor.getString(4), 16,Color.BLACK);
						tbT[j].setTrip(mTrip, 18,Color.DKGRAY);
						tbT[j].setProfile(mProfile, 18,Color.BLACK);
						if(getString(R.string.language).equals("1")){
							// The date in column 8 has its dashes turned into slashes; the
							// train-number separator depends on the language resource.
							tbT[j].setDateTrainNo(ticcursor.getString(8).replace("-","/"), getString(R.string.trainnos)+" "+ticcursor.getString(6),18,Color.BLACK);
						}else{
							tbT[j].setDateTrainNo(ticcursor.getString(8).replace("-","/"), getString(R.string.trainnos)+"："+ticcursor.getString(6),18,Color.BLACK);
						}
						
						String tmpDEPTime="";
						String tmpArrivalTime="";
					    
					    // Times are cut to their first five characters, so "08:15:00" becomes
					    // "08:15"; shorter or empty values are kept as they are.
					    if(!ticcursor.getString(9).equals("") && ticcursor.getString(9).length()>=5){
					    	tmpDEPTime=ticcursor.getString(9).substring(0, 5);
						}else{
							tmpDEPTime=ticcursor.getString(9);
						}
					    
					    if(!ticcursor.getString(12).equals("") && ticcursor.getString(12).length()>=5){
					    	tmpArrivalTime=ticcursor.getString(12).substring(0, 5);
						}else{
							tmpArrivalTime=ticcursor.getString(12);
						}
											
						// Station codes are 1-based indexes into STATIONS, so code "3" shows
						// STATIONS[2].
						tbT[j].setFromTo(STATIONS[Integer.parseInt(ticcursor.getString(7))-1]+" "+tmpDEPTime, STATIONS[Integer.parseInt(ticcursor.getString(10))-1]+" "+tmpArrivalTime,20,Color.BLACK);			        

						tbT[j].setOnTouchListener(new OnTouchListener(){
							@Override
								public boolean onTouch(View v, MotionEvent event) {
			                    // Swaps the backgrounds for press feedback. ACTION_UP opens
			                    // QRCodeForm with the ticket number found by the button id.
			                    // Returning true consumes every event.
			                    switch (event.getAction()) {
			
			                    case MotionEvent.ACTION_DOWN:
			                    	((CMPticketButton) v).tblBt.setBackgroundResource(tb2);
			                        break;
			
			                    case MotionEvent.ACTION_CANCEL:
			                    	((CMPticketButton) v).tblBt.setBackgroundResource(tb1);
			                        break;
			
			                    case MotionEvent.ACTION_OUTSIDE:
			                    	((CMPticketButton) v).tblBt.setBackgroundResource(tb1);
			                        break;
			
			                    case MotionEvent.ACTION_UP:
			                    	((CMPticketButton) v).tblBt.setBackgroundResource(tb1);
			                    	
									String ticketno=ticno[((CMPticketButton)v).getId()];
									String s=udid[((CMPticketButton)v).getId()];
									
									TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
									String IMEI = tm.getDeviceId();
									if(IMEI==null || IMEI.equals(""))
										IMEI = android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID); 
									
				        		    Intent intent=new Intent();
									intent.setClass(WelcomeForm.this, QRCodeForm.class);
									Bundle bd=new Bundle();
									bd.putString("ticketno", ticketno);
									intent.putExtras(bd);
							        startActivity(intent);

			                        break;
			
			                    }
								return true;
			                }
			            });

						ticlayout[i].addView(tbT[j], new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));			        
	        		}
				}
 
				sv[i].addView(ticlayout[i], new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        svbg[i].addView(sv[i], new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				// Each ticket page is iDisplayHeight-220 high and scrolls vertically inside its
				// own ScrollView.
				scroll.addView(svbg[i], new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, iDisplayHeight-220));
			}
		    
		    // Keeps the index below the child count, since the highest pager page is
		    // getChildCount()-1.
		    if(ConfInfo.ticketIndex==scroll.getChildCount()){
		    	ConfInfo.ticketIndex--;
		    }

		    Log.v("===========ConfInfo.ticketIndex", ConfInfo.ticketIndex+"");
		    Log.v("===========this.scroll.getChildCount()", scroll.getChildCount()+"");
		    scroll.setToScreen( ConfInfo.ticketIndex);
		    // count starts at the shown page so that later PointToLeft and PointToRight calls step
		    // from there.
		    count=ConfInfo.ticketIndex;
		}
		
		// Both tables are closed only after the two cursor passes have finished.
		tbpnrrecord.close();
		tbticketing.close();

	}

	private String getDisSeat(String seatinfo,String seat){
		
		String tmpSeat="";
		
		// Splits seat text at the first ":". Example "5:12A": language "1" with empty seat info
		// gives carno + " 5-12A", and other languages give "5" + carno + "12A". Non-empty seat
		// info adds a leading newline. Text without ":" is returned unchanged.
		if(getString(R.string.language).equals("1")){
			if(seatinfo.equals("")){
				if(seat.indexOf(":")==-1){
					tmpSeat=seat;
				}else{
					tmpSeat=getString(R.string.carno)+" "+seat.substring(0, seat.indexOf(":"))+"-"+seat.substring(seat.indexOf(":")).replace(":", "");
				}
			}else{
				if(seat.indexOf(":")==-1){
					tmpSeat=seat;
				}else{
					tmpSeat="\n"+seat.substring(0, seat.indexOf(":"))+getString(R.string.carno)+seat.substring(seat.indexOf(":")).replace(":", "");
				}
			}
		}else{
			if(seatinfo.equals("")){
				if(seat.indexOf(":")==-1){
					tmpSeat=seat;
				}else{
					tmpSeat=seat.substring(0, seat.indexOf(":"))+getString(R.string.carno)+seat.substring(seat.indexOf(":")).replace(":", "");
				}
			}else{
				if(seat.indexOf(":")==-1){
					tmpSeat=seat;
				}else{
					tmpSeat="\n"+seat.substring(0, seat.indexOf(":"))+getString(R.string.carno)+seat.substring(seat.indexOf(":")).replace(":", "");
				}
			}
		}
		
		return tmpSeat;
	}	 
	
    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener touch=new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
        //  Create a velocity tracker
			if (scroll.mVelocityTracker == null) {
				scroll.mVelocityTracker = VelocityTracker.obtain();
            }
			scroll.mVelocityTracker.addMovement(event);

            final int action = event.getAction();
            final float x = event.getX();
            final float y = event.getY();

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
            	scroll.mLastMotionX = x;

                // If being flinged and user touches, stop the fling.
                // isFinished will be false if being flinged.
                if (!scroll.mScroller.isFinished()) {
                    scroll.mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Scroll to follow the motion event
                final int deltaX = (int) (scroll.mLastMotionX - x);
                scroll.mLastMotionX = x;
                scroll.scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
	                final VelocityTracker velocityTracker = scroll.mVelocityTracker;
	                // Velocity in pixels per second: above 600 goes one page back and below -600
	                // goes one page forward, within the page bounds. Slower releases snap to the
	                // nearest page.
	                velocityTracker.computeCurrentVelocity(1000);
	                final int velocityX = (int) velocityTracker.getXVelocity();
	
	                if (velocityX > 600 && scroll.mCurScreen > 0) {
	                    // Fling hard enough to move left
	                	snapToScreen(scroll.mCurScreen - 1);
	                } else if (velocityX < -600 && scroll.mCurScreen < scroll.getChildCount() - 1) {
	                    // Fling hard enough to move right
	                	snapToScreen(scroll.mCurScreen + 1);
	                } else {
	                	snapToDestination();
	                }
	
	                if (scroll.mVelocityTracker != null) {
	                	scroll.mVelocityTracker.recycle();
	                	scroll.mVelocityTracker = null;
	                }
	
	                scroll.mTouchState = 0;
                
                break;
            case MotionEvent.ACTION_CANCEL:
                    scroll.mTouchState = 0;
            }

            return true;
		}
	};

	public void snapToDestination() {
        final int screenWidth = scroll.getWidth();
        // Rounds to the nearest page. With width 480, scrollX 700 gives (700+240)/480 = 1, and
        // scrollX 740 gives 980/480 = 2.
        final int destScreen = (scroll.getScrollX() + screenWidth / 2) / screenWidth;
        snapToScreen(destScreen);

	}

	public void snapToScreen(int whichScreen) {
        // Clamps the target to 0..getChildCount()-1 and does nothing when already there. The
        // animation lasts 2 ms per pixel, so a 480-pixel move takes 960 ms.
        whichScreen = Math.max(0, Math.min(whichScreen, scroll.getChildCount() - 1));
        if (scroll.getScrollX() != (whichScreen * scroll.getWidth())) {

            final int delta = whichScreen * scroll.getWidth() - scroll.getScrollX();
            scroll.mScroller.startScroll(scroll.getScrollX(), 0, 
                    delta, 0, Math.abs(delta) * 2);
            scroll.mCurScreen = whichScreen;

            // Steps the indicator one page at a time until count equals the new page, then records
            // the page in oldPage for the next comparison.
            if(scroll.oldPage > scroll.mCurScreen){
            	scroll.bScrollLeft = true;
            	scroll.bScrollRight = false;
            	while(count > scroll.mCurScreen) PointToLeft();
       		}else if(scroll.oldPage < scroll.mCurScreen){
       			scroll.bScrollLeft = false;
       			scroll.bScrollRight = true;
       			while(count < scroll.mCurScreen) PointToRight();
       		}else{
       			scroll.bScrollLeft = false;
       			scroll.bScrollRight = false;
       		}
            scroll.oldPage = scroll.mCurScreen;
            scroll.invalidate();
        }
    }

	public void PointToLeft()
	{
		// After the decrement, ivPoints[count] is the dot of the page just left and goes back to
		// light, or back to the arrow at maxcount-1. Reaching page 0 restores the version text and
		// lights ivPoint; otherwise ivPoints[count-1] is highlighted. Example: count 2 to 1 makes
		// ivPoints[1] light and ivPoints[0] black.
		if(count>0)
		{
			count--;
    		ConfInfo.ticketIndex=count;

	    	if(count==maxcount-1){
	    		ivPoints[count].setImageResource(R.drawable.arrowr);
	    	}else{
	    		ivPoints[count].setImageResource(R.drawable.dotlite);
	    	}
	    	
    		if(count-1==-1)
    		{
    			tvUnderMsg.setText(getString(R.string.version)+"："+ConfInfo.appVersion);
    			if (ThsrServiceClient.connEnv.equals("0"))
    				tvUnderMsg.setText(tvUnderMsg.getText()+"(UAT)");
    	    	else if (ThsrServiceClient.connEnv.equals("2"))
    	    		tvUnderMsg.setText(tvUnderMsg.getText()+"(DEV)");	      
    			
    			ivPoint.setImageResource(R.drawable.dot_on);
    		}
    		else
    		{
    			tvUnderMsg.setText(getString(R.string.ticket_undermsg));
    			ivPoint.setImageResource(R.drawable.dot_off);
    			if(count-1==maxcount-1){
    				ivPoints[count-1].setImageResource(R.drawable.arrowr_black);
    			}else{
    				ivPoints[count-1].setImageResource(R.drawable.dotblack);
    			}
    		}
		}
	}
	
	public void PointToRight()
	{
		// Moving from page c to c+1 lightens ivPoints[c-1] and highlights ivPoints[c]. Leaving the
		// welcome page turns ivPoint off and darkens ivPoints[0]. At page maxcount the arrow turns
		// dark. On pages past it the arrow stays dark and the hidden dots change.
		if(count<pnrcount)
		{
			ivPoints[count].setImageResource(R.drawable.dotlite);
			count++;
    		ConfInfo.ticketIndex=count;
    		
    		if(count-1==-1)
    		{
    	    	tvUnderMsg.setText(getString(R.string.version)+"："+ConfInfo.appVersion);
    			if (ThsrServiceClient.connEnv.equals("0"))
    				tvUnderMsg.setText(tvUnderMsg.getText()+"(UAT)");
    	    	else if (ThsrServiceClient.connEnv.equals("2"))
    	    		tvUnderMsg.setText(tvUnderMsg.getText()+"(DEV)");
    	    	
    			ivPoint.setImageResource(R.drawable.dot_on);
    		}
    		else
    		{
    			if(count-1==0)
    			{
    				tvUnderMsg.setText(getString(R.string.ticket_undermsg));
    				ivPoint.setImageResource(R.drawable.dot_off);
    				ivPoints[count-1].setImageResource(R.drawable.dotblack);
    			}
    			else
    			{
            		if(count-1==maxcount-1){
            			tvUnderMsg.setText(getString(R.string.ticket_undermsg));
            			ivPoint.setImageResource(R.drawable.dot_off);
        				ivPoints[count-2].setImageResource(R.drawable.dotlite);
        				ivPoints[count-1].setImageResource(R.drawable.arrowr_black);
            		}else if(count-2>=maxcount-1){
            			tvUnderMsg.setText(getString(R.string.ticket_undermsg));
            			ivPoint.setImageResource(R.drawable.dot_off);
        				ivPoints[count-2].setImageResource(R.drawable.arrowr_black);
        				ivPoints[count-1].setImageResource(R.drawable.dotblack);
            		}else{
            			tvUnderMsg.setText(getString(R.string.ticket_undermsg));
            			ivPoint.setImageResource(R.drawable.dot_off);
        				ivPoints[count-2].setImageResource(R.drawable.dotlite);
        				ivPoints[count-1].setImageResource(R.drawable.dotblack);
            		}
    			}
    		}
		}
	}

	@Override
	public void onRun(String etcode) 
	{
	}

	@Override
	public void onDone(int id, Object param1, Object param2) {
		// Consent accepted: stores "Y", registers, and fetches new messages.
		if(id == 74) {
			Editor editor = sp.edit();
			editor.putString("IS_NOTIFY", "Y");
			editor.commit();
			
			GcmService gcm = new GcmService(context, getString(R.string.config_sp_id), this);
			gcm.getGCMRegId();
			gcm.getNewMessage();
		}
	}
	
	@Override
	public void onCancel(int id) {
		// Consent declined: stores "N" and still registers, but does not fetch messages.
		if(id == 74) {
			Editor editor = sp.edit();
			editor.putString("IS_NOTIFY", "N");
			editor.commit();
			
			GcmService gcm = new GcmService(context, getString(R.string.config_sp_id), this);
			gcm.getGCMRegId();
		}
	}

	@Override
	public Object onRun(int id, Object param) 
	{
		if(id==TaskIdInfo.paramupdate)
		{
			// The result becomes the task result that onFinished reads back through
			// paramupdate.getResult().
			return start();
		}
		return null;
	}

	private SyncParameterResult start()
	{
		SyncParameterResult syncParametergenResult=null;
		boolean  UI=false;
		ThsrServiceClient tclient=new ThsrServiceClient(IMEI,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);
	    
		// Retry until the sync succeeds or the timer has run out
		while(UI==false)
		{
			// Retries until CheckResult accepts the result or the countdown reaches -1, about 11
			// seconds after the timer starts, and then returns the last attempt either way.
			syncParametergenResult=tclient.syncParameter();

			boolean result=CheckResult.checkResult(syncParametergenResult);
			
			if(result) 
				UI=true;
			
			if(seconds<=-1)
				UI=true;
		}
		
	    return syncParametergenResult;	
	}
	
	@Override
	public void onFinished(int id,Object param) 
	{
		SyncParameterResult syncParametergenResult=(SyncParameterResult)paramupdate.getResult();
		
		Editor editor = sp.edit();
		// The four station strings are saved whatever the result code; only code "100" also passes
		// the result to UpDateSyncParameter.
		editor.putString("NAK_STN", syncParametergenResult.nakStn);
		editor.putString("MIL_STN", syncParametergenResult.milStn);
		editor.putString("CHA_STN", syncParametergenResult.chaStn);
		editor.putString("YUL_STN", syncParametergenResult.yulStn);
		editor.commit();

	    if(syncParametergenResult.resultCode.equals("100"))
	    	 UpDateSyncParameter.upDateSyncParameter(this, syncParametergenResult);	    
	    
	}
	
    private Runnable updateTimer = new Runnable() 
    {
    	@Override
    	public void run() 
    	{
        	// Reposts before decrementing and removes itself once seconds drops below zero, so the
        	// last value is -1.
        	handler.postDelayed(this, 1000);
			seconds--;
			if (seconds<0)
				handler.removeCallbacks(updateTimer);
        }
    };
    
  	private void setMsgNum() {
		// Shows the count of unseen notifications on the menu bar mb.
		Notify notify = new Notify(this);
        int count = notify.getCountThatNOSeen();
        notify.close();
        mb.setMsgNum(count);
	}
  	
	@Override
	public void onResume() {
		super.onResume();
		setMsgNum();
		
		// Registered here and unregistered in onPause, so unread counts refresh only while the
		// screen is in front.
		registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
		
		// An empty AUTHORIZE_CODE triggers another registration attempt on each resume.
		if(sp.getString("AUTHORIZE_CODE", "").equals("")) {
			GcmService gcm = new GcmService(context, getString(R.string.config_sp_id), this);
			gcm.getGCMRegId();
		}
		
		// When GcmService asks for the app to close, this screen hands over to ThsrLoadForm with
		// CLEAR_TOP and finishes.
		if(GcmService.isCloseApp) {
			ConfInfo.bCloseApp=true;
		    final Intent intent=new Intent();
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

	private BroadcastReceiver broadcastReceiver =  new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
    		setMsgNum();
	    }
	};

	@Override
	public void onNotify(int count) {
		// The dialog appears only for users who stored "Y". The unseen count then updates the menu
		// bar and the launcher badges: the first helper sets the badge when the count is above 0
		// and deletes it otherwise, if supported, while the second is always given the count.
		if(count > 0) {
			if(sp.getString("IS_NOTIFY", "").equals("Y")) {
				new ShowMsgDialog(context, this, 75, null, null, iDisplayWidth, 0, "", 
						getString(R.string.gcmnotify), getString(R.string.ok), "");
			}
			
			Notify notify = new Notify(this);
	        int c = notify.getCountThatNOSeen();
	        notify.close();
	        mb.setMsgNum(c);
	        
			BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
			if(badgeData.isSupport()) {
				if(c > 0) {
					badgeData.setBadgeData(c);
				} else {
					badgeData.deleteBadgeData();
				}
			}
			
			BadgeSony.setBadge(this, c);
		}
	}
}
