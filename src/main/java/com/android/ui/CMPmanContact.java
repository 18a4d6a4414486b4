/*
 * Builds a contact-details form: a title line above a bordered TableLayout with three rows for
 * telephone, cell phone and email. The telephone row has a two-digit area code, a dash and an
 * eight-digit number. Each row holds a label cell, a one-pixel gray vertical divider and an input
 * cell, and one-pixel gray lines separate the rows. The constructor builds and connects every
 * view; afterwards the getters read the typed text, and the other methods prefill, recolor, focus
 * or resize the inputs. The view's id is kept on the inner table rather than on this view.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPmanContact extends LinearLayout {
    /**
     * Label cells, public so callers can restyle them; each gets a different background resource
     * according to its row position.
     */
    public TableLayout mainlayout;
    public LinearLayout 
    	Tellayout,
    	Celllayout,
    	Emaillayout;
    private TableRow
	    tr1,
	    tr2,
	    tr3;
    private LinearLayout 
    	laTel,
    	laCell,
    	laEmail;
    
    public TextView tvTitle;
    private TextView
    	tvTel,
    	tvde,
    	tvCell,
    	tvEmail;
    private EditText 
        etTel,
        etNumber,
        etCell,
        etEmail;
	    
	public CMPmanContact(Context context){
		super(context);
		
	    setOrientation(VERTICAL);
	    setPadding(10,0,10,5);
	    
    	mainlayout=new TableLayout(context);
    	Tellayout=new LinearLayout(context);
    	Celllayout=new LinearLayout(context);
    	Emaillayout=new LinearLayout(context);
    	tr1=new TableRow(context);
    	tr2=new TableRow(context);
    	tr3=new TableRow(context);
        tvTitle=new TextView(context);

    	tvTel=new TextView(context);
		TextView hr1 = new TextView(context);
        laTel=new LinearLayout(context);
    	etTel=new EditText(context);
    	tvde=new TextView(context);
    	etNumber=new EditText(context);
    	TextView trLine1 = new TextView(context);
	    
    	tvCell=new TextView(context);
		TextView hr2 = new TextView(context);
        laCell=new LinearLayout(context);
    	etCell=new EditText(context);
    	TextView trLine2 = new TextView(context);
	    
    	tvEmail=new TextView(context);
		TextView hr3 = new TextView(context);
    	laEmail=new LinearLayout(context);
    	etEmail=new EditText(context);
		
	    mainlayout.setBackgroundResource(R.layout.traindetailbg);
	    mainlayout.setGravity(Gravity.CENTER_VERTICAL);
	    Tellayout.setGravity(Gravity.CENTER);
	    Tellayout.setBackgroundResource(R.layout.leftuptitlebg);  
	    Celllayout.setGravity(Gravity.CENTER);
	    Celllayout.setBackgroundResource(R.layout.leftcentertitlebg);  
	    Emaillayout.setGravity(Gravity.CENTER);
	    Emaillayout.setBackgroundResource(R.layout.leftdowntitlebg);  
	    
	    tr1.setGravity(Gravity.CENTER_VERTICAL);
	    tr2.setGravity(Gravity.CENTER_VERTICAL);
	    tr3.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle.setPadding(5, 0, 0, 0);
	    laTel.setPadding(5, 4, 5, 0);
	    laCell.setPadding(5, 4, 5, 0);
	    laEmail.setPadding(5, 4, 5, 0);
	    // Label padding depends on the language string resource. The value "1" gets 20 pixels on
	    // each side, and any other value gets 15.
	    if (getContext().getString(R.string.language).equals("1")) {
			tvTel.setPadding(20, 5, 20, 5);
			tvCell.setPadding(20, 5, 20, 5);
			tvEmail.setPadding(20, 5, 20, 5);
		}else {
			tvTel.setPadding(15, 5, 15, 5);
			tvCell.setPadding(15, 5, 15, 5);
			tvEmail.setPadding(15, 5, 15, 5);
		}

	    tvTitle.setText(getContext().getString(R.string.communicationinfo)+"("+getContext().getString(R.string.fillins)+")");
	    tvTel.setText(getContext().getString(R.string.teltphone));
	    tvde.setText("-");
	    tvCell.setText(getContext().getString(R.string.cellphone));
	    tvEmail.setText(getContext().getString(R.string.email));
	    
	    tvTitle.setTextColor(Color.BLACK);
	    tvTel.setTextColor(Color.DKGRAY);
	    tvde.setTextColor(Color.BLACK);
	    tvCell.setTextColor(Color.DKGRAY);
	    tvEmail.setTextColor(Color.DKGRAY);
	    
	    etTel.setPadding(10, 0, 10, 5);
	    etNumber.setPadding(10, 0, 10, 5);
	    etCell.setPadding(10, 0, 10, 5);
	    // Length filters limit the boxes to 2, 8 and 10 characters. setFilters replaces any
	    // earlier filters, so any extra filter has to go into the same array.
	    etTel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
	    etNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
	    etCell.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // This listener allows digits only, with no sign and no decimal point. A single instance
        // serves all three number boxes.
        DigitsKeyListener MyDigitKeyListener = new DigitsKeyListener(false,false);
	    etTel.setKeyListener( MyDigitKeyListener );
	    etNumber.setKeyListener( MyDigitKeyListener );
	    etCell.setKeyListener( MyDigitKeyListener );
	    etTel.setEllipsize(TextUtils.TruncateAt.END);
	    etTel.setSingleLine();
	    etNumber.setEllipsize(TextUtils.TruncateAt.END);
	    etNumber.setSingleLine();
	    etCell.setEllipsize(TextUtils.TruncateAt.END);
	    etCell.setSingleLine();
	    etEmail.setEllipsize(TextUtils.TruncateAt.END);
	    etEmail.setSingleLine();
		
    	// These views carry no text. The 1-pixel width they get when added to the rows, with the
    	// row's full height, turns them into vertical dividers.
    	hr1.setBackgroundColor(Color.LTGRAY);
    	hr2.setBackgroundColor(Color.LTGRAY);
    	hr3.setBackgroundColor(Color.LTGRAY);
    	// The lines between rows get their 1-pixel thickness from setHeight instead.
    	trLine1.setBackgroundColor(Color.LTGRAY);
    	trLine1.setHeight(1);
    	trLine2.setBackgroundColor(Color.LTGRAY);
    	trLine2.setHeight(1);
		
	    Tellayout.addView(tvTel);
	    Celllayout.addView(tvCell);
	    Emaillayout.addView(tvEmail);	    
	    
	    // The area-code box has a fixed size of 60 by 40 pixels, the dash wraps its text, and the
	    // number box fills the rest of the cell. The cell and email boxes fill their whole input
	    // cell at the same 40-pixel height.
	    laTel.addView(etTel,new LinearLayout.LayoutParams(60, 40));
	    laTel.addView(tvde,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    laTel.addView(etNumber,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 40));
	    laCell.addView(etCell,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 40));
	    laEmail.addView(etEmail,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 40));
	    
	    tr1.addView(Tellayout,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
	    tr1.addView(hr1,new TableRow.LayoutParams(1, LayoutParams.FILL_PARENT));
	    tr1.addView(laTel);
	    
	    tr2.addView(Celllayout,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
	    tr2.addView(hr2,new TableRow.LayoutParams(1, LayoutParams.FILL_PARENT));
	    tr2.addView(laCell);
	    
	    tr3.addView(Emaillayout,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
	    tr3.addView(hr3,new TableRow.LayoutParams(1, LayoutParams.FILL_PARENT));
	    tr3.addView(laEmail);
	    
	    // Rows and 1-pixel lines alternate, so a line sits between each pair of rows but not after
	    // the last one.
	    mainlayout.addView(tr1);
	    mainlayout.addView(trLine1);
	    mainlayout.addView(tr2);
	    mainlayout.addView(trLine2);
	    mainlayout.addView(tr3);
	    
	    addView(tvTitle);
	    addView(mainlayout);
	    
	}
	
	/**
	 * Same as setPadding; it replaces the 10, 0, 10, 5 padding set in the constructor.
	 */
	public void setApadding(int left,int top,int right,int bottom){
		setPadding(left, top, right, bottom);
	}
	
	/**
	 * Replaces the layout parameters the input cells got when they were added to their rows, so
	 * all three take this fixed width and wrap their height.
	 */
	public void setLaWidth(int width){
		laTel.setLayoutParams(new TableRow.LayoutParams(width, TableRow.LayoutParams.WRAP_CONTENT));
		laCell.setLayoutParams(new TableRow.LayoutParams(width, TableRow.LayoutParams.WRAP_CONTENT));
		laEmail.setLayoutParams(new TableRow.LayoutParams(width, TableRow.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Gives all three rows the same padding.
	 */
	public void setTrpadding(int left, int top, int right, int bottom){
		tr1.setPadding(left, top, right, bottom);
		tr2.setPadding(left, top, right, bottom);
		tr3.setPadding(left, top, right, bottom);
	}
	
	public void setTitleSize(int size){
		tvTitle.setTextSize(size);
	}
	
	/**
	 * Returns exactly what was typed, untrimmed, so an untouched box gives an empty string. No
	 * format check is made here.
	 */
	public  String getTel(){
		return etTel.getText().toString();
	}
	
	public  String getNumber(){
		return etNumber.getText().toString();
	}
	
	public  String getCell(){
		return etCell.getText().toString();
	}
	
	/**
	 * The email box has neither a length filter nor a key listener, so any single-line text can
	 * come back.
	 */
	public  String getEmail(){
		return etEmail.getText().toString();
	}
	
	public  void setTelText(String text){
		etTel.setText(text);
	}
	
	public  void setNumberText(String text){
		etNumber.setText(text);
	}
	
	public  void setCellText(String text){
		etCell.setText(text);
	}
	
	public  void setEmailText(String text){
		etEmail.setText(text);
	}
	
	/**
	 * Colors both the area-code box and the number box.
	 */
	public  void setTelNumberTextColor(int color){
		etTel.setTextColor(color);
		etNumber.setTextColor(color);
	}
	
	public  void setCellTextColor(int color){
		etCell.setTextColor(color);
	}
	
	public  void setEmailTextColor(int color){
		etEmail.setTextColor(color);
	}
	
	/**
	 * Each focus method targets one input box, and the two telephone boxes can be focused
	 * separately.
	 */
	public  void setTelFocus(){
		etTel.requestFocus();
	}
	
	public  void setNumberFocus(){
		etNumber.requestFocus();
	}
	
	public  void setCellFocus(){
		etCell.requestFocus();
	}
	
	public  void setEmailFocus(){
		etEmail.requestFocus();
	}

    /**
     * Stores the id on the inner table instead of on this view, so a lookup by that id reaches the
     * table, and getId below reports the table's id.
     */
    @Override
    public void setId(int id) {
    	mainlayout.setId(id);
    }

    @Override
    public int getId() {
    	return mainlayout.getId();
    }

}
