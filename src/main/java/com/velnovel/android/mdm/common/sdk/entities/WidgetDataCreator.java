/*
 * Creator for WidgetData: createFromParcel calls WidgetData's Parcel constructor, and newArray
 * returns a typed array.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a WidgetData from what its writeToParcel wrote.
 */
public class WidgetDataCreator implements Parcelable.Creator<WidgetData> {
    @Override
    public WidgetData createFromParcel(Parcel in) {
        return new WidgetData(in);
    }

    @Override
    public WidgetData[] newArray(int size) {
        return new WidgetData[size];
    }
}
