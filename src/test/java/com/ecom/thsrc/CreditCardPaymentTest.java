/*
 * Pays stored bookings by credit card through the app's pay-type, lock and card-entry UI.
 * CardGateway's static paid flag decides what the gateway answers, and it is reset after each
 * test. bookTrip, openPayTypes, choose and enterCard are the steps in that order. After them the
 * tests branch into a 3-D Secure round trip, a decline, a booking changed elsewhere and caught at
 * the lock, and a card number that is too short.
 */
package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.database.UpDatePnr;
import com.android.info.ConfInfo;
import com.android.info.WarningSetInfo;
import com.android.ui.CMPticketDetailInfo;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.BookingRequest;
import ecom.thsr.valueobject.CaptchaCodeResult;
import ecom.thsr.valueobject.ContactMan;
import ecom.thsr.valueobject.Passenger;
import ecom.thsr.valueobject.QueryTrainRequest;
import ecom.thsr.valueobject.QueryTrainResult;
import ecom.thsr.valueobject.RefundSegement;
import ecom.thsr.valueobject.TransResult;

import host.AppHost;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDate;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.CardGateway;
import standin.StandIns;

/** Paying a booking by credit card: pay types → lock → ThsrPay card dialog → card gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardPaymentTest {
    static final String IMEI = "356938035643809";

    @After
    public void unpaid() {
        // Resets the static flag so a later test starts with the default unpaid answer.
        CardGateway.paid = false;
    }

    /** An installed app with reminders on (as the terms screen leaves it) and one unpaid one-way booking stored. */
    static String bookTrip() throws Exception {
        AppHost.boot();
        Trips.reminders(true, true, 1, 1);
        // 8 * 60 = 480 is the same value passed to CMPticketDetailInfo when the stored ticket is
        // checked.
        return Trips.store(Trips.book(2, 12, LocalDate.now().plusDays(3), 8 * 60, 1, 0)).pnrRecord.pnr;
    }

    /** The booking's detail screen, where "pay now" opens the pay types. */
    static SelectPayTypeForm openPayTypes(AppHost host, String pnr) {
        Intent intent = new Intent();
        intent.putExtra("pnr", pnr);
        // Today's date is used as the actiondate, matching the day the booking was stored.
        intent.putExtra("actiondate", LocalDate.now().toString());
        Activity detail = host.launch(BookingResultForm.class, intent);
        AppHost.find(detail.getWindow().getDecorView(), detail.getString(R.string.paynow)).performClick();
        return host.waitFor(SelectPayTypeForm.class, 5000);
    }

    /** Taps pay type i (0 credit card, 1-3 X-card). */
    static void choose(Activity payTypes, int i) {
        String label = payTypes.getResources().getStringArray(R.array.paytypes)[i];
        View v = AppHost.find(payTypes.getWindow().getDecorView(), label);
        // Climbs from the label to the ancestor whose id equals the pay-type index i; each row
        // carries its index as its id.
        while (v.getId() != i)
            v = (View) v.getParent();
        // A single touch-up event is dispatched to the row instead of a performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Pays in the ThsrPay card dialog the pay-types screen opens after the lock. */
    static Dialog enterCard(AppHost host, String... groups) {
        Dialog card = null;
        // Polls for up to 10 seconds for a showing dialog that holds the first card field. If none
        // appears, card stays null and the setText below throws NullPointerException.
        for (long end = System.currentTimeMillis() + 10000; card == null && System.currentTimeMillis() < end; ) {
            host.run(100);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.editTextCredit1) != null)
                card = d;
        }
        // The four fields take the four groups of the card number, so exactly four groups are
        // needed.
        int[] ids = {R.id.editTextCredit1, R.id.editTextCredit2, R.id.editTextCredit3, R.id.editTextCredit4};
        for (int i = 0; i < 4; i++)
            ((EditText) card.findViewById(ids[i])).setText(groups[i]);
        card.findViewById(R.id.buttonPay).performClick();
        return card;
    }

    @Test
    public void paidByCardTheTicketsAreCollectedWithAReminder() throws Exception {
        String pnr = bookTrip();
        CardGateway.paid = true;
        AppHost host = new AppHost();
        SelectPayTypeForm payTypes = openPayTypes(host, pnr);
        choose(payTypes, 0);
        Dialog card = enterCard(host, "4000", "1234", "5678", "9010");
        // The 3-D Secure page: Robolectric's WebView runs no script, so the test acts as the browser.
        WebView web = card.findViewById(R.id.webView3D);
        ShadowWebView browser = shadowOf(web);
        // Waits up to 10 seconds for the card dialog to load the challenge page into the WebView.
        for (long end = System.currentTimeMillis() + 10000; browser.getLastLoadDataWithBaseURL() == null
                && System.currentTimeMillis() < end; )
            host.run(100);
        Document acs = Jsoup.parse(browser.getLastLoadDataWithBaseURL().data);
        // The page form's action is used as the return URL. The page-start callback is given that
        // URL, then the page body is handed to onJsPrompt under "HTMLOUT", wrapped in <head>, with
        // a result that does nothing.
        String termUrl = acs.select("form").attr("action");
        browser.getWebViewClient().onPageStarted(web, termUrl, null);
        browser.getWebChromeClient().onJsPrompt(web, termUrl, "HTMLOUT", "<head>" + acs.body().html() + "</head>",
                new JsPromptResult(r -> { }));
        Activity top = host.top();
        Dialog paid = host.waitForDialog(top.getString(R.string.paidsucc), 10000);
        // Choosing to collect now after the payment leads to the collection dialog; "nos" then
        // ends on the unpaid list.
        ScreenTrips.tap(paid, top.getString(R.string.getnowd));
        Dialog collected = host.waitForDialog(top.getString(R.string.getticketsucc), 10000);
        ScreenTrips.tap(collected, top.getString(R.string.nos));
        host.waitFor(UnPaidGetListForm.class, 5000);
        // "4" is the state after payment and collection, on the server and in the stored record
        // alike.
        assertEquals("4", StandIns.booking.pnrState(pnr));
        CMPticketDetailInfo stored = new CMPticketDetailInfo(top, pnr, LocalDate.now().toString(), 480);
        assertEquals("4", stored.getPnrState());
        // A non-zero event id shows that the outbound reminder was written after the payment.
        assertNotEquals("0", stored.getGoCalEventId());
    }

    /** By default the gateway answers unpaid: the app shows its decline message and unlocks the booking. */
    @Test
    public void unpaidCardShowsTheDeclineAndUnlocks() throws Exception {
        String pnr = bookTrip();
        AppHost host = new AppHost();
        SelectPayTypeForm payTypes = openPayTypes(host, pnr);
        choose(payTypes, 0);
        enterCard(host, "4000", "1234", "5678", "9010");
        host.waitForDialog("信用卡授權失敗", 10000); // the gateway's "01": the card was declined
        // The booking is back at "0" after the decline.
        assertEquals("0", StandIns.booking.pnrState(pnr));
    }

    /** A booking paid and refunded elsewhere since it was stored: the lock offers the update, and its OK opens the list. */
    @Test
    public void bookingRefundedElsewhereIsUpdatedAtTheLockAndTheListOpens() throws Exception {
        String pnr = bookTrip();
        // Paid, then refunded through another client, so the stored copy is out of date when the
        // lock checks it.
        StandIns.booking.pay(pnr);
        RefundSegement seg = new RefundSegement();
        seg.passengerIndex = "1";
        seg.itineraryIndex = "1";
        Trips.client("A-OTHER-PHONE").confirmUnpay(pnr, new RefundSegement[] {seg});
        AppHost host = new AppHost();
        SelectPayTypeForm payTypes = openPayTypes(host, pnr);
        choose(payTypes, 0);
        ScreenTrips.tap(host.waitForDialog(payTypes.getString(R.string.pnrupdate), 10000), payTypes.getString(R.string.update));
        ScreenTrips.tap(host.waitForDialog(payTypes.getString(R.string.u008ok), 10000), payTypes.getString(R.string.ok));
        host.waitFor(UnPaidGetListForm.class, 5000);
    }

    @Test
    public void shortCardNumberShowsTheLengthMessage() throws Exception {
        String pnr = bookTrip();
        AppHost host = new AppHost();
        choose(openPayTypes(host, pnr), 0);
        // The last group has three digits, 15 in all, which triggers the length message before any
        // payment request.
        enterCard(host, "4000", "1234", "5678", "901");
        host.waitForDialog(host.top().getString(R.string.credit_length_error), 3000);
    }
}
