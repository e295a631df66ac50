/*
 * A single mutable counter: callers read the number to request with getPage and move it with the
 * other three methods.
 */
package com.dratatec.utils;

/**
 * 分页页码控制，页码从1开始
 */
public class PageControl {
	private int page = 1;

	public int getPage() {
		return page;
	}

	/**
	 * 下一页
	 */
	public void plusPage() {
		page++;
	}

	/**
	 * 退回上一页（加载失败后，重试时再请求同一页）
	 */
	public void reducePage() {
		page--;
	}

	/**
	 * 回到第一页
	 */
	public void resetPage() {
		page = 1;
	}
}
