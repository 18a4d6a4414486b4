/*
 * Talks to Google Cloud Messaging and the push server through a chain of AsyncTasks. getGCMRegId
 * registers for a token and stores REGISTER_ID; getAuthCode then sends the token to the server and
 * stores the returned AUTHORIZE_CODE. The first code stored triggers getNewMessage when IS_NOTIFY
 * is "Y". getNewMessage saves each fetched message to Notify and calls the GcmInterface listener
 * if any message is within two months. Every request takes its server, app key and channel from
 * the environment index read from ThsrServiceClient.connEnv, and all state is shared through the
 * given SharedPreferences.
 */
package com.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.android.database.Notify;
import com.android.util.Common;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import ecom.thsr.ThsrServiceClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmService {
	public static String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

	/**
	 * CH_SN, APP_KEY and URL are parallel arrays indexed by type, with one entry per environment.
	 */
	private static String[] CH_SN = {"9", "9", "5"};
	private static String[] APP_KEY = {"YOUR_APP_KEY_ENV0", "YOUR_APP_KEY_ENV1", "YOUR_APP_KEY_ENV2"};
	private static String[] URL = {"https://uat-push.example/", "https://push.example/", "https://uat-push.example/"};

	public static boolean isCloseApp = false;
	
	private int type;
	private SharedPreferences sp = null;
	private boolean isTestInside = false;
	private boolean isDebug = false;
	
	private GcmInterface listener;
	private Context context;
	
	public GcmService(Context context, String spID, GcmInterface listener) {
		this.context = context;
		// connEnv must be a numeric string from 0 to 2, because type indexes the three-entry
		// arrays. Otherwise construction or the later requests throw.
		this.type = Integer.valueOf(ThsrServiceClient.connEnv).intValue();
		if(isTestInside) {
			// PROJECT_NUMBER is static, so this switch also affects every later instance.
			PROJECT_NUMBER = "YOUR_TEST_GCM_SENDER_ID";
		}
		this.sp = context.getSharedPreferences(spID, Context.MODE_PRIVATE);
		this.listener = listener;
	}
	
	public void getGCMRegId() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String msg = "";
				try {
					// register blocks on the network, so it runs in doInBackground. An IOException
					// becomes the "Error" marker that onPostExecute filters out.
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
					msg = gcm.register(PROJECT_NUMBER);
				} catch (IOException ex) {
					msg = "Error";
					DEV("Error :" + ex.getMessage());
				}
				return msg;
			}
			
			@Override
			protected void onPostExecute(String msg) {
				// onPostExecute runs on the main thread; a valid token is stored before
				// getAuthCode continues the chain.
				if(!msg.equals("Error") && !msg.equals("")) {
					DEV("getGCMRegId = " + msg);
					
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("REGISTER_ID", msg);
					editor.commit();
					
					getAuthCode(msg);
				}
			}

		}.execute(null, null, null);
	}
	
	public void updateRegId(final String reg, final String auth) {
		// Both the token and the auth code are required; if either is empty, no request is made.
		if(reg.equals("") || auth.equals(""))
			return;
		
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String url = URL[type] + "pnsms/AppService/AppService.ashx?";
				url += "ask=setPushNotificationDeviceToken";
				url += "&app_key=";
				url += APP_KEY[type];
				url += "&auth_code=" + auth;
				url += "&device_type=C";
				url += "&device_token=" + reg;
				
				DEV("update url = " + url);
				String data = Common.bgGetUrl(context, url);
				return data;
			}
			
			@Override
			protected void onPostExecute(String msg) {
				// The response is only logged; nothing from it is stored.
				if(!msg.equals("Error") && !msg.equals("")) {
					DEV("updateRegId = " + msg);
				}
			}
		}.execute(null, null, null);
	}
	
	public void getAuthCode(final String reg) {
		if(reg.equals(""))
			return;
		
		DEV("getAuthCode ======= ");
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String url = URL[type] + "pnsms/AppService/AppService.ashx?";
				url += "ask=registerDeviceToken";
				url += "&nickname=";
				url += "&phone_model=";
				url += "&app_key=";
				url += APP_KEY[type];
				url += "&device_type=C";
				// The device identifier from Common.getIMEI and the GCM token are both sent, while
				// nickname and phone_model are sent empty.
				url += "&device_id=" + Common.getIMEI(context);
				url += "&device_token=" + reg;
				url += "&ch_sn=";
				url += CH_SN[type];
				
				DEV("getAuth url = " + url);
				String data = Common.bgGetUrl(context, url);
				return data;
			}
			
			@Override
			protected void onPostExecute(String msg) {
				if(!msg.equals("Error") && !msg.equals("")) {
					DEV("getAuthCode = " + msg);
					try {
						JSONObject json = new JSONObject(msg);

						// A response with IsSuccess false leaves the stored code unchanged. A
						// missing field throws a JSONException, which the catch below handles.
						if(json.getBoolean("IsSuccess")) {
							String preAuth = sp.getString("AUTHORIZE_CODE", "");
							
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("AUTHORIZE_CODE", json.getString("AuthCode"));
							editor.commit();
							
							// An empty preAuth means this is the first code saved, so messages are
							// fetched at once. Later registrations only replace the code.
							if(preAuth.equals("")) {
								if(sp.getString("IS_NOTIFY", "").equals("Y")) {
									getNewMessage();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		}.execute(null, null, null);
	}
	
	public void getNewMessage() {
		final String auth = sp.getString("AUTHORIZE_CODE", "");
		// Without a stored auth code no fetch is made, so this depends on an earlier successful
		// getAuthCode.
		if(auth.equals(""))
			return;
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String url = URL[type] + "pnsms/AppService/GetMessageService.ashx?";
				url += "ask=getNewMessage";
				url += "&app_key=";
				url += APP_KEY[type];
				url += "&auth_code=" + auth;
				
				if(isTestInside) {
					// With isTestInside set, the request goes to a fixed test address instead.
					url = "http://192.168.4.120/WebPushTest/getNewMessage";
				}
				
				String data = Common.bgGetUrl(context, url);
				return data;
			}
			
			@Override
			protected void onPostExecute(String msg) {
				if(!msg.equals("Error") && !msg.equals("")) {
					DEV("getNewMessage = " + msg);
					try {
						JSONObject json = new JSONObject(msg);
						JSONArray item = json.getJSONArray("MessageList");
						Notify notify = new Notify(context);
						boolean isDateOK = false;
						for(int j=0; j<item.length(); j++) {
							JSONObject jo = item.getJSONObject(j);
							
							DEV(
									"BatchID = " + jo.getString("BatchID") + 
									" CreateTime = " + jo.getString("CreateTime") + 
									"MsgType = " + jo.getString("MsgType") + 
									" Content = " + jo.getString("Content") + 
									" Content2 = " + jo.getString("Content2") + 
									" Subject = " + jo.getString("Subject") + 
									" MsgPush = " + jo.getString("MsgPush") + 
									" MsgType = " + jo.getInt("MsgType")
									);
							
							// Each message is inserted with "false" as its last value, and
							// CreateTime is stored as received.
							notify.insert(
									jo.getString("BatchID"), 
									jo.getString("Subject"), 
									jo.getString("MsgPush"), 
									jo.getString("Content"), 
									jo.getString("Content2"), 
									jo.getString("CreateTime"), 
									"" + jo.getInt("MsgType"), 
									"false"
								);
							// The first 19 characters are the yyyy-MM-dd HH:mm:ss part that
							// compare2MonthAgo parses. One recent message is enough to set
							// isDateOK.
							String nowDate = jo.getString("CreateTime").substring(0, 19);
							if(compare2MonthAgo(nowDate) >= 0) {
								isDateOK = true;
							}
						}
						notify.close();
						
						/**確認是否為兩個月內的公告
						 * 超過兩個月則不通知*/
						if(isDateOK) {
							// The listener gets the number of fetched messages. An empty list, or
							// one holding only older messages, raises no callback.
							listener.onNotify(item.length());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		}.execute(null, null, null);
	}
	
	/**
	 * Returns the sign of comparing sDate with midnight two months before today, so 0 or more
	 * means recent enough. Empty or unparseable input returns -1 and counts as old. Example: on
	 * the 15th the cutoff is 00:00 on the 15th two months earlier; on a 31st, Calendar.add moves
	 * the day to the last day of that earlier month if it is shorter.
	 */
	public int compare2MonthAgo(String sDate) {
		int i = -1;
		if(sDate.equals("")) {
			return i;
		}
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		Date compareDate;
		Date nowDate;
		try {
			compareDate = sdf.parse(sDate);
			// Formatting today with the date-only pattern and appending 00:00:00 drops the current
			// time of day.
			c.setTime(sdf.parse(sdf2.format(new Date()) + " 00:00:00"));
			c.add(Calendar.MONTH, -2);
			nowDate = c.getTime();
		} catch(Exception e) {
			e.printStackTrace();
			return i;
		}
		i = compareDate.compareTo(nowDate);
		return i;
	}
	
	private void DEV(String msg) {
		// Messages are logged only when isDebug is true.
		if(isDebug) {
			Log.e("GCM", msg);
		}
	}
}
