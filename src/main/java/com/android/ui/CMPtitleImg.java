/*
 * Shows a fixed logo image, right-aligned across the full width, inside a 10-pixel padding that
 * setApadding can replace.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ecom.thsrc.R;

//標題圖示
public class CMPtitleImg extends LinearLayout{
	ImageView Logo;
	public CMPtitleImg(Context context) {
		super(context);
		this.setPadding(10, 10, 10, 10);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Right gravity pushes the logo to the far edge of the full-width layout.
		this.setGravity(Gravity.RIGHT);
		Logo=new ImageView(context);
		Logo.setImageResource(R.drawable.cosmos);		
		addView(Logo);
	}
	
	public void setApadding(int left,int top,int right,int bottom){
		this.setPadding(left, top, right, bottom);		
	}
}
