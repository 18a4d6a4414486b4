/*
 * Drives the app's reminder screens under Robolectric and checks two stores after each step: the
 * booking's ticket row in the Ticketing table, which holds a calendar event id and minutes, and
 * the device calendar's reminders provider. Before every test, unpaidBooking boots the app and
 * stores an unpaid booking in the host and booking fields that every helper reads. payRemindersOn
 * switches pay reminders on from the settings screen, and reminderList builds on it to reach the
 * reminder list. Expectations compare calendar's "eventId:minutes" text with the id that reminder
 * reads back.
 */
package com.ecom.thsrc;

import static com.ecom.thsrc.ScreenTrips.around;
import static com.ecom.thsrc.ScreenTrips.popup;
import static com.ecom.thsrc.ScreenTrips.s;
import static com.ecom.thsrc.ScreenTrips.spinners;
import static com.ecom.thsrc.ScreenTrips.tap;
import static com.ecom.thsrc.ScreenTrips.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.android.database.Ticketing;

import ecom.thsr.valueobject.TransResult;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.LocalDate;

/** Reminders: the settings screen, one booking's pay reminder, and the reminder list. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * A new driver for every test, made after AppHost.boot; the helpers below all drive screens
     * through it.
     */
    AppHost host;
    /**
     * The booking the reminders concern; reminder and row use its PNR, action date and first
     * ticket's train. The ride-reminder test replaces it with a paid booking.
     */
    TransResult booking;

    @Before
    public void unpaidBooking() {
        AppHost.boot();
        // A phone driven by a finger: lists select nothing when they scroll.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        host = new AppHost();
        // The tests' minute counts are measured back from this booking's 23:59 pay deadline.
        booking = Trips.store(Trips.book(2, 12, LocalDate.now().plusDays(5), 8 * 60, 1, 0));
    }

    /** The booking's ticket row: {CalEventId, CalEventMins}. */
    String[] reminder() {
        Ticketing t = new Ticketing(RuntimeEnvironment.getApplication());
        // The row is keyed by action date, PNR and the first ticket's train number; assertTrue
        // fails the test when no row matches, so the fields read next are never stale.
        assertTrue(t.loadbyTrainNo(booking.pnrRecord.actionDate, booking.pnrRecord.pnr,
                booking.tickets[0].train.trainNumber));
        t.close();
        // The fields were loaded before close and stay readable on the object. An id of "0" means
        // no event, as the tests expect after switching off or deleting.
        return new String[] {t.CalEventId, t.CalEventMins};
    }

    /** Minutes of each reminder in the device calendar, by event. */
    static String calendar() {
        // Ordered by event_id, so the text stays the same from run to run when several reminders
        // exist.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.android.calendar/reminders"), new String[] {"event_id", "minutes"}, null,
                null, "event_id");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(0)).append(':').append(c.getInt(1)).append(' ');
        c.close();
        // Gives "id:minutes" pairs joined by spaces, for example "17:119" for one reminder; an
        // empty provider gives "", which the tests take to mean every event is gone.
        return sb.toString().trim();
    }

    void answer(String message, String button) {
        tap(host.waitForDialog(message, 3000), button);
        // The pause lets the work the button starts, such as calendar writes and screen changes,
        // finish before the caller checks anything.
        host.run(1500);
    }

    /** Switches pay reminders on in the settings (menu 5), which adds one for the stored booking. */
    WarningSetForm payRemindersOn() {
        touch(host.launch(OtherForm.class, new Intent()).findViewById(25));
        WarningSetForm set = host.waitFor(WarningSetForm.class, 3000);
        // Switching on asks for confirmation; answering OK is what adds the reminder for the
        // stored booking.
        tap(set, s(R.string.openyes));
        answer(s(R.string.paywarningtrue), s(R.string.ok));
        return set;
    }

    @Test
    public void settingsSwitchAddsAndRemovesPayRemindersAndPersist() {
        WarningSetForm set = payRemindersOn();
        String[] r = reminder();
        assertNotEquals("0", r[0]);
        assertEquals("119", r[1]); // 2 hours before the 23:59 pay deadline
        assertEquals(r[0] + ":119", calendar());
        // The settings are written to a file under the app's data directory; reopening the screen
        // below reads them back.
        assertTrue(new File("data/data/com.ecom.thsrc/file/WarningSetInfo.txt").isFile());

        tap(set, s(R.string.returns));
        host.run(500);
        touch(host.top().findViewById(25));
        set = host.waitFor(WarningSetForm.class, 3000);
        // PayFlag set on a newly opened WarningSetForm shows that the switch state was reloaded
        // from the stored settings.
        assertTrue(set.PayFlag);
        tap(set, s(R.string.openno));
        answer(s(R.string.paywarningfalse), s(R.string.ok));
        assertEquals("0", reminder()[0]);
        assertEquals("", calendar());
    }

    @Test
    public void payReminderOfOneBookingGoesBackToItsDetails() {
        Activity unpaid = host.launch(UnPaidGetListForm.class, new Intent().putExtra("iUnPaidGet", 0));
        touch(unpaid.findViewById(0));
        UnPaidDetailForm detail = host.waitFor(UnPaidDetailForm.class, 3000);
        tap(detail, s(R.string.warningsetbtn));
        WarningSetPayForm pay = host.waitFor(WarningSetPayForm.class, 3000);
        tap(pay, s(R.string.openyes));
        String[] r = reminder();
        assertEquals(r[0] + ":59", calendar()); // no settings stored yet: the wheel's first hour
        tap(pay, s(R.string.ticket_details_title));
        assertEquals(detail, host.waitFor(UnPaidDetailForm.class, 3000));
        // The reply handed back to UnPaidDetailForm carries the new event id under "Ids" and the
        // lead time under "Mins".
        Intent result = shadowOf(pay).getResultIntent();
        assertEquals(r[0], result.getStringExtra("Ids"));
        assertEquals(59, result.getIntExtra("Mins", -1));
    }

    @Test
    public void rideReminderOfOnePaidBookingGoesBackToItsDetails() throws java.io.IOException {
        Trips.reminders(true, true, 1, 1); // as the terms screen writes them: 2 hours
        booking = Trips.store(Trips.paid(Trips.book(2, 12, LocalDate.now().plusDays(5), 8 * 60, 1, 0)));
        UnGetDetailForm detail = UnpaidListTest.open(host, 1, booking.pnrRecord.pnr, UnGetDetailForm.class);
        ScreenTrips.click(detail, R.string.warningsetbtn);
        WarningSetGoForm go = host.waitFor(WarningSetGoForm.class, 3000);
        tap(go, s(R.string.openyes));
        String[] r = reminder();
        // With two hours stored by Trips.reminders, the ride reminder is set exactly 120 minutes
        // ahead.
        assertEquals(r[0] + ":120", calendar());
        tap(go, s(R.string.ticket_details_title));
        assertEquals(detail, host.waitFor(UnGetDetailForm.class, 3000));
        Intent result = shadowOf(go).getResultIntent();
        assertEquals(r[0], result.getStringExtra("goIds"));
        assertEquals(go.getIntent().getStringExtra("comeCalEventId"), result.getStringExtra("comeIds")); // one way: as given
        assertEquals(120, result.getIntExtra("Mins", -1));
    }

    /** Pay reminders on (settings), then the reminder list from menu 5. */
    Activity reminderList() {
        tap(payRemindersOn(), s(R.string.returns));
        host.run(500);
        // View id 24 on the settings menu opens the reminder list.
        touch(host.top().findViewById(24));
        return host.waitFor(WarningListForm.class, 3000);
    }

    @Test
    public void listDetailChangesTheLeadTime() {
        String before = reminder()[0];
        touch(row(reminderList()));
        WarningListDetailForm detail = host.waitFor(WarningListDetailForm.class, 3000);
        tap(detail, s(R.string.changwarningset));
        host.run(300);
        ListView hours = spinners().get(1); // hour unit, hours
        assertEquals(1, hours.getFirstVisiblePosition()); // the stored 2 hours in the middle row
        // The hour wheel's rows count hours from 0, so position 3 is three hours: 23:59 less 179
        // minutes gives the 21:00 that the detail screen must show.
        hours.performItemClick(hours.getChildAt(0), 3, 3);
        host.run(300);
        tap(popup(), s(R.string.donenospace));
        String[] r = reminder();
        // Changing the lead time replaces the calendar event rather than editing it, so the stored
        // id differs.
        assertNotEquals(before, r[0]);
        assertEquals(r[0] + ":179", calendar()); // 3 hours before 23:59, the old event gone
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains(
                booking.pnrRecord.holdLimit.replace('-', '/') + " 21:00"));
        tap(detail, s(R.string.warninglist));
        host.run(500);
        tap(host.waitFor(WarningListForm.class, 1000), s(R.string.delallwarning));
        answer(s(R.string.deleteallwarning), s(R.string.ok));
        assertEquals("", calendar()); // the event the edit made
    }

    @Test
    public void deleteAllAsksFirstAndCancelKeepsTheReminders() {
        Activity list = reminderList();
        String id = reminder()[0];
        tap(list, s(R.string.delallwarning));
        answer(s(R.string.deleteallwarning), s(R.string.cancel));
        // Cancel leaves both the calendar and the Ticketing row untouched.
        assertEquals(id + ":119", calendar());
        tap(list, s(R.string.delallwarning));
        answer(s(R.string.deleteallwarning), s(R.string.ok));
        assertEquals("", calendar());
        assertEquals("0", reminder()[0]);
        Activity again = host.waitFor(WarningListForm.class, 1000);
        // After delete-all the list screen is opened anew, so a different activity is on top, and
        // it no longer shows the booking.
        assertNotEquals(list, again);
        assertEquals(null, AppHost.find(again.getWindow().getDecorView(), booking.pnrRecord.pnr));
    }

    /** The list row that shows the booking. */
    View row(Activity list) {
        // Climbs from the view showing the PNR to its enclosing TableLayout, the row that takes
        // the touch.
        return around(list.getWindow().getDecorView(), booking.pnrRecord.pnr, android.widget.TableLayout.class);
    }
}
