/*
 * Builds one row of a message list: a state icon, a one-line message with an optional time line,
 * and a hidden delete button, above a one-pixel divider. The icon's tag holds a delete state: 0
 * normal, 1 deletable and 2 ready to delete. Icon clicks move a row between states 1 and 2, while
 * callers move rows into and out of delete mode with setCanDelete and setCancelDelete. In the
 * normal state, isSeen decides whether the unseen icon shows.
 */
package com.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecom.thsrc.R;

@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
public class CMPMessage extends LinearLayout {
    private LinearLayout mainlayout;
    public TextView tvHistoryMessage;
    public TextView tvTime;
    public ImageView iv;
    public CMPtitleRightButton btnDelete;
    // divider line, color set by setLineColor
    private View v;

    // Only the exact string "false" counts as unseen; any other value, including "False", shows no
    // icon.
    private String isSeen = "false";

    public CMPMessage(Context context, int tag, int id, String isSeen) {
        super(context);
        this.setPadding(0, 0, 0, 5);
        this.setOrientation(LinearLayout.VERTICAL);

        this.setTag(tag);
        this.isSeen = isSeen;

        mainlayout = new LinearLayout(context);
        mainlayout.setId(id);
        mainlayout.setGravity(Gravity.CENTER_VERTICAL);

        iv = new ImageView(context);
        if (isSeen.equals("false")) iv.setImageResource(R.drawable.icon_info_org_x24);
        iv.setTag(0);
        iv.setOnClickListener(ivClick);

        mainlayout.addView(iv, new LinearLayout.LayoutParams(40, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        tvHistoryMessage = new TextView(context);
        tvHistoryMessage.setTextColor(Color.BLACK);
        tvHistoryMessage.setTextSize(18f);
        tvHistoryMessage.setPadding(0, 0, 5, 0);
        tvHistoryMessage.setMaxLines(1);
        tvHistoryMessage.setEllipsize(TextUtils.TruncateAt.END);
        ll.addView(tvHistoryMessage);

        // Rows tagged below 2 get no time line and leave tvTime null, which is why setTime checks
        // it.
        if (tag < 2) ll.setPadding(0, 5, 0, 0);
        else {
            tvTime = new TextView(context);
            tvTime.setTextColor(Color.DKGRAY);
            tvTime.setTextSize(14f);
            // The negative top padding pulls the time text up against the message line.
            tvTime.setPadding(0, -5, 5, 0);
            tvTime.setMaxLines(1);
            tvTime.setEllipsize(TextUtils.TruncateAt.END);
            ll.addView(tvTime);
        }

        // Weight 1 lets the text column take the width left between the 40-pixel icon and the
        // delete button.
        mainlayout.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 40, 1.0f));

        btnDelete = new CMPtitleRightButton(context);
        btnDelete.setPadding(0, 0, 0, 0);
        btnDelete.setText(getContext().getString(R.string.delete), 16, Color.WHITE);
        btnDelete.setBtnVisibility(View.GONE);
        btnDelete.setImg(R.drawable.button_red);
        btnDelete.setTag(tag);
        btnDelete.setId(id);

        mainlayout.addView(btnDelete, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 40));

        this.addView(mainlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 40));

        v = new View(context);
        v.setBackgroundColor(Color.LTGRAY);
        this.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
    }

    public void setIsSeen(String seen) {
        this.isSeen = seen;
        setIsSeen();
    }

    public void setIsSeen() {
        if (isSeen.equals("false")) {
            iv.setImageResource(R.drawable.icon_info_org_x24);
        } else {
            // Resource 0 clears the image.
            iv.setImageResource(0);
        }
    }

    public void setInfo(String m) {
        tvHistoryMessage.setText(m);
    }

    public void setTime(String time) {
        if (tvTime != null) {
            tvTime.setText(time);
        }
    }

    // Only mainlayout is hidden or shown, so the row itself and its divider stay in place. The
    // padding switch collapses the row's spacing while hidden.
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.GONE) {
            this.setPadding(0, 0, 0, 0);
        } else {
            this.setPadding(10, 0, 10, 5);
        }
        mainlayout.setVisibility(visibility);
    }

    public void setCanDelete() {
        iv.setImageResource(R.drawable.minus);
        iv.setTag(1); // 0:不刪 1:可刪 2:準備刪
        btnDelete.setBtnVisibility(View.GONE);
    }

    public void setReadyDelete() {
        iv.setImageResource(R.drawable.minusl);
        iv.setTag(2);
        btnDelete.setBtnVisibility(View.VISIBLE);
    }

    // Restores the unseen icon first, then returns to state 0, where icon clicks are ignored.
    public void setCancelDelete() {
        setIsSeen();
        iv.setTag(0); // 0:不刪 1:可刪 2:準備刪
        btnDelete.setBtnVisibility(View.GONE);
    }

    public void setLineColor(int color) {
        v.setBackgroundColor(color);
    }

    // The id lives on mainlayout, so setId and getId stay consistent with the id given at
    // construction.
    @Override
    public void setId(int id) {
        mainlayout.setId(id);
    }

    @Override
    public int getId() {
        return mainlayout.getId();
    }

    // Clicks toggle between states 1 and 2. State 0 ignores them, so a row responds only after
    // setCanDelete.
    private View.OnClickListener ivClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            switch (tag) {
                case 0:
                    break;
                case 1:
                    // 要刪他
                    setReadyDelete();
                    break;
                case 2:
                    // 想一下,不刪
                    setCanDelete();
                    break;
            }
        }
    };

    // Registers the listener on this whole row view, not on mainlayout.
    public void setmainlayoutOnTouchListener(OnTouchListener onTouchListener) {
        this.setOnTouchListener(onTouchListener);
    }
}
