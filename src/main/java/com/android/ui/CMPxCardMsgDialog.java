/*
 * Builds a notice dialog with an icon column on the left, up to four stacked message lines on the
 * right, then a double separator line and a single full-width button. The Builder stores the
 * width, icon choice, messages and the button's text and listener. create builds the view tree and
 * wraps it in a dialog themed with R.style.Dialog. The button passes its click to the stored
 * listener with BUTTON_NEGATIVE. The dialog overrides onKeyDown so that Back is reported as
 * handled without reaching the Dialog implementation.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPxCardMsgDialog extends Dialog{

    public CMPxCardMsgDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    public CMPxCardMsgDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        /**
         * Picks the icon in create: 0, 1 and 2 map to three drawables, and any other value sets no
         * image on the icon button.
         */
        private int iconid=0;
        /**
         * Base width in pixels. create uses widthpix-20 as the minimum dialog width and
         * widthpix/3*2 as the width of each message line.
         */
        private int widthpix=0;
        /**
         * Message texts default to empty, so unused lines still take up their padding in the
         * message column.
         */
        private String msg1="";
        private String msg2="";
        private String msg3="";
        private String msg4="";
        private String negativeButtonText;
        DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }
        
    	public Builder setWidthPix(int str) {
            this.widthpix = str;
            return this;
        }
    	
    	public Builder setIconId(int str) {
            this.iconid = str;
            return this;
        }
    	
    	public Builder setMessage1(String str) {
    		this.msg1 = str;
            return this;
        }   	
    	
    	public Builder setMessage2(String str) {
    		this.msg2 = str;
            return this;
        }

    	public Builder setMessage3(String str) {
    		this.msg3 = str;
            return this;
        }
    	
    	public Builder setMessage4(String str) {
    		this.msg4 = str;
            return this;
        }	

        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String)context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }
        
        /**
         * Builds a fresh dialog on each call. The content is a vertical layout holding a message
         * row with a fixed height of 230, two separator lines and the button row.
         */
        public CMPxCardMsgDialog create() {
            final CMPxCardMsgDialog dialog = new CMPxCardMsgDialog(context,R.style.Dialog);
            LinearLayout layout = new LinearLayout(context);
            LinearLayout colorlayout= new LinearLayout(context);
            LinearLayout leftlayout= new LinearLayout(context);
            LinearLayout msglayout= new LinearLayout(context);
            TableRow trMsg= new TableRow(context);
            //--set dialog------------------------------------------------------------------
            layout.setBackgroundResource(R.layout.dialogbg);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setMinimumWidth(widthpix-20);
            layout.setGravity(Gravity.CENTER);
            CMPfunNButton ivlogo = new CMPfunNButton(context);
            TextView tvColorLine= new TextView(context);
            TextView tvMsg1= new TextView(context);
            TextView tvMsg2= new TextView(context);
            TextView tvMsg3= new TextView(context);
            TextView tvMsg4= new TextView(context);
            TextView tvLine1= new TextView(context);
            TextView tvLine2= new TextView(context);
            TableRow trBtnRow = new TableRow(context);
            Button NegativeButton= new Button(context);
            msglayout.setOrientation(LinearLayout.VERTICAL);
            leftlayout.setOrientation(LinearLayout.VERTICAL);
            trBtnRow.setGravity(Gravity.CENTER);
            trBtnRow.setPadding(10,6,10,0);
            // The three checks are independent, so only the one matching iconid applies, and
            // values outside 0 to 2 match none.
            if (iconid==0)ivlogo.setImgBtn(R.drawable.icon_notice);
            if (iconid==1)ivlogo.setImgBtn(R.drawable.icon_update);
            if (iconid==2)ivlogo.setImgBtn(R.drawable.icon_getticketsucc);
            colorlayout.setPadding(0,12,0,0);
            // A 10-pixel orange bar drawn under the icon; colorlayout's top padding of 12
            // separates it from the icon.
            tvColorLine.setHeight(10);
            tvColorLine.setBackgroundColor(0xffff6600);
            
            tvMsg1.setPadding(15,15,0,10);
            // Integer division truncates before the multiply: a width of 500 gives 500/3 = 166,
            // times 2 = 332, not 333.
            tvMsg1.setWidth(widthpix/3*2);
        	tvMsg1.setTextColor(Color.WHITE);
            tvMsg1.setTextSize(18);
        	tvMsg1.setText( msg1 );
            
            tvMsg2.setPadding(15,15,0,10);
            tvMsg2.setWidth(widthpix/3*2);
        	tvMsg2.setTextColor(Color.WHITE);
            tvMsg2.setTextSize(22);
        	tvMsg2.setText( msg2 );

            tvMsg3.setPadding(15,15,0,0);
            tvMsg3.setWidth(widthpix/3*2);
        	tvMsg3.setTextColor(Color.WHITE);
            tvMsg3.setTextSize(18);
        	tvMsg3.setText( msg3 );
            
            tvMsg4.setPadding(15,5,0,10);
            tvMsg4.setWidth(widthpix/3*2);
        	tvMsg4.setTextColor(Color.WHITE);
            tvMsg4.setTextSize(22);
        	tvMsg4.setText( msg4 );
            
            tvLine1.setHeight(1);
            // The dark and lighter one-pixel rules form the double separator above the button row.
            tvLine1.setBackgroundColor(0xff262626);
            tvLine2.setHeight(1);
            tvLine2.setBackgroundColor(0xff444444);

            NegativeButton.setBackgroundResource(R.drawable.dialoglongbtn);
            NegativeButton.setText(negativeButtonText);
            NegativeButton.setTextSize(18);
            NegativeButton.setTextColor(Color.WHITE);
            // Passes the click on with this dialog and BUTTON_NEGATIVE. The listener is called
            // directly, so setNegativeButton must have been called before the button can be
            // clicked.
            NegativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });
            //將按鈕放到TableRow
            trBtnRow.addView(NegativeButton);
            //將item放到TableRow
            

            colorlayout.addView(tvColorLine, new ViewGroup.LayoutParams(75,LayoutParams.WRAP_CONTENT));
            
            // The icon and the orange bar stack in a 75-pixel-wide column, the same width given to
            // that column's cell in trMsg.
            leftlayout.addView(ivlogo , new ViewGroup.LayoutParams(75,LayoutParams.WRAP_CONTENT));
            leftlayout.addView(colorlayout , new ViewGroup.LayoutParams(75,LayoutParams.WRAP_CONTENT));
            
            // The TableRow puts the icon column first and the message column second, side by side.
            trMsg.addView(leftlayout,new TableRow.LayoutParams(75,LayoutParams.WRAP_CONTENT));

            msglayout.addView(tvMsg1,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            msglayout.addView(tvMsg2,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            msglayout.addView(tvMsg3,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            msglayout.addView(tvMsg4,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

            trMsg.addView(msglayout,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));    	
            

            //---- dialog layout ------------------------------------------------------------------
            layout.addView(trMsg, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,230));
            layout.addView(tvLine1, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            layout.addView(tvLine2, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            layout.addView(trBtnRow, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            // The width of 300 here belongs to the content view's layout params and does not
            // depend on widthpix.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(300,LayoutParams.WRAP_CONTENT) );

            return dialog;
        }
    }
    
    /**
     * Returns true for Back without calling the Dialog implementation, so Back counts as handled
     * here. Every other key returns false, counting as unhandled, and also skips the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;

    }
}
