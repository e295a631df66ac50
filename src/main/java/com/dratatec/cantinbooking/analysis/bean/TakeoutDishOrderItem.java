/*
 * Takeout order summary whose DishOrderList holds items of this same type, so entries can nest;
 * DishTotal is an int here.
 */
package com.dratatec.cantinbooking.analysis.bean;

import java.util.ArrayList;

public class TakeoutDishOrderItem {
	
	public int ShopID;
	public int ID;
	public String Name;
	public String Phone;
	public int DishTotal;
	public int DishCount;
	public String DistributionDate;
	public String DistributionDistrict;
	public String TimeName;
	public float Total;
	public int Status;
	public ArrayList<TakeoutDishOrderItem> DishOrderList;

}
