/*
 * Lets a client process call the sync service by turning each method into a blocking Binder
 * transaction on one remote ISyncService binder. Each method obtains two pooled Parcels and writes
 * the interface token and its arguments in a fixed order. It then transacts with flags 0, so the
 * calling thread waits for the reply, reads the exception header before any result, and recycles
 * both Parcels in finally. Nullable Parcelables carry a 1 or 0 presence flag, lists and strings
 * use Parcel's own null encoding, and booleans travel as ints.
 */
package com.velnovel.android.mdm.common.sdk;

import android.os.IBinder;
import android.os.Parcel;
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
 * Client side of ISyncService: writes each call's arguments in the order ISyncService$Stub reads them and reads its reply.
 */
public class SyncServiceProxy implements ISyncService {
    /**
     * Written at the head of every request so the service can check which interface the bytes
     * belong to. It has to match the service's descriptor exactly, or every method fails that
     * check.
     */
    private static final String DESCRIPTOR = "com.velnovel.android.mdm.common.sdk.ISyncService";

    /**
     * The only state: the service binder fixed at construction and used by every method. asBinder
     * returns it unchanged.
     */
    private final IBinder mRemote;

    /**
     * Package-private, so only code in this package creates proxies. The binder is not checked for
     * null here; a null binder fails on the first transact.
     */
    SyncServiceProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public boolean checkDatabaseConnection() throws RemoteException {
        // _data carries the request and _reply receives the answer. Both come from Parcel's pool
        // and are recycled in finally even when transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Flags 0 makes this a two-way call: the thread blocks until the service has run the
            // method and filled _reply. Any method of this proxy can therefore take as long as the
            // remote work does.
            mRemote.transact(ISyncService$Stub.TRANSACTION_checkDatabaseConnection, _data, _reply, 0);
            // readException has to come before any result read. It consumes the reply header and
            // rethrows the exception the service reported, if any, so a result is never read from
            // an error reply.
            _reply.readException();
            // Any non-zero int reads as true, which matches booleans written as 1 or 0. _result is
            // returned only after finally has recycled both Parcels.
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean checkPersistentStoreAvailable() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_checkPersistentStoreAvailable, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public MobileSubscriber fetchActiveSubscriber() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        MobileSubscriber _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchActiveSubscriber, _data, _reply, 0);
            _reply.readException();
            // The reply starts with a presence flag. For 0 the result is null and nothing more is
            // read; otherwise MobileSubscriber.CREATOR builds a new instance from the fields that
            // follow.
            _result = _reply.readInt() != 0 ? MobileSubscriber.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public PlanConfig fetchActivePlan() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        PlanConfig _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchActivePlan, _data, _reply, 0);
            _reply.readException();
            // Same flag-then-object reading as fetchActiveSubscriber, here for a PlanConfig, so
            // null is a possible result.
            _result = _reply.readInt() != 0 ? PlanConfig.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<PlanConfig> fetchAllPlans() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<PlanConfig> _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchAllPlans, _data, _reply, 0);
            _reply.readException();
            // createTypedArrayList reads the count the service wrote and builds each PlanConfig
            // with CREATOR. A count of -1 yields null rather than an empty list, so callers have
            // to handle both.
            _result = _reply.createTypedArrayList(PlanConfig.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<PlanConfig> fetchPlanByType(PlanModeTypeEnum planType) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<PlanConfig> _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The plan type is written through the enum's own writeToParcel behind a presence
            // flag. For a null planType only 0 is sent, and the service sees the missing type only
            // through that flag.
            if (planType != null) {
                _data.writeInt(1);
                planType.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchPlanByType, _data, _reply, 0);
            _reply.readException();
            // Same list reading as fetchAllPlans, so the result can be null as well as empty.
            _result = _reply.createTypedArrayList(PlanConfig.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean updatePlan(PlanConfig planConfig) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // updatePlan sends a serialized copy of planConfig. Nothing from the reply is applied
            // to the caller's object; only the returned boolean comes back.
            if (planConfig != null) {
                _data.writeInt(1);
                planConfig.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_updatePlan, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public PlanConfig resetPlan(PlanConfig planConfig) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        PlanConfig _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (planConfig != null) {
                _data.writeInt(1);
                planConfig.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_resetPlan, _data, _reply, 0);
            _reply.readException();
            // Unlike updatePlan, resetPlan returns a PlanConfig: the service's plan is rebuilt as
            // a new object, or null when the reply flag is 0. The argument itself is left
            // unchanged.
            _result = _reply.readInt() != 0 ? PlanConfig.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void discardSharedPlan(SharedPlanPlanConfig sharedPlan) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (sharedPlan != null) {
                _data.writeInt(1);
                sharedPlan.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // No result is read, but the call still takes a reply and calls readException. It
            // therefore blocks until the service is done and rethrows any exception the service
            // reported.
            mRemote.transact(ISyncService$Stub.TRANSACTION_discardSharedPlan, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean addAlertRuleToPlan(AlertRule alertRule) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The add, remove and update calls for alert rules share this layout: presence flag,
            // the AlertRule's fields, then a boolean reply. Only the transaction code selects the
            // operation.
            if (alertRule != null) {
                _data.writeInt(1);
                alertRule.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_addAlertRuleToPlan, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean removeAlertRuleFromPlan(AlertRule alertRule) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (alertRule != null) {
                _data.writeInt(1);
                alertRule.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_removeAlertRuleFromPlan, _data, _reply, 0);
            // Same layout as addAlertRuleToPlan; the boolean reply is the service's answer for the
            // removal.
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean updateAlertRuleForPlan(AlertRule alertRule) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (alertRule != null) {
                _data.writeInt(1);
                alertRule.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_updateAlertRuleForPlan, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean enableOrDisableAlerts(boolean enabled) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // enabled goes out as 1 or 0, and a separate boolean is read back. The return value is
            // the service's answer, not an echo of enabled.
            _data.writeInt(enabled ? 1 : 0);
            mRemote.transact(ISyncService$Stub.TRANSACTION_enableOrDisableAlerts, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean enableOrDisableNotifications(boolean enabled) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(enabled ? 1 : 0);
            // Same send-flag, read-boolean exchange as enableOrDisableAlerts, under the
            // notifications transaction code.
            mRemote.transact(ISyncService$Stub.TRANSACTION_enableOrDisableNotifications, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<AlertRule> fetchAlertRulesForPlan(PlanConfig planConfig) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<AlertRule> _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (planConfig != null) {
                _data.writeInt(1);
                planConfig.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchAlertRulesForPlan, _data, _reply, 0);
            _reply.readException();
            // A count of -1 in the reply yields null here rather than an empty list.
            _result = _reply.createTypedArrayList(AlertRule.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public AlertRule fetchAlertRuleForPlanByName(PlanConfig planConfig, String alertRuleName, boolean isActive) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        AlertRule _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Arguments go in this order: plan flag and fields, alertRuleName, then isActive. For
            // a null plan, the name "Data" and isActive true, the payload after the token is 0,
            // the string, then 1. Reordering these writes would make the service read the fields
            // in the wrong places.
            if (planConfig != null) {
                _data.writeInt(1);
                planConfig.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeString(alertRuleName);
            _data.writeInt(isActive ? 1 : 0);
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchAlertRuleForPlanByName, _data, _reply, 0);
            _reply.readException();
            // The found rule comes back behind a presence flag, so null is returned when the reply
            // flag is 0.
            _result = _reply.readInt() != 0 ? AlertRule.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean updateTriggeredAlert(TriggeredAlert triggeredAlert) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The triggered alert is flattened behind a presence flag; the service's verdict
            // returns as a boolean.
            if (triggeredAlert != null) {
                _data.writeInt(1);
                triggeredAlert.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_updateTriggeredAlert, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String fetchPreference(String name, String root) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // name is written before root. Both strings and the reply string may be null, which
            // Parcel's own string marker carries without an extra flag.
            _data.writeString(name);
            _data.writeString(root);
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchPreference, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean updatePreference(String name, String value) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Order is name then value, matching fetchPreference's name then root. Swapping them
            // would store the value under the wrong key.
            _data.writeString(name);
            _data.writeString(value);
            mRemote.transact(ISyncService$Stub.TRANSACTION_updatePreference, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean checkIfDataIsEnabled() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Token only; the answer is the reply's int read as a boolean.
            mRemote.transact(ISyncService$Stub.TRANSACTION_checkIfDataIsEnabled, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean cancelRequest(String requestId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // A single request id goes as a string; cancelRequests below sends several in one
            // transaction.
            _data.writeString(requestId);
            mRemote.transact(ISyncService$Stub.TRANSACTION_cancelRequest, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean cancelRequests(List<String> requestIds) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // writeStringList writes the count, then each string, or -1 for a null list. A list of
            // three ids sends 3 followed by the three strings.
            _data.writeStringList(requestIds);
            mRemote.transact(ISyncService$Stub.TRANSACTION_cancelRequests, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void acceptTermsOfService(boolean enabled) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Nothing but the exception header is read, so the call returns normally unless the
            // service reported an exception.
            _data.writeInt(enabled ? 1 : 0);
            mRemote.transact(ISyncService$Stub.TRANSACTION_acceptTermsOfService, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean getReportingEnabled() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_getReportingEnabled, _data, _reply, 0);
            _reply.readException();
            // The reporting flag is read as any non-zero int meaning true.
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void setReportingEnabled(boolean enabled) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Same 1 or 0 encoding as acceptTermsOfService; no value comes back.
            _data.writeInt(enabled ? 1 : 0);
            mRemote.transact(ISyncService$Stub.TRANSACTION_setReportingEnabled, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getReportingBucketNumber() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_getReportingBucketNumber, _data, _reply, 0);
            _reply.readException();
            // The bucket number is returned exactly as the service wrote it; no range is applied
            // here.
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void setLocationMonitoringEnabled(boolean enabled) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Location monitoring state is sent as 1 or 0; the call returns nothing and still
            // waits for the reply.
            _data.writeInt(enabled ? 1 : 0);
            mRemote.transact(ISyncService$Stub.TRANSACTION_setLocationMonitoringEnabled, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setPersistentNotificationState(PersistentNotificationComponentEnum notificationComponent, boolean enabled) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The component's flag and fields come before the enabled int. A null component sends
            // 0, followed directly by enabled's 1 or 0.
            if (notificationComponent != null) {
                _data.writeInt(1);
                notificationComponent.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeInt(enabled ? 1 : 0);
            mRemote.transact(ISyncService$Stub.TRANSACTION_setPersistentNotificationState, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void registerEventListener(IEngineEventListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // A binder is written, not a copy of the listener: writeStrongBinder sends the
            // listener's binder object so the service can call it later, and a null listener sends
            // a null binder. A listener built on EngineEventListenerProxy hands over the remote
            // binder it wraps.
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            mRemote.transact(ISyncService$Stub.TRANSACTION_registerEventListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void unregisterEventListener(IEngineEventListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Only the listener's binder crosses the boundary, never the Java object. Whatever the
            // service compares against earlier registrations can only be that binder, and a
            // different wrapper around the same binder sends the same value.
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            mRemote.transact(ISyncService$Stub.TRANSACTION_unregisterEventListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public SharedPlanPlanConfig fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum type) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        SharedPlanPlanConfig _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The plan mode type is sent behind a presence flag, as in fetchPlanByType. The result
            // here is a single SharedPlanPlanConfig rather than a list.
            if (type != null) {
                _data.writeInt(1);
                type.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchSharedPlanConfigForPlanModeType, _data, _reply, 0);
            _reply.readException();
            // The result is null when the reply flag is 0; otherwise CREATOR rebuilds the shared
            // plan config.
            _result = _reply.readInt() != 0 ? SharedPlanPlanConfig.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean updateSharedPlanConfig(SharedPlanPlanConfig config) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (config != null) {
                _data.writeInt(1);
                // The config is written behind a presence flag and the reply is a boolean; the
                // caller's object is not updated from the reply.
                config.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_updateSharedPlanConfig, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public SharedPlanDevice fetchSharedPlanDevice() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        SharedPlanDevice _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchSharedPlanDevice, _data, _reply, 0);
            _reply.readException();
            // The device comes back behind a presence flag, so null is a possible result.
            _result = _reply.readInt() != 0 ? SharedPlanDevice.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean updateSharedPlanDeviceAndUserDisplayName(String difName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // difName is sent as given; a null string is carried by writeString's own marker.
            _data.writeString(difName);
            mRemote.transact(ISyncService$Stub.TRANSACTION_updateSharedPlanDeviceAndUserDisplayName, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<SharedPlanDevice> fetchAllSharedPlanDevices() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<SharedPlanDevice> _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchAllSharedPlanDevices, _data, _reply, 0);
            _reply.readException();
            // Devices are read as a typed list; count -1 gives null, count 0 an empty list.
            _result = _reply.createTypedArrayList(SharedPlanDevice.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean updateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule alertRule) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Shared-plan alert rules use the same flag-then-fields layout as AlertRule in
            // updateAlertRuleForPlan.
            if (alertRule != null) {
                _data.writeInt(1);
                alertRule.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_updateSharedPlanAlertRuleForSharedPlan, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForSharedPlan(SharedPlanPlanConfig plan) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<SharedPlanAlertRule> _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (plan != null) {
                _data.writeInt(1);
                plan.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchSharedPlanAlertRulesForSharedPlan, _data, _reply, 0);
            _reply.readException();
            // Reads a typed list of SharedPlanAlertRule, which can come back null when the service
            // wrote a count of -1.
            _result = _reply.createTypedArrayList(SharedPlanAlertRule.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public SharedPlanAlertRule fetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig plan, String alertRuleName, boolean isActive) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        SharedPlanAlertRule _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Same argument order as fetchAlertRuleForPlanByName: plan flag and fields, name, then
            // isActive as 1 or 0.
            if (plan != null) {
                _data.writeInt(1);
                plan.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeString(alertRuleName);
            _data.writeInt(isActive ? 1 : 0);
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchSharedPlanAlertRuleForSharedPlanByName, _data, _reply, 0);
            _reply.readException();
            // A flag of 0 in the reply means no rule was returned, and null is passed back.
            _result = _reply.readInt() != 0 ? SharedPlanAlertRule.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean updateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (triggeredAlert != null) {
                _data.writeInt(1);
                // Shared-plan triggered alerts follow the same layout as updateTriggeredAlert,
                // under their own transaction code.
                triggeredAlert.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_updateSharedPlanTriggeredAlert, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean getIsSharedPlanActive() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_getIsSharedPlanActive, _data, _reply, 0);
            _reply.readException();
            // The active state comes back as an int; any non-zero value is true.
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void forceUpdateWidgets() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Only the token is sent, yet the call still waits for the reply. It returns after the
            // service has handled the request, or rethrows the exception the service reported.
            mRemote.transact(ISyncService$Stub.TRANSACTION_forceUpdateWidgets, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int fetchAppOpenCountsForUid(long appUid, long startTime, long stopTime) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Three longs in the order uid, start, stop. For appUid 10001, startTime 1000 and
            // stopTime 2000, the payload after the token is 10001, 1000, 2000. Nothing here checks
            // that startTime is before stopTime.
            _data.writeLong(appUid);
            _data.writeLong(startTime);
            _data.writeLong(stopTime);
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchAppOpenCountsForUid, _data, _reply, 0);
            _reply.readException();
            // The count is the service's int, returned as is.
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void sendCheckInWithReason(CheckInReasonEnum checkInReason, boolean shouldWait) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The reason's flag and fields come first, then shouldWait, so the service reads them
            // in that order.
            if (checkInReason != null) {
                _data.writeInt(1);
                checkInReason.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // shouldWait travels only as 1 or 0. This proxy blocks for the reply whatever its
            // value, because transact always uses flags 0.
            _data.writeInt(shouldWait ? 1 : 0);
            mRemote.transact(ISyncService$Stub.TRANSACTION_sendCheckInWithReason, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public long fetchEarliestUsageDate(List<PlanConfig> planConfigs, UsageCategoryEnum usageCategory) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // planConfigs goes first as a typed list, then the category flag. A null list is
            // written as -1 instead of a count.
            _data.writeTypedList(planConfigs);
            if (usageCategory != null) {
                _data.writeInt(1);
                usageCategory.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchEarliestUsageDate, _data, _reply, 0);
            _reply.readException();
            // The earliest date arrives as a single long, read after the exception header.
            _result = _reply.readLong();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public long fetchEarliestLocationUsageDate(List<PlanConfig> planConfigs) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Same list encoding as fetchEarliestUsageDate, with no category following it.
            _data.writeTypedList(planConfigs);
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchEarliestLocationUsageDate, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readLong();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public long fetchTotalUsage(long startTime, long endTime, List<PlanConfig> planConfigs, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Write order is startTime, endTime, the list, the category flag and fields, then the
            // filter flag and fields. With a one-plan list, category null and a filter set, the
            // payload after the token is startTime, endTime, count 1 with that plan, 0, then 1 and
            // the filter.
            _data.writeLong(startTime);
            _data.writeLong(endTime);
            _data.writeTypedList(planConfigs);
            if (usageCategory != null) {
                _data.writeInt(1);
                usageCategory.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (usageFilter != null) {
                _data.writeInt(1);
                usageFilter.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchTotalUsage, _data, _reply, 0);
            _reply.readException();
            // The total is the service's long, returned unchanged.
            _result = _reply.readLong();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<AppVersion> fetchAllAppVersions() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<AppVersion> _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchAllAppVersions, _data, _reply, 0);
            _reply.readException();
            // App versions come back as a typed list; a count of -1 yields null.
            _result = _reply.createTypedArrayList(AppVersion.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<ZeroRatedAppRule> fetchZeroRatedAppRulesForPlanConfig(PlanConfig planConfig) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<ZeroRatedAppRule> _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The plan is sent behind a presence flag and the rules come back as a typed list,
            // which can be null.
            if (planConfig != null) {
                _data.writeInt(1);
                planConfig.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchZeroRatedAppRulesForPlanConfig, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(ZeroRatedAppRule.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean createOrUpdateZeroRatedAppRule(ZeroRatedAppRule zeroRatedAppRule, boolean override) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (zeroRatedAppRule != null) {
                _data.writeInt(1);
                zeroRatedAppRule.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // override follows the rule's fields as 1 or 0. The rule has to be written first for
            // the service to read them in the same order.
            _data.writeInt(override ? 1 : 0);
            mRemote.transact(ISyncService$Stub.TRANSACTION_createOrUpdateZeroRatedAppRule, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<ZeroRatedTimeSlot> fetchZeroRatedTimeSlotsForPlanConfig(PlanConfig planConfig) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<ZeroRatedTimeSlot> _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (planConfig != null) {
                _data.writeInt(1);
                planConfig.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_fetchZeroRatedTimeSlotsForPlanConfig, _data, _reply, 0);
            _reply.readException();
            // Time slots come back as a typed list built with ZeroRatedTimeSlot.CREATOR.
            _result = _reply.createTypedArrayList(ZeroRatedTimeSlot.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int createZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (zeroRatedTimeSlot != null) {
                _data.writeInt(1);
                zeroRatedTimeSlot.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_createZeroRatedTimeSlot, _data, _reply, 0);
            _reply.readException();
            // Unlike createOrUpdateZeroRatedTimeSlot, this returns the service's int rather than a
            // boolean, passed through unchanged.
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean createOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot zeroRatedTimeSlot, boolean override) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (zeroRatedTimeSlot != null) {
                _data.writeInt(1);
                zeroRatedTimeSlot.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // Same rule-then-override order as createOrUpdateZeroRatedAppRule, here for a time
            // slot.
            _data.writeInt(override ? 1 : 0);
            mRemote.transact(ISyncService$Stub.TRANSACTION_createOrUpdateZeroRatedTimeSlot, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isPhoneInRoamingOnly() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_isPhoneInRoamingOnly, _data, _reply, 0);
            _reply.readException();
            // Token only; the roaming answer is read as a non-zero int.
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public MobileSubscriber getMobileSubscriber() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        MobileSubscriber _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_getMobileSubscriber, _data, _reply, 0);
            _reply.readException();
            // Read exactly like fetchActiveSubscriber, a flag and then a MobileSubscriber, under
            // its own transaction code.
            _result = _reply.readInt() != 0 ? MobileSubscriber.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public MobileNetwork getServingMobileNetwork() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        MobileNetwork _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_getServingMobileNetwork, _data, _reply, 0);
            _reply.readException();
            // The serving network comes back behind a presence flag, so null is returned when the
            // flag is 0.
            _result = _reply.readInt() != 0 ? MobileNetwork.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean updateSharedPlanAllocations(long primaryAllocLimitInMiB, long eachSecondaryAcctAllocLimitInMiB) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Both limits are sent as longs, primary first. For 2048 MiB primary and 512 MiB for
            // each secondary account, the payload is 2048 then 512. Nothing labels them, so
            // swapping the arguments swaps the limits on the service side.
            _data.writeLong(primaryAllocLimitInMiB);
            _data.writeLong(eachSecondaryAcctAllocLimitInMiB);
            mRemote.transact(ISyncService$Stub.TRANSACTION_updateSharedPlanAllocations, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean addWidgetConfig(WidgetConfig config) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (config != null) {
                _data.writeInt(1);
                // The widget config is written behind a presence flag, and a boolean comes back.
                config.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ISyncService$Stub.TRANSACTION_addWidgetConfig, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void acknowledgeDeviceRemoved() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Token only; the call still waits so the acknowledgement has been handled, or its
            // exception rethrown, before returning.
            mRemote.transact(ISyncService$Stub.TRANSACTION_acknowledgeDeviceRemoved, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void cancelAcceptTosNotification() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Same token-only, wait-for-reply exchange as acknowledgeDeviceRemoved.
            mRemote.transact(ISyncService$Stub.TRANSACTION_cancelAcceptTosNotification, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean resetSharedPlanConfig() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_resetSharedPlanConfig, _data, _reply, 0);
            _reply.readException();
            // resetSharedPlanConfig returns only a boolean, while clearSharedPlanConfig below
            // returns a config object.
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public SharedPlanPlanConfig clearSharedPlanConfig() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        SharedPlanPlanConfig _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_clearSharedPlanConfig, _data, _reply, 0);
            _reply.readException();
            // The cleared config comes back behind a presence flag, so null is a possible result
            // when the flag is 0.
            _result = _reply.readInt() != 0 ? SharedPlanPlanConfig.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean getRemoteRequestComplete() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(ISyncService$Stub.TRANSACTION_getRemoteRequestComplete, _data, _reply, 0);
            _reply.readException();
            // The completion state is read as any non-zero int meaning true.
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void setIgnoreCurrentVersionUpdate() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Token only; nothing is returned beyond the exception header.
            mRemote.transact(ISyncService$Stub.TRANSACTION_setIgnoreCurrentVersionUpdate, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void storeCloudAccountInfo(List<CloudAccountInfo> cloudAccountInfo) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The account list is written with writeTypedList: a null list goes as count -1 and an
            // empty list as 0. Nothing beyond readException is read back.
            _data.writeTypedList(cloudAccountInfo);
            mRemote.transact(ISyncService$Stub.TRANSACTION_storeCloudAccountInfo, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
