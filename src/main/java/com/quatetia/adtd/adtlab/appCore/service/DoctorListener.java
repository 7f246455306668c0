/*
 * Carries three doctor-loading callbacks across a Binder boundary: one Doctor, a Bundle of
 * results, or a list of Doctor. A caller turns an IBinder into a DoctorListener through
 * Stub.asInterface. That returns the receiver itself when it lives in the same process and
 * otherwise wraps the binder in Proxy. Proxy writes the interface token and then the argument into
 * a Parcel and sends it one-way under a transaction code. Stub.onTransact reads them back in the
 * same order and calls the matching method, which a subclass of Stub implements. Both sides must
 * agree on the descriptor, the three codes and the write order.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.List;

public interface DoctorListener extends IInterface {
    void onDoctorLoaded(Doctor result) throws RemoteException;

    void onDoctorsLoaded(Bundle result) throws RemoteException;

    void onSortedDoctorsLoaded(List<Doctor> result) throws RemoteException;

    /**
     * Subclass this in the receiving process and implement the three callbacks; the constructor
     * registers the instance so that lookups in the same process find it.
     */
    abstract class Stub extends Binder implements DoctorListener {

        /**
         * Token that Proxy writes first in every Parcel and that onTransact checks; changing it on
         * one side only makes every call fail that check.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.DoctorListener";
        /**
         * Codes sent by Proxy and matched in onTransact; renumbering one side alone routes a call
         * to the wrong callback.
         */
        static final int TRANSACTION_onDoctorLoaded = 1;
        static final int TRANSACTION_onDoctorsLoaded = 2;
        static final int TRANSACTION_onSortedDoctorsLoaded = 3;

        public Stub() {
            // attachInterface makes queryLocalInterface on this binder return this object for
            // DESCRIPTOR, which is what lets asInterface skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder is a Stub in this process, that object
         * itself comes back, so calls are plain method calls and arguments are not copied through
         * a Parcel. Any other binder gets a new Proxy on each call.
         */
        public static DoctorListener asInterface(IBinder obj) {
            DoctorListener localInterface = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && ((iin instanceof DoctorListener))) {
                    localInterface = (DoctorListener) iin;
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
                // Answers a descriptor query without an interface token, so no enforceInterface
                // here.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onDoctorLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Doctor _arg0;
                    // Proxy wrote 1 before a present Doctor and 0 for null, so a null that was
                    // sent arrives as null rather than as an empty object.
                    if (0 != data.readInt()) {
                        _arg0 = Doctor.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onDoctorLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onDoctorsLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onDoctorsLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onSortedDoctorsLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    // Mirrors writeTypedList: a null list arrives as null, and an empty list as an
                    // empty ArrayList.
                    List<Doctor> _arg0 = data.createTypedArrayList(Doctor.CREATOR);
                    onSortedDoctorsLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                default:
                    // Codes not listed here go to Binder.onTransact, which returns false for codes
                    // it does not know.
                    tmpResult = super.onTransact(code, data, reply, flags);
            }
            return tmpResult;
        }

        private static class Proxy implements DoctorListener {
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

            public void onDoctorLoaded (Doctor method) throws RemoteException {
                // Parcels come from a pool; the finally block returns this one even when transact
                // throws, and no reply Parcel is taken because each send is one-way.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY lets transact return without waiting for the receiver, so an
                    // exception thrown inside the receiver's onDoctorLoaded does not come back to
                    // this caller.
                    mRemote.transact(TRANSACTION_onDoctorLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onDoctorsLoaded (Bundle method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onDoctorsLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onSortedDoctorsLoaded (List<Doctor> method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the list size, which is -1 for a null list, and then each Doctor with
                    // its own presence flag, in the layout createTypedArrayList expects.
                    _data.writeTypedList(method);
                    mRemote.transact(TRANSACTION_onSortedDoctorsLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
