/*
 * Shows one dark bar of four centered text cells inside a linear layout. The caller sets texts,
 * sizes, colors, cell widths and gravity afterwards, and each setter acts on the bar or its cells
 * rather than on this outer layout.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class CMPunderFourMsgBar extends LinearLayout{

	public TableRow underMsgBar;
	public TextView tvMsg1,tvMsg2,tvMsg3,tvMsg4;
	
	public CMPunderFourMsgBar(Context context) {
		super(context);
		
		underMsgBar = new TableRow(context);
		underMsgBar.setGravity(Gravity.CENTER);
		underMsgBar.setBackgroundColor(0xff363636);
		// Default height is 26 pixels; these are LinearLayout params because this layout is the
		// bar's parent.
		underMsgBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 26));
		
		tvMsg1 = new TextView(context);
		tvMsg1.setGravity(Gravity.CENTER);
		tvMsg1.setPadding(0, 1, 0, 1);
		tvMsg2 = new TextView(context);
		tvMsg2.setGravity(Gravity.CENTER);
		tvMsg2.setPadding(0, 1, 0, 1);
		tvMsg3 = new TextView(context);
		tvMsg3.setGravity(Gravity.CENTER);
		tvMsg3.setPadding(0, 1, 0, 1);
		tvMsg4 = new TextView(context);
		tvMsg4.setGravity(Gravity.CENTER);
		tvMsg4.setPadding(0, 1, 0, 1);
		
		underMsgBar.addView(tvMsg1);
		underMsgBar.addView(tvMsg2);
		underMsgBar.addView(tvMsg3);
		underMsgBar.addView(tvMsg4);
		
		this.addView(underMsgBar);
	}
	
	public void setBarResource(int resid)
	{
		underMsgBar.setBackgroundResource(resid);
	}
	
	/**
	 * Replaces the bar's params, keeping full width; the height is in pixels.
	 */
	public void setBarHeight(int height)
	{
		underMsgBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, height));
	}
	
	public void setText(String msg1,String msg2,String msg3,String msg4,int textSize,int color)
	{
		tvMsg1.setText(msg1);
		tvMsg1.setTextSize(textSize);
		tvMsg1.setTextColor(color);
		tvMsg2.setText(msg2);
		tvMsg2.setTextSize(textSize);
		tvMsg2.setTextColor(color);
		tvMsg3.setText(msg3);
		tvMsg3.setTextSize(textSize);
		tvMsg3.setTextColor(color);
		tvMsg4.setText(msg4);
		tvMsg4.setTextSize(textSize);
		tvMsg4.setTextColor(color);
	}

	/**
	 * Gives all four cells the same pixel width; their height stays wrap content.
	 */
	public void setColWidth(int width)
	{
		tvMsg1.setLayoutParams(new TableRow.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		tvMsg2.setLayoutParams(new TableRow.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		tvMsg3.setLayoutParams(new TableRow.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		tvMsg4.setLayoutParams(new TableRow.LayoutParams(width, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Overrides the layout's setGravity to align text inside each cell; the outer layout's own
	 * gravity is not set here.
	 */
	public void setGravity(int gravityMode)
	{
		tvMsg1.setGravity(gravityMode);
		tvMsg2.setGravity(gravityMode);
		tvMsg3.setGravity(gravityMode);
		tvMsg4.setGravity(gravityMode);
	}
}
