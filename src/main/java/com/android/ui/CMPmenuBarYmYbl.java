/*
 * Builds a bottom-anchored bar from a TableLayout with three rows: a single left-hand message, a
 * button, and a row of five menu images. The constructor creates and nests every view once, and
 * the setters then only forward text, images, the listener and state to those children. setImg
 * must run before setImgDown, which redraws only from the ten image ids that setImg saved.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPmenuBarYmYbl extends LinearLayout 
{
    public ImageView btn1;
    public ImageView btn2;
    public CMPmenuPayGetButton btn3;
    public ImageView btn4;
    public CMPmenuPayGetButton btn5;
	TableLayout tbl;
	public CMPdownButton btnDown;
	TableRow tr,tr0,tr1;
	/**
	 * Ten drawable ids from setImg. The first five are normal images for btn1 to btn5, img6 to
	 * img9 are alternates for btn1 to btn4, and img10 is the alternate for btn5. They stay 0 until
	 * setImg is called.
	 */
	int img1,img2,img3,img4,img5,img6,img7,img8,img9,img10;
	
	LinearLayout trinner;
	public TextView tvLeftMsg;
	public CMPmenuBarYmYbl(Context context){
		super(context);		
		this.setGravity(Gravity.BOTTOM);
		btn1 = new ImageView(context);
		btn2 = new ImageView(context); 
		btn3 = new CMPmenuPayGetButton(context);
		btn4 = new ImageView(context);
		btn5 = new CMPmenuPayGetButton(context);
		trinner = new LinearLayout(context);
		tvLeftMsg = new TextView(context);
		tvLeftMsg.setPadding(10, 0, 0, 0);
		// Ids 1 to 5 let a single listener tell the five menu buttons apart with getId().
		btn1.setId(1);
		btn1.setPadding(0, 0, 0, 0);
		btn2.setId(2);
		btn2.setPadding(0, 0, 0, 0);		
		btn3.setId(3);		
		btn3.setPadding(0, 0, 0, 0);		
		btn4.setId(4);	
		btn4.setPadding(0, 0, 0, 0);
		btn5.setId(5);
		btn5.setPadding(0,0,0,0);
		
		btn1.setScaleType(ScaleType.FIT_CENTER);
		btn2.setScaleType(ScaleType.FIT_CENTER);		
		btn4.setScaleType(ScaleType.FIT_CENTER);
		tbl = new TableLayout(context);
		tr = new TableRow(context);
		tr0 = new TableRow(context);
		// The background covers the whole table, and the top padding of 10 set below shows a strip
		// of it above the message row.
		tbl.setBackgroundResource(R.drawable.shopper_downbg);
		
		tr0.setPadding(0,0,0,0);
		
		btnDown = new CMPdownButton(context);
		btnDown.setImg(R.drawable.button);
		// One span-5 params object is shared by btnDown and trinner, so each spans the five menu
		// columns of tr1.
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		trlp.span = 5;
		btnDown.setLayoutParams(trlp);
		///內框
		trinner.setLayoutParams(trlp);
		trinner.setGravity(Gravity.BOTTOM);
		// The message wraps its content, so its width follows the text instead of a fixed size.
		trinner.addView(tvLeftMsg, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tr.addView(trinner);
		tr0.addView(btnDown);
		tr1 = new TableRow(context);
		tr1.setPadding(0, 0, 0, 0);		
		tr1.setBackgroundResource(R.drawable.menubarbg);
		tbl.setPadding(0, 10, 0, 0);		
		tr1.addView(btn1);
		tr1.addView(btn2);
		tr1.addView(btn3);
		tr1.addView(btn4);
		tr1.addView(btn5);
		// Rows stack in the order added: message, then btnDown, then the menu row at the bottom.
		tbl.addView(tr);
		tbl.addView(tr0);
		tbl.addView(tr1);
		this.addView(tbl);
				
	}
	
	public void setBtnOnClickListener(OnClickListener ocLis){
		btnDown.setBtnOnClickListener(ocLis);
	}
	/**
	 * Saves all ten ids and shows only the five normal images. Img6 to Img10 wait for setImgDown.
	 */
	public void setImg(int Img1,int Img2,int Img3,int Img4,int Img5,int Img6,int Img7,int Img8,int Img9,int Img10)
	{
		img1 = Img1;
		img2 = Img2;
		img3 = Img3;
		img4 = Img4;
		img5 = Img5;
		img6 = Img6;
		img7 = Img7;
		img8 = Img8;
		img9 = Img9;
		img10 = Img10;
        btn1.setImageResource(Img1);
        btn2.setImageResource(Img2);
        btn3.setImgBtn(Img3);
        btn4.setImageResource(Img4);
        btn5.setImgBtn(Img5);
	}
	/**
	 * Values 1 to 4 switch btn1 to btn4 to their alternates img6 to img9, and any other value
	 * switches btn5 to img10. For example, setImgDown(4) shows img1, img2, img3, img9 and img5.
	 * Every branch resets the other four buttons to their normal images.
	 */
	public void setImgDown(int which)
	{
		switch (which){
		case 1:btn1.setImageResource(img6);
				btn2.setImageResource(img2);
				btn3.setImgBtn(img3);
				btn4.setImageResource(img4);
				btn5.setImgBtn(img5);
				break;
		case 2:btn1.setImageResource(img1);
		btn2.setImageResource(img7);
		btn3.setImgBtn(img3);
		btn4.setImageResource(img4);
		btn5.setImgBtn(img5);
		break;
		case 3:btn1.setImageResource(img1);
		btn2.setImageResource(img2);
		btn3.setImgBtn(img8);
		btn4.setImageResource(img4);
		btn5.setImgBtn(img5);
		break;
		case 4:btn1.setImageResource(img1);
		btn2.setImageResource(img2);
		btn3.setImgBtn(img3);
		btn4.setImageResource(img9);
		btn5.setImgBtn(img5);
		break;
		default:btn1.setImageResource(img1);
		btn2.setImageResource(img2);
		btn3.setImgBtn(img3);
		btn4.setImageResource(img4);
		btn5.setImgBtn(img10);
		break;
		}
	}	
	
	public void setIvNum(int num,int color,int top)
	{
	   btn3.setImageText(num);
	}
	public void setIvNum(int num,int color)
	{
	   btn3.setImageText(num);
	}
	
	//購物車
	public void setMsgNum(int num)
	{
	   btn5.setImageText(num);
	}
	/**
	 * setTextSize reads size as scaled pixels, and color is a packed ARGB value.
	 */
	public void setLeftDownMsg(String Msg,int size,int color){
		tvLeftMsg.setText(Msg);
		tvLeftMsg.setTextSize(size);
	    tvLeftMsg.setTextColor(color);
	}
	public void setMenuPadding(int PaddingLeft, int PaddingTop, int PaddingRight, int PaddingBottom ){
		tbl.setPadding(PaddingLeft, PaddingTop, PaddingRight, PaddingBottom);
	}
	/**
	 * All five buttons share one params object: the given width by 50 pixels high. btn3 and btn5
	 * also get the width through setButtonWidth.
	 */
	public void setMenuBtnSize(int width){
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(width,50);
		btn1.setLayoutParams(trlp);
		btn2.setLayoutParams(trlp);
		btn3.setLayoutParams(trlp);
		btn4.setLayoutParams(trlp);
		btn5.setLayoutParams(trlp);
		btn3.setButtonWidth(width);
		btn5.setButtonWidth(width);
	}
	/**
	 * no is used as a color value on tr0, the btnDown row.
	 */
	public void setTrBackgroundResource(int no){
		tr0.setBackgroundColor(no);
	}
	
	public void setMenuVisibility(int visibility){
		tbl.setVisibility(visibility);
	}
	
	public void setText(String Msg,int size,int color){
		btnDown.setText(Msg,size,color);
	}
	public void setBtnEnabled(boolean bln){
		btnDown.setEnabled(bln);
	}
	public void setBtnVisibility(int visibility){
		btnDown.setVisibility(visibility);
		
	}
		
	/**
	 * Returns the enabled state last set through setBtnEnabled.
	 */
	public boolean getBtnisEnabled(){
		return btnDown.isEnabled();
	}
}
