/*
 * Lets the user switch a payment reminder on or off and choose how many hours before a deadline it
 * fires, and keeps a device calendar event and the stored ticket row in step with that choice.
 * onCreate reads the ticket and calendar values from the intent extras and builds the toggle and
 * time button (createmain) and the popup wheels (createsub), and only then calls setData, which
 * needs both. The toggle listeners and the popup's done button call DeleteCal and then InsertCal,
 * and both go through UpTicketCalID, which rewrites the ticket row and CalEventId. The left title
 * button returns the event id and minutes to the caller and finishes.
 */
package com.ecom.thsrc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import java.util.Date;

public class WarningSetPayForm extends ActivityExYtYmYtb implements IDialogAction {
	private CMPsubTitleLtextBar subtitle;
	/**
	 * Id of the last layout touched in btntouch; ok only acts when it is 32, the id given to
	 * btnPayWarningTime in createmain.
	 */
	private int clickId = 0;
	private CMPSetWarningTimeBtnWithArrow btnPayWarningTime;
	private CMPSetWarningRadioGroup rgPayWarning;
	private TextView btnNotes;
	private CMPspinnerWheel wlbPayHoursUnit;
	private String[] WLBHOURSUNIT;
	private CMPspinnerWheel wlbPayHours;
	/**
	 * Hour labels padded with a blank first and last entry by getHourArray, so wheel index i shows
	 * the text at index i + 1.
	 */
	private String[] WLBHOURS;
	private PopupWindow mPopupWindow;
	private View down_popunwindwow;

	private int[] RGImges = new int[ImgsInfo.RGImgs.length];
	private String[] RGImgs = ImgsInfo.RGImgs;
	private int rglw = 0;
	private int rglo = 0;
	private int rglb = 0;
	private int rgrw = 0;
	private int rgro = 0;
	private int rgrb = 0;

	private String IMEI = "";
	private String actionDate = "";
	private String pnr = "";
	private String trainNo = "";
	private String payHoldLimit = "";

	private String CalEventId = "";
	private String calTitle = "";
	private String calContext = "";
	private String calDatetime = "";
	private int sHours = 0;
	private int iSelect = 0;
	private LinearLayout inLayout;
	/**
	 * Reminder lead time in minutes as stored on the ticket; 0 means no reminder, and toMins
	 * overwrites it whenever an event is inserted.
	 */
	private int CalEventMins = 0;

	private int iMenuBar = 0;

	public void onCreate(Bundle savedInstanceState)  {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id falls back to the secure Android id when the telephony service returns
		// null or an empty string.
		IMEI = tm.getDeviceId();
		if (IMEI == null || IMEI.equals("")) {
			IMEI = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		super.onCreate(savedInstanceState);
		setBtnStatus(true,false);
		// When the language string is "1", the title is prefixed with full-width spaces.
		if(getString(R.string.language).equals("1"))
			setTitle("　　　"+getString(R.string.warningset), 22, Color.WHITE);
		else
		setTitle(getString(R.string.warningset), 22, Color.WHITE);// title
		setLeftBtnText(getString(R.string.ticket_details_title));
		setFormClass(this);

		setLeftBtnOnClickListener(done);

		// Every later step reads these extras, so the activity has to be started with a bundle;
		// getExtras returning null would fail on the next line.
		Bundle bd = this.getIntent().getExtras();
		iMenuBar = bd.getInt("iMenuBar");
		actionDate = bd.getString("actionDate");
		pnr = bd.getString("pnr");
		trainNo = bd.getString("trainNo");
		payHoldLimit = bd.getString("payHoldLimit");

		CalEventId = bd.getString("CalEventId");
		CalEventMins = bd.getInt("CalEventMins");
		calTitle = bd.getString("calTitle");
		calContext = bd.getString("calContext");
		calDatetime = bd.getString("calDatetime");
		sHours = bd.getInt("sHours");
		iSelect = bd.getInt("iSelect");

		setMenuBarAt(iMenuBar);

		WLBHOURSUNIT = getResources().getStringArray(R.array.waringhoursunit);
		// This must follow reading sHours, since the wheel length depends on it.
		WLBHOURS = getHourArray();

		inLayout = new LinearLayout(this);
		LinearLayout svbg = new LinearLayout(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		ScrollView sv = new ScrollView(this);

		LinearLayout tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 10, 0, 10);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		tdbg.setGravity(Gravity.CENTER);

		LinearLayout btnbg = new LinearLayout(this);
		btnbg.setPadding(10, 0, 0, 0);

		inLayout.setOrientation(LinearLayout.VERTICAL);
		inLayout.setGravity(Gravity.CENTER_VERTICAL);
		inLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 202));

		// createmain and createsub must both run before setData, which positions the wheels and
		// sets the time button text.
		createmain();
		createsub();

		setData();

		tdbg.addView(rgPayWarning, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tdbg.addView(btnPayWarningTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tdbg.addView(btnNotes, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		sv.addView(tdbg);
		svbg.addView(sv, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearlayout.addView(svbg, new LayoutParams(LayoutParams.FILL_PARENT, iDisplayHeight - 110));
	}

	private String[] getHourArray() {
		// Example: sHours = 3 gives ["", "1", "2", "3", ""]; sHours = 0 gives just two blanks.
		int wblLength = sHours + 2;
		String[] hour = new String[wblLength];
		hour[0] = "";
		for (int i = 1; i < wblLength - 1; i++) {
			hour[i] = i + "";
		}
		hour[wblLength - 1] = "";
		return hour;
	}

	private void setData() {
		iPayHoursUnit = 0;
		// getSelect turns the stored minutes back into a wheel index, and a negative iSelect from
		// the extras falls back to that index.
		iPayHours = getSelect();

		if (iSelect < 0) {
			iSelect = iPayHours;
		}

		mPayHoursUnit = WLBHOURSUNIT[iPayHoursUnit];
		// Index 0 on the wheel is the blank pad, so every label below reads WLBHOURS at index + 1.
		mPayHours = WLBHOURS[iPayHours];

		// For the check30/s30 limits an index past the last hour is clamped to sHours - 1, so the
		// label shows the largest hour, WLBHOURS[sHours].
		if (iPayHours + 1 > sHours) {
			if (payHoldLimit.equals(getString(R.string.check30)) || payHoldLimit.equals(getString(R.string.s30))) {
				iPayHours = sHours - 1;
				btnPayWarningTime.setInfo(getString(R.string.paywarningtime),
						WLBHOURS[sHours] + " " + WLBHOURSUNIT[1]);
			} else {
				btnPayWarningTime.setInfo(getString(R.string.paywarningtime),
						WLBHOURS[iSelect + 1] + " " + WLBHOURSUNIT[1]);
			}
		} else {
			if (payHoldLimit.equals(getString(R.string.check30)) || payHoldLimit.equals(getString(R.string.s30))) {
				btnPayWarningTime.setInfo(getString(R.string.paywarningtime),
						WLBHOURS[iPayHours + 1] + " " + WLBHOURSUNIT[1]);
			}else{
				// With no event ("0"), or once the reminder time has already passed, the label and
				// the wheel fall back to PayTime instead of iSelect.
				if(CalEventId.equals("0")) {
					btnPayWarningTime.setInfo(getString(R.string.paywarningtime),
							WLBHOURS[PayTime + 1] + " " + WLBHOURSUNIT[1]);
				} else {
					if(getGoWarningDateTime())
						btnPayWarningTime.setInfo(getString(R.string.paywarningtime),
							WLBHOURS[iSelect + 1] + " " + WLBHOURSUNIT[1]);
					else
						btnPayWarningTime.setInfo(getString(R.string.paywarningtime),
							WLBHOURS[PayTime + 1] + " " + WLBHOURSUNIT[1]);
				}
			}
		}
		wlbPayHoursUnit.setWlbSelection(iPayHoursUnit);
		if (payHoldLimit.equals(getString(R.string.check30)) || payHoldLimit.equals(getString(R.string.s30))) {
			wlbPayHours.setWlbSelection(iPayHours);
		}else{
			wlbPayHours.setWlbSelection(iSelect);
		}
		
		// This runs last, so it overrides the wheel position chosen just above.
		if(CalEventId.equals("0") || !getGoWarningDateTime() )
			wlbPayHours.setWlbSelection(PayTime);
	}

	/**
	 * Recovers the hour index that InsertCal stored through toMins. Example, non-check30: index 2
	 * means 3 hours, stored as 179 minutes, and 179 / 60 = 2. For check30: 180 minutes gives 3 - 1
	 * = 2. Both results are capped at sHours.
	 */
	private int getSelect() {
		int Mhours = 0;
		if (CalEventMins != 0) {
			if (payHoldLimit.equals(getString(R.string.check30)) || payHoldLimit.equals(getString(R.string.s30))) {
				if (sHours > (CalEventMins / 60) - 1) {
					Mhours = (CalEventMins / 60) - 1;
				} else {
					Mhours = sHours;
				}
			} else {
				if (sHours > (CalEventMins / 60)) {
					Mhours = (CalEventMins / 60);
				} else {
					Mhours = sHours;
				}
			}
		} else {
			// With no stored minutes, the result comes from PayTime: -1 gives 0, and a value above
			// sHours is clamped, which also writes the clamped value back into PayTime.
			if (PayTime == -1) {
				Mhours = 0;
			} else {
				if (PayTime > sHours) {
					PayTime = sHours;
					Mhours = sHours;
				} else {
					Mhours = PayTime;
				}
			}
		}

		return Mhours;
	}

	private View.OnClickListener left = new View.OnClickListener() {
		public void onClick(View v) {
			// Id 28 is the left "on" item set by rgPayWarning.setId(28, 29). Deleting before
			// inserting leaves at most one event for the ticket.
			if (((TextView) v).getId() == 28) {
				PayFlag = true;
				rgPayWarning.setiSelectItem(0);

				rgPayWarning.rg.tvLeft.setBackgroundResource(rglo);
				rgPayWarning.rg.tvRight.setBackgroundResource(rgrw);
				rgPayWarning.rg.tvLeft.setTextColor(Color.WHITE);
				rgPayWarning.rg.tvRight.setTextColor(Color.BLACK);

				DeleteCal();
				InsertCal();
			}
		}
	};

	private View.OnClickListener right = new View.OnClickListener() {
		public void onClick(View v) {
			if (((TextView) v).getId() == 29) {
				// Switching the reminder off removes the event and resets the ticket row to
				// "0"/"0", but inserts nothing.
				PayFlag = false;
				rgPayWarning.setiSelectItem(1);

				rgPayWarning.rg.tvLeft.setBackgroundResource(rglw);
				rgPayWarning.rg.tvRight.setBackgroundResource(rgro);
				rgPayWarning.rg.tvLeft.setTextColor(Color.BLACK);
				rgPayWarning.rg.tvRight.setTextColor(Color.WHITE);
				DeleteCal();
			}
		}
	};

	private View.OnTouchListener btntouch = new View.OnTouchListener() {

		// Returns true for every action, so the layout takes all touch events itself and the
		// pressed background is restored on up or cancel.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				((LinearLayout) v).setBackgroundResource(R.drawable.search_bg3_down);
				break;
			}
			case MotionEvent.ACTION_UP: {
				((LinearLayout) v).setBackgroundResource(R.drawable.search_bg3);
				int uiId = ((LinearLayout) v).getId();
				clickId = uiId;
				// Only the time button shows the wheel panel; for any other id the popup opens
				// with just the subtitle bar.
				if (clickId == 32) {
					payTimelayout.setVisibility(LinearLayout.VISIBLE);
				} else {
					payTimelayout.setVisibility(LinearLayout.GONE);
				}
				mPopupWindow.showAtLocation(linearlayout, Gravity.BOTTOM, 0, 0);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				((LinearLayout) v).setBackgroundResource(R.drawable.search_bg3);
				break;
			}
			default:
				break;
			}
			return true;
		}
	};

	private View.OnClickListener ok = new View.OnClickListener() {

		public void onClick(View v) {
			if (clickId == 32) {
				mPopupWindow.dismiss();
				// mPayHours and mPayHoursUnit hold whatever the wheel listeners last set, and
				// InsertCal then works from iPayHours.
				btnPayWarningTime.setSelectInfo(mPayHours + " " + mPayHoursUnit);

				DeleteCal();
				InsertCal();

				// Confirming a time also sets the toggle to on, because an event has just been
				// created.
				setPaySelect(true);
			}
		}
	};

	private View.OnClickListener done = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			bd.putString("Ids", CalEventId);

			// Mins is 0 only when the "off" item is selected and PayFlag is false; otherwise the
			// current CalEventMins is returned.
			if (rgPayWarning.getiSelectItem() == 1 && !PayFlag) {
				bd.putInt("Mins", 0);
			} else {
				bd.putInt("Mins", CalEventMins);
			}
			intent.putExtras(bd);

			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * True only when stored minutes exist and the deadline minus those minutes is still in the
	 * future. Example: a deadline at 18:00 with 120 minutes gives 16:00, so this returns true
	 * until 16:00.
	 */
	private boolean getGoWarningDateTime() {
		boolean flag = false;
		if (CalEventMins != 0) {
			Calendar nowDateTime = Calendar.getInstance();
			// Slashes, colons and spaces are stripped so the formatted date can be parsed by
			// StrDtToCalendar.
			String strGoDate = getDateToMM(payHoldLimit).replace("/", "").replace(":", "").replace(" ", "");
			Calendar goDateTime = FieldRegular.StrDtToCalendar(strGoDate);

			goDateTime.add(Calendar.MINUTE, -CalEventMins);
			if (nowDateTime.before(goDateTime)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Works out the payment deadline as a formatted string: for check30/s30 it comes from
	 * calDatetime, otherwise payHoldLimit is read as a date at "2400" and moved back one minute.
	 */
	protected String getDateToMM(String date) {
		Calendar goDateTime = null;
		String GoDate = date;

		if (date.equals(getString(R.string.check30)) || date.equals(getString(R.string.s30))) {
			GoDate = calDatetime;
			goDateTime = FieldRegular.StrDtToCalendar(calDatetime);
			GoDate = FieldRegular.formatDate(goDateTime, 10);
		} else {
			GoDate = GoDate.replace("/", "");
			goDateTime = FieldRegular.StrToCalendar(GoDate, "2400");
			goDateTime.add(Calendar.MINUTE, -1);
			GoDate = FieldRegular.formatDate(goDateTime, 10);
		}

		return GoDate;
	}

	// layout

	private void createmain() {
		// The six drawable names are resolved to resource ids by position; a name with no matching
		// drawable gives 0.
		readFile();
		for (int i = 0; i < RGImges.length; i++) {
			RGImges[i] = getResources().getIdentifier(RGImgs[i], "drawable", getPackageName());
		}
		rglw = RGImges[0];
		rglo = RGImges[1];
		rglb = RGImges[2];
		rgrw = RGImges[3];
		rgro = RGImges[4];
		rgrb = RGImges[5];

		rgPayWarning = new CMPSetWarningRadioGroup(this);
		rgPayWarning.setApadding(24, 0, 0, 5);
		rgPayWarning.setId(28, 29);
		rgPayWarning.setInfo(getString(R.string.paywarning), getString(R.string.openyes), getString(R.string.openno));
		rgPayWarning.setImg(rglw, rglo, rgrw, rgro);
		rgPayWarning.rg.tvLeft.setOnClickListener(left);
		rgPayWarning.rg.tvRight.setOnClickListener(right);

		// The toggle starts on only when an event exists and its reminder time has not passed yet.
		if (CalEventId.equals("0")) {
			setPaySelect(false);
		} else {
			if (getGoWarningDateTime()) 
				setPaySelect(true);
			else
				setPaySelect(false);
		}

		btnPayWarningTime = new CMPSetWarningTimeBtnWithArrow(this);
		btnPayWarningTime.setId(32);
		btnPayWarningTime.setCenterLayoutParams(iDisplayWidth / 2);
		// The touch listener is attached to the inner mainlayout, not to the button itself, so
		// btntouch gets the id that layout holds.
		btnPayWarningTime.mainlayout.setOnTouchListener(btntouch);

		btnNotes = new TextView(this);
		btnNotes.setText(getString(R.string.warningsetnote));
		btnNotes.setTextColor(Color.DKGRAY);
		btnNotes.setTextSize(16.0f);
		btnNotes.setPadding(15, 0, 10, 0);
	}

	/**
	 * Holds the two wheels inside the popup; btntouch shows or hides it before each popup display.
	 */
	private LinearLayout payTimelayout;

	private void createsub() {

		down_popunwindwow = (View) inLayout;
		// The fourth argument makes the popup focusable, and it is not dismissed by touches
		// outside it, so only ok closes it.
		mPopupWindow = new PopupWindow(down_popunwindwow, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(null);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setClippingEnabled(false);

		wlbPayHoursUnit = new CMPspinnerWheel(this, WLBHOURSUNIT, "left");
		wlbPayHours = new CMPspinnerWheel(this, WLBHOURS, "right");

		wlbPayHoursUnit.setWlbLayoutParams(iDisplayWidth / 2, 202);
		wlbPayHoursUnit.setWlbBackgroundResource(R.drawable.lwlbw);

		wlbPayHours.setWlbLayoutParams(iDisplayWidth / 2, 202);
		wlbPayHours.setWlbBackgroundResource(R.drawable.rwlbw);

		setPayUnitEvent();
		setPayEvent();

		subtitle = new CMPsubTitleLtextBar(this);
		subtitle.setBtnRightBlueText(getString(R.string.donenospace));
		subtitle.setBtnOnClickListener(ok);

		payTimelayout = new LinearLayout(this);
		payTimelayout.setBackgroundColor(0xff363636);
		payTimelayout.addView(wlbPayHoursUnit);
		payTimelayout.addView(wlbPayHours);
		// Hidden until the time button is touched.
		payTimelayout.setVisibility(LinearLayout.GONE);
		inLayout.addView(subtitle);
		inLayout.addView(payTimelayout, new LayoutParams(LayoutParams.FILL_PARENT, 202));
	}

	/**
	 * Sets the toggle's look and selected item (0 on, 1 off) without touching the calendar, unlike
	 * the left and right listeners.
	 */
	private void setPaySelect(boolean id) {
		if (id) {
			rgPayWarning.setiSelectItem(0);
			rgPayWarning.rg.tvLeft.setBackgroundResource(rglo);
			rgPayWarning.rg.tvRight.setBackgroundResource(rgrw);
			rgPayWarning.rg.tvLeft.setTextColor(Color.WHITE);
			rgPayWarning.rg.tvRight.setTextColor(Color.BLACK);
		} else {
			rgPayWarning.setiSelectItem(1);
			rgPayWarning.rg.tvLeft.setBackgroundResource(rglw);
			rgPayWarning.rg.tvRight.setBackgroundResource(rgro);

			rgPayWarning.rg.tvLeft.setTextColor(Color.BLACK);
			rgPayWarning.rg.tvRight.setTextColor(Color.WHITE);
		}
	}

	@Override
	public void onCancel(int id) {
	}

	@Override
	public void onDone(int id, Object param1, Object param2) {
	}

	@Override
	public void onRun(String etcode) {
	}

	private void InsertCal() {
		Calendar gocal = FieldRegular.StrDtToCalendar(calDatetime);
		String set_Activity = "";

		Log.v("=====mPayHours=====", mPayHours);

		// toMins runs before UpTicketCalID as an argument and rewrites CalEventMins, so the ticket
		// row gets the new minutes along with the returned event id.
		set_Activity = CalendarEvent.insertCalendar(this, calTitle, calContext, gocal, toMins(iPayHours + 1),
				calendarURL, calendarEventURL, calendarReminderURL);
		UpTicketCalID(set_Activity, "" + CalEventMins);
	}

	protected void DeleteCal() {
		// Integer.parseInt throws if CalEventId is not numeric.
		CalendarEvent.DeleteCalendarEvent(this, calendarEventURL, Integer.parseInt(CalEventId));
		UpTicketCalID("0", "0");
	}

	/**
	 * Changes the row and the in-memory CalEventId only when the ticket is found by date, pnr and
	 * train number; it always closes the table and returns true.
	 */
	private boolean UpTicketCalID(String calID, String calMins) {
		Ticketing tbTicketing = new Ticketing(WarningSetPayForm.this);
		if (tbTicketing.loadbyTrainNo(actionDate, pnr, trainNo)) {
			tbTicketing.CalEventId = calID;
			tbTicketing.CalEventMins = calMins;

			tbTicketing.update(actionDate, pnr, trainNo);
			CalEventId = calID;
		}
		tbTicketing.close();
		return true;
	}
	
	/**
	 * Non-check30 limits take one minute off, which makes getSelect's division round down to the
	 * same index. Example: 3 hours gives 180 or 179.
	 */
	private int toMins(int PayTime) {
		if (payHoldLimit.equals(getString(R.string.check30)) || payHoldLimit.equals(getString(R.string.s30))) {
			CalEventMins = PayTime * 60;
		} else {
			CalEventMins = (PayTime * 60) - 1;
		}
		return CalEventMins;
	}

	/**
	 * Hour difference rounded up for a positive gap. Example: 90 minutes is 5400 s, 5400 % 3600 =
	 * 1800, so the result is 1 + 1 = 2; an exact 7200 s gives 2.
	 */
	private long getDateDifferent(Date d1, Date d2) {
		long diff = 0;
		if ((d1.getTime() - d2.getTime()) / 1000 % 3600 == 0)
			diff = (d1.getTime() - d2.getTime()) / 1000 / 3600;
		else
			diff = (d1.getTime() - d2.getTime()) / 1000 / 3600 + 1;
		return diff;
	}

	private int iPayHoursUnit;
	private String mPayHoursUnit;

	private void setPayUnitEvent() {
		wlbPayHoursUnit.setOnWlbScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// The wheel shows three rows and the middle one is the choice; iPayHoursUnit is
				// the row to place at the top so that choice stays centred. Example, default
				// branch: first visible 2 means the middle shows index 3 and the stored top index
				// is 2.
				if (isAndroid4) {
					if (firstVisibleItem == 0 && visibleItemCount == 3) {
						mPayHoursUnit = WLBHOURSUNIT[firstVisibleItem + 1];
						iPayHoursUnit = firstVisibleItem;
					} else if (firstVisibleItem == WLBHOURSUNIT.length - 3) {
						mPayHoursUnit = WLBHOURSUNIT[firstVisibleItem + 1];
						iPayHoursUnit = firstVisibleItem;
					} else {
						mPayHoursUnit = WLBHOURSUNIT[firstVisibleItem + 2];
						iPayHoursUnit = firstVisibleItem + 1;
					}
				} else {
					mPayHoursUnit = WLBHOURSUNIT[firstVisibleItem + 1];
					iPayHoursUnit = firstVisibleItem;
				}

			}

			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// On idle and on touch-scroll the wheel snaps back to the stored top index, so
					// it always rests on a whole row.
					wlbPayHoursUnit.setWlbSelection(iPayHoursUnit);
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					wlbPayHoursUnit.setWlbSelection(iPayHoursUnit);
					break;
				default:
					break;

				}
			}
		});

		// click
		wlbPayHoursUnit.setOnWlbItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int id, long rowId) {
				// Index 0 is the blank pad and is ignored; scrolling id - 1 to the top puts the
				// clicked item in the middle row.
				if (id != 0) {
					wlbPayHoursUnit.setWlbSelectionFromTop(id - 1, 0);
					mPayHoursUnit = WLBHOURSUNIT[id];
				}
			}

		});

		wlbPayHoursUnit.setOnWlbItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int id, long rowId) {
				if (id != 0)
					mPayHoursUnit = WLBHOURSUNIT[id];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// Hours
	private int iPayHours;
	/**
	 * Text of the hour chosen on the wheel, shown on the time button by ok; iPayHours is the
	 * matching top-row index used by InsertCal.
	 */
	private String mPayHours;

	private void setPayEvent() {
		wlbPayHours.setOnWlbScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Same centre-row mapping as the unit wheel, applied to the hour labels.
				if (isAndroid4) {
					if (firstVisibleItem == 0 && visibleItemCount == 3) {
						mPayHours = WLBHOURS[firstVisibleItem + 1];
						iPayHours = firstVisibleItem;
					} else if (firstVisibleItem == WLBHOURS.length - 3) {
						mPayHours = WLBHOURS[firstVisibleItem + 1];
						iPayHours = firstVisibleItem;
					} else {
						mPayHours = WLBHOURS[firstVisibleItem + 2];
						iPayHours = firstVisibleItem + 1;
					}
				} else {
					mPayHours = WLBHOURS[firstVisibleItem + 1];
					iPayHours = firstVisibleItem;
				}

			}

			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					wlbPayHours.setWlbSelection(iPayHours);
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					wlbPayHours.setWlbSelection(iPayHours);
					break;
				default:
					break;

				}
			}
		});
		wlbPayHours.setOnWlbItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int id, long rowId) {
				// A click on the leading blank pad is ignored, so only real hours can be chosen.
				if (id != 0) {
					wlbPayHours.setWlbSelectionFromTop(id - 1, 0);
					mPayHours = WLBHOURS[id];
				}
			}

		});

		wlbPayHours.setOnWlbItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int id, long rowId) {
				// Unlike the click handler, any selected index is accepted here, including the
				// blank pads.
				mPayHours = WLBHOURS[id];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
