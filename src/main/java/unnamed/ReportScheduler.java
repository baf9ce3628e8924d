/*
 * Decides when usage reports, retries and daily heartbeats are due, using timestamps and a retry
 * interval kept as settings in the engine's EntityStore. Date reads go through getOrStoreDate,
 * which writes a default back for a missing or future value, so some reads also change the store.
 * setNextReportSchedule drives the retry logic: a failure grows next_report_retry_interval and
 * pulls last_usage_report_end_time toward the last usage report, while a success clears both.
 * isUsageReportDue stays false while a retry interval of up to a day is set. A stable bucket and a
 * formatted app id are derived from an MD5 hash of the app id.
 */
package unnamed;

import java.util.Date;

public class ReportScheduler {


    // Reporting bucket stuff
    private static final int MAX_REPORTING_BUCKET = 100;
    /**
     * Used when the hash is empty or shorter than 8 characters.
     */
    private static final int DEFAULT_REPORTING_BUCKET = 0;
    private String formattedId;
    /**
     * Computed once per instance and then written to the reporting_bucket setting.
     */
    private Integer reportingBucket;


    private ComponentRegistry engine;
    private NetworkState usagePolicy;
    private EntityStore preferences;
    /**
     * null means the flag has not been loaded from the store yet.
     */
    private Boolean reportPostponed;


    public ReportScheduler(ComponentRegistry engine) {
        this.engine = engine;
        usagePolicy = (NetworkState) engine.getCounter(1);
        preferences = engine.getEntityStore();
        reportPostponed = null;
    }


    /**
     * An interval of 0 or less, or over a day, is treated as a full day. A missing attempt time is
     * stored as now, so it first becomes due one interval later. For example, a last attempt 2 h
     * ago with a 1 h interval is due.
     */
    boolean isRetryDue() {
        long now = System.currentTimeMillis();
        long last = getLastReportAttemptTime().getTime();
        long next;
        next = getNextRetryInterval();
        if (next <= 0 || next > 24 * 60 * 60 * 1000) next = 24 * 60 * 60 * 1000;

        return last + next <= now || last > now; // a last attempt in the future also counts as due
    }


    boolean isUsageReportDue() {
        return isWithinUsageWindow(getLastUsageReportTime().getTime());
    }


    /**
     * True only when the policy is not busy, no retry interval is active and the anchor lies
     * within the last 24 h, from 0 to 86,400,000 ms. A true result also persists the postponed
     * flag.
     */
    private boolean isWithinUsageWindow(long anchor) {
        boolean isBusy = usagePolicy.isBusy();
        boolean isRetryScheduled = hasActiveRetryInterval();
        boolean shouldReport;

        if (isBusy || isRetryScheduled) {
            shouldReport = false;
        } else {
            long timeSinceAnchor = System.currentTimeMillis() - anchor;
            shouldReport = (timeSinceAnchor <= 24 * 60 * 60 * 1000) && (timeSinceAnchor >= 0);
        }

        if (shouldReport) {
            setReportPostponed(true);
        }
        return shouldReport;
    }


    boolean wasReportPostponed() {
        if (this.reportPostponed == null) {
            // Loaded once; later reads use the cached value.
            this.reportPostponed = preferences.getBooleanSetting("was_report_postponed", false);
        }
        return this.reportPostponed;
    }


    void setReportPostponed(boolean flag) {
        // The store is written only when the value actually changes.
        if (this.reportPostponed == null || this.reportPostponed.booleanValue() != flag) {
            preferences.setSetting("was_report_postponed", Boolean.toString(flag));
            this.reportPostponed = flag;
        }
    }


    /**
     * in milliseconds
     */
    long getNextRetryInterval() {
        String value = preferences.getSetting("next_report_retry_interval", "0");
        // A stored value that is not a decimal long makes Long.parseLong throw
        // NumberFormatException.
        return Long.parseLong(value);
    }


    boolean hasActiveRetryInterval() {
        long interval = getNextRetryInterval();
        // Active means between 1 ms and 24 h inclusive; 0 means no retry.
        return interval > 0 && interval <= 24 * 60 * 60 * 1000;
    }


    Date getLastUsageReportTime() {
        // With no stored time, the default of one week ago is stored. That is outside the 24 h
        // window, so isUsageReportDue is then false.
        return getOrStoreDate("last_usage_report_time",
                new Date(TimeUtils.currentTime().getTime() - 7 * 24 * 60 * 60 * 1000)); // one
        // week
        // before
    }


    Date getLastCheckinReportTime() {
        return getOrStoreDate("last_checkin_report_time", TimeUtils.currentTime());
    }


    Date getLastUsageReportEndTime() {
        // With no default, a missing value returns null and nothing is stored.
        return getOrStoreDate("last_usage_report_end_time", null);
    }


    Date getLastReportAttemptTime() {
        return getOrStoreDate("last_report_attempt_time", TimeUtils.currentTime());
    }


    void recordReportAttempt() {
        preferences.setSetting("last_report_attempt_time", TimeUtils.format(new Date()));
    }


    void recordCheckinAttempt() {
        preferences.setSetting("last_checkin_attempt_time", TimeUtils.format(new Date()));
    }


    /**
     * called on report failure and success
     * <p/>
     * on success the retry interval and the report end time are cleared. On failure the retry
     * interval starts at one hour and doubles while it is below twelve hours, and the report end
     * time is moved to halfway between the last report time and the previous end time (at least one
     * hour after the last report time).
     */
    void setNextReportSchedule(boolean success) {
        String reportEndTime = "";
        long nextInterval = 0;
        if (!success) {
            Date lastReportTime = getLastUsageReportTime();
            Date currentReportEndTime = getLastUsageReportEndTime();
            long currentInterval = getNextRetryInterval();
            long minInterval = 60 * 60 * 1000; // 1 hour

            // Trace: 0 becomes 1 h, then 2 h, 4 h, 8 h and 16 h. Once the stored interval is 12 h
            // or more, neither branch runs, so 0 is written.
            if (currentInterval < minInterval) {
                nextInterval = minInterval; // 1 hour
            } else if (currentInterval < 12 * minInterval) // 12 hours
            {
                nextInterval = 2 * currentInterval;
            }
            // re-calculate the end time
            if (currentReportEndTime == null) {
                currentReportEndTime = TimeUtils.currentTime();
            }
            long diff = currentReportEndTime.getTime() - lastReportTime.getTime();
            // For example, an end time 10 h after the last report gives a 5 h offset. A gap under
            // 2 h is raised to the 1 h minimum.
            long retryInterval = Math.max(minInterval, (diff / 2));
            reportEndTime = TimeUtils.format(new Date(lastReportTime.getTime() + retryInterval));
        }
        preferences.setSetting("next_report_retry_interval", String.valueOf(nextInterval));
        preferences.setSetting("last_usage_report_end_time", reportEndTime);
    }


    boolean isDailyHeartbeatDue() {
        Date now = TimeUtils.currentTime();
        Date lastHeartbeatTime = getLastDailyHeartbeatTime();
        Date nextHeartbeatTime = new Date(lastHeartbeatTime.getTime() + 24 * 60 * 60 * 1000);

        // Due once 24 h have passed since the stored heartbeat. A missing value is stored as now,
        // so the first one is due a day later.
        return now.getTime() >= nextHeartbeatTime.getTime();
    }


    Date getLastDailyHeartbeatTime() {
        return getOrStoreDate("last_daily_heartbeat_time", new Date());
    }


    // ------------------------------------------------------------------
    // INTERNAL
    // ------------------------------------------------------------------

    Date getOrStoreDate(String key, Date defaultValue) {
        // A missing or future stored date is replaced by the default value
        EntityStore entityStore = engine.getEntityStore();

        Date date = TimeUtils.parse(entityStore.getSetting(key, ""));
        // Future dates are treated like missing ones, which stops a clock change from postponing
        // schedules.
        if (date == null || date.getTime() > System.currentTimeMillis()) {
            if (defaultValue != null) {
                entityStore.setSetting(key, TimeUtils.format(defaultValue));
            }
        } else {
            defaultValue = date;
        }

        return defaultValue;
    }


    /**
     * Returns the reporting bucket the device should report into. This value is calculated on the
     * first call, then cached and written to the store.
     */
    int getReportingBucket(String appId) {
        // Check to see if a bucket has already been assigned to this device.
        if (reportingBucket == null) {
            reportingBucket = hashToBucket(appId, MAX_REPORTING_BUCKET, DEFAULT_REPORTING_BUCKET);
            this.preferences.setSetting("reporting_bucket", reportingBucket.toString());
        }

        return reportingBucket;
    }


    private int hashToBucket(String appId, int bucketCount, int defaultValue) {

        int bucket = defaultValue;
        String hashStr = HashUtils.md5(appId);
        if (StringUtils.isNotEmpty(hashStr) && hashStr.length() >= 8) {
            // Parses the last 8 hex digits as an unsigned 32-bit value in a long, so the modulo is
            // never negative. For example, "000000ff" is 255, and 255 % 100 gives bucket 55.
            String tail = hashStr.substring(hashStr.length() - 8);
            long num = Long.parseLong(tail, 16);
            bucket = (int) (num % bucketCount);
        }

        return bucket;
    }


    String getFormattedId(String appId) {
        if (formattedId == null) {
            // The pattern matches a stored app id containing % followed by optional digits and d,
            // such as "app%d". A digit from 0 to 9, hashed from the appId argument, is then
            // formatted in, and the result is cached for all later calls.
            if (getAppId().matches("(.*)%(\\d*)d(.*)")) {
                int lastSeed = hashToBucket(appId, 10, 0);
                formattedId = FormatUtil.format(getAppId(), lastSeed);
            } else {
                formattedId = getAppId();
            }
        }
        return formattedId;
    }


    private String getAppId() {
        return this.engine.getSettings().getApiAppId();
    }


}
