package com.ecom.thsrc;

import static com.ecom.thsrc.ChangeBookingTest.openList;
import static host.AppHost.tap;
import static org.junit.Assert.assertEquals;

import com.android.database.PnrRecord;
import com.android.util.DataDesProcess;

import ecom.thsr.valueobject.TransResult;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        return host.waitFor(RefundForm.class, 10000);
    }

    @Test
    public void refundsAPaidBooking() {
        AppHost.boot();
        TransResult booked = Trips.store(Trips.paid(Trips.book(2, 0)));
        String pnr = booked.pnrRecord.pnr;
        AppHost host = new AppHost();
        RefundForm refund = openRefund(pnr);
        tap(refund.getString(R.string.refundandpay));
        tap(refund.getString(R.string.oknospace));
        host.waitForDialog(refund.getString(R.string.pnrrefundtsuccmsg), 10000);
        assertEquals("5", StandIns.booking.pnrState(pnr));
        PnrRecord stored = CancelBookingTest.stored(booked);
        assertEquals("1", stored.Archive);
        assertEquals("3", DataDesProcess.decryptData(stored.PnrState));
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
