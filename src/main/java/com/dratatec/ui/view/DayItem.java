/*
 * Plain data for one calendar day: the day text, a festival name, whether it is a holiday, whether
 * it can be reached, and its month. Defaults are empty strings, not a holiday, reachable, and
 * month 0.
 */
package com.dratatec.ui.view;

public class DayItem {
	// 几号
	private String day = "";
	// 节日
	private String festival = "";
	// 是否节假日
	private boolean isHoliday = false;
	// 是否可以到达
	private boolean isAble = true;
	// 月
	private int month = 0;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getFestival() {
		return festival;
	}

	public void setFestival(String festival) {
		this.festival = festival;
	}

	public boolean isHoliday() {
		return isHoliday;
	}

	public void setHoliday(boolean isHoliday) {
		this.isHoliday = isHoliday;
	}

	public boolean isAble() {
		return isAble;
	}

	public void setAble(boolean isAble) {
		this.isAble = isAble;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

}
