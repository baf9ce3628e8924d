/*
 * Unparcels HistoricalUsageInterval values through the HistoricalUsageInterval constructor, which
 * must read in the same order the fields were written.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a HistoricalUsageInterval from what its writeToParcel wrote.
 */
public class HistoricalUsageIntervalCreator implements Parcelable.Creator<HistoricalUsageInterval> {
    @Override
    public HistoricalUsageInterval createFromParcel(Parcel in) {
        return new HistoricalUsageInterval(in);
    }

    @Override
    public HistoricalUsageInterval[] newArray(int size) {
        // Returns an array of nulls for the framework to fill.
        return new HistoricalUsageInterval[size];
    }
}
