/*
 * Turns a parcelled int back into a CheckInReasonEnum by indexing the constants in declaration
 * order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the ordinal that writeToParcel wrote.
 */
public class CheckInReasonEnumCreator implements Parcelable.Creator<CheckInReasonEnum> {
    @Override
    public CheckInReasonEnum createFromParcel(Parcel in) {
        // An out-of-range ordinal throws, and adding or moving constants changes which value each
        // int maps to.
        return CheckInReasonEnum.values()[in.readInt()];
    }

    @Override
    public CheckInReasonEnum[] newArray(int size) {
        return new CheckInReasonEnum[size];
    }
}
