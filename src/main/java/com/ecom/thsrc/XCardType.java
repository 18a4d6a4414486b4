/*
 * Lets the user pick a card type, then runs a remote session handshake and fetches a captcha
 * before handing the payment parameters to XPaymentForm. The PaymentParam arrives in the launching
 * intent. Releasing an option button stores its index as the card type and starts a SimpleTask
 * with id 30. The task's onRun chains reqSession, getApiKeyValue, setSeed and goStartSession,
 * which share stubs and results through fields and must run in that order, and then calls
 * getCaptcha. onFinished copies the captcha into the parameters and opens XPaymentForm; a
 * RESULT_OK from that screen closes this one with the same result.
 */
package com.ecom.thsrc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.ex.ActivityExYtYlogo;
import com.android.info.XCardInfo;
import com.android.ui.CMPoptionButton;
import com.android.ui.ShowXMsgDialog;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.PaymentParam;
import com.ecom.ws.session.ISessionServiceStub;
import com.ecom.ws.session.Result;
import com.ecom.ws.session.SessionRequestResult;

import ecom.apikey.ApiKeyOperation;
import ecom.apikey.VectorResult;

import java.io.InputStream;
import java.util.Calendar;

import tw.com.norneria.PaymentService.CommonServiceSoapStub;
import tw.com.norneria.PaymentService.PaymentCaptchaResultInfo;
import tw.com.norneria.PaymentService.SessionID;

public class XCardType extends ActivityExYtYlogo implements
        IDialogAction, ITaskListener {
    /**
     * Request code used when starting XPaymentForm.
     */
    private static final int iReturn = 1;
    private PaymentParam payparam;
    private LinearLayout tdbg;
    private TextView tvDownMsg;

    private String ISessionServicePath = "https://www.service.example/X2WebServices/SessionWebService.asmx?WSDL";
    private String CommonServicePath = "https://www.service.example/XPaymentService/CommonService.asmx?WSDL";
    private ISessionServiceStub ISessionServicestub;
    private CommonServiceSoapStub CommonServicestub;
    private SessionRequestResult reqSessionResult;
    private ApiKeyOperation apikey;
    private VectorResult vecResult;
    private Result result;
    private SessionID websessionId;
    public PaymentCaptchaResultInfo resCap;
    private SimpleTask startSession;
    /**
     * Gives touch feedback by swapping the button background, and acts only on release. Returning
     * true consumes every event, so the button receives the whole gesture.
     */
    private View.OnTouchListener btntouch = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

            int iAction = event.getAction();
            switch (iAction) {
                case MotionEvent.ACTION_DOWN:
                    ((LinearLayout) v)
                            .setBackgroundResource(R.layout.iphonegraybg);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    ((LinearLayout) v)
                            .setBackgroundResource(R.layout.iphonewhitebg);
                    break;

                case MotionEvent.ACTION_UP:
                    ((LinearLayout) v)
                            .setBackgroundResource(R.layout.iphonewhitebg);
                    // The id is the button's index in the xcardtype array, set in createPayType.
                    final int uiId = ((LinearLayout) v).getId();
                    // If no card is detected, dialog id 5 is shown instead, and onDone closes this
                    // screen when it reports that id.
                    if (XCardInfo.chkXCardExist(XCardType.this)) {
                        if (uiId == 0) {
                            payparam.setXType(uiId);
                        } else {
                            payparam.setXType(uiId);
                        }
                        startSession(payparam);
                    } else {
                        XCardType.this
                                .showMsg(5, "",
                                        "X卡不存在\n請插入X卡，並\n確認X卡有妥善插入，\n若確認後仍失敗，\n請聯絡客服人員");
                    }
                    break;
            }
            return true;
        }
    };
    private View.OnClickListener left = new View.OnClickListener() {
        public void onClick(final View arg0) {
            XCardType.this.finish();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(this.getString(R.string.xtype), 22, -1);
        this.setBtnStatus(true, false);
        this.setLeftBtnText(this.getString(R.string.back));
        this.setLeftBtnOnClickListener(left);
        try {
            // If reading the extra throws, finish is requested, but the layout below is still
            // built.
            payparam = (PaymentParam) getIntent().getSerializableExtra(
                    "payparam");
        } catch (Exception e) {
            this.finish();
        }

        LinearLayout svbg = new LinearLayout(this);
        ScrollView sv = new ScrollView(this);
        svbg.setPadding(0, 0, 0, 0);
        svbg.setOrientation(LinearLayout.VERTICAL);
        this.tdbg = new LinearLayout(this);
        this.tdbg.setPadding(0, 10, 0, 10);
        this.tdbg.setOrientation(LinearLayout.VERTICAL);

        createPayType();

        createDownMsg();
        this.tdbg.addView(tvDownMsg);

        sv.addView(this.tdbg);
        svbg.addView(sv, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.linearlayout.addView(svbg, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, this.iDisplayHeight));
    }

    private void createPayType() {
        final String[] PayTypes = this.getResources().getStringArray(
                R.array.xcardtype);
        final int iOptionCount = PayTypes.length;
        final CMPoptionButton[] cmpOptionBtn = new CMPoptionButton[iOptionCount];

        // one option button per card type; the button id is the card type index
        for (int i = 0; i < iOptionCount; i++) {
            cmpOptionBtn[i] = new CMPoptionButton(this);
            cmpOptionBtn[i].setId(i);
            // Each button's centre area is the display width less 50 pixels.
            cmpOptionBtn[i].setCenterLayoutParams(this.iDisplayWidth - 50);
            cmpOptionBtn[i].setOption(PayTypes[i], 18, Color.BLACK);
            cmpOptionBtn[i].setmainlayoutOnTouchListener(btntouch);
            this.tdbg.addView(cmpOptionBtn[i]);
        }
    }

    private void createDownMsg() {

        tvDownMsg = new TextView(this);
        tvDownMsg.setGravity(17);
        tvDownMsg.setPadding(0, 10, 0, 10);
        tvDownMsg.setText(this.getString(R.string.xmsg));
        tvDownMsg.setTextSize(18f);
        tvDownMsg.setTextColor(Color.BLACK);

    }

    /**
     * Parses both timestamps and returns true only when the finish time is earlier than the call
     * time plus ten minutes. A finish string that parses to null gives false. For a call at 10:00,
     * a finish at 10:05 returns true and a finish at 10:12 returns false.
     */
    protected boolean checkFinishTime(String calldatetime, String finishdatetime) {
        final Calendar callDateTime = FieldRegular
                .StrDtToCalendar(calldatetime);
        final Calendar finishDateTime = FieldRegular
                .StrDtToCalendar(finishdatetime);
        callDateTime.add(Calendar.MINUTE, 10);
        return (finishDateTime != null) && finishDateTime.before(callDateTime);
    }

    /**
     * Id 5 is the missing-card message, so it leaves the screen. Id 0, the failed-transaction
     * message, keeps the user here to choose again.
     */
    public void onDone(final int id, final Object param1, final Object param2) {
        super.bConn = true;
        if (id == 5) {
            this.finish();
        }
    }

    public void onCancel(final int id) {
        super.bConn = true;
    }

    public void onRun(final String etcode) {
    }

    private void startSession(final PaymentParam param) {
        // Turns off HTTP keep-alive for the process before the web service calls start.
        System.setProperty("http.keepAlive", "false");
        this.startSession = new SimpleTask();
        this.startSession.setTaskRunner(this);
        // Task id 30 is the id that onRun and onFinished test for. The PaymentParam is passed
        // through as the task parameter.
        this.startSession.runTask(this, 30,
                this.getString(R.string.paymentchecking), param);
    }

    /**
     * Returns "true" only when a session was started and the captcha request did not throw.
     * Returns "false" otherwise, and null for any other task id.
     */
    public Object onRun(final int id, final Object param) {
        String str = null;
        if (id == 30) {
            if (checkSession(param)) {
                // Marks the parameters as having reached the captcha step before the request is
                // made.
                payparam.setStartPay("getCaptcha");
                str = this.getCaptcha();
            } else {
                str = "false";
            }
        }
        return str;
    }

    public void onFinished(final int id, final Object param) {
        super.bConn = true;
        if (id == 30) {
            final PaymentParam payparam = (PaymentParam) param;
            // The outcome is read from the task object, not from the param argument. resCap was
            // filled by getCaptcha during onRun.
            final String str = (String) this.startSession.getResult();
            if (str.equals("true")) {
                payparam.setCaptchaID(this.resCap.getCaptchaID());
                payparam.setCaptchaImg(this.resCap.getCaptchaImg());
                final Intent intent = new Intent();
                intent.setClass(this, XPaymentForm.class);
                intent.putExtra("payparam", payparam);
                this.startActivityForResult(intent, iReturn);
            } else {
                this.showMsg(0, "交易失敗", "請重新操作");
            }
        }
    }

    // tries the whole session handshake up to four times
    private boolean checkSession(Object param) {
        boolean bDo = false;
        int doCount = 0;
        // doCount is incremented before each try, and the loop continues while it is at most 3.
        // Attempts therefore run at counts 1 to 4, and after a fourth failure the method returns
        // false.
        do {
            doCount++;
            bDo = goSession(param);

        } while ((!bDo) && (doCount <= 3));

        return bDo;
    }

    /**
     * Each step runs only if the previous one returned true, and each depends on fields the
     * earlier ones set. reqSession leaves the stub and session result, getApiKeyValue leaves
     * apikey, and setSeed combines the session seed with apikey into vecResult for goStartSession.
     */
    private boolean goSession(Object param) {
        boolean bResult = false;
        if (reqSession()) {
            if (getApiKeyValue()) {
                if (setSeed()) {
                    if (goStartSession(param)) {
                        bResult = true;
                    }
                }
            }
        }
        return bResult;
    }

    /**
     * Builds a new session stub on every attempt, with a 60000 timeout, and requests a session
     * under the apikeyid string. Only code 9000 counts as success; any exception yields false.
     */
    private boolean reqSession() {
        boolean bResult = false;
        try {
            ISessionServicestub = new ISessionServiceStub(ISessionServicePath,
                    true, 60000);
            reqSessionResult = ISessionServicestub.requestSession(this
                    .getString(R.string.apikeyid), 60000L);
            if (reqSessionResult.getCode() == 9000) {
                bResult = true;
            }
        } catch (Exception e) {
        }
        return bResult;
    }

    private boolean getApiKeyValue() {
        boolean bResult = false;
        try {
            this.apikey = new ApiKeyOperation();
            final String strpwd = this.getString(R.string.apikeypassword);
            // Reads the key material from a raw resource using the apikeypassword string. Result
            // code 9000 counts as success.
            final InputStream istr = this.getResources().openRawResource(R.raw.apikeyvalueok);
            if (this.apikey.getApiKeyValue(strpwd, istr) == 9000) {
                bResult = true;
            }
        } catch (Exception e) {
        }
        return bResult;
    }

    private boolean setSeed() {
        boolean bResult = false;

        try {
            // Derives the vector from the seed returned by requestSession, so on each attempt this
            // must follow reqSession and getApiKeyValue.
            this.vecResult = this.apikey.getVectorValue(reqSessionResult
                    .getSeed());
            if (vecResult.getResultCode() == 9000) {
                bResult = true;
            }
        } catch (Exception e) {
        }
        return bResult;

    }

    /**
     * Copies the requested session id into websessionId, which getCaptcha uses later, and into the
     * payment parameters. Both copies happen before the start call, so they hold the id even if
     * the start fails. Success is code 9000.
     */
    private boolean goStartSession(Object param) {
        boolean bResult = false;
        try {
            PaymentParam payparam = (PaymentParam) param;
            this.websessionId = new SessionID();
            ecom.common.SessionID sessionId = new ecom.common.SessionID();
            sessionId.setId(reqSessionResult.getSessionId().getId());
            websessionId.setId(sessionId.getId());
            payparam.setSessionId(sessionId.getId());
            result = ISessionServicestub.startSession(reqSessionResult
                    .getSessionId(), this.vecResult.getvectorValue());
            if (result.getCode() == 9000) {
                bResult = true;
            }
        } catch (Exception e) {
        }
        return bResult;
    }

    /**
     * Any exception leaves the result at "false" and resCap unchanged. On success, resCap holds
     * the captcha id and image that onFinished reads.
     */
    private String getCaptcha() {
        String str = "false";
        try {
            this.CommonServicestub = new CommonServiceSoapStub(
                    CommonServicePath, true, 60000);
            this.resCap = this.CommonServicestub.reqCaptcha(this.websessionId);
            str = "true";
        } catch (Exception e) {
        }

        return str;
    }

    /**
     * The id lets onDone tell the missing-card dialog apart from the failed-transaction dialog.
     */
    private void showMsg(final int id, final String title, final String msg) {
        new ShowXMsgDialog(this, this,
                id, null,
                null, this.iDisplayWidth,
                title, msg, this.getString(R.string.done));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is passed on to the caller and closes this screen. Other result codes
        // leave the card type list open.
        switch (resultCode) {
            case RESULT_OK: {
                setResult(RESULT_OK);
                this.finish();
                break;
            }
        }
    }
}
