/*
 * Maps one row of the usage_stat table through ORMLite annotations, tying a usage interval to a
 * plan config and an app version. The fields are filled by ORMLite or by the setters. equals
 * compares every stored value except the id and the interval type. hashCode mixes only the dates
 * and the numeric counters.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "usage_stat")
public class UsageStat
{
    /**
     * The database assigns this id on insert, so it stays 0 on objects that have not been saved
     * yet.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * As a foreign field, only the plan config's id is stored in this column. Sharing the index
     * name with app_version_id makes ORMLite build a single index over both columns.
     */
    @DatabaseField(columnName = "plan_config_id", foreign = true, indexName = "usagestat_index")
    private PlanConfig mPlanConfig;

    @DatabaseField(columnName = "app_version_id", foreign = true, indexName = "usagestat_index")
    private AppVersion mAppVersion;

    /**
     * DATE_LONG stores the date as epoch milliseconds in an integer column rather than as text.
     */
    @DatabaseField(columnName = "start_time", dataType = DataType.DATE_LONG)
    private Date mStartTime;

    @DatabaseField(columnName = "end_time", dataType = DataType.DATE_LONG)
    private Date mEndTime;

    @DatabaseField(columnName = "last_time_used", dataType = DataType.DATE_LONG)
    private Date mLastUsedTime;

    @DatabaseField(columnName = "time_in_foreground")
    private long mTimeInForeground;

    /**
     * ENUM_INTEGER stores the constant's ordinal, so reordering or inserting constants in
     * IntervalTypeEnum changes how existing rows are read back.
     */
    @DatabaseField(columnName = "interval_type", dataType = DataType.ENUM_INTEGER)
    private IntervalTypeEnum mIntervalType;

    @DatabaseField(columnName = "launch_count")
    private int mLaunchCount;

    @DatabaseField(columnName = "last_event")
    private int mLastEvent;

    /**
     * ORMLite needs a no-argument constructor to instantiate rows it reads from the database.
     */
    public UsageStat()
    {
        super();
    }

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public PlanConfig getPlanConfig()
    {
        return mPlanConfig;
    }

    public void setPlanConfig(PlanConfig planConfig)
    {
        mPlanConfig = planConfig;
    }

    public AppVersion getAppVersion()
    {
        return mAppVersion;
    }

    public void setAppVersion(AppVersion appVersion)
    {
        mAppVersion = appVersion;
    }

    public Date getStartTime()
    {
        return mStartTime;
    }

    public void setStartTime(Date startTime)
    {
        mStartTime = startTime;
    }

    public Date getEndTime()
    {
        return mEndTime;
    }

    public void setEndTime(Date endTime)
    {
        mEndTime = endTime;
    }

    public Date getLastUsedTime()
    {
        return mLastUsedTime;
    }

    public void setlastUsedTime(Date lastUsedTime)
    {
        mLastUsedTime = lastUsedTime;
    }

    public long getTimeInForeground()
    {
        return mTimeInForeground;
    }

    public void setTimeInForeground(long timeInForeground)
    {
        mTimeInForeground = timeInForeground;
    }

    public IntervalTypeEnum getIntervalType()
    {
        return mIntervalType;
    }

    public void setIntervalType(IntervalTypeEnum intervalType)
    {
        mIntervalType = intervalType;
    }

    public int getLaunchCount()
    {
        return mLaunchCount;
    }

    public void setLaunchCount(int launchCount)
    {
        mLaunchCount = launchCount;
    }

    public int getLastEvent()
    {
        return mLastEvent;
    }

    public void setLastEvent(int lastEvent)
    {
        mLastEvent = lastEvent;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        UsageStat usageStat = (UsageStat)o;
        // Two rows with different ids are still equal when their content matches, because mId and
        // mIntervalType are left out. Comparing the foreign objects relies on PlanConfig.equals
        // and AppVersion.equals.
        return (mPlanConfig != null ? mPlanConfig.equals(usageStat.mPlanConfig) : usageStat.mPlanConfig == null) &&
                (mAppVersion != null ? mAppVersion.equals(usageStat.mAppVersion) : usageStat.mAppVersion == null) &&
                (mStartTime != null ? mStartTime.equals(usageStat.mStartTime) : usageStat.mStartTime == null) &&
                (mEndTime != null ? mEndTime.equals(usageStat.mEndTime) : usageStat.mEndTime == null) &&
                (mLastUsedTime != null ? mLastUsedTime.equals(usageStat.mLastUsedTime) : usageStat.mLastUsedTime == null) &&
                mTimeInForeground == usageStat.mTimeInForeground &&
                mLaunchCount == usageStat.mLaunchCount &&
                mLastEvent == usageStat.mLastEvent;
    }

    @Override
    public int hashCode()
    {
        // Only fields whose equality is fully defined here are hashed; this stays consistent with equals.
        int result = mStartTime != null ? mStartTime.hashCode() : 0;
        // Each step multiplies the running hash by 31 before adding the next field, so the field
        // order changes the result.
        result = 31 * result + (mEndTime != null ? mEndTime.hashCode() : 0);
        result = 31 * result + (mLastUsedTime != null ? mLastUsedTime.hashCode() : 0);
        // The long is folded into an int by XORing its high and low 32-bit halves. For example,
        // 4294967301 (0x1_0000_0005) folds to 1 ^ 5 = 4.
        result = 31 * result + (int)(mTimeInForeground ^ (mTimeInForeground >>> 32));
        result = 31 * result + mLaunchCount;
        result = 31 * result + mLastEvent;
        return result;
    }

    @Override
    public String toString()
    {
        // Unlike equals, this output includes the id and the interval type. The foreign objects
        // are printed through their own toString.
        return "UsageStat{" +
                "mId=" + mId +
                ", mPlanConfig=" + mPlanConfig +
                ", mAppVersion=" + mAppVersion +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mLastUsedTime=" + mLastUsedTime +
                ", mTimeInForeground=" + mTimeInForeground +
                ", mIntervalType=" + mIntervalType +
                ", mLaunchCount=" + mLaunchCount +
                ", mLastEvent=" + mLastEvent +
                '}';
    }
}
