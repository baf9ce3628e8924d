/*
 * Unparcels Carrier values through the Carrier constructor, which must mirror the order
 * writeToParcel writes.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Carrier from what its writeToParcel wrote.
 */
public class CarrierCreator implements Parcelable.Creator<Carrier> {
    @Override
    public Carrier createFromParcel(Parcel in) {
        return new Carrier(in);
    }

    @Override
    public Carrier[] newArray(int size) {
        // Returns an array of nulls for the framework to fill.
        return new Carrier[size];
    }
}
