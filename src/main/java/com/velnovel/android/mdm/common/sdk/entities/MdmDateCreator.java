/*
 * Unparcels MdmDate values by passing the parcel to the MdmDate constructor, which holds the read
 * order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a MdmDate from what its writeToParcel wrote.
 */
public class MdmDateCreator implements Parcelable.Creator<MdmDate> {
    @Override
    public MdmDate createFromParcel(Parcel in) {
        return new MdmDate(in);
    }

    @Override
    public MdmDate[] newArray(int size) {
        // Returns an array of nulls to be filled.
        return new MdmDate[size];
    }
}
