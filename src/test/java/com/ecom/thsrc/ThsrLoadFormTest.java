package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher shows its splash and, after 3 s, opens the terms. */
@RunWith(RobolectricTestRunner.class)
public class ThsrLoadFormTest {
    @Test
    public void splashOpensAgreementAfterThreeSeconds() {
        AppHost.boot();
        AppHost host = new AppHost();
        ThsrLoadForm splash = host.launch(ThsrLoadForm.class, new Intent(Intent.ACTION_MAIN));
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(R.drawable.android_loading,
                shadowOf(content.getChildAt(content.getChildCount() - 1).getBackground()).getCreatedFromResId());
        host.run(2500);
        assertEquals(splash, host.top());
        host.run(600);
        assertEquals(AgreementForm.class, host.top().getClass());
    }
}
