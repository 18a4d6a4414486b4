package com.ecom.thsrc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.database.Notify;
import com.android.database.OfflineTrainInfo;
import com.android.database.Parameter;
import com.android.ex.ActivityExYtYmYbb;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPtimeTableResult;
import com.android.ui.ShowMsgDialog;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.util.Util;
import com.android.valueobj.TimeTableParam;

import java.util.Calendar;

public class ThsrcTimeTableResultForm extends ActivityExYtYmYbb implements IDialogAction, ITaskListener, GcmInterface {

    private LinearLayout tdbg;
    private TableRow trTrainInfobg;

    private CMPtimeTableResult[] timeTableResult;
    private String[] deptStation;
    private String[] destStation;
    private String[] trainNumber;
    private String[] STATIONS;

    private TimeTableParam ttparam;

    private SimpleTask earQuery;
    private SimpleTask lastQuery;

    private int iPreviousQueryMinute = ConfInfo.iPreviousQueryMinute;
    private int iNextQueryMinute = ConfInfo.iNextQueryMinute;

    private String deptDateTime = "";
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the fields are already set when the base class
        // sets up the form.
        Bundle bd = this.getIntent().getExtras();
        ttparam = (TimeTableParam) getIntent().getSerializableExtra("ttparam");
        deptStation = bd.getStringArray("deptStation");
        destStation = bd.getStringArray("destStation");
        trainNumber = bd.getStringArray("trainNumber");

        // ttparam has to be in the intent; the title and both paging queries use its departure
        // date.
        deptDateTime = ttparam.getDeptDate();

        super.onCreate(savedInstanceState);
        context = this;
        setBtnStatus(true, false);
        setTitle(deptDateTime.replace("-", "/"), 22, Color.WHITE);
        setLeftBtnText(getString(R.string.returns));
        setDownLeftBtnText(getString(R.string.earlier), 18, Color.WHITE);
        setDownRightBtnText(getString(R.string.later), 18, Color.WHITE);
        setFormClass(this); //取得Form本身

        setMenuBarAt(5);
        mb.setBtnLayoutpam(iDisplayWidth / 2 - 5);
        setBtnOnClickListener(ear, last);

        // Loaded before createSubTitleInfo, which looks up station names in this array.
        STATIONS = getResources().getStringArray(R.array.stations);

        // Must run before any paging, because getEarHour and getLastHour use these minute offsets.
        getQueryMinute();
        createSubTitleInfo();

        LinearLayout svbg = new LinearLayout(this);
        ScrollView sv = new ScrollView(this);
        svbg.setPadding(0, 0, 0, 0);
        svbg.setOrientation(LinearLayout.VERTICAL);

        tdbg = new LinearLayout(this);
        tdbg.setPadding(0, 10, 0, 10);
        tdbg.setGravity(Gravity.CENTER);
        tdbg.setOrientation(LinearLayout.VERTICAL);

        createTrainList();
        sv.addView(tdbg);
        svbg.addView(sv, new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        linearlayout.addView(trTrainInfobg, new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        linearlayout.addView(svbg, new LayoutParams(
                LayoutParams.FILL_PARENT, iDisplayHeight - 210));
    }


    //------------------------Title----------------------------

    private void createSubTitleInfo() {
        trTrainInfobg = new TableRow(this);
        TableRow trTrainInfo = new TableRow(this);

        TextView sTrain = new TextView(this);
        TextView sTrainInfo = new TextView(this);
        TextView sTrainGo = new TextView(this);
        LinearLayout ivbg = new LinearLayout(this);
        ImageView ivTo = new ImageView(this);
        TextView sTrainTo = new TextView(this);

        trTrainInfobg.setGravity(Gravity.CENTER);
        trTrainInfobg.setBackgroundResource(R.drawable.querytrainheadernoline);
        trTrainInfo.setBackgroundResource(R.drawable.querytrainheader);
        trTrainInfo.setGravity(Gravity.CENTER_VERTICAL);

        sTrain.setTextColor(Color.DKGRAY);
        sTrain.setText(this.getString(R.string.trainno));

        sTrainInfo.setTextColor(Color.DKGRAY);
        // Two full-width spaces act as a spacer between the label and the departure station.
        sTrainInfo.setText("\u3000\u3000");

        sTrainGo.setTextColor(Color.DKGRAY);


        // Station codes are 1-based indexes into the stations array, so STATIONS must be loaded
        // before this method runs.
        sTrainGo.setText(STATIONS[Integer.parseInt(ttparam.getDeptStation()) - 1]);

        ivbg.setGravity(Gravity.CENTER);
        ivTo.setImageResource(R.drawable.arrow);

        sTrainTo.setTextColor(Color.DKGRAY);
        sTrainTo.setText(STATIONS[Integer.parseInt(ttparam.getArrivalStation()) - 1]);

        if (getString(R.string.language).equals("1")) {
            sTrain.setPadding(25, 0, 0, 12);
            sTrainInfo.setPadding(6, 0, 6, 12);
            sTrainGo.setPadding(5, 0, 15, 12);
            ivbg.setPadding(0, 0, 0, 10);
            sTrainTo.setPadding(15, 0, 5, 12);
        } else {
            sTrain.setPadding(25, 0, 0, 12);
            sTrainInfo.setPadding(15, 0, 15, 12);
            sTrainGo.setPadding(15, 0, 15, 12);
            ivbg.setPadding(0, 0, 0, 10);
            sTrainTo.setPadding(15, 0, 5, 12);
        }

        ivbg.addView(ivTo);

        trTrainInfo.addView(sTrain, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        trTrainInfo.addView(sTrainInfo, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        trTrainInfo.addView(sTrainGo, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        trTrainInfo.addView(ivbg, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        trTrainInfo.addView(sTrainTo, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        trTrainInfobg.addView(trTrainInfo, new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    //------------------------List----------------------------

    private void getQueryMinute() {
        Parameter tbparameter = new Parameter(this);
        if (tbparameter.load()) {
            // A stored value overrides the ConfInfo default only when it is non-empty; a
            // non-numeric value makes parseInt throw.
            if (!tbparameter.PreviousQueryMinute.equals(""))
                iPreviousQueryMinute = Integer.parseInt(tbparameter.PreviousQueryMinute);
            if (!tbparameter.NextQueryMinute.equals(""))
                iNextQueryMinute = Integer.parseInt(tbparameter.NextQueryMinute);
        }
    }

    private void createTrainList() {
        if (trainNumber != null) {
            timeTableResult = new CMPtimeTableResult[trainNumber.length];

            // deptStation and destStation must be at least as long as trainNumber, since all three
            // are read at the same index.
            for (int i = 0; i < trainNumber.length; i++) {

                String GoTime;
                String ArTime;

                // Values of four or more characters get a colon after the first two, e.g. "0930"
                // becomes "09:30"; shorter ones such as "-" are shown as they are.
                if (deptStation[i].length() > 3) {
                    GoTime = deptStation[i].substring(0, 2) + ":" + deptStation[i].substring(2);
                } else {
                    GoTime = deptStation[i];
                }

                if (destStation[i].length() > 3) {
                    ArTime = destStation[i].substring(0, 2) + ":" + destStation[i].substring(2);
                } else {
                    ArTime = destStation[i];
                }

                timeTableResult[i] = new CMPtimeTableResult(this);
                timeTableResult[i].setId(i);
                timeTableResult[i].setCenterLayoutParams(197);
                timeTableResult[i].setInfo(trainNumber[i], GoTime, ArTime);
                tdbg.addView(timeTableResult[i], new LayoutParams(
                        320, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public Object onRun(int id, Object param) {
        // The parameter object is changed in place and returned; its date and stations stay as
        // they were, and only the hour, minute and result arrays are replaced.
        TimeTableParam ttparam = (TimeTableParam) param;

        if (id == TaskIdInfo.earQuery) {
            //Earlier
            ttparam.setDeptDateHour(this.getEarHour().substring(0, 2));
            ttparam.setDeptDateMinute(this.getEarHour().substring(2, 4));
        } else if (id == TaskIdInfo.lastQuery) {
            //Later
            ttparam.setDeptDateHour(this.getLastHour().substring(0, 2));
            ttparam.setDeptDateMinute(this.getLastHour().substring(2, 4));
        }

        Cursor c = queryTimeTable(ttparam);

        int trainscount;
        // Keeps at most five trains per page, whatever the cursor holds.
        if (c.getCount() < 6)
            trainscount = c.getCount();
        else
            trainscount = 5;

        String[] deptStation = null;
        String[] destStation = null;
        String[] trainNumber = null;

        if (trainscount > 0) {
            deptStation = new String[trainscount];
            destStation = new String[trainscount];
            trainNumber = new String[trainscount];

            for (int i = 0; i < trainscount; i++) {
                c.moveToPosition(i);
                // Column order follows co in queryTimeTable: train number, departure-station time,
                // arrival-station time.
                trainNumber[i] = c.getString(0);
                deptStation[i] = c.getString(1);
                destStation[i] = c.getString(2);
            }
        }
        c.close();

        ttparam.setTrainsCount(trainscount);
        ttparam.setTrainNumbers(trainNumber);
        ttparam.setDeptStations(deptStation);
        ttparam.setDestStations(destStation);

        return ttparam;
    }

    public void onRun(String etcode) {
    }

    private Cursor queryTimeTable(TimeTableParam ttparam) {
        String startDate = ttparam.getDeptDate();
        String startTime = ttparam.getDeptDateHour() + ttparam.getDeptDateMinute();
        int startStation = Integer
                .parseInt(ttparam.getDeptStation());
        int endStation = Integer.parseInt(ttparam
                .getArrivalStation());
        String lineDir;

        // A lower station number than the destination means direction "1"; an equal or higher one
        // means "0".
        if (startStation < endStation)
            lineDir = "1";
        else
            lineDir = "0";


        String startName;

        // Column names use a two-digit station number, e.g. 3 gives Station03 and 12 gives
        // Station12.
        if (startStation < 10)
            startName = "Station0"
                    + Integer.toString(startStation);
        else
            startName = "Station"
                    + Integer.toString(startStation);

        String endName;
        if (endStation < 10)
            endName = "Station0" + Integer.toString(endStation);
        else
            endName = "Station" + Integer.toString(endStation);

        Cursor timetableresult;
        String co[] = {"TrainNo", startName, endName};
        // Times are compared as fixed-width HHmm strings, so text order matches clock order. A "-"
        // in a station column marks a train that does not stop there, and those rows are dropped.
        String Where = "DEPDate = '" + startDate + "' and LineDir='" + lineDir
                + "' and " + startName + " >= '" + startTime + "' and "
                + startName + " <> '-' and " + endName + " >= '"
                + startTime + "' and " + endName + " <> '-'";
        // Sorting on the departure column lists trains in departure order, which getEarHour and
        // getLastHour rely on.
        String Order = startName;
        OfflineTrainInfo tbOffline = new OfflineTrainInfo(this);
        timetableresult = tbOffline.select(co, Where, Order);

        return timetableresult;
    }

    /**
     * Goes back iPreviousQueryMinute from the first listed departure, e.g. 0930 with 30 minutes
     * gives 0900. Only hour and minute are kept, so 0010 minus 30 gives 2340 on the same query
     * date.
     */
    private String getEarHour() {
        String time = deptStation[0];

        Calendar EarCalendar = FieldRegular.StrToCalendar(
                deptDateTime.replace("-", ""), time.replace(":", ""));
        if (EarCalendar != null) {
            EarCalendar.add(Calendar.MINUTE, -iPreviousQueryMinute);
            String Hour = EarCalendar.get(Calendar.HOUR_OF_DAY) + "";
            String Minute = EarCalendar.get(Calendar.MINUTE) + "";
            time = Util.Fullfill(Hour, Hour.length(), 2)
                    + Util.Fullfill(Minute, Minute.length(), 2);
        }
        // When StrToCalendar returns null, the stored departure value comes back unchanged.
        return time;
    }

    private String getLastHour() {
        String time = deptStation[deptStation.length - 1];

        Calendar LastCalendar = FieldRegular.StrToCalendar(
                deptDateTime.replace("-", ""), time.replace(":", ""));
        if (LastCalendar != null) {
            int day = LastCalendar.get(Calendar.DAY_OF_YEAR);
            LastCalendar.add(Calendar.MINUTE, iNextQueryMinute);
            if (LastCalendar.get(Calendar.DAY_OF_YEAR) != day)
                return "2359";
            String Hour = LastCalendar.get(Calendar.HOUR_OF_DAY) + "";
            String Minute = LastCalendar.get(Calendar.MINUTE) + "";
            time = Util.Fullfill(Hour, Hour.length(), 2)
                    + Util.Fullfill(Minute, Minute.length(), 2);
        }
        return time;
    }

    //-----------------------EventHandle-------------------------

    private View.OnClickListener ear = new View.OnClickListener() {
        public void onClick(View v) {
            // bConn blocks a second query while one is running; onFinished sets it back.
            if (bConn) {
                // With no train list there is no departure time to page from.
                if (trainNumber != null) {
                    earQuery = new SimpleTask();
                    earQuery.setTaskRunner(ThsrcTimeTableResultForm.this);
                    earQuery
                            .runTask(ThsrcTimeTableResultForm.this, TaskIdInfo.earQuery,
                                    getString(R.string.querydbing),
                                    ThsrcTimeTableResultForm.this.ttparam);
                    bConn = false;
                }
            }
        }
    };

    private View.OnClickListener last = new View.OnClickListener() {
        public void onClick(View v) {
            if (bConn) {
                if (trainNumber != null) {
                    lastQuery = new SimpleTask();
                    lastQuery.setTaskRunner(ThsrcTimeTableResultForm.this);
                    lastQuery.runTask(ThsrcTimeTableResultForm.this, TaskIdInfo.lastQuery,
                            getString(R.string.querydbing),
                            ThsrcTimeTableResultForm.this.ttparam);
                    bConn = false;
                }
            }
        }
    };

    public void onFinished(int id, Object param) {
        bConn = true;
        TimeTableParam ttparam = (TimeTableParam) param;

        // A non-empty result opens a fresh copy of this form and closes the current one. An empty
        // result keeps the current list and only re-enables the buttons.
        if (ttparam.getTrainsCount() > 0) {
            Intent intent = new Intent();
            intent.setClass(this, ThsrcTimeTableResultForm.class);
            Bundle bd = new Bundle();
            bd.putStringArray("trainNumber", ttparam.getTrainNumbers());
            bd.putStringArray("deptStation", ttparam.getDeptStations());
            bd.putStringArray("destStation", ttparam.getDestStations());
            intent.putExtras(bd);
            intent.putExtra("ttparam", ttparam);
            startActivity(intent);
            finish();
        }
    }

    public void onCancel(int id) {
    }

    public void onDone(int id, Object param1, Object param2) {
    }

    //----------------------推播---------------------------------------------------------
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            setMsgNum();
        }
    };

    private void setMsgNum() {
        Notify notify = new Notify(this);
        int count = notify.getCountThatNOSeen();
        notify.close();
        mb.setMsgNum(count);
    }

    public void onResume() {
        super.onResume();
        setMsgNum();
        // Registered here and unregistered in onPause, so unseen-message counts only update while
        // the form is in front.
        registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
        // An empty AUTHORIZE_CODE starts GCM registration again.
        if (this.getSharedPreferences(getString(R.string.config_sp_id), Activity.MODE_PRIVATE).getString("AUTHORIZE_CODE", "").equals("")) {
            GcmService gcm = new GcmService(context, getString(R.string.config_sp_id), this);
            gcm.getGCMRegId();
        }
        // When the app is flagged to close, control returns to the load form, and CLEAR_TOP
        // removes the activities above it.
        if (GcmService.isCloseApp) {
            ConfInfo.bCloseApp = true;
            Intent intent = new Intent();
            intent.setClass(this, ThsrLoadForm.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    public void onNotify(int count) {
        // Nothing happens for a zero count, not even a badge refresh.
        if (count > 0) {
            new ShowMsgDialog(context, this, 75,
                    null, null, iDisplayWidth, 0, "", getString(R.string.gcmnotify),
                    getString(R.string.ok), "");

            Notify notify = new Notify(this);
            int c = notify.getCountThatNOSeen();
            notify.close();
            mb.setMsgNum(c);

            BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
            if (badgeData.isSupport()) {
                // A count of zero removes the Samsung badge instead of showing 0.
                if (c > 0)
                    badgeData.setBadgeData(c);
                else
                    badgeData.deleteBadgeData();
            }
            BadgeSony.setBadge(this, c);
        }
    }

    public void onPause() {
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }
}
