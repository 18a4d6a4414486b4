/*
 * Shows a scrollable list of trains passed in through the launching intent, lets the user pick
 * one, and writes the pick into the InquiryParam as the go or the back leg before returning it
 * with RESULT_OK. The earlier and later buttons run a SimpleTask whose onRun builds a
 * QueryTrainRequest shifted from the first or last listed departure. onFinished turns a good
 * result into parallel string arrays and starts another instance of this same activity for result,
 * and onActivityResult hands a RESULT_OK answer back and finishes, so a pick travels up through
 * every stacked instance. Other result codes lead to messages, a parameter sync task or an update
 * prompt. The inherited bConn flag gates taps, so a new task or pick starts only while it is true;
 * onFinished and onCancel set it back.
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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
import ecom.thsr.valueobject.QueryTrainRequest;
import ecom.thsr.valueobject.QueryTrainResult;
import ecom.thsr.valueobject.SyncParameterResult;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrainChangeQueryResultForm extends ActivityExYt implements IDialogAction, ITaskListener, GcmInterface {
	/**
	 * Monitor shared by showMustUpdateDialog, which waits on it, and onDone with id 51, which
	 * notifies it.
	 */
	private Object		Lock					= new Object();	
	/**
	 * Written by the thread that showMustUpdateDialog starts and read in onDone, which is why it
	 * is volatile.
	 */
	private volatile Looper updateLooper;
	/**
	 * Taken from the extras; 12 selects the go fields and stations, and any other value selects
	 * the back fields with the two stations swapped.
	 */
	private int 		changeId 				= 0;
	private LinearLayout tdbg;
	/**
	 * Minutes subtracted from the first departure by getEarHour and added to the last one by
	 * getLastHour; the ConfInfo defaults are overridden by getQueryMinute when stored values
	 * exist.
	 */
	private int 		iPreviousQueryMinute 	= ConfInfo.iPreviousQueryMinute;
	private int 		iNextQueryMinute 		= ConfInfo.iNextQueryMinute;
	private String[] 	STATIONS;
	private String 		carClass 				= "";
	/**
	 * These arrays run in parallel: index i in each one describes the train shown in list row i,
	 * whose view id is also i.
	 */
	private String[] 	acmdCode;
	private String[] 	arrivalDateTime;
	private String[] 	deptDateTime;
	private String[] 	deptStation;
	private String[] 	destStation;
	private String[] 	peakOffpeakType;
	private String[] 	roundTrip;
	private String[]	trainNumber;
	private CMPtrainResultWithArrow[] trainResult;
	protected CMPmenuBarYbb mb;
	private TableRow 	trTrainInfobg;
	
	private InquiryParam 	inquiryParam;
	private Context 		context;
	/**
	 * Each task is kept in a field because onFinished reads its result back with getResult using
	 * the matching id.
	 */
	private SimpleTask 		lastQuery;
	private SimpleTask 		earQuery;
	private SimpleTask 		paramupdate;
	/**
	 * Request code used when this activity starts another instance of itself from onFinished.
	 */
	private static final int iDetail = 2;
	/**
	 * Holds ten resource ids, so MenuBarImgs may have at most ten names; entries it does not fill
	 * stay 0.
	 */
	private int[] 	MenuBarImges = new int[10];
	private String[]MenuBarImgs = ImgsInfo.MenuBarImgs;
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
	 * Set on each touch of a menu button and read later by onDone with id 49 to choose where to
	 * go.
	 */
	public int 	btnId 					= 0;
	//-----------Button Click Event----------
	private View.OnTouchListener maintouch = new View.OnTouchListener() {
		// The ACTION_DOWN event only calls mb.setImgDown; the ACTION_UP event opens the confirm
		// dialog, so leaving the screen waits for onDone with id 49. Returning true consumes every
		// event.
		public boolean onTouch(View v, MotionEvent event) {
			btnId = v.getId();
			switch(event.getAction()){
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
	 * The dialog reports its buttons through onDone and onCancel with this dialogid.
	 */
	private void showExitComfirm(int dialogid){
		new ShowMsgDialog(this,this,dialogid,null,null,iDisplayWidth,0,getString(R.string.exitconfirmtitle),getString(R.string.exitconfirm),getString(R.string.cancel),getString(R.string.ok));
	}
	/**
	 * The extras are read before super.onCreate, and the layout built here indexes element 0 of
	 * deptDateTime, deptStation and destStation, so these arrays must be non-empty.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// A language string of "1" selects the other menu image set; the same test picks text
		// sizes, paddings and icons further down.
		if(getString(R.string.language).equals("1")) {
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;
		}
		Bundle bd = getIntent().getExtras();
		inquiryParam = (InquiryParam)getIntent().getSerializableExtra("inquiryParam");
		
		carClass = inquiryParam.getCarClass();
		changeId= bd.getInt("changeId");
		acmdCode = bd.getStringArray("acmdCode");
		arrivalDateTime = bd.getStringArray("arrivalDateTime");
		deptDateTime = bd.getStringArray("deptDateTime");
		deptStation = bd.getStringArray("deptStation");
		destStation = bd.getStringArray("destStation");
		peakOffpeakType = bd.getStringArray("peakOffpeakType");
		roundTrip = bd.getStringArray("roundTrip");
		trainNumber = bd.getStringArray("trainNumber");
		
		// The superclass is created only after the extras are in place; context is kept for use by
		// onResume and onNotify.
		super.onCreate(savedInstanceState);
		context = this;
		
		setBtnStatus(false,false);
		// Takes the first 16 characters of the first departure and turns each "-" into "/", so the
		// title holds the date and the hour:minute.
		setTitle("　"+deptDateTime[0].substring(0,16).replace("-", "/"),22,Color.WHITE);
		
		// STATIONS must be loaded before createSubTitleInfo, which looks station names up in it.
		STATIONS = getResources().getStringArray(R.array.stations);
		
		getQueryMinute();
		createSubTitleInfo();
		createMenuBar();
		
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		
		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 10, 0, 10);
		tdbg.setGravity(Gravity.CENTER);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		
	    // Fills tdbg with one row per train before tdbg is placed into the scroll view.
	    createTrainList();
	    
	    sv.addView(tdbg);
	    svbg.addView(sv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	    
	    linearlayout.addView(trTrainInfobg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	    // The scroll area takes the screen height less 210 pixels, which leaves room for the
	    // header row above it and the menu bar below it.
	    linearlayout.addView(svbg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,iDisplayHeight-210));
	    linearlayout.addView(mb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	}
	/**
	 * Builds the header row: train number and discount labels, then the departure station, an
	 * arrow and the destination station, all read from the first train.
	 */
	private void createSubTitleInfo(){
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
		sTrain.setText(getString(R.string.trainno));
		sTrainInfo.setTextColor(Color.DKGRAY);
		sTrainInfo.setText(getString(R.string.discount));
		sTrainGo.setTextColor(Color.DKGRAY);
		// Station codes start at 1, so code "1" maps to STATIONS[0]; a code that is not a number,
		// or that is out of range, throws.
		sTrainGo.setText(STATIONS[Integer.parseInt(deptStation[0])-1]);
		ivbg.setGravity(Gravity.CENTER);
		ivTo.setImageResource(R.drawable.arrow);
		sTrainTo.setTextColor(Color.DKGRAY);
		sTrainTo.setText(STATIONS[Integer.parseInt(destStation[0])-1]);
	    if(getString(R.string.language).equals("1")) {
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
	    } else {
	    	sTrain.setPadding(25, 0, 0, 12);
	    	sTrainInfo.setPadding(15, 0, 15, 12);
	    	sTrainGo.setPadding(15, 0, 10, 12);
	    	ivbg.setPadding(0, 0, 0, 10);
	    	sTrainTo.setPadding(10, 0, 5, 12);
			
			trTrainInfo.setBackgroundResource(R.drawable.querytrainheader);
	    }
		ivbg.addView(ivTo);
		trTrainInfo.addView(sTrain, new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		trTrainInfo.addView(sTrainInfo, new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		trTrainInfo.addView(sTrainGo, new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		trTrainInfo.addView(ivbg, new TableRow.LayoutParams(36,ViewGroup.LayoutParams.WRAP_CONTENT));
		trTrainInfo.addView(sTrainTo, new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		trTrainInfobg.addView(trTrainInfo, new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	/**
	 * Resolves each drawable name to a resource id, hands ten ids to mb, and attaches the earlier
	 * and later listeners and maintouch to the five buttons.
	 */
	private void createMenuBar(){
		mb = new CMPmenuBarYbb(this);
		
		// getIdentifier returns 0 when no drawable has the name, and that 0 is passed to mb.setImg
		// as is.
		for(int i=0;i<MenuBarImgs.length;i++){
			MenuBarImges[i]=getResources()
				.getIdentifier(MenuBarImgs[i], "drawable", this.getPackageName());
		}
		this.img1=MenuBarImges[0];
		this.img2=MenuBarImges[1];
		this.img3=MenuBarImges[2];
		this.img4=MenuBarImges[3];
		this.img5=MenuBarImges[4];
		this.img6=MenuBarImges[5];
		this.img7=MenuBarImges[6];
		this.img8=MenuBarImges[7];
		this.img9=MenuBarImges[8];
		this.img10=MenuBarImges[9];
		
		mb.setImg(img1, img2, img3, img4, img5, img6, img7, img8, img9, img10);
		mb.setIvNum(ConfInfo.rednum,-1,52);
		// Five buttons share the display width; the two bottom buttons each get half the width
		// less 5 pixels.
		mb.setMenuBtnSize(iDisplayWidth/5);
		mb.setDownLeftBtnText(getString(R.string.earlier),18,Color.WHITE);
		mb.setDownRightBtnText(getString(R.string.later),18,Color.WHITE);
		mb.setBtnLayoutpam(iDisplayWidth/2-5);
		mb.setBtnOnClickListener(ear, last);
		// Button 4 starts out pressed; onCancel with id 49 sets it back to this state.
		mb.setImgDown(4);
		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);
	}
	/**
	 * Replaces each default with the stored value only when the Parameter table loads and that
	 * value is not empty; a stored value that is not a number throws NumberFormatException.
	 */
	private void getQueryMinute()  {
		Parameter tbparameter = new Parameter(this);

		if (tbparameter.load()) 
		{
			if (!tbparameter.PreviousQueryMinute.equals(""))  {
				iPreviousQueryMinute = Integer.parseInt(tbparameter.PreviousQueryMinute);
			}
			if (!tbparameter.NextQueryMinute.equals(""))  {
				iNextQueryMinute = Integer.parseInt(tbparameter.NextQueryMinute);
			}
		}
	}
	/**
	 * Makes one CMPtrainResultWithArrow per train number, sets its time labels and icon, and adds
	 * it to tdbg at a fixed width of 320.
	 */
	private void createTrainList(){
		trainResult = new CMPtrainResultWithArrow[trainNumber.length];
		String peakOff;
		// The expected first character of peakOffpeakType depends on carClass: "Y" for "0", "J"
		// for any other value.
		if(carClass.equals("0")){
			peakOff = "Y";
		} else {
			peakOff = "J";
		}
		for (int i = 0; i < trainNumber.length; i++){
			trainResult[i] = new CMPtrainResultWithArrow(this);
			// The view id is the row index, and btntouch uses it to read the parallel arrays.
			trainResult[i].setId(i);
			trainResult[i].setCenterLayoutParams(188);
			// Characters 11 to 15 of each date-time string give the hour:minute shown, so each
			// string needs at least 16 characters.
			trainResult[i].setInfo(trainNumber[i],deptDateTime[i].substring(11,16),arrivalDateTime[i].substring(11,16));
			// The first character must be "Y" for carClass "0", otherwise "J", and a second
			// character must exist. The length test runs before the check on the first character,
			// so an empty string is skipped.
			if(peakOffpeakType[i].length() > 1&&peakOffpeakType[i].substring(0,1).equals(peakOff)){
				// The second character picks the icon; an unknown second character gets the dash
				// icon, and a row whose first character does not match gets no icon at all.
				if(peakOffpeakType[i].substring(1,2).equals("X")){
					if(getString(R.string.language).equals("1")) {
						trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_65_e);
					} else {
						trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_65);
					}
				}else if(peakOffpeakType[i].substring(1,2).equals("V")){
					trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_7);
				}else if(peakOffpeakType[i].substring(1,2).equals("H")){
					if(getString(R.string.language).equals("1")) {
						trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_8_e);
					} else {
						trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_8);
					}
				}else if(peakOffpeakType[i].substring(1,2).equals("T")){
					if(getString(R.string.language).equals("1")) {
						trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_9_e);
					} else {
						trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_9);
					}
				}else if(peakOffpeakType[i].substring(1,2).equals("N")){
					if(getString(R.string.language).equals("1")) {
						trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_0_e);
					} else {
						trainResult[i].setIvPeakOffpeakType(R.drawable.icon_bird_0);
					}
				}else{
					trainResult[i].setIvPeakOffpeakType(R.drawable.dash);
				}
			}
			trainResult[i].setmainlayoutOnTouchListener(btntouch);
			tdbg.addView(trainResult[i], new ViewGroup.LayoutParams(320,ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	/**
	 * Switches the row background while it is pressed; on release it copies the chosen train into
	 * the go or back fields of inquiryParam and returns it to the caller.
	 */
	private OnTouchListener btntouch = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				((LinearLayout)v).setBackgroundResource(R.layout.iphonegraybg);
				break;
			case MotionEvent.ACTION_CANCEL:
				((LinearLayout)v).setBackgroundResource(R.layout.iphonewhitebg);
				break;
			case MotionEvent.ACTION_UP:
				((LinearLayout)v).setBackgroundResource(R.layout.iphonewhitebg);
				// The row id is its index from createTrainList, so it addresses the same train in
				// every parallel array.
				int uiId = ((LinearLayout) v).getId();
					// bConn is cleared after finish, so further taps before the activity closes do
					// nothing.
					if(bConn){
						// For example, changeId 12 with row 2 writes acmdCode[2], trainNumber[2]
						// and the two times into the go fields; any other changeId writes the same
						// values into the back fields.
						if(changeId == 12){
							inquiryParam.setGoAcmdCode(acmdCode[uiId]);
							inquiryParam.setGoTrainNo(trainNumber[uiId]);
							inquiryParam.setGoTrainDepTime(deptDateTime[uiId].substring(11, 16));
							inquiryParam.setGoTrainArrTime(arrivalDateTime[uiId].substring(11, 16));
							inquiryParam.setGoPeakoffPeaktype(peakOffpeakType[uiId]);
						} else {
							inquiryParam.setBackAcmdCode(acmdCode[uiId]);
							inquiryParam.setBackTrainNo(trainNumber[uiId]);
							inquiryParam.setBackTrainDepTime(deptDateTime[uiId].substring(11, 16));
							inquiryParam.setBackTrainArrTime(arrivalDateTime[uiId].substring(11, 16));
							inquiryParam.setBackPeakoffPeaktype(peakOffpeakType[uiId]);
						}
						Intent intent = new Intent();
						intent.putExtra("inquiryParam", inquiryParam);
						// RESULT_OK and the updated inquiryParam go back either to the opener or
						// to an earlier instance of this form, whose onActivityResult passes them
						// on.
						setResult(RESULT_OK,intent);
						finish();
						bConn=false;
					}
			// The ACTION_UP case has no break and falls into default, which only breaks.
			default:
				break;
			}
			return true;
		}
	};
	// Query the trains before the first listed one
	private View.OnClickListener ear = new View.OnClickListener() {
		// Runs the earQuery task only while bConn is true and clears bConn at once, so repeated
		// taps start one task; onFinished or onCancel sets it back.
		public void onClick(View v) {
			if(bConn){
				earQuery = new SimpleTask();
				earQuery.setTaskRunner(TrainChangeQueryResultForm.this);
				earQuery.runTask(TrainChangeQueryResultForm.this, TaskIdInfo.earQuery, getString(R.string.connecting), inquiryParam);
				bConn = false;
			}
		}
	};
	// Query the trains after the last listed one
	private View.OnClickListener last = new View.OnClickListener() {
		// Same gate as the earlier button, but with the lastQuery id, so onRun shifts the time
		// from the last listed train.
		public void onClick(View v) {
			if(bConn){
				lastQuery = new SimpleTask();
				lastQuery.setTaskRunner(TrainChangeQueryResultForm.this);
				lastQuery.runTask(TrainChangeQueryResultForm.this, TaskIdInfo.lastQuery, getString(R.string.connecting), inquiryParam);
				bConn = false;
			}
		}
	};
	
	/**
	 * Returns true only when the come time is more than 15 minutes after the go time; for a go
	 * time of 10:00, a come time of 10:15 gives false and 10:16 gives true. A go time that does
	 * not parse gives false, and a come time that does not parse also gives false, since
	 * Calendar.before returns false for null.
	 */
	protected boolean checkTrainTime(String godate, String gotime, String comedate, String cometime){
		
		Calendar goDateTime = FieldRegular.StrToCalendar(godate, gotime);
		Calendar comeDateTime = FieldRegular.StrToCalendar(comedate, cometime);
		
		if(goDateTime == null){
			return false;
		}
		goDateTime.add(Calendar.MINUTE, 15);
		if(goDateTime.before(comeDateTime)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds a ThsrServiceClient from the device id and ConfInfo versions, then either syncs
	 * parameters or queries trains, and returns the raw result for onFinished to read through the
	 * task.
	 */
	@Override
	public Object onRun(int id, Object param) {
		InquiryParam InqParam = (InquiryParam) param;
		// Fills any empty app or parameter version in ConfInfo first, because the client is built
		// from those values.
		checkConfInfo();
		ThsrServiceClient tclient=new ThsrServiceClient(InqParam.IMEI
        		,ConfInfo.deviceType
        		,ConfInfo.appVersion
        		,ConfInfo.paramVersion);
		Object o;
		if(id==TaskIdInfo.paramupdate){
			o=(SyncParameterResult)tclient.syncParameter();
		}
		else{
			QueryTrainRequest querytrainreq=new QueryTrainRequest();
			// The back leg swaps the two stations and uses the back date, so the same request
			// shape serves both directions.
			if(changeId == 12){
				querytrainreq.trainFrom = InqParam.getDeptStation();
				querytrainreq.trainTo = InqParam.getArrivalStation();
				querytrainreq.trainDate = InqParam.getGoDeptDate();
			} else {
				querytrainreq.trainFrom = InqParam.getArrivalStation();
				querytrainreq.trainTo = InqParam.getDeptStation();
				querytrainreq.trainDate = InqParam.getBackDeptDate();
			}
			// Only the two query ids set deptDateTime; for any other id it is left unset on the
			// request.
			if (id == TaskIdInfo.earQuery){
				String EarTime = getEarHour();
				querytrainreq.deptDateTime = EarTime;
			} else if (id == TaskIdInfo.lastQuery){
				String LastTime = getLastHour();
				querytrainreq.deptDateTime = LastTime;
			}
			// The four profile strings must hold whole numbers, or parseInt throws.
			querytrainreq.apNum = Integer.parseInt(InqParam.getProfile0());
			querytrainreq.cpNum = Integer.parseInt(InqParam.getProfile1());
			querytrainreq.spNum = Integer.parseInt(InqParam.getProfile3());
			querytrainreq.dpNum = Integer.parseInt(InqParam.getProfile7());
			querytrainreq.carriageCategory = InqParam.getCarClass();
			querytrainreq.onlyShowDiscount = InqParam.getSeachArea();
			QueryTrainResult querytrainresult = (QueryTrainResult)tclient.queryTrain(querytrainreq);
			o =querytrainresult;
		}
	return o;
	}
	
	/**
	 * Each version is filled only when it is empty, and the parameter version also when it equals
	 * "0.0".
	 */
	private void checkConfInfo(){
		if(ConfInfo.appVersion.equals(""))
	    	setAppVersion();
	    if (ConfInfo.paramVersion.equals("")||ConfInfo.paramVersion.equals("0.0"))
			setParamVersion();
	}
	
	/**
	 * Reads versionName from the package manager; if the package is not found, the stack trace is
	 * printed and appVersion stays unchanged.
	 */
	private void setAppVersion()
	{
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
	   		ConfInfo.appVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Copies the stored parameter version only when the table loads and the value is not empty.
	 */
	private void setParamVersion()
	{
		Parameter tbparameter = new Parameter(this);
		
		if(tbparameter.load())
		{
	       	if(!tbparameter.ParameterVersion.equals("")){
	       		ConfInfo.paramVersion = tbparameter.ParameterVersion;
	       	}
		}
	}
	/**
	 * Moves the first departure back by iPreviousQueryMinute and returns hour:minute; for example
	 * 08:05 with 30 minutes gives hour 7 and minute 35, each passed through Util.Fullfill with
	 * width 2. Only the time is returned, so a shift across midnight drops the day change.
	 */
	private String getEarHour(){
		String time = deptDateTime[0].substring(11,16);
		// The date comes from characters 0 to 9 with "-" removed and the time from characters 11
		// to 15 with ":" removed; if StrToCalendar returns null, the unshifted time is returned.
		Calendar EarCalendar = FieldRegular.StrToCalendar(deptDateTime[0].substring(0,10).replace("-", ""), time.replace(":", ""));
		if(EarCalendar != null) {
			EarCalendar.add(GregorianCalendar.MINUTE, -iPreviousQueryMinute); 
			String Hour = EarCalendar.get(GregorianCalendar.HOUR_OF_DAY)+"";
			String Minute = EarCalendar.get(GregorianCalendar.MINUTE)+"";
			time = Util.Fullfill(Hour, Hour.length(), 2) + ":" + Util.Fullfill(Minute, Minute.length(), 2);
		}
		return time;
	}
	
	/**
	 * Moves the last listed departure forward by iNextQueryMinute; the date used is that of the
	 * first train, and only the hour:minute is returned.
	 */
	private String getLastHour(){
		String time = deptDateTime[deptDateTime.length-1].substring(11,16);
		Calendar LastCalendar = FieldRegular.StrToCalendar(deptDateTime[0].substring(0,10).replace("-", ""), time.replace(":", ""));
		if(LastCalendar != null) {
			LastCalendar.add(GregorianCalendar.MINUTE, iNextQueryMinute); 
			String Hour = LastCalendar.get(GregorianCalendar.HOUR_OF_DAY)+"";
			String Minute = LastCalendar.get(GregorianCalendar.MINUTE)+"";
			time = Util.Fullfill(Hour, Hour.length(), 2) + ":" + Util.Fullfill(Minute, Minute.length(), 2);
		}
		return time;
	}

	/**
	 * Called when a task ends; it sets bConn back, reports parameter sync outcomes, or turns a
	 * train result into a new list screen or a message.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onFinished(int id, Object param) {
		bConn = true;
		// This local variable hides the inquiryParam field; it is the object that was passed to
		// runTask.
		InquiryParam inquiryParam = (InquiryParam) param;
		if(id==TaskIdInfo.paramupdate){
			SyncParameterResult syncParametergenResult=(SyncParameterResult)paramupdate.getResult();
			if(!CheckResult.checkResult(syncParametergenResult)){
				showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
			}else{
				// Only code "100" applies the synced parameters; "102" shows a busy message, and
				// every other code shows the failure message.
				if(syncParametergenResult.resultCode.equals("100")){
					if(UpDateSyncParameter.upDateSyncParameter(this,syncParametergenResult)){
						showMsg(getString(R.string.paramupdatesucctitle), getString(R.string.paramupdatesucc));	
					}
					else{
						showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
					}
				}
				else if(syncParametergenResult.resultCode.equals("102"))
				{
					showMsg(getString(R.string.pnrstatustitle020), getString(R.string.systembusy));
				}else{
					showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
				}
			}
		}
		else{
			// The result is read from the task that matches the id; any other id leaves it null
			// for CheckResult.checkCode to handle.
			QueryTrainResult querytrainresult = null;
			if(id==TaskIdInfo.earQuery){
				querytrainresult=(QueryTrainResult)earQuery.getResult();
			}else if(id==TaskIdInfo.lastQuery){
				querytrainresult=(QueryTrainResult)lastQuery.getResult();
			}
			if(!CheckResult.checkCode(querytrainresult)){
				showMsg("",getString(R.string.notrains));
			}else{
				// Codes "100" and "011" both build the list; "011" first shows the update prompt,
				// which blocks until it is answered.
				if(querytrainresult.resultCode.equals("100")||querytrainresult.resultCode.equals("011")){
					if(CheckResult.checkResult(querytrainresult)){
						if(querytrainresult.resultCode.equals("011"))
				    	{
							showMustUpdateDialog();	
				    	}
						// The result is copied into arrays with the same keys that onCreate reads,
						// so the new instance sees the same layout of data.
						String[] acmdCode = new String[querytrainresult.trains.length];
						String[] arrivalDateTime = new String[querytrainresult.trains.length];
						String[] deptDateTime = new String[querytrainresult.trains.length];
						String[] deptStation = new String[querytrainresult.trains.length];
						String[] destStation = new String[querytrainresult.trains.length];
						String[] peakOffpeakType = new String[querytrainresult.trains.length];
						String[] roundTrip = new String[querytrainresult.trains.length];
						String[] trainNumber = new String[querytrainresult.trains.length];
						
						for(int i=0;i<querytrainresult.trains.length;i++){
							acmdCode[i] = querytrainresult.trains[i].acmdCode;
							arrivalDateTime[i] = querytrainresult.trains[i].arrivalDateTime;
							deptDateTime[i] = querytrainresult.trains[i].deptDateTime;
							deptStation[i] = querytrainresult.trains[i].deptStation;
							destStation[i] = querytrainresult.trains[i].destStation;
							peakOffpeakType[i] = querytrainresult.trains[i].peakOffpeakType;
							roundTrip[i] = querytrainresult.trains[i].roundTrip;
							trainNumber[i] = querytrainresult.trains[i].trainNumber;
						}
						Intent intent = new Intent();
						intent.setClass(this,TrainChangeQueryResultForm.class);
						Bundle bd = new Bundle();
						bd.putInt("changeId", changeId);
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
						// The new instance is started for result, and the return skips any message
						// for this branch; onActivityResult later closes this screen.
						startActivityForResult(intent,iDetail);
						return;
					}else{
						showMsg("",getString(R.string.notrains));
					}
				}else if(querytrainresult.resultCode.equals("010")){
					// This code starts a parameter sync task, whose outcome comes back through
					// onFinished with the paramupdate id.
					gtParamupdate(inquiryParam);
				}else if(querytrainresult.resultCode.equals("012")){
					showDoMsg(50,getString(R.string.plsupdatetitle), getString(R.string.plsupdatenow));
				}else if(querytrainresult.resultCode.equals("110")){
					showMsg("",getString(R.string.notrains));
				}else{
					MsgParam msginfo=ResultCodeInfo.ResultCodeTurnMsg(this,querytrainresult.resultCode);
					showMsg(msginfo.Title, msginfo.Msg);
				}
			}
		}
	}
	/**
	 * Keeps the task in paramupdate so that onFinished can read its result.
	 */
	private void gtParamupdate(InquiryParam param){
		paramupdate=new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing),param);
	}
	/**
	 * Uses dialog id 0, which onDone handles in its final branch by finishing this activity.
	 */
	@SuppressWarnings("static-access")
	private void showMsg(String title,String msg){
		new ShowMsgDialog(this,this,0,null,null,iDisplayWidth,0,title,msg, getString(R.string.ok),"");
	}
	/**
	 * Only the second button is labelled, and the dialogid is reported to onDone.
	 */
	private void showDoMsg(int dialogid,String title,String msg){
		new ShowMsgDialog(this,this,dialogid,null,null,iDisplayWidth,0,title,msg,"", getString(R.string.ok));
	}
	/**
	 * Shows dialog 51 from its own Looper thread, and the calling thread waits on Lock until
	 * onDone with id 51 notifies it and quits that Looper.
	 */
	private void showMustUpdateDialog()
	{
    	// Once onDone with id 51 has set bMustUpDateApp, later "011" results skip the prompt and
    	// the wait.
    	if(!ConfInfo.bMustUpDateApp)
    	{
    		// The new thread prepares a Looper and keeps it in updateLooper so that onDone can
    		// quit it and let the thread end.
    		new Thread() 
    	    {
    			@Override
    			public void run() {  
    				Looper.prepare();
    				updateLooper = Looper.myLooper();
    				showDoMsg(51,getString(R.string.plsupdatetitle), getString(R.string.plsupdatepropose));
    				Looper.loop();
    			}
    		}.start();
			try {
				synchronized(Lock){ 
					Lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
	}
	@Override
	public void onRun(String etcode) {
		
	}
	/**
	 * Any answer from the instance this one started closes it; with RESULT_OK the data is passed
	 * on to this instance's own caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			setResult(RESULT_OK, data);
		}
		finish();
	}
	/**
	 * Dialog ids decide the action: 50 opens the store page for this package, 51 releases the
	 * update wait, 49 leaves for a screen chosen by btnId, and any other id finishes this
	 * activity.
	 */
	@Override
	public void onDone(int id, Object param1, Object param2) {
		if(id==50){
			// If starting the market URI throws, the catch opens a web URL for the same package id
			// instead.
			try
		    {
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
		        startActivity(intent);
			}
			catch(Exception e)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
		        startActivity(intent);
			}
		}else if(id==51){
			// The flag is set before notify, so the waiting thread resumes with the prompt marked
			// as answered.
			ConfInfo.bMustUpDateApp=true;
			synchronized (Lock) {  
				Lock.notify();  
			}
			// Quitting the Looper ends the loop run by the dialog thread; clearing the field stops
			// a second quit.
			if(updateLooper != null){
				updateLooper.quit();
				updateLooper = null;
			}
		}else if(id == 49){
			// btnId 1 to 4 map to fixed screens, and 3 and 4 also pass a 0 flag; any other id
			// opens OtherForm.
			Intent intent = new Intent();
			if(btnId == 1){
				intent.setClass(this,WelcomeForm.class);
			}else if(btnId == 2){
				intent.setClass(this,TrainInquiryForm.class);
			}else if(btnId == 3){
				intent.setClass(this,UnPaidGetListForm.class);
				Bundle bd = new Bundle();
				bd.putInt("iUnPaidGet", 0);
				intent.putExtras(bd);
			}else if(btnId == 4){
				intent.setClass(this,PNRUpDateRefundListForm.class);
				Bundle bd = new Bundle();
				bd.putInt("iUpDateRefund", 0);
				intent.putExtras(bd);
			}else{
				intent.setClass(this,OtherForm.class);
			}
			startActivity(intent);
		}else{
			finish();
		}
	}
	/**
	 * Sets bConn back so that taps work again; for the exit dialog it also restores mb to button
	 * 4.
	 */
	@Override
	public void onCancel(int id) {
		bConn = true;
		if(id == 49){
			mb.setImgDown(4);
		}

	}
	/**
	 * Counts unseen notifications and closes the Notify before the count is passed to mb.
	 */
	private void setMsgNum(){
		Notify notify = new Notify(this);
		int count = notify.getCountThatNOSeen();
		notify.close();
	    mb.setMsgNum(count);

	}
	/**
	 * Any broadcast it receives refreshes the unseen count.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	setMsgNum();
	    }
		
	};
	/**
	 * Refreshes the count, registers the receiver, asks GcmService for an id when no
	 * AUTHORIZE_CODE is stored, and returns to ThsrLoadForm when GcmService.isCloseApp is set.
	 */
	@Override
	public void onResume(){	
		super.onResume();
		setMsgNum();
		// Registered on each resume and removed in onPause, so each registration has a matching
		// removal.
		this.registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
		 SharedPreferences prefs = getSharedPreferences(
				 getString(R.string.config_sp_id), Context.MODE_PRIVATE);
		String authorize_code = prefs.getString("AUTHORIZE_CODE", "");
		if(authorize_code.equals("")){
			GcmService gcm = new GcmService(context, getString(R.string.config_sp_id),this);
			gcm.getGCMRegId();
		}	
		// Sets bCloseApp and starts ThsrLoadForm with FLAG_ACTIVITY_CLEAR_TOP, then finishes this
		// activity.
		if(GcmService.isCloseApp){
			ConfInfo.bCloseApp = true;
			Intent intent = new Intent();
			intent.setClass(this, ThsrLoadForm.class);
			intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Acts only for a positive TipsID: it shows dialog 75, updates the count on mb and pushes the
	 * same count to the badge helpers.
	 */
	@Override
	public void onNotify(int TipsID) {
		if (TipsID > 0) {
			new ShowMsgDialog(context, this, 75, null, null,
					iDisplayWidth, 0, "", getString(R.string.gcmnotify),
					getString(R.string.ok), "");
			Notify notify = new Notify(this);
			int count = notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(count);
			
			BadgeSamsung badgeData=new BadgeSamsung(this,"com.ecom.thsrc");
			// A count of zero deletes the badge rather than setting it to 0.
			if(badgeData.isSupport()){
				if(count>0){
					badgeData.setBadgeData(count);
				}
				else
				{
					badgeData.deleteBadgeData();
				}
			}
			BadgeSony.setBadge(this, count);
		}
	}
	/**
	 * Removes the receiver registered in onResume before the superclass pauses.
	 */
	@Override
	public void onPause(){	
		unregisterReceiver(broadcastReceiver);
		super.onPause();
	}	
}
