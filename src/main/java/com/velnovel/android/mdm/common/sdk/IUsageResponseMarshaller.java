package com.velnovel.android.mdm.common.sdk;

import android.os.RemoteException;

/**
 * Utility class used to transport SummaryUsage rows.
 */
public interface IUsageResponseMarshaller extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IUsageResponseMarshaller {
        /**
         * The interface token sent by the proxy has to equal this descriptor.
         */
        private static final java.lang.String DESCRIPTOR = "com.velnovel.android.mdm.common.sdk.IUsageResponseMarshaller";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching the descriptor lets asInterface find this object locally in the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IUsageResponseMarshaller interface, generating a proxy if needed.
         */
        public static IUsageResponseMarshaller asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local instance is returned directly, so its read writes into the caller's own
            // array.
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUsageResponseMarshaller))) {
                return ((IUsageResponseMarshaller) iin);
            }
            return new UsageResponseMarshallerProxy(obj);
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
                    // The array is copied out of the parcel, and a null array stays null.
                    _arg0 = data.createByteArray();
                    int _result = this.read(_arg0);
                    // This is a two-way call, so the reply starts with the no-exception marker
                    // before the result.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // Writing the array back after the count is what returns the filled bytes, so
                    // the proxy has to read them in the same order.
                    reply.writeByteArray(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The sole call code, positional from FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_read = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * Reads a serialized list of SummaryUsage from a set list of bytes and marshalls into an object
     *
     * @param dst
     *         byte array used to append SummaryUsage to
     *
     * @return Number of remaining items to marshall
     */
    public int read(byte[] dst) throws RemoteException;
}
