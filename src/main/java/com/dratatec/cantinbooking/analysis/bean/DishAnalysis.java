/*
 * Result with an int state, a message, a Dish list and a float total price.
 */
package com.dratatec.cantinbooking.analysis.bean;

import java.util.ArrayList;

public class DishAnalysis {

	public int state;
	public ArrayList<Dish> data;
	public float totalPrice;
	public String message;
}
