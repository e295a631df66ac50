/*
 * Parcelable record with nine public fields. writeToParcel writes them in one fixed order, the
 * Parcel constructor reads them back in that same order, and CREATOR lets Android rebuild single
 * instances or arrays from a Parcel.
 */
package com.dratatec.cantinbooking.analysis.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpendItem implements Parcelable {
	public int ID;
	public String Name;
	public String Remark;
	public int Status;
	public String Expired;
	public String DistributeTime;
	public int DistributeAdminID;
	public String UsedTime;
	public int UsedAdminID;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ID);
		dest.writeString(Name);
		dest.writeString(Remark);
		dest.writeInt(Status);
		dest.writeString(Expired);
		dest.writeString(DistributeTime);
		dest.writeInt(DistributeAdminID);
		dest.writeString(UsedTime);
		dest.writeInt(UsedAdminID);
	}

	/**
	 * Each read must match the write at the same position; for example, the seventh value is the
	 * int DistributeAdminID. A mismatch silently puts values into the wrong fields.
	 */
	public ExpendItem(Parcel in) {
		ID = in.readInt();
		Name = in.readString();
		Remark = in.readString();
		Status = in.readInt();
		Expired = in.readString();
		DistributeTime = in.readString();
		DistributeAdminID = in.readInt();
		UsedTime = in.readString();
		UsedAdminID = in.readInt();
	}

	public static final Parcelable.Creator<ExpendItem> CREATOR = new Parcelable.Creator<ExpendItem>() {
		public ExpendItem createFromParcel(Parcel in) {
			return new ExpendItem(in);
		}

		public ExpendItem[] newArray(int size) {
			return new ExpendItem[size];
		}
	};
}
