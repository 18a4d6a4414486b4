/*
 * Builds a row-style option button inside a 40 px high bar: a logo and text on the left, a 1 px
 * grey divider, then a centred arrow on the right. Ids and touch listeners go to the inner bar.
 * setVisibility hides only the inner bar and also collapses the outer padding, so a hidden row
 * takes no space.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPoptionButton extends LinearLayout {
	public LinearLayout mainlayout;        //整个按银图层
	private LinearLayout optionlayout;     //中间文字图层
	private LinearLayout ivArrowlayout;    //右边箭头图层
	private ImageView    ivLogo;           //logo
	private TextView     tvOption;         
	private ImageView    ivArrow;          //右箭头
	
	public CMPoptionButton(Context context) {
		super(context);
		// Same padding that setVisibility restores for any non-GONE value.
		this.setPadding(10, 0, 10, 5);
		mainlayout = new LinearLayout(context);
		optionlayout = new LinearLayout(context);
		ivArrowlayout = new LinearLayout(context);
		ivLogo    = new ImageView(context);
		tvOption  = new TextView(context);
		TextView hr2 = new TextView(context);
		ivArrow   = new ImageView(context);
		mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		ivArrowlayout.setGravity(Gravity.CENTER);
		tvOption.setPadding(0, 0, 0, 0);
		ivArrow.setImageResource(R.drawable.icon2);
		hr2.setBackgroundColor(0xffcccccc);
		hr2.setWidth(1);
		optionlayout.addView(ivLogo, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		optionlayout.addView(tvOption, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		ivArrowlayout.addView(ivArrow);
		mainlayout.addView(optionlayout);
		// The divider is 1 px wide and fills the bar's height.
		mainlayout.addView( hr2, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		mainlayout.addView(ivArrowlayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(mainlayout, new LayoutParams(LayoutParams.FILL_PARENT, 40));
	}
	
	//设置按银边框的圆角
	public void setCorners(int corners) {
		if (corners == 0) {
			mainlayout.setBackgroundResource(R.layout.iphonerecwhitebg);
		} else {
			mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
		}
	}
	
	public void setMainPadding(int left,int top,int right,int bottom){
		this.setPadding(left, top, right, bottom);
	}
	
	//设置logo
	public void setIvImageResource(int source) {
		ivLogo.setImageResource(source);
	}
	
	//文字内容
	public void setOption(String info,int fontsize,int Color){ //设置文字信息
		tvOption.setText(info);
		tvOption.setTextSize(fontsize);
		tvOption.setTextColor(Color);
	}
	
	//设置中间层的宽度
	public void setCenterLayoutParams(int width) { //设置布局的参数
		// Replaces the default params given when optionlayout was added, fixing its width so the
		// divider and arrow start at a set position.
		this.optionlayout.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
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
	
	@Override
	public void setId(int id) {
		mainlayout.setId(id);
	}
	
	@Override
	public int getId() {
		return mainlayout.getId();
	}
	
	public void setmainlayoutOnTouchListener(OnTouchListener btntouch) {
		mainlayout.setOnTouchListener(btntouch);
	}


}
