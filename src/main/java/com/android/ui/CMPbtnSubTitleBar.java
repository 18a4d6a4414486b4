/*
 * Builds a title bar with a button laid over it. An AbsoluteLayout holds a TableRow bar and a
 * CMPtitleRightBtn. The public methods style the bar or forward to the button.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;

public class CMPbtnSubTitleBar extends LinearLayout{
	public TableRow titlebar;
	public CMPtitleRightBtn btn;
	public CMPbtnSubTitleBar(Context context) {
		super(context);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		AbsoluteLayout abl = new AbsoluteLayout(context);
		titlebar = new TableRow(context);
		titlebar.setGravity(Gravity.CENTER);
		titlebar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		btn = new CMPtitleRightBtn(this.getContext());
		// The bar's LinearLayout params are converted to AbsoluteLayout params at x 0, y 0. The
		// button is added second, so it is drawn above the bar where they overlap.
		abl.addView(titlebar);
		abl.addView(btn);
		addView(abl,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}
	public void setBarResource(int resid){
		titlebar.setBackgroundResource(resid);
	}
	public void setBarColor(int color){
		titlebar.setBackgroundColor(color);
	}
	/**
	 * Replaces the bar's params with fill-parent width and a height of h px at position 0, 0,
	 * which fixes the bar's height inside the AbsoluteLayout.
	 */
	public void setBarHeight(int h){
		titlebar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT,h,0,0));
	}	
	public void setBtnResource(int resource){
		btn.setBtnResource(resource);
	}
	public void setBtnOnClickListener(View.OnClickListener listener){
		btn.setBtnOnClickListener(listener);
	}
}
