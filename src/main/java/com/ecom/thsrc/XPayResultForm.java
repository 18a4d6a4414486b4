/*
 * Shows a payment-success screen built entirely in code from values passed in the launching
 * Intent's extras. onCreate reads the extras, builds a scrolling column inside the inherited
 * layout, and calls the builders; each row builder adds a label and value pair to one shared
 * CMPtransDetail table. setData then fills the value views, so it must run after every row
 * builder. The card account comes from the XCardInfo instance and is trimmed to its last fifteen
 * characters. The single done button returns a result Intent to the caller and closes the screen.
 */
package com.ecom.thsrc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.ex.ActivityExYtYlogo;
import com.android.info.XCardInfo;
import com.android.ui.CMPdownButton;
import com.android.ui.CMPtransDetail;
import com.android.util.FieldRegular;

public class XPayResultForm extends ActivityExYtYlogo{
	private String orderID="";
	private String IMEI = "";
	/**
	 * Card-information holder fetched in createTicketDetail; it is the only source of XAccount,
	 * which falls back to a fixed default when this is null.
	 */
	public XCardInfo xData=null;
	private String xpaytype;
	/**
	 * Copied from the xtype extra; Bundle.getInt yields 0 when the key is absent, so a missing
	 * extra takes the same branch as an explicit 0 in createPayType.
	 */
	private int xtype=0;

	/**
	 * Shared table that every row builder appends to; createPayType constructs it, so it must be
	 * the first builder called.
	 */
	private CMPtransDetail detaillayout;
	/**
	 * The value views are created by the row builders and filled only later by setData; using them
	 * before the builders run would hit null.
	 */
	private TextView tvPnrvalue;
	private TextView tvTransSeqvalue;
	private TextView tvBankTransSeqvalue;
	private TextView tvCardIDvalue;
	private TextView tvPayDatevalue;
	private TextView tvPayTimevalue;
	private TextView tvVendorNamevalue;
	private TextView tvProNamevalue;
	private TextView tvPricesvalue;
	private String transSeq="";
	private String bankTransSeq="";
	/**
	 * Expected as one string with the date in its first eight characters and the time in the rest,
	 * split that way in setData.
	 */
	private String payDateTime="";
	private String price="";
	private String XAccount = "";
	/**
	 * Vertical column holding, in order, the subtitle strip, the success title, the detail table
	 * and the done button; it sits inside the scroll view.
	 */
	private LinearLayout tdbg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(this.getString(R.string.payresult),22,Color.WHITE);
		this.setBtnStatus(false,false);
		// Every value the screen shows comes from these extras; getExtras returns null when the
		// Intent carries none, so the launcher must supply them before the reads below.
		Bundle bd = this.getIntent().getExtras();
		xpaytype = bd.getString("xpaytype");
		orderID = bd.getString("orderid");
		price = bd.getString("price");
		xtype = bd.getInt("xtype");
		transSeq = bd.getString("transSeq");
		bankTransSeq = bd.getString("bankTransSeq");
		payDateTime = bd.getString("payDateTime");

		
		// The device identifier comes from getDeviceId first and falls back to the ANDROID_ID
		// secure setting when that yields null or an empty string.
		TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		if( IMEI == null || IMEI.equals("") ) {
			IMEI = Settings.Secure.getString(
					getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv=new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		svbg.setBackgroundResource(R.drawable.btnbg);
		// tdbg must exist before the three builder calls below, since each of them adds its views
		// to it.
		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 0, 0, 0);
		tdbg.setOrientation(LinearLayout.VERTICAL);

		// The call order fixes the on-screen order: subtitle strip first, then title and details,
		// then the done button at the bottom.
		createSubTitle();
		createTicketDetail();
		createDownBtn();
		
		// tdbg goes inside the ScrollView, which goes inside svbg, which is added to the
		// linearlayout container from the base activity, so a long detail list scrolls.
		sv.addView(tdbg,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		svbg.addView(sv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		linearlayout.addView(svbg,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
	}
	private void createSubTitle(){
		TextView subTitle = new TextView(this);
		subTitle.setBackgroundResource(R.drawable.backbroundtop);
		tdbg.addView(subTitle);
	}
	private void createTicketDetail(){
		TextView tvTitle = new TextView(this);
		tvTitle.setPadding(0,0,0,0);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setText(this.getString(R.string.paysucc));
		tvTitle.setTextSize(22);
		tvTitle.setTextColor(Color.RED);
		tvTitle.getPaint().setFakeBoldText(true);
		// When XCardInfo.getInstance returns null, a fixed default replaces the account, so the
		// length check in setData never runs on null.
		xData = XCardInfo.getInstance(this);
		if(xData != null){
			XAccount = xData.getXAccount();
		}else{
			XAccount ="0000000000000000";
		}
		// createPayType comes first because it constructs detaillayout; the other builders then
		// append rows in display order, and setData runs only after all value views exist.
		createPayType();
		createPnr();
		createTransSeq();
		createBankTransSeq();
		createCardID();
		createPayDate();
		createPayTime();
		createVendorName();
		createProName();
		createPrice();
		setData();
		// The title is added to tdbg before the table, even though the table was filled first, so
		// it shows directly above the detail rows.
		tdbg.addView(tvTitle);
		tdbg.addView(detaillayout);
	}
	private void setData(){
		tvPnrvalue.setText(orderID);
		tvTransSeqvalue.setText(transSeq);
		tvBankTransSeqvalue.setText(bankTransSeq);
		// Only the last fifteen characters are shown: a 19-character account gives substring(4),
		// dropping its first four; an account of 15 or fewer characters, say 10, is shown whole.
		if(XAccount.length()>=15){
			tvCardIDvalue.setText(XAccount.substring(XAccount.length()-15));	
		}else{
			tvCardIDvalue.setText(XAccount);
		}
		// payDateTime must be at least eight characters long: for a 14-character value, the first
		// 8 go to formatDate with mode 2 for the date and the remaining 6 go to mode 4 for the
		// time; any dash in the formatted date becomes a slash.
		tvPayDatevalue.setText(FieldRegular.formatDate(payDateTime.substring(0, 8), 2).replace("-", "/"));
		tvPayTimevalue.setText(FieldRegular.formatDate(payDateTime.substring(8), 4));
		// The vendor and product rows use fixed string resources, not Intent extras.
		tvVendorNamevalue.setText(this.getString(R.string.thsr));
		tvProNamevalue.setText(this.getString(R.string.thsrtic));
		tvPricesvalue.setText(FieldRegular.formatDecimal(price));
	}
	private void createPayType(){
		// Creates the shared detail table; rows that the other builders append later land below
		// this header row.
		detaillayout = new CMPtransDetail(this);
		TableRow trPayType = new TableRow(this);
        TextView tvPayType = new TextView(this);       
        // The header row uses the title background, the middle rows share the list background, and
        // the price row uses the down background with extra bottom padding to close the table.
        trPayType.setBackgroundResource(R.drawable.ticketinfo_title_bg);
        trPayType.setGravity(Gravity.CENTER_VERTICAL);
        trPayType.setPadding(20, 0, 20, 0);
        String paytype="";
        if(xtype==0) {
        	paytype = this.getString(R.string.cashtrans);
        }else{
        	paytype = this.getString(R.string.credit);
        }
        // The row shows the xpaytype extra as passed in, whatever value xtype holds.
        tvPayType.setText(xpaytype);
        tvPayType.setTextColor(Color.DKGRAY);
        tvPayType.getPaint().setFakeBoldText(true);
        trPayType.addView(tvPayType,new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        detaillayout.setInmainlayout(trPayType);
	}
	/**
	 * Builds the booking-reference row; its value view is larger, bold and orange (0xFFFF6600, an
	 * opaque ARGB colour), so it stands out from the black values of the later rows.
	 */
	private void createPnr(){
		TableRow trPnr = new TableRow(this);
        TextView tvPnr = new TextView(this);       
        trPnr.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trPnr.setGravity(Gravity.CENTER_VERTICAL);
        trPnr.setPadding(20, 0, 20, 0);
        tvPnr.setText(this.getString(R.string.pnr));
        tvPnr.setTextColor(Color.DKGRAY);   
        tvPnrvalue = new TextView(this);
        tvPnrvalue.setGravity(Gravity.RIGHT);
        tvPnrvalue.setTextSize(22);
        tvPnrvalue.setTextColor(0xFFFF6600);   
        tvPnrvalue.getPaint().setFakeBoldText(true);
        trPnr.addView(tvPnr,new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        // Each row pairs a WRAP_CONTENT label with a FILL_PARENT value view, and right gravity
        // pushes the value text to the row's far edge.
        trPnr.addView(tvPnrvalue,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        detaillayout.setInmainlayout(trPnr);
	}
	/**
	 * Transaction sequence row, with the same label and value layout as the other list rows;
	 * setData fills it from transSeq.
	 */
	private void createTransSeq(){
		TableRow trTransSeq = new TableRow(this);
        TextView tvTransSeq = new TextView(this);       
        trTransSeq.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trTransSeq.setGravity(Gravity.CENTER_VERTICAL);
        trTransSeq.setPadding(20, 0, 20, 0);
        tvTransSeq.setText(this.getString(R.string.transseq));
        tvTransSeq.setTextColor(Color.DKGRAY);   
        tvTransSeqvalue = new TextView(this);
        tvTransSeqvalue.setGravity(Gravity.RIGHT);
        tvTransSeqvalue.setTextColor(Color.BLACK);   
        trTransSeq.addView(tvTransSeq,new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        trTransSeq.addView(tvTransSeqvalue,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        detaillayout.setInmainlayout(trTransSeq);
	}
	/**
	 * Bank transaction sequence row, filled from bankTransSeq by setData.
	 */
	private void createBankTransSeq(){
		TableRow trBankTransSeq = new TableRow(this);
        TextView tvBankTransSeq = new TextView(this);       
        trBankTransSeq.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trBankTransSeq.setGravity(Gravity.CENTER_VERTICAL);
        trBankTransSeq.setPadding(20, 0, 20, 0);
        tvBankTransSeq.setText(this.getString(R.string.banktransseq));
        tvBankTransSeq.setTextColor(Color.DKGRAY);   
        tvBankTransSeqvalue = new TextView(this);
        tvBankTransSeqvalue.setGravity(Gravity.RIGHT);
        tvBankTransSeqvalue.setTextColor(Color.BLACK);   
        trBankTransSeq.addView(tvBankTransSeq,new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        trBankTransSeq.addView(tvBankTransSeqvalue,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        detaillayout.setInmainlayout(trBankTransSeq);
	}	
	/**
	 * Card account row; setData fills it with the trimmed XAccount.
	 */
	private void createCardID(){
		TableRow trCardID = new TableRow(this);
        TextView tvCardID = new TextView(this);       
        trCardID.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trCardID.setGravity(Gravity.CENTER_VERTICAL);
        trCardID.setPadding(20, 0, 20, 0);
        tvCardID.setText(this.getString(R.string.cardaccount));
        tvCardID.setTextColor(Color.DKGRAY);   
        tvCardIDvalue = new TextView(this);
        tvCardIDvalue.setGravity(Gravity.RIGHT);
        tvCardIDvalue.setTextColor(Color.BLACK);   
        trCardID.addView(tvCardID,new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        trCardID.addView(tvCardIDvalue,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        detaillayout.setInmainlayout(trCardID);
	}
	/**
	 * Payment date row, filled from the first eight characters of payDateTime.
	 */
	private void createPayDate(){
		TableRow trPayDate = new TableRow(this);
        TextView tvPayDate = new TextView(this);       
        trPayDate.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trPayDate.setGravity(Gravity.CENTER_VERTICAL);
        trPayDate.setPadding(20, 0, 20, 0);
        tvPayDate.setText(this.getString(R.string.paymentdate));
        tvPayDate.setTextColor(Color.DKGRAY);   
        tvPayDatevalue = new TextView(this);
        tvPayDatevalue.setGravity(Gravity.RIGHT);
        tvPayDatevalue.setTextColor(Color.BLACK);   
        trPayDate.addView(tvPayDate,new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        trPayDate.addView(tvPayDatevalue,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        detaillayout.setInmainlayout(trPayDate);
	}
	/**
	 * Payment time row, filled from the part of payDateTime after its eighth character.
	 */
	private void createPayTime(){
		TableRow trPayTime = new TableRow(this);
        TextView tvPayTime = new TextView(this);       
        trPayTime.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trPayTime.setGravity(Gravity.CENTER_VERTICAL);
        trPayTime.setPadding(20, 0, 20, 0);
        tvPayTime.setText(this.getString(R.string.paymenttime));
        tvPayTime.setTextColor(Color.DKGRAY);   
        tvPayTimevalue = new TextView(this);
        tvPayTimevalue.setGravity(Gravity.RIGHT);
        tvPayTimevalue.setTextColor(Color.BLACK);   
        trPayTime.addView(tvPayTime,new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        trPayTime.addView(tvPayTimevalue,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        detaillayout.setInmainlayout(trPayTime);
	}
	private void createVendorName(){
		TableRow trVendorName = new TableRow(this);
        TextView tvVendorName = new TextView(this);       
        trVendorName.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trVendorName.setGravity(Gravity.CENTER_VERTICAL);
        trVendorName.setPadding(20, 0, 20, 0);
        tvVendorName.setText(this.getString(R.string.vendorname));
        tvVendorName.setTextColor(Color.DKGRAY);   
        tvVendorNamevalue = new TextView(this);
        tvVendorNamevalue.setGravity(Gravity.RIGHT);
        tvVendorNamevalue.setTextColor(Color.BLACK);   
        trVendorName.addView(tvVendorName,new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        trVendorName.addView(tvVendorNamevalue,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        detaillayout.setInmainlayout(trVendorName);
	}
	private void createProName(){
		TableRow trProName = new TableRow(this);
        TextView tvProName = new TextView(this);       
        trProName.setBackgroundResource(R.drawable.ticketinfo_list_bg);
        trProName.setGravity(Gravity.CENTER_VERTICAL);
        trProName.setPadding(20, 0, 20, 0);
        tvProName.setText(this.getString(R.string.productname));
        tvProName.setTextColor(Color.DKGRAY);   
        tvProNamevalue = new TextView(this);
        tvProNamevalue.setGravity(Gravity.RIGHT);
        tvProNamevalue.setTextColor(Color.BLACK);   
        trProName.addView(tvProName,new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        trProName.addView(tvProNamevalue,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        detaillayout.setInmainlayout(trProName);
	}	
	/**
	 * Closing amount row; setData passes the raw price extra through FieldRegular.formatDecimal
	 * before showing it.
	 */
	private void createPrice(){
		TableRow trPrices = new TableRow(this);
        TextView tvPrices = new TextView(this);       
        trPrices.setBackgroundResource(R.drawable.ticketinfo_down_bg);
        trPrices.setGravity(Gravity.CENTER_VERTICAL);
        trPrices.setPadding(20, 0, 20, 10);
        tvPrices.setText(this.getString(R.string.amount));
        tvPrices.setTextColor(Color.DKGRAY);   
        tvPricesvalue = new TextView(this);
        tvPricesvalue.setGravity(Gravity.RIGHT);
        tvPricesvalue.setTextColor(Color.BLACK);   
        trPrices.addView(tvPrices,new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        trPrices.addView(tvPricesvalue,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        detaillayout.setInmainlayout(trPrices);
	}	

	/**
	 * Builds the done button in its own single-row table, appended as the last child of tdbg, and
	 * wires it to the done listener.
	 */
	private void createDownBtn(){
		TableLayout tbl = new TableLayout(this);
		TableRow trBtn1 = new TableRow(this);
		CMPdownButton btnok = new CMPdownButton(this);

		tbl.setBackgroundResource(R.drawable.btnbg);
		trBtn1.setPadding(0, 10, 0, 10);
		trBtn1.setGravity(Gravity.CENTER);
		
		btnok.setText(this.getString(R.string.done),18,Color.WHITE);
		btnok.setImg(R.drawable.button);
		btnok.setBtnOnClickListener(done);
		trBtn1.addView(btnok);
		tbl.addView(trBtn1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		tdbg.addView(tbl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	
	}
	
    /**
     * Returns a Bundle with paystatus set to PayResult under result code -1, which equals
     * Activity.RESULT_OK, so a caller that started this screen for a result receives it.
     */
    private View.OnClickListener done = new View.OnClickListener(){
    	@Override
    	public void onClick(View v)
		{
			Intent intent = new Intent();
    		Bundle bd = new Bundle();
    		bd.putString("paystatus", "PayResult");
    		intent.putExtras(bd);
    		// setResult must come before finish so the result is attached when the activity
    		// closes.
    		setResult(-1, intent);
			finish();
		}
    };	
}
