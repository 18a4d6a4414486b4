package com.ecom.thsrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.database.Notify;
import com.android.ex.ActivityExYt;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.info.ProfileInfo;
import com.android.ui.CMPdisTicNameId;
import com.android.ui.CMPmenuBarYcYbb;
import com.android.ui.ShowMsgDialog;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.Validator;
import com.android.valueobj.InquiryParam;

public class UpdatePassengerCountForm extends ActivityExYt implements IDialogAction,GcmInterface {
	private String[] Profile, tmpProfile, Name, passengerIds, ticketId,
			delticketId;
	private CMPdisTicNameId[] cmpTicNameId;
	private boolean[] bDel;
	private int canDelCount = 0, delCount = 0;
	private LinearLayout passengerListLayout;
	private TableRow trTrainInfobg;
	private InquiryParam inquiryParam;
	private int Profile0 = 0, Profile1 = 0, Profile3 = 0, Profile7 = 0;
	protected CMPmenuBarYcYbb mb;
	private int[] MenuBarImges = new int[10];
	private String[] MenuBarImgs = ImgsInfo.MenuBarImgs;
	private int img1 = 0, img2 = 0, img3 = 0, img4 = 0, img5 = 0, img6 = 0,
			img7 = 0, img8 = 0, img9 = 0, img10 = 0;
	public int btnId = 0;
	private boolean bDelStatus = false;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bd = getIntent().getExtras();
		inquiryParam = (InquiryParam) getIntent().getSerializableExtra(
				"inquiryParam");
		// Counts arrive as strings; a non-numeric value makes parseInt throw and the screen fails
		// to open.
		this.Profile0 = Integer.parseInt(inquiryParam.getTmpProfile0());
		this.Profile1 = Integer.parseInt(inquiryParam.getTmpProfile1());
		this.Profile3 = Integer.parseInt(inquiryParam.getTmpProfile3());
		this.Profile7 = Integer.parseInt(inquiryParam.getTmpProfile7());
		Profile = bd.getStringArray("Profile");
		tmpProfile = bd.getStringArray("tmpProfile");
		Name = bd.getStringArray("Name");
		passengerIds = bd.getStringArray("ID");
		ticketId = bd.getStringArray("ticketId");
		delticketId = bd.getStringArray("delticketId");
		super.onCreate(savedInstanceState);

		context=this;
		
		setBtnStatus(false, false);
		/** 標題相關 */
		setTitle(getString(R.string.delpass), 22, Color.WHITE) ;
		
		if (getString(R.string.language).equals("1"))
			MenuBarImgs = ImgsInfo.MenuBarEnImgs;

		createTitleBar();

		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);

		passengerListLayout = new LinearLayout(this);
		passengerListLayout.setPadding(0, 10, 0, 10);
		passengerListLayout.setOrientation(LinearLayout.VERTICAL);
		passengerListLayout.setGravity(Gravity.CENTER);
		createPassengersList();

		// 建立MenuBar
		createMenuBar();

		sv.addView(passengerListLayout);
		svbg.addView(sv, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		linearlayout.addView(trTrainInfobg, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearlayout.addView(svbg, new LayoutParams(LayoutParams.FILL_PARENT,
				iDisplayHeight - 288));
		linearlayout.addView(mb, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	private void createTitleBar() {
		trTrainInfobg = new TableRow(this);

		TableRow trTrainInfo = new TableRow(this);
		TextView sTicType = new TextView(this);
		TextView sName = new TextView(this);
		TextView sId = new TextView(this);

		// 列車查詢資訊底板
		trTrainInfobg.setGravity(Gravity.CENTER);
		trTrainInfobg.setBackgroundResource(R.drawable.querytrainheadernoline);

		// 乘客資訊標題
		trTrainInfo.setBackgroundResource(R.drawable.querypassengerheader);
		trTrainInfo.setGravity(Gravity.CENTER_VERTICAL);

		// 票種
		sTicType.setTextColor(Color.DKGRAY);
		sTicType.setText(getString(R.string.tickettype));
		// 姓名
		sName.setTextColor(Color.DKGRAY);
		sName.setText(getString(R.string.name));
		// 身分證字號
		sId.setTextColor(Color.DKGRAY);
		sId.setText(getString(R.string.id));

		if (getString(R.string.language).equals("1")) {
			sTicType.setPadding(40, 0, 5, 5);
			sName.setPadding(15, 0, 25, 5);
			sId.setPadding(15, 0, 10, 5);
		} else {
			sTicType.setPadding(65, 0, 20, 5);
			sName.setPadding(25, 0, 25, 5);
			sId.setPadding(10, 0, 10, 5);
		}

		trTrainInfo.addView(sTicType, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trTrainInfo.addView(sName, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trTrainInfo.addView(sId, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		trTrainInfobg.addView(trTrainInfo, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private void createPassengersList() {
		if (Profile.length > 0) {
			cmpTicNameId = new CMPdisTicNameId[Profile.length];
			bDel = new boolean[Profile.length];
			// When no earlier deletions were passed in, the array is sized to match Profile so it
			// can be indexed by row.
			if(delticketId==null)
				delticketId = new String[Profile.length];
			for (int i = 0; i < Profile.length; i++) {
				// Entries whose tmpProfile is empty are not shown and not counted in canDelCount.
				if (!tmpProfile[i].equals("")) {
					canDelCount++;
					String mProfile = "";
					if (Profile[i].equals(ProfileInfo.ADULT_OUTBOUND)
							|| Profile[i]
									.equals(ProfileInfo.ADULT_OUTBOUND_INBOUND))
						mProfile = getString(R.string.profile0);
					else if (Profile[i].equals(ProfileInfo.CHILD))
						mProfile = getString(R.string.profile1);
					else if (Profile[i].equals(ProfileInfo.SENIOR))
						mProfile = getString(R.string.profile3);
					else
						mProfile = getString(R.string.profile7);

					bDel[i] = false;
					cmpTicNameId[i] = new CMPdisTicNameId(this);
					// Each row, its image and its delete button all use index i as their id; the
					// touch listeners read that id back to index bDel, tmpProfile and the other
					// arrays.
					cmpTicNameId[i].setId(i);
					cmpTicNameId[i].setIvId(i);
					cmpTicNameId[i].setBtnDelId(i);
					String cmpName = getName(Name[i]);
					String cmpId = passengerIds[i];
					// Alphanumeric names fit 6 characters, others only 3, before being cut and
					// marked with "..".
					if (FieldRegular.isNumOrAlphabet(cmpName)) {
						if (cmpName.length() > 6)
							cmpName = cmpName.substring(0, 6) + "..";
					} else {
						if (cmpName.length() > 3)
							cmpName = cmpName.substring(0, 3) + "..";
					}
					String tmpcmpId = cmpId;
					// An 8-character value that passes the business-ID check is shown in full;
					// otherwise the first 3 and last 3 stay and the middle becomes stars, e.g.
					// "AB123456" becomes "AB1**456".
					if (cmpId.length() == 8) {
						if (!Validator.isValidTWBID(cmpId)) {
							cmpId = cmpId.substring(0, 3);
							for (int j = 3; j < tmpcmpId.length() - 3; j++)
								cmpId += "*";
							cmpId += tmpcmpId.substring(tmpcmpId.length() - 3);
						}
					} else {
						// 5 and 6 characters keep only the last 3, e.g. "123456" becomes "***456";
						// anything shorter than 5 is shown unchanged.
						if (cmpId.length() <= 6) {
							if (cmpId.length() == 5)
								cmpId = "**" + cmpId.substring(2);
							else if (cmpId.length() == 6)
								cmpId = "***" + cmpId.substring(3);
						} else {
							// e.g. "A123456789" becomes "A12****789".
							if (cmpId.length() == 10) {
								cmpId = cmpId.substring(0, 3) + "****"
										+ cmpId.substring(7);
							} else {
								// Lengths 7, 9 and above 10 keep the first and last 3 with stars
								// between; a 12-character value gives 3 + 6 stars + 3 and is then
								// cut below.
								if ((cmpId.length() > 6 && cmpId.length() < 10)
										|| cmpId.length() > 10) {
									cmpId = cmpId.substring(0, 3);
									for (int j = 3; j < tmpcmpId.length() - 3; j++)
										cmpId += "*";
									cmpId += tmpcmpId.substring(tmpcmpId
											.length() - 3);
								}
							}
						}
					}

					// Masked values longer than 10 are cut to 10 and marked with "..".
					if (cmpId.length() > 10)
						cmpId = cmpId.substring(0, 10) + "..";

					cmpTicNameId[i].setInfo(mProfile, cmpName, cmpId);
					
					cmpTicNameId[i]
						.setIvOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {
								case MotionEvent.ACTION_UP: 
									int uiId=((ImageView) v).getId();
									if (bDel[uiId]){
										((ImageView) v).setImageResource(R.drawable.minus);
										cmpTicNameId[uiId].setBtnDelVisibility(View.GONE);
										bDel[uiId] = false;
										bDelStatus = false;
									}else {
										// Only one row can be in delete mode at a time; tapping
										// another row while one is open closes all of them instead
										// of opening the new one.
										if(bDelStatus){
											for(int i=0 ; i<Profile.length;i++){
												bDel[i]=false;
												if (!tmpProfile[i].equals("")) {
													cmpTicNameId[i].setBtnDelVisibility(View.GONE);
													cmpTicNameId[i].setIvDelResource(R.drawable.minus);
												}
												// Same pair skip as when the rows were built, so
												// only shown rows are touched.
												if(inquiryParam.getTicketType().equals("1")){
													i++;
												}
											}
											bDelStatus = false;
										}else{
											((ImageView) v).setImageResource(R.drawable.minusl);
											cmpTicNameId[uiId].setBtnDelVisibility(View.VISIBLE);
											bDel[uiId] = true;
											bDelStatus = true;
										}

									}
									break;
								default:
									break;
								}
								return true;
							}
						});
					
					cmpTicNameId[i].setBtnOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_UP: 
								int uiId=((Button) v).getId();
								if (bDel[uiId]) {
									delCount++;
									// A deletion is allowed only while delCount stays below
									// canDelCount, so at least one passenger row always remains;
									// with 3 rows, the first two deletes succeed and the third
									// shows the message.
									if(delCount<canDelCount){
										tmpProfile[uiId] = "";
										delticketId[uiId] = ticketId[uiId];
										
										// The skipped partner entry is cleared along with the
										// shown row, so both entries of the pair are dropped
										// together.
										if(inquiryParam.getTicketType().equals("1")){
											tmpProfile[uiId+1] = "";
										}
										
										// The matching profile counter is lowered; any profile not
										// matched here counts as Profile7, the same mapping used
										// for the label.
										if (Profile[uiId]
												.equals(ProfileInfo.ADULT_OUTBOUND)
												|| Profile[uiId]
														.equals(ProfileInfo.ADULT_OUTBOUND_INBOUND))
											Profile0--;
										else if (Profile[uiId]
												.equals(ProfileInfo.CHILD))
											Profile1--;
										else if (Profile[uiId]
												.equals(ProfileInfo.SENIOR))
											Profile3--;
										else
											Profile7--;
										
										passengerListLayout
											.removeView(cmpTicNameId[uiId]);
										
										bDel[uiId] = false;
										bDelStatus = false;
									}else{
										delCount--;
										showMsg(
												getString(R.string.cannotdelpassengertitle),
												getString(R.string.cannotdelpassenger));
									}
								}
								break;
							default:
								break;
							}
							return true;
						}
					});
					
					passengerListLayout.addView(cmpTicNameId[i],new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					// For ticket type "1" passengers occupy two consecutive entries; only the
					// first of each pair gets a row, so the partner index is skipped here.
					if(inquiryParam.getTicketType().equals("1")){
						i++;
					}
				}
			}
		}

	}

	private String getName(String name) {
		String mName;

		// Names of 3 or more characters starting with "ETS" or "NON" are shown blank.
		if (name.length() > 2) {
			if (name.substring(0, 3).equals("ETS")
					|| name.substring(0, 3).equals("NON"))
				mName = "";
			else
				mName = name;
		} else
			mName = name;

		return mName;
	}

	private void createMenuBar() {
		// 建立MenuBar
		mb = new CMPmenuBarYcYbb(this);
		// MenuBarImges holds exactly 10 ids, so the image name list must not exceed 10 entries;
		// names not found resolve to 0.
		for (int i = 0; i < MenuBarImgs.length; i++) {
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

		mb.setImg(img1, img2, img3, img4, img5, img6, img7, img8, img9,
				img10);
		mb.setIvNum(ConfInfo.rednum, -1, 130);
		mb.setMenuBtnSize(iDisplayWidth / 5);
		mb.setCbxText(getString(R.string.checkdelpassenger));
		mb.setDownLeftBtnText(getString(R.string.cancels), 18, Color.WHITE);
		mb.setDownRightBtnText(getString(R.string.ok), 18, Color.WHITE);
		mb.setImgDown(4);
		mb.setBtnLayoutpam(iDisplayWidth / 2 - 5);
		mb.setBtnOnClickListener(cancel, done);
		// 設置OnTouchListener事件
		mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);
	}

	private void showExitComfirm(int dialogid) {
		new ShowMsgDialog(this, this, dialogid, null, null, iDisplayWidth, 0,
				getString(R.string.exitconfirmtitle),
				getString(R.string.exitconfirm), getString(R.string.cancel),
				getString(R.string.ok));

	}

	private void showMsg(String title, String msg) {
		new ShowMsgDialog(this, this, 0, null, null, iDisplayWidth, 0, title,
				msg, getString(R.string.ok), "");
	}
	// 工作呼叫相關
		@Override
		public void onRun(String etcode) {
		}

		// 功能選單Click事件
		private OnTouchListener maintouch = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				btnId = v.getId();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mb.setImgDown(btnId);
					break;
				case MotionEvent.ACTION_UP:
					// Dialog id 49 ties this confirmation to onDone and onCancel, which navigate
					// by the button pressed or restore the highlight.
					showExitComfirm(49);
					break;
				}
				return true;
			}
		};

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// -1 is RESULT_OK; only that result is forwarded, but this screen closes either way.
			if(resultCode==-1){
				setResult(-1, data);
			}
			finish();
		}
		
		// 取消Click事件
		private OnClickListener cancel = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};

		// 完成Click事件
		private OnClickListener done = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mb.getCbxIsChecked()){
					// Confirming requires the checkbox and at least one deletion; the caller
					// receives the cleared tmpProfile, the deleted ticket ids and the updated
					// counts.
					if (delCount != 0) {
						inquiryParam.setTmpProfile0(Profile0+"");
						inquiryParam.setTmpProfile1(Profile1+"");
						inquiryParam.setTmpProfile3(Profile3+"");
						inquiryParam.setTmpProfile7(Profile7+"");
						Intent intent = new Intent();
						Bundle bd = new Bundle();
						bd.putStringArray("delticketId", delticketId);
						bd.putStringArray("tmpProfile", tmpProfile);
						intent.putExtras(bd);
						intent.putExtra("inquiryParam", inquiryParam);
						setResult(-1, intent);
						finish();
					}
					else
						showMsg(getString(R.string.pascounterrtitle),
									getString(R.string.pascounterr));
				}
				else 
					showMsg(getString(R.string.agreenochecktitle),
							getString(R.string.agreenocheck));
			}
		};

		@Override
		public void onDone(int id, Object param1, Object param2) {
			// 確定離開程式
			if (id == 49) {
				Intent intent = new Intent();
				if (btnId == 1)
					intent.setClass(this, WelcomeForm.class);
				else if (btnId == 2)
					intent.setClass(this, TrainInquiryForm.class);
				else if (btnId == 3){
					intent.setClass(this, UnPaidGetListForm.class);
					Bundle bd=new Bundle();
					bd.putInt("iUnPaidGet", 0);
					intent.putExtras(bd);
				}
				else if (btnId == 4){
					intent.setClass(this, PNRUpDateRefundListForm.class);
					Bundle bd=new Bundle();
					bd.putInt("iUpDateRefund", 0);
					intent.putExtras(bd);
				}
				else
					intent.setClass(this, OtherForm.class);

				startActivity(intent);
			}
		}

		@Override
		public void onCancel(int id) {
			// 取消離開程式
			if (id == 49) {
				// Index 4 is the button highlighted when the menu bar is built, so cancelling
				// restores it.
				mb.setImgDown(4);
			}
		}
		
		private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
	        @Override
	        public void onReceive(Context context, Intent intent)
	        {
	        	setMsgNum();
	        }
	   };
	   
	    //設置未讀訊息量
	 	private void setMsgNum(){
	 		Notify notify = new Notify(this);
			int count = notify.getCountThatNOSeen();
			notify.close();
			
	 		mb.setMsgNum(count);
	 	}
		
		
		// 更新未讀訊息量並檢查Gcm狀態
		@Override
		public void onResume() {
			super.onResume();
			setMsgNum();
			// Registered here and unregistered in onPause; the two must stay paired, since
			// unregistering a receiver that was never registered throws.
			registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
			
			//判斷是否尚未取得regID，有的話即時取得
			SharedPreferences gcmSharedPreferences = getSharedPreferences(getString(R.string.config_sp_id), MODE_PRIVATE);
			String gcmAuthorizeCode=gcmSharedPreferences.getString("AUTHORIZE_CODE", "");
			// No stored authorization code means no registration yet, so one is requested on every
			// resume until it is stored.
			if(gcmAuthorizeCode.equals("")){
				GcmService gcm=new GcmService(context, getString(R.string.config_sp_id),this);
				gcm.getGCMRegId();
			}
			
			//判斷是否關閉app
			if (GcmService.isCloseApp) {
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
			
			if (count > 0) {
				// 顯示通知
	            new ShowMsgDialog(
	           		context, this, 75, 
	           		null, null, iDisplayWidth,0,
	           		"", getString(R.string.gcmnotify), getString(R.string.ok), "");
	            
	            
	            Notify notify = new Notify(this);
				int c=notify.getCountThatNOSeen();
				notify.close();
				
				mb.setMsgNum(c);
	            
		 		// 設定未讀訊息Badge數量
				BadgeSamsung badgeData = new BadgeSamsung(this, "com.ecom.thsrc");
				if(badgeData.isSupport()){
					// The badge is removed rather than set to zero when nothing is unseen.
					if(c>0)
						badgeData.setBadgeData(c);
					else
						badgeData.deleteBadgeData();
				}
				
				//Sony 
				BadgeSony.setBadge(this,c);
			}
		}
		@Override
		public void onPause() {
			unregisterReceiver(broadcastReceiver);
			super.onPause();
		}
}
