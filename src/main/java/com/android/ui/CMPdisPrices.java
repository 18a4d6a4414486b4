/*
 * Builds a four-row price table in which each row pairs a right-aligned title, a 1-pixel
 * light-grey divider and a value, all stacked vertically in mainlayout. setPrice fills the four
 * titles and four values in row order. setCorners and setMainlayoutBackgroundResource swap the
 * background, and setVisibility hides the rows while collapsing the outer padding. The language
 * string resource chooses title widths and paddings once, at construction.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPdisPrices extends LinearLayout {
	
	private TextView tvPassengerTitle;		
	private TextView tvPassenger;
	private TextView tvAmountTitle;		
	private TextView tvAmount;
	private TextView tvFeeTitle;		
	private TextView tvFee;
	private TextView tvRefundTitle;		
	private TextView tvRefund;
	
	/**
	 * Public inner container; background, id and visibility changes are applied here rather than
	 * to this outer view.
	 */
	public LinearLayout mainlayout;
	
	public CMPdisPrices(Context context) {
		super(context);
		
		this.setPadding(10, 0, 10, 5);
		
		mainlayout	 	= 	new LinearLayout(context);
			
		tvPassengerTitle 	= 	new TextView (context);	
		tvPassenger		 	= 	new TextView (context);
		tvAmountTitle 		= 	new TextView (context);	
		tvAmount		 	= 	new TextView (context);
		tvFeeTitle 			= 	new TextView (context);	
		tvFee		 		= 	new TextView (context);
		tvRefundTitle 		= 	new TextView (context);	
		tvRefund		 	= 	new TextView (context);
		
		// The rows go straight into a LinearLayout, not a TableLayout, so they share no column
		// widths; the fixed title widths set below are what line the dividers up across rows.
		TableRow tr1			=	new TableRow(context);
		TableRow tr2			=	new TableRow(context);
		TableRow tr3			=	new TableRow(context);
		TableRow tr4			=	new TableRow(context);
		
		mainlayout.setOrientation(LinearLayout.VERTICAL);
		
		mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		
		tvPassengerTitle.setTextColor(Color.BLACK);
		tvPassengerTitle.setGravity(Gravity.RIGHT);
		tvAmountTitle.setTextColor(Color.BLACK);
		tvAmountTitle.setGravity(Gravity.RIGHT);
		tvFeeTitle.setTextColor(Color.BLACK);
		tvFeeTitle.setGravity(Gravity.RIGHT);
		
		tvRefundTitle.setTextColor(Color.BLACK);
		tvRefundTitle.setGravity(Gravity.RIGHT);
				
		tvPassenger.setTextColor(Color.BLACK);
		tvAmount.setTextColor(Color.BLACK);
		tvFee.setTextColor(Color.BLACK);
		tvRefund.setTextColor(Color.BLACK);
		
		// Empty text views used only as vertical rules; their look comes from the background
		// colour and from the 1-pixel-wide layout params added later.
		TextView hr1=new TextView(context);
		hr1.setBackgroundColor(Color.LTGRAY);
		
		TextView hr2=new TextView(context);
		hr2.setBackgroundColor(Color.LTGRAY);
		
		TextView hr3=new TextView(context);
		hr3.setBackgroundColor(Color.LTGRAY);
		
		TextView hr4=new TextView(context);
		hr4.setBackgroundColor(Color.LTGRAY);
		
		// When language is "1", titles are 160 pixels wide with 10 of right padding and values get
		// 10 on the left; otherwise titles are 100 wide with 20 of right padding and values get 30
		// on the left.
		if (context.getString(R.string.language).equals("1")){
			tvPassengerTitle.setPadding(0, 0, 10, 0);
			tvAmountTitle.setPadding(0, 0, 10, 0);
			tvFeeTitle.setPadding(0, 0, 10, 0);
			tvRefundTitle.setPadding(0, 0, 10, 0);
			
			tvPassenger.setPadding(10, 10, 0, 10);
			tvAmount.setPadding(10, 10, 0, 10);
			tvFee.setPadding(10, 10, 0, 10);
			tvRefund.setPadding(10, 10, 0, 10);
			
			// -2 is WRAP_CONTENT, so each title is exactly 160 pixels wide and as tall as its
			// text.
			tr1.addView(tvPassengerTitle, new TableRow.LayoutParams(160, -2));
			tr2.addView(tvAmountTitle, new TableRow.LayoutParams(160, -2));
			tr3.addView(tvFeeTitle, new TableRow.LayoutParams(160, -2));
			tr4.addView(tvRefundTitle, new TableRow.LayoutParams(160, -2));
		} else {
			tvPassengerTitle.setPadding(0, 0, 20, 0);		
			tvAmountTitle.setPadding(0, 0, 20, 0);		
			tvFeeTitle.setPadding(0, 0, 20, 0);		
			tvRefundTitle.setPadding(0, 0, 20, 0);
			
			tvPassenger.setPadding(30, 10, 0, 10);
			tvAmount.setPadding(30, 10, 0, 10);
			tvFee.setPadding(30, 10, 0, 10);
			tvRefund.setPadding(30, 10, 0, 10);
			
			tr1.addView(tvPassengerTitle, new TableRow.LayoutParams(100, -2));
			tr2.addView(tvAmountTitle, new TableRow.LayoutParams(100, -2));
			tr3.addView(tvFeeTitle, new TableRow.LayoutParams(100, -2));
			tr4.addView(tvRefundTitle, new TableRow.LayoutParams(100, -2));
		}
		
		// Width 1 and height -1 (MATCH_PARENT) draw a one-pixel line spanning the full row height.
		tr1.addView(hr1, new TableRow.LayoutParams(1, -1));
		tr2.addView(hr2, new TableRow.LayoutParams(1, -1));
		tr3.addView(hr3, new TableRow.LayoutParams(1, -1));
		tr4.addView(hr4, new TableRow.LayoutParams(1, -1));		
		
		// Width -1 (MATCH_PARENT) lets the value take whatever row width remains after the title
		// and divider.
		tr1.addView(tvPassenger, new TableRow.LayoutParams(-1, -2));
		tr2.addView(tvAmount, new TableRow.LayoutParams(-1, -2));
		tr3.addView(tvFee, new TableRow.LayoutParams(-1, -2));
		tr4.addView(tvRefund, new TableRow.LayoutParams(-1, -2));
		
		mainlayout.addView(tr1, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainlayout.addView(tr2, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainlayout.addView(tr3, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainlayout.addView(tr4, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		addView(mainlayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * 0 selects one background and any other value selects the other; no further check is made on
	 * the argument.
	 */
	public void setCorners(int corners){
		if (corners==0){
			mainlayout.setBackgroundResource(R.layout.iphonerecgraybg);
		}else{
			mainlayout.setBackgroundResource(R.layout.iphonegraybg);
		}
	}
	
	public void setMainPadding(int l, int t, int r, int b){
		this.setPadding(l, t, r, b);
	}
	
	@Override
	public void setVisibility(int visibility){
		// GONE hides mainlayout and removes all padding so nothing of the view remains visible;
		// any other value restores the constructor's 10, 0, 10, 5.
		if (visibility == GONE)
			this.setPadding(0, 0, 0, 0);
		else
			this.setPadding(10, 0, 10, 5);
		mainlayout.setVisibility(visibility);
	}
	
	/**
	 * Arguments map by position: tit1 and amo1 go to the first row, through to tit4 and amo4 on
	 * the fourth row.
	 */
	public void setPrice(String tit1, String tit2, String tit3, String tit4, String amo1, String amo2, String amo3, String amo4){
		tvPassengerTitle.setText(tit1);	
		tvAmountTitle.setText(tit2);	
		tvFeeTitle.setText(tit3);	
		
		tvRefundTitle.setText(tit4);	
		
		tvPassenger.setText(amo1);
		tvAmount.setText(amo2);
		tvFee.setText(amo3);
		
		tvRefund.setText(amo4);
	}
	
	public void setId (int id){
		mainlayout.setId(id);
	}
	
	public int getId (){
		return mainlayout.getId();
	}
	
	public void setMainlayoutBackgroundResource(int resid){
		mainlayout.setBackgroundResource(resid);
	}
	
	/**
	 * The listener goes on this outer view, not mainlayout, so it also receives touches on the
	 * padding.
	 */
	public void setmainlayoutOnTouchListener(OnTouchListener btntouch){
		this.setOnTouchListener(btntouch);
	}
}
