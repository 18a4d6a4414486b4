/*
 * Builds a pay/get menu button: an image with a number badge stacked over it in an AbsoluteLayout.
 * The badge starts hidden and is reached through the public ivMsg field or setImageText. Ids and
 * touch listeners are routed to the image.
 */
package com.android.ui;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.ecom.thsrc.R;

public class CMPmenuPayGetButton extends LinearLayout {
	private ImageView    ivImgBtn;                
	public CMPrightImg   ivMsg;
	
	public CMPmenuPayGetButton(Context context) {
		super(context);
		this.setPadding(0, 0, 0, 0);
		AbsoluteLayout abl = new AbsoluteLayout(context);
		ivImgBtn = new ImageView(context);
		ivMsg = new CMPrightImg(context);
		ivImgBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ivMsg.setImageBackResource(R.drawable.redi);
		// Starts GONE; nothing in this class makes it visible again.
		ivMsg.setVisibility(GONE);
		abl.addView(ivImgBtn);
		abl.addView(ivMsg);
		this.addView(abl, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	//修改中间的按银按键图片
	public void setImgBtn(int source) {
		ivImgBtn.setImageResource(source);
	}
    	
    public void setButtonWidth(int apadding){//设置字的位置
    	ivMsg.setApadding(apadding);
    }
    
    public void setImageText(int num){
    	// Forwards the number to the badge; it does not change the badge's visibility.
    	ivMsg.setImageText(num);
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
		this.setLayoutParams(new TableRow.LayoutParams(size, size));
	}
	
	public void setmainlayoutOnTouchListener(OnTouchListener btntouch) {
		// Goes through the overridden setOnTouchListener, so the listener lands on the image, not
		// on this layout.
		this.setOnTouchListener(btntouch);
	}

}
