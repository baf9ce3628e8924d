/*
 * Names what a UsageResponse payload contains and sends that choice across IPC as one int.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a UsageResponse payload holds. Parcelled by ordinal.
 */
public enum UsageResponseTypeEnum implements Parcelable {
    /**
     * Ordinals run Empty 0 to LocationUsage 5; reordering constants changes how a sent value is
     * read back.
     */
    Empty,
    TotalUsage,
    RawUsage,
    CombinedUsage,
    ApplicationUsage,
    LocationUsage;

    public static final Parcelable.Creator<UsageResponseTypeEnum> CREATOR = new Parcelable.Creator<UsageResponseTypeEnum>() {
        @Override
        public UsageResponseTypeEnum createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public UsageResponseTypeEnum[] newArray(int size) {
            return new UsageResponseTypeEnum[size];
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
