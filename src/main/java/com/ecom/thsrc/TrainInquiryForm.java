/*
 * Builds the train search form: stations, outbound and optional return date and time, ticket type,
 * car class, search scope and four passenger counts, then checks them and sends a train query.
 * Every choice is made on spinner wheels inside one bottom PopupWindow. btntouch records in
 * clickId which button opened it, and subleft and ok act on that panel. Wheel listeners keep
 * paired string and index fields (mStationStr/iStationStr, mGoDate/iGoDate and so on) in step. The
 * query button fills inquiryParam and runs a SimpleTask whose onRun calls ThsrServiceClient and
 * whose onFinished opens the result screen or reacts to the result code.
 */
package com.ecom.thsrc;

import android.annotation.SuppressLint;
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
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.android.ui.CMPSetPassengerBtnWithArrow;
import com.android.ui.CMPSetRadioGroup;
import com.android.ui.CMPSetStationBtnWithArrow;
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
 * Acts as the listener for its own dialogs, tasks and GcmService. Dialog ids 3, 49, 50 and 51 come
 * back through onDone and onCancel, and TaskIdInfo ids come back through onRun and onFinished.
 */
public class TrainInquiryForm extends ActivityExYt implements IDialogAction,ITaskListener,GcmInterface{
	/**
	 * Monitor that showMustUpdateDialog waits on until dialog 51 is confirmed; onDone(51) calls
	 * notify on it.
	 */
	private Object Lock = new Object();
	/**
	 * Looper of the helper thread that shows the must-update dialog. It is volatile because that
	 * thread writes it and onDone reads it to quit the loop.
	 */
	private volatile Looper updateLooper;
	/**
	 * Id of the form button that last opened the popup: 0 stations, 1 outbound date, 2 return
	 * date, 9 passengers. subleft and ok branch on it, and any other value counts as the passenger
	 * panel.
	 */
	private int clickId = 0 ;
	/**
	 * Drawable ids resolved by name from ImgsInfo.RGImgs in init, then copied into the six rg
	 * fields below.
	 */
	private int[] RGImges = new int[ImgsInfo.RGImgs.length];
	private String RGImgs[] = ImgsInfo.RGImgs;
	/**
	 * Radio group backgrounds. Selecting the left option paints rglo on the left and rgrw on the
	 * right; selecting the right option paints rglw and rgro.
	 */
	private int rglw = 0 ;
	private int rglo = 0 ;
	private int rglb = 0 ;
	private int rgrw = 0 ;
	private int rgro = 0 ;
	private int rgrb = 0 ;
	/**
	 * Popup content view; createsub points it at inLayout, so both names refer to the same layout.
	 */
	private View down_popunwindwow;
	private PopupWindow mPopupWindow;
	private LinearLayout inLayout;
	private LinearLayout stationslayout;
	private LinearLayout passengerslayout;
	private LinearLayout GodateTimeslayout;
	private LinearLayout ComedateTimeslayout;
	private CMPsubTitleBar subtitle;
	private CMPunderMsgBar undertitle;
	private CMPspinnerWheel wlbGoStation;
	private CMPspinnerWheel wlbToStation;
	private CMPspinnerWheel wlbGoDate;
	private CMPspinnerWheel wlbGoHour;
	private CMPspinnerWheel wlbGoMinute;
	private CMPspinnerWheel wlbComeDate;
	private CMPspinnerWheel wlbComeHour;
	private CMPspinnerWheel wlbComeMinute;
	private CMPspinnerWheel wlbProfile0;
	private CMPspinnerWheel wlbProfile1;
	private CMPspinnerWheel wlbProfile3;
	private CMPspinnerWheel wlbProfile7;
	protected CMPmenuBar mb;
	/**
	 * Menu bar image ids, filled from MenuBarImges in createMenuBar and handed to mb.setImg in
	 * this order.
	 */
	private int img1=0;
	private int img2=0;
	private int img3=0;
	private int img4=0;
	private int img5=0;
	private int img6=0;
	private int img7=0;
	private int img8=0;
	private int img9=0;
	private int img10=0;
	/**
	 * Chosen stations as indices over the real WLBSTATIONS entries, so the array index is this
	 * value plus one. The 0 and 7 defaults stay only if neither the stored names nor the default
	 * names are found.
	 */
	private int iStationStr = 0 ;
	private int iStationEnd = 7 ;
	/**
	 * Outbound wheel positions. iGoDate is the offset into DATES from today, where 0 means today,
	 * and checkRgAreaDisplay tests it.
	 */
	private int iGoDate;
	private int iGoHour;
	private int iGoMinute;
	/**
	 * Snapshots taken when a date panel is rebuilt. createGoDateWlb puts the wheels back from
	 * them, and setComeToGoDay and setComeToComeDay snap the return wheels to them.
	 */
	private int iLastGoDate;
	private int iLastGoHour;
	private int iLastGoMinute;
	private int iLastBackDate;
	private int iLastBackHour;
	private int iLastBackMinute;
	private int iBackDate;
	private int iBackHour;
	private int iBackMinute;
	private int iProfile0;
	private int iProfile1;
	private int iProfile3;
	private int iProfile7;
	/**
	 * Display names of the chosen stations. ok, query and QueryTraining compare these strings to
	 * refuse identical departure and arrival.
	 */
	private String mStationStr;
	private String mStationEnd;
	/**
	 * Date string from the Parameter table. While it lies ahead, getValiDate lengthens the date
	 * wheel by the days up to it.
	 */
	private String mSpecialDate = "";
	/**
	 * Minutes added to now for the earliest bookable time. It is 60 until getSyncParameter reads
	 * BookingLeadingMinute, and a value of 5 makes createmain switch MINUTES to the five-minute
	 * list.
	 */
	private int iBookingLeadingMinute = 60; 
	/**
	 * Outbound and return values as the strings that are sent. The wheel listeners set them; query
	 * and QueryTraining then overwrite the outbound ones from btnGoDateTime's label before
	 * checking.
	 */
	private String mGoDate = "";
	private String mGoHour = "";
	private String mGoMinute = "";
	private String mLastGoDate = "";
	private String mLastGoHour = "";
	private String mLastGoMinute = "";
	private String mBackDate = "";
	private String mBackHour = "";
	private String mBackMinute = "";
	private String mLastBackDate = "";
	private String mLastBackHour = "";
	private String mLastBackMinute = "";
	private String mGodayofweek = "";
	private String mBackdayofweek = "";
	/**
	 * Passenger counts as the strings shown on the wheels. Every count check runs Integer.parseInt
	 * on them, so they must stay numeric.
	 */
	private String mProfile0;
	private String mProfile1;
	private String mProfile3;
	private String mProfile7;
	/**
	 * Menu button id from the last touch in maintouch, kept so onDone(49) can still open the same
	 * screen after the exit confirmation.
	 */
	public int btnId = 0;
	/**
	 * Set as soon as the search button is pressed while bConn is true. While it is set, a menu
	 * touch asks for confirmation through dialog 49 instead of navigating; onResume and
	 * onNewIntent clear it.
	 */
	private boolean bShowExit = false;
	/**
	 * Ticket rule code. It stays "S" unless getTicketRule finds a non-empty GetTicketRule in the
	 * Parameter table.
	 */
	public String mGetTicketRule = "S";
	/**
	 * Notice text chosen by checkGetTicketByPhone and shown in dialog 3 by the query listener.
	 */
	private String pmsg = "";
	String IMEI = "";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {   
		// The device id is read before super.onCreate and init because init builds InquiryParam
		// from IMEI. When the telephony id is null or empty, the ANDROID_ID setting is used
		// instead.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		if(IMEI == null || IMEI.equals("")){
			IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);			
		}
		super.onCreate(savedInstanceState);
		// context must be set before init, because readFiles reads SharedPreferences through it.
		context = this; 
		init();
	}
	
	private void init(){
		// A language resource of "1" selects the English menu images. The same test picks English
		// padding, text size and date format elsewhere in the form.
		if(getString(R.string.language).equals("1")){
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;
		}
		setBtnStatus(false, true);
		setTitle(getString(R.string.bookings),22,Color.WHITE);
		setRightBtnText(getString(R.string.trainquery));
		btnRight.setBtnOnClickListener(query);
		// Reads the ticket rule from the stored Parameter table; onNewIntent repeats this.
		getTicketRule();
		for (int i = 0; i < RGImges.length; i++){
			RGImges[i] = getResources().getIdentifier(RGImgs[i], "drawable", getPackageName());
		}
		rglw = RGImges[0];
		rglo = RGImges[1];
		rglb = RGImges[2];
		rgrw = RGImges[3];
		rgro =  RGImges[4];
		rgrb = RGImges[5];
		// inquiryParam must exist before createmain, which writes the starting search into it;
		// setData later reads those values back.
		inquiryParam = new InquiryParam(IMEI);
		// WLBSTATIONS is loaded and then trimmed: a station whose SharedPreferences flag is "0" or
		// missing is removed, so the wheel lists only enabled stations. STATIONS is a separate
		// resource array that is not trimmed, and turnStationNum looks names up in it.
		WLBSTATIONS = getResources().getStringArray(R.array.wlbstations);
		final SharedPreferences sp = getSharedPreferences(getString(R.string.config_sp_id), Context.MODE_PRIVATE);
		if(sp.getString("NAK_STN","").equals("0")||sp.getString("NAK_STN","").equals("")){
			removeStation("南港","Nangang");
		}
		if(sp.getString("MIL_STN","").equals("0")||sp.getString("MIL_STN","").equals("")){
			removeStation("苗栗","Miaoli");
		}
		if(sp.getString("CHA_STN","").equals("0")||sp.getString("CHA_STN","").equals("")){
			removeStation("彰化","Changhua");
		}
		if(sp.getString("YUL_STN","").equals("0")||sp.getString("YUL_STN","").equals("")){
			removeStation("雲林","Yunlin");
		}
		STATIONS = getResources().getStringArray(R.array.stations);
		DAYS = getResources().getStringArray(R.array.days);
		HOURS = getResources().getStringArray(R.array.hours);
		MINUTES = getResources().getStringArray(R.array.minutes);
		WLBTICCOUNT = getResources().getStringArray(R.array.wlbticcount);
		// inLayout becomes the PopupWindow content in createsub and is sized to half the display
		// height.
		inLayout = new LinearLayout(this);
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 10, 0, 10);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		tdbg.setGravity(Gravity.CENTER);
		
		LinearLayout btnbg = new LinearLayout(this);
		btnbg.setPadding(10, 0, 0, 0);
		
		inLayout.setOrientation(LinearLayout.VERTICAL);
		inLayout.setGravity(Gravity.CENTER_VERTICAL);
		inLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, iDisplayHeight/2));
		
		// The order matters. createmain reads settings, may swap MINUTES and creates the form
		// controls; createsub builds the wheels over those arrays; setData positions the wheels,
		// so it needs them to exist; createMenuBar must run before mb is added below.
		createmain();
		createsub();
		setData();
		createMenuBar();
		// The form controls are stacked in one scrolling column, with btnNotes in its own padded
		// row at the end.
		tdbg.addView(btnFromto, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tdbg.addView(btnGoDateTime, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tdbg.addView(btnBackDateTime, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tdbg.addView(rgTicketType, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tdbg.addView(rgCarClass, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tdbg.addView(rgArea, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tdbg.addView(btnPassenger, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		btnbg.addView(btnNotes, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tdbg.addView(btnbg, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		sv.addView(tdbg);
		svbg.addView(sv, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		// The form takes the display height less 120 pixels, and the menu bar fills the rest of
		// linearlayout.
		linearlayout.addView(svbg, new LayoutParams(LayoutParams.FILL_PARENT,iDisplayHeight-120));
		linearlayout.addView(mb, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Removes the first entry equal to either name by copying the parts before and after it into
	 * an array one entry shorter. Example: removing c from [a, b, c, d] finds i = 2, copies a and
	 * b, then copies d into index 2, giving [a, b, d]. If nothing matches, WLBSTATIONS is left
	 * unchanged.
	 */
	private void removeStation(String cStr,String eStr){
		for(int i=0;i<WLBSTATIONS.length;i++){
			if(WLBSTATIONS[i].equals(cStr) || WLBSTATIONS[i].equals(eStr) ){
				String[] result = new String[WLBSTATIONS.length-1];
				System.arraycopy(WLBSTATIONS, 0, result, 0, i);      
				if(WLBSTATIONS.length!= i){
					System.arraycopy(WLBSTATIONS, i+1, result, i, WLBSTATIONS.length-1-i);    
				}
				WLBSTATIONS = result;
				break;
			}
		}
	}
	/**
	 * Reads back the starting values createmain wrote into inquiryParam and positions every wheel.
	 * Stored indices count only real entries, so names are read at index + 1; for example, a
	 * departure of "3" reads WLBSTATIONS[4]. It must run after createsub, which creates the
	 * wheels.
	 */
	private void setData(){
		iStationStr = Integer.parseInt(inquiryParam.getDeptStation());
		iStationEnd = Integer.parseInt(inquiryParam.getArrivalStation());
		mStationStr = WLBSTATIONS[Integer.parseInt(inquiryParam.getDeptStation())+1];
		mStationEnd = WLBSTATIONS[Integer.parseInt(inquiryParam.getArrivalStation())+1];
		mGoDate = inquiryParam.getGoDeptDate();
		mGoHour = inquiryParam.getGoDeptDateHour();
		mGoMinute = inquiryParam.getGoDeptDateMinute();
		mGodayofweek = inquiryParam.getGoDayofweek();
		mBackDate = inquiryParam.getBackDeptDate();
		mBackHour = inquiryParam.getBackDeptDateHour();
		mBackMinute = inquiryParam.getBackDeptDateMinute();
		mBackdayofweek = inquiryParam.getBackDayofweek();
		iProfile0 = Integer.parseInt(inquiryParam.getProfile0());
		iProfile1 = Integer.parseInt(inquiryParam.getProfile1());
		iProfile3 = Integer.parseInt(inquiryParam.getProfile3());
		iProfile7 = Integer.parseInt(inquiryParam.getProfile7());
		mProfile0 = WLBTICCOUNT[Integer.parseInt(inquiryParam.getProfile0())+1];
		mProfile1 = WLBTICCOUNT[Integer.parseInt(inquiryParam.getProfile1())+1];
		mProfile3 = WLBTICCOUNT[Integer.parseInt(inquiryParam.getProfile3())+1];
		mProfile7 = WLBTICCOUNT[Integer.parseInt(inquiryParam.getProfile7())+1];
		// The outbound date wheel always starts on today. Its hour and minute indices come from
		// the getGoTime call inside createGoDateWlb.
		iGoDate=0;
		wlbGoStation.setWlbSelection(iStationStr);
		wlbToStation.setWlbSelection(iStationEnd);
		wlbGoDate.setWlbSelection(iGoDate);
		wlbGoHour.setWlbSelection(iGoHour);
		wlbGoMinute.setWlbSelection(iGoMinute);
		// The return date index is still 0 here, and the return time indices come from
		// getComeTime.
		wlbComeDate.setWlbSelection(iBackDate);
		wlbComeHour.setWlbSelection(iBackHour);
		wlbComeMinute.setWlbSelection(iBackMinute);
		wlbProfile0.setWlbSelection(iProfile0);
		wlbProfile1.setWlbSelection(iProfile1);
		wlbProfile3.setWlbSelection(iProfile3);
		wlbProfile7.setWlbSelection(iProfile7);
	}
	
	private void createMenuBar(){
		mb = new CMPmenuBar(this);
		// Resolves each menu image name to a drawable id. MenuBarImges has ten slots, and img1 to
		// img10 read all of them.
		for (int i = 0; i < MenuBarImgs.length; i++){
			MenuBarImges[i] = getResources().getIdentifier(MenuBarImgs[i], "drawable", getPackageName());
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
		mb.setImg(img1,img2,img3,img4,img5,img6,img7,img8,img9, img10);
		
		// setImgDown(2) highlights this screen's button; onCancel and onNewIntent restore the same
		// highlight.
		mb.setIvNum(ConfInfo.rednum, Color.WHITE);
		mb.setMenuBtnSize(iDisplayWidth/5);
		mb.setImgDown(2);
		// All five buttons share maintouch, which tells them apart by view id.
		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);
	}
	
	private OnTouchListener maintouch = new OnTouchListener(){
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The id is kept in a field so onDone(49) can still route to the touched button after
			// the confirmation dialog.
			btnId = v.getId();
            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	mb.setImgDown(btnId);
	                break;
	            case MotionEvent.ACTION_UP:
	            	// Once a query has been started, leaving the form goes through dialog 49;
	            	// onDone(49) navigates and onCancel(49) restores the highlight.
	            	if(bShowExit){
	            		showExitComfirm(49);
	            	}else{
		            	Intent intent = new Intent();
		            	// Ids 1 to 4 map to fixed screens and any other id maps to OtherForm. Ids
		            	// 3 and 4 pass a 0 flag in their extras, and id 2 starts this same form
		            	// again.
		            	if(btnId ==1){
							intent.setClass(TrainInquiryForm.this, WelcomeForm.class);
						}else if(btnId ==2){
							intent.setClass(TrainInquiryForm.this, TrainInquiryForm.class);
						}else if(btnId ==3){
							intent.setClass(TrainInquiryForm.this, UnPaidGetListForm.class);
							Bundle bd = new Bundle();	
							bd.putInt( "iUnPaidGet", 0  ) ;
							intent.putExtras( bd ) ;
						}else if(btnId ==4){
							intent.setClass(TrainInquiryForm.this, PNRUpDateRefundListForm.class);
							Bundle bd = new Bundle();	
							bd.putInt( "iUpDateRefund", 0  ) ;
							intent.putExtras( bd ) ;
						}else{
							intent.setClass(TrainInquiryForm.this, OtherForm.class);
						}
		            	startActivity(intent);
	            	}
	            	 break;
            }
            // Returning true consumes every event, so the buttons get no click handling of their
            // own.
            return true;
		}

	};
	/**
	 * Shows a two-button dialog with this activity as listener, so the user's answer comes back
	 * through onDone or onCancel with dialogid.
	 */
	private void showExitComfirm(int dialogid){
		new ShowMsgDialog(this,this,dialogid,null,null,iDisplayWidth,0,getString(R.string.exitconfirmtitle),getString(R.string.exitconfirm),getString(R.string.cancel),getString(R.string.ok));	
	}
	

	/**
	 * Finds the earliest bookable outbound time: now plus iBookingLeadingMinute, rounded up to a
	 * MINUTES entry, stored as wheel indices in iGoHour and iGoMinute. It also refreshes
	 * m1HourDateTime, which the outbound listeners compare against, and goTodayDateTime, which
	 * setTodayGoToDay shows.
	 */
	private void getGoTime(){
		int iHour = 0;
		int iMinute = 0;
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, iBookingLeadingMinute);
		m1HourDateTime = FieldRegular.formatDate(cal,6);
		goTodayDateTime = FieldRegular.formatDate(cal,10);
		// Characters 8 to 10 of m1HourDateTime are read as the hour and 10 to 12 as the minute.
		// Only hours 6 to 23 are looked up; any other hour falls back to fixed indices.
		if(Integer.parseInt(m1HourDateTime.substring(8, 10)) >= 6 && Integer.parseInt(m1HourDateTime.substring(8, 10)) <= 23){
	        // HOURS starts with a padding entry, so a match at array index i becomes wheel index i
	        // - 1.
	        for (int i = 0; i < HOURS.length; i++){
	        	if(m1HourDateTime.substring(8, 10).equals(HOURS[i])){
	        		iHour = i-1;
	        	}
			}
			// An exact minute match gives i - 1. A minute above 50 moves to the next hour at index
			// 0. Otherwise, the first pair with MINUTES[i+1] < minute < MINUTES[i+2] gives i + 1,
			// the later slot. Example, if MINUTES held blank, 00, 10, 20, 30, 40, 50, blank:
			// minute 23 matches at i = 2 (20 < 23 < 30), giving index 3, the "30" entry.
			for (int i = 0; i < MINUTES.length; i++){
				if(m1HourDateTime.substring(10, 12).equals(MINUTES[i])){
					iMinute = i-1;
					break;
				}else if(Integer.parseInt(m1HourDateTime.substring(10, 12)) > 50){
					iHour++;
					iMinute = 0;
					break;
				}else if(i < MINUTES.length-2){
					if( 	Integer.parseInt(m1HourDateTime.substring(10, 12)) > Integer.parseInt(MINUTES[i+1])
						&& 	Integer.parseInt(m1HourDateTime.substring(10, 12)) < Integer.parseInt(MINUTES[i+2])){
						iMinute = i+1;
						break;
					}else{
						// Until a bracketing pair is found the index is reset to 0, so a minute
						// that fits no pair ends at the first slot.
						iMinute = 0;
					}
				}
			}
		}else{
			// Outside 6 to 23, the wheels get fixed start indices instead of the computed time.
			iHour = 0;
			iMinute = 3;
		}

		iGoHour = iHour;
		iGoMinute = iMinute;
	}
	
	/**
	 * Same computation as getGoTime for the return wheels. It writes iBackHour, iBackMinute and
	 * comeTodayDateTime, uses different fixed indices outside 6 to 23, and overwrites the shared
	 * m1HourDateTime too.
	 */
	private void getComeTime(){
		int iHour = 0;
		int iMinute = 0;
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, iBookingLeadingMinute);
		m1HourDateTime = FieldRegular.formatDate(cal,6);
		comeTodayDateTime = FieldRegular.formatDate(cal,10);
		if(Integer.parseInt(m1HourDateTime.substring(8, 10)) >= 6 && Integer.parseInt(m1HourDateTime.substring(8, 10)) <= 23){
	        for (int i = 0; i < HOURS.length; i++){
	        	if(m1HourDateTime.substring(8, 10).equals(HOURS[i])){
	        		iHour = i-1;
	        	}
			}
			for (int i = 0; i < MINUTES.length; i++){
				if(m1HourDateTime.substring(10, 12).equals(MINUTES[i])){
					iMinute = i-1;
					break;
				}else if(Integer.parseInt(m1HourDateTime.substring(10, 12)) > 50){
					iHour++;
					iMinute = 0;
					break;
				}else if(i < MINUTES.length-2){
					if( 	Integer.parseInt(m1HourDateTime.substring(10, 12)) > Integer.parseInt(MINUTES[i+1])
						&& 	Integer.parseInt(m1HourDateTime.substring(10, 12)) < Integer.parseInt(MINUTES[i+2])){
						iMinute = i+1;
						break;
					}else{
						iMinute = 0;
					}
				}
			}
		}else{
			iHour = 0;
			iMinute = 4;
		}

		iBackHour = iHour;
		iBackMinute = iMinute;
	}
	
	/**
	 * Copies three values from the stored Parameter table when it loads: the booking lead minutes,
	 * the special date and, into the shared ConfInfo.valiDate, the early-bird day count. Null or
	 * empty entries keep the current values, and a non-numeric count makes parseInt throw. It runs
	 * in createmain and again from getWlbDateArray whenever a date panel is built.
	 */
	private void getSyncParameter(){
		Parameter tbparameter = new Parameter(this);
		if( tbparameter.load() ){
			if(tbparameter.BookingLeadingMinute != null && ! tbparameter.BookingLeadingMinute.equals("")){
				iBookingLeadingMinute = Integer.parseInt(tbparameter.BookingLeadingMinute);
			}
			if(tbparameter.SpecialDate != null && ! tbparameter.SpecialDate.equals("")){
				mSpecialDate = tbparameter.SpecialDate;
			}
			if(tbparameter.EarlyBirdLeadingDay != null && ! tbparameter.EarlyBirdLeadingDay.equals("")){
				ConfInfo.valiDate = Integer.parseInt(tbparameter.EarlyBirdLeadingDay);
			}
		}
	}
	
	/**
	 * Restores the stored stations, reads the sync parameters, computes the earliest times, writes
	 * the starting search into inquiryParam and creates the form controls. The starting date is
	 * the date part of m1HourDateTime, so a lead time that crosses midnight starts on the next
	 * day.
	 */
	private void createmain(){
		
		readFiles();
		getSyncParameter();
		if(iBookingLeadingMinute == 5){ //提前分鐘數為5時，改用5分鐘間隔的分鐘選項
			// This swap has to precede getGoTime, getComeTime and createsub, which all read
			// whatever MINUTES holds at that moment.
			MINUTES = getResources().getStringArray(R.array.minutes5);
		}
		getGoTime();
		getComeTime();
		
		// Stations are kept as wheel indices here; they become service numbers only in
		// QueryTraining through turnStationNum.
		inquiryParam.setDeptStation(""+iStationStr);
		inquiryParam.setArrivalStation(""+iStationEnd);
		inquiryParam.setGoDeptDate(FieldRegular.formatDate(m1HourDateTime.substring(0, 8),2));
		// The + 1 skips the padding entry at the start of HOURS and MINUTES.
		inquiryParam.setGoDeptDateHour(HOURS[iGoHour+1]);
		inquiryParam.setGoDeptDateMinute(MINUTES[iGoMinute+1]);
		inquiryParam.setGoDayofweek("("+DAYS[mDayOfWeek-1]+")");
		inquiryParam.setBackDeptDate(FieldRegular.formatDate(m1HourDateTime.substring(0, 8),2));
		inquiryParam.setBackDeptDateHour(HOURS[iBackHour+1]);
		inquiryParam.setBackDeptDateMinute(MINUTES[iBackMinute+1]);
		inquiryParam.setBackDayofweek("("+DAYS[mDayOfWeek-1]+")");
		// Starting choices are one-way, standard class, all trains, one profile0 passenger and
		// none of the others. The passenger button label below shows the same counts.
		inquiryParam.setTicketType("0");
		inquiryParam.setCarClass("0");
		inquiryParam.setSeachArea("0");
		inquiryParam.setProfile0("1");
		inquiryParam.setProfile1("0");
		inquiryParam.setProfile3("0");
		inquiryParam.setProfile7("0");
		
		// The ids given to the buttons are what btntouch stores in clickId: 0 stations, 1
		// outbound, 2 return, 9 passengers.
		btnFromto = new CMPSetStationBtnWithArrow(this);
		btnFromto.setId(0);
		btnFromto.setCenterLayoutParams(192);
		btnFromto.setInfo(getString(R.string.itinerary),
							WLBSTATIONS[Integer.parseInt(inquiryParam.getDeptStation())+1],
							WLBSTATIONS[Integer.parseInt(inquiryParam.getArrivalStation())+1]);
		btnFromto.mainlayout.setOnTouchListener(btntouch);
		btnGoDateTime = new CMPSetDateTimeBtnWithArrow(this);
		btnGoDateTime.setId(1);
		btnGoDateTime.setCenterLayoutParams(192);
		btnGoDateTime.mainlayout.setOnTouchListener(btntouch);
		// The outbound label shows the date from mNowDateTime and the time from m1HourDateTime.
		// query later parses this label back into mGoDate, mGoHour and mGoMinute.
		btnGoDateTime.setInfo(getString(R.string.departdatetime),
							  FieldRegular.formatDate(mNowDateTime.substring(0, 8),2).replace("-", "/"),
							  FieldRegular.formatDate(m1HourDateTime.substring(8, 12),5));
		btnBackDateTime = new CMPSetDateTimeBtnWithArrow(this);
		btnBackDateTime.setId(2);
		btnBackDateTime.setCenterLayoutParams(192);
		// The return label starts as the choosebackdatetime text. query compares against that text
		// to detect a round trip with no return chosen.
		btnBackDateTime.setInfo(getString(R.string.backdatetime),
							  getString(R.string.choosebackdatetime),
							  "");
		btnBackDateTime.mainlayout.setOnTouchListener(btntouch);
		// Hidden until the round-trip option is chosen in the right listener.
		btnBackDateTime.setVisibility(View.GONE);
		rgTicketType = new CMPSetRadioGroup(this);
		if(getString(R.string.language).equals("1")){
			rgTicketType.setApadding(10, 0, 0, 5);
		}else{
			rgTicketType.setApadding(24, 0, 0,5);
		}
		// Each radio group gets a pair of ids (3/4, 5/6, 7/8), and the left and right listeners
		// use them to tell which group was clicked.
		rgTicketType.setId(3, 4);
		rgTicketType.setInfo(getString(R.string.tictype),
							getString(R.string.onetripticket),
							getString(R.string.roundtripticket));
		rgTicketType.setImg(rglw,rglo,rgrw,rgro);
		rgTicketType.rg.tvLeft.setOnClickListener(left);
		rgTicketType.rg.tvRight.setOnClickListener(right);
		rgCarClass = new CMPSetRadioGroup(this);
		if(getString(R.string.language).equals("1")){
			rgCarClass.setApadding(10, 0, 0, 5);
		}else{
			rgCarClass.setApadding(24, 0, 0,5);
		}
		rgCarClass.setId(5, 6);
		rgCarClass.setInfo(getString(R.string.carclass),
							getString(R.string.standard),
							getString(R.string.business));
		rgCarClass.setImg(rglw,rglo,rgrw,rgro);
		rgCarClass.rg.tvLeft.setOnClickListener(left);
		rgCarClass.rg.tvRight.setOnClickListener(right);
		rgArea = new CMPSetRadioGroup(this);
		if(getString(R.string.language).equals("1")){
			rgArea.setApadding(10, 0, 0, 5);
		}else{
			rgArea.setApadding(24, 0, 0,5);
		}
		rgArea.setId(7, 8);
		rgArea.setInfo(getString(R.string.scope),
							getString(R.string.alltrains),
							getString(R.string.discounttrains));
		rgArea.setImg(rglw,rglo,rgrw,rgro);
		// rgArea starts hidden with value 0; checkRgAreaDisplay shows it only when all its
		// conditions hold.
		setRgAreaGONE();
		btnPassenger = new CMPSetPassengerBtnWithArrow(this);
		btnPassenger.setId(9);
		btnPassenger.setCenterLayoutParams(192);
		btnPassenger.mainlayout.setOnTouchListener(btntouch);
		btnPassenger.setInfo(getString(R.string.passengercount),
							 getString(R.string.profile0), " 1",
							 getString(R.string.profile1), " 0",
							 getString(R.string.profile3), " 0",
							 getString(R.string.profile7), " 0");
		btnNotes = new TextView(this);
		// The note shows ConfInfo.valiDate twice, read after getSyncParameter so it reflects the
		// stored day count.
		btnNotes.setText(getString(R.string.note1)+" "+ConfInfo.valiDate+getString(R.string.note2)+" "+ConfInfo.valiDate+" "+getString(R.string.note3));
		btnNotes.setTextColor(Color.DKGRAY);
		if(getString(R.string.language).equals("1")){
			btnNotes.setTextSize(14);
		}else{
			btnNotes.setTextSize(16);
		}
		btnNotes.setPadding(5, 0, 5, 0);
		
	}
	
	/**
	 * Hiding also resets the choice to 0, so a hidden scope always sends "0" as SeachArea in
	 * QueryTraining.
	 */
	protected void setRgAreaGONE() {
		rgArea.setVisibility( View.GONE ); 
		rgArea.setValue(0);
	}
	

	/**
	 * Builds the single popup over inLayout and adds the subtitle bar, the column header bar and
	 * the four wheel panels in that order. btntouch later makes one panel visible and hides the
	 * others.
	 */
	private void createsub(){
		down_popunwindwow = inLayout;
		// Focusable popup that fills the width. With outside touches off, it closes through the
		// dismiss calls in ok and the setToday methods.
		mPopupWindow = new PopupWindow(down_popunwindwow,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,true);
		//設置是否允許在外點擊使其消失，這樣同樣會不響應其他地方的點擊事件了
		mPopupWindow.setBackgroundDrawable(null);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setClippingEnabled(false);
		createSubTitle();
		createUnderTitle();
		createStationWlb();
		createGoDateWlb();
		createComeDateWlb();
		createProfileWlb();
	}
	
	/**
	 * The left subtitle button runs subleft and the right one, labelled as done, runs ok; btntouch
	 * changes the left label per panel.
	 */
	private void createSubTitle(){
		subtitle = new CMPsubTitleBar(this);
		subtitle.setBtnRightText(getString(R.string.donenospace));
		subtitle.setBtnOnClickListener(subleft,ok);
		
		inLayout.addView(subtitle);
	}
	
	/**
	 * Column widths match the wheels below: halves for the station and date panels, quarters for
	 * the passenger panel.
	 */
	private void createUnderTitle(){
		undertitle = new CMPunderMsgBar(this);
		undertitle.setColTwoWidth(iDisplayWidth/2);
		undertitle.setColFourWidth(iDisplayWidth/4);

		inLayout.addView(undertitle);
	}
	
	/**
	 * Both station wheels show the same WLBSTATIONS array at half width and 202 pixels high. Their
	 * listeners keep the two from resting on the same station.
	 */
	private void createStationWlb(){
		wlbGoStation = new CMPspinnerWheel(this,WLBSTATIONS,"left");
		wlbToStation = new CMPspinnerWheel(this,WLBSTATIONS,"right");
		wlbGoStation.setWlbLayoutParams(iDisplayWidth/2,202);
		wlbGoStation.setWlbBackgroundResource(R.drawable.lwlbw);
		wlbToStation.setWlbLayoutParams(iDisplayWidth/2,202);
		wlbToStation.setWlbBackgroundResource(R.drawable.rwlbw);
		setGoStationEvent();
		setToStationEvent();

		stationslayout = new LinearLayout(this);
		stationslayout.setBackgroundColor(0xFF363636);
		stationslayout.addView(wlbGoStation,new LayoutParams(iDisplayWidth/2,202));
		stationslayout.addView(wlbToStation,new LayoutParams(iDisplayWidth/2,202));
		stationslayout.setVisibility(View.GONE);
		inLayout.addView(stationslayout, new LayoutParams(LayoutParams.FILL_PARENT,202));

		
	}
	
	/**
	 * Rebuilds the outbound panel on every open, so DATES is regenerated from the current day. The
	 * current choice is snapshotted first, the old layout removed and new wheels created; the
	 * wheels are then put back at the snapshot indices.
	 */
	private void createGoDateWlb(){
		iLastGoDate   = iGoDate;
		iLastGoHour   = iGoHour;
		iLastGoMinute = iGoMinute;
		mLastGoDate   = mGoDate;
		mLastGoHour   = mGoHour;
		mLastGoMinute = mGoMinute;
		inLayout.removeView(GodateTimeslayout);
		
		// getWlbDateArray replaces DATES and YEARS, which the return wheels also index.
		getWlbDateArray();
		wlbGoDate = new CMPspinnerWheel(this,DATES,"left");
		wlbGoHour = new CMPspinnerWheel(this,HOURS,"");
		wlbGoMinute = new CMPspinnerWheel(this,MINUTES,"right");
		// The widths add up to the display: on a 480-pixel screen, 245 + 115 + 120 = 480.
		wlbGoDate.setWlbLayoutParams(iDisplayWidth/2+5,202);
		wlbGoDate.setWlbBackgroundResource(R.drawable.lwlbw);
		wlbGoHour.setWlbLayoutParams(iDisplayWidth/4-5,202);
		wlbGoHour.setWlbBackgroundResource(R.drawable.cwlb);
		wlbGoMinute.setWlbLayoutParams(iDisplayWidth/4,202);
		wlbGoMinute.setWlbBackgroundResource(R.drawable.rwlb);
		setGoDateEvent();
		setGoHourEvent();
		setGoMinuteEvent();

		// getGoTime refreshes m1HourDateTime and overwrites iGoHour and iGoMinute, but the wheels
		// are positioned from the snapshot taken above.
		getGoTime();
		
		GodateTimeslayout = new LinearLayout(this);
		GodateTimeslayout.setBackgroundColor(0xFF363636);
		GodateTimeslayout.addView(wlbGoDate);
		GodateTimeslayout.addView(wlbGoHour);
		GodateTimeslayout.addView(wlbGoMinute);
		GodateTimeslayout.setVisibility(View.GONE);
		
		wlbGoDate.setWlbSelection(iLastGoDate);
		wlbGoHour.setWlbSelection(iLastGoHour);
		wlbGoMinute.setWlbSelection(iLastGoMinute);
		
		inLayout.addView(GodateTimeslayout, new LayoutParams(LayoutParams.FILL_PARENT,202));
		
	}
	
	/**
	 * Rebuilds the return panel the same way. It snapshots both outbound and return values because
	 * btntouch then picks between setComeToGoDay and setComeToComeDay; no wheel is positioned
	 * here.
	 */
	private void createComeDateWlb(){
		iLastGoDate   = iGoDate;
		iLastGoHour   = iGoHour;
		iLastGoMinute = iGoMinute;
		mLastGoDate   = mGoDate;
		mLastGoHour   = mGoHour;
		mLastGoMinute = mGoMinute;
		iLastBackDate   = iBackDate;
		iLastBackHour   = iBackHour;
		iLastBackMinute = iBackMinute;
		mLastBackDate   = mBackDate;
		mLastBackHour   = mBackHour;
		mLastBackMinute = mBackMinute;
		 
		inLayout.removeView(ComedateTimeslayout);
		
		getWlbDateArray();
		
		ComedateTimeslayout = new LinearLayout(this);
		ComedateTimeslayout.setBackgroundColor(0xFF363636);
		ComedateTimeslayout.setVisibility(View.GONE);
		addComeDateWlb();
		
		
		// Refreshes the return time indices and m1HourDateTime after the new wheels exist.
		getComeTime();
		
    	inLayout.addView(ComedateTimeslayout, new LayoutParams(LayoutParams.FILL_PARENT,202));

	}
	
	/**
	 * Creates the three return wheels with the same widths as the outbound panel and adds them to
	 * ComedateTimeslayout, which must already exist.
	 */
	private void addComeDateWlb(){
		wlbComeDate = new CMPspinnerWheel(this,DATES,"left");
		wlbComeHour = new CMPspinnerWheel(this,HOURS,"");
		wlbComeMinute = new CMPspinnerWheel(this,MINUTES,"right");
		wlbComeDate.setWlbLayoutParams(iDisplayWidth/2+5,202);
		wlbComeDate.setWlbBackgroundResource(R.drawable.lwlbw);
		wlbComeHour.setWlbLayoutParams(iDisplayWidth/4-5,202);
		wlbComeHour.setWlbBackgroundResource(R.drawable.cwlb);
		wlbComeMinute.setWlbLayoutParams(iDisplayWidth/4,202);
		wlbComeMinute.setWlbBackgroundResource(R.drawable.rwlb);
		setComeDateEvent();
		setComeHourEvent();
		setComeMinuteEvent();
		
    	ComedateTimeslayout.addView(wlbComeDate);
    	ComedateTimeslayout.addView(wlbComeHour);
    	ComedateTimeslayout.addView(wlbComeMinute);
	}
	
	/**
	 * Resets the outbound wheels to today at the earliest bookable time. The outbound listeners
	 * call it whenever a choice is not later than m1HourDateTime.
	 */
	protected void setGoToDay(){
		getGoTime();
		wlbGoDate.setWlbSelection(0);
		wlbGoHour.setWlbSelection(iGoHour);
		wlbGoMinute.setWlbSelection(iGoMinute);
	
	}
	
	/**
	 * Same reset for the return wheels, based on getComeTime.
	 */
	protected void setComeToDay(){
		getComeTime();
		wlbComeDate.setWlbSelection(0);
		wlbComeHour.setWlbSelection(iBackHour);
		wlbComeMinute.setWlbSelection(iBackMinute);
	}
	
	/**
	 * Handles the left button labelled as today on the outbound panel. It resets to the earliest
	 * time, writes goTodayDateTime to the label (first ten characters as the date with '-' turned
	 * into '/', and from index 11 as the time), clears it, rechecks rgArea and closes the popup.
	 */
	protected void setTodayGoToDay(){
		getGoTime();
		// With iGoDate at 0, checkRgAreaDisplay always hides rgArea, since 0 < 7.
		iGoDate=0;
		wlbGoDate.setWlbSelection(iGoDate);
		wlbGoHour.setWlbSelection(iGoHour);
		wlbGoMinute.setWlbSelection(iGoMinute);
		btnGoDateTime.setSelectInfo(goTodayDateTime.substring(0,10).replace("-", "/"),goTodayDateTime.substring(11));
		goTodayDateTime = "";
		checkRgAreaDisplay();
		mPopupWindow.dismiss();
	}
	
	/**
	 * Same action for the return panel, using comeTodayDateTime and the return wheels.
	 */
	protected void setTodayComeToDay(){
		getComeTime();
		iBackDate=0;
		wlbComeDate.setWlbSelection(iBackDate);
		wlbComeHour.setWlbSelection(iBackHour);
		wlbComeMinute.setWlbSelection(iBackMinute);
		btnBackDateTime.setSelectInfo(comeTodayDateTime.substring(0,10).replace("-", "/"),comeTodayDateTime.substring(11));
		comeTodayDateTime = "";
		mPopupWindow.dismiss();
	}
	
	/**
	 * Moves the return wheels onto the outbound choice captured in createComeDateWlb. It is used
	 * whenever the return would fall before the outbound.
	 */
	protected void setComeToGoDay(){
		wlbComeDate.setWlbSelection(iLastGoDate);
		wlbComeHour.setWlbSelection(iLastGoHour);
		wlbComeMinute.setWlbSelection(iLastGoMinute);
	}
	
	/**
	 * Puts the return wheels back where they were when the panel was opened.
	 */
	protected void setComeToComeDay(){
		wlbComeDate.setWlbSelection(iLastBackDate);
		wlbComeHour.setWlbSelection(iLastBackHour);
		wlbComeMinute.setWlbSelection(iLastBackMinute);
	}
	
	/**
	 * Four wheels over the same WLBTICCOUNT array. On a 480-pixel screen the widths are 125 + 115
	 * + 115 + 125 = 480.
	 */
	private void createProfileWlb(){
		wlbProfile0 = new CMPspinnerWheel(this,WLBTICCOUNT,"left");
		wlbProfile1 = new CMPspinnerWheel(this,WLBTICCOUNT,"");
		wlbProfile3 = new CMPspinnerWheel(this,WLBTICCOUNT,"");
		wlbProfile7 = new CMPspinnerWheel(this,WLBTICCOUNT,"right");
		wlbProfile0.setWlbLayoutParams(iDisplayWidth/4+5,202);
		wlbProfile0.setWlbBackgroundResource(R.drawable.lwlb);
		wlbProfile1.setWlbLayoutParams(iDisplayWidth/4-5,202);
		wlbProfile1.setWlbBackgroundResource(R.drawable.cwlb);
		wlbProfile3.setWlbLayoutParams(iDisplayWidth/4-5,202);
		wlbProfile3.setWlbBackgroundResource(R.drawable.cwlb);
		wlbProfile7.setWlbLayoutParams(iDisplayWidth/4+5,202);
		wlbProfile7.setWlbBackgroundResource(R.drawable.rwlb);
		setProfile0Event();
		setProfile1Event();
		setProfile3Event();
		setProfile7Event();
		
		passengerslayout = new LinearLayout(this);
		passengerslayout.setBackgroundColor(0xFF363636);
		passengerslayout.addView(wlbProfile0);	
		passengerslayout.addView(wlbProfile1);
		passengerslayout.addView(wlbProfile3);
		passengerslayout.addView(wlbProfile7);
		passengerslayout.setVisibility(View.GONE);
		inLayout.addView(passengerslayout, new LayoutParams(LayoutParams.FILL_PARENT,202));

	}
	/**
	 * On the station panel, swaps departure and arrival (both names and indices) and moves both
	 * wheels without closing the popup. On the date panels, selects today's earliest time. The
	 * passenger panel gets an empty label and no action.
	 */
	private OnClickListener subleft = new OnClickListener() {
        @SuppressLint("InlinedApi")
		public void onClick(View v) {
        	if(clickId == 0){
				String stationTmp = mStationStr;
				int istationTmp = iStationStr;
				mStationStr = mStationEnd;
				iStationStr = iStationEnd;
				mStationEnd = stationTmp;
				iStationEnd = istationTmp;
        	
				wlbGoStation.setWlbSelection(iStationStr);
				wlbToStation.setWlbSelection(iStationEnd);
				
        	}else if(clickId == 1){
				setTodayGoToDay();
        	}else if(clickId == 2){
        		setTodayComeToDay();
        	}
        }
    };
	/**
	 * Commits the panel's choice to its form button and closes the popup, unless a check fails.
	 * Stations must differ, and passenger counts must total at least one and stay within
	 * checkTicCount's limit. The return panel is committed without comparing it to the outbound.
	 */
	private OnClickListener ok = new OnClickListener() {
        @Override
		public void onClick(View v) {
        	if(clickId == 0){
				if(mStationStr.equals(mStationEnd)){
					showMsg(getString(R.string.stationerrtitle), getString(R.string.stationerr));
				}else{
					btnFromto.setSelectInfo(mStationStr,mStationEnd);
					mPopupWindow.dismiss();
				}
				
								
        	}else if(clickId == 1){
        		// The outbound label is written from the wheel fields; query reads it back as the
        		// source of the outbound time.
        		btnGoDateTime.setSelectInfo(mGoDate.replace("-", "/"),mGoHour+":"+mGoMinute);
        		checkRgAreaDisplay();
        		mPopupWindow.dismiss();
			}else if(clickId == 2){
        		btnBackDateTime.setSelectInfo(mBackDate.replace("-", "/"),mBackHour+":"+mBackMinute);
				mPopupWindow.dismiss();
        	}else{
	        		if(checkTicketCount()==0){
	        			showMsg(getString(R.string.counterrtitle), getString(R.string.countleast));
	        		}else if(!checkTicCount()){
						showMsg(getString(R.string.counterrtitle), getString(R.string.countover));
					}else{
						btnPassenger.setInfo(getString(R.string.profile0), " "+mProfile0, 
											 getString(R.string.profile1), " "+mProfile1, 
										     getString(R.string.profile3), " "+mProfile3, 
				 							 getString(R.string.profile7), " "+mProfile7);
						// Both the passenger count and the outbound date feed checkRgAreaDisplay,
						// so it is rerun after either changes.
						checkRgAreaDisplay();
						mPopupWindow.dismiss();
					}
        	}
        }
    };
    
    /**
     * Press changes the button background. Release sets clickId, opens the popup and shows the
     * panel for the button's id. Cancel restores the background. Ids 0 to 2 use the search_bg2
     * images and the passenger button uses search_bg4.
     */
    private OnTouchListener btntouch = new OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int uiId = ((LinearLayout)v).getId();
            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	if(uiId == 0 || uiId == 1 || uiId == 2){
	            		((LinearLayout)v).setBackgroundResource(R.drawable.search_bg2_down);
	            	}else{
	            		((LinearLayout)v).setBackgroundResource(R.drawable.search_bg4_down);
	            	}
	                break;
	            case MotionEvent.ACTION_UP:
	            	clickId = uiId;
	            	undertitle.setTrVis(uiId);
	    			// The popup is shown before the panel is chosen; the visibility changes below
	    			// apply to the open popup.
	    			mPopupWindow.showAtLocation(linearlayout, Gravity.BOTTOM, 0, 0); 
	    			if(uiId ==0){
	    				((LinearLayout)v).setBackgroundResource(R.drawable.search_bg2);
	    				subtitle.setBtnLeftText(getString(R.string.changestation));
	    				undertitle.setText(getString(R.string.fromstation),getString(R.string.tostation),16,Color.WHITE);
	    				stationslayout.setVisibility(View.VISIBLE);
	    				GodateTimeslayout.setVisibility(View.GONE);
	    				ComedateTimeslayout.setVisibility(View.GONE);
	    				passengerslayout.setVisibility(View.GONE);
	    			}else if(uiId == 1){
	    				((LinearLayout)v).setBackgroundResource(R.drawable.search_bg2);
	    				// The outbound panel is rebuilt on every open, which regenerates DATES
	    				// from today.
	    				createGoDateWlb();
	    				subtitle.setBtnLeftText(getString(R.string.today));
	    				undertitle.setText(getString(R.string.godate),getString(R.string.gotime),16,Color.WHITE);
	    				stationslayout.setVisibility(View.GONE);
	    				GodateTimeslayout.setVisibility(View.VISIBLE);
	    				ComedateTimeslayout.setVisibility(View.GONE);
	    				passengerslayout.setVisibility(View.GONE);
	    			}else if(uiId == 2){
	    				((LinearLayout)v).setBackgroundResource(R.drawable.search_bg2);
	    				createComeDateWlb();
	    				subtitle.setBtnLeftText(getString(R.string.today));
	    				undertitle.setText(getString(R.string.godate),getString(R.string.gotime),16,Color.WHITE);
	    				stationslayout.setVisibility(View.GONE);
	    				GodateTimeslayout.setVisibility(View.GONE);
	    				ComedateTimeslayout.setVisibility(View.VISIBLE);
	    				passengerslayout.setVisibility(View.GONE);
	    				
	    				// If the captured return is earlier than the captured outbound, the return
	    				// wheels snap to the outbound; otherwise they go back to the previous
	    				// return. Dates lose their '-' and hour and minute are joined, the form
	    				// StrToCalendar gets elsewhere too.
	    				if (setComeWbl(mLastGoDate.replace("-", ""),mLastGoHour+""+mLastGoMinute,mLastBackDate.replace("-", ""),mLastBackHour+""+mLastBackMinute)) {
							setComeToGoDay();
						}else {
							setComeToComeDay();
						}
	    				
	    			}else{
	    				((LinearLayout)v).setBackgroundResource(R.drawable.search_bg4);
	    				subtitle.setBtnLeftText("");
	    				undertitle.setText(getString(R.string.profile0),getString(R.string.profile1),getString(R.string.profile3),getString(R.string.profile7),16,Color.WHITE);
	    				stationslayout.setVisibility(View.GONE);
	    				GodateTimeslayout.setVisibility(View.GONE);
	    				ComedateTimeslayout.setVisibility(View.GONE);
	    				passengerslayout.setVisibility(View.VISIBLE);
	    			}
	                break;
	            case MotionEvent.ACTION_CANCEL:
	            	if(uiId == 0 || uiId == 1 || uiId == 2){
	            		((LinearLayout)v).setBackgroundResource(R.drawable.search_bg2);
	           		}else if(uiId == 9){
	           			((LinearLayout)v).setBackgroundResource(R.drawable.search_bg4);
	           		}
	                break;
            }
            return true;
		}

	};
	
	 /**
	  * Runs only while bConn is true. It reads the outbound time back from btnGoDateTime, then
	  * checks in order: distinct stations, a chosen return for round trips, return after outbound,
	  * at least one passenger, the count limit, and whether a ticket notice is needed. Only when
	  * all pass is bConn cleared and QueryTraining run; the notice path reaches it through
	  * onDone(3).
	  */
	 private OnClickListener query = new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(bConn){
					// Set before the checks, so even a failed search makes later menu touches ask
					// for confirmation.
					bShowExit = true;
					mGoDate = btnGoDateTime.getDate().replace("/", "-");
					// The label time has the form HH:mm: characters 0 to 2 are the hour and from 3
					// on the minute.
					mGoHour = btnGoDateTime.getTime().substring(0, 2);
					mGoMinute = btnGoDateTime.getTime().substring(3);
					if(mStationStr.equals(mStationEnd)){
						showMsg(getString(R.string.stationerrtitle), getString(R.string.stationerr));
					}else if(rgTicketType.getiSelectItem() == 1 && btnBackDateTime.getDate().equals(getString(R.string.choosebackdatetime))){
						showMsg("", getString(R.string.datenochoose));
					}else if(!checkTrainTime(mGoDate.replace("-", ""), mGoHour+""+mGoMinute, mBackDate.replace("-", ""), mBackHour+""+mBackMinute)){
						showMsg(getString(R.string.timeerrtitle), getString(R.string.datethesame));
					}else if(checkTicketCount()==0){
						showMsg(getString(R.string.counterrtitle), getString(R.string.countleast));
					}else if(!checkTicCount()){
						showMsg(getString(R.string.counterrtitle), getString(R.string.countover));
					}else if(!checkGetTicketByPhone()){
						new ShowMsgDialog(TrainInquiryForm.this,TrainInquiryForm.this,3,null,null,iDisplayWidth,0,getString(R.string.plsnotetitle),pmsg,getString(R.string.cancel),getString(R.string.agreeandcon));
					}
					else{
						
						bConn = false;
						QueryTraining();
					}
				}
				
			}
        };
		
		/**
		 * Returns false and sets pmsg when a notice must be shown first. Examples: counts 2, 0, 0,
		 * 0 pass; 1, 1, 0, 0 give plsnote_m; 0, 0, 1, 0 give plsnote_s; 0, 1, 0, 0 pass.
		 */
		protected boolean checkGetTicketByPhone() {
			//依各票種張數判斷是否需先顯示提醒訊息
			boolean bPlusOne = false;
			if(Integer.parseInt(mProfile0)
					+Integer.parseInt(mProfile1)
					+Integer.parseInt(mProfile3)
					+Integer.parseInt(mProfile7) > 1){
				if(Integer.parseInt(mProfile1) > 0
				|| Integer.parseInt(mProfile3) > 0
				|| Integer.parseInt(mProfile7) > 0){
					pmsg = getString(R.string.plsnote_m);
					return bPlusOne;
				}
			}else{
				if(Integer.parseInt(mProfile3) > 0
				|| Integer.parseInt(mProfile7) > 0){
					pmsg = getString(R.string.plsnote_s);
					return bPlusOne;
				}
			}
			return true;
		}

	    /**
	     * Selects the left option of the clicked group. For ticket type it also hides the return
	     * button. For car class it reruns checkRgAreaDisplay, because class affects rgArea. Any
	     * other id only sets rgArea's value and leaves the images alone.
	     */
	    private OnClickListener left = new OnClickListener(){
	    	 @Override
	         public void onClick(View v) {
	    		if(((TextView) v).getId()==3||((TextView)v).getId()==4){
					btnBackDateTime.setVisibility( View.GONE ); // 是否顯示回程日期
					rgTicketType.setiSelectItem(0);
					rgTicketType.rg.tvLeft.setBackgroundResource(rglo);
					rgTicketType.rg.tvRight.setBackgroundResource(rgrw);
					rgTicketType.rg.tvLeft.setTextColor(Color.WHITE);
					rgTicketType.rg.tvRight.setTextColor(Color.BLACK);
				}else if(((TextView)v).getId()==5||((TextView)v).getId()==6){
					rgCarClass.setiSelectItem(0);
					rgCarClass.rg.tvLeft.setBackgroundResource(rglo);
					rgCarClass.rg.tvRight.setBackgroundResource(rgrw);
					rgCarClass.rg.tvLeft.setTextColor(Color.WHITE);
					rgCarClass.rg.tvRight.setTextColor(Color.BLACK);
					checkRgAreaDisplay();
				}else{
					rgArea.setiSelectItem(0);
				}
	         }
	    };
	    
	    /**
	     * Mirror of left for the right option. Choosing round trip shows btnBackDateTime, whose
	     * label keeps the choosebackdatetime text until a return is committed.
	     */
	    private OnClickListener right = new OnClickListener(){
	    	 @Override
	         public void onClick(View v) {
	    		if(((TextView)v).getId()==3||((TextView)v).getId()==4){
	    			btnBackDateTime.setVisibility(View.VISIBLE);
		    		rgTicketType.setiSelectItem(1);
		    		rgTicketType.rg.tvLeft.setBackgroundResource(rglw);
		    		rgTicketType.rg.tvRight.setBackgroundResource(rgro);
		    		rgTicketType.rg.tvLeft.setTextColor(Color.BLACK);
		    		rgTicketType.rg.tvRight.setTextColor(Color.WHITE);
				}else if(((TextView)v).getId()==5||((TextView)v).getId()==6){
					rgCarClass.setiSelectItem(1);
					rgCarClass.rg.tvLeft.setBackgroundResource(rglw);
					rgCarClass.rg.tvRight.setBackgroundResource(rgro);
					rgCarClass.rg.tvLeft.setTextColor(Color.BLACK);
					rgCarClass.rg.tvRight.setTextColor(Color.WHITE);
					checkRgAreaDisplay();
				}else{
					rgArea.setiSelectItem(1);
				}
	         }
	    };
	    
		/**
		 * All three conditions must hold to show rgArea. Example: an outbound date at iGoDate 7,
		 * standard class and one profile0 passenger shows it; switching to business hides it and
		 * resets its value to 0.
		 */
		public void checkRgAreaDisplay(){ //隱藏全線列車選擇
			boolean bDis = true;
			if(iGoDate < 7){//出發日在7天內，不顯示"所有、優惠車次"選項
				bDis = false;
			}
			if(rgCarClass.getiSelectItem()==1){ // 商務客艙
				bDis = false;
			}
			if(mProfile0.equals("0")){//profile0 張數為0，不顯示所有或優惠
				bDis = false;
			}
			
			if(bDis){
				rgArea.setVisibility( View.VISIBLE ); // 全線列場
			}else{
				setRgAreaGONE();				
			}

		}
		
		/**
		 * Total passengers across the four counts; for example, 1 + 0 + 2 + 0 = 3. A total of 0 is
		 * refused by ok and query.
		 */
		public int checkTicketCount(){
			return		Integer.parseInt(mProfile0)
					+	Integer.parseInt(mProfile1)
					+	Integer.parseInt(mProfile3)
					+	Integer.parseInt(mProfile7);
			
		}
		
		/**
		 * Repeats the station and count checks, because onDone(3) can reach it without the query
		 * listener's checks. It then saves the station names, converts the form state into
		 * inquiryParam and starts the trainInquiry task.
		 */
		protected void QueryTraining(){
			if(mStationStr.equals(mStationEnd)){
				showMsg(getString(R.string.stationerrtitle), getString(R.string.stationerr));
			}else if(!checkTicCount()){
				showMsg(getString(R.string.counterrtitle), getString(R.string.countover));
			}else{
				// Saves the chosen stations by name for readFiles on the next start.
				WriteFile(iStationStr,iStationEnd);
				// Converts wheel indices into the service numbering from STATIONS.
				String mDeptStation = turnStationNum(iStationStr);
				String mDArrivalStation = turnStationNum(iStationEnd);
				mGoDate = btnGoDateTime.getDate().replace("/", "-");
				mGoHour = btnGoDateTime.getTime().substring(0, 2);
				mGoMinute = btnGoDateTime.getTime().substring(3);
				// The outbound weekday is read from the DATES entry at iGoDate. The return date,
				// hour and minute are rebuilt from the return wheel indices rather than taken from
				// the m fields.
				mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[iGoDate+1] , getString(R.string.language));
				mBackDate = FieldRegular.formatSendWlbDate(cal,YEARS[iBackDate+1] , DATES[iBackDate+1] ,getString(R.string.language));
				mBackHour = HOURS[iBackHour+1];
				mBackMinute = MINUTES[iBackMinute+1];
				mBackdayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[iBackDate+1] , getString(R.string.language));		
				
				inquiryParam.setDeptStation(mDeptStation);
				inquiryParam.setArrivalStation(mDArrivalStation);
				inquiryParam.setGoDeptDate(mGoDate);
				inquiryParam.setGoDeptDateHour(mGoHour);
				inquiryParam.setGoDeptDateMinute(mGoMinute);
				inquiryParam.setGoDayofweek(mGodayofweek);
				// Return fields are copied only for a round trip; a one-way search keeps the
				// starting values createmain wrote.
				if(rgTicketType.getiSelectItem() == 1){			
					inquiryParam.setBackDeptDate(mBackDate);
					inquiryParam.setBackDeptDateHour(mBackHour);
					inquiryParam.setBackDeptDateMinute(mBackMinute);
					inquiryParam.setBackDayofweek(mBackdayofweek);
				}
				// The three radio choices are sent as "0" or "1", matching left and right.
				inquiryParam.setTicketType(""+rgTicketType.getiSelectItem());
				inquiryParam.setCarClass(""+rgCarClass.getiSelectItem());
				inquiryParam.setSeachArea(""+rgArea.getiSelectItem());
				inquiryParam.setProfile0(mProfile0);
				inquiryParam.setProfile1(mProfile1);
				inquiryParam.setProfile3(mProfile3);
				inquiryParam.setProfile7(mProfile7);
				
				// The task is given this activity as its runner; onRun and onFinished below handle
				// TaskIdInfo.trainInquiry with inquiryParam as the parameter.
				trainInquiry = new SimpleTask();
				trainInquiry.setTaskRunner(this);
				trainInquiry.runTask(this,TaskIdInfo.trainInquiry,getString(R.string.connecting),inquiryParam);	
			}
		}
		
		
		/**
		 * One-way allows up to 10 passengers in total and round trip up to 5. Example: 3 + 2 + 1 +
		 * 0 = 6 passes for one-way and fails for round trip.
		 */
		public boolean checkTicCount(){
			if(rgTicketType.getiSelectItem() == 0){
				if(		Integer.parseInt(mProfile0)
					+	Integer.parseInt(mProfile1)
					+	Integer.parseInt(mProfile3)
					+	Integer.parseInt(mProfile7)	<= 10){
					
					return true;
				}else{
					return false;
				}
			}else{
				if(		Integer.parseInt(mProfile0)
					+	Integer.parseInt(mProfile1)
					+	Integer.parseInt(mProfile3)
					+	Integer.parseInt(mProfile7)	<= 5){
					
					return true;
				}else{
					return false;
				}
			}
		}

		/**
		 * In each string, characters 0 to 8 are the date and 8 to 12 the time. It returns true
		 * only when the first moment is strictly earlier, and false if either fails to parse. The
		 * outbound listeners pass m1HourDateTime first, so a choice equal to the earliest bookable
		 * moment counts as too early.
		 */
		protected boolean checkTrainTime(String nowdatetime,String checkdatetime) {
			Calendar calNowDateTime = FieldRegular.StrToCalendar(nowdatetime.substring(0, 8), nowdatetime.substring(8, 12));
			Calendar calCheckDateTime = FieldRegular.StrToCalendar(checkdatetime.substring(0, 8), checkdatetime.substring(8, 12));
			if(calNowDateTime != null && calCheckDateTime != null){
				return calNowDateTime.before(calCheckDateTime) ;	
			}else{
				return false;
			}	
			
		}
		
		/**
		 * Checked only for round trips: the return must be later than one minute after the
		 * outbound. Example: outbound 10:00 and return 10:01 fails, since 10:01 is not before
		 * 10:01, while 10:02 passes. Unparseable input fails, and one-way always passes.
		 */
		protected boolean checkTrainTime(String godate,String gotime,String comedate,String cometime) {
			boolean bResult = true;
			if(rgTicketType.getiSelectItem() == 1){
				Calendar goDateTime = FieldRegular.StrToCalendar(godate, gotime);
				Calendar comeDateTime = FieldRegular.StrToCalendar(comedate, cometime);
				if(goDateTime != null && comeDateTime != null){
					goDateTime.add(Calendar.MINUTE, 1);
					bResult = goDateTime.before(comeDateTime) ;	
				}else{
					bResult = false;
				}	
			}
			
			return bResult;
		}
		
		/**
		 * True only when the return is strictly earlier than the outbound. Equal times or
		 * unparseable input give false, so the return wheels snap only when they are really
		 * earlier.
		 */
		protected boolean setComeWbl(String godate,String gotime,String comedate,String cometime){
			Calendar goDateTime = FieldRegular.StrToCalendar(godate, gotime);
			Calendar comeDateTime = FieldRegular.StrToCalendar(comedate, cometime);
			if(goDateTime != null && comeDateTime != null){
				return comeDateTime.before(goDateTime) ;	
			}else{
				return false;
			}
		}
		
		
		/**
		 * Converts a wheel index into the 1-based position of the same name in STATIONS. Example:
		 * if WLBSTATIONS[iStation + 1] equals STATIONS[4], the result is "5". When no name
		 * matches, it returns "2".
		 */
		protected String turnStationNum(int iStation){
			String Station = "2";
			for(int i=0; i<STATIONS.length; i++){
				if(STATIONS[i].equals(WLBSTATIONS[iStation+1])){
					Station = ""+(i+1);
				    break;
				}
			}
			return Station;
		}
		
		/**
		 * Rebuilds YEARS and DATES for the date wheels as a blank entry, today, the following days
		 * and a blank entry, validate + 2 in all. Example: validate 3 gives blank, today, today +
		 * 1, today + 2, blank. YEARS holds formatDate(cal, 8) for each day, and formatSendWlbDate
		 * combines it with the matching DATES entry.
		 */
		@SuppressLint("SimpleDateFormat")
		private void getWlbDateArray(){
			getSyncParameter();
			// cal is the shared calendar that is also passed to formatSendWlbDate; after the loop
			// it points at the last listed day.
			cal = Calendar.getInstance();
			int validate = getValiDate();
			YEARS = new String[validate+2];
			DATES = new String[validate+2];
			YEARS[0] = "";
			DATES[0] = "";
			YEARS[1] = FieldRegular.formatDate(cal , 8);
		
			// English dates use a US-locale MM/dd EEE pattern. Otherwise formatDate(cal, 9) is
			// followed by a weekday taken from DAYS.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd EEE", Locale.US);

			if(getString(R.string.language).equals("1")){
				DATES[1] = sdf.format(cal.getTime());
			}else{
				DATES[1] = FieldRegular.formatDate(cal , 9) +" 週"+DAYS[cal.get(Calendar.DAY_OF_WEEK)-1];
			}
			
			for(int i=2;i<(validate+2);i++){
				if(i==validate+1){
					YEARS[i] ="";
					DATES[i] = "";
				}else{
					cal.add(Calendar.DATE,1);
					YEARS[i] =  FieldRegular.formatDate(cal , 8);
					if(getString(R.string.language).equals("1")){
						DATES[i] = sdf.format(cal.getTime());
					}else{
						DATES[i] = FieldRegular.formatDate(cal , 9) +" 週"+DAYS[cal.get(Calendar.DAY_OF_WEEK)-1];
					}	
				}

			}

		}
		
		/**
		 * Starts from ConfInfo.valiDate. When mSpecialDate parses and the day after it is still
		 * ahead, it adds one for each day stepped forward from now until that point is reached.
		 * Example: a base of 28 with five steps needed lists 33 days.
		 */
		private int getValiDate(){
			int validateDays = ConfInfo.valiDate ;
			if( ! mSpecialDate.equals("")){
				Calendar specialCalendar = FieldRegular.StrToCalendar(mSpecialDate.replace("-", ""));
				if( specialCalendar != null){
					specialCalendar.add(Calendar.DATE, 1);
					Calendar todayCalendar = Calendar.getInstance();
					if( todayCalendar.before(specialCalendar) ){
						int dayInx = 0;
						while(todayCalendar.before(specialCalendar)){
							todayCalendar.add(Calendar.DATE, 1);
							dayInx++;
						}
						validateDays += dayInx;
					}
				}				
			}
			
			return validateDays;
		}

		/**
		 * Wires the departure wheel. onScroll keeps iStationStr and mStationStr on the row read as
		 * centred. When scrolling stops, the wheel snaps to that row, moving one step if it equals
		 * the arrival station. Clicks and selections make the same check against mStationEnd.
		 */
		private void setGoStationEvent(){
			wlbGoStation.setOnWlbScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					// On the isAndroid4 path the centre is read one row lower except at the two
					// ends. Example with a 12-entry array: a first row of 5 reads entry 7 as index
					// 6, and a first row of 9 (length - 3) reads entry 10, the last real one, as
					// index 9.
					if(isAndroid4){
							if ( firstVisibleItem == 0 && visibleItemCount == 3 ) {
								mStationStr =WLBSTATIONS[firstVisibleItem+1];
								iStationStr = firstVisibleItem;
							} else if ( firstVisibleItem == WLBSTATIONS.length-3 ) {
								mStationStr =WLBSTATIONS[firstVisibleItem+1];
								iStationStr = firstVisibleItem;
							} else {
								mStationStr =WLBSTATIONS[firstVisibleItem+2];
								iStationStr = firstVisibleItem+1;
							}
					}else{
						mStationStr =WLBSTATIONS[firstVisibleItem+1];
						iStationStr = firstVisibleItem;
					}

				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
						case OnScrollListener.SCROLL_STATE_IDLE:
								// length - 3 is the index of the last real station, so a clash
								// there moves up and any other clash moves down. With 12 entries,
								// a clash at index 9 selects 8, and a clash at index 4 selects 5.
								if(iStationStr==iStationEnd){
									if(iStationStr==WLBSTATIONS.length-3){
										wlbGoStation.setWlbSelection(iStationStr-1);
									}else{
										wlbGoStation.setWlbSelection(iStationStr+1);
									}
								}else{
									wlbGoStation.setWlbSelection(iStationStr);
								}
							break;
						// The start of a touch scroll also snaps to the recorded index; a fling is
						// left alone until it goes idle.
						case 1://SCROLL_STATE_TOUCH_SCROLL
								wlbGoStation.setWlbSelection(iStationStr);
							break;
						case 2://SCROLL_STATE_FLING
							break;
					}
				}
			});
			
			wlbGoStation.setOnWlbItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int id,long rowId) {
					// Here id is the array position, so the padding rows 0 and length - 1 are
					// ignored. setWlbSelectionFromTop(id - 1, 0) puts the row above at the top,
					// the same offset onScroll uses to read the centre. If the arrival is on the
					// clicked row, the departure moves down one row, or up when the arrival is the
					// last real station.
					if(id != 0 && id != WLBSTATIONS.length-1){
						if(WLBSTATIONS[id].equals(mStationEnd)){
							if(iStationEnd == WLBSTATIONS.length-3){
								wlbGoStation.setWlbSelection(id-1);
								wlbGoStation.setWlbSelectionFromTop(id-2, 0);
								mStationStr =WLBSTATIONS[id-1];
							}else{
								wlbGoStation.setWlbSelection(id+1);
								wlbGoStation.setWlbSelectionFromTop(id, 0);
								mStationStr =WLBSTATIONS[id+1];
							}
						}else{
							wlbGoStation.setWlbSelectionFromTop(id-1, 0);
							mStationStr =WLBSTATIONS[id];
						}
					}
				
				}
				
			});
			
			// Selections apply the same rule as clicks.
			wlbGoStation.setOnWlbItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != WLBSTATIONS.length-1){
						if(WLBSTATIONS[id].equals(mStationEnd)){
							if(iStationEnd == WLBSTATIONS.length-3){
								wlbGoStation.setWlbSelection(id-1);
								wlbGoStation.setWlbSelectionFromTop(id-2, 0);
								mStationStr =WLBSTATIONS[id-1];
							}else{
								wlbGoStation.setWlbSelection(id+1);
								wlbGoStation.setWlbSelectionFromTop(id, 0);
								mStationStr =WLBSTATIONS[id+1];
							}
						}else{
							wlbGoStation.setWlbSelectionFromTop(id-1, 0);
							mStationStr =WLBSTATIONS[id];
						}
					}
				
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
					
				}
				
			});
		}
		/**
		 * Mirror of setGoStationEvent for the arrival wheel, checked against the departure. Unlike
		 * the departure wheel, a fling also snaps to iStationEnd at once.
		 */
		private void setToStationEvent(){
			wlbToStation.setOnWlbScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if(isAndroid4){
							if ( firstVisibleItem == 0 && visibleItemCount == 3 ) {
								mStationEnd = WLBSTATIONS[firstVisibleItem+1];
								iStationEnd = firstVisibleItem;
							} else if ( firstVisibleItem == WLBSTATIONS.length-3 ) {
								mStationEnd = WLBSTATIONS[firstVisibleItem+1];
								iStationEnd = firstVisibleItem;
							} else {
								mStationEnd =WLBSTATIONS[firstVisibleItem+2];
								iStationEnd = firstVisibleItem+1;
							}
					}else{
						mStationEnd =WLBSTATIONS[firstVisibleItem+1];
						iStationEnd = firstVisibleItem;
					}
		
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
					case OnScrollListener.SCROLL_STATE_IDLE:
						
							if(iStationEnd==iStationStr){
								if(iStationEnd==WLBSTATIONS.length-3){
									wlbToStation.setWlbSelection(iStationEnd-1);
								}else{
									wlbToStation.setWlbSelection(iStationEnd+1);	
								}
							}else{
								wlbToStation.setWlbSelection(iStationEnd);	
							}
						
						break;
					case 1://SCROLL_STATE_TOUCH_SCROLL
						wlbToStation.setWlbSelection(iStationEnd);	
						break;
					case 2://SCROLL_STATE_FLING
						wlbToStation.setWlbSelection(iStationEnd);	
						break;
					}
				}
			});
			
			wlbToStation.setOnWlbItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != WLBSTATIONS.length-1){
						if(WLBSTATIONS[id].equals(mStationStr)){
							if(iStationStr == WLBSTATIONS.length-3){
								wlbToStation.setWlbSelection(id-1);
								wlbToStation.setWlbSelectionFromTop(id-2, 0);
								mStationEnd = WLBSTATIONS[id-1];
							}else{
								wlbToStation.setWlbSelection(id+1);
								wlbToStation.setWlbSelectionFromTop(id, 0);
								mStationEnd = WLBSTATIONS[id+1];
							}
						}else{
							wlbToStation.setWlbSelectionFromTop(id-1, 0);
							mStationEnd =WLBSTATIONS[id];
						}
					}
				}
				
			});
			
			wlbToStation.setOnWlbItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != WLBSTATIONS.length-1){
						if(WLBSTATIONS[id].equals(mStationStr)){
							if(iStationStr == WLBSTATIONS.length-3){
								wlbToStation.setWlbSelection(id-1);
								wlbToStation.setWlbSelectionFromTop(id-2, 0);
								mStationEnd = WLBSTATIONS[id-1];
							}else{
								wlbToStation.setWlbSelection(id+1);
								wlbToStation.setWlbSelectionFromTop(id, 0);
								mStationEnd = WLBSTATIONS[id+1];
							}
						}else{
							wlbToStation.setWlbSelectionFromTop(id-1, 0);
							mStationEnd =WLBSTATIONS[id];
						}
					}
				
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
					
				}
				
			});
		}
		/**
		 * The passenger wheels use the same centre-row rules as the station wheels but have no
		 * cross-check; count limits are enforced later by ok and query. A click or selection
		 * updates only the string, not iProfile0.
		 */
		private void setProfile0Event(){
			wlbProfile0.setOnWlbScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if(isAndroid4){
						if ( firstVisibleItem == 0 && visibleItemCount == 3 ) {
							mProfile0 = WLBTICCOUNT[firstVisibleItem+1];
							iProfile0 = firstVisibleItem;
						} else if ( firstVisibleItem == WLBTICCOUNT.length-3 ) {
							mProfile0 = WLBTICCOUNT[firstVisibleItem+1];
							iProfile0 = firstVisibleItem;
						} else {
							mProfile0 =WLBTICCOUNT[firstVisibleItem+2];
							iProfile0 = firstVisibleItem+1;
						}
					}else{
						mProfile0 =WLBTICCOUNT[firstVisibleItem+1];
						iProfile0 = firstVisibleItem;
					}
				
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
						case OnScrollListener.SCROLL_STATE_IDLE:
							wlbProfile0.setWlbSelection(iProfile0);
							break;
						case 1://SCROLL_STATE_TOUCH_SCROLL
							wlbProfile0.setWlbSelection(iProfile0);
							break;
						case 2://SCROLL_STATE_FLING
							break;
					}
				}
			});
			
			wlbProfile0.setOnWlbItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != WLBTICCOUNT.length-1){
						wlbProfile0.setWlbSelectionFromTop(id-1, 0);
						mProfile0 =WLBTICCOUNT[id];
					}
				}
				
			});
			
			wlbProfile0.setOnWlbItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != WLBTICCOUNT.length-1){
						mProfile0 =WLBTICCOUNT[id];
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
		}
		/**
		 * Same handling for the profile1 wheel, feeding mProfile1.
		 */
		private void setProfile1Event(){
			wlbProfile1.setOnWlbScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if(isAndroid4){
						if ( firstVisibleItem == 0 && visibleItemCount == 3 ) {
							mProfile1 = WLBTICCOUNT[firstVisibleItem+1];
							iProfile1 = firstVisibleItem;
						} else if ( firstVisibleItem == WLBTICCOUNT.length-3 ) {
							mProfile1 = WLBTICCOUNT[firstVisibleItem+1];
							iProfile1 = firstVisibleItem;
						} else {
							mProfile1 =WLBTICCOUNT[firstVisibleItem+2];
							iProfile1 = firstVisibleItem+1;
						}
					}else{
						mProfile1 =WLBTICCOUNT[firstVisibleItem+1];
						iProfile1 = firstVisibleItem;
					}

				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
						case OnScrollListener.SCROLL_STATE_IDLE:
							wlbProfile1.setWlbSelection(iProfile1);
							break;
						case 1://SCROLL_STATE_TOUCH_SCROLL
							wlbProfile1.setWlbSelection(iProfile1);
							break;
						case 2://SCROLL_STATE_FLING
							break;
					}
				}
			});
			
			wlbProfile1.setOnWlbItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != WLBTICCOUNT.length-1){
						wlbProfile1.setWlbSelectionFromTop(id-1, 0);
						mProfile1 =WLBTICCOUNT[id];
					}
				}
				
			});
			
			wlbProfile1.setOnWlbItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != WLBTICCOUNT.length-1){
						mProfile1 =WLBTICCOUNT[id];
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
		}
		/**
		 * Same handling for the profile3 wheel. mProfile3 also decides the ticket notice in
		 * checkGetTicketByPhone.
		 */
		private void setProfile3Event(){
			wlbProfile3.setOnWlbScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if(isAndroid4){
							if ( firstVisibleItem == 0 && visibleItemCount == 3 ) {
								mProfile3 = WLBTICCOUNT[firstVisibleItem+1];
								iProfile3 = firstVisibleItem;
							} else if ( firstVisibleItem == WLBTICCOUNT.length-3 ) {
								mProfile3 = WLBTICCOUNT[firstVisibleItem+1];
								iProfile3 = firstVisibleItem;
							} else {
								mProfile3 =WLBTICCOUNT[firstVisibleItem+2];
								iProfile3 = firstVisibleItem+1;
							}
					}else{
						mProfile3 =WLBTICCOUNT[firstVisibleItem+1];
						iProfile3 = firstVisibleItem;
					}	
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
						case OnScrollListener.SCROLL_STATE_IDLE:
							wlbProfile3.setWlbSelection(iProfile3);
							break;
						case 1://SCROLL_STATE_TOUCH_SCROLL
							wlbProfile3.setWlbSelection(iProfile3);
							break;
						case 2://SCROLL_STATE_FLING
							break;
					}
				}
			});
			
			wlbProfile3.setOnWlbItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != WLBTICCOUNT.length-1){
						wlbProfile3.setWlbSelectionFromTop(id-1, 0);
						mProfile3 =WLBTICCOUNT[id];
					}
				}
				
			});
			
			wlbProfile3.setOnWlbItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != WLBTICCOUNT.length-1){
						mProfile3 =WLBTICCOUNT[id];
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
		}
		/**
		 * Same handling for the profile7 wheel. mProfile7 also decides the ticket notice in
		 * checkGetTicketByPhone.
		 */
		private void setProfile7Event(){
			wlbProfile7.setOnWlbScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if(isAndroid4){
							if ( firstVisibleItem == 0 && visibleItemCount == 3 ) {
								mProfile7 = WLBTICCOUNT[firstVisibleItem+1];
								iProfile7 = firstVisibleItem;
							} else if ( firstVisibleItem == WLBTICCOUNT.length-3 ) {
								mProfile7 = WLBTICCOUNT[firstVisibleItem+1];
								iProfile7 = firstVisibleItem;
							} else {
								mProfile7 =WLBTICCOUNT[firstVisibleItem+2];
								iProfile7 = firstVisibleItem+1;
							}
					}else{
						mProfile7 =WLBTICCOUNT[firstVisibleItem+1];
						iProfile7 = firstVisibleItem;
					}	
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
						case OnScrollListener.SCROLL_STATE_IDLE:
							wlbProfile7.setWlbSelection(iProfile7);
							break;
						case 1://SCROLL_STATE_TOUCH_SCROLL
							wlbProfile7.setWlbSelection(iProfile7);
							break;
						case 2://SCROLL_STATE_FLING
							break;
					}
				}
			});
			
			wlbProfile7.setOnWlbItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != WLBTICCOUNT.length-1){
						wlbProfile7.setWlbSelectionFromTop(id-1, 0);
						mProfile7 =WLBTICCOUNT[id];
					}

				}
				
			});
			
			wlbProfile7.setOnWlbItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != WLBTICCOUNT.length-1){
						mProfile7 = WLBTICCOUNT[id];
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
		}
		
		/**
		 * onScroll turns the centred YEARS and DATES entries into mGoDate and mGodayofweek and
		 * records iGoDate. When scrolling stops, and on a click or selection, the date with the
		 * current hour and minute must be later than m1HourDateTime; otherwise setGoToDay resets
		 * to today's earliest time.
		 */
		private void setGoDateEvent(){
			wlbGoDate.setOnWlbScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if(isAndroid4){
							if ( firstVisibleItem == 0 && visibleItemCount == 3 ) {
								mGoDate = FieldRegular.formatSendWlbDate(cal, YEARS[firstVisibleItem+1], DATES[firstVisibleItem+1], getString(R.string.language));
								mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+1], getString(R.string.language));
								iGoDate = firstVisibleItem;
							} else if ( firstVisibleItem == DATES.length-3 ) {
								mGoDate = FieldRegular.formatSendWlbDate(cal, YEARS[firstVisibleItem+1], DATES[firstVisibleItem+1], getString(R.string.language));
								mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+1], getString(R.string.language));
								iGoDate = firstVisibleItem;
							} else {
								mGoDate = FieldRegular.formatSendWlbDate(cal, YEARS[firstVisibleItem+2], DATES[firstVisibleItem+2], getString(R.string.language));
								mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+2], getString(R.string.language));
								iGoDate = firstVisibleItem+1;
							}
					}else{
						mGoDate = FieldRegular.formatSendWlbDate(cal, YEARS[firstVisibleItem+1], DATES[firstVisibleItem+1], getString(R.string.language));
						mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+1], getString(R.string.language));
						iGoDate = firstVisibleItem;
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
						case OnScrollListener.SCROLL_STATE_IDLE:
							// mGoDate without its '-' followed by hour and minute gives the
							// date-then-time string that checkTrainTime splits at character 8.
							if(checkTrainTime(m1HourDateTime.substring(0, 12), mGoDate.replace("-", "")+mGoHour+mGoMinute)){
								wlbGoDate.setWlbSelection(iGoDate);
							}else{
								setGoToDay();
							}
							break;
						case 1://SCROLL_STATE_TOUCH_SCROLL
							wlbGoDate.setWlbSelection(iGoDate);
							break;
						case 2://SCROLL_STATE_FLING
							break;
					}
				}
			});
			
			wlbGoDate.setOnWlbItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
					// The clicked date is tested before mGoDate changes, so a rejected date never
					// reaches the field.
					if(id != 0 && id != DATES.length-1){
						if(checkTrainTime(m1HourDateTime.substring(0, 12), 
								FieldRegular.formatSendWlbDate(cal, YEARS[id], DATES[id], getString(R.string.language)).replace("-", "")+mGoHour+mGoMinute)){
							wlbGoDate.setWlbSelectionFromTop(id-1, 0);
							mGoDate = FieldRegular.formatSendWlbDate(cal, YEARS[id], DATES[id], getString(R.string.language));
							mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[id], getString(R.string.language));
						}else{
							setGoToDay();
						}
					}

				}
				
			});
			
			wlbGoDate.setOnWlbItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != DATES.length-1){
						if(checkTrainTime(m1HourDateTime.substring(0, 12), 
								FieldRegular.formatSendWlbDate(cal, YEARS[id], DATES[id], getString(R.string.language)).replace("-", "")+mGoHour+mGoMinute)){
							mGoDate = FieldRegular.formatSendWlbDate(cal, YEARS[id], DATES[id], getString(R.string.language));
							mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[id], getString(R.string.language));
						}else{
							setGoToDay();
						}
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
		}
		/**
		 * Same pattern for the hour. A click or selection is tested with the clicked HOURS entry
		 * before mGoHour changes.
		 */
		private void setGoHourEvent(){
			wlbGoHour.setOnWlbScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if(isAndroid4){
							if ( firstVisibleItem == 0 && visibleItemCount == 3 ) {
								mGoHour = HOURS[firstVisibleItem+1];
								iGoHour = firstVisibleItem;
							} else if ( firstVisibleItem == HOURS.length-3 ) {
								mGoHour = HOURS[firstVisibleItem+1];
								iGoHour = firstVisibleItem;
							} else {
								mGoHour = HOURS[firstVisibleItem+2];
								iGoHour = firstVisibleItem+1;
							}
					}else{
						mGoHour =HOURS[firstVisibleItem+1];
						iGoHour = firstVisibleItem;
					}

			}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
						case OnScrollListener.SCROLL_STATE_IDLE:
							if(checkTrainTime(m1HourDateTime.substring(0, 12), mGoDate.replace("-", "")+mGoHour+mGoMinute)){
								wlbGoHour.setWlbSelection(iGoHour);
							}else{
								setGoToDay();
							}
							break;
						case 1://SCROLL_STATE_TOUCH_SCROLL
							wlbGoHour.setWlbSelection(iGoHour);
							break;
						case 2://SCROLL_STATE_FLING
							break;
					}
				}
			});
			
			wlbGoHour.setOnWlbItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != HOURS.length-1){
						if(checkTrainTime(m1HourDateTime.substring(0, 12), mGoDate.replace("-", "")+""+HOURS[id]+mGoMinute)){
							wlbGoHour.setWlbSelectionFromTop(id-1, 0);
							mGoHour = HOURS[id];
						}else{
							setGoToDay();
						}
					}
				}
				
			});
			
			wlbGoHour.setOnWlbItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != HOURS.length-1){
						if(checkTrainTime(m1HourDateTime.substring(0, 12), mGoDate.replace("-", "")+""+HOURS[id]+mGoMinute)){
							mGoHour = HOURS[id];
						}else{
							setGoToDay();
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
		}
		/**
		 * Same pattern for the minute, tested with the clicked MINUTES entry before mGoMinute
		 * changes.
		 */
		private void setGoMinuteEvent(){
			wlbGoMinute.setOnWlbScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if(isAndroid4){
							if ( firstVisibleItem == 0 && visibleItemCount == 3 ) {
								mGoMinute = MINUTES[firstVisibleItem+1];
								iGoMinute = firstVisibleItem;
							} else if ( firstVisibleItem == MINUTES.length-3 ) {
								mGoMinute = MINUTES[firstVisibleItem+1];
								iGoMinute = firstVisibleItem;
							} else {
								mGoMinute = MINUTES[firstVisibleItem+2];
								iGoMinute = firstVisibleItem+1;
							}
					}else{
						mGoMinute =MINUTES[firstVisibleItem+1];
						iGoMinute = firstVisibleItem;
					}	
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
						case OnScrollListener.SCROLL_STATE_IDLE:
							if(checkTrainTime(m1HourDateTime.substring(0, 12), mGoDate.replace("-", "")+mGoHour+mGoMinute)){
								wlbGoMinute.setWlbSelection(iGoMinute);
							}else{
								setGoToDay();
							}
							break;
						case 1://SCROLL_STATE_TOUCH_SCROLL
							wlbGoMinute.setWlbSelection(iGoMinute);
							break;
						case 2://SCROLL_STATE_FLING
							break;
					}
				}
			});
			
			wlbGoMinute.setOnWlbItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != MINUTES.length-1){
						if(checkTrainTime(m1HourDateTime.substring(0, 12), mGoDate.replace("-", "")+mGoHour+MINUTES[id])){
							wlbGoMinute.setWlbSelectionFromTop(id-1, 0);
							mGoMinute = MINUTES[id];
						}else{
							setGoToDay();
						}
					}
				}
				
			});
			
			wlbGoMinute.setOnWlbItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != MINUTES.length-1){
						if(checkTrainTime(m1HourDateTime.substring(0, 12), mGoDate.replace("-", "")+mGoHour+MINUTES[id])){
							mGoMinute = MINUTES[id];
						}else{
							setGoToDay();
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
		}
		
		/**
		 * After each change, the return is compared with the current outbound fields; if it is
		 * earlier, setComeToGoDay moves all three return wheels to the outbound snapshot. Unlike
		 * the outbound wheels, there is no check against the earliest bookable time.
		 */
		private void setComeDateEvent(){
			wlbComeDate.setOnWlbScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {					
					if(isAndroid4){
							if ( firstVisibleItem == 0 && visibleItemCount == 3 ) {
								mBackDate = FieldRegular.formatSendWlbDate(cal, YEARS[firstVisibleItem+1], DATES[firstVisibleItem+1], getString(R.string.language));
								mBackdayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+1], getString(R.string.language));
								iBackDate = firstVisibleItem;
							} else if ( firstVisibleItem == DATES.length-3 ) {
								mBackDate = FieldRegular.formatSendWlbDate(cal, YEARS[firstVisibleItem+1], DATES[firstVisibleItem+1], getString(R.string.language));
								mBackdayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+1], getString(R.string.language));
								iBackDate = firstVisibleItem;
							} else {
								mBackDate = FieldRegular.formatSendWlbDate(cal, YEARS[firstVisibleItem+2], DATES[firstVisibleItem+2], getString(R.string.language));
								mBackdayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+2], getString(R.string.language));
								iBackDate = firstVisibleItem+1;
							}
					}else{
						mBackDate = FieldRegular.formatSendWlbDate(cal, YEARS[firstVisibleItem+1], DATES[firstVisibleItem+1], getString(R.string.language));
						mBackdayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+1], getString(R.string.language));
						iBackDate = firstVisibleItem;
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
						case OnScrollListener.SCROLL_STATE_IDLE:
							if (setComeWbl(mGoDate.replace("-", ""),mGoHour+""+mGoMinute,mBackDate.replace("-", ""),mBackHour+""+mBackMinute)) {
								setComeToGoDay();
							}else {
								wlbComeDate.setWlbSelection(iBackDate);
							}
							break;
						case 1://SCROLL_STATE_TOUCH_SCROLL
							if (setComeWbl(mGoDate.replace("-", ""),mGoHour+""+mGoMinute,mBackDate.replace("-", ""),mBackHour+""+mBackMinute)) {
								setComeToGoDay();
							}else {
								wlbComeDate.setWlbSelection(iBackDate);
							}
							
							break;
						case 2://SCROLL_STATE_FLING
							
							break;
					}
				}
			});
			
			wlbComeDate.setOnWlbItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != DATES.length-1){
						// The clicked date is tested before mBackDate is stored, so an earlier
						// return snaps back instead of being kept.
						if(setComeWbl(mGoDate.replace("-", ""),mGoHour+""+mGoMinute,FieldRegular.formatSendWlbDate(cal,YEARS[id] , DATES[id] ,getString(R.string.language)).replace("-", ""),mBackHour+""+mBackMinute)){
							setComeToGoDay();
						}else{
							wlbComeDate.setWlbSelectionFromTop(id-1, 0);
							mBackDate = FieldRegular.formatSendWlbDate(cal, YEARS[id], DATES[id], getString(R.string.language));
							mBackdayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[id], getString(R.string.language));
						}
					}

				}
				
			});
			
			wlbComeDate.setOnWlbItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != DATES.length-1){
						if(setComeWbl(mGoDate.replace("-", ""),mGoHour+""+mGoMinute,FieldRegular.formatSendWlbDate(cal,YEARS[id] , DATES[id] ,getString(R.string.language)).replace("-", ""),mBackHour+""+mBackMinute)){
							setComeToGoDay();
						}else{
							mBackDate = FieldRegular.formatSendWlbDate(cal, YEARS[id], DATES[id], getString(R.string.language));
							mBackdayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[id], getString(R.string.language));
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
		}
		/**
		 * Same rule for the return hour, tested with the clicked HOURS entry before mBackHour
		 * changes.
		 */
		private void setComeHourEvent(){
			wlbComeHour.setOnWlbScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if(isAndroid4){
							if ( firstVisibleItem == 0 && visibleItemCount == 3 ) {
								mBackHour = HOURS[firstVisibleItem+1];
								iBackHour = firstVisibleItem;
							} else if ( firstVisibleItem == HOURS.length-3 ) {
								mBackHour = HOURS[firstVisibleItem+1];
								iBackHour = firstVisibleItem;
							} else {
								mBackHour = HOURS[firstVisibleItem+2];
								iBackHour = firstVisibleItem+1;
							}
					}else{
						mBackHour =HOURS[firstVisibleItem+1];
						iBackHour = firstVisibleItem;
					}


				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
						case OnScrollListener.SCROLL_STATE_IDLE:
							if (setComeWbl(mGoDate.replace("-", ""),mGoHour+""+mGoMinute,mBackDate.replace("-", ""),mBackHour+""+mBackMinute)) {
								setComeToGoDay();
							}else {
								wlbComeHour.setWlbSelection(iBackHour);
							}
							break;
						case 1://SCROLL_STATE_TOUCH_SCROLL
							if (setComeWbl(mGoDate.replace("-", ""),mGoHour+""+mGoMinute,mBackDate.replace("-", ""),mBackHour+""+mBackMinute)) {
								setComeToGoDay();
							}else {
								wlbComeHour.setWlbSelection(iBackHour);
							}
							break;
						case 2://SCROLL_STATE_FLING
							break;
					}
				}
			});
			
			wlbComeHour.setOnWlbItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != HOURS.length-1){
						if(setComeWbl(mGoDate.replace("-", ""),mGoHour+""+mGoMinute,mBackDate.replace("-", ""),HOURS[id]+""+mBackMinute)){
							setComeToGoDay();
						}else{
							wlbComeHour.setWlbSelectionFromTop(id-1, 0);
							mBackHour = HOURS[id];
						}
					}
				}
				
			});
			
			wlbComeHour.setOnWlbItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != HOURS.length-1){
						if(setComeWbl(mGoDate.replace("-", ""),mGoHour+""+mGoMinute,mBackDate.replace("-", ""),HOURS[id]+""+mBackMinute)){
							setComeToGoDay();
						}else{
							mBackHour = HOURS[id];
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
		}
		/**
		 * Same rule for the return minute, tested with the clicked MINUTES entry before
		 * mBackMinute changes.
		 */
		private void setComeMinuteEvent(){
			wlbComeMinute.setOnWlbScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if(isAndroid4){
							if ( firstVisibleItem == 0 && visibleItemCount == 3 ) {
								mBackMinute = MINUTES[firstVisibleItem+1];
								iBackMinute = firstVisibleItem;
							} else if ( firstVisibleItem == MINUTES.length-3 ) {
								mBackMinute = MINUTES[firstVisibleItem+1];
								iBackMinute = firstVisibleItem;
							} else {
								mBackMinute = MINUTES[firstVisibleItem+2];
								iBackMinute = firstVisibleItem+1;
							}
					}else{
						mBackMinute =MINUTES[firstVisibleItem+1];
						iBackMinute = firstVisibleItem;
					}	
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
						case OnScrollListener.SCROLL_STATE_IDLE:
							if (setComeWbl(mGoDate.replace("-", ""),mGoHour+""+mGoMinute,mBackDate.replace("-", ""),mBackHour+""+mBackMinute)) {
								setComeToGoDay();
							}else {
								wlbComeMinute.setWlbSelection(iBackMinute);
							}
							break;
						case 1://SCROLL_STATE_TOUCH_SCROLL
							if (setComeWbl(mGoDate.replace("-", ""),mGoHour+""+mGoMinute,mBackDate.replace("-", ""),mBackHour+""+mBackMinute)) {
								setComeToGoDay();
							}else {
								wlbComeMinute.setWlbSelection(iBackMinute);
							}
							break;
						case 2://SCROLL_STATE_FLING
							break;
					}
				}
			});
			
			wlbComeMinute.setOnWlbItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != MINUTES.length-1){
						if(setComeWbl(mGoDate.replace("-", ""),mGoHour+""+mGoMinute,mBackDate.replace("-", ""),mBackHour+""+MINUTES[id])){
							setComeToGoDay();
						}else{
							wlbComeMinute.setWlbSelectionFromTop(id-1, 0);
							mBackMinute = MINUTES[id];
						}
					}
				}
				
			});
			
			wlbComeMinute.setOnWlbItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,int id, long rowId) {
					if(id != 0 && id != MINUTES.length-1){
						if(setComeWbl(mGoDate.replace("-", ""),mGoHour+""+mGoMinute,mBackDate.replace("-", ""),mBackHour+""+MINUTES[id])){
							setComeToGoDay();
						}else{
							mBackMinute = MINUTES[id];
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
		}
		/**
		 * Restores the stations that WriteFile saved as names. Each name becomes an index by
		 * finding it in WLBSTATIONS and subtracting one for the padding row. If either name is
		 * missing or absent from the trimmed list, both fall back to setDefaultStationl.
		 */
		private void readFiles(){
			String stationStr="",stationEnd="";
			SharedPreferences sp = context.getSharedPreferences(getString(R.string.config_sp_id), Context.MODE_PRIVATE);
			stationStr = sp.getString("I_STATION_STR", "");			
			stationEnd = sp.getString("I_STATION_END", "");
			if(stationStr.equals("") || stationEnd.equals("")){
				setDefaultStationl();
				return;
			}
			int i1=-1,i2=-1;
			for(int i=0; i<WLBSTATIONS.length; i++){
				if(stationStr.equals(WLBSTATIONS[i])){
					i1=i-1;
					break;
				}
			}
			for(int i=0; i<WLBSTATIONS.length; i++){
				if(stationEnd.equals(WLBSTATIONS[i])){
					i2=i-1;
					break;
				}
			}
			if(i1<0 || i2<0){
				setDefaultStationl();
				return;
			}
			iStationStr = i1;
			iStationEnd = i2;
			
		}
		/**
		 * Scans for the two default station names in either language; a name that is not present
		 * leaves its field at the current value.
		 */
		private void setDefaultStationl(){
			for(int i=0; i<WLBSTATIONS.length; i++){
				if(WLBSTATIONS[i].equals("台北") || WLBSTATIONS[i].equals("Taipei")){
					iStationStr = i-1;
				}else if(WLBSTATIONS[i].equals("左營") || WLBSTATIONS[i].equals("Zuoying")){
					iStationEnd = i-1;
				}
			}
		}
		/**
		 * Saves the chosen stations as names rather than indices, so readFiles finds them again
		 * even if a different set of stations has been removed. commit writes synchronously.
		 */
		private void WriteFile(int go , int to){
			
			SharedPreferences sp = context.getSharedPreferences(getString(R.string.config_sp_id), Context.MODE_PRIVATE);  
			SharedPreferences.Editor editor=sp.edit();
			editor.putString("I_STATION_STR",WLBSTATIONS[go+1]);
			editor.putString("I_STATION_END",WLBSTATIONS[to+1]);	
			editor.commit();
		}


	/**
	 * Form controls created in createmain and stacked by init.
	 */
	private CMPSetStationBtnWithArrow btnFromto;
	private CMPSetDateTimeBtnWithArrow btnGoDateTime;
	private CMPSetDateTimeBtnWithArrow btnBackDateTime;
	private CMPSetRadioGroup rgTicketType;
	private CMPSetRadioGroup rgCarClass;
	private CMPSetRadioGroup rgArea;
	private CMPSetPassengerBtnWithArrow btnPassenger;
	private TextView btnNotes;
		/**
		 * Ten slots, matching img1 to img10 in createMenuBar; init swaps MenuBarImgs for the
		 * English names when the language is "1".
		 */
		private int[] MenuBarImges = new int[10];
		private String[] MenuBarImgs = ImgsInfo.MenuBarImgs;
		/**
		 * Search state. createmain fills starting values, setData reads them back, and
		 * QueryTraining overwrites them and passes the object to the task and on to the result
		 * screen.
		 */
		private InquiryParam inquiryParam;
		private SimpleTask trainInquiry;
		/**
		 * Arrays loaded from resources in init, except DATES and YEARS, which getWlbDateArray
		 * builds. The wheel listeners treat the first and last entries as padding, which is why
		 * indices are offset by one.
		 */
		private String[] STATIONS;
		private String[] WLBSTATIONS;
		private String[] HOURS;
		private String[] MINUTES;
		private String[] YEARS;
		private String[] DATES;
		private String[] DAYS;
		private String[] WLBTICCOUNT;
		private Context context;
		boolean timeChanged = false;
		boolean timeScrolled = false;
		/**
		 * Earliest-time strings set by getGoTime and getComeTime and cleared after the setToday
		 * methods show them.
		 */
		public String goTodayDateTime = "";
		public String comeTodayDateTime = "";
		private SimpleTask paramupdate;
		/**
		 * Positive answers from this activity's dialogs, by id. 50 opens the app's details page,
		 * trying a market: URI first and a web address if starting it throws. 51 ends the wait in
		 * showMustUpdateDialog. 49 performs the navigation maintouch deferred. 3 runs the query
		 * after the ticket notice.
		 */
		@Override
		public void onDone(int id, Object param1, Object param2) {
			if(id == 50){
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
				    startActivity(intent);
				}catch(Exception e){
					Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
				    startActivity(intent);
				}
		    }else if(id == 51){
		    	// The flag is set before notify, so later 011 results skip the dialog. notify
		    	// wakes the thread blocked in showMustUpdateDialog, and quitting updateLooper ends
		    	// the helper thread's message loop.
		    	ConfInfo.bMustUpDateApp = true;
				synchronized (Lock) {
					
					Lock.notify();
				}
				if(updateLooper != null)
					updateLooper.quit();
		    }else if(id == 49){
		    	Intent intent = new Intent();
            	// Same mapping of menu ids to screens as in maintouch.
            	if(btnId ==1){
					intent.setClass(this, WelcomeForm.class);
				}else if(btnId ==2){
					intent.setClass(this, TrainInquiryForm.class);
				}else if(btnId ==3){
					intent.setClass(this, UnPaidGetListForm.class);
					Bundle bd = new Bundle();	
					bd.putInt( "iUnPaidGet", 0  ) ;
					intent.putExtras( bd ) ;
				}else if(btnId ==4){
					intent.setClass(this, PNRUpDateRefundListForm.class);
					Bundle bd = new Bundle();	
					bd.putInt( "iUpDateRefund", 0  ) ;
					intent.putExtras( bd ) ;
				}else{
					intent.setClass(this, OtherForm.class);
				}
            	startActivity(intent);
		    }else if(id == 3){
		    	QueryTraining();
		    }
		}
		
	@Override
	public void onCancel(int id) {

		// Cancelling the exit confirmation puts the highlight back on this screen's menu button.
		if(id == 49){
			mb.setImgDown(2);
		}
	}
	
	/**
	 * Starts the parameter sync task after a 010 result; onRun calls syncParameter for this id and
	 * onFinished stores the result.
	 */
	private void getParamupdate(InquiryParam param){
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this,TaskIdInfo.paramupdate, getString(R.string.paramupdateing),param);	
	}

	@Override
	public void onRun(String etcode) {
		
	}
	
	/**
	 * Runs the service call for a task id and returns the result object that onFinished later
	 * reads through the task's getResult. The client is built from the device id and the version
	 * values, which checkConfInfo fills first if they are empty. Unknown ids return null.
	 */
	@Override
	public Object onRun(int id, Object param) {
		SyncParameterResult syncParametergenResult = null;
		InquiryParam InqParam = (InquiryParam)param;
		checkConfInfo();
		ThsrServiceClient tclient = new ThsrServiceClient(InqParam.IMEI, ConfInfo.deviceType, ConfInfo.appVersion, ConfInfo.paramVersion);
		Object o;
		if(id==TaskIdInfo.trainInquiry){
			QueryTrainRequest querytrainreq = new QueryTrainRequest(); 
			querytrainreq.trainFrom = InqParam.getDeptStation();
			querytrainreq.trainTo = InqParam.getArrivalStation();
			querytrainreq.trainDate = InqParam.getGoDeptDate();
			// Only the outbound date and time are put in the request, with the time as HH:mm;
			// return fields stay in inquiryParam for the following screens.
			querytrainreq.deptDateTime = InqParam.getGoDeptDateHour()+":"+InqParam.getGoDeptDateMinute();
			querytrainreq.apNum = Integer.parseInt(InqParam.getProfile0());
			querytrainreq.cpNum = Integer.parseInt(InqParam.getProfile1());
			querytrainreq.spNum = Integer.parseInt(InqParam.getProfile3());
			querytrainreq.dpNum = Integer.parseInt(InqParam.getProfile7());
			querytrainreq.carriageCategory = InqParam.getCarClass();
			querytrainreq.onlyShowDiscount = InqParam.getSeachArea();
			o  = tclient.queryTrain(querytrainreq);
		}else if(id == TaskIdInfo.paramupdate){
			syncParametergenResult = tclient.syncParameter();
			o = syncParametergenResult;
		}else{ 
			o = null;
		}
		
		return o;
	}
	/**
	 * Fills ConfInfo.appVersion from the package manager when it is empty, and
	 * ConfInfo.paramVersion from the Parameter table when it is empty or "0.0".
	 */
	private void checkConfInfo(){
		if(ConfInfo.appVersion.equals("")){
			setAppVersion();
		}
		if(ConfInfo.paramVersion.equals("") || ConfInfo.paramVersion.equals("0.0") ){
			setParamVersion();
		}
	}
	/**
	 * If the package lookup throws, the trace is printed and appVersion keeps its previous value.
	 */
	private void setAppVersion()
	{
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
	 * Copies a non-empty ParameterVersion from the stored table; otherwise the current value
	 * stays.
	 */
	private void setParamVersion(){
		Parameter tbparameter = new Parameter(this);
		if( tbparameter.load() ){
			if (! tbparameter.ParameterVersion.equals("")){
				ConfInfo.paramVersion = tbparameter.ParameterVersion;
			}
		}
	}
	
	/**
	 * Called from init and onNewIntent, so a changed rule is picked up when the form is reused.
	 */
	private void getTicketRule(){
		Parameter tbparameter = new Parameter(this);
		if( tbparameter.load() ){
			if (! tbparameter.GetTicketRule.equals("")){
				mGetTicketRule = tbparameter.GetTicketRule;
			}
		}
	}


	/**
	 * For the train inquiry, a result failing checkCode, or a success code failing checkResult,
	 * shows the no-trains message. Codes 100 and 011 open TrainGoQueryResultForm, with 011 first
	 * showing the update prompt. 010 starts a parameter sync, 012 asks for an update through
	 * dialog 50, 110 means no trains, and other codes go through ResultCodeInfo.
	 */
	@Override
	public void onFinished(int id, Object param) {
		QueryTrainResult querytrainresult = null;
		InquiryParam inquiryParam;
		if(id == TaskIdInfo.trainInquiry    ){
			inquiryParam = (InquiryParam)param;
			querytrainresult = (QueryTrainResult)trainInquiry.getResult();
			// These two early returns restore bConn themselves, because returning skips the reset
			// at the end.
			if(! CheckResult.checkCode(querytrainresult)){
				showMsg("", getString(R.string.gonotrains));
				bConn = true;
				return;
			}else if(querytrainresult.resultCode.equals("100") ||querytrainresult.resultCode.equals("011")){
				if(! CheckResult.checkResult(querytrainresult)){
					showMsg("", getString(R.string.gonotrains));
					bConn = true;
					return;
				}else{
					if(querytrainresult.resultCode.equals("011")){
						showMustUpdateDialog();
					}
					// Parallel arrays: index i of each describes trains[i], and the result form
					// receives them under matching keys.
					String[] acmdCode      = new String[querytrainresult.trains.length];
					String[] arrivalDateTime = new String[querytrainresult.trains.length];
					String[] deptDateTime    = new String[querytrainresult.trains.length];
					String[] deptStation     = new String[querytrainresult.trains.length];
					String[] destStation     = new String[querytrainresult.trains.length];
					String[] peakOffpeakType    = new String[querytrainresult.trains.length];
					String[] roundTrip         = new String[querytrainresult.trains.length];
					String[] trainNumber       = new String[querytrainresult.trains.length];
					
					for (int i = 0; i < querytrainresult.trains.length; i++) {
						acmdCode[i]      = querytrainresult.trains[i].acmdCode;
						arrivalDateTime[i] = querytrainresult.trains[i].arrivalDateTime;
						deptDateTime[i]    = querytrainresult.trains[i].deptDateTime;
						deptStation[i]     = querytrainresult.trains[i].deptStation;
						destStation[i]     = querytrainresult.trains[i].destStation;
						peakOffpeakType[i]    = querytrainresult.trains[i].peakOffpeakType;
						roundTrip[i]         = querytrainresult.trains[i].roundTrip;
						trainNumber[i]       = querytrainresult.trains[i].trainNumber;
					}
					
					Intent intent = new Intent();
					intent.setClass(this, TrainGoQueryResultForm.class);
					Bundle bd = new Bundle();	
					bd.putStringArray( "acmdCode", acmdCode  ) ;
					bd.putStringArray( "arrivalDateTime", arrivalDateTime  ) ;
					bd.putStringArray( "deptDateTime", deptDateTime  ) ;
					bd.putStringArray( "deptStation", deptStation  ) ;
					bd.putStringArray( "destStation", destStation  ) ;
					bd.putStringArray( "peakOffpeakType", peakOffpeakType  ) ;
					bd.putStringArray( "roundTrip", roundTrip  ) ;
					bd.putStringArray( "trainNumber", trainNumber  ) ;
					intent.putExtras( bd ) ;
					// The InquiryParam travels as a separate extra; it is the same object the task
					// was started with.
					intent.putExtra("inquiryParam", inquiryParam);
					startActivity(intent);
				}
				
			}else if(querytrainresult.resultCode.equals("010")){
				getParamupdate(inquiryParam);
			}else if(querytrainresult.resultCode.equals("012")){
				showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
			}else if(querytrainresult.resultCode.equals("110")){
				showMsg("", getString(R.string.gonotrains));
			}else{
				MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,querytrainresult.resultCode);
				showMsg(msginfo.Title, msginfo.Msg);
			}
		}else if(id == TaskIdInfo.paramupdate){
			// A failed checkResult or any unknown code reports failure. 100 writes the parameters
			// through UpDateSyncParameter and reports whether that worked, and 102 reports a busy
			// system.
			SyncParameterResult syncParametergenResult = (SyncParameterResult)paramupdate.getResult();
			if(! CheckResult.checkResult(syncParametergenResult)){
				showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
				return;
			}else if(syncParametergenResult.resultCode.equals("100")){
				if( UpDateSyncParameter.upDateSyncParameter(this, syncParametergenResult) ){
					showMsg(getString(R.string.paramupdatesucctitle), getString(R.string.paramupdatesucc));
				}else{
					showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
				}
			}else if(syncParametergenResult.resultCode.equals("102")){
				showMsg(getString(R.string.pnrstatustitle020), getString(R.string.systembusy));
			}else{
				showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
			}
			
		}
		// Re-enables the search button for every path that did not return early.
		bConn = true;
	}
	
	/**
	 * Dialog id 0 with only an OK button; onDone and onCancel have no branch for id 0.
	 */
	private void showMsg(String title,String msg){
		new ShowMsgDialog(this,this,0,null,null,iDisplayWidth,0,title,msg,getString(R.string.ok),"");	
	}
	/**
	 * Only the second button is labelled, with OK; the id lets onDone react to it.
	 */
	private void showDoMsg(int dialogid,String title,String msg){
		new ShowMsgDialog(this,this,dialogid,null,null,iDisplayWidth,0,title,msg,"",getString(R.string.ok));	
	}

	
	/**
	 * Shows dialog 51 while ConfInfo.bMustUpDateApp is false and makes the calling thread wait
	 * until it is confirmed. The dialog is created on a new thread that prepares its own Looper,
	 * stores it in updateLooper and loops; onDone(51) sets the flag, notifies Lock and quits that
	 * loop. Only then does onFinished go on to open the result screen.
	 */
	private void showMustUpdateDialog(){
		if(!ConfInfo.bMustUpDateApp){
		    new Thread(){
		        @Override
		        public void run() {

		        	Looper.prepare();
		        	updateLooper = Looper.myLooper();
					showDoMsg(51,getString(R.string.plsupdatetitle),getString(R.string.plsupdatepropose));
		        	Looper.loop();
		        }
		    }.start();
			
			 // 等待使用者按下確定
			try {
				// Waiting requires holding the monitor, hence the synchronized block.
				synchronized (Lock) {
					Lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
		/**
		 * When the form comes back with a new intent, the ticket rule and menu bar state are
		 * refreshed and bShowExit is cleared, so menu navigation works without confirmation again.
		 */
		@Override 
		protected void onNewIntent(Intent intent){
			super.onNewIntent(intent);
			getTicketRule();
			mb.setIvNum(ConfInfo.rednum, Color.WHITE);
			mb.setMenuBtnSize(iDisplayWidth/5);
			mb.setImgDown(2);
			bShowExit = false;
		}
		/**
		 * Counts unseen notifications, closes the Notify before using the count, and shows the
		 * count on the menu bar.
		 */
		private void setMsgNum(){
			Notify notify = new Notify(this);
			int count = notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(count);
		}
		/**
		 * Each resume clears bShowExit, refreshes the unseen count and registers the receiver that
		 * onPause unregisters, so the two calls must stay paired. It requests GCM registration
		 * when AUTHORIZE_CODE is empty. When GcmService.isCloseApp is set, it returns to
		 * ThsrLoadForm with CLEAR_TOP and finishes this form.
		 */
		@Override
		public void onResume(){
			super.onResume();
			bShowExit = false;
			setMsgNum();
			registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
			SharedPreferences sp = getSharedPreferences(getString(R.string.config_sp_id), Context.MODE_PRIVATE);
			if(sp.getString("AUTHORIZE_CODE","").equals("")){
				GcmService gcm = new GcmService(context,getString(R.string.config_sp_id),this);
				gcm.getGCMRegId();
			}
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
		/**
		 * Refreshes the unseen count whenever a com.android.gcm broadcast arrives while the form
		 * is resumed.
		 */
		private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setMsgNum();
			}
		};
		/**
		 * Callback from GcmService. For a positive count it shows dialog 75, recounts unseen
		 * notifications and updates the menu number and both launcher badge helpers.
		 */
		@Override
		public void onNotify(int count) {
			if(count > 0){
    			new ShowMsgDialog(context,this,75,null,null,iDisplayWidth,0,"",getString(R.string.gcmnotify),getString(R.string.ok),"");
    			Notify notify = new Notify(this);
				int c = notify.getCountThatNOSeen();
				notify.close();
				mb.setMsgNum(c);
				BadgeSamsung badgeData =new BadgeSamsung(this, "com.ecom.thsrc");
				// The first helper is used only when isSupport is true; a recount of zero deletes
				// its badge instead of setting it.
				if(badgeData.isSupport()){
					if(c > 0){
						badgeData.setBadgeData(c);
					}else{
						badgeData.deleteBadgeData();
					}
				}
				BadgeSony.setBadge(this, c);
    		}
		}
}
