/*
 * Builds a menu button: a centred image with a message badge stacked over it, hidden unless the
 * global ConfInfo.bMsgShow flag is set when setIvMsgSow runs. Ids and touch listeners are sent to
 * the image.
 */
package com.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.android.info.ConfInfo;
import com.ecom.thsrc.R;

public class CMPmenuOtherButton extends LinearLayout {
	private ImageView    ivImgBtn;                //中间的图片
	public CMPrightImg   ivMsg;
	
	public CMPmenuOtherButton(Context context) {
		super(context);
		this.setPadding(0, 0, 0, 0);
		AbsoluteLayout abl = new AbsoluteLayout(context);
		ivImgBtn = new ImageView(context);
		ivMsg = new CMPrightImg(context);
		ivImgBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ivMsg.setImageBackResource(R.drawable.redi);
		ivMsg.setVisibility(GONE);
		abl.addView(ivImgBtn);
		abl.addView(ivMsg);
		this.addView(abl, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	//修改中间的按银按键图片
	public void setImgBtn(int source) {
		ivImgBtn.setImageResource(source);
	}
		
	/**
	 * Reads the shared flag only when called, so call it again after the flag changes.
	 */
	public void setIvMsgSow(){
		if(ConfInfo.bMsgShow){
			ivMsg.setVisibility(View.VISIBLE);
		}else{
			ivMsg.setVisibility(View.GONE);
		}
	}
	
    public void setButtonWidth(int apadding){//设置字的位置
    	ivMsg.setApadding(apadding);
    }
	
	@Override
	public void setOnTouchListener(OnTouchListener btntouch) {
		ivImgBtn.setOnTouchListener(btntouch);
	}
	
	@Override
	public void setId(int id) {
		ivImgBtn.setId(id);
	}
	
	@Override
	public int getId() {
		return ivImgBtn.getId();
	}
	
	public void setMainlayoutSize(int size) {
		// TableRow.LayoutParams, so the button is expected to sit in a TableRow.
		this.setLayoutParams(new TableRow.LayoutParams(size, size));
	}
	
	public void setmainlayoutOnTouchListener(OnTouchListener btntouch) {
		this.setOnTouchListener(btntouch);
	}

}
