package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;
import unnamed.TbirdLogger;

/**
 * Maps a log id to a telephony usage category.
 */
@DatabaseTable(tableName = "telephony_log")
public class TelephonyLog implements Parcelable, Serializable {
    
    //==========================================================
    // Static Members
    //==========================================================
    @SuppressWarnings("unused")
    private static final String TAG = "TelephonyLog";
    public static final Parcelable.Creator<TelephonyLog> CREATOR = new Parcelable.Creator<TelephonyLog>() {
        @Override
        public TelephonyLog createFromParcel(Parcel in) {
            return new TelephonyLog(in);
        }

        @Override
        public TelephonyLog[] newArray(int size) {
            return new TelephonyLog[size];
        }
    };

    //==========================================================
    // Fields
    //==========================================================
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    /**
     * Log id and usage category together form one unique index, so the same log id may appear once
     * per category.
     */
    @DatabaseField(canBeNull = false, columnName = "log_id", uniqueIndexName = "telephony_log_unique_index")
    private int mLogId;
    @DatabaseField(columnName = "usage_category", dataType = DataType.ENUM_INTEGER, uniqueIndexName = "telephony_log_unique_index")
    private UsageCategoryEnum mUsageCategory;

    //==========================================================
    // Constructors
    //==========================================================
    /**
     * Initializes an instance of the TelephonyLog class.
     */
    public TelephonyLog() {
    }

    /**
     * Initializes an instance of the TelephonyLog class.
     *
     * @param in A {@link Parcel}.
     */
    public TelephonyLog(Parcel in) {
        readFromParcel(in);
    }


    //==========================================================
    // Methods
    //==========================================================
    /**
     * Get the id.
     */
    public int getId() {
        return mId;
    }

    /**
     * Get the log id.
     */
    public int getLogId() {
        return mLogId;
    }

    /**
     * Set the log id.
     */
    public void setLogId(int logId) {
        mLogId = logId;
    }

    /**
     * Get the usage category.
     */
    public UsageCategoryEnum getUsageCategory() {
        return mUsageCategory;
    }

    /**
     * Set the usage category.
     */
    public void setUsageCategory(UsageCategoryEnum usageCategory) {
        mUsageCategory = usageCategory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mId);
        // The category is written before the log id, the reverse of field order; readFromParcel
        // must keep this same sequence.
        out.writeParcelable(mUsageCategory, flags);
        out.writeInt(mLogId);
    }

    /**
     * Initialize the object with the Parcel's data.
     *
     * @param in A {@link Parcel} to read from.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        mUsageCategory = in.readParcelable(UsageCategoryEnum.class.getClassLoader());
        mLogId = in.readInt();
    }

    private List<String> getFields() {
        List<String> fieldValues = new ArrayList<>();
        fieldValues.add(TbirdLogger.format("mId [%d]", mId));
        // This logs the ordinal, or null if the category is unset.
        fieldValues.add(TbirdLogger.format("mUsageCategory [%d]", mUsageCategory == null ? null : (Integer) mUsageCategory.ordinal()));
        fieldValues.add(TbirdLogger.format("mLogId [%d]", mLogId));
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
        return StringUtils.join(fieldValues, ",");
    }
}
