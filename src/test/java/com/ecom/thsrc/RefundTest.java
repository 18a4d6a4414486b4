package com.ecom.thsrc;

import static com.ecom.thsrc.ChangeBookingTest.openList;
import static com.ecom.thsrc.ScreenTrips.s;
import static host.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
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

    /** An update suggestion (011) with the refund: a touch beside the prompt leaves it open; answered, the refund is archived. */
    @Test
    public void updateSuggestionAfterRefundStaysUntilAnswered() {
        AppHost.boot();
        TransResult booked = Trips.store(Trips.paid(Trips.book(1, 0)));
        AppHost host = new AppHost();
        RefundForm refund = openRefund(booked.pnrRecord.pnr);
        com.android.info.ConfInfo.bMustUpDateApp = false;
        StandIns.booking.newestAppVersion = "99.0";
        try {
            tap(refund.getString(R.string.refundandpay));
            tap(refund.getString(R.string.oknospace));
            Dialog update = host.waitForDialog(s(R.string.plsupdatepropose), 10000);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                update.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, -100, -100, 0));
            host.run(500);
            assertTrue(update.isShowing());
            ScreenTrips.tap(update, s(R.string.ok));
            host.waitForDialog(s(R.string.pnrrefundtsuccmsg), 10000);
        } finally {
            StandIns.booking.newestAppVersion = null;
        }
        assertEquals("1", CancelBookingTest.stored(booked).Archive);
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
        refundChosen(host);
        assertEquals("4", StandIns.booking.pnrState(pnr));
        assertEquals(1, Trips.client(Trips.DEVICE).queryPnrByPid(pnr, Trips.ID.substring(6)).tickets.length);
        PnrRecord stored = CancelBookingTest.stored(divided);
        assertEquals("1", stored.Archive);
        assertEquals("5", DataDesProcess.decryptData(stored.PnrState));
    }

    /** From RefundDetailForm: "next", every ticket row of RefundChooseForm ticked, then refunded on RefundForm. */
    private static void refundChosen(AppHost host) {
        tap(host.waitFor(RefundDetailForm.class, 5000).getString(R.string.next));
        RefundChooseForm choose = ScreenTrips.await(host, RefundChooseForm.class, 5000);
        for (View row : rows(choose.getWindow().getDecorView()))
            ScreenTrips.find(row, CMPcbx.class).cbx.performClick();
        tap(s(R.string.checkdelrefund));
        ScreenTrips.click(choose, R.string.ok);
        ScreenTrips.await(host, RefundForm.class, 10000);
        tap(s(R.string.refundandpay));
        tap(s(R.string.oknospace));
        host.waitForDialog(s(R.string.pnrrefundtsuccmsg), 10000);
    }

    /**
     * A round trip of two from the launcher: the return moved to a later train, the card payment's
     * lock, this phone dividing the paid booking and taking one passenger's tickets of both legs,
     * then all four tickets refunded.
     */
    @Test
    public void roundTripOfTwoIsChangedPaidDividedAndRefunded() {
        AppHost.boot();
        AppHost host = new AppHost();
        ScreenTrips.start(host);
        String pnr = ScreenTrips.pnr(ScreenTrips.book(host, true, 2));
        ScreenTrips.menu(host, 4);
        ScreenTrips.await(host, PNRUpDateRefundListForm.class, 5000);
        tap(pnr);
        tap(ScreenTrips.await(host, TrtrievePnrForm.class, 10000).findViewById(13));
        tap(host.waitFor(TrainInquiryChangeForm.class, 5000).findViewById(15));
        host.run(300);
        tap(s(R.string.donenospace));
        host.waitFor(TrainChangeQueryResultForm.class, 10000);
        tap("628");
        host.waitFor(TrtrievePnrForm.class, 5000);
        tap(s(R.string.next));
        host.waitFor(TrtrievePnrConfirmForm.class, 10000);
        tap(s(R.string.modconfirm));
        ScreenTrips.tap(host.waitForDialog(s(R.string.editpnrsucctitle), 10000), s(R.string.ok));
        ScreenTrips.await(host, PNRUpDateRefundListForm.class, 5000);
        ScreenTrips.menu(host, 3);
        ScreenTrips.touchNearest(AppHost.find(ScreenTrips.await(host, UnPaidGetListForm.class, 5000).getWindow().getDecorView(), pnr));
        ScreenTrips.click(ScreenTrips.await(host, UnPaidDetailForm.class, 5000), R.string.paynow);
        CreditCardPaymentTest.choose(ScreenTrips.await(host, SelectPayTypeForm.class, 3000), 0);
        // The card dialog opens once the booking is locked; the gateway is left alone and the
        // payment recorded as an approved card's is, then the dialog closed.
        Dialog card = host.waitForDialog(s(R.string.enter_credit_card), 10000);
        StandIns.booking.pay(pnr);
        card.findViewById(R.id.buttonClose).performClick();
        ScreenTrips.tap(host.waitForDialog(s(R.string.thsrpayerr5), 10000), s(R.string.ok));
        ScreenTrips.tap(host.waitFor(UnPaidDetailForm.class, 5000), s(R.string.updatenospace));
        UnGetDetailForm unget = ScreenTrips.await(host, UnGetDetailForm.class, 10000);
        ScreenTrips.click(unget, R.string.divideset);
        ScreenTrips.tap(host.waitForDialog(s(R.string.divnote0), 3000), s(R.string.next));
        ScreenTrips.tap(host.waitForDialog(s(R.string.divnote), 3000), s(R.string.getdiv));
        ScreenTrips.tap(host.waitForDialog(s(R.string.getticketsuccgo).replace("99999999", pnr), 10000), s(R.string.nos));
        assertEquals("6", StandIns.booking.pnrState(pnr));
        ScreenTrips.await(host, UnPaidGetListForm.class, 5000);
        ScreenTrips.menu(host, 1);
        List<String> home = AppHost.texts(ScreenTrips.await(host, WelcomeForm.class, 3000).getWindow().getDecorView());
        assertTrue(home.toString(), home.contains(s(R.string.gotripticket)) && home.contains(s(R.string.returntripticket))
                && home.contains(s(R.string.trainnos) + "：628"));
        assertEquals(2, Trips.withCode(unget, pnr));
        ScreenTrips.menu(host, 4);
        ScreenTrips.await(host, PNRUpDateRefundListForm.class, 5000);
        tap(s(R.string.ticket_canrefund) + "(1)");
        tap(pnr);
        refundChosen(host);
        assertEquals("5", StandIns.booking.pnrState(pnr));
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
