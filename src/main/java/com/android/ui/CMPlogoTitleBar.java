/*
 * Builds a title bar whose text row and logo image share one AbsoluteLayout. That layout places
 * children by coordinates rather than one after another, so the logo is drawn over the bar instead
 * of beside it. The bar starts 44 pixels high, and the setters change its background, its height,
 * and the text's content, size, color and gravity.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class CMPlogoTitleBar extends LinearLayout {
    public TableRow titlebar;
    public TextView titlemsg;
    public CMPlogoTitleBar(Context context) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
    	AbsoluteLayout abl=new AbsoluteLayout(context);
    	titlebar=new TableRow(context);
    	titlebar.setGravity(Gravity.CENTER);
    	titlebar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,44));
    	titlemsg=new TextView(context);
    	titlemsg.setGravity(Gravity.CENTER);
    	titlemsg.setPadding(0, 1, 0, 1);
		CMPtitleImg ivLogo=new CMPtitleImg(getContext());
		titlebar.addView(titlemsg);
		abl.addView(titlebar);	
		abl.addView(ivLogo);
		addView(abl,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}	
    
    public void setBarResource(int res) {
    	titlebar.setBackgroundResource(res);
	}        

    public void setBarColor(int color) {
    	titlebar.setBackgroundColor(color);
	}  

    public void setBarHeight(int bh) {
    	// Uses AbsoluteLayout parameters at x 0, y 0 because the bar's parent is the
    	// AbsoluteLayout.
    	titlebar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT,bh,0,0));
	} 

    public void setText(String msg,int size,int color){
    	titlemsg.setText(msg);
    	titlemsg.setTextSize(size);
    	titlemsg.setTextColor(color);
    }
            
    /**
     * Sends gravity to the title text, so calling this on the bar never changes how the outer
     * LinearLayout places its own child.
     */
    @Override
    public void setGravity(int gravity){
    	titlemsg.setGravity(gravity);
    } 
}
