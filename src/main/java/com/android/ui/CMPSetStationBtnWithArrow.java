/*
 * Builds a field of two station texts with an image between them, after a fixed-width dark grey
 * title, all on a drawable background. The constructor sets sizes, paddings and the centre row's
 * gravity from the language string resource. setInfo or setSelectInfo then fill the texts. The
 * background can later be swapped through setCorners or setLayoutBackgroundResource, and ids are
 * kept on mainlayout.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPSetStationBtnWithArrow extends LinearLayout{
	private TextView tvTitle;
	private TextView tvGo;
	private TextView tvTo;
	
	private ImageView ivTo;
	
	public  LinearLayout mainlayout;
	private LinearLayout centerlayout;
	private int ititle =0;

	public CMPSetStationBtnWithArrow(Context context) {
		super(context);
		setPadding(0, 0, 0, 2);
		mainlayout = new LinearLayout(context);
		centerlayout = new LinearLayout(context);
		tvTitle = new TextView(context);
		tvGo = new TextView(context);
		ivTo = new ImageView(context);
		tvTo = new TextView(context);
		
		mainlayout.setBackgroundResource(R.drawable.search_bg2);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setTextColor(Color.DKGRAY);
		// When the language string equals "1" the centre row is left-aligned and vertically
		// centred and the title is 92 px wide; otherwise the row is centred, the title is 86 px
		// wide and each text has 23 px of padding toward the image.
		if(this.getContext().getString(R.string.language).equals("1")){
			centerlayout.setPadding(0, 0, 0, 0);
			tvTitle.setGravity(android.view.Gravity.CENTER);
			tvTitle.setTextSize(13);
			tvTitle.setPadding(13, 0, 0, 5);
			centerlayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tvGo.setPadding(15, 0, 5, 5);
			tvTo.setPadding(5, 0, 0, 5);
			ititle =92 ;
		}
		else{
			tvTitle.setTextSize(16);
			tvTitle.setPadding(20, 0, 0, 5);
			centerlayout.setGravity(Gravity.CENTER);
			tvGo.setPadding(20, 0, 23, 5);
			tvTo.setPadding(23, 0, 0, 5);
			ititle =86 ;
		}
		tvGo.setTextColor(Color.BLACK);
		tvTo.setTextColor(Color.BLACK);
		
		//圖片
		ivTo.setImageResource(R.drawable.to);
		
		// The order of adding places the image between the texts, with tvGo to its left and tvTo
		// to its right.
		centerlayout.addView(tvGo);
		centerlayout.addView(ivTo);
		centerlayout.addView(tvTo);
		mainlayout.addView(tvTitle,new LinearLayout.LayoutParams(ititle,LayoutParams.WRAP_CONTENT));
		mainlayout.addView(centerlayout);
		addView(mainlayout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}
	public void setCorners(int i){
		if(i==0)
			mainlayout.setBackgroundResource(R.layout.iphonerecwhitebg);
		else
			mainlayout.setBackgroundResource(R.layout.iphonewhitebg);
	}
	public void setInfo(String title,String go, String to){
		tvTitle.setText(title);
		tvGo.setText(go);
		tvTo.setText(to);
	}
	/**
	 * Changes only the two station texts and keeps the title that setInfo set.
	 */
	public void setSelectInfo(String go, String to){
		tvGo.setText(go);
		tvTo.setText(to);
	}
	
	public void setCenterLayoutParams(int w){
		centerlayout.setLayoutParams(new LinearLayout.LayoutParams(w,LayoutParams.WRAP_CONTENT));
	}
	public void setId(int id){
		mainlayout.setId(id);	
	}
	public int getId(){
		return mainlayout.getId();
	}
	/**
	 * This and setCorners each replace the background, so whichever runs last wins over the
	 * constructor's search_bg2.
	 */
	public void setLayoutBackgroundResource (int drawableresid){
		mainlayout.setBackgroundResource(drawableresid);
	}
	
}
