/*
 * Defines a single no-argument Binder callback that tells a listener its data has changed. Unlike
 * ElementProsthesisListener and ParamListener, the call is synchronous. The Proxy passes a reply
 * Parcel with flag 0, waits for the listener's onDataUpdate to return, and then rethrows any
 * exception recorded in the reply. Stub.asInterface returns the local Stub directly when caller
 * and listener share a process, and a Proxy otherwise.
 */
package com.quatetia.adtd.adtlab.appCore.service;

public interface MainCoreListener extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.quatetia.adtd.adtlab.appCore.service.MainCoreListener {
        /**
         * Interface token written by the Proxy and checked in onTransact before the callback runs.
         */
        private static final java.lang.String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.MainCoreListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quatetia.adtd.adtlab.appCore.service.MainCoreListener interface,
         * generating a proxy if needed.
         */
        public static com.quatetia.adtd.adtlab.appCore.service.MainCoreListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from this process yields the Stub itself, so onDataUpdate runs directly on
            // the caller's thread without a Parcel.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && iin instanceof com.quatetia.adtd.adtlab.appCore.service.MainCoreListener))
            {
                return ((com.quatetia.adtd.adtlab.appCore.service.MainCoreListener) iin);
            }
            return new Proxy(obj);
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
                case TRANSACTION_onDataUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback runs before the success marker is written, so the reply reports
                    // success only after onDataUpdate has returned normally.
                    this.onDataUpdate();
                    // writeNoException is the marker that the Proxy's readException checks.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The only method, so its code is exactly FIRST_CALL_TRANSACTION; both sides must use the
         * same value.
         */
        static final int TRANSACTION_onDataUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements com.quatetia.adtd.adtlab.appCore.service.MainCoreListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onDataUpdate() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking two-way call: the calling thread waits until
                    // the listener's onDataUpdate has finished.
                    mRemote.transact(Stub.TRANSACTION_onDataUpdate, _data, _reply, 0);
                    // readException rethrows an exception the remote side wrote into the reply, or
                    // returns quietly when writeNoException was written.
                    _reply.readException();
                } finally {
                    // Both pooled Parcels are recycled in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void onDataUpdate() throws android.os.RemoteException;
}
