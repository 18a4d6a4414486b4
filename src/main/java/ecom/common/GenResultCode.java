/*
 * Derives a six-character code by joining the verify code with today's date as yyyyMMdd, hashing
 * it with SHA1, and keeping the first six characters that FieldCheck.isNum accepts. The same input
 * gives the same code all day and a different one once the date changes.
 */
package ecom.common;

import ecom.thsr.util.FieldCheck;
import ecom.thsr.util.SHA1;

import java.util.Calendar;
import java.util.Date;

public class GenResultCode{
	/**
	 * 以驗證碼加上當日日期(yyyyMMdd)做SHA1，取其中前六個數字作為代碼
	 */
	public String genCode(String verifyCode){
		String tempResultCode = "";
        Calendar c = Calendar.getInstance();
        Date d=new Date();
        c.setTime(d);
		String nowDate = Integer.toString(c.get(Calendar.YEAR));
        // Calendar months start at zero, so one is added. Values of a single digit get a leading
        // zero: March gives "03" and the 5th gives "05", so 5 March 2024 yields "20240305".
        if (Integer.toString(c.get(Calendar.MONTH)+1).length()==1){
            nowDate += "0";
            nowDate += Integer.toString(c.get(Calendar.MONTH)+1);
		} else {
		nowDate += Integer.toString(c.get(Calendar.MONTH)+1);
		};
        if (Integer.toString(c.get(Calendar.DATE)).length()==1){
            nowDate += "0";
            nowDate += Integer.toString(c.get(Calendar.DATE));
		} else {
		nowDate += Integer.toString(c.get(Calendar.DATE));
		};
		String resultCode = verifyCode + nowDate; 
		resultCode = new SHA1().getDigestOfString(resultCode.getBytes());
	    for(int i=0;i<resultCode.length();i++){
		  if(FieldCheck.isNum(resultCode.substring(i,i + 1))){
		     tempResultCode += resultCode.substring(i,i + 1);
		  };
	    };
		// Throws StringIndexOutOfBoundsException if the digest yields fewer than six accepted
		// characters.
		return tempResultCode.substring(0,6);
	}
}
