/*
 * An enum sent across processes as a single int. writeToParcel writes ordinal(), and CREATOR reads
 * that int back as an index into values(), so both sides depend on declaration order. No constants
 * are declared here.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of import/export result; the tree names no value. Parcelled by ordinal.
 */
public enum ImportExportResponseTypeEnum implements Parcelable {
    /**
     * The semicolon ends an empty constant list and is required before the body.
     */
    ;

    public static final Parcelable.Creator<ImportExportResponseTypeEnum> CREATOR = new Parcelable.Creator<ImportExportResponseTypeEnum>() {
        @Override
        public ImportExportResponseTypeEnum createFromParcel(Parcel in) {
            // The int must be a valid index into values(); anything else throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public ImportExportResponseTypeEnum[] newArray(int size) {
            return new ImportExportResponseTypeEnum[size];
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
