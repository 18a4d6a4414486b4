/*
 * Builds a numeric keypad dialog whose typed value is kept in static fields of Builder, so getCode
 * and getSecureString can read it after the dialog closes, and every dialog built shares it. A
 * caller sets the width, title, captcha data, preset code and both button texts on a Builder.
 * create then lays out a title row, a code display, a digit table and an action row. create calls
 * createNumBtn first, because setDynamic, setNumButtonSize and setCodeMaxLength all work on the
 * buttons it makes. With an empty captchaRes the digits are shuffled and entry goes to a
 * SecureString shown as asterisks; otherwise the digits are plain and in fixed order.
 */
package com.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.util.Base64;
import com.ecom.thsrc.R;
import com.ecom.xhsd3.crypto.SecureString;

import java.util.Random;

public class CMPNumKeyBoardDialog extends Dialog {

	public CMPNumKeyBoardDialog(Context context, int theme) {
		super(context, theme);
	}

	public CMPNumKeyBoardDialog(Context context) {
		super(context);
	}

	/**
	 * Consumes the back key so it cannot dismiss the dialog; every other key returns false without
	 * reaching Dialog's own handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * In sensitive mode this text holds only asterisks, one per digit entered, while the digits
	 * themselves sit in the SecureString.
	 */
	public static CharSequence getCode() {
		return Builder.getCode();
	}

	/**
	 * create replaces this holder with a new empty instance each time a dialog is built.
	 */
	public static SecureString getSecureString() {
		return Builder.getSecureString();
	}

	/**
	 * The chained setters each return this. widthpix and both button texts must be set before
	 * create, because create sizes views from widthpix and calls equals on both texts.
	 */
	public static class Builder {
		private Context context;
		private String title = "";
		private String captchaRes = "";
		private TableLayout tblNumBtn;
		/**
		 * Four rows each: trNumBtn holds the buttons and trNumBtnbg wraps it with centered gravity
		 * inside tblNumBtn.
		 */
		private TableRow[] trNumBtnbg, trNumBtn;
		/**
		 * Ten digit buttons; index 9 is labeled 0 unless setDynamic relabels all of them.
		 */
		private Button[] btnNumBtn;

		TextView tvCode;

		/**
		 * Counter used only while createNumBtn fills the rows.
		 */
		int iButton = 0;
		/**
		 * Set by setCodeMaxLength; in sensitive mode the click handler compares it with
		 * secureString.size().
		 */
		private int maxLength;
		private boolean sensitive;
		/**
		 * Static, so the entered text outlives the dialog and setCode can preset it before create;
		 * create does not clear it.
		 */
		static String mCode = "";
		/**
		 * Static holder for sensitive digits, shared by every Builder.
		 */
		static SecureString secureString;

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
		 * Writes the shared static text, so it also changes what getCode returns for a dialog
		 * built earlier.
		 */
		public Builder setCode(String code) {
			mCode = code;
			return this;
		}

		public Builder setcaptchaRes(String captchares) {
			this.captchaRes = captchares;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CMPNumKeyBoardDialog create() {

			final CMPNumKeyBoardDialog dialog = new CMPNumKeyBoardDialog(context, R.style.Dialog);
			LinearLayout layout = new LinearLayout(context);
			ImageView ivCaptcha;
			TextView tvTitle;
			Button btnBack;

			TextView tvLine0, tvLine1, tvLine2, tvLine3, tvLine4, tvLine5, tvLine6, NegativeButton, PositiveButton;
			// Each dialog starts with a fresh SecureString, while mCode keeps whatever setCode or
			// an earlier dialog left in it.
			secureString = new SecureString();
			TableRow trTitle = new TableRow(context);
			LinearLayout trCode = new LinearLayout(context);
			TableRow trBtnRow = new TableRow(context);
			ivCaptcha = new ImageView(context);
			tvTitle = new TextView(context);
			btnBack = new Button(context);
			tvCode = new TextView(context);
			tvLine0 = new TextView(context);
			tvLine1 = new TextView(context);
			tvLine2 = new TextView(context);
			tvLine3 = new TextView(context);
			tvLine4 = new TextView(context);
			tvLine5 = new TextView(context);
			tvLine6 = new TextView(context);
			NegativeButton = new TextView(context);
			PositiveButton = new TextView(context);

			trTitle.setGravity(Gravity.CENTER_VERTICAL);
			trCode.setGravity(Gravity.CENTER_VERTICAL);

			trBtnRow.setBackgroundResource(R.drawable.menubarbg);
			trBtnRow.setGravity(Gravity.CENTER);
			trBtnRow.setPadding(0, 0, 0, 0);
			layout.setBackgroundResource(R.layout.numkeyboardbg);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Depends on widthpix, so setWidthPix must be called before create.
			layout.setMinimumWidth(widthpix - 20);
			layout.setGravity(Gravity.CENTER);


			// captchaRes holds a Base64 captcha image unless it is empty or "G"
			if (!captchaRes.equals("") && !captchaRes.equals("G")) {
				byte[] imageAsBytes = Base64.decode(captchaRes);
				ivCaptcha.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
				ivCaptcha.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ivCaptcha.setPadding(0, 0, 0, 0);
				tvTitle.setPadding(15, 0, 0, 0);
			}
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setTextColor(0xFFFFFFFF);
			tvTitle.setTextSize(28);
			tvTitle.setText(title);

			btnBack.setBackgroundResource(R.drawable.backbutton);
			btnBack.setOnClickListener(new View.OnClickListener() {

				// For example, mCode "123" becomes "12", and a single "7" becomes the empty
				// string.
				public void onClick(View v) {
					// 若有資料才會有回上一步的動作
					if (mCode.length() > 0) {
						// 刪除最後一個字元，只剩一個字元時直接變成空字串
						if (mCode.length() > 1) {
							mCode = mCode.substring(0, mCode.length() - 1);
						} else {
							mCode = "";
						}
						tvCode.setText(mCode);// 要顯示出來
					}
				}
			});
			tvCode.setPadding(50, 0, 0, 5);
			tvCode.setGravity(Gravity.CENTER);
			tvCode.setTextColor(0xFFFFFFFF);
			// Shows whatever mCode already holds, including a code preset with setCode.
			tvCode.setText(mCode);
			tvCode.setTextSize(32);
			tvLine0.setBackgroundResource(R.drawable.line);
			tvLine1.setHeight(1);
			tvLine1.setBackgroundColor(0xFF262626);
			tvLine2.setHeight(2);
			tvLine2.setBackgroundColor(0xFF444444);

			// Must run before the calls below, which all index into btnNumBtn; tvCode already
			// exists for the filter set by setCodeMaxLength.
			createNumBtn();
			// Three modes: an empty captchaRes gives shuffled, masked entry; "G" gives plain
			// digits in order; any other value, drawn as an image, also gives plain digits but
			// with a shorter cap.
			if (captchaRes.equals("")) {
				setDynamic(true);
				setSensitive(true);
				// The length caps both the text tvCode shows and the digits kept in secureString.
				setCodeMaxLength(12);
			} else {
				setDynamic(false);
				setSensitive(false);
				if (captchaRes.equals("G")) {
					setCodeMaxLength(8);
				} else {
					setCodeMaxLength(4);
				}

			}

			// Gives every digit button the same new layout params; with widthpix 480 each button
			// is 480/3 - 10 = 150 pixels wide.
			setNumButtonSize(widthpix / 3 - 10, LayoutParams.WRAP_CONTENT);

			tvLine3.setHeight(1);
			tvLine3.setBackgroundColor(0xFF262626);
			tvLine4.setHeight(1);
			tvLine4.setBackgroundColor(0xFF444444);

			tvLine5.setWidth(1);
			tvLine5.setBackgroundColor(0xFF262626);
			tvLine6.setWidth(1);
			tvLine6.setBackgroundColor(0xFF444444);

			NegativeButton.setText(negativeButtonText);
			NegativeButton.setGravity(Gravity.CENTER);
			NegativeButton.setTextSize(26);
			NegativeButton.setPadding(0, 0, 25, 0);
			NegativeButton.setTextColor(0xFFFFFFFF);
			NegativeButton.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((TextView) v).setTextColor(0xFFFF6600);
						break;

					case MotionEvent.ACTION_UP:
						((TextView) v).setTextColor(0xFFFFFFFF);
						// Fires only on release, not on press, and the listener set with
						// setNegativeButton must not be null.
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						break;

					case MotionEvent.ACTION_CANCEL:
						((TextView) v).setTextColor(0xFFFFFFFF);
						break;
					}

					// Consuming every event keeps the whole gesture in this handler, so ACTION_UP
					// arrives here; ACTION_CANCEL only restores the color and fires nothing.
					return true;
				}
			});
			// With no negative text, the positive view spans both columns of the row.
			if (negativeButtonText.equals("")) {
				TableRow.LayoutParams trlp = new TableRow.LayoutParams();
				trlp.span = 2;
				PositiveButton.setLayoutParams(trlp);
			}

			PositiveButton.setText(positiveButtonText);
			PositiveButton.setGravity(Gravity.CENTER);
			PositiveButton.setTextSize(26);
			PositiveButton.setPadding(25, 0, 0, 0);
			PositiveButton.setTextColor(0xFFFFFFFF);
			PositiveButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((TextView) v).setTextColor(0xFFFF6600);
						break;
					case MotionEvent.ACTION_UP:
						((TextView) v).setTextColor(0xFFFFFFFF);
						// Same press and release handling as the negative view, but it reports
						// BUTTON_POSITIVE.
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						break;
					case MotionEvent.ACTION_CANCEL:
						((TextView) v).setTextColor(0xFFFFFFFF);
						break;
					}
					return true;
				}
			});

			// With both texts set, the row reads negative, two one-pixel dividers, then positive,
			// and each text view gets widthpix/2 - 30 pixels, so 210 at widthpix 480. A lone view
			// is added with its own params.
			if (!negativeButtonText.equals("")) {
				if (positiveButtonText.equals("")) {
					trBtnRow.addView(NegativeButton);
				} else {
					trBtnRow.addView(NegativeButton, new TableRow.LayoutParams((widthpix / 2 - 30),
							LayoutParams.WRAP_CONTENT));
				}
			}
			if (!positiveButtonText.equals("")) {
				if (negativeButtonText.equals("")) {
					trBtnRow.addView(PositiveButton);
				} else {
					trBtnRow.addView(tvLine5, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
					trBtnRow.addView(tvLine6, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
					trBtnRow.addView(PositiveButton, new TableRow.LayoutParams((widthpix / 2 - 30),
							LayoutParams.WRAP_CONTENT));
				}
			}

			// The captcha image sits beside a half-width title only when captchaRes holds image
			// data, in a fixed 140 by 55 pixel slot.
			if (captchaRes.equals("") || captchaRes.equals("G")) {
				trTitle.addView(tvTitle, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				trTitle.addView(tvTitle, new TableRow.LayoutParams(widthpix/2, LayoutParams.WRAP_CONTENT));
				trTitle.addView(ivCaptcha, new TableRow.LayoutParams(140, 55));
			}

			// Integer division: widthpix 480 gives 480/5*4 + 10 = 394 pixels for the code text,
			// which is 40 high.
			trCode.addView(tvCode, new TableRow.LayoutParams(((widthpix/5)*4 + 10), 40));

			// Stacked top to bottom: title, separator image, code, two lines, keypad, two lines,
			// then an action row 60 pixels high.
			layout.addView(trTitle, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(tvLine0, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 8));
			layout.addView(trCode, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(tvLine1, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(tvLine2, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(tblNumBtn, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(tvLine3, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(tvLine4, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(trBtnRow, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 60));

			// The dialog is returned without being shown.
			dialog.setContentView(layout);

			return dialog;
		}
		
		private String negativeButtonText;
		private String positiveButtonText;
		private int widthpix = 0;
		DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

		/**
		 * Lays out 4 rows of 3 slots. iButton stops at 10 buttons, so rows 0 to 2 take digits 1 to
		 * 9, and row 3 takes only the 0 button, followed by the clear button spanning two columns.
		 */
		public void createNumBtn() {

			tblNumBtn = new TableLayout(context);
			trNumBtnbg = new TableRow[4];
			trNumBtn = new TableRow[4];
			btnNumBtn = new Button[10];
			iButton = 0;

			tblNumBtn.setPadding(0, 5, 0, 0);
			tblNumBtn.setGravity(Gravity.CENTER);

			for (int i = 0; i < 4; i++) {

				trNumBtnbg[i] = new TableRow(context);
				trNumBtn[i] = new TableRow(context);
				trNumBtnbg[i].setGravity(Gravity.CENTER);
				trNumBtn[i].setPadding(0, 0, 0, 0);

				for (int j = 0; j < 3; j++) {
					// Leaves the last two slots of row 3 empty once ten buttons exist.
					if (iButton <= 9) {
						btnNumBtn[iButton] = new Button(context);
						btnNumBtn[iButton].setTextColor(0xFF363636);
						btnNumBtn[iButton].setTextSize(28);
						if (iButton == 9) {
							btnNumBtn[iButton].setText("0");
						} else {
							btnNumBtn[iButton].setText("" + (iButton + 1));
						}
						btnNumBtn[iButton].setPadding(0, 0, 0, 5);
						btnNumBtn[iButton].getPaint().setFakeBoldText(true);

						btnNumBtn[iButton].setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								// The digit comes from the button's label at click time, so labels
								// shuffled by setDynamic are what get entered.
								String code = ((Button) v).getText().toString();
								if (code != null && code.length() > 0) {
									char c = ((Button) v).getText().charAt(0);
									if (isSensitive()) {
										// sensitive input goes to the secure string and is shown masked
										if (secureString.size() < maxLength) {
											secureString.appendChar(c);
											mCode = mCode + "*";
											tvCode.setText(tvCode.getText() + "*");
											setSecureString(secureString);
										}
									} else {
										mCode = mCode + ((Button) v).getText().toString();
										tvCode.setText(mCode);
										// Reads the text back through the length filter, which
										// trims over-long text. With maxLength 4 and mCode "1234",
										// pressing 5 sets "12345", the display keeps "1234", and
										// mCode becomes "1234" again.
										mCode = tvCode.getText().toString();
									}
								}
							}
						});

						trNumBtn[i].addView(btnNumBtn[iButton],new TableRow.LayoutParams((widthpix / 3 - 10), LayoutParams.WRAP_CONTENT));

						iButton++;
					}
				}

				// Row 3 is attached after the loop, once the clear button has been added to it.
				if (i < 3) {
					trNumBtnbg[i].addView(trNumBtn[i], new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					tblNumBtn.addView(trNumBtnbg[i], new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
				}

			}
			LinearLayout btnUpdatebg = new LinearLayout(context);
			btnUpdate = new Button(context);
			btnUpdate.setText(context.getString(R.string.clear));
			btnUpdate.setTextColor(0xFF363636);
			btnUpdate.setTextSize(28);
			btnUpdate.setPadding(0, 0, 0, 5);
			TableRow.LayoutParams trlp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			trlp.span = 2;
			trlp.gravity = Gravity.CENTER;
			btnUpdatebg.setLayoutParams(trlp);
			btnUpdate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Empties both the shared text and the SecureString, then blanks the display.
					mCode = "";
					secureString.clear();
					tvCode.setText(mCode);
				}
			});

			// Integer arithmetic: widthpix 480 gives 480/3*2 - 20 = 300 pixels, about the width of
			// two digit buttons.
			btnUpdatebg.addView(btnUpdate, new ViewGroup.LayoutParams((widthpix / 3 * 2 - 20),
					LayoutParams.WRAP_CONTENT));
			trNumBtn[3].addView(btnUpdatebg);
			trNumBtnbg[3].addView(trNumBtn[3], new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			tblNumBtn.addView(trNumBtnbg[3], new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));

		}

		private Button btnUpdate;

		/**
		 * Creates an empty SecureString when none exists yet, so callers never get null.
		 */
		public static SecureString getSecureString() {
			if (secureString == null) {
				secureString = new SecureString();
			}
			return secureString;
		}

		/**
		 * Stores into the static field, making this instance the one getSecureString returns.
		 */
		public void setSecureString(SecureString secureString) {
			Builder.secureString = secureString;
		}

		public void setSensitive(boolean sensitive) {
			this.sensitive = sensitive;
		}

		public boolean isSensitive() {
			return sensitive;
		}

		public static String getCode() {
			return mCode;
		}

		/**
		 * One LayoutParams instance is shared by all ten buttons, and createNumBtn must have run
		 * first.
		 */
		public void setNumButtonSize(int w, int h) {
			TableRow.LayoutParams trlp = new TableRow.LayoutParams(w, h);
			for (int i = 0; i < 10; i++) {
				btnNumBtn[i].setLayoutParams(trlp);
			}
		}

		/**
		 * Needs tvCode to exist; the filter trims only text set on tvCode after this call.
		 */
		public void setCodeMaxLength(int length) {

			maxLength = length;
			tvCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });

		}

		/**
		 * Only true changes anything: it relabels the ten buttons with a permutation of 0 to 9
		 * built from 20 random pair swaps, where a swap may pick the same slot twice and do
		 * nothing. With false, the labels from createNumBtn stay as 1 to 9, then 0.
		 */
		public void setDynamic(Boolean Status) {
			// true是動態
			// false是靜態
			int[] NOArray = new int[10];
			// Seeded from the current time in milliseconds on each call.
			Random rand = new Random(System.currentTimeMillis());
			if (Status) {
				int i, nTemp, nTemp2, nTemp3;
				for (i = 0; i < 10; i++) {
					NOArray[i] = i;
				}
				// shuffle the digits by swapping random pairs
				for (i = 0; i < 20; i++) {
					nTemp2 = rand.nextInt(10);
					nTemp = NOArray[nTemp2];
					nTemp3 = rand.nextInt(10);
					NOArray[nTemp2] = NOArray[nTemp3];
					NOArray[nTemp3] = nTemp;
				}
				for (i = 0; i < 10; i++) {
					btnNumBtn[i].setText("" + NOArray[i]);
				}
			}
		}
	}
}
