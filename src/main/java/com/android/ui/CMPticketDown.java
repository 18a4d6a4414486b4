/*
 * Builds the bottom part of a ticket entry: a table with a seat and profile row, a price and
 * ticket number row, and a status row. Before storing seat and profile, the constructor swaps the
 * R.string.profile0 text in either of them for R.string.profile0d. It then builds the rows in
 * order. The status line stays empty until one of the five status setters runs. Those setters use
 * tvDivget and tvTicketNo, created in createtr3 and createtr2, and recolor the ticket number to
 * match the status.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.util.FieldRegular;
import com.ecom.thsrc.R;

public class CMPticketDown extends LinearLayout {

	private TableLayout mainlayout;

	/**
	 * Status text cell; only the status setters below give it text.
	 */
	private TextView tvDivget;

	private TextView tvTicketNo;

	private int iWidth = 0;

	private String mSeat			= "";
	private String mDivget		= "";			
	private String mProfile			= "";
	private String mPrices			= "";
	private String mTicketNo		= "";

	public CMPticketDown(Context context,int iDisplayWidth,String seat,String profile,String prices,String ticketno) {

		super(context);

		// equals is called on the arguments, so seat and profile must be non-null. ticketno must
		// be non-null too, because createtr2 calls trim on it.
		if(seat.equals(getContext().getString(R.string.profile0)))
		{
			seat = getContext().getString(R.string.profile0d);
		}

		if(profile.equals(getContext().getString(R.string.profile0)))
		{
			profile = getContext().getString(R.string.profile0d);
		}

		this.iWidth=iDisplayWidth;
		this.mSeat=seat;
		this.mProfile=profile;
		this.mPrices=prices;
		this.mTicketNo=ticketno;

		setPadding(0,0,0,0);

		mainlayout = new TableLayout(context);
		mainlayout.setBackgroundResource(R.drawable.ticket_list_end_bg);

		// Row order fixes display order. createtr2 and createtr3 also assign tvTicketNo and
		// tvDivget, which every status setter needs.
		createtr1();
		createtr2();
		createtr3();

		addView(mainlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void createtr1()
	{
		TableRow tr1 = new TableRow(getContext());
		tr1.setPadding(20,0,10,0);
		TextView tvSeat = new TextView(getContext());
		tvSeat.setTextColor(Color.BLACK);
		tvSeat.setText(mSeat);

		LinearLayout Profilelayout = new LinearLayout(getContext());
		Profilelayout.setGravity(Gravity.RIGHT);

		TextView tvProfile = new TextView(getContext());
		tvProfile.setGravity(Gravity.RIGHT);
		tvProfile.setTextColor(Color.BLACK);
		tvProfile.setText(mProfile);
		Profilelayout.addView(tvProfile);
		// The seat cell is a fixed 100 pixels wide when R.string.language is "1" and 140
		// otherwise; the profile fills the rest, right-aligned.
		if(getContext().getString(R.string.language).equals("1"))//traditional chinese
		{
			tr1.addView(tvSeat,new TableRow.LayoutParams(100,TableRow.LayoutParams.WRAP_CONTENT));
		}
		else
		{
			tr1.addView(tvSeat,new TableRow.LayoutParams(140,TableRow.LayoutParams.WRAP_CONTENT));
		}
		tr1.addView(Profilelayout, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));


		mainlayout.addView(tr1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

	}

	private void createtr2()
	{
		TableRow tr2 = new TableRow(getContext());
		tr2.setPadding(20,0,10,0);
		TextView tvPrice = new TextView(getContext());
		tvPrice.setTextColor(Color.DKGRAY);
		tvPrice.setText(getContext().getString(R.string.ticketprices)
				+ " " + FieldRegular.formatDecimal(mPrices));
		LinearLayout TicketNolayout = new LinearLayout(getContext());
		TicketNolayout.setGravity(Gravity.RIGHT);
		TextView tvTicketNoTitle = new TextView(getContext());
		tvTicketNoTitle.setPadding(10,0,5,0);
		tvTicketNoTitle.setTextColor(Color.DKGRAY);	
		tvTicketNoTitle.setText(getContext().getString(R.string.ticketnum));
		tvTicketNo = new TextView(getContext());
		tvTicketNo.setTextColor(Color.DKGRAY);	
		// trim removes surrounding whitespace from the ticket number before it is displayed.
		tvTicketNo.setText(mTicketNo.trim());

		tvPrice.setTextSize(14);
		tvTicketNoTitle.setTextSize(14);
		tvTicketNo.setTextSize(14);

		TicketNolayout.addView(tvTicketNoTitle);
		TicketNolayout.addView(tvTicketNo);

		tr2.addView(tvPrice, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
		tr2.addView(TicketNolayout, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

		mainlayout.addView(tr2, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));

	}

	private void createtr3()
	{
		TableRow tr3 = new TableRow(getContext());
		tr3.setPadding(20,0,10,0);

		tvDivget = new TextView(getContext());
		tvDivget.setTextColor(Color.BLACK);
		tvDivget.setGravity(Gravity.RIGHT);
		// Only the "1" language branch sets the status text size to 14; otherwise TextView's
		// default size applies.
		if(getContext().getString(R.string.language).equals("1"))	{	 
			tvDivget.setTextSize(14);		
		}


		TableRow.LayoutParams trlp =new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
		// The status cell spans both columns and is right-aligned, so it ends under the ticket
		// number.
		trlp.span=2;
		trlp.gravity=Gravity.RIGHT;
		tvDivget.setLayoutParams(trlp);

		tr3.addView(tvDivget);

		mainlayout.addView(tr3, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
	}


	/**
	 * The two loc statuses turn both the status and the ticket number red. The other three setters
	 * reset both to black, so calling setDivget after setLocDivget undoes the red.
	 */
	public void setLocDivget()
	{
		tvDivget.setText(getContext().getString(R.string.status_locget));
		tvDivget.setTextColor(Color.RED);
		tvTicketNo.setTextColor(Color.RED);
	}

	public void setLocDivref()
	{
		tvDivget.setText(getContext().getString(R.string.status_locref));
		tvDivget.setTextColor(Color.RED);
		tvTicketNo.setTextColor(Color.RED);
	}

	public void setDivget()
	{
		tvDivget.setText(getContext().getString(R.string.status_divget));
		tvDivget.setTextColor(Color.BLACK);
		tvTicketNo.setTextColor(Color.BLACK);
	}
	public void setDivref()
	{
		tvDivget.setText(getContext().getString(R.string.status_refunded));
		tvDivget.setTextColor(Color.BLACK);
		tvTicketNo.setTextColor(Color.BLACK);
	}
	public void setDivunget()
	{
		tvDivget.setText(getContext().getString(R.string.status_divunget));
		tvDivget.setTextColor(Color.BLACK);
		tvTicketNo.setTextColor(Color.BLACK);
	}
}
