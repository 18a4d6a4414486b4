package com.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * App-wide helpers of the start-up screens and the push-message service.
 */
public class Common {
	/**
	 * True until the welcome screen has been opened once in this process.
	 */
	public static boolean isFirstOpenApp = true;

	private static final int TIMEOUT = 30000;

	/**
	 * True when a process of packageName runs with foreground importance, that is when one of its
	 * screens is shown.
	 */
	public static boolean isForeground(String packageName, Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& packageName.equals(process.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Blocking HTTP GET, so it must run off the main thread. Returns the body, or "Error" when the
	 * request fails or the server answers with a status other than 200.
	 */
	public static String bgGetUrl(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Error";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "Error";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The telephony device id. Falls back to ANDROID_ID when it is empty or may not be read.
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			imei = null;
		}
		if (imei == null || imei.equals("")) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
}
