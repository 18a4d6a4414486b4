/*
 * Stand-in for the Android device that hosts the app: under Robolectric it starts the screens the
 * app asks for (startActivity / startActivityForResult), hands each finished screen's result back
 * to the screen that asked for it, runs the main looper while the app's worker threads talk to the
 * stand-in servers, and reads what a screen or dialog shows. The start command and the tests use it.
 */
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
    /** Each screen the app has open, the newest last, with the intent that opened it. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<String> opened = new ArrayList<>();
    /** Screens under another one: paused and stopped, not to be paused again when they close. */
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
    private final List<Intent> outside = new ArrayList<>();
    private PrintStream log;

    /**
     * A freshly installed app: starts the stand-in servers, points the app at them, gives it its device rights and
     * the device's calendar provider.
     */
    public static String boot() {
        // A task thread of the app that fails after its screen is gone (a test ended under it) goes on
        // serving its Looper, as Robolectric's reset between tests waits on every Looper.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            System.err.println(t.getName() + ": " + e);
            while (Looper.myLooper() != null && Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    Looper.loop();
                    return;
                } catch (RuntimeException again) {
                    System.err.println(t.getName() + ": " + again);
                }
            }
        });
        File files = new File("data/data/com.ecom.thsrc/file");
        files.mkdirs();
        for (File f : files.listFiles()) f.delete();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        return standin.StandIns.start();
    }

    /** Prints each screen that opens and the texts it shows. */
    public AppHost printTo(PrintStream out) {
        log = out;
        return this;
    }

    /** Opens a screen as the launcher or another app would. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (intent == null) intent = new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        open(intent, -1);
        return cls.cast(top());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Screens opened so far, by class name. */
    public List<String> opened() {
        return opened;
    }

    /** Intents for other apps (browser, store) that the app started, in order; this device has none to open them. */
    public List<Intent> outside() {
        return outside;
    }

    /** Runs the app for the given time of its clock: main looper, worker threads, new and finished screens. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 100) step();
    }

    /** Runs the app until the top screen is of the given class; fails after the given time. */
    public <T extends Activity> T waitFor(Class<T> cls, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (cls.isInstance(top())) return cls.cast(top());
        }
        throw new AssertionError("expected " + cls.getSimpleName() + " on top, saw " + opened);
    }

    /** Runs the app until a dialog shows a text containing the given part; fails after the given time. */
    public Dialog waitForDialog(String part, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && String.join("\n", texts(d.getWindow().getDecorView())).contains(part)) {
                return d;
            }
        }
        Dialog d = ShadowDialog.getLatestDialog();
        throw new AssertionError("no dialog with '" + part + "'; latest: "
                + (d == null ? "none" : texts(d.getWindow().getDecorView())));
    }

    private void step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) outside.add(next);
            else open(next, requestCodeOf(next));
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing()) close(i);
        }
    }

    private int requestCodeOf(Intent intent) {
        for (Activity a : activities()) {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
            if (r != null && r.intent == intent) {
                shadowOf(a).getNextStartedActivityForResult();
                return r.requestCode;
            }
        }
        return -1;
    }

    private List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) list.add(c.get());
        return list;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!stack.isEmpty() && !top().isFinishing() && stopped.add(stack.get(stack.size() - 1)))
            stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        requests.add(intent);
        requestCodes.add(requestCode);
        opened.add(cls.getSimpleName());
        c.setup();
        if (log != null) {
            log.println("== screen " + cls.getSimpleName());
            for (String t : texts(c.get().getWindow().getDecorView())) log.println("   " + t);
        }
    }

    private void close(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        Intent request = requests.remove(i);
        int code = requestCodes.remove(i);
        if (!stopped.remove(c)) c.pause().stop();
        c.destroy();
        if (i > 0 && i == stack.size()) {
            ActivityController<? extends Activity> parent = stack.get(i - 1);
            if (code >= 0 && !parent.get().isFinishing()) {
                shadowOf(parent.get()).receiveResult(request, shadowOf(c.get()).getResultCode(),
                        shadowOf(c.get()).getResultIntent());
            }
            if (!parent.get().isFinishing() && stopped.remove(parent)) parent.restart().resume();
        }
    }

    /** The texts a view and its children show, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The view under the given root whose text is the given one, for a tap. */
    public static View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the view that shows the text in the newest window showing it, as a finger would. */
    public static void tap(String text) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] roots = wm.getViewRootNames();
        for (int i = roots.length - 1; i >= 0; i--) {
            View root = wm.getRootView(roots[i]);
            View v = root.isShown() ? find(root, text) : null;
            if (v != null) {
                tap(v);
                return;
            }
        }
        throw new AssertionError("nothing shows '" + text + "'");
    }

    /** Down and up on the nearest view that listens to touches or clicks. */
    public static void tap(View v) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View.OnTouchListener touch = shadowOf(v).getOnTouchListener();
            if (touch != null) {
                long t = SystemClock.uptimeMillis();
                boolean used = touch.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
                used &= touch.onTouch(v, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
                if (used || !v.hasOnClickListeners()) return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing listens there");
    }
}
