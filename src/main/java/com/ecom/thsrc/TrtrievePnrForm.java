/*
 * Shows an existing booking, loaded from the local Pnr_record and ticketing tables by PNR and
 * action date, and lets the user change the outbound train, the return train or the passenger
 * counts before asking the server for a new quote. onCreate calls getPnrRecord to fill one
 * InquiryParam, then createMenuBar and createTrainList build the panels from it. Touching a panel
 * opens an editor activity; its result comes back through onActivityResult, which replaces
 * inquiryParam and sets one of the three modify flags. The next button runs the shopper call
 * through SimpleTask: onRun builds the request, and onFinished routes the result code to the
 * confirm screen, a parameter sync or a message dialog, with dialog ids tying ShowMsgDialog
 * callbacks to onDone and onCancel.
 */
package com.ecom.thsrc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.android.database.Cursor;
import com.android.database.Notify;
import com.android.database.Parameter;
import com.android.database.PnrRecord;
import com.android.database.Ticketing;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYt;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.info.ProfileInfo;
import com.android.info.ResultCodeInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPmenuBarYmYbl;
import com.android.ui.CMPtrainDetailButton;
import com.android.ui.CMPtrainDetailCounts;
import com.android.ui.ShowMsgDialog;
import com.android.util.CheckResult;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.InquiryParam;
import com.android.valueobj.MsgParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.common.TicketClassCode;
import ecom.thsr.valueobject.ShopperRequest;
import ecom.thsr.valueobject.ShopperResult;
import ecom.thsr.valueobject.SyncParameterResult;

import java.util.Calendar;

/**
 * 修改高鐵訂位內容
 */

public class TrtrievePnrForm extends ActivityExYt implements IDialogAction, ITaskListener, GcmInterface {

	/**
	 * Shared monitor for the update-prompt handshake: showMustUpdateDialog waits on it and onDone
	 * for dialog 51 notifies it.
	 */
	private Object Lock = new Object();
	/**
	 * Looper of the helper thread that shows the update prompt; volatile because that thread
	 * writes it and onDone reads it to stop the loop.
	 */
	private volatile Looper updateLooper;

	/**
	 * Filled from intent extras in onCreate; pnr and actiondate select the rows in getPnrRecord,
	 * and the two code strings are copied into inquiryParam through setGoAcmdCode and
	 * setBackAcmdCode.
	 */
	private String pnr = "";
	private String actiondate = "";
	private String GoacmdCode = "";
	private String BackacmdCode = "";

	/**
	 * Each is set in onActivityResult when the matching editor returns RESULT_OK; the next button
	 * refuses to submit while all three are false, and all three are passed on to the confirm
	 * screen.
	 */
	public boolean bGoModify = false;
	public boolean bComeModify = false;
	public boolean bCountModify = false;

	/**
	 * Id of the panel last released (12 outbound, 13 return, 14 counts), which onActivityResult
	 * uses to know which editor returned.
	 */
	private int iClickid = 0;
	/**
	 * totalcount is passengers per trip, the sum of the four profile counts; distotalcount is the
	 * figure shown on the menu bar and is doubled for a round trip.
	 */
	private int totalcount = 0;
	private int distotalcount = 0;

	/**
	 * Per-profile ticket counts, first summed from ticketing rows in getPnrRecord, then reloaded
	 * from inquiryParam and doubled for a round trip in createTrainList.
	 */
	private int Profile0 = 0;
	private int Profile1 = 0;
	private int Profile3 = 0;
	private int Profile7 = 0;

	/**
	 * Per-profile fare totals as whole numbers, truncated from inquiryParam's strings in
	 * createTrainList and doubled for a round trip.
	 */
	private int price0 = 0;
	private int price1 = 0;
	private int price3 = 0;
	private int price7 = 0;

	/**
	 * Threshold the counts panel total must exceed before the count editor opens: 1 for one-way, 2
	 * for a round trip.
	 */
	private int iMiniCount = 0;

	private String[] STATIONS;

	private InquiryParam inquiryParam;

	/**
	 * Parallel arrays with one slot per ticketing row of the booking, filled in getPnrRecord;
	 * Profile, tmpProfile, Name, ID and ticketId are handed to the count editor.
	 */
	private String[] Profile;
	private String[] tmpProfile;
	private String[] Name;
	private String[] ID;
	private String[] delticPnr;
	private String[] ticactionDate;
	private String[] ticketId;

	/**
	 * delticketId stays null until the count editor returns; it then holds the removed ticket ids,
	 * and rmpassengers holds the part of each id that onActivityResult cuts out.
	 */
	private String[] delticketId = null;
	private String[] rmpassengers = null;

	/**
	 * Request code shared by both editor activities; onActivityResult tells them apart by
	 * iClickid, not by this code.
	 */
	private static final int iDetail = 2;

	private LinearLayout tdbg;

	/**
	 * Panels with ids 12 and 13 for the two trips and 14 for the counts; btntouch and
	 * onActivityResult depend on those ids.
	 */
	private CMPtrainDetailButton trainGoDetail;
	private CMPtrainDetailButton trainBackDetail;
	private CMPtrainDetailCounts trainDetailcount;

	protected CMPmenuBarYmYbl mb;
	/**
	 * Filled with resource ids resolved by name from MenuBarImgs in createMenuBar; img1 to img10
	 * copy its ten slots.
	 */
	private int[] MenuBarImges = new int[10];
	private String[] MenuBarImgs = ImgsInfo.MenuBarImgs;

	private int img1 = 0;
	private int img2 = 0;
	private int img3 = 0;
	private int img4 = 0;
	private int img5 = 0;
	private int img6 = 0;
	private int img7 = 0;
	private int img8 = 0;
	private int img9 = 0;
	private int img10 = 0;
	/**
	 * Id of the menu-bar button last touched; onDone reads it once dialog 49 is confirmed to
	 * choose the destination screen.
	 */
	public int btnId = 0;

	/**
	 * The tasks are kept in fields so onFinished can read each one's result through getResult.
	 */
	private SimpleTask Shopper;
	private SimpleTask paramupdate;

	private Context context;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setBtnStatus(true, false);

		setTitle(getString(R.string.modbookingr), 22, Color.WHITE);
		setLeftBtnText(getString(R.string.returns));

		// A language string of "1" switches the menu bar to its English image set; btntouch checks
		// the same value to pick its background images.
		if (getString(R.string.language).equals("1")) {
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;
		}

		linearlayout.setBackgroundResource(R.drawable.shopper_bg);

		// The four extras come from the launching screen; pnr and actiondate together identify one
		// booking.
		Bundle bd = this.getIntent().getExtras();
		pnr = bd.getString("pnr");
		actiondate = bd.getString("actiondate");
		GoacmdCode = bd.getString("GoacmdCode");
		BackacmdCode = bd.getString("BackacmdCode");

		STATIONS = this.getResources().getStringArray(R.array.stations);

		// getPnrRecord leaves inquiryParam null when no Pnr_record row or no ticketing row
		// matches, so the activity closes before any view is built.
		getPnrRecord(pnr, actiondate);

		if (inquiryParam == null) {
			finish();
			return;
		}

		LinearLayout svbg = new LinearLayout(this);

		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);

		tdbg = new LinearLayout(this);

		tdbg.setPadding(0, 5, 0, 5);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		tdbg.setGravity(Gravity.CENTER);

		// createMenuBar must run before createTrainList, because createTrainList writes the car
		// class and ticket total into mb.
		createMenuBar();

		createTrainList();

		tdbg.addView(trainGoDetail, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The return panel is built in every case but added only for ticket type "1", the
		// round-trip value checked throughout this class.
		if (inquiryParam.getTicketType().equals("1")) {
			tdbg.addView(trainBackDetail, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		tdbg.addView(trainDetailcount, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		sv.addView(tdbg);

		svbg.addView(sv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The scroll area takes the display height minus 212 pixels, and the menu bar is added
		// below it.
		linearlayout.addView(svbg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (iDisplayHeight - 212)));

		linearlayout.addView(mb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Reads the booking header and its ticket rows and folds them into a new InquiryParam. Trip
	 * details come from the first row of each direction, while counts and fares are summed over
	 * the rows. inquiryParam is left untouched when either query returns nothing.
	 */
	private void getPnrRecord(String pnr, String actiondate) {
		String ActionDate;
		String Split;
		String PnrState;
		String RoundTrip;

		String CarClass = "";

		// The fare sums are kept as strings because they are stored into inquiryParam as strings.
		String TransAmount0 = "0";
		String TransAmount1 = "0";
		String TransAmount3 = "0";
		String TransAmount7 = "0";

		String GoDEPDate = "";
		String GoTrainNo = "";
		String GoCalEventId = "";
		String GoTrainIndex = "";
		String GoDEPStation = "";
		String GoDEPTime = "";
		String GoArrivalStation = "";
		String GoArrivalTime = "";
		String GoPeakoffPeaktype = "";

		String ComeDEPDate = "";
		String ComeTrainNo = "";
		String ComeTrainIndex = "";
		String ComeDEPStation = "";
		String ComeDEPTime = "";
		String ComeArrivalStation = "";
		String ComeArrivalTime = "";
		String ComePeakoffPeaktype = "";

		Cursor pnrcursor = null;
		Cursor ticcursor = null;

		// quote characters are doubled so the values stay inside the SQL literals
		String safePnr = String.valueOf(pnr).replace("'", "''");
		String safeActiondate = String.valueOf(actiondate).replace("'", "''");

		// select Pnr_record
		PnrRecord tbpnrrecord = new PnrRecord(this);
		Ticketing tbticketing = new Ticketing(this);

		// Only the first matching header row is read; columns 0, 24, 3 and 4 supply the action
		// date, split, state and round-trip flag.
		pnrcursor = tbpnrrecord.select("Pnr='" + safePnr + "' and ActionDate='" + safeActiondate + "'"); // 不需判斷是否已取消
		if (pnrcursor.getCount() > 0) {
			pnrcursor.moveToPosition(0);

			ActionDate = pnrcursor.getString(0);

			Split = pnrcursor.getString(24);
			PnrState = pnrcursor.getString(3);
			RoundTrip = pnrcursor.getString(4);

			// select ticketing
			ticcursor = tbticketing.select("Pnr='" + safePnr + "' and ActionDate='" + safeActiondate + "'");

			// Every array below gets one slot per ticket row, so with two passengers on a round
			// trip (two rows per passenger, one per direction) the length is four.
			int pnrticcount = ticcursor.getCount();

			if (pnrticcount > 0) {

				Profile = new String[pnrticcount];
				tmpProfile = new String[pnrticcount];
				Name = new String[pnrticcount];
				ID = new String[pnrticcount];
				delticPnr = new String[pnrticcount];
				ticactionDate = new String[pnrticcount];
				ticketId = new String[pnrticcount];

				for (int j = 0; j < pnrticcount; j++) {
					ticcursor.moveToPosition(j);

					String ticketIds = "";

					ticketIds = ticcursor.getString(2);

					Profile[j] = ticcursor.getString(15);
					tmpProfile[j] = ticcursor.getString(15);
					Name[j] = ticcursor.getString(25);
					ID[j] = ticcursor.getString(24);
					delticPnr[j] = ticcursor.getString(1);
					ticactionDate[j] = ticcursor.getString(0);

					ticketId[j] = ticcursor.getString(2);

					// Rows whose column 16 is "1" or "2" fill the Go fields, and every other row
					// fills the Come fields; each field keeps the first non-empty value seen for
					// its direction.
					if (ticcursor.getString(16).equals("1") || ticcursor.getString(16).equals("2")) { // 去程
						// The train index is the text after the first "S" in the ticket id, so an
						// id A12S3 gives 3; an id without S leaves the index empty for a later row
						// to fill.
						if (GoTrainIndex.equals("") && ticketIds.indexOf("S") > -1) {
							GoTrainIndex = ticketIds.substring((ticketIds.indexOf("S") + 1));
						}

						if (GoCalEventId.equals("")) {
							GoCalEventId = ticcursor.getString(31);
						}

						if (CarClass.equals("")) {
							CarClass = ticcursor.getString(17);
						}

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

						// The type is a car-class letter (Y when column 17 is "0", J otherwise)
						// followed by column 14; getTmpOffpeakFlag later reads it back in this
						// form.
						if (GoPeakoffPeaktype.equals("")) {
							if (ticcursor.getString(17).equals("0")) {
								GoPeakoffPeaktype = "Y" + ticcursor.getString(14);
							} else {
								GoPeakoffPeaktype = "J" + ticcursor.getString(14);
							}
						}

						// Counts and fares are summed only in this branch, so a round trip is not
						// counted twice. Column 19 is parsed as a double and truncated before
						// adding, so fares 1490.0 and 745.5 add 1490 and then 745.
						if (ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND) || ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)) // 成人|來回票
						{
							Profile0 = Profile0 + 1;
							TransAmount0 = String.valueOf((Integer.parseInt(TransAmount0) + (int) Double.parseDouble(ticcursor.getString(19))));
						} else if (ticcursor.getString(15).equals(ProfileInfo.CHILD)) // 孩童
						{
							Profile1 = Profile1 + 1;
							TransAmount1 = String.valueOf((Integer.parseInt(TransAmount1) + (int) Double.parseDouble(ticcursor.getString(19))));
						} else if (ticcursor.getString(15).equals(ProfileInfo.SENIOR)) // 敬老
						{
							Profile3 = Profile3 + 1;
							TransAmount3 = String.valueOf((Integer.parseInt(TransAmount3) + (int) Double.parseDouble(ticcursor.getString(19))));
						} else if (ticcursor.getString(15).equals(ProfileInfo.DISABLED)) // 愛心
						{
							Profile7 = Profile7 + 1;
							TransAmount7 = String.valueOf((Integer.parseInt(TransAmount7) + (int) Double.parseDouble(ticcursor.getString(19))));
						}// end if
					} else {
						if (ComeTrainIndex.equals("") && ticketIds.indexOf("S") > -1) {
							ComeTrainIndex = ticketIds.substring((ticketIds.indexOf("S") + 1));
						}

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

						if (ComePeakoffPeaktype.equals("")) {
							if (ticcursor.getString(17).equals("0")) {
								ComePeakoffPeaktype = "Y" + ticcursor.getString(14);
							} else {
								ComePeakoffPeaktype = "J" + ticcursor.getString(14);
							}
						}
					}// end if
				}// end for

				// Uses the telephony device id and falls back to the secure Android id when that
				// is null or empty; the value is kept in InquiryParam and later handed to the
				// service client in onRun.
				String IMEI = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
				
				if( IMEI == null || IMEI.equals("") )
				{
					IMEI = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
				}
				
				inquiryParam = new InquiryParam(IMEI);
				inquiryParam.setPnr(pnr);
				inquiryParam.setSplit(Split);
				inquiryParam.setActionDate(ActionDate);
				inquiryParam.setPnrState(PnrState);
				inquiryParam.setDeptStation(GoDEPStation);
				inquiryParam.setArrivalStation(GoArrivalStation);
				inquiryParam.setGoDeptDate(GoDEPDate);
				inquiryParam.setGoTrainNo(GoTrainNo);
				inquiryParam.setGoTrainNoTmp(GoTrainNo);
				inquiryParam.setGoCalEventId(GoCalEventId);
				inquiryParam.setGoTrainIndex(GoTrainIndex);
				// The time strings need at least five characters in HH:MM form; for 08:15 the hour
				// is 08, the minute 15 and the display time 08:15.
				inquiryParam.setGoDeptDateHour(GoDEPTime.substring(0, 2));
				inquiryParam.setGoDeptDateMinute(GoDEPTime.substring(3, 5));
				inquiryParam.setGoTrainDepTime(GoDEPTime.substring(0, 5));
				inquiryParam.setGoTrainArrTime(GoArrivalTime.substring(0, 5));
				inquiryParam.setGoAcmdCode(GoacmdCode);
				inquiryParam.setGoPeakoffPeaktype(GoPeakoffPeaktype);

				// Return fields are set only when the header marks a round trip; otherwise they
				// keep whatever a new InquiryParam holds.
				if (RoundTrip.equals("1")) {
					inquiryParam.setBackDeptDate(ComeDEPDate);
					inquiryParam.setBackTrainNo(ComeTrainNo);
					inquiryParam.setComeTrainIndex(ComeTrainIndex);
					inquiryParam.setBackDeptDateHour(ComeDEPTime.substring(0, 2));
					inquiryParam.setBackDeptDateMinute(ComeDEPTime.substring(3, 5));
					inquiryParam.setBackTrainDepTime(ComeDEPTime.substring(0, 5));
					inquiryParam.setBackTrainArrTime(ComeArrivalTime.substring(0, 5));
					inquiryParam.setBackAcmdCode(BackacmdCode);
					inquiryParam.setBackPeakoffPeaktype(ComePeakoffPeaktype);
				}

				inquiryParam.setTicketType(RoundTrip);
				inquiryParam.setCarClass(CarClass);
				inquiryParam.setSeachArea("0");
				inquiryParam.setProfile0(String.valueOf(Profile0));
				inquiryParam.setProfile1(String.valueOf(Profile1));
				inquiryParam.setProfile3(String.valueOf(Profile3));
				inquiryParam.setProfile7(String.valueOf(Profile7));

				// The Tmp counts start equal to the booked counts; onRun sends the Tmp counts to
				// the server, not these.
				inquiryParam.setTmpProfile0(String.valueOf(Profile0));
				inquiryParam.setTmpProfile1(String.valueOf(Profile1));
				inquiryParam.setTmpProfile3(String.valueOf(Profile3));
				inquiryParam.setTmpProfile7(String.valueOf(Profile7));

				inquiryParam.setProfilePrice0(TransAmount0);
				inquiryParam.setProfilePrice1(TransAmount1);
				inquiryParam.setProfilePrice3(TransAmount3);
				inquiryParam.setProfilePrice7(TransAmount7);
			}// end if
		}// end if

		// pnrcursor is always set by this point, while ticcursor exists only if the header query
		// found a row.
		pnrcursor.close();
		if (ticcursor != null) {
			ticcursor.close();
		}
	}// end getPnrRecord

	/**
	 * Loads the counts and fares from inquiryParam into fields, builds the three panels and writes
	 * the car class and ticket total to the menu bar. For a round trip every count and fare is
	 * doubled so the panels cover both trips: 2 adults and 1 child give totalcount 3, but
	 * distotalcount 6 and an adult figure of 4.
	 */
	private void createTrainList() {
		String mGoTrip = getString(R.string.onetrip);

		Profile0 = Integer.parseInt(inquiryParam.getProfile0());
		Profile1 = Integer.parseInt(inquiryParam.getProfile1());
		Profile3 = Integer.parseInt(inquiryParam.getProfile3());
		Profile7 = Integer.parseInt(inquiryParam.getProfile7());

		price0 = (int) Double.parseDouble(inquiryParam.getProfilePrice0());
		price1 = (int) Double.parseDouble(inquiryParam.getProfilePrice1());
		price3 = (int) Double.parseDouble(inquiryParam.getProfilePrice3());
		price7 = (int) Double.parseDouble(inquiryParam.getProfilePrice7());

		totalcount = Profile0 + Profile1 + Profile3 + Profile7;
		distotalcount = totalcount;

		// The total stored in inquiryParam is per trip, taken before any doubling.
		inquiryParam.setTotalTicCount(totalcount);

		iMiniCount = 1;

		if (inquiryParam.getTicketType().equals("1")) {
			mGoTrip = getString(R.string.gotrip);

			iMiniCount = 2;

			Profile0 = Profile0 * 2;
			Profile1 = Profile1 * 2;
			Profile3 = Profile3 * 2;
			Profile7 = Profile7 * 2;

			price0 = price0 * 2;
			price1 = price1 * 2;
			price3 = price3 * 2;
			price7 = price7 * 2;

			distotalcount = distotalcount * 2;
		}

		trainGoDetail = new CMPtrainDetailButton(this);
		// These ids are the values that btntouch and onActivityResult switch on.
		trainGoDetail.setId(12);
		trainGoDetail.setTrip(mGoTrip, 16, 0xffff6600);
		trainGoDetail.setOffpeakFlag(getTmpOffpeakFlag(inquiryParam.getGoPeakoffPeaktype()), 16, 0xffff6600);
		trainGoDetail.setDateTrainNo(inquiryParam.getGoDeptDate().replace("-", "/"), getString(R.string.trainno) + " " + inquiryParam.getGoTrainNo(), 16, Color.BLACK);
		// Station codes are 1-based indexes into the stations array, so code 1 shows STATIONS[0].
		trainGoDetail.setMsgFromTo(STATIONS[Integer.parseInt(inquiryParam.getDeptStation()) - 1] + " " + inquiryParam.getGoTrainDepTime(), STATIONS[Integer.parseInt(inquiryParam
				.getArrivalStation()) - 1]
				+ " " + inquiryParam.getGoTrainArrTime(), 18, Color.BLACK);

		trainGoDetail.mainlayout.setOnTouchListener(btntouch);

		trainBackDetail = new CMPtrainDetailButton(this);
		trainBackDetail.setId(13);
		trainBackDetail.setTrip(getString(R.string.cometrip), 16, 0xffff6600);
		trainBackDetail.setOffpeakFlag(getTmpOffpeakFlag(inquiryParam.getBackPeakoffPeaktype()), 16, 0xffff6600);
		trainBackDetail.setDateTrainNo(inquiryParam.getBackDeptDate().replace("-", "/"), getString(R.string.trainno) + " " + inquiryParam.getBackTrainNo(), 16, Color.BLACK);
		// The return panel swaps the two stations, so it departs from the outbound arrival
		// station.
		trainBackDetail.setMsgFromTo(STATIONS[Integer.parseInt(inquiryParam.getArrivalStation()) - 1] + " " + inquiryParam.getBackTrainDepTime(), STATIONS[Integer.parseInt(inquiryParam
				.getDeptStation()) - 1]
				+ " " + inquiryParam.getBackTrainArrTime(), 18, Color.BLACK);

		trainBackDetail.mainlayout.setOnTouchListener(btntouch);

		trainDetailcount = new CMPtrainDetailCounts(this);

		trainDetailcount.setId(14);
		trainDetailcount.setTitle(getString(R.string.ticnum), getString(R.string.total), 16, Color.BLACK);
		// Profiles with no tickets are drawn in dark gray.
		trainDetailcount.setProfile0(getString(R.string.profile0), 16, Profile0 == 0 ? Color.DKGRAY : Color.BLACK);
		trainDetailcount.setProfile1(getString(R.string.profile1), 16, Profile1 == 0 ? Color.DKGRAY : Color.BLACK);
		trainDetailcount.setProfile3(getString(R.string.profile3), 16, Profile3 == 0 ? Color.DKGRAY : Color.BLACK);
		trainDetailcount.setProfile7(getString(R.string.profile7), 16, Profile7 == 0 ? Color.DKGRAY : Color.BLACK);

		trainDetailcount.setPriceGravity(Gravity.CENTER);
		// The setPrice calls receive the ticket counts for each profile, doubled for a round trip.
		trainDetailcount.setPrice0(Profile0, 16, Profile0 == 0 ? Color.DKGRAY : Color.BLACK);
		trainDetailcount.setPrice1(Profile1, 16, Profile1 == 0 ? Color.DKGRAY : Color.BLACK);
		trainDetailcount.setPrice3(Profile3, 16, Profile3 == 0 ? Color.DKGRAY : Color.BLACK);
		trainDetailcount.setPrice7(Profile7, 16, Profile7 == 0 ? Color.DKGRAY : Color.BLACK);

		trainDetailcount.mainlayout.setOnTouchListener(btntouch);

		// Car class "0" picks the carclass_0 label, and any other value picks carclass_1.
		mb.setLeftDownMsg(((inquiryParam.getCarClass().equals("0")) ? getString(R.string.carclass_0) : getString(R.string.carclass_1)) + " / " + getString(R.string.totalticket) + " "
				+ distotalcount, 16, Color.BLACK);
	}// end createTrainList

	/**
	 * Turns a stored peak type such as YC into its off-peak label. It returns an empty string
	 * unless the adult Tmp count is not "0", the flag is non-empty and its first letter matches
	 * the current car class (Y for class "0", J otherwise). The second letter C, X, V, H, T or N
	 * then selects a string, with N giving offpeakflag_o. Example: class "0" with flag YC gives
	 * offpeakflag_c, while JC gives an empty string.
	 */
	private String getTmpOffpeakFlag(String flag) {
		String mOffpeakFlag = "";

		if (!inquiryParam.getTmpProfile0().equals("0")) {
			String peakOff = inquiryParam.getCarClass().equals("0") ? "Y" : "J";

			if (!flag.equals("")) {
				if (flag.substring(0, 1).equals(peakOff)) {
					if (flag.length() > 1) {
						if (flag.substring(1, 2).equals("C")) {
							mOffpeakFlag = getString(R.string.offpeakflag_c);
						} else if (flag.substring(1, 2).equals("X")) {
							mOffpeakFlag = getString(R.string.offpeakflag_x);
						} else if (flag.substring(1, 2).equals("V")) {
							mOffpeakFlag = getString(R.string.offpeakflag_v);
						} else if (flag.substring(1, 2).equals("H")) {
							mOffpeakFlag = getString(R.string.offpeakflag_h);
						} else if (flag.substring(1, 2).equals("T")) {
							mOffpeakFlag = getString(R.string.offpeakflag_t);
						} else if (flag.substring(1, 2).equals("N")) {
							mOffpeakFlag = getString(R.string.offpeakflag_o);
						} else {
							mOffpeakFlag = "";
						}
					} // end if(big)
				}// end if(small)
			}// end if
		}// end if

		return mOffpeakFlag;
	}// end getTmpOffpeakFlag

	/**
	 * Builds the bottom menu bar from ten images resolved by name, wires the next button to sub
	 * and shows button 4 pressed; each of the five tab buttons is routed through maintouch.
	 */
	private void createMenuBar() {
		// 功能按鈕
		mb = new CMPmenuBarYmYbl(this);

		for (int i = 0; i < MenuBarImgs.length; i++) {
			// getIdentifier looks the drawable up by name in this package and yields 0 when no
			// drawable has that name.
			MenuBarImges[i] = getResources().getIdentifier(MenuBarImgs[i], "drawable", getPackageName());
		}// end for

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

		mb.setImg(img1, img2, img3, img4, img5, img6, img7, img8, img9, img10);
		mb.setIvNum(ConfInfo.rednum, Color.WHITE, 92);

		// Each tab button gets a fifth of the display width.
		mb.setMenuBtnSize((iDisplayWidth / 5));

		mb.setText(getString(R.string.next), 18, Color.WHITE);
		mb.setBtnOnClickListener(sub);
		mb.setImgDown(4);

		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);

	}// end createMenuBar

	/**
	 * Exit confirmation; the id passed in comes back to onDone or onCancel.
	 */
	private void showExitComfirm(int dialogid) {
		new ShowMsgDialog(this, this, dialogid, null, null, iDisplayWidth, 0, getString(R.string.exitconfirmtitle), getString(R.string.exitconfirm), getString(R.string.cancel),
				getString(R.string.ok));
	}

	/**
	 * Handles presses on the three panels. Down and cancel swap between the pressed and normal
	 * backgrounds, and up opens the matching editor for a result. The touched view is the panel's
	 * mainlayout, which must be a TableLayout for the casts to work.
	 */
	private OnTouchListener btntouch = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int uiId;
			uiId = ((TableLayout) v).getId();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Both train panels share one background set, while the counts panel uses a
				// separate set with an English variant.
				if (uiId == 12 || uiId == 13) {
					((TableLayout) v).setBackgroundResource(R.drawable.search_list_bg_down);
				} else {
					if (getString(R.string.language).equals("1")) {
						((TableLayout) v).setBackgroundResource(R.drawable.search_price_bg_down_e);
					} else {
						((TableLayout) v).setBackgroundResource(R.drawable.search_price_bg_down);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP: {
				// Stored before the editor starts so that onActivityResult knows which panel was
				// used.
				iClickid = uiId;

				if (uiId == 12 || uiId == 13) {
					((TableLayout) v).setBackgroundResource(R.drawable.search_list_bg);

					Intent intent = new Intent();
					intent.setClass(TrtrievePnrForm.this, TrainInquiryChangeForm.class);

					Bundle bd = new Bundle();
					bd.putInt("changeId", uiId);
					intent.putExtras(bd);
					intent.putExtra("inquiryParam", inquiryParam);
					startActivityForResult(intent, iDetail);
				} else {

					if (getString(R.string.language).equals("1")) {
						((TableLayout) v).setBackgroundResource(R.drawable.search_price_bg_e);
					} else {
						((TableLayout) v).setBackgroundResource(R.drawable.search_price_bg);
					}

					// The count editor opens only when the panel total exceeds iMiniCount; at or
					// below that threshold nothing opens.
					if (getTotalTicCount() > iMiniCount) {
						Intent intent = new Intent();
						intent.setClass(TrtrievePnrForm.this, UpdatePassengerCountForm.class);

						Bundle bd = new Bundle();
						bd.putInt("changeId", uiId);
						bd.putStringArray("Profile", Profile);
						bd.putStringArray("tmpProfile", tmpProfile);
						bd.putStringArray("Name", Name);
						bd.putStringArray("ID", ID);
						bd.putStringArray("ticketId", ticketId);
						// delticketId is null on the first visit and carries the previous
						// selection on later visits.
						bd.putStringArray("delticketId", delticketId);
						intent.putExtras(bd);
						intent.putExtra("inquiryParam", inquiryParam);
						startActivityForResult(intent, iDetail);
					}
				}// end if
			}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (uiId == 12 || uiId == 13) {
					((TableLayout) v).setBackgroundResource(R.drawable.search_list_bg);
				} else {
					if (getString(R.string.language).equals("1")) {
						((TableLayout) v).setBackgroundResource(R.drawable.search_price_bg_e);
					} else {
						((TableLayout) v).setBackgroundResource(R.drawable.search_price_bg);
					}
				}
				break;
			}
			// Returning true consumes every event, so no click listener on these layouts fires.
			return true;
		}
	};

	/**
	 * Menu-bar tabs: down highlights the touched button and up asks for exit confirmation with
	 * dialog 49; the navigation itself happens in onDone, using btnId.
	 */
	private OnTouchListener maintouch = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			btnId = v.getId();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mb.setImgDown(btnId);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				showExitComfirm(49);
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			return true;
		}
	};// end maintouch

	/**
	 * Next button: it submits only after at least one edit and only while bConn is true. bConn is
	 * cleared before the task starts and set again in onFinished, so repeated taps cannot start a
	 * second request.
	 */
	private OnClickListener sub = new OnClickListener() {
		public void onClick(View v) {
			if (bGoModify || bComeModify || bCountModify) {
				if (bConn) {
					// The ticket action dates and removed ticket ids travel inside inquiryParam to
					// the later screens.
					inquiryParam.setTicActionDate(ticactionDate);
					inquiryParam.setDelTicketId(delticketId);

					if (inquiryParam.getTicketType().equals("1")) {
						// For a round trip, the dates lose their dashes and the times their colons
						// before the check, and the outbound arrival time is compared with the
						// return departure time.
						if (checkTrainTime(inquiryParam.getGoDeptDate().replace("-", ""), inquiryParam.getGoTrainArrTime().replace(":", ""), inquiryParam.getBackDeptDate().replace("-", ""),
								inquiryParam.getBackTrainDepTime().replace(":", ""))) {
							bConn = false;
							callShopper(inquiryParam);
						} else {
							showMsg(getString(R.string.timeerrtitle), getString(R.string.timeerr));
						}
					} else {
						bConn = false;
						callShopper(inquiryParam);
					}
				}
			} else {
				showMsg("", getString(R.string.noedit));
			}
		}
	};

	/**
	 * Returns true only when the outbound arrival plus 15 minutes is strictly before the return
	 * departure. Example: arriving at 10:00 and returning at 10:16 passes, while returning at
	 * 10:15 fails because equal times are not "before".
	 */
	protected boolean checkTrainTime(String godate, String gotime, String comedate, String cometime) {
		boolean ischeck = false;

		Calendar goDateTime = FieldRegular.StrToCalendar(godate, gotime);
		Calendar comeDateTime = FieldRegular.StrToCalendar(comedate, cometime);

		goDateTime.add(Calendar.MINUTE, 15);
		if (goDateTime != null && goDateTime.before(comeDateTime)) {
			ischeck = true;
		}

		return ischeck;
	}

	/**
	 * A new SimpleTask is created for every call; onFinished reads its result back through the
	 * Shopper field.
	 */
	protected void callShopper(InquiryParam param) {
		Shopper = new SimpleTask();
		Shopper.setTaskRunner(this);
		Shopper.runTask(this, TaskIdInfo.Shopper, getString(R.string.shoppering), param);
	}

	/**
	 * One-button message with dialog id 0, which onDone does not handle.
	 */
	private void showMsg(String title, String msg) {
		new ShowMsgDialog(this, this, 0, null, null, iDisplayWidth, 0, title, msg, getString(R.string.ok), "");
	}

	/**
	 * The same dialog with only the right-hand OK button and an id chosen by the caller.
	 */
	private void showDoMsg(int dialogid, String title, String msg) {
		new ShowMsgDialog(this, this, dialogid, null, null, iDisplayWidth, 0, title, msg, "", getString(R.string.ok));
	}

	/**
	 * When an editor returns RESULT_OK, its InquiryParam replaces the current one, and only the
	 * panel named by iClickid is refreshed and has its modify flag set. Any other result code
	 * leaves everything unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			inquiryParam = (InquiryParam) data.getExtras().getSerializable("inquiryParam");

			if (iClickid == 12) // 去程資料有被修改
			{
				bGoModify = true;
				trainGoDetail.setOffpeakFlag(getTmpOffpeakFlag(inquiryParam.getGoPeakoffPeaktype()), 16, 0xffff6600);
				trainGoDetail.setDateTrainNo(inquiryParam.getGoDeptDate().replace("-", "/"), getString(R.string.trainno) + " " + inquiryParam.getGoTrainNo(), 16, Color.BLACK);
				trainGoDetail.setMsgFromTo(STATIONS[Integer.parseInt(inquiryParam.getDeptStation()) - 1] + " " + inquiryParam.getGoTrainDepTime(), STATIONS[Integer.parseInt(inquiryParam
						.getArrivalStation()) - 1]
						+ " " + inquiryParam.getGoTrainArrTime(), 18, Color.BLACK);
			} else if (iClickid == 13) // 回程資料有被修改
			{
				bComeModify = true;
				trainBackDetail.setOffpeakFlag(getTmpOffpeakFlag(inquiryParam.getBackPeakoffPeaktype()), 16, 0xffff6600);
				trainBackDetail.setDateTrainNo(inquiryParam.getBackDeptDate().replace("-", "/"), getString(R.string.trainno) + " " + inquiryParam.getBackTrainNo(), 16, Color.BLACK);
				trainBackDetail.setMsgFromTo(STATIONS[Integer.parseInt(inquiryParam.getArrivalStation()) - 1] + " " + inquiryParam.getBackTrainDepTime(), STATIONS[Integer.parseInt(inquiryParam
						.getDeptStation()) - 1]
						+ " " + inquiryParam.getBackTrainArrTime(), 18, Color.BLACK);
			} else if (iClickid == 14) // 訂票內容已編輯過
			{
				bCountModify = true;

				// For the counts panel, the removed ticket ids and the Tmp profile list also come
				// back; null or empty slots in delticketId are skipped both when counting and when
				// copying.
				delticketId = data.getExtras().getStringArray("delticketId");
				tmpProfile = data.getExtras().getStringArray("tmpProfile");

				int delcount = 0;

				for (int i = 0; i < delticketId.length; i++) {
					if (delticketId[i] != null && !delticketId[i].equals("")) {
						delcount = delcount + 1;
					}
				}

				int rmpassengerscount = 0;
				rmpassengers = new String[delcount];

				for (int i = 0; i < delticketId.length; i++) {
					if (delticketId[i] != null && !delticketId[i].equals("")) {
						// The passenger part is the text between the first character and the first
						// "S", so X7S2 gives 7.
						rmpassengers[rmpassengerscount] = delticketId[i].substring(1, delticketId[i].indexOf("S"));
						rmpassengerscount = rmpassengerscount + 1;
					}
				}

				// Parsing the Tmp counts and writing them back turns them into plain integer
				// strings, so "03" becomes "3".
				int tmpProfile0 = Integer.parseInt(inquiryParam.getTmpProfile0());
				int tmpProfile1 = Integer.parseInt(inquiryParam.getTmpProfile1());
				int tmpProfile3 = Integer.parseInt(inquiryParam.getTmpProfile3());
				int tmpProfile7 = Integer.parseInt(inquiryParam.getTmpProfile7());

				inquiryParam.setTmpProfile0(String.valueOf(tmpProfile0));
				inquiryParam.setTmpProfile1(String.valueOf(tmpProfile1));
				inquiryParam.setTmpProfile3(String.valueOf(tmpProfile3));
				inquiryParam.setTmpProfile7(String.valueOf(tmpProfile7));

				// Totals now follow the Tmp counts. For a round trip the shown counts and
				// distotalcount are doubled as in createTrainList, while inquiryParam keeps the
				// per-trip total.
				totalcount = tmpProfile0 + tmpProfile1 + tmpProfile3 + tmpProfile7;

				inquiryParam.setTotalTicCount(totalcount);

				distotalcount = totalcount;

				// The off-peak labels are recomputed because getTmpOffpeakFlag depends on the
				// adult Tmp count, which may now be zero.
				trainGoDetail.setOffpeakFlag(getTmpOffpeakFlag(inquiryParam.getGoPeakoffPeaktype()), 16, 0xffff6600);

				if (inquiryParam.getTicketType().equals("1")) {
					trainBackDetail.setOffpeakFlag(getTmpOffpeakFlag(inquiryParam.getBackPeakoffPeaktype()), 16, 0xffff6600);

					tmpProfile0 = tmpProfile0 * 2;
					tmpProfile1 = tmpProfile1 * 2;
					tmpProfile3 = tmpProfile3 * 2;
					tmpProfile7 = tmpProfile7 * 2;

					distotalcount = distotalcount * 2;
				}

				trainDetailcount.setProfile0(getString(R.string.profile0), 16, tmpProfile0 == 0 ? Color.DKGRAY : Color.BLACK);
				trainDetailcount.setProfile1(getString(R.string.profile1), 16, tmpProfile1 == 0 ? Color.DKGRAY : Color.BLACK);
				trainDetailcount.setProfile3(getString(R.string.profile3), 16, tmpProfile3 == 0 ? Color.DKGRAY : Color.BLACK);
				trainDetailcount.setProfile7(getString(R.string.profile7), 16, tmpProfile7 == 0 ? Color.DKGRAY : Color.BLACK);

				mb.setLeftDownMsg(
						((inquiryParam.getCarClass().equals("0")) ? getString(R.string.carclass_0) : getString(R.string.carclass_1)) + "/" + getString(R.string.totalticket) + " " + distotalcount,
						16, Color.BLACK);

				trainDetailcount.setPriceGravity(Gravity.CENTER);
				trainDetailcount.setPrice0(tmpProfile0, 16, tmpProfile0 == 0 ? Color.DKGRAY : Color.BLACK);
				trainDetailcount.setPrice1(tmpProfile1, 16, tmpProfile1 == 0 ? Color.DKGRAY : Color.BLACK);
				trainDetailcount.setPrice3(tmpProfile3, 16, tmpProfile3 == 0 ? Color.DKGRAY : Color.BLACK);
				trainDetailcount.setPrice7(tmpProfile7, 16, tmpProfile7 == 0 ? Color.DKGRAY : Color.BLACK);
			}// end if
		}// end if
	}

	/**
	 * Delegates to the counts panel, so the value reflects what that panel currently holds.
	 */
	protected int getTotalTicCount() {
		int totalticcount = 0;
		totalticcount = trainDetailcount.getTotalProfile();
		return totalticcount;
	}

	/**
	 * Cancelling the exit dialog moves the highlight back to button 4, the one createMenuBar shows
	 * pressed.
	 */
	public void onCancel(int id) {
		if (id == 49) {
			mb.setImgDown(4);
		}
	}

	/**
	 * Dialog 49 confirmed: opens the screen for btnId (1 WelcomeForm, 2 TrainInquiryForm, 3
	 * UnPaidGetListForm, 4 PNRUpDateRefundListForm, any other id OtherForm). Dialog 51 confirmed:
	 * sets the must-update flag, wakes the thread waiting in showMustUpdateDialog and stops the
	 * prompt thread's looper. Other ids, such as 1, 50 and 75, cause no action here.
	 */
	public void onDone(int id, Object param1, Object param2) {
		if (id == 49) {
			Intent intent = new Intent();

			if (btnId == 1) {
				intent.setClass(this, WelcomeForm.class);
			} else if (btnId == 2) {
				intent.setClass(this, TrainInquiryForm.class);
			} else if (btnId == 3) {
				intent.setClass(this, UnPaidGetListForm.class);

				Bundle bd = new Bundle();
				bd.putInt("iUnPaidGet", 0);
				intent.putExtras(bd);
			} else if (btnId == 4) {
				intent.setClass(this, PNRUpDateRefundListForm.class);

				Bundle bd = new Bundle();
				bd.putInt("iUpDateRefund", 0);
				intent.putExtras(bd);
			} else {
				intent.setClass(this, OtherForm.class);
			}

			startActivity(intent);
		} else if (id == 51) {
			ConfInfo.bMustUpDateApp = true;
			synchronized (Lock) {
				Lock.notify();
			}
			if (updateLooper != null)
				updateLooper.quit();
		}
	}

	public void onRun(String etcode) {

	}

	/**
	 * SimpleTask calls this with the id the task was started with. It builds a service client from
	 * the device id and the ConfInfo version values, then sends either a shopper request or a
	 * parameter sync; onFinished reads the outcome through getResult on the task.
	 */
	public Object onRun(int id, Object param) {
		Object o = null;
		InquiryParam InqParam = (InquiryParam) param;

		// Fills in missing version values before they are passed to the client.
		checkConfInfo();

		ThsrServiceClient tclient = new ThsrServiceClient(InqParam.IMEI, ConfInfo.deviceType, ConfInfo.appVersion, ConfInfo.paramVersion);

		if (id == TaskIdInfo.Shopper) {
			ShopperRequest shopperreq = new ShopperRequest();

			// Passenger numbers are the edited Tmp counts, one figure per profile per trip.
			shopperreq.apNum = Integer.parseInt(InqParam.getTmpProfile0());
			shopperreq.cpNum = Integer.parseInt(InqParam.getTmpProfile1());
			shopperreq.spNum = Integer.parseInt(InqParam.getTmpProfile3());
			shopperreq.dpNum = Integer.parseInt(InqParam.getTmpProfile7());

			// Outbound and return values are joined with a semicolon, so go code A and back code B
			// give A;B.
			shopperreq.acmdCode = InqParam.getGoAcmdCode() + ";" + InqParam.getBackAcmdCode();
			shopperreq.peakoffPeaktype = InqParam.getGoPeakoffPeaktype() + ";" + InqParam.getBackPeakoffPeaktype();
			shopperreq.startDate = InqParam.getGoDeptDate();
			shopperreq.startFrom = InqParam.getDeptStation();
			shopperreq.startTime = InqParam.getGoTrainDepTime();
			shopperreq.startTo = InqParam.getArrivalStation();
			shopperreq.startTrainNumber = InqParam.getGoTrainNo();

			shopperreq.isRoundTrip = InqParam.getTicketType();
			shopperreq.endDate = InqParam.getBackDeptDate();
			// The return leg runs from the outbound arrival station back to the outbound departure
			// station.
			shopperreq.endFrom = InqParam.getArrivalStation();
			shopperreq.endTime = InqParam.getBackTrainDepTime();
			shopperreq.endTo = InqParam.getDeptStation();
			shopperreq.endTrainNumber = InqParam.getBackTrainNo();

			o = tclient.shopper(shopperreq);
		} else if (id == TaskIdInfo.paramupdate) {
			o = tclient.syncParameter();
		}

		return o;
	}

	/**
	 * appVersion is refreshed when it is empty, and paramVersion when it is empty or "0.0".
	 */
	private void checkConfInfo() {
		if (ConfInfo.appVersion.equals("")) {
			setAppVersion();
		}

		if (ConfInfo.paramVersion.equals("") || ConfInfo.paramVersion.equals("0.0")) {
			setParamVersion();
		}
	}

	/**
	 * Uses the installed package's versionName; if the lookup throws, the stack trace is printed
	 * and appVersion keeps its previous value.
	 */
	private void setAppVersion() {
		PackageManager manager = this.getPackageManager();

		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			ConfInfo.appVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the Parameter table and copies its version only when the load succeeds and the stored
	 * value is not empty.
	 */
	private void setParamVersion() {
		Parameter tbparameter = new Parameter(this);

		if (tbparameter.load()) {
			if (!tbparameter.ParameterVersion.equals("")) {
				ConfInfo.paramVersion = tbparameter.ParameterVersion;
			}
		}
	}

	/**
	 * Runs when a task ends; bConn is set first so the next button works again whatever the
	 * outcome. For the shopper task it branches on resultCode, and for the sync task it stores the
	 * new parameters when the code is "100".
	 */
	public void onFinished(int id, Object param) {
		bConn = true;

		InquiryParam InqParam = (InquiryParam) param;

		if (id == TaskIdInfo.Shopper) {
			ShopperResult shopperresult = (ShopperResult) Shopper.getResult();
			if (!CheckResult.checkCode(shopperresult)) {
				showMsg("", getString(R.string.notrains));
			} else {
				// Codes "100" and "011" both carry a quote, and "011" additionally shows the
				// update prompt before continuing.
				if (shopperresult.resultCode.equals("100") || shopperresult.resultCode.equals("011")) {
					if (CheckResult.checkResult(shopperresult)) {
						if (shopperresult.resultCode.equals("011")) {
							// Unless an update has already been flagged, showMustUpdateDialog
							// waits on Lock until dialog 51 is confirmed, so the code below runs
							// only after that.
							showMustUpdateDialog();
						}

						if (shopperresult.isAvailable) {
							String[] passindex = new String[shopperresult.passengers.length];
							String[] profile = new String[shopperresult.passengers.length];
							String[] roundTrip = new String[shopperresult.passengers.length];
							double[] ticketprice = new double[shopperresult.passengers.length];

							double Price0 = 0;
							double Price1 = 0;
							double Price3 = 0;
							double Price7 = 0;

							// Each returned train updates the code for its own direction:
							// roundTrip "0" is the outbound train, and any other value is the
							// return.
							for (int i = 0; i < shopperresult.trains.length; i++) {
								if (shopperresult.trains[i].roundTrip.equals("0")) {
									inquiryParam.setGoAcmdCode(shopperresult.trains[i].acmdCode);
								} else {
									inquiryParam.setBackAcmdCode(shopperresult.trains[i].acmdCode);
								}
							}

							// Fares are summed per profile and written after each addition, so the
							// last write holds the full sum. Both adult classes add into Price0,
							// and a profile with no passengers keeps the fare already stored in
							// inquiryParam.
							for (int i = 0; i < shopperresult.passengers.length; i++) {
								passindex[i] = new String();
								profile[i] = new String();

								passindex[i] = shopperresult.passengers[i].passIndex;
								profile[i] = shopperresult.passengers[i].ticketClass;

								roundTrip[i] = shopperresult.passengers[i].roundTrip;
								ticketprice[i] = shopperresult.passengers[i].ticketPrice;

								if (shopperresult.passengers[i].ticketClass.equals(TicketClassCode.ADULT_OUTBOUND)) {
									Price0 = Price0 + shopperresult.passengers[i].ticketPrice;
									inquiryParam.setProfilePrice0(Price0 + "");
								} else if (shopperresult.passengers[i].ticketClass.equals(TicketClassCode.ADULT_OUTBOUND_INBOUND)) {
									Price0 = Price0 + shopperresult.passengers[i].ticketPrice;
									inquiryParam.setProfilePrice0(Price0 + "");
								} else if (shopperresult.passengers[i].ticketClass.equals(TicketClassCode.CHILD)) {
									Price1 = Price1 + shopperresult.passengers[i].ticketPrice;
									inquiryParam.setProfilePrice1(Price1 + "");
								} else if (shopperresult.passengers[i].ticketClass.equals(TicketClassCode.SENIOR)) {
									Price3 = Price3 + shopperresult.passengers[i].ticketPrice;
									inquiryParam.setProfilePrice3(Price3 + "");
								} else if (shopperresult.passengers[i].ticketClass.equals(TicketClassCode.DISABLED)) {
									Price7 = Price7 + shopperresult.passengers[i].ticketPrice;
									inquiryParam.setProfilePrice7(Price7 + "");
								}
							}

							// The per-passenger arrays keep the order the server returned them in.
							inquiryParam.setPassIndex(passindex);
							inquiryParam.setProfile(profile);
							inquiryParam.setRoundTrip(roundTrip);
							inquiryParam.setTicketPrice(ticketprice);

							Intent intent = new Intent();
							intent.setClass(TrtrievePnrForm.this, TrtrievePnrConfirmForm.class);

							Bundle bd = new Bundle();
							// rmpassengers stays null when the count editor was never used.
							bd.putStringArray("rmpassengers", rmpassengers);
							bd.putBoolean("bGoModify", bGoModify);
							bd.putBoolean("bComeModify", bComeModify);
							bd.putBoolean("bCountModify", bCountModify);
							intent.putExtras(bd);
							intent.putExtra("inquiryParam", inquiryParam);
							startActivity(intent);
						} else {
							// onDone has no branch for dialog 1, so confirming it triggers nothing
							// further.
							showDoMsg(1, "", getString(R.string.notrains));
						}
					} else
					{
						showMsg("", getString(R.string.notrains));
					}
				} else if (shopperresult.resultCode.equals("010")) // Param Update
				{
					// Update param
					gtParamupdate(InqParam);
				} else if (shopperresult.resultCode.equals("012")) {
					// Dialog 50 asks for an immediate update; onDone has no branch for this id.
					showDoMsg(50, getString(R.string.plsupdatetitle), getString(R.string.plsupdatenow));
				} else if (shopperresult.resultCode.equals("110")) // 無符合的車次
				{
					showMsg("", getString(R.string.notrains));
				} else {
					// Any other code is turned into a title and a message by ResultCodeInfo.
					MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(TrtrievePnrForm.this, shopperresult.resultCode);
					showMsg(msginfo.Title, msginfo.Msg);
				} // end if shopperresult ResultCode
			}// end if shopperresult checkCode
		} else if (id == TaskIdInfo.paramupdate) {
			SyncParameterResult syncParametergenResult = (SyncParameterResult) paramupdate.getResult();

			// A failed checkResult and any code other than "100" or "102" produce the same failure
			// message.
			if (!CheckResult.checkResult(syncParametergenResult)) {
				showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
			} else {
				if (syncParametergenResult.resultCode.equals("100")) {
					// UpDateSyncParameter persists the new parameters, and its boolean result
					// picks the success or failure message.
					if (UpDateSyncParameter.upDateSyncParameter(this, syncParametergenResult)) {
						showMsg(getString(R.string.paramupdatesucctitle), getString(R.string.paramupdatesucc));
					} else {
						showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
					}
				} else if (syncParametergenResult.resultCode.equals("102")) {
					showMsg(getString(R.string.pnrstatustitle020), getString(R.string.systembusy));
				} else {
					showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
				}
			} // end if syncParametergenResult Code
		}
	}

	/**
	 * Starts the parameter sync as a second SimpleTask, reusing the same InquiryParam so that
	 * onFinished can cast it.
	 */
	private void gtParamupdate(InquiryParam param) {
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing), param);
	}

	/**
	 * Shows the update prompt from a new thread that prepares its own Looper, publishes it in
	 * updateLooper and loops, while the calling thread waits on Lock. onDone for dialog 51 sets
	 * bMustUpDateApp, notifies Lock and quits that looper, releasing both threads. Once the flag
	 * is set, the prompt is not shown again.
	 */
	private void showMustUpdateDialog() {
		if (!ConfInfo.bMustUpDateApp) {
			new Thread() {
				public void run() {
					Looper.prepare();
					updateLooper = Looper.myLooper();
					showDoMsg(51, getString(R.string.plsupdatetitle), getString(R.string.plsupdatepropose));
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

	/**
	 * Reads the unseen notification count, closes the table and shows the count on the menu bar.
	 */
	private void setMsgNum() {
		Notify notify = new Notify(this);
		int count = notify.getCountThatNOSeen();
		notify.close();
		mb.setMsgNum(count);
	}

	/**
	 * Refreshes the count on every matching broadcast; the receiver is registered in onResume and
	 * removed in onPause.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			setMsgNum();
		}
	};

	/**
	 * Every resume refreshes the unread count and registers the receiver. It requests a push
	 * registration id when none is stored under AUTHORIZE_CODE. If the push service has asked the
	 * app to close, it returns to the load screen with CLEAR_TOP and finishes.
	 */
	public void onResume() {
		super.onResume();

		setMsgNum();

		registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));

		SharedPreferences shared = getSharedPreferences(getString(R.string.config_sp_id), Activity.MODE_PRIVATE);
		String regId = shared.getString("AUTHORIZE_CODE", "");
		if (regId.equals("")) {
			GcmService gcm = new GcmService(context, getString(R.string.config_sp_id), this);
			gcm.getGCMRegId();
		}

		if (GcmService.isCloseApp == true) {
			ConfInfo.bCloseApp = true;

			final Intent intent = new Intent();
			intent.setClass(this, ThsrLoadForm.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Called by the push service with a message count, and does nothing for zero or less.
	 * Otherwise it shows dialog 75, recounts unseen messages and updates the menu bar and both
	 * launcher badge helpers; the first helper, when supported, gets its badge removed if the
	 * recount is zero.
	 */
	public void onNotify(int count) {
		if (count > 0) {
			new ShowMsgDialog(context, this, 75, null, null, iDisplayWidth, 0, "", getString(R.string.gcmnotify), getString(R.string.ok), "");

			Notify notify = new Notify(this);
			int c = notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(c);

			BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
			if (badgeData.isSupport()) {
				if (c > 0)
					badgeData.setBadgeData(c);
				else
					badgeData.deleteBadgeData();
			}

			BadgeSony.setBadge(this, c);
		}
	}

	/**
	 * Unregisters before the base pause runs, matching each registration made in onResume.
	 */
	public void onPause() {
		unregisterReceiver(broadcastReceiver);
		super.onPause();
	}
}
