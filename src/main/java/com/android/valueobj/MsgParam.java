/*
 * Two public strings, empty by default; unlike the other classes here, it is not Serializable.
 */
package com.android.valueobj;

public class MsgParam {
	
	public String Title = "";
	// 對話框的標題
	public String Msg = "";
	// 對話框的內容
}
