package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.mdm.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.mdm.common.sdk.interfaces.ITriggeredAlert;

import java.util.ArrayList;
import java.util.List;

import unnamed.TbirdLogger;
import unnamed.StringUtils;

/**
 * Represents a series of data points
 *
 */
public class WidgetSeries implements Parcelable
{
    private boolean mIsVisible;

    /**
     * The first entry is the base plan config. It supplies the usage limit and, in WidgetData, the
     * plan mode key, so order matters when adding configs.
     */
    private List<IPlanConfig> mPlanConfigs;

    private List<ITriggeredAlert> mTriggeredAlerts;

    private long mTotalUsage;

    private long mForecastUsage;

    private long mRolloverAdjustment;

    /**
     * The Parcel constructor skips these and creates the lists in readFromParcel.
     */
    public WidgetSeries()
    {
        super();
        mPlanConfigs = new ArrayList<IPlanConfig>();
        mTriggeredAlerts = new ArrayList<ITriggeredAlert>();
    }

    public WidgetSeries(Parcel src)
    {
        super();

        readFromParcel(src);
    }

    /**
     * Gets whether this series is visible
     */
    public boolean getIsVisible()
    {
        return mIsVisible;
    }

    /**
     * Sets whether this series is visible
     */
    public void setIsVisible(boolean isVisible)
    {
        mIsVisible = isVisible;
    }

    /**
     * Gets the corresponding plan configs
     */
    public List<IPlanConfig> getPlanConfigs()
    {
        return mPlanConfigs;
    }

    /**
     * Sets the corresponding plan configs
     */
    public void setPlanConfigs(List<IPlanConfig> planConfigs)
    {
        mPlanConfigs = planConfigs;
    }

    /**
     * Gets the triggered alerts for the plan config
     */
    public List<ITriggeredAlert> getTriggeredAlerts()
    {
        return mTriggeredAlerts;
    }

    /**
     * Sets the triggered alerts for the plan config
     */
    public void setTriggeredAlerts(List<ITriggeredAlert> triggeredAlerts)
    {
        mTriggeredAlerts = triggeredAlerts;
    }

    /**
     * Gets the total usage for the corresponding plan configs
     */
    public long getTotalUsage()
    {
        return mTotalUsage;
    }

    /**
     * Sets the total usage for the corresponding plan configs
     */
    public void setTotalUsage(long totalUsage)
    {
        mTotalUsage = totalUsage;
    }

    /**
     * Gets the forecasted usage for the corresponding plan configs
     */
    public long getForecastUsage()
    {
        return mForecastUsage;
    }

    /**
     * Sets the forecasted usage for the corresponding plan configs
     */
    public void setForecastUsage(long forecastUsage)
    {
        mForecastUsage = forecastUsage;
    }

    /**
     * Gets how many bytes to add or subtract from the usage limit, based on rollover
     */
    public long getRolloverAdjustment()
    {
        return mRolloverAdjustment;
    }

    /**
     * Sets how many bytes to add or subtract from the usage limit, based on rollover
     */
    public void setRolloverAdjustment(long rolloverAdjustment)
    {
        mRolloverAdjustment = rolloverAdjustment;
    }

    /**
     * Adds a child plan config
     */
    public void addPlanConfig(IPlanConfig childConfig)
    {
        mPlanConfigs.add(childConfig);
    }
    
    /**
     * Gets the plan config that data should be displayed for
     */
    public IPlanConfig getBasePlanConfig()
    {
        // The base plan config will always be the first config in the list of corresponding plan configs
        return mPlanConfigs != null && mPlanConfigs.size() > 0 ? mPlanConfigs.get(0) : null;
    }

    /**
     * Determines whether this series is in overage
     */
    public boolean getIsInOverage()
    {
        // For example, a base limit of 1000 with a rollover adjustment of -200 gives a limit of
        // 800, so a total of 900 is overage. A limit of 0 or below never reports overage.
        if (getBasePlanConfig() == null)
        {
            return false;
        }
        long usageLimit = getUsageLimit();
        return (usageLimit > 0 && mTotalUsage > usageLimit);
    }

    /**
     * Determines whether this series has unacknowledged alerts
     */
    public boolean getHasUnacknowledgedAlerts()
    {
        // Every entry in the list counts. No per-alert acknowledgement state is checked here.
        return mTriggeredAlerts.size() > 0;
    }

    /**
     * Gets the usage limit for this series
     */
    public long getUsageLimit()
    {
        // The adjustment may be negative and lowers the limit. This needs a non-empty plan config
        // list, because with no configs getBasePlanConfig returns null and this call throws
        // NullPointerException.
        return getBasePlanConfig().getUsageLimit() + mRolloverAdjustment;
    }

    // Parcelable implementation

    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<WidgetSeries> CREATOR = new WidgetSeriesCreator();

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte)(mIsVisible ? 1 : 0));
        // writeList writes each element through Parcel.writeValue, so every plan config and alert
        // must be a type Parcel can write, such as a Parcelable. The order must match
        // readFromParcel.
        dest.writeList(mPlanConfigs);
        dest.writeList(mTriggeredAlerts);
        dest.writeLong(mTotalUsage);
        dest.writeLong(mForecastUsage);
        dest.writeLong(mRolloverAdjustment);
    }

    private void readFromParcel(Parcel src)
    {
        // Fresh lists are created so that reading fills new lists instead of appending to existing
        // ones.
        mPlanConfigs = new ArrayList<IPlanConfig>();
        mTriggeredAlerts = new ArrayList<ITriggeredAlert>();

        mIsVisible = src.readByte() == 1;
        // The Parcel resolves the concrete element classes named in the stream through the class
        // loader that loaded the interface.
        src.readList(mPlanConfigs, IPlanConfig.class.getClassLoader());
        src.readList(mTriggeredAlerts, ITriggeredAlert.class.getClassLoader());

        mTotalUsage = src.readLong();
        mForecastUsage = src.readLong();
        mRolloverAdjustment = src.readLong();
    }

    /**
     * Gets the fields for this instance
     */
    private List<String> getFields()
    {
        List<String> values = new ArrayList<String>();
        values.add(TbirdLogger.format("mIsVisible [%s]", String.valueOf(mIsVisible)));
        values.add(TbirdLogger.format("mPlanConfigs [%d]", mPlanConfigs.size()));
        values.add(TbirdLogger.format("mTriggeredAlerts [%d]", mTriggeredAlerts.size()));
        values.add(TbirdLogger.format("mTotalUsage [%d]", mTotalUsage));
        values.add(TbirdLogger.format("mForecastUsage [%d]", mForecastUsage));
        values.add(TbirdLogger.format("mRolloverAdjustment [%d]", mRolloverAdjustment));
        for (IPlanConfig planConfig : mPlanConfigs)
        {
            values.add(TbirdLogger.format("PlanConfig [%s]", planConfig.getId()));
        }

        for (ITriggeredAlert alert : mTriggeredAlerts)
        {
            values.add(TbirdLogger.format("TriggeredAlert [%d]", alert.getId()));
        }

        return values;
    }

    @Override
    public String toString()
    {
        return StringUtils.join(getFields(), ",");
    }
}
