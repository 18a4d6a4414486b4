/*
 * Builds a ticket summary card with two rows. A title bar shows the booking code label, its bold
 * value and a right-aligned status. Below it, a row holds a nested table: trip, date and train
 * number on top, then departure station and time, a "to" icon, and arrival station and time. The
 * constructor builds the parts through three private helpers in a fixed order, then attaches the
 * nested table and finally mainlayout to this view, and callers then fill the texts through the
 * setters. Several setters replace the caller's text size with a fixed one when the language
 * string resource equals "1", and the id and touch listener are routed to mainlayout.
 */
package com.android.ui;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPunOneTicketButton extends TableLayout {

	private	TableRow 		trTitleBar,tr,tr1 ,tr2;
	private TextView 		tvPnr,tvPnrValue,tvPnrStatus;
	private TextView 		tvTrip;
	private TextView 		tvDate;
	private TextView		tvTrainNo;
	private TextView		tvGoStationTW;
	private TextView 		tvGoTime;
	private ImageView		ivTo;
	private TextView		tvToStationTW;
	private	TextView		tvToTime;
	public	TableLayout		mainlayout;
	public	TableLayout		gotolayout;
	/**
	 * Shared cell params spanning two columns, given to the train number cell in createGoRow.
	 */
	private TableRow.LayoutParams trlp;
	
	public CMPunOneTicketButton(Context context) {
		super(context);
		
		this.setPadding(0, 0, 0, 0);
		this.setLayoutParams(new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER);
		
		// trlp must exist before createGoRow runs, since that method hands it to the train number
		// cell.
		trlp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
		trlp.span = 2;
		
		// Order matters: createMainLayout creates mainlayout, and createTitleRow adds its row to
		// it. createGoRow creates tr and gotolayout, which the next two lines use. So the title
		// bar becomes the first row of mainlayout and the trip row the second.
		createMainLayout();
		createTitleRow();
		createGoRow();	
		
		tr.addView(gotolayout);
		mainlayout.addView(tr);
		this.addView(mainlayout);
	}
	private void createMainLayout(){
		mainlayout = new TableLayout(getContext());
		
		if (getContext().getString(R.string.language).equals("1")){
			mainlayout.setBackgroundResource(R.drawable.payment_1_bg_e);
		}else
		{
			mainlayout.setBackgroundResource(R.drawable.payment_1_bg);
		}
		
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
	}
	private void createTitleRow(){
		// Local params spanning three columns, shadowing the two-column field of the same name;
		// they let the inner title row stretch across three columns.
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
		trlp.span = 3;
		LinearLayout statuslayout = new LinearLayout(getContext());
		trTitleBar = new TableRow(getContext());
		TableRow innertr = new TableRow(getContext());
		
		tvPnr = new TextView(getContext());
		tvPnrValue = new TextView(getContext());
		tvPnrStatus = new TextView(getContext());
		
		innertr.setGravity(Gravity.CENTER_VERTICAL);
		statuslayout.setGravity(Gravity.RIGHT);
		innertr.setLayoutParams(trlp);
		innertr.setPadding(0, 0, 0, 5);
		
		// Changes only the booking value's own paint, so that text alone renders in fake bold.
		TextPaint tp = tvPnrValue.getPaint(); 
		tp.setFakeBoldText(true);
		
		if (getContext().getString(R.string.language).equals("1")){
			tvPnr.setPadding(10, 1, 0, 3);
			tvPnrValue.setPadding(5, 0, 0, 4);
			tvPnrStatus.setPadding(10, 1, 20, 3);
		}
		else{
			tvPnr.setPadding(15, 1, 0, 3);
			tvPnrValue.setPadding(10, 0, 0, 4);
			tvPnrStatus.setPadding(10, 1, 18, 3);
		}
		
		statuslayout.addView(tvPnrStatus);

		// -2 and -1 are WRAP_CONTENT and FILL_PARENT, so the label and value take their natural
		// width and the full row height.
		innertr.addView(tvPnr,new TableRow.LayoutParams(-2,-1));
		innertr.addView(tvPnrValue,new TableRow.LayoutParams(-2,-1));
		innertr.addView(statuslayout);
		
		trTitleBar.addView(innertr);
		mainlayout.addView(trTitleBar);
	}
	private void createGoRow(){
		gotolayout = new TableLayout(getContext());
		LinearLayout ivGoTogolayout = new LinearLayout(getContext());
		
		tr = new TableRow(getContext());
		tr1 = new TableRow(getContext());
		tr2 = new TableRow(getContext());
		
		tvTrip =  new TextView(getContext());
		tvDate = new TextView(getContext());
		tvTrainNo =new TextView(getContext());
		tvGoStationTW = new TextView(getContext());
		tvGoTime = new TextView(getContext());
		ivTo = new ImageView(getContext()); 
		tvToStationTW = new TextView(getContext());
		tvToTime = new TextView(getContext());
		
		ivGoTogolayout.setGravity(Gravity.CENTER_VERTICAL);
		tr2.setGravity(Gravity.TOP);
		
		// The train number spans two columns, so tr1's three cells cover four of the five columns
		// that tr2 fills.
		tvTrainNo.setLayoutParams(trlp);
		tvGoStationTW.setGravity(Gravity.CENTER);
		tvToStationTW.setGravity(Gravity.CENTER); 
		
		tvGoTime.setPadding(5, 0, 5, 5);
		tvToStationTW.setPadding(5, 0, 0, 5);
		tvToTime.setPadding(5, 0, 5, 5);
		
		// Under language "1" both station cells get width 78 and tighter paddings. Otherwise only
		// the destination station (60) and arrival time (70) get fixed widths. Columns take their
		// widest cell, so these widths also shape tr1's cells above.
		if (getContext().getString(R.string.language).equals("1")){
			tvTrainNo.setPadding(2, 0, 0, 3);
			tvTrip.setPadding(15, 0, 0, 3);
			tvDate.setPadding(2, 0, 3, 3);
			tvGoStationTW.setWidth(78);
			tvToStationTW.setWidth(78);
			tvGoStationTW.setPadding(6, 0, 0, 5);
		}else{
			tvTrainNo.setPadding(2, 0,2, 3);
			tvTrip.setPadding(15, 0, 10, 3);
			tvDate.setPadding(5, 0, 10, 3);
			tvGoStationTW.setPadding(20, 0, 0, 5);
			tvToStationTW.setWidth(60); 
			tvToTime.setWidth(70);
		}
		
		ivTo.setImageResource(R.drawable.to);
		ivGoTogolayout.addView(ivTo);

		tr1.addView(tvTrip);
		tr1.addView(tvDate);
		tr1.addView(tvTrainNo);
		
		tr2.addView(tvGoStationTW);
		tr2.addView(tvGoTime);
		tr2.addView(ivGoTogolayout, new TableRow.LayoutParams(-2,-1));
		tr2.addView(tvToStationTW);
		tr2.addView(tvToTime);
		
		gotolayout.addView(tr1);
		gotolayout.addView(tr2);
	}
	public void setApadding(int left, int top,int right, int bottom){
		this.setPadding(left, top, right, bottom);
	}
	public void setTitleBarColor(int colorid){
		
		// colorid is passed to setBackgroundResource, so it must be a resource id, not a packed
		// colour value.
		trTitleBar.setBackgroundResource(colorid);
		
	}
	
	public void setTrpadding(int left, int top,int right, int bottom){
		// Applies one padding to both trip rows; the title bar row keeps its own.
		tr1.setPadding(left, top, right, bottom);
		tr2.setPadding(left, top, right, bottom);
	}
	public void setIvpadding(int left, int top,int right, int bottom){
		ivTo.setPadding(left, top, right, bottom);
	}
	/**
	 * @param 訂位代號，訂位代號的數值，狀態，字形大小，顏色
	 */
	public void setPnr(String msgpnr, String msgvalue, String msgstatus,int textSize,int textColor){
		// The value is drawn 2 sizes larger than the label and status; e.g. textSize 14 gives 16
		// for the value. This setter has no language override.
		tvPnr.setText(msgpnr);
		tvPnr.setTextSize(textSize);
		tvPnr.setTextColor(textColor);
		tvPnrValue.setText(msgvalue);
		tvPnrValue.setTextSize(textSize+2);
		tvPnrValue.setTextColor(textColor);
		tvPnrStatus.setText(msgstatus);
		tvPnrStatus.setTextSize(textSize);
		tvPnrStatus.setTextColor(textColor);
		
	}
	/**
	 * @param 來回票訊，字形大小，顏色
	 */
	public void setTrip(String msg,int textSize,int textColor){
		// Under language "1" the size is forced to 14 whatever the caller passes; setDateTrainNo
		// applies the same rule.
		if (getContext().getString(R.string.language).equals("1")){
			textSize = 14;
		}
		tvTrip.setText(msg);
		tvTrip.setTextSize(textSize);
		tvTrip.setTextColor(textColor);
	}
	/**
	 * @param 日期，班次，字形大小，顏色
	 */
	public void setDateTrainNo(String msgdate,String msgtrainno,int textSize,int textColor){
		if (getContext().getString(R.string.language).equals("1")){
			textSize = 14;
		}
		tvDate.setText(msgdate);
		tvDate.setTextSize(textSize);
		tvDate.setTextColor(textColor);
		
		tvTrainNo.setText(msgtrainno);
		tvTrainNo.setTextSize(textSize);
		tvTrainNo.setTextColor(textColor);
	}
	/**
	 * @param 出發站,目的站,字形大小,顏色
	 */
	public void setGoToTW(String msgfrom,String msgto,int textSize,int textColor){
		// Under language "1" both station names are drawn at 15; setGoToTime applies the same rule
		// to the two times.
		if (getContext().getString(R.string.language).equals("1")){
			textSize = 15;
		}
		tvGoStationTW.setText(msgfrom);
		tvGoStationTW.setTextSize(textSize);
		tvGoStationTW.setTextColor(textColor);
		tvToStationTW.setText(msgto);
		tvToStationTW.setTextSize(textSize);
		tvToStationTW.setTextColor(textColor);
	}
	public void setGoToTime(String msgfrom,String msgto,int textSize,int textColor){
		if (getContext().getString(R.string.language).equals("1")){
			textSize = 15;
		}
		tvGoTime.setText(msgfrom);
		tvGoTime.setTextSize(textSize);
		tvGoTime.setTextColor(textColor);
		tvToTime.setText(msgto);
		tvToTime.setTextSize(textSize);
		tvToTime.setTextColor(textColor);
	}
	
	/**
	 * Redirects the id to mainlayout. A touch listener attached through
	 * setMainlayoutOnTouchListener therefore receives a view reporting this id.
	 */
	public void setId(int id) {
		mainlayout.setId(id);
	}
	public int getId() {
		return mainlayout.getId();
	}
	public void setMainlayoutOnTouchListener(OnTouchListener mytouch){
    	mainlayout.setOnTouchListener(mytouch);
    }
}
