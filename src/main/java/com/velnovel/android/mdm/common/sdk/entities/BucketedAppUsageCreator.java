/*
 * Unparcels BucketedAppUsage values through the BucketedAppUsage constructor, which holds the
 * order the fields are read.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a BucketedAppUsage from what its writeToParcel wrote.
 */
public class BucketedAppUsageCreator implements Parcelable.Creator<BucketedAppUsage> {
    @Override
    public BucketedAppUsage createFromParcel(Parcel in) {
        return new BucketedAppUsage(in);
    }

    @Override
    public BucketedAppUsage[] newArray(int size) {
        // Returns an array of nulls for the framework to fill when it reads a typed array.
        return new BucketedAppUsage[size];
    }
}
