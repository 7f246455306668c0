/*
 * Sends locally pending sync data to a peer device over a Nearby connection and applies each
 * change locally once the peer confirms it. The connection drives it through OnConnectionListener
 * callbacks. onServerConnected parses the id the peer sent and sends the opening payload chosen by
 * typeSync. After that, each onSentSuccess moves along the queue in listSyncEls, and each
 * onSentFailure aborts the whole session. The first confirmed send builds the queue from the
 * database; each later one applies the current element through upgradeData, moves curElement
 * forward and sends the next element. When the queue runs out, a final All_ELEMENTS_DELIVERED
 * element goes to the peer, and a local broadcast carrying All_ELEMENTS_RECEIVED tears the session
 * down through onDestroy.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.nearby.connection.Payload;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.UpdateDetailHelper;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnection;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses supply the session-specific hooks (showResultActivity, sendDB, sendHandShake) and set
 * nearbyConnection and typeSync before the connection reports back, because every send and the
 * opening switch read them.
 */
public abstract class NearbySyncTask implements NearbyConnection.OnConnectionListener {

    /**
     * Used as the queue index of control elements that are not part of the queue, such as the
     * empty placeholder sent for a missing file and the final delivered signal.
     */
    private static final int NO_NEED_SYNC = -1;
    protected SyncHelper syncHelper = new SyncHelper();
    public ADTD_Activity activity;
    protected boolean isMainDevice;
    protected boolean isWifiSyncEnabled;
    /**
     * Stays true until the first confirmed send, so jobAfterSuccessSending loads the queue exactly
     * once per task and treats every later confirmation as the delivery of
     * listSyncEls.get(curElement).
     */
    protected boolean isBasicElement = true;
    /**
     * Ordered queue of everything still to send; sendNextElement may insert file-name elements
     * into it and addMediaNeedSyncEls may append to it while it is being walked.
     */
    private List<SyncElement> listSyncEls = new ArrayList<>();
    /**
     * Index of the element currently in flight; only upgradeData and the file-name skip in
     * jobAfterSuccessSending advance it, so it must move exactly once per confirmed payload.
     */
    private int curElement = 0;
    public Context context;

    public static final String BROADCAST_ACTION = "com.quatetia.adtd.adtlab.appCore.wifi_sinch.wifi_tasks.NearbySyncTask";
    public static final String TAG = "NearbySyncTask";

    public NearbyConnection nearbyConnection;
    /**
     * Read by onServerConnected to pick the first action: send a created or edited order, build
     * the cached queue, send the full database, or start a handshake.
     */
    public int typeSync;

    // получается после соединения с планшетом
    protected int receivedDetId=0;

    // по сигналу завершения освобождаем ресурсы
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // The receiver unregisters itself before reading the action, so it reacts to at most one
        // broadcast, and only the All_ELEMENTS_RECEIVED action leads to onDestroy and the release
        // of connection and activity.
        @Override
        public void onReceive(Context context, Intent intent) {
            context.unregisterReceiver(this);
            int action = intent.getIntExtra("nsd_service_action", 0);
            switch (action) {
                case ConstantsValues.All_ELEMENTS_RECEIVED: {
                    onDestroy();
                    break;
                }
            }
        }
    };

    /**
     * Marks a Nearby sync as running in preferences straight away; finishConnection and
     * finishActivityFailed are the paths that clear that flag again. The handler argument is not
     * stored.
     */
    public NearbySyncTask(ADTD_Activity activity, final Handler mHandler) {
        this.activity = activity;
        isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
        SharedPreferenceHelper.setNearbySyncRunning(ADTD_Application.getContext(), true);
        isMainDevice = SharedPreferenceHelper.isMainDevice(ADTD_Application.getContext());
        Log.e(TAG,"IS_MAIN_DEVICE = " + isMainDevice + "++++++++++++++++++++++++++++++++++++++++");
        if(activity != null){
            this.context = activity.getApplicationContext();
        }
    }
    /**
     * Delegates first, then replaces the context and rereads isMainDevice from the context given
     * here, so that value overrides the one read through the application context.
     */
    public NearbySyncTask(Context context, ADTD_Activity activity, final Handler mHandler){
        this(activity,mHandler);
        this.context = context;
        isMainDevice = SharedPreferenceHelper.isMainDevice(context);
    }
    /**
     * Called for every confirmed payload. On the first call it builds the queue and starts
     * sending. On later calls it applies the element just delivered and sends the next one, which
     * keeps exactly one payload in flight at any time.
     */
    public void jobAfterSuccessSending() {
        Log.d("NearbySyncTask", "jobAfterSuccessSending");

        // The first confirmation belongs to the opening payload sent from onServerConnected, which
        // is not in the queue, so nothing is applied here.
        if (isBasicElement) {
            // запускаем прогресс, а потом синхронизируем данные
            EventBus.getDefault().post(new SyncEvent(ConstantsValues.ELEMENT_DELIVERED));
            Log.d("NearbySyncTask", "loadNeedSyncEls");
            loadNeedSyncEls();
            isBasicElement = false;
            // отправляем в цикле все элементы
            continueSending();
        } else {
            // With an empty or finished queue, a confirmation does nothing more here; the end
            // signal was already sent by continueSending, whose own confirmation arrives at this
            // branch.
            if (hasNext()) {
                Log.d("NearbySyncTask", "hasNext");
                SyncElement syncElement = getSyncElement();

                // если получатель получил имя файла, то пропускаем элемент с именем файла
                if(syncElement.syncType == ConstantsValues.TYPE_SYNC_FILE_NAME){
                    // A file goes out as two queue entries, a file-name element followed by the
                    // file. For example, with [name, image, B] and curElement 0, the skip moves
                    // curElement to 1 so that upgradeData applies the image entry and leaves
                    // curElement at 2.
                    curElement++;
                }

                EventBus.getDefault().post(new SyncEvent(ConstantsValues.ELEMENT_DELIVERED));
                // обновляем данные
                upgradeData();
                continueSending();
            }
        }
    }

    /**
     * Any failed send aborts the session: the flag set here asks the app to show the sync message
     * later, while the connection is closed and the activity finished without the result screen.
     * The boolean argument is not read.
     */
    public void jobAfterFailedSending(boolean otn) {
        Log.e("NearbySyncTask", "JobAfterFailedSending !!!!!!!!!!!!!!!!!!!!!!!!1111");
        SharedPreferenceHelper.setNeedShowSyncMessage(context,true);
        finishConnection();
        finishActivityFailed();
    }

    /**
     * Drops every endpoint and clears the running flag, then broadcasts
     * NEARBY_ADVERTISING_NEED_RECREATE to the active Nearby service so advertising restarts for
     * the next connection.
     */
    void finishConnection() {
        nearbyConnection.disconnectFromAllEndpoints();
        nearbyConnection.stopAllEndpoints();
        SharedPreferenceHelper.setNearbySyncRunning(context,false);
        Log.e(TAG, "finishConnection send NEARBY_ADVERTISING_NEED_RECREATE");

        //перезапускаем анонсирование с новыми данными, на новое подключение
        Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService");
        // The extra key "nearby_service_action" has to match the key the service reads; the
        // receiver in this class uses a different key, "nsd_service_action".
        intent.putExtra("nearby_service_action", ConstantsValues.NEARBY_ADVERTISING_NEED_RECREATE);
        LocalBroadcastManager.getInstance(ADTD_Application.getContext()).sendBroadcast(intent);

    }

    /**
     * Shows the subclass result screen before closing dialogs and finishing, so showResultActivity
     * runs even when activity is null.
     */
    private void finishActivity() {
        Log.e(TAG,"finishActivity()");
        showResultActivity();
        if(activity != null) {
            activity.cancelDialogs();
            activity.finish();
        }
    }

    /**
     * The running flag is cleared with activity as the Context before the null check, so this path
     * relies on activity being set.
     */
    protected void finishActivityFailed(){
        SharedPreferenceHelper.setNearbySyncRunning(activity,false);
        if(activity != null){
            activity.finish();
        }
    }

    /**
     * Runs on the All_ELEMENTS_RECEIVED signal. It clears the GSM-sync records, closes the
     * connection, shows the result and finishes the activity, then refreshes the application
     * through ADTD_Application.update().
     */
    public void onDestroy() {
        // удаляем записи для GSM-синхронизации
        removeGSMNeedSyncEls();
        finishConnection();
        finishActivity();
        ADTD_Application.update();
    }

    /**
     * While discovery is still running, stopping it and cancelling the connection timer counts as
     * a failed attempt and closes the session; once discovery has ended a sync is under way, so
     * the user only gets a toast.
     */
    public void tryLater() {
        // приостанавливаем сканирование устройств
        if (nearbyConnection.isDiscovering()) {
            nearbyConnection.stopDiscovering();
            if (nearbyConnection.mTimer != null)
                nearbyConnection.mTimer.cancel();

            jobAfterFailedSending(false);
        } else {
            if (activity != null) {
                activity.makeToast(ADTD_Application.getContext().getString(R.string.sync_in_progress));
            }
        }
    }

    /**
     * Empty hook; subclasses override it to show the outcome when the session ends successfully.
     */
    protected void showResultActivity(){};


    /**
     * Returns the element at curElement; callers must check hasNext first, because get throws
     * IndexOutOfBoundsException past the end.
     */
    private SyncElement getSyncElement() {
        return listSyncEls.get(curElement);
    }


    /**
     * True while curElement still points inside the queue, e.g. size 3 and curElement 2 gives
     * true, curElement 3 gives false.
     */
    private boolean hasNext() {
        return getNeedSyncElementCount() > curElement;
    }

    public int getNeedSyncElementCount() {
        return listSyncEls.size();
    }

    // после первой синхронизации, загружаем записи, которые еще нужно синхронизировать
    private void loadNeedSyncEls() {
        // Builds the queue in a fixed order: orders waiting for confirmation (only on a non-main
        // device), then orders flagged for sync, then the generic need-sync rows. Because each
        // SyncElement is created with listSyncEls.size() as its index, the indexes follow this
        // order.
        List<Detail> listNeedSyncDetails = new ArrayList<>();

        if (!isMainDevice) {
            TempDetailsForConfirmingDataSource detailsForConfirmingDataSource = TempDetailsForConfirmingDataSource.getInstance();
            listNeedSyncDetails.addAll(detailsForConfirmingDataSource.getActiveOrders());
        }

        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        int need1 = detailsDataSource.getNeedSyncOrdersCount();
        Log.e(TAG,"detailsDataSource.getNeedSyncOrdersCount() =" + need1);
        List<Detail> needSyncDefaultDetails = detailsDataSource.getNeedSyncOrders();
        listNeedSyncDetails.addAll(needSyncDefaultDetails);

        NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();
        List<NeedSyncElement> listNeedSyncEls = needSyncElsDataSource.getNeedSyncElsForNearbySync();

        Log.d("NearbySyncTask", "loadNeedSyncEls listNeedSyncDetails.size() =" + listNeedSyncDetails.size() + " listNeedSyncEls.size() =" + listNeedSyncEls.size());
        Log.d("NearbySyncTask", "loadNeedSyncEls listSyncEls.size() =" + listSyncEls.size());

        if (!listNeedSyncDetails.isEmpty()) {
            for (Detail det : listNeedSyncDetails) {
                Log.d("NearbySyncTask","listNeedSyncDetails detail =" + det);
                int typeSync;
                String oldDetId = "";
                Log.d("NearbySyncTask","" + det);
                // The string "videos" in det.videos marks an order as new, so it is sent as a
                // create; any other value is sent as an edit. upgradeData writes "videos" back
                // after an edit.
                if (det.videos.equals("videos")) {
                    // создание заказа
                    typeSync = ConstantsValues.TYPE_SYNC_CREATE_DETAIL;
                    // если устройство принимающее меняем id объекта

                    if(!isMainDevice) {
                        // On a non-main device a new order takes its id from the counter received
                        // from the peer, and the old id is kept in the element message so
                        // upgradeData can move the order's temporary files and delete its
                        // temporary record. For example, with receivedDetId 120, two new orders
                        // become "120" and "121" and the counter ends at 122.
                        oldDetId = det._id;
                        // Only orders whose isCombined is 0 get the new id as their
                        // combinedDetailId; combined orders keep theirs.
                        if(det.isCombined ==0){
                            det.combinedDetailId = receivedDetId;
                        }
                        det._id = String.valueOf(receivedDetId++);
                    }

                } else {
                    // редактирование заказа
                    typeSync = ConstantsValues.TYPE_SYNC_EDIT_DETAIL;
                }
                SyncElement syncElement = new SyncElement(listSyncEls.size(), typeSync, det, oldDetId);
                listSyncEls.add(syncElement);
            }
        }

        Log.d("NearbySyncTask", "loadNeedSyncEls listSyncEls.size() =" + listSyncEls.size());
        if (!listSyncEls.isEmpty()) {
            for (SyncElement syncElement : listSyncEls) {
                Log.d("NearbySyncTask", "loadNeedSyncEls =" + syncElement);
            }
        }

        if (!listNeedSyncEls.isEmpty()) {

            boolean deleted = false;
            // удаляем записи о файлах, которых нет
            for(NeedSyncElement needSyncElement : listNeedSyncEls){

                if(needSyncElement.type == ConstantsValues.TYPE_SYNC_IMAGE
                        || needSyncElement.type == ConstantsValues.TYPE_SYNC_RECORD) {

                    String message = needSyncElement.message;
                    // Rebuilds the stored path under this device's external storage root, starting
                    // one character before "DTLab" to keep the separator. For example
                    // "/x/y/DTLab/a.jpg" becomes the storage root plus "/DTLab/a.jpg". The message
                    // must contain "DTLab"; otherwise the index is -2 and substring throws.
                    int index = message.indexOf("DTLab") - 1;
                    String pathTail = message.substring(index);
                    String homePath = Environment.getExternalStorageDirectory().getAbsolutePath() + pathTail;
                    File f = new File(homePath);
                    // A missing path, or a directory where a file is expected, removes the whole
                    // path and its need-sync row, so no empty file payload is queued for it.
                    if(!f.exists() || f.isDirectory())
                    {
                        deleted = true;
                        Log.e(TAG,"FILE DOES NOT EXIST");
                        CopyFilesHelper.deleteRecursive(f);
                        needSyncElsDataSource.deleteNeedSyncElementById(needSyncElement);
                    }
                }
            }

            // Rows are reread from the database only when something was deleted, so the list
            // passed on matches the table.
            if(deleted) {
                listNeedSyncEls = needSyncElsDataSource.getNeedSyncElsForNearbySync();
            }

            for(NeedSyncElement element : listNeedSyncEls){
                Log.d("NearbySyncTask", "" + element);
            }

            // Runs only when need-sync rows exist, so the SYNC_ELEMENT_LOADED event from
            // fillListSyncElements is posted only in that case.
            fillListSyncElements(listNeedSyncEls);
        }
    }

    // заполняем список данными для синхронизации
    private void fillListSyncElements(List<NeedSyncElement> listNeedSyncEls) {
        // Each row becomes a queue element that keeps its row id in needSyncElementId, which
        // upgradeData uses to delete the row once the peer confirms. The model named by need_id is
        // attached by type; types not listed in the switch, such as files, payments or passwords,
        // travel with only their message.
        for (NeedSyncElement needSyncElement : listNeedSyncEls) {
            int typeSync = needSyncElement.type;
            SyncElement syncElement = new SyncElement(listSyncEls.size(), typeSync, null, needSyncElement.message);
            syncElement.needSyncElementId = String.valueOf(needSyncElement._id);

            switch (typeSync) {
                case ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS:
                case ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS: {
                    TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
                    syncElement.typeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(String.valueOf(needSyncElement.need_id));
                    break;
                }

                case ConstantsValues.TYPE_SYNC_CAD_CAM:
                case ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM: {
                    CAD_CAMsDataSource cad_caMsDataSource = CAD_CAMsDataSource.getInstance();
                    syncElement.cadCam = cad_caMsDataSource.getCAD_CAMById(String.valueOf(needSyncElement.need_id));
                    Log.e("NearbySyncTask", "Send cadCam=" + syncElement.cadCam);
                    break;
                }

                case ConstantsValues.TYPE_SYNC_CAST:
                case ConstantsValues.TYPE_SYNC_DELETE_CAST: {
                    CastsDataSource castsDataSource = CastsDataSource.getInstance();
                    syncElement.cast = castsDataSource.getCastById(String.valueOf(needSyncElement.need_id));
                    break;
                }

                case ConstantsValues.TYPE_SYNC_DOCTOR:
                case ConstantsValues.TYPE_SYNC_DELETE_DOCTOR: {
                    DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
                    Log.e(TAG,"Element doctor id =" + needSyncElement.need_id);
                    syncElement.doctor = doctorsDataSource.getDoctorById(String.valueOf(needSyncElement.need_id));
                    if(syncElement.doctor != null){
                        Log.d("NearbySyncTask","doctor =" + syncElement.doctor);
                    }
                    break;
                }

                case ConstantsValues.TYPE_SYNC_EL_PROSTHESIS:
                case ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS: {
                    ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
                    syncElement.elementProsthesis = elementsProsthesisDataSource.getElementProsthesisById(String.valueOf(needSyncElement.need_id));
                    break;
                }

                case ConstantsValues.TYPE_SYNC_PRICE:
                case ConstantsValues.TYPE_SYNC_DELETE_PRICE: {
                    PricesDataSource pricesDataSource = PricesDataSource.getInstance();
                    syncElement.price = pricesDataSource.getPriceById(String.valueOf(needSyncElement.need_id));
                    break;
                }

                case ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN:
                case ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN: {
                    PricesForTechniciansDataSource pricesForTechniciansDataSource = PricesForTechniciansDataSource.getInstance();
                    syncElement.priceForTechnician = pricesForTechniciansDataSource.getPriceById(String.valueOf(needSyncElement.need_id));
                    break;
                }
                case ConstantsValues.TYPE_SYNC_RISE_ELEMENT:
                case ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT: {
                    RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
                    syncElement.riseElement = riseElementsDataSource.getRiseElementById(String.valueOf(needSyncElement.need_id));
                    break;
                }
                case ConstantsValues.TYPE_SYNC_TECHNICIAN:
                case ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN: {
                    TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
                    syncElement.technician = techniciansDataSource.getTechnicianById(String.valueOf(needSyncElement.need_id));
                    break;
                }
            }

            listSyncEls.add(syncElement);
        }

        for(SyncElement syncEl : listSyncEls){
            Log.d("NearbySyncTask", "syncElement =" + syncEl);
        }

        // Tells listeners that the queue is complete so progress can be sized from
        // getNeedSyncElementCount.
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.SYNC_ELEMENT_LOADED));
    }

    // происходит цикл отпрвки всех моделей данных, которые нужно синхронизировать
    private void continueSending() {
        // Sends the element at curElement, or, when the queue is used up, announces that all
        // elements are delivered, sends the end signal to the peer and clears the flag that asks
        // to show the sync message.
        Log.d("NearbySyncTask", "listSyncEls.size() =" + listSyncEls.size() + " curElement =" + curElement );
        Log.d("NearbySyncTask", "unnamedMethod START");
        if ((listSyncEls.size() > curElement) && listSyncEls.size() != 0) {
            sendNextElement();
        } else {
            Log.d("NearbySyncTask", "listSyncEls.size() <= curElement");
            EventBus.getDefault().post(new SyncEvent(ConstantsValues.All_ELEMENTS_DELIVERED));
            sendSignalAllElementsDelivered();
            SharedPreferenceHelper.setNeedShowSyncMessage(context,false);
        }
    }

    // для отправки содаем payload. При отправке файлов payload типа file. payload типа file отправляет при помощи streams
    private void sendNextElement() {
        // Files are sent as file payloads streamed by Nearby, and everything else as the parcelled
        // SyncElement bytes.
        Payload payload;
        SyncElement syncElement = listSyncEls.get(curElement);
        int syncType = syncElement.syncType;
        Log.d("NearbySyncTask", "sendNextElement =" + syncElement);
        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_IMAGE:
            case ConstantsValues.TYPE_SYNC_RECORD: {
                // The file URI is taken from the element message; if opening the file fails, an
                // empty TYPE_SYNC_NONE element is sent instead so the exchange still gets a
                // confirmation and moves on.
                Uri file_uri = Uri.parse(syncElement.message);

                try {
                    File sendingFile = new File(file_uri.getPath());
                    payload = Payload.fromFile(sendingFile);
                    Log.e(TAG, "PAYLOAD ID =" + payload.getId() + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                } catch (FileNotFoundException ex) {
                    payload = Payload.fromBytes(ParcelableUtil.toByteArray(new SyncElement(NO_NEED_SYNC, ConstantsValues.TYPE_SYNC_NONE, null, null)));
                    ex.printStackTrace();
                    break;
                } catch (NullPointerException npe) {
                    payload = Payload.fromBytes(ParcelableUtil.toByteArray(new SyncElement(NO_NEED_SYNC, ConstantsValues.TYPE_SYNC_NONE, null, null)));
                    npe.printStackTrace();
                    break;
                }

                // Payload отправляем имя файла под которым сохранится принимающая сторона
                String fileName = payload.getId() + ":" + file_uri.getPath();
                SyncElement fileNameSyncEl = new SyncElement(listSyncEls.size(), 44, null, fileName);
                Log.e(TAG, "listSyncEls.size() = " + listSyncEls.size() + " curElement =" + curElement);
                // Inserted at curElement, the name element takes the current slot and pushes the
                // file one place later; for example [image, B] at 0 becomes [name, image, B],
                // which is the layout the skip in jobAfterSuccessSending expects.
                listSyncEls.add(curElement, fileNameSyncEl);
                Log.e(TAG, "listSyncEls.size() = " + listSyncEls.size() + " curElement =" + curElement);
                for(SyncElement syncEl : listSyncEls){
                    Log.e(TAG, "SyncEls.size() = " + syncEl);
                }
                Payload fileNamePayload = Payload.fromBytes(ParcelableUtil.toByteArray(fileNameSyncEl));
                Log.e(TAG, "SEND FILE NAME fileNamePayload ID =" + fileNamePayload.getId());
                nearbyConnection.send(fileNamePayload);
                break;
            }

            default: {
                payload = Payload.fromBytes(ParcelableUtil.toByteArray(syncElement));
                break;
            }
        }
        Log.e("NearbySyncTask", "SEND PAYLOAD !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!111");
        nearbyConnection.send(payload);
    }

    /**
     * The end signal carries a detail id: a main device sends its stored last synced detail id
     * plus one (stored 57 sends "58"), and any other device sends 0. The flag is reread from
     * preferences here rather than taken from the field.
     */
    protected void sendSignalAllElementsDelivered() {
        int lastId = 0;
        boolean isMainDevice = SharedPreferenceHelper.isMainDevice(ADTD_Application.getContext());
        if(isMainDevice){
            lastId = SharedPreferenceHelper.getLastDetailIdForSync(ADTD_Application.getContext());
            lastId++;
        }

        SyncElement syncElement = new SyncElement(NO_NEED_SYNC, ConstantsValues.All_ELEMENTS_DELIVERED, null, String.valueOf(lastId));
        Payload payload = Payload.fromBytes(ParcelableUtil.toByteArray(syncElement));
        nearbyConnection.send(payload);
    }
    // обработка событий
    private void upgradeData() {
        // Applies the side effect of the element the peer just confirmed, then always advances
        // curElement by one, whatever the type.
        Log.d("NearbySyncTask","upgradeData START");
        SyncElement syncElement = getSyncElement();
        int syncType = syncElement.syncType;
        Log.d("NearbySyncTask","syncType =" + syncType);
        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_CREATE_DETAIL: {
                Detail detail = getSyncElement().detail;

                // On a non-main device the order's temporary files are first copied from the old
                // id kept in message to the new id, so addMediaNeedSyncEls finds them in the new
                // order folders.
                if(!isMainDevice) {
                    Util.copyTempOrderFiles(syncElement.message, detail._id);
                }
                // files from default table
                addMediaNeedSyncEls(detail._id);

                // The main device only clears the sync flag on its existing order; other devices
                // create the order under the new id and delete the temporary record under the old
                // id.
                if (isMainDevice) {
                    detail.needSync = 0;
                    SyncHelper.updateDetail(detail, false);
                } else {
                    syncHelper.createDetail(context, detail, 0);
                    syncHelper.deleteTempDetail(syncElement.message);
                }

                break;
            }

            case ConstantsValues.TYPE_SYNC_EDIT_DETAIL: {
                Detail detail = getSyncElement().detail;

                // files from default table
                addMediaNeedSyncEls(detail._id);

                // Resets the edited order to a synced state: needSync 0, the "videos" marker and
                // typeDetail 0.
                detail.needSync = 0;
                detail.videos = "videos";
                detail.typeDetail = 0;
                UpdateDetailHelper.updateDetail(detail, false);

                break;
            }

            case ConstantsValues.TYPE_SYNC_DELETE_DETAIL:
            case ConstantsValues.TYPE_SYNC_PAYMENT:
            case ConstantsValues.TYPE_SYNC_COMBINE:
            case ConstantsValues.TYPE_SYNC_CHANGE_PRICE:
            case ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS:
            case ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS:
            case ConstantsValues.TYPE_SYNC_CAD_CAM:
            case ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM:
            case ConstantsValues.TYPE_SYNC_CAST:
            case ConstantsValues.TYPE_SYNC_DELETE_CAST:
            case ConstantsValues.TYPE_SYNC_DOCTOR:
            case ConstantsValues.TYPE_SYNC_DELETE_DOCTOR:
            case ConstantsValues.TYPE_SYNC_EL_PROSTHESIS:
            case ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS:
            case ConstantsValues.TYPE_SYNC_PRICE:
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE:
            case ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN:
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN:
            case ConstantsValues.TYPE_SYNC_RISE_ELEMENT:
            case ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT:
            case ConstantsValues.TYPE_SYNC_TECHNICIAN:
            case ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN:
            case ConstantsValues.TYPE_SYNC_CHANGE_PASSWORD:
            case ConstantsValues.TYPE_SYNC_DECOMPOSE: {
                // удаляем запись из таблицы в которой мы храним то, что нужно синхронизировать
                SyncHelper.deleteNeedSyncElement(getSyncElement().needSyncElementId);
                break;
            }

            case ConstantsValues.TYPE_SYNC_FILE_NAME: {
                // тут ничего не делаем, т.к. механизм файлов использует два типа события
                // этот тип события используется для того чтобы принимающие данные девайс сохранил присылоаемый файл под понятным нам именем
                Log.d("NearbySyncTask","TYPE_SYNC_FILE_NAME");
                break;
            }
        }
        curElement++;
        Log.d("NearbySyncTask", "curElement =" + curElement);
    }

    /**
     * Bytes for the current element: for images and records the file contents are read from the
     * path after "DTLab" (same path-tail rule as loadNeedSyncEls), and every other type is
     * parcelled.
     */
    public byte[] getMessageBytes() {
        byte[] bytes;
        SyncElement syncElement = listSyncEls.get(curElement);
        int syncType = syncElement.syncType;

        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_IMAGE: {
                String message = getSyncElement().message;
                int index = message.indexOf("DTLab") - 1;
                String pathTail = message.substring(index);
                bytes = Util.getBytesFromBitmap(pathTail);

                break;
            }

            case ConstantsValues.TYPE_SYNC_RECORD: {
                String message = getSyncElement().message;
                int index = message.indexOf("DTLab") - 1;
                String pathTail = message.substring(index);
                bytes = Util.getBytesFromRecord(pathTail);

                break;
            }

            default: {
                bytes = ParcelableUtil.toByteArray(syncElement);
                break;
            }
        }
        return bytes;
    }

    /**
     * On the main device the id comes from the order in the current element; on other devices the
     * counter received from the peer is used. The string argument is not read.
     */
    public byte[] getMessageBytes(String detIdStr) {
        SyncElement syncElement = getSyncElement();
        if(isMainDevice) {
            receivedDetId = Integer.valueOf(syncElement.detail._id);
        }
        return syncHelper.getCreateDetailMessageBytes(syncElement, String.valueOf(receivedDetId));
    }

    public void cancelDialogs() {
        if(activity != null)
            activity.cancelDialogs();
    }

    public void tryAgain() {

    }

    /**
     * Queues every file of the order's image and record folders. listFiles returns null for a
     * missing folder, so both folders must exist. Record files are also stored as need-sync rows,
     * and their row ids let upgradeData delete those rows later; image files are only queued in
     * memory.
     */
    protected void addMediaNeedSyncEls(String modelId) {
        File directory = new File(FileManager.FILES_DIRECTORY("order" + modelId));
        Log.d("my_logs", "File -  saved" + directory.getAbsolutePath());
        File files[] = directory.listFiles();
        for (File file : files) {
            // Elements are indexed by listSyncEls.size() at creation, so indexes keep increasing
            // as media is appended.
            NeedSyncElement needSyncElement = new NeedSyncElement(-1, 35, 1, Integer.parseInt(modelId), file.getAbsolutePath(), System.currentTimeMillis());
            SyncElement syncElement = new SyncElement(listSyncEls.size(), needSyncElement.type, null, needSyncElement.message);
            listSyncEls.add(syncElement);
        }

        directory = new File(FileManager.FILES_DIRECTORY("order_record" + modelId));
        Log.d("my_logs", "File -  saved" + directory.getAbsolutePath());
        files = directory.listFiles();
        for (File file : files) {
            NeedSyncElement needSyncElement = new NeedSyncElement(-1, 36, 1, Integer.parseInt(modelId), file.getAbsolutePath(), System.currentTimeMillis());
            NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();
            needSyncElement = needSyncElsDataSource.createNeedSyncElement(needSyncElement);
            SyncElement syncElement = new SyncElement(listSyncEls.size(), needSyncElement.type, null, needSyncElement.message);
            syncElement.needSyncElementId = String.valueOf(needSyncElement._id);
            listSyncEls.add(syncElement);
        }

        Log.e(TAG, "getNeedSyncElementCount =" + getNeedSyncElementCount());
    }

    /**
     * Called from onDestroy once the peer reports everything received, clearing the records kept
     * for GSM sync.
     */
    private void removeGSMNeedSyncEls(){
        NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();
        needSyncElsDataSource.deleteNeedSyncElsForGSMSync();
    }

    @Override
    public void onSentSuccess() {
        Log.e(TAG, "onSentSuccess()");
        jobAfterSuccessSending();
    }

    @Override
    public void onSentFailure() {
        jobAfterFailedSending(false);
    }

    @Override
    public void onServerConnected(byte[] receivedBytes) {
        if (activity != null) {
            activity.changeProgressDialogMessage();
        }
        parseId(receivedBytes);
        Log.e("Nearby", "onServerConnected receivedDetId =" + receivedDetId);
        Log.e("Nearby", "onServerConnected isNearbySyncEnabled =" + isWifiSyncEnabled);

        // 1 sends a new order and moves the id counter on, 5 sends an edit, and 6 builds the queue
        // and sends its first element, or the end signal when the queue is empty.
        if (isWifiSyncEnabled) {
                switch (typeSync) {
                    case ConstantsValues.TYPE_SYNC_CREATE_DETAIL: {
                        Log.e("Nearby", "TYPE_SYNC_CREATE_DETAIL nearbyConnection.send(detail)");
                        nearbyConnection.send(Payload.fromBytes(getMessageBytes(String.valueOf(receivedDetId))));
                        Log.e("Nearby", "BEFORE receivedDetId =" + receivedDetId);
                        // Moves the counter past the id just used by the created order, so a later
                        // create in the same session gets the next id.
                        receivedDetId++;
                        Log.e("Nearby", "AFTER receivedDetId =" + receivedDetId);
                        break;
                    }

                    case ConstantsValues.TYPE_SYNC_EDIT_DETAIL: {
                        Log.e("Nearby", "TYPE_SYNC_EDIT_DETAIL nearbyConnection.send(detail)");
                        nearbyConnection.send(Payload.fromBytes(getMessageBytes()));
                        break;
                    }

                    case ConstantsValues.TYPE_SYNC_CACHE: {
                        Log.e("Nearby", "TYPE_SYNC_CACHE");
                        loadNeedSyncEls();
                        continueSending();
                        break;
                    }
                }
        }

        // These two actions are checked outside the Nearby-enabled branch: a full database is sent
        // in any case, and a handshake only while Nearby sync is disabled.
        if(typeSync == ConstantsValues.TYPE_SYNC_FULL_DB){
            sendDB();
        }else if(typeSync == ConstantsValues.TYPE_SYNC_HANDSHAKE_PROPOSAL && !isWifiSyncEnabled){
            sendHandShake();
        }
    }
    /**
     * Empty hooks that subclasses override for the full-database and handshake sessions.
     */
    protected void sendDB(){};
    protected void sendHandShake(){};
    /**
     * Only a non-main device keeps the peer's id: the first time it takes the received value (120
     * makes receivedDetId 120), and afterwards it moves its own counter forward by one instead of
     * reading the new value.
     */
    private void parseId(byte[] receivedBytes){
        SyncElement syncElement = ParcelableUtil.toParcelable(receivedBytes, SyncElement.CREATOR);
        int syncType = syncElement.syncType;
        Log.e(TAG,"handleData syncType =" + syncType);
        String id = syncElement.message;
        int receivedId = Integer.valueOf(id);
        if(!isMainDevice) {
            if (receivedDetId == 0) {
                receivedDetId = receivedId;
            } else {
                receivedDetId++;
            }
        }
    }

    /**
     * Callbacks for the choice offered when a sync cannot run: enable WiFi, try later, or use SMS.
     */
    public interface OnChooseActionListener {
        void onChooseEnableWiFi();

        void onChooseTryLater();

        void onChooseTryViaSMS();
    }
}
