package com.velnovel.android.mdm.service.engine.persistentStore.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.common.sdk.entities.AppVersion;
import com.velnovel.android.mdm.common.sdk.entities.PlanConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.Logger;
import unnamed.StringUtils;

/**
 *  Component encapsulating persistent record of application installation event.
 */

@DatabaseTable(tableName="app_installation_event")
public class AppInstallationEvent
{
    /**
     * Generated on insert; 0 until the row has been saved.
     */
    @DatabaseField(columnName="id", generatedId=true)
    private int                             mId;

    /**
     * foreignAutoCreate inserts the referenced row on save if it has no id yet, and
     * foreignAutoRefresh loads it fully when the event is queried.
     */
    @DatabaseField(canBeNull = false, columnName="plan_config_id", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private PlanConfig                      mPlanConfig;

    @DatabaseField(canBeNull = false, columnName="app_version_id", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private AppVersion                      mAppVersion;

    /**
     * DATE_LONG stores the date as epoch milliseconds.
     */
    @DatabaseField(canBeNull = false, columnName="timestamp", dataType = DataType.DATE_LONG)
    private Date                            mTimestamp;

    /**
     * ENUM_INTEGER stores the ordinal, so reordering or inserting enum constants changes the
     * meaning of rows already saved.
     */
    @DatabaseField(canBeNull = false, columnName="event_type", dataType = DataType.ENUM_INTEGER)
    private AppInstallationEventTypeEnum       eventType;

    public AppInstallationEvent()
    {
    }

    /**
     *  Get Plan Configuration associated with the installation event
     *
     *  @return The Plan Configuration associated with the installation event
     */
    public PlanConfig getPlanConfig() {
        return mPlanConfig;
    }

    /**
     *  Set Plan Configuration associated with the installation event
     *
     *  @param planConfig The plan configuration associated with the installation event
     */
    public void setPlanConfig(PlanConfig planConfig) {
        mPlanConfig = planConfig;
    }

    /**
     *  Get Application Version associated with the installation event
     *
     *  @return The Application Version associated with the installation event
     */
    public AppVersion getAppVersion() {
        return mAppVersion;
    }

    /**
     *  Set Application Version associated with the installation event
     *
     *  @param appVersion The Application Version associated with the installation event
     */
    public void setAppVersion(AppVersion appVersion) {
        mAppVersion = appVersion;
    }

    /**
     *  Get timestamp associated with the installation event
     *
     *  @return The timestamp associated with the installation event
     */
    public Date getTimestamp() {
        return mTimestamp;
    }

    /**
     *  Set timestamp associated with the installation event
     *
     *  @param timestamp The timestamp associated with the installation event
     */
    public void setTimestamp(Date timestamp) {
        this.mTimestamp = timestamp;
    }

    /**
     *  Get event type associated with the installation event
     *
     *  @return The event type associated with the installation event
     */
    public AppInstallationEventTypeEnum getEventType() {
        return eventType;
    }

    /**
     *  Set event type associated with the installation event
     *
     *  @param eventType The event type associated with the installation event
     */
    public void setEventType(AppInstallationEventTypeEnum eventType) {
        this.eventType = eventType;
    }

    /**
     * Copies every persisted field except mId, so the target keeps its own row identity. The
     * referenced objects are shared, not duplicated.
     */
    public void copyFrom(AppInstallationEvent rhs)
    {
        mPlanConfig = rhs.mPlanConfig;
        mAppVersion = rhs.mAppVersion;
        mTimestamp = rhs.mTimestamp;
        eventType = rhs.eventType;
    }

    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();
        fields.add(Logger.format("mId [%d]", mId));
        // Missing references and timestamps are logged as 0 so the output keeps a fixed shape.
        fields.add(Logger.format("mPlanConfig [%d]", mPlanConfig == null ? 0 : mPlanConfig.getId()));
        fields.add(Logger.format("mAppVersion [%d]", mAppVersion == null ? 0 : mAppVersion.getId()));
        fields.add(Logger.format("mTimestamp [%d]", mTimestamp == null ? 0 : mTimestamp.getTime()));
        fields.add(Logger.format("mEventType[%s]", eventType == null ? "null" : eventType.name()));

        return fields;
    }

    @Override
    public String toString()
    {
        return StringUtils.join(getFields(), ",");
    }
}
