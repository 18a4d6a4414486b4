/*
 * Builds a settings screen where the user turns payment and departure reminders on or off, picks
 * how many hours ahead each one fires, and switches a notification preference. Two on/off radio
 * groups and two time buttons sit in a scroll view. Tapping a time button opens a bottom popup
 * with a pair of spinner wheels; their listeners keep the chosen index and label in fields, and
 * the Done button copies the indexes into PayTime and GoTime. Each reminder toggle and each Done
 * save the four settings by serialising a WarningSetInfo to a file. Turning a reminder on or off
 * raises a confirmation dialog whose onDone callback starts a background task, and onRun then
 * walks the matching booking records, adding or removing calendar events through CalendarEvent and
 * recording each event id on the ticket row.
 */
package com.ecom.thsrc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.database.Cursor;
import com.android.database.PnrRecord;
import com.android.database.Ticketing;
import com.android.ex.ActivityExYtYm;
import com.android.file.FileAccessM;
import com.android.info.ImgsInfo;
import com.android.info.TaskIdInfo;
import com.android.info.WarningSetInfo;
import com.android.ui.CMPSetWarningRadioGroup;
import com.android.ui.CMPSetWarningTimeBtnWithArrow;
import com.android.ui.CMPspinnerWheel;
import com.android.ui.CMPsubTitleLtextBar;
import com.android.ui.CMPticketDetailInfo;
import com.android.ui.ShowMsgDialog;
import com.android.util.CalendarEvent;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Calendar;

/**
 * Implements IDialogAction so the confirmation dialog can call back through onDone, and
 * ITaskListener so the SimpleTask that does the calendar update can call onRun, onFinished and
 * onCancel.
 */
public class WarningSetForm extends ActivityExYtYm implements
		IDialogAction, ITaskListener {

	private LinearLayout inLayout;

	private LinearLayout payTimelayout;

	private LinearLayout goTimelayout;

	private CMPSetWarningTimeBtnWithArrow btnPayWarningTime;

	/**
	 * Entries of the unit wheels, loaded from the waringhoursunit array; entry 1 is also the unit
	 * word appended to both time buttons in setData.
	 */
	private String[] WLBHOURSUNIT;

	/**
	 * Entries of the hour wheels. A wheel index names the top visible row, so the value in the
	 * centre is WLBHOURS[index + 1].
	 */
	private String[] WLBHOURS;

	private CMPspinnerWheel wlbPayHoursUnit;

	private CMPspinnerWheel wlbPayHours;

	private CMPspinnerWheel wlbGoHoursUnit;

	private CMPspinnerWheel wlbGoHours;

	private CMPsubTitleLtextBar subtitle;

	/**
	 * Index of the top row of the payment unit wheel, kept up to date by its scroll listener; the
	 * centred entry is the one after it.
	 */
	private int iPayHoursUnit;

	/**
	 * Top-row index of the payment hour wheel. It is copied to PayTime on toggles and on Done, and
	 * onRun uses it as the reminder lead. setData reads WLBHOURS[iPayHours + 1], so it must stay
	 * below WLBHOURS.length - 1.
	 */
	private int iPayHours;

	/**
	 * Label of the centred unit entry; Done writes it onto the payment button.
	 */
	private String mPayHoursUnit;

	/**
	 * Label of the centred hour entry; Done writes it onto the payment button together with the
	 * unit.
	 */
	private String mPayHours;

	/**
	 * Departure counterparts of the payment wheel index and label fields above, with the same
	 * top-row meaning.
	 */
	private int iGoHoursUnit;

	private int iGoHours;

	private String mGoHoursUnit;

	private String mGoHours;

	private CMPSetWarningTimeBtnWithArrow btnGoWarningTime;

	/**
	 * Preferences opened from the config_sp_id name; createmain reads the IS_NOTIFY flag from it,
	 * and gleft and gright write it.
	 */
	private SharedPreferences sp = null;

	/**
	 * Id of the time button last released (32 payment, 33 departure), so Done knows which label to
	 * refresh.
	 */
	private int clickId = 0;

	/**
	 * Drawable resource ids resolved from the names in ImgsInfo.RGImgs, in the same order and of
	 * the same length.
	 */
	private int[] RGImges = new int[ImgsInfo.RGImgs.length];

	private String[] RGImgs = ImgsInfo.RGImgs;

	/**
	 * Radio images: l and r mark the left and right halves. The select methods put rglo and rgro
	 * on the selected half and rglw and rgrw on the other.
	 */
	private int rglw = 0;

	private int rglo = 0;

	private int rglb = 0;

	private int rgrw = 0;

	private int rgro = 0;

	private int rgrb = 0;

	/**
	 * Left half ids 28, 30 and 34 mean on, right half ids 29, 31 and 35 mean off; ids 28 to 31
	 * also serve as the task codes read by onRun.
	 */
	private CMPSetWarningRadioGroup rgPayWarning;

	private CMPSetWarningRadioGroup rgGoWarning;

	private CMPSetWarningRadioGroup rgGCMService;

	private TextView btnNotes;

	/**
	 * Bottom popup that holds inLayout, that is the Done bar plus whichever wheel pair btntouch
	 * makes visible.
	 */
	private PopupWindow mPopupWindow;

	private View down_popunwindwow;

	private String IMEI = "";

	private SimpleTask updatewarning;

	/**
	 * Id of the radio half (28 to 31) the confirmation was raised for. onDone sets it; onRun reads
	 * it to choose the records to process, and toMins reads it to choose how the reminder is
	 * rounded.
	 */
	private int rgFlag = 0;

	/**
	 * Reminder lead in minutes from the last toMins call; InsertCal stores it on the ticket row
	 * right after the insert.
	 */
	private int CalEventMins = 0;

	/**
	 * Booking being processed in onRun. Every calendar text, time check and ticket update reads
	 * from it, so it is reassigned for each cursor row before those helpers run.
	 */
	private CMPticketDetailInfo ticketInfo = null;

	/**
	 * Builds the screen: a vertical column of the three radio groups, the two time buttons and a
	 * note, inside a ScrollView that is as tall as the display height less 110. The popup is built
	 * here too and stays hidden until a time button is released.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The preferences and the device id are obtained before super.onCreate runs.
		sp = getSharedPreferences(getString(R.string.config_sp_id),
				Context.MODE_PRIVATE);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		// When the telephony id is null or empty, the secure Android id is used instead.
		if (IMEI == null || IMEI.equals("")) {
			IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		super.onCreate(savedInstanceState);
		setBtnStatus(true, false);
		setTitle(this.getString(R.string.otherset), 22, Color.WHITE);
		setLeftBtnText(getString(R.string.returns));
		setFormClass(this);
		setMenuBarAt(5);

		// The wheel arrays must be loaded before createsub builds wheels from them and setData
		// indexes into them.
		WLBHOURSUNIT = getResources().getStringArray(R.array.waringhoursunit);
		WLBHOURS = getResources().getStringArray(R.array.waringhours);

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
		// Height 202 is the same height given to each wheel row in createsub.
		inLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 202));

		// The order matters: createmain builds the radio groups and buttons, createsub builds the
		// wheels and popup, and setData dereferences both, so it must run last.
		createmain();
		createsub();
		setData();

		tdbg.addView(rgPayWarning, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tdbg.addView(btnPayWarningTime, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		tdbg.addView(rgGoWarning, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tdbg.addView(btnGoWarningTime, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		tdbg.addView(rgGCMService, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		tdbg.addView(btnNotes, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		sv.addView(tdbg);

		svbg.addView(sv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// linearlayout is the base screen layout; btntouch later anchors the popup to its bottom
		// edge.
		linearlayout.addView(svbg, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, iDisplayHeight - 110));

	}

	/**
	 * Seeds the wheels and button labels from the stored lead times. A stored value of -1 means
	 * none was saved, so index 1 is used instead. The button text takes the entry after the index,
	 * matching the wheel, where the index is the top row and the next entry is centred. For
	 * example, PayTime 3 gives iPayHours 3, puts row 3 at the top, and shows WLBHOURS[4] plus
	 * WLBHOURSUNIT[1] on the button. The unit index always starts at 0.
	 */
	private void setData() {
		iPayHoursUnit = 0;
		if (PayTime == -1)
			iPayHours = 1;
		else
			iPayHours = PayTime;
		// These labels are what Done writes to the buttons if the wheels are never moved.
		mPayHoursUnit = WLBHOURSUNIT[iPayHoursUnit];
		mPayHours = WLBHOURS[iPayHours];
		iGoHoursUnit = 0;
		if (GoTime == -1)
			iGoHours = 1;
		else
			iGoHours = GoTime;
		mGoHoursUnit = WLBHOURSUNIT[iGoHoursUnit];
		mGoHours = WLBHOURS[iGoHours];
		Log.v("======iPayHours========", "" + iPayHours);
		Log.v("======iGoHours========", "" + iGoHours);
		btnPayWarningTime.setInfo(getString(R.string.paywarningtime),
				(WLBHOURS[iPayHours + 1]) + " " + WLBHOURSUNIT[1]);
		btnGoWarningTime.setInfo(getString(R.string.gowarningtime),
				(WLBHOURS[iGoHours + 1]) + " " + WLBHOURSUNIT[1]);
		wlbPayHoursUnit.setWlbSelection(iPayHoursUnit);
		wlbPayHours.setWlbSelection(iPayHours);
		wlbGoHoursUnit.setWlbSelection(iGoHoursUnit);
		wlbGoHours.setWlbSelection(iGoHours);
	}

	/**
	 * Creates the three radio groups, the two time buttons and the note. readFile runs first,
	 * before setPaySelect(PayFlag) and setGoSelect(GoFlag) read the flags.
	 */
	private void createmain() {
		readFile();
		// getIdentifier maps each drawable name to its id and returns 0 for a name that has no
		// drawable.
		for (int i = 0; i < RGImges.length; i++) {
			RGImges[i] = getResources().getIdentifier(RGImgs[i], "drawable",
					getPackageName());
		}
		// ImgsInfo.RGImgs must hold at least six names for these reads.
		rglw = RGImges[0];
		rglo = RGImges[1];
		rglb = RGImges[2];
		rgrw = RGImges[3];
		rgro = RGImges[4];
		rgrb = RGImges[5];

		rgPayWarning = new CMPSetWarningRadioGroup(this);
		rgPayWarning.setApadding(24, 0, 0, 5);
		// These ids are how left, right and the task code tell the groups apart.
		rgPayWarning.setId(28, 29);
		rgPayWarning.setInfo(getString(R.string.paywarning),
				getString(R.string.openyes), getString(R.string.openno));
		rgPayWarning.setImg(rglw, rglo, rgrw, rgro);
		// The payment and departure groups share the left and right listeners. The notification
		// group has its own gleft and gright, which raise no dialog and start no task.
		rgPayWarning.rg.tvLeft.setOnClickListener(left);
		rgPayWarning.rg.tvRight.setOnClickListener(right);
		setPaySelect(PayFlag);

		btnPayWarningTime = new CMPSetWarningTimeBtnWithArrow(this);
		btnPayWarningTime.setId(32);
		btnPayWarningTime.setCenterLayoutParams(192);
		// A touch listener rather than a click listener drives the button, so it can swap the
		// pressed background and open the popup on release.
		btnPayWarningTime.mainlayout.setOnTouchListener(btntouch);

		rgGoWarning = new CMPSetWarningRadioGroup(this);
		rgGoWarning.setApadding(24, 0, 0, 5);
		rgGoWarning.setId(30, 31);
		rgGoWarning.setInfo(getString(R.string.gowarning),
				getString(R.string.openyes), getString(R.string.openno));
		rgGoWarning.setImg(rglw, rglo, rgrw, rgro);
		rgGoWarning.rg.tvLeft.setOnClickListener(left);
		rgGoWarning.rg.tvRight.setOnClickListener(right);
		setGoSelect(GoFlag);

		btnGoWarningTime = new CMPSetWarningTimeBtnWithArrow(this);
		btnGoWarningTime.setId(33);
		btnGoWarningTime.setCenterLayoutParams(192);
		btnGoWarningTime.mainlayout.setOnTouchListener(btntouch);

		rgGCMService = new CMPSetWarningRadioGroup(this);
		rgGCMService.setApadding(24, 0, 0, 5);
		rgGCMService.setId(34, 35);
		rgGCMService.setInfo(getString(R.string.gcmservice),
				getString(R.string.openyes), getString(R.string.openno));
		rgGCMService.setImg(rglw, rglo, rgrw, rgro);
		rgGCMService.rg.tvLeft.setOnClickListener(gleft);
		rgGCMService.rg.tvRight.setOnClickListener(gright);
		// A missing IS_NOTIFY reads as empty, which setGCMSelect treats as on, because only "N"
		// selects off.
		String LoginMember = sp.getString("IS_NOTIFY", "");
		setGCMSelect(LoginMember);

		btnNotes = new TextView(this);
		btnNotes.setText(getString(R.string.warningsetnote));
		btnNotes.setTextColor(Color.DKGRAY);
		btnNotes.setTextSize(16);
		btnNotes.setPadding(15, 0, 10, 0);
	}

	/**
	 * Builds the popup: a focusable PopupWindow around inLayout that outside touches do not
	 * dismiss, the Done bar, and the payment wheel pair, hidden until btntouch shows it.
	 * createGoWlb adds the departure pair.
	 */
	private void createsub() {
		down_popunwindwow = inLayout;
		mPopupWindow = new PopupWindow(down_popunwindwow,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(null);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setClippingEnabled(false);
		wlbPayHoursUnit = new CMPspinnerWheel(this, WLBHOURSUNIT, "left");
		wlbPayHours = new CMPspinnerWheel(this, WLBHOURS, "right");

		// Each wheel takes half the display width, so the unit wheel and the hour wheel sit side
		// by side.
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
		// Both wheel pairs live in the same inLayout, and btntouch makes at most one of them
		// visible at a time.
		payTimelayout.setVisibility(LinearLayout.GONE);
		inLayout.addView(subtitle);
		inLayout.addView(payTimelayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 202));
		createGoWlb();
	}

	/**
	 * Builds the departure wheel pair the same way as the payment pair and adds it to inLayout
	 * after that pair. Its listeners write the go fields.
	 */
	private void createGoWlb() {
		wlbGoHoursUnit = new CMPspinnerWheel(this, WLBHOURSUNIT, "left");
		wlbGoHours = new CMPspinnerWheel(this, WLBHOURS, "right");

		wlbGoHoursUnit.setWlbLayoutParams(iDisplayWidth / 2, 202);
		wlbGoHoursUnit.setWlbBackgroundResource(R.drawable.lwlbw);
		wlbGoHours.setWlbLayoutParams(iDisplayWidth / 2, 202);
		wlbGoHours.setWlbBackgroundResource(R.drawable.rwlbw);

		setGoUnitEvent();
		setGoEvent();
		goTimelayout = new LinearLayout(this);
		goTimelayout.setBackgroundColor(0xff363636);
		goTimelayout.addView(wlbGoHoursUnit);
		goTimelayout.addView(wlbGoHours);
		goTimelayout.setVisibility(LinearLayout.GONE);
		inLayout.addView(goTimelayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 202));
	}

	/**
	 * Paints the notification group. "N" selects the right half (index 1); any other value selects
	 * the left half (index 0). The selected half gets the o image and white text.
	 */
	private void setGCMSelect(String isGcm) {
		if (isGcm.equals("N")) {
			rgGCMService.setiSelectItem(1);
			rgGCMService.rg.tvLeft.setBackgroundResource(rglw);
			rgGCMService.rg.tvRight.setBackgroundResource(rgro);
			rgGCMService.rg.tvLeft.setTextColor(Color.BLACK);
			rgGCMService.rg.tvRight.setTextColor(Color.WHITE);
		} else {
			rgGCMService.setiSelectItem(0);
			rgGCMService.rg.tvLeft.setBackgroundResource(rglo);
			rgGCMService.rg.tvRight.setBackgroundResource(rgrw);
			rgGCMService.rg.tvLeft.setTextColor(Color.WHITE);
			rgGCMService.rg.tvRight.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Paints the payment group from a flag: true selects the left (on) half, false the right. It
	 * only changes the visuals and saves nothing.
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

	/**
	 * Same painting as setPaySelect, applied to the departure group.
	 */
	private void setGoSelect(boolean id) {
		if (id) {
			rgGoWarning.setiSelectItem(0);
			rgGoWarning.rg.tvLeft.setBackgroundResource(rglo);
			rgGoWarning.rg.tvRight.setBackgroundResource(rgrw);
			rgGoWarning.rg.tvLeft.setTextColor(Color.WHITE);
			rgGoWarning.rg.tvRight.setTextColor(Color.BLACK);
		} else {
			rgGoWarning.setiSelectItem(1);
			rgGoWarning.rg.tvLeft.setBackgroundResource(rglw);
			rgGoWarning.rg.tvRight.setBackgroundResource(rgro);
			rgGoWarning.rg.tvLeft.setTextColor(Color.BLACK);
			rgGoWarning.rg.tvRight.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Wires the payment unit wheel. onScroll keeps iPayHoursUnit and mPayHoursUnit in step with
	 * the wheel, the scroll-state callback snaps the wheel back to that index, and a tap scrolls
	 * the tapped row into the centre.
	 */
	private void setPayUnitEvent() {
		wlbPayHoursUnit.setOnWlbScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Three rows are visible, and the stored index is the row scrolled to the top, so
				// the centred value is the next entry. On Android 4 the first visible item lags by
				// one away from the ends, hence +2 / +1. At the top edge (item 0 with three rows
				// showing) and at the end of WLBHOURSUNIT, the plain +1 mapping applies.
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

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When the wheel goes idle and when a touch scroll starts, it is re-seated on the
				// stored index, so it rests on a whole row rather than part way between two rows.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					wlbPayHoursUnit.setWlbSelection(iPayHoursUnit);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					wlbPayHoursUnit.setWlbSelection(iPayHoursUnit);
					break;
				}
			}
		});

		wlbPayHoursUnit.setOnWlbItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int id,
					long arg3) {
				// setWlbSelectionFromTop(id - 1, 0) puts the row above the tapped one at the top,
				// which centres the tapped row. Row 0 is skipped because it has no row above it.
				if (id != 0) {
					wlbPayHoursUnit.setWlbSelectionFromTop(id - 1, 0);
					mPayHoursUnit = WLBHOURSUNIT[id];
				}
			}
		});

		wlbPayHoursUnit
				.setOnWlbItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int id, long arg3) {
						// A selection of row 0 is ignored here, unlike in the hour wheels'
						// listeners.
						if (id != 0) {
							mPayHoursUnit = WLBHOURSUNIT[id];
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * Same wiring as setPayUnitEvent for the payment hour wheel, writing iPayHours and mPayHours.
	 */
	private void setPayEvent() {
		wlbPayHours.setOnWlbScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Same mapping as the unit wheel, over WLBHOURS. Without isAndroid4, top row 4
				// gives iPayHours 4 and label WLBHOURS[5]. With it, away from both ends, top row 4
				// gives iPayHours 5 and label WLBHOURS[6].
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

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					wlbPayHours.setWlbSelection(iPayHours);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					wlbPayHours.setWlbSelection(iPayHours);
					break;
				}
			}
		});

		wlbPayHours.setOnWlbItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int id,
					long arg3) {
				if (id != 0) {
					wlbPayHours.setWlbSelectionFromTop(id - 1, 0);
					mPayHours = WLBHOURS[id];
				}
			}
		});

		wlbPayHours.setOnWlbItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int id,
					long arg3) {
				// Unlike the unit wheel, row 0 updates the label here too.
				mPayHours = WLBHOURS[id];
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Departure unit wheel, with the same mapping, snapping and tap handling as the payment unit
	 * wheel, applied to iGoHoursUnit and mGoHoursUnit.
	 */
	private void setGoUnitEvent() {
		wlbGoHoursUnit.setOnWlbScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (isAndroid4) {
					if (firstVisibleItem == 0 && visibleItemCount == 3) {
						mGoHoursUnit = WLBHOURSUNIT[firstVisibleItem + 1];
						iGoHoursUnit = firstVisibleItem;
					} else if (firstVisibleItem == WLBHOURSUNIT.length - 3) {
						mGoHoursUnit = WLBHOURSUNIT[firstVisibleItem + 1];
						iGoHoursUnit = firstVisibleItem;
					} else {
						mGoHoursUnit = WLBHOURSUNIT[firstVisibleItem + 2];
						iGoHoursUnit = firstVisibleItem + 1;
					}
				} else {
					mGoHoursUnit = WLBHOURSUNIT[firstVisibleItem + 1];
					iGoHoursUnit = firstVisibleItem;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					wlbGoHoursUnit.setWlbSelection(iGoHoursUnit);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					wlbGoHoursUnit.setWlbSelection(iGoHoursUnit);
					break;
				}
			}
		});

		wlbGoHoursUnit.setOnWlbItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int id,
					long arg3) {
				if (id != 0) {
					wlbGoHoursUnit.setWlbSelectionFromTop(id - 1, 0);
					mGoHoursUnit = WLBHOURSUNIT[id];
				}
			}
		});

		wlbGoHoursUnit.setOnWlbItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int id,
					long arg3) {
				if (id != 0) {
					mGoHoursUnit = WLBHOURSUNIT[id];
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Departure hour wheel, mirroring setPayEvent on iGoHours and mGoHours.
	 */
	private void setGoEvent() {
		wlbGoHours.setOnWlbScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (isAndroid4) {
					if (firstVisibleItem == 0 && visibleItemCount == 3) {
						mGoHours = WLBHOURS[firstVisibleItem + 1];
						iGoHours = firstVisibleItem;
					} else if (firstVisibleItem == WLBHOURS.length - 3) {
						mGoHours = WLBHOURS[firstVisibleItem + 1];
						iGoHours = firstVisibleItem;
					} else {
						mGoHours = WLBHOURS[firstVisibleItem + 2];
						iGoHours = firstVisibleItem + 1;
					}
				} else {
					mGoHours = WLBHOURS[firstVisibleItem + 1];
					iGoHours = firstVisibleItem;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					wlbGoHours.setWlbSelection(iGoHours);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					wlbGoHours.setWlbSelection(iGoHours);
					break;
				}
			}
		});

		wlbGoHours.setOnWlbItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int id,
					long arg3) {
				if (id != 0) {
					wlbGoHours.setWlbSelectionFromTop(id - 1, 0);
					mGoHours = WLBHOURS[id];
				}
			}
		});

		wlbGoHours.setOnWlbItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int id,
					long arg3) {
				mGoHours = WLBHOURS[id];
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Creates a new SimpleTask with this activity as its runner and starts it with code
	 * TaskIdInfo.updatewarning and a processing message; onRun acts only on that code.
	 */
	private void updateWarningSet() {
		updatewarning = new SimpleTask();
		updatewarning.setTaskRunner(this);
		updatewarning.runTask(this, TaskIdInfo.updatewarning, this.getString(R.string.processing), "");
	}

	/**
	 * Dialog callback. It goes ahead only while bConn is true and clears bConn at once, so no
	 * second task can start until onRun sets it again. The dialog id, which is the radio half id
	 * 28 to 31, becomes rgFlag.
	 */
	public void onDone(int id, Object param1, Object param2) {
		if (bConn) {
			bConn = false;
			rgFlag = id;
			updateWarningSet();
		}
	}

	public void onRun(String etcode) {

	}

	/**
	 * Handles the on halves of the payment (28) and departure (30) groups. A confirmation appears
	 * only when the flag was off; tapping a half that is already on just repaints and saves. The
	 * flag is saved at once, before the user answers, and the current wheel indexes are copied
	 * into PayTime and GoTime with it.
	 */
	private OnClickListener left = new OnClickListener() {
		public void onClick(View v) {
			TextView btn = (TextView) v;
			int uiId = btn.getId();
			String msg;
			// Any id other than 28 is treated as the departure group.
			if (uiId == 28) {
				if (PayFlag)
					msg = "";
				else
					msg = getString(R.string.paywarningtrue);
				PayFlag = true;
				rgPayWarning.setiSelectItem(0);
				rgPayWarning.rg.tvLeft.setBackgroundResource(rglo);
				rgPayWarning.rg.tvRight.setBackgroundResource(rgrw);
				rgPayWarning.rg.tvLeft.setTextColor(Color.WHITE);
				rgPayWarning.rg.tvRight.setTextColor(Color.BLACK);
			} else {
				if (GoFlag)
					msg = "";
				else
					msg = getString(R.string.gowarningtrue);
				GoFlag = true;
				rgGoWarning.setiSelectItem(0);
				rgGoWarning.rg.tvLeft.setBackgroundResource(rglo);
				rgGoWarning.rg.tvRight.setBackgroundResource(rgrw);
				rgGoWarning.rg.tvLeft.setTextColor(Color.WHITE);
				rgGoWarning.rg.tvRight.setTextColor(Color.BLACK);
			}
			PayTime = iPayHours;
			GoTime = iGoHours;
			WriteFile(PayFlag, GoFlag, PayTime, GoTime);
			// The dialog carries uiId, so onDone receives 28 or 30 as the task code.
			if (!msg.equals("")) {
				new ShowMsgDialog(WarningSetForm.this, WarningSetForm.this, uiId,
						null, null, iDisplayWidth, 0, "", msg,
						getString(R.string.cancel), getString(R.string.ok));
			}
		}
	};

	/**
	 * Mirror of left for the off halves, 29 and 31; the dialog appears only when the reminder was
	 * on.
	 */
	private OnClickListener right = new OnClickListener() {
		public void onClick(View v) {
			TextView btn = (TextView) v;
			int uiId = btn.getId();
			String msg;
			if (uiId == 29) {
				if (!PayFlag)
					msg = "";
				else
					msg = getString(R.string.paywarningfalse);
				PayFlag = false;
				rgPayWarning.setiSelectItem(1);
				rgPayWarning.rg.tvLeft.setBackgroundResource(rglw);
				rgPayWarning.rg.tvRight.setBackgroundResource(rgro);
				rgPayWarning.rg.tvLeft.setTextColor(Color.BLACK);
				rgPayWarning.rg.tvRight.setTextColor(Color.WHITE);
			} else {
				if (!GoFlag)
					msg = "";
				else
					msg = getString(R.string.gowarningfalse);
				GoFlag = false;
				rgGoWarning.setiSelectItem(1);
				rgGoWarning.rg.tvLeft.setBackgroundResource(rglw);
				rgGoWarning.rg.tvRight.setBackgroundResource(rgro);
				rgGoWarning.rg.tvLeft.setTextColor(Color.BLACK);
				rgGoWarning.rg.tvRight.setTextColor(Color.WHITE);
			}
			PayTime = iPayHours;
			GoTime = iGoHours;
			WriteFile(PayFlag, GoFlag, PayTime, GoTime);
			if (!msg.equals("")) {
				new ShowMsgDialog(WarningSetForm.this, WarningSetForm.this, uiId,
						null, null, iDisplayWidth, 0, "", msg,
						getString(R.string.cancel), getString(R.string.ok));
			}
		}
	};

	/**
	 * Turns the notification preference on. It writes "Y" with commit, which saves synchronously,
	 * and then repaints the group.
	 */
	private OnClickListener gleft = new OnClickListener() {
		public void onClick(View v) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("IS_NOTIFY", "Y");
			editor.commit();

			setGCMSelect("Y");

		}
	};

	/**
	 * Turns the notification preference off the same way, writing "N".
	 */
	private OnClickListener gright = new OnClickListener() {
		public void onClick(View v) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("IS_NOTIFY", "N");
			editor.commit();
			setGCMSelect("N");
		}
	};

	/**
	 * Consumes every touch on a time button and returns true, so the later UP event is still
	 * delivered. DOWN shows the pressed background, and CANCEL and UP restore it. UP also records
	 * the button id in clickId, shows only the matching wheel pair (32 payment, 33 departure, any
	 * other id neither), and opens the popup at the bottom of linearlayout.
	 */
	private OnTouchListener btntouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				LinearLayout lay1 = (LinearLayout) v;
				lay1.setBackgroundResource(R.drawable.search_bg3_down);
				break;
			case MotionEvent.ACTION_CANCEL:
				LinearLayout lay3 = (LinearLayout) v;
				lay3.setBackgroundResource(R.drawable.search_bg3);
				break;
			case MotionEvent.ACTION_UP:
				LinearLayout lay2 = (LinearLayout) v;
				lay2.setBackgroundResource(R.drawable.search_bg3);
				int uiId = lay2.getId();
				clickId = uiId;
				if (uiId == 32) {
					payTimelayout.setVisibility(LinearLayout.VISIBLE);
					goTimelayout.setVisibility(LinearLayout.GONE);
				} else if (uiId == 33) {
					payTimelayout.setVisibility(LinearLayout.GONE);
					goTimelayout.setVisibility(LinearLayout.VISIBLE);
				} else {
					payTimelayout.setVisibility(LinearLayout.GONE);
					goTimelayout.setVisibility(LinearLayout.GONE);
				}
				mPopupWindow.showAtLocation(linearlayout, Gravity.BOTTOM, 0, 0);
				break;
			}
			return true;
		}
	};

	/**
	 * Done: for the button recorded in clickId, closes the popup and shows the chosen hour and
	 * unit labels. Whatever clickId holds, the wheel indexes are then copied into PayTime and
	 * GoTime and the settings are written, so the saved file follows the wheels.
	 */
	private OnClickListener ok = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickId == 32) {
				mPopupWindow.dismiss();
				btnPayWarningTime.setSelectInfo((mPayHours) + " "
						+ mPayHoursUnit);
			} else if (clickId == 33) {
				mPopupWindow.dismiss();
				btnGoWarningTime.setSelectInfo((mGoHours) + " " + mGoHoursUnit);
			}

			PayTime = iPayHours;
			GoTime = iGoHours;
			WriteFile(PayFlag, GoFlag, PayTime, GoTime);
		}
	};

	private String getPayCalendarContext() {
		return ticketInfo.getRoundTrip().equals("0") ? getString(
				R.string.calendartitle0)
				.replace("@pnr", ticketInfo.getPnr())
				.replace(
						"@datestation",
						ticketInfo.getGoDEPDate().substring(5)
								+ ticketInfo.getGoDEPStationc() + "-"
								+ ticketInfo.getGoArrivalStationc())
				.replace("@date", ticketInfo.getGoDEPDate().substring(5))
				.replace("@stationen",
						ticketInfo.getGoDEPStatione() + "-"
								+ ticketInfo.getGoArrivalStatione())
				: getString(R.string.calendartitle1)
						.replace("@pnr", ticketInfo.getPnr())
						.replace(
								"@datestation1",
								ticketInfo.getGoDEPDate().substring(5) + " "
										+ ticketInfo.getGoDEPStationc() + "-"
										+ ticketInfo.getGoArrivalStationc()
										+ " ")
						.replace(
								"@datestation2",
								ticketInfo.getComeDEPDate().substring(5) + " "
										+ ticketInfo.getComeDEPStationc() + "-"
										+ ticketInfo.getComeArrivalStationc()
										+ " ")
						.replace("@date1",
								ticketInfo.getGoDEPDate().substring(5))
						.replace(
								"@stationen1",
								ticketInfo.getGoDEPStatione() + "-"
										+ ticketInfo.getGoArrivalStatione())
						.replace("@date2",
								ticketInfo.getComeDEPDate().substring(5))
						.replace("@stationen2",
								ticketInfo.getComeDEPStatione() + "-"
										+ ticketInfo.getComeArrivalStatione());
	}

	private String getPayCalendarTitles() {
		return ticketInfo.getRoundTrip().equals("0") ? getString(
				R.string.calendartitles0).replace("@pnr",
				ticketInfo.getPnr()) : getString(R.string.calendartitles1)
				.replace("@pnr", ticketInfo.getPnr());
	}

	/**
	 * Departure reminder title. One template serves both legs, and onRun reuses it for the return
	 * leg.
	 */
	private String getGoCalendarTitles() {
		return getString(R.string.calendartitles2).replace("@pnr",
				ticketInfo.getPnr());
	}

	private String getGoCalendarContext() {
		return getString(R.string.calendartitle2)
				.replace("@pnr", ticketInfo.getPnr())
				.replace(
						"@datestationtime",
						ticketInfo.getGoDEPDate().substring(5) + " "
								+ ticketInfo.getGoDEPStationc() + "-"
								+ ticketInfo.getGoArrivalStationc() + " "
								+ ticketInfo.getGoDEPTime())
				.replace("@date", ticketInfo.getGoDEPDate().substring(5))
				.replace("@stationen",
						ticketInfo.getGoDEPStatione() + "-"
								+ ticketInfo.getGoArrivalStatione())
				.replace("@time", ticketInfo.getGoDEPTime());
	}

	/**
	 * Return leg body: the same template as the outbound leg, filled from the come fields.
	 */
	private String getComeCalendarContext() {
		return getString(R.string.calendartitle2)
				.replace("@pnr", ticketInfo.getPnr())
				.replace(
						"@datestationtime",
						ticketInfo.getComeDEPDate().substring(5) + " "
								+ ticketInfo.getComeDEPStationc() + "-"
								+ ticketInfo.getComeArrivalStationc() + " "
								+ ticketInfo.getComeDEPTime())
				.replace("@date", ticketInfo.getComeDEPDate().substring(5))
				.replace("@stationen",
						ticketInfo.getComeDEPStatione() + "-"
								+ ticketInfo.getComeArrivalStatione())
				.replace("@time", ticketInfo.getComeDEPTime());
	}

	/**
	 * Adds a single-time event for a payment reminder and records its id on the ticket row. The
	 * reminder is set toMins(hours + 1) minutes ahead; the +1 matches the index-plus-one entry
	 * shown on the button. toMins runs while the arguments are evaluated, so CalEventMins already
	 * holds its value when UpTicketCalID reads it. For example, hours 2 with rgFlag 28 and a
	 * 30-type limit gives 180 minutes.
	 */
	private void InsertCal(String title, String text, String datetime, int hours,
			String trainNo) {
		String calEventId = CalendarEvent.insertCalendar(WarningSetForm.this, title,
				text, FieldRegular.StrDtToCalendar(datetime), toMins(hours + 1),
				calendarURL, calendarEventURL, calendarReminderURL);
		UpTicketCalID(calEventId, "" + CalEventMins, trainNo);
	}

	/**
	 * Overload with a start and an end, used for travel legs: datetime is the departure and
	 * datetime2 the arrival on the same date.
	 */
	private void InsertCal(String title, String text, String datetime, String datetime2,
			int hours, String trainNo) {
		String calEventId = CalendarEvent.insertCalendar(WarningSetForm.this, title,
				text, FieldRegular.StrDtToCalendar(datetime),
				FieldRegular.StrDtToCalendar(datetime2),
				toMins(hours + 1), calendarURL, calendarEventURL,
				calendarReminderURL);
		UpTicketCalID(calEventId, "" + CalEventMins, trainNo);
	}

	/**
	 * Decides whether a payment reminder still fits before the deadline. With a 30-type hold limit
	 * (the check30 or s30 text), the deadline is the outbound departure, which must be at least 1
	 * hour 30 minutes plus PayTime hours from now. Otherwise the deadline is the end of the limit
	 * date, which must be at least 1 hour plus PayTime hours away. Example: PayTime 2, departure
	 * 18:00, now 14:00. Neither 15:30 nor 17:30 is after 18:00, so the check passes.
	 */
	private boolean checkTime() {
		boolean b = false;
		Calendar cal = null;
		Calendar nowDateTimeMore1 = null;
		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))
				|| ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))) {
			// The date with slashes removed, followed by the time with colons removed, gives the
			// compact string that StrDtToCalendar parses.
			cal = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate()
					.replace("/", "")
					+ ticketInfo.getGoDEPTime().replace(":", ""));
			nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR, 1);
			nowDateTimeMore1.add(Calendar.MINUTE, 30);
			// Both bounds are measured on one Calendar: first the base margin, then the same
			// instance moved on by PayTime hours.
			if (cal != null && nowDateTimeMore1 != null
					&& !(cal.before(nowDateTimeMore1))) {
				nowDateTimeMore1.add(Calendar.HOUR, PayTime);
				if (!cal.before(nowDateTimeMore1)) {
					b = true;
				}

			}
		} else {
			cal = FieldRegular.StrDtToCalendar(ticketInfo.getPayHoldLimitvalue()
					.replace("/", "")
					+ "0000");
			// Midnight of the limit date plus 24 hours is the end of that day.
			cal.add(Calendar.HOUR, 24);
			nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR, 1);
			if (cal != null && nowDateTimeMore1 != null
					&& !(cal.before(nowDateTimeMore1))) {
				nowDateTimeMore1.add(Calendar.HOUR, PayTime);
				if (!cal.before(nowDateTimeMore1)) {
					b = true;
				}

			}
		}
		return b;
	}

	/**
	 * For a departure reminder, the outbound departure must be at least 1 hour plus GoTime hours
	 * from now. With GoTime 3 and now 09:00, a 13:00 departure passes because neither 10:00 nor
	 * 13:00 is after it. A 12:59 departure fails.
	 */
	private boolean checkGoGoTime() {
		boolean b = false;
		Calendar cal = null;
		Calendar nowDateTimeMore1 = null;
		cal = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace(
				"/", "")
				+ ticketInfo.getGoDEPTime().replace(":", ""));
		nowDateTimeMore1 = Calendar.getInstance();
		nowDateTimeMore1.add(Calendar.HOUR, 1);
		if (cal != null && nowDateTimeMore1 != null
				&& !(cal.before(nowDateTimeMore1))) {
			nowDateTimeMore1.add(Calendar.HOUR, GoTime);
			if (!cal.before(nowDateTimeMore1)) {
				b = true;
			}

		}

		return b;
	}

	/**
	 * Same test for the return departure. It returns false for any round trip value other than
	 * "1".
	 */
	private boolean checkGoComeTime() {
		boolean b = false;
		Calendar cal = null;
		Calendar nowDateTimeMore1 = null;
		if (ticketInfo.getRoundTrip().equals("1")) {
			cal = FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate()
					.replace("/", "")
					+ ticketInfo.getComeDEPTime().replace(":", ""));
			nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR, 1);
			if (cal != null && nowDateTimeMore1 != null
					&& !(cal.before(nowDateTimeMore1))) {
				nowDateTimeMore1.add(Calendar.HOUR, GoTime);
				if (!cal.before(nowDateTimeMore1)) {
					b = true;
				}

			}
		}
		return b;
	}

	/**
	 * Task body for TaskIdInfo.updatewarning. bConn is set first, which re-arms onDone for the
	 * next confirmation. rgFlag selects the work: 29 removes events for unpaid bookings that have
	 * them, 28 adds payment reminders to unpaid bookings without them, 31 removes events for paid
	 * bookings, and 30 adds departure reminders, covering both legs on round trips. Any other
	 * value does nothing. The method always returns true.
	 */
	public Object onRun(int id, Object param) {
		bConn = true;

		if (id == TaskIdInfo.updatewarning) {
			PnrRecord tbpnrrecord = new PnrRecord(this);
			Cursor pnrcursor = null;
			String trainNo = "";
			int pnrcount = 0;
			try {
			if (rgFlag == 29) {
				pnrcursor = tbpnrrecord.selectUnPaidWarning();
				pnrcount = pnrcursor.getCount();
				if (pnrcount > 0) {
					for (int i = 0; i < pnrcount; i++) {
						pnrcursor.moveToPosition(i);
						// Each row rebuilds ticketInfo from cursor columns 1 and 0; every helper
						// below reads this field.
						ticketInfo = new CMPticketDetailInfo(this,
								pnrcursor.getString(1), pnrcursor.getString(0),
								iDisplayWidth);
						DeleteCal();
					}
				}

			} else if (rgFlag == 28) {
				pnrcursor = tbpnrrecord.selectUnPaidUnWarning();
				pnrcount = pnrcursor.getCount();
				if (pnrcount > 0) {
					for (int i = 0; i < pnrcount; i++) {
						pnrcursor.moveToPosition(i);
						ticketInfo = new CMPticketDetailInfo(this,
								pnrcursor.getString(1), pnrcursor.getString(0),
								iDisplayWidth);
						String title = getPayCalendarTitles();
						String text = getPayCalendarContext();
						// The lead comes from iPayHours, while checkTime uses PayTime. left and
						// right copy iPayHours into PayTime just before raising the dialog.
						int hours = iPayHours;
						// The event time is the payment deadline from getDateToMM, with separators
						// and the space removed.
						String datetime = getDateToMM(
								ticketInfo.getPayHoldLimitvalue()).replace("/", "")
								.replace(":", "").replace(" ", "");
						trainNo = ticketInfo.getGoTrainNo();
						// Bookings that fail the time check are skipped, and their ticket rows are
						// left untouched.
						if (checkTime()) {
							InsertCal(title, text, datetime, hours, trainNo);
						}
					}

				}
			} else if (rgFlag == 31) {
				pnrcursor = tbpnrrecord.selectPaidWarning();
				pnrcount = pnrcursor.getCount();
				if (pnrcount > 0) {
					for (int i = 0; i < pnrcount; i++) {
						pnrcursor.moveToPosition(i);
						ticketInfo = new CMPticketDetailInfo(this,
								pnrcursor.getString(1), pnrcursor.getString(0),
								iDisplayWidth);
						DeleteCal();
					}
				}

			} else if (rgFlag == 30) {
				pnrcursor = tbpnrrecord.selectPaidUnWarning();
				pnrcount = pnrcursor.getCount();
				if (pnrcount > 0) {
					for (int i = 0; i < pnrcount; i++) {
						pnrcursor.moveToPosition(i);
						ticketInfo = new CMPticketDetailInfo(this,
								pnrcursor.getString(1), pnrcursor.getString(0),
								iDisplayWidth);
						String title = getGoCalendarTitles();
						String text = getGoCalendarContext();
						int hours = iGoHours;
						// The start is the departure date plus the departure time; the end is the
						// same date with the arrival time.
						String datetime = new StringBuilder().append(
								ticketInfo.getGoDEPDate().replace("/", ""))
								.append(ticketInfo.getGoDEPTime().replace(":", ""))
								.toString();
						String datetime2 = new StringBuilder().append(
								ticketInfo.getGoDEPDate().replace("/", ""))
								.append(
										ticketInfo.getGoArrivalTime().replace(":",
												"")).toString();
						// 去
						trainNo = ticketInfo.getGoTrainNo();
						if (checkGoGoTime()) {
							InsertCal(title, text, datetime, datetime2, hours,
									trainNo);
						}
						// The return leg is handled only on round trip "1". It reuses the
						// departure title and lead but has its own body, times and train number,
						// so UpTicketCalID updates the return ticket row.
						if (ticketInfo.getRoundTrip().equals("1")) {
							// 回
							text = getComeCalendarContext();
							datetime = new StringBuilder().append(
									ticketInfo.getComeDEPDate().replace("/", ""))
									.append(
											ticketInfo.getComeDEPTime().replace(
													":", "")).toString();
							datetime2 = new StringBuilder().append(
									ticketInfo.getComeDEPDate().replace("/", ""))
									.append(
											ticketInfo.getComeArrivalTime()
													.replace(":", "")).toString();
							trainNo = ticketInfo.getComeTrainNo();
							if (checkGoComeTime()) {
								InsertCal(title, text, datetime, datetime2, hours,
										trainNo);
							}
						}
					}
				}

			}

			} finally {
				// The cursor and the record table are closed even if a step throws.
				if (pnrcursor != null)
					pnrcursor.close();
				tbpnrrecord.close();
			}
		}

		return true;

	}

	public void onFinished(int id, Object param) {

	}

	public void onCancel(int id) {
	}

	/**
	 * Converts hours to minutes and stores the result in CalEventMins. Only payment reminders
	 * (rgFlag 28) whose hold limit is not 30-type lose one minute: 3 hours gives 179 in that case
	 * and 180 otherwise.
	 */
	private int toMins(int time) {
		if (rgFlag == 28) {
			if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))
					|| ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))) {
				CalEventMins = time * 60;
			} else {
				CalEventMins = time * 60 - 1;
			}
		} else {
			CalEventMins = time * 60;
		}
		return CalEventMins;
	}

	/**
	 * Removes the outbound event by the id saved on the booking, then sets that ticket row's event
	 * id and minutes to "0". Round trips clear the return leg the same way. The saved ids must be
	 * numeric strings, since Integer.parseInt throws NumberFormatException on anything else.
	 */
	protected void DeleteCal() {
		// 去程
		CalendarEvent.DeleteCalendarEvent(WarningSetForm.this,
				calendarEventURL, Integer.parseInt(ticketInfo
						.getGoCalEventId()));
		UpTicketCalID("0", "0", ticketInfo.getGoTrainNo());// 更改ticket表中的CalEventID
		// 回程
		if (ticketInfo.getRoundTrip().equals("1")) {
			CalendarEvent.DeleteCalendarEvent(WarningSetForm.this,
					calendarEventURL, Integer.parseInt(ticketInfo
							.getComeCalEventId()));
			UpTicketCalID("0", "0", ticketInfo.getComeTrainNo());// 更改ticket表中的CalEventID
		}
	}

	/**
	 * Writes an event id and reminder minutes onto the ticket row found by action date, PNR and
	 * train number; if no row loads, nothing is written. The table is closed in both cases, and
	 * the result is always true.
	 */
	private boolean UpTicketCalID(String CalEventID, String calMins, String trainNo) {
		Ticketing tbTicketing = new Ticketing(WarningSetForm.this);
		if (tbTicketing.loadbyTrainNo(ticketInfo.getActionDate(), ticketInfo
				.getPnr(), trainNo)) {
			tbTicketing.CalEventId = CalEventID;
			tbTicketing.CalEventMins = calMins;
			tbTicketing.update(ticketInfo.getActionDate(), ticketInfo.getPnr(),
					trainNo);
		}
		tbTicketing.close();
		return true;
	}

	/**
	 * Saves the four settings by Java-serialising a WarningSetInfo into memory and passing the
	 * bytes as a stream to FileAccessM.writeFile, which stores them as WarningSetInfo.txt in the
	 * app's file folder. Errors are printed and swallowed, so callers never learn that a save
	 * failed. Each stream that was opened is closed in finally, whether or not the write
	 * succeeded.
	 */
	private void WriteFile(boolean payflag, boolean goflag, int paytime,
			int gotime) {
		WarningSetInfo setInfo = new WarningSetInfo(payflag, goflag, paytime,
				gotime);
		FileAccessM fm = new FileAccessM();
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		ByteArrayInputStream bis = null;
		try {

			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			String filename = "WarningSetInfo";
			try {
				oos.writeObject(setInfo);
				byte[] data = bos.toByteArray();
				bis = new ByteArrayInputStream(data);
				String folder = "data/data/com.ecom.thsrc/file";
				// 資料夾位置
				File f = new File(folder);
				// mkdir creates only the last level of the path.
				if (!f.exists()) {
					// 如果資料夾不存在
					f.mkdir();
				}
				fm.writeFile(bis, folder + "/" + filename + ".txt");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the payment deadline as formatted by FieldRegular.formatDate with style 10. For a
	 * 30-type limit, the deadline is 30 minutes before the outbound departure, so a 10:00
	 * departure gives 09:30. Otherwise it is the limit date at 24:00 less one minute.
	 */
	protected String getDateToMM(String date) {
		String sDate = date;
		Calendar goDateTime = null;
		if (date.equals(getString(R.string.check30))
				|| date.equals(getString(R.string.s30))) {
			goDateTime = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate()
					.replace("/", ""), ticketInfo.getGoDEPTime().replace(":", ""));
			goDateTime.add(Calendar.MINUTE, -30);
			sDate = FieldRegular.formatDate(goDateTime, 10);
		} else {// 24:00
			goDateTime = FieldRegular.StrToCalendar(sDate.replace("/", ""),
					"2400");
			goDateTime.add(Calendar.MINUTE, -1);
			sDate = FieldRegular.formatDate(goDateTime, 10);
		}
		return sDate;
	}

}
