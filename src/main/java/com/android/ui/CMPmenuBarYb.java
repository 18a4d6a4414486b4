/*
 * Provides the same five-button bar and image-switching scheme as CMPmenuBar, plus an extra row
 * above it holding a single CMPdownButton. The table adds the button row first and the menu row
 * second, so the button sits on top. The forwarding methods set that button's click listener,
 * text, enabled state and visibility. As in the plain bar, setImg must run before setImgDown so
 * the stored image ids are filled.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ecom.thsrc.R;

public class CMPmenuBarYb extends LinearLayout {
	TableLayout tbl;
	TableRow tr;
	TableRow tr1;
	public ImageView btn1;
	public ImageView btn2;
	public CMPmenuPayGetButton btn3;
	public ImageView btn4;
	public CMPmenuPayGetButton btn5;
	public CMPdownButton btnDown;
	int img1;
	int img2; 
	int img3;
	int img4;
	int img5;
	int img6;
	int img7;
	int img8;
	int img9;
	int img10;
	
	public CMPmenuBarYb(Context context) {
		super(context);
		setGravity(Gravity.BOTTOM);
		btn1 = new ImageView(context);
		btn2 = new ImageView(context);
		btn3 = new CMPmenuPayGetButton(context);
		btn4 = new ImageView(context);
		btn5 = new CMPmenuPayGetButton(context);
		btn1.setId(1);
		btn1.setPadding(0, 0, 0, 0);
		btn2.setId(2);
		btn2.setPadding(0, 0, 0, 0);
		btn3.setId(3);
		btn3.setPadding(0, 0, 0, 0);
		btn4.setId(4);
		btn4.setPadding(0, 0, 0, 0);
		btn5.setId(5);
		btn5.setPadding(0, 0, 0, 0);
		btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btn2.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btn4.setScaleType(ImageView.ScaleType.FIT_CENTER);
		tbl = new TableLayout(context);
		tr = new TableRow(context);
		tr.setPadding(0, 0, 0, 0);
		tr.setGravity(Gravity.CENTER_VERTICAL);
		tr.setBackgroundResource(R.drawable.btnbg);
		// 按鈕區
		btnDown = new CMPdownButton(context);
		btnDown.setImg(R.drawable.button);
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Spanning 5 columns lets the lone button share the full width of the five-button row
		// below instead of sitting in the first column only.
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
		
		tbl.addView(tr);
		tbl.addView(tr1);
		addView(tbl);
	}	
	
	public void setBtnOnClickListener(View.OnClickListener listener)
	{
		btnDown.setBtnOnClickListener(listener);
	}

	public void setImg(int Img1, int Img2, int Img3, int Img4, int Img5,int Img6, int Img7, int Img8, int Img9, int Img10)
	{
		img1 = Img1;
		img2 = Img2;
		img3 = Img3;
		img4= Img4;
		img5 = Img5;
		img6 = Img6;
		img7 = Img7;
		img8= Img8;
		img9 = Img9;
		img10 = Img10;
		btn1.setImageResource(Img1);
		btn2.setImageResource(Img2);
		btn3.setImgBtn(Img3);
		btn4.setImageResource(Img4);
		btn5.setImgBtn(Img5);
	}
	
	// 將被選取的按鈕換成按下的圖示
	public void setImgDown(int which)
	{
		// Only the chosen button shows its pressed image (img6 to img10 for buttons 1 to 5), and
		// any value other than 1 to 4 selects the fifth.
		switch(which)
		{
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
				
		}
	}

	/**
	 * Both setIvNum overloads send only Number to btn3's setImageText.
	 */
	public void setIvNum(int Number, int Color, int Height)
	{
		btn3.setImageText(Number);
	}

	public void setIvNum(int Number, int Color)
	{
		btn3.setImageText(Number);
	}

	public void setMsgNum(int Number)
	{
		btn5.setImageText(Number);
	}
	
	public void setMenuPadding(int left, int top, int right, int bottom)
	{
		tbl.setPadding(left, top, right, bottom);
	}
	
	public void setMenuBtnSize(int width)
	{
		// Same shared LayoutParams with a height of 50 as in CMPmenuBar; btn3 and btn5 also
		// receive the width through setButtonWidth.
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(width, 50);
		btn1.setLayoutParams(trlp);
		btn2.setLayoutParams(trlp);
		btn3.setLayoutParams(trlp);
		btn4.setLayoutParams(trlp);
		btn5.setLayoutParams(trlp);
		btn3.setButtonWidth(width);
		btn5.setButtonWidth(width);
	}

	public void setTrBackgroundResource(int resid)
	{
		tr.setBackgroundColor(resid);
	}
	
	public void setMenuVisibility(int IsVisibility)
	{
		tbl.setVisibility(IsVisibility);
	}

	public void setText(String str, int Size, int Color) 
	{
		// An empty str hides btnDown with INVISIBLE, which keeps its space in the layout. A later
		// non-empty str does not show it again; setBtnVisibility does that. The text is forwarded
		// to btnDown in every case, and a null str throws on equals.
		if(!str.equals(""))
		{
			btnDown.setText(str, Size, Color);
		}
		else
		{
			btnDown.setVisibility(INVISIBLE);
		}
		btnDown.setText(str, Size, Color);
	}

	public void setBtnEnabled(boolean enabled) {
		btnDown.setEnabled(enabled);
	}

	public void setBtnVisibility(int IsVisibility) {
		btnDown.setVisibility(IsVisibility);
	}

	public boolean getBtnisEnabled() {
		
		return btnDown.isEnabled();
	}

	
}
