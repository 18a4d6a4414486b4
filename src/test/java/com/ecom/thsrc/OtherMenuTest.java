/*
 * Tests the other menu: its function buttons open their screens, and the close button leaves the
 * app. The static helpers tap and openOther are reused by the history, message and profile tests.
 * tap finds a visible view by id anywhere in the window and touches it. A tearDown resets the
 * static close flag.
 */
package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.gcm.GcmService;
import com.android.info.ConfInfo;

import host.AppHost;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "other" menu (menu 5): its screens open, and the app closes from it. */
@RunWith(RobolectricTestRunner.class)
public class OtherMenuTest {

    /** Touches the view with the given id that was added last (menu bar and function buttons). */
    static void tap(Activity a, int id) {
        View v = withId(a.getWindow().getDecorView(), id);
        assertNotNull("no view with id " + id, v);
        ScreenTrips.touch(v);
    }

    private static View withId(View v, int id) {
        // A view matches only while it is visible; its children are still searched.
        View found = v.getId() == id && v.getVisibility() == View.VISIBLE ? v : null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withId(((ViewGroup) v).getChildAt(i), id);
                // Later matches in depth-first order replace earlier ones, so the last matching
                // view in tree order is returned.
                if (f != null) found = f;
            }
        return found;
    }

    static OtherForm openOther(AppHost host) {
        AppHost.boot();
        return host.launch(OtherForm.class, null);
    }

    @Test
    public void eachFunctionButtonOpensItsScreen() {
        AppHost host = new AppHost();
        OtherForm other = openOther(host);
        // Each pair is a button id and the screen it must open.
        Object[][] buttons = {{19, AgentProFileForm.class}, {20, PassengerListAPDUForm.class},
                {21, ThsrNotesForm.class}, {23, UserProvisionForm.class}, {24, WarningListForm.class},
                {25, WarningSetForm.class}, {26, ParameterForm.class}, {17, HistoryTransRecForm.class},
                {22, THSRCMessageForm.class}};
        for (Object[] b : buttons) {
            tap(other, (Integer) b[0]);
            Activity opened = host.waitFor(((Class<?>) b[1]).asSubclass(Activity.class), 5000);
            // The opened screen is finished and the looper run so the menu is back before the next
            // tap.
            opened.finish();
            host.run(300);
        }
        assertTrue(other.isFinishing());
    }

    @Test
    public void closeAppLeavesThroughTheLauncherWhileTheAppStaysInFront() {
        AppHost host = new AppHost();
        // The view with id 27 is the close button; afterwards only OtherForm and ThsrLoadForm have
        // been opened, none is on top, and bCloseApp is false.
        tap(openOther(host), 27);
        host.run(1000);
        assertEquals(List.of("OtherForm", "ThsrLoadForm"), host.opened());
        assertEquals(null, host.top());
        assertEquals(false, ConfInfo.bCloseApp);
    }

    @After
    public void forgetTheCloseRequest() {
        // GcmService.isCloseApp is static, so it is reset after each test so that later tests in
        // the same process start without a close request.
        GcmService.isCloseApp = false;
    }
}
