/*
 * Builds a caption-less icon button: a 55x55 ImageView centered in mainlayout, which sits in this
 * vertical, centered LinearLayout with no bottom padding. Id, size, background and touch calls go
 * to mainlayout.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;

public class CMPfunNButton extends LinearLayout {
	public LinearLayout mainlayout;

	private ImageView ivImgBtn;

	public CMPfunNButton(Context context) {
		super(context);
		// 將 LinearLayout 內之各個 View 置中顯示。
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER); // 對齊方式為置中
		
		setPadding(10,10,10,0);

		mainlayout = new LinearLayout(context);
		ivImgBtn = new ImageView(context);

		// 主要物件置中
		mainlayout.setGravity(Gravity.CENTER);
		// 讓 ImageView 永遠都是中間置中對齊
		ivImgBtn.setScaleType(ScaleType.CENTER);

		mainlayout.addView(ivImgBtn, new LinearLayout.LayoutParams(
				55, 55));

		addView(mainlayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setMainPadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	public void setImgBtn(int res) {
		ivImgBtn.setImageResource(res);
	}

	/**
	 * Overrides View.setId so the id belongs to mainlayout, and getId reads it back from there,
	 * not from this wrapper.
	 */
	public void setId(int id) {
		mainlayout.setId(id);

	}

	public int getId() {
		return mainlayout.getId();
	}

	/**
	 * TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout parent
	 * accepts it.
	 */
	public void setMainlayoutSize(int size) {
		mainlayout.setLayoutParams(new TableLayout.LayoutParams(size, size));
	}

	public void setMainlayoutBackgroundResource(int res) {
		mainlayout.setBackgroundResource(res);
	}

	/**
	 * Touches come only from mainlayout, not from the padding around it.
	 */
	public void setmainlayoutOnTouchListener(OnTouchListener btntouch) {
		this.mainlayout.setOnTouchListener(btntouch);
	}

}
