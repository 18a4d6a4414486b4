/*
 * Abstract base screen with a logo title bar. onCreate measures the display and records the
 * current time and the time one hour on. It then stacks a vertical layout holding the title bar
 * and overlays a left and a right title button. Subclasses add their content to linearlayout and
 * shape the bar and buttons through the setters, which act on views made in onCreate, so they must
 * be called after super.onCreate.
 */
package com.android.ex;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.ui.CMPlogoTitleBar;
import com.android.ui.CMPtitleButton;
import com.android.ui.CMPtitleRightButton;
import com.android.util.FieldRegular;
import com.ecom.thsrc.R;

import java.util.Calendar;

public abstract class ActivityExYlogot extends ActivityEx{
	public LinearLayout linearlayout;
	public String mNowDateTime = "";
	public String m1HourDateTime = "";
	public int mDayOfWeek = 0;
	public CMPtitleButton btnLeft;
	public CMPtitleRightButton btnRight;
	private CMPlogoTitleBar titleBar;
	public int iDisplayHeight = 0;
	public int iDisplayWidth = 0;
	/**
	 * Left one hour ahead after onCreate, since that same instance is advanced there.
	 */
	protected Calendar cal = Calendar.getInstance();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//==   取得螢幕寬高
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		iDisplayHeight = dm.heightPixels;
		iDisplayWidth = dm.widthPixels;
		//==

		
		//==   目前時間
		mNowDateTime = FieldRegular.formatDate(cal, 6);
		cal.add(Calendar.HOUR, 1);
		m1HourDateTime = FieldRegular.formatDate(cal, 6);
		// Read after the one hour shift, so it is the weekday an hour from now: at 23:30 on a
		// Tuesday it gives Calendar.WEDNESDAY.
		mDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		//==
		
        //==   全Class共用 - TitleBar
		titleBar = new CMPlogoTitleBar(this);
        //==
		
		
		//==   全Class共用 - Layout設定
		linearlayout = new LinearLayout(this);        
		titleBar.setBarResource(R.drawable.header_bg);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.setBackgroundResource(R.drawable.backgroundbody);
		//==
		

        //==   全Class共用 - Btn
		btnLeft = new CMPtitleButton(this);
        btnLeft.setApadding(5, 0, 10, 0);
		btnRight = new CMPtitleRightButton(this);
		// The large left padding pushes the right button's image toward the right edge;
		// setRightBtnText changes it to match the image width.
		btnRight.setApadding(265, 0, 5, 0);
		//==
		
		

        
        //==   BackBtn Left - OnClickListener
    	btnLeft.setBtnOnClickListener(left);
        //==
		
		
		linearlayout.addView(titleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addContentView(linearlayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));   
		// The buttons are separate content views of wrap height, so they overlay the top of the
		// window where the title bar sits.
		addContentView(btnLeft , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));   	
		addContentView(btnRight , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));   
		
	}
	
	public void setTitle(String titlestring, int size, int color){    	
    	titleBar.setText(titlestring, size, color);
    }
	
    public void setBarColor(int colorid)
    {
    	titleBar.setBarColor(colorid);
    }
    
    public void setBtnStatus(boolean LeftStatus , boolean RightStatus)
    {
		// Only hides: passing true leaves an already hidden button hidden.
		if( !LeftStatus )
		{
			btnLeft.setVisibility(View.GONE);
		}
		if( !RightStatus )
		{
			btnRight.setVisibility(View.GONE);
		}
    }
	
	public void setLeftBtnText(String btntext){
		btnLeft.setText(btntext, 16, -1);
    	// Two character labels get the narrow image, the label Back a middle one, and any other
    	// label the wide one.
    	if ( btntext.length() == 2) {
    	   	btnLeft.setImg(R.drawable.titlebuttonleft2);
    	} else {
    		if ( btntext.equals("Back") ) {
        		btnLeft.setImg(R.drawable.titlebuttonleft3);
    		} else {
    	       	btnLeft.setImg(R.drawable.titlebuttonleft4);
    		}
    	}
    }
	
	public void setLeftBtnText(String btntext, String btntype){
		btnLeft.setText(btntext, 16, -1);
    	// The type string picks the side: "<" selects a left pointing image, anything else a right
    	// pointing one, each in the width matching the label length.
    	if ( btntext.length() == 2) {
    		if ( btntype.equals("<") ) {
    	   	btnLeft.setImg(R.drawable.titlebuttonleft2);
    		} else 
    			btnLeft.setImg(R.drawable.titlebuttonright2);
    	} else {
    		if ( btntype.equals("<") ) {
       	       	btnLeft.setImg(R.drawable.titlebuttonleft4);
    		} else {
       	       	btnLeft.setImg(R.drawable.titlebuttonright4);
    		}
    	}
    }
	
	public void setRightBtnText(String btntext){
		btnRight.setText(btntext, 16, -1);
		if ( btntext.length() == 2) {
			btnRight.setImg(R.drawable.titlebuttonright2);
			btnRight.setApadding(265, 0, 5, 0);
		} else {
			btnRight.setImg(R.drawable.titlebuttonright4);
			// The wider image needs the button moved left.
			btnRight.setApadding(235, 0, 5, 0);
		}
	}
	public void setRightBtnOnClickListener(View.OnClickListener listener){
    	btnRight.setBtnOnClickListener(listener);    	
    }

	
	private View.OnClickListener left = new View.OnClickListener(){
		 public void onClick(View v) {
			 // Closes only this activity; the back key cannot, because ActivityEx consumes it.
			 finish();
		 }
	};

    

	
}
