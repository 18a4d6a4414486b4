/*
 * Tests a ticket collected onto this phone, from its QR screen to its details. openTicket books,
 * pays and collects a ticket, stores it as the app does, and opens its QR screen from the home
 * list. verify types a code into the verify dialog. The tests then check the QR image, the verify
 * result, and how the details screen refreshes after the booking changes on the server or after an
 * update prompt.
 */
package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.database.UpDatePnr;

import ecom.common.GenResultCode;
import ecom.thsr.valueobject.TransResult;

import host.AppHost;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A collected ticket: its QR code screen, the verify code, and the ticket details. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

	/** Adults travelling; this phone has collected the first one's ticket. Returns the QR screen of it. */
	static QRCodeForm openTicket(AppHost host, String[] pnr, int adults) {
		TransResult booked = Trips.book(adults, 0);
		// The one-element array hands the PNR back to the caller along with the screen.
		pnr[0] = booked.pnrRecord.pnr;
		standin.StandIns.booking.pay(pnr[0]);
		// The collect runs under this phone's device id, and its result is stored as the app
		// stores a fetched booking, so the home screen lists the first ticket.
		TransResult got = Trips.collect(pnr[0], Trips.DEVICE, "F");
		UpDatePnr.insertGetPnrRecord(org.robolectric.RuntimeEnvironment.getApplication(), got, Trips.DEVICE);
		WelcomeForm welcome = host.launch(WelcomeForm.class, null);
		// The home entry is matched by its exact text: the ticket label, a space, then the first
		// QR entry's ticket number.
		ScreenTrips.touchNearest(AppHost.find(welcome.getWindow().getDecorView(),
				welcome.getString(R.string.ticketnums) + " " + got.qrCodeZip[0].ticketNum));
		// The 5000 ms limit is wall-clock time, not the app's clock.
		return host.waitFor(QRCodeForm.class, 5000);
	}

	static Dialog verify(AppHost host, QRCodeForm qr, String code) {
		ScreenTrips.click(qr, R.string.verify_ticket);
		Dialog d = host.waitForDialog(qr.getString(R.string.done), 3000);
		// The code goes into the dialog's first input field before done is tapped.
		ScreenTrips.fields(d.getWindow().getDecorView()).get(0).setText(code);
		ScreenTrips.tap(d, qr.getString(R.string.done));
		return d;
	}

	@Test
	public void ticketShowsQrAndVerifyCodeThenDetailsRefresh() {
		AppHost.boot();
		AppHost host = new AppHost();
		String[] pnr = new String[1];
		QRCodeForm qr = openTicket(host, pnr, 2);
		assertNotNull(qrBitmap(qr.getWindow().getDecorView()));
		// 601 leaves off-peak: the adults' 10% off reads the same on the ticket and its details.
		String offpeak = qr.getString(R.string.offpeakflag_o);
		assertTrue(AppHost.texts(qr.getWindow().getDecorView()).contains(offpeak));
		verify(host, qr, "123456");
		// The dialog must show the code that GenResultCode derives from the entered 123456.
		host.waitForDialog(new GenResultCode().genCode("123456"), 3000);
		ScreenTrips.click(qr, R.string.view_ticket_details);
		TicketDetailsForm details = host.waitFor(TicketDetailsForm.class, 5000);
		assertTrue(AppHost.texts(details.getWindow().getDecorView()).toString().contains(offpeak));
		// Another phone's collect changes the booking on the server, so the refresh reopens the
		// details: opened() names TicketDetailsForm twice and a new instance is on top.
		Trips.collect(pnr[0], "A-OTHER-PHONE", "F");
		ScreenTrips.click(details, R.string.updatenospace);
		host.run(3000);
		assertEquals(2, Collections.frequency(host.opened(), "TicketDetailsForm"));
		assertTrue(host.top() instanceof TicketDetailsForm && host.top() != details);
	}

	@Test
	public void verifyCodeOfWrongLengthAsksAgain() {
		AppHost.boot();
		AppHost host = new AppHost();
		QRCodeForm qr = openTicket(host, new String[1], 1);
		// Five digits, one fewer than the six accepted in the test above.
		verify(host, qr, "12345");
		host.waitForDialog(qr.getString(R.string.err_verify_code), 3000);
	}

	/** An update suggestion (011) holds the refresh until answered; then the screen takes refreshes again. */
	@Test
	public void updateSuggestionIsAnsweredThenDetailsRefreshAgain() {
		AppHost.boot();
		AppHost host = new AppHost();
		String[] pnr = new String[1];
		QRCodeForm qr = openTicket(host, pnr, 2);
		ScreenTrips.click(qr, R.string.view_ticket_details);
		TicketDetailsForm details = host.waitFor(TicketDetailsForm.class, 5000);
		// With the update not forced and a newer version set on StandIns.booking, the refresh
		// brings the suggestion answered below. The finally block clears the shared field so later
		// tests do not see it.
		com.android.info.ConfInfo.bMustUpDateApp = false;
		standin.StandIns.booking.newestAppVersion = "99.0";
		try {
			ScreenTrips.click(details, R.string.updatenospace);
			ScreenTrips.tap(host.waitForDialog(details.getString(R.string.plsupdatepropose), 10000), details.getString(R.string.ok));
			host.run(2000);
		} finally {
			standin.StandIns.booking.newestAppVersion = null;
		}
		// Answering the prompt leaves the same details instance on top, and a refresh after a
		// change elsewhere must still reopen it.
		assertEquals(details, host.top());
		Trips.collect(pnr[0], "A-OTHER-PHONE", "F");
		ScreenTrips.click(details, R.string.updatenospace);
		host.run(3000);
		assertTrue(host.top() instanceof TicketDetailsForm && host.top() != details);
	}

	/**
	 * Depth-first search that returns the bitmap of the first ImageView holding a BitmapDrawable,
	 * or null if there is none. Because the loop tests for ViewGroup on each pass, leaf views
	 * never enter it.
	 */
	private static Object qrBitmap(View v) {
		if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable)
			return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Object b = qrBitmap(((ViewGroup) v).getChildAt(i));
			if (b != null)
				return b;
		}
		return null;
	}
}
