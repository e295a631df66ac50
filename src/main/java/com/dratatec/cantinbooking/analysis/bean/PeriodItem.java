/*
 * Parcelable work-time period with IDs, name, from and to times, cycle and two int flags.
 * writeToParcel and the Parcel constructor use the same eight-field order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.dratatec.cantinbooking.analysis.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PeriodItem implements Parcelable {
	public int WorkTimeID;
	public int ShopID;
	public String WorkTimeName;
	public String FromTime;
	public String ToTime;
	public String Cycle;
	public int IsDefault;
	public int IsRelatedToObject;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.WorkTimeID);
		dest.writeInt(this.ShopID);
		dest.writeString(this.WorkTimeName);
		dest.writeString(this.FromTime);
		dest.writeString(this.ToTime);
		dest.writeString(this.Cycle);
		// The two flags are written last as ints, so they must also be read last in the
		// constructor.
		dest.writeInt(this.IsDefault);
		dest.writeInt(this.IsRelatedToObject);
	}

	/**
	 * Mirrors writeToParcel: two ints, four strings, then two ints. For example, the seventh read
	 * is IsDefault via readInt.
	 */
	public PeriodItem(Parcel in) {
		this.WorkTimeID = in.readInt();
		this.ShopID = in.readInt();
		this.WorkTimeName = in.readString();
		this.FromTime = in.readString();
		this.ToTime = in.readString();
		this.Cycle = in.readString();
		this.IsDefault = in.readInt();
		this.IsRelatedToObject = in.readInt();
	}

	public static final Parcelable.Creator<PeriodItem> CREATOR = new Parcelable.Creator<PeriodItem>() {
		public PeriodItem createFromParcel(Parcel in) {
			return new PeriodItem(in);
		}

		public PeriodItem[] newArray(int size) {
			return new PeriodItem[size];
		}
	};
}
