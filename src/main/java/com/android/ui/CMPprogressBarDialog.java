/*
 * Shows a translucent modal dialog with a title, a progress spinner overlaid by a message, and an
 * optional positive button, and lets other code change the message or close the dialog through
 * static calls. The Builder keeps the dialog and the message view in static fields, so setSeconds
 * and setDismiss on either class act on the most recently built dialog. create() reads that static
 * dialog without creating it, so the call order is setters, setOnKeyListener, then create().
 */
package com.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPprogressBarDialog extends Dialog {

	public CMPprogressBarDialog(Context context, int theme) {
		super(context, theme);
	}

	public CMPprogressBarDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private int widthpix = 0;
		private String title = "";
		private String msg = "";
		private String positiveButtonText;
		OnClickListener positiveButtonClickListener;
		/**
		 * Static, so it always refers to the message view from the latest create() call across all
		 * builders.
		 */
		private static TextView tvMsg;
		private int mProgressStatus = 0;
		/**
		 * Static like tvMsg; setDismiss closes whichever dialog the latest setOnKeyListener call
		 * created.
		 */
		static CMPprogressBarDialog dialog;
		private Handler mHandler = new Handler();

		private static DialogInterface.OnKeyListener volListener;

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

		public Builder setMessage(String msg) {
			this.msg = msg;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		// Also creates the dialog instance that create() builds on
		public Builder setOnKeyListener(OnKeyListener onKeyListener) {
			dialog = new CMPprogressBarDialog(context, R.style.MsgDialog);
			dialog.setOnKeyListener(onKeyListener);

			return this;
		}

		public CMPprogressBarDialog create() {
			final android.view.WindowManager.LayoutParams lp = dialog
					.getWindow().getAttributes();
			dialog.getWindow().setAttributes(lp);
			// Makes the dialog window 80% opaque and fully dims whatever lies behind it.
			lp.alpha = 0.8f;
			lp.dimAmount = 1f;
			// Children added without AbsoluteLayout coordinates sit at its origin, so the message
			// text is drawn on top of the spinner.
			AbsoluteLayout abl = new AbsoluteLayout(context);
			ProgressBar Progress = new ProgressBar(context);
			abl.setPadding(0, 20, 0, 20);

			LinearLayout layout = new LinearLayout(context);
			layout.setBackgroundResource(R.layout.dialogbg);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Keeps 40 pixels of the given width as margin, e.g. widthpix 480 gives a minimum of
			// 440.
			layout.setMinimumWidth(widthpix - 40);
			layout.setGravity(Gravity.CENTER);

			ImageView ivlogo = new ImageView(context);

			TextView tvTitle = new TextView(context);
			tvMsg = new TextView(context);

			Button PositiveButton = new Button(context);

			tvTitle.setPadding(0, 0, 0, 0);
			tvTitle.setTextColor(-1);
			tvTitle.setTextSize(18);
			tvTitle.setText(title);

			tvMsg.setPadding(10, 5, 5, 5);
			tvMsg.setTextColor(-1);
			tvMsg.setTextSize(26);
			tvMsg.setGravity(Gravity.CENTER);
			tvMsg.setText(msg);

			PositiveButton.setBackgroundResource(R.drawable.dialogshortbtn);
			PositiveButton.setText(positiveButtonText);
			PositiveButton.setTextSize(18);
			PositiveButton.setTextColor(-1);
			PositiveButton
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});

			abl.addView(Progress);
			abl.addView(tvMsg, new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			layout.addView(ivlogo, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			layout.addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			layout.addView(abl, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			// The button is added only for non-empty text; equals is called on the text, so
			// setPositiveButton must have been called, with "" to leave the button out.
			if (!positiveButtonText.equals("")) {
				// Button width is half the target width less 30, e.g. widthpix 480 gives 210
				// pixels.
				layout.addView(PositiveButton, new LayoutParams(widthpix / 2
						- 30, LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);

			return dialog;
		}

		/**
		 * Replaces the message text in place without rebuilding the dialog; it throws a
		 * NullPointerException if create() has never run.
		 */
		public static void setSeconds(String time) {
			tvMsg.setText(time);
		}

		public static void setDismiss() {
			dialog.dismiss();
		}
	}

	/**
	 * Forwards to the Builder so callers need not name the nested class.
	 */
	public static void setSeconds(String time) {
		CMPprogressBarDialog.Builder.setSeconds(time);
	}

	public static void setDismiss() {
		CMPprogressBarDialog.Builder.setDismiss();
	}

}
