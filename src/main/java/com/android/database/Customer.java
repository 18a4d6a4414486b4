/*
 * Stores customer records in the Customer table and reads them back. Every column except
 * CustomerIdentifyId passes through DataDesProcess.encryptData on insert and decryptData when rows
 * are copied into the package's Cursor. The select overloads differ only in which of projection,
 * where clause and order they pass, and each one closes the database cursor after copying.
 * Deletion matches on name and identity id, so the name argument is encrypted first to compare
 * against the stored form.
 */
package com.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.util.DataDesProcess;

public class Customer extends Database
{

	public static final int CustomerIdentifyIdIndex = 0;
	public static final int CustomerGuiIdIndex = 1;
	public static final int CustomerNameIndex = 2;
	public static final int CustomerMobileNumIndex = 3;
	public static final int CustomerPhoneNumIndex = 4;
	public static final int ProfileIndex = 5;

	private String TableName = "Customer";


	public String CustomerIdentifyId;
	public String CustomerGuiId;
	public String CustomerName;
	public String CustomerMobileNum;
	public String CustomerPhoneNum;
	public String Profile;

	// 將查詢結果複製到自訂Cursor，除CustomerIdentifyId外的欄位於此解密
	private Cursor toCoursor(android.database.Cursor c)
	{
		String[] str = new String[6];

        Cursor c2 = new Cursor();

		for (int i = 0; i < c.getCount(); i++)
		{
			c.moveToPosition(i);
			str = new String[6];
			str[0] = c.getString(0);
			str[1] = DataDesProcess.decryptData(c.getString(1));
			str[2] = DataDesProcess.decryptData(c.getString(2));
			str[3] = DataDesProcess.decryptData(c.getString(3));
			str[4] = DataDesProcess.decryptData(c.getString(4));
			str[5] = DataDesProcess.decryptData(c.getString(5));
			c2.insertData(i, str);
		}
		return c2;
	}

	public Customer(Context context)
	{
		super(context);
	}

	/**
	 * co must be null or list all six columns in table order, because toCoursor reads and decrypts
	 * by position 0 to 5; a shorter projection makes getString fail. Where is used as written with
	 * no bind arguments.
	 */
	public Cursor select(String[] co, String Where, String Order)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		android.database.Cursor c = db.query(TableName, co, Where, null, null, null, Order);
		Cursor c2 = new Cursor();
		c2 = toCoursor(c);
		c.close();
		return c2;
	}

	public Cursor select(String Where, String Order)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		android.database.Cursor c = db.query(TableName, null, Where, null, null, null, Order);
		Cursor c2 = new Cursor();
		c2 = toCoursor(c);
		c.close();
		return c2;
	}

	public Cursor select(String Where)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		android.database.Cursor c = db.query(TableName, null, Where, null, null, null, null);
		Cursor c2 = new Cursor();
		c2 = toCoursor(c);
		c.close();
		return c2;
	}

	public Cursor select()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		android.database.Cursor c = db.query(TableName, null, null, null, null, null, null);
		Cursor c2 = new Cursor();
		c2 = toCoursor(c);
		c.close();
		return c2;
	}

	public long insert()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("CustomerIdentifyId", CustomerIdentifyId);
		cv.put("CustomerGuiId", DataDesProcess.encryptData(CustomerGuiId));
		cv.put("CustomerName", DataDesProcess.encryptData(CustomerName));
		cv.put("CustomerMobileNum", DataDesProcess.encryptData(CustomerMobileNum));
		cv.put("CustomerPhoneNum",  DataDesProcess.encryptData(CustomerPhoneNum));
		cv.put("Profile", DataDesProcess.encryptData(Profile));
		// Returns the new row id, or -1 if SQLite reports an error.
		return db.insert(TableName, null, cv);
	}

	public void delete(String CustomerNameBuf, String CustomerIdentifyIdBuf)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		String Where = "CustomerName=? and CustomerIdentifyId=?";
		// The name goes through encryptData because insert stored it that way, so the match relies
		// on encryptData giving the same text for the same input. The identity id is stored plain
		// and is passed plain.
		String[] WhereValue = { DataDesProcess.encryptData(CustomerNameBuf), CustomerIdentifyIdBuf };
		db.delete(TableName, Where, WhereValue);
	}

}
