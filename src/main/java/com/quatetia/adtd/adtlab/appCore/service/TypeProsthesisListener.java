/*
 * Carries prosthesis-type results over Binder to a listener that may live in another process. A
 * holder of an IBinder gets a TypeProsthesisListener from Stub.asInterface. Each call on the
 * returned Proxy writes the interface token and the argument into a Parcel and sends it one-way.
 * On the receiving side, Stub.onTransact checks the token, rebuilds the argument and calls the
 * matching method of the concrete Stub subclass. Both sides must agree on DESCRIPTOR, the three
 * transaction codes and the order in which each argument is written and read.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.List;

public interface TypeProsthesisListener extends IInterface {
    void onTypeProsthesisLoaded(TypeProsthesis result) throws RemoteException;

    void onTypesProsthesisLoaded(Bundle result) throws RemoteException;

    void onSortedTypesProsthesisLoaded(List<TypeProsthesis> result) throws RemoteException;

    /**
     * Receiving side: a listener extends Stub and implements the three callbacks. The constructor
     * registers this object under DESCRIPTOR so that queryLocalInterface finds it within the same
     * process.
     */
    abstract class Stub extends Binder implements TypeProsthesisListener {

        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener";
        /**
         * These codes identify each callback on the wire. Proxy sends the same constants that
         * onTransact switches on, so renumbering one side alone would dispatch calls to the wrong
         * method.
         */
        static final int TRANSACTION_onTypeProsthesisLoaded = 1;
        static final int TRANSACTION_onTypesProsthesisLoaded = 2;
        static final int TRANSACTION_onSortedTypesProsthesisLoaded = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process that answers DESCRIPTOR is returned
         * as it is, so calls go straight to the Java object; any other binder is wrapped in a
         * Proxy that marshals each call.
         */
        public static TypeProsthesisListener asInterface(IBinder obj) {
            TypeProsthesisListener localInterface = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && ((iin instanceof TypeProsthesisListener))) {
                    localInterface = (TypeProsthesisListener) iin;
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
         * Runs on a binder thread for each incoming call. enforceInterface throws
         * SecurityException when the parcel does not start with the DESCRIPTOR token, and unknown
         * codes fall through to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean tmpResult;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onTypeProsthesisLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    TypeProsthesis _arg0;
                    // A leading int flags presence: 0 means the sender passed null, and any other
                    // value is followed by the object written by writeToParcel.
                    if (0 != data.readInt()) {
                        _arg0 = TypeProsthesis.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onTypeProsthesisLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onTypesProsthesisLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onTypesProsthesisLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onSortedTypesProsthesisLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    // There is no presence flag here, because the list carries its own length; a
                    // null list written by writeTypedList arrives as null.
                    List<TypeProsthesis> _arg0 = data.createTypedArrayList(TypeProsthesis.CREATOR);
                    onSortedTypesProsthesisLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                default:
                    tmpResult = super.onTransact(code, data, reply, flags);
            }
            return tmpResult;
        }

        /**
         * Sending side, used when the binder belongs to another process; it only writes parcels
         * and never reads a reply.
         */
        private static class Proxy implements TypeProsthesisListener {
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

            public void onTypeProsthesisLoaded (TypeProsthesis method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With FLAG_ONEWAY and a null reply parcel, transact does not wait for the
                    // listener to run, and nothing comes back from it.
                    mRemote.transact(TRANSACTION_onTypeProsthesisLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onTypesProsthesisLoaded (Bundle method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onTypesProsthesisLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onSortedTypesProsthesisLoaded (List<TypeProsthesis> method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the size, or -1 for null, and then each element, which
                    // is the layout createTypedArrayList reads in onTransact.
                    _data.writeTypedList(method);
                    mRemote.transact(TRANSACTION_onSortedTypesProsthesisLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
