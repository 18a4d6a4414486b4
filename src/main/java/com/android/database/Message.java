/*
 * Reads and writes rows of the Message table, each holding message text, created and expired times
 * and a language, all stored as given. Besides the plain select overloads and insert, it can fetch
 * unexpired messages for one language, return the CreatedTime of the last row, and check whether
 * any row is newer than a given time. These queries compare times either as dash-separated text or
 * as digits with the dashes removed.
 */
package com.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.util.Util;

import java.util.Calendar;

public class Message extends Database {

    public static final int MessageIndex = 0;
    public static final int CreatedTimeIndex = 1;
    public static final int ExpiredTimeIndex = 2;
    public static final int LanguageIndex = 3;

    private String TableName = "Message";

    public String Message;
    public String CreatedTime;
    public String ExpiredTime;
    public String Language;

    public Message(Context context) {
        super(context);
    }

    /**
     * These overloads return the database cursor itself, which the caller must close. Where is
     * passed as written with no bind arguments.
     */
    public android.database.Cursor select(String[] co, String Where, String Order) {
        SQLiteDatabase db = this.getReadableDatabase();
        android.database.Cursor c = db.query(TableName, co, Where, null, null, null, Order);

        return c;
    }

    public android.database.Cursor select(String Where, String Order) {
        SQLiteDatabase db = this.getReadableDatabase();
        android.database.Cursor c = db.query(TableName, null, Where, null, null, null, Order);

        return c;
    }

    public android.database.Cursor select(String Where) {
        SQLiteDatabase db = this.getReadableDatabase();
        android.database.Cursor c = db.query(TableName, null, Where, null, null, null, null);

        return c;
    }

    public android.database.Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();
        android.database.Cursor c = db.query(TableName, null, null, null, null, null, null);

        return c;
    }

    /**
     * Builds today's date from Calendar, adding 1 because Calendar.MONTH counts from 0, and passes
     * month and day through Util.Fullfill with a width of 2.
     */
    public android.database.Cursor selectNotOverDateMessage(String Language) {
        Calendar cal = Calendar.getInstance();
        String sYear = Integer.toString(cal.get(Calendar.YEAR));
        String sMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
        String sDay = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        sMonth = Util.Fullfill(sMonth, sMonth.length(), 2);
        sDay = Util.Fullfill(sDay, sDay.length(), 2);

        String NowDate = sYear + "-" + sMonth + "-" + sDay;

        SQLiteDatabase db = this.getReadableDatabase();
        // ExpiredTime>=? compares text, so it orders by date only when ExpiredTime uses the same
        // year-month-day layout and widths as NowDate. A row whose ExpiredTime equals NowDate
        // still matches.
        String Where = "Language = ? and ExpiredTime>=?";
        String[] WhereValue = { String.valueOf(Language), NowDate };
        android.database.Cursor c = db.query(TableName, null, Where, WhereValue, null, null, null);

        return c;
    }

    public long insert() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Message", Message);
        cv.put("CreatedTime", CreatedTime);
        cv.put("ExpiredTime", ExpiredTime);
        cv.put("Language", Language);
        long row = db.insert(TableName, null, cv);
        return row;
    }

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
            // On an empty table moveToPosition fails and getString throws, so load returns false.
            // Otherwise the fields take the first row in query order.
            c.moveToPosition(0);
            this.Message = c.getString(0);
            this.CreatedTime = c.getString(1);
            this.ExpiredTime = c.getString(2);
            this.Language = c.getString(3);
            flag = true;
        } catch (Exception ex) {
            flag = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return flag;
    }

    // 讀取最後一筆資料的CreatedTime
    public String MessageUpdateBySync() {
        SQLiteDatabase db = this.getReadableDatabase();
        android.database.Cursor c = db.query(TableName, null, null, null, null, null, null);
        // Takes the last row in query order. With no ORDER BY that order is not fixed. An empty
        // table gives null.
        try {
            if (!c.moveToPosition(c.getCount() - 1)) {
                return null;
            }
            String sCreateTime = c.getString(1);
            return sCreateTime;
        } finally {
            c.close();
        }
    }

    // 檢查是否有CreatedTime晚於指定時間的資料
    public boolean CheckNewMessage(String sCheckCreateTime) {
        SQLiteDatabase db = this.getReadableDatabase();

        boolean flag = false;

        android.database.Cursor c = db.query(TableName, null, null, null, null, null, null);
        int iCreateTime = 0;
        int iCheckCreateTime = 0;

        // Returns true at the first row whose CreatedTime, with dashes removed, is numerically
        // greater than the argument. An empty table returns false.
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            String sCreateTime = c.getString(1);

            sCreateTime = sCreateTime.replaceAll("-", "");
            sCheckCreateTime = sCheckCreateTime.replaceAll("-", "");
            // Integer.parseInt throws NumberFormatException if either stripped value contains a
            // non-digit or exceeds 2147483647, so values of ten or more digits can fail. A null
            // CreatedTime throws NullPointerException at replaceAll.
            iCreateTime = Integer.parseInt(sCreateTime);
            iCheckCreateTime = Integer.parseInt(sCheckCreateTime);

            if (iCreateTime > iCheckCreateTime) {
                flag = true;
                break;
            }
        }
        c.close();
        return flag;
    }
}
