/*
 * Carries result notifications from the process that computes them to the process holding the
 * remote ICallback binder. Every method follows the same steps: obtain a pooled Parcel, write the
 * interface token, write its arguments, fire a one-way transact with that method's transaction
 * code from ICallback.Stub, and recycle the Parcel in a finally block. The only state is the
 * remote binder given at construction, which is never reassigned. Nullable Parcelable arguments
 * are preceded by a 1 or 0 presence flag, while lists and strings rely on Parcel's own null
 * encoding.
 */
package com.velnovel.android.mdm.common.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.mdm.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.mdm.common.sdk.entities.TimestampResponse;
import com.velnovel.android.mdm.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.mdm.common.sdk.entities.UsageResponse;
import java.util.List;

/**
 * Client side of ICallback: writes each call's arguments in the order ICallback.Stub reads them. Every call is one-way.
 */
public class CallbackProxy implements ICallback {
    /**
     * Written first in every transaction so the receiving side can check which interface the bytes
     * belong to before reading any arguments. This string and the one checked on the receiving
     * side have to stay identical, or every call fails that check.
     */
    private static final String DESCRIPTOR = "com.velnovel.android.mdm.common.sdk.ICallback";

    /**
     * Binder of the remote ICallback implementation. Every method transacts on it, and asBinder
     * hands back this same object, so the proxy can be passed on by its binder.
     */
    private final IBinder mRemote;

    /**
     * Package-private, so only code in this package can wrap a binder this way. The binder is
     * stored as given, with no null check, so a null remote shows up only when the first method
     * calls transact on it.
     */
    CallbackProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public void onCheckedDatabaseConnection(boolean success) throws RemoteException {
        // Parcels come from a pool, so the finally block must recycle this one on every path,
        // including when transact throws. Any use of _data after recycle would touch a Parcel that
        // may already be handed out again.
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Booleans travel as ints: true is sent as 1 and false as 0, so the reading side sees
            // a plain int to compare with zero.
            _data.writeInt(success ? 1 : 0);
            // FLAG_ONEWAY makes transact return once the data is handed to the binder driver,
            // without waiting for the callee to run. That is why no reply Parcel is obtained and
            // null is passed, and why an exception thrown inside the remote handler never reaches
            // this caller.
            mRemote.transact(ICallback.Stub.TRANSACTION_onCheckedDatabaseConnection, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onFetchedAllTriggeredAlerts(List<TriggeredAlert> allTriggeredAlerts) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // writeTypedList writes the element count, then each element behind its own presence
            // marker. A null list is written as count -1, so null and empty lists stay distinct: a
            // two-element list sends 2 and then each alert's marker and fields.
            _data.writeTypedList(allTriggeredAlerts);
            mRemote.transact(ICallback.Stub.TRANSACTION_onFetchedAllTriggeredAlerts, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onFetchedAllTriggeredAlertsForPlan(List<TriggeredAlert> triggeredALertsForPlan) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Same list layout as onFetchedAllTriggeredAlerts. Only the transaction code differs,
            // so the receiver can tell a per-plan result from the full one.
            _data.writeTypedList(triggeredALertsForPlan);
            mRemote.transact(ICallback.Stub.TRANSACTION_onFetchedAllTriggeredAlertsForPlan, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onFetchedRawUsage(UsageResponse obj) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The 1 or 0 flag before the object is what lets null be sent. With obj null, only the
            // int 0 follows the token, so the reader has to check the flag before reading any
            // fields.
            if (obj != null) {
                _data.writeInt(1);
                // Flags 0 means the object is written as an argument, without
                // PARCELABLE_WRITE_RETURN_VALUE.
                obj.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ICallback.Stub.TRANSACTION_onFetchedRawUsage, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onFetchedUsage(UsageResponse obj) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (obj != null) {
                _data.writeInt(1);
                obj.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // Same bytes as onFetchedRawUsage for the same UsageResponse. Only the transaction
            // code tells the receiver which kind of usage result it is getting.
            mRemote.transact(ICallback.Stub.TRANSACTION_onFetchedUsage, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onFetchedUsageInRegion(UsageResponse obj) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (obj != null) {
                _data.writeInt(1);
                obj.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // Region results reuse the UsageResponse flag-then-fields layout under their own
            // transaction code.
            mRemote.transact(ICallback.Stub.TRANSACTION_onFetchedUsageInRegion, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onFetchedTotalUsage(UsageResponse obj) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (obj != null) {
                _data.writeInt(1);
                obj.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // Total usage is also a UsageResponse with the same presence flag, separated from the
            // other usage results only by the transaction code.
            mRemote.transact(ICallback.Stub.TRANSACTION_onFetchedTotalUsage, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onFetchedEarliestUsageDate(TimestampResponse obj) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (obj != null) {
                _data.writeInt(1);
                // TimestampResponse follows the same flag-then-fields layout as the usage
                // responses.
                obj.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ICallback.Stub.TRANSACTION_onFetchedEarliestUsageDate, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onFetchedDatabaseExtract(String dbExtract) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // writeString carries its own null marker, so no presence flag is written before the
            // extract string.
            _data.writeString(dbExtract);
            mRemote.transact(ICallback.Stub.TRANSACTION_onFetchedDatabaseExtract, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onFetchedDebugPackage(String debugPackage) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The debug package goes as a single string with the same encoding as the database
            // extract.
            _data.writeString(debugPackage);
            mRemote.transact(ICallback.Stub.TRANSACTION_onFetchedDebugPackage, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onExportedDatabase(ImportExportResponse response) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (response != null) {
                _data.writeInt(1);
                // Export and import results share ImportExportResponse and its layout. The
                // transaction code is what keeps the two apart on the receiving side.
                response.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ICallback.Stub.TRANSACTION_onExportedDatabase, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onImportedDatabase(ImportExportResponse response) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (response != null) {
                _data.writeInt(1);
                // Same flag and fields as onExportedDatabase, sent with the import transaction
                // code.
                response.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ICallback.Stub.TRANSACTION_onImportedDatabase, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onSharedPlanResponse(SharedPlanResponse response) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (response != null) {
                _data.writeInt(1);
                // SharedPlanResponse is written behind the same 1 or 0 flag, so a null response
                // reaches the receiver as the flag 0 alone.
                response.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ICallback.Stub.TRANSACTION_onSharedPlanResponse, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onDebugGenerateDataComplete(AutomationTaskEnum task) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            if (task != null) {
                _data.writeInt(1);
                // AutomationTaskEnum is written through its own writeToParcel behind the presence
                // flag, like the object arguments above, so a null task can still be sent.
                task.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(ICallback.Stub.TRANSACTION_onDebugGenerateDataComplete, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onCheckedNewVersionNotification(boolean isNewVersionAvailable) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Same int encoding as onCheckedDatabaseConnection, sent under its own transaction
            // code.
            _data.writeInt(isNewVersionAvailable ? 1 : 0);
            mRemote.transact(ICallback.Stub.TRANSACTION_onCheckedNewVersionNotification, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }
}
