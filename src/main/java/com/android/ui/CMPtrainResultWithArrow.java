/*
 * Builds a list row 40 pixels high showing, from left to right: a train number, a peak or off-peak
 * icon, departure time, a "to" icon, arrival time, a thin divider and a trailing arrow icon.
 * Everything sits in mainlayout, a horizontal LinearLayout added to this view at full width.
 * Callers fill the row with setInfo and setIvPeakOffpeakType and pick its background with
 * setCorners. The id and touch listener are routed to mainlayout.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPtrainResultWithArrow extends LinearLayout {

	public LinearLayout mainlayout;
	private LinearLayout ivPeakOfflayout;
	private LinearLayout centerlayout;
	private LinearLayout ivArrowlayout;
	
	private TextView tvTrainNo;
	private ImageView ivPeakOffpeakType;
	private TextView tvGoTime;
	private ImageView ivTo;
	private TextView tvToTime;
	private ImageView ivArrow;
	
	public CMPtrainResultWithArrow(Context context) {
		super(context);
		this.setPadding(10, 0, 10, 5);
		
		mainlayout = new LinearLayout(context);
		ivPeakOfflayout = new LinearLayout(context);
		centerlayout = new LinearLayout(context);
		ivArrowlayout = new LinearLayout(context);
		
		tvTrainNo = new TextView(context);
		ivPeakOffpeakType = new ImageView(context);
		tvGoTime = new TextView(context);
		ivTo = new ImageView(context);
		tvToTime = new TextView(context);
		// Local view used only as a vertical divider: 1 pixel wide, light grey, and given
		// fill-parent height when added below so it spans the row.
		TextView hr2 = new TextView(context);
		ivArrow = new ImageView(context);
		
		mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		
		ivPeakOfflayout.setGravity(Gravity.CENTER);
		
		centerlayout.setGravity(Gravity.CENTER);
		ivArrowlayout.setGravity(Gravity.CENTER);
		tvTrainNo.setGravity(Gravity.CENTER);
		tvTrainNo.setTextColor(Color.DKGRAY);
		tvTrainNo.setTextSize(16);
		
		ivPeakOffpeakType.setPadding(10, 0, 0, 0);
		
		tvGoTime.setPadding(0, 0, 15, 0); 
		tvToTime.setPadding(15, 0, 0, 0);
		tvGoTime.setTextColor(Color.BLACK);
		tvToTime.setTextColor(Color.BLACK);
		ivTo.setImageResource(R.drawable.to);
		ivArrow.setImageResource(R.drawable.icon2);
		hr2.setBackgroundColor(Color.LTGRAY);
		hr2.setWidth(1);
		ivPeakOfflayout.addView(ivPeakOffpeakType);
		centerlayout.addView(tvGoTime);
		centerlayout.addView(ivTo);
		centerlayout.addView(tvToTime);
		ivArrowlayout.addView(ivArrow);
		// Children are laid out left to right in add order: two 40-pixel cells for the number and
		// icon, the centre times at natural width, the divider, then the arrow cell taking the
		// remaining width.
		mainlayout.addView(tvTrainNo,new LinearLayout.LayoutParams(40,LayoutParams.WRAP_CONTENT));
		mainlayout.addView(ivPeakOfflayout,new LinearLayout.LayoutParams(40,LayoutParams.WRAP_CONTENT));
		mainlayout.addView(centerlayout);
		mainlayout.addView(hr2,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
		mainlayout.addView(ivArrowlayout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		this.addView(mainlayout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,40));
	}
    public void setCorners(int position){
    	// Position 0 selects iphonerecwhitebg; any other value selects iphonewhitebg, the
    	// constructor's background.
    	if(position==0){
    		mainlayout.setBackgroundResource(R.layout.iphonerecwhitebg);	
        }else{
        	mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
        }
    }
	
	public void setInfo(String trainno,String gotime,String totime){
		tvTrainNo.setText(trainno);
		tvGoTime.setText(gotime);
		tvToTime.setText(totime);
	}
	public void setIvPeakOffpeakType(int resid){
		ivPeakOffpeakType.setImageResource(resid);
	}
	/**
	 * Replaces the centre block's params with a fixed width and wrapped height. Rows given the
	 * same width therefore place their divider and arrow at the same x position.
	 */
	public void setCenterLayoutParams(int layoutwidth){
		centerlayout.setLayoutParams(new LinearLayout.LayoutParams(layoutwidth,LayoutParams.WRAP_CONTENT));
	}
	 public void setId(int id) {
			mainlayout.setId(id);
		}
		public int getId() {
			return mainlayout.getId();
		}
	public void setmainlayoutOnTouchListener(OnTouchListener mytouch){
		mainlayout.setOnTouchListener(mytouch);
	}
}
