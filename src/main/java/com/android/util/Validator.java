/*
 * Static checks for user input. Regex tests cover ASCII text, mobile numbers, e-mail addresses,
 * four-digit codes and eight-digit business IDs. Checksum tests cover personal and business
 * identity numbers. Character blacklists or Unicode block tests cover query strings, names and
 * single characters. The methods keep no state and do not call each other. The patterns are
 * compiled once and used with matches(), which requires the whole string to fit. Most methods read
 * their argument without a null check, so null input throws.
 */
package com.android.util;

import java.util.regex.Pattern;

public class Validator {
    /**
     * Matches any run of characters from U+0000 to U+007F, including the empty string.
     */
    private static final Pattern ASCII_PATTERN = Pattern
            .compile("[\\x00-\\x7F]*");
    // 接受 10 至 12 碼門號
    public static final Pattern MSISDN_PATTERN = Pattern
            .compile("[+-]?\\d{10,12}");
    public static final Pattern EMAIL_PATTERN = Pattern
            .compile("[\\w\\.\\-]+@([\\w\\-]+\\.){1,5}[a-zA-Z]{2,}$");
    /**
     * A first letter from the listed set, which covers all 26 letters, then 1 or 2, then eight
     * digits.
     */
    public static final Pattern TWPID_PATTERN = Pattern
            .compile("[ABCDEFGHJKLMNPQRSTUVXYWZIO][12]\\d{8}");
    /**
     * Exactly four digits 0-9.
     */
    public static final Pattern LAST4_PATTERN = Pattern
	    	.compile("\\d{4}");
    /**
     * Exactly eight digits; the ^ and $ anchors add nothing under matches().
     */
    public static final Pattern TWBID_PATTERN = Pattern
    		.compile("^[0-9]{8}$");
    /**
     * Empty input returns true because the pattern accepts zero characters.
     */
    public static boolean isPureASCII(String msg) {
        if (ASCII_PATTERN.matcher(msg).matches()) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * This validator only performs lineant test Improve it as
     * soon as possible
     * 
     * @param ipaddr
     *            the ip string to be tested
     * @return true if valid, false otherwise
     */
    public static boolean isValidIPAddr(String ipaddr) {
        // split drops trailing empty parts, so "1.2.3." yields three parts. An empty string yields
        // one empty part, which fails parseInt.
        String[] tmp = ipaddr.split("\\.");
        // Any count up to four passes this test, so "10.0" is accepted when both parts parse and
        // are at most 255.
        if (tmp.length <= 4) {
            for (int i = 0; i < tmp.length; i++) {
                try {
                    if (Integer.parseInt(tmp[i]) > 255)
                        return false;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // 門號須以 09 開頭
    public static boolean isValidMSISDN(String msisdn) {
        boolean isValid = false;

        // MSISDN_PATTERN allows an optional sign followed by 10 to 12 digits.
        if (MSISDN_PATTERN.matcher(msisdn).matches())
            isValid = true;
        // This check runs only after the pattern matched, so at least 10 characters exist. A
        // leading sign always fails the "09" prefix test: "+886912345678" matches the pattern but
        // returns false.
        if (isValid && !msisdn.substring(0, 2).equals("09"))
            isValid = false;
        return isValid;
    }

    public static boolean isValidEmail(String email) {
        boolean isValid = false;

        if (EMAIL_PATTERN.matcher(email).matches())
            isValid = true;

        return isValid;
    }
	// 檢查認證碼地格式
    public static boolean isValidLAST4(String msisdn) {
        boolean isValid = false;

        // Only exactly four digits pass; "123" and "12345" return false.
        if (LAST4_PATTERN.matcher(msisdn).matches())
            isValid = true;
        return isValid;
    }

    public static boolean isValidTWPID(String sid) {
        String char1;
        String otherChar;
        String charLast;
        
        boolean correct = false;
        int sum;
        
        // A length other than 10 returns false before any parsing.
        if (sid.length()!=10) return false;
        
        
        // Upper-casing lets a lowercase first letter match compareBase.
        sid = sid.toUpperCase();
        
        char1           = sid.substring(0,1);
        // otherChar holds the nine characters after the letter. charLast is the check character,
        // which is also otherChar's last.
        otherChar       = sid.substring(1,sid.length());
        charLast       = sid.substring( sid.length()-1 , sid.length());
        
        
        // 確認後面全為數字
        try {
            // Rejects text that does not parse as an int; nine digits always fit. A leading sign
            // can pass here but fails the per-digit parse below.
            new Integer(otherChar).intValue();
        } catch(Exception e){
            return false;
        }

        String[] compareBase = {"A" , "B" , "C" , "D" , "E" , "F" , "G" , "H" , "I" , "J" , "K" , "L" , "M" , "N" , "O" , "P" , "Q" , "R" , "S" , "T" , "U" , "V" , "W" , "X" , "Y" , "Z"};
        // multi1 and multi2 are indexed by the letter's position in compareBase. The letter adds
        // multi1*1 + multi2*9 to the sum.
        int    [] multi1      = {1   , 1   , 1   , 1   , 1   , 1   , 1   , 1   , 3   , 1   , 1   , 2   , 2   , 2   , 3   , 2   , 2   , 2   , 2   , 2   , 2   , 2   , 3   , 3   , 3   , 3};
        
        int    [] multi2      = new int[26];
        multi2[1] = 1;
        multi2[2] = 2;
        multi2[3] = 3;
        multi2[4] = 4;
        multi2[5] = 5;
        multi2[6] = 6;
        multi2[7] = 7;
        multi2[8] = 4;
        multi2[9] = 8;
        multi2[10] = 9;
        multi2[12] = 1;
        multi2[13] = 2;
        multi2[14] = 5;
        multi2[15] = 3;
        multi2[16] = 4;
        multi2[17] = 5;
        multi2[18] = 6;
        multi2[19] = 7;
        multi2[20] = 8;
        multi2[21] = 9;
        multi2[22] = 2;
        multi2[24] = 1;
        multi2[25] = 3;
        
        // 計算
        int digitInx = -1;
        for (int i = 0 ; i < compareBase.length ; i++) {
            if (compareBase[i].equals(char1)) {
                digitInx = i;
                break;
            }
        }
        
        // A first character outside A to Z returns false.
        if (digitInx < 0) return false;
        
        // 英文字轉數字部分
        sum = multi1[digitInx]*1 + multi2[digitInx]*9;
        
        // 數字部分
        int multiNum = 8;
        // Weights the nine characters 8 down to 0, so the check digit adds nothing. For
        // "A123456789" the letter adds 1*1 + 0*9 = 1 and the digits add 8+14+18+20+20+18+14+8 =
        // 120, giving 121.
        for (int i = 0 ; i < otherChar.length() ; i++) {
            try {
            sum = sum + new Integer(""+otherChar.charAt(i)).intValue()* multiNum;
            multiNum = multiNum -1;;
            } catch( Exception e ) {
                // 非數字即不合法
                return false;
            }
        }
        
        // The expected check digit is 0 when sum is a multiple of 10, and 10 - remainder
        // otherwise. A sum of 121 leaves 1, so the last character must be 9.
        int remainder = sum%10;
        if (remainder == 0) {
            if (charLast.equals(""+remainder)) {
                correct = true;
            } else {
                correct = false;
            }
        } else {
            if (charLast.equals(""+(10-remainder))) {
                correct = true;
            } else {   
                correct = false;
            }
        }
        
        return correct;
    }
    
    /**
     * isValidTWBID
     * 
     * @description	To check the Taiwan's Business ID (統一編號) is corrent?
     * @param 	TWBID
     * @return 	true 
     *          false
     */
    public static boolean isValidTWBID(String TWBID) {
    	boolean isValid = false;
    	// These weights apply to the eight digits in order. Each product is reduced to the sum of
    	// its digits, so 9*4 = 36 adds 3+6 = 9.
    	String weight = "12121241";
    	int sum = 0, tmp=0;
    	boolean type2= false;

    	if(TWBID_PATTERN.matcher(TWBID).matches())
    	{	
			for (int i = 0; i < 8; i++)
			{
				// Subtracting 48 turns an ASCII digit character into its value.
				tmp = (((int) TWBID.charAt(i)) - 48 )* (((int) weight.charAt(i)) - 48);
				sum = sum + (tmp/10 + tmp%10);
				// A 7 in the seventh position gives 7*4 = 28, which adds 2+8 = 10. The branch
				// below then also accepts a sum one short of a multiple of ten.
				if(i==6 && TWBID.charAt(i) == '7')//i==6時TWBID[i]==7 為特例需特別判斷
					type2 = true;
			}
			// "10000009" sums 1+9 = 10 and passes in the normal branch. "00000079" sums 10+9 = 19,
			// and 19+1 = 20 passes only through this special case.
			if(type2)
			{
	    		if(sum%10 == 0 || (sum+1)%10 == 0) //用來判斷push的數值是第7碼的7再計算
	    			isValid = true;
			}else {
				if(sum%10 == 0) isValid = true;
			}	
    	}
        return isValid;
    }

    /* for knowing query string is valid (without special character) */
    public static boolean isValidQueryString(String sqlStr) {
        // Null or empty input returns false. Each check below rejects one ASCII punctuation mark
        // together with its full-width or typographic form.
        if (sqlStr == null || sqlStr.length() <= 0) return false;
        if (sqlStr.indexOf("~") >= 0 || sqlStr.indexOf("～") >= 0) return false;
        if (sqlStr.indexOf("`") >= 0 || sqlStr.indexOf("‘") >= 0) return false;
        if (sqlStr.indexOf("!") >= 0 || sqlStr.indexOf("！") >= 0) return false;
        if (sqlStr.indexOf("@") >= 0 || sqlStr.indexOf("＠") >= 0) return false;
        if (sqlStr.indexOf("#") >= 0 || sqlStr.indexOf("＃") >= 0) return false;
        if (sqlStr.indexOf("$") >= 0 || sqlStr.indexOf("＄") >= 0) return false;
        if (sqlStr.indexOf("%") >= 0 || sqlStr.indexOf("％") >= 0) return false;
        if (sqlStr.indexOf("^") >= 0 || sqlStr.indexOf("＾") >= 0) return false;
        if (sqlStr.indexOf("&") >= 0 || sqlStr.indexOf("＆") >= 0) return false;
        if (sqlStr.indexOf("*") >= 0 || sqlStr.indexOf("＊") >= 0) return false;
        if (sqlStr.indexOf("(") >= 0 || sqlStr.indexOf("（") >= 0) return false;
        if (sqlStr.indexOf(")") >= 0 || sqlStr.indexOf("）") >= 0) return false;
        if (sqlStr.indexOf("-") >= 0 || sqlStr.indexOf("－") >= 0) return false;
        if (sqlStr.indexOf("_") >= 0 || sqlStr.indexOf("＿") >= 0) return false;
        if (sqlStr.indexOf("=") >= 0 || sqlStr.indexOf("＝") >= 0) return false;
        if (sqlStr.indexOf("+") >= 0 || sqlStr.indexOf("＋") >= 0) return false;
        if (sqlStr.indexOf("[") >= 0 || sqlStr.indexOf("〔") >= 0) return false;
        if (sqlStr.indexOf("]") >= 0 || sqlStr.indexOf("〕") >= 0) return false;
        if (sqlStr.indexOf("{") >= 0 || sqlStr.indexOf("｛") >= 0) return false;
        if (sqlStr.indexOf("}") >= 0 || sqlStr.indexOf("｝") >= 0) return false;
        if (sqlStr.indexOf("|") >= 0 || sqlStr.indexOf("｜") >= 0) return false;
        if (sqlStr.indexOf(";") >= 0 || sqlStr.indexOf("；") >= 0) return false;
        if (sqlStr.indexOf(":") >= 0 || sqlStr.indexOf("：") >= 0) return false;
        if (sqlStr.indexOf("'") >= 0 || sqlStr.indexOf("’") >= 0) return false;
        if (sqlStr.indexOf("\"") >= 0 || sqlStr.indexOf("”") >= 0) return false;
        if (sqlStr.indexOf(",") >= 0 || sqlStr.indexOf("，") >= 0) return false;
        if (sqlStr.indexOf(".") >= 0 || sqlStr.indexOf("．") >= 0) return false;
        if (sqlStr.indexOf("<") >= 0 || sqlStr.indexOf("＜") >= 0) return false;
        if (sqlStr.indexOf(">") >= 0 || sqlStr.indexOf("＞") >= 0) return false;
        if (sqlStr.indexOf("/") >= 0 || sqlStr.indexOf("／") >= 0) return false;
        if (sqlStr.indexOf("?") >= 0 || sqlStr.indexOf("？") >= 0) return false;
        // Both the ASCII space and the ideographic space are rejected.
        if (sqlStr.indexOf(" ") >= 0 || sqlStr.indexOf("　") >= 0) return false;
        /* other symbol */
        if (sqlStr.indexOf("…") >= 0) return false;   //三點符號
        // Symbols with no ASCII twin are rejected one by one. Letters, digits and CJK characters
        // pass all checks.
        if (sqlStr.indexOf("©") >= 0) return false;   //版權符號
        if (sqlStr.indexOf("®") >= 0) return false;   //註冊符號
        if (sqlStr.indexOf("™") >= 0) return false;   //商標符號
        if (sqlStr.indexOf("℉") >= 0) return false;   //華氏度
        if (sqlStr.indexOf("℃") >= 0) return false;   //攝氏度
        if (sqlStr.indexOf("×") >= 0) return false;   //乘號
        if (sqlStr.indexOf("÷") >= 0) return false;   //除號
        if (sqlStr.indexOf("±") >= 0) return false;   //正負號
        if (sqlStr.indexOf("£") >= 0) return false;   //英鎊
        if (sqlStr.indexOf("￡") >= 0) return false;   //英鎊
        if (sqlStr.indexOf("€") >= 0) return false;   //歐元
        if (sqlStr.indexOf("¥") >= 0) return false;   //日圓和人民幣
        if (sqlStr.indexOf("￥") >= 0) return false;   //日圓和人民幣
        if (sqlStr.indexOf("°") >= 0) return false;   //度   
        if (sqlStr.indexOf("√") >= 0) return false;   //根號
        if (sqlStr.indexOf("℃") >= 0) return false;   //攝氏度         
        if (sqlStr.indexOf("【") >= 0) return false;   //黑方括號
        if (sqlStr.indexOf("】") >= 0) return false;   //黑方括號     
        
        // Reached only when no listed character occurs anywhere in the string.
        return true;
    }
    
    /* for knowing query is valid (without special character) */
    public static boolean isValidName(String sqlStr) {
        // Runs the same checks as isValidQueryString, plus the ASCII digits 0 to 9 at the end.
        // Full-width digits are not listed and so pass.
        if (sqlStr == null || sqlStr.length() <= 0) return false;
        if (sqlStr.indexOf("~") >= 0 || sqlStr.indexOf("～") >= 0) return false;
        if (sqlStr.indexOf("`") >= 0 || sqlStr.indexOf("‘") >= 0) return false;
        if (sqlStr.indexOf("!") >= 0 || sqlStr.indexOf("！") >= 0) return false;
        if (sqlStr.indexOf("@") >= 0 || sqlStr.indexOf("＠") >= 0) return false;
        if (sqlStr.indexOf("#") >= 0 || sqlStr.indexOf("＃") >= 0) return false;
        if (sqlStr.indexOf("$") >= 0 || sqlStr.indexOf("＄") >= 0) return false;
        if (sqlStr.indexOf("%") >= 0 || sqlStr.indexOf("％") >= 0) return false;
        if (sqlStr.indexOf("^") >= 0 || sqlStr.indexOf("＾") >= 0) return false;
        if (sqlStr.indexOf("&") >= 0 || sqlStr.indexOf("＆") >= 0) return false;
        if (sqlStr.indexOf("*") >= 0 || sqlStr.indexOf("＊") >= 0) return false;
        if (sqlStr.indexOf("(") >= 0 || sqlStr.indexOf("（") >= 0) return false;
        if (sqlStr.indexOf(")") >= 0 || sqlStr.indexOf("）") >= 0) return false;
        if (sqlStr.indexOf("-") >= 0 || sqlStr.indexOf("－") >= 0) return false;
        if (sqlStr.indexOf("_") >= 0 || sqlStr.indexOf("＿") >= 0) return false;
        if (sqlStr.indexOf("=") >= 0 || sqlStr.indexOf("＝") >= 0) return false;
        if (sqlStr.indexOf("+") >= 0 || sqlStr.indexOf("＋") >= 0) return false;
        if (sqlStr.indexOf("[") >= 0 || sqlStr.indexOf("〔") >= 0) return false;
        if (sqlStr.indexOf("]") >= 0 || sqlStr.indexOf("〕") >= 0) return false;
        if (sqlStr.indexOf("{") >= 0 || sqlStr.indexOf("｛") >= 0) return false;
        if (sqlStr.indexOf("}") >= 0 || sqlStr.indexOf("｝") >= 0) return false;
        if (sqlStr.indexOf("|") >= 0 || sqlStr.indexOf("｜") >= 0) return false;
        if (sqlStr.indexOf(";") >= 0 || sqlStr.indexOf("；") >= 0) return false;
        if (sqlStr.indexOf(":") >= 0 || sqlStr.indexOf("：") >= 0) return false;
        if (sqlStr.indexOf("'") >= 0 || sqlStr.indexOf("’") >= 0) return false;
        if (sqlStr.indexOf("\"") >= 0 || sqlStr.indexOf("”") >= 0) return false;
        if (sqlStr.indexOf(",") >= 0 || sqlStr.indexOf("，") >= 0) return false;
        if (sqlStr.indexOf(".") >= 0 || sqlStr.indexOf("．") >= 0) return false;
        if (sqlStr.indexOf("<") >= 0 || sqlStr.indexOf("＜") >= 0) return false;
        if (sqlStr.indexOf(">") >= 0 || sqlStr.indexOf("＞") >= 0) return false;
        if (sqlStr.indexOf("/") >= 0 || sqlStr.indexOf("／") >= 0) return false;
        if (sqlStr.indexOf("?") >= 0 || sqlStr.indexOf("？") >= 0) return false;
        if (sqlStr.indexOf(" ") >= 0 || sqlStr.indexOf("　") >= 0) return false;
        /* other symbol */
        if (sqlStr.indexOf("…") >= 0) return false;   //三點符號
        if (sqlStr.indexOf("©") >= 0) return false;   //版權符號
        if (sqlStr.indexOf("®") >= 0) return false;   //註冊符號
        if (sqlStr.indexOf("™") >= 0) return false;   //商標符號
        if (sqlStr.indexOf("℉") >= 0) return false;   //華氏度
        if (sqlStr.indexOf("℃") >= 0) return false;   //攝氏度
        if (sqlStr.indexOf("×") >= 0) return false;   //乘號
        if (sqlStr.indexOf("÷") >= 0) return false;   //除號
        if (sqlStr.indexOf("±") >= 0) return false;   //正負號
        if (sqlStr.indexOf("£") >= 0) return false;   //英鎊
        if (sqlStr.indexOf("￡") >= 0) return false;   //英鎊
        if (sqlStr.indexOf("€") >= 0) return false;   //歐元
        if (sqlStr.indexOf("¥") >= 0) return false;   //日圓和人民幣
        if (sqlStr.indexOf("￥") >= 0) return false;   //日圓和人民幣
        if (sqlStr.indexOf("°") >= 0) return false;   //度   
        if (sqlStr.indexOf("√") >= 0) return false;   //根號
        if (sqlStr.indexOf("℃") >= 0) return false;   //攝氏度         
        if (sqlStr.indexOf("【") >= 0) return false;   //黑方括號
        if (sqlStr.indexOf("】") >= 0) return false;   //黑方括號   
        // Any ASCII digit rejects the name.
        if (sqlStr.indexOf("0") >= 0) return false;
        if (sqlStr.indexOf("1") >= 0) return false;
        if (sqlStr.indexOf("2") >= 0) return false;
        if (sqlStr.indexOf("3") >= 0) return false;
        if (sqlStr.indexOf("4") >= 0) return false;
        if (sqlStr.indexOf("5") >= 0) return false;
        if (sqlStr.indexOf("6") >= 0) return false;
        if (sqlStr.indexOf("7") >= 0) return false;
        if (sqlStr.indexOf("8") >= 0) return false;
        if (sqlStr.indexOf("9") >= 0) return false;
        
        return true;
    }
    
	// for Name and comlex Name: only CJK ideographs are accepted
    public static boolean isValidTWName(String sqlStr) {
    	// Null throws here; an empty string returns true because the loop never runs.
    	char[] str = sqlStr.toCharArray(); 
    	for(int i=0;i<str.length;i++)
    	{
    		// Each char is tested alone. A character outside the Basic Multilingual Plane arrives
    		// as a surrogate, whose block is none of the three below, so it fails.
    		Character.UnicodeBlock block = Character.UnicodeBlock.of(str[i]);
    		if(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block) || 
    		   Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(block) ||
    		   Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(block)
    		   ){
    		}else{
    		   return false; 
    		}
    	} 	
    	return true;   
    }	
    
	// 護照號碼，提供後四碼數字之檢查
	public static boolean isPassportId(String sPassportId) {
		boolean z = false;
		// 長度最短 5 碼，最大 25 碼
		// CHECK：檢查後四碼，皆為數字
		if (sPassportId.length() < 5 || sPassportId.length() > 25) {
			// Lengths from 5 to 25 pass; the minimum also guarantees that a four-character suffix
			// exists.
			return false;
		}
		// Takes the last four characters, so "AB1234567" gives "4567", and each of them must pass
		// FieldRegular.isNum.
		char[] cPassportId = sPassportId.substring(
				sPassportId.length() - 4).toCharArray();
		for (int i = 0; i < cPassportId.length; i++) {
			if (!FieldRegular.isNum(cPassportId[i])) {
				return false;
			}
		}
		return true;
	}
	
	// 文字檢查不可包裹[0~9]及符號
	public static boolean isNoNumber(char c)
	{	
		// Digits, ASCII punctuation, and the escaped full-width and typographic symbols all count
		// as forbidden.
		String sNoNumber = "0123456789~`!@#$%^&*()-_=+[]{}|;:'\"\\,.<>/?\uff5e\u2018\uff01\uff20\uff03\uff04\uff05\ufe3f\uff06\uff0a\uff08\uff09\uff0d\uff3f\uff1d\uff0b\u3014\u3015\uff5b\uff5d\uff5c\uff1b\uff1a\u2019\u201d\uff0c\uff0e\uff1c\uff1e\uff0f\uff1f\u2026\u00a9\u00ae\u2122\u2109\u2103\u00d7\u00f7\u00b1\u00a3\uffe1\u20ac\u00a5\uffe5\u30fb\u30fb\uff0e\u00b7\u02d9\u00b0\u221a\u3010\u3011\u3001\u201c\u201d\u301d\u301e\uff0d\u2015\u2014\uff3f\u2018\u3003";
		boolean bolValue= false;
		// Returns true only when c is absent from the list: 'a' gives true, while '5' and '$' give
		// false.
		if (sNoNumber.indexOf(c) < 0)
		{
			bolValue= true;
		}
		return bolValue;
	}	
	
	// 只能輸入[0-9][a-z][A-Z]；不在其中時回傳 true
	public static boolean isId(char c){
		// Besides letters and digits, '*' is listed, so it counts as allowed.
		String Id = "*0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		boolean bolValue= false;
		// The result is inverted: true flags a character outside the list, so '#' gives true and
		// 'Z' gives false.
		if (Id.indexOf(c) < 0)
		{
			bolValue= true;
		}
		return bolValue;
	}
}
