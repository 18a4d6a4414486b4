/*
 * Builds a notification-style menu button: a 76×76 image inside a centred layout, with a badge
 * image and a count text stacked over it in an AbsoluteLayout. The badge starts hidden; setIvNum
 * shows or hides the badge and count together and picks the badge artwork by digit count. Ids and
 * touch listeners are routed to the inner layout rather than to this view.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPmenuNumButton extends LinearLayout {
	public LinearLayout mainlayout;
	private ImageView ivImgBtn;                
	public ImageView  ivNum;
	public TextView   tvNum;
	
	public CMPmenuNumButton(Context context) {
		super(context);
		AbsoluteLayout abl = new AbsoluteLayout(context);
		mainlayout = new LinearLayout(context);
		ivImgBtn = new ImageView(context);
		ivNum = new ImageView(context);
		tvNum = new TextView(context);
		mainlayout.setGravity(Gravity.CENTER);
		ivNum.setImageResource(R.drawable.red);
		ivNum.setPadding(0, 0, 5, 0);
		// Hidden until setIvNum is called with a positive count.
		ivNum.setVisibility(GONE);
		tvNum.setPadding(0, 0, 10, 0);
		tvNum.getPaint().setFakeBoldText(true);
		mainlayout.addView(ivImgBtn, new LayoutParams(76, 76));
		// Children of the AbsoluteLayout are added without position params, so each sits at the
		// top-left; later ones draw over earlier ones, putting the badge and count on top of the
		// image.
		abl.addView(mainlayout);
		abl.addView(ivNum);
		abl.addView(tvNum);
		this.addView(abl, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	public void setMainPadding(int left, int top, int right, int bottom) {
		this.setPadding(left, top, right, bottom);
	}
	
	public void setImgBtn(int source) {
		ivImgBtn.setImageResource(source);
	}
	
	public void setNum(String aNum,int size){	
		tvNum.setText(aNum);
		tvNum.setTextSize(size);
	}
	
	@Override
	public void setId(int id) {
		mainlayout.setId(id);
	}
	
	@Override
	public int getId() {
		return mainlayout.getId();
	}
	
	public void setMainlayoutSize(int size) {
		mainlayout.setLayoutParams(new AbsoluteLayout.LayoutParams(size, size, 0, 0));
	}
	
	public void setMainlayoutBackgroundResource(int res) {
		mainlayout.setBackgroundResource(res);
	}
	
	public void setmainlayoutOnTouchListener(OnTouchListener btntouch) {
		mainlayout.setOnTouchListener(btntouch);
	}
	
	public void setBtnScaleType(ImageView.ScaleType scaleType) {
		ivImgBtn.setScaleType(scaleType);
	}
	
	public void setImageResource(int img) {
		ivImgBtn.setImageResource(img);
	}
	
	/**
	 * Any count of zero or less hides both badge and count. A count of 7 uses the red badge, and a
	 * count of 12 uses red2, the art for two digits. The count text is pushed 174 px right to line
	 * up with the badge.
	 */
	public void setIvNum(int num, int xxxcolor){	
		if(num > 0){
			ivNum.setVisibility(View.VISIBLE);
			tvNum.setVisibility(View.VISIBLE);
			tvNum.setTextColor(xxxcolor);
			tvNum.setText(num + "");	
			tvNum.setPadding(174, 1, 0, 0);
			if(num > 9){
				ivNum.setImageResource(R.drawable.red2);
			}else{
				ivNum.setImageResource(R.drawable.red);
			}
		}else{
			ivNum.setVisibility(View.GONE);
			tvNum.setVisibility(View.GONE);
		}
		
	}
	
	
}
