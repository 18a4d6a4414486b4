/*
 * Shows the stored app parameters in an editable form and lets the user save them back. onCreate
 * loads the saved Parameter record into string fields, copies them into a CMPsetParameter panel
 * inside a scroll view, and adds a five-button menu bar below it. The Save button copies the
 * panel's values back into the same Parameter object, inserts it, and reports the outcome in a
 * dialog. While the screen is resumed, a broadcast receiver and push callbacks keep the menu bar's
 * unread-message count current.
 */
package com.ecom.thsrc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.database.Notify;
import com.android.database.Parameter;
import com.android.ex.ActivityExYt;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.ui.CMPmenuBar;
import com.android.ui.CMPsetParameter;
import com.android.ui.ShowMsgDialog;
import com.android.util.IDialogAction;

/**
 * 參數設定畫面
 * 
 */

public class ParameterForm extends ActivityExYt implements IDialogAction,
		GcmInterface {
	private Context context;
	/**
	 * Ten slots, filled with drawable resource ids looked up by name in createMenuBar;
	 * getIdentifier gives 0 for a name it cannot find.
	 */
	private int[] MenuBarImges = new int[10];
	private String[] MenuBarImgs = ImgsInfo.MenuBarImgs;
	private int img1 = 0, img2 = 0, img3 = 0, img4 = 0, img5 = 0, img6 = 0,
			img7 = 0, img8 = 0, img9 = 0, img10 = 0;
	private LinearLayout tdbg, svbg;

	/**
	 * The loaded record is kept and reused by the save path, so saving overwrites the fields of
	 * this same object before insert().
	 */
	private Parameter tbparameter;
	/**
	 * Each of these fields starts empty and keeps that value when nothing loads, so the form then
	 * shows blank entries.
	 */
	private String AgreeTerms = "";
	private String BookingLeadingMinute = "";
	private String ParameterVersion = "";
	private String EarlyBirdLeadingDay = "";
	private String SpecialDate = "";
	private String WaitingTimeout = "";
	private String GetTicketRule = "";
	private String CreditCardIsPayable = "";
	private String PreviousQueryMinute = "";
	private String NextQueryMinute = "";
	private String StoreIdA = "";
	private String StoreIdI = "";
	private String VendorIdA = "";
	private String VendorIdI = "";

	protected CMPmenuBar mb;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		setBtnStatus(true, true);
		setTitle("\u53c3\u6578\u8a2d\u5b9a", 22, Color.WHITE);
		setLeftBtnText(getString(R.string.returns));
		setRightBtnText(getString(R.string.save));
		setRightBtnOnClickListener(save);

		if (getString(R.string.language).equals("1"))
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;

		// This must run before createManList, because the panel's setters read the fields it
		// fills.
		getDbData();

		svbg = new LinearLayout(ParameterForm.this);
		ScrollView sv = new ScrollView(ParameterForm.this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);

		tdbg = new LinearLayout(ParameterForm.this);
		tdbg.setPadding(0, 10, 0, 10);
		tdbg.setOrientation(LinearLayout.VERTICAL);

		createManList();

		createMenuBar();
		tdbg.addView(cmpParameter);
		sv.addView(tdbg);
		// The scroll area gets the screen height minus 120, and the menu bar added after it takes
		// the remaining space.
		svbg.addView(sv, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		linearlayout.addView(svbg, new LayoutParams(
				LayoutParams.FILL_PARENT, iDisplayHeight - 120));
		linearlayout.addView(mb, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	/**
	 * The fields are copied only if load() returns true; otherwise the empty defaults stay.
	 */
	private void getDbData() {
		tbparameter = new Parameter(this);
		if (tbparameter.load()) {
			AgreeTerms = tbparameter.AgreeTerms;
			BookingLeadingMinute = tbparameter.BookingLeadingMinute;
			ParameterVersion = tbparameter.ParameterVersion;

			EarlyBirdLeadingDay = tbparameter.EarlyBirdLeadingDay;
			SpecialDate = tbparameter.SpecialDate;

			WaitingTimeout = tbparameter.WaitingTimeout;
			GetTicketRule = tbparameter.GetTicketRule;
			CreditCardIsPayable = tbparameter.CreditCardIsPayable;
			PreviousQueryMinute = tbparameter.PreviousQueryMinute;

			NextQueryMinute = tbparameter.NextQueryMinute;
			StoreIdA = tbparameter.StoreIdA;
			StoreIdI = tbparameter.StoreIdI;
			VendorIdA = tbparameter.VendorIdA;
			VendorIdI = tbparameter.VendorIdI;
		}

	}

	private CMPsetParameter cmpParameter;

	private void createManList() {
		cmpParameter = new CMPsetParameter(ParameterForm.this);
		// The label width is two fifths of the screen, using integer division: a width of 1080
		// gives 1080 / 5 = 216, then 216 * 2 = 432.
		cmpParameter.setLaWidth(iDisplayWidth / 5 * 2);
		cmpParameter.setAgreeTermsText(AgreeTerms);
		cmpParameter.setBookingLeadingMinuteText(BookingLeadingMinute);
		cmpParameter.setParameterVersionText(ParameterVersion);
		cmpParameter.setEarlyBirdLeadingDayText(EarlyBirdLeadingDay);
		cmpParameter.setSpecialDateText(SpecialDate);

		cmpParameter.setWaitingTimeoutText(WaitingTimeout);
		cmpParameter.setGetTicketRuleText(GetTicketRule);
		cmpParameter.setCreditCardIsPayableText(CreditCardIsPayable);
		cmpParameter.setPreviousQueryMinuteText(PreviousQueryMinute);

		cmpParameter.setNextQueryMinuteText(NextQueryMinute);
		cmpParameter.setStoreIdAText(StoreIdA);
		cmpParameter.setStoreIdIText(StoreIdI);
		cmpParameter.setVendorIdAText(VendorIdA);
		cmpParameter.setVendorIdIText(VendorIdI);

	}

	private void createMenuBar() {
		mb = new CMPmenuBar(ParameterForm.this);
		// The ids are resolved from the language-specific name list chosen in onCreate.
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
		mb.setIvNum(ConfInfo.rednum, -1);
		// Each button is one fifth of the screen width, so the five buttons span the full width.
		mb.setMenuBtnSize(iDisplayWidth / 5);
		// Starts with button 5 shown as pressed; the touch handler sends that id to OtherForm.
		mb.setImgDown(5);
		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);

	}

	private OnTouchListener maintouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every menu button's id is 1 to 5.
			int btnId = v.getId();
			// A press only highlights the button. Navigation happens on release, and other actions
			// such as MOVE are ignored.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mb.setImgDown(btnId);
				break;
			case MotionEvent.ACTION_UP:
				Intent intent = new Intent();
				// Ids 1 to 4 each open their own screen, and any other id falls through to
				// OtherForm.
				if (btnId == 1)
					intent.setClass(ParameterForm.this, WelcomeForm.class);
				else if (btnId == 2)
					intent.setClass(ParameterForm.this, TrainInquiryForm.class);
				else if (btnId == 3) {
					intent.setClass(ParameterForm.this,
							UnPaidGetListForm.class);
					Bundle bd = new Bundle();
					// The target list screen receives 0 under this key; the screen opened for
					// button 4 gets the same kind of flag under its own key.
					bd.putInt("iUnPaidGet", 0);
					intent.putExtras(bd);
				} else if (btnId == 4) {
					intent.setClass(ParameterForm.this,
							PNRUpDateRefundListForm.class);
					Bundle bd = new Bundle();
					bd.putInt("iUpDateRefund", 0);
					intent.putExtras(bd);
				} else
					intent.setClass(ParameterForm.this, OtherForm.class);
				startActivity(intent);
				break;
			}
			// Returning true consumes every touch event, so click listeners on these buttons never
			// fire.
			return true;
		}
	};

	private View.OnClickListener save = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (saveGetTicketManData()) {
				showSuccMsg(getString(R.string.savesucctitle), "\u53c3\u6578\u5df2\u5132\u5b58/\u66f4\u65b0\u6210\u529f\u3002");
			} else {
				showMsg(getString(R.string.saveerrtitle), "\u53c3\u6578\u66f4\u65b0\u5931\u6557\u3002");
			}

		}
	};

	private void showSuccMsg(String title, String msg) {
		// The success dialog uses id 47 and puts the OK text in the second button slot. onDone
		// ignores the id and finishes this screen.
		new ShowMsgDialog(ParameterForm.this, ParameterForm.this,
				47, null, null, iDisplayWidth, 0,
				title, msg, "", getString(R.string.ok));
	}

	private void showMsg(String title, String msg) {
		// The error dialog uses id 0 and puts the OK text in the first button slot, the reverse of
		// the success dialog.
		new ShowMsgDialog(ParameterForm.this, ParameterForm.this,
				0, null, null, iDisplayWidth, 0, title,
				msg, getString(R.string.ok), "");
	}

	private boolean saveGetTicketManData() {
		boolean b = false;
		// Any exception, including one from insert(), makes the result false. Fields copied before
		// the failure stay changed on tbparameter, and ConfInfo.paramVersion is updated only after
		// insert() returns.
		try {
			tbparameter.AgreeTerms = cmpParameter.getAgreeTerms();
			tbparameter.BookingLeadingMinute = cmpParameter
					.getBookingLeadingMinute();
			tbparameter.ParameterVersion = cmpParameter.getParameterVersion();
			tbparameter.EarlyBirdLeadingDay = cmpParameter
					.getEarlyBirdLeadingDay();
			tbparameter.SpecialDate = cmpParameter.getSpecialDate();

			tbparameter.WaitingTimeout = cmpParameter.getWaitingTimeout();
			tbparameter.GetTicketRule = cmpParameter.getGetTicketRule();
			tbparameter.CreditCardIsPayable = cmpParameter
					.getCreditCardIsPayable();
			tbparameter.PreviousQueryMinute = cmpParameter
					.getPreviousQueryMinute();

			tbparameter.NextQueryMinute = cmpParameter.getNextQueryMinute();
			tbparameter.StoreIdA = cmpParameter.getStoreIdA();
			tbparameter.StoreIdI = cmpParameter.getStoreIdI();
			tbparameter.VendorIdA = cmpParameter.getVendorIdA();
			tbparameter.VendorIdI = cmpParameter.getVendorIdI();
			tbparameter.insert();
			// The global version is taken from the panel again instead of from tbparameter; both
			// hold the same value at this point.
			ConfInfo.paramVersion = cmpParameter.getParameterVersion();
			b = true;
		} catch (Exception e) {
			b = false;
		}

		return b;
	}

	@Override
	public void onCancel(int which) {

	}

	@Override
	public void onDone(int which, Object caller, Object params) {
		finish();
	}

	@Override
	public void onRun(String caller) {

	}
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setMsgNum();
		}
	};
	
	/**
	 * Opens Notify, reads the unseen count, and closes it before the menu bar is updated. It
	 * relies on mb, which onCreate builds before the first onResume.
	 */
	private void setMsgNum(){
		Notify notify = new Notify(this);
		int count = notify.getCountThatNOSeen();
		notify.close();
		mb.setMsgNum(count);
	}

	@Override
	public void onResume() {
		super.onResume();
		setMsgNum();
		// This registration is paired with the unregister in onPause, so the receiver is live only
		// while the screen is in the foreground.
		registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
		SharedPreferences sp = getSharedPreferences(getString(R.string.config_sp_id), Activity.MODE_PRIVATE);
		String regAuthorizeCode = sp.getString("AUTHORIZE_CODE", "");
		// An empty stored AUTHORIZE_CODE (or none at all) starts a push registration, with this
		// activity passed in as the callback.
		if(regAuthorizeCode.equals("")){
			GcmService gcm = new GcmService(context,getString(R.string.config_sp_id),this);
			gcm.getGCMRegId();
		}
		// When the push service has flagged the app to close, this sets the global close flag and
		// goes back to ThsrLoadForm, clearing the activities above it, then finishes this one.
		if (GcmService.isCloseApp) {
			ConfInfo.bCloseApp = true;
			Intent intent1 = new Intent();
			intent1.setClass(this, ThsrLoadForm.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
		} 
	}

	@Override
	public void onNotify(int count) {
		// The count passed in only decides whether anything happens. The badge number is re-read
		// from Notify, so it reflects every unseen message, not just the new ones.
		if(count > 0){
			new ShowMsgDialog(context,this,75,null,null,iDisplayWidth,0,
					"",getString(R.string.gcmnotify),getString(R.string.ok),"");
			Notify notify = new Notify(this);
			int c = notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(c);
			BadgeSamsung badgeData = new BadgeSamsung(this,"com.ecom.thsrc");
			// On Samsung launchers with badge support, a positive count sets the badge and zero
			// removes it. The Sony badge is always given the raw count.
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
	
	@Override
	public void onPause() {
	    unregisterReceiver(broadcastReceiver);
	    super.onPause();
	}

}
