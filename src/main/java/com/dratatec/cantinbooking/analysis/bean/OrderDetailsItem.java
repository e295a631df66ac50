/*
 * Order summary: ID, customer name and phone, dish total and count, total, and an int status.
 */
package com.dratatec.cantinbooking.analysis.bean;

public class OrderDetailsItem {
	public int ID;
	public String Name;
	public String Phone;
	public float DishTotal;
	public int DishCount;
	public float Total;
	public int Status;
	}
