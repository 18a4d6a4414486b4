/*
 * Walks a fresh install through its first start, then starts it a second time on the same stored
 * data. The first host goes from the start screen through the terms to the home screen and runs it
 * until the sync has finished. It then checks the registration, the stored parameters and the
 * preferences. A second host launches the start screen again and must reach the home screen
 * directly.
 */
package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.database.Parameter;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start: splash → terms ("I agree" registers the device) → home screen with the parameter sync; a second start skips the terms. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartAgreesAndSyncsThenSecondStartGoesStraightOn() {
        AppHost.boot();
        // A fresh install starts a new process: the home screen's once-per-process sync runs again.
        com.android.info.ConfInfo.bInit = false;
        AppHost host = new AppHost();
        host.launch(ThsrLoadForm.class, new Intent(Intent.ACTION_MAIN));
        AgreementForm terms = ScreenTrips.await(host, AgreementForm.class, 4000);
        ScreenTrips.tap(terms, ScreenTrips.s(R.string.i_agree));
        WelcomeForm home = ScreenTrips.await(host, WelcomeForm.class, 10000);
        host.run(3000);
        // The id is the one boot() gives the shadowed telephony service, so the registration came
        // from this device.
        assertTrue(standin.StandIns.booking.registered("356938035643809"));
        Parameter stored = new Parameter(home);
        assertTrue(stored.load());
        assertEquals("1", stored.AgreeTerms);
        assertEquals("1", stored.ParameterVersion);
        SharedPreferences sp = home.getSharedPreferences(home.getString(R.string.config_sp_id), Context.MODE_PRIVATE);
        assertEquals("1", sp.getString("NAK_STN", ""));
        assertEquals("1", sp.getString("YUL_STN", ""));
        assertTrue(AppHost.texts(home.getWindow().getDecorView()).contains(ScreenTrips.s(R.string.no_ticket_touse)));

        // No boot() runs before this launch, so the files and preferences written by the first
        // start stay in place.
        AppHost again = new AppHost();
        again.launch(ThsrLoadForm.class, new Intent(Intent.ACTION_MAIN));
        again.run(3500);
        ScreenTrips.await(again, WelcomeForm.class, 3000);
    }
}
