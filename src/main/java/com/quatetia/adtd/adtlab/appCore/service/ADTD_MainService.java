package com.quatetia.adtd.adtlab.appCore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Debug;
import android.os.IBinder;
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

/**
 * Bound service that hands clients the IADTD_MainCoreService interface through mBinder. When a
 * debugger is attached at creation, the process is ended instead.
 */
public class ADTD_MainService extends Service {

    private final static String TAG_DEBUG = "ADTD_MainService";


    @Override
    public void onCreate() {
        super.onCreate();
        // This check runs once, at creation. With a debugger attached, the process is killed
        // before onBind can return mBinder, so no client receives the binder in that state.
        if (Debug.isDebuggerConnected()) {
            Log.e(TAG_DEBUG, "DEBUG_MODE");
            // killProcess on our own pid ends the whole app process, not only this service. Every
            // other component in the process dies with it, and nothing after this line runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Log.e(TAG_DEBUG, "NOT DEBUG_MODE");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This branch only logs and never stops the process. A debugger attached after onCreate is
        // therefore just reported here.
        if (Debug.isDebuggerConnected()) {
            Log.e(TAG_DEBUG, "DEBUG_MODE");
        } else {
            Log.e(TAG_DEBUG, "NOT DEBUG_MODE");
        }
        // START_STICKY asks the system to recreate the service after the process is killed for
        // memory. On such a restart this method may get a null intent, which is harmless because
        // intent is never read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder instance. It is built together with the service
        // object, so it already exists when the first bind arrives.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * These calls come from other processes and arrive on binder pool threads, not the main
     * thread. Any shared state these methods touch must tolerate concurrent calls. A listener
     * passed to an unset method may be a different proxy object from the one passed to the
     * matching set method. Match registrations by asBinder(), not by equals or object identity.
     */
    private final IADTD_MainCoreService.Stub mBinder = new IADTD_MainCoreService.Stub() {

        @Override
        public void setCastListener(CastListener listener) throws RemoteException {

        }

        @Override
        public void setCAD_CAMListener(CAD_CAMListener listener) throws RemoteException {

        }

        @Override
        public void setColorListener(ColorListener listener) throws RemoteException {

        }

        @Override
        public void setColorThemeListener(ColorThemeListener listener) throws RemoteException {

        }

        @Override
        public void setDetailListener(DetailListener listener) throws RemoteException {

        }

        @Override
        public void setTempDetailForConfirmingListener(TempDetailForConfirmingListener listener) throws RemoteException {

        }

        @Override
        public void setDoctorListener(DoctorListener listener) throws RemoteException {

        }

        @Override
        public void setTechnicianListener(TechnicianListener listener) throws RemoteException {

        }

        @Override
        public void setElementProsthesisListener(ElementProsthesisListener listener) throws RemoteException {

        }

        @Override
        public void setParamListener(ParamListener listener) throws RemoteException {

        }

        @Override
        public void setPriceListener(PriceListener listener) throws RemoteException {

        }

        @Override
        public void setPricesForTechniciansListener(PricesForTechniciansListener listener) throws RemoteException {

        }

        @Override
        public void setRiseElementListener(RiseElementListener listener) throws RemoteException {

        }

        @Override
        public void setTypeProsthesisListener(TypeProsthesisListener listener) throws RemoteException {

        }

        @Override
        public void unsetCastListener(CastListener listener) throws RemoteException {

        }

        @Override
        public void unsetCAD_CAMListener(CAD_CAMListener listener) throws RemoteException {

        }

        @Override
        public void unsetColorListener(ColorListener listener) throws RemoteException {

        }

        @Override
        public void unsetColorThemeListener(ColorThemeListener listener) throws RemoteException {

        }

        @Override
        public void unsetTempDetailForConfirmingListener(TempDetailForConfirmingListener listener) throws RemoteException {

        }

        @Override
        public void unsetDetailListener(DetailListener listener) throws RemoteException {

        }

        @Override
        public void unsetDoctorListener(DoctorListener listener) throws RemoteException {

        }

        @Override
        public void unsetTechnicianListener(TechnicianListener listener) throws RemoteException {

        }

        @Override
        public void unsetElementProsthesisListener(ElementProsthesisListener listener) throws RemoteException {

        }

        @Override
        public void unsetParamListener(ParamListener listener) throws RemoteException {

        }

        @Override
        public void unsetPriceListener(PriceListener listener) throws RemoteException {

        }

        @Override
        public void unsetPricesForTechniciansListener(PricesForTechniciansListener listener) throws RemoteException {

        }

        @Override
        public void unsetRiseElementListener(RiseElementListener listener) throws RemoteException {

        }

        @Override
        public void unsetTypeProsthesisListener(TypeProsthesisListener listener) throws RemoteException {

        }

        @Override
        public void getCast(String id) throws RemoteException {

        }

        @Override
        public void getCAD_CAM(String id) throws RemoteException {

        }

        @Override
        public void getColor(String id) throws RemoteException {

        }

        @Override
        public void getColorTheme(String id) throws RemoteException {

        }

        @Override
        public void getDoctor(String id) throws RemoteException {

        }

        @Override
        public void getTechnician(String id) throws RemoteException {

        }

        @Override
        public void getElementProsthesis(String keyParam) throws RemoteException {

        }

        @Override
        public void getParam(String key) throws RemoteException {

        }

        @Override
        public void getPrice(String id) throws RemoteException {

        }

        @Override
        public void getPriceForTechnician(String id) throws RemoteException {

        }

        @Override
        public void getRiseElement(String id) throws RemoteException {

        }

        @Override
        public void getTypeProsthesis(String id) throws RemoteException {

        }

        @Override
        public void getCasts(long startPos, long length) throws RemoteException {

        }

        @Override
        public void getCAD_CAMs(long startPos, long length) throws RemoteException {

        }

        @Override
        public void getColors(long startPos, long length) throws RemoteException {

        }

        @Override
        public void getColorThemes(long startPos, long length) throws RemoteException {

        }

        @Override
        public void getDoctors(long startPos, long length) throws RemoteException {

        }

        @Override
        public void getTechnicians(long startPos, long length) throws RemoteException {

        }

        @Override
        public void getElementsProsthesis(long startPos, long length) throws RemoteException {

        }

        @Override
        public void getParams() throws RemoteException {

        }

        @Override
        public void getPrices(long startPos, long length, String idElement, String fieldSort) throws RemoteException {

        }

        @Override
        public void getPricesForTechnician(long startPos, long length, String idElement, String fieldSort) throws RemoteException {

        }

        @Override
        public void getRiseElements(long startPos, long length) throws RemoteException {

        }

        @Override
        public void getTypesProsthesis(long startPos, long length) throws RemoteException {

        }

        @Override
        public void addCast(Cast cast) throws RemoteException {

        }

        @Override
        public void addCAD_CAM(CAD_CAM cat_cam) throws RemoteException {

        }

        @Override
        public void addColor(Color color) throws RemoteException {

        }

        @Override
        public void addColorTheme(ColorTheme colorTheme) throws RemoteException {

        }

        @Override
        public void addDoctor(Doctor doctor) throws RemoteException {

        }

        @Override
        public void addTechnician(Technician technician) throws RemoteException {

        }

        @Override
        public void addElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException {

        }

        @Override
        public void addParam(Param param) throws RemoteException {

        }

        @Override
        public void addPrice(Price price) throws RemoteException {

        }

        @Override
        public void addPriceForTechnician(PriceForTechnician price) throws RemoteException {

        }

        @Override
        public void addRiseElement(RiseElement riseElement) throws RemoteException {

        }

        @Override
        public void addTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException {

        }

        @Override
        public void updateCast(Cast cast) throws RemoteException {

        }

        @Override
        public void updateCAD_CAM(CAD_CAM cat_cam) throws RemoteException {

        }

        @Override
        public void updateColor(Color color) throws RemoteException {

        }

        @Override
        public void updateColorTheme(ColorTheme colorTheme) throws RemoteException {

        }

        @Override
        public void updateDoctor(Doctor doctor) throws RemoteException {

        }

        @Override
        public void updateTechnician(Technician technician) throws RemoteException {

        }

        @Override
        public void updateElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException {

        }

        @Override
        public void updateParam(Param param) throws RemoteException {

        }

        @Override
        public void updatePrice(Price price) throws RemoteException {

        }

        @Override
        public void updatePriceForTechnician(PriceForTechnician price) throws RemoteException {

        }

        @Override
        public void updateRiseElement(RiseElement riseElement) throws RemoteException {

        }

        @Override
        public void updateTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException {

        }

        @Override
        public void deleteCast(Cast cast) throws RemoteException {

        }

        @Override
        public void deleteCAD_CAM(CAD_CAM cat_cam) throws RemoteException {

        }

        @Override
        public void deleteColor(Color color) throws RemoteException {

        }

        @Override
        public void deleteColorTheme(ColorTheme colorTheme) throws RemoteException {

        }

        @Override
        public void deleteDoctor(Doctor doctor) throws RemoteException {

        }

        @Override
        public void deleteTechnician(Technician technician) throws RemoteException {

        }

        @Override
        public void deleteElementProsthesis(ElementProsthesis elementProsthesis) throws RemoteException {

        }

        @Override
        public void deleteParam(Param param) throws RemoteException {

        }

        @Override
        public void deletePrice(Price price) throws RemoteException {

        }

        @Override
        public void deletePriceForTechnician(PriceForTechnician price) throws RemoteException {

        }

        @Override
        public void deleteRiseElement(RiseElement riseElement) throws RemoteException {

        }

        @Override
        public void deleteTypeProsthesis(TypeProsthesis typeProsthesis) throws RemoteException {

        }

        @Override
        public void getDetailTest(Detail detail) throws RemoteException {

        }
    };


}
