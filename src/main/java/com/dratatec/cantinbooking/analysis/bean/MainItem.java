/*
 * Parcelable record for an object with ID, name, type ID, count, number of people, location and
 * remarks. writeToParcel and the private Parcel constructor keep one shared field order, and
 * CREATOR uses that constructor. The two public constructors fill only some of the fields.
 */
package com.dratatec.cantinbooking.analysis.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MainItem implements Parcelable {
	public int ObjectID;
	public String Name;
	public int ObjectTypeID;
	public int OrderCount;
	public String NumberOfPeople;
	public String Location;
	public String Remarks;

	public int describeContents() {
		return 0;
	}

	/**
	 * This order defines the Parcel layout, and the private constructor below must read in exactly
	 * this order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ObjectID);
		dest.writeString(Name);
		dest.writeInt(ObjectTypeID);
		dest.writeInt(OrderCount);
		dest.writeString(NumberOfPeople);
		dest.writeString(Location);
		dest.writeString(Remarks);
	}

	/**
	 * Because this is private, outside code gets Parcel-built instances only through CREATOR.
	 * Since explicit constructors are declared, the class has no no-arg constructor.
	 */
	private MainItem(Parcel in) {
		ObjectID = in.readInt();
		Name = in.readString();
		ObjectTypeID = in.readInt();
		OrderCount = in.readInt();
		NumberOfPeople = in.readString();
		Location = in.readString();
		Remarks = in.readString();
	}

	public static final Parcelable.Creator<MainItem> CREATOR = new Parcelable.Creator<MainItem>() {
		public MainItem createFromParcel(Parcel in) {
			return new MainItem(in);
		}

		public MainItem[] newArray(int size) {
			return new MainItem[size];
		}
	};

	/**
	 * Sets only ObjectID, Name and ObjectTypeID; every other field stays 0 or null.
	 */
	public MainItem(int objectID, String name, int objectTypeID) {
		super();
		this.ObjectID = objectID;
		this.Name = name;
		this.ObjectTypeID = objectTypeID;
	}

	/**
	 * Also sets NumberOfPeople and Remarks; Location and OrderCount keep their defaults.
	 */
	public MainItem(int objectID, String name, int objectTypeID,
			String numberOfPeople, String remarks) {
		super();
		this.ObjectID = objectID;
		this.Name = name;
		this.ObjectTypeID = objectTypeID;
		this.NumberOfPeople = numberOfPeople;
		this.Remarks = remarks;
	}
}
