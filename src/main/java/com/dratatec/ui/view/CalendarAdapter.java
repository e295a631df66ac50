/*
 * Plain holder for a calendar's holiday list, context, month and selected day. It does no adapting
 * itself; month starts at -1 when unset, and the selected day is fixed at construction since it
 * has no setter.
 */
package com.dratatec.ui.view;

import android.content.Context;

import com.dratatec.cantinbooking.analysis.bean.ResCalendar;

import java.util.ArrayList;

public class CalendarAdapter {
	private ArrayList<ResCalendar> mHolidays = null;
	private Context mContext = null;
	private int mMonth = -1;
	private int selectDay = 0;

	/*
	 * 构造函数
	 */
	public CalendarAdapter(Context c, ArrayList<ResCalendar> holidays,
			int currentMonth, int day) {

		mContext = c;
		mHolidays = holidays;
		mMonth = currentMonth;
		selectDay = day;
	}

	public ArrayList<ResCalendar> getmHolidays() {
		return mHolidays;
	}

	public void setmHolidays(ArrayList<ResCalendar> mHolidays) {
		this.mHolidays = mHolidays;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public int getmMonth() {
		return mMonth;
	}

	public void setmMonth(int mMonth) {
		this.mMonth = mMonth;
	}

	public int getDay() {
		return selectDay;
	}

}
