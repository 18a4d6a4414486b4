package com.android.ex;

import android.os.Build;
import android.os.Bundle;

import com.android.util.FieldRegular;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Title bar, left/right title buttons and the bottom menu bar with one wide button, as in
 * ActivityExYtYmYmYb, plus the time fields and device flag that ActivityExYtYm keeps.
 */
public abstract class ActivityExYtYmYb extends ActivityExYtYmYmYb {

	public String m1HourDateTime = "";
	public int mDayOfWeek = 0;
	public boolean isAndroid4 = false;

	protected Calendar cal = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same device list as ActivityExYtYm: API 15 Sony (SEMC) models.
		isAndroid4 = Build.VERSION.SDK_INT == 15 && "SEMC".equals(Build.BRAND)
				&& Arrays.asList("LT15i", "ST17i", "ST18i", "LT18i", "MT11i").contains(Build.DEVICE);
		// cal is shifted one hour, so m1HourDateTime and mDayOfWeek can fall on the next day.
		cal.add(Calendar.HOUR, 1);
		m1HourDateTime = FieldRegular.formatDate(cal, 6);
		mDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
	}
}
