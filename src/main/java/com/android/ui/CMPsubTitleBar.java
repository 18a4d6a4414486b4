/*
 * Builds a fixed-height bar holding a left and a right title button, whose text, visibility and
 * background image the setters adjust. The left button wraps its content while the right button
 * fills the rest of the row with right gravity, so it sits at the far edge. Each text setter hides
 * its button for empty text and otherwise picks a narrow or a wide background image from the
 * label.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.ecom.thsrc.R;

public class CMPsubTitleBar extends LinearLayout {
	public TableRow trSubTitle;
	public CMPsubTitleButton leftBtn;
	public CMPsubTitleButton rightBtn;

	public CMPsubTitleBar(Context context) {
		super(context);

		trSubTitle = new TableRow(context);
		// ARGB color int used as the default bar fill; setBarResource replaces it with a drawable.
		trSubTitle.setBackgroundColor(-12303292);
		// Height starts at 32 pixels until setBarHeight replaces these layout params.
		trSubTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				32));

		leftBtn = new CMPsubTitleButton(context);
		rightBtn = new CMPsubTitleButton(context);

		leftBtn.setApadding(10, 0, 10, 0);
		rightBtn.setApadding(10, 0, 10, 0);
		rightBtn.setBtnGravity(Gravity.RIGHT);

		trSubTitle.addView(leftBtn, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trSubTitle.addView(rightBtn, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		addView(trSubTitle);
	}

	public void setBtnLeftText(String text) {
		// Empty text hides the button with GONE so it takes no space; null text throws when equals
		// is called.
		if (!text.equals("")) {
			leftBtn.setVisibility(View.VISIBLE);
			leftBtn.setText(text, 16, -1);
			
			// Two-character labels get the narrow image; labels of any other length get the wide
			// one.
			if (text.length() == 2) {
				leftBtn.setImg(R.drawable.titlebuttonright2_black);
			} else {
				leftBtn.setImg(R.drawable.titlebuttonright4_black);
			}
		} else {
			leftBtn.setVisibility(View.GONE);
		}
	}

	public void setBtnRightText(String text) {
		if (!text.equals("")) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(text, 16, -1);
			
			if (text.length() == 2) {
				rightBtn.setImg(R.drawable.titlebuttonright2_black);
			} else if (text.equals("Done")){
				rightBtn.setImg(R.drawable.titlebuttonright2_black);
			} else {
				rightBtn.setImg(R.drawable.titlebuttonright4_black);
			}
		} else {
			rightBtn.setVisibility(View.GONE);
		}
	}
	
	public void setBtnRightBlueText(String text) {
		if (!text.equals("")) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(text, 16, -1);
			
			if (text.length() == 2) {
				rightBtn.setImg(R.drawable.titlebuttonright2_blue);
			} else if (text.equals("Done")){
				rightBtn.setImg(R.drawable.titlebuttonright2_blue);
			} else {
				// Only the narrow image has a blue form here; longer labels other than "Done" keep
				// the wide black image.
				rightBtn.setImg(R.drawable.titlebuttonright4_black);
			}
		} else {
			rightBtn.setVisibility(View.GONE);
		}
	}

	public void setBtnOnClickListener(OnClickListener leftlistener,
			OnClickListener rightlistener) {
		leftBtn.setBtnOnClickListener(leftlistener);
		rightBtn.setBtnOnClickListener(rightlistener);
	}

	public void setBarResource(int resource) {
		trSubTitle.setBackgroundResource(resource);
	}

	public void setBarHeight(int height) {
		trSubTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				height));
	}
}
