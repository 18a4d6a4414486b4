/*
 * Checks that menu buttons 2, 3, 4, 5 and then 1 each bring up their screen.
 */
package com.ecom.thsrc;

import android.app.Activity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Menu bar: buttons 1-5 open WelcomeForm, TrainInquiryForm, UnPaidGetListForm, PNRUpDateRefundListForm, OtherForm. */
@RunWith(RobolectricTestRunner.class)
public class MenuBarTest {
    @Test
    public void eachButtonOpensItsScreen() {
        AppHost.boot();
        AppHost host = new AppHost();
        ScreenTrips.start(host);
        // The order starts at 2 because start has already shown WelcomeForm; button 1 comes last
        // to return there. The screens array is matched by index.
        int[] order = {2, 3, 4, 5, 1};
        Class<?>[] screens = {TrainInquiryForm.class, UnPaidGetListForm.class, PNRUpDateRefundListForm.class,
                OtherForm.class, WelcomeForm.class};
        for (int i = 0; i < order.length; i++) {
            ScreenTrips.menu(host, order[i]);
            ScreenTrips.await(host, screens[i].asSubclass(Activity.class), 5000);
        }
    }
}
