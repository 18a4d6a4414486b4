/*
 * Shows the booking as it will look after a change, lets the user confirm or cancel, and sends the
 * change to the server. onCreate reads an InquiryParam and the modify flags from the intent,
 * builds the summary table and one body per leg, and fills them from the local PnrRecord and
 * Ticketing rows plus the InquiryParam values. The confirm button starts a SimpleTask. onRun sends
 * a ModifyPnrRequest, and onFinished turns the returned result code and data status into dialogs.
 * onDone then maps each dialog id to a local database update or a move to another screen. Push
 * notification callbacks keep the menu bar's unseen-message count current while the screen is
 * resumed.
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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
import com.android.ui.CMPdownButton;
import com.android.ui.CMPmenuBar;
import com.android.ui.CMPticketBody;
import com.android.ui.CMPticketDetailInfo;
import com.android.ui.CMPticketDown;
import com.android.ui.CMPtransDetail;
import com.android.ui.ShowMsgDialog;
import com.android.util.CalendarEvent;
import com.android.util.CheckResult;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.InquiryParam;
import com.android.valueobj.MsgParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.ModifyPnrRequest;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.TransResult;

import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the dialog callback (onDone/onCancel), the task runner and listener (onRun/onFinished)
 * and the push notification listener (onNotify) for this screen, so dialog ids and TaskIdInfo ids
 * must stay in step with the branches in those methods.
 */
public class TrtrievePnrConfirmForm extends ActivityExYt implements IDialogAction, ITaskListener, GcmInterface{
	
	private CMPtransDetail detaillayout;
	private CMPticketBody gobody;
	private CMPticketBody comebody;
	/**
	 * Both arrays get one slot per passenger, but only passengers on that leg get a view, so slots
	 * for the other leg stay null.
	 */
	private CMPticketDown[] godown;
	private CMPticketDown[] comedown;
	private LinearLayout tdbg;
	private TextView subTitle;
	private Cursor pnrcursor;
	private Cursor ticcursor;
	private CMPticketDetailInfo ticketInfo;
	private Context context;
	/**
	 * Per-passenger leg flag, parallel to passindex, profile and ticketprice: "0" rows go under
	 * the outbound body and "1" rows under the return body.
	 */
	private String roundTrip[];
	
	private String pnr = "";
	private String actiondate = "";
	protected CMPmenuBar mb;
	/**
	 * Kept as a field because onFinished reads the response through modifypnr.getResult() rather
	 * than through its param.
	 */
	private SimpleTask modifypnr ;

	
	/**
	 * Raw hold limit with dashes turned into slashes, kept apart from the display text, which
	 * setData may replace with a "pay now" or 30-minute label.
	 */
	private String PayHoldLimitvalue = "";
	private String GoTrip = "";
	private String GoDEPDate = "";
	private String GoOffpeakFlag = "";
	private String GoTrainNo = "";
	/**
	 * Train number that DeleteCal uses to find the Ticketing row whose calendar event is cleared
	 * before the changed booking is saved.
	 */
	private String GoTrainNoTmp = "";
	private String GoDEPStation = "";
	private String GoDEPTime = "";
	private String GoArrivalStation = "";
	private String GoArrivalTime = "";
	/**
	 * Parsed with Integer.parseInt in DeleteCal, so it must hold a numeric event id whenever a
	 * modification succeeds.
	 */
	private String GoCalEventId = "";
	
	
	private String ComeDEPDate = "";
	private String ComeOffpeakFlag = "";
	private String ComeTrainNo = "";
	private String ComeDEPStation = "";
	private String ComeDEPTime = "";
	private String ComeArrivalStation = "";
	private String ComeArrivalTime = "";

	/**
	 * Filled in by createGoDown and createComeDown and never reset, so each of them must run only
	 * once per activity instance or the total is counted twice.
	 */
	private int itotalPrice = 0;
	/**
	 * Passenger counts per profile, parsed in getData and doubled there for round-trip tickets so
	 * the summary counts one ticket per leg.
	 */
	private int Profile0 =			 0;
	private int Profile1 =			 0;
	private int Profile3 =			 0;
	private int Profile7 =			 0;
	private String[] STATIONS;
	private String[] STATIONS_EN; 
	private String[] passindex;
	private String[] profile;
	private InquiryParam inquiryParam;
	/**
	 * Passed unchanged into the modify request as the passengers to remove.
	 */
	private String[] rmpassengers = null;
	private SimpleTask paramupdate ;
	public boolean bGoModify = false;
	public boolean bComeModify = false;
	public boolean bCountModify = false;
	
    /**
     * Holds exactly ten ids: createMenuBar writes one per name in MenuBarImgs and then reads
     * indexes 0 to 9, so the name arrays must not be longer than ten.
     */
    private int[] MenuBarImges = new int[10];
    private String[] MenuBarImgs = ImgsInfo.MenuBarImgs; // 會再onCreate判斷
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
     * Lock and updateLooper tie showMustUpdateDialog to the id 51 branch of onDone: the first
     * waits on Lock, the second notifies it and stops the dialog thread's looper.
     */
    private Object Lock = new Object();
    private volatile Looper updateLooper;
    /**
     * Reminder length in minutes, written by toMins and stored with the calendar event id in
     * setPayWarning.
     */
    private int CalEventMins = 0;
    
	private TextView tvPnrvalue;
	private TextView tvStatusvalue;
	private TextView tvPayHoldLimitvalue;
	private TextView tvTranstypevalue;
	private TextView tvTickettypevalue;
	private TextView tvPersonsvalue;
	private TextView tvPricesvalue;
	
	/**
	 * Id of the menu button touched last; the id 49 branch of onDone uses it to choose the screen
	 * to open.
	 */
	public int btnId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The build steps below must run in this order: tdbg must exist before createSubTitle adds
		// to it, and createPnr creates the TextViews that setData fills. Because the createPnr
		// chain adds the summary table to tdbg before setData adds the leg bodies, and
		// createDownBtn runs after both, the summary sits on top and the buttons at the bottom.
		// createMenuBar must create mb before it is added to the layout at the end.
		super.onCreate(savedInstanceState);
		context = this;
		setTitle(getString(R.string.ticket_details_title),22,-1);
		setBtnStatus(false,false);
		// A language resource of "1" switches the menu bar to the English image set before
		// createMenuBar resolves the names.
		if (getString(R.string.language).equals("1")) {
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;
		}
		// The extras must carry inquiryParam and the rmpassengers bundle; every later step reads
		// them without a null check.
		inquiryParam = (InquiryParam)this.getIntent().getSerializableExtra("inquiryParam");
		Bundle bd = this.getIntent() .getExtras();
		rmpassengers = bd.getStringArray("rmpassengers");
		bGoModify = bd.getBoolean("bGoModify");
		bComeModify =  bd.getBoolean("bComeModify");
		bCountModify =  bd.getBoolean("bCountModify");
		
		pnr = inquiryParam.getPnr();
	    actiondate = inquiryParam.getActionDate();
	    passindex = inquiryParam.getPassIndex();
	    profile = inquiryParam.getProfile();
	    roundTrip = inquiryParam.getRoundTrip();
	    ticketprice = inquiryParam.getTicketPrice();
	    	
	    STATIONS = this.getResources().getStringArray(R.array.stations);
		STATIONS_EN = this.getResources().getStringArray(R.array.stations_en);
		
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);

		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		
		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 0, 0, 0);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		tdbg.setGravity(Gravity.CENTER);
		
		detaillayout = new CMPtransDetail(this);
		
		readFile();
		createSubTitle();
		getData();
		createPnr();
		setData();
		createDownBtn();
		createMenuBar();
		
		sv.addView(tdbg);
		svbg.addView(sv, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    // The scroll area is the display height minus 120 pixels, which leaves the rest of the
	    // screen for the menu bar added next.
	    linearlayout.addView(svbg, new LayoutParams(LayoutParams.MATCH_PARENT,iDisplayHeight-120));
		linearlayout.addView(mb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));	
	}
	
	
	/**
	 * Opens cursors on the stored booking and ticket rows for this pnr and action date, then
	 * copies the leg details and passenger counts from inquiryParam into fields for setData.
	 */
	private void getData(){
		PnrRecord tbpnrrecord = new PnrRecord(this);
		Ticketing tbticketing = new Ticketing(this);
		// sqlEscapeString quotes and escapes both values, so a quote inside the pnr or date stays
		// part of the literal.
		String where = "Pnr=" + DatabaseUtils.sqlEscapeString(pnr) + " and ActionDate=" + DatabaseUtils.sqlEscapeString(actiondate);
		pnrcursor = tbpnrrecord.select(where);
		ticcursor = tbticketing.select(where);
		// Both cursors are positioned on their first row with no empty check, so setData needs at
		// least one matching row in each table.
		pnrcursor.moveToPosition(0);
		ticcursor.moveToPosition(0);
		boolean bCome = false;
		// The temporary profile counts must be numeric strings; Integer.parseInt throws on
		// anything else, including an empty string.
		Profile0 =			 Integer.parseInt(inquiryParam.getTmpProfile0());
		Profile1 =			 Integer.parseInt(inquiryParam.getTmpProfile1());
		Profile3 =			 Integer.parseInt(inquiryParam.getTmpProfile3());
		Profile7 =			 Integer.parseInt(inquiryParam.getTmpProfile7());
		GoDEPDate = inquiryParam.getGoDeptDate();
		GoTrainNo = inquiryParam.getGoTrainNo();
		GoTrainNoTmp = inquiryParam.getGoTrainNoTmp();
		GoCalEventId  = inquiryParam.getGoCalEventId();
		GoDEPStation = inquiryParam.getDeptStation();
		// getTmpOffpeakFlag reads Profile0, so the counts must be assigned before this call; the
		// doubling below does not affect it because only zero or non-zero matters.
		GoOffpeakFlag = getTmpOffpeakFlag(inquiryParam.getGoPeakoffPeaktype());
		GoDEPTime = inquiryParam.getGoTrainDepTime();
		GoArrivalStation = inquiryParam.getArrivalStation();
		GoArrivalTime = inquiryParam.getGoTrainArrTime();
		// Ticket type "1" is a round trip: each count doubles (2 adults become 4 tickets) and the
		// return leg runs from the arrival station back to the departure station.
		if(inquiryParam.getTicketType().equals("1")){
			Profile0 = Profile0 * 2;
		    Profile1 = Profile1 * 2;
		    Profile3 = Profile3 * 2;
		    Profile7 = Profile7 * 2;
			ComeDEPDate = inquiryParam.getBackDeptDate();
			ComeOffpeakFlag = getTmpOffpeakFlag(inquiryParam.getBackPeakoffPeaktype());
			ComeTrainNo = inquiryParam.getBackTrainNo();
			ComeDEPStation = inquiryParam.getArrivalStation();
			ComeDEPTime = inquiryParam.getBackTrainDepTime();
			ComeArrivalStation = inquiryParam.getDeptStation();
			ComeArrivalTime = inquiryParam.getBackTrainArrTime();
			bCome = true;
		}
		if(!bCome){
			GoTrip = getString(R.string.onetrip);
		}else{
			GoTrip = getString(R.string.gotrip);
		}
	}
	
	/**
	 * Returns the discount label for one leg, or an empty string when there are no adult tickets.
	 * The first letter of the flag must match the class letter (Y for car class "0", J otherwise)
	 * and the second letter picks the label. For example "YC" with class "0" gives offpeakflag_c.
	 * "C" alone becomes "YC" through checkLength, so it only matches class "0". An unknown second
	 * letter gives an empty label.
	 */
	private String getTmpOffpeakFlag(String Flag){
		String mOffpeakFlag = "";
		if(Profile0 != 0){
		String tmp = checkLength(Flag);
		String b = "";
		if(inquiryParam.getCarClass().equals("0")){
			b = "Y";
		}else{
			b = "J";
		}
		
			if(!tmp.equals("")){
				if(tmp.substring(0,1).equals(b)){
					if(tmp.length() > 1 ){
						if(tmp.substring(1, 2).equals("C")){
							mOffpeakFlag = getString(R.string.offpeakflag_c);
						}else if(tmp.substring(1, 2).equals("X")){
							mOffpeakFlag = getString(R.string.offpeakflag_x);
						}else if(tmp.substring(1, 2).equals("V")){
							mOffpeakFlag = getString(R.string.offpeakflag_v);
						}else if(tmp.substring(1, 2).equals("H")){
							mOffpeakFlag = getString(R.string.offpeakflag_h);
						}else if(tmp.substring(1, 2).equals("T")){
							mOffpeakFlag = getString(R.string.offpeakflag_t);
						}else if(tmp.substring(1, 2).equals("N")){
							mOffpeakFlag = getString(R.string.offpeakflag_o);
						}
					}
				}
			}
		}
		return mOffpeakFlag;
	}
	/**
	 * Puts "Y" in front of a one-character flag; empty or longer flags are returned as they are.
	 */
	private String checkLength(String str){
		if(str.length() == 1){
			str = "Y" + str;
		}
		return str;
	}
	private void createSubTitle(){
		subTitle = new TextView(this);
		subTitle.setBackgroundResource(R.drawable.backbroundtop);
		tdbg.addView(subTitle);
	}
	
	/**
	 * Per-passenger fares, parallel to profile and roundTrip, read as whole numbers by the leg row
	 * builders.
	 */
	double[] ticketprice;
	/**
	 * Fills the summary rows from fixed cursor columns (1 pnr, 8 hold limit, 4 ticket type, 22
	 * train interval on pnrcursor; 17 car class on ticcursor), then adds the leg bodies and
	 * passenger rows, and sets the total last because only the row builders produce it.
	 */
	private void setData(){
		tvPnrvalue.setText(pnrcursor.getString(1));
		tvStatusvalue.setText(getString(R.string.status_unpaid));
		
		// A hold limit equal to either the check30 or the s30 text is shown as the m30 label, in a
		// smaller font for English.
		String strPayHoldLimitvalue = pnrcursor.getString(8).replace("-", "/");
		if(strPayHoldLimitvalue.equals(getString(R.string.check30))){
			strPayHoldLimitvalue = getString(R.string.m30);
			
			if (getString(R.string.language).equals("1")) {
				tvPayHoldLimitvalue.setTextSize(10);
			}
		}else if(strPayHoldLimitvalue.equals(getString(R.string.s30))){
			strPayHoldLimitvalue = getString(R.string.m30);
			
			if (getString(R.string.language).equals("1")) {
				tvPayHoldLimitvalue.setTextSize(10);
			}
		}
		
		// A null column becomes "-" so the equals checks below cannot throw and the interval
		// override is skipped.
		String TrainInterval = pnrcursor.getString(22);
		if(TrainInterval == null){
			TrainInterval = "-";
		}
		
		// Train interval "1" or "2" replaces any hold-limit text with the pay-now label at size
		// 16; this check runs after the 30-minute one, so it wins.
		if(TrainInterval.equals("1") || TrainInterval.equals("2")){
			strPayHoldLimitvalue = getString(R.string.paynow);
			
			tvPayHoldLimitvalue.setTextSize(16);
		}
		PayHoldLimitvalue = pnrcursor.getString(8).replace("-", "/");
		
		tvPayHoldLimitvalue.setText(strPayHoldLimitvalue);
		tvTranstypevalue.setText(ticcursor.getString(17).equals("0")?getString(R.string.carclass_0):getString(R.string.carclass_1));
		tvTickettypevalue.setText(pnrcursor.getString(4).equals("0")?getString(R.string.onetripticket):getString(R.string.roundtripticket));
		
		// Builds lines such as "profile0*2" for each non-zero count. count records whether an
		// entry was already added so the first one gets no separator. English uses line breaks,
		// other languages spaces: Profile0 = 2 and Profile3 = 1 give "profile0*2 profile3*1".
		String Profile = "";
		int count = 0;
		if(getString(R.string.language).equals("1")){
			if(Profile0 != 0){
				Profile += getString(R.string.profile0)+"*"+Profile0;
				count = count +1;
			}
			if(Profile1 != 0){
				if(count == 0){
					Profile += getString(R.string.profile1)+"*"+Profile1;
				}else{
					Profile += "\n"+getString(R.string.profile1)+"*"+Profile1;
				}
				count = count +1;
			}
			if(Profile3 != 0){
				if(count == 0){
					Profile += getString(R.string.profile3)+"*"+Profile3;
				}else{
					Profile += "\n"+getString(R.string.profile3)+"*"+Profile3;
				}
				count = count +1;
			}
			if(Profile7 != 0){
				if(count == 0){
					Profile += getString(R.string.profile7)+"*"+Profile7;
				}else{
					Profile += "\n"+getString(R.string.profile7)+"*"+Profile7;
				}
			}
		}else{
			if(Profile0 != 0){
				Profile += getString(R.string.profile0)+"*"+Profile0;
				count = count +1;
			}
			if(Profile1 != 0){
				if(count == 0){
					Profile += getString(R.string.profile1)+"*"+Profile1;
				}else{
					Profile += " "+getString(R.string.profile1)+"*"+Profile1;
				}
				count = count +1;
			}
			if(Profile3 != 0){
				if(count == 0){
					Profile += getString(R.string.profile3)+"*"+Profile3;
				}else{
					Profile += " "+getString(R.string.profile3)+"*"+Profile3;
				}
				count = count +1;
			}
			if(Profile7 != 0){
				if(count == 0){
					Profile += getString(R.string.profile7)+"*"+Profile7;
				}else{
					Profile += " "+getString(R.string.profile7)+"*"+Profile7;
				}
			}
		}
		
		tvPersonsvalue.setText(Profile);
		
		// Station codes are 1-based indexes into STATIONS (code "1" is STATIONS[0]), and times are
		// cut to their first five characters, so each time string must hold at least five.
		gobody = new CMPticketBody(this,iDisplayWidth,GoTrip,GoOffpeakFlag,GoDEPDate.replace("-", "/"),GoTrainNo,STATIONS[Integer.parseInt(GoDEPStation)-1],GoDEPTime.substring(0, 5),STATIONS[Integer.parseInt(GoArrivalStation)-1],GoArrivalTime.substring(0, 5));
		tdbg.addView(gobody, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		createGoDown();
		if(inquiryParam.getTicketType().equals("1")){
			String ComeTrip = getString(R.string.cometrip);
			comebody = new CMPticketBody(this,iDisplayWidth,ComeTrip,ComeOffpeakFlag,ComeDEPDate.replace("-", "/"),ComeTrainNo,STATIONS[Integer.parseInt(ComeDEPStation)-1],ComeDEPTime.substring(0, 5),STATIONS[Integer.parseInt(ComeArrivalStation)-1],ComeArrivalTime.substring(0, 5));
			tdbg.addView(comebody, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			createComeDown();
		}
		tvPricesvalue.setText(FieldRegular.formatDecimal(""+itotalPrice));
		
		// Both cursors are closed here, so getData and setData run as a pair once per activity.
		pnrcursor.close();
		ticcursor.close();
	}
	
	
	
	/**
	 * For each outbound passenger, picks the profile label, reads the fare as a whole number, adds
	 * it to itotalPrice and appends a ticket row under the outbound body.
	 */
	private void createGoDown(){
		String mProfile = "";
		String mPrice = "";
		godown = new CMPticketDown[passindex.length];
		for(int i=0; i<passindex.length ; i++){

			if(profile[i].equals(ProfileInfo.ADULT_OUTBOUND) || profile[i].equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)){
				mProfile = getString(R.string.profile0);
				// The double is printed, parsed back and cast to int, which drops the fraction:
				// 745.9 becomes "745".
				mPrice = ""+(int)Double.parseDouble(""+ticketprice[i]);
			}else if(profile[i].equals(ProfileInfo.CHILD)){
				mProfile = getString(R.string.profile1);
				mPrice = ""+(int)Double.parseDouble(""+ticketprice[i]);
			}else if(profile[i].equals(ProfileInfo.SENIOR)){
				mProfile = getString(R.string.profile3);
				mPrice = ""+(int)Double.parseDouble(""+ticketprice[i]);
			}else if(profile[i].equals(ProfileInfo.DISABLED)){
				mProfile = getString(R.string.profile7);
				mPrice = ""+(int)Double.parseDouble(""+ticketprice[i]);
			}
			if(roundTrip[i].equals("0")){
				itotalPrice += Integer.parseInt(mPrice);
				godown[i] = new CMPticketDown(this,iDisplayWidth,mProfile,"",mPrice," -\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
				tdbg.addView(godown[i],new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			}
		}
	}
	/**
	 * Same as createGoDown, but for return-leg passengers (roundTrip "1"); it is only called for
	 * round-trip tickets.
	 */
	private void createComeDown(){
		String mProfile = "";
		String mPrice = "";
		comedown = new CMPticketDown[passindex.length];
		for(int i=0; i<passindex.length ; i++){
			
			if(profile[i].equals(ProfileInfo.ADULT_OUTBOUND) || profile[i].equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)){
				mProfile = getString(R.string.profile0);
				mPrice = ""+(int)Double.parseDouble(""+ticketprice[i]);
			}else if(profile[i].equals(ProfileInfo.CHILD)){
				mProfile = getString(R.string.profile1);
				mPrice = ""+(int)Double.parseDouble(""+ticketprice[i]);
			}else if(profile[i].equals(ProfileInfo.SENIOR)){
				mProfile = getString(R.string.profile3);
				mPrice = ""+(int)Double.parseDouble(""+ticketprice[i]);
			}else if(profile[i].equals(ProfileInfo.DISABLED)){
				mProfile = getString(R.string.profile7);
				mPrice = ""+(int)Double.parseDouble(""+ticketprice[i]);
			}
			if(roundTrip[i].equals("1")){
				itotalPrice += Integer.parseInt(mPrice);
				comedown[i] = new CMPticketDown(this,iDisplayWidth,mProfile,"",mPrice," -\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
				tdbg.addView(comedown[i],new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			}
		}
	}
	/**
	 * Starts a chain in which createPnr, createStatus, createDates, createType and createCount
	 * each add rows to detaillayout and then call the next, so the row order is fixed by the
	 * chain; createCount finally adds detaillayout to tdbg.
	 */
	private void createPnr(){
		
		TableRow trPnr = new TableRow(this); //新增橫列
		TextView tvPnr = new TextView(this);
		
		trPnr.setBackgroundResource(R.drawable.ticketinfo_title_bg);
		trPnr.setGravity(Gravity.CENTER_VERTICAL);
		trPnr.setPadding(20, 0, 20, 0);
		
		tvPnr.setText(getString(R.string.pnr));
		tvPnr.setTextColor(Color.DKGRAY);			
		
		tvPnrvalue = new TextView(this);
		
		tvPnrvalue.setGravity(Gravity.RIGHT);
		tvPnrvalue.setTextSize(22);
		// Colour is ARGB with a fully opaque alpha byte.
		tvPnrvalue.setTextColor(0xFFff6600);
		tvPnrvalue.getPaint().setFakeBoldText(true); //粗體
		
		trPnr.addView(tvPnr, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		trPnr.addView(tvPnrvalue, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		detaillayout.setInmainlayout(trPnr);
		createStatus();
	}
	
	private void createStatus(){
		
		TableRow trStatus = new TableRow(this);
		TextView tvStatus = new TextView(this);
		
		trStatus.setBackgroundResource(R.drawable.ticketinfo_list_bg);
		trStatus.setGravity(Gravity.CENTER_VERTICAL);
		trStatus.setPadding(20, 0, 20, 0);
		
		tvStatus.setText(getString(R.string.pnrstatus));
		tvStatus.setTextColor(Color.DKGRAY);			
		
		tvStatusvalue = new TextView(this);
		
		tvStatusvalue.setGravity(Gravity.RIGHT);
		tvStatusvalue.setTextColor(0xFFff6600);
		
		trStatus.addView(tvStatus, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		trStatus.addView(tvStatusvalue, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		detaillayout.setInmainlayout(trStatus);
		createDates();
	}
	
	private void createDates(){
		
		TableRow trPayDateHoldLimit = new TableRow(this);
		TextView tvPayDateHoldLimit = new TextView(this);
		
		trPayDateHoldLimit.setBackgroundResource(R.drawable.ticketinfo_list_bg);
		trPayDateHoldLimit.setGravity(Gravity.CENTER_VERTICAL);
		trPayDateHoldLimit.setPadding(20, 0, 20, 0);
		
		tvPayDateHoldLimit.setText(getString(R.string.holdlimit));
		tvPayDateHoldLimit.setTextColor(Color.DKGRAY);			
		
		tvPayHoldLimitvalue = new TextView(this);
		
		tvPayHoldLimitvalue.setGravity(Gravity.RIGHT);
		tvPayHoldLimitvalue.setTextColor(Color.BLACK);
		
		trPayDateHoldLimit.addView(tvPayDateHoldLimit, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		trPayDateHoldLimit.addView(tvPayHoldLimitvalue, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		detaillayout.setInmainlayout(trPayDateHoldLimit);
		createType();
	}
	
	private void createType(){
		
		//Carclass
		TableRow trTranstype = new TableRow(this);
		TextView tvTranstype = new TextView(this);
		
		trTranstype.setBackgroundResource(R.drawable.ticketinfo_list_bg);
		trTranstype.setGravity(Gravity.CENTER_VERTICAL);
		trTranstype.setPadding(20, 0, 20, 0);
		
		tvTranstype.setText(getString(R.string.carclass));
		tvTranstype.setTextColor(Color.DKGRAY);			
		
		tvTranstypevalue = new TextView(this);
		
		tvTranstypevalue.setGravity(Gravity.RIGHT);
		tvTranstypevalue.setTextColor(Color.BLACK);
		
		trTranstype.addView(tvTranstype, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		trTranstype.addView(tvTranstypevalue, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		detaillayout.setInmainlayout(trTranstype);
		
		//TicketType
		TableRow trTickettype = new TableRow(this);
		TextView tvTickettype = new TextView(this);
		
		trTickettype.setBackgroundResource(R.drawable.ticketinfo_list_bg);
		trTickettype.setGravity(Gravity.CENTER_VERTICAL);
		trTickettype.setPadding(20, 0, 20, 0);
		
		tvTickettype.setText(getString(R.string.tictype));
		tvTickettype.setTextColor(Color.DKGRAY);			
		
		tvTickettypevalue = new TextView(this);
		
		tvTickettypevalue.setGravity(Gravity.RIGHT);
		tvTickettypevalue.setTextColor(Color.BLACK);
		
		trTickettype.addView(tvTickettype, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		trTickettype.addView(tvTickettypevalue, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		detaillayout.setInmainlayout(trTickettype);

		createCount();
	}
	
	private void createCount(){
		
		TableRow trPersons = new TableRow(this);
		TextView tvPersons = new TextView(this);
		
		trPersons.setBackgroundResource(R.drawable.ticketinfo_list_bg);
		trPersons.setGravity(Gravity.CENTER_VERTICAL);
		trPersons.setPadding(20, 0, 20, 0);
		
		tvPersons.setText(getString(R.string.ticcount));
		tvPersons.setTextColor(Color.DKGRAY);			
		
		tvPersonsvalue = new TextView(this);
		
		tvPersonsvalue.setGravity(Gravity.RIGHT);
		tvPersonsvalue.setTextColor(Color.BLACK);
		
		trPersons.addView(tvPersons, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		trPersons.addView(tvPersonsvalue, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		detaillayout.setInmainlayout(trPersons);
		
		TableRow trPrices = new TableRow(this);
		TextView tvPrices = new TextView(this);
		
		// The price row closes the table, so it uses the bottom background and extra bottom
		// padding.
		trPrices.setBackgroundResource(R.drawable.ticketinfo_down_bg);
		trPrices.setGravity(Gravity.CENTER_VERTICAL);
		trPrices.setPadding(20, 0, 20, 10);
		
		tvPrices.setText(getString(R.string.totalprice));
		tvPrices.setTextColor(Color.DKGRAY);			
		
		tvPricesvalue = new TextView(this);
		
		tvPricesvalue.setGravity(Gravity.RIGHT);
		tvPricesvalue.setTextColor(Color.BLACK);
		
		trPrices.addView(tvPrices, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		trPrices.addView(tvPricesvalue, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		detaillayout.setInmainlayout(trPrices);
		
		tdbg.addView(detaillayout,new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
	}
	/**
	 * Adds a 10-pixel spacer and two stacked buttons: the first sends the modification through
	 * sub, the second leaves through cancel.
	 */
	private void createDownBtn(){
		TextView tr = new TextView(this);
		TableLayout tbl = new TableLayout(this);
		TableRow trBtn1 = new TableRow(this);
		TableRow trBtn2 = new TableRow(this);
		CMPdownButton btnDown1 = new CMPdownButton(this);
		CMPdownButton btnDown2 = new CMPdownButton(this);
		
		tr.setHeight(10);
		tbl.setBackgroundResource(R.drawable.btnbg);
		trBtn1.setPadding(0, 10, 0, 0);
		trBtn2.setPadding(0, 0, 0, 10);
		trBtn1.setGravity(Gravity.CENTER);
		trBtn2.setGravity(Gravity.CENTER);
		btnDown1.setImg(R.drawable.button);
		btnDown2.setImg(R.drawable.button);
		btnDown1.setText(getString(R.string.modconfirm), 18, Color.WHITE);
		btnDown2.setText(getString(R.string.modcancel), 18, Color.WHITE);
		btnDown1.setBtnOnClickListener(sub);
		btnDown2.setBtnOnClickListener(cancel);
		
		trBtn1.addView(btnDown1);
		trBtn2.addView(btnDown2);
		tbl.addView(trBtn1,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tbl.addView(trBtn2,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tdbg.addView(tr);
		tdbg.addView(tbl);

	}
	
	private OnClickListener sub = new OnClickListener() {
		public void onClick(View v) {
			// bConn, inherited and set back to true in onFinished, stops repeated taps from
			// starting a second modify task while one is running.
			if (bConn) {
				modifypnr = new SimpleTask();
				modifypnr.setTaskRunner(TrtrievePnrConfirmForm.this);
				// inquiryParam comes back as param in both onRun and onFinished for this task id.
				modifypnr.runTask(TrtrievePnrConfirmForm.this,TaskIdInfo.modifypnr, getString(R.string.modifybooking), inquiryParam);
				bConn = false;
			}
		}
	};
	/*** 取消按鈕*/
	private OnClickListener cancel = new OnClickListener() {
		public void onClick(View v) {
			// Returns to the change/refund list with iUpDateRefund 0 without finishing this
			// activity or sending anything.
			Intent intent = new Intent();
			intent.setClass(TrtrievePnrConfirmForm.this, PNRUpDateRefundListForm.class);

			Bundle bd = new Bundle();
			bd.putInt("iUpDateRefund", 0);
			intent.putExtras(bd);
			startActivity(intent);
		}
	};
	
	

	private OnTouchListener maintouch = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_UP always opens exit
			// dialog 49, wherever the finger is lifted.
			btnId = v.getId();
			 // ACTION_DOWN only highlights the touched button; returning true consumes every
			 // event, so no click listener on these buttons ever runs.
			 switch (event.getAction()) {
		     case MotionEvent.ACTION_DOWN :
		    	 mb.setImgDown(btnId);
		         break;
		     case MotionEvent.ACTION_UP :
		    	 showExitComfirm(49);
		    	 break;
		     default :
		         break;
			 }
			return true; //設為true 就只有執行onTouch 事件 false 則執行 onTouch onCLick
		}
	  }; 
	/**
	 * The dialog reports back through onDone, or through onCancel with the same id, where id 49
	 * opens the chosen screen or restores the highlight.
	 */
	private void showExitComfirm(int dialogid){
		new ShowMsgDialog(this , this, dialogid,null,null,iDisplayWidth, 0,getString(R.string.exitconfirmtitle),getString(R.string.exitconfirm),getString(R.string.cancel),getString(R.string.ok));

	} 
	
	/**
	 * Resolves each image name to a drawable id with getIdentifier, which yields 0 for a missing
	 * name, then wires all five buttons to maintouch and highlights button 4 as this screen's
	 * section.
	 */
	private void createMenuBar(){
		
		mb = new CMPmenuBar(this);
		
		for(int i=0;i<MenuBarImgs.length;i++){
			MenuBarImges[i] = this.getResources().getIdentifier(MenuBarImgs[i], "drawable", getPackageName());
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
		
	    
	    mb.setImg(img1, img2, img3, img4, img5, img6, img7, img8, img9, img10);// menu bar setImgID;
	    mb.setIvNum(ConfInfo.rednum, -1);
	    mb.setMenuBtnSize(iDisplayWidth/5);
	    mb.setImgDown(4);//set on press
	    mb.btn1.setOnTouchListener(maintouch);
	    mb.btn2.setOnTouchListener(maintouch);
	    mb.btn3.setOnTouchListener(maintouch);
	    mb.btn4.setOnTouchListener(maintouch);
	    mb.btn5.setOnTouchListener(maintouch);
	}
	
	 /**
	 * action start
	 */
	@Override
	public void onRun(String verifycode) {

	}

	/**
	 * Runs the work for each task id and returns the raw response, which onFinished reads through
	 * the task's getResult; any other id returns null.
	 */
	@Override
	public Object onRun(int id, Object param) {

		ThsrServiceClient tclient = new ThsrServiceClient(inquiryParam.IMEI,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);
		Object o = null;
		if(id == TaskIdInfo.modifypnr){
			InquiryParam inquiryParam = (InquiryParam) param;
			checkConfInfo();
			//動更
					ModifyPnrRequest modifyPnrRequest = new ModifyPnrRequest();
					// Only the legs whose modify flag is set are filled; the fields for the other
					// leg are left at their defaults.
					modifyPnrRequest.pnr = inquiryParam.getPnr();
					if(bGoModify){
						modifyPnrRequest.acmdCode = inquiryParam.getGoAcmdCode();
						modifyPnrRequest.startDate = inquiryParam.getGoDeptDate();
						modifyPnrRequest.startFrom  = inquiryParam.getDeptStation();
						modifyPnrRequest.startTo = inquiryParam.getArrivalStation();
						modifyPnrRequest.starttrainIndex = inquiryParam.getGoTrainIndex();
						modifyPnrRequest.starttrainNumber = inquiryParam.getGoTrainNo();
					}
					if(bComeModify){
						// When the return leg changes, acmdCode is overwritten with both codes
						// joined by a semicolon (go "A", back "B" gives "A;B"), so the outbound
						// code is sent even if only the return leg changed.
						modifyPnrRequest.acmdCode = inquiryParam.getGoAcmdCode() + ";" + inquiryParam.getBackAcmdCode();
						modifyPnrRequest.endDate = inquiryParam.getBackDeptDate();
						modifyPnrRequest.endFrom = inquiryParam.getArrivalStation();
						modifyPnrRequest.endTo = inquiryParam.getDeptStation();
						modifyPnrRequest.endtrainIndex = inquiryParam.getComeTrainIndex();
						modifyPnrRequest.endtrainNumber = inquiryParam.getBackTrainNo();
					}
					modifyPnrRequest.rmpassengers = rmpassengers;
					o = tclient.modifyPnr(modifyPnrRequest);
		}else if (id ==TaskIdInfo.paramupdate){
			SyncParameterResult syncParametergenResult = tclient.syncParameter();
			o = syncParametergenResult;
		}
		
		return o;
	}
	
	/**
	 * Fills in blank config versions before the request; a parameter version of "0.0" counts as
	 * unset as well.
	 */
	private void checkConfInfo(){
		if(ConfInfo.appVersion.equals("")){
			setAppVersion();
		}
		if(ConfInfo.paramVersion.equals("") || ConfInfo.paramVersion.equals("0.0")){
			setParamVersion();
		}
	}	
	
	/**
	 * Takes the installed versionName; if the package lookup fails, the stack trace is printed and
	 * appVersion stays blank.
	 */
	private void setAppVersion(){
		PackageManager manager = getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			ConfInfo.appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the stored parameter version only when the table loads and the value is non-empty;
	 * otherwise ConfInfo keeps its old value.
	 */
	private void setParamVersion(){
		
		Parameter tbparameter = new Parameter(this);
		if(tbparameter.load()){
			if(!tbparameter.ParameterVersion.equals("")){
				ConfInfo.paramVersion = tbparameter.ParameterVersion;
			}
		}
	}
	
	/**
	 * Removes the old outbound calendar reminder and sets that Ticketing row's event id and
	 * minutes to "0". It must run before the new booking is saved, while GoCalEventId and
	 * GoTrainNoTmp still describe the old train.
	 */
	protected void DeleteCal(){
		CalendarEvent.DeleteCalendarEvent(this, calendarEventURL, Integer.parseInt(GoCalEventId));
		UpTicketCalID("0","0",GoTrainNoTmp);
	}
	
	private void setPayWarning(){
		// Inserts a reminder due at getDateToMM of the new hold limit with separators removed,
		// then stores the returned id on the new outbound train's row. Java evaluates arguments
		// left to right, so toMins has already updated CalEventMins when ""+CalEventMins is built.
		UpTicketCalID(CalendarEvent.insertCalendar(this, getCalendarTitles(), getCalendarContext(), FieldRegular.StrDtToCalendar(getDateToMM(ticketInfo.getPayHoldLimitvalue()).replace("/", "").replace(":", "").replace(" ", "")), toMins(PayTime+1),calendarURL,calendarEventURL,calendarReminderURL), ""+ CalEventMins,ticketInfo.getGoTrainNo());
	}
	
	/**
	 * For a 30-minute hold limit, returns the outbound departure minus 30 minutes; otherwise
	 * returns the hold date at "2400" minus one minute, the last minute of that date, formatted
	 * with FieldRegular style 10.
	 */
	protected String getDateToMM(String date){
		String sDate = date;
		Calendar goDateTime ;
		if(date.equals(getString(R.string.check30)) || date.equals(getString(R.string.s30))){
			 goDateTime = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/", ""), ticketInfo.getGoDEPTime().replace(":", ""));
			goDateTime.add(Calendar.MINUTE, -30);
			sDate = FieldRegular.formatDate(goDateTime, 10);
		}else{
			goDateTime = FieldRegular.StrToCalendar(sDate.replace("/", ""), "2400");
			goDateTime.add(Calendar.MINUTE, -1);
			sDate = FieldRegular.formatDate(goDateTime, 10);
		}

		
		return sDate;
	}

	/**
	 * Turns hours into minutes and stores the result in CalEventMins: payTime 3 gives 180 for a
	 * 30-minute hold limit and 179 for a date limit.
	 */
	private int toMins(int payTime) {
		if(ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30)) || ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))){
			CalEventMins = payTime * 60 ;
		}else{
			CalEventMins = payTime * 60 -1 ;
		}
		return CalEventMins;
	}
	
	/**
	 * Whole hours from d2 to d1, rounded up when there is a remainder: 5400 seconds is 1 hour with
	 * 1800 left over, so the result is 2.
	 */
	private long getDateDifferent(Date d1,Date d2){
		if((d1.getTime() - d2.getTime())/1000 % 3600 == 0){
			return (d1.getTime() - d2.getTime())/1000 /3600;
		}else{
			return (d1.getTime() - d2.getTime())/1000 /3600 + 1;
		}
	}	
	
	private String getCalendarContext(){
		//1:去回程
		return (ticketInfo.getRoundTrip().equals("0")?getString(R.string.calendartitle0)
				.replace("@pnr", pnr).replace("@datestation", ticketInfo.getGoDEPDate().substring(5)
						+ " "
						+ ticketInfo.getGoDEPStationc()
						+ "-" + ticketInfo.getGoArrivalStationc() + " ")
						.replace("@date", ticketInfo.getGoDEPDate().substring(5))
						.replace("@stationen",ticketInfo.getGoDEPStatione() + "-" +	ticketInfo.getGoArrivalStatione())
				: getString(R.string.calendartitle1)
						.replace("@pnr", pnr)
						.replace("@datestation1",ticketInfo.getGoDEPDate().substring(5)
								+ " "
								+ ticketInfo.getGoDEPStationc()
								+ "-"
								+ ticketInfo.getGoArrivalStationc() + " ")
								.replace("@datestation2",ticketInfo.getComeDEPDate().substring(5)
										+ " "
										+ ticketInfo.getComeDEPStationc()
										+ "-"
										+ ticketInfo.getComeArrivalStationc()
										+ " ").replace("@date1",ticketInfo.getGoDEPDate().substring(5))
										.replace("@stationen1",ticketInfo.getGoDEPStatione() + "-" +	ticketInfo.getGoArrivalStatione())
										.replace("@date2", ticketInfo.getComeDEPDate().substring(5))
										.replace("@stationen2",ticketInfo.getComeDEPStatione() + "-" + ticketInfo.getComeArrivalStatione()));	
	}
	
	/**
	 * Chooses the one-way title when GoTrip was set to the one-trip label in getData, and the
	 * round-trip title otherwise, with the pnr filled in.
	 */
	private String getCalendarTitles() {
		
		return GoTrip.equals(getString(R.string.onetrip)) ? getString(
				R.string.calendartitles0).replace("@pnr", pnr) : getString(
				R.string.calendartitles1).replace("@pnr", pnr);
	}
	
	/**
	 * Updates the calendar fields only when a Ticketing row exists for this action date, pnr and
	 * train; a missing row is skipped, and the method returns true either way.
	 */
	private boolean UpTicketCalID(String calID,String calMins,String trainNo){
		Ticketing tbTicketing = new Ticketing(this);
		if(tbTicketing.loadbyTrainNo(actiondate, pnr,trainNo)){
			tbTicketing.CalEventId = calID;
			tbTicketing.CalEventMins = calMins;
			tbTicketing.update(actiondate, pnr, trainNo);
			
		}
		tbTicketing.close();
		return true;
	}


	@Override
	public void onFinished(int id, Object param) {
		
		bConn = true;
		if(id == TaskIdInfo.modifypnr){
			InquiryParam inquiryParam = (InquiryParam) param;
			TransResult modifyPnrresult = (TransResult)modifypnr.getResult();
			if (!modifyPnrresult.resultCode.equals("100") && !modifyPnrresult.resultCode.equals("011")) {
				if(!modifyPnrresult.resultCode.equals("010")){
					if (modifyPnrresult.resultCode.equals("012")) {
						showDoMsg(50,
								getString(R.string.plsupdatetitle), getString(R.string.plsupdatenow));

					} else {
						MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this, modifyPnrresult.resultCode);
						showMsg(msginfo.Title, msginfo.Msg);
					}
				}else{
					getParamupdate(inquiryParam.IMEI);
				}

			} else if (modifyPnrresult.dataStatus.equals("000")) {
				if (modifyPnrresult.resultCode.equals("011"))
				{
					// When the update dialog is shown, this waits on Lock until the user answers
					// dialog 51, so the save below runs only after that.
					showMustUpdateDialog();
				}

				// The old reminder is removed before the record is updated, and ticketInfo is
				// created only after the update, so the pay-warning checks below see the changed
				// booking.
				DeleteCal();
				//取消警告
				UpDatePnr.updatePnrRecord(this, modifyPnrresult, inquiryParam.IMEI);

				ticketInfo = new CMPticketDetailInfo(this,pnr, actiondate,iDisplayWidth);
				
		        // The warning text, with "@@" set to PayTime+1, is used only when PayFlag is on
		        // and checkTime finds room for the reminder; the same condition decides whether
		        // setPayWarning adds the calendar event.
		        String msg = 
			        	(PayFlag && checkTime())?
			        	getString(R.string.editpnrsuccwarning)
			        		.replace("@@", ""+(PayTime+1)):
			        		getString(R.string.editpnrsucc);
		        if(PayFlag && checkTime()) setPayWarning();
		        
			        	
				// The "99999999" placeholder in either message is replaced with the pnr returned
				// by the server.
				showDoMsg(34, getString(R.string.editpnrsucctitle), 
						msg.replace("99999999", modifyPnrresult.pnrRecord.pnr));
				
				
			}else if (modifyPnrresult.dataStatus.equals("001")) {
				
				// Status "001" shows dialog 55, which carries the request and result to onDone to
				// archive the record.
				showUpdatePnrToHistoryDialog(55, inquiryParam, modifyPnrresult);

			}else if (modifyPnrresult.dataStatus.equals("008") || modifyPnrresult.dataStatus.equals("014")) { 
				
				showUpdatePnrRecordDialog(59, inquiryParam, modifyPnrresult); //重新抓取訂位紀錄

			}else if (modifyPnrresult.dataStatus.equals("020")) {
				// For "020" a non-empty server message is shown as is; a null or empty one falls
				// back to the locally mapped text.
				MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, modifyPnrresult.dataStatus);
				if(modifyPnrresult.dataStatusMessage != null){
					if(!modifyPnrresult.dataStatusMessage.equals("")){
						showMsg("", modifyPnrresult.dataStatusMessage);
					}else{
						showMsg(msginfo.Title, msginfo.Msg);
					}
				}else{
					showMsg(msginfo.Title, msginfo.Msg);
				}
			}else{
				MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, modifyPnrresult.dataStatus);
				showMsg(msginfo.Title, msginfo.Msg);
			} 
		}else if (id ==TaskIdInfo.paramupdate){
			// A result that passes CheckResult and has code "100" is saved through
			// UpDateSyncParameter, whose return value picks the success or failure message; "102"
			// shows the busy text; anything else shows the failure message.
			SyncParameterResult syncParametergenResult = (SyncParameterResult)paramupdate.getResult();
			if(CheckResult.checkResult(syncParametergenResult)){
				
				if (syncParametergenResult.resultCode.equals("100")) {
					if (UpDateSyncParameter.upDateSyncParameter(this, syncParametergenResult)) {
						showMsg(getString(R.string.paramupdatesucctitle),getString(R.string.paramupdatesucc));
					} else {
						showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
						
					}
				} else if (syncParametergenResult.resultCode.equals("102")) {
					showMsg(getString(R.string.pnrstatustitle020),getString(R.string.systembusy) );
				}else{
					showMsg(getString(R.string.paramupdatefalsetitle),
							getString(R.string.paramupdatefalse));
				}
				
			}else{
				showMsg(getString(R.string.paramupdatefalsetitle),
						getString(R.string.paramupdatefalse));
			}
		}
	}
	
	/**
	 * Returns true only when there is room for a reminder of PayTime hours before the deadline.
	 * For a 30-minute hold limit the deadline is departure, which must be at least 1 hour 30
	 * minutes plus PayTime hours away: with PayTime 2, departure must be 3 hours 30 minutes or
	 * more from now. Otherwise the deadline is midnight at the end of the hold date, which must be
	 * at least 1 hour plus PayTime hours away.
	 */
	private boolean checkTime() {
		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30))
				|| ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30))) {
			Calendar cal = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate()
			        .replace("/", "") + ticketInfo.getGoDEPTime().replace(":", "") );
			//防堵最後剩餘時間小於一小時就會判定為false
			Calendar nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR, 1);
			nowDateTimeMore1.add(Calendar.MINUTE, 30);
			
			if(cal == null || nowDateTimeMore1 == null) return false;
			if(cal.before(nowDateTimeMore1))
				return false;
			
			nowDateTimeMore1.add(Calendar.HOUR, PayTime);

			if(cal.before(nowDateTimeMore1))
				return false;
			else
				return true;
			
		}else {
			Calendar cal = FieldRegular.StrDtToCalendar(ticketInfo.getPayHoldLimitvalue()
			        .replace("/", "") + "0000");
			// The hold date is read as 00:00 of that day, so 24 hours are added to move the
			// deadline to the end of that day.
			cal.add(Calendar.HOUR, 24);  // 顯示為幾月幾號00:00 ,所以要往前推24小時
			//防堵最後剩餘時間小於一小時就會判定為false
			Calendar nowDateTimeMore1 = Calendar.getInstance();
			nowDateTimeMore1.add(Calendar.HOUR, 1);
			
			if(cal == null || nowDateTimeMore1 == null) return false;
			if(cal.before(nowDateTimeMore1))
				return false;
			
			nowDateTimeMore1.add(Calendar.HOUR, PayTime);
			if(!cal.before(nowDateTimeMore1))
				return true;
		}
		return false;
	}

	/**
	 * Starts the parameter sync task; its result is handled in the paramupdate branch of
	 * onFinished.
	 */
	private void getParamupdate(String imei){
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this,TaskIdInfo.paramupdate,getString(R.string.paramupdateing),imei);
	}
	
	/**
     * 顯示訊息對話盒
     */
    private void showUpdatePnrToHistoryDialog(int dialogid, Object param1,
    		Object Param2 ) {

		// Style 3 with only a confirm label; the request and result go back as param1 and param2
		// to the id 55 branch of onDone.
		new ShowMsgDialog(this, this, dialogid, param1, Param2, iDisplayWidth, 3,
				getString(R.string.norecord),	getString(R.string.insertagain), "",
				getString(R.string.ok));  
    }
    
    private void showUpdatePnrRecordDialog(int dialogid, Object param1,
    		Object param2) {

		// The update button passes the request and result to the id 59 branch of onDone; cancel
		// goes to onCancel, which does nothing for id 59.
		new ShowMsgDialog(this, this, dialogid,param1,param2, iDisplayWidth, 0, getString(R.string.pnrupdatetitle),getString(R.string.pnrupdate),getString(R.string.cancel),getString(R.string.update));  
    }
	
	private void showMsg(String title,String msg){
		// Dialog id 0 has no branch of its own in onDone, so if its single button reports onDone,
		// the final branch there opens the change/refund list.
		new ShowMsgDialog(this 
				, this
				, 0,
				null,
				null,
				iDisplayWidth,
				0,
				title,
				msg,
				getString(R.string.ok),"");
	}
	private void showDoMsg(int dialogid,String title,String msg){
		// The single button label goes in the last slot, unlike showMsg, and the id picks the
		// onDone branch.
		new ShowMsgDialog(this 
				, this
				, dialogid,
				null,
				null,
				iDisplayWidth,
				0,
				title,
				msg,"",
				getString(R.string.ok));
	}
	
/**
* 顯示升級對話盒
*/
private void showMustUpdateDialog() {
	
	// Shown only once per process: after the user answers, onDone sets bMustUpDateApp, so later
	// calls neither show the dialog nor wait.
	if(ConfInfo.bMustUpDateApp == false){
		new Thread() { 
          public void run() { 
              // The dialog is created on a new thread with its own Looper, which lets that thread
              // handle the dialog while the calling thread blocks on Lock below.
              Looper.prepare();
              updateLooper = Looper.myLooper();
              
              showDoMsg(51,
		          getString(R.string.plsupdatetitle), 
		          getString(R.string.plsupdatepropose));

              // Keeps the helper thread handling messages until onDone with id 51 calls quit on
              // updateLooper.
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

	@Override
	public void onCancel(int id) {
		
		// Cancelling the exit dialog moves the menu highlight back to button 4, undoing the
		// ACTION_DOWN highlight from maintouch.
		if (id == 49) {
			mb.setImgDown(4);
		}
	}

	@Override
	public void onDone(int id,Object param1,Object param2) {
		// Sends each dialog id to its follow-up: 50 opens the store page, 51 releases the waiting
		// update flow, 49 follows the menu choice, 55 archives the record, 59 reloads the record
		// and picks a screen by its new state, and any other id opens the change/refund list.
		if (id == 50) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// If starting the market-scheme intent throws, for example when no app handles it,
				// the same listing is opened as an http link instead.
				intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
				startActivity(intent);
			} catch (Exception e) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
				startActivity(intent);
			}
		}else if (id == 51) {
			ConfInfo.bMustUpDateApp = true;
			synchronized (Lock) {
				// notify wakes the thread blocked in showMustUpdateDialog; quitting the looper
				// then ends the dialog's helper thread.
				Lock.notify();
			}
			if (updateLooper != null)
				updateLooper.quit();
		}else if (id == 49) {
			Intent intent = new Intent();
			// btnId is the view id of the touched menu button: 1 welcome, 2 train inquiry, 3
			// unpaid list, 4 change/refund list, and any other id opens OtherForm.
			if (btnId==1) {
				intent.setClass(this, WelcomeForm.class);
			}
			else if (btnId==2) {
				intent.setClass(this, TrainInquiryForm.class);
			}
			else if (btnId==3) {
				intent.setClass(this, UnPaidGetListForm.class);
				Bundle bd = new Bundle();
				bd.putInt("iUnPaidGet", 0);
				intent.putExtras(bd);
			}
			else if (btnId==4) {
				intent.setClass(this, PNRUpDateRefundListForm.class);
				
				Bundle bd = new Bundle();
				bd.putInt("iUpDateRefund", 0);
				intent.putExtras(bd);
			} else {
				intent.setClass(this, OtherForm.class);
			}
			startActivity(intent);
		}else if (id == 55) {
			
			InquiryParam inquiryParam = (InquiryParam)param1;
			// The local record is archived before moving to the list, so the list is built without
			// it.
			UpDatePnr.updatePnrRecordArchive(this, inquiryParam);
       		Intent intent = new Intent();
    		intent.setClass(this, PNRUpDateRefundListForm.class);
    		Bundle bd = new Bundle();	
    		bd.putInt("iUpDateRefund", 0);
    		intent.putExtras(bd);
               
    		startActivity(intent);
			
        }else if (id == 59) {

			InquiryParam inquiryParam = (InquiryParam)param1;
			TransResult modifyPnrresult = (TransResult)param2;
			
			// Saves the reloaded record, then chooses the next screen. An unchanged state returns
			// to the change/refund list, state "2" opens the unpaid list with iUnPaidGet 1, state
			// "4" opens the welcome screen, and any other state opens the change/refund list.
			String OldPnrState = inquiryParam.getPnrState();
			String NewPnrState = modifyPnrresult.pnrRecord.pnrState;
			
				UpDatePnr.updatePnrRecord008(this, modifyPnrresult,	inquiryParam.getSplit(), inquiryParam.IMEI);					
				
	       		Intent intent = new Intent();
				Bundle bd = new Bundle();
				
				if(OldPnrState.equals(NewPnrState)){
		    		intent.setClass(this, PNRUpDateRefundListForm.class);		
		    		bd.putInt("iUpDateRefund", 0);
		    		
		    	}else if(NewPnrState.equals("2")){
		    		intent.setClass(this, UnPaidGetListForm.class);
		    		bd.putInt("iUnPaidGet", 1);
		    	}
		    	else if(NewPnrState.equals("4")){
		    		intent.setClass(this, WelcomeForm.class);
		    	}
		    	else{
		    		intent.setClass(this, PNRUpDateRefundListForm.class);
		    		bd.putInt("iUpDateRefund", 0);
		    	}
		    	intent.putExtras(bd);
		    	
	    		startActivity(intent);
		}else
		{
       		// Reached by the success dialog 34, the notification dialog 75 and plain messages, so
       		// each of them ends on the change/refund list.
       		Intent intent = new Intent();
    		intent.setClass(this, PNRUpDateRefundListForm.class);
    		Bundle bd = new Bundle();	
    		bd.putInt("iUpDateRefund", 0);
    		intent.putExtras(bd);
               
    		startActivity(intent);

		}
	}	
	/**
	 * Counts unseen notifications, closes the table at once and shows the count on the menu bar.
	 */
	private void setMsgNum(){
		Notify notify = new Notify(this);
		int count = notify.getCountThatNOSeen();
		notify.close();
		mb.setMsgNum(count);
	}
	/**
	 * Refreshes the badge and registers the receiver that onPause removes. With no stored
	 * authorize code it asks for a push registration id. If GcmService.isCloseApp is set, it
	 * returns to ThsrLoadForm with CLEAR_TOP and finishes this screen.
	 */
	@Override
    public void onResume() {
    	super.onResume();
    	setMsgNum();
    	registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
		SharedPreferences settings = getSharedPreferences(getString(R.string.config_sp_id), MODE_PRIVATE);
		String userid = settings.getString("AUTHORIZE_CODE", "");
		if (userid.equals("")) {
			GcmService gcm = new GcmService(context, getString(R.string.config_sp_id), this);
			gcm.getGCMRegId();
		}
		
		if (GcmService.isCloseApp) {
			ConfInfo.bCloseApp = true;
			Intent intent = new Intent();
    		intent.setClass(this, ThsrLoadForm.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
    		finish();
		}
	}

	/**
	 * For a positive count, shows notification dialog 75, recounts the unseen messages and updates
	 * the menu bar and both launcher badge helpers; a recount of 0 removes the first helper's
	 * badge.
	 */
	@Override
	public void onNotify(int count) {
		if (count > 0) {
			new ShowMsgDialog(context 
					, this
					, 75,
					null,
					null,
					iDisplayWidth,
					0,
					"",
					getString(R.string.gcmnotify),
					getString(R.string.ok),"");
			Notify notify = new Notify(this);
			int c = notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(c);
			
			BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
			if (badgeData.isSupport()) {
				if(c > 0){
					badgeData.setBadgeData(c);
				}else{
					badgeData.deleteBadgeData();
				}
			}
			
			BadgeSony.setBadge(this, c);
		}
	}
	
	/**
	 * Unregisters before super.onPause so the receiver is active only while the screen is resumed,
	 * matching the registration in onResume.
	 */
	@Override
    public void onPause(){
    	unregisterReceiver(broadcastReceiver);
    	super.onPause();
    }
	
	/**
	 * Refreshes the unseen count whenever a "com.android.gcm" broadcast arrives while the screen
	 * is resumed.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setMsgNum();
		}
	};
	
}
