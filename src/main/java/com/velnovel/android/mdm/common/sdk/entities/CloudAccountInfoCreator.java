/*
 * Unparcels CloudAccountInfo values through the CloudAccountInfo constructor, which must read
 * fields in the order they were written.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a CloudAccountInfo from what its writeToParcel wrote.
 */
public class CloudAccountInfoCreator implements Parcelable.Creator<CloudAccountInfo> {
    @Override
    public CloudAccountInfo createFromParcel(Parcel in) {
        return new CloudAccountInfo(in);
    }

    @Override
    public CloudAccountInfo[] newArray(int size) {
        // Returns an array of nulls for the framework to fill.
        return new CloudAccountInfo[size];
    }
}
