/*
 * Builds a scrolling screen frame in which a title bar heads a vertical layout inside a
 * ScrollView, so the whole page, title included, scrolls together. onCreate records the screen
 * size and current time and builds the view tree, and the setters forward to the title bar, whose
 * left button finishes the activity.
 */
package com.android.ex;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.ui.CMPtitleBarYb;
import com.android.util.FieldRegular;
import com.ecom.thsrc.R;

import java.util.Calendar;

public abstract class ActivityExYtYsv extends ActivityEx{
	
	
	public String 		mNowDateTime="";//此時時間
	
	public int 			iDisplayHeight=0;
	public int 			iDisplayWidth=0;
	
	private CMPtitleBarYb 		titleBar;
	public  LinearLayout linearlayout;
	
	protected Calendar cal = Calendar.getInstance();
	/**
	 * A ScrollView accepts only one child, here linearlayout, and throws IllegalStateException on
	 * a second, so subclasses add their views to linearlayout.
	 */
	public  ScrollView mainsv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取得現在寬高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        iDisplayHeight=dm.heightPixels;
        iDisplayWidth=dm.widthPixels;
        //取得此時時間
    	mNowDateTime=FieldRegular.formatDate(cal,6);
    	
    	// Plain wrapper holding the ScrollView; it is the view actually added to the activity.
    	LinearLayout svbg=new LinearLayout(this);
    	//titlebar
    	titleBar=new CMPtitleBarYb(this);
    	titleBar.setLeftBtnOnClickListener(left);
    	//實例化subview
    	mainsv=new ScrollView(this);
    	linearlayout=new LinearLayout(this);
    	linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setBackgroundResource(R.drawable.backgroundbody);
        
        
        //新增subview
        linearlayout.addView(titleBar,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // WRAP_CONTENT height lets the layout grow past the screen, which gives the ScrollView
        // something to scroll.
        mainsv.addView(linearlayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        svbg.addView(mainsv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(svbg,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }
    
    public void setRightBtnOnClickListener(View.OnClickListener listener){
    	titleBar.setRightBtnOnClickListener(listener);
    }
    
    public void setTitle(String title,int size,int color){
    	titleBar.setText(title, size, color);
    }
    /**
     * requestFocus only succeeds on a touch screen for views focusable in touch mode, hence both
     * flags first.
     */
    public void setFocus(){
    	titleBar.setFocusable(true);
    	titleBar.setFocusableInTouchMode(true);
    	titleBar.requestFocus();
    }
    public void setBtnStatus(boolean LeftStatus,boolean RightStatus){
    	titleBar.setBtnStatus(LeftStatus, RightStatus);
    }
    public void setLeftBtnText(String text){
    	titleBar.setLeftBtnText(text);
    }
    public void setLeftBtnText(String text,String btntype){
    	titleBar.setLeftBtnText(text, btntype);
    }
    public void setRightBtnText(String text){
    	titleBar.setRightBtnText(text);
    }
    
    
    private OnClickListener left=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
    /**
     * Only calls the superclass, so mNowDateTime still holds the time taken in onCreate.
     */
    @Override
   	public void onResume() {
   		super.onResume();

   	}
    
}
