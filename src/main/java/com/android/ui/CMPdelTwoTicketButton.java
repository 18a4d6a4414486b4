/*
 * Builds a ticket card with two legs, named "Go" and "Come" in the code. All content sits in one
 * TableLayout: first a title row holding a code value and a status, then one row whose inner table
 * stacks the Go rows above the Come rows. Each leg has a trip/date/train-number row and a
 * station/time row with an arrow between the two stations. A hidden minus icon sits to the card's
 * left, and a hidden delete button is overlaid through an AbsoluteLayout. The constructor builds
 * all views in a fixed order; callers then fill text through the setters, toggle the delete
 * controls, and set ids and touch listeners through wrapper methods.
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

public class CMPdelTwoTicketButton extends LinearLayout {

	private LinearLayout ivDellayout;
	private ImageView ivDel;
	/**
	 * Inner table holding both legs: tr1 and tr2 from createGoRow, then tr3 and tr4 from
	 * createComeRow; it becomes the only child of tr.
	 */
	public TableLayout gotolayout;
	private LinearLayout ivComeTogolayout;
	
	/**
	 * Outer table whose first row is the title bar and second row is tr; it also carries this
	 * card's id and card-level touch listener.
	 */
	public TableLayout mainlayout;
	public CMPtitleRightButton btnDel;
	/**
	 * Span-2 cell params; tvGoTrainNo and tvComeTrainNo are given this same instance, so a change
	 * to it affects both.
	 */
	private TableRow.LayoutParams trlp;

	private TextView tvComeTrip;
	private TextView tvComeDate, tvComeTrainNo, tvComeGoStationTW,tvComeGoTime,tvComeToStationTW,tvComeToTime;
	private ImageView ivComeTo;
	
	private TextView tvGoTrip;
	private TextView tvGoDate, tvGoTrainNo, tvGoGoStationTW,tvGoGoTime,tvGoToStationTW,tvGoToTime;
	private ImageView ivGoTo;
	
	private TextView tvPnr,tvPnrValue,tvPnrStatus;
	/**
	 * tr wraps gotolayout as mainlayout's second row; tr1 and tr2 are the Go rows, tr3 and tr4 the
	 * Come rows.
	 */
	private TableRow tr,tr1,tr2,tr3,tr4;
	private TableRow trTitleBar;
	
	public CMPdelTwoTicketButton(Context context) {
		super(context);

		setPadding(0, 0, 0, 0);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);

		AbsoluteLayout abl = new AbsoluteLayout(context);
		
		LinearLayout ticlayout = new LinearLayout(context);
		
		// Must be set before createGoRow and createComeRow run, because both pass this field to
		// their train-number views.
		trlp=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		trlp.span=2;
		
		// Order matters: createMainLayout must run before createTitleRow, which adds the title row
		// into mainlayout, and createGoRow must run before createComeRow, which appends to the
		// gotolayout created there.
		createDelLayout();
		
		createDelButton();
		
		createMainLayout();
		
		createTitleRow();
		
		createGoRow();
		
		createComeRow();

		// Added only after createTitleRow, so the two legs form mainlayout's second row, below the
		// title bar.
		tr.addView(gotolayout);
		mainlayout.addView(tr);
		
		// The icon column fills the card's height, so the CENTER_VERTICAL gravity of ivDellayout
		// centers the minus icon against the whole card.
		ticlayout.addView(ivDellayout,new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
		
		ticlayout.addView(mainlayout);
		
		// AbsoluteLayout places both children at its origin, so btnDel is drawn over ticlayout
		// rather than beside it; where it lands depends on the values passed to setApadding in
		// createDelButton.
		abl.addView(ticlayout);
		abl.addView(btnDel);
		
		addView(abl);
	}
	
	private void createDelLayout()
	{
		ivDellayout = new LinearLayout(getContext());
		ivDel = new ImageView(getContext());

		ivDellayout.setGravity(Gravity.CENTER_VERTICAL);
		ivDel.setPadding(5, 0, 0, 0);
		ivDel.setImageResource(R.drawable.minus);
		// Starts GONE; setIvDelVisibility reveals it, and setIvDelResource and
		// setIvOnTouchListener change its image and touch handling.
		ivDel.setVisibility(View.GONE);
		ivDellayout.addView(ivDel);
	}
	
	private void createDelButton()
	{
		btnDel = new CMPtitleRightButton(getContext());
		
		// The left value depends on the language resource: 245 when it is "1", 260 otherwise; the
		// top value is 57 in both cases.
		if (getContext().getString(R.string.language).equals("1")) {
			btnDel.setApadding(245, 57, 15, 0);
		} else {
			btnDel.setApadding(260, 57, 15, 0);
		}
		btnDel.setText(getContext().getString(R.string.delete), 16, Color.WHITE);
  		// Stays hidden until setBtnDelVisibility is called.
  		btnDel.setBtnVisibility(View.GONE);
  		btnDel.setImg(R.drawable.button_red);		
	}
	
	private void createMainLayout()
	{
		mainlayout = new TableLayout(getContext());
		if (getContext().getString(R.string.language).equals("1")) {
			mainlayout.setBackgroundResource(R.drawable.payment_2_bg_e);
		}else{
			mainlayout.setBackgroundResource(R.drawable.payment_2_bg);
		}
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	private void createTitleRow()
	{
		// A local variable that shadows the field: span 3 lets innertr cover three columns of
		// mainlayout.
		TableRow.LayoutParams trlp=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		trlp.span=3;
		LinearLayout statuslayout=new LinearLayout(getContext());
		trTitleBar = new TableRow(getContext());
		TableRow innertr = new TableRow(getContext());
		tvPnr = new TextView(getContext());
		tvPnrValue = new TextView(getContext());
		tvPnrStatus = new TextView(getContext());
		
		innertr.setGravity(Gravity.CENTER_VERTICAL);
		statuslayout.setGravity(Gravity.RIGHT);
		innertr.setLayoutParams(trlp);
		innertr.setPadding(0, 0, 0, 5);
		// Fake bold is set on tvPnrValue's paint only, so the code value stands out from its label
		// and from the status.
		TextPaint tp = tvPnrValue.getPaint();   
		tp.setFakeBoldText(true); 
		if (getContext().getString(R.string.language).equals("1")) {
			tvPnr.setPadding(10, 1, 0, 3);
			tvPnrValue.setPadding(5, 0, 0, 4);
			tvPnrStatus.setPadding(10, 1, 20, 3);
		}else{
			tvPnr.setPadding(15, 1, 0, 3);
			tvPnrValue.setPadding(10, 0, 0, 4);
			tvPnrStatus.setPadding(10, 1, 18, 3);
		}
		// The status gets its own right-gravity wrapper so that it aligns right within its cell.
		statuslayout.addView(tvPnrStatus);
		innertr.addView(tvPnr,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
		innertr.addView(tvPnrValue,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
		innertr.addView(statuslayout);
		trTitleBar.addView(innertr);
		mainlayout.addView(trTitleBar);
	}
	
	private void createGoRow()
	{
		gotolayout = new TableLayout(getContext());
		LinearLayout ivGoTogolayout = new LinearLayout(getContext());
		
		tr = new TableRow(getContext());
		tr1 = new TableRow(getContext());
		tr2 = new TableRow(getContext());

		tvGoTrip = new TextView(getContext());
	    tvGoDate = new TextView(getContext());
	    tvGoTrainNo = new TextView(getContext());
		tvGoGoStationTW = new TextView(getContext());
		tvGoGoTime = new TextView(getContext());
		ivGoTo = new ImageView(getContext());
		tvGoToStationTW = new TextView(getContext());
		tvGoToTime = new TextView(getContext());
		
		ivGoTogolayout.setGravity(Gravity.CENTER_VERTICAL);
		tr2.setGravity(Gravity.TOP);
		// Span 2 lets the train number occupy two columns of tr1.
		tvGoTrainNo.setLayoutParams(this.trlp);
		tvGoGoStationTW.setGravity(Gravity.CENTER);
		tvGoToStationTW.setGravity(Gravity.CENTER);
		
		tvGoGoTime.setPadding(5, 0, 5, 5);
		tvGoToStationTW.setPadding(5, 0, 0, 5);
		tvGoToTime.setPadding(5, 0, 5, 5);
		
		if (getContext().getString(R.string.language).equals("1")) {
			tvGoTrainNo.setPadding(2, 0, 0, 3);
			tvGoTrip.setPadding(12, 0, 0, 3);
			tvGoDate.setPadding(2, 0, 3, 3);
			
			// Under language "1", both station labels get a fixed width of 78; otherwise only the
			// arrival station (60) and the arrival time (70) get fixed widths.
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

		tr1.addView(tvGoTrip);
		tr1.addView(tvGoDate);
		tr1.addView(tvGoTrainNo);
		

		tr2.addView(tvGoGoStationTW);
		tr2.addView(tvGoGoTime);
		// The arrow's wrapper fills the row height, so its CENTER_VERTICAL gravity centers the
		// arrow against the taller text cells.
		tr2.addView(ivGoTogolayout,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
		tr2.addView(tvGoToStationTW);
		tr2.addView(tvGoToTime);

		gotolayout.addView(tr1);
		gotolayout.addView(tr2);
	}
	
	private void createComeRow()
	{
		ivComeTogolayout = new LinearLayout(getContext());
		
		tr3 = new TableRow(getContext());
		tr4 = new TableRow(getContext());

		tvComeTrip = new TextView(getContext());
	    tvComeDate = new TextView(getContext());
	    tvComeTrainNo = new TextView(getContext());
		tvComeGoStationTW = new TextView(getContext());
		tvComeGoTime = new TextView(getContext());
		ivComeTo = new ImageView(getContext());
		tvComeToStationTW = new TextView(getContext());
		tvComeToTime = new TextView(getContext());
		
		ivComeTogolayout.setGravity(Gravity.CENTER_VERTICAL);
		tr4.setGravity(Gravity.TOP);
		// Gets the same trlp instance as tvGoTrainNo, so both train numbers span two columns.
		tvComeTrainNo.setLayoutParams(this.trlp);
		tvComeGoStationTW.setGravity(Gravity.CENTER);
		tvComeToStationTW.setGravity(Gravity.CENTER);
		
		tvComeGoTime.setPadding(5, 0, 5, 5);
		tvComeToStationTW.setPadding(5, 0, 0, 5);
		tvComeToTime.setPadding(5, 0, 5, 5);
		
		if (getContext().getString(R.string.language).equals("1")) {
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

		// Appended after tr1 and tr2, so the Come leg appears below the Go leg.
		gotolayout.addView(tr3);
		gotolayout.addView(tr4);
	}
	
	public void setApadding(int left, int top, int right, int bottom) {
		this.setPadding(left, top, right, bottom);
	}	
	
	public void setTitleBarColor(int titlebg)
	{
		trTitleBar.setBackgroundResource(titlebg);
	}
	
	/**
	 * Pads only the Go rows tr1 and tr2; the Come rows tr3 and tr4 are left unchanged.
	 */
	public void setTrpadding(int left, int top, int right, int bottom) {
		this.tr1.setPadding(left, top, right, bottom);
		this.tr2.setPadding(left, top, right, bottom);
	}
	
	/**
	 * Affects only the Go arrow; ivComeTo is not touched.
	 */
	public void setIvpadding(int left, int top, int right, int bottom) {
		this.ivGoTo.setPadding(left, top, right, bottom);
	}
	
	/**
	 * size is a base value. If status contains "Reminder" (case-sensitive), the sizes become
	 * size-1, size+1 and size-2, so 16 gives 15, 17 and 14. Otherwise they are size, size+2 and
	 * size, giving 16, 18 and 16. A null status throws at indexOf.
	 */
	public void setPnr(String pnr,String pnrvalue,String status,int size,int color)
	{
		this.tvPnr.setText(pnr);
		this.tvPnr.setTextColor(color);
		this.tvPnrValue.setText(pnrvalue);
		this.tvPnrValue.setTextColor(color);
		this.tvPnrStatus.setText(status);
		if(status.indexOf("Reminder")!=-1)
		{
			this.tvPnr.setTextSize(size-1);
			this.tvPnrValue.setTextSize(size+1);
			this.tvPnrStatus.setTextSize(size-2);
		}else
		{
			this.tvPnr.setTextSize(size);
			this.tvPnrValue.setTextSize(size+2);
			this.tvPnrStatus.setTextSize(size);
		}
		this.tvPnrStatus.setTextColor(color);
	}

    public void setGoTrip(String msg,int size,int color)
    {
    	// When the language resource is "1", the caller's size is replaced by 14, so 18 becomes
    	// 14; otherwise the given size is used.
    	String language = getContext().getString(R.string.language);
    	if (language.equals("1")) {
    		size=14;
    	} 
    	this.tvGoTrip.setText(msg);
		this.tvGoTrip.setTextSize(size);
		this.tvGoTrip.setTextColor(color);
    }
    public void setGoDateTrainNo(String date,String trainno,int size,int color)
    {
    	// Same size override as setGoTrip; the date and the train number always share one size and
    	// one color.
    	String language = getContext().getString(R.string.language);
    	if (language.equals("1")) { 
    		size=14;
    	} 
    	this.tvGoDate.setText(date);
		this.tvGoDate.setTextSize(size);
		this.tvGoDate.setTextColor(color);
		this.tvGoTrainNo.setText(trainno);
		this.tvGoTrainNo.setTextSize(size);
		this.tvGoTrainNo.setTextColor(color);
    }  
    
    public void setComeTrip(String msg,int size,int color)
    {
    	// Applies setGoTrip's rule to the Come leg, including the forced size 14.
    	String language = getContext().getString(R.string.language);
    	if (language.equals("1")) {
    		size=14;
    	} 
    	this.tvComeTrip.setText(msg);
		this.tvComeTrip.setTextSize(size);
		this.tvComeTrip.setTextColor(color);
    }
    public void setComeDateTrainNo(String date,String trainno,int size,int color)
    {
    	// Same as setGoDateTrainNo, but for tvComeDate and tvComeTrainNo.
    	String language = getContext().getString(R.string.language);
    	if (language.equals("1")) { 
    		size=14;
    	} 
    	this.tvComeDate.setText(date);
		this.tvComeDate.setTextSize(size);
		this.tvComeDate.setTextColor(color);
		this.tvComeTrainNo.setText(trainno);
		this.tvComeTrainNo.setTextSize(size);
		this.tvComeTrainNo.setTextColor(color);
    }       
    
    public void setGoToTW(String msgfrom,String msgto,int size,int color)
    {
    	// Station labels are forced to 16 rather than 14 under language "1"; the departure and
    	// arrival labels always get the same size and color.
    	String language = getContext().getString(R.string.language);
    	if (language.equals("1")) { 
    		size=16;
    	} 
    	
    	this.tvGoGoStationTW.setText(msgfrom);
		this.tvGoGoStationTW.setTextSize(size);
		this.tvGoGoStationTW.setTextColor(color);
		
		this.tvGoToStationTW.setText(msgto);
		this.tvGoToStationTW.setTextSize(size);
		this.tvGoToStationTW.setTextColor(color);
    }
    
    public void setGoToTime(String msgfromtime,String msgtotime,int size,int color)
    {
    	// Times follow the station rule: 16 under language "1", otherwise the given size.
    	String language = getContext().getString(R.string.language);
    	if (language.equals("1")) { 
    		size=16;
    	} 
    	
    	this.tvGoGoTime.setText(msgfromtime);
		this.tvGoGoTime.setTextSize(size);
		this.tvGoGoTime.setTextColor(color);
		
		this.tvGoToTime.setText(msgtotime);
		this.tvGoToTime.setTextSize(size);
		this.tvGoToTime.setTextColor(color);
    }
    
    public void setComeToTW(String msgfrom,String msgto,int size,int color)
    {
    	// Applies setGoToTW's rule, including the forced 16, to the Come leg's station labels.
    	String language = getContext().getString(R.string.language);
    	if (language.equals("1")) { 
    		size=16;
    	} 
    	
    	this.tvComeGoStationTW.setText(msgfrom);
		this.tvComeGoStationTW.setTextSize(size);
		this.tvComeGoStationTW.setTextColor(color);
		
		this.tvComeToStationTW.setText(msgto);
		this.tvComeToStationTW.setTextSize(size);
		this.tvComeToStationTW.setTextColor(color);
    }
    
    public void setComeToTime(String msgfromtime,String msgtotime,int size,int color)
    {
    	// Applies setGoToTime's rule to the Come leg's times.
    	String language = getContext().getString(R.string.language);
    	if (language.equals("1")) { 
    		size=16;
    	} 
    	this.tvComeGoTime.setText(msgfromtime);
		this.tvComeGoTime.setTextSize(size);
		this.tvComeGoTime.setTextColor(color);
		
		this.tvComeToTime.setText(msgtotime);
		this.tvComeToTime.setTextSize(size);
		this.tvComeToTime.setTextColor(color);
    }
    
    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; the icon starts as GONE.
     */
    public void setIvDelVisibility(int visibility)
	{
		ivDel.setVisibility(visibility);
	}
    
    public void setIvDelResource(int res)
	{
    	ivDel.setImageResource(res);
	}
    
    /**
     * Attached to the minus icon itself; setMainlayoutOnTouchListener is what covers the card.
     */
    public void setIvOnTouchListener(View.OnTouchListener ivtouch)
    {
    	ivDel.setOnTouchListener(ivtouch);
    }
    
    public void setBtnDelVisibility(int visibility)
	{
    	btnDel.setBtnVisibility(visibility);
	}
    
    /**
     * Handed to btnDel's own setBtnOnTouchListener, so which view receives the touches is decided
     * there.
     */
    public void setBtnOnTouchListener(View.OnTouchListener ivtouch)
    {
    	btnDel.setBtnOnTouchListener(ivtouch);
    }
    
    /**
     * The ids of ivDel and btnDel are kept separate from the card's id, which setId stores on
     * mainlayout.
     */
    public void setIvId(int id)
	{
		ivDel.setId(id);
	}
	public int getIvId()
	{
		return ivDel.getId();
	}
	
	public void setBtnDelId(int id)
	{
		btnDel.setId(id);
	}
	
	public int getBtnId()
	{
		return btnDel.getId();
	}	
    
    /**
     * The id goes to mainlayout instead of this view, and getId reads it back from there, so this
     * outer view's own id is never changed.
     */
    @Override
	public void setId(int id) {
		mainlayout.setId(id);
	}
	
	@Override
	public int getId() {
		return mainlayout.getId();
	}
	
	public void setMainlayoutOnTouchListener(View.OnTouchListener btntouch)
	{
		mainlayout.setOnTouchListener(btntouch);		
	}
}
