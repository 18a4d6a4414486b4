/*
 * Drives the train search screens on a host started fresh for each test. The round-trip test pages
 * the outbound list later and then earlier, picks outbound and return trains, and checks the
 * booking screen's parameters and captcha. The other test feeds the inquiry form's pickers equal
 * stations and then zero passengers and waits for each refusal.
 */
package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.android.valueobj.InquiryParam;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Train search: TrainInquiryForm → TrainGoQueryResultForm (earlier/later) → TrainBackQueryResultForm → TicketingBookingForm. */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest {
    /**
     * JUnit builds a new test instance for each test method, so each test drives its own host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void start() {
        AppHost.boot();
        // A new process: the home screen syncs the server's parameters (the earlier/later query minutes) again.
        com.android.info.ConfInfo.bInit = false;
        ScreenTrips.start(host);
    }

    /**
     * Reads element 0 of the trainNumber array the list screen was opened with; an intent without
     * extras throws here.
     */
    private static String firstTrain(android.app.Activity list) {
        return ((String[]) list.getIntent().getExtras().getStringArray("trainNumber"))[0];
    }

    @Test
    public void roundTripSearchPagesTrainsAndReachesBooking() {
        // A round trip for two passengers; the outbound list opens first.
        TrainGoQueryResultForm go = ScreenTrips.search(host, true, 2);
        assertEquals("605", firstTrain(go));
        ScreenTrips.tap(go, ScreenTrips.s(R.string.later));
        TrainGoQueryResultForm later = ScreenTrips.await(host, TrainGoQueryResultForm.class, 10000);
        // The wait can return the list that is already on top, so it repeats until a different
        // instance has opened.
        while (later == go)
            later = ScreenTrips.await(host, TrainGoQueryResultForm.class, 10000);
        assertEquals("615", firstTrain(later)); // 13:08, the train after the last one shown (113, 12:36)
        ScreenTrips.tap(later, ScreenTrips.s(R.string.earlier));
        // Gives the earlier query three seconds to open its list, because the later list on top is
        // already of the awaited class.
        host.run(3000);
        TrainGoQueryResultForm earlier = ScreenTrips.await(host, TrainGoQueryResultForm.class, 10000);
        assertEquals("613", firstTrain(earlier)); // from an hour before 13:08: 12:08, 12:36, then the trains shown
        ScreenTrips.tap(earlier, firstTrain(earlier));
        TrainBackQueryResultForm back = ScreenTrips.await(host, TrainBackQueryResultForm.class, 10000);
        assertEquals("626", firstTrain(back));
        ScreenTrips.tap(back, "626");
        TicketingBookingForm booking = ScreenTrips.await(host, TicketingBookingForm.class, 10000);
        InquiryParam p = (InquiryParam) booking.getIntent().getSerializableExtra("inquiryParam");
        assertEquals("626", p.getBackTrainNo());
        // Two tickets, the passenger count given to the search.
        assertEquals(2, p.getTotalTicCount());
        assertNotNull(ScreenTrips.captcha(booking));
    }

    @Test
    public void sameStationsOrNoPassengerShowTheAppsMessages() {
        ScreenTrips.menu(host, 2);
        TrainInquiryForm form = ScreenTrips.await(host, TrainInquiryForm.class, 3000);
        // A person's finger puts the screen in touch mode before the picker opens.
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        ScreenTrips.tap(form, ScreenTrips.s(R.string.itinerary));
        host.run(200);
        // Spinner 1 is turned to its last entry, so the arrival end rests on the last station.
        ScreenTrips.turnToEnd(host, ScreenTrips.spinners().get(1));
        ScreenTrips.tap(ScreenTrips.popup(), ScreenTrips.s(R.string.donenospace));
        java.util.List<String> shown = AppHost.texts(form.getWindow().getDecorView());
        assertEquals("左營", shown.get(shown.indexOf("台北") + 1)); // the last station, where the arrival wheel rests
        ScreenTrips.tap(form, ScreenTrips.s(R.string.itinerary));
        host.run(200);
        // Setting wheel 0 to the same station as the arrival makes both ends equal, which the form
        // refuses with its station message.
        ScreenTrips.pick(host, 0, "左營");
        ScreenTrips.tap(ScreenTrips.popup(), ScreenTrips.s(R.string.donenospace));
        ScreenTrips.tap(host.waitForDialog(ScreenTrips.s(R.string.stationerr), 3000), ScreenTrips.s(R.string.ok));
        ScreenTrips.tap(form, ScreenTrips.s(R.string.passengercount));
        host.run(200);
        // Zero passengers, refused with the countleast message.
        ScreenTrips.pick(host, 0, "0");
        ScreenTrips.tap(ScreenTrips.popup(), ScreenTrips.s(R.string.donenospace));
        host.waitForDialog(ScreenTrips.s(R.string.countleast), 3000);
    }
}
