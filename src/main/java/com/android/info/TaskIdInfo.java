/*
 * Int constants that number the app's processing steps. Every value from 0 to 38 is used, and they
 * are declared grouped by feature rather than in numeric order, so finding a free number means
 * scanning all of them.
 */
package com.android.info;

/**
 * 程序編號
 *
 */
public class TaskIdInfo {

	public static final int backQuery = 6;

	public static final int Shopper = 29;
	public static final int goShopper = 3;
	public static final int backShopper = 7;

	public static final int lastQuery = 5; // 去回程順查詢

	public static final int earQuery = 4; // 去回程逆查詢

	public static final int trainInquiry = 2; // 列車查詢

	public static final int uploadagent = 9;

	public static final int querytimetable = 28;

	public static final int paramupdate = 1; // 參數檢查

	public static final int registerDevice = 0; // 裝置註冊
	public static final int downloads = 27;

	public static final int changeShopper = 8;//Shopper

	public static final int booking = 10;//訂位
	public static final int xpayment = 11;
	public static final int payment = 12;//付款
	public static final int getpnrrecord = 13;//PNR狀態
	public static final int cancelbookingquerypnr = 14;

	public static final int cancelbooking = 15;

	public static final int updateticket = 16;

	public static final int unpayquerypnr = 17;
	public static final int unpay = 18;

	public static final int trtrievequerypnr = 20;

	public static final int modifypnr = 21;
	public static final int lockpnr = 22;
	public static final int refundquerypnr = 23;
	public static final int refundpnr = 24;
	public static final int confirmrefundpnr = 25;

	/**
	 * Declared after 25 but fills the gap between unpay 18 and trtrievequerypnr 20.
	 */
	public static final int confirmunpay = 19;

	public static final int clear = 26;

	public static final int Pay = 29;


	public static final int startSession = 30;
	public static final int unlockpnr = 31;


	public static final int updatewarning = 32;

	public static final int downloadquery = 33;

	public static final int divideticket = 34;

	public static final int startCheck = 35; //檢核作業電文

	public static final int querypnr = 36;

	public static final int querypnrs= 37;

	/**
	 * 38 is the highest value in this class, so a new step id would start at 39.
	 */
	public static final int getticket = 38;

}
