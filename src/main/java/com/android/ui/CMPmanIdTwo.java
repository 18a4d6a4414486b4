/*
 * Builds a titled two-row form for an ID and a passport number that can show a partly masked value
 * while holding the full value behind it. setIdText and setPassportText store the full text in
 * tmpId or tmpPassport and mask it with setIdStart or setPassportStart. They record the masked
 * form in tmpDisId or tmpDisPassport and then put it in the field. The input filters and
 * delete-key listeners set isChangeID or isChangePassport once the shown text is altered.
 * getAllFocus must run before getIds or getPassport so that only the flagged fields overwrite the
 * stored values. A field that is not flagged keeps its stored full value, not the asterisks on
 * screen.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.util.Validator;
import com.ecom.thsrc.R;

public class CMPmanIdTwo extends LinearLayout {
    
    /**
     * tmpId and tmpPassport hold the full values that the getters return. tmpDisId and
     * tmpDisPassport hold the masked text last placed in the fields, and the filters compare
     * incoming text against it.
     */
    private String tmpId = "";
    private String tmpDisId = "";
    private String tmpPassport = "";
    private String tmpDisPassport = "";
    
    /**
     * These start false and are only ever set to true in this class. Once a field is flagged,
     * every later getAllFocus copies its on-screen text.
     */
    private boolean isChangeID = false;
    private boolean isChangePassport = false;
    
    public TextView tvTitle;
    
    public TableLayout mainlayout;//主LAYOUT
    public LinearLayout Idlayout;
    public LinearLayout Passportlayout;
    
    private TableRow tr1,tr2;
    
    private TextView tvId;
    private LinearLayout laId;
    private EditText etId;
    
    private TextView tvPassport;
    private LinearLayout laPassport;
    private EditText etPassport;
    
    public CMPmanIdTwo(Context context)
    {
        
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        
        setPadding(10,0,10,5);
        
        mainlayout=new TableLayout(context);
        
        Idlayout=new LinearLayout(context);
        Passportlayout=new LinearLayout(context);
        
        tr1=new TableRow(context);
        tr2=new TableRow(context);
        
        tvTitle=new TextView(context);
        
        tvId=new TextView(context);
        TextView hr1=new TextView(context);
        laId=new LinearLayout(context);
        etId=new EditText(context);
        
        TextView tr = new TextView(context);
        
        tvPassport=new TextView(context);
        TextView hr2=new TextView(context);
        laPassport=new LinearLayout(context);
        etPassport=new EditText(context);
        
        mainlayout.setBackgroundResource(R.layout.traindetailbg);
        mainlayout.setGravity(Gravity.CENTER_VERTICAL);
        
        Idlayout.setGravity(Gravity.CENTER);
        Idlayout.setBackgroundResource(R.layout.leftuptitlebg);
        
        Passportlayout.setGravity(Gravity.CENTER);
        Passportlayout.setBackgroundResource(R.layout.leftdowntitlebg);
        
        tr1.setGravity(Gravity.CENTER_VERTICAL);
        tr2.setGravity(Gravity.CENTER_VERTICAL);
        
        tvTitle.setPadding(5,0, 0,0);
        
        laId.setPadding(5,4,5,0);
        laPassport.setPadding(5, 4, 5, 0);
        
        tvId.setPadding(5, 5, 5, 5);
        
        tvTitle.setText(CMPmanIdTwo.this.getContext().
                getString(R.string.identityid)+"("
                        +CMPmanIdTwo.this.getContext().getString(R.string.plspassport)+")");
        tvId.setText(CMPmanIdTwo.this.getContext().getString(R.string.idnums));
        tvPassport.setText(CMPmanIdTwo.this.getContext().getString(R.string.passport));
        
        tvTitle.setTextColor(Color.BLACK);
        tvId.setTextColor(Color.DKGRAY);
        tvPassport.setTextColor(Color.DKGRAY);
        
        // When the language resource equals "1", the passport label gets tighter padding and 14sp
        // text; otherwise it gets wider side padding.
        if(CMPmanIdTwo.this.getContext().getString(R.string.language).equals("1")){
            tvPassport.setPadding(5, 5, 5, 5);
            tvPassport.setTextSize(14);
        } else {
            tvPassport.setPadding(15, 5, 15, 5);
        }
        etId.setPadding(10, 0, 10, 5);
        etPassport.setPadding(10, 0, 10, 5);
        
        etPassport.setEllipsize(TextUtils.TruncateAt.END);
        etPassport.setSingleLine();
        
        etPassport.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
        
        
        
        etId.setEllipsize(TextUtils.TruncateAt.END);
        etId.setSingleLine();
        
        etPassport.setEllipsize(TextUtils.TruncateAt.END);
        etPassport.setSingleLine();
        
        // Besides dropping any insertion that has a character for which Validator.isId is true,
        // this filter flags the ID as changed the first time its source does not equal tmpDisId.
        // setIdText assigns tmpDisId before calling setText, so the text it shows is what gets
        // compared.
        InputFilter idfilter = new InputFilter(){
            
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                
                
                if(!isChangeID && !tmpDisId.equals(source)){
                    isChangeID = true;
                }
                
                for (int i = start; i < end; i++) {
                    if (Validator.isId(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        
        // Follows the same scheme for the passport, using tmpDisPassport and isChangePassport.
        InputFilter passportfilter = new InputFilter(){

            @Override
            public CharSequence filter(CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend) {
                if(!isChangePassport && !tmpDisPassport.equals(source)){
                    isChangePassport = true;
                }
                
                for (int i = start; i < end; i++) {
                    if (Validator.isId(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }};
            
            // Flags the ID as changed directly on a delete-key press; returning false leaves the
            // key for the field to handle as usual.
            etId.setOnKeyListener(new View.OnKeyListener(){

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    {
                        if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
                            isChangeID = true;
                        }
                    }
                    return false;
                    
                }});
            
            etPassport.setOnKeyListener(new View.OnKeyListener(){
                
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    {
                        if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
                            isChangePassport = true;
                        }
                    }
                    return false;
                    
                }});
            
            // The change-tracking filter runs first, so it sees the raw insertion before the
            // 10-character cap and AllCaps apply.
            etId.setFilters(new InputFilter[] {
                    idfilter,
                    new InputFilter.LengthFilter(10),
                    new InputFilter.AllCaps()
            }); 
            
            etPassport.setFilters(new InputFilter[] {
                    passportfilter,
                    new InputFilter.LengthFilter(25),
                    new InputFilter.AllCaps()
            }); 
            
            hr1.setBackgroundColor(Color.LTGRAY);
            hr2.setBackgroundColor(Color.LTGRAY);
            // tr is a 1-pixel-high gray view placed between the two rows as a divider.
            tr.setBackgroundColor(Color.LTGRAY);
            tr.setHeight(1);
            
            Idlayout.addView(tvId);
            Passportlayout.addView(tvPassport);
            
            laId.addView(etId, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,40));
            laPassport.addView(etPassport, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,40));
            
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
            
            mainlayout.addView(tr1);
            mainlayout.addView(tr);
            mainlayout.addView(tr2);
            
            addView(tvTitle);
            addView(mainlayout);
            
    }
    
    
    /**
     * Masks digits 4-7 of an ID of at least 10 characters.
     */
    public String setIdStart (String strId){
        
        // Values shorter than 10 characters, including the empty string, come back unchanged.
        // Example: "A123456789" becomes "A12" + "****" + "789" = "A12****789". Because
        // substring(7) keeps the whole tail, a 12-character value shows its first 3 characters, 4
        // asterisks and its last 5.
        if (strId.equals("") || strId.length() < 10)
            return strId;
        
        String id = strId.substring(0, 3) + "****" + strId.substring(7);
        
        return id;
        
    }
    
    /**
     * The long case and the kept tail read tmpPassport, while the 5- and 6-character checks read
     * strPassport, so tmpPassport must already hold the same value; setPassportText assigns it
     * first. Over 6 characters, the first and last 3 stay and the middle is starred: "AB1234567"
     * becomes "AB1***567". "AB123" becomes "**123", and "AB1234" becomes "***234". Empty and 1-4
     * character values come back unchanged.
     */
    public String setPassportStart (String strPassport){
        
        if(strPassport.equals("")){
            
        } else if(tmpPassport.length() > 6){
            String passport = strPassport.substring(0, 3);
            
            for(int i = 3 ; i < tmpPassport.length() - 3 ; ++i){
                passport += "*";
            }
            
            passport += tmpPassport.substring(tmpPassport.length() - 3);
            
            return passport;
        } else if(strPassport.length() == 5){
            return "**" + tmpPassport.substring(2);
        } else if(strPassport.length() == 6){
            return "***" + tmpPassport.substring(3);
        }
        
        return strPassport;
    }
    
    
    public void setApadding(int left,int top,int right,int below)
    {
        setPadding(left,top,right,below);
    }
    
    /**
     * Gives both field containers a fixed width w with wrapped height.
     */
    public void setLaWidth(int w)
    {
        laId.setLayoutParams(new TableRow.LayoutParams(
                w, LayoutParams.WRAP_CONTENT));
        laPassport.setLayoutParams(new TableRow.LayoutParams(
                w, LayoutParams.WRAP_CONTENT));
        
    }
    
    public void setTrpadding(int left,int top,int right,int below)
    {
        tr1.setPadding(left,top,right,below);
        tr2.setPadding(left,top,right,below);
    }
    
    /**
     * Reports whether the ID field has been flagged as edited since construction.
     */
    public boolean isChangeID(){
        return isChangeID;
    }
    
    public boolean isChangePassport(){
        return isChangePassport;
    }
    
    
    /**
     * Returns the unmasked ID. Text typed into the field reaches it only after getAllFocus copies
     * it in.
     */
    public String getIds()
    {
        return tmpId;
    }
    
    /**
     * As with getIds, this returns the stored value, which is refreshed from the field only by
     * getAllFocus once the passport is flagged.
     */
    public String getPassport()
    {
        return tmpPassport;
    }
    public void setTitleText(String strh)
    {
        tvTitle.setText(strh);
    }
    
    public void setTitleSize(int size)
    {
        tvTitle.setTextSize(size);
    }
    
    /**
     * Stores the full ID in upper case, then shows its masked form. tmpDisId must be set before
     * setText because setText runs the field's filters, which compare against it. For example,
     * "a123456789" is stored as "A123456789" and shown as "A12****789".
     */
    public void setIdText(String strh)
    {
        tmpId = strh.toUpperCase();
        strh = setIdStart(strh);
        tmpDisId = strh.toUpperCase();
        etId.setText(strh.toUpperCase());
    }
    
    /**
     * Unlike the ID, the stored passport keeps the caller's case. The masked text is recorded as
     * is, and since the tracking filter runs before AllCaps, it compares against that same
     * un-upper-cased text.
     */
    public void setPassportText(String strh)
    {
        tmpPassport = strh;
        strh = setPassportStart(strh);
        tmpDisPassport = strh;
        etPassport.setText(strh);
    }
    
    public void setIdTextColor(int color)
    {
        
        etId.setTextColor(color);
    }
    
    public void setPassportTextColor(int color)
    {
        
        etPassport.setTextColor(color);
    }
    
    
    public void setIdFocus()
    {
        etId.requestFocus();
    }
    public void setPassportFocus()
    {
        etPassport.requestFocus();
    }
    /**
     * Copies the on-screen text only for fields flagged as changed. An untouched field keeps its
     * full stored value, so its masked display is not copied back.
     */
    public void getAllFocus()
    {
        if(isChangeID)
            tmpId = etId.getText().toString();
        if(isChangePassport)
            tmpPassport = etPassport.getText().toString();
    }
    /**
     * The id is stored on the inner table rather than on this layout, and getId reads it back from
     * there.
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
