/*
 * Shows the return-trip train list, which arrives in the launching Intent as eight parallel string
 * arrays plus a serialized InquiryParam, and lets the user pick one return train or page to
 * earlier or later departures. Picking a row writes the chosen train into InquiryParam, checks
 * that it leaves more than 15 minutes after the outbound arrival, and runs the backShopper task,
 * which fetches a captcha and then opens TicketingBookingForm. The earlier and later buttons run a
 * shifted train query and relaunch this same activity with the new arrays, finishing the current
 * one. Every network call goes through onRun on a SimpleTask and returns to onFinished, which
 * switches on the TaskIdInfo id and the result code. The inherited bConn flag is cleared when a
 * row or paging task starts and set again in onFinished or onCancel, so taps do nothing while a
 * task is running.
 */
package com.ecom.thsrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.database.Notify;
import com.android.database.Parameter;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYt;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.info.ResultCodeInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPmenuBarYbb;
import com.android.ui.CMPtrainResultWithArrow;
import com.android.ui.ShowMsgDialog;
import com.android.util.CheckResult;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.util.Util;
import com.android.valueobj.InquiryParam;
import com.android.valueobj.MsgParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.common.TicketClassCode;
import ecom.thsr.valueobject.CaptchaCodeResult;
import ecom.thsr.valueobject.QueryTrainRequest;
import ecom.thsr.valueobject.QueryTrainResult;
import ecom.thsr.valueobject.SyncParameterResult;

import java.util.Calendar;

/**
 * 回程車次列表
*/
public class TrainBackQueryResultForm extends ActivityExYt implements IDialogAction,ITaskListener,GcmInterface{

	/**
	 * onFinished reads each result from the matching field below, so a task must be stored here
	 * before it is run. Each new request replaces the previous task object.
	 */
	private SimpleTask backShopper;
	private SimpleTask earQuery;
	private SimpleTask lastQuery;
	private SimpleTask paramupdate;

	/**
	 * These eight arrays are parallel: index i in every array describes the same train. btntouch
	 * uses the touched row's id as that index.
	 */
	private String[] acmdCode;      	//備註代碼
	private String[] arrivalDateTime;   //到達迄地時間
	private String[] deptDateTime;      //出發日期
	private String[] deptStation;       //出發站別
	private String[] destStation;       //到達站別
	private String[] peakOffpeakType;   //尖離峰
	private String[] roundTrip;			//于回程
	private String[] trainNumber;  		//車次
	private InquiryParam inquiryParam; 	//查詢參數

	private Context context;
	
	/**
	 * Start from the ConfInfo defaults; getQueryMinute replaces them with stored Parameter values
	 * when those are non-empty.
	 */
	private int iPreviousQueryMinute = ConfInfo.iPreviousQueryMinute; //早一班時間
	private int iNextQueryMinute = ConfInfo.iNextQueryMinute;         //晚一班時間
	/**
	 * createTrainList compares this with "0" to choose the peak-type prefix: "Y" for "0", "J" for
	 * any other value.
	 */
	private String carClass = ""; //車廂等級

	private LinearLayout tdbg; //車次列表

	private CMPtrainResultWithArrow trainResult[]; //車次List物件陣列

	/**
	 * Used for every startActivityForResult call here; onActivityResult checks only the result
	 * code, not this value.
	 */
	private static final int iReturn = 1; //開啟下一頁時使用的requestCode
	private TableRow trTrainInfobg; //車次說明

	/**
	 * Indexed by station code minus one, so code "1" maps to STATIONS[0].
	 */
	private String[] STATIONS; //站別陣列

	protected CMPmenuBarYbb mb; //menubar
	/**
	 * createMenuBar fills one entry per name in MenuBarImgs and then reads exactly ten entries, so
	 * the name array must have ten elements to fit this array.
	 */
	private int[] MenuBarImges = new int[10];
	private String[] MenuBarImgs = ImgsInfo.MenuBarImgs;
	private int img1 = 0;
	private int img2 = 0;
	private int img3 = 0;
	private int img4 = 0;
	private int img5 = 0;

	private int img6 = 0;
	private int img7 = 0;
	private int img8 = 0;
	private int img9 = 0;
	private int img10 = 0;

	/**
	 * Set by maintouch on every touch and read by onDone for dialog 49 to choose the page to open.
	 */
	public int btnId = 0; //底bar按下的按鈕id
	/**
	 * 建立頁面
	*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The image set and all train arrays are loaded before super.onCreate runs. The activity
		// needs the inquiryParam extra and all eight arrays to be present and non-empty, because
		// index 0 is read below.
		if(getString(R.string.language).equals("1")){
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;
		}
		Bundle bd = this.getIntent().getExtras();
		//取得購票參數
		inquiryParam=(InquiryParam) getIntent().getSerializableExtra("inquiryParam");
		carClass = inquiryParam.getCarClass();
		//取得車次資料
		acmdCode = bd.getStringArray("acmdCode");
		arrivalDateTime = bd.getStringArray("arrivalDateTime");
		deptDateTime = bd.getStringArray("deptDateTime");
		deptStation = bd.getStringArray("deptStation");
		destStation = bd.getStringArray("destStation");
		peakOffpeakType = bd.getStringArray("peakOffpeakType");
		roundTrip = bd.getStringArray("roundTrip");
		trainNumber = bd.getStringArray("trainNumber");
		super.onCreate(savedInstanceState);

		context = this;
		//底bar按鈕狀態
		setBtnStatus(true,false);
		// The title date comes from the first ten characters of the first train's departure value,
		// with dashes turned into slashes.
		setTitle(" " + deptDateTime[0].substring(0, 10).replace("-", "/") + " " + getString(R.string.cometrip),22,Color.WHITE);
        setLeftBtnText(getString(R.string.requerys), "");
		STATIONS = getResources().getStringArray(R.array.stations); //站別陣列
        // Order matters here: STATIONS must be loaded before createSubTitleInfo indexes it, mb
        // must exist before it is added below, and tdbg must exist before createTrainList adds
        // rows to it.
        getQueryMinute(); //取早一班/晚一班查詢間隔分鐘
        createSubTitleInfo(); //創建車次說明
        createMenuBar();
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 10, 0, 10);
		tdbg.setGravity(Gravity.CENTER);
		tdbg.setOrientation(LinearLayout.VERTICAL);
        createTrainList(); //創建車次List

		sv.addView(tdbg);
		svbg.addView(sv, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
					                      LayoutParams.WRAP_CONTENT));

		linearlayout.addView(trTrainInfobg, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
				                            LayoutParams.WRAP_CONTENT));
		// The scroll area gets the display height minus 210 pixels, which leaves room for the
		// header row and the menu bar added around it.
		linearlayout.addView(svbg, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
			                       iDisplayHeight - 210));
		linearlayout.addView(mb, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
	    						LayoutParams.FILL_PARENT));
   
	}
	/**
	 * 創建車次說明
	*/
	private void createSubTitleInfo() {
		trTrainInfobg = new TableRow(this); //創建車次說明
        TableRow trTrainInfo = new TableRow(this);
        TextView sTrain = new TextView(this); //顯示車次訊息
        TextView sTrainInfo = new TextView(this); //動態說明
        TextView sTrainGo = new TextView(this); //顯示 [台北(起點站別)]
        LinearLayout ivbg = new LinearLayout(this);
        ImageView ivTo = new ImageView(this);
        TextView sTrainTo = new TextView(this); //顯示 [左營(訖點站別)]
        
		trTrainInfobg.setGravity(Gravity.CENTER);
		trTrainInfobg.setBackgroundResource(R.drawable.querytrainheadernoline);
		trTrainInfo.setBackgroundResource(R.drawable.querytrainheader);
	    trTrainInfo.setGravity(Gravity.CENTER_VERTICAL);
	    sTrain.setTextColor(Color.DKGRAY);
	    sTrain.setText(getString(R.string.trainno));
	    sTrainInfo.setTextColor(Color.DKGRAY);
	    sTrainInfo.setText(getString(R.string.discount));
	    sTrainGo.setTextColor(Color.DKGRAY);
	    // Station codes are 1-based strings, so code "3" shows STATIONS[2]. Only the first train's
	    // stations are used for the header. A code that is not numeric or is out of range throws
	    // here.
	    sTrainGo.setText(STATIONS[Integer.parseInt((deptStation[0])) -1]);
	    ivbg.setGravity(Gravity.CENTER);
		ivTo.setImageResource(R.drawable.arrow);
		sTrainTo.setTextColor(Color.DKGRAY);
		sTrainTo.setText(STATIONS[Integer.parseInt((destStation[0])) -1]);
		
		// When the language string is "1", smaller text, tighter padding and the _en header
		// background are used; otherwise the default padding and header are used.
		if(getString(R.string.language).equals("1")){
			sTrain.setTextSize(13);
			sTrainInfo.setTextSize(13);
			sTrainGo.setTextSize(13);
			sTrainTo.setTextSize(13);
			
			sTrain.setPadding(20, 0, 0, 12);
			sTrainInfo.setPadding(10, 0, 5, 12);
			sTrainGo.setPadding(5, 0, 8, 12);
	        ivbg.setPadding(0, 0, 0, 10);
			sTrainTo.setPadding(8, 0, 5, 12);
			
			trTrainInfo.setBackgroundResource(R.drawable.querytrainheader_en);
		}
		else{
			sTrain.setPadding(25, 0, 0, 12);
			sTrainInfo.setPadding(15, 0, 15, 12);
			sTrainGo.setPadding(15, 0, 10, 12);
	        ivbg.setPadding(0, 0, 0, 10);
			sTrainTo.setPadding(10, 0, 5, 12);
			
			trTrainInfo.setBackgroundResource(R.drawable.querytrainheader);
		}
	    
        ivbg.addView(ivTo);
	    trTrainInfo.addView(sTrain    ,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    trTrainInfo.addView(sTrainInfo,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    trTrainInfo.addView(sTrainGo  ,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    // The arrow cell has a fixed width of 36, while the other cells wrap their content.
	    trTrainInfo.addView(ivbg  ,new TableRow.LayoutParams(36, LayoutParams.WRAP_CONTENT));
	    trTrainInfo.addView(sTrainTo  ,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    trTrainInfobg.addView(trTrainInfo, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	/**
	 * 創建底bar
	*/
	private void createMenuBar() {
		mb = new CMPmenuBarYbb(this);
		// getIdentifier resolves each drawable name to a resource id at run time and returns 0
		// when no drawable has that name.
		for(int i = 0 ; i < MenuBarImgs.length ; i++){
			MenuBarImges[i] = getResources().getIdentifier(MenuBarImgs[i], "drawable", getPackageName());
		}
		img1 = MenuBarImges[0];
		img2 = MenuBarImges[1];
		img3 = MenuBarImges[2];
		img4 = MenuBarImges[3];
		img5 = MenuBarImges[4];
		
		img6 = MenuBarImges[5];
		img7 = MenuBarImges[6];
		img8 = MenuBarImges[7];
		img9 = MenuBarImges[8];
		img10 = MenuBarImges[9];
		
		mb.setImg(img1,  img2, img3, img4,
				  img5,  img6, img7, img8,
				  img9, img10);
		// Passes the unread count from ConfInfo.rednum to the bar's badge.
		mb.setIvNum(ConfInfo.rednum,-1,52);
		// Each of the five bottom buttons is one fifth of the display width; the earlier and later
		// buttons are each half the width minus 5.
		mb.setMenuBtnSize(iDisplayWidth/5);
		mb.setDownLeftBtnText(getString(R.string.earlier),18, Color.WHITE);
		mb.setDownRightBtnText(getString(R.string.later),18,Color.WHITE);
		mb.setBtnLayoutpam(iDisplayWidth/2 - 5);
		mb.setBtnOnClickListener(ear, last);
		// Button 2 is highlighted as this page's section; onCancel restores this same highlight
		// after dialog 49 is dismissed.
		mb.setImgDown(2);
		// All five bottom buttons share maintouch, which tells them apart only by view id.
		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);
	}
	/**
	 * 查詢早一班車次
	*/
	private OnClickListener ear = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// bConn is cleared right after the task starts, so further taps are ignored until
			// onFinished or onCancel sets it back.
			if(bConn){
				earQuery = new SimpleTask();
				earQuery.setTaskRunner(TrainBackQueryResultForm.this);
				earQuery.runTask(TrainBackQueryResultForm.this, TaskIdInfo.earQuery, 
						getString(R.string.connecting), 
						inquiryParam);
				bConn = false;
			}
		}
	};
	/**
	 * 查詢晚一班車次
	*/
	private OnClickListener last = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(bConn){
				lastQuery = new SimpleTask();
				lastQuery.setTaskRunner(TrainBackQueryResultForm.this);
				lastQuery.runTask(TrainBackQueryResultForm.this, TaskIdInfo.lastQuery, 
						getString(R.string.connecting), 
						inquiryParam);
				bConn = false;
			}
		}
	};
	/**
	 * 跳去不同的頁面
	*/
	private OnTouchListener maintouch=new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN highlights the touched button, and ACTION_UP asks for exit confirmation
			// with dialog id 49. Returning true consumes the whole gesture, so no click handling
			// on these buttons runs.
			btnId = v.getId();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mb.setImgDown(btnId);
				break;
			case MotionEvent.ACTION_UP:
				showExitComfirm(49);
				break;
			}
			return true;
		}
	};
	/**
	 * 離開程式確認訊息
	 * @param id:dialog訊息類別
	*/
	private void showExitComfirm(int id) {
		// The id given here is the one onDone and onCancel switch on: 49 navigates by btnId or
		// restores the highlight.
		new ShowMsgDialog(this, this,  id, null, null, iDisplayWidth , 0, getString(R.string.exitconfirmtitle),
		getString(R.string.exitconfirm),getString(R.string.cancel), getString(R.string.ok));
	}
    /**
	 * 取早一班/晚一班查詢間隔分鐘
	*/
	private void getQueryMinute() {
		Parameter tbparameter = new Parameter(this);
		// If load fails, or a stored value is empty, the ConfInfo default stays in place. A stored
		// value that is not numeric makes parseInt throw.
		if (tbparameter.load()) {
			if(!tbparameter.PreviousQueryMinute.equals("")){
				iPreviousQueryMinute = Integer.parseInt(tbparameter.PreviousQueryMinute);
			}
			if(!tbparameter.NextQueryMinute.equals("")){
				iNextQueryMinute = Integer.parseInt(tbparameter.NextQueryMinute);
			}
		}
	}
	/**
	 * 創建車次List
	*/
	private void createTrainList() {
		// One row is built per train. An icon is set only when the peak type starts with the class
		// prefix and has a second character: X, V, H, T or N picks a bird icon (an _e variant for
		// language "1" where one exists), and any other letter shows a dash. For example, "YX"
		// under class "0" gets icon_bird_65, while "J" alone, or any type starting with "J" under
		// class "0", gets no icon.
		trainResult = new CMPtrainResultWithArrow[trainNumber.length];
		String peakOff;
		if(carClass.equals("0")){//標準
			peakOff = "Y";
    	}
    	else{//商務
    		peakOff = "J";
    	}
		for(int i=0; i < trainNumber.length; i++){
			trainResult[i] = new CMPtrainResultWithArrow(TrainBackQueryResultForm.this);
			trainResult[i].setId(i);
			trainResult[i].setCenterLayoutParams(188);
			// Characters 11 to 15 of each date-time string are the HH:mm part after the
			// ten-character date and one separator.
			trainResult[i].setInfo(trainNumber[i], deptDateTime[i].substring(11,16), arrivalDateTime[i].substring(11,16));

			if(peakOffpeakType[i].startsWith(peakOff)){
				if(peakOffpeakType[i].length() > 1){
					if(peakOffpeakType[i].substring(1, 2).equals("X")){
						if(getString(R.string.language).equals("1")){
							trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_65_e);
						}
						else{
							trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_65);
						}
					}
					else if(peakOffpeakType[i].substring(1, 2).equals("V")){
						trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_7);
					}
					else if(peakOffpeakType[i].substring(1, 2).equals("H")){
						if(getString(R.string.language).equals("1")){
							trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_8_e);
						}
						else{
							trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_8);
						}
					}
					else if(peakOffpeakType[i].substring(1, 2).equals("T")){
						if(getString(R.string.language).equals("1")){
							trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_9_e);
						}
						else{
							trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_9);
						}
					}
					else if(peakOffpeakType[i].substring(1, 2).equals("N")){
						if(getString(R.string.language).equals("1")){
							trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_0_e);
						}
						else{
							trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_0);
						}
					}
					else{
						trainResult[i].setIvPeakOffpeakType(R.drawable.dash);
					}
				}
			}
			// The touch listener is placed on each row's mainlayout; btntouch casts the touched
			// view to LinearLayout and reads its id.
			trainResult[i].mainlayout.setOnTouchListener(btntouch);
			tdbg.addView(trainResult[i], new ViewGroup.LayoutParams(320, LayoutParams.WRAP_CONTENT));
		}
	}
    /**
	 * 檢查回程出發時間是否晚於去程到達時間加15分鐘
	 * @param godate:去程日期
	 * @param gotime:去程時間
	 * @param comedate:回程日期
	 * @param cometime:回程時間
	 * @return 回程時間是否可接受
	*/
    protected boolean checkTrainTime(String godate,String gotime,
    		String comedate,String cometime) {
    	// Adds 15 minutes to the outbound arrival time and returns true only when the return
    	// departure is strictly later. For example, an arrival at 10:00 makes 10:15 fail and 10:16
    	// pass. If either value fails to parse, the result is false, because Calendar.before
    	// returns false for a null argument.
    	Calendar goDateTime = FieldRegular.StrToCalendar(godate, gotime);
    	Calendar comeDateTime = FieldRegular.StrToCalendar(comedate, cometime);
    	if(goDateTime != null) goDateTime.add(Calendar.MINUTE, 15);
        if(goDateTime != null && goDateTime.before(comeDateTime)) {
        	return true;
        }
		return false;
	}
	/**
	 * 課別:性質是非同步執行（即表示會開啟新執行緒
	*/
	@Override
	public Object onRun(int id, Object param) {
		// Runs on the task's worker thread. The version fields are filled first because they are
		// passed to the client constructor.
		InquiryParam InqParam = (InquiryParam) param;
		checkConfInfo();
		ThsrServiceClient tclient = new ThsrServiceClient(InqParam.IMEI, ConfInfo.deviceType, 
				ConfInfo.appVersion, ConfInfo.paramVersion);

		if(id == TaskIdInfo.backShopper){
			// The backShopper task only fetches a captcha; the passenger setup happens afterwards
			// in onFinished.
			CaptchaCodeResult captchaCodeResult = tclient.captchaCode();
			return captchaCodeResult;
		}
		else if(id == TaskIdInfo.paramupdate){
			return tclient.syncParameter();
		}
		else{
			// From and to are swapped against the outbound inquiry, because the return trip runs
			// from the outbound arrival station back to the outbound departure station.
			QueryTrainRequest querytrainreq = new QueryTrainRequest();
			querytrainreq.trainFrom = InqParam.getArrivalStation();
			querytrainreq.trainTo = InqParam.getDeptStation();
			querytrainreq.trainDate = InqParam.getBackDeptDate();
			// Only the earlier and later ids set a departure time; any other id reaching this
			// branch sends the request without one.
			if(id == TaskIdInfo.earQuery){
				String EarTime = getEarHour();
				querytrainreq.deptDateTime = EarTime;
			}
			else if(id == TaskIdInfo.lastQuery){
				String LastTime = getLastHour();
				querytrainreq.deptDateTime = LastTime;
			}
			// The passenger counts come from profiles 0, 1, 3 and 7; a non-numeric count makes
			// parseInt throw on the worker thread.
			querytrainreq.apNum = Integer.parseInt(InqParam.getProfile0());
			querytrainreq.cpNum = Integer.parseInt(InqParam.getProfile1());
			querytrainreq.spNum = Integer.parseInt(InqParam.getProfile3());
			querytrainreq.dpNum = Integer.parseInt(InqParam.getProfile7());
			querytrainreq.carriageCategory = InqParam.getCarClass();
			querytrainreq.onlyShowDiscount = InqParam.getSeachArea();
			QueryTrainResult querytrainresult = tclient.queryTrain(querytrainreq);
			return querytrainresult;
		}
	}
	/**
	 * 取APP版本及參數版本
	*/
	private void checkConfInfo() {
		// appVersion is filled only when empty, and paramVersion only when it is empty or "0.0",
		// so values already cached in ConfInfo are reused.
		if(ConfInfo.appVersion.equals("")){
			setAppVersion();
		}
		
		if(ConfInfo.paramVersion.equals("") ||
		ConfInfo.paramVersion.equals("0.0")){
			setParamVersion();
		}
	}
	/**
	 * 取APP版本
	*/
	private void setAppVersion() {
		PackageManager manager = this.getPackageManager(); // 取得PackageManager的物件
		PackageInfo info;
		try {
			// If the package lookup fails, appVersion stays as it was and the stack trace is
			// printed.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			ConfInfo.appVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 取參數版本
	*/
	private void setParamVersion() {
		Parameter tbparameter = new Parameter(this);
		if(tbparameter.load()){
			// An empty stored version leaves ConfInfo.paramVersion unchanged.
			if(!tbparameter.ParameterVersion.equals("")){
				ConfInfo.paramVersion = tbparameter.ParameterVersion;
			}
		}
	}
	/**
	 * 取最早的時間(包含最早時間)
	*/
	private String getEarHour() {
		// Takes the first listed departure and moves it back by iPreviousQueryMinute. With a
		// 30-minute interval, 08:10 becomes 07:40 and 00:10 becomes 23:40; only the hour and
		// minute are returned, so the day change is dropped. If parsing fails, the unshifted time
		// is returned.
		String time = deptDateTime[0].substring(11, 16);
		Calendar EarCalendar = FieldRegular.StrToCalendar(deptDateTime[0].substring(0, 10).replace("-", ""), time.replace(":", ""));
		if(EarCalendar != null ){
			EarCalendar.add(EarCalendar.MINUTE, -iPreviousQueryMinute);
			String Hour = EarCalendar.get(EarCalendar.HOUR_OF_DAY) + "";
			String Minute = EarCalendar.get(EarCalendar.MINUTE) + "";
			time = Util.Fullfill(Hour,Hour.length(), 2) + ":" + Util.Fullfill(Minute,Minute.length(), 2);
		}
		return time;
	}
	/**
	 * 取最晚的時間(包含最晚時間)
	*/
	private String getLastHour() {
		// Uses the last train's time on the first train's date and adds iNextQueryMinute, so with
		// 30 minutes 23:50 becomes 00:20. The request in onRun still uses the back departure date
		// from InquiryParam.
		String time = deptDateTime[deptDateTime.length-1].substring(11, 16);
		Calendar LastCalendar = FieldRegular.StrToCalendar(deptDateTime[0].substring(0, 10).replace("-", ""), time.replace(":", ""));
		if(LastCalendar != null ){
			LastCalendar.add(LastCalendar.MINUTE,iNextQueryMinute);
			String Hour = LastCalendar.get(LastCalendar.HOUR_OF_DAY) + "";
			String Minute = LastCalendar.get(LastCalendar.MINUTE) + "";
			time = Util.Fullfill(Hour,Hour.length(), 2) + ":" + Util.Fullfill(Minute,Minute.length(), 2);
		}
		return time;
	}
	//非同步執行完後執行OnFinished
	@Override
	public void onFinished(int id, Object param) {
		// bConn is set back first, so every outcome below re-enables taps.
		bConn = true;
		// The task parameter is cast back to InquiryParam and is forwarded only when a parameter
		// sync is needed.
		InquiryParam InqParam = (InquiryParam) param;
		if(id == TaskIdInfo.backShopper){
			CaptchaCodeResult captchaCodeResult = (CaptchaCodeResult) backShopper.getResult();   
			// Result code handling: "100" or "011" with a passing checkResult continues the
			// booking ("011" first shows the suggested-update dialog), "010" starts a parameter
			// sync, "012" shows dialog 50, "110" shows the no-trains message, and any other code
			// is turned into a message by ResultCodeInfo.
			if(!CheckResult.checkCode(captchaCodeResult)){
				showMsg("",getString(R.string.backnotrains));
			}
			else {
				if(captchaCodeResult.resultCode.equals("100")
				|| captchaCodeResult.resultCode.equals("011")){
					
					if(CheckResult.checkResult(captchaCodeResult)){
						//建議更新程式
						if(captchaCodeResult.resultCode.equals("011")){
							// showMustUpdateDialog can block this thread until dialog 51 is
							// answered, so booking continues only after that.
							showMustUpdateDialog();
						}
						//初始化乘車人
						int pro0 = Integer.parseInt(inquiryParam.getProfile0());
						int pro1 = Integer.parseInt(inquiryParam.getProfile1());
						int pro3 = Integer.parseInt(inquiryParam.getProfile3());
						int pro7 = Integer.parseInt(inquiryParam.getProfile7());
						int ipro0 = 0;
						int ipro1 = 0;
						int ipro3 = 0;
						int ipro7 = 0;
						// Builds one entry per passenger in profile order. For example, counts 2,
						// 1, 0 and 1 give passCount 4 with profiles ADULT_OUTBOUND,
						// ADULT_OUTBOUND, CHILD and DISABLED, pass indexes "1" to "4", and prices
						// all 0.
						int passCount = pro0 + pro1 + pro3 + pro7;
						inquiryParam.setTotalTicCount(passCount);
						String [] passindex = new String[passCount];
						String [] profile = new String[passCount];
						double [] ticketprice = new double[passCount];
						for(int i = 0 ; i < passCount ; i++){
							passindex[i] = (i + 1) + "";
							ticketprice[i] = 0;
							if(ipro0 != pro0){
								profile[i] = TicketClassCode.ADULT_OUTBOUND;
								ipro0++;
							}
							else if(ipro1 != pro1){
								profile[i] = TicketClassCode.CHILD;
								ipro1++;
							}
							else if(ipro3 != pro3){
								profile[i] = TicketClassCode.SENIOR;
								ipro3++;
							}
							else if(ipro7 != pro7){
								profile[i] = TicketClassCode.DISABLED;
								ipro7++;
							}
						}
						inquiryParam.setPassIndex(passindex);
						inquiryParam.setProfile(profile);
						inquiryParam.setTicketPrice(ticketprice);
						inquiryParam.setCaptchaHash(captchaCodeResult.captchaHash);
						inquiryParam.setCaptchaImage(captchaCodeResult.captchaImage);
						Intent intent = new Intent();
						intent.setClass(TrainBackQueryResultForm.this, TicketingBookingForm.class);
						intent.putExtra("inquiryParam", inquiryParam);
						// The booking page is opened for a result and this list is finished at
						// once.
						startActivityForResult(intent, iReturn);
						finish();
						//乘車人明細
						inquiryParam.setPassIndex(passindex);
						inquiryParam.setProfile(profile);
						inquiryParam.setTicketPrice(ticketprice);
						inquiryParam.setCaptchaHash(captchaCodeResult.captchaHash);
						inquiryParam.setCaptchaImage(captchaCodeResult.captchaImage);
					}
					else{
						showMsg("",getString(R.string.backnotrains));
					}
				}
				else if(captchaCodeResult.resultCode.equals("010") ){
					gtParamupdate(InqParam);
		        }
				else if(captchaCodeResult.resultCode.equals("012") ){
					showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
		        }
				else if(captchaCodeResult.resultCode.equals("110") ){
		        	showMsg("",getString(R.string.backnotrains));
		        }
				else{
					MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,captchaCodeResult.resultCode);
					showMsg(msginfo.Title,msginfo.Msg);
				}
			}
		}
		//ParamUpdate
		else if(id == TaskIdInfo.paramupdate){
			// checkResult failing, or a code other than "100" or "102", shows the update-failed
			// message. "100" reports success only if UpDateSyncParameter stores the result, and
			// "102" shows the busy message.
			SyncParameterResult syncParametergenResult = (SyncParameterResult)paramupdate.getResult();   
			if(!CheckResult.checkResult(syncParametergenResult)){
				showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
			}
			else {					
				if(syncParametergenResult.resultCode.equals("100") ){
					if(UpDateSyncParameter.upDateSyncParameter(this, syncParametergenResult)){
						showMsg(getString(R.string.paramupdatesucctitle), getString(R.string.paramupdatesucc));
					}
					else{
						showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
					}
				}
				else if(syncParametergenResult.resultCode.equals("102") ){
					showMsg(getString(R.string.pnrstatustitle020),getString(R.string.systembusy));
				}
				else{
					showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
				}
			}
		}
		//EarQuery and LastQuery
		else{
			// The paging result is taken from whichever task matches the id. The result-code
			// handling mirrors the captcha branch above.
			QueryTrainResult querytrainresult = null;
			if(id == TaskIdInfo.earQuery){
				querytrainresult = (QueryTrainResult) earQuery.getResult();
			}
			else if(id == TaskIdInfo.lastQuery){
				querytrainresult = (QueryTrainResult) lastQuery.getResult();
			}
			if(!CheckResult.checkCode(querytrainresult)){
				showMsg("", getString(R.string.backnotrains));
			}
			else {
				if(querytrainresult.resultCode.equals("100")
				|| querytrainresult.resultCode.equals("011") ){
					//check有沒有車次
					if(CheckResult.checkResult(querytrainresult)){
						//建議更新程式
						if(querytrainresult.resultCode.equals("011")){
							showMustUpdateDialog();
						}
						//車次
						String [] acmdCode = new String[querytrainresult.trains.length];//備註代碼
						String [] arrivalDateTime = new String[querytrainresult.trains.length];//到達迄地時間
						String [] deptDateTime = new String[querytrainresult.trains.length];//出發日期
						String [] deptStation = new String[querytrainresult.trains.length];//出發站別
						String [] destStation = new String[querytrainresult.trains.length];//到達站別
						String [] peakOffpeakType = new String[querytrainresult.trains.length];//尖離峰
						String [] roundTrip = new String[querytrainresult.trains.length];//于回程
						String [] trainNumber = new String[querytrainresult.trains.length];//車次
						for (int i = 0 ; i < querytrainresult.trains.length; i++){
							acmdCode[i] = querytrainresult.trains[i].acmdCode;
							arrivalDateTime[i] = querytrainresult.trains[i].arrivalDateTime;
							deptDateTime[i] = querytrainresult.trains[i].deptDateTime;
							deptStation[i] = querytrainresult.trains[i].deptStation;
							destStation[i] = querytrainresult.trains[i].destStation;
							peakOffpeakType[i] = querytrainresult.trains[i].peakOffpeakType;
							roundTrip[i] = querytrainresult.trains[i].roundTrip;
							trainNumber[i] = querytrainresult.trains[i].trainNumber;
						}
						//車次明細
						Intent intent = new Intent();
						intent.setClass(this, TrainBackQueryResultForm.class);
						Bundle bd = new Bundle();
			            bd.putStringArray("acmdCode", acmdCode);
			            bd.putStringArray("arrivalDateTime", arrivalDateTime);
			            bd.putStringArray("deptDateTime", deptDateTime);
			            bd.putStringArray("deptStation", deptStation);
			            bd.putStringArray("destStation", destStation);
			            bd.putStringArray("peakOffpeakType", peakOffpeakType);
			            bd.putStringArray("roundTrip", roundTrip);
			            bd.putStringArray("trainNumber", trainNumber);
			            intent.putExtras(bd);
		    			intent.putExtra("inquiryParam", inquiryParam);
						startActivityForResult(intent, iReturn);
						finish();
					}
					else{
						showMsg("", getString(R.string.backnotrains));
					}
				}
				else if(querytrainresult.resultCode.equals("010") ){
		        	gtParamupdate(InqParam);
		        }
				else if(querytrainresult.resultCode.equals("012") ){
					showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
		        }
				else if(querytrainresult.resultCode.equals("110") ){
		        	showMsg("", getString(R.string.backnotrains));
		        }
				else{
					MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,querytrainresult.resultCode);
					showMsg(msginfo.Title,msginfo.Msg);
				}
			}
		}
	}
	/**
	 * 參數更新
	*/
	private void gtParamupdate(InquiryParam param) {
		// This task is not gated by bConn; onFinished resets the flag when it completes.
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing) ,param);
	}
	/**
	 * 按下車次時的按鈕動畫及選擇回程車次
	*/
    private OnTouchListener btntouch=new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:        //按下的狀態
            	((LinearLayout) v).setBackgroundResource(R.layout.iphonegraybg);
                break;
            case MotionEvent.ACTION_UP:          //離開的狀態
            	((LinearLayout) v).setBackgroundResource(R.layout.iphonewhitebg);
            	int uiId = ((LinearLayout) v).getId();
    	    	if(bConn){
    	    		// The chosen train is written into inquiryParam before the time check, so a
    	    		// rejected choice stays recorded until another row is picked.
    	    		inquiryParam.setBackAcmdCode(acmdCode[uiId]);
    	    		inquiryParam.setBackTrainNo(trainNumber[uiId]);
    	    		inquiryParam.setBackTrainDepTime(deptDateTime[uiId].substring(11,16));
    	    		inquiryParam.setBackTrainArrTime(arrivalDateTime[uiId].substring(11,16));
    	    		inquiryParam.setBackPeakoffPeaktype(peakOffpeakType[uiId]); 
    	    		if(checkTrainTime(inquiryParam.getGoDeptDate().replace("-", ""),
    						inquiryParam.getGoTrainArrTime().replace(":", ""), 
    						inquiryParam.getBackDeptDate().replace("-", ""), 
    						inquiryParam.getBackTrainDepTime().replace(":", ""))){
    			    	backShopper = new SimpleTask();
    					backShopper.setTaskRunner(TrainBackQueryResultForm.this);
    			        backShopper.runTask(
    			        		TrainBackQueryResultForm.this, TaskIdInfo.backShopper, 
    							getString(R.string.connecting), 
    							inquiryParam);
    		    	} 
    		    	else{
    		    		showMsg("", getString(R.string.timeerr));
    		    	}
    	    		// bConn is cleared on both branches; after the time-error message, onCancel is
    	    		// what sets it back.
    	    		bConn = false;
    	    	}
                break;
            case MotionEvent.ACTION_CANCEL:    //取消的狀態
            	((LinearLayout) v).setBackgroundResource(R.layout.iphonewhitebg);
                break;
            }
            return true;
        }
	};
	/**
	 * 顯示訊息
	 * @param title:動態訊息顯示的標題
	 * @param msg:動態訊息顯示的內文
	*/
	private void showMsg(String title, String msg) {
		new ShowMsgDialog(this, this, 0, null, null, iDisplayWidth , 0, 
		title, msg, getString(R.string.ok), "");
	}
	/**
	 * 顯示只有右邊確定按鈕的動作訊息
	 * @param id:dialog訊息類別
	 * @param title:動態訊息顯示的標題
	 * @param msg:動態訊息顯示的內文
	*/
	private void showDoMsg(int id, String title, String msg) {
		new ShowMsgDialog(this, this, id, null, null, iDisplayWidth , 0, 
		title, msg, "", getString(R.string.ok));
	}
	/**
	 * 顯示建議更新訊息,並等待使用者回應
	*/
	private void showMustUpdateDialog() {
		// Shows the suggestion at most once while ConfInfo.bMustUpDateApp stays false. The dialog
		// runs on a new thread with its own Looper, and the calling thread waits on Lock until
		// onDone for id 51 notifies it and quits that Looper.
		if(!ConfInfo.bMustUpDateApp){
			new Thread(){
				public void run(){
					Looper.prepare();
					updateLooper = Looper.myLooper();
					showDoMsg(51,getString(R.string.plsupdatetitle),getString(R.string.plsupdatepropose));
					Looper.loop();
				}
			}.start();
			try {
				synchronized(Lock){Lock.wait();}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 線程同步
	*/
	private Object Lock = new Object();
	/**
	 * volatile because the Looper is written on the dialog thread and read and cleared in onDone.
	 */
	private volatile Looper updateLooper; //建議更新訊息執行緒的Looper
	@Override
	public void onRun(String etcode) {
	}
	/**
	 * 下一頁完成時一併關閉此頁
	*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// When the next page finishes with RESULT_OK, this page passes the same result up and
		// closes too.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	/**
	 * 按下dialog按鈕後依dialog類別執行不同的動作
	*/
	@Override
    public void onDone(int id,Object param1, Object param2) {
    	// Dialog 50 opens the store page through a VIEW intent; if that throws, it retries with
    	// the web form of the same page.
    	if(id == 50){
    		try{  
    	        Intent intent = new Intent("android.intent.action.VIEW");
    	        intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));  
    	        startActivity(intent);
    		}  
    		catch (Exception e) {  
    	        Intent intent = new Intent("android.intent.action.VIEW");
    	        intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));  
    	        startActivity(intent);
    	    }
    	}
    	else if(id == 51){
    		// Setting the flag keeps showMustUpdateDialog from showing again. The notify releases
    		// the waiting thread, and quitting the Looper ends the dialog thread.
    		ConfInfo.bMustUpDateApp = true;
    		synchronized(Lock){Lock.notify();}
    		if(updateLooper != null){
    			updateLooper.quit();
    			updateLooper = null;
    		}
    	}
		else if(id == 49){
			Intent intent = new Intent();
			// Buttons 1 to 4 open fixed pages, and the two list pages get a 0 flag in their
			// extras; any other id opens OtherForm.
			if(btnId == 1){
				intent.setClass(this, WelcomeForm.class);
			}
			else if(btnId == 2){
				intent.setClass(this, TrainInquiryForm.class);
			}
			else if(btnId == 3){
				intent.setClass(this, UnPaidGetListForm.class);
				Bundle bd = new Bundle();
	            bd.putInt("iUnPaidGet", 0);
	            intent.putExtras(bd);
			}
			else if(btnId == 4){
				intent.setClass(this, PNRUpDateRefundListForm.class);
				Bundle bd = new Bundle();
	            bd.putInt("iUpDateRefund", 0);
	            intent.putExtras(bd);
			}
			else{
				intent.setClass(this, OtherForm.class);
			}
			startActivity(intent);
		}
    	else{
    		finish();
    	}
	}
	/**
	 * 不同意事件
	 * @param id:dialog訊息類別
	*/
	@Override
    public void onCancel(int id) {
		// Any dismissed dialog re-enables taps; for dialog 49, the bar highlight goes back to
		// button 2.
		bConn = true;
    	if(id == 49){
    		mb.setImgDown(2);
    	}
	}
	/**
	 * 取得未讀的推播訊息數量並顯示在底bar
	*/
	private void setMsgNum() {
		// The Notify helper is closed right after the count is read, and the count is then shown
		// on the bar.
		Notify notify = new Notify(this);
	    int count = notify.getCountThatNOSeen();
	    notify.close();
	    mb.setMsgNum(count);
	}
	/**
	 * 收到推播廣播時更新未讀推播訊息數量
	*/
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {  
        public void onReceive(Context context, Intent intent) {
        	setMsgNum();
        }  
    };
	/**
	 * 頁面繼續時執行
	*/
	@Override
	public void onResume() {
		super.onResume();
		setMsgNum();
		// Registered here and unregistered in onPause, so the receiver is active only while the
		// page is in the foreground.
		registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
		SharedPreferences shpref =getSharedPreferences(
				getString(R.string.config_sp_id), 0);
		// An empty stored AUTHORIZE_CODE starts GCM registration, with this activity passed as the
		// callback.
		String auth = shpref.getString("AUTHORIZE_CODE", "");
		if(auth.equals("")){
			GcmService gcm = new GcmService(context,getString(R.string.config_sp_id), TrainBackQueryResultForm.this);
			gcm.getGCMRegId();	
		}
		// When GcmService.isCloseApp is set, the app returns to ThsrLoadForm with
		// FLAG_ACTIVITY_CLEAR_TOP and this page finishes.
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
	 * 顯示最新推播訊息
	*/
	@Override
	public void onNotify(int count) {
		// For a positive count, shows notice dialog 75, reads the unread count again, and updates
		// the menu bar and launcher badges. The Samsung badge is set only when supported and is
		// deleted when the count is 0, while the Sony badge is always set.
		if(count > 0 ){
			new ShowMsgDialog(context, TrainBackQueryResultForm.this, 75, null, null, iDisplayWidth , 0, 
					"", getString(R.string.gcmnotify), getString(R.string.ok), "");
			Notify notify = new Notify(this);
			int c = notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(c);
			BadgeSamsung badgeData = new BadgeSamsung(this,"com.ecom.thsrc");
			if(badgeData.isSupport()){
				if (c > 0) {
					badgeData.setBadgeData(c);
				}
				else {
					badgeData.deleteBadgeData();
				}
			}
			BadgeSony.setBadge(this, c);
		}
	}
	/**
	 * 頁面被中斷時執行
	*/
	@Override
	public void onPause() {
		// Unregistered before super.onPause to pair with the registration in onResume.
		unregisterReceiver(broadcastReceiver);
		super.onPause();
	}
}
