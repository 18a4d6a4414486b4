/*
 * Builds a passenger entry row. A hidden minus icon sits at the left, then a main strip holds a
 * name cell 110 wide and an id cell. A red delete button, initially GONE, is laid over them in an
 * AbsoluteLayout. The constructor creates the main layout before the center layout, because the
 * center layout adds the name and id cells into it. Callers fill and read the two texts through
 * the set and get methods and show the icon or button on demand. They can read ids back from the
 * icon, the button and the main strip to tell entries apart.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPdelPassengerId extends LinearLayout{
	private TextView tvName,tvId;
	public CMPtitleRightButton btnDel;
	private ImageView ivDel;
	private LinearLayout ivDellayout;
	public LinearLayout mainlayout;
	private LinearLayout centerlayout;
	public CMPdelPassengerId(Context context) {
		super(context);
		// The bottom padding of 5 holds only until setVisibility is first called, which replaces
		// it with 10, 0, 10, 5 or with zero.
		setPadding(0, 0, 0, 5);
		AbsoluteLayout abl = new AbsoluteLayout(context);
		LinearLayout nameidlayout = new LinearLayout(context);
		createDelLayout();
		createDelButton();
		// createCenterLayout adds into mainlayout, so createMainLayout must run first.
		createMainLayout();
		createCenterLayout();

		nameidlayout.addView(ivDellayout,new LayoutParams(-2,-1));
		nameidlayout.addView(mainlayout,new LayoutParams(-1,-1));
		abl.addView(nameidlayout,new LayoutParams(-1,-1));
		abl.addView(btnDel);
		addView(abl,new LayoutParams(-1,-1));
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
		// Same left offsets as the ticket card (245 under language "1", else 260), but with a top
		// offset of 5 instead of 25.
		if(getContext().getString(R.string.language).equals("1"))
			btnDel.setApadding(245, 5, 15, 0);
		else
			btnDel.setApadding(260, 5, 15, 0);
		btnDel.setText(getContext().getString(R.string.delete), 16,Color.WHITE);
		btnDel.setBtnVisibility(View.GONE);
		btnDel.setImg(R.drawable.button_red);
	}
	private void createMainLayout(){
		mainlayout = new LinearLayout(getContext());
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
	}
	private void createCenterLayout(){
		centerlayout = new LinearLayout(getContext());
		tvName = new TextView(getContext());
		tvId = new TextView(getContext());
		tvName.setTextColor(Color.DKGRAY);
		tvName.setGravity(Gravity.CENTER);
		tvName.setBackgroundResource(R.drawable.passenger_nonselect_bg_title);
		tvId.setGravity(Gravity.CENTER_VERTICAL);
		tvId.setTextColor(Color.BLACK);
		tvId.setBackgroundResource(R.drawable.passenger_nonselect_bg_body);
		centerlayout.addView(tvId, new LayoutParams(-1,-1));
		// The name cell has a fixed width of 110, and the center layout takes the rest of the row
		// width.
		mainlayout.addView(tvName,new LayoutParams(110,-2));
		mainlayout.addView(centerlayout,new LayoutParams(-1,-2));
	}
	public void setMainPadding(int left, int top, int right, int bottom){
		setPadding(left, top, right, bottom);
	}
	/**
	 * The title fills the name cell and the date fills the id cell; the time argument is not
	 * displayed.
	 */
	public void setInfo(String title,String date,String time){
		tvName.setText(title);
		tvId.setText(date);
	}
	public void setSelectInfo(String date,String time){
		tvId.setText(date);
	}
	/**
	 * Replaces the center layout params with a fixed width and wrap-content height, overriding the
	 * MATCH_PARENT width given when it was added.
	 */
	public void setCenterLayoutParams(int width){
		centerlayout.setLayoutParams(new LayoutParams(width,LayoutParams.WRAP_CONTENT));
	}
	// Only the main layout is hidden; this view just drops its padding
	@Override
	public void setVisibility(int visibility){
		// With GONE the outer padding drops to zero so no gap is left; any other value sets 10
		// left and right and 5 below.
		if(visibility==View.GONE)
			setPadding(0, 0, 0, 0);
		else
			setPadding(10, 0, 10, 5);
		mainlayout.setVisibility(visibility);
	}
	public void setNameId(String name,String id){
		tvName.setText(name);
		tvId.setText(id);
	}
	public void setIdSize(int size){
		tvId.setTextSize(size);
	}
	/**
	 * Returns the displayed name text, so it reflects the last setNameId or setInfo call.
	 */
	public String getCusName(){
		return tvName.getText().toString();
	}
	public String getCusId(){
		return tvId.getText().toString();
	}
	public void setIvDelVisibility(int visibility){
		ivDel.setVisibility(visibility);
	}
	public void setIvDelResource(int res){
		ivDel.setImageResource(res);
	}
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
	/**
	 * Unlike CMPdelOneTicketButton, this class keeps setId on the view itself and exposes the main
	 * strip's id through its own accessor pair.
	 */
	public void setMainId(int id){
		mainlayout.setId(id);
	}
	public int getMainId(){
		return mainlayout.getId();
	}
	public void setMainlayoutBackgroundResource(int res){
		mainlayout.setBackgroundResource(res);
	}
	public void setMainlayoutOnTouchListener(OnTouchListener btntouch){
		mainlayout.setOnTouchListener(btntouch);
	}
}
