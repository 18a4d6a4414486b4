/*
 * Static helpers that check, parse and format date strings, format TWD amounts, round floats, and
 * validate ID and card numbers. Date work is keyed by the REGULAR_DATE_* codes. isLegalDate checks
 * a string's length and, for most dated codes, parses its first eight digits through StrToDate.
 * StrToCalendar and formatDate(String, int) run that check before slicing the string at fixed
 * positions. Bad input usually gives a fallback instead of an exception: null from StrToDate, the
 * current time from StrToCalendar, or the unchanged text from formatDate. The checkXxx methods
 * turn a parsed calendar into a millisecond gap from now, and getHow renders such a gap as days,
 * hours and minutes.
 */
package com.zenrono.util;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class FieldRegular 
{
	/**
	 * Format codes passed as regular. Parsing and validation expect compact digit strings such as
	 * 20240305, whatever separators a name shows. formatDate(String, int) inserts '-', ':' or
	 * spaces, while formatDate(Calendar, int) uses '/' in dates.
	 */
	public static final int REGULAR_DATE_yyyy_M_d= 0;
	public static final int REGULAR_DATE_yyyyMMdd= 1;
	public static final int REGULAR_DATE_yyyy_MM_dd= 2;
	public static final int REGULAR_DATE_yyyy_MM_dd_HH_mm_ss= 3;
	public static final int REGULAR_DATE_HH_mm_ss= 4;
	public static final int REGULAR_DATE_HH_mm= 5;
	public static final int REGULAR_DATE_yyyyMMddHHmmss= 6;
	public static final int REGULAR_DATE_yyyyMMddHHmm= 7;
	public static final int REGULAR_DATE_yyyy= 8;
	public static final int REGULAR_DATE_M_d= 9;
	public static final int REGULAR_DATE_yyyy_MM_dd_HH_mm= 10;
	
	/**
	 * Result codes of isCreditID: 0 for success, and CREDIT_BASE plus 1 to 7 for each failure, so
	 * every failure code lies from 1001 to 1007.
	 */
	private static int CHECK_OK= 0;
	private static int CREDIT_BASE= 1000;
	private static int NO_CREDIT_FAILED= CREDIT_BASE+ 1;
	private static int CREDIT_LENGTH_FAILED= CREDIT_BASE+ 2;
	private static int CREDIT_FAILED= CREDIT_BASE+ 3;
	private static int NO_CREDIT_DEADLINE_FAILED= CREDIT_BASE+ 4;
	private static int CREDIT_DEADLINE_LENGTH_FAILED= CREDIT_BASE+ 5;
	private static int CREDIT_DEADLINE_FAILED= CREDIT_BASE+ 6;
	private static int CREDIT_DEADLINE_TYPE_FAILED= CREDIT_BASE+ 7;

	/**
	 * Object is null
	 */
	public static boolean isEmpty(Object value)
	{
		return value == null ? true : false;
	}

	/**
	 * String is null or trim() is blank
	 */
	public static boolean isEmpty(String value)
	{
		// Whitespace-only text counts as empty. Callers passing a String reach this overload
		// rather than the Object one, so the length checks below also reject blank input.
		return (value == null || value.trim().equals("")) ? true : false;
	}
	
	/**
	 * Check if String length is match the setting length
	 */
	public static boolean isMatchLen(String checkStr, int size)
	{
		// Max and min are both size, so isMatchLen(s, 8) accepts only strings of exactly eight
		// characters.
		return isLegalLen(checkStr, size, size);
	}	
	
	/**
	 * Check if String length is legal
	 */
	public static boolean isLegalLen(String checkStr, int max)
	{
		// The minimum is 0, but isLegalLen still rejects null and blank strings, so only the upper
		// bound is effectively tested.
		return isLegalLen(checkStr, max, 0);
	}
	
	/**
	 * Check if String length is legal
	 */
	public static boolean isLegalLen(String checkStr, int max, int min)
	{
		if(isEmpty(checkStr))
			return false;
		
		// Length is taken on the untrimmed string, so surrounding spaces count toward max and min.
		if(checkStr.length() > max || checkStr.length() < min)
			return false;
		
		return true;
	}

	public static Date StrToDate(String checkStr)
	{
		// Reads yyyyMMdd from fixed positions in the first eight characters and ignores anything
		// after them, so a 14-character timestamp is judged only by its date part.
		Date date= null;
		if(isEmpty(checkStr))
			return date;
		
		try
		{
			// Shorter input or non-digits throw here and fall to the catch, giving null.
			int year= Integer.valueOf(checkStr.substring(0, 4));
			int month= Integer.valueOf(checkStr.substring(4, 6));
			int day= Integer.valueOf(checkStr.substring(6, 8));
			
			// getInstance carries the current time of day and milliseconds into the result; only
			// year, month and day are replaced.
			Calendar cal= Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			// Calendar months are zero-based, so "03" becomes 2 (March).
			cal.set(Calendar.MONTH, month-1);
			cal.set(Calendar.DATE, day);
			// Non-lenient mode makes getTime throw for out-of-range fields, such as 20230231 or
			// month 13, instead of rolling them over. The empty catch turns that into a null
			// return.
			cal.setLenient(false);
			date= cal.getTime();
		}
		catch(Exception e)
		{

		}
		return date;
	}
	
	public static Calendar StrToCalendar(String date)
	{
		return StrToCalendar(date, REGULAR_DATE_yyyyMMdd);
	}
	
	public static Calendar StrToCalendar(String date, String time)
	{
		// Expects date as yyyyMMdd and time as HHmm, joined into twelve digits.
		return StrToCalendar(date+ time, REGULAR_DATE_yyyyMMddHHmm);
	}	

	public static Calendar StrDtToCalendar(String datetime)
	{
		return StrToCalendar(datetime, REGULAR_DATE_yyyyMMddHHmm);
	}	
		
	public static Calendar StrToCalendar(String date, int regular)
	{
		// The current time is the fallback: empty or illegal input returns now instead of null, so
		// the result is never null.
		Calendar cal= Calendar.getInstance();
		if(isEmpty(date))
			return cal;
		// Validation only parses the first eight digits, so hour, minute and second digits are not
		// range-checked here. For yyyyMMddHHmm, any length of 12 or more passes.
		if(!isLegalDate(date, regular))
			return cal;
		int year, month, day, hour, minute;
		// Only the three compact codes are handled; any other legal code returns the current time
		// unchanged. Example: "202403051430" with yyyyMMddHHmm gives 5 March 2024 14:30:00, with
		// milliseconds still taken from now.
		switch(regular)
		{
			case REGULAR_DATE_yyyyMMdd:
				year= Util.StrToInt(date.substring(0, 4));
				month= Util.StrToInt(date.substring(4, 6)) -1;
				day= Util.StrToInt(date.substring(6, 8));

				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DATE, day);
				break;
			case REGULAR_DATE_yyyyMMddHHmmss:
				year= Util.StrToInt(date.substring(0, 4));
				month= Util.StrToInt(date.substring(4, 6)) -1;
				day= Util.StrToInt(date.substring(6, 8));
				hour= Util.StrToInt(date.substring(8, 10));
				minute= Util.StrToInt(date.substring(10, 12));
				int sec= Util.StrToInt(date.substring(12, 14));
				
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DATE, day);
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
				cal.set(Calendar.SECOND, sec);
				break;
			case REGULAR_DATE_yyyyMMddHHmm:
				year= Util.StrToInt(date.substring(0, 4));
				month= Util.StrToInt(date.substring(4, 6)) -1;
				day= Util.StrToInt(date.substring(6, 8));
				hour= Util.StrToInt(date.substring(8, 10));
				minute= Util.StrToInt(date.substring(10, 12));
				
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DATE, day);
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
				// Seconds are zeroed, but milliseconds keep the value from getInstance.
				cal.set(Calendar.SECOND, 0);				
				break;
		}
		return cal;
	}	

	public static Date StrToDate(String checkStr, String separator)
	{
		Date date= null;
		if(isEmpty(checkStr))
			return date;
		
		try
		{
			// separator is a regular expression for String.split, so "." would match any
			// character. Parts beyond the third are ignored.
			String[] s= checkStr.split(separator);
			// Fewer than three parts leaves date null without an exception.
			if(s.length >= 3)
			{
				// Non-numeric parts throw NumberFormatException, which the catch below turns into
				// null.
				int year= Integer.valueOf(s[0]);
				int month= Integer.valueOf(s[1]);
				int day= Integer.valueOf(s[2]);

				Calendar cal= Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month-1);
				cal.set(Calendar.DATE, day);
				cal.setLenient(false);
				date= cal.getTime();
			}
		}
		catch(Exception e)
		{

		}
		return date;		
	}	
	
	public static boolean isLegalDate(String checkStr, int regular)
	{
		// Each case returns false early on a wrong length. Dated codes then require StrToDate to
		// parse the first eight characters.
		boolean result= false;
		
		if(isEmpty(checkStr))
			return result;
		
		switch(regular)
		{
			// yyyy_M_d and yyyy_MM_dd take eight compact digits here, the same as yyyyMMdd. The
			// separated form is checked by the three-argument overload.
			case REGULAR_DATE_yyyy_M_d:
				if(!isMatchLen(checkStr, 8))
					return result;
				if(StrToDate(checkStr) != null)
					result= true;

				break;				
			case REGULAR_DATE_yyyyMMdd:
				if(!isMatchLen(checkStr, 8))
					return result;
				if(StrToDate(checkStr) != null)
					result= true;

				break;
			case REGULAR_DATE_yyyy_MM_dd:
				if(!isMatchLen(checkStr, 8))
					return result;
				if(StrToDate(checkStr) != null)
					result= true;

				break;
			case REGULAR_DATE_yyyy_MM_dd_HH_mm_ss:
				if(!isMatchLen(checkStr, 14))
					return result;
				if(StrToDate(checkStr) != null)
					result= true;
				break;					
			case REGULAR_DATE_yyyy_MM_dd_HH_mm:
				if(isMatchLen(checkStr, 12))
					if(StrToDate(checkStr) != null)
						result= true;				
				break;	
			// Time-only codes check length alone; digits and ranges are not tested, so "9999"
			// passes as HH_mm.
			case REGULAR_DATE_HH_mm_ss:
				if(isMatchLen(checkStr, 6))
					result= true;
				break;
			case REGULAR_DATE_HH_mm:
				if(isMatchLen(checkStr, 4))
					result= true;
				break;				
			case REGULAR_DATE_yyyyMMddHHmmss:
				if(isMatchLen(checkStr, 14))
					if(StrToDate(checkStr) != null)
						result= true;				
				break;		
			case REGULAR_DATE_yyyyMMddHHmm:
				// This code has only a lower bound of 12; longer strings pass if their first eight
				// characters form a date.
				if(isLegalLen(checkStr, Integer.MAX_VALUE, 12))
					if(StrToDate(checkStr) != null)
						result= true;				
				break;
			case REGULAR_DATE_yyyy:
				// A year is tested as 1 January of that year, so "2024" is checked as "20240101".
				if(isMatchLen(checkStr, 4))
					if(StrToDate(checkStr+ "0101") != null)
						result= true;				
				break;				
			// M_d has no check, so it always yields false.
			case REGULAR_DATE_M_d:					
				break;					
		}
		return result;
	}
	/**
	 *@param checkStr= 0000/00/00	 -> yyyy/MM/dd
	 *@param separator= "/"  -> yyyy/MM/dd
	 *@param separator= "-"  -> yyyy-MM-dd
	 * */	
	public static boolean isLegalDate(String checkStr, int regular, String separator)
	{
		// Only yyyy_MM_dd is supported, and the string must be exactly ten characters, such as
		// "2024/03/05" with separator "/". Every other code gives false.
		boolean result= false;
		
		if(isEmpty(checkStr))
			return result;
		
		switch(regular)
		{
			case REGULAR_DATE_yyyy_MM_dd:
				if(isMatchLen(checkStr, 10))
					if(StrToDate(checkStr, separator) != null)
						result= true;
				break;					
		}
		return result;
	}

	public static boolean isLegalDate(String checkStr, int regular, boolean forward)
	{
		boolean result= false;
		
		if(isEmpty(checkStr))
			return result;
		
		switch(regular)
		{
			// True when the date is strictly later (forward) or strictly earlier than now.
			// StrToDate keeps the time of day from when it ran, which is no later than current, so
			// today's date is never after now.
			case REGULAR_DATE_yyyyMMdd:
				if(isMatchLen(checkStr, 8))
				{
					try
					{
						Date d= StrToDate(checkStr);
						if(d != null)
						{
							Calendar cal= Calendar.getInstance();
							cal.setTime(d);
							Calendar current= Calendar.getInstance();
							result= forward ? cal.after(current) : cal.before(current);
						}
					}
					catch(Exception e)
					{
						
					}
				}
				break;					
		}
		return result;
	}
	

	public static String formatCurrency(String value)
	{
		// Null or blank gives an empty string; otherwise the text is prefixed unchanged, with no
		// digit grouping.
		return isEmpty(value) ? "" : "TWD "+value;
	}

	public static String formatCurrency(int value)
	{
		return formatCurrency(String.valueOf(value));
	}	

	public static String formatDecimal(String value)
	{
		// The pattern groups digits in threes and shows no fraction digits. The value is rounded
		// with DecimalFormat's default half-even mode, so "1234567.5" gives "TWD 1,234,568".
		DecimalFormat fmt= new DecimalFormat("TWD ##,###,###,###,###");
		String outStr= null;
		try
		{
			// Null or non-numeric input throws here, and the method returns null.
			double d= Double.parseDouble(value);
			outStr= fmt.format(d);
		}
		catch(Exception e)
		{

		}
		return outStr;
	}
	
	// For vo that contains anyType
	public static String formatanyType(String value)
	{
		// Removes every literal "anyType{}" marker; a null value throws NullPointerException.
		return value.replace("anyType{}", "");
	}	
	
	public static String formatDate(String value)
	{
		// The default code expects fourteen digits and yields yyyy-MM-dd HH:mm:ss.
		return formatDate(value, REGULAR_DATE_yyyy_MM_dd_HH_mm_ss);
	}
	
	public static String formatDate(String value, int regular)
	{
		// Input that fails isLegalDate is returned as given, not reported as an error.
		if(isLegalDate(value, regular))
		{
			StringBuffer sb= new StringBuffer();
			switch(regular)
			{
				// parseInt drops the leading zeros of month and day, so "20240305" becomes
				// "2024-3-5".
				case REGULAR_DATE_yyyy_M_d:
					if(isMatchLen(value, 8))
					{
						sb.append(value.substring(0, 4));
						sb.append("-");
						sb.append(Integer.parseInt(value.substring(4, 6)));
						sb.append("-");
						sb.append(Integer.parseInt(value.substring(6, 8)));
					}
					else
						return value;
					break;
				// Rebuilds the same eight digits, so once the input is legal the output equals it.
				case REGULAR_DATE_yyyyMMdd:
					if(isMatchLen(value, 8))
					{
						sb.append(value.substring(0, 4));
						sb.append(value.substring(4, 6));
						sb.append(value.substring(6, 8));
					}
					else
						return value;
					break;
				case REGULAR_DATE_yyyy_MM_dd:
					if(isMatchLen(value, 8))
					{
						sb.append(value.substring(0, 4));
						sb.append("-");
						sb.append(value.substring(4, 6));
						sb.append("-");
						sb.append(value.substring(6, 8));
					}
					else
						return value;
					break;					
				// Example: "20240305143000" becomes "2024-03-05 14:30:00".
				case REGULAR_DATE_yyyy_MM_dd_HH_mm_ss:
					if(isMatchLen(value, 14))
					{
						sb.append(value.substring(0, 4));
						sb.append("-");
						sb.append(value.substring(4, 6));
						sb.append("-");
						sb.append(value.substring(6, 8));
						sb.append(" ");
						sb.append(value.substring(8, 10));
						sb.append(":");
						sb.append(value.substring(10, 12));
						sb.append(":");
						sb.append(value.substring(12, 14));
					}
					else
						return value;
					break;					
				case REGULAR_DATE_yyyy_MM_dd_HH_mm:
					if(isMatchLen(value, 12))
					{
						sb.append(value.substring(0, 4));
						sb.append("-");
						sb.append(value.substring(4, 6));
						sb.append("-");
						sb.append(value.substring(6, 8));
						sb.append(" ");
						sb.append(value.substring(8, 10));
						sb.append(":");
						sb.append(value.substring(10, 12));
					}
					else
						return value;
					break;					
				case REGULAR_DATE_HH_mm_ss:
					if(isMatchLen(value, 6))
					{
						sb.append(value.substring(0, 2));
						sb.append(":");
						sb.append(value.substring(2, 4));
						sb.append(":");
						sb.append(value.substring(4, 6));
					}
					else
						return value;
					break;
				case REGULAR_DATE_HH_mm:
					if(isMatchLen(value, 4))
					{
						sb.append(value.substring(0, 2));
						sb.append(":");
						sb.append(value.substring(2, 4));
					}
					else
						return value;
					break;	
				case REGULAR_DATE_yyyyMMddHHmmss:
					if(isMatchLen(value, 14))
					{
						sb.append(value.substring(0, 4));
						sb.append(value.substring(4, 6));
						sb.append(value.substring(6, 8));
						sb.append(value.substring(8, 10));
						sb.append(value.substring(10, 12));
						sb.append(value.substring(12, 14));
					}
					else
						return value;
					break;					
			}
			value= sb.toString();
		}
		return value;
	}

	public static String formatDate(Calendar cal, int regular)
	{
		// A null calendar gives an empty string.
		if(cal == null)
			return "";
		// The year is appended without padding; the month, day and time parts go through
		// Util.Fullfill with width 2.
		StringBuffer sb= new StringBuffer();

		String year= cal.get(Calendar.YEAR)+ "";
		// Calendar months are zero-based, hence the +1.
		String month= (cal.get(Calendar.MONTH)+ 1)+ "";
		String day= cal.get(Calendar.DATE)+ "";
		String hour= cal.get(Calendar.HOUR_OF_DAY)+ "";
		String minute= cal.get(Calendar.MINUTE)+ "";
		String sec= cal.get(Calendar.SECOND)+ "";
		
		switch(regular)
		{
			case REGULAR_DATE_yyyy:
				sb.append(year);
				break;
			// Month and day stay unpadded and are followed by the month and day characters, as in
			// "3月5日".
			case REGULAR_DATE_M_d:
				sb.append(month);
				sb.append("月");
				sb.append(day);
				sb.append("日");
				break;
			case REGULAR_DATE_yyyyMMdd:
				sb.append(cal.get(Calendar.YEAR));
				sb.append(Util.Fullfill(month, month.length(), 2));
				sb.append(Util.Fullfill(day, day.length(), 2));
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
				sb.append(Util.Fullfill(minute, minute.length(), 2));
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
				sb.append(Util.Fullfill(minute, minute.length(), 2));
				break;					
			case REGULAR_DATE_HH_mm_ss:
				sb.append(Util.Fullfill(hour, hour.length(), 2));
				sb.append(":");
				sb.append(Util.Fullfill(minute, minute.length(), 2));
				sb.append(":");
				sb.append(Util.Fullfill(sec, sec.length(), 2));
				break;	
			case REGULAR_DATE_HH_mm:
				sb.append(Util.Fullfill(hour, hour.length(), 2));
				sb.append(":");
				sb.append(Util.Fullfill(minute, minute.length(), 2));
				break;					
			case REGULAR_DATE_yyyyMMddHHmmss:
				sb.append(cal.get(Calendar.YEAR));
				sb.append(Util.Fullfill(month, month.length(), 2));
				sb.append(Util.Fullfill(day, day.length(), 2));
				sb.append(Util.Fullfill(hour, hour.length(), 2));
				sb.append(Util.Fullfill(minute, minute.length(), 2));
				sb.append(Util.Fullfill(sec, sec.length(), 2));
				break;		

		}
		return sb.toString();
	}

	public static boolean afterNow(Calendar cal)
	{
		// Compares against the current instant; a cal equal to now is not after it.
		Calendar calNow= Calendar.getInstance();
		calNow.setTime(new Date(System.currentTimeMillis()));
		return after(cal, calNow);
	}

	public static boolean after(Calendar cal1, Calendar cal2)
	{
		// Strict comparison: true only when cal1's time is later. A null cal1 throws
		// NullPointerException.
		return cal1.after(cal2);
	}
	
	public static float round(float flt, int decimals) 
	{  
		// Rounds through the text of Float.toString: keeps decimals fraction digits and moves one
		// unit away from zero in that place when the next digit is 5 or more. Example: round(2.346f, 2) keeps
		// "2.34", sees 6, and adds 0.01 to give about 2.35 in float.
		String[] sFltSpt= (Float.toString(flt)).split("\\.");
		// NaN and Infinity contain no '.', so they are returned unchanged.
		if(sFltSpt.length > 1)
		{
			String sDeci= sFltSpt[sFltSpt.length- 1];
			// Acts only when at least one digit lies past the kept places, so round(2.5f, 2) sees
			// only "5" and returns 2.5 as is.
			if(decimals+ 1 <= sDeci.length())
			{
				String sFltRound= "";
				// Joins every part before the last, which for a plain decimal is just the integer
				// part.
				for(int i= 0; i < sFltSpt.length- 1; i++)
				{
					sFltRound+= sFltSpt[i];
				}				
				float fltRound= Float.parseFloat(sFltRound+ "."+ sDeci.substring(0, decimals));
				// charAt(decimals) is the first digit that is dropped.
				String tempD= String.valueOf(sDeci.charAt(decimals+ 1- 1));  
				if(Integer.parseInt(tempD) > 4)
				{
					// t is one unit in the last kept place, 10 to the power of minus decimals,
					// such as 0.01 for decimals 2. It is applied away from zero, so negatives
					// round symmetrically.
					float t= 1/pow(10, decimals);
					fltRound+= (flt < 0) ? -t : t;
				}
				flt= fltRound;
			}
		}
		return flt;  
	}  
	
	public static float pow(int base, int pow)
	{
		float value;
		// Base 0 gives 0 for any non-zero exponent, and exponent 0 gives 1, even for base 0.
		if((base == 0) || (pow == 0))
			value= (pow == 0) ? 1 : base;
		else
		{
			value= 1;
			// Negative exponents divide repeatedly, so pow(10, -2) is 1/10/10, about 0.01 in
			// float.
			for(int i= 1; i <= Math.abs(pow); i++)
			{
				if(pow > 0)
					value*= base;
				else
					value/= base;
			}
		}
		return value;	
	}
	
	public static boolean isNum(char c)
	{
		return (c >= '0' && c <= '9') ? true : false;
	}
	
	public static boolean isNum(String cStr)
	{
		// An empty string passes as numeric; null throws NullPointerException from toCharArray.
		char[] chars= cStr.toCharArray(); 

		for(int i= 0; i < chars.length; i++) 
		{
			if(chars[i] < '0' || chars[i] > '9')
				return false;
		}
		
		return true;
	}
	
	public static boolean isUpperAlphabet(char c)
	{																															
		return (c >= 'A' && c <= 'Z') ? true : false; 
	}
	
	public static boolean isLowerAlphabet(char c)
	{																															
		return (c >= 'a' && c <= 'z') ? true : false; 
	}
	
	public static boolean isNumOrAlphabet(String chkStr)
	{
		// Null is treated as empty, which passes. Only ASCII digits and letters are accepted.
		if(chkStr == null)
			chkStr= "";
		for(int i= 0; i < chkStr.length(); i++)
		{
			char c= chkStr.charAt(i);
			if(! (isNum(c) || isUpperAlphabet(c) || isLowerAlphabet(c)))
				return false;
		}
		return true;
	}  
	
	public static int checkTomoDate(String Date1) 
	{
		// Date1 is read as yyyyMMdd at midnight, and the result is milliseconds from now until
		// then, negative once that time has passed. An invalid Date1 makes StrToCalendar return
		// now, so the gap is near zero.
		Calendar drivingTime= StrToCalendar(Date1+ "0000", REGULAR_DATE_yyyyMMddHHmm);
		
		Calendar nowTime= Calendar.getInstance();
		nowTime.setTime(new Date(System.currentTimeMillis()));		
		long msToNow= 0;
		msToNow= drivingTime.getTime().getTime() - nowTime.getTime().getTime();		
		// The int result holds the gap only up to 2,147,483,647 ms, about 24.8 days either way;
		// larger gaps are clamped to that bound.
		return  (int)Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, msToNow));
	}
	
	public static int checkDate(String Date1, String Time)
	{
		// Date1 as yyyyMMdd plus Time as HHmm, with the same gap rule and clamping as
		// checkTomoDate.
		Calendar drivingTime= StrToCalendar(Date1+ Time, REGULAR_DATE_yyyyMMddHHmm);
		
		Calendar nowTime= Calendar.getInstance();
		nowTime.setTime(new Date(System.currentTimeMillis()));		
		long msToNow= 0;
		msToNow= drivingTime.getTime().getTime() - nowTime.getTime().getTime();		
		return  (int)Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, msToNow));
	}
	
	public static int checkPayDateline(String Date1) 
	{
		// The same computation as checkTomoDate: milliseconds from now until midnight at the start
		// of Date1.
		Calendar drivingTime= StrToCalendar(Date1+ "0000", REGULAR_DATE_yyyyMMddHHmm);
		
		Calendar nowTime= Calendar.getInstance();
		nowTime.setTime(new Date(System.currentTimeMillis()));		
		long msToNow= 0;
		msToNow= drivingTime.getTime().getTime() - nowTime.getTime().getTime();		
		return  (int)Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, msToNow));
	}
	
	/** 返回天、时、分*/
	public static StringBuffer getHow(long DateTime)
	{
		// Splits a millisecond span into whole days, hours and minutes; seconds are dropped and
		// zero parts are omitted. Example: 90061000 is 1 day, 1 hour and 1 minute, rendered
		// "1天1小時1分". Spans under a minute, and negative spans, yield an empty buffer.
		long MINUTE = 60000;
	    long HOUR = 60 * MINUTE;
	    long DAY = 24 * HOUR;

	    int day = (int) (DateTime / DAY);
	    int hour = (int) ((DateTime - day * DAY) / HOUR);
	    int min = (int) ((DateTime - day * DAY - hour * HOUR) / MINUTE);
	    StringBuffer sbDepartDistance= new StringBuffer();
	    if(day> 0)
	    	sbDepartDistance.append(day+ "天");
	    if(hour> 0)
	    	sbDepartDistance.append(hour+ "小時");
	    if(min> 0)
	    	sbDepartDistance.append(min+ "分");
	    return sbDepartDistance;
	}	

	public static boolean isAlphabet(char c)
	{																															
		// The non-short-circuit | evaluates both tests, which have no side effects, so the result
		// matches ||.
		return (isUpperAlphabet(c) | isLowerAlphabet(c)) ? true : false; 
	}

	public static boolean isLegalPId(char[] pass)
	{
		// n holds a two-digit code for each letter, indexed A=0 to Z=25; the letter's code
		// supplies the first two weighted digits.
		String n[]= new String[26];
	    n[0]="10"; n[1]="11"; n[2]="12"; n[3]="13"; n[4]="14"; n[5]="15"; n[6]="16"; n[7]="17"; n[8]="34";
	    n[9]="18"; n[10]="19"; n[11]="20"; n[12]="21"; n[13]="22"; n[14]="35"; n[15]="23"; n[16]="24"; n[17]="25";
	    n[18]="26"; n[19]="27"; n[20]="28"; n[21]="29"; n[22]="32"; n[23]="30"; n[24]="31"; n[25]="33"; 
	    String idaccept="";
		// The first char must be an ASCII letter and is uppercased before lookup, so dex stays in
		// 0..25. An empty array throws ArrayIndexOutOfBoundsException here.
		if(isAlphabet(pass[0]))
	    {
			// At least ten characters are needed; anything past the tenth is ignored.
			if(pass.length < 10)
				return false;
			// Characters 1 to 9 must all be digits before any of them is parsed.
			for(int i= 1; i <= 9; i++)
		    {
				if(! Character.isDigit(pass[i]))
		    		return false;
		    }
			for(int i= 0; i <= 9; i++)
		    {
		    	idaccept+= pass[i];
		    }
		    int D1,D2,D3,D4,D5,D6,D7,D8,D9,D00,D01;
		    String D0;
		    char cc= Character.toUpperCase(pass[0]);
		    int dex= (int)cc-65;
		    D0 = n[dex]; 
		    D00 = Integer.parseInt(D0.substring(0,1));
		    D01 = Integer.parseInt(D0.substring(1,2));

		    D1= Integer.parseInt(idaccept.substring(1,2));
		    D2= Integer.parseInt(idaccept.substring(2,3));
		    D3= Integer.parseInt(idaccept.substring(3,4));
		    D4= Integer.parseInt(idaccept.substring(4,5));
		    D5= Integer.parseInt(idaccept.substring(5,6));
		    D6= Integer.parseInt(idaccept.substring(6,7));
		    D7= Integer.parseInt(idaccept.substring(7,8));
		    D8= Integer.parseInt(idaccept.substring(8,9));
		    D9= Integer.parseInt(idaccept.substring(9));

		    // Weights run 1 and 9 over the two digits taken from n for the letter, then 8 down to
		    // 1 over characters 1 to 8; the tenth character must equal 10 minus the weighted sum
		    // mod 10, taken mod 10 again so a sum that is a multiple of ten gives 0.
		    int CheckCode= (10- (D00*1 + D01*9 + D1*8 + D2*7 + D3*6 + D4*5 + D5*4 + D6*3 + D7*2 + D8*1)%10)%10;
		    
		    return (CheckCode == D9) ? true : false;
		}
	    return false;	
	}
	
	public static int isCreditID(String sCredit, String sCreditDeadLine)
	{
		// Checks run in a fixed order and return the first failure's code. A missing deadline is
		// reported before any problem with the card number.
		if(isEmpty(sCredit))
		{
			return NO_CREDIT_FAILED;
		}
		if(isEmpty(sCreditDeadLine))
		{
			return NO_CREDIT_DEADLINE_FAILED;
		}
		// Length is tested on the trimmed text, but the digit loop below walks the untrimmed text,
		// so 16 digits with surrounding spaces return CREDIT_FAILED there.
		if(!(sCredit.trim().length() == 16))
		{
			return CREDIT_LENGTH_FAILED;
		}
		char[] cArray= sCredit.toCharArray();
		for(int i= 0; i < cArray.length; i++)
		{
			if(! (isNum(cArray[i])))
				return CREDIT_FAILED;
		}

		// The deadline must be four digits whose first two form a month from 01 to 12. "0327"
		// passes, "1325" gives CREDIT_DEADLINE_TYPE_FAILED, and the last two digits are not
		// range-checked.
		if(!(sCreditDeadLine.length() == 4))
		{
			return CREDIT_DEADLINE_LENGTH_FAILED;
		}
		cArray= sCreditDeadLine.toCharArray();
		for(int i= 0; i < cArray.length; i++)
		{
			if(! (isNum(cArray[i])))
				return CREDIT_DEADLINE_FAILED;
		}
		int iCreditDeadLineMonth= Integer.parseInt(sCreditDeadLine.substring(0, 2));
		if(!(iCreditDeadLineMonth >= 1 && iCreditDeadLineMonth <= 12))
		{
			return CREDIT_DEADLINE_TYPE_FAILED;
		}
        return  CHECK_OK;
	}
	
	//將字串去掉後三位，剩余部分月、日取代成-號。
	public static String formatWlbDate(Calendar cal, String year, String date)
	{		
		// Example: year "2024" and date "12月5日abc" drop "abc" to give "12月5日", then "2024-12-5".
		// Month and day keep their own widths, and a date shorter than three characters throws
		// StringIndexOutOfBoundsException.
		return year+"-" + date.substring(0,date.length()-3).replace("月", "-").replace("日", "");
	}

	// yyyy-MM-dd from a "M月d日" string, month and day padded to two digits
	public static String formatSendWlbDate(Calendar cal, String year, String date)
	{	
		// Example: "3月5日" with year "2024" passes month "3" and day "5" to Util.Fullfill with
		// width 2. If the month or day character is missing, indexOf returns -1 and substring
		// throws StringIndexOutOfBoundsException.
		return year+"-" + Util.Fullfill(date.substring(0, date.indexOf("月")), date.substring(0, date.indexOf("月")).length(), 2)+"-"+ Util.Fullfill(date.substring(date.indexOf("月")+1, date.indexOf("日")), date.substring(date.indexOf("月")+1, date.indexOf("日")).length(), 2);
	}

	// Last two characters of the date string
	public static String formatSendWlbDateofWeek(String date) 
	{	
		// Strings shorter than two characters throw StringIndexOutOfBoundsException.
		return date.substring(date.length()-2);
	}

}
