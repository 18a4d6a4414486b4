package com.ecom.thsrc;

import static com.ecom.thsrc.OtherMenuTest.openOther;
import static com.ecom.thsrc.OtherMenuTest.tap;
import static com.ecom.thsrc.ScreenTrips.around;
import static com.ecom.thsrc.ScreenTrips.find;
import static com.ecom.thsrc.ScreenTrips.tap;
import static com.ecom.thsrc.ScreenTrips.touch;
import static host.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.android.database.PnrRecord;
import com.android.database.Ticketing;
import com.android.ui.CMPdelOneTicketButton;
import com.android.util.CalendarEvent;
import com.android.util.DataDesProcess;

import host.AppHost;
import standin.StandIns;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

/** Clearing finished tickets into the history, and the history screens. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * This URI is used to insert the reminder and to build the deleted-event URI that is checked
     * afterwards.
     */
    private static final String EVENTS = "content://com.android.calendar/events";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Books one adult on the first train from station 1 to 12 some days ago (the booking server's
     * clock set back to the day before) and stores it as the booking screens do; nobody paid, so it
     * has expired. Returns the PNR.
     */
    private String bookedDaysAgo(int days, int station) {
        // The clock is set back by days + 1: for days = 2 it runs three days behind, so the
        // booking is made the day before its travel date two days ago.
        StandIns.booking.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-days - 1));
        try {
            return Trips.store(Trips.book(1, station, LocalDate.now().minusDays(days), 6 * 60, 1, 0)).pnrRecord.pnr;
        } finally {
            // The clock is restored in finally, so a failed booking does not leave later bookings
            // shifted.
            StandIns.booking.clock = Clock.systemDefaultZone();
        }
    }

    /**
     * Counts rows by selecting them all and reading the cursor count; the table name is joined
     * into the SQL.
     */
    private int count(String table) {
        android.database.Cursor c = new PnrRecord(app).getReadableDatabase().rawQuery("select * from " + table, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void clearArchivesExpiredBookingsAndDeletesTheirReminders() {
        AppHost host = new AppHost();
        OtherForm other = openOther(host);
        String expired = bookedDaysAgo(2, 12);
        ContentResolver resolver = app.getContentResolver();
        // The resolver returns one calendar with _id 1, so insertCalendar has a calendar to add
        // the event to.
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(java.util.List.of("_id"));
        calendars.setResults(new Object[][] {{1}});
        shadowOf(resolver).setCursor(Uri.parse("content://com.android.calendar/calendars"), calendars);
        String eventId = CalendarEvent.insertCalendar(app, "pay", "pay", Calendar.getInstance(), 60,
                "content://com.android.calendar/calendars", EVENTS, "content://com.android.calendar/reminders");
        Ticketing tickets = new Ticketing(app);
        android.database.Cursor row = new PnrRecord(app).getReadableDatabase().rawQuery(
                "select ActionDate, TrainNo from Ticketing where Pnr=?", new String[] {expired});
        row.moveToFirst();
        // TrainNo is stored encrypted and is decrypted before it is used as the key for
        // loadbyTrainNo.
        String actionDate = row.getString(0), trainNo = DataDesProcess.decryptData(row.getString(1));
        row.close();
        assertTrue(tickets.loadbyTrainNo(actionDate, expired, trainNo));
        // The event id is written onto the ticket row, so clearing has a reminder to delete.
        tickets.CalEventId = eventId;
        tickets.update(actionDate, expired, trainNo);

        tap(other, 16);
        tap(host.waitForDialog("將已使用或已過期的車票移至交易紀錄", 3000), "確定");
        host.waitFor(OtherForm.class, 5000);
        // The looper runs a further 300 ms after the menu is back, letting the clear work finish
        // before the database is read.
        host.run(300);
        PnrRecord stored = new PnrRecord(app);
        assertTrue(stored.load(actionDate, expired));
        assertEquals("1", stored.Archive);
        assertTrue(shadowOf(resolver).getDeletedUris().contains(Uri.parse(EVENTS + "/" + eventId)));
        assertTrue(tickets.loadbyTrainNo(actionDate, expired, trainNo));
        // After clearing, the ticket keeps its row but its event id reads "0".
        assertEquals("0", tickets.CalEventId);
    }

    @Test
    public void historyListsArchivedTripsShowsDetailsAndDeletesOneOrAll() {
        AppHost host = new AppHost();
        OtherForm other = openOther(host);
        String first = bookedDaysAgo(2, 12), second = bookedDaysAgo(3, 7), third = bookedDaysAgo(4, 4);
        // Archives directly, without the menu's confirm dialog.
        new PnrRecord(app).ArchiveData(app, EVENTS);
        tap(other, 17);
        HistoryTransRecForm history = host.waitFor(HistoryTransRecForm.class, 3000);
        View root = history.getWindow().getDecorView();
        assertTrue(texts(root).containsAll(java.util.List.of(first, second, third)));

        // Touching the card's main layout opens the detail screen for that PNR.
        touch(card(root, first).mainlayout);
        host.waitFor(HistoryTransRecDetailForm.class, 3000);
        assertTrue(texts(host.top().getWindow().getDecorView()).contains(first));
        host.top().finish();
        host.waitFor(HistoryTransRecForm.class, 3000);

        tap(root, "編輯");
        CMPdelOneTicketButton card = card(root, first);
        // In edit mode the card's image marks it for deletion. Only then is its delete button
        // touched.
        touch(find(card, ImageView.class));
        touch(card.btnDel.btnTitleBtn);
        assertFalse(texts(root).contains(first));
        // One of three archived bookings is gone, so two rows remain in each table.
        assertEquals(2, count("PnrRecord"));
        assertEquals(2, count("Ticketing"));

        tap(root, "刪除全部紀錄");
        tap(host.waitForDialog("確定要刪除全部交易紀錄嗎", 3000), "確定");
        // After delete-all a HistoryTransRecForm is awaited again, and its fresh view tree is
        // read.
        HistoryTransRecForm emptied = host.waitFor(HistoryTransRecForm.class, 3000);
        assertFalse(texts(emptied.getWindow().getDecorView()).contains(second));
        assertEquals(0, count("PnrRecord"));
        assertEquals(0, count("Ticketing"));
    }

    private static CMPdelOneTicketButton card(View root, String pnr) {
        return around(root, pnr, CMPdelOneTicketButton.class);
    }
}
