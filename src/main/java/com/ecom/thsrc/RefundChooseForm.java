/*
 * Lists a booking's passengers so the user can tick the tickets to refund, then asks the booking
 * service for a refund quote and passes the quote on to RefundForm. onCreate loads the booking
 * through CMPticketDetailInfo, lines up round-trip per-passenger arrays into five slots keyed by
 * ticket-id prefix, and builds a header row, a scrolling passenger list and the menu bar. The done
 * listener gathers the checked rows into the del arrays, and refundPnr packs an UnPayParam and
 * runs it on a SimpleTask. onRun makes the service call for each task id, and onFinished branches
 * on result and data-status codes to open the next screen, query the booking again, sync
 * parameters or show a dialog. Dialog answers come back through onDone and onCancel keyed by
 * dialog id, and several paths remove and re-add calendar reminders and store their ids in the
 * local Ticketing table.
 */
package com.ecom.thsrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.database.Notify;
import com.android.database.Parameter;
import com.android.database.Ticketing;
import com.android.database.UpDatePnr;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYt;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.info.ProfileInfo;
import com.android.info.ResultCodeInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPdisTicRefund;
import com.android.ui.CMPmenuBarYcYbb;
import com.android.ui.CMPticketDetailInfo;
import com.android.ui.ShowMsgDialog;
import com.android.util.CalendarEvent;
import com.android.util.CheckResult;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.MsgParam;
import com.android.valueobj.QueryPNRParam;
import com.android.valueobj.UnPayParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.Ticket;
import ecom.thsr.valueobject.TransResult;
import ecom.thsr.valueobject.UnpayResult;

import java.util.Calendar;
import java.util.Date;

public class RefundChooseForm extends ActivityExYt implements IDialogAction,ITaskListener,GcmInterface{
		
	/**
	 * Booking reference from the intent extras; used in both service requests, the calendar text
	 * and the local record lookups.
	 */
	private String pnr="";
	private String actiondate="";
	/**
	 * Only the value "1" takes the round-trip path in onCreate; any other value is handled as a
	 * single outbound leg.
	 */
	private String RoundTrip="";
	/**
	 * Incremented once per slot in createPassengersList, hidden slots included, so it ends equal
	 * to tmpProfile.length.
	 */
	private int canDelCount=0;
	/**
	 * Count of checked rows from the last press of the done button; zero shows an error instead of
	 * starting a refund.
	 */
	private int delCount=0;
	/**
	 * The three del arrays are sized to tmpProfile.length and indexed like the rows, so unchecked
	 * rows leave null slots that refundPnr skips.
	 */
	private String[] delticketId;
	private String[] delticketNum;
	private String[] delProfile;
	/**
	 * Per-type passenger counts, copied from ticketInfo and then lowered by one for each checked
	 * passenger of that type, so they end as the counts left after the refund.
	 */
	private int Profile0=0;
	private int Profile1=0;
	private int Profile3=0;
	private int Profile7=0;
	/**
	 * Receives the drawable ids resolved in createMenuBar; it has ten slots, so MenuBarImgs must
	 * hold no more than ten names or the resolve loop goes out of bounds.
	 */
	private int[] MenuBarImges= new int[10];
	/**
	 * Replaced by the English image names when the language string is "1".
	 */
	private String[] MenuBarImgs=ImgsInfo.MenuBarImgs;
	/**
	 * img1 to img10 hold the same ids as MenuBarImges slots 0 to 9 and are passed to the menu bar
	 * in that order.
	 */
	private int img1=0;
	private int img2=0;
	private int img3=0;
	private int img4=0;
	private int img5=0;
	private int img6=0;
	private int img7=0;
	private int img8=0;
	private int img9=0;
	private int img10=0;
	/**
	 * View id of the last menu button touched; set by maintouch and read by onDone for dialog 49
	 * to pick the screen to open.
	 */
	public int btnId=0;
	private boolean bDelStatus=false;
	/**
	 * Per-passenger data read from ticketInfo; for round trips onCreate swaps most of these for
	 * the five-slot arrays that checkdata fills.
	 */
	private String[] ticketId;
	private String[] ticketNum;
	private String[] disGoGetStatus;
	private String[] disComeGetStatus;
	private String[] goSeat;
	private String[] comeSeat;
	private String[] goProfile;
	private String[] comeProfile;
	private String[] tmpProfile;
	private String[] goTicketNum;
	private String[] comeTicketNum;
	private String[] goTicketId;
	private String[] comeTicketId;
	/**
	 * Five-slot buffers filled by checkdata; slot j holds the ticket whose id starts with "P"
	 * followed by j+1, for the outbound or the return leg.
	 */
	private String[] goTmpTicketId;
	private String[] comeTmpTicketId;
	private String[] disTmpGoGetStatus;
	private String[] disTmpComeGetStatus;
	private String[] goTmpProfile;
	private String[] comeTmpProfile;
	private String[] goTmpSeat;
	private String[] comeTmpSeat;
	private String[] goTmpTicketNum;
	private String[] comeTmpTicketNum;
	/**
	 * Split states taken when the screen opened; RefundForm receives them next to the current ones
	 * so both can be compared.
	 */
	private String[] splitstateo;
	/**
	 * Device identifier sent with every service call; falls back to the Android ID when the
	 * telephony id is null or empty.
	 */
	private String IMEI="";
	private String goCalEventId;
	private String comeCalEventId;
	private String CalEventId;
	/**
	 * Reminder lead time in minutes, written by toPayMins and toGoMins. Callers rely on Java's
	 * left-to-right argument order: the insertCalendar call, which runs toXMins, is evaluated
	 * before CalEventMins+"" is read.
	 */
	private int CalEventMins=0;
	/**
	 * Booking states before and after a re-query; onDone for dialog 66 compares them to pick the
	 * next screen.
	 */
	private String OldPnrState="";
	private String NewPnrState="";
	/*UI物件宣告*/
	protected CMPmenuBarYcYbb mb;
	/**
	 * Outer header row holding the ticket type, car and seat captions; built by createTitleBar
	 * before it is added to the layout.
	 */
	private TableRow trTrainInfobg;
	private LinearLayout tdbg;
	private CMPticketDetailInfo ticketInfo;
	/**
	 * One row per tmpProfile slot, including slots that are never added to the view, so the done
	 * loop also visits hidden rows.
	 */
	private CMPdisTicRefund[] cmpTicRefund;
	private boolean[] bDel;
	private Context context;
	/**
	 * Press highlights the touched menu button; release opens the exit confirmation (dialog 49).
	 * Returning true consumes every event, so these buttons get no click callbacks.
	 */
	private View.OnTouchListener maintouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			btnId = v.getId();
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					mb.setImgDown(btnId);
					break;
				case MotionEvent.ACTION_UP:
			    	showExitComfirm(49);		    	
					break;
				default:
					break;
			}
			return true;
		}
	};
	/**
	 * Leaves without setting a result.
	 */
	private View.OnClickListener cancel = new View.OnClickListener(){
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * A refund starts only when the agreement box on the menu bar is checked and at least one
	 * passenger row is ticked.
	 */
	private View.OnClickListener done = new View.OnClickListener(){
		public void onClick(View v) {
			if (mb.getCbxIsChecked()){
				Profile0=ticketInfo.getProfile0();
				Profile1=ticketInfo.getProfile1();
				Profile3=ticketInfo.getProfile3();
				Profile7=ticketInfo.getProfile7();
				// Sized by tmpProfile so that index i in each del array matches row i.
				delticketId=new String[tmpProfile.length];
				delticketNum=new String[tmpProfile.length];
				delProfile=new String[tmpProfile.length];
				delCount=0;
				for(int i=0;i<cmpTicRefund.length;i++){
					if (cmpTicRefund[i]!=null){
						if (cmpTicRefund[i].getCbxIsChecked()){
							delCount=delCount+1;
							delticketId[i]=ticketId[i];
							// A one-way ticket number is used as is; a round trip joins outbound
							// and return numbers with "|", for example "A" and "B" give "A|B".
							// getIvId equals the row index, so it indexes the same slot.
							if (ticketInfo.getRoundTrip().equals("0")){
								delticketNum[i]=goTicketNum[cmpTicRefund[i].getIvId()];
							} else {
								delticketNum[i]=goTicketNum[cmpTicRefund[i].getIvId()]+"|"+comeTicketNum[cmpTicRefund[i].getIvId()];
							}
							delProfile[i]=tmpProfile[i];
							// Adult outbound and adult round-trip both count as Profile0; any type
							// that is not adult, child or senior is taken off Profile7.
							if (tmpProfile[i].equals(ProfileInfo.ADULT_OUTBOUND)||tmpProfile[i].equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)){
								Profile0=Profile0-1;
							}else if (tmpProfile[i].equals(ProfileInfo.CHILD)){
								Profile1=Profile1-1;
							}else if (tmpProfile[i].equals(ProfileInfo.SENIOR)){
								Profile3=Profile3-1;
							}else {
								Profile7=Profile7-1;
							}
						}
					}
				}
				if (delCount!=0){
					refundPnr(24);
				} else {
					showMsg(getString(R.string.refcounterrtitle),getString(R.string.refcounterr));
				}
			} else {
				showMsg(getString(R.string.agreenochecktitle),getString(R.string.agreenocheck));
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The intent must carry "pnr" and "actiondate"; missing extras leave the fields null and
    	// break the loading that follows.
    	Bundle bd = this.getIntent().getExtras();
        this.pnr = bd.getString("pnr") ;
        this.actiondate = bd.getString("actiondate") ;
        // The booking is read from local storage for this reference and action date; every array
        // below comes from this object.
        ticketInfo= new CMPticketDetailInfo(this,pnr,actiondate,iDisplayWidth);
        splitstateo=ticketInfo.getSplitStates();
        Profile0=ticketInfo.getProfile0();
        Profile1=ticketInfo.getProfile1();
        Profile3=ticketInfo.getProfile3();
        Profile7=ticketInfo.getProfile7();
        goProfile=ticketInfo.getGoProfiles();
        comeProfile=ticketInfo.getComeProfiles();
        readFile();
        RoundTrip=ticketInfo.getRoundTrip();
        ticketId=ticketInfo.getTicketIds();
        ticketNum=ticketInfo.getTicketNums();
        disGoGetStatus=ticketInfo.getGoDisGetStatus();
        disComeGetStatus=ticketInfo.getComeDisGetStatus();
        goSeat=ticketInfo.getGoSeats();
        comeSeat=ticketInfo.getComeSeats();
        goTicketNum=ticketInfo.getGoTicketNos();
        comeTicketNum=ticketInfo.getComeTicketNos();  
        goTicketId=ticketInfo.getGoTicketIds();
        comeTicketId=ticketInfo.getComeTicketIds();
        // Five-slot buffers, so checkdata can place at most five passengers, one for each prefix
        // P1 to P5.
        goTmpTicketId=new String[5];
        comeTmpTicketId=new String[5];
        disTmpGoGetStatus=new String[5];
        disTmpComeGetStatus=new String[5];
        goTmpProfile=new String[5];
        comeTmpProfile=new String[5];
        goTmpSeat=new String[5];
        comeTmpSeat=new String[5];
        goTmpTicketNum=new String[5];
        comeTmpTicketNum=new String[5];
        // For a round trip the aligned arrays replace the originals. tmpProfile is the same array
        // as goProfile, so filling a gap writes into goProfile too; for example, if only the
        // return leg has passenger 2, goProfile[1] is null and takes comeProfile[1].
        if (RoundTrip.equals("1")){
        	checkdata();
        	disGoGetStatus=disTmpGoGetStatus;
        	disComeGetStatus=disTmpComeGetStatus;
        	goSeat=goTmpSeat;
            comeSeat=comeTmpSeat;
            goProfile=goTmpProfile;
            comeProfile=comeTmpProfile;
            goTicketNum=goTmpTicketNum;
            comeTicketNum=comeTmpTicketNum;
            tmpProfile=goProfile;
            for(int i=0;i<goProfile.length;i++){
            	if (goProfile[i]==null){
            		if (comeProfile[i]!=null){
            			tmpProfile[i]=comeProfile[i];
            		}
            	}
            }
        } else {
        	// One-way: tmpProfile shares goProfile and keeps whatever length ticketInfo returned.
        	tmpProfile=goProfile;
        }
        // Uses the telephony device id and falls back to Settings.Secure.ANDROID_ID when none is
        // returned.
        TelephonyManager tm=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    	IMEI=tm.getDeviceId();
    	if (IMEI==null||IMEI.equals("")){
        	IMEI=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    	}
    	super.onCreate(savedInstanceState);
    	context=this;
    	setBtnStatus(false,false);
    	//設定Title名稱
    	this.setTitle(getString(R.string.delrefund), 22, Color.WHITE);
    	// "1" in the language resource selects the English images and paddings here and in
    	// createTitleBar.
    	if (this.getString(R.string.language).equals("1")){
    		MenuBarImgs=ImgsInfo.MenuBarEnImgs;
		}
        //建立TitleBar
    	createTitleBar();
    	LinearLayout svbg=new LinearLayout(this);
    	ScrollView sv=new ScrollView(this);
    	svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
        // Container for the passenger rows; createPassengersList adds to it, so it must exist
        // before that call.
        tdbg = new LinearLayout(this);
        tdbg.setPadding(0, 10, 0, 10);
        tdbg.setOrientation(LinearLayout.VERTICAL);
        tdbg.setGravity(Gravity.CENTER);
		// 列出乘客清單
        createPassengersList();
        // 建立Menu Bar
        createMenuBar();
        //將元件加到畫面上
		sv.addView(tdbg);
		svbg.addView(sv,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        linearlayout.addView(trTrainInfobg, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		linearlayout.addView(svbg, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, iDisplayHeight-288));
        linearlayout.addView(mb, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
    }
    
    /**
     * For each slot label P1 to P5, scans every ticket index and copies the data of any outbound
     * or return ticket whose first two characters equal the label. For example, outbound id "P3x"
     * matches "P3" and lands in slot 2. When two ids share a prefix the later index wins. Each
     * non-null id needs at least two characters, and comeTicketId must be at least as long as
     * goTicketId.
     */
    private void checkdata(){
    	String[] chs={"P1","P2","P3","P4","P5"};
    	for(int j=0;j<chs.length;j++){
    		for(int k=0;k<goTicketId.length;k++){
    			if (goTicketId[k]!=null){
    				if (chs[j].indexOf(goTicketId[k].substring(0, 2))>-1){
    					goTmpTicketId[j]=goTicketId[k];
    	    			disTmpGoGetStatus[j]=disGoGetStatus[k];
    	    	        goTmpProfile[j]=goProfile[k];
    	    	        goTmpSeat[j]=goSeat[k];
    	    	        goTmpTicketNum[j]=goTicketNum[k];
    				}
    			}
    			if (comeTicketId[k]!=null){
    				if (chs[j].indexOf(comeTicketId[k].substring(0, 2))>-1){
    					comeTmpTicketId[j]=comeTicketId[k];
    	    			disTmpComeGetStatus[j]=disComeGetStatus[k];
    	    			comeTmpProfile[j]=comeProfile[k];
    	    	        comeTmpSeat[j]=comeSeat[k];
    	    	        comeTmpTicketNum[j]=comeTicketNum[k];
    				}
    			}
    		}
    	}
    }
    
    /**
     * 建立TitleBar，繪出票種、車廂、座位等標題
     */
	private void createTitleBar(){
		/*1.新增票種、車廂、座位標題列*/
		trTrainInfobg = new TableRow(this);
		TableRow trTrainInfo = new TableRow(this);
		TextView sTicType= new TextView(this);
		TextView sArea= new TextView(this);
		TextView sSeat= new TextView(this);
		trTrainInfobg.setGravity(Gravity.CENTER);
		trTrainInfobg.setBackgroundResource(R.drawable.querytrainheadernoline);
		trTrainInfo.setGravity(Gravity.CENTER_VERTICAL);
		sTicType.setTextColor(Color.DKGRAY);
		sTicType.setText(getString(R.string.tickettype));
		sArea.setTextColor(Color.DKGRAY);
		sArea.setText(getString(R.string.darea));
		sSeat.setTextColor(Color.DKGRAY);
		sSeat.setText(getString(R.string.dseat));
        /*依語系設定不同的背景與間距*/
		if (this.getString(R.string.language).equals("1")){
			trTrainInfo.setBackgroundResource(R.drawable.querypassengerheadere);
			sTicType.setPadding(40, 0, 5, 5);
			sArea.setPadding(0, 0, 20, 5);
			sSeat.setPadding(15, 0, 10, 5);
		} else {
			trTrainInfo.setBackgroundResource(R.drawable.querypassengerheader);
			sTicType.setPadding(65, 0, 20, 5);
			sArea.setPadding(15, 0, 15, 5);
			sSeat.setPadding(30, 0, 10, 5);
		}
		trTrainInfo.addView(sTicType,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trTrainInfo.addView(sArea,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trTrainInfo.addView(sSeat,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trTrainInfobg.addView(trTrainInfo,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

    /**
     * 繪出可退票的乘客清單項目
     */
	private void createPassengersList(){
		// With an empty profile array nothing is built and cmpTicRefund and bDel stay null.
		if (tmpProfile.length>0){
			cmpTicRefund = new CMPdisTicRefund[tmpProfile.length];
			bDel = new boolean[tmpProfile.length];
			int ccount=0;
			for(int i=0; i < tmpProfile.length ; i++) {
				canDelCount=canDelCount+1;
				String mProfile="";
				// A null or unknown passenger type leaves the caption blank.
				if (tmpProfile[i]!=null){
					if (tmpProfile[i].equals(ProfileInfo.ADULT_OUTBOUND)||tmpProfile[i].equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)){
						mProfile=getString(R.string.profile0);
					} else if (tmpProfile[i].equals(ProfileInfo.CHILD)){
						mProfile=getString(R.string.profile1);
					} else if (tmpProfile[i].equals(ProfileInfo.SENIOR)){
						mProfile=getString(R.string.profile3);
					} else if (tmpProfile[i].equals(ProfileInfo.DISABLED)){
						mProfile=getString(R.string.profile7);
					}
				}
				bDel[i]=false;
				// Every slot gets a row whose id and ivId both equal its index; the done listener
				// uses ivId to read the ticket numbers for that slot.
				cmpTicRefund[i]=new CMPdisTicRefund(this,ticketInfo.getRoundTrip(),isS4);
				cmpTicRefund[i].setId(i);
				cmpTicRefund[i].setIvId(i);
				// A one-way row is shown only when its outbound status exists; a round-trip row is
				// shown when either leg's status exists.
				if (RoundTrip.equals("0")){
					cmpTicRefund[i].setInfo(mProfile,disGoGetStatus[i], goSeat[i]);
					if (disGoGetStatus[i]!=null){
						tdbg.addView(cmpTicRefund[i], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				} else {
					cmpTicRefund[i].setInfo(mProfile,disGoGetStatus[i],disComeGetStatus[i], goSeat[i], comeSeat[i]);
					ccount=ccount+1;
					if (disGoGetStatus[i]!=null||disComeGetStatus[i]!=null){
						tdbg.addView(cmpTicRefund[i], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				}
			}				
		}
	}
	/**
	 * 建立Menu Bar
	 */
	private void createMenuBar(){
		//依圖檔名稱取得Menu Bar的圖片
    	mb=new CMPmenuBarYcYbb(this);
		// Resolves each image name to a drawable id by name; a name with no drawable gives id 0.
		for(int i=0;i<this.MenuBarImgs.length;i++){
			MenuBarImges[i]=this.getResources().getIdentifier(MenuBarImgs[i], "drawable", this.getPackageName());
		}
    	img1=MenuBarImges[0];
    	img2=MenuBarImges[1];
    	img3=MenuBarImges[2];
    	img4=MenuBarImges[3];
    	img5=MenuBarImges[4];
    	img6=MenuBarImges[5];
    	img7=MenuBarImges[6];
    	img8=MenuBarImges[7];
    	img9=MenuBarImges[8];
    	img10=MenuBarImges[9];
    	mb.setImg(img1, img2, img3, img4, img5, img6, img7, img8,img9,img10);
    	mb.setIvNum(ConfInfo.rednum, -1, 130);
    	//設定Menu Bar上元件的寬度 
    	mb.setMenuBtnSize(iDisplayWidth/5);
    	mb.setCbxText(getString(R.string.checkdelrefund));
    	//取消按鈕與下一頁按鈕的文字
    	mb.setDownLeftBtnText(getString(R.string.cancels), 18, Color.WHITE);
    	mb.setDownRightBtnText(getString(R.string.ok), 18, Color.WHITE);
    	// Marks button 4 as pressed; cancelling the exit dialog calls this again to undo the
    	// highlight that maintouch set on another button.
    	mb.setImgDown(4);
    	//設定按鈕的寬度
    	mb.setBtnLayoutpam(iDisplayWidth/2-5);
    	//設定取消/下一頁按鈕功能
    	mb.setBtnOnClickListener(cancel, done);
		// ImageView加入OnTouchListener
		mb.btn1.setOnTouchListener(maintouch);		    		
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);		    		
		mb.btn4.setOnTouchListener(maintouch);		    		
		mb.btn5.setOnTouchListener(maintouch);
	}
	
	/**
	 * The dialog shows itself when constructed, so no reference is kept; the answer comes back to
	 * onDone or onCancel with this id.
	 */
	private void showExitComfirm(int dialogid){
		@SuppressWarnings("unused")
		ShowMsgDialog dig = new ShowMsgDialog(this, this, dialogid, null,
				null, iDisplayWidth, 0,
				getString(R.string.exitconfirmtitle), getString(R.string.exitconfirm),
				getString(R.string.cancel), getString(R.string.ok));
	}
	
	@SuppressWarnings("unused")
	protected void refundPnr(int taskid){
    	String ticNum="";
        for(int i=0;i<delticketNum.length;i++) {
        	if (delticketNum[i]!=null){
        		if (ticNum.length()>0){
        			ticNum=ticNum+"|";
        		}
        		ticNum=ticNum+delticketNum[i];
        	}
        }
	    	// The request is filled from ticketInfo; the profile counts sent are the booking's
	    	// stored counts.
	    	final UnPayParam unpayparam = new UnPayParam(this.IMEI);
	    	unpayparam.setTicketId(this.ticketInfo.getTicketIds());
	    	unpayparam.setTicketNum(this.ticketInfo.getTicketNums());
	    	unpayparam.setQrCode(this.ticketInfo.getTicketCode());
	    	unpayparam.setBookingDateTime(this.ticketInfo.getBookingDateTime());
	    	unpayparam.setTrainInterval(this.ticketInfo.getTrainInterval());
	    	unpayparam.setPnr(pnr);
	   	 	unpayparam.setActionDate(this.ticketInfo.getActionDate());
	   	 	unpayparam.setPnrState(this.ticketInfo.getPnrState());
		   	 unpayparam.setGoTrainNo(this.ticketInfo.getGoTrainNo());
	   	 	unpayparam.setProfile0(ticketInfo.getProfile0());
	   	   	unpayparam.setProfile1(ticketInfo.getProfile1());
	   	   	unpayparam.setProfile3(ticketInfo.getProfile3());
	   	   	unpayparam.setProfile7(ticketInfo.getProfile7());
            unpayparam.setIdentifyId(ticketInfo.getContactId());
	   	    unpayparam.setTotalPrice(ticketInfo.getTotalTicketPrice());
	   	    unpayparam.setAllticketId(ticketInfo.getTicketId());
	   	    unpayparam.setTicketNums(ticNum);
	   	    unpayparam.setTrainSegments(ticketInfo.getTrainIndex());
	   	    // Turns a "YYYY/MM/DD" date and "HH:mm" time into "YYYY-MM-DD HH:mm:00".
	   	    unpayparam.setDeptDateTime(ticketInfo.getGoDEPDate().replace("/", "-")+" "+ticketInfo.getGoDEPTime()+":00");
	   	    // The stored calendar event id must be numeric, or parseInt throws
	   	    // NumberFormatException before the task starts.
	   	    unpayparam.setGoCalEventId(Integer.parseInt(ticketInfo.getGoCalEventId()));
	   	    unpayparam.setGoTrainNo(ticketInfo.getGoTrainNo());
	   	    // Only a round trip adds the return leg's event id and train number.
	   	    if(ticketInfo.getRoundTrip().equals("1")){
	   	    	unpayparam.setComeCalEventId(Integer.parseInt(ticketInfo.getComeCalEventId()));
	   	    	unpayparam.setComeTrainNo(ticketInfo.getComeTrainNo());
			}
	        // The task is kept in a field because onFinished reads its result from there; the task
	        // id routes both onRun and onFinished.
	        refundpnr = new SimpleTask();
	        refundpnr.setTaskRunner(this);
			refundpnr.runTask(this, TaskIdInfo.refundpnr,getString(R.string.checkrefunddataing), unpayparam);		
	}
	
	private SimpleTask refundpnr;
	
	/**
	 * Shown with id 0, which onDone does not handle, so closing it only dismisses it.
	 */
	private void showMsg(String title,String msg){
		@SuppressWarnings("unused")
		ShowMsgDialog dig = new ShowMsgDialog(this, this, 0, null,
				null, iDisplayWidth, 0,
				title, msg, getString(R.string.ok), "");
	}

	@Override
	public void onRun(String etcode) {
	}

	/**
	 * Any result from the opened screen closes this one as well; RESULT_OK and its data are passed
	 * back to the caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK){
			setResult(RESULT_OK,data);
		}
		this.finish();
	}

	/**
	 * Only the exit confirmation needs clean-up: button 4 is highlighted again because maintouch
	 * highlighted the touched button.
	 */
	@Override
	public void onCancel(int id) {
		if (id==49){
			mb.setImgDown(4);
		}
	}
	
	/**
	 * 判斷ConfInfo公用變數有沒有參數的設定，如果沒有的話則從設定檔裡面讀取版本資料
	 */
	private void checkConfInfo() {
		// Fills the static version fields only when they are unset; a parameter version of "0.0"
		// also counts as unset. Each service call runs this first so the client gets current
		// versions.
		if (ConfInfo.appVersion.equals("")) {
			this.setAppVersion();
		}
		if (ConfInfo.paramVersion.equals("") || ConfInfo.paramVersion.equals("0.0")) {
			this.setParamVersion();
		}
	}

	/**
	 * 讀取手持裝置已安裝之版本，設為ConfInfo 代碼類別之APP Version
	 */
	private void setAppVersion() {
		// If the package cannot be found, the stack trace is printed and appVersion stays as it
		// was.
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			ConfInfo.appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 從參數資料表讀取參數版本，設為ConfInfo 代碼類別之Param Version
	 */
	private void setParamVersion() {
		// The version is copied only when the table loads and holds a non-empty value.
		final Parameter tbparameter = new Parameter(this);
		if ((tbparameter.load()) && (!tbparameter.ParameterVersion.equals(""))) {
			ConfInfo.paramVersion = tbparameter.ParameterVersion;
		}
	}
	
	/**
	 * The left button is blank and the right one is OK, so the only answer is onDone with
	 * dialogid.
	 */
	private void showDoMsg(int dialogid,String title,String msg){
		@SuppressWarnings("unused")
		ShowMsgDialog dig = new ShowMsgDialog(this, this, dialogid, null, null,
				iDisplayWidth, 0, title, msg,
				"", getString(R.string.ok));
	}
	
	/**
	 * Lock and updateLooper link showMustUpdateDialog with onDone for dialog 51: the caller waits
	 * on Lock, and the dialog's answer notifies it and stops the looper.
	 */
	private Object Lock = new Object();
	private volatile Looper updateLooper;

	/**
	 * 當手機設定版本小於請求起始版本Ver. ,APP程式要求使用者更新APP版本後繼續執行其他作業
	 */
	private void showMustUpdateDialog() {
		// Runs only once per app state: a looper thread shows dialog 51 and the caller blocks in
		// Lock.wait until onDone(51) sets bMustUpDateApp, notifies and quits the looper. A second
		// call in the same flow then returns at once because the flag is set.
		if (!ConfInfo.bMustUpDateApp) {
			new Thread() {
				public void run() {
					Looper.prepare();
					updateLooper = Looper.myLooper();
					showDoMsg(51,getString(R.string.plsupdatetitle),getString(R.string.plsupdatepropose));
					Looper.loop();
				}
			}.start();
			try {
				synchronized (Lock) {
					Lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private SimpleTask paramupdate;

	private void getParamupdate(String imei){
		// Kept in a field so onFinished can read the sync result.
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate, getString(R.string.paramupdateing), imei);
	}
	
	/**
	 * Display type 3 with OK only; param1 and param2 are handed back to onDone, where dialog 55
	 * archives param1.
	 */
	private void showNoRefundToHistoryDialog(int dialogid,Object param1,Object param2){
		@SuppressWarnings("unused")
		ShowMsgDialog dig = new ShowMsgDialog(this, this, dialogid, param1,
				param2, iDisplayWidth, 3,
				getString(R.string.plsnotetitle),
				getString(R.string.norefundmsg), "", getString(R.string.ok));
	}
	
	private void showUpdatePnrToHistoryDialog(int dialogid,Object param1,Object param2){
		@SuppressWarnings("unused")
		ShowMsgDialog dig = new ShowMsgDialog(this, this, dialogid, param1,
				param2, iDisplayWidth, 3,
				getString(R.string.norecord), getString(R.string.insertagain),
				"", getString(R.string.ok));
	}
	
	/**
	 * Offers cancel or update; choosing update re-queries the booking through onDone for dialog
	 * 69.
	 */
	private void showUpdatePnrRecordDialog(int dialogid,Object param1,Object param2){
		@SuppressWarnings("unused")
		ShowMsgDialog dig = new ShowMsgDialog(this, this, dialogid, param1,
				param2, iDisplayWidth, 0,
				getString(R.string.pnrupdatetitle),
				getString(R.string.pnrupdate), getString(R.string.cancel),
				getString(R.string.update));
	}
	
	protected String getDateToMM(String date){
		String sDate="";
		sDate=date;
		// A hold limit equal to either localized 30-minute string gives the outbound departure
		// minus 30 minutes. Any other value is read as a date, set to 24:00 and moved back one
		// minute, so date D becomes 23:59 on D.
		if(date.equals(getString(R.string.check30))||date.equals(getString(R.string.s30))){
			Calendar goDateTime = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/", ""), ticketInfo.getGoDEPTime().replace(":", ""));
			goDateTime.add(Calendar.MINUTE, -30);				
			sDate = FieldRegular.formatDate(goDateTime, 10);
		} else {
			Calendar goDateTime = FieldRegular.StrToCalendar(sDate.replace("/", ""), "2400");
			goDateTime.add(Calendar.MINUTE, -1);
			sDate = FieldRegular.formatDate(goDateTime, 10);
		}
		return sDate;
	}
	
	/**
	 * 警告訊息確認的事件監聽，依對話框的id執行對應的作業或跳轉到符合的Activity
	 */
	@Override
	public void onDone(int id, Object param1, Object param2) {
		if (id == 49) {
			// 離開網路訂票系統時，判斷使用者是點選哪一頁離開
			Intent intent = new Intent();
			// btnId is the view id of the touched menu button; ids 1 to 4 map to specific screens,
			// and anything else opens OtherForm.
			if (btnId == 1) {
				intent.setClass(this, WelcomeForm.class);
			} else if (btnId == 2) {
				intent.setClass(this, TrainInquiryForm.class);
			} else if (btnId == 3) {
				intent.setClass(this, UnPaidGetListForm.class);
    			Bundle bd = new Bundle();
    			bd.putInt("iUnPaidGet", 0);
    			intent.putExtras(bd);			
			} else if (btnId == 4) {
				intent.setClass(this, PNRUpDateRefundListForm.class);
    			Bundle bd = new Bundle();
    			bd.putInt("iUpDateRefund", 0);
    			intent.putExtras(bd);				
			} else {
				intent.setClass(this, OtherForm.class);
			}
			this.startActivity(intent);
		} else if (id == 50) {
			Intent intent;
			try {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
				this.startActivity(intent);
			} catch (Exception e) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
				this.startActivity(intent);
			}
		} else if (id == 51) {
			ConfInfo.bMustUpDateApp = true;
			synchronized (Lock) {
				Lock.notify();
			}
			if (updateLooper != null) {
				updateLooper.quit();
				updateLooper = null;
			}
		} else if (id == 71){
			this.finish();
		} else if (id==55){
			if (param1 instanceof UnPayParam) UpDatePnr.updatePnrRecordArchive(this, (UnPayParam) param1);
			else UpDatePnr.updatePnrRecordArchive(this, (QueryPNRParam) param1);
			DeleteCal();
			Intent intent = new Intent();
			intent.setClass(this, PNRUpDateRefundListForm.class);
			Bundle bd = new Bundle();
			bd.putInt("iUpDateRefund", 1);
			intent.putExtras(bd);			
			this.startActivity(intent);
		} else if (id == 59) {
			final QueryPNRParam querypnrparam = (QueryPNRParam) param1;
			TransResult querypnrresult = (TransResult) param2;
			OldPnrState=querypnrparam.getPnrState();
			NewPnrState=querypnrresult.pnrRecord.pnrState;
			DeleteCal();
			UpDatePnr.updatePnrRecord008(this, querypnrresult, querypnrparam.getSplit(), querypnrparam.IMEI);
			// ticketInfo is reloaded only when the new result still has a refundable ticket;
			// otherwise the user is offered archiving through dialog 55.
			if (canRefund(querypnrresult)) {
				ticketInfo= new CMPticketDetailInfo(this,querypnrparam.getPnr(),querypnrparam.getActionDate(),iDisplayWidth);
				String msg=getString(R.string.u008ok);
				if (NewPnrState.equals("0")) {
					if (PayFlag&&checkTime()) {
						// "@@" becomes PayTime+1; the addition happens before the string
						// concatenation, so PayTime 2 gives "3".
						msg=getString(R.string.u008okpaywarning).replace("@@", PayTime+1+"");
						UpTicketCalID(CalendarEvent.insertCalendar(this,getPayCalendarTitles(),getPayCalendarContext(), FieldRegular.StrDtToCalendar(getDateToMM(ticketInfo.getPayHoldLimitvalue()).replace("/", "").replace(":", "").replace(" ", "")), toPayMins(PayTime+1),calendarURL,calendarEventURL,calendarReminderURL),
								CalEventMins+"",ticketInfo.getGoTrainNo());
					}
				} else if (NewPnrState.equals("2")) {
					if (GoFlag&&(checkGoGoTime()||checkGoComeTime())){
						msg=getString(R.string.u008okgowarning).replace("@@", GoTime+1+"");
						InsertCal();
					}
				}
				// Its OK leads to onDone for dialog 66, which picks the next screen from
				// OldPnrState and NewPnrState.
				ShowMsgDialog dig3 = new ShowMsgDialog(this, this, 66, null,
						null, iDisplayWidth, 0,
						 "", msg, "", getString(R.string.ok));
			} else {
				showUpdatePnrToHistoryDialog(55,querypnrparam,querypnrresult);
			}
		} else if (id == 69) {
			final QueryPNRParam querypnrparam = new QueryPNRParam(this.IMEI);
			querypnrparam.setPnr(pnr);
	        querypnrparam.setActionDate(this.ticketInfo.getActionDate());
	        querypnrparam.setPnrState(this.ticketInfo.getPnrState());
	        querypnrparam.setSplit(this.ticketInfo.getSplit());
            querypnrparam.setIdentifyId(this.ticketInfo.getContactId());
		    querypnrparam.setTotalPrice(this.ticketInfo.getTotalTicketPrice());
		    querypnrparam.setProfile0(ticketInfo.getProfile0());
		    querypnrparam.setProfile1(ticketInfo.getProfile1());
		    querypnrparam.setProfile3(ticketInfo.getProfile3());
		    querypnrparam.setProfile7(ticketInfo.getProfile7());
		    querypnrparam.setAllticketId(ticketInfo.getTicketId());
	        queryPNR(37, querypnrparam);
		} else if (id==66) {
    		Intent intent = new Intent();
			Bundle bd = new Bundle();
	    	// An unchanged state returns to the refund list. A change to "4" goes to the welcome
	    	// screen, and any other change to the unpaid list.
	    	if (OldPnrState.equals(NewPnrState)) {
				intent.setClass(this, PNRUpDateRefundListForm.class);
				bd.putInt("iUpDateRefund", 1);
	    	} else if (NewPnrState.equals("2")) {
				intent.setClass(this, UnPaidGetListForm.class);
				bd.putInt("iUnPaidGet", 1);
	    	} else if (NewPnrState.equals("4")) {
				intent.setClass(this, WelcomeForm.class);
	    	} else {
				intent.setClass(this, UnPaidGetListForm.class);
				bd.putInt("iUnPaidGet", 1);
	    	}
			intent.putExtras(bd);
			this.startActivity(intent);
	    } else if (id == 70) {
			Intent intent = new Intent();			
			intent.setClass(this, PNRUpDateRefundListForm.class);
			Bundle bd = new Bundle();
			bd.putInt("iUpDateRefund", 1);
			intent.putExtras(bd);
			this.startActivity(intent);
		} else if (id == 3) {
			final QueryPNRParam querypnrparam = new QueryPNRParam(this.IMEI);
			querypnrparam.setPnr(pnr);
	        querypnrparam.setActionDate(this.ticketInfo.getActionDate());
	        querypnrparam.setPnrState(this.ticketInfo.getPnrState());
	        querypnrparam.setSplit(this.ticketInfo.getSplit());
            querypnrparam.setIdentifyId(this.ticketInfo.getContactId());
		    querypnrparam.setTotalPrice(this.ticketInfo.getTotalTicketPrice());
		    querypnrparam.setProfile0(ticketInfo.getProfile0());
		    querypnrparam.setProfile1(ticketInfo.getProfile1());
		    querypnrparam.setProfile3(ticketInfo.getProfile3());
		    querypnrparam.setProfile7(ticketInfo.getProfile7());
		    querypnrparam.setAllticketId(ticketInfo.getTicketId());
	        queryPNR(37, querypnrparam);
		}
	}
	
	/**
	 * Kept in querypnrs so onFinished can read the result; the id passed in must match the query
	 * branch in onRun and onFinished.
	 */
	protected void queryPNR(int taskid,QueryPNRParam querypnrparam) {
    	querypnrs = new SimpleTask();
        querypnrs.setTaskRunner(this);
 		querypnrs.runTask(this, taskid,getString(R.string.connecting), querypnrparam);
    }
    
    private SimpleTask querypnrs;
    
    /**
     * True as soon as any split state is "G" or "A"; an empty array gives false and a null element
     * throws.
     */
    private boolean canRefund(String[] SplitStates) {
		boolean canRefund = false;
		for (int j = 0; j < SplitStates.length; j++) {
			if (SplitStates[j].equals("G")||SplitStates[j].equals("A")) {
				canRefund = true;
				break;
			}
		}
		return canRefund;
	}
    
    /**
     * Same as the array overload, but a server split state of "-" also counts as refundable.
     */
    private boolean canRefund(TransResult result) {
		boolean canRefund = false;
		for (int j = 0; j < result.tickets.length; j++) {
			if (result.tickets[j].splitState.equals("-")||result.tickets[j].splitState.equals("G")||result.tickets[j].splitState.equals("A")) {
				canRefund = true;
				break;
			}
		}
		return canRefund;
	}
    
    private boolean canRefund(UnpayResult result) {
		boolean canRefund = false;
		for (int j = 0; j < result.tickets.length; j++) {
			if (result.tickets[j].splitState.equals("-")||result.tickets[j].splitState.equals("G")||result.tickets[j].splitState.equals("A")) {
				canRefund = true;
				break;
			}
		}
		return canRefund;
	}
    
    /**
     * True only when the outbound departure is at least 1+GoTime hours away; for example, with
     * GoTime 2 at 10:00, departure must be 13:00 or later. An unparsable date gives false.
     */
    private boolean checkGoGoTime() {
		boolean isAlert = false;
		Calendar cal = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ticketInfo.getGoDEPTime().replace(":", ""));
		Calendar nowDateTimeMore1 = Calendar.getInstance();
		nowDateTimeMore1.add(Calendar.HOUR, +1);
		if (cal != null && nowDateTimeMore1 != null) {
			if (!cal.before(nowDateTimeMore1)) {
				nowDateTimeMore1.add(Calendar.HOUR, +GoTime);
				if (!cal.before(nowDateTimeMore1)) {
					isAlert = true;
				}
			}
		}
		return isAlert;
	}
    
    private boolean checkGoComeTime() {
		boolean isAlert = false;
		// One-way bookings always give false; otherwise the return departure gets the same
		// 1+GoTime hour test.
		if (this.ticketInfo.getRoundTrip().equals("1")){
			Calendar cal = FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ticketInfo.getComeDEPTime().replace(":", ""));
			Calendar nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR, +1);
			if (cal != null && nowDateTimeMore1 != null) {
				if (!cal.before(nowDateTimeMore1)) {
					nowDateTimeMore1.add(Calendar.HOUR, +GoTime);
					if (!cal.before(nowDateTimeMore1)) {
						isAlert = true;
					}
				}
			}
		}
		return isAlert;
	}
    
    private boolean checkTime() {
		boolean isAlert = false;
		Calendar cal;
		// For a 30-minute hold the departure must be at least 1 hour 30 minutes plus PayTime hours
		// away. Otherwise the hold date at 00:00 plus 24 hours, the end of that day, must be at
		// least 1+PayTime hours away; for example, PayTime 3 needs 4 hours left.
		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))||ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))){
			cal = FieldRegular.StrDtToCalendar(this.ticketInfo.getGoDEPDate().replace("/", "")+this.ticketInfo.getGoDEPTime().replace(":", ""));
			Calendar nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR, +1);
			nowDateTimeMore1.add(Calendar.MINUTE, +30);
			if (cal != null && nowDateTimeMore1 != null) {
				if (!cal.before(nowDateTimeMore1)) {
					nowDateTimeMore1.add(Calendar.HOUR, +PayTime);
					if (!cal.before(nowDateTimeMore1)) {
						isAlert = true;
					}
				}
			}			
		} else {
			cal = FieldRegular.StrDtToCalendar(this.ticketInfo.getPayHoldLimitvalue().replace("/", "")+"0000");
			cal.add(Calendar.HOUR, +24);
			Calendar nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR, +1);
			if (cal != null && nowDateTimeMore1 != null) {
				if (!cal.before(nowDateTimeMore1)) {
					nowDateTimeMore1.add(Calendar.HOUR, +PayTime);
					if (!cal.before(nowDateTimeMore1)) {
						isAlert = true;
					}
				}
			}
		}
		return isAlert;
	}
    
    private String getPayCalendarContext(){
    	return ticketInfo.getRoundTrip().equals("0")?	
    	getString(R.string.calendartitle0)
    	.replace("@pnr", pnr)
    	.replace("@datestation", ticketInfo.getGoDEPDate().substring(5)+ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc())
    	.replace("@date", ticketInfo.getGoDEPDate().substring(5))
    	.replace("@stationen", ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione())
    	:	
    	getString(R.string.calendartitle1)
    	.replace("@pnr", pnr)
    	.replace("@datestation1", ticketInfo.getGoDEPDate().substring(5)+" "+ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc()+" ")
    	.replace("@datestation2", ticketInfo.getComeDEPDate().substring(5)+" "+ticketInfo.getComeDEPStationc()+"-"+ticketInfo.getComeArrivalStationc()+" ")
    	.replace("@date1", ticketInfo.getGoDEPDate().substring(5))
    	.replace("@stationen1", ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione())
    	.replace("@date2", ticketInfo.getComeDEPDate().substring(5))
    	.replace("@stationen2", ticketInfo.getComeDEPStatione()+"-"+ticketInfo.getComeArrivalStatione());
    }
    
    /**
     * The title template depends only on one-way versus round trip and gets the booking reference.
     */
    private String getPayCalendarTitles(){
    	return ticketInfo.getRoundTrip().equals("0")?	
    	getString(R.string.calendartitles0).replace("@pnr", pnr)
    	:	
    	getString(R.string.calendartitles1).replace("@pnr", pnr);
    }
    
    private String getGoCalendarContext(){
    	return getString(R.string.calendartitle2)
    	.replace("@pnr", ticketInfo.getPnr())
    	.replace("@datestationtime", ticketInfo.getGoDEPDate().substring(5)+" "+ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc()+" "+ticketInfo.getGoDEPTime())
    	.replace("@date", ticketInfo.getGoDEPDate().substring(5))
    	.replace("@stationen", ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione())
    	.replace("@time", ticketInfo.getGoDEPTime());
    }
    
    /**
     * A one-way booking has no return leg, so the text is empty.
     */
    private String getComeCalendarContext(){
    	return this.ticketInfo.getRoundTrip().equals("1")?
    	getString(R.string.calendartitle2).replace("@pnr", pnr)
   	.replace("@datestationtime", ticketInfo.getComeDEPDate().substring(5)+" "+ticketInfo.getComeDEPStationc()+"-"+ticketInfo.getComeArrivalStationc()+" "+ticketInfo.getComeDEPTime())
   	.replace("@date", ticketInfo.getComeDEPDate().substring(5))
   	.replace("@stationen", ticketInfo.getComeDEPStatione()+"-"+ticketInfo.getComeArrivalStatione())
   	.replace("@time", ticketInfo.getComeDEPTime())
    	:"";
    }
    
    private String getCalendarTitles(){
    	return getString(R.string.calendartitles2).replace("@pnr", ticketInfo.getPnr());
    }
    
    private void InsertCal(){
    	/*更新行事曆*/
		if (this.ticketInfo.getPnrState().equals("6")){
			if (this.ticketInfo.getSplit().equals("-")){
				if (checkGoGoTime()) {
					// The event spans departure to arrival on the departure date, with a reminder
					// of (GoTime+1)*60 minutes, for example 180 when GoTime is 2; the new event id
					// and that lead time are written to the outbound train's row.
					this.UpTicketCalID(CalendarEvent.insertCalendar(this,getCalendarTitles(),getGoCalendarContext(),FieldRegular.StrDtToCalendar(this.ticketInfo.getGoDEPDate().replace("/", "")+this.ticketInfo.getGoDEPTime().replace(":", "")), FieldRegular.StrDtToCalendar(this.ticketInfo.getGoDEPDate().replace("/", "")+this.ticketInfo.getGoArrivalTime().replace(":", "")), toGoMins(GoTime+1),calendarURL,calendarEventURL,calendarReminderURL),
							CalEventMins+"",ticketInfo.getGoTrainNo());
		        } else {
		    	// When no reminder is set, the row's event id and minutes are reset to "0".
		    	this.UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
		        }
		    	if (this.ticketInfo.getRoundTrip().equals("1")){
		    		UpTicketCalID(CalendarEvent.insertCalendar(this,getCalendarTitles(),getComeCalendarContext(),FieldRegular.StrDtToCalendar(this.ticketInfo.getComeDEPDate().replace("/", "")+this.ticketInfo.getComeDEPTime().replace(":", "")), FieldRegular.StrDtToCalendar(this.ticketInfo.getComeDEPDate().replace("/", "")+this.ticketInfo.getComeArrivalTime().replace(":", "")), toGoMins(GoTime+1),calendarURL,calendarEventURL,calendarReminderURL),
							CalEventMins+"",ticketInfo.getComeTrainNo());
		    	}
			} else {
				if ((checkGoGoTime()&&this.ticketInfo.isGoSplitStatesG())) {
					UpTicketCalID(CalendarEvent.insertCalendar(this,getCalendarTitles(),getGoCalendarContext(),FieldRegular.StrDtToCalendar(this.ticketInfo.getGoDEPDate().replace("/", "")+this.ticketInfo.getGoDEPTime().replace(":", "")), FieldRegular.StrDtToCalendar(this.ticketInfo.getGoDEPDate().replace("/", "")+this.ticketInfo.getGoArrivalTime().replace(":", "")), toGoMins(GoTime+1),calendarURL,calendarEventURL,calendarReminderURL),
							CalEventMins+"",ticketInfo.getGoTrainNo());
		        } else {
			    	UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
		        }
		    	if (this.ticketInfo.getRoundTrip().equals("1")&&ticketInfo.isComeSplitStatesG()){
		    		UpTicketCalID(CalendarEvent.insertCalendar(this,getCalendarTitles(),getComeCalendarContext(),FieldRegular.StrDtToCalendar(this.ticketInfo.getComeDEPDate().replace("/", "")+this.ticketInfo.getComeDEPTime().replace(":", "")), FieldRegular.StrDtToCalendar(this.ticketInfo.getComeDEPDate().replace("/", "")+this.ticketInfo.getComeArrivalTime().replace(":", "")), toGoMins(GoTime+1),calendarURL,calendarEventURL,calendarReminderURL),
							CalEventMins+"",ticketInfo.getComeTrainNo());
		    	}
			}
		} else {
			if (checkGoGoTime()) {
				this.UpTicketCalID(CalendarEvent.insertCalendar(this,getCalendarTitles(),getGoCalendarContext(),FieldRegular.StrDtToCalendar(this.ticketInfo.getGoDEPDate().replace("/", "")+this.ticketInfo.getGoDEPTime().replace(":", "")), FieldRegular.StrDtToCalendar(this.ticketInfo.getGoDEPDate().replace("/", "")+this.ticketInfo.getGoArrivalTime().replace(":", "")), toGoMins(GoTime+1),calendarURL,calendarEventURL,calendarReminderURL),
	        		CalEventMins+"",ticketInfo.getGoTrainNo());
	        } else {
	    	this.UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
	        }
	    	if (this.ticketInfo.getRoundTrip().equals("1")){
	    		UpTicketCalID(CalendarEvent.insertCalendar(this,getCalendarTitles(),getComeCalendarContext(),FieldRegular.StrDtToCalendar(this.ticketInfo.getComeDEPDate().replace("/", "")+this.ticketInfo.getComeDEPTime().replace(":", "")), FieldRegular.StrDtToCalendar(this.ticketInfo.getComeDEPDate().replace("/", "")+this.ticketInfo.getComeArrivalTime().replace(":", "")), toGoMins(GoTime+1),calendarURL,calendarEventURL,calendarReminderURL),
	    			CalEventMins+"",ticketInfo.getComeTrainNo());
	    	}
		}
    }
    
    @SuppressWarnings("static-access")
	protected void DeleteCal(){
   			CalendarEvent.DeleteCalendarEvent(this,calendarEventURL,Integer.parseInt(ticketInfo.getGoCalEventId()));
   			this.UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
    	if (ticketInfo.getRoundTrip().equals("1")){
       			CalendarEvent.DeleteCalendarEvent(this,calendarEventURL,Integer.parseInt(ticketInfo.getComeCalEventId()));
       			this.UpTicketCalID("0","0",ticketInfo.getComeTrainNo());
    	}
    }
    
    private int toPayMins(int payTime) {
		// A 30-minute hold gives payTime*60 minutes and a date-based hold one minute less, so 3
		// gives 180 or 179; the value is also left in CalEventMins for the caller.
		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))||ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))){
			CalEventMins = payTime*60;
		} else {
	    	CalEventMins = payTime*60-1;
		}
    	return CalEventMins;
    }

    @SuppressWarnings("unused")
	private long getDateDifferent(java.util.Date d1, java.util.Date d2)
    {
        // Rounds the difference up to whole hours for a positive gap: 90 minutes is 5400 seconds,
        // the remainder 1800 is not zero, so the result is 1+1 = 2.
        return ((d1.getTime()-d2.getTime())/1000)%(60*60)==0?
        		((d1.getTime()-d2.getTime())/1000)/(60*60):((d1.getTime()-d2.getTime())/1000)/(60*60)+1;
    }
    
    /**
     * Hours to minutes, stored in CalEventMins as well, so 3 gives 180.
     */
    private int toGoMins(int goTime) {
    	CalEventMins = goTime*60;
    	return CalEventMins;
    }
    
    private boolean UpTicketCalID(String calID,String calMins,String trainNo){
		/*資料寫入SQLite*/
		final com.android.database.Ticketing tbTicketing=new com.android.database.Ticketing(this);   
		// Writes only when a row exists for this action date, booking and train; otherwise nothing
		// changes, and the method returns true either way.
		if (tbTicketing.loadbyTrainNo(this.ticketInfo.getActionDate(), this.ticketInfo.getPnr(), trainNo)){
			tbTicketing.CalEventId=calID;
			tbTicketing.CalEventMins=calMins;
			tbTicketing.update(this.ticketInfo.getActionDate(), this.ticketInfo.getPnr(), trainNo);
		}
		tbTicketing.close();
        return true;    	
    }

	@Override
	public Object onRun(int id, Object param) {
		// An unknown task id returns null.
		Object o=null;
		if (id==TaskIdInfo.refundpnr){
			UnPayParam upParam = (UnPayParam) param;
			checkConfInfo();
			// The client carries the device id and the version fields that checkConfInfo just
			// filled; the call's UnpayResult becomes the task result.
			ThsrServiceClient tclient = new ThsrServiceClient(upParam.IMEI,ConfInfo.deviceType, ConfInfo.appVersion, ConfInfo.paramVersion);
			UnpayResult unpayresult = tclient.refundPnr(upParam.getPnr(),
			upParam.getPnrVersion(), upParam.getPnrState(), upParam.getIdentifyId(), upParam.getTotalPrice()+"",
			upParam.getAllticketId(),upParam.getTicketNums(),upParam.getProfile0(),
			upParam.getProfile1(),upParam.getProfile3(),upParam.getProfile7(),upParam.getDeptDateTime());
			o = unpayresult;
		} else if (id==TaskIdInfo.querypnrs){
			QueryPNRParam querypnrparam = (QueryPNRParam) param;
			checkConfInfo();
	        //傳送資料並取得回傳結果
			ThsrServiceClient tclient = new ThsrServiceClient(querypnrparam.IMEI,ConfInfo.deviceType, ConfInfo.appVersion, ConfInfo.paramVersion);
			// The last argument "update" is sent as is with the query; the TransResult becomes the
			// task result.
			TransResult querypnrresult = tclient.queryPnr(querypnrparam.getPnr(),
			querypnrparam.getPnrVersion(), querypnrparam.getPnrState(), querypnrparam.getIdentifyId(),
			querypnrparam.getTotalPrice(), querypnrparam.getProfile0(),
			querypnrparam.getProfile1(), querypnrparam.getProfile3(), querypnrparam.getProfile7(), querypnrparam.getAllticketId(),"update");
			o = querypnrresult;
		} else if (id==TaskIdInfo.paramupdate){
			String imei = (String) param;
			checkConfInfo();
			ThsrServiceClient tclient = new ThsrServiceClient(imei,ConfInfo.deviceType, ConfInfo.appVersion, ConfInfo.paramVersion);
			SyncParameterResult syncParametergenResult = tclient.syncParameter();	
			o = syncParametergenResult;
		}
		return o;		
	}

	@Override
	public void onFinished(int id, Object param) {
		// param is the object given to runTask, so this branch gets back the same UnPayParam that
		// refundPnr built.
		if (id==TaskIdInfo.refundpnr){
			UnPayParam upParam = (UnPayParam) param;
			UnpayResult unpayresult = (UnpayResult)refundpnr.getResult();
			// A response that fails the code check gets a generic refund error and nothing else
			// happens.
			if (!CheckResult.checkCode(unpayresult)){
				showMsg("", getString(R.string.checkrefunderr));
				return;
			}
			// "100" and "011" are handled the same way, except that "011" first requires the app
			// update dialog.
			if (unpayresult.resultCode.equals("100")||unpayresult.resultCode.equals("011")){
				if (unpayresult.resultCode.equals("011")) {
					this.showMustUpdateDialog();
				}
				if (unpayresult.dataStatus.equals("000")){
					// In booking state "6" the returned split states are written to Ticketing and
					// ticketInfo is reloaded so later reads see them; checkDate always returns
					// true.
					if ((upParam.getPnrState()).equals("6")) {
						if (checkDate(unpayresult)) {
							ticketInfo= new CMPticketDetailInfo(this,pnr,actiondate,iDisplayWidth);
						}
					} 
					if (unpayresult.resultCode.equals("011")) {
						this.showMustUpdateDialog();
					}
					if (!unpayresult.unPayFlag){
						showMsg(getString(R.string.pnrrefundtfailedtitle), getString(R.string.pnrrefundtfailed));
					} else {
						if (CheckResult.checkResult(unpayresult)) {
							upParam.setUnPayFlag(unpayresult.unPayFlag);
							upParam.setEnabled(unpayresult.isEnabled);
							// The refund segments are flattened into parallel arrays so they fit
							// in a Bundle; the same index i in each array describes one segment.
							String[] ticketnumber = new String[unpayresult.refundSegements.length];
							String[] itineraryIndex = new String[unpayresult.refundSegements.length];
							double[] originalFarePrice = new double[unpayresult.refundSegements.length];
							String[] passengerIndex = new String[unpayresult.refundSegements.length];
							double[] refundValue = new double[unpayresult.refundSegements.length];
							int[] serviceCharge = new int[unpayresult.refundSegements.length];
							for (int i = 0 ; i < unpayresult.refundSegements.length; i++) {
								 passengerIndex[i] = unpayresult.refundSegements[i].passengerIndex;
								 itineraryIndex[i] = unpayresult.refundSegements[i].itineraryIndex;
								 ticketnumber[i] = unpayresult.refundSegements[i].ticketnumber;
								 originalFarePrice[i] = unpayresult.refundSegements[i].originalFarePrice;
								 refundValue[i] = unpayresult.refundSegements[i].refundValue;
								 serviceCharge[i] = unpayresult.refundSegements[i].serviceCharge;
							}
							Intent intent = new Intent();
							intent.setClass(this, RefundForm.class);						
							Bundle bd = new Bundle();
			    			bd.putStringArray("passengerIndex", passengerIndex);
			    			bd.putStringArray("itineraryIndex", itineraryIndex);
			    			bd.putDoubleArray("originalFarePrice", originalFarePrice);
			    			bd.putDoubleArray("refundValue", refundValue);
			    			bd.putIntArray("serviceCharge", serviceCharge);
			    			bd.putStringArray("ticketnumber", ticketnumber);
			    			bd.putString("split", ticketInfo.getSplit());
			    			// Both the split states from when the screen opened and the current
			    			// ones are passed on.
			    			bd.putStringArray("splitstateo", splitstateo);
			    			bd.putStringArray("splitstate", this.ticketInfo.getSplitStates());
			    			bd.putStringArray("ticNum", this.ticketInfo.getTicketNums());
			    			bd.putStringArray("ticId", this.ticketInfo.getTicketIds());
			    			bd.putStringArray("delProfile", delProfile);
			    			bd.putString("delProfilestr", ticketInfo.getProfileInfo());
			    			bd.putString("SplitStatesOTicNum", ticketInfo.getSplitStatesOTicNum());
			    	    	intent.putExtras(bd);
			    	    	// putExtra only accepts this object because UnPayParam is Serializable
			    	    	// or Parcelable.
			    	    	intent.putExtra("upParam", upParam);
							this.startActivity(intent);
						} else {
							showMsg("", getString(R.string.checkpnrerr));
						}
					}
				} else if (unpayresult.dataStatus.equals("001")) {
					showUpdatePnrToHistoryDialog(55,upParam,unpayresult);
				} else if (unpayresult.dataStatus.equals("008")||unpayresult.dataStatus.equals("014")){
					showUpdatePnrRecordDialog(69,upParam,unpayresult);
				} else if (unpayresult.dataStatus.equals("020")){
					MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, unpayresult.dataStatus);
					if (unpayresult.dataStatusMessage!=null) {
						if (!unpayresult.dataStatusMessage.equals("")) {
							showMsg("", unpayresult.dataStatusMessage);
						} else {
							showMsg(msginfo.Title, msginfo.Msg);
						}
					} else {
						showMsg(msginfo.Title, msginfo.Msg);
					}
				} else if (unpayresult.dataStatus.equals("025")) {
					@SuppressWarnings("unused")
					ShowMsgDialog dig = new ShowMsgDialog(this, this, 3, null,
							null, iDisplayWidth, 0,
							 "", getString(R.string.pnrdivrefundtfailed), getString(R.string.cancel), getString(R.string.update));
				} else {
					MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, unpayresult.dataStatus);
					showMsg(msginfo.Title, msginfo.Msg);
				}
			} else if (unpayresult.resultCode.equals("010")){
				getParamupdate(upParam.IMEI);
			} else if (unpayresult.resultCode.equals("012")) {
				showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
			}else {
				MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this, unpayresult.resultCode);
				showMsg(msginfo.Title, msginfo.Msg);
			}
		} else if (id==TaskIdInfo.querypnrs){
			QueryPNRParam querypnrparam = (QueryPNRParam) param;
			TransResult querypnrresult = (TransResult)querypnrs.getResult();
			if (!CheckResult.checkCode(querypnrresult)){
				showMsg("", getString(R.string.checkpnrerr));
				return; 
			}
			if (querypnrresult.resultCode.equals("100")||querypnrresult.resultCode.equals("011")){
				// A null data status is reported as an error before any comparison is made with
				// it.
				if (querypnrresult.dataStatus==null) {
					showMsg("", getString(R.string.checkpnrerr));
					return;
				}
				if (querypnrresult.dataStatus.equals("000")){
					if (CheckResult.checkResult(querypnrresult)) {
						if (querypnrresult.resultCode.equals("011")) {
							this.showMustUpdateDialog();
						}
						// Acts only when at least one stored split state differs from the
						// server's; when none differ, no message or navigation follows.
						if (checkTicStatus(querypnrresult.tickets)){
							// Reminders are removed before the record is overwritten, because
							// DeleteCal reads the event ids from the current ticketInfo.
							DeleteCal();
							UpDatePnr.updatePnrRecord008(this, querypnrresult, querypnrparam.getSplit(),querypnrparam.IMEI);
							if (canRefund(querypnrresult,ticketInfo.getTicketNums(),ticketInfo.getSplitStates())) {
								ticketInfo= new CMPticketDetailInfo(this,querypnrparam.getPnr(),querypnrparam.getActionDate(),iDisplayWidth);
								NewPnrState=ticketInfo.getPnrState();
								if (NewPnrState.equals("0")) {
									if (PayFlag&&checkTime()) {
										UpTicketCalID(CalendarEvent.insertCalendar(this,getPayCalendarTitles(),getPayCalendarContext(), FieldRegular.StrDtToCalendar(getDateToMM(ticketInfo.getPayHoldLimitvalue()).replace("/", "").replace(":", "").replace(" ", "")), toPayMins(PayTime+1),calendarURL,calendarEventURL,calendarReminderURL),
												CalEventMins+"",ticketInfo.getGoTrainNo());
									} 
								} else if (NewPnrState.equals("2")||NewPnrState.equals("4")||NewPnrState.equals("6")) {
									// Reminders are added only when checkRemier passes, GoFlag is
									// set and one leg departs far enough ahead.
									if (checkRemier()&&GoFlag&&(checkGoGoTime()||checkGoComeTime())){
										InsertCal();
									}
								}
								Intent intent = new Intent();			
								intent.setClass(this, PNRUpDateRefundListForm.class);
								Bundle bd = new Bundle();
								bd.putInt("iUpDateRefund", 1);
								intent.putExtras(bd);
			                    // CLEAR_TOP closes the screens above an existing refund list
			                    // instead of stacking another copy.
			                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								this.startActivity(intent); 
							} else {
								showNoRefundToHistoryDialog(55,querypnrparam,querypnrresult);
							}
						} 
					} else {
						showMsg("",getString(R.string.checkpnrerr));
						return;
					}
				} else if (querypnrresult.dataStatus.equals("001")) {
					showUpdatePnrToHistoryDialog(55,querypnrparam,querypnrresult);
				} else if (querypnrresult.dataStatus.equals("007")) {
					// A local last status of "", "-" or "0" becomes "2", "1" becomes "3", and any
					// other value is stored unchanged.
					String LastStatus=ticketInfo.getLastStatus();
					if (ticketInfo.getLastStatus().equals("")||ticketInfo.getLastStatus().equals("-")||ticketInfo.getLastStatus().equals("0")) {
						LastStatus="2";
					} else if (ticketInfo.getLastStatus().equals("1")) {
						LastStatus="3";
					}
					UpDatePnr.upDatePnrRecordLastStatus(this, actiondate, pnr,LastStatus);
					Intent intent = new Intent();			
					intent.setClass(this, PNRUpDateRefundListForm.class);
					Bundle bd = new Bundle();
					bd.putInt("iUpDateRefund", 1);
					intent.putExtras(bd);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(intent); 
				} else if (querypnrresult.dataStatus.equals("008")||querypnrresult.dataStatus.equals("014")){
					// ticketInfo is reloaded first so that the update below gets the locally
					// stored ticket numbers, split states and booking details.
					ticketInfo= new CMPticketDetailInfo(this,querypnrparam.getPnr(),querypnrparam.getActionDate(),iDisplayWidth);
					DeleteCal();
					UpDatePnr.updatePnrRecord008(this, querypnrresult,ticketInfo.getTicketNums(),ticketInfo.getSplitStates(),ticketInfo.getSplit(), ticketInfo.getBookingDateTime(),ticketInfo.getTrainInterval(),querypnrparam.IMEI);
					if (canRefund(querypnrresult,ticketInfo.getTicketNums(),ticketInfo.getSplitStates())) {
						ticketInfo= new CMPticketDetailInfo(this,querypnrparam.getPnr(),querypnrparam.getActionDate(),iDisplayWidth);
						NewPnrState=ticketInfo.getPnrState();
						if (NewPnrState.equals("0")) {
							if (PayFlag&&checkTime()) {
								UpTicketCalID(CalendarEvent.insertCalendar(this,getPayCalendarTitles(),getPayCalendarContext(), FieldRegular.StrDtToCalendar(getDateToMM(ticketInfo.getPayHoldLimitvalue()).replace("/", "").replace(":", "").replace(" ", "")), toPayMins(PayTime+1),calendarURL,calendarEventURL,calendarReminderURL),
										CalEventMins+"",ticketInfo.getGoTrainNo());
							} 
						} else if (NewPnrState.equals("2")||NewPnrState.equals("4")||NewPnrState.equals("6")) {
							if (checkRemier()&&GoFlag&&(checkGoGoTime()||checkGoComeTime())){
								InsertCal();
							}
						}
						Intent intent = new Intent();			
						intent.setClass(this, PNRUpDateRefundListForm.class);
						Bundle bd = new Bundle();
						bd.putInt("iUpDateRefund", 1);
						intent.putExtras(bd);
	                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						this.startActivity(intent); 
					} else {
						showNoRefundToHistoryDialog(55,querypnrparam,querypnrresult);
					}
				} else if (querypnrresult.dataStatus.equals("020")){
					MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, querypnrresult.dataStatus);
					if (querypnrresult.dataStatusMessage!=null) {
						if (!querypnrresult.dataStatusMessage.equals("")) {
							showMsg("", querypnrresult.dataStatusMessage);
						} else {
							showMsg(msginfo.Title, msginfo.Msg);
						}
					} else {
						showMsg(msginfo.Title, msginfo.Msg);
					}
				} else {
					MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, querypnrresult.dataStatus);
					showMsg(msginfo.Title, msginfo.Msg);
				}
			} else if (querypnrresult.resultCode.equals("010")){
				getParamupdate(querypnrparam.IMEI);
			} else if (querypnrresult.resultCode.equals("012")) {
				showDoMsg(50,getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
			} else {
				MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this, querypnrresult.resultCode);
				showMsg(msginfo.Title, msginfo.Msg);
			}
			// Set after every query outcome that reaches this point; the early returns above skip
			// it.
			bConn = true;
		} else if (id==TaskIdInfo.paramupdate){
			final SyncParameterResult syncParametergenResult = (SyncParameterResult)paramupdate.getResult();
			// A result that fails the check, a "102" busy code and any other code show a message;
			// only "100" attempts to store the parameters.
			if (!CheckResult.checkResult(syncParametergenResult)){
				showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
				return;
			}
			if (syncParametergenResult.resultCode.equals("100")){
					boolean b=UpDateSyncParameter.upDateSyncParameter(this, syncParametergenResult);
					if (b){
						showMsg(getString(R.string.paramupdatesucctitle), getString(R.string.paramupdatesucc));
				} else {
					showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
				}
			} else if (syncParametergenResult.resultCode.equals("102")){
				showMsg(getString(R.string.pnrstatustitle020), getString(R.string.systembusy));
			}else {
				showMsg(getString(R.string.paramupdatefalsetitle), getString(R.string.paramupdatefalse));
			}
		} 					
	}
	
	private boolean checkRemier() {
		// Only a state "6" booking with split "M" needs a "G" split state; every other booking
		// passes.
		return (ticketInfo.getPnrState().equals("6") && ticketInfo.getSplit().equals("M")) ? checkState() : true;
	}
	
	private boolean checkState() {
		boolean isState = false;
		// A null split-state array gives false; otherwise the first "G" gives true.
		if (this.ticketInfo.getSplitStates() != null) {
			for (int i = 0; i < this.ticketInfo.getSplitStates().length; i++) {
				if (this.ticketInfo.getSplitStates()[i].equals("G")){
					isState = true;break;
				}
			}
		} 
		return isState;		
	}

	private boolean canRefund(TransResult result,String[] ticNum,String[] splitState) {
		boolean canRefund = false;
		// For a state "6" booking whose split is not "-", tickets are matched by number. The
		// server's split state is used when it is set and not "-", otherwise the local state at
		// the matched index; "G" or "A" makes it refundable. For example, server "-" with local
		// "G" gives true. Every other booking is refundable.
		if (result.pnrRecord.pnrState.equals("6")&&!result.pnrRecord.split.equals("-")) {
			for (int i = 0; i < result.tickets.length ; i++) {
				for (int j=0;j<ticNum.length;j++) {
					if (result.tickets[i].ticketNum.equals(ticNum[j])){
					    if (result.tickets[i].splitState != null && !result.tickets[i].splitState.equals("") && !result.tickets[i].splitState.equals("-")) {
					    	if (result.tickets[i].splitState.equals("G")||result.tickets[i].splitState.equals("A")) {
					    		canRefund = true; break;
					    	}
					    } else {
					    	if (splitState[j].equals("G")||splitState[j].equals("A")) {
					    		canRefund = true; break;
					    	}
					    }
					}
				}
			}
		} else {
			canRefund = true;
		}
		return canRefund;
	}

	private boolean checkTicStatus(Ticket[] tickets) {
		boolean isChange = false;
		if (this.ticketInfo.getSplitStates() != null) {
			for (int i = 0; i < this.ticketInfo.getSplitStates().length; i++) {
				// Compares by index, so the server must return at least as many tickets as there
				// are local split states; a null local array gives false.
				if (!this.ticketInfo.getSplitStates()[i].equals(tickets[i].splitState)) {
					isChange = true;break;
				}
			}
		}
		return isChange;
	}
	
	private boolean checkDate(UnpayResult unpayresult){
		final com.android.database.Ticketing tbticketing=new com.android.database.Ticketing(this);
		// Only non-empty split states other than "-" are written, each to the row keyed by that
		// ticket's action date, booking and ticket number.
		for(int i=0;i<unpayresult.tickets.length;i++){
			if (unpayresult.tickets[i].splitState != null && !unpayresult.tickets[i].splitState.equals("") && !unpayresult.tickets[i].splitState.equals("-")) {
				tbticketing.load(unpayresult.tickets[i].actionDate,unpayresult.tickets[i].pnr,unpayresult.tickets[i].ticketNum);
				tbticketing.SplitState=unpayresult.tickets[i].splitState;
				tbticketing.updates(unpayresult.tickets[i].actionDate,unpayresult.tickets[i].pnr,unpayresult.tickets[i].ticketNum);
			}
		}
		tbticketing.close();
		return true;
	}
	
    private void setMsgNum() {		
    	// Reads the count of unseen notifications and shows it on the menu bar badge.
    	final Notify notify = new Notify(this);
    	int count=notify.getCountThatNOSeen();
    	notify.close();
		mb.setMsgNum(count);
	}
    
    /**
     * Any broadcast with action "com.android.gcm" refreshes the unseen count while the screen is
     * resumed.
     */
    private BroadcastReceiver broadcastReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			setMsgNum();
		}
    	
    };
    
    public void onResume(){
    	super.onResume();
    	setMsgNum();
    	// Registered here and unregistered in onPause, so the receiver is active only while the
    	// screen is in the foreground.
    	registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
		SharedPreferences sp = this.getSharedPreferences(
				this.getString(R.string.config_sp_id),
				Context.MODE_PRIVATE);
		String authorize_code = sp.getString("AUTHORIZE_CODE", "");
		// An empty stored authorize code triggers push registration with this activity as the
		// callback.
		if (authorize_code.equals("")){
			GcmService gcm=new GcmService(context,this.getString(R.string.config_sp_id),this);
			gcm.getGCMRegId();
		}
		// When the push service has flagged the app to close, the loading screen opens over a
		// cleared stack and this screen finishes.
		if (GcmService.isCloseApp) {
			ConfInfo.bCloseApp=true;
			Intent intent = new Intent();
			intent.setClass(this, ThsrLoadForm.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
		}
    }
    
	@Override
	public void onNotify(int count) {
		// A count of zero does nothing; otherwise dialog 75 is shown and the unseen count is read
		// again for the menu bar and the launcher badges.
		if (count>0){
			@SuppressWarnings("unused")
			ShowMsgDialog dig2 = new ShowMsgDialog(context, this, 75, null, null,
						iDisplayWidth, 0, 
						"", getString(R.string.gcmnotify), getString(R.string.ok), "");	
			final Notify notify = new Notify(this);
	    	int c=notify.getCountThatNOSeen();
	    	notify.close();
			mb.setMsgNum(c);
			BadgeSamsung badgeData = new BadgeSamsung(this,"com.ecom.thsrc");
			// One badge helper is used only when it reports support and removes its badge at zero;
			// the other is always given the count.
			if (badgeData.isSupport()) {
				if (c > 0) {
					badgeData.setBadgeData(c);
				} else {
					badgeData.deleteBadgeData();
				}
			}
			BadgeSony.setBadge(this, c);
		}
	}
    
    public void onPause(){
    	// Pairs with the registration in onResume; unregistering without a matching registration
    	// would throw.
    	this.unregisterReceiver(broadcastReceiver);
    	super.onPause();
    }
}
