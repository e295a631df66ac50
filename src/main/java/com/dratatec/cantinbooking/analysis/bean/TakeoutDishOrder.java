/*
 * List of TakeoutDishOrderItem plus an int TotalPage.
 */
package com.dratatec.cantinbooking.analysis.bean;

import java.util.ArrayList;

public class TakeoutDishOrder {
	
	 public ArrayList<TakeoutDishOrderItem> DishOrderList;
	 public int TotalPage;
}
