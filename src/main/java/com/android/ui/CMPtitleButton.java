/*
 * Wraps one Button, 40 pixels tall and as wide as its text, in a LinearLayout, so the bar holding
 * it can shift the button by padding the wrapper. The other methods pass styling, visibility and
 * listeners through to the inner button.
 */
package com.android.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

//標題按鈕
public class CMPtitleButton extends LinearLayout{
	public Button btnTitleBtn;
	
	public CMPtitleButton(Context context) {
		super(context);
		btnTitleBtn=new Button(context);
		btnTitleBtn.setPadding(5,5,5,5);
		addView(btnTitleBtn,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 40));
	}
	
	/**
	 * This pads the wrapper, not the button, which moves the button within its parent.
	 */
	public void setApadding(int left,int top,int right,int bottom){
		this.setPadding(left, top, right, bottom);		
	}
	
	//設定按鈕背景
	public void setImg(int res){
		btnTitleBtn.setBackgroundResource(res);
	}
	
	//設定背景顏色
	public void setBackColor(int BackColor){
		btnTitleBtn.setBackgroundColor(BackColor);
	}
	
	//調整按鈕位置
	public void setBtnGravity(int gravity){
		this.setGravity(gravity);
	}
	
	//設定文字，背景需另外透過setimg設定
	public void setText(String text,int size,int color){
		btnTitleBtn.setText(text);
		btnTitleBtn.setTextSize(size);
		btnTitleBtn.setTextColor(color);
	}
	
	//設定按鈕顯示狀態
	public void setBtnVisibility(int status){
		btnTitleBtn.setVisibility(status);
	}
	
	//設定按鈕事件監聽
	public void setBtnOnClickListener(OnClickListener o){
		btnTitleBtn.setOnClickListener(o);
	}
	
	public void setBtnOnTouchListener(OnTouchListener ivtouch){
		btnTitleBtn.setOnTouchListener(ivtouch);
	}
	
	/**
	 * These override the View id accessors so the id lives on the inner button. A click listener
	 * that reads v.getId() then gets this id.
	 */
	public void setId(int id){
		btnTitleBtn.setId(id);
	}
	
	public int getId(){
		return btnTitleBtn.getId();
	}
}
