/*
 * Builds a dark grey title bar as a single TableRow, with a fixed caption on the left and a
 * CMPsubTitleButton that fills the rest of the row and is aligned right. Callers set the button's
 * label, background and click handler afterwards. Until setBtnRightText or setBtnRightBlueText is
 * called, the button stays visible with no text.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPsubTitleLtextBar extends LinearLayout {
	public TableRow trSubTitle;
    public TextView leftBtn;
    public CMPsubTitleButton rightBtn ;
    
    
	public CMPsubTitleLtextBar(Context context) {
		super(context);	
		
		trSubTitle=new TableRow(context);
		trSubTitle.setBackgroundColor(Color.DKGRAY);		
		// Width -1 matches the parent; height is a fixed 32 pixels, which setBarHeight later
		// replaces.
		trSubTitle.setLayoutParams(new LayoutParams(-1,32));	
		
		leftBtn = new TextView(context);
		rightBtn = new CMPsubTitleButton(context);
		leftBtn.setPadding(10,2, 0,0); 
		rightBtn.setApadding(0, 0, 10, 0);
    	leftBtn.setText(context.getString(R.string.warningtimeset));			
    	// A language resource of "1" gets the smaller caption size of 18; any other value gets 20.
    	if(getContext().getString(R.string.language).equals("1"))
    		leftBtn.setTextSize(18);
    	else
    		leftBtn.setTextSize(20);
    	leftBtn.setTextColor(Color.WHITE);       

    	rightBtn.setBtnGravity(Gravity.RIGHT);     	
                
        trSubTitle.addView(leftBtn, new TableRow.LayoutParams(-2, -2));
        // The caption wraps its text and the button takes the remaining width, so right gravity
        // pushes the button to the far edge.
        trSubTitle.addView(rightBtn, new TableRow.LayoutParams(-1, -2));
        
		addView(trSubTitle);
		}
	
	/**
	 * An empty string hides the button with GONE. Otherwise, two-character text or "Done" gets the
	 * narrow background and longer text gets the wide one; for example, "OK" is narrow and "Edit"
	 * is wide. A null string throws NullPointerException.
	 */
	public void setBtnRightText(String strText){
    	
    	if(!strText.equals("")){
    		rightBtn.setVisibility(VISIBLE);
    		rightBtn.setText(strText,16,Color.WHITE);
    		
    		if(strText.length()==2){
    			rightBtn.setImg(R.drawable.titlebuttonright2_black);
    		}else if(strText.equals("Done")){
    			rightBtn.setImg(R.drawable.titlebuttonright2_black);
    		}else{             			 
    			rightBtn.setImg(R.drawable.titlebuttonright4_black);
    		}    	
    	}else{
    		rightBtn.setVisibility(GONE);
    	}
    }
	
	 public void setBtnRightBlueText(String strText){
	    	
	    	if(!strText.equals("")){
	    		rightBtn.setVisibility(VISIBLE);
	    		rightBtn.setText(strText,16,Color.WHITE);
	    		
	    		if(strText.length()==2){
	    			rightBtn.setImg(R.drawable.titlebuttonright2_black);
	    		}else if(strText.equals("Done")){
	    			rightBtn.setImg(R.drawable.titlebuttonright2_black);
	    		}else{             			 
	    			rightBtn.setImg(R.drawable.titlebuttonright4_black);
	    		}    	
	    	}else{
	    		rightBtn.setVisibility(GONE);
	    	}
	    }
	
	 public void setBtnOnClickListener(OnClickListener rightlistener) {
			rightBtn.setBtnOnClickListener(rightlistener);
		   	}
			
	 public void setBarResource(int res){
		 trSubTitle.setBackgroundResource(res);
	    }
		
	 public void setBarHeight(int height){
		 trSubTitle.setLayoutParams(new LayoutParams(-1,height));
	    }
}
