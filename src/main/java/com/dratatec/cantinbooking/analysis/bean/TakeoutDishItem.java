/*
 * Extends DishItem with a price and count from the server, plus three client-side ints behind
 * plain getters and setters. All three ints stay at zero until they are set.
 */
package com.dratatec.cantinbooking.analysis.bean;

/**
 * 外卖菜品：UnitPrice为单价（文本），Count为点的份数；
 * curPage、totalPage、typePosition是客户端记录的分页和所属分类位置，不来自服务器。
 */
public class TakeoutDishItem extends DishItem {
	public String UnitPrice;
	public int Count;

	private int curPage;
	private int totalPage;
	private int typePosition;

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTypePosition() {
		return typePosition;
	}

	public void setTypePosition(int typePosition) {
		this.typePosition = typePosition;
	}
}
