package com.ecom.thsrc;

import static host.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.database.Ticketing;
import com.android.util.DataDesProcess;

import ecom.thsr.valueobject.TransResult;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Menu 4, modify tab: a booking is moved to another train through the app's change screens. */
@RunWith(RobolectricTestRunner.class)
public class ChangeBookingTest {
    /** Opens the list of menu 4 on the given tab (0 modify, 1 refund), as the menu bar does. */
    static AppHost openList(int tab) {
        AppHost host = new AppHost();
        host.launch(PNRUpDateRefundListForm.class, new Intent().putExtra("iUpDateRefund", tab));
        return host;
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

    /** From the stored booking's row to the confirmation: another train and one passenger fewer, stored with a payment reminder. */
    @Test
    public void movesBookingToALaterTrain() throws Exception {
        AppHost.boot();
        Trips.reminders(true, false, 2, 0);
        TransResult booked = Trips.store(Trips.book(2, 0));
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

    /** A booking divided on other phones since it was stored: the query offers the update, and its OK opens the list again. */
    @Test
    public void bookingDividedElsewhereIsUpdatedAndTheListOpensAgain() {
        AppHost.boot();
        String pnr = Trips.store(Trips.book(2, 0)).pnrRecord.pnr;
        standin.StandIns.booking.pay(pnr);
        Trips.collect(pnr, "A-OTHER-PHONE", "F");
        AppHost host = openList(0);
        PNRUpDateRefundListForm list = (PNRUpDateRefundListForm) host.top();
        tap(pnr);
        host.waitForDialog(list.getString(R.string.pnrupdate), 10000);
        tap(list.getString(R.string.update));
        host.waitForDialog(list.getString(R.string.u008ok), 10000);
        tap(list.getString(R.string.ok));
        host.run(1000);
        assertTrue(host.top() instanceof PNRUpDateRefundListForm && host.top() != list);
    }

    /** "Next" before any edit shows the app's own message and stays. */
    @Test
    public void nextWithoutAnEditSaysSo() {
        AppHost.boot();
        String pnr = Trips.store(Trips.book(1, 0)).pnrRecord.pnr;
        AppHost host = openList(0);
        tap(pnr);
        TrtrievePnrForm edit = host.waitFor(TrtrievePnrForm.class, 10000);
        tap(edit.getString(R.string.next));
        host.waitForDialog(edit.getString(R.string.noedit), 5000);
        assertEquals(edit, host.top());
    }
}
