/*
 * Builds a styled message dialog entirely in code: the Builder setters only store values, and
 * create() turns them into a vertical LinearLayout and sets it as the dialog's content. That
 * layout holds a date row (an optional icon and orange date text), an optional main message and a
 * row of up to two buttons. A part is added only when its value differs from the default, so an
 * empty string or a zero image id leaves the matching view out. Each button's background depends
 * on whether the other button has a label, so a lone button takes the wider drawable. Both button
 * labels must be set, even to an empty string, before create() is called, because create() calls
 * equals on each of them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

/**
 * Adds nothing to Dialog beyond its constructors; all content comes from Builder.create().
 */
public class CMPhistoryMsgDialog  extends Dialog{

    /**
     * Called by create() with the R.style.Dialog theme.
     */
    public CMPhistoryMsgDialog(Context context, int theme) {
        super( context, theme );
    }

    public CMPhistoryMsgDialog(Context context) {
        super( context );
    }

    public static class Builder {
        private Context context;
        /**
         * Dialog width in pixels. create() subtracts 20 from it for the layout's minimum width, so
         * 480 gives a minimum of 460.
         */
        private int widthpix=0;
        private int img=0;
        private String date="";
        private String mainmsg="";
        /**
         * Chooses the message padding in create(). The values 0, 1 and 2 give left padding 7, 20
         * and 30, and any other value, including a negative one, gives 40.
         */
        private int mainmsgpaddingtype=0;
        private int mainmsgsize=0;
        private boolean bmainCenter=false;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * These are DialogInterface callbacks inherited through Dialog. Each receives the built
         * dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE, and create() does not dismiss the dialog
         * on a click.
         */
        OnClickListener
            positiveButtonClickListener,
            negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setWidthPix(int widthpix) {
            this.widthpix=widthpix;
            return this;
        }

        public Builder setImg(int img) {
            this.img=img;
            return this;
        }

        public Builder setDate(String date) {
            this.date=date;
            return this;
        }

        public Builder setMainMessage(String mainmsg) {
            this.mainmsg=mainmsg;
            return this;
        }

        public Builder setMainMessageSize(int mainmsgsize) {
            this.mainmsgsize=mainmsgsize;
            return this;
        }

        public Builder setMainMessagePaddingType(int mainmsgpaddingtype) {
            this.mainmsgpaddingtype=mainmsgpaddingtype;
            return this;
        }

        public Builder setMainMsgGravity(boolean bmainCenter) {
            this.bmainCenter=bmainCenter;
            return this;
        }

        /**
         * Resolves the resource id to text right away. As with the String overload, an empty label
         * keeps this button out of the button row in create().
         */
        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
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
         * Makes a new dialog and a new view tree on every call, so one Builder can produce several
         * separate dialogs with the same settings.
         */
        public CMPhistoryMsgDialog create() {
        	final CMPhistoryMsgDialog dialog = new CMPhistoryMsgDialog(context,R.style.Dialog);
        	LinearLayout layout=new LinearLayout(context);
        	LinearLayout datelayout=new LinearLayout(context);
        	layout.setBackgroundResource(R.layout.dialogbg);
        	layout.setOrientation(LinearLayout.VERTICAL);
        	layout.setMinimumWidth(widthpix-20);
        	layout.setGravity(Gravity.CENTER);
        	ImageView ivDate=new ImageView(context);
        	TextView tvDate=new TextView(context);
        	TextView tvMainMsg=new TextView(context);
        	TableRow trBtnRow=new TableRow(context);
        	Button NegativeButton=new Button(context);
        	Button PositiveButton=new Button(context);
        	ivDate.setImageResource(img);
        	tvDate.setPadding(5, 0, 0, 5);
        	tvDate.setTextColor(0xffff6600);
        	tvDate.setTextSize(16);
        	tvDate.setText(date);
        	// Only type 0 leaves the right padding at 0; the other branches pad 10 on the right.
        	if (mainmsgpaddingtype==0) {
        		tvMainMsg.setPadding(7, 10, 0, 10);
        	}else if (mainmsgpaddingtype==1) {
        		tvMainMsg.setPadding(20, 10, 10, 10);
			}else if (mainmsgpaddingtype==2) {
        		tvMainMsg.setPadding(30, 10, 10, 10);
			}else{
        		tvMainMsg.setPadding(40, 10, 10, 10);				
			}
        	tvMainMsg.setTextColor(Color.BLACK);
        	tvMainMsg.setTextSize(mainmsgsize);
        	if (bmainCenter) {
        		tvMainMsg.setGravity(Gravity.CENTER);
			}        	
        	tvMainMsg.setText(mainmsg);
        	// When the positive label is empty, the negative button stands alone and gets the
        	// full-size drawable; otherwise it gets the short one so two buttons fit side by side.
        	// The positive button below follows the same rule with the roles swapped.
        	if (positiveButtonText.equals("")) {
        	    NegativeButton.setBackgroundResource(R.drawable.button);		
	        }else{
	        	NegativeButton.setBackgroundResource(R.drawable.buttonshort);
			}
        	NegativeButton.setText(negativeButtonText);
        	NegativeButton.setTextSize(18);
        	NegativeButton.setTextColor(Color.BLACK);
        	// The listener field is read through the Builder when the button is clicked, not when
        	// create() runs, so a later setNegativeButton on the same Builder changes what an
        	// already created dialog calls.
        	NegativeButton.setOnClickListener(
        			new View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
        			);
        	if (negativeButtonText.equals("")) {
        		PositiveButton.setBackgroundResource(R.drawable.button);		
	        }else{
	        	PositiveButton.setBackgroundResource(R.drawable.buttonshort);
			}
        	PositiveButton.setText(positiveButtonText);
        	PositiveButton.setTextSize(18);
        	PositiveButton.setTextColor(Color.BLACK);
        	PositiveButton.setOnClickListener(
        			new View.OnClickListener() {
						public void onClick(View v) {//当点击了确定按钮
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
        			);
        	// The negative button is added first, so it sits left of the positive one. A button
        	// whose label is empty is still built but is never added to the row.
        	if (!negativeButtonText.equals("")) {
        		trBtnRow.addView(NegativeButton);
        	}
        	if (!positiveButtonText.equals("")) {
        		trBtnRow.addView(PositiveButton);
        	}

        	// The date row is added to the layout further down even when both its icon and its
        	// text are skipped, which leaves an empty row.
        	if (img!=0) {
        		datelayout.addView(ivDate,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
        	if (!date.equals("")) {
				datelayout.addView(tvDate,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
        	layout.addView(datelayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        	if (!mainmsg.equals("")) {
        		layout.addView(tvMainMsg,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
        	layout.addView(trBtnRow,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
