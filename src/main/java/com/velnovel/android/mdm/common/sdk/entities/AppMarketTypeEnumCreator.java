/*
 * Turns a parcelled int back into an AppMarketTypeEnum by using it as an index into the constants
 * in declaration order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the ordinal that writeToParcel wrote.
 */
public class AppMarketTypeEnumCreator implements Parcelable.Creator<AppMarketTypeEnum> {
    @Override
    public AppMarketTypeEnum createFromParcel(Parcel in) {
        // An ordinal outside the range of values() throws ArrayIndexOutOfBoundsException, and
        // reordering the constants changes what each int means.
        return AppMarketTypeEnum.values()[in.readInt()];
    }

    @Override
    public AppMarketTypeEnum[] newArray(int size) {
        return new AppMarketTypeEnum[size];
    }
}
