package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The HistoricalUsageInterval class represents an interval involving some number of Hours, Days,
 * Weeks, or Months.
 */
public class HistoricalUsageInterval implements Parcelable {

    @SerializedName("interval_type")
    private IntervalTypeEnum mIntervalType;

    @SerializedName("interval_count")
    private int mIntervalCount;

    /**
     * Make an interval of some number of Hours, Days, Weeks, or Months.
     *
     * @param intervalType The unit of the interval
     * @param intervalCount The number of units. HistoricalUsageInterval(IntervalTypeEnum.Monthly, 6)
     *            describes an interval of 6 months.
     */
    public HistoricalUsageInterval(IntervalTypeEnum intervalType, int intervalCount) {
        mIntervalType = intervalType;
        mIntervalCount = intervalCount;
    }

    public HistoricalUsageInterval(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Returns the unit of this interval.
     */
    public IntervalTypeEnum getIntervalType() {
        return mIntervalType;
    }

    /**
     * Sets the unit of this interval.
     */
    public void setIntervalType(IntervalTypeEnum _intervalType) {
        mIntervalType = _intervalType;
    }

    /**
     * Returns the integer value of the IntervalCount. If there are 30 Days in this Historical
     * Interval,
     * then intervalCount = 30
     */
    public int getIntervalCount() {
        return mIntervalCount;
    }

    /**
     * Sets the interval count. For example: A historical interval encompasses 90 Days. This should
     * be
     * set to 90
     */
    public void setIntervalCount(int _intervalCount) {
        mIntervalCount = _intervalCount;
    }

    /**
     * Returns the number of days that encompass this interval, or Integer.MAX_VALUE if the
     * interval count is not positive.
     */
    public int toDays() {
        float numberOfDaysForSingleIntervalType = 0;
        switch (mIntervalType) {
            case Hourly:
                // Float division gives a fraction of a day. Integer 1 / 24 would be 0 and turn
                // every hourly interval into zero days.
                numberOfDaysForSingleIntervalType = 1.f / 24.f;
                break;
            case Daily:
                numberOfDaysForSingleIntervalType = 1;
                break;
            case Weekly:
                numberOfDaysForSingleIntervalType = 7;
                break;
            case Monthly:
                numberOfDaysForSingleIntervalType = 30;
                break;
            default:
                break;
        }
        // Large counts multiplied in float and cast to int clamp to Integer.MAX_VALUE instead of
        // wrapping around.
        if (mIntervalCount > 0) {
            return (int) (mIntervalCount * numberOfDaysForSingleIntervalType);
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same field order as writeToParcel. The type is decoded by ordinal, so the IntervalTypeEnum
     * order must stay stable.
     */
    private void readFromParcel(Parcel in) {
        mIntervalType = IntervalTypeEnum.values()[in.readInt()];
        mIntervalCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This throws if the interval type is null.
        out.writeInt(mIntervalType.ordinal());
        out.writeInt(mIntervalCount);
    }

    public static final Parcelable.Creator<HistoricalUsageInterval> CREATOR =
            new HistoricalUsageIntervalCreator();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HistoricalUsageInterval interval = (HistoricalUsageInterval) o;
        return mIntervalCount == interval.mIntervalCount && mIntervalType == interval.mIntervalType;
    }

    @Override
    public int hashCode() {
        // The null check here matches equals, which compares the types with ==.
        int result = mIntervalType != null ? mIntervalType.hashCode() : 0;
        result = 31 * result + mIntervalCount;
        return result;
    }
}
