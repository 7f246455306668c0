/*
 * Receives data from a Nearby Connections peer and applies it locally. Byte payloads are decoded
 * into a SyncElement parcel, and its syncType chooses the action: a database write, a background
 * task, a handshake, or a step in ending the session. handleData(Payload, NearbyConnection) is the
 * entry point from this package; handleHandShake(Payload) is the public path for a handshake that
 * arrives alone. The only static state is nextDetailIdForSync, which is recomputed each time a new
 * detail is received on a main device. The delivery-complete signal either closes the session or
 * passes the connection on to a cache sync, depending on the connection's role and on whether
 * local changes are pending.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync;

import android.util.Log;

import com.google.android.gms.nearby.connection.Payload;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncChangePriceTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncCombineTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncDecomposeTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncDeleteTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncPaymentTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.UpdateDetailHelper;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.CacheSyncViaNearby;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.multi_pay_technic.MultipleTechnicianPaymentTask;
import com.quatetia.adtd.adtlab.appCore.utils.NeedSyncChecker;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;
import com.quatetia.adtd.adtlab.appCore.utils.sync.security.ChangeLoginTask;
import com.quatetia.adtd.adtlab.appCore.utils.sync.security.ChangePasswordTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class NearbySyncHelper {

    public static final String TAG = "Nearby";
    /**
     * Shared by all calls because it is static. setNextDetailIdForSync sets it to the highest
     * stored detail id plus one, and only on a main device. Otherwise it keeps its previous value,
     * which starts at 0.
     */
    private static int nextDetailIdForSync = 0;

    /**
     * Handles only BYTES payloads. Payloads of any other type return without any effect or log
     * entry.
     */
    public static void handleHandShake(Payload receivedBytePayload) {

        if (receivedBytePayload.getType() == Payload.Type.BYTES) {

            byte[] receivedBytes = receivedBytePayload.asBytes();
            SyncElement parcel = ParcelableUtil.toParcelable(receivedBytes, SyncElement.CREATOR);
            handleHandShake(parcel);
        }
    }

    private static void handleHandShake(SyncElement parcel) {

        // message must be a decimal integer, or Integer.valueOf throws NumberFormatException
        // before anything is stored. For example, message "3" gives a host name made of the
        // nearby_service_id string, then "DTLab", then "3".
        int id = Integer.valueOf(parcel.message);
        String hostName = ADTD_Application.getContext().getString(R.string.nearby_service_id) + "DTLab" + id;
        SharedPreferenceHelper.setLocalServerName(ADTD_Application.getContext(), hostName);
        // The server name is written before nearby sync is switched on, so once the flag is set
        // the name is already there to read.
        SharedPreferenceHelper.setNearbySyncEnabled(ADTD_Application.getContext(), true);
    }

    /**
     * Switches on the payload type. BYTES and FILE are handled, and any other type, such as a
     * stream, matches no case and is ignored.
     */
    static void handleData(Payload receivedBytePayload, NearbyConnection nearbyConnection) {

        Log.d(TAG, "handleData(payload)");
        switch (receivedBytePayload.getType()) {
            case Payload.Type.BYTES:
                byte[] receivedBytes = receivedBytePayload.asBytes();
                handleData(receivedBytes, nearbyConnection);
                break;
            case Payload.Type.FILE:
                Payload.File receivedFilePayload = receivedBytePayload.asFile();
                try {
                    // The descriptor lookup only touches the payload; its result is discarded. A
                    // NullPointerException raised here or when getting the file is caught below,
                    // so such a payload is skipped after a stack trace.
                    receivedFilePayload.asParcelFileDescriptor().getFileDescriptor();
                    File file = receivedFilePayload.asJavaFile();
                    handleData(file);
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                }

                break;
        }
    }

    private static void handleData(File file) {
    }

    /**
     * Each syncType reads a different field of the decoded parcel: detail, one of the model
     * objects, or the string message. A syncType that matches no case is dropped without any
     * effect.
     */
    private static void handleData(byte[] receivedBytes, NearbyConnection nearbyConnection) {

        SyncElement parcel = ParcelableUtil.toParcelable(receivedBytes, SyncElement.CREATOR);
        int syncType = parcel.syncType;
        Log.e(TAG, "handleData syncType =" + syncType);
        String message = parcel.message;

        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_CREATE_DETAIL:
                Detail newDetail = parcel.detail;
                if (newDetail != null) {
                    Log.d(TAG, "Read from the stream: Detail =" + newDetail);
                    handleDetail(newDetail);
                } else {
                    Log.d(TAG, "DETAIL The nulls! The nulls!");
                }
                break;
            case ConstantsValues.TYPE_SYNC_EDIT_DETAIL:

                Detail editedDetail = parcel.detail;
                if (editedDetail != null) {
                    Log.e("my_logs", "firstDate = " + editedDetail.firstDate);
                    // The parsed value is only logged. A null or non-numeric firstDate still
                    // throws here, and the edit is then never applied, because this method catches
                    // nothing.
                    long dateTimeSort = Long.parseLong(editedDetail.firstDate);
                    Log.e("my_logs", "dateTimeSort = " + dateTimeSort);
                    // Both flags are cleared so that the received copy is stored as not pending
                    // sync. updateDetail can set needSync back to 1 when the incoming copy would
                    // undo a local payment or sent mark.
                    editedDetail.needSync = 0;
                    editedDetail.typeDetail = 0;
                    Log.d(TAG, "Read from the stream: Detail =" + editedDetail.toString());
                    updateDetail(editedDetail);
                } else {
                    Log.d(TAG, "DETAIL The nulls! The nulls!");
                }
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_DETAIL:
                if (message != null) {
                    Log.d(TAG, "Read from the stream: message =" + message);
                    new SyncDeleteTask(message).execute();
                }
                break;
            case ConstantsValues.TYPE_SYNC_PAYMENT:
                if (message != null) {
                    Log.d(TAG, "Read from the stream: message =" + message);
                    new SyncPaymentTask(message).execute();
                }
                break;
            case ConstantsValues.TYPE_SYNC_MULTIPLE_PAYMENT:

                // Unlike its neighbouring cases, this one starts the task even when message is
                // null.
                MultipleTechnicianPaymentTask mySMSMultiplePaymentTask = new MultipleTechnicianPaymentTask(message);
                mySMSMultiplePaymentTask.execute();
                break;

            case ConstantsValues.TYPE_SYNC_COMBINE:
                if (message != null) {
                    Log.d(TAG, "Read from the stream: message =" + message);
                    new SyncCombineTask(message).execute();
                }
                break;
            case ConstantsValues.TYPE_SYNC_CHANGE_PRICE:
                if (message != null) {
                    Log.d(TAG, "Read from the stream: message =" + message);
                    new SyncChangePriceTask(message).execute();
                }
                break;
            case ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS:
            case ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS:
                TypeProsthesis typeProsthesis = parcel.typeProsthesis;
                if (typeProsthesis != null) {
                    Log.d(TAG, "Read from the stream: TypeProsthesis =" + typeProsthesis);
                    // A received object with no _id is replaced by the locally stored row whose id
                    // travels in message. The result of that lookup goes to SyncHelper without
                    // another null check. Later cases repeat this pattern for elements, prices,
                    // technician prices and rise elements.
                    if (typeProsthesis._id == null) {
                        typeProsthesis = TypesProsthesisDataSource.getInstance().getTypeProsthesisById(parcel.message);
                    }
                    new SyncHelper().handleTypeProsthesis(typeProsthesis, syncType);
                } else {
                    Log.d(TAG, "TypeProsthesis The nulls! The nulls!");
                }
                break;
            case ConstantsValues.TYPE_SYNC_CAD_CAM:
            case ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM:
                CAD_CAM cadCam = parcel.cadCam;
                if (cadCam != null) {
                    Log.d(TAG, "Read from the stream: CAD_CAM =" + cadCam);
                    // CAD_CAM, cast, doctor and technician objects are passed on as received, with
                    // no id lookup. The same handler receives both the create/edit type and the
                    // delete type and tells them apart by syncType.
                    new SyncHelper().handleCadCam(cadCam, syncType);
                } else {
                    Log.d(TAG, "CAD_CAM The nulls! The nulls!");
                }
                break;

            case ConstantsValues.TYPE_SYNC_CAST:
            case ConstantsValues.TYPE_SYNC_DELETE_CAST:
                Cast cast = parcel.cast;
                if (cast != null) {
                    Log.d(TAG, "Read from the stream: Cast =" + cast);
                    new SyncHelper().handleCast(cast, syncType);
                } else {
                    Log.d(TAG, "Cast The nulls! The nulls!");
                }
                break;
            case ConstantsValues.TYPE_SYNC_DOCTOR:
            case ConstantsValues.TYPE_SYNC_DELETE_DOCTOR:
                Doctor doctor = parcel.doctor;
                Log.d(TAG, "Read from the stream: syncElement =" + parcel);
                if (doctor != null) {
                    Log.d(TAG, "Read from the stream: Doctor =" + doctor);
                    new SyncHelper().handleDoctor(doctor, syncType);
                } else {
                    Log.d(TAG, "Doctor The nulls! The nulls!");
                }
                break;
            case ConstantsValues.TYPE_SYNC_EL_PROSTHESIS:
            case ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS:
                Log.d(TAG, "Read from the stream: syncElement =" + parcel);
                ElementProsthesis elementProsthesis = parcel.elementProsthesis;
                if (elementProsthesis != null) {
                    Log.d(TAG, "Read from the stream: ElementProsthesis =" + elementProsthesis);
                    if (elementProsthesis._id == null) {
                        elementProsthesis = ElementsProsthesisDataSource.getInstance().getElementProsthesisById(parcel.message);
                    }
                    new SyncHelper().handleElementProsthesis(elementProsthesis, syncType);
                } else {
                    Log.d(TAG, "ElementProsthesis The nulls! The nulls!");
                }
                break;
            case ConstantsValues.TYPE_SYNC_PRICE:
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE:
                Price price = parcel.price;
                if (price != null) {
                    Log.d(TAG, "Read from the stream: Price =" + price);
                    if (price._id == null) {
                        price = PricesDataSource.getInstance().getPriceById(parcel.message);
                    }
                    new SyncHelper().handlePrice(price, syncType);
                } else {
                    Log.d(TAG, "Price The nulls! The nulls!");
                }
                break;
            case ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN:
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN:
                PriceForTechnician priceForTechnician = parcel.priceForTechnician;
                if (priceForTechnician != null) {
                    if (priceForTechnician._id == null) {
                        priceForTechnician = PricesForTechniciansDataSource.getInstance().getPriceById(parcel.message);
                    }
                    Log.d(TAG, "Read from the stream: Price =" + priceForTechnician);
                    new SyncHelper().handlePriceForTechnician(priceForTechnician, syncType);
                } else {
                    Log.d(TAG, "Price The nulls! The nulls!");
                }
                break;
            case ConstantsValues.TYPE_SYNC_RISE_ELEMENT:
            case ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT:
                RiseElement riseElement = parcel.riseElement;
                if (riseElement != null) {
                    Log.d(TAG, "Read from the stream: RiseElementSync =" + riseElement);
                    if (riseElement._id == null) {
                        riseElement = RiseElementsDataSource.getInstance().getRiseElementById(parcel.message);
                    }
                    new SyncHelper().handleRiseElement(riseElement, syncType);
                } else {
                    Log.d(TAG, "RiseElementSync The nulls! The nulls!");
                }
                break;
            case ConstantsValues.TYPE_SYNC_TECHNICIAN:
            case ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN:
                Technician technician = parcel.technician;
                if (technician != null) {
                    Log.d(TAG, "Read from the stream: Technician =" + technician);
                    new SyncHelper().handleTechnician(technician, syncType);
                } else {
                    Log.d(TAG, "Technician The nulls! The nulls!");
                }
                break;
            case ConstantsValues.TYPE_SYNC_HANDSHAKE_PROPOSAL:
                if (message != null) {
                    Log.d(TAG, "Read from the stream: message =" + message);
                    // The event is posted before the host name is stored. Subscribers therefore
                    // see the proposal before handleHandShake updates the shared preferences and
                    // before Wi-Fi sync is flagged on this connection.
                    EventBus.getDefault().post(new SyncEvent(ConstantsValues.HANDSHAKE_PROPOSAL_RECEIVED));
                    handleHandShake(parcel);
                    nearbyConnection.isWifiSyncEnabled = true;
                }
                break;
            case ConstantsValues.TYPE_SYNC_CHANGE_PASSWORD:
                if (message != null) {
                    Log.d(TAG, "Read from the stream: change password message");
                    new ChangePasswordTask(message).execute();
                }
                break;
            case ConstantsValues.TYPE_SYNC_CHANGE_LOGIN:
                if (message != null) {
                    Log.d(TAG, "Read from the stream: message =" + message);
                    new ChangeLoginTask(message).execute();
                }
                break;
            case ConstantsValues.TYPE_SYNC_DECOMPOSE:
                if (message != null) {
                    Log.d(TAG, "Read from the stream: message =" + message);
                    new SyncDecomposeTask(message).execute();
                }
                break;
            // On a client, the end signal is played and the connection is destroyed. On a server
            // with pending local changes, a CacheSyncViaNearby is started on the same connection
            // with the received bytes, and the connection keeps a reference to it. Without pending
            // changes, the server drops every endpoint, advertises again so that a new peer can
            // connect, and refreshes the application.
            case ConstantsValues.All_ELEMENTS_DELIVERED:
                if (nearbyConnection instanceof NearbyConnectionClient) {
                    nearbyConnection.playSignalEndSync();
                    ((NearbyConnectionClient) nearbyConnection).onDestroy();
                } else if (nearbyConnection instanceof NearbyConnectionServer) {
                    if (NeedSyncChecker.needSync()) {
                        CacheSyncViaNearby cacheSyncViaNearby = new CacheSyncViaNearby(ADTD_Application.getContext(), null, null);
                        cacheSyncViaNearby.nearbyConnection = nearbyConnection;
                        cacheSyncViaNearby.onServerConnected(receivedBytes);
                        ((NearbyConnectionServer) nearbyConnection).nearbySyncTask = cacheSyncViaNearby;
                    } else {
                        nearbyConnection.playSignalEndSync();
                        nearbyConnection.disconnectFromAllEndpoints();
                        nearbyConnection.stopAllEndpoints();
                        ((NearbyConnectionServer) nearbyConnection).startAdvertising();
                        ADTD_Application.update();
                    }
                }
                break;
            case ConstantsValues.TYPE_SYNC_FILE_NAME:
                // message has the form "<payloadId>:<filename>"
                String payloadFilenameMessage = parcel.message;
                Log.d(TAG, "payloadFilenameMessage =" + payloadFilenameMessage);
                // The name is recorded against its payload id so that a file payload arriving
                // under that id can be matched to it.
                addPayloadFilename(nearbyConnection, payloadFilenameMessage);
                break;
        }
    }

    /**
     * The incoming _id is saved as the last synced detail id before the next id is recomputed and
     * the row is inserted. A null or non-numeric _id throws in Integer.valueOf, so nothing is
     * inserted in that case.
     */
    private static void handleDetail(Detail detail) {
        Log.e(TAG, "handleDetail... ");
        Log.d(TAG, "nextDetailIdForSync =" + nextDetailIdForSync);
        Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!SetLastDetailIdForSync =" + detail._id);
        SharedPreferenceHelper.setLastDetailIdForSync(ADTD_Application.getContext(), Integer.valueOf(detail._id));
        setNextDetailIdForSync();

        DetailsDataSource.getInstance().insertDetailSync(detail, 0);
    }

    /**
     * Merges a received detail into the local database. If no local row exists, the detail is
     * inserted. Otherwise fullPayment and isSended are treated as sticky: once either copy has the
     * value 1, the stored value stays 1. For example, if the old fullPayment is 1 and the incoming
     * one is 0, the result keeps 1 and is marked needSync = 1 so that the local state can be sent
     * back. If the old value is 0 and the incoming one is 1, it stays 1 without being marked. Any
     * exception is only logged.
     */
    public static void updateDetail(Detail detail) {

        Log.e(TAG, "updateDetail... ");
        try {
            DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();

            Detail oldDetail = detailsDataSource.getDetailById(detail._id);
            // A lookup result without an _id counts as a missing row, so the edit is inserted as a
            // new detail instead of being merged.
            if (oldDetail._id == null) {
                detailsDataSource.insertDetailSync(detail, 0);
            } else {

                boolean needSync = false;

                // needSync is set only when the old value was 1 and the incoming value differs. An
                // incoming 1 over an old 0 is simply accepted.
                if (detail.fullPayment == 1 || oldDetail.fullPayment == 1) {
                    if (oldDetail.fullPayment == 1 && detail.fullPayment != oldDetail.fullPayment)
                        needSync = true;
                    detail.fullPayment = 1;
                }

                if (detail.isSended == 1 || oldDetail.isSended == 1) {
                    if (oldDetail.isSended == 1 && detail.isSended != oldDetail.isSended)
                        needSync = true;
                    detail.isSended = 1;
                }

                // haveSyncPossibility is raised only together with the row flag, so the
                // application-wide hint appears only when this merge kept a local mark that the
                // peer lacked.
                if (needSync) {
                    ADTD_Application.haveSyncPossibility = true;
                    detail.needSync = 1;
                }

                // The detail passed here already carries the merged flags.
                UpdateDetailHelper.updateDetail(detail, false);
            }
        } catch (Exception ex) {
            Log.e(TAG, "updateDetail Error" + ex);
        }
    }

    /**
     * Has an effect only on a main device; on other devices nextDetailIdForSync keeps its previous
     * value.
     */
    private static void setNextDetailIdForSync() {

        boolean isMainDevice = SharedPreferenceHelper.isMainDevice(ADTD_Application.getContext());
        if (isMainDevice) {

            int lastDetailIdForSync = SharedPreferenceHelper.getLastDetailIdForSync(ADTD_Application.getContext());
            boolean isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            Log.d(TAG, "lastDetailIdForSync =" + lastDetailIdForSync);
            // The value used comes from the detail table rather than from preferences. For
            // example, a last id of "41" gives a nextDetailIdForSync of 42. A null or non-numeric
            // id throws NumberFormatException.
            lastDetailIdForSync = Integer.valueOf(DetailsDataSource.getInstance().getLastDetailId());
            Log.d(TAG, "lastDetailIdForSync =" + lastDetailIdForSync);
            nextDetailIdForSync = lastDetailIdForSync + 1;
            Log.d(TAG, "nextDetailIdForSync =" + nextDetailIdForSync);
        }
    }

    /**
     * Splits at the first colon only. For example, "123:scan:a.stl" gives the id 123 and the
     * filename "scan:a.stl". A message with no colon makes indexOf return -1, and substring(0, -1)
     * then throws StringIndexOutOfBoundsException. A non-numeric id throws NumberFormatException.
     */
    private static void addPayloadFilename(NearbyConnection nearbyConnection, String payloadFilenameMessage) {
        int colonIndex = payloadFilenameMessage.indexOf(":");
        String payloadIdStr = payloadFilenameMessage.substring(0, colonIndex);
        Long payloadId = Long.valueOf(payloadIdStr);
        String filename = payloadFilenameMessage.substring(colonIndex + 1);
        nearbyConnection.filePayloadFilenames.put(payloadId, filename);
        Log.d(TAG, "nearbyConnection.filePayloadFilenames.put(payloadId, filename); SIZE =" + nearbyConnection.filePayloadFilenames.size());
    }

    /**
     * Appends a local timestamp, precise to the second, to a fixed prefix, using underscores in
     * place of separators. Two names built in the same second are identical. A new
     * SimpleDateFormat is created on each call and uses the device's default time zone.
     */
    public static String getDbPath() {
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss");
        return "Received_ADTDLocal.db_" + formatTime.format(new Date());
    }
}
