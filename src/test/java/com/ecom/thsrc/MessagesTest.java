package com.ecom.thsrc;

import static com.ecom.thsrc.OtherMenuTest.tap;
import static com.ecom.thsrc.ScreenTrips.around;
import static com.ecom.thsrc.ScreenTrips.tap;
import static com.ecom.thsrc.ScreenTrips.touch;
import static host.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.View;

import com.android.database.Notify;
import com.android.gcm.GcmMessageHandler;
import com.android.gcm.GcmService;
import com.android.ui.CMPMessage;

import host.AppHost;
import standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages: opt-in and fetch, the message list, and a push raising a notification. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These preferences hold AUTHORIZE_CODE and IS_NOTIFY, which both tests read.
     */
    private final SharedPreferences sp = app.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);

    /**
     * Opens a Notify helper, reads the count of messages not yet seen and closes the helper.
     */
    private int unseen() {
        Notify n = new Notify(app);
        int c = n.getCountThatNOSeen();
        n.close();
        return c;
    }

    private void waitForAuthCode(AppHost host) {
        // Polls up to 100 times, running the looper 100 ms each time, until an authorization code
        // is stored. If none arrives the assertion fails.
        for (int i = 0; i < 100 && sp.getString("AUTHORIZE_CODE", "").isEmpty(); i++) host.run(100);
        assertFalse(sp.getString("AUTHORIZE_CODE", "").isEmpty());
    }

    @Test
    public void optInFetchesMessagesThatTheListShowsOpensAndDeletes() {
        AppHost.boot();
        StandIns.push.addMessage("Holiday timetable", "New timetable", "https://news.example/holiday",
                "Extra trains run over the holiday.", 7);
        StandIns.push.addMessage("Card payments", "Card payments", "", "Card payment is back.", 0);
        // This message has an empty body; it is counted as unseen but is not shown in the list.
        StandIns.push.addMessage("No text", "No text", "", "", 0);
        AppHost host = new AppHost();
        host.launch(WelcomeForm.class, null);
        waitForAuthCode(host);
        tap(host.waitForDialog("是否接收訂位與乘車相關的訊息通知", 5000), "確定");
        host.waitForDialog("您有新的訊息", 10000).dismiss();
        assertEquals("Y", sp.getString("IS_NOTIFY", ""));
        // All three fetched messages count as unseen, including the one the list will not show.
        assertEquals(3, unseen());

        // The view with id 5 is menu button 5, which opens OtherForm; id 22 there opens the
        // messages list.
        tap(host.top(), 5);
        tap(host.waitFor(OtherForm.class, 3000), 22);
        THSRCMessageForm list = host.waitFor(THSRCMessageForm.class, 3000);
        host.run(500);
        View root = list.getWindow().getDecorView();
        assertTrue(texts(root).containsAll(java.util.Arrays.asList("Holiday timetable", "Card payments")));
        assertFalse(texts(root).contains("No text"));

        touch(around(root, "Holiday timetable", CMPMessage.class));
        // The message dialog shows the body, and its detail button sends the message link out of
        // the app as an intent.
        tap(host.waitForDialog("Extra trains run over the holiday.", 3000), "詳細內容");
        host.run(200);
        assertEquals("https://news.example/holiday", host.outside().get(0).getDataString());
        // Opening one message marks it seen, so 3 becomes 2.
        assertEquals(2, unseen());

        tap(root, "編輯");
        CMPMessage card = around(root, "Card payments", CMPMessage.class);
        card.iv.performClick();
        card.btnDelete.btnTitleBtn.performClick();
        assertFalse(texts(root).contains("Card payments"));
        assertTrue(texts(root).contains("Holiday timetable"));

        tap(root, "刪除全部訊息");
        // Delete-all clears the unseen count to 0, including the hidden empty message.
        assertFalse(texts(root).contains("Holiday timetable"));
        assertEquals(0, unseen());
    }

    @Test
    public void pushRaisesNotificationAndBadgesAndTheNotificationOpensTheList() {
        AppHost.boot();
        AppHost host = new AppHost();
        // The opt-in is stored directly, and registration runs with a callback that does nothing.
        sp.edit().putString("IS_NOTIFY", "Y").commit();
        new GcmService(app, "AppConfig", count -> { }).getGCMRegId();
        waitForAuthCode(host);
        host.run(500);

        StandIns.push.addMessage("Typhoon", "Trains run late", "", "Trains run late today.", 0);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        // The receive broadcast carries the app's category. Its receiver starts GcmMessageHandler,
        // which is taken from the started services and run by hand.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.ecom.thsrc")
                .putExtra("msg", "Trains run late"));
        host.run(100);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmMessageHandler.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GcmMessageHandler.class, service).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 50 times 100 ms until a notification is posted and a message is counted
        // unseen.
        for (int i = 0; i < 50 && (shadowOf(nm).getAllNotifications().isEmpty() || unseen() == 0); i++) host.run(100);
        host.run(300);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Trains run late", n.tickerText.toString());
        assertEquals(1, unseen());
        Intent badge = null;
        // The last badge broadcast wins if there are several.
        for (Intent b : shadowOf(app).getBroadcastIntents())
            if (b.getAction().equals("com.sonyericsson.home.action.UPDATE_BADGE")) badge = b;
        assertEquals("1", badge.getStringExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE"));

        // The notification's saved intent is launched into ThsrLoadForm, which must lead on to the
        // message list.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        host.launch(ThsrLoadForm.class, open);
        THSRCMessageForm list = host.waitFor(THSRCMessageForm.class, 5000);
        assertTrue(texts(list.getWindow().getDecorView()).contains("Typhoon"));
    }
}
