/*
 * Shows the numbered terms-of-use screen and, when the user taps the agree button, registers the
 * device with the service on a background SimpleTask before recording the agreement and opening
 * WelcomeForm. onCreate reads the stored Parameter row and goes straight to WelcomeForm if the row
 * fails to load or AgreeTerms is already "1". The activity is both the task runner and the dialog
 * callback. Task work runs in onRun and its result is handled in onFinished, which may chain a
 * parameter-sync task through the same pair. Dialog choices come back through onDone, keyed by the
 * ids 50, 51 and 64 that the show methods pass to ShowMsgDialog.
 */
package com.ecom.thsrc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.database.Database;
import com.android.database.Parameter;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYb;
import com.android.file.FileAccessM;
import com.android.info.ConfInfo;
import com.android.info.ResultCodeInfo;
import com.android.info.TaskIdInfo;
import com.android.info.WarningSetInfo;
import com.android.ui.ShowMsgDialog;
import com.android.util.CheckResult;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.DeviceParam;
import com.android.valueobj.MsgParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.GenResult;
import ecom.thsr.valueobject.SyncParameterResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class AgreementForm extends ActivityExYb implements IDialogAction, ITaskListener{

	private Parameter tbparameter;
	/**
	 * Monitor used for the update prompt: showMustUpdateDialog waits on it and onDone(51) notifies
	 * it.
	 */
	private Object Lock = new Object();
	/**
	 * Volatile because the helper thread in showMustUpdateDialog writes it and onDone reads and
	 * clears it.
	 */
	private volatile Looper updateLooper;
	
	private LinearLayout msgbg;
	private ThsrServiceClient tclient;
	/**
	 * Both tasks are kept in fields so onFinished can read getResult from the task that matches
	 * the finished step id.
	 */
	private SimpleTask registerDevice = null;
	private SimpleTask paramupdate = null;
	/**
	 * Filled by the click listener and reused after a parameter sync to rebuild the client for the
	 * second registration.
	 */
	private String IMEI = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Constructed only for its side effects; the instance is not kept.
	    new Database(this);
		tbparameter = new Parameter(this);

		// Reads the package version name only while ConfInfo.appVersion has not yet been filled.
		if(ConfInfo.appVersion == ""){
			setVersion();
		}
		
		if (tbparameter.load()) {
			
			String mAgreeTerms = tbparameter.select("AgreeTerms");
			String bnews = tbparameter.select("NewMsg");
			// Only the exact string "true" turns on bMsgShow; any other stored value turns it off.
			if (bnews.equals("true"))
	    		ConfInfo.bMsgShow = true;
	    	else
	    		ConfInfo.bMsgShow = false;
			
			// The terms layout is built only when AgreeTerms is anything other than "1";
			// upAgreeTerms writes that "1" once the user accepts.
			if (!mAgreeTerms.equals("1")){
				LinearLayout svbg = new LinearLayout(this);
				ScrollView sv = new ScrollView(this);
				svbg.setPadding(0, 0, 0, 0);
				svbg.setOrientation(LinearLayout.VERTICAL);
				
				msgbg = new LinearLayout(this);
				msgbg.setOrientation(LinearLayout.VERTICAL);
	
				TextView tvTitle = new TextView(this);
				tvTitle.setPadding(0, 10, 0, 10);
				tvTitle.setGravity(Gravity.CENTER);
				tvTitle.setText(getString(R.string.agree_title));
				tvTitle.setTextSize(22);
				tvTitle.setTextColor(Color.rgb(0xff, 0x66, 0x00));
				// When the language resource is "1" the content gets tighter side padding and the
				// title is drawn fake-bold; otherwise it gets symmetric 10-pixel padding.
				if(getString(R.string.language).equals("1")){
					msgbg.setPadding(6, 5, 4, 5);
					TextPaint tp = tvTitle.getPaint();
					tp.setFakeBoldText(true);
				}else{
					msgbg.setPadding(10, 5, 10, 5);
				}
								
				// btnok comes from the base activity; its click goes to the check listener, which
				// starts registration.
				btnok.setText(getString(R.string.i_agree), 20, Color.WHITE);
				btnok.btnDown.setOnClickListener(check);
				// The call order sets the row order, so the intro row comes first and rows 1 to 7
				// follow it.
				createOption0();
				createOption1();
				createOption2();
				createOption3();
				createOption4();
				createOption5();
				createOption6();
				createOption7();
				
				sv.addView(msgbg);
				svbg.addView(sv, new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				linearlayout.addView(tvTitle, new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				// The scrolling block is given the base class's iDisplayHeight, so long terms
				// scroll inside that height while the title stays above it.
				linearlayout.addView(svbg, new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, iDisplayHeight));
			}else{				
				toWelcomeForm();
			}
		}
		else {
			toWelcomeForm();
		}
	}
	
    /**
     * Intro row with no number label, holding only the agree_msg text.
     */
    private void createOption0(){
    	TableRow tr0 = new TableRow(this);
    	
    	TextView tvMsg0 = new TextView(this);
		tvMsg0.setPadding(0, 5, 5, 5);
		tvMsg0.setTextColor(Color.BLACK);
    	tvMsg0.setTextSize(18);
		tvMsg0.setText(getString(R.string.agree_msg));
		
		tr0.addView(tvMsg0);
		msgbg.addView(tr0, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }
	
    /**
     * Numbered rows share one pattern: a wrap-content label such as "1." followed by the message
     * text in the same TableRow.
     */
    private void createOption1(){
    	TableRow tr1 = new TableRow(this);
    	
		TextView tvOption1 = new TextView(this);
		tvOption1.setTextColor(Color.BLACK);
		tvOption1.setText("1.");
		tvOption1.setPadding(0, 5, 5, 5);
		tvOption1.setTextSize(18);
		
    	TextView tvMsg1 = new TextView(this);
		tvMsg1.setTextColor(Color.BLACK);
		tvMsg1.setPadding(0, 5, 0, 5);
		tvMsg1.setText(getString(R.string.agree_msg1));
		tvMsg1.setTextSize(18);

		tr1.addView(tvOption1, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tr1.addView(tvMsg1);
		msgbg.addView(tr1, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }
    
	private void createOption2(){
    	TableRow tr2 = new TableRow(this);
    	
		TextView tvOption2 = new TextView(this);
		tvOption2.setTextColor(Color.BLACK);
		tvOption2.setText("2.");
		tvOption2.setPadding(0, 5, 5, 5);
		tvOption2.setTextSize(18);
    	TextView tvMsg2 = new TextView(this);
		tvMsg2.setTextColor(Color.BLACK);
		tvMsg2.setText(getString(R.string.agree_msg2));
      	tvMsg2.setPadding(0, 5, 0, 5);
      	tvMsg2.setTextSize(18);

		tr2.addView(tvOption2, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tr2.addView(tvMsg2);
		msgbg.addView(tr2, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }
	private void createOption3(){
    	TableRow tr3 = new TableRow(this);
    	
		TextView tvOption3 = new TextView(this);
		tvOption3.setTextColor(Color.BLACK);
		tvOption3.setText("3.");
		tvOption3.setPadding(0, 5, 5, 5);
		tvOption3.setTextSize(18);
    	TextView tvMsg3 = new TextView(this);
		tvMsg3.setTextColor(Color.BLACK);
		tvMsg3.setText(getString(R.string.agree_msg3));
		tvMsg3.setPadding(0, 5, 0, 5);
	 	tvMsg3.setTextSize(18);

		tr3.addView(tvOption3, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tr3.addView(tvMsg3);
		msgbg.addView(tr3, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }
	private void createOption4(){
    	TableRow tr4 = new TableRow(this);
    	
		TextView tvOption4 = new TextView(this);
		tvOption4.setTextColor(Color.BLACK);
		tvOption4.setText("4.");
		tvOption4.setPadding(0, 5, 5, 5);
    	tvOption4.setTextSize(18);
    	
		TextView tvMsg4 = new TextView(this);
		tvMsg4.setTextColor(Color.BLACK);
		tvMsg4.setText(getString(R.string.agree_msg4));
		tvMsg4.setPadding(0, 5, 0, 5);
    	tvMsg4.setTextSize(18);

		tr4.addView(tvOption4, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tr4.addView(tvMsg4);
		msgbg.addView(tr4, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }
	private void createOption5(){
    	TableRow tr5 = new TableRow(this);
    	
		TextView tvOption5 = new TextView(this);
		tvOption5.setTextColor(Color.BLACK);
		tvOption5.setText("5.");
		tvOption5.setPadding(0, 5, 5, 5);
    	tvOption5.setTextSize(18);
    	
		TextView tvMsg5 = new TextView(this);
		tvMsg5.setTextColor(Color.BLACK);
		tvMsg5.setText(getString(R.string.agree_msg5));
		tvMsg5.setPadding(0, 5, 0, 5);
   	    tvMsg5.setTextSize(18);

		tr5.addView(tvOption5, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));		
		tr5.addView(tvMsg5);
		msgbg.addView(tr5, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }
	private void createOption6(){
    	TableRow tr6 = new TableRow(this);
     	
    	TextView tvOption6 = new TextView(this);
     	tvOption6.setTextColor(Color.BLACK);
     	tvOption6.setText("6.");
     	tvOption6.setPadding(0, 5, 5, 5);
      	tvOption6.setTextSize(18);
     	
		TextView tvMsg6 = new TextView(this);
		tvMsg6.setTextColor(Color.BLACK);
		tvMsg6.setText(getString(R.string.agree_msg6));
 		tvMsg6.setPadding(0, 5, 0, 5);
	   	tvMsg6.setTextSize(18);

		tr6.addView(tvOption6, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tr6.addView(tvMsg6);
		msgbg.addView(tr6, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }
	private void createOption7(){
    	TableRow tr7 = new TableRow(this);
    	
    	TextView tvOption7 = new TextView(this);
     	tvOption7.setTextColor(Color.BLACK);
     	tvOption7.setText("7.");
     	tvOption7.setPadding(0, 5, 5, 5);
      	tvOption7.setTextSize(18);

		TextView tvMsg7 = new TextView(this);
		tvMsg7.setTextColor(Color.BLACK);
		tvMsg7.setText(getString(R.string.agree_msg7));
		tvMsg7.setPadding(0, 5, 0, 5);
	   	tvMsg7.setTextSize(18);
   
		tr7.addView(tvOption7, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tr7.addView(tvMsg7);
		msgbg.addView(tr7, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }
	
	/**
	 * If the package cannot be found, the stack trace is printed and appVersion keeps its previous
	 * value.
	 */
	private void setVersion(){ 
	  PackageManager manager = getPackageManager(); 
	  try {
	    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0); 
	    ConfInfo.appVersion = info.versionName;
	  } catch (NameNotFoundException e) {
	    e.printStackTrace();
	  }
	}

	private View.OnClickListener check = new View.OnClickListener() {
		public void onClick(View v) {
			// Does nothing unless bConn is true; onFinished sets it back to true after each task
			// ends.
			if(bConn){
				//获取手机IMEI码
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
				IMEI = tm.getDeviceId(); 
				if(IMEI == null || IMEI.equals("")){
					// Falls back to the Settings ANDROID_ID when the telephony device id is null
					// or empty, so IMEI is never left null by this branch.
					IMEI = Settings.Secure.getString(AgreementForm.this.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				
				registerDevice = new SimpleTask();
				registerDevice.setTaskRunner(AgreementForm.this);
				// The DeviceParam given here is the param that onRun receives and that onFinished
				// later passes on to getParamupdate.
				registerDevice.runTask(AgreementForm.this, TaskIdInfo.registerDevice, getString(R.string.registerdeviceing), new DeviceParam(IMEI));
			}
		}
	};

	/**
	 * Builds a new client on every call from the current ConfInfo versions, so a paramVersion
	 * changed by a sync is used on the next run; unknown step ids return null.
	 */
	public Object onRun(int nextStep, Object param) {
		DeviceParam deviceParam = (DeviceParam)param;
		tclient = new ThsrServiceClient(deviceParam.IMEI, ConfInfo.deviceType, ConfInfo.appVersion, ConfInfo.paramVersion );
		if(nextStep == TaskIdInfo.registerDevice){
			// Writes WarningSetInfo(true, true, 1, 1) before registering, so the file exists even
			// if registration fails.
			WriteFile(true, true, 1,1);
			return tclient.registerDevice();
		}else if(nextStep == TaskIdInfo.paramupdate){
			return tclient.syncParameter();
		}
		return null;
	}
	
    @Override
    public void onFinished(int mcase, Object param) {
    	bConn = true;
    	if(mcase == TaskIdInfo.registerDevice){
    		DeviceParam deviceParam = (DeviceParam) param;
    		GenResult genResult = (GenResult) registerDevice.getResult();
			// showMsg uses dialog id 64, so confirming this connection error still stores the
			// agreement and opens WelcomeForm through onDone.
			if(!CheckResult.checkCode(genResult)){
				// 因連線失敗造成無法註冊時,跳至下頁,
				showMsg("",getString(R.string.registerdeviceerr));
			}else if(genResult.resultCode.equals("100") || genResult.resultCode.equals("011")){
				if(genResult.resultCode.equals("011")){
					showMustUpdateDialog();
				}
	   			taskRegisterDeviceSucc();
				}else if(genResult.resultCode.equals("010") ){
					getParamupdate(deviceParam);
				}else if(genResult.resultCode.equals("012") ){//手機版本需要更新
					showDoMsg(50,getString(R.string.plsupdatetitle), getString(R.string.plsupdatenow));
				}else{
					// Any other code is turned into a title and message by ResultCodeInfo and
					// shown with id 64.
					MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this, genResult.resultCode);
					showMsg(msginfo.Title, msginfo.Msg);
				}
			}
    	else if(mcase == TaskIdInfo.paramupdate){
    		SyncParameterResult syncParametergenResult = (SyncParameterResult) paramupdate.getResult();
    		if(!CheckResult.checkResult(syncParametergenResult)){
    			// Also shown with id 64, so tapping OK after a failed sync leads on to
    			// WelcomeForm.
    			showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
    		}else if(syncParametergenResult.resultCode.equals("100")){

    			// After the new parameters are stored, ConfInfo.paramVersion is refreshed and the
    			// device registers again with that version. This call runs directly here and its
    			// result is not read. The success message uses id 64, which completes the
    			// agreement.
    			if(UpDateSyncParameter.upDateSyncParameter(this, syncParametergenResult)){
    				setParamVersion();
    				tclient = new ThsrServiceClient(IMEI, ConfInfo.deviceType, ConfInfo.appVersion, ConfInfo.paramVersion );
    				tclient.registerDevice();
    				showMsg( getString(R.string.paramupdatesucctitle),getString(R.string.paramupdatesucc));
    			}else{
    				// Id 0 matches no branch in onDone, so the user stays on this form and can tap
    				// agree again.
    				showDoMsg(0,getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
    			}
    		}else if(syncParametergenResult.resultCode.equals("102") ){
				// Code "102" gets its own busy message, again with id 0.
				showDoMsg(0,getString(R.string.pnrstatustitle020), getString(R.string.systembusy));
			}else{
    			showDoMsg(0,getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
    		}
    	}
    }
    /**
     * Reloads the stored row and copies its ParameterVersion into ConfInfo. The old version is
     * kept if the load fails or the stored version is empty.
     */
    private void setParamVersion(){
		Parameter tbparam = new Parameter(this);
		if( tbparam.load() ){
			if(!tbparam.ParameterVersion.equals("")){
				ConfInfo.paramVersion = tbparam.ParameterVersion;
			}
		}
	}
    
	/**
	 * Serializes a WarningSetInfo into a byte array, wraps the bytes in an input stream and hands
	 * it to FileAccessM to write as WarningSetInfo.txt under the app folder. I/O errors are only
	 * printed, and each stream is closed separately in finally.
	 */
	private void WriteFile(boolean payflag, boolean goflag, int paytime, int gotime){
    	WarningSetInfo setInfo = new WarningSetInfo(payflag,goflag,paytime,gotime);
    	
    	FileAccessM fm = new FileAccessM();
    	
    	ByteArrayOutputStream bos = null;
    	ObjectOutputStream oos = null;
		ByteArrayInputStream bis = null;
		try {
			bos = new ByteArrayOutputStream();
    		oos = new ObjectOutputStream(bos);
    		oos.writeObject(setInfo);
    		byte[] data = bos.toByteArray(); 
    		bis = new ByteArrayInputStream(data);

    		String folder = "data/data/com.ecom.thsrc/file";
    		File folderFile = new File(folder);
    		if(!folderFile.exists()){
    			// mkdir creates only the last folder level; its result is not checked, so a
    			// failure shows up later as an exception from writeFile.
    			folderFile.mkdir();
    		}
    		
    		fm.writeFile(bis, folder + "/" + "WarningSetInfo.txt");
    	} catch (FileNotFoundException e1) {
    		e1.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		if (oos != null) {
    			try {
    				oos.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if (bos != null) {
    			try {
    				bos.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if (bis != null){
    			try {
    				bis.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }
	
    /**
     * Marks the terms as accepted before leaving, so the next launch skips this screen.
     */
    private void taskRegisterDeviceSucc(){
   		upAgreeTerms();
    	toWelcomeForm();
	}
    
    /**
     * Runs at most once per process: onDone(51) sets bMustUpDateApp, and any later call then
     * returns at once without waiting.
     */
    private void showMustUpdateDialog(){
    	
    	if(!ConfInfo.bMustUpDateApp)		{
    		// Show the dialog on its own looper thread and block until onDone(51) notifies
    		Thread thread = new Thread() {
			  	public void run() {
					Looper.prepare();
					updateLooper = Looper.myLooper();
	    			showDoMsg(51,getString(R.string.plsupdatetitle), getString(R.string.plsupdatepropose));
					Looper.loop();
				}
			  };thread.start();
	    	try {
				synchronized(Lock){
					// Blocks the caller until onDone(51) calls notify; any other way of closing
					// the dialog leaves this wait unreleased.
					Lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Sets AgreeTerms to "1" on the freshly loaded row and inserts it; onCreate checks for exactly
     * this value.
     */
    private void upAgreeTerms() {
		tbparameter.load();
		tbparameter.AgreeTerms = "1";
		tbparameter.insert();
	}
   
    public void toWelcomeForm() {
		Intent intent = new Intent();
		intent.setClass(this, WelcomeForm.class);
		startActivity(intent);
		// finish removes this form from the back stack, so Back in WelcomeForm does not return to
		// the terms.
		finish();
	}
    
	/**
	 * Uses TaskIdInfo.paramupdate as the step id so onRun calls syncParameter and onFinished takes
	 * the sync branch.
	 */
	private void getParamupdate(DeviceParam Param){
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing),Param);
	}
	
	/**
	 * Fixed dialog id 64; confirming it in onDone accepts the terms and moves on.
	 */
	private void showMsg(String title,String msg){
		new ShowMsgDialog(
				this, 
				this,
				64, 
				null, 
				null, 
				iDisplayWidth, 
				0,	 
				title,			
				msg,					
				"", 
				getString(R.string.ok));
	}
	
	/**
	 * The caller picks the id: 50 opens the store page, 51 releases the update wait, and 0 does
	 * nothing in onDone.
	 */
	private void showDoMsg(int dialogid,String title,String msg){
		new ShowMsgDialog(
				this, 
				this,
				dialogid, 
				null, 
				null, 
				iDisplayWidth, 
				0,	 
				title,			
				msg,					
				"", 
				getString(R.string.ok));
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back closes the form without saving the agreement; any other key returns false and is
	    // not consumed.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	        return true;
		}
		return false;
	}
	
	@Override
	public void onCancel(int id) {
		
	}

	@Override
	public void onDone(int id, Object param1, Object param2) {
		// Tries the market: URI first; if starting that activity throws, it retries with the web
		// address of the same listing.
		if(id == 50){
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
				startActivity(intent);
			} catch (Exception e) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
				startActivity(intent);
			}
		}else if(id == 51){
			// Sets the flag before notifying, so the released thread and later calls see the
			// prompt as already shown. The helper looper is then quit so its thread can end.
			ConfInfo.bMustUpDateApp = true;
				synchronized(Lock){
					Lock.notify();
				}
			if(updateLooper != null){
				updateLooper.quit();
				updateLooper = null;
			}
		}else if(id == 64){
			upAgreeTerms();
			toWelcomeForm();
		}
	}
	
	@Override
	public void onRun(String etcode) {
	}

}
