/*
 * Calendar entry whose strings default to empty and whose numbers default to zero, so they are
 * never null unless assigned.
 */
package com.dratatec.cantinbooking.analysis.bean;

public class ResCalendar {
	public String holidayID = "";
	public String holiday = "";
	public String remark = "";
	public String clinicID = "";// 门店id
	public int day = 0;
	public int month = 0;
	public int year = 0;
}
