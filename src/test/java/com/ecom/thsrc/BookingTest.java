/*
 * Robolectric tests that drive the booking screens end to end through AppHost and the ScreenTrips
 * helpers. They check both the booking server's state for the PNR and the PnrRecord rows the app
 * stores. Before each test, the app is booted and the trip search is opened on host. The cases
 * cover a stored booking with its pay reminder, paying later with that reminder off, a requery
 * that cancels the booking, and the form's ID and captcha checks.
 */
package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.database.PnrRecord;

import host.AppHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Booking: TicketingBookingForm → booking → TrainDetailForm → BookingResultForm. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    private final AppHost host = new AppHost();

    @Before
    public void start() {
        // Boot comes first, then ScreenTrips.start opens the first screen on this test's host.
        AppHost.boot();
        ScreenTrips.start(host);
    }

    private static boolean stored(Activity screen, String pnr) {
        // Looks the row up under the screen's actiondate extra and the PNR; true when a row was
        // found.
        return new PnrRecord(screen).load(screen.getIntent().getStringExtra("actiondate"), pnr);
    }

    @Test
    public void bookedTripIsStoredAndShowsOnHomeAndUnpaidList() {
        BookingResultForm result = ScreenTrips.book(host, false);
        String pnr = ScreenTrips.pnr(result);
        // "0" is the server state for a booked, unpaid PNR, and the unpaid list below shows the
        // same booking.
        assertEquals("0", standin.StandIns.booking.pnrState(pnr));
        assertTrue(AppHost.texts(result.getWindow().getDecorView()).contains(pnr));
        assertTrue(stored(result, pnr));
        // The pay reminder the terms switched on: a calendar reminder, then back to the search.
        ScreenTrips.tap(result, ScreenTrips.s(R.string.paywarningbtn));
        // The dialog is found by its OK button text within 3000 ms, then that button is tapped.
        ScreenTrips.tap(host.waitForDialog(ScreenTrips.s(R.string.ok), 3000), ScreenTrips.s(R.string.ok));
        ScreenTrips.await(host, TrainInquiryForm.class, 3000);
        ScreenTrips.menu(host, 1);
        WelcomeForm home = ScreenTrips.await(host, WelcomeForm.class, 3000);
        // The home menu bar carries the text "1" for the single stored booking.
        assertTrue(AppHost.texts(ScreenTrips.find(home.getWindow().getDecorView(), com.android.ui.CMPmenuBar.class)).contains("1"));
        ScreenTrips.menu(host, 3);
        List<String> unpaid = AppHost.texts(ScreenTrips.await(host, UnPaidGetListForm.class, 5000).getWindow().getDecorView());
        assertTrue(unpaid.toString(), unpaid.contains(pnr));
    }

    @Test
    public void payLaterWithThePayReminderOffTellsTheDeadlineAndKeepsTheBookingUnpaid() throws Exception {
        Trips.reminders(false, true, 1, 1); // the pay reminder off, as the settings screen writes it
        BookingResultForm result = ScreenTrips.book(host, false);
        String pnr = ScreenTrips.pnr(result);
        PnrRecord rec = new PnrRecord(result);
        assertTrue(rec.load(result.getIntent().getStringExtra("actiondate"), pnr));
        // The loaded fields stay readable after close; HoldLimit is read below.
        rec.close();
        ScreenTrips.tap(result, ScreenTrips.s(R.string.paylater));
        // The dialog replaces "????" with the decrypted hold limit, dashes turned into slashes, so
        // the test builds the same text to wait for it.
        String deadline = ScreenTrips.s(R.string.paylatecontent).replace("????",
                com.android.util.DataDesProcess.decryptData(rec.HoldLimit).replace('-', '/'));
        ScreenTrips.tap(host.waitForDialog(deadline, 3000), ScreenTrips.s(R.string.ok));
        ScreenTrips.await(host, TrainInquiryForm.class, 3000);
        // With the pay reminder off, paying later leaves no calendar reminder behind.
        assertEquals("", ReminderTest.calendar());
        assertEquals("0", standin.StandIns.booking.pnrState(pnr));
        ScreenTrips.menu(host, 3);
        List<String> unpaid = AppHost.texts(ScreenTrips.await(host, UnPaidGetListForm.class, 5000).getWindow().getDecorView());
        assertTrue(unpaid.toString(), unpaid.contains(pnr));
    }

    @Test
    public void requeryOnTheDetailCancelsTheBookingAndTheNextKeepsTheBookerName() {
        TicketingBookingForm form = ScreenTrips.bookingForm(host, false);
        ScreenTrips.fillBooker(form);
        ScreenTrips.tap(form, ScreenTrips.s(R.string.subbooking));
        TrainDetailForm detail = ScreenTrips.await(host, TrainDetailForm.class, 15000);
        String pnr = detail.getIntent().getStringExtra("pnr");
        // 605 leaves at a peak hour: full fare, labelled as the booking result labels it.
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains(ScreenTrips.s(R.string.irstypec)));
        ScreenTrips.tap(detail, ScreenTrips.s(R.string.requery));
        // Gives the cancel request time to finish before the state is checked.
        host.run(1000);
        // "1" is the server state for a cancelled PNR, and the local row is gone as well.
        assertEquals("1", standin.StandIns.booking.pnrState(pnr));
        assertFalse(stored(detail, pnr));
        assertFalse(host.top() instanceof TicketingBookingForm);
        // The booker's profile is stored now: the next form shows no name fields and sends no name.
        BookingResultForm next = ScreenTrips.book(host, false);
        PnrRecord rec = new PnrRecord(next);
        assertTrue(rec.load(next.getIntent().getStringExtra("actiondate"), ScreenTrips.pnr(next)));
        // The stored contact name is the encrypted last name followed directly by the first name,
        // with no separator.
        assertEquals(ScreenTrips.LAST + ScreenTrips.FIRST, com.android.util.DataDesProcess.decryptData(rec.ContactName));
    }

    @Test
    public void invalidIdAndWrongCaptchaShowTheAppsMessagesAndTheRightCodeThenBooks() {
        TicketingBookingForm form = ScreenTrips.bookingForm(host, false);
        ScreenTrips.fillBooker(form);
        List<android.widget.EditText> f = ScreenTrips.fields(form.getWindow().getDecorView());
        // An ID that the form's format check rejects, before any request is sent.
        ScreenTrips.type(f.get(2), "A123456788");
        ScreenTrips.tap(form, ScreenTrips.s(R.string.subbooking));
        host.waitForDialog(ScreenTrips.s(R.string.idformat), 3000);
        ScreenTrips.type(f.get(2), ScreenTrips.ID);
        // Replacing the first character of the captcha text makes the code wrong while keeping its
        // length.
        ScreenTrips.type(f.get(8), "x" + ScreenTrips.captcha(form).substring(1));
        ScreenTrips.tap(form, ScreenTrips.s(R.string.subbooking));
        // The wrong-code text comes from the server, and the form stays open for another try.
        ScreenTrips.tap(host.waitForDialog("verification code is wrong", 10000), ScreenTrips.s(R.string.ok));
        assertTrue(host.top() instanceof TicketingBookingForm);
        ScreenTrips.type(f.get(8), ScreenTrips.captcha(form)); // the same picture, read right this time
        ScreenTrips.tap(form, ScreenTrips.s(R.string.subbooking));
        ScreenTrips.await(host, TrainDetailForm.class, 15000);
    }
}
