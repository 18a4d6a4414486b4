/*
 * An Android menu screen that lays out twelve function buttons in a four-row, three-column grid
 * and sends every touch on them through one shared listener that acts on the view id. Most ids
 * open another screen; id 16 asks for confirmation and then runs a clearing task through
 * SimpleTask, whose callbacks archive records and then restart this screen. The unread-message
 * count is refreshed on resume, on each "com.android.gcm" broadcast and in onNotify, and is shown
 * both on the menu bar and on the message button. The broadcast receiver is registered in onResume
 * and unregistered in onPause, so it only listens while the screen is in the foreground.
 */
package com.ecom.thsrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.database.Notify;
import com.android.database.Parameter;
import com.android.database.PnrRecord;
import com.android.ex.ActivityExYm;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPfunButton;
import com.android.ui.CMPfunCountButton;
import com.android.ui.ShowMsgDialog;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.ClearParam;

public class OtherForm extends ActivityExYm implements
        IDialogAction,
        ITaskListener, GcmInterface {
    /**
     * Created fresh in onDone for each confirmed clear; this activity is set as its task runner.
     */
    private SimpleTask clear;
    private Context context;
    /**
     * Kept as a field, unlike the other buttons, because setMsgNum updates its badge count long
     * after init has finished.
     */
    private CMPfunCountButton btnTHSRCMessage;
    /**
     * Handles touches for all twelve buttons: press swaps in the pressed background, release
     * restores it and then acts on the view id, and cancel only restores it.
     */
    private View.OnTouchListener btntouch=new View.OnTouchListener(){
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    LinearLayout layout = (LinearLayout)v;
                    layout.setBackgroundResource(R.layout.imgbtndownbg);
                    break;
                case MotionEvent.ACTION_UP:
                    ((LinearLayout)v).setBackgroundResource(R.layout.imgbtnbg);
                    // The cases match the ids passed to setId in init, from 16 to 27.
                    int uiId=((LinearLayout)v).getId();
                    Intent intent = new Intent();
                    Bundle bd = new Bundle();
                    switch (uiId) {
                        case 16:
                            // Dialog id 44 is passed back to onDone when the user confirms,
                            // because this activity is given as the IDialogAction.
                            new ShowMsgDialog(OtherForm.this, OtherForm.this,
                                    44, null, null, iDisplayWidth, 0, "",
                                    getString(R.string.ticketsclearup),
                                    getString(R.string.cancel),
                                    getString(R.string.ok));
                            break;
                        case 17:
                            intent.setClass(OtherForm.this, HistoryTransRecForm.class);
                            startActivity(intent);
                            break;
                        case 18:
                            intent.setClass(OtherForm.this, ThsrcTimeTableForm.class);
                            startActivity(intent);
                            break;
                        case 19:
                            intent.setClass(OtherForm.this, AgentProFileForm.class);
                            startActivity(intent);
                            break;
                        case 20:
                            intent.setClass(OtherForm.this, PassengerListAPDUForm.class);
                            // iMenuBarAt 5 matches the value this screen passes to setMenuBarAt,
                            // so the next screen highlights the same menu entry.
                            bd.putInt("iMenuBarAt", 5);
                            bd.putInt("uiId", 0);
                            bd.putString("profileType", "");
                            intent.putExtras(bd);
                            startActivity(intent);
                            break;
                        case 21:
                            intent.setClass(OtherForm.this, ThsrNotesForm.class);
                            bd.putInt("iMenuBarAt", 5);
                            intent.putExtras(bd);
                            startActivity(intent);
                            break;
                        case 23:
                            intent.setClass(OtherForm.this, UserProvisionForm.class);
                            startActivity(intent);
                            break;
                        case 24:
                            intent.setClass(OtherForm.this, WarningListForm.class);
                            startActivity(intent);
                            break;
                        case 25:
                            intent.setClass(OtherForm.this, WarningSetForm.class);
                            startActivity(intent);
                            break;
                        case 26:
                            intent.setClass(OtherForm.this, ParameterForm.class);
                            startActivity(intent);
                            break;
                        case 22:
                            // Clears the stored NewMsg flag and hides the message notice before
                            // the message list opens; this screen is then finished, not kept on
                            // the stack.
                            upNewMsg();
                            ConfInfo.bMsgShow = false;
                            intent.setClass(OtherForm.this, THSRCMessageForm.class);
                            startActivity(intent);
                            finish();
                            break;
                        // Id 27 and any id not listed above both close the app: the static flags
                        // are set, and FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
                        // existing ThsrLoadForm in the back stack.
                        case 27:
                        default:
                            GcmService.isCloseApp = true;
                            ConfInfo.bCloseApp = true;
                            intent.setClass(OtherForm.this, ThsrLoadForm.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            break;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((LinearLayout)v).setBackgroundResource(R.layout.imgbtnbg);
                    break;
                default:
                    break;
            }
            // Returning true consumes ACTION_DOWN as well, which Android needs before it will
            // deliver the matching ACTION_UP to this listener.
            return true;
        }
    };
    /**
     * Recounts unread messages whenever the broadcast arrives, ignoring the intent contents.
     */
    private BroadcastReceiver broadcastReceiver=new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
            setMsgNum();
        }
    };
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored so that GcmService in onResume and the dialog in onNotify get this activity as
        // their context.
        context=this;
        init();
    }

    private void init() {
        // Builds the whole grid in code; linearlayout, iDisplayWidth and iDisplayHeight come from
        // the base activity.
        linearlayout.setBackgroundResource(R.layout.otherbg);
        setFormClass(this);
        setMenuBarAt(5);
        TableRow tr = new TableRow(this);
        tr.setBackgroundResource(R.drawable.headerline);
        LinearLayout svbg = new LinearLayout(this);
        ScrollView sv = new ScrollView(this);
        svbg.setOrientation(LinearLayout.VERTICAL);
        TableLayout funLayout = new TableLayout(this);
        TableRow trfun1 = new TableRow(this);
        TableRow trfun2 = new TableRow(this);
        TableRow trfun3 = new TableRow(this);
        TableRow trfun4 = new TableRow(this);

        funLayout.setPadding(0, 3, 6, 3);
        CMPfunButton btnTicketClear = new CMPfunButton(this);
        btnTicketClear.setMainPadding(5, 10, 0, 10);
        btnTicketClear.setId(16);
        btnTicketClear.setImgBtn(R.drawable.other1);
        btnTicketClear.setFun(getString(R.string.ticketclear),12);
        btnTicketClear.setmainlayoutOnTouchListener(btntouch);
        CMPfunButton btnHistory = new CMPfunButton(this);
        btnHistory.setId(17);
        btnHistory.setImgBtn(R.drawable.other2);
        btnHistory.setFun(getString(R.string.historytransrec),12);
        btnHistory.setmainlayoutOnTouchListener(btntouch);
        CMPfunButton btnThsrcTimeTable = new CMPfunButton(this);
        btnThsrcTimeTable.setId(18);
        btnThsrcTimeTable.setImgBtn(R.drawable.other3);
        btnThsrcTimeTable.setFun(getString(R.string.thsrtimetable), 12);
        btnThsrcTimeTable.setmainlayoutOnTouchListener(btntouch);

        CMPfunButton btnAgentProFile = new CMPfunButton(this);
        btnAgentProFile.setMainPadding(5, 10, 0, 10);
        btnAgentProFile.setId(19);
        btnAgentProFile.setImgBtn(R.drawable.other4);
        btnAgentProFile.setFun(getString(R.string.setupagentprofile), 12);
        btnAgentProFile.setmainlayoutOnTouchListener(btntouch);
        CMPfunButton btnPassengers = new CMPfunButton(this);
        btnPassengers.setId(20);
        btnPassengers.setImgBtn(R.drawable.other5);
        btnPassengers.setFun(getString(R.string.commonpassengerlist), 12);
        btnPassengers.setmainlayoutOnTouchListener(btntouch);
        CMPfunButton btnTransaTionNote = new CMPfunButton(this);
        btnTransaTionNote.setId(21);
        btnTransaTionNote.setImgBtn(R.drawable.other6);
        btnTransaTionNote.setFun(getString(R.string.transationnote), 12);
        btnTransaTionNote.setmainlayoutOnTouchListener(btntouch);
        btnTHSRCMessage = new CMPfunCountButton(this);
        btnTHSRCMessage.setMainPadding(5, 10, 0, 10);
        btnTHSRCMessage.setId(22);
        btnTHSRCMessage.setImgBtn(R.drawable.other7);
        btnTHSRCMessage.setFun(getString(R.string.thsrmessage),12);
        btnTHSRCMessage.setmainlayoutOnTouchListener(btntouch);
        CMPfunButton btnUserProvision = new CMPfunButton(this);
        btnUserProvision.setId(23);
        btnUserProvision.setImgBtn(R.drawable.other6);
        btnUserProvision.setFun(getString(R.string.agree), 12);
        btnUserProvision.setmainlayoutOnTouchListener(btntouch);
        CMPfunButton btnWarninglist = new CMPfunButton(this);
        btnWarninglist.setId(24);
        btnWarninglist.setImgBtn(R.drawable.other9);
        btnWarninglist.setFun(getString(R.string.warninglist),12);
        btnWarninglist.setmainlayoutOnTouchListener(btntouch);
        CMPfunButton btnWarningSet = new CMPfunButton(this);
        btnWarningSet.setId(25);
        btnWarningSet.setImgBtn(R.drawable.other10);
        btnWarningSet.setFun(getString(R.string.othersetbtn),12);
        btnWarningSet.setmainlayoutOnTouchListener(btntouch);
        CMPfunButton btnParameter = new CMPfunButton(this);
        btnParameter.setId(26);
        btnParameter.setImgBtn(R.drawable.other7);
        btnParameter.setFun(getString(R.string.parameterset),12);
        btnParameter.setmainlayoutOnTouchListener(btntouch);
        CMPfunButton btnCloseApp = new CMPfunButton(this);
        btnCloseApp.setId(27);
        btnCloseApp.setImgBtn(R.drawable.other8);
        btnCloseApp.setFun(getString(R.string.closeapp),12);
        btnCloseApp.setmainlayoutOnTouchListener(btntouch);
        // Each cell is a third of the screen width less 5 pixels; for example, a width of 720
        // gives 720/3-5 = 235 pixels per cell.
        trfun1.addView(btnTicketClear,new TableRow.LayoutParams(iDisplayWidth/3-5,ViewGroup.LayoutParams.WRAP_CONTENT));
        trfun1.addView(btnHistory,new TableRow.LayoutParams(iDisplayWidth/3-5,ViewGroup.LayoutParams.WRAP_CONTENT));
        trfun1.addView(btnThsrcTimeTable, new TableRow.LayoutParams(iDisplayWidth / 3 - 5, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The first cell of the second row is wider, width/3+10, which is 250 pixels on a
        // 720-pixel screen.
        trfun2.addView(btnAgentProFile,new TableRow.LayoutParams(iDisplayWidth/3+10,ViewGroup.LayoutParams.WRAP_CONTENT));
        trfun2.addView(btnPassengers,new TableRow.LayoutParams(iDisplayWidth/3-5,ViewGroup.LayoutParams.WRAP_CONTENT));
        trfun2.addView(btnTransaTionNote,new TableRow.LayoutParams(iDisplayWidth/3-5,ViewGroup.LayoutParams.WRAP_CONTENT));
        trfun3.addView(btnTHSRCMessage,new TableRow.LayoutParams(iDisplayWidth/3-5,ViewGroup.LayoutParams.WRAP_CONTENT));
        trfun3.addView(btnWarninglist, new TableRow.LayoutParams(iDisplayWidth / 3 - 5, ViewGroup.LayoutParams.WRAP_CONTENT));
        trfun3.addView(btnWarningSet, new TableRow.LayoutParams(iDisplayWidth / 3 - 5, ViewGroup.LayoutParams.WRAP_CONTENT));

        trfun4.addView(btnUserProvision,new TableRow.LayoutParams(iDisplayWidth/3-5,ViewGroup.LayoutParams.WRAP_CONTENT));
        trfun4.addView(btnParameter,new TableRow.LayoutParams(iDisplayWidth/3-5,ViewGroup.LayoutParams.WRAP_CONTENT));
        trfun4.addView(btnCloseApp,new TableRow.LayoutParams(iDisplayWidth/3-5,ViewGroup.LayoutParams.WRAP_CONTENT));
        funLayout.addView(trfun1);
        funLayout.addView(trfun2);
        funLayout.addView(trfun3);
        funLayout.addView(trfun4);
        sv.addView(funLayout);
        svbg.addView(sv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearlayout.addView(tr,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The scroll area's height is the screen height less 76 pixels, for example 1280-76 =
        // 1204, so the part below the header scrolls.
        linearlayout.addView(svbg,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iDisplayHeight-76));
    }

    /**
     * Loads the stored parameters first, changes only NewMsg to "false", and then calls insert
     * with the whole object.
     */
    private void upNewMsg(){
        Parameter tbparameter=new Parameter(this);
        tbparameter.load();
        tbparameter.NewMsg="false";
        tbparameter.insert();
    }
    /**
     * Declining the clear dialog does nothing, so no records are touched.
     */
    public void onCancel(int id){

    }
    public void onDone(int id, Object param1, Object param2){
        // Only the clear confirmation (id 44) acts here; the notice dialog with id 75 from
        // onNotify has no action when confirmed.
        if(id==44){
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String IMEI = tm.getDeviceId();
            // Falls back to the Settings.Secure ANDROID_ID when getDeviceId gives null or an empty
            // string, so ClearParam always gets some identifier.
            if(IMEI==null||IMEI.equals("")){
                IMEI=android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }
            ClearParam clearParam=new ClearParam(IMEI);
            // mNowDateTime comes from the base activity and tells the clear request which day it
            // is.
            clearParam.setToday(mNowDateTime);
            clear=new SimpleTask();
            clear.setTaskRunner(this);
            // Starts the task with the clear task id and the progress text R.string.clearing;
            // onRun and onFinished below are this activity's ITaskListener callbacks.
            clear.runTask(this, TaskIdInfo.clear, getString(R.string.clearing), clearParam);
        }
    }
    public void onRun(String etcode){}
    /**
     * Ignores both id and param: it archives the PNR records against calendarEventURL, refreshes
     * the red count through setRedNum and returns no result.
     */
    public Object onRun(int id, Object param){
        PnrRecord tbpnrrecord=new PnrRecord(this);
        tbpnrrecord.ArchiveData(this,calendarEventURL);
        setRedNum();
        return null;
    }
    /**
     * Sets bConn and then starts a new copy of this screen and finishes the current one, so the
     * grid is rebuilt after the clear.
     */
    public void onFinished(int id, Object param){
        bConn=true;
        Intent intent = new Intent();
        intent.setClass(this, OtherForm.class);
        startActivity(intent);
        finish();
    }
    /**
     * Closes the Notify object before touching the UI, then shows the same count on the menu bar
     * (mb) and on the message button.
     */
    private void setMsgNum(){
        Notify notify=new Notify(this);
        int count=notify.getCountThatNOSeen();
        notify.close();
        mb.setMsgNum(count);
        btnTHSRCMessage.setMsgNum(count);
    }
    public void onResume(){
        super.onResume();
        // Refreshes the count before registering the receiver, so any message that came in while
        // paused still shows up.
        setMsgNum();
        registerReceiver(broadcastReceiver,new IntentFilter("com.android.gcm"));
        SharedPreferences sp = getSharedPreferences(
                getString(R.string.config_sp_id), 0);
        String regId = sp.getString("AUTHORIZE_CODE", "");
        // An empty AUTHORIZE_CODE means there is no stored registration, so a GCM registration is
        // requested, with this activity receiving the callbacks.
        if(regId.equals("")){
            GcmService gcm=new GcmService(context,getString(R.string.config_sp_id),this);
            gcm.getGCMRegId();
        }
        // GcmService.isCloseApp is static and is set by the close button, so a close request that
        // is still pending sends the app back to the load screen on resume.
        if(GcmService.isCloseApp){
            ConfInfo.bCloseApp = true;
            Intent intent = new Intent();
            intent.setClass(this, ThsrLoadForm.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Does nothing when count is zero or negative; otherwise it shows notice dialog 75 and reads
     * the unread count again from Notify instead of using the count argument.
     */
    public void onNotify(int count){
        if(count>0){
            new ShowMsgDialog(context,this,75,
                    null,null,iDisplayWidth,0,"",getString(R.string.gcmnotify),getString(R.string.ok),"");
            Notify notify=new Notify(this);
            int c=notify.getCountThatNOSeen();
            notify.close();
            mb.setMsgNum(c);
            BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
            // Samsung badges are only written on devices that support them, and are removed when
            // nothing is unread.
            if(badgeData.isSupport()) {
                if(c>0){
                    badgeData.setBadgeData(c);
                }else{
                    badgeData.deleteBadgeData();
                }
            }
            // The Sony badge is set with no support check, even when c is zero.
            BadgeSony.setBadge(this,c);
        }
    }
    public void onPause(){
        // Unregistered before super.onPause, matching the registration in onResume so that each
        // resume and pause pair registers the receiver exactly once.
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }
}
