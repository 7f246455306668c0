/*
 * Sends results about prices for technicians from one process to another as Binder callbacks: one
 * PriceForTechnician, a Bundle, or a list of PriceForTechnician. A sender calls Stub.asInterface
 * on a binder. It gets the receiver object directly when that is in the same process, and
 * otherwise a Proxy that parcels each argument and transacts without waiting for a reply. The
 * receiving Stub.onTransact verifies the token, unparcels the argument in the order Proxy wrote it
 * and calls the subclass's method. The callback names are shared with PriceListener, but the
 * descriptor keeps the two interfaces apart on the wire.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;

import java.util.List;

public interface PricesForTechniciansListener extends IInterface {
    void onPriceLoaded(PriceForTechnician result) throws RemoteException;

    void onPricesLoaded(Bundle result) throws RemoteException;

    void onSortedPricesLoaded(List<PriceForTechnician> result) throws RemoteException;

    /**
     * A receiver subclasses this and implements onPriceLoaded, onPricesLoaded and
     * onSortedPricesLoaded; registration with the binder happens in the constructor.
     */
    abstract class Stub extends Binder implements PricesForTechniciansListener {

        /**
         * Must equal the token the sending Proxy writes, or enforceInterface rejects every call;
         * it also tells this interface apart from PriceListener, whose method names match.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener";
        /**
         * These values travel as the transaction code, so sender and receiver must use the same
         * numbering.
         */
        static final int TRANSACTION_onPriceLoaded = 1;
        static final int TRANSACTION_onPricesLoaded = 2;
        static final int TRANSACTION_onSortedPricesLoaded = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When queryLocalInterface finds an object for DESCRIPTOR that is a
         * PricesForTechniciansListener, it is used directly with no Parcel copy. Any other
         * non-null binder is wrapped in a fresh Proxy, and a null binder yields null.
         */
        public static PricesForTechniciansListener asInterface(IBinder obj) {
            PricesForTechniciansListener localInterface = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && ((iin instanceof PricesForTechniciansListener))) {
                    localInterface = (PricesForTechniciansListener) iin;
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
                case TRANSACTION_onPriceLoaded: {
                    // Stops with an exception when the Parcel's token differs from DESCRIPTOR, so
                    // a Parcel meant for another interface is not decoded here.
                    data.enforceInterface(DESCRIPTOR);

                    PriceForTechnician _arg0;
                    // Presence flag written by Proxy: 0 gives null, anything else means a
                    // PriceForTechnician follows and PriceForTechnician.CREATOR reads it.
                    if (0 != data.readInt()) {
                        _arg0 = PriceForTechnician.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onPriceLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onPricesLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onPricesLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onSortedPricesLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    // Returns null when the sender wrote a null list (size -1), otherwise an
                    // ArrayList of the decoded entries in sent order.
                    List<PriceForTechnician> _arg0 = data.createTypedArrayList(PriceForTechnician.CREATOR);
                    onSortedPricesLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                default:
                    // Unknown codes fall through to Binder.onTransact, which reports them as not
                    // handled by returning false.
                    tmpResult = super.onTransact(code, data, reply, flags);
            }
            return tmpResult;
        }

        private static class Proxy implements PricesForTechniciansListener {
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

            public void onPriceLoaded (PriceForTechnician method) throws RemoteException {
                // Obtained from the Parcel pool and given back in finally whether or not transact
                // succeeds.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sent with FLAG_ONEWAY and a null reply, so the call returns without the
                    // receiver's result or exceptions.
                    mRemote.transact(TRANSACTION_onPriceLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onPricesLoaded (Bundle method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onPricesLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onSortedPricesLoaded (List<PriceForTechnician> method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Size first (-1 when the list is null), then each element behind a 1-or-0
                    // flag, as createTypedArrayList reads it.
                    _data.writeTypedList(method);
                    mRemote.transact(TRANSACTION_onSortedPricesLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
