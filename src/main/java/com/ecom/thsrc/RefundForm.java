/*
 * Shows a refund summary for one booking (PNR) and, once the user ticks the agreement box and
 * confirms, sends a refund or cancellation request to the remote service and then updates local
 * records and calendar events. onCreate reads parallel per-ticket arrays and an UnPayParam from
 * the intent, sums the amounts and builds the views. The confirm listener packs the segments into
 * a ConfirmUnpayParam and starts a SimpleTask, which calls back onRun to talk to ThsrServiceClient
 * and onFinished to act on the result. onFinished branches on resultCode, dataStatus and
 * isSuccess, rewrites PnrRecord and Ticketing rows, and opens dialogs whose ids route the user on
 * in onDone. The fields bConn, confirmresult and isMsg carry state between these callbacks.
 */
package com.ecom.thsrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.database.Cursor;
import com.android.database.Notify;
import com.android.database.Parameter;
import com.android.database.PnrRecord;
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
import com.android.ui.CMPdisPNR;
import com.android.ui.CMPdisPrices;
import com.android.ui.CMPmenuBarYcYb;
import com.android.ui.CMPticketDetailInfo;
import com.android.ui.ShowMsgDialog;
import com.android.util.CalendarEvent;
import com.android.util.CheckResult;
import com.android.util.DataDesProcess;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.ConfirmUnpayParam;
import com.android.valueobj.MsgParam;
import com.android.valueobj.RefundSegementsParam;
import com.android.valueobj.UnPayParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.GenResult;
import ecom.thsr.valueobject.RefundSegement;
import ecom.thsr.valueobject.RefundSegements;
import ecom.thsr.valueobject.SyncParameterResult;

import java.util.Calendar;

/**
 * Acts as its own dialog listener (onDone/onCancel), background-task listener (onRun/onFinished)
 * and push-message listener (onNotify/onRun(String)), so every callback arrives at this one
 * activity and branches on an id.
 */
public class RefundForm  extends ActivityExYt implements IDialogAction,ITaskListener,GcmInterface {   
	/**
	 * Bottom menu bar holding the five navigation buttons, the agreement checkbox, the confirm
	 * button and the unread-message badge.
	 */
	protected  CMPmenuBarYcYb mb;
	/**
	 * Monitor shared by showMustUpdateDialog, which waits on it, and onDone id 51, which notifies
	 * it.
	 */
	private Object Lock = new Object();
	private LinearLayout tdbg;
	/**
	 * Kept as fields because onFinished reads each task's outcome back through getResult().
	 */
	private SimpleTask paramupdate,confirmrefundpnr;
	/**
	 * Per-ticket arrays from the intent extras, read by position: index i of passengerIndex,
	 * itineraryIndex, ticketnumber and the amount arrays all describe the same segment.
	 */
	private String[] passengerIndex,itineraryIndex,ticketnumber,ticNum,ticketid,delProfile;
	/**
	 * Split states matched to ticNum by index; splitstate feeds canRefund and splitstateo feeds
	 * isMsg.
	 */
	private String[] splitstateo,splitstate;
	private double[] originalFarePrice,refundValue;
	private int[] serviceCharge,discountReturn;
	/**
	 * Written by onRun and read in onFinished, by checkOre (through upDatePnrRecord) and as the
	 * payload of dialog 55.
	 */
	private GenResult confirmresult;
	private String goTrainNo="",comeTrainNo="";
	/**
	 * Calendar event ids for the outbound and return legs, deleted by DeleteCal once the refund
	 * succeeds.
	 */
	private int goCalEventId=0,comeCalEventId=0;
	private double totalPrice = 0;
	private int refundTktFee = 0;
	private double refundAmount= 0;
	private String pnr="",actiondate="";
	private String prices1="",prices2="",prices3="",prices4="";
	/**
	 * Holds up to ten drawable ids; createMenuBarYcYb fills it from MenuBarImgs by index and then
	 * reads slots 0 to 9.
	 */
	private int[] MenuBarImges = new int[10];
	private String[] MenuBarImgs = ImgsInfo.MenuBarImgs;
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
	private UnPayParam upParam;
	private Context context;
	/**
	 * View id of the last menu button touched; onDone id 49 compares it with 1 to 4 to pick the
	 * next screen.
	 */
	public int btnId=0;
	/**
	 * Ticket numbers joined by "|"; split into an array before checkOre is applied.
	 */
	private String SplitStatesOTicNum;
	/**
	 * Number of refund segments, taken from passengerIndex; every other per-ticket array is
	 * indexed up to this count.
	 */
	private int iticcount=0;
	/**
	 * Compared with "S" in onFinished and with "M" in upDatePnrRecord to choose how ticket rows
	 * are marked.
	 */
	private String split="";
	private String delProfilestr  = "";
	/**
	 * Count of tickets with local split state "G", set by canRefund and used to decide whether
	 * calendar events are re-created.
	 */
	private int ticG=0;
	/**
	 * Reminder lead time in minutes, written by toGoMins and stored with each calendar id.
	 */
	private int CalEventMins=0;
	private CMPticketDetailInfo ticketInfo; 
	/**
	 * Set only by isMsg(); when true, the success dialog comes from that branch and onDone 43
	 * shows the extra notice instead of navigating.
	 */
	private boolean isMsg=false;
	UnPayParam upParamss;
	@Override
	public void onCreate(Bundle savedInstanceState) {   	
		// Language "1" swaps in the English menu images before the menu bar is built.
		super.onCreate(savedInstanceState); 
		context=this;
		setTitle("", 22, Color.WHITE);  
		setBtnStatus(true, false);
		setLeftBtnText(getString(R.string.refundleft));
		if(getString(R.string.language).equals("1")){
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;
		}		
		// upParam must be present in the extras, since its getters run right away without a null
		// check.
		Bundle bd = this.getIntent().getExtras(); 
		upParam=(UnPayParam) getIntent().getSerializableExtra("upParam");
		passengerIndex = bd.getStringArray("passengerIndex");
		itineraryIndex = bd.getStringArray("itineraryIndex");
		originalFarePrice = bd.getDoubleArray("originalFarePrice");
		refundValue = bd.getDoubleArray("refundValue");
		serviceCharge = bd.getIntArray("serviceCharge");
		discountReturn = bd.getIntArray("discountReturn");
		ticketnumber = bd.getStringArray("ticketnumber");
		split = bd.getString("split");
		delProfilestr  = bd.getString("delProfilestr"); 
		splitstateo = bd.getStringArray("splitstateo");
		splitstate = bd.getStringArray("splitstate");
		ticNum = bd.getStringArray("ticNum");
		ticketid = bd.getStringArray("ticId");
		delProfile = bd.getStringArray("delProfile");
		SplitStatesOTicNum = bd.getString("SplitStatesOTicNum");
		goCalEventId=upParam.getGoCalEventId();
		comeCalEventId=upParam.getComeCalEventId();
		goTrainNo=upParam.getGoTrainNo();
		comeTrainNo=upParam.getComeTrainNo();
		// All later loops take this count, so originalFarePrice, serviceCharge and refundValue
		// must be at least as long as passengerIndex.
		iticcount=passengerIndex.length;
		readFile();
		// Adds up the three amounts across segments, e.g. fares 1490 and 745 with charges 20 and
		// 20 give totalPrice 2235.0 and refundTktFee 40.
		for(int i=0;i<iticcount;i++){
			totalPrice = totalPrice + originalFarePrice[i];
			refundTktFee +=serviceCharge[i];
			refundAmount = refundAmount + refundValue[i];		
		}
		pnr=upParam.getPnr();
		actiondate=upParam.getActionDate(); 
		// Without delProfile the four-profile count from getData1 is used; otherwise getData
		// counts only adults and children.
		if(delProfile==null){
			prices1 = getData1();
			// Turns the double into display text by dropping ".0", so 2235.0 shows as "2235"; the
			// int fee has no ".0" and stays as is.
			prices2 = (totalPrice+"").replace(".0", "") ;		 		
			prices3 = (refundTktFee+"").replace(".0", "") ;		 		
			prices4 =(refundAmount+"").replace(".0", "") ;		    
		}else{
			prices1 = getData();
			prices2 = (totalPrice+"").replace(".0", "") ;		 		
			prices3 = (refundTktFee+"").replace(".0", "") ;		 		
			prices4 =(refundAmount+"").replace(".0", "") ;		    
		}	
		// tdbg holds the PNR and price panels inside a ScrollView, which sits in svbg and then in
		// the inherited linearlayout.
		LinearLayout svbg=new LinearLayout(this); 
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL); 
		
		tdbg=new LinearLayout(this); 
		tdbg.setPadding(0, 10, 0, 10);
		tdbg.setOrientation(LinearLayout.VERTICAL); 
		createPNR();
		createPrices();
		createMenuBarYcYb();
		sv.addView(tdbg);
		svbg.addView(sv,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		// Height is the screen height minus 120 so the scroll area leaves room for the menu bar
		// added on top of the content.
		linearlayout.addView(svbg,new LayoutParams(LayoutParams.MATCH_PARENT,iDisplayHeight-120)); 
	} 
	/**
	 * Builds the ticket-count text by loading each ticket row, decrypting its profile and counting
	 * adults, children, seniors and disabled passengers.
	 */
	private String getData1(){
		String Profile="";
		int count=0,Profile0=0,Profile1=0,Profile3=0,Profile7=0; 
		Ticketing tbticketing=new Ticketing(this); 
		// When the first ticket number is the placeholder "-", rows are looked up by ticket id
		// with the three-argument load; otherwise by ticket number with the four-argument load.
		if(ticketnumber[0].equals("-")){
			for(int i=0;i<ticketid.length;i++){
				if(tbticketing.load(actiondate,pnr,ticketid[i])){
					// Both language branches apply the same four tests; a ticket whose row fails
					// to load is skipped and not counted.
					if(getString(R.string.language).equals("1")){
						// Both adult profile values count toward Profile0; a profile matching none
						// of the four values adds to no group.
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.ADULT_OUTBOUND)||
								DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)) 
							Profile0++;
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.CHILD))
							Profile1++;		
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.SENIOR)) 
							Profile3++;		
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.DISABLED))
							Profile7++;					
					}else{
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.ADULT_OUTBOUND)||
								DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND))
							Profile0++;
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.CHILD))
							Profile1++;		
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.SENIOR))
							Profile3++;		
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.DISABLED))
							Profile7++;					
					} 
				}
			}
		}else{
			for(int i=0;i<ticketnumber.length;i++){
				if(tbticketing.load(actiondate,pnr,ticketnumber[i],"")){
					if(getString(R.string.language).equals("1")){
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.ADULT_OUTBOUND)||
								DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND))
							Profile0++;
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.CHILD))
							Profile1++;		
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.SENIOR))
							Profile3++;		
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.DISABLED))
							Profile7++;					
					}else{
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.ADULT_OUTBOUND)||
								DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND))
							Profile0++;
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.CHILD))
							Profile1++;		
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.SENIOR))
							Profile3++;		
						if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.DISABLED))
							Profile7++;					
					}
				}
			}
		}
		tbticketing.close();
		// English text lists only adults and children; count is never raised here, so the child
		// part gets no extra space and relies on the adult part's trailing space.
		if(getString(R.string.language).equals("1")){//English			
			if (Profile0!=0){
				Profile=Profile+getString(R.string.profile0)+"*"+Profile0+" " ;	       		
			}
			if (Profile1!=0){
				if(count==0)
					Profile=Profile+getString(R.string.profile1)+"*"+Profile1 ;
				else
					Profile=Profile+" "+getString(R.string.profile1)+"*"+Profile1 ;
			}
		}else{
			// count tracks how many groups are already written: the second group is joined with a
			// space and the third with a line break. With 2 adults, 1 child and 1 senior the text
			// becomes adult*2, two spaces, child*1, a newline, then senior*1.
			if (Profile0!=0){
				Profile=Profile+getString(R.string.profile0)+"*"+Profile0+" " ;	
				count++;
			}
			if (Profile1!=0){
				if(count==0)
					Profile=Profile+getString(R.string.profile1)+"*"+Profile1 ;
				else
					Profile=Profile+" "+getString(R.string.profile1)+"*"+Profile1 ;
				count++;
			}	   		
			if (Profile3!=0){
				if(count==0)
					Profile=Profile+getString(R.string.profile3)+"*"+Profile3 ; 
				else if(count==1)
					Profile=Profile+" "+getString(R.string.profile3)+"*"+Profile3 ;
				else if(count==2)
					Profile=Profile+"\n"+getString(R.string.profile3)+"*"+Profile3 ;	
				count++;
			}	   		
			// A fourth group, after the line break, is joined with a space, so at most two groups
			// sit on each line.
			if (Profile7!=0){
				if(count==0)
					Profile=Profile+getString(R.string.profile7)+"*"+Profile7; 
				else if(count==1)
					Profile=Profile+" "+getString(R.string.profile7)+"*"+Profile7 ;	
				else if(count==2)
					Profile=Profile+"\n"+getString(R.string.profile7)+"*"+Profile7 ;	
				else if(count==3)
					Profile=Profile+" "+getString(R.string.profile7)+"*"+Profile7 ;	
				count++;
			}
		}
		// Returns an empty string when no loaded ticket matched any counted profile.
		return Profile;
	} 

	/**
	 * Same counting as getData1 but only by ticket number and only for adult and child profiles.
	 */
	private String getData(){
		String Profile="";
		int count=0,Profile0=0,Profile1=0;
		Ticketing tbticketing=new Ticketing(this); 
		for(int i=0;i<ticketnumber.length;i++){
			if(tbticketing.load(actiondate,pnr,ticketnumber[i],"")){
				if(getString(R.string.language).equals("1")){
					if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.ADULT_OUTBOUND)||
							DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)) 
						Profile0++;
					if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.CHILD))
						Profile1++;							
				}else{
					if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.ADULT_OUTBOUND)||
							DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND))
						Profile0++;
					if(DataDesProcess.decryptData(tbticketing.Profile).equals(ProfileInfo.CHILD))
						Profile1++;			 	
				} 
			}
		} 
		tbticketing.close();
		// count stays 0 throughout, so the child part is appended without a leading space and uses
		// the adult part's trailing space as separator.
		if (Profile0!=0){
			Profile=Profile+getString(R.string.profile0)+"*"+Profile0+" " ;	
		}
		if (Profile1!=0){
			if(count==0)
				Profile=Profile+getString(R.string.profile1)+"*"+Profile1 ;
			else
				Profile=Profile+" "+getString(R.string.profile1)+"*"+Profile1 ;	
		}
		return Profile;
	}
	private void createPNR(){ 
		CMPdisPNR cmpPNR=new CMPdisPNR(this); 
		cmpPNR.setPNR(getString(R.string.pnr), pnr);
		cmpPNR.setCorners(1);
		tdbg.addView(cmpPNR,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));		
	}
	
	private void createPrices(){  
		CMPdisPrices cmpPrices=new CMPdisPrices(this); 
		// The four labels pair in order with prices1 to prices4: ticket counts, fare total, refund
		// fee and refund amount.
		cmpPrices.setPrice(getString(R.string.ticnum),getString(R.string.ticprice),getString(R.string.refundtktfee),getString(R.string.refundamount), prices1,prices2,prices3,prices4);
		cmpPrices.setCorners(1);
		tdbg.addView(cmpPrices,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));		
	} 
	
	private void createMenuBarYcYb(){ 
		mb=new CMPmenuBarYcYb(this);
		for(int i=0;i<MenuBarImgs.length;i++){
			// Looks up each drawable by its resource name; the platform returns 0 for a name that
			// does not exist.
			MenuBarImges[i] = this.getResources().getIdentifier(MenuBarImgs[i], "drawable", this.getPackageName());  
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
		mb.setImg(img1,img2,img3,img4,img5,img6,img7,img8,img9,img10);		
		// Shows the shared unread count ConfInfo.rednum on the bar.
		mb.setIvNum(ConfInfo.rednum,Color.WHITE,107);
		// Each of the five buttons takes one fifth of the screen width.
		mb.setMenuBtnSize(iDisplayWidth/5);
		// Marks button 4 as pressed, the same state onCancel restores when the user stays on this
		// screen.
		mb.setImgDown(4);
		// A non-zero refund fee makes the checkbox text ask for agreement to refund and pay; a
		// zero fee shows the plain agreement text.
		if(!(refundTktFee+"").equals("0")){ 
			mb.setCbxText(getString(R.string.refundandpay)); 
		}else{
			mb.setCbxText(getString(R.string.agreerefund)); 
		}		
		mb.setText(getString(R.string.oknospace),18,Color.WHITE);
		mb.setBtnOnClickListener(cancelok);
		mb.btn1.setOnTouchListener(maintouch);//首頁
		mb.btn2.setOnTouchListener(maintouch);//時刻表
		mb.btn3.setOnTouchListener(maintouch);//未付款
		mb.btn4.setOnTouchListener(maintouch);//改退票
		mb.btn5.setOnTouchListener(maintouch);//其他
		addContentView(mb, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	} 
	/**
	 * Cancel sits on the left and OK on the right; OK reaches onDone and cancel reaches onCancel
	 * with the same dialog id.
	 */
	private void showExitComfirm(int dialogid){
		new ShowMsgDialog(this, this, dialogid, null, null, iDisplayWidth, 0, getString(R.string.exitconfirmtitle), getString(R.string.exitconfirm),getString(R.string.cancel), getString(R.string.ok));		
	}

	//***ShowMsgDialog****
	@Override
	public void onDone(int id, Object param1, Object param2) {
		// id 50 opens the app's store page, falling back to a web URL when the first startActivity
		// throws.
		if(id==50){
		    try {
		          Intent intent = new Intent(Intent.ACTION_VIEW);
		         intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
		         startActivity(intent);
		    }
		    catch (Exception e1) {
		          Intent intent = new Intent(Intent.ACTION_VIEW);
		         intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
		         startActivity(intent);
		    }
		}else if(id==51){
			// Raising bMustUpDateApp stops later prompts, and the notify wakes the thread blocked
			// in showMustUpdateDialog.
			ConfInfo.bMustUpDateApp=true;
			synchronized ( Lock ) {   
				 Lock.notify();
			}   
		}else if(id==49){
			// id 49 leaves for the screen matching the touched menu button; any id other than 1 to
			// 4 goes to OtherForm.
			Intent intent=new Intent();
			if(btnId==1){ 
				intent.setClass(this,WelcomeForm.class);
			}else if(btnId==2){
				intent.setClass(this,TrainInquiryForm.class);
			}else if(btnId==3){
				intent.setClass(this,UnPaidGetListForm.class); 
				Bundle bd=new Bundle();
            	// The extra 0 opens the list screens in their default mode.
            	bd.putInt("iUnPaidGet",0);
            	intent.putExtras(bd);      	
			}else if(btnId==4){ 
				intent.setClass(this,PNRUpDateRefundListForm.class);
				Bundle bd=new Bundle();
            	bd.putInt("iUpDateRefund",0);
            	intent.putExtras(bd); 
			}else{  
				intent.setClass(this,OtherForm.class); 
			}		
			startActivity(intent);
		}else if(id==43){ 
			// After a refund outcome, the list opens in mode 1 unless isMsg found changed split
			// states, in which case notice dialog 55 appears first and its OK opens the same list.
			if(!isMsg){
				Intent intent=new Intent();
				intent.setClass(this,PNRUpDateRefundListForm.class); 
				Bundle bd=new Bundle();
	        	bd.putInt("iUpDateRefund",1);
	        	intent.putExtras(bd); 
				startActivity(intent);
			}else{
				showNoRefundToHistoryDialog(55, upParamss, confirmresult);
			}
		}else if(id==55){
			Intent intent=new Intent();
			intent.setClass(this,PNRUpDateRefundListForm.class); 
			Bundle bd=new Bundle();
        	bd.putInt("iUpDateRefund",1);
        	intent.putExtras(bd); 
			startActivity(intent);
		}else if(id==10){ 
			// id 10 follows the dialog for unrecognised result codes and returns the user to the
			// list.
			Intent intent=new Intent();
			intent.setClass(this,PNRUpDateRefundListForm.class); 
			Bundle bd=new Bundle();
        	bd.putInt("iUpDateRefund",1);
        	intent.putExtras(bd); 
			startActivity(intent);
		}		
	}
	private void showNoRefundToHistoryDialog(int dialogid,Object param1,Object Param2){ 
		new ShowMsgDialog(this, this, dialogid, param1, Param2, iDisplayWidth, 3, getString(R.string.plsnotetitle), getString(R.string.norefundmsg),"", getString(R.string.ok));			
	}
	

	@Override
	public void onCancel(int id) {
		// Restores the highlight on button 4 after the user backs out of leaving, undoing the
		// press shown by maintouch.
		if(id==49)mb.setImgDown(4); 
	}
	private View.OnClickListener cancelok=new View.OnClickListener() { 
        public void onClick(View v){
            // Nothing is sent until the agreement box is ticked, and bConn blocks a second request
            // while one is running.
            if (mb.getCbxIsChecked()) {
                if (bConn) {
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    // Uses the telephony device id, falling back to the secure ANDROID_ID when
                    // that id is null or empty.
                    String IMEI = tm.getDeviceId();
                    // 如果是NULL或空字串
                    if (IMEI==null||IMEI.equals("")){
                        IMEI = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
                    }
                    ConfirmUnpayParam confirmunpayParam = new ConfirmUnpayParam(IMEI);
                    // One RefundSegementsParam per segment, built from the parallel arrays at the
                    // same index.
                    RefundSegementsParam[] refundSegements =new RefundSegementsParam[iticcount];
                    for (int i = 0; i < iticcount; i++) {
                        refundSegements[i] = new RefundSegementsParam();
                        refundSegements[i].passengerIndex = passengerIndex[i];
                        refundSegements[i].itineraryIndex = itineraryIndex[i];
                        if(upParam.getPnrState().equals("2")){//根據upParam.getPnrState()來判斷是執行退票還是退訂
	                        // In state "2" the ticket number goes out empty and the discount
	                        // return is sent when that array exists.
	                        refundSegements[i].ticketnumber = "";
	                        if(discountReturn!=null) refundSegements[i].discountReturn = discountReturn[i];
                        }else{
	                        refundSegements[i].ticketnumber = ticketnumber[i];
                        }
                        refundSegements[i].originalFarePrice = originalFarePrice[i];
                        refundSegements[i].refundValue = refundValue[i];
                        refundSegements[i].serviceCharge = serviceCharge[i];
                    }
                    confirmunpayParam.param = upParam;
                    confirmunpayParam.refundSegements = refundSegements;
                    confirmrefundpnr = new SimpleTask();
                    confirmrefundpnr.setTaskRunner(RefundForm.this);
                    // The task calls onRun with confirmunpayParam and then onFinished with the
                    // same id.
                    confirmrefundpnr.runTask(RefundForm.this, TaskIdInfo.confirmrefundpnr,getString(R.string.refunding),confirmunpayParam);
                    // Cleared after the task starts so repeated taps do nothing until onFinished
                    // sets bConn back to true.
                    bConn = false;
                }
            }else{
                // Dialog 39 has no branch in onDone, so closing it only dismisses the notice.
                new ShowMsgDialog(RefundForm.this, RefundForm.this, 39, null, null, iDisplayWidth, 0, getString(R.string.agreenochecktitle), getString(R.string.agreenocheck),"", getString(R.string.ok));                	
            }
        }

    };
    private View.OnTouchListener maintouch=new View.OnTouchListener() {
		// Stores the button id on every event; ACTION_DOWN highlights it and ACTION_UP asks to
		// confirm leaving the refund screen.
		public boolean onTouch(View v, MotionEvent event) { 
			btnId=v.getId();
			switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mb.setImgDown(btnId);
                    break;
                case MotionEvent.ACTION_UP:
                    showExitComfirm(49);
                    break;

			}
			// Returning true consumes the touch, so the buttons never receive click events.
			return true;
		}
	};
	//*****ITaskListener********
    @Override
	public Object onRun(int id, Object param) {  
		// Called by SimpleTask with the object passed to runTask; versions are filled first
		// because the client sends them with each request.
		ConfirmUnpayParam confirmunpayParam=(ConfirmUnpayParam) param; 
		checkConfInfo();
		ThsrServiceClient tclient = new ThsrServiceClient(confirmunpayParam.IMEI,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion); 
		Object confirmresult=null;
		if(id==TaskIdInfo.confirmrefundpnr){
			UnPayParam upParam=(UnPayParam) confirmunpayParam.param;
			// State "2" posts RefundSegement items with discount return but no ticket number
			// through confirmUnpay; other states post RefundSegements with ticket numbers through
			// confirmRefundPnr.
			if(upParam.getPnrState().equals("2")){
				// Sized by iticcount while filled up to refundSegements.length; both equal the
				// segment count because cancelok builds that array with iticcount entries.
				RefundSegement[] refundSegements = new RefundSegement[iticcount];
				for (int i = 0; i < confirmunpayParam.refundSegements.length; i++) {
	                    refundSegements[i] = new RefundSegement();
	                    refundSegements[i].passengerIndex = confirmunpayParam.refundSegements[i].passengerIndex;
	                    refundSegements[i].itineraryIndex = confirmunpayParam.refundSegements[i].itineraryIndex;
	                    refundSegements[i].originalFarePrice = confirmunpayParam.refundSegements[i].originalFarePrice;
	                    refundSegements[i].refundValue = confirmunpayParam.refundSegements[i].refundValue;
	                    refundSegements[i].serviceCharge = confirmunpayParam.refundSegements[i].serviceCharge;
	                    refundSegements[i].discountReturn = confirmunpayParam.refundSegements[i].discountReturn;
				}
				// Also stored on the field so onFinished, checkOre and dialog 55 can read the
				// result.
				this.confirmresult=tclient.confirmUnpay(upParam.getPnr(),refundSegements);
			}else{ //執行退票
				RefundSegements[] refundSegements = new RefundSegements[iticcount];
				for (int i = 0; i < confirmunpayParam.refundSegements.length; i++) {
                    refundSegements[i] = new RefundSegements();
                    refundSegements[i].passengerIndex = confirmunpayParam.refundSegements[i].passengerIndex;
                    refundSegements[i].itineraryIndex = confirmunpayParam.refundSegements[i].itineraryIndex;
                    refundSegements[i].ticketnumber = confirmunpayParam.refundSegements[i].ticketnumber;
                    refundSegements[i].originalFarePrice = confirmunpayParam.refundSegements[i].originalFarePrice;
                    refundSegements[i].refundValue = confirmunpayParam.refundSegements[i].refundValue;
                    refundSegements[i].serviceCharge = confirmunpayParam.refundSegements[i].serviceCharge;
				}
				// Sends the PNR version, total price, ticket count and all ticket ids with the
				// segments, the first two counts converted to strings.
				this.confirmresult= tclient.confirmRefundPnr(upParam.getPnr(), upParam.getPnrVersion(), upParam.getTotalPrice()+"",upParam.getTicketCount()+"", upParam.getAllticketId(), refundSegements);
			}
			confirmresult=this.confirmresult;
		}else if(id==TaskIdInfo.paramupdate){	//SyncParameter
			// Parameter sync started by getParamupdate; any other id returns null.
			confirmresult=tclient.syncParameter();
		}
		return confirmresult;
	}
	private void checkConfInfo() { 
		// An empty app version is read from the package; an empty or "0.0" parameter version is
		// read from the Parameter table.
		if(ConfInfo.appVersion.equals("")) 
			setAppVersion();
		if(ConfInfo.paramVersion.equals("")||ConfInfo.paramVersion.equals("0.0")) 
			setParamVersion();		
	}
	private void setAppVersion(){ 
		PackageManager manager = this.getPackageManager();  
		PackageInfo info;
		try {
			// On NameNotFoundException the version stays empty and the next checkConfInfo retries.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			ConfInfo.appVersion=info.versionName;
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace();
		} 
		
	}
	private void setParamVersion(){
    	Parameter tbparameter=new Parameter(this);
		// Leaves paramVersion unchanged when the table has no row or a blank version.
		if(tbparameter.load()){
			if(!tbparameter.ParameterVersion.equals(""))
				ConfInfo.paramVersion=tbparameter.ParameterVersion; 
		} 
	}
	@Override
	public void onFinished(int id, Object param) {
		// Re-enables the confirm button for the next request, whatever the outcome.
		bConn=true;
		if(id==TaskIdInfo.confirmrefundpnr){
			ConfirmUnpayParam confirmunpayParam=(ConfirmUnpayParam) param;
			confirmresult=(GenResult) confirmrefundpnr.getResult();
			// A result failing checkCode gets only the generic failure message.
			if (!CheckResult.checkCode(confirmresult)){ 
				showMsg(getString(R.string.pnrrefundtfailedtitle),getString(R.string.pnrrefundtfailed));
			}else{  
				// "100" and "011" are both accepted; "011" also prompts for an app update before
				// the records are changed.
				if(confirmresult.resultCode.equals("100")||confirmresult.resultCode.equals("011")){
					// State "2": isSuccess "0" shows failure, "1" archives the record, removes
					// calendar events and shows success; any other value shows nothing.
					if(upParam.getPnrState().equals("2")){ 
						if(confirmresult.isSuccess.equals("0")){ //退票失敗
							new ShowMsgDialog(this, this, 43, null, null, iDisplayWidth, 4, getString(R.string.pnrrefundtfailedtitle), getString(R.string.pnrrefundtfailed),"", getString(R.string.ok));								  
						}else if(confirmresult.isSuccess.equals("1")){
							// showMustUpdateDialog blocks until dialog 51's OK notifies Lock, so
							// the record updates below run only afterwards.
							if(confirmresult.resultCode.equals("011"))showMustUpdateDialog();
							UnPayParam upParam=(UnPayParam) confirmunpayParam.param; 
							upDatePnrRecord(confirmunpayParam, upParam.getPnrState());
							DeleteCal(confirmunpayParam);
							new ShowMsgDialog(this, this, 43, null, null, iDisplayWidth, 0, getString(R.string.pnrrefundtsucctitle), getString(R.string.pnrrefundtsuccmsg),"", getString(R.string.ok));								  
						}  
					}else{ 
						// For other states the record changes happen only when dataStatus is
						// "000"; "020" and other codes only show messages.
						if(confirmresult.dataStatus.equals("000")){// data ok.	
							if(confirmresult.isSuccess.equals("0")){ //退票失敗
								new ShowMsgDialog(this, this, 43, null, null, iDisplayWidth, 4, getString(R.string.pnrrefundtfailedtitle), getString(R.string.pnrrefundtfailed),"", getString(R.string.ok));								  							
							}else if(confirmresult.isSuccess.equals("1")||confirmresult.isSuccess.equals("2")){
								if(confirmresult.resultCode.equals("011"))showMustUpdateDialog();
								UnPayParam upParam=(UnPayParam) confirmunpayParam.param;
								DeleteCal(confirmunpayParam);	
								// Split "S" archives the PNR and marks each ticket in ticketnumber
								// as refunded.
								if(split.equals("S")){
									upDateSPnrRecords(confirmunpayParam, upParam.getPnrState());
								}else{							
								 	// When a returned ticket has local state "G" or "A", records
								 	// are updated through UpDatePnr, and calendar events are
								 	// re-created only for tickets still in "G" and a leg far
								 	// enough ahead.
								 	if(canRefund(confirmresult,splitstate,ticNum)){
								 		UpDatePnr.updatePnrRecordRefund(this, confirmresult, upParam,confirmunpayParam.IMEI,split,splitstate,ticNum);
								 		if(ticG>0){
								 			ticketInfo=new CMPticketDetailInfo(this, upParam.getPnr(), upParam.getActionDate(), iDisplayWidth);
								 			if(GoFlag && (checkGoGoTime() || checkGoComeTime()))InsertCal();	
								 		}
									}else if(isMsg(confirmresult,splitstateo,ticNum)){
										upParamss=(UnPayParam) confirmunpayParam.param; 
										new ShowMsgDialog(this, this, 43, null, null, iDisplayWidth, 0, getString(R.string.pnrrefundtsucctitle), getString(R.string.pnrrefundtsuccmsg),"", getString(R.string.ok));	
										upDatePnrRecords(confirmresult, confirmunpayParam, upParam.getPnrState(),SplitStatesOTicNum); 										
									}else{
										upDatePnrRecords(confirmresult, confirmunpayParam, upParam.getPnrState(),SplitStatesOTicNum);			
									}
								}
								// Skipped when isMsg is true because that branch already opened
								// its success dialog.
								if(!isMsg)new ShowMsgDialog(this, this, 43, null, null, iDisplayWidth, 0, getString(R.string.pnrrefundtsucctitle), getString(R.string.pnrrefundtsuccmsg),"", getString(R.string.ok));								  
							}else{
								// Any other isSuccess value is handled as a full refund: state
								// advanced, events deleted, success shown.
								if(confirmresult.resultCode.equals("011"))showMustUpdateDialog();
								UnPayParam upParam=(UnPayParam) confirmunpayParam.param;
								upDatePnrRecord(confirmunpayParam, upParam.getPnrState());
								DeleteCal(confirmunpayParam);
								new ShowMsgDialog(this, this, 43, null, null, iDisplayWidth, 0, getString(R.string.pnrrefundtsucctitle), getString(R.string.pnrrefundtsuccmsg),"", getString(R.string.ok));
							} 
						}else if(confirmresult.dataStatus.equals("020")){ 
							MsgParam msginfo=ResultCodeInfo.DataStatusTurnMsg(this, confirmresult.dataStatus);
							// Prefers the server's non-empty dataStatusMessage over the mapped
							// text for status "020".
							if(confirmresult.dataStatusMessage!=null){
								if(!confirmresult.dataStatusMessage.equals("")){ 
									showMsg("",confirmresult.dataStatusMessage); 
								}else{
									showMsg(msginfo.Title,msginfo.Msg); 
								}
							}else{
								showMsg(msginfo.Title,msginfo.Msg); 	
							}
						}else{
							MsgParam msginfo=ResultCodeInfo.DataStatusTurnMsg(this, confirmresult.dataStatus);
							showMsg(msginfo.Title,msginfo.Msg); 
						}
					}
				}else if(confirmresult.resultCode.equals("010")){ //參數檔需更新  		
					// Parameter file out of date: starts a sync task whose result is handled in
					// the paramupdate branch.
					getParamupdate(confirmunpayParam);
				}else if(confirmresult.resultCode.equals("012")){//已有更新版，提示使用者更新
					// Dialog 50 sends the user to the store page when OK is pressed.
					showDoMsg(50, getString(R.string.plsupdatetitle), getString(R.string.plsupdatenow));
				}else{
					MsgParam msginfo=ResultCodeInfo.ResultCodeTurnMsg(this, confirmresult.resultCode);
       		    	// Dialog 10 returns to the refund list after the mapped message.
       		    	showDoMsg(10,msginfo.Title,msginfo.Msg); 
				} 
			}
		}else if(id==TaskIdInfo.paramupdate){//SyncParameter 
			SyncParameterResult syncParametergenResult=(SyncParameterResult) paramupdate.getResult();
			if(!CheckResult.checkResult(syncParametergenResult)){ 
				showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
			}else{  
				// Only "100" writes the new parameters; "102" reports a busy system and any other
				// code a failed update.
				if(syncParametergenResult.resultCode.equals("100")){
					if(UpDateSyncParameter.upDateSyncParameter(this,syncParametergenResult)){					
						showMsg(getString(R.string.paramupdatesucctitle),getString(R.string.paramupdatesucc));
					}else{
						showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
					}
				}else if(syncParametergenResult.resultCode.equals("102")){	
					showMsg(getString(R.string.pnrstatustitle020),getString(R.string.systembusy));
				}else{
					showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
				}
			}
		
		}
	}	
	/**
	 * Returns true when any ticket returned by the server has a split state different from the one
	 * passed in for the same ticket number, e.g. local "G" for T2 and returned "R" gives true;
	 * returned tickets not in ticNum are ignored.
	 */
	private boolean isMsg(GenResult confirmresult,String[] splitstate,String[] ticNum){
		isMsg=false;  
		for(int i=0;i<confirmresult.tickets.length;i++){
			for(int j=0;j<ticNum.length;j++){
				if(confirmresult.tickets[i].ticketNum.equals(ticNum[j])){ 
					if(!confirmresult.tickets[i].splitState.equals(splitstate[j]))isMsg=true;
				}
			}
		}
		return isMsg;
	}
	/**
	 * Returns true when any ticket returned by the server has a local state "G" or "A" in
	 * splitstate, and counts the "G" ones into ticG; e.g. T1 as "G" and T2 as "A" give true with
	 * ticG 1.
	 */
	private boolean canRefund(GenResult confirmresult,String[] splitstate,String[] ticNum){
		  boolean isga=false;
		  ticG=0;
		  for(int i=0;i<confirmresult.tickets.length;i++){
			   for(int j=0;j<ticNum.length;j++){
				   if(confirmresult.tickets[i].ticketNum.equals(ticNum[j])){ 
					   if(splitstate[j].equals("G")||splitstate[j].equals("A")){
						   isga=true; 
						   if(splitstate[j].equals("G"))ticG++;
					   }
				   }
			   }
		  }
		  return isga;
	}
	private boolean checkGoGoTime() {
		boolean z=false;
		// Date slashes and time colons are stripped and joined into one string for parsing; a null
		// parse result makes the check false.
		Calendar cal = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ ticketInfo.getGoDEPTime().replace(":",""));
        Calendar nowDateTimeMore1 = Calendar.getInstance();
        nowDateTimeMore1.add(Calendar.HOUR,1);
        // True only when departure is at least 1 + GoTime hours from now; with GoTime 2 and now
        // 10:00, a 13:30 departure passes and 12:30 does not.
        if(cal!=null)if(nowDateTimeMore1!=null)if (!cal.before(nowDateTimeMore1)){   
        	nowDateTimeMore1.add(Calendar.HOUR,GoTime);	 
        	if (!cal.before(nowDateTimeMore1))z=true;
        }
        return z;
	}
	private boolean checkGoComeTime() {
		boolean z=false;
		// Applies the same threshold to the return leg, and only for round trips ("1").
		if(ticketInfo.getRoundTrip().equals("1")){
			Calendar cal = FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ ticketInfo.getComeDEPTime().replace(":",""));
	        Calendar nowDateTimeMore1 = Calendar.getInstance();
	        nowDateTimeMore1.add(Calendar.HOUR,1); 
            if(cal!=null)if(nowDateTimeMore1!=null)if (!cal.before(nowDateTimeMore1)){   
	        	nowDateTimeMore1.add(Calendar.HOUR,GoTime);	 
	        	if (!cal.before(nowDateTimeMore1))z=true;
	        }
		} 
		return z;
	}
	private void InsertCal(){ 
		//Go
		if(checkGoGoTime()){
			UpTicketCalID(CalendarEvent.insertCalendar(this,getCalendarTitles(),getGoCalendarContext(),FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ ticketInfo.getGoDEPTime().replace(":","")),FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ ticketInfo.getGoArrivalTime().replace(":","")),toGoMins(GoTime+1),calendarURL,calendarEventURL,calendarReminderURL),CalEventMins+"",ticketInfo.getGoTrainNo());
		}else{ 
			UpTicketCalID("0","0",ticketInfo.getGoTrainNo());
		}
		//Come
		if(ticketInfo.getRoundTrip().equals("1")){
			// Arguments run left to right, so toGoMins sets CalEventMins before CalEventMins+"" is
			// read, and the stored minutes match the reminder. With GoTime 2 the reminder is 180
			// minutes.
			UpTicketCalID(CalendarEvent.insertCalendar(this,getCalendarTitles(),getComeCalendarContext(),FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ ticketInfo.getComeDEPTime().replace(":","")),FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ ticketInfo.getComeArrivalTime().replace(":","")),toGoMins(GoTime+1),calendarURL,calendarEventURL,calendarReminderURL) ,CalEventMins+"",ticketInfo.getComeTrainNo());
		}
	} 
	private String getGoCalendarContext(){ 
		// "@datestationtime" must be replaced before "@date", since "@date" is its prefix and
		// would otherwise break it; substring(5) drops the first five characters of the date.
		return getString(R.string.calendartitle2).replace("@pnr", ticketInfo.getPnr()).replace("@datestationtime", ticketInfo.getGoDEPDate().substring(5)+" "+ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc()+" "+ticketInfo.getGoDEPTime()).replace("@date", ticketInfo.getGoDEPDate().substring(5)).replace("@stationen", ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione()).replace("@time",ticketInfo.getGoDEPTime()) ; 	
	} 
	private String getComeCalendarContext(){ 
		// Returns an empty string for a one-way trip; the PNR comes from the field rather than
		// ticketInfo.
		return (ticketInfo.getRoundTrip().equals("1"))?getString(R.string.calendartitle2).replace("@pnr", pnr).replace("@datestationtime", ticketInfo.getComeDEPDate().substring(5)+" "+ticketInfo.getComeDEPStationc()+"-"+ticketInfo.getComeArrivalStationc()+" "+ticketInfo.getComeDEPTime()).replace("@date", ticketInfo.getComeDEPDate().substring(5)).replace("@stationen", ticketInfo.getComeDEPStatione()+"-"+ticketInfo.getComeArrivalStatione()).replace("@time",ticketInfo.getComeDEPTime()):""; 	
	} 
	private int toGoMins(int goTime){ 
		// Stores the result in CalEventMins as a side effect, e.g. 3 hours gives 180.
		CalEventMins=goTime*60;
		return CalEventMins;	
	}
	private boolean UpTicketCalID(String calID,String calMins,String trainNo){
		Ticketing tbTicketing=new Ticketing(this);
		// Rows are found by train number; when none loads, nothing is written and the method still
		// returns true.
		if(tbTicketing.loadbyTrainNo(ticketInfo.getActionDate(), ticketInfo.getPnr(), trainNo)){ 
			tbTicketing.CalEventId=calID;
			tbTicketing.CalEventMins=calMins;	
			tbTicketing.update(ticketInfo.getActionDate(), ticketInfo.getPnr(), trainNo);
		}
		tbTicketing.close();
		return true;
	}
	private String getCalendarTitles(){
		return getString(R.string.calendartitles2).replace("@pnr", ticketInfo.getPnr()); 
	}
	@Override
	public void onRun(String etcode) { 
		
	}	
	/**
	 * Reuses the refund parameters only as the task payload; onRun's sync branch ignores them.
	 */
	private void getParamupdate(ConfirmUnpayParam param){
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate,getString(R.string.paramupdateing),param);
	}
	private void upDateSPnrRecords(ConfirmUnpayParam confirmunpayParam, String pnrState) { 
		Calendar cal = Calendar.getInstance();
		UnPayParam upParam=(UnPayParam) confirmunpayParam.param; 
		PnrRecord tbpnrrecord=new PnrRecord(this);
		// Archives the PNR with encrypted state "5" and the current time as both refund and change
		// time.
		tbpnrrecord.load(upParam.getActionDate(),upParam.getPnr());
		tbpnrrecord.Archive="1";
		tbpnrrecord.PnrState=DataDesProcess.encryptData("5");
		tbpnrrecord.RefundDateTime=DataDesProcess.encryptData(FieldRegular.formatDate(cal,3));//設定退票的系統時間
		tbpnrrecord.LastChangeDateTime=DataDesProcess.encryptData(FieldRegular.formatDate(cal,3));//設定狀態改變的系統時間 
		tbpnrrecord.update(upParam.getActionDate(),upParam.getPnr());
		tbpnrrecord.close();
		Ticketing tbticketing=new Ticketing(this);  
		for(int i=0;i<ticketnumber.length;i++){
			tbticketing.load(upParam.getActionDate(),upParam.getPnr(),ticketnumber[i],"");
			// Removing any "R" first keeps the marker single: "G" becomes "GR" and "GR" stays
			// "GR".
			tbticketing.SplitState=tbticketing.SplitState.replace("R", "")+"R";
			tbticketing.updates(upParam.getActionDate(),upParam.getPnr(),tbticketing.TicketNum);				
		}
		tbticketing.close();
		// A state "2" booking lowers the unread count by one; state "4" resets the ticket index.
		if(pnrState.equals("2")){
			ConfInfo.rednum-=1;
		}else if(pnrState.equals("4")){
			ConfInfo.ticketIndex=0;
		} 
	}
	private void upDatePnrRecords(GenResult confirmresult, ConfirmUnpayParam confirmunpayParam, String pnrState,String SplitStatesOTicNum) { 
		Calendar cal = Calendar.getInstance();
	    String[] OTicNum = null;
		UnPayParam upParam=(UnPayParam) confirmunpayParam.param; 
		PnrRecord tbpnrrecord=new PnrRecord(this);
		tbpnrrecord.load(upParam.getActionDate(),upParam.getPnr());
		tbpnrrecord.Archive="1";
		tbpnrrecord.PnrState=DataDesProcess.encryptData("5");
		tbpnrrecord.RefundDateTime=DataDesProcess.encryptData(FieldRegular.formatDate(cal,3));//設定退票的系統時間
		tbpnrrecord.LastChangeDateTime=DataDesProcess.encryptData(FieldRegular.formatDate(cal,3));//設定狀態改變的系統時間 
		tbpnrrecord.update(upParam.getActionDate(),upParam.getPnr());
		tbpnrrecord.close();
		// An empty list leaves OTicNum null; "T1|T2" becomes ["T1","T2"] and a single number
		// becomes a one-element array.
		if(!SplitStatesOTicNum.equals("")){
			if(SplitStatesOTicNum.indexOf("|")>-1){
				OTicNum = SplitStatesOTicNum.split("\\|");
			}else{
				OTicNum= new String[]{SplitStatesOTicNum};
			} 
		}
		Ticketing tbticketing=new Ticketing(this);  
		// Walks every ticket of this PNR and action date; column 4 of the cursor supplies the key
		// used to load each row.
		Cursor ticcursor=tbticketing.select("Pnr="+DatabaseUtils.sqlEscapeString(upParam.getPnr())+" and ActionDate="+DatabaseUtils.sqlEscapeString(upParam.getActionDate()));
		for(int j=0;j<ticcursor.getCount();j++){
			ticcursor.moveToPosition(j);       
			 tbticketing.load(upParam.getActionDate(),upParam.getPnr(),ticcursor.getString(4),"");
			for(int i=0;i<ticketnumber.length;i++){
				// A ticket stays unmarked only when it is not in ticketnumber, appears in
				// SplitStatesOTicNum and is among the server's returned tickets.
				if(tbticketing.TicketNum.equals(ticketnumber[i]) || checkOre(confirmresult,OTicNum,SplitStatesOTicNum,ticcursor.getString(4))){
					tbticketing.SplitState=tbticketing.SplitState.replace("R", "")+"R";
				}
			}
			// Each row is written back even when no "R" was added.
			tbticketing.updates(upParam.getActionDate(),upParam.getPnr(),tbticketing.TicketNum);
		}
		tbticketing.close();
		if(pnrState.equals("2")){
			ConfInfo.rednum-=1;
		}else if(pnrState.equals("4")){
			ConfInfo.ticketIndex=0;
		} 
	} 
	/**
	 * Returns false only when ticNum occurs as a substring of SplitStatesOTicNum and the server
	 * returned a ticket with that number; OTicNum is not read.
	 */
	private boolean checkOre(GenResult confirmresult,String[] OTicNum,String SplitStatesOTicNum,String ticNum){
		boolean isx=true;
		if(SplitStatesOTicNum.indexOf(ticNum)>-1){
			for(int i=0;i<confirmresult.tickets.length;i++){
				if(confirmresult.tickets[i].ticketNum.equals(ticNum))isx=false;
			}
		}
		return isx;
	}
	private void upDatePnrRecord(ConfirmUnpayParam confirmunpayParam, String pnrState) { 
		Calendar cal = Calendar.getInstance();
		UnPayParam upParam=(UnPayParam) confirmunpayParam.param; 
		PnrRecord tbpnrrecord=new PnrRecord(this);
		tbpnrrecord.load(upParam.getActionDate(),upParam.getPnr());
		tbpnrrecord.Archive="1";
		// The stored state moves one step: "6" becomes "5", any other becomes state + 1, e.g. "2"
		// becomes "3"; a non-numeric state throws NumberFormatException.
		if(pnrState.equals("6")){
			tbpnrrecord.PnrState=DataDesProcess.encryptData(""+(Integer.parseInt(pnrState)-1));
		}else{
			tbpnrrecord.PnrState=DataDesProcess.encryptData(""+(Integer.parseInt(pnrState)+1));
		}
		tbpnrrecord.RefundDateTime=DataDesProcess.encryptData(FieldRegular.formatDate(cal,3));//設定退票的系統時間
		tbpnrrecord.LastChangeDateTime=DataDesProcess.encryptData(FieldRegular.formatDate(cal,3));//設定狀態改變的系統時間 
		tbpnrrecord.update(upParam.getActionDate(),upParam.getPnr());
		tbpnrrecord.close();
		if(pnrState.equals("2")){
			ConfInfo.rednum-=1;
		}else if(pnrState.equals("6")){
			// For state "6" with split "M" the rows are marked as in upDatePnrRecords, using the
			// confirmresult field; otherwise only the first ticket number is marked.
			if(split.equals("M")){
				String[] OTicNum = null;
				if(!SplitStatesOTicNum.equals("")){
					if(SplitStatesOTicNum.indexOf("|")>-1){
						OTicNum = SplitStatesOTicNum.split("\\|");
					}else{
						OTicNum= new String[]{SplitStatesOTicNum};
					} 
				}
				Ticketing tbticketing=new Ticketing(this);  
				Cursor ticcursor=tbticketing.select("Pnr="+DatabaseUtils.sqlEscapeString(upParam.getPnr())+" and ActionDate="+DatabaseUtils.sqlEscapeString(upParam.getActionDate()));
				for(int j=0;j<ticcursor.getCount();j++){
					ticcursor.moveToPosition(j);       
					 tbticketing.load(upParam.getActionDate(),upParam.getPnr(),ticcursor.getString(4),"");
					for(int i=0;i<ticketnumber.length;i++){
						if(tbticketing.TicketNum.equals(ticketnumber[i]) || checkOre(confirmresult,OTicNum,SplitStatesOTicNum,ticcursor.getString(4))){
							tbticketing.SplitState=tbticketing.SplitState.replace("R", "")+"R";
						}
					}
					tbticketing.updates(upParam.getActionDate(),upParam.getPnr(),tbticketing.TicketNum);
				}
				tbticketing.close(); 
			}else{
				Ticketing tbticketing=new Ticketing(this);  
				tbticketing.load(upParam.getActionDate(),upParam.getPnr(),ticketnumber[0],"");
				tbticketing.SplitState=tbticketing.SplitState.replace("R", "")+"R";
				tbticketing.updates(upParam.getActionDate(),upParam.getPnr(),tbticketing.TicketNum);
				tbticketing.close();
			}
		}else if(pnrState.equals("4")){
			ConfInfo.ticketIndex=0;
		} 
	}
	protected void DeleteCal(ConfirmUnpayParam confirmunpayParam){
		// Removes the outbound event by its stored id, then resets that train's row to id and
		// minutes "0".
		CalendarEvent.DeleteCalendarEvent(this, calendarEventURL, goCalEventId);
		Ticketing tbTicketing=new Ticketing(this);
		if(tbTicketing.loadbyTrainNo(confirmunpayParam.getActionDate(), confirmunpayParam.getPnr(), confirmunpayParam.getGoTrainNo())){ 
			tbTicketing.CalEventId="0";
			tbTicketing.CalEventMins="0";	
			tbTicketing.update(confirmunpayParam.getActionDate(), confirmunpayParam.getPnr(), confirmunpayParam.getGoTrainNo());
		}
		tbTicketing.close();
		// The return event is handled only when a return train number exists.
		if(!comeTrainNo.equals("")){ 
			CalendarEvent.DeleteCalendarEvent(this, calendarEventURL, comeCalEventId);
			UpTicketCalID("0","0",confirmunpayParam); 
		}	
	} 
	private boolean UpTicketCalID(String calID,String calMins,ConfirmUnpayParam confirmunpayParam){
		Ticketing tbTicketing=new Ticketing(this);
		// Picks the return train's row when comeTrainNo is set, else the outbound train's row; it
		// returns true whether or not a row was found.
		if(!comeTrainNo.equals("")){
			if(tbTicketing.loadbyTrainNo(confirmunpayParam.getActionDate(), confirmunpayParam.getPnr(), confirmunpayParam.getComeTrainNo())){ 
				tbTicketing.CalEventId=calID;
				tbTicketing.CalEventMins=calMins;	
				tbTicketing.update(confirmunpayParam.getActionDate(), confirmunpayParam.getPnr(), confirmunpayParam.getComeTrainNo());
			}
		}else{
			if(tbTicketing.loadbyTrainNo(confirmunpayParam.getActionDate(), confirmunpayParam.getPnr(), confirmunpayParam.getGoTrainNo())){ 
				tbTicketing.CalEventId=calID;
				tbTicketing.CalEventMins=calMins;	
				tbTicketing.update(confirmunpayParam.getActionDate(), confirmunpayParam.getPnr(), confirmunpayParam.getGoTrainNo());
			}
		}
		tbTicketing.close();
		return true;
	}
	private void showMsg(String title,String msg){
		// Dialog id 0 has no branch in onDone, so the OK button only closes it.
		new ShowMsgDialog(this, this, 0, null, null, iDisplayWidth, 0, title, msg,getString(R.string.ok),"");		
	} 
	private void showDoMsg(int dialogid,String title,String msg){
		// Places OK on the right so pressing it reaches onDone with the given id.
		new ShowMsgDialog(this, this, dialogid, null, null, iDisplayWidth, 0, title, msg,"", getString(R.string.ok));		
	} 
	private void showMustUpdateDialog(){
		// Runs only until the user has accepted once; bMustUpDateApp then skips the prompt.
		if(!ConfInfo.bMustUpDateApp){ 
			// Shows the prompt on a new thread with its own Looper while the calling thread waits
			// on Lock until onDone 51 notifies it.
			new Thread(){public void run(){
				Looper.prepare();
				showDoMsg(51,getString(R.string.plsupdatetitle), getString(R.string.plsupdatepropose));
				 Looper.loop();
			}}.start();
			try {
				synchronized ( Lock ) {
				 Lock.wait();
				}
			} catch (InterruptedException e) {		 
				e.printStackTrace();
			}
		}
	}
	
	//**********GCM************
	private void setMsgNum(){
		// Refreshes the menu badge with the count of notifications not yet seen.
		Notify notify = new Notify(this); 
		int count=notify.getCountThatNOSeen();
		notify.close();
		mb.setMsgNum(count);
	}
	
	@Override
		public void onResume() {
			super.onResume();
			setMsgNum();
			// Registered here and unregistered in onPause, so badge updates arrive only while the
			// screen is in the foreground.
			registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
			SharedPreferences sp = getSharedPreferences(getString(R.string.config_sp_id),MODE_PRIVATE);
			String regId = sp.getString("AUTHORIZE_CODE","");
			// Requests a push registration id when none is stored under AUTHORIZE_CODE.
			if(regId.equals("")){
				GcmService gcm = new GcmService(context,getString(R.string.config_sp_id),this);
				gcm.getGCMRegId();
			}
			// When the push service has flagged the app to close, jumps to ThsrLoadForm with
			// CLEAR_TOP and finishes this screen.
			if(GcmService.isCloseApp){
                ConfInfo.bCloseApp = true;
				Intent intent = new Intent();
				intent.setClass(this,ThsrLoadForm.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		private BroadcastReceiver broadcastReceiver =new BroadcastReceiver(){
			@Override
	    		public void onReceive(Context context, Intent intent) {
				// Any broadcast with the registered action only refreshes the unread count.
				setMsgNum();
	    		}
		};

		@Override
		public void onNotify(int count) {
			// On new messages shows dialog 75, which onDone ignores, then updates the menu badge
			// and both launcher-badge helpers with the same unseen count.
			if(count>0){
				new ShowMsgDialog(context, this, 75, null, null,  iDisplayWidth,0, "", getString(R.string.gcmnotify),getString(R.string.ok),"");
				Notify notify = new Notify(this); 
				int c=notify.getCountThatNOSeen();
				notify.close();
				mb.setMsgNum(c);
				BadgeSamsung badgeData = new BadgeSamsung(this,"com.ecom.thsrc");
				// When supported, the first helper gets the count or has its badge removed at
				// zero.
				if (badgeData.isSupport()) {
					if (c>0){
						badgeData.setBadgeData(c);
					}else{
						badgeData.deleteBadgeData();
					}
				}
				BadgeSony.setBadge(this,c);
			}
		}
		@Override
		public void onPause() {
			// Unregisters before super.onPause, undoing the registration made in onResume.
			this.unregisterReceiver(broadcastReceiver);
			super.onPause();
		}

}
