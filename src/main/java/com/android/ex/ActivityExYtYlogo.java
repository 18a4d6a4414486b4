package com.android.ex;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.ui.CMPlogoTitleBar;
import com.android.ui.CMPtitleButton;
import com.android.util.FieldRegular;
import com.ecom.thsrc.R;

import java.util.Calendar;

public abstract class ActivityExYtYlogo extends ActivityEx {
	
	public String mNowDateTime = "";		
	public String m1HourDateTime = "";	
	public int mDayOfWeek = 0;			
	
	public int iDisplayHeight = 0;		
	public int iDisplayWidth = 0;    		

	protected Calendar cal = Calendar.getInstance();
	
	public CMPlogoTitleBar tb;

	public CMPtitleButton btnLeft;
	public CMPtitleButton btnRight;
	
	public LinearLayout linearlayout;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		iDisplayHeight = dm.heightPixels;
		iDisplayWidth = dm.widthPixels;
		mNowDateTime = FieldRegular.formatDate(cal, 6);
		cal.add(Calendar.HOUR, 1);
		m1HourDateTime = FieldRegular.formatDate(cal, 6);
		mDayOfWeek = cal.get(7);
		
		tb = new CMPlogoTitleBar(this);
		linearlayout = new LinearLayout(this);
		
		tb.setBarResource(R.drawable.header_bg);
		linearlayout.setOrientation(LinearLayout.VERTICAL);		
		linearlayout.setBackgroundResource(R.drawable.backgroundbody);
		
		btnLeft = new CMPtitleButton(this);
		btnLeft.setApadding(5, 0, 10, 0);
		btnRight = new CMPtitleButton(this);
		btnRight.setApadding(265, 0, 5, 0);
		
		btnLeft.setBtnOnClickListener(left);
		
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
	}
	
	public void setTitle(String title, int size, int color) {
		tb.setText(title, size, color);
	}
	
	public void setBarColor(int color){
		tb.setBarColor(color);
	}
	
	public void setBarResource(int res){
		tb.setBarResource(res);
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
	
	public void setRightBtnText(String text) {
		btnRight.setText(text, 16, Color.WHITE);
		if (text.length() == 2) {
			btnRight.setImg(R.drawable.titlebuttonright2);
			btnRight.setApadding(265, 0, 5, 0);
		}
		else {
			btnRight.setImg(R.drawable.titlebuttonright4);
			btnRight.setApadding(235, 0, 5, 0);
		}
	}
	
	public void setLeftBtnOnClickListener(android.view.View.OnClickListener onClickListener) {
		btnLeft.setBtnOnClickListener(onClickListener);
	}

	public void setRightBtnOnClickListener(android.view.View.OnClickListener onClickListener) {
		btnRight.setBtnOnClickListener(onClickListener);
	}
	
    private View.OnClickListener left = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
    };    
}
