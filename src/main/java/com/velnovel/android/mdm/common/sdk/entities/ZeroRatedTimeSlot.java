/*
 * Models a recurring zero-rated window for a PlanConfig: a start time and duration in seconds from
 * midnight, plus a day-of-week bitmask. Instances are stored through ORMLite and passed as
 * Parcelables, with writeToParcel and readFromParcel using the same field order. mIsRollOver marks
 * a window that runs past midnight. It is not a database column, so the setters, readFromParcel
 * and the three-argument time check all recompute it. The time checks turn a day into a single-bit
 * mask, test it against mDays, and then test the second of the day against the half-open range
 * from start to end.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.IntervalDateCalculator;
import unnamed.StringUtils;
import unnamed.TbirdLogger;

@DatabaseTable(tableName = "zero_rated_time_slot")
public class ZeroRatedTimeSlot implements Parcelable {

    public ZeroRatedTimeSlot() {

    }

    public ZeroRatedTimeSlot(Parcel pIn) {
        readFromParcel(pIn);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public PlanConfig getPlanConfig() {
        return mPlanConfig;
    }

    public void setPlanConfig(PlanConfig planConfig) {
        mPlanConfig = planConfig;
    }

    /**
     * Seconds since midnight, matching the seconds value that getIsTimeInSlot derives from
     * milliseconds of the day.
     */
    public int getStartTime() {
        return mStartTime;
    }

    public void setStartTime(int time) {
        mStartTime = time;
        checkForRollOver();
    }

    /**
     * This can exceed 86400 for a window that crosses midnight; for example, a start of 79200 with
     * a duration of 14400 gives 93600.
     */
    public int getEndTime() {
        return mStartTime + mDuration;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
        checkForRollOver();
    }

    public void setDays(int days) {
        mDays = days;
    }

    public int getDays() {
        return mDays;
    }

    /**
     * Returns false if the given date is for a day not in the time slot. Returns true
     * if it is a day in the time slot and the time is inside the time slot.
     *
     * @param utcDate The date to check.
     */
    public boolean getIsTimeInSlot(Date utcDate) {
        // The day of week is shifted down by one, so a value of 1 maps to bit 0 (SUNDAY) and 7
        // maps to bit 6 (SATURDAY).
        int dowMask = 1 << (IntervalDateCalculator.getDayOfWeek(utcDate) - 1);
        long dayTime = IntervalDateCalculator.getMillisOfDay(utcDate) / 1000l;

        return getIsInTimeSlot(dowMask, dayTime);
    }

    /**
     * The end is exclusive. The dayTime is compared as given, without shifting to the previous day
     * for windows that cross midnight.
     */
    public boolean getIsInTimeSlot(int dowMask, long dayTime) {
        if (!isDay(dowMask)) {
            return false;
        }

        return dayTime >= getStartTime() && dayTime < getEndTime();
    }

    /**
     * Trace for a 22:00 start (79200) with a 4-hour duration: a Tuesday 01:00 query has dayTime
     * 3600, which is below the start, so it becomes 90000 and falls inside [79200, 93600). The
     * mask also moves from TUESDAY to MONDAY, because the window began the day before.
     */
    public boolean getIsInTimeSlot(int dowMask, long dayTime, boolean checkRollOver) {
        checkForRollOver();
        if (mIsRollOver && checkRollOver && dayTime < getStartTime()) {
            dayTime += 24 * 60 * 60;
            dowMask >>= 1;

            // SUNDAY shifted right becomes 0, so the mask wraps to FRIDAY << 1, which is SATURDAY,
            // the day before Sunday.
            if (dowMask == 0) {
                dowMask = FRIDAY << 1;
            }
        }

        return getIsInTimeSlot(dowMask, dayTime);
    }

    private void checkForRollOver() {
        mIsRollOver = (mStartTime + mDuration) > 24 * 60 * 60;
    }

    public void toggleDays(int mask, boolean enable) {
        if (enable) {
            mDays = mDays | mask;
        } else {
            // mDays ^ mask flips the masked bits, and ANDing with mDays keeps only the set bits
            // outside the mask. For example, 0b0110 with mask 0b0010 gives 0b0100.
            mDays = mDays & (mDays ^ mask);
        }
    }

    public void toggleDays(int mask) {
        mDays = mDays ^ mask;
    }

    /**
     * This is true if any bit of the mask is enabled, so a mask with several days matches when at
     * least one of them is on.
     */
    public boolean isDay(int mask) {
        return (mDays & mask) > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mId);
        out.writeParcelable(mPlanConfig, flags);
        out.writeInt(mStartTime);
        out.writeInt(mDuration);
        out.writeInt(mDays);
    }

    public static final Parcelable.Creator<ZeroRatedTimeSlot> CREATOR = new ZeroRatedTimeSlotCreator();

    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        mPlanConfig = in.readParcelable(PlanConfig.class.getClassLoader());
        mStartTime = in.readInt();
        mDuration = in.readInt();
        mDays = in.readInt();
        // The rollover flag is not parceled, so it is rebuilt from the restored start time and
        // duration.
        checkForRollOver();
    }

    public static final int SUNDAY = 1 << 0;
    public static final int MONDAY = 1 << 1;
    public static final int TUESDAY = 1 << 2;
    public static final int WEDNESDAY = 1 << 3;
    public static final int THURSDAY = 1 << 4;
    public static final int FRIDAY = 1 << 5;
    public static final int SATURDAY = 1 << 6;

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    @DatabaseField(columnName = "plan_config_id", canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private PlanConfig mPlanConfig;

    @DatabaseField(columnName = "start_time")
    private int mStartTime;

    @DatabaseField(columnName = "duration")
    private int mDuration;

    /**
     * This holds a combination of the SUNDAY to SATURDAY bits above.
     */
    @DatabaseField(columnName = "days")
    private int mDays;

    private boolean mIsRollOver;

    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        fields.add(TbirdLogger.format("mId [%d]", mId));
        fields.add(TbirdLogger.format("mStartTime [%d]", mStartTime));
        fields.add(TbirdLogger.format("mDuration [%d]", mDuration));
        fields.add(TbirdLogger.format("mDays [%d]", mDays));
        return fields;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }
}
