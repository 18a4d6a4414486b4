/*
 * Lists the user's bookings that are unpaid or not yet collected as two switchable tabs of ticket
 * cards, using a one-leg card for one-way bookings and a two-leg card for round trips. onCreate
 * calls init, which reads the starting tab from the "iUnPaidGet" extra, builds only that tab's
 * list from the PnrRecord and Ticketing tables, counts both lists for the tab labels, and then
 * attaches the scroll area and the two-item radio bar. The other tab's list is built only the
 * first time its half of the radio bar is clicked, guarded by bLeft and bRight. Tapping a card
 * opens a detail screen keyed by the booking's PNR and action date, and the not-collected list
 * also passes a phone-pickup flag. onResume and onPause register and unregister a broadcast
 * receiver that refreshes the unread notification count.
 */
package com.ecom.thsrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.android.database.Cursor;
import com.android.database.Notify;
import com.android.database.Parameter;
import com.android.database.PnrRecord;
import com.android.database.Ticketing;
import com.android.ex.ActivityExYtYm;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.info.ProfileInfo;
import com.android.ui.CMPRadioGroup;
import com.android.ui.CMPunOneTicketButton;
import com.android.ui.CMPunTwoTicketButton;
import com.android.ui.ShowMsgDialog;
import com.android.valueobj.PaymentParam;

public class UnPaidGetListForm extends ActivityExYtYm implements GcmInterface {

	/**
	 * One entry per row of the not-collected cursor, indexed by row position; it holds whether
	 * that booking may be collected by phone and is read when the card is tapped.
	 */
	private boolean[] bGetByCell;
	/**
	 * Per not-collected booking, the ticket amount from the booking row (halved for round trips);
	 * any value above 1 forces the matching bGetByCell entry to false.
	 */
	private int[] iCount;
	
	private Context context;
	/**
	 * Drawable resource ids resolved by createRgUnPaid from the names in RGImgs, so position i of
	 * both arrays refers to the same image.
	 */
	private int[] RGImges = new int[ImgsInfo.RGImgs.length];
	private String[] RGImgs = ImgsInfo.RGImgs;
	/**
	 * Tab backgrounds copied from RGImges positions 0 to 5 in createRgUnPaid; the click handlers
	 * use rglo and rgro for the selected half and rglb and rgrb for the other half.
	 */
	private int rglw = 0;
	private int rglo = 0;
	private int rglb = 0;
	private int rgrw = 0;
	private int rgro = 0;
	private int rgrb = 0;
	/**
	 * iUnPaid and iUnGet are row counts shown in brackets on the tab labels; iUnPaidGet is the
	 * selected tab, 0 for unpaid and anything else for not collected.
	 */
	private int iUnPaid = 0;
	private int iUnGet = 0;
	private int iUnPaidGet = 0;
	/**
	 * Set true when the matching list is first built, so each list is filled at most once and
	 * later tab clicks only switch visibility.
	 */
	private boolean bLeft = false;
	private boolean bRight = false;
	/**
	 * Starts as "S" and is replaced by getTicketRule only when the stored parameter loads and is
	 * non-empty.
	 */
	public String mGetTicketRule ="S";
	private String[] STATIONS;
	private ScrollView sv;
	private LinearLayout svbg, unPaidGetbg, ticketUnPaidbg, ticketUnGetbg;
	public CMPRadioGroup rgUnpaidget;

	/**
	 * Opens GetPnrRecordForm and passes the current tab index and menu bar position 3.
	 */
	private View.OnClickListener getpnr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UnPaidGetListForm.this, GetPnrRecordForm.class);
			Bundle bd = new Bundle();
			bd.putInt("iUnPaidGet", iUnPaidGet); // 未付款或未取票
			bd.putInt("iMenuBarAt", 3);
			intent.putExtras(bd);
			startActivity(intent); // call pnr record form
		}// onClick
	};

	/**
	 * Builds the unpaid list on first use, shows it and hides the other list, then marks item 0
	 * selected and paints the halves; iUnPaidGet is read back from the radio group so it always
	 * matches the visible tab.
	 */
	private View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!bLeft) {
				createUnPaidWall();
			}
			ticketUnPaidbg.setVisibility(View.VISIBLE);
			ticketUnGetbg.setVisibility(View.GONE);
			rgUnpaidget.setiSelectItem(0);
			rgUnpaidget.tvLeft.setBackgroundResource(rglo);
			rgUnpaidget.tvRight.setBackgroundResource(rgrb);
			rgUnpaidget.tvLeft.setTextColor(Color.WHITE);
			rgUnpaidget.tvRight.setTextColor(Color.WHITE);
			iUnPaidGet = rgUnpaidget.getiSelectItem();
		}

	};

	/**
	 * Mirror of the left handler: builds the not-collected list on first use, shows it and selects
	 * item 1.
	 */
	private View.OnClickListener right = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!bRight) {
				createUnGetWall();
			}
			ticketUnPaidbg.setVisibility(View.GONE);
			ticketUnGetbg.setVisibility(View.VISIBLE);
			rgUnpaidget.setiSelectItem(1);
			rgUnpaidget.tvLeft.setBackgroundResource(rglb);
			rgUnpaidget.tvRight.setBackgroundResource(rgro);
			rgUnpaidget.tvLeft.setTextColor(Color.WHITE);
			rgUnpaidget.tvRight.setTextColor(Color.WHITE);
			iUnPaidGet = rgUnpaidget.getiSelectItem();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field for GcmService and ShowMsgDialog, which are created later in callbacks.
		context = this;
		init();
	}

	/**
	 * Order matters: iUnPaidGet must be read before choosing which list to build, STATIONS must be
	 * loaded before any card maps station numbers, and the counts must exist before createRgUnPaid
	 * uses them for labels and widths. The starting Intent must carry extras, because getExtras
	 * returns null otherwise and the getInt call then throws NullPointerException.
	 */
	private void init() {
		setTitle("", 22, Color.WHITE);
		setBtnStatus(false, true);
		setRightBtnText(this.getString(R.string.getpnrrecord));
		setRightImgColor(Color.BLACK);
		setFormClass(this);
		setMenuBarAt(3);
		btnRight.setBtnOnClickListener(getpnr);

		iUnPaidGet = this.getIntent().getExtras().getInt("iUnPaidGet");

		getTicketRule();

		STATIONS = this.getResources().getStringArray(R.array.stations);

		svbg = new LinearLayout(this);
		sv = new ScrollView(this);
		unPaidGetbg = new LinearLayout(this);
		ticketUnPaidbg = new LinearLayout(this);
		ticketUnGetbg = new LinearLayout(this);

		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		unPaidGetbg.setOrientation(LinearLayout.VERTICAL);
		ticketUnPaidbg.setOrientation(LinearLayout.VERTICAL);
		ticketUnPaidbg.setGravity(Gravity.CENTER);
		ticketUnPaidbg.setPadding(0, 5, 0, 5);
		ticketUnGetbg.setOrientation(LinearLayout.VERTICAL);
		ticketUnGetbg.setGravity(Gravity.CENTER);
		ticketUnGetbg.setPadding(0, 5, 0, 5);

		// Only the selected tab's list is filled here; the other container stays empty and hidden
		// until its tab is clicked.
		if (iUnPaidGet == 0) {
			createUnPaidWall();
			ticketUnGetbg.setVisibility(View.GONE);
		} else {
			createUnGetWall();
			ticketUnPaidbg.setVisibility(View.GONE);
		}

		getTitleCount();

		createRgUnPaid();

		unPaidGetbg.addView(ticketUnPaidbg, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		unPaidGetbg.addView(ticketUnGetbg, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		sv.addView(unPaidGetbg);

		svbg.addView(sv, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		// The scroll area is given the display height minus 120 pixels, and the radio bar is added
		// separately with addContentView, so it sits outside the scroll view and does not scroll.
		linearlayout.addView(svbg, new LayoutParams(LayoutParams.FILL_PARENT,
				this.iDisplayHeight - 120));
		this.addContentView(rgUnpaidget, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

	}

	/**
	 * Runs the same two queries as the list builders only to read their row counts, closing each
	 * cursor right away; the not-collected query uses ConfInfo.noUngetPnr as createUnGetWall does,
	 * so the label count matches the number of cards.
	 */
	private void getTitleCount() {
		Cursor pnrcursor1 = null;
		Cursor pnrcursor2 = null;

		PnrRecord tbpnrrecord = new PnrRecord(this);

		pnrcursor1 = tbpnrrecord.selectUnPaid();
		iUnPaid = pnrcursor1.getCount();
		pnrcursor1.close();

		pnrcursor2 = tbpnrrecord.selectUnGet(ConfInfo.noUngetPnr);
		iUnGet = pnrcursor2.getCount();
		pnrcursor2.close();

	}

	/**
	 * Makes two passes over the unpaid cursor: the first counts one-way and round-trip rows to
	 * size the card arrays, and the second fills one card per row. Booking columns used: 0 action
	 * date, 1 PNR, 3 state, 4 round-trip flag.
	 */
	private void createUnPaidWall() {
		bLeft = true;

		Cursor pnrcursor = null;
		Cursor ticcursor = null;
		String PNR, RoundTrip, ActionDate;

		int oneWaycount = 0;
		int twoWaycount = 0;
		int tictotalcount = 0;
		int ticId = 0;
		int onewayId = 0;
		int twowayId = 0;

		PnrRecord tbpnrrecord = new PnrRecord(this);
		Ticketing tbticketing = new Ticketing(this);

		pnrcursor = tbpnrrecord.selectUnPaid();
		int pnrcount = pnrcursor.getCount();

		// 計算unpaid的單程和雙程數據
		if (pnrcount > 0) {
			for (int i = 0; i < pnrcount; i++) {
				pnrcursor.moveToPosition(i);

				PNR = pnrcursor.getString(1);
				ActionDate = pnrcursor.getString(0);
				RoundTrip = pnrcursor.getString(4);
				// The previous row's ticket cursor is closed before each new query, so at most one
				// stays open.
				if (ticcursor != null) ticcursor.close();

				ticcursor = tbticketing.select("Pnr='" + PNR
						+ "' and ActionDate='" + ActionDate + "'");

				int pnrticcount = ticcursor.getCount();

				tictotalcount += pnrticcount;

				// Any flag other than "0" counts as a round trip, the same test the second pass
				// uses, so the array sizes always match the cards created.
				if (RoundTrip.equals("0")) {
					oneWaycount += 1;
				} else {
					twoWaycount += 1;
				}
			}// for

			// 單程或雙程建構button
			CMPunOneTicketButton unPaidOneTic[] = new CMPunOneTicketButton[oneWaycount];
			CMPunTwoTicketButton unPaidTwoTic[] = new CMPunTwoTicketButton[twoWaycount];
			// Final so the touch listeners can capture them; indexed by row i, which also becomes
			// the card's view id through ticId.
			final String pnr[] = new String[pnrcount];
			final String actiondate[] = new String[pnrcount];

			for (int i = 0; i < pnrcount; i++) {
				// 取得Profile和訂位代號
				pnrcursor.moveToPosition(i);

				String mPnrstate = "";
				String GoDEPDate = "";
				String GoTrainNo = "";
				String GoDEPStation = "";
				String GoDEPTime = "";
				String GoArrivalStation = "";
				String GoArrivalTime = "";
				String ComeDEPDate = "";
				String ComeTrainNo = "";
				String ComeDEPStation = "";
				String ComeDEPTime = "";
				String ComeArrivalStation = "";
				String ComeArrivalTime = "";

				pnr[i] = new String();
				actiondate[i] = new String();

				PNR = pnrcursor.getString(1);
				pnr[i] = pnrcursor.getString(1);
				actiondate[i] = pnrcursor.getString(0);
				RoundTrip = pnrcursor.getString(4);
				String PnrState = pnrcursor.getString(3);
				if (ticcursor != null) ticcursor.close();
				
				// 查詢ticker
				ticcursor = tbticketing.select("Pnr='" + pnr[i]
						+ "' and ActionDate='" + actiondate[i] + "'");
				int pnrticcount = ticcursor.getCount();

				// Only state "0" gets the unpaid label; other states leave the label text empty.
				if (PnrState.equals("0")) {
					mPnrstate = this.getString(R.string.status_unpaid);
				}

				// Ticket rows whose column 16 is "1" or "2" fill the outbound fields and all
				// others fill the return fields; each field keeps the first non-empty value. For
				// example, with rows marked "1", "1", "3", the outbound fields come from the first
				// row and the return fields from the third.
				for (int j = 0; j < pnrticcount; j++) {
					ticcursor.moveToPosition(j);

					if (ticcursor.getString(16).equals("1")
							|| ticcursor.getString(16).equals("2")) {

						if (GoDEPDate.equals("")) {
							GoDEPDate = ticcursor.getString(8);
						}
						if (GoTrainNo.equals("")) {
							GoTrainNo = ticcursor.getString(6);
						}
						if (GoDEPStation.equals("")) {
							GoDEPStation = ticcursor.getString(7);
						}
						if (GoDEPTime.equals("")) {
							GoDEPTime = ticcursor.getString(9);
						}
						if (GoArrivalStation.equals("")) {
							GoArrivalStation = ticcursor.getString(10);
						}
						if (GoArrivalTime.equals("")) {
							GoArrivalTime = ticcursor.getString(12);
						}

					} else {

						if (ComeDEPDate.equals("")) {
							ComeDEPDate = ticcursor.getString(8);
						}
						if (ComeTrainNo.equals("")) {
							ComeTrainNo = ticcursor.getString(6);
						}
						if (ComeDEPStation.equals("")) {
							ComeDEPStation = ticcursor.getString(7);
						}
						if (ComeDEPTime.equals("")) {
							ComeDEPTime = ticcursor.getString(9);
						}
						if (ComeArrivalStation.equals("")) {
							ComeArrivalStation = ticcursor.getString(10);
						}
						if (ComeArrivalTime.equals("")) {
							ComeArrivalTime = ticcursor.getString(12);
						}
					}
				}

				// Station numbers are 1-based positions in STATIONS, so station "1" shows
				// STATIONS[0], and times are cut to five characters, so "08:30:00" shows "08:30".
				// An empty station field makes parseInt throw NumberFormatException.
				if (RoundTrip.equals("0")) {

					unPaidOneTic[onewayId] = new CMPunOneTicketButton(this);
					unPaidOneTic[onewayId].setId(ticId);
					unPaidOneTic[onewayId].setPnr(this.getString(R.string.pnr),
							PNR, mPnrstate, 14, Color.WHITE);
					unPaidOneTic[onewayId].setTrip(this
							.getString(R.string.onetrip), 16, Color.BLACK);
					unPaidOneTic[onewayId].setDateTrainNo(GoDEPDate.replace(
							"-", "/"), getString(R.string.trainnos) + " "
							+ GoTrainNo, 16, Color.BLACK);
					unPaidOneTic[onewayId].setGoToTW(
							STATIONS[Integer.parseInt(GoDEPStation) - 1],
							STATIONS[Integer.parseInt(GoArrivalStation) - 1],
							20, Color.BLACK);
					unPaidOneTic[onewayId].setGoToTime(
							GoDEPTime.substring(0, 5),
							GoArrivalTime.substring(0, 5), 20, Color.DKGRAY);

					// Shows the pressed background on DOWN and restores it on UP or CANCEL; a
					// language string of "1" selects the drawables ending in _e. Returning true
					// consumes every event, so this listener receives the whole gesture and only
					// UP opens the detail screen.
					unPaidOneTic[onewayId]
							.setMainlayoutOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									final PaymentParam paymentparam = null;
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										if (getString(R.string.language).equals(
												"1")) {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_1_down_bg_e);
										} else {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_1_down_bg);
										}
										break;

									case MotionEvent.ACTION_UP:
										if (getString(R.string.language).equals(
												"1")) {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_1_bg_e);
										} else {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_1_bg);
										}
										// The view id was set to ticId, which equals the row
										// index, so it indexes pnr and actiondate directly.
										int uiId = ((TableLayout) v).getId();
										Intent intent = new Intent();
										intent.setClass(UnPaidGetListForm.this,
												UnPaidDetailForm.class);
										Bundle bd = new Bundle();
										bd.putString("pnr", pnr[uiId]);
										bd.putString("actiondate",
												actiondate[uiId]);
										intent.putExtras(bd);
										intent.putExtra("paymentparam",
												paymentparam);
										startActivity(intent);

										break;

									case MotionEvent.ACTION_CANCEL:
										if (getString(R.string.language).equals(
												"1")) {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_1_bg_e);
										} else {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_1_bg);
										}
										break;
									}

									return true;
								}
							});// detail

					ticketUnPaidbg.addView(unPaidOneTic[onewayId],
							new LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
					onewayId++;

				} else {

					// Same as the one-way card, plus a return leg built from the Come fields with
					// the same station and time rules.
					unPaidTwoTic[twowayId] = new CMPunTwoTicketButton(this);
					unPaidTwoTic[twowayId].setId(ticId);
					unPaidTwoTic[twowayId].setPnr(this.getString(R.string.pnr),
							PNR, mPnrstate, 14, Color.WHITE);
					unPaidTwoTic[twowayId].setGoTrip(this
							.getString(R.string.gotrip), 16, Color.BLACK);
					unPaidTwoTic[twowayId].setGoDateTrainNo(GoDEPDate.replace(
							"-", "/"), getString(R.string.trainnos) + " "
							+ GoTrainNo, 16, Color.BLACK);
					unPaidTwoTic[twowayId].setGoToTW(
							STATIONS[Integer.parseInt(GoDEPStation) - 1],
							STATIONS[Integer.parseInt(GoArrivalStation) - 1],
							20, Color.BLACK);
					unPaidTwoTic[twowayId].setGoToTime(
							GoDEPTime.substring(0, 5),
							GoArrivalTime.substring(0, 5), 20, Color.DKGRAY);

					unPaidTwoTic[twowayId].setComeTrip(this
							.getString(R.string.cometrip), 16, Color.BLACK);
					unPaidTwoTic[twowayId].setComeDateTrainNo(ComeDEPDate
							.replace("-", "/"), getString(R.string.trainnos)
							+ " " + ComeTrainNo, 16, Color.BLACK);
					unPaidTwoTic[twowayId].setComeToTW(
							STATIONS[Integer.parseInt(ComeDEPStation) - 1],
							STATIONS[Integer.parseInt(ComeArrivalStation) - 1],
							20, Color.BLACK);
					unPaidTwoTic[twowayId].setComeToTime(
							ComeDEPTime.substring(0, 5),
							ComeArrivalTime.substring(0, 5), 20, Color.DKGRAY);

					// Same press and release handling as the one-way card, using the two-leg
					// payment_2 backgrounds.
					unPaidTwoTic[twowayId]
							.setMainlayoutOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									final PaymentParam paymentparam = null;
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										if (getString(R.string.language)
												.equals("1")) {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_2_down_bg_e);
										} else {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_2_down_bg);
										}
										break;
									case MotionEvent.ACTION_UP:
										if (getString(R.string.language)
												.equals("1")) {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_2_bg_e);
										} else {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_2_bg);
										}
										int uiId = ((TableLayout) v).getId();
										Intent intent = new Intent();
										intent.setClass(UnPaidGetListForm.this,
												UnPaidDetailForm.class);
										Bundle bd = new Bundle();
										bd.putString("pnr", pnr[uiId]);
										bd.putString("actiondate",
												actiondate[uiId]);
										intent.putExtras(bd);

										intent.putExtra("paymentparam",
												paymentparam);

										startActivity(intent);

										break;

									case MotionEvent.ACTION_CANCEL:
										if (getString(R.string.language)
												.equals("1")) {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_2_bg_e);
										} else {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_2_bg);
										}
										break;
									}

									return true;
								}
							});// detail

					ticketUnPaidbg.addView(unPaidTwoTic[twowayId],
							new LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
					twowayId++;

				}

				// Advances for every row whatever its trip type, so view ids run from 0 to
				// pnrcount minus 1 across both card arrays and stay aligned with pnr and
				// actiondate.
				ticId++;
			}

			// Closes the last ticket cursor; earlier ones were closed at the top of each pass.
			ticcursor.close();
		}

		// Closed whether or not any rows were found.
		pnrcursor.close();
	}

	/**
	 * Follows the same two-pass structure over selectUnGet(ConfInfo.noUngetPnr), but also counts
	 * passenger profiles per booking and decides the bGetByCell flag, which changes the card's
	 * state label and is passed to UnGetDetailForm. Column 15 of the booking row holds its ticket
	 * amount.
	 */
	private void createUnGetWall() {
		bRight = true;

		Cursor pnrcursor = null;
		Cursor ticcursor = null;

		String PNR, RoundTrip, ActionDate = "", ReservChannel = "";

		int oneWaycount = 0;
		int twoWaycount = 0;
		int tictotalcount = 0;
		int ticId = 0;
		int onewayId = 0;
		int twowayId = 0;

		PnrRecord tbpnrrecord = new PnrRecord(this);
		Ticketing tbticketing = new Ticketing(this);

		pnrcursor = tbpnrrecord.selectUnGet(ConfInfo.noUngetPnr);
		int pnrcount = pnrcursor.getCount();

		// 是否可用手機取票 true 是 false 否

		bGetByCell = new boolean[pnrcount];
		// Both arrays are sized to the booking count before any card is built, so a listener's row
		// index is always in range.
		iCount = new int[pnrcount];

		if (pnrcount > 0) {

			// 計算unget的單程和雙程數據
			for (int i = 0; i < pnrcount; i++) {
				pnrcursor.moveToPosition(i);

				PNR = pnrcursor.getString(1);
				RoundTrip = pnrcursor.getString(4);
				if (ticcursor != null) ticcursor.close();

				ticcursor = tbticketing.select("Pnr='" + PNR
						+ "' and ActionDate='" + ActionDate + "'");

				int pnrticcount = ticcursor.getCount();

				tictotalcount += pnrticcount;

				if (RoundTrip.equals("0")) {
					oneWaycount += 1;
				} else {
					twoWaycount += 1;
				}
			}// for

			// 單程或雙程建構button
			CMPunOneTicketButton unGetOneTic[] = new CMPunOneTicketButton[oneWaycount];
			CMPunTwoTicketButton unGetTwoTic[] = new CMPunTwoTicketButton[twoWaycount];
			final String pnr[] = new String[pnrcount];
			final String actiondate[] = new String[pnrcount];

			for (int i = 0; i < pnrcount; i++) {
				// 取得 Profile 和 訂位代號

				pnrcursor.moveToPosition(i);

				String mPnrstate = "";
				String GoDEPDate = "";
				String GoTrainNo = "";
				String GoDEPStation = "";
				String GoDEPTime = "";
				String GoArrivalStation = "";
				String GoArrivalTime = "";
				String ComeDEPDate = "";
				String ComeTrainNo = "";
				String ComeDEPStation = "";
				String ComeDEPTime = "";
				String ComeArrivalStation = "";
				String ComeArrivalTime = "";
				int Profile0 = 0;
				int Profile1 = 0;
				int Profile3 = 0;
				int Profile7 = 0;

				pnr[i] = new String();
				actiondate[i] = new String();

				PNR = pnrcursor.getString(1);
				pnr[i] = pnrcursor.getString(1);
				actiondate[i] = pnrcursor.getString(0);
				RoundTrip = pnrcursor.getString(4);

				String PnrState = pnrcursor.getString(3);
				String TicketAmount = pnrcursor.getString(15);
				if (ticcursor != null) ticcursor.close();

				// 查詢ticker
				ticcursor = tbticketing.select("Pnr='" + pnr[i]
						+ "' and ActionDate='" + actiondate[i] + "'");
				int pnrticcount = ticcursor.getCount();

				String Profile[] = new String[pnrticcount];

				// 未取票/逾時未取
				if (PnrState.equals("2")) {
					// States "2" and "6" get their own labels, which the phone-pickup rules below
					// can still replace.
					mPnrstate = this.getString(R.string.status_nogetticket);
				}

				if (PnrState.equals("6")) {
					mPnrstate = this.getString(R.string.status_divide);
				}

				// For each ticket row, this records the profile in column 15, marks phone pickup
				// as allowed, counts the profile category, and then lets checkGetTicketByPhone
				// decide using the ticket amount.
				for (int j = 0; j < pnrticcount; j++) {
					ticcursor.moveToPosition(j);

					Profile[j] = new String();
					Profile[j] = ticcursor.getString(15);

					// 是否可手機取票
					bGetByCell[i] = true;

					// 計算Profile 0/1/2/3/7
					iCount[i] = 0;
					int ticcount = Integer.parseInt(TicketAmount);

					if (ReservChannel.equals("")) {
						ReservChannel = ticcursor.getString(22);
					}

					// Both adult profile constants count as Profile0; a profile matching none of
					// the four constants is not counted.
					if (ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND) || ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)) {
						Profile0++;
					} else if (ticcursor.getString(15).equals(ProfileInfo.CHILD)) {
						Profile1++;
					} else if (ticcursor.getString(15).equals(ProfileInfo.SENIOR)) {
						Profile3++;
					} else if (ticcursor.getString(15).equals(ProfileInfo.DISABLED)) {
						Profile7++;
					}

					// 查詢是否多於一張且有孩童/敬老/愛心票
					if (RoundTrip.equals("1")) {
						// A round-trip amount covers both legs, so it is halved to get the
						// passenger count; for example, an amount of "4" gives 2.
						ticcount = ticcount / 2;
					}

					// For example, with 2 passengers and profile "1" the check returns false, and
					// with 1 passenger and profile "1" the flag stays true.
					bGetByCell[i] = checkGetTicketByPhone(bGetByCell[i], ticcount + "", Profile[j]);

					iCount[i] = ticcount;

					if (ticcursor.getString(16).equals("1") || ticcursor.getString(16).equals("2")) {

						if (GoDEPDate.equals("")) {
							GoDEPDate = ticcursor.getString(8);
						}
						if (GoTrainNo.equals("")) {
							GoTrainNo = ticcursor.getString(6);
						}
						if (GoDEPStation.equals("")) {
							GoDEPStation = ticcursor.getString(7);
						}
						if (GoDEPTime.equals("")) {
							GoDEPTime = ticcursor.getString(9);
						}
						if (GoArrivalStation.equals("")) {
							GoArrivalStation = ticcursor.getString(10);
						}
						if (GoArrivalTime.equals("")) {
							GoArrivalTime = ticcursor.getString(12);
						}

					} else {

						if (ComeDEPDate.equals("")) {
							ComeDEPDate = ticcursor.getString(8);
						}
						if (ComeTrainNo.equals("")) {
							ComeTrainNo = ticcursor.getString(6);
						}
						if (ComeDEPStation.equals("")) {
							ComeDEPStation = ticcursor.getString(7);
						}
						if (ComeDEPTime.equals("")) {
							ComeDEPTime = ticcursor.getString(9);
						}
						if (ComeArrivalStation.equals("")) {
							ComeArrivalStation = ticcursor.getString(10);
						}
						if (ComeArrivalTime.equals("")) {
							ComeArrivalTime = ticcursor.getString(12);
						}
					}

				}

				// After all of a booking's tickets are read, the rules below apply per card and
				// can only clear the phone-pickup flag, never set it.
				if (RoundTrip.equals("0")) {

					unGetOneTic[onewayId] = new CMPunOneTicketButton(this);
					unGetOneTic[onewayId].setId(ticId);

					// Whatever the channel, any senior or disabled ticket blocks phone pickup;
					// more than one counted ticket with at least one child, senior or disabled
					// ticket also blocks it. For example, Profile0 = 1 and Profile1 = 1 gives a
					// total of 2 with a child, so the booking is blocked.
					if (ReservChannel.equals("IVR") && checkIVRProfile(Profile3, Profile7)) {
						
						bGetByCell[i] = false;
						
					} else {
						
						if (checkIVRProfile(Profile3, Profile7))
							bGetByCell[i] = false;
						
						if (checkIVRProfiles(Profile0, Profile1, Profile3, Profile7))
							bGetByCell[i] = false;
					}
					
					// Blocked bookings show the not-by-phone label, except state "6", which keeps
					// its own label.
					if (!bGetByCell[i]) {
						if (PnrState.equals("6")) {
							mPnrstate = this.getString(R.string.status_divide);
						} else {
							mPnrstate = this.getString(R.string.nogetbycellphone);		//不可使用手機取票
						}
					}

					// This rule runs after the label is chosen, so a booking blocked only by its
					// ticket count keeps its earlier label, and only the flag sent to the detail
					// screen changes.
					if (iCount[i] > 1) {
						bGetByCell[i] = false;
					}
					
					unGetOneTic[onewayId].setPnr(this.getString(R.string.pnr),
							PNR, mPnrstate, 14, Color.WHITE);
					unGetOneTic[onewayId].setTrip(
							this.getString(R.string.onetrip), 16, Color.BLACK);
					unGetOneTic[onewayId].setDateTrainNo(GoDEPDate.replace("-",
							"/"), getString(R.string.trainnos) + " "
							+ GoTrainNo, 16, Color.BLACK);
					unGetOneTic[onewayId]
							.setGoToTW(
									STATIONS[Integer.parseInt(GoDEPStation) - 1],
									STATIONS[Integer.parseInt(GoArrivalStation) - 1],
									20, Color.BLACK);
					unGetOneTic[onewayId].setGoToTime(
							GoDEPTime.substring(0, 5),
							GoArrivalTime.substring(0, 5), 20, Color.DKGRAY);

					// Also passes bGetByCell[uiId], read when the card is tapped, so the detail
					// screen sees the final value.
					unGetOneTic[onewayId]
							.setMainlayoutOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										if (getString(R.string.language).equals(
												"1")) {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_1_down_bg_e);
										} else {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_1_down_bg);
										}
										break;

									case MotionEvent.ACTION_UP:
										if (getString(R.string.language).equals(
												"1")) {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_1_bg_e);
										} else {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_1_bg);
										}
										int uiId = ((TableLayout) v).getId();
										Intent intent = new Intent();
										intent.setClass(UnPaidGetListForm.this,
												UnGetDetailForm.class);
										Bundle bd = new Bundle();
										bd.putString("pnr", pnr[uiId]);
										bd.putString("actiondate",
												actiondate[uiId]);
										bd.putBoolean("bGetByCell",
												bGetByCell[uiId]);
										intent.putExtras(bd);
										startActivity(intent);

										break;

									case MotionEvent.ACTION_CANCEL:
										if (getString(R.string.language).equals(
												"1")) {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_1_bg_e);
										} else {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_1_bg);
										}

										break;
									}

									return true;
								}
							});// detail

					ticketUnGetbg.addView(unGetOneTic[onewayId],
							new LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
					onewayId++;

				} else {

					unGetTwoTic[twowayId] = new CMPunTwoTicketButton(this);
					unGetTwoTic[twowayId].setId(ticId);

					// Round trips use checkIVRProfiless, which halves each count because every
					// passenger holds a ticket for each leg.
					if (ReservChannel.equals("IVR") && checkIVRProfile(Profile3, Profile7)) {

						bGetByCell[i] = false;
					} else {

						if (checkIVRProfile(Profile3, Profile7))
							bGetByCell[i] = false;
						if (checkIVRProfiless(Profile0, Profile1, Profile3, Profile7))
							bGetByCell[i] = false;
					}
					if (!bGetByCell[i]) {
						if (PnrState.equals("6")) {
							mPnrstate = this.getString(R.string.status_divide);
						} else {
							mPnrstate = this.getString(R.string.nogetbycellphone);		//不可使用手機取票
						}
					}

					if (iCount[i] > 1)
						bGetByCell[i] = false;
					unGetTwoTic[twowayId].setPnr(this.getString(R.string.pnr),
							PNR, mPnrstate, 14, Color.WHITE);
					unGetTwoTic[twowayId].setGoTrip(
							this.getString(R.string.gotrip), 16, Color.BLACK);
					unGetTwoTic[twowayId].setGoDateTrainNo(GoDEPDate.replace(
							"-", "/"), getString(R.string.trainnos) + " "
							+ GoTrainNo, 16, Color.BLACK);
					unGetTwoTic[twowayId].setGoToTW(
							STATIONS[Integer.parseInt(GoDEPStation) - 1],
							STATIONS[Integer.parseInt(GoArrivalStation) - 1],
							20, Color.BLACK);
					unGetTwoTic[twowayId].setGoToTime(
							GoDEPTime.substring(0, 5),
							GoArrivalTime.substring(0, 5), 20, Color.DKGRAY);

					unGetTwoTic[twowayId].setComeTrip(
							this.getString(R.string.cometrip), 16, Color.BLACK);
					unGetTwoTic[twowayId]
							.setComeDateTrainNo(ComeDEPDate.replace("-", "/"),
									getString(R.string.trainnos) + " "
											+ ComeTrainNo, 16, Color.BLACK);
					unGetTwoTic[twowayId].setComeToTW(
							STATIONS[Integer.parseInt(ComeDEPStation) - 1],
							STATIONS[Integer.parseInt(ComeArrivalStation) - 1],
							20, Color.BLACK);
					unGetTwoTic[twowayId].setComeToTime(
							ComeDEPTime.substring(0, 5),
							ComeArrivalTime.substring(0, 5), 20, Color.DKGRAY);

					unGetTwoTic[twowayId]
							.setMainlayoutOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										if (getString(R.string.language)
												.equals("1")) {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_2_down_bg_e);
										} else {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_2_down_bg);
										}
										break;
									case MotionEvent.ACTION_UP:
										if (getString(R.string.language)
												.equals("1")) {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_2_bg_e);
										} else {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_2_bg);
										}
										int uiId = ((TableLayout) v).getId();
										Intent intent = new Intent();
										intent.setClass(UnPaidGetListForm.this,
												UnGetDetailForm.class);
										Bundle bd = new Bundle();
										bd.putString("pnr", pnr[uiId]);
										bd.putString("actiondate",
												actiondate[uiId]);
										bd.putBoolean("bGetByCell",
												bGetByCell[uiId]);
										intent.putExtras(bd);
										startActivity(intent);

										break;

									case MotionEvent.ACTION_CANCEL:
										if (getString(R.string.language)
												.equals("1")) {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_2_bg_e);
										} else {
											((TableLayout) v)
													.setBackgroundResource(R.drawable.payment_2_bg);
										}
										break;
									}

									return true;
								}
							});// detail

					ticketUnGetbg.addView(unGetTwoTic[twowayId],
							new LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
					twowayId++;

				}

				ticId++;
			}

			ticcursor.close();
		}

		pnrcursor.close();
	}

	/**
	 * True when at least one senior or disabled ticket was counted.
	 */
	public boolean checkIVRProfile(int Profile3, int Profile7) {

		if (Profile3 != 0 || Profile7 != 0)
			return true;
		else
			return false;
	}

	/**
	 * True when more than one ticket was counted and at least one is child, senior or disabled.
	 * For example, (1,1,0,0) gives true, (2,0,0,0) gives false and (0,1,0,0) gives false.
	 */
	public boolean checkIVRProfiles(int Profile0, int Profile1, int Profile3,
			int Profile7) {

		if ((Profile0 + Profile1 + Profile3 + Profile7) > 1 && (Profile1 > 0 || Profile3 > 0 || Profile7 > 0))
			return true;
		else
			return false;
	}
	
	/**
	 * Same test after halving each count with integer division. For example, (2,2,0,0) becomes 1+1
	 * = 2 with a child, giving true; (0,2,0,0) becomes 1, which is not above 1, giving false; and
	 * a count of 1 halves to 0.
	 */
	public boolean checkIVRProfiless(int Profile0, int Profile1, int Profile3,
			int Profile7) {

		if ((Profile0/2 + Profile1/2 + Profile3/2 + Profile7/2) > 1 && (Profile1/2 > 0 || Profile3/2 > 0 || Profile7/2 > 0))
			return true;
		else
			return false;
	}

	/**
	 * Resolves each drawable by name (getIdentifier returns 0 when the name is not found) and sets
	 * up the radio bar. The width is 110 or 120 when the language string is "1" and 100 or 110
	 * otherwise, with the wider value used once either count has three or more digits; for
	 * example, 120 unpaid rows gives "120", which is three characters long.
	 */
	private void createRgUnPaid() {
		for (int i = 0; i < RGImges.length; i++) {
			RGImges[i] = this.getResources().getIdentifier(RGImgs[i],
					"drawable", this.getPackageName());
		}
		rglw = RGImges[0];
		rglo = RGImges[1];
		rglb = RGImges[2];
		rgrw = RGImges[3];
		rgro = RGImges[4];
		rgrb = RGImges[5];
		rgUnpaidget = new CMPRadioGroup(this);

		rgUnpaidget.setApadding(10, 0, 0, 0);

		// 判斷正常的rgUnpaidget
		if (getString(R.string.language).equals("1")) {
			if (("" + iUnPaid).length() <= 2 && ("" + iUnGet).length() <= 2){
				rgUnpaidget.setRgLayoutParams(110, 40);
			}else{
				rgUnpaidget.setRgLayoutParams(120, 40);
			}

			rgUnpaidget.setTvText(
					getString(R.string.status_unpaid) + "(" + iUnPaid + ")",
					getString(R.string.status_nogetticket) + "(" + iUnGet + ")",
					14, Color.WHITE, Color.WHITE);
		} else {
			if (("" + iUnPaid).length() <= 2 && ("" + iUnGet).length() <= 2){
				rgUnpaidget.setRgLayoutParams(100, 40);
			}else{
				rgUnpaidget.setRgLayoutParams(110, 40);	
			}
			
			rgUnpaidget.setTvText(
					getString(R.string.status_unpaid) + "(" + iUnPaid + ")",
					getString(R.string.status_nogetticket) + "(" + iUnGet + ")",
					16, Color.WHITE, Color.WHITE);
		}

		// setValue(iUnPaidGet) selects the tab whose list init built; the left and right handlers
		// take over later switches.
		rgUnpaidget.setImg(rglb, rglo, rgrb, rgro);
		rgUnpaidget.setValue(iUnPaidGet);
		rgUnpaidget.setRgOnClickListener(left, right);

	}

	/**
	 * 取票簡訊規則
	 */
	private void getTicketRule() {

		// Keeps the default "S" when load returns false or the stored rule is empty.
		Parameter tbparameter = new Parameter(this);

		if (tbparameter.load()) {
			if (!tbparameter.GetTicketRule.equals("")) {
				mGetTicketRule = tbparameter.GetTicketRule;
			}
		}
	}

	/**
	 * 判斷可否用手機取票
	 * 
	 * @param bcheck
	 *            是否可以用手機取票
	 * @param totalcount
	 *            票張數
	 * @param profile
	 *            票種 Profile
	 * @return true 可 false 不可
	 */
	protected boolean checkGetTicketByPhone(boolean bcheck, String totalcount,
			String profile) {

		// Can only lower bcheck, never raise it: profiles "3" and "7" always block, and "1" blocks
		// only when the count is above 1. For example, ("2","1") gives false, ("1","1") keeps
		// bcheck, and ("1","3") gives false; a non-numeric count makes parseInt throw.
		if (Integer.parseInt(totalcount) > 1
				&& (profile.equals("1") || profile.equals("3") || profile
						.equals("7"))) {
			bcheck = false;
		} else if (profile.equals("3") || profile.equals("7")) {
			bcheck = false;
		}
		return bcheck;
	}

	// GCM notify
	private void setMsgNum() {
	     // Reads the unseen notification count and shows it on the menu bar; the local iCount
	     // hides the per-booking iCount field inside this method.
	     Notify notify = new Notify(UnPaidGetListForm.this);
	     int iCount = notify.getCountThatNOSeen();
	     notify.close();
	     
	     mb.setMsgNum(iCount);
	}
	
	/**
	 * Refreshes the menu bar count whenever a "com.android.gcm" broadcast arrives while this
	 * activity is registered.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	     @Override
	     public void onReceive(Context context, Intent intent) {
	    	 setMsgNum();	      
	     }
	};
	
	@Override
	public void onResume() {
		super.onResume();
		setMsgNum();
		// Registered here and unregistered in onPause, so the receiver is active only while the
		// screen is in the foreground; the two calls must stay paired, because unregisterReceiver
		// throws IllegalArgumentException for a receiver that is not registered.
		registerReceiver(broadcastReceiver, new IntentFilter( "com.android.gcm" ));	

		
		SharedPreferences setting = getSharedPreferences(getString(R.string.config_sp_id), Context.MODE_PRIVATE);
	    String AuthCode = setting.getString("AUTHORIZE_CODE", "");
	    
		// An empty AUTHORIZE_CODE in the shared preferences starts GCM registration, with this
		// activity as the callback.
		if(AuthCode.equals("")){
			GcmService gcm = new GcmService(context, getString(R.string.config_sp_id), UnPaidGetListForm.this);
	    	gcm.getGCMRegId();
		}

	     
	    // 需關閉App時，返回載入頁
		if (GcmService.isCloseApp) {
			// Sets the global close flag and returns to ThsrLoadForm with FLAG_ACTIVITY_CLEAR_TOP,
			// which removes the activities above it in the task, and then finishes this screen.
			ConfInfo.bCloseApp = true;
			Intent intent = new Intent();
			intent.setClass(UnPaidGetListForm.this, ThsrLoadForm.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

	}
	
	// GcmInterface callback
	@Override
	public void onNotify(int count) {
		// On a positive count, shows a dialog, refreshes the menu bar count, and updates launcher
		// badges: the Samsung badge is set or deleted only when supported, and the Sony badge is
		// always given the count.
		if(count > 0){
			new ShowMsgDialog(context, UnPaidGetListForm.this, 75,
					null, null, iDisplayWidth, 0, "", getString(R.string.gcmnotify),
					getString(R.string.ok), "");
			
			Notify notify = new Notify(UnPaidGetListForm.this);
		    int iCount = notify.getCountThatNOSeen();
		    notify.close();	 
		   mb.setMsgNum(iCount);	 
		   
		   // samsung				
			BadgeSamsung badgeData = new BadgeSamsung(UnPaidGetListForm.this, "com.ecom.thsrc");
			if (badgeData.isSupport()) {
				if (iCount > 0) {
					badgeData.setBadgeData(iCount);	
				}
				else {	
					badgeData.deleteBadgeData();
				}
			}
			
			// Sony
			BadgeSony.setBadge(UnPaidGetListForm.this, iCount);
		}
    }
	  
	@Override
	public void onPause() {
	    // Pairs with the registration in onResume and runs before super.onPause.
	    unregisterReceiver(broadcastReceiver);	
	    super.onPause();
	}
	

	/**
	 * onCancel, onDone and onRun are required by GcmInterface and do nothing on this screen.
	 */
	@Override
	public void onCancel(int id) {
		
	}

	@Override
	public void onDone(int id, Object result1, Object result2) {
		
	}

	@Override
	public void onRun(final String MsgCode) {
		
	}

}
