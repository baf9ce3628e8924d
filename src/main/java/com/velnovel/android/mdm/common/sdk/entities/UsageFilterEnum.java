/*
 * Declares a parcelable enum with no constants, using the same single-int ordinal layout as the
 * other enums here.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Filter applied to a usage request; the tree names no filter value. Parcelled by ordinal.
 */
public enum UsageFilterEnum implements Parcelable {
    /**
     * No constants are declared, so values() returns an empty array.
     */
    ;

    public static final Parcelable.Creator<UsageFilterEnum> CREATOR = new Parcelable.Creator<UsageFilterEnum>() {
        @Override
        public UsageFilterEnum createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public UsageFilterEnum[] newArray(int size) {
            return new UsageFilterEnum[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
