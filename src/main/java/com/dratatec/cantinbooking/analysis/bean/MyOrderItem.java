/*
 * Parcelable order record of twenty-five public fields covering object, member, work type and
 * time, status, admin and dish-order data. writeToParcel emits the fields in one fixed order, and
 * the Parcel constructor reads them back in that order. CREATOR builds instances through that
 * constructor. Status is kept as a String here.
 */
package com.dratatec.cantinbooking.analysis.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MyOrderItem implements Parcelable {
	public int OrderID;
	public int ObjectID;
	public String ObjectName;
	public int ObjectTypeID;
	public String ObjectTypeName;
	public int MemberID;
	public String Name;
	public int Sex;
	public String Phone;
	public int IsVIP;
	public String WorkTypeName;
	public int WorkTypeTime;
	public String OrderStartTime;
	public String OrderEndTime;
	public String Status;
	public String Remark;
	public int WorkTimeID;
	public int AdminID;
	public String AdminName;
	public String WorkTimeName;
	public String NumberOfPeople;
	public String Remarks;
	public String ETA;
	public int IsOrderDish;
	public String OrderDate;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is the Parcel layout and must stay in step with the constructor. Any new
	 * field must be added at the same position on both sides.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.OrderID);
		dest.writeInt(this.ObjectID);
		dest.writeString(this.ObjectName);
		dest.writeInt(this.ObjectTypeID);
		dest.writeString(this.ObjectTypeName);
		dest.writeInt(this.MemberID);
		dest.writeString(this.Name);
		dest.writeInt(this.Sex);
		dest.writeString(this.Phone);
		dest.writeInt(this.IsVIP);
		dest.writeString(this.WorkTypeName);
		dest.writeInt(this.WorkTypeTime);
		dest.writeString(this.OrderStartTime);
		dest.writeString(this.OrderEndTime);
		dest.writeString(this.Status);
		dest.writeString(this.Remark);
		dest.writeInt(this.WorkTimeID);
		dest.writeInt(this.AdminID);
		dest.writeString(this.AdminName);
		dest.writeString(this.WorkTimeName);
		dest.writeString(this.NumberOfPeople);
		dest.writeString(this.Remarks);
		dest.writeString(this.ETA);
		// These two are written last, after ETA, so the constructor's final two reads must be
		// IsOrderDish and then OrderDate.
		dest.writeInt(IsOrderDish);
		dest.writeString(OrderDate);
	}

	/**
	 * Mirrors writeToParcel position by position; for example, the twelfth value is the int
	 * WorkTypeTime. Reading a String where an int was written would misalign all later fields.
	 */
	public MyOrderItem(Parcel in) {
		OrderID = in.readInt();
		ObjectID = in.readInt();
		ObjectName = in.readString();
		ObjectTypeID = in.readInt();
		ObjectTypeName = in.readString();
		MemberID = in.readInt();
		Name = in.readString();
		Sex = in.readInt();
		Phone = in.readString();
		IsVIP = in.readInt();
		WorkTypeName = in.readString();
		WorkTypeTime = in.readInt();
		OrderStartTime = in.readString();
		OrderEndTime = in.readString();
		Status = in.readString();
		Remark = in.readString();
		WorkTimeID = in.readInt();
		AdminID = in.readInt();
		AdminName = in.readString();
		WorkTimeName = in.readString();
		NumberOfPeople = in.readString();
		Remarks = in.readString();
		ETA = in.readString();
		IsOrderDish = in.readInt();
		OrderDate = in.readString();
	}

	public static final Parcelable.Creator<MyOrderItem> CREATOR = new Parcelable.Creator<MyOrderItem>() {
		public MyOrderItem createFromParcel(Parcel in) {
			return new MyOrderItem(in);
		}

		public MyOrderItem[] newArray(int size) {
			return new MyOrderItem[size];
		}
	};
}
