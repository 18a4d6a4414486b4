/*
 * Shows a bank-charge failure screen for one order. onCreate copies the order ID, payment kind,
 * price, error code and message, and an optional bank result code and message from the launching
 * intent's extras into fields, then builds the whole view tree in code. createTicketDetail appends
 * table rows to one CMPtransDetail in a fixed order. setData then fills the value TextViews that
 * those row builders stored in fields. The bank result row is attached only when a real bank code
 * is present, and a single done button at the bottom closes the activity.
 */
package com.ecom.thsrc;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.ex.ActivityExYtYlogo;
import com.android.ui.CMPdownButton;
import com.android.ui.CMPtransDetail;
import com.android.util.FieldRegular;

public class XCheckPayErrResultForm extends ActivityExYtYlogo{

	private String orderID="";
	/**
	 * 0 selects the cash-transfer label in createPayType; any other value selects the credit
	 * label.
	 */
	private int xtype = 0;
	private String price = "";
	/**
	 * Shown on the line above errMessage in the transaction result row.
	 */
	private int errCode = 0;
	private String errMessage = "";
	/**
	 * Null, empty or the literal anyType{} all count as no bank result, which hides the bank
	 * result row.
	 */
	private String bankResultCode = "";	
	private String bankResultMessage = "";
	
	/**
	 * Vertical container holding the subtitle strip, red heading, detail table and done button, in
	 * that order. It is created in onCreate before any builder appends to it.
	 */
	private LinearLayout tdbg;
	
	//子頁
	private CMPtransDetail detaillayout;
	
	/**
	 * The value TextViews are assigned by the create* row builders and written later by setData.
	 * Each is null until its builder has run.
	 */
	private TextView tvPnrvalue;
	private TextView tvTransResultvalue;
	private TextView tvBankTransResultvalue;
	private TextView tvVendorNamevalue;
	private TextView tvProNamevalue;
	private TextView tvPricesvalue;
	
	
	
	
	
	
	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getString(R.string.checkpayresult), 22, Color.WHITE);
		setBtnStatus(false, false);
		// Bundle.getString returns null for a missing key and getInt returns 0, so an absent xtype
		// shows the cash label and an absent errCode shows 0.
		Bundle bd = this.getIntent().getExtras();
		orderID = bd.getString("orderid");
		xtype = bd.getInt("xtype");
		price = bd.getString("price");
		errCode = bd.getInt("errCode");
		errMessage = bd.getString("errMessage");
		bankResultCode = bd.getString("bankResultCode");
		bankResultMessage = bd.getString("bankResultMessage");
		//從頁面scroll開始加入物件
		LinearLayout svbg=new LinearLayout(this);
		ScrollView sv=new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		// 1 is LinearLayout.VERTICAL, so children stack from top to bottom.
		svbg.setOrientation(1);
		svbg.setBackgroundResource(R.drawable.btnbg);

		// tdbg has to exist before the three builder calls below, because each of them appends to
		// it.
		tdbg=new LinearLayout(this);
		tdbg.setPadding(0, 0, 0, 0);
		tdbg.setOrientation(1);
		
		//主要內容	
		createSubTitle();
		// Call order sets the on-screen order: subtitle, then heading and details, then the button
		// at the bottom.
		createTicketDetail();
		createDownBtn();
		//ScrollView
		sv.addView(tdbg, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		svbg.addView(sv, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		// linearlayout is the container inherited from ActivityExYtYlogo, and the scrollable page
		// is placed inside it.
		linearlayout.addView(svbg, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		
	}
	private void createSubTitle(){
		TextView subTitle=new TextView(this);
		// An empty TextView used only to show the backbroundtop drawable as a header strip.
		subTitle.setBackgroundResource(R.drawable.backbroundtop);
		tdbg.addView(subTitle);
	}
	
	private void createTicketDetail(){		
		//title
		TextView tvTitle = new TextView(this);
		//Title
		tvTitle.setPadding(0, 0, 0, 0);
		tvTitle.setGravity(Gravity.CENTER);
		// The heading is a literal red bold label stating that the bank charge failed, not a
		// string resource.
		tvTitle.setText("銀行扣款失敗");
		tvTitle.setTextSize(22);
		tvTitle.setTextColor(Color.RED);
		tvTitle.getPaint().setFakeBoldText(true);//粗體
		//TR
		createPayType();
		createPnr();
		createTransResult();
		createBankTransResult();
		createVendorName();
		createProName();
		createPrice();
		// setData runs after every builder because it writes into the TextViews they create.
		// Called earlier, it would dereference null fields.
		setData();
		
		// The heading is added to tdbg before detaillayout, so it sits above the table even though
		// the table was filled first.
		tdbg.addView(tvTitle);
		tdbg.addView(detaillayout);
	}
	
	private void setData(){
		tvPnrvalue.setText(orderID);
		// The int code and the message are joined on two lines, e.g. errCode 12 and errMessage
		// "timeout" give "12\ntimeout". A null message prints as "null".
		tvTransResultvalue.setText(errCode + "\n"+ errMessage);
		// This is the same test createBankTransResult uses to decide whether the row is attached,
		// so text is only set on a row that is shown.
		if(bankResultCode != null && !bankResultCode.equals("") && !bankResultCode.equals("anyType{}")){
			String strBankCode = bankResultCode;
			// The message is appended only when it is also real, e.g. code "05" with message
			// "anyType{}" displays just "05".
			if(bankResultMessage != null && !bankResultMessage.equals("") && !bankResultMessage.equals("anyType{}"))
				strBankCode = strBankCode + "\n"+ bankResultMessage;
			tvBankTransResultvalue.setText(strBankCode);
		}
		// Vendor and product names are fixed literals, not values read from the extras.
		tvVendorNamevalue.setText("範例鐵路公司");
		tvProNamevalue.setText("高鐵車票");
		tvPricesvalue.setText(FieldRegular.formatDecimal(price));
	}
	//付款類型
	private void createPayType(){
		// Creates the shared detail table that all later row builders append to.
		detaillayout=new CMPtransDetail(this);
		TableRow trPayType =new TableRow(this);
		TextView tvPayType=new TextView(this);;
		
		// The first row uses title_bg, the middle rows use list_bg, and the last row (createPrice)
		// uses down_bg, so the rows together form one card.
		trPayType.setBackgroundResource(R.drawable.ticketinfo_title_bg);
		trPayType.setGravity(Gravity.CENTER_VERTICAL);
		trPayType.setPadding(20, 0, 20, 0);
		String XType = "";
		// For example, xtype 0 shows the cashtrans string, while 1 or -1 shows the credit string.
		if (xtype == 0) {
			XType = this.getString(R.string.cashtrans);
		} else {
			XType = this.getString(R.string.credit);
		}
		tvPayType.setText(XType);
		tvPayType.setTextColor(Color.DKGRAY);
		tvPayType.getPaint().setFakeBoldText(true);//粗體
		trPayType.addView(tvPayType, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		detaillayout.setInmainlayout(trPayType);
	}
	
	//訂位代號
	private void createPnr(){
		TableRow trPnr=new TableRow(this);
		TextView tvPnr=new TextView(this);
		
		
		trPnr.setBackgroundResource(R.drawable.ticketinfo_list_bg);
		trPnr.setGravity(Gravity.CENTER_VERTICAL);
		trPnr.setPadding(20, 0, 20, 0);
		
		tvPnr.setText("訂位代號");//Title
		tvPnr.setTextColor(Color.DKGRAY);
		
		
		tvPnrvalue= new TextView(this);
		tvPnrvalue.setGravity(Gravity.RIGHT);
		tvPnrvalue.setTextSize(22);
		// The order ID value is drawn in opaque ARGB orange, larger and bold, to set it apart from
		// the black values in the other rows.
		tvPnrvalue.setTextColor(0xFFFF6600);
		tvPnrvalue.getPaint().setFakeBoldText(true);//粗體
		
		trPnr.addView(tvPnr, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The value column takes FILL_PARENT width with RIGHT gravity, so each value is
		// right-aligned opposite its label. The same layout is used in every row below.
		trPnr.addView(tvPnrvalue, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		detaillayout.setInmainlayout(trPnr);
	}
	
	//交易結果
	private void createTransResult(){
		TableRow trTransResult=new TableRow(this);
		TextView tvTransResult=new TextView(this);
		
		
		trTransResult.setBackgroundResource(R.drawable.ticketinfo_list_bg);
		trTransResult.setGravity(Gravity.CENTER_VERTICAL);
		trTransResult.setPadding(20, 0, 20, 0);
		
		tvTransResult.setText("交易結果");//Title
		tvTransResult.setTextColor(Color.DKGRAY);
		
		
		tvTransResultvalue=new TextView(this);
		tvTransResultvalue.setGravity(Gravity.RIGHT);
		tvTransResultvalue.setTextColor(Color.BLACK);
		
		trTransResult.addView(tvTransResult, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trTransResult.addView(tvTransResultvalue, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		detaillayout.setInmainlayout(trTransResult);			
	}
	
	//銀行交易結果
	private void createBankTransResult(){
		TableRow trBankTransResult=new TableRow(this);
		TextView tvBankTransResult=new TextView(this);
		
		
		trBankTransResult.setBackgroundResource(R.drawable.ticketinfo_list_bg);
		trBankTransResult.setGravity(Gravity.CENTER_VERTICAL);
		trBankTransResult.setPadding(20, 0, 20, 0);
		
		tvBankTransResult.setText("銀行交易結果");//Title
		tvBankTransResult.setTextColor(Color.DKGRAY);
		
		
		tvBankTransResultvalue=new TextView(this);
		tvBankTransResultvalue.setGravity(Gravity.RIGHT);
		tvBankTransResultvalue.setTextColor(Color.BLACK);
		
		trBankTransResult.addView(tvBankTransResult, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trBankTransResult.addView(tvBankTransResultvalue, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// The row is always built, but it is attached only when a bank code exists, so a missing
		// code leaves no empty row in the table.
		if(bankResultCode != null && !bankResultCode.equals("") && !bankResultCode.equals("anyType{}")){
			detaillayout.setInmainlayout(trBankTransResult);	
		}
			
	}
	
	
	//廠商名稱
	private void createVendorName(){
		TableRow trVendorName=new TableRow(this);
		TextView tvVendorName=new TextView(this);
		
		
		trVendorName.setBackgroundResource(R.drawable.ticketinfo_list_bg);
		trVendorName.setGravity(Gravity.CENTER_VERTICAL);
		trVendorName.setPadding(20, 0, 20, 0);
		
		tvVendorName.setText("店家名稱");//Title
		tvVendorName.setTextColor(Color.DKGRAY);
		
		
		tvVendorNamevalue=new TextView(this);
		tvVendorNamevalue.setGravity(Gravity.RIGHT);		
		tvVendorNamevalue.setTextColor(Color.BLACK);
	
		trVendorName.addView(tvVendorName, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trVendorName.addView(tvVendorNamevalue, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		detaillayout.setInmainlayout(trVendorName);
	}
	
	
	private void createProName(){
		TableRow trProName=new TableRow(this);
		TextView tvProName=new TextView(this);
		
		
		trProName.setBackgroundResource(R.drawable.ticketinfo_list_bg);
		trProName.setGravity(Gravity.CENTER_VERTICAL);
		trProName.setPadding(20, 0, 20, 0);
	
		tvProName.setText("商品名稱");//Title
		tvProName.setTextColor(Color.DKGRAY);
		
		tvProNamevalue=new TextView(this);
		tvProNamevalue.setGravity(Gravity.RIGHT);		
		tvProNamevalue.setTextColor(Color.BLACK);
		
		trProName.addView(tvProName, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trProName.addView(tvProNamevalue, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		detaillayout.setInmainlayout(trProName);
	}
	
	//金額
	private void createPrice(){
		TableRow trPrices=new TableRow(this);
		TextView tvPrices=new TextView(this);
		
		
		trPrices.setBackgroundResource(R.drawable.ticketinfo_down_bg);
		trPrices.setGravity(Gravity.CENTER_VERTICAL);
		// The last row gets 10 px of bottom padding so the card's lower edge is not tight against
		// the price text.
		trPrices.setPadding(20, 0, 20, 10);
		
		tvPrices.setText("金　　額");//Title
		tvPrices.setTextColor(Color.DKGRAY);
		
		
		tvPricesvalue=new TextView(this);
		tvPricesvalue.setGravity(Gravity.RIGHT);		
		tvPricesvalue.setTextColor(Color.BLACK);
		
		trPrices.addView(tvPrices, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		trPrices.addView(tvPricesvalue, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		detaillayout.setInmainlayout(trPrices);
	}
	
	private void createDownBtn(){		
		
		//creat 空間
		TableLayout tbl=new TableLayout(this);
		TableRow trBtn1=new TableRow(this);
		CMPdownButton btnok=new CMPdownButton(this);
		
		
		tbl.setBackgroundResource(R.drawable.btnbg);
		
		trBtn1.setPadding(0, 10, 0, 10);
		trBtn1.setGravity(Gravity.CENTER);
		//ok button
		btnok.setText(getString(R.string.done), 18,Color.WHITE);
		btnok.setImg(R.drawable.button);
		// Tapping the button runs the done listener, which closes this screen.
		btnok.setBtnOnClickListener(done);
		trBtn1.addView(btnok);
		
		tbl.addView(trBtn1,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		tdbg.addView(tbl,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	}
	//完成onclick事件
	private OnClickListener done = new OnClickListener() {
		
		public void onClick(View v) {
			// Ends the activity, so the screen that launched it becomes visible again.
			finish();
		}
	};

}
