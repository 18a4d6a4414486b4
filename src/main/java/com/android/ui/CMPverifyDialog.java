/*
 * Builds a themed dialog that asks for a numeric code of up to six digits. The dialog shows a
 * title, an input row, two thin separator lines and a row holding a negative and a positive
 * button. Callers chain the Builder setters to store text, width and click listeners, then call
 * create, which builds the whole view tree in code and sets it as the dialog's content. Each
 * button passes its click to the stored DialogInterface listener, along with the new dialog and
 * the matching BUTTON_ constant. The typed code is read back through the Builder's getVerifyCode,
 * so the caller must keep the Builder after create.
 */
package com.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

/**
 * Adds only constructors to Dialog; all layout is built by the nested Builder.
 */
public class CMPverifyDialog extends Dialog{

    public CMPverifyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CMPverifyDialog(Context context) {
        super(context);
    }

    /**
     * Holds settings between setter calls, and every setter returns this so calls can chain.
     * Skipped setters leave the defaults: an empty title and hint, a width of 0, and null button
     * texts and listeners.
     */
    public static class Builder {
        private Context context;
        private String title="";
        private String hint="";
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * Each create call makes a new field and stores it here, so getVerifyCode reads the field
         * of the most recent dialog built by this Builder.
         */
        private EditText etVerCode;
        /**
         * Base width in pixels. create uses widthpix-20 as the minimum layout width and
         * widthpix-40 as the input width, so 480 gives 460 and 440.
         */
        private int widthpix=0;
        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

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
        
        public Builder setHint(String str) {
            this.hint = str;
            return this;
        }
        
        /**
         * Resolves the string resource at once through the Context. getText returns a
         * CharSequence, so the resource must hold unstyled text for the cast to String to succeed.
         */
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
         * Builds a new dialog with the R.style.Dialog theme and a fresh view tree on every call,
         * and replaces etVerCode. The order of the addView calls at the end fixes the vertical
         * order: title, input row, dark line, lighter line, button row.
         */
        public CMPverifyDialog create() {
            final CMPverifyDialog dialog = new CMPverifyDialog(context,R.style.Dialog);
            
            LinearLayout layout = new LinearLayout(context);
            layout.setBackgroundResource(R.layout.dialogbg);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setMinimumWidth(widthpix-20);
            layout.setGravity(Gravity.CENTER);
            
            TextView tvTitle= new TextView(context);

            etVerCode = new EditText(context);
            
            TextView tvLine1= new TextView(context);

            TextView tvLine2= new TextView(context);

            TableRow trEtRow = new TableRow(context);
            TableRow trBtnRow = new TableRow(context);
            
            LinearLayout NegativeButtonlayout= new LinearLayout(context);
            LinearLayout PositiveButtonlayout= new LinearLayout(context);
            
            Button NegativeButton= new Button(context);
            Button PositiveButton= new Button(context);
            trEtRow.setPadding(10,5,10,14);
            trBtnRow.setGravity(Gravity.CENTER);
            trBtnRow.setPadding(10,10,10,0);

        	tvTitle.setGravity(Gravity.CENTER);
        	tvTitle.setPadding(10,0,10,10);
        	tvTitle.setTextColor(Color.WHITE);
        	// Title size depends on the language string resource: 16 when it equals "1", otherwise
        	// 20.
        	if (context.getString(R.string.language).equals("1") )
        		tvTitle.setTextSize(16);
        	else
        		tvTitle.setTextSize(20);
        	tvTitle.setText(title);
        	//etVerCode
        	etVerCode.setWidth(widthpix-40);
        	etVerCode.setBackgroundResource(R.drawable.btnlong_black);
        	etVerCode.setGravity(Gravity.CENTER);
        	etVerCode.setTextColor(Color.WHITE);
        	etVerCode.setTextSize(20);
        	// The hint and its white colour are applied only for a non-empty hint, so with the
        	// default empty string the field shows no hint.
        	if( !hint.equals("") ){
        		etVerCode.setHintTextColor(Color.WHITE);
        		etVerCode.setHint(hint);
        	}
        	// The LengthFilter caps input at six characters. DigitsKeyListener(false, false)
        	// accepts digits only, with no sign and no decimal point.
        	etVerCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        	DigitsKeyListener MyDigitKeyListener=new DigitsKeyListener(false, false);
        	etVerCode.setKeyListener(MyDigitKeyListener);
        	//tvLine1
            tvLine1.setHeight(1);
            // Together with tvLine2, forms a one-pixel double rule, dark then lighter grey, under
            // the input row.
            tvLine1.setBackgroundColor(0xff262626);
            //tvLine2
            tvLine2.setHeight(1);
            tvLine2.setBackgroundColor(0xff444444);

            //NegativeButton
            NegativeButton.setBackgroundResource(R.drawable.dialogshortbtn);
            // The text is null if setNegativeButton was never called. The click handler below
            // calls the stored listener directly, so a listener must be set before the button can
            // be clicked.
            NegativeButton.setText(negativeButtonText);
            NegativeButton.setTextSize(18);
            NegativeButton.setTextColor(Color.WHITE);
            // Passes the dialog built here, not the clicked View, so the listener can call dismiss
            // on it.
            NegativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });
            //PositiveButton
            PositiveButton.setBackgroundResource(R.drawable.dialogshortbtn);
            PositiveButton.setText(positiveButtonText);
            PositiveButton.setTextSize(18);
            PositiveButton.setTextColor(Color.WHITE);
            // Same forwarding as the negative button, with BUTTON_POSITIVE as the which argument;
            // setPositiveButton must have been called first.
            PositiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    positiveButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            //將按鈕放到LinearLayout
            NegativeButtonlayout.addView(NegativeButton);
            PositiveButtonlayout.addView(PositiveButton);
            //將item放到TableRow
            trEtRow.addView(etVerCode);
            // The negative button is added before the positive one, so it sits on the left of the
            // button row.
            trBtnRow.addView(NegativeButtonlayout);
            trBtnRow.addView(PositiveButtonlayout);
            //---- dialog layout ------------------------------------------------------------------
            layout.addView(tvTitle, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            layout.addView(trEtRow,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            layout.addView(tvLine1, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            layout.addView(tvLine2, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            // Unlike the full-width rows above, the button row wraps its content in width, and the
            // layout's CENTER gravity centres it.
            layout.addView(trBtnRow,new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }
        
        /**
         * Returns the current text of the field made by the last create call. create must run
         * first, because etVerCode is only assigned there.
         */
        public String getVerifyCode() {
			return etVerCode.getText().toString();
        }
        

    }
}
