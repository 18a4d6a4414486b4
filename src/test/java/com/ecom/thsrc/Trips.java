package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.database.Ticketing;
import com.android.database.UpDatePnr;
import com.android.info.WarningSetInfo;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.BookingRequest;
import ecom.thsr.valueobject.ContactMan;
import ecom.thsr.valueobject.Passenger;
import ecom.thsr.valueobject.TransResult;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDate;

import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.Timetable;

/** Bookings made on the booking stand-in through the app's own client, stored as the booking screens store them. */
final class Trips {
	static final String DEVICE = "356938035643809", ID = "A123456789";

	private Trips() {
	}

	static ThsrServiceClient client(String device) {
		return new ThsrServiceClient(device, "A", "1.0", "1");
	}

	/** A one-way booking three days ahead on the first train from station 1 to 12 (601, 06:00 on). */
	static TransResult book(int adults, int children) {
		return book(1, 12, LocalDate.now().plusDays(3), 6 * 60, adults, children);
	}

	/** A one-way booking on the day's first train from station from to station to leaving at the minute or later. */
	static TransResult book(int from, int to, LocalDate day, int minute, int adults, int children) {
		ThsrServiceClient c = client(DEVICE);
		BookingRequest b = new BookingRequest();
		b.captchaHash = c.captchaCode().captchaHash;
		b.captcha = StandIns.booking.captchaCode(b.captchaHash);
		b.startFrom = "" + from;
		b.startTo = "" + to;
		b.apNum = adults;
		b.cpNum = children;
		b.acmdCode = "0";
		b.carriageCategory = "0";
		b.isRoundTrip = "0";
		b.startDate = day.toString();
		b.startTime = String.format("%02d:%02d", minute / 60, minute % 60);
		b.startTrainNumber = Timetable.between(from, to, minute).get(0).trainNo;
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

	/** Pays the booking at the stand-in and fetches it again by PNR, as the app fetches a booking. */
	static TransResult paid(TransResult r) {
		StandIns.booking.pay(r.pnrRecord.pnr);
		return client(DEVICE).queryPnrByPid(r.pnrRecord.pnr, ID.substring(6));
	}

	/** Stores a booking on this phone as the app does with a booking result. */
	static TransResult store(TransResult r) {
		assertTrue(UpDatePnr.insertPnrRecord(RuntimeEnvironment.getApplication(), r, DEVICE));
		return r;
	}

	/** The reminder settings the app writes (its terms screen writes pay and go on, 1 hour each). */
	static void reminders(boolean pay, boolean go, int payHours, int goHours) throws java.io.IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream("data/data/com.ecom.thsrc/file/WarningSetInfo.txt"))) {
			out.writeObject(new WarningSetInfo(pay, go, payHours, goHours));
		}
	}

	/** Another phone collects one passenger's tickets of the given profile. */
	static TransResult collect(String pnr, String device, String profile) {
		ThsrServiceClient c = client(device);
		TransResult now = c.queryPnrByPid(pnr, ID.substring(6));
		return c.getTicket(pnr, now.pnrRecord.pnrVersion, now.pnrRecord.pnrState, (int) now.pnrRecord.totalPrice,
				now.tickets.length, 0, 0, 0, now.pnrRecord.allTicketId, ID, profile);
	}

	/** How many of the booking's tickets on this phone hold a QR code. */
	static int withCode(android.content.Context a, String pnr) {
		com.android.database.Cursor c = new Ticketing(a).select("Pnr='" + pnr + "'");
		int n = 0;
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			n += c.getString(5).equals("-") ? 0 : 1;
		}
		return n;
	}
}
