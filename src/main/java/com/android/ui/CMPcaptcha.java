/*
 * Builds a captcha block as a one-row table: the decoded captcha image on the left, a 1-pixel
 * light-grey divider, and a single-line answer field on the right. Callers pass the image as a
 * Base64 string to setIvdecodeByteArray, can resize either column afterwards, and read the typed
 * answer back with getCaptchaCode. The id methods act on the inner table rather than on this
 * wrapper.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.util.Base64;
import com.android.util.Validator;
import com.ecom.thsrc.R;

public class CMPcaptcha extends LinearLayout {
	public CMPcaptcha(Context context) {
		super(context);
	
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(10, 0, 10, 5);
    	mainlayout=new TableLayout(context);
    	ivlayout=new LinearLayout(context);
    	tr1=new TableRow(context);
        ivCaptcha=new ImageView(context);
        TextView hr1=new TextView(context);
        laCaptchaCode=new LinearLayout(context);
        etCaptchaCode=new EditText(context);
        
        mainlayout.setBackgroundResource(R.layout.traindetailbg);
    	mainlayout.setGravity(Gravity.CENTER_VERTICAL);
    	ivlayout.setGravity(Gravity.CENTER);
    	// API levels below 11 get a different background resource for the image column.
    	if (Build.VERSION.SDK_INT<11)
    	{
    		ivlayout.setBackgroundResource(R.layout.captchabg);
    	}
    	else
    	{
    		ivlayout.setBackgroundResource(R.layout.captchabg3);
    	}
    	tr1.setGravity(Gravity.CENTER_VERTICAL);
    	laCaptchaCode.setPadding(5, 4, 5, 0);
    	etCaptchaCode.setPadding(10, 0, 10, 5);
    	etCaptchaCode.setSingleLine();
    	etCaptchaCode.setHintTextColor(Color.DKGRAY);
    	etCaptchaCode.setHint(this.getContext().getString(R.string.captchavalue));

    	// Rejects the whole input chunk as soon as one character matches Validator.isId
    	InputFilter filterid=new InputFilter()  
        {  
  
            public CharSequence filter(CharSequence source, int start, int end,  
                    Spanned dest, int dstart, int dend) {  
                // Only the inserted range from start to end is checked; text already held in dest
                // is not examined again.
                for (int i = start; i < end; i++) {  
                    if (Validator.isId(source.charAt(i))) {  
                        return "";  
                    }  
                }  
                // Null tells the framework to accept the chunk exactly as it arrived.
                return null;  
            }  
        }; 
        // Filters run in array order, each seeing the previous one's output: pasting abcdef into
        // an empty field is cut to abcd, upper-cased to ABCD, then checked by filterid, so the
        // field never holds more than four characters.
        etCaptchaCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4),new InputFilter.AllCaps(),filterid});

    	hr1.setBackgroundColor(Color.LTGRAY);
		ivlayout.addView(ivCaptcha);
        laCaptchaCode.addView(etCaptchaCode, new LinearLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,40));
        // Widths 92 and 1 are raw pixel values, so the image column and divider do not scale with
        // screen density; the answer column is added without params and takes the row's default
        // sizing.
        tr1.addView(ivlayout,new TableRow.LayoutParams(92,LayoutParams.FILL_PARENT));
        tr1.addView(hr1,new TableRow.LayoutParams(1,LayoutParams.FILL_PARENT));
        tr1.addView(laCaptchaCode);
        mainlayout.addView(tr1);
        this.addView(mainlayout);
	}
	
	public void setApadding(int left, int top, int right, int bottom)
	{
		setPadding(left, top, right, bottom);
	}
	
	public void setIvdecodeByteArray(String bytearr)
	{
		byte[] imageAsBytes = Base64.decode(bytearr);
        Bitmap bm=BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        // If the bytes are not a decodable image, BitmapFactory returns null and the image view is
        // left empty.
        ivCaptcha.setImageBitmap(bm);
	}
	
	public void setIvWidth(int width)
	{
		// Width is in pixels and height becomes wrap-content, replacing whatever params the image
		// had.
		ivCaptcha.setLayoutParams(new TableRow.LayoutParams(width,LayoutParams.WRAP_CONTENT));
	}
	
	public void setLaWidth(int width)
	{
		laCaptchaCode.setLayoutParams(new TableRow.LayoutParams(width,LayoutParams.WRAP_CONTENT));
	}
	
	public void setTrpadding(int left, int top, int right, int bottom)
	{
		tr1.setPadding(left, top, right, bottom);
	}
	
	public LinearLayout ivlayout;
	public TableLayout mainlayout;
	private TableRow tr1;
	private ImageView ivCaptcha;
    private LinearLayout laCaptchaCode;
    private EditText etCaptchaCode;
	public String getCaptchaCode()
	{
		// Returns only what the filters let through: at most four characters, already upper-cased.
		return etCaptchaCode.getText().toString();
	}
	
	public void setHintColor(int color)
	{
		etCaptchaCode.setHintTextColor(color);
	}
	
	public void setCaptchaCodeFocus()
	{
		etCaptchaCode.requestFocus();
	}

	@Override
	public void setId(int id)
	{
		// The id goes to mainlayout, not this wrapper, and getId below reads it from the same
		// place, so a set followed by a get stays consistent.
		mainlayout.setId(id);
	}
	
	@Override
	public int getId()
	{
		return mainlayout.getId();
	}
	
}
