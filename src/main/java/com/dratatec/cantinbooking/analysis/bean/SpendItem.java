package com.dratatec.cantinbooking.analysis.bean;

/**
 * 会员的一条消费记录：Spending为消费金额，Balance为使用的余额，SpendingTime为消费时间
 */
public class SpendItem {
	public int MemberID;
	public int OrderID;
	public float Spending;
	public float Balance;
	public String Remark;
	public String SpendingTime;
}
