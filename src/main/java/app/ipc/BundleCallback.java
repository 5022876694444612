/*
 * Defines a one-method Binder interface that passes an optional Bundle across processes. The
 * calling side uses BundleCallbackProxy, which writes a descriptor token, a presence flag and the
 * bundle into a Parcel and transacts code 1. The receiving side extends BundleCallbackStub, whose
 * onTransact reads those values back in the same order and calls deliverBundle. asInterface picks
 * the local object or a proxy, and a static default implementation, set once, receives calls that
 * the remote side does not handle.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BundleCallback extends IInterface {
    void deliverBundle(Bundle bundle) throws RemoteException;

    public static abstract class BundleCallbackStub extends Binder implements BundleCallback {
        /**
         * Both proxy and stub write and check this token, so the two sides must agree on it.
         */
        private static final String DESCRIPTOR = "d.r.a.a";
        public static final int TRANSACTION_deliverBundle = 1;

        public static class BundleCallbackProxy implements BundleCallback {
            public static BundleCallback defaultImpl;
            private IBinder remote;

            public BundleCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void deliverBundle(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The leading int tells onTransact whether a Bundle follows, so null is
                    // carried as 0 with no bundle data.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Reading the reply rethrows any exception the receiver wrote; the local
                    // fallback runs only when transact returns false and a default implementation
                    // is set.
                    if (this.remote.transact(TRANSACTION_deliverBundle, _data, _reply, 0) || BundleCallbackStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    BundleCallbackStub.getDefaultImpl().deliverBundle(bundle);
                } finally {
                    // Both parcels are recycled even when the transaction or the fallback throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static BundleCallback getDefaultImpl() {
            return BundleCallbackProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public BundleCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BundleCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localObj = binder.queryLocalInterface(DESCRIPTOR);
            // A local object exists only when the binder lives in this process; otherwise every
            // call is marshalled through a proxy.
            if (localObj == null || !(localObj instanceof BundleCallback)) {
                return new BundleCallbackProxy(binder);
            }
            return (BundleCallback) localObj;
        }

        public static boolean setDefaultImpl(BundleCallback impl) {
            // Only the first non-null implementation is stored; later calls return false and leave
            // it unchanged.
            if (BundleCallbackProxy.defaultImpl != null || impl == null) {
                return false;
            }
            BundleCallbackProxy.defaultImpl = impl;
            return true;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle bundle = null;
            if (code != TRANSACTION_deliverBundle) {
                // INTERFACE_TRANSACTION is answered with the descriptor, and any other unknown
                // code goes to Binder's default handling.
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // The token check must come first, and the reads that follow mirror the proxy's write
            // order.
            data.enforceInterface(DESCRIPTOR);
            if (data.readInt() != 0) {
                bundle = Bundle.CREATOR.createFromParcel(data);
            }
            deliverBundle(bundle);
            reply.writeNoException();
            return true;
        }
    }

    /**
     * A no-op implementation whose asBinder returns null, so it offers no binder to send to
     * another process.
     */
    class EmptyBundleCallback implements BundleCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void deliverBundle(Bundle bundle) {
        }
    }
}
