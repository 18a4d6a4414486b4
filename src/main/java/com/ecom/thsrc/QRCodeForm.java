/*
 * Displays the QR code image stored for one ticket, above a header that shows trip type, origin
 * and destination stations, a discount label and a modified note. All of it comes from the first
 * row that the Ticketing query returns for the ticket number in the launching intent's extras.
 * onCreate fills the string and counter fields from that row and then calls createSubTitleInfo,
 * which reads those fields and the same positioned cursor, so the fields must be set first. The
 * right button opens a verify-code dialog whose entry returns through onRun. The left button opens
 * WelcomeForm, and the listener given to setBtnOnClickListener opens TicketDetailsForm with this
 * row's pnr and action date.
 */
package com.ecom.thsrc;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.database.Cursor;
import com.android.database.Ticketing;
import com.android.ex.ActivityExYtYmYb;
import com.android.info.ProfileInfo;
import com.android.ui.ShowCheckDialog;
import com.android.ui.ShowVerifyDialog;
import com.android.util.Base64;
import com.android.util.IDialogAction;

import ecom.common.GenResultCode;

/**
 * Implements IDialogAction so the dialogs created here, which receive this form as their action
 * target, can call back into onRun, onDone and onCancel.
 */
public class QRCodeForm extends ActivityExYtYmYb implements IDialogAction{
	private ImageView ImgView;
	
	private Ticketing tbticketing;
	/**
	 * Kept as a field because createSubTitleInfo later reads columns 7 and 10 from the row
	 * onCreate moved it to.
	 */
	private Cursor ticcursor;
	private LinearLayout sublayout;
	
	/**
	 * Indexed by a station code minus one, so code "1" maps to STATIONS[0] and code "12" to
	 * STATIONS[11].
	 */
	private String[] STATIONS;	
	
	private String mTrip = "";
	private String pnr = "";
	private String actiondate = "";
	private String ticketno = "";
	/**
	 * These texts are filled in onCreate; an empty string means there is nothing to show, and
	 * createSubTitleInfo tests Discount and Modified for emptiness.
	 */
	private String CreditCardPromoted = "";
	private String OffpeakFlag = "";
	private String Discount = "";
	private String Modified = "";

	/**
	 * Only one row is examined, so at most one of these counters becomes 1; Profile0 being nonzero
	 * is what lets getOffpeakFlag return any text.
	 */
	private int Profile0=0;
	private int Profile1=0;
	private int Profile3=0;
	private int Profile7=0;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setTitle(getString(R.string.qrcode_title),22,Color.WHITE);

        setLeftBtnText(getString(R.string.goback));
        setRightBtnText(getString(R.string.verify_ticket));
        
        setText(getString(R.string.view_ticket_details),18,Color.WHITE);
        
        btnRight.setBtnOnClickListener(check);
        btnLeft.setBtnOnClickListener(back);
        setBtnOnClickListener(down);

        setFormClass(this);
        setMenuBarAt(1);        
        
        Bundle bd = this.getIntent().getExtras();
		// The ticket number is the only input from the caller and selects which stored row is
		// shown.
		ticketno = bd.getString("ticketno");
		
        //設定車站中英對照
        Resources res = getResources();
        STATIONS = res.getStringArray(R.array.stations);
        
        //取得QRCode相關訊息
        tbticketing = new Ticketing(this);
        //單引號需跳脫以免破壞查詢條件
        String safeTicketno = ticketno == null ? null : ticketno.replace("'", "''");
        // Single quotes were doubled just above so a number such as AB'1 becomes AB''1 and stays
        // inside the quoted literal of this condition.
        ticcursor = tbticketing.select("TicketNum='"+safeTicketno+"'", "Pnr desc");
        int ticcount = ticcursor.getCount();
        // When no row matches, nothing is added below the title bar and the fields stay empty
        // strings.
        if (ticcount>0){
        	ticcursor.moveToPosition(0);
        	pnr = ticcursor.getString(1);
        	actiondate = ticcursor.getString(0);
        	// offv is set only for the two adult outbound profiles in column 15, and it picks
        	// between the offv1/offv2 and offv3/empty labels below.
        	boolean offv = false;
        	//判別優惠票價
        	if (ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND) || ticcursor.getString(15).equals(ProfileInfo.ADULT_OUTBOUND_INBOUND)){
        		offv = true;
        		Profile0++;
        	}else if (ticcursor.getString(15).equals(ProfileInfo.CHILD)){
        		Profile1++;
        	}else if (ticcursor.getString(15).equals(ProfileInfo.SENIOR)){
        		Profile3++;
        	}else if (ticcursor.getString(15).equals(ProfileInfo.DISABLED)){
        		Profile7++;
            }  	
        	CreditCardPromoted = getCreditCardPromotedMsg(ticcursor.getString(29));
        	// Must come after the profile check above, because getOffpeakFlag returns text only
        	// when Profile0 was incremented.
        	OffpeakFlag = getOffpeakFlag(ticcursor.getString(14));
        	
        	//取得優惠種類
        	if (!ticcursor.getString(29).equals("C") && ticcursor.getString(14).equals("C")){
        		Discount = CreditCardPromoted;
        	}else if (ticcursor.getString(29).equals("C") && !ticcursor.getString(14).equals("C")){
        		Discount = OffpeakFlag;
        	}else if (ticcursor.getString(29).equals("B") && ticcursor.getString(14).equals("N") && offv ){
        		Discount = getString(R.string.offv1);
        	}else if (ticcursor.getString(29).equals("B") && ticcursor.getString(14).equals("N") && !offv ){
        		Discount = getString(R.string.offv2);
        	}else if (ticcursor.getString(29).equals("S") && ticcursor.getString(14).equals("N") && offv ){
        		Discount = getString(R.string.offv3);
        	}else if (ticcursor.getString(29).equals("S") && ticcursor.getString(14).equals("N") && !offv ){
        		Discount = "";
        	}else{
        		Discount = CreditCardPromoted;
        	}
        	
        	// Column 16 value "1" means one-trip and "2" means go-trip; any other value, including
        	// an empty one, is shown as a return trip.
        	if (ticcursor.getString(16).equals("1") ){
				mTrip = getString(R.string.onetripticket);
			}else if (ticcursor.getString(16).equals("2") ){
				mTrip = getString(R.string.gotripticket);
			}else{
				mTrip = getString(R.string.returntripticket);
			}
        	
        	// Column 30 equal to "1" gives the modified note; anything else leaves it empty and
        	// may suppress the second header row.
        	Modified = getModifiedMsg(ticcursor.getString(30));
        	
        	createSubTitleInfo();
    		LinearLayout ivlayout = new LinearLayout(this);	
    		ivlayout.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL);
    		
    		TableRow triv = new TableRow(this);	       
            //圖示
    		ImgView = new ImageView(this);
             
            // Column 5 holds the QR image as Base64 text, which is decoded to bytes and then to a
            // bitmap.
            byte[] imageAsBytes = Base64.decode(ticcursor.getString(5));
            Bitmap bm = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            
            ImgView.setImageBitmap(bm);
            ImgView.setScaleType(ScaleType.FIT_CENTER);
            
            
            DisplayMetrics metrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		int iconWidthPx = (int) (160 * metrics.density);
    		int iconHeightPx = (int) (160 * metrics.density);
            // The image is a square whose side is four tenths of the display width, divided first,
            // so a width of 1085 gives 108*4 = 432 px.
            android.widget.LinearLayout.LayoutParams lp = new TableRow.LayoutParams((iDisplayWidth/10)*4, (iDisplayWidth/10)*4);
            ImgView.setLayoutParams(lp);
            triv.addView(ImgView);
            
            ivlayout.addView(triv);

            // The header is added before the image container so it sits above it in linearlayout.
            linearlayout.addView(sublayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The image area takes the display height minus 234 px, so a 1920 px display leaves
            // 1686 px.
            linearlayout.addView(ivlayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, iDisplayHeight-210-24));
        }
    }
    
    /**
     * Builds the header. Row one holds the trip type on the left and origin, arrow and destination
     * on the right; row two holds the discount and modified texts. It needs mTrip, Discount and
     * Modified set and ticcursor positioned on a row before it is called.
     */
    private void createSubTitleInfo(){
		sublayout = new LinearLayout(this);
		
		LinearLayout leftlayout1 = new LinearLayout(this);
		LinearLayout rightlayout1 = new LinearLayout(this);
		
		LinearLayout leftlayout2 = new LinearLayout(this);
		LinearLayout rightlayout2 = new LinearLayout(this);

		TableRow trTrainInfo1 = new TableRow(this); 
		TableRow trTrainInfo2 = new TableRow(this); 
		
		TextView sTrip = new TextView(this);
		TextView sTrainGo = new TextView(this);
		LinearLayout ivbg = new LinearLayout(this);
		ImageView ivTo = new ImageView(this);	
		TextView sTrainTo = new TextView(this);
		
		TextView sDiscount = new TextView(this);
		TextView sModify = new TextView(this);
		

		sublayout.setOrientation(LinearLayout.VERTICAL);
		sublayout.setGravity(Gravity.CENTER_VERTICAL);		
		sublayout.setMinimumHeight(60);
		sublayout.setBackgroundResource(R.drawable.backbroundtop);
		

		rightlayout1.setGravity(Gravity.RIGHT);	
		rightlayout2.setGravity(Gravity.RIGHT);	
		

		trTrainInfo1.setGravity(Gravity.CENTER_VERTICAL);
		trTrainInfo2.setGravity(Gravity.CENTER_VERTICAL);

		
		sTrip.setPadding(10, 0, 0, 24);
		sTrip.setTextColor(Color.DKGRAY);
		sTrip.setText(mTrip);
		
		sTrainGo.setPadding(15, 0, 10, 24);
		sTrainGo.setTextColor(Color.DKGRAY);

		// Column 7 holds the origin station code as text, parsed and shifted to a zero-based
		// index; a non-numeric value makes parseInt throw.
		sTrainGo.setText( STATIONS[Integer.parseInt(ticcursor.getString(7))-1] );
		
		ivbg.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL );
		ivbg.setPadding(0, 0, 0, 24);
		ivTo.setImageResource((R.drawable.arrow));
		
		sTrainTo.setPadding(10, 0, 10, 24);
		sTrainTo.setTextColor(Color.DKGRAY);
		sTrainTo.setText( STATIONS[Integer.parseInt(ticcursor.getString(10))-1] );
		
		sDiscount.setPadding(10, 0, 0, 24);
		sDiscount.setTextColor(Color.DKGRAY);
	
		sDiscount.setText(Discount);
		
		sModify.setPadding(10, 0, 10, 24);
		sModify.setTextColor(Color.DKGRAY);

		sModify.setText(Modified);
		
		ivbg.addView(ivTo);
		leftlayout1.addView(sTrip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rightlayout1.addView(sTrainGo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The arrow container has a fixed width of 36 px and fills the row height.
		rightlayout1.addView(ivbg, new ViewGroup.LayoutParams(36, ViewGroup.LayoutParams.FILL_PARENT));
		rightlayout1.addView(sTrainTo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		leftlayout2.addView(sDiscount, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rightlayout2.addView(sModify, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		trTrainInfo1.addView(leftlayout1, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));	
		trTrainInfo1.addView(rightlayout1, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));	
		trTrainInfo2.addView(leftlayout2, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));	
		trTrainInfo2.addView(rightlayout2, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));	
		
		// The second row is added only when either text is non-empty. It is added before row one,
		// so it appears above it, and its 24 px bottom padding is removed so the two rows sit
		// closer together.
		if (!Discount.equals("") || !Modified.equals("")){
			sDiscount.setPadding(10, 0, 0, 0);
	    	sModify.setPadding(10, 0, 10, 0);
			
			sublayout.addView(trTrainInfo2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		sublayout.addView(trTrainInfo1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    private String getCreditCardPromotedMsg(String promoted){
    	
    	// "B" maps to irstypeb and "S" to irstypes; any other code, including "C", maps to
    	// irstypec, so the result is never empty.
    	return promoted.equals("B")?getString(R.string.irstypeb):(promoted.equals("S")?getString(R.string.irstypes):getString(R.string.irstypec));
    	
    }
    
    private String getModifiedMsg(String modified){
    	
    	// Only the exact value "1" produces text.
    	return modified.equals("1")?getString(R.string.modified):"";
    	
    }
    
    /**
     * Returns empty unless the adult profile counter is set. It maps C, X, V, H and T to their own
     * strings, maps "N" to offpeakflag_o, and returns empty for any other flag.
     */
    private String getOffpeakFlag(String flag){
    	String mOffpeakFlag = "";

       if (Profile0!=0){
	    	if (flag.equals("C"))                 
	    		mOffpeakFlag = getString(R.string.offpeakflag_c);
	    	else if (flag.equals("X"))
	    		mOffpeakFlag = getString(R.string.offpeakflag_x);
	    	else if (flag.equals("V"))
	    		mOffpeakFlag = getString(R.string.offpeakflag_v);
	    	else if (flag.equals("H"))
	    		mOffpeakFlag = getString(R.string.offpeakflag_h);
	    	else if (flag.equals("T"))
	    		mOffpeakFlag = getString(R.string.offpeakflag_t);
	    	else if (flag.equals("N"))
	    		mOffpeakFlag = getString(R.string.offpeakflag_o);     
        }                
    	
    	return mOffpeakFlag;
    }
    
    /**
     * Starts WelcomeForm with a plain intent and does not finish this form.
     */
    private View.OnClickListener back = new OnClickListener() {
        @Override
        public void onClick(View v) {           	
            Intent intent = new Intent();
            intent.setClass(QRCodeForm.this, WelcomeForm.class);
            startActivity(intent);
        }
  };
  
private View.OnClickListener check = new OnClickListener() {
	@Override
	public void onClick(View v) {
		// The empty fourth argument is the message slot that onRun fills with an error text when
		// it reopens this dialog.
		new ShowVerifyDialog(QRCodeForm.this, QRCodeForm.this, iDisplayWidth, "", getString(R.string.enter_verify_code),getString(R.string.cancel),getString(R.string.done));

	}
};

/**
 * Receives the code typed into the verify dialog. The result code is generated before the check,
 * even for invalid input. Only an entry of exactly six characters opens ShowCheckDialog with the
 * entry and its generated code; any other entry reopens the input dialog with the error message.
 */
@Override
public void onRun(String verifycode) {
    GenResultCode oGenResultCode = new GenResultCode();            
    String resultCode = oGenResultCode.genCode(verifycode);
    if(verifycode.equals("") || verifycode.length() != 6){
    	//顯示失敗Dialog
    	new ShowVerifyDialog(QRCodeForm.this, QRCodeForm.this, iDisplayWidth, getString(R.string.err_verify_code), getString(R.string.enter_verify_code),getString(R.string.cancel),getString(R.string.done));
	}else{
		//顯示正確結果
		new ShowCheckDialog(QRCodeForm.this, QRCodeForm.this,iDisplayWidth, getString(R.string.verify_code), getString(R.string.confirm_code), verifycode, resultCode,getString(R.string.cancel));
	}

}

/**
 * Sends the pnr and action date read from columns 1 and 0; both are empty strings when no ticket
 * row was found.
 */
private View.OnClickListener down= new OnClickListener() {
  @Override
  public void onClick(View v) {
          Intent intent = new Intent();
          intent.setClass(QRCodeForm.this, TicketDetailsForm.class);
          Bundle bd = new Bundle();
          bd.putString("pnr", pnr);
          bd.putString("actiondate", actiondate);
          intent.putExtras(bd);
          startActivity(intent); 	    	
  }
};

/**
 * No work is done here when a dialog reports confirmation.
 */
@Override
public void onDone(int id,  Object value1, Object value2) {
       //使用者按下確認後所執行的動作

}

/**
 * No work is done here when a dialog reports cancellation.
 */
@Override
public void onCancel(int id) {
       //使用者取消後所執行的動作


}
}
