/*
 * Pairs an order date string with an integer count.
 */
package com.dratatec.cantinbooking.analysis.bean;

public class DateReservationItem {
	public String OrderDate;
	public int Count;
	
}
