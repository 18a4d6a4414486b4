/*
 * Pads strings with a repeated filler and parses integers with a fallback default.
 */
package com.android.util;

/*
 * utility
 */

public class Util {
	
	public static String Fullfill(String mtempPlace,int startindex,int tempLenth){
		return Fullfill(mtempPlace.replace(" ", ""), startindex, tempLenth, "0", "L");
	}
	
	/**
	 * Space-stripped input is padded only when its length equals index; any other length comes
	 * back unpadded.
	 */
	public static String Fullfill(String mtempPlace,int index, int startindex,int tempLenth){
		String mString = mtempPlace.replace(" ", "");
		if(mString.length() == index){
			mString  = Fullfill(mString, startindex, tempLenth, "0", "L");
		}
		return mString;
	}
	
	/**
	 * Adds fullstring (tempLenth - startindex) times rather than up to a target length, so
	 * "12",2,4 gives "0012". "R" appends; any other LR prepends.
	 */
	public static String Fullfill(String mtempPlace,int startindex,int tempLenth,String fullstring,String LR){
		for(int i=startindex;i<tempLenth;i++){
			if(LR.equals("R")){
				mtempPlace=mtempPlace.concat(fullstring);
			}else{
				mtempPlace=fullstring.concat(mtempPlace);
			}
		}
		return mtempPlace;
	}
	
	public static int StrToInt(String string){
		return StrToInt(string,0);
	}
	
	/**
	 * Null, empty or unparsable input returns defaultValue; "-12" parses to -12.
	 */
	public static int StrToInt(String string,int defaultValue){
		int result = defaultValue;
		if ((string == null) || (string.length() ==0))
			return result; 
		try{
			result = Integer.valueOf(string);
		}catch(Exception e){}
		return result;
	}
}
