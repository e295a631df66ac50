/*
 * Parcelable reservation record of seventeen public fields, with WorkTypeTime and Status as
 * Strings. writeToParcel and the Parcel constructor share one order matching declaration order,
 * and CREATOR rebuilds instances through that constructor.
 */
package com.dratatec.cantinbooking.analysis.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReservationItem implements Parcelable{
public	 int OrderID;
public	 int MemberID;
public	 String Name;
public	 String Phone;
public	 int Sex;
public	 int IsVIP;
public	 String WorkTypeName;
public	 String WorkTypeTime;
public	 String OrderStartTime;
public	 String OrderEndTime;
public	 String Status;
public   String Remark;
public	 int WorkTimeId;
public	 String AdminName;
public	 int AdminID;
public	 String ETA;
public   int IsOrderDish;

public int describeContents() {
	return 0;
}

public void writeToParcel(Parcel dest, int flags) {
	dest.writeInt(OrderID);
	dest.writeInt(MemberID);
	dest.writeString(Name);
	dest.writeString(Phone);
	dest.writeInt(Sex);
	dest.writeInt(IsVIP);
	dest.writeString(WorkTypeName);
	// WorkTypeTime is written with writeString here, so the constructor must read it with
	// readString at the same eighth position.
	dest.writeString(WorkTypeTime);
	dest.writeString(OrderStartTime);
	dest.writeString(OrderEndTime);
	dest.writeString(Status);
	dest.writeString(Remark);
	dest.writeInt(WorkTimeId);
	dest.writeString(AdminName);
	dest.writeInt(AdminID);
	dest.writeString(ETA);
	dest.writeInt(IsOrderDish);
}
/**
 * Reads the seventeen values in written order; for example, the thirteenth read is the int
 * WorkTimeId and the fourteenth is the String AdminName.
 */
public ReservationItem(Parcel in){
	OrderID=in.readInt();
	MemberID=in.readInt();
	Name=in.readString();
	Phone=in.readString();
	Sex=in.readInt();
	IsVIP=in.readInt();
	WorkTypeName=in.readString();
	WorkTypeTime=in.readString();
	OrderStartTime=in.readString();
	OrderEndTime=in.readString();
	Status=in.readString();
	Remark=in.readString();
	WorkTimeId=in.readInt();
	AdminName=in.readString();
	AdminID=in.readInt();
	ETA=in.readString();
	IsOrderDish=in.readInt();
	
}
/**
 * newArray is declared before createFromParcel; method order inside the anonymous class has no
 * effect.
 */
public static final  Parcelable.Creator<ReservationItem> CREATOR=new Creator<ReservationItem>() {
	
	public ReservationItem[] newArray(int size) {
		return new ReservationItem[size];
	}
	
	public ReservationItem createFromParcel(Parcel source) {
		return new ReservationItem(source);
	}
};
}
