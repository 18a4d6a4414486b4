/*
 * Shows the detail of one booking as a vertical list of views, built from the booking row and its
 * ticket rows. Both are read from two local tables, matched on booking number and action date. The
 * constructor runs four steps in a fixed order. createSubTitle adds the header strip. getData
 * reads both cursors into fields. createPnr starts a chain of create* methods that builds the
 * summary table from those fields and adds it. setData fills that table's value views and appends
 * an outbound section and, when there is one, a return section, with one row view per ticket. The
 * public getters then hand the derived values, ticket arrays and refund strings to callers.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.database.Cursor;
import com.android.database.PnrRecord;
import com.android.database.Ticketing;
import com.android.info.ProfileInfo;
import com.android.util.FieldRegular;
import com.ecom.thsrc.R;

/**
 * Children are appended in the order the constructor's steps run: header strip, summary table,
 * outbound heading and its ticket rows, then return heading and its ticket rows.
 */
public class CMPticketDetailInfo extends LinearLayout {
	
	/**
	 * Value views of the summary table. tvPayHoldLimitvalue is only created when PnrState is "0"
	 * or "1". tvPayDatevalue is only created otherwise. tvOpenDatevalue is only created for "4",
	 * "5" and "6". tvPaytypevalue is only created when PnrState is not "0" or "1". setData writes
	 * each one only in the matching branch.
	 */
	private TextView tvPnrvalue,tvStatusvalue,tvLastStatusvalue,
	tvOpenDatevalue,tvPayDatevalue,tvPaytypevalue,tvTranstypevalue,tvTickettypevalue,
	tvPersonsvalue,tvPricesvalue, tvPayHoldLimitvalue;
	
	private LinearLayout llPaytypevalue,llTranstypevalue,llPricesvalue,llStatusvalue;
	
	private String pnr,actiondate;
	
	/**
	 * The three STATIONS arrays hold the station names from three string resources and are indexed
	 * by station code minus one. The per-ticket arrays are sized to ticcount and indexed by
	 * display position, not by cursor row.
	 */
	private String[] STATIONS,STATIONS_CN,STATIONS_EN,goSeat,comeSeat,
			goTicketNum,comeTicketNum,goTicketId,comeTicketId,
			ticactionDate,ticketId,TicketNums,qrCode,delticPnr;
	
	private String[] GoProfiles,GoTicketNos,ComeProfiles,ComeTicketNos;
	
	private String[] goTicketIds,comeTicketIds,splitStates,
		goSplitStates,comeSplitStates;
	
	private String[] disGoGetStatus,disComeGetStatus;
	
	/**
	 * Both cursors belong to this view. setData closes them on every path, and the constructor
	 * closes them when a RuntimeException escapes.
	 */
	private Cursor pnrcursor,ticcursor;
	private Button btnUpdate;
	
	private CMPtransDetail detaillayout;
	private CMPticketBody gobody,comebody;
	/**
	 * One row view per ticket, indexed by display position; an entry stays null when that position
	 * belongs to the other direction.
	 */
	private CMPticketDown[] godown,comedown;
	private int iDisplayWidth;
	/**
	 * Row counts of the two queries; any later use of the booking data depends on both being above
	 * zero.
	 */
	private int pnrcount=0,ticcount=0;
	
	/**
	 * Booking-level values copied from the first booking row in getData. Each starts as "" so the
	 * equals checks in the create* methods and getters work even when no rows were found.
	 */
	private String Archive="",ActionDate="",PnrState="",LastStatus="",PnrVersion="", Split="",
			RoundTrip="",ContactId="",TicketId="",TicketNum="",PayHoldLimitvalue="",ReservChannel="";
	
	private int TotalTicketPrice=0;
	
	private String TrainIndex="",GoTrip="",GoModified="",GoCreditCardPromoted="",
			GoOffpeakFlag="",GoDiscount="",GoDEPDate="",GoTrainNo="",GoTrainIndex="",GoDEPStation="",
			GoDEPTime="",GoArrivalStation="",GoArrivalTime="",GoTicketNo="";
	
	private String ComeModified="",ComeCreditCardPromoted="",
			ComeOffpeakFlag="",ComeDiscount="",ComeDEPDate="",ComeTrainNo="",ComeTrainIndex="",ComeDEPStation="",
			ComeDEPTime="",ComeArrivalStation="",ComeArrivalTime="",ComeTicketNo="";
			
	/**
	 * Passenger-type counters. They count ticket rows of both directions, so a round trip for one
	 * adult gives Profile0 = 2. upProfile0 and upProfile1 count only outbound adult or child rows
	 * whose split state is "A".
	 */
	private int Profile0=0,Profile1=0,Profile3=0,Profile7=0,upProfile0=0,upProfile1=0;
	private boolean bPayDateTime=false;
	private String RefundTicNum="",GoCalEventId="",ComeCalEventId="";
	private int GoCalEventMins=0,ComeCalEventMins=0;
	
	private String BookingDateTime="",BookingCityCode="",TrainInterval="";
	
	private String SplitStatesOTicNum="", delProfileGOInfo="", delProfileInfo="",sdelProfileInfo="";
	
	private String ticketNumG="", ticketNumA="";
	
	/**
	 * Incremented in setData for each ticket row in split state "G" (with any non-empty Split) or
	 * "A" (with Split "M"), per direction.
	 */
	private int canGoRefundCount=0,canComeRefundCount=0;

	/**
	 * Maps display position to cursor row. getData fills it, and both getData and setData move the
	 * ticket cursor through it so every per-ticket array shares one order. It has ten slots.
	 */
	int[] ii = new int[10];
	
	private String spcProfile="";
	
	/**
	 * Last credit-card flag ("B" or "S") and last non-"C" off-peak flag seen on outbound and
	 * return rows. getData uses them to choose the discount text.
	 */
	String goCredit="",goOffpeak="",comeCredit="",comeOffpeak="";
	
	/**
	 * pnr and actiondate select the rows. width is passed to each trip heading and ticket row
	 * view.
	 */
	public CMPticketDetailInfo(Context context,String pnr,String actiondate,int width) {
		super(context);
		
		setGravity(Gravity.CENTER);
		
		this.pnr=pnr;
		this.actiondate=actiondate;
		this.iDisplayWidth=width;
		this.setPadding(0, 0, 0, 10);
		this.setOrientation(LinearLayout.VERTICAL);	
		
		// Added before anything else, so the header strip stays the first child.
		createSubTitle();
		try{
			// getData must run before createPnr, because the create* chain reads Archive, PnrState
			// and LastStatus to decide which rows to build. setData must run last, because it
			// fills views the chain creates.
			getData();
			createPnr();
			setData();
		}catch(RuntimeException e){
			if(pnrcursor!=null) pnrcursor.close();
			if(ticcursor!=null) ticcursor.close();
			throw e;
		}
	}
	
	private void createSubTitle(){		
		// An empty TextView used only to show the top background drawable.
		TextView subTitle= new TextView(this.getContext());					
		subTitle.setBackgroundResource(R.drawable.backbroundtop);
    	addView(subTitle);
	}
	
	// doubles single quotes so a value cannot break out of its SQL string literal
	private static String escapeSql(String value){
		return value==null ? null : value.replace("'", "''");
	}
	
	/**
	 * Queries both tables and, when both have rows, copies booking fields and per-ticket values
	 * into fields. Ticket rows whose column 16 is "1" or "2" count as outbound; every other row
	 * counts as return. For the single-value trip fields (train, stations, times, flags), only the
	 * first row of each direction in display order wins, because each is assigned only while still
	 * "". gooffv and comeoffv record whether any adult row was seen in that direction.
	 */
	private void getData(){
		boolean gooffv=false;
		boolean comeoffv=false;
		
		STATIONS=getResources().getStringArray(R.array.stations);	
		STATIONS_CN=getResources().getStringArray(R.array.stations_cn);	
		STATIONS_EN=getResources().getStringArray(R.array.stations_en);	
		
		PnrRecord tbpnrrecord=new PnrRecord(getContext());
		Ticketing tbticketing=new Ticketing(getContext());
		
		// The ticket query passes "TicketId" as a second argument to the Ticketing select.
		pnrcursor=tbpnrrecord.select("Pnr='"+escapeSql(pnr)+"' and ActionDate='"+escapeSql(actiondate)+"'");
		ticcursor=tbticketing.select("Pnr='"+escapeSql(pnr)+"' and ActionDate='"+escapeSql(actiondate)+"'","TicketId");
		
		pnrcount=pnrcursor.getCount();
		ticcount=ticcursor.getCount();
		
		
		// With no booking row or no ticket row, every field keeps its initial value, the arrays
		// stay null and setData returns early.
		if(pnrcount>0&&ticcount>0){					
			boolean bCome=false;
			
			// Later code, including setData, reads the booking row without moving pnrcursor, so it
			// must stay on position 0.
			pnrcursor.moveToPosition(0);	
			ticcursor.moveToPosition(0);
			
			ticactionDate = new String[ticcount];
			ticketId = new String[ticcount];
			TicketNums = new String[ticcount];
			qrCode =new String[ticcount];
			delticPnr =new String[ticcount];
			
			GoProfiles = new String[ticcount];
			GoTicketNos = new String[ticcount];
			
			ComeProfiles = new String[ticcount];
			ComeTicketNos = new String[ticcount];
			
			goSeat = new String[ticcount];
			comeSeat = new String[ticcount];
			
			goTicketNum = new String[ticcount];
			comeTicketNum = new String[ticcount];
			
			goTicketId = new String[ticcount];
			comeTicketId = new String[ticcount];
			
			goTicketIds= new String[ticcount];
			comeTicketIds= new String[ticcount];	
			
			disGoGetStatus = new String[ticcount];
			disComeGetStatus = new String[ticcount];
			
			Archive=pnrcursor.getString(14);//Archive
			PnrState=pnrcursor.getString(3);//PnrState
			LastStatus=pnrcursor.getString(23);
			PnrVersion=pnrcursor.getString(25);
			ActionDate=pnrcursor.getString(0);
			RoundTrip=pnrcursor.getString(4);//RoundTrip
Log.v("===================RoundTrip===============",RoundTrip);
			ContactId=pnrcursor.getString(16);	
			TicketId=pnrcursor.getString(11);
			Split=pnrcursor.getString(24);
			BookingDateTime=pnrcursor.getString(21);
			if(BookingDateTime==null) BookingDateTime="-";
			TrainInterval=pnrcursor.getString(22);
			if(TrainInterval==null) TrainInterval="-";
			
			// The price text is parsed as a double and truncated, e.g. "1490.0" becomes 1490.
			TotalTicketPrice=(int)(Double.parseDouble(pnrcursor.getString(5)));
			
			// Column 7 holds "-" when there is no pay time; setData shows the pay time only when
			// this flag is set.
			if(!pnrcursor.getString(7).equals("-")){
				bPayDateTime=true;
			}
			// order the ticket rows by their sequence in TicketId
			if(TicketId.indexOf("P10")>-1){
				String TicketIds = TicketId.replace("|", ";");
				String[] ticketIds = TicketIds.split(";");
				for (int k = 0; k < ticketIds.length; k++){
					for (int l = 0; l < ticcount; l++){
						ticcursor.moveToPosition(l);
						if (ticcursor.getString(2).equals(ticketIds[k])){
							ii[k] = l;
						}
					}		
				}
			}else{
				for (int k = 0; k < 10; k++){
					ii[k] = k;
				}
			}
			
			// Walks the tickets in display order, so index i in every array below is the display
			// position.
			for(int i=0;i<ticcount;i++){	
				ticcursor.moveToPosition(ii[i]);	
				delticPnr[i]=ticcursor.getString(1);
				ticactionDate[i]=ticcursor.getString(0);
				ticketId[i]=ticcursor.getString(2);
				TicketNums[i]=ticcursor.getString(4);
				qrCode[i]=ticcursor.getString(5);
				
				// Reservation channel and booking city code come from the first ticket row, and a
				// null city code becomes "-". setData uses city code "FTS" to blank the pay type.
				if(ReservChannel.equals(""))
					ReservChannel=ticcursor.getString(22);
				
				if(BookingCityCode.equals(""))
					BookingCityCode=ticcursor.getString(33);
				if(BookingCityCode==null)
					BookingCityCode="-";
				
				String ticketIds = ticcursor.getString(2);
				
				if(ticcursor.getString(16).equals("1")||ticcursor.getString(16).equals("2")){
					// The train index is the part of the ticket id after its first "S", e.g.
					// "T12S3" gives "3". Only the first outbound id containing "S" is used.
					if(GoTrainIndex.equals("")&&ticketIds.indexOf("S")>-1)
						GoTrainIndex=ticketIds.substring(ticketIds.indexOf("S")+1);
					
					// A null split-state column is treated as "-". This keeps the equals calls
					// below from failing.
					String goSplitState = "-";
					if(ticcursor.getString(34)!=null){
						goSplitState = ticcursor.getString(34);
					}
					
					
					// Both adult profile codes count as adult. spcProfile keeps the code of the
					// last outbound adult row, and getProfile returns it. delProfileGOInfo ends up
					// holding the label of the last outbound row in split state "G" or "A".
					if(ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND)||ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)){
						gooffv=true;
						spcProfile=ticcursor.getString(15);
						Profile0++;
						if(goSplitState.equals("G")||goSplitState.equals("A")){
							delProfileGOInfo = this.getContext().getString(R.string.profile0);
						}
						if(goSplitState.equals("A")){
							upProfile0++;
						}
					}else if(ticcursor.getString(15).equals(ProfileInfo.CHILD)){
						Profile1++;
						if(goSplitState.equals("G")||goSplitState.equals("A")){
							delProfileGOInfo = this.getContext().getString(R.string.profile1);
						}
						if(goSplitState.equals("A")){
							upProfile1++;
						}
					}else if(ticcursor.getString(15).equals(ProfileInfo.SENIOR)){
						Profile3++;
						if(goSplitState.equals("G")||goSplitState.equals("A")){
							delProfileGOInfo = this.getContext().getString(R.string.profile3);
						}
					}else if(ticcursor.getString(15).equals(ProfileInfo.DISABLED)){
						Profile7++;
						if(goSplitState.equals("G")||goSplitState.equals("A")){
							delProfileGOInfo = this.getContext().getString(R.string.profile7);
						}
					}
					
					if(GoCalEventId.equals(""))
						GoCalEventId=ticcursor.getString(31);
					// A stored 0 is treated as unset, so a row with 0 minutes lets the next
					// outbound row's value replace it. A non-numeric column 32 throws
					// NumberFormatException, which the constructor passes on after closing the
					// cursors.
					if(GoCalEventMins==0)
						GoCalEventMins=Integer.parseInt(ticcursor.getString(32));
					
					if(GoModified.equals(""))
						GoModified=getModifiedMsg(ticcursor.getString(30));
					if(GoCreditCardPromoted.equals(""))
						GoCreditCardPromoted=getCreditCardPromotedMsg(ticcursor.getString(29));
					// getOffpeakFlag returns "" while Profile0 is still 0. If the first outbound
					// row is a child, the flag stays "" and is computed again on the next outbound
					// row, after any adult row has raised Profile0.
					if(GoOffpeakFlag.equals("")){
						GoOffpeakFlag=getOffpeakFlag(ticcursor.getString(14));
					}
					if(GoDEPDate.equals(""))
						GoDEPDate=ticcursor.getString(8);
					if(GoTrainNo.equals(""))
						GoTrainNo=ticcursor.getString(6);
					if(GoDEPStation.equals(""))
						GoDEPStation=ticcursor.getString(7);
					if(GoDEPTime.equals(""))
						GoDEPTime=ticcursor.getString(9);
					if(GoArrivalStation.equals(""))
						GoArrivalStation=ticcursor.getString(10);
					if(GoArrivalTime.equals(""))
						GoArrivalTime=ticcursor.getString(12);
					
					// A ticket number of "-" (after trimming) counts as unset, so a later outbound
					// row with a real number replaces it.
					if(GoTicketNo.equals("") || GoTicketNo.trim().equals("-"))
						GoTicketNo=ticcursor.getString(4);

					GoTicketNos[i]=ticcursor.getString(4);
					// Any "B" or "S" on an outbound row overwrites goCredit, so the last such row
					// decides. Other values leave it unchanged.
					if(ticcursor.getString(29).equals("B")){
						goCredit = ticcursor.getString(29);
					}else if(ticcursor.getString(29).equals("S")){
						goCredit = ticcursor.getString(29);
					}
					
					// An off-peak flag of "C" is ignored here, so goOffpeak keeps the last non-"C"
					// flag seen, or "" if none.
					if(!ticcursor.getString(14).equals("C"))
						goOffpeak = ticcursor.getString(14);
				}else{
					if(ComeTrainIndex.equals("")&&ticketIds.indexOf("S")>-1)
						ComeTrainIndex=ticketIds.substring(ticketIds.indexOf("S")+1);
					if(ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND)||ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)){
						comeoffv=true;
						Profile0++;
					}else if(ticcursor.getString(15).equals(ProfileInfo.CHILD)){
						Profile1++;
					}else if(ticcursor.getString(15).equals(ProfileInfo.SENIOR)){
						Profile3++;
					}else if(ticcursor.getString(15).equals(ProfileInfo.DISABLED)){
						Profile7++;
					}
					
					if(ComeCalEventId.equals(""))
						ComeCalEventId=ticcursor.getString(31);
					if(ComeCalEventMins==0)
						ComeCalEventMins=Integer.parseInt(ticcursor.getString(32));
					
					if(ComeModified.equals(""))
						ComeModified=getModifiedMsg(ticcursor.getString(30));
					if(ComeCreditCardPromoted.equals(""))
						ComeCreditCardPromoted=getCreditCardPromotedMsg(ticcursor.getString(29));
					if(ComeOffpeakFlag.equals(""))
						ComeOffpeakFlag=getOffpeakFlag(ticcursor.getString(14));
					if(ComeDEPDate.equals(""))
						ComeDEPDate=ticcursor.getString(8);
					if(ComeTrainNo.equals(""))
						ComeTrainNo=ticcursor.getString(6);
					if(ComeDEPStation.equals(""))
						ComeDEPStation=ticcursor.getString(7);
					if(ComeDEPTime.equals(""))
						ComeDEPTime=ticcursor.getString(9);
					if(ComeArrivalStation.equals(""))
						ComeArrivalStation=ticcursor.getString(10);
					if(ComeArrivalTime.equals(""))
						ComeArrivalTime=ticcursor.getString(12);
					if(ComeTicketNo.equals("")||ComeTicketNo.trim().equals("-"))
						ComeTicketNo=ticcursor.getString(4);
					
					// ComeProfiles is filled here with the ticket number. setData later overwrites
					// each entry for rows whose column 16 is "3" with the profile code.
					ComeProfiles[i]=ticcursor.getString(4);
					ComeTicketNos[i]=ticcursor.getString(4);
					
					if(ticcursor.getString(29).equals("B")){
						comeCredit = ticcursor.getString(29);
					}else if(ticcursor.getString(29).equals("S")){
						comeCredit = ticcursor.getString(29);
					}
					if(!ticcursor.getString(14).equals("C"))
						comeOffpeak = ticcursor.getString(14);
	
					bCome=true;
				}
				
			}
				
			// Discount text for the outbound leg. A credit flag without an off-peak flag gives the
			// promotion text, and an off-peak flag without a credit flag gives the off-peak text.
			// "B" or "S" with "N" picks offv1, offv2 or offv3 depending on whether an adult row
			// was seen, except "S" with "N" and no adult, which gives "". For example, goCredit
			// "B", goOffpeak "N" and an adult row give offv1. Every other pairing, such as "B"
			// with "X", falls back to the promotion text.
			if(!goCredit.equals("")&&goOffpeak.equals("")){
				GoDiscount = GoCreditCardPromoted;
			}else if(goCredit.equals("")&&!goOffpeak.equals("")){
				GoDiscount = GoOffpeakFlag;
			}else if(goCredit.equals("B")&&goOffpeak.equals("N")&&gooffv){
				GoDiscount =this.getContext().getString(R.string.offv1);
			}else if(goCredit.equals("B")&&goOffpeak.equals("N")&&!gooffv){
				GoDiscount =  this.getContext().getString(R.string.offv2);			
			}else if(goCredit.equals("S")&&goOffpeak.equals("N")&&gooffv){
				GoDiscount =  this.getContext().getString(R.string.offv3);
			}else if(goCredit.equals("S")&&goOffpeak.equals("N")&&!gooffv){
				GoDiscount = "";		
			}else {
				GoDiscount = GoCreditCardPromoted;
			}
			
			// Same decision as the outbound leg, driven by the return-row flags and comeoffv.
			if(!comeCredit.equals("")&&comeOffpeak.equals("")){
				ComeDiscount = ComeCreditCardPromoted;
			}else if(comeCredit.equals("")&&!comeOffpeak.equals("")){
				ComeDiscount = ComeOffpeakFlag;
			}else if(comeCredit.equals("B")&&comeOffpeak.equals("N")&&comeoffv){
				ComeDiscount =this.getContext().getString(R.string.offv1);
			}else if(comeCredit.equals("B")&&comeOffpeak.equals("N")&&!comeoffv){
				ComeDiscount =  this.getContext().getString(R.string.offv2);			
			}else if(comeCredit.equals("S")&&comeOffpeak.equals("N")&&comeoffv){
				ComeDiscount =  this.getContext().getString(R.string.offv3);		
			}else if(comeCredit.equals("S")&&comeOffpeak.equals("N")&&!comeoffv){
				ComeDiscount = "";
			}else {
				ComeDiscount = ComeCreditCardPromoted;
			}
			// The outbound heading reads as a one-way trip unless at least one return row was
			// seen.
			if(!bCome)
				GoTrip=this.getContext().getString(R.string.onetrip);
			else
				GoTrip=this.getContext().getString(R.string.gotrip);
						
			// The outbound and return train indexes are joined with ";", e.g. "3;" for a one-way
			// trip and "3;5" for a round trip.
			TrainIndex=GoTrainIndex+";";
			
			if(!ComeTrainIndex.equals("")){
				TrainIndex=TrainIndex+ComeTrainIndex;
			}						
		}
	}
		
	/**
	 * Fills the summary values from the still-open cursors, then builds the trip sections. The
	 * ticket cursor is walked through ii again, so each row view lines up with the arrays getData
	 * filled. Both cursors are closed on every exit from here.
	 */
	private void setData(){
		int j;
		
		if(pnrcount==0||ticcount==0){
			pnrcursor.close();
			ticcursor.close();
			return;
		}
		// pnrcursor is still on row 0 from getData.
		tvPnrvalue.setText(pnrcursor.getString(1));
		
		String payType;
		// Column 6 gives the pay-type label: "S", "C", or anything else for the third label. A
		// booking city code of "FTS" overrides it with "-".
		if(pnrcursor.getString(6).equals("S"))
			payType=this.getContext().getString(R.string.paytype_s);
		else if(pnrcursor.getString(6).equals("C"))
			payType=this.getContext().getString(R.string.paytype_c);
		else
			payType=this.getContext().getString(R.string.paytype_ca);
		
		if(BookingCityCode.equals("FTS")){
			payType="-";
		}
		
			
		// States "0" and "1" use the hold-limit row built by createDates. Every other state uses
		// the pay-date row, so only the view that exists for that state is touched.
		if(PnrState.equals("0")||PnrState.equals("1")){							
			if(PnrState.equals("0")){			
				tvStatusvalue.setText(this.getContext().getString(R.string.status_unpaid));
				if(Archive.equals("0")){
					// The hold limit is shown with "/" instead of "-". When it equals either the
					// check30 or the s30 resource, the m30 resource is shown instead, with a
					// smaller font for language "1". Archived bookings (Archive not "0") show "-".
					String strPayHoldLimitvalue=pnrcursor.getString(8).replace("-","/");
					
					if(strPayHoldLimitvalue.equals(this.getContext().getString(R.string.check30))){
						strPayHoldLimitvalue = this.getContext().getString(R.string.m30);
						if(this.getContext().getString(R.string.language).equals("1"))
							tvPayHoldLimitvalue.setTextSize(10);
					}else if(strPayHoldLimitvalue.equals(this.getContext().getString(R.string.s30))){
						strPayHoldLimitvalue = this.getContext().getString(R.string.m30);	
						if(this.getContext().getString(R.string.language).equals("1"))
							tvPayHoldLimitvalue.setTextSize(10);
					}
					tvPayHoldLimitvalue.setText(strPayHoldLimitvalue);
				}else{
					tvPayHoldLimitvalue.setText("-");
				}	
			}else{
				tvStatusvalue.setText(this.getContext().getString(R.string.status_cancel));
				tvPayHoldLimitvalue.setText("-");
			}
			// Kept for getPayHoldLimitvalue. It is only assigned for states "0" and "1" and stays
			// "" otherwise.
			PayHoldLimitvalue=pnrcursor.getString(8).replace("-","/");
		}else{		
			if(PnrState.equals("2")||PnrState.equals("3")){									
				if(PnrState.equals("2"))
					tvStatusvalue.setText(this.getContext().getString(R.string.status_nogetticket));
				else
					tvStatusvalue.setText(this.getContext().getString(R.string.status_moneyrefunded));
				
				if(bPayDateTime){
					// Pay times of 16 or more characters are cut to their first 16, with dashes
					// turned into slashes. Shorter values, and "-", are shown unchanged.
					if(!pnrcursor.getString(7).equals("-")&&pnrcursor.getString(7).length()>=16){
						tvPayDatevalue.setText(pnrcursor.getString(7).substring(0,16).replace("-","/"));
					}else{
						tvPayDatevalue.setText(pnrcursor.getString(7));
					}	
				}else{
					tvPayDatevalue.setText("-");
				}					
				tvPaytypevalue.setText(payType);
			}else if(PnrState.equals("4")||PnrState.equals("5")||PnrState.equals("6")){
				if(PnrState.equals("4")){
					tvStatusvalue.setText(this.getContext().getString(R.string.status_gotticket));
				}else if(PnrState.equals("5"))
					tvStatusvalue.setText(this.getContext().getString(R.string.status_refunded));
				else
					tvStatusvalue.setText(this.getContext().getString(R.string.status_divide));
				
								
				if(!pnrcursor.getString(9).equals("-")&&pnrcursor.getString(9).length()>=16){
					tvOpenDatevalue.setText(pnrcursor.getString(9).substring(0,16).replace("-","/"));
				}else{
					tvOpenDatevalue.setText(pnrcursor.getString(9));
				}
				
				if(!pnrcursor.getString(7).equals("-")&&pnrcursor.getString(7).length()>=16){
					tvPayDatevalue.setText(pnrcursor.getString(7).substring(0,16).replace("-","/"));
				}else{
					tvPayDatevalue.setText(pnrcursor.getString(7));
				}					
				
				tvPaytypevalue.setText(payType);	
			}
		}
		
		// Other LastStatus values leave the text empty. createLastStatus also leaves the row out
		// of the table for "", "-" and "0".
		if(LastStatus.equals("1"))
			tvLastStatusvalue.setText(this.getContext().getString(R.string.laststatus1));
		else if(LastStatus.equals("2"))
			tvLastStatusvalue.setText(this.getContext().getString(R.string.laststatus2));
		else if(LastStatus.equals("3"))
			tvLastStatusvalue.setText(this.getContext().getString(R.string.laststatus3));
		
		// Car class is read from the row the ticket cursor last stood on in getData, which is the
		// last ticket in display order. Column 17 "0" selects carclass_0, and any other value
		// selects carclass_1.
		tvTranstypevalue.setText(ticcursor.getString(17).equals("0")?this.getContext().getString(R.string.carclass_0):this.getContext().getString(R.string.carclass_1));
		tvTickettypevalue.setText(pnrcursor.getString(4).equals("0")?this.getContext().getString(R.string.onetripticket):this.getContext().getString(R.string.roundtripticket));
		String Profile="";
		int count=0;
		// delProfileInfo is rebuilt from scratch here. It copies the adult and child part, then
		// adds the senior and disabled parts with a line break when two entries precede them, or a
		// space otherwise. For example, Profile0 = 2, Profile1 = 1 and Profile3 = 1 give three
		// entries in the persons text, with the senior entry after a line break in delProfileInfo.
		delProfileInfo="";
		// Language "1" puts each passenger type on its own line; other languages put all types on
		// one line, separated by spaces.
		if(this.getContext().getString(R.string.language).equals("1"))
		{			
			if(Profile0!=0){
				Profile=Profile+this.getContext().getString(R.string.profile0)+"*"+Profile0;
				count++;
			}
			if(Profile1!=0){
				if(count==0) Profile=Profile+this.getContext().getString(R.string.profile1)+"*"+Profile1;
				else Profile=Profile+"\n"+this.getContext().getString(R.string.profile1)+"*"+Profile1;
				count++;
			}
			delProfileInfo=Profile;
			if(Profile3!=0){
				if(count==0){
					Profile=Profile+this.getContext().getString(R.string.profile3)+"*"+Profile3;
					delProfileInfo=Profile;
				}
				else{
					Profile=Profile+"\n"+this.getContext().getString(R.string.profile3)+"*"+Profile3;	
					if(count==2) delProfileInfo+="\n"+this.getContext().getString(R.string.profile3)+"*"+Profile3;
					else delProfileInfo+=" "+this.getContext().getString(R.string.profile3)+"*"+Profile3;		
				}		
				count++;
			}
			
			if(Profile7!=0){
				if(count==0){
					Profile=Profile+this.getContext().getString(R.string.profile7)+"*"+Profile7;
					delProfileInfo=Profile;
				}
				else	{
					Profile=Profile+"\n"+this.getContext().getString(R.string.profile7)+"*"+Profile7;
					
					if(count==2) delProfileInfo+="\n"+this.getContext().getString(R.string.profile7)+"*"+Profile7;
					else delProfileInfo+=" "+this.getContext().getString(R.string.profile7)+"*"+Profile7;
				}
				count++;
			}
		}
		else
		{			
			if(Profile0!=0){
				Profile=Profile+this.getContext().getString(R.string.profile0)+"*"+Profile0;
				count++;
			}					
			if(Profile1!=0){
				if(count==0) Profile=Profile+this.getContext().getString(R.string.profile1)+"*"+Profile1;
				else Profile=Profile+" "+this.getContext().getString(R.string.profile1)+"*"+Profile1;
				count++;
			}
			delProfileInfo=Profile;
			if(Profile3!=0){
				if(count==0){
					Profile=Profile+this.getContext().getString(R.string.profile3)+"*"+Profile3;
					delProfileInfo=Profile;
				}else{
					Profile=Profile+" "+this.getContext().getString(R.string.profile3)+"*"+Profile3;	
					if(count==2) delProfileInfo+="\n"+this.getContext().getString(R.string.profile3)+"*"+Profile3;
					else delProfileInfo+=" "+this.getContext().getString(R.string.profile3)+"*"+Profile3;		
				}		
				count++;	
			}
			
			if(Profile7!=0){
				if(count==0){
					Profile=Profile+this.getContext().getString(R.string.profile7)+"*"+Profile7;
					delProfileInfo=Profile;
				}
				else	{
					Profile=Profile+" "+this.getContext().getString(R.string.profile7)+"*"+Profile7;
					if(count==2) delProfileInfo+="\n"+this.getContext().getString(R.string.profile7)+"*"+Profile7;
					else delProfileInfo+=" "+this.getContext().getString(R.string.profile7)+"*"+Profile7;
				}
				count++;
			}
		}
		tvPersonsvalue.setText(Profile);
		// The total price is re-read from column 5 and truncated like TotalTicketPrice, then
		// formatted by FieldRegular.formatDecimal.
		tvPricesvalue.setText(FieldRegular.formatDecimal((int)(Double.parseDouble(pnrcursor.getString(5)))+""));
		
		String tmpGoDEPTime="";
		// Times of five or more characters are cut to their first five, e.g. "08:30:00" becomes
		// "08:30". Shorter or empty values are used as they are.
		if((GoDEPTime.equals("")||GoDEPTime.length()<5))
			tmpGoDEPTime=GoDEPTime;
		else
			tmpGoDEPTime=GoDEPTime.substring(0, 5);		
						
		String tmpGoArrivalTime="";
		if((GoArrivalTime.equals("")||GoArrivalTime.length()<5))
			tmpGoArrivalTime=GoArrivalTime;
		else
			tmpGoArrivalTime=GoArrivalTime.substring(0, 5);
		
		// An empty discount is replaced by four full-width spaces before being joined with the
		// modified label.
		if(GoDiscount.equals("")) GoDiscount="　　　　";
		String goModDis=GoModified+"　"+GoDiscount;
		
		// Station codes are one-based indexes into STATIONS, e.g. code "3" gives STATIONS[2]. An
		// empty or non-numeric code throws NumberFormatException here.
		gobody=new CMPticketBody(this.getContext(),iDisplayWidth,GoTrip,goModDis,
				GoDEPDate.replace("-","/"),GoTrainNo,STATIONS[Integer.parseInt(GoDEPStation)-1],tmpGoDEPTime,
				STATIONS[Integer.parseInt(GoArrivalStation)-1],tmpGoArrivalTime);
		addView(gobody, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1));
		// splitStates is filled for every display position, both directions included.
		// goSplitStates and comeSplitStates only get entries for their own direction. The array
		// getters filter on splitStates.
		splitStates=new String[ticcount];
		goSplitStates=new String[ticcount];
		comeSplitStates=new String[ticcount];
		godown= new CMPticketDown[ticcount];
		for(j=0;j<ticcount;j++){	
			ticcursor.moveToPosition(ii[j]);
			
			String mProfile="";
			
			if(ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND)||ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)){
				mProfile=this.getContext().getString(R.string.profile0);
			}else if(ticcursor.getString(15).equals(ProfileInfo.CHILD)){
				mProfile=this.getContext().getString(R.string.profile1);
			}else if(ticcursor.getString(15).equals(ProfileInfo.SENIOR)){
				mProfile=this.getContext().getString(R.string.profile3);
			}else if(ticcursor.getString(15).equals(ProfileInfo.DISABLED)){
				mProfile=this.getContext().getString(R.string.profile7);
			}
			
			String goSplitState = "-";
			if(ticcursor.getString(34)!=null){
				goSplitState = ticcursor.getString(34);
			}
			splitStates[j]=goSplitState;
			
			// Every row whose column 16 is not "3" is drawn under the outbound heading.
			if(!ticcursor.getString(16).equals("3")){
				// A "-" ticket number is padded with full-width spaces. Under Split "S", a real
				// number is replaced by a dash unless the split state is "G" or "GR". In state "6"
				// with no split, it is also replaced by a dash.
				if(GoTicketNos[j].equals("-"))
					if(this.getContext().getString(R.string.language).equals("1"))
						GoTicketNos[j]+="　　　　　　　";
					else
						GoTicketNos[j]+="　　　　　　　";
				else{
					if(Split.equals("S")&&goSplitState!=null){
						if(!goSplitState.equals("G")&&!goSplitState.equals("GR"))							
							GoTicketNos[j]=" -　　　　　　　";
					}
					if(PnrState.equals("6")){
						if(Split.equals("")||Split.equals("-"))
							GoTicketNos[j]=" -　　　　　　　";
					}
				}
				goSplitStates[j]=goSplitState;
				GoProfiles[j]=ticcursor.getString(15);
				
				// The pickup text follows the split state: "G", "O" and "A" each have their own
				// status string, and any other state gives "".
				if(splitStates[j].equals("G")){
					disGoGetStatus[j]=this.getContext().getString(R.string.status_locgets);
				}else if(splitStates[j].equals("O")){
					disGoGetStatus[j]=this.getContext().getString(R.string.status_divget);
				}else if(splitStates[j].equals("A")){
					disGoGetStatus[j]=this.getContext().getString(R.string.status_divunget);
				}else{
					disGoGetStatus[j]="";
				}
				
				// getDisSeat is always called with an empty seatinfo, so the seat is formatted
				// without a leading line break.
				goSeat[j]=getDisSeat("",ticcursor.getString(18));
				goTicketNum[j]=ticcursor.getString(4);					
				goTicketId[j]=ticcursor.getString(4);
				goTicketIds[j]=ticcursor.getString(2);
				
				// The per-ticket price from column 19 is truncated to an int before it is passed
				// as text.
				godown[j]=new CMPticketDown(this.getContext(),iDisplayWidth,
						goSeat[j],mProfile,(int)(Double.parseDouble(ticcursor.getString(19)))+"",GoTicketNos[j]+" ");
						

				// State "G" counts as refundable whenever Split is non-empty, and its ticket
				// number is added to ticketNumG with "|" between numbers. Under Split "S",
				// RefundTicNum and sdelProfileInfo are set for a single-leg refund ("*1"). The
				// return loop may later extend or replace them.
				if(goSplitState!=null&&!Split.equals("")&&goSplitState.equals("G")){		
					//可退票
					if(ticketNumG.equals("")) ticketNumG=ticcursor.getString(4);
					else ticketNumG=ticketNumG+"|"+ticcursor.getString(4);
					canGoRefundCount++;
					godown[j].setLocDivget();
					if(Split.equals("S")){
						RefundTicNum=GoTicketNos[j];
						sdelProfileInfo=mProfile+"*1";
					}
				}else if(goSplitState!=null&&Split.equals("M")&&goSplitState.equals("O")){
					godown[j].setDivget();
				}else if(goSplitState!=null&&Split.equals("M")&&goSplitState.equals("A")){
					//可退票
					if(ticketNumA.equals("")) ticketNumA=ticcursor.getString(4);
					else ticketNumA=ticketNumA+"|"+ticcursor.getString(4);
					canGoRefundCount++;
					
					godown[j].setDivunget();
				}else if(goSplitState!=null&&!Split.equals("")&&goSplitState.equals("GR")){
					godown[j].setLocDivref();
				}else if(goSplitState!=null&&Split.equals("M")&&goSplitState.equals("OR")){
					godown[j].setDivref();
				}else if(goSplitState!=null&&Split.equals("M")&&goSplitState.equals("AR")){
					godown[j].setDivref();
				}
				
				// Ticket numbers of rows in state "O" are collected, in display order and joined
				// with "|", for getSplitStatesOTicNum.
				if(goSplitState.equals("O")){
					if(SplitStatesOTicNum.equals(""))
						SplitStatesOTicNum=ticcursor.getString(4);
					else
						SplitStatesOTicNum=SplitStatesOTicNum+"|"+ticcursor.getString(4);
				}

				addView(godown[j], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1));
			}
		}
		
		// The return heading and rows are drawn only when RoundTrip is not "0" and return rows
		// were found.
		if(!RoundTrip.equals("0")&&!ComeDEPStation.equals("")){
			// Rebuilds the same heading and times as the outbound section, using the first return
			// row's values.
			String ComeTrip=this.getContext().getString(R.string.cometrip);
			
			String tmpComeDEPTime="";
			if((ComeDEPTime.equals("")||ComeDEPTime.length()<5))
				tmpComeDEPTime=ComeDEPTime;
			else
				tmpComeDEPTime=ComeDEPTime.substring(0, 5);		
							
			String tmpComeArrivalTime="";
			if((ComeArrivalTime.equals("")||ComeArrivalTime.length()<5))
				tmpComeArrivalTime=ComeArrivalTime;
			else
				tmpComeArrivalTime=ComeArrivalTime.substring(0, 5);
			
			if(ComeDiscount.equals("")) ComeDiscount="　　　　";
			String ComeModDis=ComeModified+"　"+ComeDiscount;
			
			comebody=new CMPticketBody(this.getContext(),iDisplayWidth,ComeTrip,ComeModDis,
					ComeDEPDate.replace("-","/"),ComeTrainNo,STATIONS[Integer.parseInt(ComeDEPStation)-1],tmpComeDEPTime,
					STATIONS[Integer.parseInt(ComeArrivalStation)-1],tmpComeArrivalTime);
			addView(comebody, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1));
			
			comedown= new CMPticketDown[ticcount];
			// Walks every display position again. Only rows whose column 16 is "3" produce a view,
			// so comedown keeps nulls at outbound positions.
			for(j=0;j<ticcount;j++){	
				ticcursor.moveToPosition(ii[j]);
				
				String mProfile="";
				
				if(ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND)||ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)){
					mProfile=this.getContext().getString(R.string.profile0);
				}else if(ticcursor.getString(15).equals(ProfileInfo.CHILD)){
					mProfile=this.getContext().getString(R.string.profile1);
				}else if(ticcursor.getString(15).equals(ProfileInfo.SENIOR)){
					mProfile=this.getContext().getString(R.string.profile3);
				}else if(ticcursor.getString(15).equals(ProfileInfo.DISABLED)){
					mProfile=this.getContext().getString(R.string.profile7);
				}
				
				if(ticcursor.getString(16).equals("3")){
					String comeSplitState = "-";
					if(ticcursor.getString(34)!=null){
						comeSplitState = ticcursor.getString(34);
					}
					
					// Uses the same number padding and dash rules as the outbound rows, applied to
					// ComeTicketNos.
					if(ComeTicketNos[j].equals("-"))
						if(this.getContext().getString(R.string.language).equals("1"))
							ComeTicketNos[j]+="　　　　　　　";
						else
							ComeTicketNos[j]+="　　　　　　　";
					else{
						if(Split.equals("S")&&comeSplitState!=null){
							if(!comeSplitState.equals("G")&&!comeSplitState.equals("GR"))							
								ComeTicketNos[j]=" -　　　　　　　";
						}
						if(PnrState.equals("6")){
							if(Split.equals("")||Split.equals("-"))
								ComeTicketNos[j]=" -　　　　　　　";
						}
					}
					
					comeSplitStates[j]=comeSplitState;
					ComeProfiles[j]=ticcursor.getString(15);
					
					// The text is chosen from splitStates[j], which the outbound loop set from
					// this same row's column 34, so it matches comeSplitState.
					if(splitStates[j].equals("G")){
						disComeGetStatus[j]=this.getContext().getString(R.string.status_locgets);
					}else if(splitStates[j].equals("O")){
						disComeGetStatus[j]=this.getContext().getString(R.string.status_divget);
					}else if(splitStates[j].equals("A")){
						disComeGetStatus[j]=this.getContext().getString(R.string.status_divunget);
					}else{
						disComeGetStatus[j]="";
					}
					
					comeSeat[j]=getDisSeat("",ticcursor.getString(18));
					comeTicketNum[j]=ticcursor.getString(4);
					comeTicketId[j]=ticcursor.getString(4);
					comeTicketIds[j]=ticcursor.getString(2);
					
					comedown[j]=new CMPticketDown(this.getContext(),iDisplayWidth,
							comeSeat[j],mProfile,(int)(Double.parseDouble(ticcursor.getString(19)))+"",ComeTicketNos[j]+" ");
							

					// Return tickets in state "G" are added to the same ticketNumG list as
					// outbound ones. Under Split "S", RefundTicNum gets the return number after a
					// "|", and sdelProfileInfo is rewritten with "*2".
					if(comeSplitState!=null&&!Split.equals("")&&comeSplitState.equals("G")){		
						//可退票
						canComeRefundCount++;
						comedown[j].setLocDivget();
						if(ticketNumG.equals("")) ticketNumG=ticcursor.getString(4);
						else ticketNumG=ticketNumG+"|"+ticcursor.getString(4);
						if(Split.equals("S")){
							RefundTicNum=RefundTicNum+"|"+ComeTicketNos[j];
							sdelProfileInfo=mProfile+"*2";
						}
					}else if(comeSplitState!=null&&Split.equals("M")&&comeSplitState.equals("O")){
						comedown[j].setDivget();
					}else if(comeSplitState!=null&&Split.equals("M")&&comeSplitState.equals("A")){
						canComeRefundCount++;
						if(ticketNumA.equals("")) ticketNumA=ticcursor.getString(4);
						else ticketNumA=ticketNumA+"|"+ticcursor.getString(4);
						comedown[j].setDivunget();
					}else if(comeSplitState!=null&&!Split.equals("")&&comeSplitState.equals("GR")){
						comedown[j].setLocDivref();
					}else if(comeSplitState!=null&&Split.equals("M")&&comeSplitState.equals("OR")){
						comedown[j].setDivref();
					}else if(comeSplitState!=null&&Split.equals("M")&&comeSplitState.equals("AR")){
						comedown[j].setDivref();
					}
					
					if(comeSplitState.equals("O")){
						if(SplitStatesOTicNum.equals(""))
							SplitStatesOTicNum=ticcursor.getString(4);
						else
							SplitStatesOTicNum=SplitStatesOTicNum+"|"+ticcursor.getString(4);
					}
					
					this.addView(comedown[j], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1));
				}
			}
		}
		
		// Both cursors are closed here, so the ticket and booking data are only available
		// afterwards through the fields and arrays filled above.
		pnrcursor.close();
		ticcursor.close();
	}
	
	/**
	 * First link in the builder chain: createPnr, createStatus, createLastStatus, createDates,
	 * createType, then createCount. Each method adds its rows to detaillayout and calls the next
	 * one. createCount finally adds detaillayout to this view.
	 */
	private void createPnr(){
		detaillayout = new CMPtransDetail(this.getContext()); 
		
		TableRow trPnr = new TableRow(this.getContext());
		TextView tvPnr = new TextView(this.getContext());	
		trPnr.setBackgroundResource(R.drawable.ticketinfo_title_bg); 
		trPnr.setGravity(Gravity.CENTER_VERTICAL);
		trPnr.setPadding(20, 0, 20, 0);
		tvPnr.setText(this.getContext().getString(R.string.pnr));
		tvPnr.setTextColor(Color.DKGRAY);
		
		// tvPnrvalue is created here and filled in setData from booking column 1.
		tvPnrvalue = new TextView(this.getContext());
		tvPnrvalue.setGravity(Gravity.RIGHT);
		tvPnrvalue.setTextSize(22);
		tvPnrvalue.setTextColor(0xFFFF6600);
		tvPnrvalue.getPaint().setFakeBoldText(true);
		
		trPnr.addView(tvPnr,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trPnr.addView(tvPnrvalue,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		detaillayout.setInmainlayout(trPnr);
		
		createStatus();
	}
	
	private void createStatus(){
		TableRow trStatus = new TableRow(this.getContext());
		TextView tvStatus = new TextView(this.getContext());
		// tvb is a horizontal group, so the label and the update button sit side by side in the
		// row's first cell.
		LinearLayout tvb=new LinearLayout(this.getContext());//預留更新按鈕的空間
		
		trStatus.setBackgroundResource(R.drawable.ticketinfo_list_bg); 
		trStatus.setGravity( Gravity.CENTER_VERTICAL);
		trStatus.setPadding(20, 0, 20, 0);
		tvStatus.setPadding(0, 0, 5, 0);
		tvStatus.setText(this.getContext().getString(R.string.pnrstatus));
		tvStatus.setTextColor(Color.DKGRAY);
		
		btnUpdate = new Button(this.getContext());
		btnUpdate.setTextColor(Color.WHITE);
    	btnUpdate.setText(this.getContext().getString(R.string.updatenospace));		
		btnUpdate.setBackgroundResource(R.drawable.titlebuttonright2_thsr);	
		// getData has already set Archive, so archived bookings never show the update button.
		// Callers can also hide it later with setBtnUpdateGONE.
		if(Archive.equals("1"))
			btnUpdate.setVisibility(View.GONE);
		
		tvStatusvalue = new TextView(this.getContext());
		tvStatusvalue.setGravity(Gravity.RIGHT);
		tvStatusvalue.setTextColor(0xFFFF6600);

		tvb.addView(tvStatus,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tvb.addView(btnUpdate,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		trStatus.addView(tvb,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		trStatus.addView(tvStatusvalue,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		detaillayout.setInmainlayout(trStatus);
		
		createLastStatus();
	}
	
	private void createLastStatus(){
		TableRow trLastStatus = new TableRow(this.getContext());
		TextView tvLastStatus = new TextView(this.getContext());
		
		trLastStatus.setBackgroundResource(R.drawable.ticketinfo_list_bg);
		trLastStatus.setGravity( Gravity.CENTER_VERTICAL);
		trLastStatus.setPadding(20, 0, 20, 0);		
		tvLastStatus.setPadding(0, 0, 5, 0);
		tvLastStatus.setTextColor(Color.DKGRAY);
		
		// tvLastStatusvalue is created even when its row is left out, so setData can always set
		// its text.
		tvLastStatusvalue = new TextView(this.getContext());
		tvLastStatusvalue.setGravity(Gravity.RIGHT);
		tvLastStatusvalue.setTextColor(0xFFFF0000);	
		if(this.getContext().getString(R.string.language).equals("1"))
			tvLastStatusvalue.setTextSize(12);
		
		trLastStatus.addView(tvLastStatus,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trLastStatus.addView(tvLastStatusvalue,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		// The row joins the table only for a LastStatus other than "", "-" and "0".
		if(!LastStatus.equals("")&&!LastStatus.equals("-")&&!LastStatus.equals("0")){
			detaillayout.setInmainlayout(trLastStatus);
		}
		
		createDates();
	}
	
	
	private void createDates(){	
		// States "0" and "1" get a hold-limit row; every other state gets a pay-date row. Only the
		// value view of the chosen row is created.
		if(PnrState.equals("0")||PnrState.equals("1")){
			TableRow trPayDateHoldLimit = new TableRow(this.getContext());
			TextView tvPayDateHoldLimit = new TextView(this.getContext());
			
			trPayDateHoldLimit.setBackgroundResource(R.drawable.ticketinfo_list_bg);
			trPayDateHoldLimit.setGravity( Gravity.CENTER_VERTICAL);
			trPayDateHoldLimit.setPadding(20, 0, 20, 0);		
			
			tvPayDateHoldLimit.setText(this.getContext().getString(R.string.holdlimit));
			tvPayDateHoldLimit.setTextColor(Color.DKGRAY);
			
			tvPayHoldLimitvalue = new TextView(this.getContext());
			tvPayHoldLimitvalue.setGravity(Gravity.RIGHT);
			tvPayHoldLimitvalue.setTextColor(0xFF000000);			
			
			trPayDateHoldLimit.addView(tvPayDateHoldLimit,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			trPayDateHoldLimit.addView(tvPayHoldLimitvalue,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			detaillayout.setInmainlayout(trPayDateHoldLimit);

		}else{
			TableRow trPayDate = new TableRow(this.getContext());
			TextView tvPayDate = new TextView(this.getContext());
			
			trPayDate.setBackgroundResource(R.drawable.ticketinfo_list_bg);
			trPayDate.setGravity( Gravity.CENTER_VERTICAL);
			trPayDate.setPadding(20, 0, 20, 0);		
			
			tvPayDate.setText(this.getContext().getString(R.string.mobilepaymentdate));
			tvPayDate.setTextColor(Color.DKGRAY);
			
			tvPayDatevalue = new TextView(this.getContext());
			tvPayDatevalue.setGravity(Gravity.RIGHT);
			tvPayDatevalue.setTextColor(0xFF000000);
			
			trPayDate.addView(tvPayDate,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			trPayDate.addView(tvPayDatevalue,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			detaillayout.setInmainlayout(trPayDate);
		}
		createType();
	}
	
	
	private void createType(){
		// The pay-type row is added for every state except "0" and "1", and the open-date row only
		// for states "4", "5" and "6". Both match the branches in setData that write to them.
		if(!PnrState.equals("0")&&!PnrState.equals("1")){
			TableRow trPaytype = new TableRow(this.getContext());
			TextView tvPaytype = new TextView(this.getContext());
			
			trPaytype.setBackgroundResource(R.drawable.ticketinfo_list_bg);
			trPaytype.setGravity( Gravity.CENTER_VERTICAL);
			trPaytype.setPadding(20, 0, 20, 0);		
			tvPaytype.setText(this.getContext().getString(R.string.paytype));
			tvPaytype.setTextColor(Color.DKGRAY);
			
			tvPaytypevalue = new TextView(this.getContext());
			tvPaytypevalue.setGravity(Gravity.RIGHT);
			tvPaytypevalue.setTextColor(0xFF000000);	
			
			trPaytype.addView(tvPaytype,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			llPaytypevalue = new LinearLayout(this.getContext());
			llPaytypevalue.setGravity(Gravity.RIGHT);
			
			llPaytypevalue.addView(tvPaytypevalue,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			trPaytype.addView(llPaytypevalue,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			detaillayout.setInmainlayout(trPaytype);
		}

		
		if(PnrState.equals("4")||PnrState.equals("5")||PnrState.equals("6")){
			TableRow trOpenDate = new TableRow(this.getContext());
			TextView tvOpenDate = new TextView(this.getContext());
			
			trOpenDate.setBackgroundResource(R.drawable.ticketinfo_list_bg);
			trOpenDate.setGravity( Gravity.CENTER_VERTICAL);
			trOpenDate.setPadding(20, 0, 20, 0);		
			
			tvOpenDate.setText(this.getContext().getString(R.string.mobileticketdate));
			tvOpenDate.setTextColor(Color.DKGRAY);
			
			tvOpenDatevalue = new TextView(this.getContext());
			tvOpenDatevalue.setGravity(Gravity.RIGHT);
			tvOpenDatevalue.setTextColor(0xFF000000);
			
			trOpenDate.addView(tvOpenDate,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			llStatusvalue = new LinearLayout(this.getContext());
			llStatusvalue.setGravity(Gravity.RIGHT);
			
			llStatusvalue.addView(tvOpenDatevalue,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			trOpenDate.addView(llStatusvalue,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			detaillayout.setInmainlayout(trOpenDate);
		}
		
		// The car-class and ticket-type rows are added whatever the state.
		TableRow trTranstype = new TableRow(this.getContext());
		TextView tvTranstype = new TextView(this.getContext());
		
		trTranstype.setBackgroundResource(R.drawable.ticketinfo_list_bg);
		trTranstype.setGravity( Gravity.CENTER_VERTICAL);
		trTranstype.setPadding(20, 0, 20, 0);		
		tvTranstype.setText(this.getContext().getString(R.string.carclass));
		tvTranstype.setTextColor(Color.DKGRAY);
		
		tvTranstypevalue = new TextView(this.getContext());
		tvTranstypevalue.setTextColor(0xFF000000);	
	
		trTranstype.addView(tvTranstype,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		llTranstypevalue = new LinearLayout(this.getContext());
		llTranstypevalue.setGravity(Gravity.RIGHT);
		
		llTranstypevalue.addView(tvTranstypevalue,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		trTranstype.addView(llTranstypevalue,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		detaillayout.setInmainlayout(trTranstype);
		
		
		TableRow trTickettype = new TableRow(this.getContext());
		TextView tvTickettype = new TextView(this.getContext());
		
		trTickettype.setBackgroundResource(R.drawable.ticketinfo_list_bg);
		trTickettype.setGravity( Gravity.CENTER_VERTICAL);
		trTickettype.setPadding(20, 0, 20, 0);		
		tvTickettype.setText(this.getContext().getString(R.string.tictype));
		tvTickettype.setTextColor(Color.DKGRAY);
		
		tvTickettypevalue = new TextView(this.getContext());
		tvTickettypevalue.setGravity(Gravity.RIGHT);
		tvTickettypevalue.setTextColor(0xFF000000);	
	
		trTickettype.addView(tvTickettype,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trTickettype.addView(tvTickettypevalue,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		detaillayout.setInmainlayout(trTickettype);
		
		createCount();
	}
	
	private void createCount(){	
		TableRow trPersons = new TableRow(this.getContext());
		TextView tvPersons = new TextView(this.getContext());
		
		trPersons.setBackgroundResource(R.drawable.ticketinfo_list_bg); 
		trPersons.setGravity( Gravity.CENTER_VERTICAL);
		trPersons.setPadding(20, 0, 20, 0);
		tvPersons.setText(this.getContext().getString(R.string.ticcount));
		tvPersons.setTextColor(Color.DKGRAY);
		
		tvPersonsvalue = new TextView(this.getContext());
		tvPersonsvalue.setGravity(Gravity.RIGHT);
		tvPersonsvalue.setTextColor(0xFF000000);	
		
		trPersons.addView(tvPersons,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trPersons.addView(tvPersonsvalue,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		detaillayout.setInmainlayout(trPersons);
		
		TableRow trPrices = new TableRow(this.getContext());
		TextView tvPrices = new TextView(this.getContext());
		
		// The price row uses the bottom background and extra bottom padding, which marks it as the
		// last row of the table.
		trPrices.setBackgroundResource(R.drawable.ticketinfo_down_bg); 
		trPrices.setGravity( Gravity.CENTER_VERTICAL);
		trPrices.setPadding(20, 0, 20, 10);		
		tvPrices.setText(this.getContext().getString(R.string.totalprice));
		tvPrices.setTextColor(Color.DKGRAY);	
		
		tvPricesvalue = new TextView(this.getContext());
		tvPricesvalue.setTextColor(0xFF000000);	
		
		trPrices.addView(tvPrices,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		llPricesvalue = new LinearLayout(this.getContext());
		llPricesvalue.setGravity(Gravity.RIGHT);
		
		llPricesvalue.addView(tvPricesvalue,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		trPrices.addView(llPricesvalue,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		detaillayout.setInmainlayout(trPrices);
		// This is the point where the finished summary table is added, after the header strip and
		// before anything setData appends.
		addView(detaillayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1));
	}
	
	/**
	 * Formats a seat value given as "car:seat". Without a colon, the value is returned unchanged.
	 * For language "1" with an empty seatinfo, "5:12A" becomes the carno text, a space, "5-12A".
	 * For other languages it becomes "5", the carno text, "12A". A non-empty seatinfo puts a line
	 * break before the car part and uses the second layout.
	 */
	private String getDisSeat(String seatinfo, String seat) {
		String tmpSeat="";

		if (this.getContext().getString(R.string.language).equals("1")){
			if(seatinfo.equals("")){
				if(seat.indexOf(":")==-1)
					tmpSeat=seat;
				else	
					tmpSeat= this.getContext().getString(R.string.carno)+" "+seat.substring(0,seat.indexOf(":"))+"-"+ seat.substring(seat.indexOf(":")).replace(":","");
			}else{
				if(seat.indexOf(":")==-1)
					tmpSeat=seat;
				else	
					tmpSeat= "\n"+seat.substring(0,seat.indexOf(":"))+this.getContext().getString(R.string.carno)+seat.substring(seat.indexOf(":")).replace(":","");
			}
			
		}else{
			if(seatinfo.equals("")){
				if(seat.indexOf(":")==-1)
					tmpSeat=seat;
				else	
					tmpSeat= seat.substring(0,seat.indexOf(":"))+this.getContext().getString(R.string.carno)+seat.substring(seat.indexOf(":")).replace(":","");
			}else{
				if(seat.indexOf(":")==-1)
					tmpSeat=seat;
				else	
					tmpSeat= "\n"+seat.substring(0,seat.indexOf(":"))+this.getContext().getString(R.string.carno)+seat.substring(seat.indexOf(":")).replace(":","");
			}
		}

		return tmpSeat;
	}

	/**
	 * "B" and "S" map to their own promotion texts. Any other value, including "", gives the
	 * irstypec text.
	 */
	private String getCreditCardPromotedMsg(String promoted) {
		return promoted.equals("B") ? this.getContext().getString(R.string.irstypeb) : promoted
				.equals("S") ? this.getContext().getString(R.string.irstypes) : this.getContext().getString(
				R.string.irstypec);
	}
	
	/**
	 * Only "1" gives the modified label; every other value gives "". A null argument throws.
	 */
	private String getModifiedMsg(String modified){
		return modified.equals("1") ? this.getContext().getString(R.string.modified) : "";
	}

	/**
	 * Translates an off-peak flag only when at least one adult row has been counted so far.
	 * Otherwise it returns "", which makes getData try again on the next row. "N" maps to
	 * offpeakflag_o, and unknown flags give "".
	 */
	private String getOffpeakFlag(String flag) {		
		String mOffpeakFlag = "";
		
		if(Profile0!=0){
			if(flag.equals("C")) mOffpeakFlag=this.getContext().getString(R.string.offpeakflag_c);
			else if(flag.equals("X")) mOffpeakFlag=this.getContext().getString(R.string.offpeakflag_x);
			else if(flag.equals("V")) mOffpeakFlag=this.getContext().getString(R.string.offpeakflag_v);
			else if(flag.equals("H")) mOffpeakFlag=this.getContext().getString(R.string.offpeakflag_h);
			else if(flag.equals("T")) mOffpeakFlag=this.getContext().getString(R.string.offpeakflag_t);
			else if(flag.equals("N")) mOffpeakFlag=this.getContext().getString(R.string.offpeakflag_o);
		}
		return mOffpeakFlag;
		
	}
	
	public String getPnr(){
		return pnr;
	}
	
	public String getActionDate(){
		// Returns the action date read from booking column 0, not the constructor argument.
		return ActionDate;
	}
	
	public String getPnrState(){
		return PnrState;
	}
	
	public String getPnrVersion(){
		return PnrVersion;
	}
	
	public String getSplit(){
		return Split;
	}
	
	public String getRoundTrip(){
		return RoundTrip;
	}
	
	public String getContactId(){
		return ContactId;
	}
	
	public int getTotalTicketPrice(){
		return TotalTicketPrice;
	}
	
	/**
	 * Counts ticket rows, not passengers: a round trip for two passengers returns 4.
	 */
	public int getTotalTicketCount(){
		return Profile0+Profile1+Profile3+Profile7;
	}
	
	/**
	 * Returns the first passenger type present, in the order adult, child, senior, disabled. For
	 * adults it returns the stored adult code, which may be either adult code. With no tickets it
	 * returns "".
	 */
	public String getProfile(){
		String profile="";
		
		if(Profile0!=0)
			profile=spcProfile;
		else if(Profile1!=0)
			profile=ProfileInfo.CHILD;
		else if(Profile3!=0)
			profile=ProfileInfo.SENIOR;
		else if(Profile7!=0)
			profile=ProfileInfo.DISABLED;
		return profile;
	}
	
	public int getProfile0(){
		return Profile0;
	}
	
	public int getProfile1(){
		return Profile1;
	}
	
	public int getUpProfile0(){
		return upProfile0;
	}
	
	public int getUpProfile1(){
		return upProfile1;
	}
	
	public int getProfile3(){
		return Profile3;
	}
	
	public int getProfile7(){
		return Profile7;
	}
	
	public String getTicketId(){
		return TicketId;
	}
	
	/**
	 * Falls back to the numbers collected from split state "A" when no "G" tickets were found.
	 * Both strings are "|"-joined ticket numbers.
	 */
	public String getTicketNumG(){
		if(!ticketNumG.equals(""))
			return ticketNumG;
		else
			return ticketNumA;
	}
	
	/**
	 * Joins all ticket numbers in display order with "|", e.g. three tickets give "N1|N2|N3".
	 * TicketNums is null when no rows were found.
	 */
	public String getTicketNum(){
		String sTicketNum="";

		for(int i=0;i<TicketNums.length;i++){		
			if(i==0) sTicketNum=TicketNums[i];
			else sTicketNum=sTicketNum+"|"+TicketNums[i];
		}				
		return sTicketNum;
	}
	
	public String getRefundTicNum(){
		return RefundTicNum;
	}
	
	public String getTrainIndex(){
		return TrainIndex;
	}
	
	public String getReservChannel(){
		return ReservChannel;
	}
	
	/**
	 * Holds the hold limit only for states "0" and "1"; it is "" otherwise.
	 */
	public String getPayHoldLimitvalue(){
		return PayHoldLimitvalue;
	}
	
	/**
	 * True when at least one senior or disabled ticket row exists in either direction.
	 */
	public boolean checkIVRProfile(){
		if(Profile3!=0||Profile7!=0)
			return true;
		else 
			return false;
	}
	
	public String getBookingDateTime(){
		return BookingDateTime;
	}

	public String getTrainInterval(){
		return TrainInterval;
	}	
	
	public String getGoCalEventId(){
		return GoCalEventId;
	}
	
	public String getComeCalEventId(){
		return ComeCalEventId;
	}
	
	/**
	 * These setters change only the fields; they do not touch the database.
	 */
	public void setGoCalEventId(String id){
		GoCalEventId=id;
	}
	
	public void setComeCalEventId(String id){
		ComeCalEventId=id;
	}
	
	public int getGoCalEventMins(){
		return GoCalEventMins;
	}
	
	public void setGoCalEventMins(int mins){
		GoCalEventMins=mins;
	}
	
	/**
	 * tvPayHoldLimitvalue only exists when createDates built the hold-limit row, that is for
	 * PnrState "0" or "1".
	 */
	public void setPayHoldLimitvalue(String value){
		tvPayHoldLimitvalue.setText(value);
	}	
	
	public void setPayHoldLimitSize(int size){		
		tvPayHoldLimitvalue.setTextSize(size);
	}
	
	public int getComeCalEventMins(){
		return ComeCalEventMins;
	}
	
	public void setComeCalEventMins(int mins){
		ComeCalEventMins=mins;
	}
	
	public String getGoTrainNo(){
		return GoTrainNo;
	}
	
	public String getComeTrainNo(){
		return ComeTrainNo;
	}
	
	/**
	 * Dashes become slashes, matching the date shown in the outbound heading.
	 */
	public String getGoDEPDate(){
		return GoDEPDate.replace("-","/");
	}
	
	public String getGoDEPTime(){
		return GoDEPTime;
	}
	
	public String getGoArrivalTime(){
		return GoArrivalTime;
	}
	
	public String getComeDEPDate(){
		return ComeDEPDate.replace("-","/");
	}
	
	public String getComeDEPTime(){
		return ComeDEPTime;
	}
	
	public String getComeArrivalTime(){
		return ComeArrivalTime;
	}
	
	
	
	/**
	 * The station getters map the stored one-based code into the matching name array. They need
	 * the code to be a number; an empty code, for example when there is no return leg, makes
	 * parseInt throw.
	 */
	public String getGoDEPStation(){
		return STATIONS[Integer.parseInt(GoDEPStation)-1];
	}
	
	public String getGoArrivalStation(){
		return STATIONS[Integer.parseInt(GoArrivalStation)-1];
	}
	
	public String getComeDEPStation(){
		return STATIONS[Integer.parseInt(ComeDEPStation)-1];
	}
	
	public String getComeArrivalStation(){
		return STATIONS[Integer.parseInt(ComeArrivalStation)-1];
	}
	
	public String getGoDEPStationc(){
		return STATIONS_CN[Integer.parseInt(GoDEPStation)-1];
	}
	
	public String getGoArrivalStationc(){
		return STATIONS_CN[Integer.parseInt(GoArrivalStation)-1];
	}
	
	public String getComeDEPStationc(){
		return STATIONS_CN[Integer.parseInt(ComeDEPStation)-1];
	}
	
	public String getComeArrivalStationc(){
		return STATIONS_CN[Integer.parseInt(ComeArrivalStation)-1];
	}
	
	public String getGoDEPStatione(){
		return STATIONS_EN[Integer.parseInt(GoDEPStation)-1];
	}
	
	public String getGoArrivalStatione(){
		return STATIONS_EN[Integer.parseInt(GoArrivalStation)-1];
	}
	
	public String getComeDEPStatione(){
		return STATIONS_EN[Integer.parseInt(ComeDEPStation)-1];
	}
	
	public String getComeArrivalStatione(){
		return STATIONS_EN[Integer.parseInt(ComeArrivalStation)-1];
	}
	
	public int getCanGoRefundCount(){
		return canGoRefundCount;
	}
	
	public int getCanComeRefundCount(){
		return canComeRefundCount;
	}
	
	/**
	 * Split "S" returns the single-leg text set in setData ("*1" or "*2"). Any other Split returns
	 * the combined passenger text built from the counters.
	 */
	public String getProfileInfo(){
		if(Split.equals("S"))
			return sdelProfileInfo;
		else
			return delProfileInfo;
	}
	
	public String getSpcProfile(){
		return spcProfile;
	}
	
	/**
	 * Appends "*1" for a one-way booking and "*2" otherwise to the label of the last outbound row
	 * in split state "G" or "A".
	 */
	public String getProfileGOInfo(){
		if (RoundTrip.equals("0"))
			return delProfileGOInfo+"*1";
		else
			return delProfileGOInfo+"*2";
	}
	
	public String[] getdelticPnrs() {
		return delticPnr;
	}
	
	public String[] getTicactionDates() {
		return ticactionDate;
	}
	
	public String[] getTicketIds() {
		return ticketId;
	}
	
	public String[] getTicketNums() {
		return TicketNums;
	}
	
	public String[] getTicketCode() {
		return qrCode;
	}
	
	/**
	 * The result length is ticcount, halved and rounded up for RoundTrip "1", e.g. 5 becomes 3 and
	 * 4 becomes 2. Filled outbound seats are copied in display order, skipping positions whose
	 * split state is "O". Slots left over stay null. The same sizing and filtering is repeated in
	 * the other per-ticket getters below.
	 */
	public String[] getGoSeats(){
		int count = goSeat.length;
		
		if (RoundTrip.equals("1")) {
			if (count % 2 != 0)
				count = count / 2 + 1;
			else
				count = count / 2;
		}	
		
		String[] ccount = new String[count];
		
		int iCount=0;		
		for(int i=0;i<goSeat.length;i++){
			if(goSeat[i]!=null&&!splitStates[i].equals("O")){
				ccount[iCount]=goSeat[i];
				iCount++;
			}
		}
		
		return ccount;
	}
	
	/**
	 * comeSeat is only filled at return positions, so the copied entries are the return seats in
	 * display order.
	 */
	public String[] getComeSeats(){
		int count = comeSeat.length;
		
		if (RoundTrip.equals("1")) {
			if (count % 2 != 0)
				count = count / 2 + 1;
			else
				count = count / 2;
		}
		
		String[] ccount = new String[count];
		
		int iCount=0;		
		for(int i=0;i<comeSeat.length;i++){
			if(comeSeat[i]!=null&&!splitStates[i].equals("O")){
				ccount[iCount]=comeSeat[i];
				iCount++;
			}
		}
		
		return ccount;
	}
	
	/**
	 * GoProfiles holds profile codes, set in setData for outbound positions only.
	 */
	public String[] getGoProfiles(){
		int count = GoProfiles.length;
		
		if (RoundTrip.equals("1")) {
			if (count % 2 != 0)
				count = count / 2 + 1;
			else
				count = count / 2;
		}
		
		String[] ccount = new String[count];
		
		int iCount=0;		
		for(int i=0;i<GoProfiles.length;i++){
			if(GoProfiles[i]!=null&&!splitStates[i].equals("O")){
				ccount[iCount]=GoProfiles[i];
				iCount++;
			}
				
		}
		
		return ccount;
	}
	
	/**
	 * Return positions hold profile codes written by setData. Outbound positions still hold the
	 * ticket numbers stored by getData and are copied too, because they are not null.
	 */
	public String[] getComeProfiles(){
		int count = ComeProfiles.length;
		
		if (RoundTrip.equals("1")) {
			if (count % 2 != 0)
				count = count / 2 + 1;
			else
				count = count / 2;
		}
		
		String[] ccount = new String[count];
		
		int iCount=0;		
		for(int i=0;i<ComeProfiles.length;i++){
			if(ComeProfiles[i]!=null&&!splitStates[i].equals("O")){
				ccount[iCount]=ComeProfiles[i];
				iCount++;
			}
				
		}
		
		return ccount;
	}
	
	/**
	 * Returns the raw ticket numbers from column 4, without the padding applied to the numbers
	 * shown in the rows.
	 */
	public String[] getGoTicketNos(){
		int count = goTicketNum.length;
		
		if (RoundTrip.equals("1")) {
			if (count % 2 != 0)
				count = count / 2 + 1;
			else
				count = count / 2;
		}
		
		String[] ccount= new String[count];
		
		int iCount=0;		
		for(int i=0;i<goTicketNum.length;i++){
			if(goTicketNum[i]!=null&&!splitStates[i].equals("O")){
				ccount[iCount]=goTicketNum[i];
				iCount++;
			}
		}
		
		return ccount;
	}
	
	public String[] getComeTicketNos(){
		int count = comeTicketNum.length;
		
		if (RoundTrip.equals("1")) {
			if (count % 2 != 0)
				count = count / 2 + 1;
			else
				count = count / 2;
		}
		
		String[] ccount = new String[count];
		
		int iCount=0;				
		for(int i=0;i<comeTicketNum.length;i++){
			if(comeTicketNum[i]!=null&&!splitStates[i].equals("O")){
				ccount[iCount]=comeTicketNum[i];
				iCount++;
			}
		}
		
		return ccount;
	}
	
	/**
	 * goTicketId is filled from the same column 4 as goTicketNum, so both arrays hold ticket
	 * numbers.
	 */
	public String[] getGoTicketId(){
		int count = goTicketId.length;
		
		if (RoundTrip.equals("1")) {
			if (count % 2 != 0)
				count = count / 2 + 1;
			else
				count = count / 2;
		}
		
		String[] ccount = new String[count];
		
		
		int iCount=0;		
		for(int i=0;i<goTicketId.length;i++){
			if(goTicketId[i]!=null&&!splitStates[i].equals("O")){
				ccount[iCount]=goTicketId[i];
				iCount++;
			}
		}
		
		return ccount;
	}
	
	public String[] getComeTicketId(){
		int count = comeTicketId.length;
		
		if (RoundTrip.equals("1")) {
			if (count % 2 != 0)
				count = count / 2 + 1;
			else
				count = count / 2;
		}
		
		String[] ccount = new String[count];
		
		int iCount=0;				
		for(int i=0;i<comeTicketId.length;i++){
			if(comeTicketId[i]!=null&&!splitStates[i].equals("O")){
				ccount[iCount]=comeTicketId[i];
				iCount++;
			}
		}
		
		return ccount;
	}
	
	/**
	 * goTicketIds holds the ticket id from column 2 for each outbound position.
	 */
	public String[] getGoTicketIds(){
		int count = goTicketIds.length;
		
		if (RoundTrip.equals("1")) {
			if (count % 2 != 0)
				count = count / 2 + 1;
			else
				count = count / 2;
		}
		
		String[] ccount = new String[count];
		
		int iCount=0;		
		for(int i=0;i<goTicketIds.length;i++){
			if(goTicketIds[i]!=null&&!splitStates[i].equals("O")){
				ccount[iCount]=goTicketIds[i];
				iCount++;
			}
				
		}
		return ccount;
	}
	
	public String[] getComeTicketIds(){
		int count = comeTicketIds.length;
		
		if (RoundTrip.equals("1")) {
			if (count % 2 != 0)
				count = count / 2 + 1;
			else
				count = count / 2;
		}
		
		String[] ccount = new String[count];
		
		int iCount=0;		
		for(int i=0;i<comeTicketIds.length;i++){
			if(comeTicketIds[i]!=null&&!splitStates[i].equals("O")){
				ccount[iCount]=comeTicketIds[i];
				iCount++;
			}
		}
		
		return ccount;
	}
	
	/**
	 * Returns the array itself, one split state per display position, with "-" where the column
	 * was null.
	 */
	public String[] getSplitStates(){
		return splitStates;
	}
	
	public String getSplitStatesOTicNum(){
		return SplitStatesOTicNum;
	}
	
	public String getLastStatus(){
		return LastStatus;
	}
	
	/**
	 * Entries are the localized pickup texts chosen in setData, or "" for other split states.
	 */
	public String[] getGoDisGetStatus(){
		int count = disGoGetStatus.length;
		
		if (RoundTrip.equals("1")) {
			if (count % 2 != 0)
				count = count / 2 + 1;
			else
				count = count / 2;
		}
		
		String[] ccount = new String[count];
		
		int iCount=0;		
		for(int i=0;i<disGoGetStatus.length;i++){
			if(disGoGetStatus[i]!=null&&!splitStates[i].equals("O")){
				ccount[iCount]=disGoGetStatus[i];
				iCount++;
			}
		}
		
		return ccount;
	}
	
	public String[] getComeDisGetStatus(){
		int count = disComeGetStatus.length;
		
		if (RoundTrip.equals("1")) {
			if (count % 2 != 0)
				count = count / 2 + 1;
			else
				count = count / 2;
		}
		
		String[] ccount = new String[count];
		
		int iCount=0;		
		for(int i=0;i<disComeGetStatus.length;i++){
			if(disComeGetStatus[i]!=null&&!splitStates[i].equals("O")){
				ccount[iCount]=disComeGetStatus[i];
				iCount++;
			}
		}
		
		return ccount;
	}
	
	/**
	 * True when any outbound row is in split state "G".
	 */
	public boolean isGoSplitStatesG(){
		boolean isG=false;
		for(int i=0;i<goSplitStates.length;i++){
			if(goSplitStates[i]!=null&&goSplitStates[i].equals("G")){
				isG = true;
			}
		}
		return isG;
	}
	
	/**
	 * Split "-" always returns true. Otherwise it returns true only when some return row is in
	 * split state "G".
	 */
	public boolean isComeSplitStatesG(){
		boolean isG=false;
		if(!Split.equals("-")){
			for(int i=0;i<comeSplitStates.length;i++){
				if(comeSplitStates[i]!=null&&comeSplitStates[i].equals("G")){
					isG = true;
				}
			}
		}else{
			isG=true;
		}
		return isG;
	}
	
	/**
	 * btnUpdate is created in createStatus during construction, so this can be called any time
	 * after the constructor returns.
	 */
	public void setBtnOnClickListener(View.OnClickListener listener){
		this.btnUpdate.setOnClickListener(listener);
	}
	
	public void setBtnUpdateGONE(){
		this.btnUpdate.setVisibility(View.GONE);
	}
	
}
