/*
 * Shows a form for editing the single stored agent profile, made of an ID/passport section and a
 * contact section, with a bottom menu bar. onCreate loads the saved profile through getDbData into
 * string fields, and createManList uses those fields to prefill both sections. The save button
 * runs checkId and then checkContact, and only if both pass does it replace the stored record. Any
 * completed dialog relaunches the form, so it redraws from the database. The activity also counts
 * unseen notifications for the menu bar and launcher badges, and it registers a receiver in
 * onResume that onPause unregisters.
 */
package com.ecom.thsrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.database.AgentProfile;
import com.android.database.Notify;
import com.android.ex.ActivityExYtYsv;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.ui.CMPmanContact;
import com.android.ui.CMPmanIdTwo;
import com.android.ui.CMPmenuBar;
import com.android.ui.ShowMsgDialog;
import com.android.util.IDialogAction;
import com.android.util.Validator;

public class AgentProFileForm extends ActivityExYtYsv implements IDialogAction, GcmInterface {
	protected CMPmenuBar mb;
	private LinearLayout svbg, tdbg;
	private CMPmanIdTwo cmpId;
	private CMPmanContact cmpContact;

	private AgentProfile tbagentprofile;
	
	private Context context;
	private boolean bAgent = false;
	
	/**
	 * Ten slots of drawable ids resolved from MenuBarImgs. The name array must not have more than
	 * ten entries, and any slot past its length stays 0.
	 */
	private int[] MenuBarImges = new int[10];
	private String[] MenuBarImgs = ImgsInfo.MenuBarImgs;
	private int img1 = 0, img2 = 0, img3 = 0, img4 = 0, img5 = 0, img6 = 0, img7 = 0
			, img8 = 0, img9 = 0, img10 = 0;
	
	/**
	 * Values loaded by getDbData, used only to prefill the input components. They stay "" when no
	 * profile is stored.
	 */
	private String IdentifyId = "";
	private String PassportId = "";
	private String IndoorPhoneNum1 = "";
	private String IndoorPhoneNum2 = "";
	private String MobilePhoneNum = "";
	private String Email = "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		setBtnStatus(true, true);
		setTitle(getString(R.string.setupagentprofile), 22, Color.WHITE);
		setLeftBtnText(getString(R.string.returns));
		setRightBtnText(getString(R.string.save));
		setRightBtnOnClickListener(save);
		setFocus();
		
		// This must run before createManList, which reads the fields it sets.
		getDbData();
		
		// The image set must be chosen before createMenuBar resolves the names.
		if(getString(R.string.language).equals("1")) {
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;
		}
		
		svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		  
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		
		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 10, 0, 10);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		
		createManList();
		createMenuBar();
		
		tdbg.addView(cmpId);
		tdbg.addView(cmpContact);
		sv.addView(tdbg);
		svbg.addView(sv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The scroll area gets a fixed height of the display height minus 120, and the menu bar is
		// added after it.
		linearlayout.addView(svbg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, iDisplayHeight - 120));
		linearlayout.addView(mb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * load() reports whether a profile exists. The indoor phone is stored as "area,number", which
	 * saveGetTicketManData writes and this method splits at the first comma, so "02,12345678"
	 * gives "02" and "12345678".
	 */
	private void getDbData () {
		tbagentprofile = new AgentProfile(this);
		bAgent = tbagentprofile.load();
		if(bAgent) {
			IdentifyId = tbagentprofile.IdentifyId;
			PassportId = tbagentprofile.PassportId;
			if(!tbagentprofile.IndoorPhoneNum.equals("") && tbagentprofile.IndoorPhoneNum.indexOf(",") != -1) {
				IndoorPhoneNum1 = tbagentprofile.IndoorPhoneNum.substring(0, tbagentprofile.IndoorPhoneNum.indexOf(","));
				IndoorPhoneNum2 = tbagentprofile.IndoorPhoneNum.substring(tbagentprofile.IndoorPhoneNum.indexOf(",") + 1);
				
			} else {
				IndoorPhoneNum1 = "";
				IndoorPhoneNum1 = "";
			}
			MobilePhoneNum = tbagentprofile.MobilePhoneNum;
			Email = tbagentprofile.Email;
		}
	}
	
	private void createManList () {
		cmpId = new CMPmanIdTwo(this);
		// Integer division happens first, so a 480-pixel width gives 96 * 3 = 288.
		cmpId.setLaWidth(iDisplayWidth / 5 * 3);
		if(getString(R.string.language).equals("1")) {
			cmpId.tvTitle.setTextSize(13);
		}
		cmpId.setTitleText(getString(R.string.idnum) + "(" + getString(R.string.plspassport) + ")");
		cmpId.setIdText(IdentifyId);
		cmpId.setPassportText(PassportId);
		
		cmpContact = new CMPmanContact(this);
		if(getString(R.string.language).equals("1")) {
			cmpContact.tvTitle.setTextSize(13);
		} 
		cmpContact.setLaWidth(iDisplayWidth / 5 * 3);
		
		cmpContact.setTelText(IndoorPhoneNum1);
		cmpContact.setNumberText(IndoorPhoneNum2);
		cmpContact.setCellText(MobilePhoneNum);
		cmpContact.setEmailText(Email);
	}
	
	private void createMenuBar() {
		mb = new CMPmenuBar(this);
		
		// getIdentifier returns 0 for a name with no matching drawable, which leaves that menu
		// image unset.
		for(int i = 0; i < MenuBarImgs.length; i++) {
			MenuBarImges[i] = 
				getResources().getIdentifier(MenuBarImgs[i], "drawable",getPackageName());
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
		
		mb.setImg(
				img1, 
				img2, 
				img3, 
				img4, 
				img5, 
				img6, 
				img7, 
				img8, 
				img9, 
				img10);
		mb.setIvNum(ConfInfo.rednum, -1);
		mb.setMenuBtnSize(iDisplayWidth / 5);
		mb.setImgDown(5);
		
		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);
	}
	
	/**
	 * On ACTION_DOWN this highlights the touched button, and on ACTION_UP it opens the screen
	 * mapped to the view id. Ids 3 and 4 also pass a 0 flag to their list screens, and any id
	 * other than 1 to 4 opens OtherForm. It returns true, so it consumes every touch event.
	 */
	private View.OnTouchListener maintouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {				
			int btnId = v.getId();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mb.setImgDown(btnId);
				break;
			case MotionEvent.ACTION_UP:
				Intent intent = new Intent();
				if(btnId == 1) {
					intent.setClass(AgentProFileForm.this, WelcomeForm.class);
				} else if(btnId == 2) {
					intent.setClass(AgentProFileForm.this, TrainInquiryForm.class);
				} else if(btnId == 3) {
					intent.setClass(AgentProFileForm.this, UnPaidGetListForm.class);
					Bundle bd = new Bundle();
					bd.putInt("iUnPaidGet", 0);
					intent.putExtras(bd);
				} else if(btnId == 4) {
					intent.setClass(AgentProFileForm.this, PNRUpDateRefundListForm.class);
					Bundle bd = new Bundle();
					bd.putInt("iUpDateRefund", 0);
					intent.putExtras(bd);
				} else {
					intent.setClass(AgentProFileForm.this, OtherForm.class);
				}
				startActivity(intent);
				break;
			}
			return true;
		}
	};
	
	private View.OnClickListener save = new View.OnClickListener() { 
        public void onClick(View v) { 
        	cmpId.getAllFocus();
        	// checkData shows its own message on failure, so nothing more is shown here.
        	if(checkData()) {
        		if(saveGetTicketManData()) {
        			showSuccMsg(getString(R.string.savesucctitle), getString(R.string.savesucc));
        		} else {
        			showMsg(getString(R.string.saveerrtitle), getString(R.string.saveerr));
        		}
        	}
        } 
    }; 
	
	/**
	 * Contact fields are checked only after the ID check passes, so at most one error dialog
	 * appears per save.
	 */
	protected boolean checkData() {
		boolean iCheckData = true;
		if(!checkId()) {
			iCheckData = false;
		} else if(!checkContact()) {
			iCheckData = false;
		}
		return iCheckData;
	}
	
	/**
	 * At least one of ID or passport is required. Format checks run only on a field that is
	 * changed and not empty, so an unchanged stored value is not revalidated. The passport must
	 * pass two validators in turn, and both failures show the same message.
	 */
	protected Boolean checkId() {
		boolean iCheck = true;
		if(cmpId.getIds().equals("") && cmpId.getPassport().equals("")) { 
			iCheck = false;
			cmpId.setIdFocus();
			showMsg("", getString(R.string.verifyidtwo));
		} else if(cmpId.isChangeID() && !cmpId.getIds().equals("") 
				&& !Validator.isValidTWPID(cmpId.getIds())) { 
			iCheck = false;
			cmpId.setIdFocus();
			showMsg(getString(R.string.idformattitle), getString(R.string.idformat));
		} else if(cmpId.isChangePassport() && !cmpId.getPassport().equals("") 
				&& !Validator.isValidQueryString(cmpId.getPassport())) {
			iCheck = false;
			cmpId.setPassportFocus();
			showMsg(getString(R.string.passportformattitle), getString(R.string.passportformat));
		} else if(cmpId.isChangePassport() && !cmpId.getPassport().equals("") 
				&& !Validator.isPassportId(cmpId.getPassport())) {
			iCheck = false;
			cmpId.setPassportFocus();
			showMsg(getString(R.string.passportformattitle), getString(R.string.passportformat));
		} 
		return iCheck;
	}
	
	/**
	 * The checks run in order and stop at the first failure, focusing the bad field. At least one
	 * of area code, number or cell must be filled. The area code must be exactly 2 characters, and
	 * the number must be 6 to 8 characters: "02" with "1234567" passes, while "2" or a 5-digit
	 * number fails. An area code and a number must be given together.
	 */
	protected Boolean checkContact() {
		boolean iCheck = true;	
		if(cmpContact.getTel().equals("") && cmpContact.getNumber().equals("")
				&& cmpContact.getCell().equals("")) { 
			iCheck = false;
			cmpContact.setTelFocus();
			showMsg(getString(R.string.contactformattitle), getString(R.string.contactformat));
		} else if(!cmpContact.getTel().equals("") && cmpContact.getTel().length() != 2) {
			iCheck = false;
			cmpContact.setTelFocus();
			showMsg(getString(R.string.phoneformattitle), getString(R.string.phoneformat));
		} else if(!cmpContact.getTel().equals("") && cmpContact.getNumber().equals("")) {
			iCheck = false;
			cmpContact.setNumberFocus();
			showMsg(getString(R.string.phoneformattitle), getString(R.string.phoneformat));
		} else if(!cmpContact.getNumber().equals("") && 
				(cmpContact.getNumber().length() < 6 || cmpContact.getNumber().length() > 8)) {
			iCheck = false;
			cmpContact.setNumberFocus();
			showMsg(getString(R.string.phoneformattitle), getString(R.string.phoneformat));
		} else if(cmpContact.getTel().equals("") && !cmpContact.getNumber().equals("")) {
			iCheck = false;
			cmpContact.setTelFocus();
			showMsg(getString(R.string.phoneformattitle), getString(R.string.phoneformat));
		} else if(!cmpContact.getCell().equals("") && !Validator.isValidMSISDN(cmpContact.getCell())) { 
			iCheck = false;
			cmpContact.setCellFocus();
			showMsg(getString(R.string.phoneformattitle), getString(R.string.phoneformat));
		} else if(!cmpContact.getEmail().replaceAll(" ", "").trim().equals("") && 
				!Validator.isValidEmail(cmpContact.getEmail().replaceAll(" ", "").trim())) { 
			iCheck = false;
			cmpContact.setEmailFocus();
			showMsg(getString(R.string.emailformattitle), getString(R.string.emailformat));
		}
		return iCheck;
	} 
	
	/**
	 * Uses dialog id 47 with OK as the second button text, unlike showMsg.
	 */
	private void showSuccMsg(String title, String msg) {
		new ShowMsgDialog(this
				, (IDialogAction)this
				, 47
				, null
				, null
				, iDisplayWidth
				, 0
				, title
				, msg
				, ""
				, getString(R.string.ok));
	}
	
	private void showMsg(String title, String msg) {
		new ShowMsgDialog(this
				, (IDialogAction)this
				, 0
				, null
				, null
				, iDisplayWidth
				, 0
				, title
				, msg
				, getString(R.string.ok)
				, "");
	}
	
	/**
	 * The profile is replaced by deleting the old record before inserting the new one. When both
	 * ID and passport are filled, the ID is kept and the passport is stored empty. Any exception
	 * closes the table and returns false, which makes the save handler show the error dialog.
	 */
	private boolean saveGetTicketManData() {
		boolean z;
		try {
			tbagentprofile.delete();
			if(!cmpId.getIds().equals("")) {
				tbagentprofile.IdentifyId = cmpId.getIds();
				tbagentprofile.PassportId = "";
			} else {
				tbagentprofile.IdentifyId = "";
				tbagentprofile.PassportId = cmpId.getPassport();
			}
			
			// If either part is empty, no indoor phone is stored. Validation already rejects one
			// part without the other.
			if(cmpContact.getTel().equals("") || cmpContact.getNumber().equals("")) {
				tbagentprofile.IndoorPhoneNum = "";
			} else {
				tbagentprofile.IndoorPhoneNum = cmpContact.getTel() + "," + cmpContact.getNumber();
			}
			tbagentprofile.MobilePhoneNum = cmpContact.getCell();
			tbagentprofile.Email = cmpContact.getEmail().replaceAll(" ", "").trim();
			tbagentprofile.insert();
			tbagentprofile.close();

			z = true;
		} catch (Exception e) {
			tbagentprofile.close();
			z = false;
		}
		return z;
	}
	
	public void onCancel(int id) {
		
	}

	/**
	 * This ignores the id, so every dialog that reports done restarts the form and reloads the
	 * saved data through onCreate.
	 */
	public void onDone(int id, Object param1, Object param2) {
		Intent intent = new Intent();
		intent.setClass(AgentProFileForm.this, AgentProFileForm.class);
		startActivity(intent);
		finish();
	}

	public void onRun(String etcode) {
		
	}
	
	
	/**
	 * It acts only for a positive count. It shows an alert, then recounts unseen notifications
	 * from the database instead of using msgnum, and updates the menu bar and launcher badges with
	 * that count.
	 */
	@Override
	public void onNotify(int msgnum) {
		if(msgnum > 0) {
			new ShowMsgDialog(context
					, (IDialogAction)this
					, 75
					, null
					, null
					, iDisplayWidth
					, 0
					, ""
					, getString(R.string.gcmnotify)
					, getString(R.string.ok)
					, "");
			Notify notify = new Notify(this);
			int mUnreadMessage = notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(mUnreadMessage);
			//samsung badge 
			BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
			if(badgeData.isSupport()) {
				// A zero count removes the Samsung badge, while the Sony badge is set to the count
				// even when it is zero.
				if(mUnreadMessage > 0) {
					badgeData.setBadgeData(mUnreadMessage);
				} else {
					badgeData.deleteBadgeData();
				}
			}
			//sony  badge 
			BadgeSony.setBadge(this, mUnreadMessage);
		}
	}
	
	private void setMsgNum() {
		Notify notify = new Notify(this);
		int count = notify.getCountThatNOSeen();
		notify.close();
		mb.setMsgNum(count);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setMsgNum();
		// Every registration here is paired with the unregister in onPause. Unregistering a
		// receiver that was never registered throws IllegalArgumentException, so the two must stay
		// balanced.
		registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
		//GCM
		SharedPreferences mSP = getSharedPreferences(getString(R.string.config_sp_id), Context.MODE_PRIVATE);
		// A GCM registration id is requested only while no authorization code is saved.
		if(mSP.getString("AUTHORIZE_CODE", "").equals("")) {
			GcmService gcm = new GcmService(context, getString(R.string.config_sp_id), this);
			gcm.getGCMRegId();
		}
		// When the service has flagged the app to close, this sets the shared flag and returns to
		// ThsrLoadForm. FLAG_ACTIVITY_CLEAR_TOP clears the activities above it in the task, and
		// this form finishes itself.
		if(GcmService.isCloseApp) {
			ConfInfo.bCloseApp = true;
			Intent intent = new Intent();
			intent.setClass(this, ThsrLoadForm.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	// BroadcastReceiver content
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){  
        @Override  
        public void onReceive(Context context, Intent intent) {
            // Each broadcast with the "com.android.gcm" action refreshes the unseen-message count
            // on the menu bar.
            setMsgNum();
        }  
    };  
    
	@Override
	public void onPause() {
		unregisterReceiver(broadcastReceiver);
		super.onPause();
	}
}
