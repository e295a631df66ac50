/*
 * Logged-in admin data: IDs, names, a session key string and a nested PermissionItem.
 */
package com.dratatec.cantinbooking.analysis.bean;

public class UserItem {
	public int AdminId;
	public String ShopName;
	public String Name;
	public String LoginName;
	public String SessionKey;
	public int AdminType;
	public PermissionItem Permission;

}
