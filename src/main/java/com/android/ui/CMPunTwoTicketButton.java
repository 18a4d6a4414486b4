/*
 * Builds a round-trip ticket card in code. A background table holds a title row (label, bold value
 * and right-aligned status) and a nested table with an outbound row pair and a return row pair:
 * trip label, date and train number above, then departure station and time, an arrow image, and
 * arrival station and time. The constructor runs the create methods in a fixed order because later
 * steps add views to layouts made by earlier ones. The setters then fill in text, size and color.
 * When the language string resource equals "1", it picks the background, the paddings and a fixed
 * text size that replaces the caller's.
 */
package com.android.ui;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

/**
 * Every row and cell is kept as a field and built in the constructor, so each setter relies on
 * construction having finished.
 */
public class CMPunTwoTicketButton extends TableLayout {
	
	// Outside Parameter
	public TableLayout mainlayout;
	/**
	 * Nested table for the four trip rows; createGoRow creates it and the constructor places it
	 * into row tr.
	 */
	public TableLayout gotolayout;
	
	//Private Parameter
	private TableRow trTitleBar;
	/**
	 * tr wraps gotolayout inside mainlayout; tr1 and tr2 are the outbound rows, tr3 and tr4 the
	 * return rows.
	 */
	private TableRow tr,tr1,tr2,tr3,tr4;
	/**
	 * One params instance spanning two columns, shared by both train number views.
	 */
	private TableRow.LayoutParams trlp;
	
	private TextView tvPnr,tvPnrValue,tvPnrStatus, tvGoTrip,tvGoDate,tvGoTrainNo,tvGoGoStationTW,tvGoGoTime,tvGoToStationTW,tvGoToTime;
	private TextView tvComeTrip,tvComeDate,tvComeTrainNo,tvComeGoStationTW,tvComeGoTime,tvComeToStationTW,tvComeToTime;
	
	private ImageView ivGoTo,ivComeTo;
	
	private LinearLayout ivComeTogolayout;

	public CMPunTwoTicketButton(Context context) {
		super(context);
		
		this.setPadding(0, 0, 0, 0);
		this.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER);
		
		// A span of 2 lets the train number cell stretch across two columns of the nested trip
		// table.
		trlp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		trlp.span = 2;
		
		// Order matters: mainlayout must exist before createTitleRow adds to it, and createGoRow
		// must create gotolayout and tr before createComeRow adds its rows and the constructor
		// nests gotolayout into tr, so the title row comes first in mainlayout and the trip rows
		// second.
		createMainLayout();
		
		createTitleRow();
		
		createGoRow();
		
		createComeRow();
		
		tr.addView(gotolayout);
		
		mainlayout.addView(tr);
		
		this.addView(mainlayout);
	}
	
	private void createMainLayout()
	{
		mainlayout = new TableLayout(this.getContext());
		// The language string resource selects the background drawable; the same "1" test recurs
		// in the layout code and in the setters.
		if(this.getContext().getString(R.string.language).equals("1")){
			mainlayout.setBackgroundResource(R.drawable.payment_2_bg_e);
		}else{
			mainlayout.setBackgroundResource(R.drawable.payment_2_bg);
		}
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	private void createTitleRow()
	{
		// These local params span three columns and shadow the field trlp, so the title row is
		// laid out without touching the train number params.
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		trlp.span = 3;
		
		// Right gravity in this wrapper pushes the status text to the right end of the title row.
		LinearLayout statuslayout = new LinearLayout(this.getContext());
		
		trTitleBar = new TableRow(this.getContext());
		TableRow innertr = new TableRow(this.getContext());
		
		tvPnr = new TextView(this.getContext());
		tvPnrValue = new TextView(this.getContext());
		tvPnrStatus = new TextView(this.getContext());
		
		innertr.setGravity(Gravity.CENTER_VERTICAL);
		statuslayout.setGravity(Gravity.RIGHT);
		
		innertr.setLayoutParams(trlp);
		innertr.setPadding(0, 0, 0, 5);
		
		// Fake bold is drawn by the paint, so the value looks bold without a bold typeface.
		TextPaint tp=tvPnrValue.getPaint();  
		tp.setFakeBoldText(true);
		
		if(this.getContext().getString(R.string.language).equals("1")){
			tvPnr.setPadding(10, 1, 0, 3);
			tvPnrValue.setPadding(5, 0, 0, 4);
			tvPnrStatus.setPadding(10, 1, 20, 3);
		}else{
			tvPnr.setPadding(15, 1, 0, 3);
			tvPnrValue.setPadding(10, 0, 0, 4);
			tvPnrStatus.setPadding(10, 1, 18, 3);
		}
		
		statuslayout.addView(tvPnrStatus);
		
		innertr.addView(tvPnr,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
		innertr.addView(tvPnrValue,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
		innertr.addView(statuslayout);
		
		// The cells sit in innertr, which carries the three-column span and a 5 pixel bottom
		// padding.
		trTitleBar.addView(innertr);
		
		mainlayout.addView(trTitleBar);
	}
	
	private void createGoRow()
	{
		// Creates gotolayout and the wrapper row tr, which createComeRow and the constructor need
		// afterwards.
		gotolayout = new TableLayout(this.getContext());
		
		// The arrow sits in a vertically centered linear layout added at full row height, which
		// centers it between the station texts.
		LinearLayout ivGoTogolayout = new LinearLayout(this.getContext());
		
		tr = new TableRow(this.getContext());
		tr1 = new TableRow(this.getContext());
		tr2 = new TableRow(this.getContext());
		
		tvGoTrip = new TextView(this.getContext());
		tvGoDate = new TextView(this.getContext());
		tvGoTrainNo = new TextView(this.getContext());
		
		tvGoGoStationTW = new TextView(this.getContext());
		tvGoGoTime = new TextView(this.getContext());
		
		ivGoTo = new ImageView(this.getContext());
		tvGoToStationTW = new TextView(this.getContext());
		tvGoToTime = new TextView(this.getContext());
	
		ivGoTogolayout.setGravity(Gravity.CENTER_VERTICAL);
		
		tr2.setGravity(Gravity.TOP);
		
		// Uses the shared field trlp with span 2.
		tvGoTrainNo.setLayoutParams(trlp);
		
		tvGoGoStationTW.setGravity(Gravity.CENTER);
		tvGoToStationTW.setGravity(Gravity.CENTER);
		
		tvGoGoTime.setPadding(5, 0, 5, 5);
		tvGoToStationTW.setPadding(5, 0, 0, 5);
		tvGoToTime.setPadding(5, 0, 5, 5);
		
		// Widths are in pixels. For language "1" both station cells are fixed at 78. Otherwise
		// only the arrival station (60) and arrival time (70) get fixed widths, and the departure
		// station gets 20 pixels of left padding.
		if(this.getContext().getString(R.string.language).equals("1")){
			tvGoTrainNo.setPadding(2, 0, 0, 3);
			tvGoTrip.setPadding(12, 0, 0, 3);
			tvGoDate.setPadding(2, 0, 3, 3);
			
			tvGoGoStationTW.setWidth(78);
			tvGoToStationTW.setWidth(78);
			
			tvGoGoStationTW.setPadding(6, 0, 0, 5);
		}else{
			tvGoTrainNo.setPadding(2, 0, 2, 3);
			tvGoTrip.setPadding(15, 0, 10, 3);
			tvGoDate.setPadding(5, 0, 10, 3);
			
			tvGoGoStationTW.setPadding(20, 0, 0, 5);
			tvGoToStationTW.setWidth(60);
			tvGoToTime.setWidth(70);
		}
		
		ivGoTo.setImageResource(R.drawable.to);
		
		ivGoTogolayout.addView(ivGoTo);
		
		// Upper row holds trip label, date and train number; lower row holds departure station,
		// departure time, arrow, arrival station and arrival time, five cells in that order.
		tr1.addView(tvGoTrip);
		tr1.addView(tvGoDate);
		tr1.addView(tvGoTrainNo);

		tr2.addView(tvGoGoStationTW);
		tr2.addView(tvGoGoTime);
		tr2.addView(ivGoTogolayout,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
		tr2.addView(tvGoToStationTW);
		tr2.addView(tvGoToTime);
		
		gotolayout.addView(tr1);
		gotolayout.addView(tr2);
	}
	
	/**
	 * Mirrors createGoRow for the return trip with the same paddings and widths, but adds to
	 * gotolayout from that method, so it must run after it; its rows go below the outbound ones.
	 */
	private void createComeRow()
	{
		ivComeTogolayout = new LinearLayout(this.getContext());
		
		tr3 = new TableRow(this.getContext());
		tr4 = new TableRow(this.getContext());
		
		tvComeTrip = new TextView(this.getContext());
		tvComeDate = new TextView(this.getContext());
		tvComeTrainNo = new TextView(this.getContext());
		
		tvComeGoStationTW = new TextView(this.getContext());
		tvComeGoTime = new TextView(this.getContext());
		
		ivComeTo = new ImageView(this.getContext());
		tvComeToStationTW = new TextView(this.getContext());
		tvComeToTime = new TextView(this.getContext());
	
		ivComeTogolayout.setGravity(Gravity.CENTER_VERTICAL);
		
		tr4.setGravity(Gravity.TOP);
		
		// Same shared params instance as the outbound train number.
		tvComeTrainNo.setLayoutParams(trlp);
		
		tvComeGoStationTW.setGravity(Gravity.CENTER);
		tvComeToStationTW.setGravity(Gravity.CENTER);
		
		tvComeGoTime.setPadding(5, 0, 5, 5);
		tvComeToStationTW.setPadding(5, 0, 0, 5);
		tvComeToTime.setPadding(5, 0, 5, 5);
		
		if(this.getContext().getString(R.string.language).equals("1")){
			tvComeTrainNo.setPadding(2, 0, 0, 3);
			tvComeTrip.setPadding(12, 0, 0, 3);
			tvComeDate.setPadding(2, 0, 3, 3);
			
			tvComeGoStationTW.setWidth(78);
			tvComeToStationTW.setWidth(78);
			
			tvComeGoStationTW.setPadding(6, 0, 0, 5);
		}else{
			tvComeTrainNo.setPadding(2, 0, 2, 3);
			tvComeTrip.setPadding(15, 0, 10, 3);
			tvComeDate.setPadding(5, 0, 10, 3);
			
			tvComeGoStationTW.setPadding(20, 0, 0, 5);
			tvComeToStationTW.setWidth(60);
			tvComeToTime.setWidth(70);
		}
		
		ivComeTo.setImageResource(R.drawable.to);
		
		ivComeTogolayout.addView(ivComeTo);
		
		tr3.addView(tvComeTrip);
		tr3.addView(tvComeDate);
		tr3.addView(tvComeTrainNo);

		tr4.addView(tvComeGoStationTW);
		tr4.addView(tvComeGoTime);
		tr4.addView(ivComeTogolayout,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
		tr4.addView(tvComeToStationTW);
		tr4.addView(tvComeToTime);
		
		gotolayout.addView(tr3);
		gotolayout.addView(tr4);
	}

	
	/**
	 * Pads this outer table around mainlayout, not the card contents.
	 */
	public void setApadding(int l,int t,int r,int b)
	{
		this.setPadding(l, t, r, b);
	}
	
	/**
	 * Takes a drawable resource id, not a color, and applies it to the title row only.
	 */
	public void setTitleBarColor(int titlebg)
	{
		trTitleBar.setBackgroundResource(titlebg);
	}
	
	/**
	 * Pads only the outbound rows tr1 and tr2; the return rows tr3 and tr4 keep their padding.
	 */
	public void setTrpadding(int l,int t,int r,int b)
	{
		tr1.setPadding(l, t, r, b);
		tr2.setPadding(l, t, r, b);		
	}

	/**
	 * Affects only the outbound arrow image.
	 */
	public void setIvpadding(int l,int t,int r, int b)
	{
		ivGoTo.setPadding(l, t, r, b);
	}
	
	/**
	 * Fills the title row. The value is drawn at size plus 2, so a size of 12 gives the value 14
	 * and the label and status 12; all three share the color.
	 */
	public void setPnr(String sfrom,String sto, String stato, int size, int color)
	{
		tvPnr.setText(sfrom);
		tvPnr.setTextSize(size);
		tvPnr.setTextColor(color);
		
		tvPnrValue.setText(sto);
		tvPnrValue.setTextSize(size+2);
		tvPnrValue.setTextColor(color);
		
		tvPnrStatus.setText(stato);
		tvPnrStatus.setTextSize(size);
		tvPnrStatus.setTextColor(color);
	}
	
	/**
	 * For language "1" the given size is ignored and 14 is used; the color still comes from the
	 * caller.
	 */
	public void setGoTrip(String msg, int size, int color)
	{
		if(this.getContext().getString(R.string.language).equals("1")){
			size = 14;
		}
		
		tvGoTrip.setText(msg);
		tvGoTrip.setTextSize(size);
		tvGoTrip.setTextColor(color);
	}
	
	/**
	 * Date and train number share one size, forced to 14 for language "1".
	 */
	public void setGoDateTrainNo(String date,String trainno,int size,int color)
	{
		if(this.getContext().getString(R.string.language).equals("1")){
			size = 14;
		}
		
		tvGoDate.setText(date);
		tvGoDate.setTextSize(size);
		tvGoDate.setTextColor(color);
		
		tvGoTrainNo.setText(trainno);
		tvGoTrainNo.setTextSize(size);
		tvGoTrainNo.setTextColor(color);
	}
	
	/**
	 * Same size rule as setGoTrip, applied to the return trip label.
	 */
	public void setComeTrip(String msg, int size, int color)
	{
		if(this.getContext().getString(R.string.language).equals("1")){
			size = 14;
		}
		
		tvComeTrip.setText(msg);
		tvComeTrip.setTextSize(size);
		tvComeTrip.setTextColor(color);
	}
	
	public void setComeDateTrainNo(String date,String trainno,int size,int color)
	{
		if(this.getContext().getString(R.string.language).equals("1")){
			size = 14;
		}
			
		tvComeDate.setText(date);
		tvComeDate.setTextSize(size);
		tvComeDate.setTextColor(color);
		
		tvComeTrainNo.setText(trainno);
		tvComeTrainNo.setTextSize(size);
		tvComeTrainNo.setTextColor(color);
	}
	
	/**
	 * Station names use a forced size of 15 for language "1", one step larger than the trip-line
	 * setters.
	 */
	public void setGoToTW(String msgfrom, String msgto, int size, int color)
	{
		if(this.getContext().getString(R.string.language).equals("1")){
			size = 15;
		}
		
		tvGoGoStationTW.setText(msgfrom);
		tvGoGoStationTW.setTextSize(size);
		tvGoGoStationTW.setTextColor(color);
		tvGoToStationTW.setText(msgto);
		tvGoToStationTW.setTextSize(size);
		tvGoToStationTW.setTextColor(color);
	}
	
	/**
	 * Times follow the same size-15 rule as the station setter.
	 */
	public void setGoToTime(String msgfromtime,String msgtotime,int size, int color)
	{
		if(this.getContext().getString(R.string.language).equals("1")){
			size = 15;
		}
		
		tvGoGoTime.setText(msgfromtime);
		tvGoGoTime.setTextSize(size);
		tvGoGoTime.setTextColor(color);
		tvGoToTime.setText(msgtotime);
		tvGoToTime.setTextSize(size);
		tvGoToTime.setTextColor(color);
	}
	
	public void setComeToTW(String msgfrom, String msgto, int size, int color)
	{
		if(this.getContext().getString(R.string.language).equals("1")){
			size = 15;
		}
		
		tvComeGoStationTW.setText(msgfrom);
		tvComeGoStationTW.setTextSize(size);
		tvComeGoStationTW.setTextColor(color);
		tvComeToStationTW.setText(msgto);
		tvComeToStationTW.setTextSize(size);
		tvComeToStationTW.setTextColor(color);
	}
	
	public void setComeToTime(String msgfromtime,String msgtotime,int size, int color)
	{
		if(this.getContext().getString(R.string.language).equals("1")){
			size = 15;
		}
		
		tvComeGoTime.setText(msgfromtime);
		tvComeGoTime.setTextSize(size);
		tvComeGoTime.setTextColor(color);
		tvComeToTime.setText(msgtotime);
		tvComeToTime.setTextSize(size);
		tvComeToTime.setTextColor(color);
	}
	
	/**
	 * Overrides View.setId to put the id on mainlayout; this outer table's own id is not set here.
	 */
	public void setId(int id)
	{
		mainlayout.setId(id);
	}
	
	/**
	 * Reads the id back from mainlayout, pairing with setId.
	 */
	public int getId()
	{
		return mainlayout.getId();
	}
	
	/**
	 * The listener goes on mainlayout, the background table, so touches on the card reach it
	 * through that inner view.
	 */
	public void setMainlayoutOnTouchListener(View.OnTouchListener btntouch)
	{
		mainlayout.setOnTouchListener(btntouch);
	}
	
}
