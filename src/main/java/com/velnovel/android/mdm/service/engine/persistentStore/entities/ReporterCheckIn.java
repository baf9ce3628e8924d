package com.velnovel.android.mdm.service.engine.persistentStore.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.mdm.common.sdk.entities.MobileSubscriber;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.Logger;
import unnamed.StringUtils;

/**
 *  Component encapsulating reporter check-in.
 *
 */

@DatabaseTable(tableName="reporter_check_in")
public class ReporterCheckIn
{
    /**
     * Generated on insert; 0 until the row has been saved.
     */
    @DatabaseField(columnName="id", generatedId=true)
    private int                             mId;

    /**
     * The check-in cannot be saved without a subscriber. Saving inserts the subscriber first if it
     * has no id yet.
     */
    @DatabaseField(canBeNull = false, columnName="mobile_subscriber_id", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private MobileSubscriber                mMobileSubscriber;

    /**
     * Defaults to the moment the object was constructed, not when it is saved.
     */
    @DatabaseField(canBeNull = false, columnName="timestamp", dataType = DataType.DATE_LONG)
    private Date                            mTimestamp = new Date(System.currentTimeMillis());

    /**
     * Without a dataType, ORMLite stores enums by name, so renaming a constant breaks rows already
     * saved.
     */
    @DatabaseField(canBeNull = false, columnName="reason")
    private CheckInReasonEnum               reason;

    @DatabaseField(canBeNull = false, columnName="os_version")
    private String                          osVersion;

    /**
     * New check-ins start as Pending.
     */
    @DatabaseField(canBeNull = false, columnName="status")
    private ReportStatusEnum                status = ReportStatusEnum.Pending;

    /**
     * The only nullable column: it stays null until a response timestamp is set, and is logged as
     * 0 meanwhile.
     */
    @DatabaseField(canBeNull = true, columnName="response_timestamp", dataType = DataType.DATE_LONG)
    private Date                            mResponseTimestamp = null;

    public ReporterCheckIn()
    {
    }

    /**
     *  Get timestamp for the moment the check-in occurred.
     *
     *  @return timestamp for the moment the check-in occurred
     */
    public Date getTimestamp() {
        return mTimestamp;
    }

    /**
     *  Get reason associated with the check-in
     *
     *  @return The reason associated with the check-in
     */
    public CheckInReasonEnum getReason() {
        return reason;
    }

    /**
     *  Set reason associated with the check-in
     *
     *  @param reason The reason associated with the check-in
     */
    public void setReason(CheckInReasonEnum reason) {
        this.reason = reason;
    }

    /**
     *  Get mobile subscriber associated with the check-in
     *
     *  @return The mobile subscriber associated with the check-in
     */
    public MobileSubscriber getMobileSubscriber() {
        return mMobileSubscriber;
    }

    /**
     *  Set mobile subscriber associated with the check-in
     *
     *  @param params The mobile subscriber associated with the check-in
     */
    public void setMobileSubscriber(MobileSubscriber subscriber) {
        this.mMobileSubscriber = subscriber;
    }

    /**
     *  Get OS version at the time of check-in.
     *
     *  @return The OS version at the time of check-in
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     *  Set OS version at the time of check-in.
     *
     *  @param osVersion The OS version at the time of check-in
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     *  Set status of check-in
     *
     *  @param status The status of the check-in
     */
    public void setStatus(ReportStatusEnum status) {
        this.status = status;
    }

    /**
     *  Set timestamp for the check-in response.
     *
     *  @param responseTimestamp The timestamp for the check-in response
     */
    public void setResponseTimestamp(Date responseTimestamp) {
        mResponseTimestamp = responseTimestamp;
    }

    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();
        fields.add(Logger.format("mId [%d]", mId));
        fields.add(Logger.format("mTimestamp [%d]", mTimestamp == null ? 0 : mTimestamp.getTime()));
        fields.add(Logger.format("mReason[%s]", reason == null ? "null" : reason.name()));
        fields.add(Logger.format("mMobileSubscriber [%d]", mMobileSubscriber == null ? 0 : mMobileSubscriber.getId()));
        fields.add(Logger.format("mOsVersion [%s]", osVersion));
        fields.add(Logger.format("mStatus [%s]", status == null ? "null" : status.name()));
        fields.add(Logger.format("mResponseTimestamp [%d]", (mResponseTimestamp != null) ? mResponseTimestamp.getTime() : 0));

        return fields;
    }

    @Override
    public String toString()
    {
        return StringUtils.join(getFields(),",");
    }
}
