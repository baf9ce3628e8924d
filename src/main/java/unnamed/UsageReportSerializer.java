/*
 * Builds the usage report from the stored usage rows between the report's start and end times. The
 * base serializer's fields and helpers do the work: hasData must load the rows before writeContent
 * writes them. The failure count goes up when a send starts and is reset only when the server
 * accepts the report. Only then does the stored last report time move to this period's end.
 */
package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Usage;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.List;

/**
 * Usage report (type 1): the data usage rows of the report period, one u element per row, in the
 * same zlib XML envelope as the check-in report.
 */
public final class UsageReportSerializer extends BaseReportSerializer {

    /**
     * Set only by hasData; stays null until it runs.
     */
    private List<Usage> usages;

    UsageReportSerializer(ReportSerializerContext reportHost) {
        super(reportHost);
    }

    @Override
    public int getReportType() {
        return 1;
    }

    @Override
    public String getReportName() {
        return "usage";
    }

    @Override
    protected boolean hasData() {
        try {
            // writeContent iterates the list stored here, so it depends on this call having run
            // and returned true first.
            this.usages = preferences.findRecordsForPeriod(reportStartTime.getTime(), reportEndTime.getTime(), getSource());
        } catch (SdkException e) {
            TbirdLogger.logWarning(UsageReportSerializer.class.getSimpleName(), "hasData(" + e.getMessage() + ")");
            // A failed store query counts as having no data, so no report is sent for this period.
            return false;
        }
        return this.usages.size() > 0;
    }

    @Override
    protected void writeContent(XmlSerializer serializer) throws IOException {
        startTagWithTable(serializer, "table", "usage");
        for (Usage usage : this.usages) {
            startElement(serializer, "u");
            {
                // The row's own formatted date is preferred; otherwise its timestamp is formatted
                // as UTC text.
                writeStringElement(serializer, "datetime_t", usage.getFormattedDate() != null
                        ? usage.getFormattedDate() : TimeUtils.format(usage.getTimestamp()));
                writeIntElement(serializer, "tz_offset", usage.getTimeZoneOffset());
                AppVersion appVersion = usage.getAppVersion();
                // A missing app version, or a version without an app, writes an empty package
                // rather than failing.
                writeStringElement(serializer, "package", appVersion == null || appVersion.getApp() == null
                        ? "" : appVersion.getApp().getPackageName());
                writeStringElement(serializer, "version", appVersion == null ? "" : appVersion.getVersionString());
                writeStringElement(serializer, "plan", usage.getPlanConfig() == null ? "" : usage.getPlanConfig().getPlanModeType());
                // A row without a plan config reports not roaming.
                writeStringElement(serializer, "roaming", usage.getPlanConfig() == null ? "false"
                        : String.valueOf(usage.getPlanConfig().isRoaming()));
                writeStringElement(serializer, "mcc", mccOf(usage.getMobileNetwork()));
                writeStringElement(serializer, "mnc", mncOf(usage.getMobileNetwork()));
                writeLongElement(serializer, "rx", usage.getIngressUsage());
                writeLongElement(serializer, "tx", usage.getEgressUsage());
                writeLongElement(serializer, "flags", usage.getFlags());
            }
            endElement(serializer, "u");
        }
        endElement(serializer, "table");
    }

    @Override
    public void onStart() {
        // The count is raised before the send, so a send that never reaches onSuccess stays
        // counted as a failure.
        incrementFailureCount();
    }

    @Override
    public boolean onSuccess(ServerResponseParser response) {
        boolean success = response.processResponse(preferences);
        if (success) {
            // Recorded only on success, so a failed period is still inside the next report's
            // range.
            preferences.setSetting("last_usage_report_time", TimeUtils.format(reportEndTime));
            resetFailureCount();
        }
        // The status code is stored whether or not the response is processed successfully.
        setResponseCode(response.getStatusCode());
        return success;
    }

    @Override
    public void onFailure(ServerResponseParser response) {
        setResponseCode(response.getStatusCode());
    }

    @Override
    public String getFileName() {
        return "last_usage.zlib";
    }
}
