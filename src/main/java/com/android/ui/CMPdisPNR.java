/*
 * Renders a labeled value row: a right-aligned black label in a fixed-width column, a 1-pixel
 * light gray vertical line, then a red value that setPNR also bolds. The row lives in a
 * 40-pixel-high mainlayout whose background starts as iphonewhitebg and can be replaced through
 * setCorners or setMainlayoutBackgroundResource. getCusName and getCusId read back the label and
 * value text as set by setPNR or setInfo.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPdisPNR extends LinearLayout{
	public LinearLayout mainlayout;
	private LinearLayout centerlayout;
	private TextView tvPNR,tvPNRvalue;

	public CMPdisPNR(Context context) {
		super(context);

		setPadding(10, 0, 10, 10);
        mainlayout = new LinearLayout(context);
        centerlayout = new LinearLayout(context);
		tvPNR=new TextView(context);
		tvPNRvalue=new TextView(context);
		
		mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		tvPNR.setTextColor(Color.BLACK);
		tvPNR.setGravity(Gravity.RIGHT);
		tvPNRvalue.setPadding(30, 0, 0, 0);
		tvPNRvalue.setTextColor(Color.RED);

		TextView hr1 = new TextView(context);
	    hr1.setBackgroundColor(Color.LTGRAY);
	    
		centerlayout.addView(tvPNRvalue,new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		// Under language "1", the label column is 160 wide with right padding 10; otherwise it is
		// 100 wide with right padding 20.
		if(context.getString(R.string.language).equals("1"))
		{
			tvPNR.setPadding(0, 0, 10, 0);
			mainlayout.addView(tvPNR,new LinearLayout.LayoutParams(160,LayoutParams.WRAP_CONTENT));
		}
		else
		{
			tvPNR.setPadding(0, 0, 20, 0);
			mainlayout.addView(tvPNR,new LinearLayout.LayoutParams(100,LayoutParams.WRAP_CONTENT));
		}
		
		// TableRow.LayoutParams extends LinearLayout.LayoutParams, so mainlayout accepts it; at 1
		// pixel wide and full height, hr1 draws the vertical separator.
		mainlayout.addView(hr1,new TableRow.LayoutParams(1, LayoutParams.FILL_PARENT));
		mainlayout.addView(centerlayout,new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        
		addView(mainlayout,new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,40));
	}
	
	/**
	 * 0 selects iphonerecgraybg and any other value selects iphonegraybg, replacing the
	 * constructor's white background.
	 */
	public void setCorners(int corners){
		if(corners == 0)
			mainlayout.setBackgroundResource(R.layout.iphonerecgraybg);	
		else
			mainlayout.setBackgroundResource(R.layout.iphonegraybg);	
	}
	
	public void setMainPadding(int left, int top, int right, int bottom)
	{
		setPadding(left, top, right, bottom);
	}	
	
    public void setInfo(String title,String date,String time)
    {
    	tvPNR.setText(title);
    	tvPNRvalue.setText(date);
    }
    
    public void setSelectInfo(String date,String time)
    {
    	
    	tvPNRvalue.setText(date);
    }
    
    public void setCenterLayoutParams(int width)
    {
    	centerlayout.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
    }
    
	/**
	 * Hides only mainlayout; the outer padding becomes zero for GONE and 10,0,10,5 otherwise,
	 * which differs from the constructor's bottom padding of 10.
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
	
	/**
	 * The bold flag stays on tvPNRvalue's paint, so text set later through setInfo or
	 * setSelectInfo is also bold.
	 */
	public void setPNR(String pnr,String pnrvalue)
	{
		tvPNR.setText(pnr);
		tvPNRvalue.setText(pnrvalue);
		TextPaint tp = tvPNRvalue.getPaint();   
		tp.setFakeBoldText(true); 
	}
	
	/**
	 * Returns the label text, which is whatever setPNR or setInfo last put into tvPNR.
	 */
	public String getCusName()
	{
		return tvPNR.getText().toString();
	}
	
	public String getCusId()
	{
		return tvPNRvalue.getText().toString();
	}
	
	/**
	 * The id is stored on mainlayout, so this outer view's own id is never changed.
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
	
	public void setmainlayoutOnTouchListener(View.OnTouchListener btntouch)
	{
		setOnTouchListener(btntouch);		
	}	
}
