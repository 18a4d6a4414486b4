package com.ecom.thsrc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ui.CMPmenuBar;
import com.android.ui.CMPspinnerWheel;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Books a trip through the app's own screens, as a person would: TrainInquiryForm (menu button 2)
 * → TrainGoQueryResultForm (→ TrainBackQueryResultForm) → TicketingBookingForm → TrainDetailForm
 * → BookingResultForm. The captcha code is read from the booking stand-in. Also the taps and reads the
 * screen tests share.
 */
public final class ScreenTrips {
    /** The booker the trips are made for (a valid national ID, Chinese name, mobile number). */
    public static final String ID = "A123456789", LAST = "王", FIRST = "小明", MOBILE = "0912345678",
            EMAIL = "wang@example.com";

    private ScreenTrips() {
    }

    public static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Starts the app from the launcher, agrees to the terms when asked, and returns on the home screen. */
    public static WelcomeForm start(AppHost host) {
        host.launch(ThsrLoadForm.class, new Intent(Intent.ACTION_MAIN));
        host.run(3200);
        if (host.top() instanceof AgreementForm)
            tap(host.top(), s(R.string.i_agree));
        return await(host, WelcomeForm.class, 10000);
    }

    /** Taps button n (1-5) of the top screen's menu bar. */
    public static void menu(AppHost host, int n) {
        CMPmenuBar mb = find(host.top().getWindow().getDecorView(), CMPmenuBar.class);
        touch(new View[] {mb.btn1, mb.btn2, mb.btn3, mb.btn4, mb.btn5}[n - 1]);
        host.run(300);
    }

    /** Opens the search from the menu bar (button 2) and searches trains from Taipei to Zuoying the day after tomorrow from 08:00 (back from 18:00),
     * more than a day ahead, so the booking is held rather than to be paid at once. */
    public static TrainGoQueryResultForm search(AppHost host, boolean roundTrip, int adults) {
        menu(host, 2);
        TrainInquiryForm form = await(host, TrainInquiryForm.class, 3000);
        choose(host, form, s(R.string.departdatetime), 2, "08", "00");
        if (roundTrip) {
            tap(form, s(R.string.roundtripticket));
            choose(host, form, s(R.string.backdatetime), 2, "18", "00");
        }
        if (adults != 1) {
            tap(form, s(R.string.passengercount));
            host.run(200);
            pick(host, 0, "" + adults);
            tap(popup(), s(R.string.donenospace));
        }
        tap(form, s(R.string.trainquery));
        return await(host, TrainGoQueryResultForm.class, 10000);
    }

    /**
     * From a screen with a menu bar (e.g. the WelcomeForm start returns), books one adult one way
     * (train 605 the day after tomorrow 08:08 Taipei-Zuoying) or round trip (back on 626 at 18:00), confirms it
     * and returns the BookingResultForm it ends on; its PNR is stored in the PnrRecord table.
     */
    public static BookingResultForm book(AppHost host, boolean roundTrip) {
        return book(host, roundTrip, 1);
    }

    /** As book, for the number of adults. */
    public static BookingResultForm book(AppHost host, boolean roundTrip, int adults) {
        TicketingBookingForm tbf = bookingForm(host, roundTrip, adults);
        fillBooker(tbf);
        tap(tbf, s(R.string.subbooking));
        TrainDetailForm detail = await(host, TrainDetailForm.class, 15000);
        tap(detail, s(R.string.confirmtrain));
        return await(host, BookingResultForm.class, 10000);
    }

    /** The PNR a BookingResultForm shows (the extra TrainDetailForm hands it). */
    public static String pnr(Activity bookingResult) {
        return bookingResult.getIntent().getStringExtra("pnr");
    }

    /** Runs the app until a screen of the class is on top; a failure tells the message the app showed last. */
    public static <T extends Activity> T await(AppHost host, Class<T> cls, long millis) {
        try {
            return host.waitFor(cls, millis);
        } catch (AssertionError e) {
            Dialog d = ShadowDialog.getLatestDialog();
            throw new AssertionError(e.getMessage() + "; top " + AppHost.texts(host.top().getWindow().getDecorView())
                    + (d == null ? "" : "; last message " + AppHost.texts(d.getWindow().getDecorView())));
        }
    }

    /** Searches (see search) and picks train 605, and for a round trip 626 back; returns on TicketingBookingForm. */
    public static TicketingBookingForm bookingForm(AppHost host, boolean roundTrip) {
        return bookingForm(host, roundTrip, 1);
    }

    private static TicketingBookingForm bookingForm(AppHost host, boolean roundTrip, int adults) {
        tap(search(host, roundTrip, adults), "605");
        if (roundTrip)
            tap(await(host, TrainBackQueryResultForm.class, 10000), "626");
        return await(host, TicketingBookingForm.class, 10000);
    }

    /** Fills the booker's fields and the captcha the server drew on TicketingBookingForm. */
    public static void fillBooker(TicketingBookingForm tbf) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing())
            tap(d.getWindow().getDecorView(), s(R.string.ok));
        List<EditText> f = fields(tbf.getWindow().getDecorView());
        int i = 0;
        if (f.size() == 9) {
            type(f.get(i++), LAST);
            type(f.get(i++), FIRST);
        }
        type(f.get(i), ID);
        type(f.get(i + 4), MOBILE);
        type(f.get(i + 5), EMAIL);
        type(f.get(i + 6), captcha(tbf));
    }

    /** Types into a field as a person does: the field takes the focus first (Robolectric keeps the activity's focus apart). */
    public static void type(EditText e, String text) {
        e.requestFocus();
        shadowOf((Activity) e.getContext()).setCurrentFocus(e);
        e.setText(text);
    }

    /** The code the booking stand-in drew in the screen's captcha picture, read as a person reads it. */
    public static String captcha(Activity screen) {
        com.android.valueobj.InquiryParam p = (com.android.valueobj.InquiryParam) screen.getIntent()
                .getSerializableExtra("inquiryParam");
        return standin.StandIns.booking.captchaCode(p.getCaptchaHash());
    }

    public static List<EditText> fields(View v) {
        List<EditText> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE && v instanceof EditText)
            out.add((EditText) v);
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(fields(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    public static void tap(Dialog d, String text) {
        tap(d.getWindow().getDecorView(), text);
    }

    /** A finger down and up on the view, as on the app's touch-driven buttons. */
    public static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Touches the nearest view (the given one or a parent) that handles touches. */
    public static void touchNearest(View v) {
        while (shadowOf(v).getOnTouchListener() == null)
            v = (View) v.getParent();
        touch(v);
    }

    /** Clicks the shown view with the given text that takes clicks (a title may show the same text). */
    public static void click(Activity a, int text) {
        View b = button(a.getWindow().getDecorView(), a.getString(text));
        if (b == null)
            throw new AssertionError("no button " + a.getString(text));
        b.performClick();
    }

    static View button(View v, String text) {
        if (v instanceof TextView && v.hasOnClickListeners() && v.isShown() && text.contentEquals(((TextView) v).getText()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = button(((ViewGroup) v).getChildAt(i), text);
            if (b != null)
                return b;
        }
        return null;
    }

    /** The view of the class around the view showing the text (a list's row or card). */
    public static <T extends View> T around(View root, String text, Class<T> cls) {
        View v = AppHost.find(root, text);
        while (!cls.isInstance(v))
            v = (View) v.getParent();
        return cls.cast(v);
    }

    /** The wheels of the open popup's spinners, shown or not. */
    public static List<ListView> spinners() {
        List<ListView> out = new ArrayList<>();
        spinners(popup(), out);
        return out;
    }

    private static void spinners(View v, List<ListView> out) {
        if (v instanceof CMPspinnerWheel)
            out.add(((CMPspinnerWheel) v).cmpWlb);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                spinners(((ViewGroup) v).getChildAt(i), out);
    }

    /** Taps the view showing the text: a click where it is clickable, else a touch on the first view taking it. */
    public static void tap(View root, String text) {
        View v = AppHost.find(root, text);
        if (v == null)
            throw new AssertionError("no '" + text + "' in " + AppHost.texts(root));
        for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
            if (t.hasOnClickListeners()) {
                t.performClick();
                return;
            }
            if (t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0))) {
                t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
                return;
            }
        }
        throw new AssertionError("'" + text + "' takes no tap");
    }

    /** On TrainInquiryForm, opens the date-time picker under the label and picks day (0 today), hour and minute. */
    public static void choose(AppHost host, Activity form, String label, int day, String hour, String minute) {
        // A person's finger puts the screen in touch mode: scrolling a wheel then selects no row.
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        tap(form, label);
        host.run(200);
        pick(host, 0, wheels(popup()).get(0).getAdapter().getItem(day + 1).toString());
        pick(host, 1, hour);
        pick(host, 2, minute);
        tap(popup(), s(R.string.donenospace));
    }

    /**
     * Turns the col-th visible wheel of the open picker to the row with the text. The screens read
     * a wheel's choice from its scroll position, the row below the top row shown.
     */
    public static void pick(AppHost host, int col, String text) {
        ListView w = wheels(popup()).get(col);
        for (int i = 0; i < w.getAdapter().getCount(); i++)
            if (text.equals(w.getAdapter().getItem(i))) {
                w.setSelectionFromTop(i - 1, 0);
                host.run(200);
                return;
            }
        throw new AssertionError("no row " + text);
    }

    /** A finger drags the wheel up until its end and lets go; the screens then read the row it rests on. */
    public static void turnToEnd(AppHost host, ListView wheel) {
        long t = SystemClock.uptimeMillis();
        int x = wheel.getWidth() / 2, y = wheel.getHeight() - 5;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 100; i++, t += 100)
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y -= 20, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
        host.run(1000);
    }

    public static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v))
            return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null)
                    return f;
            }
        return null;
    }

    private static List<ListView> wheels(View v) {
        List<ListView> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE)
            return out;
        if (v instanceof ListView)
            out.add((ListView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(wheels(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
