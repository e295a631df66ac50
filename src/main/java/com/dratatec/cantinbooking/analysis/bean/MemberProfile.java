/*
 * Parcelable summary of a member, with Balance held as a String rather than a number.
 * writeToParcel and the Parcel constructor use one shared order of eight fields, and CREATOR calls
 * that constructor.
 */
package com.dratatec.cantinbooking.analysis.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberProfile implements Parcelable{
public int MemberID;
public String Name;
public String MemberCardNum;
public int Sex;
public String Phone;
public String Balance;
public int Score;
public String MemberLevel;

public int describeContents() {
	return 0;
}

public void writeToParcel(Parcel dest, int flags) {
	dest.writeInt(MemberID);
	dest.writeString(Name);
	dest.writeString(MemberCardNum);
	dest.writeInt(Sex);
	dest.writeString(Phone);
	dest.writeString(Balance);
	dest.writeInt(Score);
	dest.writeString(MemberLevel);
}

/**
 * Reads in writeToParcel's order; for example, the sixth value is read with readString because
 * Balance was written as a String.
 */
public MemberProfile(Parcel in) {
	MemberID = in.readInt();
	Name = in.readString();
	MemberCardNum = in.readString();
	Sex = in.readInt();
	Phone = in.readString();
	Balance = in.readString();
	Score = in.readInt();
	MemberLevel = in.readString();
}

public static final Parcelable.Creator<MemberProfile> CREATOR = new Parcelable.Creator<MemberProfile>() {
	public MemberProfile createFromParcel(Parcel in) {
		return new MemberProfile(in);
	}

	public MemberProfile[] newArray(int size) {
		return new MemberProfile[size];
	}
};
}
