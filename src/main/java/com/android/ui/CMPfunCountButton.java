/*
 * Builds an icon button with a caption below and a count badge laid over the icon. The icon's
 * mainlayout and the CMPrightImg badge both sit at (0,0) in one AbsoluteLayout, with the badge's
 * content shifted 48 px right, and the caption goes beneath. Id, size, background and touch calls
 * target mainlayout rather than this wrapper.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPfunCountButton extends LinearLayout {
	public LinearLayout mainlayout;

	private ImageView ivImgBtn;
	public CMPrightImg ivMsg;
	private TextView tvFun;

	public CMPfunCountButton(Context context) {
		super(context);
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		setPadding(10,10,10,10);

		AbsoluteLayout abl = new AbsoluteLayout(context);
		mainlayout = new LinearLayout(context);
		ivImgBtn = new ImageView(context);
		ivMsg = new CMPrightImg(context);
		// No visibility is set on the badge, so it shows from construction, and the 48-px inset
		// pushes its content right over the 76-px icon.
		ivMsg.setPadding(48,0,0,0);
		tvFun = new TextView(context);

		mainlayout.setBackgroundResource(R.layout.imgbtnbg);
		mainlayout.setGravity(Gravity.CENTER);
		ivImgBtn.setScaleType(ScaleType.CENTER);
		tvFun.setGravity(Gravity.CENTER);

		mainlayout.addView(ivImgBtn, new LinearLayout.LayoutParams(
				76, 76));

		abl.addView(mainlayout);
		abl.addView(ivMsg);
		
		addView(abl, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(tvFun, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setMainPadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	public void setImgBtn(int res) {
		ivImgBtn.setImageResource(res);
	}

	public void setFun(String fun, int size) {
		tvFun.setText(fun);
		tvFun.setTextSize(size);
	}
	
	/**
	 * Sets the badge's background and then its number, both through CMPrightImg. Calling it again
	 * updates the count.
	 */
	public void setMsgNum(int num) {
		ivMsg.setImageBackResource(R.drawable.redi);
		ivMsg.setImageText(num);
	}

	public void setId(int id) {
		mainlayout.setId(id);

	}

	public int getId() {
		return mainlayout.getId();
	}

	/**
	 * AbsoluteLayout params are needed because mainlayout's parent is the AbsoluteLayout, and the
	 * position stays (0,0).
	 */
	public void setMainlayoutSize(int size) {
		mainlayout.setLayoutParams(new AbsoluteLayout.LayoutParams(size, size, 0, 0));
	}

	public void setMainlayoutBackgroundResource(int res) {
		mainlayout.setBackgroundResource(res);
	}

	public void setmainlayoutOnTouchListener(OnTouchListener btntouch) {
		this.mainlayout.setOnTouchListener(btntouch);
	}

}
