/*
 * Holds the header's buttons, date texts, title and date area, looked up once in the given view.
 * It also holds the calendar mDC, which starts at the moment of construction. isToday compares
 * another calendar with mDC by whole local days.
 */
package com.dratatec.cantinbooking.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;

import java.util.Calendar;
import java.util.Locale;

public class MainHeaderView {
	public ImageButton ibtn_left = null;
	public ImageButton ibtn_right = null;
	public TextView tv_date_week = null;
	public TextView tv_date_day = null;
	public TextView tv_date_day2 = null;
	public TextView tv_title = null;
	public LinearLayout ll_date = null;
	private int today = 0;
	/**
	 * Reference day for isToday; it holds the construction time until some caller changes it.
	 */
	public Calendar mDC = Calendar.getInstance(Locale.CHINA);

	public MainHeaderView(View v) {
		ibtn_left = (ImageButton) v.findViewById(R.id.ibtn_header_left);
		ibtn_right = (ImageButton) v.findViewById(R.id.ibtn_header_right);

		tv_date_week = (TextView) v.findViewById(R.id.tv_header_date_week);
		tv_date_day = (TextView) v.findViewById(R.id.tv_header_date_day_1);
		tv_date_day2 = (TextView) v.findViewById(R.id.tv_header_date_day_2);

		tv_title = (TextView) v.findViewById(R.id.tv_header_title);
		ll_date = (LinearLayout) v.findViewById(R.id.ll_header_date);
	}

	// Days between the header's current date and the given date (local days since 1970)
	public int isToday(Calendar dc) {
		// Adding the zone and DST offsets turns UTC millis into local millis, so integer division
		// by 86400000, the millis in a day, counts local calendar days. Two times on the same
		// local day give 0, and a date one day after mDC gives 1.
		int time1 = (int) ((dc.getTimeInMillis() + dc.get(Calendar.ZONE_OFFSET) + dc.get(Calendar.DST_OFFSET)) / 86400000L);
		int time2 = (int) ((mDC.getTimeInMillis() + mDC.get(Calendar.ZONE_OFFSET) + mDC.get(Calendar.DST_OFFSET)) / 86400000L);
		return time1 - time2;
	}

	public int getDayPosition() {
		return today;
	}
}
