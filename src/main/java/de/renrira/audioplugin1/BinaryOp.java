/*
 * Binder interface with one remote call, getUri. Stub.asInterface hands back the local object when
 * the binder lives in the same process, and otherwise wraps it in a Proxy that marshals the call.
 * On the wire the request carries only the interface token. The reply carries the exception
 * header, an int flag of 1 or 0, and the Uri's parcel data only when the flag is 1. Both sides
 * must agree on DESCRIPTOR and the transaction code.
 */
package de.renrira.audioplugin1;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BinaryOp extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements BinaryOp {
        /**
         * Cast an IBinder object into an BinaryOp interface,
         * generating a proxy if needed.
         */
        public static BinaryOp asInterface(IBinder obj) {
            // A null binder maps to a null interface.
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the implementation is in this process, so calls go to it
            // directly without parcels.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof BinaryOp))) {
                return ((BinaryOp) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getUri: {
                    // Rejects callers whose interface token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    Uri _result = this.getUri();
                    reply.writeNoException();
                    // The flag lets a null Uri cross the boundary, since a null cannot be written
                    // as a parcelable.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Answers the standard descriptor query with this interface's name.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Codes this stub does not handle fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements BinaryOp {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Uri getUri() throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, even when
                // the call throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Uri _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUri, _data, _reply, 0);
                    // Rethrows an exception the remote side reported before any result is read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Uri.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        private static final java.lang.String DESCRIPTOR = "de.renrira.audioplugin1.IBinaryOp";

        /**
         * The first and only call code; the proxy and onTransact must use the same value.
         */
        static final int TRANSACTION_getUri = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public abstract Uri getUri() throws RemoteException;
}
