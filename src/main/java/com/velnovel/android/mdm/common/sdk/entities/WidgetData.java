package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.TbirdLogger;
import unnamed.StringUtils;

/**
 * Represents the data needed to render a widget
 *
 */
public class WidgetData implements Parcelable
{
    /**
     * One series per plan mode type. Adding a second series for the same type replaces the first.
     */
    private HashMap<PlanModeTypeEnum, WidgetSeries> mSeries;

    private long mTimestamp;

    private boolean mIsMobileDataDisabled;

    private boolean mCurrentlyRoaming;

    private boolean mIsWifiAlignedToPlan;

    public WidgetData()
    {
        super();
        // The Parcel constructor skips this and builds the map in readFromParcel instead.
        mSeries = new HashMap<PlanModeTypeEnum, WidgetSeries>();
    }

    public WidgetData(Parcel src)
    {
        super();
        readFromParcel(src);
    }

    /**
     * Gets the timestamp of when this data was created
     */
    public long getTimestamp()
    {
        return mTimestamp;
    }

    /**
     * Sets the timestamp of when this data was created
     */
    public void setTimestamp(long timestamp)
    {
        mTimestamp = timestamp;
    }

    /**
     * Gets whether the platform-wide setting to disable mobile data usage is on or off
     */
    public boolean getIsMobileDataDisabled()
    {
        return mIsMobileDataDisabled;
    }

    /**
     * Sets whether the platform-wide setting to disable mobile data usage is on or off
     */
    public void setIsMobileDataDisabled(boolean isMobileDataDisabled)
    {
        mIsMobileDataDisabled = isMobileDataDisabled;
    }

    /**
     * Gets whether the device is currently roaming
     */
    public boolean getCurrentlyRoaming()
    {
        return mCurrentlyRoaming;
    }

    /**
     * Sets whether the device is currently roaming
     */
    public void setCurrentlyRoaming(boolean currentlyRoaming)
    {
        mCurrentlyRoaming = currentlyRoaming;
    }

    /**
     * Gets whether the current Wi-Fi network is aligned to a plan
     */
    public boolean getIsWifiAlignedToPlan()
    {
        return mIsWifiAlignedToPlan;
    }

    /**
     * Sets whether the current Wi-Fi network is aligned to a plan
     */
    public void setIsWifiAlignedToPlan(boolean isWifiAlignedToPlan)
    {
        mIsWifiAlignedToPlan = isWifiAlignedToPlan;
    }

    /**
     * Gets this widget data's series
     */
    public Map<PlanModeTypeEnum, WidgetSeries> getSeriesMap()
    {
        return mSeries;
    }

    /**
     * Gets the series associated to the specified plan mode type
     */
    public WidgetSeries getSeries(PlanModeTypeEnum planModeType)
    {
        // A missing series is created empty and stored. A lookup therefore changes the map, and
        // the new entry shows up in later iteration and in toString.
        WidgetSeries series = mSeries.get(planModeType);
        if (series == null)
        {
            series = new WidgetSeries();
            addSeries(planModeType, series);
        }

        return series;
    }

    /**
     * Adds a series to this widget data
     */
    public void addSeries(PlanModeTypeEnum planModeType, WidgetSeries series)
    {
        mSeries.put(planModeType, series);
    }

    /**
     * Determines if any of the series indicate they are in overage
     */
    public boolean getIsInOverage()
    {
        // Returns false for an empty map.
        for (WidgetSeries series : mSeries.values())
        {
            if (series.getIsInOverage())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if any of the series have unacknowledged alerts
     */
    public boolean getHasUnacknowledgedAlerts()
    {
        for (WidgetSeries series : mSeries.values())
        {
            if (series.getHasUnacknowledgedAlerts())
            {
                return true;
            }
        }

        return false;
    }

    // Parcelable implementation

    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<WidgetData> CREATOR = new WidgetDataCreator();

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(mTimestamp);
        // Each boolean takes one byte, 1 for true. The reader treats only 1 as true.
        dest.writeByte((byte)(mIsMobileDataDisabled ? 1 : 0));
        dest.writeByte((byte)(mCurrentlyRoaming ? 1 : 0));
        dest.writeByte((byte)(mIsWifiAlignedToPlan ? 1 : 0));

        // We need to do a little extra work here since mSeries is a map instead of a list
        List<WidgetSeries> series = new ArrayList<WidgetSeries>();
        // Only the values are written, and the keys are left out of the parcel. readFromParcel
        // rebuilds each key from the series itself.
        for (Map.Entry<PlanModeTypeEnum, WidgetSeries> entry : mSeries.entrySet())
        {
            series.add(entry.getValue());
        }

        dest.writeList(series);
    }

    private void readFromParcel(Parcel src)
    {
        List<WidgetSeries> series = new ArrayList<WidgetSeries>();
        mSeries = new HashMap<PlanModeTypeEnum, WidgetSeries>();

        mTimestamp = src.readLong();
        mIsMobileDataDisabled = src.readByte() == 1;
        mCurrentlyRoaming = src.readByte() == 1;
        mIsWifiAlignedToPlan = src.readByte() == 1;
        // WidgetSeries' class loader lets the Parcel resolve the class named for each element and
        // find its CREATOR.
        src.readList(series, WidgetSeries.class.getClassLoader());

        // Need to recreate our mapping, since parcelable only supports lists
        for (WidgetSeries singleSeries : series)
        {
            // The key is the plan mode type of the series' first plan config, so every series must
            // hold at least one config before it is parcelled. Two series with the same plan mode
            // type collapse into one, and the later one in the list wins.
            mSeries.put(singleSeries.getBasePlanConfig().getPlanModeType(), singleSeries);
        }
    }

    /**
     * Gets the fields for this instance
     */
    private List<String> getFields()
    {
        List<String> values = new ArrayList<String>();
        values.add(TbirdLogger.format("mIsMobileDataDisabled [%s]", String.valueOf(mIsMobileDataDisabled)));
        values.add(TbirdLogger.format("mCurrentlyRoaming [%s]", String.valueOf(mCurrentlyRoaming)));
        values.add(TbirdLogger.format("mIsWifiAlignedToPlan [%s]", String.valueOf(mIsWifiAlignedToPlan)));
        values.add(TbirdLogger.format("mSeries [%d]", mSeries.size()));
        for (Map.Entry<PlanModeTypeEnum, WidgetSeries> entry : mSeries.entrySet())
        {
            values.add(TbirdLogger.format("PlanModeType [%s], Series [%s]", entry.getKey().name(), entry.getValue().toString()));
        }

        return values;
    }

    @Override
    public String toString()
    {
        return StringUtils.join(getFields(), ",");
    }
}
