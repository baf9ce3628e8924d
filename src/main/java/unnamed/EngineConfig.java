/*
 * Holds engine settings loaded from a bundled XML resource or from a JSON string, and persists
 * them as JSON. parseAndPersistConfiguration walks the XML through the private parser constructor,
 * which hands each tag's text to applyParsedValue; saveState then writes every loaded field under
 * snake_case keys plus a separate version setting. The JSON constructor reads those same keys back
 * through getPropertySafely, so saveState and that constructor must change together. The XML tag
 * names are a separate camelCase set. isEngineConfigOutdated reports whether the stored version
 * setting differs from the expected one.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;

import com.weltaza.astro.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EngineConfig
{
    // Values with defaults
    private String sdkVersion = "6.5.4";
    /**
     * Fields with initial values keep them when a JSON key or XML tag is absent, because both
     * loading paths overwrite a field only when a value is found for it.
     */
    private boolean runAsForegroundService = false;
    private boolean useWakelock;
    /**
     * 60 * 60 * 1000 = 3,600,000. Unlike the other fields it is protected, so subclasses and
     * classes in the package can also set it.
     */
    protected long watchdogTimeout = 60 * 60 * 1000;
    private boolean useFaceTimePolling;
    private int faceTimePollDelay = 5 * 1000;
    private int faceTimePollInterval = 1 * 1000;
    private int faceTimePollPersistInterval = 15 * 1000;
    private int usageStatsPollDelay = 5 * 1000;
    private int usageStatsPollInterval = 15 * 1000;

    // Values without defaults
    private String reportingServer;
    /**
     * Fields without initial values start as null, false or 0 and stay that way when their key or
     * tag is missing.
     */
    private int reportingHttpsPort;

    private String marketId;
    private String productDistributor;

    private String appFlavor;
    private boolean isBeta;
    private String appTag;

    private String apiAppId;
    private String apiPackageName;

    private String smartSenseServer;
    private int smartSensePort;

    private boolean useCrashlytics;

    private boolean shouldSyncConsent;

    private int configVersion;

    /**
     * Leaves every field at its initial value. Both parsing constructors call it first, so their
     * parsed values are applied on top of these defaults.
     */
    public EngineConfig()
    {
    }

    /**
     * Populate the config object with values parsed from the jsonString.
     * Values that are not present in the string remain at their default values.
     *
     * @param jsonString JSON representation of the configuration values
     */
    public EngineConfig(String jsonString)
    {
        this();
        try
        {
            // Text that is not a JSON object throws here. Every field then keeps its default and
            // only the message is logged.
            JSONObject object = new JSONObject(jsonString);

            // Each lookup passes the field's current value as the fallback. A missing or mistyped
            // key therefore leaves only that field unchanged, and the remaining keys still load.
            runAsForegroundService = getPropertySafely(object, "run_as_foreground_service", runAsForegroundService, Boolean.class);
            reportingServer = getPropertySafely(object, "reporting_server", reportingServer, String.class);
            reportingHttpsPort = getPropertySafely(object, "reporting_https_port", reportingHttpsPort, Integer.class);
            marketId = getPropertySafely(object, "market_id", marketId, String.class);
            productDistributor = getPropertySafely(object, "product_distributor", productDistributor, String.class);
            useWakelock = getPropertySafely(object, "use_wakelock", useWakelock, Boolean.class);
            appFlavor = getPropertySafely(object, "app_flavor", appFlavor, String.class);
            isBeta = getPropertySafely(object, "is_beta", isBeta, Boolean.class);
            appTag = getPropertySafely(object, "app_tag", appTag, String.class);
            apiAppId = getPropertySafely(object, "api_app_id", apiAppId, String.class);
            apiPackageName = getPropertySafely(object, "api_package_name", apiPackageName, String.class);
            smartSenseServer = getPropertySafely(object, "smart_sense_server", smartSenseServer, String.class);
            smartSensePort = getPropertySafely(object, "smart_sense_port", smartSensePort, Integer.class);
            // watchdog_timeout is read with getLong. The keys in this block match those written by
            // saveState, so a saved configuration reloads field for field.
            watchdogTimeout = getPropertySafely(object, "watchdog_timeout", watchdogTimeout, Long.class);
            useCrashlytics = getPropertySafely(object, "use_crashlytics", useCrashlytics, Boolean.class);
            useFaceTimePolling = getPropertySafely(object, "use_facetime_polling", useFaceTimePolling, Boolean.class);
            faceTimePollDelay = getPropertySafely(object, "facetime_poll_delay", faceTimePollDelay, Integer.class);
            faceTimePollInterval = getPropertySafely(object, "facetime_poll_interval", faceTimePollDelay, Integer.class);
            faceTimePollPersistInterval = getPropertySafely(object, "facetime_poll_persist_interval", faceTimePollInterval, Integer.class);
            usageStatsPollDelay = getPropertySafely(object, "usage_stats_poll_delay", usageStatsPollDelay, Integer.class);
            usageStatsPollInterval = getPropertySafely(object, "usage_stats_poll_interval", usageStatsPollInterval, Integer.class);
            shouldSyncConsent = getPropertySafely(object, "should_sync_consent", shouldSyncConsent, Boolean.class);
            configVersion = getPropertySafely(object, "config_version", configVersion, Integer.class);
        }
        catch (JSONException e)
        {
            TbirdLogger.logError("Configuration", e.getMessage());
        }
    }

    /**
     * Populate the config object with values from an XML resource
     *
     * @param parser XML parser to use to read in values
     */
    private EngineConfig(XmlResourceParser parser)
    {
        this();
        TbirdLogger.logDebug("Configuration", "--> Configuration()");

        try
        {
            int eventType;
            String currentTagName = null;
            // The first next() moves past the start of the document. The loop then handles one
            // event per pass until the end of the document.
            eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        // Remembers the tag name so the text event that follows can be matched to
                        // a field.
                        currentTagName = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        String value = parser.getText();
                        try
                        {
                            // Text is applied under the most recently opened tag. A badly formed
                            // number is logged for that one value, and parsing goes on with the
                            // next event.
                            applyParsedValue(this, currentTagName, value);
                        }
                        catch (NumberFormatException e)
                        {
                            TbirdLogger.logException("Configuration",
                                String.format("--- Exception while writing value %s to %s", value, currentTagName),
                                e);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Clearing the name means whitespace text between a closing tag and the
                        // next opening tag arrives with a null key, which applyParsedValue
                        // ignores.
                        currentTagName = null;
                        break;
                    default:
                        TbirdLogger.logWarning("Configuration",
                            String.format(Locale.CANADA, "--- Ignoring type: %d", eventType));
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException | IOException e)
        {
            // A malformed document or read failure stops the loop. Values already applied stay on
            // the object and are still saved by the caller.
            TbirdLogger.logException("Configuration", e.getMessage(), e);
        }
        finally
        {
            // Closing in finally releases the resource parser whether parsing succeeded or failed.
            parser.close();
            TbirdLogger.logDebug("Configuration", String.format("<-- Configuration(Parsed configuration: %s)", this.toString()));
        }
    }

    /**
     * Reads jsonKey with the JSONObject getter that matches type and returns the result. When the
     * key is absent or cannot be converted, it logs the error and returns defaultValue. For any
     * type other than Boolean, String, Integer or Long, no lookup is made and defaultValue comes
     * back unchanged.
     */
    private <T> T getPropertySafely(JSONObject jsonObject, String jsonKey, T defaultValue, Class<T> type)
    {
        try
        {
            if (type == Boolean.class)
            {
                defaultValue = type.cast(jsonObject.getBoolean(jsonKey));
            }
            else if (type == String.class)
            {
                defaultValue = type.cast(jsonObject.getString(jsonKey));
            }
            else if (type == Integer.class)
            {
                defaultValue = type.cast(jsonObject.getInt(jsonKey));
            }
            else if (type == Long.class)
            {
                defaultValue = type.cast(jsonObject.getLong(jsonKey));
            }
        }
        catch (JSONException | ClassCastException e)
        {
            TbirdLogger.logError("Configuration", String.format("<-> getPropertySafely(%s)", e.getMessage()));
        }
        return defaultValue;
    }

    /**
     * Maps one XML tag name to its field, converting the text as needed. A null key does nothing,
     * and unknown names are logged and skipped. The numeric cases throw NumberFormatException on
     * bad text, which the caller catches per value.
     */
    private void applyParsedValue(EngineConfig config, String key, String value)
    {
        if (key == null)
        {
            return;
        }

        switch (key)
        {
            case "appFlavor":
                // Double quotes are stripped from plain string values, so tag text written as
                // "abc" is stored as abc.
                config.appFlavor = value.replaceAll("\"", "");
                break;
            case "isBeta":
                // Boolean.parseBoolean gives true only for the text true in any letter case. Any
                // other text, including a misspelling, gives false.
                config.isBeta = Boolean.parseBoolean(value);
                break;
            case "appTag":
                config.appTag = value.replaceAll("\"", "");
                break;
            case "apiAppId":
                // These two values go through FileUtils.toBytes and CryptUtil.bytesToString
                // instead of the quote stripping used for the other strings.
                config.apiAppId = CryptUtil.bytesToString(FileUtils.toBytes(value));
                break;
            case "apiPackageName":
                config.apiPackageName = CryptUtil.bytesToString(FileUtils.toBytes(value));
                break;
            case "reportingServer":
                config.reportingServer = value.replaceAll("\"", "");
                break;
            case "reportingPort":
                // The tag reportingPort fills reportingHttpsPort. Several tag names differ from
                // the field and JSON key names, such as runAsForeground, useCrashLytics and
                // faceTimePollingDelay.
                config.reportingHttpsPort = Integer.parseInt(value);
                break;
            case "smartSenseServer":
                config.smartSenseServer = value.replaceAll("\"", "");
                break;
            case "smartSensePort":
                config.smartSensePort = Integer.parseInt(value);
                break;
            case "marketId":
                config.marketId = value.replaceAll("\"", "");
                break;
            case "productDistributor":
                config.productDistributor = value.replaceAll("\"", "");
                break;
            case "runAsForeground":
                config.runAsForegroundService = Boolean.parseBoolean(value);
                break;
            case "useWakelock":
                config.useWakelock = Boolean.parseBoolean(value);
                break;
            case "useCrashLytics":
                config.useCrashlytics = Boolean.parseBoolean(value);
                break;
            case "watchdogTimeout":
                // Every letter L is removed before parsing so a Java long literal is accepted:
                // 3600000L becomes 3600000.
                config.watchdogTimeout = Long.parseLong(value.replaceAll("L", ""));
                break;
            case "useFaceTimePolling":
                config.useFaceTimePolling = Boolean.parseBoolean(value);
                break;
            case "faceTimePollingDelay":
                config.faceTimePollDelay = Integer.parseInt(value);
                break;
            case "faceTimePollingInterval":
                config.faceTimePollInterval = Integer.parseInt(value);
                break;
            case "faceTimePollingPersistInterval":
                config.faceTimePollPersistInterval = Integer.parseInt(value);
                break;
            case "usageStatsPollDelay":
                config.usageStatsPollDelay = Integer.parseInt(value);
                break;
            case "usageStatsPollInterval":
                config.usageStatsPollInterval = Integer.parseInt(value);
                break;
            case "shouldSyncConsent":
                config.shouldSyncConsent = Boolean.parseBoolean(value);
                break;
            case "configVersion":
                config.configVersion = Integer.parseInt(value);
                break;
            default:
                TbirdLogger.logWarning("Configuration",
                    String.format(Locale.CANADA, "<-> Unknown key: %s, ignoring", key));
                break;
        }
    }

    private void prepareSave()
    {
        // Nothing to prepare before saving
    }

    /**
     * Store the current values for all memory parameters
     */
    private void saveState()
    {
        TbirdLogger.logInfo("Configuration", "--> saveState()");
        prepareSave();
        // Built under the same keys the JSON constructor reads, so the stored text can be passed
        // to new EngineConfig(String) to rebuild these values.
        JSONObject object = new JSONObject();

        try
        {
            object.put("run_as_foreground_service", runAsForegroundService);
            // JSONObject.put with a null value removes the key. An unset string field is therefore
            // absent from the saved JSON and reads back as null through its default.
            object.put("reporting_server", reportingServer);
            object.put("reporting_https_port", reportingHttpsPort);
            object.put("market_id", marketId);
            object.put("product_distributor", productDistributor);
            object.put("use_wakelock", useWakelock);
            object.put("app_flavor", appFlavor);
            object.put("is_beta", isBeta);
            object.put("app_tag", appTag);
            object.put("api_app_id", apiAppId);
            object.put("api_package_name", apiPackageName);
            object.put("smart_sense_server", smartSenseServer);
            object.put("smart_sense_port", smartSensePort);
            object.put("watchdog_timeout", watchdogTimeout);
            object.put("use_crashlytics", useCrashlytics);
            object.put("use_facetime_polling", useFaceTimePolling);
            object.put("facetime_poll_delay", faceTimePollDelay);
            object.put("facetime_poll_interval", faceTimePollInterval);
            object.put("facetime_poll_persist_interval", faceTimePollPersistInterval);
            object.put("usage_stats_poll_delay", usageStatsPollDelay);
            object.put("usage_stats_poll_interval", usageStatsPollInterval);
            object.put("should_sync_consent", shouldSyncConsent);
            object.put("config_version", configVersion);
            // The version is also stored on its own as text, and isEngineConfigOutdated reads it
            // back as an int setting.
            PersistentStoreManager.getInstance().setSetting("engine_config_version",
                Integer.toString(configVersion));
            // Both settings are written only after every put has succeeded. If any put throws,
            // neither setting changes.
            PersistentStoreManager.getInstance().setSetting("engine_config",
                object.toString());
        }
        catch (JSONException e)
        {
            TbirdLogger.logError("Configuration", e.getMessage());
        }

        TbirdLogger.logInfo("Configuration",
            String.format("<-- saveState(Saved configuration: %s)", this.toString()));
    }

    ////////////////////////////////////////////////////////////////
    // Access

    public String getAppFlavor()
    {
        // Each getter returns the value set during construction. No method in the class changes
        // these fields afterwards.
        return appFlavor;
    }

    public boolean isBeta()
    {
        return isBeta;
    }

    public String getAppTag()
    {
        return appTag;
    }

    public String getApiAppId()
    {
        return apiAppId;
    }

    public String getApiPackageName()
    {
        return apiPackageName;
    }

    public String getReportingServer()
    {
        return reportingServer;
    }

    public int getReportingHttpsPort()
    {
        return reportingHttpsPort;
    }

    public String getSmartSenseServer()
    {
        return smartSenseServer;
    }

    public int getSmartSensePort()
    {
        return smartSensePort;
    }

    public String getMarketId()
    {
        return marketId;
    }

    public String getProductDistributor()
    {
        return productDistributor;
    }

    public boolean isRunAsForegroundService()
    {
        return runAsForegroundService;
    }

    public boolean isUseWakelock()
    {
        return useWakelock;
    }

    public long getWatchdogTimeout()
    {
        // Comes from watchdog_timeout via getLong on the JSON path, or from the watchdogTimeout
        // tag with its L suffixes removed on the XML path.
        return watchdogTimeout;
    }

    public boolean isUseCrashlytics()
    {
        return useCrashlytics;
    }

    public boolean isUseFaceTimePolling()
    {
        return useFaceTimePolling;
    }

    public int getFaceTimePollDelay()
    {
        return faceTimePollDelay;
    }

    public int getFaceTimePollInterval()
    {
        return faceTimePollInterval;
    }

    public int getFaceTimePollPersistInterval()
    {
        return faceTimePollPersistInterval;
    }

    public int getUsageStatsPollDelay()
    {
        return usageStatsPollDelay;
    }

    public int getUsageStatsPollInterval()
    {
        return usageStatsPollInterval;
    }

    public String getSdkVersion()
    {
        // sdkVersion is never read from JSON or XML and is not written by saveState, so it always
        // holds its initial value.
        return sdkVersion;
    }

    public boolean isShouldSyncConsent()
    {
        return shouldSyncConsent;
    }

    ////////////////////////////////////////////////////////////////
    // Debug, Helper methods

    @Override
    public String toString()
    {
        // Lists each field declared by this class and by its direct superclass as a name: value
        // line. This includes fields that saveState does not write, such as sdkVersion.
        StringBuilder sb = new StringBuilder();

        List<Field> fields = new ArrayList<>(Arrays.asList(getClass().getDeclaredFields()));
        if (getClass().getSuperclass() != null)
        {
            fields.addAll(Arrays.asList(getClass().getSuperclass().getDeclaredFields()));
        }

        for (Field currentField : fields)
        {
            // Needed because the fields are private; otherwise get would throw
            // IllegalAccessException.
            currentField.setAccessible(true);

            sb.append(currentField.getName());
            sb.append(": ");
            try
            {
                sb.append(currentField.get(this));
            }
            catch (IllegalAccessException ex)
            {
                // On failure the field name and separator are already appended, but no value and
                // no line break follow.
                continue;
            }
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Utility method to determine if the android device is older than the Oreo version.
     *
     * @return True if running on an older than Oreo device, otherwise false;
     */
    public static boolean isBeforeOreo()
    {
        // Build.VERSION_CODES.O is API level 26, so this is true on API level 25 and below.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
    }

    /**
     * Used to determine whether an updated or new configuration version has been released.
     *
     * @return True if the stored configuration version is missing or differs from the current one.
     */
    public static boolean isEngineConfigOutdated()
    {
        int currentConfig =
            PersistentStoreManager.getInstance().getIntSetting("engine_config_version", -1);
        // A missing setting reads as -1. Any stored value other than 10000 also counts as
        // outdated, so this returns false only after a save whose configVersion was 10000.
        return ((currentConfig == -1) || (currentConfig != 10000));
    }

    public static void parseAndPersistConfiguration(Context context)
    {
        TbirdLogger.logDebug("Configuration", "--> parseAndPersistConfiguration()");

        // The app's R.xml.engine_config: a lookup by name under the application id
        // (com.weltaza.beta_astro) misses the resources, which stay in the manifest package.
        int configId = R.xml.engine_config;
        try
        {
            // getXml throws Resources.NotFoundException for an unknown id, which is handled below.
            // On success, saveState overwrites both stored settings with the values parsed from
            // the resource.
            XmlResourceParser parser = context.getResources().getXml(configId);
            new EngineConfig(parser).saveState();
        }
        catch (Resources.NotFoundException ex)
        {
            // When the resource is missing nothing is saved, so any previously stored
            // configuration and version stay as they were.
            TbirdLogger.logException("Configuration",
                "--- parseAndPersistConfiguration(Engine configuration resource not found, using default Configuration.",
                ex);
            new EngineConfig();
        }

        TbirdLogger.logDebug("Configuration", "<-- parseAndPersistConfiguration()");
    }
}
