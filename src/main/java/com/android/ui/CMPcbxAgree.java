/*
 * Shows a checkbox image followed by a message as an agreement line: tapping either the image or
 * the text flips a private flag and swaps the checked and unchecked drawables. Both sit side by
 * side in an inner horizontal layout, which also receives the id, background and visibility set
 * through this wrapper, while getCbxIsChecked reads the flag.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPcbxAgree extends LinearLayout {
	public CMPcbxAgree(Context context) {
		super(context);
		this.setGravity(Gravity.CENTER);
		mainlayout=new LinearLayout(context);
		titlelayout=new LinearLayout(context);
		centerlayout=new LinearLayout(context);
		cbx=new ImageView(context);
		cbx.setImageResource(R.drawable.checkbox_off);
		cbx.setOnClickListener(check);
		tvAgreeMsg=new TextView(context);
		tvAgreeMsg.setPadding(5, 10, 0, 10);
		tvAgreeMsg.setTextColor(Color.BLACK);
		// The text shares the image's toggle listener, so tapping the message also checks or
		// unchecks the box.
		tvAgreeMsg.setOnClickListener(check);
		titlelayout.addView(cbx,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		centerlayout.addView(tvAgreeMsg,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		mainlayout.addView(titlelayout, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		mainlayout.addView(centerlayout, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		this.addView(mainlayout, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	}
	
	public void setCbxOnClickListener(OnClickListener check2)
	{
		// Only the image's listener is replaced; the message keeps the built-in toggle, so taps on
		// the text still change bCheck and the image.
		cbx.setOnClickListener(check2);
	}
	
	public void setCorners(int corners)
	{
		// Zero selects one background, and every other value selects the other.
		if (corners==0) mainlayout.setBackgroundResource(R.layout.iphonerecwhitebg);
		else mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
	}
	
	public void setMainPadding(int left, int top, int right, int bottom)
	{
		setPadding(left, top, right, bottom);
	}
	
	public void setCbxImageResource(int resid)
	{
		cbx.setImageResource(resid);
	}
	
	public void setCenterLayoutParams(int widthpx)
	{
		// A fixed pixel width for the text column makes long messages wrap inside it instead of
		// widening the row.
		centerlayout.setLayoutParams(new LinearLayout.LayoutParams(widthpx,LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void setVisibility(int visibility) {
		// GONE clears the wrapper's padding while only the inner layout is actually hidden; any
		// other value restores padding of 10, 0, 10, 5.
		if (visibility==View.GONE) setPadding(0,0,0,0);
		else setPadding(10, 0, 10, 5);
		mainlayout.setVisibility(visibility);
	}
	
	private boolean bCheck = false;
	public LinearLayout mainlayout;
	private LinearLayout titlelayout;
	private LinearLayout centerlayout;
	public ImageView cbx;
	public TextView tvAgreeMsg;
	private OnClickListener check = new OnClickListener() {
		public void onClick(View paramView) {
			if (bCheck) {
				bCheck = false;
				cbx.setImageResource(R.drawable.checkbox_off);
			} else {
				bCheck = true;
				cbx.setImageResource(R.drawable.checkbox_on);
			}
		}
	};
	
	public void setAgree(String agree)
	{
		tvAgreeMsg.setText(agree);
	}
	
	public void setCbxTextColor(int color)
	{
		tvAgreeMsg.setTextColor(color);
	}
	
	@Override
	public void setId(int id)
	{
		mainlayout.setId(id);
	}
	
	@Override
	public int getId()
	{
		return mainlayout.getId();
	}
	
	public boolean getCbxIsChecked()
	{
		return bCheck;
	}
	
	public void setMainlayoutBackgroundResource(int resid)
	{
		mainlayout.setBackgroundResource(resid);
	}
	
	public void setmainlayoutOnTouchListener(OnTouchListener btntouch)
	{
		setOnTouchListener(btntouch);
	}
	
}
