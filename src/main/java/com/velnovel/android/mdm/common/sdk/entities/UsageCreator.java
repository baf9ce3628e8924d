/*
 * Creator for Usage: createFromParcel delegates to Usage's Parcel constructor, and newArray
 * returns a typed array.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Usage from what its writeToParcel wrote.
 */
public class UsageCreator implements Parcelable.Creator<Usage> {
    @Override
    public Usage createFromParcel(Parcel in) {
        return new Usage(in);
    }

    @Override
    public Usage[] newArray(int size) {
        return new Usage[size];
    }
}
