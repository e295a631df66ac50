/*
 * Details of one takeout order: customer, counts, address, total, remark, times and a list of
 * TakeoutDishItem.
 */
package com.dratatec.cantinbooking.analysis.bean;

import java.util.List;

public class TakeoutOrderDetailsItem {
	public int ID;
	public String Name;
	public String Phone;
	public int DishTotal;
	public int DishCount;
	public String Address;
	public float Total;
	public String Remark;
	public List<TakeoutDishItem> DishList;
	public String AddTime;
	public String ToTime;
}
