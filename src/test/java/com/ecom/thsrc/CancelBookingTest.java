/*
 * Drives the refund tab of the booking list against the booking server, starting from bookings
 * that Trips stores directly rather than through the booking screens. The first test checks that a
 * cancel clears the server state, the stored row and its calendar event. The second checks that a
 * booking the server no longer holds is archived locally once the user confirms.
 */
package com.ecom.thsrc;

import static com.ecom.thsrc.ChangeBookingTest.openList;
import static com.ecom.thsrc.ChangeBookingTest.ticket;
import static host.AppHost.tap;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.android.database.PnrRecord;
import com.android.database.Ticketing;
import com.android.util.CalendarEvent;
import com.android.util.DataDesProcess;

import ecom.thsr.valueobject.TransResult;

import host.AppHost;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** Menu 4, refund tab: an unpaid booking is cancelled, and one the server no longer holds is archived. */
@RunWith(RobolectricTestRunner.class)
public class CancelBookingTest {
    /**
     * Events URI used both to insert the reminder and to count the events left after the cancel.
     */
    static final String EVENTS = "content://com.android.calendar/events";

    /**
     * Loads a fresh copy of the booking's row each time it is called, so the fields reflect what
     * the app last wrote; they stay readable after close.
     */
    static PnrRecord stored(TransResult booked) {
        PnrRecord p = new PnrRecord(RuntimeEnvironment.getApplication());
        p.load(booked.pnrRecord.actionDate, booked.pnrRecord.pnr);
        p.close();
        return p;
    }

    /** The outbound ticket has a payment reminder in the calendar, as the booking screens leave it. */
    @Test
    public void cancelsAnUnpaidBooking() {
        AppHost.boot();
        Context app = RuntimeEnvironment.getApplication();
        TransResult booked = Trips.store(Trips.book(1, 0));
        String pnr = booked.pnrRecord.pnr;
        Ticketing outbound = ticket(booked, "P1S1");
        // The returned event id is written into the ticket row so that the app finds the reminder
        // and removes it on cancel.
        outbound.CalEventId = CalendarEvent.insertCalendar(app, "pay", pnr, Calendar.getInstance(), 60,
                "content://com.android.calendar/calendars", EVENTS, "content://com.android.calendar/reminders");
        outbound.update(booked.pnrRecord.actionDate, pnr, "601");
        outbound.close();
        AppHost host = openList(1);
        tap(pnr);
        tap(host.waitFor(RefundDetailForm.class, 5000).getString(R.string.next));
        CancelBookingForm cancel = host.waitFor(CancelBookingForm.class, 10000);
        tap(cancel.getString(R.string.oknospaces));
        host.waitForDialog(cancel.getString(R.string.pnrcancelsucc), 10000);
        assertEquals("1", StandIns.booking.pnrState(pnr));
        // Archive and PnrState are both "1", and PnrState is stored encrypted.
        assertEquals("1", stored(booked).Archive);
        assertEquals("1", DataDesProcess.decryptData(stored(booked).PnrState));
        assertEquals("0", ticket(booked, "P1S1").CalEventId);
        // The calendar has no events left, so the cancel deleted the inserted one and reset
        // CalEventId to "0".
        assertEquals(0, app.getContentResolver().query(Uri.parse(EVENTS), null, null, null, null).getCount());
    }

    /** A booking cancelled elsewhere: the refund tab's query finds none, and the app archives it on OK. */
    @Test
    public void bookingGoneFromTheServerIsArchived() {
        AppHost.boot();
        TransResult booked = Trips.store(Trips.book(1, 0));
        // Cancelled through a separate client, so the app's stored copy still shows the booking as
        // open.
        Trips.client(Trips.DEVICE).cancelPnr(booked.pnrRecord.pnr);
        AppHost host = openList(1);
        tap(booked.pnrRecord.pnr);
        RefundDetailForm detail = host.waitFor(RefundDetailForm.class, 5000);
        tap(detail.getString(R.string.next));
        // The query finds no booking and the app shows its insert-again message; OK archives the
        // booking and returns to the list.
        host.waitForDialog(detail.getString(R.string.insertagain), 10000);
        tap(detail.getString(R.string.ok));
        host.waitFor(PNRUpDateRefundListForm.class, 5000);
        assertEquals("1", stored(booked).Archive);
    }
}
