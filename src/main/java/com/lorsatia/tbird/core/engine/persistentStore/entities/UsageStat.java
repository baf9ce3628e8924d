/*
 * UsageStat is a plain record of the usage_stat table: for one plan and app version it keeps a
 * time window, the last time used, the time in foreground, a launch count and the last event, with
 * no logic beyond getters and setters. Unlike Usage it declares no non-null column, so any Date
 * field may be null when read.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Date;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "usage_stat")
public class UsageStat {
    @Column(columnName = "id", primaryKey = true)
    private int mId;

    @Column(columnName = "plan_config_id", unique = true)
    private PlanConfig planConfig;

    @Column(columnName = "app_version_id", unique = true)
    private AppVersion appVersion;

    /**
     * start_time and end_time are set independently; nothing here checks that startTime comes
     * before endTime. The getters hand out the stored Date objects themselves.
     */
    @Column(columnName = "start_time", size = 4)
    private Date startTime;

    @Column(columnName = "end_time", size = 4)
    private Date endTime;

    @Column(columnName = "last_time_used", size = 4)
    private Date lastTimeUsed;

    @Column(columnName = "time_in_foreground")
    private long timeInForeground;

    /**
     * Kept as a raw int rather than an enum, so setIntervalType accepts any value and the meaning
     * of each code is defined outside this class.
     */
    @Column(columnName = "interval_type", size = 5)
    private int intervalType;

    /**
     * launchCount and lastEvent are plain ints whose setters do no range check.
     */
    @Column(columnName = "launch_count")
    private int launchCount;

    @Column(columnName = "last_event")
    private int lastEvent;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public PlanConfig getPlanConfig() {
        return planConfig;
    }

    public void setPlanConfig(PlanConfig planConfig) {
        this.planConfig = planConfig;
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(AppVersion appVersion) {
        this.appVersion = appVersion;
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

    public Date getLastTimeUsed() {
        return lastTimeUsed;
    }

    public void setLastTimeUsed(Date lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    public long getTimeInForeground() {
        return timeInForeground;
    }

    public void setTimeInForeground(long timeInForeground) {
        this.timeInForeground = timeInForeground;
    }

    public int getIntervalType() {
        return intervalType;
    }

    public void setIntervalType(int intervalType) {
        this.intervalType = intervalType;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public int getLastEvent() {
        return lastEvent;
    }

    public void setLastEvent(int lastEvent) {
        this.lastEvent = lastEvent;
    }
}
