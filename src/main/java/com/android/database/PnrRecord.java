/*
 * Maps the PnrRecord SQLite table to an object whose public string fields hold one row, and offers
 * queries that return rows as the package's own Cursor. Writes go through insert, which encrypts
 * most fields with DataDesProcess, and toCoursor decrypts the same columns on the way out;
 * ActionDate, Pnr, ActionType, PaymentGateway, Archive, LastStatus and Split stay plain both ways.
 * load and update work on the stored form directly, so ArchiveData can load a row, set Archive to
 * "1" and update it without re-encrypting. ArchiveData also deletes the booking's calendar events
 * and, through UpTicketCalID, resets the matching Ticketing rows' event id to "0".
 */
package com.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.util.CalendarEvent;
import com.android.util.DataDesProcess;
import com.android.util.FieldRegular;

import java.util.Calendar;

/**
 * Each instance doubles as a row buffer: load or a caller fills the public fields, and insert and
 * update read them, so calls made on one instance share that state.
 */
public class PnrRecord extends Database{

	/**
	 * Used by every single-table query, insert, update and delete here; the join queries name the
	 * table as pnrrecord, which SQLite treats as the same name.
	 */
	private String TableName="PnrRecord";	
	
	/**
	 * One field per column, in the same order as the Index constants below.
	 */
	public String ActionDate,Pnr,ActionType,PnrState,RoundTrip,TotalTicketPrice;	
	public String PaymentGateway, PaymentDateTime, HoldLimit,GetTicketDateTime,RefundDateTime;	
	public String AllTicketId,LastTicketDeptDateTime,LastChangeDateTime,Archive;
	public String TicketAmount;
	public String ContactId;
	public String ContactName,ContactMobileNum, ContactPhoneNum, ContactEmail;
	public String BookingDateTime;
	public String TrainInterval,LastStatus,Split,PnrVersion;
	
	
	/**
	 * Column positions 0 to 25, in the same order toCoursor copies into each row array and load
	 * reads; callers use them to pick values out of a returned row.
	 */
	public static final int ActionDateIndex=0;
	public static final int PnrIndex=1;
	public static final int ActionTypeIndex=2;
	public static final int PnrStateIndex=3;
	public static final int RoundTripIndex=4;
	public static final int TotalTicketPriceIndex=5;
	public static final int PaymentGatewayIndex=6;
	public static final int PaymentDateTimeIndex=7;
	public static final int HoldLimitIndex=8;
	public static final int GetTicketDateTimeIndex=9;
	public static final int RefundDateTimeIndex=10;
	public static final int AllTicketIdIndex=11;
	public static final int LastTicketDeptDateTimeIndex=12;
	public static final int LastChangeDateTimeIndex=13;
	public static final int ArchiveIndex=14;
	public static final int TicketAmountIndex=15;
	public static final int ContactIdIndex=16;
	public static final int ContactNameIndex=17;
	public static final int ContactMobileNumIndex=18;
	public static final int ContactPhoneNumIndex=19;
	public static final int ContrctEmailIndex=20;
	public static final int BookingDateTimeIndex=21;
	public static final int TrainIntervalIndex=22;
	public static final int LastStatusIndex=23;
	public static final int SplitIndex=24;
	public static final int PnrVersionIndex=25;
	
	
	
	
	public PnrRecord(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Copies every row of the platform cursor into a new package Cursor, row i stored under
	 * position i, reading exactly 26 columns per row. Positions 0, 1, 2, 6, 14, 23 and 24 are
	 * copied as stored and the rest go through decryptData, which mirrors the fields insert
	 * encrypts. Columns past position 25 are not copied, such as the t.depdate and t.deptime that
	 * the join queries append, and a cursor with fewer than 26 columns makes getString fail. The
	 * caller still owns c and closes it.
	 */
	private Cursor toCoursor(android.database.Cursor c){
		
		int TableCount=26;
		
		String[] DesData;
		Cursor nCursor=new Cursor();
		
		for(int i=0;i<c.getCount();i++){
			
			c.moveToPosition(i);
			DesData=new String[TableCount];
			DesData[0]=c.getString(0);
			DesData[1]=c.getString(1);
			DesData[2]=c.getString(2);
			
			DesData[3]=DataDesProcess.decryptData(c.getString(3));
			DesData[4]=DataDesProcess.decryptData(c.getString(4));
			DesData[5]=DataDesProcess.decryptData(c.getString(5));
			DesData[6]=c.getString(6);
			DesData[7]=DataDesProcess.decryptData(c.getString(7));
			DesData[8]=DataDesProcess.decryptData(c.getString(8));
			DesData[9]=DataDesProcess.decryptData(c.getString(9));
			DesData[10]=DataDesProcess.decryptData(c.getString(10));
			DesData[11]=DataDesProcess.decryptData(c.getString(11));
			DesData[12]=DataDesProcess.decryptData(c.getString(12));
			DesData[13]=DataDesProcess.decryptData(c.getString(13));
			DesData[14]=c.getString(14);
			DesData[15]=DataDesProcess.decryptData(c.getString(15));
			DesData[16]=DataDesProcess.decryptData(c.getString(16));
			DesData[17]=DataDesProcess.decryptData(c.getString(17));
			DesData[18]=DataDesProcess.decryptData(c.getString(18));
			DesData[19]=DataDesProcess.decryptData(c.getString(19));
			DesData[20]=DataDesProcess.decryptData(c.getString(20));
			DesData[21]=DataDesProcess.decryptData(c.getString(21));
			DesData[22]=DataDesProcess.decryptData(c.getString(22));
			DesData[23]=c.getString(23);
			DesData[24]=c.getString(24);
			DesData[25]=DataDesProcess.decryptData(c.getString(25));
			nCursor.insertData(i, DesData);
			
		}
		
		return nCursor;
		
	}
	
	/**
	 * The projection must still yield at least 26 columns in table order, because toCoursor reads
	 * positions 0 to 25 whatever Column says. Where and Order are raw SQL with no bind arguments.
	 * Every row is copied before the platform cursor closes, so the result stays usable after this
	 * call.
	 */
	public Cursor select(String[] Column, String Where, String Order)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		
		android.database.Cursor c =
				db.query(TableName, Column, Where, null, null, null, Order);

		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);	

		
		// Closing here works because toCoursor has already copied every row into nCursor.
		c.close();
		return nCursor;
	}
	
	/**
	 * Reads all columns, so the 26-column read in toCoursor lines up with the table.
	 */
	public Cursor select(String Where, String Order)
	{
		SQLiteDatabase db = this.getReadableDatabase();

		android.database.Cursor c =
				db.query(TableName, null, Where, null, null, null, Order);

		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);
		
		c.close();
		return nCursor;
	}
	
	public Cursor select(String Where)
	{
		SQLiteDatabase db = this.getReadableDatabase();

		android.database.Cursor c =
				db.query(TableName, null, Where, null, null, null, null);

		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);
		
		c.close();
		return nCursor;
	}
	
	/**
	 * Returns every row, archived or not; with no ORDER BY, SQLite decides the row order.
	 */
	public Cursor select()
	{
		SQLiteDatabase db = this.getReadableDatabase();

		android.database.Cursor c =
				db.query(TableName, null, null, null, null, null, null);

		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);
		
		c.close();
		return nCursor;
	}
			
	/**
	 * Joins each PNR row with its Ticketing rows and groups by p.pnr, so each PNR appears once,
	 * ordered by the departure date and time of the ticket row SQLite keeps for the group. The
	 * state and type literals pass through encryptData because those columns are stored encrypted,
	 * which matches only if encryptData gives the same text for the same input. AND binds tighter
	 * than OR, so the ticket-type filter applies only to the second branch: non-archived rows in
	 * state 4, or in state 6 with a 'G' splitstate ticket of type 1, 2 or 3.
	 */
	public Cursor selectMyTicket()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		
		android.database.Cursor c = db.query(
				"pnrrecord p,ticketing t", 
				new String[]{"p.*","t.depdate","t.deptime"}, 
				"p.pnr = t.pnr and p.archive = '0' and p.pnrstate='"+DataDesProcess.encryptData("4")+"' " +
				"or (p.pnr = t.pnr and p.pnrstate='"+DataDesProcess.encryptData("6")+"'  and t.splitstate = 'G' and p.archive = '0' ) " +
				"and t.tickettype in('"+DataDesProcess.encryptData("1")+"','"+DataDesProcess.encryptData("2")+"','"+DataDesProcess.encryptData("3")+"')", 
				null, 
				"p.pnr", 
				null, 
				"t.depdate,t.deptime");
		
		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);		

		c.close();
		return nCursor;
	}
	
	
	/**
	 * Non-archived PNRs in state 0 with at least one ticket of type 1 or 2, one row per PNR,
	 * ordered by departure.
	 */
	public Cursor selectUnPaid()
	{
			
		SQLiteDatabase db = this.getReadableDatabase();
		
		android.database.Cursor c = db.query(
				"pnrrecord p,ticketing t", 
				new String[]{"p.*","t.depdate","t.deptime"}, 
				"p.pnr = t.pnr and p.archive = '0' and p.pnrstate in('"+DataDesProcess.encryptData("0")+"') and " +
				"t.tickettype in('"+DataDesProcess.encryptData("1")+"','"+DataDesProcess.encryptData("2")+"')", 
				null, 
				"p.pnr", 
				null, 
				"t.depdate,t.deptime");
		
		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);		

		c.close();
		return nCursor;
	}
	
	
	/**
	 * Same as selectUnPaid, but limited to tickets whose CalEventId is not '0', meaning they still
	 * carry a calendar event id; UpTicketCalID sets it back to '0' after deleting the event.
	 */
	public Cursor selectUnPaidWarning()
	{
			
		SQLiteDatabase db = this.getReadableDatabase();
		
		android.database.Cursor c = db.query(
				"pnrrecord p,ticketing t", 
				new String[]{"p.*","t.depdate","t.deptime"}, 
				"p.pnr = t.pnr and p.archive = '0' and p.pnrstate in('"+DataDesProcess.encryptData("0")+"') and " +
				"t.tickettype in('"+DataDesProcess.encryptData("1")+"','"+DataDesProcess.encryptData("2")+"') and " +
				"t.CalEventId != '0'", 
				null, 
				"p.pnr", 
				null, 
				"t.depdate,t.deptime");
		
		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);		

		c.close();
		return nCursor;
	}
	
	
	/**
	 * Non-archived PNRs in state 2, 4 or 6 with a type 1 or 2 ticket whose CalEventId is '0',
	 * meaning no calendar event is recorded for that ticket.
	 */
	public Cursor selectPaidUnWarning()
	{
			
		SQLiteDatabase db = this.getReadableDatabase();
		
		android.database.Cursor c = db.query(
				"pnrrecord p,ticketing t", 
				new String[]{"p.*","t.depdate","t.deptime"}, 
				"p.pnr = t.pnr and p.archive = '0' and p.pnrstate in('"+DataDesProcess.encryptData("2")+"','"+DataDesProcess.encryptData("4")+"','"+DataDesProcess.encryptData("6")+"') and " +
				"t.tickettype in('"+DataDesProcess.encryptData("1")+"','"+DataDesProcess.encryptData("2")+"') and " +
				"t.CalEventId = '0'", 
				null, 
				"p.pnr", 
				null, 
				"t.depdate,t.deptime");
		
		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);		

		c.close();
		return nCursor;
	}
	
	/**
	 * Counterpart of selectPaidUnWarning for tickets that do carry a calendar event id; it also
	 * admits ticket type 3.
	 */
	public Cursor selectPaidWarning()
	{
			
		SQLiteDatabase db = this.getReadableDatabase();
		
		android.database.Cursor c = db.query(
				"pnrrecord p,ticketing t", 
				new String[]{"p.*","t.depdate","t.deptime"}, 
				"p.pnr = t.pnr and p.archive = '0' and p.pnrstate in('"+DataDesProcess.encryptData("2")+"','"+DataDesProcess.encryptData("4")+"','"+DataDesProcess.encryptData("6")+"') and " +
				"t.tickettype in('"+DataDesProcess.encryptData("1")+"','"+DataDesProcess.encryptData("2")+"','"+DataDesProcess.encryptData("3")+"') and " +
				"t.CalEventId != '0'", 
				null, 
				"p.pnr", 
				null, 
				"t.depdate,t.deptime");
		
		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);		

		c.close();
		return nCursor;
	}
	
	
	/**
	 * State 0 PNRs whose type 1 or 2 ticket has CalEventId '0'; it applies the opposite CalEventId
	 * test to selectUnPaidWarning.
	 */
	public Cursor selectUnPaidUnWarning()
	{
			
		SQLiteDatabase db = this.getReadableDatabase();
		
		android.database.Cursor c = db.query(
				"pnrrecord p,ticketing t", 
				new String[]{"p.*","t.depdate","t.deptime"}, 
				"p.pnr = t.pnr and p.archive = '0' and p.pnrstate in('"+DataDesProcess.encryptData("0")+"') and " +
				"t.tickettype in('"+DataDesProcess.encryptData("1")+"','"+DataDesProcess.encryptData("2")+"') and " +
				"t.CalEventId = '0'", 
				null, 
				"p.pnr", 
				null, 
				"t.depdate,t.deptime");
		
		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);		

		c.close();
		return nCursor;
	}
	
	/**
	 * Non-archived state 6 PNRs with a ticket of type 1, 2 or 3 whose splitstate is 'G', compared
	 * as plain text.
	 */
	public Cursor selectUnDis()
	{
			
		SQLiteDatabase db = this.getReadableDatabase();
		
		android.database.Cursor c = db.query(
				"pnrrecord p,ticketing t", 
				new String[]{"p.*","t.depdate","t.deptime"}, 
				"p.pnr = t.pnr and p.archive = '0' and p.pnrstate in('"+DataDesProcess.encryptData("6")+"') and " +
				"t.tickettype in('"+DataDesProcess.encryptData("1")+"','"+DataDesProcess.encryptData("2")+"','"+DataDesProcess.encryptData("3")+"') and " +
				"t.splitstate = 'G'", 
				null, 
				"p.pnr", 
				null, 
				"t.depdate,t.deptime");
		
		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);		

		c.close();
		return nCursor;
	}
	
	
	
	
	/**
	 * State 2 or 6 PNRs with a type 1 or 2 ticket, leaving out any whose pnr appears in nopnr.
	 * nopnr is placed verbatim inside not in( ), so it must already be a comma-separated SQL list
	 * with each value quoted, for example 'A1','B2'.
	 */
	public Cursor selectUnGet(String nopnr)
	{
			
		SQLiteDatabase db = this.getReadableDatabase();
		
		android.database.Cursor c = db.query(
				"pnrrecord p,ticketing t", 
				new String[]{"p.*","t.depdate","t.deptime"}, 
				"p.pnr = t.pnr and p.archive = '0' and p.pnrstate in('"+DataDesProcess.encryptData("2")+"','"+DataDesProcess.encryptData("6")+"') and " +
				"t.tickettype in('"+DataDesProcess.encryptData("1")+"','"+DataDesProcess.encryptData("2")+"') and " +
				"t.pnr not in("+nopnr+") ", 
				null, 
				"p.pnr", 
				null, 
				"t.depdate,t.deptime");
		
		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);		

		c.close();
		return nCursor;
	}
	
	
	
	/**
	 * Matches two kinds of non-archived rows: states 0, 2 or 4 with a ticket of type 1 or 2, or
	 * state 6 when the PNR's split is 'M', 'S' or '-' or the ticket's splitstate is 'G'. The state
	 * 6 branches have no ticket-type test. Each branch repeats p.pnr = t.pnr and p.archive = '0',
	 * so the join and archive filters hold for every branch even though the branches are ORed at
	 * the top level.
	 */
	public Cursor selectRefund()
	{
			
		SQLiteDatabase db = this.getReadableDatabase();
		
		android.database.Cursor c = db.query(
				"pnrrecord p,ticketing t", 
				new String[]{"p.*","t.depdate","t.deptime"}, 
				"p.pnr = t.pnr and p.archive = '0' and p.pnrstate in('"+DataDesProcess.encryptData("0")+"','"+DataDesProcess.encryptData("2")+"','"+DataDesProcess.encryptData("4")+"') and " +
				"t.tickettype in('"+DataDesProcess.encryptData("1")+"','"+DataDesProcess.encryptData("2")+"') " +
				
				
				"or (p.pnr = t.pnr and  p.pnrstate='"+DataDesProcess.encryptData("6")+"' and p.split ='M' and p.archive = '0' ) " +
				"or ( p.pnr = t.pnr and p.pnrstate='"+DataDesProcess.encryptData("6")+"' and t.splitstate ='G' and p.archive = '0' ) " +
				"or ( p.pnr = t.pnr and p.pnrstate='"+DataDesProcess.encryptData("6")+"' and p.split ='S'  and p.archive = '0' )  " +
				"or ( p.pnr = t.pnr and p.pnrstate='"+DataDesProcess.encryptData("6")+"' and p.split ='-'  and p.archive = '0' ) ", 
				
				null, 
				"p.pnr", 
				null, 
				"t.depdate,t.deptime");
		
		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);		

		c.close();
		return nCursor;
	}
	
	
	/**
	 * Archived PNRs only (archive '1'), joined to tickets on both action date and pnr, and grouped
	 * by both, so a PNR recorded under several action dates yields one row per date.
	 */
	public Cursor selectHistory()
	{
			
		SQLiteDatabase db = this.getReadableDatabase();
		
		android.database.Cursor c = db.query(
				"pnrrecord p,ticketing t", 
				new String[]{"p.*","t.depdate","t.deptime"}, 
				"p.actiondate = t.actiondate and p.pnr = t.pnr and p.archive = '1' and " +
				"t.tickettype in('"+DataDesProcess.encryptData("1")+"','"+DataDesProcess.encryptData("2")+"')", 
				null, 
				"p.pnr,p.actiondate", 
				null, 
				"t.depdate,t.deptime");
		
		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);		

		c.close();
		return nCursor;
	}
	
	
	/**
	 * Non-archived bookings with a type 1, 2 or 3 ticket that still carries a calendar event and
	 * departs between bdate and edate inclusive. The two dates are bound as ? arguments and
	 * compared as text with depdate, which ArchiveData reads as unencrypted year-month-day text,
	 * so bdate and edate must use the same format.
	 */
	public Cursor selectWarningList(String bdate,String edate)
	{
			
		SQLiteDatabase db = this.getReadableDatabase();
		
		android.database.Cursor c = db.query(
				"pnrrecord p,ticketing t", 
				new String[]{"p.*","t.depdate","t.deptime"}, 
				"p.actiondate = t.actiondate and p.pnr = t.pnr and p.archive = '0' and " +
				"t.tickettype in('"+DataDesProcess.encryptData("1")+"','"+DataDesProcess.encryptData("2")+"','"+DataDesProcess.encryptData("3")+"') " +
				" and t.CalEventId != '0' and t.depdate between  ? and ?", 
				new String[]{bdate,edate}, 
				"p.pnr,p.actiondate", 
				null, 
				"t.depdate,t.deptime");
		
		Cursor nCursor=new Cursor();
		nCursor=toCoursor(c);		

		c.close();
		return nCursor;
	}
	
	
	/**
	 * Writes the fields as a new row, encrypting all of them except ActionDate, Pnr, ActionType,
	 * PaymentGateway, Archive, LastStatus and Split, several of which the queries here compare as
	 * plain text. Returns the new row id from SQLiteDatabase.insert, or -1 if the insert failed.
	 */
	public long insert()
	{
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("ActionDate", ActionDate);
		cv.put("Pnr", Pnr);
		cv.put("ActionType", ActionType);
		
		cv.put("PnrState", DataDesProcess.encryptData(PnrState));
		cv.put("RoundTrip", DataDesProcess.encryptData(RoundTrip));
		cv.put("TotalTicketPrice", DataDesProcess.encryptData(TotalTicketPrice));
		cv.put("PaymentGateway", PaymentGateway);
		cv.put("PaymentDateTime", DataDesProcess.encryptData(PaymentDateTime));
		cv.put("HoldLimit", DataDesProcess.encryptData(HoldLimit));
		cv.put("GetTicketDateTime", DataDesProcess.encryptData(GetTicketDateTime));
		cv.put("RefundDateTime", DataDesProcess.encryptData(RefundDateTime));
		cv.put("AllTicketId", DataDesProcess.encryptData(AllTicketId));
		cv.put("LastTicketDeptDateTime", DataDesProcess.encryptData(LastTicketDeptDateTime));
		cv.put("LastChangeDateTime", DataDesProcess.encryptData(LastChangeDateTime));
		cv.put("Archive", Archive);
		cv.put("TicketAmount", DataDesProcess.encryptData(TicketAmount));
		cv.put("ContactId", DataDesProcess.encryptData(ContactId));
		cv.put("ContactName", DataDesProcess.encryptData(ContactName));
		
		cv.put("ContactMobileNum", DataDesProcess.encryptData(ContactMobileNum));
		cv.put("ContactPhoneNum", DataDesProcess.encryptData(ContactPhoneNum));
		cv.put("ContactEmail", DataDesProcess.encryptData(ContactEmail));
		
		cv.put("BookingDateTime", DataDesProcess.encryptData(BookingDateTime));
		cv.put("TrainInterval", DataDesProcess.encryptData(TrainInterval));
		cv.put("LastStatus", LastStatus);
		
		cv.put("Split", Split);
		cv.put("PnrVersion", DataDesProcess.encryptData(PnrVersion));
		
		

		long row = db.insert(TableName, null, cv);

		return row;
	}
	
	/**
	 * Removes only the non-archived rows for this PNR, across all action dates; archived history
	 * rows stay.
	 */
	public void delete(String pnr)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		String where = "Pnr=? and Archive=?";
		String[] whereValue ={pnr,"0"};

		db.delete(TableName, where, whereValue);
	}
	
	/**
	 * Removes the row for one action date and PNR, whatever its Archive value.
	 */
	public void delete(String ActionDate,String pnr)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		String where = "ActionDate=? and Pnr=?";
		String[] whereValue ={ActionDate,pnr};

		db.delete(TableName, where, whereValue);
	}
	
	/**
	 * Overwrites every column except the two keys with the current field values as they stand. No
	 * encryption is applied, so the fields must already hold stored values, as they do right after
	 * load. ArchiveData relies on the load, change Archive, update sequence to keep the encrypted
	 * columns intact.
	 */
	public void update(String ActionDate,String Pnr)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		String where = "ActionDate=? and Pnr=?";	
		String[] whereValue ={ActionDate,Pnr};
		
		ContentValues cv = new ContentValues();
		cv.put("ActionType", ActionType);
		
		cv.put("PnrState", PnrState);
		cv.put("RoundTrip", RoundTrip);
		cv.put("TotalTicketPrice", TotalTicketPrice);
		
		cv.put("PaymentGateway", PaymentGateway);
		cv.put("PaymentDateTime", PaymentDateTime);
		cv.put("HoldLimit", HoldLimit);
		
		cv.put("GetTicketDateTime", GetTicketDateTime);
		cv.put("RefundDateTime", RefundDateTime);
		cv.put("AllTicketId", AllTicketId);
		cv.put("LastTicketDeptDateTime", LastTicketDeptDateTime);
		
		cv.put("LastChangeDateTime", LastChangeDateTime);
		cv.put("Archive", Archive);
		cv.put("TicketAmount", TicketAmount);
		cv.put("ContactId", ContactId);	
		cv.put("ContactName", ContactName);
		
		cv.put("ContactMobileNum", ContactMobileNum);
		cv.put("ContactPhoneNum", ContactPhoneNum);
		cv.put("ContactEmail", ContactEmail);
		
		cv.put("BookingDateTime", BookingDateTime);
		cv.put("TrainInterval", TrainInterval);
		cv.put("LastStatus", LastStatus);
		cv.put("Split", Split);
		cv.put("PnrVersion", PnrVersion);

		db.update(TableName, cv, where, whereValue);

	}
	

	/**
	 * Fills the fields from the row with this action date and PNR and keeps each value in its
	 * stored form, so encrypted columns such as PnrState stay encrypted. When no row matches,
	 * moveToPosition(0) fails and the first getString throws before any field is set; the
	 * exception is swallowed and false is returned with the fields unchanged. The cursor is closed
	 * in every case.
	 */
	public boolean load(String ActionDate, String Pnr)
	{
		boolean Result=false;
		SQLiteDatabase db = this.getReadableDatabase();
		
		android.database.Cursor c = null;
		try{
			
			c =
					db.query(TableName, null, "ActionDate=? and Pnr=?", new String[]{ActionDate,Pnr}, null, null, "ActionDate desc");
			

			c.moveToPosition(0);
			
			
			this.ActionDate = c.getString(0);
			this.Pnr = c.getString(1);
			this.ActionType = c.getString(2);			
			this.PnrState = c.getString(3);
			this.RoundTrip = c.getString(4);
			this.TotalTicketPrice = c.getString(5);			
			this.PaymentGateway = c.getString(6);
			this.PaymentDateTime = c.getString(7);
			this.HoldLimit = c.getString(8);
			this.GetTicketDateTime = c.getString(9);
			this.RefundDateTime = c.getString(10);
			this.AllTicketId = c.getString(11);
			this.LastTicketDeptDateTime = c.getString(12);
			this.LastChangeDateTime = c.getString(13);
			this.Archive = c.getString(14);
			this.TicketAmount  = c.getString(15);
			this.ContactId = c.getString(16);
			this.ContactName = c.getString(17);
			this.ContactMobileNum = c.getString(18);
			this.ContactPhoneNum = c.getString(19);
			this.ContactEmail = c.getString(20);
			this.BookingDateTime = c.getString(21);
			this.TrainInterval = c.getString(22);
			this.LastStatus = c.getString(23);
			this.Split = c.getString(24);
			this.PnrVersion = c.getString(25);
			
			Result=true;
		}catch(Exception ex){
		}finally{
			if(c!=null) c.close();
		}
		
		return Result;
		
	}
	
	
	/**
	 * Scans every non-archived row and archives the lapsed ones: it sets Archive to '1' through
	 * load and update, deletes the booking's calendar event or events, and resets the ticket's
	 * event id. For states 2, 4 and 6 the cutoff is departure plus 24 hours. For state 0 it is the
	 * same, unless HoldLimit holds a date, in which case that date sets the cutoff. Rows in other
	 * states are left alone, and so are rows with a RoundTrip other than '0' or '1' on the
	 * departure paths. It always returns true, and a parse error propagates out.
	 */
	public boolean ArchiveData(Context ctx,String Url){
		SQLiteDatabase db = this.getReadableDatabase();

		android.database.Cursor c =
				db.query(TableName, null, "Archive = '0'", null, null, null, null);
		
		
		String sActionDate="";
		String sPnr="";		
		String sPnrState="";
		String sRoundTrip="";
		String sHoldLimit="";
		String sTrainNo="";
		
		String sDEPDate="";
		String sDEPTime="";
		
		
		Calendar cal;
		
		for(int i=0;i<c.getCount();i++){
			
			c.moveToPosition(i);
			
			sActionDate= c.getString(0);
			sPnr= c.getString(1);
			// State and round-trip flag are stored encrypted, unlike ActionDate and Pnr, so they
			// are decrypted before the string tests below.
			sPnrState= DataDesProcess.decryptData(c.getString(3));
			sRoundTrip= DataDesProcess.decryptData(c.getString(4));
			
			//保留資料判別
			if(sPnrState.equals("2")||sPnrState.equals("4")||sPnrState.equals("6")){	
				//判別出發時間
				if(sRoundTrip.equals("0")){					

					// In the Ticketing row, columns 8 and 9 hold departure date and time as plain
					// year-month-day and hour:minute text, column 6 holds an encrypted train
					// number and column 31 the calendar event id. A one-way booking uses the first
					// row.
					android.database.Cursor cursorTicket =
							db.query("Ticketing",null,"ActionDate=? and Pnr=?", new String[]{sActionDate,sPnr}, null, null, "ActionDate desc");
					cursorTicket.moveToPosition(0);
					sDEPDate=cursorTicket.getString(8);
					sDEPTime=cursorTicket.getString(9);
					sTrainNo=DataDesProcess.decryptData(cursorTicket.getString(6));
					
					
					String sCalId=cursorTicket.getString(31);
					
					cal = Calendar.getInstance();
					
					// The current time becomes a 12-digit year, month, day, hour, minute number.
					// Padding each part to two digits keeps numeric order equal to time order:
					// unpadded, month 1 day 15 and month 11 day 5 would both give 115, while
					// padded they give 0115 and 1105.
					String sYear=Integer.toString(cal.get(Calendar.YEAR));
					String sMonth=Integer.toString(cal.get(Calendar.MONTH)+1);
					String sDay=Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
					String sHour=Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
					String sMin=Integer.toString(cal.get(Calendar.MINUTE));

			        if(sMonth.length()==1) sMonth="0"+sMonth;
			        if(sDay.length()==1) sDay="0"+sDay;
			        if(sHour.length()==1) sHour="0"+sHour;
			        if(sMin.length()==1) sMin="0"+sMin;
					
					cursorTicket.close();
					String sNowDate=sYear+sMonth+sDay+sHour+sMin;
					// Calendar months are zero-based, hence the -1. Seconds keep their current
					// value, which the minute-level comparison ignores.
					cal.set(Integer.parseInt(sDEPDate.split("-")[0]),
							Integer.parseInt(sDEPDate.split("-")[1])-1,
							Integer.parseInt(sDEPDate.split("-")[2]),
							Integer.parseInt(sDEPTime.split(":")[0]),
							Integer.parseInt(sDEPTime.split(":")[1]));

					// Adding 24 hours lets Calendar roll the day, month and year, so a departure
					// at 23:30 on the last day of a month gives a cutoff of 23:30 on the first day
					// of the next month.
					cal.add(Calendar.HOUR_OF_DAY, 24);
					
					sYear=Integer.toString(cal.get(Calendar.YEAR));
					sMonth=Integer.toString(cal.get(Calendar.MONTH)+1);
					sDay=Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
					sHour=Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
					sMin=Integer.toString(cal.get(Calendar.MINUTE));

			        if(sMonth.length()==1) sMonth="0"+sMonth;
			        if(sDay.length()==1) sDay="0"+sDay;
			        if(sHour.length()==1) sHour="0"+sHour;
			        if(sMin.length()==1) sMin="0"+sMin;
					
					String sAddDate=sYear+sMonth+sDay+sHour+sMin;
					
					// archive once now is later than departure + 24 hours
					if(Long.parseLong(sNowDate)>Long.parseLong(sAddDate)){
						
						// load overwrites any values a caller left in this instance's fields, and
						// Archive is the only field changed before writing back.
						load(sActionDate,sPnr);
						Archive="1";
						update(sActionDate,sPnr);
						
						//刪除行事曆
						DeleteCal(ctx,Url,sActionDate,sPnr,sTrainNo,sCalId);
						
					}					
					
				
				}else if(sRoundTrip.equals("1")) {	

					android.database.Cursor cursorTicket =
							db.query("Ticketing",null,"ActionDate=? and Pnr=?", new String[]{sActionDate,sPnr}, null, null, "ActionDate desc");
					
					String sGoTrainNo="";
					String sGoCalId="";
					String sComeTrainNo="";
					String sComeCalId="";							
					
					// Ticket rows whose decrypted column 16 is '3' are treated as the return leg
					// and all others as outbound; if several rows fall in one group, the last one
					// read wins.
					for(int j=0;j<cursorTicket.getCount();j++){							
						
						cursorTicket.moveToPosition(j);
						
						if(DataDesProcess.decryptData(cursorTicket.getString(16)).equals("3")){
							
							sComeTrainNo=DataDesProcess.decryptData(cursorTicket.getString(6));
							sComeCalId=cursorTicket.getString(31);
							
						}else{
							
							sGoTrainNo=DataDesProcess.decryptData(cursorTicket.getString(6));
							sGoCalId=cursorTicket.getString(31);
							
						}
							
					}
					
					
					// Moves forward until the first return-leg row and stops there, so the
					// departure read below belongs to the return leg; if there is no such row, the
					// cursor stays on the last row.
					boolean isRun=true;
					for(int j=0;j<cursorTicket.getCount();j++){
						if(isRun){
							cursorTicket.moveToPosition(j);
							if(DataDesProcess.decryptData(cursorTicket.getString(16)).equals("3")){
								isRun=false;
							}
						}							
					}
					
					sDEPDate=cursorTicket.getString(8);
					sDEPTime=cursorTicket.getString(9);
					
					cal = Calendar.getInstance();
					
					String sYear=Integer.toString(cal.get(Calendar.YEAR));
					String sMonth=Integer.toString(cal.get(Calendar.MONTH)+1);
					String sDay=Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
					String sHour=Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
					String sMin=Integer.toString(cal.get(Calendar.MINUTE));

			        if(sMonth.length()==1) sMonth="0"+sMonth;
			        if(sDay.length()==1) sDay="0"+sDay;
			        if(sHour.length()==1) sHour="0"+sHour;
			        if(sMin.length()==1) sMin="0"+sMin;
					
					String sNowDate=sYear+sMonth+sDay+sHour+sMin;
					cal.set(Integer.parseInt(sDEPDate.split("-")[0]),
							Integer.parseInt(sDEPDate.split("-")[1])-1,
							Integer.parseInt(sDEPDate.split("-")[2]),
							Integer.parseInt(sDEPTime.split(":")[0]),
							Integer.parseInt(sDEPTime.split(":")[1]));

					cal.add(Calendar.HOUR_OF_DAY, 24);
					
					sYear=Integer.toString(cal.get(Calendar.YEAR));
					sMonth=Integer.toString(cal.get(Calendar.MONTH)+1);
					sDay=Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
					sHour=Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
					sMin=Integer.toString(cal.get(Calendar.MINUTE));

			        if(sMonth.length()==1) sMonth="0"+sMonth;
			        if(sDay.length()==1) sDay="0"+sDay;
			        if(sHour.length()==1) sHour="0"+sHour;
			        if(sMin.length()==1) sMin="0"+sMin;
					
					String sAddDate=sYear+sMonth+sDay+sHour+sMin;
					
					// archive once now is later than departure + 24 hours
					cursorTicket.close();
					if(Long.parseLong(sNowDate)>Long.parseLong(sAddDate)){
						load(sActionDate,sPnr);
						Archive="1";
						update(sActionDate,sPnr);
						
						// The eight-argument overload removes both the outbound and the return
						// event and resets both tickets.
						DeleteCal(ctx,Url,sActionDate,sPnr,sGoTrainNo,sGoCalId,sComeTrainNo,sComeCalId);
						
					}
						
						
				
				}
				
			}
			//尚未付款
			else if(sPnrState.equals("0")){
				// HoldLimit is read only for unpaid bookings.
				sHoldLimit= DataDesProcess.decryptData(c.getString(8));
				cal = Calendar.getInstance();
				
				String sYear=Integer.toString(cal.get(Calendar.YEAR));
				String sMonth=Integer.toString(cal.get(Calendar.MONTH)+1);
				String sDay=Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
				String sHour=Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
				String sMin=Integer.toString(cal.get(Calendar.MINUTE));

		        if(sMonth.length()==1) sMonth="0"+sMonth;
		        if(sDay.length()==1) sDay="0"+sDay;
		        if(sHour.length()==1) sHour="0"+sHour;
		        if(sMin.length()==1) sMin="0"+sMin;
				
				String sNowDate=sYear+sMonth+sDay+sHour+sMin;
				
				// The values '30' and '-', or any value whose first four characters are not
				// numeric, send the row to the departure-based cutoff; otherwise HoldLimit is
				// parsed as a date. '30' and '-' are tested first, so substring(0, 4) is never
				// reached for them.
				if(sHoldLimit.equals("30")||sHoldLimit.equals("-")||(!FieldRegular.isNum(sHoldLimit.substring(0, 4)))){

					if(sRoundTrip.equals("0")){
						
						android.database.Cursor cursorTicket =
								db.query("Ticketing",null,"ActionDate=? and Pnr=?", new String[]{sActionDate,sPnr}, null, null, "ActionDate desc");
						
						
						cursorTicket.moveToPosition(0);
						sDEPDate=cursorTicket.getString(8);
						sDEPTime=cursorTicket.getString(9);
						sTrainNo=DataDesProcess.decryptData(cursorTicket.getString(6));
						String sCalId=cursorTicket.getString(31);
						cursorTicket.close();
						
						cal.set(Integer.parseInt(sDEPDate.split("-")[0]),
								Integer.parseInt(sDEPDate.split("-")[1])-1,
								Integer.parseInt(sDEPDate.split("-")[2]),
								Integer.parseInt(sDEPTime.split(":")[0]),
								Integer.parseInt(sDEPTime.split(":")[1]));
						
						cal.add(Calendar.HOUR_OF_DAY, 24);
						
						sYear=Integer.toString(cal.get(Calendar.YEAR));
						sMonth=Integer.toString(cal.get(Calendar.MONTH)+1);
						sDay=Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
						sHour=Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
						sMin=Integer.toString(cal.get(Calendar.MINUTE));

				        if(sMonth.length()==1) sMonth="0"+sMonth;
				        if(sDay.length()==1) sDay="0"+sDay;
				        if(sHour.length()==1) sHour="0"+sHour;
				        if(sMin.length()==1) sMin="0"+sMin;
						
				        String sAddDate=sYear+sMonth+sDay+sHour+sMin;
				        
						// archive once now is later than departure + 24 hours
						if(Long.parseLong(sNowDate)>Long.parseLong(sAddDate)){
							
							load(sActionDate,sPnr);
							Archive="1";
							update(sActionDate,sPnr);
							
							DeleteCal(ctx,Url,sActionDate,sPnr,sTrainNo,sCalId);
							
						}
						
						
					}else if(sRoundTrip.equals("1")){

						android.database.Cursor cursorTicket =
								db.query("Ticketing",null,"ActionDate=? and Pnr=?", new String[]{sActionDate,sPnr}, null, null, "ActionDate desc");
						
						
						// For unpaid round trips the row used is the first whose decrypted column
						// 16 is '2', or the last row if there is none, and only that ticket's
						// event is deleted.
						boolean isRun=true;
						for(int j=0;j<cursorTicket.getCount();j++){
							if(isRun){
								cursorTicket.moveToPosition(j);
								if(DataDesProcess.decryptData(cursorTicket.getString(16)).equals("2")){
									isRun=false;
								}
							}							
						}
						
						sDEPDate=cursorTicket.getString(8);
						sDEPTime=cursorTicket.getString(9);
						sTrainNo=DataDesProcess.decryptData(cursorTicket.getString(6));
						String sCalId=cursorTicket.getString(31);
						cursorTicket.close();
						
						cal.set(Integer.parseInt(sDEPDate.split("-")[0]),
								Integer.parseInt(sDEPDate.split("-")[1])-1,
								Integer.parseInt(sDEPDate.split("-")[2]),
								Integer.parseInt(sDEPTime.split(":")[0]),
								Integer.parseInt(sDEPTime.split(":")[1]));

						cal.add(Calendar.HOUR_OF_DAY, 24);
						
						sYear=Integer.toString(cal.get(Calendar.YEAR));
						sMonth=Integer.toString(cal.get(Calendar.MONTH)+1);
						sDay=Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
						sHour=Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
						sMin=Integer.toString(cal.get(Calendar.MINUTE));

				        if(sMonth.length()==1) sMonth="0"+sMonth;
				        if(sDay.length()==1) sDay="0"+sDay;
				        if(sHour.length()==1) sHour="0"+sHour;
				        if(sMin.length()==1) sMin="0"+sMin;
						
				        String sAddDate=sYear+sMonth+sDay+sHour+sMin;
						
						// archive once now is later than departure + 24 hours
						if(Long.parseLong(sNowDate)>Long.parseLong(sAddDate)){
							
							load(sActionDate,sPnr);
							Archive="1";
							update(sActionDate,sPnr);
							
							DeleteCal(ctx,Url,sActionDate,sPnr,sTrainNo,sCalId);
							
						}
						
							
					}					
					
					
				}else{					
					
					// hold limit is a date: archive once now is later than that date + 24 hours
					cal.set(Integer.parseInt(sHoldLimit.split("-")[0]),
							Integer.parseInt(sHoldLimit.split("-")[1])-1,
							Integer.parseInt(sHoldLimit.split("-")[2]));
					
					// The three-argument set leaves hour and minute at the current time, so the
					// cutoff is the hold date plus one day at today's clock time. Since now shares
					// that clock time, the test passes only once today is at least two days after
					// the hold date: a hold date D is archived on D+2, not on D+1.
					cal.add(Calendar.HOUR_OF_DAY, 24);
					
					sYear=Integer.toString(cal.get(Calendar.YEAR));
					sMonth=Integer.toString(cal.get(Calendar.MONTH)+1);
					sDay=Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
					sHour=Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
					sMin=Integer.toString(cal.get(Calendar.MINUTE));

			        if(sMonth.length()==1) sMonth="0"+sMonth;
			        if(sDay.length()==1) sDay="0"+sDay;
			        if(sHour.length()==1) sHour="0"+sHour;
			        if(sMin.length()==1) sMin="0"+sMin;
					
					String sAddDate=sYear+sMonth+sDay+sHour+sMin;
					
					if(Long.parseLong(sNowDate)>Long.parseLong(sAddDate)){

						android.database.Cursor cursorTicket =
								db.query("Ticketing",null,"ActionDate=? and Pnr=?", new String[]{sActionDate,sPnr}, null, null, "ActionDate desc");
						
						// Stops at the first row whose column 16 is not '3', so an outbound ticket
						// is picked when one exists; only that one event is deleted, even for a
						// round trip.
						boolean isRun=true;
						for(int j=0;j<cursorTicket.getCount();j++){
							if(isRun){
								cursorTicket.moveToPosition(j);
								if(!DataDesProcess.decryptData(cursorTicket.getString(16)).equals("3")){
									isRun=false;
								}
							}							
						}
						
						sTrainNo=DataDesProcess.decryptData(cursorTicket.getString(6));
						String sCalId=cursorTicket.getString(31);
						cursorTicket.close();
						
						load(sActionDate,sPnr);
						Archive="1";
						update(sActionDate,sPnr);
						
						DeleteCal(ctx,Url,sActionDate,sPnr,sTrainNo,sCalId);
						
					}
					
					
				}
				
			}
	        
	        
			
		}
		
		

		// Returns true whatever happened, so callers cannot tell from the result whether any row
		// was archived.
		c.close();
		return true;
	}
	
	

	
	/**
	 * Deletes one calendar event, using the id parsed from its stored text, then resets the
	 * matching ticket so the Warning queries, which test CalEventId against '0', no longer see an
	 * event. A non-numeric CalId throws NumberFormatException before anything changes.
	 */
	protected void DeleteCal(Context ctx,String Url, String ActionDate,String Pnr,String TrainNo,String CalId){
				
		CalendarEvent.DeleteCalendarEvent(ctx,Url,Integer.parseInt(CalId));
		UpTicketCalID(ctx,ActionDate,Pnr,TrainNo);
		
	}
	

	/**
	 * Clears the outbound leg first, then the return leg; if the return id fails to parse, the
	 * outbound leg has already been cleared.
	 */
	protected void DeleteCal(Context ctx,String Url, String ActionDate,String Pnr,String GoTrainNo,String GoCalId,
			String ComeTrainNo,String ComeCalId){
		
		//去程
		CalendarEvent.DeleteCalendarEvent(ctx,Url,Integer.parseInt(GoCalId));
		UpTicketCalID(ctx,ActionDate,Pnr,GoTrainNo);
		//回程
		CalendarEvent.DeleteCalendarEvent(ctx,Url,Integer.parseInt(ComeCalId));
		UpTicketCalID(ctx,ActionDate,Pnr,ComeTrainNo);
		
	}
	
	
	/**
	 * Loads the Ticketing row identified by action date, PNR and train number and, if
	 * loadbyTrainNo finds it, writes CalEventId and CalEventMins back as '0'. A missing row is
	 * skipped without notice, true is returned either way, and tbTicketing.close() is called in
	 * both cases.
	 */
	private boolean UpTicketCalID(Context ctx,String ActionDate,String Pnr,String TrainNo){
		

		Ticketing tbTicketing=new Ticketing(ctx);

		if(tbTicketing.loadbyTrainNo(ActionDate,Pnr,TrainNo)){
			tbTicketing.CalEventId="0";
			tbTicketing.CalEventMins="0";
			tbTicketing.update(ActionDate,Pnr,TrainNo);
		}
		
		tbTicketing.close();
		
		return true;
	}
	
	
}
