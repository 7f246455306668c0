/*
 * Defines the cross-process contract a client uses to drive a service that holds casts, colors,
 * doctors, technicians, prices and related records, built on Android's Binder. A caller turns a
 * binder into an IADTD_MainCoreService with Stub.asInterface. For a remote service that yields a
 * Proxy, which packs each call into a Parcel under a numeric code and sends it one-way. On the
 * service side Stub.onTransact unpacks the Parcel and calls the same-named method of the
 * implementation. Every method returns void, and no reply Parcel is ever filled for these calls,
 * so results cannot come back through this interface. The two sides share only the descriptor
 * string, the code table and the rule that arguments are read in the order they were written.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.models.ColorTheme;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Param;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

/**
 * The full set of remote operations, 89 in all. They fall into listener registration (14) and
 * removal (14), fetch of one item by string (12), fetch over a pair of longs (12, one of them
 * taking no arguments), add (12), update (12), delete (12), and getDetailTest. Each method
 * declares RemoteException, which a Proxy caller sees when sending fails. An exception thrown
 * inside a remote implementation does not come back, because every call goes one-way.
 */
public interface IADTD_MainCoreService extends IInterface
{
    /**
     * The base class a service extends to receive these calls: as a Binder it is what the
     * framework hands to clients, and each incoming transaction lands in onTransact, which decodes
     * it and invokes the abstract methods the subclass implements. Remote calls run on the
     * process's binder thread pool rather than the main thread, so implementations sharing state
     * across methods need their own locking, although one-way calls to this one object are
     * delivered one at a time in the order sent.
     */
    public static abstract class Stub extends Binder implements IADTD_MainCoreService
    {
        /**
         * Interface token written first into every request by Proxy and checked first by Stub
         * through enforceInterface; it is also the key under which attachInterface registers the
         * Stub and queryLocalInterface looks it up. If the two ends carried different strings,
         * every call would fail the token check, so this value must be identical in client and
         * service.
         */
        private static final String DESCRIPTOR = "com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService";
        /**
         * Transaction codes, the wire identity of each method: Proxy sends one with each call and
         * Stub's switch selects its case by it, so changing a number changes which method the
         * remote side runs. Values run from 1, the framework's first user code, to 89 in blocks:
         * sets 1–14, unsets 15–28, single fetches 29–40, range fetches 41–52, adds 53–64, updates
         * 65–76, deletes 77–88, getDetailTest 89. Declaration order here is alphabetical, not
         * numeric, so read the values rather than the positions.
         */
        static final int TRANSACTION_addCAD_CAM = 54;
        static final int TRANSACTION_addCast = 53;
        static final int TRANSACTION_addColor = 55;
        static final int TRANSACTION_addColorTheme = 56;
        static final int TRANSACTION_addDoctor = 57;
        static final int TRANSACTION_addElementProsthesis = 59;
        static final int TRANSACTION_addParam = 60;
        static final int TRANSACTION_addPrice = 61;
        static final int TRANSACTION_addPriceForTechnician = 62;
        static final int TRANSACTION_addRiseElement = 63;
        static final int TRANSACTION_addTechnician = 58;
        static final int TRANSACTION_addTypeProsthesis = 64;
        /**
         * Delete codes are the add codes plus 24, with each record kind keeping its slot across
         * the data blocks: deleteDoctor is 81 = 57 + 24 and deleteTechnician is 82 = 58 + 24.
         * Technician follows Doctor in every block, which is why its constant has a lower value
         * than ElementProsthesis despite sorting after it.
         */
        static final int TRANSACTION_deleteCAD_CAM = 78;
        static final int TRANSACTION_deleteCast = 77;
        static final int TRANSACTION_deleteColor = 79;
        static final int TRANSACTION_deleteColorTheme = 80;
        static final int TRANSACTION_deleteDoctor = 81;
        static final int TRANSACTION_deleteElementProsthesis = 83;
        static final int TRANSACTION_deleteParam = 84;
        static final int TRANSACTION_deletePrice = 85;
        static final int TRANSACTION_deletePriceForTechnician = 86;
        static final int TRANSACTION_deleteRiseElement = 87;
        static final int TRANSACTION_deleteTechnician = 82;
        static final int TRANSACTION_deleteTypeProsthesis = 88;
        /**
         * Single fetches take one string and sit 12 below their range counterparts: getCast is 29
         * and getCasts 41, getParam is 36 and getParams 48, getTypeProsthesis is 40 and
         * getTypesProsthesis 52.
         */
        static final int TRANSACTION_getCAD_CAM = 30;
        static final int TRANSACTION_getCAD_CAMs = 42;
        static final int TRANSACTION_getCast = 29;
        static final int TRANSACTION_getCasts = 41;
        static final int TRANSACTION_getColor = 31;
        static final int TRANSACTION_getColorTheme = 32;
        static final int TRANSACTION_getColorThemes = 44;
        static final int TRANSACTION_getColors = 43;
        /**
         * getDetailTest has the highest code and no matching set, update or delete code in the
         * data blocks. Proxy sends it as the literal 89 rather than through this constant, so the
         * two have to stay equal for the call to reach its case.
         */
        static final int TRANSACTION_getDetailTest = 89;
        static final int TRANSACTION_getDoctor = 33;
        static final int TRANSACTION_getDoctors = 45;
        static final int TRANSACTION_getElementProsthesis = 35;
        static final int TRANSACTION_getElementsProsthesis = 47;
        static final int TRANSACTION_getParam = 36;
        static final int TRANSACTION_getParams = 48;
        static final int TRANSACTION_getPrice = 37;
        static final int TRANSACTION_getPriceForTechnician = 38;
        static final int TRANSACTION_getPrices = 49;
        static final int TRANSACTION_getPricesForTechnician = 50;
        static final int TRANSACTION_getRiseElement = 39;
        static final int TRANSACTION_getRiseElements = 51;
        static final int TRANSACTION_getTechnician = 34;
        static final int TRANSACTION_getTechnicians = 46;
        static final int TRANSACTION_getTypeProsthesis = 40;
        static final int TRANSACTION_getTypesProsthesis = 52;
        /**
         * Listener codes: each of the 14 listener kinds has a set code from 1 to 14 and an unset
         * code exactly 14 higher, e.g. setColorListener 3 and unsetColorListener 17. Detail and
         * TempDetailForConfirming have listener codes (5 and 6) but no data codes, which is why
         * this block is two wider than each data block of 12.
         */
        static final int TRANSACTION_setCAD_CAMListener = 2;
        static final int TRANSACTION_setCastListener = 1;
        static final int TRANSACTION_setColorListener = 3;
        static final int TRANSACTION_setColorThemeListener = 4;
        static final int TRANSACTION_setDetailListener = 5;
        static final int TRANSACTION_setDoctorListener = 7;
        static final int TRANSACTION_setElementProsthesisListener = 9;
        static final int TRANSACTION_setParamListener = 10;
        static final int TRANSACTION_setPriceListener = 11;
        static final int TRANSACTION_setPricesForTechniciansListener = 12;
        static final int TRANSACTION_setRiseElementListener = 13;
        static final int TRANSACTION_setTechnicianListener = 8;
        /**
         * Code 6 falls between setDetailListener at 5 and setDoctorListener at 7; its unset
         * partner is 20 = 6 + 14.
         */
        static final int TRANSACTION_setTempDetailForConfirmingListener = 6;
        static final int TRANSACTION_setTypeProsthesisListener = 14;
        /**
         * Unset codes, set code plus 14: unsetCAD_CAMListener is 16 = 2 + 14 and
         * unsetTypeProsthesisListener is 28 = 14 + 14, the last of the listener block.
         */
        static final int TRANSACTION_unsetCAD_CAMListener = 16;
        static final int TRANSACTION_unsetCastListener = 15;
        static final int TRANSACTION_unsetColorListener = 17;
        static final int TRANSACTION_unsetColorThemeListener = 18;
        static final int TRANSACTION_unsetDetailListener = 19;
        static final int TRANSACTION_unsetDoctorListener = 21;
        static final int TRANSACTION_unsetElementProsthesisListener = 23;
        static final int TRANSACTION_unsetParamListener = 24;
        static final int TRANSACTION_unsetPriceListener = 25;
        static final int TRANSACTION_unsetPricesForTechniciansListener = 26;
        static final int TRANSACTION_unsetRiseElementListener = 27;
        static final int TRANSACTION_unsetTechnicianListener = 22;
        static final int TRANSACTION_unsetTempDetailForConfirmingListener = 20;
        static final int TRANSACTION_unsetTypeProsthesisListener = 28;
        /**
         * Update codes are add codes plus 12, e.g. updateTypeProsthesis 76 = 64 + 12 and
         * updateCast 65 = 53 + 12.
         */
        static final int TRANSACTION_updateCAD_CAM = 66;
        static final int TRANSACTION_updateCast = 65;
        static final int TRANSACTION_updateColor = 67;
        static final int TRANSACTION_updateColorTheme = 68;
        static final int TRANSACTION_updateDoctor = 69;
        static final int TRANSACTION_updateElementProsthesis = 71;
        static final int TRANSACTION_updateParam = 72;
        static final int TRANSACTION_updatePrice = 73;
        static final int TRANSACTION_updatePriceForTechnician = 74;
        static final int TRANSACTION_updateRiseElement = 75;
        static final int TRANSACTION_updateTechnician = 70;
        static final int TRANSACTION_updateTypeProsthesis = 76;

        /**
         * Turns a binder obtained from the framework into a usable interface: null in gives null
         * out, a binder living in this process gives back the Stub object itself, and any other
         * binder is wrapped in a new Proxy. In the local case no Parcel is built: calls are plain
         * Java calls that run synchronously on the caller's thread, and exceptions from the
         * implementation reach the caller, unlike the one-way remote path.
         */
        public static IADTD_MainCoreService asInterface(IBinder obj) {
            // A null binder, for example before a connection exists, yields null, so callers must
            // check the result before invoking methods.
            if (obj == null) {
                return null;
            }
            // Returns the object attached under DESCRIPTOR by Stub's constructor when the binder
            // belongs to this process; for a binder from another process it returns null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test makes sure that something attached under this descriptor really
            // implements this interface before it is cast and returned directly.
            if (iin != null && (iin instanceof IADTD_MainCoreService)) {
                return (IADTD_MainCoreService) iin;
            }
            // Proxy holds nothing but the binder, so calling asInterface twice on one binder gives
            // two Proxies that behave identically.
            return new Proxy(obj);
        }

        /**
         * Attaching this object under DESCRIPTOR is what lets asInterface, called in the same
         * process, return this Stub instead of building a Proxy. Every subclass constructor runs
         * this through its implicit or explicit super call.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The Stub is its own binder, so passing asBinder() to the framework exposes exactly this
         * object's onTransact to clients.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming transaction by code. Every case below the descriptor query
         * checks the interface token, reads arguments in the exact order the matching Proxy method
         * wrote them, calls the abstract method and returns true. Nothing is written to reply
         * there, because Proxy sends every call with FLAG_ONEWAY and a null reply Parcel. Codes
         * not in the table fall through to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Tells the binder layer whether the code was recognized; each case assigns it, true
            // for every listed code and Binder's answer for the rest.
            boolean _result;
            // One case per code; because each case reads only what its Proxy method wrote, the
            // cases are independent and their order in the switch has no effect.
            switch (code) {
                // The framework's query for the interface name, answered by writing DESCRIPTOR
                // into reply; this query carries no interface token, so no enforceInterface check
                // precedes the write.
                case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString(DESCRIPTOR);
                    _result = true;
                    break;
                case TRANSACTION_setCastListener /*1*/:
                    // enforceInterface reads the token Proxy wrote with writeInterfaceToken and
                    // throws SecurityException if it is not DESCRIPTOR. It must run before any
                    // argument read, because the token sits at the front of the Parcel and reading
                    // it advances the position to the first argument.
                    data.enforceInterface(DESCRIPTOR);
                    // The listener travels as a binder, not as data: readStrongBinder returns the
                    // handle Proxy wrote, or null if Proxy wrote null, and
                    // CastListener.Stub.asInterface wraps it so the implementation can call back
                    // into the client process. Whatever that wrapper yields for a null binder is
                    // what setCastListener receives.
                    setCastListener(CastListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_setCAD_CAMListener /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    setCAD_CAMListener(CAD_CAMListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_setColorListener /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    setColorListener(ColorListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_setColorThemeListener /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    setColorThemeListener(ColorThemeListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                // Detail has a listener code but no add, update, delete or fetch code of its own;
                // its only data call is getDetailTest at 89.
                case TRANSACTION_setDetailListener /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    setDetailListener(DetailListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                // Decoded like the other listener cases, using the wrapper from
                // TempDetailForConfirmingListener.Stub for the binder read at this point in the
                // Parcel.
                case TRANSACTION_setTempDetailForConfirmingListener /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    setTempDetailForConfirmingListener(TempDetailForConfirmingListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_setDoctorListener /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    setDoctorListener(DoctorListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_setTechnicianListener /*8*/:
                    data.enforceInterface(DESCRIPTOR);
                    setTechnicianListener(TechnicianListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_setElementProsthesisListener /*9*/:
                    data.enforceInterface(DESCRIPTOR);
                    setElementProsthesisListener(ElementProsthesisListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_setParamListener /*10*/:
                    data.enforceInterface(DESCRIPTOR);
                    setParamListener(ParamListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_setPriceListener /*11*/:
                    data.enforceInterface(DESCRIPTOR);
                    setPriceListener(PriceListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                // The listener type here is PricesForTechniciansListener, while the record-based
                // calls use the PriceForTechnician type; the two names belong to different types
                // and are not interchangeable.
                case TRANSACTION_setPricesForTechniciansListener /*12*/:
                    data.enforceInterface(DESCRIPTOR);
                    setPricesForTechniciansListener(PricesForTechniciansListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_setRiseElementListener /*13*/:
                    data.enforceInterface(DESCRIPTOR);
                    setRiseElementListener(RiseElementListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_setTypeProsthesisListener /*14*/:
                    data.enforceInterface(DESCRIPTOR);
                    setTypeProsthesisListener(TypeProsthesisListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                // Unset cases mirror the set cases one for one with codes 14 higher and decode the
                // listener the same way; deciding whether it matches a listener registered earlier
                // is left entirely to the implementation.
                case TRANSACTION_unsetCastListener /*15*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetCastListener(CastListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_unsetCAD_CAMListener /*16*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetCAD_CAMListener(CAD_CAMListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_unsetColorListener /*17*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetColorListener(ColorListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_unsetColorThemeListener /*18*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetColorThemeListener(ColorThemeListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_unsetDetailListener /*19*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetDetailListener(DetailListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_unsetTempDetailForConfirmingListener /*20*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetTempDetailForConfirmingListener(TempDetailForConfirmingListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_unsetDoctorListener /*21*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetDoctorListener(DoctorListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_unsetTechnicianListener /*22*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetTechnicianListener(TechnicianListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_unsetElementProsthesisListener /*23*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetElementProsthesisListener(ElementProsthesisListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_unsetParamListener /*24*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetParamListener(ParamListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_unsetPriceListener /*25*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetPriceListener(PriceListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_unsetPricesForTechniciansListener /*26*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetPricesForTechniciansListener(PricesForTechniciansListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_unsetRiseElementListener /*27*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetRiseElementListener(RiseElementListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                case TRANSACTION_unsetTypeProsthesisListener /*28*/:
                    data.enforceInterface(DESCRIPTOR);
                    unsetTypeProsthesisListener(TypeProsthesisListener.Stub.asInterface(data.readStrongBinder()));
                    _result = true;
                    break;
                // Single fetches carry one string after the token and nothing else. A null id
                // written by Proxy comes back from readString as null and is passed on unchanged,
                // and since the method is void and no reply Parcel exists on this path, nothing is
                // returned to the sender here.
                case TRANSACTION_getCast /*29*/:
                    data.enforceInterface(DESCRIPTOR);
                    getCast(data.readString());
                    _result = true;
                    break;
                case TRANSACTION_getCAD_CAM /*30*/:
                    data.enforceInterface(DESCRIPTOR);
                    getCAD_CAM(data.readString());
                    _result = true;
                    break;
                case TRANSACTION_getColor /*31*/:
                    data.enforceInterface(DESCRIPTOR);
                    getColor(data.readString());
                    _result = true;
                    break;
                case TRANSACTION_getColorTheme /*32*/:
                    data.enforceInterface(DESCRIPTOR);
                    getColorTheme(data.readString());
                    _result = true;
                    break;
                case TRANSACTION_getDoctor /*33*/:
                    data.enforceInterface(DESCRIPTOR);
                    getDoctor(data.readString());
                    _result = true;
                    break;
                case TRANSACTION_getTechnician /*34*/:
                    data.enforceInterface(DESCRIPTOR);
                    getTechnician(data.readString());
                    _result = true;
                    break;
                case TRANSACTION_getElementProsthesis /*35*/:
                    data.enforceInterface(DESCRIPTOR);
                    getElementProsthesis(data.readString());
                    _result = true;
                    break;
                // The string read for getParam is passed to the implementation as a key; the wire
                // format is the same as for the id-based fetches around it.
                case TRANSACTION_getParam /*36*/:
                    data.enforceInterface(DESCRIPTOR);
                    getParam(data.readString());
                    _result = true;
                    break;
                case TRANSACTION_getPrice /*37*/:
                    data.enforceInterface(DESCRIPTOR);
                    getPrice(data.readString());
                    _result = true;
                    break;
                case TRANSACTION_getPriceForTechnician /*38*/:
                    data.enforceInterface(DESCRIPTOR);
                    getPriceForTechnician(data.readString());
                    _result = true;
                    break;
                case TRANSACTION_getRiseElement /*39*/:
                    data.enforceInterface(DESCRIPTOR);
                    getRiseElement(data.readString());
                    _result = true;
                    break;
                case TRANSACTION_getTypeProsthesis /*40*/:
                    data.enforceInterface(DESCRIPTOR);
                    getTypeProsthesis(data.readString());
                    _result = true;
                    break;
                // The two longs are read inside the argument list, and Java evaluates arguments
                // left to right, so the first readLong feeds startPos and the second count,
                // matching Proxy's writeLong order. Any long, zero or negative included, is passed
                // on without checks.
                case TRANSACTION_getCasts /*41*/:
                    data.enforceInterface(DESCRIPTOR);
                    getCasts(data.readLong(), data.readLong());
                    _result = true;
                    break;
                case TRANSACTION_getCAD_CAMs /*42*/:
                    data.enforceInterface(DESCRIPTOR);
                    getCAD_CAMs(data.readLong(), data.readLong());
                    _result = true;
                    break;
                case TRANSACTION_getColors /*43*/:
                    data.enforceInterface(DESCRIPTOR);
                    getColors(data.readLong(), data.readLong());
                    _result = true;
                    break;
                case TRANSACTION_getColorThemes /*44*/:
                    data.enforceInterface(DESCRIPTOR);
                    getColorThemes(data.readLong(), data.readLong());
                    _result = true;
                    break;
                case TRANSACTION_getDoctors /*45*/:
                    data.enforceInterface(DESCRIPTOR);
                    getDoctors(data.readLong(), data.readLong());
                    _result = true;
                    break;
                case TRANSACTION_getTechnicians /*46*/:
                    data.enforceInterface(DESCRIPTOR);
                    getTechnicians(data.readLong(), data.readLong());
                    _result = true;
                    break;
                case TRANSACTION_getElementsProsthesis /*47*/:
                    data.enforceInterface(DESCRIPTOR);
                    getElementsProsthesis(data.readLong(), data.readLong());
                    _result = true;
                    break;
                // The only range-group call with no arguments: Proxy writes just the token, and
                // this case reads nothing after enforceInterface.
                case TRANSACTION_getParams /*48*/:
                    data.enforceInterface(DESCRIPTOR);
                    getParams();
                    _result = true;
                    break;
                // Four values in fixed order, long, long, string, string, as written by
                // Proxy.getPrices. Swapping the two readString calls would hand the type string to
                // the doctor id parameter with no error, since both are plain strings.
                case TRANSACTION_getPrices /*49*/:
                    data.enforceInterface(DESCRIPTOR);
                    getPrices(data.readLong(), data.readLong(), data.readString(), data.readString());
                    _result = true;
                    break;
                case TRANSACTION_getPricesForTechnician /*50*/:
                    data.enforceInterface(DESCRIPTOR);
                    getPricesForTechnician(data.readLong(), data.readLong(), data.readString(), data.readString());
                    _result = true;
                    break;
                case TRANSACTION_getRiseElements /*51*/:
                    data.enforceInterface(DESCRIPTOR);
                    getRiseElements(data.readLong(), data.readLong());
                    _result = true;
                    break;
                case TRANSACTION_getTypesProsthesis /*52*/:
                    data.enforceInterface(DESCRIPTOR);
                    getTypesProsthesis(data.readLong(), data.readLong());
                    _result = true;
                    break;
                // Record cases share one layout: an int presence marker, then the record's own
                // fields when the marker is non-zero. The local is declared before
                // enforceInterface only for scope; nothing is read into it until the token has
                // passed the check.
                case TRANSACTION_addCast /*53*/:
                    Cast newCast;
                    data.enforceInterface(DESCRIPTOR);
                    // Proxy writes 1 before a record and 0 for null; this test treats any non-zero
                    // value as present, and a 0 marker makes the implementation receive null
                    // instead of a record.
                    if (data.readInt() != 0) {
                        // Cast.CREATOR.createFromParcel must read the same fields in the same
                        // order as Cast.writeToParcel wrote them in the client. If the two drift
                        // apart, the record is rebuilt with values in the wrong fields, because
                        // the Parcel holds no field names.
                        newCast = Cast.CREATOR.createFromParcel(data);
                    } else {
                        newCast = null;
                    }
                    addCast(newCast);
                    _result = true;
                    break;
                case TRANSACTION_addCAD_CAM /*54*/:
                    CAD_CAM newCadCam;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        newCadCam = CAD_CAM.CREATOR.createFromParcel(data);
                    } else {
                        newCadCam = null;
                    }
                    addCAD_CAM(newCadCam);
                    _result = true;
                    break;
                case TRANSACTION_addColor /*55*/:
                    Color newColor;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        newColor = Color.CREATOR.createFromParcel(data);
                    } else {
                        newColor = null;
                    }
                    addColor(newColor);
                    _result = true;
                    break;
                case TRANSACTION_addColorTheme /*56*/:
                    ColorTheme newColorTheme;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        newColorTheme = ColorTheme.CREATOR.createFromParcel(data);
                    } else {
                        newColorTheme = null;
                    }
                    addColorTheme(newColorTheme);
                    _result = true;
                    break;
                case TRANSACTION_addDoctor /*57*/:
                    Doctor newDoctor;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        newDoctor = Doctor.CREATOR.createFromParcel(data);
                    } else {
                        newDoctor = null;
                    }
                    addDoctor(newDoctor);
                    _result = true;
                    break;
                case TRANSACTION_addTechnician /*58*/:
                    Technician newTechnician;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        newTechnician = Technician.CREATOR.createFromParcel(data);
                    } else {
                        newTechnician = null;
                    }
                    addTechnician(newTechnician);
                    _result = true;
                    break;
                case TRANSACTION_addElementProsthesis /*59*/:
                    ElementProsthesis newElementProsthesis;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        newElementProsthesis = ElementProsthesis.CREATOR.createFromParcel(data);
                    } else {
                        newElementProsthesis = null;
                    }
                    addElementProsthesis(newElementProsthesis);
                    _result = true;
                    break;
                case TRANSACTION_addParam /*60*/:
                    Param newParam;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        newParam = Param.CREATOR.createFromParcel(data);
                    } else {
                        newParam = null;
                    }
                    addParam(newParam);
                    _result = true;
                    break;
                case TRANSACTION_addPrice /*61*/:
                    Price newPrice;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        newPrice = Price.CREATOR.createFromParcel(data);
                    } else {
                        newPrice = null;
                    }
                    addPrice(newPrice);
                    _result = true;
                    break;
                case TRANSACTION_addPriceForTechnician /*62*/:
                    PriceForTechnician newPriceForTechnician;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        newPriceForTechnician = PriceForTechnician.CREATOR.createFromParcel(data);
                    } else {
                        newPriceForTechnician = null;
                    }
                    addPriceForTechnician(newPriceForTechnician);
                    _result = true;
                    break;
                case TRANSACTION_addRiseElement /*63*/:
                    RiseElement newRiseElement;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        newRiseElement = RiseElement.CREATOR.createFromParcel(data);
                    } else {
                        newRiseElement = null;
                    }
                    addRiseElement(newRiseElement);
                    _result = true;
                    break;
                case TRANSACTION_addTypeProsthesis /*64*/:
                    TypeProsthesis newTypeProsthesis;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        newTypeProsthesis = TypeProsthesis.CREATOR.createFromParcel(data);
                    } else {
                        newTypeProsthesis = null;
                    }
                    addTypeProsthesis(newTypeProsthesis);
                    _result = true;
                    break;
                // Update cases use the same marker-and-record layout as the add cases, so an
                // updateCast Parcel differs from an addCast one only in the code that accompanies
                // it.
                case TRANSACTION_updateCast /*65*/:
                    Cast updatedCast;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        updatedCast = Cast.CREATOR.createFromParcel(data);
                    } else {
                        updatedCast = null;
                    }
                    updateCast(updatedCast);
                    _result = true;
                    break;
                case TRANSACTION_updateCAD_CAM /*66*/:
                    CAD_CAM updatedCadCam;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        updatedCadCam = CAD_CAM.CREATOR.createFromParcel(data);
                    } else {
                        updatedCadCam = null;
                    }
                    updateCAD_CAM(updatedCadCam);
                    _result = true;
                    break;
                case TRANSACTION_updateColor /*67*/:
                    Color updatedColor;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        updatedColor = Color.CREATOR.createFromParcel(data);
                    } else {
                        updatedColor = null;
                    }
                    updateColor(updatedColor);
                    _result = true;
                    break;
                case TRANSACTION_updateColorTheme /*68*/:
                    ColorTheme updatedColorTheme;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        updatedColorTheme = ColorTheme.CREATOR.createFromParcel(data);
                    } else {
                        updatedColorTheme = null;
                    }
                    updateColorTheme(updatedColorTheme);
                    _result = true;
                    break;
                case TRANSACTION_updateDoctor /*69*/:
                    Doctor updatedDoctor;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        updatedDoctor = Doctor.CREATOR.createFromParcel(data);
                    } else {
                        updatedDoctor = null;
                    }
                    updateDoctor(updatedDoctor);
                    _result = true;
                    break;
                case TRANSACTION_updateTechnician /*70*/:
                    Technician updatedTechnician;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        updatedTechnician = Technician.CREATOR.createFromParcel(data);
                    } else {
                        updatedTechnician = null;
                    }
                    updateTechnician(updatedTechnician);
                    _result = true;
                    break;
                case TRANSACTION_updateElementProsthesis /*71*/:
                    ElementProsthesis updatedElementProsthesis;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        updatedElementProsthesis = ElementProsthesis.CREATOR.createFromParcel(data);
                    } else {
                        updatedElementProsthesis = null;
                    }
                    updateElementProsthesis(updatedElementProsthesis);
                    _result = true;
                    break;
                case TRANSACTION_updateParam /*72*/:
                    Param updatedParam;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        updatedParam = Param.CREATOR.createFromParcel(data);
                    } else {
                        updatedParam = null;
                    }
                    updateParam(updatedParam);
                    _result = true;
                    break;
                case TRANSACTION_updatePrice /*73*/:
                    Price updatedPrice;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        updatedPrice = Price.CREATOR.createFromParcel(data);
                    } else {
                        updatedPrice = null;
                    }
                    updatePrice(updatedPrice);
                    _result = true;
                    break;
                case TRANSACTION_updatePriceForTechnician /*74*/:
                    PriceForTechnician updatedPriceForTechnician;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        updatedPriceForTechnician = PriceForTechnician.CREATOR.createFromParcel(data);
                    } else {
                        updatedPriceForTechnician = null;
                    }
                    updatePriceForTechnician(updatedPriceForTechnician);
                    _result = true;
                    break;
                case TRANSACTION_updateRiseElement /*75*/:
                    RiseElement updatedRiseElement;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        updatedRiseElement = RiseElement.CREATOR.createFromParcel(data);
                    } else {
                        updatedRiseElement = null;
                    }
                    updateRiseElement(updatedRiseElement);
                    _result = true;
                    break;
                case TRANSACTION_updateTypeProsthesis /*76*/:
                    TypeProsthesis updatedTypeProsthesis;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        updatedTypeProsthesis = TypeProsthesis.CREATOR.createFromParcel(data);
                    } else {
                        updatedTypeProsthesis = null;
                    }
                    updateTypeProsthesis(updatedTypeProsthesis);
                    _result = true;
                    break;
                // Delete cases also receive a whole record, not an id; with a 0 marker deleteCast
                // is called with null.
                case TRANSACTION_deleteCast /*77*/:
                    Cast deletedCast;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        deletedCast = Cast.CREATOR.createFromParcel(data);
                    } else {
                        deletedCast = null;
                    }
                    deleteCast(deletedCast);
                    _result = true;
                    break;
                case TRANSACTION_deleteCAD_CAM /*78*/:
                    CAD_CAM deletedCadCam;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        deletedCadCam = CAD_CAM.CREATOR.createFromParcel(data);
                    } else {
                        deletedCadCam = null;
                    }
                    deleteCAD_CAM(deletedCadCam);
                    _result = true;
                    break;
                case TRANSACTION_deleteColor /*79*/:
                    Color deletedColor;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        deletedColor = Color.CREATOR.createFromParcel(data);
                    } else {
                        deletedColor = null;
                    }
                    deleteColor(deletedColor);
                    _result = true;
                    break;
                case TRANSACTION_deleteColorTheme /*80*/:
                    ColorTheme deletedColorTheme;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        deletedColorTheme = ColorTheme.CREATOR.createFromParcel(data);
                    } else {
                        deletedColorTheme = null;
                    }
                    deleteColorTheme(deletedColorTheme);
                    _result = true;
                    break;
                case TRANSACTION_deleteDoctor /*81*/:
                    Doctor deletedDoctor;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        deletedDoctor = Doctor.CREATOR.createFromParcel(data);
                    } else {
                        deletedDoctor = null;
                    }
                    deleteDoctor(deletedDoctor);
                    _result = true;
                    break;
                case TRANSACTION_deleteTechnician /*82*/:
                    Technician deletedTechnician;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        deletedTechnician = Technician.CREATOR.createFromParcel(data);
                    } else {
                        deletedTechnician = null;
                    }
                    deleteTechnician(deletedTechnician);
                    _result = true;
                    break;
                case TRANSACTION_deleteElementProsthesis /*83*/:
                    ElementProsthesis deletedElementProsthesis;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        deletedElementProsthesis = ElementProsthesis.CREATOR.createFromParcel(data);
                    } else {
                        deletedElementProsthesis = null;
                    }
                    deleteElementProsthesis(deletedElementProsthesis);
                    _result = true;
                    break;
                case TRANSACTION_deleteParam /*84*/:
                    Param deletedParam;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        deletedParam = Param.CREATOR.createFromParcel(data);
                    } else {
                        deletedParam = null;
                    }
                    deleteParam(deletedParam);
                    _result = true;
                    break;
                case TRANSACTION_deletePrice /*85*/:
                    Price deletedPrice;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        deletedPrice = Price.CREATOR.createFromParcel(data);
                    } else {
                        deletedPrice = null;
                    }
                    deletePrice(deletedPrice);
                    _result = true;
                    break;
                case TRANSACTION_deletePriceForTechnician /*86*/:
                    PriceForTechnician deletedPriceForTechnician;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        deletedPriceForTechnician = PriceForTechnician.CREATOR.createFromParcel(data);
                    } else {
                        deletedPriceForTechnician = null;
                    }
                    deletePriceForTechnician(deletedPriceForTechnician);
                    _result = true;
                    break;
                case TRANSACTION_deleteRiseElement /*87*/:
                    RiseElement deletedRiseElement;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        deletedRiseElement = RiseElement.CREATOR.createFromParcel(data);
                    } else {
                        deletedRiseElement = null;
                    }
                    deleteRiseElement(deletedRiseElement);
                    _result = true;
                    break;
                case TRANSACTION_deleteTypeProsthesis /*88*/:
                    TypeProsthesis deletedTypeProsthesis;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        deletedTypeProsthesis = TypeProsthesis.CREATOR.createFromParcel(data);
                    } else {
                        deletedTypeProsthesis = null;
                    }
                    deleteTypeProsthesis(deletedTypeProsthesis);
                    _result = true;
                    break;
                // getDetailTest is framed like the record cases, with a Detail record behind the
                // presence marker, rather than like the string-keyed fetches.
                case TRANSACTION_getDetailTest /*89*/:
                    Detail detail;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        detail = Detail.CREATOR.createFromParcel(data);
                    } else {
                        detail = null;
                    }
                    getDetailTest(detail);
                    _result = true;
                    break;
                // Codes outside the table go to Binder.onTransact, which answers the framework's
                // own codes and returns false for anything else, so an unknown code is reported as
                // not handled instead of reaching any method here.
                default:
                    _result = super.onTransact(code, data, reply, flags);
                    break;
            }
            // Single exit point; the switch assigns _result on every path, including default.
            return _result;
        }

        /**
         * Client-side implementation used when the service lives in another process. Each method
         * takes a pooled Parcel, writes DESCRIPTOR and then its arguments, sends it over mRemote
         * with FLAG_ONEWAY and a null reply, and recycles the Parcel in finally. Because the calls
         * are one-way, a method returns once the request is handed to the binder driver, not after
         * the service has handled it.
         */
        private static class Proxy implements IADTD_MainCoreService {
            /**
             * The remote service's binder; all transactions go through it, and asBinder exposes
             * it.
             */
            private IBinder mRemote;

            /**
             * Only asInterface constructs a Proxy, and only after finding that the binder is not
             * local.
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this wrapper, so code that compares
             * connections or registers death notifications through asBinder() works with the real
             * connection.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same token this class writes into every request; it is not part of
             * IADTD_MainCoreService, so only code holding a Proxy reference can reach it.
             */
            public String getInterfaceDescriptor() {
                return IADTD_MainCoreService.Stub.DESCRIPTOR;
            }

            /**
             * Registers the client's listener with the service in one one-way transaction under
             * code 1. Only the listener's binder is sent, so the listener object stays in this
             * process and any calls the service makes on it run back here.
             */
            @Override
            public void setCastListener(CastListener listener) throws RemoteException {
                // Stays null when listener is null, in which case a null binder is sent and the
                // service side decodes whatever CastListener.Stub.asInterface makes of null.
                IBinder iBinder = null;
                // Parcel.obtain draws from a shared pool; the finally block returns it with
                // recycle, and the Parcel must not be used after that.
                Parcel _data = Parcel.obtain();
                try {
                    // Written before anything else, because Stub.onTransact checks the token first
                    // with enforceInterface and only then reads arguments.
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    // Calling asBinder on a null listener would throw, so the binder is fetched
                    // only when a listener was given.
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    // writeStrongBinder sends a live handle to the listener's binder, not a copy
                    // of the object, and the service's reference keeps that binder reachable for
                    // as long as the service holds it.
                    _data.writeStrongBinder(iBinder);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting for the
                    // service and without a result. RemoteException is still possible, for example
                    // DeadObjectException when the service process has gone away.
                    this.mRemote.transact(Stub.TRANSACTION_setCastListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Runs whether transact succeeded or threw, so a failed send still returns the
                    // Parcel to the pool.
                    _data.recycle();
                }
            }

            /**
             * Same layout as setCastListener under code 2, with the CAD_CAM listener's binder, or
             * null, as the only argument.
             */
            @Override
            public void setCAD_CAMListener(CAD_CAMListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_setCAD_CAMListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setColorListener(ColorListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_setColorListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setColorThemeListener(ColorThemeListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_setColorThemeListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends code 5; the Detail listener is registered this way even though the only Detail
             * data call is getDetailTest.
             */
            @Override
            public void setDetailListener(DetailListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_setDetailListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Code 6; the listener binder is the only argument, so the service learns which kind
             * of listener it received solely from the code.
             */
            @Override
            public void setTempDetailForConfirmingListener(TempDetailForConfirmingListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_setTempDetailForConfirmingListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setDoctorListener(DoctorListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_setDoctorListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setTechnicianListener(TechnicianListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_setTechnicianListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setElementProsthesisListener(ElementProsthesisListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_setElementProsthesisListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setParamListener(ParamListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_setParamListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setPriceListener(PriceListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_setPriceListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Code 12, the last listener kind before RiseElement and TypeProsthesis; it passes a
             * PricesForTechniciansListener, not anything tied to the PriceForTechnician record
             * type.
             */
            @Override
            public void setPricesForTechniciansListener(PricesForTechniciansListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_setPricesForTechniciansListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setRiseElementListener(RiseElementListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_setRiseElementListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setTypeProsthesisListener(TypeProsthesisListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_setTypeProsthesisListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends the listener's binder again, under code 15, so the service can tell which
             * registration to drop. Passing a different listener object than the one given to
             * setCastListener gives the service a different binder.
             */
            @Override
            public void unsetCastListener(CastListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetCastListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unsetCAD_CAMListener(CAD_CAMListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetCAD_CAMListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unsetColorListener(ColorListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetColorListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unsetColorThemeListener(ColorThemeListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetColorThemeListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Code 19 = 5 + 14, the unset partner of setDetailListener; the layout is identical to
             * that call.
             */
            @Override
            public void unsetDetailListener(DetailListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetDetailListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unsetTempDetailForConfirmingListener(TempDetailForConfirmingListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetTempDetailForConfirmingListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unsetDoctorListener(DoctorListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetDoctorListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unsetTechnicianListener(TechnicianListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetTechnicianListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unsetElementProsthesisListener(ElementProsthesisListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetElementProsthesisListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unsetParamListener(ParamListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetParamListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unsetPriceListener(PriceListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetPriceListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unsetPricesForTechniciansListener(PricesForTechniciansListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetPricesForTechniciansListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unsetRiseElementListener(RiseElementListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetRiseElementListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unsetTypeProsthesisListener(TypeProsthesisListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_unsetTypeProsthesisListener, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Asks the service for one Cast by id under code 29. The method returns as soon as the
             * request is queued and yields nothing, so this call by itself never hands a Cast back
             * to the caller.
             */
            @Override
            public void getCast(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    // writeString accepts null, which arrives as null on the service side, while
                    // an empty string arrives as an empty string, so the two stay distinct.
                    _data.writeString(id);
                    this.mRemote.transact(Stub.TRANSACTION_getCast, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getCAD_CAM(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeString(id);
                    this.mRemote.transact(Stub.TRANSACTION_getCAD_CAM, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getColor(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeString(id);
                    this.mRemote.transact(Stub.TRANSACTION_getColor, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getColorTheme(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeString(id);
                    this.mRemote.transact(Stub.TRANSACTION_getColorTheme, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getDoctor(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeString(id);
                    this.mRemote.transact(Stub.TRANSACTION_getDoctor, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getTechnician(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeString(id);
                    this.mRemote.transact(Stub.TRANSACTION_getTechnician, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getElementProsthesis(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeString(id);
                    this.mRemote.transact(Stub.TRANSACTION_getElementProsthesis, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same layout as the id fetches under code 36, with the single string named key; the
             * service reads it with readString just as it reads ids.
             */
            @Override
            public void getParam(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeString(key);
                    this.mRemote.transact(Stub.TRANSACTION_getParam, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getPrice(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeString(id);
                    this.mRemote.transact(Stub.TRANSACTION_getPrice, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getPriceForTechnician(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeString(id);
                    this.mRemote.transact(Stub.TRANSACTION_getPriceForTechnician, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getRiseElement(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeString(id);
                    this.mRemote.transact(Stub.TRANSACTION_getRiseElement, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getTypeProsthesis(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeString(id);
                    this.mRemote.transact(Stub.TRANSACTION_getTypeProsthesis, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * startPos is written before count, and Stub reads them in that order, so the order of
             * these two writes is what decides which long the service treats as which.
             */
            @Override
            public void getCasts(long startPos, long count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    // Example: getCasts(40, 20) writes the token, then 40, then 20, and the
                    // service's getCasts receives startPos 40 and count 20.
                    _data.writeLong(startPos);
                    _data.writeLong(count);
                    this.mRemote.transact(Stub.TRANSACTION_getCasts, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getCAD_CAMs(long startPos, long count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeLong(startPos);
                    _data.writeLong(count);
                    this.mRemote.transact(Stub.TRANSACTION_getCAD_CAMs, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getColors(long startPos, long count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeLong(startPos);
                    _data.writeLong(count);
                    this.mRemote.transact(Stub.TRANSACTION_getColors, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getColorThemes(long startPos, long count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeLong(startPos);
                    _data.writeLong(count);
                    this.mRemote.transact(Stub.TRANSACTION_getColorThemes, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getDoctors(long startPos, long count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeLong(startPos);
                    _data.writeLong(count);
                    this.mRemote.transact(Stub.TRANSACTION_getDoctors, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getTechnicians(long startPos, long count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeLong(startPos);
                    _data.writeLong(count);
                    this.mRemote.transact(Stub.TRANSACTION_getTechnicians, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getElementsProsthesis(long startPos, long count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeLong(startPos);
                    _data.writeLong(count);
                    this.mRemote.transact(Stub.TRANSACTION_getElementsProsthesis, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes only the token; code 48 alone tells the service which method to run.
             */
            @Override
            public void getParams() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getParams, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Four arguments in the order startPos, count, doctorId, type under code 49. Example:
             * getPrices(0, 20, null, "a") sends 0, 20, a null string and a one-character string,
             * and the service receives those same four values in that order.
             */
            @Override
            public void getPrices(long startPos, long count, String doctorId, String type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeLong(startPos);
                    _data.writeLong(count);
                    _data.writeString(doctorId);
                    _data.writeString(type);
                    this.mRemote.transact(Stub.TRANSACTION_getPrices, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Mirrors getPrices with technicianId in the third slot and code 50 instead of 49; the
             * service reads the same long, long, string, string layout.
             */
            @Override
            public void getPricesForTechnician(long startPos, long count, String technicianId, String type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeLong(startPos);
                    _data.writeLong(count);
                    _data.writeString(technicianId);
                    _data.writeString(type);
                    this.mRemote.transact(Stub.TRANSACTION_getPricesForTechnician, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getRiseElements(long startPos, long count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeLong(startPos);
                    _data.writeLong(count);
                    this.mRemote.transact(Stub.TRANSACTION_getRiseElements, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getTypesProsthesis(long startPos, long count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    _data.writeLong(startPos);
                    _data.writeLong(count);
                    this.mRemote.transact(Stub.TRANSACTION_getTypesProsthesis, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends a whole Cast record to the service under code 53. Across processes the record
             * is flattened here with writeToParcel and rebuilt by Cast.CREATOR on the other side,
             * so the service works on a separate object; when asInterface returned the local Stub
             * this method is not used, and the implementation receives the caller's own object.
             */
            @Override
            public void addCast(Cast cast) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    // Presence marker: 1 followed by the fields for a record, 0 alone for null.
                    // Example: addCast(null) sends the token and the single int 0, and the
                    // service's addCast is called with null.
                    if (cast != null) {
                        _data.writeInt(1);
                        // Flags 0 marks this as an argument write rather than a return value;
                        // which fields go into the Parcel is decided by Cast.
                        cast.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 53 selects the addCast case in Stub.onTransact, which reads the marker
                    // and then the record in exactly this order.
                    this.mRemote.transact(Stub.TRANSACTION_addCast, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling after transact is allowed even though the call is one-way, because
                    // transact has already handed the Parcel's contents to the binder driver by
                    // the time it returns.
                    _data.recycle();
                }
            }

            @Override
            public void addCAD_CAM(CAD_CAM cad_cam) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (cad_cam != null) {
                        _data.writeInt(1);
                        cad_cam.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_addCAD_CAM, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addColor(Color color) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (color != null) {
                        _data.writeInt(1);
                        color.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_addColor, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addColorTheme(ColorTheme colorTheme) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (colorTheme != null) {
                        _data.writeInt(1);
                        colorTheme.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_addColorTheme, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addDoctor(Doctor doctor) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (doctor != null) {
                        _data.writeInt(1);
                        doctor.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_addDoctor, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addTechnician(Technician technician) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (technician != null) {
                        _data.writeInt(1);
                        technician.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_addTechnician, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (elementProsthesis != null) {
                        _data.writeInt(1);
                        elementProsthesis.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_addElementProsthesis, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addParam(Param param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_addParam, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Code 61; a null price is sent as the 0 marker alone, and the service receives null.
             */
            @Override
            public void addPrice(Price price) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (price != null) {
                        _data.writeInt(1);
                        price.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_addPrice, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addPriceForTechnician(PriceForTechnician priceForTechnician) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (priceForTechnician != null) {
                        _data.writeInt(1);
                        priceForTechnician.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_addPriceForTechnician, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addRiseElement(RiseElement riseElement) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (riseElement != null) {
                        _data.writeInt(1);
                        riseElement.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_addRiseElement, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (typeProsthesis != null) {
                        _data.writeInt(1);
                        typeProsthesis.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_addTypeProsthesis, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same Parcel layout as addCast under code 65, so the service distinguishes add from
             * update only by the code.
             */
            @Override
            public void updateCast(Cast cast) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (cast != null) {
                        _data.writeInt(1);
                        cast.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_updateCast, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updateCAD_CAM(CAD_CAM cad_cam) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (cad_cam != null) {
                        _data.writeInt(1);
                        cad_cam.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_updateCAD_CAM, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updateColor(Color color) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (color != null) {
                        _data.writeInt(1);
                        color.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_updateColor, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updateColorTheme(ColorTheme colorTheme) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (colorTheme != null) {
                        _data.writeInt(1);
                        colorTheme.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_updateColorTheme, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updateDoctor(Doctor doctor) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (doctor != null) {
                        _data.writeInt(1);
                        doctor.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_updateDoctor, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updateTechnician(Technician technician) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (technician != null) {
                        _data.writeInt(1);
                        technician.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_updateTechnician, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updateElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (elementProsthesis != null) {
                        _data.writeInt(1);
                        elementProsthesis.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_updateElementProsthesis, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updateParam(Param param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_updateParam, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updatePrice(Price price) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (price != null) {
                        _data.writeInt(1);
                        price.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_updatePrice, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updatePriceForTechnician(PriceForTechnician priceForTechnician) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (priceForTechnician != null) {
                        _data.writeInt(1);
                        priceForTechnician.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_updatePriceForTechnician, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updateRiseElement(RiseElement riseElement) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (riseElement != null) {
                        _data.writeInt(1);
                        riseElement.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_updateRiseElement, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updateTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (typeProsthesis != null) {
                        _data.writeInt(1);
                        typeProsthesis.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_updateTypeProsthesis, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends the whole Cast, not just an id, under code 77; the service receives the
             * rebuilt record, or null for a 0 marker, and must find the stored item from that
             * record's fields.
             */
            @Override
            public void deleteCast(Cast cast) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (cast != null) {
                        _data.writeInt(1);
                        cast.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_deleteCast, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void deleteCAD_CAM(CAD_CAM cad_cam) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (cad_cam != null) {
                        _data.writeInt(1);
                        cad_cam.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_deleteCAD_CAM, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void deleteColor(Color color) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (color != null) {
                        _data.writeInt(1);
                        color.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_deleteColor, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void deleteColorTheme(ColorTheme colorTheme) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (colorTheme != null) {
                        _data.writeInt(1);
                        colorTheme.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_deleteColorTheme, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void deleteDoctor(Doctor doctor) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (doctor != null) {
                        _data.writeInt(1);
                        doctor.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_deleteDoctor, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void deleteTechnician(Technician technician) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (technician != null) {
                        _data.writeInt(1);
                        technician.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_deleteTechnician, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void deleteElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (elementProsthesis != null) {
                        _data.writeInt(1);
                        elementProsthesis.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_deleteElementProsthesis, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void deleteParam(Param param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_deleteParam, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void deletePrice(Price price) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (price != null) {
                        _data.writeInt(1);
                        price.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_deletePrice, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void deletePriceForTechnician(PriceForTechnician priceForTechnician) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (priceForTechnician != null) {
                        _data.writeInt(1);
                        priceForTechnician.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_deletePriceForTechnician, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void deleteRiseElement(RiseElement riseElement) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (riseElement != null) {
                        _data.writeInt(1);
                        riseElement.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_deleteRiseElement, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Code 88, the last delete and the highest code before getDetailTest.
             */
            @Override
            public void deleteTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (typeProsthesis != null) {
                        _data.writeInt(1);
                        typeProsthesis.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_deleteTypeProsthesis, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends a Detail record under the getDetailTest code; like the add calls it uses the
             * presence marker and returns nothing.
             */
            @Override
            public void getDetailTest(Detail detail) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IADTD_MainCoreService.Stub.DESCRIPTOR);
                    if (detail != null) {
                        _data.writeInt(1);
                        detail.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The literal 89 is the value of Stub.TRANSACTION_getDetailTest, the code
                    // Stub's switch matches for this call; if that constant changes, this number
                    // has to change with it.
                    this.mRemote.transact(89, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Add, update and delete methods each take one record, which can arrive as null when the
     * sending Proxy's caller passed null; what null means is up to the implementation.
     */
    void addCAD_CAM(CAD_CAM cad_cam) throws RemoteException;

    void addCast(Cast cast) throws RemoteException;

    void addColor(Color color) throws RemoteException;

    void addColorTheme(ColorTheme colorTheme) throws RemoteException;

    void addDoctor(Doctor doctor) throws RemoteException;

    void addElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException;

    void addParam(Param param) throws RemoteException;

    void addPrice(Price price) throws RemoteException;

    void addPriceForTechnician(PriceForTechnician priceForTechnician) throws RemoteException;

    void addRiseElement(RiseElement riseElement) throws RemoteException;

    void addTechnician(Technician technician) throws RemoteException;

    void addTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException;

    /**
     * The delete methods are given full records, so an implementation deleting by key has to take
     * that key from the record itself.
     */
    void deleteCAD_CAM(CAD_CAM cad_cam) throws RemoteException;

    void deleteCast(Cast cast) throws RemoteException;

    void deleteColor(Color color) throws RemoteException;

    void deleteColorTheme(ColorTheme colorTheme) throws RemoteException;

    void deleteDoctor(Doctor doctor) throws RemoteException;

    void deleteElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException;

    void deleteParam(Param param) throws RemoteException;

    void deletePrice(Price price) throws RemoteException;

    void deletePriceForTechnician(PriceForTechnician priceForTechnician) throws RemoteException;

    void deleteRiseElement(RiseElement riseElement) throws RemoteException;

    void deleteTechnician(Technician technician) throws RemoteException;

    void deleteTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException;

    /**
     * Single fetches receive one string that may be null; with a remote caller the method runs on
     * a binder thread, and returning from it sends nothing back.
     */
    void getCAD_CAM(String id) throws RemoteException;

    /**
     * Range fetches receive two longs exactly as the caller wrote them, with no bounds checked by
     * the framing in Stub or Proxy.
     */
    void getCAD_CAMs(long startPos, long count) throws RemoteException;

    void getCast(String id) throws RemoteException;

    void getCasts(long startPos, long count) throws RemoteException;

    void getColor(String id) throws RemoteException;

    void getColorTheme(String id) throws RemoteException;

    void getColorThemes(long startPos, long count) throws RemoteException;

    void getColors(long startPos, long count) throws RemoteException;

    /**
     * Receives a Detail record, or null when the caller passed null.
     */
    void getDetailTest(Detail detail) throws RemoteException;

    void getDoctor(String id) throws RemoteException;

    void getDoctors(long startPos, long count) throws RemoteException;

    void getElementProsthesis(String id) throws RemoteException;

    void getElementsProsthesis(long startPos, long count) throws RemoteException;

    /**
     * The only single fetch whose string parameter is named key instead of id; it is framed
     * identically.
     */
    void getParam(String key) throws RemoteException;

    /**
     * The only method that takes no arguments at all.
     */
    void getParams() throws RemoteException;

    void getPrice(String id) throws RemoteException;

    void getPriceForTechnician(String id) throws RemoteException;

    /**
     * The two strings follow the two longs; with a remote caller either string can be null.
     */
    void getPrices(long startPos, long count, String doctorId, String type) throws RemoteException;

    void getPricesForTechnician(long startPos, long count, String technicianId, String type) throws RemoteException;

    void getRiseElement(String id) throws RemoteException;

    void getRiseElements(long startPos, long count) throws RemoteException;

    void getTechnician(String id) throws RemoteException;

    void getTechnicians(long startPos, long count) throws RemoteException;

    void getTypeProsthesis(String id) throws RemoteException;

    void getTypesProsthesis(long startPos, long count) throws RemoteException;

    /**
     * Listener parameters arrive on the service side as wrappers around the client's binder, so
     * calling them makes a call back into the client process.
     */
    void setCAD_CAMListener(CAD_CAMListener cadCamListener) throws RemoteException;

    void setCastListener(CastListener castListener) throws RemoteException;

    void setColorListener(ColorListener colorListener) throws RemoteException;

    void setColorThemeListener(ColorThemeListener colorThemeListener) throws RemoteException;

    void setDetailListener(DetailListener detailListener) throws RemoteException;

    void setDoctorListener(DoctorListener doctorListener) throws RemoteException;

    void setElementProsthesisListener(ElementProsthesisListener elementProsthesisListener) throws RemoteException;

    void setParamListener(ParamListener paramListener) throws RemoteException;

    void setPriceListener(PriceListener priceListener) throws RemoteException;

    void setPricesForTechniciansListener(PricesForTechniciansListener pricesForTechniciansListener) throws RemoteException;

    void setRiseElementListener(RiseElementListener riseElementListener) throws RemoteException;

    void setTechnicianListener(TechnicianListener technicianListener) throws RemoteException;

    void setTempDetailForConfirmingListener(TempDetailForConfirmingListener tempDetailForConfirmingListener) throws RemoteException;

    void setTypeProsthesisListener(TypeProsthesisListener typeProsthesisListener) throws RemoteException;

    /**
     * Unset methods receive the listener wrapped the same way as in the set methods; matching it
     * against earlier registrations is the implementation's job.
     */
    void unsetCAD_CAMListener(CAD_CAMListener cadCamListener) throws RemoteException;

    void unsetCastListener(CastListener castListener) throws RemoteException;

    void unsetColorListener(ColorListener colorListener) throws RemoteException;

    void unsetColorThemeListener(ColorThemeListener colorThemeListener) throws RemoteException;

    void unsetDetailListener(DetailListener detailListener) throws RemoteException;

    void unsetDoctorListener(DoctorListener doctorListener) throws RemoteException;

    void unsetElementProsthesisListener(ElementProsthesisListener elementProsthesisListener) throws RemoteException;

    void unsetParamListener(ParamListener paramListener) throws RemoteException;

    void unsetPriceListener(PriceListener priceListener) throws RemoteException;

    void unsetPricesForTechniciansListener(PricesForTechniciansListener pricesForTechniciansListener) throws RemoteException;

    void unsetRiseElementListener(RiseElementListener riseElementListener) throws RemoteException;

    void unsetTechnicianListener(TechnicianListener technicianListener) throws RemoteException;

    void unsetTempDetailForConfirmingListener(TempDetailForConfirmingListener tempDetailForConfirmingListener) throws RemoteException;

    void unsetTypeProsthesisListener(TypeProsthesisListener typeProsthesisListener) throws RemoteException;

    /**
     * Update methods receive a record in the same form as add methods; only the method chosen
     * tells them apart.
     */
    void updateCAD_CAM(CAD_CAM cad_cam) throws RemoteException;

    void updateCast(Cast cast) throws RemoteException;

    void updateColor(Color color) throws RemoteException;

    void updateColorTheme(ColorTheme colorTheme) throws RemoteException;

    void updateDoctor(Doctor doctor) throws RemoteException;

    void updateElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException;

    void updateParam(Param param) throws RemoteException;

    void updatePrice(Price price) throws RemoteException;

    void updatePriceForTechnician(PriceForTechnician priceForTechnician) throws RemoteException;

    void updateRiseElement(RiseElement riseElement) throws RemoteException;

    void updateTechnician(Technician technician) throws RemoteException;

    /**
     * With a remote caller, every method declared here runs from Stub.onTransact on a binder
     * thread, and the caller has already returned before it starts.
     */
    void updateTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException;
}
