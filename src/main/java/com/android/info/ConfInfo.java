/*
 * Gathers the app's settings in one place: fixed service and store addresses, numeric result
 * codes, layout heights, and public static fields that other code can overwrite at runtime. Those
 * writable fields hold shared global state, so what one part of the app writes is what every other
 * part reads next.
 */
package com.android.info;

public class ConfInfo {
	
	public final static String WSIP = "https://ws.example";
	public final static String ThsrcMsgHttp = "http://www.thsrc.com.tw/";
	public final static String ThsrcTExHttp = "http://www.thsrc.com.tw/tw/Article/ArticleContent/4d262503-84bc-4963-a58e-4ca1a6453ad3";
	
	public static final String marketURi = "market://details?id=com.ecom.thsrc";
	public final static String marketHttp = "http://market.android.com/details?id=com.ecom.thsrc";
	
	/**
	 * Each result code has a different value, so any code compared against this set matches at
	 * most one name.
	 */
	public final static int SuccCode = 9000;
	public final static int ErrCode =  1001;
	public final static int SocketTimeOut = 1002;
	public final static int CaptchaErrCode = 20005;
	public final static int TimeOutErrCode = 9111;
	public final static int EnterModeCardVersion = 107;
    
	public final static int iTitleBarHeight = 44;
	public final static int iMenuBarHeight = 76;
	/**
	 * Computed when the class loads: 44 + 76 = 120. The three heights below are fixed numbers, not
	 * sums of the bar heights.
	 */
	public final static int iTitleAndMenuBarHeight=  iTitleBarHeight + iMenuBarHeight ;

	public final static int iTitleAndMenuBarYmsgYbbHeight=  212 ;
	public final static int iTitlesAndMenuBarYbbHeight=  210 ;
	public final static int iTitlesAndMenuBarYcYbbHeight=  288 ;
	
	/**
	 * From here on, non-final fields start at these defaults but can be written by any code, so
	 * their current value depends on what ran before.
	 */
	public  static String noUngetPnr = "";
	public  static String noRefundPnr = "";
	public  static String appVersion = "";
	
	public final static String mVerdate = "2011-11-11";
	public static String paramVersion = "20111111";
	public static String deviceType = "A";
	
	public static int valiDate = 28;
	public static int iPreviousQueryMinute = 60;
	public static int iNextQueryMinute = 1;
	
	public static int ticketIndex= 0;
	
	public static int rednum = -1;
	
	public static String trainInterval = "";
	
	public static boolean bMustUpDateApp = false;
	public static boolean bMsgShow = false;
	public static boolean bCloseApp = false;
	public static boolean bInit = false;
	
	public final static int timeoutset = 60000 ;
}
