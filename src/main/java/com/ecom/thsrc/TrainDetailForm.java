/*
 * Shows the booking detail screen for a just-held reservation: the outbound train row, an optional
 * return row, the passenger and price breakdown, and a bottom menu bar with a confirm button.
 * onCreate reads the booking data from the launching Intent, builds the menu bar before the rows,
 * and stacks them in a scroll view. Confirming saves the PNR locally, may email the details, and
 * moves to BookingResultForm. Requerying, tapping a train row, or leaving through a menu button
 * deletes the local record and cancels the PNR on the server. ShowMsgDialog calls back into onDone
 * and onCancel, which share the bConn guard and btnId with the touch listeners.
 */
package com.ecom.thsrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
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

import com.android.database.Notify;
import com.android.database.UpDatePnr;
import com.android.ex.ActivityExYt;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.ui.CMPmenuBarYmYb;
import com.android.ui.CMPtrainDetailButton;
import com.android.ui.CMPtrainDetailCount;
import com.android.ui.ShowMsgDialog;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.valueobj.InquiryParam;
import com.android.valueobj.PaymentParam;
import com.android.valueobj.TransResultParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.SendEmailRequest;

public class TrainDetailForm extends ActivityExYt implements IDialogAction,GcmInterface {
	/**
	 * Set to this activity in onCreate; GcmService and the notification dialog in onNotify take it
	 * as their context.
	 */
	private Context context;
	private CMPtrainDetailButton trainGoDetail, trainBackDetail;
	private CMPtrainDetailCount trainDetailcount;

	private InquiryParam inquiryParam;
	private TransResultParam params;
	private ThsrServiceClient tclient;

	private LinearLayout tdbg;
	private String[] STATIONS;
	/**
	 * Passenger counts per profile, parsed from inquiryParam; for ticket type "1" they are doubled
	 * for display. totalcount keeps the one-way sum, and distotalcount is the shown sum, doubled
	 * in the same case.
	 */
	private int totalcount = 0, Profile0 = 0, Profile1 = 0, Profile3 = 0,
			Profile7 = 0, distotalcount = 0;

	/**
	 * Ten slots of drawable ids resolved by createMenuBar; slots beyond the length of the name
	 * array stay 0.
	 */
	private int[] MenuBarImges = new int[10];
	private String[] MenuBarImgs = ImgsInfo.MenuBarImgs;

	protected CMPmenuBarYmYb mb;
	private int img1 = 0, img2 = 0, img3 = 0, img4 = 0, img5 = 0, img6 = 0,
			img7 = 0, img8 = 0, img9 = 0, img10 = 0;
	/**
	 * Id of the last touched menu button, recorded by maintouch and read by onDone to choose the
	 * next screen.
	 */
	public int btnId = 0;
	/**
	 * Height reserved for the menu bar and title area, subtracted from the display height to size
	 * the scroll area; 212 px, or 242 px for language "1".
	 */
	private int sheight = 88 + 124;

 
	private String pnr = "";
	private String actiondate = "";
	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Language "1" selects the English menu images and a taller bottom area, used when sizing
		// the scroll view below.
		if (getString(R.string.language).equals("1")) {
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;
			sheight += 30;
		}

		params = (TransResultParam) getIntent().getSerializableExtra("params");
		inquiryParam = (InquiryParam) getIntent().getSerializableExtra(
				"inquiryParam");
		// Extras are read before any view is built, because the lists and the menu bar text depend
		// on them. A missing "pnr" extra leaves pnr null, which later goes to cancelPnr and
		// delPnrRecord.
		Bundle bd  = getIntent().getExtras();
		pnr = bd.getString("pnr");
		actiondate = bd.getString("actiondate");
		
		super.onCreate(savedInstanceState);
		context = this;
		setBtnStatus(true, false);
		setTitle(getString(R.string.bookingdetail),22,Color.WHITE);
		setLeftBtnText(getString(R.string.requery),"");
		btnLeft.setBtnOnClickListener(left);
		
		linearlayout.setBackgroundResource(R.drawable.shopper_bg);

		// A trainInterval of "1" or "2" opens an informational dialog with id 0 on arrival; "0"
		// shows nothing here but enables the email step on confirm.
		if (ConfInfo.trainInterval.equals("1")) {
			showMsg(getString(R.string.trainIntervaltitles),
					getString(R.string.trainInterval1));
		} else if (ConfInfo.trainInterval.equals("2")) {
			showMsg(getString(R.string.trainIntervaltitles),
					getString(R.string.trainInterval2));
		}

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); // 取得deviceId
		String IMEI = tm.getDeviceId();
		// Falls back to ANDROID_ID when the telephony id is null or empty, so the service client
		// always gets some device identifier.
		if (IMEI == null || IMEI.equals("")) {
			IMEI = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		tclient = new ThsrServiceClient(IMEI, ConfInfo.deviceType,
				ConfInfo.appVersion, ConfInfo.paramVersion);

		STATIONS = getResources().getStringArray(R.array.stations);
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);

		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 5, 0, 5);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		tdbg.setGravity(Gravity.CENTER);
		
		
		// createMenuBar must run first: createTrainList writes the ticket total and price into mb,
		// and would fail on a null mb otherwise.
		createMenuBar();
		createTrainList();
		tdbg.addView(trainGoDetail, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only ticket type "1" gets the return row; the row is built in every case but stays
		// unattached otherwise.
		if (inquiryParam.getTicketType().equals("1")) {
			tdbg.addView(trainBackDetail, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		tdbg.addView(trainDetailcount, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		sv.addView(tdbg);
		svbg.addView(sv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The scroll area gets a fixed height of display height minus sheight, leaving the rest
		// for the menu bar added next.
		linearlayout.addView(svbg, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				iDisplayHeight - sheight));
		linearlayout.addView(mb, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	/**
	 * Builds the two train rows and the count panel from inquiryParam and writes the ticket total
	 * and price into the menu bar. Counts and prices must be numeric strings, or parsing throws.
	 */
	private void createTrainList() {

		String mGoTrip = getString(R.string.onetrip);

		Profile0 = Integer.parseInt(inquiryParam.getProfile0());
		Profile1 = Integer.parseInt(inquiryParam.getProfile1());
		Profile3 = Integer.parseInt(inquiryParam.getProfile3());
		Profile7 = Integer.parseInt(inquiryParam.getProfile7());
		// Prices are parsed as doubles and truncated to int, so "350.0" becomes 350 and "350.9"
		// becomes 350.
		int price0=(int) Double.parseDouble(inquiryParam.getProfilePrice0());
		int price1=(int) Double.parseDouble(inquiryParam.getProfilePrice1());
		int price3=(int) Double.parseDouble(inquiryParam.getProfilePrice3());
		int price7=(int) Double.parseDouble(inquiryParam.getProfilePrice7());
		
		// The total price is the plain sum of the four profile prices and is not doubled for round
		// trips, unlike the counts.
		String totalprice = "" +(price0+price1+price3+price7);
		totalcount = Profile0 + Profile1 + Profile3 + Profile7;
		distotalcount = totalcount;

		// The stored total is the one-way count, set before the doubling below; only the display
		// fields are doubled.
		inquiryParam.setTotalTicCount(totalcount);

		// For ticket type "1" each profile count is doubled for display, e.g. 2 adults show as 4,
		// and the outbound label switches from one trip to going trip.
		if (inquiryParam.getTicketType().equals("1")) {
			mGoTrip = getString(R.string.gotrip);
			Profile0 *= 2;
			Profile1 *= 2;
			Profile3 *= 2;
			Profile7 *= 2;
			distotalcount *= 2;

		}

		trainGoDetail = new CMPtrainDetailButton(this);
		trainGoDetail.setId(12);
		trainGoDetail.setTrip(mGoTrip, 16, 0xFFFF6600);
		trainGoDetail.setOffpeakFlag(
				getOffpeakFlag(inquiryParam.getGoPeakoffPeaktype()), 16,
				0xFFFF6600);
		trainGoDetail.setDateTrainNo(
				inquiryParam.getGoDeptDate().replace("-", "/"),
				getString(R.string.trainnos) + " "
						+ inquiryParam.getGoTrainNo(), 16, Color.BLACK);
		// Station codes are 1-based positions in the stations array: code "3" selects STATIONS[2].
		// A code of 0 or past the array end throws.
		trainGoDetail.setMsgFromTo(
				STATIONS[Integer.parseInt(inquiryParam.getDeptStation()) - 1]
						+ "　" + inquiryParam.getGoTrainDepTime(),
				STATIONS[Integer.parseInt(inquiryParam.getArrivalStation()) - 1]
						+ "　" + inquiryParam.getGoTrainArrTime(), 18,
				Color.BLACK);
		trainGoDetail.setmainlayoutOnTouchListener(btntouch);

		trainBackDetail = new CMPtrainDetailButton(this);
		trainBackDetail.setId(13);
		trainBackDetail.setTrip(getString(R.string.cometrip), 16, 0xFFFF6600);
		trainBackDetail.setOffpeakFlag(
				getOffpeakFlag(inquiryParam.getBackPeakoffPeaktype()), 16,
				0xFFFF6600);
		trainBackDetail.setDateTrainNo(
				inquiryParam.getBackDeptDate().replace("-", "/"),
				getString(R.string.trainnos) + " "
						+ inquiryParam.getBackTrainNo(), 16, Color.BLACK);
		// The return row swaps the stations: it departs from the arrival station and arrives at
		// the departure station.
		trainBackDetail
				.setMsgFromTo(
						STATIONS[Integer.parseInt(inquiryParam
								.getArrivalStation()) - 1]
								+ "　" + inquiryParam.getBackTrainDepTime(),
						STATIONS[Integer.parseInt(inquiryParam
								.getDeptStation()) - 1]
								+ "　"
								+ inquiryParam.getBackTrainArrTime(), 18,
						Color.BLACK);
		trainBackDetail.setmainlayoutOnTouchListener(btntouch);

		trainDetailcount = new CMPtrainDetailCount(this);
		trainDetailcount.setId(14);
		trainDetailcount.setTitle(getString(R.string.ticnum),
				getString(R.string.total), 16, Color.BLACK);

		// A profile label is grayed when the raw count string is "0", so unused profiles stand out
		// from booked ones.
		trainDetailcount.setProfile0(
				getString(R.string.profile0) + " " + Profile0, 16, inquiryParam
						.getProfile0().equals("0") ? Color.DKGRAY : Color.BLACK);
		trainDetailcount.setProfile1(
				getString(R.string.profile1) + " " + Profile1, 16, inquiryParam
						.getProfile1().equals("0") ? Color.DKGRAY : Color.BLACK);
		trainDetailcount.setProfile3(
				getString(R.string.profile3) + " " + Profile3, 16, inquiryParam
						.getProfile3().equals("0") ? Color.DKGRAY : Color.BLACK);
		trainDetailcount.setProfile7(
				getString(R.string.profile7) + " " + Profile7, 16, inquiryParam
						.getProfile7().equals("0") ? Color.DKGRAY : Color.BLACK);

		trainDetailcount.setPrice0(price0, 16,price0 == 0 ? Color.DKGRAY : Color.BLACK );
		trainDetailcount.setPrice1(price1, 16,price1 == 0 ? Color.DKGRAY : Color.BLACK );
		trainDetailcount.setPrice3(price3, 16,price3 == 0 ? Color.DKGRAY : Color.BLACK );
		trainDetailcount.setPrice7(price7, 16,price7 == 0 ? Color.DKGRAY : Color.BLACK );

		trainDetailcount.setmainlayoutOnTouchListener(btntouch);
		// English puts the ticket total on a new line under the car class; other languages join
		// them with " / ".
		String tmpStr = " / ";
		if(getString(R.string.language).equals("1")){
			tmpStr  = "\n";
		}

		if(getString(R.string.language).equals("1")){
			mb.setLeftDownMsg((inquiryParam.getCarClass().equals("0") ? getString(R.string.carclass_0) :  getString(R.string.carclass_1)) + tmpStr + getString(R.string.totalticket)
							+ " " + distotalcount,
					15, Color.BLACK);

			
				mb.setRightDownMsg1(getString(R.string.totalpricenospace), 16, 0xFFFF6600);
				mb.setRightDownMsg2(FieldRegular.formatDecimal(totalprice), 16, 0xFFFF6600);
			
			
		}else{
			mb.setLeftDownMsg((inquiryParam.getCarClass().equals("0") ? getString(R.string.carclass_0) : getString(R.string.carclass_1)) + tmpStr + getString(R.string.totalticket)
							+ " " + distotalcount,
					16, Color.BLACK);
			mb.setRightDownMsg1(getString(R.string.totalpricenospace), 18, 0xFFFF6600);
			mb.setRightDownMsg2(FieldRegular.formatDecimal(totalprice), 18, 0xFFFF6600);
		}

	}

	/**
	 * Maps a peak type code to a display label. The first character must match the car class
	 * letter ("Y" for car class "0", "J" otherwise), and the second picks the label: with car
	 * class "0", "YC" gives offpeakflag_c and "YN" gives offpeakflag_o. It returns empty when
	 * Profile0 is 0, the flag is empty or one character, the letters differ, or the second
	 * character is unknown. A null flag throws.
	 */
	private String getOffpeakFlag(String flag) {

		String mOffpeakFlag = "";
		String peakOff;
		// Profile0 is read after createTrainList may have doubled it, but doubling does not change
		// whether it is zero.
		if (Profile0 != 0) {
			if (inquiryParam.getCarClass().equals("0")) {
				peakOff = "Y";
			} else {
				peakOff = "J";
			}

			if (!flag.equals("")
					&& flag.substring(0, 1).equals(peakOff)
					&& flag.length() > 1) {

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
				}

			}
		}
		return mOffpeakFlag;
	}

	/**
	 * Resolves the ten image names to drawable ids, configures the five menu buttons, and
	 * highlights button 2 by default.
	 */
	private void createMenuBar() {
		mb = new CMPmenuBarYmYb(this);

		for (int i = 0; i < MenuBarImgs.length; i++) {
			MenuBarImges[i] = getResources().getIdentifier(MenuBarImgs[i],
					"drawable", getPackageName());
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

		mb.setImg(img1, img2, img3, img4, img5, img6, img7, img8, img9, img10);
		// Shows the shared ConfInfo.rednum counter on the menu bar; the confirm handler increments
		// this counter.
		mb.setIvNum(ConfInfo.rednum,Color.WHITE,92);

		mb.setMenuBtnSize(iDisplayWidth / 5);
		mb.setText(getString(R.string.confirmtrain), 18, Color.WHITE);
		mb.setBtnOnClickListener(sub);
		mb.setImgDown(2);
		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);

	}

	private OnClickListener sub = new OnClickListener() {

		// Confirms the booking. bConn is cleared at once so a second tap cannot insert the record
		// or send the email twice.
		public void onClick(View v) {
			if (bConn) {
				bConn = false;
				UpDatePnr.insertPnrRecord(TrainDetailForm.this, params, "");
				// The email step runs only when trainInterval is "0"; other values skip straight
				// to the result screen.
				if(ConfInfo.trainInterval.equals("0")){
					SendEmailRequest sendEmailRequest = new SendEmailRequest();
					sendEmailRequest.pnr = params.getPnrRecord().getPnr();
					// The total price is turned into text and stripped of ".0", so 1490.0 becomes
					// "1490".
					sendEmailRequest.totalprice = ("" + params.getPnrRecord().getTotalPrice()).replace(".0","");
					sendEmailRequest.paymentDeadline = "" + params.getPnrRecord().getHoldLimit().replace("-","/");
					sendEmailRequest.identifyId = "" + params.getPnrRecord().getContactMan().getContactId();
					// The telephone field joins phone and mobile with "|", using "-" for a missing
					// or empty part: no phone and mobile 0912 give "-|0912".
					String tel="";
					if(params.getPnrRecord().getContactMan().getContactPhoneNum()!=null&&!params.getPnrRecord().getContactMan().getContactPhoneNum().equals("")){
						tel = params.getPnrRecord().getContactMan().getContactPhoneNum();
					}else{
						tel = "-";
					}
					if(params.getPnrRecord().getContactMan().getContactMobileNum()!=null&&!params.getPnrRecord().getContactMan().getContactMobileNum().equals("")){
						tel+="|"+params.getPnrRecord().getContactMan().getContactMobileNum();
					}else{
						tel+="|"+"-";
					}
					sendEmailRequest.telephone = tel;
					if(params.getPnrRecord().getContactMan().getEmail()!=null&&!params.getPnrRecord().getContactMan().getEmail().equals("")){
						sendEmailRequest.email = params.getPnrRecord().getContactMan().getEmail();
					}else{
						sendEmailRequest.email = "-";
					}
					// A round-trip value other than "0" doubles each count, matching the doubled
					// counts shown on screen.
					if(params.getPnrRecord().getRoundTrip().equals("0")){
						sendEmailRequest.apNum = Integer.parseInt(inquiryParam.getProfile0());
						sendEmailRequest.cpNum = Integer.parseInt(inquiryParam.getProfile1());
						sendEmailRequest.spNum = Integer.parseInt(inquiryParam.getProfile3());
						sendEmailRequest.dpNum = Integer.parseInt(inquiryParam.getProfile7());
					}else{
						sendEmailRequest.apNum = Integer.parseInt(inquiryParam.getProfile0())*2;
						sendEmailRequest.cpNum = Integer.parseInt(inquiryParam.getProfile1())*2;
						sendEmailRequest.spNum = Integer.parseInt(inquiryParam.getProfile3())*2;
						sendEmailRequest.dpNum = Integer.parseInt(inquiryParam.getProfile7())*2;
					}
					sendEmailRequest.outboundDate = params.getOutboundDate();
					sendEmailRequest.outboundTrain = params.getOutboundTrain();
					sendEmailRequest.outboundCar = params.getOutboundCar();
					sendEmailRequest.outboundSeats = params.getOutboundSeats();
					sendEmailRequest.inboundDate = params.getInboundDate();
					sendEmailRequest.inboundTrain = params.getInboundTrain();
					sendEmailRequest.inboundCar = params.getInboundCar();
					sendEmailRequest.inboundSeats = params.getInboundSeats();
					sendEmailRequest.passengers = params.getPassengersinfo();
					// The email is only sent when a real address exists; "-" marks a missing one.
					if(!sendEmailRequest.email.equals("-")){
						tclient.sendEmail(sendEmailRequest);
					}
				}
				
				ConfInfo.rednum++;
				
				// BookingResultForm receives a null payment parameter from this screen.
				PaymentParam paymentparam=null;
			
				Intent intent = new Intent();
				intent.setClass(TrainDetailForm.this, BookingResultForm.class);
				Bundle bd = new Bundle();
				bd.putString("pnr",pnr);
				bd.putString("actiondate",actiondate);
				intent.putExtras(bd);
				intent.putExtra("inquiryParam",inquiryParam);
				intent.putExtra("paymentparam",paymentparam);
				startActivity(intent);
				finish();
			}
		}

	};
	
	private OnClickListener left = new OnClickListener() {

		// Requery: drops the local PNR record, cancels the PNR on the server, and returns
		// RESULT_OK to the caller before closing.
		public void onClick(View v) {
			bConn = false;
			UpDatePnr.delPnrRecord(TrainDetailForm.this, pnr,actiondate);
			tclient.cancelPnr(pnr);
			setResult(RESULT_OK);
			finish();
		}

	};

	// Pressed-state backgrounds for the train rows (ids 12, 13) and the count panel
	private OnTouchListener btntouch = new OnTouchListener() {

		// The view is cast to TableLayout, so this listener only suits views that are
		// TableLayouts. Ids 12 and 13 get the list backgrounds, and any other id (the count panel,
		// 14) gets the price backgrounds with an English variant. Returning true consumes the
		// gesture so that ACTION_UP arrives here.
		public boolean onTouch(View v, MotionEvent event) {

			int uiId = ((TableLayout) v).getId();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (uiId != 12 && uiId != 13) {
					if (getString(R.string.language).equals("1")) {
						((TableLayout) v).setBackgroundResource(R.drawable.search_price_bg_down_e);
					} else {
						((TableLayout) v).setBackgroundResource(R.drawable.search_price_bg_down);
					}
				} else {
					((TableLayout) v).setBackgroundResource(R.drawable.search_list_bg_down);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (uiId != 12 && uiId != 13) {
					if (getString(R.string.language).equals("1")) {
						((TableLayout) v).setBackgroundResource(R.drawable.search_price_bg_e);
					} else {
						((TableLayout) v).setBackgroundResource(R.drawable.search_price_bg);
					}
				} else {
					((TableLayout) v).setBackgroundResource(R.drawable.search_list_bg);
				}
				// Releasing a row opens the change-train dialog (id 2) once. bConn stays false
				// until onCancel restores it, and confirming leads to onDone id 2, which cancels
				// the PNR.
				if (bConn) {
					new ShowMsgDialog(TrainDetailForm.this, TrainDetailForm.this, 2, null, null,
							iDisplayWidth, 0, getString(R.string.trainchangetitle),
							getString(R.string.trainchange), getString(R.string.cancel),
							getString(R.string.requeryed));
					bConn = false;
				}
				break;
			// Cancel only restores the background; no dialog opens.
			case MotionEvent.ACTION_CANCEL:
				if (uiId != 12 && uiId != 13) {
					if (getString(R.string.language).equals("1")) {
						((TableLayout) v).setBackgroundResource(R.drawable.search_price_bg_e);
					} else {
						((TableLayout) v).setBackgroundResource(R.drawable.search_price_bg);
					}
				} else {
					((TableLayout) v).setBackgroundResource(R.drawable.search_list_bg);
				}
				break;
			default:
				break;
			}

			return true;
		}
	};
	
	private OnTouchListener maintouch = new OnTouchListener() {

		// Any menu button first highlights on press; release always asks for confirmation with
		// dialog 49, because leaving cancels the held booking.
		public boolean onTouch(View v, MotionEvent event) {

			btnId = v.getId();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mb.setImgDown(btnId);
				break;
			case MotionEvent.ACTION_UP:
				bConn = false;
				showExitComfirm(49);
				break;
			default:
				break;
			}

			return true;
		}
	};

	private void showMsg(String title, String msg) {
		ShowMsgDialog smd = new ShowMsgDialog(this, this, 0, null, null,
				iDisplayWidth, 0, title, msg, getString(R.string.ok), "");
	}

	private void showExitComfirm(int dialogid) {
		ShowMsgDialog smd = new ShowMsgDialog(this, this, dialogid, null, null,
				iDisplayWidth, 0, getString(R.string.exitconfirmtitle),
				getString(R.string.exitconfirm), getString(R.string.cancel),
				getString(R.string.ok));
	}

	/**
	 * Dialog callback. Id 49 leaves through the menu and id 2 requeries; both delete the local
	 * record and cancel the PNR on the server.
	 */
	public void onDone(int id, Object param1, Object param2) {
		if (id == 49) {
			UpDatePnr.delPnrRecord(this, pnr,actiondate);
			Intent intent = new Intent();
			// btnId selects the next screen: 1 welcome, 2 train inquiry, 3 unpaid list, 4 refund
			// list, and any other id the other screen. Screens 3 and 4 get a 0 mode extra.
			if (btnId == 1) {
				intent.setClass(this, WelcomeForm.class);
			} else if (btnId == 2) {
				intent.setClass(this, TrainInquiryForm.class);
			} else if (btnId == 3) {
				intent.setClass(this, UnPaidGetListForm.class);
				Bundle bd  = new Bundle();
				bd.putInt("iUnPaidGet",0);
				intent.putExtras(bd);
			} else if (btnId == 4) {
				intent.setClass(this, PNRUpDateRefundListForm.class);
				Bundle bd  = new Bundle();
				bd.putInt("iUpDateRefund",0);
				intent.putExtras(bd);
			} else {
				intent.setClass(this, OtherForm.class);
			}
			tclient.cancelPnr(pnr);
			startActivity(intent);
		}else if(id == 2){
			UpDatePnr.delPnrRecord(this, pnr,actiondate); 
			tclient.cancelPnr(pnr);
			setResult(RESULT_OK);
			finish();
		}

	}

	/**
	 * Any dismissed dialog sets bConn back to true so the confirm button and row taps work again.
	 */
	public void onCancel(int id) {
		bConn = true;
		if (id == 49) {
			// Restores the default highlight on button 2, undoing the highlight maintouch set on
			// press.
			mb.setImgDown(2);
		} else if (id == 3) {
			Intent intent = new Intent();
			intent.setClass(this, TrainInquiryForm.class);
			startActivity(intent);
		}
	}

	public void onRun(String etcode) {

	}
	
	/**
	 * Refreshes the unseen message count when the "com.android.gcm" broadcast arrives; it is only
	 * registered between onResume and onPause.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			setMsgNum();
		}
	};

	/**
	 * Reads the unseen count from the Notify store and closes it before updating the menu bar, so
	 * the store is never left open.
	 */
	private void setMsgNum() {
		Notify notify = new Notify(this);
		int count = notify.getCountThatNOSeen();
		notify.close();
		mb.setMsgNum(count);
	}
	
	/*===================*
	 *                   *
	 *  Start GCM code...*
	 *                   *
	 *===================*/
	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshes the count on every resume, since messages may have arrived while the receiver
		// was unregistered.
		setMsgNum();
		registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
		SharedPreferences pref = getSharedPreferences(getString(R.string.config_sp_id), Context.MODE_PRIVATE);
		
		// An empty AUTHORIZE_CODE in the preferences starts GCM registration, with this activity
		// as the GcmInterface callback.
		if (pref.getString("AUTHORIZE_CODE", "").equals("")) {
			GcmService gcm = new GcmService(context, getString(R.string.config_sp_id), this);
			gcm.getGCMRegId();
		}
		
		// When GcmService has flagged the app to close, the app sets bCloseApp and returns to
		// ThsrLoadForm with CLEAR_TOP, which removes the activities above it, then finishes this
		// one.
		if(GcmService.isCloseApp){
			ConfInfo.bCloseApp = true;
			Intent intent = new Intent();
			intent.setClass(this, ThsrLoadForm.class);  
     	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     	    this.startActivity(intent);
     	    this.finish(); 
		}
	}
	
	@Override
	public void onNotify(int count) {
		// Only a positive count triggers anything: a notice dialog (id 75), a fresh unseen count
		// on the menu bar, and launcher badges.
		if (count > 0) {
			ShowMsgDialog smd = new ShowMsgDialog(context, this, 75, null, null, iDisplayWidth, 
														   0, "", getString(R.string.gcmnotify),
														   getString(R.string.ok), "");
			
			Notify notify = new Notify(this);
			int c = notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(c);
			
			BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
			// The Samsung badge is set or deleted only where supported, while the Sony badge is
			// always given the current count.
			if (badgeData.isSupport()) {
				if (c > 0) badgeData.setBadgeData(c);
				else badgeData.deleteBadgeData();
			}
			BadgeSony.setBadge(this, c);
		}
	}
	
	@Override
	public void onPause() {
		// Must pair with the registerReceiver in onResume; Android throws IllegalArgumentException
		// when unregistering a receiver that is not registered.
		unregisterReceiver(broadcastReceiver);
		super.onPause();
	}

}
