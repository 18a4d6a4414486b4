/*
 * Draws a right-aligned numeric badge whose text size and background depend on the count, and
 * hides itself when the count is not positive. setImageText stores the clamped count that
 * setApadding later reads, so setImageText should be called first.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPrightImg extends LinearLayout {
	private TextView Logo;
	private int nums = 0;

	public CMPrightImg(Context context) {
		super(context);

		setPadding(0, 0, 2, 0);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.RIGHT);

		Logo = new TextView(context);
		Logo.getPaint().setFakeBoldText(true);
		Logo.setTextSize(16);
		Logo.setGravity(Gravity.CENTER);
		Logo.setTextColor(-1);

		addView(Logo);
	}

	public void setApadding(int left) {
		// Places the badge 30 pixels left of the given offset, or 40 for counts of two or more
		// digits, e.g. left 100 gives 70 for a count of 5 and 60 for 12.
		setPadding(left - 30, 0, 2, 0);
		if (nums > 9) {
			setPadding(left - 40, 0, 2, 0);
		}
	}

	public void setImageBackResource(int resource) {
		Logo.setBackgroundResource(resource);
	}

	public void setImageText(int num) {
		nums = num;

		// Counts above 999 show as 999, while visibility tests the raw value, e.g. 1500 shows
		// "999" at size 10, and 0 or less hides the view.
		if (nums > 999) {
			nums = 999;
		}
		if (num > 0) {
			setVisibility(View.VISIBLE);
			if (nums > 99) {
				Logo.setTextSize(10);
				Logo.setPadding(0, 0, 1, 2);
				Logo.setLayoutParams(new LayoutParams(28, 28));
				Logo.setBackgroundResource(R.drawable.red2);
			} else if (nums > 9) {
				Logo.setTextSize(12);
				Logo.setPadding(0, 0, 1, 2);
				Logo.setLayoutParams(new LayoutParams(28, 28));
				Logo.setBackgroundResource(R.drawable.red2);
			} else {
				Logo.setTextSize(16);
				Logo.setPadding(0, 0, 1, 2);
				Logo.setLayoutParams(new LayoutParams(28, 28));
				Logo.setBackgroundResource(R.drawable.red);
			}
		} else
			setVisibility(View.GONE);

		Logo.setText(nums + "");
	}

}
