/*
 * Builds a passenger field: a fixed-width dark grey title beside a two-row table of four label and
 * value pairs, all in black 16 sp text. The constructor sets every size and padding from the
 * language string resource. It then nests the texts into two TableRows, the rows into a
 * TableLayout, that table into a centre layout, and that layout beside the title inside
 * mainlayout. Callers fill the cells through either setInfo overload; the shorter one leaves the
 * title alone. Id calls go to mainlayout, not to this view.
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

public class CMPSetPassengerBtnWithArrow extends LinearLayout{
	private TextView tvTitle;
	private TextView tvPgr1;
	private TextView tvPgr2;
	private TextView tvPgr3;
	private TextView tvPgr4;
	
	private TextView tvPgrv1;
	private TextView tvPgrv2;
	private TextView tvPgrv3;
	private TextView tvPgrv4;
	
	
	public  LinearLayout mainlayout;
	private LinearLayout centerlayout;
	private TableLayout pgrlayout;
	private TableRow  trpgr1;
	private TableRow  trpgr2;
	private int ititle = 0;
	
	
	public CMPSetPassengerBtnWithArrow(Context context) {
		super(context);
		setPadding(0, 0, 0, 5);
		mainlayout = new LinearLayout(context);
		centerlayout = new LinearLayout(context);
		tvTitle = new TextView(context);
		pgrlayout = new TableLayout(context);
		trpgr1 = new TableRow(context);
		trpgr2 = new TableRow(context);
		tvPgr1 = new TextView(context);
		tvPgr2 = new TextView(context);
		tvPgr3 = new TextView(context);
		tvPgr4 = new TextView(context);
		tvPgrv1 = new TextView(context);
		tvPgrv2 = new TextView(context);
		tvPgrv3 = new TextView(context);
		tvPgrv4 = new TextView(context);
		
		mainlayout.setBackgroundResource(R.drawable.search_bg4);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		centerlayout.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(Color.DKGRAY);
		// When the language string equals "1" the title is centred, 13 sp and 98 px wide, and
		// labels get 12 or 10 px of left padding; otherwise the title is 16 sp and 84 px wide,
		// with 10 or 25 px.
		if(this.getContext().getString(R.string.language).equals("1")){
			centerlayout.setPadding(0, 0, 10, 0);
			tvTitle.setGravity(android.view.Gravity.CENTER);
			tvPgr1.setGravity(Gravity.LEFT);
			tvPgr2.setGravity(Gravity.LEFT);
			tvPgr3.setGravity(Gravity.LEFT);
			tvPgr4.setGravity(Gravity.LEFT);
			tvPgrv1.setGravity(Gravity.LEFT);
			tvPgrv2.setGravity(Gravity.LEFT);
			tvPgrv3.setGravity(Gravity.LEFT);
			tvPgrv4.setGravity(Gravity.LEFT);
			tvTitle.setTextSize(13);
			tvTitle.setPadding(13, 0, 0, 0);
			// First-row labels get 5 px of bottom padding and second-row labels 5 px of top
			// padding, which puts 10 px between the rows.
			tvPgr1.setPadding(12, 0, 0, 5);
			tvPgr2.setPadding(10, 0, 0, 5);
			tvPgr3.setPadding(12, 5, 0, 0);
			tvPgr4.setPadding(10, 5, 0, 0);
			// Value cells get the same fixed 24 px width in either branch, so only the labels'
			// paddings differ between languages.
			tvPgrv1.setWidth(24);
			tvPgrv2.setWidth(24);
			tvPgrv3.setWidth(24);
			tvPgrv4.setWidth(24);
			ititle =98;
		}
		else{
			tvPgr1.setGravity(Gravity.LEFT);
			tvPgr2.setGravity(Gravity.LEFT);
			tvPgr3.setGravity(Gravity.LEFT);
			tvPgr4.setGravity(Gravity.LEFT);
			tvPgrv1.setGravity(Gravity.LEFT);
			tvPgrv2.setGravity(Gravity.LEFT);
			tvPgrv3.setGravity(Gravity.LEFT);
			tvPgrv4.setGravity(Gravity.LEFT);
			tvTitle.setTextSize(16);
			tvTitle.setPadding(20, 0, 0, 0);
			tvPgr1.setPadding(10, 0, 0, 5);
			tvPgr2.setPadding(25, 0, 0, 5);
			tvPgr3.setPadding(10, 5, 0, 0);
			tvPgr4.setPadding(25, 5, 0, 0);
			tvPgrv1.setWidth(24);
			tvPgrv2.setWidth(24);
			tvPgrv3.setWidth(24);
			tvPgrv4.setWidth(24);
			ititle =84 ;
		}
		tvPgr1.setTextColor(Color.BLACK);
		tvPgr2.setTextColor(Color.BLACK);
		tvPgr3.setTextColor(Color.BLACK);
		tvPgr4.setTextColor(Color.BLACK);
		tvPgrv1.setTextColor(Color.BLACK);
		tvPgrv2.setTextColor(Color.BLACK);
		tvPgrv3.setTextColor(Color.BLACK);
		tvPgrv4.setTextColor(Color.BLACK);
		tvPgr1.setTextSize(16);
		tvPgr2.setTextSize(16);
		tvPgr3.setTextSize(16);
		tvPgr4.setTextSize(16);
		tvPgrv1.setTextSize(16);
		tvPgrv2.setTextSize(16);
		tvPgrv3.setTextSize(16);
		tvPgrv4.setTextSize(16);
		
		
		// Each row holds label, value, label, value, which gives four columns. TableLayout sizes
		// each column to its widest cell across both rows, so tvPgr2 and tvPgr4 line up.
		trpgr1.addView(tvPgr1);
		trpgr1.addView(tvPgrv1);
		trpgr1.addView(tvPgr2);
		trpgr1.addView(tvPgrv2);
		trpgr2.addView(tvPgr3);
		trpgr2.addView(tvPgrv3);
		trpgr2.addView(tvPgr4);
		trpgr2.addView(tvPgrv4);
		
		
		pgrlayout.addView(trpgr1);
		pgrlayout.addView(trpgr2);
		centerlayout.addView(pgrlayout);
		// The title gets a fixed width of ititle px, and the centre layout wraps the table.
		mainlayout.addView(tvTitle,new LinearLayout.LayoutParams(ititle,LayoutParams.WRAP_CONTENT));
		mainlayout.addView(centerlayout,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		addView(mainlayout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}
	/**
	 * An i of 0 selects one background resource and any other value the other; either replaces the
	 * search_bg4 drawable set in the constructor.
	 */
	public void setCorners(int i){
		if(i==0)
			mainlayout.setBackgroundResource(R.layout.iphonerecwhitebg);
		else
			mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
	}
	/**
	 * Arguments fill the table in reading order: pgr1/pgrv1 and pgr2/pgrv2 go in the top row,
	 * pgr3/pgrv3 and pgr4/pgrv4 in the bottom row.
	 */
	public void setInfo(String title,String pgr1, String pgrv1,String pgr2, String pgrv2,String pgr3, String pgrv3,String pgr4, String pgrv4){
		tvTitle.setText(title);
		tvPgr1.setText(pgr1);
		tvPgrv1.setText(pgrv1);
		tvPgr2.setText(pgr2);
		tvPgrv2.setText(pgrv2);
		tvPgr3.setText(pgr3);
		tvPgrv3.setText(pgrv3);
		tvPgr4.setText(pgr4);
		tvPgrv4.setText(pgrv4);
		
	}
	/**
	 * Works like the longer overload but keeps whatever title was set before, so only the eight
	 * cells change.
	 */
	public void setInfo(String pgr1, String pgrv1,String pgr2, String pgrv2,String pgr3, String pgrv3,String pgr4, String pgrv4){
		tvPgr1.setText(pgr1);
		tvPgrv1.setText(pgrv1);
		tvPgr2.setText(pgr2);
		tvPgrv2.setText(pgrv2);
		tvPgr3.setText(pgr3);
		tvPgrv3.setText(pgrv3);
		tvPgr4.setText(pgr4);
		tvPgrv4.setText(pgrv4);
		
	}
	/**
	 * Replaces the centre layout's params with a width of w px and wrap-content height, discarding
	 * the wrap-content params set in the constructor.
	 */
	public void setCenterLayoutParams(int w){
		centerlayout.setLayoutParams(new LinearLayout.LayoutParams(w,LayoutParams.WRAP_CONTENT));
	}
	/**
	 * The id is stored on mainlayout and getId reads it back from there, so this outer view's own
	 * id stays unset.
	 */
	public void setId(int id){
		mainlayout.setId(id);	
	}
	public int getId(){
		return mainlayout.getId();
	}
}
