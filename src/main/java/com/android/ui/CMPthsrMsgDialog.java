/*
 * Builds the same kind of modal message dialog as CMPthsrMessageDialog, but without a link line. A
 * Builder gathers the width, icon, message and one button, and create() lays out an icon column
 * beside a scrolling message, two 1-pixel divider lines and a centered button row. The button only
 * forwards its click to the stored listener with the dialog and BUTTON_NEGATIVE. Closing is left
 * to that listener, as the back key is ignored.
 */
package com.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPthsrMsgDialog  extends Dialog{
   public CMPthsrMsgDialog(Context context, int theme) {
        super(context, theme);
    }
   
  public CMPthsrMsgDialog(Context context) {
        super(context);
    }
	
// Swallows the back key so the dialog can only be closed by its button
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
		return true;
	default:
		return false;
	}
}
 
/**
 * widthpix and iconid start at 0 and msg starts empty; negativeButtonText stays null until a
 * setNegativeButton overload runs.
 */
public static class Builder {
	 private Context context;
	 private int widthpix=0;
	 private int iconid=0;
	    private String msg="";
	    private String negativeButtonText;
	 
	    /**
	     * Read when the button is clicked rather than when create() runs, so the last listener set
	     * before the click is the one called.
	     */
	    DialogInterface.OnClickListener negativeButtonClickListener;
	    public Builder(Context context) {
	               this.context = context;
	       }
	 
	   public Builder setWidthPix(int widthpix) {
	        this.widthpix= widthpix;
	        return this;
	    }
	     
	    public Builder setIconId(int iconid){
	    	this.iconid=iconid;
	    	return this;
	    }

	    public Builder setMessage(String msg) {
	        this.msg = msg;
	        return this;
	    }

	    public Builder setNegativeButton(int negativeButtonText,
	           DialogInterface.OnClickListener listener) {
	    	// Looks the text up by resource id and casts it to String.
	    	this.negativeButtonText = (String) context.getText(negativeButtonText);
	       negativeButtonClickListener = listener;
	       return this;
    	}
	    
	    public Builder setNegativeButton(String negativeButtonText,
			           DialogInterface.OnClickListener listener) {
			    	this.negativeButtonText = negativeButtonText;
			       negativeButtonClickListener = listener;
			       return this;
	    	}

   	
	
	public CMPthsrMsgDialog create() {
			final CMPthsrMsgDialog dialog = new CMPthsrMsgDialog(context, R.style.Dialog);
	        LinearLayout layout = new LinearLayout(context);
	        LinearLayout colorlayout = new LinearLayout(context);   
	        LinearLayout leftlayout = new LinearLayout(context);   
	        // The ScrollView holds tvMsg directly as its single child.
	        ScrollView sv=new ScrollView(context);
	        TableRow trMsg=new TableRow(context);
	        
	        
	        layout.setBackgroundResource(R.layout.dialogbg);
	        layout.setOrientation(LinearLayout.VERTICAL);
	        // The minimum is 20 pixels under widthpix; for example, widthpix 480 gives 460.
	        layout.setMinimumWidth(widthpix-20);  
	        layout.setGravity(Gravity.CENTER);
		 
	        CMPfunNButton ivlogo = new CMPfunNButton(context);
			TextView tvColorLine = new TextView(context);
			TextView tvMsg = new TextView(context);
		    
	        TextView tvLine1  = new TextView(context);     
			TextView tvLine2 = new TextView(context);
	                
	        TableRow trBtnRow=new TableRow(context);
	        Button NegativeButton  = new Button(context);
		    
			
			leftlayout.setOrientation(LinearLayout.VERTICAL);
	        trBtnRow.setGravity(Gravity.CENTER);
	                
	        trBtnRow.setPadding(10, 6, 10, 0);
		     
	        // Values 0, 1 and 2 each choose one icon; any other value sets no image.
	        if(iconid==0)
	        	ivlogo.setImgBtn(R.drawable.icon_notice);
		     
		    if(iconid==1)
		    	ivlogo.setImgBtn(R.drawable.icon_update);
		     
		    if(iconid==2)
		        ivlogo.setImgBtn(R.drawable.icon_getticketsucc);
			
		    // The 12-pixel top padding drops the 10-pixel orange bar below the icon in the
		    // 75-pixel left column.
		    colorlayout.setPadding(0, 12, 0, 0);
			 
		    tvColorLine.setHeight(10);	 
			tvColorLine.setBackgroundColor(0xFFFF6600);
			 
			tvMsg.setPadding(15, 15, 4, 10);
			// Integer division runs first, so widthpix 480 gives 320 and 100 gives 33*2 = 66.
			tvMsg.setWidth(widthpix/3*2);
			tvMsg.setTextColor(Color.WHITE);	
			tvMsg.setTextSize(18);
			tvMsg.setText(msg);
						 
			  
		    // Two 1-pixel lines in different greys form the divider above the button row.
		    tvLine1.setHeight(1);
		    tvLine1.setBackgroundColor(0xFF262626);
				    
			tvLine2.setHeight(1);
			tvLine2.setBackgroundColor(0xFF444444);
			    
			NegativeButton.setBackgroundResource(R.drawable.dialoglongbtn);
			NegativeButton.setText(negativeButtonText);
			NegativeButton.setTextSize(18);
			NegativeButton.setTextColor(0xFFFFFFFF); 
			NegativeButton.setOnClickListener(new View.OnClickListener(){
			      public void onClick(View v){
			    	 // Throws NullPointerException on click if no negative listener was set.
			    	 negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			     }});    		 
			    
			trBtnRow.addView(NegativeButton);	
			colorlayout.addView(tvColorLine,new ViewGroup.LayoutParams(75,-2));
			leftlayout.addView(ivlogo,new ViewGroup.LayoutParams(75,-2));
			leftlayout.addView(colorlayout,new ViewGroup.LayoutParams(75,-2));
			trMsg.addView(leftlayout,new TableRow.LayoutParams(75,-2));		 	 
		           
		    sv.addView(tvMsg,new ViewGroup.LayoutParams(-2,-2));		    
			// The row is 215 pixels tall, matching the row height below, so a long message scrolls
			// instead of growing the dialog.
			trMsg.addView(sv,new TableRow.LayoutParams(-2,215));
			layout.addView(trMsg,new ViewGroup.LayoutParams(-1,215));         
			layout.addView(tvLine1, new ViewGroup.LayoutParams(-1,-2));   
			layout.addView(tvLine2, new ViewGroup.LayoutParams(-1,-2));
			layout.addView(trBtnRow, new ViewGroup.LayoutParams(-1,-2));
			// Width is fixed at 300 pixels, and height wraps the contents.
			dialog.setContentView(layout,new ViewGroup.LayoutParams(300,-2));
	        return dialog;
	    	}
		}
}
