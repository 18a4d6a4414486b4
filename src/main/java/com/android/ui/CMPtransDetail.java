/*
 * Wraps a vertical LinearLayout that stacks views in call order. Each view passed to
 * setInmainlayout is appended at the bottom with full width and wrapped height.
 */
package com.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class CMPtransDetail extends LinearLayout {

	private LinearLayout mainlayout;
	public CMPtransDetail(Context context) {
		super(context);
		this.setPadding(0, 0, 0, 0);	
		mainlayout = new LinearLayout(context);
		mainlayout.setOrientation(VERTICAL);
		this.addView(mainlayout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}
	public void setInmainlayout(View v){
		mainlayout.addView(v,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}
}
