/*
 * Member level record; its String field has the same name as the class, MemberLevel.
 */
package com.dratatec.cantinbooking.analysis.bean;

public class MemberLevel {
	public int ID;
	public String MemberLevel;
	public int ShopID;
	public int IsDefault;
}
