/*
 * Runs a card-based payment screen: it shows the order and amount, takes the card password and a
 * captcha through a number-pad dialog, and sends the payment through several SOAP services.
 * Ticking the checkbox runs chkFormPart, which checks the inputs and the card PIN and then locks
 * the fields and enables the pay button. Pressing pay checks the time limit and the card, then
 * starts a ten-second confirmation countdown. Confirming calls goPay, whose task runs reqPay, then
 * Pay (getTac and the transfer call) and endSession in onRun, and onFinished routes the outcome to
 * a success result, a captcha retry or the error screen. Dialog ids (30, 31, 36, 37, 38, 5) tie
 * each dialog back to its branch in onDone and onCancel.
 */
package com.ecom.thsrc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.ex.ActivityExYtYlogo;
import com.android.info.TACInfo;
import com.android.info.TaskIdInfo;
import com.android.info.XCardInfo;
import com.android.ui.CMPNumKeyBoardDialog;
import com.android.ui.CMPbtnSubTitleBar;
import com.android.ui.CMPdownButton;
import com.android.ui.CMPprogressBarDialog;
import com.android.ui.CMPtransDetail;
import com.android.ui.Captcha;
import com.android.ui.ShowNumKeyBoardDialog;
import com.android.ui.ShowProgressDialog;
import com.android.ui.ShowXMsgDialog;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.MidavanBase64;
import com.android.util.SimpleTask;
import com.android.valueobj.PayResultParam;
import com.android.valueobj.PaymentParam;
import com.ecom.ws.session.ISessionServiceStub;
import com.ecom.ws.session.Result;
import com.ecom.xhsd3.crypto.SecureString;
import com.midavan.Gti2.EcomTunnel;

import ecom.common.CaptchaRecInfo;
import ecom.common.SessionID;
import ecom.core.client.keymanage.MacOperationImpl;
import ecom.payment.client.PayResult;
import ecom.sdapi.impl.SDSCOperationImpl;
import ecom.thsr.ThsrServiceClient;

import java.util.Calendar;
import java.util.Timer;
import java.util.Vector;

import tw.com.norneria.APPVerifyService.IXModeOperationServiceStub;
import tw.com.norneria.APPVerifyService.XModeResult;
import tw.com.norneria.PaymentService.CommonServiceSoapStub;
import tw.com.norneria.PaymentService.NewPaymentTransferRequestInfo;
import tw.com.norneria.PaymentService.NewTransferServiceResult;
import tw.com.norneria.PaymentService.OrderItem;
import tw.com.norneria.PaymentService.PaymentCaptchaResultInfo;
import tw.com.norneria.PaymentService.PaymentCaptchaVerifyInfo;
import tw.com.norneria.PaymentService.PaymentResult;
import tw.com.norneria.PaymentService.PaymentServiceSoapStub;
import tw.com.norneria.PaymentService.ReqPayRequestInfo;
import tw.com.norneria.PaymentService.ReqPayResult;
import tw.com.norneria.PaymentService.RequestInfo;

public class XPaymentForm extends ActivityExYtYlogo 
implements IDialogAction, ITaskListener
{
	
	/**
	 * Request code for every child activity started here; onActivityResult does not check it and
	 * handles any returning child the same way.
	 */
	private static final int iReturn = 1;
	private String ISessionServicePath = "https://service.example/X2WebServices/SessionWebService.asmx?WSDL";
	private ISessionServiceStub ISessionServicestub;
	
	private String CommonServicePath = "https://service.example/XPaymentService/CommonService.asmx?WSDL";
	private CommonServiceSoapStub CommonServicestub;
	
	private String PaymentServicePath= "https://service.example/XPaymentService/PaymentWS.asmx?WSDL";
	private PaymentServiceSoapStub PaymentServicestub;
	
	private String XModeOperationServicePath = "https://service.example/XAPPService/XModeOperationWS.asmx?WSDL";
	
	/**
	 * Raw session id from the caller; init copies it into both sessionId and websessionId, and
	 * endSession builds its own session object from it.
	 */
	private String SessionId;
	private int XType;
	private String PayType;
	private String VendorID;
	private SessionID sessionId;
	
	private String CaptchaID;
	private String CaptchaImg;
	private tw.com.norneria.PaymentService.SessionID websessionId;
	
	private String OrderName;
	private String OrderID;
	private String OrderDateTime;
	private int OrderAmount;
	
	/**
	 * Both times are strings in the format FieldRegular understands; checkFinishTime compares them
	 * when the pay button is pressed.
	 */
	private String mCallPaymentTime = "";
	private String mFinishPaymentTime = "";
	private String IMEI = "";
	private String Pnrversion = "";
	private String transDate = "";
	private String transTime = "";
	
	public static Timer timer = new Timer(true);	
	
	/**
	 * Static, so it is shared by every instance of this form; Pay and setPayResult replace or fill
	 * it, and getPayResult hands it out.
	 */
	public static PayResult payresult;
	
	private PaymentParam payparam;
	private EventHandler eventhandler;
	private String transID;
	
	/**
	 * Filled from the number pad when dialog 31 is confirmed; chkFormPart and chkFormAll rebuild
	 * pinCode from it character by character.
	 */
	private SecureString secureString;
	private String pinCode = "";
	
	/**
	 * Card handle; chkFormPart, reqPay, getTac and setPsrinfo all call it directly, so they need a
	 * card instance to exist.
	 */
	private XCardInfo xData = null;
	private String cmCardID = "";
	/**
	 * types and typesid are indexed by the same getCreditCardType value: types supplies the shown
	 * name, typesid the id sent in setPsrinfo.
	 */
	private String[] types;
	private String xpaytype = "";
	private String[] typesid;
	
	private LinearLayout svbg;
	private LinearLayout bodylayout;
	private CMPtransDetail detaillayout;
	private CheckBox cbxOK;
	public EditText etXCardPassword;
	private TextView tvPayType;
	private TextView tvPnrvalue;
	private TextView tvPricesvalue;
	private TextView tvXCardPassword;
	private CMPdownButton PositiveButton;
	private SimpleTask Pay;	
	
	private Captcha capCaptcha;
	
	public String[] ProductsId;
	public String[] ProductsType;
	public double[] TransAmount;
		
	public RequestInfo requestinfo;
	public ReqPayRequestInfo reqpayrequestinfo;
	public MacOperationImpl mcoperation;
	public CaptchaRecInfo captchaRecInfo;
	public PaymentCaptchaResultInfo resCap;
	public ReqPayResult reqpayresult;
	public NewTransferServiceResult transferserviceresult;
	public PaymentCaptchaVerifyInfo verCap;
	public NewPaymentTransferRequestInfo psrinfo;
	
	int textsize = 18;
	
	Handler handler = null;
	/**
	 * Countdown value for the confirmation dialog; the pay button resets it to 10 and updateTimer
	 * decrements it once per second.
	 */
	int seconds = 10;
	
	ProgressDialog progressDialog;
	
	private CaptchaThread captchaThread;
	
	public int ProductsCount;
	
	/**
	 * Set to 20005 only when dialog 37 (captcha rejected) is confirmed; EventHandler reads it to
	 * relaunch the whole form instead of just redrawing the captcha.
	 */
	private int resultcode = 0;
	private String xCardTransNo = "";
	/**
	 * Result flag of getTac; when false, the string getTac returned is an error text rather than a
	 * TAC, so Pay must check this before using it.
	 */
	boolean bTac = true;
	
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Value 2 is SOFT_INPUT_STATE_HIDDEN, keeping the soft keyboard closed because input comes
		// from the custom number pad.
		this.getWindow().setSoftInputMode(2);
		
		setTitle(getString(R.string.paymenttitle),22,Color.WHITE);
		setBtnStatus(false,false);
		// setParam must run before init, because init copies SessionId; the create calls must run
		// before setData, which writes into the text views they build.
		payparam = (PaymentParam) getIntent().getSerializableExtra("payparam");
		setParam(payparam);
		init();
		
		// createMainLayout goes first because later builders add into bodylayout; createCbx adds
		// the detail block to bodylayout before createDownBtn adds the button row after it.
		createMainLayout();
		createTitleBar();
		createPayType();
		createOrderId();
		createPrice();
		createCardPass();
		createCapCaptcha();
		createCbx();
		createDownBtn();
		setData();
	}
	
	/**
	 * Copies every field the form needs out of the payment parameters; later steps read these
	 * fields and not payparam, except for card type, credit card type and order number.
	 */
	public void setParam(Object obj){
		PaymentParam payparam = (PaymentParam) obj;
		IMEI = payparam.IMEI;
		Pnrversion = payparam.getPnrVersion();
		PayType = payparam.getPayType();
		XType = payparam.getXType();
		SessionId = payparam.getSessionId();
		VendorID = payparam.getVenderID();
		OrderName = payparam.getOrderName();
		OrderID = payparam.getOrderNo();
		OrderDateTime = payparam.getOrderDate();
		OrderAmount = payparam.getOrderAmount();
		CaptchaID = payparam.getCaptchaID();
		CaptchaImg = payparam.getCaptchaImg();
		transID = payparam.getTransID();
		ProductsCount = payparam.getProductsCount();
		ProductsId = payparam.getProductsId();
		ProductsType = payparam.getProductsType();
		TransAmount = payparam.getTransAmount();		
		mCallPaymentTime = payparam.getCallPaymentTime();
		transDate = payparam.getTransDate();
		transTime = payparam.getTransTime();
	}
	
	private void init(){
		// Turns off HTTP connection reuse for the process, so each service call opens a fresh
		// connection.
		System.setProperty("http.keepAlive", "false");
		
		// The payment services use their own SessionID type, so the same id is stored in two
		// objects: sessionId and the web-service websessionId.
		websessionId = new tw.com.norneria.PaymentService.SessionID();
		sessionId = new SessionID();
		
		sessionId.setId(SessionId);
		websessionId.setId(sessionId.getId());
		
		// When no card instance is returned, only cmCardID gets a fixed fallback; xData stays
		// null.
		xData = XCardInfo.getInstance(this);		
		if (xData != null)
		    cmCardID = xData.getCardSerialNo();
		else
			cmCardID = "5467921634987987896431";		
		
		requestinfo = new RequestInfo();
		reqpayrequestinfo = new ReqPayRequestInfo();
		captchaRecInfo = new CaptchaRecInfo();
		verCap = new PaymentCaptchaVerifyInfo();
		psrinfo = new NewPaymentTransferRequestInfo();
		mcoperation = new MacOperationImpl();
		
		types = getResources().getStringArray(R.array.paytypes);
		typesid = getResources().getStringArray(R.array.xcardtypeid);
	}
		
	/**
	 * paystatus is chosen from XType (0 gives the cash text, anything else the credit text) but
	 * only the pay type, order id and amount reach the screen.
	 */
	private void setData() {
		String paystatus =  "";
		if(XType == 0)
			paystatus = getString(R.string.cashtrans);
		else
			paystatus = getString(R.string.credit);
		
		// getCreditCardType must be a valid index into the paytypes array, or this throws.
		xpaytype=types[payparam.getCreditCardType()];
		
		tvPayType.setText(xpaytype);
		tvPnrvalue.setText(OrderID);
		// The int amount is turned into a string and formatted, e.g. OrderAmount 1490 is passed as
		// "1490".
		tvPricesvalue.setText(FieldRegular.formatDecimal(OrderAmount+""));
	}
	
	private void createMainLayout() {
		svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setBackgroundResource(R.drawable.btnbg);
		svbg.setOrientation(LinearLayout.VERTICAL);

		bodylayout = new LinearLayout(this);
		bodylayout.setOrientation(LinearLayout.VERTICAL);
		bodylayout.setPadding(0, 0, 0, 0);
		sv.addView(bodylayout);

	    svbg.addView(sv, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}
	
    private void createTitleBar(){
    	CMPbtnSubTitleBar subTitle = new CMPbtnSubTitleBar(this);	
		subTitle.setBarResource(R.drawable.backbroundtop);
		subTitle.setBtnResource(R.drawable.close_button);
		subTitle.setBtnOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The title bar sits above the scrolling body, and the body gets the display height minus
		// 110 pixels.
		this.linearlayout.addView(subTitle, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT));		
		this.linearlayout.addView(svbg, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT , this.iDisplayHeight-110));		
    }
	
    /**
     * Row order is the order the create methods hand rows to detaillayout: pay type, order, price,
     * password, captcha, then the checkbox block.
     */
    private void createPayType() {
    	detaillayout = new CMPtransDetail(this);
    	TableRow trPayType = new TableRow(this);
    	tvPayType = new TextView(this);
    	
    	trPayType.setBackgroundResource(R.drawable.ticketinfo_title_bg);
    	trPayType.setGravity(Gravity.CENTER_VERTICAL);
    	trPayType.setPadding(20, 0, 20, 0);
    	tvPayType.setTextColor(Color.DKGRAY);
    	tvPayType.getPaint().setFakeBoldText(true);
    	
    	trPayType.addView(tvPayType, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	
    	detaillayout.setInmainlayout(trPayType);
    }
    
    private void createOrderId() {
    	TableRow trPnr = new TableRow(this);
    	TextView tvPnr = new TextView(this);
    	
    	trPnr.setBackgroundResource(R.drawable.ticketinfo_list_bg);
    	trPnr.setGravity(Gravity.CENTER_VERTICAL);
    	trPnr.setPadding(20, 0, 20, 0);
    	tvPnr.setText(OrderName);
    	tvPnr.setTextColor(Color.DKGRAY);
    	tvPnrvalue = new TextView(this);
    	tvPnrvalue.setGravity(Gravity.RIGHT);
    	tvPnrvalue.setTextSize(22);
    	tvPnrvalue.setTextColor(0xFFFF6600);
    	tvPnrvalue.getPaint().setFakeBoldText(true);
    	
    	trPnr.addView(tvPnr, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	trPnr.addView(tvPnrvalue, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	
    	detaillayout.setInmainlayout(trPnr);
    }
    
    private void createPrice() {
    	TableRow trPrices = new TableRow(this);
    	TextView tvPrices = new TextView(this);
    	
    	trPrices.setBackgroundResource(R.drawable.ticketinfo_list_bg);
    	trPrices.setGravity(Gravity.CENTER_VERTICAL);
    	trPrices.setPadding(20, 0, 20, 0);
    	tvPrices.setText(getString(R.string.transamount));
    	tvPrices.setTextColor(Color.DKGRAY);
    	tvPricesvalue = new TextView(this);
    	tvPricesvalue.setGravity(Gravity.RIGHT);
    	tvPricesvalue.setTextSize(22);
    	tvPricesvalue.setTextColor(Color.RED);
    	tvPricesvalue.getPaint().setFakeBoldText(true);
    	
    	trPrices.addView(tvPrices, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	trPrices.addView(tvPricesvalue, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	
    	detaillayout.setInmainlayout(trPrices);
    }
    
       
    private void createCardPass() {
    	TableRow trXCardPassword = new TableRow(this);
    	tvXCardPassword = new TextView(this);
    	LinearLayout XCardPasswordlayout = new LinearLayout(this);
    	
    	XCardPasswordlayout.setGravity(Gravity.RIGHT);
    	
    	trXCardPassword.setBackgroundResource(R.drawable.ticketinfo_list_bg);
    	trXCardPassword.setGravity(Gravity.CENTER_VERTICAL);
    	trXCardPassword.setPadding(20, 0, 20, 0);
    	tvXCardPassword.setText(getString(R.string.xpass));
    	tvXCardPassword.setTextColor(Color.DKGRAY);
    	etXCardPassword = new EditText(this);
    	etXCardPassword.setTextSize(22);
    	// The 12-character limit matches the upper bound checked in chkFormPart and chkFormAll.
    	etXCardPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
    	etXCardPassword.setEditableFactory(new Editable.Factory());
    	etXCardPassword.setWidth(136);
    	etXCardPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	// input comes from the on-screen number pad, not the soft keyboard
    	etXCardPassword.setInputType(InputType.TYPE_NULL);
    	etXCardPassword.setOnFocusChangeListener(focus1);
    	etXCardPassword.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// Id 31 marks the password pad; onDone stores both the shown text and the
				// SecureString it returns.
				showNumKeyBoardMsg(31,tvXCardPassword.getText().toString(),"",etXCardPassword.getText().toString());
			}
		});
    	
    	XCardPasswordlayout.addView(etXCardPassword);
    	
    	trXCardPassword.addView(tvXCardPassword, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	trXCardPassword.addView(XCardPasswordlayout, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	
    	detaillayout.setInmainlayout(trXCardPassword);
    }
    
    private void createCapCaptcha() {
    	TableRow trcapCaptcha = new TableRow(this);
    	
    	trcapCaptcha.setBackgroundResource(R.drawable.ticketinfo_list_bg);
    	trcapCaptcha.setGravity(Gravity.CENTER_VERTICAL);
    	trcapCaptcha.setPadding(0, 0, 0, 0);
    	
    	capCaptcha = new Captcha(this);
    	
    	// A missing, empty or "anyType{}" image closes the form; finish only schedules closing, so
    	// the rest of the setup still runs.
    	if(CaptchaImg != null) {
    		if(!CaptchaImg.equals("") && !CaptchaImg.equals("anyType{}"))
    			capCaptcha.setIvCode(CaptchaImg, 140, 50);
    		else
    			finish();
    	}
    	else
    		finish();
    	
    	// Four characters, matching the exact length that chkFormPart requires.
    	capCaptcha.setCodeMaxLength(4);
    	capCaptcha.setEtCodeHint( getString(R.string.plsinsertcode));
    	capCaptcha.setBtnRes(R.drawable.button);
    	capCaptcha.setBtnNew( getString(R.string.rebuildcode), 18, Color.WHITE);
		capCaptcha.etCode.setOnFocusChangeListener(focus2);
		capCaptcha.etCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Id 30 marks the captcha pad; the captcha image is passed so the pad can show it.
				showNumKeyBoardMsg(30,getString(R.string.code),CaptchaImg,capCaptcha.etCode.getText().toString());
			}
		});
		capCaptcha.btnNew.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Fetches a new captcha on a worker thread; with resultcode still 0, EventHandler
				// only swaps the image.
				callcaptchaReDraw();
			}
		});
    	
    	trcapCaptcha.addView(capCaptcha, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	
    	detaillayout.setInmainlayout(trcapCaptcha);
    }
    
    /**
     * Opens the pad only when focus comes from a press, so focus set by requestFocus after a
     * failed check does not pop the pad open.
     */
    private OnFocusChangeListener focus1 = new OnFocusChangeListener() {
		
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus)
				if(etXCardPassword.isPressed())
					showNumKeyBoardMsg(31,tvXCardPassword.getText().toString(),"",etXCardPassword.getText().toString());
		}
	};
	
	private OnFocusChangeListener focus2 = new OnFocusChangeListener() {
		
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus)
				if(capCaptcha.etCode.isPressed())
					showNumKeyBoardMsg(30,getString(R.string.code),CaptchaImg,capCaptcha.etCode.getText().toString());
		}
	};
	
    private void createCbx() {
    	TableLayout cbxlayout = new TableLayout(this);
    	TableRow trCbx = new TableRow(this);
    	TextView tvcbx= new TextView(this);
    	cbxOK = new CheckBox(this);
    	
    	cbxlayout.setBackgroundResource(R.drawable.ticketinfo_down_bg);
    	cbxlayout.setGravity(Gravity.CENTER_VERTICAL);
    	cbxlayout.setPadding(20, 0, 20, 10);
    	
    	tvcbx.setPadding(10, 0, 0, 0);
    	tvcbx.setText(getString(R.string.checkdataplz));
    	// A language value of "1" shrinks the label and checkbox text to 14 instead of 18.
    	if(getString(R.string.language).equals("1"))
    		tvcbx.setTextSize(14);
    	else
    		tvcbx.setTextSize(textsize);
    	tvcbx.setTextColor(Color.DKGRAY);
    	
    	cbxOK.setText(getString(R.string.iscorrect));
    	if(getString(R.string.language).equals("1"))
    		cbxOK.setTextSize(14);
    	else
    		cbxOK.setTextSize(18);
    	cbxOK.setTextColor(Color.DKGRAY);
    	
		cbxOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Without a card, dialog 36 is shown, and confirming it closes the form.
				if(XCardInfo.chkXCardExist(XPaymentForm.this)){
					// unchecking unlocks the inputs again; checking validates and locks them
					if(PositiveButton.getBtnisEnabled()){
						etXCardPassword.setEnabled(true);
						capCaptcha.etCode.setEnabled(true);
						capCaptcha.btnNew.setEnabled(true);
						PositiveButton.setBtnEnabled(false);
					}
					else{
						// When a check fails, chkFormPart unchecks the box itself, so the inputs
						// stay editable and the pay button stays off.
						if (chkFormPart()){
								etXCardPassword.setEnabled(false);
								capCaptcha.etCode.setEnabled(false);
								capCaptcha.btnNew.setEnabled(false);
								PositiveButton.setBtnEnabled(true);
						}

					}
				}
				else
					showMsg(36,"",getString(R.string.nox));
			}

		});
		
		trCbx.addView(tvcbx);
		trCbx.addView(cbxOK);

    	cbxlayout.addView(trCbx);
    	
    	detaillayout.setInmainlayout(cbxlayout);
    	
    	bodylayout.addView(detaillayout);
    }
    
    private void createDownBtn() {
    	TableRow trBtnRow = new TableRow(this);
    	PositiveButton = new CMPdownButton(this);
    	
    	trBtnRow.setBackgroundResource(R.drawable.btnbg);
    	trBtnRow.setGravity(Gravity.CENTER);
    	trBtnRow.setPadding(0, 0, 0, 0);
    	PositiveButton.setText(getString(R.string.paydone),textsize,Color.WHITE);
    	PositiveButton.setBtnEnabled(false);
    	PositiveButton.setImg(R.drawable.button);
    	PositiveButton.setBtnOnClickListener(new View.OnClickListener(){
    		public void onClick(View paramView){
    			// bConn guards against double taps: it is cleared here and set again by onDone,
    			// onCancel and onFinished.
    			if(bConn){
    				 bConn = false;
    				 mFinishPaymentTime = getFinishPaymentTime();    					 
    				 // The payment must finish within ten minutes of mCallPaymentTime; otherwise
    				 // dialog 36 shows the timeout and closing it ends the form.
    				 if(checkFinishTime(mCallPaymentTime, mFinishPaymentTime)) {
    					 if(XCardInfo.chkXCardExist(XPaymentForm.this)){
							// A new handler is created on the UI thread for each press;
							// updateTimer and goPay use this field.
							handler = new Handler(); 
							seconds = 10;
							showProgressBar(getString(R.string.volumeplz),"");
							// The first tick comes one second after the progress dialog (id 38)
							// opens.
							handler.postDelayed(updateTimer, 1000); 
					 }else{
							showMsg(36,"",getString(R.string.nox));						
						}
    				 }else{
                        showMsg(36, getString(R.string.timeouttitle), getString(R.string.timeout));
    				 }
    			}

 			}
    	});
		
		trBtnRow.addView(PositiveButton);
		bodylayout.addView(trBtnRow, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
    }

	private String getFinishPaymentTime() {
    	Calendar date_ = Calendar.getInstance();
    	return FieldRegular.formatDate(date_,6);  		
	}

	// payment must be finished within 10 minutes of the call time
	protected boolean checkFinishTime(String calldatetime, String finishdatetime) {
		// Adds ten minutes to the call time and passes only when the finish time is strictly
		// earlier, e.g. a 10:00:00 call passes at 10:09:59 but fails at 10:10:00; an unparseable
		// finish time gives false.
		boolean bsMessageCheck = false;
		Calendar callDateTime = FieldRegular.StrDtToCalendar(calldatetime);
		Calendar finishDateTime = FieldRegular.StrDtToCalendar(finishdatetime);
		callDateTime.add(Calendar.MINUTE, 10);
		if(finishDateTime != null){
			if(finishDateTime.before(callDateTime))
				bsMessageCheck = true;
			else
				bsMessageCheck = false;
		}
		return bsMessageCheck;
	}
	
	private boolean chkFormPart(){
    	boolean check = true;
		
		// pinCode is rebuilt only when the pad has produced a SecureString; otherwise the previous
		// value, initially empty, is used.
		if(secureString!=null){
			pinCode="";
			for(int i=0;i<secureString.size();i++)
				pinCode+=secureString.getCharAt(i);
		}
		
        // Checks run in order: password present, password length 6 to 12, card PIN, captcha
        // present, captcha exactly 4 characters; the first failure unchecks the box, clears and
        // focuses that field, and shows its message.
        if(etXCardPassword.getText().toString().equals(""))
		{
			check=false;
			cbxOK.setChecked(false);
			showMsg(0,getString(R.string.passerrtitle), getString(R.string.nopass));
	       	etXCardPassword.setText("");
	       	etXCardPassword.requestFocus();
		}
		else if(etXCardPassword.getText().toString().length()<6 || etXCardPassword.getText().toString().length()>12)
		{
			check=false;
			cbxOK.setChecked(false);
			showMsg(0,getString(R.string.passerrtitle), getString(R.string.passlength));
	       	etXCardPassword.setText("");
	       	etXCardPassword.requestFocus();
		}
		else{
			// The PIN is verified on the card only after the format checks pass; the card's last
			// error code picks the message in showErrCode.
			if(!xData.VerifyPin(pinCode)){
				String errCode = xData.getLastErrorCode();
				check=false;
				cbxOK.setChecked(false);
	       		etXCardPassword.setText("");
	       		etXCardPassword.requestFocus();
				showErrCode(errCode);
			}
			else if(capCaptcha.etCode.getText().toString().equals(""))
       		{
				check=false;
				cbxOK.setChecked(false);
       			showMsg(0,getString(R.string.captchavalueerrtitle), getString(R.string.captchano));
    	       	capCaptcha.etCode.setText("");
    	       	capCaptcha.etCode.requestFocus();
       		}
       		else if(capCaptcha.etCode.getText().toString().length()!=4)
       		{
				check=false;
				cbxOK.setChecked(false);
   	   			showMsg(0,getString(R.string.captchavalueerrtitle), getString(R.string.captchalength));
   		       	capCaptcha.etCode.setText("");
   		       	capCaptcha.etCode.requestFocus();
			}
		}
		
		return check;
	}
	
	/**
	 * Runs the same checks as chkFormPart and also disables the pay button on each failure; it
	 * reads secureString without a null check, so a password must already have come from the pad.
	 */
	public boolean chkFormAll(){
    	boolean check = true;
    	pinCode="";
    	for(int i=0;i<secureString.size();i++)
    		pinCode+=secureString.getCharAt(i);
    	
    	if(etXCardPassword.getText().toString().equals(""))
    	{
			check=false;
			cbxOK.setChecked(false);
			PositiveButton.setBtnEnabled(false);
    		showMsg(0,getString(R.string.passerrtitle), getString(R.string.nopass));
    		etXCardPassword.setText("");
    		etXCardPassword.requestFocus();
    	}
    	else if(etXCardPassword.getText().toString().length()<6 || etXCardPassword.getText().toString().length()>12)
    	{
			check=false;
			cbxOK.setChecked(false);
			PositiveButton.setBtnEnabled(false);
    		showMsg(0,getString(R.string.passerrtitle), getString(R.string.passlength));
    		etXCardPassword.setText("");
    		etXCardPassword.requestFocus();
    	}
		else{
			if(!xData.VerifyPin(pinCode)){
				String errCode = xData.getLastErrorCode();
				check=false;
				cbxOK.setChecked(false);
				PositiveButton.setBtnEnabled(false);
	       		etXCardPassword.setText("");
	       		etXCardPassword.requestFocus();
				showErrCode(errCode);
			}
			else if(capCaptcha.etCode.getText().toString().equals(""))
       		{
				check=false;
				cbxOK.setChecked(false);
				PositiveButton.setBtnEnabled(false);
       			showMsg(0,getString(R.string.captchavalueerrtitle), getString(R.string.captchano));
    	       	capCaptcha.etCode.setText("");
    	       	capCaptcha.etCode.requestFocus();
       		}
       		else if(capCaptcha.etCode.getText().toString().length()!=4)
       		{
				check=false;
				cbxOK.setChecked(false);
				PositiveButton.setBtnEnabled(false);
   	   			showMsg(0,getString(R.string.captchavalueerrtitle), getString(R.string.captchalength));
   		       	capCaptcha.etCode.setText("");
   		       	capCaptcha.etCode.requestFocus();
			}
		}
		
		return check;
	}
	
	
	/**
	 * Sends the service's values for order, amount, sequences and pay time to the success form;
	 * xtype comes from payparam.
	 */
	private void goXPayResult(PayResult paramPayResult){
		Intent intent = new Intent();
		intent.setClass(this, XPayResultForm.class);
		Bundle bd = new Bundle();

		bd.putString("orderid", ""+paramPayResult.orderID);
        bd.putString("price", ""+paramPayResult.payAmount);
        bd.putInt("xtype", payparam.getXType()); 
        bd.putString("transSeq", paramPayResult.transSeq);
        bd.putString("bankTransSeq", paramPayResult.bankTransSeq);
        bd.putString("payDateTime", paramPayResult.payDateTime);
	    intent.putExtras(bd);
	  
	    startActivityForResult(intent, iReturn);
	}
	
    /**
     * The error form gets the order number and amount from this form's own fields, because a
     * failed result may not carry them.
     */
    private void goXPayErrResult(PayResult paramPayResult){
		Intent intent = new Intent();
		intent.setClass(this, XPayErrResultForm.class);
		Bundle bd = new Bundle();

		bd.putString("orderid", ""+payparam.getOrderNo());
        bd.putString("price", ""+OrderAmount);
        bd.putString("xpaytype", xpaytype);
        bd.putInt("xtype", payparam.getXType());
        
        // Missing bank codes are sent as empty strings, so the error form always receives both
        // keys.
        if (paramPayResult!=null)
        {
        	bd.putInt("errCode", paramPayResult.result.getCode());
        	bd.putString("errMessage", paramPayResult.result.getMessage());
        	if(paramPayResult.bankResultCode!=null){
        		bd.putString("bankResultCode", paramPayResult.bankResultCode);
            	bd.putString("bankResultMessage", paramPayResult.bankResultMessaage);
        	}
        	else{
        		bd.putString("bankResultCode", "");
            	bd.putString("bankResultMessage", "");
        	}
        }
        else
        {
        	// A null result is reported as code 1002 with the socket-timeout text, the same pair
        	// used for timeouts elsewhere.
        	bd.putInt("errCode", 1002);
            bd.putString("errMessage", getString(R.string.sockettimeout));
            bd.putString("bankResultCode", "");
        	bd.putString("bankResultMessage", "");
        }
        
	    intent.putExtras(bd);
	    // payparam is passed on so the error form can start a new attempt with the same order
	    // data.
	    intent.putExtra("payparam", payparam);
	    startActivityForResult(intent, iReturn);
	}
    
	public void goPay(){
		// Stops the countdown so the timeout dialog cannot appear while the payment is running.
		handler.removeCallbacks(updateTimer);
		PayResultParam param = new PayResultParam(this.IMEI);
		Pay = new SimpleTask();
		// The task calls back into this form: onRun does the network and card work, and onFinished
		// handles its result.
		Pay.setTaskRunner(this);
		Pay.runTask(this,TaskIdInfo.Pay,getString(R.string.paying),param);
	}
	
	// counts down the confirmation dialog and gives up once it reaches zero
    private Runnable updateTimer = new Runnable(){  
       public void run(){  
           CMPprogressBarDialog.setSeconds(""+seconds);
           // The next tick is posted before the check, which is why the removeCallbacks below is
           // needed to stop it; with seconds at 10 the dialog shows 10 down to 0 and gives up on
           // the following tick.
           handler.postDelayed(this, 1000);
           seconds--;
           if (seconds < 0 ){  
              handler.removeCallbacks(updateTimer);  
              CMPprogressBarDialog.setDismiss();
              showMsg(60, getString(R.string.dotimeouttitle),getString(R.string.dotimeout));
           }  
       }  
    };  
    
    /**
     * Returns a status string instead of throwing: "true" after storing the new captcha id and
     * image, "SocketTimeout" or "false" on failure; CaptchaThread sends it to EventHandler.
     */
    private String getCaptcha(){
    	String status = "";
		try{
			CommonServicestub = new CommonServiceSoapStub(CommonServicePath, true, 60000);
			
			resCap = CommonServicestub.reqCaptcha(websessionId);
				CaptchaID = resCap.getCaptchaID();
				CaptchaImg = resCap.getCaptchaImg();
				status = "true";
		}
		catch(Exception ex){
			if(ex.toString().equals("java.net.SocketTimeoutException"))
				status = "SocketTimeout";
			else
				status = "false";
		}
		
		return status;
    }
    
	/**
	 * Must run before Pay: it creates PaymentServicestub and sets reqpayresult, and getTac and
	 * setPsrinfo read the transaction number, terminal and inbound account from that result.
	 */
	private ReqPayResult reqPay(){
		try{
			PaymentServicestub = new PaymentServiceSoapStub(PaymentServicePath,true,60000);
			
			// The MAC data comes from mcoperation on an empty input and is stored in requestinfo,
			// which setPsrinfo reuses for the transfer.
			requestinfo.setMacData(mcoperation.useMacKeyEncryptData(""));

			requestinfo.setVendorID(VendorID);
			reqpayrequestinfo.setOutAccountBankID(xData.getBankID());
			reqpayrequestinfo.setTerminalCardID("00");
	        reqpayrequestinfo.setRequestInfo(requestinfo);
	        reqpayresult = PaymentServicestub.reqPay(websessionId, reqpayrequestinfo);
		}
		catch(Exception ex){
			int resultCode = 1001;
       	    String resultMessage = getString(R.string.payreqerr);
            	
       	    if(ex.toString().equals("java.net.SocketTimeoutException")){
       	    	resultCode = 1002;
                resultMessage = getString(R.string.sockettimeout);
       	    }
       	    
       	    // Failures become a ReqPayResult with code 1001, or 1002 on a socket timeout, so onRun
       	    // can read getResult without a null check.
       	    reqpayresult = new ReqPayResult();
   			reqpayresult.setResult(new PaymentResult(resultCode,resultMessage));
       	    return reqpayresult;
		}
		
		return reqpayresult;
	}
	
	/**
	 * Returns the TAC when bTac ends true; on any failure it sets bTac false and returns a message
	 * (or the card's transaction number) instead.
	 */
	private String getTac(String pin) throws Exception 
	{         	       
		String mTac = "";
		boolean bWS = true;
		String outBankID = xData.getBankID();
		byte[] pabyVector = new byte[32];
		SecureString secXac = new SecureString();
		// Firmware 107 and above gets the XAC value from the mode-operation service; older
		// firmware uses a fixed value further down.
		int iFirmwareVer = xData.QueryFirmwareVer();
		XModeResult wsResult = null;
		// newer firmware needs the XAC value from the web service
		if (iFirmwareVer >= 107)
		{					
			try
			{
				final int Keyid = xData.getModeKeyID();
				for(int i=0; i<32; i++) 
					pabyVector[i] = (byte)0x00;
				// The card's mode vector is Base64-encoded so it can be sent with the key id and
				// the outbound bank id.
				final String xVector = MidavanBase64.encode(xData.getModeVector());			
		        IXModeOperationServiceStub XModeOperationServicestub = new IXModeOperationServiceStub(XModeOperationServicePath, true, 60000);
				try
				{
					wsResult = XModeOperationServicestub.requestXAC_N(Keyid, outBankID, xVector);					
					if(wsResult == null)
					{
						bTac = false;
						mTac = getString(R.string.tacweberr);
						return mTac;						
					}
					if(wsResult.getXacValue() == null)
					{
						bTac = false;
						mTac = getString(R.string.tacweberr);
						return mTac; 							
					}		
					bTac = true;
				}
				catch (Exception ex) 
				{
					bTac = false;					
					// the service call failed: put the card back into mode 0
					EcomTunnel oMidavan = new EcomTunnel();
					String white_list[] = { "/mnt",
							"/sdcard",
							"/sdcard-ext",
							"/Removable",
							"/storage" };										
					oMidavan.ECOMInit(white_list,"");								               
		            Vector<String> listDev = oMidavan.ECOMFISCShowDevs();        	        	        	  
		    		// Uses the first device that the tunnel lists, enters mode 0 on it, then
		    		// disconnects and releases the tunnel before returning the error text.
		    		String devname = listDev.get(0);
		    		int SDConnectObj = oMidavan.ECOMFISCConnectDev(devname);
		    		oMidavan.ECOMEnterMode(0, null);
		          	oMidavan.ECOMFISCDisconnectDev(SDConnectObj);		          								
		          	oMidavan.ECOMFinal();					    		    	    		     		    
		    		mTac = getString(R.string.tacweberr);
					return mTac;						
		        }
			}
			catch(Exception ex) 
			{
				bTac = false;
				mTac = getString(R.string.tacerr);
				return mTac;			                	
            }			
		}
		
		if (!bWS) return mTac;
    	
		try{
			// The same firmware limit decides the XAC source: the fixed string for older cards, or
			// the decoded service value for newer ones.
			if (iFirmwareVer < 107) 
				secXac = SDSCOperationImpl.processSecureString("PPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP");
			else
				secXac = MidavanBase64.generateSecureString(MidavanBase64.decode(wsResult.getXacValue()));
			
			try{			
	        	// The card signs the transfer with the values from reqPay, the order amount,
	        	// pinCode and the XAC; on success its transaction number is kept in xCardTransNo
	        	// for setPsrinfo.
	        	TACInfo tac = xData.TransAccountWTAC(reqpayresult.getTransNo(),
	        			OrderAmount,
	        			reqpayresult.getTerminalID(),
	        			reqpayresult.getTerminalChkNum(),
	        			reqpayresult.getTacTime(),
	        			reqpayresult.getInAccountBankID(), 
	        			reqpayresult.getInAccountNo(), pinCode,secXac);
            	
	        	if (!tac.isSuccessed()){
	        		bTac = false;
	        		mTac = tac.getTransNo();
	        		return mTac;	
				}
	        	else {
	        		mTac =  tac.getTac();
	        		xCardTransNo = tac.getTransNo();
	        	}
			}
			catch(Exception ex){
				bTac = false;
	        	mTac = getString(R.string.tacerr);
	        	return mTac;	
			}
        }
        catch(Exception ex){
        	bTac = false;
        	mTac = getString(R.string.tacerr);
        	return mTac;
        }
		
		return mTac;
	}
	
	/**
	 * Always returns a PayResult: codes 1001 or 1002 for card or network failures, or the transfer
	 * service's result through setPayResult.
	 */
	private PayResult Pay(){
		String mTac = "";
		
		// the shared result holder may not exist yet when an error has to be reported
		if (payresult == null)
			payresult = new PayResult();
		
        try{
        	// getTac uses pinCode as it was last rebuilt by chkFormPart.
        	mTac = getTac(pinCode);
        }
        catch(Exception ex){
            bTac = false;
           	int resultCode = 1001;
           	String resultMessage = getString(R.string.paytranserr);
           	
           	if(ex.toString().equals("java.net.SocketTimeoutException")){
                resultCode = 1002;
                resultMessage = getString(R.string.sockettimeout);
            }
           	    
            payresult.result = new PaymentResult(resultCode,resultMessage);
    	    return payresult;
        }

    	// When bTac is false the string returned by getTac is not used and a generic 1001 result
    	// is returned.
    	if(bTac){
    		setPsrinfo(mTac, xCardTransNo);
 		
    		try{
	    		// Reuses the stub created in reqPay, so the transfer depends on reqPay having run
	    		// in the same task.
	    		transferserviceresult = PaymentServicestub.newPaymentTransfer(websessionId, psrinfo);
	    	}
	    	catch(Exception ex){
	    		int resultCode = 1001;
	           	String resultMessage = getString(R.string.paytranserr);
	           	
	           	if(ex.toString().equals("java.net.SocketTimeoutException")){
	                resultCode = 1002;
	                resultMessage = getString(R.string.sockettimeout);
	            }
	           	    
	            payresult.result = new PaymentResult(resultCode,resultMessage);
    		    return payresult;
	    	}
	    	
	    	return setPayResult(transferserviceresult);
    	}
    	else{
    		int resultCode = 1001;
	       	String resultMessage = getString(R.string.paytranserr);
	       	    
	        payresult.result = new PaymentResult(resultCode,resultMessage);
    	    return payresult;
    	}
	}
	
	/**
	 * A null service result leaves the existing payresult unchanged; otherwise a new object is
	 * filled, and missing bank code or message become empty strings.
	 */
	public PayResult setPayResult(NewTransferServiceResult transferServiceResult){
		
		if(transferServiceResult!=null){
			payresult = new PayResult();
			
			payresult.result = new PaymentResult(transferServiceResult.getResult().getCode(),transferServiceResult.getResult().getMessage());
			payresult.vendorID = transferServiceResult.getVendorID();
			payresult.orderID = transferServiceResult.getOrderID();
			payresult.payAmount = transferServiceResult.getTransAmount();
			// The order time is taken from this form, not from the service result.
			payresult.orderDateTime = OrderDateTime;
			payresult.payDateTime = transferServiceResult.getBankProcTime();
			payresult.transFee = transferServiceResult.getTransFee();
	     	payresult.transSeq = transferServiceResult.getTransSeq();
	     	payresult.bankTransSeq = transferServiceResult.getBankTransSeq();
	     	payresult.JsonStr = transferServiceResult.getReturnJsonStr();
	     	payresult.bankProcTime = transferServiceResult.getBankProcTime();
	     	if(transferServiceResult.getBankResultCode()==null)
	     		payresult.bankResultCode = "";
	     	else
	     		payresult.bankResultCode = transferServiceResult.getBankResultCode();
	     	if(transferServiceResult.getBankResultMessaage()==null)
	     		payresult.bankResultMessaage = "";
	     	else
	     		payresult.bankResultMessaage = transferServiceResult.getBankResultMessaage();
		}

     	return payresult;
	}
	
	public void setPsrinfo(String mTac, String cmCardSeq){
		
    	OrderItem[] orderItems = null; 
    	// Builds one item per product; ProductsCount must not exceed the lengths of ProductsId,
    	// ProductsType and TransAmount, e.g. a count of 2 uses indexes 0 and 1.
    	orderItems = new OrderItem[ProductsCount];
    	for(int i=0;i<orderItems.length;i++){
    		orderItems[i] = new OrderItem();
    		orderItems[i].setItemID(ProductsId[i]);
    		orderItems[i].setItemCount(1);
    		orderItems[i].setItemName(getCtype(ProductsType[i]));
    		orderItems[i].setItemPrice(TransAmount[i]);
    	} 
		
		// XType 0 is sent as card type "D", any other value as "C".
		if (payparam.getXType() == 0) psrinfo.setCardType("D");
		else psrinfo.setCardType("C");
		// The captcha id fetched earlier and the text now in the field go together, so the service
		// checks them as a pair.
		verCap.setCaptchaID(CaptchaID);
    	verCap.setCaptchaInputValue(capCaptcha.getEtCodeText());
    	// Uses the same index as the shown pay type, but takes the id from xcardtypeid.
    	psrinfo.setCreditCardType(typesid[payparam.getCreditCardType()]);
    	psrinfo.setDeviceID(IMEI);
    	psrinfo.setDeviceType("A");
    	psrinfo.setRequestInfo(requestinfo);
    	psrinfo.setTransactionID(transID);
    	psrinfo.setOrderID(OrderID);
    	psrinfo.setOrderItems(orderItems);
    	psrinfo.setOrderDateTime(OrderDateTime);
    	psrinfo.setCmCardID(xData.getCardSerialNo());
    	psrinfo.setCaptchaVerifyInfo(verCap);
    	psrinfo.setOutAccountBankID(xData.getBankID());
    	psrinfo.setInAccountBankID(reqpayresult.getInAccountBankID());
    	psrinfo.setOutAccountNo(xData.getAccount());
    	psrinfo.setInAccountNo(reqpayresult.getInAccountNo());
    	psrinfo.setTransAmount(OrderAmount);
    	psrinfo.setTransTypeID(reqpayresult.getTransNo());
    	psrinfo.setTransferMemo("付費轉帳");
    	psrinfo.setTAC(mTac);
    	psrinfo.setCardMemo(xData.getCardMemo());	
    	psrinfo.setCardTransSno(cmCardSeq);	
    	psrinfo.setTransdate(transDate);
    	psrinfo.setTranstime(transTime);
    	psrinfo.setPnrversion(Pnrversion);
    	psrinfo.setTotalprice(OrderAmount+"");
        // The hash comes from ThsrServiceClient.genHash applied to the device id passed in by the
        // caller.
        psrinfo.setDecipherText(ThsrServiceClient.genHash(this.IMEI));   
	}
	
	/**
	 * Maps a product type code to its display text: F and R share the first text, H and E have
	 * their own, and any other code gets the last.
	 */
	private String getCtype(String Etype){
    	String type = "";
    	if(Etype.equals("F") || Etype.equals("R"))
    		type = getString(R.string.profile0);
    	else if(Etype.equals("H"))
    		type = getString(R.string.profile1);
    	else if(Etype.equals("E"))
    		type = getString(R.string.profile3);
    	else
    		type = getString(R.string.profile7);
    	
    	return type;	
	}

	/**
	 * Returns true only when the session service answers 9000; any exception gives false, and
	 * callers ignore the result.
	 */
	private boolean endSession(){
		boolean bTP = false;
        try{
        	ISessionServicestub = new ISessionServiceStub(ISessionServicePath,true,60000);
        	websessionId = new tw.com.norneria.PaymentService.SessionID();
        	com.ecom.ws.session.SessionID sessionId = new com.ecom.ws.session.SessionID();
        	sessionId.setId(SessionId);

            Result sesionresult = ISessionServicestub.endSession(sessionId);
            
            if (sesionresult.getCode() == 9000) bTP =true;
        }
        catch(Exception ex){
        	bTP =false;
        }
        
        return bTP;
	}
	
	/**
	 * Gives other classes the shared static result, which may still be null before a payment
	 * attempt.
	 */
	public static PayResult getPayResult(){
		return payresult;
	}
	
	/**
	 * Two card error codes have their own messages; every other code asks for the password again.
	 */
	private void showErrCode(String errCode){
		if (errCode.equals("6608")){
			showMsg(0, getString(R.string.transerrs), getString(R.string.xpasser));
		} else if(errCode.equals("6620")){
			showMsg(0, getString(R.string.transerrs), getString(R.string.xlock));
		} else{
			showMsg(0, getString(R.string.passerrtitle),
					getString(R.string.passagain));
		}
	}
	
    private void showProgressBar(String title,String msg) {
    	// Id 38 ties the confirmation dialog to goPay in onDone and to stopping the timer in
    	// onCancel.
    	new ShowProgressDialog(this, this, 38, null, null, iDisplayWidth-20, title, msg,
				getString(R.string.cancel));
	}
    
    
    private void showMsg(int id,String title,String msg) {
    	new ShowXMsgDialog(this, this, id, null, null, iDisplayWidth-20, title, msg,
				getString(R.string.done));
	}
    
    private void showNumKeyBoardMsg(int id, String title, String captchaImg,String msg) {
    	new ShowNumKeyBoardDialog(this, this, id, null, null, iDisplayWidth, title,captchaImg,msg,
				getString(R.string.cancel),getString(R.string.ok));
	}
    
	/**
	 * Any confirmed dialog resets bConn, and the id picks the action: 31 stores the password, 30
	 * the captcha, 36 and 5 close the form, 37 redraws the captcha after rejection, 38 starts the
	 * payment.
	 */
	public void onDone(int id, Object param1, Object param2) {
    	   bConn = true;
	           if(id == 31){
	              etXCardPassword.setText(CMPNumKeyBoardDialog.getCode());	
	              // The SecureString holds the PIN that chkFormPart turns into pinCode.
	              this.secureString = CMPNumKeyBoardDialog.getSecureString();
	           }
	           else if(id == 30){
	              capCaptcha.setEtCodeText(CMPNumKeyBoardDialog.getCode().toString());	
	           }	
	           else if(id == 36 || id == 5){
	               finish();
	           }
	           else if(id == 37){
	        	   resultcode = 20005;
	        	   callcaptchaReDraw();
	           }
	           else if(id == 38){
	        	   goPay();
	           }
	}
	
	/**
	 * The modal progress dialog stays until EventHandler dismisses it, which happens on both the
	 * success and the failure path.
	 */
	private void callcaptchaReDraw() {
		progressDialog = ProgressDialog.show(XPaymentForm.this, null,
				getString(R.string.rebuilding), true);
		// Bound to the calling thread's looper, here the UI thread, so handleMessage can touch
		// views.
		eventhandler = new EventHandler(Looper.myLooper());
		captchaThread = new CaptchaThread();
		captchaThread.start();
	}
	
	public class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Any status other than "true" dismisses the dialog and shows dialog 5, which closes the
		 * form when confirmed.
		 */
		public void handleMessage(Message msg) {
			String status = (String) msg.obj;
			if (status.equals("true")) {
				progressDialog.dismiss();
				// after a rejected captcha the whole form is reopened with the new one
				if(resultcode == 20005){
					payparam.setCaptchaID(resCap.getCaptchaID());
					payparam.setCaptchaImg(resCap.getCaptchaImg());
					Intent intent = new Intent();
					intent.setClass(XPaymentForm.this, XPaymentForm.class);
					intent.putExtra("payparam", payparam);
				    // Started for result, so the new form's outcome returns through
				    // onActivityResult, which finishes this one.
				    startActivityForResult(intent, iReturn);
				}
				else{
					if (CaptchaImg != null) {
						if (!CaptchaImg.equals("")
								&& !CaptchaImg.equals("anyType{}"))
							capCaptcha.setIvCode(CaptchaImg, 140, 50);
						else
							finish();
					} else
						finish();
					
					// The old input no longer matches the new image, so it is cleared.
					capCaptcha.setEtCodeText("");
					capCaptcha.setEtCodeFocus();
				}
			} else {
				progressDialog.dismiss();
				showMsg(5, getString(R.string.transerr),getString(R.string.sockettimeout));
			}
		}
	}

	/**
	 * Keeps the captcha request off the UI thread and always posts a status string, even when
	 * getCaptcha throws.
	 */
	class CaptchaThread extends Thread {
		String obj = "";

		public void run() {
			try {
				obj = getCaptcha();
			} catch (Exception e) {
				if (e.toString().equals("java.net.SocketTimeoutException"))
					obj = "SocketTimeout";
				else
					obj = "false";
			}
			// The status travels in msg.obj, the only part EventHandler reads.
			Message m = eventhandler.obtainMessage(1, 1, 1, obj);
			eventhandler.sendMessage(m);
		}
	}

	public void onCancel(int id) {
	    // Cancelling the progress dialog stops the countdown so no timeout message follows.
	    bConn = true;
	       if(id == 38)
	       {		    
	          handler.removeCallbacks(updateTimer);
	       }
	}
		
	public void onRun(String paramString) {
		
	}

	/**
	 * Returns a PayResult when reqPay succeeds and a ReqPayResult when it fails; setReqPay tells
	 * onFinished which type to expect.
	 */
	public Object onRun(int id, Object param) {
		Object obj = null;
		
		if(id == TaskIdInfo.Pay){
	        PayResultParam payparam = (PayResultParam) param;
	        ReqPayResult reqpayresult = reqPay();

	        if(reqpayresult.getResult().getCode()==9000){
	        	payparam.setReqPay(true);
	           	PayResult payresult = Pay();
	           	obj = payresult;
	           	// Code 20005 leaves the session open, because the captcha retry reopens the form
	           	// with the same session.
	           	if (payresult.result.getCode()!=20005)
	           		endSession();
	        }else{
	        	obj = reqpayresult;
	        }   		    			
		}
		
		return obj;
	}

	/**
	 * Reads the task result back with the type that isReqPay reports, then sends 9000 to the
	 * success path, 20005 to a captcha retry and anything else to the error form.
	 */
	public void onFinished(int id, Object param) {
		bConn = true;
		if(id==TaskIdInfo.Pay){
			PayResultParam payparam = (PayResultParam) param;
			
			if(payparam.isReqPay()){
				PayResult payresult = (PayResult) Pay.getResult();
				
				if(payresult!=null){
					if (payresult.result.getCode()==9000)
			           goCheckPayment(payresult);
					else if (payresult.result.getCode()==20005){
						showMsg(37, getString(R.string.captchavalueerrtitle), getString(R.string.captchaagain));
					}
					else{
						goXPayErrResult(payresult);
					}
				}
				else{
			        // A null result reaches goXPayErrResult, which reports it as 1002.
			        goXPayErrResult(payresult);
				}	
				
			}else{
				ReqPayResult results = (ReqPayResult) Pay.getResult();
				// A failed reqPay is turned into a PayResult so the error form gets the same
				// fields either way.
				PayResult payresults = new PayResult();
				payresults.result = new PaymentResult(results.getResult().getCode(),results.getResult().getMessage());
				
				goXPayErrResult(payresults);
			}
    	}
		
	}
	
	
	private void notGoCheckPayment(){
		finish();
	}
	
	/**
	 * Ends the form with RESULT_OK and the payment details; the caller reads the "paystatus" value
	 * "Pay" and the JSON string from the service.
	 */
	private void goCheckPayment(PayResult paramPayResult){
		Intent intent = new Intent();
		Bundle bd = new Bundle();

		bd.putString("paystatus", "Pay");
		bd.putString("xpaytype", xpaytype);
		bd.putString("orderid", ""+paramPayResult.orderID);
        bd.putString("price", ""+paramPayResult.payAmount);
        bd.putInt("xtype", payparam.getXType()); 
        bd.putString("transSeq", paramPayResult.transSeq);
        bd.putString("bankTransSeq", paramPayResult.bankTransSeq);
        bd.putString("payDateTime", paramPayResult.payDateTime);

        bd.putString("JsonStr", paramPayResult.JsonStr);
 
		intent.putExtras(bd);
	    setResult(RESULT_OK, intent);
		finish();
	}

    /**
     * Passes an OK result from a child form up to this form's caller, replacing xpaytype with this
     * form's value; this form closes whatever the child returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			Intent intent = new Intent();
			Bundle bd = new Bundle();

			// With RESULT_OK the child's data and extras must be present, since they are read
			// without checks.
			bd.putString("paystatus", data.getExtras().getString("paystatus"));
			bd.putString("xpaytype", xpaytype);
			bd.putString("orderid", data.getExtras().getString("orderid"));
			bd.putString("price", data.getExtras().getString("price"));
			bd.putInt("xtype",data.getExtras().getInt("xtype"));
			bd.putString("transSeq", data.getExtras().getString("transSeq"));
			bd.putString("bankTransSeq", data.getExtras().getString("bankTransSeq"));
			bd.putString("payDateTime", data.getExtras().getString("payDateTime"));
			bd.putString("JsonStr", data.getExtras().getString("JsonStr"));

			intent.putExtras(bd);
	    	setResult(RESULT_OK, intent);
		}
		finish();
	}
}
