/*
 * Shows a card-payment dialog, sends the card data to a gateway, runs the issuer's verification
 * page in a WebView, and reports the gateway's return code to a listener. Work flows through three
 * chained steps. `clickPay` posts the order and card data, and on result "00" `pay3D` posts the
 * challenge fields to the returned ACS URL and renders the reply. When the WebView reaches the
 * TermUrl, the page HTML is pulled out through a JavaScript prompt and its PaRes and MD values go
 * to `onLoadTermUrl`. Network calls run on plain threads and post results back through
 * `mMainHandler`. The shared `mTermStarted` flag and `mPayResponse` map link the steps, and every
 * path ends in `dismiss`.
 */
package com.syrorex.android.thsr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * One instance owns one dialog and its views; the host must construct it on a thread with a
 * Looper, since results are posted back to that thread and touch views.
 */
public class ThsrPay {
	
	/**
	 * Endpoint for the first request, which carries order fields and card data; its form-encoded
	 * reply decides whether the verification step runs.
	 */
	private static final String VerifyReq_URL = "https://irs.payment.example/gateway/VerifyreqAPP";
	/**
	 * Endpoint for the final request, which carries the PaRes and MD taken from the TermUrl page;
	 * its reply supplies the `retCode` passed to `dismiss`.
	 */
	private static final String VerifyPaRes_URL = "https://irs.payment.example/gateway/VerifyParesAPP";

	private static final String TAG = "ThsrPay";

	/**
	 * Message text that marks the injected `prompt` call, so `onJsPrompt` can tell it from prompts
	 * raised by the loaded page.
	 */
	private static final String HTMLOUT_PROMPT = "HTMLOUT";

	/**
	 * Maps each `ThsrPayRes` entry to a resource id, so the host app supplies every layout, view
	 * id, string, array and style; the constructor resolves them all at once.
	 */
	public static interface ResIdProvider {
		int getResId(ThsrPayRes res);
	}

	/**
	 * Called from `dismiss` only when a non-null code is passed, so closing through the public
	 * `dismiss()` does not fire it.
	 */
	public static interface OnReturnListener {
		public void onReturn(ThsrPay thsrPay, String retCode);
	}

	/**
	 * Lists every resource the dialog looks up through `ResIdProvider`; the prefix of each entry's
	 * name shows the kind of resource it must resolve to.
	 */
	public static enum ThsrPayRes {
		array_months, 
		id_buttonClose, 
		id_buttonPay, 
		id_editTextCredit1, 
		id_editTextCredit2,
		id_editTextCredit3, 
		id_editTextCredit4, 
		id_panelMain, 
		id_panelWeb,
		id_spinnerMonth, 
		id_spinnerYear, 
		id_textViewReservation, 
		id_textViewTotalAmount,
		id_webView3D, 
		layout_date_spinner, 
		layout_thsr_dialog, 
		string_credit_length_error,
		string_credit_prefix_error, 
		string_thsr_params_error, 
		string_waiting, 
		style_ThsrDialog
	}

	/**
	 * Tracks the verification pages and takes over once a page start matches the TermUrl from
	 * `mPayResponse`.
	 */
	class WebViewClient2 extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Every page start shows a cancelable spinner; a TermUrl match then switches it to
			// non-cancelable.
			showProgressDialog(true);
			String termUrl = mPayResponse.get("TermUrl");
			// The match is a case-insensitive substring test, so a URL carrying extra query text
			// still matches, and `mTermStarted` makes it fire at most once.
			if (!mTermStarted && termUrl != null && url.toLowerCase().contains(termUrl.toLowerCase())) {
				mTermStarted = true;
				showProgressDialog();
				// Sends the page body to `onJsPrompt` as the prompt's default value, wrapped in a
				// head tag, so the Java side can read form fields the WebView has not exposed.
				view.loadUrl("javascript:prompt('" + HTMLOUT_PROMPT + "','<head>'+document.body.innerHTML+'</head>');");
			}
			// After the TermUrl is hit, the superclass page-start handling is skipped.
			if (!mTermStarted)
				super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.v(TAG, "onReceivedError " + description);
			dismiss("04");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Once the TermUrl handling has begun, the spinner stays up until `dismiss` closes it.
			if (!mTermStarted)
				mProgressDialog.dismiss();
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Cancelling refuses the page, and the flow ends with code "04" just as it does for
			// load errors.
			handler.cancel();
			dismiss("04");
		}

	}

	/**
	 * Apache-client socket factory whose socket creation is handed to a TLS `SSLContext`.
	 */
	static class MySSLSocketFactory extends SSLSocketFactory {
		private final SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Platform default trust managers verify the server certificate chain
			sslContext.init(null, null,
					new SecureRandom());
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Both socket-creation paths take their sockets from `sslContext`, so the keystore
			// given to the superclass is not used by these overrides.
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public boolean isSecure(Socket sock) throws IllegalArgumentException {
			return true;
		}
	}

	/**
	 * Order data supplied by the caller; `checkValid` fixes the length or exact value of most
	 * fields before any of them is sent.
	 */
	public static class ThsrParams {
		public String afcsD;
		public String afcsT;
		public String currency;
		public String deposiFlag;
		public String dtranID;
		public String language;
		public String orderDesc;
		public String queryFlag;
		public String reservationID;
		public String storeID;
		public String totalAmount;
		public String transType;

	}

	/**
	 * Used both as the connect timeout and as the socket read timeout, after conversion to
	 * milliseconds.
	 */
	private static final int TIMEOUT_SECONDS = 90;
	private final Dialog mDialog;
	private final TextView mTextReservation;
	private final TextView mTextTotalAmount;
	private final EditText mEditCredit1;
	private final EditText mEditCredit2;
	private final EditText mEditCredit3;
	private final EditText mEditCredit4;
	private final Spinner mSpinnerMonth;
	private final Spinner mSpinnerYear;
	private final WebView mWebView;
	private final ViewGroup mMainPanel;
	private final ViewGroup mWebPanel;
	private final Handler mMainHandler;
	private final ProgressDialog mProgressDialog;
	/**
	 * Name/value map parsed from the first gateway reply; `pay3D` and `WebViewClient2` read PaReq,
	 * MD, ACSURL and TermUrl from it.
	 */
	private Map<String, String> mPayResponse;
	/**
	 * Set true when the TermUrl is reached or when `dismiss` runs; while it is true, page
	 * callbacks leave the spinner up and `processHTML` is allowed to act.
	 */
	private boolean mTermStarted;
	private ResIdProvider mResIdProvider;
	private ThsrParams mThsrParams;
	private String mRetCode;
	private OnReturnListener mOnReturnListener;
	
	/**
	 * Closes the spinner when a page reports full progress before the TermUrl is hit, and catches
	 * the HTML sent by the injected prompt.
	 */
	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100 && !mTermStarted)
				mProgressDialog.dismiss();
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			if (HTMLOUT_PROMPT.equals(message)) {
				// `confirm()` completes the JavaScript prompt call, and returning true stops the
				// WebView from showing its own prompt dialog.
				result.confirm();
				if (defaultValue != null)
					new HtmlOutJavaScriptInterface().processHTML(defaultValue);
				return true;
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	};

	/**
	 * Resolves every view through the provider, sets up the spinners and the pay and close
	 * buttons, and wires focus movement between the card fields.
	 */
	public ThsrPay(Context context, ResIdProvider provider) {

		mResIdProvider = provider;
		mDialog = new Dialog(context, getResId(ThsrPayRes.style_ThsrDialog));
		mDialog.setContentView(getResId(ThsrPayRes.layout_thsr_dialog));
		mTextReservation = (TextView) mDialog.findViewById(getResId(ThsrPayRes.id_textViewReservation));
		mTextTotalAmount = (TextView) mDialog.findViewById(getResId(ThsrPayRes.id_textViewTotalAmount));
		mEditCredit1 = (EditText) mDialog.findViewById(getResId(ThsrPayRes.id_editTextCredit1));
		mEditCredit2 = (EditText) mDialog.findViewById(getResId(ThsrPayRes.id_editTextCredit2));
		mEditCredit3 = (EditText) mDialog.findViewById(getResId(ThsrPayRes.id_editTextCredit3));
		mEditCredit4 = (EditText) mDialog.findViewById(getResId(ThsrPayRes.id_editTextCredit4));
		mSpinnerMonth = (Spinner) mDialog.findViewById(getResId(ThsrPayRes.id_spinnerMonth));
		mSpinnerYear = (Spinner) mDialog.findViewById(getResId(ThsrPayRes.id_spinnerYear));
		mWebView = (WebView) mDialog.findViewById(getResId(ThsrPayRes.id_webView3D));
		mMainPanel = (ViewGroup) mDialog.findViewById(getResId(ThsrPayRes.id_panelMain));
		mWebPanel = (ViewGroup) mDialog.findViewById(getResId(ThsrPayRes.id_panelWeb));
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(mDialog.getContext().getString(getResId(ThsrPayRes.string_waiting)));
		mProgressDialog.setIndeterminate(true);

		// Results from worker threads are posted to this thread's looper, which is why UI updates
		// after network calls are safe to make from those runnables.
		mMainHandler = new Handler(Looper.myLooper());
		final View closeButton = mDialog.findViewById(getResId(ThsrPayRes.id_buttonClose));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss("05");
			}
		});

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				context, getResId(ThsrPayRes.array_months), getResId(ThsrPayRes.layout_date_spinner));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerMonth.setAdapter(adapter);

		// Offers 11 expiry years, starting with the current one, as values modulo 100. A value
		// below 10 shows as one digit, e.g. 7 rather than 07.
		int thisYear = new GregorianCalendar().get(Calendar.YEAR);
		CharSequence[] years = new CharSequence[11];
		for (int i = 0; i < years.length; i++)
			years[i] = Integer.toString((thisYear + i) % 100);
		adapter = new ArrayAdapter<CharSequence>(context, getResId(ThsrPayRes.layout_date_spinner), years);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerYear.setAdapter(adapter);

		Button button = (Button) mDialog.findViewById(getResId(ThsrPayRes.id_buttonPay));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPay();
			}
		});

		// When a four-digit group is full, focus moves to the next field; the fourth field has no
		// watcher because nothing follows it.
		mEditCredit1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 4)
					mEditCredit2.requestFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mEditCredit2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 4)
					mEditCredit3.requestFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mEditCredit3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 4)
					mEditCredit4.requestFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	public String getRetCode() {
		return mRetCode;
	}

	public void show(final ThsrParams param) {
		show(param, null);
	}

	/**
	 * Invalid params show an error and end with code "05" through `checkValid`, and the dialog is
	 * not shown. Only valid params are stored for `clickPay`.
	 */
	public void show(final ThsrParams param, OnReturnListener listener) {
		if (checkValid(param)) {
			mThsrParams = param;
			mOnReturnListener = listener;
			mTextReservation.setText(param.reservationID);
			mTextTotalAmount.setText(getTotalAmountText(param.totalAmount));
			mDialog.show();
		}
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	/**
	 * A cancelable spinner is used while verification pages load; the no-argument overload makes
	 * it non-cancelable during gateway calls.
	 */
	private void showProgressDialog(boolean cancelable) {
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	private void showProgressDialog() {
		showProgressDialog(false);
	}

	private boolean checkValid(final ThsrParams param) {
		// Each field must be non-null, or this throws. `totalAmount` needs at least three
		// characters so that `getTotalAmountText` has a digit before the decimal point.
		boolean valid = param.afcsD.length() == 8 && param.afcsT.length() == 6
				&& param.dtranID.length() == 8 && param.currency.equals("TWD")
				&& param.deposiFlag.equals("0")
				&& (param.language.equals("1") || param.language.equals("2"))
				&& param.queryFlag.equals("0")
				&& param.reservationID.length() == 8
				&& param.storeID.equals("80010")
				&& param.totalAmount.length() >= 3
				&& param.transType.equals("1");
		if (!valid) {
			new AlertDialog.Builder(mDialog.getContext())
					.setMessage(getResId(ThsrPayRes.string_thsr_params_error))
					.setPositiveButton(android.R.string.ok, null).show();
			dismiss("05");
		}
		return valid;
	}

	/**
	 * Treats the last two characters as cents: "12345" gives n = 3 and "TWD$ 123.45".
	 */
	private String getTotalAmountText(String totalAmount) {
		int n = totalAmount.length() - 2;
		return "TWD$ " + totalAmount.substring(0, n) + "." + totalAmount.substring(n);
	}

	public void dismiss() {
		dismiss(null);
	}

	/**
	 * Stores the code for `getRetCode`, then marks the flow as finished so that later page
	 * callbacks stop managing the spinner.
	 */
	private void dismiss(String retCode) {
		mRetCode = retCode;
		mTermStarted = true;
		if (mOnReturnListener != null && retCode != null)
			mOnReturnListener.onReturn(this, retCode);
		mProgressDialog.dismiss();
		mDialog.dismiss();
	}

	private int getResId(ThsrPayRes res) {
		return mResIdProvider.getResId(res);
	}

	/**
	 * Checks the four card groups, then sends the first gateway request on a worker thread and
	 * branches on its `resultCode`.
	 */
	private void clickPay() {
		final String credit1 = mEditCredit1.getText().toString();
		final String credit2 = mEditCredit2.getText().toString();
		final String credit3 = mEditCredit3.getText().toString();
		final String credit4 = mEditCredit4.getText().toString();
		// Only length is checked here, so each group must hold exactly four characters; 16 in all.
		if (credit1.length() == 4 && credit2.length() == 4
				&& credit3.length() == 4 && credit4.length() == 4) {
			// Only the first group's leading digit is tested; any other start shows the prefix
			// error and sends nothing.
			if (credit1.startsWith("3") || credit1.startsWith("4")
					|| credit1.startsWith("5")) {
				showProgressDialog();
				// Expiry is the year text followed by the month text, read on the UI thread before
				// the worker starts.
				final String expireDate = new StringBuilder().append(
						mSpinnerYear.getSelectedItem()).append(
						mSpinnerMonth.getSelectedItem()).toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs
									.add(new BasicNameValuePair("T16",
											mThsrParams.afcsD));
							nameValuePairs
									.add(new BasicNameValuePair("T17",
											mThsrParams.afcsT));
							nameValuePairs
									.add(new BasicNameValuePair("T18",
											mThsrParams.dtranID));
							nameValuePairs.add(new BasicNameValuePair("T05",
									mThsrParams.currency));
							nameValuePairs.add(new BasicNameValuePair("T09",
									mThsrParams.deposiFlag));
							nameValuePairs.add(new BasicNameValuePair("T19",
									mThsrParams.language));
							nameValuePairs.add(new BasicNameValuePair("T04",
									mThsrParams.orderDesc));
							nameValuePairs.add(new BasicNameValuePair("T10",
									mThsrParams.queryFlag));
							nameValuePairs.add(new BasicNameValuePair("T20",
									mThsrParams.reservationID));
							nameValuePairs.add(new BasicNameValuePair("T03",
									mThsrParams.storeID));
							nameValuePairs.add(new BasicNameValuePair("T06",
									mThsrParams.totalAmount));
							nameValuePairs.add(new BasicNameValuePair("T01",
									mThsrParams.transType));
							// The four groups are joined into one 16-character card number.
							nameValuePairs.add(new BasicNameValuePair("T13",
									new StringBuilder().append(credit1).append(
											credit2).append(credit3).append(
											credit4).toString()));
							nameValuePairs.add(new BasicNameValuePair("T14",
									expireDate));
							HttpClient httpClient = getHttpClient();
							HttpPost httpPost = new HttpPost(VerifyReq_URL);
							httpPost.setEntity(new UrlEncodedFormEntity(
									nameValuePairs));
							HttpResponse response = httpClient
									.execute(httpPost);
							final String responseString = getResponseString(response
									.getEntity().getContent());
							mMainHandler.post(new Runnable() {
								public void run() {
									mProgressDialog.dismiss();
									mPayResponse = parseResponse(responseString);
									String resultCode = mPayResponse.get("resultCode");
									// "00" moves to the verification step and "01" ends with the
									// gateway's `retCode`. For any other value the spinner closes
									// and the dialog stays open for another try.
									if ("00".equals(resultCode)) {
										pay3D();
									} else if ("01".equals(resultCode)) {
										dismiss(mPayResponse.get("retCode"));
									}
								}
							});
						} catch (IOException e) {
							Log.v(TAG, "IOException " + e);
							mMainHandler.post(new Runnable() {
								public void run() {
									dismiss("04");
								}
							});
						} catch (GeneralSecurityException e) {
							Log.v(TAG, "GeneralSecurityException " + e);
							mMainHandler.post(new Runnable() {
								public void run() {
									dismiss("04");
								}
							});
						}
					}
				}).start();
			} else {
				new AlertDialog.Builder(mDialog.getContext())
						.setMessage(
								getResId(ThsrPayRes.string_credit_prefix_error))
						.setPositiveButton(android.R.string.ok, null).show();
			}
		} else {
			new AlertDialog.Builder(mDialog.getContext())
					.setMessage(
							getResId(ThsrPayRes.string_credit_length_error))
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}

	/**
	 * Hides the card form and shows the web panel, then fetches the ACS page on a worker thread so
	 * that its bytes, charset and cookies can be prepared before the WebView loads it.
	 */
	private void pay3D() {
		mMainPanel.setVisibility(View.INVISIBLE);
		mWebPanel.setVisibility(View.VISIBLE);
		showProgressDialog(true);
		CookieSyncManager.createInstance(mDialog.getContext());

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("PaReq",
							mPayResponse.get("PaReq")));
					nameValuePairs.add(new BasicNameValuePair("TermUrl",
							mPayResponse.get("TermUrl")));
					nameValuePairs.add(new BasicNameValuePair("MD",
							mPayResponse.get("MD")));
					// The ACS form is posted from Java, not from the WebView, so its reply is
					// loaded later as data under this URL as the base.
					final String url = mPayResponse.get("ACSURL");
					DefaultHttpClient httpClient = getHttpClient();
					HttpPost httpPost = new HttpPost(url);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpClient.execute(httpPost);
					byte[] data = getResponseData(response.getEntity()
							.getContent());
					// Falls back to UTF-8 when the page has no charset meta tag. The first parse
					// uses the platform default charset only to find that tag.
					String charset = "utf-8";
					Document doc = Jsoup.parse(new String(data));
					Element ele = doc
							.select(
									"meta[http-equiv=content-type], meta[charset]")
							.first();
					if (ele != null) {
						// An http-equiv tag gives the charset inside its content value; a bare
						// charset meta tag gives it directly. For example, "text/html;
						// charset=Big5" yields "Big5".
						if (ele.hasAttr("http-equiv")) {
							String contentCharset = getCharsetFromContentType(ele
									.attr("content"));
							if (contentCharset != null)
								charset = contentCharset;
						} else {
							charset = ele.attr("charset");
						}
					}
					// Decoding with the found charset turns the page into a Java string. It is
					// then handed to the WebView labelled as UTF-8, since it is no longer raw
					// bytes.
					final String responseString = new String(data, charset);
					// Copies the HttpClient session cookies into the WebView cookie store, so that
					// later requests from the loaded page keep the ACS session.
					CookieSyncManager.getInstance().startSync();
					CookieManager cm = CookieManager.getInstance();
					cm.removeSessionCookie();
					cm.removeExpiredCookie();
					for (Cookie cookie : httpClient.getCookieStore()
							.getCookies()) {
						String cs = new StringBuilder().append(
								cookie.getName()).append("=").append(
								cookie.getValue()).toString();
						cm.setCookie(cookie.getDomain(), cs);
					}
					cm.setAcceptCookie(true);
					CookieSyncManager.getInstance().stopSync();

					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							mWebView.getSettings().setSavePassword(false);
							mWebView.getSettings().setJavaScriptEnabled(true);
							mWebView.setWebViewClient(new WebViewClient2());
							mWebView.setWebChromeClient(mWebChromeClient);
							// The ACS URL is both the base URL and the history URL, so relative
							// links and form posts in the page resolve against it.
							mWebView.loadDataWithBaseURL(url, responseString,
									"text/html", "utf-8", url);
						}
					});
				} catch (IOException e) {
					Log.v(TAG, "IOException " + e);
					mMainHandler.post(new Runnable() {
						public void run() {
							dismiss("04");
						}
					});
				} catch (GeneralSecurityException e) {
					Log.v(TAG, "GeneralSecurityException " + e);
					mMainHandler.post(new Runnable() {
						public void run() {
							dismiss("04");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Returns the text after "charset=" up to whitespace or a semicolon, ignoring case, or null
	 * when the value is null or has no charset.
	 */
	private static String getCharsetFromContentType(String contentType) {
		String charset = null;
		if (contentType != null) {
			Pattern pattern = Pattern.compile("(?i)\\bcharset=([^\\s;]*)");
			Matcher matcher = pattern.matcher(contentType);
			if (matcher.find()) {
				charset = matcher.group(1).trim();
			}
		}
		return charset;
	}

	/**
	 * Receives the body HTML from the prompt hook once the TermUrl page has started.
	 */
	class HtmlOutJavaScriptInterface {

		public void processHTML(String html) {
			if (mTermStarted) {
				Document doc = Jsoup.parse(html);
				String paRes = null;
				String md = null;
				// Keeps the first element named PaRes and the first named MD, and stops scanning
				// once both are found. If either is missing, nothing further happens.
				for (Element element : doc.getAllElements()) {
					if (paRes == null && "PaRes".equals(element.attr("name")))
						paRes = element.attr("value");
					if (md == null && "MD".equals(element.attr("name")))
						md = element.attr("value");
					if (paRes != null && md != null)
						break;
				}
				if (paRes != null && md != null)
					onLoadTermUrl(paRes, md);
			}
		}

	}

	/**
	 * Posts the PaRes and MD to the final gateway endpoint and ends with its `retCode`, or with
	 * "04" if it has none or the request fails.
	 */
	private void onLoadTermUrl(final String paRes, final String md) {
		// Stops the WebView so it does not keep loading the TermUrl page while the final request
		// runs.
		mWebView.stopLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("PaRes", paRes));
					nameValuePairs.add(new BasicNameValuePair("MD", md));
					HttpClient httpClient = getHttpClient();
					HttpPost httpPost = new HttpPost(VerifyPaRes_URL);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpClient.execute(httpPost);
					final String responseString = getResponseString(response
							.getEntity().getContent());
					mMainHandler.post(new Runnable() {
						public void run() {
							Map<String, String> response = parseResponse(responseString);
							String retCode = response.get("retCode");
							dismiss(retCode != null ? retCode : "04");
						}
					});
				} catch (IOException e) {
					Log.v(TAG, "IOException " + e);
					mMainHandler.post(new Runnable() {
						public void run() {
							dismiss("04");
						}
					});
				} catch (GeneralSecurityException e) {
					Log.v(TAG, "GeneralSecurityException " + e);
					mMainHandler.post(new Runnable() {
						public void run() {
							dismiss("04");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Decodes with the platform default charset, which suits the gateway replies parsed by
	 * `parseResponse`.
	 */
	private String getResponseString(InputStream inputStream)
			throws IOException {
		return new String(getResponseData(inputStream));
	}

	/**
	 * Copies the whole stream in 1 KB chunks until `read` returns -1.
	 */
	private byte[] getResponseData(InputStream inputStream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bb = new byte[1024];
		int n;
		while ((n = inputStream.read(bb)) >= 0)
			baos.write(bb, 0, n);
		baos.flush();
		return baos.toByteArray();
	}

	/**
	 * Splits the reply on "&" and then each pair on "=", keeping only pairs with exactly two parts
	 * and URL-decoding the value. "a=1&b=&c=x=y" gives only a→1. For a repeated name, the last
	 * pair wins.
	 */
	private Map<String, String> parseResponse(String responseString) {
		try {
			String[] nameValuePairs = responseString.trim().split("&");
			Map<String, String> response = new HashMap<String, String>(
					nameValuePairs.length);
			for (String nameValuePair : nameValuePairs) {
				String[] nameAndValue = nameValuePair.split("=");
				if (nameAndValue.length == 2) {
					String name = nameAndValue[0];
					String value = URLDecoder.decode(nameAndValue[1], "utf-8");
					response.put(name, value);
				}
			}
			return response;
		} catch (UnsupportedEncodingException e) {
			// This closes the flow with "05" and returns null, so callers that read the map must
			// not run after this path.
			dismiss("05");
			return null;
		}
	}

	/**
	 * Builds a new client for each request with an empty keystore, 90-second timeouts and the
	 * custom TLS factory on port 443. `pay3D` reads that client's cookies after its own request.
	 */
	private DefaultHttpClient getHttpClient() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException,
			KeyManagementException, UnrecoverableKeyException {
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with a null stream creates an empty keystore; a keystore must be loaded before
		// `SSLSocketFactory` can take it.
		trustStore.load(null, null);
		SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_SECONDS * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SECONDS * 1000);
		client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sf, 443));
		return client;
	}

}
