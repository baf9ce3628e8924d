/*
 * Unparcels Location values through the Location constructor, which must read in the order the
 * fields were written.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Location from what its writeToParcel wrote.
 */
public class LocationCreator implements Parcelable.Creator<Location> {
    @Override
    public Location createFromParcel(Parcel in) {
        return new Location(in);
    }

    @Override
    public Location[] newArray(int size) {
        // Returns an array of nulls to be filled.
        return new Location[size];
    }
}
