/*
 * Shows a full-screen loading background and, after 3 seconds, opens either THSRCMessageForm (when
 * the launching intent carries a true "isNotify" extra) or AgreementForm, waiting for a result.
 * When that form returns, this activity finishes too, so going back never lands on the loading
 * screen. If the shared ConfInfo.bCloseApp flag is set at creation, it instead clears three
 * ConfInfo flags, finishes, and 500 ms later ends the process unless Common.isForeground reports
 * the package in front. onDestroy cancels the pending launch.
 */
package com.ecom.thsrc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.ex.ActivityEx;
import com.android.info.ConfInfo;
import com.android.util.Common;
import com.android.util.IDialogAction;

public class ThsrLoadForm extends ActivityEx implements IDialogAction{
	public int iDisplayWidth = 0;
	private static final int iLoad = 0;
	private final Handler mLoadHandler = new Handler();

    
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);  
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // The flags are reset before finishing so that the next creation takes the normal loading
        // path instead of closing again.
        if (ConfInfo.bCloseApp) {
        	ConfInfo.bMustUpDateApp = false;
        	ConfInfo.bCloseApp=false;
        	ConfInfo.bInit=false;
		    finish();
		    // A fresh Handler is used here rather than mLoadHandler, so the
		    // removeCallbacksAndMessages call in onDestroy does not cancel this exit check.
		    new Handler().postDelayed(new Runnable() { 
				public void run() {
					if(!Common.isForeground("com.ecom.thsrc",getApplicationContext())){
						System.exit(0);}
				}
			}, 500);
        } else {
        	LinearLayout ivbg = new LinearLayout(this);
        	// 設定Background
        	ivbg.setBackgroundResource(R.drawable.android_loading);
        	  
		    // Posted on mLoadHandler so that destroying the activity within the 3000 ms cancels
		    // the launch.
		    mLoadHandler.postDelayed(new Runnable() { 
				public void run() {
		            // 結束Loading畫面，並且進入主畫面
					//依據intent 判斷載入主表單的名稱
					Intent intent;
					if(isNotifyIntent()){
						intent = new Intent(ThsrLoadForm.this, THSRCMessageForm.class);
					} else {
						intent = new Intent(ThsrLoadForm.this, AgreementForm.class);
					}
					// 如果要在結束Activity後得到回傳值，需要呼叫 startActivityForResult()
					startActivityForResult(intent, iLoad);					
				}}, 3000);
		    
		    // -1 is MATCH_PARENT, so the background fills both width and height.
		    addContentView(ivbg, new ViewGroup.LayoutParams(-1,-1 ));
        }
	}

	/****************************************************************************
	 * isNotifyIntent
	 ****************************************************************************/
	private boolean isNotifyIntent(){
		boolean isNotify = false;
		// With no extras, or an "isNotify" key that is absent (getBoolean then gives false), the
		// agreement form is chosen.
		Bundle bd=getIntent().getExtras();
		if(bd!=null){
			isNotify = bd.getBoolean("isNotify");
			if(isNotify){
				return true;
			}
		}
		return false;
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);  		
        //結束Activity，不返回
		finish();
	}
	  
	  @Override
	  protected void onDestroy(){
		  mLoadHandler.removeCallbacksAndMessages(null);
		  super.onDestroy();
	  }
	 
	  /****************************************************************************
	   * iDialogAction
	   ****************************************************************************/
	  @Override
	  public void onCancel(int id) {
	  }

	  /**
	   * Any dialog completion, whatever its id, closes this screen.
	   */
	  @Override
	  public void onDone(int id, Object param1, Object param2) {
		  finish();
	  }

	  @Override
	  public void onRun(String etcode) {	
	  } 
}
