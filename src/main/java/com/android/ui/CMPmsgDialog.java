/*
 * Builds and shows message dialogs with a title icon, a scrolling message and up to two buttons.
 * The Builder collects the text, icon choice, width and listeners, then create() assembles the
 * whole view tree in code. An empty button label means that button is left out, and the remaining
 * button's background and span are chosen to suit. With Back swallowed and outside touches
 * disabled, only the button listeners can close the dialog.
 */
package com.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

/**
 * Message dialog that consumes the Back key and ignores touches outside it, so it can only be
 * closed by its buttons' listeners.
 */
public class CMPmsgDialog extends Dialog {
    public CMPmsgDialog(Context context, int theme) {
        super(context, theme);
    }

    public CMPmsgDialog(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if( keyCode == KeyEvent.KEYCODE_BACK ){
    		return true;
    	}
        return false;
    }

    public static class Builder {  
    	private Context context;  
    	/**
    	 * Screen width in pixels; if left at 0, the minimum width becomes -20 and the message
    	 * width becomes 0/3*2+4 = 4 or 0/3*2-6 = -6.
    	 */
    	private int widthpix =0;
     	/**
     	 * An empty string here means no positive button; create() tests for "" to decide the
     	 * layout.
     	 */
     	private String positiveButtonText = "";  
     	private String negativeButtonText = "";  
     	private String title = "";  
     	private String msg   = "";  
     	private int iconid = 0;
     	
     	public Builder(Context context) {  
     		this.context = context;  
     	}  
     
        public Builder setWidthPix(int widthpix) {  
    		this.widthpix = widthpix;
    		return this;
    	}
     	
        public Builder setIconId(int iconid) {  
    		this.iconid = iconid;
    		return this;
    	}
        
    	public Builder setTitle(String title) {  
    		this.title = title;  
    		return this;  
    	}  
     
    	public Builder setMessage(String msg) {  
    		this.msg = msg;  
    		return this;  
    	}  
     
    	public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {  
    		// Resolves a string resource id into the label text.
    		this.positiveButtonText = (String) context.getText(positiveButtonText);  
    		this.positiveButtonClickListener = listener;  
    		return this;  
    	}  
     
    	public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {  
    		this.positiveButtonText = positiveButtonText;  
    		this.positiveButtonClickListener = listener;  
    		return this;  
    	}  
     
    	public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {  
    		this.negativeButtonText = (String) context.getText(negativeButtonText);  
    		this.negativeButtonClickListener = listener;  
    		return this;  
    	}  
     
    	public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {  
    		this.negativeButtonText = negativeButtonText;  
    		this.negativeButtonClickListener = listener;  
    		return this;  
    	}  
    	/**
    	 * Called with the dialog and the BUTTON_POSITIVE or BUTTON_NEGATIVE constant. The builder
    	 * never dismisses the dialog, so the listener has to.
    	 */
    	OnClickListener positiveButtonClickListener,negativeButtonClickListener; 
    	
    	public CMPmsgDialog create() {  
    		final CMPmsgDialog dialog = new CMPmsgDialog(this.context, R.style.Dialog);  
    		LinearLayout layout = new LinearLayout(this.context);
    		TableRow trTitle = new TableRow(this.context);
    		TableRow trMsg = new TableRow(this.context);
    		ScrollView sv = new ScrollView(context);
    		layout.setBackgroundResource(R.layout.dialogbg);
    		layout.setOrientation(LinearLayout.VERTICAL);
    		layout.setMinimumWidth(this.widthpix - 20);
    		layout.setGravity(Gravity.CENTER);
    		CMPfunNButton ivlogo = new CMPfunNButton(this.context);
    		TextView tvTitle = new TextView(this.context);
			TextView tvColorLine = new TextView(this.context);
    		TextView tvMsg   = new TextView(this.context);
    		TextView tvLine1 = new TextView(this.context);
    		TextView tvLine2 = new TextView(this.context);
    		TableRow trBtnRow = new TableRow(this.context);
    		Button NegativeButton = new Button(this.context);
    		Button PositiveButton = new Button(this.context);
    		trTitle.setGravity(Gravity.BOTTOM);
    		trTitle.setPadding(0, 0, 0, 12);
    		trBtnRow.setGravity(Gravity.CENTER);
    		trBtnRow.setPadding(10, 6, 10, 0);
    		
    		// Ids 0 to 3 pick the notice, update, ticket-success and ticket-failure icons; any
    		// other value leaves the logo without an image.
    		if(this.iconid == 0){
    			ivlogo.setImgBtn(R.drawable.icon_notice);
    		}
    		if(this.iconid == 1){
    			ivlogo.setImgBtn(R.drawable.icon_update);
    		}
    		if(this.iconid == 2){
    			ivlogo.setImgBtn(R.drawable.icon_getticketsucc);
    		}
    		if(this.iconid == 3){
    			ivlogo.setImgBtn(R.drawable.icon_getticketfailed);
    		}
    		
    		tvTitle.setPadding(15, 0, 0, 0);
    		tvTitle.setTextColor(-1);
    		tvTitle.setText(this.title);
			tvColorLine.setHeight(10);
			tvColorLine.setBackgroundColor(0xFFFF6600);
    		// Language "1" gets smaller title text and a wider message. With widthpix 480: 480/3 =
    		// 160, times 2 = 320, so the width is 324 in that branch and 314 in the other.
    		if(context.getString(R.string.language).equals("1")){
        		tvTitle.setTextSize(18);
        		tvMsg.setPadding(10, 10, 6, 10);
        		tvMsg.setWidth(this.widthpix/3*2+4);
    		}else{
        		tvTitle.setTextSize(20);
        		tvMsg.setPadding(15, 10, 4, 10);
        		tvMsg.setWidth(this.widthpix/3*2-6);
    		}
    		
    		
    		tvMsg.setTextColor(-1);
    		tvMsg.setTextSize(18);
    		tvMsg.setText(this.msg);
    		tvLine1.setHeight(1);
    		tvLine1.setBackgroundColor(0xFF262626);
    		tvLine2.setHeight(1);
    		tvLine2.setBackgroundColor(0xFF444444);
    		// With no positive button the negative one is the only button, so it gets the long
    		// background.
    		if(this.positiveButtonText.equals("")){
    			NegativeButton.setBackgroundResource(R.drawable.dialoglongbtn);
    		}else{
    			NegativeButton.setBackgroundResource(R.drawable.dialogshortbtn);
    		}
    		NegativeButton.setText(this.negativeButtonText);
    		NegativeButton.setTextSize(18);
    		NegativeButton.setTextColor(-1);
    		NegativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                	negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
    		// When the positive button stands alone it spans two columns. addView(PositiveButton)
    		// below has no params, so it uses these.
    		if(this.negativeButtonText.equals("")){
    			TableRow.LayoutParams trlp = new TableRow.LayoutParams();
    			trlp.span = 2;
    			PositiveButton.setLayoutParams(trlp);
    			PositiveButton.setBackgroundResource(R.drawable.dialoglongbtn);	
    		}else{
    			PositiveButton.setBackgroundResource(R.drawable.dialogshortbtn);
    		}
    		PositiveButton.setText(this.positiveButtonText);
    		PositiveButton.setTextSize(18);
    		PositiveButton.setTextColor(-1);
    		PositiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                	positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
 
    		// The negative button is added first, so it sits left of the positive one. When both
    		// are present each is 130 px wide; when both labels are empty the row stays empty.
    		if( !this.negativeButtonText.equals("") ){
    			if( this.positiveButtonText.equals("") ){
    				trBtnRow.addView( NegativeButton );
    			}else{
    				trBtnRow.addView( NegativeButton, new TableRow.LayoutParams(130, LayoutParams.WRAP_CONTENT) );
    			}
    		}
    		if( !this.positiveButtonText.equals("") ){
    			if( this.negativeButtonText.equals("") ){
    				trBtnRow.addView( PositiveButton );
    			}else{
    				trBtnRow.addView( PositiveButton, new TableRow.LayoutParams(130, LayoutParams.WRAP_CONTENT) );
    			}
    		}
    		      		
    		trTitle.addView( ivlogo, new TableRow.LayoutParams(75, LayoutParams.WRAP_CONTENT) );
    		trTitle.addView( tvTitle, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );
    		// The orange bar is as wide as the 75 px logo column, so it lines up under the icon,
    		// to the left of the message.
    		trMsg.addView( tvColorLine, new TableRow.LayoutParams(75, LayoutParams.WRAP_CONTENT) );
    		layout.addView( trTitle, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT) );
    		sv.addView( tvMsg, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );
    		// The message area is fixed at 190 px high, and the ScrollView lets longer text scroll
    		// inside it.
    		trMsg.addView(sv, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, 190));
    		layout.addView( trMsg, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 190) );
    		layout.addView( tvLine1, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT) );
    		layout.addView( tvLine2, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT) );
    		layout.addView( trBtnRow, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT) );
    		// The content is 300 px wide whatever widthpix is; widthpix only sets the minimum
    		// width and the message width.
    		dialog.setContentView(layout, new ViewGroup.LayoutParams(300, LayoutParams.WRAP_CONTENT));
    		dialog.setCanceledOnTouchOutside(false);
    		return dialog;  
    	}
 
    }
}
