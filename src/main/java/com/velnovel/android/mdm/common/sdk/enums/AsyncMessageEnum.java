/*
 * Lists the message types sent as Message.what codes through AsyncHandler. Each code is the
 * constant's ordinal plus one, so 0 never names a message. Inserting or reordering constants
 * shifts every later code, so sender and receiver must be built from the same enum.
 */
package com.velnovel.android.mdm.common.sdk.enums;

public enum AsyncMessageEnum {
    // Data Manager
    FetchedAllTriggeredAlerts,
    FetchedAllTriggeredAlertsForPlan,
    FetchedRawUsage,
    FetchedUsage,
    FetchedUsageInRegion,
    FetchedTotalUsage,
    FetchedEarliestUsageDate,
    FetchedActiveSubscriber,
    CheckedDatabaseConnection,
    ExportedDatabase,
    ImportedDatabase,

    // MdmService
    EngineStateChanged,
    DatabaseAvailable,
    DatabaseMigrationProgress,
    AlertsTriggered,
    UsageUpdated,
    ConfigurationChanged,
    SharedPlanResponse,
    SharedPlanGroupDetailsUpdated,
    SharedPlanUsageUpdated,
    FetchedDatabaseExtract,
    FetchedDebugPackage,

    // LocationManager
    LocationSettingsChanged,

    // LeanplumManager
    FetchedLeanplumRetentionCheckIns,

    // AppOps
    AppOpsModeChanged,

    // Automated testing
    AutomationHelper,

    // Data generation for debugging only
    DataGenerationComplete,

    PersistentStoreReady,

    // Version update notification
    CheckVersionUpdateNotification,

    UsageAccessPermissionGranted;

    public int toMessageCode() {
        return ordinal() + 1;
    }

    /**
     * The values are cached once because values() returns a fresh array on every call.
     */
    private static final AsyncMessageEnum[] _values = AsyncMessageEnum.values();

    /**
     * Any code outside 1 to the number of constants, including 0 and negative codes, yields null.
     */
    public static AsyncMessageEnum fromMessageCode(int messageCode) {
        return messageCode > 0 && messageCode <= _values.length
                ? _values[messageCode - 1]
                : null;
    }
}
