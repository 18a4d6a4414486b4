/*
 * Appends one block per call to a text file on external storage: the API name, the current time
 * and both parameters, framed by dashed lines, each line ending in a carriage return only. The
 * file is opened in append mode, flushed, and closed in finally; write errors are printed, never
 * thrown.
 */
package ecom.sdapi.impl;

import android.text.format.DateFormat;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class WriteLog {
	
	public WriteLog ( ){
		
	}
	
	public static void write(String apiName , String inputParam , String outputParam){
		String sTotal = "";
		sTotal += "----------------------------------------------------------------\r";
		sTotal += "API名稱 : " + apiName + "\r";

		DateFormat df = new DateFormat();
		// The pattern is formatted against the time of this call, so each block records when it
		// was written.
		String sNow = df.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
		
		sTotal += "日期時間 : " +sNow + "\r";
		sTotal += "傳出參數 : " + inputParam + "\r";
		sTotal += "回傳參數 : " + outputParam + "\r";
		sTotal += "----------------------------------------------------------------\r";
				
		FileWriter fw = null;
		try {
			// The true flag appends, keeping earlier blocks instead of overwriting the file.
			fw = new FileWriter("/sdcard/LogTest.txt",   true);

			fw.write(sTotal);
			fw.flush();
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			   
		}
	}

}
