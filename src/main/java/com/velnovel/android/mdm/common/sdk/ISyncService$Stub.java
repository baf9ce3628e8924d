/*
 * Receives incoming binder transactions for the sync service and turns each one into a call on the
 * abstract ISyncService methods that a concrete subclass implements. A caller gets a handle
 * through asInterface. It returns this same object when the binder lives in the caller's process
 * and otherwise wraps the binder in SyncServiceProxy. onTransact reads the numeric code, checks
 * the interface token, and unpacks arguments from the data parcel in a fixed order. It then
 * invokes the matching method and writes a no-exception header, followed by the result, into the
 * reply parcel. The TRANSACTION constants, the case labels and the per-case argument order form
 * one wire contract and must stay in step.
 */
package com.velnovel.android.mdm.common.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.entities.AlertRule;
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
 * Abstract because it supplies only the dispatch side: asBinder is the only interface method
 * implemented here, and every other ISyncService method is left to a subclass, which is itself a
 * Binder that can be handed out to clients.
 */
public abstract class ISyncService$Stub extends Binder implements ISyncService {
    /**
     * Interface token for this service; the constructor, asInterface, every enforceInterface call
     * and the descriptor reply each repeat this same string as a literal, so all of them must
     * change together.
     */
    private static final String DESCRIPTOR = "com.velnovel.android.mdm.common.sdk.ISyncService";
    /**
     * Transaction codes run from 1 to 64 with each value used once. onTransact switches on the
     * same numbers written as literals, so renumbering a constant without its case label, or the
     * reverse, would route a call to the wrong method and misread its arguments.
     */
    static final int TRANSACTION_acceptTermsOfService = 23;
    static final int TRANSACTION_acknowledgeDeviceRemoved = 58;
    static final int TRANSACTION_addAlertRuleToPlan = 10;
    static final int TRANSACTION_addWidgetConfig = 57;
    static final int TRANSACTION_cancelAcceptTosNotification = 59;
    static final int TRANSACTION_cancelRequest = 21;
    static final int TRANSACTION_cancelRequests = 22;
    static final int TRANSACTION_checkDatabaseConnection = 1;
    static final int TRANSACTION_checkIfDataIsEnabled = 20;
    static final int TRANSACTION_checkPersistentStoreAvailable = 2;
    static final int TRANSACTION_clearSharedPlanConfig = 61;
    static final int TRANSACTION_createOrUpdateZeroRatedAppRule = 49;
    static final int TRANSACTION_createOrUpdateZeroRatedTimeSlot = 52;
    static final int TRANSACTION_createZeroRatedTimeSlot = 51;
    static final int TRANSACTION_discardSharedPlan = 9;
    static final int TRANSACTION_enableOrDisableAlerts = 13;
    static final int TRANSACTION_enableOrDisableNotifications = 14;
    static final int TRANSACTION_fetchActivePlan = 4;
    static final int TRANSACTION_fetchActiveSubscriber = 3;
    static final int TRANSACTION_fetchAlertRuleForPlanByName = 16;
    static final int TRANSACTION_fetchAlertRulesForPlan = 15;
    static final int TRANSACTION_fetchAllAppVersions = 47;
    static final int TRANSACTION_fetchAllPlans = 5;
    static final int TRANSACTION_fetchAllSharedPlanDevices = 35;
    static final int TRANSACTION_fetchAppOpenCountsForUid = 42;
    static final int TRANSACTION_fetchEarliestLocationUsageDate = 45;
    static final int TRANSACTION_fetchEarliestUsageDate = 44;
    static final int TRANSACTION_fetchPlanByType = 6;
    static final int TRANSACTION_fetchPreference = 18;
    static final int TRANSACTION_fetchSharedPlanAlertRuleForSharedPlanByName = 38;
    static final int TRANSACTION_fetchSharedPlanAlertRulesForSharedPlan = 37;
    static final int TRANSACTION_fetchSharedPlanConfigForPlanModeType = 31;
    static final int TRANSACTION_fetchSharedPlanDevice = 33;
    static final int TRANSACTION_fetchTotalUsage = 46;
    static final int TRANSACTION_fetchZeroRatedAppRulesForPlanConfig = 48;
    static final int TRANSACTION_fetchZeroRatedTimeSlotsForPlanConfig = 50;
    static final int TRANSACTION_forceUpdateWidgets = 41;
    static final int TRANSACTION_getIsSharedPlanActive = 40;
    static final int TRANSACTION_getMobileSubscriber = 54;
    static final int TRANSACTION_getRemoteRequestComplete = 62;
    static final int TRANSACTION_getReportingBucketNumber = 26;
    static final int TRANSACTION_getReportingEnabled = 24;
    static final int TRANSACTION_getServingMobileNetwork = 55;
    static final int TRANSACTION_isPhoneInRoamingOnly = 53;
    static final int TRANSACTION_registerEventListener = 29;
    static final int TRANSACTION_removeAlertRuleFromPlan = 11;
    static final int TRANSACTION_resetPlan = 8;
    static final int TRANSACTION_resetSharedPlanConfig = 60;
    static final int TRANSACTION_sendCheckInWithReason = 43;
    static final int TRANSACTION_setIgnoreCurrentVersionUpdate = 63;
    static final int TRANSACTION_setLocationMonitoringEnabled = 27;
    static final int TRANSACTION_setPersistentNotificationState = 28;
    static final int TRANSACTION_setReportingEnabled = 25;
    static final int TRANSACTION_storeCloudAccountInfo = 64;
    static final int TRANSACTION_unregisterEventListener = 30;
    static final int TRANSACTION_updateAlertRuleForPlan = 12;
    static final int TRANSACTION_updatePlan = 7;
    static final int TRANSACTION_updatePreference = 19;
    static final int TRANSACTION_updateSharedPlanAlertRuleForSharedPlan = 36;
    static final int TRANSACTION_updateSharedPlanAllocations = 56;
    static final int TRANSACTION_updateSharedPlanConfig = 32;
    static final int TRANSACTION_updateSharedPlanDeviceAndUserDisplayName = 34;
    static final int TRANSACTION_updateSharedPlanTriggeredAlert = 39;
    static final int TRANSACTION_updateTriggeredAlert = 17;

    /**
     * attachInterface registers this object under the descriptor; that registration is what lets
     * queryLocalInterface in asInterface find it again and skip the proxy for callers in the same
     * process.
     */
    public ISyncService$Stub() {
        super();
        this.attachInterface(this, "com.velnovel.android.mdm.common.sdk.ISyncService");
    }

    /**
     * Returns null for a null binder. It returns the local object itself when queryLocalInterface
     * yields an ISyncService. In every other case, including a local interface of some other type,
     * it returns a new SyncServiceProxy around the binder. For example, a caller in the service's
     * own process gets this stub back, so its calls run as direct method calls and never pass
     * through onTransact.
     */
    public static ISyncService asInterface(IBinder binder) {
        ISyncService service;
        if(binder == null) {
            service = null;
        }
        else {
            IInterface localInterface = binder.queryLocalInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // The instanceof test keeps an unrelated local interface registered under the same
            // descriptor string from being cast to ISyncService.
            if(localInterface == null || !(localInterface instanceof ISyncService)) {
                service = new SyncServiceProxy(binder);
            }
            else {
                service = ((ISyncService)localInterface);
            }
        }

        return service;
    }

    /**
     * The stub is itself the Binder, so it returns itself rather than any wrapped object.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Called for each incoming transaction. Returns true for every code handled in the switch, and
     * whatever Binder.onTransact returns for any other code. The flags argument is only passed on
     * to the superclass.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Declared outside the switch with a null default; only case 46 assigns it, and when the
        // caller's presence flag for the filter is 0 it stays null and null reaches
        // fetchTotalUsage.
        UsageFilterEnum usageFilter = null;
        // Stays true for all cases in this switch; only the default branch can replace it.
        boolean handled = true;
        switch(code) {
        case 1: {
            // Every case begins by reading and checking the interface token the caller wrote
            // first; a mismatch throws SecurityException before any argument is read or any method
            // runs.
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean connected = this.checkDatabaseConnection();
            // The no-exception header must precede the result because the reader checks it first.
            // If the implementation throws, this line is skipped and no header or result is
            // written here.
            reply.writeNoException();
            // Booleans travel as ints, 1 for true and 0 for false.
            reply.writeInt(connected ? 1 : 0);
            break;
        }
        case 2: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean storeAvailable = this.checkPersistentStoreAvailable();
            reply.writeNoException();
            reply.writeInt(storeAvailable ? 1 : 0);
            break;
        }
        case 3: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            MobileSubscriber subscriber = this.fetchActiveSubscriber();
            reply.writeNoException();
            // Nullable return objects are written as an int presence flag of 1 followed by the
            // object's fields, or as a lone 0 for null. The flag 1 passed to writeToParcel marks
            // the object as a return value.
            if(subscriber != null) {
                reply.writeInt(1);
                subscriber.writeToParcel(reply, 1);
                break;
            }

            reply.writeInt(0);
            break;
        }
        case 4: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            PlanConfig activePlan = this.fetchActivePlan();
            reply.writeNoException();
            if(activePlan != null) {
                reply.writeInt(1);
                activePlan.writeToParcel(reply, 1);
                break;
            }

            reply.writeInt(0);
            break;
        }
        case 5: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            List plans = this.fetchAllPlans();
            reply.writeNoException();
            // writeTypedList writes a length prefix, and a null list is written as length -1, so
            // the reader can tell a null result from an empty list.
            reply.writeTypedList(plans);
            break;
        }
        case 6: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // Nullable argument objects are read as an int flag. A nonzero flag means the object's
            // fields follow and are read by its CREATOR; a 0 means null is passed and nothing more
            // is consumed for this argument.
            PlanModeTypeEnum planType = data.readInt() != 0 ? PlanModeTypeEnum.CREATOR.createFromParcel(data) : null;
            List plans = this.fetchPlanByType(planType);
            reply.writeNoException();
            reply.writeTypedList(plans);
            break;
        }
        case 7: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            PlanConfig planConfig = data.readInt() != 0 ? PlanConfig.CREATOR.createFromParcel(data) : null;
            boolean success = this.updatePlan(planConfig);
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 8: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            PlanConfig planConfig = data.readInt() != 0 ? PlanConfig.CREATOR.createFromParcel(data) : null;
            PlanConfig resetConfig = this.resetPlan(planConfig);
            reply.writeNoException();
            if(resetConfig != null) {
                reply.writeInt(1);
                resetConfig.writeToParcel(reply, 1);
                break;
            }

            reply.writeInt(0);
            break;
        }
        case 9: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            SharedPlanPlanConfig sharedPlan = data.readInt() != 0 ? SharedPlanPlanConfig.CREATOR.createFromParcel(data) : null;
            this.discardSharedPlan(sharedPlan);
            reply.writeNoException();
            break;
        }
        case 10: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            AlertRule alertRule = data.readInt() != 0 ? AlertRule.CREATOR.createFromParcel(data) : null;
            boolean success = this.addAlertRuleToPlan(alertRule);
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 11: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            AlertRule alertRule = data.readInt() != 0 ? AlertRule.CREATOR.createFromParcel(data) : null;
            boolean success = this.removeAlertRuleFromPlan(alertRule);
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 12: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            AlertRule alertRule = data.readInt() != 0 ? AlertRule.CREATOR.createFromParcel(data) : null;
            boolean success = this.updateAlertRuleForPlan(alertRule);
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 13: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // Any nonzero int counts as true, so a caller writing 2 still enables.
            boolean enable = data.readInt() != 0;
            boolean success = this.enableOrDisableAlerts(enable);
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 14: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean enable = data.readInt() != 0;
            boolean success = this.enableOrDisableNotifications(enable);
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 15: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            PlanConfig planConfig = data.readInt() != 0 ? PlanConfig.CREATOR.createFromParcel(data) : null;
            List alertRules = this.fetchAlertRulesForPlan(planConfig);
            reply.writeNoException();
            reply.writeTypedList(alertRules);
            break;
        }
        case 16: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            PlanConfig planConfig = data.readInt() != 0 ? PlanConfig.CREATOR.createFromParcel(data) : null;
            // The parcel is read strictly in sequence, so the name string must come after the plan
            // object and the active flag after the name. The expected layout after the token is:
            // flag, PlanConfig fields, String name, int isActive.
            String alertRuleName = data.readString();
            boolean isActive = data.readInt() != 0;
            AlertRule alertRule = this.fetchAlertRuleForPlanByName(planConfig, alertRuleName, isActive);
            reply.writeNoException();
            if(alertRule != null) {
                reply.writeInt(1);
                alertRule.writeToParcel(reply, 1);
                break;
            }

            reply.writeInt(0);
            break;
        }
        case 17: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            TriggeredAlert triggeredAlert = data.readInt() != 0 ? TriggeredAlert.CREATOR.createFromParcel(data) : null;
            boolean success = this.updateTriggeredAlert(triggeredAlert);
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 18: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // Arguments are read in the order name, then root; writeString accepts a null result,
            // so a missing preference can reach the caller as null.
            String name = data.readString();
            String root = data.readString();
            String prefValue = this.fetchPreference(name, root);
            reply.writeNoException();
            reply.writeString(prefValue);
            break;
        }
        case 19: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // Java evaluates arguments left to right, so the first readString becomes the name and
            // the second the value; inlining them this way still depends on that order.
            boolean success = this.updatePreference(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 20: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean dataEnabled = this.checkIfDataIsEnabled();
            reply.writeNoException();
            reply.writeInt(dataEnabled ? 1 : 0);
            break;
        }
        case 21: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean success = this.cancelRequest(data.readString());
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 22: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // createStringArrayList returns null when the caller wrote a null list, so
            // cancelRequests must accept null as well as an empty list.
            boolean success = this.cancelRequests(data.createStringArrayList());
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 23: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean accept = data.readInt() != 0;
            this.acceptTermsOfService(accept);
            reply.writeNoException();
            break;
        }
        case 24: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean reportingEnabled = this.getReportingEnabled();
            reply.writeNoException();
            reply.writeInt(reportingEnabled ? 1 : 0);
            break;
        }
        case 25: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean enable = data.readInt() != 0;
            this.setReportingEnabled(enable);
            reply.writeNoException();
            break;
        }
        case 26: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // The bucket number is written as a raw int with no range check here.
            int bucketNumber = this.getReportingBucketNumber();
            reply.writeNoException();
            reply.writeInt(bucketNumber);
            break;
        }
        case 27: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean enable = data.readInt() != 0;
            this.setLocationMonitoringEnabled(enable);
            reply.writeNoException();
            break;
        }
        case 28: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // Two arguments in order: a flag-prefixed enum, which may be null, then a boolean int.
            PersistentNotificationComponentEnum notificationComponent = data.readInt() != 0 ? PersistentNotificationComponentEnum.CREATOR.createFromParcel(data) : null;
            boolean active = data.readInt() != 0;
            this.setPersistentNotificationState(notificationComponent, active);
            reply.writeNoException();
            break;
        }
        case 29: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // The listener arrives as a strong binder reference and is converted through
            // IEngineEventListener.Stub.asInterface before being passed to the implementation.
            IEngineEventListener listener = IEngineEventListener.Stub.asInterface(data.readStrongBinder());
            this.registerEventListener(listener);
            reply.writeNoException();
            break;
        }
        case 30: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // Converted the same way as in registration; the implementation receives whatever
            // asInterface returns for this binder.
            IEngineEventListener listener = IEngineEventListener.Stub.asInterface(data.readStrongBinder());
            this.unregisterEventListener(listener);
            reply.writeNoException();
            break;
        }
        case 31: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            PlanModeTypeEnum planType = data.readInt() != 0 ? PlanModeTypeEnum.CREATOR.createFromParcel(data) : null;
            SharedPlanPlanConfig sharedPlan = this.fetchSharedPlanConfigForPlanModeType(planType);
            reply.writeNoException();
            if(sharedPlan != null) {
                reply.writeInt(1);
                sharedPlan.writeToParcel(reply, 1);
                break;
            }

            reply.writeInt(0);
            break;
        }
        case 32: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            SharedPlanPlanConfig sharedPlan = data.readInt() != 0 ? SharedPlanPlanConfig.CREATOR.createFromParcel(data) : null;
            boolean success = this.updateSharedPlanConfig(sharedPlan);
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 33: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // Takes no arguments beyond the token; the result uses the same presence-flag encoding
            // as the other nullable returns.
            SharedPlanDevice sharedPlanDevice = this.fetchSharedPlanDevice();
            reply.writeNoException();
            if(sharedPlanDevice != null) {
                reply.writeInt(1);
                sharedPlanDevice.writeToParcel(reply, 1);
                break;
            }

            reply.writeInt(0);
            break;
        }
        case 34: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean success = this.updateSharedPlanDeviceAndUserDisplayName(data.readString());
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 35: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            List sharedPlanDevices = this.fetchAllSharedPlanDevices();
            reply.writeNoException();
            reply.writeTypedList(sharedPlanDevices);
            break;
        }
        case 36: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            SharedPlanAlertRule sharedPlanAlertRule = data.readInt() != 0 ? SharedPlanAlertRule.CREATOR.createFromParcel(data) : null;
            boolean success = this.updateSharedPlanAlertRuleForSharedPlan(sharedPlanAlertRule);
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 37: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            SharedPlanPlanConfig sharedPlan = data.readInt() != 0 ? SharedPlanPlanConfig.CREATOR.createFromParcel(data) : null;
            List sharedPlanAlertRules = this.fetchSharedPlanAlertRulesForSharedPlan(sharedPlan);
            reply.writeNoException();
            reply.writeTypedList(sharedPlanAlertRules);
            break;
        }
        case 38: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            SharedPlanPlanConfig sharedPlan = data.readInt() != 0 ? SharedPlanPlanConfig.CREATOR.createFromParcel(data) : null;
            String alertRuleName = data.readString();
            boolean isActive = data.readInt() != 0;
            SharedPlanAlertRule alertRule = this.fetchSharedPlanAlertRuleForSharedPlanByName(sharedPlan, alertRuleName, isActive);
            reply.writeNoException();
            if(alertRule != null) {
                reply.writeInt(1);
                alertRule.writeToParcel(reply, 1);
                break;
            }

            reply.writeInt(0);
            break;
        }
        case 39: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            SharedPlanTriggeredAlert sharedPlanTriggeredAlert = data.readInt() != 0 ? SharedPlanTriggeredAlert.CREATOR.createFromParcel(data) : null;
            boolean success = this.updateSharedPlanTriggeredAlert(sharedPlanTriggeredAlert);
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 40: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean isSharedPlanActive = this.getIsSharedPlanActive();
            reply.writeNoException();
            reply.writeInt(isSharedPlanActive ? 1 : 0);
            break;
        }
        case 41: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            this.forceUpdateWidgets();
            reply.writeNoException();
            break;
        }
        case 42: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // Three longs are read inside the argument list, left to right, as appUid, startTime
            // and stopTime; the caller must write them in that order.
            int openCount = this.fetchAppOpenCountsForUid(data.readLong(), data.readLong(), data.readLong());
            reply.writeNoException();
            reply.writeInt(openCount);
            break;
        }
        case 43: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            CheckInReasonEnum checkInReason = data.readInt() != 0 ? CheckInReasonEnum.CREATOR.createFromParcel(data) : null;
            // The reply is written only after sendCheckInWithReason returns, so a caller waiting
            // on this transaction waits for however long the implementation takes.
            boolean shouldWait = data.readInt() != 0;
            this.sendCheckInWithReason(checkInReason, shouldWait);
            reply.writeNoException();
            break;
        }
        case 44: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // The typed list comes first and is null when the caller wrote a length of -1; the
            // optional usage category follows it.
            List planConfigs = data.createTypedArrayList(PlanConfig.CREATOR);
            UsageCategoryEnum usageCategory = data.readInt() != 0 ? UsageCategoryEnum.CREATOR.createFromParcel(data) : null;
            long earliestUsageDate = this.fetchEarliestUsageDate(planConfigs, usageCategory);
            reply.writeNoException();
            reply.writeLong(earliestUsageDate);
            break;
        }
        case 45: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            List planConfigs = data.createTypedArrayList(PlanConfig.CREATOR);
            long earliestLocationUsageDate = this.fetchEarliestLocationUsageDate(planConfigs);
            reply.writeNoException();
            reply.writeLong(earliestLocationUsageDate);
            break;
        }
        case 46: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // Layout after the token: start time, end time, list of plans, category flag and
            // category, then filter flag and filter. Reading any of these out of order shifts
            // every later field.
            long startTime = data.readLong();
            long endTime = data.readLong();
            List planConfigs = data.createTypedArrayList(PlanConfig.CREATOR);
            UsageCategoryEnum usageCategory = data.readInt() != 0 ? UsageCategoryEnum.CREATOR.createFromParcel(data) : null;
            // The filter is optional; with a 0 flag nothing is read and usageFilter keeps its null
            // default.
            if(data.readInt() != 0) {
                usageFilter = UsageFilterEnum.CREATOR.createFromParcel(data);
            }

            // The total is returned as a long, written unchanged.
            long totalUsage = this.fetchTotalUsage(startTime, endTime, planConfigs, usageCategory, usageFilter);
            reply.writeNoException();
            reply.writeLong(totalUsage);
            break;
        }
        case 47: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            List appVersions = this.fetchAllAppVersions();
            reply.writeNoException();
            reply.writeTypedList(appVersions);
            break;
        }
        case 48: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            PlanConfig planConfig = data.readInt() != 0 ? PlanConfig.CREATOR.createFromParcel(data) : null;
            List zeroRatedAppRules = this.fetchZeroRatedAppRulesForPlanConfig(planConfig);
            reply.writeNoException();
            reply.writeTypedList(zeroRatedAppRules);
            break;
        }
        case 49: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            ZeroRatedAppRule zeroRatedAppRule = data.readInt() != 0 ? ZeroRatedAppRule.CREATOR.createFromParcel(data) : null;
            // The override boolean is read after the rule object, so its position depends on the
            // rule's flag and fields being consumed first.
            boolean override = data.readInt() != 0;
            boolean success = this.createOrUpdateZeroRatedAppRule(zeroRatedAppRule, override);
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 50: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            PlanConfig planConfig = data.readInt() != 0 ? PlanConfig.CREATOR.createFromParcel(data) : null;
            List zeroRatedTimeSlots = this.fetchZeroRatedTimeSlotsForPlanConfig(planConfig);
            reply.writeNoException();
            reply.writeTypedList(zeroRatedTimeSlots);
            break;
        }
        case 51: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            ZeroRatedTimeSlot slot = data.readInt() != 0 ? ZeroRatedTimeSlot.CREATOR.createFromParcel(data) : null;
            // The int result is passed through unchanged; its meaning is defined entirely by the
            // implementation.
            int createResult = this.createZeroRatedTimeSlot(slot);
            reply.writeNoException();
            reply.writeInt(createResult);
            break;
        }
        case 52: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            ZeroRatedTimeSlot slot = data.readInt() != 0 ? ZeroRatedTimeSlot.CREATOR.createFromParcel(data) : null;
            boolean override = data.readInt() != 0;
            boolean success = this.createOrUpdateZeroRatedTimeSlot(slot, override);
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 53: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean roamingOnly = this.isPhoneInRoamingOnly();
            reply.writeNoException();
            reply.writeInt(roamingOnly ? 1 : 0);
            break;
        }
        case 54: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            MobileSubscriber mobileSubscriber = this.getMobileSubscriber();
            reply.writeNoException();
            if(mobileSubscriber != null) {
                reply.writeInt(1);
                mobileSubscriber.writeToParcel(reply, 1);
                break;
            }

            reply.writeInt(0);
            break;
        }
        case 55: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            MobileNetwork servingMobileNetwork = this.getServingMobileNetwork();
            reply.writeNoException();
            if(servingMobileNetwork != null) {
                reply.writeInt(1);
                servingMobileNetwork.writeToParcel(reply, 1);
                break;
            }

            reply.writeInt(0);
            break;
        }
        case 56: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // Two longs read left to right become the primary allocation and then the
            // per-secondary allocation; no unit conversion happens here.
            boolean success = this.updateSharedPlanAllocations(data.readLong(), data.readLong());
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 57: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            WidgetConfig widgetConfig = data.readInt() != 0 ? WidgetConfig.CREATOR.createFromParcel(data) : null;
            boolean success = this.addWidgetConfig(widgetConfig);
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 58: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // No arguments and no result: the reply carries only the no-exception header, which
            // still tells the caller the call finished without an exception.
            this.acknowledgeDeviceRemoved();
            reply.writeNoException();
            break;
        }
        case 59: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            this.cancelAcceptTosNotification();
            reply.writeNoException();
            break;
        }
        case 60: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean success = this.resetSharedPlanConfig();
            reply.writeNoException();
            reply.writeInt(success ? 1 : 0);
            break;
        }
        case 61: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // The cleared configuration may be null, in which case only a 0 flag is written.
            SharedPlanPlanConfig sharedPlanConfig = this.clearSharedPlanConfig();
            reply.writeNoException();
            if(sharedPlanConfig != null) {
                reply.writeInt(1);
                sharedPlanConfig.writeToParcel(reply, 1);
                break;
            }

            reply.writeInt(0);
            break;
        }
        case 62: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            boolean remoteRequestComplete = this.getRemoteRequestComplete();
            reply.writeNoException();
            reply.writeInt(remoteRequestComplete ? 1 : 0);
            break;
        }
        case 63: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            this.setIgnoreCurrentVersionUpdate();
            reply.writeNoException();
            break;
        }
        case 64: {
            data.enforceInterface("com.velnovel.android.mdm.common.sdk.ISyncService");
            // The list is handed to the implementation directly and may be null if the caller
            // wrote a length of -1.
            this.storeCloudAccountInfo(data.createTypedArrayList(CloudAccountInfo.CREATOR));
            reply.writeNoException();
            break;
        }
        // Answers this fixed code with the descriptor string alone, without checking a token or
        // writing an exception header, so a client can learn which interface the binder serves.
        case 1598968902: {
            reply.writeString("com.velnovel.android.mdm.common.sdk.ISyncService");
            break;
        }
        default: {
            // Any other code goes to Binder.onTransact, which handles its own built-in codes and
            // returns false otherwise; that false is returned here.
            handled = super.onTransact(code, data, reply, flags);
            break;
        }
        }

        return handled;
    }
}
