/*
 * Builds a fixed, scrollable agreement screen: a heading message followed by six numbered clauses,
 * each read from a string resource. onCreate sets up the inherited title, left button and menu bar
 * position, then creates the msgbg container. It then calls the seven row builders, each of which
 * appends one TableRow to msgbg. msgbg is wrapped in a ScrollView and added to the inherited
 * linearlayout. The task and dialog callbacks are empty, so the screen adds no actions beyond what
 * the base class provides.
 */
package com.ecom.thsrc;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.ex.ActivityExYtYm;

public class UserProvisionForm extends ActivityExYtYm
{
    public int ivcount;
    public Cursor ivCursor;
    private LinearLayout msgbg;
    static String[] COUNTRIES;
    /**
     * Menu bar position passed to setMenuBarAt in onCreate; the constructor sets it to 5.
     */
    private int iMenuBarAt;
    
    public UserProvisionForm() {
        this.ivcount = 0;
        this.iMenuBarAt = 5;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(this.getString(R.string.agree), 22, -1);
        this.setBtnStatus(true, false);
        this.setLeftBtnText(this.getString(R.string.returns));
        this.setFormClass(this);
        this.setMenuBarAt(this.iMenuBarAt);
        final LinearLayout svbg = new LinearLayout(this);
        // msgbg must exist before the createOption calls below, because each of them appends its
        // row to it.
        this.msgbg = new LinearLayout(this);
        final ScrollView sv = new ScrollView(this);
        svbg.setPadding(0, 0, 0, 0);
        // Orientation 1 is vertical, so the wrapper and the message column stack their children
        // top to bottom.
        svbg.setOrientation(1);
        this.msgbg.setOrientation(1);
        this.msgbg.setPadding(10, 5, 10, 5);
        // Rows are appended in call order, so reordering these calls reorders the clauses on
        // screen. The heading row from createOption0 must come first.
        this.createOption0();
        this.createOption1();
        this.createOption2();
        this.createOption3();
        this.createOption4();
        this.createOption5();
        this.createOption6();
        sv.addView(this.msgbg);
        // The -1 and -2 layout values mean fill the parent and wrap the content. The scroll view
        // therefore spans the full width but takes only the height it needs.
        svbg.addView(sv, new ViewGroup.LayoutParams(-1, -2));
        // The block's height is the display height less a fixed 120 pixels. With an 800 pixel
        // display, the scroll area gets 680.
        this.linearlayout.addView(svbg, new ViewGroup.LayoutParams(-1, this.iDisplayHeight - 120));
    }
    
    /**
     * Heading row: a single padded TextView holding agree_msg, with no number label.
     */
    private void createOption0() {
        final TableRow tr0 = new TableRow(this);
        final TextView tvMsg0 = new TextView(this);
        tvMsg0.setPadding(0, 5, 5, 5);
        tvMsg0.setTextColor(-16777216);
        tvMsg0.setTextSize(18.0f);
        tvMsg0.setText(this.getString(R.string.agree_msg));
        tr0.addView(tvMsg0);
        this.msgbg.addView(tr0, new ViewGroup.LayoutParams(-1, -2));
    }
    
    /**
     * Numbered clause row: a number label sized to its own content, followed by the message view
     * in the same row. createOption2 through createOption6 repeat this shape, each with its own
     * label and agree_msg string.
     */
    private void createOption1() {
        final TableRow tr1 = new TableRow(this);
        final TextView tvOption1 = new TextView(this);
        tvOption1.setTextColor(-16777216);
        tvOption1.setText("1.");
        // The label's right padding of 5 separates the number from the clause text, which has no
        // horizontal padding of its own.
        tvOption1.setPadding(0, 5, 5, 5);
        tvOption1.setTextSize(18.0f);
        final TextView tvMsg1 = new TextView(this);
        tvMsg1.setTextColor(-16777216);
        tvMsg1.setPadding(0, 5, 0, 5);
        tvMsg1.setText(this.getString(R.string.agree_msg1));
        tvMsg1.setTextSize(18.0f);
        tr1.addView(tvOption1, new TableRow.LayoutParams(-2, -2));
        tr1.addView(tvMsg1);
        this.msgbg.addView(tr1, new ViewGroup.LayoutParams(-1, -2));
    }
    
    private void createOption2() {
        final TableRow tr2 = new TableRow(this);
        final TextView tvOption2 = new TextView(this);
        tvOption2.setTextColor(-16777216);
        tvOption2.setText("2.");
        tvOption2.setPadding(0, 5, 5, 5);
        tvOption2.setTextSize(18.0f);
        final TextView tvMsg2 = new TextView(this);
        tvMsg2.setTextColor(-16777216);
        tvMsg2.setText(this.getString(R.string.agree_msg2));
        tvMsg2.setPadding(0, 5, 0, 5);
        tvMsg2.setTextSize(18.0f);
        tr2.addView(tvOption2, new TableRow.LayoutParams(-2, -2));
        tr2.addView(tvMsg2);
        this.msgbg.addView(tr2, new ViewGroup.LayoutParams(-1, -2));
    }
    
    private void createOption3() {
        final TableRow tr3 = new TableRow(this);
        final TextView tvOption3 = new TextView(this);
        tvOption3.setTextColor(-16777216);
        tvOption3.setText("3.");
        tvOption3.setPadding(0, 5, 5, 5);
        tvOption3.setTextSize(18.0f);
        final TextView tvMsg3 = new TextView(this);
        tvMsg3.setTextColor(-16777216);
        tvMsg3.setText(this.getString(R.string.agree_msg3));
        tvMsg3.setPadding(0, 5, 0, 5);
        tvMsg3.setTextSize(18.0f);
        tr3.addView(tvOption3, new TableRow.LayoutParams(-2, -2));
        tr3.addView(tvMsg3);
        this.msgbg.addView(tr3, new ViewGroup.LayoutParams(-1, -2));
    }
    
    private void createOption4() {
        final TableRow tr4 = new TableRow(this);
        final TextView tvOption4 = new TextView(this);
        tvOption4.setTextColor(-16777216);
        tvOption4.setText("4.");
        tvOption4.setPadding(0, 5, 5, 5);
        tvOption4.setTextSize(18.0f);
        final TextView tvMsg4 = new TextView(this);
        tvMsg4.setTextColor(-16777216);
        tvMsg4.setText(this.getString(R.string.agree_msg4));
        tvMsg4.setPadding(0, 5, 0, 5);
        tvMsg4.setTextSize(18.0f);
        tr4.addView(tvOption4, new TableRow.LayoutParams(-2, -2));
        tr4.addView(tvMsg4);
        this.msgbg.addView(tr4, new ViewGroup.LayoutParams(-1, -2));
    }
    
    private void createOption5() {
        final TableRow tr5 = new TableRow(this);
        final TextView tvOption5 = new TextView(this);
        tvOption5.setTextColor(-16777216);
        tvOption5.setText("5.");
        tvOption5.setPadding(0, 5, 5, 5);
        tvOption5.setTextSize(18.0f);
        final TextView tvMsg5 = new TextView(this);
        tvMsg5.setTextColor(-16777216);
        tvMsg5.setText(this.getString(R.string.agree_msg5));
        tvMsg5.setPadding(0, 5, 0, 5);
        tvMsg5.setTextSize(18.0f);
        tr5.addView(tvOption5, new TableRow.LayoutParams(-2, -2));
        tr5.addView(tvMsg5);
        this.msgbg.addView(tr5, new ViewGroup.LayoutParams(-1, -2));
    }
    
    private void createOption6() {
        final TableRow tr6 = new TableRow(this);
        final TextView tvOption6 = new TextView(this);
        tvOption6.setTextColor(-16777216);
        tvOption6.setText("6.");
        tvOption6.setPadding(0, 5, 5, 5);
        tvOption6.setTextSize(18.0f);
        final TextView tvMsg6 = new TextView(this);
        tvMsg6.setTextColor(-16777216);
        tvMsg6.setText(this.getString(R.string.agree_msg6));
        tvMsg6.setPadding(0, 5, 0, 5);
        tvMsg6.setTextSize(18.0f);
        tr6.addView(tvOption6, new TableRow.LayoutParams(-2, -2));
        tr6.addView(tvMsg6);
        this.msgbg.addView(tr6, new ViewGroup.LayoutParams(-1, -2));
    }
    
    /**
     * Nothing here starts a task or dialog, so these listener callbacks are left empty.
     */
    @Override
    public void onDone(final int id, final Object params, final Object result) {
    }
    
    @Override
    public void onCancel(final int id) {
    }
    
    @Override
    public void onRun(final String etcode) {
    }
}
