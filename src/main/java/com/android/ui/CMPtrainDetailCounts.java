/*
 * Builds a two-row price table. The first row holds a title cell and four profile label cells; the
 * second holds a title cell and four integer price cells in the same columns. The constructor
 * nests both rows in an inner table, mainlayout, which is this view's only child and carries the
 * background, id and touch listener. Callers fill the cells through the setters, and
 * getTotalProfile then reads the price texts back, so all four price setters must run first.
 * Background, widths, paddings and text sizes switch on whether the language string resource
 * equals "1".
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPtrainDetailCounts extends TableLayout {
	private	TableRow tr1 ;
	private TableRow tr2;
	
	private TextView tvTitle1;
	private TextView tvProfile0;
	private TextView tvProfile1;
	private TextView tvProfile3;
	private TextView tvProfile7;
	
	private TextView tvTitle2;
	private TextView tvPrice0;
	private TextView tvPrice1;
	private TextView tvPrice3;
	private TextView tvPrice7;
	/**
	 * Public inner table holding both rows; setId, getId and the touch-listener setter all act on
	 * it rather than on this view.
	 */
	public TableLayout mainlayout;
	public CMPtrainDetailCounts(Context context) {
		super(context);
		
		this.setPadding(0, 0, 0, 0);
		this.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER);
		
		mainlayout = new TableLayout(context);
		
		tr1 = new TableRow(context);
		tr2 = new TableRow(context);
		
		tvTitle1= new TextView(context);
		tvProfile0 = new TextView(context);
		tvProfile1 = new TextView(context);
		tvProfile3 = new TextView(context);
		tvProfile7 = new TextView(context);
		
		tvTitle2= new TextView(context);
		tvPrice0 = new TextView(context);
		tvPrice1 = new TextView(context);
		tvPrice3 = new TextView(context);
		tvPrice7 = new TextView(context);
		
		// The table background is chosen here, and the profile setters below re-read the same
		// resource.
		if (getContext().getString(R.string.language).equals("1")){
			mainlayout.setBackgroundResource(R.drawable.search_price_bg_e);
		}
		else{
			mainlayout.setBackgroundResource(R.drawable.search_price_bg);
		}
		
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		tr1.setPadding(10, 0, 6, 0);
		tr2.setPadding(10, 0, 10, 0);
		
		// Under language "1" the four profile columns get widths 46, 48, 56 and 66 (216 in total)
		// and the titles a smaller left padding. Otherwise each column is 55 wide (220). A table
		// column takes its widest cell, so these widths also size the price cells below.
		if(getContext().getString(R.string.language).equals("1")){
			tvTitle1.setPadding(6, 5, 0, 5);
			tvTitle2.setPadding(6, 5, 0, 5);
			tvProfile0.setWidth(46);
			tvProfile1.setWidth(48);
			tvProfile3.setWidth(56);
			tvProfile7.setWidth(66);
		}
		else{
			tvTitle1.setPadding(10, 5, 5, 5);
			tvTitle2.setPadding(10, 5, 5, 5);
			tvProfile0.setWidth(55);
			tvProfile1.setWidth(55);
			tvProfile3.setWidth(55);
			tvProfile7.setWidth(55);
		}
		
		tvProfile0.setGravity(Gravity.RIGHT);
		tvProfile1.setGravity(Gravity.RIGHT);
		tvProfile3.setGravity(Gravity.RIGHT);
		tvProfile7.setGravity(Gravity.RIGHT);
		
		// Prices start right-aligned under their labels; setPriceGravity can replace this
		// alignment.
		tvPrice0.setGravity(Gravity.RIGHT);
		tvPrice1.setGravity(Gravity.RIGHT);
		tvPrice3.setGravity(Gravity.RIGHT);
		tvPrice7.setGravity(Gravity.RIGHT);
		
		tr1.addView(tvTitle1);
		tr1.addView(tvProfile0);
		tr1.addView(tvProfile1);
		tr1.addView(tvProfile3);
		tr1.addView(tvProfile7);
		
		tr2.addView(tvTitle2);
		tr2.addView(tvPrice0);
		tr2.addView(tvPrice1);
		tr2.addView(tvPrice3);
		tr2.addView(tvPrice7);
		
		mainlayout.addView(tr1);
		mainlayout.addView(tr2);
		
		this.addView(mainlayout);
	}
	public void setApadding(int left, int top,int right, int bottom){
		this.setPadding(left, top, right, bottom);
	}
	/**
	 * Replaces the different paddings the constructor gave the two rows with one shared value.
	 */
	public void setTrpadding(int left, int top,int right, int bottom){
		tr1.setPadding(left, top, right, bottom);
		tr2.setPadding(left, top, right, bottom);
	}
	public void setTitle(String title1,String title2,int textsize,int msgcolor){
		// Under language "1" the caller's size is ignored and both titles use 12; e.g. setTitle(a,
		// b, 16, c) renders at 12.
		if(getContext().getString(R.string.language).equals("1")){
			textsize = 12;
		}
		tvTitle1.setText(title1);
		tvTitle1.setTextSize(textsize);
		tvTitle1.setTextColor(msgcolor);
		
		tvTitle2.setText(title2);
		tvTitle2.setTextSize(textsize);
		tvTitle2.setTextColor(msgcolor);
	}
	public void setProfile0(String pro0,int textsize, int msgcolor){
		// Same rule as setTitle: language "1" forces size 12, and setProfile1, setProfile3 and
		// setProfile7 repeat it.
		if(getContext().getString(R.string.language).equals("1")){
			textsize = 12;
		}
		tvProfile0.setText(pro0);
		tvProfile0.setTextSize(textsize);
		tvProfile0.setTextColor(msgcolor);
	}
	public void setProfile1(String pro1,int textsize, int msgcolor){
		if(getContext().getString(R.string.language).equals("1")){
			textsize = 12;
		}
		tvProfile1.setText(pro1);
		tvProfile1.setTextSize(textsize);
		tvProfile1.setTextColor(msgcolor);
	}
	public void setProfile3(String pro3,int textsize, int msgcolor){
		if(getContext().getString(R.string.language).equals("1")){
			textsize = 12;
		}
		tvProfile3.setText(pro3);
		tvProfile3.setTextSize(textsize);
		tvProfile3.setTextColor(msgcolor);
	}
	public void setProfile7(String pro7,int textsize, int msgcolor){
		if(getContext().getString(R.string.language).equals("1")){
			textsize = 12;
		}
		tvProfile7.setText(pro7);
		tvProfile7.setTextSize(textsize);
		tvProfile7.setTextColor(msgcolor);
	}
	
	public void setPrice0(int price0,int textsize, int msgcolor){
		// Stores the price as decimal text, e.g. 1490 becomes "1490". getTotalProfile parses this
		// text back, so the cell text is the only copy of the value. Price setters never override
		// the text size.
		tvPrice0.setText(""+price0);
		tvPrice0.setTextSize(textsize);
		tvPrice0.setTextColor(msgcolor);
	}
	public void setPrice1(int price1,int textsize, int msgcolor){
		tvPrice1.setText(""+price1);
		tvPrice1.setTextSize(textsize);
		tvPrice1.setTextColor(msgcolor);
	}
	public void setPrice3(int price3,int textsize, int msgcolor){
		tvPrice3.setText(""+price3);
		tvPrice3.setTextSize(textsize);
		tvPrice3.setTextColor(msgcolor);
	}
	public void setPrice7(int price7,int textsize, int msgcolor){
		tvPrice7.setText(""+price7);
		tvPrice7.setTextSize(textsize);
		tvPrice7.setTextColor(msgcolor);
	}
	public int getTotalProfile(){
		int value;
		// Sums the four price cells by parsing their current text; e.g. "700", "350", "0" and "0"
		// give 1050. If a price setter was never called, its cell has no digits and
		// Integer.parseInt throws NumberFormatException.
		value = Integer.parseInt(tvPrice0.getText().toString()) + Integer.parseInt(tvPrice1.getText().toString())+
				Integer.parseInt(tvPrice3.getText().toString())+ Integer.parseInt(tvPrice7.getText().toString());
		return value;
	}
	public void setPriceGravity(int position){
		// Adds a 20-pixel left padding to every price cell, then applies the caller's gravity
		// constant, replacing the RIGHT gravity set in the constructor.
		tvPrice0.setPadding(20, 0, 0, 0);
		tvPrice1.setPadding(20, 0, 0, 0);
		tvPrice3.setPadding(20, 0, 0, 0);
		tvPrice7.setPadding(20, 0, 0, 0);
		tvPrice0.setGravity(position);
		tvPrice1.setGravity(position);
		tvPrice3.setGravity(position);
		tvPrice7.setGravity(position);
	}
	/**
	 * Redirects the id to the inner table. The view handed to a listener set through
	 * setmainlayoutOnTouchListener therefore reports the id given here.
	 */
	public void setId(int id) {
		mainlayout.setId(id);
	}
	public int getId() {
		return mainlayout.getId();
	}
	public void setmainlayoutOnTouchListener(OnTouchListener mytouch){
        mainlayout.setOnTouchListener(mytouch);
    }
}
