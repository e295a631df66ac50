/*
 * Five permission values, each held as a plain int rather than a boolean.
 */
package com.dratatec.cantinbooking.analysis.bean;

public class PermissionItem  {
	public int ChargeSpendStatistics;
	public int SearchMemberOnly;
	public int Groupmessagelog;
	public int AllowRecharge;
	public int AllowSpand;
}
