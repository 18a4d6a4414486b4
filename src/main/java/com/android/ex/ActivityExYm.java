/*
 * Abstract base screen with a bottom menu bar. onCreate measures the display, builds a full-size
 * background layout and resolves the menu images by name, in the language chosen by a string
 * resource. It then overlays the menu bar with its red count. Touching one of the five menu
 * buttons marks it pressed on touch down and starts the matching form on release, using FormClass
 * as the launch context, so subclasses must call setFormClass before a button is released.
 */
package com.android.ex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.ui.CMPmenuBar;
import com.android.util.FieldRegular;
import com.ecom.thsrc.OtherForm;
import com.ecom.thsrc.PNRUpDateRefundListForm;
import com.ecom.thsrc.R;
import com.ecom.thsrc.TrainInquiryForm;
import com.ecom.thsrc.UnPaidGetListForm;
import com.ecom.thsrc.WelcomeForm;

import java.util.Calendar;

public abstract class ActivityExYm extends ActivityEx{
	public Activity FormClass;
	public LinearLayout linearlayout;
	public String mNowDateTime = "";
    protected CMPmenuBar mb;
    /**
     * Holds ten resource ids; entries past the length of the name array stay 0.
     */
    private int[] MenuBarImges = new int[10];
    private String[] MenuBarImgs = ImgsInfo.MenuBarImgs;
    private int img1 = 0 ;
    private int img2 = 0 ;
    private int img3 = 0 ;
    private int img4 = 0 ;
    private int img5 = 0 ;
    private int img6 = 0 ;
    private int img7 = 0 ;
    private int img8 = 0 ;
    private int img9 = 0 ;
    private int img10 = 0 ;
	public int iDisplayHeight = 0;
	public int iDisplayWidth = 0;
	private Calendar cal = Calendar.getInstance();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        
		//==   取得螢幕寬高
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		iDisplayHeight = dm.heightPixels ;
		iDisplayWidth = dm.widthPixels;
		//==

		
		//==   目前時間
		mNowDateTime = FieldRegular.formatDate(cal, 6);
		//==
		

		if ( getString(R.string.language).equals("1") ) {
			// A language resource equal to "1" switches to the English image names.
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;	
		}
		
		//==   全Class共用 - Layout設定
		linearlayout = new LinearLayout(this);        
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.setBackgroundResource(R.drawable.backgroundbody);
		//==
		

        //==   全Class共用 - MenuBar
        mb = new CMPmenuBar(this);
        for(int i=0;i<MenuBarImgs.length;i++)
		{
			// getIdentifier returns 0 for a name with no drawable, and that 0 is passed on to the
			// menu bar as is.
			MenuBarImges[i]=getResources().getIdentifier(MenuBarImgs[i], "drawable", getPackageName());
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
        
        mb.setImg(img1, img2, img3, img4, img5, img6, img7, img8, img9,img10);
        // ConfInfo.rednum was just refreshed by setRedNum inside super.onCreate, so the count
        // shown is current.
        mb.setIvNum(ConfInfo.rednum,-1);
        // Each button gets a fifth of the screen width, for example 96 pixels on a 480 pixel
        // display.
        mb.setMenuBtnSize(iDisplayWidth / 5);


		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);
        //==
		
		addContentView(linearlayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));   
		addContentView(mb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
	}
	
	public boolean onTouchEvent(View v, MotionEvent event) {
		return false;
	}

	
	public void setMenuBarAt(int menuid) {
    	mb.setImgDown(menuid);
	}
	private View.OnTouchListener maintouch = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			// The view id doubles as the menu position: ids 1 to 4 map to fixed forms and any
			// other id opens OtherForm.
			int btnId = v.getId();
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				mb.setImgDown(btnId);
				break;
				
			case MotionEvent.ACTION_UP:
				Intent intent = new Intent();
				if ( btnId == 1 ) 
				{
					intent.setClass(FormClass, WelcomeForm.class);
				} else if ( btnId == 2 ) {
					intent.setClass(FormClass, TrainInquiryForm.class);
				} else if ( btnId == 3 ) {
					intent.setClass(FormClass, UnPaidGetListForm.class);
		            Bundle bd = new Bundle();
					// Both list forms receive their mode extra as 0.
					bd.putInt("iUnPaidGet", 0); 
					intent.putExtras(bd);
				} else if ( btnId == 4 ) {
					intent.setClass(FormClass, PNRUpDateRefundListForm.class);
		            Bundle bd = new Bundle();
					bd.putInt("iUpDateRefund", 0); 
					intent.putExtras(bd);
				} else {
					intent.setClass(FormClass, OtherForm.class);
				}
				startActivity(intent);
				break;
			}
			// Every event is consumed, including moves and cancels, so the buttons' own click
			// handling never runs.
			return true;
			
		}	
	};
	
	public void setFormClass(Activity formclass) {
		FormClass = formclass;
	}
	
}
