/*
 * Parcelable table type with ID, name, parent ID and a relation flag. writeToParcel writes int,
 * String, int, int, and the Parcel constructor reads the same sequence. CREATOR calls that
 * constructor.
 */
package com.dratatec.cantinbooking.analysis.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TabelTypeItem implements Parcelable{
public int ObjectTypeID;
public String ObjectTypeName;
public int ParentId;
public int IsRelatedToObject;

@Override
public int describeContents() {
	return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
	dest.writeInt(ObjectTypeID);
	dest.writeString(ObjectTypeName);
	dest.writeInt(ParentId);
	dest.writeInt(IsRelatedToObject);
}

/**
 * Declared before the constructor, which works because createFromParcel calls the constructor only
 * when invoked.
 */
public static final Parcelable.Creator<TabelTypeItem>CREATOR=new Creator<TabelTypeItem>() {
	
	@Override
	public TabelTypeItem[] newArray(int size) {
		return new TabelTypeItem[size];
	}
	
	@Override
	public TabelTypeItem createFromParcel(Parcel source) {
		return new TabelTypeItem(source);
	}
};
	public TabelTypeItem(Parcel in){
		ObjectTypeID=in.readInt();
		ObjectTypeName=in.readString();
		ParentId=in.readInt();
		IsRelatedToObject=in.readInt();
	}
}
