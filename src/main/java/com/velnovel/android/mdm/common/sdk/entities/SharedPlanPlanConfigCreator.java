/*
 * Unparcels SharedPlanPlanConfig values by handing the parcel to the SharedPlanPlanConfig
 * constructor, which holds the read order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SharedPlanPlanConfig from what its writeToParcel wrote.
 */
public class SharedPlanPlanConfigCreator implements Parcelable.Creator<SharedPlanPlanConfig> {
    @Override
    public SharedPlanPlanConfig createFromParcel(Parcel in) {
        return new SharedPlanPlanConfig(in);
    }

    @Override
    public SharedPlanPlanConfig[] newArray(int size) {
        // Returns an array of nulls for the framework to fill when it reads a typed array.
        return new SharedPlanPlanConfig[size];
    }
}
