/*
 * Abstract base screen with a plain title bar, like the logo variant but also recording device
 * facts. The API level, brand and device code set isAndroid4 for two API level and brand pairs
 * whose device code is in a fixed list, and isS4 for one brand and device pair. onCreate then
 * records the current time and the time one hour on, stacks the title bar in a vertical layout and
 * overlays a left and a right button. The setters act on views made in onCreate and must follow
 * super.onCreate.
 */
package com.android.ex;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.ui.CMPtitleBar;
import com.android.ui.CMPtitleButton;
import com.android.ui.CMPtitleRightButton;
import com.android.util.FieldRegular;
import com.ecom.thsrc.R;

import java.util.Calendar;

public abstract class ActivityExYt extends ActivityEx{
	public LinearLayout linearlayout;
	public String mNowDateTime = "";
	public String m1HourDateTime = "";
	public int mDayOfWeek = 0;
	public CMPtitleButton btnLeft;
	public CMPtitleRightButton btnRight;
	private CMPtitleBar titleBar;
	public int iDisplayHeight = 0;
	public int iDisplayWidth = 0;
	public int iApi = 0;
	public String Brand ="";
	public String Device ="";
	public boolean isAndroid4 = false;
	public boolean isS4 = false;
	/**
	 * Advanced one hour in onCreate and left there for subclasses.
	 */
	protected Calendar cal = Calendar.getInstance();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//==   取得螢幕寬高
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        iApi = Build.VERSION.SDK_INT;
        Brand = Build.BRAND;
        Device = Build.DEVICE;
        // API level 15 counts only for one brand and API level 16 only for another; both also
        // require getModel to accept the device code.
        if (iApi == 15 && Brand.equals("SEMC")  && getModel(Device) ) {
        	isAndroid4 = true;
		}
        if (iApi == 16 && Brand.equals("lge")  && getModel(Device) ) {
        	isAndroid4 = true;
		}
        // Unlike isAndroid4, this check ignores the API level.
        if (Brand.equals("samsung") && Device.equals("ja3g")) {
        	isS4 = true;
        }
		iDisplayHeight = dm.heightPixels;
		iDisplayWidth = dm.widthPixels;
		//==

		
		//==   目前時間
		mNowDateTime = FieldRegular.formatDate(cal, 6);
		cal.add(Calendar.HOUR, 1);
		m1HourDateTime = FieldRegular.formatDate(cal, 6);
		// Taken after the shift, so within the last hour before midnight it is the next day's
		// weekday.
		mDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		//==
		
        //==   全Class共用 - TitleBar
		titleBar = new CMPtitleBar(this);
        //==
		
		
		//==   全Class共用 - Layout設定
		linearlayout = new LinearLayout(this);        
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.setBackgroundResource(R.drawable.backgroundbody);
		//==
		

        //==   全Class共用 - Btn
		btnLeft = new CMPtitleButton(this);
        btnLeft.setApadding(5, 0, 10, 0);
		btnRight = new CMPtitleRightButton(this);
		btnRight.setApadding(265, 0, 5, 0);
		//==
		
		

        
        //==   BackBtn Left - OnClickListener
    	btnLeft.setBtnOnClickListener(left);
        //==
		
		
		linearlayout.addView(titleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addContentView(linearlayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));   
		// The buttons are overlaid as wrap height content views at the top of the window, over the
		// title bar held in linearlayout.
		addContentView(btnLeft , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));   	
		addContentView(btnRight , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));   
		
	}
	
	private boolean getModel(String model) {
		// Exact, case sensitive match against seven device codes; any other code, including an
		// empty one, returns false.
		if( model.equals("LT15i") 
				|| model.equals("ST17i") 
				|| model.equals("ST18i") 
				|| model.equals("LT18i") 
				|| model.equals("MT11i") 
				|| model.equals("vee5ds") 
				|| model.equals("vee7e")) {
			return true ;
		}
		return false ;
	}
	
	public void setTitle(String titlestring, int size, int color){    	
    	titleBar.setText(titlestring, size, color);
    }

	/**
	 * Makes the title bar focusable in touch mode too, so the focus request succeeds on a touch
	 * screen and can take focus from other views.
	 */
	public void setFocus(){
    	titleBar.setFocusable(true);
    	titleBar.setFocusableInTouchMode(true);
    	titleBar.requestFocus();
    }
    public void setBarColor(int colorid)
    {
    	titleBar.setBarColor(colorid);
    }
    
    public void setBtnStatus(boolean LeftStatus , boolean RightStatus)
    {
		// Only hides; passing true does not bring back a hidden button.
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
    	// Two characters take the narrow image, Back the middle one, and anything else the wide
    	// one.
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
    	// With a type other than "<" and a label that is not two characters, Back takes the narrow
    	// right image, Cancel the middle one and other labels the wide one.
    	if ( btntext.length() == 2) {
    		if ( btntype.equals("<") ) {
    	   	btnLeft.setImg(R.drawable.titlebuttonleft2);
    		} else 
    			btnLeft.setImg(R.drawable.titlebuttonright2);
    	} else {
    		if ( btntype.equals("<") ) {
       	       	btnLeft.setImg(R.drawable.titlebuttonleft4);
    		} else {
    			if ( btntext.equals("Back") ) {
           	       	btnLeft.setImg(R.drawable.titlebuttonright2);
    			} else if ( btntext.equals("Cancel") ) {
           	       	btnLeft.setImg(R.drawable.titlebuttonright3);
    			} else {
           	       	btnLeft.setImg(R.drawable.titlebuttonright4);
    			}
    		}
    	}
    }
	
	public void setRightBtnText(String btntext){
		btnRight.setText(btntext, 16, -1);
		if ( btntext.length() == 2) {
			btnRight.setImg(R.drawable.titlebuttonright2);
			btnRight.setApadding(265, 0, 5, 0);
		} else {
			// "Edit" and "Done" use the short image even at four characters, and the 265
			// padding.
			if(btntext.equals("Edit")||btntext.equals("Done"))
			{
				btnRight.setImg(R.drawable.titlebuttonright2);
				btnRight.setApadding(265, 0, 5, 0);
			}else
			{
				btnRight.setImg(R.drawable.titlebuttonright4);
				btnRight.setApadding(235, 0, 5, 0);
			}
		}
	}
	public void setRightBtnOnClickListener(View.OnClickListener listener){
    	btnRight.setBtnOnClickListener(listener);    	
    }

	
	/**
	 * Closes this activity alone, since the back key is consumed in ActivityEx.
	 */
	private View.OnClickListener left = new View.OnClickListener(){
		 public void onClick(View v) {
			 finish();
		 }
	};

    

	
}
