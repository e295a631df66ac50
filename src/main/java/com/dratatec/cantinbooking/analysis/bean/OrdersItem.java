/*
 * Parcelable order record of twenty-four public fields, close to MyOrderItem but with Status as an
 * int and no IsOrderDish. writeToParcel and the Parcel constructor both follow declaration order,
 * and CREATOR rebuilds instances through that constructor.
 */
package com.dratatec.cantinbooking.analysis.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrdersItem  implements Parcelable{
	
	public int OrderID;
	public int ObjectID;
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
	public String OrderDate;
	public String ETA;
	public int Status;
	public String Remark;
	public int WorkTimeID;
	public String WorkTimeName;
	public int AdminID;
	public String AdminName;
	public String ObjectName;
	public String NumberOfPeople;
	public String Remarks;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in declaration order, and the constructor mirrors it, so a new field must be
		// inserted at the same position in both.
		dest.writeInt(this.OrderID);
		dest.writeInt(this.ObjectID);
	    dest.writeInt(this.ObjectTypeID);
		dest.writeString(this.ObjectTypeName);
		dest.writeInt(this.MemberID);
		dest.writeString(this.Name);
		dest.writeInt(this.Sex);
		dest.writeString(Phone);
		dest.writeInt(this.IsVIP);
		dest.writeString(WorkTypeName);
		dest.writeInt(this.WorkTypeTime);
		dest.writeString(OrderStartTime);
		dest.writeString(OrderEndTime);
		dest.writeString(OrderDate);
		dest.writeString(ETA);
		// Status is written as an int here, so the constructor must use readInt at this position,
		// unlike the String status in MyOrderItem.
		dest.writeInt(Status);
		dest.writeString(Remark);
		dest.writeInt(WorkTimeID);
		dest.writeString(WorkTimeName);
		dest.writeInt(AdminID);
		dest.writeString(AdminName);
		dest.writeString(ObjectName);
		dest.writeString(NumberOfPeople);
		dest.writeString(Remarks);
	}
	/**
	 * Reads the 24 values back in the written order; for example, the sixteenth is the int Status
	 * and the twenty-second is the String ObjectName.
	 */
	public OrdersItem(Parcel in){
		OrderID=in.readInt();
		ObjectID=in.readInt();
		ObjectTypeID=in.readInt();
		ObjectTypeName=in.readString();
		MemberID=in.readInt();
		Name=in.readString();
		Sex=in.readInt();
		Phone=in.readString();
		IsVIP=in.readInt();
		WorkTypeName=in.readString();
		WorkTypeTime=in.readInt();
		OrderStartTime=in.readString();
		OrderEndTime=in.readString();
		OrderDate=in.readString();
		ETA=in.readString();
		Status=in.readInt();
		Remark=in.readString();
		WorkTimeID=in.readInt();
		WorkTimeName=in.readString();
		AdminID=in.readInt();
		AdminName=in.readString();
		ObjectName=in.readString();
		NumberOfPeople=in.readString();
		Remarks=in.readString();
	}
	 public static final Parcelable.Creator<OrdersItem> CREATOR = new Parcelable.Creator<OrdersItem>() {  
	       //将Parcel对象反序列化为OrdersItem  
	       public  OrdersItem createFromParcel(Parcel in) {  
	        ///通过OrdersItem的有参构造函数真正实现了反序列化  
	    return new  OrdersItem(in);  
	       }  
	      
	       // Allocates an empty array of the requested size for Parcelable array reading.
	       public OrdersItem[] newArray(int size) {  
	    return new  OrdersItem[size];  
	       }};
			
			
}
