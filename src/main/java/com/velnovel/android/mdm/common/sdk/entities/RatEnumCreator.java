/*
 * Turns a parcelled int back into a RatEnum by indexing the constants in declaration order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the ordinal that writeToParcel wrote.
 */
public class RatEnumCreator implements Parcelable.Creator<RatEnum> {
    @Override
    public RatEnum createFromParcel(Parcel in) {
        // An out-of-range ordinal throws, and reordering the constants changes what each int
        // means.
        return RatEnum.values()[in.readInt()];
    }

    @Override
    public RatEnum[] newArray(int size) {
        return new RatEnum[size];
    }
}
