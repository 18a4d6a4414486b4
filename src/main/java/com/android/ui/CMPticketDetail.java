/*
 * Builds a read-only ticket detail card from twelve strings passed to the constructor. The
 * constructor copies them into fields, then stacks a dark top line, a spacer row, a header row
 * with mGoto on the left and mDiscount on the right, a light divider, and a table tbl. The four
 * rows of tbl come from createtr1 to createtr4: date and train number, origin to destination with
 * times, seat and profile, and price and ticket number. Everything is built once and no method
 * changes the content afterwards, so new ticket data needs a new instance.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.util.FieldRegular;
import com.ecom.thsrc.R;

public class CMPticketDetail extends LinearLayout {

	private LinearLayout mainlayout;
	private TextView tvTickettype;
	private TableLayout tbl; 

	/**
	 * These defaults are overwritten by the constructor before any view reads them, so a null
	 * argument stays null rather than falling back to "".
	 */
	private String mGoto			= "";
	private String mDiscount		= "";
	private String mDate			= "";
	private String mTransNo			= "";
	private String mGo				= "";
	private String mGoTime			= "";
	private String mTo				= "";
	private String mToTime			= "";
	private String mSeat			= "";
	private String mProfile			= "";
	private String mPrices			= "";
	private String mTicketNo		= "";

	public CMPticketDetail(Context context,String gto,String discount,String date,String transno,String go,String gotime,String to,String totime,String seat,String profile,String prices,String ticketno) {

		super(context);

		// The fields must be set before createtr1 to createtr4 run, because those methods read
		// them instead of taking parameters.
		this.mGoto=gto;
		this.mDiscount=discount;
		this.mDate=date;
		this.mTransNo=transno;
		this.mGo=go;
		this.mGoTime=gotime;
		this.mTo=to;
		this.mToTime=totime;
		this.mSeat=seat;
		this.mProfile=profile;
		this.mPrices=prices;
		this.mTicketNo=ticketno;


		setPadding(10,0,10,0);

		mainlayout = new LinearLayout(context);
		mainlayout.setBackgroundResource(R.layout.ticketdetailbg);
		mainlayout.setOrientation(LinearLayout.VERTICAL);

		TextView tvLine1 = new TextView(context);
		// A 2-pixel dark gray bar across the top of the card.
		tvLine1.setHeight(2);
		tvLine1.setBackgroundColor(Color.DKGRAY);	
		mainlayout.addView(tvLine1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT));

		TableRow trLine1 = new TableRow(context);
		// trLine1 holds no views; its 5-pixel minimum height leaves a gap under the top bar.
		trLine1.setMinimumHeight(5);


		TableRow trTickettype = new TableRow(context);
		tvTickettype = new TextView(context);
		tvTickettype.setPadding(10, 0, 10, 0);
		tvTickettype.setText(mGoto);
		tvTickettype.setTextColor(Color.WHITE);
		tvTickettype.setBackgroundColor(Color.DKGRAY);
		TextView tvTickettypevalue = new TextView(context);
		tvTickettypevalue.setGravity(Gravity.RIGHT);
		tvTickettypevalue.setPadding(0, 0, 10, 0);
		tvTickettypevalue.setText(mDiscount);
		// The discount text is right-aligned and drawn in a fixed opaque ARGB color; it is the
		// only non-preset color on the card.
		tvTickettypevalue.setTextColor(0xFFFF6600);
		// The header cell wraps its text, so the dark gray background hugs the label, while the
		// discount cell takes the rest of the row.
		trTickettype.addView(tvTickettype, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
		trTickettype.addView(tvTickettypevalue, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

		TableRow trLine2 = new TableRow(context);
		TextView tvLine2 = new TextView(context);
		trLine2.setPadding(10, 0, 10, 0);
		tvLine2.setHeight(1);
		tvLine2.setBackgroundColor(Color.LTGRAY);
		trLine2.addView(tvLine2, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));


		// tbl must exist before the row builders run, because each of them appends its row to tbl.
		tbl = new TableLayout(context);
		createtr1();
		createtr2();
		createtr3();
		createtr4();

		// Children are added in display order after the top line: spacer, header, divider, then
		// the table.
		mainlayout.addView(trLine1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		mainlayout.addView(trTickettype, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		mainlayout.addView(trLine2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		mainlayout.addView(tbl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		addView(mainlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	}



	private void createtr1()
	{
		TableRow tr1 = new TableRow(getContext());
		TextView tvDate = new TextView(getContext());
		tvDate.setPadding(10,0,30,0);
		tvDate.setTextColor(Color.BLACK);
		tvDate.setText(mDate);
		TextView tvTransNo = new TextView(getContext());
		tvTransNo.setTextColor(Color.BLACK);
		// The train number is prefixed with the R.string.trainno label and a space.
		tvTransNo.setText(getContext().getString(R.string.trainno)+" "+mTransNo);//車次

		tr1.addView(tvDate, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
		tr1.addView(tvTransNo, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

		tbl.addView(tr1, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

	}

	private void createtr2()
	{
		TableRow tr2 = new TableRow(getContext());
		TextView tvFrom = new TextView(getContext());
		tvFrom.setPadding(10,0,0,0);
		tvFrom.setTextSize(22);
		tvFrom.setTextColor(Color.BLACK);
		// Java string concatenation turns a null station or time into the text "null". For
		// example, a null mGo with mGoTime "10:00" shows "null 10:00".
		tvFrom.setText(mGo+" "+mGoTime);
		LinearLayout tolayout = new LinearLayout(getContext());
		ImageView ivTo = new ImageView(getContext());
		TextView tvTo = new TextView(getContext());

		// The arrow image and destination text share one vertically centered LinearLayout, so
		// together they fill the second column of tbl.
		tolayout.setGravity(Gravity.CENTER_VERTICAL);

		ivTo.setImageResource(R.drawable.to);
		ivTo.setPadding(0, 5, 15, 0);

		tvTo.setTextSize(22);
		tvTo.setTextColor(Color.BLACK);
		tvTo.setText(mTo+" "+mToTime);		
		tolayout.addView(ivTo);
		tolayout.addView(tvTo);
		tr2.addView(tvFrom, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
		tr2.addView(tolayout, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

		tbl.addView(tr2, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

	}


	private void createtr3()
	{
		TableRow tr3 = new TableRow(getContext());
		TextView tvSeat = new TextView(getContext());
		tvSeat.setPadding(10,0,0,0);
		tvSeat.setTextColor(Color.BLACK);
		tvSeat.setText(mSeat);

		LinearLayout tictypelayout = new LinearLayout(getContext());
		tictypelayout.setGravity(Gravity.RIGHT);

		TextView tvProfile = new TextView(getContext());
		tvProfile.setPadding(0,0,5,0);
		tvProfile.setTextColor(Color.BLACK);
		tvProfile.setText(mProfile);
		tictypelayout.addView(tvProfile);
		// Both cells request full width. The profile is right-aligned through its wrapping
		// LinearLayout, not through its own gravity.
		tr3.addView(tvSeat, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
		tr3.addView(tictypelayout, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

		tbl.addView(tr3, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

	}

	private void createtr4()
	{
		TableRow tr4 = new TableRow(getContext());
		TextView tvPrice = new TextView(getContext());
		tvPrice.setPadding(10,0,5,0);
		tvPrice.setTextSize(16);
		tvPrice.setTextColor(Color.DKGRAY);
		// The price label is joined to FieldRegular.formatDecimal(mPrices) with no separator,
		// unlike the train number row.
		tvPrice.setText(getContext().getString(R.string.onewayprice) + FieldRegular.formatDecimal(mPrices));

		LinearLayout ticnolayout = new LinearLayout(getContext());
		ticnolayout.setGravity(Gravity.RIGHT);
		TextView tvTicketNo = new TextView(getContext());
		tvTicketNo.setTextSize(16);
		tvTicketNo.setTextColor(Color.DKGRAY);			
		tvTicketNo.setText(mTicketNo);
		ticnolayout.addView(tvTicketNo);

		tr4.addView(tvPrice, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
		tr4.addView(ticnolayout, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

		tbl.addView(tr4, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

	}


}
