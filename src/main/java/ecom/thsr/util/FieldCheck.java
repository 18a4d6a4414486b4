/*
 * Static checks for form input strings: digits, blank text, length bounds, dates in fixed formats,
 * ID and passport numbers, phone numbers, an eight-digit business number checksum, a ten-character
 * personal ID checksum and a loose e-mail test. The checks build on each other: isNum(String)
 * applies isNum(char) to each character, isLegalLen rejects blank input through isEmpty, and
 * isLegalDate combines isLegalLen with StrToDate. Nothing is kept between calls. isId,
 * isPassportId, isValidTWBID, isMobilePhone and isLegalPId call length() on their argument first,
 * so they need a non-null string.
 */
package ecom.thsr.util;

import java.util.Calendar;
import java.util.Date;

public class FieldCheck
{
	/**
	 * Format codes passed as the regular argument of isLegalDate; any other value makes it return
	 * false.
	 */
	public static final int DATE_yyyyMMdd = 1;	//yyyyMMdd	
	public static final int DATE_yyyy_MM_dd = 2;	//yyyy-MM-dd	
	public static final int DATE_yyyy_MM_dd_HH_mm_ss = 3;//yyyy-MM-dd HH:mm:ss
	public static final int DATE_HH_mm_ss = 4;	//HH:mm:ss
	public static final int DATE_HH_mm =5;	//HH:mm	
	public static final int DATE_yyyyMMddHHmmss = 6;//yyyyMMddHHmmss
	public static final int DATE_yyyyMMddHHmm = 7;	//yyyyMMddHHmm

	public FieldCheck()
	{

	}


	/**
	 * Returns false for null but true for an empty string, because the loop never runs; it stops
	 * at the first non-digit, so "12a" returns false at the 'a'.
	 */
	public static boolean isNum(String str)
	{
		if(str!=null)
		{
			boolean tmp=true;

			for(int i=0;i<str.length();i++)
			{
				tmp&=isNum(str.charAt(i));

				if(!tmp)	return tmp;
			}

			return tmp;
		}
		 else
		 {
		 	return false;
		 }
	}

	/**
	 * Only ASCII 0-9 count; signs, spaces and other Unicode digits are rejected.
	 */
	public static boolean isNum(char c)
	{
		return(c>='0'&&c<='9');
	}

	/**
	 * Whitespace-only strings count as empty because trim() strips leading and trailing characters
	 * up to the space character.
	 */
	public static boolean isEmpty(String value)
	{
		if (value == null)
		{
			return true;
		}
		else if (value.trim().equals(""))
		{
			return true;
		}
		return false;
	}


	/**
	 * maxLen comes before minLen. Blank input fails whatever the bounds, and the length is taken
	 * from the untrimmed string, so " ab " has length 4.
	 */
	public static boolean isLegalLen(String checkStr, int maxLen, int minLen)
	{
		if (isEmpty(checkStr))
		{
			return false;
		}
		else if ((checkStr.length() > maxLen))
		{
			return false;
		}else if ((checkStr.length() < minLen))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	  /**
	   * String轉日期格式yyyyMMdd
	   * @param checkStr String
	   * @return java.util.Date
	   */
	  public static Date StrToDate(String checkStr) {
	    Date date = null;
	    // Only the first eight characters are read, as yyyy, MM and dd. The Calendar is made
	    // strict, so an out-of-range month or day gives null, as do non-numeric text and strings
	    // shorter than eight characters.
	    if (!isEmpty(checkStr)) {
	      try {
	        int year = Integer.valueOf(checkStr.substring(0, 4)).intValue();
	        int month = Integer.valueOf(checkStr.substring(4, 6)).intValue();
	        int day = Integer.valueOf(checkStr.substring(6, 8)).intValue();

	        // getInstance() starts from the current moment, so the returned Date keeps the current
	        // time of day; only year, month and day are replaced.
	        Calendar cal = Calendar.getInstance();
	        cal.setLenient(false);
	        cal.set(Calendar.YEAR,year);
	        // Calendar months are zero-based, so the text 03 becomes MONTH 2.
	        cal.set(Calendar.MONTH,month-1);
	        cal.set(Calendar.DATE,day);
	        // With leniency off, an invalid field is only detected here, where getTime() throws
	        // IllegalArgumentException, which the catch below turns into null.
	        date = cal.getTime();
	      }
	      catch (Exception ex) {
	        date = null;
	      }
	    }
	    return date;
	  }

	  /**
	   * 判斷字串是否為日期格式
	   * @param checkStr
	   * String 
	   * @param regular int
	   * @return boolean
	   */
	public static boolean isLegalDate(String checkStr, int regular) {
		boolean result = false;
		if (!isEmpty(checkStr)){
			// Every date format is checked by parsing only the first eight characters, with dashes
			// removed for the dashed formats. The two
			// time formats check length alone, and an unknown format code returns false.
			switch (regular){
				case DATE_yyyyMMdd:
					if (isLegalLen(checkStr, Integer.MAX_VALUE, 8)
						&& StrToDate(checkStr) != null){
						result = true;
					}
					break;
				case DATE_yyyy_MM_dd:
					// A dashed date such as yyyy-MM-dd is ten characters long; removing the dashes
					// brings its eight date digits to the front for StrToDate.
					if (isLegalLen(checkStr, Integer.MAX_VALUE, 8)
						&& StrToDate(checkStr.replace("-", "")) != null){
						result = true;
					}
					break;
	
				case DATE_yyyy_MM_dd_HH_mm_ss:
					if (isLegalLen(checkStr, Integer.MAX_VALUE, 14)
						&& StrToDate(checkStr.replace("-", "")) != null){
						result = true;
					}
					break;
				case DATE_yyyyMMddHHmmss:
					if (isLegalLen(checkStr, Integer.MAX_VALUE, 14)
						&& StrToDate(checkStr) != null){
						result = true;
					}
					break;
				case DATE_yyyyMMddHHmm:
					if (isLegalLen(checkStr, Integer.MAX_VALUE, 12)
						&& StrToDate(checkStr) != null){
						result = true;
					}
					break;
	
				case DATE_HH_mm_ss:
					if (isLegalLen(checkStr, Integer.MAX_VALUE, 6)){
						result = true;
					}
					break;
	
				case DATE_HH_mm:
					if (isLegalLen(checkStr, Integer.MAX_VALUE, 4)){
						result = true;
					}
					break;
			}
	
		}
	
		return result;
	}

	/**
	 * Same acceptance rule as isPassportId: for example "AB1234" passes, while "ABCD12X4" fails
	 * because of the X among its last four characters.
	 */
	public static boolean isId(String sId)
	{
		//長度5~25,末四碼必須為數字
		if((sId.length()>=5) && (sId.length() <= 25) && (isNum(sId.substring(sId.length()-4)) == true) )
		{
				return true;

		}

		return false;


	}

	public static boolean isPassportId(String sPassportId)
	{
		char[] cPassportId = null;
		if(  (sPassportId.length()>=5) && (sPassportId.length() <= 25))
		{
			//末四碼必須為數字
			cPassportId= sPassportId.substring(sPassportId.length()-4).toCharArray();

			for(int i=0; i<cPassportId.length; i++)
			{
				if(!isNum(cPassportId[i]))
				{
					return false;
				}
			}
			return true;
		}
		return false;

	}

  	/**
  	 * True only when both strings are non-blank and consist solely of ASCII digits; the digit
  	 * check runs on the untrimmed strings, so a padded value such as " 02" fails.
  	 */
  	public static boolean checkLocalPhone( String sDivTel, String sTel )
	{
		if ( isEmpty(sDivTel) || isEmpty(sTel) )
		{
			return false;
		}

		if ( sTel.equals("") == true )
		{
			return true;
		}
		//區碼與電話都必須是數字
		if ( ( (sDivTel.equals("") == false) && isNum(sDivTel) ) && ( isNum(sTel) ) )
		{
			return true;
		}

		return false;
	}


/*
 驗證統一編號正確性方法:
 1.假設統一編號為12345678
 2.X=1 2 1 2 1 2 4 1
    　↓↓↓↓↓↓↓↓
   Y={1,2,1,2,1,2,4,1}
   Y*Y*Y*Y*Y*Y*Y*Y
   = 1,2,1,2,1,2,8,1
 3.將上式當中步驟得來的個位數相加
   1+2+1+2+1+2+8+1=18
4.如果第7位為7,則如果 除以10為10時,即為正確,
  如果及其的餘數為非0,則再加1,看是否能被10整除,可以則為正確
  如果第7位非7,則除以10時為0,即為正確
*/
 	public static boolean isValidTWBID (String twbid)
 	{
 		// Weights for the eight digits. The array literal is created anew on each call, which
 		// matters because the loop below overwrites it with the products.
 		int[] intX = {1, 2, 1, 2, 1, 2 ,4 ,1};
 		int[] intY = new int[8];

 		int intSum;
		int intCount;
		int intMod;				// 儲存餘數用


		if(twbid.length() == 8)
		{
			char[] cTwbid = twbid.toCharArray();


	     //如果字串中有任何非數字字符,傳回false.
			for (intCount = 0; intCount < 8; intCount++)
			{
				if (cTwbid[intCount] < '0' || cTwbid[intCount] > '9')
				{
					return false;
				}
			}

	     //上面的步驟通過之後才是真正的"驗證統編是否正確"
			for (intCount = 0; intCount < 8; intCount++)
			{
				// Replaces each weight with weight times digit. Only positions 1, 3, 5 and 6 can
				// reach two digits, since the other positions have weight 1.
				intX[intCount] = intX[intCount] * (twbid.charAt(intCount) - '0');
			}

			// Two-digit products are split into tens and units so that their digit sums are added.
			// For 12345678 the products are 1,4,3,8,5,12,28,8, giving 17 from the single-digit
			// positions plus 25 from the split ones, 42 in all.
			intY[0] = intX[1] / 10;
			intY[1] = intX[1] % 10;
			intY[2] = intX[3] / 10;
			intY[3] = intX[3] % 10;
			intY[4] = intX[5] / 10;
			intY[5] = intX[5] % 10;
			intY[6] = intX[6] / 10;
			intY[7] = intX[6] % 10;


			intSum= intX[0] + intX[2] + intX[4] + intX[7] + intY[0] + intY[1] + intY[2] + intY[3] + intY[4] + intY[5] + intY[6] + intY[7];
			intMod= intSum % 10;

			// When the seventh digit is 7, a sum one short of a multiple of ten also passes. In
			// the 12345678 example both 42 and 43 fail, so the method returns false.
			if (twbid.charAt(6)== '7')
			{
				if (intMod == 0)
				{
					return true;
				}
				else
				{
					intSum += 1;
					if (intSum % 10 == 0)
					{
						return true;
					}
				}
			}
			else if (intMod==0)
			{
				return true;
			}
			return false;
		}
		return false;

	} //end function





	public static boolean isMobilePhone(String sMobilePhone)
	{
		char[] cMobilePhone = null;
		// Requires exactly ten characters starting with 09; the loop then checks that all ten, the
		// prefix included, are ASCII digits.
		if(  (sMobilePhone.length() == 10) && (sMobilePhone.substring(0,2).equals("09")))
		{

			cMobilePhone = sMobilePhone.toCharArray();

			for(int i=0; i<cMobilePhone.length; i++)
			{
				if(!isNum(cMobilePhone[i]))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	public static boolean isUpperAlphabet(char c)
	{
		if( c>='A' && c<='Z')
			return true;
		else
			return false;
	}
	
	public static boolean isLowerAlphabet(char c)
	{
		if( c>='a' && c<='z')
			return true;
		else
			return false;
	}

	/**
	 * True for ASCII A-Z or a-z only; accented and full-width letters fail.
	 */
	public static boolean isAlphabet(char c)
	{
		return (isUpperAlphabet(c) | isLowerAlphabet(c));
	}
	
	/**
	 * 身分證字號檢查
	 */
	public static boolean isLegalPId(String sid)
	{
		// Works only on exactly ten characters, uppercased first so that a lowercase leading
		// letter is accepted. Any other length, and any exception inside the try, leaves correct
		// false.
		boolean correct = false;

		if(sid.length() == 10){
			sid = sid.toUpperCase();
			String char1 = sid.substring(0,1);
			String otherChar = sid.substring(1,sid.length());
			String charLast = sid.substring(sid.length()-1,sid.length());

			try
			{
				// Parsing the nine characters after the letter as one int rejects non-numeric text
				// through NumberFormatException, and nine digits always fit in an int. A leading
				// sign can pass here, but it fails in the per-digit loop below.
				new Integer(otherChar).intValue();
				String[] compareBase = new String[] {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
				// The index of the leading letter selects one entry from each table; multi2
				// entries that are not assigned keep Java's default of 0.
				int[] multi1 = new int[] {1,1,1,1,1,1,1,1,3,1,1,2,2,2,3,2,2,2,2,2,2,2,3,3,3,3};
				int[] multi2 = new int[26];				multi2[1]=1;				multi2[2]=2;				multi2[3]=3;				multi2[4]=4;
				multi2[5]=5;				multi2[6]=6;				multi2[7]=7;				multi2[8]=4;				multi2[9]=8;
				multi2[10]=9;				multi2[12]=1;				multi2[13]=2;				multi2[14]=5;				multi2[15]=3;
				multi2[16]=4;				multi2[17]=5;				multi2[18]=6;				multi2[19]=7;				multi2[20]=8;
				multi2[21]=9;				multi2[22]=2;			multi2[24]=1;				multi2[25]=3;
				int digitInx = 0;
				int i = 0;
				// If the first character is not A-Z, the ID is rejected.
				for(i=0;i<compareBase.length;i++)
				{
					if(compareBase[i].equals(char1))
					{
						digitInx = i;
						break;
					}
				}
				if(i==compareBase.length)
				{
					return false;
				}
				// The multi1 entry gets weight 1 and the multi2 entry weight 9. The nine following
				// characters then get weights 8 down to 0, so the last character adds nothing to
				// sum.
				int sum = (multi1[digitInx]*1)+(multi2[digitInx]*9);
				int multiNum = 8;
				for(i=0;i<otherChar.length();i++)
				{
					try
					{
						int charint = new Integer(""+otherChar.charAt(i)).intValue();
						sum += (charint*multiNum);
						multiNum--;
					}catch(Exception e){
						return false;
					}
				}
				// The last character must equal (10 - sum % 10) % 10: a sum of 123 needs 7, and a
				// sum of 120 needs 0.
				int remainder = sum%10;

				if(remainder==0)
				{
					if(charLast.equals(""+remainder))
					{
						correct  = true;
					}
				}
				else
				{
					if(charLast.equals(""+(10-remainder)))
					{
						correct = true;
					}
				}
			}catch(Exception e){
			}
		}
		return correct;
	}
	
	/**
	 * 是否為e-mail
	 */
	public static boolean isEmail(String sEmail)
	{
		// Checks only that some '.' and some '@' occur and that no space does; their order,
		// position and count are not checked, and null or empty input returns false.
		try
		{
			if (sEmail == null || sEmail.length() == 0)
			{
				return false;
			}
			if (sEmail.indexOf(".") == -1)
			{
				return false;
			}
			if (sEmail.indexOf("@") == -1)
			{
				return false;
			}
			if (sEmail.indexOf(" ") != -1)
			{
				return false;
			}
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}



}
