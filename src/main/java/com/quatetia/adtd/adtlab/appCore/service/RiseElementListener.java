/*
 * Passes rise element results between processes as Binder callbacks: a single RiseElement, a
 * Bundle, or a list of RiseElement. Stub.asInterface chooses the path. It returns the receiving
 * Stub directly in the same process, or a Proxy that writes a token and argument into a Parcel and
 * sends a one-way transaction. Stub.onTransact on the other end checks the token, reads the
 * argument back in the same order and calls the method its subclass provides. Changing the
 * descriptor, a code or the write order on one side only breaks the exchange.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.RiseElement;

import java.util.List;

public interface RiseElementListener extends IInterface {
    void onRiseElementLoaded(RiseElement result) throws RemoteException;

    void onRiseElementsLoaded(Bundle result) throws RemoteException;

    void onSortedRiseElementsLoaded(List<RiseElement> result) throws RemoteException;

    /**
     * The receiving process extends this and supplies the three callbacks; asBinder returns this,
     * so the same object serves as both binder and listener.
     */
    abstract class Stub extends Binder implements RiseElementListener {

        /**
         * Identifies this interface in every Parcel; onTransact rejects Parcels carrying any other
         * token.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.RiseElementListener";
        /**
         * The codes 1, 2 and 3 select the callback in onTransact's switch and are what each Proxy
         * method passes to transact.
         */
        static final int TRANSACTION_onRiseElementLoaded = 1;
        static final int TRANSACTION_onRiseElementsLoaded = 2;
        static final int TRANSACTION_onSortedRiseElementsLoaded = 3;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface, and with it
            // asInterface, returns it for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in, null out. A local RiseElementListener found through queryLocalInterface is
         * returned directly, so its arguments are shared and not parceled; otherwise a new Proxy
         * wraps the binder.
         */
        public static RiseElementListener asInterface(IBinder obj) {
            RiseElementListener localInterface = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && ((iin instanceof RiseElementListener))) {
                    localInterface = (RiseElementListener) iin;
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
                    // Descriptor queries carry no token, so this case answers before any
                    // enforceInterface call.
                    reply.writeString(DESCRIPTOR);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onRiseElementLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    RiseElement _arg0;
                    // A 0 flag means the sender passed null; a non-zero flag is followed by a
                    // RiseElement that RiseElement.CREATOR rebuilds.
                    if (0 != data.readInt()) {
                        _arg0 = RiseElement.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onRiseElementLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onRiseElementsLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onRiseElementsLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                case TRANSACTION_onSortedRiseElementsLoaded: {
                    data.enforceInterface(DESCRIPTOR);

                    // Size -1 from the sender becomes null here; other sizes become an ArrayList
                    // with that many entries, any of which may be null.
                    List<RiseElement> _arg0 = data.createTypedArrayList(RiseElement.CREATOR);
                    onSortedRiseElementsLoaded(_arg0);
                    tmpResult = true;
                    break;
                }
                default:
                    // Codes outside 1 to 3 and the descriptor query go to Binder, which returns
                    // false when it cannot handle them either.
                    tmpResult = super.onTransact(code, data, reply, flags);
            }
            return tmpResult;
        }

        /**
         * Wraps a binder from another process; every method follows the same steps of obtain,
         * write token, write argument, transact one-way and recycle.
         */
        private static class Proxy implements RiseElementListener {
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

            public void onRiseElementLoaded (RiseElement method) throws RemoteException {
                // Recycled in finally, so an exception from writeToParcel or transact still
                // returns the Parcel to the pool.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply: the sender continues at once and learns
                    // nothing of what onRiseElementLoaded does remotely.
                    mRemote.transact(TRANSACTION_onRiseElementLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onRiseElementsLoaded (Bundle method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (method != null) {
                        _data.writeInt(1);
                        // The Bundle parcels itself after the 1 flag; the receiver reads it back
                        // with Bundle.CREATOR.
                        method.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onRiseElementsLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onSortedRiseElementsLoaded (List<RiseElement> method) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes -1 for a null list, otherwise the size and each element with a
                    // presence flag.
                    _data.writeTypedList(method);
                    mRemote.transact(TRANSACTION_onSortedRiseElementsLoaded, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
