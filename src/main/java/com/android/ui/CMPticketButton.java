/*
 * Builds a ticket summary card. The root table is only a padded, centered frame; all content lives
 * in the inner table tblBt, which has four rows: trip and profile, date and train number,
 * origin-arrow-destination, and seat info with ticket id. The constructor creates and places every
 * view, so the setters afterwards change only text, size, color, images and padding. setImg paints
 * tblBt, and setId/getId are redirected to tblBt, so the id a caller assigns and reads belongs to
 * the inner table rather than this root.
 */
package com.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ecom.thsrc.R;

public class CMPticketButton extends TableLayout {
	TextView tvTrip;
	TextView tvTmp;
	TextView tvProfile;
	TextView tvDate;
	TextView tvTrainNo;
	TextView tvMsgFrom;
	TextView tvMsgTo;
	ImageView ivTo;
	TextView tvSeatInfo;
	TextView tvTicketId;
	TableRow tr1;
	TableRow tr2;
	TableRow tr3;
	TableRow tr4;
	TableRow trinner;
	int img1;
	int img2;
	TableRow.LayoutParams trlp;
	TableRow.LayoutParams trlpinner;
	public TableLayout tblBt;

	public CMPticketButton(Context c)
	{
		super(c);
		// set root layout	
		setPadding(0,0,0,0);
		setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);

		tblBt =new TableLayout(c);

		tr1 =new TableRow(c);//tr for tvTrip,tvProfile
		tr2 =new TableRow(c);//tr for tvDate,tvTrainNo
		tr3 =new TableRow(c);
		tr4 =new TableRow(c);//tr for tvSeatInfo,tvTicketId
		trinner =new TableRow(c);//tr for tvSeatInfo,tvTicketId

		tr1.setGravity(Gravity.CENTER_VERTICAL);
		tr2.setGravity(Gravity.CENTER_VERTICAL);
		tr3.setGravity(Gravity.CENTER_VERTICAL);
		tr4.setGravity(Gravity.CENTER_VERTICAL);
		trinner.setGravity(Gravity.CENTER_VERTICAL);

		ivTo =new ImageView(c);

		tvTrip=new TextView(c);
		tvTmp=new TextView(c);
		tvProfile=new TextView(c);
		tvDate=new TextView(c);
		tvTrainNo=new TextView(c);

		tvMsgFrom=new TextView(c);
		tvMsgTo=new TextView(c);
		tvSeatInfo=new TextView(c);
		tvTicketId=new TextView(c);

		trlp =new TableRow.LayoutParams();
		trlpinner =new TableRow.LayoutParams();
		trlp.span=2;
		trlp.gravity=Gravity.LEFT;
		// trlp is one object given to both tvTrainNo and tvTicketId. tvTrainNo is added to tr2
		// without params, so it keeps the span of 2. tvTicketId receives its own params when it is
		// added to trinner.
		tvTrainNo.setLayoutParams(trlp);
		tvTicketId.setLayoutParams(trlp);
		tvProfile.setGravity(Gravity.RIGHT);
		// trinner spans three columns of tr4, so the seat/ticket pair sits in one cell that
		// stretches across that row.
		trlpinner.span=3;
		trinner.setLayoutParams(trlpinner);

		// Paddings here, and the column widths further down, depend on whether R.string.language
		// reads "1", so a layout change usually needs editing in both branches.
		if(getContext().getString(R.string.language).equals("1"))//traditonal Chinese
		{
			tvTrip.setPadding(6, 0, 0, 0);	
			tvProfile.setPadding(0, 0, 14, 0);
			tvDate.setPadding(6, 0, 0, 0);
			tvTrainNo.setPadding(10, 0, 0, 0);
			tvMsgFrom.setPadding(2, 0, 0, 0);
			tvSeatInfo.setPadding(6, 0, 0, 0);

		}
		else
		{
			tvTrip.setPadding(10, 0, 0, 0);	
			tvProfile.setPadding(0, 0, 5, 0);
			tvDate.setPadding(12, 0, 0, 0);
			tvTrainNo.setPadding(10, 0, 0, 0);
			tvMsgFrom.setPadding(10, 0, 0, 0);
			tvSeatInfo.setPadding(10, 0, 0, 0);
		}
		tvTicketId.setGravity(Gravity.RIGHT);


		tr1.addView(tvTrip);
		tr1.addView(tvTmp);
		// tvProfile fills the remaining width and has right gravity, which pushes its text to the
		// far edge of tr1. tvTmp sits between trip and profile as a cell that no method here
		// fills.
		tr1.addView(tvProfile,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

		tr2.addView(tvDate);
		tr2.addView(tvTrainNo);

		if(getContext().getString(R.string.language).equals("1"))//traditional chinese
		{
			// Fixed pixel widths for origin and destination keep the arrow image in the same place
			// whatever the station names: 128 and 128 in the "1" branch, 115 and 130 otherwise.
			tr3.addView(tvMsgFrom,new TableRow.LayoutParams(128,TableRow.LayoutParams.WRAP_CONTENT));
			tr3.addView(ivTo);
			tr3.addView(tvMsgTo,new TableRow.LayoutParams(128,TableRow.LayoutParams.WRAP_CONTENT));
		}
		else
		{
			tr3.addView(tvMsgFrom,new TableRow.LayoutParams(115,TableRow.LayoutParams.WRAP_CONTENT));
			tr3.addView(ivTo);
			tr3.addView(tvMsgTo,new TableRow.LayoutParams(130,TableRow.LayoutParams.WRAP_CONTENT));
		}

		trinner.addView(tvSeatInfo,new TableRow.LayoutParams(80,TableRow.LayoutParams.WRAP_CONTENT));
		trinner.addView(tvTicketId,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
		tr4.addView(trinner);

		tblBt.addView(tr1,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
		// tr2 and tr3 are fixed at 20 pixels high, while tr1 and tr4 wrap their content.
		tblBt.addView(tr2,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,20));
		tblBt.addView(tr3,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,20));
		tblBt.addView(tr4,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));

		addView(tblBt);	
	}

	/**
	 * All three arguments are drawable resource ids. Img becomes tblBt's background and ImgTo is
	 * the arrow between origin and destination; ImgDown is only stored in img2 here.
	 */
	public void setImg(int Img,int ImgDown,int ImgTo)
	{	
		// set Img 1 down 2
		img1=Img;
		img2=ImgDown;
		tblBt.setBackgroundResource(img1);
		ivTo.setImageResource(ImgTo);
	}


	/*
	 *  Padding root 's parame...
	 *  left, top, right, bottom 
	 */
	public void setApadding(int left,int top,int right,int bottom)
	{
		// package padding style
		setPadding( left,  top,  right,  bottom);
	}

	/*
	 *  Padding tr  's parame...
	 *  left, top, right, bottom 
	 */
	public void setTrpadding(int left,int top,int right,int bottom)
	{
		// set All tr padding style
		tr1.setPadding(left, top+3, right, bottom);
		// The same top value is shifted per row: tr1 (above) and tr2 get top+3, tr3 gets top-5,
		// and tr4 gets top as given. With top=5 the rows get 8, 8, 0 and 5; any top below 5 gives
		// tr3 a negative top padding.
		tr2.setPadding(left, top+3, right, bottom);
		tr3.setPadding(left, top-5, right, bottom);
		tr4.setPadding(left, top, right, bottom);
	}

	/*
	 *  Padding ivTo  's parame...
	 *  left, top, right, bottom 
	 */
	public void setIvpadding(int left,int top,int right,int bottom)
	{
		ivTo.setPadding(left, top, right, bottom);
	}

	/*
	 *  set tvTrip 's parame...
	 *  msg, size, color 
	 */
	public void setTrip(String msg, int size, int color)
	{	
		// When R.string.language is "1", the size argument is replaced by 16 here and in every
		// other text setter, so setTrip("x", 20, c) shows size-16 text; otherwise the caller's
		// size is used. TextView.setTextSize reads the value as scaled pixels.
		if(getContext().getString(R.string.language).equals("1")){	 
			size=16;		
		}
		tvTrip.setText(msg);
		tvTrip.setTextSize(size);
		tvTrip.setTextColor(color);
	}
	/*
	 *  set tvProfile 's parame...
	 *  msg, size, color 
	 */
	public void setProfile(String msg, int size, int color)
	{
		if(getContext().getString(R.string.language).equals("1")){	 
			size=16;		
		}
		tvProfile.setText(msg);
		tvProfile.setTextSize(size);
		tvProfile.setTextColor(color);
	}
	/*
	 *  set tvDate,tvTrainNo's parame...
	 *  dmsg, msg, size, color 
	 */
	public void setDateTrainNo(String date,String trainno, int size, int color)
	{
		// Date and train number always share one size and one color.
		if(getContext().getString(R.string.language).equals("1")){	 
			size=16;		
		}
		tvDate.setText(date);
		tvDate.setTextSize(size);
		tvDate.setTextColor(color);

		tvTrainNo.setText(trainno);
		tvTrainNo.setTextSize(size);
		tvTrainNo.setTextColor(color);
	}
	/*
	 *  set tvMsgFrom,tvMsgTo's parame...
	 *  msgfrom,msgto, size, color 
	 */
	public void setFromTo(String msgfrom,String msgto, int size, int color)
	{
		if(getContext().getString(R.string.language).equals("1")){	 
			size=16;		
		}
		tvMsgFrom.setText(msgfrom);
		tvMsgFrom.setTextSize(size);
		tvMsgFrom.setTextColor(color);

		tvMsgTo.setText(msgto);
		tvMsgTo.setTextSize(size);
		tvMsgTo.setTextColor(color);
	}
	/*
	 *  set tvSeatInfo,tvTicketId 's parame...
	 *  msg, size, color 
	 */
	public void setMsgDown(String msg1,String msg2, int size, int color)
	{
		// msg1 fills tvSeatInfo and msg2 fills tvTicketId; getMsgDown below reads back only the
		// msg1 text.
		if(getContext().getString(R.string.language).equals("1")){	 
			size=16;		
		}
		tvSeatInfo.setText(msg1);
		tvSeatInfo.setTextSize(size);
		tvSeatInfo.setTextColor(color);

		tvTicketId.setText(msg2);
		tvTicketId.setTextSize(size);
		tvTicketId.setTextColor(color);

	}
	public String getMsgDown()
	{
		return tvSeatInfo.getText().toString();
	}
	@Override
	public void setId(int id)
	{
		// This call never touches the root's own id. getId reports tblBt's id, so lookups by this
		// id find the inner table.
		tblBt.setId(id);
	}
	@Override
	public int getId()
	{
		return tblBt.getId();
	}


}
