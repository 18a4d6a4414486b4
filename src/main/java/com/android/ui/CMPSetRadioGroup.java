/*
 * Wraps a CMPRadioGroup in a labelled row: a dark grey fixed-width title on the left and the group
 * on the right, over a drawable background. The constructor sizes the title from the language
 * string resource and passes the fixed values 96 and 38 to the group. Later methods forward
 * straight to rg, except setCorners and setVisibility, which act on the surrounding layouts.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPSetRadioGroup extends LinearLayout{
	private LinearLayout mainlayout;
	private TextView tvTitle;
	public  CMPRadioGroup rg;
	private int ititle = 0;
	public CMPSetRadioGroup(Context context) {
		super(context);
		setPadding(0, 0, 0, 2);
		mainlayout = new LinearLayout(context);
		tvTitle = new TextView(context);
		rg = new CMPRadioGroup(context);
		mainlayout.setBackgroundResource(R.drawable.search_bg2_no);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setTextColor(Color.DKGRAY);
		// When the language string equals "1" the title is centred, 13 sp and 96 px wide;
		// otherwise it is 16 sp and 84 px.
		if(this.getContext().getString(R.string.language).equals("1")){
			tvTitle.setGravity(android.view.Gravity.CENTER);
			tvTitle.setTextSize(13);
			tvTitle.setPadding(10, 0, 0, 8);
			ititle =96;
		}
		else{
			tvTitle.setTextSize(16);
			tvTitle.setPadding(20, 0, 0, 5);
			ititle =84 ;
		}
		rg.setRgLayoutParams(96,38);
		
		mainlayout.addView(tvTitle,new LinearLayout.LayoutParams(ititle,LayoutParams.WRAP_CONTENT));
		mainlayout.addView(rg);
		addView(mainlayout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}
	public void setCorners(int i){
		if(i==0)
			mainlayout.setBackgroundResource(R.layout.iphonerecwhitebg);
		else
			mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
	}
	public void setApadding(int Left, int Top, int Right, int Bottom){
		rg.setPadding(Left, Top, Right, Bottom);
	}
	public void setInfo(String title,String itemA, String itemB){
		tvTitle.setText(title);
		// The caller supplies only the two item texts; the 16, white and black arguments are the
		// same for every call.
		rg.setTvText(itemA, itemB, 16, Color.WHITE, Color.BLACK);
	}
	public void setImg(int ri1,int ri2, int isi1, int isi2){
		rg.setImg(ri1, ri2, isi1, isi2);
	}
	public String getSelectItem(){
		return rg.getSelectItem();
	}
	public void setValue(int value){
		rg.setValue(value);
	}
	public void setiSelectItem(int iselect){
		rg.setiSelectItem(iselect);
	}
	public int getiSelectItem(){
		return rg.getiSelectItem();
	}
	/**
	 * GONE removes the 2 px bottom padding so a hidden row leaves no gap, and any other state
	 * restores it; only mainlayout's visibility changes, never this view's.
	 */
	public void setVisibility(int visibility){
		if(visibility == View.GONE)	{
			setPadding(0, 0, 0, 0);
		}
		else
			setPadding(0, 0, 0, 2);
		mainlayout.setVisibility(visibility);
	}
	/**
	 * This overload takes two ids and passes both to the group; View.setId(int) is not overridden,
	 * so this view's own id is untouched.
	 */
	public void setId(int lid,int rid){
		rg.setId(lid,rid);
	}
}
