/*
 * A database row that ORMLite maps to the app table, holding a generated id and a package name. It
 * also crosses process boundaries as a Parcelable. writeToParcel and the Parcel constructor must
 * agree on the order: the int id first, then the string.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row of the app table that app versions and zero-rated rules point at. Parcelled as id then
 * package name.
 */
@DatabaseTable(tableName = "app")
public class App implements Parcelable {

    /**
     * ORMLite assigns this on insert, so it stays 0 on an object that was never saved.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;

    @DatabaseField(columnName = "package_name")
    private String mPackageName;

    /**
     * Android finds this public static field by its exact name when it unparcels an App.
     */
    public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
        @Override
        public App createFromParcel(Parcel in) {
            return new App(in);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };

    /**
     * ORMLite builds instances by reflection and needs a no-argument constructor to do it.
     */
    public App() {
        // Required by ORM Lite
    }

    public App(Parcel in) {
        // Reads in the same order writeToParcel writes; swapping these two lines would misread
        // every parcel.
        mId = in.readInt();
        mPackageName = in.readString();
    }

    public int getId() {
        return mId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public int describeContents() {
        // Zero because only an int and a string are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mPackageName);
    }
}
