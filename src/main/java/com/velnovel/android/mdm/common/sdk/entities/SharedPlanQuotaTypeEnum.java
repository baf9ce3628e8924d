/*
 * An enum that travels as its ordinal. writeToParcel writes ordinal(), and CREATOR indexes
 * values() with the int it reads, so each int's meaning is fixed by declaration order. The
 * constant list is empty.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Quota type of a shared-plan group; the tree names no value. Parcelled by ordinal.
 */
public enum SharedPlanQuotaTypeEnum implements Parcelable {
    /**
     * The semicolon ends an empty constant list; Java requires it before the body.
     */
    ;

    public static final Parcelable.Creator<SharedPlanQuotaTypeEnum> CREATOR = new Parcelable.Creator<SharedPlanQuotaTypeEnum>() {
        @Override
        public SharedPlanQuotaTypeEnum createFromParcel(Parcel in) {
            // Any int outside the range of values() throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public SharedPlanQuotaTypeEnum[] newArray(int size) {
            return new SharedPlanQuotaTypeEnum[size];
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
