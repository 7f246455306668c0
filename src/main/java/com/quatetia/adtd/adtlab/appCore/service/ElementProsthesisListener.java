/*
 * Defines a one-way Binder callback through which a service can deliver prosthesis elements to a
 * listener that may live in another process: one element, a Bundle of elements, or a sorted list.
 * A caller wraps a received IBinder with Stub.asInterface. The Proxy flattens each call into a
 * Parcel and sends it with FLAG_ONEWAY, so the caller neither waits nor reads a reply. The
 * listener extends Stub, whose onTransact checks the interface token, rebuilds the argument and
 * calls the matching abstract method. Both sides must agree on the transaction codes and on the
 * order of values written into the Parcel.
 */
package com.quatetia.adtd.adtlab.appCore.service;

public interface ElementProsthesisListener extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener {
        /**
         * Interface token that every Proxy call writes first and onTransact checks. It is also the
         * key under which queryLocalInterface finds this Stub in the same process.
         */
        private static final java.lang.String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the stub under DESCRIPTOR is what lets asInterface return this object
            // itself, instead of a Proxy, when caller and listener share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener interface,
         * generating a proxy if needed.
         */
        public static com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // When the binder belongs to this process, the local Stub is returned and calls are
            // plain Java method calls with no Parcel. Otherwise every call goes through a new
            // Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && iin instanceof com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener))
            {
                return ((com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener) iin);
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
                // Answers the framework's descriptor query with the interface name. The token is
                // not enforced here because the caller is asking which interface this is.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onElementProsthesisLoaded: {
                    // enforceInterface throws a SecurityException if the token in the Parcel does
                    // not match DESCRIPTOR, so a mismatched sender never reaches the callback.
                    data.enforceInterface(DESCRIPTOR);
                    com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis _arg0;
                    // Reads the presence flag the Proxy wrote. A value of 0 means the sender
                    // passed null; any other value means an ElementProsthesis follows and is
                    // rebuilt by its CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onElementProsthesisLoaded(_arg0);
                    // Nothing is written to reply, because the Proxy sends this call one-way and
                    // passes no reply Parcel.
                    return true;
                }
                case TRANSACTION_onElementsProsthesisLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onElementsProsthesisLoaded(_arg0);
                    return true;
                }
                case TRANSACTION_onSortedElementsProsthesisLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis> _arg0;
                    // Lists carry no presence flag. writeTypedList encodes a null list as a count
                    // of -1, and createTypedArrayList turns that back into null; an empty list
                    // arrives empty.
                    _arg0 = data.createTypedArrayList(com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis.CREATOR);
                    this.onSortedElementsProsthesisLoaded(_arg0);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in method order; for example, the
         * sorted-list callback is FIRST_CALL_TRANSACTION + 2. Changing an offset on one side only
         * would route calls to the wrong case.
         */
        static final int TRANSACTION_onElementProsthesisLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onElementsProsthesisLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSortedElementsProsthesisLoaded = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        private static class Proxy implements com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener {
            /**
             * Binder of the remote listener, held for the Proxy's lifetime and handed back by
             * asBinder.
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
            public void onElementProsthesisLoaded(com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis elementProsthesis) throws android.os.RemoteException {
                // The Parcel comes from the pool and is recycled in finally, so it is returned
                // even if writing or transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((elementProsthesis != null)) {
                        _data.writeInt(1);
                        elementProsthesis.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the listener, and an
                    // exception thrown by the remote callback is not reported back to this caller.
                    mRemote.transact(Stub.TRANSACTION_onElementProsthesisLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onElementsProsthesisLoaded(android.os.Bundle elementsProsthesis) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((elementsProsthesis != null)) {
                        _data.writeInt(1);
                        elementsProsthesis.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onElementsProsthesisLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSortedElementsProsthesisLoaded(java.util.List<com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis> elementsProsthesis) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the list size and then each element, or -1 for a null list, matching
                    // createTypedArrayList in onTransact.
                    _data.writeTypedList(elementsProsthesis);
                    mRemote.transact(Stub.TRANSACTION_onSortedElementsProsthesisLoaded, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public void onElementProsthesisLoaded(com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis elementProsthesis) throws android.os.RemoteException;

    public void onElementsProsthesisLoaded(android.os.Bundle elementsProsthesis) throws android.os.RemoteException;

    public void onSortedElementsProsthesisLoaded(java.util.List<com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis> elementsProsthesis) throws android.os.RemoteException;
}
