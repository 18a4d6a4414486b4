/*
 * Builds one selectable ticket row: a checkbox column on the left, then a ticket-type cell, a
 * station cell and a seat area. The constructor picks a layout from the trip argument. "0" gives a
 * single-line layout, and any other value gives a stacked outbound/return layout. Each layout
 * creates only its own TextViews, so only the matching setInfo overload works afterwards. Id,
 * visibility and background calls go to the inner mainlayout, while the checkbox's touch and id
 * calls go to cmpCbx.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPdisTicRefund extends LinearLayout {
	public LinearLayout mainlayout;
	private LinearLayout centerlayout;
	private LinearLayout ivDellayout;
	private LinearLayout centerinlayout;

	public CMPcbx cmpCbx;
	private TextView tvTicType;
	private TextView tvStation;
	private TextView tvSeat;

	private TextView tvgoStatus;
	private TextView tvcomeStatus;
	private TextView tvgoSeat;
	private TextView tvcomeSeat;
	
	/**
	 * Chooses the alternative seat padding in the stacked layout. Only createCenterLayouttrip
	 * reads it, and only when the language resource is not "1".
	 */
	private boolean s4=false;
	
	
	public CMPdisTicRefund(Context context, String trip,boolean ss4) {
		super(context);
		// Must be stored before the layout builders run, because createCenterLayouttrip reads it
		// during construction.
		s4=ss4;
		setPadding(0, 0, 0, 5);
		// This row is horizontal by default and puts the checkbox column and mainlayout side by
		// side.
		LinearLayout nameidlayout = new LinearLayout(context);

		createDelLayout();
		createMainLayout();
		// A null trip throws here. Any value other than "0", including an empty string, gets the
		// stacked layout and leaves tvStation and tvSeat null.
		if (trip.equals("0"))
			createCenterLayout();
		else
			createCenterLayouttrip();

		nameidlayout.addView(ivDellayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		nameidlayout.addView(mainlayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		addView(nameidlayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	private void createDelLayout() {
		ivDellayout = new LinearLayout(getContext());
		cmpCbx = new CMPcbx(getContext());
		ivDellayout.setGravity(Gravity.CENTER_VERTICAL);
		ivDellayout.addView(cmpCbx);
	}

	/**
	 * Delegates to the checkbox that createDelLayout builds, which the constructor runs before
	 * anything else.
	 */
	public boolean getCbxIsChecked() {
		return cmpCbx.getCbxIsChecked();
	}

	private void createMainLayout() {
		mainlayout = new LinearLayout(getContext());
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
	}

	private void createCenterLayout() {
		centerlayout = new LinearLayout(getContext());
		tvTicType = new TextView(getContext());
		tvStation = new TextView(getContext());
		tvSeat = new TextView(getContext());

		tvSeat.setPadding(0, 0, 0, 0);
		tvSeat.setTextColor(Color.BLACK);
		tvTicType.setTextColor(Color.BLACK);
		tvTicType.setGravity(Gravity.CENTER);
		tvTicType
				.setBackgroundResource(R.drawable.passenger_nonselect_bg_title);
		tvStation.setTextColor(Color.BLACK);
		tvStation.setGravity(Gravity.CENTER);
		tvStation
				.setBackgroundResource(R.drawable.passenger_nonselect_bg_center);

		tvTicType.setPadding(0, 0, 0, 0);
		tvStation.setPadding(0, 0, 0, 0);

		// When the language resource equals "1", the seat text gets a 15-px left inset instead of
		// 30, replacing the zero padding set above.
		if (getContext().getString(R.string.language).equals("1")) {
			tvSeat.setPadding(15, 0, 0, 0);
		} else {
			tvSeat.setPadding(30, 0, 0, 0);
		}

		tvSeat.setGravity(Gravity.CENTER);
		tvSeat.setTextColor(Color.BLACK);
		centerlayout.setBackgroundResource(R.drawable.passenger_nonselect_bg_end);
		centerlayout.addView(tvSeat, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// The ticket-type and station cells are fixed at 90 px wide, and the seat area fills the
		// remaining width.
		mainlayout.addView(tvTicType, new LinearLayout.LayoutParams(
				90,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mainlayout.addView(tvStation, new LinearLayout.LayoutParams(90,
				LinearLayout.LayoutParams.FILL_PARENT));
		mainlayout.addView(centerlayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	private void createCenterLayouttrip() {
		centerlayout = new LinearLayout(getContext());
		centerinlayout = new LinearLayout(getContext());

		LinearLayout stationlayout = new LinearLayout(getContext());
		LinearLayout stationinlayout = new LinearLayout(getContext());

		tvTicType = new TextView(getContext());
		tvgoStatus = new TextView(getContext());
		tvcomeStatus = new TextView(getContext());
		tvgoSeat = new TextView(getContext());
		tvcomeSeat = new TextView(getContext());

		// Vertical stacking puts the outbound value above the return value in both the station
		// column and the seat column.
		centerinlayout.setOrientation(VERTICAL);
		stationinlayout.setOrientation(VERTICAL);
		centerinlayout.setGravity(Gravity.CENTER);
		stationinlayout.setGravity(Gravity.CENTER);

		tvgoSeat.setPadding(0, 0, 0, 0);
		tvgoSeat.setTextColor(Color.BLACK);
		tvcomeSeat.setPadding(0, 0, 0, 0);
		tvcomeSeat.setTextColor(Color.BLACK);
		tvTicType.setTextColor(Color.BLACK);
		tvTicType.setGravity(Gravity.CENTER);
		tvTicType
				.setBackgroundResource(R.drawable.passenger_nonselect_bg_title);
		stationlayout
				.setBackgroundResource(R.drawable.passenger_nonselect_bg1_center);
		tvgoStatus.setTextColor(Color.BLACK);
		tvgoStatus.setGravity(Gravity.CENTER);
		tvgoStatus.setPadding(0, 13, 0, 0);
		tvcomeStatus.setTextColor(Color.BLACK);
		tvcomeStatus.setGravity(Gravity.CENTER);
		tvcomeStatus.setPadding(0, 0, 0, 0);

		tvTicType.setPadding(0, 0, 0, 0);

		tvgoSeat.setGravity(Gravity.CENTER);
		tvgoSeat.setTextColor(Color.BLACK);

		// Three padding variants: language "1" gives (15,0,0,5) and (15,5,0,0); otherwise s4 gives
		// (20,13,0,0) and (20,2,0,0), where 13 matches tvgoStatus's top inset; otherwise
		// (20,0,0,5) and (20,5,0,0).
		if (getContext().getString(R.string.language).equals("1")) {
			tvgoSeat.setPadding(15, 0, 0, 5);
			tvcomeSeat.setPadding(15, 5, 0, 0);
		} else {
			if (s4) {
				tvgoSeat.setPadding(20, 13, 0, 0);
				tvcomeSeat.setPadding(20, 2, 0, 0);
			}
			else {
				tvgoSeat.setPadding(20, 0, 0, 5);
				tvcomeSeat.setPadding(20, 5, 0, 0);
			}
		}

		tvcomeSeat.setGravity(Gravity.CENTER);
		tvcomeSeat.setTextColor(Color.BLACK);
		centerlayout
				.setBackgroundResource(R.drawable.passenger_nonselect_bg1_end);

		stationinlayout.addView(tvgoStatus, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		stationinlayout.addView(tvcomeStatus, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		stationlayout.addView(stationinlayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		centerinlayout.addView(tvgoSeat, new LinearLayout.LayoutParams(
				90,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		centerinlayout.addView(tvcomeSeat, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		centerlayout.addView(centerinlayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// Here the type cell has a fixed 90x80 size, unlike its wrap-content height in the
		// single-line layout.
		mainlayout.addView(tvTicType, new LinearLayout.LayoutParams(
				90, 80));
		mainlayout.addView(stationlayout, new LinearLayout.LayoutParams(90,
				LinearLayout.LayoutParams.FILL_PARENT));
		mainlayout.addView(centerlayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	public void setMainPadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	/**
	 * Fills the single-line layout only. On a stacked row, tvStation and tvSeat are null and this
	 * throws NullPointerException.
	 */
	public void setInfo(String tictype, String name, String id) {
		tvTicType.setText(tictype);
		tvStation.setText(name);
		tvSeat.setText(id);
	}

	/**
	 * Fills the stacked layout only. On a row built with trip "0", the go/come TextViews are null
	 * and this throws.
	 */
	public void setInfo(String tictype, String goStation, String comeStation,
			String goSeat, String comeSeat) {
		tvTicType.setText(tictype);
		tvgoStatus.setText(goStation);
		tvcomeStatus.setText(comeStation);
		tvgoSeat.setText(goSeat);
		tvcomeSeat.setText(comeSeat);
	}

	/**
	 * Replaces the FILL_PARENT size given at construction with a fixed width and wrap-content
	 * height. LinearLayout params match the parent, mainlayout.
	 */
	public void setCenterLayoutParams(int width) {
		centerlayout.setLayoutParams(new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Overrides View.setVisibility without calling super, so this view and its checkbox column
	 * stay shown and only mainlayout changes. GONE also clears all padding, and any other value
	 * sets (10,0,10,5) rather than the constructor's (0,0,0,5).
	 */
	public void setVisibility(int visibility) {
		
		if(visibility==View.GONE) {
			setPadding(0,0,0,0);
		}
		else {
			setPadding(10, 0, 10, 5);
		}
		
		mainlayout.setVisibility(visibility);
	}

	/**
	 * Overrides View.setId so the id is stored on mainlayout, not on this view, and getId reads it
	 * back from there.
	 */
	public void setId(int id) {
		mainlayout.setId(id);
	}

	public int getId() {
		return mainlayout.getId();
	}

	/**
	 * Attaches to the checkbox itself. setIvId and getIvId likewise work on the checkbox's id.
	 */
	public void setIvOnTouchListener(OnTouchListener ivtouch) {
		cmpCbx.setOnTouchListener(ivtouch);
	}

	public void setIvId(int id) {
		cmpCbx.setId(id);
	}

	public int getIvId() {
		return cmpCbx.getId();
	}

	public void setMainlayoutBackgroundResource(int res) {
		mainlayout.setBackgroundResource(res);
	}

	/**
	 * The listener goes on this outer view, not on mainlayout.
	 */
	public void setmainlayoutOnTouchListener(OnTouchListener btntouch) {
		this.setOnTouchListener(btntouch);
	}

}
