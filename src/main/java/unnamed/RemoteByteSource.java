/*
 * Binder glue for a single call, read. In another process, Proxy.read sends only the buffer's
 * length. The Stub in the owning process allocates a buffer of that length, runs the real read
 * into it, and returns the count followed by the bytes, which the Proxy copies into the caller's
 * buffer. When caller and Stub share a process, asInterface returns the Stub itself and no
 * parceling happens. A null buffer travels as length -1 and arrives as null.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (as generated from AIDL: int read(out byte[] buffer)) through which a parceled
 * job hands a large serialized payload to its reader in chunks. read returns the number of bytes
 * placed in the buffer, or -1 at the end.
 */
public interface RemoteByteSource extends IInterface {

    int read(byte[] buffer) throws RemoteException;

    public static abstract class Stub extends Binder implements RemoteByteSource {
        /**
         * Must be the same on both sides; writeInterfaceToken and enforceInterface check it on
         * every call.
         */
        private static final String DESCRIPTOR = "unnamed.RemoteByteSource";
        static final int TRANSACTION_read = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteByteSource asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this yields the Stub itself, so read becomes a direct call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof RemoteByteSource) {
                return (RemoteByteSource) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard Binder descriptor query.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_read: {
                    data.enforceInterface(DESCRIPTOR);
                    int length = data.readInt();
                    // A fresh buffer sized by the caller. The caller's bytes are never sent, only
                    // their count.
                    byte[] buffer = (length < 0) ? null : new byte[length];
                    int result = read(buffer);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // The bytes follow the count, and Proxy reads them back in that same order.
                    reply.writeByteArray(buffer);
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RemoteByteSource {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int read(byte[] buffer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(buffer == null ? -1 : buffer.length);
                    remote.transact(TRANSACTION_read, data, reply, 0);
                    // Rethrows an exception written by the remote side before any result is read.
                    reply.readException();
                    int result = reply.readInt();
                    // Copies into the caller's array; Parcel throws if the returned length differs
                    // from the array's length.
                    reply.readByteArray(buffer);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
