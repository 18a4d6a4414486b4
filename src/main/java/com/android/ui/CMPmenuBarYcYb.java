/*
 * Builds a bottom menu bar from a TableLayout with three rows: an agree checkbox, one action
 * button on the button background, and five image buttons on a bar background. setImg stores ten
 * image resources that setImgDown reuses to show one button pressed and the other four normal. The
 * checkbox state is read back through getCbxIsChecked. The action button's listener, text, enabled
 * state and visibility are set through thin forwarding methods, as are the counters for btn3 and
 * btn5.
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

public class CMPmenuBarYcYb extends LinearLayout{

	public ImageView btn1,btn2;
	public CMPmenuPayGetButton btn3;
	public ImageView btn4;
	public CMPmenuPayGetButton btn5;
	
	public CMPcbxAgree cmpCbx;
	public CMPdownButton btnDown;
	
	TableLayout tbl;
	TableRow tr0,tr1,tr2;
	
	public CMPmenuBarYcYb(Context context) {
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
		tr0 = new TableRow(context);
		tr0.setPadding(0, 0, 0, 0);
		// tr0 centers the checkbox in both directions, while tr1 centers its button only
		// vertically.
		tr0.setGravity(Gravity.CENTER);
		tr1 = new TableRow(context);
		tr1.setPadding(0, 0, 0, 0);
		tr1.setGravity(Gravity.CENTER_VERTICAL);
		tr1.setBackgroundResource(R.drawable.btnbg);
		
		cmpCbx = new CMPcbxAgree(context);
		btnDown = new CMPdownButton(context);
		btnDown.setImg(R.drawable.button);
		// The checkbox and the action button share the same span-5 params, so each covers all five
		// columns of the bar row below.
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
		trlp.span = 5;
		cmpCbx.setLayoutParams(trlp);
		btnDown.setLayoutParams(trlp);
		tr0.addView(cmpCbx);
		tr1.addView(btnDown);
		
		tr2 = new TableRow(context);
		tr2.setPadding(0, 0, 0, 0);
		tr2.setBackgroundResource(R.drawable.menubarbg);
		tbl.setPadding(0, 0, 0, 0);
		tr2.addView(btn1);
		tr2.addView(btn2);
		tr2.addView(btn3);
		tr2.addView(btn4);
		tr2.addView(btn5);
		
		// Add order sets the stacking: the checkbox on top, the action button in the middle and
		// the five-button bar at the bottom.
		tbl.addView(tr0);
		tbl.addView(tr1);
		tbl.addView(tr2);
		
		this.addView(tbl);
	}

	//加上btn響事聽
	public void setBtnOnClickListener(OnClickListener listener){
		btnDown.setBtnOnClickListener(listener);
	}
	
	int img1,img2,img3,img4,img5,img6,img7,img8,img9,img10;
	
	//設定iv圖片
	public void setImg(int Img1,int Img2,int Img3,int Img4,int Img5,int Img6,int Img7,int Img8,int Img9,int Img10){
		// setImgDown reads only these fields, so setImg must be called first; until then every
		// field is 0.
		img1 = Img1;img2=Img2;img3=Img3;img4=Img4;img5=Img5;img6=Img6;img7=Img7;img8=Img8;img9=Img9;img10=Img10;
		btn1.setImageResource(img1);
		btn2.setImageResource(img2);
		btn3.setImgBtn(img3);
		btn4.setImageResource(img4);
		btn5.setImgBtn(img5);
	}
	
	//設定menubar動圖
	public void setImgDown(int which){
		// For which=4, btn4 shows img9 and the rest show img1, img2, img3 and img5. Every value
		// outside 1 to 4 presses btn5 with img10.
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
		// Unlike setIvNum, this sends the value to btn5 instead of btn3.
		btn5.setImageText(num);
	}
	
	public void  setMenuPadding(int le,int to,int ri,int bo){
		tbl.setPadding(le, to, ri, bo);
	}
	
	public void setMenuBtnSize(int size){
		// All five buttons get the given width and a fixed height of 50 pixels, and btn3 and btn5
		// also receive the width directly.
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
		tr1.setBackgroundColor(res);
	}
	
	public void setMenuVisibility(int vis){//更改MenuBar可見性
		tbl.setVisibility(vis);
	}
	
	public boolean getCbxIsChecked(){
		// The state is read from the checkbox on each call, and nothing is cached in this class.
		return cmpCbx.getCbxIsChecked();
	}
	
	public void setCbxText(String str){
		cmpCbx.setAgree(str);
	}
	
	public void setText(String str,int textsize,int color){
		btnDown.setText(str,textsize, color);
	}
	
	/**
	 * Enabling and hiding affect only the action button, so the checkbox row and tr1's background
	 * stay as they are.
	 */
	public void setBtnEnabled(boolean eab){
		btnDown.setEnabled(eab);
	}
	
	public void setBtnVisibility(int vis){
		btnDown.setVisibility(vis);
	}

	public boolean getBtnisEnabled(){
		return btnDown.isEnabled();
	}
}
