/*
 * Holds an ORMLite-mapped record of an account on a cloud service: which service, a hashed account
 * id, an optional account type, a creation timestamp, age and gender strings, a status and a
 * response timestamp. The same object can also be parcelled, but the parcel carries only the
 * service, hashed id, type, timestamp, age and gender. The id, status and response timestamp exist
 * only in the database row. Equality and hashing rest on four fields: type, service, timestamp and
 * hashed id. The type, age and gender getters swap the U/A marker in for an empty value.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import unnamed.StringUtils;

@DatabaseTable(tableName = "cloud_account_info")
public class CloudAccountInfo implements Parcelable {

    /**
     * ORMLite stores this enum by constant name in account_source, while writeToParcel sends its
     * ordinal. Renaming a constant therefore breaks rows already stored, and reordering constants
     * breaks parcels.
     */
    public enum CloudServiceEnum {
        Box,
        DropBox,
        Facebook,
        Drive,
        OneDrive,
    }

    // =======================
    // Private Members
    // =======================

    private static final String UNAVAILABLE = "U/A";

    /**
     * The database assigns this id on insert, so a new object keeps the Java default of 0 until
     * ORMLite writes the generated id back.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    @DatabaseField(canBeNull = false, columnName = "account_source")
    private CloudServiceEnum mCloudService;

    @DatabaseField(canBeNull = false, columnName = "account_id")
    private String mHashedAccountId;

    @DatabaseField(columnName = "account_type")
    private String mAccountType;

    @DatabaseField(canBeNull = false, columnName = "timestamp", dataType = DataType.DATE_LONG)
    private Date mTimestamp;

    @DatabaseField(columnName = "age")
    private String mAge;

    @DatabaseField(columnName = "gender")
    private String mGender;

    /**
     * No constructor sets the status, yet the column rejects null, so setStatus must be called
     * before the row is inserted.
     */
    @DatabaseField(canBeNull = false, columnName = "status")
    private String mStatus;

    @DatabaseField(columnName = "response_timestamp", dataType = DataType.DATE_LONG)
    private Date mResponseTimestamp;

    // =======================
    // Getters / Setters / Methods
    // =======================

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getHashedAccountId() {
        return mHashedAccountId;
    }

    public void setHashedAccountId(String id) {
        mHashedAccountId = id;
    }

    /**
     * An account type of null or empty comes back as "U/A", so callers cannot tell that case apart
     * from a stored "U/A". toString prints the raw field instead.
     */
    public String getAccountType() {
        return getValueIfAvailable(mAccountType);
    }

    public void setAccountType(String type) {
        mAccountType = type;
    }

    public CloudServiceEnum getCloudService() {
        return mCloudService;
    }

    public void setCloudService(CloudServiceEnum source) {
        mCloudService = source;
    }

    public Date getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(Date timestamp) {
        mTimestamp = timestamp;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public Date getResponseTimestamp() {
        return mResponseTimestamp;
    }

    public void setResponseTimestamp(Date timestamp) {
        mResponseTimestamp = timestamp;
    }

    public String getAge() {
        return getValueIfAvailable(mAge);
    }

    public void setAge(String age) {
        mAge = age;
    }

    public String getGender() {
        return getValueIfAvailable(mGender);
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CloudAccountInfo(ID: ");
        builder.append(mId).append(", ");
        builder.append("source: ").append(mCloudService).append(", ");
        builder.append("hashedAccountID: ").append(mHashedAccountId).append(", ");
        builder.append("accountType: ").append(mAccountType == null ? "null" : mAccountType)
                .append(", ");
        builder.append("timestamp: ").append(mTimestamp).append(", ");
        builder.append("age: ").append(mAge).append(", ");
        builder.append("gender: ").append(mGender).append(")");
        return builder.toString();
    }

    @Override
    public boolean equals(Object other) {
        // Because the test uses instanceof, subclasses can compare equal. Id, age, gender, status
        // and response timestamp are ignored. Calling this on an object whose service, timestamp
        // or hashed id is null throws NullPointerException.
        if (other instanceof CloudAccountInfo) {
            CloudAccountInfo otherEntry = (CloudAccountInfo) other;
            // The account type may be null (two-argument constructor)
            return (mAccountType == null ? otherEntry.mAccountType == null
                    : mAccountType.equals(otherEntry.mAccountType))
                    && mCloudService.equals(otherEntry.mCloudService)
                    && mTimestamp.equals(otherEntry.mTimestamp)
                    && mHashedAccountId.equals(otherEntry.mHashedAccountId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is 5466 plus the sum of the hashes of the same four fields equals uses, so
        // equal objects always hash alike.
        int hash = 5466;
        return hash + ((mAccountType != null ? mAccountType.hashCode() : 0) + mHashedAccountId.hashCode()
                + mCloudService.hashCode() + mTimestamp.hashCode());
    }

    // =======================
    // Parcelable Implementation
    // =======================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes in this order: service ordinal, hashed id, type, timestamp in milliseconds, age,
        // gender. The Parcel constructor reads back in the same order, and both must change
        // together. A null timestamp or service throws here.
        out.writeInt(mCloudService.ordinal());
        out.writeString(mHashedAccountId);
        out.writeString(mAccountType);
        out.writeLong(mTimestamp.getTime());
        out.writeString(mAge);
        out.writeString(mGender);
    }

    public static final Parcelable.Creator<CloudAccountInfo> CREATOR =
            new CloudAccountInfoCreator();

    /**
     * ORMLite builds objects from query rows through this no-argument constructor before filling
     * the fields.
     */
    public CloudAccountInfo() {
    }

    public CloudAccountInfo(Parcel in) {
        // An ordinal outside the range of CloudServiceEnum makes values()[...] throw
        // ArrayIndexOutOfBoundsException.
        mCloudService = CloudServiceEnum.values()[in.readInt()];
        mHashedAccountId = in.readString();
        mAccountType = in.readString();
        // After unparcelling, mId is 0 and status and response timestamp are null, because the
        // parcel does not carry them.
        mTimestamp = new Date(in.readLong());
        mAge = in.readString();
        mGender = in.readString();
    }

    public CloudAccountInfo(CloudServiceEnum cloudService, String hashedAccountId) {
        this(cloudService, hashedAccountId, null);
    }

    public CloudAccountInfo(CloudServiceEnum cloudService, String hashedAccountId,
            String accountType) {
        // The timestamp is the moment of construction, and equals compares it. Two objects made
        // with the same service and id a millisecond apart are therefore unequal.
        mTimestamp = new Date(System.currentTimeMillis());
        mCloudService = cloudService;
        mHashedAccountId = hashedAccountId;
        mAccountType = accountType;
    }

    private String getValueIfAvailable(String inputString) {
        // Any input that StringUtils.isEmpty treats as empty is replaced by the U/A marker. Any
        // other input is returned unchanged.
        if (StringUtils.isEmpty(inputString)) {
            return UNAVAILABLE;
        }

        return inputString;
    }
}
