/*
 * Stacks two gray bars vertically: an upper one with two text cells and a lower one with four,
 * each 20 pixels tall by default. Overloaded setText fills the upper bar from two strings or the
 * lower bar from four. setTrVis shows one bar and removes the other from layout based on a message
 * number. The background and height setters change only the upper bar.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class CMPunderMsgBar extends LinearLayout{

	public TableRow underTwoMsgBar,underFourMsgBar;
	public TextView tvMsg1,tvMsg2,tvMsg3,tvMsg4,tvMsg5,tvMsg6;
	
	public CMPunderMsgBar(Context context) {
		super(context);
		
		// Vertical orientation stacks the two bars instead of placing them side by side.
		this.setOrientation(VERTICAL);
		
		underTwoMsgBar = new TableRow(context);
		underTwoMsgBar.setGravity(Gravity.CENTER);
		underTwoMsgBar.setBackgroundColor(0xff444444);
		underTwoMsgBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 20));
		
		underFourMsgBar = new TableRow(context);
		underFourMsgBar.setGravity(Gravity.CENTER);
		underFourMsgBar.setBackgroundColor(0xff444444);
		underFourMsgBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 20));
		
		tvMsg1 = new TextView(context);
		tvMsg1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		tvMsg1.setPadding(0, 0, 0, 1);
		tvMsg2 = new TextView(context);
		tvMsg2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		tvMsg2.setPadding(0, 0, 0, 1);
		tvMsg3 = new TextView(context);
		tvMsg3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		tvMsg3.setPadding(0, 0, 0, 1);
		tvMsg4 = new TextView(context);
		tvMsg4.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		tvMsg4.setPadding(0, 0, 0, 1);
		tvMsg5 = new TextView(context);
		tvMsg5.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		tvMsg5.setPadding(0, 0, 0, 1);
		tvMsg6 = new TextView(context);
		tvMsg6.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		tvMsg6.setPadding(0, 0, 0, 1);
		
		// Cells 1 and 2 belong to the upper bar and cells 3 to 6 to the lower bar; the setters
		// rely on this split.
		underTwoMsgBar.addView(tvMsg1);
		underTwoMsgBar.addView(tvMsg2);
		
		underFourMsgBar.addView(tvMsg3);
		underFourMsgBar.addView(tvMsg4);
		underFourMsgBar.addView(tvMsg5);
		underFourMsgBar.addView(tvMsg6);
		
		this.addView(underTwoMsgBar);
		this.addView(underFourMsgBar);
	}
	
	/**
	 * Only the two-cell bar takes the drawable; the four-cell bar keeps its solid gray.
	 */
	public void setBarResource(int resid)
	{
		underTwoMsgBar.setBackgroundResource(resid);
	}
	
	/**
	 * Only the upper bar's height changes, in pixels.
	 */
	public void setBarHeight(int height)
	{
		underTwoMsgBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, height));
	}
	
	public void setText(String msg1,String msg2,int textSize,int color)
	{
		tvMsg1.setText(msg1);
		tvMsg1.setTextSize(textSize);
		tvMsg1.setTextColor(color);
		tvMsg2.setText(msg2);
		tvMsg2.setTextSize(textSize);
		tvMsg2.setTextColor(color);
	}
	
	/**
	 * The four arguments shift onto cells 3 to 6, so msg1 lands in tvMsg3 and msg4 in tvMsg6.
	 */
	public void setText(String msg1,String msg2,String msg3,String msg4,int textSize,int color)
	{
		tvMsg3.setText(msg1);
		tvMsg3.setTextSize(textSize);
		tvMsg3.setTextColor(color);
		tvMsg4.setText(msg2);
		tvMsg4.setTextSize(textSize);
		tvMsg4.setTextColor(color);
		tvMsg5.setText(msg3);
		tvMsg5.setTextSize(textSize);
		tvMsg5.setTextColor(color);
		tvMsg6.setText(msg4);
		tvMsg6.setTextSize(textSize);
		tvMsg6.setTextColor(color);
	}
	
	public void setColTwoWidth(int width)
	{
		// Cell height is fixed at 20 pixels to match the default bar height, and stays 20 even
		// after setBarHeight changes the bar.
		tvMsg1.setLayoutParams(new TableRow.LayoutParams(width, 20));
		tvMsg2.setLayoutParams(new TableRow.LayoutParams(width, 20));
	}
	
	public void setColFourWidth(int width)
	{
		tvMsg3.setLayoutParams(new TableRow.LayoutParams(width, 20));
		tvMsg4.setLayoutParams(new TableRow.LayoutParams(width, 20));
		tvMsg5.setLayoutParams(new TableRow.LayoutParams(width, 20));
		tvMsg6.setLayoutParams(new TableRow.LayoutParams(width, 20));
	}
	
	/**
	 * Applies to all six cells in both bars; overrides the layout's setGravity, which this method
	 * does not call.
	 */
	public void setGravity(int gravityMode)
	{
		tvMsg1.setGravity(gravityMode);
		tvMsg2.setGravity(gravityMode);
		tvMsg3.setGravity(gravityMode);
		tvMsg4.setGravity(gravityMode);
		tvMsg5.setGravity(gravityMode);
		tvMsg6.setGravity(gravityMode);
	}
	
	/**
	 * 0 is View.VISIBLE and 8 is View.GONE, so the hidden bar takes no space. Message numbers 0,
	 * 1, 2 and 15 show only the two-cell bar; any other number, for example 3, shows only the
	 * four-cell bar.
	 */
	public void setTrVis(int msgno)
	{
		if(msgno==0)
		{
			underTwoMsgBar.setVisibility(0);
			underFourMsgBar.setVisibility(8);
		}else if(msgno==15)
		{
			underTwoMsgBar.setVisibility(0);
			underFourMsgBar.setVisibility(8);
		}else if(msgno==1)
		{
			underTwoMsgBar.setVisibility(0);
			underFourMsgBar.setVisibility(8);
		}else if(msgno==2){
			underTwoMsgBar.setVisibility(0);
			underFourMsgBar.setVisibility(8);
		}
		else
		{
			underTwoMsgBar.setVisibility(8);
			underFourMsgBar.setVisibility(0);
		}
	}
}
