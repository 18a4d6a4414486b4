/*
 * Handles each incoming push intent on the IntentService worker thread. It drops a repeat of the
 * last message that arrives within five seconds, then records the message and its time in shared
 * preferences. When IS_NOTIFY is "Y", it starts a GcmService fetch with itself as listener and
 * alerts the user by status notification or overlay dialog, depending on foreground and screen
 * state. onNotify, called back after the fetch, refreshes launcher badges and broadcasts
 * BROADCAST_ACTION. Dialogs go through a Handler made in onCreate and are tracked in a shared
 * list, so one button press closes them all.
 */
package com.android.gcm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.database.Notify;
import com.android.ui.CMPmsgDialog;
import com.android.util.Common;
import com.ecom.thsrc.R;
import com.ecom.thsrc.ThsrLoadForm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

@SuppressLint("NewApi")
public class GcmMessageHandler extends IntentService implements GcmInterface{
    public static final String BROADCAST_ACTION = "com.android.gcm";
	/**
	 * Fixed ID, so each new notification replaces the previous one instead of stacking.
	 */
	private static final int NOTIFICATION_ID = 1001;
	private Context context;
	
	/**
	 * Every dialog shown stays here until closeDialogs dismisses it; all dialog buttons share this
	 * list.
	 */
	private Vector<Dialog> dialogs = new Vector<Dialog>();
	/**
	 * Created in onCreate, which runs on the main thread, so posted work runs there and not on the
	 * onHandleIntent worker thread.
	 */
	private Handler handler;
	private SharedPreferences sp = null;
	
	public GcmMessageHandler() {
		super("GcmMessageHandler");
		this.context = this;
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		sp = this.getSharedPreferences(
				this.getString(R.string.config_sp_id), Context.MODE_PRIVATE);
		Bundle extras = intent.getExtras();
		// The previous message and its receipt time are the state used to suppress duplicates
		// across intents.
		String nOTime = sp.getString("NOTIFY_TIME", "");
		String nOMsg = sp.getString("NOTIFY_MSG", "");
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		if(!nOTime.equals("")) {
			try {
				Calendar c = Calendar.getInstance();
				String now = sdf.format(c.getTime());
				c.setTime(sdf.parse(nOTime));
				c.add(Calendar.SECOND, 5);
				String nOTimeAfter5s = sdf.format(c.getTime());
				// compareDate returns 1 only when now is later than the stored time plus 5 s.
				// Example: stored 12:00:00 and now 12:00:03 compares against 12:00:05 and gives
				// -1, so an identical msg is dropped. At 12:00:07 it gives 1 and the message is
				// handled.
				int result = compareDate(now, nOTimeAfter5s);
				if(result != 1) {
					if(nOMsg.equals(extras.getString("msg"))) {
						// The wakeful intent is completed on this early return as well as at the
						// end of the method.
						GcmBroadcastReceiver.completeWakefulIntent(intent);
						return;
					}
				}
			} catch (ParseException e) {
				// An unparseable stored time skips the duplicate check, and the message is
				// processed.
				e.printStackTrace();
			}
		}
		
		String notifyMsg = extras.getString("msg");
		String notifyTime = sdf.format(new Date());
		
		// Saved before any display decision, so the next intent is compared against this one even
		// when IS_NOTIFY is off.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("NOTIFY_MSG", notifyMsg);
		editor.putString("NOTIFY_TIME", notifyTime);
		editor.commit();
		
		if(sp.getString("IS_NOTIFY", "").equals("Y")) {
			// Fetch results come back through onNotify because this service is passed as the
			// listener.
			GcmService gcm = new GcmService(this.getApplicationContext(), this.getString(R.string.config_sp_id), this);
			gcm.getNewMessage();
			if(Common.isForeground("com.ecom.thsrc", this.getApplicationContext())) {
				PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
				// The app is in front but the screen is off, so a dialog would go unseen; a status
				// notification is posted instead.
				if(!pm.isScreenOn()) {
					this.sendNotification(extras.getString("msg"), "");
				} else {
					String nowClass = this.getLocalClass("com.ecom.thsrc", this.getApplicationContext());
					// getShortClassName starts with '.' for classes inside the app's package. When
					// the message form is already on top, this branch shows nothing.
					if(!nowClass.equals(".THSRCMessageForm")) {
						this.showDialogHandle(this.getString(R.string.gcmnotify), "");
					}
				}
			} else {
				// App not in front: the user is alerted through the status bar.
				this.sendNotification(extras.getString("msg"), "");
			}
		}

		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	/**
	 * Returns the short class name of the top activity in the most recent task; getRunningTasks(1)
	 * limits the list to that task.
	 */
	public String getLocalClass(String myPackage, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE); 
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo task = taskList.get(0);
        ComponentName componentInfo = task.topActivity;
        return componentInfo.getShortClassName();
    } 
	
	@SuppressLint("Wakelock")
	private void sendNotification(String title, String msg) {
		PowerManager.WakeLock wakeLock = null;
		PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		// With the screen off, a wake lock is taken with ACQUIRE_CAUSES_WAKEUP and
		// ON_AFTER_RELEASE. Its level is partial above API 19 and full at 19 or below.
		if(!pm.isScreenOn()) {
			pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			int tempFlag = 0;
			if (Build.VERSION.SDK_INT> 19) {
				tempFlag = PowerManager.PARTIAL_WAKE_LOCK;
			} else {
				tempFlag = PowerManager.FULL_WAKE_LOCK;
			}
			wakeLock = pm.newWakeLock(tempFlag | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Some Tag");
			wakeLock.acquire();
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("isNotify", true);
		Intent intent = new Intent(context, ThsrLoadForm.class);
		
		// Tapping opens ThsrLoadForm with isNotify=true. FLAG_ACTIVITY_CLEAR_TOP clears activities
		// above an existing instance in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 將內容傳給intent物件
		intent.putExtras(bundle);
		NotificationCompat.Builder b = new NotificationCompat.Builder(context);
		b.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
		// The title argument fills both the ticker and the content title.
		b.setTicker(title);
		b.setContentTitle(title);
		b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ecom.comm.R.drawable.icon));
		b.setSmallIcon(ecom.comm.R.drawable.icon);
		b.setWhen(System.currentTimeMillis());
		b.setAutoCancel(true);
		b.setOnlyAlertOnce(true);
		b.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first makes notify a new posting, so setOnlyAlertOnce does not suppress sound
		// and vibration as it would for an update.
		mNotificationManager.cancel(NOTIFICATION_ID);
		mNotificationManager.notify(NOTIFICATION_ID, b.build());
		// Released right after posting; ON_AFTER_RELEASE keeps the screen on a little longer
		// afterwards.
		if(wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
	
	public void showDialogHandle(final String title, String msg) {
		// Dialogs need a looper thread, so the work is posted to the main-thread handler. The
		// title argument becomes the dialog message, and the dialog title is empty.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showDialog("", title);
			}
		});
	}
	
	private void showDialog(String title, String message) {
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		
		CMPmsgDialog.Builder msgBuilder = new CMPmsgDialog.Builder(context);
		msgBuilder.setTitle(title).setWidthPix(dm.widthPixels).setIconId(0).setMessage(message).
		setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Either button dismisses every tracked dialog, not only the one clicked.
				closeDialogs();
			}
		}).setPositiveButton("", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeDialogs();
			}
		});
		
		Dialog dialog = msgBuilder.create();
		dialogs.add(dialog);
		// TYPE_SYSTEM_ALERT lets the dialog appear from a service, which has no activity window to
		// attach to. The app must hold the system-alert-window permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	private void closeDialogs() {
		for(Dialog dialog : dialogs) {
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		// The list is replaced after the loop instead of cleared during it, which drops dismissed
		// dialogs without modifying the vector mid-iteration.
		dialogs = new Vector<Dialog>();
	}

	@Override
	public void onNotify(int count) {
		// The badge number is the unseen count from the Notify store, not the count argument.
		Notify notify = new Notify(this);
		int c = notify.getCountThatNOSeen();
		notify.close();
		/**(手機)印章數字*/
		/**(手機)SAMSUNG Phone 設定*/
		BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
		if(badgeData.isSupport()) {
			// A count of zero or less removes the badge row instead of writing 0.
			if(c > 0) {
				badgeData.setBadgeData(c);
			} else {
				badgeData.deleteBadgeData();
			}
		}
		/**(手機)SONY Phone 設定*/
		BadgeSony.setBadge(this, c);//設定數字，SONY badge的作法和上面SAMSUNG不大一樣
		
		// The broadcast carries no extras; receivers get only the action.
		Intent localIntent = new Intent(BROADCAST_ACTION);
		GcmMessageHandler.this.sendBroadcast(localIntent);
	}
	
	/**
	 * Parses both strings as yyyy/MM/dd HH:mm:ss and returns Date.compareTo's result. For empty
	 * input, only-first-present gives 1 and every other case gives 0. A parse failure also gives
	 * 0, which onHandleIntent treats as not later.
	 */
	public int compareDate(String sDate, String sDate2) {
		int i = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		if(sDate.equals("") || sDate2.equals("")) {
			if(!sDate.equals("")) {
				return 1;
			}
			return 0;
		}
		
		Date compareDate;
		Date compareDate2;
		try {
			compareDate = sdf.parse(sDate);
			compareDate2 = sdf.parse(sDate2);
		} catch(Exception e) {
			return 0;
		}
		
		i = compareDate.compareTo(compareDate2);
		return i;
	}
}
