/*
 * Base for screens with a two-line title bar and left and right title buttons. onCreate builds
 * them, records the screen size and creation time, and wires the left button to close the screen.
 * The setters only change the title text and the buttons, so they need onCreate to have run first.
 */
package com.android.ex;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.ui.CMPtitleButton;
import com.android.ui.CMPtitleRightButton;
import com.android.ui.CMPtitleTwoBar;
import com.android.util.FieldRegular;
import com.ecom.thsrc.R;

import java.util.Calendar;

public abstract class ActivityExYtt extends ActivityEx {
	public String mNowDateTime="";
	
	public int iDisplayHeight=0;
	public int iDisplayWidth=0;
	/**
	 * Read once in onCreate to fill mNowDateTime and not touched afterwards.
	 */
	private Calendar cal = Calendar.getInstance();
	
	private CMPtitleTwoBar titleBar;
	public CMPtitleButton btnLeft;
	public CMPtitleRightButton btnRight;
	
	public LinearLayout linearlayout;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm=new  DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	iDisplayHeight=dm.heightPixels;
    	iDisplayWidth=dm.widthPixels;
		mNowDateTime = FieldRegular.formatDate(cal,
				6);
		
		titleBar=new CMPtitleTwoBar(this);
		linearlayout=new LinearLayout(this);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.setBackgroundResource(R.drawable.backgroundbody);

		btnLeft=new CMPtitleButton(this);
		btnLeft.setApadding(5, 0, 10, 0);
		btnRight=new CMPtitleRightButton(this);
		// Both buttons are added as their own full-width content views laid over the title row
		// rather than inside it, so these paddings place them.
		btnRight.setApadding(265, 0, 5, 0);
		
		btnLeft.setBtnOnClickListener(left);
		
		linearlayout.addView(titleBar, new ViewGroup.LayoutParams(-1,-2));
		addContentView(linearlayout, new ViewGroup.LayoutParams(-1, -1));
		addContentView(btnLeft, new ViewGroup.LayoutParams(-1, -2));
		addContentView(btnRight, new ViewGroup.LayoutParams(-1, -2));
		
	}
	
	public void setMainTitle(String NewTitle,int Fontsize, int FontColor) {
		   titleBar.setText1(NewTitle,Fontsize,FontColor);
	}
	public void setSubTitle(String NewTitle,int Fontsize, int FontColor) {
		   titleBar.setText2(NewTitle,Fontsize,FontColor);
	}
	public void setSubTitleVisibility(int iVisibility) {
		titleBar.setSubTitleVisibility(iVisibility);
	}
	
	public void setBtnStatus(boolean LeftStatus,boolean RightStatus) {
		// Only hides: passing true leaves the current visibility as it is, so this method never
		// shows a hidden button again.
		if(!LeftStatus)btnLeft.setVisibility(View.GONE);
		if(!RightStatus)btnRight.setVisibility(View.GONE);
	}
	
	public void setLeftBtnText(String NewText) {
		   btnLeft.setText(NewText, 16, Color.WHITE);
		   // The background is picked from the text. Two characters use titlebuttonleft2; exactly
		   // "Back" uses titlebuttonleft3 (its length is 4, so it passes the first test); anything
		   // else uses titlebuttonleft4.
		   if(NewText.length()==2)
			   btnLeft.setImg(R.drawable.titlebuttonleft2);
		   else if(NewText.equals("Back"))
			   btnLeft.setImg(R.drawable.titlebuttonleft3);
		   else
			   btnLeft.setImg(R.drawable.titlebuttonleft4);
	}
	
	public void setRightBtnText(String NewText) {
		   btnRight.setText(NewText, 16, Color.WHITE);
		   // Same rule without the Back case: two characters give titlebuttonright2, and any other
		   // length gives titlebuttonright4.
		   if(NewText.length()==2)
			   btnRight.setImg(R.drawable.titlebuttonright2);
		   else
			   btnRight.setImg(R.drawable.titlebuttonright4);
	}
	
	// Left title button closes the current screen
	private View.OnClickListener left=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}};
		
}
