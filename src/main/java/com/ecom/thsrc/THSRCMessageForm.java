package com.ecom.thsrc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.database.Notify;
import com.android.ex.ActivityExYtYm;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.ui.CMPMessage;
import com.android.ui.CMPdownButton;
import com.android.ui.ShowThsrMessageDialog;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;

/**
 * Screen listing push messages. Rows 0 and 1 are fixed link entries and stored messages follow
 * from row 2. Every rebuild reloads both from the database.
 */
public class THSRCMessageForm extends ActivityExYtYm implements IDialogAction, GcmInterface {
	/**
	 * Parallel arrays indexed by row: the same index selects the ID, time, subject, text, URL and
	 * seen flag. Fixed rows have ID -1.
	 */
	private int [] historyID;
	private String[] historyTime;
	private String[] historySubject;
	private String[] historyMsg;
	private String[] historyUrl;
	private String[] historyIsSeen;
	private boolean bEdit=false;		
	private int dataCount=0;
	private CMPMessage[] cmpMessages;
	private LinearLayout lt2;
	private Context context;
	
	/****************************************************************************
	 * onCreate()
	 ****************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		context=this;
		 
		setTitle(getString(R.string.thsrmessage),22,Color.WHITE);
		setBtnStatus(true,true);
		setLeftBtnText(getString(R.string.returns));
		setRightBtnText(getString(R.string.edit));
		setFormClass(this);
		setMenuBarAt(5);
		btnLeft.setBtnOnClickListener(left);
		btnRight.setBtnOnClickListener(edit);	
		
		lt2=new LinearLayout(this);
		lt2.setOrientation(LinearLayout.VERTICAL);
		lt2.setPadding(10, 5, 10, 5);
		// The list is built here and again in onResume, which clears lt2 first, so rows never
		// appear twice.
		createHistoryMessages();
		
		ScrollView sv=new ScrollView(this);
		sv.addView(lt2);
		
		LinearLayout lt1=new LinearLayout(this);
		lt1.setPadding(0, 0, 0, 0);
		lt1.setOrientation(LinearLayout.VERTICAL);
		lt1.addView(sv,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		linearlayout.addView(lt1,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,iDisplayHeight-120));	

		//向gcm要message
		GcmService gcm = new GcmService(context,getString(R.string.config_sp_id),this);
		gcm.getNewMessage();
	}	
	
	/****************************************************************************
	 * getHistoryMessagesData()
	 ****************************************************************************/
	private void getHistoryMessagesData() {
		Notify notify = new Notify(context);
		// Old rows are purged before the query, so the count below covers only what will be shown.
		notify.deleteDataBeforeTwoMonth();
		Cursor c = notify.selectNotOverDateMessage();
		dataCount=c.getCount();
		// Two extra slots hold the fixed link rows. With 3 stored messages the arrays have length
		// 5, and cursor row i lands at index i+2.
		dataCount=dataCount+2;
		historyTime = new String[dataCount];
		historySubject = new String[dataCount];
		historyMsg = new String[dataCount];
		historyUrl = new String[dataCount];	
		historyIsSeen = new String[dataCount];		
		historyID = new int[dataCount];	

		historyTime[0] = "";
		historySubject[0] = getString(R.string.thsrcmsghttp);
		historyMsg[0] = getString(R.string.thsrcmsghttp);
		historyUrl[0] = "";
		historyID[0] = -1;	
		historyIsSeen[0] = "true";	
		historyTime[1] = "";
		historySubject[1] = getString(R.string.thsrctexhttp);
		historyMsg[1] = getString(R.string.thsrctexhttp);
		historyUrl[1] = "";
		historyID[1] = -1;	
		historyIsSeen[1] = "true";	
		
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			// Keeps the first 16 characters of column 6, so that column must hold at least 16
			// characters or substring throws.
			historyTime[i+2] = c.getString(6).substring(0, 16);
			historySubject[i+2] = c.getString(2);
			historyMsg[i+2] = c.getString(5);
			// Only rows whose column 7 equals "7" keep the URL from column 4. All others get an
			// empty URL.
			if(c.getString(7).equals("7"))
				historyUrl[i+2] = c.getString(4);
			else
				historyUrl[i+2] = "";
			historyID[i+2] = c.getInt(0);
			historyIsSeen[i+2] = c.getString(8);				
		}		
	}
	
	/****************************************************************************
	 * createHistoryMessages()
	 ****************************************************************************/
	private void createHistoryMessages(){
		getHistoryMessagesData();
		
		// dataCount is at least 2 after the load, so this branch always runs and the fixed rows
		// always show.
		if(dataCount>0) {
			cmpMessages = new CMPMessage[dataCount];
			
			for (int i = 0; i < historyMsg.length; i++) {
				// A row with empty message text gets no view and leaves its slot in cmpMessages
				// empty.
				if(!historyMsg[i].equals("")){
		    		cmpMessages[i] = new CMPMessage(context,i,historyID[i],historyIsSeen[i]);
		    		cmpMessages[i].setInfo(historySubject[i]);
		    		cmpMessages[i].setmainlayoutOnTouchListener(cmpdisid);
		    		cmpMessages[i].btnDelete.setBtnOnClickListener(btnDelClick);
		    		cmpMessages[i].setTime(historyTime[i]);
		    		lt2.addView(cmpMessages[i],new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				}
			}
			
			// The delete-all button appears only when at least one stored message exists.
			if(dataCount>2) {
				CMPdownButton btnDelAll = new CMPdownButton(this);
				btnDelAll.setImg(R.drawable.button);
				btnDelAll.setText(getString(R.string.delallnotify), 18, Color.WHITE);
				btnDelAll.setBtnOnClickListener(btnDelAllClick);
				lt2.addView(btnDelAll,new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			}
		}		
	}
	
	/****************************************************************************
	 * setNormal()
	 ****************************************************************************/
	private void setNormal() {
		bEdit = false;
		setRightBtnText(getString(R.string.edit));
		// Starts at 2 so the fixed link rows never change delete state.
		for (int i = 2; i < cmpMessages.length; i++) {
			if (cmpMessages[i] != null) cmpMessages[i].setCancelDelete();
		}		
	}
	
	/****************************************************************************
	 * setEditing()
	 ****************************************************************************/
	private void setEditing() {
		setRightBtnText(getString(R.string.donenospaces));
		bEdit = true;
		// Starting at 2 keeps the fixed link rows out of edit mode.
		for (int i = 2; i < cmpMessages.length; i++){
			if (cmpMessages[i] != null) cmpMessages[i].setCanDelete();		
		}
	}
	
	
	/****************************************************************************
	 * parseMsg()
	 ****************************************************************************/
	protected String parseMsg(String msg) {
		// Splits the text into lines of 20 characters when the language resource is "1" and the
		// text starts with a digit or letter, otherwise into lines of 10. On the first path the
		// text must be non-empty, since substring(0, 1) throws on an empty string.
		if(getString(R.string.language).equals("1") && FieldRegular.isNumOrAlphabet(msg.substring(0, 1))) {
			//英文斷行
			if(msg.length()<21) {
				
			} else if (msg.length()<41){
				msg = msg.substring(0, 20)
				+"\n"+msg.substring(20);				
			} else if (msg.length()<61){
				// For example, 45 characters give lines of 20, 20 and 5.
				msg = msg.substring(0, 20)
				+"\n"+msg.substring(20, 40)
				+"\n"+msg.substring(40);				
			} else if (msg.length()<81){
				msg = msg.substring(0, 20)+"\n"
				+msg.substring(20, 40)+"\n"
				+msg.substring(40, 60)+"\n"
				+msg.substring(60);
			} else if (msg.length()<101){
				msg = msg.substring(0, 20)+"\n"
				+msg.substring(20, 40)+"\n"
				+msg.substring(40, 60)+"\n"
				+msg.substring(60, 80)+"\n"
				+msg.substring(80);
			} else {
				// Past 100 characters the remainder stays on the sixth line, however long it is.
				msg = msg.substring(0, 20)+"\n"
				+msg.substring(20, 40)+"\n"
				+msg.substring(40, 60)+"\n"
				+msg.substring(60, 80)+"\n"
				+msg.substring(80, 100)+"\n"
				+msg.substring(100);			
			}
		} else {
			//中文斷行
			if(msg.length()<11){
				
			} else if(msg.length()<21) {
				msg = msg.substring(0, 10)
				+"\n"+msg.substring(10);
			} else if(msg.length()<31) {
				msg = msg.substring(0, 10)
				+"\n"+msg.substring(10, 20)
				+"\n"+msg.substring(20);
			}
			else if(msg.length()<41) {
				msg = msg.substring(0, 10)
				+"\n"+msg.substring(10, 20)
				+"\n"+msg.substring(20, 30)
				+"\n"+msg.substring(30);
			}
			else if(msg.length()<51) {
				msg = msg.substring(0, 10)
				+"\n"+msg.substring(10, 20)
				+"\n"+msg.substring(20, 30)
				+"\n"+msg.substring(30, 40)
				+"\n"+msg.substring(40);
			}
			else if(msg.length()<61) {
				msg = msg.substring(0, 10)
				+"\n"+msg.substring(10, 20)
				+"\n"+msg.substring(20, 30)
				+"\n"+msg.substring(30, 40)
				+"\n"+msg.substring(40, 50)
				+"\n"+msg.substring(50);			
			}
			else if(msg.length()<71) {
				msg = msg.substring(0, 10)
				+"\n"+msg.substring(10, 20)
				+"\n"+msg.substring(20, 30)
				+"\n"+msg.substring(30, 40)
				+"\n"+msg.substring(40, 50)
				+"\n"+msg.substring(50, 60)
				+"\n"+msg.substring(60);
			}
			else if(msg.length()<81) {
				msg = msg.substring(0, 10)
				+"\n"+msg.substring(10, 20)
				+"\n"+msg.substring(20, 30)
				+"\n"+msg.substring(30, 40)
				+"\n"+msg.substring(40, 50)
				+"\n"+msg.substring(50, 60)
				+"\n"+msg.substring(60, 70)
				+"\n"+msg.substring(70);
			}
			else {
				// Past 80 characters the remainder stays on the ninth line.
				msg = msg.substring(0, 10)
				+"\n"+msg.substring(10, 20)
				+"\n"+msg.substring(20, 30)
				+"\n"+msg.substring(30, 40)
				+"\n"+msg.substring(40, 50)
				+"\n"+msg.substring(50, 60)
				+"\n"+msg.substring(60, 70)
				+"\n"+msg.substring(70, 80)
				+"\n"+msg.substring(80);
			}			
		}
		return msg;
	}	
	
	/****************************************************************************
	 * Left_Click
	 ****************************************************************************/
	private OnClickListener left = new OnClickListener(){
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(context,	OtherForm.class);
			startActivity(intent);
			// Finishing keeps this screen off the back stack once OtherForm is open.
			finish();
		}
	};
	
	/****************************************************************************
	 * Edit_Click
	 ****************************************************************************/
	private OnClickListener edit = new OnClickListener(){
		public void onClick(View v) {
			if(bEdit)
			{
				setNormal();
			}
			else
			{
				setEditing();
			}
		}
	};

	/****************************************************************************
	 * btnDelClick
	 ****************************************************************************/
	private OnClickListener btnDelClick = new OnClickListener(){
		public void onClick(View v) {
			// The view ID of the clicked delete button is used as the database ID of the message.
			int messageID=Integer.valueOf(v.getId());	
        	Notify notify = new Notify(context);
        	notify.deleteWhereID(messageID);        	
        	notify.close();	
        	
        	lt2.removeAllViews();
        	createHistoryMessages();
        	// After a single delete the rebuilt list stays in edit mode. Delete-all instead
        	// returns to normal mode.
        	setEditing();
        	setMsgNum();
		}
	};
	
	/****************************************************************************
	 * btnDelAllClick
	 ****************************************************************************/
	private OnClickListener btnDelAllClick = new OnClickListener(){
		public void onClick(View v) {
        	Notify notify = new Notify(context);
        	notify.delete();
        	notify.close();	
        	
        	lt2.removeAllViews();
    		createHistoryMessages();
    		bEdit=false;
    		setRightBtnText(getString(R.string.edit));
    		setMsgNum();
		}
	};
	
	/****************************************************************************
	 * iDialogAction
	 ****************************************************************************/
	@Override
	public void onCancel(int id) {
		
	}

	@Override
	public void onDone(int id, Object param1, Object param2) {
		//開到推播的 http
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// param1 must be a String holding a URL. Any other type throws ClassCastException here.
		intent.setData(Uri.parse((String)param1));
		startActivity(intent);
	}

	@Override
	public void onRun(String etcode) {
		
	}
	
	/****************************************************************************
	 * cmpdisid
	 ****************************************************************************/
	private OnTouchListener cmpdisid = new OnTouchListener(){
		
		// Shared by all message rows. In edit mode touches are ignored but still consumed, since
		// true is always returned.
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(!bEdit){
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					
					CMPMessage cmpMsg1=(CMPMessage)v;
					// Highlights the row on press. ACTION_UP and ACTION_CANCEL restore the normal
					// line color.
					cmpMsg1.setLineColor(0xFFFF9A00);
					
					break;
					
				case MotionEvent.ACTION_UP:

					CMPMessage cmpMsg = (CMPMessage)v;
					cmpMsg.setLineColor(0xFFCCCCCC);	
					
					// The tag is read as the row index into the history arrays, where 0 and 1 are
					// the fixed link rows.
					int id = (Integer) v.getTag();
					if(id > 1) {				
						// A failure while marking the row seen is only logged, and the message
						// dialog still opens.
						try{
							ContentValues newRow=new ContentValues();
							newRow.put("IsSeen", "true");
				        	Notify notify = new Notify(context);
				        	notify.updateIsSeen(newRow, historyID[id]);						
				        	notify.close();	
				        	cmpMsg.setIsSeen("true");										
				        	setMsgNum();
						}
						catch(Exception e){
							e.printStackTrace();
						}
						
						new ShowThsrMessageDialog (
								context, THSRCMessageForm.this,
								Gravity.TOP, historyUrl[id], null, iDisplayWidth,
								0, historyMsg[id],getString(R.string.ok));						
					} else {
						// Fixed rows open a web page in the browser instead of a dialog.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						if(id == 0)
							intent.setData(Uri.parse("http://www.thsrc.com.tw/"));
						else
							intent.setData(Uri.parse("http://www.thsrc.com.tw/tw/Article/ArticleContent/4d262503-84bc-4963-a58e-4ca1a6453ad3"));
						startActivity(intent);					
					}
					break;
					
				case MotionEvent.ACTION_CANCEL:
					
					CMPMessage cmpMsg3=(CMPMessage)v;
					cmpMsg3.setLineColor(0xFFCCCCCC);
					
					break;
					
				}
			}
		return true;
		}
	};
	
	/**************************************************************************
	 * onNotify
	 * **************************************************************************/
	@Override
	public void onNotify(int resultCnt) {
		// Same rebuild as onResume and the broadcast receiver: reload the list, leave edit mode
		// and refresh the unread count.
		lt2.removeAllViews();
		createHistoryMessages();
		bEdit=false;
		setRightBtnText(getString(R.string.edit));	
		setMsgNum();
	}
	
	/**
	 * Pushes the unseen count to the menu bar and to the launcher badges. The BadgeSamsung badge
	 * is removed at zero, while BadgeSony always receives the count, including zero.
	 */
	private void setMsgNum(){
		Notify notify = new Notify(this);
		int msgNum=notify.getCountThatNOSeen();	
		notify.close();
		mb.setMsgNum(msgNum);
		
		BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
		if(badgeData.isSupport()) {
			if(msgNum>0) 
			{
				badgeData.setBadgeData(msgNum);
			}
			else
			{
				badgeData.deleteBadgeData();
			}
		}
		
		BadgeSony.setBadge(this, msgNum);
	}
	
	/****************************************************************************
	 * onResume()
	 ****************************************************************************/		
	public void onResume(){
		super.onResume();
		// Rebuilt on every resume so messages stored while paused appear.
		lt2.removeAllViews();
		createHistoryMessages();
		bEdit=false;
		setRightBtnText(getString(R.string.edit));
		setMsgNum();
		// Registered here and unregistered in onPause. The two calls must stay paired, because
		// unregistering a receiver that is not registered throws.
		registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));	
		//重新取得註冊碼
		SharedPreferences prefs = getSharedPreferences(getString(R.string.config_sp_id),0);
		String authorizeCode = prefs.getString("AUTHORIZE_CODE", "");
		// With no stored authorization code, a new registration ID is requested.
		if(authorizeCode.equals("")) {
			GcmService gcm = new GcmService(context, getString(R.string.config_sp_id), this);
			gcm.getGCMRegId();
		}
		// ThsrLoadForm sees ConfInfo.bCloseApp, clears the flags and finishes. CLEAR_TOP removes
		// the activities stacked above it.
		if(GcmService.isCloseApp){
			ConfInfo.bCloseApp = true;
			Intent intent = new Intent();
			intent.setClass(this,	ThsrLoadForm.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);	
			finish();
		}
	}
	
	/****************************************************************************
	 * onPause()
	 ****************************************************************************/		
	public void onPause(){
		unregisterReceiver(broadcastReceiver);
		super.onPause();
	}
	
	/****************************************************************************
	 * broadcastReceiver
	 ****************************************************************************/				
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {			

	    @Override
	    public void onReceive(Context ctx, Intent intent) {
	    	// Each broadcast on the "com.android.gcm" action rebuilds the list and leaves edit
	    	// mode.
	    	lt2.removeAllViews();
			createHistoryMessages();
			bEdit=false;
			setRightBtnText(getString(R.string.edit));	
			setMsgNum();
	    }
	};	
}
