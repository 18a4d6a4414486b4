/*
 * A TableLayout that puts a verification-code image beside a text field, with a button on a second
 * row spanning both. It exposes the three views, plus setters for their image, text, hint, style
 * and length limit. The image can come from a Base64 string or from a drawable resource. The typed
 * code is read through getEtCodeText, and the caller sets the button's action through the public
 * btnNew field.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.util.Base64;

public class Captcha extends TableLayout {
	/**
	 * tbl holds tr1 (image and field) and tr2 (the button), and tbl is the only child added to
	 * this layout.
	 */
	TableRow tr1;
	TableLayout tbl;
	TableRow tr2;
	public ImageView ivCode;
	public EditText etCode;
	public Button btnNew;
	
	public Captcha(Context context) {
		super(context);

		this.setPadding(0, 10, 0, 10);
		
		tr1 = new TableRow(context);
		tbl = new TableLayout(context);
		tr2 = new TableRow(context);		
		
		tr1.setGravity(Gravity.CENTER);
		tr2.setGravity(Gravity.CENTER);
		
		ivCode = new ImageView(context);
		etCode = new EditText(context);
		// TYPE_NULL requests no particular input type for the field.
		etCode.setInputType(InputType.TYPE_NULL);
		btnNew = new Button(context);

		TableRow.LayoutParams trlp = new TableRow.LayoutParams();
        // A span of 2 makes the button cover both columns that tr1 creates with the image and the
        // field.
        trlp.span=2;
        btnNew.setLayoutParams(trlp);

        tr1.addView(ivCode);
        tr1.addView(etCode);
        tr2.addView(btnNew);
        
        tbl.addView(tr1, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        tbl.addView(tr2, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        this.addView(tbl, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	public void setApadding(int intLeft, int intTop, int intRight, int intBottom) {
		this.setPadding(intLeft, intTop, intRight, intBottom);
	}
	
	/**
	 * Decodes res with the project's Base64 helper and passes the bytes to BitmapFactory. If the
	 * bytes are not a decodable image, decodeByteArray returns null and the view shows no bitmap.
	 * The given width and height replace the view's row layout params.
	 */
	public void setIvCode(String res, int intWidth, int intHeight) {
		byte[] imageAsBytes = Base64.decode(res);
		ivCode.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
		ivCode.setScaleType(ScaleType.FIT_START);
		ivCode.setPadding(0, 0, 0, 0);
		ivCode.setLayoutParams(new TableRow.LayoutParams(intWidth,intHeight)); 
	}
	
	public void setIvCode(int res, int intWidth, int intHeight) {
		ivCode.setImageResource(res);
		ivCode.setScaleType(ScaleType.FIT_START);
		ivCode.setPadding(0, 0, 0, 0);
		ivCode.setLayoutParams(new TableRow.LayoutParams(intWidth, intHeight)); 
	}
	
	public String getEtCodeText() {
		return etCode.getText().toString();
	}
	
	public void setEtCodeEnabled(boolean b) {
		etCode.setEnabled(b);
	}
	
	public void setEtCodeText(String strMsg) {
		etCode.setText(strMsg);
	}
	
	public void setEtCodeFocus() {
		etCode.requestFocus();
	}
	
	public void setEtCodeHint(String strMsg) {
		etCode.setHint(strMsg);
		// Besides the hint, resets the field's padding to 5 on the left and right and 0 on the top
		// and bottom.
		etCode.setPadding(5, 0, 5, 0);
	}
	
	public void setBtnNew(String strMsg, int intSize, int intColor) {
		btnNew.setText(strMsg);
		btnNew.setTextSize(intSize);
		btnNew.setTextColor(intColor);
	}
	
	public void setBtnRes(int res){
		btnNew.setBackgroundResource(res);
	}
	
	/**
	 * Replaces every filter on the field with a single length limit of n characters.
	 */
	public void setCodeMaxLength(int n) {
		etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(n)});
	}
}
