/*
 * Usage is one row of the usage table: a timestamped pair of ingress and egress counts, with
 * references to the plan, app version, mobile or Wi-Fi network and screen session it belongs to.
 * Beyond accessors it has no logic; the annotations map each field to a column, and fields typed
 * as other entities map to their *_id columns. Counts can be built up in place with
 * addIngressUsage and addEgressUsage before the row is written, and flags is a bit set tested
 * against BACK_FILLED.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Date;

import unnamed.Column;
import unnamed.Table;

/**
 * One usage row: bytes (or seconds for FaceTime) in and out since the previous snapshot, with the
 * network, plan, app and screen session it was counted under.
 */
@Table(tableName = "usage")
public class Usage {
    /**
     * Flag of a row whose counts were spread over a backfill period.
     */
    public static final long BACK_FILLED = (1 << 7);

    @Column(columnName = "id", primaryKey = true)
    private int mId;

    @Column(columnName = "plan_config_id", unique = true)
    private PlanConfig planConfig;

    @Column(columnName = "app_version_id", unique = true)
    private AppVersion appVersion;

    @Column(columnName = "mobile_network_id", unique = true)
    private MobileNetwork mobileNetwork;

    @Column(columnName = "wifi_network_id", unique = true)
    private WifiNetwork wifiNetwork;

    @Column(columnName = "screen_session_id", unique = true)
    private ScreenSession screenSession;

    /**
     * Starts as NetworkType.UNKNOWN rather than null, so a row whose radio technology is never set
     * still holds a value.
     */
    @Column(columnName = "radio_access_technology", size = 5)
    private NetworkType radioAccessTechnology = NetworkType.UNKNOWN;

    /**
     * Declared non-nullable, so setTimestamp must be called before the row is stored; getTimestamp
     * returns this same Date object, so changing it changes the row.
     */
    @Column(columnName = "timestamp", size = 4, nullable = false)
    private Date timestamp;

    @Column(columnName = "time_zone_offset")
    private int timeZoneOffset;

    /**
     * Starts as Data; rows of the other category count seconds rather than bytes, so totals should
     * be kept per category.
     */
    @Column(columnName = "usage_category", size = 5)
    private UsageCategory usageCategory = UsageCategory.Data;

    @Column(columnName = "ingress_usage")
    private long ingressUsage;

    @Column(columnName = "egress_usage")
    private long egressUsage;

    /**
     * A bit set: BACK_FILLED is bit 7, value 128, so a row is back-filled when (flags &
     * BACK_FILLED) != 0. setFlags replaces every bit, so marking a row without losing its other
     * bits takes setFlags(getFlags() | BACK_FILLED).
     */
    @Column(columnName = "flags")
    private long flags;

    @Column(columnName = "backfill_period")
    private int backfillPeriod;

    /**
     * Day string of aggregated report rows; not a column.
     */
    private String formattedDate;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public PlanConfig getPlanConfig() {
        return planConfig;
    }

    public void setPlanConfig(PlanConfig planConfig) {
        this.planConfig = planConfig;
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(AppVersion appVersion) {
        this.appVersion = appVersion;
    }

    public MobileNetwork getMobileNetwork() {
        return mobileNetwork;
    }

    public void setMobileNetwork(MobileNetwork mobileNetwork) {
        this.mobileNetwork = mobileNetwork;
    }

    public WifiNetwork getWifiNetwork() {
        return wifiNetwork;
    }

    public void setWifiNetwork(WifiNetwork wifiNetwork) {
        this.wifiNetwork = wifiNetwork;
    }

    public ScreenSession getScreenSession() {
        return screenSession;
    }

    public void setScreenSession(ScreenSession screenSession) {
        this.screenSession = screenSession;
    }

    public NetworkType getRadioAccessTechnology() {
        return radioAccessTechnology;
    }

    public void setRadioAccessTechnology(NetworkType radioAccessTechnology) {
        this.radioAccessTechnology = radioAccessTechnology;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public UsageCategory getUsageCategory() {
        return usageCategory;
    }

    public void setUsageCategory(UsageCategory usageCategory) {
        this.usageCategory = usageCategory;
    }

    public long getIngressUsage() {
        return ingressUsage;
    }

    public void setIngressUsage(long ingressUsage) {
        this.ingressUsage = ingressUsage;
    }

    /**
     * Adds to the running count instead of replacing it: starting at 1000 and adding 250 leaves
     * 1250. The sum is plain long arithmetic with no overflow check.
     */
    public void addIngressUsage(long ingressUsage) {
        this.ingressUsage += ingressUsage;
    }

    public long getEgressUsage() {
        return egressUsage;
    }

    public void setEgressUsage(long egressUsage) {
        this.egressUsage = egressUsage;
    }

    /**
     * Same accumulation as addIngressUsage, applied to the outgoing count.
     */
    public void addEgressUsage(long egressUsage) {
        this.egressUsage += egressUsage;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public int getBackfillPeriod() {
        return backfillPeriod;
    }

    public void setBackfillPeriod(int backfillPeriod) {
        this.backfillPeriod = backfillPeriod;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }
}
