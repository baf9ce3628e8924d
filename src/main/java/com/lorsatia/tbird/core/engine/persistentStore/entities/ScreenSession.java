/*
 * Holds one screen session row: start and end times, with the time zone offset at each end.
 * isActiveAt checks whether a moment falls within the session.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Date;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "screen_session")
public class ScreenSession {
    @Column(columnName = "id", primaryKey = true)
    private int mId;

    @Column(columnName = "start_time", size = 4, nullable = false)
    private Date startTime;

    @Column(columnName = "end_time", size = 4, nullable = false)
    private Date endTime;

    @Column(columnName = "start_time_zone_offset", nullable = false)
    private int startTimeZoneOffset;

    @Column(columnName = "end_time_zone_offset", nullable = false)
    private int endTimeZoneOffset;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setStartTimeZoneOffset(int startTimeZoneOffset) {
        this.startTimeZoneOffset = startTimeZoneOffset;
    }

    public void setEndTimeZoneOffset(int endTimeZoneOffset) {
        this.endTimeZoneOffset = endTimeZoneOffset;
    }

    /**
     * Compares epoch milliseconds with both bounds inclusive, and both times must be non-null. For
     * a session from 1000 to 2000 ms, 1000 and 2000 return true, while 999 and 2001 return false.
     */
    public boolean isActiveAt(long time) {
        return getStartTime().getTime() <= time &&
                getEndTime().getTime() >= time;
    }
}
