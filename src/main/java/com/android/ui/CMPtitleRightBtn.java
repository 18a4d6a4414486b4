/*
 * Holds one plain Button, right-aligned in a full-width layout with no padding. Its background and
 * click listener are set through the two methods.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

//標題按鈕
public class CMPtitleRightBtn extends LinearLayout{
	Button btn;
	public CMPtitleRightBtn(Context context) {
		super(context);
		this.setPadding(0,0,0,0);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.RIGHT);
		btn=new Button(context);
		// The button gets no text here; setBtnResource supplies its look.
		addView(btn);
	}
	
	public void setBtnResource(int res){
		btn.setBackgroundResource(res);
	}
	
	public void setBtnOnClickListener(OnClickListener o){
		btn.setOnClickListener(o);
	}
}
