/*
 * Implements the ISyncService stub by forwarding each call to the engine reached through the
 * ServiceHost, the PreferenceStore singleton, the static AlertRuleManager, or the plan-query
 * helper built in the constructor. Most methods are one-line delegations. The logic it adds is
 * mainly in the terms-of-service and reporting flow, where preference writes, notification
 * refreshes and check-in requests happen in a fixed order. It also chooses between insert, update
 * and delete for zero-rated rules and time slots, and turns the typed alert-rule lists it gets
 * back into concrete entity lists.
 */
package com.velnovel.android.mdm.service;

import com.velnovel.android.mdm.common.sdk.IEngineEventListener;
import com.velnovel.android.mdm.common.sdk.ISyncService;
import com.velnovel.android.mdm.common.sdk.entities.AlertRule;
import com.velnovel.android.mdm.common.sdk.entities.AppVersion;
import com.velnovel.android.mdm.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.mdm.common.sdk.entities.CloudAccountInfo;
import com.velnovel.android.mdm.common.sdk.entities.MobileNetwork;
import com.velnovel.android.mdm.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.mdm.common.sdk.entities.PersistentContext;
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
import com.velnovel.android.mdm.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.mdm.service.engine.persistentStore.entities.ReportStatusEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.Logger;
import unnamed.IntervalDateCalculator;
import unnamed.ContextTypeEnum;
import unnamed.EngineActionEnum;
import unnamed.EngineInterface;
import unnamed.SharedPlanManager;
import unnamed.UsageStore;
import unnamed.ServiceManager;
import unnamed.InstalledPackageMonitor;
import unnamed.LocationMonitor;
import unnamed.NetworkContextMonitor;
import unnamed.PreferenceStore;
import unnamed.AlertRuleManager;
import unnamed.PlanResetter;

/**
 * Holds no usage data of its own, and every engine lookup goes through serviceHost on each call.
 * The exception is the installed-package monitor, which is cached after its first successful
 * lookup.
 */
public class SyncService extends ISyncService.Stub {
   /**
    * Source of the engine, database status, reporting state and request cancellation for every
    * method here.
    */
   private ServiceHost serviceHost;
   /**
    * Filled lazily by getInstalledPackageMonitor; stays null until a lookup returns a component.
    */
   private InstalledPackageMonitor installedPackageMonitor;
   private PlanQuery planQuery;
   private PlanLookup planLookup;

   /**
    * Both plan helpers are built from the same host, so plan queries see the same engine and store
    * as the rest of this service.
    */
   public SyncService(ServiceHost host) {
      serviceHost = host;
      planLookup = new DefaultPlanLookup(serviceHost);
      planQuery = new DefaultPlanQuery(serviceHost);
   }

   @Override
   public boolean checkDatabaseConnection() {
      return serviceHost.isDatabaseConnected(0);
   }

   @Override
   public boolean checkPersistentStoreAvailable() {
      return serviceHost.isPersistentStoreAvailable(0);
   }

   @Override
   public MobileSubscriber fetchActiveSubscriber() {
      PreferenceStore preferenceStore = PreferenceStore.getInstance();
      long activeSubscriberId = serviceHost.getActiveSubscriberId();
      MobileSubscriber mobileSubscriber = preferenceStore.getSubscriber(activeSubscriberId);
      return mobileSubscriber;
   }

   @Override
   public PlanConfig fetchActivePlan() {
      return planQuery.fetchActivePlan();
   }

   @Override
   public List<PlanConfig> fetchAllPlans() {
      return planQuery.fetchAllPlans();
   }

   @Override
   public List<PlanConfig> fetchPlanByType(PlanModeTypeEnum planModeType) {
      return planQuery.fetchPlanByType(planModeType);
   }

   @Override
   public boolean updatePlan(PlanConfig plan) {
      boolean isSuccessful = PreferenceStore.getInstance().updatePlan(plan);
      return isSuccessful;
   }

   /**
    * Returns the same instance it was given, so any change the reset makes has to be made to that
    * object to reach the caller.
    */
   @Override
   public PlanConfig resetPlan(PlanConfig plan) {
      PlanResetter.reset(plan);
      return plan;
   }

   @Override
   public void discardSharedPlan(SharedPlanPlanConfig sharedPlanPlan) {
      getSharedPlanManager().discardSharedPlan(sharedPlanPlan);
   }

   @Override
   public boolean addAlertRuleToPlan(AlertRule alertRule) {
      return AlertRuleManager.addAlertRule(alertRule);
   }

   @Override
   public boolean removeAlertRuleFromPlan(AlertRule alertRule) {
      return AlertRuleManager.removeAlertRule(alertRule);
   }

   @Override
   public boolean updateAlertRuleForPlan(AlertRule alertRule) {
      return AlertRuleManager.updateAlertRule(alertRule);
   }

   /**
    * Returns the flag as it was before the write, not the new value. For example, disabling while
    * alerts are on returns true.
    */
   @Override
   public boolean enableOrDisableAlerts(boolean isAlertsEnabled) {
      boolean previousState = getUsageStore().isAlertsEnabled();
      getUsageStore().setAlertsEnabled(isAlertsEnabled);
      return previousState;
   }

   /**
    * Like enableOrDisableAlerts, returns the previous notifications flag so callers can tell
    * whether the call changed anything.
    */
   @Override
   public boolean enableOrDisableNotifications(boolean isNotificationsEnabled) {
      boolean previousState = getUsageStore().isNotificationsEnabled();
      getUsageStore().setNotificationsEnabled(isNotificationsEnabled);
      return previousState;
   }

   /**
    * Each rule the manager returns for a regular plan must be an AlertRule, because every element
    * is cast. The result is a new list, so callers can change it without touching the manager's
    * list.
    */
   @Override
   public List<AlertRule> fetchAlertRulesForPlan(PlanConfig plan) {
      List<AlertRule> alertRules = new ArrayList<AlertRule>();
      List<IAlertRule> iAlertRules = AlertRuleManager.getAlertRules(plan);
      for (IAlertRule iAlertRule : iAlertRules) {
         alertRules.add((AlertRule) iAlertRule);
      }
      return alertRules;
   }

   @Override
   public AlertRule fetchAlertRuleForPlanByName(PlanConfig plan, String alertRuleName, boolean isOneTime) {
      return (AlertRule) AlertRuleManager.getAlertRuleByName(plan, alertRuleName, isOneTime);
   }

   @Override
   public boolean updateTriggeredAlert(TriggeredAlert triggeredAlert) {
      return AlertRuleManager.updateTriggeredAlert(serviceHost.getEngine().getUsageStore(), triggeredAlert);
   }

   @Override
   public void acknowledgeDeviceRemoved() {
      serviceHost.getEngine().getNotificationManager().cancelNotification(EngineActionEnum.DeviceRemoved);
   }

   @Override
   public void cancelAcceptTosNotification() {
      serviceHost.getEngine().getNotificationManager().cancelNotification(EngineActionEnum.AcceptTos);
   }

   @Override
   public String fetchPreference(String name, String defaultValue) {
      return PreferenceStore.getInstance().getPreference(name, defaultValue);
   }

   /**
    * The name must be non-null because equals is called on it. Success means the store returned a
    * context whose id is not 0. A null result, or an id of 0, gives false.
    */
   @Override
   public boolean updatePreference(String name, String value) {
      //check to see if this updates wifi alignment, if so notify
      PersistentContext result = PreferenceStore.getInstance().setPreference(name, value);
      // The preference is written first, so the host reads the new value when it refreshes wifi
      // alignment.
      if (name.equals("wifi_alignment")) {
         serviceHost.refreshWifiAlignment();
      }
      return result != null && result.getId() != 0;
   }

   @Override
   public boolean checkIfDataIsEnabled() {
      return serviceHost.checkIfDataIsEnabled();
   }

   @Override
   public boolean cancelRequest(String identifiedTag) {
      return serviceHost.cancelRequestByTag(identifiedTag);
   }

   /**
    * An empty list returns false. The cancel call comes before the OR, so every tag is still tried
    * after an earlier one succeeds. For example, tags [a, b] where only a cancels: a gives true, b
    * is still tried and gives false, and the result stays true.
    */
   @Override
   public boolean cancelRequests(List<String> identifiedTags) {

      boolean returnValue = false;

      for (String string : identifiedTags) {
         boolean cancelled = serviceHost.cancelRequestByTag(string);
         returnValue = (returnValue || cancelled);
      }

      Logger.debug("SyncService", Logger.format("Thread %s cancelled (%s), and returned %s", Thread.currentThread().getName(), identifiedTags.toString(), String.valueOf(returnValue)));

      return returnValue;
   }

   /**
    * Acceptance stores a fixed version tag, while refusal stores the "0" flag. The notifications
    * are refreshed after that write so they reflect the new state. A check-in and a manager notice
    * are only sent on acceptance. Reporting is then switched to match, and the terms flag is
    * written last.
    */
   @Override
   public void acceptTermsOfService(boolean isAccepted) {
      String flag = toFlag(isAccepted);
      String tosAcceptedTagWithVersion = "8.0.0-PHXQA-1803281502";

      PreferenceStore.getInstance().setPreference("terms_of_use_accepted", isAccepted ? tosAcceptedTagWithVersion : flag);

      serviceHost.getEngine().getNotificationManager().refreshPersistentNotifications();

      if (isAccepted) {
         serviceHost.getEngine().getCheckInManager().requestCheckIn(CheckInReasonEnum.TosAccepted);
         ServiceManager.getInstance().notifyTosAccepted();
      }

      // setReportingEnabled does nothing if reporting already has this value, so accepting twice
      // only requests one reporting check-in.
      setReportingEnabled(isAccepted);
      PreferenceStore.getInstance().setTermsAccepted(isAccepted);
   }

   @Override
   public boolean getReportingEnabled() {
      return serviceHost.getReportingEnabled();
   }

   /**
    * Acts only on a change of state. It writes the "1"/"0" flag, requests an EnableReporting or
    * DisableReporting check-in, and then records the opt-in time: the formatted current date when
    * enabling, or "-1" when disabling.
    */
   @Override
   public void setReportingEnabled(boolean isReporterEnabled) {
      if (isReporterEnabled != getReportingEnabled()) {
         PreferenceStore preferenceStore = PreferenceStore.getInstance();
         preferenceStore.setPreference("reporter_enabled", toFlag(isReporterEnabled));
         serviceHost.getEngine().getCheckInManager().requestCheckIn(isReporterEnabled ? CheckInReasonEnum.EnableReporting : CheckInReasonEnum.DisableReporting);
         if (isReporterEnabled) {
            preferenceStore.setPreference("last_opt_in_time", IntervalDateCalculator.format(new Date()));
         } else {
            preferenceStore.setPreference("last_opt_in_time", "-1");
         }
      }
   }

   /**
    * Falls back to bucket 1 when the settings store has no reporting_bucket value.
    */
   @Override
   public int getReportingBucketNumber() {
      return serviceHost.getEngine().getSettingsStore().getInt("reporting_bucket", 1);
   }

   /**
    * Casts the engine's LocationMonitor component, so that component must be a LocationMonitor.
    */
   @Override
   public void setLocationMonitoringEnabled(boolean isEnabled) {
      ((LocationMonitor) serviceHost.getEngine().getComponent(ContextTypeEnum.LocationMonitor)).setLocationMonitoringEnabled(isEnabled);
   }

   @Override
   public void setPersistentNotificationState(PersistentNotificationComponentEnum component, boolean isFeatureEnabled) {
      serviceHost.getEngine().getNotificationManager().setPersistentNotificationState(component, isFeatureEnabled);
   }

   /**
    * Encodes booleans as "1" or "0" for preference storage, which is the form reporter_enabled and
    * the refused terms flag take.
    */
   private String toFlag(boolean value) {
      return value ? "1" : "0";
   }

   /**
    * If the host has no engine yet, the listener is silently not registered, and a later call is
    * needed once the engine exists.
    */
   @Override
   public void registerEventListener(IEngineEventListener listener) {
      EngineInterface engine = serviceHost.getEngine();

      if (engine != null) {
         engine.addEventListener(listener);
      }
   }

   /**
    * Mirrors registerEventListener; with no engine there is nothing to remove and the call returns
    * quietly.
    */
   @Override
   public void unregisterEventListener(IEngineEventListener listener) {
      EngineInterface engine = serviceHost.getEngine();

      if (engine != null) {
         engine.removeEventListener(listener);
      }
   }

   @Override
   public SharedPlanPlanConfig fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum modeType) {
      return getSharedPlanManager().fetchSharedPlanConfigForPlanModeType(modeType);
   }

   @Override
   public boolean updateSharedPlanConfig(SharedPlanPlanConfig config) {
      return getSharedPlanManager().updateSharedPlanConfig(config);
   }

   @Override
   public SharedPlanDevice fetchSharedPlanDevice() {
      return getSharedPlanManager().fetchSharedPlanDevice();
   }

   @Override
   public boolean updateSharedPlanDeviceAndUserDisplayName(String displayName) {
      return getSharedPlanManager().updateSharedPlanDeviceAndUserDisplayName(displayName);
   }

   @Override
   public List<SharedPlanDevice> fetchAllSharedPlanDevices() {
      return getSharedPlanManager().fetchAllSharedPlanDevices();
   }

   @Override
   public boolean updateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule sharedPlanAlertRule) {
      return AlertRuleManager.updateAlertRule((sharedPlanAlertRule));
   }

   /**
    * Same conversion as fetchAlertRulesForPlan, but every rule for a shared plan must be a
    * SharedPlanAlertRule.
    */
   @Override
   public List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForSharedPlan(SharedPlanPlanConfig sharedPlanPlan) {
      List<SharedPlanAlertRule> alertRules = new ArrayList<SharedPlanAlertRule>();
      List<IAlertRule> iAlertRules = AlertRuleManager.getAlertRules(sharedPlanPlan);
      for (IAlertRule iAlertRule : iAlertRules) {
         alertRules.add((SharedPlanAlertRule) iAlertRule);
      }
      return alertRules;
   }

   @Override
   public SharedPlanAlertRule fetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig sharedPlanPlan, String alertRuleName, boolean isOneTime) {
      return (SharedPlanAlertRule) AlertRuleManager.getAlertRuleByName(sharedPlanPlan, alertRuleName, isOneTime);
   }

   @Override
   public boolean updateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert) {
      return AlertRuleManager.updateTriggeredAlert(serviceHost.getEngine().getUsageStore(), triggeredAlert);
   }

   @Override
   public boolean getIsSharedPlanActive() {
      return getSharedPlanManager().getIsSharedPlanActive();

   }

   @Override
   public boolean updateSharedPlanAllocations(long allocationAmount, long totalAllocationAmount) {
      return getSharedPlanManager().updateAllocations(allocationAmount, totalAllocationAmount);
   }

   @Override
   public void forceUpdateWidgets() {
      serviceHost.getEngine().forceUpdateWidgets();
   }

   /**
    * Looked up through the engine on each call rather than cached, so it follows whatever engine
    * the host currently holds.
    */
   private SharedPlanManager getSharedPlanManager() {
      return serviceHost.getEngine().getSharedPlanManager();
   }

   @Override
   public boolean resetSharedPlanConfig() {
      return getSharedPlanManager().resetSharedPlanConfig();
   }

   @Override
   public SharedPlanPlanConfig clearSharedPlanConfig() {
      return getSharedPlanManager().clearSharedPlanConfig();
   }

   @Override
   public boolean getRemoteRequestComplete() {
      return getSharedPlanManager().isRemoteRequestComplete();
   }

   @Override
   public int fetchAppOpenCountsForUid(long uid, long startTime, long endTime) {
      return PreferenceStore.getInstance().fetchAppOpenCountsForUid(uid, startTime, endTime);
   }

   @Override
   public void sendCheckInWithReason(CheckInReasonEnum reason, boolean isFeatureEnabled) {
      serviceHost.getEngine().getCheckInManager().sendCheckIn(reason, isFeatureEnabled);
   }

   /**
    * A null list means all plans from planQuery. The location flag is false here, in contrast to
    * fetchEarliestLocationUsageDate. The returned Date is converted to epoch milliseconds.
    */
   @Override
   public long fetchEarliestUsageDate(List<PlanConfig> planConfigs, UsageCategoryEnum usageCategory) {
      List<PlanConfig> myPlanConfigs = planConfigs;
      if (planConfigs == null) {
         myPlanConfigs = planQuery.fetchAllPlans();
      }
      return PreferenceStore.getInstance().getEarliestUsageDate(myPlanConfigs, usageCategory, false).getTime();
   }

   /**
    * Always queries the Data category with the location flag set, and, as with
    * fetchEarliestUsageDate, uses every plan when the list is null.
    */
   @Override
   public long fetchEarliestLocationUsageDate(List<PlanConfig> locationPlanConfigs) {
      List<PlanConfig> myPlanConfigs = locationPlanConfigs;
      if (locationPlanConfigs == null) {
         myPlanConfigs = planQuery.fetchAllPlans();
      }
      return PreferenceStore.getInstance().getEarliestUsageDate(myPlanConfigs, UsageCategoryEnum.Data, true).getTime();
   }

   /**
    * Voice, Message and Data share one store query that receives the category. Any other category
    * logs a warning and returns 0. A null category throws, because Java cannot switch on a null
    * enum.
    */
   @Override
   public long fetchTotalUsage(long startTime, long endTime, List<PlanConfig> planConfigs, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter) {
      long totalUsage = 0;

      switch (usageCategory) {
         case Voice:
         case Message:
         case Data:
            totalUsage = PreferenceStore.getInstance().getTotalUsage(startTime, endTime, planConfigs, usageFilter, usageCategory);
            break;
         default:
            Logger.warn("SyncService", "SDK currently only supports Data");
            break;
      }

      return totalUsage;
   }

   @Override
   public List<AppVersion> fetchAllAppVersions() {
      return getInstalledPackageMonitor().getAllAppVersions();
   }

   @Override
   public List<ZeroRatedAppRule> fetchZeroRatedAppRulesForPlanConfig(PlanConfig planConfig) {
      return PreferenceStore.getInstance().getZeroRatedAppRules(planConfig);
   }

   /**
    * With isEnabled, an id of 0 marks a rule not yet stored, so it is inserted; any other id is
    * updated. Without isEnabled the rule is deleted. A check-in is requested only for Mobile-mode
    * plans, and the result of the store call does not affect it.
    */
   @Override
   public boolean createOrUpdateZeroRatedAppRule(ZeroRatedAppRule rule, boolean isEnabled) {

      boolean result;
      if (isEnabled) {
         if (rule.getId() == 0) {
            result = PreferenceStore.getInstance().insertZeroRatedAppRule(rule);
         } else {
            result = PreferenceStore.getInstance().updateZeroRatedAppRule(rule);
         }
         if (rule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile)
            serviceHost.getEngine().getCheckInManager().requestCheckIn(CheckInReasonEnum.MobileZeroRateAppOn);
      } else {
         result = PreferenceStore.getInstance().deleteZeroRatedAppRule(rule);
         if (rule.getPlanConfig().getPlanModeType() == PlanModeTypeEnum.Mobile)
            serviceHost.getEngine().getCheckInManager().requestCheckIn(CheckInReasonEnum.MobileZeroRateAppOff);
      }

      return result;
   }

   @Override
   public List<ZeroRatedTimeSlot> fetchZeroRatedTimeSlotsForPlanConfig(PlanConfig planConfig) {
      return PreferenceStore.getInstance().getZeroRatedTimeSlots(planConfig);
   }

   /**
    * Same id-0 insert-or-update choice as createOrUpdateZeroRatedAppRule, and delete when
    * disabled, but no check-in is requested for time slots.
    */
   @Override
   public boolean createOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot, boolean isEnabled) {
      boolean result;

      if (isEnabled) {
         if (zeroRatedTimeSlot.getId() == 0) {
            result = PreferenceStore.getInstance().insertZeroRatedTimeSlot(zeroRatedTimeSlot);
         } else {
            result = PreferenceStore.getInstance().updateZeroRatedTimeSlot(zeroRatedTimeSlot);
         }
      } else {
         result = PreferenceStore.getInstance().deleteZeroRatedTimeSlot(zeroRatedTimeSlot);
      }
      return result;
   }

   /**
    * Only inserts a slot whose id is still 0, and then returns whatever id the slot holds after
    * the insert. A slot that already has a nonzero id, or a failed insert, gives -1.
    */
   @Override
   public int createZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot) {
      boolean result = false;
      if (zeroRatedTimeSlot.getId() == 0) {
         result = PreferenceStore.getInstance().insertZeroRatedTimeSlot(zeroRatedTimeSlot);
      }
      return result ? zeroRatedTimeSlot.getId() : -1;
   }

   /**
    * Unlike the two getters below, this method has no null check on the NetworkContextMonitor
    * component.
    */
   @Override
   public boolean isPhoneInRoamingOnly() {
      return ((NetworkContextMonitor) serviceHost.getEngine().getComponent(ContextTypeEnum.NetworkContextMonitor)).isRoamingOnly();
   }

   /**
    * Reads the subscriber from the network monitor. This can differ from fetchActiveSubscriber,
    * which reads from PreferenceStore by the host's active subscriber id. Returns null if the
    * monitor component is missing.
    */
   @Override
   public MobileSubscriber getMobileSubscriber() {
      NetworkContextMonitor monitor = (NetworkContextMonitor) serviceHost.getEngine().getComponent(ContextTypeEnum.NetworkContextMonitor);
      return monitor != null ? monitor.getMobileSubscriber() : null;
   }

   @Override
   public MobileNetwork getServingMobileNetwork() {
      NetworkContextMonitor monitor = (NetworkContextMonitor) serviceHost.getEngine().getComponent(ContextTypeEnum.NetworkContextMonitor);
      return monitor != null ? monitor.getServingMobileNetwork() : null;
   }

   /**
    * The widget-added check-in is requested before the store write, so it is sent even if the add
    * fails. The notification manager only hears about the widget once it has been stored, and it
    * gets the id read from the config after the add.
    */
   @Override
   public boolean addWidgetConfig(WidgetConfig widgetConfig) {
      serviceHost.getEngine().getCheckInManager().requestCheckIn(CheckInReasonEnum.HomeScreenWidgetAdded);
      boolean result = PreferenceStore.getInstance().addWidgetConfig(widgetConfig);
      if (result) {
         serviceHost.getEngine().getNotificationManager().onWidgetConfigAdded(widgetConfig.getId());
      }
      return result;
   }

   /**
    * Stores the string "true" in the settings store, not the "1" flag that toFlag produces.
    */
   @Override
   public void setIgnoreCurrentVersionUpdate() {
      serviceHost.getEngine().getSettingsStore().setPreference("ignore_version_update", "true");
   }

   /**
    * Each info object is marked Pending before it is saved, which changes the caller's objects as
    * well. Items are saved one by one, so a failure partway leaves the earlier items saved.
    */
   @Override
   public void storeCloudAccountInfo(List<CloudAccountInfo> cloudAccountInfos) {
      Logger.debug("SyncService", "--> storeCloudAccountInfo()");
      for (CloudAccountInfo cloudAccountInfo : cloudAccountInfos) {
         Logger.debug("SyncService", String.format("--- Storing %s in DB", cloudAccountInfo.toString()));
         cloudAccountInfo.setStatus(ReportStatusEnum.Pending.name());
         serviceHost.getEngine().getSettingsStore().saveCloudAccountInfo(cloudAccountInfo);
      }
      Logger.debug("SyncService", "<-- storeCloudAccountInfo()");
   }

   /**
    * Caches the component on first success; if the engine returns null, the field stays null and
    * the next call tries again.
    */
   private InstalledPackageMonitor getInstalledPackageMonitor() {
      if (installedPackageMonitor == null) {
         installedPackageMonitor = (InstalledPackageMonitor) serviceHost.getEngine().getComponent(ContextTypeEnum.InstalledPackageMonitor);
      }

      return installedPackageMonitor;
   }

   private UsageStore getUsageStore() {
      return serviceHost.getEngine().getUsageStore();
   }

}
