package com.android.ex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.database.Notify;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.ui.CMPmenuBar;
import com.android.ui.CMPtitleBar;
import com.android.ui.CMPtitleButton;
import com.android.ui.CMPtitleRightButton;
import com.android.ui.ShowMsgDialog;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.ecom.thsrc.OtherForm;
import com.ecom.thsrc.PNRUpDateRefundListForm;
import com.ecom.thsrc.R;
import com.ecom.thsrc.TrainInquiryForm;
import com.ecom.thsrc.UnPaidGetListForm;
import com.ecom.thsrc.WelcomeForm;

import java.util.Calendar;

public abstract class ActivityExYtYm extends ActivityEx implements IDialogAction, GcmInterface{
	public String mNowDateTime = "";		
	public String m1HourDateTime = "";
	public String m110HourDateTime = "";
	public int mDayOfWeek = 0;			
	
	public int iDisplayHeight = 0;		
	public int iDisplayWidth = 0;    		

	private Context context;	
	public Activity FormClass;
	
	private CMPtitleBar tb;	
	protected CMPmenuBar mb;

	public CMPtitleButton btnLeft;
	public CMPtitleRightButton btnRight;
	
	public LinearLayout linearlayout;
	
	private int[] MenuBarImges = new int[10];
	private String[] MenuBarImgs = ImgsInfo.MenuBarImgs;
	
	private int img1 = 0;	// 0
	private int img2 = 0;	// 1
	private int img3 = 0;	// 2
	private int img4 = 0;	// 3
	private int img5 = 0;	// 4
	
	private int img6 = 0;	// 5
    private int img7 = 0;	// 6
    private int img8 = 0;	// 7
    private int img9 = 0;	// 8
    private int img10 = 0;	// 9
	
	public int iApi = 0;
	public String Brand = "";
	public String Device = "";
	public boolean isAndroid4 = false;

	protected Calendar cal = Calendar.getInstance();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);     
		
		context = this;
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);		
		
        iApi = android.os.Build.VERSION.SDK_INT;
        Brand = android.os.Build.BRAND;
        Device = android.os.Build.DEVICE;
        
        if (iApi == 15) {
        	if (Brand.equals("SEMC")) {
            	if (getModel(Device)) isAndroid4 = true;
        	}
        }
		
		iDisplayHeight = dm.heightPixels;
		iDisplayWidth = dm.widthPixels;
		
		mNowDateTime = FieldRegular.formatDate(cal, 6);
		cal.add(Calendar.HOUR, 1);
		m1HourDateTime = FieldRegular.formatDate(cal, 6);
		
		cal.add(Calendar.MINUTE, 10);
		m110HourDateTime = FieldRegular.formatDate(cal, 6);
		
		mDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		
		if (getString(R.string.language).equals("1")) {
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;
		}
		tb = new CMPtitleBar(this);
		
		linearlayout = new LinearLayout(this);

		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.setBackgroundResource(R.drawable.backgroundbody);
		
		btnLeft = new CMPtitleButton(this);
		btnLeft.setApadding(5, 0, 10, 0);
		btnRight = new CMPtitleRightButton(this);
		btnRight.setApadding(265, 0, 5, 0);
		
		btnLeft.setBtnOnClickListener(left);
		
		mb = new CMPmenuBar(this);
		// 0 - 9
		for (int i = 0; i < MenuBarImgs.length; i++){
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
		
		mb.setImg(img1, img2, img3, img4, img5, img6, img7, img8, img9, img10);
		mb.setIvNum(ConfInfo.rednum, Color.WHITE);
		mb.setMenuBtnSize(iDisplayWidth/5);
		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);
		
		linearlayout.addView(tb, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		addContentView(linearlayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
		addContentView(btnLeft, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		addContentView(btnRight, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		addContentView(mb, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
		
		setMsgNum();
	}
	
	private void setMsgNum(){
		Notify notify = new Notify(this);
        int count = notify.getCountThatNOSeen();
        notify.close();
        mb.setMsgNum(count);
	}
	 
	public void onResume() {
		super.onResume();
        setMsgNum();
        
		registerReceiver(broadcastReceiver, new IntentFilter(
				"com.android.gcm"));
		// 判斷是否已經註冊成功, 沒認證碼說明未註冊推播
		SharedPreferences sp = getSharedPreferences(
				getString(R.string.config_sp_id), Context.MODE_PRIVATE);
		String authorize_code = sp.getString("AUTHORIZE_CODE", "");
		if (authorize_code.equals("")) {
			GcmService gcm = new GcmService(context,
					getString(R.string.config_sp_id), this);
			gcm.getGCMRegId();
		}
	}
	 
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	@Override
		public void onReceive(Context context, Intent intent) {
			setMsgNum();
		}
	};
    public void onNotify(int count) {
		if (count > 0) {
			new ShowMsgDialog(context, this, 75, null, null, iDisplayWidth, 0, "",
					getString(R.string.gcmnotify), getString(R.string.ok), "");
			Notify notify = new Notify(this);
			int count1 = notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(count1);

			BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
			if (badgeData.isSupport()) {
				if (count1 > 0) {
					badgeData.setBadgeData(count1);
				} else {
					badgeData.deleteBadgeData();
				}
			}

			BadgeSony.setBadge(this, count1);
		}
	}
	public void onPause() {
		unregisterReceiver(broadcastReceiver);
		super.onPause();
	}
	 
	private boolean getModel(String model){
		boolean isModel = false;
		if (model.equals("LT15i")) {
			isModel = true; 
		}
		if (model.equals("ST17i")) {
			isModel = true; 
		}
		if (model.equals("ST18i")) {
			isModel = true; 
		}
		if (model.equals("LT18i")) {
			isModel = true; 
		}
		if (model.equals("MT11i")) {
			isModel = true; 
		}
		return isModel;
	}
	
	public void setTitle(String title, int size, int color) {
		tb.setText(title, size, color);
	}
	
	public void setBtnStatus(boolean LeftStatus, boolean RightStatus) {
		if (!LeftStatus) btnLeft.setVisibility(View.GONE);
		if (!RightStatus) btnRight.setVisibility(View.GONE);
	}
	
	public void setLeftBtnText(String text) {
		btnLeft.setText(text, 16, Color.WHITE);
		if (text.length() == 2) {
			btnLeft.setImg(R.drawable.titlebuttonleft2);
		}
		else
		if (text.equals("Back")) {
			btnLeft.setImg(R.drawable.titlebuttonleft3);
		}
		else {
			if (text.equals("Reminder List")){
				btnLeft.setText(text, 12, Color.WHITE);
			}
			btnLeft.setImg(R.drawable.titlebuttonleft4);
		}
	}
	public void setLeftBtnText(String text, String btntype) {
		btnLeft.setText(text, 16, Color.WHITE);
		if (text.length() == 2) {
			if (btntype.equals("<"))
			btnLeft.setImg(R.drawable.titlebuttonleft2);
			else
			btnLeft.setImg(R.drawable.titlebuttonright2);
		}
		else{
			if (btntype.equals("<"))
			btnLeft.setImg(R.drawable.titlebuttonleft4);
			else
			btnLeft.setImg(R.drawable.titlebuttonright4);
		}
	}

	public int getMenuBarHeight() {
		return mb.getMenuBarHeight();
	}
	
	public void setRightBtnText(String text) {
		if (text.equals("Download") || text.equals("Reminder")){
			btnRight.setText(text, 14, Color.WHITE);
		}else{
			btnRight.setText(text, 16, Color.WHITE);
		}
		
		if (text.length() == 2) {
			btnRight.setImg(R.drawable.titlebuttonright2);
			btnRight.setApadding(265, 0, 5, 0);
		}
		else {
			btnRight.setImg(R.drawable.titlebuttonright4);
			btnRight.setApadding(235, 0, 5, 0);
		}
	}
	
	public void setRightImgColor(int res) {
		if (res == Color.BLACK){
			btnRight.setImg(R.drawable.titlebuttonright4_black);
		}
	}

	public void setMenuBarAt(int menuid) {
		mb.setImgDown(menuid);
	}
	
	public void setFormClass(Activity formclass) {
		this.FormClass = formclass;
	}
	
    private View.OnClickListener left = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
    };
    
    private View.OnTouchListener maintouch= new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			Intent intent = new Intent();
			int btnId = v.getId();
			switch(event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (btnId == 1) {
						intent.setClass(FormClass, WelcomeForm.class);						
					}
					else
					if (btnId == 2) {
						intent.setClass(FormClass, TrainInquiryForm.class);
					}
					else
					if (btnId == 3) {
						intent.setClass(FormClass, UnPaidGetListForm.class);	
						Bundle bd = new Bundle();     							
						bd.putInt("iUnPaidGet", 0);    		    	  				     
						intent.putExtras(bd);
					}
					else
					if (btnId == 4) {
						intent.setClass(FormClass, PNRUpDateRefundListForm.class);
						Bundle bd = new Bundle();     							
						bd.putInt("iUpDateRefund",0);    		    	  				     
						intent.putExtras(bd);
					}
					else {
						intent.setClass(FormClass, OtherForm.class);
					}
					startActivity(intent);
					break;
				case MotionEvent.ACTION_DOWN:
					mb.setImgDown(btnId);
					break;
			}
			return true;
		}
    };
}
