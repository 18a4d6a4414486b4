/*
 * Shows a title and one information text side by side in an inner layout. The title width is 90 or
 * 84 pixels, depending on whether the language resource equals "1". setInfo sets both texts, and
 * setVisibility hides the inner layout while collapsing the padding.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPdisRadioGroup extends LinearLayout {		
	private TextView tvTitle;
	/**
	 * Public, so callers can change the information text directly without going through setInfo.
	 */
	public TextView rgInfo;
	/**
	 * Title width in pixels; it is fixed once by the constructor's language branch and used only
	 * when tvTitle is added.
	 */
	private int ititle = 0;
	private LinearLayout mainlayout;
	
	public CMPdisRadioGroup(Context context) {
		super(context);		
		
		this.setPadding(10, 0, 10, 5);
		this.setOrientation(LinearLayout.VERTICAL);
		
		mainlayout	 	= 	new LinearLayout(context);
		tvTitle		 	= 	new TextView (context);
		rgInfo		 	= 	new TextView (context);		
		
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);		
		mainlayout.setBackgroundResource(R.drawable.searchd_bg2);
						
		if (getContext().getString(R.string.language).equals("1")){
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setTextSize(13);
			tvTitle.setPadding(0, 0, 0, 5);
			rgInfo.setTextSize(13);
			ititle = 90;
			rgInfo.setPadding(23, 0, 0, 5);
		} else {
			tvTitle.setTextSize(16);
			tvTitle.setPadding(20, 0, 0, 5);
			ititle = 84;
			rgInfo.setPadding(20, 0, 0, 5);
		}
				
		tvTitle.setTextColor(Color.DKGRAY);
		rgInfo.setTextColor(Color.BLACK);
		
		mainlayout.addView(tvTitle, new LayoutParams(ititle, LayoutParams.WRAP_CONTENT));
		mainlayout.addView(rgInfo);
		
		addView(mainlayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	public void setInfo(String station, String go){
		tvTitle.setText(station);	
		rgInfo.setText(go);
	}	
		
	/**
	 * GONE zeroes padding and hides mainlayout; any other value restores padding of 10, 0, 10, 5.
	 */
	public void setVisibility(int visi){
		if(visi == GONE)
			this.setPadding(0, 0, 0, 0);
		else
			this.setPadding(10, 0, 10, 5);
		mainlayout.setVisibility(visi);
	}
}
