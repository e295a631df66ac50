/*
 * A page number with its list of TakeoutDishItem entries.
 */
package com.dratatec.cantinbooking.analysis.bean;

import java.util.List;

public class TakeoutDish {
	public int page;
	public List<TakeoutDishItem> list;

}
