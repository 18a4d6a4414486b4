/*
 * Builds a labelled single-value field: a 116 px dark grey title and a centre layout holding one
 * black time text, over a drawable background. The constructor fixes the sizes and paddings.
 * setInfo sets both texts and setSelectInfo only the time. The background can be replaced by
 * setCorners or setLayoutBackgroundResource, and ids live on mainlayout.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPSetWarningTimeBtnWithArrow extends LinearLayout{
	private TextView tvTitle;
	private TextView tvTime;
	public  LinearLayout mainlayout;
	private LinearLayout centerlayout;
	private int ititle = 0;
	public CMPSetWarningTimeBtnWithArrow(Context context) {
		super(context);
		setPadding(0, 0, 0, 2);
		mainlayout = new LinearLayout(context);
		centerlayout = new LinearLayout(context);
		tvTitle = new TextView(context);
		tvTime = new TextView(context);
		mainlayout.setBackgroundResource(R.drawable.search_bg3);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		centerlayout.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(Color.DKGRAY);
		// Both branches below set the size again, so the title ends at 14 sp when the language
		// string is "1" and at 16 sp otherwise.
		tvTitle.setTextSize(16);
		if(this.getContext().getString(R.string.language).equals("1")){
			tvTitle.setTextSize(14);
			tvTitle.setPadding(15, 0, 0, 5);
			ititle =116 ;
		}
		else{
			tvTitle.setTextSize(16);
			tvTitle.setPadding(20, 0, 0, 5);
			ititle = 116;
		}
		// These paddings apply to both languages: 5 px under the centre layout and 20 px to the
		// left of the time text.
		centerlayout.setPadding(0, 0, 0, 5);
		tvTime.setPadding(20, 0, 0, 0);
		tvTime.setTextColor(Color.BLACK);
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
	public void setInfo(String title,String time){
		tvTitle.setText(title);
		tvTime.setText(time);
	}
	public void setSelectInfo(String time){
		tvTime.setText(time);
	}
	/**
	 * Swaps the centre layout's params for a width of w px and wrap-content height.
	 */
	public void setCenterLayoutParams(int w){
		centerlayout.setLayoutParams(new LinearLayout.LayoutParams(w,LayoutParams.WRAP_CONTENT));
	}
	public void setId(int id){
		mainlayout.setId(id);	
	}
	public int getId(){
		return mainlayout.getId();
	}
	/**
	 * Replaces whatever background the constructor or setCorners set; the last call wins.
	 */
	public void setLayoutBackgroundResource (int drawableresid){
		mainlayout.setBackgroundResource(drawableresid);
	}
}
