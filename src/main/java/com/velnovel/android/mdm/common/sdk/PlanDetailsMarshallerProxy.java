/*
 * Performs a blocking read through a remote IPlanDetailsMarshaller. The caller's buffer is sent,
 * the remote side replies with an int and a byte array, and the returned bytes are copied into
 * that same buffer. The int from the reply is returned.
 */
package com.velnovel.android.mdm.common.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IPlanDetailsMarshaller: sends the buffer, then reads back the count and the bytes
 * IPlanDetailsMarshaller.Stub put in it.
 */
public class PlanDetailsMarshallerProxy implements IPlanDetailsMarshaller {
    private static final String DESCRIPTOR = "com.velnovel.android.mdm.common.sdk.IPlanDetailsMarshaller";

    private final IBinder mRemote;

    PlanDetailsMarshallerProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public int read(byte[] dst) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeByteArray(dst);
            // Flags 0 makes the call wait for the reply.
            mRemote.transact(IPlanDetailsMarshaller.Stub.TRANSACTION_read, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            // readByteArray fills dst in place and requires the returned array's length to equal
            // dst.length; on a mismatch Parcel throws a RuntimeException.
            _reply.readByteArray(dst);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
