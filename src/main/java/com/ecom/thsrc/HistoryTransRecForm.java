/*
 * Shows the stored booking history as a scrolling column of one-way or round-trip cards, and lets
 * the user open a card, delete one booking or delete them all. onCreate builds the delete-all
 * controls first, then createHistoryTransRecWall reads each booking row with its ticket rows,
 * fills arrays indexed by list position and adds one card per row. Each card's touch listeners
 * share those arrays with the edit and delete flags, so at most one card's delete button is open
 * at a time. Delete-all confirms through ShowMsgDialog, and onDone deletes every listed booking
 * and relaunches this screen.
 */
package com.ecom.thsrc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.database.Cursor;
import com.android.database.PnrRecord;
import com.android.database.Ticketing;
import com.android.ex.ActivityExYtYm;
import com.android.ui.CMPdelOneTicketButton;
import com.android.ui.CMPdelTwoTicketButton;
import com.android.ui.CMPdownButton;
import com.android.ui.ShowMsgDialog;
import com.android.util.IDialogAction;

public class HistoryTransRecForm extends ActivityExYtYm implements IDialogAction{
	private LinearLayout					svbg, historyTransRecbg, historyRecbg;
	private ScrollView						sv;
	/**
	 * delPnr and actionDate hold each booking's key pair by list position, for single and bulk
	 * deletes; the three ticket arrays are rebuilt for every booking, so after the build they hold
	 * only the last booking's tickets.
	 */
	private String[]						STATIONS, delPnr, actionDate, delticPnr, ticactionDate, ticketId;
	private TextView 						tvUpbtn;
	private CMPdownButton					btnDelAll;
	/**
	 * Cards are split by trip kind into two arrays, each sized from a first counting pass over the
	 * bookings, so every slot below onewayId or twowayId is filled.
	 */
	private CMPdelOneTicketButton[]			historyTransRecOneTic;
	private CMPdelTwoTicketButton[]			historyTransRecTwoTic;
	/**
	 * ticketIndex[i] is the slot of booking i inside whichever card array holds it; for example,
	 * with bookings one-way, round-trip, one-way it holds 0, 0, 1.
	 */
	private int[]							ticketIndex;
	/**
	 * bDel[i] is true while booking i's delete button is shown, and bDelStatus is true while any
	 * delete button is shown; the icon listeners use this pair so only one button is open at once.
	 */
	private boolean[]						bDel;
	private int								pnrcount = 0;
	private boolean							bEdit = false, bDelStatus = false;
	/**
	 * Count of cards built so far of each kind; after the build they are the loop bounds for every
	 * pass over the card arrays.
	 */
	private int								onewayId = 0, twowayId = 0;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.historytransrec), 22, Color.WHITE);
        setBtnStatus(true, true);
        setLeftBtnText(getString(R.string.returns));
        setRightBtnText(getString(R.string.edit));
        setFormClass(this);
        setMenuBarAt(5);
        // The right-hand button toggles edit mode through the edit listener defined below.
        btnRight.setBtnOnClickListener(edit);
        
        svbg = new LinearLayout(this);
        sv = new ScrollView(this);
        historyTransRecbg = new LinearLayout(this);
        historyRecbg = new LinearLayout(this);
        
        STATIONS = getResources().getStringArray(R.array.stations);
        
        svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		
		historyTransRecbg.setOrientation(LinearLayout.VERTICAL);
		historyRecbg.setOrientation(LinearLayout.VERTICAL);
		historyRecbg.setPadding(0, 5, 0, 5);
		
		// Must run before the list is built, because the empty-history branch hides tvUpbtn and
		// btnDelAll and would otherwise find them unset.
		createDeleteAllButton();
		createHistoryTransRecWall();
		
		historyTransRecbg.addView(historyRecbg, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		historyTransRecbg.addView(tvUpbtn);
		historyTransRecbg.addView(btnDelAll);		
		sv.addView(historyTransRecbg, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));	
		svbg.addView(sv, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// The scroll area is given the display height less 120, leaving that space to the
		// surrounding title and menu bars of the base screen.
		linearlayout.addView(svbg, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, iDisplayHeight-120));
	}
	
	/**
	 * Queries the history twice: the first pass counts one-way and round-trip bookings to size the
	 * card arrays, and the second pass builds the cards. The view, icon and delete-button ids are
	 * all set to ticId, which rises in step with i, so a touched view's id is the booking's list
	 * position and indexes pnr, actiondate, bDel and ticketIndex directly.
	 */
	private void createHistoryTransRecWall() {
		Cursor pnrcursor, ticcursor = null;
		int oneWaycount = 0, twoWaycount = 0, tictotalcount = 0, ticId = 0;
		String	PNR, RoundTrip, GoDEPDate, GoTrainNo, GoDEPTime;
		String	GoDEPStation = "", GoArrivalStation = "", GoArrivalTime;
		String	ComeDEPDate, ComeTrainNo, ComeDEPTime;
		String	ComeDEPStation = "", ComeArrivalStation = "", ComeArrivalTime, PnrState, mPnrstate;
		PnrRecord tbpnrrecord = new PnrRecord(this);
		Ticketing tbticketing = new Ticketing(this);
		pnrcursor = tbpnrrecord.selectHistory();
		pnrcount = pnrcursor.getCount();
		int pnrticcount;
		
		// With no history, no arrays are allocated and the else branch hides the delete-all
		// controls instead.
		if (pnrcount > 0) {
			delPnr = new String[pnrcount];
			actionDate = new String[pnrcount];
			ticketIndex = new int[pnrcount];
			bDel = new boolean[pnrcount];
			
			for (int i=0; i<pnrcount; i++) {
				pnrcursor.moveToPosition(i);
				PNR = pnrcursor.getString(1);
				delPnr[i] = PNR;
				actionDate[i] = pnrcursor.getString(0);
				bDel[i] = false;
				RoundTrip = pnrcursor.getString(4); // 0: 單程, 1: 來回
				ticcursor = tbticketing.select("Pnr='" + PNR + "' and ActionDate='" + actionDate[i] + "'");
				pnrticcount = ticcursor.getCount();
				tictotalcount += ticcursor.getCount();
				ticcursor.close();
				// Any value other than "0" is counted as round-trip, matching the branch used when
				// the cards are built.
				if (RoundTrip.equals("0"))
					oneWaycount++;
				else
					twoWaycount++;
			}
			
			historyTransRecOneTic = new CMPdelOneTicketButton[oneWaycount];
			historyTransRecTwoTic = new CMPdelTwoTicketButton[twoWaycount];
			
			// Local copies of each booking's key pair that the card listeners capture to start the
			// detail screen and to delete.
			String [] pnr = new String[pnrcount];
			String [] actiondate = new String[pnrcount];

			for (int i=0; i<pnrcount; i++) {
				pnrcursor.moveToPosition(i);
				pnr[i] = new String();
				actiondate[i] = new String(); 
				PNR = pnrcursor.getString(1);
				pnr[i] = pnrcursor.getString(1);
				actiondate[i] = pnrcursor.getString(0);
				RoundTrip = pnrcursor.getString(4); // 0: 單程, 1: 來回
				PnrState = pnrcursor.getString(3);
				GoDEPDate = GoTrainNo = GoDEPStation = GoDEPTime = GoArrivalStation = GoArrivalTime = "";
				ComeDEPDate = ComeTrainNo = ComeDEPStation = ComeDEPTime = ComeArrivalStation = ComeArrivalTime = "";

				
				// The ticket cursor is closed here for the previous booking, and once more after
				// the loop for the last one; at i == 0 it still refers to the cursor already
				// closed in the counting pass.
				if (i > 0)
					ticcursor.close();
				ticcursor = tbticketing.select("Pnr='" + pnr[i] + "' and ActionDate='" + actiondate[i] + "'");
				
				pnrticcount = ticcursor.getCount();
				// Maps the status code to a label; any code other than 0, 2, 4 or 6 shows the
				// cancel status.
				if (PnrState.equals("0")) {
					mPnrstate = getString(R.string.status_unpaid);
				} else if (PnrState.equals("2")) {
					mPnrstate = getString(R.string.status_nogetticket);
				} else if (PnrState.equals("4")) {
					mPnrstate = getString(R.string.status_gotticket);
				} else if (PnrState.equals("6")) {
					mPnrstate = getString(R.string.status_divide);
				} else {
					mPnrstate = getString(R.string.status_cancel);
				}
				
				
				delticPnr = new String[pnrticcount];
				ticactionDate = new String[pnrticcount];
				ticketId = new String[pnrticcount];

				for (int j=0; j<pnrticcount; j++) {
					ticcursor.moveToPosition(j);
					delticPnr[j] = ticcursor.getString(1);
					ticactionDate[j] = ticcursor.getString(0);
					ticketId[j] = ticcursor.getString(2);
					
					// Tickets with a value of "1" or "2" in column 16 fill the outbound fields and
					// all others fill the return fields; each field keeps the first non-empty
					// value found, so the first matching ticket decides it.
					if (ticcursor.getString(16).equals("1") || ticcursor.getString(16).equals("2")) {
						if (GoDEPDate.equals(""))
							GoDEPDate = ticcursor.getString(8); // 去程日期
						if (GoTrainNo.equals(""))
							GoTrainNo = ticcursor.getString(6); // 車次
						if (GoDEPStation.equals(""))
							GoDEPStation = ticcursor.getString(7); // 起站
						if (GoDEPTime.equals(""))
							GoDEPTime = ticcursor.getString(9); // 出發時間
						if (GoArrivalStation.equals(""))
							GoArrivalStation = ticcursor.getString(10); // 抵達站
						if (GoArrivalTime.equals(""))
							GoArrivalTime = ticcursor.getString(12); // 抵達時間
					} else {
						if (ComeDEPDate.equals(""))
							ComeDEPDate = ticcursor.getString(8); // 回程日期
						if (ComeTrainNo.equals(""))
							ComeTrainNo = ticcursor.getString(6); // 車次
						if (ComeDEPStation.equals(""))
							ComeDEPStation = ticcursor.getString(7); // 起站
						if (ComeDEPTime.equals(""))
							ComeDEPTime = ticcursor.getString(9); // 出發時間
						if (ComeArrivalStation.equals(""))
							ComeArrivalStation = ticcursor.getString(10); // 抵達站
						if (ComeArrivalTime.equals(""))
							ComeArrivalTime = ticcursor.getString(12); // 抵達時間
					}	
				}
				
				if (RoundTrip.equals("0")) { // 單程
					ticketIndex[i] = onewayId;
					
					historyTransRecOneTic[onewayId] = new CMPdelOneTicketButton(this);
					historyTransRecOneTic[onewayId].setId(ticId);
					historyTransRecOneTic[onewayId].setIvId(ticId);
					historyTransRecOneTic[onewayId].setBtnDelId(ticId);
					historyTransRecOneTic[onewayId].setPnr(getString(R.string.pnr), PNR, mPnrstate, 14, Color.WHITE);
					historyTransRecOneTic[onewayId].setTrip(getString(R.string.onetrip), 16, Color.BLACK);
					historyTransRecOneTic[onewayId].setDateTrainNo(GoDEPDate.replace("-", "/"), getString(R.string.trainnos)+" "+GoTrainNo, 16, Color.BLACK);
					// Station codes are one-based: code "1" shows STATIONS[0]. A round-trip
					// booking with no outbound or no return ticket leaves its station fields
					// empty, and parseInt throws on them.
					historyTransRecOneTic[onewayId].setGoToTW(STATIONS[Integer.parseInt(GoDEPStation)-1], STATIONS[Integer.parseInt(GoArrivalStation)-1], 20, Color.BLACK);
					// Keeps the first five characters of each time, so "08:30:00" shows as
					// "08:30".
					historyTransRecOneTic[onewayId].setGoToTime(GoDEPTime.substring(0, 5), GoArrivalTime.substring(0, 5), 20, Color.DKGRAY);
					// Pressing a card swaps it to the pressed background, and lifting or
					// cancelling restores it; when the language resource equals "1", the _e
					// drawables are used. Lifting opens the detail screen for that booking only
					// when edit mode is off.
					historyTransRecOneTic[onewayId].setMainlayoutOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_CANCEL:
								if (getString(R.string.language).equals("1"))
									((TableLayout)v).setBackgroundResource(R.drawable.payment_1_bg_e);
								else 
									((TableLayout)v).setBackgroundResource(R.drawable.payment_1_bg);
								break;
							case MotionEvent.ACTION_DOWN:
								if (getString(R.string.language).equals("1"))
									((TableLayout)v).setBackgroundResource(R.drawable.payment_1_down_bg_e);
								else 
									((TableLayout)v).setBackgroundResource(R.drawable.payment_1_down_bg);
								break;					
							case MotionEvent.ACTION_UP:
								if (getString(R.string.language).equals("1"))
									((TableLayout)v).setBackgroundResource(R.drawable.payment_1_bg_e);
								else 
									((TableLayout)v).setBackgroundResource(R.drawable.payment_1_bg);
								int uiId = ((TableLayout)v).getId();
								if (!bEdit) {
									Intent intent = new Intent();
									intent.setClass(HistoryTransRecForm.this, HistoryTransRecDetailForm.class);
									Bundle bd = new Bundle();
									bd.putString("pnr", pnr[uiId]);
									bd.putString("actiondate", actiondate[uiId]);
									intent.putExtras(bd);
									startActivity(intent);
								}	
								break;
							}
							return true;
						}
					});
					// Tapping a card's minus icon closes its own open delete button, or opens it
					// if no button is open. If another card's button is open, the tap closes every
					// button and clears all flags without opening this one, so it takes a second
					// tap.
					historyTransRecOneTic[onewayId].setIvOnTouchListener(new OnTouchListener() {						
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_UP:
								int uiId = ((ImageView)v).getId();
								if (bDel[uiId]) {
									((ImageView)v).setImageResource(R.drawable.minus);
									historyTransRecOneTic[ticketIndex[uiId]].setBtnDelVisibility(View.GONE);
									bDel[uiId] = false;
									bDelStatus = false;
								} else {
									if (bDelStatus) {
										for (int i=0; i<onewayId; i++) {
											historyTransRecOneTic[i].setBtnDelVisibility(View.GONE);
											historyTransRecOneTic[i].setIvDelResource(R.drawable.minus);
										}
										for (int i=0; i<twowayId; i++) {
											historyTransRecTwoTic[i].setBtnDelVisibility(View.GONE);
											historyTransRecTwoTic[i].setIvDelResource(R.drawable.minus);
										}
										for (int i=0; i<pnrcount; i++)
											bDel[i] = false;
										bDelStatus = false;
									} else {
										((ImageView)v).setImageResource(R.drawable.minusl);
										historyTransRecOneTic[ticketIndex[uiId]].setBtnDelVisibility(View.VISIBLE);
										bDel[uiId] = true;
										bDelStatus = true;
									}
								}
								break;
							}
							return true;						
						}
					});					
					// The delete button acts only while its own bDel flag is set. The card is
					// removed from the list only when delRec reports success, and its slot stays
					// in the array.
					historyTransRecOneTic[onewayId].setBtnOnTouchListener(new OnTouchListener() {						
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_UP:
								int uiId = ((Button)v).getId();
								if (bDel[uiId]) {
									if (delRec(actionDate[uiId], pnr[uiId])) {
										bDelStatus = false;
										historyRecbg.removeView(historyTransRecOneTic[ticketIndex[uiId]]);
									}
								}
								break;
							}
							return true;
						}
					});					
					// Cards are added in cursor order, so their position in historyRecbg follows
					// the history query.
					historyRecbg.addView(historyTransRecOneTic[onewayId]);	
					onewayId++;
				} else {
					// Round-trip cards follow the same flow as the one-way cards above, but with
					// return-leg fields and the payment_2 backgrounds.
					ticketIndex[i] = twowayId;
					
					historyTransRecTwoTic[twowayId] = new CMPdelTwoTicketButton(this);
					historyTransRecTwoTic[twowayId].setId(ticId);
					historyTransRecTwoTic[twowayId].setIvId(ticId);
					historyTransRecTwoTic[twowayId].setBtnDelId(ticId);
					historyTransRecTwoTic[twowayId].setPnr(getString(R.string.pnr), PNR, mPnrstate, 14, Color.WHITE);
					historyTransRecTwoTic[twowayId].setGoTrip(getString(R.string.gotrip), 16, Color.BLACK);
					historyTransRecTwoTic[twowayId].setGoDateTrainNo(GoDEPDate.replace("-", "/"), getString(R.string.trainnos)+" "+GoTrainNo, 16, Color.BLACK);
					historyTransRecTwoTic[twowayId].setGoToTW(STATIONS[Integer.parseInt(GoDEPStation)-1], STATIONS[Integer.parseInt(GoArrivalStation)-1], 20, Color.BLACK);
					historyTransRecTwoTic[twowayId].setGoToTime(GoDEPTime.substring(0, 5), GoArrivalTime.substring(0, 5), 20, Color.DKGRAY);
					historyTransRecTwoTic[twowayId].setComeTrip(getString(R.string.cometrip), 16, Color.BLACK);
					historyTransRecTwoTic[twowayId].setComeDateTrainNo(ComeDEPDate.replace("-", "/"), getString(R.string.trainnos)+" "+ComeTrainNo, 16, Color.BLACK);
					historyTransRecTwoTic[twowayId].setComeToTW(STATIONS[Integer.parseInt(ComeDEPStation)-1], STATIONS[Integer.parseInt(ComeArrivalStation)-1], 20, Color.BLACK);
					historyTransRecTwoTic[twowayId].setComeToTime(ComeDEPTime.substring(0, 5), ComeArrivalTime.substring(0, 5), 20, Color.DKGRAY);
					historyTransRecTwoTic[twowayId].setMainlayoutOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_CANCEL:
								if (getString(R.string.language).equals("1"))
									((TableLayout)v).setBackgroundResource(R.drawable.payment_2_bg_e);
								else 
									((TableLayout)v).setBackgroundResource(R.drawable.payment_2_bg);
								break;
							case MotionEvent.ACTION_DOWN:
								if (getString(R.string.language).equals("1"))
									((TableLayout)v).setBackgroundResource(R.drawable.payment_2_down_bg_e);
								else 
									((TableLayout)v).setBackgroundResource(R.drawable.payment_2_down_bg);
								break;					
							case MotionEvent.ACTION_UP:
								if (getString(R.string.language).equals("1"))
									((TableLayout)v).setBackgroundResource(R.drawable.payment_2_bg_e);
								else 
									((TableLayout)v).setBackgroundResource(R.drawable.payment_2_bg);
								int uiId = ((TableLayout)v).getId();
								if (!bEdit) {
									Intent intent = new Intent();
									intent.setClass(HistoryTransRecForm.this, HistoryTransRecDetailForm.class);
									Bundle bd = new Bundle();
									bd.putString("pnr", pnr[uiId]);
									bd.putString("actiondate", actiondate[uiId]);
									intent.putExtras(bd);
									startActivity(intent);
								}	
								break;
							}
							return true;
						}
					});
					historyTransRecTwoTic[twowayId].setIvOnTouchListener(new OnTouchListener() {						
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_UP:
								int uiId = ((ImageView)v).getId();
								if (bDel[uiId]) {
									((ImageView)v).setImageResource(R.drawable.minus);
									historyTransRecTwoTic[ticketIndex[uiId]].setBtnDelVisibility(View.GONE);
									bDel[uiId] = false;
									bDelStatus = false;
								} else {
									if (bDelStatus) {
										for (int i=0; i<onewayId; i++) {
											historyTransRecOneTic[i].setBtnDelVisibility(View.GONE);
											historyTransRecOneTic[i].setIvDelResource(R.drawable.minus);
										}
										for (int i=0; i<twowayId; i++) {
											historyTransRecTwoTic[i].setBtnDelVisibility(View.GONE);
											historyTransRecTwoTic[i].setIvDelResource(R.drawable.minus);
										}
										for (int i=0; i<pnrcount; i++)
											bDel[i] = false;
										bDelStatus = false;
									} else {								
										((ImageView)v).setImageResource(R.drawable.minusl);
										historyTransRecTwoTic[ticketIndex[uiId]].setBtnDelVisibility(View.VISIBLE);
										bDel[uiId] = true;
										bDelStatus = true;
									}
								}
								break;
							}
							return true;						
						}
					});
					historyTransRecTwoTic[twowayId].setBtnOnTouchListener(new OnTouchListener() {						
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_UP:
								int uiId = ((Button)v).getId();
								if (bDel[uiId]) {
									if (delRec(actionDate[uiId], pnr[uiId])) {
										bDelStatus = false;
										historyRecbg.removeView(historyTransRecTwoTic[ticketIndex[uiId]]);
									}
								}
								break;
							}
							return true;
						}
					});					
					historyRecbg.addView(historyTransRecTwoTic[twowayId]);
					twowayId++;
				}	
				// Advanced once per booking, whatever its kind, so ids stay equal to the list
				// position i.
				ticId++;
			}	

			ticcursor.close();
		} else {
			// Sets the second flag off, the one onCreate set on alongside the edit button.
			setBtnStatus(true, false);
			tvUpbtn.setVisibility(View.GONE);
			btnDelAll.setVisibility(View.GONE);
		}
		pnrcursor.close();
		tbpnrrecord.close();
		tbticketing.close();
	}
	
	private void createDeleteAllButton() {
		tvUpbtn = new TextView(this);
		tvUpbtn.setGravity(Gravity.CENTER);
		tvUpbtn.setTextColor(Color.DKGRAY);
		tvUpbtn.setTextSize(12);
		tvUpbtn.setText(getString(R.string.delrecordmsg));	
		btnDelAll = new CMPdownButton(this);
		btnDelAll.setImg(R.drawable.button);
		btnDelAll.setText(getString(R.string.delallrecord), 18, Color.WHITE);
		btnDelAll.setBtnOnClickListener(delall);
	}
	
	/**
	 * Leaving edit mode hides every minus icon and delete button, resets the icons to the plain
	 * minus image and clears all delete flags. Entering it only shows the icons, and while it is
	 * on, card taps no longer open the detail screen.
	 */
	private View.OnClickListener edit = new View.OnClickListener() { 
		public void onClick(View v) {
			if (bEdit) {
				setRightBtnText(getString(R.string.edit));
				for (int i=0; i<onewayId; i++) {
					historyTransRecOneTic[i].setIvDelVisibility(View.GONE);
					historyTransRecOneTic[i].setBtnDelVisibility(View.GONE);
					historyTransRecOneTic[i].setIvDelResource(R.drawable.minus);
				}
				for (int i=0; i<twowayId; i++) {
					historyTransRecTwoTic[i].setIvDelVisibility(View.GONE);
					historyTransRecTwoTic[i].setBtnDelVisibility(View.GONE);
					historyTransRecTwoTic[i].setIvDelResource(R.drawable.minus);
				}
				bEdit = false;
				bDelStatus = false;
				// bDel.length equals pnrcount, since it is sized when the list is built.
				for (int i=0; i<bDel.length; i++)
					bDel[i] = false;
			} else {
				setRightBtnText(getString(R.string.donenospaces));
				for (int i=0; i<onewayId; i++) 
					historyTransRecOneTic[i].setIvDelVisibility(View.VISIBLE);
				for (int i=0; i<twowayId; i++)
					historyTransRecTwoTic[i].setIvDelVisibility(View.VISIBLE);
				bEdit = true;
			}	
        }
    };
	
	/**
	 * Deletes the booking row first and then its ticket rows, both matched by action date and
	 * booking number. Any exception is swallowed and reported as false, so the card stays visible.
	 */
	protected boolean delRec(String actiondate, String pnr){
		boolean success = false;
		try {
			PnrRecord tbpnrrecord = new PnrRecord(this);
			Ticketing tbticketing = new Ticketing(this);
			tbpnrrecord.delete(actiondate, pnr);
			tbticketing.delete(actiondate, pnr);
			tbpnrrecord.close();
			tbticketing.close();
			success = true;
		} catch(Exception e) {

		}
		return success;
	}
	
	/**
	 * Booking rows and their ticket rows are deleted by the per-row arrays filled while building
	 * the list. This is reached only through the delete-all button, which is hidden when delPnr was
	 * never allocated.
	 */
	protected void delAllRec(){
		PnrRecord tbpnrrecord = new PnrRecord(this);
		Ticketing tbticketing = new Ticketing(this);
		for (int i=0; i<delPnr.length; i++)
			tbpnrrecord.delete(actionDate[i], delPnr[i]);
		for (int i=0; i<delPnr.length; i++)
			tbticketing.delete(actionDate[i], delPnr[i]);
		tbpnrrecord.close();
		tbticketing.close();
	}
	
	private View.OnClickListener delall = new View.OnClickListener() { 
		public void onClick(View v) {
			// The confirm dialog reports back through this activity's IDialogAction methods;
			// onDone runs the delete and onCancel does nothing.
			new ShowMsgDialog(HistoryTransRecForm.this, HistoryTransRecForm.this, 46, null, null, iDisplayWidth, 0, "", getString(R.string.deleteallhisrec), getString(R.string.cancel), getString(R.string.ok));
        }
    };
	
	public void onCancel(int id) {

	}

	/**
	 * Ignores the dialog id and both objects. Starting a fresh instance and finishing this one
	 * rebuilds the list from the now-emptied tables instead of removing each card by hand.
	 */
	public void onDone(int id, Object obj, Object obj2) {
		delAllRec();
		Intent intent = new Intent();
		intent.setClass(this, HistoryTransRecForm.class);
		startActivity(intent);	
		finish();
	}

	public void onRun(String etcode) {

	}
}
