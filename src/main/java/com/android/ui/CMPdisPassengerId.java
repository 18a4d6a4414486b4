/*
 * Builds a passenger row in which a name label of fixed width sits beside an identity label, all
 * inside an inner mainlayout. The inner layout carries the background, id and visibility, and the
 * outer view adds only padding. Callers fill the text with setInfo, setSelectInfo or setNameId and
 * read it back with getCusName and getCusId.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPdisPassengerId extends LinearLayout {
	
	private LinearLayout centerlayout;
	
	private TextView tvName;
	private TextView tvId;
	
	/**
	 * Public so callers can reach the inner layout directly; setId, getId, visibility and
	 * background changes all act on it rather than on this outer view.
	 */
	public LinearLayout mainlayout;
	
	public CMPdisPassengerId(Context context) {
		super(context);
		
		this.setPadding(0, 0, 0, 5);
		
		mainlayout	 	= 	new LinearLayout(context);
		centerlayout 	= 	new LinearLayout(context);
		
		tvName		 	= 	new TextView (context);		
		tvId			= 	new TextView (context);
		
		mainlayout.setBackgroundResource(R.drawable.passenger_nonselect_bg);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
				
		tvName.setTextColor(Color.DKGRAY);
		tvName.setGravity(Gravity.CENTER);
		tvId.setPadding(10, 0, 0, 0);
		
		tvId.setTextColor(Color.BLACK);
		
		centerlayout.addView(tvId, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		// The 110-pixel width keeps the identity label starting at the same x in every row,
		// whatever the length of the name.
		mainlayout.addView(tvName, new LayoutParams(110, LayoutParams.WRAP_CONTENT));
		mainlayout.addView(centerlayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		addView(mainlayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	public void setCorners(int corners){	
		if (corners==0){
			mainlayout.setBackgroundResource(R.layout.iphonerecwhitebg);
		}else{
			mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
		}
	}
	
	public void setMainPadding(int l, int t, int r, int b){
		this.setPadding(l, t, r, b);
	}
	
	/**
	 * Sets both labels, the name on the left and the title on the identity label; setSelectInfo
	 * changes only the identity label and keeps the name set here.
	 */
	public void setInfo(String name, String id_vip_title, String id_vip_info){
		tvName.setText(name);
		tvId.setText(id_vip_title);
	}	
	public void setSelectInfo(String id_vip_title, String id_vip_info){
		tvId.setText(id_vip_title);
	}
	
	public void setCenterLayoutParams(int w){
		centerlayout.setLayoutParams(new LayoutParams(w, LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void setVisibility (int visibility){
		if (visibility == GONE)
			this.setPadding(0, 0, 0, 0);
		else
			this.setPadding(10, 0, 10, 5);
		
		mainlayout.setVisibility(visibility);
	}
	
	public void setNameId(String name, String id){
		tvName.setText(name);
		tvId.setText(id);
	}
	
	public String getCusName(){
		return tvName.getText().toString();
	}
	
	public String getCusId(){
		return tvId.getText().toString();
	}
	
	public void setId (int id){
		mainlayout.setId(id);
	}
	
	/**
	 * Overridden together with setId, so any caller of getId reads the inner layout's id rather
	 * than this view's own.
	 */
	public int getId (){
		return mainlayout.getId();
	}
	
	public void setMainlayoutBackgroundResource(int resid){
		mainlayout.setBackgroundResource(resid);
	}
	
	/**
	 * The listener is attached to this outer view, not to mainlayout, so touches on the padding
	 * reach it too.
	 */
	public void setmainlayoutOnTouchListener(OnTouchListener btntouch){
		this.setOnTouchListener(btntouch);
	}
}
