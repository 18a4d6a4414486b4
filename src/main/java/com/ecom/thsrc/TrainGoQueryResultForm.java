/*
 * Shows the list of outbound trains returned by an earlier query as one tappable row per train,
 * under a header with the station pair and above a menu bar with earlier and later buttons. The
 * intent extras carry eight parallel string arrays (index i in each describes the same train) plus
 * an InquiryParam, and this screen records the chosen train in that InquiryParam. Each network
 * action starts a SimpleTask whose body is onRun, which builds a request from the InquiryParam and
 * calls ThsrServiceClient. onFinished then branches on the result code to open the booking form,
 * the return-trip list or a fresh outbound list, or to run a parameter sync or show a message. The
 * inherited bConn flag is cleared when a handler starts a task and set again in onFinished or
 * onCancel, so these handlers start only one task at a time; dialog answers arrive in onDone and
 * onCancel keyed by dialog id.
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

public class TrainGoQueryResultForm extends ActivityExYt implements
		IDialogAction, ITaskListener, GcmInterface
{
	/**
	 * Monitor the calling thread waits on in showMustUpdateDialog until onDone(51) notifies it.
	 */
	private Object Lock = new Object();
	/**
	 * Looper of the helper thread that shows the update prompt; volatile because it is written on
	 * that thread and read in onDone to quit it.
	 */
	private volatile Looper updateLooper;
	/**
	 * Each field keeps the last task of its kind so onFinished can read that task's getResult once
	 * the id tells which one finished.
	 */
	private SimpleTask goShopper, backQuery,earQuery,lastQuery,paramupdate;
	private LinearLayout tdbg;
	private TableRow trTrainInfobg;
	/**
	 * Parallel arrays from the intent extras, one entry per train; the row whose id is i shows
	 * entry i of each.
	 */
	private String[] acmdCode, arrivalDateTime, deptDateTime, deptStation,
			destStation, peakOffpeakType, roundTrip, trainNumber;
	private CMPtrainResultWithArrow trainResult[];
	/**
	 * Request code for every startActivityForResult here; onActivityResult looks only at the
	 * result code, not at this value.
	 */
	private static final int iReturn = 1;
	private InquiryParam inquiryParam;
	private String[] STATIONS;
	/**
	 * Minutes moved before the first or after the last departure for the earlier and later
	 * queries; these ConfInfo defaults are replaced by stored values in getQueryMinute.
	 */
	private int iPreviousQueryMinute = ConfInfo.iPreviousQueryMinute;
	private int iNextQueryMinute = ConfInfo.iNextQueryMinute;
	/**
	 * Car class taken from the InquiryParam; "0" makes createTrainList match types starting with
	 * "Y", any other value matches "J".
	 */
	private String carClass = "";	
	protected CMPmenuBarYbb mb;
	/**
	 * One drawable id per menu-bar image name, filled by createMenuBar; its ten slots cap how many
	 * names MenuBarImgs may hold.
	 */
	private int MenuBarImges[] = new int[10];
	private String[] MenuBarImgs = ImgsInfo.MenuBarImgs;
	private int img1 = 0, img2 = 0, img3 = 0, img4 = 0, img5 = 0, img6 = 0,img7=0,img8=0,img9=0,img10=0;
	private Context context;
	/**
	 * Id of the last menu-bar button touched; onDone(49) uses it to choose which screen to open.
	 */
	public int btnId=0;

	public void onCreate(Bundle savedInstanceState)
	{
		// The English image set must be chosen here, before createMenuBar reads MenuBarImgs.
		if (getString(R.string.language).equals("1"))// lang : 1 => en
		{
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;
		}
		Bundle bd = getIntent().getExtras();
		// The intent must carry inquiryParam and all eight arrays; a missing one leaves null,
		// which throws at first use, for example deptDateTime[0] in the title.
		inquiryParam = (InquiryParam) getIntent().getSerializableExtra(
				"inquiryParam");
		carClass = inquiryParam.getCarClass();
		acmdCode = bd.getStringArray("acmdCode");
		arrivalDateTime = bd.getStringArray("arrivalDateTime");
		deptDateTime = bd.getStringArray("deptDateTime");
		deptStation = bd.getStringArray("deptStation");
		destStation = bd.getStringArray("destStation");
		peakOffpeakType = bd.getStringArray("peakOffpeakType");
		roundTrip = bd.getStringArray("roundTrip");
		trainNumber = bd.getStringArray("trainNumber");
		// Station names, indexed by the 1-based station code minus one.
		STATIONS = getResources().getStringArray(R.array.stations);

		super.onCreate(savedInstanceState);
		context = this; 
		String mTrip;
		// Ticket type "0" gives the one-trip title; any other value gives the
		// outbound-of-round-trip title.
		if(inquiryParam.getTicketType().equals("0"))
			mTrip = getString(R.string.onetrip);
		else
			mTrip = getString(R.string.gotrip);
		setBtnStatus(true, false);
		// The title shows the first ten characters of the first departure, a yyyy-MM-dd date, with
		// dashes turned into slashes.
		setTitle(" "+deptDateTime[0].substring(0, 10).replace("-", "/")+" "+mTrip+"", 
				22, Color.WHITE);
		setLeftBtnText(getString(R.string.requerys), "");
		// Minutes are loaded before any query can run; the header row and menu bar are built here
		// and attached to linearlayout at the end of onCreate.
		getQueryMinute();
		createSubTitleInfo();
		createMenuBar();
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		// tdbg must exist before createTrainList, which adds one row to it per train.
		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 10, 0, 10);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		tdbg.setGravity(Gravity.CENTER);
		createTrainList();
		sv.addView(tdbg);
		svbg.addView(sv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		linearlayout.addView(trTrainInfobg, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));		
		// The scroll area gets a fixed height derived from iDisplayHeight, leaving the rest of the
		// screen for the header and the menu bar.
		linearlayout.addView(svbg, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				iDisplayHeight-210));
		linearlayout.addView(mb, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	private void createSubTitleInfo()
	{
		// The header is an outer row holding an inner row of labels: train number, discount,
		// departure station, arrow, destination.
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
		trTrainInfo.setGravity(Gravity.CENTER_VERTICAL);
		sTrain.setTextColor(Color.DKGRAY);
		sTrain.setText(getString(R.string.trainno));
		sTrainInfo.setTextColor(Color.DKGRAY);
		sTrainInfo.setText(getString(R.string.discount));
		sTrainGo.setTextColor(Color.DKGRAY);
		// Station codes are 1-based: "1" shows STATIONS[0]; a non-numeric code throws
		// NumberFormatException. The names come from the first train only.
		sTrainGo.setText(STATIONS[Integer.parseInt(deptStation[0])-1]);
		ivbg.setGravity(Gravity.CENTER);
		ivTo.setImageResource(R.drawable.arrow);
		sTrainTo.setTextColor(Color.DKGRAY);
		sTrainTo.setText(STATIONS[Integer.parseInt(destStation[0])-1]);
		
		// English text is longer, so it gets a smaller font, tighter padding and its own header
		// background.
		if (getString(R.string.language).equals("1"))// lang: 1 => en
		{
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
		else
		{
			sTrain.setPadding(25, 0, 0, 12);
			sTrainInfo.setPadding(15, 0, 15, 12);
			sTrainGo.setPadding(15, 0, 10, 12);
			ivbg.setPadding(0, 0, 0, 10);
			sTrainTo.setPadding(10, 0, 5, 12);
			trTrainInfo.setBackgroundResource(R.drawable.querytrainheader);
		}
		ivbg.addView(ivTo);
		trTrainInfo.addView(sTrain, new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		trTrainInfo.addView(sTrainInfo, new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		trTrainInfo.addView(sTrainGo, new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));		
		trTrainInfo.addView(ivbg, new TableRow.LayoutParams(36,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		trTrainInfo.addView(sTrainTo, new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		trTrainInfobg.addView(trTrainInfo, new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

	}

	private void createMenuBar()
	{
		mb = new CMPmenuBarYbb(this);
		// getIdentifier returns 0 when no drawable has that name, so a missing image leaves id 0
		// in its slot.
		for (int i = 0; i < MenuBarImgs.length; i++)
		{
			MenuBarImges[i] = getResources().getIdentifier(MenuBarImgs[i],
					"drawable", getPackageName());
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
		
		mb.setImg(img1, img2, img3, img4, img5, img6, img7, img8, img9,img10);
		// setImgDown(2) starts with button 2 highlighted; onCancel(49) puts that highlight back
		// after a cancelled exit dialog.
		mb.setIvNum(ConfInfo.rednum, -1, 52);
		mb.setMenuBtnSize(iDisplayWidth / 5);

		mb.setDownLeftBtnText(getString(R.string.earlier), 18, Color.WHITE);
		mb.setDownRightBtnText(getString(R.string.later), 18, Color.WHITE);
		mb.setBtnLayoutpam((iDisplayWidth / 2) - 5);
		// Binds the earlier and later buttons to the ear and last listeners, which start the
		// shifted queries.
		mb.setBtnOnClickListener(ear, last);
		mb.setImgDown(2);
		// All five menu buttons share one touch listener that confirms before leaving this screen.
		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);
	}
	
	private OnTouchListener maintouch = new OnTouchListener() {

		// Returning true consumes each event. ACTION_DOWN highlights the pressed button and
		// ACTION_UP shows exit dialog 49; navigation happens only in onDone(49), after the user
		// confirms.
		public boolean onTouch(View v, MotionEvent event) {
			btnId = v.getId();
			switch(event.getAction())
			{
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
	
	private void showExitComfirm(int dialogid)
	{
		// Cancel sits in the first button slot and OK in the second.
		new ShowMsgDialog(this, this, dialogid, null, null,
				iDisplayWidth, 0,
				getString(R.string.exitconfirmtitle),					
				getString(R.string.exitconfirm), 				
				getString(R.string.cancel),
				getString(R.string.ok));
	}
	
	private void getQueryMinute()
	{
		// 自動查詢初始化
		Parameter tbparameter = new Parameter(this);
		// Values change only when stored parameters load; blank entries keep the ConfInfo
		// defaults, and non-numeric text throws NumberFormatException.
		if (tbparameter.load())
		{
			if (!tbparameter.PreviousQueryMinute.equals(""))
				iPreviousQueryMinute = Integer
						.parseInt(tbparameter.PreviousQueryMinute);
			if (!tbparameter.NextQueryMinute.equals(""))
				iNextQueryMinute = Integer
						.parseInt(tbparameter.NextQueryMinute);
		}
	}

	private void createTrainList()
	{
		// trainNumber's length sets the row count, so every other array must be at least as long.
		trainResult = new CMPtrainResultWithArrow[trainNumber.length];
    	String peakOff = "";
    	// The letter that a train's type must start with for this car class to show an icon.
    	if (carClass.equals("0"))
    		peakOff = "Y";
    	else
    		peakOff = "J";
    	
		for (int i = 0; i < trainNumber.length; i++)
		{
			trainResult[i] = new CMPtrainResultWithArrow(this);
			// The row id equals the train's index, which btntouch reads back to index the arrays.
			trainResult[i].setId(i);
			trainResult[i].setCenterLayoutParams(188);
			// Characters 11 to 15 of a date-time hold the HH:mm time, e.g. "08:10".
			trainResult[i].setInfo(trainNumber[i],deptDateTime[i].substring(11, 16),
					arrivalDateTime[i].substring(11, 16));
			
			// An icon is set only for types of two or more characters whose first matches peakOff.
			// The second character picks it: with carClass "0", "YH" shows icon_bird_8 (or its
			// English form) and "YQ" shows the dash. A type starting with another letter gets no
			// icon.
			if((peakOffpeakType[i].length()>1) &&
					(peakOffpeakType[i].substring(0,1).equals(peakOff)))
    		{    			
    			if(peakOffpeakType[i].substring(1,2).equals("X"))
    			{
    				if (getString(R.string.language).equals("1"))	//lang:1 ===> en
    					trainResult[i].setIvPeakOffpeakType(
    						R.drawable.icon_bird_65_e);
    				else
    					trainResult[i].setIvPeakOffpeakType(
    						R.drawable.icon_bird_65);
    			}
    			else if(peakOffpeakType[i].substring(1,2).equals("V"))
    			{
    				trainResult[i].setIvPeakOffpeakType(
					R.drawable.icon_bird_7);    				
    			}
    			else if(peakOffpeakType[i].substring(1,2).equals("H"))
    			{
    				if (getString(R.string.language).equals("1"))	//lang:1 ===> en
    					trainResult[i].setIvPeakOffpeakType(
    						R.drawable.icon_bird_8_e);
    				else
    					trainResult[i].setIvPeakOffpeakType(
    						R.drawable.icon_bird_8);
    				
    			}
    			else if(peakOffpeakType[i].substring(1,2).equals("T"))
    			{
    				if (getString(R.string.language).equals("1"))	//lang:1 ===> en
    					trainResult[i].setIvPeakOffpeakType(
						R.drawable.icon_bird_9_e);
    				else
    					trainResult[i].setIvPeakOffpeakType(
						R.drawable.icon_bird_9);
    				
    			}
    			else if(peakOffpeakType[i].substring(1,2).equals("N"))
    			{
    				if (getString(R.string.language).equals("1"))	//lang:1 ===> en
    					trainResult[i].setIvPeakOffpeakType(
						R.drawable.icon_bird_0_e);
    				else
    					trainResult[i].setIvPeakOffpeakType(
						R.drawable.icon_bird_0);
    				
    			}
    			else
    			{
    				trainResult[i].setIvPeakOffpeakType(
    				R.drawable.dash);
    			}
    		}
    		// Every row shares btntouch, which tells rows apart by the touched view's id.
    		trainResult[i].setmainlayoutOnTouchListener(btntouch);
			tdbg.addView(trainResult[i],
					new ViewGroup.LayoutParams(
							320,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	
	private OnTouchListener btntouch = new OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			// Gray while pressed, white again on release or on ACTION_CANCEL.
			case MotionEvent.ACTION_DOWN:
				((LinearLayout) v)
						.setBackgroundResource(R.layout.iphonegraybg);
				break;
			case MotionEvent.ACTION_UP:
				((LinearLayout) v)
						.setBackgroundResource(R.layout.iphonewhitebg);
				// The id is used as the index into the parallel arrays, so it must equal the row's
				// index.
				int uiId = ((LinearLayout) v).getId();
				// bConn blocks a second task while one is running; a tap while it is false only
				// restores the background.
				if (bConn)
				{
					// The chosen outbound train is written into inquiryParam first, since that
					// object is what the task and the next screen receive.
					inquiryParam.setGoAcmdCode(acmdCode[uiId]);
					inquiryParam.setGoTrainNo(trainNumber[uiId]);
					inquiryParam.setGoTrainDepTime(deptDateTime[uiId]
							.substring(11, 16));
					inquiryParam.setGoTrainArrTime(arrivalDateTime[uiId]
							.substring(11, 16));
					inquiryParam.setGoPeakoffPeaktype(peakOffpeakType[uiId]);
					
					// A one-trip ticket fetches a captcha for booking; any other ticket type
					// queries trains for the return leg.
					if (inquiryParam.getTicketType().equals("0")) // one trip
					{
						goShopper = new SimpleTask();
						goShopper.setTaskRunner(TrainGoQueryResultForm.this);
						goShopper.runTask(TrainGoQueryResultForm.this,
								TaskIdInfo.goShopper,								
								getString(R.string.connecting), inquiryParam);
					}
					else
					{
						backQuery = new SimpleTask();
						backQuery.setTaskRunner(TrainGoQueryResultForm.this);
						backQuery.runTask(TrainGoQueryResultForm.this,
								TaskIdInfo.backQuery,								
								getString(R.string.connecting), inquiryParam);
					}					
					// Cleared after starting the task; onFinished or onCancel sets it back so taps
					// work again.
					bConn = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				((LinearLayout) v)
						.setBackgroundResource(R.layout.iphonewhitebg);
				break;

			}
			return true;
		}
	};
	
	private OnClickListener ear = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Same gate as the row taps, so an earlier query cannot overlap another task.
			if(bConn)
    		{
				earQuery = new SimpleTask();
				earQuery.setTaskRunner(TrainGoQueryResultForm.this);
				earQuery.runTask(TrainGoQueryResultForm.this,
						TaskIdInfo.earQuery,
						getString(R.string.connecting), inquiryParam);				
	    		bConn = false;
    		}
		}
	};
	
	private OnClickListener last = new OnClickListener()
	{
		public void onClick(View v)
		{
			if(bConn)
    		{
				lastQuery = new SimpleTask();
				lastQuery.setTaskRunner(TrainGoQueryResultForm.this);
				lastQuery.runTask(TrainGoQueryResultForm.this,
						TaskIdInfo.lastQuery,
						getString(R.string.connecting), inquiryParam);				
	    		bConn = false;
    		}
		}
	};
	
	public Object onRun(int id, Object param)
	{
		// Task body for every SimpleTask started here, dispatched on the task id. checkConfInfo
		// runs first because the client takes the app and parameter versions from ConfInfo.
		InquiryParam InqParam = ((InquiryParam) param);
		checkConfInfo();
		ThsrServiceClient tclient = new ThsrServiceClient(InqParam.IMEI,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);
		Object o = null;
		if (id == TaskIdInfo.goShopper)
		{
			o = tclient.captchaCode();
		}
		else if (id == TaskIdInfo.backQuery)
		{
			// The return query swaps the stations, arrival to departure, and uses the return date
			// with an "HH:mm" time built from the stored hour and minute.
			QueryTrainRequest querytrainreq = new QueryTrainRequest();
			querytrainreq.trainFrom = InqParam.getArrivalStation();
			querytrainreq.trainTo = InqParam.getDeptStation();
			querytrainreq.trainDate = InqParam.getBackDeptDate();
			querytrainreq.deptDateTime = InqParam.getBackDeptDateHour()
					+ ":" + InqParam.getBackDeptDateMinute();
			// Passenger counts come from profiles 0, 1, 3 and 7; a blank or non-numeric profile
			// throws NumberFormatException.
			querytrainreq.apNum = Integer.parseInt(InqParam.getProfile0());
			querytrainreq.cpNum = Integer.parseInt(InqParam.getProfile1());
			querytrainreq.spNum = Integer.parseInt(InqParam.getProfile3());
			querytrainreq.dpNum = Integer.parseInt(InqParam.getProfile7());
			querytrainreq.carriageCategory = InqParam.getCarClass();
			querytrainreq.onlyShowDiscount = InqParam.getSeachArea();
			o = tclient.queryTrain(querytrainreq);
		}
		else if (id == TaskIdInfo.paramupdate)
		{
			o = tclient.syncParameter();
		}
		else
		{
			QueryTrainRequest querytrainreq = new QueryTrainRequest();
			querytrainreq.trainFrom = InqParam.getDeptStation();
			querytrainreq.trainTo = InqParam.getArrivalStation();
			querytrainreq.trainDate = InqParam.getGoDeptDate();
			// Only earQuery and lastQuery set deptDateTime; any other id reaching this branch
			// leaves it unset.
			if (id == TaskIdInfo.earQuery)
			{
				String EarTime = getEarHour();
				querytrainreq.deptDateTime = EarTime;
			}
			else if (id == TaskIdInfo.lastQuery)
			{
				String LastTime = getLastHour();
				querytrainreq.deptDateTime = LastTime;
			}
			querytrainreq.apNum = Integer.parseInt(InqParam.getProfile0());
			querytrainreq.cpNum = Integer.parseInt(InqParam.getProfile1());
			querytrainreq.spNum = Integer.parseInt(InqParam.getProfile3());
			querytrainreq.dpNum = Integer.parseInt(InqParam.getProfile7());
			querytrainreq.carriageCategory = InqParam.getCarClass();
			querytrainreq.onlyShowDiscount = InqParam.getSeachArea();
			o = tclient.queryTrain(querytrainreq);
		}
		return o;
	}
	
	private void checkConfInfo()
	{
		// Fills the static ConfInfo versions only when empty; a parameter version of "0.0" is
		// reloaded the same way as an empty one.
		if (ConfInfo.appVersion.equals(""))
		{
			setAppVersion();
		}

		if (ConfInfo.paramVersion.equals("")
				|| ConfInfo.paramVersion.equals("0.0"))
		{
			setParamVersion();
		}
	}

	private void setAppVersion()
	{
		PackageManager manager = this.getPackageManager();
		try
		{
			// Reads this package's versionName; on NameNotFoundException appVersion stays empty,
			// so the next checkConfInfo tries again.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			ConfInfo.appVersion = info.versionName;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	private void setParamVersion()
	{
		Parameter tbparameter = new Parameter(this);
		if (tbparameter.load())
		{
			// A blank stored version leaves ConfInfo.paramVersion as it was.
			if (!tbparameter.ParameterVersion.equals(""))
				ConfInfo.paramVersion = tbparameter.ParameterVersion;
		}
	}

	private String getEarHour()
	{
		Calendar EarCalendar = null;
		// Earlier window: the first train's time minus iPreviousQueryMinute. With 08:10 and 30 the
		// calendar gives hour 7, minute 40. If StrToCalendar returns null, the unshifted time is
		// returned.
		String time = deptDateTime[0].substring(11, 16);
		EarCalendar = FieldRegular.StrToCalendar(
				deptDateTime[0].substring(0, 10).replace("-", ""), // yyyyMMdd
				time.replace(":", ""));
		if (EarCalendar != null)
		{
			EarCalendar.add(Calendar.MINUTE, -iPreviousQueryMinute);
			String Hour = EarCalendar.get(Calendar.HOUR_OF_DAY) + "";
			String Minute = EarCalendar.get(Calendar.MINUTE) + "";
			// Only hour and minute are returned, so a shift across midnight (00:10 minus 30 gives
			// 23:40) keeps the query on the go date from InqParam.
			time = (Util.Fullfill(Hour, Hour.length(), 2) + ":" + Util
					.Fullfill(Minute, Minute.length(), 2));
		}		
		return time;
	}
	
	private String getLastHour()
	{
		Calendar LastCalendar = null;
		// Later window: the last train's time plus iNextQueryMinute, built on the first train's
		// date; 22:30 plus 30 gives hour 23, minute 0.
		String time = deptDateTime[(deptDateTime.length - 1)].substring(11, 16);
		LastCalendar = FieldRegular.StrToCalendar(
				deptDateTime[0].substring(0, 10).replace("-", ""), // yyyyMMdd
				time.replace(":", ""));
		if (LastCalendar != null)
		{
			LastCalendar.add(Calendar.MINUTE, iNextQueryMinute);
			String Hour = LastCalendar.get(Calendar.HOUR_OF_DAY) + "";
			String Minute = LastCalendar.get(Calendar.MINUTE) + "";
			time = (Util.Fullfill(Hour, Hour.length(), 2)
					+ ":" + Util.Fullfill(Minute, Minute.length(), 2));
		}		
		return time;
	}
	
	public void onFinished(int id, Object param)
	{
		// Set first so a new task can start whatever branch follows, including the ones that only
		// show a message.
		bConn = true;
		InquiryParam inquiryParam = (InquiryParam) param;
		// Each task id gets the same code handling: failed checkCode or "110" shows a no-trains
		// message, "100" or "011" continues when checkResult passes, "010" starts a parameter
		// sync, "012" shows dialog 50, and other codes go through ResultCodeInfo.
		if (id == TaskIdInfo.goShopper)
		{
			CaptchaCodeResult captchaCodeResult = (CaptchaCodeResult) goShopper.getResult();
			if (!CheckResult.checkCode(captchaCodeResult))
			{
				showMsg("", getString(R.string.gonotrains));			
			}		
			else if (captchaCodeResult.resultCode.equals("100") ||
					captchaCodeResult.resultCode.equals("011"))
			{
				if (CheckResult.checkResult(captchaCodeResult))
				{
					// For "011" the update prompt blocks here until answered, then the booking
					// still proceeds.
					if(captchaCodeResult.resultCode.equals("011"))
					{
						showMustUpdateDialog();					
					}	
					
					// One ticket per passenger in profile order. Counts 2, 1, 0, 1 give passCount
					// 4, profile [ADULT_OUTBOUND, ADULT_OUTBOUND, CHILD, DISABLED], indexes "1" to
					// "4" and all prices 0.
					int pro0 = Integer.parseInt(inquiryParam.getProfile0());
					int pro1 = Integer.parseInt(inquiryParam.getProfile1());
					int pro3 = Integer.parseInt(inquiryParam.getProfile3());
					int pro7 = Integer.parseInt(inquiryParam.getProfile7());
					int ipro0 = 0, ipro1 = 0, ipro3 = 0, ipro7 = 0;
					int passCount = pro0 + pro1 + pro3 + pro7;
					inquiryParam.setTotalTicCount(passCount);
					String[] passindex = new String[passCount];
					String[] profile = new String[passCount];
					double[] ticketprice = new double[passCount];
					for (int i = 0; i < passCount; i++)
					{
						passindex[i] = (i + 1) + "";
						ticketprice[i] = 0;
						if (ipro0 != pro0)
						{
							profile[i] = TicketClassCode.ADULT_OUTBOUND;
							ipro0++;
						}
						else if (ipro1 != pro1)
						{
							profile[i] = TicketClassCode.CHILD;
							ipro1++;
						}
						else if (ipro3 != pro3)
						{
							profile[i] = TicketClassCode.SENIOR;
							ipro3++;
						}
						else if (ipro7 != pro7)
						{
							profile[i] = TicketClassCode.DISABLED;
							ipro7++;
						}
					}
					inquiryParam.setPassIndex(passindex);
					inquiryParam.setProfile(profile);
					inquiryParam.setTicketPrice(ticketprice);

					// The captcha hash and image travel to the booking form in the same
					// InquiryParam.
					inquiryParam.setCaptchaHash(captchaCodeResult.captchaHash);
					inquiryParam
							.setCaptchaImage(captchaCodeResult.captchaImage);

					Intent intent = new Intent();
					intent.setClass(this, TicketingBookingForm.class);
					intent.putExtra("inquiryParam", inquiryParam);
					startActivityForResult(intent, iReturn);
					// This screen closes right after starting the next one.
					this.finish();
				}
				else
					showMsg("", getString(R.string.gonotrains));
			}
			else if (captchaCodeResult.resultCode.equals("010"))
			{
				gtParamupdate(inquiryParam);
			}
			else if (captchaCodeResult.resultCode.equals("012"))
			{
				showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
			}
			else if (captchaCodeResult.resultCode.equals("110"))
			{
				showMsg("", getString(R.string.gonotrains));			
			}
			else
			{
				MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,
						captchaCodeResult.resultCode);
				showMsg(msginfo.Title, msginfo.Msg);
			}
		}
		else if (id == TaskIdInfo.backQuery)
		{
			QueryTrainResult querytrainresult = (QueryTrainResult) backQuery.getResult();
			if (!CheckResult.checkCode(querytrainresult))
			{
				showMsg("", getString(R.string.backnotrains));
			}
			else if (querytrainresult.resultCode.equals("100") ||
					querytrainresult.resultCode.equals("011"))
			{
				if (CheckResult.checkResult(querytrainresult))
				{
					if(querytrainresult.resultCode.equals("011"))
					{
						showMustUpdateDialog();					
					}	
					// Copies each train's fields into parallel arrays under the same extra keys
					// that onCreate here reads.
					String[] acmdCode = new String[querytrainresult.trains.length];
					String[] arrivalDateTime = new String[querytrainresult.trains.length];
					String[] deptDateTime = new String[querytrainresult.trains.length];
					String[] deptStation = new String[querytrainresult.trains.length];
					String[] destStation = new String[querytrainresult.trains.length];
					String[] peakOffpeakType = new String[querytrainresult.trains.length];
					String[] roundTrip = new String[querytrainresult.trains.length];
					String[] trainNumber = new String[querytrainresult.trains.length];					
					for(int i=0;i<querytrainresult.trains.length;i++)
					{
						acmdCode[i]=querytrainresult.trains[i].acmdCode;
						arrivalDateTime[i]=querytrainresult.trains[i].arrivalDateTime;
						deptDateTime[i]=querytrainresult.trains[i].deptDateTime;
						deptStation[i]=querytrainresult.trains[i].deptStation;
						destStation[i]=querytrainresult.trains[i].destStation;
						peakOffpeakType[i]=querytrainresult.trains[i].peakOffpeakType;
						roundTrip[i]=querytrainresult.trains[i].roundTrip;
						trainNumber[i]=querytrainresult.trains[i].trainNumber;						
					}
					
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
					this.finish();
				}
				else
					showMsg("", getString(R.string.backnotrains));
			}
			else if (querytrainresult.resultCode.equals("010"))
			{
				gtParamupdate(inquiryParam);
			}
			else if (querytrainresult.resultCode.equals("012"))
			{
				showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
			}
			else if (querytrainresult.resultCode.equals("110"))
			{
				showMsg("", getString(R.string.backnotrains));
			}
			else
			{
				MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,
						querytrainresult.resultCode);
				showMsg(msginfo.Title, msginfo.Msg);
			}
		}
		else if (id == TaskIdInfo.paramupdate)
		{
			SyncParameterResult syncParametergenResult = (SyncParameterResult) paramupdate.getResult();
			// The sync is judged by checkResult only, and then by its own codes: "100" applies the
			// parameters, "102" reports the system busy.
			if (!CheckResult.checkResult(syncParametergenResult))
			{
				showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
			}
			else if (syncParametergenResult.resultCode.equals("100"))
			{
				// The success or failure message depends on whether the received parameters were
				// stored.
				if (UpDateSyncParameter.upDateSyncParameter(
						this, syncParametergenResult))
				{
					showMsg(getString(R.string.paramupdatesucctitle),getString(R.string.paramupdatesucc));
				}
				else
				{
					showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
				}
			}
			else if (syncParametergenResult.resultCode.equals("102")) // busy
			{
				showMsg(getString(R.string.pnrstatustitle020),getString(R.string.systembusy));
			}
			else // other code
			{
				showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
			}			
		}
		else
		{
			QueryTrainResult querytrainresult = null;
			// Earlier and later queries share this branch; success opens a new instance of this
			// screen with the new list and closes this one.
			if (id == TaskIdInfo.earQuery)
				querytrainresult = (QueryTrainResult) earQuery.getResult();
			else if (id == TaskIdInfo.lastQuery)
				querytrainresult = (QueryTrainResult) lastQuery.getResult();
			
			if (!CheckResult.checkCode(querytrainresult))
			{
				showMsg("", getString(R.string.gonotrains));
			}			
			else if (querytrainresult.resultCode.equals("100") ||
					querytrainresult.resultCode.equals("011"))
			{
				if (CheckResult.checkResult(querytrainresult))
				{
					if(querytrainresult.resultCode.equals("011"))
					{
						showMustUpdateDialog();					
					}	
					String[] acmdCode = new String[querytrainresult.trains.length];
					String[] arrivalDateTime = new String[querytrainresult.trains.length];
					String[] deptDateTime = new String[querytrainresult.trains.length];
					String[] deptStation = new String[querytrainresult.trains.length];
					String[] destStation = new String[querytrainresult.trains.length];
					String[] peakOffpeakType = new String[querytrainresult.trains.length];
					String[] roundTrip = new String[querytrainresult.trains.length];
					String[] trainNumber = new String[querytrainresult.trains.length];					
					for(int i=0;i<querytrainresult.trains.length;i++)
					{
						acmdCode[i]=querytrainresult.trains[i].acmdCode;
						arrivalDateTime[i]=querytrainresult.trains[i].arrivalDateTime;
						deptDateTime[i]=querytrainresult.trains[i].deptDateTime;
						deptStation[i]=querytrainresult.trains[i].deptStation;
						destStation[i]=querytrainresult.trains[i].destStation;
						peakOffpeakType[i]=querytrainresult.trains[i].peakOffpeakType;
						roundTrip[i]=querytrainresult.trains[i].roundTrip;
						trainNumber[i]=querytrainresult.trains[i].trainNumber;						
					}
					
					Intent intent = new Intent();
					intent.setClass(this, TrainGoQueryResultForm.class);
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
					this.finish();
				}
				else
					showMsg("", getString(R.string.gonotrains));
			}
			else if (querytrainresult.resultCode.equals("010"))
			{
				gtParamupdate(inquiryParam);
			}
			else if (querytrainresult.resultCode.equals("012"))
			{
				showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
			}
			else if (querytrainresult.resultCode.equals("110"))
			{
				showMsg("", getString(R.string.gonotrains));
			}
			else
			{
				MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this,querytrainresult.resultCode);
				showMsg(msginfo.Title, msginfo.Msg);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is passed up and this screen closes, so each list in the chain closes in turn;
		// other results leave it open.
		if (resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			this.finish();
		}
	}
	
	private void gtParamupdate(InquiryParam param)
	{
		// The InquiryParam is passed along only because onRun casts its param before checking the
		// task id.
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(TrainGoQueryResultForm.this);
		paramupdate.runTask(TrainGoQueryResultForm.this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing), param);
	}	
	
	private void showMsg(String title, String msg)
	{
		// Dialog id 0 falls to the final branch of onDone, which finishes this screen.
		new ShowMsgDialog(this, this, 0, null, null, iDisplayWidth, 0,
				title,					
				msg, 							
				getString(R.string.ok), "");
	}
	
	private void showDoMsg(int DialogId,String title, String msg)
	{
		// OK sits in the second button slot with the first left empty.
		new ShowMsgDialog(this, this, DialogId, null, null, iDisplayWidth, 0,
				title,					
				msg, "",getString(R.string.ok));
	}
	
	private void showMustUpdateDialog()
	{
		// Once ConfInfo.bMustUpDateApp is true, later calls return at once. Otherwise a helper
		// thread prepares its own Looper, shows dialog 51 on it, and the calling thread waits on
		// Lock until onDone(51) notifies.
		if(!ConfInfo.bMustUpDateApp)
		{
			new Thread()
			{
				public void run()
				{
					Looper.prepare();
					updateLooper = Looper.myLooper();
					showDoMsg(51,getString(R.string.plsupdatetitle),getString(R.string.plsupdatepropose));
					Looper.loop();
				}
			}.start();
			
			try
			{
				synchronized(Lock)
				{
					Lock.wait();
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}		
	}
	
	public void onRun(String etcode)
	{
	}

	public void onCancel(int id)
	{
		bConn = true;
		if (id == 49)
		{
			mb.setImgDown(2);
		}
	}
	
	public void onDone(int id, Object param1, Object param2)
	{
		// Dialog 50 opens the app's store listing; if starting that intent throws, it retries with
		// a web address for the same listing.
		if (id == 50)
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
				startActivity(intent);
			}
			catch (Exception e)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
				startActivity(intent);
			}
		}
		else if (id == 51)
		{
			// The flag is set before notifying so later calls skip the prompt; the helper looper
			// is quit afterwards so its thread can end.
			ConfInfo.bMustUpDateApp = true;
			synchronized(Lock)
			{
				Lock.notify();
			}
			if (updateLooper != null)
				updateLooper.quit();
		}
		else if (id == 49)
		{
			Intent intent = new Intent();
			// Menu buttons 1 to 4 each open their own screen; any other id opens OtherForm. The
			// two list screens receive 0 in their int extra.
			if(btnId==1)
			{
				intent.setClass(this, WelcomeForm.class);
			}
			else if(btnId==2)
			{
				intent.setClass(this, TrainInquiryForm.class);
			}
			else if(btnId==3)
			{
				intent.setClass(this, UnPaidGetListForm.class);
				Bundle bd = new Bundle();
				bd.putInt("iUnPaidGet", 0);
				intent.putExtras(bd);
			}
			else if(btnId==4)
			{
				intent.setClass(this, PNRUpDateRefundListForm.class);
				Bundle bd = new Bundle();
				bd.putInt("iUpDateRefund", 0);
				intent.putExtras(bd);
			}
			else
			{
				intent.setClass(this, OtherForm.class);				
			}	
			startActivity(intent);
		}
		else
		{
			// Any other id, including 0 from showMsg and 75 from onNotify, closes this screen.
			this.finish();
		}
	}	
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			// Each broadcast on the action registered in onResume refreshes the unread count on
			// the menu bar.
			setMsgNum();
		}
	};
	
	private void setMsgNum()
	{
		// The Notify store is opened only for the count and closed before the menu bar is updated.
		Notify notify = new Notify(this);
		int count = notify.getCountThatNOSeen();
		notify.close();
		mb.setMsgNum(count); // set num text
	}
	
	public void onResume()
	{
		super.onResume();
		setMsgNum();
		// Registered here and unregistered in onPause so calls stay paired; unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		this.registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
		
		SharedPreferences user = 
				getSharedPreferences(getString(R.string.config_sp_id), 0);
		String Authorizecode = user.getString("AUTHORIZE_CODE", "");
		// Cloud messaging registration runs only while no authorize code is stored.
		if (Authorizecode.equals(""))
		{
			GcmService gcm = new GcmService(context,
					getString(R.string.config_sp_id), this);
			gcm.getGCMRegId();
		}
		// When GcmService flags the app to close, the loading screen is brought up with
		// FLAG_ACTIVITY_CLEAR_TOP and this screen finishes.
		if (GcmService.isCloseApp)
		{
			ConfInfo.bCloseApp = true;
			Intent intent1 = new Intent();
			intent1.setClass(this, ThsrLoadForm.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			this.finish();
		}
	}

	public void onNotify(int count)
	{
		// Nothing happens for a count of zero or less; otherwise a dialog is shown and the count
		// is re-read from Notify rather than taken from the argument.
		if (count > 0)
		{
			new ShowMsgDialog(context, this, 75, 
					null, null, iDisplayWidth, 0,
					"",	getString(R.string.gcmnotify),
					getString(R.string.ok), "");

			Notify notify = new Notify(this);
			int c = notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(c);

			BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
			// BadgeSamsung is updated only when isSupport() is true, and a zero count deletes its
			// badge; BadgeSony always receives the count.
			if (badgeData.isSupport())
			{
				if (c > 0)
					badgeData.setBadgeData(c);
				else
					badgeData.deleteBadgeData();
			}
			BadgeSony.setBadge(this, c);
		}
	}

	public void onPause()
	{
		this.unregisterReceiver(broadcastReceiver);
		super.onPause();
	}
}
