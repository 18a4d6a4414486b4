/*
 * Wraps a CMPRadioGroup in a labelled row: a 116 px dark grey title and the group over a drawable
 * background, with 82 and 38 passed to the group at construction. Most methods forward directly to
 * rg. setCorners and setVisibility act on the surrounding layouts.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPSetWarningRadioGroup extends LinearLayout{
	private int ititle=0;
	private LinearLayout mainlayout;
	private TextView tvTitle;
	public  CMPRadioGroup rg;
	public CMPSetWarningRadioGroup(Context context) {
		super(context);
		setPadding(0, 0, 0, 2);
		mainlayout = new LinearLayout(context);
		tvTitle = new TextView(context);
		rg = new CMPRadioGroup(context);
		mainlayout.setBackgroundResource(R.drawable.search_bg3_no);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setTextColor(Color.DKGRAY);
		// Both branches give a 116 px title width; only the text size (14 or 16 sp) and the left
		// padding (15 or 20 px) depend on the language string.
		if(this.getContext().getString(R.string.language).equals("1")){
			tvTitle.setTextSize(14);
			tvTitle.setPadding(15, 0, 0, 5);
			ititle = 116;
		}
		else{
			tvTitle.setTextSize(16);
			tvTitle.setPadding(20, 0, 0, 5);
			ititle = 116;
		}
		rg.setRgLayoutParams(82,38);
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
	 * GONE removes the 2 px bottom padding so a hidden row leaves no gap, and other states restore
	 * it; only mainlayout is hidden, not this view.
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
	 * Passes two ids to the radio group; as an overload it leaves this view's own id unchanged.
	 */
	public void setId(int lid,int rid){
		rg.setId(lid,rid);
	}
}
