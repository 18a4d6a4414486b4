/*
 * Collects the booker's name, ID, contact details, one identity per ticket and a captcha for the
 * inquiry passed in as the "inquiryParam" extra, validates them, and submits a booking through the
 * rail service client on a SimpleTask. onCreate loads any saved agent profile and the customer
 * rows, then builds the form. The submit listener either uploads the booker's profile first (when
 * no agent profile exists) or books directly. onRun builds the requests, and onFinished routes
 * each result to the next task, a message or the detail screen. The flags bAgent, bAgentToCus,
 * bSendToCus and bAgentToCusSucc are shared by the touch handlers and decide whether the booker is
 * also stored as a customer row.
 */
package com.ecom.thsrc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.database.AgentProfile;
import com.android.database.Cursor;
import com.android.database.Customer;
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
import com.android.info.ProfileInfo;
import com.android.info.ResultCodeInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPcaptcha;
import com.android.ui.CMPdownButton;
import com.android.ui.CMPmanContact;
import com.android.ui.CMPmanIdTwo;
import com.android.ui.CMPmanName;
import com.android.ui.CMPmenuBar;
import com.android.ui.CMPpassengerId;
import com.android.ui.ShowMsgDialog;
import com.android.util.CheckResult;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.util.Validator;
import com.android.valueobj.ContactManParam;
import com.android.valueobj.InquiryParam;
import com.android.valueobj.MsgParam;
import com.android.valueobj.PassengerParam;
import com.android.valueobj.PnrRecordParam;
import com.android.valueobj.QrCodeZipParam;
import com.android.valueobj.TicketParam;
import com.android.valueobj.TrainParam;
import com.android.valueobj.TransResultParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.common.TicketClassCode;
import ecom.thsr.valueobject.BookingRequest;
import ecom.thsr.valueobject.ContactMan;
import ecom.thsr.valueobject.GenResult;
import ecom.thsr.valueobject.Passenger;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.TransResult;

/**
 * Serves as its own dialog callback (onDone/onCancel receive the dialog id given to
 * ShowMsgDialog), its own task runner (onRun builds requests, onFinished handles results) and a
 * push listener (onNotify).
 */
public class TicketingBookingForm extends ActivityExYt implements
		IDialogAction, ITaskListener,GcmInterface {

	/**
	 * Built by the previous screen and read for ticket counts, profiles and the captcha image. It
	 * is filled with the form's values before each task, passed as the task parameter, and later
	 * forwarded to the detail screen.
	 */
	private InquiryParam inquiryParam;
	/**
	 * Each task handle is kept in a field so onFinished can read that task's getResult() after it
	 * completes.
	 */
	private SimpleTask booking;
	private SimpleTask uploadagent;
	private SimpleTask paramupdate;

	private CMPmanName cmpName;
	private CMPmanIdTwo cmpId;
	private CMPmanContact cmpContact;
	private TextView cmpPassengerInfoTitle;
	/**
	 * Holds one row view per ticket; the array index equals the row's main id, which is also the
	 * uiId sent to and returned from the passenger picker.
	 */
	private CMPpassengerId[] cmpPassengerId;
	private TextView cmpCaptchaTitle;
	private CMPcaptcha cmpCaptcha;
	private CMPdownButton btnSub;
	protected CMPmenuBar menuBar;
	
	private Context context;

	private LinearLayout tdbg;
	private LinearLayout svbg;
	private LinearLayout passengerIdbg;

	/**
	 * Rows of the local customer table. checkPassHasAgent re-selects it on every call, so rows
	 * inserted later are seen.
	 */
	private Cursor cusCursor;
	private AgentProfile tbagentprofile;
	private Customer tbcustomer;

	/**
	 * Request code for the detail screen. onActivityResult treats every other request code as a
	 * passenger-picker result.
	 */
	private static final int iReturn = 1;
	private static final int iPassengerId = 3;

	/* 是否經過Agent */
	private boolean bAgent = false;
	/* 是否要存入Customer */
	private boolean bAgentToCus = false;
	/**
	 * Set only by flagSeting after the booker was inserted as a customer from a passenger-row tap,
	 * so later taps open the picker without checking again.
	 */
	private boolean bAgentToCusSucc = false;
	/**
	 * When true, the submit listener inserts the booker into the customer table before uploading.
	 * checkPassHasAgent clears it when the booker's ID is already a customer row.
	 */
	private boolean bSendToCus = true;
	/**
	 * Per-ticket profile codes from the inquiry, read by position in checkPassngers, checkFalseId
	 * and checkReId alongside passengerparam.
	 */
	private String[] profile;
	/**
	 * Per-row profile letter (F, H, E or W), set in the same order the rows are built and sent to
	 * the passenger picker with the row index.
	 */
	private String[] profileType;

	/**
	 * Filled by onActivityResult when a passenger is chosen for a row; an entry stays null until
	 * then, and goBooking sends empty name and ID for null entries.
	 */
	private PassengerParam[] passengerparam;
	
	/**
	 * Resolved drawable ids. createMenuBar fills one slot per name in MenuBarImgs and reads slots
	 * 0 to 9, so any slot beyond the name list stays 0.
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
	 * Prefill values from the saved agent profile; they stay empty when getDbData finds no
	 * profile.
	 */
	private String IdentifyId = "";
	private String PassportId = "";
	private String IndoorPhoneNum1 = "";
	private String IndoorPhoneNum2 = "";
	private String MobilePhoneNum = "";
	private String Email = "";
	
	/**
	 * Id of the last menu-bar button touched. onDone for dialog 49 reads it to choose the
	 * destination screen.
	 */
	public int btnId = 0;
	
	/**
	 * Lock and updateLooper link showMustUpdateDialog, which waits on Lock, with onDone for dialog
	 * 51, which quits the looper and notifies.
	 */
	private Object Lock = new Object();
	private volatile Looper updateLooper;
	
	InputMethodManager imm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The order below matters: inquiryParam must be read and getDbData must run before
		// createManList, because row counts, prefill values and bAgent come from them.
		super.onCreate(savedInstanceState);

		context = this;
		
		// The window is not resized for the keyboard, and the keyboard starts hidden. The bottom
		// padding on tdbg gives the lower fields room to scroll instead.
		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
			    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// A language resource of "1" switches to the MenuBarEnImgs image set. The same check later
		// picks the two-line row titles.
		if(getString(R.string.language).equals("1")){
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;
		}
		

		// The extra must be present; a missing one makes the next line fail.
		inquiryParam = (InquiryParam) getIntent().getSerializableExtra(
				"inquiryParam");
		profile = inquiryParam.getProfile();
		setFocus();
		setBtnStatus(true, false);
		setTitle(getString(R.string.ticketingman), 22, Color.WHITE);
		setLeftBtnText(getString(R.string.dorequery), "");

		// Sets bAgent and the prefill fields, which the name row, ID row and contact row rely on
		// below.
		getDbData();
		svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		passengerIdbg = new LinearLayout(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		tdbg = new LinearLayout(this);
		// Bottom padding is half the display height minus 50 px; for example an 800 px display
		// gives 350 px below the submit button.
		tdbg.setPadding(0, 10, 0, iDisplayHeight / 2 - 50);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		passengerIdbg.setOrientation(LinearLayout.VERTICAL);

		createManList();
		createBtnSub();
		createMenuBar();

		// The name row is added only when no agent profile exists. checkName skips validation in
		// the agent case, so an agent's name is never taken from this form.
		if (!bAgent) {
			showMsg("", getString(R.string.firstbooking));
			tdbg.addView(cmpName);
		}
		tdbg.addView(cmpId);
		tdbg.addView(cmpContact);
		tdbg.addView(cmpPassengerInfoTitle);
		tdbg.addView(passengerIdbg);
		tdbg.addView(cmpCaptchaTitle);
		tdbg.addView(cmpCaptcha);
		tdbg.addView(btnSub);
		sv.addView(tdbg);
		// The scroll area is 120 px shorter than the display, and the menu bar takes the rest of
		// the linear layout.
		svbg.addView(sv, new ViewGroup.LayoutParams(-1, -2));
		linearlayout.addView(svbg, new ViewGroup.LayoutParams(-1,
				iDisplayHeight - 120));
		linearlayout.addView(menuBar, new ViewGroup.LayoutParams(-1, -1));

	}

	/**
	 * Loads the agent profile (bAgent is the result of load()) and the customer table. The stored
	 * indoor phone is "area,number" and is split at the first comma, the same format
	 * saveGetTicketManData writes; for example "02,12345678" gives "02" and "12345678".
	 */
	private void getDbData() {

		tbagentprofile = new AgentProfile(this);
		bAgent = tbagentprofile.load();
		if (bAgent) {
			IdentifyId = tbagentprofile.IdentifyId;
			PassportId = tbagentprofile.PassportId;
			// With an empty value or no comma, both phone fields end empty, because
			// IndoorPhoneNum2 keeps its initial empty value.
			if(tbagentprofile.IndoorPhoneNum.equals("")||tbagentprofile.IndoorPhoneNum.indexOf(",") == -1){
				IndoorPhoneNum1 = "";
				IndoorPhoneNum1 = "";
			}else {
				IndoorPhoneNum1 = tbagentprofile.IndoorPhoneNum.substring(0,
					tbagentprofile.IndoorPhoneNum.indexOf(","));
				IndoorPhoneNum2 = tbagentprofile.IndoorPhoneNum.substring(
						tbagentprofile.IndoorPhoneNum.indexOf(",") + 1);
			}
			MobilePhoneNum = tbagentprofile.MobilePhoneNum;
			Email = tbagentprofile.Email;
		}
		tbcustomer = new Customer(this);
		cusCursor = tbcustomer.select();
	}

	/**
	 * Builds the booker rows with labels three fifths of the screen wide, using integer division;
	 * for example a 480 px width gives 480 / 5 * 3 = 288 px, and the captcha label gets 290 px.
	 */
	private void createManList() {

		cmpName = new CMPmanName(this);
		cmpName.setTitleSize(12);
		cmpName.setLaWidth((int) (iDisplayWidth / 5 * 3));

		cmpId = new CMPmanIdTwo(this);
		cmpId.setTitleSize(12);
		cmpId.setLaWidth((int) (iDisplayWidth / 5 * 3));
		cmpId.setIdText(IdentifyId);
		cmpId.setPassportText(PassportId);
		cmpContact = new CMPmanContact(this);
		cmpContact.setTitleSize(12);
		cmpContact.setLaWidth((int) (iDisplayWidth / 5 * 3));
		cmpContact.setTelText(IndoorPhoneNum1);
		cmpContact.setNumberText(IndoorPhoneNum2);
		cmpContact.setCellText(MobilePhoneNum);
		cmpContact.setEmailText(Email);

		// Passenger rows are built here because cmpPassengerInfoTitle and passengerIdbg must exist
		// before onCreate adds them.
		createCMPpassenger();

		cmpCaptchaTitle = new TextView(this);
		cmpCaptchaTitle.setPadding(15, 5, 10, 0);
		cmpCaptchaTitle.setText(getString(R.string.captchacue));
		cmpCaptchaTitle.setTextSize(12);
		cmpCaptchaTitle.setTextColor(Color.BLACK);

		cmpCaptcha = new CMPcaptcha(this);
		// The captcha image bytes come from the inquiry response; the user's entry is uppercased
		// in goBooking before it is sent.
		cmpCaptcha.setIvdecodeByteArray(inquiryParam.getCaptchaImage());
		cmpCaptcha.setLaWidth((int) (iDisplayWidth / 5 * 3) + 2);

	}

	/**
	 * Builds one row per ticket in a fixed order: profile0 rows ("F"), then profile1 ("H"),
	 * profile3 ("E") and profile7 ("W"). itotaltic is the running index shared by all four loops.
	 * For example, 2 of profile0 and 1 of profile1 give rows 0 and 1 as F and row 2 as H, titled 1
	 * to 3.
	 */
	private void createCMPpassenger() {

		int itotaltic = 0;
		

		// 全票
		int iProfile0 = Integer.parseInt(inquiryParam.getProfile0());
		// 孩童票
		int iProfile1 = Integer.parseInt(inquiryParam.getProfile1());
		// 敬老票
		int iProfile3 = Integer.parseInt(inquiryParam.getProfile3());
		// 愛心票
		int iProfile7 = Integer.parseInt(inquiryParam.getProfile7());

		cmpPassengerInfoTitle = new TextView(this);
		cmpPassengerInfoTitle.setPadding(15, 0, 10, 0);
		// The language "1" layout puts the hint on a second line; otherwise the hint follows in
		// parentheses.
		if (getString(R.string.language).equals("1")) {

			cmpPassengerInfoTitle.setText(getString(R.string.passengerinfo)
					+ "\n" + getString(R.string.passengerfillin));

		} else {
			cmpPassengerInfoTitle.setText(getString(R.string.passengerinfo)
					+ "(" + getString(R.string.passengerfillin) + ")");
			}
		cmpPassengerInfoTitle.setTextSize(12);
		cmpPassengerInfoTitle.setTextColor(Color.BLACK);

		// The three arrays are sized by getTotalTicCount(). The four profile counts parsed above
		// must add up to that total, or the loops overrun the arrays or leave null rows.
		cmpPassengerId = new CMPpassengerId[inquiryParam.getTotalTicCount()];
		passengerparam = new PassengerParam[inquiryParam.getTotalTicCount()];

		profileType = new String[inquiryParam.getTotalTicCount()];

		String title = "";

		// The four loops differ only in the profile letter and the title string. Each row's main
		// id is its array index, so the touch handler can map the tapped view back to profileType
		// and passengerparam.
		if (iProfile0 != 0) {

			for (int i = 0; i < iProfile0; i++) {
				title = getString(R.string.passenger);
				profileType[itotaltic] = "F";
				cmpPassengerId[itotaltic] = new CMPpassengerId(this);
				cmpPassengerId[itotaltic].setMainId(itotaltic);

				if (getString(R.string.language).equals("1")) {

					cmpPassengerId[itotaltic].setTitle(title + (itotaltic + 1)
							+ "\n(" + getString(R.string.profile0) + ")");

				} else {
					cmpPassengerId[itotaltic].setTitle(title
							+ (itotaltic + 1)
							+ "("
							+ getResources().getString(R.string.profile0)
							+ ")");
					}
				// Every row shares btntouch, which opens the passenger picker on release.
				cmpPassengerId[itotaltic].setmainlayoutOnTouchListener(btntouch);
				passengerIdbg.addView(cmpPassengerId[itotaltic]);
				itotaltic++;
			}

		}
		if (iProfile1 != 0) {
			for (int j = 0; j < iProfile1; j++) {
				title = getString(R.string.passenger);
				profileType[itotaltic] = "H";
				cmpPassengerId[itotaltic] = new CMPpassengerId(this);
				cmpPassengerId[itotaltic].setMainId(itotaltic);
				if (getString(R.string.language).equals("1")) {
					cmpPassengerId[itotaltic].setTitle(title + (itotaltic + 1)
							+ "\n(" + getString(R.string.profile1) + ")");

				} else {
					cmpPassengerId[itotaltic].setTitle(title
							+ (itotaltic + 1)
							+ "("
							+ getResources().getString(R.string.profile1)
							+ ")");
					}
				cmpPassengerId[itotaltic].setmainlayoutOnTouchListener(btntouch);
				passengerIdbg.addView(cmpPassengerId[itotaltic]);
				itotaltic++;
			}

		}
		if (iProfile3 != 0) {
			for (int j = 0; j < iProfile3; j++) {
				title = getString(R.string.passenger);
				profileType[itotaltic] = "E";
				cmpPassengerId[itotaltic] = new CMPpassengerId(this);
				cmpPassengerId[itotaltic].setMainId(itotaltic);
				if (getString(R.string.language).equals("1")) {
					cmpPassengerId[itotaltic].setTitle(title + (itotaltic + 1)
							+ "\n(" + getString(R.string.profile3) + ")");

				} else {
					cmpPassengerId[itotaltic].setTitle(title
							+ (itotaltic + 1)
							+ "("
							+ getResources().getString(R.string.profile3)
							+ ")");
					}
				cmpPassengerId[itotaltic].setmainlayoutOnTouchListener(btntouch);
				passengerIdbg.addView(cmpPassengerId[itotaltic]);
				itotaltic++;
			}

		}
		if (iProfile7 != 0) {
			for (int l = 0; l < iProfile7; l++) {
				title = getString(R.string.passenger);
				profileType[itotaltic] = "W";
				cmpPassengerId[itotaltic] = new CMPpassengerId(this);
				cmpPassengerId[itotaltic].setMainId(itotaltic);
				if (getString(R.string.language).equals("1")) {
					cmpPassengerId[itotaltic].setTitle(title + (itotaltic + 1)
							+ "\n(" + getString(R.string.profile7) + ")");

				} else {
					cmpPassengerId[itotaltic].setTitle(title
							+ (itotaltic + 1)
							+ "("
							+ getResources().getString(R.string.profile7)
							+ ")");
					}
				cmpPassengerId[itotaltic].setmainlayoutOnTouchListener(btntouch);
				passengerIdbg.addView(cmpPassengerId[itotaltic]);
				itotaltic++;
			}

		}

	}

	/**
	 * The button only triggers the sub listener; validation and the choice between upload and
	 * booking happen there.
	 */
	private void createBtnSub() {

		btnSub = new CMPdownButton(this);
		btnSub.setImg(R.drawable.button);
		btnSub.setText(getString(R.string.subbooking), 18, Color.WHITE);
		btnSub.setBtnOnClickListener(sub);
	}

	/**
	 * Marks button 2 as the current one. maintouch highlights whichever button is pressed, and
	 * onCancel for dialog 49 moves the highlight back to 2.
	 */
	private void createMenuBar() {

		menuBar = new CMPmenuBar(this);
		
		// Resolves drawable names to ids at runtime with getIdentifier; a name with no matching
		// drawable gives 0.
		for(int i= 0 ;i< MenuBarImgs.length ;i++){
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
		
		menuBar.setImg(img1,img2,img3,img4,img5,img6,img7,img8,img9,img10);
		menuBar.setIvNum(ConfInfo.rednum, Color.WHITE);

		// Each of the five menu buttons gets one fifth of the display width.
		menuBar.setMenuBtnSize((int) (iDisplayWidth / 5));
		menuBar.setImgDown(2);
		menuBar.btn1.setOnTouchListener(maintouch);
		menuBar.btn2.setOnTouchListener(maintouch);
		menuBar.btn3.setOnTouchListener(maintouch);
		menuBar.btn4.setOnTouchListener(maintouch);
		menuBar.btn5.setOnTouchListener(maintouch);
		
	}

	/**
	 * The dialog id is passed back to onDone on confirm or onCancel on cancel, which is how the
	 * menu navigation in onDone gets triggered.
	 */
	private void showExitComfirm(int dialogid) {

		new ShowMsgDialog(this,
				this,
				dialogid,
				null,
				null,
				iDisplayWidth,
				0,
				getString(R.string.exitconfirmtitle),
				getString(R.string.exitconfirm),
				getString(R.string.cancel),
				getString(R.string.ok));
	}

	/**
	 * Returns true for every event, so the touch is consumed and the buttons never see a click.
	 * Navigation waits for the confirmation dialog.
	 */
	private View.OnTouchListener maintouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The tapped button's id selects the destination in onDone for dialog 49. A
			// leave-confirmation is shown before navigating away.
			btnId = v.getId();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// Highlights the pressed button at once; if the user cancels, onCancel restores
				// button 2.
				menuBar.setImgDown(btnId);

				break;
			case MotionEvent.ACTION_UP:

				showExitComfirm(49);

				break;
			}

			return true;
		}

	};

	/**
	 * Swaps the row's background while it is pressed and opens the passenger picker on release.
	 * Without an agent profile, the release first checks the customer table, and if the booker is
	 * to be stored as a customer, validates name and ID and inserts the booker before the picker
	 * opens.
	 */
	private View.OnTouchListener btntouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				((CMPpassengerId) v).setMainBackgroundResource(
						R.drawable.bookingpassenger_bg_down_title,
						R.drawable.bookingpassenger_bg_down_body);
				break;
			case MotionEvent.ACTION_UP:

				((CMPpassengerId) v).setMainBackgroundResource(
						R.drawable.bookingpassenger_bg_title,
						R.drawable.bookingpassenger_bg_body);

				int uiId = ((CMPpassengerId) v).getMainId();
				if (!bAgent) {

					// If the customer table is not empty and holds no match, the flags keep their
					// earlier values. With bAgentToCus still false from its initial value, the
					// picker opens without saving anything.
					checkPassHasAgent();
					if (!bAgentToCus || bAgentToCusSucc) {
						toPassngerList(uiId);
						break;
					}

					// If name or ID validation fails, the check has already shown its message and
					// focused the field, and the picker is not opened.
					if (checkDataBefore()) {

						saveAgentToCus();
						// Prevents a second insert: the submit listener skips saveAgentToCus, and
						// later taps go straight to the picker through bAgentToCusSucc.
						flagSeting();
						toPassngerList(uiId);
						break;

					}

					break;

				}

				toPassngerList(uiId);

				break;

			// A cancelled touch restores the normal background and opens nothing.
			case MotionEvent.ACTION_CANCEL:

				((CMPpassengerId) v).setMainBackgroundResource(
						R.drawable.bookingpassenger_bg_title,
						R.drawable.bookingpassenger_bg_body);
				break;
			}

			return true;
		}

	};

	/**
	 * Hides the keyboard, runs every validation, and starts at most one task. bConn is cleared
	 * once a task starts and set back to true at the top of onFinished, so repeated taps in
	 * between do nothing.
	 */
	private View.OnClickListener sub = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), imm.HIDE_NOT_ALWAYS); 
			cmpId.getAllFocus();
			if (checkData()) {
				if (bConn) {

					// Without an agent profile, the booker may be inserted as a customer and the
					// profile is uploaded first; onFinished for the upload then books. With a
					// profile, booking starts directly.
					if (!bAgent) {
						/* 檢查 customer 是否已有此證號資料 */
						checkPassHasAgent();
						if (bSendToCus) {
							saveAgentToCus();
						}
						uploadagent();
					} else
						goBooking();
					bConn = false;
			    }

			}

		}
	};

	/**
	 * Called after the booker was inserted from a passenger-row tap, so the submit listener does
	 * not insert again and later taps skip the check.
	 */
	protected void flagSeting() {

		bAgentToCus = false;
		bSendToCus = false;
		bAgentToCusSucc = true;

	}

	/**
	 * Sends the row index and its profile letter. The picker returns the same uiId, which
	 * onActivityResult uses to fill passengerparam and the row.
	 */
	protected void toPassngerList(int id) {

		Intent intent = new Intent();
		intent.setClass(TicketingBookingForm.this, PassengerListAPDUForm.class);
		Bundle bundle = new Bundle();
		bundle.putInt("iMenuBarAt", 2);
		bundle.putInt("uiId", id);
		bundle.putString("profileType", profileType[id]);
		intent.putExtras(bundle);
		startActivityForResult(intent, iPassengerId);

	}

	/**
	 * Checks only the name and ID, the two fields saveAgentToCus stores, so a row tap can save the
	 * booker before contact details are entered.
	 */
	protected boolean checkDataBefore() {

		boolean iCheckData = true;

		cmpId.getAllFocus();

		if (!checkName()) {
			iCheckData = false;
			
		} else if (!checkId()) {
			iCheckData = false;
			
		} 

		return iCheckData;
	}

	/**
	 * Compares column 0 of each customer row with the booker's ID (national ID preferred,
	 * otherwise passport). A match clears both flags. An empty table sets both, so the booker will
	 * be inserted. A non-empty table without a match leaves both flags unchanged.
	 */
	protected void checkPassHasAgent() {

		cusCursor = tbcustomer.select();
		if (cusCursor.getCount() > 0) {

			for (int i = 0; i < cusCursor.getCount(); i++) {
				cusCursor.moveToPosition(i);
				if (cusCursor.getString(0).equals(
						setWhichId(cmpId.getIds(), cmpId.getPassport()))) {
					bSendToCus = false;
					bAgentToCus = false;
				}
			}
		
		} else {

			bSendToCus = true;
			bAgentToCus = true;
		}

	}

	/**
	 * Runs the checks in a fixed order and stops at the first failure. Each check shows its own
	 * dialog and focuses its field, so only one message appears per submit.
	 */
	protected boolean checkData() {

		boolean iCheckData;

		if (!checkName()) {
			iCheckData = false;

		} else if (!checkId()) {
			iCheckData = false;
			
		} else if (!checkContact()) {
			iCheckData = false;
			
		} else if (!checkPassngers()) {
			iCheckData = false;
			
		}else if (!checkCaptcha()) {
			iCheckData = false;

		} else
			iCheckData = true;

		return iCheckData;
	}

	/**
	 * Skipped when an agent profile exists, because the name row is not shown then. Otherwise both
	 * name parts are required, and each must pass Validator.isValidName. The first failing part
	 * gets focus.
	 */
	protected Boolean checkName() {

		boolean iCheck = true;
		if(bAgent){
			return iCheck ;
			
		}else{
			if (cmpName.getLastName().equals("") && cmpName.getFirstName().equals("")) {
				iCheck = false;
				cmpName.setLastNameFocus();
				showMsg(getString(R.string.nameerrtitle), getString(R.string.musttwo));

			} else if (cmpName.getLastName().equals("")) {
				iCheck = false;
				cmpName.setLastNameFocus();
				showMsg(getString(R.string.nameerrtitle), getString(R.string.musttwo));

			} else if (cmpName.getFirstName().equals("")) {
				iCheck = false;
				cmpName.setFirstNameFocus();
				showMsg(getString(R.string.nameerrtitle), getString(R.string.musttwo));

			} else if (!Validator.isValidName(cmpName.getLastName())) {
				iCheck = false;
				cmpName.setLastNameFocus();
				showMsg(getString(R.string.nameformattitle), getString(R.string.nameformat));

			} else if (!Validator.isValidName(cmpName.getFirstName())) {
				iCheck = false;
				cmpName.setFirstNameFocus();
				showMsg(getString(R.string.nameformattitle), getString(R.string.nameformat));

			}
			return iCheck;
		}
	}

	/**
	 * Needs at least one of national ID or passport. A national ID must pass isValidTWPID, and a
	 * passport must pass both passport validators. Only when a national ID is given, each
	 * non-empty name part is rejected if it is only digits or letters, or if isValidTWName fails.
	 * A passport-only booker therefore skips these name rules.
	 */
	protected Boolean checkId() {

		boolean iCheck = true;

		if (cmpId.getIds().equals("") && cmpId.getPassport().equals("")) {
			iCheck = false;
			cmpId.setIdFocus();
			showMsg("", getString(R.string.verifyidtwo));
		} else if (!(cmpId.getIds().equals("")) && !(Validator.isValidTWPID(cmpId.getIds()))) {
			iCheck = false;
			cmpId.setIdFocus();
			showMsg(getString(R.string.idformattitle), getString(R.string.idformat));

		} else if (!(cmpId.getPassport().equals("")) && !Validator.isValidQueryString(cmpId.getPassport())) {
			iCheck = false;
			cmpId.setPassportFocus();
			showMsg(getString(R.string.passportformattitle), getString(R.string.passportformat));
			
		} else if (!(cmpId.getPassport().equals("")) && !Validator.isPassportId(cmpId.getPassport())) {
			iCheck = false;
			cmpId.setPassportFocus();
			showMsg(getString(R.string.passportformattitle), getString(R.string.passportformat));
			
		} else if (!(cmpId.getIds().equals(""))) {

			if (!FieldRegular.isEmpty(cmpName.getLastName())
					&& FieldRegular.isNumOrAlphabet(cmpName.getLastName())) {
				iCheck = false;
				cmpName.setLastNameFocus();
				showMsg(getString(R.string.plschinesenametitle), getString(R.string.plschinesename));

			} else if (!FieldRegular.isEmpty(cmpName.getLastName())
					&& !Validator.isValidTWName(cmpName.getLastName())) {
				iCheck = false;
				cmpName.setLastNameFocus();
				showMsg(getString(R.string.plschinesenametitle), getString(R.string.plschinesename));

			} else if (!FieldRegular.isEmpty(cmpName.getFirstName())
					&& FieldRegular.isNumOrAlphabet(cmpName.getFirstName())) {
				iCheck = false;
				cmpName.setFirstNameFocus();
				showMsg(getString(R.string.plschinesenametitle), getString(R.string.plschinesename));

			} else if (!FieldRegular.isEmpty(cmpName.getFirstName())
					&& !Validator.isValidTWName(cmpName.getFirstName())) {
				iCheck = false;
				cmpName.setFirstNameFocus();
				showMsg(getString(R.string.plschinesenametitle), getString(R.string.plschinesename));

			}else {
				iCheck = true;
			}
		}
		return iCheck;
	}

	/**
	 * Needs at least one of area code, number or mobile. The area code must be exactly 2
	 * characters, and area code and number are only accepted together, with a number of 6 to 8
	 * characters. The mobile must pass isValidMSISDN, and the email is optional and checked with
	 * all spaces removed. For example, "02" with "1234567" passes, while "2" fails at the length
	 * rule.
	 */
	protected Boolean checkContact() {

		boolean iCheck = true;

		if (cmpContact.getTel().equals("") && cmpContact.getNumber().equals("")
				&& cmpContact.getCell().equals("")) {
			iCheck = false;
			cmpContact.setTelFocus();
			showMsg(getString(R.string.contactformattitle), getString(R.string.contactformat));

		} else if (!cmpContact.getTel().equals("")
				&& cmpContact.getTel().length() != 2) {
			iCheck = false;
			cmpContact.setTelFocus();
			showMsg(getString(R.string.phoneformattitle), getString(R.string.phoneformat));

		} else if (!cmpContact.getTel().equals("")
				&& cmpContact.getNumber().equals("")) {
			iCheck = false;
			cmpContact.setNumberFocus();
			showMsg(getString(R.string.phoneformattitle), getString(R.string.phoneformat));

		} else if (!cmpContact.getNumber().equals("")
				&& (cmpContact.getNumber().length() < 6 || cmpContact
						.getNumber().length() > 8)) {
			iCheck = false;
			cmpContact.setNumberFocus();
			showMsg(getString(R.string.phoneformattitle), getString(R.string.phoneformat));

		} else if (cmpContact.getTel().equals("")
				&& !cmpContact.getNumber().equals("")) {
			iCheck = false;
			cmpContact.setTelFocus();
			showMsg(getString(R.string.phoneformattitle), getString(R.string.phoneformat));

		} else if (!cmpContact.getCell().equals("")
				&& !Validator.isValidMSISDN(cmpContact.getCell())) {
			iCheck = false;
			cmpContact.setCellFocus();
			showMsg(getString(R.string.phoneformattitle), getString(R.string.phoneformat));

		} else if (!cmpContact.getEmail().replaceAll(" ", "").trim().equals("")
				&& !Validator.isValidEmail(cmpContact.getEmail()
						.replaceAll(" ", "").trim())) {
			iCheck = false;
			cmpContact.setEmailFocus();
			showMsg(getString(R.string.emailformattitle), getString(R.string.emailformat));
		}

		return iCheck;
	}

	protected Boolean checkPassngers() {

		boolean iCheck = true;

		// Only positions whose inquiry profile is "E" or "W" must have a chosen passenger with a
		// non-empty name and ID; other rows may stay unset. The profile array must be at least as
		// long as passengerparam.
		for (int i = 0; i < passengerparam.length; i++) {
			if (profile[i].equals("E") || profile[i].equals("W")) {
				if(passengerparam[i] != null){
					if (passengerparam[i].getName() == null
						|| passengerparam[i].getName().equals("")
						|| passengerparam[i].getId() == null
						|| passengerparam[i].getId().equals("")) {
				
						iCheck = false;
				
					}
				}else {iCheck = false;}
				
			}
		}
		
		// Each of the three failures has its own message: missing required passengers, a rejected
		// ID for the profile, or a repeated ID.
		if(iCheck == false){
			showMsg(this.getString(R.string.passengerformattitle), this.getString(R.string.passengerformat1));
		}else if(checkFalseId()){
			iCheck = false;
        	showMsg(this.getString(R.string.passengerformattitle), this.getString(R.string.passengerformat2));
		}else if(checkReId()){
        	iCheck = false;
        	showMsg(this.getString(R.string.passengerformattitle), this.getString(R.string.passengerformat3));
        }

		return iCheck;
	}
	
	 /**
	  * Returns true as soon as a child, senior or disabled position has an ID that
	  * Validator.isValidTWBID accepts. Rows without a chosen passenger or ID are skipped.
	  */
	 private boolean checkFalseId() {
	        for(int i=0; i<passengerparam.length; i++){
	        	if(profile[i].equals(ProfileInfo.CHILD)||
	        	   profile[i].equals(ProfileInfo.SENIOR) ||
	        	   profile[i].equals(ProfileInfo.DISABLED) ){
	        		if(passengerparam[i] !=null && passengerparam[i].getId() != null){
		        		if(Validator.isValidTWBID(passengerparam[i].getId())){
		        			return true;
		        		}
	        		}
	        	}
		        
	        }
	        
		    return false;
	    }

	    /**
	     * Compares every ordered pair, so each matching pair is counted twice. When both rows are
	     * DISABLED, equal IDs increase one shared counter, and the method returns true once it
	     * exceeds 2. Two disabled rows with the same ID give 2 and pass; three give a third
	     * increment and fail. Two separate disabled pairs with different IDs also reach 3. For any
	     * other pair, equal IDs fail at once unless isValidTWBID accepts the ID.
	     */
	    private boolean checkReId() {

	        int reCount = 0;
	        for(int i=0; i<passengerparam.length; i++){
	        	for(int j=0; j<passengerparam.length; j++){
	        		if(i!=j){
	        			if(passengerparam[i] !=null&&passengerparam[j] !=null){
	        				if(passengerparam[i].getId() != null&&passengerparam[j].getId() != null){
				        		if(profile[i].equals(ProfileInfo.DISABLED)&&
				                	   profile[j].equals(ProfileInfo.DISABLED)){
				                  
				                    if(passengerparam[i].getId().equals(passengerparam[j].getId())){
				                    	reCount++;
				                    	if(reCount>2){ 
				                    		return true;
				                    	}
				                    }
				                }else {
				                    if(passengerparam[i].getId().equals(passengerparam[j].getId()) &&!Validator.isValidTWBID(passengerparam[i].getId())){
				                    	return true;
				                    } 
				               }
	        				}

	        			}

	                }
                
	            }
	            
	        }
	        return false;
	        
	    }

	/**
	 * Checks only that the code is not empty; the server checks its value against the captcha
	 * hash.
	 */
	protected Boolean checkCaptcha() {

		boolean iCheck = true;

		if (cmpCaptcha.getCaptchaCode().equals("")) {
			iCheck = false;
			cmpCaptcha.setCaptchaCodeFocus();
			showMsg(getString(R.string.verifycodeerrtitle), getString(R.string.verifycodeerr));
			
		}
		return iCheck;
	}

	/**
	 * Copies the form into inquiryParam, with spaces removed from the email, and starts the upload
	 * task. onRun turns these fields into the ContactMan that is sent. The method also runs again
	 * when dialog 4 is confirmed.
	 */
	private void uploadagent() {

		inquiryParam.setLastname(cmpName.getLastName());
		inquiryParam.setFirstname(cmpName.getFirstName());
		inquiryParam.setId(cmpId.getIds());
		inquiryParam.setPassportId(cmpId.getPassport());
		inquiryParam.setPhonenum1(cmpContact.getTel());
		inquiryParam.setPhonenum2(cmpContact.getNumber());
		inquiryParam.setMobilenum(cmpContact.getCell());
		inquiryParam.setEmail(cmpContact.getEmail().replaceAll(" ", "").trim());

		uploadagent = new SimpleTask();
		uploadagent.setTaskRunner(TicketingBookingForm.this);
		uploadagent.runTask(TicketingBookingForm.this, TaskIdInfo.uploadagent,
				getString(R.string.connecting), inquiryParam);

	}

	private void goBooking() {

		// For an agent, the name row is absent, so the inquiry keeps the name it already holds.
		if (!bAgent) {

			inquiryParam.setLastname(cmpName.getLastName());
			inquiryParam.setFirstname(cmpName.getFirstName());
		}

		inquiryParam.setId(cmpId.getIds());
		inquiryParam.setPassportId(cmpId.getPassport());
		inquiryParam.setPhonenum1(cmpContact.getTel());
		inquiryParam.setPhonenum2(cmpContact.getNumber());
		inquiryParam.setMobilenum(cmpContact.getCell());
		inquiryParam.setEmail(cmpContact.getEmail().replaceAll(" ", "").trim());

		String[] name = new String[passengerparam.length];
		String[] id = new String[passengerparam.length];

		// Builds parallel name and ID arrays, one per ticket. The display name (HiName) is sent,
		// and rows with no chosen passenger send empty strings, which onRun may replace for
		// passenger 0.
		for (int i = 0; i < passengerparam.length; i++) {
			name[i] = new String();
			id[i] = new String();

			if (passengerparam[i] != null) {
				name[i] = passengerparam[i].getHiName();
				id[i] = passengerparam[i].getId();
			} else {
				name[i] = "";
				id[i] = "";
			}
		}

		inquiryParam.setNames(name);
		inquiryParam.setIds(id);
		// The captcha is uppercased, so lower-case entry is accepted.
		inquiryParam.setCaptchaCode(cmpCaptcha.getCaptchaCode().toUpperCase());

		booking = new SimpleTask();
		booking.setTaskRunner(this);
		booking.runTask(this, TaskIdInfo.booking, getString(R.string.connecting), inquiryParam);

	}

	/**
	 * Inserts the booker as a customer row only when bAgentToCus is set. The name is stored as
	 * "last,first", the ID comes from setWhichId, and the other fields are blank. The table helper
	 * is closed right after the insert.
	 */
	private void saveAgentToCus() {

		if (bAgentToCus) {

			String cusName = cmpName.getLastName() + "," + cmpName.getFirstName();
			String cusId = setWhichId(cmpId.getIds(), cmpId.getPassport());
			
			tbcustomer.CustomerName = cusName;
			tbcustomer.CustomerIdentifyId = cusId;
			tbcustomer.CustomerGuiId = "";
			tbcustomer.CustomerMobileNum = "";
			tbcustomer.CustomerPhoneNum = "";

			tbcustomer.insert();
			tbcustomer.close();
		}
	}
	
	/**
	 * Reads the fields from cmpId directly; callers pass those same values. It returns the
	 * national ID if present, otherwise the passport, otherwise an empty string.
	 */
	private String setWhichId(String ids, String passport) {
		
		String cusId = "";
			if(!cmpId.getIds().equals("")){
					cusId = cmpId.getIds();
		    }else if(!cmpId.getPassport().equals("")){
					cusId = cmpId.getPassport();
		    } 
		return cusId;
		
	}

	/**
	 * Runs only after a successful upload for a booker without a profile, so later visits prefill
	 * the form and skip the name row. Only one of national ID or passport is stored. The indoor
	 * phone is saved as "area,number" only when both parts exist, the format getDbData splits. The
	 * name is not stored.
	 */
	private void saveGetTicketManData() {
		
		if (!bAgent) {

			if (!cmpId.getIds().equals("")) {
				tbagentprofile.IdentifyId = cmpId.getIds();
				tbagentprofile.PassportId = "";
			} else {
				tbagentprofile.IdentifyId = "";
				tbagentprofile.PassportId = cmpId.getPassport();
			}

			if (!cmpContact.getTel().equals("") && !cmpContact.getNumber().equals("")) {
				tbagentprofile.IndoorPhoneNum = cmpContact.getTel() + ","
						+ cmpContact.getNumber();
			} else {
				tbagentprofile.IndoorPhoneNum = "";
			}

			tbagentprofile.MobilePhoneNum = cmpContact.getCell();
			tbagentprofile.Email = cmpContact.getEmail().replaceAll(" ", "")
					.trim();

			tbagentprofile.insert();
			tbagentprofile.close();
		}

	}

	@Override
	public void onRun(String etcode) {

	}

	/**
	 * Dispatches dialog confirmations by id: 50 opens the store listing, 51 releases the wait in
	 * showMustUpdateDialog, 49 navigates to the menu target, and 4 retries the upload. Dialogs
	 * with other ids, such as 0 and 75, do nothing here.
	 */
	@Override
	public void onDone(int id, Object param1, Object param2) {

		if (id == 50) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("market://details?id=com.ecom.thsrc"));
				startActivity(intent);
			} catch (Exception e) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("http://market.android.com/details?id=com.ecom.thsrc"));
				startActivity(intent);
			}
		} else if(id == 51) {
			// Setting the flag stops showMustUpdateDialog from prompting again. Quitting the
			// looper ends the helper thread, and notify wakes the thread waiting on Lock.
			ConfInfo.bMustUpDateApp = true;
			if (updateLooper != null) {
				updateLooper.quit();
				updateLooper = null;
			}
			synchronized(Lock) {
				Lock.notify();
		    }
		}else if (id == 49) {

			Intent intent = new Intent();
			// Button ids map 1 to the welcome screen, 2 to train inquiry, 3 to the unpaid list and
			// 4 to the refund list; any other id goes to OtherForm.
			if (btnId == 1) {
				intent.setClass(TicketingBookingForm.this,
						WelcomeForm.class);
			} else if (btnId == 2) {
				intent.setClass(TicketingBookingForm.this,
						TrainInquiryForm.class);
			} else if (btnId == 3) {
				intent.setClass(TicketingBookingForm.this,
						UnPaidGetListForm.class);
				Bundle bd = new Bundle();
				bd.putInt("iUnPaidGet", 0);
				intent.putExtras(bd);
			} else if (btnId == 4) {
				intent.setClass(TicketingBookingForm.this,
						PNRUpDateRefundListForm.class);
				Bundle bd = new Bundle();
				bd.putInt("iUpDateRefund", 0);
				intent.putExtras(bd);
			} else {
				intent.setClass(TicketingBookingForm.this,
						OtherForm.class);
			}
			startActivity(intent);

		} else if (id == 4) {

			uploadagent();

		}

	}

	/**
	 * Cancelling the leave dialog moves the highlight back to this screen's button 2. Cancelling
	 * dialog 4 books without the profile upload.
	 */
	@Override
	public void onCancel(int id) {

		if (id == 49) {

			menuBar.setImgDown(2);
		} else if (id == 4) {

			goBooking();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// When the detail screen returns RESULT_OK, that result is passed on to this screen's
		// caller and this screen closes too.
		if (requestCode == iReturn) {

			if (resultCode == Activity.RESULT_OK) {
				
				setResult(Activity.RESULT_OK);
				finish();
			}

		} else {
			// Re-reads the customer flags, since the picker screen may have changed the customer
			// table, then moves focus to the captcha field.
			checkPassHasAgent();
			cmpCaptcha.setCaptchaCodeFocus();
			if (resultCode == Activity.RESULT_OK) {

				int id = data.getExtras().getInt("uiId");
				String HiName = data.getExtras().getString("Name");
				Log.v("=========Name========",HiName);
				String Name = data.getExtras().getString("cusName");
				String Id = data.getExtras().getString("cusId");

				
				// Stores the full name, display name and ID. Validation and goBooking use these
				// stored values; only the row text below is masked.
				passengerparam[id] = new PassengerParam();
				passengerparam[id].setHiName(HiName);
				passengerparam[id].setName(Name);
				passengerparam[id].setId(Id);

				// 遮蔽證號中段
				String tmpId = Id;
				// Masks the middle of the ID for display. Length 8 keeps the first and last 3
				// characters unless isValidTWBID accepts it, in which case it is shown in full.
				// Length 5 becomes "**" plus the last 3, length 6 becomes "***" plus the last 3,
				// and shorter IDs are unchanged. Length 10 becomes, for example, "A123456789" to
				// "A12****789". Lengths 7, 9 and over 10 keep the first and last 3 with stars
				// between.
				if(Id.length() == 8){
						if(!Validator.isValidTWBID(Id)){
							Id = Id.substring(0, 3);
							for (int j = 3; j < tmpId.length() - 3; j++) {
								Id += "*";
							}
							Id += tmpId.substring(tmpId.length() - 3);
						}
					}else if(Id.length() <= 6){
				      if(Id.length() == 5){
				    	  Id = "**" + Id.substring(2);
				      }else if (Id.length() == 6) {
				    	  Id =  "***" + Id.substring(3);
				     }
				}else if(Id.length() == 10){
					Id = Id.substring(0, 3) + "****" + Id.substring(7);
				}else{
					if((Id.length()> 6 && Id.length() < 10) || Id.length()> 10){
						Id = Id.substring(0, 3);
						for (int j = 3; j < tmpId.length() - 3; j++) {
							Id += "*";
						}
						Id += tmpId.substring(tmpId.length() - 3);
					}
				}

				if (FieldRegular.isNumOrAlphabet(Name)) {
					if (Name.length() > 6) {
						Name = Name.substring(0, 6) +"..";
					}
				} else if (Name.length() > 4) {
					Name = Name.substring(0, 4) + "..";
				}

				// Display text is capped at 10 characters plus "..", so a 12-character masked ID
				// shows its first 10.
				if (Id.length() > 10) {
					Id = Id.substring(0, 10) + "..";
				}

				cmpPassengerId[id].setIdInfo(Id);
				cmpPassengerId[id].setNameInfo(HiName);

			}

		}
	}

	/**
	 * Called by SimpleTask with the task id and the InquiryParam passed to runTask. The returned
	 * object is read back through getResult in onFinished. Unknown ids return null.
	 */
	@Override
	public Object onRun(int id, Object param) {

		InquiryParam InqParam = (InquiryParam) param;

		// Fills the app and parameter versions before the client is built, because the client
		// receives them.
		checkConfInfo();

		ThsrServiceClient tclient = new ThsrServiceClient(
				InqParam.IMEI, ConfInfo.deviceType,
				ConfInfo.appVersion, ConfInfo.paramVersion);

		ContactMan contactMan = getContactMan(InqParam);
		
		if (id == TaskIdInfo.uploadagent) {

			GenResult uploadagentresult = tclient.uploadAgentProfile(contactMan);

			
			return uploadagentresult;

		}

		if (id == TaskIdInfo.booking) {

			BookingRequest bookingreq = new BookingRequest();

			// These arrays are parallel and indexed by ticket. The names and IDs come from
			// goBooking, and the prices from the inquiry.
			String[] passindex = InqParam.getPassIndex();
			String[] profiles = InqParam.getProfile();
			double[] ticketprice = InqParam.getTicketPrice();
			String[] names = InqParam.getNames();
			String[] ids = InqParam.getIds();

			Passenger[] passengers = new Passenger[InqParam.getTotalTicCount()];

			boolean bEId = false;

			Log.v("=========InqParam.getTotalTicCount()========",InqParam.getTotalTicCount()+"");
			
			for (int i = 0; i < InqParam.getTotalTicCount(); i++) {

				Log.v("=========InqParam.getTotalTicCount(i)========",""+i);
				
				passengers[i] = new Passenger();
				passengers[i].passIndex = passindex[i];
				// A name without a comma goes entirely into firstName with an empty lastName.
				// Otherwise it is split at the first comma; for example "X,Y" gives lastName "X"
				// and firstName "Y".
				if (names[i].equals("")||names[i].indexOf(",")==-1) {
					passengers[i].lastName = "";
					passengers[i].firstName = names[i];
				}else {
					
					passengers[i].lastName = names[i].substring(0,names[i].indexOf(","));
					passengers[i].firstName = names[i].substring(names[i].indexOf(",")+1);
					
					Log.v("=========lastName========"+i,names[i].substring(0,names[i].indexOf(",")));
					Log.v("=========firstName========"+i,names[i].substring(names[i].indexOf(",")+1));
				}
				
				passengers[i].identifyId = ids[i];
				passengers[i].roundTrip = InqParam.getTicketType();
				passengers[i].ticketClass = "" + profiles[i];
				passengers[i].ticketPrice = ticketprice[i];

				if (!ids[i].equals("")) {
					bEId = true;
				}

			}
			
				
			// When there is no agent profile and no ticket carries an ID, the first passenger
			// takes the booker's name and ID, with the national ID preferred over the passport.
			if (bAgent == false && bEId == false) {

				passengers[0].lastName = InqParam.getLastname();
				passengers[0].firstName = InqParam.getFirstname();
				if (!InqParam.getId().equals("")) {
					passengers[0].identifyId = InqParam.getId();
				} else {
					passengers[0].identifyId = InqParam.getPassportId();
				}

			}

			// Outbound and return accommodation codes are always joined with ";", even for one-way
			// trips.
			bookingreq.acmdCode = InqParam.getGoAcmdCode() + ";"
					+ InqParam.getBackAcmdCode();
			// The counts are parsed from the inquiry's profile strings in the same order that
			// createCMPpassenger built the rows.
			bookingreq.apNum = Integer.parseInt(InqParam.getProfile0());
			bookingreq.cpNum = Integer.parseInt(InqParam.getProfile1());
			bookingreq.spNum = Integer.parseInt(InqParam.getProfile3());
			bookingreq.dpNum = Integer.parseInt(InqParam.getProfile7());
			bookingreq.carriageCategory = InqParam.getCarClass();
			bookingreq.contactMan = contactMan;
			bookingreq.isRoundTrip = InqParam.getTicketType();
			bookingreq.startDate = InqParam.getGoDeptDate();
			bookingreq.startFrom = InqParam.getDeptStation();
			bookingreq.startTime = InqParam.getGoTrainDepTime();
			bookingreq.startTo = InqParam.getArrivalStation();
			bookingreq.startTrainNumber = InqParam.getGoTrainNo();
			bookingreq.captcha = InqParam.getCaptchaCode();
			bookingreq.captchaHash = InqParam.getCaptchaHash();
			bookingreq.passengers = passengers;

			// Ticket type "1" adds a return leg, with departure and arrival stations swapped.
			if (InqParam.getTicketType().equals("1")) {

				bookingreq.acmdCode = InqParam.getGoAcmdCode() + ";"
						+ InqParam.getBackAcmdCode();
				bookingreq.endDate = InqParam.getBackDeptDate();
				bookingreq.endFrom = InqParam.getArrivalStation();
				bookingreq.endTime = InqParam.getBackTrainDepTime();
				bookingreq.endTo = InqParam.getDeptStation();
				bookingreq.endTrainNumber = InqParam.getBackTrainNo();

			}

			TransResult bookingresult = tclient.booking(bookingreq);
			return bookingresult;
		}

		if (id == TaskIdInfo.paramupdate) {

			SyncParameterResult syncParametergenResult = tclient
					.syncParameter();
			return syncParametergenResult;

		}

		return null;
	}

	/**
	 * Fills the static versions lazily. A parameter version of "" or "0.0" is reloaded from the
	 * Parameter table, but only if that table loads with a non-empty version.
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
	 * Takes versionName from the package manager; if the package lookup fails, the version stays
	 * empty.
	 */
	private void setAppVersion() {
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			ConfInfo.appVersion = info.versionName;
			return;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void setParamVersion() {
		Parameter tbparameter = new Parameter(this);
		if (tbparameter.load()&&!tbparameter.ParameterVersion.equals("")) {
			ConfInfo.paramVersion = tbparameter.ParameterVersion;
		}
	}
	
	/**
	 * Area code and number are joined with no separator; for example "02" and "12345678" give
	 * "0212345678".
	 */
	private ContactMan getContactMan(InquiryParam inqParam) {
		
		ContactMan contactMan = new ContactMan();
		
		contactMan.contactLastname = inqParam.getLastname();
		contactMan.contactFirstname = inqParam.getFirstname();
		contactMan.contactId = inqParam.getId();
		contactMan.contactPassportId = inqParam.getPassportId();
		contactMan.contactPhoneNum = inqParam.getPhonenum1() + inqParam.getPhonenum2();
		contactMan.contactMobileNum = inqParam.getMobilenum();
		contactMan.email = inqParam.getEmail();
		
		return contactMan;
	}

	@Override
	public void onFinished(int id, Object param) {

		// Cleared in the submit listener, so this re-enables submitting whatever the result.
		bConn = true;

		InquiryParam InqParam = (InquiryParam) param;

		if (id == TaskIdInfo.uploadagent) {

			GenResult uploadagentresult = (GenResult) uploadagent.getResult();

			// The upload does not block booking. Every outcome except codes 010 and 012 goes on to
			// goBooking, whether the result check passes or not.
			if (CheckResult.checkResult(uploadagentresult)) {

				if (uploadagentresult.resultCode.equals("100")
						|| uploadagentresult.resultCode.equals("011")) {

					// showMustUpdateDialog waits until dialog 51 is confirmed, so saving the
					// profile and booking happen only after that.
					if(uploadagentresult.resultCode.equals("011"))showMustUpdateDialog();
					saveGetTicketManData();
					// Later submits from this screen book directly instead of uploading again.
					bAgent = true;
					goBooking();
				} else if (uploadagentresult.resultCode.equals("010")) {
					// 到網路取最新參數，更新資料庫
					getParamupdate(InqParam);
				} else if (uploadagentresult.resultCode.equals("012")) {
					showDoMsg(50,
							getString(R.string.plsupdatetitle),
							getString(R.string.plsupdatenow));
				} else
					goBooking();

			} else 
				goBooking();

		} else if (id == TaskIdInfo.booking) {

			TransResult bookingresult = (TransResult) booking.getResult();
			// A failed code check shows the no-trains message. A success code continues only when
			// dataStatus is "000" and the full result check also passes.
			if (!CheckResult.checkCode(bookingresult)) {
				showMsg("", getString(R.string.notrains));
			}else if(bookingresult.resultCode.equals("100") ||
			   bookingresult.resultCode.equals("011")	)	{

				if (bookingresult.dataStatus == null) {

					showMsg("", getString(R.string.notrains));

				} else if (bookingresult.dataStatus.equals("000")) {

					if(CheckResult.checkResult(bookingresult)){
						
						if(bookingresult.resultCode.equals("011"))showMustUpdateDialog();
						TransResultParam params = proData(bookingresult,InqParam.IMEI);

						ConfInfo.trainInterval = bookingresult.trainInterval;
						double Price0 = 0; 
						double Price1 = 0; 
						double Price3 = 0; 
						double Price7 = 0; 
						
						
						// The server's per-ticket amounts replace the inquiry's prices in response
						// order. Both adult profiles add into Price0, so two adult tickets of 1490
						// store "2980.0".
						double[] ticketprice = new double[bookingresult.tickets.length];
						for(int i= 0 ; i< bookingresult.tickets.length;i++){
							ticketprice[i] =bookingresult.tickets[i].transAmount;
							if(bookingresult.tickets[i].profile.equals(TicketClassCode.ADULT_OUTBOUND)){	
								Price0 += bookingresult.tickets[i].transAmount;
								inquiryParam.setProfilePrice0(Price0+"");
							}else if(bookingresult.tickets[i].profile.equals(TicketClassCode.ADULT_OUTBOUND_INBOUND)){
								Price0 += bookingresult.tickets[i].transAmount;
								inquiryParam.setProfilePrice0(Price0+"");
							}else if(bookingresult.tickets[i].profile.equals(TicketClassCode.CHILD)){
								Price1 += bookingresult.tickets[i].transAmount;
								inquiryParam.setProfilePrice1(Price1+"");
							}else if(bookingresult.tickets[i].profile.equals(TicketClassCode.SENIOR)){
								Price3 += bookingresult.tickets[i].transAmount;
								inquiryParam.setProfilePrice3(Price3+"");
							}else if(bookingresult.tickets[i].profile.equals(TicketClassCode.DISABLED)){
								Price7 += bookingresult.tickets[i].transAmount;
								inquiryParam.setProfilePrice7(Price7+"");
							}
							
						}
						inquiryParam.setTicketPrice(ticketprice);
						Intent intent = new Intent();
						intent.setClass(TicketingBookingForm.this,
								TrainDetailForm.class);
						Bundle bd = new Bundle();
						bd.putString("pnr", bookingresult.pnrRecord.pnr);
						bd.putString("actiondate",
								bookingresult.pnrRecord.actionDate);

						intent.putExtras(bd);
						intent.putExtra("params", params);
						intent.putExtra("inquiryParam", inquiryParam);
						// Started for a result, so onActivityResult can close this screen when the
						// detail screen finishes with RESULT_OK.
						startActivityForResult(intent, iReturn);
						
					}
					else
						showMsg("", getString(R.string.notrains));

				} else if (bookingresult.dataStatus.equals("020")) {
					// For status "020", a non-empty server message is shown as is; otherwise the
					// mapped message for that status is used.
					MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(
							this, bookingresult.dataStatus);
					if (bookingresult.dataStatusMessage != null) {
						if(!bookingresult.dataStatusMessage.equals("")){
							showMsg("", bookingresult.dataStatusMessage);
						}else{
							showMsg(msginfo.Title, msginfo.Msg);
						}
					} else {
						showMsg(msginfo.Title, msginfo.Msg);
					}

				} else {
					MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(
							this, bookingresult.dataStatus);
					showMsg(msginfo.Title, msginfo.Msg);

				}

			}else if (bookingresult.resultCode.equals("010")) {
				// 到網路取最新參數，更新資料庫
				getParamupdate(InqParam);
				
			}else if(bookingresult.resultCode.equals("012")){
				showDoMsg(50, this.getString(R.string.plsupdatetitle), this.getString(R.string.plsupdatenow));
			}else if(bookingresult.resultCode.equals("110")){
				showMsg("", getString(R.string.notrains));
			}else {
				MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this, bookingresult.resultCode);
				showMsg(msginfo.Title , msginfo.Msg);
			}

		} else if (id == TaskIdInfo.paramupdate) {

			// The sync result is applied to the local database only for code 100; a failed update
			// shows the same failure message as a failed request.
			SyncParameterResult syncParametergenResult = (SyncParameterResult) paramupdate
					.getResult();
			if (!CheckResult.checkResult(syncParametergenResult)) {
				showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
			}
			else if (syncParametergenResult.resultCode.equals("100")) {
				if (UpDateSyncParameter.upDateSyncParameter(this,
						syncParametergenResult)) {
					showMsg(getString(R.string.paramupdatesucctitle),getString(R.string.paramupdatesucc));
					
				} else {
					showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
				}
			}else if (syncParametergenResult.resultCode.equals("102")) {
				showMsg(getString(R.string.pnrstatustitle020),getString(R.string.systembusy));
			}else
				showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));

		}

	}

	/**
	 * Copies the booking response into the param objects that are passed to the detail screen. The
	 * PNR record and its contact are always copied, so a successful response must carry them.
	 * Tickets, seats, train legs and QR data are only set when the response has tickets.
	 */
	private TransResultParam proData(TransResult result, String IMEI) {

		TransResultParam param = new TransResultParam(IMEI);

		param.setBookingDateTime(result.bookingDateTime);
		param.setDataStatus(result.dataStatus);
		param.setDataStatusMessage(result.dataStatusMessage);
		param.setResultCode(result.resultCode);
		param.setTrainInterval(result.trainInterval);

		PnrRecordParam pnrParam = new PnrRecordParam();
		pnrParam.setActionDate(result.pnrRecord.actionDate);
		pnrParam.setPnr(result.pnrRecord.pnr);
		pnrParam.setActionType(result.pnrRecord.actionType);
		pnrParam.setPnrState(result.pnrRecord.pnrState);
		pnrParam.setRoundTrip(result.pnrRecord.roundTrip);
		pnrParam.setTotalPrice(result.pnrRecord.totalPrice);
		pnrParam.setPaymentGateway(result.pnrRecord.paymentGateway);
		pnrParam.setPaymentDateTime(result.pnrRecord.paymentDateTime);
		pnrParam.setHoldLimit(result.pnrRecord.holdLimit);
		pnrParam.setGetTicketDateTime(result.pnrRecord.getTicketDateTime);
		pnrParam.setAllTicketId(result.pnrRecord.allTicketId);
		pnrParam.setLastTicketDeptDateTime(result.pnrRecord.lastTicketDeptDateTime);
		pnrParam.setLastChangedDateTime(result.pnrRecord.lastChangedDateTime);

		ContactManParam conMan = new ContactManParam();
		conMan.setContactId(result.pnrRecord.contactMan.contactId);
		conMan.setContactLastname(result.pnrRecord.contactMan.contactLastname);
		conMan.setContactFirstname(result.pnrRecord.contactMan.contactFirstname);
		conMan.setContactMobileNum(result.pnrRecord.contactMan.contactMobileNum);
		conMan.setContactPhoneNum(result.pnrRecord.contactMan.contactPhoneNum);
		conMan.setEmail(result.pnrRecord.contactMan.email);

		param.setPnrRecord(pnrParam);
		param.getPnrRecord().setContactMan(conMan);

		QrCodeZipParam[] qrparam = null;

		if (result.tickets != null) {

			TicketParam[] tickets = new TicketParam[result.tickets.length];
			TrainParam[] transParam = new TrainParam[result.tickets.length];

			String OSeats = "";
			String ISeats = "";
			String Passengersinfo = "";
			for (int i = 0; i < result.tickets.length; i++) {
				tickets[i] = new TicketParam();
				transParam[i] = new TrainParam();
				tickets[i].setActionDate(result.tickets[i].actionDate);
				tickets[i].setPnr(result.tickets[i].pnr);
				tickets[i].setTicketId(result.tickets[i].ticketId);

				// The QR array is rebuilt from the whole qrCodeZip list on each pass, so the
				// stored array mirrors the response no matter how many tickets there are.
				if (result.qrCodeZip != null) {
					qrparam = new QrCodeZipParam[result.qrCodeZip.length];
					for (int j = 0; j < result.qrCodeZip.length; j++) {

						qrparam[j] = new QrCodeZipParam();
						qrparam[j].setTicketId(result.qrCodeZip[j].ticketId);
						qrparam[j].setTicketNum(result.qrCodeZip[j].ticketNum);
						qrparam[j].setQrCode(result.qrCodeZip[j].qrCode);

					}

				}

				transParam[i].setTrainNumber(result.tickets[i].train.trainNumber);
				transParam[i].setDeptStation(result.tickets[i].train.deptStation);
				transParam[i].setDeptDateTime(result.tickets[i].train.deptDateTime);
				transParam[i].setDestStation(result.tickets[i].train.destStation);
				transParam[i].setArrivalDateTime(result.tickets[i].train.arrivalDateTime);

				tickets[i].setTrain(transParam[i]);
				tickets[i].setOffpeakFlag(result.tickets[i].offpeakFlag);
				tickets[i].setProfile(result.tickets[i].profile);
				tickets[i].setTicketType(result.tickets[i].ticketType);
				tickets[i].setSeatClass(result.tickets[i].seatClass);
				tickets[i].setCarNo(result.tickets[i].carNo);
				tickets[i].setRowNo(result.tickets[i].rowNo);
				tickets[i].setSeatNo(result.tickets[i].seatNo);
				tickets[i].setTransAmount(result.tickets[i].transAmount);
				tickets[i].setPaymentType(result.tickets[i].paymentType);
				tickets[i].setReserveChannel(result.tickets[i].reserveChannel);
				tickets[i].setRefundFee(""+result.tickets[i].refundFee);
				
				tickets[i].setCustomerId(result.tickets[i].customerId);
				tickets[i].setCustomerLastName(result.tickets[i].customerLastName);
				tickets[i].setCustomerFirstName(result.tickets[i].customerFirstName);
				tickets[i].setCreditCardPromoted(result.tickets[i].creditCardPromoted);
				tickets[i].getTrain().setModified(result.tickets[i].train.modified);
				tickets[i].setBookingCityCode(result.tickets[i].bookingCityCode); 
				

				// Ticket type "3" fills the inbound fields; every other type fills the outbound
				// fields. Date and train fields are overwritten per ticket, so the last ticket of
				// each direction wins. deptDateTime characters 0 to 9 become the date, with "-"
				// turned into "/", and characters 11 to 15 give the time.
				if (result.tickets[i].ticketType.equals("3")) {

					param.setInboundDate(result.tickets[i].train.deptDateTime
							.substring(0, 10).replace("-", "/"));
					param.setInboundTrain(result.tickets[i].train.trainNumber
							+ "|"
							+ result.tickets[i].train.deptStation
							+ "|"
							+ result.tickets[i].train.deptDateTime.substring(
									11, 16)
							+ "|"
							+ result.tickets[i].train.destStation
							+ "|"
							+ result.tickets[i].train.arrivalDateTime
									.substring(11, 16));
					param.setInboundCar(result.tickets[i].seatClass);
					// Seats are "car;rowseat" joined by "|"; for example car 5, row 3, seats A and
					// B give "5;3A|5;3B".
					if (ISeats.equals("")) {
						ISeats = result.tickets[i].carNo + ";"
								+ result.tickets[i].rowNo
								+ result.tickets[i].seatNo;
					} else {
						ISeats += "|" + result.tickets[i].carNo + ";"
								+ result.tickets[i].rowNo
								+ result.tickets[i].seatNo;
					}

				} else {

					param.setOutboundDate(result.tickets[i].train.deptDateTime
							.substring(0, 10).replace("-", "/"));
					param.setOutboundTrain(result.tickets[i].train.trainNumber
							+ "|"
							+ result.tickets[i].train.deptStation
							+ "|"
							+ result.tickets[i].train.deptDateTime.substring(
									11, 16)
							+ "|"
							+ result.tickets[i].train.destStation
							+ "|"
							+ result.tickets[i].train.arrivalDateTime
									.substring(11, 16));
					param.setOutboundCar(result.tickets[i].seatClass);

					if (OSeats.equals("")) {
						OSeats = result.tickets[i].carNo + ";"
								+ result.tickets[i].rowNo
								+ result.tickets[i].seatNo;
					} else {
						OSeats += "|" + result.tickets[i].carNo + ";"
								+ result.tickets[i].rowNo
								+ result.tickets[i].seatNo;
					}
					
					// Passenger info is built only from outbound tickets as
					// "profile;lastfirst;id", with entries joined by "|".
					if (Passengersinfo.equals("")) {
						
						Passengersinfo =result.tickets[i].profile + ";" 
								       +result.tickets[i].customerLastName
								       +result.tickets[i].customerFirstName + ";" 
								       +result.tickets[i].customerId;
						                
					} else {
						Passengersinfo += "|" 
							           +result.tickets[i].profile + ";"
							           +result.tickets[i].customerLastName
							           +result.tickets[i].customerFirstName + ";"
							           +result.tickets[i].customerId;
									
					}

				}
			}

			param.setOutboundSeats(OSeats);
			param.setInboundSeats(ISeats);
			param.setPassengersinfo(Passengersinfo);
			param.setTickets(tickets);
			param.setQrCodeZip(qrparam);

		}

		return param;

	}

	/**
	 * Started when a result returns code 010. onFinished reads its result through the paramupdate
	 * handle.
	 */
	private void getParamupdate(InquiryParam InqParam) {

		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(TicketingBookingForm.this);
		paramupdate.runTask(TicketingBookingForm.this,
				TaskIdInfo.paramupdate, getString(R.string.paramupdateing),
				InqParam);
	}

	/**
	 * Uses dialog id 0 with a single OK label. onDone has no branch for id 0, so confirming only
	 * closes the message.
	 */
	private void showMsg(String title, String msg) {

		new ShowMsgDialog(this, this, 0, null, null, iDisplayWidth, 0, title,
				msg, getString(R.string.ok), "");
	}

	/**
	 * Puts the only label on the confirm side, so OK reaches onDone with the given dialog id.
	 */
	private void showDoMsg(int dialogid, String title, String msg) {

		new ShowMsgDialog(this, this, dialogid, null, null, iDisplayWidth, 0,
				title, msg, "", getString(R.string.ok));

	}
	
	/**
	 * Shows the suggested-update dialog once per process. A new thread with its own Looper shows
	 * dialog 51 while the calling thread waits on Lock. onDone(51) quits that looper and notifies
	 * Lock, and only then does the caller continue. If the wait is interrupted, the stack trace is
	 * printed and the caller continues.
	 */
	private void showMustUpdateDialog() {
		
		if(!ConfInfo.bMustUpDateApp){
			new Thread() {
		        @Override public void run() {

			        Looper.prepare();
			        updateLooper = Looper.myLooper();

					showDoMsg(51,
		              getString(R.string.plsupdatetitle),
					  getString(R.string.plsupdatepropose));

					Looper.loop();
				}
			}.start();
			
			// 等待使用者確認更新提示
			try {
				synchronized(Lock) {
					Lock.wait();
			    }
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	
	}
	
	/**
	 * Shows the count of unseen notifications on the menu bar. The Notify helper is closed before
	 * the count is used.
	 */
	private void setMsgNum() {
		
		Notify notify = new Notify(this);
		int count = notify.getCountThatNOSeen();
		notify.close();
		menuBar.setMsgNum(count);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setMsgNum();
        // Registered here and unregistered in onPause, so the badge count refreshes only while the
        // screen is in the foreground.
        registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
        
        String Authorize_Code = getSharedPreferences(getString(R.string.config_sp_id), 0).getString("AUTHORIZE_CODE", "");
        
        // Requests push registration only when no authorize code is stored in the shared
        // preferences.
        if(Authorize_Code.equals("")){
	        GcmService gcm = new GcmService(context,getString(R.string.config_sp_id),this);
	        gcm.getGCMRegId();
        }
        // When the push service has flagged the app to close, this sets the global flag and
        // returns to the load screen with CLEAR_TOP, finishing this screen.
        if(GcmService.isCloseApp){
        	
        	ConfInfo.bCloseApp = true;
            Intent intent = new Intent();
            intent.setClass(this, ThsrLoadForm.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
            
        }
        
	}
	
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	setMsgNum();
	    }

    };

	/**
	 * For a positive count, shows dialog 75, which onDone ignores, so it acts as a plain notice.
	 * It then refreshes the menu badge and the launcher badges from the unseen count, and removes
	 * the badge that the isSupport() check covers when that count is 0.
	 */
	@Override
	public void onNotify(int count) {
		
		if(count > 0 ){
			
			new ShowMsgDialog(
					context,
					this,
					75,
					null,
					null,
					iDisplayWidth,
					0,
					"",
					getString(R.string.gcmnotify),
					getString(R.string.ok),
					"");
  	      
  	        Notify notify = new Notify(this);
			   int c = notify.getCountThatNOSeen();
			   notify.close();
			   menuBar.setMsgNum(c);
  	        
			   BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");  
				     if(badgeData.isSupport()){
				         if(c > 0){
				            badgeData.setBadgeData(c);
				         }else{
				            badgeData.deleteBadgeData();
				         }    
				     } 
				     
				     BadgeSony.setBadge(this,c);
		}
	}
	
	@Override
    public void onPause(){
        // Pairs with the registration in onResume; if the receiver were not unregistered, a second
        // onResume would register it again.
        unregisterReceiver(broadcastReceiver); 
	    super.onPause();
    }

}
