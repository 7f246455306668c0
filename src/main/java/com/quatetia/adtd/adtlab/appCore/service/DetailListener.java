/*
 * Lets one process report Detail results to another through one-way Binder transactions. The
 * receiving object extends Stub and implements the three callbacks; callers turn an IBinder into a
 * DetailListener with Stub.asInterface and invoke the callbacks on it. For a remote receiver,
 * Proxy packs each call into a Parcel and sends it with a transaction code. onTransact unpacks it
 * and calls the matching method on the Stub. The layout Proxy writes and onTransact reads must
 * stay the same for every code.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.util.List;

public interface DetailListener extends IInterface {
    void onDetailLoaded(Detail result) throws RemoteException;

    void onDetailsLoaded(Bundle result) throws RemoteException;

    void onSortedDetailsLoaded(List<Detail> result) throws RemoteException;

    abstract class Stub extends Binder implements DetailListener {

        /**
         * The descriptor ties both ends together: Proxy writes it as the interface token,
         * onTransact rejects parcels without it, and attachInterface uses it so a lookup in the
         * same process finds the Stub.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.DetailListener";
        static final int TRANSACTION_onDetailLoaded = 1;
        static final int TRANSACTION_onDetailsLoaded = 2;
        static final int TRANSACTION_onSortedDetailsLoaded = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local binder gives the implementation itself, so its
         * callbacks run as direct calls on the calling thread. Any other binder becomes a Proxy.
         */
        public static DetailListener asInterface(IBinder obj) {
            DetailListener localInterface = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && ((iin instanceof DetailListener))) {
                    localInterface = (DetailListener) iin;
                } else {
                    localInterface = new Proxy(obj);
                }
            }
            return localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean tmpResult;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the descriptor query that lets a remote side check which interface
                    // this binder implements.
                    reply.writeString(DESCRIPTOR);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onDetailLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Detail _arg0;
                    if (0 != data.readInt()) {
                        // Detail.CREATOR reads the Detail right after the presence int, relying on
                        // Detail's writeToParcel to have written exactly what it reads.
                        _arg0 = Detail.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onDetailLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onDetailsLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onDetailsLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onSortedDetailsLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    // Because the callbacks are one-way, nothing is written to reply; a list sent
                    // as null arrives as null.
                    List<Detail> _arg0 = data.createTypedArrayList(Detail.CREATOR);
                    onSortedDetailsLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                default:
                    tmpResult = super.onTransact(code, data, reply, flags);
            }
            return tmpResult;
        }

        private static class Proxy implements DetailListener {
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

            public void onDetailLoaded (Detail method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    // The token has to be written before any argument, since enforceInterface
                    // reads it first.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        // Flags 0 asks for a plain write of the Detail, not a write as a return
                        // value.
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With FLAG_ONEWAY, transact does not wait for the receiver and has no reply
                    // parcel, so exceptions in onDetailLoaded stay on the receiving side.
                    mRemote.transact(TRANSACTION_onDetailLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onDetailsLoaded (Bundle method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onDetailsLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onSortedDetailsLoaded (List<Detail> method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a count and then each Detail without class names, to match
                    // createTypedArrayList with Detail.CREATOR on the receiving side.
                    _data.writeTypedList(method);
                    mRemote.transact(TRANSACTION_onSortedDetailsLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
