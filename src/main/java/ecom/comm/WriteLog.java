/*
 * Formats one log record as separate lines, each ended by "\r": a dashed separator, the API name,
 * the current time, the sent parameters, the returned result and a closing separator, built up in
 * the local sTotal.
 */
package ecom.comm;

import android.text.format.DateFormat;

import java.util.Date;

public class WriteLog {
	
	public static void write(String ApiName,String Input,String OutPut){
		String sTotal ="";
		
		sTotal = "----------------------------------------------------------------\r";
		sTotal = sTotal + "API名稱 : "+ApiName	+"\r";
		
		DateFormat dateFormat = new DateFormat();
        // In this Android formatter "hh" is a 12-hour hour and the pattern has no AM/PM field, so
        // a logged 03 can mean either 3 AM or 3 PM.
        String sNow = (dateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString());
        
        sTotal = sTotal + "日期時間 : "+sNow	+"\r";
		sTotal = sTotal + "傳出參數 : "+Input	+"\r";
		sTotal = sTotal + "回傳參數 : "+OutPut	+"\r";
		sTotal = sTotal + "----------------------------------------------------------------\r";
		
		
	}
	

}
