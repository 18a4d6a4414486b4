/*
 * Builds a screen frame with a title bar that carries both buttons and a five-button menu bar
 * layered over a vertical layout. onCreate records the screen size, device details and three
 * formatted times, then wires the title bar and menu bar. The setters forward to the title bar. A
 * menu tap navigates with FormClass as the context, so setFormClass must be called before a button
 * is released.
 */
package com.android.ex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.ui.CMPmenuBar;
import com.android.ui.CMPtitleBarYb;
import com.android.util.FieldRegular;
import com.ecom.thsrc.OtherForm;
import com.ecom.thsrc.PNRUpDateRefundListForm;
import com.ecom.thsrc.R;
import com.ecom.thsrc.TrainInquiryForm;
import com.ecom.thsrc.UnPaidGetListForm;
import com.ecom.thsrc.WelcomeForm;

import java.util.Calendar;

public abstract class ActivityExYtYmYtb extends ActivityEx{
	
	public Activity FormClass;
	
	public String 		mNowDateTime="",m1HourDateTime="",m110HourDateTime="";//此時時間
	public int    		mDayOfWeek=0;	  //1 2 ...7;
	public int 			iDisplayHeight=0;
	public int 			iDisplayWidth=0;
	
	private CMPtitleBarYb 		titleBar;
	public  LinearLayout linearlayout;
	
	protected CMPmenuBar 		mb;
	private int[] 			MenuBarImges=new int[10];
	private String[] 		MenuBarImgs=ImgsInfo.MenuBarImgs;
	private int img1=0,img2=0,img3=0,img4=0,img5=0,img6=0,img7=0,img8=0,img9=0,img10=0;
	public int  iApi=0;
	public String Brand="";
	public String Device="";
	
	/**
	 * True only when API level is 15, the brand matches one exact string and getModel accepts the
	 * device code; this class never reads it, so it is left for subclasses.
	 */
	public boolean isAndroid4=false;
	
	/**
	 * Protected and shared with subclasses; onCreate leaves it 1 hour 10 minutes ahead of the time
	 * it was created.
	 */
	protected Calendar cal = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取得現在寬高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        iApi=android.os.Build.VERSION.SDK_INT;
        Brand=android.os.Build.BRAND;
        Device=android.os.Build.DEVICE;
        // All three conditions must hold; brand and device are compared case-sensitively with
        // equals.
        if((iApi==15)&&(Brand.equals("SEMC"))&&(getModel(Device)))
        {
        	isAndroid4=true;
        }
        
        
        iDisplayHeight=dm.heightPixels;
        iDisplayWidth=dm.widthPixels;
        //取得此時時間Add
    	mNowDateTime=FieldRegular.formatDate(cal,6);
    	// cal is shifted in place, so the offsets add up: at 14:00, m1HourDateTime is 15:00 and
    	// m110HourDateTime is 15:10.
    	cal.add(Calendar.HOUR,1);
    	m1HourDateTime=FieldRegular.formatDate(cal,6);
    	cal.add(Calendar.MINUTE,10);
    	// After this, cal is 1 hour 10 minutes ahead, so mDayOfWeek is the weekday at that moment.
    	// At 23:30 on a Sunday it gives Monday, 2, since Calendar counts Sunday as 1 and Saturday
    	// as 7.
    	m110HourDateTime=FieldRegular.formatDate(cal,6);
    	//取得此時為星期幾
    	 mDayOfWeek = cal.get(Calendar.DAY_OF_WEEK); //1 2 ...7;
    	 
    //依語言切換選單圖片
    	if(getString(R.string.language).equals("1"))
    	{
    		MenuBarImgs=ImgsInfo.MenuBarEnImgs;
    	}
    	//titlebar
    	titleBar=new CMPtitleBarYb(this);
    	// The left title button finishes this activity by default; a subclass can pass another
    	// listener through setLeftBtnOnClickListener.
    	titleBar.setLeftBtnOnClickListener(left);
    	//實例化subview
    	linearlayout=new LinearLayout(this);
    	linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setBackgroundResource(R.drawable.backgroundbody);
        
        
        
        //menuBar
        mb=new CMPmenuBar(this);
        // MenuBarImgs may hold at most ten names, the size of MenuBarImges; a name with no
        // drawable leaves id 0.
        for (int i = 0; i < MenuBarImgs.length; i++) {
        	MenuBarImges[i]=getResources().getIdentifier(MenuBarImgs[i], "drawable",getPackageName());
			
		}
        
        img1=MenuBarImges[0];
        img2=MenuBarImges[1];
        img3=MenuBarImges[2];
        img4=MenuBarImges[3];
        img5=MenuBarImges[4];
        img6=MenuBarImges[5];
        img7=MenuBarImges[6];
        img8=MenuBarImges[7];
        img9=MenuBarImges[8];
        img10=MenuBarImges[9];
        
        mb.setImg(img1, img2, img3, img4, img5, img6, img7, img8, img9, img10);
        mb.setIvNum(ConfInfo.rednum, -1);
        // A fifth of the screen width per button, e.g. 1080 px gives 216 px, so the five buttons
        // fill the row.
        mb.setMenuBtnSize(iDisplayWidth/5);
        mb.btn1.setOnTouchListener(maintouch);
        mb.btn2.setOnTouchListener(maintouch);
        mb.btn3.setOnTouchListener(maintouch);
        mb.btn4.setOnTouchListener(maintouch);
        mb.btn5.setOnTouchListener(maintouch);
        
        //新增subview
        linearlayout.addView(titleBar,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(linearlayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Added after the layout and filling the parent, so the menu bar is layered over the
        // screen content.
        addContentView(mb,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
    }
    
    private boolean getModel(String model)
    {
    	// Exact, case-sensitive match against five device codes; any other code, including a
    	// differently cased one, returns false.
    	return model.equals("LT15i")||model.equals("ST17i")||model.equals("ST18i")||model.equals("LT18i")||model.equals("MT11i");
    }
    
    public void setTitle(String title,int size,int color){
    	titleBar.setText(title, size, color);
    }
    public int getMenuBarHeight(){
   
    	return mb.getMenuBarHeight();
    }
    public void setMenuBarAt(int menuid){
    	mb.setImgDown(menuid);
    }
    public void setFormClass(Activity formclass){
    	FormClass=formclass;
    }
    
    public void setLeftBtnOnClickListener(View.OnClickListener listener){
    	titleBar.setLeftBtnOnClickListener(listener);
    }
    public void setRightBtnOnClickListener(View.OnClickListener listener){
    	titleBar.setRightBtnOnClickListener(listener);
    }
    /**
     * On a touch screen requestFocus only succeeds for views focusable in touch mode, so the title
     * bar must be made so before it can take focus.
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
	
	
	 private OnTouchListener maintouch=new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press highlights the image with this id. Release opens the form for ids 1 to 4,
				// and any other id opens OtherForm.
				int imgid=v.getId();

				switch (event.getAction()){
				
				case MotionEvent.ACTION_DOWN:
					mb.setImgDown(imgid);
					break;
				case MotionEvent.ACTION_UP:
					
					Intent intent=new Intent();
					 
					if(imgid==1){
						intent.setClass(FormClass, WelcomeForm.class);
						
					}else if(imgid==2){
						intent.setClass(FormClass, TrainInquiryForm.class);
						
					}else if(imgid==3){
						intent.setClass(FormClass, UnPaidGetListForm.class);
						Bundle bd=new Bundle();
						bd.putInt("iUnPaidGet", 0);
						intent.putExtras(bd);
					}else if(imgid==4){
						intent.setClass(FormClass, PNRUpDateRefundListForm.class);
						Bundle bd=new Bundle();
						bd.putInt("iUpDateRefund", 0);
						intent.putExtras(bd);
					}else{
						intent.setClass(FormClass, OtherForm.class);
					}
					
					
					// Opens the target without finishing this activity, which stays on the back
					// stack.
					startActivity(intent);
					break;
				
				}
				
				// Consumes every action, handled or not, so the menu buttons' own click handling
				// never runs.
				return true;			
			}
		};
    
    
    
}
