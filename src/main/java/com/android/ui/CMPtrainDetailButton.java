/*
 * Builds one tappable train entry as a fixed 320-pixel table of three rows. The rows hold the trip
 * text with an off-peak flag, then the date with the train number, then the origin, an arrow image
 * and the destination. Paddings, and how origin and destination text is shown, depend on whether
 * the language string resource equals "1". The id and touch listener are attached to the inner
 * table, so touches land on that table rather than on this wrapper.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPtrainDetailButton extends TableLayout {
	public TableLayout mainlayout;
	private TextView tvTrip;
	private TextView tvOffpeakFlag;
	private TextView tvDate;
	private TextView tvTrainNo;
	private TextView tvMsgFrom;
	private ImageView ivTo;
	private TextView tvMsgTo;
	private TableRow tr1,tr2,tr3;
	private LinearLayout OffpeakFlaglayout;
	
	public CMPtrainDetailButton(Context context) {
		super(context);
		setPadding(0, 0, 0, 0);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
		mainlayout=new TableLayout(context);
		OffpeakFlaglayout=new LinearLayout(context);
		tr1=new TableRow(context);
		tr2=new TableRow(context);
		tr3=new TableRow(context);
		tvTrip=new TextView(context);
		tvOffpeakFlag=new TextView(context);
		tvDate=new TextView(context);
		tvTrainNo=new TextView(context);
		tvMsgFrom=new TextView(context);
		ivTo=new ImageView(context);
		tvMsgTo=new TextView(context);
		mainlayout.setBackgroundResource(R.drawable.search_list_bg);
		mainlayout.setGravity(Gravity.CENTER_VERTICAL);
		OffpeakFlaglayout.setGravity(Gravity.RIGHT);
		tr3.setGravity(Gravity.CENTER_VERTICAL);
		
		// Only the off-peak flag and the origin and destination paddings differ between the two
		// branches; the trip, date and train number cells are padded the same either way.
		if(this.getContext().getString(R.string.language).equals("1")){
			tvTrip.setPadding(20, 3, 5, 0);
			tvOffpeakFlag.setPadding(0, 3, 12, 0);
			tvDate.setPadding(20, 0, 10, 0);
			tvTrainNo.setPadding(5, 0, 0, 0);
			tvMsgFrom.setPadding(20, 0, 0, 5);
			tvMsgTo.setPadding(2, 0, 0,5);
		}else{
			tvTrip.setPadding(20, 3, 5, 0);
			tvOffpeakFlag.setPadding(0, 3, 10, 0);
			tvDate.setPadding(20, 0, 10, 0);
			tvTrainNo.setPadding(5, 0, 0, 0);
			tvMsgFrom.setPadding(20, 0, 25, 5);
			tvMsgTo.setPadding(15, 0, 0,5);
		}
		
		
		ivTo.setImageResource(R.drawable.to);
		// One params object is shared by the flag layout and the train number, so both are 160
		// pixels wide and span two columns. That matches the arrow and destination columns of the
		// third row. Changing trlp later would alter both views.
		TableRow.LayoutParams trlp=new TableRow.LayoutParams(160,LayoutParams.WRAP_CONTENT);
		trlp.span=2;		
		OffpeakFlaglayout.setLayoutParams(trlp);
		tvTrainNo.setLayoutParams(trlp);
		OffpeakFlaglayout.addView(tvOffpeakFlag);
		
		tr1.addView(tvTrip, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));		
		tr1.addView(OffpeakFlaglayout);
		// The 154-pixel date cell sets a minimum width for the first column, which the trip text
		// and origin also occupy.
		tr2.addView(tvDate, new TableRow.LayoutParams(154,LayoutParams.WRAP_CONTENT));
		tr2.addView(tvTrainNo);
		tr3.addView(tvMsgFrom);
		tr3.addView(ivTo);
		tr3.addView(tvMsgTo, new TableRow.LayoutParams(126,LayoutParams.WRAP_CONTENT));
		mainlayout.addView(tr1);
		mainlayout.addView(tr2);
		mainlayout.addView(tr3);
		addView(mainlayout, new LayoutParams(320,LayoutParams.WRAP_CONTENT));
	}
	public void setTrip(String msg,int size,int color){
		tvTrip.setText(msg);
		tvTrip.setTextSize(size);
		tvTrip.setTextColor(color);
	}
	public void setOffpeakFlag(String msg,int size,int color){
		tvOffpeakFlag.setText(msg);
		tvOffpeakFlag.setTextSize(size);
		tvOffpeakFlag.setTextColor(color);
	}
	public void setDateTrainNo(String date,String trainno,int size,int color){
		tvDate.setText(date);
		tvDate.setTextSize(size);
		tvDate.setTextColor(color);
		tvTrainNo.setText(trainno);
		tvTrainNo.setTextSize(size);
		tvTrainNo.setTextColor(color);
	}
	public void setMsgFromTo(String msgfrom,String msgto,int size,int color){
		// In the "1" branch each ideographic space becomes an ASCII space, and the caller's size
		// is replaced by 16. A null string in that branch throws NullPointerException.
		if(this.getContext().getString(R.string.language).equals("1")){
			msgfrom=msgfrom.replace("\u3000", " ");
			msgto=msgto.replace("\u3000", " ");
			size=16;
		}
		
		tvMsgFrom.setText(msgfrom);
		tvMsgFrom.setTextSize(size);
		tvMsgFrom.setTextColor(color);
		tvMsgTo.setText(msgto);
		tvMsgTo.setTextSize(size);
		tvMsgTo.setTextColor(color);
	}
	/**
	 * Id and touch handling go to mainlayout, so a touch listener's view argument is the inner
	 * table and its getId() returns the id set here.
	 */
	public void setId(int id){
		mainlayout.setId(id);
	}
	public int getId(){
		return mainlayout.getId();
	}
	public void setmainlayoutOnTouchListener(OnTouchListener btntouch){
		mainlayout.setOnTouchListener(btntouch);
	}
}
