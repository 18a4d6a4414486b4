/*
 * Builds a scrollable page of two numbered lists read from string-array resources: agreement items
 * under the R.string.agree heading, then transaction notes under R.string.transationnote. onCreate
 * sets up the title bar, back button and menu position through the base class, then calls
 * createOption1 and createOption2, which both append headings and rows to the shared msgbg
 * container. That call order fixes the order on screen. msgbg is then wrapped in a ScrollView and
 * added to the base layout. The dialog callbacks do nothing.
 */
package com.ecom.thsrc;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.ex.ActivityExYtYm;

public class ThsrNotesForm extends ActivityExYtYm  {
	 static String[] COUNTRIES; 
	 public Cursor ivCursor;
	 public int ivcount=0;
	 /**
	  * The default of 5 is always overwritten in onCreate by the "iMenuBarAt" extra, which becomes
	  * 0 when the key is absent.
	  */
	 private int iMenuBarAt = 5;
	 /**
	  * Shared by both list builders; it must exist before they run, which onCreate ensures by
	  * creating it first.
	  */
	 private LinearLayout msgbg;
     @Override
     public void onCreate(Bundle savedInstanceState){
    	 super.onCreate(savedInstanceState);
    	 
    	 setTitle(getString(R.string.transationnote),22,Color.WHITE);
    	 setBtnStatus(true,false);
    	 setLeftBtnText(getString(R.string.returns));    	 
    	 setFormClass(this);
    	 // The launching intent must carry extras, because getExtras() is dereferenced directly.
    	 iMenuBarAt = getIntent().getExtras().getInt("iMenuBarAt");
    	 setMenuBarAt(iMenuBarAt);
    	 
 		 LinearLayout svbg=new LinearLayout(this);
 		 msgbg=new LinearLayout(this);	
 		 ScrollView sv=new ScrollView(this);
 		 svbg.setPadding(0, 0, 0, 0);	 			 
 		 svbg.setOrientation(LinearLayout.VERTICAL);	
 		 msgbg.setOrientation(LinearLayout.VERTICAL);	
 		 msgbg.setPadding(10, 5, 5, 5);
 		
 		 // Agreement items are appended before the notes, so they appear above them.
 		 createOption1();
 		 createOption2();
 		 		 
 		 sv.addView(msgbg);
 		 svbg.addView(sv,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
 		 // The scroll area's height is the display height minus 120 pixels, e.g. 800 gives 680,
 		 // leaving room for the base layout's bars.
 		 linearlayout.addView(svbg,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,iDisplayHeight-120));
 		 
   }
 
     private void createOption1(){

  		   TextView tvtitle=new TextView(this);
  		   tvtitle.setPadding(0, 10, 0, 20);
  		   tvtitle.setGravity(Gravity.LEFT);
  		   tvtitle.setText(getString(R.string.agree));
    	   tvtitle.setTextSize(18);	    
    	   
    	   msgbg.addView(tvtitle,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
    	   
           // An empty array yields only the heading, since the loop below then never runs.
           String[] note=getResources().getStringArray(R.array.thsragree);

           
           int noteCount=note.length;
           TableRow[] tr=new TableRow[noteCount];
           TextView[] tvOption=new TextView[noteCount];
           TextView[] tvMsg=new TextView[noteCount];
           
           for(int i=0;i<noteCount;i++){
        	   tr[i]=new TableRow(this);
        	   tvOption[i]=new TextView(this);
        	   tvMsg[i]=new TextView(this);   
        	  
        	   tvOption[i].setGravity(Gravity.LEFT);
			   // The first agreement entry gets a blank label, so it reads as an unnumbered lead
			   // line, and later entries are numbered from 1: four entries show blank, "1.", "2.",
			   // "3.".
			   if(i>0){
				   tvOption[i].setText(i+".");
			   }
        	   tvOption[i].setPadding(0, 5, 5, 5);
           	   tvOption[i].setTextSize(18);	           	   
    		  
	           tvMsg[i].setGravity(Gravity.LEFT);
	           tvMsg[i].setText(note[i]);
	           tvMsg[i].setPadding(0, 5, 0, 5);
	           tvMsg[i].setTextSize(18);
	           	           
    		   // The number column only wraps its text, leaving the rest of the row to the
    		   // message.
    		   tr[i].addView(tvOption[i],new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	           tr[i].addView(tvMsg[i]);
	           msgbg.addView(tr[i],new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));	           	           
	       }

       }
 

    private void createOption2(){

 		   TextView tvtitle=new TextView(this);
 		   // The 40-pixel top padding separates this heading from the end of the agreement list.
 		   tvtitle.setPadding(0, 40, 0, 20);
 		   tvtitle.setGravity(Gravity.LEFT);
 		   tvtitle.setText(getString(R.string.transationnote));
   	       tvtitle.setTextSize(18);	    
   	       	    
   	       msgbg.addView(tvtitle,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));         
   	   
          // Every note is numbered from 1, unlike the agreement list: three entries show "1.",
          // "2.", "3.".
          String[] note=getResources().getStringArray(R.array.thsrnotes);
          int noteCount=note.length;
          TableRow[] tr=new TableRow[noteCount];
          TextView[] tvOption=new TextView[noteCount];
          TextView[] tvMsg=new TextView[noteCount];

          for(int i=0;i<noteCount;i++){
       	   tr[i]=new TableRow(this);
       	   tvOption[i]=new TextView(this);
       	   tvMsg[i]=new TextView(this);   
       	   
       	   tvOption[i].setGravity(Gravity.LEFT);
       	   tvOption[i].setText((i+1)+".");
       	   tvOption[i].setPadding(0, 5, 5, 5);
          	   tvOption[i].setTextSize(18);	           	   
    		  
	           tvMsg[i].setGravity(Gravity.LEFT);
	           tvMsg[i].setText(note[i]);
	           tvMsg[i].setPadding(0, 5, 0, 5);
	           tvMsg[i].setTextSize(18);
	           	           
	           tr[i].addView(tvOption[i],new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	           tr[i].addView(tvMsg[i]);
	           msgbg.addView(tr[i],new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));	           	           
	       }

      }
    
	/****************************************************************************
	 * iDialogAction
	 ****************************************************************************/
	@Override
	public void onCancel(int id) {

	}

	@Override
	public void onDone(int id, Object param1, Object param2) {

	}

	@Override
	public void onRun(String etcode) {

	}	
}
