package com.velnovel.android.mdm.common.sdk;

import android.os.RemoteException;

/**
 * Utility class used to transport Plan rows.
 *
 * @see IUsageResponseMarshaller
 */

public interface IPlanDetailsMarshaller extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IPlanDetailsMarshaller {

        /**
         * The proxy's interface token has to equal this descriptor for enforceInterface to accept
         * the call.
         */
        private static final java.lang.String DESCRIPTOR = "com.velnovel.android.mdm.common.sdk.IPlanDetailsMarshaller";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching the descriptor lets same-process callers receive this object without a
            // proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPlanDetailsMarshaller interface, generating a proxy if needed.
         */
        public static IPlanDetailsMarshaller asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local implementation is used directly, and then the caller's array is filled in
            // place instead of being copied back.
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPlanDetailsMarshaller))) {
                return ((IPlanDetailsMarshaller) iin);
            }
            return new PlanDetailsMarshallerProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_read: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    // The array arrives as a fresh copy, and a null array from the sender stays
                    // null.
                    _arg0 = data.createByteArray();
                    int _result = this.read(_arg0);
                    // Unlike the callback interfaces, this call is two-way, so the reply must
                    // begin with the no-exception marker the proxy checks first.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The buffer is written back after the result so that what read placed in it
                    // reaches the caller, who must read the int first and then the bytes.
                    reply.writeByteArray(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The only call code; changing its offset breaks peers built against it.
         */
        static final int TRANSACTION_read = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * Reads a serialized list of Plan from a set list of bytes and marshals into an object.
     *
     * @param dst
     *         Object containing the serialized bytes
     *
     * @return Number of remaining items to marshall
     */
    public int read(byte[] dst) throws RemoteException;
}
