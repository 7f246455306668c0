/*
 * Carries Color results from one process to another as one-way Binder callbacks. The receiver
 * extends Stub and implements the three callbacks. The sender turns the receiver's IBinder into a
 * ColorListener with Stub.asInterface and calls the same methods on it. For a remote receiver,
 * Proxy writes each argument into a Parcel under a transaction code, and Stub.onTransact reads it
 * back in the same order and calls the matching method. Both sides must agree on the descriptor,
 * the codes and each argument's layout.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.Color;

import java.util.List;

public interface ColorListener extends IInterface {
    void onColorLoaded(Color result) throws RemoteException;

    void onColorsLoaded(Bundle result) throws RemoteException;

    void onSortedColorsLoaded(List<Color> result) throws RemoteException;

    abstract class Stub extends Binder implements ColorListener {

        /**
         * Proxy writes this token first in every call, and onTransact checks it with
         * enforceInterface, which throws SecurityException on a mismatch. It is also the answer to
         * INTERFACE_TRANSACTION and the key used by queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.ColorListener";
        /**
         * Each code links one Proxy method to one case in onTransact. They begin at 1, which is
         * IBinder.FIRST_CALL_TRANSACTION, so they stay clear of the system codes.
         */
        static final int TRANSACTION_onColorLoaded = 1;
        static final int TRANSACTION_onColorsLoaded = 2;
        static final int TRANSACTION_onSortedColorsLoaded = 3;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the Stub
            // itself, which asInterface relies on for calls within one process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the implementation itself when the binder lives in
         * this process; otherwise it returns a Proxy that sends every call through transact.
         */
        public static ColorListener asInterface(IBinder obj) {
            ColorListener localInterface = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && ((iin instanceof ColorListener))) {
                    localInterface = (ColorListener) iin;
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
                    reply.writeString(DESCRIPTOR);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onColorLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Color _arg0;
                    // A leading int marks presence: 0 means the sender passed null, and any other
                    // value means a Color follows, read by Color.CREATOR.
                    if (0 != data.readInt()) {
                        _arg0 = Color.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onColorLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onColorsLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onColorsLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onSortedColorsLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    // The list is read as a count followed by the elements; the count -1, written
                    // for a null list, yields null here.
                    List<Color> _arg0 = data.createTypedArrayList(Color.CREATOR);
                    onSortedColorsLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                default:
                    tmpResult = super.onTransact(code, data, reply, flags);
            }
            return tmpResult;
        }

        private static class Proxy implements ColorListener {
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

            public void onColorLoaded (Color method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns as soon as the transaction is queued and gives no reply
                    // parcel, so nothing thrown by the receiver reaches this caller. The finally
                    // block recycles the parcel even when transact throws.
                    mRemote.transact(TRANSACTION_onColorLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onColorsLoaded (Bundle method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onColorsLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onSortedColorsLoaded (List<Color> method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the size and then each element, or -1 for a null list, to match
                    // createTypedArrayList in onTransact.
                    _data.writeTypedList(method);
                    mRemote.transact(TRANSACTION_onSortedColorsLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
