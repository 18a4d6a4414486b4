/*
 * Shows a confirmation screen for cancelling one booking and, when the user taps OK on the menu
 * bar, sends the cancel request through SimpleTask, which calls back onRun for the service call
 * and onFinished with the result. The booking's PNR, action date, outbound train number and
 * calendar event id come from the QueryPNRParam extra in onCreate and are kept in fields that
 * every later step reads. A successful cancel archives the local PNR record, removes the outbound
 * calendar event and clears its id on the ticket row, while other result codes can start a
 * parameter sync or an update prompt. Dialog buttons come back to onDone with a dialog id, which
 * picks the next screen, and a broadcast receiver keeps the menu bar's unread count current while
 * the screen is resumed.
 */
package com.ecom.thsrc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.database.Notify;
import com.android.database.Parameter;
import com.android.database.PnrRecord;
import com.android.database.Ticketing;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYt;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.info.ResultCodeInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPmenuBarYb;
import com.android.ui.ShowMsgDialog;
import com.android.util.CalendarEvent;
import com.android.util.CheckResult;
import com.android.util.DataDesProcess;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.CancelBookingParam;
import com.android.valueobj.MsgParam;
import com.android.valueobj.QueryPNRParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.GenResult;
import ecom.thsr.valueobject.SyncParameterResult;

import java.util.Calendar;

public class CancelBookingForm extends ActivityExYt implements IDialogAction, ITaskListener,GcmInterface{
	/**
	 * Monitor shared with the helper thread in showMustUpdateDialog: the calling thread waits on
	 * it until onDone(51) notifies.
	 */
	private Object Lock = new Object();
	/**
	 * Looper of that helper thread, written there and read by onDone(51) on another thread, hence
	 * volatile; null when no update dialog thread is running.
	 */
	private volatile Looper updateLooper;
	public Activity FormClass;
	/**
	 * Copied from the QueryPNRParam extra in onCreate; empty until then.
	 */
	private String pnr="",actionDate="",goTrainNo="";
	/**
	 * Calendar event id of the outbound trip, removed by DeleteCal after a successful cancel.
	 */
	private int goCalEventId=0;
	/**
	 * Drawable ids resolved from MenuBarImgs; ten slots because createMenuBarYb reads indices 0 to
	 * 9.
	 */
	private int [] MenuBarImges = new int[10];
	private String [] MenuBarImgs = ImgsInfo.MenuBarImgs;
	private int img1=0,img2=0,img3=0,img4=0,img5=0,img6=0,img7=0,img8=0,img9=0,img10=0;
	protected CMPmenuBarYb mb;
	private int btnId=0;
	private SimpleTask cancelbooking,paramupdate;
	private TextView subMsg;
	public TableRow subTitle;
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setTitle("", 22, Color.WHITE);
		setBtnStatus(true, false);
		setLeftBtnText(getString(R.string.returns));
		
		// A language string of "1" switches to the MenuBarEnImgs set and also selects the smaller
		// confirm text below.
		if (getString(R.string.language).equals("1"))
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;
		// The starting intent must carry a QueryPNRParam under "querypnrparam"; without it the
		// extra is null and the next line throws.
		QueryPNRParam querypnrparam = (QueryPNRParam) getIntent().getSerializableExtra("querypnrparam");
		pnr=querypnrparam.getPnr();
		actionDate=querypnrparam.getActionDate();
		goTrainNo=querypnrparam.getGoTrainNo();
		goCalEventId=querypnrparam.getGoCalEventId();
		LinearLayout tdbg = new LinearLayout(this);
		tdbg.setGravity(Gravity.CENTER);
		// subTitle must exist before the addView calls at the end of onCreate.
		createSubTitle();
	    createMenuBarYb();
		
	    TextView tvComfirmMsg = new TextView(this);
		tvComfirmMsg.setGravity(Gravity.CENTER);
		tvComfirmMsg.setPadding(0, 10, 0, 10);
		if(getString(R.string.language).equals("1"))
			tvComfirmMsg.setTextSize(18);
		else
			tvComfirmMsg.setTextSize(20);
		tvComfirmMsg.setText(getString(R.string.agreecancelbooking)+"\n("+getString(R.string.pnr)+pnr+")");
		tvComfirmMsg.setTextColor(Color.BLACK);
		tdbg.addView(tvComfirmMsg);
		linearlayout.addView(subTitle,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		linearlayout.addView(tdbg,new LayoutParams(LayoutParams.FILL_PARENT,iDisplayHeight-238));
	}
	// 表頭
		private void createSubTitle(){
			subTitle = new TableRow(this);
			subTitle.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 28));
			subTitle.setBackgroundColor(Color.LTGRAY);
			subMsg = new TextView(this);
			subMsg.setGravity(Gravity.CENTER);
			subMsg.setPadding(0, 1, 0, 1);
			subMsg.setText(getString(R.string.cancelbookingconfirm));
			subMsg.setTextSize(18);
			subMsg.setTextColor(Color.RED);
			subTitle.addView(subMsg);
		}
	/**
	 * Resolves each image name to a drawable id by name lookup, where a name with no matching
	 * drawable gives 0, then builds the five-button bar and adds it over the content with
	 * addContentView.
	 */
	private void createMenuBarYb(){
		mb = new CMPmenuBarYb(this);
		for(int i=0;i<MenuBarImgs.length;i++)
			MenuBarImges[i] = getResources().getIdentifier(MenuBarImgs[i], "drawable", getPackageName());
		img1 = MenuBarImges[0];
		img2 = MenuBarImges[1];
		img3 = MenuBarImges[2];
		img4 = MenuBarImges[3];
		img5 = MenuBarImges[4];
		img6 = MenuBarImges[5];
		img7 = MenuBarImges[6];
		img8 = MenuBarImges[7];
		img9 = MenuBarImges[8];
		img10 = MenuBarImges[9];
		
		mb.setImg(img1, img2, img3, img4, img5, img6, img7, img8, img9, img10);
		
		// Passes ConfInfo.rednum, the same counter upDatePnrRecord decrements after a successful
		// cancel.
		mb.setIvNum(ConfInfo.rednum, -1, 65);

		mb.setMenuBtnSize(iDisplayWidth/5);
		// Button 4 is the resting highlight; onCancel(49) restores it after the exit dialog is
		// dismissed.
		mb.setImgDown(4);
		mb.setText(getString(R.string.oknospaces), 18, Color.WHITE);
		// The bar's click listener is cancelok, while the five buttons get maintouch for
		// navigation.
		mb.setBtnOnClickListener(cancelok);
		
		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);
		
		addContentView(mb, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	}
	
	// 登出作業ImageView Button 事件
	private OnTouchListener maintouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Remembered for onDone(49), which picks the target screen from it. Ids 1 to 4 map to
			// specific screens; any other id opens OtherForm.
			btnId = v.getId();
			// A press highlights the touched button and a release asks for confirmation with
			// dialog 49 before leaving; returning true consumes every touch event.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mb.setImgDown(btnId);
				break;
			case MotionEvent.ACTION_UP:
				showExitComfirm(49);
				break;
			}
			return true;
		}
	};
	
	/**
	 * Passes this as the IDialogAction, so the dialog's buttons report to onDone or onCancel with
	 * dialogid.
	 */
	private void showExitComfirm(int dialogid) {
		new ShowMsgDialog(this, this, dialogid, null, null, iDisplayWidth, 0,
				getString(R.string.exitconfirmtitle),getString(R.string.exitconfirm),getString(R.string.cancel),getString(R.string.ok));	
	}

	@Override
	public void onDone(int id, Object firstParam, Object secondParam) {
		// Dialog 50 (from result code 012) opens the store page; if no activity handles the market
		// scheme, startActivity throws and the catch retries with the web address.
		if(id==50){//Google play
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
				startActivity(intent);
			} catch (Exception e) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
				startActivity(intent);
			}
		}else if(id==51){//必更新型
			ConfInfo.bMustUpDateApp=true;
			synchronized (Lock) {
				Lock.notify();
			}
			if(updateLooper!=null){
				updateLooper.quit();
				updateLooper=null;
			}
		}else if (id==49){
			Intent intent = new Intent();
			if(btnId==1){
				intent.setClass(this, WelcomeForm.class);
			}else if(btnId==2){
				intent.setClass(this, TrainInquiryForm.class);
			}else if(btnId==3){
				intent.setClass(this, UnPaidGetListForm.class);
				Bundle bd=new Bundle();
				bd.putInt("iUnPaidGet", 0);
				intent.putExtras(bd);
			}else if(btnId==4){
				intent.setClass(this, PNRUpDateRefundListForm.class);
				Bundle bd=new Bundle();
				bd.putInt("iUpDateRefund", 0);
				intent.putExtras(bd);
			}else
				intent.setClass(this, OtherForm.class);
			startActivity(intent);
		}else if(id==10){
			Intent intent = new Intent();
			intent.setClass(this, PNRUpDateRefundListForm.class);
			Bundle bd=new Bundle();
			bd.putInt("iUpDateRefund", 1);
			intent.putExtras(bd);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(this, PNRUpDateRefundListForm.class);
			Bundle bd=new Bundle();
			bd.putInt("iUpDateRefund", 1);
			intent.putExtras(bd);
			startActivity(intent);
		}
	}

	@Override
	public void onCancel(int id) {
		if(id==49){
			mb.setImgDown(4);
		}
	}
	/** 取消訂位 ok 按鍵 */
	private View.OnClickListener cancelok=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(bConn){
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
				String IMEI = tm.getDeviceId();
				// A device that reports no device id falls back to the Settings ANDROID_ID string
				// as the identifier sent to the service.
				if(IMEI==null || IMEI.equals("")) 
				  IMEI= Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
				CancelBookingParam cancelParam = new CancelBookingParam(IMEI);
				cancelParam.setPnr(pnr);
				cancelParam.setActionDate(actionDate);
				cancelParam.setGoTrainNo(goTrainNo);
				cancelbooking = new SimpleTask();
				cancelbooking.setTaskRunner(CancelBookingForm.this);
				cancelbooking.runTask(CancelBookingForm.this, TaskIdInfo.cancelbooking, getString(R.string.cancelbooksing), cancelParam);	
				bConn=false;
			}
		}
	};
	@Override
	public Object onRun(int id, Object param) {
		Object result = null;
		CancelBookingParam cancelParam=(CancelBookingParam)param;
		// Fills in missing version strings before they go into the client.
		checkConfInfo();
		ThsrServiceClient tclient = new ThsrServiceClient(cancelParam.IMEI,
				ConfInfo.deviceType, ConfInfo.appVersion, ConfInfo.paramVersion);
		if (id == TaskIdInfo.cancelbooking){
			result = tclient.cancelPnr(cancelParam.getPnr());
		} else if (id == TaskIdInfo.paramupdate) {
			result = tclient.syncParameter();
		}
		return result;
	}
	@Override
	public void onRun(String etcode) {
	}
	private void checkConfInfo() {
		if (ConfInfo.appVersion.equals(""))
			setAppVersion();
		// A paramVersion of "0.0" counts as unset, like an empty one, and is reloaded from the
		// local Parameter table.
		if (ConfInfo.paramVersion.equals("") || ConfInfo.paramVersion.equals("0.0"))
			setParamVersion();
	}
	private void setAppVersion() {
		// 取得AppVersion
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			ConfInfo.appVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	private void setParamVersion() {
		Parameter tbparameter = new Parameter(this);
		// Leaves paramVersion unchanged when the table fails to load or holds an empty version.
		if (tbparameter.load())
			if(!tbparameter.ParameterVersion.equals(""))
				ConfInfo.paramVersion = tbparameter.ParameterVersion;
	}
	@Override
	public void onFinished(int id, Object param) {
		// Re-enables the OK button for every finished task, success or not.
		bConn=true;
		if (id == TaskIdInfo.cancelbooking) {
			CancelBookingParam cancelParam=(CancelBookingParam)param;
			GenResult cancelbookingresult = (GenResult) cancelbooking.getResult();	
			// Order of checks: checkCode first, then codes 100 or 011 go through checkResult and
			// isSuccess, 010 starts a parameter sync, 012 prompts an update with dialog 50, and
			// any other code is mapped to a message shown as dialog 10.
			if (!CheckResult.checkCode(cancelbookingresult))
				showMsg("", getString(R.string.cancelbookingerr));
			else if (cancelbookingresult.resultCode.equals("100") || cancelbookingresult.resultCode.equals("011")) {
				if (!CheckResult.checkResult(cancelbookingresult))
					showMsg("",getString(R.string.cancelbookingerr));
				else {
					if (cancelbookingresult.isSuccess.equals("1")) {
						// With code 011, showMustUpdateDialog can block here until onDone(51)
						// runs, so the local record and calendar updates below happen only
						// afterwards.
						if (cancelbookingresult.resultCode.equals("011"))
							showMustUpdateDialog();
						upDatePnrRecord(cancelParam);
						DeleteCal(cancelParam);
						// Success dialog 11; its OK leads through onDone's final branch to the
						// refund list.
						new ShowMsgDialog(
								this,
								this,
								11,
								null,
								null,
								iDisplayWidth,
								0,
								getString(R.string.pnrcancelsucctitle),getString(R.string.pnrcancelsucc),
								"",getString(R.string.ok));
					} else {
						new ShowMsgDialog(
								this,
								this,
								10,
								null,
								null,
								iDisplayWidth,
								4,
								getString(R.string.pnrrefundtfailedtitle),getString(R.string.pnrrefundtfailed),
								"",getString(R.string.ok));
					}
				
				}
					
			} else if (cancelbookingresult.resultCode.equals("010")) {
				// Code 010 starts a parameter sync, reusing the same cancelParam as the task
				// parameter.
				getParamupdate(cancelParam);
			} else if (cancelbookingresult.resultCode.equals("012")) {
				showDoMsg(50, getString(R.string.plsupdatetitle), getString(R.string.plsupdatenow));
			} else {
				MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this, cancelbookingresult.resultCode);
				showDoMsg(10, msginfo.Title, msginfo.Msg);
			}
		} else if (id == TaskIdInfo.paramupdate) {
			// Sync outcome: 100 stores the new parameters, 102 reports the system as busy, and a
			// failed check or any other code shows the sync failure message.
			SyncParameterResult syncParametergenResult = (SyncParameterResult) paramupdate.getResult();
			if (!CheckResult.checkResult(syncParametergenResult))
				showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
			else if (syncParametergenResult.resultCode.equals("100")) {
				if (UpDateSyncParameter.upDateSyncParameter(this,syncParametergenResult))
					showMsg(getString(R.string.paramupdatesucctitle),getString(R.string.paramupdatesucc));
				else
					showMsg(getString(R.string.paramupdatefalsetitle),
							getString(R.string.paramupdatefalse));
			} else if (syncParametergenResult.resultCode.equals("102"))
				showMsg(getString(R.string.pnrstatustitle020), getString(R.string.systembusy));
			else
				showMsg(getString(R.string.paramupdatefalsetitle),	getString(R.string.paramupdatefalse));
		}
	}
	private void getParamupdate(CancelBookingParam param) {
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing),param);
	}	
	 /**
	  * Marks the local PNR row as cancelled: archived, state "1" encrypted, and the change time
	  * stamped with format 3 of the current time. rednum drops by one only when the row was found;
	  * the table is closed either way.
	  */
	 private void upDatePnrRecord(CancelBookingParam cancelParam) {
		   Calendar cal = Calendar.getInstance();
		   PnrRecord tbpnrrecord = new PnrRecord(this);
			if (tbpnrrecord.load(cancelParam.getActionDate() , cancelParam.getPnr())) {
				tbpnrrecord.Archive="1";
				tbpnrrecord.PnrState= DataDesProcess.encryptData("1");
				tbpnrrecord.LastChangeDateTime = DataDesProcess.encryptData(FieldRegular.formatDate(cal, 3));
				tbpnrrecord.update(cancelParam.getActionDate() , cancelParam.getPnr());
				ConfInfo.rednum--;
			}
			tbpnrrecord.close();
	 }  
	 // 刪除去程日曆
		protected void DeleteCal(CancelBookingParam cancelParam){
			CalendarEvent.DeleteCalendarEvent(this, calendarEventURL, goCalEventId);
			UpTicketCalID("0","0",cancelParam);
		}
		// 更新行事曆ID
		private boolean UpTicketCalID(String calID,String calMins,CancelBookingParam cancelParam){
			Ticketing tbTicketing = new Ticketing(this);
			// The ticket row is matched by action date, PNR and getGoTrainNo. When no row
			// matches, nothing changes.
			if (tbTicketing.loadbyTrainNo(cancelParam.getActionDate(),cancelParam.getPnr(), cancelParam.getGoTrainNo())) {
				tbTicketing.CalEventId=calID;
				tbTicketing.CalEventMins=calMins;
				tbTicketing.update(cancelParam.getActionDate(),cancelParam.getPnr(), cancelParam.getGoTrainNo());
			}
			tbTicketing.close();
			// Returns true whether or not a row was updated.
			return true;
		}
	/**
	 * One-button notice with id 0; it differs from showDoMsg only in the id and in which button
	 * slot carries the OK label.
	 */
	private void showMsg(String title,String msg){
		new ShowMsgDialog(
				CancelBookingForm.this,
				CancelBookingForm.this,
				0,
				null,
				null,
				iDisplayWidth,
				0,
				title,msg,
				getString(R.string.ok),"");
	}
	private void showDoMsg(int dialogid,String title,String msg){
		new ShowMsgDialog(
				CancelBookingForm.this,
				CancelBookingForm.this,
				dialogid,
				null,
				null,
				iDisplayWidth,
				0,
				title,msg,
				"",getString(R.string.ok));
	}
	/**
	 * Shows dialog 51 from a new thread with its own Looper, then parks the calling thread on Lock
	 * until onDone(51) notifies it. Skipped entirely once ConfInfo.bMustUpDateApp is true.
	 */
	private void showMustUpdateDialog(){
		if(!ConfInfo.bMustUpDateApp){
		    new Thread() {
		    	@Override
				public void run() {
		    		Looper.prepare();
		    		updateLooper = Looper.myLooper();
		    		showDoMsg(51,
		    				getString(R.string.plsupdatetitle),
		    				getString(R.string.plsupdatepropose));	
		    		Looper.loop();
				}
		    }.start();
		    try {
				synchronized (Lock) {
					Lock.wait();
				}
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and the caller carries on.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Any broadcast matching the filter registered in onResume refreshes the unread count.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	   
	   @Override
	   public void onReceive(Context context, Intent intent) {
		   setMsgNum();
	   }
	};
		
	/**
	 * Counts unseen Notify rows and closes the table before updating the bar.
	 */
	private void setMsgNum(){
		Notify notify=new Notify(this);
		int count = notify.getCountThatNOSeen();
		notify.close();
		mb.setMsgNum(count);
	}
	@Override
	public void onResume() {
	   super.onResume();
	   setMsgNum();
	   
	   // Registered here and unregistered in onPause, so the count updates only while this screen
	   // is in front.
	   registerReceiver(broadcastReceiver,new IntentFilter("com.android.gcm"));
       
	   SharedPreferences sp=getSharedPreferences(getString(R.string.config_sp_id), 0);
	   String AUTHORIZECODE=sp.getString("AUTHORIZE_CODE","");

       // An empty stored AUTHORIZE_CODE starts push registration, with this screen as the
       // callback.
       if(AUTHORIZECODE.equals("")){//沒有AUTHORIZE_CODE 自動向Google取得
    	   GcmService gcm=new GcmService(context, getString(R.string.config_sp_id), this);
    	   gcm.getGCMRegId();
       }

       // When GcmService has flagged the app to close, sets ConfInfo.bCloseApp and returns to
       // ThsrLoadForm with CLEAR_TOP, finishing this screen.
       if(GcmService.isCloseApp){
       	ConfInfo.bCloseApp=true;
       	Intent intent = new Intent();
       	intent.setClass(this,ThsrLoadForm.class);
       	intent.setFlags(
       			Intent.FLAG_ACTIVITY_CLEAR_TOP);
       	startActivity(intent);
       	finish();
       }
	}
	@Override
	public void onNotify(int count) {
		// Only a positive count shows notice dialog 75 and refreshes the counters; c is reread
		// from the table rather than taken from count.
		if(count>0){
			new ShowMsgDialog(
					context,
					(IDialogAction)this,
					75,
					null,
					null,
					iDisplayWidth,
					0,
					"",
					getString(R.string.gcmnotify),
					getString(R.string.ok),
					"");
			//Badge
			Notify notify=new Notify(this);
			int c = notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(c);
			//Samsung Badge
			BadgeSamsung badgeData=new BadgeSamsung(this,"com.ecom.thsrc");
			// This badge is touched only when it reports support, and a c of 0 deletes it;
			// BadgeSony is always given c.
			if(badgeData.isSupport())
			{
				if(c>0)
					badgeData.setBadgeData(c);// set number of badge
				else
					badgeData.deleteBadgeData();
			}
			BadgeSony.setBadge(this, c);
		}
	}
	@Override
	public void onPause() {
	   unregisterReceiver(broadcastReceiver);
	   super.onPause();
	}
}
