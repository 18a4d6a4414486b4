/*
 * Draws one ticket card. A header row shows the ticket type on the left and an orange off-peak
 * label pushed to the right. Below it, a table has two rows: date with train number, then
 * departure with arrival. The constructor stores every string first, because createtr1 and
 * createtr2 read those fields and add rows to tbl in call order, so tbl must exist before they
 * run.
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

import com.ecom.thsrc.R;

public class CMPticketBody extends LinearLayout {
	private LinearLayout mainlayout;
	private LinearLayout OffpeakFlaglayout;

	private TextView tvTickettype;
	private TextView tvOffpeakFlag;
	private TableLayout tbl;

	private int iWidth = 0;
	private String mGoto = "",mOffpeakFlag = "", mDate = "", mTransNo = "", mGo = "", mGoTime = "",mTo = "",mToTime = "";

	public CMPticketBody(Context context, int iDisplayWidth, String gto,String offpeakFlag,
			String Date, String TransNo, String Go, String GoTime, String To,
			String ToTime) {
		super(context);
		
		iWidth = iDisplayWidth;
		mGoto = gto;
		mOffpeakFlag = offpeakFlag;
		mDate = Date;
		mTransNo = TransNo;
		mGo = Go;
		mGoTime=GoTime;
		mTo = To;
		mToTime = ToTime;
		
		setPadding(0, 0, 0, 0);

		mainlayout = new LinearLayout(context);
		mainlayout.setOrientation(LinearLayout.VERTICAL);
		OffpeakFlaglayout = new LinearLayout(context);
		OffpeakFlaglayout.setGravity(Gravity.RIGHT);
		
		TableRow trTickettype=new TableRow(context);
		
		tvTickettype=new TextView(context);
	    // Text containing "Out" gets a left padding of 12; any other text gets 20.
	    if(mGoto.indexOf("Out")!=-1){
	    	tvTickettype.setPadding(12,12, 10, 0);
        }else{
        	tvTickettype.setPadding(20,12, 10, 0);
        }
		tvTickettype.setText(mGoto);
		tvTickettype.setTextColor(Color.WHITE);
		
		tvOffpeakFlag=new TextView(context);
		tvOffpeakFlag.setPadding(0, 12, 20, 0);
		tvOffpeakFlag.setText(mOffpeakFlag);
		tvOffpeakFlag.setTextColor(0xFFFF6600);
		
		// A language resource of "1" picks the ticket_selected_e background; any other value picks
		// ticket_selected.
		if(getContext().getString(R.string.language).equals("1"))
		    mainlayout.setBackgroundResource(R.drawable.ticket_selected_e);
		else
		    mainlayout.setBackgroundResource(R.drawable.ticket_selected);
		
		OffpeakFlaglayout.addView(tvOffpeakFlag);
		
		trTickettype.addView(tvTickettype,new TableRow.LayoutParams(-2, -2));
		// The flag layout fills the rest of the row, and its right gravity keeps the flag at the
		// far edge.
		trTickettype.addView(OffpeakFlaglayout,new TableRow.LayoutParams(-1, -2));
		
		tbl = new TableLayout(context);
		createtr1();
		createtr2();

		mainlayout.addView(trTickettype, new LinearLayout.LayoutParams(-1, -2));
		mainlayout.addView(tbl, new LinearLayout.LayoutParams(-1, -2));
		addView(mainlayout, new LinearLayout.LayoutParams(-1, -2));
	}

	/**
	 * Adds the first table row: the date in a fixed 155-pixel column, then the train number
	 * prefixed by the trainnos string and a space.
	 */
	private void createtr1() {
		TableRow tr1 = new TableRow(getContext());

		TextView tvDate = new TextView(getContext());
		tvDate.setPadding(15, 5, 30, 0);
		tvDate.setTextColor(Color.BLACK);
		tvDate.setText(mDate);

		TextView tvTransNo = new TextView(getContext());
		tvTransNo.setPadding(14, 5, 0, 0);
		tvTransNo.setTextColor(Color.BLACK);
		tvTransNo.setText(getContext().getString(R.string.trainnos) + " "+ mTransNo);

		tr1.addView(tvDate, new TableRow.LayoutParams(155, -2));
		tr1.addView(tvTransNo, new TableRow.LayoutParams(-1, -2));

		tbl.addView(tr1, new TableRow.LayoutParams(-1, -2));
	}

	/**
	 * Adds the second row. Departure station and time sit in the same 155-pixel column as the
	 * date, so the two rows line up, followed by the arrival side with the to image before it.
	 */
	private void createtr2() {
		TableRow tr2 = new TableRow(getContext());

		TextView tvFrom = new TextView(getContext());
		tvFrom.setPadding(15, 0, 0, 0);
		tvFrom.setTextColor(Color.BLACK);
		tvFrom.setText(mGo+" "+mGoTime);
		
		
		LinearLayout tolayout= new LinearLayout(getContext());
		ImageView ivTo = new ImageView(getContext());
		TextView  tvTo = new TextView(getContext());
		
		tolayout.setGravity(Gravity.CENTER_VERTICAL);
		ivTo.setImageResource(R.drawable.to);
		tvTo.setTextColor(Color.BLACK);
		tvTo.setText(mTo+" "+mToTime);
		tolayout.addView(ivTo,new LayoutParams(-2, -2));
		tolayout.addView(tvTo,new LayoutParams(-1, -2));
		
        // Language "1" uses size 16 for both texts and a 5-pixel left gap before the image; other
        // values use 22 and 13.
        if(getContext().getString(R.string.language).equals("1")){
            ivTo.setPadding(5,5,8,0);
            tvFrom.setTextSize(16);
    		tvTo.setTextSize(16);
    	}else{    		
    		ivTo.setPadding(13,5,8,0);
    		tvFrom.setTextSize(22);
    		tvTo.setTextSize(22);
    	}
		
		
		
		tr2.addView(tvFrom, new TableRow.LayoutParams(155, -2));
		tr2.addView(tolayout, new TableRow.LayoutParams(-1, -2));
		tbl.addView(tr2, new TableRow.LayoutParams(-1, -2));
	}
}
