/*
 * Extends java.util.Date so that it parcels as its epoch-millisecond value. fromDate maps null to
 * null and otherwise copies the time into a new MdmDate.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MdmDate extends Date implements Parcelable {

    public static MdmDate fromDate(Date date) {
        return date == null ? null : new MdmDate(date.getTime());
    }

    public MdmDate(long time) {
        super(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(getTime());
    }

    private void readFromParcel(Parcel in) {
        setTime(in.readLong());
    }

    public static final Parcelable.Creator<MdmDate> CREATOR = new MdmDateCreator();

    /**
     * The implicit Date() super call first sets the current time, and readFromParcel then replaces
     * it with the parcelled milliseconds.
     */
    public MdmDate(Parcel in) {
        readFromParcel(in);
    }

}
