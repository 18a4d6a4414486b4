/*
 * Stores an offline timetable in the OfflineTrainInfo table, keyed by TrainNo and DEPDate, with
 * LineDir and columns Station01 to Station12. The public fields act as a one-row buffer. load
 * fills them from a matching row, and insert and update write them back, so callers set or load
 * the fields before writing. insertMultiRows instead bulk-inserts every entry of an
 * OffilineScheduledTableResult in one transaction. The delete overloads either clear the table or
 * remove one train-and-date row.
 */
package com.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import ecom.thsr.valueobject.OffilineScheduledTableResult;

public class OfflineTrainInfo extends Database {
	/**
	 * Cursor positions that assume all columns are selected in declared order; load reads by
	 * these.
	 */
	public static final int TrainNoIndex = 0;// 車次
	public static final int DEPDateIndex = 1;// 出發日期
	public static final int LineDirIndex = 2;
	public static final int Station01Index = 3;// 站別
	public static final int Station02Index = 4;// 站別
	public static final int Station03Index = 5;// 站別
	public static final int Station04Index = 6;// 站別
	public static final int Station05Index = 7;// 站別
	public static final int Station06Index = 8;// 站別
	public static final int Station07Index = 9;// 站別
	public static final int Station08Index = 10;// 站別
	public static final int Station09Index = 11;// 站別
	public static final int Station10Index = 12;// 站別
	public static final int Station11Index = 13;// 站別
	public static final int Station12Index = 14;// 站別

	private String TableName = "OfflineTrainInfo";  
	
	/**
	 * Row buffer shared by load, insert and update; it holds whatever was last loaded or assigned.
	 */
	public String TrainNo;// 車次
	public String DEPDate;// 出發日期
	public String LineDir;
	public String Station01;// 站別
	public String Station02;// 站別
	public String Station03;// 站別
	public String Station04;// 站別
	public String Station05;// 站別
	public String Station06;// 站別
	public String Station07;// 站別
	public String Station08;// 站別
	public String Station09;// 站別
	public String Station10;// 站別
	public String Station11;// 站別
	public String Station12;// 站別

	public OfflineTrainInfo(Context context) {
		super(context);
	}

	/*
	 * selection - 可以使用?（問號）佔位符（解決 Injection 安全隱）
	 * 
	 * selectionArgs - 可以有序的抓與問號佔位符對應的資料陣列
	 */
	public Cursor select(String[] co, String Where, String Order) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TableName, co, Where, null, null, null, Order);
		return cursor;
	}

	/**
	 * Writes all fifteen buffered fields as a new row and returns its row ID, or -1 if the insert
	 * fails.
	 */
	public long insert() {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("TrainNo", this.TrainNo);
		cv.put("DEPDate", this.DEPDate);
		cv.put("LineDir", this.LineDir);
		cv.put("Station01", this.Station01);
		cv.put("Station02", this.Station02);
		cv.put("Station03", this.Station03);
		cv.put("Station04", this.Station04);
		cv.put("Station05", this.Station05);
		cv.put("Station06", this.Station06);
		cv.put("Station07", this.Station07);
		cv.put("Station08", this.Station08);
		cv.put("Station09", this.Station09);
		cv.put("Station10", this.Station10);
		cv.put("Station11", this.Station11);
		cv.put("Station12", this.Station12);
		return db.insert(TableName, null, cv);
	}


	public void delete() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause removes every row.
		db.delete(TableName, null, null);
	}
	
	public void delete(String trainNo, String deptDate) {
		SQLiteDatabase db = getWritableDatabase();
		// Both values are bound to placeholders, and a row is removed only when train number and
		// date both match.
		String where = "TrainNo=? and DEPDate=?";
		String[] whereValue = { trainNo, deptDate };

		db.delete(TableName, where, whereValue);
	}

	public void update(String trainNo, String deptDate) {
		SQLiteDatabase db = getWritableDatabase();
		String where = "TrainNo=? and DEPDate=?";
		String[] whereValue = { trainNo, deptDate };
		
		// TrainNo and DEPDate are left out, so the key is unchanged and only LineDir and the
		// twelve station columns are overwritten from the buffer.
		ContentValues cv = new ContentValues();
		cv.put("LineDir", this.LineDir);
		cv.put("Station01", this.Station01);
		cv.put("Station02", this.Station02);
		cv.put("Station03", this.Station03);
		cv.put("Station04", this.Station04);
		cv.put("Station05", this.Station05);
		cv.put("Station06", this.Station06);
		cv.put("Station07", this.Station07);
		cv.put("Station08", this.Station08);
		cv.put("Station09", this.Station09);
		cv.put("Station10", this.Station10);
		cv.put("Station11", this.Station11);
		cv.put("Station12", this.Station12);
		
		// If no row matches, nothing is changed and no row is created.
		db.update(TableName, cv, where, whereValue);
	}

	public boolean load(String trainNo, String deptDate){
		boolean sucess=false;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try{
			// If several rows share the key, the first one in this order is taken.
			cursor = db.query(TableName, null, "TrainNo=? and DEPDate=?", new String[] { trainNo, deptDate }, null, null, "DEPDate desc");
			// With no match, moveToPosition fails and the first getString throws before any
			// assignment. The catch then turns this into a false result, and the fields keep their
			// old values.
			cursor.moveToPosition(0);		
			
			this.TrainNo = cursor.getString(TrainNoIndex);
			this.DEPDate = cursor.getString(DEPDateIndex);
			this.LineDir = cursor.getString(LineDirIndex);
			this.Station01 = cursor.getString(Station01Index);
			this.Station02 = cursor.getString(Station02Index);
			this.Station03 = cursor.getString(Station03Index);
			this.Station04 = cursor.getString(Station04Index);
			this.Station05 = cursor.getString(Station05Index);
			this.Station06 = cursor.getString(Station06Index);
			this.Station07 = cursor.getString(Station07Index);
			this.Station08 = cursor.getString(Station08Index);
			this.Station09 = cursor.getString(Station09Index);
			this.Station10 = cursor.getString(Station10Index);
			this.Station11 = cursor.getString(Station11Index);
			this.Station12 = cursor.getString(Station12Index);
			// Set only after every column has been read, so true means the whole buffer was
			// refreshed.
			sucess =true;
		}catch (Exception e){
		}finally{
			if (cursor != null) cursor.close();
		}
		
		return sucess;
	}
	
	
	
	public boolean insertMultiRows(OffilineScheduledTableResult offilineresult){
		SQLiteDatabase db = getWritableDatabase();
		// The helper compiles one insert statement for this table and reuses it for each row in
		// the loop.
		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, TableName);		
		
		// These locals are the helper's bind positions, looked up by column name. They shadow the
		// class constants of the same names, which are cursor positions.
		final int TrainNointdex = ih.getColumnIndex("TrainNo");
		final int DEPDateIndex = ih.getColumnIndex("DEPDate");
		final int LineDirIndex = ih.getColumnIndex("LineDir");
		final int Station01Index = ih.getColumnIndex("Station01");
		final int Station02Index = ih.getColumnIndex("Station02");
		final int Station03Index = ih.getColumnIndex("Station03");
		final int Station04Index = ih.getColumnIndex("Station04");
		final int Station05Index = ih.getColumnIndex("Station05");
		final int Station06Index = ih.getColumnIndex("Station06");
		final int Station07Index = ih.getColumnIndex("Station07");
		final int Station08Index = ih.getColumnIndex("Station08");
		final int Station09Index = ih.getColumnIndex("Station09");
		final int Station10Index = ih.getColumnIndex("Station10");
		final int Station11Index = ih.getColumnIndex("Station11");
		final int Station12Index = ih.getColumnIndex("Station12");
		boolean success = false;
		try {
			db.beginTransaction();    // 開始一次交易。  
			// A null array or element throws inside the try, so the transaction is rolled back and
			// false is returned.
			for(int i = 0;i < offilineresult.offlineTrainInfos.length;i++){
	            // Clears the previous row's bindings before this row's values are bound.
	            ih.prepareForInsert();     
				
				ih.bind(TrainNointdex,offilineresult.offlineTrainInfos[i].trainNo );
				ih.bind(DEPDateIndex,offilineresult.offlineTrainInfos[i].deptDate);
				ih.bind(LineDirIndex,offilineresult.offlineTrainInfos[i].lineDir);
				ih.bind(Station01Index,offilineresult.offlineTrainInfos[i].station01 );
				ih.bind(Station02Index,offilineresult.offlineTrainInfos[i].station02 );
				ih.bind(Station03Index,offilineresult.offlineTrainInfos[i].station03 );
				ih.bind(Station04Index,offilineresult.offlineTrainInfos[i].station04 );
				ih.bind(Station05Index,offilineresult.offlineTrainInfos[i].station05 );
				ih.bind(Station06Index,offilineresult.offlineTrainInfos[i].station06 );
				ih.bind(Station07Index,offilineresult.offlineTrainInfos[i].station07 );
				ih.bind(Station08Index,offilineresult.offlineTrainInfos[i].station08 );
				ih.bind(Station09Index,offilineresult.offlineTrainInfos[i].station09 );
				ih.bind(Station10Index,offilineresult.offlineTrainInfos[i].station10 );
				ih.bind(Station11Index,offilineresult.offlineTrainInfos[i].station11 );
				ih.bind(Station12Index,offilineresult.offlineTrainInfos[i].station12 );
				// The returned row ID is not checked, so only an exception stops the batch.
				ih.execute();
			}
			// Reached only when every row ran without an exception, which lets endTransaction
			// commit the whole batch.
			db.setTransactionSuccessful();
			success = true;
		}catch(Exception e){
		}finally{
			// Runs whether the loop finished or not, so the compiled statement is released before
			// the transaction ends.
			ih.close();
			db.endTransaction();    // 超過 try-catch 範圍前 commit（有走到 catche 子句，交易不會記錄）。        
		}				
		return success;
	}
	
}
