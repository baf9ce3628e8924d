/*
 * Maps one shared plan group to a row of the shared_plan_group table through ORMLite annotations,
 * and also lets it travel as an Android Parcelable or as a Serializable object. Plain getters and
 * setters read and write the column fields. writeToParcel and readFromParcel must handle the same
 * fields in the same order and encoding, or unparcelling reads values into the wrong fields.
 * toString prints each field as "key [value]" with the password and PIN masked. equals and
 * hashCode compare by field values rather than by identity.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.mdm.common.sdk.interfaces.IGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.TbirdLogger;
import unnamed.StringUtils;

@DatabaseTable(tableName = "shared_plan_group")
public class SharedPlanGroup implements Parcelable, IGroup, Serializable {
    // -------------------------------------------------------------------------------------------
    // Public Static Variables
    // -------------------------------------------------------------------------------------------
    public static final Parcelable.Creator<SharedPlanGroup> CREATOR = new SharedPlanGroupCreator();

    // -------------------------------------------------------------------------------------------
    // Private Member Variables
    // -------------------------------------------------------------------------------------------
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * Stored as a foreign key column holding the subscriber's id. foreignAutoCreate makes ORMLite
     * insert a subscriber that has no id yet when this row is created. foreignAutoRefresh loads
     * the full subscriber whenever this row is read.
     */
    @DatabaseField(canBeNull = true, columnName = "mobile_subscriber_id", foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true)
    private MobileSubscriber mMobileSubscriber;

    /**
     * Holds an already hashed value; getFields prints it only as "***" or "null".
     */
    @DatabaseField(canBeNull = true, columnName = "hashed_admin_password")
    private String mHashedAdminPassword;

    @DatabaseField(canBeNull = true, columnName = "am_group_owner")
    private boolean mAmGroupOwner;

    /**
     * Masked in toString output in the same way as the admin password.
     */
    @DatabaseField(canBeNull = true, columnName = "group_pin")
    private String mGroupPin;

    @DatabaseField(canBeNull = true, columnName = "server_group_id")
    private String mServerGroupId;

    /**
     * DATE_LONG stores the date as milliseconds since the epoch in a numeric column. A null value
     * means no expiry, and getHasPinExpired treats that as not expired.
     */
    @DatabaseField(canBeNull = true, columnName = "pin_expiry_timestamp", dataType = DataType.DATE_LONG)
    private Date mPinExpiryTimestamp;

    /**
     * Kept as the text the server supplies and never parsed into a date here; the stats timestamp
     * below is handled the same way.
     */
    @DatabaseField(canBeNull = true, columnName = "server_group_details_last_modified_time")
    private String mServerGroupDetailsLastModifiedTime;

    @DatabaseField(canBeNull = true, columnName = "server_stats_last_modified_time")
    private String mServerGroupStatsLastModifiedTime;

    /**
     * Declared canBeNull = false, unlike every other column in this table.
     */
    @DatabaseField(canBeNull = false, columnName = "quota_type")
    private SharedPlanQuotaTypeEnum mQuotaType;

    // -------------------------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------------------------
    public SharedPlanGroup() {
    }

    /**
     * Fills every field from the parcel, in the order writeToParcel wrote them.
     */
    public SharedPlanGroup(Parcel pParcel) {
        readFromParcel(pParcel);
    }

    // -------------------------------------------------------------------------------------------
    // Bean Methods
    // -------------------------------------------------------------------------------------------
    @Override
    public int getId() {
        return mId;
    }

    public void setId(int pId) {
        mId = pId;
    }

    @Override
    public MobileSubscriber getMobileSubscriber() {
        return mMobileSubscriber;
    }

    public void setMobileSubscriber(MobileSubscriber pMobileSubscriber) {
        mMobileSubscriber = pMobileSubscriber;
    }

    @Override
    public String getHashedAdminPassword() {
        return mHashedAdminPassword;
    }

    public void setHashedAdminPassword(String pHashedAdminPassword) {
        mHashedAdminPassword = pHashedAdminPassword;
    }

    public boolean getAmGroupOwner() {
        return mAmGroupOwner;
    }

    public void setAmGroupOwner(boolean pAmGroupOwner) {
        mAmGroupOwner = pAmGroupOwner;
    }

    @Override
    public String getGroupPin() {
        return mGroupPin;
    }

    public void setGroupPin(String pGroupPin) {
        mGroupPin = pGroupPin;
    }

    @Override
    public String getServerGroupId() {
        return mServerGroupId;
    }

    public void setServerGroupId(String pServerGroupId) {
        mServerGroupId = pServerGroupId;
    }

    @Override
    public Date getPinExpiryTimestamp() {
        return mPinExpiryTimestamp;
    }

    public void setPinExpiryTimestamp(Date pPinExpiryTimestamp) {
        mPinExpiryTimestamp = pPinExpiryTimestamp;
    }

    /**
     * Uses a strict comparison, so the PIN counts as expired only once the current time is past
     * the expiry. With an expiry of 1000 ms, a current time of 1000 gives false and 1001 gives
     * true. A missing expiry always gives false.
     */
    public boolean getHasPinExpired() {
        return (mPinExpiryTimestamp == null ? false : (System.currentTimeMillis() > mPinExpiryTimestamp.getTime()));
    }

    public String getServerGroupDetailsLastModifiedTime() {
        return mServerGroupDetailsLastModifiedTime;
    }

    public void setServerGroupDetailsLastModifiedTime(String pServerGroupDetailsLastModifiedTime) {
        mServerGroupDetailsLastModifiedTime = pServerGroupDetailsLastModifiedTime;
    }

    public String getServerGroupStatsLastModifiedTime() {
        return mServerGroupStatsLastModifiedTime;
    }

    public void setServerGroupStatsLastModifiedTime(String pServerGroupStatsLastModifiedTime) {
        mServerGroupStatsLastModifiedTime = pServerGroupStatsLastModifiedTime;
    }

    public SharedPlanQuotaTypeEnum getQuotaType() {
        return mQuotaType;
    }

    public void setQuotaType(SharedPlanQuotaTypeEnum pQuotaType) {
        mQuotaType = pQuotaType;
    }

    // -------------------------------------------------------------------------------------------
    // Parcelable
    // -------------------------------------------------------------------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is a contract with readFromParcel; adding, removing or reordering a
        // write needs the same change there.
        dest.writeInt(mId);
        dest.writeParcelable(mMobileSubscriber, flags);
        dest.writeString(mHashedAdminPassword);
        // Parcel has no boolean write in this code, so the flag goes out as byte 1 or 0.
        dest.writeByte((byte) (mAmGroupOwner ? 1 : 0));
        dest.writeString(mGroupPin);
        dest.writeString(mServerGroupId);
        // A null date is written as 0, because a long cannot carry null.
        dest.writeLong((mPinExpiryTimestamp == null ? 0 : mPinExpiryTimestamp.getTime()));
        dest.writeString(mServerGroupDetailsLastModifiedTime);
        dest.writeString(mServerGroupStatsLastModifiedTime);
        // Relies on the quota type enum being Parcelable itself.
        dest.writeParcelable(mQuotaType, flags);
    }

    /**
     * Must mirror writeToParcel step for step; any mismatch shifts every later read onto the wrong
     * data.
     */
    private void readFromParcel(Parcel pParcel) {
        mId = pParcel.readInt();
        // The class loader lets the parcel create the MobileSubscriber instance.
        mMobileSubscriber = pParcel.readParcelable(MobileSubscriber.class.getClassLoader());
        mHashedAdminPassword = pParcel.readString();
        // Only byte 1 becomes true; any other byte reads as false.
        mAmGroupOwner = (pParcel.readByte() == 1 ? true : false);
        mGroupPin = pParcel.readString();
        mServerGroupId = pParcel.readString();

        long time = pParcel.readLong();
        // Undoes the null-to-0 encoding. This means a date of exactly 0 ms also comes back as
        // null.
        mPinExpiryTimestamp = (time == 0 ? null : new Date(time));

        mServerGroupDetailsLastModifiedTime = pParcel.readString();
        mServerGroupStatsLastModifiedTime = pParcel.readString();
        mQuotaType = pParcel.readParcelable(SharedPlanQuotaTypeEnum.class.getClassLoader());
    }

    // -------------------------------------------------------------------------------------------
    // Debugging
    // -------------------------------------------------------------------------------------------
    /**
     * @return a list of "key [value]" format for each field specific to this class
     */
    private List<String> getFields() {
        // Builds one "key [value]" entry per field, in declaration order, for toString.
        List<String> fields = new ArrayList<String>();
        fields.add(TbirdLogger.format("mId [%d]", mId));
        // Logs only the subscriber's id, or 0 when there is no subscriber, instead of the whole
        // subscriber object.
        fields.add(TbirdLogger.format("mMobileSubscriberId [%d]", (mMobileSubscriber == null ? 0 : mMobileSubscriber.getId())));
        // Any non-null password prints as "***", so the hash never reaches the log.
        fields.add(TbirdLogger.format("mHashedAdminPassword [%s]", (mHashedAdminPassword == null ? "null" : "***")));
        fields.add(TbirdLogger.format("mAmGroupOwner [%s]", mAmGroupOwner));
        fields.add(TbirdLogger.format("mGroupPin [%s]", (mGroupPin == null ? "null" : "***")));
        fields.add(TbirdLogger.format("mServerGroupId [%s]", mServerGroupId));
        // A missing expiry prints as 0, matching the parcel encoding.
        fields.add(TbirdLogger.format("mPinExpiryTimestamp [%d]",
                (mPinExpiryTimestamp == null ? 0 : mPinExpiryTimestamp.getTime())));
        fields.add(TbirdLogger.format("mServerGroupDetailsLastModifiedTime [%s]", mServerGroupDetailsLastModifiedTime));
        fields.add(TbirdLogger.format("mServerGroupStatsLastModifiedTime [%s]", mServerGroupStatsLastModifiedTime));
        fields.add(TbirdLogger.format("mQuotaType [%s]", mQuotaType.name()));

        return fields;
    }

    @Override
    public String toString() {
        // Joins entries with a bare comma, for example "mId [5],mMobileSubscriberId
        // [2],mHashedAdminPassword [***],...".
        return StringUtils.join(getFields(), ",");
    }

    // -------------------------------------------------------------------------------------------
    // Hash Code & Equals
    // -------------------------------------------------------------------------------------------
    @Override
    public int hashCode() {
        // Builds a 31-based hash over the string, date and quota fields, with 0 standing in for
        // each null. mId, the subscriber and the owner flag are left out. Equal objects still hash
        // alike, because equals compares those fields as well.
        int result = 0;
        result = 31 * result + (mHashedAdminPassword != null ? mHashedAdminPassword.hashCode() : 0);
        result = 31 * result + (mGroupPin != null ? mGroupPin.hashCode() : 0);
        result = 31 * result + (mServerGroupId != null ? mServerGroupId.hashCode() : 0);
        result = 31 * result + (mPinExpiryTimestamp != null ? mPinExpiryTimestamp.hashCode() : 0);
        result = 31 * result + (mServerGroupDetailsLastModifiedTime != null ? mServerGroupDetailsLastModifiedTime
                .hashCode() : 0);
        result = 31 * result + (mServerGroupStatsLastModifiedTime != null ? mServerGroupStatsLastModifiedTime.hashCode()
                : 0);
        result = 31 * result + (mQuotaType != null ? mQuotaType.hashCode() : 0);
        result = 31 * result + (mServerGroupId != null ? mServerGroupId.hashCode() : 0);

        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Starts at true, so the same reference is equal straight away. Otherwise the chain below
        // checks one field per branch and stops at the first mismatch.
        boolean result = true;

        if (this != o) {
            // Uses getClass rather than instanceof, so an instance of a subclass is never equal to
            // this class.
            if (o != null && getClass() == o.getClass()) {
                SharedPlanGroup that = (SharedPlanGroup) o;
                // The id is compared first. Subscribers are then matched only by getId, so two
                // distinct subscriber objects with the same id count as equal, while a null on
                // just one side does not.
                if (mId != that.mId) {
                    result = false;
                } else if (mMobileSubscriber == null ? that.mMobileSubscriber != null : (that.mMobileSubscriber == null
                        || mMobileSubscriber.getId() != that.mMobileSubscriber.getId())) {
                    result = false;
                } else if (mHashedAdminPassword == null ? that.mHashedAdminPassword != null : !mHashedAdminPassword
                        .equals(that.mHashedAdminPassword)) {
                    result = false;
                } else if (mGroupPin == null ? that.mGroupPin != null : !mGroupPin.equals(that.mGroupPin)) {
                    result = false;
                } else if (mServerGroupId == null ? that.mServerGroupId != null : !mServerGroupId
                        .equals(that.mServerGroupId)) {
                    result = false;
                } else if (mPinExpiryTimestamp == null ? that.mPinExpiryTimestamp != null : !mPinExpiryTimestamp
                        .equals(that.mPinExpiryTimestamp)) {
                    result = false;
                } else if (mServerGroupDetailsLastModifiedTime == null ? that.mServerGroupDetailsLastModifiedTime != null
                        : !mServerGroupDetailsLastModifiedTime.equals(that.mServerGroupDetailsLastModifiedTime)) {
                    result = false;
                } else if (mServerGroupStatsLastModifiedTime == null ? that.mServerGroupStatsLastModifiedTime != null
                        : !mServerGroupStatsLastModifiedTime.equals(that.mServerGroupStatsLastModifiedTime)) {
                    result = false;
                } else if (mQuotaType == null ? that.mQuotaType != null : !mQuotaType.equals(that.mQuotaType)) {
                    result = false;
                } else if (mAmGroupOwner != that.mAmGroupOwner) {
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }
}
