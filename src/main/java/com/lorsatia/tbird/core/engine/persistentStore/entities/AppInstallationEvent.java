/*
 * Holds one app installation event row, linking a plan config and an app version to a timestamp
 * and an event type. Besides the column accessors, it keeps a lazily formatted timestamp that is
 * not a column. copyFrom overwrites the row's content fields, and toString joins the labelled
 * values built by getFields.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.StringUtils;
import unnamed.TimeUtils;
import unnamed.Column;
import unnamed.Table;

@Table(tableName = "app_installation_event")
public class AppInstallationEvent {
    @Column(columnName = "id", primaryKey = true)
    private int mId;

    @Column(columnName = "plan_config_id", nullable = false, unique = true)
    private PlanConfig planConfig;

    @Column(columnName = "app_version_id", nullable = false, unique = true)
    private AppVersion appVersion;

    @Column(columnName = "timestamp", size = 4, nullable = false)
    private Date timestamp;

    @Column(columnName = "event_type", nullable = false)
    private int eventType;

    private String formattedTimestamp;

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

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getFormattedTimestamp() {
        // Formats once and caches the text; a later setTimestamp call leaves the cached text as it
        // is until setFormattedTimestamp replaces it or sets it back to null.
        if (formattedTimestamp == null) {
            formattedTimestamp = TimeUtils.format(getTimestamp());
        }
        return formattedTimestamp;
    }

    public void setFormattedTimestamp(String formattedTimestamp) {
        this.formattedTimestamp = formattedTimestamp;
    }

    /**
     * Copies the four content columns but not mId or formattedTimestamp, so the target keeps its
     * own id and any cached text; the PlanConfig, AppVersion and Date references are shared by
     * assignment.
     */
    public void copyFrom(AppInstallationEvent appInstallationEvent) {
        planConfig = appInstallationEvent.planConfig;
        appVersion = appInstallationEvent.appVersion;
        timestamp = appInstallationEvent.timestamp;
        eventType = appInstallationEvent.eventType;
    }


    /**
     * Renders each column as a labelled value; null references print as 0 and the timestamp prints
     * as epoch milliseconds, so a null appVersion gives "mAppVersion [0]".
     */
    private List<String> getFields() {
        List<String> result = new ArrayList<>();

        result.add(String.format(Locale.CANADA, "mId [%d]", mId));
        result.add(String.format(Locale.CANADA, "mPlanConfig [%d]", planConfig == null ? 0 : planConfig.getId()));
        result.add(String.format(Locale.CANADA, "mAppVersion [%d]", appVersion == null ? 0 : appVersion.getId()));
        result.add(String.format(Locale.CANADA, "mTimestamp [%d]", timestamp == null ? 0 : timestamp.getTime()));
        result.add(String.format(Locale.CANADA, "mEventType[%s]", eventType));

        return result;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof AppInstallationEvent)) {
            return false;
        }

        AppInstallationEvent other = (AppInstallationEvent) object;

        // When either id is 0 the four content fields decide, and planConfig and timestamp must be
        // non-null on this side. planConfig and appVersion are compared through their own equals,
        // so PlanConfig matches by id and AppVersion by id or key.
        if (mId == 0 || other.getId() == 0) {
            return planConfig.equals(other.getPlanConfig())
                    && appVersion.equals(other.getAppVersion())
                    && eventType == other.getEventType()
                    && timestamp.equals(other.getTimestamp());
        } else {
            return mId == other.getId();
        }
    }
}
