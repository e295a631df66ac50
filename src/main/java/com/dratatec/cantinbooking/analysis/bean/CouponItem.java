/*
 * A coupon record with no fields of its own; all reading, including from a Parcel, is done by
 * ExpendItem.
 */
package com.dratatec.cantinbooking.analysis.bean;

import android.os.Parcel;

/**
 * 优惠券记录：字段与ExpendItem相同（ID、Name、Remark、Status、Expired、DistributeTime、
 * DistributeAdminID、UsedTime、UsedAdminID），优惠券接口以此类型返回。
 */
public class CouponItem extends ExpendItem {

	public CouponItem(Parcel in) {
		super(in);
	}
}
