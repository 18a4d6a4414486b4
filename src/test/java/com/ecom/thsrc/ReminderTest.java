package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.database.Ticketing;
import com.android.database.UpDatePnr;
import com.android.info.ConfInfo;
import com.android.ui.CMPspinnerWheel;
import com.android.util.CalendarEvent;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.BookingRequest;
import ecom.thsr.valueobject.CaptchaCodeResult;
import ecom.thsr.valueobject.ContactMan;
import ecom.thsr.valueobject.Passenger;
import ecom.thsr.valueobject.TransResult;

import host.AppHost;
import standin.StandIns;
import standin.Timetable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Reminders: the settings screen, one booking's pay reminder, and the reminder list. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    static final String DEVICE = "356938035643809";
    static final String EVENTS = "content://com.android.calendar/events";

    AppHost host;
    TransResult booking;

    @Before
    public void unpaidBooking() {
        AppHost.boot();
        // A phone driven by a finger: lists select nothing when they scroll.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        host = new AppHost();
        booking = book(5);
    }

    /** Books one adult, Taipei to Zuoying, days ahead, and stores it as the booking screens do. */
    static TransResult book(int daysAhead) {
        ThsrServiceClient client = new ThsrServiceClient(DEVICE, ConfInfo.deviceType, "1.0", "1");
        CaptchaCodeResult captcha = client.captchaCode();
        BookingRequest r = new BookingRequest();
        r.captchaHash = captcha.captchaHash;
        r.captcha = StandIns.booking.captchaCode(captcha.captchaHash);
        r.isRoundTrip = "0";
        r.acmdCode = "0";
        r.carriageCategory = "0";
        r.apNum = 1;
        r.startFrom = "2";
        r.startTo = "12";
        r.startDate = LocalDate.now().plusDays(daysAhead).toString();
        r.startTime = "08:00";
        r.startTrainNumber = Timetable.between(2, 12, 8 * 60).get(0).trainNo;
        r.contactMan = new ContactMan();
        r.contactMan.contactId = "A123456789";
        r.contactMan.contactLastname = "Lin";
        r.contactMan.contactFirstname = "Mei";
        r.contactMan.contactMobileNum = "0912345678";
        r.contactMan.contactPhoneNum = "";
        r.contactMan.email = "mei@example.com";
        r.passengers = new Passenger[0];
        TransResult result = client.booking(r);
        assertEquals("100", result.resultCode);
        assertTrue(UpDatePnr.insertPnrRecord(RuntimeEnvironment.getApplication(), result, DEVICE));
        return result;
    }

    /** The booking's ticket row: {CalEventId, CalEventMins}. */
    String[] reminder() {
        Ticketing t = new Ticketing(RuntimeEnvironment.getApplication());
        assertTrue(t.loadbyTrainNo(booking.pnrRecord.actionDate, booking.pnrRecord.pnr,
                booking.tickets[0].train.trainNumber));
        t.close();
        return new String[] {t.CalEventId, t.CalEventMins};
    }

    /** Minutes of each reminder in the device calendar, by event. */
    static String calendar() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.android.calendar/reminders"), new String[] {"event_id", "minutes"}, null,
                null, "event_id");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(0)).append(':').append(c.getInt(1)).append(' ');
        c.close();
        return sb.toString().trim();
    }

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static void click(Activity a, String text) {
        AppHost.find(a.getWindow().getDecorView(), text).performClick();
    }

    void answer(String message, String button) {
        Dialog d = host.waitForDialog(message, 3000);
        AppHost.find(d.getWindow().getDecorView(), button).performClick();
        host.run(1500);
    }

    /** Switches pay reminders on in the settings (menu 5), which adds one for the stored booking. */
    WarningSetForm payRemindersOn() {
        touch(host.launch(OtherForm.class, new Intent()).findViewById(25));
        WarningSetForm set = host.waitFor(WarningSetForm.class, 3000);
        click(set, getString(R.string.openyes));
        answer(getString(R.string.paywarningtrue), getString(R.string.ok));
        return set;
    }

    @Test
    public void settingsSwitchAddsAndRemovesPayRemindersAndPersist() {
        WarningSetForm set = payRemindersOn();
        String[] r = reminder();
        assertNotEquals("0", r[0]);
        assertEquals("119", r[1]); // 2 hours before the 23:59 pay deadline
        assertEquals(r[0] + ":119", calendar());
        assertTrue(new File("data/data/com.ecom.thsrc/file/WarningSetInfo.txt").isFile());

        click(set, getString(R.string.returns));
        host.run(500);
        touch(host.top().findViewById(25));
        set = host.waitFor(WarningSetForm.class, 3000);
        assertTrue(set.PayFlag);
        click(set, getString(R.string.openno));
        answer(getString(R.string.paywarningfalse), getString(R.string.ok));
        assertEquals("0", reminder()[0]);
        assertEquals("", calendar());
    }

    @Test
    public void payReminderOfOneBookingGoesBackToItsDetails() {
        Activity unpaid = host.launch(UnPaidGetListForm.class, new Intent().putExtra("iUnPaidGet", 0));
        touch(unpaid.findViewById(0));
        UnPaidDetailForm detail = host.waitFor(UnPaidDetailForm.class, 3000);
        click(detail, getString(R.string.warningsetbtn));
        WarningSetPayForm pay = host.waitFor(WarningSetPayForm.class, 3000);
        click(pay, getString(R.string.openyes));
        String[] r = reminder();
        assertEquals(r[0] + ":59", calendar()); // no settings stored yet: the wheel's first hour
        click(pay, getString(R.string.ticket_details_title));
        assertEquals(detail, host.waitFor(UnPaidDetailForm.class, 3000));
        Intent result = shadowOf(pay).getResultIntent();
        assertEquals(r[0], result.getStringExtra("Ids"));
        assertEquals(59, result.getIntExtra("Mins", -1));
    }

    /** Pay reminders on (settings), then the reminder list from menu 5. */
    Activity reminderList() {
        click(payRemindersOn(), getString(R.string.returns));
        host.run(500);
        touch(host.top().findViewById(24));
        return host.waitFor(WarningListForm.class, 3000);
    }

    @Test
    public void listDetailChangesTheLeadTime() {
        String before = reminder()[0];
        touch(row(reminderList()));
        WarningListDetailForm detail = host.waitFor(WarningListDetailForm.class, 3000);
        click(detail, getString(R.string.changwarningset));
        host.run(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<ListView> wheels = new ArrayList<>();
        wheels(popup.getContentView(), wheels);
        ListView hours = wheels.get(1); // hour unit, hours
        assertEquals(1, hours.getFirstVisiblePosition()); // the stored 2 hours in the middle row
        hours.performItemClick(hours.getChildAt(0), 3, 3);
        host.run(300);
        AppHost.find(popup.getContentView(), getString(R.string.donenospace)).performClick();
        String[] r = reminder();
        assertNotEquals(before, r[0]);
        assertEquals(r[0] + ":179", calendar()); // 3 hours before 23:59, the old event gone
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains(
                booking.pnrRecord.holdLimit.replace('-', '/') + " 21:00"));
    }

    @Test
    public void deleteAllAsksFirstAndCancelKeepsTheReminders() {
        Activity list = reminderList();
        String id = reminder()[0];
        click(list, getString(R.string.delallwarning));
        answer(getString(R.string.deleteallwarning), getString(R.string.cancel));
        assertEquals(id + ":119", calendar());
        click(list, getString(R.string.delallwarning));
        answer(getString(R.string.deleteallwarning), getString(R.string.ok));
        assertEquals("", calendar());
        assertEquals("0", reminder()[0]);
        Activity again = host.waitFor(WarningListForm.class, 1000);
        assertNotEquals(list, again);
        assertEquals(null, AppHost.find(again.getWindow().getDecorView(), booking.pnrRecord.pnr));
    }

    /** The list row that shows the booking. */
    View row(Activity list) {
        View v = AppHost.find(list.getWindow().getDecorView(), booking.pnrRecord.pnr);
        while (!(v instanceof android.widget.TableLayout)) v = (View) v.getParent();
        return v;
    }

    static void wheels(View v, List<ListView> out) {
        if (v instanceof CMPspinnerWheel) out.add(((CMPspinnerWheel) v).cmpWlb);
        else if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                wheels(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
