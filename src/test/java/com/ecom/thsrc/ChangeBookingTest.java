package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.android.database.Ticketing;
import com.android.database.UpDatePnr;
import com.android.info.WarningSetInfo;
import com.android.util.DataDesProcess;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.BookingRequest;
import ecom.thsr.valueobject.CaptchaCodeResult;
import ecom.thsr.valueobject.ContactMan;
import ecom.thsr.valueobject.Passenger;
import ecom.thsr.valueobject.TransResult;

import host.AppHost;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** Menu 4, modify tab: a booking is moved to another train through the app's change screens. */
@RunWith(RobolectricTestRunner.class)
public class ChangeBookingTest {
    static final String DEVICE = "356938035643809";
    static final String DAY = LocalDate.now().plusDays(3).toString();

    static TransResult book(int adults, String trainNo) {
        return book(adults, trainNo, false);
    }

    /**
     * Books a one-way trip from station 1 to 12 at the booking stand-in and stores it as the app
     * does; a paid one is paid at the stand-in and fetched by PNR, as the app fetches a booking.
     */
    static TransResult book(int adults, String trainNo, boolean paid) {
        ThsrServiceClient client = new ThsrServiceClient(DEVICE, "A", "1.0", "1");
        CaptchaCodeResult captcha = client.captchaCode();
        BookingRequest r = new BookingRequest();
        r.isRoundTrip = "0";
        r.acmdCode = "0;";
        r.carriageCategory = "0";
        r.apNum = adults;
        r.startFrom = "1";
        r.startTo = "12";
        r.startDate = DAY;
        r.startTime = "06:00";
        r.startTrainNumber = trainNo;
        r.captchaHash = captcha.captchaHash;
        r.captcha = StandIns.booking.captchaCode(captcha.captchaHash);
        r.contactMan = new ContactMan();
        r.contactMan.contactId = "A123456789";
        r.contactMan.contactLastname = "Lin";
        r.contactMan.contactFirstname = "Mei";
        r.contactMan.contactMobileNum = "0912345678";
        r.contactMan.contactPhoneNum = "";
        r.contactMan.email = "";
        r.passengers = new Passenger[0];
        TransResult t = client.booking(r);
        assertEquals("000", t.dataStatus);
        if (paid) {
            StandIns.booking.pay(t.pnrRecord.pnr);
            t = client.queryPnrByPid(t.pnrRecord.pnr, "6789");
        }
        assertTrue(UpDatePnr.insertPnrRecord(RuntimeEnvironment.getApplication(), t, DEVICE));
        return t;
    }

    /** Opens the list of menu 4 on the given tab (0 modify, 1 refund), as the menu bar does. */
    static AppHost openList(int tab) {
        AppHost host = new AppHost();
        host.launch(PNRUpDateRefundListForm.class, new Intent().putExtra("iUpDateRefund", tab));
        return host;
    }

    /** Taps the view that shows the text in the newest window showing it, as a finger would. */
    static void tap(String text) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] roots = wm.getViewRootNames();
        for (int i = roots.length - 1; i >= 0; i--) {
            View root = wm.getRootView(roots[i]);
            View v = root.isShown() ? AppHost.find(root, text) : null;
            if (v != null) {
                tap(v);
                return;
            }
        }
        fail("nothing shows '" + text + "'");
    }

    /** Down and up on the nearest view that listens to touches or clicks. */
    static void tap(View v) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View.OnTouchListener touch = shadowOf(v).getOnTouchListener();
            if (touch != null) {
                long t = SystemClock.uptimeMillis();
                boolean used = touch.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
                used &= touch.onTouch(v, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
                if (used || !v.hasOnClickListeners())
                    return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        fail("nothing listens there");
    }

    /** The first shown view of the type with the id, depth first. */
    static View first(View v, Class<? extends View> type, int id) {
        if (!v.isShown()) return null;
        if (type.isInstance(v) && v.getId() == id) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), type, id);
            if (f != null) return f;
        }
        return null;
    }

    /** A stored ticket (fields as stored, encrypted). */
    static Ticketing ticket(TransResult booked, String ticketId) {
        Ticketing t = new Ticketing(RuntimeEnvironment.getApplication());
        assertTrue(t.load(booked.pnrRecord.actionDate, booked.pnrRecord.pnr, ticketId));
        t.close();
        return t;
    }

    /** The reminder settings the terms screen writes: a payment reminder PayTime hours ahead. */
    static void payReminder(int hours) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream("data/data/com.ecom.thsrc/file/WarningSetInfo.txt"))) {
            out.writeObject(new WarningSetInfo(true, false, hours, 0));
        }
    }

    /** From the stored booking's row to the confirmation: another train and one passenger fewer, stored with a payment reminder. */
    @Test
    public void movesBookingToALaterTrain() throws Exception {
        AppHost.boot();
        payReminder(2);
        TransResult booked = book(2, "601");
        String pnr = booked.pnrRecord.pnr;
        AppHost host = openList(0);
        tap(pnr);
        host.waitFor(TrtrievePnrForm.class, 10000);
        tap(host.top().findViewById(12));
        host.waitFor(TrainInquiryChangeForm.class, 5000);
        tap(host.top().findViewById(15));
        host.run(300);
        tap(host.top().getString(R.string.donenospace));
        host.waitFor(TrainChangeQueryResultForm.class, 10000);
        tap("603");
        host.waitFor(TrtrievePnrForm.class, 5000);
        tap(host.top().findViewById(14));
        UpdatePassengerCountForm count = host.waitFor(UpdatePassengerCountForm.class, 5000);
        tap(first(count.getWindow().getDecorView(), ImageView.class, 1));
        tap(count.getString(R.string.delete));
        tap(count.getString(R.string.checkdelpassenger));
        tap(count.getString(R.string.ok));
        host.waitFor(TrtrievePnrForm.class, 5000);
        tap(host.top().getString(R.string.next));
        host.waitFor(TrtrievePnrConfirmForm.class, 10000);
        tap(host.top().getString(R.string.modconfirm));
        host.waitForDialog(host.top().getString(R.string.editpnrsuccwarning)
                .replace("99999999", pnr).replace("@@", "3"), 10000);
        Ticketing stored = ticket(booked, "P1S1");
        assertEquals("603", DataDesProcess.decryptData(stored.TrainNo));
        assertNotEquals("0", stored.CalEventId);
        assertFalse(new Ticketing(RuntimeEnvironment.getApplication()).load(booked.pnrRecord.actionDate, pnr, "P2S1"));
    }

    /** "Next" before any edit shows the app's own message and stays. */
    @Test
    public void nextWithoutAnEditSaysSo() {
        AppHost.boot();
        String pnr = book(1, "601").pnrRecord.pnr;
        AppHost host = openList(0);
        tap(pnr);
        TrtrievePnrForm edit = host.waitFor(TrtrievePnrForm.class, 10000);
        tap(edit.getString(R.string.next));
        host.waitForDialog(edit.getString(R.string.noedit), 5000);
        assertEquals(edit, host.top());
    }
}
