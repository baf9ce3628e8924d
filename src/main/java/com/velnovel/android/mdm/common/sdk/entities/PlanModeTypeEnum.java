/*
 * An enum parcelled as its ordinal and read back by indexing values(). For example, Wifi goes out
 * as 2, and reading 2 gives Wifi.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Network a plan counts usage on. Parcelled by ordinal.
 */
public enum PlanModeTypeEnum implements Parcelable {
    /**
     * Positions 0, 1 and 2 are the values sent over Binder, so add new constants only after Wifi.
     */
    Mobile,
    Roaming,
    Wifi;

    public static final Parcelable.Creator<PlanModeTypeEnum> CREATOR = new Parcelable.Creator<PlanModeTypeEnum>() {
        @Override
        public PlanModeTypeEnum createFromParcel(Parcel in) {
            // Throws ArrayIndexOutOfBoundsException for any int other than 0, 1 or 2.
            return values()[in.readInt()];
        }

        @Override
        public PlanModeTypeEnum[] newArray(int size) {
            return new PlanModeTypeEnum[size];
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
