/*
 * Wraps the Notify table of the shared SQLite database. The select overloads hand back open
 * cursors that the caller must close, and insert stores one message row. The deletes and counts
 * prune or measure the table. A cutoff two calendar months before now, formatted as yyyy-MM-dd, is
 * built the same way in selectNotOverDateMessage, getCountThatNOSeen and deleteDataBeforeTwoMonth.
 * Rows on or after the cutoff are listed and counted, and rows before it are deleted. The cutoff
 * is compared with CreateTime as text, so the ordering holds only for values stored in that same
 * form.
 */
package com.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Notify extends Database {
	/**
	 * These positions match a cursor only when every column is selected in the table's declared
	 * order, as the overloads without a projection do.
	 */
	public static final int IDIndex = 0;// id
	public static final int BatchIDIndex = 1;// 批次序號
	public static final int SubjectIndex = 2;// 主旨
	public static final int MsgPushIndex = 3;// 推播訊息內容
	public static final int ContentIndex = 4;
	public static final int Content2Index = 5;
	public static final int CreateTimeIndex = 6;
	public static final int MsgTypeIndex = 7;
	public static final int IsSeenIndex = 8;

	private String TableName = "Notify";

	public Notify(Context context) {
		super(context);
	}

	/*
	 * selection - 可以使用?（問號）佔位符（解決 Injection 安全隱）
	 * 
	 * selectionArgs - 可以有序的抓與問號佔位符對應的資料陣列
	 */
	public Cursor select(String[] co, String Where, String Order) {
		// Where is raw SQL with no bound arguments, and the cursor stays open until the caller
		// closes it.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TableName, co, Where, null, null, null, Order);
		return cursor;
	}

	public Cursor select(String Where, String Order) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TableName, null, Where, null, null, null,
				Order);
		return cursor;
	}

	public Cursor select(String Where) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TableName, null, Where, null, null, null, null);
		return cursor;
	}

	public Cursor select() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TableName, null, null, null, null, null, null);
		return cursor;
	}
	
	public Cursor selectNotOverDateMessage(){
		Calendar cal = Calendar.getInstance(); 
		// Calendar.add clamps to the month's length: 31 March minus two months gives 31 January,
		// while 30 April gives the last day of February.
		cal.add(Calendar.MONTH, - 2); 		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		// Example: if today formats as yyyy-05-15, the clause becomes CreateTime >= 'yyyy-03-15',
		// so a row created on the 15th of March is still included.
		String Where = "CreateTime >= '" + sdf.format(cal.getTimeInMillis()) + "'"  ;
		
		
		SQLiteDatabase db = getReadableDatabase();
		// Newest first, by string order of CreateTime.
		Cursor cursor = db.query(TableName, null, Where, null, null, null, "CreateTime DESC");
		return cursor;		
	}

	public long insert(String BatchID, String Subject, String MsgPush,
			String Content, String Content2, String CreateTime,String MsgType,String IsSeen
			) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("BatchID", BatchID);
		cv.put("Subject", Subject);
		cv.put("MsgPush", MsgPush);
		cv.put("Content", Content);
		cv.put("Content", Content);
		cv.put("Content2", Content2);
		cv.put("CreateTime", CreateTime);
		cv.put("MsgType", MsgType);
		cv.put("IsSeen", IsSeen);
		// Returns the new row ID, or -1 when SQLiteDatabase.insert fails.
		return db.insert(TableName, null, cv);
	}

	public int delete() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause removes every row; the return value is the number removed.
		int Count = db.delete(TableName, null, null);
		db.close();
		return Count;
	}

	public int deleteWhereID(int id) {
		SQLiteDatabase db = getWritableDatabase();
		int Count = db.delete(TableName, "_id=" + id, null);
		db.close();
		return Count;
	}

	public int deleteWhereBatchID(String id) {
		SQLiteDatabase db = getWritableDatabase();
		// a null id matches no row
		int Count = id == null ? 0 : db.delete(TableName, "BatchID=?", new String[] { id });
		db.close();
		return Count;
	}
	public void deleteDataBeforeTwoMonth(){
		Calendar cal = Calendar.getInstance(); 
		cal.add(Calendar.MONTH, - 2); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		// Strict less-than is the complement of the >= used for listing, so a row is either shown
		// or deleted, never both.
		String Where = "CreateTime < '" + sdf.format(cal.getTimeInMillis()) + "'"  ;
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TableName, Where, null);
	}
	
	/**
	 * Writes whatever columns contentValues holds to the single row whose _id matches, not only
	 * IsSeen.
	 */
	public void updateIsSeen(ContentValues contentValues,int id){
		SQLiteDatabase db = getWritableDatabase();
		db.update(TableName, contentValues, "_id=" + id, null);
		db.close();
	}
	public int getCountThatNOSeen(){
		Calendar cal = Calendar.getInstance(); 
		cal.add(Calendar.MONTH, - 2); 		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		// IsSeen is matched as the exact text 'false', so a row counts as unseen only if that
		// string was stored for it.
		String Where = "CreateTime >= '" + sdf.format(cal.getTimeInMillis()) + "'"  +" AND IsSeen = 'false'" ;
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TableName, null, Where, null, null, null, null);
		try {
			// The count is taken before the finally block closes the cursor.
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
	/**
	 * Counts every row, ignoring the two-month window.
	 */
	public int getCount(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TableName, null, null, null, null, null, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
	
}
