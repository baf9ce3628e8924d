/*
 * An enum that crosses processes as its ordinal: writeToParcel writes ordinal() and CREATOR uses
 * that int to index values(). With no constants declared, values() is empty.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Region a usage-in-region request covers; the tree names no region. Parcelled by ordinal.
 */
public enum GeoRegion implements Parcelable {
    /**
     * The lone semicolon closes an empty constant list, and Java needs it before the body that
     * follows.
     */
    ;

    public static final Parcelable.Creator<GeoRegion> CREATOR = new Parcelable.Creator<GeoRegion>() {
        @Override
        public GeoRegion createFromParcel(Parcel in) {
            // Indexes values() with the int read from the parcel; any int outside that array
            // throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public GeoRegion[] newArray(int size) {
            return new GeoRegion[size];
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
