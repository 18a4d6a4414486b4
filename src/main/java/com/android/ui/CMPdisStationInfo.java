/*
 * Shows a title followed by an origin label, an arrow image and a destination label in one
 * horizontal row. The language resource decides text sizes, paddings and the title width, 90 or 84
 * pixels. setInfo fills all three texts, while setSelectInfo changes only the two stations and
 * keeps the title. setId and getId work on the inner layout.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPdisStationInfo extends LinearLayout {
	
	private TextView tvTitle;
	private TextView tvGo;		
	private ImageView ivTo;		
	private TextView tvTo;
	
	public LinearLayout mainlayout;
	
	/**
	 * Title column width in pixels, set by the language branch and read once when tvTitle is
	 * added.
	 */
	private int ititle = 0;
	
	public CMPdisStationInfo(Context context) {
		super(context);
		
		this.setPadding(10, 0, 10, 5);
		this.setOrientation(LinearLayout.VERTICAL);
		
		mainlayout	 	= 	new LinearLayout(context);
		tvTitle		 	= 	new TextView (context);
		
		tvGo		 	= 	new TextView (context);		
		ivTo			= 	new ImageView (context);
		tvTo		 	= 	new TextView (context);
		
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);		
		mainlayout.setBackgroundResource(R.drawable.searchd_bg2);
						
		if (getContext().getString(R.string.language).equals("1")){
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setTextSize(13);
			tvGo.setTextSize(13);
			tvTo.setTextSize(13);
			tvTitle.setPadding(0, 0, 0, 5);
			tvGo.setPadding(23, 0, 12, 5);
			tvTo.setPadding(12, 0, 0, 5);
			
			
			ititle = 90;
		} else {
			tvTitle.setTextSize(16);
			tvTitle.setPadding(20, 0, 0, 5);
			tvGo.setPadding(20, 0, 23, 5);
			tvTo.setPadding(23, 0, 0, 5);
			
			
			ititle = 84;
		}
				
		tvTitle.setTextColor(Color.DKGRAY);
		tvGo.setTextColor(Color.BLACK);
		tvTo.setTextColor(Color.BLACK);
		
		// The arrow image is set once here; none of the methods below change it.
		ivTo.setImageResource(R.drawable.to);
		
		mainlayout.addView(tvTitle, new LayoutParams(ititle, LayoutParams.WRAP_CONTENT));
		mainlayout.addView(tvGo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mainlayout.addView(ivTo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// FILL_PARENT gives the destination label all the width left after the title, origin and
		// arrow.
		mainlayout.addView(tvTo, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		addView(mainlayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
		
	public void setInfo(String title, String go, String to){
		tvTitle.setText(title);	
		tvGo.setText(go);
		tvTo.setText(to);
	}	
	
	public void setSelectInfo(String go, String to){
		tvGo.setText(go);
		tvTo.setText(to);
	}
	
	public void setId (int id){
		mainlayout.setId(id);
	}
	
	public int getId (){
		return mainlayout.getId();
	}		
}
