/*
 * Turns engine events into one-way Binder transactions on a remote IEngineEventListener, so the
 * side raising an event never waits on the listener. Each method obtains a pooled Parcel, writes
 * the interface token, writes zero or one argument, transacts with the code from
 * IEngineEventListener.Stub and FLAG_ONEWAY, then recycles the Parcel in finally. Several events
 * carry no payload, so the transaction code alone identifies them. The remote binder set in the
 * constructor is the only state and is never changed.
 */
package com.velnovel.android.mdm.common.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.entities.AppOperationStates;
import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.mdm.common.sdk.entities.ServerResponseCodeEnum;

/**
 * Client side of IEngineEventListener: writes each call's arguments in the order IEngineEventListener.Stub reads them. Every call is one-way.
 */
public class EngineEventListenerProxy implements IEngineEventListener {
    /**
     * Must be identical to the descriptor the listener's receiving side checks. It also separates
     * these transactions from ICallback's, which use a different token.
     */
    private static final String DESCRIPTOR = "com.velnovel.android.mdm.common.sdk.IEngineEventListener";

    /**
     * Set once in the constructor. Because asBinder returns it, passing this proxy to
     * SyncServiceProxy.registerEventListener forwards the remote binder it wraps rather than a new
     * object.
     */
    private final IBinder mRemote;

    EngineEventListenerProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public void onEngineStateChanged(boolean isEnabled) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // true is sent as 1 and false as 0.
            _data.writeInt(isEnabled ? 1 : 0);
            // With FLAG_ONEWAY there is no reply, so null stands in for the reply Parcel, and a
            // failure inside the listener never comes back here. transact itself can still throw
            // RemoteException, and finally still recycles _data in that case.
            mRemote.transact(IEngineEventListener.Stub.TRANSACTION_onEngineStateChanged, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onDatabaseAvailable() throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            // Only the interface token is written: the event has no arguments and is identified by
            // its transaction code alone.
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(IEngineEventListener.Stub.TRANSACTION_onDatabaseAvailable, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onDatabaseMigrationProgress(int progress) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // progress is sent unchanged. No range is checked here, so any bounds are kept only by
            // whoever produces and reads the value.
            _data.writeInt(progress);
            mRemote.transact(IEngineEventListener.Stub.TRANSACTION_onDatabaseMigrationProgress, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onAlertsTriggered() throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Another argument-free event: token only, told apart by its transaction code.
            mRemote.transact(IEngineEventListener.Stub.TRANSACTION_onAlertsTriggered, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onUsageUpdated() throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(IEngineEventListener.Stub.TRANSACTION_onUsageUpdated, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onConfigurationChanged() throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Configuration changes carry no details; a listener learns what changed by other
            // calls.
            mRemote.transact(IEngineEventListener.Stub.TRANSACTION_onConfigurationChanged, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onSharedPlanUsageUpdated(ServerResponseCodeEnum code) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The flag 1 is followed by the enum's own fields, or the flag 0 alone is sent for
            // null. The reader has to read the flag first: with code null, the payload after the
            // token is the single int 0.
            if (code != null) {
                _data.writeInt(1);
                code.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(IEngineEventListener.Stub.TRANSACTION_onSharedPlanUsageUpdated, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum code) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Same presence-flag layout as onSharedPlanUsageUpdated, under a different transaction
            // code.
            if (code != null) {
                _data.writeInt(1);
                code.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(IEngineEventListener.Stub.TRANSACTION_onSharedPlanGroupDetailsUpdated, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onLocationSettingsChanged(boolean locationOn) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Location state is sent as 1 for on and 0 for off.
            _data.writeInt(locationOn ? 1 : 0);
            mRemote.transact(IEngineEventListener.Stub.TRANSACTION_onLocationSettingsChanged, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onAppOpsModeChanged(AppOperationStates operation) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // AppOperationStates is written behind the same 1 or 0 presence flag, so a null
            // operation reaches the listener as the flag 0 alone.
            if (operation != null) {
                _data.writeInt(1);
                operation.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(IEngineEventListener.Stub.TRANSACTION_onAppOpsModeChanged, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onAutomationHelper(AutomationTaskEnum task) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Same presence-flag layout for the automation task as in onAutomationHelper's sibling
            // calls above.
            if (task != null) {
                _data.writeInt(1);
                task.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(IEngineEventListener.Stub.TRANSACTION_onAutomationHelper, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onPersistentStoreReady() throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            // Token only; the persistent store event carries no data.
            _data.writeInterfaceToken(DESCRIPTOR);
            mRemote.transact(IEngineEventListener.Stub.TRANSACTION_onPersistentStoreReady, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public void onUsageAccessPermissionGranted(String packageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The package name goes as a plain string. writeString has its own null marker, so no
            // presence flag precedes it.
            _data.writeString(packageName);
            mRemote.transact(IEngineEventListener.Stub.TRANSACTION_onUsageAccessPermissionGranted, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }
}
