/*
 * Shows one booked ticket together with its payment or departure warning, and lets the user choose
 * how many hours ahead a calendar reminder should fire. onCreate reads the booking reference,
 * action date and warning type from the intent, then builds the ticket detail view. checkPayHour
 * or checkGoHour then fills sHours, which decides whether the change button appears and sizes the
 * hour wheel. The change button opens a popup holding that wheel. The popup's done button works
 * out the new warning time, deletes any existing calendar events, inserts new ones and records
 * their ids and reminder minutes in the Ticketing table. Every branch picks the payment mode or
 * the departure mode by comparing warningType with R.string.paywarningtitle.
 */
package com.ecom.thsrc;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.database.Ticketing;
import com.android.ex.ActivityExYtYm;
import com.android.ui.CMPdownButton;
import com.android.ui.CMPspinnerWheel;
import com.android.ui.CMPsubTitleLtextBar;
import com.android.ui.CMPticketDetailWithWarningInfo;
import com.android.util.CalendarEvent;
import com.android.util.FieldRegular;

import java.util.Calendar;
import java.util.Date;

public class WarningListDetailForm extends ActivityExYtYm {

	/**
	 * tdbg holds the ticket detail and, when hours remain, the change button; payTimelayout and
	 * goTimelayout are the two wheel rows inside the popup's inLayout, and the change listener
	 * shows only one of them at a time.
	 */
	private LinearLayout inLayout, tdbg, payTimelayout,
			goTimelayout;

	private View down_popunwindwow;
	private PopupWindow mPopupWindow;
	private CMPticketDetailWithWarningInfo ticketInfo;

	private CMPsubTitleLtextBar subtitle = null;
	/**
	 * Filled from intent extras in onCreate; warningType is compared with R.string.paywarningtitle
	 * throughout to choose between the payment and departure flows.
	 */
	private String pnr = "", actiondate = "", warningType = "";

	// provisional sHours used to produce now time difference hours
	private int sHours = 0;
	/**
	 * Reminder length in minutes last computed by toMins; InsertCal stores it through
	 * UpTicketCalID right after the calendar insert.
	 */
	private int CalEventMins = 0;
	private int iSelect = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBtnStatus(true, false);
		setFormClass(this);

		setLeftBtnText(getString(R.string.warninglist));
		setMenuBarAt(5);
		Bundle bd = this.getIntent().getExtras();
		pnr = bd.getString("pnr");
		actiondate = bd.getString("actiondate");
		warningType = bd.getString("warningtype");
		if (getString(R.string.language).equals("1")) {
			setTitle("　　 " + warningType, 22, 0xffffffff);
		} else {
			setTitle(warningType, 22, 0xffffffff);
		}

		readFile();

		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);

		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);

		// The unit labels must be loaded before createsub and createGoWlb hand them to the unit
		// wheels.
		WLBHOURSUNIT = getResources().getStringArray(R.array.waringhoursunit);

		inLayout = new LinearLayout(this);
		inLayout.setOrientation(LinearLayout.VERTICAL);

		inLayout.setGravity(Gravity.CENTER_VERTICAL);
		inLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 202));

		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 0, 0, 0);
		tdbg.setOrientation(LinearLayout.VERTICAL);

		// Order matters: createTicketDetail must run first because createDownBtn reads ticketInfo,
		// and createDownBtn sets sHours, which getHourArray needs.
		createTicketDetail();
		createDownBtn();
		// Built only after createDownBtn has capped sHours, and before createsub passes it to both
		// hour wheels.
		WLBHOURS = getHourArray();
		createsub();

		// Runs after the wheels exist, so it can restore the saved reminder on the wheel for the
		// current mode.
		setData();
		sv.addView(tdbg);
		svbg.addView(sv, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		// The scroll area takes the display height less 120 pixels, leaving room for the bars
		// supplied by the base class.
		linearlayout.addView(svbg, new LayoutParams(LayoutParams.FILL_PARENT,
				(iDisplayHeight - 120)));
	}

	/**
	 * Positions the visible hour wheel of the current mode at the index returned by getSelect.
	 */
	private void setData() {
		if (warningType.equals(getString(R.string.paywarningtitle))) {
			wlbPayHours.setWlbSelection(getSelect());
		} else {
			wlbGoHours.setWlbSelection(getSelect());
		}
	}

	/**
	 * Turns the stored reminder minutes back into a wheel index, capped by sHours. A reminder of h
	 * hours is stored as h*60 minutes, or h*60-1 in the payment case without the 30-minute rule
	 * (see toMins). So minutes/60-1, or minutes/60 for the -1 case, gives the index h-1. For
	 * example, 179 minutes gives 179/60 = 2, and 180 minutes gives 180/60-1 = 2.
	 */
	private int getSelect() {
		int select;
		if (warningType.equals(getString(R.string.paywarningtitle))) {
			if (!ticketInfo.getPayHoldLimitvalue().equals(
					getString(R.string.check30))
					&& !ticketInfo.getPayHoldLimitvalue().equals(
							getString(R.string.s30))) {
				// Payment warning with a dated deadline: uses the stored index when sHours exceeds
				// it, otherwise falls back to getRealHour.
				select = sHours > ticketInfo.getGoCalEventMins() / 60 ? ticketInfo
						.getGoCalEventMins() / 60 : getRealHour();
			} else {
				// Payment deadline that matches check30 or s30: same index recovery as the
				// departure case, capped at sHours.
				select = (sHours > ticketInfo.getGoCalEventMins() / 60 - 1 ? ticketInfo
						.getGoCalEventMins() / 60 - 1 : sHours);

			}

		} else {
			// A zero outbound value means no outbound reminder is recorded, so the return leg's
			// stored minutes are used instead.
			if (ticketInfo.getGoCalEventMins() == 0) {
				select = sHours > ticketInfo.getComeCalEventMins() / 60 - 1 ? ticketInfo
						.getComeCalEventMins() / 60 - 1
						: sHours;
			} else {
				select = (sHours > ticketInfo.getGoCalEventMins() / 60 - 1 ? ticketInfo
						.getGoCalEventMins() / 60 - 1 : sHours);
			}

		}
		return select;
	}

	// 依付款期限與去程日期計算實際可選的小時
	private int getRealHour() {

		// Gives the stored hours, minus the hour difference between the departure date and the
		// payment deadline (both at 0000), minus the departure hour, plus 23. For example, 1800
		// minutes (30), a one-day gap (24) and an 08:xx departure give 30-24-8+23 = 21.
		Calendar godepdate = FieldRegular.StrToCalendar(ticketInfo
				.getGoDEPDate().replace("/", ""), "0000");// 去程日期
		Calendar payholddate = FieldRegular.StrToCalendar(ticketInfo
				.getPayHoldLimitvalue().replace("/", ""), "0000");// 付款日期

		return (ticketInfo.getGoCalEventMins() / 60 - (int) getDateDifferent(
				godepdate.getTime(), payholddate.getTime()))
				- Integer.parseInt(ticketInfo.getGoDEPTime().substring(0, 2))
				+ 24 - 1;
	}

	private void createTicketDetail() {
		// ticketInfo is created here and read by nearly every later method, so this must precede
		// createDownBtn and any check.
		ticketInfo = new CMPticketDetailWithWarningInfo(this, pnr, actiondate,
				iDisplayWidth);
		tdbg.addView(ticketInfo);
	}

	// 以下是對於PopupWindow還有spinnerwheel的創建
	private void createsub() {
		// The popup's content is inLayout, which later receives the subtitle bar and both wheel
		// rows.
		down_popunwindwow = inLayout;

		// The fourth argument makes the popup focusable; with outside touches disabled, the popup
		// is closed only by the done button's dismiss call.
		mPopupWindow = new PopupWindow(down_popunwindwow,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(null);
		mPopupWindow.setOutsideTouchable(false);// 如果設置為true，則可出點外面消失。
		mPopupWindow.setClippingEnabled(false);
		// Each row pairs a left unit wheel with a right hour wheel, each half the display width
		// and 202 pixels high, matching the inLayout height.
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
		// The done button runs the ok listener, which saves the choice and closes the popup.
		subtitle.setBtnOnClickListener(ok);
		payTimelayout = new LinearLayout(this);
		payTimelayout.setBackgroundColor(0xff363636);
		payTimelayout.addView(wlbPayHoursUnit);
		payTimelayout.addView(wlbPayHours);
		// Hidden until the change listener decides which row to show.
		payTimelayout.setVisibility(View.GONE);
		inLayout.addView(subtitle);
		inLayout.addView(payTimelayout, new LayoutParams(
				LayoutParams.FILL_PARENT, 202));

		createGoWlb();
	}

	private void createGoWlb() {
		// Builds the departure-mode row the same way as the payment row and appends it below it in
		// inLayout.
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
		goTimelayout.setVisibility(View.GONE);
		inLayout.addView(goTimelayout, new LayoutParams(
				LayoutParams.FILL_PARENT, 202));
	}

	// 產生滾輪用的小時陣列 (1..sHours)，首尾為空白
	private String[] getHourArray() {
		// Pads the hour list with a blank entry at each end so the first and last real hours can
		// sit in the middle row of the wheel. For example, sHours = 3 gives ["", "1", "2", "3",
		// ""], and sHours = 0 gives two blanks only.
		int wblLength = sHours + 2;
		String hour[] = new String[wblLength];

		hour[0] = "";
		for (int i = 1; i < wblLength - 1; i++) {
			hour[i] = i + "";
		}
		hour[wblLength - 1] = "";
		return hour;
	}

	private void createDownBtn() {
		// Builds the change button, but adds it only when the matching check finds hours left to
		// set; otherwise only bottom padding is added.
		TableLayout tbl = new TableLayout(this);
		TableRow trBtn = new TableRow(this);
		CMPdownButton btnDown = new CMPdownButton(this);

		tbl.setBackgroundResource(R.drawable.btnbg);
		trBtn.setPadding(0, 10, 0, 10);
		trBtn.setGravity(Gravity.CENTER);
		btnDown.setImg(R.drawable.button);
		btnDown.setText(getString(R.string.changwarningset), 18, 0xffffffff);
		btnDown.setBtnOnClickListener(change);
		trBtn.addView(btnDown);
		tbl.addView(trBtn, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		if (warningType.equals(getString(R.string.paywarningtitle))) {
			// Beyond deciding visibility, checkPayHour and checkGoHour set sHours as a side
			// effect, which getHourArray relies on.
			if (checkPayHour()) {
				tdbg.addView(tbl);
			} else {
				tdbg.setPadding(0, 0, 0, 10);
			}
		} else {
			if (checkGoHour()) {
				tdbg.addView(tbl);
			} else
				tdbg.setPadding(0, 0, 0, 10);
		}

	}

	// 判斷距離去程時間是否仍有可設定的時數，才可以設定Wlb時間 (最多24小時)
	private boolean checkPayHour() {
		// Counts the whole hours still free for a payment reminder and caps them at 24; false
		// means the change button is hidden.
		boolean check = false;
		// When the deadline value matches check30 or s30, the deadline is tied to the outbound
		// departure time, so the margin is measured against departure with its time of day.
		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))
				|| ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))) {
			Calendar godepdate = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/", ""),
					ticketInfo.getGoDEPTime().replace(":", "")); // 去程日期
			Calendar nowdate = FieldRegular.StrToCalendar(mNowDateTime); // 將目前時間轉換成Calendar
			// Now is moved forward by 1 hour 30 minutes, so only time beyond that margin counts.
			// For example, a departure 5 hours away leaves 3.5 hours, which rounds up to 4.
			nowdate.add(Calendar.HOUR, 1); // nowdate+1HOUR
			nowdate.add(Calendar.MINUTE, 30);
			if (godepdate == null || nowdate == null) {
				return check;
			} else if (godepdate.before(nowdate)) {
				return check;
			}
			// getDateDifferent rounds any partial hour up, so this is the ceiling of the remaining
			// hours.
			sHours = (int) getDateDifferent(godepdate.getTime(),
					nowdate.getTime()); // get nowdate and godepdate difference
										// hours
			 if (sHours != 0) {
				check = true;
				if (sHours > 24) {
					sHours = 24;
				}
			}

		} else {
			// Otherwise the outbound date is taken at 0000 and compared with now plus one hour.
			Calendar godepdate = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/", ""), "0000"); // 去程日期
			Calendar nowdate = FieldRegular.StrToCalendar(mNowDateTime); // 將目前時間轉換成Calendar
			nowdate.add(Calendar.HOUR, 1); // nowdate+1HOUR
			// When the slash-stripped departure date equals the first eight characters of
			// mNowDateTime, nothing is computed, so sHours keeps its value and the check stays
			// false.
			if (ticketInfo.getGoDEPDate().replace("/", "").equals(mNowDateTime.substring(0, 8))) {
			} else if (godepdate == null || nowdate == null) {
		
			} else {
				sHours = (int) getDateDifferent(godepdate.getTime(),nowdate.getTime()); // get nowdate and godepdate difference
				Log.v("=========sHours=========", "" + sHours);
				if (sHours>0) {
					check = true;
					if (sHours > 24) {
						// Before capping at 24, iSelect is set from getPayRealHour.
						iSelect = getPayRealHour();
						sHours = 24;
					}
				}
		       
			}
		}
		return check;
	}

	// 依付款期限與去程日期計算實際可選的小時
	private int getPayRealHour() {

		Calendar godepdate = FieldRegular.StrToCalendar(
				ticketInfo.getGoDEPDate().replace("/", ""), "0000");// 去程日期
		Calendar payholddate = FieldRegular.StrToCalendar(ticketInfo
				.getPayHoldLimitvalue().replace("/", ""), "0000");// 付款日期

		// The same formula as getRealHour, without the final +23 adjustment.
		return (ticketInfo.getGoCalEventMins() / 60 - ((int) getDateDifferent(
				godepdate.getTime(), payholddate.getTime())))
				- Integer.parseInt(ticketInfo.getGoDEPTime().substring(0, 2));
	}

	// 判斷出發時間跟當前時間的差超過1小時，才可以設定Wlb時間 (最多24小時)
	private boolean checkGoHour() {
		// Works like the check30 branch of checkPayHour, but against departure plus one hour only,
		// and yields the hours available for a departure reminder, capped at 24.
		boolean check = false;
		Calendar godepdate;
		// A round-trip flag of "0" measures against the outbound departure; any other value
		// measures against the return departure.
		if (ticketInfo.getRoundTrip().equals("0")) {
			 godepdate = FieldRegular.StrToCalendar(
					ticketInfo.getGoDEPDate().replace("/", ""), ticketInfo
							.getGoDEPTime().replace(":", ""));
		} else {
			 godepdate = FieldRegular.StrToCalendar(ticketInfo
					.getComeDEPDate().replace("/", ""), ticketInfo
					.getComeDEPTime().replace(":", ""));
		}
		
		Calendar nowdate = FieldRegular.StrToCalendar(mNowDateTime); // 將目前時間轉換成Calendar
		nowdate.add(Calendar.HOUR, 1); // nowdate+1HOUR
		if (godepdate == null || nowdate == null) {
			return check;
		} else if (godepdate.before(nowdate)) {
			return check;
		}

		// Rounded up to whole hours, so a departure 90 minutes after the shifted now gives 2.
		sHours = (int) getDateDifferent(godepdate.getTime(), nowdate.getTime()); // get
																					// nowdate
																					// and
																					// godepdate
																					// difference
																					// hours
		if (sHours != 0) {
			check = true;
			if (sHours > 24) {
				sHours = 24;
			}
		}
		return check;
	}

	// get Pay Calendar Context
	private String getPayCalendarContext() {

		// Fills the round-trip or one-way template. Longer placeholders such as @datestation are
		// replaced before @date, because @date is their prefix and would otherwise break them.
		// substring(5) drops the first five characters of the slash-separated date.
		if (ticketInfo.getRoundTrip().equals("0")) {
			return getString(R.string.calendartitle0)
					.replace("@pnr", pnr)
					.replace(
							"@datestation",
							ticketInfo.getGoDEPDate().substring(5)
									+ ticketInfo.getGoDEPStationc()
									+ "-"
									+ ticketInfo.getGoArrivalStationc())
					.replace("@date", ticketInfo.getGoDEPDate().substring(5))
					.replace(
							"@stationen",
							ticketInfo.getGoDEPStatione() + "-"
									+ ticketInfo.getGoArrivalStatione());

		} else {
			return getString(R.string.calendartitle1)
					.replace("@pnr", pnr)
					.replace(
							"@datestation1",
							ticketInfo.getGoDEPDate().substring(5) + " "
									+ ticketInfo.getGoDEPStationc() + "-"
									+ ticketInfo.getGoArrivalStationc() + " ")
					.replace(
							"@datestation2",
							ticketInfo.getComeDEPDate().substring(5)
									+ " "
									+ ticketInfo.getComeDEPStationc() + "-"
									+ ticketInfo.getComeArrivalStationc() + " ")
					.replace("@date1", ticketInfo.getGoDEPDate().substring(5))
					.replace(
							"@stationen1",
							ticketInfo.getGoDEPStatione() + "-"
									+ ticketInfo.getGoArrivalStatione())
					.replace("@date2", ticketInfo.getComeDEPDate().substring(5))
					.replace(
							"@stationen2",
							ticketInfo.getComeDEPStatione() + "-"
									+ ticketInfo.getComeArrivalStatione());
		}
	}

	// get Pay Calendar Title
	private String getPayCalendarTitles() {
		if (ticketInfo.getRoundTrip().equals("0")) {
			// Only @pnr is substituted in the title templates.
			return getString(R.string.calendartitles0).replace("@pnr", pnr);
		} else {
			return getString(R.string.calendartitles1).replace("@pnr", pnr);
		}
	}

	// get Go Calendar Context
	private String getGoCalendarContext() {

		// @datestationtime is replaced before @date and @time, for the same prefix reason as in
		// the payment content.
		return getString(R.string.calendartitle2)
				.replace("@pnr", pnr)
				.replace(
						"@datestationtime",
						ticketInfo.getGoDEPDate().substring(5) + " "
								+ ticketInfo.getGoDEPStationc() + "-"
								+ ticketInfo.getGoArrivalStationc() + " "
								+ ticketInfo.getGoDEPTime())
				.replace("@date", ticketInfo.getGoDEPDate().substring(5))
				.replace(
						"@stationen",
						ticketInfo.getGoDEPStatione() + "-"
								+ ticketInfo.getGoArrivalStatione()).replace(
						"@time", ticketInfo.getGoDEPTime());

	}

	// get Come Calendar Context
	private String getComeCalendarContext() {

		// Uses the same template as the outbound content, filled with the return leg's date,
		// stations and times.
		return getString(R.string.calendartitle2)
				.replace("@pnr", pnr)
				.replace(
						"@datestationtime",
						ticketInfo.getComeDEPDate().substring(5) + " "
								+ ticketInfo.getComeDEPStationc() + "-"
								+ ticketInfo.getComeArrivalStationc() + " "
								+ ticketInfo.getComeDEPTime())
				.replace("@date", ticketInfo.getComeDEPDate().substring(5))
				.replace(
						"@stationen",
						ticketInfo.getComeDEPStatione() + "-"
								+ ticketInfo.getComeArrivalStatione()).replace(
						"@time", ticketInfo.getComeDEPTime());

	}

	// get Go Calendar Titles
	private String getGoCalendarTitles() {

		return getString(R.string.calendartitles2).replace("@pnr", pnr);
	}

	private View.OnClickListener ok = new View.OnClickListener() {
		public void onClick(View view) {
			// Resets bConn so the change button can open the popup again.
			WarningListDetailForm.this.bConn = true;
			mPopupWindow.dismiss();

			String title = "", content = "";
			String startTime = "", endTime = "";
			int hours = 0;
			String trainNo = "";
			if (warningType.equals(getString(R.string.paywarningtitle))) {
				// In the dated-deadline case, the warning is mPayHours before the end of the
				// deadline day. In the check30/s30 case, 30 extra minutes are added, matching the
				// deadline that getDateToMM places 30 minutes before departure.
				if (!ticketInfo.getPayHoldLimitvalue().equals(
						getString(R.string.check30))
						&& !ticketInfo.getPayHoldLimitvalue()
								.equals(getString(R.string.s30))) {
					ticketInfo.setGoWarningDate(getGoWarningDateTime(Integer
							.parseInt(mPayHours) * 60));
				} else {// 提前30分鐘
					ticketInfo.setGoWarningDate(getGoWarningDateTime(Integer
							.parseInt(mPayHours) * 60 + 30));
				}
				title = getPayCalendarTitles();
				content = getPayCalendarContext();
				hours = iPayHours;
				// getDateToMM gives the deadline moment; the separators are stripped to a
				// digits-only string for StrDtToCalendar in InsertCal.
				startTime = getDateToMM(
						ticketInfo.getPayHoldLimitvalue())
						.replace("/", "").replace(":", "").replace(" ", "");
				trainNo = ticketInfo.getGoTrainNo();
				// DeleteCal runs first so the old outbound and return events and their stored ids
				// are cleared before the new event's id is written.
				DeleteCal();
				InsertCal(0, title, content, startTime, hours, trainNo);
			} else {
				title = getGoCalendarTitles();
				content = getGoCalendarContext();
				hours = iGoHours;
				startTime = (ticketInfo.getGoDEPDate().replace("/", "") + ticketInfo
						.getGoDEPTime().replace(":", ""));
				endTime = (ticketInfo.getGoDEPDate().replace("/", "") + ticketInfo
						.getGoArrivalTime().replace(":", ""));
				trainNo = ticketInfo.getGoTrainNo();
				DeleteCal();

				// The outbound event is inserted only if departure is still later than now plus
				// one hour plus the chosen hours; otherwise the shown warning date becomes "-".
				if (checkGoGoTime()) {
					ticketInfo.setGoWarningDate(getGoWarningDateTime(Integer
							.parseInt(mGoHours) * 60));
					InsertCal(0, title, content, startTime, endTime, hours,
							trainNo);
				} else {
					ticketInfo.setGoWarningDate("-");
				}

				if (ticketInfo.getRoundTrip().equals("1")) {

					// The return warning date is always updated here, but its calendar event is
					// added only if checkGoComeTime passes. It reuses the outbound hour choice and
					// title.
					ticketInfo.setComeWarningDate(getComeWarningDateTime(Integer
							.parseInt(mGoHours) * 60));

					title = getGoCalendarTitles();
					content = getComeCalendarContext();
					startTime = ticketInfo.getComeDEPDate().replace("/", "")
							+ ticketInfo.getComeDEPTime().replace(":", "");
					endTime = ticketInfo.getComeDEPDate().replace("/", "")
							+ ticketInfo.getComeArrivalTime().replace(":", "");
					trainNo = ticketInfo.getComeTrainNo();

					if (checkGoComeTime()) {
						InsertCal(1, title, content, startTime, endTime, hours,
								trainNo);
					}
				}
			}
		}
	};
	private View.OnClickListener change = new View.OnClickListener() {
		public void onClick(View view) {
			// bConn works as a guard: it is cleared here and set again only by the ok listener, so
			// repeated taps cannot open the popup twice.
			if (WarningListDetailForm.this.bConn) {
				WarningListDetailForm.this.bConn = false;

				if (warningType.equals(getString(R.string.paywarningtitle))) {
					payTimelayout.setVisibility(View.VISIBLE);
					goTimelayout.setVisibility(View.GONE);
				} else {
					payTimelayout.setVisibility(View.GONE);
					goTimelayout.setVisibility(View.VISIBLE);
				}

				// The popup is anchored to the bottom of the base class's linearlayout.
				mPopupWindow.showAtLocation(linearlayout, Gravity.BOTTOM, 0, 0);
			}
		}
	};
	/**
	 * WLBHOURS is sized from sHours by getHourArray; both hour wheels share it, and both unit
	 * wheels share WLBHOURSUNIT.
	 */
	private String[] WLBHOURS;
	private String[] WLBHOURSUNIT;
	private CMPspinnerWheel wlbGoHours, wlbGoHoursUnit;
	private CMPspinnerWheel wlbPayHours, wlbPayHoursUnit;
	/**
	 * The m-prefixed strings hold the label under the selection and are parsed as hours in the ok
	 * listener; the i-prefixed ints hold the wheel index passed back to setWlbSelection, setData
	 * and toMins.
	 */
	private String mPayHours, mPayHoursUnit;
	private String mGoHours, mGoHoursUnit;

	private int iPayHoursUnit, iPayHours;
	private int iGoHoursUnit, iGoHours;

	private void setPayUnitEvent() { // for unit_hour_min
		// The payment unit wheel treats the row after the first visible item as selected and
		// records both its label and index.
		wlbPayHoursUnit.setOnWlbScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// When isAndroid4 is set, the first visible item counts as selected only at the
				// top (exactly three rows visible) or at length-3; in between the selection is
				// shifted one further row.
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
				// Both on release and during a finger drag, the wheel snaps back to the recorded
				// index so a row stays aligned in the middle.
				switch (scrollState) {
				// The view is not scrolling.
				case OnScrollListener.SCROLL_STATE_IDLE:
					wlbPayHoursUnit.setWlbSelection(iPayHoursUnit);
					break;
				// The user is scrolling with the finger still on the screen.
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					wlbPayHoursUnit.setWlbSelection(iPayHoursUnit);
					break;
				}
			}
		});

		// Called when a view has been clicked.
		wlbPayHoursUnit.setOnWlbItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int id, long arg3) {

				// Index 0 is the leading blank and is ignored. Scrolling item id-1 to the top puts
				// the tapped item in the row that onScroll treats as selected.
				if (id != 0) {
					wlbPayHoursUnit.setWlbSelectionFromTop(id - 1, 0); // 讓點擊後左右能對齊
					mPayHoursUnit = WLBHOURSUNIT[id];
				}
			}
		});
		// Called when an item has been selected.
		wlbPayHoursUnit
				.setOnWlbItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View v, int id, long arg3) {

						if (id != 0) {
							mPayHoursUnit = WLBHOURSUNIT[id];
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	private void setPayEvent() { // for hour_min
		// Same scroll, snap and tap handling as the unit wheel, applied to the payment hour wheel;
		// its value ends up in mPayHours and iPayHours.
		wlbPayHours.setOnWlbScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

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
				// The view is not scrolling.
				case OnScrollListener.SCROLL_STATE_IDLE:
					wlbPayHours.setWlbSelection(iPayHours);
					break;
				// The user is scrolling with the finger still on the screen.
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					wlbPayHours.setWlbSelection(iPayHours);
					break;
				}
			}
		});

		// Called when a view has been clicked.
		wlbPayHours.setOnWlbItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int id, long arg3) {

				if (id != 0) {
					wlbPayHours.setWlbSelectionFromTop(id - 1, 0);// let
																	// clickitem
																	// and item
																	// aligned
					mPayHours = WLBHOURS[id];
				}
			}
		});
		// Called when an item has been selected.
		wlbPayHours.setOnWlbItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View v,
					int id, long arg3) {
				mPayHours = WLBHOURS[id];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	// start Go
	private void setGoUnitEvent() { // for unit_hour_min
		// Departure-mode copy of the unit wheel handling, filling mGoHoursUnit and iGoHoursUnit.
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
				// The view is not scrolling.
				case OnScrollListener.SCROLL_STATE_IDLE:
					wlbGoHoursUnit.setWlbSelection(iGoHoursUnit);
					break;
				// The user is scrolling with the finger still on the screen.
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					wlbGoHoursUnit.setWlbSelection(iGoHoursUnit);
					break;
				}
			}
		});
		// Called when a view has been clicked.
		wlbGoHoursUnit.setOnWlbItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int id, long arg3) {

				if (id != 0) {
					wlbGoHoursUnit.setWlbSelectionFromTop(id - 1, 0);
					mGoHoursUnit = WLBHOURSUNIT[id];
				}
			}
		});
		// Called when an item has been selected.
		wlbGoHoursUnit
				.setOnWlbItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View v, int id, long arg3) {

						if (id != 0) {
							mGoHoursUnit = WLBHOURSUNIT[id];
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	private void setGoEvent() { // for hour_min
		// Departure-mode copy of the hour wheel handling; mGoHours feeds the warning dates and
		// iGoHours feeds the calendar reminder length and the time checks.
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
				// The view is not scrolling.
				case OnScrollListener.SCROLL_STATE_IDLE:
					wlbGoHours.setWlbSelection(iGoHours);
					break;
				// The user is scrolling with the finger still on the screen.
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					wlbGoHours.setWlbSelection(iGoHours);
					break;
				}
			}
		});
		// Called when a view has been clicked.
		wlbGoHours.setOnWlbItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int id, long arg3) {

				if (id != 0) {
					wlbGoHours.setWlbSelectionFromTop(id - 1, 0); // let clickitem and item aligned
					mGoHours = WLBHOURS[id];
				}
			}
		});
		// Called when an item has been selected.
		wlbGoHours.setOnWlbItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View v,
					int id, long arg3) {
				mGoHours = WLBHOURS[id];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Required callback of the base class; no action is taken here.
	 */
	@Override
	public void onDone(int index, Object object, Object etcode) {

	}

	// 判斷提醒時間是否早於去程時間
	private boolean checkGoGoTime() {
		// Unlike the earlier checks, this uses the device clock rather than mNowDateTime.
		boolean check = false;
		// 去程日期
		Calendar godepdate = FieldRegular.StrDtToCalendar(ticketInfo
				.getGoDEPDate().replace("/", "")
				+ ticketInfo.getGoDEPTime().replace(":", ""));
		Calendar nowdate = Calendar.getInstance();
		nowdate.add(Calendar.HOUR, 1); // nowdate+1HOUR
		if (godepdate == null || nowdate == null) {
			return check;
		} else if (godepdate.before(nowdate)) {
			return check;
		}
		// Departure must also fall after now plus one hour plus iGoHours. For example, a departure
		// 10 hours away with iGoHours = 3 checks against 4 hours and passes.
		nowdate.add(Calendar.HOUR, iGoHours); // nowdate+GoWarning
		if (godepdate.before(nowdate)) {
			return check;
		}
		check = true;
		return check;
	}

	// 判斷提醒時間是否早於回程時間
	private boolean checkGoComeTime() {
		boolean check = false;
		// Returns false for anything other than a round trip; otherwise it runs the same test as
		// checkGoGoTime against the return departure.
		if (ticketInfo.getRoundTrip().equals("1")) {
			// 回程日期
		Calendar	godepdate = FieldRegular.StrDtToCalendar(ticketInfo
					.getComeDEPDate().replace("/", "")
					+ ticketInfo.getComeDEPTime().replace(":", ""));
			Calendar nowdate = Calendar.getInstance();
			nowdate.add(Calendar.HOUR, 1); // nowdate+1HOUR
			if (godepdate == null || nowdate == null) {
				return check;
			} else if (godepdate.before(nowdate)) {
				return check;
			}

			nowdate.add(Calendar.HOUR, iGoHours);
			if (godepdate.before(nowdate)) {
				return check;
			}
			check = true;
		}
		return check;

	}

	// 只有開始時間的行程事件
	private void InsertCal(int roundtrip, String title, String content,
			String startTime, int hours, String trainNo) {
		String nCalEventID;
		Calendar Begin;

		// Used for payment reminders: the event has only a start time, and toMins(hours + 1) turns
		// the wheel index back into reminder minutes.
		Begin = FieldRegular.StrDtToCalendar(startTime);
		nCalEventID = CalendarEvent.insertCalendar(WarningListDetailForm.this,
				title, content, Begin, toMins(hours + 1), calendarURL,
				calendarEventURL, calendarReminderURL);
		// toMins runs while the insert arguments are evaluated, so CalEventMins already holds the
		// new reminder length when it is stored here.
		UpTicketCalID(roundtrip, nCalEventID, CalEventMins + "", trainNo);
	}

	// 有開始與結束時間的行程事件
	private void InsertCal(int roundtrip, String title, String content,
			String startTime, String endTime, int hours, String trainNo) {
		String nCalEventID;
		Calendar Begin, End;

		// Used for departure reminders, with the event spanning departure to arrival on the same
		// leg's date.
		Begin = FieldRegular.StrDtToCalendar(startTime);
		End = FieldRegular.StrDtToCalendar(endTime);
		nCalEventID = CalendarEvent.insertCalendar(WarningListDetailForm.this,
				title, content, Begin, End, toMins(hours + 1), calendarURL,
				calendarEventURL, calendarReminderURL);
		UpTicketCalID(roundtrip, nCalEventID, CalEventMins + "", trainNo);
	}

	// 刪除行程
	protected void DeleteCal() { // Go CalEvent
		// Parses the stored event ids as integers, so each must be numeric. After deletion, the id
		// and minutes are reset to "0" in the table and in ticketInfo.
		CalendarEvent.DeleteCalendarEvent(WarningListDetailForm.this,
				calendarEventURL, Integer.parseInt(ticketInfo.getGoCalEventId()));
		UpTicketCalID(0, "0", "0", ticketInfo.getGoTrainNo());

		if (ticketInfo.getRoundTrip().equals("1")) { // Return CalEvent
			Log.v("=====delGoCalEventId====",
					ticketInfo.getComeCalEventId());
			CalendarEvent.DeleteCalendarEvent(WarningListDetailForm.this,
					calendarEventURL, Integer.parseInt(ticketInfo
							.getComeCalEventId()));
			UpTicketCalID(1, "0", "0", ticketInfo.getComeTrainNo());
		}
	}

	// update ticketing database
	private boolean UpTicketCalID(int roundtrip, String nCalEventID,
			String Mins, String trainNo) {

		// Updates the Ticketing row matched by action date, booking reference and train number,
		// and mirrors the new id into ticketInfo only when that row loads. The table is closed and
		// true is returned either way.
		Ticketing tbTicketing = new Ticketing(this);
		if (tbTicketing.loadbyTrainNo(ticketInfo.getActionDate(), pnr, trainNo)) {
			tbTicketing.CalEventId = nCalEventID;
			tbTicketing.CalEventMins = Mins;

			tbTicketing.update(ticketInfo.getActionDate(), pnr, trainNo);
			if (roundtrip == 0) {
				ticketInfo.setGoCalEventId(nCalEventID);
			} else {
				ticketInfo.setComeCalEventId(nCalEventID);
			}
		}
		tbTicketing.close();
		return true;
	}

	private int toMins(int time) {
		// Converts hours to minutes. The dated payment deadline takes one minute off, so 3 hours
		// gives 179 instead of 180; getSelect relies on this when decoding.
		if (warningType.equals(getString(R.string.paywarningtitle))) {
			if (ticketInfo.getPayHoldLimitvalue().equals(
					getString(R.string.check30))
					|| ticketInfo.getPayHoldLimitvalue().equals(
							getString(R.string.s30))) {
				CalEventMins = time * 60 ;
			} else {
				CalEventMins = time * 60 -1 ;
			}
		} else {
			CalEventMins = time * 60;
		}
		return CalEventMins;
	}

	@Override
	public void onRun(String arg0) {

	}

	@Override
	public void onCancel(int arg0) {

	}

	// 計算當前時間並回傳時間差(所有都以Hour為基準)
	private long getDateDifferent(Date d1, Date nowDate) {
		long hours;
		// Returns the gap from nowDate to d1 in hours, with any leftover seconds counting as a
		// full hour. For example, 5400 seconds gives 1 with a remainder, so the result is 2, while
		// exactly 7200 seconds gives 2.
		long dateDifferent = (d1.getTime() - nowDate.getTime()) / 1000;

		if (dateDifferent % 3600 == 0)
			hours = dateDifferent / 3600;
		else
			hours = dateDifferent / 3600 + 1; // over the hour set to next hour
											// 1

		return hours;
	}

	// 預計去程時間往前推
	private String getGoWarningDateTime(int hours) {
		String goWarningDate;

		// The argument is in minutes despite its name. For a dated payment deadline the base is
		// the deadline date at 0000 plus 24 hours; for check30/s30 and for departure warnings it
		// is the outbound departure date and time. For example, 180 minutes back from the end of
		// the deadline day gives 21:00 on that day.
		if (warningType.equals(getString(R.string.paywarningtitle))) {
			if (!ticketInfo.getPayHoldLimitvalue().equals(
					getString(R.string.check30))
					&& !ticketInfo.getPayHoldLimitvalue().equals(
							getString(R.string.s30))) {
				Calendar godatetime = FieldRegular.StrToCalendar(ticketInfo
						.getPayHoldLimitvalue().replace("/", ""), "0000");
				godatetime.add(Calendar.HOUR, 24);
				godatetime.add(Calendar.MINUTE, -hours);
				goWarningDate = FieldRegular.formatDate(godatetime, 10);
			} else {
				Calendar godatetime = FieldRegular.StrToCalendar(ticketInfo
						.getGoDEPDate().replace("/", ""), ticketInfo
						.getGoDEPTime().replace(":", ""));
				godatetime.add(Calendar.MINUTE, -hours);
				goWarningDate = FieldRegular.formatDate(godatetime, 10);
			}
		} else {
			Calendar godatetime = FieldRegular.StrToCalendar(ticketInfo
					.getGoDEPDate().replace("/", ""), ticketInfo.getGoDEPTime()
					.replace(":", ""));
			godatetime.add(Calendar.MINUTE, -hours);
			goWarningDate = FieldRegular.formatDate(godatetime, 10);
		}
		return goWarningDate;
	}

	// 預計回程時間往前推
	private String getComeWarningDateTime(int hours) {
		// Subtracts the given minutes from the return departure and formats the result with style
		// 10, like the outbound warning.
		Calendar comedatetime = FieldRegular.StrToCalendar(ticketInfo
				.getComeDEPDate().replace("/", ""), ticketInfo.getComeDEPTime()
				.replace(":", ""));
		comedatetime.add(Calendar.MINUTE, -hours);
		return FieldRegular.formatDate(comedatetime, 10);
	}

	protected String getDateToMM(String dateString) {
		Calendar calendar;
		// For check30/s30 the deadline is 30 minutes before outbound departure. Otherwise the date
		// is built with time "2400" and one minute is taken off; both results are formatted with
		// style 10.
		if (dateString.equals(getString(R.string.check30))
				|| dateString.equals(getString(R.string.s30))) {
			Calendar cal = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/", ""),
					ticketInfo.getGoDEPTime().replace(":", ""));
			cal.add(Calendar.MINUTE, -30);
			calendar = cal;
		} else {
			Calendar cal = FieldRegular.StrToCalendar(dateString.replace("/", ""),
					"2400");
			cal.add(Calendar.MINUTE, -1);
			calendar = cal;
		}

		return FieldRegular.formatDate(calendar, 10);
	}
}
