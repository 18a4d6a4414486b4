/*
 * Distinct dialog icon codes from 0 to 4. The update code shares the value 1 with
 * DialogIconId.warning.
 */
package com.android.info;

public class MsgDialogIconIdInfo {

	//公告
	public final static int notice = 0;
	//更新
	public final static int update = 1;
	//取繳成功
	public final static int getticketSucc = 2;
	//取繳失敗
	public final static int getticketFailed = 3;
	//是否
	public final static int check = 4;

}
