/*
 * Shows the details of one past ticket: onCreate reads the pnr and actiondate extras and hands
 * them, with the screen width, to CMPticketDetailInfo inside a scroll view under the title bar.
 * The dialog callbacks do nothing.
 */
package com.ecom.thsrc;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.ex.ActivityExYtYm;
import com.android.ui.CMPticketDetailInfo;

public class HistoryTransRecDetailForm extends ActivityExYtYm {
	private LinearLayout tdbg;
	private CMPticketDetailInfo ticketInfo;
	private String pnr="",actiondate="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getString(R.string.ticket_details_title), 22, Color.WHITE);
		setBtnStatus(true, false);
		setFormClass(this);
		setLeftBtnText(getString(R.string.returns));
		setMenuBarAt(5);
		// getExtras is null for an intent without extras, so the caller must supply a bundle; a
		// missing key leaves that field null.
		Bundle bd=getIntent().getExtras();
		pnr=bd.getString("pnr");
		actiondate=bd.getString("actiondate");
		
		LinearLayout svbg = new LinearLayout(this);
		ScrollView sv = new ScrollView(this);
		svbg.setPadding(0, 0, 0, 0);
		svbg.setOrientation(LinearLayout.VERTICAL);
		tdbg = new LinearLayout(this);
		tdbg.setPadding(0, 0, 0, 10);
		tdbg.setOrientation(LinearLayout.VERTICAL);
		createTicketDetail();
		sv.addView(tdbg);
		svbg.addView(sv,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		linearlayout.addView(svbg,new LayoutParams(LayoutParams.FILL_PARENT,iDisplayHeight-120));
	}
	private void createTicketDetail(){
		// Must run after pnr and actiondate are read in onCreate.
		ticketInfo=new CMPticketDetailInfo(this,pnr,actiondate,iDisplayWidth);
		tdbg.addView(ticketInfo);
	}
	@Override
	public void onCancel(int id) {
	}
	@Override
	public void onDone(int id, Object param1, Object param2) {
	}
	@Override
	public void onRun(String etcode) {
	}
}
