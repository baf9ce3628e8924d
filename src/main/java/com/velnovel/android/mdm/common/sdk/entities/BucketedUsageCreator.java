/*
 * Unparcels BucketedUsage values by handing the parcel to the BucketedUsage constructor, which
 * must read in write order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a BucketedUsage from what its writeToParcel wrote.
 */
public class BucketedUsageCreator implements Parcelable.Creator<BucketedUsage> {
    @Override
    public BucketedUsage createFromParcel(Parcel in) {
        return new BucketedUsage(in);
    }

    @Override
    public BucketedUsage[] newArray(int size) {
        // Returns an array of nulls sized for the framework to fill.
        return new BucketedUsage[size];
    }
}
