/*
 * Maps rows of the Ticketing table to and from this object: the public fields hold one row, insert
 * writes them, the load methods fill them from the first matching row, and the select overloads
 * copy every matching row into the package's own Cursor through toCoursor. 24 of the 37 columns
 * pass through DataDesProcess.encryptData when written and decryptData when read back by select;
 * the other 13 are stored as given. The index constants tie each field to a column position, so
 * the table's column order must follow them. update and updates write back only a few fields, so
 * those fields must be set before calling.
 */
package com.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.util.DataDesProcess;

public class Ticketing extends Database{
	/**
	 * Table named in every query, insert, update and delete below.
	 */
	private String TableName = "Ticketing";

	/**
	 * One field per column, each kept as a String; insert reads them all, and a successful load
	 * overwrites them all.
	 */
	public String ActionDate;
	public String Pnr;
	public String TicketId;
	public String TicketDateTime;
	public String TicketNum;
	public String TicketCode;
	public String TrainNo;
	public String DEPStation;
	public String DEPDate;
	public String DEPTime;
	public String ArrivalStation;
	public String ArrivalDate;
	public String ArrivalTime;
	public String ReserveFlag;
	public String OffpeakFlag;
	public String Profile;
	public String TicketType;
	public String SeatClass;
	public String SeatInfo;
	public String TransAmount;
	public String PaymentType;
	public String EndValidDate;
	public String ReserveChannel;
	public String RefundFee;
	public String CustomerId;
	public String CustomerName;
	public String CustomerMobileNum;
	public String CustomerPhoneNum;  
	public String UDID;
	public String CreditCardPromoted;
	public String Modified;
	public String CalEventId;
	public String CalEventMins;
	public String BookingCityCode;
	public String SplitState;
	public String MemberId;
	public String PromotionCode;
	
	/**
	 * Zero-based column positions in a full-width row, 0 through 36; toCoursor sizes its row array
	 * as 37 to hold every one of them.
	 */
	public final static int ActionDateIndex = 0;
	public final static int PnrIndex = 1;
	public final static int TicketIdIndex =2;
	public final static int TicketDateTimeIndex =3;
	public final static int TicketNumIndex =4;
	public final static int TicketCodeIndex =5;
	public final static int TrainNoIndex =6;
	public final static int DEPStationIndex =7;
	public final static int DEPDateIndex =8;
	public final static int DEPTimeIndex =9;
	public final static int ArrivalStationIndex =10;
	public final static int ArrivalDateIndex =11;
	public final static int ArrivalTimeIndex =12;
	public final static int ReserveFlagIndex =13;
	public final static int OffpeakFlagIndex =14;
	public final static int ProfileIndex =15;
	public final static int TicketTypeIndex =16;
	public final static int SeatClassIndex =17;
	public final static int SeatInfoIndex =18;
	public final static int TransAmountIndex =19;
	public final static int PaymentTypeIndex =20;
	public final static int EndValidDateIndex =21;
	public final static int ReserveChannelIndex =22;
	public final static int RefundFeeIndex =23;
	public final static int CustomerIdIndex =24;
	public final static int CustomerNameIndex =25;
	public final static int CustomerMobileNumIndex =26;
	public final static int CustomerPhoneNumIndex =27;
	public final static int UDIDIndex =28;
	public final static int CreditCardPromotedIndex =29;
	public final static int ModifiedIndex =30;
	public final static int CalEventIdIndex =31;
	public final static int CalEventMinsIndex =32;
	public final static int BookingCityCodeIndex =33;
	public final static int SplitStateIndex =34;
	public final static int MemberIdIndex = 35;
	public final static int PromotionCodeIndex = 36;
	
	public Ticketing(Context context) {
		super(context);
	}
		
	/**
	 * Copies every row of an Android cursor into a new Cursor, decrypting the same 24 columns that
	 * insert encrypts. It reads by fixed position, so the cursor must carry all 37 columns in
	 * table order; with fewer columns a getString past the end throws. The source cursor is not
	 * closed here; each select closes it after this returns.
	 */
	private Cursor toCoursor(android.database.Cursor tempdata)
	{
		Cursor tempCursor =new Cursor();

		// Walks by absolute position rather than moveToNext, so the loop does not depend on where
		// the cursor was left; an empty result gives an empty Cursor.
		for(int i =0;i<tempdata.getCount();i++)
		{
			tempdata.moveToPosition(i);
			// A fresh array per row, since insertData receives the array itself and reusing one
			// would let later rows overwrite earlier ones.
			String[]tempData=new String[37];
			tempData[ActionDateIndex] = tempdata.getString(ActionDateIndex); 
			tempData[PnrIndex] = tempdata.getString(PnrIndex); 
			tempData[TicketIdIndex] = tempdata.getString(TicketIdIndex); 
			// Encrypted columns are decrypted here so that callers of select get readable values;
			// plain columns such as ActionDate, Pnr and TicketNum are copied unchanged.
			tempData[TicketDateTimeIndex] = DataDesProcess.decryptData(tempdata.getString(TicketDateTimeIndex));
			tempData[TicketNumIndex] = tempdata.getString(TicketNumIndex);
			tempData[TicketCodeIndex] = DataDesProcess.decryptData(tempdata.getString(TicketCodeIndex));
			tempData[TrainNoIndex] = DataDesProcess.decryptData(tempdata.getString(TrainNoIndex));
			tempData[DEPStationIndex] = DataDesProcess.decryptData(tempdata.getString(DEPStationIndex));
			tempData[DEPDateIndex] = tempdata.getString(DEPDateIndex);
			tempData[DEPTimeIndex] = tempdata.getString(DEPTimeIndex);
			tempData[ArrivalStationIndex] = DataDesProcess.decryptData(tempdata.getString(ArrivalStationIndex));
			tempData[ArrivalDateIndex] = DataDesProcess.decryptData(tempdata.getString(ArrivalDateIndex));
			tempData[ArrivalTimeIndex] = DataDesProcess.decryptData(tempdata.getString(ArrivalTimeIndex));
			tempData[ReserveFlagIndex] = tempdata.getString(ReserveFlagIndex);
			tempData[OffpeakFlagIndex] = DataDesProcess.decryptData(tempdata.getString(OffpeakFlagIndex));
			tempData[ProfileIndex] = DataDesProcess.decryptData(tempdata.getString(ProfileIndex));
			tempData[TicketTypeIndex] = DataDesProcess.decryptData(tempdata.getString(TicketTypeIndex));
			tempData[SeatClassIndex] = DataDesProcess.decryptData(tempdata.getString(SeatClassIndex));
			tempData[SeatInfoIndex] = DataDesProcess.decryptData(tempdata.getString(SeatInfoIndex));
			tempData[TransAmountIndex] = DataDesProcess.decryptData(tempdata.getString(TransAmountIndex));
			tempData[PaymentTypeIndex] = tempdata.getString(PaymentTypeIndex);
			tempData[EndValidDateIndex] = DataDesProcess.decryptData(tempdata.getString(EndValidDateIndex));
			tempData[ReserveChannelIndex] = DataDesProcess.decryptData(tempdata.getString(ReserveChannelIndex));
			tempData[RefundFeeIndex] = DataDesProcess.decryptData(tempdata.getString(RefundFeeIndex));
			tempData[CustomerIdIndex] = DataDesProcess.decryptData(tempdata.getString(CustomerIdIndex));
			tempData[CustomerNameIndex] = DataDesProcess.decryptData(tempdata.getString(CustomerNameIndex));
			tempData[CustomerMobileNumIndex] = DataDesProcess.decryptData(tempdata.getString(CustomerMobileNumIndex));
			tempData[CustomerPhoneNumIndex] = DataDesProcess.decryptData(tempdata.getString(CustomerPhoneNumIndex));
			tempData[UDIDIndex] = DataDesProcess.decryptData(tempdata.getString(UDIDIndex));
			tempData[CreditCardPromotedIndex] = DataDesProcess.decryptData(tempdata.getString(CreditCardPromotedIndex));
			tempData[ModifiedIndex] = DataDesProcess.decryptData(tempdata.getString(ModifiedIndex));
			tempData[CalEventIdIndex] = tempdata.getString(CalEventIdIndex);
			tempData[CalEventMinsIndex] = tempdata.getString(CalEventMinsIndex);
			tempData[BookingCityCodeIndex] = DataDesProcess.decryptData(tempdata.getString(BookingCityCodeIndex));
			tempData[SplitStateIndex] = tempdata.getString(SplitStateIndex);
			tempData[MemberIdIndex] = tempdata.getString(MemberIdIndex);
			tempData[PromotionCodeIndex] = tempdata.getString(PromotionCodeIndex);
			// Row i of the Android cursor is stored at index i, so row order follows the query's
			// ORDER BY.
			tempCursor.insertData(i, tempData);
		}
		return tempCursor;
	}
	
	/**
	 * Columns, Where and Order go straight to SQLiteDatabase.query as projection, selection and
	 * ORDER BY; with no selection arguments, Where must be complete SQL text. Because toCoursor
	 * reads fixed positions, a projection narrower than the full row breaks the copy.
	 */
	public Cursor select(String[]Columms,String Where,String Order)
	{
		SQLiteDatabase db = this.getReadableDatabase(); 
		android.database.Cursor tempdata=db.query(TableName, Columms, Where, null, null, null, Order);	
		Cursor tempCursor =new Cursor();
		tempCursor = toCoursor(tempdata);
		// The Android cursor is closed once its rows have been copied, so the returned Cursor
		// holds no open database resource.
		tempdata.close();
		return tempCursor;
	}
	
	/**
	 * Same as the three-argument select with every column, which is what toCoursor expects.
	 */
	public Cursor select(String Where,String Order)
	{
		SQLiteDatabase db = this.getReadableDatabase(); 
		android.database.Cursor tempdata=db.query(TableName, null, Where, null, null, null, Order);	
		Cursor tempCursor =new Cursor();
		tempCursor = toCoursor(tempdata);
		tempdata.close();
		return tempCursor;
	}
	
	/**
	 * All columns, rows matching Where, in whatever order SQLite returns them.
	 */
	public Cursor select(String Where)
	{
		SQLiteDatabase db = this.getReadableDatabase(); 
		android.database.Cursor tempdata=db.query(TableName, null, Where, null, null, null, null);
		Cursor tempCursor =new Cursor();
		tempCursor = toCoursor(tempdata);
		tempdata.close();
		return tempCursor;
	}
	
	/**
	 * Whole table, all columns, no ordering.
	 */
	public Cursor select()
	{
		SQLiteDatabase db = this.getReadableDatabase(); 
		android.database.Cursor tempdata=db.query(TableName, null, null, null, null, null, null);	
		Cursor tempCursor =new Cursor();
		tempCursor = toCoursor(tempdata);
		tempdata.close();
		return tempCursor;
	}
	
	/**
	 * Writes the current field values as one new row and returns SQLiteDatabase.insert's result,
	 * which is the new row id or -1 on failure. Encrypted and plain columns here must match the
	 * split in toCoursor, or select would decrypt values that were never encrypted.
	 */
	public long insert()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();		 
		cv.put("ActionDate", ActionDate);
		cv.put("Pnr", Pnr);
		cv.put("TicketId", TicketId);
		// TicketDateTime is the first of the encrypted columns; adding a column here means adding
		// the matching decryptData call in toCoursor and an index constant.
		cv.put("TicketDateTime", DataDesProcess.encryptData(TicketDateTime));
		cv.put("TicketNum", TicketNum);
		cv.put("TicketCode", DataDesProcess.encryptData(TicketCode));
		cv.put("TrainNo", DataDesProcess.encryptData(TrainNo));
		cv.put("DEPStation", DataDesProcess.encryptData(DEPStation));
		cv.put("DEPDate", DEPDate);
		cv.put("DEPTime", DEPTime);
		cv.put("ArrivalStation", DataDesProcess.encryptData(ArrivalStation));
		cv.put("ArrivalDate", DataDesProcess.encryptData(ArrivalDate));
		cv.put("ArrivalTime", DataDesProcess.encryptData(ArrivalTime));
		cv.put("ReserveFlag", ReserveFlag);
		cv.put("OffpeakFlag", DataDesProcess.encryptData(OffpeakFlag));
		cv.put("Profile", DataDesProcess.encryptData(Profile));
		cv.put("TicketType", DataDesProcess.encryptData(TicketType));
		cv.put("SeatClass", DataDesProcess.encryptData(SeatClass));
		cv.put("SeatInfo", DataDesProcess.encryptData(SeatInfo));
		cv.put("TransAmount", DataDesProcess.encryptData(TransAmount));
		cv.put("PaymentType", PaymentType);
		cv.put("EndValidDate", DataDesProcess.encryptData(EndValidDate));
		cv.put("ReserveChannel", DataDesProcess.encryptData(ReserveChannel));
		cv.put("RefundFee", DataDesProcess.encryptData(RefundFee));
		cv.put("CustomerId", DataDesProcess.encryptData(CustomerId));
		cv.put("CustomerName", DataDesProcess.encryptData(CustomerName));
		cv.put("CustomerMobileNum", DataDesProcess.encryptData(CustomerMobileNum));
		cv.put("CustomerPhoneNum", DataDesProcess.encryptData(CustomerPhoneNum));
		cv.put("UDID", DataDesProcess.encryptData(UDID));
		cv.put("CreditCardPromoted",DataDesProcess.encryptData(CreditCardPromoted));
		cv.put("Modified",DataDesProcess.encryptData(Modified));
		cv.put("CalEventId",CalEventId);
		cv.put("CalEventMins",CalEventMins);
		cv.put("BookingCityCode",DataDesProcess.encryptData(BookingCityCode));
		cv.put("SplitState",SplitState);
		cv.put("MemberId",MemberId);
		cv.put("PromotionCode", PromotionCode);
		// No key check is done here, so calling insert twice with the same fields writes two rows
		// unless the table's own schema rejects the second.
		long row = db.insert(TableName, null, cv);
		return row;
	}
	
	/**
	 * Removes every row with this Pnr, whatever its ActionDate or TicketId; the matched value is
	 * compared as stored, which works because Pnr is a plain column.
	 */
	public void delete(String Pnr)
	{
		SQLiteDatabase db = this.getWritableDatabase(); 
		String where = "Pnr=?"; 
		String[] whereValue ={ Pnr }; 
		db.delete(TableName, where, whereValue);
	}
	
	/**
	 * Narrower than the Pnr-only delete: both ActionDate and Pnr must match.
	 */
	public void delete(String ActionDate,String Pnr)
	{
		SQLiteDatabase db = this.getWritableDatabase(); 
		String where = "ActionDate=? and Pnr=?"; 
		String[] whereValue ={ ActionDate,Pnr }; 
		db.delete(TableName, where, whereValue);
	}
	
	/**
	 * Narrowest delete: all three plain columns must match, so usually one ticket's rows.
	 */
	public void delete(String ActionDate,String Pnr,String TicketId)
	{
		SQLiteDatabase db = this.getWritableDatabase(); 
		String where = "ActionDate=? and Pnr=? and TicketId=?"; 
		String[] whereValue ={ ActionDate,Pnr,TicketId }; 
		db.delete(TableName, where, whereValue);
	}
	
	/**
	 * Writes only the CalEventId and CalEventMins fields to rows matching the keys; those two
	 * fields must be set first, and every other field is ignored.
	 */
	public void update(String ActionDate, String Pnr, String TrainNo) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "ActionDate=? and Pnr=? and TrainNo=?";
		// TrainNo is stored encrypted, so the argument is encrypted before comparison; the match
		// succeeds only because encryptData gives the same output for the same input.
		String[] whereValue = { ActionDate, Pnr,DataDesProcess.encryptData(TrainNo) };
		ContentValues cv = new ContentValues();
		cv.put("CalEventId", CalEventId);
		cv.put("CalEventMins", CalEventMins);
		db.update(TableName, cv, where, whereValue);
	}
	
	/**
	 * Writes only the SplitState field to rows matching ActionDate, Pnr and TicketNum, all plain
	 * columns compared as given.
	 */
	public void updates(String ActionDate, String Pnr, String TicketNum) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "ActionDate=? and Pnr=? and TicketNum=?";
		String[] whereValue = {ActionDate,Pnr,TicketNum};
		ContentValues cv = new ContentValues();
		cv.put("SplitState", SplitState);
		db.update(TableName, cv, where, whereValue);
	}
	
	/**
	 * Fills every field from the first row matching ActionDate, Pnr and TicketNum and returns
	 * true; returns false if the query finds nothing or anything throws. Values are copied as
	 * stored, so encrypted columns keep their stored form, unlike select.
	 */
	public boolean load(String  ActionDate,String Pnr,String TicketNum,String TicketId)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		boolean result =false;
		android.database.Cursor tempCursor=null;
		try
		{
			// The ORDER BY picks which row counts as first when several rows match.
			tempCursor=db.query(TableName, null, "ActionDate=? and Pnr=? and TicketNum=?", new String[]{ ActionDate, Pnr, TicketNum }, null, null, "ActionDate desc");
			// On an empty result this move fails and the first getString below throws, so the
			// catch returns false before any field has been changed.
			tempCursor.moveToPosition(0);
			// Reads by index, so the full-width row from the null projection must follow the index
			// constants.
			this.ActionDate = tempCursor.getString(ActionDateIndex);
			this.Pnr = tempCursor.getString(PnrIndex);
			this.TicketId = tempCursor.getString(TicketIdIndex);
			this.TicketDateTime =tempCursor.getString(TicketDateTimeIndex);
			this.TicketNum = tempCursor.getString(TicketNumIndex);
			this.TicketCode = tempCursor.getString(TicketCodeIndex);
			this.TrainNo = tempCursor.getString(TrainNoIndex);
			this.DEPStation = tempCursor.getString(DEPStationIndex);
			this.DEPDate = tempCursor.getString(DEPDateIndex);
			this.DEPTime = tempCursor.getString(DEPTimeIndex);
			this.ArrivalStation = tempCursor.getString(ArrivalStationIndex);
			this.ArrivalDate = tempCursor.getString(ArrivalDateIndex);
			this.ArrivalTime = tempCursor.getString(ArrivalTimeIndex);
			this.ReserveFlag = tempCursor.getString(ReserveFlagIndex);
			this.OffpeakFlag = tempCursor.getString(OffpeakFlagIndex);
			this.Profile = tempCursor.getString(ProfileIndex);
			this.TicketType = tempCursor.getString(TicketTypeIndex);
			this.SeatClass = tempCursor.getString(SeatClassIndex);
			this.SeatInfo = tempCursor.getString(SeatInfoIndex);
			this.TransAmount = tempCursor.getString(TransAmountIndex);
			this.PaymentType = tempCursor.getString(PaymentTypeIndex);
			this.EndValidDate = tempCursor.getString(EndValidDateIndex);
			this.ReserveChannel = tempCursor.getString(ReserveChannelIndex);
			this.RefundFee = tempCursor.getString(RefundFeeIndex);
			this.CustomerId = tempCursor.getString(CustomerIdIndex);
			this.CustomerName = tempCursor.getString(CustomerNameIndex);
			this.CustomerMobileNum = tempCursor.getString(CustomerMobileNumIndex);
			this.CustomerPhoneNum = tempCursor.getString(CustomerPhoneNumIndex);
			this.UDID = tempCursor.getString(UDIDIndex);
			this.CreditCardPromoted = tempCursor.getString(CreditCardPromotedIndex);
			this.Modified = tempCursor.getString(ModifiedIndex);
			this.CalEventId = tempCursor.getString(CalEventIdIndex);
			this.CalEventMins = tempCursor.getString(CalEventMinsIndex);
			this.BookingCityCode = tempCursor.getString(BookingCityCodeIndex);
			this.SplitState = tempCursor.getString(SplitStateIndex);
			this.MemberId = tempCursor.getString(MemberIdIndex);
			this.PromotionCode = tempCursor.getString(PromotionCodeIndex);
			// Reached only after all 37 fields are assigned; a failure midway leaves earlier
			// fields overwritten while returning false.
			result =true;
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			// Closed on both the success and failure paths so the cursor is released even when the
			// catch swallows an exception.
			if(tempCursor!=null)
				tempCursor.close();
		}
		return result;
	}
	
	/**
	 * Same as the four-argument load but keyed on TicketId instead of TicketNum; empty results and
	 * errors return false, and values keep their stored form.
	 */
	public boolean load(String ActionDate,String Pnr,String TicketId)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		boolean result =false;
		android.database.Cursor tempCursor=null;
		try
		{
			// All three keys are plain columns, so the arguments are compared as given.
			tempCursor=db.query(TableName, null, "ActionDate=? and Pnr=? and TicketId=?", new String[]{ ActionDate, Pnr, TicketId }, null, null, "ActionDate desc");
			tempCursor.moveToPosition(0);
			this.ActionDate = tempCursor.getString(ActionDateIndex);
			this.Pnr = tempCursor.getString(PnrIndex);
			this.TicketId = tempCursor.getString(TicketIdIndex);
			this.TicketDateTime =tempCursor.getString(TicketDateTimeIndex);
			this.TicketNum = tempCursor.getString(TicketNumIndex);
			this.TicketCode = tempCursor.getString(TicketCodeIndex);
			this.TrainNo = tempCursor.getString(TrainNoIndex);
			this.DEPStation = tempCursor.getString(DEPStationIndex);
			this.DEPDate = tempCursor.getString(DEPDateIndex);
			this.DEPTime = tempCursor.getString(DEPTimeIndex);
			this.ArrivalStation = tempCursor.getString(ArrivalStationIndex);
			this.ArrivalDate = tempCursor.getString(ArrivalDateIndex);
			this.ArrivalTime = tempCursor.getString(ArrivalTimeIndex);
			this.ReserveFlag = tempCursor.getString(ReserveFlagIndex);
			this.OffpeakFlag = tempCursor.getString(OffpeakFlagIndex);
			this.Profile = tempCursor.getString(ProfileIndex);
			this.TicketType = tempCursor.getString(TicketTypeIndex);
			this.SeatClass = tempCursor.getString(SeatClassIndex);
			this.SeatInfo = tempCursor.getString(SeatInfoIndex);
			this.TransAmount = tempCursor.getString(TransAmountIndex);
			this.PaymentType = tempCursor.getString(PaymentTypeIndex);
			this.EndValidDate = tempCursor.getString(EndValidDateIndex);
			this.ReserveChannel = tempCursor.getString(ReserveChannelIndex);
			this.RefundFee = tempCursor.getString(RefundFeeIndex);
			this.CustomerId = tempCursor.getString(CustomerIdIndex);
			this.CustomerName = tempCursor.getString(CustomerNameIndex);
			this.CustomerMobileNum = tempCursor.getString(CustomerMobileNumIndex);
			this.CustomerPhoneNum = tempCursor.getString(CustomerPhoneNumIndex);
			this.UDID = tempCursor.getString(UDIDIndex);
			this.CreditCardPromoted = tempCursor.getString(CreditCardPromotedIndex);
			this.Modified = tempCursor.getString(ModifiedIndex);
			this.CalEventId = tempCursor.getString(CalEventIdIndex);
			this.CalEventMins = tempCursor.getString(CalEventMinsIndex);
			this.BookingCityCode = tempCursor.getString(BookingCityCodeIndex);
			this.SplitState = tempCursor.getString(SplitStateIndex);
			this.MemberId = tempCursor.getString(MemberIdIndex);
			this.PromotionCode = tempCursor.getString(PromotionCodeIndex);
			result =true;
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			if(tempCursor!=null)
				tempCursor.close();
		}
		return result;
	}
	
	/**
	 * Same fill as load, keyed on TrainNo; false on no match or any exception.
	 */
	public boolean loadbyTrainNo(String ActionDate,String Pnr,String TrainNo)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		boolean result =false;
		android.database.Cursor tempCursor=null;
		try
		{
			// TrainNo is encrypted before matching, as in update, because the column holds
			// encrypted values.
			tempCursor=db.query(TableName, null, "ActionDate=? and Pnr=? and TrainNo=?", new String[]{ ActionDate, Pnr, DataDesProcess.encryptData(TrainNo) }, null, null, "ActionDate desc");
			tempCursor.moveToPosition(0);
			this.ActionDate = tempCursor.getString(ActionDateIndex);
			this.Pnr = tempCursor.getString(PnrIndex);
			this.TicketId = tempCursor.getString(TicketIdIndex);
			this.TicketDateTime =tempCursor.getString(TicketDateTimeIndex);
			this.TicketNum = tempCursor.getString(TicketNumIndex);
			this.TicketCode = tempCursor.getString(TicketCodeIndex);
			this.TrainNo = tempCursor.getString(TrainNoIndex);
			this.DEPStation = tempCursor.getString(DEPStationIndex);
			this.DEPDate = tempCursor.getString(DEPDateIndex);
			this.DEPTime = tempCursor.getString(DEPTimeIndex);
			this.ArrivalStation = tempCursor.getString(ArrivalStationIndex);
			this.ArrivalDate = tempCursor.getString(ArrivalDateIndex);
			this.ArrivalTime = tempCursor.getString(ArrivalTimeIndex);
			this.ReserveFlag = tempCursor.getString(ReserveFlagIndex);
			this.OffpeakFlag = tempCursor.getString(OffpeakFlagIndex);
			this.Profile = tempCursor.getString(ProfileIndex);
			this.TicketType = tempCursor.getString(TicketTypeIndex);
			this.SeatClass = tempCursor.getString(SeatClassIndex);
			this.SeatInfo = tempCursor.getString(SeatInfoIndex);
			this.TransAmount = tempCursor.getString(TransAmountIndex);
			this.PaymentType = tempCursor.getString(PaymentTypeIndex);
			this.EndValidDate = tempCursor.getString(EndValidDateIndex);
			this.ReserveChannel = tempCursor.getString(ReserveChannelIndex);
			this.RefundFee = tempCursor.getString(RefundFeeIndex);
			this.CustomerId = tempCursor.getString(CustomerIdIndex);
			this.CustomerName = tempCursor.getString(CustomerNameIndex);
			this.CustomerMobileNum = tempCursor.getString(CustomerMobileNumIndex);
			this.CustomerPhoneNum = tempCursor.getString(CustomerPhoneNumIndex);
			this.UDID = tempCursor.getString(UDIDIndex);
			this.CreditCardPromoted = tempCursor.getString(CreditCardPromotedIndex);
			this.Modified = tempCursor.getString(ModifiedIndex);
			this.CalEventId = tempCursor.getString(CalEventIdIndex);
			this.CalEventMins = tempCursor.getString(CalEventMinsIndex);
			this.BookingCityCode = tempCursor.getString(BookingCityCodeIndex);
			this.SplitState = tempCursor.getString(SplitStateIndex);
			this.MemberId = tempCursor.getString(MemberIdIndex);
			this.PromotionCode = tempCursor.getString(PromotionCodeIndex);
			result =true;
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			if(tempCursor!=null)
				tempCursor.close();
		}
		return result;
	}
	
}
