/*
 * Shows a title label beside a one-row table of four passenger cells, inside an inner mainlayout
 * with a fixed background. Text size, padding and title width depend on whether the language
 * string resource equals "1". In that case text is 13 and the title is 98 pixels wide; otherwise
 * the title text is 16 and 84 pixels wide. setInfo fills the cells, with or without replacing the
 * title, and setId and getId act on the inner layout.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPdisPassengerInfo extends LinearLayout {
	
	private TableLayout  pgrlayout;
	/**
	 * The only row of pgrlayout; its four cells become the table's columns.
	 */
	private TableRow  trpgr1;
	
	private TextView tvTitle,tvPgr1,tvPgr2,tvPgr3,tvPgr4;
	
	public LinearLayout mainlayout;
	
	public CMPdisPassengerInfo(Context context) {
		super(context);
		
		this.setPadding(10, 0, 10, 0);
		this.setOrientation(LinearLayout.VERTICAL);
		
		mainlayout	 	= 	new LinearLayout(context);
		tvTitle		 	= 	new TextView (context);
		pgrlayout	 	= 	new TableLayout(context);
		
		trpgr1			=	new TableRow(context);
		
		tvPgr1		 	= 	new TextView (context);		
		tvPgr2			= 	new TextView (context);
		tvPgr3			= 	new TextView (context);
		tvPgr4			= 	new TextView (context);
		
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		
		mainlayout.setBackgroundResource(R.drawable.searchd_bg2);
		
		tvTitle.setTextColor(Color.DKGRAY);
		
		// In the "1" case every label is centred and the cells get 1-pixel side gaps with 10
		// before the first; otherwise cells keep their default alignment with 20 before the first
		// and 5 between neighbours.
		if (getContext().getString(R.string.language).equals("1")){
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setTextSize(13);
			tvPgr1.setTextSize(13);
			tvPgr2.setTextSize(13);
			tvPgr3.setTextSize(13);
			tvPgr4.setTextSize(13);
			
			tvTitle.setGravity(Gravity.CENTER);
			tvPgr1.setGravity(Gravity.CENTER);
			tvPgr2.setGravity(Gravity.CENTER);
			tvPgr3.setGravity(Gravity.CENTER);
			tvPgr4.setGravity(Gravity.CENTER);
			
			tvPgr1.setPadding(10, 0, 1, 5);
			tvPgr2.setPadding(1, 0, 1, 5);
			tvPgr3.setPadding(1, 0, 1, 5);
			tvPgr4.setPadding(1, 0, 0, 5);
		} else {
			tvTitle.setPadding(20, 0, 0, 5);
			tvTitle.setTextSize(16);
			
			tvPgr1.setPadding(20, 0, 5, 5);
			tvPgr2.setPadding(5, 0, 5, 5);
			tvPgr3.setPadding(5, 0, 5, 5);
			tvPgr4.setPadding(5, 0, 0, 5);
		}
				
		tvPgr1.setTextColor(Color.BLACK);
		tvPgr2.setTextColor(Color.BLACK);
		tvPgr3.setTextColor(Color.BLACK);
		tvPgr4.setTextColor(Color.BLACK);
		
		trpgr1.addView(tvPgr1);
		trpgr1.addView(tvPgr2);
		trpgr1.addView(tvPgr3);
		trpgr1.addView(tvPgr4);
		
		pgrlayout.addView(trpgr1);
		
		// The resource is read again here to pick the title width, 98 pixels in the "1" case and
		// 84 otherwise, so it stays consistent with the sizes chosen above.
		if (getContext().getString(R.string.language).equals("1"))
			mainlayout.addView(tvTitle, new LayoutParams(98, LayoutParams.WRAP_CONTENT));
		else
			mainlayout.addView(tvTitle, new LayoutParams(84, LayoutParams.WRAP_CONTENT));
		mainlayout.addView(pgrlayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		addView(mainlayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	public void setInfo(String title, String pgr1, String pgr2, String pgr3, String pgr4){
		tvTitle.setText(title);	
		
		tvPgr1.setText(pgr1);
		tvPgr2.setText(pgr2);
		tvPgr3.setText(pgr3);
		tvPgr4.setText(pgr4);
	}	
	
	/**
	 * Leaves the title as last set, so if only this overload is ever called the title label stays
	 * empty.
	 */
	public void setInfo(String pgr1, String pgr2, String pgr3, String pgr4){
		
		tvPgr1.setText(pgr1);
		tvPgr2.setText(pgr2);
		tvPgr3.setText(pgr3);
		tvPgr4.setText(pgr4);
	}
	
	public void setId (int id){
		this.mainlayout.setId(id);
	}
	
	public int getId (){
		return this.mainlayout.getId();
	}
}
