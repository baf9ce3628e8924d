package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Specifies a timestamp response element.
 */
public class TimestampResponse implements Parcelable {

    //==========================================================
    // Static Members
    //==========================================================
    public static final Parcelable.Creator<TimestampResponse> CREATOR = new Parcelable.Creator<TimestampResponse>() {
        @Override
        public TimestampResponse createFromParcel(Parcel in) {
            return new TimestampResponse(in);
        }

        @Override
        public TimestampResponse[] newArray(int size) {
            return new TimestampResponse[size];
        }
    };

    //==========================================================
    // Fields
    //==========================================================
    private String mGuid;
    private TimestampResponseTypeEnum mContentType;
    private long mTimestamp;
    private UsageCategoryEnum mUsageCategory;

    //==========================================================
    // Constructors
    //==========================================================
    /**
     * Initializes an instance of the TimestampResponse class.
     */
    public TimestampResponse() {
    }

    /**
     * Initializes an instance of the TimestampResponse class.
     *
     * @param in A {@link Parcel}.
     */
    public TimestampResponse(Parcel in) {
        readFromParcel(in);
    }


    //==========================================================
    // Methods
    //==========================================================
    /**
     * Get the GUID associated with the response.
     */
    public String getGuid() {
        return mGuid;
    }

    /**
     * Set the GUID associated with the response.
     */
    public void setGuid(String guid) {
        mGuid = guid;
    }

    /**
     * Get the content type.
     */
    public TimestampResponseTypeEnum getContentType() {
        return mContentType;
    }

    /**
     * Set the content type.
     */
    public void setContentType(TimestampResponseTypeEnum contentType) {
        mContentType = contentType;
    }

    /**
     * Get the timestamp.
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Set the timestamp.
     */
    public void setTimestamp(long lastTimestamp) {
        mTimestamp = lastTimestamp;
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
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is guid, content type, timestamp, usage category; readFromParcel must match
        // it.
        dest.writeString(mGuid);
        dest.writeParcelable(mContentType, flags);
        dest.writeLong(mTimestamp);
        dest.writeParcelable(mUsageCategory, flags);
    }

    /**
     * Initialize the object with the Parcel's data.
     *
     * @param in A {@link Parcel} to read from.
     */
    private void readFromParcel(Parcel in) {
        mGuid = in.readString();
        // The content type is read with the UsageResponseTypeEnum class loader, while the field is
        // a TimestampResponseTypeEnum; both classes sit in the same package.
        mContentType = in.readParcelable(UsageResponseTypeEnum.class.getClassLoader());
        mTimestamp = in.readLong();
        mUsageCategory = in.readParcelable(UsageCategoryEnum.class.getClassLoader());
    }
}
