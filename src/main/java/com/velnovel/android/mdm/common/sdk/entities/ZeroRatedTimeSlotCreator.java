/*
 * Creator for ZeroRatedTimeSlot: each parcel becomes a new slot through its Parcel constructor,
 * and newArray sizes a typed array.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ZeroRatedTimeSlot from what its writeToParcel wrote.
 */
public class ZeroRatedTimeSlotCreator implements Parcelable.Creator<ZeroRatedTimeSlot> {
    @Override
    public ZeroRatedTimeSlot createFromParcel(Parcel in) {
        return new ZeroRatedTimeSlot(in);
    }

    @Override
    public ZeroRatedTimeSlot[] newArray(int size) {
        return new ZeroRatedTimeSlot[size];
    }
}
