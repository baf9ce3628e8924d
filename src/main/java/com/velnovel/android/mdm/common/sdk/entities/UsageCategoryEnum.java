/*
 * Lists the usage kinds a plan or record can count and sends each across IPC as an int.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of usage a plan or usage record counts. Parcelled by ordinal.
 */
public enum UsageCategoryEnum implements Parcelable {
    /**
     * Written as ordinal: Data 0, Voice 1, Message 2, FaceTime 3. Both sides must keep this order.
     */
    Data,
    Voice,
    Message,
    FaceTime;

    public static final Parcelable.Creator<UsageCategoryEnum> CREATOR = new Parcelable.Creator<UsageCategoryEnum>() {
        @Override
        public UsageCategoryEnum createFromParcel(Parcel in) {
            // Indexes values() with the stored int; values outside 0..3 throw.
            return values()[in.readInt()];
        }

        @Override
        public UsageCategoryEnum[] newArray(int size) {
            return new UsageCategoryEnum[size];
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
