/*
 * Unparcels PlanConfig values through the PlanConfig constructor, which must read fields in the
 * order they were written.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a PlanConfig from what its writeToParcel wrote.
 */
public class PlanConfigCreator implements Parcelable.Creator<PlanConfig> {
    @Override
    public PlanConfig createFromParcel(Parcel in) {
        return new PlanConfig(in);
    }

    @Override
    public PlanConfig[] newArray(int size) {
        // Returns an array of nulls for the framework to fill.
        return new PlanConfig[size];
    }
}
