/*
 * A value holder filled through setters and read only through toString, which emits one INSERT
 * statement whose column order and value order must stay in step.
 */
package com.velnovel.android.mdm.service.engine.persistentStore.entities;

import unnamed.StringFormatter;

/**
 * 
 * Usage row without ORMLite annotations or foreign references; the referenced ids are held as nullable
 * Integers and toString() renders the row as an SQL INSERT statement.
 *
 */

public class LegacyUsageItem 
{
    private Integer                             planConfigId;
    
    private Integer                             appVersionId;
    
    private Integer                             wifiNetworkId;
    
    private Integer                             mobileNetworkId;
    
    private Integer                             locationId;
    
    /**
     * No setter assigns this field, so it is always rendered as null.
     */
    private Integer                             screenSessionId;
    
    private int                                 usageCategory;
    
    /**
     * This is nullable, unlike usageCategory, which is a primitive and renders as 0 when never
     * set.
     */
    private Integer                          radioAccessTechnology;

    private long                                mTimestamp;
    
    private int                                 mTimeZoneOffset;
    
    private long                                mIngressUsage;
    
    private long                                mEgressUsage;
    
    /**
     * No setter assigns this field either, so flags is always rendered as 0.
     */
    private int                                 mFlags;

    public LegacyUsageItem()
    {
    }
    
    public void setPlanConfigId(Integer value)
    {
        planConfigId = value;
    }
    
    public void setAppVersionId(Integer value)
    {
        appVersionId = value;
    }
    
    public void setLocationId(Integer value)
    {
        locationId = value;
    }
    
    public void setMobileNetworkId(Integer value)
    {
        mobileNetworkId = value;
    }
    
    public void setWifiNetworkId(Integer value)
    {
        wifiNetworkId = value;
    }
    
    public void setUsageCategory(int value)
    {
        usageCategory = value;
    }
    
    public void setTimestamp(long value)
    {
        mTimestamp = value;
    }
    
    public void setTimeZoneOffset(int value)
    {
        mTimeZoneOffset = value;
    }
    
    public void setIngressUsage(long value)
    {
        mIngressUsage = value;
    }
    
    public void setEgressUsage(long value)
    {
        mEgressUsage = value;
    }
    
    public void setRadioAccessTechnology(Integer value)
    {
        radioAccessTechnology = value;
    }
    
    @Override
    public String toString()
    {
        // The Integer ids go through %s as text or the bare word null, so a missing id becomes SQL
        // NULL rather than a quoted string. For example, planConfigId 5 with no other ids,
        // timestamp 1000, category 2, ingress 10, egress 20 and offset 0 gives VALUES
        // (5,null,null,null,null,null,null,1000,2,10,20,0,0). The arguments must follow the column
        // list, where timestamp comes before usage_category.
        return StringFormatter.format("INSERT INTO usage (plan_config_id,app_version_id,wifi_network_id,mobile_network_id,location_id,screen_session_id,radio_access_technology,timestamp,usage_category,ingress_usage,egress_usage,time_zone_offset,flags) VALUES (%s,%s,%s,%s,%s,%s,%s,%d,%d,%d,%d,%d,%d)", 
            (planConfigId != null) ? planConfigId.toString() : "null",
            (appVersionId != null) ? appVersionId.toString() : "null",
            (wifiNetworkId != null) ? wifiNetworkId.toString() : "null",
            (mobileNetworkId != null) ? mobileNetworkId.toString() : "null",
            (locationId != null) ? locationId.toString() : "null",
            (screenSessionId != null) ? screenSessionId.toString() : "null",
            (radioAccessTechnology != null) ? radioAccessTechnology.toString() : "null",
            mTimestamp,
            usageCategory,
            mIngressUsage,
            mEgressUsage,
            mTimeZoneOffset,
            mFlags);
    }
}
