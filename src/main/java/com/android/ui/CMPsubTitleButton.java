/*
 * Wraps a single Button inside a LinearLayout, so callers style and wire the inner button through
 * forwarding methods, while padding and gravity on the outer layout decide where that button sits.
 */
package com.android.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

public class CMPsubTitleButton extends LinearLayout {
	
     public Button btnTitleBtn;
     
	public CMPsubTitleButton(Context context) {
		super(context);	
		
		btnTitleBtn=new Button(context);
		btnTitleBtn.setPadding(5,5,5,5);
		addView(btnTitleBtn);
	}
	
	/**
	 * Pads the outer layout, not the button, which keeps its own padding of 5 on every side.
	 */
	public void setApadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}
	
	public void setImg(int res){
		btnTitleBtn.setBackgroundResource(res);
	}
	
	public void setBackColor(int BackColor){
		btnTitleBtn.setBackgroundColor(BackColor);
	}
	
    /**
     * Gravity of the outer layout decides where the wrapped button sits inside it.
     */
    public void setBtnGravity(int gravity){
    	setGravity(gravity);
    }
		
    /**
     * Size goes through Button.setTextSize(float), so it is read in scaled pixels.
     */
    public void setText(String strText,int size,int color){
    	btnTitleBtn.setText(strText);
    	btnTitleBtn.setTextSize(size);
    	btnTitleBtn.setTextColor(color);
    }

   
      public void setBtnVisibility(int vsibility){
     	btnTitleBtn.setVisibility(vsibility);
    }
     
    public void setBtnOnClickListener(OnClickListener l) {
		btnTitleBtn.setOnClickListener(l);
    	
	}
    
    public void setBtnOnTouchListener(OnTouchListener ivtouch) {
   	btnTitleBtn.setOnTouchListener(ivtouch);
	}
    
    // The id is held by the inner button, not by this layout
    public void setId(int id){
   	 btnTitleBtn.setId(id);
   }

    public int getId(){
      return btnTitleBtn.getId();
   }
    
    
}
