/*
 * Builds a titled three-row form in which the user types an ID, a passport number and a member
 * number. Each row holds a label cell, a 1-pixel gray divider and a single-line edit field. The
 * constructor creates and styles every view and attaches the input rules. It then nests the views
 * from the inside out: fields go into padded containers, cells into table rows, and rows and
 * horizontal dividers into the table. Last, the title and the table go into this vertical layout.
 * The other methods let a host change padding, widths, colours, focus and visibility, and read
 * each field back as the raw string left after filtering.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.util.Validator;
import com.ecom.thsrc.R;

public class CMPmanIdThree extends LinearLayout{
	
    
    public TextView tvTitle;
    
    /**
     * The three public label containers each hold one label and carry a background resource; the
     * ID, passport and member-number containers use the up, center and down variants, so the
     * stacked rows form one panel.
     */
    public TableLayout mainlayout;//主LAYOUT
    public LinearLayout Idlayout;
    public LinearLayout Passportlayout;
    public LinearLayout MemberNolayout;
    
    /**
     * One table row per input; only tr1 and tr2 are touched by setTrpadding.
     */
    private TableRow tr1,tr2,tr3;
    
    private TextView tvId;
    private LinearLayout laId;
    private EditText etId;
    
    private TextView tvPassport;
    private LinearLayout laPassport;
    private EditText etPassport;
    
    private TextView tvMemberNo;
    private LinearLayout laMemberNo;
    private EditText etMemberNo;
    
    public CMPmanIdThree(Context context)
    {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(10,0,10,5);
        
        mainlayout=new TableLayout(context);
        
        Idlayout=new LinearLayout(context);
        Passportlayout=new LinearLayout(context);
        MemberNolayout = new LinearLayout(context);
        
        tr1=new TableRow(context);
        tr2=new TableRow(context);
        tr3=new TableRow(context);
        
        tvTitle=new TextView(context);
        
        tvId=new TextView(context);
        // hr1, hr2 and hr3 become the 1-pixel-wide vertical dividers between each label and its
        // field.
        TextView hr1=new TextView(context);
        laId=new LinearLayout(context);
        etId=new EditText(context);
        
        // tr and tr_2 are plain 1-pixel-high gray views, not table rows; they are inserted between
        // the rows as horizontal dividers.
        TextView tr = new TextView(context);
        
        tvPassport=new TextView(context);
        TextView hr2=new TextView(context);
        laPassport=new LinearLayout(context);
        etPassport=new EditText(context);
        
        TextView tr_2 = new TextView(context);
        
        tvMemberNo = new TextView(context);
        TextView hr3=new TextView(context);
        laMemberNo=new LinearLayout(context);
        etMemberNo=new EditText(context);
        
        mainlayout.setBackgroundResource(R.layout.traindetailbg);
        mainlayout.setGravity(Gravity.CENTER_VERTICAL);
        
        Idlayout.setGravity(Gravity.CENTER);
        Idlayout.setBackgroundResource(R.layout.leftuptitlebg);
        
        Passportlayout.setGravity(Gravity.CENTER);
        Passportlayout.setBackgroundResource(R.layout.leftcentertitlebg);
        
        MemberNolayout.setGravity(Gravity.CENTER);
        MemberNolayout.setBackgroundResource(R.layout.leftdowntitlebg);
        
        tr1.setGravity(Gravity.CENTER_VERTICAL);
        tr2.setGravity(Gravity.CENTER_VERTICAL);
        tr3.setGravity(Gravity.CENTER_VERTICAL);
        
        tvTitle.setPadding(5,0, 0,0);
        
        laId.setPadding(5,4,10,0);
        laPassport.setPadding(5, 4, 10, 0);
        laMemberNo.setPadding(5,4,10,0);
        
        tvId.setGravity(Gravity.CENTER);
        tvPassport.setGravity(Gravity.CENTER);
        tvMemberNo.setGravity(Gravity.CENTER);
        
        tvTitle.setText(CMPmanIdThree.this.getContext().getString(R.string.fillin));
        tvId.setText(CMPmanIdThree.this.getContext().getString(R.string.idnums));
        tvPassport.setText(CMPmanIdThree.this.getContext().getString(R.string.passport));
        tvMemberNo.setText(CMPmanIdThree.this.getContext().getString(R.string.entmembervatno));
        
        tvTitle.setTextColor(Color.BLACK);
        tvId.setTextColor(Color.BLACK);
        tvPassport.setTextColor(Color.BLACK);
        tvMemberNo.setTextColor(Color.BLACK);
        
        // The passport label gets extra side padding only when the language resource equals "1";
        // otherwise it keeps the default padding.
        if(CMPmanIdThree.this.getContext().getString(R.string.language).equals("1")){            
            tvPassport.setPadding(5, 0, 5, 0);
        }
        
        etId.setPadding(10, 0, 10, 5);
        etPassport.setPadding(10, 0, 10, 5);
        etMemberNo.setPadding(10, 0, 10, 5);
        
        etId.setFilters(new InputFilter[] {
        		new InputFilter.LengthFilter(10)
        });
        
        // The member number gets only a length cap of 8 and no case or character filter; the digit
        // key listener below restricts what can be typed.
        etMemberNo.setFilters(new InputFilter[] {
        		new InputFilter.LengthFilter(8)
        });

        // Accepts digits only, with no sign and no decimal point. With the 8-character
        // limit above, this bounds the member number.
        DigitsKeyListener MyDigitKeyListener = new  DigitsKeyListener(false,false);
        etMemberNo.setKeyListener(MyDigitKeyListener);
        
        etId.setEllipsize(TextUtils.TruncateAt.END);
        etId.setSingleLine();
        
        etPassport.setEllipsize(TextUtils.TruncateAt.END);
        etPassport.setSingleLine();
        
        etMemberNo.setEllipsize(TextUtils.TruncateAt.END);
        etMemberNo.setSingleLine();
        
        // Shared by the ID and passport fields. If Validator.isId returns true for any character
        // in the inserted range source[start, end), the whole insertion is dropped by returning
        // "". Returning null keeps it unchanged, so a pasted string is accepted or rejected as a
        // unit, never character by character.
        InputFilter filterBase = new InputFilter(){
            
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Validator.isId(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        
        // Filters run in array order on each change, so filterBase inspects the characters before
        // the 10-character cap and AllCaps are applied; the stored ID is at most 10 upper-case
        // characters.
        etId.setFilters(new InputFilter[] {
        		filterBase,
        		new InputFilter.LengthFilter(10),
        		new InputFilter.AllCaps()
        	}); 
        
        // The passport uses the same chain with a 25-character cap.
        etPassport.setFilters(new InputFilter[] {
        		filterBase,
        		new InputFilter.LengthFilter(25),
        		new InputFilter.AllCaps()
        	}); 
        
        hr1.setBackgroundColor(Color.LTGRAY);
        hr2.setBackgroundColor(Color.LTGRAY);
        hr3.setBackgroundColor(Color.LTGRAY);
        tr.setBackgroundColor(Color.LTGRAY);
        tr.setHeight(1);
        tr_2.setBackgroundColor(Color.LTGRAY);
        tr_2.setHeight(1);
        
        Idlayout.addView(tvId);
        Passportlayout.addView(tvPassport);
        MemberNolayout.addView(tvMemberNo);
        // Each field fills its container's width at a fixed height of 40 pixels.
        laId.addView(etId, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,40));
        laPassport.addView(etPassport, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,40));
        laMemberNo.addView(etMemberNo, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,40));
        
        // Each row is built the same way: the label cell is sized to its text and stretched to the
        // row height, then the 1-pixel divider, then the field container as the third column.
        tr1.addView(Idlayout, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        tr1.addView(hr1, new TableRow.LayoutParams(
                1, LayoutParams.FILL_PARENT));
        tr1.addView(laId);
        
        tr2.addView(Passportlayout, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        tr2.addView(hr2, new TableRow.LayoutParams(
                1, LayoutParams.FILL_PARENT));
        tr2.addView(laPassport);
        
        tr3.addView(MemberNolayout, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        tr3.addView(hr3, new TableRow.LayoutParams(
                1, LayoutParams.FILL_PARENT));
        tr3.addView(laMemberNo);
        
        // Rows and dividers alternate top to bottom: ID, divider, passport, divider, member
        // number.
        mainlayout.addView(tr1);
        mainlayout.addView(tr);
        mainlayout.addView(tr2);
        mainlayout.addView(tr_2);
        mainlayout.addView(tr3);
        
        // The title goes in first so that the vertical orientation set at the start places it
        // above the table.
        addView(tvTitle);
        addView(mainlayout);
        
    }
    
    /**
     * Replaces the 10, 0, 10, 5 outer padding set in the constructor.
     */
    public void setApadding(int left,int top,int right,int below)
    {
        setPadding(left,top,right,below);
    }
    
    /**
     * Gives the ID and passport field containers a fixed width w with wrapped height; the
     * member-number container keeps the layout the table gave it.
     */
    public void setLaWidth(int w)
    {
        laId.setLayoutParams(new TableRow.LayoutParams(
                w, LayoutParams.WRAP_CONTENT));
        laPassport.setLayoutParams(new TableRow.LayoutParams(
                w, LayoutParams.WRAP_CONTENT));
        
    }
    
    /**
     * Pads the ID and passport rows only; the member-number row is left as built.
     */
    public void setTrpadding(int left,int top,int right,int below)
    {
        tr1.setPadding(left,top,right,below);
        tr2.setPadding(left,top,right,below);
    }
    
    public void setCmpVisibility(int visibility){
        this.setVisibility(visibility);
    }
    
    
    
    /**
     * Returns the field text after filtering, so it is upper-case and at most 10 characters; it is
     * an empty string when nothing was entered.
     */
    public String getIds()
    {
        return etId.getText().toString();
    }
    
    public String getPassport()
    {
        return etPassport.getText().toString();
    }
    
    /**
     * Contains only digits typed through the key listener, up to 8 of them.
     */
    public String getMemberNo()
    {
        return etMemberNo.getText().toString();
    }
    
    public void setIdTextColor(int color)
    {
        
        etId.setTextColor(color);
    }
    
    public void setPassportTextColor(int color)
    {
        
        etPassport.setTextColor(color);
    }
    
    public void setMemberNoTextColor(int color){
    	etMemberNo.setTextColor(color);
    }
    
    public void setIdFocus()
    {
        etId.requestFocus();
    }
    public void setPassportFocus()
    {
        etPassport.requestFocus();
    }
    public void setMemberNoFocus()
    {
        etMemberNo.requestFocus();
    }
    /**
     * The id is stored on the inner table rather than on this layout, and getId reads it back from
     * there, so the two stay consistent with each other.
     */
    @Override
    public void setId(int id)
    {
        mainlayout.setId(id);
    }
    @Override
    public int getId(){
    	return mainlayout.getId();
    }
    
	
}
