/*
 * Turns a parcelled int back into an AppOpEnum by indexing the constants in declaration order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the ordinal that writeToParcel wrote.
 */
public class AppOpEnumCreator implements Parcelable.Creator<AppOpEnum> {
    @Override
    public AppOpEnum createFromParcel(Parcel in) {
        // The ordinal must be between 0 and values().length - 1, or indexing throws.
        return AppOpEnum.values()[in.readInt()];
    }

    @Override
    public AppOpEnum[] newArray(int size) {
        return new AppOpEnum[size];
    }
}
