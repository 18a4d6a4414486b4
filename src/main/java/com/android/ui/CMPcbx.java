/*
 * Provides a tappable image that works as a checkbox: each tap on the image flips a private flag
 * and swaps between the checked and unchecked drawables, and getCbxIsChecked reports that flag.
 * The image sits in an inner layout whose background, visibility and id are handled through this
 * wrapper.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ecom.thsrc.R;

public class CMPcbx extends LinearLayout {
	public CMPcbx(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mainlayout=new LinearLayout(context);
		cbx=new ImageView(context);
		cbx.setImageResource(R.drawable.checkbox_offs);
		// The check field initializer has already run before this constructor body, so the
		// listener passed here is not null.
		cbx.setOnClickListener(check);
		mainlayout.addView(cbx,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		this.addView(mainlayout, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	}
	
	public void setCbxOnClickListener(OnClickListener check2)
	{
		// Replaces the built-in toggle, so after this call taps no longer change bCheck or the
		// image.
		cbx.setOnClickListener(check2);
	}
	
	public void setCorners(int corners)
	{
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
	
	@Override
	public void setVisibility(int visibility) {
		// Only the inner layout is hidden; the wrapper stays in place with zero padding so it
		// takes no extra space.
		if (visibility==View.GONE) setPadding(0,0,0,0);
		else setPadding(10, 0, 10, 5);
		mainlayout.setVisibility(visibility);
	}
	
	private boolean bCheck = false;
	public LinearLayout mainlayout;
	public ImageView cbx;
	private OnClickListener check = new OnClickListener() {
		public void onClick(View paramView) {
			if (bCheck) {
				bCheck = false;
				cbx.setImageResource(R.drawable.checkbox_offs);
			} else {
				bCheck = true;
				cbx.setImageResource(R.drawable.checkbox_ons);
			}
		}
	};
	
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
