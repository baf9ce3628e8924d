package com.velnovel.android.mdm.common.sdk;

import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.entities.AppOperationStates;
import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.mdm.common.sdk.entities.ServerResponseCodeEnum;

/**
 * Defines an engine event listener interface
 */

public interface IEngineEventListener extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IEngineEventListener {

        /**
         * This descriptor must match the token the sending side writes, or enforceInterface throws
         * on every call.
         */
        private static final java.lang.String DESCRIPTOR = "com.velnovel.android.mdm.common.sdk.IEngineEventListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching the descriptor lets asInterface return this object directly to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IEngineEventListener interface, generating a proxy if needed.
         */
        public static IEngineEventListener asInterface(android.os.IBinder obj) {
            // A null binder gives a null listener rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // A local instance is returned directly, so in-process callbacks run without parceling
            // and on the caller's thread.
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IEngineEventListener))) {
                return ((IEngineEventListener) iin);
            }
            return new EngineEventListenerProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Arguments are read in the same order and format the proxy writes them, so both sides
            // must change together.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onEngineStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Any nonzero int reads as true.
                    _arg0 = 0 != data.readInt();
                    this.onEngineStateChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onDatabaseAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    // Calls with no arguments still check the token before dispatching.
                    this.onDatabaseAvailable();
                    return true;
                }
                case TRANSACTION_onDatabaseMigrationProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The progress value is passed through unchecked, so the listener sees
                    // whatever range the sender uses.
                    _arg0 = data.readInt();
                    this.onDatabaseMigrationProgress(_arg0);
                    return true;
                }
                case TRANSACTION_onAlertsTriggered: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAlertsTriggered();
                    return true;
                }
                case TRANSACTION_onUsageUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onUsageUpdated();
                    return true;
                }
                case TRANSACTION_onConfigurationChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onConfigurationChanged();
                    return true;
                }
                case TRANSACTION_onSharedPlanUsageUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    ServerResponseCodeEnum _arg0;
                    // A zero presence flag means the sender passed null, so the code argument may
                    // be null.
                    if ((0 != data.readInt())) {
                        _arg0 = ServerResponseCodeEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onSharedPlanUsageUpdated(_arg0);
                    return true;
                }
                case TRANSACTION_onSharedPlanGroupDetailsUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    ServerResponseCodeEnum _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = ServerResponseCodeEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onSharedPlanGroupDetailsUpdated(_arg0);
                    return true;
                }
                case TRANSACTION_onLocationSettingsChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.onLocationSettingsChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onAppOpsModeChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    AppOperationStates _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = AppOperationStates.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onAppOpsModeChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onAutomationHelper: {
                    data.enforceInterface(DESCRIPTOR);
                    AutomationTaskEnum _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = AutomationTaskEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onAutomationHelper(_arg0);
                    return true;
                }
                case TRANSACTION_onPersistentStoreReady: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPersistentStoreReady();
                    return true;
                }
                case TRANSACTION_onUsageAccessPermissionGranted: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The package name may be null if the sender wrote a null string.
                    _arg0 = data.readString();
                    this.onUsageAccessPermissionGranted(_arg0);
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Transaction numbers are positional, so the order must stay identical on both sides of
         * the binder.
         */
        static final int TRANSACTION_onEngineStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDatabaseAvailable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onDatabaseMigrationProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onAlertsTriggered = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onUsageUpdated = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onConfigurationChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onSharedPlanUsageUpdated = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onSharedPlanGroupDetailsUpdated = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onLocationSettingsChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onAppOpsModeChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
            static final int TRANSACTION_onAutomationHelper = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
            static final int TRANSACTION_onPersistentStoreReady = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
            static final int TRANSACTION_onUsageAccessPermissionGranted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    }

    /**
     * Notifies the calling app that the engine has changed state between enabled/disabled.
     */
    public void onEngineStateChanged(boolean isEnabled) throws RemoteException;

    /**
     * Notifies the calling app that the backing database is ready to receive requests.
     */
    public void onDatabaseAvailable() throws RemoteException;

    /**
     * Notifies the calling app of the progress of database migration
     */
    public void onDatabaseMigrationProgress(int progress) throws RemoteException;

    /**
     * Notifies the calling app that one or more alerts have triggered.
     */
    public void onAlertsTriggered() throws RemoteException;

    /**
     * Notifies the calling app that a usage update has completed in the engine.
     */
    public void onUsageUpdated() throws RemoteException;

    /**
     * Notifies the calling app that plan configuration has changed (rate, alert, cycle, etc).
     * requery to repopulate data.
     */
    public void onConfigurationChanged() throws RemoteException;

    /**
     * Notifies the engine that the local Shared Plan Usage counter has been updated.
     */
    public void onSharedPlanUsageUpdated(ServerResponseCodeEnum code) throws RemoteException;

    /**
     * Notifies the engine that the local Shared Plan Group Details object has been updated.
     */
    public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum code) throws RemoteException;

    /**
     * Notifies the calling app that global location settings have changed.
     */
    public void onLocationSettingsChanged(boolean locationOn) throws RemoteException;

    /**
     * Notifies the calling app that global usage permissions have changed.
     */
    public void onAppOpsModeChanged(AppOperationStates operation) throws RemoteException;

    /**
     * Notifies the calling app that an automated task has completed.
     *
     * @param task
     *         The requested AutomationTaskEnum.
     */
    public void onAutomationHelper(AutomationTaskEnum task) throws RemoteException;

    /**
     * Notifies the calling app that persistent store is now available for use
     */
    public void onPersistentStoreReady() throws RemoteException;

    /**
     * Notifies the calling app that usage access permission has been granted to the specified package.
     *
     * @param packageName
     *         The package name which has been granted access.
     */
    public void onUsageAccessPermissionGranted(String packageName) throws RemoteException;
}
