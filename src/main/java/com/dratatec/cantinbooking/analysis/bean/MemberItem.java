/*
 * Parcelable member record with fourteen public fields. writeToParcel and the Parcel constructor
 * share one field order, which CREATOR relies on to rebuild instances.
 */
package com.dratatec.cantinbooking.analysis.bean;

import android.os.Parcel;
import android.os.Parcelable;

public  class MemberItem implements Parcelable{
	public int MemberID;
	public int UserID;
	public String MemberNum;
	public String MemberCardNum;
	public int ObjectID;
	public String Name;
	public int Sex;
	public String Phone;
	public int Score;
	public int IsVIP;
	public String Birthday;
	public String Address;
	public String Interest;
	public float Balance;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(MemberID);
		dest.writeInt(UserID);
		dest.writeString(MemberNum);
		dest.writeString(MemberCardNum);
		dest.writeInt(ObjectID);
		dest.writeString(Name);
		dest.writeInt(Sex);
		dest.writeString(Phone);
		dest.writeInt(Score);
		dest.writeInt(IsVIP);
		// Balance is written here, after IsVIP and before Birthday, which is not its declaration
		// order. The constructor reads it at the same position, so moving it on one side alone
		// would shift every later field.
		dest.writeFloat(Balance);
		dest.writeString(Birthday);
		dest.writeString(Address);
		dest.writeString(Interest);

	}
	/**
	 * Reads ints, strings and one float in the written order; for example, the eleventh read is
	 * readFloat for Balance.
	 */
	public MemberItem(Parcel in){
		MemberID=in.readInt();
		UserID=in.readInt();
		MemberNum=in.readString();
		MemberCardNum=in.readString();
		ObjectID=in.readInt();
		Name=in.readString();
		Sex=in.readInt();
		Phone=in.readString();
		Score=in.readInt();
		IsVIP=in.readInt();
		Balance=in.readFloat();
		Birthday=in.readString();
		Address=in.readString();
		Interest=in.readString();
	}
	public static final Parcelable.Creator<MemberItem> CREATOR = new Parcelable.Creator<MemberItem>() {  
	       //将Parcel对象反序列化为MemberItem  
	       public MemberItem createFromParcel(Parcel in) {  
	        ///通过MemberItem的有参构造函数真正实现了反序列化  
	    return new MemberItem(in);  
	       }  
	      
	       // Allocates an empty array for reading Parcelable arrays.
	       public MemberItem[] newArray(int size) {  
	    return new MemberItem[size];  
	       }};
	   
}
