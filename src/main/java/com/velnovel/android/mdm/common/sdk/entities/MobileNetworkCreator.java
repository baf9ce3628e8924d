/*
 * Unparcels MobileNetwork values through the MobileNetwork constructor, which must mirror the
 * write order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a MobileNetwork from what its writeToParcel wrote.
 */
public class MobileNetworkCreator implements Parcelable.Creator<MobileNetwork> {
    @Override
    public MobileNetwork createFromParcel(Parcel in) {
        return new MobileNetwork(in);
    }

    @Override
    public MobileNetwork[] newArray(int size) {
        // Returns an array of nulls for the framework to fill.
        return new MobileNetwork[size];
    }
}
