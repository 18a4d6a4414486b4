/*
 * Shows a fare table in two rows. The first row holds a title followed by four fare-category
 * headings, and the second holds another title followed by the four prices in matching columns.
 * Column widths, text sizes and the background image change depending on whether the language
 * string resource equals "1". Each cell has its own setter. Prices are stored as decimal text, and
 * getTotalProfile parses that text back to add them, so all four price setters must run before it.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPtrainDetailCount extends TableLayout {
	public TableLayout mainlayout;
	private TextView tvTitle1,tvTitle2;
	private TextView tvProfile0,tvProfile1,tvProfile3,tvProfile7;
	private TextView tvPrice0,tvPrice1,tvPrice3,tvPrice7;
	private TableRow tr1,tr2;
	
	public CMPtrainDetailCount(Context context) {
		super(context);
		setPadding(0, 0, 0, 0);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
		mainlayout=new TableLayout(context);
		tr1=new TableRow(context);
		tr2=new TableRow(context);
		tvTitle1=new TextView(context);
		tvProfile0=new TextView(context);
		tvProfile1=new TextView(context);
		tvProfile3=new TextView(context);
		tvProfile7=new TextView(context);
		tvTitle2=new TextView(context);
		tvPrice0=new TextView(context);
		tvPrice1=new TextView(context);
		tvPrice3=new TextView(context);
		tvPrice7=new TextView(context);
		
		// The same language test picks the background here and later sets the widths and text
		// sizes.
		if(this.getContext().getString(R.string.language).equals("1"))
			mainlayout.setBackgroundResource(R.drawable.search_price_bg_e);
		else
			mainlayout.setBackgroundResource(R.drawable.search_price_bg);
		
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		// The two rows differ only in right padding, 6 versus 10 pixels; setTrpadding replaces
		// both with one shared value.
		tr1.setPadding(10,0,6,0);
		tr2.setPadding(10,0,10,0);
		if(this.getContext().getString(R.string.language).equals("1")){
			tvTitle1.setPadding(5, 5, 3, 5);
			tvTitle2.setPadding(5, 5, 3, 5);
			// A table column is as wide as its widest cell, so these heading widths also set a
			// minimum for the price columns below. Here they are 46, 48, 54 and 66 pixels (214 in
			// all), against 55 each (220 in all) in the other branch.
			tvProfile0.setWidth(46);
			tvProfile1.setWidth(48);
			tvProfile3.setWidth(54);
			tvProfile7.setWidth(66);
		}else{
			tvTitle1.setPadding(10, 5, 5, 5);
			tvTitle2.setPadding(10, 5, 5, 5);
			tvProfile0.setWidth(55);
			tvProfile1.setWidth(55);
			tvProfile3.setWidth(55);
			tvProfile7.setWidth(55);
		}
		
		// Right gravity on both headings and prices lines the digits up under the heading ends;
		// setPriceGravity can later change the prices' alignment.
		tvProfile0.setGravity(Gravity.RIGHT);
		tvProfile1.setGravity(Gravity.RIGHT);
		tvProfile3.setGravity(Gravity.RIGHT);
		tvProfile7.setGravity(Gravity.RIGHT);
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
		addView(mainlayout);
	}
	public void setApadding(int left,int top,int right,int bottom){
		this.setPadding(left, top, right, bottom);		
	}
	
	public void setTrpadding(int left,int top,int right,int bottom){
		this.tr1.setPadding(left, top, right, bottom);
		this.tr2.setPadding(left, top, right, bottom);		
	}
	public void setTitle(String title1,String title2,int size,int color){
		// Under language "1", titles and headings always use size 12 whatever the caller passes,
		// while the price setters keep the caller's size.
		if(this.getContext().getString(R.string.language).equals("1"))
			size = 12;
		tvTitle1.setText(title1);
		tvTitle1.setTextSize(size);
		tvTitle1.setTextColor(color);
		tvTitle2.setText(title2);
		tvTitle2.setTextSize(size);
		tvTitle2.setTextColor(color);		
	}
	public void setProfile0(String pro0,int size,int color){
		if(this.getContext().getString(R.string.language).equals("1"))
			size = 12;
		tvProfile0.setText(pro0);
		tvProfile0.setTextSize(size);
		tvProfile0.setTextColor(color);
	}
	public void setProfile1(String pro1,int size,int color){
		if(this.getContext().getString(R.string.language).equals("1"))
			size = 12;
		tvProfile1.setText(pro1);
		tvProfile1.setTextSize(size);
		tvProfile1.setTextColor(color);
	}
	public void setProfile3(String pro3,int size,int color){
		if(this.getContext().getString(R.string.language).equals("1"))
			size = 12;
		tvProfile3.setText(pro3);
		tvProfile3.setTextSize(size);
		tvProfile3.setTextColor(color);
	}
	public void setProfile7(String pro7,int size,int color){
		if(this.getContext().getString(R.string.language).equals("1"))
			size = 12;
		tvProfile7.setText(pro7);
		tvProfile7.setTextSize(size);
		tvProfile7.setTextColor(color);
	}
	public void setPrice0(int price0,int size,int color){
		// Concatenation stores the int as plain decimal text, for example 1490 becomes "1490" and
		// -5 becomes "-5", which getTotalProfile can parse back.
		tvPrice0.setText(""+price0);
		tvPrice0.setTextSize(size);
		tvPrice0.setTextColor(color);
	}
	public void setPrice1(int price1,int size,int color){
		tvPrice1.setText(""+price1);
		tvPrice1.setTextSize(size);
		tvPrice1.setTextColor(color);
	}
	public void setPrice3(int price3,int size,int color){
		tvPrice3.setText(""+price3);
		tvPrice3.setTextSize(size);
		tvPrice3.setTextColor(color);
	}
	public void setPrice7(int price7,int size,int color){
		tvPrice7.setText(""+price7);
		tvPrice7.setTextSize(size);
		tvPrice7.setTextColor(color);
	}
	public int getTotalProfile(){
		// Each price text is parsed back to an int and the four are added, for example 1490, 745,
		// 0 and 0 give 2235. Any text that is not a whole number throws NumberFormatException, so
		// all four setPrice methods must have run first. A sum past Integer.MAX_VALUE wraps around
		// silently.
		return Integer.parseInt(tvPrice0.getText().toString())+
		Integer.parseInt(tvPrice1.getText().toString())+
		Integer.parseInt(tvPrice3.getText().toString())+
		Integer.parseInt(tvPrice7.getText().toString());
	}
	
	public void setPriceGravity(int gravity) {
		// The 20-pixel left padding is applied along with the gravity and replaces any earlier
		// padding on the price cells.
		tvPrice0.setPadding(20, 0, 0, 0);
		tvPrice1.setPadding(20, 0, 0, 0);
		tvPrice3.setPadding(20, 0, 0, 0);
		tvPrice7.setPadding(20, 0, 0, 0);
		tvPrice0.setGravity(gravity);
		tvPrice1.setGravity(gravity);
		tvPrice3.setGravity(gravity);
		tvPrice7.setGravity(gravity);
	}
	/**
	 * The id and touch listener go to mainlayout, so getId() reports the inner table's id, not
	 * this wrapper's.
	 */
	public void setId(int id){
		mainlayout.setId(id);
	}
	public int getId(){
		return mainlayout.getId();
	}
	public void setmainlayoutOnTouchListener(OnTouchListener btntouch){
		mainlayout.setOnTouchListener(btntouch);
	}
}
