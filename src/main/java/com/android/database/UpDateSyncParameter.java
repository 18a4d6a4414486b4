/*
 * Applies a sync result: it stores the parameter version, and only if Parameter.update accepts the
 * result does it replace the error-message table and the message table, inserting each published
 * message twice as language 0 and language 1. When a message is newer than the newest one already
 * stored, or when the table was empty, it raises ConfInfo.bMsgShow and sets NewMsg on the
 * parameter row. Any exception closes open handles and returns false.
 */
package com.android.database;

import android.content.Context;

import com.android.info.ConfInfo;
import com.android.util.FieldRegular;

import ecom.thsr.valueobject.SyncParameterResult;

import java.util.Calendar;

public class UpDateSyncParameter {
	/**
	 * Set at the start of each sync so that upNewMsg can open Parameter; upNewMsg must not run
	 * before that assignment.
	 */
	static Context contexts;
	public static boolean upDateSyncParameter(Context context, SyncParameterResult syncParametergenResult){
		contexts = context;
		Parameter tbparameter = null;
		ErrorMessage tberrormessage = null;
		Message tbmessage = null;
		android.database.Cursor tempcursor2 = null;
		try {
							
			ConfInfo.paramVersion = syncParametergenResult.parameterVersion;
			//更新Parameter
			tbparameter = new Parameter(context);
			if(tbparameter.update(syncParametergenResult)){
									
				tberrormessage = new ErrorMessage(context);
				tberrormessage.delete();
				for (int i = 0; i < syncParametergenResult.syroRexReturnCodes.length; i++) {
					tberrormessage.ErrorType = "H";
					tberrormessage.ReturnCode = syncParametergenResult.syroRexReturnCodes[i].syroRexReturnCode;
					tberrormessage.ErrorMessage = syncParametergenResult.syroRexReturnCodes[i].hiTrusterrorMesage;
					tberrormessage.insert();
				}
				tberrormessage.close();
				
				
				tbmessage = new Message(context);
				tempcursor2 = tbmessage.select(null, "createdtime desc");
				//老的时间
				String OldCreateTime = "";		
				if(tempcursor2.getCount()>0){
					tempcursor2.moveToPosition(0);
					// Column 1 of the newest message, with dashes, spaces and colons removed and
					// cut to 12 characters, the form checkNewMessage splits as 8 plus 4.
					OldCreateTime = tempcursor2.getString(1).replace("-", "").replace(" ", "").replace(":","");
					if(OldCreateTime.length()>12){
						OldCreateTime = OldCreateTime.substring(0,12);						
					}
					// Old messages are deleted only after their newest time has been captured for
					// comparison.
					tbmessage.delete();
				}								
				for (int i = 0; i < syncParametergenResult.publishMessages.length; i++) {
					// j picks the text: 0 uses message, 1 uses messageEn, and j is also stored as
					// Language.
					for(int j=0;j<2;j++){
						
						if(j==0){
							tbmessage.Message = syncParametergenResult.publishMessages[i].message;
						}
						else{
							tbmessage.Message = syncParametergenResult.publishMessages[i].messageEn;
						}
						tbmessage.CreatedTime = syncParametergenResult.publishMessages[i].createdTime;
						tbmessage.ExpiredTime = syncParametergenResult.publishMessages[i].expiredTime;
						tbmessage.Language = "" + j;
																								
						String NewCreateTime = syncParametergenResult.publishMessages[i].createdTime.replace("-", "").replace(" ", "").replace(":", "");
						//新的时间
						if(NewCreateTime.length()>12){
							NewCreateTime = NewCreateTime.substring(0,12);
						}
						// Tests whether the earlier query found rows; with none, every message
						// counts as new.
						if (tempcursor2.getCount() > 0) {
							if (checkNewMessage(OldCreateTime, NewCreateTime)) {
								/**
								 * 设置是否需要显示公告标识位
								 */
								ConfInfo.bMsgShow = true;
								upNewMsg();
							}
						} else {
							/**
							 * 设置是否需要显示公告标识位
							 */
							ConfInfo.bMsgShow = true;
							upNewMsg();
						}
						tbmessage.insert();					
					}						
				}			
				tempcursor2.close();
				tbmessage.close();									
				return true;
			}
			return false;
		} catch (Exception e) {			
			if (tempcursor2 != null) {
				tempcursor2.close();
			}
			if (tberrormessage != null) {
				tberrormessage.close();
			}
			if (tbmessage != null) {
				tbmessage.close();
			}
			return false;
		}				
	}
	private static void upNewMsg(){
		Parameter tbparameter = new Parameter(contexts);
		tbparameter.load();
		tbparameter.NewMsg ="true";
		tbparameter.insert();
	}
	/**
	 * True only when the new time is more than one minute after the old: old ending 1030 becomes
	 * 1031, so a new 1031 gives false and a new 1032 gives true. Strings shorter than 12
	 * characters make substring throw, which upDateSyncParameter's catch turns into false.
	 */
	protected static boolean checkNewMessage(String oldcreatetime, String newcreatetime) {
		Calendar calOldTime = FieldRegular.StrToCalendar(oldcreatetime.substring(0, 8), oldcreatetime.substring(8,12));
		Calendar calNewTime = FieldRegular.StrToCalendar(newcreatetime.substring(0, 8), newcreatetime.substring(8,12));
		
		calOldTime.add(Calendar.MINUTE, 1);
		return calOldTime != null && calNewTime != null && calOldTime.before(calNewTime);
	}

	
}
