/*
 * Builds a two-row input form: a PNR row and an identity row, each with a label cell, a 1-px
 * vertical gray divider and a digit-keyed EditText. Both rows are TableRows in mainlayout,
 * separated by a 1-px horizontal gray line, so the label column shares one width. Callers read the
 * entered text with getPNR and getIds, move focus with the focus methods, and size the input cells
 * with setLaWidth.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPgetPnrRecord extends LinearLayout {
	public TableLayout mainlayout;
	public LinearLayout Pnrlayout;
	public LinearLayout Id4layout;

	private TableRow tr1;
	private TableRow tr2;

	private TextView tvPNR;
	private LinearLayout laPNR;
	private EditText etPNR;
	private TextView tvId;
	private LinearLayout laId;
	private EditText etId;

	public CMPgetPnrRecord(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setPadding(10, 5, 0, 5);

		mainlayout = new TableLayout(context);
		Pnrlayout = new LinearLayout(context);
		Id4layout = new LinearLayout(context);

		tr1 = new TableRow(context);
		tr2 = new TableRow(context);

		tvPNR = new TextView(context);
		TextView hr1 = new TextView(context);
		laPNR = new LinearLayout(context);
		etPNR = new EditText(context);

		// Serves as the full-width horizontal rule between the two rows, and its height is fixed
		// to 1 px below.
		TextView tr = new TextView(context);

		tvId = new TextView(context);
		TextView hr2 = new TextView(context);
		laId = new LinearLayout(context);
		etId = new EditText(context);

		mainlayout.setBackgroundResource(R.layout.traindetailbg);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);

		Pnrlayout.setGravity(Gravity.CENTER);
		Pnrlayout.setBackgroundResource(R.layout.leftuptitlebg);
		Id4layout.setGravity(Gravity.CENTER);
		Id4layout.setBackgroundResource(R.layout.leftdowntitlebg);

		tr1.setGravity(Gravity.CENTER_VERTICAL);
		tr2.setGravity(Gravity.CENTER_VERTICAL);

		laPNR.setPadding(5, 4, 5, 0);
		laId.setPadding(5, 4, 5, 0);

		tvPNR.setText(context.getString(R.string.pnr));
		tvId.setText(context.getString(R.string.idorpassport));

		tvPNR.setTextColor(Color.DKGRAY);
		tvId.setTextColor(Color.DKGRAY);

		tvPNR.setGravity(Gravity.CENTER);
		tvId.setGravity(Gravity.CENTER);

		// When the language resource equals "1", both labels use 14-sp text and the id label gets
		// a 4-px side inset instead of 10.
		if (getContext().getString(R.string.language).equals("1")) {
			tvId.setPadding(4, 5, 4, 5);
			tvId.setTextSize(14);
			tvPNR.setTextSize(14);
		} else {
			tvId.setPadding(10, 5, 10, 5);
		}

		etPNR.setPadding(10, 0, 10, 5);
		etId.setPadding(10, 0, 10, 5);

		// Caps input at 8 characters for the PNR and 4 for the id. setFilters replaces any filters
		// already on each EditText.
		etPNR.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		etId.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

		// DigitsKeyListener(false, false) accepts digits only, with no sign and no decimal point.
		// Both fields share this one instance.
		DigitsKeyListener MyDigitKeyListener = new DigitsKeyListener(false,false);
		etPNR.setKeyListener(MyDigitKeyListener);
		etId.setKeyListener(MyDigitKeyListener);

		hr1.setBackgroundColor(Color.LTGRAY);
		tr.setBackgroundColor(Color.LTGRAY);
		tr.setHeight(1);
		hr2.setBackgroundColor(Color.LTGRAY);

		Pnrlayout.addView(tvPNR);
		Id4layout.addView(tvId);

		laPNR.addView(etPNR, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 40));
		laId.addView(etId, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 40));

		tr1.addView(Pnrlayout, new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.MATCH_PARENT));
		// A 1-px wide, row-high gray TextView acts as the vertical divider between the label and
		// the input.
		tr1.addView(hr1, new TableRow.LayoutParams(1,
				TableRow.LayoutParams.MATCH_PARENT));
		tr1.addView(laPNR);

		tr2.addView(Id4layout, new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		tr2.addView(hr2, new TableRow.LayoutParams(1,
				TableRow.LayoutParams.MATCH_PARENT));
		tr2.addView(laId);

		// Adding in this order puts the PNR row first, then the rule, then the id row.
		mainlayout.addView(tr1);
		mainlayout.addView(tr);
		mainlayout.addView(tr2);
		addView(mainlayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void setApadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	/**
	 * Gives both input cells the same fixed width with TableRow params, matching their parent
	 * rows, and sets their height to wrap-content.
	 */
	public void setLaWidth(int width) {
		laPNR.setLayoutParams(new TableRow.LayoutParams(width,
				TableRow.LayoutParams.WRAP_CONTENT));
		laId.setLayoutParams(new TableRow.LayoutParams(width,
				TableRow.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Applies the same padding to both rows so they stay aligned with each other.
	 */
	public void setTrpadding(int left, int top, int right, int bottom) {
		tr1.setPadding(left, top, right, bottom);
		tr2.setPadding(left, top, right, bottom);
	}

	public void setPNRColor(int color) {
		etPNR.setTextColor(color);
	}

	public void setIdsColor(int color) {
		etId.setTextColor(color);
	}

	/**
	 * Returns the raw text, which may be empty and is capped at 8 characters. No further check is
	 * made here.
	 */
	public String getPNR() {
		return etPNR.getText().toString();
	}

	/**
	 * Capped at 4 characters by the length filter, and may be empty.
	 */
	public String getIds() {
		return etId.getText().toString();
	}

	public void setPNRFocus() {
		etPNR.requestFocus();
	}

	public void setIdFocus() {
		etId.requestFocus();
	}

	/**
	 * The id goes on the inner table, not on this wrapper, and getId reads it back from there.
	 */
	public void setId(int id) {
		mainlayout.setId(id);
	}

	public int getId() {
		return mainlayout.getId();
	}
}
