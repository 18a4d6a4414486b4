/*
 * Base for screens that show a two-option header (a CMPRadioGroup) above the body and a
 * five-button menu bar, both built in onCreate. onCreate also records the screen size, the current
 * time and the time one hour later as strings, and the weekday of that later time. The public
 * setters pass straight to the header or the menu bar, so they work only after onCreate has run. A
 * menu touch opens another form from the Activity stored by setFormClass, so that must be set
 * before the user taps.
 */
package com.android.ex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.ui.CMPRadioGroup;
import com.android.ui.CMPmenuBar;
import com.android.util.FieldRegular;
import com.ecom.thsrc.OtherForm;
import com.ecom.thsrc.PNRUpDateRefundListForm;
import com.ecom.thsrc.R;
import com.ecom.thsrc.TrainInquiryForm;
import com.ecom.thsrc.UnPaidGetListForm;
import com.ecom.thsrc.WelcomeForm;

import java.util.Calendar;

public abstract class ActivityExYtrgYm extends ActivityEx {
	public String mNowDateTime="";
	public String m1HourDateTime="";
	public int mDayOfWeek=0;
	
	public int iDisplayHeight=0;
	public int iDisplayWidth=0;
	
	private CMPRadioGroup radioGroup;
	protected CMPmenuBar mb;
	/**
	 * Ten slots, one per argument of mb.setImg, filled in onCreate with drawable ids resolved from
	 * the names in MenuBarImgs.
	 */
	private int[] MenuBarImges=new int[10];
	private String[] MenuBarImgs=ImgsInfo.MenuBarImgs;
	private int img1=0;
	private int img2=0;
	private int img3=0;
	private int img4=0;
	private int img5=0;
	private int img6=0;
	private int img7=0;
	private int img8=0;
	private int img9=0;
	private int img10=0;
	
	public LinearLayout linearlayout;
	public Activity FormClass;
	
	/**
	 * Shared with subclasses; onCreate moves it forward one hour, so afterwards it holds the later
	 * time, not the creation time.
	 */
	protected Calendar cal = Calendar.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm=new  DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	iDisplayHeight=dm.heightPixels;
    	iDisplayWidth=dm.widthPixels;
    	
		// Taken before the hour is added, so this string is the creation time.
		mNowDateTime = FieldRegular.formatDate(cal,6);
		
		// Changes cal itself: m1HourDateTime and mDayOfWeek both come from one hour later, e.g.
		// created on Saturday at 23:30 gives Sunday as mDayOfWeek.
		cal.add(Calendar.HOUR, 1);
		m1HourDateTime=FieldRegular.formatDate(cal,6);
		
		mDayOfWeek=cal.get(Calendar.DAY_OF_WEEK);

		// A language string of "1" swaps in the MenuBarEnImgs name set for the menu bar images.
		if(this.getString(R.string.language).equals("1"))MenuBarImgs=ImgsInfo.MenuBarEnImgs;
		
		radioGroup=new CMPRadioGroup(this);
		radioGroup.setRgBackgroundResource(R.drawable.header_bg);
		radioGroup.setRgGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		radioGroup.setRgLayoutParams(90,31);
		
		
		linearlayout=new LinearLayout(this);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.setBackgroundResource(R.drawable.backgroundbody);
		
		mb=new CMPmenuBar(this);
		
        // getIdentifier returns 0 for a name with no matching drawable, so such a slot passes 0
        // into setImg.
        for(int i=0;i<MenuBarImgs.length;i++)
			MenuBarImges[i]=getResources().getIdentifier(MenuBarImgs[i], "drawable", getPackageName());
        
        img1=MenuBarImges[0];img2=MenuBarImges[1];img3=MenuBarImges[2];img4=MenuBarImges[3];
        img5=MenuBarImges[4];img6=MenuBarImges[5];img7=MenuBarImges[6];img8=MenuBarImges[7];
        img9=MenuBarImges[8];img10=MenuBarImges[9];
        
        mb.setImg(img1,img2,img3,img4,img5,img6,img7,img8,img9,img10);
        mb.setIvNum(ConfInfo.rednum,-1);
    	// The five buttons share the screen width equally, e.g. a 480 px wide screen gives 96 px
    	// per button.
    	mb.setMenuBtnSize(iDisplayWidth/5);
    	mb.btn1.setOnTouchListener(maintouch);
    	mb.btn2.setOnTouchListener(maintouch);
    	mb.btn3.setOnTouchListener(maintouch);
    	mb.btn4.setOnTouchListener(maintouch);
    	mb.btn5.setOnTouchListener(maintouch);
    	
		// The header spans the width at 35 px high. The menu bar is added afterwards as its own
		// full-screen content view, so it is drawn above the body layout.
		linearlayout.addView(radioGroup, new ViewGroup.LayoutParams(-1,35));
		addContentView(linearlayout, new ViewGroup.LayoutParams(-1, -1));
		addContentView(mb, new ViewGroup.LayoutParams(-1, -1));
		
	}
	
	public void setValue(int value) {
		radioGroup.setValue(value);
	}
	
	public void setRgOnClickListener(View.OnClickListener left,View.OnClickListener right) {
		radioGroup.setRgOnClickListener(left,right);
	}

	public int getMenuBarHeight() {
		return mb.getMenuBarHeight();
	}
	
	public void setMenuBarAt(int MenuId){
		mb.setImgDown(MenuId);
	}
	public void setImg(int img1,int img2,int img3,int img4){
		   radioGroup.setImg(img1,img2,img3,img4);
	}	
	
	public void setTvText(String tvleftText,String tvrightText,int isize,int font,int backfont){
		   radioGroup.setTvText(tvleftText,tvrightText,isize,font,backfont);
	}
	
	public void setiSelectItem(int checkid){
		radioGroup.setiSelectItem(checkid);
	}
	
	public void setBgTextColor(int tvleftimg,int tvrightimg,int tvleftfont,int tvrightfont){
		radioGroup.tvLeft.setBackgroundResource(tvleftimg);
		radioGroup.tvRight.setBackgroundResource(tvrightimg);
		radioGroup.tvLeft.setTextColor(tvleftfont);
		radioGroup.tvRight.setTextColor(tvrightfont);
	}
	
	public int getiSelectItem() {
		return radioGroup.getiSelectItem();
	}
	
	public void setFormClass(Activity FormClass){
		this.FormClass=FormClass;
	}

	// Menu bar buttons: highlight on press, open the matching form on release
	 private View.OnTouchListener maintouch=new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Ids 1 to 4 pick a form.
			int btnId=v.getId();
			Intent intent;
			// Every event is consumed because true is returned, so the press highlight on
			// ACTION_DOWN and the navigation on ACTION_UP both arrive here. Other actions do
			// nothing.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mb.setImgDown(btnId);
					break;
				case MotionEvent.ACTION_UP:
					// FormClass is the launching context, so setFormClass must have been called
					// first. Any id other than 1 to 4 opens OtherForm.
					intent = new Intent();
					if(btnId==1){
			            intent.setClass(FormClass,WelcomeForm.class);
					}
					else if(btnId==2){
						intent.setClass(FormClass,TrainInquiryForm.class);
					}
					else if(btnId==3){
						intent.setClass(FormClass, UnPaidGetListForm.class);
						Bundle bd=new Bundle();
						// Buttons 3 and 4 each pass a 0 to the started form, under iUnPaidGet and
						// iUpDateRefund respectively.
						bd.putInt("iUnPaidGet",0);
						intent.putExtras(bd);
					}
					else if(btnId==4){
						intent.setClass(FormClass, PNRUpDateRefundListForm.class);
						Bundle bd=new Bundle();
						bd.putInt("iUpDateRefund",0);
						intent.putExtras(bd);
					}
					else{
						intent.setClass(FormClass, OtherForm.class);
					}
		            startActivity(intent);
					break;
				default:
					break;
			}
			return true;
		}
	};
		
}
