/*
 * Unparcels MobileSubscriber values through the MobileSubscriber constructor, which must read
 * fields in the order they were written.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a MobileSubscriber from what its writeToParcel wrote.
 */
public class MobileSubscriberCreator implements Parcelable.Creator<MobileSubscriber> {
    @Override
    public MobileSubscriber createFromParcel(Parcel in) {
        return new MobileSubscriber(in);
    }

    @Override
    public MobileSubscriber[] newArray(int size) {
        // Returns an array of nulls for the framework to fill.
        return new MobileSubscriber[size];
    }
}
