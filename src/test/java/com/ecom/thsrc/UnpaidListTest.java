package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.database.Ticketing;
import com.android.database.UpDatePnr;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.BookingRequest;
import ecom.thsr.valueobject.ContactMan;
import ecom.thsr.valueobject.Passenger;
import ecom.thsr.valueobject.TransResult;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Menu 3: the unpaid and not-yet-collected lists and their detail screens. */
@RunWith(RobolectricTestRunner.class)
public class UnpaidListTest {

	static UnPaidGetListForm list(AppHost host, int tab) {
		return host.launch(UnPaidGetListForm.class, new Intent().putExtra("iUnPaidGet", tab));
	}

	@Test
	public void unpaidBookingPaidElsewhereIsRefreshedThenCollected() {
		AppHost.boot();
		AppHost host = new AppHost();
		String pnr = Trips.store(Trips.book(1, 0)).pnrRecord.pnr;
		Activity list = list(host, 0);
		Trips.touch(AppHost.find(list.getWindow().getDecorView(), pnr));
		UnPaidDetailForm unpaid = host.waitFor(UnPaidDetailForm.class, 5000);
		standin.StandIns.booking.pay(pnr);
		AppHost.find(unpaid.getWindow().getDecorView(), unpaid.getString(R.string.updatenospace)).performClick();
		UnGetDetailForm unget = host.waitFor(UnGetDetailForm.class, 10000);
		AppHost.find(unget.getWindow().getDecorView(), unget.getString(R.string.getnow)).performClick();
		host.waitForDialog(unget.getString(R.string.getticketsuccgo).replace("99999999", pnr), 10000);
		assertEquals("4", standin.StandIns.booking.pnrState(pnr));
	}

	/** Collecting tickets another phone has taken: the app says the booking changed and updates it. */
	@Test
	public void ticketsCollectedElsewhereUpdateTheBooking() {
		AppHost.boot();
		AppHost host = new AppHost();
		String pnr = Trips.book(1, 0).pnrRecord.pnr;
		standin.StandIns.booking.pay(pnr);
		Trips.store(Trips.client(Trips.DEVICE).queryPnrByPid(pnr, Trips.ID.substring(6)));
		Trips.collect(pnr, "A-OTHER-PHONE", "F");
		Activity list = list(host, 1);
		Trips.touch(AppHost.find(list.getWindow().getDecorView(), pnr));
		UnGetDetailForm unget = host.waitFor(UnGetDetailForm.class, 5000);
		Trips.click(unget, R.string.getnow);
		Trips.tap(host.waitForDialog(unget.getString(R.string.pnrupdate), 10000), unget.getString(R.string.update));
		Trips.tap(host.waitForDialog(unget.getString(R.string.u008ok), 5000), unget.getString(R.string.ok));
		host.waitFor(WelcomeForm.class, 5000);
	}

	@Test
	public void unpaidDetailOffersPaymentReminderAndCancel() {
		AppHost.boot();
		AppHost host = new AppHost();
		String pnr = Trips.store(Trips.book(1, 0)).pnrRecord.pnr;
		Activity list = list(host, 0);
		Trips.touch(AppHost.find(list.getWindow().getDecorView(), pnr));
		UnPaidDetailForm unpaid = host.waitFor(UnPaidDetailForm.class, 5000);
		Trips.click(unpaid, R.string.paynow);
		host.waitFor(SelectPayTypeForm.class, 5000).finish();
		host.waitFor(UnPaidDetailForm.class, 3000);
		Trips.click(unpaid, R.string.warningsetbtn);
		host.waitFor(WarningSetPayForm.class, 5000).finish();
		host.waitFor(UnPaidDetailForm.class, 3000);
		Trips.click(unpaid, R.string.cancelbooking);
		Trips.tap(host.waitForDialog(unpaid.getString(R.string.confirmrefund), 3000), unpaid.getString(R.string.ok));
		host.waitFor(PNRUpDateRefundListForm.class, 5000);
	}

	@Test
	public void paidBookingOfTwoIsDividedThisPhoneTakingOne() throws Exception {
		AppHost.boot();
		Trips.agreed();
		AppHost host = new AppHost();
		String pnr = Trips.book(2, 0).pnrRecord.pnr;
		standin.StandIns.booking.pay(pnr);
		Trips.store(Trips.client(Trips.DEVICE).queryPnrByPid(pnr, Trips.ID.substring(6)));
		Activity list = list(host, 1);
		Trips.touch(AppHost.find(list.getWindow().getDecorView(), pnr));
		UnGetDetailForm unget = host.waitFor(UnGetDetailForm.class, 5000);
		Trips.click(unget, R.string.warningsetbtn);
		host.waitFor(WarningSetGoForm.class, 5000).finish();
		host.waitFor(UnGetDetailForm.class, 3000);
		Trips.click(unget, R.string.divideset);
		Trips.tap(host.waitForDialog(unget.getString(R.string.divnote0), 3000), unget.getString(R.string.next));
		Trips.tap(host.waitForDialog(unget.getString(R.string.divnote), 3000), unget.getString(R.string.getdiv));
		host.waitForDialog(unget.getString(R.string.getticketsuccgo).replace("99999999", pnr), 10000);
		assertEquals("6", standin.StandIns.booking.pnrState(pnr));
		assertEquals(1, Trips.withCode(unget, pnr));
	}
}

/** Bookings made on the booking stand-in through the app's own client, and taps on the app's views. */
final class Trips {
	static final String DEVICE = "356938035643809", ID = "A123456789";

	static ThsrServiceClient client(String device) {
		return new ThsrServiceClient(device, "A", "1.0", "1");
	}

	/** A one-way booking for three days ahead on the first train from station 1 to 12. */
	static TransResult book(int adults, int children) {
		ThsrServiceClient c = client(DEVICE);
		BookingRequest b = new BookingRequest();
		b.captchaHash = c.captchaCode().captchaHash;
		b.captcha = standin.StandIns.booking.captchaCode(b.captchaHash);
		b.startFrom = "1";
		b.startTo = "12";
		b.apNum = adults;
		b.cpNum = children;
		b.acmdCode = "0";
		b.carriageCategory = "0";
		b.isRoundTrip = "0";
		b.startDate = LocalDate.now().plusDays(3).toString();
		b.startTime = "06:00";
		b.startTrainNumber = "601";
		b.contactMan = new ContactMan();
		b.contactMan.contactId = ID;
		b.contactMan.contactLastname = "Lin";
		b.contactMan.contactFirstname = "Mei";
		b.contactMan.contactMobileNum = "0912345678";
		b.contactMan.contactPhoneNum = "";
		b.contactMan.email = "mei@example.org";
		b.passengers = new Passenger[0];
		TransResult r = c.booking(b);
		assertEquals("000", r.dataStatus);
		return r;
	}

	/** The reminder settings the app writes when its terms are accepted on first start. */
	static void agreed() throws java.io.IOException {
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
				new java.io.FileOutputStream("data/data/com.ecom.thsrc/file/WarningSetInfo.txt"))) {
			out.writeObject(new com.android.info.WarningSetInfo(true, true, 1, 1));
		}
	}

	/** Stores a booking on this phone as the app does with a booking result. */
	static TransResult store(TransResult r) {
		assertTrue(UpDatePnr.insertPnrRecord(RuntimeEnvironment.getApplication(), r, DEVICE));
		return r;
	}

	/** Another phone collects one passenger's tickets of the given profile. */
	static TransResult collect(String pnr, String device, String profile) {
		ThsrServiceClient c = client(device);
		TransResult now = c.queryPnrByPid(pnr, ID.substring(6));
		return c.getTicket(pnr, now.pnrRecord.pnrVersion, now.pnrRecord.pnrState, (int) now.pnrRecord.totalPrice,
				now.tickets.length, 0, 0, 0, now.pnrRecord.allTicketId, ID, profile);
	}

	/** How many of the booking's tickets on this phone hold a QR code. */
	static int withCode(Activity a, String pnr) {
		com.android.database.Cursor c = new Ticketing(a).select("Pnr='" + pnr + "'");
		int n = 0;
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			n += c.getString(5).equals("-") ? 0 : 1;
		}
		return n;
	}

	static EditText[] edits(View v) {
		List<EditText> out = new ArrayList<>();
		addEdits(v, out);
		return out.toArray(new EditText[0]);
	}

	private static void addEdits(View v, List<EditText> out) {
		if (v instanceof EditText)
			out.add((EditText) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				addEdits(((ViewGroup) v).getChildAt(i), out);
	}

	/** Clicks the shown view with the given text that takes clicks (a title may show the same text). */
	static void click(Activity a, int text) {
		View b = button(a.getWindow().getDecorView(), a.getString(text));
		assertTrue("no button " + a.getString(text), b != null);
		b.performClick();
	}

	private static View button(View v, String text) {
		if (v instanceof android.widget.TextView && v.hasOnClickListeners() && v.isShown()
				&& text.contentEquals(((android.widget.TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null)
				return b;
		}
		return null;
	}

	/** Taps a dialog's button. */
	static void tap(Dialog d, String text) {
		AppHost.find(d.getWindow().getDecorView(), text).performClick();
	}

	/** Presses and releases the nearest view (the given one or a parent) that handles touches. */
	static void touch(View v) {
		while (shadowOf(v).getOnTouchListener() == null)
			v = (View) v.getParent();
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
