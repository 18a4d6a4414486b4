/*
 * Builds a two-line title: a 32-pixel main row on the title bar drawable, above a 28-pixel light
 * gray subtitle row. Each row centres one text view. Setters style each line separately, and the
 * subtitle row can be hidden.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

//標題列
public class CMPtitleTwoBar extends LinearLayout {
	public TableRow title1,title2;
	public TextView tv1,tv2;
	
	public CMPtitleTwoBar(Context context) {
		super(context);
		// Vertical orientation stacks the subtitle under the title; the default horizontal
		// orientation would put them side by side.
		setOrientation(LinearLayout.VERTICAL);
		title1=new TableRow(context);
		title1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 32));
		title1.setBackgroundResource(R.drawable.titlebar);
		tv1=new TextView(context);
		tv1.setGravity(Gravity.CENTER);
		tv1.setPadding(0, 1, 0, 1);
		title1.addView(tv1);
		
		title2 = new TableRow(context);
		title2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 28));
		title2.setBackgroundColor(Color.LTGRAY);		
		tv2 = new TextView(context);
		tv2.setGravity(Gravity.CENTER);
		tv2.setPadding(0, 1, 0, 1);
		title2.addView(tv2);
		
		addView(title1);
		addView(title2);		
	}
	
	public void setBar1Color(int BarCo){
		title1.setBackgroundColor(BarCo);
	}
	
	public void setBar2Color(int BarCo){
		title2.setBackgroundColor(BarCo);
	}
	
	public void setText1(String Tv1Text,int Tv1Size,int Tv1Color){
		tv1.setText(Tv1Text);
		tv1.setTextSize(Tv1Size);
		tv1.setTextColor(Tv1Color);
	}
	
	public void setText2(String Tv2Text,int Tv2Size,int Tv2Color){
		tv2.setText(Tv2Text);
		tv2.setTextSize(Tv2Size);
		tv2.setTextColor(Tv2Color);
	}
	
	/**
	 * Only the row's gravity changes here; tv1 keeps the centre gravity set in the constructor.
	 */
	public void setGravity1(int gravity){
		title1.setGravity(gravity);
	}
	
	/**
	 * Sets both the row and tv2, so the subtitle text is aligned inside its text view as well as
	 * placed within the row.
	 */
	public void setGravity2(int gravity){
		title2.setGravity(gravity);
		tv2.setGravity(gravity);
	}
	
	/**
	 * Passing View.GONE releases the 28 pixels, leaving only the main title.
	 */
	public void setSubTitleVisibility(int visibility){
		title2.setVisibility(visibility);
	}
}
