/*
 * Stores an agent's identity and contact details in the AgentProfile table and reads them back.
 * The two phone numbers and the email pass through DataDesProcess.encryptData on write and
 * decryptData on read, while the two id columns are stored as given. Callers fill the public
 * fields and call insert, call load to fill the fields from the first row, or call select to get
 * rows copied into the package's own Cursor.
 */
package com.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.util.DataDesProcess;

public class AgentProfile extends Database {

    public static final int IdentifyIdIndex = 0;
	public static final int PassportIdIndex = 1;
	public static final int IndoorPhoneNumIndex = 2;
	public static final int MobilePhoneNumIndex = 3;
	public static final int EmailIndex = 4;


	private static String TableName = "AgentProfile";

	public String IdentifyId;
	public String PassportId;
	public String IndoorPhoneNum;
	public String MobilePhoneNum;
	public String Email;

	// 將查詢結果複製到自訂Cursor，室內電話、手機號碼及信箱於此解密
	private Cursor toCoursor(android.database.Cursor c) {
		String[] str = new String[5];

		Cursor c2 = new Cursor();

		// Columns are read by position 0 to 4, so the source cursor must hold the table's five
		// columns in table order. Index 2 is IndoorPhoneNum and 3 is MobilePhoneNum, following the
		// CREATE statement rather than the put order in insert.
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			str = new String[5];
			str[0] = c.getString(0);
			str[1] = c.getString(1);
			str[2] = DataDesProcess.decryptData(c.getString(2));
			str[3] = DataDesProcess.decryptData(c.getString(3));
			str[4] = DataDesProcess.decryptData(c.getString(4));
			c2.insertData(i, str);
		}

		return c2;
	}

    public AgentProfile(Context context) {
    	super(context);
    }

	/**
	 * The database cursor is closed once its rows are copied, so the returned object holds no
	 * database resources. co must be null or name all five columns in table order, because
	 * toCoursor reads by fixed indexes.
	 */
	public Cursor select(String[] co, String Where, String Order) {
		SQLiteDatabase db = this.getReadableDatabase();
		android.database.Cursor c = db.query(TableName, co, Where, null, null, null, Order);

		Cursor c2 = new Cursor();
		c2 = toCoursor(c);
		c.close();
		return c2;
	}

	public long insert() {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("IdentifyId", IdentifyId);
		cv.put("PassportId", PassportId);
		cv.put("MobilePhoneNum", DataDesProcess.encryptData(MobilePhoneNum));
		cv.put("IndoorPhoneNum", DataDesProcess.encryptData(IndoorPhoneNum));
		cv.put("Email", DataDesProcess.encryptData(Email));
		long row = db.insert(TableName, null, cv);
		return row;
	}

	/**
	 * Removes every row, since no where clause is given.
	 */
	public void delete() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TableName, null, null);
	}

	public boolean load() {
		SQLiteDatabase db = this.getReadableDatabase();
		boolean flag = false;
		android.database.Cursor c = null;
		try {
			c = db.query(TableName, null, null, null, null, null, null);
			// An empty table leaves the fields untouched and returns false, and any exception
			// thrown while reading also gives false.
			if (c.getCount() > 0) {
				c.moveToPosition(0);
				this.IdentifyId = c.getString(0);
				this.PassportId = c.getString(1);
				this.IndoorPhoneNum = DataDesProcess.decryptData(c.getString(2));
				this.MobilePhoneNum = DataDesProcess.decryptData(c.getString(3));
				this.Email = DataDesProcess.decryptData(c.getString(4));
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception ex) {
			flag = false;
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return flag;
	}
}
