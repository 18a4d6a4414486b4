package com.ecom.thsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.ui.CMPticketDetailInfo;
import com.android.ui.Captcha;
import com.android.util.FieldRegular;
import com.android.valueobj.PaymentParam;
import com.ecom.ws.session.ISessionServiceStub;
import com.ecom.ws.session.SessionRequestResult;

import host.AppHost;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Map;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import standin.XCardSoapServer;
import tw.com.norneria.PaymentService.CommonServiceSoapStub;
import tw.com.norneria.PaymentService.PaymentCaptchaResultInfo;
import tw.com.norneria.PaymentService.SessionID;

/** Paying a booking by X-card: card on the driver stand-in → lock → payment session and its licence check. */
@RunWith(RobolectricTestRunner.class)
public class XCardPaymentTest {

    @After
    public void unpaid() {
        XCardSoapServer.paid = false;
    }

    /** A booking, the X-card in the phone, and the pay types after an X-card type was chosen. */
    private static SelectPayTypeForm chooseXCard(AppHost host) throws Exception {
        String pnr = CreditCardPaymentTest.bookTrip();
        new File(Environment.getExternalStorageDirectory(), "SIF").mkdirs();
        SelectPayTypeForm payTypes = CreditCardPaymentTest.openPayTypes(host, pnr);
        CreditCardPaymentTest.choose(payTypes, 1);
        host.waitForDialog(payTypes.getString(R.string.payerr), 20000);
        return payTypes;
    }

    /**
     * Without the card the app asks for it; with it, the booking is locked and the payment session
     * begins, where the api-key licence check refuses (there is no key) and the app says the
     * payment failed.
     */
    @Test
    public void licenceCheckRefusesTheSession() throws Exception {
        String pnr = CreditCardPaymentTest.bookTrip();
        File card = new File(Environment.getExternalStorageDirectory(), "SIF");
        card.delete();
        AppHost host = new AppHost();
        SelectPayTypeForm payTypes = CreditCardPaymentTest.openPayTypes(host, pnr);
        CreditCardPaymentTest.choose(payTypes, 2);
        Dialog noCard = host.waitForDialog(payTypes.getString(R.string.xmsg), 3000);
        ScreenTrips.tap(noCard, payTypes.getString(R.string.ok));
        card.mkdirs();
        CreditCardPaymentTest.choose(payTypes, 2);
        host.waitForDialog(payTypes.getString(R.string.payerr), 20000);
        assertEquals(SelectPayTypeForm.class, host.top().getClass());
    }

    /**
     * Behind the licence check: the session and captcha the pay types would fetch, then the payment
     * form as they start it (extra payparam); PIN and captcha on the number pad, pay confirmed with a
     * volume key.
     */
    private static XPaymentForm openPayment(AppHost host, SelectPayTypeForm payTypes) throws Exception {
        Field f = SelectPayTypeForm.class.getDeclaredField("payparam");
        f.setAccessible(true);
        PaymentParam payparam = (PaymentParam) f.get(payTypes);
        SessionRequestResult session = new ISessionServiceStub(
                "https://xpay.example/X2WebServices/SessionWebService.asmx?WSDL", true, 60000)
                .requestSession(payTypes.getString(R.string.apikeyid), 60000L);
        SessionID id = new SessionID();
        id.setId(session.getSessionId().getId());
        PaymentCaptchaResultInfo captcha = new CommonServiceSoapStub(
                "https://xpay.example/XPaymentService/CommonService.asmx?WSDL", true, 60000).reqCaptcha(id);
        payparam.setSessionId(id.getId());
        payparam.setCallPaymentTime(FieldRegular.formatDate(Calendar.getInstance(), 6));
        payparam.setCaptchaID(captcha.getCaptchaID());
        payparam.setCaptchaImg(captcha.getCaptchaImg());
        Intent intent = new Intent(payTypes, XPaymentForm.class);
        intent.putExtra("payparam", payparam);
        payTypes.startActivityForResult(intent, 1);
        return host.waitFor(XPaymentForm.class, 5000);
    }

    private static void pay(AppHost host, XPaymentForm form, String pin) {
        form.etXCardPassword.performClick();
        keypad(host, pin);
        Captcha captcha = ScreenTrips.find(form.getWindow().getDecorView(), Captcha.class);
        captcha.etCode.performClick();
        keypad(host, XCardSoapServer.captchaCode(((PaymentParam) form.getIntent()
                .getSerializableExtra("payparam")).getCaptchaID()));
        ScreenTrips.find(form.getWindow().getDecorView(), CheckBox.class).performClick();
    }

    /** Types on the number pad that is showing (its digits may be shuffled) and confirms. */
    private static void keypad(AppHost host, String digits) {
        host.run(200);
        Dialog pad = ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray())
            ScreenTrips.button(pad.getWindow().getDecorView(), "" + c).performClick();
        ScreenTrips.tap(pad, pad.getContext().getString(R.string.ok));
    }

    /** Taps "pay" and confirms with a volume key in the countdown. */
    private static void confirm(AppHost host, XPaymentForm form) {
        AppHost.find(form.getWindow().getDecorView(), form.getString(R.string.paydone)).performClick();
        host.run(300);
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void paidTransferShowsTheReceiptAndRecordsThePayment() throws Exception {
        AppHost host = new AppHost();
        SelectPayTypeForm payTypes = chooseXCard(host);
        XCardSoapServer.paid = true;
        XPaymentForm form = openPayment(host, payTypes);
        pay(host, form, "123456");
        confirm(host, form);
        java.util.List<String> receipt = AppHost.texts(host.waitFor(XPayResultForm.class, 20000).getWindow().getDecorView());
        assertTrue(receipt.toString(), receipt.contains(new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date())));
        assertTrue(receipt.toString(), receipt.stream().anyMatch(s -> s.matches("\\d\\d:\\d\\d:\\d\\d")));
        String pnr = ((PaymentParam) form.getIntent().getSerializableExtra("payparam")).getPnr();
        assertEquals("2", StandIns.booking.pnrState(pnr));
        assertEquals("2", new CMPticketDetailInfo(payTypes, pnr, LocalDate.now().toString(), 480).getPnrState());
    }

    /** The booking server's reply to a paid transfer suggests an update (011): the prompt holds the receipt until answered. */
    @Test(timeout = 30000)
    public void updateSuggestionAfterPaidTransferHoldsTheReceiptUntilAnswered() throws Exception {
        AppHost host = new AppHost();
        SelectPayTypeForm payTypes = chooseXCard(host);
        XCardSoapServer.paid = true;
        Function<Map<String, String>, String> booking = XCardSoapServer.bookingPayment;
        XCardSoapServer.bookingPayment = t -> booking.apply(t).replace("\"resultCode\":\"100\"", "\"resultCode\":\"011\"");
        com.android.info.ConfInfo.bMustUpDateApp = false;
        try {
            XPaymentForm form = openPayment(host, payTypes);
            pay(host, form, "123456");
            confirm(host, form);
            Dialog update = host.waitForDialog(payTypes.getString(R.string.plsupdatepropose), 20000);
            host.run(500);
            assertEquals(payTypes, host.top());
            ScreenTrips.tap(update, payTypes.getString(R.string.ok));
            host.waitFor(XPayResultForm.class, 20000);
        } finally {
            XCardSoapServer.bookingPayment = booking;
        }
    }

    /** By default the billing stand-in declines: the payment failure receipt. */
    @Test
    public void unpaidTransferShowsTheFailureReceipt() throws Exception {
        AppHost host = new AppHost();
        XPaymentForm form = openPayment(host, chooseXCard(host));
        pay(host, form, "123456");
        confirm(host, form);
        host.waitFor(XPayErrResultForm.class, 20000);
    }

    @Test
    public void wrongPinShowsTheCardMessage() throws Exception {
        AppHost host = new AppHost();
        XPaymentForm form = openPayment(host, chooseXCard(host));
        pay(host, form, "654321");
        host.waitForDialog(form.getString(R.string.xpasser), 3000);
    }
}
