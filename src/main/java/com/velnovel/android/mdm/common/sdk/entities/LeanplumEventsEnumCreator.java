/*
 * Turns a parcelled int back into a LeanplumEventsEnum by indexing the constants in declaration
 * order.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the ordinal that writeToParcel wrote.
 */
public class LeanplumEventsEnumCreator implements Parcelable.Creator<LeanplumEventsEnum> {
    @Override
    public LeanplumEventsEnum createFromParcel(Parcel in) {
        // An ordinal outside values() throws, and reordering the constants changes what a stored
        // int means.
        return LeanplumEventsEnum.values()[in.readInt()];
    }

    @Override
    public LeanplumEventsEnum[] newArray(int size) {
        return new LeanplumEventsEnum[size];
    }
}
