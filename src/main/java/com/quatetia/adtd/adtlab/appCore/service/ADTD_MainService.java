/*
 * Runs the app's core as an Android service, with every operation reached through the one binder
 * that onBind returns. Most calls go to a manager created once in onCreate. The two price managers
 * are different: prices() and pricesForTechnicians() rebuild them whenever a listing asks for
 * another id and sort key. Their listeners are therefore also kept in RemoteCallbackLists here and
 * copied onto each new manager. Binder calls from other processes arrive on binder pool threads,
 * so the swap and listener registration share the service's monitor. Android runs onCreate before
 * onBind, and every manager field stays null until onCreate has run.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Debug;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.log.Log;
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
import com.quatetia.adtd.adtlab.appCore.service.managers.CadCamsManager;
import com.quatetia.adtd.adtlab.appCore.service.managers.CastsManager;
import com.quatetia.adtd.adtlab.appCore.service.managers.ColorThemesManager;
import com.quatetia.adtd.adtlab.appCore.service.managers.ColorsManager;
import com.quatetia.adtd.adtlab.appCore.service.managers.DetailsManager;
import com.quatetia.adtd.adtlab.appCore.service.managers.DoctorsManager;
import com.quatetia.adtd.adtlab.appCore.service.managers.ElementsProsthesisManager;
import com.quatetia.adtd.adtlab.appCore.service.managers.ParamsManager;
import com.quatetia.adtd.adtlab.appCore.service.managers.PricesForTechniciansManager;
import com.quatetia.adtd.adtlab.appCore.service.managers.PricesManager;
import com.quatetia.adtd.adtlab.appCore.service.managers.RiseElementsManager;
import com.quatetia.adtd.adtlab.appCore.service.managers.TechniciansManager;
import com.quatetia.adtd.adtlab.appCore.service.managers.TypesProsthesisManager;

/**
 * Bound service that hands clients the IADTD_MainCoreService interface through mBinder. When a
 * debugger is attached at creation, the process is ended instead. Each call goes to the manager of
 * its kind, which answers through the client's listener from its own thread.
 */
public class ADTD_MainService extends Service {

    /**
     * Tag for every log line this service writes.
     */
    private final static String TAG_DEBUG = "ADTD_MainService";

    /**
     * Managers that live for the whole life of the service, each built in onCreate with this
     * service passed in. They receive their kind's listener calls directly, so nothing here
     * remembers those listeners.
     */
    private CastsManager castsManager;
    private CadCamsManager cadCamsManager;
    private ColorsManager colorsManager;
    private ColorThemesManager colorThemesManager;
    private DetailsManager detailsManager;
    private DoctorsManager doctorsManager;
    private TechniciansManager techniciansManager;
    private ElementsProsthesisManager elementsProsthesisManager;
    private ParamsManager paramsManager;
    private RiseElementsManager riseElementsManager;
    private TypesProsthesisManager typesProsthesisManager;
    // The prices managers serve one doctor or technician and type: a call for another one gets a
    // new manager, which takes over the listeners kept here.
    private PricesManager pricesManager;
    private PricesForTechniciansManager pricesForTechniciansManager;
    /**
     * Key of the manager each price field now holds: the id and type joined into one string. Both
     * start null, so the first prices() or pricesForTechnicians() call always builds a manager,
     * even for an empty id.
     */
    private String pricesOf, pricesForTechniciansOf;
    /**
     * Every price listener a client has registered, kept so prices() can hand them to a
     * replacement manager. RemoteCallbackList keys entries by the listener's binder and drops an
     * entry when the client process dies. The same callback arriving through a new proxy object
     * therefore still counts once.
     */
    private final RemoteCallbackList<PriceListener> priceListeners = new RemoteCallbackList<>();
    private final RemoteCallbackList<PricesForTechniciansListener> pricesForTechniciansListeners = new RemoteCallbackList<>();
    /**
     * Listeners for temporary details awaiting confirmation are held only in this list rather than
     * passed to a manager. They are added and removed through mBinder and dropped in onDestroy.
     */
    private final RemoteCallbackList<TempDetailForConfirmingListener> tempDetailForConfirmingListeners = new RemoteCallbackList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The debugger check runs once, at creation. Each branch logs which one was taken before
        // the managers are built.
        if (Debug.isDebuggerConnected()) {
            Log.e(TAG_DEBUG, "DEBUG_MODE");
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Log.e(TAG_DEBUG, "NOT DEBUG_MODE");
        }
        // Managers are built here rather than in field initializers because a Service gets its
        // Context attached only after construction. An earlier `this` could not yet be used as a
        // Context.
        castsManager = new CastsManager(this);
        cadCamsManager = new CadCamsManager(this);
        colorsManager = new ColorsManager(this);
        colorThemesManager = new ColorThemesManager(this);
        detailsManager = new DetailsManager(this);
        doctorsManager = new DoctorsManager(this);
        techniciansManager = new TechniciansManager(this);
        elementsProsthesisManager = new ElementsProsthesisManager(this);
        paramsManager = new ParamsManager(this);
        riseElementsManager = new RiseElementsManager(this);
        typesProsthesisManager = new TypesProsthesisManager(this);
        // Seeds both price slots with an empty id and TYPE_NONE so that pricesManager and
        // pricesForTechniciansManager are non-null before any binder call. getPrice, add, update
        // and delete use whichever manager is current, which is this one until a listing asks for
        // another key.
        prices("", PricesManager.TYPE_NONE);
        pricesForTechnicians("", PricesForTechniciansManager.TYPE_NONE);
    }

    /**
     * Returns the price manager for a doctor and type, building a new one only when their joined
     * key differs from pricesOf. Example: onCreate calls prices("", TYPE_NONE); pricesOf is null,
     * so "" + TYPE_NONE is stored and a manager built. A later call with the same pair returns
     * that manager unchanged. A different pair replaces it, and every listener in priceListeners
     * is set on the new one. Synchronized on the service, like setPriceListener, so a listener
     * registered during a swap reaches the new manager.
     */
    private synchronized PricesManager prices(String doctorId, String type) {
        if (!(doctorId + type).equals(pricesOf)) {
            pricesOf = doctorId + type;
            pricesManager = new PricesManager(this, doctorId, type);
            // beginBroadcast returns the number of listeners and must be matched by
            // finishBroadcast before this list can broadcast again, or RemoteCallbackList throws
            // IllegalStateException. The loop walks the indices from the last down to 0.
            for (int i = priceListeners.beginBroadcast() - 1; i >= 0; i--)
                pricesManager.setPriceListener(priceListeners.getBroadcastItem(i));
            priceListeners.finishBroadcast();
        }
        return pricesManager;
    }

    /**
     * Same rule as prices(), applied to technician prices. The manager is rebuilt only when
     * technicianId joined with type differs from pricesForTechniciansOf, and the new one receives
     * every listener in pricesForTechniciansListeners.
     */
    private synchronized PricesForTechniciansManager pricesForTechnicians(String technicianId, String type) {
        if (!(technicianId + type).equals(pricesForTechniciansOf)) {
            pricesForTechniciansOf = technicianId + type;
            pricesForTechniciansManager = new PricesForTechniciansManager(this, technicianId, type);
            for (int i = pricesForTechniciansListeners.beginBroadcast() - 1; i >= 0; i--)
                pricesForTechniciansManager.setPricesForTechniciansListener(pricesForTechniciansListeners.getBroadcastItem(i));
            pricesForTechniciansListeners.finishBroadcast();
        }
        return pricesForTechniciansManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Here the debugger check only logs; it does not end the process. START_STICKY asks the
        // system to recreate the service after it is killed and call this again, possibly with a
        // null intent. The intent is not read.
        if (Debug.isDebuggerConnected()) {
            Log.e(TAG_DEBUG, "DEBUG_MODE");
        } else {
            Log.e(TAG_DEBUG, "NOT DEBUG_MODE");
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder object, whatever intent it binds with.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // kill() unregisters every callback in each list and disables it, so a register arriving
        // afterwards is refused.
        priceListeners.kill();
        pricesForTechniciansListeners.kill();
        tempDetailForConfirmingListeners.kill();
        super.onDestroy();
    }

    /**
     * Each method runs on the caller's thread when bound in-process, or on a binder pool thread
     * otherwise, and returns nothing to the caller. Results reach clients later, through the
     * listener they set for that kind.
     */
    private final IADTD_MainCoreService.Stub mBinder = new IADTD_MainCoreService.Stub() {

        @Override
        public void setCastListener(CastListener listener) throws RemoteException {
            castsManager.setCastListener(listener);
        }

        @Override
        public void setCAD_CAMListener(CAD_CAMListener listener) throws RemoteException {
            cadCamsManager.setCAT_CAMListener(listener);
        }

        @Override
        public void setColorListener(ColorListener listener) throws RemoteException {
            colorsManager.setColorListener(listener);
        }

        @Override
        public void setColorThemeListener(ColorThemeListener listener) throws RemoteException {
            colorThemesManager.setColorThemeListener(listener);
        }

        @Override
        public void setDetailListener(DetailListener listener) throws RemoteException {
            detailsManager.setDoctorListener(listener);
        }

        @Override
        public void setTempDetailForConfirmingListener(TempDetailForConfirmingListener listener) throws RemoteException {
            // A second register of the same listener replaces its entry rather than adding one,
            // because RemoteCallbackList keys by binder.
            tempDetailForConfirmingListeners.register(listener);
        }

        @Override
        public void setDoctorListener(DoctorListener listener) throws RemoteException {
            doctorsManager.setDoctorListener(listener);
        }

        @Override
        public void setTechnicianListener(TechnicianListener listener) throws RemoteException {
            techniciansManager.setTechnicianListener(listener);
        }

        @Override
        public void setElementProsthesisListener(ElementProsthesisListener listener) throws RemoteException {
            elementsProsthesisManager.setElementProsthesisListener(listener);
        }

        @Override
        public void setParamListener(ParamListener listener) throws RemoteException {
            paramsManager.setParamListener(listener);
        }

        @Override
        public void setPriceListener(PriceListener listener) throws RemoteException {
            // Holds the service's monitor, the same one prices() takes, while storing the listener
            // for future managers and setting it on the current one. Without the lock, a swap
            // running meanwhile could copy the list before this register and then be missed by a
            // set on the manager it just replaced.
            synchronized (ADTD_MainService.this) {
                priceListeners.register(listener);
                pricesManager.setPriceListener(listener);
            }
        }

        @Override
        public void setPricesForTechniciansListener(PricesForTechniciansListener listener) throws RemoteException {
            // Same locking as setPriceListener, against pricesForTechnicians() swapping the
            // technician price manager.
            synchronized (ADTD_MainService.this) {
                pricesForTechniciansListeners.register(listener);
                pricesForTechniciansManager.setPricesForTechniciansListener(listener);
            }
        }

        @Override
        public void setRiseElementListener(RiseElementListener listener) throws RemoteException {
            riseElementsManager.setRiseElementListener(listener);
        }

        @Override
        public void setTypeProsthesisListener(TypeProsthesisListener listener) throws RemoteException {
            typesProsthesisManager.setTypeProsthesisListener(listener);
        }

        @Override
        public void unsetCastListener(CastListener listener) throws RemoteException {
            castsManager.unsetCastListener(listener);
        }

        @Override
        public void unsetCAD_CAMListener(CAD_CAMListener listener) throws RemoteException {
            cadCamsManager.unsetCAT_CAMListener(listener);
        }

        @Override
        public void unsetColorListener(ColorListener listener) throws RemoteException {
            colorsManager.unsetColorListener(listener);
        }

        @Override
        public void unsetColorThemeListener(ColorThemeListener listener) throws RemoteException {
            colorThemesManager.unsetColorThemeListener(listener);
        }

        @Override
        public void unsetTempDetailForConfirmingListener(TempDetailForConfirmingListener listener) throws RemoteException {
            tempDetailForConfirmingListeners.unregister(listener);
        }

        @Override
        public void unsetDetailListener(DetailListener listener) throws RemoteException {
            detailsManager.unsetDoctorListener(listener);
        }

        @Override
        public void unsetDoctorListener(DoctorListener listener) throws RemoteException {
            doctorsManager.unsetDoctorListener(listener);
        }

        @Override
        public void unsetTechnicianListener(TechnicianListener listener) throws RemoteException {
            techniciansManager.unsetTechnicianListener(listener);
        }

        @Override
        public void unsetElementProsthesisListener(ElementProsthesisListener listener) throws RemoteException {
            elementsProsthesisManager.unsetElementProsthesisListener(listener);
        }

        @Override
        public void unsetParamListener(ParamListener listener) throws RemoteException {
            paramsManager.unsetParamListener(listener);
        }

        @Override
        public void unsetPriceListener(PriceListener listener) throws RemoteException {
            // Removed from the kept list first, so a later swap in prices() no longer copies it
            // onto a new manager; then removed from the current manager.
            priceListeners.unregister(listener);
            pricesManager.unsetPriceListener(listener);
        }

        @Override
        public void unsetPricesForTechniciansListener(PricesForTechniciansListener listener) throws RemoteException {
            // Same two-step removal as unsetPriceListener, for technician price listeners.
            pricesForTechniciansListeners.unregister(listener);
            pricesForTechniciansManager.unsetPricesForTechniciansListener(listener);
        }

        @Override
        public void unsetRiseElementListener(RiseElementListener listener) throws RemoteException {
            riseElementsManager.unsetRiseElementListener(listener);
        }

        @Override
        public void unsetTypeProsthesisListener(TypeProsthesisListener listener) throws RemoteException {
            typesProsthesisManager.unsetTypeProsthesisListener(listener);
        }

        @Override
        public void getCast(String id) throws RemoteException {
            castsManager.getCast(id);
        }

        @Override
        public void getCAD_CAM(String id) throws RemoteException {
            cadCamsManager.getCAT_CAM(id);
        }

        @Override
        public void getColor(String id) throws RemoteException {
            colorsManager.getColor(id);
        }

        @Override
        public void getColorTheme(String id) throws RemoteException {
            colorThemesManager.getColorTheme(id);
        }

        @Override
        public void getDoctor(String id) throws RemoteException {
            doctorsManager.getDoctor(id);
        }

        @Override
        public void getTechnician(String id) throws RemoteException {
            techniciansManager.getTechnician(id);
        }

        @Override
        public void getElementProsthesis(String keyParam) throws RemoteException {
            elementsProsthesisManager.getElementProsthesis(keyParam);
        }

        @Override
        public void getParam(String key) throws RemoteException {
            paramsManager.getParam(key);
        }

        @Override
        public void getPrice(String id) throws RemoteException {
            // Single-price calls, like add, update and delete further down, go to the manager the
            // last getPrices call selected, or to the one from onCreate if none has run.
            pricesManager.getPrice(id);
        }

        @Override
        public void getPriceForTechnician(String id) throws RemoteException {
            pricesForTechniciansManager.getPriceForTechnician(id);
        }

        @Override
        public void getRiseElement(String id) throws RemoteException {
            riseElementsManager.getRiseElement(id);
        }

        @Override
        public void getTypeProsthesis(String id) throws RemoteException {
            typesProsthesisManager.getTypeProsthesis(id);
        }

        @Override
        public void getCasts(long startPos, long length) throws RemoteException {
            // Listings pass the start position and length through unchanged; each manager decides
            // how to page with them.
            castsManager.getCasts(startPos, length);
        }

        @Override
        public void getCAD_CAMs(long startPos, long length) throws RemoteException {
            cadCamsManager.getCAT_CAMs(startPos, length);
        }

        @Override
        public void getColors(long startPos, long length) throws RemoteException {
            colorsManager.getColors(startPos, length);
        }

        @Override
        public void getColorThemes(long startPos, long length) throws RemoteException {
            colorThemesManager.getColorThemes(startPos, length);
        }

        @Override
        public void getDoctors(long startPos, long length) throws RemoteException {
            doctorsManager.getDoctors(startPos, length);
        }

        @Override
        public void getTechnicians(long startPos, long length) throws RemoteException {
            techniciansManager.getTechnicians(startPos, length);
        }

        @Override
        public void getElementsProsthesis(long startPos, long length) throws RemoteException {
            elementsProsthesisManager.getElementsProsthesis(startPos, length);
        }

        @Override
        public void getParams() throws RemoteException {
            // Params are requested as one whole set, with no paging arguments.
            paramsManager.getParams();
        }

        @Override
        public void getPrices(long startPos, long length, String idElement, String fieldSort) throws RemoteException {
            // The element id and sort field are used twice: as the key prices() uses to keep or
            // rebuild the manager, and again as arguments of the listing. The lock is released
            // once prices() returns, so the listing goes to the manager current at selection.
            prices(idElement, fieldSort).getPrices(startPos, length, idElement, fieldSort);
        }

        @Override
        public void getPricesForTechnician(long startPos, long length, String idElement, String fieldSort) throws RemoteException {
            // Same selection as getPrices, through pricesForTechnicians().
            pricesForTechnicians(idElement, fieldSort).getPricesForTechnician(startPos, length, idElement, fieldSort);
        }

        @Override
        public void getRiseElements(long startPos, long length) throws RemoteException {
            riseElementsManager.getRiseElements(startPos, length);
        }

        @Override
        public void getTypesProsthesis(long startPos, long length) throws RemoteException {
            typesProsthesisManager.getTypesProsthesis(startPos, length);
        }

        @Override
        public void addCast(Cast cast) throws RemoteException {
            // Add, update and delete pass the model unparcelled from the client straight to its
            // manager and return nothing to the caller.
            castsManager.addCast(cast);
        }

        @Override
        public void addCAD_CAM(CAD_CAM cat_cam) throws RemoteException {
            cadCamsManager.addCAT_CAM(cat_cam);
        }

        @Override
        public void addColor(Color color) throws RemoteException {
            colorsManager.addColor(color);
        }

        @Override
        public void addColorTheme(ColorTheme colorTheme) throws RemoteException {
            colorThemesManager.addColorTheme(colorTheme);
        }

        @Override
        public void addDoctor(Doctor doctor) throws RemoteException {
            doctorsManager.addDoctor(doctor);
        }

        @Override
        public void addTechnician(Technician technician) throws RemoteException {
            techniciansManager.addTechnician(technician);
        }

        @Override
        public void addElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException {
            elementsProsthesisManager.addElementProsthesis(elementProsthesis);
        }

        @Override
        public void addParam(Param param) throws RemoteException {
            paramsManager.addParam(param);
        }

        @Override
        public void addPrice(Price price) throws RemoteException {
            pricesManager.addPrice(price);
        }

        @Override
        public void addPriceForTechnician(PriceForTechnician price) throws RemoteException {
            pricesForTechniciansManager.addPriceForTechnician(price);
        }

        @Override
        public void addRiseElement(RiseElement riseElement) throws RemoteException {
            riseElementsManager.addRiseElement(riseElement);
        }

        @Override
        public void addTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException {
            typesProsthesisManager.addTypeProsthesis(typeProsthesis);
        }

        @Override
        public void updateCast(Cast cast) throws RemoteException {
            castsManager.updateCast(cast);
        }

        @Override
        public void updateCAD_CAM(CAD_CAM cat_cam) throws RemoteException {
            cadCamsManager.updateCAT_CAM(cat_cam);
        }

        @Override
        public void updateColor(Color color) throws RemoteException {
            colorsManager.updateColor(color);
        }

        @Override
        public void updateColorTheme(ColorTheme colorTheme) throws RemoteException {
            colorThemesManager.updateColorTheme(colorTheme);
        }

        @Override
        public void updateDoctor(Doctor doctor) throws RemoteException {
            doctorsManager.updateDoctor(doctor);
        }

        @Override
        public void updateTechnician(Technician technician) throws RemoteException {
            techniciansManager.updateTechnician(technician);
        }

        @Override
        public void updateElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException {
            elementsProsthesisManager.updateElementProsthesis(elementProsthesis);
        }

        @Override
        public void updateParam(Param param) throws RemoteException {
            paramsManager.updateParam(param);
        }

        @Override
        public void updatePrice(Price price) throws RemoteException {
            pricesManager.updatePrice(price);
        }

        @Override
        public void updatePriceForTechnician(PriceForTechnician price) throws RemoteException {
            pricesForTechniciansManager.updatePriceForTechnician(price);
        }

        @Override
        public void updateRiseElement(RiseElement riseElement) throws RemoteException {
            riseElementsManager.updateRiseElement(riseElement);
        }

        @Override
        public void updateTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException {
            typesProsthesisManager.updateTypeProsthesis(typeProsthesis);
        }

        @Override
        public void deleteCast(Cast cast) throws RemoteException {
            castsManager.deleteCast(cast);
        }

        @Override
        public void deleteCAD_CAM(CAD_CAM cat_cam) throws RemoteException {
            cadCamsManager.deleteCAT_CAM(cat_cam);
        }

        @Override
        public void deleteColor(Color color) throws RemoteException {
            colorsManager.deleteColor(color);
        }

        @Override
        public void deleteColorTheme(ColorTheme colorTheme) throws RemoteException {
            colorThemesManager.deleteColorTheme(colorTheme);
        }

        @Override
        public void deleteDoctor(Doctor doctor) throws RemoteException {
            doctorsManager.deleteDoctor(doctor);
        }

        @Override
        public void deleteTechnician(Technician technician) throws RemoteException {
            techniciansManager.deleteTechnician(technician);
        }

        @Override
        public void deleteElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException {
            elementsProsthesisManager.deleteElementProsthesis(elementProsthesis);
        }

        @Override
        public void deleteParam(Param param) throws RemoteException {
            paramsManager.deleteParam(param);
        }

        @Override
        public void deletePrice(Price price) throws RemoteException {
            pricesManager.deletePrice(price);
        }

        @Override
        public void deletePriceForTechnician(PriceForTechnician price) throws RemoteException {
            pricesForTechniciansManager.deletePriceForTechnician(price);
        }

        @Override
        public void deleteRiseElement(RiseElement riseElement) throws RemoteException {
            riseElementsManager.deleteRiseElement(riseElement);
        }

        @Override
        public void deleteTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException {
            typesProsthesisManager.deleteTypeProsthesis(typeProsthesis);
        }

        @Override
        public void getDetailTest(Detail detail) throws RemoteException {
            // Only the detail's _id crosses to the manager; the rest of the parcelled Detail is
            // not read here.
            detailsManager.getDoctor(detail._id);
        }
    };


}
