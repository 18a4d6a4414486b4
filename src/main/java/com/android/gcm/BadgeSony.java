package com.android.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Launcher badge count on Sony phones. Unlike the Samsung provider, the Sony launcher takes a
 * broadcast naming the launcher activity; other launchers ignore it.
 */
public class BadgeSony {
	private static final String ACTION_UPDATE_BADGE = "com.sonyericsson.home.action.UPDATE_BADGE";
	private static final String EXTRA_ACTIVITY_NAME = "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME";
	private static final String EXTRA_SHOW_MESSAGE = "com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE";
	private static final String EXTRA_MESSAGE = "com.sonyericsson.home.intent.extra.badge.MESSAGE";
	private static final String EXTRA_PACKAGE_NAME = "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME";

	/**
	 * Shows count on the app icon; 0 or less hides the badge.
	 */
	public static void setBadge(Context context, int count) {
		String packageName = context.getPackageName();
		Intent intent = new Intent(ACTION_UPDATE_BADGE);
		intent.putExtra(EXTRA_ACTIVITY_NAME, packageName + ".ThsrLoadForm");
		intent.putExtra(EXTRA_SHOW_MESSAGE, count > 0);
		intent.putExtra(EXTRA_MESSAGE, String.valueOf(count));
		intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
		context.sendBroadcast(intent);
	}
}
