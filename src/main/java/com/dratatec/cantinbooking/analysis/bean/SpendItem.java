/*
 * The public fields are filled directly; there are no methods or checks.
 */
package com.dratatec.cantinbooking.analysis.bean;

/**
 * 会员的一条消费记录：Spending为消费金额，SpendingTime为消费时间
 */
public class SpendItem {
	public float Spending;
	public String SpendingTime;
}
