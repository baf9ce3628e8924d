/*
 * Holds one triggered alert that belongs to a shared plan alert rule, stored as a row of
 * shared_plan_triggered_alert through ORMLite and passed between components as a Parcelable. The
 * copy constructor builds it from any ITriggeredAlert, so a generic alert can be turned into a
 * shared plan row linked to a given rule. writeToParcel and readFromParcel must handle the fields
 * in the same order (id, rule, timestamp, offset, description, acknowledged flag), or the reader
 * picks up the wrong values. Equality and hashing depend on the database id alone.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.mdm.common.sdk.interfaces.ITriggeredAlert;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.StringUtils;
import unnamed.TbirdLogger;

/**
 * Specifies a triggered alert that is associated with an SharedPlan alert.
 */
@DatabaseTable(tableName = "shared_plan_triggered_alert")
public class SharedPlanTriggeredAlert implements Parcelable, ITriggeredAlert {

    //==========================================================
    // Static Members
    //==========================================================
    public static final Parcelable.Creator<SharedPlanTriggeredAlert> CREATOR = new Parcelable.Creator<SharedPlanTriggeredAlert>() {
        @Override
        public SharedPlanTriggeredAlert createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which fills every field through readFromParcel.
            return new SharedPlanTriggeredAlert(in);
        }

        @Override
        public SharedPlanTriggeredAlert[] newArray(int size) {
            return new SharedPlanTriggeredAlert[size];
        }
    };

    //==========================================================
    // Fields
    //==========================================================
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    /**
     * foreignAutoCreate makes ORMLite insert the rule first when it has no id yet, and
     * foreignAutoRefresh loads the rule's own columns whenever this alert is read.
     */
    @DatabaseField(columnName = "shared_plan_alert_rule_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private SharedPlanAlertRule mSharedPlanAlertRule;
    /**
     * DATE_LONG stores the date as epoch milliseconds, and the column rejects null, so a timestamp
     * must be set before the row is created.
     */
    @DatabaseField(canBeNull = false, columnName = "timestamp", dataType = DataType.DATE_LONG)
    private Date mTriggerTimestamp;
    @DatabaseField(columnName = "timestamp_offset")
    private int mTimestampOffset;
    @DatabaseField(columnName = "description")
    private String mDescription;
    @DatabaseField(columnName = "acknowledged")
    private boolean mAcknowledged;

    //==========================================================
    // Constructors
    //==========================================================
    /**
     * Initializes an instance of the SharedPlanTriggeredAlert class.
     */
    public SharedPlanTriggeredAlert() {
    }

    /**
     * Initializes an instance of the SharedPlanTriggeredAlert class.
     *
     * @param in A {@link Parcel}.
     */
    public SharedPlanTriggeredAlert(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Initializes an instance of the SharedPlanTriggeredAlert class.
     *
     * @param sharedPlanAlertRule A {@link SharedPlanAlertRule}.
     * @param dbTriggeredAlert    A {@link ITriggeredAlert} to copy the values from.
     */
    public SharedPlanTriggeredAlert(final SharedPlanAlertRule sharedPlanAlertRule, final ITriggeredAlert dbTriggeredAlert) {
        // Zero leaves the id for ORMLite to generate on insert, so the copy becomes a new row
        // instead of reusing the source alert's id.
        mId = 0;
        mSharedPlanAlertRule = sharedPlanAlertRule;
        // The remaining values are copied field by field from the source alert, while the rule
        // comes from the first argument rather than from the source.
        mAcknowledged = dbTriggeredAlert.getAcknowledged();
        mDescription = dbTriggeredAlert.getDescription();
        mTimestampOffset = dbTriggeredAlert.getTimestampOffset();
        mTriggerTimestamp = dbTriggeredAlert.getTriggerTimestamp();
    }

    //==========================================================
    // Methods
    //==========================================================
    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void setId(int id) {
        mId = id;
    }

    @Override
    public IAlertRule getAlertRule() {
        return mSharedPlanAlertRule;
    }

    @Override
    public void setAlertRule(IAlertRule alertRule) {
        // The cast throws ClassCastException when given any IAlertRule other than a
        // SharedPlanAlertRule, and null passes through and clears the rule.
        mSharedPlanAlertRule = (SharedPlanAlertRule) alertRule;
    }

    @Override
    public Date getTriggerTimestamp() {
        return mTriggerTimestamp;
    }

    @Override
    public void setTriggerTimestamp(Date timestamp) {
        mTriggerTimestamp = timestamp;
    }

    @Override
    public int getTimestampOffset() {
        return mTimestampOffset;
    }

    @Override
    public void setTimestampOffset(int timestampOffset) {
        mTimestampOffset = timestampOffset;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public boolean getAcknowledged() {
        return mAcknowledged;
    }

    @Override
    public void setAcknowledged(boolean acknowledged) {
        mAcknowledged = acknowledged;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeParcelable(mSharedPlanAlertRule, flags);
        // getTime is called directly, so the timestamp must not be null when the alert is written.
        dest.writeLong(mTriggerTimestamp.getTime());
        dest.writeInt(mTimestampOffset);
        dest.writeString(mDescription);
        // The boolean is written as one byte, 1 for true and 0 for false, matching the == 1 test
        // in readFromParcel.
        dest.writeByte((byte) (mAcknowledged ? 1 : 0));
    }

    /**
     * Initialize the object with the Parcel's data.
     *
     * @param in A {@link Parcel} to read from.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        mSharedPlanAlertRule = in.readParcelable(AlertRule.class.getClassLoader());
        // The long written by writeToParcel is turned back into a Date, so for example 1000
        // becomes one second after the epoch.
        mTriggerTimestamp = new Date(in.readLong());
        mTimestampOffset = in.readInt();
        mDescription = in.readString();
        mAcknowledged = (in.readByte() == 1);
    }

    private List<String> getFields() {
        List<String> fieldValues = new ArrayList<>();
        // Each entry has the form name [value], and toString joins them with commas, e.g. mId
        // [7],mSharedPlanAlertRule [3],...
        fieldValues.add(TbirdLogger.format("mId [%d]", mId));
        // A missing rule is logged as 0 rather than failing.
        fieldValues.add(TbirdLogger.format("mSharedPlanAlertRule [%d]", (mSharedPlanAlertRule == null ? 0 : mSharedPlanAlertRule.getId())));
        // A null timestamp is shown as 0, so logging does not need the date to be set.
        fieldValues.add(TbirdLogger.format("mTriggerTimestamp [%d]", (mTriggerTimestamp == null ? 0 : mTriggerTimestamp.getTime())));
        fieldValues.add(TbirdLogger.format("mTimestampOffset [%d]", mTimestampOffset));
        fieldValues.add(TbirdLogger.format("mDescription [%s]", mDescription));
        fieldValues.add(TbirdLogger.format("mAcknowledged [%s]", String.valueOf(mAcknowledged)));
        return fieldValues;
    }

    @Override
    public String toString() {
        List<String> fieldValues = getFields();
        return StringUtils.join(fieldValues, ",");
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null && o instanceof SharedPlanTriggeredAlert) {
            SharedPlanTriggeredAlert sharedPlanTriggeredAlert = (SharedPlanTriggeredAlert) o;
            // Only ids are compared, so two alerts with the same id are equal whatever their other
            // fields; two unsaved alerts both have id 0 and so count as equal.
            isEqual = (mId == sharedPlanTriggeredAlert.getId());
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode in line with equals, which also compares only the id.
        return mId;
    }
}
