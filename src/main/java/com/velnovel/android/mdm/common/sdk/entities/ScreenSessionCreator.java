/*
 * Unparcels ScreenSession values through the ScreenSession constructor, which must read fields in
 * the order they were written.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ScreenSession from what its writeToParcel wrote.
 */
public class ScreenSessionCreator implements Parcelable.Creator<ScreenSession> {
    @Override
    public ScreenSession createFromParcel(Parcel in) {
        return new ScreenSession(in);
    }

    @Override
    public ScreenSession[] newArray(int size) {
        // Returns an array of nulls for the framework to fill.
        return new ScreenSession[size];
    }
}
