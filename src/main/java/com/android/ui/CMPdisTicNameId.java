/*
 * Builds a ticket row that shows ticket type, name and id, with a minus icon on its left. A delete
 * button is overlaid on the same AbsoluteLayout. The button starts GONE, and callers show it with
 * setBtnDelVisibility. The icon, the button and the row each take their own touch handler and id.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPdisTicNameId extends LinearLayout {
	
	private ImageView		ivDel;		
	private LinearLayout    ivDellayout;
	
	private LinearLayout    centerlayout;
	
	private TextView 		tvName;
	private TextView 		tvId;
	private TextView 		tvTicType;
	
	public  CMPtitleRightButton btnDel;
	
	public LinearLayout mainlayout;
	
	public CMPdisTicNameId(Context context) {
		super(context);
		
		this.setPadding(0, 0, 0, 5);
		
		// Inside the AbsoluteLayout, btnDel overlaps the name and id row instead of taking space
		// beside it.
		AbsoluteLayout	abl			=	new AbsoluteLayout(context);
		
		LinearLayout    nameidlayout= 	new LinearLayout(context);
		
		createDelLayout();
		createDelButton();
		// Must run before createCenterLayout, which adds its labels to mainlayout and would
		// otherwise find it null.
		createMainLayout();
		createCenterLayout();		
		
		nameidlayout.addView(ivDellayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));	
		nameidlayout.addView(mainlayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		
		abl.addView(nameidlayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		abl.addView(btnDel);
		
		addView(abl,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		
	}
	
	private void createDelLayout(){
		ivDellayout	 	= 	new LinearLayout(this.getContext());
		ivDel			= 	new ImageView(this.getContext());
		ivDellayout.setGravity(Gravity.CENTER_VERTICAL);
		ivDel.setPadding(5, 0, 0, 0);
		ivDel.setImageResource(R.drawable.minus);
		ivDellayout.addView(ivDel);
	}
	
	private void createDelButton(){
		btnDel=new CMPtitleRightButton(getContext());
		btnDel.setApadding(250, 5, 5, 0);
		btnDel.setText(getContext().getString(R.string.delete), 16, Color.WHITE);
		// Kept hidden until setBtnDelVisibility shows it.
		btnDel.setBtnVisibility(GONE);
		btnDel.setImg(R.drawable.button_red);
	}
	
	private void createMainLayout(){
		mainlayout	 	= 	new LinearLayout(this.getContext());
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	private void createCenterLayout(){		
		centerlayout 	= 	new LinearLayout(this.getContext());
		
		tvTicType	 	= 	new TextView (this.getContext());		
		tvName		 	= 	new TextView (this.getContext());
		tvId			= 	new TextView (this.getContext());
		
		tvId.setPadding(0, 0, 0, 0);
		
		tvId.setTextColor(Color.BLACK);
		
		tvTicType.setTextColor(Color.BLACK);
		tvTicType.setGravity(Gravity.CENTER);
		tvTicType.setBackgroundResource(R.drawable.passenger_nonselect_bg_title);
		
		tvName.setTextColor(Color.BLACK);
		tvName.setGravity(Gravity.CENTER);
		tvName.setBackgroundResource(R.drawable.passenger_nonselect_bg_center);
		
		tvTicType.setPadding(0, 0, 0, 0);
		tvName.setPadding(0, 0, 0, 0);
		tvId.setPadding(10, 0, 0, 0);
		
		tvId.setGravity(Gravity.CENTER);
		tvId.setTextColor(Color.BLACK);
		
		centerlayout.setBackgroundResource(R.drawable.passenger_nonselect_bg_end);
		
		centerlayout.addView(tvId, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// mainlayout holds the type label (90 pixels), then the name label (75 pixels), then the
		// id area, which takes the remaining width.
		mainlayout.addView(tvTicType, new LayoutParams(90, LayoutParams.WRAP_CONTENT));
		mainlayout.addView(tvName, new LayoutParams(75, LayoutParams.FILL_PARENT));
		mainlayout.addView(centerlayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	public void setMainPadding(int l, int t, int r, int b){
		this.setPadding(l, t, r, b);
	}
	
	public void setInfo(String type, String name, String id){
		tvTicType.setText(type);
		tvName.setText(name);
		tvId.setText(id);
	}	
	
	/**
	 * Replaces centerlayout's params with width w and WRAP_CONTENT height, overriding the
	 * FILL_PARENT width and height it was added with.
	 */
	public void setCenterLayoutParams(int w){
		centerlayout.setLayoutParams(new LayoutParams(w, LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void setVisibility (int visibility){
		if (visibility == GONE)
			this.setPadding(0, 0, 0, 0);
		else
			this.setPadding(10, 0, 10, 5);
		// Only mainlayout changes here; the minus icon and delete button keep their own visibility
		// unless set through setCMPVisibility or setBtnDelVisibility.
		mainlayout.setVisibility(visibility);
	}
	
	public void setId (int id){
		mainlayout.setId(id);
	}
	
	public int getId (){
		return mainlayout.getId();
	}
	
	/**
	 * Hides or shows the minus icon, then runs the overridden setVisibility, which also toggles
	 * mainlayout and resets padding; btnDel is left as it was.
	 */
	public void setCMPVisibility(int visibility){
		ivDel.setVisibility(visibility);
		this.setVisibility(visibility);
	}
	
	public void setIvDelVisibility(int visibility){
		ivDel.setVisibility(visibility);
	}
	
	public void setIvDelResource(int resid){
		ivDel.setImageResource(resid);
	}
	
	public void setIvOnTouchListener(OnTouchListener ivtouch){
		ivDel.setOnTouchListener(ivtouch);
	}
	
	public void setIvId(int id){
		ivDel.setId(id);
	}
	
	public int getIvId(){
		return ivDel.getId();
	}
	
	public void setBtnDelVisibility(int visibility){
		btnDel.setBtnVisibility(visibility);
	}
	
	public void setBtnOnTouchListener(OnTouchListener ivtouch){
		// The handler goes to the button through its own setter; the icon and the row take
		// separate listeners through setIvOnTouchListener and setmainlayoutOnTouchListener.
		btnDel.setBtnOnTouchListener(ivtouch);
	}
	
	public void setBtnDelId(int id){
		btnDel.setId(id);
	}
	
	public int getBtnId(){
		return btnDel.getId();
	}
	
	public void setMainlayoutBackgroundResource(int resid){
		mainlayout.setBackgroundResource(resid);
	}
	
	/**
	 * Attached to this outer view, not to mainlayout, so touches on the icon area and padding
	 * reach it too.
	 */
	public void setmainlayoutOnTouchListener(OnTouchListener btntouch){
		this.setOnTouchListener(btntouch);
	}
}
