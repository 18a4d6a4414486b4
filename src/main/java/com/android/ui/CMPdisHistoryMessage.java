/*
 * Stacks a message row above a divider line. The row is a 40-pixel icon column next to 18sp black
 * text, and the divider is a 2-pixel light gray strip. setInfo fills the text and setLineColor
 * recolors the divider. Visibility and id go to the message row, while touch handling stays on the
 * outer view.
 */
package com.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

// Message row with an info icon and a divider line below it
@SuppressLint("ClickableViewAccessibility")
public class CMPdisHistoryMessage extends LinearLayout{
	
	private LinearLayout mainlayout;
	private TextView tr;
	private ImageView ivImg;
	public TextView tvHistoryMessage;

	public CMPdisHistoryMessage(Context context) {
		super(context);
		
		setPadding(0, 0, 0, 5);
		setOrientation(VERTICAL);
		mainlayout = new LinearLayout(context);
		ivImg = new ImageView(context);
		tvHistoryMessage=new TextView(context);
		tr=new TextView(context);

		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		
		ivImg.setImageResource(R.drawable.icon_info_org_x24);
		tvHistoryMessage.setTextColor(Color.BLACK);
		tvHistoryMessage.setTextSize(18);
		tvHistoryMessage.setPadding(0, 0, 0, 0);
		// Fake bold text only when the language resource is "1".
		if(context.getString(R.string.language).equals("1"))
		{
			TextPaint tp = tvHistoryMessage.getPaint();   
			tp.setFakeBoldText(true); 
		}
		
		tr.setPadding(0, 0, 0, 0);
		tr.setBackgroundColor(Color.LTGRAY);
		// A TextView with a fixed 2-pixel height and a background color serves as the divider.
		tr.setHeight(2);

		mainlayout.addView(ivImg,new LinearLayout.LayoutParams(40, LayoutParams.WRAP_CONTENT));
		mainlayout.addView(tvHistoryMessage);
		
		addView(mainlayout,new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,40));
		addView(tr);
	}
	
    public void setInfo(String msg)
    {
    	tvHistoryMessage.setText(msg);
    }
	    
	/**
	 * Hides only mainlayout; the divider tr is a child of this outer view and stays visible, while
	 * padding drops to zero for GONE.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility==View.GONE) {
        	setPadding(0, 0, 0, 0);
		} else {
			setPadding(10, 0, 10, 5);
		}
		mainlayout.setVisibility(visibility);
	}
	
	public void setLineColor(int color) {
		tr.setBackgroundColor(color);
	}
	
	@Override
	public void setId(int id) {
		mainlayout.setId(id);
	}

	@Override
	public int getId() {
		return mainlayout.getId();
	}
	
	public void setmainlayoutOnTouchListener(View.OnTouchListener btntouch)
	{
		setOnTouchListener(btntouch);		
	}	
}
