/*
 * Builds an icon button with a caption underneath and a notification badge that can be laid over
 * the icon. The icon sits in mainlayout, and mainlayout and the badge both go into one
 * AbsoluteLayout so they overlap, with the badge pushed right by its left padding. The caption
 * TextView goes below. Id, size, background and touch calls all target mainlayout rather than this
 * wrapper.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.info.ConfInfo;
import com.ecom.thsrc.R;

public class CMPfunButton extends LinearLayout {
	public LinearLayout mainlayout;

	private ImageView ivImgBtn;
	public ImageView ivMsg;
	private TextView tvFun;

	public CMPfunButton(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);

		setGravity(Gravity.CENTER);

		setPadding(10, 10, 10, 10);

		// Views added here without params get AbsoluteLayout defaults of wrap-content at position
		// (0,0), which makes the badge overlap the icon.
		AbsoluteLayout abl = new AbsoluteLayout(context);
		mainlayout = new LinearLayout(context);
		ivImgBtn = new ImageView(context);
		ivMsg = new ImageView(context);
		tvFun = new TextView(context);

		mainlayout.setBackgroundResource(R.layout.imgbtnbg);
		mainlayout.setGravity(Gravity.CENTER);
		ivImgBtn.setScaleType(ScaleType.CENTER);

		ivMsg.setImageResource(R.drawable.redi);
		// The 48-px left inset moves the badge image toward the right side of the 76-px icon. The
		// badge starts hidden.
		ivMsg.setPadding(48, 0, 0, 0);
		ivMsg.setVisibility(View.GONE);

		tvFun.setGravity(Gravity.CENTER);

		mainlayout.addView(ivImgBtn, new LinearLayout.LayoutParams(76, 76));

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
	 * Shows the badge only when ConfInfo.bMsgShow is true, and never hides it when the flag is
	 * false.
	 */
	public void setIvMsgSow() {
		if (ConfInfo.bMsgShow)
			ivMsg.setVisibility(View.VISIBLE);
	}

	public void setId(int id) {
		mainlayout.setId(id);

	}

	public int getId() {
		return mainlayout.getId();
	}

	/**
	 * Uses AbsoluteLayout params because mainlayout's parent is abl, keeping it at (0,0) with the
	 * given square size.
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
