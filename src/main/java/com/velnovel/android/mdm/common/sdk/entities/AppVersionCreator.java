/*
 * Unparcels AppVersion values through the AppVersion constructor, which must read fields in the
 * order they were written.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a AppVersion from what its writeToParcel wrote.
 */
public class AppVersionCreator implements Parcelable.Creator<AppVersion> {
    @Override
    public AppVersion createFromParcel(Parcel in) {
        return new AppVersion(in);
    }

    @Override
    public AppVersion[] newArray(int size) {
        // Returns an array of nulls for the framework to fill slot by slot.
        return new AppVersion[size];
    }
}
