/*
 * Unparcels SharedPlanGroup values through the SharedPlanGroup constructor, which must mirror the
 * write order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SharedPlanGroup from what its writeToParcel wrote.
 */
public class SharedPlanGroupCreator implements Parcelable.Creator<SharedPlanGroup> {
    @Override
    public SharedPlanGroup createFromParcel(Parcel in) {
        return new SharedPlanGroup(in);
    }

    @Override
    public SharedPlanGroup[] newArray(int size) {
        // Returns an array of nulls for the framework to fill.
        return new SharedPlanGroup[size];
    }
}
