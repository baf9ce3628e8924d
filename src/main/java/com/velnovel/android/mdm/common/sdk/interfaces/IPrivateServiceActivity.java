package com.velnovel.android.mdm.common.sdk.interfaces;

import com.velnovel.android.mdm.common.sdk.ICallback;
import com.velnovel.android.mdm.common.sdk.entities.AppVersion;
import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.mdm.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.mdm.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.mdm.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.mdm.common.sdk.entities.PlanConfig;
import com.velnovel.android.mdm.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.mdm.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.mdm.common.sdk.entities.ZeroRatedTimeSlot;

import java.util.List;

/**
 * Declares the calls an activity can make on the service and the callbacks it receives. These
 * cover database import, export and connection checks; debug packages, extracts and data
 * generation; shared-plan group, device, stats and usage requests with their stored models; and
 * zero-rating rules, preferences and check-ins. Methods prefixed sync return their result to the
 * caller. Every async method returns void except the three shared-plan usage fetches, and the on*
 * methods take a response, a file path or a task value and return nothing.
 */
public interface IPrivateServiceActivity
{
    /**
     * These two callbacks have no public modifier but are still public and abstract, like every
     * interface method, and both take an ImportExportResponse.
     */
    void onImportedDatabase(ImportExportResponse response);
    void onExportedDatabase(ImportExportResponse response);
    
    public boolean syncCheckDatabaseConnection();
    
    public void asyncImportDatabase(String importPath, long importStartTime);
    public void asyncExportDatabase(String exportPath);
    
    /**
     * onFetchedDebugPackage matches the call AstroAsyncHandler makes on the FeedbackController
     * entry, which passes the message's obj cast to String. onDebugGenerateDataComplete below
     * matches the handler's DebugController call.
     */
    public void onFetchedDebugPackage(String filePath);
    public void onFetchedDatabaseExtract(String responseFilePath);
    public void onDebugGenerateDataComplete(AutomationTaskEnum automationTaskEnum);
    
    public void asyncFetchDebugPackage(long startTime, long endTime);
    public void asyncFetchDatabaseExtract(long startTime, long endTime);
    /**
     * Takes the PDN and service types as raw int values rather than enums, the app names as an
     * array, and an ICallback supplied by the caller.
     */
    public void asyncStartDebugDataGeneration(long startTime, long endTime,
            int pdnTypeIntegerValue, int serviceTypeIntegerValue, String[] appNameStringArray, int speedBytes,
            boolean cleanDebugDatabase, ICallback callback);


    // Shared Plan Request Methods
    public void asyncSendGroupPinUpdateRequest(String groupId, SharedPlanPinRequestTypeEnum type);
    public void asyncSendGroupCreateRequest(String name);
    public void asyncSendGroupFetchServerIdOnlyRequestWithPin(String pinToJoinGroup);
    public void asyncSendGroupFetchRequestWithPin(String pinToJoinGroup);
    public void asyncSendCombinedJoinAndRegisterRequest();
    public void asyncSendGroupJoinRequest();
    /**
     * Three overloads: the five-argument one omits forceSync, the six-argument one adds it, and
     * the last one drops the device list. The values the shorter forms use in place of the missing
     * arguments are set by the implementation.
     */
    public void asyncSendGroupUpdateRequest(String groupId, String groupName, SharedPlanPlanConfig planConfig, boolean isSharedPlanAlertingEnabled, List<SharedPlanDevice> devices);
    public void asyncSendGroupUpdateRequest(String groupId, String groupName, SharedPlanPlanConfig planConfig, boolean isSharedPlanAlertingEnabled, List<SharedPlanDevice> devices, boolean forceSync);
    public void asyncSendGroupUpdateRequest(String groupId, String groupName, SharedPlanPlanConfig planConfig, boolean isSharedPlanAlertingEnabled, boolean forceSync);
    public void asyncSendGenericSyncRequest();
    public void asyncSendGenericSyncRequest(boolean shouldOverrideDisabledState);
    public void asyncSendGroupSyncRequest();
    public void asyncSendDeviceRegisterRequest();
    public void asyncSendGroupLeaveRequest(String groupId);
    public void asyncSendGroupDeleteRequest(String groupId);
    public void asyncSendDeviceDeletionRequest(String groupId, SharedPlanDevice device);
    public void asyncSendStatsReportRequest();
    public void asyncSendStatsFetchRequest(long startTimestamp, long groupStartTimestamp);
    public void asyncSendStatsDetailFetchRequest(SharedPlanDevice device, long fetchStartTimestamp, long startTimestamp);
    /**
     * Despite the async prefix, these three return a String, unlike every other async method here;
     * each takes its time range as two longs.
     */
    public String asyncFetchUsageForSharedPlanDevice(SharedPlanDevice device, long startTime, long endTime);
    public String asyncFetchUsageForSharedPlanGroup(SharedPlanGroup group, long startTime, long endTime);
    public String asyncFetchUsageForSharedPlanUser(SharedPlanUser user, long startTime, long endTime);
    
    /**
     * The only on* method here that takes a SharedPlanResponse; no other member returns or accepts
     * that type.
     */
    public void onSharedPlanResponse(SharedPlanResponse response); 
    
    /** Models */
    public SharedPlanDevice syncFetchSharedPlanDevice();
    public List<SharedPlanDevice> syncFetchAllSharedPlanDevices();
    public boolean syncUpdateSharedPlanConfig(SharedPlanPlanConfig sharedPlanPlanConfig);
    public boolean syncUpdateSharedPlanDeviceAndUserDisplayName(String displayName);
    /**
     * Lacks the sync prefix of its neighbours yet returns a boolean directly, and takes the root
     * allocation and this device's own allocation as two longs.
     */
    public boolean updateSharedPlanAllocations(long rootAllocationValue, long myAllocationValue);
    public boolean syncGetIsSharedPlanActive();
    public boolean syncGetRemoteRequestComplete();
    public SharedPlanPlanConfig syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum planModeTypeEnum);
    /**
     * syncClearSharedPlanConfig returns a SharedPlanPlanConfig, whereas syncResetSharedPlanConfig
     * returns only a boolean.
     */
    public SharedPlanPlanConfig syncClearSharedPlanConfig();
    public boolean syncResetSharedPlanConfig();    
    public SharedPlanAlertRule syncFetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig planConfig, String ruleKey, boolean includeDisabled);
    public List<SharedPlanAlertRule> syncFetchSharedPlanAlertRulesForSharedPlan(SharedPlanPlanConfig planConfig);
    public boolean syncUpdateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule rule);
    public boolean syncUpdateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert);
    public void asyncFetchAllSharedPlanTriggeredAlerts();
    
    /** Other **/
    public void syncSendCheckInWithReason(CheckInReasonEnum reason, boolean shouldShowDialogOnFail);
    /**
     * In the two-argument overload the boolean is named shouldShowDialogOnFail, while
     * IBasePhoenixServiceController names it forceUpdate. Because the signatures are identical, a
     * class implementing both interfaces has one method for both meanings.
     */
    public void syncSendCheckInWithReason(CheckInReasonEnum reason);
    /**
     * Takes the concrete PlanConfig entity rather than IPlanConfig, so a caller holding only an
     * IPlanConfig must cast or convert it; the zero-rating fetches below do the same.
     */
    public long syncFetchMonthlyAverageUsage(PlanConfig planConfig, UsageCategoryEnum usageCategoryEnum);
    /**
     * The preference and reporting members have the same signatures as those in
     * IBasePhoenixServiceController.
     */
    public String syncFetchPreference(String key, String defaultValue);
    public boolean syncUpdatePreference(String key, String value);
    public boolean syncGetReportingEnabled();
    public boolean syncCreateOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot, boolean attemptSyncWithExistingOverlap);
    public boolean syncCreateOrUpdateZeroRatedAppRule(ZeroRatedAppRule zeroRatedAppRule, boolean sendToServer);
    public int syncCreateZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot);
    public List<ZeroRatedAppRule> syncFetchZeroRatedAppRulesForPlanConfig(PlanConfig planConfig);
    public List<ZeroRatedTimeSlot> syncFetchZeroRatedTimeSlotsForPlanConfig(PlanConfig planConfig);
    public void syncSetLocationMonitoringEnabled(boolean isLocationBasedZeroRatingEnabled);
    public void syncAcceptTermsOfService(boolean acceptTermsOfService);
    public boolean syncCheckIfDataIsEnabled();
    public void syncForceUpdateWidgets();
    public void syncSetReportingEnabled(boolean state);
    public boolean syncIsPhoneInRoamingOnly();
    public void syncSetPersistentNotificationState(PersistentNotificationComponentEnum component, boolean isDisplayed);
    public List<AppVersion> syncFetchAllAppVersions();
    public int syncFetchAppOpenCountsForUid(long uid, long startDateTime, long endDateTime);
    
    /** Permission Stuff */
    void asyncHandlePermissionsChange(String[] permissions, int[] grantResults);
}
