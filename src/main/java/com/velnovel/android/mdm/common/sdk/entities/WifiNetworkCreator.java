/*
 * Creator for WifiNetwork: createFromParcel calls WifiNetwork's Parcel constructor, and newArray
 * allocates a typed array.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a WifiNetwork from what its writeToParcel wrote.
 */
public class WifiNetworkCreator implements Parcelable.Creator<WifiNetwork> {
    @Override
    public WifiNetwork createFromParcel(Parcel in) {
        return new WifiNetwork(in);
    }

    @Override
    public WifiNetwork[] newArray(int size) {
        return new WifiNetwork[size];
    }
}
