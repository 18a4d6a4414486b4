/*
 * Builds a shared screen frame for the forms that subclass it. onCreate records the screen size
 * and current time, then layers a title bar, left and right title buttons and a five-button bottom
 * menu bar over a vertical layout. Subclasses fill in the title, button labels, menu text and
 * highlighted item through the setters. setFormClass must be called before a menu button is
 * released, because that Activity is the context of the navigation Intent, while the left button
 * closes the screen through finish().
 */
package com.android.ex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.android.ui.CMPmenuBarYmYb;
import com.android.ui.CMPtitleBar;
import com.android.ui.CMPtitleButton;
import com.android.ui.CMPtitleRightButton;
import com.android.util.FieldRegular;
import com.ecom.thsrc.OtherForm;
import com.ecom.thsrc.PNRUpDateRefundListForm;
import com.ecom.thsrc.R;
import com.ecom.thsrc.TrainInquiryForm;
import com.ecom.thsrc.UnPaidGetListForm;
import com.ecom.thsrc.WelcomeForm;

import java.util.Calendar;

public abstract class ActivityExYtYmYmYb extends ActivityEx{
	
	public Activity FormClass;
	
	public String 		mNowDateTime="";//此時時間
	
	public int 			iDisplayHeight=0;
	public int 			iDisplayWidth=0;
	
	public  LinearLayout linearlayout;
	private CMPtitleBar 		titleBar;
	public CMPtitleButton 		btnLeft;
	public CMPtitleRightButton  btnRight;
	
	
	protected CMPmenuBarYmYb 		mb;
	/**
	 * Holds up to ten drawable ids resolved by name from MenuBarImgs; a name with no matching
	 * drawable leaves 0, since getIdentifier returns 0 when nothing is found.
	 */
	private int[] 			MenuBarImges=new int[10];
	private String[] 		MenuBarImgs=ImgsInfo.MenuBarImgs;
	private int img1=0,img2=0,img3=0,img4=0,img5=0,img6=0,img7=0,img8=0,img9=0,img10=0;
	
	private Calendar calendar = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取得現在寬高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        iDisplayHeight=dm.heightPixels;
        iDisplayWidth=dm.widthPixels;
        //取得此時時間
    	mNowDateTime=FieldRegular.formatDate(calendar,6);
      //依語言切換選單圖片
    	if(getString(R.string.language).equals("1"))
    	{
    		// Only the exact string "1" switches to the English image names; any other value keeps
    		// ImgsInfo.MenuBarImgs.
    		MenuBarImgs=ImgsInfo.MenuBarEnImgs;
    	}
    	//titlebar
    	titleBar=new CMPtitleBar(this);
    	//實例化subview
    	linearlayout=new LinearLayout(this);
    	linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setBackgroundResource(R.drawable.backgroundbody);
        
        
        btnLeft=new CMPtitleButton(this);
        btnLeft.setApadding(5, 0, 10, 0);
        btnRight=new CMPtitleRightButton(this);
        btnRight.setApadding(265, 0, 5, 0);
        // Only the left button gets a default listener here; the right button has none.
        btnLeft.setBtnOnClickListener(left);
        //menuBar
        mb=new CMPmenuBarYmYb(this);
        // MenuBarImgs may hold at most ten names, the size of MenuBarImges; more would throw
        // ArrayIndexOutOfBoundsException, fewer leave the trailing ids at 0.
        for (int i = 0; i < MenuBarImgs.length; i++) {
        	MenuBarImges[i]=getResources().getIdentifier(MenuBarImgs[i], "drawable",getPackageName());
			
		}
        
        // setImg takes the ids by position, so the order of MenuBarImgs decides which image each
        // menu slot shows.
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
        mb.setIvNum(ConfInfo.rednum, -1,82);
        // Each menu button gets a fifth of the screen width, e.g. 720 px wide gives 144 px per
        // button, so five buttons span the width.
        mb.setMenuBtnSize(iDisplayWidth/5);
        // All five buttons share maintouch, which tells them apart by view id.
        mb.btn1.setOnTouchListener(maintouch);
        mb.btn2.setOnTouchListener(maintouch);
        mb.btn3.setOnTouchListener(maintouch);
        mb.btn4.setOnTouchListener(maintouch);
        mb.btn5.setOnTouchListener(maintouch);
        
        //新增subview
        linearlayout.addView(titleBar,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each addContentView call adds another layer to the content area. The title buttons,
        // added after the layout, sit over the title bar, and the menu bar, added last and filling
        // the parent, sits above them all.
        addContentView(linearlayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        addContentView(btnLeft, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(btnRight, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(mb,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
    }
    
    public void setLeftDownMsg(String leftmsg,int size,int color){
    	mb.setLeftDownMsg(leftmsg, size, color);
    }
    public void setRightDownMsg1(String rightmsg,int size,int color){
    	mb.setRightDownMsg1(rightmsg, size, color);
    }
    public void setRightDownMsg2(String rightmsg,int size,int color){
    	mb.setRightDownMsg2(rightmsg, size, color);
    }
    public void setBtnOnClickListener(View.OnClickListener listener){
    	mb.setBtnOnClickListener(listener);
    }
    
    
    public void setTitle(String title,int size,int color){
    	titleBar.setText(title, size, color);
    }
    /**
     * Only hides: false sets a button to GONE, but true never makes a hidden button visible again.
     */
    public void setBtnStatus(boolean LeftStatus,boolean RightStatus){
    	
    	if(!LeftStatus){
    		btnLeft.setVisibility(View.GONE);
    	}
    	if(!RightStatus){
    		btnRight.setVisibility(View.GONE);
    	}
    	
    }
    /**
     * Picks the background by label, e.g. "OK" (two characters) gets titlebuttonleft2, exactly
     * "Back" gets titlebuttonleft3, anything else gets titlebuttonleft4.
     */
    public void setLeftBtnText(String text){
    	
    	btnLeft.setText(text, 16, Color.WHITE);
    	if(text.length()==2){
    		btnLeft.setImg(R.drawable.titlebuttonleft2);
    	}else{
    		if(text.equals("Back")){
    			btnLeft.setImg(R.drawable.titlebuttonleft3);
        	}else{
        		btnLeft.setImg(R.drawable.titlebuttonleft4);
        	}
    	}
    	
    }
    /**
     * Same length rule, but btntype sets the direction: "<" gives left-pointing images, any other
     * value right-pointing ones; "Back" gets no special case here.
     */
    public void setLeftBtnText(String text,String btntype){
    	
    	btnLeft.setText(text, 16, Color.WHITE);
    	if(text.length()==2){
    		if(btntype.equals("<")){
    			btnLeft.setImg(R.drawable.titlebuttonleft2);
    		}else{
    			btnLeft.setImg(R.drawable.titlebuttonright2);
    		}
    		
    	}else{
    		if(btntype.equals("<")){
    			btnLeft.setImg(R.drawable.titlebuttonleft4);
    		}else{
    			btnLeft.setImg(R.drawable.titlebuttonright4);
    		}
        		
    	}
    	
    }
    public void setRightBtnText(String text){
    	btnRight.setText(text, 16, Color.WHITE);
    	if(text.length()==2){
    		btnRight.setImg(R.drawable.titlebuttonright2);
    	}else{
    		btnRight.setImg(R.drawable.titlebuttonright4);

    	}
    	
    }
    public void setTrBackgroundResource(int res){
    	mb.setTrBackgroundResource(res);
    }
    public void setText(String text,int size,int color){
    	mb.setText(text, size, color);
    }
    /**
     * menuid is the view id that maintouch also reads, so a subclass can mark its own menu item as
     * pressed.
     */
    public void setMenuBarAt(int menuid){
    	mb.setImgDown(menuid);
    }
    public void setFormClass(Activity formclass){
    	FormClass=formclass;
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
				// The view id picks both the pressed image and the destination. Ids 1 to 4 map to
				// fixed forms, and any other id opens OtherForm.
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
						// The unpaid list form is started with the extra iUnPaidGet set to 0.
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
					
					
					// Starts the target without finishing this activity, so this screen stays on
					// the back stack.
					startActivity(intent);
					break;
				
				}
				
				// Returns true for every action, including those not handled above, so the event
				// is consumed and the buttons' own click handling does not run.
				return true;			
			}
		};
    
    
    
}
