/*
 * Time window record: ID, name, from and to times, and a cycle string.
 */
package com.dratatec.cantinbooking.analysis.bean;

public class DeliveryTimeItem {
	public int ID;
	public String TimeName;
	public String FromTime;
	public String ToTime;
	public String Cycle;
}
