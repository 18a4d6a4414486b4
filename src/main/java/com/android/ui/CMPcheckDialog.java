/*
 * Builds a custom dialog showing two titles above two codes in side-by-side columns, followed by
 * two thin divider lines and a single positive button. The Builder collects the texts, target
 * width and button settings through chained setters, and create reads them once to assemble the
 * view tree, so values set after create do not affect the returned dialog. Column widths and the
 * minimum width are derived from the value given to setWidthPix, and title sizing depends on a
 * language string resource.
 */
package com.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPcheckDialog extends Dialog {
	 public CMPcheckDialog(Context context, int theme) {  
	        super(context, theme);  
	    }  
	    public CMPcheckDialog(Context context) {  
	        super(context);  
	    }  
	    /** 
	     * Helper class for creating a custom dialog 
	     */  
	    public static class Builder {  
	        /**
	         * title1 and code1 fill the first column, title2 and code2 the second.
	         */
	        private String title1;  
	        private String title2;  
	        private String code1;  
	        private String code2;  
	        private int widthpix;  
	        private String positiveButtonText;  
	        private Context context;  
	        DialogInterface.OnClickListener positiveButtonClickListener;
	        /**
	         * Texts default to empty strings and the width to 0; the button text and listener stay
	         * null until setPositiveButton is called.
	         */
	        public Builder(Context context) {  
	            this.widthpix = 0;
	            this.title1 = "";
	            this.title2 = "";
	            this.code1 = "";
	            this.code2 = "";
	            this.context = context;
	        }
	        public Builder setWidthPix(int widthpix) {  
	            this.widthpix = widthpix;  
	            return this;
	        }
	        public Builder setTitle1(String title1) {  
	            this.title1 = title1;  
	            return this;
	        }  
	        public Builder setTitle2(String title2) {  
	            this.title2 = title2;  
	            return this;
	        }
	        public Builder setCode1(String code1) {  
	            this.code1 = code1;  
	            return this;
	        }
	        public Builder setCode2(String code2) {  
	            this.code2 = code2;  
	            return this;
	        }
	        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {  
	            // Resolves the string resource through the context before storing it, so both
	            // overloads end up filling the same field.
	            this.positiveButtonText = (String) context.getText(positiveButtonText);  
	            this.positiveButtonClickListener = listener;  
	            return this;  
	        }  
	        public Builder setPositiveButton(String positiveButtonText,DialogInterface.OnClickListener listener) {  
	            this.positiveButtonText = positiveButtonText;  
	            this.positiveButtonClickListener = listener;  
	            return this;  
	        }
	        /**
	         * Builds a new dialog with the Dialog style on every call, so one Builder can produce
	         * several dialogs with the same content.
	         */
	        public CMPcheckDialog create() {  
	            // instantiate the dialog with the custom Theme  
	            final CMPcheckDialog dialog = new CMPcheckDialog(context, R.style.Dialog);  
	            LinearLayout layout = new LinearLayout(context);
	            layout.setOrientation(LinearLayout.VERTICAL);
	            layout.setBackgroundResource(R.layout.dialogbg);
	            // For widthpix 480 the minimum width is 460, and each of the four title and code
	            // cells below is (480-50)/2 = 215 pixels wide.
	            layout.setMinimumWidth(widthpix-20);
	            layout.setGravity(Gravity.CENTER);
	            TableRow trTitleRow = new TableRow(context);
	            TableRow trCodeRow = new TableRow(context);
	            TextView tvTitle1 = new TextView(context);
	            TextView tvTitle2 = new TextView(context);
	            TextView tvCode1 = new TextView(context);
	            TextView tvCode2 = new TextView(context);
	            TextView tvLine1 = new TextView(context);
	            TextView tvLine2 = new TextView(context);
	            TableRow trBtnRow = new TableRow(context);
	            LinearLayout PositiveButtonlayout = new LinearLayout(context);
	            Button PositiveButton = new Button(context);
	            trTitleRow.setGravity(Gravity.CENTER);
	            trCodeRow.setGravity(Gravity.CENTER);
	            // Bottom padding of 10 separates the codes from the divider lines.
	            trCodeRow.setPadding(0, 0, 0, 10);
	            
	            tvTitle1.setGravity(Gravity.CENTER);
	            tvTitle1.setTextColor(Color.WHITE);
	            tvTitle1.setText(title1);
	            tvTitle2.setGravity(Gravity.CENTER);
	            tvTitle2.setTextColor(Color.WHITE);
	            // When the language resource equals "1" the titles use size 14 with tighter right
	            // padding and the button row a smaller right inset; otherwise titles use size 20.
	            if (context.getString(R.string.language).equals("1")){
                	trBtnRow.setPadding(10, 6, 4, 0);
        			tvTitle1.setPadding(0, 10, 6, 10);
        			tvTitle2.setPadding(0, 10, 0, 10);
        			tvTitle1.setTextSize(14);
        			tvTitle2.setTextSize(14);
                }else{
                	trBtnRow.setPadding(10, 6, 10, 0);
        			tvTitle1.setPadding(0, 10, 10, 10);
        			tvTitle2.setPadding(0, 10, 10, 10);
        			tvTitle1.setTextSize(20);
        			tvTitle2.setTextSize(20);
                }
    			
    			tvTitle2.setText(title2);
	            trTitleRow.addView(tvTitle1, 
	            		new TableRow.LayoutParams((widthpix-50)/2, ViewGroup.LayoutParams.WRAP_CONTENT));
	            trTitleRow.addView(tvTitle2, 
	            		new TableRow.LayoutParams((widthpix-50)/2, ViewGroup.LayoutParams.WRAP_CONTENT));
	            // code1 and code2 get different background drawables, one for each column.
	            tvCode1.setBackgroundResource(R.drawable.let);
	            tvCode2.setBackgroundResource(R.drawable.ret);
	            tvCode1.setPadding(10, 0, 10, 5);
	            tvCode1.setGravity(Gravity.CENTER);
	            tvCode1.setTextColor(Color.WHITE);
	            tvCode1.setTextSize(20);
	            tvCode1.setText(code1);
	            tvCode2.setPadding(10, 0, 10, 5);
	            tvCode2.setGravity(Gravity.CENTER);
	            tvCode2.setTextColor(Color.WHITE);
	            tvCode2.setTextSize(20);
	            tvCode2.setText(code2);
	            trCodeRow.addView(tvCode1, 
	            		new TableRow.LayoutParams((widthpix-50)/2, ViewGroup.LayoutParams.WRAP_CONTENT));
	            trCodeRow.addView(tvCode2, 
	            		new TableRow.LayoutParams((widthpix-50)/2, ViewGroup.LayoutParams.WRAP_CONTENT));
	            // Two stacked 1-pixel lines in different greys form the separator above the button
	            // row.
	            tvLine1.setHeight(1);
	            tvLine1.setBackgroundColor(Color.rgb(0x26, 0x26, 0x26));
	            tvLine2.setHeight(1);
	            tvLine2.setBackgroundColor(Color.DKGRAY);
	            PositiveButton.setBackgroundResource(R.drawable.dialoglongbtn);
	            PositiveButton.setText(positiveButtonText);
	            PositiveButton.setTextSize(18);
	            PositiveButton.setTextColor(Color.WHITE);
	            // The click forwards to the stored listener with the final dialog created above
	            // and BUTTON_POSITIVE; nothing here dismisses the dialog, so the listener must
	            // call dismiss if it should close.
	            PositiveButton.setOnClickListener(new View.OnClickListener() {
	                
	                public void onClick(View v) {  
	                    positiveButtonClickListener.onClick(dialog,  
	                            DialogInterface.BUTTON_POSITIVE);  
	                }  
	            });  
	            PositiveButtonlayout.addView(PositiveButton);
	            trBtnRow.addView(PositiveButtonlayout);
	            
	            // Children are added in display order: titles, codes, the two lines, then the
	            // button row.
	            layout.addView(trTitleRow, new ViewGroup.LayoutParams(  
	                    ViewGroup.LayoutParams.WRAP_CONTENT,  
	                    ViewGroup.LayoutParams.WRAP_CONTENT));
	            layout.addView(trCodeRow, new ViewGroup.LayoutParams(  
	                    ViewGroup.LayoutParams.WRAP_CONTENT,  
	                    ViewGroup.LayoutParams.WRAP_CONTENT));
	            layout.addView(tvLine1, new ViewGroup.LayoutParams(  
	                    ViewGroup.LayoutParams.FILL_PARENT,  
	                    ViewGroup.LayoutParams.WRAP_CONTENT));
	            layout.addView(tvLine2, new ViewGroup.LayoutParams(  
	                    ViewGroup.LayoutParams.FILL_PARENT,  
	                    ViewGroup.LayoutParams.WRAP_CONTENT));
	            layout.addView(trBtnRow, new ViewGroup.LayoutParams(  
	                    ViewGroup.LayoutParams.WRAP_CONTENT,  
	                    ViewGroup.LayoutParams.WRAP_CONTENT));
	            // The assembled layout becomes the whole content; the dialog is returned unshown,
	            // so the caller still has to call show.
	            dialog.setContentView(layout);  
	            return dialog;  
	        }  
	    }   
}
