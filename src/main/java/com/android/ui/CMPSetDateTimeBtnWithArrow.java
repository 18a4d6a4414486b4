/*
 * Builds a single-row date and time field: a fixed-width dark grey title on the left and a centred
 * pair of black date and time texts, all on a drawable background. The constructor fixes the title
 * size, the paddings and the title width from the language string resource. Callers then fill the
 * texts with setInfo or setSelectInfo and read them back with getDate and getTime. Visibility and
 * id calls go to the inner mainlayout, not to this outer view.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPSetDateTimeBtnWithArrow extends LinearLayout{
	private TextView tvTitle;
	private TextView tvDate;
	private TextView tvTime;
	public  LinearLayout mainlayout;
	private LinearLayout centerlayout;
	private int ititle = 0;
	public CMPSetDateTimeBtnWithArrow(Context context) {
		super(context);
		setPadding(0, 0, 0, 0);
		mainlayout = new LinearLayout(context);
		centerlayout = new LinearLayout(context);
		tvTitle = new TextView(context);
		tvDate = new TextView(context);
		tvTime = new TextView(context);
		mainlayout.setBackgroundResource(R.drawable.search_bg2);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		centerlayout.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(Color.DKGRAY);
		// When the language string equals "1" the title is centred, 13 sp and 92 px wide; any
		// other value gives 16 sp and 84 px.
		if(this.getContext().getString(R.string.language).equals("1")){
			centerlayout.setPadding(0, 0, 10, 0);
			tvTitle.setGravity(android.view.Gravity.CENTER);
			tvTitle.setTextSize(13);
			tvTitle.setPadding(13, 0, 0, 5);
			tvDate.setPadding(0, 0, 0, 5);
			tvTime.setPadding(10, 0, 0, 5);
			ititle =92 ;
		}
		else{
			tvTitle.setTextSize(16);
			tvTitle.setPadding(20, 0, 0, 5);
			tvDate.setPadding(20, 0, 10, 5);
			tvTime.setPadding(10, 0, 0, 5);
			ititle =84 ;
		}
		tvDate.setTextColor(Color.BLACK);
		tvTime.setTextColor(Color.BLACK);
		centerlayout.addView(tvDate);
		centerlayout.addView(tvTime);
		mainlayout.addView(tvTitle,new LinearLayout.LayoutParams(ititle,LayoutParams.WRAP_CONTENT));
		mainlayout.addView(centerlayout);
		addView(mainlayout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}
	public void setCorners(int i){
		if(i==0)
			mainlayout.setBackgroundResource(R.layout.iphonerecwhitebg);
		else
			mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
	}
	/**
	 * Sets the outer view's own padding; a later setVisibility call resets it to zero.
	 */
	public void setMainPadding(int Left, int Top, int Right, int Bottom){
		this.setPadding(Left, Top, Right, Bottom);
	}
	public void setInfo(String title,String date, String time){
		tvTitle.setText(title);
		tvDate.setText(date);
		// Only a date containing "Please" is set to 16 sp here; any other text keeps its current
		// size, which is 16 sp if setSelectInfo ran earlier.
		if(date.indexOf("Please")!=-1)
		tvDate.setTextSize(16);
		tvTime.setText(time);
	}
	public void setSelectInfo(String date, String time){
		tvDate.setText(date);
		tvDate.setTextSize(16);
		tvTime.setText(time);
	}
	public String getDate(){
		return tvDate.getText().toString();
	}
	public String getTime(){
		return tvTime.getText().toString();
	}
	public void setCenterLayoutParams(int w){
		centerlayout.setLayoutParams(new LinearLayout.LayoutParams(w,LayoutParams.WRAP_CONTENT));
	}
	/**
	 * Does not call the superclass, so only mainlayout is shown or hidden while this view keeps
	 * its own visibility; both branches leave zero padding.
	 */
	public void setVisibility(int visibility){
		if(visibility == View.GONE)	{
			setPadding(0, 0, 0, 0);
		}
		else
			setPadding(0, 0, 0, 0);
		mainlayout.setVisibility(visibility);
	}
	public void setId(int id){
		mainlayout.setId(id);	
	}
	public int getId(){
		return mainlayout.getId();
	}
}
