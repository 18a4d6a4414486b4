/*
 * Builds one row of a timetable list. It is a 40-pixel-high bar showing a train number, a peak or
 * off-peak icon, and a departure time, arrow and arrival time, followed by a thin divider and an
 * arrow area that fills the rest. Callers fill it through setInfo and setIvPeakOffpeakType and
 * choose the background with setCorners. The id and the touch listener are both placed on
 * mainlayout, so a touch handler that receives mainlayout sees the id given to setId.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPtimeTableResult extends LinearLayout {

	public LinearLayout mainlayout;
	private LinearLayout centerlayout;
	private LinearLayout ivArrowlayout;
	private TextView tvTrainNo;
	private ImageView ivPeakOffpeakType;
	private TextView tvGoTime;
	private ImageView ivTo;
	private TextView tvToTime;
	private ImageView ivArrow;

	public CMPtimeTableResult(Context context) {

		super(context);

		setPadding(10,0,10,5);

		mainlayout = new LinearLayout(context);
		centerlayout=new LinearLayout(context);
		ivArrowlayout=new LinearLayout(context);
		tvTrainNo = new TextView(context);
		ivPeakOffpeakType = new ImageView(context);
		tvGoTime = new TextView(context);
		ivTo = new ImageView(context);
		tvToTime = new TextView(context);
		TextView divider =new TextView(context);
		ivArrow=new ImageView(context);

		mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		centerlayout.setGravity(Gravity.CENTER);
		ivArrowlayout.setGravity(Gravity.CENTER);

		tvTrainNo.setGravity(Gravity.CENTER);
		tvTrainNo.setTextColor(Color.DKGRAY);	
		tvTrainNo.setTextSize(16);

		ivPeakOffpeakType.setPadding(10, 0, 0, 0);
		tvGoTime.setPadding(0, 0, 15, 0);
		tvToTime.setPadding(15, 0, 0, 0);
		tvGoTime.setTextColor(Color.BLACK);
		ivTo.setImageResource(R.drawable.to);
		tvToTime.setTextColor(Color.BLACK);
		divider.setWidth(1);

		centerlayout.addView(tvGoTime);
		centerlayout.addView(ivTo);
		centerlayout.addView(tvToTime);

		ivArrowlayout.addView(ivArrow);

		// The train number and icon columns have fixed widths of 40 and 35 pixels, so rows stacked
		// in a list line up.
		mainlayout.addView(tvTrainNo, new LinearLayout.LayoutParams(40,LinearLayout.LayoutParams.WRAP_CONTENT));
		mainlayout.addView(ivPeakOffpeakType, new LinearLayout.LayoutParams(35,LinearLayout.LayoutParams.WRAP_CONTENT));
		mainlayout.addView(centerlayout);
		// The divider is 1 pixel wide and stretches to the full height of the bar.
		mainlayout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT));
		mainlayout.addView(ivArrowlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		addView(mainlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,40));
	}

	public void setCorners(int corners)
	{
		// corners 0 selects iphonerecwhitebg; any other value restores the iphonewhitebg
		// background set in the constructor.
		if(corners==0){
			mainlayout.setBackgroundResource(R.layout.iphonerecwhitebg);
		}else{
			mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
		}
	}

	public void setInfo(String trainno,String gotime,String totime)
	{
		tvTrainNo.setText(trainno);
		tvGoTime.setText(gotime);
		tvToTime.setText(totime);
	}

	public void setIvPeakOffpeakType(int has)
	{
		// has is a drawable resource id, not a flag.
		ivPeakOffpeakType.setImageResource(has);
	}

	public void setCenterLayoutParams(int layoutParamWidth)
	{
		// Replaces the center block's params with a fixed width, which moves the divider and arrow
		// area that follow it.
		centerlayout.setLayoutParams(new LinearLayout.LayoutParams(layoutParamWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setId(int id)
	{
		mainlayout.setId(id);
	}
	@Override
	public int getId()
	{
		return mainlayout.getId();
	}
	public void setmainlayoutOnTouchListener(View.OnTouchListener btntouch) {
		mainlayout.setOnTouchListener(btntouch);
	}


}
