/*
 * An enum parcelled as its ordinal and read back by indexing values(). For example,
 * PercentageThreshold is written as 1, and reading 1 returns it.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How an alert rule reads its threshold: bytes, or percent of the plan limit. Parcelled by ordinal.
 */
public enum RuleTypeEnum implements Parcelable {
    /**
     * Position 0 here and 1 below are the ints on the wire, so new constants belong at the end.
     */
    AbsoluteThreshold,
    PercentageThreshold;

    public static final Parcelable.Creator<RuleTypeEnum> CREATOR = new Parcelable.Creator<RuleTypeEnum>() {
        @Override
        public RuleTypeEnum createFromParcel(Parcel in) {
            // Any int other than 0 or 1 throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public RuleTypeEnum[] newArray(int size) {
            return new RuleTypeEnum[size];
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
