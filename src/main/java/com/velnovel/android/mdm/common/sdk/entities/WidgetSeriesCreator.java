/*
 * Creator for WidgetSeries: the Parcel constructor does the reading, so its field order must match
 * writeToParcel.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a WidgetSeries from what its writeToParcel wrote.
 */
public class WidgetSeriesCreator implements Parcelable.Creator<WidgetSeries> {
    @Override
    public WidgetSeries createFromParcel(Parcel in) {
        return new WidgetSeries(in);
    }

    @Override
    public WidgetSeries[] newArray(int size) {
        return new WidgetSeries[size];
    }
}
