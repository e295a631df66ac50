package com.dratatec.cantinbooking.analysis.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券记录：字段与ExpendItem相同（ID、Name、Remark、Status、Expired、DistributeTime、
 * DistributeAdminID、UsedTime、UsedAdminID），优惠券接口以此类型返回。
 */
public class CouponItem extends ExpendItem {

	public CouponItem(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<CouponItem> CREATOR = new Parcelable.Creator<CouponItem>() {
		public CouponItem createFromParcel(Parcel in) {
			return new CouponItem(in);
		}

		public CouponItem[] newArray(int size) {
			return new CouponItem[size];
		}
	};
}
