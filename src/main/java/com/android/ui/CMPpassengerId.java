/*
 * Builds one passenger row: a 102 px title cell on the left and a body cell holding the id type
 * and name. Title and body each carry their own background, which setMainBackgroundResource can
 * swap. Unlike the other buttons, the id helpers are separate methods (setMainId, getMainId), so
 * the view's own setId and getId are left alone.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPpassengerId extends LinearLayout {
	public LinearLayout mainlayout;        //整个按银图层
	private LinearLayout centerlayout;
	private TextView     tvTitle;          //乘車人
	private TextView     tvId;             //証件類型
	private TextView     tvName;           //名字
	
	public CMPpassengerId(Context context) {
		super(context);
		this.setPadding(0, 0, 0, 0);
		// Default params that stay until the parent adds this view with params of its own.
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainlayout = new LinearLayout(context);
		centerlayout = new LinearLayout(context);
		
		tvTitle   = new TextView(context);
		tvId      = new TextView(context);
		tvName    = new TextView(context);

		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setTextColor(0xff444444);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setPadding(10, 0, 0, 0);
		tvTitle.setBackgroundResource(R.drawable.bookingpassenger_bg_title);
		tvId.setPadding(10, 0, 0, 0);
		tvId.setTextColor(0xff444444);
		tvName.setPadding(10, 0, 0, 0);
		tvName.setTextColor(0xff444444);
		centerlayout.setGravity(Gravity.CENTER);
		centerlayout.setBackgroundResource(R.drawable.bookingpassenger_bg_body);
		centerlayout.addView(tvId, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The name fills whatever the id-type text leaves in the body cell.
		centerlayout.addView(tvName, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// The title keeps a fixed 102 px width, and the body fills the rest of the row.
		mainlayout.addView(tvTitle, new LinearLayout.LayoutParams(102, LayoutParams.WRAP_CONTENT));
		mainlayout.addView(centerlayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		this.addView(mainlayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	//设置按银边框的圆角
	public void setCorners(int corners) {
		// This sets the background on the outer layout only; the title and body backgrounds are
		// drawn over it.
		if (corners == 0) {
			mainlayout.setBackgroundResource(R.layout.iphonerecwhitebg);
		} else {
			mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
		}
	}
	
	public void setMainPadding(int left,int top,int right,int bottom){
		this.setPadding(left, top, right, bottom);
	}
	
	
	//乘车人。。。
	public void setInfo(String info){ 
		tvTitle.setText(info);
	}
	
	public void setIdInfo(String info){ //証件類型
		tvId.setText(info);
	}
	
	public void setNameInfo(String info ){
		tvName.setText(info);
	}
	
	public void setCenterLayoutParams(int width) { //设置布局的参数
		// Replaces the fill-width params with a fixed width for the body cell.
		this.centerlayout.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setVisibility(int which) {
		if (which == GONE) {
			this.setPadding(0, 0, 0, 0);
		} else {
			this.setPadding(10, 0, 10, 5);
		}
		this.mainlayout.setVisibility(which);
	}
	
	public void setMainBackgroundResource(int titleRes,int bodyRes){
		tvTitle.setBackgroundResource(titleRes);
		centerlayout.setBackgroundResource(bodyRes);
	}
	
	public void setTitle(String info){
		// Under language "1" the title shrinks to 14 and stays that size for later calls;
		// otherwise its current size is kept. setInfo sets the same text with no size change.
		if(this.getContext().getString(R.string.language).equals("1")){
			tvTitle.setTextSize(14);
		}
		tvTitle.setText(info);
	}
	
	public void setMainId(int id){
		mainlayout.setId(id);
	}
	
	public int getMainId(){
		return mainlayout.getId();
	}
	
	public void setPassFocus(){
		// The result of requestFocus is discarded.
		mainlayout.requestFocus();
	}
	
	public void setmainlayoutOnTouchListener(OnTouchListener btntouch) {
		// Attaches to this outer view, while setMainId and setPassFocus work on the inner layout.
		this.setOnTouchListener(btntouch);
	}
}
