/*
 * Stands in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * does not have: one local calendar, and the events and reminders the app adds to it, kept in an
 * in-memory SQLite database. content://com.android.calendar/<table>[/<id>] reads, adds, changes or
 * deletes rows of calendars, events or reminders; deleting an event deletes its reminders, as on a
 * device.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table calendars (_id integer primary key, name text)");
        db.execSQL("create table events (_id integer primary key autoincrement, calendar_id integer, title text,"
                + " description text, dtstart integer, dtend integer, hasAlarm integer, eventTimezone text)");
        db.execSQL("create table reminders (_id integer primary key autoincrement, event_id integer,"
                + " minutes integer, method integer)");
        db.execSQL("insert into calendars (_id, name) values (1, 'Phone')");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The selection, narrowed to the row whose id ends the uri. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        String id = "_id = " + ContentUris.parseId(uri);
        return selection == null ? id : "(" + selection + ") and " + id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String where = where(uri, selection);
        if (table(uri).equals("events")) {
            db.delete("reminders", "event_id in (select _id from events" + (where == null ? "" : " where " + where)
                    + ")", args);
        }
        return db.delete(table(uri), where, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
