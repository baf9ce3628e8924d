/*
 * Unparcels SharedPlanDevice values through the SharedPlanDevice constructor, which must read
 * fields in the order they were written.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SharedPlanDevice from what its writeToParcel wrote.
 */
public class SharedPlanDeviceCreator implements Parcelable.Creator<SharedPlanDevice> {
    @Override
    public SharedPlanDevice createFromParcel(Parcel in) {
        return new SharedPlanDevice(in);
    }

    @Override
    public SharedPlanDevice[] newArray(int size) {
        // Returns an array of nulls for the framework to fill.
        return new SharedPlanDevice[size];
    }
}
