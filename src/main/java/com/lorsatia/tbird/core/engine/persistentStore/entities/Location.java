/*
 * Holds one location row: a timestamp stored in the start_time column, a time zone offset and a
 * coordinate string, with equality by id once saved and by content otherwise.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Date;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "location")
public class Location {
    @Column(columnName = "id", primaryKey = true)
    private int mId;

    @Column(columnName = "start_time", size = 4, nullable = false)
    private Date timestamp;

    @Column(columnName = "time_zone_offset", nullable = false)
    private int timezoneOffset;

    @Column(columnName = "coordinate", nullable = false)
    private String coordinate;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // Uses getClass rather than instanceof, so a subclass instance never equals a Location.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        Location other = (Location) object;

        // With either id at 0, all three content fields must match; coordinate and timestamp must
        // be non-null on this side.
        if (mId == 0 || other.getId() == 0) {

            return coordinate.equals(other.getCoordinate()) && timestamp.equals(other.getTimestamp()) && timezoneOffset == other.getTimezoneOffset();
        }
        else {
            return mId == other.getId();
        }
    }
}
