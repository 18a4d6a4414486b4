/*
 * Base activity for the app's screens. Calendar provider URIs are chosen once per class load by
 * API level. onCreate fills shared ConfInfo values: the app version name if still unset, and the
 * red mark count from the PNR record tables. Subclasses call readFile to load reminder settings
 * into the four public fields, and every screen built on it swallows the back key.
 */
package com.android.ex;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.android.database.Cursor;
import com.android.database.PnrRecord;
import com.android.file.FileAccessM;
import com.android.info.ConfInfo;
import com.android.info.WarningSetInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

public class ActivityEx extends Activity {
    /**
     * The four reminder fields keep these defaults, false and -1, until readFile loads a stored
     * WarningSetInfo.
     */
    public boolean PayFlag = false;//未購買提醒
    public boolean GoFlag = false;//乘車提醒
    public int PayTime = -1;//購票時間
    public int GoTime = -1;//乘車時間
	public boolean bConn =true ;
    protected static String calendarURL = "";

    protected static String calendarEventURL = "";

    protected static String calendarReminderURL = "";

    static {
        // Build.VERSION.SDK is a string and is parsed here; API level 8 and above get the
        // com.android.calendar authority, older levels the shorter calendar authority.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            calendarURL = "content://com.android.calendar/calendars";
            calendarEventURL = "content://com.android.calendar/events";
            calendarReminderURL = "content://com.android.calendar/reminders";

        } else {
            calendarURL = "content://calendar/calendars";
            calendarEventURL = "content://calendar/events";
            calendarReminderURL = "content://calendar/reminders";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        //== 系統版本號
        if(ConfInfo.appVersion == ""){
        	// The version name is read only while ConfInfo.appVersion compares equal to the empty
        	// literal, so later activities reuse the stored value.
        	setVersion();
        }
        // This runs on every creation, so the red count is refreshed each time a screen opens and
        // is current once super.onCreate returns.
        setRedNum();
   }
    
    
    private void setVersion()
    {
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
				ConfInfo.appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On a failed lookup appVersion stays as it was, so the next activity's onCreate tries
			// again.
			e.printStackTrace();
		}

    }
    /**
     * 取得紅點跟紅電話數量 
     */
    protected void setRedNum()
    {
        PnrRecord pnrrec = new PnrRecord(this);	    	
        Cursor cursor1 = pnrrec.selectUnPaid();
        Cursor nopnrcursor = pnrrec.selectUnDis();
        // Builds a comma separated list of quoted values from column 1, which selectUnGet takes as
        // its filter: rows A and B give 'A','B'. When the cursor is empty, ConfInfo.noUngetPnr
        // keeps whatever value it already held.
        for ( int i = 0; i < nopnrcursor.getCount(); i++) {
    		nopnrcursor.moveToPosition(i);
    		if ( i == 0 ) {
    			ConfInfo.noUngetPnr = "'" + nopnrcursor.getString(1) +"'";
    		} else {
    			ConfInfo.noUngetPnr += "," +"'" + nopnrcursor.getString(1) +"'";
    		}
      	} 
        Cursor cursor2 = pnrrec.selectUnGet(ConfInfo.noUngetPnr); 
        // The red count is the unpaid rows plus the rows selectUnGet returns.
        ConfInfo.rednum = cursor1.getCount() + cursor2.getCount();
        pnrrec.close();
     }
    protected void readFile(){
    	FileAccessM fName = new FileAccessM();
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
    	String folder = "data/data/com.ecom.thsrc/file";
    	try 
    	{
    		fName.readFile(folder+"/WarningSetInfo.txt", baos);
    		
    		ByteArrayInputStream bins = new ByteArrayInputStream(baos.toByteArray());
    		ObjectInputStream fin;
    		try {
    			// A missing file, an unreadable stream or an unknown class is caught and printed,
    			// and the four fields are left unchanged.
    			fin = new ObjectInputStream(bins);
    			
    			WarningSetInfo wsiget =  (WarningSetInfo) fin.readObject() ;
    			PayFlag = wsiget.PayFlag ;
    			GoFlag = wsiget.GoFlag ;
    			PayTime = wsiget.PayTime ;
    			GoTime = wsiget.GoTime ;
    			Log.v("=====PayFlag=======",""+PayFlag);
    			Log.v("=====GoFlag=======",""+GoFlag);
    			Log.v("=====PayTime=======",""+PayTime);
    			Log.v("=====GoTime=======",""+GoTime);
    		}
    		catch (ClassNotFoundException e) 
    		{
    			e.printStackTrace();
    		}
    	}
    	catch (FileNotFoundException e) 
    	{
    		e.printStackTrace();
    	} 
    	catch (IOException e) 
    	{
    		e.printStackTrace();
    	}
    }  
    
    @Override    
    protected void onDestroy() {    
        super.onDestroy();    
    }    
    @Override    
    protected void onPause() {    
        super.onPause();    
    }    
    @Override    
    protected void onRestart() {    
        super.onRestart();    
    }    
    @Override    
    protected void onResume() {    
        super.onResume();    
    }    
    @Override    
    protected void onStart() {    
        super.onStart();    
    }    
    @Override    
    protected void onStop() {    
        super.onStop();    
    }

	/**
	 * Back returns true, so the key is consumed and the screen stays open; other keys return false
	 * without calling super, so they are reported as unhandled.
	 */
	public boolean onKeyDown(int keycode, KeyEvent keyevent) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
            //==disable backkey
			return true;
		}
		return false;
	}
}
