package com.zenrono.util;

public class Util {

	/**
	 * @param mtempPlace
	 * @param startindex
	 * @param tempLenth
	 * @return String
	 * @description 去除空白後，於左邊補 tempLenth-startindex 個 "0"
	 */
	public static String Fullfill(String mtempPlace, int startindex, int tempLenth){
		
		return Fullfill(mtempPlace.replace(" ", ""), startindex, tempLenth, "0","L");
	}

	/**
	 * @param mtempPlace
	 * @param index
	 * @param startindex
	 * @param tempLenth
	 * @return String
	 * @description 去除空白後，若長度等於 index 則於左邊補 tempLenth-startindex 個 "0"，否則直接回傳
	 */
	public static String Fullfill(String mtempPlace, int index, int startindex, int tempLenth){
		String tempStr = mtempPlace.replace(" ", "");
		if (tempStr.length() == index ){
			return Fullfill(tempStr, startindex, tempLenth, "0","L");
		}
		return tempStr;
	}
		
	/**
	 * @param mtempPlace
	 * @param startindex
	 * @param tempLenth
	 * @param Fullstring
	 * @param LR
	 * @return String
	 * @description 將 Fullstring 補 tempLenth-startindex 次到 mtempPlace，LR 為 "R" 時補在右邊，其餘補在左邊
	 */
	public static String Fullfill(String mtempPlace, int startindex, int tempLenth, String Fullstring, String LR){
		for (int i=startindex;i<tempLenth;i++){
			if (LR.equals("R"))
				mtempPlace = mtempPlace.concat(Fullstring);
			else{
				mtempPlace = Fullstring.concat(mtempPlace);	
			}
		}
		return mtempPlace;
	}
	
	public static int StrToInt(String sData){
		return(StrToInt(sData, 0));
	}

	public static int StrToInt(String sData, int nDefault){
		int nReturn=nDefault;		
		try{
			if (sData != null){
				if (sData.length()!=0){
					nReturn=Integer.valueOf(sData);			
				}				
			}			
		}catch(Exception e){
			
		}
		return nReturn;
	}

	
}
