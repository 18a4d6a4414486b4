package com.ecom.thsrc;

import static com.ecom.thsrc.ScreenTrips.popup;
import static com.ecom.thsrc.ScreenTrips.s;
import static com.ecom.thsrc.ScreenTrips.spinners;
import static com.ecom.thsrc.ScreenTrips.tap;
import static com.ecom.thsrc.ScreenTrips.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import host.AppHost;
import standin.Timetable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The offline timetable (menu 5): stations, date and time, queried on the phone. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTimetableTest {
    AppHost host;
    ThsrcTimeTableForm form;

    @Before
    public void openTimetable() {
        AppHost.boot();
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        host = new AppHost();
        touch(host.launch(OtherForm.class, new Intent()).findViewById(18));
        form = host.waitFor(ThsrcTimeTableForm.class, 3000);
    }

    /** Taps the wheel row that shows the text (a finger on it), as the app's wheels expect. */
    static void pick(ListView wheel, String text) {
        // Searches the wheel's rows in order and clicks the first one equal to the text. If no row
        // matches, the test fails.
        for (int i = 0; i < wheel.getCount(); i++) {
            if (text.equals(wheel.getItemAtPosition(i))) {
                wheel.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * The popup is given 300 ms before its done button is tapped.
     */
    void done() {
        host.run(300);
        tap(popup(), s(R.string.donenospace));
    }

    @Test
    public void emptyPhoneDownloadsTheTimetableThenPagesLater() {
        touch(form.findViewById(1));
        host.run(300);
        // The wheels come in view order: 2 is the date, 3 the hour and 4 the minute.
        List<ListView> w = spinners();
        ListView date = w.get(2);
        pick(date, (String) date.getItemAtPosition(2)); // tomorrow
        pick(w.get(3), "08");
        pick(w.get(4), "00");
        done();
        tap(form, s(R.string.query));
        Activity result = host.waitFor(ThsrcTimeTableResultForm.class, 10000);
        List<String> shown = AppHost.texts(result.getWindow().getDecorView());
        // The expected trains must appear as one run of texts after at least one other text, hence
        // > 0 rather than >= 0.
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, trains(8 * 60)) > 0);

        tap(result, s(R.string.later));
        Activity later = host.waitFor(ThsrcTimeTableResultForm.class, 3000);
        while (later == result) later = host.waitFor(ThsrcTimeTableResultForm.class, 3000);
        List<Timetable.Run> first = Timetable.between(2, 12, 8 * 60);
        shown = AppHost.texts(later.getWindow().getDecorView());
        // The next page starts one minute after the fifth train leaves station 2. If that train
        // leaves at minute 520 (08:40), the page is expected from minute 521.
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, trains(first.get(4).time(2) + 1)) > 0);
    }

    /** What the result shows for the first five trains Taipei (2) to Zuoying (12) from the minute on. */
    static List<String> trains(int minute) {
        // For each of the first five runs from the minute on, it adds the train number, the
        // departure at station 2 and the arrival at station 12 as HH:MM. For example, minute 500
        // gives 08:20. Fewer than five runs makes subList throw.
        List<String> out = new ArrayList<>();
        for (Timetable.Run r : Timetable.between(2, 12, minute).subList(0, 5)) {
            out.add(r.trainNo);
            out.add(String.format("%02d:%02d", r.time(2) / 60, r.time(2) % 60));
            out.add(String.format("%02d:%02d", r.time(12) / 60, r.time(12) % 60));
        }
        return out;
    }

    /** The same station on both wheels cannot be chosen: the arrival wheel moves on to the next station. */
    @Test
    public void sameStationTwiceMovesTheArrivalOn() {
        // The view with id 0 opens the station wheels: 0 is departure, 1 is arrival.
        touch(form.findViewById(0));
        host.run(300);
        String[] stations = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.stations);
        pick(spinners().get(0), stations[1]);
        pick(spinners().get(1), stations[1]);
        done();
        List<String> shown = AppHost.texts(form.getWindow().getDecorView());
        // On the form the chosen departure is followed by its next station, and the result screen
        // shows the same pair.
        assertEquals(stations[2], shown.get(shown.indexOf(stations[1]) + 1));
        tap(form, s(R.string.query));
        Activity result = host.waitFor(ThsrcTimeTableResultForm.class, 10000);
        shown = AppHost.texts(result.getWindow().getDecorView());
        assertEquals(stations[2], shown.get(shown.indexOf(stations[1]) + 1));
    }
}
