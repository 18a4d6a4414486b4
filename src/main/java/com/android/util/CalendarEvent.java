package com.android.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reminders in the device calendar, through the calendar provider URLs that ActivityEx gives
 * (calendars, events and reminders). An event id is handed back as a decimal string, "0" when no
 * event was made (no calendar on the device, no provider, or no permission).
 */
public class CalendarEvent {

	/**
	 * A reminder at a single moment (for example the payment deadline).
	 */
	public static String insertCalendar(Context context, String title, String description, Calendar start,
			int minutes, String calendarsUrl, String eventsUrl, String remindersUrl) {
		return insertCalendar(context, title, description, start, start, minutes, calendarsUrl, eventsUrl,
				remindersUrl);
	}

	/**
	 * An event from start to end (for example departure to arrival) with an alert the given
	 * number of minutes before start.
	 */
	public static String insertCalendar(Context context, String title, String description, Calendar start,
			Calendar end, int minutes, String calendarsUrl, String eventsUrl, String remindersUrl) {
		try {
			ContentResolver resolver = context.getContentResolver();
			String calendarId = null;
			Cursor cursor = resolver.query(Uri.parse(calendarsUrl), new String[] { CalendarContract.Calendars._ID },
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					calendarId = cursor.getString(0);
				}
				cursor.close();
			}
			if (calendarId == null) {
				return "0";
			}

			ContentValues event = new ContentValues();
			event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			event.put(CalendarContract.Events.TITLE, title);
			event.put(CalendarContract.Events.DESCRIPTION, description);
			event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
			event.put(CalendarContract.Events.DTEND, end.getTimeInMillis());
			event.put(CalendarContract.Events.HAS_ALARM, 1);
			event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			Uri eventUri = resolver.insert(Uri.parse(eventsUrl), event);
			if (eventUri == null) {
				return "0";
			}
			long eventId = ContentUris.parseId(eventUri);
			if (eventId <= 0) {
				return "0";
			}

			ContentValues reminder = new ContentValues();
			reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
			reminder.put(CalendarContract.Reminders.MINUTES, minutes);
			reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			resolver.insert(Uri.parse(remindersUrl), reminder);
			return String.valueOf(eventId);
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	/**
	 * Deletes the event (the provider drops its reminders with it). Id 0 means no event.
	 */
	public static void DeleteCalendarEvent(Context context, String eventsUrl, int id) {
		if (id <= 0) {
			return;
		}
		try {
			context.getContentResolver().delete(ContentUris.withAppendedId(Uri.parse(eventsUrl), id), null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
