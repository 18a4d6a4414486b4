/*
 * Builds a bottom menu bar from a TableLayout with one row holding a two-part action button above
 * a row of five image buttons on a bar background. setImg stores ten image resources that
 * setImgDown later reuses to show one button pressed and the other four normal. Listeners and
 * texts for the left and right halves are forwarded to the action button, while btn3 and btn5 take
 * counter values through setIvNum and setMsgNum. Setting the right text to the oknospaces string
 * also gives the action row its background and a top gap.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ecom.thsrc.R;

public class CMPmenuBarYbb extends LinearLayout{

	public ImageView btn1,btn2,btn4;
	public CMPmenuPayGetButton btn3;
	public CMPmenuPayGetButton btn5;
	
	public CMPtwoDownButton btnDown;
	
	TableLayout tbl;
	TableRow tr,tr1;
	
	public CMPmenuBarYbb(Context context) {
		super(context);
		this.setGravity(Gravity.BOTTOM);
		
		btn1 = new ImageView(context);
		btn2 = new ImageView(context);
		btn3 = new CMPmenuPayGetButton(context);
		btn4 = new ImageView(context);
		btn5 = new CMPmenuPayGetButton(context);
		
		btn1.setId(1);btn1.setPadding(0, 0, 0, 0);
		btn2.setId(2);btn2.setPadding(0, 0, 0, 0);
		btn3.setId(3);btn3.setPadding(0, 0, 0, 0);
		btn4.setId(4);btn4.setPadding(0, 0, 0, 0);
		btn5.setId(5);btn5.setPadding(0, 0, 0, 0);
		
		btn1.setScaleType(ScaleType.FIT_CENTER);
		btn2.setScaleType(ScaleType.FIT_CENTER);
		btn4.setScaleType(ScaleType.FIT_CENTER);
		
		tbl = new TableLayout(context);
		tr = new TableRow(context);
		tr.setPadding(0, 0, 0, 0);
		
		// The short button image is used here, and span 5 lets the action button stretch across
		// all five columns of the bar row.
		btnDown = new CMPtwoDownButton(context);
		btnDown.setImg(R.drawable.buttonshort);
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
		trlp.span = 5;
		btnDown.setLayoutParams(trlp);
		tr.addView(btnDown);
		
		tr1 = new TableRow(context);
		tr1.setPadding(0, 0, 0, 0);
		tr1.setBackgroundResource(R.drawable.menubarbg);
		tbl.setPadding(0, 0, 0, 0);
		tr1.addView(btn1);
		tr1.addView(btn2);
		tr1.addView(btn3);
		tr1.addView(btn4);
		tr1.addView(btn5);
		// The action row is added first, so the five-button bar sits under it.
		tbl.addView(tr);
		tbl.addView(tr1);
		
		this.addView(tbl);
	}

	public void setBtnOnClickListener(OnClickListener leftlistener,OnClickListener rightlistener){
		// The left and right listeners go to the two halves of the button in that order.
		btnDown.setBtnOnClickListener(leftlistener,rightlistener);
	}
	
	int img1,img2,img3,img4,img5,img6,img7,img8,img9,img10;
	
	// images 1-5 are the normal button images, 6-10 the pressed ones
	public void setImg(int Img1,int Img2,int Img3,int Img4,int Img5,int Img6,int Img7,int Img8,int Img9,int Img10){
		// setImgDown reads only these fields, so setImg must be called before it.
		img1 = Img1;img2=Img2;img3=Img3;img4=Img4;img5=Img5;img6=Img6;img7=Img7;img8=Img8;img9=Img9;img10=Img10;
		btn1.setImageResource(img1);
		btn2.setImageResource(img2);
		btn3.setImgBtn(img3);
		btn4.setImageResource(img4);
		btn5.setImgBtn(img5);
	}
	
	// shows the pressed image on the chosen button; any other value selects button 5
	public void setImgDown(int which){
		// which=2 shows img7 on btn2 and resets the other four to their normal images, while
		// values such as 0 or 6 fall into the default branch.
		switch(which){
		case 1:
			btn1.setImageResource(img6);
			btn2.setImageResource(img2);
			btn3.setImgBtn(img3);
			btn4.setImageResource(img4);
			btn5.setImgBtn(img5);
			break;
		case 2:
			btn1.setImageResource(img1);
			btn2.setImageResource(img7);
			btn3.setImgBtn(img3);
			btn4.setImageResource(img4);
			btn5.setImgBtn(img5);
			break;
		case 3:
			btn1.setImageResource(img1);
			btn2.setImageResource(img2);
			btn3.setImgBtn(img8);
			btn4.setImageResource(img4);
			btn5.setImgBtn(img5);
			break;
		case 4:
			btn1.setImageResource(img1);
			btn2.setImageResource(img2);
			btn3.setImgBtn(img3);
			btn4.setImageResource(img9);
			btn5.setImgBtn(img5);
			break;
		default:
			btn1.setImageResource(img1);
			btn2.setImageResource(img2);
			btn3.setImgBtn(img3);
			btn4.setImageResource(img4);
			btn5.setImgBtn(img10);
			break;
		}
	}
	
	
	public void setIvNum(int num,int color,int top){
		btn3.setImageText(num);
	}
	
	public void setIvNum(int num,int color){
		btn3.setImageText(num);
	}
	
	public void setMsgNum(int num){
		// Unlike setIvNum, this sends the value to btn5, which is the same button type as btn3.
		btn5.setImageText(num);
	}
	
	public void  setMenuPadding(int le,int to,int ri,int bo){
		tbl.setPadding(le, to, ri, bo);
	}
	
	public void setMenuBtnSize(int size){
		// All five buttons share width size and a fixed height of 50 pixels, and btn3 and btn5
		// also get the width directly.
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(size,50);
		btn1.setLayoutParams(trlp);
		btn2.setLayoutParams(trlp);
		btn3.setLayoutParams(trlp);
		btn4.setLayoutParams(trlp);
		btn5.setLayoutParams(trlp);
		btn3.setButtonWidth(size);
		btn5.setButtonWidth(size);
	}
	
	public void setTrBackgroundResource(int res){
		tr.setBackgroundColor(res);
	}
	
	public void setMenuVisibility(int vis){
		tbl.setVisibility(vis);
	}
	
	public void setDownLeftBtnText(String text,int textsize,int color){
		btnDown.setLeftText(text,textsize, color);
	}

	public void setDownRightBtnText(String text,int textsize,int color){
		btnDown.setRightText(text,textsize, color);
		// The row gets its background and 10-pixel top gap only when the text exactly equals the
		// oknospaces resource. A null text throws NullPointerException here, after the button has
		// already received it.
		if(text.equals(getContext().getString(R.string.oknospaces))){
			tr.setBackgroundResource(R.drawable.btnbg);
			tr.setPadding(0, 10, 0, 0);
		}
	}
	
	public void setBtnEnabled(boolean eab){
		btnDown.setEnabled(eab);
	}
	
	public void setBtnVisibility(int vis){
		btnDown.setVisibility(vis);
	}
	
	/**
	 * The height h is forwarded unchanged to the two-part button.
	 */
	public void setBtnLayoutpam(int h){
		btnDown.setBtnLayoutParams(h);
	}
	
	public int getMenuBarHeight(){
		// getHeight reports the last completed layout, so this returns 0 before the first layout
		// pass. invalidate only requests a redraw.
		tbl.invalidate();
		return tbl.getHeight();
	}
	
	public boolean getBtnisEnabled(){
		return btnDown.isEnabled();
	}
}
