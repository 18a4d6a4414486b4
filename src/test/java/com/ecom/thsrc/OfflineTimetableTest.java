package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.ui.CMPspinnerWheel;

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

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the wheel row that shows the text (a finger on it), as the app's wheels expect. */
    static void pick(ListView wheel, String text) {
        for (int i = 0; i < wheel.getCount(); i++) {
            if (text.equals(wheel.getItemAtPosition(i))) {
                wheel.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The wheels of the open popup: from, to, then date, hour, minute. */
    static List<ListView> wheels() {
        List<ListView> out = new ArrayList<>();
        collect(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), out);
        return out;
    }

    static void collect(View v, List<ListView> out) {
        if (v instanceof CMPspinnerWheel) out.add(((CMPspinnerWheel) v).cmpWlb);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    void done() {
        host.run(300);
        AppHost.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                getString(R.string.donenospace)).performClick();
    }

    @Test
    public void emptyPhoneDownloadsTheTimetableThenPagesLater() {
        touch(form.findViewById(1));
        host.run(300);
        List<ListView> w = wheels();
        ListView date = w.get(2);
        pick(date, (String) date.getItemAtPosition(2)); // tomorrow
        pick(w.get(3), "08");
        pick(w.get(4), "00");
        done();
        AppHost.find(form.getWindow().getDecorView(), getString(R.string.query)).performClick();
        Activity result = host.waitFor(ThsrcTimeTableResultForm.class, 10000);
        List<String> shown = AppHost.texts(result.getWindow().getDecorView());
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, trains(8 * 60)) > 0);

        AppHost.find(result.getWindow().getDecorView(), getString(R.string.later)).performClick();
        Activity later = host.waitFor(ThsrcTimeTableResultForm.class, 3000);
        while (later == result) later = host.waitFor(ThsrcTimeTableResultForm.class, 3000);
        List<Timetable.Run> first = Timetable.between(2, 12, 8 * 60);
        shown = AppHost.texts(later.getWindow().getDecorView());
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, trains(first.get(4).time(2) + 1)) > 0);
    }

    /** What the result shows for the first five trains Taipei (2) to Zuoying (12) from the minute on. */
    static List<String> trains(int minute) {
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
        touch(form.findViewById(0));
        host.run(300);
        String[] stations = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.stations);
        pick(wheels().get(0), stations[1]);
        pick(wheels().get(1), stations[1]);
        done();
        List<String> shown = AppHost.texts(form.getWindow().getDecorView());
        assertEquals(stations[2], shown.get(shown.indexOf(stations[1]) + 1));
        AppHost.find(form.getWindow().getDecorView(), getString(R.string.query)).performClick();
        Activity result = host.waitFor(ThsrcTimeTableResultForm.class, 10000);
        shown = AppHost.texts(result.getWindow().getDecorView());
        assertEquals(stations[2], shown.get(shown.indexOf(stations[1]) + 1));
    }
}
