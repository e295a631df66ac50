/*
 * Binds the views of a shared date header found by id in the given activity, so the activity can
 * set its title and date texts. The left button finishes the application's current activity.
 * isToday gives the day offset of a Calendar from the day this header was built.
 */
package com.dratatec.cantinbooking.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.app.ELApplication;
import com.dratatec.cantinbooking.R;

import java.util.Calendar;
import java.util.Locale;

public class OHeaderView {

	public ImageButton ibtn_left = null;
	public ImageButton ibtn_right = null;
	public TextView tv_title = null;
	public TextView tv_right = null;

	public LinearLayout ll_date = null;
	public TextView tv_week = null;
	public TextView tv_day1 = null;
	public TextView tv_day2 = null;

	/**
	 * Captured once at construction, so isToday offsets count from that day even if the screen
	 * stays open past midnight.
	 */
	private Calendar mDC = Calendar.getInstance(Locale.CHINA);
	private int today = 0;

	public OHeaderView(Activity activity) {

		ibtn_left = (ImageButton) activity
				.findViewById(R.id.ibtn_other_header_left);
		ibtn_right = (ImageButton) activity
				.findViewById(R.id.ibtn_other_header_right);
		tv_title = (TextView) activity.findViewById(R.id.tv_other_header_title);
		tv_right = (TextView) activity.findViewById(R.id.tv_other_header_right);

		ll_date = (LinearLayout) activity.findViewById(R.id.ll_oheader_date);
		tv_week = (TextView) activity.findViewById(R.id.tv_oheader_date_week);
		tv_day1 = (TextView) activity.findViewById(R.id.tv_oheader_date_day_1);
		tv_day2 = (TextView) activity.findViewById(R.id.tv_oheader_date_day_2);

		ibtn_left.setOnClickListener(mListener);
		tv_right.setOnClickListener(mListener);
	}

	/**
	 * Returns the days from today: tomorrow gives 1, and an earlier day (also of an earlier year)
	 * gives a negative value.
	 */
	public int isToday(Calendar calendar) {
		
		// 自1970年起的第几天（本地时间）
		int cc = (int) ((calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 86400000L);
		// Adding the zone and DST offsets turns UTC milliseconds into local time before dividing
		// by the milliseconds in a day. Two local dates two days apart give cc = nc + 2, so the
		// result is 2.
		int nc = (int) ((mDC.getTimeInMillis() + mDC.get(Calendar.ZONE_OFFSET) + mDC.get(Calendar.DST_OFFSET)) / 86400000L);
		return cc - nc;
	}

	public int getDayPosition() {
		return today;
	}

	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_other_header_left:
				// Finishes whatever activity ELApplication reports as current, not necessarily the
				// one passed to the constructor.
				ELApplication.getInstance().getCurrentActivity().finish();
				break;
			default:
				break;
			}
		}
	};
}
