/*
 * Result that adds a list of TakeoutDishTypeItem and a float Fee to the inherited state and
 * message.
 */
package com.dratatec.cantinbooking.analysis.bean;

import java.util.List;

public class TProductCate extends StateAnalysis {

	public List<TakeoutDishTypeItem> data;
	public float Fee;

}
