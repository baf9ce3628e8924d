/*
 * Unparcels PhoneNumber values through the PhoneNumber constructor, which must read in write
 * order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a PhoneNumber from what its writeToParcel wrote.
 */
public class PhoneNumberCreator implements Parcelable.Creator<PhoneNumber> {
    @Override
    public PhoneNumber createFromParcel(Parcel in) {
        return new PhoneNumber(in);
    }

    @Override
    public PhoneNumber[] newArray(int size) {
        // Returns an array of nulls for the framework to fill.
        return new PhoneNumber[size];
    }
}
