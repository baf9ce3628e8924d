package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for data consent operations.
 */
public class DataConsentHelper
{
    /*
        Mobile Country Codes for which consent is required.
     */
    private static final List<Integer> mccList = new ArrayList<>(Arrays.asList(
            // Austria
            232,
            // Belgium
            206,
            // Bulgaria
            284,
            // Croatia
            219,
            // Cyprus
            280,
            // Czech Republic
            230,
            // Denmark
            238,
            // Estonia
            248,
            // Finland
            244,
            // France
            208,
            // Germany
            262,
            // Gibraltar
            266,
            // Greece
            202,
            // Hungary
            216,
            // Iceland
            274,
            // Ireland
            272,
            // Italy
            222,
            // Latvia
            247,
            // Liechtenstein
            295,
            // Lithuania
            246,
            // Luxembourg
            270,
            // Malta
            278,
            // Netherlands
            204,
            // Norway
            242,
            // Poland
            260,
            // Portugal
            268,
            // Romania
            226,
            // Slovakia
            231,
            // Slovenia
            293,
            // Spain
            214,
            // Sweden
            240,
            // Switzerland
            228,
            // United Kingdom
            234,
            // United Kingdom
            235
    ));

    /**
     * Initialise a DataConsentState from defaults and current consent values.
     *
     * @param acceptedDataConsent Boolean defining whether data consent was accepted or not
     * @param isReporterEnabled Boolean defining whether the mobile reporter is enabled or not
     * @return a new DataConsentState object for the provided values
     */
    public static DataConsentState createConsentState(boolean acceptedDataConsent, boolean isReporterEnabled)
    {
        DataConsentState consentState = new DataConsentState();
        if (acceptedDataConsent)
        {
            consentState.setConsentNeeded(false);
            consentState.setAppConsentStatus(isReporterEnabled ? 2 : 1);
        }
        else
        {
            consentState.setConsentNeeded(true);
        }
        return consentState;
    }

    /**
     * Checks a consent state against a specific Mobile Country Code (MCC).
     *
     * @param consentState DataConsentState that contains our consent values.
     * @param mcc Mobile Country Code to check
     * @return true if the MCC is supported and Intelligence consent is pending or both consents were rejected
     */
    public static boolean isAllowedForMcc(DataConsentState consentState, int mcc)
    {
        // True for a listed country code when the intelligence status is 0, or when both statuses
        // are 1.
        return consentState != null && isSupportedMcc(mcc) &&
                ((consentState.getIntelligenceConsentStatus() == 0) ||
                ((consentState.getAppConsentStatus() == 1)
                        && (consentState.getIntelligenceConsentStatus() == 1)));
    }

    /**
     * Determine if the current consent state allows for Intelligence Data.
     *
     * @param consentState DataConsentState that contains our consent values.
     * @return true only if the consent state and country requirements are fulfilled.
     */
    public static boolean isIntelligenceGranted(DataConsentState consentState)
    {
        // In a consent country, intelligence needs its own status of 2. Elsewhere it follows the
        // app status.
        if (requiresConsent(consentState))
        {
            return consentState.getIntelligenceConsentStatus() == 2;
        }
        else
        {
            return consentState.getAppConsentStatus() == 2;
        }
    }

    /**
     * Determine if the current consent state allows for App Data.
     *
     * @param consentState DataConsentState that contains our consent values.
     * @return true only if the consent state and country requirements are fulfilled.
     */
    public static boolean isAppDataGranted(DataConsentState consentState)
    {
        // In a consent country, app data needs status 2. Elsewhere, any non-zero status, 1 or 2,
        // grants it.
        if (requiresConsent(consentState))
        {
            return consentState.getAppConsentStatus() == 2;
        }
        else
        {
            return consentState.getAppConsentStatus() != 0;
        }
    }

    /**
     * Determines if consent is needed based on the Mobile Country Code and
     * whether Intelligence Data has been answered.
     *
     * @param consentState DataConsentState that contains our consent values.
     * @return true only if consent is needed and the MCC is supported or Intelligence Data is not pending
     */
    public static boolean requiresConsent(DataConsentState consentState)
    {
        // consentState must be non-null. A non-zero intelligence status makes consent required
        // even outside the listed countries.
        return consentState.isConsentNeeded()
                && ((isSupportedMcc(consentState.getMobileCountryCode()))
                || consentState.getIntelligenceConsentStatus() != 0);
    }

    /**
     * Check if a value is contained in the supported country codes list.
     *
     * @param mcc Mobile Country Code.
     * @return true if the provided mcc is in our supported list.
     */
    public static boolean isSupportedMcc(int mcc)
    {
        // Unknown codes (-1) and the default (0) are never in the list.
        return (mccList.contains(mcc));
    }

    /**
     * Load or create the local Data Consent state and fill in the SIM's
     * Mobile Country Code where it is missing.
     *
     * @param context Application context.
     */
    public static void initializeConsentState(Context context)
    {
        TbirdLogger.logDebug("DataConsentHelper", "--> initializeDataConsentState()");
        DataConsentState consentStateLocal;
        PersistentStoreManager persistentStoreManager = PersistentStoreManager.getInstance();
        String dataConsentEncoded = persistentStoreManager.getSetting("data_consent_local", null);

        // First run: the state is built from earlier acceptance records and saved, so this branch
        // runs only once.
        if (dataConsentEncoded == null)
        {
            boolean acceptedDataConsent =
                    (null != persistentStoreManager.getSetting("terms_of_use_accepted", null)) ||
                    (null != persistentStoreManager.getSetting("astro_tos_accepted", null)) ||
                    hasAcceptedTerms(context);

            boolean isReporterEnabled = persistentStoreManager.getIntSetting("reporter_enabled", 0) != 0;
            consentStateLocal = createConsentState(acceptedDataConsent, isReporterEnabled);
            // Take the MCC from the SIM before saving the local state
            consentStateLocal.parseMobileCountryCode(SimOperatorUtil.getSimMcc(context));
            persistentStoreManager.saveDataConsent(consentStateLocal);
            TbirdLogger.logDebug("DataConsentHelper", TbirdLogger.format("--- initializeDataConsentState(New consent: %s)",
                    consentStateLocal.toString()));
        }
        else
        {
            consentStateLocal = new DataConsentState(dataConsentEncoded);
            int mcc = -1;
            String mccString = SimOperatorUtil.getSimMcc(context);
            try
            {
                // A null or non-numeric SIM code leaves mcc at -1.
                mcc = Integer.parseInt(mccString);
            }
            catch (NumberFormatException ignored)
            {
            }

            // If our stored value is unknown but the SIM provides one
            if (consentStateLocal.getMobileCountryCode() == -1 && mcc != -1)
            {
                // Update and persist the current MCC
                consentStateLocal.setMobileCountryCode(mcc);
                persistentStoreManager.saveDataConsent(consentStateLocal);
            }
            TbirdLogger.logDebug("DataConsentHelper", TbirdLogger.format("--- initializeDataConsentState(Existing consent: %s)",
                    consentStateLocal.toString()));
        }
        TbirdLogger.logDebug("DataConsentHelper", "<-- initializeDataConsentState()");
    }

    /**
     * Compares two DataConsentState values to determine if anything has changed.
     *
     * @param oldConsent The old DataConsentState to compare.
     * @param newConsent The new DataConsentState to compare.
     * @return true if the user needed consent and the consent has changed.
     */
    public static boolean hasConsentChanged(DataConsentState oldConsent, DataConsentState newConsent)
    {
        // Changes count only while consent was still needed. Both a null old state and an
        // already-settled old state give false.
        if (oldConsent != null && oldConsent.isConsentNeeded())
        {
            return !oldConsent.equals(newConsent);
        }
        return false;
    }

    /**
     * Sends a consent status request to the smart sense server.
     *
     * @param did The DID associated with the user's set of data to be requested.
     * @param consentState The current DataConsentState to be synced.
     * @param config The engine configuration providing the server and API values.
     * @param responseHandler The HttpUrlResponseHandler that defines the callback methods.
     * @return The HttpUrlTask for the request.
     */
    public static HttpUrlTask sendConsentRequest(String did,
        DataConsentState consentState, EngineConfig config, ResponseHandler responseHandler)
    {
        // Generate the JSON request body
        String country = CountryCodes.countryForMcc(consentState.getMobileCountryCode());
        // If the JSON fails to build, an empty body is sent.
        String bodyContent = buildConsentJson(did, consentState, country);
        // Generate the input stream from the body content bytes
        byte[] requestBodyBytes = bodyContent.getBytes();
        DataInputStream requestBodyStream = new DataInputStream(new ByteArrayInputStream(requestBodyBytes));
        return SsUrlRequests.sendJsonRequestWithBody(config.getSmartSenseServer(),
                config.getSmartSensePort(),
                "2018-05-01",
                "consent_status",
                requestBodyStream,
                requestBodyBytes.length,
                new SignatureHasher().createSignature(did, config.getApiAppId(), config.getApiPackageName()),
                null,
                responseHandler);
    }

    /**
     * Check to see if the user has previously accepted the general terms and conditions.
     *
     * @param context The application context.
     * @return true if the terms were accepted.
     */
    private static boolean hasAcceptedTerms(Context context)
    {
        final String SETTING_FLASH_VALUE_TOS_ACCEPTED = "0";
        final String FIRSTSTART_TOS_ACCEPTED = "2";
        final String PREF_EULA_ACCEPTED = "eula.accepted";

        // Fetch the general terms accepted setting
        PersistentStoreManager persistentStoreManager = PersistentStoreManager.getInstance();
        String tosAcceptVal = persistentStoreManager.getSetting("terms_of_use_accepted", "");
        // A stored value of "0" does not count as accepted, and neither does an empty value.
        boolean successResult =
            StringUtils.isNotEmpty(tosAcceptVal) && !SETTING_FLASH_VALUE_TOS_ACCEPTED.equals(tosAcceptVal);

        // Otherwise check the "firststart" SharedPreferences file and persist the acceptance
        if (!successResult)
        {
            SharedPreferences firstStart =
                    context.getSharedPreferences("firststart", 0);
            int eulaAccepted = firstStart.getInt(PREF_EULA_ACCEPTED, -1);
            // Acceptance found in the preferences file is recorded through saveInstallTag.
            if (eulaAccepted == Integer.parseInt(FIRSTSTART_TOS_ACCEPTED))
            {
                persistentStoreManager.saveInstallTag(null, "TosAccepted");
                successResult = true;
            }
        }
        return successResult;
    }

    /**
     * Utility method for building the JSON body of the consent request.
     * @param did The DID associated with the user's set of data to be requested.
     * @param consentState The current consent state to be synced.
     * @param countryCode The country of the user.
     * @return Encoded consent request body JSON string, or an empty string on failure.
     */
    private static String buildConsentJson(String did, DataConsentState consentState, String countryCode)
    {
        String bodyJson = "";
        try
        {
            JSONObject consentJson = new JSONObject()
                    .put("app", isAppDataGranted(consentState))
                    .put("intelligence", isIntelligenceGranted(consentState));
            JSONObject consentRequestJson = new JSONObject()
                    .put("did", did)
                    .put("country", countryCode)
                    .put("consent", consentJson);
            bodyJson = consentRequestJson.toString();
        }
        catch (JSONException ex)
        {
            TbirdLogger.logError("DataConsentHelper", "There was an exception building the consent request: " + ex.getMessage());
        }
        return bodyJson;
    }
}
