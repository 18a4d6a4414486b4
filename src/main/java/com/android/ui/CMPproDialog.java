/*
 * Builds a modal dialog with a title, two mutually exclusive profile checkboxes and a negative and
 * a positive button, then reports which profile was picked. Callers set up a Builder through
 * chained setters, call create() to assemble the view tree and get the dialog, and read
 * getProType() after the user acts. The Builder fields bCheck0 and bCheck1 are the shared state:
 * the click listeners attached in create() write them and getProType() reads them, so the same
 * Builder instance must be kept until the choice is read.
 */
package com.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

/**
 * Dialog subclass with no behavior of its own; all of its content is supplied by Builder.create().
 */
public class CMPproDialog extends Dialog {

	public CMPproDialog(Context context, int theme) {
		super(context, theme);
	}

	public CMPproDialog(Context context) {
		super(context);
	}

	/**
	 * Collects settings through setters that each return this for chaining; no views exist until
	 * create() runs.
	 */
	public static class Builder {
		private Context context;
		/**
		 * Target width in pixels; with the default 0 the minimum width set in create() is -20,
		 * which imposes no minimum.
		 */
		private int widthpix = 0;
		private String title = "";
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * Public so callers can reach the checkbox views after create(); each create() call
		 * replaces both.
		 */
		public CMPcbxAgree cmpCbx0, cmpCbx1;
		/**
		 * Selection state for the two profiles: after any click at most one is true, and neither
		 * is reset when create() runs again on the same Builder.
		 */
		boolean bCheck0 = false,bCheck1 = false;
		OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setWidthPix(int widthpix) {
			this.widthpix = widthpix;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Resolves the string resource through the stored context, so that context must be able to
		 * load the given id.
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CMPproDialog create() {

			// The buttons never dismiss the dialog themselves; each passes this instance to its
			// listener, which decides whether to close it.
			final CMPproDialog dialog = new CMPproDialog(context, R.style.Dialog);

			LinearLayout layout = new LinearLayout(context);
			layout.setBackgroundResource(R.layout.dialogbg);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Leaves 20 pixels of the requested width as margin, e.g. widthpix 480 gives a minimum
			// width of 460.
			layout.setMinimumWidth(widthpix - 20);
			layout.setGravity(Gravity.CENTER);

			TextView tvTitle = new TextView(context);
			cmpCbx0 = new CMPcbxAgree(context);
			cmpCbx1 = new CMPcbxAgree(context);
			TextView tvLine1 = new TextView(context);
			TextView tvLine2 = new TextView(context);

			TableRow trEtRow0 = new TableRow(context);
			TableRow trEtRow1 = new TableRow(context);
			TableRow trBtnRow = new TableRow(context);
			LinearLayout NegativeButtonlayout = new LinearLayout(context);
			LinearLayout PositiveButtonlayout = new LinearLayout(context);

			Button NegativeButton = new Button(context);
			Button PositiveButton = new Button(context);

			trEtRow0.setPadding(10, 5, 10, 14);
			trEtRow1.setPadding(10, 5, 10, 14);
			trBtnRow.setGravity(Gravity.CENTER);
			trBtnRow.setPadding(10, 10, 10, 0);

			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setPadding(10, 0, 10, 10);
			tvTitle.setTextColor(-1);
			// The smaller title size is used only when the language resource reads exactly "1";
			// every other value gets the larger size.
			if (context.getString(R.string.language).equals("1")) {
				tvTitle.setTextSize(16);
			} else {
				tvTitle.setTextSize(20);
			}
			tvTitle.setText(title);

			cmpCbx0.setAgree(context.getString(R.string.profile0));
			cmpCbx1.setAgree(context.getString(R.string.profile1));
			cmpCbx0.setCbxTextColor(-1);
			cmpCbx1.setCbxTextColor(-1);
			
			// The two profile checkboxes are mutually exclusive; either may also be left unchecked
			cmpCbx0.cbx.setOnClickListener(new android.view.View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(bCheck0 == true) {
						bCheck0 = false;
						cmpCbx0.setCbxImageResource(R.drawable.checkbox_off);
					}else {
						bCheck0 = true;
						bCheck1 = false;
						cmpCbx0.setCbxImageResource(R.drawable.checkbox_on);
						cmpCbx1.setCbxImageResource(R.drawable.checkbox_off);
					}
				}
			});

			// Same logic as profile 0 with the roles swapped: selecting 1 clears 0, and tapping an
			// already selected 1 only clears 1.
			cmpCbx1.cbx.setOnClickListener(new android.view.View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(bCheck1 == false) {
						bCheck0 = false;
						bCheck1 = true;
						cmpCbx0.setCbxImageResource(R.drawable.checkbox_off);
						cmpCbx1.setCbxImageResource(R.drawable.checkbox_on);
					}else {
						bCheck1 = false;
						cmpCbx1.setCbxImageResource(R.drawable.checkbox_off);
					}
				}
			});
			
			// Each label repeats its checkbox's toggle logic so a tap on the text acts like a tap
			// on the box; any change to one handler must be made to its twin too.
			cmpCbx0.tvAgreeMsg.setOnClickListener(new android.view.View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(bCheck0 == true) {
						bCheck0 = false;
						cmpCbx0.setCbxImageResource(R.drawable.checkbox_off);
					}else {
						bCheck0 = true;
						bCheck1 = false;
						cmpCbx0.setCbxImageResource(R.drawable.checkbox_on);
						cmpCbx1.setCbxImageResource(R.drawable.checkbox_off);
					}
				}
			});

			cmpCbx1.tvAgreeMsg.setOnClickListener(new android.view.View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(bCheck1 == false) {
						bCheck0 = false;
						bCheck1 = true;
						cmpCbx0.setCbxImageResource(R.drawable.checkbox_off);
						cmpCbx1.setCbxImageResource(R.drawable.checkbox_on);
					}else {
						bCheck1 = false;
						cmpCbx1.setCbxImageResource(R.drawable.checkbox_off);
					}
				}
			});
			
			// Two 1-pixel bars in different shades, stacked below the checkbox rows, form the
			// separator above the buttons.
			tvLine1.setHeight(1);
			tvLine1.setBackgroundColor(0xFF262626);
			tvLine2.setHeight(1);
			tvLine2.setBackgroundColor(0xFF444444);

			NegativeButton.setBackgroundResource(R.drawable.dialogshortbtn);
			NegativeButton.setText(negativeButtonText);
			NegativeButton.setTextSize(18);
			NegativeButton.setTextColor(-1);
			// The stored listener is called with no null check, so setNegativeButton must have
			// been called before this button is tapped.
			NegativeButton.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});

			PositiveButton.setBackgroundResource(R.drawable.dialogshortbtn);
			PositiveButton.setText(positiveButtonText);
			PositiveButton.setTextSize(18);
			PositiveButton.setTextColor(-1);
			PositiveButton.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});

			// Each button sits in its own LinearLayout so it becomes a separate cell of the table
			// row, negative on the left and positive on the right.
			NegativeButtonlayout.addView(NegativeButton);
			PositiveButtonlayout.addView(PositiveButton);
			trEtRow0.addView(cmpCbx0);
			trEtRow1.addView(cmpCbx1);
			trBtnRow.addView(NegativeButtonlayout);
			trBtnRow.addView(PositiveButtonlayout);

			// Children stack top to bottom in this order: title, profile 0 row, profile 1 row, the
			// two separator lines, then the button row, the only one that wraps its width.
			layout.addView(tvTitle, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(trEtRow0, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(trEtRow1, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(tvLine1, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(tvLine2, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(trBtnRow, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			dialog.setContentView(layout);
			return dialog;
		}
		
		/**
		 * Returns "F" only when profile 0 is selected; profile 1 selected or nothing selected both
		 * give "H", e.g. bCheck0 false and bCheck1 false yields "H".
		 */
		public String getProType() {
			if(bCheck0) {
				return "F";				
			}else {
				return "H";
			}
		}
	}
}
