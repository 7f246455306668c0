/*
 * Hands technician results to a listener that may be in another process, as one Technician, a
 * Bundle, or a list of Technician. Stub.asInterface returns the local Stub if the binder belongs
 * to this process and a Proxy otherwise. Each Proxy method writes the interface token, then a
 * flagged or listed argument, and sends a one-way transaction with one of three codes.
 * Stub.onTransact enforces the token, decodes the argument in the same order and dispatches to the
 * method a subclass implements. The receiver never writes a reply, so callers get no result back.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.List;

public interface TechnicianListener extends IInterface {
    void onTechnicianLoaded(Technician result) throws RemoteException;

    void onTechniciansLoaded(Bundle result) throws RemoteException;

    void onSortedTechniciansLoaded(List<Technician> result) throws RemoteException;

    /**
     * Not usable on its own: the three callbacks stay abstract until the receiving code subclasses
     * this.
     */
    abstract class Stub extends Binder implements TechnicianListener {

        /**
         * Written by Proxy and verified in onTransact on every call; both sides need the same
         * string.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.TechnicianListener";
        /**
         * Shared numbering between Proxy and onTransact; renumbering either side alone sends a
         * technician to the wrong callback.
         */
        static final int TRANSACTION_onTechnicianLoaded = 1;
        static final int TRANSACTION_onTechniciansLoaded = 2;
        static final int TRANSACTION_onSortedTechniciansLoaded = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null when given null. For a binder whose local interface is a
         * TechnicianListener, the object is returned without a Proxy, so no parceling happens.
         * Other binders get a new Proxy on each call.
         */
        public static TechnicianListener asInterface(IBinder obj) {
            TechnicianListener localInterface = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && ((iin instanceof TechnicianListener))) {
                    localInterface = (TechnicianListener) iin;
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
                case TRANSACTION_onTechnicianLoaded: {
                    // Throws before any decoding when the incoming token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);

                    Technician _arg0;
                    // Matches the 1 or 0 that Proxy writes, so a null Technician stays null;
                    // non-zero is followed by data that Technician.CREATOR reads.
                    if (0 != data.readInt()) {
                        _arg0 = Technician.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onTechnicianLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onTechniciansLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onTechniciansLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onSortedTechniciansLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    // Gives null for a sent null list and an ArrayList otherwise; list order is
                    // kept as written.
                    List<Technician> _arg0 = data.createTypedArrayList(Technician.CREATOR);
                    onSortedTechniciansLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                default:
                    // Codes this interface does not define go to Binder.onTransact, which returns
                    // false for ones it does not recognise.
                    tmpResult = super.onTransact(code, data, reply, flags);
            }
            return tmpResult;
        }

        /**
         * Sending half for a listener in another process; mRemote is its only state.
         */
        private static class Proxy implements TechnicianListener {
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

            public void onTechnicianLoaded (Technician method) throws RemoteException {
                // The pooled Parcel goes back in finally whether the send succeeds or throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sent one-way with no reply Parcel, so transact returns without waiting for
                    // onTechnicianLoaded to finish on the receiver.
                    mRemote.transact(TRANSACTION_onTechnicianLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onTechniciansLoaded (Bundle method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onTechniciansLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onSortedTechniciansLoaded (List<Technician> method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The size comes first, -1 when the list is null, and then each Technician
                    // behind its own presence flag.
                    _data.writeTypedList(method);
                    mRemote.transact(TRANSACTION_onSortedTechniciansLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
