/*
 * Dish type with a selection flag and a count, starting as false and zero.
 */
package com.dratatec.cantinbooking.analysis.bean;

public class TakeoutDishTypeItem {
	public int ID;
	public String Name;
	public boolean isSelected;
	public int count;

}
