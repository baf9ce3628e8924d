/*
 * Records one data usage amount for a device under a shared plan configuration, stored in
 * shared_plan_usage through ORMLite and passed between components as a Parcelable. Each row must
 * point to both a SharedPlanPlanConfig and a SharedPlanDevice, and ORMLite creates and loads those
 * linked rows along with it. writeToParcel and readFromParcel move the six fields in one fixed
 * order, so a field added to one must be added at the same position in the other. toString builds
 * a comma-joined list of name [value] entries for logging.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.StringUtils;
import unnamed.TbirdLogger;

/**
 * Describes data usage for a SharedPlan.
 */
@DatabaseTable(tableName = "shared_plan_usage")
public class SharedPlanUsage implements Parcelable, Serializable {

    //==========================================================
    // Static Members
    //==========================================================
    public static final Parcelable.Creator<SharedPlanUsage> CREATOR = new Parcelable.Creator<SharedPlanUsage>() {
        @Override
        public SharedPlanUsage createFromParcel(Parcel in) {
            // The Parcel constructor reads back every field in the order writeToParcel wrote them.
            return new SharedPlanUsage(in);
        }

        @Override
        public SharedPlanUsage[] newArray(int size) {
            return new SharedPlanUsage[size];
        }
    };

    //==========================================================
    // Fields
    //==========================================================
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;
    /**
     * canBeNull = false means an insert needs a config set; foreignAutoCreate inserts that config
     * first if it has no id, and foreignAutoRefresh fills it in on read.
     */
    @DatabaseField(columnName = "shared_plan_plan_config_id", foreign = true, canBeNull = false, foreignAutoCreate = true, foreignAutoRefresh = true)
    private SharedPlanPlanConfig mSharedPlanPlanConfig;
    /**
     * Same rules as the config link: a device is required, created if new, and loaded on read.
     */
    @DatabaseField(columnName = "shared_plan_device_id", foreign = true, canBeNull = false, foreignAutoCreate = true, foreignAutoRefresh = true)
    private SharedPlanDevice mSharedPlanDevice;
    @DatabaseField(columnName = "usage")
    private long mUsage;
    /**
     * Stored as epoch milliseconds and required on insert.
     */
    @DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG, canBeNull = false)
    private Date mTimestamp;
    @DatabaseField(columnName = "flags")
    private int mFlags;

    //==========================================================
    // Constructors
    //==========================================================
    /**
     * Initializes an instance of the SharedPlanUsage class.
     */
    public SharedPlanUsage() {
    }

    /**
     * Initializes an instance of the SharedPlanUsage class.
     *
     * @param inParcel A {@link Parcel}.
     */
    public SharedPlanUsage(final Parcel inParcel) {
        readFromParcel(inParcel);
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
     * Set the id.
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * Get the plan config.
     */
    public SharedPlanPlanConfig getSharedPlanPlanConfig() {
        return mSharedPlanPlanConfig;
    }

    /**
     * Set the plan config.
     */
    public void setSharedPlanPlanConfig(SharedPlanPlanConfig sharedPlanPlanConfig) {
        mSharedPlanPlanConfig = sharedPlanPlanConfig;
    }

    /**
     * Get the device.
     */
    public SharedPlanDevice getSharedPlanDevice() {
        return mSharedPlanDevice;
    }

    /**
     * Set the device.
     */
    public void setSharedPlanDevice(SharedPlanDevice sharedPlanDevice) {
        mSharedPlanDevice = sharedPlanDevice;
    }

    /**
     * Get the usage.
     */
    public long getUsage() {
        return mUsage;
    }

    /**
     * Set the usage.
     */
    public void setUsage(long usage) {
        mUsage = usage;
    }

    /**
     * Get the timestamp.
     */
    public Date getTimestamp() {
        return mTimestamp;
    }

    /**
     * Set the timestamp.
     */
    public void setTimestamp(Date timestamp) {
        mTimestamp = timestamp;
    }

    /**
     * Get the flags.
     */
    public int getFlags() {
        return mFlags;
    }

    /**
     * Set the flags.
     */
    public void setFlags(int flags) {
        mFlags = flags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // The id goes first, and readFromParcel reads it first, so the order of these writes is
        // part of the parcel format.
        out.writeInt(mId);
        out.writeParcelable(mSharedPlanPlanConfig, flags);
        out.writeParcelable(mSharedPlanDevice, flags);
        out.writeLong(mUsage);
        // getTime is called directly, so the timestamp must be set before the usage is parcelled.
        out.writeLong(mTimestamp.getTime());
        out.writeInt(mFlags);
    }

    /**
     * Initialize the object with the Parcel's data.
     *
     * @param in A {@link Parcel} to read from.
     */
    private void readFromParcel(final Parcel in) {
        mId = in.readInt();
        // Each linked object is read with its own class loader, in the same order as written:
        // config, then device.
        mSharedPlanPlanConfig = in.readParcelable(SharedPlanPlanConfig.class.getClassLoader());
        mSharedPlanDevice = in.readParcelable(SharedPlanDevice.class.getClassLoader());
        mUsage = in.readLong();
        // The long from the parcel becomes a Date again, e.g. 60000 is one minute after the epoch.
        mTimestamp = new Date(in.readLong());
        mFlags = in.readInt();
    }

    private List<String> getFields() {
        List<String> fieldValues = new ArrayList<>();
        fieldValues.add(TbirdLogger.format("mId [%d]", mId));
        // Linked objects are logged by id, with 0 shown when a link is unset.
        fieldValues.add(TbirdLogger.format("mSharedPlanPlanConfig [%d]", mSharedPlanPlanConfig == null ? 0 : mSharedPlanPlanConfig.getId()));
        fieldValues.add(TbirdLogger.format("mSharedPlanDevice [%d]", mSharedPlanDevice == null ? 0 : mSharedPlanDevice.getId()));
        fieldValues.add(TbirdLogger.format("mUsage [%d]", mUsage));
        // The timestamp has no null check here, so toString needs it set.
        fieldValues.add(TbirdLogger.format("mTimestamp [%d]", mTimestamp.getTime()));
        fieldValues.add(TbirdLogger.format("mFlags [%d]", mFlags));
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
        // Joins the entries with commas, e.g. mId [4],mSharedPlanPlanConfig [2],mSharedPlanDevice
        // [9],mUsage [1024],...
        return StringUtils.join(fieldValues, ",");
    }
}
