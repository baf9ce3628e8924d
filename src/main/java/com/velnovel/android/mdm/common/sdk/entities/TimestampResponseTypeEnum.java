/*
 * Names the one kind of timestamp response and carries it across IPC as an int.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a TimestampResponse holds. Parcelled by ordinal.
 */
public enum TimestampResponseTypeEnum implements Parcelable {
    /**
     * This is the only constant, so it is always written as 0; a constant added before it would
     * change that value.
     */
    EarliestUsageDate;

    public static final Parcelable.Creator<TimestampResponseTypeEnum> CREATOR = new Parcelable.Creator<TimestampResponseTypeEnum>() {
        @Override
        public TimestampResponseTypeEnum createFromParcel(Parcel in) {
            // Any int other than 0 indexes past values() and throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public TimestampResponseTypeEnum[] newArray(int size) {
            return new TimestampResponseTypeEnum[size];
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
