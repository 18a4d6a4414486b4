/*
 * Builds a bottom menu bar from a TableLayout with two rows, each holding one wide action button,
 * above a row of five image buttons on a bar background. Callers pass ten image resources to
 * setImg, which keeps them so that setImgDown can later show one button pressed and restore the
 * other four. setBtnOnClickListener wires the two action buttons and hides the row of any button
 * that gets no listener. The other setters forward text, padding, size, visibility and counter
 * values to the child views.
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

public class CMPmenuBarYbYb extends LinearLayout{

	public ImageView btn1,btn2;
	public CMPmenuPayGetButton btn3;
	public ImageView btn4;
	public CMPmenuOtherButton btn5;
	
	public CMPdownButton btnDown1;
	public CMPdownButton btnDown2;
	
	TableLayout tbl;
	TableRow trBtn1,trBtn2;
	TableRow tr1;
	
	public CMPmenuBarYbYb(Context context) {
		super(context);
		
		// Gravity BOTTOM keeps the table against the bottom edge when this bar is given more
		// height than the table needs.
		this.setGravity(Gravity.BOTTOM);
		
		btn1 = new ImageView(context);
		btn2 = new ImageView(context);
		btn3 = new CMPmenuPayGetButton(context);
		btn4 = new ImageView(context);
		btn5 = new CMPmenuOtherButton(context);
						
		// Ids 1 to 5 follow the button order in the bar and match the values that setImgDown
		// handles.
		btn1.setId(1);btn1.setPadding(0, 0, 0, 0);
		btn2.setId(2);btn2.setPadding(0, 0, 0, 0);
		btn3.setId(3);btn3.setPadding(0, 0, 0, 0);
		btn4.setId(4);btn4.setPadding(0, 0, 0, 0);
		btn5.setId(5);btn5.setPadding(0, 0, 0, 0);
		
		
		btn1.setScaleType(ScaleType.FIT_CENTER);
		btn2.setScaleType(ScaleType.FIT_CENTER);
		btn4.setScaleType(ScaleType.FIT_CENTER);
		btn5.setIvMsgSow();
		
		tbl = new TableLayout(context);
		trBtn1 = new TableRow(context);
		trBtn2 = new TableRow(context);
		
		// Only the first action row gets a 10-pixel top gap, so the second row sits directly under
		// it.
		trBtn1.setPadding(0, 10, 0, 0);
		trBtn2.setPadding(0, 0, 0, 0);
		
		trBtn1.setGravity(Gravity.CENTER_VERTICAL);
		trBtn2.setGravity(Gravity.CENTER_VERTICAL);
		
		btnDown1 = new CMPdownButton(context);
		btnDown1.setImg(R.drawable.button);
		btnDown2 = new CMPdownButton(context);
		btnDown2.setImg(R.drawable.button);
		// Both action buttons share one params object. Span 5 lets each button stretch across all
		// five columns of the bar row instead of taking only the first column.
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
		trlp.span = 5;
		trlp.setMargins(0,0, 0, 0);
		btnDown1.setLayoutParams(trlp);
		btnDown2.setLayoutParams(trlp);
		trBtn1.addView(btnDown1);
		trBtn2.addView(btnDown2);
		
		
		tr1 = new TableRow(context);
		tr1.setPadding(0, 0, 0, 0);
		tr1.setBackgroundResource(R.drawable.menubarbg);
		tbl.setPadding(0, 0, 0, 0);
		tr1.addView(btn1);
		tr1.addView(btn2);
		tr1.addView(btn3);
		tr1.addView(btn4);
		tr1.addView(btn5);
		
		// Rows stack top to bottom in the order they are added, so the five-button bar ends up
		// last, under both action buttons.
		tbl.addView(trBtn1);
		tbl.addView(trBtn2);
		tbl.addView(tr1);
		
		this.addView(tbl);
		
	}

	// a null listener hides its button row (INVISIBLE)
	public void setBtnOnClickListener(OnClickListener listener1,OnClickListener listener2){
		if(listener1!=null){
			btnDown1.setBtnOnClickListener(listener1);
			// A first listener puts the button background on the whole table. For example, (a, b)
			// keeps both rows on one background, (null, b) hides row one and paints only row two,
			// and (a, null) hides row two.
			tbl.setBackgroundResource(R.drawable.btnbg);
		}else{
			trBtn1.setVisibility(4);
		}
		if(listener2!=null){
			btnDown2.setBtnOnClickListener(listener2);
			if(listener1==null)
			trBtn2.setBackgroundResource(R.drawable.btnbg);
		}else{
			trBtn2.setVisibility(4);
		}
	}
	
	int img1,img2,img3,img4,img5,img6,img7,img8,img9,img10;
	
	// images 1-5 are the normal button images, 6-10 the pressed ones
	public void setImg(int Img1,int Img2,int Img3,int Img4,int Img5,int Img6,int Img7,int Img8,int Img9,int Img10){
		// setImgDown reads only these fields, so setImg must run first; until then every field is
		// 0.
		img1 = Img1;img2=Img2;img3=Img3;img4=Img4;img5=Img5;img6=Img6;img7=Img7;img8=Img8;img9=Img9;img10=Img10;
		btn1.setImageResource(img1);
		btn2.setImageResource(img2);
		btn3.setImgBtn(img3);
		btn4.setImageResource(img4);
		btn5.setImgBtn(img5);
	}
	
	// shows the pressed image on the chosen button; any other value selects button 5
	public void setImgDown(int which){
		// Each case resets all five buttons, so only one shows pressed at a time. For example,
		// which=3 puts img8 on btn3 and img1, img2, img4 and img5 on the rest.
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
		// Only btn3 receives the number.
		btn3.setImageText(num);
	}
	
	public void setIvNum(int num,int color){
		btn3.setImageText(num);
	}
	
	public void  setMenuPadding(int le,int to,int ri,int bo){
		tbl.setPadding(le, to, ri, bo);
	}
	
	public void setMenuBtnSize(int size){
		// One params object gives all five buttons width size and a fixed height of 50 pixels.
		// btn3 and btn5 are also told the width directly.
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
		trBtn1.setBackgroundColor(res);
	}
	
	public void setMenuVisibility(int vis){
		tbl.setVisibility(vis);
	}
	
	public void setText(String strleft,String strright,int textsize,int color){
		btnDown1.setText(strleft,textsize, color);
		btnDown2.setText(strright,textsize, color);
	}
	
	/**
	 * These enable and visibility methods and the getter below act on btnDown1 only, so btnDown2
	 * keeps its own state.
	 */
	public void setBtnEnabled(boolean eab){
		btnDown1.setEnabled(eab);
	}
	
	public void setBtnVisibility(int vis){
		btnDown1.setVisibility(vis);
	}
	
	public boolean getBtnisEnabled(){
		return btnDown1.isEnabled();
	}
}
