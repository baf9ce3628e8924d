/*
 * An enum parcelled as its ordinal and restored by indexing values(). For example, Daily is
 * written as 2, and reading 2 gives Daily back.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Length of a plan, alert or usage interval. Parcelled by ordinal.
 */
public enum IntervalTypeEnum implements Parcelable {
    /**
     * Order matters: these positions 0 to 4 are the ints on the wire, so insert new constants only
     * at the end.
     */
    Unknown,
    Hourly,
    Daily,
    Weekly,
    Monthly;

    public static final Parcelable.Creator<IntervalTypeEnum> CREATOR = new Parcelable.Creator<IntervalTypeEnum>() {
        @Override
        public IntervalTypeEnum createFromParcel(Parcel in) {
            // Throws ArrayIndexOutOfBoundsException for any int outside 0..4.
            return values()[in.readInt()];
        }

        @Override
        public IntervalTypeEnum[] newArray(int size) {
            return new IntervalTypeEnum[size];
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
