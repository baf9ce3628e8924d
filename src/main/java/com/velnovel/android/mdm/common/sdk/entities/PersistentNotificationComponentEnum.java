/*
 * An enum that crosses processes as its ordinal. writeToParcel writes ordinal(), and CREATOR uses
 * the int it reads to index values(), so the meaning of each int is fixed by declaration order.
 * The constant list here is empty.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Part of the persistent notification that can be shown or hidden; the tree names no value. Parcelled by ordinal.
 */
public enum PersistentNotificationComponentEnum implements Parcelable {
    /**
     * The semicolon ends an empty constant list; Java requires it before the fields and methods
     * that follow.
     */
    ;

    public static final Parcelable.Creator<PersistentNotificationComponentEnum> CREATOR = new Parcelable.Creator<PersistentNotificationComponentEnum>() {
        @Override
        public PersistentNotificationComponentEnum createFromParcel(Parcel in) {
            // Any int outside the range of values() throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public PersistentNotificationComponentEnum[] newArray(int size) {
            return new PersistentNotificationComponentEnum[size];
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
