/*
 * Builds a report as a deflate-compressed UTF-8 XML document in a temporary file in the host
 * context's cache directory, and exposes that file for transfer through the Report contract.
 * generate stores the EntityStore and time range and asks the subclass hasData. If there is data,
 * it loads the last command response time, and serializeToTempFile writes an mdmserver root
 * holding an id element, a device table with diagnostics values and the subclass's writeContent
 * output. Values come from the host through getElementValue or from store settings. Failure counts
 * and response codes are kept per report type in those settings. openInputStream, getContentLength
 * and dump all read the file that a successful generate leaves in tempFile.
 */
package unnamed;

import android.os.Environment;
import android.util.Xml;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

import org.xmlpull.v1.XmlSerializer;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;

/**
 * Base class for the serializers that write a report as compressed XML into a temporary file.
 */
public abstract class BaseReportSerializer implements Report {

    /**
     * Set by initialize; logged during serialization and written as report_start_time only for
     * report type 1. reportEndTime below follows the same rule.
     */
    Date reportStartTime;

    Date reportEndTime;

    /**
     * The store passed to generate. It stays null until generate runs, so the failure-count,
     * response-code and diagnostics helpers need generate to have been called first.
     */
    EntityStore preferences;

    /**
     * Parsed from the last_command_response_time setting. When it is null,
     * formatCommandResponseTime returns null and writeIdElement leaves out the lastupdate value.
     */
    private Date lastCommandResponseTime;

    private ReportSerializerContext reportHost;

    /**
     * Created on first use by getDateFormat and reused for every formatted time of this instance.
     */
    private DateFormat dateFormat;

    /**
     * Cached by getNow, so every formatCurrentTime call on one serializer gives the same instant.
     * For example, utctime and currentupdate in the id element are equal, and so are the times a
     * subclass records afterwards.
     */
    private Date currentTime;

    /**
     * The compressed report. It is null before generate, after a failed serialization and after
     * deleteTempFile.
     */
    private File tempFile;


    /**
     * The host supplies the cancellation flag, the values looked up by writeElement and the
     * Context whose cache directory holds the temporary file.
     */
    BaseReportSerializer(ReportSerializerContext reportHost) {
        this.reportHost = reportHost;
    }


    @Override
    public int getReportType() {
        // Throws unless a subclass overrides it. getFailureCount, the diagnostics writer and the
        // log messages all call it, so any concrete report must override it.
        throw new RuntimeException("Abstract base class");
    }


    /**
     * Returns false without creating a file when hasData is false. Otherwise it returns true only
     * if the whole document was written and the host was not cancelled by the end.
     */
    @Override
    public boolean generate(EntityStore preferences, Date startTime, Date endTime) {
        // Initialize Engine Report details
        initialize(preferences, startTime, endTime);

        boolean success = false;

        // Check for data availability.
        if (hasData()) {
            // Loaded before serializing because writeIdElement needs the formatted response time.
            loadLastResponseTime();

            // Serialize all the content of the report into a temporary file hosting it
            // in the application's private cache dir.
            success = serializeToTempFile();
        }

        return success;
    }


    @Override
    public final DataInputStream openInputStream() {
        // Returns null when the file cannot be opened, so callers must check for null before
        // reading.
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(new FileInputStream(tempFile));
        } catch (FileNotFoundException ex) {
            TbirdLogger.logError(BaseReportSerializer.class.getSimpleName(),
                    TbirdLogger.format("Could not find XML report file: [%s]", ex.getMessage()));
        }
        return stream;
    }


    @Override
    public long getContentLength() {
        // Reports 0 when no file exists, which is the case after a failed or cancelled generate.
        return tempFile != null ? tempFile.length() : 0;
    }


    /**
     * Triggered when a report is about to start its transfer.
     */
    @Override
    public void onStart() {
        // Throws unless overridden. onSuccess and onFailure below do the same.
        throw new RuntimeException("Abstract base class");
    }


    /**
     * Triggered when a report has been confirmed by the server.
     */
    @Override
    public boolean onSuccess(ServerResponseParser response) {
        throw new RuntimeException("Abstract base class");
    }


    @Override
    public void onFailure(ServerResponseParser response) {
        throw new RuntimeException("Abstract base class");
    }


    /**
     * Copies the report file into the backup directory on the external storage.
     */
    @Override
    public final void dump() {
        // Copies the file into mdm/backup on external storage under a name prefixed with the
        // current milliseconds, such as <millis>-last_checkin.zlib for the check-in subclass, so
        // repeated dumps do not overwrite each other.
        File backupDirectory = new File(Environment.getExternalStorageDirectory() + "/mdm/backup/");
        backupDirectory.mkdirs();
        AppUtil.copyFile(tempFile, new File(backupDirectory, System.currentTimeMillis() + "-" + getFileName()));
    }


    public Map<String, String> getHeaders() {
        // Returns a new map on each call so that subclasses can add their own headers to it.
        return new HashMap<String, String>();
    }


    /**
     * Reads the counter of the current report type, defaulting to 0 when it is absent. Types other
     * than 0 and 1 always give 0.
     */
    public int getFailureCount() {
        int count = 0;

        // 0: checkin report, 1: usage report
        switch (getReportType()) {
            case 0:
                count = preferences.getIntSetting(CheckInReportSerializer.CHECKIN_FAILURE_COUNT, 0);
                break;
            case 1:
                count = preferences.getIntSetting("usage_report_failure_count", 0);
                break;
            default:
                break;
        }

        return count;
    }


    /**
     * Derived classes must implement this method and serialize their own content.
     */
    protected abstract void writeContent(XmlSerializer serializer) throws IOException, SdkException;


    /**
     * Implemented by derived classes returns TRUE if data is available to generate a report.
     */
    protected abstract boolean hasData();


    /**
     * Base reports have no name; subclasses override this.
     */
    public String getReportName() {
        return null;
    }


    protected abstract String getFileName();


    //
    // PRIVATE
    //


    private void initialize(EntityStore preferences, Date startTime, Date endTime) {
        this.preferences = preferences;
        this.reportStartTime = startTime;
        this.reportEndTime = endTime;
    }


    private void loadLastResponseTime() {
        // Retrieve the last command response time.
        String responseTime = preferences.getSetting("last_command_response_time", "");
        // An absent setting is read as an empty string and handed to TimeUtils.parse.
        lastCommandResponseTime = TimeUtils.parse(responseTime);
    }


    /**
     * Checked before writeContent and again after the stream is closed, so a cancellation during
     * writing still fails the report.
     */
    boolean isCancelled() {
        return reportHost.isCancelled();
    }


    Cancellable getSource() {
        return this.reportHost;
    }


    /**
     * A null network is reported as "-1"; mncOf below follows the same rule.
     */
    protected String mccOf(MobileNetwork network) {
        return network == null ? "-1" : network.getMcc();
    }


    protected String mncOf(MobileNetwork network) {
        return network == null ? "-1" : network.getMnc();
    }


    String formatReportEndTime() {
        return getDateFormat().format(reportEndTime);
    }


    String formatCurrentTime() {
        return getDateFormat().format(getNow());
    }


    private String formatCommandResponseTime() {
        return lastCommandResponseTime != null ? getDateFormat().format(lastCommandResponseTime) : null;
    }


    /**
     * UTC with English symbols. With a single S the milliseconds are printed without padding, so 5
     * ms gives ".5" and 250 ms gives ".250".
     */
    private DateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat;
    }


    /**
     * Returns the time of 'now'.
     *
     * @return A {@link Date} object.
     */
    private Date getNow() {
        if (currentTime == null) {
            currentTime = new Date();
        }
        return currentTime;
    }


    /**
     * Deletes the temporary report file.
     */
    @Override
    protected void finalize() {
        // Removes the temporary file when the serializer is collected, so the file lasts no longer
        // than this object.
        deleteTempFile();
    }


    /**
     * Writes the whole report and returns true only on full success. Every failure path deletes
     * the file in the finally block.
     */
    private boolean serializeToTempFile() {
        TbirdLogger.logDebug(
                BaseReportSerializer.class.getSimpleName(),
                TbirdLogger.format("--> serializeXmlToTemporaryFile(%d,%d)",
                        reportStartTime == null ? -1 : reportStartTime.getTime(),
                        reportEndTime == null ? -1 : reportEndTime.getTime()));


        boolean success = false;
        try {

            // Android's Xml.newSerializer gives the XmlPullParser serializer whose attribute calls
            // must follow their startTag directly.
            XmlSerializer serializer = Xml.newSerializer();

            // setup file output stream
            createTempFile();
            FileOutputStream out = new FileOutputStream(tempFile);
            // compress the stream
            DeflaterOutputStream compressedOut = new DeflaterOutputStream(out);

            // setup serializer
            serializer.setOutput(new OutputStreamWriter(compressedOut, "UTF-8"));
            serializer.startDocument("UTF-8", true);


            // Fixed order: root with protocol, then id, then device, then the subclass content.
            // The subclass content is skipped if the host is already cancelled.
            startMdmServerElement(serializer);

            writeIdElement(serializer, formatCommandResponseTime(), formatCurrentTime());
            writeDeviceElement(serializer);
            if (!isCancelled()) {
                writeContent(serializer);
            }

            // The root and document are still closed after a cancellation, but success below is
            // then false and the file is deleted.
            endMdmServerElement(serializer);
            serializer.endDocument();

            compressedOut.flush();
            compressedOut.close();

            // A cancellation raised while the content was being written turns an otherwise
            // complete file into a failure.
            success = !isCancelled();

        } catch (SdkException e) {
            TbirdLogger.logWarning(BaseReportSerializer.class.getSimpleName(),
                    TbirdLogger.format("Stopped creating %s report [%s]", getReportType(), e.getMessage()));
        } catch (Exception e) {
            TbirdLogger.logError(BaseReportSerializer.class.getSimpleName(),
                    TbirdLogger.format("Error creating %s report [%s]", getReportType(), e.getMessage()));
        } finally {
            if (!success) {
                deleteTempFile();
            }
            TbirdLogger.logDebug(BaseReportSerializer.class.getSimpleName(), "<-- serializeXmlToTemporaryFile()");
        }

        return success;
    }


    private void createTempFile() throws IOException {
        deleteTempFile();
        // createTempFile adds the suffix as given, with no dot, so names look like
        // mdm_report1234567zlib.
        tempFile = File.createTempFile("mdm_report", "zlib", this.reportHost.getContext().getCacheDir());
    }


    private void deleteTempFile() {
        if (this.tempFile != null) {
            // The result of delete is ignored; the field is cleared either way so that
            // getContentLength reports 0.
            tempFile.delete();
            tempFile = null;
        }
    }


    //
    // Serializer Utils
    //


    private void startMdmServerElement(XmlSerializer serializer) throws IOException {
        // protocol is an attribute of mdmserver, and its value comes from the host.
        serializer.startTag("", "mdmserver");
        writeElement(serializer, "protocol");

        TbirdLogger.logDebug(BaseReportSerializer.class.getSimpleName(), "<--> startMdmServerElement()");
    }


    private void endMdmServerElement(XmlSerializer serializer) throws IOException {
        serializer.endTag("", "mdmserver");
        TbirdLogger.logDebug(BaseReportSerializer.class.getSimpleName(), "<--> endMdmServerElement()");
    }


    /**
     * All values are attributes of id. lastupdate is written only when non-empty, and utctime and
     * currentupdate receive the same now string.
     */
    private void writeIdElement(XmlSerializer serializer, String lastUpdate, String now) throws IOException {
        serializer.startTag("", "id");
        writeElement(serializer, "guid");
        writeElement(serializer, "osversion");
        writeElement(serializer, "mdmversion");
        writeElement(serializer, "brandedversion");
        writeElement(serializer, "ostypeid");

        if (!StringUtils.isEmpty(lastUpdate)) {
            writeStringElement(serializer, "lastupdate", lastUpdate);
        }

        writeStringElement(serializer, "utctime", now);
        writeStringElement(serializer, "currentupdate", now);
        serializer.endTag("", "id");
        TbirdLogger.logDebug(BaseReportSerializer.class.getSimpleName(), "<--> generateIdElement()");
    }


    /**
     * values: id, imei, deviceid, hardwareid, manufacturer, model, screen_size, mac_addr,
     * advertisingid, followed by the diagnostics attributes.
     */
    private void writeDeviceElement(XmlSerializer serializer) throws IOException {
        // Produces <table table="device"><d id="1" imei=... /></table>. All diagnostics are
        // attributes of d, so no child element may be started before writeDiagnosticsAttributes
        // finishes.
        startTagWithTable(serializer, "table", "device");
        {
            startElement(serializer, "d");
            {
                writeStringElement(serializer, "id", "1");

                writeElement(serializer, "imei");
                writeElement(serializer, "deviceid");
                writeElement(serializer, "hardwareid");
                writeElement(serializer, "manufacturer");
                writeElement(serializer, "model");
                writeElement(serializer, "screen_size");
                writeElement(serializer, "mac_addr");
                writeElement(serializer, "advertisingid");
                writeDiagnosticsAttributes(serializer);
            }
            endElement(serializer, "d");
        }
        endElement(serializer, "table");
        TbirdLogger.logDebug(BaseReportSerializer.class.getSimpleName(), "<--> generateDeviceElement()");
    }


    void startElement(XmlSerializer serializer, String element) throws IOException {
        startTagWithTable(serializer, element, null);
    }


    /**
     * When tableName is given, it is written as a table attribute on the tag just opened. It must
     * come before any child tag.
     */
    void startTagWithTable(XmlSerializer serializer, String element, String tableName) throws IOException {
        serializer.startTag("", element);
        if (tableName != null) {
            writeStringElement(serializer, "table", tableName);
        }
    }


    void endElement(XmlSerializer serializer, String element) throws IOException {
        serializer.endTag("", element);
    }


    /**
     * The element name is both the host lookup key and the attribute name.
     */
    void writeElement(XmlSerializer serializer, String element) throws IOException {
        String value = this.reportHost.getElementValue(element);
        writeStringElement(serializer, element, value);

    }


    void writeIntElement(XmlSerializer serializer, String element, int value) throws IOException {
        writeStringElement(serializer, element, String.valueOf(value));
    }


    void writeLongElement(XmlSerializer serializer, String element, long value) throws IOException {
        writeStringElement(serializer, element, String.valueOf(value));
    }


    void writeDoubleElement(XmlSerializer serializer, String element, double value) throws IOException {
        writeStringElement(serializer, element, String.valueOf(value));
    }


    /**
     * Uses TimeUtils.format, not the UTC formatter of getDateFormat, so these times can differ in
     * format from utctime.
     */
    void writeDateElement(XmlSerializer serializer, String element, Date value) throws IOException {
        writeStringElement(serializer, element, TimeUtils.format(value));
    }


    /**
     * Despite the name, this writes an attribute on the currently open tag. A null value is
     * written as an empty string.
     */
    void writeStringElement(XmlSerializer serializer, String element, String value) throws IOException {
        writeAttribute(serializer, element, value, "");
    }


    void writeAttribute(XmlSerializer serializer, String element, String value, String defaultValue) throws
            IOException {
        // Without this step a null value would reach removeControlChars and the serializer.
        if (value == null) {
            value = defaultValue != null ? defaultValue : "";
        }
        try {
            // Control characters are stripped before writing. If the serializer still rejects the
            // value, the attribute is written again with defaultValue, and an exception from that
            // second call propagates.
            serializer.attribute("", element, StringUtils.removeControlChars(value));
        } catch (Exception e) {
            TbirdLogger.logError(BaseReportSerializer.class.getSimpleName(),
                    "Caught an exception when trying to attribute " + element + " with value " + value);
            // serialize error value
            serializer.attribute("", element, defaultValue);
        }

    }


    /**
     * Reads through getFailureCount, so an absent counter counts from 0. For example, a stored 2
     * becomes "3" and an absent value becomes "1".
     */
    void incrementFailureCount() {
        int count = getFailureCount();
        switch (getReportType()) {
            case 0:
                this.preferences
                        .setSetting(CheckInReportSerializer.CHECKIN_FAILURE_COUNT, String.valueOf(++count));
                break;
            case 1:
                this.preferences.setSetting("usage_report_failure_count", String.valueOf(++count));
                break;
            default:
                break;
        }
    }


    /**
     * Stores "0" for the current type and leaves the other type's counter as it is.
     */
    void resetFailureCount() {
        switch (getReportType()) {
            case 0:
                this.preferences.setSetting(CheckInReportSerializer.CHECKIN_FAILURE_COUNT, String.valueOf(0));
                break;
            case 1:
                this.preferences.setSetting("usage_report_failure_count", String.valueOf(0));
                break;
            default:
                break;
        }
    }


    /**
     * attributes: report_start_time and report_end_time (usage report only),
     * time_since_last_successful_report, time_since_last_report_attempt, report_failure_count,
     * engine_start_count_since_last_report, last_report_response_code,
     * time_since_last_successful_checkin, time_since_last_checkin_attempt, checkin_failure_count,
     * engine_start_count_since_last_checkin, last_checkin_response_code, time_since_opt_in,
     * permissions_bitmask
     *
     * @param serializer The {@link org.xmlpull.v1.XmlSerializer} object.
     * @throws java.io.IOException
     */
    private void writeDiagnosticsAttributes(XmlSerializer serializer) throws IOException {


        // Written for any time whose setting is absent or cannot be parsed.
        final int DEFAULT_VALUE = -1;

        // only report for usage report
        if (getReportType() == 1) {
            writeDateElement(serializer, "report_start_time", reportStartTime);
            writeDateElement(serializer, "report_end_time", reportEndTime);
        }

        final String PROPERTY_LAST_REPORT_RESULT = "last_report_response_code";
        // "-1" here means no report result has been stored yet.
        String resultCode = preferences.getSetting(PROPERTY_LAST_REPORT_RESULT, "-1");
        long nowTime = System.currentTimeMillis();
        boolean notAttempted = StringUtils.equals(resultCode, "-1");

        writeLongElement(serializer, "time_since_last_successful_report",
                secondsSince("last_report_success_time", nowTime, DEFAULT_VALUE));
        // While no result is stored, the attempt time is written as -1 even if an attempt
        // timestamp exists.
        writeLongElement(serializer, "time_since_last_report_attempt",
                notAttempted ? -1 : secondsSince("last_report_attempt_time", nowTime,
                        DEFAULT_VALUE));
        // These counters are copied as stored strings, so an absent value appears as "-1", whereas
        // getFailureCount treats it as 0.
        writeStringElement(serializer, "report_failure_count",
                preferences.getSetting("usage_report_failure_count", "-1"));
        writeStringElement(serializer, "engine_start_count_since_last_report",
                preferences.getSetting("engine_start_since_last_report_count", "-1"));
        writeStringElement(serializer, "last_report_response_code", resultCode);

        writeLongElement(serializer, "time_since_last_successful_checkin",
                secondsSince(CheckInReportSerializer.LAST_CHECKIN_TIME, nowTime, DEFAULT_VALUE));
        writeLongElement(serializer, "time_since_last_checkin_attempt",
                secondsSince(CheckInReportSerializer.LAST_CHECKIN_ATTEMPT_TIME, nowTime, DEFAULT_VALUE));
        writeStringElement(serializer, "checkin_failure_count",
                preferences.getSetting(CheckInReportSerializer.CHECKIN_FAILURE_COUNT, "-1"));
        writeStringElement(serializer, "engine_start_count_since_last_checkin",
                preferences.getSetting(CheckInReportSerializer.ENGINE_START_COUNT, "-1"));
        writeStringElement(serializer, "last_checkin_response_code",
                preferences.getSetting(CheckInReportSerializer.LAST_CHECKIN_REPORT_RESPONSE_CODE, "-1"));

        writeLongElement(serializer, "time_since_opt_in", secondsSince("last_opt_in_time", nowTime, DEFAULT_VALUE));
        // The mask is computed from the host's Context for each report.
        writeLongElement(serializer, "permissions_bitmask",
                PermissionsUtil.getPermissionMask(this.reportHost.getContext()));

        TbirdLogger.logDebug(BaseReportSerializer.class.getSimpleName(), "<--> setDiagnosticsAttributes()");
    }


    /**
     * Returns whole seconds, truncated, from the stored time to nowTime. For example, a time
     * 90,500 ms earlier gives 90. A future stored time gives a negative value, and an absent or
     * unparseable one gives defaultValue.
     */
    private long secondsSince(String key, long nowTime, int defaultValue) {
        long value = defaultValue;
        String text = preferences.getSetting(key, "");
        if (!StringUtils.isEmpty(text)) {
            Date date = TimeUtils.parse(text);
            if (date != null) {
                value = (nowTime - date.getTime()) / 1000;
            }
        }
        return value;
    }


    void setResponseCode(int responseCode) {

        // A status code of 0 is stored as 999; every other code is stored unchanged.
        if (responseCode == 0) {
            responseCode = 999;
        }

        // Only type 1 writes the usage key; every other type, including 0, writes the check-in
        // key.
        switch (getReportType()) {
            case 1:
                this.preferences.setSetting("last_report_response_code",
                        String.valueOf(responseCode));
                break;
            default:
                this.preferences.setSetting(CheckInReportSerializer.LAST_CHECKIN_REPORT_RESPONSE_CODE,
                        String.valueOf(responseCode));
                break;
        }
    }


}
