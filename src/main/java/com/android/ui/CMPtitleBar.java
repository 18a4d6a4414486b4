/*
 * Builds a one-row title bar. A 44-pixel-tall row with a header background centres a single text
 * view, and setters can change the row's background, colour and height or the text's style after
 * construction.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

//標題列
public class CMPtitleBar extends LinearLayout{
	public TableRow tr1;
	public TextView Tv1;
	
	public CMPtitleBar(Context context) {
		super(context);		
		tr1=new TableRow(context);
		tr1.setGravity(Gravity.CENTER);	
		tr1.setBackgroundResource(R.drawable.header_bg);
		// The height is in raw pixels. setBarHeight later swaps these params for new ones with
		// another height, keeping the full width.
		tr1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 44));
		Tv1=new TextView(context);
		Tv1.setGravity(Gravity.CENTER);
		Tv1.setPadding(0, 1, 0, 1);		
		tr1.addView(Tv1);		
		addView(tr1);		
	}
	
	public void setBarResource(int res){
		tr1.setBackgroundResource(res);
	}
	
	public void setBarColor(int color){
		tr1.setBackgroundColor(color);
	}
	
	public void setBarHeight(int height){
		tr1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
	}
	
	public void setText(String Tv1Text,int Tv1Size,int Tv1Color){
		Tv1.setText(Tv1Text);
		Tv1.setTextSize(Tv1Size);
		Tv1.setTextColor(Tv1Color);
	}
	
	/**
	 * This overrides LinearLayout's own setGravity, so callers align the title text inside the row
	 * and never the outer layout.
	 */
	public void setGravity(int gravity){
		Tv1.setGravity(gravity);
	}
}
