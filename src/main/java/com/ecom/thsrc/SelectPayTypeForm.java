/*
 * Lets the user pick how to pay for a reserved booking, locks that booking on the server, runs the
 * chosen card payment, checks the outcome and can then move the tickets to the phone. A tap on an
 * option button calls callLockPnr. Each SimpleTask calls back onRun(int, Object), which makes the
 * server call, and then onFinished, which reads that task's result by its id. Pay type "C"
 * restarts this activity so that onCreate opens the ThsrPay card dialog. Pay type "S" opens a
 * session and a captcha, then runs XPaymentForm, whose result comes back through onActivityResult
 * and checkNewPayment. Dialog answers come back through onDone and onCancel, keyed by dialog id,
 * and these methods share payparam, lockpnrparam, querypaymentresult, ticketInfo and the inherited
 * bConn flag.
 */
package com.ecom.thsrc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.database.Parameter;
import com.android.database.Ticketing;
import com.android.database.UpDatePnr;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYtYm;
import com.android.info.ConfInfo;
import com.android.info.ProfileInfo;
import com.android.info.ResultCodeInfo;
import com.android.info.TaskIdInfo;
import com.android.info.XCardInfo;
import com.android.ui.CMPoptionButton;
import com.android.ui.CMPticketDetailInfo;
import com.android.ui.ShowMsgDialog;
import com.android.ui.ShowThsrMsgDialog;
import com.android.util.CalendarEvent;
import com.android.util.CheckResult;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.LockPNRParam;
import com.android.valueobj.MsgParam;
import com.android.valueobj.PaymentParam;
import com.android.valueobj.UpdateTicketParam;
import com.ecom.ws.session.ISessionServiceStub;
import com.ecom.ws.session.Result;
import com.ecom.ws.session.SessionRequestResult;
import com.syrorex.android.thsr.ThsrPay;

import ecom.apikey.ApiKeyOperation;
import ecom.apikey.VectorResult;
import ecom.payment.client.PayResult;
import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.GenResult;
import ecom.thsr.valueobject.LockPnrResult;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.TransResult;

import java.util.Calendar;
import java.util.Date;

import tw.com.norneria.PaymentService.CommonServiceSoapStub;
import tw.com.norneria.PaymentService.PaymentCaptchaResultInfo;
import tw.com.norneria.PaymentService.PaymentResult;
import tw.com.norneria.PaymentService.SessionID;

public class SelectPayTypeForm extends ActivityExYtYm implements IDialogAction,
	ITaskListener {

	/**
	 * The parameter that isGetTicket reads. The task-30 and payment handlers set it from the task
	 * parameter, and isGetTicket marks it with the get-by-cell choice before passing it to dialog
	 * 13.
	 */
	private PaymentParam checkPayFinishParam;

	/**
	 * Each task is kept in a field because onFinished reads the result back through that same task
	 * object's getResult, picked by task id.
	 */
	private SimpleTask unlockpnr;
	private SimpleTask lockpnr;
	private SimpleTask payment;
	private SimpleTask startSession;
	private SimpleTask paramupdate;
	private SimpleTask updateticket;
	private LinearLayout tdbg;
	/**
	 * The booking being paid for, read from the "lockpnrparam" extra. Its PNR and action date
	 * reload ticketInfo after each server update.
	 */
	private LockPNRParam lockpnrparam;
	/**
	 * Collects payment data. It starts empty in onCreate, is filled from the lock result in
	 * onFinished, and is replaced by the "paymentparam" extra when this activity is restarted for
	 * the card dialog.
	 */
	private PaymentParam payparam;
	/**
	 * Vector value produced by setSeed and used by goStartSession, so setSeed has to succeed first
	 * in the same goSession pass.
	 */
	private VectorResult vecResult;
	private ISessionServiceStub ISessionServicestub;
	private CommonServiceSoapStub CommonServicestub;
	/**
	 * Card-payment outcome rebuilt from the extras that XPaymentForm returns. checkNewPayment and
	 * goXPayResult read it.
	 */
	private PayResult Xresult;
	private ThsrServiceClient tclient;
	private ApiKeyOperation apikey;
	/**
	 * Session request result. Its seed feeds setSeed and its session id feeds goStartSession.
	 */
	private SessionRequestResult reqSessionResult;
	/**
	 * Session id copied in goStartSession and then passed to reqCaptcha by getCaptcha.
	 */
	private SessionID websessionId;
	private Result result;
	/**
	 * Captcha reply stored by getCaptcha. The task-30 handler copies its id and image into the
	 * payment parameter for XPaymentForm.
	 */
	public PaymentCaptchaResultInfo resCap;
	/**
	 * Detail view of the booking. It is rebuilt after every record update, so the calendar and
	 * time checks read the stored state rather than a stale copy.
	 */
	private CMPticketDetailInfo ticketInfo;

	/**
	 * Latest payment-check result. It is set by the payment task or by checkNewPayment, and
	 * isGetTicket reads it afterwards.
	 */
	private TransResult querypaymentresult;

	/**
	 * Monitor that showMustUpdateDialog waits on. onDone for dialog 51 notifies it.
	 */
	private Object Lock = new Object();
	/**
	 * Looper of the thread that shows dialog 51. onDone quits it once the dialog is answered, so
	 * that thread can end.
	 */
	private volatile Looper updateLooper;

	/**
	 * Session service endpoint used by reqSession. Both stubs are built with 60000 as their last
	 * argument.
	 */
	private String ISessionServicePath = "https://xpay.example/X2WebServices/SessionWebService.asmx?WSDL";
	private String CommonServicePath = "https://xpay.example/XPaymentService/CommonService.asmx?WSDL";

	/**
	 * Return code of the card dialog with CRLF removed. The unlock handler maps "01" to "05" to
	 * their own error messages.
	 */
	public String creditResult = "";

	/**
	 * Call and finish times of a payment. checkFinishTime accepts a finish time only if it falls
	 * within ten minutes of the call time.
	 */
	public String mCallPaymentTime = "";
	public String mFinishPaymentTime = "";
	/**
	 * Reminder minutes, written as a side effect by toPayMins and toGoMins. Java evaluates
	 * arguments left to right, so in UpTicketCalID(insertCalendar(..., toGoMins(...), ...),
	 * CalEventMins + "", ...) the value is set before it is read.
	 */
	private int CalEventMins = 0;

	/**
	 * Request code passed to startActivityForResult for XPaymentForm, XPayResultForm and the error
	 * form.
	 */
	private static final int iReturn = 1;
	private static final int ierrReturn = 2;

	/**
	 * States before and after a server-side PNR change. onDone for dialogs 65 and 66 compares them
	 * to choose the next screen.
	 */
	private String OldPnrState = "";
	private String NewPnrState = "";
	private String OldPnrStateCheck = "";
	private String NewPnrStateCheck = "";

	/**
	 * Device id copied from the booking parameter. checkNewPayment uses it when it saves the PNR
	 * record.
	 */
	private String IMEI = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the screen, loads the booking from the intent and lists the pay types. When a
		// "paymentparam" extra is present, it opens the card dialog at once.
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.paytype), 22, Color.WHITE);
		setBtnStatus(true, false);
		setLeftBtnText(getString(R.string.returns));
		setFormClass(this);
		setMenuBarAt(3);

		PaymentParam paymentparam = (PaymentParam) this.getIntent()
			.getSerializableExtra("paymentparam");
		this.lockpnrparam = (LockPNRParam) this.getIntent().getSerializableExtra(
			"lockpnrparam");
		this.payparam = new PaymentParam(lockpnrparam.IMEI);
		this.IMEI = lockpnrparam.IMEI;

		// Must run before tclient is built, because it fills ConfInfo.appVersion and paramVersion,
		// which are passed to the client.
		this.checkConfInfo();
		this.readFile();

		this.tclient = new ThsrServiceClient(payparam.IMEI, ConfInfo.deviceType,
			ConfInfo.appVersion, ConfInfo.paramVersion);
		ticketInfo = new CMPticketDetailInfo(this, lockpnrparam.getPnr(),
			lockpnrparam.getActionDate(), iDisplayWidth);

		// Keeps the stored PNR state as it was on entry. onDone for dialog 5 rereads it into
		// NewPnrStateCheck.
		OldPnrStateCheck = ticketInfo.getPnrState();

		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);

		tdbg = new LinearLayout(SelectPayTypeForm.this);
		tdbg.setPadding(0, 10, 0, 10);
		tdbg.setOrientation(LinearLayout.VERTICAL);

		// The option buttons go into tdbg before tdbg is added to the scroll view.
		createPayType();

		sv.addView(tdbg);
		svbg.addView(sv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));

		// Gives the scroll area the display height minus 120.
		linearlayout.addView(svbg, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, iDisplayHeight - 120));

		// Only LockPnrSucc adds this extra, so a non-null value means the booking was already
		// locked for a "C" payment.
		if (paymentparam != null) {
			payparam = paymentparam;
			showCreditCardPayment(paymentparam);
		}
	}

	/**
	 * Adds one option button per entry of the paytypes array. Each button's id is its index, which
	 * the touch listener uses as the card type and to pick "C" or "S". Index 0 has no card image.
	 */
	private void createPayType() {
		String[] PayType = getResources().getStringArray(R.array.paytypes);
		int iOptionCount = PayType.length;
		CMPoptionButton[] cmpOptionBtn = new CMPoptionButton[iOptionCount];
		for (int i = 0; i < iOptionCount; i++) {
			cmpOptionBtn[i] = new CMPoptionButton(SelectPayTypeForm.this);
			cmpOptionBtn[i].setId(i);
			if (i != 0) {
				cmpOptionBtn[i].setIvImageResource(R.drawable.xcards);
			}
			cmpOptionBtn[i].setCenterLayoutParams(iDisplayWidth - 50);
			// Language "1" uses text size 16 and any other language uses 18.
			if (getString(R.string.language).equals("1")) {
				cmpOptionBtn[i].setOption(PayType[i], 16, Color.BLACK);
			} else {
				cmpOptionBtn[i].setOption(PayType[i], 18, Color.BLACK);
			}
			cmpOptionBtn[i].setmainlayoutOnTouchListener(btntouch);
			tdbg.addView(cmpOptionBtn[i]);
		}
	}

	/**
	 * Fills the static versions only when missing. paramVersion is also refilled when it is "0.0".
	 */
	private void checkConfInfo() {
		if (ConfInfo.appVersion.equals("")) {
			this.setAppVersion();
		}
		if (ConfInfo.paramVersion.equals("") || ConfInfo.paramVersion.equals("0.0")) {
			this.setParamVersion();
		}
	}

	/**
	 * Reads versionName from the package manager. If the package is not found, appVersion stays
	 * empty.
	 */
	private void setAppVersion() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			ConfInfo.appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the locally stored parameter version only when the table loads and the value is not
	 * empty.
	 */
	private void setParamVersion() {
		Parameter tbparameter = new Parameter(SelectPayTypeForm.this);
		if (tbparameter.load()) {
			if (!tbparameter.ParameterVersion.equals("")) {
				ConfInfo.paramVersion = tbparameter.ParameterVersion;
			}
		}
	}

	/**
	 * Restarts this same activity with the filled payment parameter and the booking, then finishes
	 * the current one. The new instance's onCreate sees "paymentparam" and calls
	 * showCreditCardPayment.
	 */
	private void LockPnrSucc(PaymentParam paymentparam) {
		Intent intent = new Intent();
		intent.setClass(SelectPayTypeForm.this, SelectPayTypeForm.class);
		Bundle bd = new Bundle();

		bd.putString("pnr", paymentparam.getPnr());
		bd.putString("actiondate", paymentparam.getActionDate());

		intent.putExtras(bd);
		intent.putExtra("paymentparam", paymentparam);
		intent.putExtra("lockpnrparam", lockpnrparam);
		startActivity(intent);
		finish();
	}

	/**
	 * Builds the ThsrPay request from the lock result and shows the card dialog. onReturn checks
	 * that the 10-minute window still holds, then checks the payment on "00" or unlocks the
	 * booking on any other code.
	 */
	private void showCreditCardPayment(PaymentParam paymentparam) {
		ThsrPay.ThsrParams params = new ThsrPay.ThsrParams();
		// Separators are removed, so a transaction time of 12:34:56 becomes 123456.
		params.afcsD = paymentparam.getTransDate().replace("-", "");
		params.afcsT = paymentparam.getTransTime().replace(":", "");
		params.dtranID = paymentparam.getTransID();
		params.currency = "TWD";
		params.deposiFlag = "0";
		params.language = "1";
		params.orderDesc = "THSRC Internet Reservation";
		params.queryFlag = "0";
		params.reservationID = paymentparam.getPnr();
		params.storeID = getStoreID();
		// Two zeros are appended as text, so an order amount of 1490 is sent as "149000".
		params.totalAmount = paymentparam.getOrderAmount() + "00";
		params.transType = "1";

		// Taken just before the dialog opens. The timing check in onReturn is measured from this
		// moment.
		mCallPaymentTime = getCallPaymentTime();
		ThsrPay tp = new ThsrPay(this, mThsrPayResProvider);
		tp.show(params, new ThsrPay.OnReturnListener() {
			@Override
			public void onReturn(ThsrPay thsr, String retCode) {
				creditResult = retCode.replace("\r\n", "");
				mFinishPaymentTime = getFinishPaymentTime();
				// The timing check uses the cleaned code, but the success test below compares the
				// raw retCode.
				if (checkFinishTime(mCallPaymentTime, mFinishPaymentTime)) {
					Log.v("==========================", retCode);
					if (retCode.equals("00"))
						checkPayment();
					else {
						// Clearing bXPay makes the unlock handler show the message for
						// creditResult instead of the generic error.
						lockpnrparam.setbXPay(false);
						callUnlockPnr();
					}
				} else {
					// Dialog 12 answers through onDone, which unlocks the booking.
					showDoMsg(12, getString(R.string.timeouttitle),
						getString(R.string.timeout));
				}
			}
		});
	}

	/**
	 * Current time in FieldRegular format 6, which checkFinishTime parses back with
	 * StrDtToCalendar.
	 */
	private String getCallPaymentTime() {
		Calendar calendar = Calendar.getInstance();
		return FieldRegular.formatDate(calendar, 6);
	}

	private String getFinishPaymentTime() {
		Calendar calendar = Calendar.getInstance();
		return FieldRegular.formatDate(calendar, 6);
	}

	/**
	 * 信用卡付款時，確認時間
	 */
	protected boolean checkFinishTime(String calldatetime, String finishdatetime) {
		// Returns true only when the finish time is strictly before the call time plus 10 minutes,
		// and false when it does not parse. For a call at 10:00, a finish at 10:09 passes and a
		// finish at 10:10 fails.
		boolean bResult = true;

		Calendar callDT = FieldRegular.StrDtToCalendar(calldatetime);
		Calendar finishDT = FieldRegular.StrDtToCalendar(finishdatetime);
		callDT.add(Calendar.MINUTE, 10);

		if (finishDT != null && finishDT.before(callDT)) {
			bResult = true;
		} else {
			bResult = false;
		}

		return bResult;
	}

	/**
	 * Creates a new task on each tap and keeps it in lockpnr, because onFinished reads the result
	 * from that field.
	 */
	protected void callLockPnr() {
		lockpnr = new SimpleTask();
		lockpnr.setTaskRunner(SelectPayTypeForm.this);
		lockpnr.runTask(SelectPayTypeForm.this, TaskIdInfo.lockpnr, getString(R.string.pnrchecking),
			lockpnrparam);
	}

	/**
	 * Unlocks the booking held in lockpnrparam. Its isbXPay flag, read in onFinished, decides
	 * which error message follows.
	 */
	protected void callUnlockPnr() {
		unlockpnr = new SimpleTask();
		unlockpnr.setTaskRunner(SelectPayTypeForm.this);
		unlockpnr.runTask(SelectPayTypeForm.this, TaskIdInfo.unlockpnr, getString(R.string.connecting),
			lockpnrparam);
	}

	/**
	 * Vendor id from the local parameter table, with "00001" used when the table fails to load or
	 * holds an empty value.
	 */
	private String getVendorID() {
		String mVendorID = "00001";
		Parameter tbparameter = new Parameter(SelectPayTypeForm.this);
		if (tbparameter.load()) {
			if (!tbparameter.VendorIdA.equals("")) {
				mVendorID = tbparameter.VendorIdA;
			}
		}
		return mVendorID;
	}

	/**
	 * Store id for the card dialog, with "80010" used when the table fails to load or the value is
	 * empty.
	 */
	private String getStoreID() {
		String mStoreID = "80010";
		Parameter tbparameter = new Parameter(SelectPayTypeForm.this);
		if (tbparameter.load()) {
			if (!tbparameter.StoreIdA.equals("")) {
				mStoreID = tbparameter.StoreIdA;
			}
		}
		return mStoreID;
	}

	/**
	 * Asks the server for the payment state of payparam. onFinished under TaskIdInfo.payment
	 * handles the reply.
	 */
	protected void checkPayment() {
		payment = new SimpleTask();
		payment.setTaskRunner(SelectPayTypeForm.this);
		payment.runTask(SelectPayTypeForm.this, TaskIdInfo.payment,
			getString(R.string.paymentstatuschecking), payparam);
	}

	/**
	 * Shows a pressed background on touch-down and restores it on up or cancel. On up it starts a
	 * payment only if bConn allows it, and clears bConn so repeated taps do nothing until a task
	 * finishes or a dialog resets it.
	 */
	private View.OnTouchListener btntouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((LinearLayout) v).setBackgroundResource(R.layout.iphonegraybg);
				break;
			case MotionEvent.ACTION_UP:
				((LinearLayout) v).setBackgroundResource(R.layout.iphonewhitebg);
				final int uiId = ((LinearLayout) v).getId();

				if (bConn == true) {
					bConn = false;

					payparam.setCreditCardType(uiId);
					// Option 0 is pay type "C" and needs no card check. The other options need
					// XCardInfo to report a card.
					if (uiId == 0) {
						payparam.setPayType("C");
						callLockPnr();
						break;
					} else {
						if (XCardInfo.chkXCardExist(SelectPayTypeForm.this)) {
							payparam.setPayType("S");
							// X type is the option index minus 1, except that index 3 uses minus
							// 2. So options 1, 2 and 3 give 0, 1 and 1.
							if (uiId == 3) {
								payparam.setXType(uiId - 2);
							} else {
								payparam.setXType(uiId - 1);
							}
							callLockPnr();
						} else {
							// Dialog 33 restores bConn in both onDone and onCancel, so the options
							// can be tapped again.
							new ShowThsrMsgDialog(SelectPayTypeForm.this,
								SelectPayTypeForm.this, 33, null, null, iDisplayWidth,
								0, getString(R.string.xmsg),
								getString(R.string.ok));
						}
					}

				}
				break;
			case MotionEvent.ACTION_CANCEL:
				((LinearLayout) v).setBackgroundResource(R.layout.iphonewhitebg);
				break;
			}
			// Returning true consumes every touch event, so the button also receives the up event
			// that follows the down.
			return true;
		}
	};

	/**
	 * Handles the positive answer of each dialog this screen shows, picked by dialog id. param1
	 * and param2 are the objects passed when that dialog was created.
	 */
	@Override
	public void onDone(int id, Object param1, Object param2) {
		// Dialog 50 opens the app's store page through the market scheme. If starting that
		// activity throws, it falls back to the web form of the same page.
		if (id == 50) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
				startActivity(intent);
			} catch (Exception e) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
				startActivity(intent);
			}
		} else if (id == 51) {
			// Setting the flag stops showMustUpdateDialog from showing again. Quitting the looper
			// ends the dialog thread, and notify releases the thread blocked in Lock.wait.
			ConfInfo.bMustUpDateApp = true;
			if (updateLooper != null) {
				updateLooper.quit();
				updateLooper = null;
			}

			synchronized (Lock) {
				Lock.notify();
			}
		} else if (id == 33) {
			bConn = true;
		} else if (id == 54) {

			// Dialog 54 follows lock data status "001": the record is archived, its calendar
			// events removed, and the list opens with value 0.
			LockPNRParam lockpnrparam = (LockPNRParam) param1;

			UpDatePnr.updatePnrRecordArchive(SelectPayTypeForm.this, lockpnrparam);
			DeleteCal();
			toUnPaidGet(0);
		} else if (id == 58) {
			// Dialog 58 follows lock data status "008" or "014". It saves the server's newer
			// record, clears the old calendar events, reloads ticketInfo and may add a payment or
			// departure reminder.
			LockPNRParam lockpnrparam = (LockPNRParam) param1;
			LockPnrResult lockpnrresult = (LockPnrResult) param2;

			OldPnrState = lockpnrparam.getPnrState();
			NewPnrState = lockpnrresult.pnrRecord.pnrState;

			DeleteCal();
			UpDatePnr.updatePnrRecord008(SelectPayTypeForm.this, lockpnrresult, "-");

			ticketInfo = new CMPticketDetailInfo(SelectPayTypeForm.this,
				lockpnrparam.getPnr(), lockpnrparam.getActionDate(), iDisplayWidth);

			String msg = getString(R.string.u008ok);

			// For state "0" with PayFlag set and enough time left, a reminder is inserted that
			// starts at the payment deadline from getDateToMM. With PayTime 2, the message shows 3
			// in place of "@@".
			if (NewPnrState.equals("0")) {
				if (PayFlag == true && checkPayTime()) {
					// 判斷是否到付款限制前一個小時
					UpTicketCalID(CalendarEvent.insertCalendar(SelectPayTypeForm.this,
						getPayCalendarTitles(), getPayCalendarContext(), FieldRegular
							.StrDtToCalendar(getDateToMM(
								ticketInfo.getPayHoldLimitvalue()).replace("/", "")
								.replace(":", "").replace(" ", "")),
						toPayMins(PayTime + 1), calendarURL, calendarEventURL,
						calendarReminderURL), CalEventMins + "", ticketInfo.getGoTrainNo());
					msg = getString(R.string.u008okpaywarning).replace("@@",
						(PayTime + 1) + "");

				}
			} else if ((NewPnrState.equals("2") || NewPnrState.equals("4"))
				&& GoFlag == true) {
				if (checkGoGoTime() || checkGoComeTime()) {
					msg = getString(R.string.u008okgowarning).replace("@@",
						(GoTime + 1) + "");

					InsertCal();
				}
			}

			// Dialog 65's OK answer reaches onDone, which uses OldPnrState and NewPnrState to pick
			// the next screen.
			new ShowMsgDialog(SelectPayTypeForm.this, SelectPayTypeForm.this, 65, null,
				null, iDisplayWidth, 0, "", msg, "",
				getString(R.string.ok));
		} else if (id == 5) {
			// Dialog 5 closes an error or result message. It rereads the stored booking, and if
			// the state is now "2" it opens UnGetDetailForm. Otherwise it just finishes.
			ticketInfo = new CMPticketDetailInfo(SelectPayTypeForm.this,
				this.lockpnrparam.getPnr(), this.lockpnrparam.getActionDate(),
				iDisplayWidth);

			NewPnrStateCheck = ticketInfo.getPnrState();

			if (NewPnrStateCheck.equals("2")) {
				boolean bGetByCell = true;

				if (ticketInfo.getReservChannel().equals("IVR")) {
					if (checkIVRProfile(ticketInfo.getProfile3(),
						ticketInfo.getProfile7())) {
						bGetByCell = false;
					}
				} else {
					if (checkIVRProfile(ticketInfo.getProfile3(),
						ticketInfo.getProfile7())) {
						bGetByCell = false;
					}
				}

				// Tickets can go to the phone only for a single passenger with no senior or
				// disabled ticket. One adult keeps true, and two adults make the sum 2, which
				// clears it.
				if ((ticketInfo.getProfile0() + ticketInfo.getProfile1()
					+ ticketInfo.getProfile3() + ticketInfo.getProfile7()) > 1) {
					bGetByCell = false;
				}

				Intent intent = new Intent();
				Bundle bd = new Bundle();
				intent.setClass(SelectPayTypeForm.this, UnGetDetailForm.class);

				bd.putBoolean("bGetByCell", bGetByCell);
				bd.putString("pnr", ticketInfo.getPnr());
				bd.putString("actiondate", ticketInfo.getActionDate());
				intent.putExtras(bd);

				startActivity(intent);
				finish();
			} else {
				finish();
			}
		} else if (id == 12) {
			this.callUnlockPnr();
		} else if (id == 13) {
			// Dialog 13 is the payment-success dialog from isGetTicket. When getByCell was chosen,
			// it counts tickets by profile and sends the update; otherwise it opens the list with
			// value 1.
			PaymentParam payParam = (PaymentParam) param1;
			TransResult querypaymentresult = (TransResult) param2;

			UpdateTicketParam updateticketParam = new UpdateTicketParam(payParam.IMEI);

			if (payParam.isGetByCell()) {
				String profile = "";
				int profile0 = 0;
				int profile1 = 0;
				int profile3 = 0;
				int profile7 = 0;

				// Adult outbound and adult outbound-inbound tickets are both counted as profile0.
				// profile keeps the profile of the last matching ticket.
				for (int i = 0; i < querypaymentresult.tickets.length; i++) {
					if (querypaymentresult.tickets[i].profile
						.equals(ProfileInfo.ADULT_OUTBOUND)
						|| querypaymentresult.tickets[i].profile
							.equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)) {
						profile = querypaymentresult.tickets[i].profile;
						profile0++;
					} else if (querypaymentresult.tickets[i].profile
						.equals(ProfileInfo.CHILD)) {
						profile = querypaymentresult.tickets[i].profile;
						profile1++;
					} else if (querypaymentresult.tickets[i].profile
						.equals(ProfileInfo.SENIOR)) {
						profile = querypaymentresult.tickets[i].profile;
						profile3++;
					} else if (querypaymentresult.tickets[i].profile
						.equals(ProfileInfo.DISABLED)) {
						profile = querypaymentresult.tickets[i].profile;
						profile7++;
					}
				}

				updateticket(updateticketParam, querypaymentresult, profile,
					profile0, profile1, profile3, profile7);
			} else {
				toUnPaidGet(1);
			}
		} else if (id == 27) {
			toUnGetTicketPage();
		} else if (id == 28) {
			toWelcomeForm();
		} else if (id == 60) {
			// Dialog 60 is the ticket-update version of dialog 58: the same record refresh and
			// payment reminder. The departure warning applies only to state "2", and the follow-up
			// is dialog 66.
			UpdateTicketParam updateticketparam = (UpdateTicketParam) param1;
			TransResult updateticketresult = (TransResult) param2;

			OldPnrState = updateticketparam.getPnrState();
			NewPnrState = updateticketresult.pnrRecord.pnrState;

			DeleteCal();
			UpDatePnr.updatePnrRecord008(SelectPayTypeForm.this, updateticketresult,
				updateticketparam.getSplit(), updateticketparam.IMEI);

			ticketInfo = new CMPticketDetailInfo(SelectPayTypeForm.this,
				this.lockpnrparam.getPnr(), this.lockpnrparam.getActionDate(),
				iDisplayWidth);

			String msg = getString(R.string.u008ok);

			if (NewPnrState.equals("0")) {
				if (PayFlag == true && checkPayTime()) {
					// 判斷是否到付款限制前一個小時
					UpTicketCalID(CalendarEvent.insertCalendar(SelectPayTypeForm.this,
						getPayCalendarTitles(), getPayCalendarContext(), FieldRegular
							.StrDtToCalendar(getDateToMM(
								ticketInfo.getPayHoldLimitvalue()).replace("/", "")
								.replace(":", "").replace(" ", "")),
						toPayMins(PayTime + 1), calendarURL, calendarEventURL,
						calendarReminderURL), CalEventMins + "", ticketInfo.getGoTrainNo());
					msg = getString(R.string.u008okpaywarning).replace("@@",
						(PayTime + 1) + "");

				}
			} else if (NewPnrState.equals("2") && GoFlag == true) {
				if (checkGoGoTime() || checkGoComeTime()) {
					msg = getString(R.string.u008okgowarning).replace("@@",
						(GoTime + 1) + "");

					InsertCal();
				}
			}

			new ShowMsgDialog(SelectPayTypeForm.this, SelectPayTypeForm.this, 66, null,
				null, iDisplayWidth, 0, "", msg, "",
				getString(R.string.ok));
		} else if (id == 56) {
			// Dialog 56 follows update data status "001": the record is archived and the list
			// opens with value 1.
			UpdateTicketParam updateticketParam = (UpdateTicketParam) param1;

			UpDatePnr.updatePnrRecordArchive(SelectPayTypeForm.this, updateticketParam);
			DeleteCal();
			toUnGetTicketPage();
		} else if (id == 65) {
			Intent intent = new Intent();
			Bundle bd = new Bundle();

			// An unchanged state returns to list 0, state "4" goes to WelcomeForm, and any other
			// new state goes to list 1.
			if (OldPnrState.equals(NewPnrState)) {
				intent.setClass(SelectPayTypeForm.this, UnPaidGetListForm.class);
				bd.putInt("iUnPaidGet", 0);
			} else if (NewPnrState.equals("2")) {
				intent.setClass(SelectPayTypeForm.this, UnPaidGetListForm.class);
				bd.putInt("iUnPaidGet", 1);
			} else if (NewPnrState.equals("4")) {
				intent.setClass(SelectPayTypeForm.this, WelcomeForm.class);
			} else {
				intent.setClass(SelectPayTypeForm.this, UnPaidGetListForm.class);
				bd.putInt("iUnPaidGet", 1);
			}

			intent.putExtras(bd);
			startActivity(intent);

		} else if (id == 66) {
			// Both branches first add departure reminders when GoFlag is set and a leg is far
			// enough away. An unchanged state returns to the list with value 1, and a changed
			// state goes to WelcomeForm.
			if (OldPnrState.equals(NewPnrState)) {
				if (GoFlag == true) {
					if (checkGoGoTime() || checkGoComeTime()) {
						InsertCal();
					}
				}

				toUnGetTicketPage();
			} else {
				if (GoFlag == true) {
					if (checkGoGoTime() || checkGoComeTime()) {
						InsertCal();
					}
				}

				toWelcomeForm();
			}
		}
	}

	/**
	 * Turns the pay-hold limit into a deadline string in FieldRegular format 10. For the two "30"
	 * resource strings, the deadline is 30 minutes before the outbound departure, so 08:15 gives
	 * 07:45. Otherwise it is the given date at "2400" minus one minute.
	 */
	protected String getDateToMM(String date) {
		Calendar goDateTime;
		String sDate = date;

		if (date.equals(getString(R.string.check30))
			|| date.equals(getString(R.string.s30))) {
			goDateTime = FieldRegular.StrToCalendar(
				ticketInfo.getGoDEPDate().replace("/", ""),
				ticketInfo.getGoDEPTime().replace(":", ""));
			goDateTime.add(Calendar.MINUTE, -30);

			sDate = FieldRegular.formatDate(goDateTime, 10);
		} else {
			goDateTime = FieldRegular.StrToCalendar(date.replace("/", ""), "2400");
			goDateTime.add(Calendar.MINUTE, -1);

			sDate = FieldRegular.formatDate(goDateTime, 10);
		}

		return sDate;
	}

	/**
	 * True when the payment deadline is far enough away for a reminder PayTime hours ahead. For a
	 * "30" limit, departure must be at least 1h30m plus PayTime hours from now. With PayTime 2 at
	 * 10:00, a 13:30 departure passes and 13:29 fails.
	 */
	private boolean checkPayTime() {
		Calendar cal;
		Calendar nowDateTimeMore1;
		boolean bPayInterval = false;
		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))
			|| ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))) {
			cal = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")
				+ ticketInfo.getGoDEPTime().replace(":", ""));

			nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR, 1);
			// 以今日日期加30分鐘，判斷出發時間是否在30分鐘以上
			nowDateTimeMore1.add(Calendar.MINUTE, 30);

			if (cal != null && nowDateTimeMore1 != null
				&& !cal.before(nowDateTimeMore1)) {
				nowDateTimeMore1.add(Calendar.HOUR, PayTime);
				if (!cal.before(nowDateTimeMore1)) {
					bPayInterval = true;
				} else {
					bPayInterval = false;
				}
			} else {
				bPayInterval = false;
			}
		} else {
			// For a dated limit, the deadline is the end of that day: the date at 0000 plus 24
			// hours. It must be at least 1 + PayTime hours from now.
			cal = FieldRegular.StrDtToCalendar(ticketInfo.getPayHoldLimitvalue()
				.replace("/", "")
				+ "0000");
			cal.add(Calendar.HOUR, 24);

			nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR, 1);

			if (cal != null && nowDateTimeMore1 != null
				&& !cal.before(nowDateTimeMore1)) {
				nowDateTimeMore1.add(Calendar.HOUR, PayTime);

				if (!cal.before(nowDateTimeMore1)) {
					bPayInterval = true;
				} else {
					bPayInterval = false;
				}
			} else {
				bPayInterval = false;
			}
		}

		return bPayInterval;
	}

	/**
	 * True when the outbound departure is at least 1 + GoTime hours from now. With GoTime 3 at
	 * 09:00, a 13:00 departure passes and 12:59 fails. A date that does not parse gives false.
	 */
	private boolean checkGoGoTime() {
		boolean bGoInterval = false;
		Calendar cal = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate()
			.replace("/", "") + ticketInfo.getGoDEPTime().replace(":", ""));
		Calendar nowDateTimeMore1 = Calendar.getInstance();
		nowDateTimeMore1.add(Calendar.HOUR, 1);

		if (cal != null && nowDateTimeMore1 != null
			&& !cal.before(nowDateTimeMore1)) {
			nowDateTimeMore1.add(Calendar.HOUR, GoTime);

			if (!cal.before(nowDateTimeMore1)) {
				bGoInterval = true;
			} else {

				bGoInterval = false;
			}
		} else {
			bGoInterval = false;
		}
		return bGoInterval;
	}

	/**
	 * Same test as checkGoGoTime, applied to the return leg. It is false for any booking whose
	 * roundTrip is not "1".
	 */
	private boolean checkGoComeTime() {
		boolean bComeInterval = false;
		if (ticketInfo.getRoundTrip().equals("1")) {
			// 回程
			Calendar cal1 = FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate()
				.replace("/", "") + ticketInfo.getComeDEPTime().replace(":", ""));

			Calendar nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR, 1);

			if (cal1 != null && nowDateTimeMore1 != null
				&& !cal1.before(nowDateTimeMore1)) {
				nowDateTimeMore1.add(Calendar.HOUR, GoTime);

				if (!cal1.before(nowDateTimeMore1)) {
					bComeInterval = true;
				} else {
					bComeInterval = false;

				}

			} else {
				bComeInterval = false;
			}
		}
		return bComeInterval;
	}

	/**
	 * Opens the list with value 1 without finishing this activity.
	 */
	private void toUnGetTicketPage() {
		Intent intent = new Intent();
		intent.setClass(SelectPayTypeForm.this, UnPaidGetListForm.class);
		Bundle bd = new Bundle();

		bd.putInt("iUnPaidGet", 1);

		intent.putExtras(bd);
		startActivity(intent);
	}

	/**
	 * Fills the update parameter from the confirmed payment record and the ticket counts, then
	 * starts the update task. The total price goes through a string and a double and is cast to
	 * int, so 1490.0 becomes 1490.
	 */
	private void updateticket(UpdateTicketParam updateticketParam,
		TransResult querypaymentresult, String prfile, int profile0, int profile1,
		int profile3, int profile7) {
		updateticketParam.setPnr(querypaymentresult.pnrRecord.pnr);
		updateticketParam.setSplit(querypaymentresult.pnrRecord.split);
		updateticketParam.setPnrVersion(querypaymentresult.pnrRecord.pnrVersion);
		updateticketParam.setActionDate(querypaymentresult.pnrRecord.actionDate);
		updateticketParam.setPnrState(querypaymentresult.pnrRecord.pnrState);
		updateticketParam.setTotalPrice((int) Double
			.parseDouble(querypaymentresult.pnrRecord.totalPrice + ""));
		updateticketParam.setProfile(prfile);
		updateticketParam.setProfile0(profile0);
		updateticketParam.setProfile1(profile1);
		updateticketParam.setProfile3(profile3);
		updateticketParam.setProfile7(profile7);
		updateticketParam.setAllticketId(querypaymentresult.pnrRecord.allTicketId);
		updateticketParam.setIdentifyId(querypaymentresult.pnrRecord.contactMan.contactId);

		updateticket = new SimpleTask();
		updateticket.setTaskRunner(SelectPayTypeForm.this);
		updateticket.runTask(SelectPayTypeForm.this, TaskIdInfo.updateticket,
			getString(R.string.updateticketing), updateticketParam);

	}

	/**
	 * True when there is any senior (profile3) or disabled (profile7) ticket. Such bookings are
	 * not sent to the phone.
	 */
	public boolean checkIVRProfile(int file3, int file7) {
		if (file3 != 0 || file7 != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens UnPaidGetListForm with the given list value (0 or 1) without finishing this activity.
	 */
	private void toUnPaidGet(int payget) {
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		intent.setClass(SelectPayTypeForm.this, UnPaidGetListForm.class);
		bd.putInt("iUnPaidGet", payget);

		intent.putExtras(bd);
		startActivity(intent);
	}

	private void toWelcomeForm() {

		Intent intent = new Intent();
		intent.setClass(SelectPayTypeForm.this, WelcomeForm.class);

		startActivity(intent);
	}

	@Override
	public void onCancel(int id) {
		// Any cancelled dialog re-enables the option buttons. Dialog 13 returns to list 0 and
		// dialog 28 to list 1. Dialog 33 stays on this screen, and every other id finishes the
		// activity.
		bConn = true;
		if (id == 13 || id == 28) {
			Intent intent = new Intent();
			intent.setClass(SelectPayTypeForm.this, UnPaidGetListForm.class);
			Bundle bd = new Bundle();

			if (id == 13) {
				bd.putInt("iUnPaidGet", 0);
			} else if (id == 28) {
				bd.putInt("iUnPaidGet", 1);
			}

			intent.putExtras(bd);

			startActivity(intent);

		} else if (id == 33) {
			// 取消Service Not Found
		} else {
			finish();
		}
	}

	@Override
	public void onRun(String etcode) {

	}

	/**
	 * True only when the passenger count parses to 1 or less. A non-numeric count throws
	 * NumberFormatException.
	 */
	protected boolean checkGetTicketByPhone(String totalcount, String profile) {
		boolean bGetTicket = false;
		if (Integer.parseInt(totalcount) <= 1) {
			bGetTicket = true;
		}
		return bGetTicket;
	}

	/**
	 * Marks the start stage as "startSession" and starts the session task with payparam.
	 */
	private void showXCardPayment(PaymentParam paymentparam) {
		payparam.setStartPay("startSession");
		startSession(payparam);
	}

	private void startSession(PaymentParam param) {

		// Turns off HTTP keep-alive through a system property before the session calls run.
		System.setProperty("http.keepAlive", "false");
		startSession = new SimpleTask();
		startSession.setTaskRunner(SelectPayTypeForm.this);
		startSession.runTask(SelectPayTypeForm.this, 30,
			"" + getString(R.string.paymentchecking), param);
	}

	/**
	 * Makes the server call for each task id and returns its result, which onFinished reads back
	 * through the task. Task 30 returns the text "true", "false" or "SocketTimeout". An unknown id
	 * returns null.
	 */
	@Override
	public Object onRun(int id, Object param) {
		Object o;
		if (id == TaskIdInfo.lockpnr) {
			LockPNRParam lockpnrparam = (LockPNRParam) param;
			LockPnrResult lockpnrresult = this.callLockPnr(lockpnrparam);

			o = lockpnrresult;
		} else if (id == TaskIdInfo.unlockpnr) {
			LockPNRParam lockpnrparam = (LockPNRParam) param;
			GenResult unlockpnrresult = this.callUnLockPnr(lockpnrparam);

			o = unlockpnrresult;
		} else if (id == 30) {

			// The captcha is requested only after a session has started. payparam's stage is
			// advanced to "getCaptcha" at that point.
			String sessionResult = checkSession(param);

			if (sessionResult.equals("true")) {
				payparam.setStartPay("getCaptcha");
				sessionResult = this.getCaptcha();
			}

			o = sessionResult;
		} else if (id == TaskIdInfo.payment) {
			PaymentParam paymentparam = (PaymentParam) param;
			TransResult querypaymentresult = this.callCheckPayment(paymentparam);

			o = querypaymentresult;
		} else if (id == TaskIdInfo.updateticket) {
			UpdateTicketParam updateticketParam = (UpdateTicketParam) param;

			TransResult updateticketresult = tclient.updateTicket(
				updateticketParam.getPnr(), updateticketParam.getPnrVersion(),
				updateticketParam.getPnrState(), updateticketParam.getTotalPrice(),
				updateticketParam.getProfile0(), updateticketParam.getProfile1(),
				updateticketParam.getProfile3(), updateticketParam.getProfile7(),
				updateticketParam.getAllticketId(), updateticketParam.getIdentifyId(),
				updateticketParam.getProfile());

			o = updateticketresult;
		} else if (id == TaskIdInfo.paramupdate) {
			SyncParameterResult syncParametergenResult = tclient.syncParameter();

			o = syncParametergenResult;
		} else {
			o = null;
		}

		return o;
	}

	@Override
	public void onFinished(int id, Object param) {
		// bConn is reset first, so the options can be tapped again whatever the outcome.
		bConn = true;
		if (id == TaskIdInfo.lockpnr) {

			LockPnrResult lockpnrresult = (LockPnrResult) lockpnr.getResult();

			// For result codes "100" and "011", data status "000" means the lock succeeded, and
			// the lock data is copied into payparam. "001", "008"/"014" and "020" get their own
			// dialogs, "010" triggers a parameter sync, and "012" asks for an update now.
			if (!CheckResult.checkCode(lockpnrresult)) {
				this.showMsg("", getString(R.string.checkpnrerr));
			} else if (lockpnrresult.resultCode.equals("100")
				|| lockpnrresult.resultCode.equals("011")) {
				if (lockpnrresult.dataStatus.equals("000")) {

					if (CheckResult.checkResult(lockpnrresult)) {
						// For "011", showMustUpdateDialog blocks here until dialog 51 is answered,
						// so payment continues only after that.
						if (lockpnrresult.resultCode.equals("011")) {
							this.showMustUpdateDialog();
						}

						// These arrays are filled in parallel, so index i of each refers to the
						// same ticket.
						String[] ticketId = new String[lockpnrresult.tickets.length];
						String[] profile = new String[lockpnrresult.tickets.length];
						double[] transAmount = new double[lockpnrresult.tickets.length];

						for (int i = 0; i < lockpnrresult.tickets.length; i++) {
							ticketId[i] = lockpnrresult.tickets[i].ticketId;
							profile[i] = lockpnrresult.tickets[i].profile;
							transAmount[i] = lockpnrresult.tickets[i].transAmount;
						}

						payparam.setPnr(lockpnrresult.pnrRecord.pnr);
						payparam.setActionDate(lockpnrparam.getActionDate());
						payparam.setTransDate(lockpnrresult.transDate);
						payparam.setTransTime(lockpnrresult.transTime);
						payparam.setTransID(lockpnrresult.transId);
						payparam.setProductsCount(lockpnrresult.tickets.length);

						payparam.setVenderID(getVendorID());
						payparam.setOrderNo(lockpnrresult.pnrRecord.pnr);// 訂單號碼
						payparam.setOrderName(getString(R.string.pnr));// 訂單名稱
						// Date and time digits are joined into one order timestamp, so a time of
						// 12:34:56 adds 123456 at the end.
						payparam.setOrderDate(lockpnrresult.transDate.replace("-", "")
							+ lockpnrresult.transTime.replace(":", ""));// yyyymmddhhmmss
						// The cast drops any fraction of the total price.
						payparam.setOrderAmount((int) lockpnrresult.pnrRecord.totalPrice);
						payparam.setProductsId(ticketId);
						payparam.setProductsType(profile);
						payparam.setTransAmount(transAmount);

						// "S" goes to the session and captcha flow in this activity. "C" restarts
						// the activity, which then opens the card dialog.
						if (payparam.getPayType().equals("S")) {
							showXCardPayment(payparam);
						} else {
							LockPnrSucc(payparam);
						}

					} else {
						this.showMsg("", getString(R.string.checkpnrerr));
					}
				} else if (lockpnrresult.dataStatus.equals("001")) {
					this.showUpdatePnrToHistoryDialog(54, lockpnrparam, lockpnrresult);
				} else if (lockpnrresult.dataStatus.equals("008")
					|| lockpnrresult.dataStatus.equals("014")) {
					this.showUpdatePnrRecordDialog(58, lockpnrparam, lockpnrresult);
				} else if (lockpnrresult.dataStatus.equals("020")) {

					MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this,
						lockpnrresult.dataStatus);

					// A non-empty server message is shown in place of the text looked up for data
					// status "020".
					if (lockpnrresult.dataStatusMessgae != null) {
						if (!lockpnrresult.dataStatusMessgae.equals("")) {
							this.showMsg("", lockpnrresult.dataStatusMessgae);
						} else {
							this.showMsg(msginfo.Title, msginfo.Msg);
						}
					} else {
						this.showMsg(msginfo.Title, msginfo.Msg);
					}
				} else {
					MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this,
						lockpnrresult.dataStatus);

					this.showMsg(msginfo.Title, msginfo.Msg);
				}
			} else if (lockpnrresult.resultCode.equals("010")) {
				this.gtParamupdate();
			} else if (lockpnrresult.resultCode.equals("012")) {
				this
					.showDoMsg(50, getString(R.string.plsupdatetitle),
						getString(R.string.plsupdatenow));
			} else {
				MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,
					lockpnrresult.resultCode);
				this.showMsg(msginfo.Title, msginfo.Msg);
			}

		} else if (id == TaskIdInfo.unlockpnr) {

			LockPNRParam lockpnrparam = (LockPNRParam) param;

			GenResult result = (GenResult) unlockpnr.getResult();

			// bXPay is true when XPaymentForm did not return RESULT_OK, and then only the generic
			// payment error is shown. Otherwise the card dialog's code "01" to "05" selects a
			// specific message, and each is followed by dialog 5.
			if (lockpnrparam.isbXPay()) {
				showPayErrMsg();
			} else {

				if (creditResult != null) {
					if (creditResult.equals("01")) {
						showDoMsg(5, getString(R.string.transerr),
							getString(R.string.thsrpayerr1));
					} else if (creditResult.equals("02")) {
						showDoMsg(5, getString(R.string.transerr),
							getString(R.string.thsrpayerr2));
					} else if (creditResult.equals("03")) {
						showDoMsg(5, getString(R.string.transerr),
							getString(R.string.thsrpayerr3));
					} else if (creditResult.equals("04")) {
						showDoMsg(5, getString(R.string.transerr),
							getString(R.string.thsrpayerr4));
					} else if (creditResult.equals("05")) {
						showDoMsg(5, getString(R.string.transerr),
							getString(R.string.thsrpayerr5));
					} else {
						showPayErrMsg();
					}
				} else {
					showPayErrMsg();
				}
			}
		} else if (id == 30) {

			// Both payparam here and checkPayFinishParam are the parameter passed to task 30.
			PaymentParam payparam = (PaymentParam) param;

			checkPayFinishParam = (PaymentParam) param;

			String result = (String) startSession.getResult();

			// On "true", the call time and captcha go into the parameter and XPaymentForm opens.
			// "false" gives the payment error, and any other result, such as "SocketTimeout",
			// gives the timeout message.
			if (result.equals("true")) {

				mCallPaymentTime = getCallPaymentTime();
				payparam.setCallPaymentTime(mCallPaymentTime);
				payparam.setCaptchaID(resCap.getCaptchaID());
				payparam.setCaptchaImg(resCap.getCaptchaImg());
				Intent intent = new Intent();
				intent.setClass(SelectPayTypeForm.this, XPaymentForm.class);
				intent.putExtra("payparam", payparam);
				startActivityForResult(intent, iReturn);

			} else if (result.equals("false")) {
				showPayErrMsg();
			} else {
				showTimeOutMsg();
			}
		} else if (id == TaskIdInfo.payment) {// checkpayment的callback

			// Kept in the field because isGetTicket reads the payment result from there.
			querypaymentresult = (TransResult) payment.getResult();

			if (!CheckResult.checkCode(querypaymentresult)) {
				showPayErrMsgForm(querypaymentresult);
			} else if (querypaymentresult.resultCode.equals("100")
				|| querypaymentresult.resultCode.equals("011")) {
				if (querypaymentresult.dataStatus == null) {
					showPayErrMsgForm(querypaymentresult);
				} else if (querypaymentresult.dataStatus.equals("000")) {

					if (CheckResult.checkResult(querypaymentresult)) {
						if (querypaymentresult.resultCode.equals("011")) {
							this.showMustUpdateDialog();
						}

						checkPayFinishParam = (PaymentParam) param;

						UpDatePnr.updatePnrRecord(SelectPayTypeForm.this,
							querypaymentresult, checkPayFinishParam.IMEI);

						// Pay type "S" shows XPayResultForm with Xresult. Otherwise the pickup
						// dialog opens and the departure reminders are rebuilt from the saved
						// record.
						if (this.payparam.getPayType().equals("S")) {
							goXPayResult(Xresult);
						} else {
							this.isGetTicket();
							DeleteCal();
							if (GoFlag == true) {
								if (checkGoGoTime() || checkGoComeTime()) {
									InsertCal();
								}
							}

							ticketInfo = new CMPticketDetailInfo(SelectPayTypeForm.this,
								this.lockpnrparam.getPnr(),
								this.lockpnrparam.getActionDate(), iDisplayWidth);
						}
					} else {
						showPayErrMsgForm(querypaymentresult);
					}
				} else {
					showPayErrMsgForm(querypaymentresult);
				}
			} else if (querypaymentresult.resultCode.equals("010")) {
				gtParamupdate();
			} else if (querypaymentresult.resultCode.equals("012")) {
				this
					.showDoMsg(50, getString(R.string.plsupdatetitle),
						getString(R.string.plsupdatenow));
			} else {
				showPayErrMsgForm(querypaymentresult);
			}
		} else if (id == TaskIdInfo.updateticket) {

			UpdateTicketParam updateticketParam = (UpdateTicketParam) param;

			// On success the record is saved and ConfInfo.rednum goes down by one. A new reminder
			// is added only when GoFlag is set, a leg is far enough away and the outbound event id
			// is "0". Otherwise the existing event ids are written back to the rows.
			TransResult updateticketresult = (TransResult) updateticket.getResult();

			if (!CheckResult.checkCode(updateticketresult)) {
				showGetTicketErrMsg();
			} else if (updateticketresult.resultCode.equals("100")
				|| updateticketresult.resultCode.equals("011")) {
				if (updateticketresult.dataStatus == null) {
					showGetTicketErrMsg();
				} else if (updateticketresult.dataStatus.equals("000")) {
					if (CheckResult.checkResult(updateticketresult)) {
						if (updateticketresult.resultCode.equals("011")) {
							this.showMustUpdateDialog();
						}

						boolean bCheckETic = true;

						if (bCheckETic) {
							UpDatePnr.updatePnrRecord(SelectPayTypeForm.this,
								updateticketresult, updateticketParam.IMEI);
							ConfInfo.rednum--;
							if (GoFlag == true
								&& (checkGoGoTime() || checkGoComeTime())
								&& ticketInfo.getGoCalEventId().equals("0")) {
								InsertCal();
							} else {
								UpTicketCalID(ticketInfo.getGoCalEventId(),
									ticketInfo.getGoCalEventMins() + "",
									ticketInfo.getGoTrainNo());

								if (ticketInfo.getRoundTrip().equals("1")) {
									UpTicketCalID(ticketInfo.getComeCalEventId(),
										ticketInfo.getComeCalEventMins() + "",
										ticketInfo.getComeTrainNo());
								}
							}

							this.showGetTicketSuccMsg(updateticketresult.pnrRecord.pnr);
						} else {
							showGetTicketErrMsg();
						}
					} else {
						showGetTicketErrMsg();
					}
				} else if (updateticketresult.dataStatus.equals("001")) {
					this.showUpdatePnrToHistoryDialog(56, updateticketParam,
						updateticketresult);
				} else if (updateticketresult.dataStatus.equals("007")) {
					this.showDoMsg(57, getString(R.string.transerrs),
						getString(R.string.gotticketsucc));
				} else if (updateticketresult.dataStatus.equals("008")
					|| updateticketresult.dataStatus.equals("014")) {
					this.showUpdatePnrRecordDialog(60, updateticketParam,
						updateticketresult);
				} else if (updateticketresult.dataStatus.equals("020")) {

					MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this,
						updateticketresult.dataStatus);

					if (updateticketresult.dataStatusMessage != null) {
						if (!updateticketresult.dataStatusMessage.equals("")) {
							this.showDoMsg(5, "", updateticketresult.dataStatusMessage);
						} else {
							this.showDoMsg(5, msginfo.Title, msginfo.Msg);
						}
					} else {
						this.showDoMsg(5, msginfo.Title, msginfo.Msg);
					}
				} else {
					MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this,
						updateticketresult.dataStatus);

					this.showDoMsg(5, msginfo.Title, msginfo.Msg);
				}
			} else if (updateticketresult.resultCode.equals("010")) {
				// Result code "010" starts a parameter sync, here with the update parameter
				// attached.
				this.getParamupdate(updateticketParam);
			} else if (updateticketresult.resultCode.equals("012")) {
				this
					.showDoMsg(50, getString(R.string.plsupdatetitle),
						getString(R.string.plsupdatenow));
			} else if (updateticketresult.resultCode.equals("1017")) {
				this.showDoMsg(5, getString(R.string.interneterrtitle),
					getString(R.string.interneterr));
			} else {
				MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,
					updateticketresult.resultCode);
				this.showDoMsg(5, msginfo.Title, msginfo.Msg);
			}
		} else if (id == TaskIdInfo.paramupdate) {
			// A result that fails checkResult, or one not saved locally, shows the failure text.
			// "102" shows the busy message.
			SyncParameterResult syncParametergenResult = (SyncParameterResult) paramupdate
				.getResult();

			if (!CheckResult.checkResult(syncParametergenResult)) {
				this.showDoMsg(5, getString(R.string.paramupdatefalsetitle),
					getString(R.string.paramupdatefalse));
			} else if (syncParametergenResult.resultCode.equals("100")) {
				if (UpDateSyncParameter.upDateSyncParameter(SelectPayTypeForm.this,
					syncParametergenResult)) {
					this.showDoMsg(5, getString(R.string.paramupdatesucctitle),
						getString(R.string.paramupdatesucc));
				} else {
					this.showDoMsg(5, getString(R.string.paramupdatefalsetitle),
						getString(R.string.paramupdatefalse));
				}
			} else if (syncParametergenResult.resultCode.equals("102")) {
				this.showDoMsg(5, getString(R.string.pnrstatustitle020),
					getString(R.string.systembusy));
			} else {
				this.showDoMsg(5, getString(R.string.paramupdatefalsetitle),
					getString(R.string.paramupdatefalse));
			}
		}
	}

	// checkpayment的判斷
	private void isGetTicket() {
		// Decides whether the paid tickets can go straight to the phone, builds the matching
		// message and buttons, and shows dialog 13. Its OK answer reaches onDone, which may start
		// the ticket update.
		String msg;
		boolean bGetByCell = true;
		int profile0 = 0;
		int profile1 = 0;
		int profile3 = 0;
		int profile7 = 0;
		String btnRight;
		String btnLeft;
		int ticcount = querypaymentresult.tickets.length;

		// A round trip has two tickets per passenger, so 4 tickets count as 2 passengers. That
		// makes checkGetTicketByPhone false.
		if (querypaymentresult.pnrRecord.roundTrip.equals("1")) {
			ticcount = ticcount / 2;
		}

		for (int i = 0; i < querypaymentresult.tickets.length; i++) {
			if (!checkGetTicketByPhone(ticcount + "",
				querypaymentresult.tickets[i].profile)) {
				bGetByCell = false;
			}

			if (querypaymentresult.tickets[i].profile.equals(ProfileInfo.ADULT_OUTBOUND)
				|| querypaymentresult.tickets[i].profile
					.equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)) {
				profile0++;
			} else if (querypaymentresult.tickets[i].profile.equals(ProfileInfo.CHILD)) {
				profile1++;
			} else if (querypaymentresult.tickets[i].profile.equals(ProfileInfo.SENIOR)) {
				profile3++;
			} else if (querypaymentresult.tickets[i].profile
				.equals(ProfileInfo.DISABLED)) {
				profile7++;
			}
		}

		// The channel is read from the first ticket, so the result needs at least one ticket.
		if (querypaymentresult.tickets[0].reserveChannel.equals("IVR")
			|| checkIVRProfile(profile3, profile7)) {
			bGetByCell = false;
		}

		if (bGetByCell) {
			if (GoFlag == true && (checkGoGoTime() || checkGoComeTime())) {
				msg = getString(R.string.paidsuccgetwarning).replace("@@",
					(GoTime + 1) + "");
			} else {
				msg = getString(R.string.paidsuccget);
			}

			btnLeft = getString(R.string.notgetnowd);
			btnRight = getString(R.string.getnowd);
		} else {
			if (GoFlag == true && (checkGoGoTime() || checkGoComeTime())) {
				msg = getString(R.string.paidsuccgowarning).replace("@@",
					(GoTime + 1) + "");
			} else {
				msg = getString(R.string.paidsuccgo);
			}

			btnLeft = getString(R.string.cancel);
			btnRight = getString(R.string.ok);
		}

		// The choice travels with the dialog's parameter, and onDone for dialog 13 reads it back
		// through isGetTicket().
		checkPayFinishParam.setGetByCell(bGetByCell);

		// 付款完成，車票安排
		new ShowMsgDialog(SelectPayTypeForm.this, SelectPayTypeForm.this, 13,
			checkPayFinishParam, querypaymentresult, iDisplayWidth,
			2, "" + getString(R.string.paidsucc),
			msg.replace("99999999", checkPayFinishParam.getPnr()), btnLeft, btnRight);
	}

	/**
	 * Uses dialog 5, whose OK answer rereads the booking and leaves this screen.
	 */
	private void showTimeOutMsg() {
		this.showDoMsg(5, getString(R.string.transerr),
			getString(R.string.sockettimeout));
	}

	/**
	 * Tries goSession until it returns "true". The count is tested after it is raised, so there
	 * are at most 4 attempts, and the last result is returned.
	 */
	private String checkSession(Object param) {
		int doCount = 0;
		String bDo = "";

		do {
			doCount++;
			bDo = goSession(param);
		} while (!bDo.equals("true") && doCount <= 3);

		return bDo;
	}

	/**
	 * Runs reqSession, getApiKeyValue, setSeed and goStartSession in that order. It stops at the
	 * first result that is not "true" and returns that result.
	 */
	private String goSession(Object param) {
		String reqsession = this.reqSession();

		if (reqsession.equals("true")) {
			String apikeyvalue = this.getApiKeyValue();

			if (!apikeyvalue.equals("true")) {
				reqsession = apikeyvalue;
			} else {
				String setseed = this.setSeed();

				if (!setseed.equals("true")) {
					reqsession = setseed;
				} else {
					reqsession = this.goStartSession(param);
				}
			}
		}

		return reqsession;
	}

	/**
	 * Code 9000 means success. The timeout text is returned only when the exception's toString is
	 * exactly the class name, which holds when the exception carries no message.
	 */
	private String reqSession() {
		String s;
		try {
			this.ISessionServicestub = new ISessionServiceStub(this.ISessionServicePath,
				true, 60000);

			this.reqSessionResult = ISessionServicestub
				.requestSession(getString(R.string.apikeyid), 60000L);

			if (reqSessionResult != null) {
				if (reqSessionResult.getCode() != 9000) {
					s = "false";
				} else {
					s = "true";
				}
			} else {
				s = "false";
			}
		} catch (Exception ex) {
			if (ex.toString().equals("java.net.SocketTimeoutException")) {
				s = "SocketTimeout";
			} else {
				s = "false";
			}
		}
		return s;
	}

	/**
	 * Loads the API key value from a raw resource using a string resource as the password. Code
	 * 9000 gives "true", and any exception leaves "false".
	 */
	private String getApiKeyValue() {
		String s = "false";
		try {
			this.apikey = new ApiKeyOperation();

			if (this.apikey != null) {
				if (this.apikey.getApiKeyValue(getString(R.string.apikeypassword),
					getResources().openRawResource(R.raw.apikeyvalue)) != 9000) {
					s = "false";
				} else {
					s = "true";
				}
			} else {
				s = "false";
			}
		} catch (Exception e) {

		}

		return s;
	}

	/**
	 * Needs the apikey built by getApiKeyValue and the seed from reqSession. Code 9000 gives
	 * "true", and exceptions leave "false".
	 */
	private String setSeed() {
		String s = "false";
		try {
			this.vecResult = this.apikey.getVectorValue(this.reqSessionResult.getSeed());

			if (this.vecResult != null) {
				if (this.vecResult.getResultCode() != 9000) {
					s = "false";
				} else {
					s = "true";
				}
			} else {
				s = "false";
			}
		} catch (Exception e) {

		}
		return s;
	}

	/**
	 * Puts the requested session id into websessionId for the captcha call and into the payment
	 * parameter. It then starts the session with the vector value, where code 9000 means success.
	 */
	private String goStartSession(Object param) {
		String s;
		try {
			PaymentParam payparam = (PaymentParam) param;
			this.websessionId = new SessionID();
			ecom.common.SessionID sessionId = new ecom.common.SessionID();

			sessionId.setId(this.reqSessionResult.getSessionId().getId());

			websessionId.setId(sessionId.getId());

			payparam.setSessionId(sessionId.getId());

			this.result = this.ISessionServicestub.startSession(
				this.reqSessionResult.getSessionId(), this.vecResult.getvectorValue());

			if (result != null) {
				if (result.getCode() != 9000) {
					s = "false";
				} else {
					s = "true";
				}
			} else {
				s = "false";
			}
		} catch (Exception ex) {
			if (ex.toString().equals("java.net.SocketTimeoutException")) {
				s = "SocketTimeout";
			} else {
				s = "false";
			}
		}
		return s;
	}

	/**
	 * Returns "true" whenever reqCaptcha returns without throwing. Unlike reqSession, timeouts are
	 * detected here with instanceof.
	 */
	private String getCaptcha() {
		String s;
		try {
			this.CommonServicestub = new CommonServiceSoapStub(this.CommonServicePath,
				true, 60000);
			this.resCap = this.CommonServicestub.reqCaptcha(this.websessionId);

			s = "true";
		} catch (Exception ex) {
			if (ex instanceof java.net.SocketTimeoutException) {
				s = "SocketTimeout";
			} else {
				s = "false";
			}
		}
		return s;
	}

	/**
	 * Sends the booking's PNR, price, profile counts, ticket ids, identity and booking time to the
	 * lock call.
	 */
	private LockPnrResult callLockPnr(LockPNRParam lockpnrparam) {
		LockPnrResult lockpnrresult;

		lockpnrresult = tclient.lockPnr(lockpnrparam.getPnr(),
			lockpnrparam.getTotalPrice(), lockpnrparam.getProfile0(),
			lockpnrparam.getProfile1(), lockpnrparam.getProfile3(),
			lockpnrparam.getProfile7(), lockpnrparam.getAllticketId(),
			lockpnrparam.getIdentifyId(), lockpnrparam.getBookingDateTime());

		return lockpnrresult;
	}

	private GenResult callUnLockPnr(LockPNRParam lockpnrparam) {
		GenResult unlockpnrresult;

		unlockpnrresult = tclient.unlockPnr(lockpnrparam.getPnr());

		return unlockpnrresult;
	}

	/**
	 * Checks the payment using the transaction data from the lock, the order number and amount,
	 * and the pay type.
	 */
	private TransResult callCheckPayment(PaymentParam paymentparam) {
		TransResult querypaymentresult;

		querypaymentresult = tclient.payment(paymentparam.getTransDate(),
			paymentparam.getTransTime(), paymentparam.getTransID(),
			paymentparam.getOrderNo(), paymentparam.getOrderAmount(),
			paymentparam.getPayType());

		return querypaymentresult;
	}

	@SuppressWarnings("unused")
	private void toSelectXTypeForm(PaymentParam paymentparam) {
		payparam.setCallPaymentTime(mCallPaymentTime);
		payparam.setStartPay("startSession");

		Intent intent = new Intent();
		intent.setClass(SelectPayTypeForm.this, XCardType.class);
		intent.putExtra("payparam", paymentparam);
		startActivityForResult(intent, iReturn);
	}

	/**
	 * Passes the card-payment outcome to XPayResultForm as extras. Its result returns through
	 * onActivityResult under request code iReturn.
	 */
	private void goXPayResult(PayResult result) {
		Intent intent = new Intent();
		intent.setClass(SelectPayTypeForm.this, XPayResultForm.class);
		Bundle bd = new Bundle();

		bd.putString("xpaytype", result.xpaytype + "");
		bd.putString("orderid", result.orderID + "");
		bd.putString("price", result.payAmount + "");
		bd.putInt("xtype", result.xType);
		bd.putString("transSeq", result.transSeq);
		bd.putString("bankTransSeq", result.bankTransSeq);
		bd.putString("payDateTime", result.payDateTime);

		intent.putExtras(bd);

		startActivityForResult(intent, iReturn);
	}

	/**
	 * Shows a dialog with a single OK button. The answer goes to onDone with the dialog id (54 or
	 * 56) and both objects attached.
	 */
	private void showUpdatePnrToHistoryDialog(int dialogid, Object param1, Object Param2) {
		new ShowMsgDialog(SelectPayTypeForm.this, SelectPayTypeForm.this, dialogid,
			param1, Param2, iDisplayWidth, 3,
			getString(R.string.norecord), getString(R.string.insertagain), "",
			getString(R.string.ok));
	}

	/**
	 * Offers cancel or update. Update reaches onDone for dialog 58 or 60 with the booking and the
	 * result. Cancel falls to onCancel's default branch, which finishes the activity.
	 */
	private void showUpdatePnrRecordDialog(int dialogid, Object param1, Object Param2) {
		new ShowMsgDialog(SelectPayTypeForm.this, SelectPayTypeForm.this, dialogid,
			param1, Param2, iDisplayWidth, 1,
			getString(R.string.pnrupdatetitle), getString(R.string.pnrupdate),
			getString(R.string.cancel), getString(R.string.update));
	}

	/**
	 * The sync task runs without a parameter. onRun calls syncParameter for this id whatever
	 * parameter is passed.
	 */
	private void gtParamupdate() {
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(SelectPayTypeForm.this);
		paramupdate.runTask(SelectPayTypeForm.this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing),
			null);
	}

	private void getParamupdate(UpdateTicketParam param) {
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(SelectPayTypeForm.this);
		paramupdate.runTask(SelectPayTypeForm.this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing),
			param);
	}

	private void showPayErrMsg() {
		this.showDoMsg(5, getString(R.string.transerr), getString(R.string.payerr));
	}

	/**
	 * For pay type "C" it shows the plain error dialog. Otherwise it opens XCheckPayErrResultForm
	 * with the server result code parsed as an int, so a non-numeric code throws.
	 */
	private void showPayErrMsgForm(TransResult results) {

		if (this.payparam.getPayType().equals("C")) {
			showPayErrMsg();
		} else {

			PayResult payresults = new PayResult();

			payresults.result = new PaymentResult(
				Integer.parseInt(results.resultCode), "付款交易異常");

			goXPayErrResult(payresults);
		}
	}

	private void goXPayErrResult(PayResult result) {
		Intent intent = new Intent();
		intent.setClass(SelectPayTypeForm.this, XCheckPayErrResultForm.class);
		Bundle bd = new Bundle();

		bd.putString("orderid", payparam.getOrderNo() + "");
		bd.putString("price", payparam.getOrderAmount() + "");
		bd.putInt("xtype", payparam.getXType());

		bd.putInt("errCode", result.result.getCode());
		bd.putString("errMessage", result.result.getMessage());
		// Empty strings stand in for bank fields when none were returned, so the error form always
		// receives both keys.
		if (result.bankResultCode != null) {
			bd.putString("bankResultCode", result.bankResultCode);
			bd.putString("bankResultMessage", result.bankResultMessaage);
		} else {
			bd.putString("bankResultCode", "");
			bd.putString("bankResultMessage", "");
		}

		intent.putExtras(bd);
		intent.putExtra("payparam", payparam);
		startActivityForResult(intent, iReturn);
	}

	/**
	 * Dialog 28: yes leads to WelcomeForm through onDone, and no leads to list 1 through onCancel.
	 */
	private void showGetTicketSuccMsg(String pnr) {
		new ShowMsgDialog(SelectPayTypeForm.this, SelectPayTypeForm.this, 28, null, null,
			iDisplayWidth, 2, getString(R.string.getticketsucc),
			getString(R.string.getticketsuccgo).replace("99999999", pnr),
			getString(R.string.nos), getString(R.string.yes));
	}

	private void showGetTicketErrMsg() {
		new ShowMsgDialog(SelectPayTypeForm.this, SelectPayTypeForm.this, 21, null, null,
			iDisplayWidth, 3, getString(R.string.cantgetticket),
			getString(R.string.plsredo), "", getString(R.string.ok));
	}

	private void showMsg(String title, String msg) {
		new ShowMsgDialog(SelectPayTypeForm.this, SelectPayTypeForm.this, 0, null, null,
			iDisplayWidth, 0, title, msg, getString(R.string.ok),
			"");
	}

	/**
	 * Shows a dialog with only an OK button, which reports back to onDone with the given dialog
	 * id.
	 */
	private void showDoMsg(int dialogid, String title, String msg) {
		new ShowMsgDialog(SelectPayTypeForm.this, SelectPayTypeForm.this, dialogid, null,
			null, iDisplayWidth, 0, title, msg, "",
			getString(R.string.ok));
	}

	/**
	 * Shows dialog 51 from a new thread with its own Looper, then blocks the calling thread on
	 * Lock until onDone for dialog 51 calls notify. The flag that onDone sets prevents a second
	 * prompt.
	 */
	private void showMustUpdateDialog() {
		if (!ConfInfo.bMustUpDateApp) {
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					updateLooper = Looper.myLooper();
					showDoMsg(51, getString(R.string.plsupdatetitle),
						getString(R.string.plsupdatepropose));
					Looper.loop();
				}
			}.start();

			try {
				synchronized (Lock) {
					Lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void InsertCal() {
		// The outbound event runs from departure to arrival on the departure date. Its reminder is
		// (GoTime + 1) * 60 minutes, so GoTime 2 gives 180. If the outbound leg is too close, its
		// ids are reset to "0" instead.
		if (checkGoGoTime()) {
			UpTicketCalID(CalendarEvent.insertCalendar(SelectPayTypeForm.this,
				getCalendarTitles(), getGoCalendarContext(), FieldRegular
					.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")
						+ ticketInfo.getGoDEPTime().replace(":", "")), FieldRegular
					.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")
						+ ticketInfo.getGoArrivalTime().replace(":", "")),
				toGoMins(GoTime + 1), calendarURL, calendarEventURL, calendarReminderURL),
				CalEventMins + "", ticketInfo.getGoTrainNo());
		} else {
			UpTicketCalID("0", "0", ticketInfo.getGoTrainNo());

		}
		// The return-leg event is added for every round trip, without a time check of its own.
		if (ticketInfo.getRoundTrip().equals("1")) {
			// 回程時間
			UpTicketCalID(CalendarEvent.insertCalendar(SelectPayTypeForm.this,
				getCalendarTitles(), getComeCalendarContext(), FieldRegular
					.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")
						+ ticketInfo.getComeDEPTime().replace(":", "")), FieldRegular
					.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")
						+ ticketInfo.getComeArrivalTime().replace(":", "")),
				toGoMins(GoTime + 1), calendarURL, calendarEventURL, calendarReminderURL),
				CalEventMins + "", ticketInfo.getComeTrainNo());

		}
	}

	/**
	 * Deletes the stored calendar events of the outbound leg and, for round trips, the return leg.
	 * It then resets their ids and minutes to "0". The stored ids must be numeric for parseInt.
	 */
	protected void DeleteCal() {
		CalendarEvent.DeleteCalendarEvent(this, calendarEventURL,
			Integer.parseInt(ticketInfo.getGoCalEventId()));
		UpTicketCalID("0", "0", ticketInfo.getGoTrainNo());

		if (ticketInfo.getRoundTrip().equals("1")) {
			CalendarEvent.DeleteCalendarEvent(this, calendarEventURL,
				Integer.parseInt(ticketInfo.getComeCalEventId()));

			UpTicketCalID("0", "0", ticketInfo.getComeTrainNo());
		}
	}

	/**
	 * Writes the event id and minutes into the ticket row found by action date, PNR and train
	 * number. It does nothing when no row matches, and it returns true either way.
	 */
	private boolean UpTicketCalID(String calID, String calMins, String trainNo) {
		Ticketing tbTicketing = new Ticketing(SelectPayTypeForm.this);
		if (tbTicketing.loadbyTrainNo(ticketInfo.getActionDate(), ticketInfo.getPnr(),
			trainNo)) {
			tbTicketing.CalEventId = calID;
			tbTicketing.CalEventMins = calMins;
			tbTicketing.update(ticketInfo.getActionDate(), ticketInfo.getPnr(), trainNo);
		}
		tbTicketing.close();

		return true;
	}

	private String getGoCalendarContext() {
		String strCalendarContext = getString(R.string.calendartitle2)
			.replace("@pnr", ticketInfo.getPnr())
			.replace(
				"@datestationtime",
				ticketInfo.getGoDEPDate().substring(5) + " "
					+ ticketInfo.getGoDEPStationc() + "-"
					+ ticketInfo.getGoArrivalStationc() + " "
					+ ticketInfo.getGoDEPTime())
			.replace("@date", ticketInfo.getGoDEPDate().substring(5))
			.replace(
				"@stationen",
				ticketInfo.getGoDEPStatione() + "-"
					+ ticketInfo.getGoArrivalStatione())
			.replace("@time", ticketInfo.getGoDEPTime());

		return strCalendarContext;
	}

	private String getComeCalendarContext() {
		String strCalendarContext = getString(R.string.calendartitle2)
			.replace("@pnr", ticketInfo.getPnr())
			.replace(
				"@datestationtime",
				ticketInfo.getComeDEPDate().substring(5) + " "
					+ ticketInfo.getComeDEPStationc() + "-"
					+ ticketInfo.getComeArrivalStationc() + " "
					+ ticketInfo.getComeDEPTime())
			.replace("@date", ticketInfo.getComeDEPDate().substring(5))
			.replace(
				"@stationen",
				ticketInfo.getComeDEPStatione() + "-"
					+ ticketInfo.getComeArrivalStatione())
			.replace("@time", ticketInfo.getComeDEPTime());

		return strCalendarContext;
	}

	private String getCalendarTitles() {
		String strCalendarTitles = getString(R.string.calendartitles2).replace("@pnr",
			ticketInfo.getPnr());

		return strCalendarTitles;
	}

	/**
	 * A one-way booking fills one leg of calendartitle0. Any other roundTrip value fills both legs
	 * of calendartitle1. Each long token is replaced before the shorter token that is its prefix.
	 */
	private String getPayCalendarContext() {
		String strCalendarTitles;

		if (ticketInfo.getRoundTrip().equals("0")) {
			strCalendarTitles = getString(R.string.calendartitle0)
				.replace("@pnr", ticketInfo.getPnr())
				.replace(
					"@datestation",
					ticketInfo.getGoDEPDate().substring(5) + " "
						+ ticketInfo.getGoDEPStationc() + "-"
						+ ticketInfo.getGoArrivalStationc() + " ")
				.replace("@date", ticketInfo.getGoDEPDate().substring(5))
				.replace(
					"@stationen",
					ticketInfo.getGoDEPStatione() + "-"
						+ ticketInfo.getGoArrivalStatione());
		} else {
			strCalendarTitles = getString(R.string.calendartitle1)
				.replace("@pnr", ticketInfo.getPnr())
				.replace(
					"@datestation1",
					ticketInfo.getGoDEPDate().substring(5) + " "
						+ ticketInfo.getGoDEPStationc() + "-"
						+ ticketInfo.getGoArrivalStationc() + " ")
				.replace(
					"@datestation2",
					ticketInfo.getComeDEPDate().substring(5) + " "
						+ ticketInfo.getComeDEPStationc() + "-"
						+ ticketInfo.getComeArrivalStationc() + " ")
				.replace("@date1", ticketInfo.getGoDEPDate().substring(5))
				.replace(
					"@stationen1",
					ticketInfo.getGoDEPStatione() + "-"
						+ ticketInfo.getGoArrivalStatione())
				.replace("@date2", ticketInfo.getComeDEPDate().substring(5))
				.replace(
					"@stationen2",
					ticketInfo.getComeDEPStatione() + "-"
						+ ticketInfo.getComeArrivalStatione());
		}

		return strCalendarTitles;
	}

	private String getPayCalendarTitles() {
		String strCalendarTitles;

		if (ticketInfo.getRoundTrip().equals("0")) {
			strCalendarTitles = getString(R.string.calendartitles0).replace("@pnr",
				ticketInfo.getPnr());
		} else {
			strCalendarTitles = getString(R.string.calendartitles1).replace("@pnr",
				ticketInfo.getPnr());
		}

		return strCalendarTitles;
	}

	/**
	 * Converts hours to reminder minutes and stores them in CalEventMins. A "30" limit gives
	 * payTime * 60; a dated limit subtracts one more minute, so 3 gives 180 or 179.
	 */
	private int toPayMins(int payTime) {
		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))
			|| ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))) {
			CalEventMins = payTime * 60;
		} else {
			CalEventMins = payTime * 60 - 1;
		}

		return CalEventMins;
	}

	/**
	 * Hours from d2 to d1, rounded up when there is a remainder: 90 minutes gives 2 and 120
	 * minutes gives 2. The division truncates toward zero, so minus 90 minutes gives 0.
	 */
	private long getDateDifferent(Date d1, Date d2) {
		long retnum = 0;
		if (((d1.getTime() - d2.getTime()) / 1000) % (3600) == 0) {
			retnum = ((d1.getTime() - d2.getTime()) / 1000) / 3600;
		} else {
			retnum = ((d1.getTime() - d2.getTime()) / 1000) / 3600 + 1;
		}

		return retnum;
	}

	/**
	 * Hours to reminder minutes, stored in CalEventMins. For example, 3 gives 180.
	 */
	private int toGoMins(int goTime) {
		CalEventMins = goTime * 60;
		return CalEventMins;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK carries a "paystatus" extra. "Pay" rebuilds Xresult and checks it, "PayResult"
		// runs the pickup dialog and rebuilds the reminders, and any other value shows the payment
		// error. A result other than RESULT_OK sets bXPay and unlocks the booking.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			String paystatus = data.getExtras().getString("paystatus");
			if (paystatus.equals("Pay")) {
				// 剛剛有成功付款，Check Payment
				Xresult = new PayResult();
				Xresult.xpaytype = data.getExtras().getString("xpaytype");
				Xresult.orderID = data.getExtras().getString("orderid");
				// The price extra is text and is parsed into a double.
				Xresult.payAmount = Double.parseDouble(data.getExtras().getString(
					"price"));
				Xresult.transSeq = data.getExtras().getString("transSeq");
				Xresult.bankTransSeq = data.getExtras().getString("bankTransSeq");
				Xresult.payDateTime = data.getExtras().getString("payDateTime");
				Xresult.xType = data.getExtras().getInt("xtype");
				Xresult.JsonStr = data.getExtras().getString("JsonStr");

				// Like onFinished, checkNewPayment runs on a thread with its own Looper, since
				// showMustUpdateDialog blocks its caller until dialog 51 is answered.
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						checkNewPayment();
						Looper.loop();
					}
				}.start();
			} else if (paystatus.equals("PayResult")) {

				isGetTicket();
				DeleteCal();

				if (GoFlag == true) {
					if (checkGoGoTime() || checkGoComeTime()) {
						InsertCal();
					}
				}

				ticketInfo = new CMPticketDetailInfo(SelectPayTypeForm.this,
					this.lockpnrparam.getPnr(), this.lockpnrparam.getActionDate(),
					iDisplayWidth);
			} else {
				showPayErrMsg();
			}

		} else {
			lockpnrparam.setbXPay(true);
			callUnlockPnr();
		}
	}

	/**
	 * Applies the payment check to the JSON returned by the payment form instead of calling the
	 * server again. It branches on the result exactly as the payment-task handler does and saves
	 * the record under the IMEI field.
	 */
	private void checkNewPayment() {

		querypaymentresult = TransResult.fromJSON(Xresult.JsonStr);

		if (!CheckResult.checkCode(querypaymentresult)) {
			showPayErrMsgForm(querypaymentresult);
		} else if (querypaymentresult.resultCode.equals("100")
			|| querypaymentresult.resultCode.equals("011")) {
			if (querypaymentresult.dataStatus == null) {
				showPayErrMsgForm(querypaymentresult);
			} else if (querypaymentresult.dataStatus.equals("000")) {
				if (CheckResult.checkResult(querypaymentresult)) {
					if (querypaymentresult.resultCode.equals("011")) {
						this.showMustUpdateDialog();
					}

					UpDatePnr.updatePnrRecord(SelectPayTypeForm.this,
						querypaymentresult, IMEI);

					if (this.payparam.getPayType().equals("S")) {
						goXPayResult(Xresult);
					} else {
						this.isGetTicket();
						DeleteCal();
						if (GoFlag == true) {
							if (checkGoGoTime() || checkGoComeTime()) {
								InsertCal();
							}
						}

						ticketInfo = new CMPticketDetailInfo(SelectPayTypeForm.this,
							this.lockpnrparam.getPnr(),
							this.lockpnrparam.getActionDate(), iDisplayWidth);
					}
				} else {
					showPayErrMsgForm(querypaymentresult);
				}
			} else {
				showPayErrMsgForm(querypaymentresult);
			}
		} else if (querypaymentresult.resultCode.equals("010")) {
			gtParamupdate();
		} else if (querypaymentresult.resultCode.equals("012")) {
			this.showDoMsg(50, getString(R.string.plsupdatetitle),
				getString(R.string.plsupdatenow));
		} else {
			showPayErrMsgForm(querypaymentresult);
		}
	}

	/**
	 * Maps each ThsrPay resource key to this app's resource id, so the card dialog can use the
	 * app's layouts, views, strings and style. Any key not listed yields 0.
	 */
	private ThsrPay.ResIdProvider mThsrPayResProvider = new ThsrPay.ResIdProvider() {

		@Override
		public int getResId(ThsrPay.ThsrPayRes res) {
			int resId = 0;
			switch (res) {
			case array_months:
				resId = R.array.monthss;
				break;
			case id_buttonClose:
				resId = R.id.buttonClose;
				break;
			case id_buttonPay:
				resId = R.id.buttonPay;
				break;
			case id_editTextCredit1:
				resId = R.id.editTextCredit1;
				break;
			case id_editTextCredit2:
				resId = R.id.editTextCredit2;
				break;
			case id_editTextCredit3:
				resId = R.id.editTextCredit3;
				break;
			case id_editTextCredit4:
				resId = R.id.editTextCredit4;
				break;
			case id_panelMain:
				resId = R.id.panelMain;
				break;
			case id_panelWeb:
				resId = R.id.panelWeb;
				break;
			case id_spinnerMonth:
				resId = R.id.spinnerMonth;
				break;
			case id_spinnerYear:
				resId = R.id.spinnerYear;
				break;
			case id_textViewReservation:
				resId = R.id.textViewReservation;
				break;
			case id_textViewTotalAmount:
				resId = R.id.textViewTotalAmount;
				break;
			case id_webView3D:
				resId = R.id.webView3D;
				break;
			case layout_date_spinner:
				resId = R.layout.date_spinner;
				break;
			case layout_thsr_dialog:
				resId = R.layout.thsr_dialog;
				break;
			case string_credit_length_error:
				resId = R.string.credit_length_error;
				break;
			case string_credit_prefix_error:
				resId = R.string.credit_prefix_error;
				break;
			case string_thsr_params_error:
				resId = R.string.thsr_params_error;
				break;
			case string_waiting:
				resId = R.string.waiting;
				break;
			case style_ThsrDialog:
				resId = R.style.ThsrDialog;
				break;
			}
			return resId;
		}
	};
}
