/*
 * Carries callbacks about details held for confirmation across a Binder boundary, each delivering
 * one Detail, a Bundle, or a list of Detail. A sender obtains a TempDetailForConfirmingListener
 * from an IBinder through Stub.asInterface. If the binder is a Stub in the same process it is used
 * directly; otherwise a Proxy parcels the token and the argument and sends a one-way transaction.
 * Stub.onTransact enforces the token, reads the argument back in the order Proxy wrote it and
 * calls the subclass's implementation. Descriptor, codes and field order must stay in step on both
 * sides for arguments to decode.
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

public interface TempDetailForConfirmingListener extends IInterface {
    void onTempDetailForConfirmingLoaded(Detail result) throws RemoteException;

    void onTempDetailsForConfirmingLoaded(Bundle result) throws RemoteException;

    void onSortedTempDetailsForConfirmingLoaded(List<Detail> result) throws RemoteException;

    /**
     * The receiving side extends this and implements the three callbacks; the constructor ties the
     * instance to DESCRIPTOR for lookups in the same process.
     */
    abstract class Stub extends Binder implements TempDetailForConfirmingListener {

        /**
         * onTransact compares this token with the one at the front of each incoming Parcel and
         * rejects mismatches.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.TempDetailForConfirmingListener";
        /**
         * Each code picks one callback; Proxy sends and onTransact matches them, so both must use
         * 1, 2 and 3 the same way.
         */
        static final int TRANSACTION_onTempDetailForConfirmingLoaded = 1;
        static final int TRANSACTION_onTempDetailsForConfirmingLoaded = 2;
        static final int TRANSACTION_onSortedTempDetailsForConfirmingLoaded = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. When queryLocalInterface returns a
         * TempDetailForConfirmingListener, that object is used as is, and arguments pass by
         * reference with no Parcel. In every other case a new Proxy wraps the binder.
         */
        public static TempDetailForConfirmingListener asInterface(IBinder obj) {
            TempDetailForConfirmingListener localInterface = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && ((iin instanceof TempDetailForConfirmingListener))) {
                    localInterface = (TempDetailForConfirmingListener) iin;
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
                // Framework descriptor query: the reply gets DESCRIPTOR, and no token check is
                // made because none is sent.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onTempDetailForConfirmingLoaded: {
                    // enforceInterface must run first, since the token sits ahead of the argument
                    // in the Parcel and a mismatch ends the call with an exception.
                    data.enforceInterface(DESCRIPTOR);

                    Detail _arg0;
                    // Reads the flag Proxy wrote: 0 gives a null Detail, and non-zero means
                    // Detail.CREATOR rebuilds one from the bytes that follow.
                    if (0 != data.readInt()) {
                        _arg0 = Detail.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onTempDetailForConfirmingLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onTempDetailsForConfirmingLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle _arg0;
                    // Same flag scheme for the Bundle; a Bundle sent as null is delivered as null.
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onTempDetailsForConfirmingLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onSortedTempDetailsForConfirmingLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    // A size of -1 comes out as null; otherwise an ArrayList of that many Detail
                    // entries, where a 0-flagged entry is null.
                    List<Detail> _arg0 = data.createTypedArrayList(Detail.CREATOR);
                    onSortedTempDetailsForConfirmingLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                default:
                    // Binder.onTransact handles the remaining codes and returns false for any it
                    // does not know.
                    tmpResult = super.onTransact(code, data, reply, flags);
            }
            return tmpResult;
        }

        /**
         * Used for a listener in another process; it keeps only the remote binder and takes no
         * reply from any call.
         */
        private static class Proxy implements TempDetailForConfirmingListener {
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

            public void onTempDetailForConfirmingLoaded (Detail method) throws RemoteException {
                // Taken from the Parcel pool and recycled in finally, so a failed transact does
                // not leave it out of the pool.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY: the call returns without waiting, and an exception in the
                    // remote onTempDetailForConfirmingLoaded is not reported back here.
                    mRemote.transact(TRANSACTION_onTempDetailForConfirmingLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onTempDetailsForConfirmingLoaded (Bundle method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onTempDetailsForConfirmingLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onSortedTempDetailsForConfirmingLoaded (List<Detail> method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList records -1 for a null list, otherwise the count and then each
                    // Detail with a presence flag, which createTypedArrayList reads back.
                    _data.writeTypedList(method);
                    mRemote.transact(TRANSACTION_onSortedTempDetailsForConfirmingLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
