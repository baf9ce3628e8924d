/*
 * Unparcels RemoteConfig values through the RemoteConfig constructor, which must mirror the order
 * writeToParcel uses.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RemoteConfig from what its writeToParcel wrote.
 */
public class RemoteConfigCreator implements Parcelable.Creator<RemoteConfig> {
    @Override
    public RemoteConfig createFromParcel(Parcel in) {
        return new RemoteConfig(in);
    }

    @Override
    public RemoteConfig[] newArray(int size) {
        // Returns an array of nulls for the framework to fill.
        return new RemoteConfig[size];
    }
}
