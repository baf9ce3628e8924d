/*
 * Holds one reporter check-in row for a mobile subscriber, with the reason, OS version, status,
 * request time and response time. A new instance starts with the current time as its timestamp,
 * status "Pending" and no response timestamp. Callers set the remaining fields through plain
 * setters.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Date;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "reporter_check_in")
public class ReporterCheckIn {
    @Column(columnName = "id", primaryKey = true)
    private int mId;

    @Column(columnName = "mobile_subscriber_id", nullable = false, unique = true)
    private MobileSubscriber mobileSubscriber;

    /**
     * Set to the time the object is created, so an instance built well before saving carries that
     * earlier time unless setTimestamp replaces it.
     */
    @Column(columnName = "timestamp", size = 4, nullable = false)
    private Date timestamp = new Date(System.currentTimeMillis());

    @Column(columnName = "reason", nullable = false)
    private String reason;

    @Column(columnName = "os_version", nullable = false)
    private String osVersion;

    /**
     * Initial status text; the setter accepts any string.
     */
    @Column(columnName = "status", nullable = false)
    private String status = "Pending";

    /**
     * Stays null until setResponseTimestamp is called; the column allows null.
     */
    @Column(columnName = "response_timestamp", size = 4, nullable = true)
    private Date responseTimestamp = null;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public MobileSubscriber getMobileSubscriber() {
        return mobileSubscriber;
    }

    public void setMobileSubscriber(MobileSubscriber mobileSubscriber) {
        this.mobileSubscriber = mobileSubscriber;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getResponseTimestamp() {
        return responseTimestamp;
    }

    public void setResponseTimestamp(Date responseTimestamp) {
        this.responseTimestamp = responseTimestamp;
    }
}
