/*
 * Declares the operations a client can request from the sync service. They cover store and
 * data-connection checks; plans, alert rules and triggered alerts; shared plans and their devices;
 * zero-rated app rules and time slots; preferences; usage totals and earliest dates; reporting;
 * listener registration; and check-ins. Every method declares RemoteException, so callers must
 * handle it whether they hold the local stub or a proxy. ISyncService$Stub.onTransact decodes each
 * incoming transaction and forwards it to one of these methods on the implementing subclass.
 */
package com.velnovel.android.mdm.common.sdk;

import android.os.IInterface;
import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.entities.AlertRule;
import com.velnovel.android.mdm.common.sdk.entities.AppVersion;
import com.velnovel.android.mdm.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.mdm.common.sdk.entities.CloudAccountInfo;
import com.velnovel.android.mdm.common.sdk.entities.MobileNetwork;
import com.velnovel.android.mdm.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.mdm.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.mdm.common.sdk.entities.PlanConfig;
import com.velnovel.android.mdm.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.mdm.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.mdm.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.mdm.common.sdk.entities.WidgetConfig;
import com.velnovel.android.mdm.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.mdm.common.sdk.entities.ZeroRatedTimeSlot;

import java.util.List;

/**
 * Extending IInterface adds asBinder, which the stub satisfies by returning itself.
 */
public interface ISyncService extends IInterface {

    boolean checkDatabaseConnection() throws RemoteException;

    boolean checkPersistentStoreAvailable() throws RemoteException;

    MobileSubscriber fetchActiveSubscriber() throws RemoteException;

    PlanConfig fetchActivePlan() throws RemoteException;

    List<PlanConfig> fetchAllPlans() throws RemoteException;

    /**
     * Every parcelable parameter in this interface can arrive as null, because the stub passes
     * null whenever the caller's presence flag is 0.
     */
    List<PlanConfig> fetchPlanByType(PlanModeTypeEnum planType) throws RemoteException;

    boolean updatePlan(PlanConfig planConfig) throws RemoteException;

    PlanConfig resetPlan(PlanConfig planConfig) throws RemoteException;

    void discardSharedPlan(SharedPlanPlanConfig sharedPlan) throws RemoteException;

    boolean addAlertRuleToPlan(AlertRule alertRule) throws RemoteException;

    boolean removeAlertRuleFromPlan(AlertRule alertRule) throws RemoteException;

    boolean updateAlertRuleForPlan(AlertRule alertRule) throws RemoteException;

    boolean enableOrDisableAlerts(boolean enabled) throws RemoteException;

    boolean enableOrDisableNotifications(boolean enabled) throws RemoteException;

    List<AlertRule> fetchAlertRulesForPlan(PlanConfig planConfig) throws RemoteException;

    /**
     * When the transaction is decoded, the plan, name and active flag are read in exactly this
     * parameter order.
     */
    AlertRule fetchAlertRuleForPlanByName(PlanConfig planConfig, String alertRuleName, boolean isActive) throws RemoteException;

    boolean updateTriggeredAlert(TriggeredAlert triggeredAlert) throws RemoteException;

    /**
     * A null return is carried back to the caller as a null string.
     */
    String fetchPreference(String name, String root) throws RemoteException;

    boolean updatePreference(String name, String value) throws RemoteException;

    boolean checkIfDataIsEnabled() throws RemoteException;

    boolean cancelRequest(String requestId) throws RemoteException;

    /**
     * The list may be null when decoded from a transaction whose caller wrote a null list.
     */
    boolean cancelRequests(List<String> requestIds) throws RemoteException;

    void acceptTermsOfService(boolean enabled) throws RemoteException;

    boolean getReportingEnabled() throws RemoteException;

    void setReportingEnabled(boolean enabled) throws RemoteException;

    int getReportingBucketNumber() throws RemoteException;

    void setLocationMonitoringEnabled(boolean enabled) throws RemoteException;

    void setPersistentNotificationState(PersistentNotificationComponentEnum notificationComponent, boolean enabled) throws RemoteException;

    void registerEventListener(IEngineEventListener listener) throws RemoteException;

    void unregisterEventListener(IEngineEventListener listener) throws RemoteException;

    SharedPlanPlanConfig fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum type) throws RemoteException;

    boolean updateSharedPlanConfig(SharedPlanPlanConfig config) throws RemoteException;

    SharedPlanDevice fetchSharedPlanDevice() throws RemoteException;

    boolean updateSharedPlanDeviceAndUserDisplayName(String difName) throws RemoteException;

    List<SharedPlanDevice> fetchAllSharedPlanDevices() throws RemoteException;

    boolean updateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule alertRule) throws RemoteException;

    List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForSharedPlan(SharedPlanPlanConfig plan) throws RemoteException;

    SharedPlanAlertRule fetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig plan, String alertRuleName, boolean isActive) throws RemoteException;

    boolean updateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert) throws RemoteException;

    boolean getIsSharedPlanActive() throws RemoteException;

    void forceUpdateWidgets() throws RemoteException;

    /**
     * The stub fills these parameters from three consecutive longs in the order appUid, startTime,
     * stopTime.
     */
    int fetchAppOpenCountsForUid(long appUid, long startTime, long stopTime) throws RemoteException;

    void sendCheckInWithReason(CheckInReasonEnum checkInReason, boolean shouldWait) throws RemoteException;

    /**
     * Both the list and the category may be null when decoded from a transaction.
     */
    long fetchEarliestUsageDate(List<PlanConfig> planConfigs, UsageCategoryEnum usageCategory) throws RemoteException;

    long fetchEarliestLocationUsageDate(List<PlanConfig> planConfigs) throws RemoteException;

    /**
     * usageFilter is optional on the wire and is null when the caller sent none.
     */
    long fetchTotalUsage(long startTime, long endTime, List<PlanConfig> planConfigs, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter) throws RemoteException;

    List<AppVersion> fetchAllAppVersions() throws RemoteException;

    List<ZeroRatedAppRule> fetchZeroRatedAppRulesForPlanConfig(PlanConfig planConfig) throws RemoteException;

    boolean createOrUpdateZeroRatedAppRule(ZeroRatedAppRule zeroRatedAppRule, boolean override) throws RemoteException;

    List<ZeroRatedTimeSlot> fetchZeroRatedTimeSlotsForPlanConfig(PlanConfig planConfig) throws RemoteException;

    /**
     * Unlike the boolean create-or-update methods, this returns an int that the stub forwards
     * unchanged.
     */
    int createZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot) throws RemoteException;

    boolean createOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot, boolean override) throws RemoteException;

    boolean isPhoneInRoamingOnly() throws RemoteException;

    MobileSubscriber getMobileSubscriber() throws RemoteException;

    MobileNetwork getServingMobileNetwork() throws RemoteException;

    /**
     * Both values pass through the stub as longs with no conversion or range check.
     */
    boolean updateSharedPlanAllocations(long primaryAllocLimitInMiB, long eachSecondaryAcctAllocLimitInMiB) throws RemoteException;

    boolean addWidgetConfig(WidgetConfig config) throws RemoteException;

    void acknowledgeDeviceRemoved() throws RemoteException;

    void cancelAcceptTosNotification() throws RemoteException;

    boolean resetSharedPlanConfig() throws RemoteException;

    SharedPlanPlanConfig clearSharedPlanConfig() throws RemoteException;

    boolean getRemoteRequestComplete() throws RemoteException;

    void setIgnoreCurrentVersionUpdate() throws RemoteException;

    /**
     * The list may be null when the caller wrote a null list.
     */
    void storeCloudAccountInfo(List<CloudAccountInfo> cloudAccountInfo)  throws RemoteException;
}
