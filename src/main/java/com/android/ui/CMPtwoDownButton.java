/*
 * Lays out two buttons side by side along the bottom of this view. Each button sits in a
 * LinearLayout with 5 pixels of side padding, and both wrappers share a single TableRow. The
 * buttons are public, and the setters apply text, background, enabled state and click listeners to
 * them one at a time or as a pair. Row padding and colour go to the TableRow, not to this view.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;

public class CMPtwoDownButton extends LinearLayout {

	private	TableRow		tr1 ;
	private LinearLayout	btnLeftLayout;
	private LinearLayout 	btnRightLayout;
	public Button 			btnLeftDown;
	public Button 			btnRightDown;
	
	public CMPtwoDownButton(Context context) {
		super(context);
		
		this.setPadding(5, 5, 5, 5);
		this.setGravity(Gravity.BOTTOM);
		
		tr1 = new TableRow(context);
		btnLeftLayout = new LinearLayout(context);
		btnRightLayout= new LinearLayout(context);
		
		btnLeftLayout.setPadding(5, 0, 5, 0);
		btnRightLayout.setPadding(5, 0, 5, 0);
		
		btnLeftDown = new Button(context);
		btnRightDown= new Button(context);
		
		// Each button fills its wrapper's width, so button width follows whatever width
		// setBtnLayoutParams gives the wrapper.
		btnLeftLayout.addView(btnLeftDown, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		btnRightLayout.addView(btnRightDown, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		tr1.addView(btnLeftLayout);
		tr1.addView(btnRightLayout);
		this.addView(tr1, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	public void setBtnOnClickListener(OnClickListener leftlistener,OnClickListener rightlistener){
		btnLeftDown.setOnClickListener(leftlistener);
		btnRightDown.setOnClickListener(rightlistener);
	}
	public void setApadding(int left, int top,int right, int bottom){
		// Pads the inner row only; the 5-pixel padding the constructor set on this view stays.
		tr1.setPadding(left, top, right, bottom);
	}
	public void setBackColor(int color){
		tr1.setBackgroundColor(color);
	}
	public void setLeftText(String text,int textSize,int textColor){
		btnLeftDown.setText(text);
		btnLeftDown.setTextSize(textSize);
		btnLeftDown.setTextColor(textColor);
	}
	public void setRightText(String text,int textSize,int textColor){
		btnRightDown.setText(text);
		btnRightDown.setTextSize(textSize);
		btnRightDown.setTextColor(textColor);
	}
	public void setImg(int resid){
		// The same background resource goes on both buttons.
		btnLeftDown.setBackgroundResource(resid);
		btnRightDown.setBackgroundResource(resid);
	}
	public void setBtnEnabled(boolean enabled){
		// One flag sets both buttons. The getters read each button separately, so their results
		// differ only if a caller changes a public button directly.
		btnLeftDown.setEnabled(enabled);
		btnRightDown.setEnabled(enabled);
	}
	public boolean getLeftBtnisEnabled(){
		return btnLeftDown.isEnabled();
	}
	public boolean getRightBtnisEnabled(){
		return btnRightDown.isEnabled();
	}
	public void setBtnLayoutParams(int width){
		// The wrappers sit in a TableRow, so they need TableRow.LayoutParams; e.g. width 150 makes
		// each button column 150 pixels wide with wrapped height.
		btnLeftLayout.setLayoutParams(new TableRow.LayoutParams(width,LayoutParams.WRAP_CONTENT));
		btnRightLayout.setLayoutParams(new TableRow.LayoutParams(width,LayoutParams.WRAP_CONTENT));
	}
}
