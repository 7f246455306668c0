/*
 * Defines the callback that carries Cast results to a client, together with its Binder plumbing. A
 * client extends Stub, whose onTransact unpacks each incoming transaction and calls the matching
 * method. A sender in another process holds a Proxy, which parcels the interface token and
 * argument and sends them one-way. asInterface returns the local object when caller and receiver
 * share a process and a Proxy otherwise. The write order in Proxy and the read order in onTransact
 * must stay identical.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.Cast;

import java.util.List;

/**
 * The three callbacks deliver a single Cast, a Bundle, or a sorted list, and any of them may
 * receive null.
 */
public interface CastListener extends IInterface {
    void onCastLoaded(Cast result) throws RemoteException;

    void onCastsLoaded(Bundle result) throws RemoteException;

    void onSortedCastsLoaded(List<Cast> result) throws RemoteException;

    abstract class Stub extends Binder implements CastListener {

        /**
         * Checked by enforceInterface on each incoming call against the token the Proxy wrote, so
         * both sides must agree on it exactly.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.CastListener";
        /**
         * Numbering shared by Proxy and Stub. It starts at IBinder.FIRST_CALL_TRANSACTION, and
         * reordering the codes breaks callers built against the old numbers.
         */
        static final int TRANSACTION_onCastLoaded = 1;
        static final int TRANSACTION_onCastsLoaded = 2;
        static final int TRANSACTION_onSortedCastsLoaded = 3;

        public Stub() {
            // Lets queryLocalInterface return this object when the binder lives in the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local Stub when one is registered under
         * DESCRIPTOR. Otherwise it returns a Proxy that sends every call across processes.
         */
        public static CastListener asInterface(IBinder obj) {
            CastListener localInterface = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && ((iin instanceof CastListener))) {
                    localInterface = (CastListener) iin;
                } else {
                    localInterface = new Proxy(obj);
                }
            }
            return localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code. The descriptor query writes to reply, the three
         * callbacks write nothing back, and other codes fall through to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean tmpResult;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onCastLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Cast _arg0;
                    // An int of 0 stands for a null Cast. Any other value means the parcelled Cast
                    // follows and is rebuilt by Cast.CREATOR.
                    if (0 != data.readInt()) {
                        _arg0 = Cast.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onCastLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onCastsLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onCastsLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onSortedCastsLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    // createTypedArrayList returns null when the sender passed a null list, since
                    // writeTypedList records that as length -1.
                    List<Cast> _arg0 = data.createTypedArrayList(Cast.CREATOR);
                    onSortedCastsLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                default:
                    tmpResult = super.onTransact(code, data, reply, flags);
            }
            return tmpResult;
        }

        private static class Proxy implements CastListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * The null flag precedes the object so onTransact knows whether to read one. The call
             * is one-way, so the sender does not wait for the listener. The parcel goes back to
             * the pool in finally even if transact throws.
             */
            public void onCastLoaded (Cast method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onCastLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onCastsLoaded (Bundle method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onCastsLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The list needs no separate flag because writeTypedList encodes null itself.
             */
            public void onSortedCastsLoaded (List<Cast> method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(method);
                    mRemote.transact(TRANSACTION_onSortedCastsLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
