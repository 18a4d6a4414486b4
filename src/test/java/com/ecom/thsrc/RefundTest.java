package com.ecom.thsrc;

import static com.ecom.thsrc.ChangeBookingTest.openList;
import static host.AppHost.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.android.database.PnrRecord;
import com.android.database.UpDatePnr;
import com.android.ui.CMPcbx;
import com.android.ui.CMPdisTicRefund;
import com.android.util.DataDesProcess;

import ecom.thsr.valueobject.TransResult;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** Menu 4, refund tab: a paid booking not yet collected is refunded through the app's refund screens. */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {

    /** From the refund tab to the refund form of a paid booking. */
    static RefundForm openRefund(String pnr) {
        AppHost host = openList(1);
        tap(pnr);
        RefundDetailForm detail = host.waitFor(RefundDetailForm.class, 5000);
        tap(detail.getString(R.string.next));
        return ScreenTrips.await(host, RefundForm.class, 10000);
    }

    @Test
    public void refundsAPaidBooking() {
        AppHost.boot();
        TransResult booked = Trips.store(Trips.paid(Trips.book(2, 0)));
        refundAndArchive(booked, "3");
    }

    /** Tickets collected on this phone (state 4) are refunded through refundPnr and confirmRefundPnr. */
    @Test
    public void refundsACollectedBooking() {
        AppHost.boot();
        TransResult booked = Trips.book(1, 0);
        String pnr = booked.pnrRecord.pnr;
        StandIns.booking.pay(pnr);
        UpDatePnr.insertGetPnrRecord(RuntimeEnvironment.getApplication(), Trips.collect(pnr, Trips.DEVICE, "F"), Trips.DEVICE);
        refundAndArchive(booked, "5");
    }

    /** On RefundForm: refund, confirm; the server has it refunded, this phone archives it in the given state. */
    private static void refundAndArchive(TransResult booked, String state) {
        String pnr = booked.pnrRecord.pnr;
        AppHost host = new AppHost();
        RefundForm refund = openRefund(pnr);
        tap(refund.getString(R.string.refundandpay));
        tap(refund.getString(R.string.oknospace));
        host.waitForDialog(refund.getString(R.string.pnrrefundtsuccmsg), 10000);
        assertEquals("5", StandIns.booking.pnrState(pnr));
        PnrRecord stored = CancelBookingTest.stored(booked);
        assertEquals("1", stored.Archive);
        assertEquals(state, DataDesProcess.decryptData(stored.PnrState));
    }

    /**
     * A booking of three divided between phones (another phone took one passenger): this phone, which
     * booked it, holds the booking split "M" and chooses on RefundChooseForm the two tickets no phone took.
     */
    @Test
    public void refundsTheUncollectedTicketsOfADividedBooking() {
        AppHost.boot();
        String pnr = Trips.book(3, 0).pnrRecord.pnr;
        StandIns.booking.pay(pnr);
        Trips.collect(pnr, "A-OTHER-PHONE", "F");
        TransResult divided = Trips.client(Trips.DEVICE).queryPnrByPid(pnr, Trips.ID.substring(6));
        assertEquals("M", divided.pnrRecord.split);
        UpDatePnr.insertGetPnrRecord(RuntimeEnvironment.getApplication(), divided, Trips.DEVICE);
        AppHost host = openList(1);
        tap(pnr);
        RefundDetailForm detail = host.waitFor(RefundDetailForm.class, 5000);
        tap(detail.getString(R.string.next));
        RefundChooseForm choose = ScreenTrips.await(host, RefundChooseForm.class, 5000);
        for (View row : rows(choose.getWindow().getDecorView()))
            ScreenTrips.find(row, CMPcbx.class).cbx.performClick();
        tap(choose.getString(R.string.checkdelrefund));
        ScreenTrips.click(choose, R.string.ok);
        RefundForm refund = ScreenTrips.await(host, RefundForm.class, 10000);
        tap(refund.getString(R.string.refundandpay));
        tap(refund.getString(R.string.oknospace));
        host.waitForDialog(refund.getString(R.string.pnrrefundtsuccmsg), 10000);
        assertEquals("4", StandIns.booking.pnrState(pnr));
        assertEquals(1, Trips.client(Trips.DEVICE).queryPnrByPid(pnr, Trips.ID.substring(6)).tickets.length);
        PnrRecord stored = CancelBookingTest.stored(divided);
        assertEquals("1", stored.Archive);
        assertEquals("5", DataDesProcess.decryptData(stored.PnrState));
    }

    /** The ticket rows shown on RefundChooseForm. */
    private static List<View> rows(View v) {
        List<View> out = new ArrayList<>();
        if (v instanceof CMPdisTicRefund)
            out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.addAll(rows(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** OK with the agreement left unticked shows the app's own message; nothing is refunded. */
    @Test
    public void okWithoutTickingSaysSo() {
        AppHost.boot();
        String pnr = Trips.store(Trips.paid(Trips.book(1, 0))).pnrRecord.pnr;
        AppHost host = new AppHost();
        RefundForm refund = openRefund(pnr);
        tap(refund.getString(R.string.oknospace));
        host.waitForDialog(refund.getString(R.string.agreenocheck), 5000);
        assertEquals("2", StandIns.booking.pnrState(pnr));
    }
}
