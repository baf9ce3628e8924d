/*
 * AsyncServiceProxy turns each IAsyncService method into one binder transaction on the remote
 * binder it wraps. Every method follows the same steps: obtain a Parcel, write the interface
 * descriptor, write the arguments in a fixed order, send with FLAG_ONEWAY and no reply parcel, and
 * recycle the parcel in a finally block. Because transact returns without waiting and no reply is
 * read, a result can only travel back through the ICallback binder that is written last. The
 * argument order and encodings here are the wire format, so any change must be mirrored in the
 * stub that reads them.
 */
package com.velnovel.android.mdm.common.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.entities.GeoRegion;
import com.velnovel.android.mdm.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.MdmDate;
import com.velnovel.android.mdm.common.sdk.entities.PlanConfig;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.mdm.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.common.sdk.entities.UsageFilterEnum;
import java.util.List;

/**
 * Client side of IAsyncService: writes each call's arguments in the order IAsyncService.Stub reads them. Every call is one-way.
 */
public class AsyncServiceProxy implements IAsyncService {
    /**
     * Written as the interface token at the head of every parcel; it has to match the descriptor
     * that IAsyncService.Stub uses.
     */
    private static final String DESCRIPTOR = "com.velnovel.android.mdm.common.sdk.IAsyncService";

    /**
     * The remote service's binder; every call is sent through it, and asBinder returns it
     * unchanged.
     */
    private final IBinder mRemote;

    /**
     * Package-private, so only code in this package creates proxies.
     */
    AsyncServiceProxy(IBinder remote) {
        mRemote = remote;
    }

    /**
     * Returns the wrapped remote binder itself, not a local object, so identity checks and death
     * links made on it apply to the service's binder.
     */
    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    /**
     * The smallest layout: the token and the callback binder. A null callback is written as a null
     * binder, so the service receives null and has nothing to report to.
     */
    @Override
    public void checkDatabaseConnection(ICallback iCallback) throws RemoteException {
        // Each call obtains its own parcel in a local variable, so concurrent calls from different
        // threads never share a buffer.
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            // With FLAG_ONEWAY and a null reply, transact hands the parcel to the binder driver
            // and returns without waiting for the service to run; an exception thrown inside the
            // service is not delivered back here.
            mRemote.transact(IAsyncService.Stub.TRANSACTION_checkDatabaseConnection, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Runs even when transact throws, returning the parcel to the pool; _data must not be
            // touched after this.
            _data.recycle();
        }
    }

    /**
     * Same layout as checkDatabaseConnection; only the transaction code tells the two calls apart.
     */
    @Override
    public void fetchAllTriggeredAlerts(ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchAllTriggeredAlerts, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void fetchTriggeredAlertsForPlan(PlanConfig planConfig, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Nullable parcelables use a presence marker: a null plan writes the single int 0, and
            // a non-null plan writes 1 followed by its own fields, so the reader checks the marker
            // before it reads a PlanConfig.
            if (planConfig != null) {
                _data.writeInt(1);
                planConfig.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchTriggeredAlertsForPlan, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Layout: subscriberId, start, end, the plan list, category, filter, callback. For a null
     * category and a non-null filter the parcel holds the int 0, then the int 1 followed by the
     * filter's fields.
     */
    @Override
    public void fetchRawUsage(String subscriberId, long start, long end, List<PlanConfig> planConfigs, UsageCategoryEnum category, UsageFilterEnum filter, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // A null subscriberId is written as a null string and read back as null, so strings
            // need no presence marker.
            _data.writeString(subscriberId);
            _data.writeLong(start);
            _data.writeLong(end);
            // writeTypedList writes the element count followed by each element; a null list is
            // written as -1 and read back as null, while an empty list writes 0.
            _data.writeTypedList(planConfigs);
            if (category != null) {
                _data.writeInt(1);
                category.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (filter != null) {
                _data.writeInt(1);
                filter.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // The callback goes last in every call that has one; its binder is sent rather than a
            // copy of the object, so the service reaches back into this process through it.
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchRawUsage, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * The widest call. After the fields it shares with fetchRawUsage it appends doFillGaps and
     * isOffpeakProfiled as ints, the interval type with a marker, the bare intervalCount and the
     * calendar start with a marker. With doFillGaps true, isOffpeakProfiled false, a set interval
     * type and a null calendar start, the tail reads 1, 0, 1 and the type, the count, 0, then the
     * callback.
     */
    @Override
    public void fetchUsage(String subscriberId, long start, long end, List<PlanConfig> planConfigs, UsageCategoryEnum category, UsageFilterEnum filter, boolean doFillGaps, boolean isOffpeakProfiled, IntervalTypeEnum intervalType, int intervalCount, MdmDate calendarIntervalStart, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(subscriberId);
            _data.writeLong(start);
            _data.writeLong(end);
            _data.writeTypedList(planConfigs);
            if (category != null) {
                _data.writeInt(1);
                category.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (filter != null) {
                _data.writeInt(1);
                filter.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // Booleans travel as ints: 1 for true and 0 for false.
            _data.writeInt(doFillGaps ? 1 : 0);
            _data.writeInt(isOffpeakProfiled ? 1 : 0);
            if (intervalType != null) {
                _data.writeInt(1);
                intervalType.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // intervalCount has no marker, because a primitive is always present; nothing here
            // checks its sign.
            _data.writeInt(intervalCount);
            if (calendarIntervalStart != null) {
                _data.writeInt(1);
                calendarIntervalStart.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchUsage, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Unlike the other usage fetches, the region sits between end and the plan list, and no
     * interval data is sent; only doFillGaps follows the filter.
     */
    @Override
    public void fetchUsageInRegion(String subscriberId, long start, long end, GeoRegion geoRegion, List<PlanConfig> planConfigs, UsageCategoryEnum category, UsageFilterEnum filter, boolean doFillGaps, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(subscriberId);
            _data.writeLong(start);
            _data.writeLong(end);
            if (geoRegion != null) {
                _data.writeInt(1);
                geoRegion.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeTypedList(planConfigs);
            if (category != null) {
                _data.writeInt(1);
                category.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (filter != null) {
                _data.writeInt(1);
                filter.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeInt(doFillGaps ? 1 : 0);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchUsageInRegion, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Byte for byte the same argument layout as fetchRawUsage; only the transaction code tells the
     * two requests apart.
     */
    @Override
    public void fetchTotalUsage(String subscriberId, long start, long end, List<PlanConfig> planConfigs, UsageCategoryEnum category, UsageFilterEnum filter, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(subscriberId);
            _data.writeLong(start);
            _data.writeLong(end);
            _data.writeTypedList(planConfigs);
            if (category != null) {
                _data.writeInt(1);
                category.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (filter != null) {
                _data.writeInt(1);
                filter.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchTotalUsage, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Takes no time range and no filter: subscriberId, the plan list, the category with its
     * marker, then the callback.
     */
    @Override
    public void fetchEarliestUsageDate(String subscriberId, List<PlanConfig> planConfigs, UsageCategoryEnum category, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(subscriberId);
            _data.writeTypedList(planConfigs);
            if (category != null) {
                _data.writeInt(1);
                category.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchEarliestUsageDate, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Like fetchEarliestUsageDate without the category, so the only null handling in this parcel
     * is the plan list's -1 encoding.
     */
    @Override
    public void fetchEarliestLocationUsageDate(String subscriberId, List<PlanConfig> planConfigs, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(subscriberId);
            _data.writeTypedList(planConfigs);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchEarliestLocationUsageDate, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Sends from and to as raw longs in that order; nothing here checks that from is not after to,
     * so the range reaches the service exactly as given.
     */
    @Override
    public void fetchDatabaseExtract(long from, long to, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeLong(from);
            _data.writeLong(to);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchDatabaseExtract, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * The path travels as a string, not as an open file, so it is interpreted by the receiving
     * process; a null path is written as a null string.
     */
    @Override
    public void exportDatabase(String path, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(path);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_exportDatabase, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Same two-long layout as fetchDatabaseExtract under its own transaction code.
     */
    @Override
    public void fetchDebugPackage(long from, long to, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeLong(from);
            _data.writeLong(to);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchDebugPackage, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Writes the path, then newPlanCappedValue as a long; the value is passed through without any
     * check.
     */
    @Override
    public void importDatabase(String path, long newPlanCappedValue, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(path);
            _data.writeLong(newPlanCappedValue);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_importDatabase, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Carries no callback, so with a one-way call the caller learns nothing about the outcome;
     * only the syncImmediately int, 1 or 0, follows the token.
     */
    @Override
    public void sendGenericSyncRequest(boolean syncImmediately) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(syncImmediately ? 1 : 0);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendGenericSyncRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Key, then callback; the key is written as given, null included.
     */
    @Override
    public void sendGroupSyncRequest(String key, ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(key);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendGroupSyncRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * The key comes before the pin; both are strings, so a swap of the two arguments is not caught
     * by the types.
     */
    @Override
    public void sendGroupFetchRequestWithPin(String key, String pin, ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(key);
            _data.writeString(pin);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendGroupFetchRequestWithPin, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Only the pin and the callback are sent; there is no key.
     */
    @Override
    public void sendGroupFetchServerIdOnlyRequestWithPin(String pin, ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(pin);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendGroupFetchServerIdOnlyRequestWithPin, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Order: groupName, subnetId, the plan config with its marker, isSynced as 1 or 0, the device
     * list, callback. The list uses the typed-list encoding, so null arrives as null and an empty
     * list as empty.
     */
    @Override
    public void sendGroupUpdateRequest(String groupName, String subnetId, SharedPlanPlanConfig planConfig, boolean isSynced, List<SharedPlanDevice> deviceList, ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(groupName);
            _data.writeString(subnetId);
            if (planConfig != null) {
                _data.writeInt(1);
                planConfig.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeInt(isSynced ? 1 : 0);
            _data.writeTypedList(deviceList);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendGroupUpdateRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Replaces the device list of sendGroupUpdateRequest with a second boolean,
     * mayHaveDuplicatesWithServer, written right after isSynced; with both true the two ints are
     * 1, 1.
     */
    @Override
    public void sendGroupUpdateRequestWithLocalDevices(String groupName, String subnetId, SharedPlanPlanConfig planConfig, boolean isSynced, boolean mayHaveDuplicatesWithServer, ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(groupName);
            _data.writeString(subnetId);
            if (planConfig != null) {
                _data.writeInt(1);
                planConfig.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeInt(isSynced ? 1 : 0);
            _data.writeInt(mayHaveDuplicatesWithServer ? 1 : 0);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendGroupUpdateRequestWithLocalDevices, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Key, then callback, the same shape as sendGroupSyncRequest and sendGroupLeaveRequest.
     */
    @Override
    public void sendGroupDeleteRequest(String key, ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(key);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendGroupDeleteRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Sends only the group name and the callback.
     */
    @Override
    public void sendGroupCreateRequest(String groupName, ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(groupName);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendGroupCreateRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * The request type is an enum that writes itself to the parcel, so it takes the same presence
     * marker as other parcelables: 0 alone for null, otherwise 1 followed by the value.
     */
    @Override
    public void sendGroupPinUpdateRequest(String pin, SharedPlanPinRequestTypeEnum requestType, ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(pin);
            if (requestType != null) {
                _data.writeInt(1);
                requestType.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendGroupPinUpdateRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Token and callback only; this call, sendDeviceRegisterRequest and
     * sendCombinedJoinAndRegisterRequest differ solely in their transaction codes.
     */
    @Override
    public void sendGroupJoinRequest(ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendGroupJoinRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Callback-only layout, as in sendGroupJoinRequest.
     */
    @Override
    public void sendDeviceRegisterRequest(ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendDeviceRegisterRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * authKey first, then the device with its marker, then the callback.
     */
    @Override
    public void sendDeviceDeletionRequest(String authKey, SharedPlanDevice device, ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(authKey);
            if (device != null) {
                _data.writeInt(1);
                // The device is flattened into this parcel, so the service receives a copy; later
                // changes to device on this side are not seen there.
                device.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendDeviceDeletionRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * One transaction with the callback-only layout, rather than separate calls to the join and
     * register methods.
     */
    @Override
    public void sendCombinedJoinAndRegisterRequest(ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendCombinedJoinAndRegisterRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Key and callback, like sendGroupDeleteRequest; only the transaction code differs.
     */
    @Override
    public void sendGroupLeaveRequest(String key, ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(key);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendGroupLeaveRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * from and to as longs, then the callback, matching the range layout of fetchDatabaseExtract.
     */
    @Override
    public void sendStatsFetchRequest(long from, long to, ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeLong(from);
            _data.writeLong(to);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendStatsFetchRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Here the device comes before the range, so the order is marker and device, from, to,
     * callback.
     */
    @Override
    public void sendStatsDetailFetchRequest(SharedPlanDevice sharedPlanDevice, long from, long to, ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (sharedPlanDevice != null) {
                _data.writeInt(1);
                sharedPlanDevice.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeLong(from);
            _data.writeLong(to);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendStatsDetailFetchRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * No arguments besides the callback.
     */
    @Override
    public void sendStatsReportRequest(ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_sendStatsReportRequest, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * The shared-plan usage fetches all send subscriberId, the target object with its marker,
     * start, end, then the callback; here the target is a SharedPlanUser.
     */
    @Override
    public void fetchUsageForSharedPlanUser(String subscriberId, SharedPlanUser sharedPlanUser, long start, long end, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(subscriberId);
            if (sharedPlanUser != null) {
                _data.writeInt(1);
                sharedPlanUser.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeLong(start);
            _data.writeLong(end);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchUsageForSharedPlanUser, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Same layout as fetchUsageForSharedPlanUser, with a SharedPlanDevice as the target.
     */
    @Override
    public void fetchUsageForSharedPlanDevice(String subscriberId, SharedPlanDevice sharedPlanDevice, long start, long end, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(subscriberId);
            if (sharedPlanDevice != null) {
                _data.writeInt(1);
                sharedPlanDevice.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeLong(start);
            _data.writeLong(end);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchUsageForSharedPlanDevice, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Same layout again, with a SharedPlanGroup as the target.
     */
    @Override
    public void fetchUsageForSharedPlanGroup(String subscriberId, SharedPlanGroup sharedPlanGroup, long start, long end, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(subscriberId);
            if (sharedPlanGroup != null) {
                _data.writeInt(1);
                sharedPlanGroup.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeLong(start);
            _data.writeLong(end);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchUsageForSharedPlanGroup, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Callback-only, like fetchAllTriggeredAlerts, under a separate transaction code.
     */
    @Override
    public void fetchAllSharedPlanTriggeredAlerts(ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_fetchAllSharedPlanTriggeredAlerts, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Here intervalType is a bare int rather than the IntervalTypeEnum that fetchUsage sends, so
     * no marker precedes it. The prefixes go through writeStringArray, which writes -1 for a null
     * array and otherwise the length followed by each string.
     */
    @Override
    public void debugGenerateData(long spanStart, long spanEnd, int intervalCount, int intervalType, String[] deviceNamePrefix, int randomChance, boolean createLocal, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeLong(spanStart);
            _data.writeLong(spanEnd);
            _data.writeInt(intervalCount);
            _data.writeInt(intervalType);
            _data.writeStringArray(deviceNamePrefix);
            _data.writeInt(randomChance);
            _data.writeInt(createLocal ? 1 : 0);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_debugGenerateData, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Prefix array, randomChance, then callback; the array uses the same length-prefixed encoding
     * as in debugGenerateData.
     */
    @Override
    public void debugCreateInstallationEvent(String[] deviceNamePrefix, int randomChance, ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStringArray(deviceNamePrefix);
            _data.writeInt(randomChance);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_debugCreateInstallationEvent, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Sends no callback. The name array and the result array are written one after the other, each
     * with its own length, and nothing here checks that the two lengths agree.
     */
    @Override
    public void handlePermissionStateChange(String[] permissionList, int[] permissionResult) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStringArray(permissionList);
            // writeIntArray uses the same length-prefixed form, with -1 for a null array.
            _data.writeIntArray(permissionResult);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_handlePermissionStateChange, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Callback-only layout, like the other calls that take no argument besides the callback.
     */
    @Override
    public void checkNewVersionNotification(ICallback iCallback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStrongBinder(iCallback != null ? iCallback.asBinder() : null);
            mRemote.transact(IAsyncService.Stub.TRANSACTION_checkNewVersionNotification, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }
}
