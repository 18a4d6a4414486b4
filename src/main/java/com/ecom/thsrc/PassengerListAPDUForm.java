/*
 * Shows the stored passenger list and lets the user add, pick or delete a passenger. onCreate
 * reads the Customer table through one cursor, builds an add form above one masked row per stored
 * record, and closes the cursor once the rows exist. A valid new entry is inserted and then either
 * returned at once or shown by restarting this screen for a result. Tapping a row hands its name
 * and id back to the caller through setResult. An edit mode arms one row at a time for deletion.
 * The bottom menu bar moves to other screens, and its unread count follows push broadcasts while
 * the screen is resumed.
 */
package com.ecom.thsrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.database.Cursor;
import com.android.database.Customer;
import com.android.database.Notify;
import com.android.ex.ActivityExYt;
import com.android.gcm.BadgeSamsung;
import com.android.gcm.BadgeSony;
import com.android.gcm.GcmInterface;
import com.android.gcm.GcmService;
import com.android.info.ConfInfo;
import com.android.info.ImgsInfo;
import com.android.info.ProfileInfo;
import com.android.ui.CMPdelPassengerId;
import com.android.ui.CMPdownButton;
import com.android.ui.CMPmanIdThree;
import com.android.ui.CMPmanName;
import com.android.ui.CMPmenuBar;
import com.android.ui.ShowMsgDialog;
import com.android.util.FieldRegular;
import com.android.util.IDialogAction;
import com.android.util.Validator;

public class PassengerListAPDUForm extends ActivityExYt implements IDialogAction,GcmInterface {
	private Context context;
	/**
	 * Request code used when reDraw restarts this screen; the restarted instance's result comes
	 * back through onActivityResult.
	 */
	private static final int iPassengerId = 3;
	private Customer tbcustomer;
	private Cursor cusCursor;
	/**
	 * Number of records the cursor returned; it sizes Names, Ids, cmpDisId and bDel, and every
	 * edit-mode loop runs to it.
	 */
	private int cuscount = 0;
	private LinearLayout passengerlistbg;
	private CMPmanName cmpName;
	private CMPmanIdThree cmpId;
	private CMPdownButton btnAdd;
	private CMPdelPassengerId cmpDisId[];
	/**
	 * Names and Ids hold the raw stored name and id for each cursor position, so index i always
	 * matches row view cmpDisId[i]; Names and Ids stay null when there are no records.
	 */
	private String[] Names;
	private String[] Ids;
	/**
	 * bDel[i] is true while row i is armed for deletion; bDelStatus is true while any row is
	 * armed, and the icon handler keeps at most one row armed.
	 */
	private boolean[] bDel;
	protected CMPmenuBar mb;
	private int [] MenuBarImges=new int[10];
  	private String [] MenuBarImgs = ImgsInfo.MenuBarImgs;
	private boolean bEdit =false;
	private boolean bDelStatus=false;
	/**
	 * Screen context from the launching extras; 5 turns off row selection and the profile check in
	 * checkData, and 2 sends new entries straight back and asks for confirmation before menu
	 * navigation.
	 */
	private int iMenuBarAt =5;
  	private int img1=0,img2=0,img3=0,img4=0,img5=0,img6=0,img7=0,img8=0,img9=0,img10=0;
  	/**
  	 * uiIdo is the caller's uiId, passed through unchanged in every result; btnId is the menu
  	 * button touched last, which onDone reads after the exit confirmation.
  	 */
  	private int uiIdo =0;
  	private int btnId = 0;
  	private String profileType ="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
          	     			 | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
          	     			 | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setTitle(getString(R.string.passengerlist),22,-1);
		setBtnStatus(true,true);
		setLeftBtnText(getString(R.string.returns));
		setRightBtnText (getString(R.string.edit));
		setRightBtnOnClickListener(edit);
		if(getString(R.string.language).equals("1"))MenuBarImgs = ImgsInfo.MenuBarEnImgs;
		Bundle bd = this.getIntent().getExtras();
		uiIdo = bd.getInt("uiId");
		iMenuBarAt = bd.getInt("iMenuBarAt");
		profileType = bd.getString("profileType");
		// The cursor opened here must stay open until createIdList has read every row, which is
		// why it is closed only after that call.
		getDbData();
		LinearLayout svbg = new LinearLayout(this);	
		passengerlistbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		passengerlistbg.setOrientation(LinearLayout.VERTICAL);
		passengerlistbg.setPadding(0, 5, 0, 5);
		createAdd();
		createIdList();
		cusCursor.close();
		createMenuBar();
		sv.addView(passengerlistbg);
		svbg.addView(sv,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// The scrolling area takes the display height minus 120 pixels, and the menu bar fills
		// whatever space is left below it.
		linearlayout.addView(svbg, new LayoutParams(LayoutParams.FILL_PARENT, iDisplayHeight-120));
		linearlayout.addView(mb,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
  	private void getDbData()
  	{
  		// Keeps tbcustomer for later inserts and deletes; the cursor is left open for
  		// createIdList.
  		tbcustomer = new Customer(this);
  		cusCursor = tbcustomer.select();
  		cuscount = cusCursor.getCount();
  	}
  	private void createAdd()
	{
		cmpName =new CMPmanName(this);
		// Both input blocks take three fifths of the display width; for a width of 1080 that is
		// 1080 / 5 * 3 = 648, with the division done first in integers.
		cmpName.setLaWidth(iDisplayWidth / 5 * 3);
		cmpName.setTitleText(getString(R.string.addpassengerinfo));
		cmpId =new CMPmanIdThree(this);
		cmpId.setLaWidth(iDisplayWidth / 5 * 3);
		if(getString(R.string.language).equals("1"))
		{
			cmpName.tvTitle.setTextSize(13);
			cmpId.tvTitle.setTextSize(13);
		}
		btnAdd = new CMPdownButton(this);
		btnAdd.setImg(R.drawable.button);
		btnAdd.setText(getString(R.string.addpassenger), 18, Color.WHITE);
		btnAdd.setBtnOnClickListener(add);
		
		passengerlistbg.addView(cmpName,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		passengerlistbg.addView(cmpId,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		passengerlistbg.addView(btnAdd,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	private OnClickListener edit = new OnClickListener()
	{
		// Toggles edit mode. Leaving it hides every row's delete icon and button, resets each icon
		// to minus and clears all armed flags, so no row stays armed. Entering it shows only the
		// icons; each row's delete button appears only once its icon is tapped.
		public void onClick(View v) 
		{
			if(bEdit)
			{
				setRightBtnText (getString(R.string.edit));
				for(int i = 0;i<cuscount;i++)
				{
					cmpDisId[i].setIvDelVisibility(View.GONE);
					cmpDisId[i].setBtnDelVisibility(View.GONE);
					cmpDisId[i].setIvDelResource(R.drawable.minus);
				}
				bEdit =false;
				bDelStatus=false;
				for(int i =0;i<bDel.length;i++) bDel[i]=false;
			}	
			else
			{
				setRightBtnText(getString(R.string.donenospaces));
				for(int i = 0;i<cuscount;i++)
				{
					cmpDisId[i].setIvDelVisibility(View.VISIBLE);
				}
				bEdit =true;
			}
		}
	}; 
	private OnClickListener add = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// checkName and checkId each show their own message on failure, so the insert is
			// reached only when both pass.
			if(checkName() && checkId())
			{
				// checkId has already made sure exactly one of the three id fields is filled, so
				// this chain just picks that one.
				String cusId = "";
				if(!cmpId.getIds().equals(""))cusId=cmpId.getIds();
				else if(!cmpId.getPassport().equals(""))cusId=cmpId.getPassport();
				else if(!cmpId.getMemberNo().equals(""))cusId=cmpId.getMemberNo();
				if(checkData(cusId))
				{
					// Stored as last name, a comma, then first name; row selection and reDraw
					// later remove the comma for the plain cusName value.
					String cusName = new StringBuilder().append(cmpName.getLastName()).append(",").append(cmpName.getFirstName()).toString();
					tbcustomer.CustomerName = cusName;
					tbcustomer.CustomerIdentifyId = cusId;
					tbcustomer.CustomerGuiId = "";
					tbcustomer.CustomerMobileNum = "";
					tbcustomer.CustomerPhoneNum = "";
					tbcustomer.insert();
					// The table helper is closed after every insert; this is safe here because
					// reDraw always either finishes this screen or starts a new instance.
					tbcustomer.close();
					reDraw(cusName,cusId);
				}
				else
				{
					showMsg(getString(R.string.passengerformattitle),getString(R.string.passengerformat2));
				}
			}
		}
	};
	/**
	 * Builds one row per stored record. Rows are built in reverse cursor order, but each row keeps
	 * its cursor position i as its id, so each handler can index Names, Ids, bDel and cmpDisId
	 * directly. With no records, only the add form is shown.
	 */
	private void createIdList()
	{
		if(cuscount > 0)
		{
			TextView selectPass = new TextView(this);
			selectPass.setPadding(20,0,0,0);
			selectPass.setTextColor(Color.BLACK);
			selectPass.setText(getString(R.string.selectpassenger));
			passengerlistbg.addView(selectPass,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			Names = new String[cuscount];
			Ids = new String[cuscount];
			cmpDisId = new CMPdelPassengerId[cuscount];
			bDel = new boolean[cuscount];
			for(int i = cuscount-1;i>=0;i--)
			{
				cusCursor.moveToPosition(i);
				Names[i] = new String();
				Ids[i] = new String();
				cmpDisId[i] = new CMPdelPassengerId(this);
				cmpDisId[i].setMainId(i);
				cmpDisId[i].setIvId(i);
				cmpDisId[i].setBtnDelId(i);
				bDel[i] = false;
				// Column 2 holds the name and column 0 the identity id; the same values are kept
				// unshortened in Names and Ids for results and deletion.
				Names[i] = cusCursor.getString(2);
				Ids[i] = cusCursor.getString(0);
				String disName,disId;
				disName = cusCursor.getString(2);
				disId = cusCursor.getString(0);
				// Names of only letters or digits are cut to 8 characters plus "..", and other
				// names to 4 plus "..", e.g. "ABCDEFGHIJ" becomes "ABCDEFGH..".
				if (FieldRegular.isNumOrAlphabet(disName)) 
				{		
					if (disName.length() > 8) 
						disName = new StringBuilder().append(disName.substring(0, 8)).append("..").toString();
				}
				else
				{	
					if (disName.length() > 4)					
						disName = new StringBuilder().append(disName.substring(0, 4)).append("..").toString();
				}
				// Ids longer than 20 characters get a smaller display size.
				if(disId.length()>20) cmpDisId[i].setIdSize(14);
				// mask the middle part of the id before it is displayed
				String tmpdisId=disId;
				// An 8-character id that passes isValidTWBID is shown in full. Any other
				// 8-character id keeps 3 characters at each end with 2 stars between, e.g.
				// "ABCDEFGH" becomes "ABC**FGH".
				if (disId.length() == 8) 
				{
					if (!Validator.isValidTWBID(disId)) 
					{
						disId = disId.substring(0,3);
						for(int j=3;j<tmpdisId.length()-3;j++)
							 disId = new StringBuilder().append(disId).append("*").toString();	
						disId = new StringBuilder().append(disId).append(tmpdisId.substring(tmpdisId.length()-3)).toString();
					}
				}
				else
				{
					// Ids of 4 or fewer characters are shown as they are. "ABCDE" becomes "**CDE"
					// and "ABCDEF" becomes "***DEF".
					if(disId.length()<=6)
					{
						if(disId.length()==5)
							disId = "**"+disId.substring(2);
						else if(disId.length()==6)
							disId = "***"+disId.substring(3);
					}
					else
					{
						// A 10-character id keeps its first 3 and last 3 characters, e.g.
						// "ABCDEFGHIJ" becomes "ABC****HIJ".
						if(disId.length()==10)
						{
							disId = new StringBuilder().append(disId.substring(0,3)).append("****").append(disId.substring(7)).toString();
						}
						else if((disId.length()>6 && disId.length()<10) || (disId.length()>10)) 
						{
							disId = disId.substring(0,3);
							for(int j=3;j<tmpdisId.length()-3;j++)
								 disId = new StringBuilder().append(disId).append("*").toString();	
							disId = new StringBuilder().append(disId).append(tmpdisId.substring(tmpdisId.length()-3)).toString();
						}
					}
				}
                
				cmpDisId[i].setNameId(disName,disId);
				cmpDisId[i].setOnTouchListener(new OnTouchListener ()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						// DOWN, CANCEL and UP all reset the row background. Only UP selects the
						// row, and only outside edit mode when iMenuBarAt is not 5. Returning true
						// consumes every event.
						switch (event.getAction())
						{	
							case MotionEvent.ACTION_DOWN:
								((CMPdelPassengerId) v).setMainlayoutBackgroundResource(R.drawable.passenger_nonselect_bg);
								 break;
							case MotionEvent.ACTION_CANCEL:
								((CMPdelPassengerId) v).setMainlayoutBackgroundResource(R.drawable.passenger_nonselect_bg); 
					        	break;
							case MotionEvent.ACTION_UP:
					        	((CMPdelPassengerId) v).setMainlayoutBackgroundResource(R.drawable.passenger_nonselect_bg);
					        	int uiId = ((CMPdelPassengerId) v).getMainId();
					        	if(iMenuBarAt!=5&&!bEdit)
					        	{
					        		// checkData rejects some ids for the child, senior and
					        		// disabled profiles. A rejected row shows a message, and the
					        		// screen stays open.
					        		if(checkData(((CMPdelPassengerId) v).getCusId()))
					        		{	
					        			// Name keeps the stored comma, for example "Lee,Ann", and
					        			// cusName drops it, giving "LeeAnn"; the caller receives
					        			// both along with the raw id.
					        			String Name = Names[uiId];
						        		String cusName = Names[uiId].replace(",","");
						        		String cusId = Ids[uiId];
						        		Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putInt("uiId", uiIdo);
										bundle.putString("Name", Name);
										bundle.putString("cusName", cusName);
										bundle.putString("cusId", cusId);
										intent.putExtras(bundle); 
								        setResult(RESULT_OK, intent);
										finish();
					        		}
					        		else
									{
					        			showMsg(getString(R.string.passengerformattitle),getString(R.string.passengerformat2));
									}	
					        	} 
					            break;
							default:
					        	break;
						}
						return true;
					}
				});
				cmpDisId[i].setIvOnTouchListener(new OnTouchListener ()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						switch (event.getAction())
						{	
							// The image view's id is used as the row index. Tapping an armed row's
							// icon disarms it. If another row is armed, the tap disarms every row
							// and arms nothing. Otherwise it arms this row and shows its delete
							// button.
							case MotionEvent.ACTION_UP:
								int uiId = ((ImageView) v).getId();
				        	
								if(bDel[uiId])
								{
									((ImageView) v).setImageResource(R.drawable.minus);
									cmpDisId[uiId].setBtnDelVisibility(View.GONE);
									bDel[uiId] = false;
									bDelStatus = false;
								}
								else
								{
									if(bDelStatus)
									{
										for(int i = 0;i<cuscount;i++)
										{
											bDel[i]=false;
											cmpDisId[i].setBtnDelVisibility(View.GONE);
											cmpDisId[i].setIvDelResource(R.drawable.minus);
										}
										bDelStatus = false;
									}
									else
									{
										((ImageView) v).setImageResource(R.drawable.minusl);
										cmpDisId[uiId].setBtnDelVisibility(View.VISIBLE);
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
				cmpDisId[i].setBtnOnTouchListener(new OnTouchListener ()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						switch (event.getAction())
						{	
							case MotionEvent.ACTION_UP:
								int uiId = ((Button) v).getId();
								// Deletion goes ahead only for an armed row. The view is removed
								// only when delRec reports success, and the arrays keep their
								// length.
								if(bDel[uiId]) 
								{
									if(delRec(uiId))
									{
										bDelStatus=false;
										passengerlistbg.removeView(cmpDisId[uiId]);
									}
								}
								break;
							default:
								break;
						}
						return true;	
					}	
				});
				passengerlistbg.addView(cmpDisId[i],new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		else setBtnStatus(true,false);
	}
	/**
	 * Returns false only when iMenuBarAt is not 5, the profile is child, senior or disabled, and
	 * the id is non-empty and passes isValidTWBID. Every other case returns true, including an
	 * empty id.
	 */
	protected boolean checkData(String id)
	{
		if(iMenuBarAt!=5&&(profileType.equals(ProfileInfo.CHILD)||profileType.equals(ProfileInfo.SENIOR)||profileType.equals(ProfileInfo.DISABLED)))
		{
			if(!id.equals("")&&Validator.isValidTWBID(id))return false;		
		}
		return true;
	}
	private void createMenuBar()
	{
		mb = new CMPmenuBar(this);
	  	// Converts each drawable name into a resource id; MenuBarImges has room for 10, so the
	  	// name list must not be longer than that.
	  	for(int i = 0; i<MenuBarImgs.length; i++)  	  		
		    MenuBarImges[i] = getResources().getIdentifier(MenuBarImgs[i], "drawable", getPackageName());  	  	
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
	 	mb.setImg(img1,img2,img3,img4,img5,img6,img7,img8,img9,img10);
	 	mb.setIvNum(ConfInfo.rednum,-1);
	 	mb.setMenuBtnSize(iDisplayWidth/5);
	 	// Highlights the button matching the screen context passed in by the caller.
	 	mb.setImgDown(iMenuBarAt);
	 	mb.btn1.setOnTouchListener(maintouch);
		mb.btn2.setOnTouchListener(maintouch);
		mb.btn3.setOnTouchListener(maintouch);
		mb.btn4.setOnTouchListener(maintouch);
		mb.btn5.setOnTouchListener(maintouch);
	}
	private OnTouchListener maintouch = new OnTouchListener ()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// btnId is saved on every touch so that onDone can still see which button was pressed
			// after the confirmation dialog.
			btnId = v.getId();
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_DOWN:
				mb.setImgDown(btnId);
				break;
			case MotionEvent.ACTION_UP:
				// In context 2, leaving the screen goes through exit confirmation dialog 49, and
				// navigation is done later in onDone. In any other context, the target screen
				// starts at once.
				if(iMenuBarAt == 2)
				{
					 showExitComfirm(49);
				}
				else
				{
					Intent intent = new Intent();
					// Buttons 1 to 4 open fixed screens, and the lists opened by 3 and 4 get a 0
					// flag in their extras; any other id opens OtherForm.
					if(btnId == 1)    intent.setClass(PassengerListAPDUForm.this, WelcomeForm.class);
					else if(btnId == 2)   intent.setClass(PassengerListAPDUForm.this, TrainInquiryForm.class); 
					else if(btnId == 3)
					{
						intent.setClass(PassengerListAPDUForm.this, UnPaidGetListForm.class);
						Bundle bd = new Bundle();						            
			            bd.putInt("iUnPaidGet",0);  
			            intent.putExtras(bd);     
					}
					else if(btnId == 4)
					{
						intent.setClass(PassengerListAPDUForm.this, PNRUpDateRefundListForm.class);
						Bundle bd = new Bundle();						            
			            bd.putInt("iUpDateRefund",0);  
			            intent.putExtras(bd);     
					}
					else  intent.setClass(PassengerListAPDUForm.this, OtherForm.class);    		    	      	        	
		        	startActivity(intent);    	
				}
				break;
			}
			return true;
		}	
	};
	/**
	 * Checks in order and stops at the first failure: both parts empty, then one part empty, then
	 * isValidName for the last name and then the first name. Each failure focuses the field in
	 * question and shows exactly one message.
	 */
	protected Boolean checkName()
	{
		boolean iCheck = true;
		if(cmpName.getLastName().equals("")&&cmpName.getFirstName().equals(""))
		{
			iCheck=false;
			cmpName.setLastNameFocus();
			showMsg(getString(R.string.nameerrtitle),getString(R.string.mustthree));
		}
		else 
		{
			if(cmpName.getLastName().equals(""))
			{
				iCheck=false;
				cmpName.setLastNameFocus();
				showMsg(getString(R.string.nameerrtitle),getString(R.string.musttwo));
			}
			else if(cmpName.getFirstName().equals(""))
			{
				iCheck=false;
				cmpName.setFirstNameFocus();
				showMsg(getString(R.string.nameerrtitle),getString(R.string.musttwo));
			}
			else
			{	
				if(!Validator.isValidName(cmpName.getLastName()))
				{
					iCheck=false;
					cmpName.setLastNameFocus();
					showMsg(getString(R.string.nameformattitle),getString(R.string.nameformat));
				}
				else if(!Validator.isValidName(cmpName.getFirstName()))
				{
					iCheck=false;
					cmpName.setFirstNameFocus();
					showMsg(getString(R.string.nameformattitle),getString(R.string.nameformat));
				}
			}
		}	
		return iCheck;
	}
	protected Boolean checkId()
	{
		boolean iCheck = true;
		// Exactly one of national id, passport and member number must be filled: all empty, all
		// three filled, or any two filled each fail with the same message.
		if(cmpId.getIds().equals("")&&cmpId.getPassport().equals("")&&cmpId.getMemberNo().equals(""))
		{
			iCheck=false;
			cmpId.setIdFocus();
			showMsg(getString(R.string.nameerrtitle),getString(R.string.verifyidthree));
		}
		else
		{
			if(!cmpId.getIds().equals("")&&!cmpId.getPassport().equals("")&&!cmpId.getMemberNo().equals(""))
			{
				iCheck=false;
				cmpId.setIdFocus();
				showMsg("",getString(R.string.verifyidthree));
			}
			else if(!cmpId.getIds().equals("")&&!cmpId.getPassport().equals("")&&cmpId.getMemberNo().equals(""))
			{
				iCheck=false;
				cmpId.setIdFocus();
				showMsg("",getString(R.string.verifyidthree));
			}
			else if(!cmpId.getIds().equals("")&& cmpId.getPassport().equals("")&&!cmpId.getMemberNo().equals(""))
			{
				iCheck=false;
				cmpId.setIdFocus();
				showMsg("",getString(R.string.verifyidthree));
			}
			else if(cmpId.getIds().equals("")&&!cmpId.getPassport().equals("")&&!cmpId.getMemberNo().equals(""))
			{
				iCheck=false;
				cmpId.setIdFocus();
				showMsg("",getString(R.string.verifyidthree));
			}
			else
			{
				// The filled field is checked next: a national id must pass isValidTWPID and must
				// not already be stored, and a passport must pass isValidQueryString and
				// isPassportId and must not already be stored.
				if(!cmpId.getIds().equals("")&&!Validator.isValidTWPID(cmpId.getIds()))
				{
					iCheck=false;
					cmpId.setIdFocus();
					showMsg(getString(R.string.idformattitle),getString(R.string.idformat));
				}
				else if(!cmpId.getIds().equals("")&&!checkID(cmpId.getIds()))
				{
					iCheck=false;
					cmpId.setIdFocus();
					showMsg(getString(R.string.passengerformattitle),getString(R.string.passengerformat3));
				}
				else
				{
					if(!cmpId.getPassport().equals("")&&!Validator.isValidQueryString(cmpId.getPassport()))
					{
						iCheck=false;
						cmpId.setPassportFocus();
						showMsg(getString(R.string.passportformattitle),getString(R.string.passportformat));
					}
					else if(!cmpId.getPassport().equals("")&&!Validator.isPassportId(cmpId.getPassport()))
					{
						iCheck=false;
						cmpId.setPassportFocus();
						showMsg(getString(R.string.passportformattitle),getString(R.string.passportformat));
					}
					else if(!cmpId.getPassport().equals("")&&!checkID(cmpId.getPassport()))
					{
						iCheck=false;
						cmpId.setPassportFocus();
						showMsg(getString(R.string.passengerformattitle),getString(R.string.passengerformat3));
					}
					else
					{
						// Member numbers are only checked with isValidTWBID and are not compared
						// against stored ids.
						if(!cmpId.getMemberNo().equals("")&&!Validator.isValidTWBID(cmpId.getMemberNo()))
						{
							iCheck=false; 
							cmpId.setMemberNoFocus();
							showMsg(getString(R.string.memberformattitle),getString(R.string.memberformat));
						}
						else
						{
							// When a national id is used, each non-empty name part must not be
							// plain letters or digits and must pass isValidTWName.
							if(!cmpId.getIds().equals(""))
							{
								if(!FieldRegular.isEmpty(cmpName.getLastName())&&FieldRegular.isNumOrAlphabet(cmpName.getLastName()))
								{
									iCheck=false;
									cmpName.setLastNameFocus();
									showMsg(getString(R.string.plschinesenametitle),getString(R.string.plschinesename));
								}
								else if(!FieldRegular.isEmpty(cmpName.getLastName())&&!Validator.isValidTWName(cmpName.getLastName()))
								{
									iCheck=false;
									cmpName.setLastNameFocus();
									showMsg(getString(R.string.plschinesenametitle),getString(R.string.plschinesename));
								}
								else if(!FieldRegular.isEmpty(cmpName.getFirstName())&&FieldRegular.isNumOrAlphabet(cmpName.getFirstName()))
								{
									iCheck=false;
									cmpName.setFirstNameFocus();
									showMsg(getString(R.string.plschinesenametitle),getString(R.string.plschinesename));
								}
								else if(!FieldRegular.isEmpty(cmpName.getFirstName())&&!Validator.isValidTWName(cmpName.getFirstName()))
								{
									iCheck=false;
									cmpName.setFirstNameFocus();
									showMsg(getString(R.string.plschinesenametitle),getString(R.string.plschinesename));
								}	
							}
						}
					}
				}
			}	
		}	
		return iCheck;
	}
	/**
	 * Returns false when the id matches any stored id exactly. When Ids is null because there are
	 * no records, every id counts as new.
	 */
	private boolean checkID(String id)
	{
		if(Ids!=null)
		{
			for(int i =0;i<Ids.length;i++)
			{
				if(Ids[i].equals(id))
				{
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * In context 2, the new passenger is returned to the caller at once. Otherwise a fresh copy of
	 * this screen is started with the same context, uiId and profile so it lists the new record,
	 * and this instance waits for that copy's result.
	 */
	private void reDraw(String cusName,String cusId)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(iMenuBarAt == 2)
		{
			bundle.putInt("uiId", uiIdo);
			bundle.putString("Name", cusName);
			bundle.putString("cusName", cusName.replace(",",""));
			bundle.putString("cusId", cusId);
			intent.putExtras(bundle); 
	        setResult(RESULT_OK, intent);
			finish();
		}	
		else
		{
			intent.setClass(this,PassengerListAPDUForm.class);
			bundle.putInt("iMenuBarAt",iMenuBarAt);
			bundle.putInt("uiId",uiIdo);
			bundle.putString("profileType",profileType);
			intent.putExtras(bundle);
			startActivityForResult(intent, iPassengerId);	
		}
	}
	/**
	 * Deletes using the row's full stored name and id. Any exception is swallowed and reported as
	 * false, so the row stays on screen.
	 */
	protected boolean delRec(int _id)
    {
		boolean result = false;
		try 
	    {  
	    	tbcustomer.delete(Names[_id],Ids[_id]);
	    	tbcustomer.close();
	    	result = true;
	    } 
	    catch (Exception e) 
	    {  
	    	
	    }  
	    return result;
	}
	private void showExitComfirm(int dialogid)
    {
		// Dialog id 49 ties this confirmation to the onDone and onCancel handling of the same id.
		new ShowMsgDialog(this,this,dialogid,null,null,iDisplayWidth,0,getString(R.string.exitconfirmtitle),getString(R.string.exitconfirm),getString(R.string.cancel),getString(R.string.ok));
	}
	private void showMsg(String title,String msg)
	{
		// Plain message with one OK button and dialog id 0, which onDone and onCancel do not act
		// on.
		new ShowMsgDialog(this,this,0,null,null,iDisplayWidth,0,title,msg,getString(R.string.ok),"");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is the value of RESULT_OK. A selection made in the restarted copy is passed on to
		// this screen's caller unchanged. This screen finishes whatever the result, so cancelling
		// the copy also closes it.
		if(resultCode == -1)
		{
			int id = data.getExtras().getInt("uiId");
			String HiName = data.getExtras().getString("Name");
			String Name = data.getExtras().getString("cusName");
			String Id = data.getExtras().getString("cusId");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("uiId", id);
			bundle.putString("Name", HiName);
			bundle.putString("cusName", Name);
			bundle.putString("cusId", Id);
			intent.putExtras(bundle); 
	        setResult(RESULT_OK, intent);
		}
		finish();			
	}
	@Override
	public void onCancel(int id) 
	{
		// If the exit confirmation is cancelled in context 2, the highlight goes back to button 2,
		// undoing the highlight moved on ACTION_DOWN.
		if(iMenuBarAt == 2)
		{
			if(id==49)mb.setImgDown(2);
		}
	}

	@Override
	public void onDone(int id, Object param1, Object param2) 
	{
		// Same mapping as maintouch, run only after the exit confirmation is accepted, using the
		// btnId stored at touch time.
		if(id==49)
		{
			Intent intent=new Intent();
			if(btnId == 1)	intent.setClass(PassengerListAPDUForm.this, WelcomeForm.class);
			else if(btnId == 2)   intent.setClass(PassengerListAPDUForm.this, TrainInquiryForm.class); 
			else if(btnId == 3)
			{
				intent.setClass(PassengerListAPDUForm.this, UnPaidGetListForm.class);
				Bundle bd = new Bundle();						            
			    bd.putInt("iUnPaidGet",0);  
			    intent.putExtras(bd);     
			}
			else if(btnId == 4)
			{
				intent.setClass(PassengerListAPDUForm.this, PNRUpDateRefundListForm.class);
				Bundle bd = new Bundle();						            
			    bd.putInt("iUpDateRefund",0);  
			    intent.putExtras(bd);     
			}
			else  intent.setClass(PassengerListAPDUForm.this, OtherForm.class);  
			startActivity(intent);
		}
	}
	
	@Override
	public void onRun(String etcode) 
	{
	}
	
    /**
     * Reads the unseen notice count from the Notify table and shows it on the menu bar, closing
     * the table first.
     */
    private void setMsgNum()
	{
  	  	Notify notify = new Notify(this);
		int count = notify.getCountThatNOSeen();
		notify.close();
		mb.setMsgNum(count);
	}
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        // Each matching broadcast refreshes the unread count; the receiver exists only between
        // onResume and onPause.
        @Override      
        public void onReceive(Context context, Intent intent) 
        {
            setMsgNum();
        }
    };
	@Override
    public void onResume()
	{
        super.onResume();
        setMsgNum();
        // Registered on every resume and unregistered in onPause, so the two calls stay paired.
        registerReceiver(broadcastReceiver, new IntentFilter("com.android.gcm"));
        SharedPreferences mPrefs = this.getSharedPreferences(this.getString(R.string.config_sp_id),0);
		String GI = mPrefs.getString("AUTHORIZE_CODE","");
		// An empty stored authorize code starts a push registration request with this screen as
		// the callback.
		if(GI.equals(""))
		{
			GcmService gcm = new GcmService(context, getString(R.string.config_sp_id),this);
			gcm.getGCMRegId();
		}
		// When the push service has flagged the app to close, this sets the shared close flag,
		// returns to the load screen with clear-top, and finishes this screen.
		if(GcmService.isCloseApp)
		{
			ConfInfo.bCloseApp = true;
			Intent intent = new Intent();
			intent.setClass(this, ThsrLoadForm.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
        
	}

	@Override
	public void onNotify(int count) 
	{
		// Only a positive count shows notice dialog 75. The unseen count is then re-read from the
		// table rather than taken from count, and pushed to the menu bar and to both launcher
		// badge helpers; the first helper's badge is set when the count is above zero and removed
		// otherwise.
		if(count>0)
		{	
			new ShowMsgDialog(context, this, 75,null,null,iDisplayWidth,0,"",getString(R.string.gcmnotify),getString(R.string.ok),"");
			Notify notify = new Notify(this);
			int c = notify.getCountThatNOSeen();
			notify.close();  
			mb.setMsgNum(c);
			BadgeSamsung badgeData = new BadgeSamsung(this,"com.ecom.thsrc");  
	        if(badgeData.isSupport())
	        {  
	            if(c > 0) badgeData.setBadgeData(c);
	            else badgeData.deleteBadgeData();
	        }
	        BadgeSony.setBadge(this, c);
		}
	}
	@Override
	public void onPause()
	{
		// Unregisters the receiver registered in onResume so it is not left registered while the
		// screen is paused.
		unregisterReceiver(broadcastReceiver);
        super.onPause();
	}
}
