/*
 * Static helpers that check and convert form text: null, blank and length tests, parsing of
 * digit-only date strings into Date or Calendar, checks against the REGULAR_DATE_ format codes,
 * and formatting of dates, currency amounts, durations and some display date strings. StrToDate is
 * the base parser. isLegalDate calls it to validate text, StrToCalendar and formatDate call
 * isLegalDate before they read any fixed slices, and the check methods build a Calendar through
 * StrToCalendar and subtract the current time. There is also a checksum test for a
 * letter-plus-nine-digit ID and a shape check for a card number and its expiry. The only shared
 * state is the private static int result codes of isCreditID.
 */
package com.android.util;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *  欄位驗證
 */
public class FieldRegular {
	/** 空值 **/
	public static boolean isEmpty(Object param){
		// The Object overload only tests for null, so a String whose static type is Object lands
		// here and skips the blank check of the String overload.
		return (param == null);
	}
	public static boolean isEmpty(String param){
		// Whitespace-only text counts as empty, so "  " is empty.
		return (param == null || param.trim().equals(""));
	}
	
	/** 長度 **/
	public static boolean isMatchLen(String checkStr, int len){
		// An exact length check, because the minimum and the maximum are both len.
		return isLegalLen(checkStr, len, len);
	}
	public static boolean isLegalLen(String checkStr, int maxLen){
		// The minimum is 0, but the isEmpty test in the three-argument form still rejects null and
		// blank text.
		return isLegalLen(checkStr, maxLen, 0);
	}
	public static boolean isLegalLen(String checkStr, int maxLen, int minLen){
		// The length is measured on the untrimmed string, so " 12 " has length 4 and passes as
		// long as some non-blank character remains.
		return (!isEmpty(checkStr) && checkStr.length() <= maxLen && checkStr.length() >= minLen);
	}
	
	/** 日期型態轉換 **/
	public static Date StrToDate(String checkStr){
		// Reads only the first eight characters as yyyyMMdd, so a longer datetime string is
		// validated by its date alone. The result is null on null, blank, fewer than eight
		// characters or non-numeric slices, because the exception is swallowed. The Date keeps the
		// current time of day, since only year, month and day are set.
		Date date = null;
		if(!isEmpty(checkStr)){
			try{
				int y, mm, d;
				y = Integer.valueOf(checkStr.substring(0, 4));
				mm = Integer.valueOf(checkStr.substring(4, 6));
				d = Integer.valueOf(checkStr.substring(6, 8));
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, y);
				// Calendar months are zero-based, so "03" is set as 2. Calendar is made strict,
				// so "20240231" gives null instead of rolling over into March.
				c.setLenient(false);
				c.set(Calendar.MONTH, mm - 1);
				c.set(Calendar.DATE, d);
				// getTime is where the strict calendar rejects an impossible day, throwing into
				// the empty catch.
				date = c.getTime();
			}catch(Exception e){}
		}
		return date;
	}
	public static Calendar StrToCalendar(String date){
		return StrToCalendar(date, REGULAR_DATE_yyyyMMdd);
	}
	public static Calendar StrToCalendar(String date, String time){
		// Joins the two strings, so "20240305" and "1430" are parsed as "202403051430".
		return StrToCalendar(date+time, REGULAR_DATE_yyyyMMddHHmm);
	}
	public static Calendar StrDtToCalendar(String datetime){
		return StrToCalendar(datetime, REGULAR_DATE_yyyyMMddHHmm);
	}
	public static Calendar StrToCalendar(String date, int type){
		int y, mm, d, h, mi, s;
		// Starts at the current moment. If the text is empty, fails isLegalDate or has a type with
		// no case below, this unchanged moment is returned, so a caller cannot tell a failed parse
		// from now.
		Calendar cal = Calendar.getInstance();
		if(!isEmpty(date)){
			if(isLegalDate(date, type)){
				switch(type){
				case REGULAR_DATE_yyyyMMddHHmmss:
					y = Util.StrToInt(date.substring(0,4));
					mm = Util.StrToInt(date.substring(4,6)) - 1;
					d = Util.StrToInt(date.substring(6,8));
					h = Util.StrToInt(date.substring(8,10));
					mi = Util.StrToInt(date.substring(10,12));
					s = Util.StrToInt(date.substring(12,14));
					cal.set(Calendar.YEAR, y);
					cal.set(Calendar.MONTH, mm);
					cal.set(Calendar.DATE, d);
					cal.set(Calendar.HOUR_OF_DAY, h);
					cal.set(Calendar.MINUTE, mi);
					cal.set(Calendar.SECOND, s);
					break;
				// yyyyMMdd sets only the date, so hour, minute, second and millisecond keep their
				// current values.
				case REGULAR_DATE_yyyyMMdd:
					y = Util.StrToInt(date.substring(0,4));
					mm = Util.StrToInt(date.substring(4,6)) - 1;
					d = Util.StrToInt(date.substring(6,8));
					cal.set(Calendar.YEAR, y);
					cal.set(Calendar.MONTH, mm);
					cal.set(Calendar.DATE, d);
					break;
				case REGULAR_DATE_yyyyMMddHHmm:
					y = Util.StrToInt(date.substring(0,4));
					mm = Util.StrToInt(date.substring(4,6)) - 1;
					d = Util.StrToInt(date.substring(6,8));
					h = Util.StrToInt(date.substring(8,10));
					mi = Util.StrToInt(date.substring(10,12));
					cal.set(Calendar.YEAR, y);
					cal.set(Calendar.MONTH, mm);
					cal.set(Calendar.DATE, d);
					cal.set(Calendar.HOUR_OF_DAY, h);
					cal.set(Calendar.MINUTE, mi);
					// Seconds are zeroed but milliseconds keep their current value.
					cal.set(Calendar.SECOND, 0);
					break;
				}

			}
		}
		return cal;
	}
	/**
	 * split is a regular expression, as in String.split, so a separator such as "." or "|" must be
	 * escaped. Only the first three parts are read and any further parts are ignored. For example,
	 * "2024/3/5" with "/" gives year 2024, month 3 and day 5, and fewer than three parts gives
	 * null.
	 */
	public static Date StrToDate(String checkStr, String split){
		Date date = null;
		if(!isEmpty(checkStr)){
			try{
				String[] s = checkStr.split(split);
				if(s.length >= 3){
					int y, mm, d;
					y = Integer.valueOf(s[0]);
					mm = Integer.valueOf(s[1]);
					d = Integer.valueOf(s[2]);
					Calendar c = Calendar.getInstance();
					c.setLenient(false);
					c.set(Calendar.YEAR, y);
					c.set(Calendar.MONTH, mm - 1);
					c.set(Calendar.DATE, d);
					date = c.getTime();
				}
			}catch(Exception e){}
		}
		return date;
	}
	
	/** 合法日期 **/
	public static boolean isLegalDate(String checkStr, int regular){
		// Returns false for null or blank text and for any code with no case, such as
		// REGULAR_DATE_M_d.
		boolean result = false;
		if(!isEmpty(checkStr)){
			switch(regular){
			case REGULAR_DATE_yyyy_M_d:
			// All three codes take eight raw digits with no separators, which matches the input
			// that formatDate slices for them.
			case REGULAR_DATE_yyyyMMdd:
			case REGULAR_DATE_yyyy_MM_dd:
				result = isMatchLen(checkStr, 8) && StrToDate(checkStr) != null;
				break;
			case REGULAR_DATE_yyyy_MM_dd_HH_mm_ss:
				// Only the length is checked for this code; the digits are not parsed.
				result = isMatchLen(checkStr, 14);
				break;
			case REGULAR_DATE_yyyyMMddHHmmss:
				// StrToDate reads only the first eight characters, so the time part is not
				// validated.
				result = isMatchLen(checkStr, 14) && StrToDate(checkStr) != null;
				break;
			case REGULAR_DATE_HH_mm_ss:
				result = isMatchLen(checkStr, 6);
				break;
			case REGULAR_DATE_HH_mm:
				result = isMatchLen(checkStr, 4);
				break;
			case REGULAR_DATE_yyyy:
				// A bare year is tested as the first of January, so "2024" is checked as
				// "20240101".
				result = isMatchLen(checkStr, 4) && StrToDate(checkStr + "0101") != null;
				break;
			case REGULAR_DATE_yyyy_MM_dd_HH_mm:
				result = isMatchLen(checkStr, 12) && StrToDate(checkStr) != null;
				break;
			case REGULAR_DATE_yyyyMMddHHmm:
				// At least 12 characters with no upper bound; only the date part is validated.
				result = isLegalLen(checkStr, Integer.MAX_VALUE, 12) && StrToDate(checkStr) != null;
				break;
			default:
				break;
			}
		}
		return result;
	}
	/**
	 * Only yyyy_MM_dd is handled, and any other code gives false. The text must be ten characters,
	 * such as "2024-03-05" with split "-".
	 */
	public static boolean isLegalDate(String checkStr, int regular, String split){
		boolean result = false;
		if(!isEmpty(checkStr)){
			switch(regular){
			case REGULAR_DATE_yyyy_MM_dd:
				result = isMatchLen(checkStr, 10) && StrToDate(checkStr, split) != null;
				break;
			}
		}
		return result;
	}
	/**
	 * Only yyyyMMdd is handled. The parsed date carries the time of day at which StrToDate ran,
	 * which is no later than now, so today's date is never after now under the strict comparison.
	 */
	public static boolean isLegalDate(String checkStr, int regular, boolean after){
		boolean result = false;
		if(!isEmpty(checkStr)){
			switch(regular){
			case REGULAR_DATE_yyyyMMdd:
				if(isMatchLen(checkStr, 8)){
					try{
						Date d = StrToDate(checkStr);
						if(d != null){
							Calendar input = Calendar.getInstance();
							input.setTime(d);
							Calendar now = Calendar.getInstance();
							if(after){
								result = input.after(now);
							}else{
								result = input.before(now);
							}
						}
					}catch(Exception e){}
				}
				break;
			default:
				break;
			}
		}
		return result;
	}
	
	/** 格式化字串 **/
	public static String formatCurrency(String str) {
		// Null or blank input gives "" rather than a bare "TWD ".
		return isEmpty(str) ? "" : "TWD " + str;
	}

	public static String formatCurrency(int i) {
		// No grouping is applied here, so 1500 gives "TWD 1500".
		return formatCurrency(String.valueOf(i));
	}
	
	public static String formatDecimal(String str) {

		// The pattern groups every three digits and has no fraction part, so "1234567" gives "TWD
		// 1,234,567" and any fraction is rounded away.
		DecimalFormat myformat = new DecimalFormat("TWD ##,###,###,###,###");
		String outStr = null;

		// Null or non-numeric text makes the parse throw, and the method returns null.
		try {
			double m = Double.parseDouble(str);
			outStr = myformat.format(m);
			
		} catch (Exception e) {
		}

		return outStr;
	}

	public static String formatanyType(String str){

		// Removes every occurrence of the literal "anyType{}"; a null str throws.
		return str.replace("anyType{}", "");

	}

	/**
	 * Format codes passed as the regular argument of isLegalDate, formatDate and StrToCalendar;
	 * note that yyyy_M_d is 0.
	 */
	public static final int REGULAR_DATE_yyyyMMdd = 1;
	public static final int REGULAR_DATE_yyyy_MM_dd = 2;
	public static final int REGULAR_DATE_yyyy_MM_dd_HH_mm_ss = 3;
	public static final int REGULAR_DATE_HH_mm_ss = 4;
	public static final int REGULAR_DATE_HH_mm = 5;
	public static final int REGULAR_DATE_yyyyMMddHHmmss = 6;
	public static final int REGULAR_DATE_yyyyMMddHHmm = 7;
	public static final int REGULAR_DATE_yyyy = 8;
	public static final int REGULAR_DATE_M_d = 9;
	public static final int REGULAR_DATE_yyyy_M_d = 0;
	public static final int REGULAR_DATE_yyyy_MM_dd_HH_mm = 10;
	
	public static String formatDate(String date) {
		// The default code expects 14 digits and produces "yyyy-MM-dd HH:mm:ss" text.
		return formatDate(date, REGULAR_DATE_yyyy_MM_dd_HH_mm_ss);
	}
	
	/** 日期格式化 **/
	public static String formatDate(String date, int regular) {
		// Text that fails isLegalDate is returned unchanged.
		if(isLegalDate(date, regular)){
			StringBuffer sb = new StringBuffer();
			switch(regular){
			case REGULAR_DATE_yyyy_M_d:
				if(isMatchLen(date, 8)){
					sb.append(date.substring(0, 4));
					sb.append("-");
					// parseInt drops leading zeros, so "20240305" becomes "2024-3-5".
					sb.append(Integer.parseInt(date.substring(4,6)));
					sb.append("-");
					sb.append(Integer.parseInt(date.substring(6,8)));
				}else{
					return date;
				}
				break;
			// Rebuilds the same digits, so for this code the call only validates.
			case REGULAR_DATE_yyyyMMdd:
				if(isMatchLen(date, 8)){
					sb.append(date.substring(0, 4));
					sb.append(date.substring(4,6));
					sb.append(date.substring(6,8));
				}else{
					return date;
				}
				break;
			case REGULAR_DATE_yyyy_MM_dd:
				if(isMatchLen(date, 8)){
					sb.append(date.substring(0, 4));
					sb.append("-");
					sb.append(date.substring(4,6));
					sb.append("-");
					sb.append(date.substring(6,8));
				}else{
					return date;
				}
				break;
			case REGULAR_DATE_yyyy_MM_dd_HH_mm_ss:
				if(isMatchLen(date, 14)){
					sb.append(date.substring(0, 4));
					sb.append("-");
					sb.append(date.substring(4,6));
					sb.append("-");
					sb.append(date.substring(6,8));
					sb.append(" ");
					sb.append(date.substring(8,10));
					sb.append(":");
					sb.append(date.substring(10,12));
					sb.append(":");
					sb.append(date.substring(12,14));
				}else{
					return date;
				}
				break;
			case REGULAR_DATE_yyyy_MM_dd_HH_mm:
				if(isMatchLen(date, 12)){
					sb.append(date.substring(0, 4));
					sb.append("-");
					sb.append(date.substring(4,6));
					sb.append("-");
					sb.append(date.substring(6,8));
					sb.append(" ");
					sb.append(date.substring(8,10));
					sb.append(":");
					sb.append(date.substring(10,12));
				}else{
					return date;
				}
				break;
			case REGULAR_DATE_HH_mm_ss:
				if(isMatchLen(date, 6)){
					sb.append(date.substring(0, 2));
					sb.append(":");
					sb.append(date.substring(2,4));
					sb.append(":");
					sb.append(date.substring(4,6));
				}else{
					return date;
				}
				break;
			case REGULAR_DATE_HH_mm:
				if(isMatchLen(date, 4)){
					sb.append(date.substring(0,2));
					sb.append(":");
					sb.append(date.substring(2,4));
				}else{
					return date;
				}
				break;
			case REGULAR_DATE_yyyyMMddHHmmss:
				if(isMatchLen(date, 14)){
					sb.append(date.substring(0, 4));
					sb.append(date.substring(4,6));
					sb.append(date.substring(6,8));
					sb.append(date.substring(8,10));
					sb.append(date.substring(10,12));
					sb.append(date.substring(12,14));
				}else{
					return date;
				}
				break;
			case REGULAR_DATE_yyyy:
				return date;
			default:
				break;
			}
			return sb.toString();
		}
		return date;
	}
	
	/** Calendar 轉換日期 **/
	public static String formatDate(Calendar cal, int regular){
		// A null Calendar gives "".
		if(cal == null){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		String year = cal.get(Calendar.YEAR) + "";
		// Adds one to turn Calendar's zero-based month back into 1 to 12.
		String month = (cal.get(Calendar.MONTH) + 1) + "";
		String day = cal.get(Calendar.DATE) + "";
		String hour = cal.get(Calendar.HOUR_OF_DAY) + "";
		String min = cal.get(Calendar.MINUTE) + "";
		String sec = cal.get(Calendar.SECOND) + "";
		switch(regular){
		case REGULAR_DATE_yyyy:
			sb.append(year);
			break;
		case REGULAR_DATE_HH_mm:
			// Each time and date field is passed to Util.Fullfill with a target width of 2.
			sb.append(Util.Fullfill(hour, hour.length(), 2));
			sb.append(":");
			sb.append(Util.Fullfill(min, min.length(), 2));
			break;
		case REGULAR_DATE_HH_mm_ss:
			sb.append(Util.Fullfill(hour, hour.length(), 2));
			sb.append(":");
			sb.append(Util.Fullfill(min, min.length(), 2));
			sb.append(":");
			sb.append(Util.Fullfill(sec, sec.length(), 2));
			break;
		case REGULAR_DATE_M_d:
			// Month and day are not passed to Util.Fullfill here, giving text such as "3月5日".
			sb.append(month);
			sb.append("月");
			sb.append(day);
			sb.append("日");
			break;
		case REGULAR_DATE_yyyy_MM_dd:
			sb.append(cal.get(Calendar.YEAR));
			sb.append("/");
			sb.append(Util.Fullfill(month, month.length(), 2));
			sb.append("/");
			sb.append(Util.Fullfill(day, day.length(), 2));
			break;
		case REGULAR_DATE_yyyy_MM_dd_HH_mm_ss:
			sb.append(cal.get(Calendar.YEAR));
			sb.append("/");
			sb.append(Util.Fullfill(month, month.length(), 2));
			sb.append("/");
			sb.append(Util.Fullfill(day, day.length(), 2));
			sb.append(" ");
			sb.append(Util.Fullfill(hour, hour.length(), 2));
			sb.append(":");
			sb.append(Util.Fullfill(min, min.length(), 2));
			sb.append(":");
			sb.append(Util.Fullfill(sec, sec.length(), 2));
			break;
		case REGULAR_DATE_yyyy_MM_dd_HH_mm:
			sb.append(cal.get(Calendar.YEAR));
			sb.append("/");
			sb.append(Util.Fullfill(month, month.length(), 2));
			sb.append("/");
			sb.append(Util.Fullfill(day, day.length(), 2));
			sb.append(" ");
			sb.append(Util.Fullfill(hour, hour.length(), 2));
			sb.append(":");
			sb.append(Util.Fullfill(min, min.length(), 2));
			break;
		case REGULAR_DATE_yyyyMMdd:
			sb.append(cal.get(Calendar.YEAR));
			sb.append(Util.Fullfill(month, month.length(), 2));
			sb.append(Util.Fullfill(day, day.length(), 2));
			break;
		case REGULAR_DATE_yyyyMMddHHmmss:
			sb.append(cal.get(Calendar.YEAR));
			sb.append(Util.Fullfill(month, month.length(), 2));
			sb.append(Util.Fullfill(day, day.length(), 2));
			sb.append(Util.Fullfill(hour, hour.length(), 2));
			sb.append(Util.Fullfill(min, min.length(), 2));
			sb.append(Util.Fullfill(sec, sec.length(), 2));
			break;
		}
		// A code with no case gives "".
		return sb.toString();
	}
	
	/** Calendar 比較 **/
	public static boolean afterNow(Calendar now){
		// The comparison is strict, so a calendar equal to the current millisecond is not after
		// it.
		Calendar compare = Calendar.getInstance();
		compare.setTime(new Date(System.currentTimeMillis()));
		return after(now, compare);
	}
	public static boolean after(Calendar cal1, Calendar cal2){ //比時、分、秒、日、天
		return cal1.after(cal2);
	}
	
	/** 四拾伍入 **/
	public static float round(float flt, int decimals){
		// Rounds half up, away from zero, on the decimal text from Float.toString. round(2.346f,
		// 2) keeps "2.34", sees the next digit 6 is above 4 and adds 0.01, giving about 2.35. With
		// no more than decimals digits after the point, as in round(2.35f, 2), flt is returned
		// unchanged.
		String[] sFltSpt = Float.toString(flt).split("\\.");
		if (sFltSpt.length > 1) {
			String sDeci = sFltSpt[sFltSpt.length - 1];
			if (decimals + 1 <= sDeci.length()) {
				String sFltRound = "";
				for (int i = 0; i < sFltSpt.length - 1; i++) {
					sFltRound += sFltSpt[i];
				}
				float fltRound = Float.parseFloat(sFltRound + "." + sDeci.substring(0, decimals));
				// charAt(decimals) is the first digit that is dropped.
				String tempD = String.valueOf(sDeci.charAt(decimals + 1 -1));
				if(Integer.parseInt(tempD) > 4){
					float t = 1 / pow(10 , decimals);
					// The step takes the sign of flt, so -2.346 with 2 decimals becomes about
					// -2.35.
					fltRound += (flt < 0) ? -t : t;
				}
				return fltRound;
			}else
				return flt;
		}else
			return flt;	
	}

	
	/** 次方計算 **/
	public static float pow(int x, int y){
		// pow(10, 2) is 100 and pow(10, -2) is 0.01 by repeated division. Any x with y of 0 gives
		// 1, including 0, and x of 0 with a nonzero y gives 0.
		float value = 1;
		if(x == 0 || y == 0){
			value = (y == 0) ? 1 : x;
		}else{
			for(int i = 1; i <= Math.abs(y); i++){
				if(y > 0) value *= x;
				else value = value / x;
			}
		}
		return value;
	}
	
	/** 數字 **/
	public static boolean isNum(char param){
		return param >= 48 && param <= 57;
	}
	public static boolean isNum(String param){
		// An empty string returns true; null throws.
		char[] c = param.toCharArray();
		for(int i = 0; i < c.length; i++){
			if(c[i] < 48 || c[i] > 57){
				return false;
			}
		}
		return true;
	}
	
	/** 英文字母 **/
	public static boolean isUpperAlphabet(char param){
		return param >= 65 && param <= 90;
	}
	public static boolean isLowerAlphabet(char param){
		return param >= 97 && param <= 122;
	}

	public static boolean isNumOrAlphabet(String param){
		// Null is treated as empty and so returns true; only ASCII letters and digits pass.
		if(param == null) param = "";
		char c = ' ';
		for(int i = 0; i < param.length(); i++){
			c = param.charAt(i);
			if(!(isNum(c) || isUpperAlphabet(c) || isLowerAlphabet(c))) { return false; }
		}
		return true;
	}
	/** 明天時間 **/
	public static int checkTomoDate(String Date1) {

		
		// Appending "0000" sets midnight of the given date. The result is the milliseconds from
		// now until then, negative once it has passed. An invalid date leaves the calendar at its
		// own creation time, which precedes nowTime, so the result is zero or a few negative
		// milliseconds.
		Calendar drivingTime = FieldRegular.StrToCalendar(Date1 + "0000", FieldRegular.REGULAR_DATE_yyyyMMddHHmm);
		
		Calendar nowTime = Calendar.getInstance();

		
		nowTime.setTime(new Date(System.currentTimeMillis()));
		
		long msToNow = drivingTime.getTime().getTime() - nowTime.getTime().getTime();


		// The clamp caps the result at Integer.MAX_VALUE, 2147483647 ms, about 24.8 days, so any
		// later target gives that same value.
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, msToNow));
	}
	/** 比對時間 Order Date **/
	public static int checkDate(String qryPickupDate, String qryPickupTime) {
		// qryPickupTime is expected as HHmm so that the joined text reaches 12 characters; only
		// the date part is validated.
		Calendar drivingTime = FieldRegular.StrToCalendar(qryPickupDate + qryPickupTime, FieldRegular.REGULAR_DATE_yyyyMMddHHmm);

		Calendar nowTime = Calendar.getInstance();

		nowTime.setTime(new Date(System.currentTimeMillis()));
		long msToNow = drivingTime.getTime().getTime() - nowTime.getTime().getTime();

		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, msToNow));
	}
	/** 現在時間與付款日期差距 **/
	public static int checkPayDateline(String qryPayDateline) {
		Calendar drivingTime = FieldRegular.StrToCalendar(qryPayDateline+"0000", FieldRegular.REGULAR_DATE_yyyyMMddHHmm);

		Calendar nowTime = Calendar.getInstance();

		nowTime.setTime(new Date(System.currentTimeMillis()));
		long msToNow = drivingTime.getTime().getTime() - nowTime.getTime().getTime();

		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, msToNow));
	}
	/** 時間差距 **/
	public static StringBuffer getHow(long DateTime) {
		// For example, 90,061,000 ms is one day, one hour, one minute and one second, giving
		// "1天1小時1分"; seconds are dropped.
		long MINUTE = 60 * 1000;// 把一分鐘(60秒)換成毫秒
		long HOUR = 60 * MINUTE;// 把一小時(60分)換成毫秒
		long DAY = 24 * HOUR;// 把一天(24小時)換成毫秒

		int day = (int) (DateTime / DAY);
		int hour = (int) ((DateTime - DAY * day) / HOUR);
		int min = (int) ((DateTime - DAY * day - hour * HOUR) / MINUTE);

		StringBuffer sbDepartDistance=new StringBuffer();
		// Zero parts are skipped, so a duration under a minute or a negative one gives an empty
		// buffer.
		if(day>0){
			sbDepartDistance.append(day + "天");
		}
		if(hour>0){
			sbDepartDistance.append(hour + "小時");
		}
		if(min>0){
			sbDepartDistance.append(min + "分");
		}

		return sbDepartDistance;

	}
	/** 英文字母 **/
	public static boolean isAlphabet(char param){
		return isUpperAlphabet(param) | isLowerAlphabet(param);
	}

	/** 檢查台灣身分證字號 **/
	public static boolean isLegalPId(char[] pass) {
		// n is indexed by the uppercase letter minus 'A', and the two digits of its entry become
		// D00 and D01 below.
		String n[] = new String[26];
		n[0] = "10";
		n[1] = "11";
		n[2] = "12";
		n[3] = "13";
		n[4] = "14";
		n[5] = "15";
		n[6] = "16";
		n[7] = "17";
		n[8] = "34";
		n[9] = "18";
		n[10] = "19";
		n[11] = "20";
		n[12] = "21";
		n[13] = "22";
		n[14] = "35";
		n[15] = "23";
		n[16] = "24";
		n[17] = "25";
		n[18] = "26";
		n[19] = "27";
		n[20] = "28";
		n[21] = "29";
		n[22] = "32";
		n[23] = "30";
		n[24] = "31";
		n[25] = "33";
		int i = 0;
		char cc;
		String idaccept = "";
		// Needs at least ten characters, an ASCII letter first and then nine digits; characters
		// after the tenth are ignored.
		if (pass.length >= 10 && isAlphabet(pass[0]) == true) {

			for (i = 1; i <= 9; i++) {
				if (Character.isDigit(pass[i])) {

				} else
					return false;

			}
			for (i = 0; i <= 9; i++) {
				idaccept += pass[i];
			}
			cc = Character.toUpperCase(pass[0]);
			// toUpperCase lets lowercase letters pass, and subtracting 65 gives an index from 0 to
			// 25.
			cc = (char) (cc - 65); // 正規化 得到 0~25 用來找 n[]
			String D0 = n[cc];
			int D00 = Integer.parseInt(D0.substring(0, 1));
			int D01 = Integer.parseInt(D0.substring(1, 2));
			int D1 = Integer.parseInt(idaccept.substring(1, 2));
			int D2 = Integer.parseInt(idaccept.substring(2, 3));
			int D3 = Integer.parseInt(idaccept.substring(3, 4));
			int D4 = Integer.parseInt(idaccept.substring(4, 5));
			int D5 = Integer.parseInt(idaccept.substring(5, 6));
			int D6 = Integer.parseInt(idaccept.substring(6, 7));
			int D7 = Integer.parseInt(idaccept.substring(7, 8));
			int D8 = Integer.parseInt(idaccept.substring(8, 9));
			int D9 = Integer.parseInt(idaccept.substring(9));

			// The letter's two-digit code is weighted 1 and 9, and digits 1 to 8 are weighted 8
			// down to 1. The last digit must equal (10 minus the sum mod 10) mod 10.
			int CheckCode = (D00 * 1 + D01 * 9 + D1 * 8 + D2 * 7 + D3 * 6 + D4 * 5 + D5 * 4 + D6 * 3 + D7 * 2 + D8 * 1)
					% 10;

			// For example, a remainder of 3 requires a last digit of 7, and a remainder of 0
			// requires 0.
			CheckCode = (10 - CheckCode) % 10;
			if (CheckCode == D9)
				return true;
			else
				return false;
		} else
			return false;
	}
	// 信用卡驗證
	public static int isCreditID(String sCredit, String sCreditDeadLine) {
		// The checks run in order: card present, expiry present, card length, card digits, expiry
		// length, expiry digits, expiry month. The first check that fails decides the code.
		int iReturn;

		if (isEmpty(sCredit)) 
			iReturn = NO_CREDIT_FAILED;
		else if (isEmpty(sCreditDeadLine)) 
			iReturn = NO_CREDIT_DEADLINE_FAILED;
		else {
			// The length is measured after trim, but the digit loop scans the untrimmed
			// characters, so surrounding spaces pass here and then give CREDIT_FAILED.
			if (sCredit.trim().length() != 16)
				iReturn = CREDIT_LENGTH_FAILED;
			else {
				char[] cArray = sCredit.toCharArray();
				for (int i = 0; i < cArray.length; i++) {
					if (!isNum(cArray[i]))
						return CREDIT_FAILED;
				}
				if (sCreditDeadLine.length() != 4)
					return CREDIT_DEADLINE_LENGTH_FAILED;

				cArray = sCreditDeadLine.toCharArray();
				for (int i = 0; i < cArray.length; i++) {
					if (!isNum(cArray[i]))
						return CREDIT_DEADLINE_FAILED;
				}
				// Only the first two expiry digits are checked, as a month from 1 to 12, so "1327"
				// gives CREDIT_DEADLINE_TYPE_FAILED.
				int iCreditDeadLineMonth = Integer.parseInt(sCreditDeadLine.substring(0, 2));
				if (!(iCreditDeadLineMonth < 1 || iCreditDeadLineMonth > 12))
					iReturn = CHECK_OK;
				else
					iReturn = CREDIT_DEADLINE_TYPE_FAILED;
			}
		}
		return iReturn;
	}
	/**
	 * Callers see 0 for success and 1001 to 1007 for failures; the names are private, so callers
	 * compare the numbers.
	 */
	private static int CHECK_OK = 0;

	private static int CREDIT_BASE = 1000;
	private static int NO_CREDIT_FAILED = CREDIT_BASE + 1;
	private static int CREDIT_LENGTH_FAILED = CREDIT_BASE + 2;
	private static int CREDIT_FAILED = CREDIT_BASE + 3;
	private static int NO_CREDIT_DEADLINE_FAILED = CREDIT_BASE + 4;
	private static int CREDIT_DEADLINE_LENGTH_FAILED = CREDIT_BASE + 5;
	private static int CREDIT_DEADLINE_FAILED = CREDIT_BASE + 6;
	private static int CREDIT_DEADLINE_TYPE_FAILED = CREDIT_BASE + 7;
	// 轉換日期格式
	public static String formatWlbDate(Calendar cal, String year, String date){

		// Drops the last three characters, turns 月 into "-" and removes 日. For example,
		// "12月25日abc" with year "2024" gives "2024-12-25".
		String format_date=date.substring(0,date.length()-3);

		StringBuilder sb = new StringBuilder();
		sb.append(year);
		sb.append("-");
		sb.append(format_date.replace("月", "-").replace("日", ""));
		
		
		return sb.toString();
		
	}
	public static String formatSendWlbDate(Calendar cal, String year, String date,String strAPPServicetype){
		StringBuilder sb=null;
		// Type "1" expects "MM/dd" before the first space, so "03/05 x" with year "2024" gives
		// "2024-03-05". Any other type expects "M月d日" text.
		if(strAPPServicetype.equals("1")){
			sb = new StringBuilder();
			String [] sp=date.split(" ");
			String [] sp1=sp[0].split("/");
			sb.append(year);
			sb.append("-");
			sb.append(sp1[0]);
			sb.append("-");
			sb.append(sp1[1]);
			return sb.toString();
		}else{
			sb = new StringBuilder();
			sb.append(year);
			sb.append("-");
			// The month is the text before 月, and the day on the next line is the text between 月
			// and 日, each passed to Util.Fullfill with width 2.
			sb.append(Util.Fullfill(date.substring(0,date.indexOf("月")),date.substring(0,date.indexOf("月")).length(), 2));
			sb.append("-");
			sb.append(Util.Fullfill(date.substring(date.indexOf("月")+1,date.indexOf("日")),date.substring(date.indexOf("月")+1,date.indexOf("日")).length(), 2));
			return sb.toString();
		}

		
	}
	public static String formatSendWlbDateofWeek(String date,String strAPPServicetype){

		// Type "1" returns the last three characters and any other type returns the last two; a
		// shorter string throws.
		if(strAPPServicetype.equals("1")){
			String dateOfWeek=date.substring(date.length()-3);

			return dateOfWeek;
		}else{
			String dateOfWeek=date.substring(date.length()-2);

			return dateOfWeek;
		}
		
	}
}
