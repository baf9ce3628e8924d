/*
 * Produces the check-in report: each ReporterCheckIn record returned by the EntityStore becomes
 * one c element in a checkin table of the base class's compressed XML file. hasData loads the
 * record list that writeContent, getHeaders and the transfer callbacks all reuse, so generate must
 * run before any of them. onStart marks the records Sending and raises the failure count in
 * advance. onSuccess, when the response processes, marks them Sent, records check-in times and
 * resets the failure and engine-start counters. Otherwise it marks them Pending, as onFailure
 * does, and both store the status code.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.xmlpull.v1.XmlSerializer;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.ReporterCheckIn;

public final class CheckInReportSerializer extends BaseReportSerializer  {

    /**
     * These keys are shared with the base class's diagnostics writer. LAST_CHECKIN_ATTEMPT_TIME
     * matches the key written by ReportScheduler.recordCheckinAttempt.
     */
    static final String LAST_CHECKIN_REPORT_RESPONSE_CODE = "last_checkin_response_code";

    final static String ENGINE_START_COUNT = "engine_start_since_last_checkin_count";

    final static String LAST_CHECKIN_TIME = "last_checkin_success_time";

    final static String LAST_CHECKIN_ATTEMPT_TIME = "last_checkin_attempt_time";

    final static String CHECKIN_FAILURE_COUNT = "checkin_report_failure_count";

    /**
     * Null until hasData runs. After that it is the same list that is serialized, marked and used
     * for headers.
     */
    private List<ReporterCheckIn> reports;


    CheckInReportSerializer(ReportSerializerContext reportHost) {
        super(reportHost);
    }


    @Override
    public int getReportType() {
        return 0;
    }


    @Override
    public String getReportName() {
        return "checkin";
    }


    @Override
    protected boolean hasData() {
        // An empty list means no report is generated and no file is created.
        this.reports = preferences.findMessages();
        return this.reports.size() > 0;
    }


    @Override
    protected void writeContent(XmlSerializer serializer) throws IOException {
        TbirdLogger.logDebug(CheckInReportSerializer.class.getSimpleName(), "--> generateXmlContent()");

        writeCheckinTable(serializer);

        TbirdLogger.logDebug(CheckInReportSerializer.class.getSimpleName(), "<-- generateXmlContent()");

    }


    @Override
    public void onStart() {
        TbirdLogger.logDebug(CheckInReportSerializer.class.getSimpleName(), "--> onStart()");
        markReports("Sending", null);
        // Counted before the transfer, so a transfer that ends without a successful onSuccess
        // leaves the count raised.
        incrementFailureCount();
        TbirdLogger.logDebug(CheckInReportSerializer.class.getSimpleName(), "<-- onStart()");
    }


    @Override
    public boolean onSuccess(ServerResponseParser response) {

        TbirdLogger.logDebug(
                CheckInReportSerializer.class.getSimpleName(),
                TbirdLogger.format("--> onSuccess(statusCode [%d], xmlResponse [%s]", response.getStatusCode(),
                        response.getResponseBody()));

        boolean success;

        // Process Transactional Information
        success = response.processResponse(preferences);
        if (success) {

            markReports("Sent", TimeUtils.currentTime());

            recordCheckinReportTime();
            recordCheckinSuccessTime();
            resetFailureCount();
            // Engine starts are counted again from zero after a processed check-in.
            this.preferences.setSetting(CheckInReportSerializer.ENGINE_START_COUNT, String.valueOf(0));

        } else {
            // Mark all reported events as pending.

            markReports("Pending", null);
        }

        // Stored under the check-in key because this report type is 0; a 0 status is stored as
        // 999.
        setResponseCode(response.getStatusCode());

        TbirdLogger.logDebug(CheckInReportSerializer.class.getSimpleName(),
                TbirdLogger.format("<-- onSuccess(%s)", String.valueOf(success)));

        return success;
    }


    @Override
    public void onFailure(ServerResponseParser response) {
        TbirdLogger.logDebug(
                CheckInReportSerializer.class.getSimpleName(),
                TbirdLogger.format("--> onFailure(statusCode [%d], xmlResponse [%s]", response.getStatusCode(),
                        response.getResponseBody()));
        markReports("Pending", null);
        setResponseCode(response.getStatusCode());

        TbirdLogger.logDebug(CheckInReportSerializer.class.getSimpleName(), "<-- onFailure()");
    }


    /**
     * Joins the distinct event type ids of all records, sorted ascending by the TreeSet. Reasons
     * that map to 7, 3 and 7 give "#3#7#", and an empty list gives "#".
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Set<Integer> events = new TreeSet<Integer>();
        for (ReporterCheckIn report : this.reports) {
            events.add(EventTypeMap.getEventTypeId(report.getReason()));
        }

        StringBuilder sb = new StringBuilder();
        sb.append("#");
        for (Integer eventTypeId : events) {
            sb.append(String.valueOf(eventTypeId)).append("#");
        }
        headers.put(UrlRequests.checkinsHeader, sb.toString());
        return headers;
    }


    @Override
    public String getFileName() {
        return "last_checkin.zlib";
    }


    //
    // PRIVATE
    //

    /**
     * Writes the checkin table with one c element per report, holding datetime_t, reason, sim_mcc,
     * sim_mnc, hardwareid, osversion, sub_sha256, manufacturer and model.
     */
    private void writeCheckinTable(XmlSerializer xmlSerializer) throws IOException {
        startTagWithTable(xmlSerializer, "table", "checkin");

        for (ReporterCheckIn report : this.reports) {
            MobileSubscriber mobileSubscriber = report.getMobileSubscriber();

            startElement(xmlSerializer, "c");
            {
                // Uses TimeUtils.format, not the base class's UTC formatter.
                writeStringElement(xmlSerializer, "datetime_t", TimeUtils.format(report.getTimestamp()));
                writeIntElement(xmlSerializer, "reason", EventTypeMap.getEventTypeId(report.getReason()));
                // A missing subscriber or network gives "-1" for both sim_mcc and sim_mnc.
                writeStringElement(xmlSerializer, "sim_mcc",
                        mccOf(mobileSubscriber == null ? null : mobileSubscriber.getMobileNetwork()));
                writeStringElement(xmlSerializer, "sim_mnc",
                        mncOf(mobileSubscriber == null ? null : mobileSubscriber.getMobileNetwork()));
                writeElement(xmlSerializer, "hardwareid");
                writeStringElement(xmlSerializer, "osversion", report.getOsVersion());
                writeStringElement(xmlSerializer, "sub_sha256", "U/A");
                writeElement(xmlSerializer, "manufacturer");
                writeElement(xmlSerializer, "model");
            }
            endElement(xmlSerializer, "c");

        }

        endElement(xmlSerializer, "table");
        TbirdLogger.logDebug(CheckInReportSerializer.class.getSimpleName(), "<--> generateCheckInTableElement()");
    }


    /**
     * Saves each record through updateMessage. A null date leaves its response timestamp
     * unchanged.
     */
    private void markReports(String status, Date date) {
        for (ReporterCheckIn model : this.reports) {
            model.setStatus(status);
            if (date != null) {
                model.setResponseTimestamp(date);
            }
            this.preferences.updateMessage(model);
        }
    }


    private void recordCheckinReportTime() {
        // This key is what ReportScheduler.getLastCheckinReportTime reads back.
        this.preferences.setSetting("last_checkin_report_time", formatCurrentTime());
    }


    private void recordCheckinSuccessTime() {
        this.preferences.setSetting(LAST_CHECKIN_TIME, formatCurrentTime());
    }

}
