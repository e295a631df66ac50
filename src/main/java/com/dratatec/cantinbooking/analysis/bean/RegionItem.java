/*
 * Region record with a ParentID link and an int DistrictLevel.
 */
package com.dratatec.cantinbooking.analysis.bean;

public class RegionItem {
	public int ID;
	public String Name;
	public int ParentID;
	public int DistrictLevel;
}
