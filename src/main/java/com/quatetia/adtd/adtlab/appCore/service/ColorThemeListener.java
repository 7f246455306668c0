/*
 * Delivers ColorTheme results across processes through one-way Binder calls: a single theme, a
 * Bundle, or a sorted list. A listener extends Stub, whose onTransact turns each incoming
 * transaction code back into the matching callback. A sender wraps the listener's IBinder with
 * asInterface and gets either the object itself or a Proxy that packs the argument into a Parcel
 * and calls transact. Both sides must agree on the descriptor, the three codes and the order in
 * which each argument is written and read.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.ColorTheme;

import java.util.List;

public interface ColorThemeListener extends IInterface {
    void onColorThemeLoaded(ColorTheme result) throws RemoteException;

    void onColorThemesLoaded(Bundle result) throws RemoteException;

    void onSortedColorThemesLoaded(List<ColorTheme> result) throws RemoteException;

    abstract class Stub extends Binder implements ColorThemeListener {

        /**
         * Sent as the interface token at the start of every Proxy call and checked by
         * enforceInterface before any argument is read, so a parcel meant for another interface is
         * refused.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener";
        /**
         * These numbers are the only link between a Proxy method and its case in onTransact;
         * renumbering one side alone sends calls to the wrong callback.
         */
        static final int TRANSACTION_onColorThemeLoaded = 1;
        static final int TRANSACTION_onColorThemesLoaded = 2;
        static final int TRANSACTION_onSortedColorThemesLoaded = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Callers in the same process get the local object through queryLocalInterface and skip
         * the Parcel step. The instanceof check stops a binder registered under this descriptor
         * with an unrelated type from being cast.
         */
        public static ColorThemeListener asInterface(IBinder obj) {
            ColorThemeListener localInterface = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && ((iin instanceof ColorThemeListener))) {
                    localInterface = (ColorThemeListener) iin;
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
         * Unknown codes fall through to Binder.onTransact, which handles the system transactions
         * and returns false for anything else.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean tmpResult;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onColorThemeLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    ColorTheme _arg0;
                    // Zero stands for a null ColorTheme; otherwise ColorTheme.CREATOR reads back
                    // what the theme's writeToParcel wrote.
                    if (0 != data.readInt()) {
                        _arg0 = ColorTheme.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onColorThemeLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onColorThemesLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle _arg0;
                    // A Bundle argument uses the same presence int, and Bundle.CREATOR then reads
                    // the whole bundle.
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onColorThemesLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onSortedColorThemesLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    List<ColorTheme> _arg0 = data.createTypedArrayList(ColorTheme.CREATOR);
                    onSortedColorThemesLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                default:
                    tmpResult = super.onTransact(code, data, reply, flags);
            }
            return tmpResult;
        }

        private static class Proxy implements ColorThemeListener {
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

            public void onColorThemeLoaded (ColorTheme method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The call is one-way: no reply parcel is passed, the caller does not wait for
                    // onColorThemeLoaded to run, and failures in the listener are not reported
                    // back.
                    mRemote.transact(TRANSACTION_onColorThemeLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the obtained parcel to the pool whether or not
                    // transact throws.
                    _data.recycle();
                }
            }

            public void onColorThemesLoaded (Bundle method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onColorThemesLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onSortedColorThemesLoaded (List<ColorTheme> method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is written as a count of -1, so the receiver gets null rather
                    // than an empty list.
                    _data.writeTypedList(method);
                    mRemote.transact(TRANSACTION_onSortedColorThemesLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
