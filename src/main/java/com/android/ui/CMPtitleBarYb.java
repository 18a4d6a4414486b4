/*
 * Builds a title bar with a centred title plus a left and a right button. The row and both buttons
 * are stacked in an AbsoluteLayout, and each button's horizontal place comes only from its
 * wrapper's left padding. For that reason the text setters also pick a background image and
 * padding to fit the label's length. Click listeners are passed straight through to the inner
 * buttons.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPtitleBarYb extends LinearLayout {
	public TableRow tr1;
	public TextView Tv1;
	public CMPtitleButton btnLeft;
	public CMPtitleRightButton btnRight;
	
	public CMPtitleBarYb(Context context) {
		super(context);		
		tr1=new TableRow(context);
		tr1.setGravity(Gravity.CENTER);		
		tr1.setBackgroundResource(R.drawable.header_bg);
		tr1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 44));
		Tv1=new TextView(context);
		Tv1.setGravity(Gravity.CENTER);
		Tv1.setPadding(0, 1, 0, 1);
		btnLeft=new CMPtitleButton(context);
		btnLeft.setApadding(5,0,10,0);
		btnRight=new CMPtitleRightButton(context);
		btnRight.setApadding(265,0,5,0);
		// Children added without coordinates sit at the layout's origin, so the row and both
		// buttons overlap. The 5 and 265 left paddings set above are what spread the buttons
		// across the bar.
		AbsoluteLayout abl=new AbsoluteLayout(context);
		tr1.addView(Tv1);
		abl.addView(tr1);
		abl.addView(btnLeft);
		abl.addView(btnRight);
		addView(abl,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));		
	}
	
	public void setBarResource(int res){
		tr1.setBackgroundResource(res);
	}
	
	public void setBarHeight(int height){
		tr1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
	}

	public void setText(String Tv1Text,int Tv1Size,int Tv1Color){
		Tv1.setText(Tv1Text);
		Tv1.setTextSize(Tv1Size);
		Tv1.setTextColor(Tv1Color);
	}

	public void setGravity(int gravity){
		Tv1.setGravity(gravity);
	}
	
	//隱藏btnLeft或btnRight
	public void setBtnStatus(boolean LeftStatus, boolean RightStatus){
		if(!LeftStatus){
			// 8 is View.GONE, which hides the button and frees its space. Passing true does
			// nothing, so it never re-shows a button hidden earlier.
			btnLeft.setVisibility(8);
		}
		if(!RightStatus){
			btnRight.setVisibility(8);
		}
	}
		
	//設定左按鈕UI，依按鈕文字設定字型大小與背景
	public void setLeftBtnText(String text){																			
		btnLeft.setText(text,16,Color.WHITE);																		
		// The length test runs before the "Back" test, so any two-character label gets the short
		// image. "Back" has four characters and reaches the second branch. Any other label, such
		// as "Reminder List", gets the wide image, and those two long labels are set again at size
		// 12 after the size-16 default.
		if(text.length()==2){
			btnLeft.setImg(R.drawable.titlebuttonleft2);
		}else if(text.equals("Back")){
			btnLeft.setImg(R.drawable.titlebuttonleft3);
		}else{ 
			if(text.equals("Reminder List")) { btnLeft.setText(text,12,Color.WHITE); }
			if(text.equals("Ticket Information")) { btnLeft.setText(text,12,Color.WHITE); }
			btnLeft.setImg(R.drawable.titlebuttonleft4);
		}
	}
	
	//設定左按鈕UI，依btntype決定向左或向右的按鈕背景
	public void setLeftBtnText(String text,String btntype){													
		btnLeft.setText(text,16,Color.WHITE);																		
		// A btntype of "<" picks a left-pointing image and any other value a right-pointing one.
		// The text length chooses between the short image (2 characters) and the wide one.
		if(text.length()==2){
			if(btntype.equals("<")){  //向左
				btnLeft.setImg(R.drawable.titlebuttonleft2);
			}else{ //向右
				btnLeft.setImg(R.drawable.titlebuttonright2);
			}			
		}else{ 
			if(btntype.equals("<")){ //向左
				btnLeft.setImg(R.drawable.titlebuttonleft4);
			}else{ //向右
				btnLeft.setImg(R.drawable.titlebuttonright4);
			}			
		}
	}
	
	public void setLeftBtnOnClickListener(OnClickListener o){
		btnLeft.setBtnOnClickListener(o);
	}
	
	public void setRightBtnOnClickListener(OnClickListener o){
		btnRight.setBtnOnClickListener(o);
	}
	
	//設定右按鈕UI
	public void setRightBtnText(String text){
		// Only these two labels get size 14 instead of 16.
		if(text.equals("Download") || text.equals("Reminder")){
			btnRight.setText(text, 14, Color.WHITE);
		}else{
			btnRight.setText(text, 16, Color.WHITE);
		}
		
		// Each branch sets the left padding: 265 for a 2-character text, 235 for any other text.
		if(text.length()==2){
			btnRight.setImg(R.drawable.titlebuttonright2);
			btnRight.setApadding(265, 0, 5, 0);
		}else{
			btnRight.setImg(R.drawable.titlebuttonright4);
			btnRight.setApadding(235, 0, 5, 0);
		}
	}				

}
