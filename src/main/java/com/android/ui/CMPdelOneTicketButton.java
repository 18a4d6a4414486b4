/*
 * Builds a ticket card for a list where a ticket can be deleted. The card has a hidden minus icon
 * on the left and a table on the right: a title bar (PNR label, value and status) sits over a trip
 * row (trip, date, train number) and a station row (from station and time, arrow, to station and
 * time). A red delete button is laid over the card. The constructor runs the create methods in a
 * fixed order, because each later step adds to views made by an earlier one, then stacks the card
 * and the button in an AbsoluteLayout. Callers fill the texts and show or hide the icon and button
 * through the set methods; paddings, widths and some text sizes change when the language string
 * resource equals "1".
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPdelOneTicketButton extends LinearLayout{
	/**
	 * Public so callers can reach the overlaid delete button directly; it starts GONE and is
	 * placed by the offsets given in createDelButton.
	 */
	public CMPtitleRightButton btnDel;
	private TextView tvPnr,tvPnrValue,tvPnrStatus;
	private TextView tvTrip,tvDate,tvTrainNo,tvGoStationTW,tvGoTime,tvToStationTW,tvToTime;
	private ImageView ivTo;
	private ImageView ivDel;
	private LinearLayout ivDellayout;
	public TableLayout mainlayout;
	/**
	 * Shared row params with span 2; createGoRow applies them to the train number cell, while
	 * createTitleRow uses its own local params with span 3.
	 */
	private TableRow.LayoutParams trlp;
	/**
	 * trTitleBar is the first row of mainlayout; tr is the second row and holds gotolayout as its
	 * single cell; tr1 and tr2 are the trip and station rows inside gotolayout.
	 */
	private TableRow tr,tr1,tr2,trTitleBar;
	public TableLayout gotolayout;
	public CMPdelOneTicketButton(Context context) {
		super(context);
		setPadding(0, 0, 0, 0);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the card takes the full width and the
		// height of its content.
		setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
		setGravity(Gravity.CENTER);
		AbsoluteLayout abl = new AbsoluteLayout(context);
		LinearLayout ticlayout = new LinearLayout(context);
		// Must be set here, before createGoRow reads this field.
		trlp = new TableRow.LayoutParams(-2, -2);
		trlp.span = 2;
		// Order matters: createTitleRow adds its row to mainlayout, so createMainLayout must run
		// first, and createGoRow creates the tr and gotolayout used just below.
		createDelLayout();
		createDelButton();
		createMainLayout();
		createTitleRow();
		
		createGoRow();
		tr.addView(gotolayout);
		
		mainlayout.addView(tr);
		ticlayout.addView(ivDellayout,new LayoutParams(-2,-1));
		ticlayout.addView(mainlayout);
		// The button is added after the card, so it is drawn above it at the offsets set in
		// createDelButton.
		abl.addView(ticlayout);
		abl.addView(btnDel);
		addView(abl);
	}

	private void createDelLayout() {
		ivDellayout = new LinearLayout(getContext());
		ivDel = new ImageView(getContext());
		ivDellayout.setGravity(Gravity.CENTER_VERTICAL);
		ivDel.setPadding(5, 0, 0, 0);
		ivDel.setImageResource(R.drawable.minus);
		ivDel.setVisibility(View.GONE);

		ivDellayout.addView(ivDel);
	}
	private void createDelButton(){
		btnDel = new CMPtitleRightButton(getContext());
		// Language "1" puts the button 245 from the left instead of 260; the top offset of 25 is
		// larger than the 5 used in CMPdelPassengerId.
		if(getContext().getString(R.string.language).equals("1"))
			btnDel.setApadding(245, 25, 15, 0);
		else
			btnDel.setApadding(260, 25, 15, 0);
		btnDel.setText(getContext().getString(R.string.delete), 16,Color.WHITE);
		btnDel.setBtnVisibility(View.GONE);
		btnDel.setImg(R.drawable.button_red);
	}
	private void createMainLayout(){
		mainlayout = new TableLayout(getContext());
		if(getContext().getString(R.string.language).equals("1"))
			mainlayout.setBackgroundResource(R.drawable.payment_1_bg_e);
		else
			mainlayout.setBackgroundResource(R.drawable.payment_1_bg);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
	}
	private void createTitleRow(){
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(-2, -2);
		trlp.span = 3;
		LinearLayout statuslayout = new LinearLayout(getContext());
		trTitleBar= new TableRow(getContext());
		TableRow innertr = new TableRow(getContext());
		tvPnr = new TextView(getContext());
		tvPnrValue = new TextView(getContext());
		tvPnrStatus = new TextView(getContext());
		innertr.setGravity(Gravity.CENTER_VERTICAL);
		statuslayout.setGravity(Gravity.RIGHT);
		innertr.setLayoutParams(trlp);
		innertr.setPadding(0, 0, 0, 5);
		// Taking the paint lets the PNR value be drawn in fake bold without changing its typeface.
		TextPaint tp = tvPnrValue.getPaint();
		tp.setFakeBoldText(true);

		if(getContext().getString(R.string.language).equals("1")){
			tvPnr.setPadding(10, 1, 0, 3);
			tvPnrValue.setPadding(5, 0, 0, 4);
			tvPnrStatus.setPadding(10, 1, 20, 3);
		}else{
			tvPnr.setPadding(15, 1, 0, 3);
			tvPnrValue.setPadding(10, 0, 0, 4);
			tvPnrStatus.setPadding(10, 1, 18, 3);
		}
		
		statuslayout.addView(tvPnrStatus);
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
		tvTrip = new TextView(getContext());
		tvDate = new TextView(getContext());
		tvTrainNo = new TextView(getContext());
		tvGoStationTW = new TextView(getContext());
		tvGoTime = new TextView(getContext());
		
		ivTo = new ImageView(getContext());

		tvToStationTW = new TextView(getContext());
		tvToTime = new TextView(getContext());
		
		ivGoTogolayout.setGravity(Gravity.CENTER_VERTICAL);
		
		tr2.setGravity(Gravity.TOP);
		// The shared span-2 params let the train number cell spread over two columns of the trip
		// row.
		tvTrainNo.setLayoutParams(trlp);
		tvGoStationTW.setGravity(Gravity.CENTER);
		tvToStationTW.setGravity(Gravity.CENTER);
		tvGoTime.setPadding(5, 0, 5, 5);
		tvToStationTW.setPadding(5, 0, 0, 5);
		tvToTime.setPadding(5, 0, 5, 5);

		// Under language "1" both station cells get a fixed width of 78; otherwise only the
		// destination station (60) and its time (70) get fixed widths.
		if(getContext().getString(R.string.language).equals("1")){
			tvTrainNo.setPadding(2, 0, 0, 3);
			tvTrip.setPadding(15, 0, 0, 3);
			tvDate.setPadding(2, 0, 3, 3);
			tvGoStationTW.setWidth(78);
			tvToStationTW.setWidth(78);
			
			tvGoStationTW.setPadding(6, 0, 0, 5);
		}else{
			tvTrainNo.setPadding(2, 0, 2, 3);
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
		tr2.addView(ivGoTogolayout,new TableRow.LayoutParams(-2,-1));
		tr2.addView(tvToStationTW);
		tr2.addView(tvToTime);
		gotolayout.addView(tr1);
		gotolayout.addView(tr2);
	}
	/**
	 * Pads this outer layout, unlike setTrpadding and setIvpadding, which pad the inner rows and
	 * the arrow.
	 */
	public void setApadding(int left, int top, int right, int bottom){
		setPadding(left, top, right, bottom);
	}
	public void setTitleBarColor(int titlebg){
		trTitleBar.setBackgroundResource(titlebg);
	}
	/**
	 * Gives the trip row and the station row the same padding so that their cells stay lined up.
	 */
	public void setTrpadding(int left, int top, int right, int bottom){
		tr1.setPadding(left, top, right, bottom);
		tr2.setPadding(left, top, right, bottom);
	}
	public void setIvpadding(int left, int top, int right, int bottom){
		ivTo.setPadding(left, top, right, bottom);
	}
	/**
	 * When the status contains "Reminder", all three sizes shrink: with size 14 the label, value
	 * and status get 13, 15 and 12 instead of 14, 16 and 14.
	 */
	public void setPnr(String pnr,String pnrvalue,String status,int size,int color){
		
		tvPnr.setText(pnr);
		tvPnr.setTextColor(color);
		tvPnrValue.setText(pnrvalue);
		tvPnrValue.setTextColor(color);
		tvPnrStatus.setText(status);
		if(status.indexOf("Reminder")!=-1){
			tvPnr.setTextSize(size-1);
			tvPnrValue.setTextSize(size+1);
			tvPnrStatus.setTextSize(size-2);
		}else{
			tvPnr.setTextSize(size);
			tvPnrValue.setTextSize(size+2);
			tvPnrStatus.setTextSize(size);
		}
		tvPnrStatus.setTextColor(color);

	}
	/**
	 * Under language "1" the size argument is ignored and 14 is used; the color still comes from
	 * the caller.
	 */
	public void setTrip(String msg,int size,int color){
		if(getContext().getString(R.string.language).equals("1"))
			size = 14;
		tvTrip.setText(msg);
		tvTrip.setTextSize(size);
		tvTrip.setTextColor(color);
	}
	/**
	 * Date and train number share one size, forced to 14 under language "1" just as in setTrip.
	 */
	public void setDateTrainNo(String date,String trainno,int size,int color){
		if(getContext().getString(R.string.language).equals("1"))
			size = 14;
		tvDate.setText(date);
		tvDate.setTextSize(size);
		tvDate.setTextColor(color);
		tvTrainNo.setText(trainno);
		tvTrainNo.setTextSize(size);
		tvTrainNo.setTextColor(color);
	}
	/**
	 * Same rule as setTrip, but the forced size is 16, matching setGoToTime.
	 */
	public void setGoToTW(String msgfrom,String msgto,int size,int color){
		if(getContext().getString(R.string.language).equals("1"))
			size = 16;
		tvGoStationTW.setText(msgfrom);
		tvGoStationTW.setTextSize(size);
		tvGoStationTW.setTextColor(color);
		tvToStationTW.setText(msgto);
		tvToStationTW.setTextSize(size);
		tvToStationTW.setTextColor(color);
	}
	public void setGoToTime(String msgfrom,String msgto,int size,int color){
		if(getContext().getString(R.string.language).equals("1"))
			size = 16;
		tvGoTime.setText(msgfrom);
		tvGoTime.setTextSize(size);
		tvGoTime.setTextColor(color);
		tvToTime.setText(msgto);
		tvToTime.setTextSize(size);
		tvToTime.setTextColor(color);
	}
	public void setIvDelVisibility(int visibility){
		ivDel.setVisibility(visibility);
	}
	public void setIvDelResource(int res){
		ivDel.setImageResource(res);
	}
	/**
	 * The listener receives the ImageView itself, so an id set through setIvId can be read back
	 * from it.
	 */
	public void setIvOnTouchListener(OnTouchListener ivtouch){
		ivDel.setOnTouchListener(ivtouch);
	}
	public void setIvId(int id){
		ivDel.setId(id);
	}
	public int getIvId(){
		return ivDel.getId();
	}

	public void setBtnDelVisibility(int visibility){
		btnDel.setBtnVisibility(visibility);
	}
	public void setBtnOnTouchListener(OnTouchListener ivtouch){
		btnDel.setBtnOnTouchListener(ivtouch);
	}
	public void setBtnDelId(int id){
		btnDel.setId(id);
	}
	public int getBtnId(){
		return btnDel.getId();
	}
	// The id of this view is kept on the main layout
	@Override
	public void setId(int id){
		mainlayout.setId(id);
	}
	@Override
	public int getId(){
		return mainlayout.getId();
	}
	/**
	 * Touches on the card body go to mainlayout, separate from the icon and button listeners.
	 */
	public void setMainlayoutOnTouchListener(OnTouchListener btntouch){
		mainlayout.setOnTouchListener(btntouch);
	}
}
