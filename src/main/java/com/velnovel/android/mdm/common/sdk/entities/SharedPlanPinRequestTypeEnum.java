/*
 * An enum sent across processes as a single int. writeToParcel writes ordinal(), and CREATOR reads
 * it back as an index into values(), so both sides depend on declaration order. No constants are
 * declared here.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of group PIN update; the tree names no value. Parcelled by ordinal.
 */
public enum SharedPlanPinRequestTypeEnum implements Parcelable {
    /**
     * The semicolon closes an empty constant list and is required before the body.
     */
    ;

    public static final Parcelable.Creator<SharedPlanPinRequestTypeEnum> CREATOR = new Parcelable.Creator<SharedPlanPinRequestTypeEnum>() {
        @Override
        public SharedPlanPinRequestTypeEnum createFromParcel(Parcel in) {
            // The int must be a valid index into values(); any other value throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public SharedPlanPinRequestTypeEnum[] newArray(int size) {
            return new SharedPlanPinRequestTypeEnum[size];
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
