/*
 * Builds a one-button message dialog that stacks an image slot, a title and a message vertically,
 * using the R.style.MsgDialog theme. The Builder stores the texts, the width and the positive
 * button's listener. create builds the view tree in code, wires the button to pass clicks on with
 * BUTTON_POSITIVE, and returns the dialog without showing it. The dialog overrides onKeyDown to
 * report Back as handled.
 */
package com.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPxmsgDialog extends Dialog{

    public CMPxmsgDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    public CMPxmsgDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title="";
        private String msg="";
        private String positiveButtonText;
        /**
         * Base width in pixels. create uses widthpix-40 as the minimum layout width and
         * widthpix/2-30 as the button width, so 480 gives 440 and 210.
         */
        private int widthpix=0;
        DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }
        
    	public Builder setWidthPix(int str) {
            this.widthpix = str;
            return this;
        }
        
        public Builder setTitle(String str) {
            this.title = str;
            return this;
        }
        
        public Builder setMessage(String str) {
    		this.msg = str;
            return this;
        }
        
        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String)context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }
        
        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public CMPxmsgDialog create() {
            final CMPxmsgDialog dialog = new CMPxmsgDialog(context,R.style.MsgDialog);
  		    WindowManager.LayoutParams lp = dialog.getWindow()
                    .getAttributes();
		    dialog.getWindow().setAttributes(lp);
		    // In WindowManager.LayoutParams, alpha 0.8 is the window's opacity and dimAmount 1 is
		    // full dimming of what lies behind it.
		    lp.alpha = 0.8f;
		    lp.dimAmount = 1f;
            LinearLayout layout = new LinearLayout(context);
            //--set dialog------------------------------------------------------------------
            layout.setBackgroundResource(R.layout.dialogbg);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setMinimumWidth(widthpix-40);
            layout.setGravity(Gravity.CENTER);
            // No image is set on ivlogo here, yet it is still added as the layout's first child.
            ImageView ivlogo = new ImageView(context);
            TextView tvTitle= new TextView(context);
            TextView tvMsg= new TextView(context);
            Button PositiveButton= new Button(context);
            //-----put object into dialog--------------------------------------------------- 
            tvTitle.setPadding(0,0,0,0);
        	tvTitle.setTextColor(Color.WHITE);
            tvTitle.setTextSize(22);
            tvTitle.setText( title );
            
            tvMsg.setPadding(0,20,0,20);
            tvMsg.setTextColor(Color.WHITE);
            tvMsg.setTextSize(18);
        	tvMsg.setText( msg );
        	
            PositiveButton.setBackgroundResource(R.drawable.dialogshortbtn);
            PositiveButton.setText(positiveButtonText);
            PositiveButton.setTextSize(18);
            PositiveButton.setTextColor(Color.WHITE);
            // Passes the click on with this dialog and BUTTON_POSITIVE. The listener is called
            // directly, so setPositiveButton must have been called before the button can be
            // clicked.
            PositiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    positiveButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            layout.addView(ivlogo , new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            layout.addView(tvTitle, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            layout.addView(tvMsg, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            // Only the button gets an explicit width, widthpix/2-30. The other children wrap their
            // content and are centred by the layout's gravity.
            layout.addView(PositiveButton, new ViewGroup.LayoutParams(widthpix/2-30,LayoutParams.WRAP_CONTENT));
            
            dialog.setContentView(layout);
            
            return dialog;
        }
    }
    
    /**
     * Returns true for Back without calling the Dialog implementation, so Back counts as handled
     * here. Every other key returns false and also skips the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;

    }
}
