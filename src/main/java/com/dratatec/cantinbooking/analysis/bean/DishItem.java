/*
 * Dish record; IsDel and Recommend are stored as plain ints, not booleans.
 */
package com.dratatec.cantinbooking.analysis.bean;

public class DishItem {
	public int ID;
	public int ShopID;
	public int DishTypeID;
	public int IsDel;
	public int Recommend;
	public String Name;
	public String DishPic;
	public String Unit;
	public int OrderCount;
}
