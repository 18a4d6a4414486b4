/*
 * Works like the left title button but is full width with right gravity and a 10-pixel default
 * padding. The 40-pixel button therefore sits at the right edge unless a caller's padding moves
 * it. It can also store an int tag on the inner button.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

public class CMPtitleRightButton extends LinearLayout {
	public Button btnTitleBtn;
	
	
	public CMPtitleRightButton(Context context) {
		super(context);
		this.setPadding(10,10,10,10);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.RIGHT);
		btnTitleBtn=new Button(context);
		btnTitleBtn.setPadding(5,5,5,5);
		addView(btnTitleBtn,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 40));
	}
	
	/**
	 * This replaces the whole padding. CMPtitleBarYb uses left values of 265 or 235 to place the
	 * button measured from the bar's left edge.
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
	
	public void setId(int id){
		btnTitleBtn.setId(id);
	}
	
	public int getId(){
		return btnTitleBtn.getId();
	}
	
	/**
	 * Overloads View.setTag(Object) with an int, which is boxed and stored on the inner button,
	 * leaving the wrapper's own tag untouched.
	 */
	public void setTag(int tag){
		btnTitleBtn.setTag(tag);
	}
}
