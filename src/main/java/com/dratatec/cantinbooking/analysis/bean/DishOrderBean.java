/*
 * Order summary fields that also hold a SlideView, which ties this data object to a UI view
 * instance.
 */
package com.dratatec.cantinbooking.analysis.bean;

import com.dratatec.ui.view.SlideView;

public class DishOrderBean {
	public int ShopID;
	public int ID;
	public String Name;
	public String Phone;
	public float DishTotal;
	public int DishCount;
	public String DistributionDate;
	public String DistributionDistrict;
	public String TimeName;
	public float Total;
	public int Status;
	public SlideView slideView;
}
