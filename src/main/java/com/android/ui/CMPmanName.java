/*
 * Builds a titled two-row form for a last name and a first name. Each row holds a label cell, a
 * one-pixel gray divider and a single-line text field, and a one-pixel gray line separates the
 * rows. The constructor builds the view tree and attaches an input filter and focus listeners to
 * both fields. When a field loses focus, its text is saved in tmpLastName or tmpFirstName and
 * rewritten by setUp with only the first letter in upper case. When the field regains focus, the
 * saved value is put back through setUp, and the getters return whatever the fields show at call
 * time.
 */
package com.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.util.Validator;
import com.ecom.thsrc.R;

public class CMPmanName extends LinearLayout {	
	public TableLayout mainlayout;
	public LinearLayout LastNamelayout;
	public LinearLayout FirstNamelayout;
	private TableRow tr1;
	private TableRow tr2;
	public TextView tvTitle;	
	private TextView tvLastName;
	private LinearLayout laLastName;
	private EditText etLastName;
	private TextView tvFirstName;
	private LinearLayout laFirstName;
	private EditText etFirstName;
	
	/**
	 * These hold the last value each field had when it lost focus, already capitalized by setUp.
	 * The focus listeners read and write them, and they start empty, so the first focus shows an
	 * empty field.
	 */
	private String tmpLastName = "";
	private String tmpFirstName = "";
	
	public CMPmanName(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setPadding(10, 0, 10, 5);
		mainlayout = new TableLayout(context);
		LastNamelayout = new LinearLayout(context);
		FirstNamelayout = new LinearLayout(context);
		tr1 = new TableRow(context);
		tr2 = new TableRow(context);
		tvTitle = new TextView(context);
		tvLastName = new TextView(context);
		TextView hr1 = new TextView(context);
		laLastName = new LinearLayout(context);		
		etLastName = new EditText(context);
		TextView tr = new TextView(context);
		tvFirstName = new TextView(context);
		TextView hr2 = new TextView(context);
		laFirstName = new LinearLayout(context);
		etFirstName = new EditText(context);

		mainlayout.setBackgroundResource(R.layout.traindetailbg);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		LastNamelayout.setGravity(Gravity.CENTER);
		LastNamelayout.setBackgroundResource(R.layout.leftuptitlebg);
		FirstNamelayout.setGravity(Gravity.CENTER);
		FirstNamelayout.setBackgroundResource(R.layout.leftdowntitlebg);
		tr1.setGravity(Gravity.CENTER_VERTICAL);
		tr2.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setPadding(5, 0, 0, 0);
		laLastName.setPadding(5, 4, 10, 0);
		laFirstName.setPadding(5, 4, 10, 0);		
		
		// Labels get 8 pixels of side padding unless the language string resource equals "1", in
		// which case they get 9.
		if(!getContext().getString(R.string.language).equals("1"))
		{
			tvLastName.setPadding(8, 5, 8, 5);
			tvFirstName.setPadding(8, 5, 8, 5);
		}
		else
		{
			tvLastName.setPadding(9, 5, 9, 5);
			tvFirstName.setPadding(9, 5, 9, 5);
		}
		
		tvTitle.setText(getContext().getString(R.string.name));
		tvLastName.setText(getContext().getString(R.string.lastname));
		tvFirstName.setText(getContext().getString(R.string.firstname));
		tvTitle.setTextColor(Color.BLACK);
		tvLastName.setTextColor(Color.BLACK);
		tvFirstName.setTextColor(Color.BLACK);
		
		
		etLastName.setPadding(10, 0, 10, 5);
		etFirstName.setPadding(10, 0, 10, 5);
		etLastName.setEllipsize(TextUtils.TruncateAt.END);
		etLastName.setSingleLine();
		etFirstName.setEllipsize(TextUtils.TruncateAt.END);
		etFirstName.setSingleLine();

		
		// 拒絕含有數字的輸入
		InputFilter inFilter = new InputFilter(){				
		    // Returning "" drops the whole inserted chunk as soon as one character fails
		    // Validator.isNoNumber, so pasting "Ab3" inserts nothing at all. Returning null
		    // accepts the insert unchanged, and the LengthFilter that follows then caps each field
		    // at 10 characters.
		    public CharSequence filter(CharSequence source, int start, int end, 
		    		Spanned dest, int dstart, int dend) {
		        for(int i=start;i<end;i++){
		            if( !Validator.isNoNumber( source.charAt(i) )){
		               return "";		              	
		            }
		        }        
		        return null;
		    }
		};
		etLastName.setFilters(new InputFilter[]{inFilter, new InputFilter.LengthFilter(10)});
		etFirstName.setFilters(new InputFilter[]{inFilter, new InputFilter.LengthFilter(10)});

		// 判斷是否有取焦
		etLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Gaining focus shows the saved value. Losing focus first saves the typed text and
				// then replaces it with the capitalized form, so "wANG" becomes "Wang" and is kept
				// in tmpLastName.
				if(hasFocus)
				{
					etLastName.setText(setUp(0, tmpLastName));
				}
				else
				{
					tmpLastName = etLastName.getText().toString();
					etLastName.setText(setUp(0, tmpLastName));
				}
				
			}
	    			
		}); 
		
		// 判斷是否有取焦
		etFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Same flow as the last-name field, but setUp gets type 1, so the result is stored
				// in tmpFirstName.
				if(hasFocus)
				{
					etFirstName.setText(setUp(1, tmpFirstName));
				}
				else
				{
					tmpFirstName = etFirstName.getText().toString();
					etFirstName.setText(setUp(1, tmpFirstName));
				}
				
			}
			
		}); 	


		hr1.setBackgroundColor(Color.LTGRAY);
		tr.setBackgroundColor(Color.LTGRAY);
		tr.setHeight(1);	
		hr2.setBackgroundColor(Color.LTGRAY);

		LastNamelayout.addView(tvLastName);
		FirstNamelayout.addView(tvFirstName);
		// Edit fields get a fixed height of 40 and fill their container's width; setLaWidth can
		// later replace the containers' width.
		laLastName.addView(etLastName, new LayoutParams(LayoutParams.FILL_PARENT, 40));
		laFirstName.addView(etFirstName, new LayoutParams(LayoutParams.FILL_PARENT, 40));
		tr1.addView(LastNamelayout, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		tr1.addView(hr1, new TableRow.LayoutParams(1, LayoutParams.FILL_PARENT));
		tr1.addView(laLastName);
		tr2.addView(FirstNamelayout, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		tr2.addView(hr2, new TableRow.LayoutParams(1, LayoutParams.FILL_PARENT));
		tr2.addView(laFirstName);
		mainlayout.addView(tr1);
		mainlayout.addView(tr);		
		mainlayout.addView(tr2);
		addView(tvTitle);
		addView(mainlayout);
		
	}
	
	// 首字大寫、其餘小寫，並記錄結果
	protected CharSequence setUp(int type, String tmpStr)
	{
		// Empty input gives an empty string, and a single character is upper-cased. Longer input
		// gets an upper-case first character and a lower-cased rest, so "mcDONALD" becomes
		// "Mcdonald". Type 0 stores the result as tmpLastName and any other type as tmpFirstName,
		// so each call also overwrites the saved value.
		String tmp = "";
		if(tmpStr.length() > 0)
		{
			if(tmpStr.length()==1)
			{
				tmp = tmpStr.toUpperCase();
			}
			else
			{
				tmp = tmpStr.substring(0, 1).toUpperCase()+tmpStr.substring(1).toLowerCase();
			}
		}
				
		if(type == 0)
		{
			tmpLastName = tmp;
		}
		else
		{
			tmpFirstName = tmp;
		}
		
		return tmp;
	}

	public void setApadding(int left, int top, int right, int bottom)
	{
		setPadding(left, top, right, bottom);
	}
	
	public void setTitleText(String title)
	{
		tvTitle.setText(title);
	}

	public void setTitleSize(int size)
	{
		tvTitle.setTextSize(size);
	}

	public void setLaWidth(int width)
	{
		laLastName.setLayoutParams(new TableRow.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		laFirstName.setLayoutParams(new TableRow.LayoutParams(width, LayoutParams.WRAP_CONTENT));
	}
	
	public void setTrpadding(int left, int top, int right, int bottom)
	{	
		tr1.setPadding(left, top, right, bottom);
		tr2.setPadding(left, top, right, bottom);
	}
	
	public void setCmpVisibility(int IsVisibility)
	{
		setVisibility(IsVisibility);
	}

	public void setTitleVisibility(int IsVisibility)
	{
		tvTitle.setVisibility(IsVisibility);
	}
	
	public String getLastName()
	{
		// Returns the raw field text, so a value typed into a field that still has focus comes
		// back before setUp has capitalized it.
		return etLastName.getText().toString();
	}
	
	public String getFirstName()
	{
		return etFirstName.getText().toString();
	}
	
	public void setLastNameTextColor(int Color)
	{
		etLastName.setTextColor(Color);
	}
	
	public void setFirstNameTextColor(int Color)
	{
		etFirstName.setTextColor(Color);
	}

	public void setLastNameFocus()
	{
		etLastName.requestFocus();
	}
	
	public void setFirstNameFocus()
	{
		etFirstName.requestFocus();
	}
	
	@Override
	public void setId(int Id)
	{
		// The id is kept on the inner table rather than on this view, and getId reads it back from
		// there, so the pair round-trips while this LinearLayout's own id stays untouched.
		mainlayout.setId(Id);
	}
	
	@Override
	public int getId()
	{
		return mainlayout.getId();
	}
}
