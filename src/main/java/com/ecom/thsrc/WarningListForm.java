/*
 * Lists booking records returned for a date window from two months back to two months ahead,
 * reading each record from PnrRecord and its tickets from Ticketing, and draws one card per
 * record, either a one-leg or a two-leg card depending on the record's round-trip flag. onCreate
 * lays out the views, then createHistoryTransRecWall fills the cards and the parallel arrays that
 * tie a card's view id to its record row. An edit toggle shows minus icons; arming one reveals a
 * per-card delete that removes the calendar events of that record's legs and zeroes their ids in
 * the ticket table. A delete-all button confirms through a dialog whose onDone clears every
 * remembered event and reopens this screen.
 */
package com.ecom.thsrc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.android.util.CalendarEvent;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;

import java.util.Calendar;

public class WarningListForm extends ActivityExYtYm implements IDialogAction {
	/**
	 * svbg is the outer box handed to the inherited layout; historyTransRecbg stacks the card box
	 * warningRecbg, the note text and the delete-all button inside the scroll view.
	 */
	private LinearLayout svbg, warningRecbg, historyTransRecbg;
	private ScrollView sv;
	/**
	 * Cards for one-way and round-trip records, filled in display order; onewayId and twowayId
	 * count how many have been built and bound every reset loop over these arrays.
	 */
	private CMPdelOneTicketButton warningRecOneTic[];
	private CMPdelTwoTicketButton warningRecTwoTic[];
	private TextView tvUpbtn;
	private CMPdownButton btnDelAll;
	private int pnrcount = 0;
	/**
	 * True while edit mode shows the minus icons; a tap on a card opens its detail screen only
	 * while this is false.
	 */
	private boolean bEdit = false;
	/**
	 * True while some card's delete button is shown; the icon listeners keep at most one card
	 * armed at a time.
	 */
	private boolean bDelStatus = false;
	private int onewayId = 0, twowayId = 0;
	/**
	 * Station names, indexed by the 1-based station number stored on a ticket minus one.
	 */
	private String STATIONS[];
	/**
	 * Maps a record row (which is also the card's view id) to that card's slot in the one-way or
	 * the round-trip card array.
	 */
	private int ticketIndex[];
	
	/**
	 * Per record row: PNR and action date, passed to DeleteCal by the per-card delete buttons.
	 */
	private String delPnr[];
	private String actionDate[];
	
	/**
	 * Per record row: train number and calendar event id of the go and return legs; when a leg has
	 * several tickets, the last one read wins.
	 */
	private String gotrain[];
	private String cometrain[];
	private String gocalId[];
	private String comecalId[];
	/**
	 * bDel[i] is true while the card whose view id is i is armed for deletion.
	 */
	private boolean bDel[];
	/**
	 * Parallel arrays with one entry per ticket that held a nonzero calendar event id when the
	 * list was built; delAllRec walks them.
	 */
	private String delticPnr[];
	private String ticactionDate[];
	private String train[];
	private String calId[];
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.warninglist), 22, Color.WHITE);
        setBtnStatus(true, true);
        setLeftBtnText(getString(R.string.returns));
		setRightBtnText(getString(R.string.edit));
		setFormClass(this);
		setMenuBarAt(5);
		btnRight.setBtnOnClickListener(edit);
        
        svbg = new LinearLayout(this);
        sv =  new ScrollView(this);
        historyTransRecbg = new LinearLayout(this);
        warningRecbg = new LinearLayout(this);
        
        STATIONS = getResources().getStringArray(R.array.stations);
        svbg.setPadding(0, 0, 0, 0);
        
        svbg.setOrientation(LinearLayout.VERTICAL);
        historyTransRecbg.setOrientation(LinearLayout.VERTICAL);
        warningRecbg.setOrientation(LinearLayout.VERTICAL);
        warningRecbg.setPadding(0, 5, 0, 5);
        
        // createDeleteAllButton must run before createHistoryTransRecWall, because the empty-list
        // branch hides tvUpbtn and btnDelAll, and both are added below the cards right after.
        createDeleteAllButton();
        createHistoryTransRecWall();
        historyTransRecbg.addView(warningRecbg, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		historyTransRecbg.addView(tvUpbtn);
		historyTransRecbg.addView(btnDelAll);
		
		sv.addView(historyTransRecbg, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        svbg.addView(sv, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        linearlayout.addView(svbg, new LayoutParams(LayoutParams.FILL_PARENT, iDisplayHeight - 120));
    }
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilt from the database as after delete all: WarningListDetailForm replaces the event ids.
		startActivity(getIntent());
		finish();
	}
	
	/**
	 * Reads the records in two passes over pnrcursor. The first pass only counts, sizing the card
	 * arrays and the delete-all arrays. The second pass builds the cards. Each card, its icon and
	 * its delete button get the record row index ticId as view id, so every listener turns getId
	 * back into an index into PNR, bDel and ticketIndex.
	 */
	private void createHistoryTransRecWall(){
		Cursor ticcursor = null;
		int oneWaycount = 0, twoWaycount = 0, tictotalcount = 0,ticcount = 0 ;
		int ticId = 0;
		
		// Warnings from two months back up to two months ahead
		Calendar cals1 = Calendar.getInstance();
        Calendar cals2 = Calendar.getInstance();
        cals1.add(Calendar.MONTH, 2);
    	// Despite its name, now holds the later bound, two months ahead; formatDate style 2 output
    	// has its slashes turned into dashes so both bounds use the dashed form passed to
    	// selectWarningList.
    	String now = FieldRegular.formatDate(cals1, 2).replace("/","-");
    	
	    cals2.add(Calendar.MONTH, -2);
	    String mon2 = FieldRegular.formatDate(cals2, 2).replace("/","-");
        
        PnrRecord tbpnrrecord = new PnrRecord(this);
        Ticketing tbticketing = new Ticketing(this);
        Cursor pnrcursor = tbpnrrecord.selectWarningList(mon2, now);
        
        pnrcount = pnrcursor.getCount();
        
        if(pnrcount >0 ){
	        delPnr = new String[pnrcount];
	        actionDate = new String[pnrcount];
	        ticketIndex = new int[pnrcount];
	        gotrain = new String[pnrcount];
	        cometrain = new String[pnrcount];
	        gocalId = new String[pnrcount];
	        comecalId = new String[pnrcount];
	        bDel = new boolean[pnrcount];
	    
	        // Count one-way and round-trip records and the tickets that hold a calendar event
	        for(int i = 0; i < pnrcount; i++){
	        	pnrcursor.moveToPosition(i);
	        	String PNR = pnrcursor.getString(1);
	        	delPnr[i] = PNR;
	        	actionDate[i] = pnrcursor.getString(0);
	        	bDel[i] = false;
	        	String RoundTrip = pnrcursor.getString(4);
	        	// Only tickets whose CalEventId is not '0' are counted here, and their total sizes
	        	// the delete-all arrays filled in the second pass.
	        	ticcursor = tbticketing.select("Pnr='" + PNR + "' and ActionDate='" + actionDate[i] + "' and CalEventId !='0'");
	        	int pnrticcount = ticcursor.getCount();
	        	ticcount += ticcursor.getCount();
	        	tictotalcount += ticcursor.getCount();
	        	ticcursor.close();
	        	// A RoundTrip of "0" counts as one-way and any other value as round trip; the
	        	// second pass uses the same test, so the array lengths match the slots it fills.
	        	if(RoundTrip.equals("0")){
	        		oneWaycount++;
	        	}else{
	        		twoWaycount++;
	        	}
	        }
	        
	        warningRecOneTic = new CMPdelOneTicketButton[oneWaycount];
	        warningRecTwoTic = new CMPdelTwoTicketButton[twoWaycount];
	        String PNR[] = new String[pnrcount];
	        String actiondate[] = new String[pnrcount];
	        String warningtype [] = new String[pnrcount];
	        
	        // Sized by the first-pass count; the second pass applies the same nonzero test to the
	        // same rows, advancing idata once per match.
	        delticPnr = new String[tictotalcount];
	        ticactionDate = new String[tictotalcount];
	        train = new String[tictotalcount];
	        calId = new String[tictotalcount];
	        
	        int idata = 0;
	        for(int i = 0; i < pnrcount; i++){
	        	pnrcursor.moveToPosition(i);
	        	PNR[i] = new String();
	        	actiondate[i] = new String();
	        	warningtype[i] = new String();
	        	PNR[i] = pnrcursor.getString(1);
	        	actiondate[i] = pnrcursor.getString(0);
	        	String RoundTrip = pnrcursor.getString(4);
	        	String PnrState = pnrcursor.getString(3);
	        	String mPnrstate = "", GoDEPDate = "", GoTrainNo = "", GoDEPStation = "", GoDEPTime = "", GoArrivalStation = "", GoArrivalTime = "", 
	        		   ComeDEPDate = "", ComeTrainNo = "", ComeDEPStation = "", ComeDEPTime = "", ComeArrivalStation = "", ComeArrivalTime = "";
	        	
	        	// Closes the previous row's ticket cursor before reopening it; the cursor from the
	        	// final row is closed after the loop.
	        	if(i > 0){
	        		ticcursor.close();
	        	}
	        	// This query takes every ticket of the record, with or without an event id, so the
	        	// card shows its legs either way.
	        	ticcursor = tbticketing.select("Pnr='" + PNR[i] + "' and ActionDate='" + actiondate[i] + "'");
		        int pnrticcount = ticcursor.getCount();
	        	
	        	// State "0" gives the payment title, and "2", "4" and "6" give the go title; any
	        	// other state leaves the title empty.
	        	if(PnrState.equals("0")){
	        		mPnrstate = getString(R.string.paywarningtitle);
	        	}else if(PnrState.equals("2")){
	        		mPnrstate = getString(R.string.gowarningtitle);
	        	}else if(PnrState.equals("4")){
	        		mPnrstate = getString(R.string.gowarningtitle);
	        	}else if(PnrState.equals("6")){
	        		mPnrstate = getString(R.string.gowarningtitle);
	        	}
	        	
	        	warningtype[i] = mPnrstate; 
	        	
	        	for(int j =0; j < pnrticcount; j++){
	        		ticcursor.moveToPosition(j);
	        		// Remember tickets with a calendar event for "delete all"
	        		if(!ticcursor.getString(31).equals("0")){
	        			delticPnr[idata] = ticcursor.getString(1);
	        			ticactionDate[idata] = ticcursor.getString(0);
	        			train[idata] = ticcursor.getString(6);
	        			calId[idata] = ticcursor.getString(31);
	        			idata ++;
		        	}
		        	// Column 16 equal to "1" or "2" puts the ticket on the go leg, and anything
		        	// else on the return leg. Display fields keep the first value read, while
		        	// gotrain and gocalId take the last.
		        	if(ticcursor.getString(16).equals("1") || ticcursor.getString(16).equals("2")){
		        		gotrain[i] = ticcursor.getString(6);
		        		gocalId[i] = ticcursor.getString(31);
		        		
		        		if(GoDEPDate.equals("")){
		        			GoDEPDate = ticcursor.getString(8);
		        		}
		        		if(GoTrainNo.equals("")){
		        			GoTrainNo = ticcursor.getString(6);
		        		}
		        		if(GoDEPStation.equals("")){
		        			GoDEPStation = ticcursor.getString(7);
		        		}
		        		if(GoDEPTime.equals("")){
		        			GoDEPTime = ticcursor.getString(9);
		        		}
		        		if(GoArrivalStation.equals("")){
		        			GoArrivalStation = ticcursor.getString(10);
		        		}
		        		if(GoArrivalTime.equals("")){
		        			GoArrivalTime = ticcursor.getString(12);
		        		}
		        	} else {
		        		cometrain[i] = ticcursor.getString(6);
		        		comecalId[i] = ticcursor.getString(31);
		        		
		        		if(ComeDEPDate.equals("")){
		        			ComeDEPDate = ticcursor.getString(8);
		        		}
		        		if(ComeTrainNo.equals("")){
		        			ComeTrainNo = ticcursor.getString(6);
		        		}
		        		if(ComeDEPStation.equals("")){
		        			ComeDEPStation = ticcursor.getString(7);
		        		}
		        		if(ComeDEPTime.equals("")){
		        			ComeDEPTime = ticcursor.getString(9);
		        		}
		        		if(ComeArrivalStation.equals("")){
		        			ComeArrivalStation = ticcursor.getString(10);
		        		}
		        		if(ComeArrivalTime.equals("")){
		        			ComeArrivalTime = ticcursor.getString(12);
		        		}
		        	}
	        	}
	        	
	        	// Example: rows one-way, round trip, one-way give ticId 0, 1, 2, ticketIndex 0, 0,
	        	// 1, and cards warningRecOneTic[0], warningRecTwoTic[0] and warningRecOneTic[1].
	        	if(RoundTrip.equals("0")){
	        		ticketIndex[i] = onewayId;
	        		warningRecOneTic[onewayId] = new CMPdelOneTicketButton(this);
	        		// The same id on the card, its icon and its delete button lets each of the
	        		// three listeners find the record row through getId.
	        		warningRecOneTic[onewayId].setId(ticId);
	        		warningRecOneTic[onewayId].setIvId(ticId);
	        		warningRecOneTic[onewayId].setBtnDelId(ticId);
	        		warningRecOneTic[onewayId].setPnr(getString(R.string.pnr), PNR[i], mPnrstate, 14, Color.WHITE);
	        		warningRecOneTic[onewayId].setTrip(getString(R.string.onetrip), 16, Color.BLACK);
		        	warningRecOneTic[onewayId].setDateTrainNo(GoDEPDate.replace("-", "/"), getString(R.string.trainnos) + " " +  GoTrainNo, 16, Color.BLACK);
		        	// The stored station number is parsed and shifted by one, so "3" selects
		        	// STATIONS[2]; a non-numeric value makes parseInt throw NumberFormatException.
		        	warningRecOneTic[onewayId].setGoToTW(STATIONS[Integer.parseInt(GoDEPStation)-1], STATIONS[Integer.parseInt(GoArrivalStation)-1], 20, Color.BLACK);
		        	// Keeps the first five characters, so "08:30:00" shows as "08:30"; a string
		        	// shorter than five characters makes substring throw
		        	// StringIndexOutOfBoundsException.
		        	warningRecOneTic[onewayId].setGoToTime(GoDEPTime.substring(0, 5), GoArrivalTime.substring(0, 5), 20, Color.DKGRAY);
		        	// Shows the pressed background on down and restores the normal one on up or
		        	// cancel, picking the resource set by whether the language string equals "1".
		        	// Returning true consumes every event, so only this listener reacts to touches
		        	// on the card body.
		        	warningRecOneTic[onewayId].setMainlayoutOnTouchListener(new OnTouchListener(){
			        	    public boolean onTouch(View v, MotionEvent event){
			        	    	switch(event.getAction()){
			        	    		case MotionEvent.ACTION_DOWN:
			        	    			if(getString(R.string.language).equals("1")){
			        	    				((TableLayout)v).setBackgroundResource(R.drawable.payment_1_down_bg_e);	
			        	    			}else{
			        	    				((TableLayout)v).setBackgroundResource(R.drawable.payment_1_down_bg);
			        	    			}
								        break;
			        	    		case MotionEvent.ACTION_UP:
			        	    			if(getString(R.string.language).equals("1")){
			        	    				((TableLayout)v).setBackgroundResource(R.drawable.payment_1_bg_e);
			        	    			}else{
			        	    				((TableLayout)v).setBackgroundResource(R.drawable.payment_1_bg);
			        	    			}
			        	    			
			        	    			// uiId is the record row, so the captured PNR, actiondate
			        	    			// and warningtype arrays give this card's values for the
			        	    			// detail screen.
			        	    			int uiId = (int)((TableLayout)v).getId();
			        	    			
			        	    			if(!bEdit){
			        	    				Intent intent = new Intent();
			        	    				intent.setClass(WarningListForm.this, WarningListDetailForm.class);
			        	    				Bundle bd = new Bundle();
			        	    				bd.putString("pnr", PNR[uiId]);
			        	    				bd.putString("actiondate", actiondate[uiId]);
			        	    				bd.putString("warningtype", warningtype[uiId]);
			        	    				intent.putExtras(bd);
			        	    				startActivity(intent);
			        	    			}
			        	    			
			        	    			break;
			        	    		case MotionEvent.ACTION_CANCEL:
			        	    			if(getString(R.string.language).equals("1")){
			        	    				((TableLayout)v).setBackgroundResource(R.drawable.payment_1_bg_e);
			        	    			}else{
			        	    				((TableLayout)v).setBackgroundResource(R.drawable.payment_1_bg);
			        	    			}
			        	    			break;
			        	    	}
			        	    	return true;
			        	    }
			        	});
		        	// Each icon tap on release works through three cases. An armed card is
		        	// disarmed. An unarmed card, while another is armed, resets every card and
		        	// arms nothing, so arming it takes a second tap. An unarmed card with none
		        	// armed is armed and its delete button shown.
		        	warningRecOneTic[onewayId].setIvOnTouchListener(new OnTouchListener(){
		        	    public boolean onTouch(View v, MotionEvent event){
		        	    	switch(event.getAction()){
		        	    		case MotionEvent.ACTION_UP:
		        	    			int uiId = (int)((ImageView)v).getId();
		        	    			if(bDel[uiId]){
		        	    				((ImageView)v).setImageResource(R.drawable.minus);
				        	    		warningRecOneTic[ticketIndex[uiId]].setBtnDelVisibility(View.GONE);
				        	    		bDel[uiId] = false;
				        	    		bDelStatus = false;
		        	    			}else{
		        	    			
				        	    		if(bDelStatus){
				        	    			// Another row is armed for deletion: reset all rows
				        	    			for(int i = 0; i < onewayId; i++){
						        	    		warningRecOneTic[i].setBtnDelVisibility(View.GONE);
						        	    		warningRecOneTic[i].setIvDelResource(R.drawable.minus);
						        	    	}
				        	    			for(int i = 0; i < twowayId; i++){
						        	    		warningRecTwoTic[i].setBtnDelVisibility(View.GONE);
						        	    		warningRecTwoTic[i].setIvDelResource(R.drawable.minus);
				        	    			}
				        	    			
				        	    			for(int i = 0; i < pnrcount; i++){
				        	    				bDel[i] = false;
				        	    			}
				        	    			
				        	    			bDelStatus = false;
				        	    		}else{
				        	    			((ImageView)v).setImageResource(R.drawable.minusl);
				        	    			warningRecOneTic[ticketIndex[uiId]].setBtnDelVisibility(View.VISIBLE);
				        	    			bDel[uiId] = true;
				        	    			bDelStatus = true;
				        	    		}
		        	    			}
		        	    			
		        	    			break;
		        	    			
		        	    	}
		        	    	return true;
		        	    }
		        	});
		        	
		        	// Acts only on an armed card: clears the go leg's event through DeleteCal,
		        	// then removes the card from the box; the arrays and counters keep their
		        	// entries for it.
		        	warningRecOneTic[onewayId].setBtnOnTouchListener(new OnTouchListener(){
		        	    public boolean onTouch(View v, MotionEvent event){
		        	    	switch(event.getAction()){
		        	    		case MotionEvent.ACTION_UP:
		        	    			int uiId = (int)((Button)v).getId();
							        if(bDel[uiId]){
							        	if(DeleteCal(actiondate[uiId], delPnr[uiId], gotrain[uiId], gocalId[uiId])){
				        	    			bDelStatus = false;
				        	    			warningRecbg.removeView(warningRecOneTic[ticketIndex[uiId]]);
				        	    		}
								    }
							        
							        break;
							        
		        	    	}
		        	    	return true;
		        	    }
		        	});
		        	
		        	// onewayId is both the slot just filled and, after the increment, the number
		        	// of one-way cards built so far.
		        	warningRecbg.addView(warningRecOneTic[onewayId]);
		        	onewayId ++;
	        	}else{
	        		// Round-trip cards follow the same slot scheme with their own counter
	        		// twowayId.
	        		ticketIndex[i] = twowayId;
	        		warningRecTwoTic[twowayId] = new CMPdelTwoTicketButton(this);
	        		warningRecTwoTic[twowayId].setId(ticId);
	        		warningRecTwoTic[twowayId].setIvId(ticId);
	        		warningRecTwoTic[twowayId].setBtnDelId(ticId);
	        		warningRecTwoTic[twowayId].setPnr(getString(R.string.pnr), PNR[i], mPnrstate, 14, Color.WHITE);
		        	warningRecTwoTic[twowayId].setGoTrip(getString(R.string.gotrip), 16, Color.BLACK);
		        	warningRecTwoTic[twowayId].setGoDateTrainNo(GoDEPDate.replace("-", "/"), getString(R.string.trainnos) + " " +  GoTrainNo, 16, Color.BLACK);
		        	warningRecTwoTic[twowayId].setGoToTW(STATIONS[Integer.parseInt(GoDEPStation)-1], STATIONS[Integer.parseInt(GoArrivalStation)-1], 20, Color.BLACK);
		        	warningRecTwoTic[twowayId].setGoToTime(GoDEPTime.substring(0, 5), GoArrivalTime.substring(0, 5), 20, Color.DKGRAY);
		        	warningRecTwoTic[twowayId].setComeTrip(getString(R.string.cometrip), 16, Color.BLACK);
		        	warningRecTwoTic[twowayId].setComeDateTrainNo(ComeDEPDate.replace("-", "/"), getString(R.string.trainnos) + " " +  ComeTrainNo, 16, Color.BLACK);
		        	warningRecTwoTic[twowayId].setComeToTW(STATIONS[Integer.parseInt(ComeDEPStation)-1], STATIONS[Integer.parseInt(ComeArrivalStation)-1], 20, Color.BLACK);
		        	warningRecTwoTic[twowayId].setComeToTime(ComeDEPTime.substring(0, 5), ComeArrivalTime.substring(0, 5), 20, Color.DKGRAY);
		        	warningRecTwoTic[twowayId].setMainlayoutOnTouchListener(new OnTouchListener(){
			        	    public boolean onTouch(View v, MotionEvent event){
			        	    	switch(event.getAction()){
			        	    		case MotionEvent.ACTION_DOWN:
			        	    			if(getString(R.string.language).equals("1")){
			        	    				((TableLayout)v).setBackgroundResource(R.drawable.payment_2_down_bg_e);
			        	    			}else{
			        	    				((TableLayout)v).setBackgroundResource(R.drawable.payment_2_down_bg);
			        	    			}
								        break;
			        	    		case MotionEvent.ACTION_UP:
			        					if(getString(R.string.language).equals("1")){
			        	    				((TableLayout)v).setBackgroundResource(R.drawable.payment_2_bg_e);
			        	    			}else{
			        	    				((TableLayout)v).setBackgroundResource(R.drawable.payment_2_bg);
			        	    			}
		        	    			
			        	    			int uiId = (int)((TableLayout)v).getId();
			        	    			
			        	    			if(!bEdit){
			        	    				Intent intent = new Intent();
			        	    				intent.setClass(WarningListForm.this, WarningListDetailForm.class);
			        	    				Bundle bd = new Bundle();
			        	    				bd.putString("pnr", PNR[uiId]);
			        	    				bd.putString("actiondate", actiondate[uiId]);
			        	    				bd.putString("warningtype", warningtype[uiId]);
			        	    				intent.putExtras(bd);
			        	    				startActivity(intent);
			        	    			}
			        	    			break;
			        	    		case MotionEvent.ACTION_CANCEL:
			        	    			if(getString(R.string.language).equals("1")){
			        	    				((TableLayout)v).setBackgroundResource(R.drawable.payment_2_bg_e);
			        	    			}else{
			        	    				((TableLayout)v).setBackgroundResource(R.drawable.payment_2_bg);
			        	    			}
			        	    			break;
			        	    	}
			        	    	return true;
			        	    }
			        	});
		        	// Same three-case arm cycle as the one-way icon, showing the delete button of
		        	// the round-trip card found through ticketIndex.
		        	warningRecTwoTic[twowayId].setIvOnTouchListener(new OnTouchListener(){
		        	    public boolean onTouch(View v, MotionEvent event){
		        	    	switch(event.getAction()){
		        	    		case MotionEvent.ACTION_UP:
		        	    			int uiId = (int)((ImageView)v).getId();
		        	    			if(bDel[uiId]){
		        	    				((ImageView)v).setImageResource(R.drawable.minus);
		        	    				warningRecTwoTic[ticketIndex[uiId]].setBtnDelVisibility(View.GONE);
				        	    		bDel[uiId] = false;
				        	    		bDelStatus = false;
		        	    			}else{
		        	    			
				        	    		if(bDelStatus){
				        	    			// Another row is armed for deletion: reset all rows
				        	    			for(int i = 0; i < onewayId; i++){
						        	    		warningRecOneTic[i].setBtnDelVisibility(View.GONE);
						        	    		warningRecOneTic[i].setIvDelResource(R.drawable.minus);
						        	    	}
				        	    			for(int i = 0; i < twowayId; i++){
						        	    		warningRecTwoTic[i].setBtnDelVisibility(View.GONE);
						        	    		warningRecTwoTic[i].setIvDelResource(R.drawable.minus);
				        	    			}
				        	    			
				        	    			for(int i = 0; i < pnrcount; i++){
				        	    				bDel[i] = false;
				        	    			}
				        	    			bDelStatus = false;
				        	    		}else{
				        	    			((ImageView)v).setImageResource(R.drawable.minusl);
				        	    			warningRecTwoTic[ticketIndex[uiId]].setBtnDelVisibility(View.VISIBLE);
				        	    			bDel[uiId] = true;
				        	    			bDelStatus = true;
				        	    		}
		        	    			}
		        	    			
		        	    			break;
		        	    	}
		        	    	return true;
		        	    }
		        	});
		        	
		        	warningRecTwoTic[twowayId].setBtnOnTouchListener(new OnTouchListener(){
		        	    public boolean onTouch(View v, MotionEvent event){
		        	    	switch(event.getAction()){
		        	    		case MotionEvent.ACTION_UP:
							        int uiId = (int)((Button)v).getId();
							        if(bDel[uiId]){
		        	    				// Clears both legs; because of &&, the return leg is
		        	    				// cleared only after the go leg returns true, which
		        	    				// DeleteCal does in every path.
		        	    				if(DeleteCal(actiondate[uiId], delPnr[uiId], gotrain[uiId], gocalId[uiId]) && DeleteCal(actiondate[uiId], delPnr[uiId], cometrain[uiId], comecalId[uiId])){
				        	    			bDelStatus = false;
				        	    			warningRecbg.removeView(warningRecTwoTic[ticketIndex[uiId]]);
				        	    		}
								    }
							        
							        break;
		        	    	}
		        	    	return true;
		        	    }
		        	});
		        	
		        	warningRecbg.addView(warningRecTwoTic[twowayId]);
		        	twowayId ++; 
	        	}
	        	
	        	// Advances once per record whatever its type, so ticId always equals i and serves
	        	// as the row index behind every view id.
	        	ticId ++;
	        }
	        
	        // Reached only when at least one record exists, so a ticket cursor was opened in the
	        // loop.
	        ticcursor.close();
        }else{
        	// With no records, the right-hand edit button, the note and the delete-all button are
        	// hidden, so none of the per-card arrays are ever read.
        	setBtnStatus(true, false);
        	tvUpbtn.setVisibility(View.GONE);
        	btnDelAll.setVisibility(View.GONE);
        }
        
        // Cursors are closed before the table helpers that produced them.
        pnrcursor.close();
        tbticketing.close();
        tbpnrrecord.close();
	}
	
	/**
	 * Builds the note shown under the cards and the delete-all button, whose click opens the
	 * confirmation dialog in delall.
	 */
	private void createDeleteAllButton(){
		tvUpbtn = new TextView(this);
    	tvUpbtn.setGravity(Gravity.CENTER);
    	tvUpbtn.setTextColor(Color.DKGRAY);
    	tvUpbtn.setTextSize(12);
    	tvUpbtn.setText(getString(R.string.delallwarningnote));
    	
    	btnDelAll = new CMPdownButton(this);
    	btnDelAll.setImg(R.drawable.button);
    	btnDelAll.setText(getString(R.string.delallwarning), 18, Color.WHITE);
    	btnDelAll.setBtnOnClickListener(delall);
	}
	
	/**
	 * Leaving edit mode hides every icon and delete button, restores the minus image and clears
	 * every arm flag. Entering edit mode only shows the icons; arming then happens per card.
	 */
	private OnClickListener edit = new OnClickListener() {
		public void onClick(View v) {
			if (bEdit) {
				setRightBtnText(getString(R.string.edit));
				for(int i = 0; i < onewayId; i++){
					warningRecOneTic[i].setIvDelVisibility(View.GONE);
					warningRecOneTic[i].setBtnDelVisibility(View.GONE);
					warningRecOneTic[i].setIvDelResource(R.drawable.minus);
				}
				for(int i = 0; i < twowayId; i++){
					warningRecTwoTic[i].setIvDelVisibility(View.GONE);
					warningRecTwoTic[i].setBtnDelVisibility(View.GONE);
					warningRecTwoTic[i].setIvDelResource(R.drawable.minus);
				}
				bEdit = false;
				bDelStatus = false;
				// bDel has one entry per record row, so this clears every card's arm flag,
				// including cards already removed from the box.
				for(int i = 0; i < bDel.length; i++){
					bDel[i] = false;
				}
			} else {
				setRightBtnText(getString(R.string.donenospaces));
				for(int i = 0; i < onewayId; i++){
					warningRecOneTic[i].setIvDelVisibility(View.VISIBLE);
				}
				for(int i = 0; i < twowayId; i++){
					warningRecTwoTic[i].setIvDelVisibility(View.VISIBLE);
				}
				bEdit = true;
			}
		}
	};
	
	/**
	 * Removes the calendar event by its numeric id through the inherited calendarEventURL, then
	 * sets the ticket's event id and minutes to "0". The result is UpTicketCalID's, which is true
	 * in every path; a non-numeric id makes parseInt throw before the ticket is touched.
	 */
	protected boolean DeleteCal(String actiondate, String pnr, String trainNo , String CalEventId){
		CalendarEvent.DeleteCalendarEvent(this, calendarEventURL, Integer.parseInt(CalEventId));
		return UpTicketCalID(actiondate, pnr, trainNo , "0", "0");
	}
	
	/**
	 * Loads the ticket by action date, PNR and train number and writes the new values only when it
	 * is found; it returns true whether or not a ticket matched.
	 */
	private boolean UpTicketCalID(String actiondate, String pnr, String trainNo , String calID, String calMins){
		Ticketing tbTicketing = new Ticketing(WarningListForm.this);
	    if(tbTicketing.loadbyTrainNo(actiondate, pnr, trainNo)){
	    	tbTicketing.CalEventId = calID;
	    	tbTicketing.CalEventMins = calMins;
	    	tbTicketing.update(actiondate, pnr, trainNo);
	    }
	    
	    tbTicketing.close();
		return true;
	}
	
	/**
	 * Opens a confirmation dialog with this activity as its IDialogAction, so the outcome comes
	 * back through onRun, onDone or onCancel below.
	 */
	private OnClickListener delall = new OnClickListener() {
		public void onClick(View v){
			new ShowMsgDialog(WarningListForm.this, WarningListForm.this, 
	    			 46, null, null,
					iDisplayWidth, 0, "", 
					getString(R.string.deleteallwarning),
					getString(R.string.cancel), getString(R.string.ok));
		}
	};
	
	/**
	 * Walks the delete-all arrays filled at build time, passing each remembered ticket and its
	 * event id to DeleteCal.
	 */
	protected void delAllRec(){
		for(int j = 0; j < delticPnr.length; j ++){
			Log.v("===========calId[j]=============", calId[j]);
			DeleteCal(ticactionDate[j], delticPnr[j], train[j], calId[j]);
		}
	}
	
	@Override
	public void onRun(String etcode) {
	}
	
	@Override
	public void onDone(int id, Object param1, Object param2) {
		delAllRec();
		Intent intent = new Intent();
		intent.setClass(WarningListForm.this, WarningListForm.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onCancel(int id) {
		
	}
}
