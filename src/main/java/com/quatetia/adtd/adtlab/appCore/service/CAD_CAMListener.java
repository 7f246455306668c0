/*
 * Defines the callback through which CAD_CAM results reach a client, along with the Binder code
 * for both ends. Stub is what the receiving side extends, and its onTransact turns incoming
 * transactions into calls. Proxy is what a caller in another process holds; each of its methods
 * writes the interface token and the argument into a Parcel and sends a one-way transaction.
 * asInterface picks the local object or a Proxy. onTransact reads the values back in the order the
 * Proxy wrote them.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;

import java.util.List;

/**
 * Results arrive as one entity, a Bundle, or a sorted list, and each method's argument may be
 * null.
 */
public interface CAD_CAMListener extends IInterface{
    void onCAD_CAMLoaded(CAD_CAM result) throws RemoteException;

    void onCAD_CAMsLoaded(Bundle result) throws RemoteException;

    void onSortedCAD_CAMsLoaded(List<CAD_CAM> result) throws RemoteException;

    abstract class Stub extends Binder implements CAD_CAMListener {

        /**
         * Written first into every call and checked on arrival, so both processes must use this
         * exact string.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener";
        /**
         * Codes must match on both ends. They start at 1, IBinder.FIRST_CALL_TRANSACTION, leaving
         * the codes Binder reserves for itself untouched.
         */
        static final int TRANSACTION_onCAD_CAMLoaded = 1;
        static final int TRANSACTION_onCAD_CAMsLoaded = 2;
        static final int TRANSACTION_onSortedCAD_CAMsLoaded = 3;

        public Stub() {
            // Records this object under DESCRIPTOR so queryLocalInterface finds it within the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process yields the Stub itself, so calls
         * become plain Java calls with no parcelling; any other binder is wrapped in a Proxy.
         */
        public static CAD_CAMListener asInterface(IBinder obj) {
            CAD_CAMListener localInterface = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && ((iin instanceof CAD_CAMListener))) {
                    localInterface = (CAD_CAMListener) iin;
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
         * INTERFACE_TRANSACTION is answered with the descriptor. Unknown codes go to Binder, which
         * returns false for any it does not handle.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean tmpResult;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onCAD_CAMLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    CAD_CAM _arg0;
                    // The leading int is the null flag the Proxy writes: 0 means null; otherwise a
                    // CAD_CAM follows and is read by its CREATOR.
                    if (0 != data.readInt()) {
                        _arg0 = CAD_CAM.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onCAD_CAMLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onCAD_CAMsLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onCAD_CAMsLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onSortedCAD_CAMsLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    // Reads the length-prefixed list written by writeTypedList; a length of -1
                    // yields null.
                    List<CAD_CAM> _arg0 = data.createTypedArrayList(CAD_CAM.CREATOR);
                    onSortedCAD_CAMsLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                default:
                    tmpResult = super.onTransact(code, data, reply, flags);
            }
            return tmpResult;
        }

        private static class Proxy implements CAD_CAMListener {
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
             * Writes flag 1 and then the object, or flag 0 for null, matching the read order in
             * onTransact. FLAG_ONEWAY returns without waiting, so no reply parcel is used.
             * transact throws if the receiving process has died, and the parcel is recycled in
             * finally either way.
             */
            public void onCAD_CAMLoaded(CAD_CAM method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onCAD_CAMLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onCAD_CAMsLoaded(Bundle method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onCAD_CAMsLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onSortedCAD_CAMsLoaded(List<CAD_CAM> method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(method);
                    mRemote.transact(TRANSACTION_onSortedCAD_CAMsLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
