/*
 * Int ids for screen widgets, set here as small numbers rather than taken from R.id. Names with L
 * and R prefixes come in pairs on adjacent values, such as rgLCarClass 5 and rgRCarClass 6.
 */
package com.android.info;

/**
 * 畫面元件編號
 *
 */
public class UiIdInfo {

	public static final int btnFromto = 0;

	public static final int btnGoDateTime = 1;
	public static final int btnBackDateTime = 2;

	public static final int rgLTicketType = 3;
	public static final int rgRTicketType = 4;

	public static final int rgLCarClass = 5;
	public static final int rgRCarClass = 6;

	public static final int rgLArea = 7;
	public static final int rgRArea = 8;

	public static final int btnPassenger = 9;

	public static final int wlbGoStation = 10;
	public static final int wlbToStation = 11;

	public static final int trainGoDetail = 12;
	public static final int trainBackDetail = 13;
	public static final int trainDetailcount = 14;

	public static final int btnDateTime = 15;
	public static final int btnTicketClear = 16;

	public static final int btnHistory = 17;
	public static final int btnThsrcTimeTable = 18;
	public static final int btnAgentProFile= 19;

	public static final int btnPassengers= 20;
	public static final int btnTransaTionNote= 21;
	public static final int btnTHSRCMessage= 22;
	public static final int btnUserProvision= 23;

	public static final int btnWarninglist= 24;
	public static final int btnWarningSet= 25;


	public static final int btnParameter= 26;

	public static final int btnCloseApp= 27;


	public static final int rgLPayWarning = 28;
	public static final int rgRPayWarning = 29;
	/**
	 * 32 comes after the go-warning radio pair 30 and 31 declared below, and btnGoWarningTime
	 * takes 33.
	 */
	public static final int btnPayWarningTime = 32;


	public static final int rgLGoWarning = 30;
	public static final int rgRGoWarning = 31;
	public static final int btnGoWarningTime = 33;


	/**
	 * wlbProfile0, wlbProfile1, wlbProfile3 and wlbProfile4 take 18, 19, 10 and 11, the same
	 * values as btnThsrcTimeTable, btnAgentProFile, wlbGoStation and wlbToStation; there is no
	 * wlbProfile2.
	 */
	public static final int wlbProfile0 = 18;
	public static final int wlbProfile1 = 19;

	public static final int wlbProfile3 = 10;
	public static final int wlbProfile4 = 11;


	/**
	 * 34 and 35 are the highest values in this class, so the next free id is 36.
	 */
	public static final int rgLGCMService = 34;
	public static final int rgRGCMService = 35;
}
