/*
 * Defines the callback contract through which results of earlier requests are delivered back
 * across a Binder connection, with one method per result kind and each method taking a single
 * argument. The nested Stub is the receiving side: a subclass implements the callbacks, and the
 * Binder framework hands each incoming Parcel to onTransact. onTransact checks the interface
 * token, rebuilds the argument from the Parcel and invokes the matching method on this object.
 * asInterface turns an IBinder into an ICallback, returning the local object when one is
 * registered in this process and a CallbackProxy otherwise. The transaction code constants tie
 * each Parcel to its method, so the sending side must use the same numbering and the same write
 * order for each argument.
 */
package com.velnovel.android.mdm.common.sdk;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.mdm.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.mdm.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.mdm.common.sdk.entities.TimestampResponse;
import com.velnovel.android.mdm.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.mdm.common.sdk.entities.UsageResponse;

/**
 * Main Engine event listener
 */
public interface ICallback extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ICallback {

        /**
         * Interface token shared by both sides: the constructor registers it, every
         * enforceInterface call checks it, and INTERFACE_TRANSACTION returns it, so changing it
         * breaks any sender still writing the old token.
         */
        private static final java.lang.String DESCRIPTOR = "com.velnovel.android.mdm.common.sdk.ICallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it again when the binder is used inside the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ICallback interface, generating a proxy if needed.
         */
        public static ICallback asInterface(android.os.IBinder obj) {
            // A null binder maps to a null callback rather than to a proxy, so callers must check
            // the result.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface yields non-null only for a binder that had an interface attached
            // under this same token, which for a Stub happens in its constructor.
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub itself is returned, so callbacks run as direct calls
            // with no parceling; the instanceof check guards against a different type registered
            // under the same token.
            if (((iin != null) && (iin instanceof ICallback))) {
                return ((ICallback) iin);
            }
            // Any other binder, such as one from another process, is wrapped in a new
            // CallbackProxy on each call.
            return new CallbackProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Each case handles one callback and returns true once it is dispatched; no case
            // except INTERFACE_TRANSACTION writes to reply, so the sender gets no return value
            // from any callback.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's interface query by writing the token, without
                    // calling any callback.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCheckedDatabaseConnection: {
                    // enforceInterface reads the token the sender wrote first and throws if it is
                    // not DESCRIPTOR, so the argument reads that follow start right after it.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Booleans travel as ints: any nonzero value becomes true, so 1 gives true and
                    // 0 gives false.
                    _arg0 = (0 != data.readInt());
                    this.onCheckedDatabaseConnection(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedAllTriggeredAlerts: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<TriggeredAlert> _arg0;
                    // createTypedArrayList reads a length, then that many elements through
                    // TriggeredAlert.CREATOR; a length of -1 yields a null list, so the callback
                    // may receive null as well as an empty list.
                    _arg0 = data.createTypedArrayList(TriggeredAlert.CREATOR);
                    this.onFetchedAllTriggeredAlerts(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedAllTriggeredAlertsForPlan: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<TriggeredAlert> _arg0;
                    _arg0 = data.createTypedArrayList(TriggeredAlert.CREATOR);
                    this.onFetchedAllTriggeredAlertsForPlan(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedRawUsage: {
                    data.enforceInterface(DESCRIPTOR);
                    UsageResponse _arg0;
                    // Nullable parcelables are preceded by a presence flag: 0 means the sender
                    // wrote null and nothing follows, while any other value means the object's
                    // fields follow and CREATOR rebuilds it. The same pattern repeats for every
                    // object argument below.
                    if ((0 != data.readInt())) {
                        _arg0 = UsageResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onFetchedRawUsage(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedUsage: {
                    data.enforceInterface(DESCRIPTOR);
                    UsageResponse _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = UsageResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onFetchedUsage(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedUsageInRegion: {
                    data.enforceInterface(DESCRIPTOR);
                    UsageResponse _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = UsageResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onFetchedUsageInRegion(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedTotalUsage: {
                    data.enforceInterface(DESCRIPTOR);
                    UsageResponse _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = UsageResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onFetchedTotalUsage(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedEarliestUsageDate: {
                    data.enforceInterface(DESCRIPTOR);
                    TimestampResponse _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = TimestampResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onFetchedEarliestUsageDate(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedDatabaseExtract: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // readString returns null when the sender wrote a null string, so the extract
                    // can arrive as null.
                    _arg0 = data.readString();
                    this.onFetchedDatabaseExtract(_arg0);
                    return true;
                }
                case TRANSACTION_onFetchedDebugPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onFetchedDebugPackage(_arg0);
                    return true;
                }
                case TRANSACTION_onExportedDatabase: {
                    data.enforceInterface(DESCRIPTOR);
                    ImportExportResponse _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = ImportExportResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onExportedDatabase(_arg0);
                    return true;
                }
                case TRANSACTION_onImportedDatabase: {
                    data.enforceInterface(DESCRIPTOR);
                    ImportExportResponse _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = ImportExportResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onImportedDatabase(_arg0);
                    return true;
                }
                case TRANSACTION_onSharedPlanResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedPlanResponse _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = SharedPlanResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onSharedPlanResponse(_arg0);
                    return true;
                }
                case TRANSACTION_onDebugGenerateDataComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    AutomationTaskEnum _arg0;
                    if ((0 != data.readInt())) {
                        // The task value is rebuilt through its CREATOR like the other
                        // parcelables, so the callback receives null rather than a default task
                        // when the flag is 0.
                        _arg0 = AutomationTaskEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onDebugGenerateDataComplete(_arg0);
                    return true;
                }
                case TRANSACTION_onCheckedNewVersionNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.onCheckedNewVersionNotification(_arg0);
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling, which serves the
            // framework's own codes and reports any unknown code as not handled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, numbered 0 through 14 in the
         * order the methods are declared below. The sender must use identical numbers, so
         * inserting or reordering a method shifts every later code and breaks dispatch against an
         * older sender.
         */
        static final int TRANSACTION_onCheckedDatabaseConnection = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onFetchedAllTriggeredAlerts = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onFetchedAllTriggeredAlertsForPlan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onFetchedRawUsage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onFetchedUsage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onFetchedUsageInRegion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onFetchedTotalUsage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onFetchedEarliestUsageDate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onFetchedDatabaseExtract = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onFetchedDebugPackage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_onExportedDatabase = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_onImportedDatabase = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_onSharedPlanResponse = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_onDebugGenerateDataComplete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        /**
         * This is the last code, FIRST_CALL_TRANSACTION + 14; a new callback would take + 15,
         * along with a new case in onTransact and a matching method below.
         */
        static final int TRANSACTION_onCheckedNewVersionNotification = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    }

    /**
     * Returns result of remote database connection validation request
     */
    public void onCheckedDatabaseConnection(boolean success) throws RemoteException;

    /**
     * Returns a set of all {@link TriggeredAlert}s associated with all of the Device's {@link Plan}s.
     */
    public void onFetchedAllTriggeredAlerts(java.util.List<TriggeredAlert> allTriggeredAlerts) throws RemoteException;

    /**
     * Returns a set of all {@link TriggeredAlert}s associated with given {@link Plan}.
     */
    public void onFetchedAllTriggeredAlertsForPlan(java.util.List<TriggeredAlert> triggeredALertsForPlan) throws RemoteException;

    /**
     * Returns a set of Usage records for the given time inverval and query requestor
     */
    public void onFetchedRawUsage(UsageResponse obj) throws RemoteException;

    /**
     * Returns a set of Usage records for the given time interval and query request
     */
    public void onFetchedUsage(UsageResponse obj) throws RemoteException;

    /**
     * Returns a set of Usage records for the given time interval and query request.
     */
    public void onFetchedUsageInRegion(UsageResponse obj) throws RemoteException;

    /**
     * Returns the current plan usage since the last plan cycle rollover
     */
    public void onFetchedTotalUsage(UsageResponse obj) throws RemoteException;

    /**
     * Returns the earliest usage date available in the database
     */
    public void onFetchedEarliestUsageDate(TimestampResponse obj) throws RemoteException;

    /**
     * Returns array of bytes, stored in a String, containing database file
     */
    public void onFetchedDatabaseExtract(java.lang.String dbExtract) throws RemoteException;

    /**
     * Returns the debug package
     */
    public void onFetchedDebugPackage(java.lang.String debugPackage) throws RemoteException;

    /**
     * Returns result of database export
     */
    public void onExportedDatabase(ImportExportResponse response) throws RemoteException;

    /**
     * Returns result of database import
     */
    public void onImportedDatabase(ImportExportResponse response) throws RemoteException;

    /**
     * Returns result of Shared Plan-based request
     */
    public void onSharedPlanResponse(SharedPlanResponse response) throws RemoteException;

    /**
     * Notify calling app that the debug generate data automated task has completed.
     * @param task
     *         The AutomationTaskEnum that has completed.
     */
    public void onDebugGenerateDataComplete(AutomationTaskEnum task) throws RemoteException;

    /**
     * Notifies the calling app that a new version is available for download
     */
    public void onCheckedNewVersionNotification(boolean isNewVersionAvailable) throws RemoteException;
}
