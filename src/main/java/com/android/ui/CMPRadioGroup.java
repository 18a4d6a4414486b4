/*
 * Shows a two-option toggle made of two TextViews in a LinearLayout and tracks which side is
 * chosen. setImg stores a chosen and an unchosen background for each side, and setTvText stores
 * the chosen and unchosen text colors. The built-in click listeners and setValue then swap those
 * backgrounds and colors and update SelectedItem and iSelectedItem. Both setters should run before
 * any selection, since the listeners and setValue read the stored values.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CMPRadioGroup extends LinearLayout{

	/**
	 * Index values held in iSelectedItem: 0 for the left side, 1 for the right.
	 */
	public static final int iSelectLeft = 0;
	public static final int iSelectRight = 1;
	public String SelectedItem = "";
	public int iSelectedItem = 0;
	
	/**
	 * Colors and background resources kept from setTvText and setImg for repainting on each
	 * selection.
	 */
	int 	iColor1,iColor2,imglw,imglb,imgrw,imgrb;
	public TextView tvLeft,tvRight;
	

	public CMPRadioGroup(Context context) {
		super(context);
		
		tvLeft = new TextView(context);
		tvRight = new TextView(context);
		
		tvLeft.setGravity(Gravity.CENTER);
		tvRight.setGravity(Gravity.CENTER);
		
		tvLeft.setPadding(0, 0, 0, 0);
		tvRight.setPadding(0, 0, 0, 0);
		
		tvLeft.setOnClickListener(left);
		tvRight.setOnClickListener(right);
		
		addView(tvLeft);
		addView(tvRight);
	}

	
	public void setRgGravity(int gravity){
		setGravity(gravity);
	}
	public void setRgBackgroundResource(int res){
		setBackgroundResource(res);
	}
	
	
	public void setRgLayoutParams(int width,int height){
		tvLeft.setLayoutParams(new LinearLayout.LayoutParams( width, height));
		tvRight.setLayoutParams(new LinearLayout.LayoutParams( width, height));
	}
	
	public void setApadding(int left,int top,int right,int bottom){
		setPadding(left, top, right, bottom);
	}
	
	/**
	 * Stores both pairs and paints the left side as chosen and the right as unchosen, matching the
	 * default iSelectedItem of 0.
	 */
	public void setImg(int ImgLeftw,int ImgLeftb,int ImgRightw,int ImgRightb){
		imglw=ImgLeftw;imglb=ImgLeftb;imgrw=ImgRightw;imgrb=ImgRightb;
		tvLeft.setBackgroundResource(ImgLeftb);
		tvRight.setBackgroundResource(ImgRightw);
	}
	
	/**
	 * color1 is the chosen side's color and color2 the other side's; SelectedItem starts as the
	 * left text.
	 */
	public void setTvText(String text1,String text2,int size,int color1,int color2){
		iColor1=color1;
		iColor2=color2;
		SelectedItem = text1;
		tvLeft.setText(text1);
		tvLeft.setTextSize(size);
		tvLeft.setTextColor(color1);
		tvRight.setText(text2);
		tvRight.setTextSize(size);
		tvRight.setTextColor(color2);
	}
	
	public void setClick(Boolean click){
		tvLeft.setClickable(click);
		tvRight.setClickable(click);
	}
	
	/**
	 * 0 selects the left side, and any other value selects the right, repainting both sides and
	 * updating SelectedItem.
	 */
	public void setValue(int value){
		if(value == 0){
			SelectedItem = tvLeft.getText().toString();
			iSelectedItem = 0;
			tvLeft.setBackgroundResource(imglb);
			tvRight.setBackgroundResource(imgrw);
			tvLeft.setTextColor(iColor1);
			tvRight.setTextColor(iColor2);
		}else{
			SelectedItem = tvRight.getText().toString();
			iSelectedItem = 1;
			tvLeft.setBackgroundResource(imglw);
			tvRight.setBackgroundResource(imgrb);
			tvLeft.setTextColor(iColor2);
			tvRight.setTextColor(iColor1);
		}
	}
	
	public String getSelectItem(){
		return SelectedItem;
	}
	
	/**
	 * Changes only the index; SelectedItem and the appearance stay as they were.
	 */
	public void setiSelectItem(int iselect){
		iSelectedItem = iselect;
	}
	
	public int getiSelectItem(){
		return iSelectedItem;
	}
	
	public void setId(int lid,int rid){
		tvLeft.setId(lid);
		tvRight.setId(rid);
	}
	
	/**
	 * Replaces the built-in listeners, so taps no longer update the selection unless the new
	 * listeners do it, for example through setValue.
	 */
	public void setRgOnClickListener(OnClickListener left2,OnClickListener right2){
		tvLeft.setOnClickListener(left2);
		tvRight.setOnClickListener(right2);
		
	}
	
	private OnClickListener left = new OnClickListener(){
        public void onClick(View v) {
			SelectedItem = tvLeft.getText().toString();
			iSelectedItem = 0;
			tvLeft.setBackgroundResource(imglb);
			tvRight.setBackgroundResource(imgrw);
			tvLeft.setTextColor(iColor1);
			tvRight.setTextColor(iColor2);
        }
	};
	
	private OnClickListener right = new OnClickListener(){
        public void onClick(View v) {
			SelectedItem = tvRight.getText().toString(); 
			iSelectedItem = 1;
			tvLeft.setBackgroundResource(imglw);
			tvRight.setBackgroundResource(imgrb);
			tvLeft.setTextColor(iColor2);
			tvRight.setTextColor(iColor1);
        }
	};
	
}
