/*
 * Defines a one-way Binder callback that delivers parameters to a listener, either a single Param
 * or a Bundle of them. Stub.asInterface turns an IBinder into either the local Stub or a Proxy.
 * The Proxy writes the interface token, a presence flag and the object into a Parcel and sends it
 * with FLAG_ONEWAY. Stub.onTransact reads these back in the same order and calls onParamLoaded or
 * onParamsLoaded. Neither call returns data or waits for the listener.
 */
package com.quatetia.adtd.adtlab.appCore.service;

public interface ParamListener extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.quatetia.adtd.adtlab.appCore.service.ParamListener {
        /**
         * Token that each Proxy call writes first and that onTransact enforces; it also keys
         * queryLocalInterface.
         */
        private static final java.lang.String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.ParamListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets asInterface hand back this object itself for
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quatetia.adtd.adtlab.appCore.service.ParamListener interface,
         * generating a proxy if needed.
         */
        public static com.quatetia.adtd.adtlab.appCore.service.ParamListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local match skips marshalling entirely. Any other binder is wrapped in a new Proxy
            // that forwards each call through transact.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && iin instanceof com.quatetia.adtd.adtlab.appCore.service.ParamListener))
            {
                return ((com.quatetia.adtd.adtlab.appCore.service.ParamListener) iin);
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
                // Descriptor query from the framework; answered without checking a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onParamLoaded: {
                    // A token that does not match DESCRIPTOR makes enforceInterface throw a
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    com.quatetia.adtd.adtlab.appCore.models.Param _arg0;
                    // The Proxy writes 0 for a null Param and 1 before a written one. Any non-zero
                    // flag here means a Param follows, rebuilt by its CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = com.quatetia.adtd.adtlab.appCore.models.Param.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onParamLoaded(_arg0);
                    // No reply is written, because the Proxy sends this call one-way with a null
                    // reply Parcel.
                    return true;
                }
                case TRANSACTION_onParamsLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onParamsLoaded(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes follow method order from FIRST_CALL_TRANSACTION, so the Bundle callback is
         * FIRST_CALL_TRANSACTION + 1. Both sides must use the same offsets.
         */
        static final int TRANSACTION_onParamLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onParamsLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        private static class Proxy implements com.quatetia.adtd.adtlab.appCore.service.ParamListener {
            /**
             * Remote listener's binder, used for every transact and returned by asBinder.
             */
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
            public void onParamLoaded(com.quatetia.adtd.adtlab.appCore.models.Param param) throws android.os.RemoteException {
                // The pooled Parcel is recycled in finally, even if transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag lets a null Param cross the process boundary and arrive as
                    // null.
                    if ((param != null)) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns at once without a reply; errors raised inside the remote
                    // onParamLoaded do not reach this caller.
                    mRemote.transact(Stub.TRANSACTION_onParamLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onParamsLoaded(android.os.Bundle params) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same flag scheme as onParamLoaded: 0 for a null Bundle, 1 followed by its
                    // contents otherwise.
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onParamsLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public void onParamLoaded(com.quatetia.adtd.adtlab.appCore.models.Param param) throws android.os.RemoteException;

    public void onParamsLoaded(android.os.Bundle params) throws android.os.RemoteException;
}
