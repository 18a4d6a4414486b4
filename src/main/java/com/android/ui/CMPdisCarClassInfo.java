/*
 * Shows a title/value row: a fixed 82-pixel centered dark gray title beside a 20sp black value,
 * inside a 40-pixel-high mainlayout. Callers fill the text with setInfo, setSelectInfo or setText,
 * and swap the background with setCorners or a resource id. Visibility and id are routed to
 * mainlayout, while touches and padding stay on the outer view.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPdisCarClassInfo extends LinearLayout{
	
	public LinearLayout mainlayout;
	private LinearLayout centerlayout;
	private TextView tvTitle,tvValue;

	public CMPdisCarClassInfo(Context context) {
		super(context);
		
		setPadding(0, 0, 0, 5);
		mainlayout = new LinearLayout(context);
        centerlayout = new LinearLayout(context);
		tvTitle=new TextView(context);
		tvValue=new TextView(context);

		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setTextColor(Color.DKGRAY);
		tvTitle.setGravity(Gravity.CENTER);
		tvValue.setPadding(40, 0, 0, 0);
		tvValue.setTextSize(20);
		tvValue.setTextColor(Color.BLACK);
		
		centerlayout.addView(tvValue,new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

		mainlayout.addView(tvTitle,new LinearLayout.LayoutParams(82,LayoutParams.WRAP_CONTENT));
		mainlayout.addView(centerlayout,new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		addView(mainlayout,new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,40));
	}
	
	/**
	 * 0 selects iphonerecwhitebg; any other value selects iphonewhitebg.
	 */
	public void setCorners(int corners){
		if(corners == 0)
			mainlayout.setBackgroundResource(R.layout.iphonerecwhitebg);
		else
			mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
	}
	
	public void setMainPadding(int left, int top, int right, int bottom)
	{
		setPadding(left, top, right, bottom);
	}	
	
    /**
     * Only title and date are shown, with date going into the value; time is not displayed.
     */
    public void setInfo(String title,String date,String time)
    {
    	tvTitle.setText(title);
    	tvValue.setText(date);
    }
    
    public void setSelectInfo(String date,String time)
    {
    	
    	tvValue.setText(date);
    }
    
    public void setCenterLayoutParams(int width)
    {
    	centerlayout.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
    }
    
	/**
	 * Hides only mainlayout; this outer view keeps its own visibility, but its padding drops to
	 * zero when GONE so the empty row takes no space, and is 10,0,10,5 otherwise.
	 */
	@Override
	public void setVisibility(int visibility)
	{
		if (visibility == View.GONE) {
			setPadding(0, 0, 0, 0); 		
		}else{
			setPadding(10, 0, 10, 5);
		}	
		
		mainlayout.setVisibility(visibility);
	}
	
	public void setText(String name,String id)
	{
		tvTitle.setText(name);
		tvValue.setText(id);
	}
	
	/**
	 * The id lives on mainlayout, and getId reads it back from there.
	 */
	@Override
	public void setId(int id) {
		mainlayout.setId(id);
	}
	
	@Override
	public int getId() {
		return mainlayout.getId();
	}
	
	public void setMainlayoutBackgroundResource(int res)
	{
		mainlayout.setBackgroundResource(res);		
	}
	
	/**
	 * Unlike the id, this listener is set on the outer view, so touches in its padding also reach
	 * it.
	 */
	public void setmainlayoutOnTouchListener(View.OnTouchListener btntouch)
	{
		setOnTouchListener(btntouch);		
	}	
}
