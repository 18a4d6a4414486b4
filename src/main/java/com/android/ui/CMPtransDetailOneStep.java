/*
 * Builds a two-column card inside a padded wrapper. The left column is vertical and fixed at 100
 * pixels wide, a 1-pixel light grey divider stretches to the row height, and the vertical right
 * column takes its natural width. Callers append views to either column with setInleftlayout and
 * setInrighttlayout, each new view going below the earlier ones. setCorners chooses the
 * background.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPtransDetailOneStep extends LinearLayout {

	private LinearLayout mainlayout;
	private LinearLayout leftlayout;
	private LinearLayout righttlayout;

	public CMPtransDetailOneStep(Context context) {
		super(context);
		this.setPadding(10, 10, 10, 10);

		mainlayout = new LinearLayout(context);
		leftlayout = new LinearLayout(context);
		TextView hr = new TextView(context);
		righttlayout = new LinearLayout(context);

		mainlayout.setBackgroundResource(R.layout.iphonewhitebg);

		leftlayout.setPadding(0, 10, 5, 10);
		righttlayout.setPadding(5, 10, 5, 10);

		leftlayout.setOrientation(VERTICAL);
		righttlayout.setOrientation(VERTICAL);
		hr.setBackgroundColor(Color.LTGRAY);
		hr.setWidth(1);
		mainlayout.addView(leftlayout, new LinearLayout.LayoutParams(
				100, LayoutParams.FILL_PARENT));
		mainlayout.addView(hr, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		mainlayout.addView(righttlayout);
		this.addView(mainlayout, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

    public void setCorners(int position){
    	// Position 0 selects iphonerecwhitebg; any other value restores iphonewhitebg, the
    	// constructor's background.
    	if(position==0){
    		mainlayout.setBackgroundResource(R.layout.iphonerecwhitebg);	
        }else{
        	mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
        }
    }
	public void setInleftlayout(View v) {
		leftlayout.addView(v);
	}

	public void setInrighttlayout(View v) {
		righttlayout.addView(v);
	}
}
