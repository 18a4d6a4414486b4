/*
 * Five fixed strings, each spelled exactly like the field that holds it, so every field's name is
 * also its value.
 */
package com.android.info;

public class GCM {
	
    public final static String IS_NOTIFY = "IS_NOTIFY";
    public final static String NOTIFY_TIME = "NOTIFY_TIME";
    public final static String NOTIFY_MSG = "NOTIFY_MSG";
    public final static String REGISTER_ID = "REGISTER_ID";
    public final static String AUTHORIZE_CODE = "AUTHORIZE_CODE";

}
