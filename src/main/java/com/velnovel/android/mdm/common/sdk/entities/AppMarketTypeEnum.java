/*
 * Classifies an app's install source and gives each type a reporting label, with Unknown, Store
 * and Pseudo all reporting "U/A".
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

public enum AppMarketTypeEnum implements Parcelable {
	
	Unknown("U/A"),
	System("System"),
	Oem("System OEM"),
	Store("U/A"),
	SideLoaded("Sideload"),
	Pseudo("U/A");
	
	private String mReportingLabel;
	
	private AppMarketTypeEnum(String aReportingLabel) {
		
		mReportingLabel = aReportingLabel;
		
	}
	
	public String getReportingLabel() {
		
		return mReportingLabel;
		
	}
	
	public static final Parcelable.Creator<AppMarketTypeEnum> CREATOR = new AppMarketTypeEnumCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the ordinal is written, so the order of the constants is part of the parcel format.
		dest.writeInt(ordinal());
	}
	
}
