/*
 * Lets the user change the outbound or return departure date and time of an existing train
 * inquiry, then runs a new train query with the updated values. onCreate reads the InquiryParam
 * extra and builds a summary screen plus a bottom popup holding three spinner wheels for date,
 * hour and minute. The wheel listeners keep the selected strings (mDate, mHour, mMinute) and wheel
 * indices (iDate, iHour, iMinute) in sync, and snap back to the earliest bookable time when a
 * choice is not after it. The popup's done button writes the choice into the InquiryParam and
 * starts a SimpleTask; onRun performs the network call and onFinished branches on the result code.
 * createmain must run before createsub, and createsub before setData, because the minute array and
 * the wheels are built in that order.
 */
package com.ecom.thsrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.android.database.Notify;
import com.android.database.Parameter;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYt;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.info.ResultCodeInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPSetDateTimeBtnWithArrow;
import com.android.ui.CMPdisPassengerInfo;
import com.android.ui.CMPdisRadioGroup;
import com.android.ui.CMPdisStationInfo;
import com.android.ui.CMPmenuBar;
import com.android.ui.CMPspinnerWheel;
import com.android.ui.CMPsubTitleBar;
import com.android.ui.CMPunderMsgBar;
import com.android.ui.ShowMsgDialog;
import com.android.util.CheckResult;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.InquiryParam;
import com.android.valueobj.MsgParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.QueryTrainRequest;
import ecom.thsr.valueobject.QueryTrainResult;
import ecom.thsr.valueobject.SyncParameterResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Besides its own fields, the class uses cal, m1HourDateTime, bConn, isAndroid4, linearlayout,
 * iDisplayWidth and iDisplayHeight, which it does not declare and so inherits from ActivityExYt;
 * it is also its own dialog callback, task runner and GCM listener.
 */
public class TrainInquiryChangeForm  extends ActivityExYt implements IDialogAction,ITaskListener,GcmInterface {
	protected CMPmenuBar mb;
	private LinearLayout inLayout,dateTimeslayout;
	private PopupWindow mPopupWindow;
	private View down_popunwindwow;
	private CMPsubTitleBar subtitle;
	private CMPunderMsgBar undertitle;
	private CMPspinnerWheel wlbDate,wlbHour,wlbMinute;
	private CMPSetDateTimeBtnWithArrow btnDateTime;
	private CMPdisRadioGroup CarClassInfo;
	private CMPdisPassengerInfo PassengerInfo;
	private CMPdisStationInfo FromtoInfo;
	private Context context;
	/**
	 * trainInquiry runs the train query and paramupdate runs the parameter sync; onFinished reads
	 * each result back through getResult().
	 */
	private SimpleTask trainInquiry,paramupdate;
	/**
	 * Monitor that showMustUpdateDialog waits on and onDone(51) notifies.
	 */
	private Object Lock = new Object();
	/**
	 * Set by the helper thread in showMustUpdateDialog and quit from onDone(51); volatile because
	 * another thread writes it.
	 */
	private volatile Looper updateLooper;
	/**
	 * 12 selects the outbound trip; any other value is treated as the return trip, with stations
	 * swapped.
	 */
	private int changeId=0;
	private String tripTitle="";
	private InquiryParam inquiryParam;
	/**
	 * Holds the drawable ids resolved in createMenuBar; it has exactly ten slots, matching
	 * img1..img10.
	 */
	private int[] MenuBarImges=new int[10];
	private String[] MenuBarImgs=ImgsInfo.MenuBarImgs;
	private int img1=0,img2=0,img3=0,img4=0,img5=0, img6=0,img7=0,img8=0,img9=0,img10=0;
	/**
	 * Id of the last touched menu-bar button, read by onDone(49) to pick the screen to open.
	 */
	public int btnId=0;
	/**
	 * mDate uses '-' as a separator, since it is stripped or replaced with '/' wherever it is
	 * shown or compared.
	 */
	private String mSpecialDate ="",mTitle="",mDeStation="",mArStation="",mDate="",mHour="",mMinute="",mDayOfWeek="";
	private String[] STATIONS,DAYS,HOURS,MINUTES,YEARS,DATES;
	private int iHour,iMinute;
	/**
	 * Lead time added to now to get the earliest bookable time; 60 unless the stored parameters
	 * override it, and 5 also switches to the five-minute minute array.
	 */
	private int iBookingLeadingMinute=60;
	private int iDate;
	/**
	 * Task id for the train query, passed to runTask and matched again in onRun and onFinished.
	 */
	private final static int iDetail=2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// A language string of "1" selects the English menu images and, further down, English date
		// labels.
		if(getString(R.string.language).equals("1"))
			MenuBarImgs=ImgsInfo.MenuBarEnImgs;
		Bundle bd =this.getIntent().getExtras();
		inquiryParam = (InquiryParam)this.getIntent().getSerializableExtra("inquiryParam");
		STATIONS=this.getResources().getStringArray(R.array.stations);
		DAYS=this.getResources().getStringArray(R.array.days);
		HOURS=this.getResources().getStringArray(R.array.hours);
		MINUTES=this.getResources().getStringArray(R.array.minutes);
		
    	// The extras bundle must carry changeId; with no extras bd is null and this call fails.
    	changeId=bd.getInt("changeId");
    	if(changeId==12){
    		tripTitle=this.getString(R.string.modgotime);
    		mTitle=this.getString(R.string.departdatetime);
			// Station codes are 1-based, so code "1" maps to STATIONS[0].
			mDeStation=STATIONS[Integer.parseInt(inquiryParam.getDeptStation())-1];
			mArStation=STATIONS[Integer.parseInt(inquiryParam.getArrivalStation())-1];
    		mDate=inquiryParam.getGoDeptDate();
    		mHour=inquiryParam.getGoDeptDateHour();
    		mMinute=inquiryParam.getGoDeptDateMinute();
    	}else{
    		tripTitle=this.getString(R.string.modcometime);
    		mTitle=this.getString(R.string.backdatetime);
    		// On the return leg the trip runs back from the original arrival station, so departure
    		// and arrival are swapped.
    		mDeStation=STATIONS[Integer.parseInt(inquiryParam.getArrivalStation())-1];
    		mArStation=STATIONS[Integer.parseInt(inquiryParam.getDeptStation())-1];
    		mDate=inquiryParam.getBackDeptDate();
    		mHour=inquiryParam.getBackDeptDateHour();
    		mMinute=inquiryParam.getBackDeptDateMinute();
    	}
    	setBtnStatus(true,false);
    	setTitle(tripTitle,22,Color.WHITE);
    	setLeftBtnText(this.getString(R.string.modcancel),"");
		
		
		inLayout= new LinearLayout(this);
		LinearLayout svbg= new LinearLayout(this);
		ScrollView sv=new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		LinearLayout tdbg= new LinearLayout(this);
		tdbg.setPadding(0, 10, 0, 10);
		tdbg.setGravity(Gravity.CENTER);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		inLayout.setOrientation(LinearLayout.VERTICAL);
		inLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Height 202 matches the wheel height set in createDateWlb, so the popup fits the wheel
		// row.
		inLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,202));
					
		// Order matters: createmain loads the sync parameters and picks the minute array,
		// createsub builds the wheels from it, and setData then positions them.
		createmain();
		createsub();
		setData();
        createMenuBar();
        

        tdbg.addView(btnDateTime,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        tdbg.addView(FromtoInfo,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        tdbg.addView(CarClassInfo,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        tdbg.addView(PassengerInfo,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        sv.addView(tdbg);
        svbg.addView(sv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // Reserves 120 pixels below the scrollable form for the menu bar added next.
        linearlayout.addView(svbg,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,iDisplayHeight-120));
	    linearlayout.addView(mb,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	  
	    
	}
	
	/**
	 * Reloads the saved date and time of the chosen leg from inquiryParam, so any wheel movement
	 * not confirmed with done is discarded, then turns them into wheel indices and positions the
	 * wheels. It needs the wheels already built.
	 */
	private void setData(){
		if(changeId==12){
			mDate=inquiryParam.getGoDeptDate();
    		mHour=inquiryParam.getGoDeptDateHour();
    		mMinute=inquiryParam.getGoDeptDateMinute();
    	}else{
    		mDate=inquiryParam.getBackDeptDate();
    		mHour=inquiryParam.getBackDeptDateHour();
    		mMinute=inquiryParam.getBackDeptDateMinute();
    	}
		iDate=getiDate(mDate);
		iHour=getiHour(mHour);
		iMinute=getiMinute(mMinute);
		wlbDate.setWlbSelection(iDate);
		wlbHour.setWlbSelection(iHour);
		wlbMinute.setWlbSelection(iMinute);
	}
	/**
	 * Returns the wheel index whose date, formatted the same way as mDate, equals the given date.
	 * Wheel index i shows DATES[i+1] because DATES[0] and the last entry are blank padding; the
	 * loop skips both. The last match wins, and 0 (today) is returned when nothing matches, e.g.
	 * when the saved date has dropped out of the booking window.
	 */
	private int getiDate(String date){
		int iselect=0;
		for(int i=0;i<DATES.length-2;i++){
			if(FieldRegular.formatSendWlbDate(cal,YEARS[i+1],DATES[i+1],this.getString(R.string.language)).equals(date))
				iselect=i;
		}
		return iselect;
	}
	/**
	 * Same index mapping as getiDate: HOURS[i+1] is the entry for wheel index i, the first and
	 * last entries are skipped, and 0 is returned when the hour is not found.
	 */
	private int getiHour(String hour){
		int iselect=0;
		for(int i=0;i<HOURS.length-2;i++){
			if(HOURS[i+1].equals(hour)){
				iselect=i;
			}
		}
		return iselect;
	}
	/**
	 * Same lookup as getiHour, over MINUTES, which may be the five-minute array chosen in
	 * createmain.
	 */
	private int getiMinute(String minute){
		int iselect=0;
		for(int i=0;i<MINUTES.length-2;i++){
			if(MINUTES[i+1].equals(minute)){
				iselect=i;
			}
		}
		return iselect;
	}
	
	/**
	 * Resolves each image name to a drawable id by name; a missing drawable yields 0. More than
	 * ten names would overflow MenuBarImges, which has ten slots.
	 */
	private void createMenuBar(){
    	mb=new CMPmenuBar(this);
    	for(int i=0;i<MenuBarImgs.length;i++){
    		MenuBarImges[i]=this.getResources().getIdentifier(MenuBarImgs[i], "drawable", this.getPackageName());
    	}
    	img1=MenuBarImges[0];
    	img2=MenuBarImges[1];
    	img3=MenuBarImges[2];
    	img4=MenuBarImges[3];
    	img5=MenuBarImges[4];
    	img6=MenuBarImges[5];
    	img7=MenuBarImges[6];
    	img8=MenuBarImges[7];
    	img9=MenuBarImges[8];
    	img10=MenuBarImges[9];
    	mb.setImg(img1, img2, img3, img4, img5, img6,img7,img8,img9,img10);
    	mb.setIvNum(ConfInfo.rednum,Color.WHITE);
    	// Five buttons share the screen width equally.
    	mb.setMenuBtnSize(iDisplayWidth/5);
    	mb.setImgDown(4);
    	mb.btn1.setOnTouchListener(maintouch);
    	mb.btn2.setOnTouchListener(maintouch);
    	mb.btn3.setOnTouchListener(maintouch);
    	mb.btn4.setOnTouchListener(maintouch);
    	mb.btn5.setOnTouchListener(maintouch);	    	
    }
	private OnTouchListener maintouch=new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			btnId=v.getId();
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				mb.setImgDown(btnId);
				break;
			case MotionEvent.ACTION_UP:
				// Leaving for another menu screen is confirmed first; onDone(49) navigates and
				// onCancel(49) restores the highlight.
				showExitComfirm(49);
				break;
			}
			return true;
		}
	};
	
	private void showExitComfirm(int dialogid){
		// The dialog reports back through onDone or onCancel with the given dialog id.
		new ShowMsgDialog(this,this,dialogid,null,null,iDisplayWidth,0,this.getString(R.string.exitconfirmtitle),this.getString(R.string.exitconfirm),this.getString(R.string.cancel),this.getString(R.string.ok));
	}
	
	/**
	 * Computes the earliest bookable time (now plus iBookingLeadingMinute), stores it in
	 * m1HourDateTime, and converts its hour and minute to wheel indices in iHour and iMinute.
	 * Characters 8-10 of the formatted string are read as the hour and 10-12 as the minute.
	 */
	private void getNowTime(){
		int iTmpHour=0,iTmpMinute=0;
		Calendar cal=Calendar.getInstance();
		cal.add(Calendar.MINUTE, iBookingLeadingMinute);
		m1HourDateTime = FieldRegular.formatDate(cal,6);
		// Only hours 6 through 23 are mapped; otherwise the wheels fall back to hour index 0 and
		// minute index 3.
		if(Integer.parseInt(m1HourDateTime.substring(8, 10))>=6 && Integer.parseInt(m1HourDateTime.substring(8, 10))<=23){
			for(int i=0;i<HOURS.length;i++){
				if(m1HourDateTime.substring(8, 10).equals(HOURS[i])){
					// Subtracts 1 because wheel index i shows HOURS[i+1].
					iTmpHour=i-1;
				}
			}
			for(int i=0;i<MINUTES.length;i++){
				// An exact match selects that minute. A minute above 50 moves to minute index 0 of
				// the next hour. A minute strictly between MINUTES[i+1] and MINUTES[i+2] rounds
				// up: wheel index i+1 shows MINUTES[i+2], the next later slot.
				if(m1HourDateTime.substring(10, 12).equals(MINUTES[i])){
					iTmpMinute=i-1;
					break;
				}else if(Integer.parseInt(m1HourDateTime.substring(10, 12))>50){
					iTmpMinute=0;
					iTmpHour++;
					break;
				}else{
					if(i<MINUTES.length-2){
						if(Integer.parseInt(m1HourDateTime.substring(10, 12))>Integer.parseInt(MINUTES[i+1]) && Integer.parseInt(m1HourDateTime.substring(10, 12))<Integer.parseInt(MINUTES[i+2])){
							iTmpMinute=i+1;
							break;
						}else{
							iTmpMinute=0;
						}
					}
				}
			}
		}else{
			iTmpHour=0;
			iTmpMinute=3;
		}
		iHour=iTmpHour;
		iMinute=iTmpMinute;
	}
	
	/**
	 * Overrides the lead minutes, special date and ConfInfo.valiDate with any non-empty values
	 * stored in the local Parameter table; the defaults stay when the table does not load.
	 */
	private void getSyncParameter(){
		Parameter tbparameter=new Parameter(this);
		if(tbparameter.load()){
			if(tbparameter.BookingLeadingMinute!=null && !tbparameter.BookingLeadingMinute.equals("")){
				iBookingLeadingMinute=Integer.parseInt(tbparameter.BookingLeadingMinute);
			}
			if(tbparameter.SpecialDate!=null && !tbparameter.SpecialDate.equals(""))
				mSpecialDate=tbparameter.SpecialDate;
			if(tbparameter.EarlyBirdLeadingDay!=null && !tbparameter.EarlyBirdLeadingDay.equals("")){
				// Written to shared ConfInfo, so the booking window length applies beyond this
				// screen too.
				ConfInfo.valiDate=Integer.parseInt(tbparameter.EarlyBirdLeadingDay);
			}
		}
	}
	
	private void createmain(){
		getSyncParameter();
		// Must run before createDateWlb builds the minute wheel from MINUTES.
		if(iBookingLeadingMinute==5){
			MINUTES=this.getResources().getStringArray(R.array.minutes5);
		}
		btnDateTime=new CMPSetDateTimeBtnWithArrow(this);
		// A fixed id is needed so the undertitle bar can refer to it through setTrVis(15).
		btnDateTime.setId(15);
		btnDateTime.setCenterLayoutParams(192);
		btnDateTime.mainlayout.setOnTouchListener(btntouch);
    	// Shows the date with '/' and the time as hour:minute.
    	btnDateTime.setInfo(mTitle, mDate.replace("-", "/"), new StringBuilder(String.valueOf(mHour)).append(":").append(mMinute).toString());
    	FromtoInfo=new CMPdisStationInfo(this);
    	FromtoInfo.setInfo(this.getString(R.string.itinerary),mDeStation,mArStation);
    	
    	CarClassInfo=new CMPdisRadioGroup(this);
    	CarClassInfo.setInfo(this.getString(R.string.carclass),inquiryParam.getCarClass().equals("0")?this.getString(R.string.carclass_0):this.getString(R.string.carclass_1));
    	
    	String tmpFile0=inquiryParam.getTmpProfile0();
		String tmpFile1=inquiryParam.getTmpProfile1();
		String tmpFile3=inquiryParam.getTmpProfile3();
		String tmpFile7=inquiryParam.getTmpProfile7();
    	// Ticket type "1" doubles the displayed passenger counts; only the label changes, and the
    	// query in onRun sends the undoubled getProfile values.
    	if(inquiryParam.getTicketType().equals("1")){
    		tmpFile0=""+Integer.parseInt(inquiryParam.getTmpProfile0())*2;
    		tmpFile1=""+Integer.parseInt(inquiryParam.getTmpProfile1())*2;
    		tmpFile3=""+Integer.parseInt(inquiryParam.getTmpProfile3())*2;
    		tmpFile7=""+Integer.parseInt(inquiryParam.getTmpProfile7())*2;
		}
    	
    	String tmpProfile0=inquiryParam.getTmpProfile0();
    	PassengerInfo=new CMPdisPassengerInfo(this);
    	// In English the count goes on a new line under its label; otherwise it directly follows
    	// the label.
    	if(getString(R.string.language).equals("1"))
    		PassengerInfo.setInfo(this.getString(R.string.passengertype), new StringBuilder(this.getString(R.string.profile0)).append("\n").append(tmpFile0).toString(),new StringBuilder(this.getString(R.string.profile1)).append("\n").append(tmpFile1).toString(),new StringBuilder(this.getString(R.string.profile3)).append("\n").append(tmpFile3).toString(),new StringBuilder(this.getString(R.string.profile7)).append("\n").append(tmpFile7).toString());
    	else
    		PassengerInfo.setInfo(this.getString(R.string.passengertype), new StringBuilder(this.getString(R.string.profile0)).append(tmpFile0).toString(),new StringBuilder(this.getString(R.string.profile1)).append(tmpFile1).toString(),new StringBuilder(this.getString(R.string.profile3)).append(tmpFile3).toString(),new StringBuilder(this.getString(R.string.profile7)).append(tmpFile7).toString());
	}
	
	
	/**
	 * Builds the focusable popup around inLayout with a toolbar whose left button resets to the
	 * earliest time and whose right button confirms, then adds the wheel row.
	 */
	private void createsub(){
		down_popunwindwow=inLayout;
    	mPopupWindow=new PopupWindow(down_popunwindwow,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setBackgroundDrawable(null);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setClippingEnabled(false);
    	subtitle=new CMPsubTitleBar(this);
    	subtitle.setBtnRightText(this.getString(R.string.donenospace));
    	subtitle.setBtnLeftText(this.getString(R.string.today));
    	subtitle.setBtnOnClickListener(subleft, ok);
		undertitle=new CMPunderMsgBar(this);
		undertitle.setText(this.getString(R.string.godate), this.getString(R.string.gotime), 16, Color.WHITE);
		undertitle.setColTwoWidth(iDisplayWidth/2);
		undertitle.setColFourWidth(iDisplayWidth/4);
		undertitle.setTrVis(15);
		inLayout.addView(subtitle);
		inLayout.addView(undertitle);
		createDateWlb();
    }
	
	/**
	 * Rebuilds the wheel row from scratch: the date list is regenerated from today's date, so the
	 * wheels cover the current booking window each time the popup opens. setData at the end moves
	 * them back to the saved inquiry time.
	 */
	private void createDateWlb(){
		inLayout.removeView(dateTimeslayout);
		getWlbDateArray();
		
		wlbDate=new CMPspinnerWheel(this,DATES,"left");
		wlbHour=new CMPspinnerWheel(this,HOURS,"");
		wlbMinute=new CMPspinnerWheel(this,MINUTES,"right");
		
		// The date wheel takes half the width plus 5 pixels and the hour wheel a quarter minus 5,
		// so the three still add up to the full width.
		wlbDate.setWlbLayoutParams(iDisplayWidth/2+5,202);
		wlbDate.setWlbBackgroundResource(R.drawable.lwlbw);
		wlbHour.setWlbLayoutParams(iDisplayWidth/4-5,202);
		wlbHour.setWlbBackgroundResource(R.drawable.cwlb);
		wlbMinute.setWlbLayoutParams(iDisplayWidth/4,202);
		wlbMinute.setWlbBackgroundResource(R.drawable.rwlb);
		setDateEvent();
		setHourEvent();
		setMinuteEvent();
		dateTimeslayout= new LinearLayout(this);
		dateTimeslayout.setBackgroundColor(0xff363636);
		dateTimeslayout.addView(wlbDate);
		dateTimeslayout.addView(wlbHour);
		dateTimeslayout.addView(wlbMinute);
		setData();
		inLayout.addView(dateTimeslayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,202));
	}

	/**
	 * Fills YEARS and DATES with validate+2 entries: index 0 and the last index are blank padding,
	 * and indices 1..validate hold today and the following days. For example, with validate 3 the
	 * arrays hold blank, today, today+1, today+2, blank. YEARS holds the sortable value and DATES
	 * the display label.
	 */
	private void getWlbDateArray(){
		getSyncParameter();
		// Resets the inherited cal to now; it is also passed to formatSendWlbDate by the wheel
		// listeners.
		cal=Calendar.getInstance();
		int validate=getValiDate();
		YEARS=new String[validate+2];
		DATES=new String[validate+2];
		YEARS[0]="";
		DATES[0]="";
		YEARS[1] = FieldRegular.formatDate(cal,8);
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd EEE",Locale.US);
		// English labels use a fixed US pattern such as month/day plus a weekday abbreviation;
		// other languages append " 週" and the DAYS entry. DAY_OF_WEEK runs 1 (Sunday) to 7, hence
		// the -1.
		if(getString(R.string.language).equals("1"))
			DATES[1] =  sdf.format(cal.getTime());
		else
			DATES[1] =  new StringBuilder(String.valueOf(FieldRegular.formatDate(cal,9))).append(" 週").append(DAYS[cal.get(Calendar.DAY_OF_WEEK)-1]).toString();
		for(int i=2;i<validate+2;i++){
			if(i==validate+1){
				YEARS[i]="";
				DATES[i]="";
			}else{
				cal.add(Calendar.DATE, 1);
				YEARS[i]=FieldRegular.formatDate(cal,8);
				if(this.getString(R.string.language).equals("1"))
   					DATES[i] = sdf.format(cal.getTime());
   				else
   					DATES[i]=new StringBuilder(String.valueOf(FieldRegular.formatDate(cal,9))).append(" 週").append(DAYS[cal.get(Calendar.DAY_OF_WEEK)-1]).toString();
			}
		}
	}
	
	/**
	 * Returns the number of selectable days: ConfInfo.valiDate, extended when a special date is
	 * set. The window is widened to reach the day after that special date by stepping today
	 * forward one day at a time until it is no longer before it. For example, with valiDate 28 and
	 * three steps needed, 31 days are offered. An unparsable or past special date leaves the base
	 * value.
	 */
	private int getValiDate(){
		int validateDays=ConfInfo.valiDate;
		if (!this.mSpecialDate.equals("")) {
			Calendar specialCalendar = FieldRegular.StrToCalendar(this.mSpecialDate.replace("-", ""));
			if (specialCalendar != null) {
				specialCalendar.add(Calendar.DAY_OF_MONTH, 1);
				Calendar todayCalendar = Calendar.getInstance();
				if (todayCalendar.before(specialCalendar)) {
					int dayInx = 0;
					while (todayCalendar.before(specialCalendar)) {
						todayCalendar.add(Calendar.DAY_OF_MONTH,1);
						dayInx++;
					}
					validateDays += dayInx;
					return validateDays;
				}
			}
		}
		return validateDays;
	}
	
	
	private void setDateEvent(){
		wlbDate.setOnWlbScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling is ignored; only the idle state validates the choice.
				switch (scrollState) {
                	case OnScrollListener.SCROLL_STATE_FLING:
                		break;
            	    
            		case OnScrollListener.SCROLL_STATE_IDLE:
            			// When scrolling stops, a choice after the earliest bookable time snaps
            			// the wheel to the centred index computed in onScroll; otherwise all three
            			// wheels are reset to the earliest bookable time.
            			if(checkTrainTime(m1HourDateTime.substring(0,12),new StringBuilder(mDate.replace("-", "")).append(mHour).append(mMinute).toString())){
            				wlbDate.setWlbSelection(iDate);
            			}else{
        					setToDay();
        				}
            			break;
                
                	case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                		// Re-centres the wheel on the current index as soon as a drag starts.
                		wlbDate.setWlbSelection(iDate);
                		break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Maps the first visible row to the row shown in the middle. On the Android 4 path
				// the middle row is two below the first, except at the top (first row 0 with three
				// rows visible) and at the last position (first row = length-3), where it is the
				// next row. Other versions always take the next row. In each case the wheel index
				// is the DATES index minus 1.
				if(isAndroid4){
					if(firstVisibleItem==0 && visibleItemCount==3 ){
						mDate=FieldRegular.formatSendWlbDate(cal,YEARS[firstVisibleItem+1],DATES[firstVisibleItem+1],TrainInquiryChangeForm.this.getString(R.string.language));
	            		mDayOfWeek=FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+1],TrainInquiryChangeForm.this.getString(R.string.language));
	            		iDate=firstVisibleItem;
						return;
					}else if(firstVisibleItem==DATES.length-3){
						mDate=FieldRegular.formatSendWlbDate(cal,YEARS[firstVisibleItem+1],DATES[firstVisibleItem+1],TrainInquiryChangeForm.this.getString(R.string.language));
	            		mDayOfWeek=FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+1],TrainInquiryChangeForm.this.getString(R.string.language));
	            		iDate=firstVisibleItem;
					}else{
						mDate=FieldRegular.formatSendWlbDate(cal,YEARS[firstVisibleItem+2],DATES[firstVisibleItem+2],TrainInquiryChangeForm.this.getString(R.string.language));
	        			mDayOfWeek=FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+2],TrainInquiryChangeForm.this.getString(R.string.language));
	        			iDate=firstVisibleItem+1;
					}
	        	}else{
	        		mDate=FieldRegular.formatSendWlbDate(cal,YEARS[firstVisibleItem+1],DATES[firstVisibleItem+1],TrainInquiryChangeForm.this.getString(R.string.language));
	    			mDayOfWeek=FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+1],TrainInquiryChangeForm.this.getString(R.string.language));
	    			iDate=firstVisibleItem;
	        	}
			}
		});
		wlbDate.setOnWlbItemClickListener(new AdapterView.OnItemClickListener() { 
		    
			public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
				// Clicks on the blank padding rows at either end are ignored.
				if(!(id==0 || id==DATES.length-1)){
					if(checkTrainTime(m1HourDateTime.substring(0,12),new StringBuilder(mDate.replace("-", "")).append(mHour).append(mMinute).toString())){
						// Scrolls so the clicked row, which shows DATES[id], becomes the centred
						// one at wheel index id-1.
						wlbDate.setWlbSelectionFromTop(id-1, 0);
						mDate=FieldRegular.formatSendWlbDate(cal,YEARS[id],DATES[id],TrainInquiryChangeForm.this.getString(R.string.language));
						mDayOfWeek=FieldRegular.formatSendWlbDateofWeek(DATES[id],TrainInquiryChangeForm.this.getString(R.string.language));
					}else{
						setToDay();
					}
				}
			}    
		});
		
		wlbDate.setOnWlbItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
		    
    		public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
    			if(!(id==0 || id==DATES.length-1)){
    				if(checkTrainTime(m1HourDateTime.substring(0,12),new StringBuilder(mDate.replace("-", "")).append(mHour).append(mMinute).toString())){
						mDate=FieldRegular.formatSendWlbDate(cal,YEARS[id],DATES[id],TrainInquiryChangeForm.this.getString(R.string.language));
						mDayOfWeek=FieldRegular.formatSendWlbDateofWeek(DATES[id],TrainInquiryChangeForm.this.getString(R.string.language));
					}else{
						setToDay();
					}
    			}
    		}
    	
    		public void onNothingSelected(AdapterView<?> parent) {
    			
    		}    
    	});
	}

	/**
	 * Same scrolling, clicking and selection handling as setDateEvent, applied to the hour wheel,
	 * mHour and iHour.
	 */
	private void setHourEvent(){
		
		wlbHour.setOnWlbScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_FLING:
                		break;
            	    
                case OnScrollListener.SCROLL_STATE_IDLE:
                	// Compares the held date, hour and minute as yyyyMMddHHmm-style digits against
                	// the first 12 characters of the earliest bookable time.
                	if(checkTrainTime(m1HourDateTime.substring(0,12),new StringBuilder(mDate.replace("-", "")).append(mHour).append(mMinute).toString())){
            			wlbHour.setWlbSelection(iHour);
            		}else{
    					setToDay();
    				}
                	break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                	wlbHour.setWlbSelection(iHour);
                    break;
				}
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if(isAndroid4){
	        		if(firstVisibleItem==0 && visibleItemCount==3 ){
	            		mHour=HOURS[firstVisibleItem+1];
	            		iHour=firstVisibleItem;
	            		return;
	        		}else if(firstVisibleItem==HOURS.length-3){
	            		mHour=HOURS[firstVisibleItem+1];
	            		iHour=firstVisibleItem;
	        		}else{
	            		mHour=HOURS[firstVisibleItem+2];
	            		iHour=firstVisibleItem+1;
	        		}
	        	}else{
	        		mHour=HOURS[firstVisibleItem+1];
	        		iHour=firstVisibleItem;
	        	}
			}
		});
		wlbHour.setOnWlbItemClickListener(new AdapterView.OnItemClickListener() { 
		    
			public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
				if(!(id==0 || id==HOURS.length-1)){
					if(checkTrainTime(m1HourDateTime.substring(0,12),new StringBuilder(mDate.replace("-", "")).append(mHour).append(mMinute).toString())){
						wlbHour.setWlbSelectionFromTop(id-1, 0);
						mHour=HOURS[id];
					}else{
						setToDay();
					}
				}
			}    
		});
		
		wlbHour.setOnWlbItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
		    
    		public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
    			if(!(id==0 || id==HOURS.length-1)){
    				if(checkTrainTime(m1HourDateTime.substring(0,12),new StringBuilder(mDate.replace("-", "")).append(mHour).append(mMinute).toString())){
						mHour=HOURS[id];
					}else{
						setToDay();
					}
    			}
    		}
    	
    		public void onNothingSelected(AdapterView<?> parent) {
    			
    		}    
    	});
	}
	
	/**
	 * Same handling as setHourEvent, applied to the minute wheel, mMinute and iMinute.
	 */
	private void setMinuteEvent(){
		wlbMinute.setOnWlbScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_FLING:
                		break;
            	    
                case OnScrollListener.SCROLL_STATE_IDLE:
                	if(checkTrainTime(m1HourDateTime.substring(0,12),new StringBuilder(mDate.replace("-", "")).append(mHour).append(mMinute).toString())){
            			wlbMinute.setWlbSelection(iMinute);
            		}else{
    					setToDay();
    				}
                    break;
                
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                	wlbMinute.setWlbSelection(iMinute);
                    break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if(isAndroid4){
	        		if(firstVisibleItem==0 && visibleItemCount==3 ){
	            		mMinute=MINUTES[firstVisibleItem+1];
	            		iMinute=firstVisibleItem;
	            		return;
	        		}else if(firstVisibleItem==MINUTES.length-3){
	            		mMinute=MINUTES[firstVisibleItem+1];
	            		iMinute=firstVisibleItem;
	        		}else{
	            		mMinute=MINUTES[firstVisibleItem+2];
	            		iMinute=firstVisibleItem+1;
	        		}
	        	}else{
	        		mMinute=MINUTES[firstVisibleItem+1];
	        		iMinute=firstVisibleItem;
	        	}
			}
		});
		wlbMinute.setOnWlbItemClickListener(new AdapterView.OnItemClickListener() { 
		    
			public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
				if(!(id==0 || id==MINUTES.length-1)){
					if(checkTrainTime(m1HourDateTime.substring(0,12),new StringBuilder(mDate.replace("-", "")).append(mHour).append(mMinute).toString())){
						wlbMinute.setWlbSelectionFromTop(id-1, 0);
						mMinute=MINUTES[id];
					}else{
						setToDay();
					}
				}
			}    
		});
		
		wlbMinute.setOnWlbItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
		    
    		public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
    			if(!(id==0 || id==MINUTES.length-1)){
    				if(checkTrainTime(m1HourDateTime.substring(0,12),new StringBuilder(mDate.replace("-", "")).append(mHour).append(mMinute).toString())){
						mMinute=MINUTES[id];
					}else{
						setToDay();
					}
    			}
    		}
    	
    		public void onNothingSelected(AdapterView<?> parent) {
    			
    		}    
    	});
	}
	
	/**
	 * Returns true only when both strings parse and the checked time is strictly later than
	 * nowdatetime. Both strings need at least 12 characters: an 8-character date followed by a
	 * 4-character time. An equal time or an unparsable string gives false.
	 */
	protected boolean checkTrainTime(String nowdatetime,String checkdatetime){
		boolean bfitSpan=false;
		Calendar calNowDateTime =FieldRegular.StrToCalendar(nowdatetime.substring(0,8),nowdatetime.substring(8,12));
		Calendar calCheckDateTime =FieldRegular.StrToCalendar(checkdatetime.substring(0,8),checkdatetime.substring(8,12));
		if(calNowDateTime != null && calCheckDateTime != null && calNowDateTime.before(calCheckDateTime)){
		    bfitSpan = true;
		}
		return bfitSpan;
	}
	
	/**
	 * Recomputes the earliest bookable time and moves the wheels to it; date index 0 is today, the
	 * first real DATES entry.
	 */
	protected void setToDay() {
		getNowTime();
		wlbDate.setWlbSelection(0);
		wlbHour.setWlbSelection(iHour);
		wlbMinute.setWlbSelection(iMinute);
	}
		
	private OnTouchListener btntouch=new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Gives visual press feedback. Releasing the touch rebuilds the wheels from the saved
			// values and opens the popup at the bottom of the screen.
			switch(event.getAction()){  
            case MotionEvent.ACTION_DOWN:
            	((LinearLayout)v).setBackgroundResource(R.drawable.search_bg2_down);
            	break;  
            case MotionEvent.ACTION_MOVE:                  
                break;   
            case MotionEvent.ACTION_UP:
            	((LinearLayout)v).setBackgroundResource(R.drawable.search_bg2);
            	createDateWlb();
        		mPopupWindow.showAtLocation(linearlayout,Gravity.BOTTOM,0,0);
        		break;
            case MotionEvent.ACTION_CANCEL:
            	((LinearLayout)v).setBackgroundResource(R.drawable.search_bg2);
            	break;
            }      
			return true;
		}
	};

	private OnClickListener ok=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// bConn is cleared once the query starts and set again in onFinished, so repeated taps
			// cannot launch a second query while one is running.
			if(bConn){
				btnDateTime.setSelectInfo(mDate.replace("-", "/"),new StringBuilder(String.valueOf(mHour)).append(":").append(mMinute).toString() );
				// The wheel choice is written only to the fields of the leg being changed; the
				// other leg stays as it was.
				if(changeId==12){
					inquiryParam.setGoDeptDate(mDate);	
					inquiryParam.setGoDeptDateHour(mHour);
					inquiryParam.setGoDeptDateMinute(mMinute);
					inquiryParam.setGoDayofweek(mDayOfWeek);
				}else{
					inquiryParam.setBackDeptDate(mDate);	
					inquiryParam.setBackDeptDateHour(mHour);
					inquiryParam.setBackDeptDateMinute(mMinute);
					inquiryParam.setBackDayofweek(mDayOfWeek);
				}
				
				trainInquiry=new SimpleTask();
  				trainInquiry.setTaskRunner(TrainInquiryChangeForm.this);
  				trainInquiry.runTask(TrainInquiryChangeForm.this,iDetail,TrainInquiryChangeForm.this.getString(R.string.connecting),inquiryParam);
  				mPopupWindow.dismiss();
  				bConn=false;
  			}
		}
	};

    private OnClickListener subleft=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setToDay();
		}
	};
			
	@Override
	public Object onRun(int id, Object param) {
		// Fills in any missing version values before they are passed to the client constructor.
		checkConfInfo();
		ThsrServiceClient tclient=new ThsrServiceClient(inquiryParam.IMEI,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);
		Object result=null;
		if(id==iDetail){
			InquiryParam InqParam=(InquiryParam)param;
			QueryTrainRequest querytrainreq=new QueryTrainRequest();
			if(changeId==12){
				querytrainreq.trainFrom=InqParam.getDeptStation();
				querytrainreq.trainTo=InqParam.getArrivalStation();
				querytrainreq.trainDate=InqParam.getGoDeptDate();
				querytrainreq.deptDateTime=new StringBuilder(String.valueOf(InqParam.getGoDeptDateHour())).append(":").append(InqParam.getGoDeptDateMinute()).toString();
			}else{
				// Mirrors onCreate: the return leg queries from the arrival station back to the
				// departure station.
				querytrainreq.trainFrom=InqParam.getArrivalStation();
				querytrainreq.trainTo=InqParam.getDeptStation();
				querytrainreq.trainDate=InqParam.getBackDeptDate();
				querytrainreq.deptDateTime=new StringBuilder(String.valueOf(InqParam.getBackDeptDateHour())).append(":").append(InqParam.getBackDeptDateMinute()).toString();
			}
			// Sends the real passenger counts, not the doubled values shown on screen for ticket
			// type "1".
			querytrainreq.apNum=Integer.parseInt(InqParam.getProfile0());
	   		querytrainreq.cpNum=Integer.parseInt(InqParam.getProfile1());
	   		querytrainreq.spNum=Integer.parseInt(InqParam.getProfile3());
	   		querytrainreq.dpNum=Integer.parseInt(InqParam.getProfile7());
	   		querytrainreq.carriageCategory=InqParam.getCarClass();
	   		querytrainreq.onlyShowDiscount=InqParam.getSeachArea();
			result=tclient.queryTrain(querytrainreq);
		}else if(id==TaskIdInfo.paramupdate){
			SyncParameterResult syncParametergenResult;
			syncParametergenResult=tclient.syncParameter();
			result=syncParametergenResult;
		}
		return result;
	}
	
	/**
	 * Loads the app version from the package manager and the parameter version from the local
	 * table when the shared values are empty; a parameter version of "0.0" is also treated as
	 * unset.
	 */
	private void checkConfInfo(){
		if(ConfInfo.appVersion.equals(""))
			setAppVersion();
		if(ConfInfo.paramVersion.equals("") || ConfInfo.paramVersion.equals("0.0"))
				setParamVersion();
	}
	
	private void setAppVersion(){
		PackageManager manager=getPackageManager();
		try {
			PackageInfo info =manager.getPackageInfo(getPackageName(), 0);
			ConfInfo.appVersion=info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void setParamVersion(){
		Parameter tbparameter=new Parameter(this);
		if(tbparameter.load()){
			if(!tbparameter.ParameterVersion.equals(""))
				ConfInfo.paramVersion=tbparameter.ParameterVersion;
		}
	}
	
	@Override
	public void onRun(String etcode) {
	}

	@Override
	public void onFinished(int id, Object param) {
		bConn=true;
		if(id==iDetail){
			InquiryParam inquiryParam=(InquiryParam)param;
			QueryTrainResult querytrainresult;
			querytrainresult=(QueryTrainResult)trainInquiry.getResult();
			if(querytrainresult.resultCode.equals("100") || querytrainresult.resultCode.equals("011")){
				if(querytrainresult.resultCode.equals("011")){
					showMustUpdateDialog();
				}
				// Unpacks the train list into parallel string arrays, one per field, so they can
				// travel in the Intent bundle; index i of every array belongs to the same train.
				String[] acmdCode=new String[querytrainresult.trains.length];
				String[] arrivalDateTime=new String[querytrainresult.trains.length];
				String[] deptDateTime=new String[querytrainresult.trains.length];
				String[] deptStation=new String[querytrainresult.trains.length];
				String[] destStation=new String[querytrainresult.trains.length];
				String[] peakOffpeakType=new String[querytrainresult.trains.length];
				String[] roundTrip=new String[querytrainresult.trains.length];
				String[] trainNumber=new String[querytrainresult.trains.length];
				for(int i=0;i<querytrainresult.trains.length;i++){
					acmdCode[i]=querytrainresult.trains[i].acmdCode;
					arrivalDateTime[i]=querytrainresult.trains[i].arrivalDateTime;
					deptDateTime[i]=querytrainresult.trains[i].deptDateTime;
					deptStation[i]=querytrainresult.trains[i].deptStation;
					destStation[i]=querytrainresult.trains[i].destStation;
					peakOffpeakType[i]=querytrainresult.trains[i].peakOffpeakType;
					roundTrip[i]=querytrainresult.trains[i].roundTrip;
					trainNumber[i]=querytrainresult.trains[i].trainNumber;
				}
				Intent intent=new Intent();
	         	intent.setClass(this, TrainChangeQueryResultForm.class);
	         	Bundle bd =new Bundle();
	         	bd.putInt("changeId", changeId);
	         	bd.putStringArray("acmdCode",acmdCode);
	         	bd.putStringArray("arrivalDateTime", arrivalDateTime);
	         	bd.putStringArray("deptDateTime", deptDateTime);
	         	bd.putStringArray("deptStation", deptStation);
	         	bd.putStringArray("destStation", destStation);
	         	bd.putStringArray("peakOffpeakType", peakOffpeakType);
	         	bd.putStringArray("roundTrip", roundTrip);
	         	bd.putStringArray("trainNumber", trainNumber);
	         	intent.putExtras(bd);
	         	intent.putExtra("inquiryParam", inquiryParam);
	        	// Request code 2; onActivityResult acts on the result code only, not on this code.
	        	startActivityForResult(intent,2);
			}else if(querytrainresult.resultCode.equals("010")){
				paramupdate=new SimpleTask();
  				paramupdate.setTaskRunner(TrainInquiryChangeForm.this);
  				paramupdate.runTask(TrainInquiryChangeForm.this,TaskIdInfo.paramupdate,TrainInquiryChangeForm.this.getString(R.string.paramupdateing),null);
			}else if(querytrainresult.resultCode.equals("012")){
				showDoMsg(50,this.getString(R.string.plsupdatetitle), this.getString(R.string.plsupdatenow));
			}else if(querytrainresult.resultCode.equals("110")){
				showMsg("", this.getString(R.string.notrains));
			}else{
				MsgParam msginfo=ResultCodeInfo.ResultCodeTurnMsg(this,querytrainresult.resultCode);
				showMsg(msginfo.Title,msginfo.Msg);
			}
		}else if(id==TaskIdInfo.paramupdate){
			SyncParameterResult syncParametergenResult;
			syncParametergenResult=(SyncParameterResult)paramupdate.getResult();
			// An invalid result shows the failure message. Code "100" applies the new parameters
			// and reports whether saving them worked, and "102" reports that the system is busy.
			if(!CheckResult.checkResult(syncParametergenResult)){
				showMsg(this.getString(R.string.paramupdatefalsetitle),this.getString(R.string.paramupdatefalse));
			}else if(syncParametergenResult.resultCode.equals("100")){
				if (UpDateSyncParameter.upDateSyncParameter(this,syncParametergenResult))
					showMsg(this.getString(R.string.paramupdatesucctitle),this.getString(R.string.paramupdatesucc));
				else
					showMsg(this.getString(R.string.paramupdatefalsetitle),this.getString(R.string.paramupdatefalse));
			}else if(syncParametergenResult.resultCode.equals("102")){
				showMsg(this.getString(R.string.pnrstatustitle020),this.getString(R.string.systembusy));
			}else{
				showMsg(this.getString(R.string.paramupdatefalsetitle),this.getString(R.string.paramupdatefalse));
			}
		}
	}

	/**
	 * One-button dialog with dialog id 0, which onDone and onCancel do not act on.
	 */
	private void showMsg(String title,String msg){
		new ShowMsgDialog(this,this,0,null,null,iDisplayWidth,0,title,msg,this.getString(R.string.ok),"");
	}
	
	/**
	 * Dialog with only the right button labelled, reporting the given id to onDone.
	 */
	private void showDoMsg(int dialogid,String title,String msg){
	     new ShowMsgDialog(this,this,dialogid,null,null,iDisplayWidth,0,title,msg,"",this.getString(R.string.ok));
	}
	
	// Shows the update prompt on its own looper thread and blocks until onDone(51) notifies Lock
	private void showMustUpdateDialog(){
		// The prompt is skipped once onDone(51) has set ConfInfo.bMustUpDateApp, so it appears at
		// most once while that flag stays set.
		if (!ConfInfo.bMustUpDateApp) {
			new Thread() {
				public void run() {
					// The dialog is shown from a thread with its own Looper; the calling thread
					// then waits on Lock until the user answers.
					Looper.prepare();
					updateLooper = Looper.myLooper();
					showDoMsg(51,TrainInquiryChangeForm.this.getString(R.string.plsupdatetitle),TrainInquiryChangeForm.this.getString(R.string.plsupdatepropose));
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == -1) {
        	setResult(-1,data);
    		finish();
        }
	}
	
	@Override
	public void onDone(int id, Object param1, Object param2) {
		if(id==50){
			try{
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
				startActivity(intent);
			}catch(Exception e){
				// If opening the market: link throws, the same page is opened as a web link
				// instead.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
				startActivity(intent);
			}
		}else if(id==51){
			// Sets the flag before notifying, so showMustUpdateDialog will not show the prompt
			// again; quitting the looper lets the helper thread end.
			ConfInfo.bMustUpDateApp=true;
			synchronized (Lock) {
				Lock.notify();
			}
			if(updateLooper != null)
				updateLooper.quit();
		}else if(id==49){
			Intent intent=new Intent();
			// Buttons 1 to 4 map to their screens; any other id opens OtherForm. The list screens
			// receive a mode value of 0.
			if(btnId==1){
				intent.setClass(this, WelcomeForm.class);
			}else if(btnId==2){
				intent.setClass(this,TrainInquiryForm.class);
			}else if(btnId==3){
				intent.setClass(this, UnPaidGetListForm.class);
				Bundle bd =new Bundle();
		    	bd.putInt("iUnPaidGet",0);
	        	intent.putExtras(bd);
			}else if(btnId==4){
				intent.setClass(this, PNRUpDateRefundListForm.class);
				Bundle bd =new Bundle();
		    	bd.putInt("iUpDateRefund",0);
	        	intent.putExtras(bd);
			}else{
				intent.setClass(this, OtherForm.class);
			}
	        startActivity(intent);
		}
	}

	@Override
	public void onCancel(int id) {
		// Cancelling the exit prompt restores the same highlight that createMenuBar sets at start.
		if(id==49){
			 mb.setImgDown(4);
		}
	}
	
	/**
	 * Shows the number of unseen notifications on the menu bar; the Notify store is closed right
	 * after counting.
	 */
	private void setMsgNum(){
    	Notify notify=new Notify(this);
    	int count=notify.getCountThatNOSeen();
    	notify.close();
		mb.setMsgNum(count);
    }
	
	
	@Override
    public void onResume() {
    	super.onResume();
    	this.setMsgNum();
    	// Registered here and unregistered in onPause, so the badge refreshes only while the
    	// screen is in the foreground.
    	this.registerReceiver(this.broadcastReceiver, new IntentFilter("com.android.gcm"));
    	String registrationId=this.getSharedPreferences(this.getString(R.string.config_sp_id), 0).getString("AUTHORIZE_CODE", "");
		// An empty stored registration code starts a new GCM registration.
		if(registrationId.equals("")){
			GcmService gcm=new GcmService(context,this.getString(R.string.config_sp_id),this);
	 		gcm.getGCMRegId();
		}
		// When the GCM service has flagged the app to close, the stack above ThsrLoadForm is
		// cleared and this screen finishes.
		if(GcmService.isCloseApp){
			ConfInfo.bCloseApp=true;
   			Intent intent1=new Intent();
   			intent1.setClass(this, ThsrLoadForm.class);
   			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   			startActivity(intent1);
   			this.finish();
   		}
    }
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			setMsgNum();
		}
	};
	
	@Override
	public void onNotify(int count) {
		if(count >0){
			new ShowMsgDialog(context,this,75,null,null,iDisplayWidth,0,"",this.getString(R.string.gcmnotify),this.getString(R.string.ok),"");
			Notify notify=new Notify(this);
	    	int c=notify.getCountThatNOSeen();
	    	notify.close();
			mb.setMsgNum(c);
			BadgeSamsung badgeData = new BadgeSamsung(this,"com.ecom.thsrc");
			if (badgeData.isSupport()) {
				if(c >0){
					badgeData.setBadgeData(c);
				}else{
					badgeData.deleteBadgeData();
				}
			}
			BadgeSony.setBadge(this, c);
		}
	}
	
	@Override
    public void onPause() {
    	this.unregisterReceiver(broadcastReceiver);
    	super.onPause();
    }
}
