/*
 * Wraps one ListView in a horizontal layout to show a scrolling column of strings, with the row
 * layout chosen by an alignment keyword. The setters pass sizing, selection and listeners straight
 * to the list, which is also public as cmpWlb for direct use.
 */
package com.android.ui;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ecom.thsrc.R;

public class CMPspinnerWheel extends LinearLayout {
	public ListView cmpWlb;
	/**
	 * Static, so each new instance replaces the array held here for every instance.
	 */
	private static String Data[];

	public CMPspinnerWheel(Context context, String data[], String paddingtype) {
		super(context);
		Data = data;

		setOrientation(LinearLayout.HORIZONTAL);
		cmpWlb = new ListView(context);
		ArrayAdapter<String> wlbHourlist;
		// "left" and "right" select their own row layouts; any other value gets the default
		// layout, and a null type throws when equals is called.
		if (paddingtype.equals("left"))
			wlbHourlist = new ArrayAdapter<String>(context,
					R.layout.cmpwlbleft, Data);
		else if (paddingtype.equals("right"))
			wlbHourlist = new ArrayAdapter<String>(context,
					R.layout.cmpwlbright, Data);
		else
			wlbHourlist = new ArrayAdapter<String>(context, R.layout.cmpwlb,
					Data);

		cmpWlb.setBackgroundResource(R.drawable.wlb);

		cmpWlb.setAdapter(wlbHourlist);
		cmpWlb.setDividerHeight(0);
		// A zero cache color hint stops the list from painting a solid color over its background
		// drawable while scrolling.
		cmpWlb.setCacheColorHint(0);
		cmpWlb.setFadingEdgeLength(100);
		cmpWlb.setFastScrollEnabled(false);
		cmpWlb.setVerticalScrollBarEnabled(false);

		addView(cmpWlb);

	}

	public void setWlbBackgroundResource(int resource) {
		cmpWlb.setBackgroundResource(resource);
	}

	public void setWlbLayoutParams(int width, int height) {
		cmpWlb.setLayoutParams(new LayoutParams(width, height));
	}

	public void setWlbSelection(int iselect) {
		cmpWlb.setSelection(iselect);
	}

	/**
	 * Places item iselect y pixels below the top edge of the list.
	 */
	public void setWlbSelectionFromTop(int iselect, int y) {
		cmpWlb.setSelectionFromTop(iselect, y);

	}

	public void setOnWlbScrollListener(AbsListView.OnScrollListener onScrollListener) {
		cmpWlb.setOnScrollListener(onScrollListener);
	}

	public void setOnWlbItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		cmpWlb.setOnItemClickListener(onItemClickListener);
	}

	public void setOnWlbItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
		cmpWlb.setOnItemSelectedListener(onItemSelectedListener);
	}
}
