/*
 * One order line: IDs, count, float unit price and a nested DishItem.
 */
package com.dratatec.cantinbooking.analysis.bean;

public class Dish {
	public int ID;
	public int OrderID;
	public int DishID;
	public int Count;
	public float UnitPrice;
	public DishItem dish;
}
