/*
 * Holds one alert raised by an AlertRule, stored in triggered_alert through ORMLite and passed
 * between components as a Parcelable under the ITriggeredAlert interface. Its fields and parcel
 * layout match SharedPlanTriggeredAlert, except that the linked rule is an AlertRule.
 * writeToParcel and readFromParcel move id, rule, timestamp, offset, description and acknowledged
 * flag in that order and must be changed together. Equality and hashing use the database id only.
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
 * Specifies a triggered alert.
 */
@DatabaseTable(tableName = "triggered_alert")
public class TriggeredAlert implements Parcelable, ITriggeredAlert {

    //==========================================================
    // Static Members
    //==========================================================
    public static final Parcelable.Creator<TriggeredAlert> CREATOR = new Creator<TriggeredAlert>() {
        public TriggeredAlert createFromParcel(Parcel in) {
            // Restores the alert through the Parcel constructor and readFromParcel.
            return new TriggeredAlert(in);
        }

        public TriggeredAlert[] newArray(int size) {
            return new TriggeredAlert[size];
        }
    };

    //==========================================================
    // Fields
    //==========================================================
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    /**
     * A null rule is allowed; when one is set, foreignAutoCreate inserts it first if it has no id,
     * and foreignAutoRefresh loads its columns on read.
     */
    @DatabaseField(columnName = "alert_rule_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private AlertRule mAlertRule;
    /**
     * Stored as epoch milliseconds and required, so a timestamp must be set before the row is
     * created.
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
     * Initializes an instance of the TriggeredAlert class.
     */
    public TriggeredAlert() {

    }

    /**
     * Initializes an instance of the TriggeredAlert class.
     *
     * @param in A {@link Parcel}.
     */
    public TriggeredAlert(Parcel in) {
        readFromParcel(in);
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
        return mAlertRule;
    }

    @Override
    public void setAlertRule(IAlertRule alertRule) {
        // The cast throws ClassCastException for any IAlertRule that is not an AlertRule, and null
        // clears the rule.
        mAlertRule = (AlertRule) alertRule;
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
        dest.writeParcelable(mAlertRule, flags);
        // getTime is called directly, so the timestamp must be set before parcelling.
        dest.writeLong(mTriggerTimestamp.getTime());
        dest.writeInt(mTimestampOffset);
        dest.writeString(mDescription);
        // Written as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (mAcknowledged ? 1 : 0));
    }

    /**
     * Initialize the object with the Parcel's data.
     *
     * @param in A {@link Parcel} to read from.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        // The rule is read with AlertRule's class loader at the same position it was written.
        mAlertRule = in.readParcelable(AlertRule.class.getClassLoader());
        mTriggerTimestamp = new Date(in.readLong());
        mTimestampOffset = in.readInt();
        mDescription = in.readString();
        // Only a byte of exactly 1 becomes true, and 0 or any other value reads as false.
        mAcknowledged = (in.readByte() == 1 ? true : false);
    }

    private List<String> getFields() {
        List<String> fieldValues = new ArrayList<>();
        fieldValues.add(TbirdLogger.format("mId [%d]", mId));
        // An unset rule is logged as -1, so a log line shows mAlertRule [-1] rather than failing
        // on null.
        fieldValues.add(TbirdLogger.format("mAlertRule [%d]", (mAlertRule == null) ? -1 : mAlertRule.getId()));
        // A null timestamp is logged as 0.
        fieldValues.add(TbirdLogger.format("mTriggerTimestamp [%d]", (mTriggerTimestamp == null ? 0 : mTriggerTimestamp.getTime())));
        fieldValues.add(TbirdLogger.format("mTimestampOffset [%d]", mTimestampOffset));
        fieldValues.add(TbirdLogger.format("mDescription [%s]", mDescription));
        fieldValues.add(TbirdLogger.format("mAcknowledged [%s]", String.valueOf(mAcknowledged)));
        return fieldValues;
    }

    /**
     * Get a log-friendly version of this instance.
     *
     * @return A {@link String}.
     */
    @Override
    public String toString() {
        List<String> fieldValues = getFields();
        // Joins entries with commas, e.g. mId [12],mAlertRule [3],mTriggerTimestamp [1000],...
        return StringUtils.join(fieldValues, ",");
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null && o instanceof TriggeredAlert) {
            TriggeredAlert triggeredAlert = (TriggeredAlert) o;
            // Only the ids are compared, so two unsaved alerts both hold id 0 and are equal even
            // with different descriptions.
            isEqual = (mId == triggeredAlert.getId());
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Matches equals, which depends on the id alone, so alerts with equal ids land in the same
        // hash bucket.
        return mId;
    }
}
