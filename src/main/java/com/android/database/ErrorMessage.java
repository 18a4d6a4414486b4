/*
 * Keeps error messages keyed by error type and return code in the ErrorMessage table, stored
 * without encryption. Callers set the public fields before insert or update, and load fills them
 * from the row that matches a given type and code.
 */
package com.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ErrorMessage extends Database
{

	public static final int ErrorTypeIndex = 0;
	public static final int ReturnCodeIndex = 1;
	public static final int ErrorMessageIndex = 2;

	private static String TableName = "ErrorMessage";

	public String ErrorType;
	public String ReturnCode;
	public String ErrorMessage;

	public ErrorMessage(Context context)
	{
		super(context);
	}

	/**
	 * Returns the database cursor itself, so the caller must close it. Where is used as written
	 * with no bind arguments.
	 */
	public android.database.Cursor select(String[] co, String Where, String Order)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		android.database.Cursor c = db.query(TableName, co, Where, null, null, null, Order);

		return c;
	}

	public long insert()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("ErrorType", ErrorType);
		cv.put("ReturnCode", ReturnCode);
		cv.put("ErrorMessage", ErrorMessage);
		// A duplicate ErrorType and ReturnCode pair breaks the primary key, and insert then
		// returns -1.
		long row = db.insert(TableName, null, cv);
		return row;
	}

	public void delete()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TableName, null, null);
	}

	public void delete(String ErrorTypeBuf,String ReturnCodeBuf)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String Where = "ErrorType=? and ReturnCode=?";
		String[] WhereValue = { ErrorTypeBuf, ReturnCodeBuf };
		db.delete(TableName, Where, WhereValue);
	}

	/**
	 * Only the ErrorMessage column changes, taken from the field, which must be set first. If no
	 * row matches, nothing is updated.
	 */
	public void update(String ErrorTypeBuf,String ReturnCodeBuf)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String Where = "ErrorType=? and ReturnCode=?";
		String[] WhereValue = { ErrorTypeBuf, ReturnCodeBuf };
		ContentValues cv = new ContentValues();
		cv.put("ErrorMessage", ErrorMessage);
		db.update(TableName, cv, Where, WhereValue);
	}

	public boolean load(String ErrorTypeBuf,String ReturnCodeBuf)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		boolean flag = false;
		android.database.Cursor c = null;
		try
		{
			// String.valueOf turns a null argument into the text "null", so a null type or code
			// matches no row instead of throwing.
			String[] WhereValue = { String.valueOf(ErrorTypeBuf), String.valueOf(ReturnCodeBuf) };
			c = db.query(TableName, null, "ErrorType=? and ReturnCode=?", WhereValue, null, null, "ErrorType desc");
			// When nothing matches, moveToPosition returns false and the following getString
			// throws; the catch turns that into a false result.
			c.moveToPosition(0);
			this.ErrorType = c.getString(0);
			this.ReturnCode = c.getString(1);
			this.ErrorMessage = c.getString(2);
			flag = true;
		} catch (Exception ex)
		{
			flag = false;
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return flag;
	}
}
