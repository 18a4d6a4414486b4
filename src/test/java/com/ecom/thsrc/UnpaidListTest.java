/*
 * Tests the unpaid and to-collect lists and their detail screens. open launches the list on a tab,
 * touches the row showing the PNR and waits for the detail screen. Each test first books through
 * Trips and stores the booking on the phone. It then changes the booking on the server or acts on
 * the detail screen, and checks the dialogs, the next screen, the server's PNR state and the
 * stored rows.
 */
package com.ecom.thsrc;

import static com.ecom.thsrc.ScreenTrips.click;
import static com.ecom.thsrc.ScreenTrips.tap;
import static com.ecom.thsrc.ScreenTrips.touchNearest;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.android.util.DataDesProcess;

import ecom.thsr.valueobject.TransResult;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Menu 3: the unpaid and not-yet-collected lists and their detail screens. */
@RunWith(RobolectricTestRunner.class)
public class UnpaidListTest {

	/** Opens the booking's detail from the list on the tab (0 unpaid, 1 to collect). */
	static <T extends Activity> T open(AppHost host, int tab, String pnr, Class<T> detail) {
		// The tab goes in as the iUnPaidGet extra, and launch fills in the screen class.
		Activity list = host.launch(UnPaidGetListForm.class, new Intent().putExtra("iUnPaidGet", tab));
		// The row is found by a text equal to the PNR, and the nearest view that listens is
		// touched.
		touchNearest(AppHost.find(list.getWindow().getDecorView(), pnr));
		return host.waitFor(detail, 5000);
	}

	@Test
	public void unpaidBookingPaidElsewhereIsRefreshedThenCollected() {
		AppHost.boot();
		AppHost host = new AppHost();
		// store asserts that the insert succeeded; the booking is left unpaid.
		String pnr = Trips.store(Trips.book(1, 0)).pnrRecord.pnr;
		UnPaidDetailForm unpaid = open(host, 0, pnr, UnPaidDetailForm.class);
		// Paying on StandIns.booking behind the app makes the update on the unpaid screen move on
		// to the collect screen.
		standin.StandIns.booking.pay(pnr);
		tap(unpaid, unpaid.getString(R.string.updatenospace));
		UnGetDetailForm unget = host.waitFor(UnGetDetailForm.class, 10000);
		tap(unget, unget.getString(R.string.getnow));
		// The success text holds 99999999 where the PNR goes, so the expected text is built by
		// replacing it.
		host.waitForDialog(unget.getString(R.string.getticketsuccgo).replace("99999999", pnr), 10000);
		assertEquals("4", standin.StandIns.booking.pnrState(pnr));
	}

	/** Collecting tickets another phone has taken: the app says the booking changed and updates it. */
	@Test
	public void ticketsCollectedElsewhereUpdateTheBooking() {
		AppHost.boot();
		AppHost host = new AppHost();
		TransResult booked = Trips.store(Trips.paid(Trips.book(1, 0)));
		String pnr = booked.pnrRecord.pnr;
		// Another phone takes the single ticket first, so this phone's collect meets a changed
		// booking.
		Trips.collect(pnr, "A-OTHER-PHONE", "F");
		UnGetDetailForm unget = open(host, 1, pnr, UnGetDetailForm.class);
		click(unget, R.string.getnow);
		tap(host.waitForDialog(unget.getString(R.string.pnrupdate), 10000), unget.getString(R.string.update));
		tap(host.waitForDialog(unget.getString(R.string.u008ok), 5000), unget.getString(R.string.ok));
		host.waitFor(WelcomeForm.class, 5000);
		assertEquals("4", DataDesProcess.decryptData(CancelBookingTest.stored(booked).PnrState)); // collected
		assertEquals("O", ChangeBookingTest.ticket(booked, "P1S1").SplitState); // by another phone
	}

	@Test
	public void unpaidDetailOffersPaymentReminderAndCancel() {
		AppHost.boot();
		AppHost host = new AppHost();
		TransResult booked = Trips.store(Trips.book(1, 0));
		String pnr = booked.pnrRecord.pnr;
		UnPaidDetailForm unpaid = open(host, 0, pnr, UnPaidDetailForm.class);
		click(unpaid, R.string.paynow);
		// Finishing the pay types screen makes the host close it and restart and resume the detail
		// screen beneath it.
		host.waitFor(SelectPayTypeForm.class, 5000).finish();
		host.waitFor(UnPaidDetailForm.class, 3000);
		click(unpaid, R.string.warningsetbtn);
		WarningSetPayForm reminder = host.waitFor(WarningSetPayForm.class, 5000);
		tap(reminder, unpaid.getString(R.string.openyes));
		tap(reminder, unpaid.getString(R.string.ticket_details_title));
		host.waitFor(UnPaidDetailForm.class, 3000);
		assertEquals(ChangeBookingTest.ticket(booked, "P1S1").CalEventId + ":59", ReminderTest.calendar());
		click(unpaid, R.string.cancelbooking);
		tap(host.waitForDialog(unpaid.getString(R.string.confirmrefund), 3000), unpaid.getString(R.string.ok));
		host.waitFor(PNRUpDateRefundListForm.class, 5000);
	}

	@Test
	public void paidBookingOfTwoIsDividedThisPhoneTakingOne() throws Exception {
		AppHost.boot();
		// The settings must be written after boot(), which empties the app's file folder. They
		// turn on both reminders, one hour each.
		Trips.reminders(true, true, 1, 1);
		AppHost host = new AppHost();
		String pnr = Trips.store(Trips.paid(Trips.book(2, 0))).pnrRecord.pnr;
		UnGetDetailForm unget = open(host, 1, pnr, UnGetDetailForm.class);
		click(unget, R.string.warningsetbtn);
		// For a paid booking, the reminder button opens the go reminder screen rather than the pay
		// one.
		host.waitFor(WarningSetGoForm.class, 5000).finish();
		host.waitFor(UnGetDetailForm.class, 3000);
		click(unget, R.string.divideset);
		tap(host.waitForDialog(unget.getString(R.string.divnote0), 3000), unget.getString(R.string.next));
		tap(host.waitForDialog(unget.getString(R.string.divnote), 3000), unget.getString(R.string.getdiv));
		host.waitForDialog(unget.getString(R.string.getticketsuccgo).replace("99999999", pnr), 10000);
		// After the split, StandIns.booking holds state 6.
		assertEquals("6", standin.StandIns.booking.pnrState(pnr));
		// Only one of the two stored tickets has a QR code: the one this phone took.
		assertEquals(1, Trips.withCode(unget, pnr));
	}
}
