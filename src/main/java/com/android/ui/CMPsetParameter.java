/*
 * Builds, entirely in code, a titled settings form of fourteen labeled text fields laid out as a
 * two-column table, and exposes each field's text through a plain getter and setter pair. The
 * constructor creates every view and styles it. It nests each caption in a background holder and
 * each EditText in a padded holder, joins them into TableRows separated by thin gray rules, and
 * finally adds the title and the table to this vertical LinearLayout. setLaWidth, setTrpadding and
 * setApadding adjust sizes after construction and may be called in any order. setId and getId are
 * redirected to the inner table, so the outer layout keeps no id through them.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

/**
 * Outer container: a vertical LinearLayout whose only two children, in order, are the title
 * TextView and the TableLayout.
 */
public class CMPsetParameter extends LinearLayout {
	/**
	 * Table holding the fourteen rows plus the thirteen divider lines between them. It is public,
	 * so callers can reach it directly, and it also carries this view's id through setId/getId.
	 */
	public TableLayout mainlayout;
	/**
	 * Public caption holders, one per row, each wrapping only that row's caption TextView; public
	 * so callers can restyle or resize the left column. The first, last and middle holders get
	 * different backgrounds in the constructor.
	 */
	public LinearLayout AgreeTermslayout;
	public LinearLayout BookingLeadingMinutelayout;
	public LinearLayout ParameterVersionlayout;
	public LinearLayout EarlyBirdLeadingDaylayout;
	public LinearLayout SpecialDatelayout;
	public LinearLayout WaitingTimeoutlayout;
	public LinearLayout GetTicketRulelayout;
	public LinearLayout CreditCardIsPayablelayout;
	public LinearLayout PreviousQueryMinutelayout;
	public LinearLayout NextQueryMinutelayout;
	public LinearLayout StoreIdAlayout;
	public LinearLayout StoreIdIlayout;
	public LinearLayout VendorIdAlayout;
	public LinearLayout VendorIdIlayout;
	/**
	 * Rows 1 to 14 in display order, kept as fields so that setTrpadding can reach them after
	 * construction.
	 */
	private TableRow tr1, tr2, tr3, tr4, tr5, tr6, tr7, tr8, tr9, tr10, tr11,
			tr12, tr13, tr14;
	private TextView tvTitle;
	/**
	 * Each field uses the same trio. tv* is the caption placed in the public *layout holder, and
	 * la* is a padded holder that forms the row's third cell. et* is the EditText inside la*,
	 * whose text the getters and setters read and write.
	 */
	private TextView tvAgreeTerms;
	private LinearLayout laAgreeTerms;
	private EditText etAgreeTerms;
	private TextView tvBookingLeadingMinute;
	private LinearLayout laBookingLeadingMinute;
	private EditText etBookingLeadingMinute;
	private TextView tvParameterVersion;
	private LinearLayout laParameterVersion;
	private EditText etParameterVersion;
	private TextView tvEarlyBirdLeadingDay;
	private LinearLayout laEarlyBirdLeadingDay;
	private EditText etEarlyBirdLeadingDay;
	private TextView tvSpecialDate;
	private LinearLayout laSpecialDate;
	private EditText etSpecialDate;
	private TextView tvWaitingTimeout;
	private LinearLayout laWaitingTimeout;
	private EditText etWaitingTimeout;
	private TextView tvGetTicketRule;
	private LinearLayout laGetTicketRule;
	private EditText etGetTicketRule;
	private TextView tvCreditCardIsPayable;
	private LinearLayout laCreditCardIsPayable;
	private EditText etCreditCardIsPayable;
	private TextView tvPreviousQueryMinute;
	private LinearLayout laPreviousQueryMinute;
	private EditText etPreviousQueryMinute;
	private TextView tvNextQueryMinute;
	private LinearLayout laNextQueryMinute;
	private EditText etNextQueryMinute;
	private TextView tvStoreIdA;
	private LinearLayout laStoreIdA;
	private EditText etStoreIdA;
	private TextView tvStoreIdI;
	private LinearLayout laStoreIdI;
	private EditText etStoreIdI;
	private TextView tvVendorIdA;
	private LinearLayout laVendorIdA;
	private EditText etVendorIdA;
	private TextView tvVendorIdI;
	private LinearLayout laVendorIdI;
	private EditText etVendorIdI;

	/**
	 * Builds the whole view tree in one pass. It first creates all views, then sets gravity and
	 * backgrounds, then padding, text and colors. Last it nests children bottom-up: captions and
	 * fields into holders, holders into rows, rows and rules into the table, and title and table
	 * into this. Every child exists before it is added, which is why creation comes first.
	 */
	public CMPsetParameter(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Padding is in pixels: 10 left and right and 5 at the bottom around title and table.
		// setApadding replaces all four values later.
		setPadding(10, 0, 10, 5);
		// Inner table; the rows are added to it in display order near the end of the constructor,
		// and it becomes the second child of this view.
		mainlayout = new TableLayout(context);
		AgreeTermslayout = new LinearLayout(context);
		BookingLeadingMinutelayout = new LinearLayout(context);
		ParameterVersionlayout = new LinearLayout(context);
		EarlyBirdLeadingDaylayout = new LinearLayout(context);
		SpecialDatelayout = new LinearLayout(context);
		WaitingTimeoutlayout = new LinearLayout(context);
		GetTicketRulelayout = new LinearLayout(context);
		CreditCardIsPayablelayout = new LinearLayout(context);
		PreviousQueryMinutelayout = new LinearLayout(context);
		NextQueryMinutelayout = new LinearLayout(context);
		StoreIdAlayout = new LinearLayout(context);
		StoreIdIlayout = new LinearLayout(context);
		VendorIdAlayout = new LinearLayout(context);
		VendorIdIlayout = new LinearLayout(context);

		// Rows are created here but filled only after their three cells are built.
		tr1 = new TableRow(context);
		tr2 = new TableRow(context);
		tr3 = new TableRow(context);
		tr4 = new TableRow(context);
		tr5 = new TableRow(context);
		tr6 = new TableRow(context);
		tr7 = new TableRow(context);
		tr8 = new TableRow(context);
		tr9 = new TableRow(context);
		tr10 = new TableRow(context);
		tr11 = new TableRow(context);
		tr12 = new TableRow(context);
		tr13 = new TableRow(context);
		tr14 = new TableRow(context);

		tvTitle = new TextView(context);
		tvAgreeTerms = new TextView(context);
		// Each hr view becomes the 1 px wide vertical rule between caption and field inside a row.
		// Each trLine view becomes the 1 px high horizontal rule between two rows.
		TextView hr1 = new TextView(context);
		laAgreeTerms = new LinearLayout(context);
		etAgreeTerms = new EditText(context);
		TextView trLine1 = new TextView(context);// 底線
		tvBookingLeadingMinute = new TextView(context);
		TextView hr2 = new TextView(context);
		laBookingLeadingMinute = new LinearLayout(context);
		etBookingLeadingMinute = new EditText(context);
		TextView trLine2 = new TextView(context);// 底線
		tvParameterVersion = new TextView(context);
		TextView hr3 = new TextView(context);
		laParameterVersion = new LinearLayout(context);
		etParameterVersion = new EditText(context);
		TextView trLine3 = new TextView(context);// 底線
		tvEarlyBirdLeadingDay = new TextView(context);
		TextView hr4 = new TextView(context);
		laEarlyBirdLeadingDay = new LinearLayout(context);
		etEarlyBirdLeadingDay = new EditText(context);
		TextView trLine4 = new TextView(context);// 底線
		tvSpecialDate = new TextView(context);
		TextView hr5 = new TextView(context);
		laSpecialDate = new LinearLayout(context);
		etSpecialDate = new EditText(context);
		TextView trLine5 = new TextView(context);// 底線
		tvWaitingTimeout = new TextView(context);
		TextView hr6 = new TextView(context);
		laWaitingTimeout = new LinearLayout(context);
		etWaitingTimeout = new EditText(context);
		TextView trLine6 = new TextView(context);// 底線
		tvGetTicketRule = new TextView(context);
		TextView hr7 = new TextView(context);
		laGetTicketRule = new LinearLayout(context);
		etGetTicketRule = new EditText(context);
		TextView trLine7 = new TextView(context);// 底線
		tvCreditCardIsPayable = new TextView(context);
		TextView hr8 = new TextView(context);
		laCreditCardIsPayable = new LinearLayout(context);
		etCreditCardIsPayable = new EditText(context);
		TextView trLine8 = new TextView(context);// 底線

		tvPreviousQueryMinute = new TextView(context);
		TextView hr9 = new TextView(context);
		laPreviousQueryMinute = new LinearLayout(context);
		etPreviousQueryMinute = new EditText(context);
		TextView trLine9 = new TextView(context);// 底線

		tvNextQueryMinute = new TextView(context);
		TextView hr10 = new TextView(context);
		laNextQueryMinute = new LinearLayout(context);
		etNextQueryMinute = new EditText(context);
		TextView trLine10 = new TextView(context);// 底線

		tvStoreIdA = new TextView(context);
		TextView hr11 = new TextView(context);
		laStoreIdA = new LinearLayout(context);
		etStoreIdA = new EditText(context);
		TextView trLine11 = new TextView(context);// 底線

		tvStoreIdI = new TextView(context);
		TextView hr12 = new TextView(context);
		laStoreIdI = new LinearLayout(context);
		etStoreIdI = new EditText(context);
		TextView trLine12 = new TextView(context);// 底線

		tvVendorIdA = new TextView(context);
		TextView hr13 = new TextView(context);
		laVendorIdA = new LinearLayout(context);
		etVendorIdA = new EditText(context);
		TextView trLine13 = new TextView(context);// 底線

		// No trLine is created for the last row, because a rule goes only between two rows: 14
		// rows need 13 rules.
		tvVendorIdI = new TextView(context);
		TextView hr14 = new TextView(context);
		laVendorIdI = new LinearLayout(context);
		etVendorIdI = new EditText(context);

		// Only the table gets this background drawable; the title above it sits on this view's own
		// background.
		mainlayout.setBackgroundResource(R.layout.traindetailbg);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);

		AgreeTermslayout.setGravity(Gravity.CENTER);
		// Background resources differ by position. The first holder uses leftuptitlebg, the last
		// (row 14) uses leftdowntitlebg, and rows 2 to 13 use leftcentertitlebg. Moving or adding
		// a row means swapping these so that the up and down resources stay on the outer rows.
		AgreeTermslayout.setBackgroundResource(R.layout.leftuptitlebg);

		BookingLeadingMinutelayout.setGravity(Gravity.CENTER);
		BookingLeadingMinutelayout.setBackgroundResource(R.layout.leftcentertitlebg);

		ParameterVersionlayout.setGravity(Gravity.CENTER);
		ParameterVersionlayout.setBackgroundResource(R.layout.leftcentertitlebg);

		EarlyBirdLeadingDaylayout.setGravity(Gravity.CENTER);
		EarlyBirdLeadingDaylayout.setBackgroundResource(R.layout.leftcentertitlebg);

		SpecialDatelayout.setGravity(Gravity.CENTER);
		SpecialDatelayout.setBackgroundResource(R.layout.leftcentertitlebg);

		WaitingTimeoutlayout.setGravity(Gravity.CENTER);
		WaitingTimeoutlayout.setBackgroundResource(R.layout.leftcentertitlebg);

		GetTicketRulelayout.setGravity(Gravity.CENTER);
		GetTicketRulelayout.setBackgroundResource(R.layout.leftcentertitlebg);

		CreditCardIsPayablelayout.setGravity(Gravity.CENTER);
		CreditCardIsPayablelayout.setBackgroundResource(R.layout.leftcentertitlebg);

		PreviousQueryMinutelayout.setGravity(Gravity.CENTER);
		PreviousQueryMinutelayout.setBackgroundResource(R.layout.leftcentertitlebg);

		NextQueryMinutelayout.setGravity(Gravity.CENTER);
		NextQueryMinutelayout.setBackgroundResource(R.layout.leftcentertitlebg);

		StoreIdAlayout.setGravity(Gravity.CENTER);
		StoreIdAlayout.setBackgroundResource(R.layout.leftcentertitlebg);

		StoreIdIlayout.setGravity(Gravity.CENTER);
		StoreIdIlayout.setBackgroundResource(R.layout.leftcentertitlebg);

		VendorIdAlayout.setGravity(Gravity.CENTER);
		VendorIdAlayout.setBackgroundResource(R.layout.leftcentertitlebg);

		VendorIdIlayout.setGravity(Gravity.CENTER);
		VendorIdIlayout.setBackgroundResource(R.layout.leftdowntitlebg);

		// Vertically centers each row's cells so the caption lines up with the 40 px field next to
		// it.
		tr1.setGravity(Gravity.CENTER_VERTICAL);
		tr2.setGravity(Gravity.CENTER_VERTICAL);
		tr3.setGravity(Gravity.CENTER_VERTICAL);
		tr4.setGravity(Gravity.CENTER_VERTICAL);
		tr5.setGravity(Gravity.CENTER_VERTICAL);
		tr6.setGravity(Gravity.CENTER_VERTICAL);
		tr7.setGravity(Gravity.CENTER_VERTICAL);
		tr8.setGravity(Gravity.CENTER_VERTICAL);
		tr9.setGravity(Gravity.CENTER_VERTICAL);
		tr10.setGravity(Gravity.CENTER_VERTICAL);
		tr11.setGravity(Gravity.CENTER_VERTICAL);
		tr12.setGravity(Gravity.CENTER_VERTICAL);
		tr13.setGravity(Gravity.CENTER_VERTICAL);
		tr14.setGravity(Gravity.CENTER_VERTICAL);

		// All padding values are in pixels. Each caption gets 5 on every side, and each holder
		// gets 5 at the sides and 4 at the top. Each EditText gets 10 at the sides and 5 at the
		// bottom inside its fixed 40 px height.
		tvTitle.setPadding(5, 0, 0, 0);
		tvAgreeTerms.setPadding(5, 5, 5, 5);
		laAgreeTerms.setPadding(5, 4, 5, 0);
		etAgreeTerms.setPadding(10, 0, 10, 5);
		tvBookingLeadingMinute.setPadding(5, 5, 5, 5);
		laBookingLeadingMinute.setPadding(5, 4, 5, 0);
		etBookingLeadingMinute.setPadding(10, 0, 10, 5);
		tvParameterVersion.setPadding(5, 5, 5, 5);
		laParameterVersion.setPadding(5, 4, 5, 0);
		etParameterVersion.setPadding(10, 0, 10, 5);
		tvEarlyBirdLeadingDay.setPadding(5, 5, 5, 5);
		laEarlyBirdLeadingDay.setPadding(5, 4, 5, 0);
		etEarlyBirdLeadingDay.setPadding(10, 0, 10, 5);
		tvSpecialDate.setPadding(5, 5, 5, 5);
		laSpecialDate.setPadding(5, 4, 5, 0);
		etSpecialDate.setPadding(10, 0, 10, 5);
		tvWaitingTimeout.setPadding(5, 5, 5, 5);
		laWaitingTimeout.setPadding(5, 4, 5, 0);
		etWaitingTimeout.setPadding(10, 0, 10, 5);
		tvGetTicketRule.setPadding(5, 5, 5, 5);
		laGetTicketRule.setPadding(5, 4, 5, 0);
		etGetTicketRule.setPadding(10, 0, 10, 5);
		tvCreditCardIsPayable.setPadding(5, 5, 5, 5);
		laCreditCardIsPayable.setPadding(5, 4, 5, 0);
		etCreditCardIsPayable.setPadding(10, 0, 10, 5);
		tvPreviousQueryMinute.setPadding(5, 5, 5, 5);
		laPreviousQueryMinute.setPadding(5, 4, 5, 0);
		etPreviousQueryMinute.setPadding(10, 0, 10, 5);
		tvNextQueryMinute.setPadding(5, 5, 5, 5);
		laNextQueryMinute.setPadding(5, 4, 5, 0);
		etNextQueryMinute.setPadding(10, 0, 10, 5);
		tvStoreIdA.setPadding(5, 5, 5, 5);
		laStoreIdA.setPadding(5, 4, 5, 0);
		etStoreIdA.setPadding(10, 0, 10, 5);
		tvStoreIdI.setPadding(5, 5, 5, 5);
		laStoreIdI.setPadding(5, 4, 5, 0);
		etStoreIdI.setPadding(10, 0, 10, 5);
		tvVendorIdA.setPadding(5, 5, 5, 5);
		laVendorIdA.setPadding(5, 4, 5, 0);
		etVendorIdA.setPadding(10, 0, 10, 5);
		tvVendorIdI.setPadding(5, 5, 5, 5);
		laVendorIdI.setPadding(5, 4, 5, 0);
		etVendorIdI.setPadding(10, 0, 10, 5);

		// The title is black, while the captions below are dark gray. The captions show the raw
		// parameter names, the same names the getters and setters use.
		tvTitle.setText("參數設定");
		tvTitle.setTextColor(Color.BLACK);
		tvAgreeTerms.setText("AgreeTerms");
		tvBookingLeadingMinute.setText("BookingLeadingMinute");
		tvParameterVersion.setText("ParameterVersion");
		tvEarlyBirdLeadingDay.setText("EarlyBirdLeadingDay");
		tvSpecialDate.setText("SpecialDate");
		tvWaitingTimeout.setText("WaitingTimeout");
		tvGetTicketRule.setText("GetTicketRule");
		tvCreditCardIsPayable.setText("CreditCardIsPayable");
		tvPreviousQueryMinute.setText("PreviousQueryMinute");
		tvNextQueryMinute.setText("NextQueryMinute");
		tvStoreIdA.setText("StoreIdA");
		tvStoreIdI.setText("StoreIdI");
		tvVendorIdA.setText("VendorIdA");
		tvVendorIdI.setText("VendorIdI");

		tvAgreeTerms.setTextColor(Color.DKGRAY);
		tvBookingLeadingMinute.setTextColor(Color.DKGRAY);
		tvParameterVersion.setTextColor(Color.DKGRAY);
		tvEarlyBirdLeadingDay.setTextColor(Color.DKGRAY);
		tvSpecialDate.setTextColor(Color.DKGRAY);
		tvWaitingTimeout.setTextColor(Color.DKGRAY);
		tvGetTicketRule.setTextColor(Color.DKGRAY);
		tvCreditCardIsPayable.setTextColor(Color.DKGRAY);
		tvPreviousQueryMinute.setTextColor(Color.DKGRAY);
		tvNextQueryMinute.setTextColor(Color.DKGRAY);
		tvStoreIdA.setTextColor(Color.DKGRAY);
		tvStoreIdI.setTextColor(Color.DKGRAY);
		tvVendorIdA.setTextColor(Color.DKGRAY);
		tvVendorIdI.setTextColor(Color.DKGRAY);

		// The hr views need only a color here; their 1 px width comes from the
		// TableRow.LayoutParams given when they are added to a row.
		hr1.setBackgroundColor(Color.LTGRAY);
		hr2.setBackgroundColor(Color.LTGRAY);
		hr3.setBackgroundColor(Color.LTGRAY);
		hr4.setBackgroundColor(Color.LTGRAY);
		hr5.setBackgroundColor(Color.LTGRAY);
		hr6.setBackgroundColor(Color.LTGRAY);
		hr7.setBackgroundColor(Color.LTGRAY);
		hr8.setBackgroundColor(Color.LTGRAY);
		hr9.setBackgroundColor(Color.LTGRAY);
		hr10.setBackgroundColor(Color.LTGRAY);
		hr11.setBackgroundColor(Color.LTGRAY);
		hr12.setBackgroundColor(Color.LTGRAY);
		hr13.setBackgroundColor(Color.LTGRAY);
		hr14.setBackgroundColor(Color.LTGRAY);
		// setHeight(1) fixes each horizontal rule at one pixel tall so that it draws as a thin
		// line between rows.
		trLine1.setBackgroundColor(Color.LTGRAY);
		trLine1.setHeight(1);
		trLine2.setBackgroundColor(Color.LTGRAY);
		trLine2.setHeight(1);
		trLine3.setBackgroundColor(Color.LTGRAY);
		trLine3.setHeight(1);
		trLine4.setBackgroundColor(Color.LTGRAY);
		trLine4.setHeight(1);
		trLine5.setBackgroundColor(Color.LTGRAY);
		trLine5.setHeight(1);
		trLine6.setBackgroundColor(Color.LTGRAY);
		trLine6.setHeight(1);
		trLine7.setBackgroundColor(Color.LTGRAY);
		trLine7.setHeight(1);
		trLine8.setBackgroundColor(Color.LTGRAY);
		trLine8.setHeight(1);
		trLine9.setBackgroundColor(Color.LTGRAY);
		trLine9.setHeight(1);
		trLine10.setBackgroundColor(Color.LTGRAY);
		trLine10.setHeight(1);
		trLine11.setBackgroundColor(Color.LTGRAY);
		trLine11.setHeight(1);
		trLine12.setBackgroundColor(Color.LTGRAY);
		trLine12.setHeight(1);
		trLine13.setBackgroundColor(Color.LTGRAY);
		trLine13.setHeight(1);

		// Each caption is the single child of its holder, which centers it and supplies the
		// background.
		AgreeTermslayout.addView(tvAgreeTerms);
		BookingLeadingMinutelayout.addView(tvBookingLeadingMinute);
		ParameterVersionlayout.addView(tvParameterVersion);
		EarlyBirdLeadingDaylayout.addView(tvEarlyBirdLeadingDay);
		SpecialDatelayout.addView(tvSpecialDate);
		WaitingTimeoutlayout.addView(tvWaitingTimeout);
		GetTicketRulelayout.addView(tvGetTicketRule);
		CreditCardIsPayablelayout.addView(tvCreditCardIsPayable);
		PreviousQueryMinutelayout.addView(tvPreviousQueryMinute);
		NextQueryMinutelayout.addView(tvNextQueryMinute);
		StoreIdAlayout.addView(tvStoreIdA);
		StoreIdIlayout.addView(tvStoreIdI);
		VendorIdAlayout.addView(tvVendorIdA);
		VendorIdIlayout.addView(tvVendorIdI);

		// -1 is MATCH_PARENT, so the EditText fills its holder's width at a fixed height of 40 px,
		// whatever its text size.
		laAgreeTerms.addView(etAgreeTerms, new LinearLayout.LayoutParams(-1, 40));
		laBookingLeadingMinute.addView(etBookingLeadingMinute, new LinearLayout.LayoutParams(-1, 40));
		laParameterVersion.addView(etParameterVersion, new LinearLayout.LayoutParams(-1, 40));
		laEarlyBirdLeadingDay.addView(etEarlyBirdLeadingDay, new LinearLayout.LayoutParams(-1, 40));
		laSpecialDate.addView(etSpecialDate, new LinearLayout.LayoutParams(-1, 40));
		laWaitingTimeout.addView(etWaitingTimeout, new LinearLayout.LayoutParams(-1, 40));
		laGetTicketRule.addView(etGetTicketRule, new LinearLayout.LayoutParams(-1, 40));
		laCreditCardIsPayable.addView(etCreditCardIsPayable, new LinearLayout.LayoutParams(-1, 40));
		laPreviousQueryMinute.addView(etPreviousQueryMinute, new LinearLayout.LayoutParams(-1, 40));
		laNextQueryMinute.addView(etNextQueryMinute, new LinearLayout.LayoutParams(-1, 40));
		laStoreIdA.addView(etStoreIdA, new LinearLayout.LayoutParams(-1, 40));
		laStoreIdI.addView(etStoreIdI, new LinearLayout.LayoutParams(-1, 40));
		laVendorIdA.addView(etVendorIdA, new LinearLayout.LayoutParams(-1, 40));
		laVendorIdI.addView(etVendorIdI, new LinearLayout.LayoutParams(-1, 40));

		// Each row has three cells in this order: caption holder (column 0), divider (column 1)
		// and field holder (column 2). TableRow.LayoutParams(-2, -1) makes the holder WRAP_CONTENT
		// wide and MATCH_PARENT tall, so its background fills the row height even when the field
		// is taller than the caption. Because the table aligns columns across rows, column 0 takes
		// the width of the widest caption.
		tr1.addView(AgreeTermslayout, new TableRow.LayoutParams(-2, -1));
		// LayoutParams(1, -1) makes the divider one pixel wide and the full row height, forming
		// the vertical rule.
		tr1.addView(hr1, new TableRow.LayoutParams(1, -1));
		// The holder is added without explicit params, so it keeps the row's defaults until
		// setLaWidth replaces them with a fixed width.
		tr1.addView(laAgreeTerms);
		tr2.addView(BookingLeadingMinutelayout, new TableRow.LayoutParams(-2, -1));
		tr2.addView(hr2, new TableRow.LayoutParams(1, -1));
		tr2.addView(laBookingLeadingMinute);
		tr3.addView(ParameterVersionlayout, new TableRow.LayoutParams(-2, -1));
		tr3.addView(hr3, new TableRow.LayoutParams(1, -1));
		tr3.addView(laParameterVersion);
		tr4.addView(EarlyBirdLeadingDaylayout, new TableRow.LayoutParams(-2, -1));
		tr4.addView(hr4, new TableRow.LayoutParams(1, -1));
		tr4.addView(laEarlyBirdLeadingDay);
		tr5.addView(SpecialDatelayout, new TableRow.LayoutParams(-2, -1));
		tr5.addView(hr5, new TableRow.LayoutParams(1, -1));
		tr5.addView(laSpecialDate);
		tr6.addView(WaitingTimeoutlayout, new TableRow.LayoutParams(-2, -1));
		tr6.addView(hr6, new TableRow.LayoutParams(1, -1));
		tr6.addView(laWaitingTimeout);
		tr7.addView(GetTicketRulelayout, new TableRow.LayoutParams(-2, -1));
		tr7.addView(hr7, new TableRow.LayoutParams(1, -1));
		tr7.addView(laGetTicketRule);
		tr8.addView(CreditCardIsPayablelayout, new TableRow.LayoutParams(-2, -1));
		tr8.addView(hr8, new TableRow.LayoutParams(1, -1));
		tr8.addView(laCreditCardIsPayable);
		tr9.addView(PreviousQueryMinutelayout, new TableRow.LayoutParams(-2, -1));
		tr9.addView(hr9, new TableRow.LayoutParams(1, -1));
		tr9.addView(laPreviousQueryMinute);
		tr10.addView(NextQueryMinutelayout, new TableRow.LayoutParams(-2, -1));
		tr10.addView(hr10, new TableRow.LayoutParams(1, -1));
		tr10.addView(laNextQueryMinute);
		tr11.addView(StoreIdAlayout, new TableRow.LayoutParams(-2, -1));
		tr11.addView(hr11, new TableRow.LayoutParams(1, -1));
		tr11.addView(laStoreIdA);
		tr12.addView(StoreIdIlayout, new TableRow.LayoutParams(-2, -1));
		tr12.addView(hr12, new TableRow.LayoutParams(1, -1));
		tr12.addView(laStoreIdI);
		tr13.addView(VendorIdAlayout, new TableRow.LayoutParams(-2, -1));
		tr13.addView(hr13, new TableRow.LayoutParams(1, -1));
		tr13.addView(laVendorIdA);
		tr14.addView(VendorIdIlayout, new TableRow.LayoutParams(-2, -1));
		tr14.addView(hr14, new TableRow.LayoutParams(1, -1));
		tr14.addView(laVendorIdI);

		// Rows and rules are interleaved (row, rule, row, …, row), giving 27 children. The trLine
		// views are not TableRows, so the table lays each one across the full width instead of
		// into a column.
		mainlayout.addView(tr1);
		mainlayout.addView(trLine1);// 畫底線
		mainlayout.addView(tr2);
		mainlayout.addView(trLine2);// 畫底線
		mainlayout.addView(tr3);
		mainlayout.addView(trLine3);// 畫底線
		mainlayout.addView(tr4);
		mainlayout.addView(trLine4);// 畫底線
		mainlayout.addView(tr5);
		mainlayout.addView(trLine5);// 畫底線
		mainlayout.addView(tr6);
		mainlayout.addView(trLine6);// 畫底線
		mainlayout.addView(tr7);
		mainlayout.addView(trLine7);// 畫底線
		mainlayout.addView(tr8);
		mainlayout.addView(trLine8);// 畫底線
		mainlayout.addView(tr9);
		mainlayout.addView(trLine9);// 畫底線
		mainlayout.addView(tr10);
		mainlayout.addView(trLine10);// 畫底線
		mainlayout.addView(tr11);
		mainlayout.addView(trLine11);// 畫底線
		mainlayout.addView(tr12);
		mainlayout.addView(trLine12);// 畫底線
		mainlayout.addView(tr13);
		mainlayout.addView(trLine13);// 畫底線
		// Final row; nothing is appended after it.
		mainlayout.addView(tr14);

		// Order matters: title first, then the table, because this LinearLayout stacks its
		// children top to bottom in the order they are added.
		addView(tvTitle);
		addView(mainlayout);
	}

	/**
	 * Sets this outer view's padding, replacing the 10/0/10/5 set in the constructor. Row padding
	 * and field holders are left as they are.
	 */
	public void setApadding(int left, int top, int right, int bottom) {
		this.setPadding(left, top, right, bottom);
	}

	/**
	 * Gives every field holder the same width and a WRAP_CONTENT height by replacing its layout
	 * params with new TableRow params. A positive value is a width in pixels, while -1 or -2
	 * yields MATCH_PARENT or WRAP_CONTENT. Any params set earlier on a holder are discarded, and
	 * the EditText inside still fills whatever width results.
	 */
	public void setLaWidth(int width) {
		laAgreeTerms.setLayoutParams(new TableRow.LayoutParams(width, -2));
		laBookingLeadingMinute.setLayoutParams(new TableRow.LayoutParams(width, -2));
		laParameterVersion.setLayoutParams(new TableRow.LayoutParams(width, -2));
		laEarlyBirdLeadingDay.setLayoutParams(new TableRow.LayoutParams(width, -2));
		laSpecialDate.setLayoutParams(new TableRow.LayoutParams(width, -2));
		laWaitingTimeout.setLayoutParams(new TableRow.LayoutParams(width, -2));
		laGetTicketRule.setLayoutParams(new TableRow.LayoutParams(width, -2));
		laCreditCardIsPayable.setLayoutParams(new TableRow.LayoutParams(width, -2));
		laPreviousQueryMinute.setLayoutParams(new TableRow.LayoutParams(width, -2));
		laNextQueryMinute.setLayoutParams(new TableRow.LayoutParams(width, -2));
		laStoreIdA.setLayoutParams(new TableRow.LayoutParams(width, -2));
		laStoreIdI.setLayoutParams(new TableRow.LayoutParams(width, -2));
		laVendorIdA.setLayoutParams(new TableRow.LayoutParams(width, -2));
		laVendorIdI.setLayoutParams(new TableRow.LayoutParams(width, -2));
	}

	/**
	 * Applies one padding to all fourteen rows. The horizontal rules between rows are not rows and
	 * are not touched, so changing this shifts the cells but not the rules.
	 */
	public void setTrpadding(int left, int top, int right, int bottom) {
		tr1.setPadding(left, top, right, bottom);
		tr2.setPadding(left, top, right, bottom);
		tr3.setPadding(left, top, right, bottom);
		tr4.setPadding(left, top, right, bottom);
		tr5.setPadding(left, top, right, bottom);
		tr6.setPadding(left, top, right, bottom);
		tr7.setPadding(left, top, right, bottom);
		tr8.setPadding(left, top, right, bottom);
		tr9.setPadding(left, top, right, bottom);
		tr10.setPadding(left, top, right, bottom);
		tr11.setPadding(left, top, right, bottom);
		tr12.setPadding(left, top, right, bottom);
		tr13.setPadding(left, top, right, bottom);
		tr14.setPadding(left, top, right, bottom);
	}

	/**
	 * Each getter returns the field's current text as a String through toString, so a later edit
	 * does not change a value already returned. An empty field yields an empty string. No parsing
	 * or trimming is done, so values such as minutes, days or dates arrive as raw text, and
	 * callers must convert and check them.
	 */
	public String getAgreeTerms() {
		return etAgreeTerms.getText().toString();
	}

	public String getBookingLeadingMinute() {
		return etBookingLeadingMinute.getText().toString();
	}

	public String getParameterVersion() {
		return etParameterVersion.getText().toString();
	}

	public String getEarlyBirdLeadingDay() {
		return etEarlyBirdLeadingDay.getText().toString();
	}

	public String getSpecialDate() {
		return etSpecialDate.getText().toString();
	}

	public String getWaitingTimeout() {
		return etWaitingTimeout.getText().toString();
	}

	public String getGetTicketRule() {
		return etGetTicketRule.getText().toString();
	}

	public String getCreditCardIsPayable() {
		return etCreditCardIsPayable.getText().toString();
	}

	public String getPreviousQueryMinute() {
		return etPreviousQueryMinute.getText().toString();
	}

	public String getNextQueryMinute() {
		return etNextQueryMinute.getText().toString();
	}

	public String getStoreIdA() {
		return etStoreIdA.getText().toString();
	}

	public String getStoreIdI() {
		return etStoreIdI.getText().toString();
	}

	public String getVendorIdA() {
		return etVendorIdA.getText().toString();
	}

	/**
	 * The last getter; like the others, it reads only its own EditText.
	 */
	public String getVendorIdI() {
		return etVendorIdI.getText().toString();
	}

	/**
	 * Each setter writes straight into its EditText, replacing the content. The user can still
	 * edit the field afterwards, and the matching getter then returns the edited text rather than
	 * the value set here.
	 */
	public void setAgreeTermsText(String text) {
		etAgreeTerms.setText(text);
	}

	public void setBookingLeadingMinuteText(String text) {
		etBookingLeadingMinute.setText(text);
	}

	public void setParameterVersionText(String text) {
		etParameterVersion.setText(text);
	}

	public void setEarlyBirdLeadingDayText(String text) {
		etEarlyBirdLeadingDay.setText(text);
	}

	public void setSpecialDateText(String text) {
		etSpecialDate.setText(text);
	}

	public void setWaitingTimeoutText(String text) {
		etWaitingTimeout.setText(text);
	}

	public void setGetTicketRuleText(String text) {
		etGetTicketRule.setText(text);
	}

	public void setCreditCardIsPayableText(String text) {
		etCreditCardIsPayable.setText(text);
	}

	public void setPreviousQueryMinuteText(String text) {
		etPreviousQueryMinute.setText(text);
	}

	public void setNextQueryMinuteText(String text) {
		etNextQueryMinute.setText(text);
	}

	public void setStoreIdAText(String text) {
		etStoreIdA.setText(text);
	}

	public void setStoreIdIText(String text) {
		etStoreIdI.setText(text);
	}

	public void setVendorIdAText(String text) {
		etVendorIdA.setText(text);
	}

	/**
	 * The last setter; like the others, it touches only its own EditText.
	 */
	public void setVendorIdIText(String text) {
		etVendorIdI.setText(text);
	}

	
	/**
	 * Stores the id on mainlayout and does not call the superclass, so this method never sets the
	 * outer LinearLayout's own view id. An id lookup from an ancestor would therefore find the
	 * inner TableLayout, not this object.
	 */
	@Override
	public void setId(int id) {
		mainlayout.setId(id);
	}
	
	/**
	 * Reads the id back from mainlayout, so getId returns exactly what setId stored, even though
	 * the outer view's own id is not set through setId.
	 */
	@Override
	public int getId() {
		return mainlayout.getId();
	}
	
}
