/*
 * Abstract base screen that lays out a full-size vertical background layout with a single image
 * button over it. It also records the screen size and the formatted current time for subclasses.
 */
package com.android.ex;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.ui.CMPdownButton;
import com.android.util.FieldRegular;
import com.ecom.thsrc.R;

import java.util.Calendar;

public abstract class ActivityExYb extends ActivityEx{
	public LinearLayout linearlayout;
	public String mNowDateTime = "";
	public CMPdownButton btnok;

	public int iDisplayHeight = 0;
	public int iDisplayWidth = 0;
	private Calendar cal = Calendar.getInstance();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		//==   取得螢幕寬高
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The height subclasses see is the screen height less 125 pixels, so an 800 pixel display
		// gives 675.
		iDisplayHeight = dm.heightPixels - 125;
		iDisplayWidth = dm.widthPixels;
		//==
		
		
		//==   目前時間
		mNowDateTime = FieldRegular.formatDate(cal, 6);
		//==
		
		
		//==   全Class共用 - Layout設定
		linearlayout = new LinearLayout(this);        
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.setBackgroundResource(R.drawable.backgroundbody);
		//==
		

        //==   全Class共用 - BtnDown
		btnok = new CMPdownButton(this);
		btnok.setImg(R.drawable.button);
        //==
		
		
		addContentView(linearlayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));   
		// Added after the layout, so the button view sits over it; both fill the window.
		addContentView(btnok , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));  

	}

	
}
