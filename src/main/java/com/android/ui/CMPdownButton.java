/*
 * Wraps a single Button in a TableRow inside this bottom-aligned LinearLayout, with setters for
 * the button's text, background image, visibility and enabled state.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;

public class  CMPdownButton extends LinearLayout {
	private TableRow tr1;

	public Button btnDown;

	public CMPdownButton(Context context) {
		super(context);
		// Sets the outer padding to 20 left/right and 5 top/bottom. setApadding pads the inner row
		// instead, leaving this padding unchanged.
		setPadding(20, 5, 20, 5);
		setGravity(Gravity.BOTTOM);
		tr1 = new TableRow(context);

		btnDown = new Button(context);

		tr1.addView(btnDown);

		addView(tr1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

	}

	public void setBtnOnClickListener(View.OnClickListener listener) {
		btnDown.setOnClickListener(listener);
	}

	/**
	 * Pads the row around the button, and setBackColor colors that row rather than this view.
	 */
	public void setApadding(int left, int top, int right, int bottom) {
		tr1.setPadding(left, top, right, bottom);
	}

	public void setBackColor(int BackColor) {
		tr1.setBackgroundColor(BackColor);
	}

	/**
	 * Size is in scaled pixels (sp), the default unit of TextView.setTextSize(float).
	 */
	public void setText(String text, int size, int color) {
		btnDown.setText(text);
		btnDown.setTextSize(size);
		btnDown.setTextColor(color);

	}

	public void setImg(int res) {
		btnDown.setBackgroundResource(res);
	}

	public void setBtnVisibility(int visibility) {
		btnDown.setVisibility(visibility);
	}

	public void setBtnEnabled(boolean enabled) {
		btnDown.setEnabled(enabled);
	}

	public boolean getBtnisEnabled() {
		return btnDown.isEnabled();
	}

}
