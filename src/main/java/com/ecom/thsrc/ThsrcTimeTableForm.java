/*
 * Lets the user pick departure and arrival stations and a departure date, hour and minute on
 * scroll wheels in a bottom popup, then looks up the next trains in a locally stored offline
 * timetable and opens the result screen with up to five of them. The wheel handlers write their
 * picks into shared index and text fields, which doQuery reads back; each index is stored as wheel
 * row minus one, because every list has a padding row before its first entry. Database and network
 * work runs as SimpleTask jobs that are dispatched by task id to onRun and then to onFinished,
 * where result codes decide the next step. When a query first finds no trains, the timetable is
 * downloaded and the query is run once more; a download can also start a parameter sync or an
 * update prompt.
 */
package com.ecom.thsrc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.android.database.OfflineTrainInfo;
import com.android.database.Parameter;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYtYmYb;
import com.android.info.ConfInfo;
import com.android.info.ResultCodeInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPSetDateTimeBtnWithArrow;
import com.android.ui.CMPSetStationBtnWithArrow;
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
import com.android.valueobj.TimeTableParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.OffilineScheduledTableResult;
import ecom.thsr.valueobject.SyncParameterResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements IDialogAction for dialog results (onDone, onCancel) and ITaskListener for task work
 * (onRun) and completion (onFinished). Fields such as cal, bConn, isAndroid4, iDisplayWidth and
 * linearlayout are inherited from the base activity.
 */
public class ThsrcTimeTableForm extends ActivityExYtYmYb implements IDialogAction, ITaskListener {

	/**
	 * Monitor that showMustUpdateDialog waits on until the must-update dialog is answered; onDone
	 * with dialog id 51 notifies it.
	 */
	private Object Lock = new Object();

	private CMPsubTitleBar subtitle;
	private CMPunderMsgBar undertitle;
	private CMPSetStationBtnWithArrow btnFromto;
	private CMPSetDateTimeBtnWithArrow btnGoDateTime;
	private PopupWindow mPopupWindow;
	private View down_popunwindwow;
	private CMPspinnerWheel wlbGoStation, wlbToStation;
	private CMPspinnerWheel wlbDate,
	                        wlbHour,
	                        wlbMinute;

	/**
	 * Wheel lists. In WLBSTATIONS, HOURS, MINUTES and DATES, stored index n shows entry n+1.
	 * STATIONS is never trimmed and is used only to turn a station name into its number. YEARS
	 * runs parallel to DATES.
	 */
	private String[] WLBSTATIONS,
                         DAYS,
                         STATIONS,
                         HOURS,
                         MINUTES,
                         YEARS,
                         DATES;
	private String mStationStr,mStationEnd;
	/**
	 * Selected stations as wheel row minus one, so iStationStr 0 shows WLBSTATIONS[1]. The
	 * matching names are compared in doQuery to reject a trip whose two ends are the same station.
	 */
	private int iStationStr,iStationEnd;
	private int iGoDate,iGoHour,iGoMinute;
	/**
	 * Snapshot taken in createDateWlb before the date wheels are rebuilt, so that the new wheels
	 * reopen on the previous pick.
	 */
	private int iLastGoDate,iLastGoHour,iLastGoMinute;
	/**
	 * Which main button opened the popup: 0 for stations and 1 for date and time. The popup's left
	 * and done buttons both branch on it.
	 */
	private int clickId = 0;

	/**
	 * Special booking date from the parameter table; while it is still ahead, getValiDate extends
	 * the date wheel to reach it.
	 */
	private String mSpecialDate = "";
	/**
	 * The default of 60 is replaced by getSyncParameter when the parameter table holds a value.
	 */
	private int iBookingLeadingMinute = 60;

	/**
	 * Text forms of the current and previous date and time picks. mGoDate is the formatted date
	 * sent to the query, and mGodayofweek is its weekday text.
	 */
	private String mGoDate="",
                       mGoHour="",
                       mGoMinute="",
                       mLastGoDate="",
                       mLastGoHour="",
                       mLastGoMinute="",
	                   mGodayofweek="",
	                   IMEI = "";

	/**
	 * Holds the default trip that createmain builds; setData reads it back to set the starting
	 * wheel positions.
	 */
	private InquiryParam inquiryParam;

	private LinearLayout stationslayout,dateTimeslayout,inLayout;

	/**
	 * A new task object is created for each run, and onFinished reads the result back through
	 * getResult on the same field.
	 */
	private SimpleTask querytimetable,paramupdate,downloads,downloadquery;

	/**
	 * Set once a download has been started because a query returned no trains. After that, an
	 * empty result goes to the result screen instead of starting another download, which stops an
	 * endless query and download loop.
	 */
	private boolean loadFlag = false;

	/**
	 * Builds the screen. Order matters here: the station list must be trimmed and HOURS, MINUTES
	 * and DAYS must be loaded before createmain, which reads them through getNowTime and the
	 * weekday lookup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

                // Uses the telephony device id as the client identifier and falls back to the
                // secure Android id when it is null or empty. The value goes into InquiryParam and
                // into every service call.
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                IMEI = tm.getDeviceId();
                if(IMEI == null || IMEI.equals("")){
            	IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }

		super.onCreate(savedInstanceState);

		setBtnStatus(true, true);
		setTitle(getString(R.string.querytimetable), 22, Color.WHITE);
		setLeftBtnText(getString(R.string.returns));
		setRightBtnText(getString(R.string.downloadtimetable));
		// The right title button downloads the offline timetable; the bottom bar button set below
		// runs the query.
		btnRight.setBtnOnClickListener(download);
		setText(getString(R.string.query), 18, Color.WHITE);

		setFormClass(this);
		setMenuBarAt(5);

		setBtnOnClickListener(query);
		inquiryParam = new InquiryParam(IMEI);

                //虛擬站名
		WLBSTATIONS = getResources().getStringArray(R.array.wlbstations);

		SharedPreferences  sp = getSharedPreferences(getString(R.string.config_sp_id), Context.MODE_PRIVATE);
		// A station flag of "0", or no flag at all, removes that station from the wheel list under
		// either of its two names, whichever language the list uses.
		if(sp.getString("NAK_STN","").equals("0") || sp.getString("NAK_STN","").equals("")){
			removeStation("南港","Nangang");
		}
		if(sp.getString("MIL_STN","").equals("0") || sp.getString("MIL_STN","").equals("")){
			removeStation("苗栗","Miaoli");
		}
		if(sp.getString("CHA_STN","").equals("0") || sp.getString("CHA_STN","").equals("")){
			removeStation("彰化","Changhua");
		}
		if(sp.getString("YUL_STN","").equals("0") || sp.getString("YUL_STN","").equals("")){
			removeStation("雲林","Yunlin");
		}

		//實際站名
		STATIONS = getResources().getStringArray(R.array.stations);
		// DAYS is indexed by Calendar.DAY_OF_WEEK minus one, so index 0 holds Sunday's label.
		DAYS = getResources().getStringArray(R.array.days);
		HOURS = getResources().getStringArray(R.array.hours);
		MINUTES = getResources().getStringArray(R.array.minutes);

		inLayout = new LinearLayout(this);
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0,0,0,0);
		svbg.setOrientation(LinearLayout.VERTICAL);

		LinearLayout tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 10, 0, 10);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		tdbg.setGravity(Gravity.CENTER);

		LinearLayout btnbg = new LinearLayout(this);
                btnbg.setPadding(10, 0, 0, 0);

		inLayout.setOrientation(LinearLayout.VERTICAL);
		inLayout.setGravity(Gravity.CENTER_VERTICAL);
		inLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,202));

		createmain();
		createsub();

		// setData has to run after both builders: it reads the defaults that createmain stored in
		// inquiryParam and turns the wheels that createsub created.
		setData();

		tdbg.addView(btnFromto,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		tdbg.addView(btnGoDateTime,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		sv.addView(tdbg);

		svbg.addView(sv,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

		linearlayout.addView(svbg,new LayoutParams(LayoutParams.FILL_PARENT,iDisplayHeight-110));


	}

	/**
	 * Replaces WLBSTATIONS with a copy one entry shorter that drops the first entry equal to
	 * either name; with no match the array stays as it is. For 14 entries and a match at index 3,
	 * entries 0..2 are copied unchanged and entries 4..13 move down to 3..12.
	 */
	private void removeStation(String cStr , String eStr){
		for(int i=0 ;i < WLBSTATIONS.length ;i++){
			if(WLBSTATIONS[i].equals(cStr) || WLBSTATIONS[i].equals(eStr)){
				String[] result = new String[WLBSTATIONS.length-1];

				System.arraycopy(WLBSTATIONS, 0, result, 0, i);

				if(WLBSTATIONS.length != i)
					System.arraycopy(WLBSTATIONS, i+1, result, i, WLBSTATIONS.length-1-i);

				WLBSTATIONS = result;

				break;
			}
		}
	}

	/**
	 * Copies the defaults from inquiryParam into the selection fields and turns the wheels to
	 * them. The +1 turns a stored index into its wheel row, and iGoDate is reset to 0, which is
	 * today. iGoHour and iGoMinute are not read from inquiryParam; they keep the values getNowTime
	 * last set.
	 */
	private void setData(){

		iStationStr = Integer.parseInt(inquiryParam.getDeptStation());
		iStationEnd = Integer.parseInt(inquiryParam.getArrivalStation());
		mStationStr = WLBSTATIONS[Integer.parseInt(inquiryParam.getDeptStation())+1];
		mStationEnd = WLBSTATIONS[Integer.parseInt(inquiryParam.getArrivalStation())+1];
		iGoDate = 0;
		mGoDate = inquiryParam.getGoDeptDate();
		mGoHour = inquiryParam.getGoDeptDateHour();
		mGoMinute = inquiryParam.getGoDeptDateMinute();
		mGodayofweek = inquiryParam.getGoDayofweek();

		wlbGoStation.setWlbSelection(iStationStr);
		wlbToStation.setWlbSelection(iStationEnd);
		wlbDate.setWlbSelection(iGoDate);
		wlbHour.setWlbSelection(iGoHour);
		wlbMinute.setWlbSelection(iGoMinute);
	}

	//call service
	private OnClickListener query = new OnClickListener() {

		@Override
		public void onClick(View v) {
			doQuery();
		}
	};

	//btn touch
	private OnTouchListener btntouch = new OnTouchListener() {

		// Makes the two main selectors behave like buttons. ACTION_DOWN shows the pressed
		// background, ACTION_UP restores it and opens the popup, and ACTION_CANCEL only restores
		// it. Returning true consumes the gesture, so the later UP event reaches this listener.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((LinearLayout)v).setBackgroundResource(R.drawable.search_bg2_down);
					break;
				case MotionEvent.ACTION_UP:
					((LinearLayout)v).setBackgroundResource(R.drawable.search_bg2);
					// The touched layout's id chooses the popup content and is kept in clickId, so
					// the popup buttons know which panel they act on.
					int uiId = ((LinearLayout)v).getId();
					clickId = uiId;
					undertitle.setTrVis(uiId);

					if(uiId == 0){
						subtitle.setBtnLeftText(getString(R.string.changestation));
						undertitle.setText(getString(R.string.fromstation),getString(R.string.tostation),16,Color.WHITE);
						stationslayout.setVisibility(View.VISIBLE);
						dateTimeslayout.setVisibility(View.GONE);
					}else if(uiId == 1){
						// The date wheel is rebuilt on every open, so its list starts at the
						// current day and uses the latest parameters while keeping the previous
						// pick.
						createDateWlb();
						subtitle.setBtnLeftText(getString(R.string.today));
						undertitle.setText(getString(R.string.godate),getString(R.string.gotime),16,Color.WHITE);
						stationslayout.setVisibility(View.GONE);
						dateTimeslayout.setVisibility(View.VISIBLE);
					}else if(uiId == 2){
						subtitle.setBtnLeftText(getString(R.string.today));
						undertitle.setText(getString(R.string.godate),getString(R.string.gotime),16,Color.WHITE);
						stationslayout.setVisibility(View.GONE);
						dateTimeslayout.setVisibility(View.VISIBLE);
					}else{
						subtitle.setBtnLeftText("");
						undertitle.setText(getString(R.string.profile0),getString(R.string.profile1),getString(R.string.profile3),
								   getString(R.string.profile7),16,Color.WHITE);
						stationslayout.setVisibility(View.GONE);
						dateTimeslayout.setVisibility(View.GONE);
					}
					mPopupWindow.showAtLocation(linearlayout,Gravity.BOTTOM,0,0);
					break;
				case MotionEvent.ACTION_CANCEL:
					((LinearLayout)v).setBackgroundResource(R.drawable.search_bg2);
					break;
			}
			return true;
		}
	};


	//SubTitle OK click
	private OnClickListener ok = new OnClickListener(){
		// Writes the popup choice into the main button text. Only ids 0 and 1 dismiss the popup;
		// for any other id it stays open. The date is shown with slashes in place of dashes, and
		// the time as hour:minute.
		@Override
		public void onClick(View v) {

			if(clickId == 0){
				mPopupWindow.dismiss();
				btnFromto.setSelectInfo(mStationStr,mStationEnd);
			}else if(clickId == 1){
				btnGoDateTime.setSelectInfo(mGoDate.replace("-", "/"),mGoHour + ":" + mGoMinute);
				mPopupWindow.dismiss();
			}
		}
	};


	//SubTitle button click
	private OnClickListener subleft = new OnClickListener(){

		// Left popup button. For stations it swaps departure and arrival, both index and name, and
		// turns both wheels. For date and time it resets to today and to the time getNowTime
		// computes.
		@Override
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
				getNowTime();
				wlbDate.setWlbSelection(0);
				wlbHour.setWlbSelection(iGoHour);
				wlbMinute.setWlbSelection(iGoMinute);
			}
		}
	};


	//下載時刻表按鈕
	private OnClickListener download = new OnClickListener(){

		// bConn is cleared before the download starts, so repeated taps cannot start overlapping
		// downloads. onFinished sets it back to true when any task ends.
		@Override
		public void onClick(View v) {
			if(bConn){
				bConn = false;
				doDownload();
			}
		}
	};


	//建立起訖站及出發日期時間按鈕
	private void createmain(){

		// Loads the stored parameters into fields and ConfInfo before the defaults are set up.
		getSyncParameter();

		getNowTime();
		// Sets the default trip by looking up names. Each match stores its wheel row minus one, so
		// WLBSTATIONS[iStationStr+1] is the matched entry. If a name is missing, its index keeps
		// the value it already had.
		for(int i=0;i<WLBSTATIONS.length;i++){
			if(WLBSTATIONS[i].equals("台北") || WLBSTATIONS[i].equals("Taipei")){
				iStationStr = i-1;
			}else if(WLBSTATIONS[i].equals("左營") || WLBSTATIONS[i].equals("Zuoying")){
				iStationEnd = i-1;
			}
		}

		inquiryParam.setDeptStation(iStationStr + "");
		inquiryParam.setArrivalStation(iStationEnd + "");
		// The outbound and return legs both start from the first eight characters of
		// m1HourDateTime and the current time indices. The weekday label comes from DAYS through
		// mDayOfWeek, which must be in the range 1..7.
		inquiryParam.setGoDeptDate(FieldRegular.formatDate(m1HourDateTime.substring(0,8),2));
		inquiryParam.setGoDeptDateHour(iGoHour + "");
		inquiryParam.setGoDeptDateMinute(iGoMinute + "");
		inquiryParam.setGoDayofweek("(" + DAYS[mDayOfWeek-1] + ")");
		inquiryParam.setBackDeptDate(FieldRegular.formatDate(m1HourDateTime.substring(0,8),2));
		inquiryParam.setBackDeptDateHour(iGoHour + "");
		inquiryParam.setBackDeptDateMinute(iGoMinute + "");
		inquiryParam.setBackDayofweek("(" + DAYS[mDayOfWeek-1] + ")");
		inquiryParam.setTicketType("0");
		inquiryParam.setCarClass("0");
		inquiryParam.setSeachArea("0");
		inquiryParam.setProfile0("1");
		inquiryParam.setProfile1("0");
		inquiryParam.setProfile3("0");
		inquiryParam.setProfile7("0");

		// Button ids 0 and 1 match the clickId values that the touch and popup handlers test.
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
		btnGoDateTime.setMainPadding(0, 0, 0, 5);
		btnGoDateTime.mainlayout.setOnTouchListener(btntouch);
		// Shows the raw current date and time from mNowDateTime, taking characters 0..8 as the
		// date and 8..12 as the time. This can differ from the rounded wheel time that getNowTime
		// picks.
		btnGoDateTime.setInfo(getString(R.string.godate),
				  FieldRegular.formatDate(mNowDateTime.substring(0,8),2).replace("-", "/"),
				  FieldRegular.formatDate(mNowDateTime.substring(8,12),5));
	}

	/**
	 * Builds the popup once. It holds the title bar, the column labels, the station wheels and the
	 * date and time wheels. Both wheel panels start hidden, and btntouch decides which one is
	 * shown.
	 */
	private void createsub(){

		down_popunwindwow = inLayout;
		// The last argument makes the popup focusable. In this code only the done handler
		// dismisses it.
		mPopupWindow = new  PopupWindow(down_popunwindwow, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setBackgroundDrawable(null);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setClippingEnabled(false);


		//選擇起始站、到達站
		wlbGoStation = new CMPspinnerWheel(this,WLBSTATIONS,"left");
		wlbToStation = new CMPspinnerWheel(this,WLBSTATIONS,"right");

		// Each station wheel takes half the screen width.
		wlbGoStation.setWlbLayoutParams(iDisplayWidth/2, 202);
		wlbGoStation.setWlbBackgroundResource(R.drawable.lwlbw);

		wlbToStation.setWlbLayoutParams(iDisplayWidth/2, 202);
		wlbToStation.setWlbBackgroundResource(R.drawable.rwlbw);

		setGoStationEvent();
		setToStationEvent();

		subtitle = new CMPsubTitleBar(this);
		subtitle.setBtnRightText(getString(R.string.donenospace));

		// subleft handles the swap or today button, and ok handles the done button.
		subtitle.setBtnOnClickListener(subleft,ok);

		stationslayout = new LinearLayout(this);
		stationslayout.setBackgroundColor(0xff363636);
		stationslayout.addView(wlbGoStation);
		stationslayout.addView(wlbToStation);
		stationslayout.setVisibility(View.GONE);

		undertitle = new CMPunderMsgBar(this);
		undertitle.setColTwoWidth(iDisplayWidth/2);
		undertitle.setColFourWidth(iDisplayWidth/4);
		inLayout.addView(subtitle);
		inLayout.addView(undertitle);
		inLayout.addView(stationslayout,new LayoutParams(LayoutParams.FILL_PARENT,202));


		//選擇起始日、起始時
		createDateWlb();

	}

	/**
	 * Replaces the date, hour and minute wheels with new ones. The current picks are copied to the
	 * iLast and mLast fields first, because getNowTime below overwrites iGoHour and iGoMinute; the
	 * new wheels are then set to the saved indices. The old panel is removed before the new one is
	 * added, so the popup holds only one date panel at a time.
	 */
	private void createDateWlb(){

		iLastGoDate = iGoDate;
		iLastGoHour = iGoHour;
		iLastGoMinute = iGoMinute;
		mLastGoDate = mGoDate;
		mLastGoHour = mGoHour;
		mLastGoMinute = mGoMinute;

		inLayout.removeView(dateTimeslayout);

		getWlbDateArray();

		wlbDate = new CMPspinnerWheel(this,DATES,"left");
		wlbHour = new CMPspinnerWheel(this,HOURS,"");
		wlbMinute = new CMPspinnerWheel(this,MINUTES,"right");

		// The widths add up to the screen width: half plus 5 for dates, a quarter minus 5 for
		// hours, and a quarter for minutes.
		wlbDate.setWlbLayoutParams(iDisplayWidth/2+5, 202);
		wlbDate.setWlbBackgroundResource(R.drawable.lwlbw);

		wlbHour.setWlbLayoutParams(iDisplayWidth/4-5, 202);
		wlbHour.setWlbBackgroundResource(R.drawable.cwlb);

		wlbMinute.setWlbLayoutParams(iDisplayWidth/4, 202);
		wlbMinute.setWlbBackgroundResource(R.drawable.rwlb);

		setDateEvent();
		setHourEvent();
		setMinuteEvent();

		getNowTime();

		dateTimeslayout = new LinearLayout(this);
		dateTimeslayout.setBackgroundColor(0xff363636);
		dateTimeslayout.addView(wlbDate);
		dateTimeslayout.addView(wlbHour);
		dateTimeslayout.addView(wlbMinute);
		dateTimeslayout.setVisibility(View.GONE);

		wlbDate.setWlbSelection(iLastGoDate);
		wlbHour.setWlbSelection(iLastGoHour);
		wlbMinute.setWlbSelection(iLastGoMinute);

		inLayout.addView(dateTimeslayout,new LayoutParams(LayoutParams.FILL_PARENT,202));
	}

	/**
	 * Builds the DATES labels and the parallel YEARS list, each with a blank first and last row.
	 * For validate 3, both arrays have 5 entries: index 1 is today, 2 and 3 are the next two days,
	 * and 4 is blank. Labels use a US month/day/weekday pattern when the language string is "1";
	 * otherwise they use FieldRegular format 9 plus a weekday from DAYS. The shared cal is left on
	 * the last listed day and is later passed to formatSendWlbDate.
	 */
	private void getWlbDateArray(){

		getSyncParameter();

		// A new calendar makes the list start at today.
		cal = Calendar.getInstance();
		int validate = getValiDate();

		YEARS = new String[validate+2];
		DATES = new String[validate+2];

		YEARS[0] = "";
		DATES[0] = "";
		YEARS[1] = FieldRegular.formatDate(cal,8);

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd EEE",Locale.US);
		if(getString(R.string.language).equals("1"))
			DATES[1] = sdf.format(cal.getTime());
		else
			DATES[1] = FieldRegular.formatDate(cal,9) + " 週" + DAYS[cal.get(Calendar.DAY_OF_WEEK)-1];

		for(int i=2;i<validate+2;i++){
			if(i == validate+1){
				YEARS[i] = "";
				DATES[i] = "";
			}else{
				cal.add(Calendar.DAY_OF_MONTH,1);

				YEARS[i] = FieldRegular.formatDate(cal,8);

				if(getString(R.string.language).equals("1"))
					DATES[i] = sdf.format(cal.getTime());
				else
					DATES[i] = FieldRegular.formatDate(cal,9) + " 週" + DAYS[cal.get(Calendar.DAY_OF_WEEK)-1];
			}
		}
	}

	/**
	 * Returns the number of selectable days: ConfInfo.valiDate, plus the days from now until the
	 * day after mSpecialDate while that date is still ahead. The loop adds one day to now until it
	 * is no longer before that limit. If the limit is 2.5 days away, the loop runs three times and
	 * adds 3.
	 */
	private int getValiDate(){

		int validateDays = ConfInfo.valiDate;
		//特殊訂票日期
		if(!mSpecialDate.equals("")){
			Calendar specialCalendar = FieldRegular.StrToCalendar(mSpecialDate.replace("-", ""));
			if(specialCalendar != null){
				// A null calendar leaves the count unchanged. The extra day pushes the counted
				// range one day past the special date.
				specialCalendar.add(Calendar.DATE, 1);
				Calendar todayCalendar = Calendar.getInstance();
				if (todayCalendar.before(specialCalendar)) {
					int dayInx = 0;
					while (todayCalendar.before(specialCalendar)) {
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
	 * Wires up the departure wheel. onScroll keeps the middle one of the three visible rows as the
	 * pick. When scrolling stops, the wheel snaps to that row; if the row equals the arrival
	 * station, the wheel moves one row on instead, or one row back at the last station. Taps and
	 * selections also update the station name.
	 */
	private void setGoStationEvent() {
		wlbGoStation.setOnWlbScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Real stations sit on rows 1..length-2, so stored index length-3 is the last
					// station and cannot move forward. With 14 entries, that is index 11.
					if(iStationStr == iStationEnd){
						if(iStationStr == WLBSTATIONS.length-3){
							wlbGoStation.setWlbSelection(iStationStr-1);
						}else{
							wlbGoStation.setWlbSelection(iStationStr+1);
						}
					}else{
						wlbGoStation.setWlbSelection(iStationStr);
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					wlbGoStation.setWlbSelection(iStationStr);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

				// Turns the first visible row into the middle, selected row. Outside Android 4 the
				// middle is always firstVisibleItem+1. On Android 4 the same rule holds at the top
				// (first row 0 with three visible) and at the bottom (first row length-3);
				// anywhere else the pick is firstVisibleItem+2.
				if(isAndroid4){
					if(firstVisibleItem == 0 && visibleItemCount == 3){
						mStationStr = WLBSTATIONS[firstVisibleItem+1];
						iStationStr = firstVisibleItem;
					}else{
						if(firstVisibleItem == WLBSTATIONS.length-3){
							mStationStr = WLBSTATIONS[firstVisibleItem+1];
							iStationStr = firstVisibleItem;
						}else{
							mStationStr = WLBSTATIONS[firstVisibleItem+2];
							iStationStr = firstVisibleItem + 1;
						}
					}
				}else{
					mStationStr = WLBSTATIONS[firstVisibleItem+1];
					iStationStr = firstVisibleItem;
				}
			}
		});


		wlbGoStation.setOnWlbItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {

				// Row 0 is padding and is ignored. Tapping the arrival station moves the pick one
				// row, backward when the arrival station is the last one, and scrolls the new pick
				// into the middle. Any other tap centres the tapped row through
				// setWlbSelectionFromTop(id-1).
				if(id != 0){
					if(WLBSTATIONS[id].equals(mStationEnd)){
						if(iStationEnd == WLBSTATIONS.length-3){
							wlbGoStation.setWlbSelection(id - 1);
							wlbGoStation.setWlbSelectionFromTop(id-2,0);
							mStationStr = WLBSTATIONS[id - 1];
						}else{
							wlbGoStation.setWlbSelection(id + 1);
							wlbGoStation.setWlbSelectionFromTop(id,0);
							mStationStr = WLBSTATIONS[id + 1];
						}
					}else{
						wlbGoStation.setWlbSelectionFromTop(id - 1,0);
						mStationStr = WLBSTATIONS[id];
					}
				}
			}
		});

		wlbGoStation.setOnWlbItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int id, long rowId) {
				// Ignores the leading padding row.
				if(id != 0){
					mStationStr = WLBSTATIONS[id];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Mirrors setGoStationEvent for the arrival wheel with the two station fields swapped, so
	 * neither wheel can rest on the other wheel's station.
	 */
	private void setToStationEvent(){
		wlbToStation.setOnWlbScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
							 int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					if(iStationEnd == iStationStr){
						if(iStationEnd == WLBSTATIONS.length-3){
							wlbToStation.setWlbSelection(iStationEnd-1);
						}else{
							wlbToStation.setWlbSelection(iStationEnd+1);
						}
					}else{
						wlbToStation.setWlbSelection(iStationEnd);
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					wlbToStation.setWlbSelection(iStationEnd);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					     int visibleItemCount, int totalItemCount) {

				if(isAndroid4){
					if(firstVisibleItem == 0 && visibleItemCount == 3){
						mStationEnd = WLBSTATIONS[firstVisibleItem+1];
						iStationEnd = firstVisibleItem;
					}else{
						if(firstVisibleItem == WLBSTATIONS.length-3){
							mStationEnd = WLBSTATIONS[firstVisibleItem+1];
							iStationEnd = firstVisibleItem;
						}else{
							mStationEnd = WLBSTATIONS[firstVisibleItem+2];
							iStationEnd = firstVisibleItem + 1;
						}
					}
				}else{
					mStationEnd = WLBSTATIONS[firstVisibleItem+1];
					iStationEnd = firstVisibleItem;
				}
			}
		});

		wlbToStation.setOnWlbItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {

				if(id != 0){
					if(WLBSTATIONS[id].equals(mStationStr)){
						if(iStationStr == WLBSTATIONS.length-3){
							wlbToStation.setWlbSelection(id - 1);
							wlbToStation.setWlbSelectionFromTop(id-2,0);
							mStationEnd = WLBSTATIONS[id - 1];
						}else{
							wlbToStation.setWlbSelection(id + 1);
							wlbToStation.setWlbSelectionFromTop(id,0);
							mStationEnd = WLBSTATIONS[id + 1];
						}
					}else{
						wlbToStation.setWlbSelectionFromTop(id - 1,0);
						mStationEnd = WLBSTATIONS[id];
					}
				}
			}
		});

		wlbToStation.setOnWlbItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int id, long rowId) {

				if(id != 0){
					mStationEnd = WLBSTATIONS[id];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}


	/**
	 * Date wheel handlers. Unlike the station wheels they have no conflict check. The scroll
	 * handler keeps iGoDate, mGoDate and mGodayofweek matched to the middle row, converting the
	 * label and its YEARS entry through FieldRegular for the current language.
	 */
	private void setDateEvent(){
		wlbDate.setOnWlbScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
							 int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					wlbDate.setWlbSelection(iGoDate);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					wlbDate.setWlbSelection(iGoDate);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					     int visibleItemCount, int totalItemCount) {

				if(isAndroid4){
					if(firstVisibleItem == 0 && visibleItemCount == 3){
						mGoDate = FieldRegular.formatSendWlbDate(cal,YEARS[firstVisibleItem+1],DATES[firstVisibleItem+1],
									 getString(R.string.language));
						mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+1],
									 getString(R.string.language));
						iGoDate = firstVisibleItem;
					}else{
						if(firstVisibleItem == DATES.length-3){
							mGoDate = FieldRegular.formatSendWlbDate(cal,YEARS[firstVisibleItem+1],DATES[firstVisibleItem+1],
										 getString(R.string.language));
							mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+1],
										 getString(R.string.language));
							iGoDate = firstVisibleItem;
						}else{
							mGoDate = FieldRegular.formatSendWlbDate(cal,YEARS[firstVisibleItem+2],DATES[firstVisibleItem+2],
										 getString(R.string.language));
							mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+2],
										 getString(R.string.language));
							iGoDate = firstVisibleItem + 1;
						}
					}
				}else{
					mGoDate = FieldRegular.formatSendWlbDate(cal,YEARS[firstVisibleItem+1],DATES[firstVisibleItem+1],
								 getString(R.string.language));
					mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[firstVisibleItem+1],
								 getString(R.string.language));
					iGoDate = firstVisibleItem;
				}
			}
		});

		wlbDate.setOnWlbItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {

				// Ignores both padding rows: row 0 and the blank last row.
				if(id != 0 && id != DATES.length -1){
					wlbDate.setWlbSelectionFromTop(id - 1,0);
					mGoDate = FieldRegular.formatSendWlbDate(cal,YEARS[id],DATES[id],
								 getString(R.string.language));
					mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[id],getString(R.string.language));
				}
			}
		});

		wlbDate.setOnWlbItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int id, long rowId) {

				if(id != 0 && id != DATES.length -1){
					mGoDate = FieldRegular.formatSendWlbDate(cal,YEARS[id],DATES[id],
								 getString(R.string.language));
					mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[id],getString(R.string.language));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Uses the same middle-row tracking for the hour wheel, storing the index in iGoHour and the
	 * label in mGoHour.
	 */
	private void setHourEvent(){
		wlbHour.setOnWlbScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					wlbHour.setWlbSelection(iGoHour);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					wlbHour.setWlbSelection(iGoHour);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

				if(isAndroid4){
					if(firstVisibleItem == 0 && visibleItemCount == 3){
						mGoHour = HOURS[firstVisibleItem+1];
						iGoHour = firstVisibleItem;
					}else{
						if(firstVisibleItem == HOURS.length-3){
							mGoHour = HOURS[firstVisibleItem+1];
							iGoHour = firstVisibleItem;
						}else{
							mGoHour = HOURS[firstVisibleItem+2];
							iGoHour = firstVisibleItem + 1;
						}
					}
				}else{
					mGoHour = HOURS[firstVisibleItem+1];
					iGoHour = firstVisibleItem;
				}
			}
		});

		wlbHour.setOnWlbItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {

				// Skips the padding rows at both ends of HOURS.
				if(id != 0 && id != HOURS.length -1){
					wlbHour.setWlbSelectionFromTop(id - 1,0);
					mGoHour = HOURS[id];
				}
			}
		});

		wlbHour.setOnWlbItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int id, long rowId) {

				if(id != 0 && id != HOURS.length -1){
					mGoHour = HOURS[id];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Uses the same middle-row tracking for the minute wheel, storing the index in iGoMinute and
	 * the label in mGoMinute.
	 */
	private void setMinuteEvent(){
		wlbMinute.setOnWlbScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
							 int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					wlbMinute.setWlbSelection(iGoMinute);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					wlbMinute.setWlbSelection(iGoMinute);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					     int visibleItemCount, int totalItemCount) {

				if(isAndroid4){
					if(firstVisibleItem == 0 && visibleItemCount == 3){
						mGoMinute = MINUTES[firstVisibleItem+1];
						iGoMinute = firstVisibleItem;
					}else{
						if(firstVisibleItem == MINUTES.length-3){
							mGoMinute = MINUTES[firstVisibleItem+1];
							iGoMinute = firstVisibleItem;
						}else{
							mGoMinute = MINUTES[firstVisibleItem+2];
							iGoMinute = firstVisibleItem + 1;
						}
					}
				}else{
					mGoMinute = MINUTES[firstVisibleItem+1];
					iGoMinute = firstVisibleItem;
				}
			}
		});

		wlbMinute.setOnWlbItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int id, long rowId) {

				// Skips the padding rows at both ends of MINUTES.
				if(id != 0 && id != MINUTES.length -1){
					wlbMinute.setWlbSelectionFromTop(id - 1,0);
					mGoMinute = MINUTES[id];
				}
			}
		});

		wlbMinute.setOnWlbItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int id, long rowId) {

				if(id != 0 && id != MINUTES.length -1){
					mGoMinute = MINUTES[id];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	//轉換站別
	protected String turnStationNum(int iStation) {
		// Returns, as text, the 1-based position in STATIONS of the wheel station at iStation.
		// Matching by name keeps the number tied to the full list even after removeStation has
		// shortened WLBSTATIONS; for example, a name found at STATIONS[4] gives "5". When no name
		// matches, the result is "2".
		String Station = "2";

		for(int i=0;i<STATIONS.length;i++){
			if(STATIONS[i].equals(WLBSTATIONS[iStation+1])){
				Station = (i+1) + "";
				break;
			}
		}
		return Station;
	}


	//傳送起始站、到達站、出發日期時間query db
	protected void doQuery() {

		// Equal station names are rejected with a message, and no query runs.
		if(mStationStr.equals(mStationEnd)){
			showMsg(getString(R.string.stationerrtitle),getString(R.string.stationerr));
		}else{
                        //call db
			String mDeptStation = turnStationNum(iStationStr);
			String mDArrivalStation = turnStationNum(iStationEnd);

			// The date, weekday, hour and minute are read again from the stored indices, with
			// index+1 as the shown row, so the query uses exactly what the wheels show.
			mGoDate = FieldRegular.formatSendWlbDate(cal,YEARS[iGoDate+1],DATES[iGoDate+1], getString(R.string.language));
			mGodayofweek = FieldRegular.formatSendWlbDateofWeek(DATES[iGoDate+1],getString(R.string.language));
			mGoHour = HOURS[iGoHour+1];
			mGoMinute = MINUTES[iGoMinute+1];

			TimeTableParam ttparam = new TimeTableParam();
			ttparam.setDeptStation(mDeptStation);
			ttparam.setArrivalStation(mDArrivalStation);
			ttparam.setDeptDate(mGoDate);
			ttparam.setDayofweek(mGodayofweek);
			ttparam.setDeptDateHour(mGoHour);
			ttparam.setDeptDateMinute(mGoMinute);

			// onRun fills this same TimeTableParam with the trains it finds, and onFinished then
			// chooses between the result screen and a download.
			querytimetable = new SimpleTask();
			querytimetable.setTaskRunner(this);
			querytimetable.runTask(this,TaskIdInfo.querytimetable, getString(R.string.querydbing), ttparam);
		}
	}


	//下載時刻表
	protected void doDownload(){

                // IMEI is the task parameter: onRun passes it to the service client, and
                // onFinished reuses it for a parameter sync.
                downloads = new SimpleTask();
		downloads.setTaskRunner(this);
		downloads.runTask(this, TaskIdInfo.downloads, getString(R.string.downloadtimetableing),IMEI);
	}

	protected void doDownloadQuery(){
		     // loadFlag is set before the task starts, so the query that follows this download
		     // goes to the result screen even if it is still empty.
		     loadFlag = true;

		     downloadquery = new SimpleTask();
		     downloadquery.setTaskRunner(this);
		     downloadquery.runTask(this, TaskIdInfo.downloadquery, getString(R.string.downloadtimetableing),IMEI);

	}

	/**
	 * Fetches the offline timetable from the service and stores it. Codes "100" and "011" are
	 * returned unchanged only if saveOfflineTrainInfo succeeds; a failed save returns an empty
	 * string, which onFinished passes to ResultCodeTurnMsg like any other unknown code. All other
	 * codes are returned as received.
	 */
	private String download(String imei){
		// Fills in any missing version fields first, because the client is constructed with them.
		checkConfInfo();

		ThsrServiceClient tclient = new ThsrServiceClient(imei,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);
		OffilineScheduledTableResult Offilineresult = tclient.getOffilineScheduledTimeTable();
		String resultCode=Offilineresult.resultCode;

		String iCode;
		if (!Offilineresult.resultCode.equals("100") && !Offilineresult.resultCode.equals("011")){
			iCode= Offilineresult.resultCode;
		}else{
			if (saveOfflineTrainInfo(Offilineresult)){
				iCode= "100";
			    if(Offilineresult.resultCode.equals("011"))
			        	iCode= "011";
			}else{
				iCode = "";
			}
		}
		return iCode;
	}

    //檢查變數(ConfInfo.appVersion,ConfInfo.paramVersion)
    private void checkConfInfo(){
    	// An empty app version is read from the package. A param version of "" or "0.0" counts as
    	// unset and is read from the parameter table.
    	if(ConfInfo.appVersion.equals(""))
    		setAppVersion();

    	if(ConfInfo.paramVersion.equals("") || ConfInfo.paramVersion.equals("0.0"))
    		setParamVersion();
    }

    //取得程式版號app versionName
    private void setAppVersion(){
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
		// If the package cannot be found, the version stays empty and the error is only printed.
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			ConfInfo.appVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
    }

    //取得參數版號
    private void setParamVersion(){
    	Parameter tbparameter = new Parameter(this);
		// An empty stored version leaves ConfInfo.paramVersion unchanged.
		if (tbparameter.load()){
			if(!tbparameter.ParameterVersion.equals(""))
				ConfInfo.paramVersion = tbparameter.ParameterVersion;
		}
    }

	/**
	 * Selects trains from the offline table for one date and direction. Direction is "1" when the
	 * departure number is lower than the arrival number, and "0" otherwise. Station columns are
	 * named StationNN with two digits, so station 7 becomes Station07 and station 12 stays
	 * Station12. A train qualifies when neither column holds "-" and both hold a time not before
	 * hour+minute, compared as text. Rows are ordered by departure time and return TrainNo and the
	 * two station times, which onRun reads by position.
	 */
	private Cursor queryTimeTable(TimeTableParam ttparam) {
		Cursor timetableresult;

        String startDate = ttparam.getDeptDate();
        String startTime = ttparam.getDeptDateHour() + ttparam.getDeptDateMinute();
        int startStation = Integer.parseInt(ttparam.getDeptStation());
        int endStation = Integer.parseInt(ttparam.getArrivalStation());
        String lineDir = (startStation < endStation)?"1":"0";

        String startName = (startStation < 10)?"Station0" + Integer.toString(startStation):"Station" + Integer.toString(startStation);
        String endName = (endStation < 10)?"Station0" + Integer.toString(endStation):"Station" + Integer.toString(endStation);

        String[] co = new String[]{"TrainNo",startName,endName};
        String Where = "DEPDate = '" + startDate + "' and LineDir='" + lineDir + "' and " +
                       startName + " >= '" + startTime + "' and " + startName + " <> '-' and " +
                       endName + " >= '" + startTime + "' and " + endName + " <> '-'";
        String Order = startName;

        OfflineTrainInfo tbOffline = new OfflineTrainInfo(this);
		timetableresult= tbOffline.select(co,Where,Order);
		tbOffline.select(co,"",Order).close();
        // The caller owns the returned cursor and must close it; onRun does so.
        return timetableresult;
	}

	/**
	 * Runs the work for each task id with the parameter passed to runTask. Both download ids run
	 * the same download. paramupdate asks the service for a parameter sync. querytimetable reads
	 * at most five trains and stores them on the TimeTableParam it received.
	 */
	@Override
	public Object onRun(int id, Object param) {

		Object result = null;

		if (id == TaskIdInfo.downloads) {
			String imei = (String)param;
			result = download(imei);

		}else if (id == TaskIdInfo.downloadquery) {
			String imei = (String)param;
			result = download(imei);

		}else if(id == TaskIdInfo.paramupdate){
                    	String imei = (String)param;
			checkConfInfo();

			ThsrServiceClient tclient = new ThsrServiceClient(imei,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);
			result = tclient.syncParameter();

		}else if (id == TaskIdInfo.querytimetable){
			TimeTableParam ttparam = (TimeTableParam)param;
			Cursor timetableresult = queryTimeTable(ttparam);

			int trainscount;
			String[] trainNumber = null ,deptStation = null , destStation = null;

			// Caps the list at five trains: a count of 3 keeps 3, and a count of 9 keeps 5.
			if(timetableresult.getCount() < 6)
				trainscount = timetableresult.getCount();
			else
				trainscount = 5;

			// With no rows, the three arrays stay null, which onFinished treats as no trains.
			if(trainscount > 0){

				deptStation = new String[trainscount];
				destStation = new String[trainscount];
				trainNumber = new String[trainscount];

				for(int i=0;i<trainscount;i++){
				    timetableresult.moveToPosition(i);
				    trainNumber[i] = timetableresult.getString(0);
				    deptStation[i] = timetableresult.getString(1);
				    destStation[i] = timetableresult.getString(2);
				}
			}

			// Closes the cursor once its rows have been copied.
			timetableresult.close();

			ttparam.setTrainNumbers(trainNumber);
			ttparam.setDeptStations(deptStation);
			ttparam.setDestStations(destStation);

			result = ttparam;
		}

		return result;
	}

	/**
	 * Handles a finished task. The two download branches share their code handling: "100" is
	 * success, "011" is success plus the must-update prompt, "010" starts a parameter sync, "012"
	 * shows the update dialog with id 50, and anything else shows a mapped message. Only
	 * downloadquery then runs the query again. A query with no trains triggers one download and
	 * retry, unless loadFlag shows this has already happened.
	 */
	@Override
	public void onFinished(int id, Object param) {

		// Re-enables the download button guard after every task.
		bConn = true;

		if(id == TaskIdInfo.downloads){
                     String imei = (String)param;
		     // The result code comes from the task itself, while param is read as the IMEI for a
		     // possible parameter sync.
		     String iCode = (String)downloads.getResult();

		     if(iCode.equals("100") || iCode.equals("011")){
		    	 	  if(iCode.equals("011")){
		    	 		  //必須要更新
		    	 		  showMustUpdateDialog();

		    	 	  }

		     }else if(iCode.equals("010")){
			    	 	  getParamupdate(imei);

		     }else if(iCode.equals("012")){   //版號過舊
		    		  showDoMsg(50,getString(R.string.plsupdatetitle),
		    		            getString(R.string.plsupdatenow));

		     }else{
		    	 	  MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this, iCode);
		    	 	  showMsg(msginfo.Title,msginfo.Msg);
		     }

		}else if(id == TaskIdInfo.downloadquery){
                     String imei = (String)param;
		     String iCode = (String)downloadquery.getResult();

		     if(iCode.equals("100") || iCode.equals("011")){
		    	 	  if(iCode.equals("011")){
		    	 		  //必須要更新
		    	 		  showMustUpdateDialog();
		    	 	  }
		    	 	  // Runs the query again now that the offline table has been refreshed.
		    	 	  // loadFlag is already true, so an empty answer this time goes to the result
		    	 	  // screen.
		    	 	  doQuery();

		     }else if(iCode.equals("010")){
			    	 	  getParamupdate(imei);
		     }else if(iCode.equals("012")){   //版號過舊
		    		  showDoMsg(50,getString(R.string.plsupdatetitle),
		    		            getString(R.string.plsupdatenow));

		     }else{
		    	 	  MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this, iCode);
		    	 	  showMsg(msginfo.Title,msginfo.Msg);
		     }

		}else if(id == TaskIdInfo.querytimetable){
			TimeTableParam ttparam = (TimeTableParam)param;

			// Null and empty train arrays lead to the same choice.
			if(ttparam.getTrainNumbers() != null){
		    	 	  if (ttparam.getTrainNumbers().length > 0){
					    toResultFrom(ttparam);
				  }else{
					  if (loadFlag){
						//無開始及結束站下一班車之資料
						  toResultFrom(ttparam);
					  }else{
						  doDownloadQuery();
					  }
				  }
			}else{
                              if (loadFlag){
					//無開始及結束站下一班車之資料
					  toResultFrom(ttparam);
				  }else{
					  doDownloadQuery();
				  }
			}

		}else if(id == TaskIdInfo.paramupdate){
                     // A failed CheckResult, a failed local update, and any code other than "100"
                     // or "102" all show the same failure message; "102" shows a busy message
                     // instead.
                     SyncParameterResult syncParametergenResult = (SyncParameterResult)paramupdate.getResult();

                     if (!CheckResult.checkResult(syncParametergenResult)){
                    	     showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));

                     }else if(syncParametergenResult.resultCode.equals("100")){
        	    	 if (UpDateSyncParameter.upDateSyncParameter(this,syncParametergenResult)){
        	    		 showMsg(getString(R.string.paramupdatesucctitle),getString(R.string.paramupdatesucc));
        	         }else{
        	             showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
        	         }

                     }else if(syncParametergenResult.resultCode.equals("102")){
                    	 	  showMsg(getString(R.string.pnrstatustitle020),getString(R.string.systembusy));

                     }else{
                    	 	  showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
                     }
		}
	}

	/**
	 * Opens the result screen with the three train arrays in a Bundle, where they are null if
	 * nothing matched, and the whole TimeTableParam as an extra. Passing this object to putExtra
	 * requires TimeTableParam to be Serializable or Parcelable.
	 */
	private void toResultFrom(TimeTableParam ttparam){
		Intent intent = new Intent();
		intent.setClass(this, ThsrcTimeTableResultForm.class);

		Bundle bd = new Bundle();
		bd.putStringArray("trainNumber", ttparam.getTrainNumbers());
		bd.putStringArray("deptStation", ttparam.getDeptStations());
		bd.putStringArray("destStation", ttparam.getDestStations());
		intent.putExtras(bd);

		intent.putExtra("ttparam", ttparam);

		startActivity(intent);
	}

	@Override
	public void onRun(String etcode) {

	}

	/**
	 * Dialog callback. Id 50 opens the app's store page and falls back to a web address for the
	 * same page if the first startActivity throws. Id 51 records that the must-update prompt was
	 * answered and wakes the thread waiting in showMustUpdateDialog.
	 */
	@Override
	public void onDone(int id, Object firstParam, Object secondParam) {

		if(id == 50){   //版號過舊
           try {
                   Intent intent = new Intent(Intent.ACTION_VIEW);
                   intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
                   startActivity(intent);
           }catch (Exception e) {
                   //手機上未安裝Google market，則利用瀏覽器連到google play
                   Intent intent  = new Intent(Intent.ACTION_VIEW);
                   intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
                   startActivity(intent);
           }

		}else if(id == 51){
			 // The flag is set before notify, so later calls to showMustUpdateDialog return at
			 // once instead of prompting again.
			 ConfInfo.bMustUpDateApp = true;
			 synchronized (Lock){
                             Lock.notify();
             }
		}
	}

	@Override
	public void onCancel(int id) {

	}

	/**
	 * Any exception from the insert becomes false, and the table is closed in every case.
	 */
	private boolean saveOfflineTrainInfo(OffilineScheduledTableResult offilineresult){
		OfflineTrainInfo tbOffline = new OfflineTrainInfo(this);
		try {
			return tbOffline.insertMultiRows(offilineresult);
		} catch (Exception e) {
			return false;
		}
		finally{
			tbOffline.close();
		}
	}

	/**
	 * Uses dialog id 0, with OK in the first button slot; onDone takes no action for id 0.
	 */
	private void showMsg(String title,String msg){
		 new ShowMsgDialog(this, this, 0, null, null, iDisplayWidth,
                                   0, title, msg, getString(R.string.ok),"");
	}

	/**
	 * Passes the caller's dialog id so that onDone can act on it, with OK in the second button
	 * slot.
	 */
	private void showDoMsg(int dialogid,String title,String msg){
		 new ShowMsgDialog(this, this, dialogid, null, null, iDisplayWidth,
                                   0,title, msg, "", getString(R.string.ok));
	}

	/**
	 * Does nothing once ConfInfo.bMustUpDateApp is set. Otherwise the prompt is built on a new
	 * thread that prepares its own Looper, and the calling thread blocks in Lock.wait until
	 * onDone(51) calls notify. An interrupt just ends the wait.
	 */
	private void showMustUpdateDialog(){

                if (!ConfInfo.bMustUpDateApp){

                	     Thread t=new Thread(){
	                		 public void run(){
	                			 Looper.prepare();

	                             showDoMsg(51,getString(R.string.plsupdatetitle),
	                             		getString(R.string.plsupdatepropose));

	                             Looper.loop();
	                		 }
	                	 };
	                 t.start();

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
	 * Starts the parameter sync; the paramupdate branch of onFinished applies the result.
	 */
	private void getParamupdate(String imei){

                paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing),imei);
	}

	/**
	 * When the table loads, copies stored parameters into fields: booking lead minutes, the
	 * special date and ConfInfo.valiDate. A null or empty value keeps the current one. Non-numeric
	 * text in the numeric fields makes Integer.parseInt throw NumberFormatException.
	 */
	private void getSyncParameter(){

                Parameter tbparameter = new Parameter(this);
        		if (tbparameter.load()){
        			if(tbparameter.BookingLeadingMinute != null && !tbparameter.BookingLeadingMinute.equals("")){
        				iBookingLeadingMinute = Integer.parseInt(tbparameter.BookingLeadingMinute);
        			}

        			if(tbparameter.SpecialDate != null && !tbparameter.SpecialDate.equals(""))
        				mSpecialDate= tbparameter.SpecialDate;

                    if(tbparameter.EarlyBirdLeadingDay!= null && !tbparameter.EarlyBirdLeadingDay.equals(""))
                    	ConfInfo.valiDate = Integer.parseInt(tbparameter.EarlyBirdLeadingDay);

        		}
	}

	/**
	 * Sets iGoHour and iGoMinute to the wheel indices nearest the current time, and stores the
	 * time text in mNowDateTime, whose characters 8..10 are read as the hour and 10..12 as the
	 * minute. For hours 6 to 23, the hour index is found by matching its text in HOURS. Outside
	 * that range, the pick is hour index 0 with minute index 3.
	 */
	private void getNowTime(){

		int iHour = 0;
		int iMinute = 0;

                // This local cal shadows the inherited cal field, so the date wheel's calendar is
                // left untouched.
                Calendar cal = Calendar.getInstance();
                mNowDateTime = FieldRegular.formatDate(cal,6);

		if(Integer.parseInt(mNowDateTime.substring(8,10)) >= 6 && Integer.parseInt(mNowDateTime.substring(8,10)) <= 23){

			for(int i=0;i<HOURS.length;i++){
				if(mNowDateTime.substring(8,10).equals(HOURS[i])){
					iHour = i - 1;
				}
			}
			// In the minute search an exact match wins; otherwise the minute is rounded up to the
			// next listed value. If rows i+1 and i+2 held, say, 00 and 15, a minute of 07 would
			// fall strictly between them and give index i+1, which shows the later entry. A minute
			// that matches nothing and fits no gap falls back to index 0.
			for(int i=0;i<MINUTES.length;i++){
				if(mNowDateTime.substring(10,12).equals(MINUTES[i])){
					iMinute = i - 1;
					break;
				}else{

					// After minute 50 the selection rolls to the next hour at minute index 0,
					// unless the current hour is the last one listed, which keeps its last minute.
					if(Integer.parseInt(mNowDateTime.substring(10,12)) > 50){
						if(iHour < HOURS.length-3){
							iMinute = 0;
							iHour += 1;
						}else{
							iMinute = MINUTES.length-3;
						}
						break;
					}

					// i stops at length-3, which keeps MINUTES[i+2] in range.
					if(i< MINUTES.length-2){
						if(Integer.parseInt(mNowDateTime.substring(10,12)) > Integer.parseInt(MINUTES[i+1]) &&
						   Integer.parseInt(mNowDateTime.substring(10,12)) < Integer.parseInt(MINUTES[i+2])){
							iMinute = i + 1;
							break;
						}
						iMinute = 0;
					}
				}
			}
		}else{
			//還沒6點設成6點
			iHour = 0;
			iMinute = 3;
		}
		// Callers read the result from these fields; subleft and setData then turn the wheels to
		// match.
		iGoHour = iHour;
		iGoMinute = iMinute;
	}
}
