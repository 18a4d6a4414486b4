/*
 * Builds a bottom-anchored bar from a TableLayout with three stacked rows: a checkbox row, a row
 * holding a two-part button, and a row of five menu images. The constructor builds the whole view
 * tree once, and every public method after that forwards to one of those child views. setImg has
 * to run before setImgDown, because setImgDown redraws only from the ten image ids that setImg
 * stores.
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

public class CMPmenuBarYcYbb extends LinearLayout 
{
    public ImageView btn1;
    public ImageView btn2;
    public CMPmenuPayGetButton btn3;
    public ImageView btn4;
    public CMPmenuPayGetButton btn5;
	TableLayout tbl;
	public CMPcbxAgree cmpCbx;
	public CMPtwoDownButton btnDown;
	TableRow tr0,tr1,tr2;
	/**
	 * Drawable ids saved by setImg. img1 to img5 are the normal images for btn1 to btn5, img6 to
	 * img9 are the alternates for btn1 to btn4, and img10 is the alternate for btn5. All of them
	 * stay 0 until setImg is called.
	 */
	int img1,img2,img3,img4,img5,img6,img7,img8,img9,img10; 
	public CMPmenuBarYcYbb(Context context){
		super(context);		
		this.setGravity(Gravity.BOTTOM);
		btn1 = new ImageView(context);
		btn2 = new ImageView(context); 
		
		btn3 = new CMPmenuPayGetButton(context);
		btn4 = new ImageView(context);
		btn5 = new CMPmenuPayGetButton(context);
		
		// Ids 1 to 5 give each menu button a distinct id within this bar, so one listener can tell
		// them apart with getId().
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
		
		// Only the three plain ImageViews get a scale type here, since btn3 and btn5 are
		// CMPmenuPayGetButton instances.
		btn1.setScaleType(ScaleType.FIT_CENTER);
		btn2.setScaleType(ScaleType.FIT_CENTER);		
		btn4.setScaleType(ScaleType.FIT_CENTER);
		tbl = new TableLayout(context);
		tr0 = new TableRow(context);
		tr0.setPadding(0,0,0,0);
		tr1 = new TableRow(context);
		tr1.setPadding(0, 0, 0, 0);
		
		tr0.setGravity(Gravity.CENTER_VERTICAL);
		tr1.setGravity(Gravity.CENTER_VERTICAL);
		tr0.setBackgroundResource(R.drawable.btnbg);
		tr1.setBackgroundResource(R.drawable.btnbg);
		cmpCbx = new CMPcbxAgree(context);
		btnDown = new CMPtwoDownButton(context);
		btnDown.setImg(R.drawable.buttonshort);
		// One params object with span 5 is shared by the checkbox and btnDown, so each stretches
		// across the five columns that tr2 creates. Changing its fields later affects both views.
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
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
		// The order rows are added is the order they stack from top to bottom: checkbox, then
		// btnDown, then the menu row at the bottom edge.
		tbl.addView(tr0);
		tbl.addView(tr1);
		tbl.addView(tr2);		
		this.addView(tbl);
				
	}
	/**
	 * left and right go to the two halves of btnDown. The menu images get no listener from this
	 * method.
	 */
	public void setBtnOnClickListener(OnClickListener left,OnClickListener right){
		btnDown.setBtnOnClickListener(left,right);
	}
	/**
	 * Saves all ten ids for setImgDown and shows the five normal images at once. Img6 to Img10 are
	 * only saved here.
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
	 * Shows the alternate image on one button and the normal image on the other four. A which of 1
	 * to 4 picks btn1 to btn4, and any other value, such as 0 or 5, falls to default and switches
	 * btn5. For example, setImgDown(3) shows img1, img2, img8, img4 and img5. Each case redraws
	 * all five buttons, so a previous alternate is always cleared.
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
	
	/**
	 * Both overloads put num on btn3 through setImageText, the same call setMsgNum makes on btn5.
	 */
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
	public void setMenuPadding(int PaddingLeft, int PaddingTop, int PaddingRight, int PaddingBottom ){
		tbl.setPadding(PaddingLeft, PaddingTop, PaddingRight, PaddingBottom);
	}
	/**
	 * All five buttons share one params object: the given width by a fixed 50 pixels high. btn3
	 * and btn5 also receive the width through setButtonWidth.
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
	 * no is applied as a color value, not a resource id, to tr1, the row holding btnDown.
	 */
	public void setTrBackgroundResource(int no){
		tr1.setBackgroundColor(no);
	}
	
	/**
	 * Hides or shows the whole table, so the checkbox and btnDown rows go with the menu row.
	 */
	public void setMenuVisibility(int visibility){
		tbl.setVisibility(visibility);
	}
	public boolean getCbxIsChecked(){
		return cmpCbx.getCbxIsChecked();
	}
	
	public void setCbxText(String ex){
		cmpCbx.setAgree(ex);
	}
	public void setDownLeftBtnText(String msg,int size,int color){
		btnDown.setLeftText(msg,size,color);
	}
	public void setDownRightBtnText(String msg,int size,int color){
		btnDown.setRightText(msg,size,color);
	}
	public void setBtnEnabled(boolean bln){
		btnDown.setEnabled(bln);
	}
	public void setBtnVisibility(int visibility){
		btnDown.setVisibility(visibility);
		
	}
	public void setBtnLayoutpam(int ScreenWidth){
		btnDown.setBtnLayoutParams(ScreenWidth);
	}
	/**
	 * invalidate only schedules a redraw. getHeight returns the size from the last layout pass, so
	 * it is 0 before the bar has been laid out.
	 */
	public int getMenuBarHeight(){
		tbl.invalidate();
		return tbl.getHeight();
	}
		
	public boolean getBtnisEnabled(){
		return btnDown.isEnabled();
	}
}
