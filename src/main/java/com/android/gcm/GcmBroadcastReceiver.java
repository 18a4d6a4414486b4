package com.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives the push intent (com.google.android.c2dm.intent.RECEIVE) and hands it, with its
 * extras ("msg"), to GcmMessageHandler. A partial wake lock keeps the device awake until the
 * handler calls completeWakefulIntent with the intent it was given.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_WAKE_LOCK_ID = "com.android.gcm.wakelockid";
	/**
	 * Upper bound on the hold, should the handler never finish.
	 */
	private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;

	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setComponent(new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName()));
		startWakefulService(context, service);
	}

	private static void startWakefulService(Context context, Intent service) {
		synchronized (wakeLocks) {
			int id = nextId++;
			if (nextId <= 0) {
				nextId = 1;
			}
			service.putExtra(EXTRA_WAKE_LOCK_ID, id);
			if (context.startService(service) == null) {
				return;
			}
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.android.gcm:wakeful");
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire(WAKE_LOCK_TIMEOUT);
			wakeLocks.put(id, wakeLock);
		}
	}

	/**
	 * Releases the wake lock taken for this intent. False when the intent carried none or it was
	 * already released.
	 */
	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0) {
			return false;
		}
		synchronized (wakeLocks) {
			PowerManager.WakeLock wakeLock = wakeLocks.get(id);
			if (wakeLock == null) {
				return false;
			}
			wakeLock.release();
			wakeLocks.remove(id);
			return true;
		}
	}
}
