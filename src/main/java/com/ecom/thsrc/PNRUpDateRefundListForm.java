/*
 * Shows the device's locally stored bookings as two switchable card lists, one built from the
 * unpaid records and one from the refundable records, and acts on a tapped card. Each list is read
 * from the PnrRecord and Ticketing tables and summarised per booking: legs, stations and passenger
 * profile counts. Each booking becomes a one-way or round-trip button whose view id is its row
 * index into parallel per-booking arrays. Tapping an unpaid card sends a booking query through a
 * SimpleTask whose onRun calls the service client and whose onFinished turns the result into
 * navigation, dialogs or a parameter sync. Dialog answers come back through onDone, which archives
 * or rewrites the booking, moves its calendar reminders and picks the next screen; refund cards
 * instead open a detail screen directly.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.android.database.Cursor;
import com.android.database.Notify;
import com.android.database.Parameter;
import com.android.database.PnrRecord;
import com.android.database.Ticketing;
import com.android.database.UpDatePnr;
import com.android.database.UpDateSyncParameter;
import com.android.ex.ActivityExYtYm;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.info.ProfileInfo;
import com.android.info.ResultCodeInfo;
import com.android.info.TaskIdInfo;
import com.android.ui.CMPRadioGroup;
import com.android.ui.CMPticketDetailInfo;
import com.android.ui.CMPunOneTicketButton;
import com.android.ui.CMPunTwoTicketButton;
import com.android.ui.ShowMsgDialog;
import com.android.util.CalendarEvent;
import com.android.util.CheckResult;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.ITaskListener;
import com.android.util.SimpleTask;
import com.android.valueobj.MsgParam;
import com.android.valueobj.QueryPNRParam;

import ecom.thsr.ThsrServiceClient;
import ecom.thsr.valueobject.SyncParameterResult;
import ecom.thsr.valueobject.TransResult;

import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own dialog callback (onDone), task runner (onRun and onFinished) and
 * push-notification listener (onNotify); the dialog ids and task ids this class hands out come
 * back to those methods and select the branch taken.
 */
public class PNRUpDateRefundListForm extends ActivityExYtYm implements IDialogAction,ITaskListener,GcmInterface{
	
	private Context context;
	
	/**
	 * Monitor used to block the caller of showMustUpdateDialog until onDone with id 51 calls
	 * notify on it.
	 */
	private Object Lock = new Object();
	/**
	 * Looper of the helper thread that shows the update prompt; onDone quits it and clears it so
	 * that thread's message loop ends.
	 */
	private Looper updateLooper;
	/**
	 * Task handles kept so onFinished can read each task's result through getResult after it
	 * completes; querypnr is replaced on every card tap and paramupdate on every sync.
	 */
	private SimpleTask querypnr,paramupdate;
	
	/**
	 * Device identifier sent with every booking query and used to build the service client; filled
	 * once in init.
	 */
	private String IMEI = "";
	
	public CMPRadioGroup rgUpDateRefund;
	/**
	 * Drawable resource ids resolved from the names in RGImgs, kept in the same length and order.
	 */
	private int[] RGImges = new int[ImgsInfo.RGImgs.length];
	private String[] RGImgs = ImgsInfo.RGImgs;
	/**
	 * Resource ids for the tab images, copied from RGImges slots 0 to 5; only the ids ending in o
	 * and b are applied when a tab is selected.
	 */
	private int rglw = 0,rglo = 0,rglb = 0,
				rgrw = 0,rgro = 0,rgrb = 0;
	private LinearLayout svbg,
					 upDateRefundbg,
					 ticketUpDatebg,
					 ticketRefundbg;
	/**
	 * iUpDate and iRefund are the record counts shown in the tab labels; iUpDateRefund is the
	 * selected tab, 0 for the update list and any other value for the refund list, and is
	 * forwarded to GetPnrRecordForm.
	 */
	private int  iUpDate = 0,
				 iRefund = 0,
				 iUpDateRefund = 0;
	
	/**
	 * Set once the matching card list has been built, so the tab listeners build each list at most
	 * once per activity instance.
	 */
	private boolean bLeft = false,
					bRight = false;
	
	private ScrollView sv;
	
	/**
	 * Passenger counts per booking row by profile (adult, child, senior, disabled) and each row's
	 * total price, indexed by the same row index used as the card's view id; only createUpDateWall
	 * fills them.
	 */
	private int[] Profile0,
					Profile1,
					Profile3,
					Profile7,TotalTicketPrice;
	/**
	 * Per-row booking fields from the unpaid query, parallel to the profile arrays; the touch
	 * handlers read them to build a QueryPNRParam. STATIONS holds station names indexed by station
	 * code minus one.
	 */
	private String[] ActionDate,PnrStates,PnrVersion,ContactId,Split,TicketId,RoundTrip,STATIONS;
	
	/**
	 * Reminder minutes last computed by toPayMins or toGoMins; callers read it right after the
	 * insert call to store it with the event id.
	 */
	private int CalEventMins = 0;
	/**
	 * Details of the booking currently being handled, set in onFinished and again in onDone 59;
	 * every calendar and time-check helper reads it, so it must be set before they run.
	 */
	private CMPticketDetailInfo ticketInfo;
	/**
	 * States before and after an update in dialog 59, compared in onDone 66 to choose the next
	 * screen.
	 */
	private String OldPnrState = "",NewPnrState = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		init();
	}
	
	/**
	 * Builds the screen in a fixed order: base-bar setup, station names and selected tab from the
	 * intent, device id, the nested layouts, the selected card list, the tab counts and finally
	 * the tab control. The counts must be read before createRgPNR because the tab labels include
	 * them.
	 */
	private void init()
	{
		setTitle("",22,Color.WHITE);
		setBtnStatus(false,true);
		setRightBtnText(getString(R.string.getpnrrecord));
		setRightImgColor(Color.BLACK);
		setFormClass(this);
		setMenuBarAt(4);
		btnRight.setBtnOnClickListener(getpnr);
		
		STATIONS = getResources().getStringArray(R.array.stations);
		// The launching intent must carry extras, otherwise getExtras returns null and this line
		// throws; a missing key reads as 0, which selects the update list.
		iUpDateRefund = getIntent().getExtras().getInt("iUpDateRefund");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null or an empty string, in which case the secure ANDROID_ID is
		// used instead.
		IMEI=tm.getDeviceId();
		if (IMEI == null || IMEI.equals("")) {
            IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
		
		svbg = new LinearLayout(this);
		sv = new ScrollView(this);
		upDateRefundbg = new LinearLayout(this);
		ticketUpDatebg = new LinearLayout(this);
		ticketRefundbg = new LinearLayout(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		upDateRefundbg.setOrientation(LinearLayout.VERTICAL);
		ticketUpDatebg.setOrientation(LinearLayout.VERTICAL);
		ticketUpDatebg.setGravity(Gravity.CENTER);
		ticketUpDatebg.setPadding(0, 5, 0, 5);
		ticketRefundbg.setOrientation(LinearLayout.VERTICAL);
		ticketRefundbg.setGravity(Gravity.CENTER);
		ticketRefundbg.setPadding(0, 5, 0, 5);
		// Only the selected list is built here and the other container is hidden; the other list
		// is built on the first switch to its tab by the left or right listener.
		if (iUpDateRefund == 0)
		{
			createUpDateWall();
			ticketRefundbg.setVisibility(View.GONE);
		}
		else
		{
			createRefundWall();
			ticketUpDatebg.setVisibility(View.GONE);
		}
		readFile();
		getTitleCount();
		createRgPNR();
		upDateRefundbg.addView(ticketUpDatebg);
		upDateRefundbg.addView(ticketRefundbg);
		sv.addView(upDateRefundbg);
		svbg.addView(sv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		// The scroll area fills the width and takes the display height less 120 pixels.
		linearlayout.addView(svbg,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,iDisplayHeight-120));
		// The tab control is added on top of the existing content rather than inside the scroll
		// area.
		addContentView(rgUpDateRefund,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
	}
	
	/**
	 * Counts the rows of the unpaid and refund queries for the tab labels, closing each cursor
	 * right after counting; the list builders run the same queries, so each count matches the
	 * number of cards in its list.
	 */
	private void getTitleCount()
	{
		PnrRecord tbpnrrecord = new PnrRecord(this);
		
		Cursor pnrcursor1 = tbpnrrecord.selectUnPaid();
		iUpDate = pnrcursor1.getCount();
		pnrcursor1.close();

		Cursor pnrcursor2 = tbpnrrecord.selectRefund();
		iRefund = pnrcursor2.getCount();
		pnrcursor2.close();
	}
	
	/**
	 * Builds the cards for the unpaid query in two passes. The first pass counts one-way and
	 * round-trip rows (column 4 equal to "0" is one-way) to size the button arrays. The second
	 * reads each booking row, gathers its tickets and fills the per-row field arrays used by the
	 * touch handlers. Each card's view id is its row index, so a tap can look up that row. bLeft
	 * is set first so the left tab listener does not build the list again.
	 */
	private void createUpDateWall()
	{	
		bLeft = true;
		Cursor ticcursor = null;
		String PNR,pnrstate;
		int oneWaycount = 0;
		int twoWaycount = 0;
		int tictotalcount = 0;
		int ticId = 0;
		int onewayId = 0,twowayId = 0;
		
		PnrRecord tbpnrrecord = new PnrRecord(this);
		Ticketing tbticketing = new Ticketing(this);
		
		// Columns of this cursor as read below: 0 action date, 1 booking number, 3 state, 4 trip
		// flag, 5 total price, 11 ticket id, 16 contact id, 24 split, 25 version.
		Cursor pnrcursor = tbpnrrecord.selectUnPaid();
		int pnrcount = pnrcursor.getCount();
		if (pnrcount > 0)
		{
			ActionDate = new String[pnrcount];
			PnrStates = new String[pnrcount];
			PnrVersion = new String[pnrcount];
			ContactId  = new String[pnrcount];
			TotalTicketPrice = new int[pnrcount];
			Split = new String[pnrcount];
			TicketId = new String[pnrcount];
			RoundTrip = new String[pnrcount];
			Profile0 = new int[pnrcount];
			Profile1 = new int[pnrcount];
			Profile3 = new int[pnrcount];
			Profile7 = new int[pnrcount];
			// First pass: each row's ticket cursor is opened and closed only to count.
			for (int i=0; i < pnrcount; i++)
			{
				pnrcursor.moveToPosition(i);
				PNR = pnrcursor.getString(1);
				// A booking's tickets are matched by both booking number and action date.
				ticcursor= tbticketing.select("Pnr='"+PNR+"' and ActionDate='"+pnrcursor.getString(0)+"'");
				int pnrticcount = ticcursor.getCount();
				ticcursor.close();
				
				tictotalcount+=pnrticcount; 
				if (pnrcursor.getString(4).equals("0"))
				{
					oneWaycount ++;
				}
				else
				{
					twoWaycount ++;
				}
			}
			// Sized by the first pass; onewayId and twowayId index these arrays in the second
			// pass, while ticId counts every row.
			CMPunOneTicketButton[] upDateOneTic = new CMPunOneTicketButton[oneWaycount];
			CMPunTwoTicketButton[] upDateTwoTic = new CMPunTwoTicketButton[twoWaycount];
			// Final so the anonymous touch handlers can still read them after this method returns.
			final String[] pnr = new String[pnrcount];
			final String[] actiondate = new String[pnrcount];
			for (int i=0; i < pnrcount; i++)
			{
				String GoDEPDate = "";
				String GoTrainNo = "";
				String GoDEPStation = "";
				String GoDEPTime = "";
				String GoArrivalStation = "";
				String GoArrivalTime = "";
				String ComeTrainNo = "";
				String ComeDEPDate = "";
				String ComeDEPStation = "";
				String ComeDEPTime = "";
				String ComeArrivalStation = "";
				String ComeArrivalTime = "";
				String mPnrstate = "";
				
				pnrcursor.moveToPosition(i);
				PNR = pnrcursor.getString(1);
				pnr[i] = pnrcursor.getString(1);
				actiondate[i] = pnrcursor.getString(0);
				pnrstate = pnrcursor.getString(3);
				// The previous row's ticket cursor stays open until the next row starts; the last
				// one is closed after the loop.
				if (i > 0)
				{
					ticcursor.close();
				}
				ticcursor= tbticketing.select("Pnr='"+pnr[i]+"' and ActionDate='"+actiondate[i]+"'");
				int pnrticcount = ticcursor.getCount();
				// Only state "0" gets a label here; any other state leaves the label empty.
				if (pnrstate.equals("0"))
				{
					mPnrstate = getString(R.string.status_unpaid);
				}
				 
				ActionDate[i] = pnrcursor.getString(0);
				RoundTrip[i] = pnrcursor.getString(4);
				PnrStates[i] = pnrcursor.getString(3);
				PnrVersion[i] = pnrcursor.getString(25);
				ContactId[i] = pnrcursor.getString(16);
				Split[i] = pnrcursor.getString(24);
				TicketId[i] = pnrcursor.getString(11);
				// The price is stored as text and truncated to an int, e.g. "1490.0" parses to
				// 1490.0 and becomes 1490.
				TotalTicketPrice[i] = (int)Double.parseDouble(pnrcursor.getString(5));
				 
				// Each ticket row carries a leg flag in column 16: "1" or "2" fill the outbound
				// fields and anything else fills the return fields. Within a leg the first ticket
				// with a non-empty value wins, so later tickets of the same leg only add to the
				// profile counts.
				for (int j=0;j< pnrticcount;j++)
				{
					
					ticcursor.moveToPosition(j);
					if (ticcursor.getString(16).equals("1"))
					{
						if (GoDEPDate.equals(""))
						{
							GoDEPDate =ticcursor.getString(8); 
						}
						if (GoTrainNo.equals(""))
						{
							GoTrainNo = ticcursor.getString(6);
						}
						if (GoDEPStation.equals(""))
						{
							GoDEPStation = ticcursor.getString(7);
						}
						if (GoDEPTime.equals(""))
						{
							GoDEPTime = ticcursor.getString(9);
						} 
						if (GoArrivalStation.equals(""))
						{
							GoArrivalStation = ticcursor.getString(10);
						}
						if (GoArrivalTime.equals(""))
						{
							GoArrivalTime = ticcursor.getString(12);
						}
						
						// Profile counts come only from outbound-leg tickets (column 15); a round
						// trip's counts are doubled when the query is sent. Tickets with any other
						// profile value are not counted.
						if (ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND)||ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND))
						{
							Profile0[i] = Profile0[i]+1;
						}
						else if (ticcursor.getString(15).equals(ProfileInfo.CHILD))
						{
							Profile1[i] = Profile1[i]+1;
						}
						else if (ticcursor.getString(15).equals(ProfileInfo.SENIOR))
						{
							Profile3[i] = Profile3[i]+1;
						}
						else if (ticcursor.getString(15).equals(ProfileInfo.DISABLED))
						{
							Profile7[i] = Profile7[i]+1;
						}
					}
					else  if(ticcursor.getString(16).equals("2")) {
						if (GoDEPDate.equals(""))
						{
							GoDEPDate =ticcursor.getString(8); 
						}
						if (GoTrainNo.equals(""))
						{
							GoTrainNo = ticcursor.getString(6);
						}
						if (GoDEPStation.equals(""))
						{
							GoDEPStation = ticcursor.getString(7);
						}
						if (GoDEPTime.equals(""))
						{
							GoDEPTime = ticcursor.getString(9);
						} 
						if (GoArrivalStation.equals(""))
						{
							GoArrivalStation = ticcursor.getString(10);
						}
						if (GoArrivalTime.equals(""))
						{
							GoArrivalTime = ticcursor.getString(12);
						}
						
						if (ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND)||ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND))
						{
							Profile0[i] = Profile0[i]+1;
						}
						else if (ticcursor.getString(15).equals(ProfileInfo.CHILD))
						{
							Profile1[i] = Profile1[i]+1;
						}
						else if (ticcursor.getString(15).equals(ProfileInfo.SENIOR))
						{
							Profile3[i] = Profile3[i]+1;
						}
						else if (ticcursor.getString(15).equals(ProfileInfo.DISABLED))
						{
							Profile7[i] = Profile7[i]+1;
						}
					}
					else {
						
						if (ComeDEPDate.equals(""))
						{
							ComeDEPDate =ticcursor.getString(8); 
						}
						if (ComeTrainNo.equals(""))
						{
							ComeTrainNo = ticcursor.getString(6);
						}
						if (ComeDEPStation.equals(""))
						{
							ComeDEPStation = ticcursor.getString(7);
						}
						if (ComeDEPTime.equals(""))
						{
							ComeDEPTime = ticcursor.getString(9);
						} 
						if (ComeArrivalStation.equals(""))
						{
							ComeArrivalStation = ticcursor.getString(10);
						}
						if (ComeArrivalTime.equals(""))
						{
							ComeArrivalTime = ticcursor.getString(12);
						}
					}
				}
				
				// A one-way card shows only outbound fields; its station codes must parse as
				// integers from 1 up to STATIONS.length, and its times need at least five
				// characters.
				if (RoundTrip[i].equals("0"))
				{
					upDateOneTic[onewayId] = new CMPunOneTicketButton(this);
					upDateOneTic[onewayId].setId(ticId);
					upDateOneTic[onewayId].setPnr(getString(R.string.pnr),PNR,mPnrstate,14, Color.WHITE);
					upDateOneTic[onewayId].setTrip(getString(R.string.onetrip),16,Color.BLACK);
					upDateOneTic[onewayId].setDateTrainNo(GoDEPDate.replace("-", "/"),getString(R.string.trainnos)+" "+GoTrainNo,16,Color.BLACK);
					// Station code N maps to STATIONS[N-1], so code "1" shows the first name in
					// the stations array.
					upDateOneTic[onewayId].setGoToTW(STATIONS[Integer.parseInt(GoDEPStation)-1],STATIONS[Integer.parseInt(GoArrivalStation)-1],20,Color.BLACK);
					// Keeps the first five characters of each time, e.g. "08:30:00" shows as
					// "08:30".
					upDateOneTic[onewayId].setGoToTime(GoDEPTime.substring(0, 5),GoArrivalTime.substring(0, 5),20,Color.DKGRAY);
					// Swaps between pressed and normal backgrounds (the English variants when the
					// language string is "1") and on release starts the booking query for this
					// card's row.
					upDateOneTic[onewayId].setMainlayoutOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
				            case MotionEvent.ACTION_DOWN: {
				            	if (getString(R.string.language).equals("1"))
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_1_down_bg_e);
				            	}
				            	else
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_1_down_bg);
				            	}
				                break;
				            }
				            case MotionEvent.ACTION_UP: {
				            	if (getString(R.string.language).equals("1"))
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_1_bg_e);
				            	}
				            	else
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_1_bg);
				            	}
				                // The view id was set from ticId, the row index, so it indexes the
				                // parallel per-row arrays.
				                int uiId = ((TableLayout) v).getId();
				                // bConn gates the query so only one runs at a time; it is cleared
				                // right after starting and set back in onFinished.
				                if (bConn)
								{
						        	QueryPNRParam querypnrparam = new QueryPNRParam(IMEI);
									querypnrparam.setPnr(pnr[uiId]);
									querypnrparam.setActionDate(ActionDate[uiId]);
									querypnrparam.setPnrState(PnrStates[uiId]);
									querypnrparam.setSplit(Split[uiId]);
									querypnrparam.setPnrVersion(PnrVersion[uiId]);
									querypnrparam.setIdentifyId(ContactId[uiId]);
									querypnrparam.setTotalPrice(TotalTicketPrice[uiId]);
		        					// Round trips send doubled profile counts, e.g. 2 adults
		        					// counted on the outbound leg become 2*2 = 4 in the query.
		        					if (RoundTrip[uiId].equals("0"))
									{
										querypnrparam.setProfile0(Profile0[uiId]);
										querypnrparam.setProfile1(Profile1[uiId]);
										querypnrparam.setProfile3(Profile3[uiId]);
										querypnrparam.setProfile7(Profile7[uiId]);
									}
									else
									{
										querypnrparam.setProfile0((Profile0[uiId]*2));
										querypnrparam.setProfile1((Profile1[uiId]*2));
										querypnrparam.setProfile3((Profile3[uiId]*2));
										querypnrparam.setProfile7((Profile7[uiId]*2));
									}
									querypnrparam.setAllticketId(TicketId[uiId]);
									// The task id given here comes back to onRun and onFinished,
									// which branch by comparing it with TaskIdInfo constants.
									queryPNR(20,querypnrparam);
									bConn = false;
								}
				                break;
				            }
				            case MotionEvent.ACTION_CANCEL: {
				            	if (getString(R.string.language).equals("1"))
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_1_bg_e);
				            	}
				            	else
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_1_bg);
				            	}
				                break;
				            }
				            case MotionEvent.ACTION_MOVE:
				                break;
				            }
							// Returning true consumes every event, so the card keeps receiving the
							// gesture through ACTION_UP.
							return true;
						}
					});
					ticketUpDatebg.addView(upDateOneTic[onewayId],new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					onewayId +=1;
				}
				else
				{
					// Round-trip card: same handler as the one-way card, with the two-leg
					// backgrounds and the return-leg fields; the return station codes must also
					// parse.
					upDateTwoTic[twowayId] = new CMPunTwoTicketButton(this);
					upDateTwoTic[twowayId].setId(ticId);
					upDateTwoTic[twowayId].setPnr(getString(R.string.pnr),PNR,mPnrstate,14, Color.WHITE);
					upDateTwoTic[twowayId].setGoTrip(getString(R.string.gotrip),16,Color.BLACK);
					upDateTwoTic[twowayId].setGoDateTrainNo(GoDEPDate.replace("-", "/"),getString(R.string.trainnos)+" "+GoTrainNo,16,Color.BLACK);
					upDateTwoTic[twowayId].setGoToTW(STATIONS[Integer.parseInt(GoDEPStation)-1],STATIONS[Integer.parseInt(GoArrivalStation)-1],20,Color.BLACK);
					upDateTwoTic[twowayId].setGoToTime(GoDEPTime.substring(0, 5),GoArrivalTime.substring(0, 5),20,Color.DKGRAY);
					upDateTwoTic[twowayId].setComeTrip(getString(R.string.cometrip),16,Color.BLACK);
					upDateTwoTic[twowayId].setComeDateTrainNo(ComeDEPDate.replace("-", "/"),getString(R.string.trainnos)+" "+ComeTrainNo,16,Color.BLACK);
					upDateTwoTic[twowayId].setComeToTW(STATIONS[Integer.parseInt(ComeDEPStation)-1],STATIONS[Integer.parseInt(ComeArrivalStation)-1],20,Color.BLACK);
					upDateTwoTic[twowayId].setComeToTime(ComeDEPTime.substring(0, 5),ComeArrivalTime.substring(0, 5),20,Color.DKGRAY);
					upDateTwoTic[twowayId].setMainlayoutOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
				            case MotionEvent.ACTION_DOWN: {
				            	if (getString(R.string.language).equals("1"))
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_2_down_bg_e);
				            	}
				            	else
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_2_down_bg);
				            	}
				                break;
				            }
				            case MotionEvent.ACTION_UP: {
				            	if (getString(R.string.language).equals("1"))
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_2_bg_e);
				            	}
				            	else
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_2_bg);
				            	}
				                int uiId = ((TableLayout) v).getId();
				                if (bConn)
								{
						        	QueryPNRParam querypnrparam = new QueryPNRParam(IMEI);
									querypnrparam.setPnr(pnr[uiId]);
									querypnrparam.setActionDate(ActionDate[uiId]);
									querypnrparam.setPnrState(PnrStates[uiId]);
									querypnrparam.setSplit(Split[uiId]);
									querypnrparam.setPnrVersion(PnrVersion[uiId]);
									querypnrparam.setIdentifyId(ContactId[uiId]);
									querypnrparam.setTotalPrice(TotalTicketPrice[uiId]);
		        					if (RoundTrip[uiId].equals("0"))
									{
										querypnrparam.setProfile0(Profile0[uiId]);
										querypnrparam.setProfile1(Profile1[uiId]);
										querypnrparam.setProfile3(Profile3[uiId]);
										querypnrparam.setProfile7(Profile7[uiId]);
									}
									else
									{
										querypnrparam.setProfile0((Profile0[uiId]*2));
										querypnrparam.setProfile1((Profile1[uiId]*2));
										querypnrparam.setProfile3((Profile3[uiId]*2));
										querypnrparam.setProfile7((Profile7[uiId]*2));
									}
									querypnrparam.setAllticketId(TicketId[uiId]);
									queryPNR(20,querypnrparam);
									bConn = false;
								}
				                break;
				            }
				            case MotionEvent.ACTION_CANCEL: {
				            	if (getString(R.string.language).equals("1"))
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_2_bg_e);
				            	}
				            	else
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_2_bg);
				            	}
				                break;
				            }
				            case MotionEvent.ACTION_MOVE:
				                break;
				            }
							return true;
						}
					});
					ticketUpDatebg.addView(upDateTwoTic[twowayId],new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					twowayId +=1;
				}
				// ticId advances once per row in both branches, so card ids stay equal to row
				// indexes across one-way and round-trip cards.
				ticId +=1;
			}
			// Closes the last row's ticket cursor; this is reached only when at least one row
			// exists.
			ticcursor.close();
		}
		pnrcursor.close();
	}
	
	/**
	 * Builds the refund card list the same way as createUpDateWall but from the refund query, with
	 * a fuller state label and no per-row arrays or profile counts. Tapping a card opens
	 * RefundDetailForm for that booking instead of querying the server. bRight is set first so the
	 * right tab listener builds this list at most once.
	 */
	private void createRefundWall()
	{	
		bRight = true;
		Cursor ticcursor = null;
		String PNR,pnrstate;
		String RoundTrip;
		int oneWaycount = 0;
		int twoWaycount = 0;
		int tictotalcount = 0;
		int ticId = 0;
		int onewayId = 0,twowayId = 0;
		
		PnrRecord tbpnrrecord = new PnrRecord(this);
		Ticketing tbticketing = new Ticketing(this);
		
		Cursor pnrcursor = tbpnrrecord.selectRefund();
		int pnrcount = pnrcursor.getCount();
		if (pnrcount > 0)
		{
			for (int i=0; i < pnrcount; i++)
			{
				pnrcursor.moveToPosition(i);
				PNR = pnrcursor.getString(1);
				RoundTrip = pnrcursor.getString(4);
				ticcursor= tbticketing.select("Pnr='"+PNR+"' and ActionDate='"+pnrcursor.getString(0)+"'");
				int pnrticcount = ticcursor.getCount();
				ticcursor.close();
				
				tictotalcount+=pnrticcount; 
				if (RoundTrip.equals("0"))
				{
					oneWaycount ++;
				}
				else
				{
					twoWaycount ++;
				}
			}
			CMPunOneTicketButton[] refundOneTic = new CMPunOneTicketButton[oneWaycount];
			CMPunTwoTicketButton[] refundTwoTic = new CMPunTwoTicketButton[twoWaycount];
			final String[] pnr = new String[pnrcount];
			final String[] actiondate = new String[pnrcount];
			for (int i=0; i < pnrcount; i++)
			{
				String GoDEPDate = "";
				String GoTrainNo = "";
				String GoDEPStation = "";
				String GoDEPTime = "";
				String GoArrivalStation = "";
				String GoArrivalTime = "";
				String ComeTrainNo = "";
				String ComeDEPDate = "";
				String ComeDEPStation = "";
				String ComeDEPTime = "";
				String ComeArrivalStation = "";
				String ComeArrivalTime = "";
				String mPnrstate = "";
				
				pnrcursor.moveToPosition(i);
				pnr[i] = new String();
				actiondate[i] = new String();
				PNR = pnrcursor.getString(1);
				pnr[i] = pnrcursor.getString(1);
				actiondate[i] = pnrcursor.getString(0);
				RoundTrip = pnrcursor.getString(4);
				pnrstate = pnrcursor.getString(3);
				if (i > 0)
				{
					ticcursor.close();
				}
				ticcursor= tbticketing.select("Pnr='"+pnr[i]+"' and ActionDate='"+actiondate[i]+"'");
				int pnrticcount = ticcursor.getCount();
				// Maps states "0", "2" and "6" to their own labels; any other value gets the
				// got-ticket label.
				if (pnrstate.equals("0"))
				{
					mPnrstate = getString(R.string.status_unpaid);
				}
				else if (pnrstate.equals("2"))
				{
					mPnrstate = getString(R.string.status_nogetticket);
				}
				else if (pnrstate.equals("6"))
				{
					mPnrstate = getString(R.string.status_divide);
				}
				else
				{
					mPnrstate = getString(R.string.status_gotticket);
				}
				
				for (int j=0;j< pnrticcount;j++)
				{
					ticcursor.moveToPosition(j);
					if (ticcursor.getString(16).equals("1"))
					{
						if (GoDEPDate.equals(""))
						{
							GoDEPDate =ticcursor.getString(8); 
						}
						if (GoTrainNo.equals(""))
						{
							GoTrainNo = ticcursor.getString(6);
						}
						if (GoDEPStation.equals(""))
						{
							GoDEPStation = ticcursor.getString(7);
						}
						if (GoDEPTime.equals(""))
						{
							GoDEPTime = ticcursor.getString(9);
						} 
						if (GoArrivalStation.equals(""))
						{
							GoArrivalStation = ticcursor.getString(10);
						}
						if (GoArrivalTime.equals(""))
						{
							GoArrivalTime = ticcursor.getString(12);
						}
					}
					else  if(ticcursor.getString(16).equals("2")) {
						if (GoDEPDate.equals(""))
						{
							GoDEPDate =ticcursor.getString(8); 
						}
						if (GoTrainNo.equals(""))
						{
							GoTrainNo = ticcursor.getString(6);
						}
						if (GoDEPStation.equals(""))
						{
							GoDEPStation = ticcursor.getString(7);
						}
						if (GoDEPTime.equals(""))
						{
							GoDEPTime = ticcursor.getString(9);
						} 
						if (GoArrivalStation.equals(""))
						{
							GoArrivalStation = ticcursor.getString(10);
						}
						if (GoArrivalTime.equals(""))
						{
							GoArrivalTime = ticcursor.getString(12);
						}
					
					}
					else {
						
						if (ComeDEPDate.equals(""))
						{
							ComeDEPDate =ticcursor.getString(8); 
						}
						if (ComeTrainNo.equals(""))
						{
							ComeTrainNo = ticcursor.getString(6);
						}
						if (ComeDEPStation.equals(""))
						{
							ComeDEPStation = ticcursor.getString(7);
						}
						if (ComeDEPTime.equals(""))
						{
							ComeDEPTime = ticcursor.getString(9);
						} 
						if (ComeArrivalStation.equals(""))
						{
							ComeArrivalStation = ticcursor.getString(10);
						}
						if (ComeArrivalTime.equals(""))
						{
							ComeArrivalTime = ticcursor.getString(12);
						}
					}
				}
				
				if (RoundTrip.equals("0"))
				{
					refundOneTic[onewayId] = new CMPunOneTicketButton(this);
					refundOneTic[onewayId].setId(ticId);
					refundOneTic[onewayId].setPnr(getString(R.string.pnr),PNR,mPnrstate,14, Color.WHITE);
					refundOneTic[onewayId].setTrip(getString(R.string.onetrip),16,Color.BLACK);
					refundOneTic[onewayId].setDateTrainNo(GoDEPDate.replace("-", "/"),getString(R.string.trainnos)+" "+GoTrainNo,16,Color.BLACK);
					refundOneTic[onewayId].setGoToTW(STATIONS[Integer.parseInt(GoDEPStation)-1],STATIONS[Integer.parseInt(GoArrivalStation)-1],20,Color.BLACK);
					refundOneTic[onewayId].setGoToTime(GoDEPTime.substring(0, 5),GoArrivalTime.substring(0, 5),20,Color.DKGRAY);
					// On release, the card's row index picks the booking number and action date
					// passed to RefundDetailForm.
					refundOneTic[onewayId].setMainlayoutOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
				            case MotionEvent.ACTION_DOWN: {
				            	if (getString(R.string.language).equals("1"))
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_1_bg_e);
				            	}
				            	else
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_1_bg);
				            	}
				                break;
				            }
				            case MotionEvent.ACTION_UP: {
				            	if (getString(R.string.language).equals("1"))
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_1_bg_e);
				            	}
				            	else
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_1_bg);
				            	}
				                int uiId = ((TableLayout) v).getId();
				            	Intent intent = new Intent();
								intent.setClass(PNRUpDateRefundListForm.this, RefundDetailForm.class);
								Bundle bd = new Bundle();
								bd.putString("pnr", pnr[uiId]);
				                bd.putString("actiondate", actiondate[uiId]);
								intent.putExtras(bd);		
								startActivity(intent);	
				                break;
				            }
				            case MotionEvent.ACTION_CANCEL: {
				            	if (getString(R.string.language).equals("1"))
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_1_bg_e);
				            	}
				            	else
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_1_bg);
				            	}
				                break;
				            }
				            case MotionEvent.ACTION_MOVE:
				                break;
				            }
							return true;
						}
					});
					ticketRefundbg.addView(refundOneTic[onewayId],new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					onewayId +=1;
				}
				else
				{
					refundTwoTic[twowayId] = new CMPunTwoTicketButton(this);
					refundTwoTic[twowayId].setId(ticId);
					refundTwoTic[twowayId].setPnr(getString(R.string.pnr),PNR,mPnrstate,14, Color.WHITE);
					refundTwoTic[twowayId].setGoTrip(getString(R.string.gotrip),16,Color.BLACK);
					refundTwoTic[twowayId].setGoDateTrainNo(GoDEPDate.replace("-", "/"),getString(R.string.trainnos)+" "+GoTrainNo,16,Color.BLACK);
					refundTwoTic[twowayId].setGoToTW(STATIONS[Integer.parseInt(GoDEPStation)-1],STATIONS[Integer.parseInt(GoArrivalStation)-1],20,Color.BLACK);
					refundTwoTic[twowayId].setGoToTime(GoDEPTime.substring(0, 5),GoArrivalTime.substring(0, 5),20,Color.DKGRAY);
					refundTwoTic[twowayId].setComeTrip(getString(R.string.cometrip),16,Color.BLACK);
					refundTwoTic[twowayId].setComeDateTrainNo(ComeDEPDate.replace("-", "/"),getString(R.string.trainnos)+" "+ComeTrainNo,16,Color.BLACK);
					refundTwoTic[twowayId].setComeToTW(STATIONS[Integer.parseInt(ComeDEPStation)-1],STATIONS[Integer.parseInt(ComeArrivalStation)-1],20,Color.BLACK);
					refundTwoTic[twowayId].setComeToTime(ComeDEPTime.substring(0, 5),ComeArrivalTime.substring(0, 5),20,Color.DKGRAY);
					refundTwoTic[twowayId].setMainlayoutOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
				            case MotionEvent.ACTION_DOWN: {
				            	if (getString(R.string.language).equals("1"))
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_2_down_bg_e);
				            	}
				            	else
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_2_down_bg);
				            	}
				                break;
				            }
				            case MotionEvent.ACTION_UP: {
				            	if (getString(R.string.language).equals("1"))
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_2_bg_e);
				            	}
				            	else
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_2_bg);
				            	}
				                int uiId = ((TableLayout) v).getId();
				                Intent intent = new Intent();
								intent.setClass(PNRUpDateRefundListForm.this, RefundDetailForm.class);
								Bundle bd = new Bundle();
								bd.putString("pnr", pnr[uiId]);
				                bd.putString("actiondate", actiondate[uiId]);
								intent.putExtras(bd);		
								startActivity(intent);
				                break;
				            }
				            case MotionEvent.ACTION_CANCEL: {
				            	if (getString(R.string.language).equals("1"))
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_2_bg_e);
				            	}
				            	else
				            	{
				            		((TableLayout) v).setBackgroundResource(R.drawable.payment_2_bg);
				            	}
				                break;
				            }
				            case MotionEvent.ACTION_MOVE:
				                break;
				            }
							return true;
						}
					});
					ticketRefundbg.addView(refundTwoTic[twowayId],new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					twowayId +=1;
				}
				ticId +=1;
			}
			ticcursor.close();
		}
		pnrcursor.close();
	}
	
	/**
	 * Builds the two-tab control. The drawables are resolved by name, so RGImgs needs at least six
	 * entries; getIdentifier returns 0 for a name with no matching drawable.
	 */
	private void createRgPNR()
	{
		for (int i=0;i<RGImges.length;i++)
		{
			RGImges[i] = getResources().getIdentifier(RGImgs[i],"drawable",getPackageName());
		}
		rglw = RGImges[0];
		rglo = RGImges[1];
		rglb = RGImges[2];
		rgrw = RGImges[3];
		rgro = RGImges[4];
		rgrb = RGImges[5];
		
		rgUpDateRefund = new CMPRadioGroup(this);
		rgUpDateRefund.setApadding(10, 0, 0, 0);
		
		// Widens the tabs when either count has three or more digits, e.g. iUpDate 120 gives
		// "120".length() 3 and a width of 110; counts up to 99 keep 100.
		if (((""+iUpDate).length() > 2 || (""+iRefund).length() > 2))
		{
			rgUpDateRefund.setRgLayoutParams(110, 40);
		}
		else
		{
			rgUpDateRefund.setRgLayoutParams(100, 40);
		}
		rgUpDateRefund.setImg(rglb, rglo, rgrb, rgro);
		rgUpDateRefund.setTvText(getString(R.string.modbooking)+"("+iUpDate+")", getString(R.string.ticket_canrefund)+"("+iRefund+")",16, Color.WHITE, Color.WHITE);
		// Starts on the tab whose list init built, so the selected label matches the visible list.
		rgUpDateRefund.setValue(iUpDateRefund);
		rgUpDateRefund.setRgOnClickListener(left, right);
	}
	
	/**
	 * Left tab: builds the update list on first use, shows it, hides the refund list and restyles
	 * both labels; iUpDateRefund then follows the control's selection.
	 */
	private View.OnClickListener left = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (bLeft == false)
			{
				createUpDateWall();
			}
			ticketUpDatebg.setVisibility(View.VISIBLE);
			ticketRefundbg.setVisibility(View.GONE);
			
			rgUpDateRefund.setiSelectItem(0);
			rgUpDateRefund.tvLeft.setBackgroundResource(rglo);
			rgUpDateRefund.tvRight.setBackgroundResource(rgrb);
			rgUpDateRefund.tvLeft.setTextColor(Color.WHITE);
			rgUpDateRefund.tvRight.setTextColor(Color.WHITE);
			iUpDateRefund = rgUpDateRefund.getiSelectItem();
		}
	};
	
	/**
	 * Right tab: mirror of the left listener for the refund list.
	 */
	private View.OnClickListener right = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (bRight == false)
			{
				createRefundWall();
			}
			ticketUpDatebg.setVisibility(View.GONE);
			ticketRefundbg.setVisibility(View.VISIBLE);
			rgUpDateRefund.setiSelectItem(1);
			rgUpDateRefund.tvLeft.setBackgroundResource(rglb);
			rgUpDateRefund.tvRight.setBackgroundResource(rgro);
			rgUpDateRefund.tvLeft.setTextColor(Color.WHITE);
			rgUpDateRefund.tvRight.setTextColor(Color.WHITE);
			iUpDateRefund = rgUpDateRefund.getiSelectItem();
		}
	};
	
	/**
	 * Opens GetPnrRecordForm, passing the selected tab as iUnPaidGet and menu position 4.
	 */
	private View.OnClickListener getpnr = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(PNRUpDateRefundListForm.this, GetPnrRecordForm.class);
			Bundle bd = new Bundle();
			bd.putInt("iUnPaidGet",iUpDateRefund);
			bd.putInt("iMenuBarAt", 4);
			intent.putExtras(bd);		
			startActivity(intent);	
		}
	};
	
	/**
	 * Starts a SimpleTask with this activity as runner and a progress message; the task then calls
	 * onRun with taskid and the param, and onFinished afterwards.
	 */
	protected void queryPNR(int taskid,QueryPNRParam querypnrparam)
	{
		querypnr = new SimpleTask();
		querypnr.setTaskRunner(this);
		querypnr.runTask(this,taskid,getString(R.string.pnrchecking),querypnrparam);
	}
	
	@Override
	public Object onRun(int id, Object param) {
		QueryPNRParam querypnrparam = (QueryPNRParam)param;
		this.checkConfInfo();
		ThsrServiceClient tclient = new ThsrServiceClient(querypnrparam.IMEI,ConfInfo.deviceType,ConfInfo.appVersion,ConfInfo.paramVersion);
		Object o = null;
		if (id == TaskIdInfo.trtrievequerypnr)
		{
			o = tclient.queryPnr(querypnrparam.getPnr(),querypnrparam.getPnrVersion(), querypnrparam.getPnrState(),querypnrparam.getIdentifyId(),querypnrparam.getTotalPrice(),
					querypnrparam.getProfile0(), querypnrparam.getProfile1(),querypnrparam.getProfile3(),querypnrparam.getProfile7(),querypnrparam.getAllticketId(),"modify");
		}
		else if (id==TaskIdInfo.paramupdate)
		{
			SyncParameterResult syncParametergenResult = tclient.syncParameter();
			o = syncParametergenResult;
		}
		return o;
	}
	
	/**
	 * Fills missing version data in ConfInfo before a request is built.
	 */
	private void checkConfInfo()
	{
		if (ConfInfo.appVersion.equals(""))
		{
			this.setAppVersion();
		}
		// An empty or "0.0" parameter version is treated as unset and reloaded from the Parameter
		// table.
		if (ConfInfo.paramVersion.equals("") || ConfInfo.paramVersion.equals("0.0"))
		{
			this.setParamVersion();
		}
	}
	
	/**
	 * Reads the installed versionName; if the package lookup fails the version stays empty and the
	 * exception is only printed.
	 */
	private void setAppVersion()
	{
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			ConfInfo.appVersion = info.versionName;
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the stored parameter version only when the table loads and the value is non-empty;
	 * otherwise ConfInfo keeps its current value.
	 */
	private void setParamVersion()
	{
		Parameter tbparameter =new Parameter(this);
		if (tbparameter.load())
    	{
    		if (!tbparameter.ParameterVersion.equals(""))
    		{
    			ConfInfo.paramVersion = tbparameter.ParameterVersion;
    		}
    	}
	}
	
	@Override
	public void onFinished(int id, Object param) {
		// Re-enables card taps whatever the outcome.
		bConn = true;
		QueryPNRParam querypnrparam = (QueryPNRParam) param;
		 
		TransResult querypnrresult = (TransResult) querypnr.getResult();
		if (!CheckResult.checkCode(querypnrresult)) {
			showMsg("",getString(R.string.checkpnrerr));
		} else {
			if(id==TaskIdInfo.trtrievequerypnr)
			{
				if (querypnrresult.resultCode.equals("100") || querypnrresult.resultCode.equals("011"))
				{
					if (querypnrresult.dataStatus == null)
					{
						showMsg("",getString(R.string.checkpnrerr));
					}
					else
					{
						// dataStatus "000" opens TrtrievePnrForm; "001" offers to move the booking
						// to history (dialog 55); "008" and "014" offer to update the local record
						// (dialog 59); "020" prefers the server's own text; anything else is
						// mapped through ResultCodeInfo.
						if (querypnrresult.dataStatus.equals("000"))
						{
							if (CheckResult.checkResult(querypnrresult)) {
								
								// For code 011 the update prompt is shown first; while the flag is
								// unset, showMustUpdateDialog blocks until the prompt is answered,
								// so navigation follows only afterwards.
								if (querypnrresult.resultCode.equals("011"))
				        		{
				        			showMustUpdateDialog();
				        		}
								String GoacmdCode = "",BackacmdCode="";
								// Takes the acmdCode of the last ticket on each leg: roundTrip "0"
								// sets the outbound code and anything else the return code; both
								// stay empty when there are no tickets.
								for (int i=0;i<querypnrresult.tickets.length;i++)
								{
									if (querypnrresult.tickets[i].train.roundTrip.equals("0"))
									{
										GoacmdCode = querypnrresult.tickets[i].train.acmdCode;
									}
									else
									{
										BackacmdCode = querypnrresult.tickets[i].train.acmdCode;
									}
								}
								Intent intent = new Intent();
								intent.setClass(this, TrtrievePnrForm.class);
								Bundle bd = new Bundle();
								bd.putString("pnr",querypnrparam.getPnr());
				                bd.putString("actiondate", querypnrparam.getActionDate());
				                bd.putString("GoacmdCode", GoacmdCode);
				                bd.putString("BackacmdCode", BackacmdCode);
								intent.putExtras(bd);
								startActivity(intent);	
							}
							else
							{
								showMsg("",getString(R.string.checkpnrerr));
							}
						}
						else if (querypnrresult.dataStatus.equals("001"))
						{
							// ticketInfo is loaded from the local record here so onDone and the
							// calendar helpers can use it after the dialog is answered.
							ticketInfo = new CMPticketDetailInfo(this,querypnrparam.getPnr(),querypnrparam.getActionDate(),iDisplayWidth);
							showUpdatePnrToHistoryDialog(55,querypnrparam,querypnrresult);
						}
						else if (querypnrresult.dataStatus.equals("008")  || querypnrresult.dataStatus.equals("014"))
						{
							ticketInfo = new CMPticketDetailInfo(this,querypnrparam.getPnr(),querypnrparam.getActionDate(),iDisplayWidth);
							showUpdatePnrRecordDialog(59,querypnrparam,querypnrresult);
						}
						else if (querypnrresult.dataStatus.equals("020"))
						{
							// The server's dataStatusMessage is shown when it is non-empty; null
							// or empty falls back to the mapped message.
							MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, querypnrresult.dataStatus);
							if (querypnrresult.dataStatusMessage != null)
							{
								if (!querypnrresult.dataStatusMessage.equals(""))
								{
									showMsg("",querypnrresult.dataStatusMessage);
								}
								else
								{
									showMsg(msginfo.Title, msginfo.Msg);
								}
							}
							else
							{
								showMsg(msginfo.Title, msginfo.Msg);
							}
						}
						else
						{
							MsgParam msginfo = ResultCodeInfo.DataStatusTurnMsg(this, querypnrresult.dataStatus);
							showMsg(msginfo.Title, msginfo.Msg);
						}
					}
				}
				else
				{
					if (querypnrresult.resultCode.equals("012"))
					{
						showDoMsg(50, getString(R.string.plsupdatetitle),getString(R.string.plsupdatenow));
					}
					else if (querypnrresult.resultCode.equals("010"))
					{
						// Starts a parameter sync with the same param; its result comes back to
						// onFinished under the sync task id.
						getParamupdate(querypnrparam);
					}
					else
					{
						MsgParam msginfo = ResultCodeInfo.ResultCodeTurnMsg(this, querypnrresult.resultCode);
						showMsg(msginfo.Title, msginfo.Msg);
					}
					
				}
			}
			else if (id==TaskIdInfo.paramupdate)
			{
				// Sync results: a failed check, a code other than 100 and 102, or a failed local
				// save each show the failure message; 102 shows the busy message.
				SyncParameterResult syncParametergenResult = (SyncParameterResult) paramupdate.getResult();
				if (!CheckResult.checkResult(syncParametergenResult)) {
					showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
				}
				else
				{
					if (syncParametergenResult.resultCode.equals("100"))
					{
						// Saves the synced parameters locally; the success message follows only a
						// successful save.
						if (UpDateSyncParameter.upDateSyncParameter(this, syncParametergenResult))
						{
							showMsg(getString(R.string.paramupdatesucctitle),getString(R.string.paramupdatesucc));
						}
						else
						{
							showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
						}
					}
					else if (syncParametergenResult.resultCode.equals("102"))
					{
						showMsg(getString(R.string.pnrstatustitle020),getString(R.string.systembusy));
					}
					else
					{
						showMsg(getString(R.string.paramupdatefalsetitle),getString(R.string.paramupdatefalse));
					}
				}
			}
		}
	}
	
	private String getPayCalendarContext()
	{
		String context ="";
		if (ticketInfo.getRoundTrip().equals("0"))
		{
			// substring(5) drops the first five characters of the date, e.g. a four-digit year and
			// its separator.
			context = 	getString(R.string.calendartitle0).replace("@pnr",ticketInfo.getPnr())
												 .replace("@datestation",ticketInfo.getGoDEPDate().substring(5)+ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc())
													.replace("@date",ticketInfo.getGoDEPDate().substring(5)).replace("@stationen",ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione());
		}
		else
		{	
			context = getString(R.string.calendartitle1).replace("@pnr", ticketInfo.getPnr())
														.replace("@datestation1",ticketInfo.getGoDEPDate().substring(5)+" "+ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc()+" ")
														.replace("@datestation2",ticketInfo.getComeDEPDate().substring(5)+" "+ticketInfo.getComeDEPStationc()+"-"+ticketInfo.getComeArrivalStationc()+" ")
														.replace("@date1",ticketInfo.getGoDEPDate().substring(5)).replace("@stationen1",ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione())
														.replace("@date2",ticketInfo.getComeDEPDate().substring(5)).replace("@stationen2",ticketInfo.getComeDEPStatione()+"-"+ticketInfo.getComeArrivalStatione());
		}
		
		return context;
	}
	
	/**
	 * Picks the one-way or round-trip title template by the trip flag and inserts the booking
	 * number.
	 */
	private String getPayCalendarTitles()
	{
		String titles = "";
		if (ticketInfo.getRoundTrip().equals("0"))
		{
			titles = getString(R.string.calendartitles0).replace("@pnr", ticketInfo.getPnr());
		}
		else
		{
			titles = getString(R.string.calendartitles1).replace("@pnr", ticketInfo.getPnr());
		}
		return titles;
	}
	
	/**
	 * Reminder body for the outbound leg including its departure time, using the same prefix-first
	 * replacement order.
	 */
	private String getGoCalendarContext()
	{
		String context ="";
		context = 	getString(R.string.calendartitle2).replace("@pnr",ticketInfo.getPnr()).replace("@datestationtime",
												 ticketInfo.getGoDEPDate().substring(5)+" "+ticketInfo.getGoDEPStationc()+"-"+ticketInfo.getGoArrivalStationc()+" "+ticketInfo.getGoDEPTime())
													.replace("@date",ticketInfo.getGoDEPDate().substring(5)).replace("@stationen",ticketInfo.getGoDEPStatione()+"-"+ticketInfo.getGoArrivalStatione())
													.replace("@time",ticketInfo.getGoDEPTime());
		return context;
	}
	
	/**
	 * Same template as getGoCalendarContext, filled with return-leg values.
	 */
	private String getComeCalendarContext()
	{
		String context ="";
		context = 	getString(R.string.calendartitle2).replace("@pnr",ticketInfo.getPnr()).replace("@datestationtime",
												 ticketInfo.getComeDEPDate().substring(5)+" "+ticketInfo.getComeDEPStationc()+"-"+ticketInfo.getComeArrivalStationc()+" "+ticketInfo.getComeDEPTime())
													.replace("@date",ticketInfo.getComeDEPDate().substring(5)).replace("@stationen",ticketInfo.getComeDEPStatione()+"-"+ticketInfo.getComeArrivalStatione())
												    .replace("@time",ticketInfo.getComeDEPTime());
		return context;
	}
	
	private String getCalendarTitles()
	{
		return getString(R.string.calendartitles2).replace("@pnr", ticketInfo.getPnr());
	}
	
	/**
	 * Converts hold hours to reminder minutes and stores them in CalEventMins. When the pay limit
	 * is the 30-minute value the result is payTime*60, otherwise one minute less, e.g. payTime 3
	 * gives 180 or 179.
	 */
	private int toPayMins(int payTime)
	{	
		if(ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30)) ||
		   ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30)))
		{
			CalEventMins = payTime*60;
		}
		else
		{
			CalEventMins = payTime*60-1;
		}
		return CalEventMins;
	}
	
	/**
	 * Hours from d2 to d1 rounded up to a whole hour: 5400 s gives 5400 % 3600 = 1800, so
	 * 5400/3600 + 1 = 2, while 7200 s gives exactly 2.
	 */
	private long getDateDifferent(Date d1,Date d2)
    {
        return ((d1.getTime()-d2.getTime())/1000)%3600==0 ? ((d1.getTime()-d2.getTime())/1000/3600) : (((d1.getTime()-d2.getTime())/1000/3600)+1);
    }
	
	
	/**
	 * Reminder minutes for a departure: goTime hours times 60, also stored in CalEventMins.
	 */
	private int toGoMins(int goTime)
	{
		CalEventMins = goTime*60;
		return CalEventMins;
	}
	
	/**
	 * Adds departure reminders after an update to state "2". The outbound event is inserted only
	 * when checkGoGoTime finds the departure far enough away, otherwise its stored id and minutes
	 * are reset to "0"; round trips also get a return event. Each event id is saved on the
	 * matching ticket rows by train number.
	 */
	private void InsertCal()
	{
		if (checkGoGoTime())
		{
			// Java evaluates arguments left to right, so toGoMins inside insertCalendar runs
			// before CalEventMins+"" is read, and the stored minutes match the inserted event.
			UpTicketCalID(CalendarEvent.insertCalendar(this,
	    			 								   getCalendarTitles(),
	    			 								   getGoCalendarContext(),
	    			 								   FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ticketInfo.getGoDEPTime().replace(":", "")),
	    			 								   FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ticketInfo.getGoArrivalTime().replace(":", "")),
	    			 								   toGoMins(GoTime+1),
	    			 								   calendarURL,
	    			 								   calendarEventURL,
	    			 								   calendarReminderURL),CalEventMins+"",ticketInfo.getGoTrainNo());
		}
		else
		{
			UpTicketCalID("0", "0", ticketInfo.getGoTrainNo());
		}
		if (ticketInfo.getRoundTrip().equals("1"))
		{
			UpTicketCalID(CalendarEvent.insertCalendar(this,
	    			 								   getCalendarTitles(),
	    			 								   getComeCalendarContext(),
	    			 								   FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ticketInfo.getComeDEPTime().replace(":", "")),
	    			 								   FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ticketInfo.getComeArrivalTime().replace(":", "")),
	    			 								   toGoMins(GoTime+1),
	    			 								   calendarURL,
	    			 								   calendarEventURL,
	    			 								   calendarReminderURL),CalEventMins+"",ticketInfo.getComeTrainNo());
		}
	}
	
	/**
	 * Removes both legs' stored events and resets their ids to "0"; the stored ids must parse as
	 * integers, and a round trip needs a return id as well.
	 */
	protected void DeleteCal()
	{
		CalendarEvent.DeleteCalendarEvent(this,calendarEventURL,Integer.parseInt(ticketInfo.getGoCalEventId()));
		UpTicketCalID("0", "0", ticketInfo.getGoTrainNo());
		
		if (ticketInfo.getRoundTrip().equals("1"))
		{
			CalendarEvent.DeleteCalendarEvent(this,calendarEventURL,Integer.parseInt(ticketInfo.getComeCalEventId()));
			UpTicketCalID("0", "0", ticketInfo.getComeTrainNo());
		}
	}
	
	/**
	 * Writes the event id and minutes onto the ticket rows matching action date, booking number
	 * and train number; when none load, nothing is written. Returns true in every case.
	 */
	private boolean UpTicketCalID(String calID,String calMins,String trainNo)
	{
		Ticketing tbTicketing = new Ticketing(this);
		if(tbTicketing.loadbyTrainNo(ticketInfo.getActionDate(),ticketInfo.getPnr(),trainNo))
    	{
			tbTicketing.CalEventId = calID;
			tbTicketing.CalEventMins = calMins;
			tbTicketing.update(ticketInfo.getActionDate(),ticketInfo.getPnr(),trainNo);
    	}
		tbTicketing.close();
		return true;
	}
	
	@Override
	public void onDone(int id, Object param1, Object param2) {
		if (id==50)
		{
			try
			{
				Intent intent  = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.ecom.thsrc"));
				startActivity(intent);
			}catch (Exception e)
			{
				// Fallback when starting the store-app intent throws, e.g. when no app handles
				// that scheme; opens the web form of the listing instead.
				Intent intent  = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://market.android.com/details?id=com.ecom.thsrc"));
				startActivity(intent);
			}
		}
		else if (id == 51)
		{
	    	// Marks the prompt as answered so showMustUpdateDialog skips it later, wakes the
	    	// thread waiting on Lock, then ends the helper thread's loop.
	    	ConfInfo.bMustUpDateApp = true;
	    	synchronized(Lock)
			{
				Lock.notify();
			}
			if (updateLooper != null)
			{
				updateLooper.quit();
				updateLooper = null;
			}
		}
		else if (id == 55)
		{
			// Archives the booking, removes its reminders and reopens this list on the update tab.
			QueryPNRParam querypnrparam = (QueryPNRParam)param1;
			UpDatePnr.updatePnrRecordArchive(this,querypnrparam);
			DeleteCal();
			Intent intent = new Intent();
			intent.setClass(PNRUpDateRefundListForm.this, PNRUpDateRefundListForm.class);
			Bundle bd = new Bundle();
			bd.putInt("iUpDateRefund", 0);
			intent.putExtras(bd);		
			startActivity(intent);
		}
		else if (id==59)
		{
			// Applies the server's newer record: old and new states are kept for dialog 66,
			// reminders are deleted before the record is rewritten, and ticketInfo is reloaded so
			// any new reminders use the updated data.
			QueryPNRParam querypnrparam = (QueryPNRParam)param1;
			TransResult querypnrresult = (TransResult)param2;
			OldPnrState = querypnrparam.getPnrState();
			NewPnrState = querypnrresult.pnrRecord.pnrState;
			DeleteCal();
			UpDatePnr.updatePnrRecord008(this,querypnrresult,querypnrparam.getSplit(),querypnrparam.IMEI);
			ticketInfo = new CMPticketDetailInfo(this,querypnrparam.getPnr(),querypnrparam.getActionDate(),iDisplayWidth);
			
			String msg = getString(R.string.u008ok);
			// New state "0": a payment reminder is added only when PayFlag is set and checkTime
			// finds enough time before the deadline; the message then shows PayTime+1 hours, and
			// the event time is the pay limit adjusted by getDateToMM.
			if (NewPnrState.equals("0"))
			{
				if (PayFlag && checkTime())
				{
					msg = getString(R.string.u008okpaywarning).replace("@@", (PayTime+1)+"");
					
					UpTicketCalID(CalendarEvent.insertCalendar(this,
			    			 								   getPayCalendarTitles(),
			    			 								   getPayCalendarContext(),
			    			 								   FieldRegular.StrDtToCalendar(getDateToMM(ticketInfo.getPayHoldLimitvalue()).replace("/", "").replace(":", "").replace(" ", "")),
			    			 								   toPayMins(PayTime+1),
			    			 								   calendarURL,
			    			 								   calendarEventURL,
			    			 								   calendarReminderURL),CalEventMins+"",ticketInfo.getGoTrainNo());
				}
			}
			else if (NewPnrState.equals("2"))
			{
				// New state "2": departure reminders are added when GoFlag is set and at least one
				// leg departs late enough.
				if (GoFlag && (checkGoGoTime() || checkGoComeTime()))
				{
					msg = getString(R.string.u008okgowarning).replace("@@", (GoTime+1)+"");
					InsertCal();
				}
			}
			// The result message uses id 66, so its confirmation continues in the branch below.
			new ShowMsgDialog(PNRUpDateRefundListForm.this,PNRUpDateRefundListForm.this ,66,null,null,iDisplayWidth,0,"",msg,"",getString(R.string.ok));
		}
		else if (id == 66)
		{
			// Same state: reload this list on the update tab. Changed to "2": UnPaidGetListForm on
			// tab 1. Changed to "4": WelcomeForm. Any other change: this list again on the update
			// tab.
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			
			if (OldPnrState.equals(NewPnrState))
			{
				intent.setClass(this, PNRUpDateRefundListForm.class);
				bd.putInt("iUpDateRefund", 0);
			}
			else 
			{
				if (NewPnrState.equals("2"))
				{
					intent.setClass(this, UnPaidGetListForm.class);
					bd.putInt("iUnPaidGet", 1);
				}
				else if (!NewPnrState.equals("4"))
				{
					intent.setClass(this, PNRUpDateRefundListForm.class);
					bd.putInt("iUpDateRefund", 0);
				}
				else
				{
					intent.setClass(this, WelcomeForm.class);
				}	
			}
			intent.putExtras(bd);		
			startActivity(intent);	
		}
	}
	
	/**
	 * Turns the pay limit into the reminder time. For the 30-minute value it is departure minus 30
	 * minutes; otherwise the limit is read as a date at 24:00 and moved back one minute, giving
	 * 23:59 of that date.
	 */
	protected String getDateToMM(String date)
	{
		Calendar currentDateTime;
		String sDate = date;
		if (date.equals(getString(R.string.check30)) ||
			date.equals(getString(R.string.s30)))
		{
			currentDateTime = FieldRegular.StrToCalendar(ticketInfo.getGoDEPDate().replace("/", ""), ticketInfo.getGoDEPTime().replace(":", ""));
			currentDateTime.add(Calendar.MINUTE, -30);
			sDate = FieldRegular.formatDate(currentDateTime, 10);
		}
		else
		{
			currentDateTime = FieldRegular.StrToCalendar(sDate.replace("/", ""), "2400");
			currentDateTime.add(Calendar.MINUTE, -1);
			sDate = FieldRegular.formatDate(currentDateTime, 10);
		}
		return sDate;
	}
	
	/**
	 * True when the pay deadline lies at least PayTime hours beyond a margin from now. For the
	 * 30-minute value the deadline is departure and the margin 1 h 30 min, so PayTime 2 needs
	 * departure at least 3 h 30 min away; otherwise the deadline is the end of the limit date and
	 * the margin 1 h, so PayTime 2 needs 3 h.
	 */
	private boolean checkTime()
	{
		boolean z = false;
		Calendar cal,nowDateTime;
		
		if (ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.check30)) ||
			ticketInfo.getPayHoldLimitvalue().equals(getString(R.string.s30)))
		{
			cal = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ ticketInfo.getGoDEPTime().replace(":", ""));
			nowDateTime = Calendar.getInstance();
			nowDateTime.add(Calendar.HOUR, 1);
			nowDateTime.add(Calendar.MINUTE, 30);
			if (cal !=null && nowDateTime != null && (cal.before(nowDateTime) == false))
			{
				nowDateTime.add(Calendar.HOUR, PayTime);
				if (cal.before(nowDateTime) == false)
				{
					z = true;
				}
			}
		}
		else
		{
			// Appending "0000" gives midnight at the start of the limit date; adding 24 hours
			// moves it to the end of that day.
			cal = FieldRegular.StrDtToCalendar(ticketInfo.getPayHoldLimitvalue().replace("/", "") + "0000");
			cal.add(Calendar.HOUR, 24);
			nowDateTime = Calendar.getInstance();
			nowDateTime.add(Calendar.HOUR, 1);
			if (cal !=null && nowDateTime != null && (cal.before(nowDateTime) == false))
			{
				nowDateTime.add(Calendar.HOUR, PayTime);
				if (cal.before(nowDateTime) == false)
				{
					z = true;
				}
			}
		}
		return z;
	}
	
	/**
	 * True when the outbound departure is at least GoTime+1 hours away, e.g. GoTime 2 needs 3
	 * hours; false when the departure does not parse into a Calendar.
	 */
	private boolean checkGoGoTime()
	{
		boolean z = false;
		Calendar cal,nowDateTime;
		cal = FieldRegular.StrDtToCalendar(ticketInfo.getGoDEPDate().replace("/", "")+ ticketInfo.getGoDEPTime().replace(":", ""));
		nowDateTime = Calendar.getInstance();
		nowDateTime.add(Calendar.HOUR, 1);
		if (cal !=null && nowDateTime != null && (cal.before(nowDateTime) == false))
		{
			nowDateTime.add(Calendar.HOUR, GoTime);
			if (cal.before(nowDateTime) == false)
			{
				z = true;
			}
		}
		return z;
	}
	
	/**
	 * Same check for the return departure; one-way bookings give false.
	 */
	private boolean checkGoComeTime()
	{
		boolean z = false;
		Calendar cal,nowDateTime;
		if (ticketInfo.getRoundTrip().equals("1"))
		{
			cal = FieldRegular.StrDtToCalendar(ticketInfo.getComeDEPDate().replace("/", "")+ ticketInfo.getComeDEPTime().replace(":", ""));
			nowDateTime = Calendar.getInstance();
			nowDateTime.add(Calendar.HOUR, 1);
			if (cal !=null && nowDateTime != null && (cal.before(nowDateTime) == false))
			{
				nowDateTime.add(Calendar.HOUR, GoTime);
				if (cal.before(nowDateTime) == false)
				{
					z = true;
				}
			}
		}
		return z;
	}
	
	/**
	 * Task cancellation is ignored.
	 */
	@Override
	public void onCancel(int id) {

	}

	/**
	 * Left empty; the etcode is not read.
	 */
	@Override
	public void onRun(String etcode) {

	}
	
	/**
	 * Dialog 55 in style 3 with a single confirm button; its answer reaches onDone carrying the
	 * query param and result.
	 */
	private void showUpdatePnrToHistoryDialog(int dialogid,Object param1,Object param2)
    {
    	new ShowMsgDialog(this,this,dialogid,param1,param2,iDisplayWidth,3,getString(R.string.norecord),getString(R.string.insertagain),"",getString(R.string.ok));
    }
	
	/**
	 * Dialog 59 with cancel and update buttons, carrying the param and result to onDone.
	 */
	private void showUpdatePnrRecordDialog(int dialogid,Object param1,Object param2)
    {
    	new ShowMsgDialog(this,this,dialogid,param1,param2,iDisplayWidth,0,getString(R.string.pnrupdatetitle),getString(R.string.pnrupdate),getString(R.string.cancel),getString(R.string.update));
    }
	
	/**
	 * Starts the parameter sync task; onRun still takes the device id from the param, and
	 * onFinished reads the result from paramupdate.
	 */
	private void getParamupdate(QueryPNRParam param) {
		paramupdate = new SimpleTask();
		paramupdate.setTaskRunner(this);
		paramupdate.runTask(this, TaskIdInfo.paramupdate,getString(R.string.paramupdateing), param);
	}
	
	/**
	 * Plain message with dialog id 0, which onDone does not act on.
	 */
	private void showMsg(String title,String msg)
    {
    	new ShowMsgDialog(this,this,0,null,null,iDisplayWidth,0,title,msg,getString(R.string.ok),"");
    }
	
	/**
	 * Message with a single confirm button whose answer reaches onDone under dialogid.
	 */
	private void showDoMsg(int dialogid,String Title,String msg)
    {
    	new ShowMsgDialog(this,this,dialogid,null,null,iDisplayWidth,0,Title,msg,"",getString(R.string.ok));
    }
	
	/**
	 * Shows the update prompt (dialog 51) on a new thread with its own Looper, then blocks the
	 * calling thread on Lock until onDone 51 calls notify; skipped once ConfInfo.bMustUpDateApp is
	 * set.
	 */
	private void showMustUpdateDialog()
	{
		if (!ConfInfo.bMustUpDateApp)
	    {
	    	// Looper.prepare gives the thread a message queue for the dialog, and Looper.loop runs
	    	// until onDone quits it.
	    	new Thread(){  
	            public void run(){  
	              Looper.prepare(); 
	              updateLooper = Looper.myLooper();
	              showDoMsg(51, getString(R.string.plsupdatetitle),getString(R.string.plsupdatepropose));
	              Looper.loop(); 
	            }
	          }.start();
	    	
	    	try
		    {
		    	synchronized(Lock)
				{
		    		// Waits with no timeout, so this caller resumes only after notify or an
		    		// interrupt.
		    		Lock.wait();	
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }  
	}
	
	/**
	 * Refreshes the unseen count on each broadcast matched by the filter registered in onResume.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			setMsgNum();
		}	
	};
	
	/**
	 * Reads the unseen-notification count from the Notify table and shows it on the menu bar.
	 */
	private void setMsgNum()
	{
		Notify notify = new Notify(this);
		int count = notify.getCountThatNOSeen();
		notify.close();
		mb.setMsgNum(count);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setMsgNum();
		registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
		
		SharedPreferences sp = this.getSharedPreferences(getString(R.string.config_sp_id), 0);
        String sntkey =  sp.getString("AUTHORIZE_CODE", "");
        if (sntkey.equals(""))
        {
        	GcmService gcm = new GcmService(context, getString(R.string.config_sp_id),this);
            gcm.getGCMRegId();
        }
        if (GcmService.isCloseApp == true) {
    		ConfInfo.bCloseApp = true;
    		Intent intent = new Intent();
    		intent.setClass(this, ThsrLoadForm.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
    		finish();
    	}
	}
	@Override
	public void onNotify(int count) {
		if (count > 0)
		{
			new ShowMsgDialog(context,this,75,null,null,iDisplayWidth,0,"",getString(R.string.gcmnotify),getString(R.string.ok),"");
			Notify notify = new Notify(this);
			int c = notify.getCountThatNOSeen();
			notify.close();
			mb.setMsgNum(c);
			BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
			if(badgeData.isSupport()) {
				if(c>0) {
					badgeData.setBadgeData(c);
				} else {   
					badgeData.deleteBadgeData();
				
				}
			}
			BadgeSony.setBadge(this, c);
		}
	}
	
	@Override
	public void onPause() {
		
		unregisterReceiver(broadcastReceiver);
		super.onPause();
	}
}
