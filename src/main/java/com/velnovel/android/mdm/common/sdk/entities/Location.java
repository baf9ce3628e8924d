package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Represents a user location through latitude/longitude
 */
@DatabaseTable(tableName = "location")
public class Location implements Parcelable, Serializable {

    // =======================
    // Private Data Members
    // =======================

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    // TODO: Find suitable Datatype for this
    @DatabaseField(canBeNull = false, columnName = "latitude")
    private int mLatitude;

    // TODO: Find suitable Datatype for this
    @DatabaseField(canBeNull = false, columnName = "longitude")
    private int mLongitude;

    /**
     * Every field is non-null in the schema, but no accessor reads or writes these fields. Every
     * getter returns a constant instead.
     */
    @DatabaseField(canBeNull = false, columnName = "granularity")
    private int mGranularity;

    // =======================
    // Constructors
    // =======================
    
    // STUB!!

    public Location() {
    }

    /**
     * The arguments are ignored, so the object keeps default field values.
     */
    public Location(int id, int latitude, int longitude) {
    }

    // =======================
    // Type-specific methods
    // =======================

    /**
     * Get unique location ID. Stub: always returns -1.
     */
    public int getId() {
        return -1;
    }

    /**
     * Get location latitude. Stub: always returns -1.
     */
    public int getLatitude() {
        return -1;
    }

    /**
     * Set location latitude. Stub: does nothing.
     */
    public void setLatitude(int latitude) {
    }

    /**
     * Get location longitude. Stub: always returns -1.
     */
    public int getLongitude() {
        return -1;
    }

    /**
     * Set location longitude. Stub: does nothing.
     */
    public void setLongitude(int longitude) {
    }

    /**
     * Get the granularity value. Stub: always returns -1.
     */
    public int getGranularity() {
        return -1;
    }

    /**
     * Set the granularity value. Stub: does nothing.
     */
    public void setGranularity(int mGranularity) {
    }

    /**
     * Get the estimated accuracy. Stub: always returns -1.
     */
    public float getAccuracy() {
        return -1;
    }

    /**
     * Set the estimated accuracy. Stub: does nothing.
     */
    public void setAccuracy(float accuracy) {
    }

    /**
     * Check if accuracy of this location is better than input location. Stub: always false.
     */
    public boolean hasBetterAccuracy(Location otherLocation) {
        return false;
    }

    /**
     * Checks if this location is equivalent to the passed in location for the database migration.
     * Stub: always false.
     */
    public boolean isEquivalentForDatabaseMigration(Location otherLocation) {
        return false;
    }
    
    /**
     * Get a key for easy hashing
     * @return Key
     */
    public String getKey() {
    	// This is the same constant for every instance, so keys from this method never tell
    	// locations apart.
    	return "STUB!!";
    }

    // =======================
    // Parcelable Implementation
    // =======================

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, and readFromParcel reads nothing, so the two stay consistent. A parcelled
     * Location carries no data.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator<Location> CREATOR = new LocationCreator();

    private void readFromParcel(Parcel in) {
    }

    public Location(Parcel in) {
        readFromParcel(in);
    }
}
