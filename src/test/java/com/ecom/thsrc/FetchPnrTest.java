/*
 * Tests the fetch of a stored booking by PNR and ID part under Robolectric. Each test goes through
 * fetch. That helper opens the unpaid/get list, taps its title button, fills the first two edit
 * fields of the fetch screen and submits. The tests then check three cases: an unpaid booking ends
 * up in the list, a paid two-passenger booking with one passenger collected elsewhere goes on to
 * the passenger screen, and a short PNR is refused.
 */
package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import host.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ecom.thsr.valueobject.TransResult;

/** Fetching a booking by PNR and the last four ID characters, from the lists' title button. */
@RunWith(RobolectricTestRunner.class)
public class FetchPnrTest {

	/** Opens the lists, taps their title button and sends the PNR and ID part from the fetch screen. */
	static GetPnrRecordForm fetch(AppHost host, String pnr, String id4) {
		UnPaidGetListForm list = host.launch(UnPaidGetListForm.class, new Intent().putExtra("iUnPaidGet", 0));
		list.btnRight.btnTitleBtn.performClick();
		GetPnrRecordForm form = host.waitFor(GetPnrRecordForm.class, 5000);
		// The fields are taken in view order: the first takes the PNR and the second the ID part.
		List<EditText> fields = ScreenTrips.fields(form.getWindow().getDecorView());
		fields.get(0).setText(pnr);
		fields.get(1).setText(id4);
		form.btnRight.btnTitleBtn.performClick();
		return form;
	}

	@Test
	public void unpaidBookingIsStoredAndListed() {
		AppHost.boot();
		AppHost host = new AppHost();
		String pnr = Trips.book(1, 0).pnrRecord.pnr;
		// The ID from index 6 on is the part the fetch screen asks for.
		Activity form = fetch(host, pnr, Trips.ID.substring(6));
		ScreenTrips.tap(host.waitForDialog(form.getString(R.string.getpnrsucc), 10000), form.getString(R.string.yes));
		UnPaidGetListForm list = host.waitFor(UnPaidGetListForm.class, 5000);
		assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains(pnr));
	}

	@Test
	public void dividedBookingCollectsThisPhonesPassenger() {
		AppHost.boot();
		AppHost host = new AppHost();
		TransResult booked = Trips.book(2, 0);
		String pnr = booked.pnrRecord.pnr;
		standin.StandIns.booking.pay(pnr);
		// One of the two passengers is collected under another phone's identifier, so the booking
		// is divided before this phone fetches it.
		Trips.collect(pnr, "A-OTHER-PHONE", "F");
		fetch(host, pnr, Trips.ID.substring(6));
		GetPasssengerForm get = host.waitFor(GetPasssengerForm.class, 10000);
		ScreenTrips.click(get, R.string.gettitle);
		// The success message holds "99999999" where the PNR goes, so it is replaced to match the
		// shown dialog.
		host.waitForDialog(get.getString(R.string.getticketsuccgo).replace("99999999", pnr), 10000);
		assertEquals("4", standin.StandIns.booking.pnrState(pnr));
		assertEquals(1, Trips.withCode(get, pnr));
	}

	@Test
	public void pnrOfWrongLengthIsRefused() {
		AppHost.boot();
		AppHost host = new AppHost();
		// "1234567" has seven characters, and the form must refuse it and stay on top.
		Activity form = fetch(host, "1234567", "6789");
		host.waitForDialog(form.getString(R.string.datainputerr), 3000);
		assertEquals(GetPnrRecordForm.class, host.top().getClass());
	}
}
