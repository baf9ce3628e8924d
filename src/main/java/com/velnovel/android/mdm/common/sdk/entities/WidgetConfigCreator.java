/*
 * Creator for WidgetConfig: rebuilding goes through WidgetConfig's Parcel constructor, which must
 * read in write order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a WidgetConfig from what its writeToParcel wrote.
 */
public class WidgetConfigCreator implements Parcelable.Creator<WidgetConfig> {
    @Override
    public WidgetConfig createFromParcel(Parcel in) {
        return new WidgetConfig(in);
    }

    @Override
    public WidgetConfig[] newArray(int size) {
        return new WidgetConfig[size];
    }
}
