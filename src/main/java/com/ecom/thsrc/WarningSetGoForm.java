/*
 * Activity screen that lets the user switch a departure reminder on or off for a booked train and
 * choose how many hours ahead it fires. onCreate reads the booking and existing reminder data from
 * the launching intent, builds a two-wheel picker inside a bottom popup, and preselects a lead
 * time from the stored reminder minutes or the inherited GoTime value. Toggling the on/off pair or
 * confirming the picker deletes the current calendar events and, when on, inserts new ones through
 * CalendarEvent, writing the new event IDs and minutes back to the Ticketing rows. The back button
 * returns the current event IDs and reminder minutes to the caller as the activity result.
 */
package com.ecom.thsrc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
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
import android.widget.TextView;

import com.android.database.Ticketing;
import com.android.ex.ActivityExYtYmYtb;
import com.android.info.ImgsInfo;
import com.android.ui.CMPSetWarningRadioGroup;
import com.android.ui.CMPSetWarningTimeBtnWithArrow;
import com.android.ui.CMPspinnerWheel;
import com.android.ui.CMPsubTitleLtextBar;
import com.android.util.CalendarEvent;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;

import java.util.Calendar;

public class WarningSetGoForm extends ActivityExYtYmYtb implements IDialogAction {
	
	private LinearLayout inLayout;//插入年月日小時窗口裏的所有物件
	private PopupWindow mPopupWindow;//插入小時對話窗

	/**
	 * Row holding the two wheels; hidden until the lead-time button (ID 33) is released, then
	 * shown inside the popup.
	 */
	private LinearLayout goTimelayout;

	private View down_popunwindwow;
	private CMPsubTitleLtextBar subtitle;//插入標題列
	
	private CMPSetWarningTimeBtnWithArrow btnGoWarningTime;
	private TextView btnNotes;

	private CMPspinnerWheel wlbGoHoursUnit;
	private CMPspinnerWheel wlbGoHours;
	
	/**
	 * Wheel contents; both have a blank pad at index 0, and WLBHOURS also at its end, so the first
	 * and last real values can sit in the middle row of the wheel.
	 */
	private String[] WLBHOURSUNIT;
	private String[] WLBHOURS;
	
	/**
	 * Text and index of the wheel rows, kept current by the scroll and click listeners; iGoHours
	 * is the index of the top visible row, so the chosen lead time in hours is iGoHours+1.
	 */
	private String mGoHoursUnit;
	private String mGoHours;
	private int iGoHoursUnit;
	private int iGoHours;
	
	/**
	 * View ID recorded on the last release of the lead-time button; the popup's done button acts
	 * only when it is 33.
	 */
	private int clickId=0;
	
	private int[] RGImges = new int[ImgsInfo.RGImgs.length];
	private String[] RGImgs = ImgsInfo.RGImgs;
	private int rglw = 0;
	private int rglo = 0;
	private int rglb = 0;
	private int rgrw = 0;
	private int rgro = 0;
	private int rgrb = 0;
	
	private CMPSetWarningRadioGroup rgGoWarning;
	
	/**
	 * Filled from TelephonyManager in onCreate, falling back to Settings.Secure.ANDROID_ID when
	 * the device ID is null or empty.
	 */
	private String IMEI = "";
	private String actionDate = "";
	private String pnr = "";
	/**
	 * "1" marks a round trip, so the return leg's event is created and deleted as well.
	 */
	private String roundTrip="";
	private String goTrainNo="";
	private String comeTrainNo="";
	/**
	 * Calendar event IDs kept as strings, "0" meaning no event; they are parsed with
	 * Integer.parseInt in DeleteCal and replaced by UpTicketCalID whenever an event is written or
	 * cleared.
	 */
	private String goCalEventId="";
	private String comeCalEventId="";
	private String calTitle="";
	private String calGoContext="";
	private String calGoDatetime="";
	private String calGoArrivalDatetime="";
	private String calComeContext="";
	private String calComeDatetime="";
	private String calComeArrivalDatetime="";
	/**
	 * Largest selectable lead time in hours, passed in by the caller; it sets the hour wheel
	 * length and caps every preselected value.
	 */
	private int sHours = 0;
	/**
	 * Reminder lead times in minutes for each leg, 0 when no reminder is set; toMins overwrites
	 * GoCalEventMins with each newly chosen value.
	 */
	private int GoCalEventMins = 0;
	private int ComeCalEventMins = 0;
	private int iMenuBar = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		IMEI = tm.getDeviceId();
		if (IMEI==null || IMEI.equals(""))
			IMEI = Secure.getString(getContentResolver(), Secure.ANDROID_ID);  
		
		
		super.onCreate(savedInstanceState);
		
		setBtnStatus(true, false);
		
		// When the language resource reads "1", the title gets three full-width spaces in front of
		// it.
		if (getString(R.string.language).equals("1"))
			setTitle("　　　" + getString(R.string.warningset), 22, Color.WHITE);
		else
			setTitle(getString(R.string.warningset), 22, Color.WHITE);
		setLeftBtnText(getString(R.string.ticket_details_title));
		this.setFormClass(this);
		this.setLeftBtnOnClickListener(done);
		
		// getExtras returns null when the intent carries no extras, so the caller must always pass
		// this bundle; string extras left out come back as null.
		Bundle bd = getIntent().getExtras();
		
		iMenuBar = bd.getInt("iMenuBar");
		actionDate = bd.getString("actionDate");
		pnr = bd.getString("pnr");
		roundTrip = bd.getString("roundTrip");		
		goTrainNo = bd.getString("goTrainNo");
		comeTrainNo = bd.getString("comeTrainNo");		
		goCalEventId = bd.getString("goCalEventId");
		comeCalEventId = bd.getString("comeCalEventId");
		GoCalEventMins = bd.getInt("GoCalEventMins");
		ComeCalEventMins = bd.getInt("ComeCalEventMins");
		calTitle = bd.getString("calTitle");
		calGoContext =  bd.getString("calGoContext");
		calGoDatetime =  bd.getString("calGoDatetime");
		calGoArrivalDatetime =  bd.getString("calGoArrivalDatetime");		
		calComeContext =  bd.getString("calComeContext");
		calComeDatetime =  bd.getString("calComeDatetime");
		calComeArrivalDatetime =  bd.getString("calComeArrivalDatetime");
		sHours = bd.getInt("sHours");

		setMenuBarAt(iMenuBar);
		
		WLBHOURSUNIT = getResources().getStringArray(R.array.waringhoursunit);

		WLBHOURS = getHourArray();
		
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
		// The popup content is 202 pixels high, matching the wheel height set in createGoWlb.
		inLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,202));
		
		// Order matters: createmain builds the on/off pair and the lead-time button, createsub
		// builds the popup and the wheels, and setData needs both the button and the wheels to
		// preselect a value.
		createmain();
		createsub();
		setData();
		
		tdbg.addView(rgGoWarning, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tdbg.addView(btnGoWarningTime, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));		
		tdbg.addView(btnNotes, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		sv.addView(tdbg);
		
		svbg.addView(sv, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		linearlayout.addView(svbg, new LayoutParams(
				LayoutParams.FILL_PARENT, iDisplayHeight-110));
				
	}
	
	/**
	 * Builds sHours+2 entries, a blank at each end and "1" to sHours between them; for sHours 3
	 * the array is "", "1", "2", "3", "". With sHours 0 it holds only the two blanks.
	 */
	private String[] getHourArray(){
		int wblLength=sHours+2;
		String[] hour=new String[wblLength];
		hour[0]="";
		for (int i = 1; i < wblLength-1; i++) 
        {
			hour[i] ="" + i;
		}
		hour[wblLength-1]="";
		return hour;
	}//end of getHourArray()
	
	private void setData()
	{
		// The unit wheel starts on its first row; the hour index comes from getSelect.
		iGoHoursUnit = 0;	
		iGoHours = getSelect();
		
		mGoHoursUnit = WLBHOURSUNIT[iGoHoursUnit];
		mGoHours = WLBHOURS[iGoHours];
		
		// An index that would put the middle row past the last real hour is pulled back to
		// sHours-1, so the wheel shows sHours in the middle. Example: sHours 2 and getSelect 2
		// give iGoHours 1 and a label of "2" plus the unit text at index 1; getSelect 1 with
		// sHours 5 gives a label of "2".
		if((iGoHours+1)>sHours)
		{
			iGoHours = sHours-1;
			btnGoWarningTime.setInfo(getString(R.string.gowarningtime), WLBHOURS[sHours]+ " " + WLBHOURSUNIT[1]);
		}else
			btnGoWarningTime.setInfo(getString(R.string.gowarningtime), WLBHOURS[iGoHours+1]+ " " + WLBHOURSUNIT[1]);
		
		// The selection sets the top visible row, so the row after it, the value shown in the
		// label, sits in the middle.
		wlbGoHoursUnit.setWlbSelection(iGoHoursUnit);
		wlbGoHours.setWlbSelection(iGoHours);
	}
	/**
	 * Picks the hour wheel's top-row index. While either leg's reminder time is still ahead,
	 * stored minutes win: 120 minutes give 120/60-1 = 1, which the wheel shows as 2 hours, and a
	 * result of sHours or more becomes sHours and is clamped later by setData. Otherwise, or when
	 * both minute values are 0, the inherited GoTime is used, -1 meaning index 0, capped at
	 * sHours.
	 */
	private int getSelect(){
		
		int selected = 0;
		
		if(getGoWarningDateTime() || getComeWarningDateTime())
		{
			if(GoCalEventMins!=0)
			{				
				if(sHours>(GoCalEventMins/60-1))
					selected = GoCalEventMins/60-1;
				else
					selected = sHours;
			}else if(ComeCalEventMins!=0)
			{					
				if(sHours>(ComeCalEventMins/60-1))
					selected = ComeCalEventMins/60-1;
				else
					selected = sHours;
			}else if(GoTime==-1)
				selected = 0;
			else
			{
				// This branch also writes the capped value back into GoTime.
				if((GoTime)>sHours){
					GoTime=sHours;
					selected = sHours;
				}else
					selected = GoTime;
			}			
		}else
			selected = (GoTime==-1) ? 0 : Math.min(GoTime, sHours);
		
		return selected;
		
	}//end of getSelect()

	/**
	 * True only when the outbound leg has a reminder and its firing time, departure minus
	 * GoCalEventMins, is still after now. Example: a 10:00 departure with 120 minutes fires at
	 * 08:00, so at 07:30 this returns true and at 08:30 false.
	 */
	private boolean getGoWarningDateTime(){
		
		boolean result = false;
		
		if(GoCalEventMins!=0)
		{			
			Calendar nowDateTime = Calendar.getInstance();
			Calendar cal = FieldRegular.StrDtToCalendar(calGoDatetime);
			cal.add(Calendar.MINUTE, -GoCalEventMins);
			
			Log.v("==============nowDateTime==============", FieldRegular.formatDate(nowDateTime, 6));
			Log.v("==============calGoDatetime==============", calGoDatetime);
			Log.v("==============calGoDatetime==============", FieldRegular.formatDate(cal, 6));	

			if(nowDateTime.before(cal))
				result = true;
		}
		return result;		
	}
	
	/**
	 * Same test as getGoWarningDateTime for the return leg, using calComeDatetime and
	 * ComeCalEventMins.
	 */
	private boolean getComeWarningDateTime(){
		
		boolean result = false;
		
		if(ComeCalEventMins!=0)
		{			
			Calendar nowDateTime = Calendar.getInstance();
			Calendar cal = FieldRegular.StrDtToCalendar(calComeDatetime);
			cal.add(Calendar.MINUTE, -ComeCalEventMins);
			
			if(nowDateTime.before(cal))
				result = true;
		}
		
		return result;		
	}
	
	private void createmain()
	{
		readFile();
		// getIdentifier looks each drawable up by name and gives 0 for a name it cannot find.
		for(int i=0;i<RGImges.length;i++)
			RGImges[i] = getResources().getIdentifier(RGImgs[i], "drawable", getPackageName());

		rglw = RGImges[0];
		rglo = RGImges[1];
		rglb = RGImges[2];
		rgrw = RGImges[3];
		rgro = RGImges[4];
		rgrb = RGImges[5];

		rgGoWarning = new CMPSetWarningRadioGroup(this);
		rgGoWarning.setApadding(24, 0, 0, 5);
		// IDs 30 and 31 go to the "on" and "off" halves; the left and right listeners test for
		// exactly these.
		rgGoWarning.setId(30, 31);
		rgGoWarning.setInfo(getString(R.string.gowarning), getString(R.string.openyes), getString(R.string.openno));
		rgGoWarning.setImg(rglw, rglo, rgrw, rgro);	
		rgGoWarning.rg.tvLeft.setOnClickListener(left);
		rgGoWarning.rg.tvRight.setOnClickListener(right);
		
		// The switch starts off when neither leg has an event, on when either leg's reminder is
		// still ahead, and off otherwise, so a reminder whose firing time has passed shows as off.
		if(goCalEventId.equals("0") && comeCalEventId.equals("0"))
			setGoSelect(false);
		else if(getGoWarningDateTime() || getComeWarningDateTime())
			setGoSelect(true);
		else
			setGoSelect(false);
		
		btnGoWarningTime = new CMPSetWarningTimeBtnWithArrow(this);
		btnGoWarningTime.setId(33);
		btnGoWarningTime.setCenterLayoutParams(iDisplayWidth/2);
		// Press and release handling lives in btntouch, which needs ID 33 to open the wheels.
		btnGoWarningTime.mainlayout.setOnTouchListener(btntouch);
		
		btnNotes = new TextView(WarningSetGoForm.this);
		btnNotes.setText(getString(R.string.warningsetnote));
		btnNotes.setTextColor(Color.DKGRAY);
		btnNotes.setTextSize(16f);
		btnNotes.setPadding(15, 0, 10, 0);
		
	}

	/**
	 * The popup wraps inLayout with focus enabled; the done bar is added before createGoWlb runs,
	 * so it sits above the wheels.
	 */
	private void createsub()
	{
		
		down_popunwindwow = inLayout;
		
		mPopupWindow = new PopupWindow(down_popunwindwow,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setBackgroundDrawable(null);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setClippingEnabled(false);

		subtitle = new CMPsubTitleLtextBar(this);
		subtitle.setBtnRightBlueText(getString(R.string.donenospace));
		subtitle.setBtnOnClickListener(ok);
		
		inLayout.addView(subtitle);
		
		createGoWlb();
		
	}
	
	/**
	 * Each wheel takes half the display width and the same 202-pixel height as inLayout; listeners
	 * are attached before the row is added to the popup content.
	 */
	private void createGoWlb(){
		
		wlbGoHoursUnit = new CMPspinnerWheel(this, WLBHOURSUNIT, "left");
		wlbGoHours = new CMPspinnerWheel(this, WLBHOURS, "right");
		wlbGoHoursUnit.setWlbLayoutParams(iDisplayWidth/2, 202);
		wlbGoHoursUnit.setWlbBackgroundResource(R.drawable.lwlbw);
		wlbGoHours.setWlbLayoutParams(iDisplayWidth/2, 202);
		wlbGoHours.setWlbBackgroundResource(R.drawable.rwlbw);
		
		setGoUnitEvent();
		setGoEvent();
		
		goTimelayout = new LinearLayout(this);
		goTimelayout.setBackgroundColor(0xff363636);
		goTimelayout.addView(wlbGoHoursUnit);
		goTimelayout.addView(wlbGoHours);
		goTimelayout.setVisibility(LinearLayout.GONE);
		
		inLayout.addView(goTimelayout,
				new LayoutParams(LayoutParams.FILL_PARENT, 202));
	}
	
	/**
	 * Turning the reminder on sets the inherited GoFlag and highlights the "on" half, then
	 * replaces the calendar events using the current wheel index. DeleteCal and InsertCal run on
	 * every click of this view, even when it is already on.
	 */
	private OnClickListener left = new OnClickListener() {
		public void onClick(View v) {
			
			TextView tv = (TextView) v;

			if (tv.getId() == 30) /*開*/
			{
				GoFlag = true;
				rgGoWarning.setiSelectItem(0);
				rgGoWarning.rg.tvLeft.setBackgroundResource(rglo);
				rgGoWarning.rg.tvRight.setBackgroundResource(rgrw);
				rgGoWarning.rg.tvLeft.setTextColor(Color.WHITE);
				rgGoWarning.rg.tvRight.setTextColor(Color.BLACK);
			}
			
			DeleteCal();
			InsertCal();
		}
	};
	
	/**
	 * Turning off clears GoFlag, highlights the "off" half and removes both legs' events without
	 * adding new ones.
	 */
	private OnClickListener right = new OnClickListener() {
		public void onClick(View v) {
			
			TextView tv = (TextView) v;

			if (tv.getId() == 31)
			{
				GoFlag = false;
				rgGoWarning.setiSelectItem(1);
				rgGoWarning.rg.tvLeft.setBackgroundResource(rglw);
				rgGoWarning.rg.tvRight.setBackgroundResource(rgro);
				rgGoWarning.rg.tvLeft.setTextColor(Color.BLACK);
				rgGoWarning.rg.tvRight.setTextColor(Color.WHITE);
			}
			
			DeleteCal();
		}
	};
	
	 /**
	  * Swaps in the pressed background on down and restores it on up or cancel. On release the
	  * view ID goes into clickId, the wheel row is shown only for ID 33, and the popup opens at
	  * the bottom of the inherited linearlayout. Returning true keeps the rest of the gesture
	  * coming to this listener.
	  */
	 private OnTouchListener btntouch = new OnTouchListener() {
		 @Override
		 public boolean onTouch(View v,MotionEvent event){
			 switch (event.getAction()){
			 case MotionEvent.ACTION_DOWN:
				 ((LinearLayout) v).setBackgroundResource(R.drawable.search_bg3_down);
				 break;
			 case MotionEvent.ACTION_UP:
				 ((LinearLayout) v).setBackgroundResource(R.drawable.search_bg3);
				 int uiId = ((LinearLayout) v).getId();
				 
				 clickId = uiId;
				 
				 if (uiId == 33){
					 goTimelayout.setVisibility(LinearLayout.VISIBLE);
				 }
				 else{
					 goTimelayout.setVisibility(LinearLayout.GONE);
				 }
				 	mPopupWindow.showAtLocation(linearlayout, Gravity.BOTTOM, 0, 0);
				 	
				 	break;
			 case MotionEvent.ACTION_CANCEL:
				 ((LinearLayout) v).setBackgroundResource(R.drawable.search_bg3);
				 break;
			 default:
				 break;
			 }
			 
			 return true;
		 }

	 };
	 
	 /*對話框的OK*/
	 private View.OnClickListener ok = new View.OnClickListener() {
			// Acts only after the lead-time button opened the popup: it closes the popup, writes
			// the chosen hours and unit into the button, rebuilds the events and shows the switch
			// as on.
			public void onClick(View v) {

				if (clickId == 33) {
									
					mPopupWindow.dismiss();
					
					btnGoWarningTime.setSelectInfo(mGoHours+" " +  mGoHoursUnit);
					DeleteCal();
					InsertCal();
					
					setGoSelect(true);
				}
				
			}
		};
		
		/*返回鈕動作*/
		private View.OnClickListener done = new View.OnClickListener() {
			// The result carries the current event IDs and a minute value: 0 when the "off" half
			// is selected and GoFlag is false, otherwise the outbound minutes, or the return
			// minutes when the outbound ones are 0.
			public void onClick(View v) {
				
				Intent intent=new Intent();
				Bundle bd = new Bundle();
				
				bd.putString("goIds", goCalEventId);
				bd.putString("comeIds", comeCalEventId);
				
				if(rgGoWarning.getiSelectItem() == 1 && !GoFlag)
					bd.putInt("Mins", 0);
				else if(GoCalEventMins!=0)
					bd.putInt("Mins", GoCalEventMins);
				else
					bd.putInt("Mins", ComeCalEventMins);
				
				intent.putExtras(bd);
				
				setResult(RESULT_OK,intent);
				
				finish();
			}
	};

	 /**
	  * The IDialogAction callbacks have empty bodies here.
	  */
	 public void onDone(int id, Object param1, Object param2) { }
	 public void onCancel(int id) { }
	 public void onRun(String etcode) { }

	/**
	 * true selects item 0, the "on" half, and false selects item 1; only the display and selected
	 * item change, not GoFlag.
	 */
	private void setGoSelect(boolean id){
		
		if(id){
			rgGoWarning.setiSelectItem(0);
			rgGoWarning.rg.tvLeft.setBackgroundResource(rglo);
			rgGoWarning.rg.tvRight.setBackgroundResource(rgrw);
			rgGoWarning.rg.tvLeft.setTextColor(Color.WHITE);
			rgGoWarning.rg.tvRight.setTextColor(Color.BLACK);
		}else
		{
			rgGoWarning.setiSelectItem(1);
			rgGoWarning.rg.tvLeft.setBackgroundResource(rglw);
			rgGoWarning.rg.tvRight.setBackgroundResource(rgro);
			rgGoWarning.rg.tvLeft.setTextColor(Color.BLACK);
			rgGoWarning.rg.tvRight.setTextColor(Color.WHITE);
		}
	}

	/**
	 * The outbound event is created only when checkGoGoTime passes; otherwise its ticket row is
	 * reset to "0". The lead time is iGoHours+1 hours, converted by toMins, which also updates
	 * GoCalEventMins; Java evaluates arguments left to right, so the minutes string is built after
	 * insertCalendar has run and holds the new value.
	 */
	private void InsertCal(){
		
		if(checkGoGoTime())
		{			
			UpTicketCalID(0, CalendarEvent.insertCalendar(WarningSetGoForm.this, calTitle, 
					calGoContext,
					FieldRegular.StrDtToCalendar(calGoDatetime),
					FieldRegular.StrDtToCalendar(calGoArrivalDatetime),
					toMins(iGoHours+1), calendarURL, calendarEventURL, calendarReminderURL),
					""+GoCalEventMins, goTrainNo);
		}else
			UpTicketCalID(0, "0", "0", goTrainNo);
					

		// For a round trip the return event gets the same lead time without a time check, and its
		// row also stores GoCalEventMins.
		if(roundTrip.equals("1")){
			UpTicketCalID(1, CalendarEvent.insertCalendar(WarningSetGoForm.this, calTitle, 
					calComeContext,
					FieldRegular.StrDtToCalendar(calComeDatetime),
					FieldRegular.StrDtToCalendar(calComeArrivalDatetime),
					toMins(iGoHours+1), calendarURL, calendarEventURL, calendarReminderURL),
					""+GoCalEventMins, comeTrainNo);
		}
		
	}
	
	/**
	 * True when departure is at least one hour away and still at least 1+iGoHours hours away, so
	 * the reminder at departure minus iGoHours+1 hours is not in the past. Example: at 08:00 with
	 * iGoHours 1, a 10:30 departure passes both checks against 09:00 and 10:00, while 09:30 fails
	 * the second. A null Calendar from StrDtToCalendar gives false.
	 */
	private boolean checkGoGoTime(){
		
		boolean result = false;
		
		Calendar cal = FieldRegular.StrDtToCalendar(calGoDatetime);
		Calendar nowDateTimeMore1 = Calendar.getInstance();
		nowDateTimeMore1.add(Calendar.HOUR, 1);
		
		if(cal!=null)
			if(nowDateTimeMore1!=null)
				if(!cal.before(nowDateTimeMore1))
				{
					// Adds to the same Calendar, so the second bound is now plus 1+iGoHours hours.
					nowDateTimeMore1.add(Calendar.HOUR, iGoHours);
					
					if(!cal.before(nowDateTimeMore1))
						result = true;
				}
		return result;		
	}
	
	/**
	 * Deletes the outbound event and resets its ticket row, which also sets goCalEventId to "0"
	 * when the row is found. The return event is deleted only for a round trip, but the return
	 * train's row is reset in every case.
	 */
	protected void DeleteCal(){
									
		CalendarEvent.DeleteCalendarEvent(WarningSetGoForm.this, calendarEventURL, Integer.parseInt(goCalEventId));
		UpTicketCalID(0, "0", "0", goTrainNo);
	
		if(roundTrip.equals("1")){				
			CalendarEvent.DeleteCalendarEvent(WarningSetGoForm.this, calendarEventURL, Integer.parseInt(comeCalEventId));
		}
		UpTicketCalID(1, "0", "0", comeTrainNo);
	}
	
	/**
	 * Loads the Ticketing row for actionDate, pnr and trainNo; if one is found it writes the event
	 * ID and minutes, saves them, and mirrors the ID into goCalEventId for type 0 or
	 * comeCalEventId for any other type. With no matching row nothing changes. The table is closed
	 * either way and the result is always true.
	 */
	private boolean UpTicketCalID(int type, String calID, String calMins, String trainNo){
				
		Ticketing tbTicketing = new Ticketing(WarningSetGoForm.this);
		
		if(tbTicketing.loadbyTrainNo(actionDate, pnr, trainNo))
		{
			tbTicketing.CalEventId = calID;
			tbTicketing.CalEventMins = calMins;
			tbTicketing.update(actionDate, pnr, trainNo);
			
			if(type==0)
				goCalEventId = calID;
			else
				comeCalEventId = calID;
				
		}
		tbTicketing.close();
		
		return true;
	}
	
	/**
	 * Converts hours to minutes and stores the result in GoCalEventMins as a side effect; 3 gives
	 * 180.
	 */
	private int toMins(int goTime){
		
		GoCalEventMins = goTime*60;
		
		return GoCalEventMins;
	}

	/**********************************************************/
	private void setGoUnitEvent(){
		
		wlbGoHoursUnit.setOnWlbScrollListener(new  OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 					
			{				
				 // With isAndroid4 set, the middle row is taken as firstVisibleItem+1 only at the
				 // top with three rows showing or when the last three rows are visible, and as
				 // firstVisibleItem+2 elsewhere; otherwise it is always firstVisibleItem+1. The
				 // stored index is one less than the middle row.
				 if (isAndroid4) {
						
						if (firstVisibleItem == 0
							&& visibleItemCount == 3) {						
							
							mGoHoursUnit = WLBHOURSUNIT[firstVisibleItem+1];
							iGoHoursUnit = firstVisibleItem;
							
						} 
						else if (firstVisibleItem == (WLBHOURSUNIT.length - 3)) {

							mGoHoursUnit = WLBHOURSUNIT[firstVisibleItem+1];
							iGoHoursUnit = firstVisibleItem;
						
						} else {						
							
							mGoHoursUnit = WLBHOURSUNIT[firstVisibleItem+2];
							iGoHoursUnit = firstVisibleItem+1;
							
						}
					} else {					
						
						mGoHoursUnit = WLBHOURSUNIT[firstVisibleItem+1];
						iGoHoursUnit = firstVisibleItem;					
					}	
			}

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) 
			{
                switch (scrollState) {				
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					
					wlbGoHoursUnit.setWlbSelection(iGoHoursUnit);
						
					break;

				/*當前的狀態是屬於靜態狀態時*/
				case OnScrollListener.SCROLL_STATE_IDLE:
					
					wlbGoHoursUnit.setWlbSelection(iGoHoursUnit);
					
					break;

				default:
					break;
				}
				
			}	
		});//end of setOnScrollListener
		
		wlbGoHoursUnit.setOnWlbItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int id, long rowId) 
			{
				
				// Row 0 is the blank pad and is ignored; any other clicked row is scrolled to the
				// position just below the top so it lands in the middle, and its text is taken.
				if(id!=0)
				{
					wlbGoHoursUnit.setWlbSelectionFromTop(id-1, 0);
					
					mGoHoursUnit = WLBHOURSUNIT[id];
				}
				
			}			
		});
		
		wlbGoHoursUnit.setOnWlbItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View v,
					int id, long rowId) {
				
				if(id!=0)
				{
					mGoHoursUnit = WLBHOURSUNIT[id];					 
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
	}
	
	/**********************************************************/
	private void setGoEvent(){
		
		// Same scheme as setGoUnitEvent for the hour wheel. Example: with sHours 3 the array has 5
		// entries, so a first visible row of 2 is the bottom case, giving mGoHours "3" and
		// iGoHours 2.
		wlbGoHours.setOnWlbScrollListener(new  OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 					
			{
				if (isAndroid4) {
						if (firstVisibleItem == 0
							&& visibleItemCount == 3) {
							
							mGoHours = WLBHOURS[firstVisibleItem+1];
							iGoHours = firstVisibleItem;
							
							
						} 
						else if (firstVisibleItem == (WLBHOURS.length - 3)) {

							mGoHours = WLBHOURS[firstVisibleItem+1];
							iGoHours = firstVisibleItem;
							
						
						} else {						
							
							mGoHours = WLBHOURS[firstVisibleItem+2];
							iGoHours = firstVisibleItem+1;
							
						}
					} else {					
						
						mGoHours = WLBHOURS[firstVisibleItem+1];
						iGoHours = firstVisibleItem;
						
					}	      
			}

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) 
			{
                switch (scrollState) {
				
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					
					wlbGoHours.setWlbSelection(iGoHours);
						
					break;

				/*當前的狀態是屬於靜態狀態時*/
				case OnScrollListener.SCROLL_STATE_IDLE:
					
					wlbGoHours.setWlbSelection(iGoHours);
					
					break;

				default:
					break;
				}
				
			}	
		});//end of setOnScrollListener
		
		wlbGoHours.setOnWlbItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int id, long rowId) 
			{
				
				if(id!=0)
				{
					wlbGoHours.setWlbSelectionFromTop(id-1, 0);
					
					mGoHours = WLBHOURS[id];
				}
				
			}			
		});
		
		wlbGoHours.setOnWlbItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View v,
					int id, long rowId) {
				
				// Unlike the unit wheel, every selected row is taken here, including the blank
				// pads, so mGoHours can become empty.
				mGoHours = WLBHOURS[id];					 
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
	}
	
}
