/*
 * Reads and writes launcher badge counts through the com.sec.badge apps content provider, keyed by
 * the package name given to the constructor. isSupport probes the provider with a query, and
 * getBadgeData scans its rows. setBadgeData deletes this package's rows before inserting a fresh
 * one, so repeated calls leave a single row. updateBadgeData only rewrites rows that already
 * exist.
 */
package com.android.gcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class BadgeSamsung {
	private Context main;
	private String packageName = "";
	
	public BadgeSamsung(Context main, String packgeName) {
		this.main = main;
		this.packageName = packgeName;
	}
	
	/**
	 * 是否支援此機種
	 */
	public boolean isSupport() {
		Cursor c = null;
		try {
			// Support depends only on whether the query yields a cursor. A null result or any
			// exception counts as unsupported, and the finally block closes the cursor either way.
			c = main.getContentResolver().query(Uri.parse("content://com.sec.badge/apps"), null, null, null, null);
            if(c == null) {
            	return false;
            } else {
            	return true;
            }
        }catch(Exception e) {
        	e.printStackTrace();
        	return false;
        } finally {
        	if(c != null) {
        		c.close();
        	}
        }
	}
    
	/**
	 * 取得badge的數字
	 */
    public int getBadgeData() {
    	Cursor c = null;
    	int count = 0;
		try {
			c = main.getContentResolver().query(Uri.parse("content://com.sec.badge/apps"), null, null, null, null);
            if (c == null) {
            	Log.e("BadgeTest", "return");
            } else if(c.moveToFirst()) {
                // moveToFirst separates an empty result, which falls through to return 0.
                // Rewinding to -1 lets the loop's first moveToNext land on row 0.
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    // Columns are read by position (1, 2, 3), so this depends on the provider's
                    // column order rather than on the names used for inserts.
                    String pkg = c.getString(1);
                    String cls = c.getString(2);
                    int rowCount = c.getInt(3);
                    // Only rows for this package set count; the last matching row's column 3
                    // is returned.
                    if (packageName.equals(pkg)) {
                        count = rowCount;
                    }
                    Log.e("BadgeTest", "package: " + pkg + ", class: " + cls + ", count: " + rowCount);
                }
                return count;
            }
        }catch(Exception e) {
        	e.printStackTrace();
        }finally {
        	if(c != null) {
        		c.close();
        	}
        }
		return 0;
    }
    
    /**
     * 設定badge的數字
     * @param count
     */
    public void setBadgeData(int count) {
    	// Deleting first leaves only the newly inserted row for this package; insert alone would
    	// add another row on every call.
    	deleteBadgeData();
    	ContentValues cv = new ContentValues();
    	cv.put("package", packageName);
        // The class value is the package plus ".ThsrLoadForm"; for example, package a.b gives
        // a.b.ThsrLoadForm.
        cv.put("class", packageName + ".ThsrLoadForm");
        cv.put("badgecount", count);
        main.getContentResolver().insert(Uri.parse("content://com.sec.badge/apps"), cv);
    }
    
    /**
     * 刪除 badge的數字
     */
    public void deleteBadgeData() {
    	main.getContentResolver().delete(Uri.parse("content://com.sec.badge/apps"), "package=?", new String[]{packageName});
    }
    
    /**
     * 更新 badge的數字
     */
    public void updateBadgeData(int count) {
    	ContentValues cv = new ContentValues();
	    cv.put("badgecount", count);
	    // Only existing rows for the package change. When none exists nothing is inserted, so
	    // setBadgeData is the call that creates a row.
	    main.getContentResolver().update(Uri.parse("content://com.sec.badge/apps"), cv, "package=?", new String[]{packageName});
    }
}
