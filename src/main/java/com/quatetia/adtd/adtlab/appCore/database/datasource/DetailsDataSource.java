/*
 * Stores, reads and sums order rows through one content provider URI and turns each row into a
 * Detail by fixed column position. Writes such as createOrder and updateDetail build
 * ContentValues, write through the ContentResolver, then query the same _id again so callers get
 * the row as stored. Around those writes they move media folders, set alarms and refresh the app
 * cache. Rows arriving from sync take another route: replace writes them straight to SQLite with
 * INSERT OR REPLACE. Deleting only sets visible to 0, so most readers filter on visible = 1, and
 * the single instance must be made with newInstance before getInstance returns it.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.contentProviders.DetailsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.SendConfirmSMSTask;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.AlarmHelper;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DetailsDataSource {
    final static public String TAG = "my_logs";

    /**
     * Set once by newInstance and never cleared, so getInstance returns null until the first
     * newInstance call has run.
     */
    private static DetailsDataSource mInstance;
    /**
     * Every ContentResolver call in this class targets this one URI; getSumPrices also uses it to
     * reach the provider object itself.
     */
    Uri mUri = DetailsContentProvider.CONTENT_URI;
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.DetailsDataSource";

    /**
     * The order of these names matters: cursorToDetail reads values by index (0 is _id, 27
     * combined_detail, 28 is_combined, 29 type_detail). Adding, removing or reordering a name here
     * must be mirrored in cursorToDetail.
     */
    private String[] allColumns = {"_id", "teeth",
            "color", "elementsProsthesis", "risePricesElements",
            "firstDate", "secondDate",
            "isFirstDate", "isSecondDate", "isSended",
            "doctor", "patientSoname",
            "patientGander", "patientAge", "informationOrder",
            "castOrder",
            "cad_cam", "photos",
            "videos", "audios", "payedMoney", "endPrice", "visible",
            "needSync", "technician", "fullPayment", "endPriceForTechnician",
            "combined_detail", "is_combined", "type_detail"
    };
    /**
     * Projection for queries that only count rows or read the highest id, so the full row is not
     * fetched.
     */
    private String[] idColumn = {"_id"};
    /**
     * Kept for the singleton's lifetime; every ContentResolver and SharedPreferenceHelper call
     * here goes through it, while galleryAddPic uses ADTD_Application.getContext() instead.
     */
    private Context context;

    public static DetailsDataSource getInstance() {
        return mInstance;
    }

    /**
     * Only the first call has any effect; a context passed in later calls is ignored.
     */
    public static void newInstance(Context context) {
        if (mInstance == null)
            mInstance = new DetailsDataSource(context);
    }

    private DetailsDataSource(Context context) {
        this.context = context;
    }

    /**
     * Same result as createOrder; refreshing the app-wide cache is left to the caller.
     */
    public Detail createOrderWithoutUpdateCache(Detail detail) {
        return createOrder(detail);
    }

    /**
     * Calls ADTD_Application.update() after createOrder even when the insert failed and a blank
     * Detail came back.
     */
    public Detail createOrderWithUpdateCache(Detail detail) {
        Detail   newOrder = createOrder(detail);
        ADTD_Application.update();
        return newOrder;
    }

    /**
     * Inserts a new order built from detailTemp and returns the row as read back, with the _id the
     * provider generated. If the insert returns no URI, a blank Detail is returned and nothing
     * else happens. If the read-back yields no cursor, the media folders have already been moved,
     * but the alarm and the sync id are skipped.
     */
    public Detail createOrder(Detail detailTemp) {
        Detail detail = detailTemp;
        ContentValues newValues = new ContentValues();
        newValues.put("teeth", detail.teeth);

        newValues.put("color", detail.colorTeeth);
        newValues.put("elementsProsthesis", detail.elementsProsthesis);
        newValues.put("risePricesElements", detail.riseElements);
        newValues.put("firstDate", detail.firstDate);
        newValues.put("secondDate", detail.secondDate);
        newValues.put("isFirstDate", detail.isFirstDate);
        newValues.put("isSecondDate", detail.isSecondDate);
        newValues.put("isSended", detail.isSended);

        newValues.put("doctor", detail.doctor);
        newValues.put("patientSoname", detail.patientSoname);
        newValues.put("patientGander", detail.patientGander);
        newValues.put("patientAge", detail.patientAge);
        newValues.put("informationOrder", detail.detailInformation);

        newValues.put("castOrder", detail.cast);
        newValues.put("cad_cam", detail.cadCam);
        newValues.put("photos", detail.photos);
        newValues.put("videos", detail.videos);
        newValues.put("audios", detail.audios);
        // A new order always starts unpaid and visible, whatever detail.payed and detail.visible
        // hold; updateDetail, by contrast, writes detail.payed.
        newValues.put("payedMoney", 0);
        newValues.put("endPrice", detail.endPrice);
        newValues.put("visible", 1);

        newValues.put("needSync", detail.needSync);
        newValues.put("technician", detail.technician);
        newValues.put("fullPayment", detail.fullPayment);
        newValues.put("endPriceForTechnician", detail.endPriceForTechnician);
        // getLastDetailId runs before the insert, so this stores the current highest _id plus one:
        // with rows up to _id 41 it stores 42, and with an empty table ("0") it stores 1.
        // Integer.valueOf throws NumberFormatException if the stored _id is not an integer string.
        newValues.put("combined_detail", Integer.valueOf(getLastDetailId()) + 1);
        newValues.put("is_combined", detail.isCombined);
        // type_detail is written as 0 here and in both update methods; only replace stores
        // detail.typeDetail.
        newValues.put("type_detail", 0);


        // The insert goes through the ContentResolver, so the provider assigns the new _id. A null
        // URI skips everything below and ends in the blank Detail at the end.
        Uri uri = context.getContentResolver().insert(mUri, newValues);
        if (uri != null) {
            // The new id is taken from path segment index 1 of the returned URI and kept as a
            // string; it names the media folders and forms the read-back selection.
            String id = uri.getPathSegments().get(1);
            Log.d(TAG, "1. id='" + id + "'");
            // These must follow the insert because the target folders are named after the new id:
            // temp_order becomes order<id> and temp_voice becomes order_record<id>.
            addImages(id);
            addRecords(id);

            // Reading the row back returns the stored values, including the generated _id and the
            // computed combined_detail, instead of the caller's object. sqlEscapeString quotes the
            // id, so 57 becomes '57'.
            Cursor cursor = context.getContentResolver().query(mUri,
                    allColumns,  //колонки
                    "_id = " + DatabaseUtils.sqlEscapeString(id), // условие выборки
                    null,
                    null);

            if (cursor != null) {
                // cursorToDetail checks for an empty cursor itself and returns a blank Detail in
                // that case, so moveToFirst failing here does not stop the flow.
                cursor.moveToFirst();
                detail = cursorToDetail(cursor);
                // Make sure to close the cursor
                cursor.close();
                Log.d(TAG, "DetailsDataSource createOrderWithUpdateCache() detail toString: \n" + detail.toString());
                AlarmHelper.doAlarm(detail);
                android.util.Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!SetLastDetailIdForSync =" + detail._id);
                // Records the _id just inserted as the last detail id for sync; Integer.valueOf
                // needs _id to be a numeric string.
                SharedPreferenceHelper.setLastDetailIdForSync(context, Integer.valueOf(detail._id));
                return detail;
            }
        }

        // Reached when the insert returned no URI or the read-back returned no cursor; callers get
        // a fresh Detail, never null.
        detail = new Detail();
        return detail;
    }

    /**
     * Stores nothing: it only hands the order to sendSms for a confirmation and returns detailTemp
     * unchanged. Whenever detailTemp._id is set, param must hold the id to confirm at index 0 and
     * the sender at index 1.
     */
    public Detail createDetailSync(Detail detailTemp, BroadcastReceiver.PendingResult pendingResult, String... param) {
        Detail detail = detailTemp;
        //Здесь нужно послать подтверждение отправителю что  мог принять такой заказ
        sendSms(detailTemp, pendingResult, param);
        return detail;
    }

    /**
     * Overwrites every column of the row whose _id is in detailTemp, sets visible back to 1 and
     * type_detail to 0, tidies that order's media folder, then reads the row back. The app cache
     * is refreshed only when updateCache is true and the read-back returned a cursor.
     */
    public Detail updateDetail(Detail detailTemp, boolean updateCache) {
        Detail detail = detailTemp;
        String id = detail._id;
        ContentValues newValues = new ContentValues();
        Log.d(TAG_DEBUG, "updateDetail =" + detail.toString());
        newValues.put("teeth", detail.teeth);
        newValues.put("color", detail.colorTeeth);
        newValues.put("elementsProsthesis", detail.elementsProsthesis);
        newValues.put("risePricesElements", detail.riseElements);
        newValues.put("firstDate", detail.firstDate);
        newValues.put("secondDate", detail.secondDate);
        newValues.put("isFirstDate", detail.isFirstDate);
        newValues.put("isSecondDate", detail.isSecondDate);
        newValues.put("isSended", detail.isSended);
        newValues.put("doctor", detail.doctor);
        newValues.put("patientSoname", detail.patientSoname);
        newValues.put("patientGander", detail.patientGander);
        newValues.put("patientAge", detail.patientAge);
        newValues.put("informationOrder", detail.detailInformation);
        newValues.put("castOrder", detail.cast);
        newValues.put("cad_cam", detail.cadCam);
        newValues.put("photos", detail.photos);
        newValues.put("videos", detail.videos);
        newValues.put("audios", detail.audios);
        // Unlike createOrder, the paid amount comes from the object, so an update can mark an
        // order as paid.
        newValues.put("payedMoney", detail.payed);
        newValues.put("endPrice", detail.endPrice);
        newValues.put("visible", 1);
        newValues.put("needSync", detail.needSync);
        newValues.put("technician", detail.technician);
        newValues.put("fullPayment", detail.fullPayment);
        newValues.put("endPriceForTechnician", detail.endPriceForTechnician);
        newValues.put("combined_detail", detail.combinedDetailId);
        newValues.put("is_combined", detail.isCombined);
        newValues.put("type_detail", 0);


        // The count of changed rows is not checked. An unknown id changes nothing, and the
        // read-back below then finds an empty cursor and returns a blank Detail.
        context.getContentResolver().update(mUri, newValues, "_id = " + DatabaseUtils.sqlEscapeString(id), null);

        // Remove empty files from the order folder and register the rest in the gallery
        File file = new File(FileManager.FILES_DIRECTORY("order" + id));
        // The folder is listed twice. The first pass deletes zero-length files. The second pass
        // sees only the files that are left and sends each one to the media scanner.
        if (file.exists() && file.isDirectory()) {
            for (File file1 : file.listFiles()) {
                if (file1 != null && file1.length() == 0) {
                    if (file1.delete()) {
                        Log.d(TAG_DEBUG, "0 byte file deleted");
                    }
                }
            }
            Log.d(TAG_DEBUG, "File -  saved" + file.getAbsolutePath());
            for (File file1 : file.listFiles()) {
                // galleryAddPic strips this "file:" prefix again, so the scanner receives a plain
                // file path.
                String mCurrentPhotoPath = "file:" + file1.getAbsolutePath();
                galleryAddPic(mCurrentPhotoPath);
            }
        }

        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns,  //колонки
                "_id = " + DatabaseUtils.sqlEscapeString(id), // условие выборки
                null,
                null);

        if (cursor != null) {
            // An empty cursor is handled inside cursorToDetail, which returns a blank Detail
            // instead of reading past the end.
            cursor.moveToFirst();
            detail = cursorToDetail(cursor);
            // Make sure to close the cursor
            cursor.close();

            Log.i(TAG_DEBUG, "Detail с ид = '" + id + "' был обновлен");
            Log.i(TAG, "Detail " + detail.toString());
            // Sent orders (isSended = 1 in the re-read row) get no alarm. For any other value the
            // alarm is set from detailTemp, the caller's object, not from the row just read.
            if (detail.isSended != 1) {
                AlarmHelper.doAlarm(detailTemp);
            }
            if (updateCache) {
                ADTD_Application.update();
            }
        } else {
            detail = new Detail();
        }
        return detail;
    }

    /**
     * Hides the order, then refreshes the app cache only while nearby sync is off; with nearby
     * sync on, no refresh happens in this method.
     */
    public void deleteDetail(Detail detail) {
        deleteDetailWithoutUpdateCash(detail);
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(context);
        if (!isWifiSyncEnabled) {
            ADTD_Application.update();
        }
    }

    /**
     * The row stays in the table. visible = 0 hides it from most readers, and needSync = 0 keeps
     * it out of getNeedSyncOrders and getNeedSyncOrdersCount. The cache is not touched here.
     */
    public void deleteDetailWithoutUpdateCash(Detail detailTemp) {
        Detail detail = detailTemp;
        String id = detail._id;

        ContentValues newValues = new ContentValues();
        newValues.put("visible", 0);
        newValues.put("needSync", 0);

        context.getContentResolver().update(mUri, newValues, "_id = " + DatabaseUtils.sqlEscapeString(id), null);

        Log.i(TAG_DEBUG, "Detail с ид = '" + id + "' был удален");
    }

    /**
     * Writes each element the way updateDetail does, without the folder cleanup, read-back, alarm
     * or cache refresh. Updates run one after another with no transaction. The method returns true
     * whatever the row counts are, and an empty list does nothing.
     */
    public boolean updateDetails(List<Detail> listDetails) {
        for (Detail detail : listDetails) {

            String id = detail._id;
            ContentValues newValues = new ContentValues();
            Log.d(TAG_DEBUG, "updateDetail =" + detail.toString());
            newValues.put("teeth", detail.teeth);
            newValues.put("color", detail.colorTeeth);
            newValues.put("elementsProsthesis", detail.elementsProsthesis);
            newValues.put("risePricesElements", detail.riseElements);
            newValues.put("firstDate", detail.firstDate);
            newValues.put("secondDate", detail.secondDate);
            newValues.put("isFirstDate", detail.isFirstDate);
            newValues.put("isSecondDate", detail.isSecondDate);
            newValues.put("isSended", detail.isSended);
            newValues.put("doctor", detail.doctor);
            newValues.put("patientSoname", detail.patientSoname);
            newValues.put("patientGander", detail.patientGander);
            newValues.put("patientAge", detail.patientAge);
            newValues.put("informationOrder", detail.detailInformation);
            newValues.put("castOrder", detail.cast);
            newValues.put("cad_cam", detail.cadCam);
            newValues.put("photos", detail.photos);
            newValues.put("videos", detail.videos);
            newValues.put("audios", detail.audios);
            newValues.put("payedMoney", detail.payed);
            newValues.put("endPrice", detail.endPrice);
            newValues.put("visible", 1);
            newValues.put("needSync", detail.needSync);
            newValues.put("technician", detail.technician);
            newValues.put("fullPayment", detail.fullPayment);
            newValues.put("endPriceForTechnician", detail.endPriceForTechnician);
            newValues.put("combined_detail", detail.combinedDetailId);
            newValues.put("is_combined", detail.isCombined);
            newValues.put("type_detail", 0);


            // Each update is matched on the element's own _id; a Detail whose _id matches no row
            // is passed over silently.
            context.getContentResolver().update(mUri, newValues, "_id = " + DatabaseUtils.sqlEscapeString(id), null);
        }
        return true;
    }


    /**
     * Stores an incoming order with replace, so its _id is kept exactly as it comes, with needSync
     * 0 and type 0. The files kept under the temporary id idTemp are then copied to the folder of
     * detail._id, an alarm is set and the app cache refreshed. detailTemp is changed in place.
     */
    public void insertDetailSyncGSM(Detail detailTemp, String idTemp) {
        Detail detail = detailTemp;
        detail.typeDetail = 0;
        detail.needSync = 0;
        // videos is overwritten with the literal "videos", the same value clearNeedSyncMarks
        // writes; whatever the incoming object carried there is discarded.
        detail.videos = "videos";
        replace(detail);
        //Performing rewrite of files from one folder to another
        String tempDetailId = idTemp;
        String detailId = detail._id;
        // Must run after replace so that detail._id is already stored when the files land under
        // it.
        Util.copyTempOrderFiles(tempDetailId, detailId);
        AlarmHelper.doAlarm(detail);
        ADTD_Application.update();
    }

    /**
     * Works like insertDetailSyncGSM, except that the needSync flag comes from the caller, no
     * files are copied and the cache is not refreshed. The Detail passed in is changed in place
     * before replace writes it.
     */
    public void insertDetailSync(Detail detailTemp, int needSyncTemp) {
        Detail detail = detailTemp;
        int needSync = needSyncTemp;
        Log.d(TAG, "!!!!!!!!!!!!!!! insertDetailSync detailId =" + detail._id);
        detail.needSync = needSync;
        detail.videos = "videos";
        detail.typeDetail = 0;
        replace(detail);
        AlarmHelper.doAlarm(detail);
    }


    /**
     * When the order has an id, pendingResult is handed to SendConfirmSMSTask together with the id
     * to confirm, this order's id and the sender. Otherwise it is finished here at once so that
     * the broadcast does not stay pending. A set id with fewer than two params throws
     * ArrayIndexOutOfBoundsException.
     */
    private void sendSms(Detail detail, BroadcastReceiver.PendingResult pendingResult, String... params) {
        String idDetailForConfirming;
        String sender;
        String idConfirmedDetail;
        idConfirmedDetail = detail._id;
        if (idConfirmedDetail != null) {
            idDetailForConfirming = params[0];
            sender = params[1];
            Log.d(TAG, "!idConfirmedDetail.isEmpty()");
            SendConfirmSMSTask sendConfirmSMSTask = new SendConfirmSMSTask(context, pendingResult, detail);
            sendConfirmSMSTask.execute(idDetailForConfirming, idConfirmedDetail, sender);
        } else {
            pendingResult.finish();
        }

    }

    /**
     * Counts visible rows, fetching only _id; 0 when the query returns no cursor.
     */
    public long getDetailsListSize() {
        long countDetails = 0;
        Cursor cursor;
        cursor = context.getContentResolver().query(mUri, idColumn, // выбираемые колонки
                "visible = 1", null, null);
        if (cursor != null) {
            countDetails = cursor.getCount();
            cursor.close();
        }
        return countDetails;
    }

    /**
     * Finds the highest _id by sorting descending and taking the first row; hidden rows count too,
     * since there is no visible filter. Returns "0" for an empty table or a null cursor, which
     * createOrder turns into combined_detail 1.
     */
    public String getLastDetailId() {
        String id = "0";
        Cursor cursor;
        cursor = context.getContentResolver().query(mUri, idColumn, // выбираемые колонки
                null, null, idColumn[0]  + " DESC");
        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                id = cursor.getString(0);
            }
            Log.e(TAG, "getLastDetailId !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! id = " + id);
            cursor.close();
        }
        return id;
    }

    public HashMap<String, Detail> getPartDoctors(long startPos, long offset) {

        Cursor cursor;
        // Pages through visible rows in _id order. offset is the page size placed after LIMIT and
        // startPos is the number of rows skipped, so startPos 20 and offset 10 return rows 21 to
        // 30. The LIMIT and OFFSET clause is carried inside the sort-order argument.
        cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null, "_id ASC  LIMIT " + Long.toString(offset) + " OFFSET " + Long.toString(startPos));
        HashMap<String, Detail> listDoctors = new HashMap<>();
        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                Detail detail;
                String doctorId;
                while (!cursor.isAfterLast()) {
                    detail = cursorToDetail(cursor);
                    doctorId = detail._id;
                    // Results are keyed by each order's _id. HashMap iteration does not keep the
                    // _id order of the query, so callers that need ordering must sort the keys.
                    listDoctors.put(doctorId, detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else
            listDoctors = new HashMap<>();
        return listDoctors;
    }


    /**
     * Active means visible and not sent (isSended = 0), lowest _id first.
     */
    public List<Detail> getOrdersActive() {
        String isSended = "0";
        Cursor cursor;
        cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND (isSended = " + isSended + ") "
                , null, "_id ASC");
        List<Detail> detailsList = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailsList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else
            detailsList = new ArrayList<>();
        return detailsList;
    }

    /**
     * Same filter as getOrdersActive, narrowed to one doctor whose value is quoted with
     * sqlEscapeString; only the row count is returned.
     */
    public int getActiveOrdersCountForDoctor(String doctorId) {
        String isSended = "0";
        Cursor cursor;
        cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND (isSended = " + isSended + ") "
                + " AND (doctor = " + DatabaseUtils.sqlEscapeString(doctorId) + ") "
                , null, "_id ASC");
        int listSize = 0;
        if (cursor != null) {
            listSize = cursor.getCount();
            cursor.close();
        }

        return listSize;
    }

    /**
     * Selects on needSync alone, with no visible filter. Hiding an order also clears needSync,
     * which keeps hidden rows out. clearNeedSyncMarks resets the flag on this same set.
     */
    public ArrayList<Detail> getNeedSyncOrders() {
        Cursor cursor;
        cursor = context.getContentResolver().query(mUri, allColumns, "(needSync = 1) "
                , null, "_id ASC");
        ArrayList <Detail> detailsList = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailsList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else
            detailsList = new ArrayList<>();
        return detailsList;
    }


    /**
     * Count of the rows getNeedSyncOrders would return.
     */
    public int getNeedSyncOrdersCount() {
        int count = 0;
        Cursor cursor;
        cursor = context.getContentResolver().query(mUri, allColumns, "(needSync = 1) "
                , null, "_id ASC");

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * The two booleans are constants, so the selection always picks visible orders of technicianId
     * that are sent and not fully paid. For example, technicianId 7 gives "(visible = 1) AND
     * (technician = 7) AND (isSended = 1) AND (fullPayment = 0)".
     */
    public List<Detail> getTechniciansSentOrdersForFullCalculation(int technicianId) {
        boolean isSended = true;
        List<Detail> detailsList = new ArrayList<>();
        boolean isFullPayment = false;
        Cursor cursor;
        cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND (" +
               "technician = " + technicianId + ") AND (isSended = " + (isSended?1:0) + ") AND (" +
                "fullPayment = " + (isFullPayment?1:0) +") "
                , null, "_id ASC");

        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailsList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else
            detailsList = new ArrayList<>();
        return detailsList;
    }

    /**
     * Same as getTechniciansSentOrdersForFullCalculation without the isSended condition, so orders
     * that are not fully paid are returned whether sent or not.
     */
    public List<Detail> getTechniciansAllOrdersForFullCalculation(int technicianId) {

        List<Detail> detailsList = new ArrayList<>();
        boolean isFullPayment = false;
        Cursor cursor;
        cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND (" +
                        "technician = " + technicianId + ") AND (" +
                        "fullPayment = " + (isFullPayment?1:0) +") "
                , null, "_id ASC");

        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailsList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else
            detailsList = new ArrayList<>();
        return detailsList;
    }

    /**
     * Archive selects visible rows with isSended = 1, while getOrdersActive takes isSended = 0.
     */
    public List<Detail> getOrdersArchive() {
        String isSended = "1";
        Cursor cursor;
        cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND (isSended = " + isSended + ") "
                , null, "_id ASC");
        List <Detail> detailsList = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailsList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else
            detailsList = new ArrayList<>();
        return detailsList;
    }

    /**
     * Returns a doctor's visible orders that are not sent, or sent with a secondDate no earlier
     * than 86400000 ms before the query runs. With now at T, a sent order with secondDate T -
     * 86400001 is dropped. Sorting by combined_detail and then _id, both descending, puts rows
     * that share a combined_detail next to each other.
     */
    public List<Detail> getOrdersByDoctorForAdmin(String doctor) {
        List <Detail> detailsList = new ArrayList<>();
        Cursor cursor;
        cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND (" +
                "doctor = " + DatabaseUtils.sqlEscapeString(doctor) + ") AND ((isSended = 0) " +
                " OR ((isSended = 1) AND (secondDate >= " + (System.currentTimeMillis() - 86400000L) + ")))", null, "combined_detail DESC, _id DESC");
        if (cursor != null) {
            cursor.moveToFirst();

            long time = System.currentTimeMillis() - 86400000L;


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailsList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else
            detailsList = new ArrayList<>();
        return detailsList;
    }

    /**
     * Like getOrdersByDoctorForAdmin, but only for the technician id stored in preferences. Here
     * fullPayment, not isSended, decides whether an older order stays, using the same 86400000 ms
     * window on secondDate. Rows come sorted by _id ascending, with no combined grouping.
     */
    public List<Detail> getOrdersByDoctorForTechnician(String doctor) {
        List <Detail> detailsList = new ArrayList<>();
        Cursor cursor;
        String technicianId = SharedPreferenceHelper.getCurrentTechnicianID(context);
        cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND (" +
                "doctor = " + DatabaseUtils.sqlEscapeString(doctor) + ") AND (technician = " + technicianId +  ") AND ((fullPayment = 0)" +
                " OR ((fullPayment = 1) AND (secondDate >= " + (System.currentTimeMillis() - 86400000L) + ")))", null, "_id ASC");
        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailsList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else
            detailsList = new ArrayList<>();
        return detailsList;
    }


    /**
     * Sum of endPrice over visible orders that are not sent.
     */
    public double getSumActualWorks() {
        double sumPrices;

        String selection = "(visible = 1) AND (isSended = 0)";
        sumPrices = getSumPrices(selection);

        return sumPrices;
    }

    /**
     * startDate is moved to 00:00:00.000 of its local day and endDate to 23:59:59 of its own day,
     * with its milliseconds left as they were. So a range given as 09:15 on one day and 10:00 on
     * another runs from the start of the first day to 23:59:59 of the last. Only orders with
     * isSecondDate = 1 and a secondDate in that span are summed.
     */
    public double getSumPricesForPeriod(long startDate, long endDate) {

        double sumPrices;

        Calendar firstDateStart = Calendar.getInstance();
        firstDateStart.setTimeInMillis(startDate);
        firstDateStart.set(Calendar.HOUR_OF_DAY, 0);
        firstDateStart.set(Calendar.MINUTE, 0);
        firstDateStart.set(Calendar.SECOND, 0);
        firstDateStart.set(Calendar.MILLISECOND, 0);
        Calendar firstDateEnd = Calendar.getInstance();
        firstDateEnd.setTimeInMillis(endDate);
        firstDateEnd.set(Calendar.HOUR_OF_DAY, 23);
        firstDateEnd.set(Calendar.MINUTE, 59);
        firstDateEnd.set(Calendar.SECOND, 59);

        long startTimeInMillis = firstDateStart.getTimeInMillis();
        long endTimeInMillis = firstDateEnd.getTimeInMillis();

        String selection = "(secondDate >= " + startTimeInMillis + ") AND (secondDate <= " + endTimeInMillis + ") AND (isSecondDate = 1)" + " AND (visible = 1)" ;
        sumPrices = getSumPrices(selection);

        return sumPrices;
    }

    /**
     * Debt of one doctor: visible sent orders whose payedMoney is exactly 0, so any payment at all
     * leaves that order's whole price out of the sum.
     */
    public double getSumDoctorsDebts(String doctor) {

        double sumPrices;
        String selection = "(visible = 1)" + " AND (doctor = " + DatabaseUtils.sqlEscapeString(doctor) + ")" + " AND (isSended = 1)" + " AND (payedMoney = 0)";
        sumPrices = getSumPrices(selection);

        return sumPrices;
    }

    /**
     * Same condition as getSumDoctorsDebts, over every doctor.
     */
    public double getSumAllDebts() {

        double sumPrices;

        String selection = "(visible = 1)" + " AND (isSended = 1)" + " AND (payedMoney = 0)";
        sumPrices = getSumPrices(selection);

        return sumPrices;
    }

    /**
     * Skips the ContentResolver query path: it reaches the DetailsContentProvider object through a
     * ContentProviderClient and runs raw SQL on its database handle. This needs the provider to
     * run in this process, since getLocalContentProvider returns it only then. The where string
     * goes into the statement unchanged, and the table name details is fixed here.
     */
    private double getSumPrices(String where){
        double sumPrices;

        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(mUri);
        DetailsContentProvider detailsContentProvider = (DetailsContentProvider) contentProviderClient.getLocalContentProvider();
        SQLiteDatabase db = detailsContentProvider.getDbHandle();
        Cursor cursor = db.rawQuery("SELECT sum(endPrice) FROM details WHERE " + where, null);
        sumPrices = 0;
        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                // SUM yields a single row even when no order matches, so this branch runs for any
                // non-null cursor.
                sumPrices = cursor.getDouble(0);
            }
            cursor.close();
            cursor.deactivate();
        }
        // Releases the client acquired at the top, after the cursor is closed.
        contentProviderClient.release();
        return  sumPrices;
    }

    /**
     * Narrower than getSumDoctorsDebts: it also requires endPrice > 0, so orders with no price are
     * left out of the list.
     */
    public List<Detail> getIndebtedOrdersByDoctor(String doctor) {
        List <Detail> detailsList = new ArrayList<>();
        Cursor cursor;
        cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND (" +
                "doctor = " + DatabaseUtils.sqlEscapeString(doctor) + ") AND (" +
                "isSended = 1) AND (" +
                "endPrice > 0) AND (" +
                "payedMoney = 0)"
                , null, "_id ASC");
        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailsList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else
            detailsList = new ArrayList<>();
        return detailsList;
    }

    public List<Detail> getAllOrdersByDoctor(String doctor) {
        List<Detail> detailsList = new ArrayList<>();
        Cursor cursor;

        // Admins see every visible order of the doctor, grouped by combined_detail and newest
        // first. Other users see only rows whose technician equals the id in preferences, quoted
        // with sqlEscapeString, newest _id first.
        boolean isAdmin = SharedPreferenceHelper.isAdmin(context);
        if (isAdmin) {
            cursor = context.getContentResolver().query(mUri, allColumns
                    , "(" +
                            "doctor = " + DatabaseUtils.sqlEscapeString(doctor) + ") AND (visible = 1)"
                    , null, "combined_detail DESC, _id DESC");
        } else {
            String technician = SharedPreferenceHelper.getCurrentTechnicianID(context);

            cursor = context.getContentResolver().query(mUri, allColumns
                    , "(" +
                            "doctor = " + DatabaseUtils.sqlEscapeString(doctor) + ") AND (" +
                            "technician = " + DatabaseUtils.sqlEscapeString(technician) + ")" + " AND (visible = 1)"
                    , null, "_id DESC");
        }
        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailsList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else
            detailsList = new ArrayList<>();
        return detailsList;
    }

    /**
     * Visible orders of one technician, newest _id first; the technician value is compared as a
     * quoted string.
     */
    public List<Detail> getAllOrdersByTechnician(String technician) {
        List<Detail> detailsList = new ArrayList<>();
        Cursor cursor;
            cursor = context.getContentResolver().query(mUri, allColumns
                    , "(" +
                            "technician = " + DatabaseUtils.sqlEscapeString(technician) + ") AND (visible=1)"
                    , null, "_id DESC");

        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailsList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else
            detailsList = new ArrayList<>();
        return detailsList;
    }

    /**
     * Visible orders with isSecondDate = 1 and a secondDate from the start of startDate's local
     * day to 23:59:59 of endDate's day, earliest secondDate first.
     */
    public List<Detail> getDetailsBetweenDate(long startDate, long endDate) {

        Calendar firstDateStart = Calendar.getInstance();
        firstDateStart.setTimeInMillis(startDate);
        firstDateStart.set(Calendar.HOUR_OF_DAY, 0);
        firstDateStart.set(Calendar.MINUTE, 0);
        firstDateStart.set(Calendar.SECOND, 0);
        firstDateStart.set(Calendar.MILLISECOND, 0);

        Calendar firstDateEnd = Calendar.getInstance();
        firstDateEnd.setTimeInMillis(endDate);
        firstDateEnd.set(Calendar.HOUR_OF_DAY, 23);
        firstDateEnd.set(Calendar.MINUTE, 59);
        firstDateEnd.set(Calendar.SECOND, 59);

        long startTimeInMillis = firstDateStart.getTimeInMillis();
        long endTimeInMillis = firstDateEnd.getTimeInMillis();

        Cursor cursor;
        List<Detail> listDetails = new ArrayList<>();
        //if admin
        boolean isAdmin = SharedPreferenceHelper.getBoolean(context, "is_admin", false);
        if (isAdmin) {
            cursor = context.getContentResolver().query(mUri,
                    allColumns,  //колонки
                    "(secondDate >= " + startTimeInMillis + ") AND (secondDate <= " + endTimeInMillis + ") AND (isSecondDate = 1)" + " AND (visible = 1)", // условие выборки
                    null,
                    "secondDate ASC");
        } else { //if not admin(technician)
            String technician = SharedPreferenceHelper.getString(context, "technician_id", "");
            cursor = context.getContentResolver().query(mUri,
                    allColumns,  //колонки
                    "(secondDate >= " + startTimeInMillis + ") AND (secondDate <= " + endTimeInMillis + ") AND (isSecondDate = 1)" + " AND (technician = '" + technician + "')" + " AND (visible = 1)", // условие выборки
                    null,
                    "secondDate ASC");
        }

        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    listDetails.add(detail);
                    cursor.moveToNext();
                }
            }
            // Make sure to close the cursor
            cursor.close();
        }
        else
            listDetails = new ArrayList<>();
        return listDetails;

    }

    /**
     * One-sided form of getDetailsBetweenDate: secondDate from the start of startDate's local day
     * onward, with the same admin or technician split and ordering.
     */
    public List<Detail> getDetailsAfterDate(long startDate) {

        Calendar firstDateStart = Calendar.getInstance();
        firstDateStart.setTimeInMillis(startDate);
        firstDateStart.set(Calendar.HOUR_OF_DAY, 0);
        firstDateStart.set(Calendar.MINUTE, 0);
        firstDateStart.set(Calendar.SECOND, 0);
        firstDateStart.set(Calendar.MILLISECOND, 0);


        long startTimeInMillis = firstDateStart.getTimeInMillis();


        Cursor cursor;
        List <Detail> listDetails = new ArrayList<>();
        //if admin
        boolean isAdmin = SharedPreferenceHelper.getBoolean(context, "is_admin", false);
        if (isAdmin) {
            cursor = context.getContentResolver().query(mUri,
                    allColumns,  //колонки
                    "(secondDate >= " + startTimeInMillis + ") AND (isSecondDate = 1)" + " AND (visible = 1)", // условие выборки
                    null,
                    "secondDate ASC");
        }
        else
        { //if not admin(technician)
            String technician = SharedPreferenceHelper.getString(context, "technician_id", "");
            cursor = context.getContentResolver().query(mUri,
                    allColumns,  //колонки
                    "(secondDate >= " + startTimeInMillis +") AND (isSecondDate = 1)"+" AND (technician = '" +technician+"')"+ " AND (visible = 1)", // условие выборки
                    null,
                    "secondDate ASC");
        }

        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    listDetails.add(detail);
                    cursor.moveToNext();
                }
            }
            // Make sure to close the cursor
            cursor.close();
        }
        else
            listDetails = new ArrayList<>();
        return listDetails;

    }


    /**
     * Returns orders with either date on the day of localTime: a time of 15:42 gives the window
     * from 00:00:00.000 to 23:59:59 of that day.
     */
    public List<Detail> getDetailsByDate(long localTime) {
        Calendar firstDateStart = Calendar.getInstance();
        firstDateStart.setTimeInMillis(localTime);
        firstDateStart.set(Calendar.HOUR_OF_DAY, 0);
        firstDateStart.set(Calendar.MINUTE, 0);
        firstDateStart.set(Calendar.SECOND, 0);
        firstDateStart.set(Calendar.MILLISECOND, 0);
        Calendar firstDateEnd = Calendar.getInstance();
        firstDateEnd.setTimeInMillis(localTime);
        firstDateEnd.set(Calendar.HOUR_OF_DAY, 23);
        firstDateEnd.set(Calendar.MINUTE, 59);
        firstDateEnd.set(Calendar.SECOND, 59);

        long startTimeInMillis = firstDateStart.getTimeInMillis();
        long endTimeInMillis = firstDateEnd.getTimeInMillis();

        Cursor cursor;
        List <Detail> listDetails = new ArrayList<>();
        //if admin
        boolean isAdmin = SharedPreferenceHelper.getBoolean(context, "is_admin", false);
        if (isAdmin) {
            // AND binds tighter than OR in SQL, so the selection forms two groups. One is
            // firstDate in the window with isFirstDate = 1 and visible; the other is secondDate in
            // the window with isSecondDate = 1 and visible. A row matching both comes back once.
            cursor = context.getContentResolver().query(mUri,
                    allColumns,  //колонки
                    "(firstDate >= " + startTimeInMillis + ") AND (firstDate <= " + endTimeInMillis + ") AND (isFirstDate = 1)"+" AND (visible = 1) "+
                            "OR(secondDate >= " + startTimeInMillis + ") AND (secondDate <= " + endTimeInMillis + ") AND (isSecondDate = 1)" + " AND (visible = 1)",// условие выборки
                    null,
                    "_id ASC");
        }
        else {  //if not admin(technician)
            String technician = SharedPreferenceHelper.getString(context, "technician_id", "");
            // In the technician branch each of the two OR groups carries its own technician
            // condition, so neither group can bring in another technician's rows.
            cursor = context.getContentResolver().query(mUri,
                    allColumns,  //колонки
                    "(firstDate >= " + startTimeInMillis +") AND (firstDate <= " + endTimeInMillis + ") AND (isFirstDate = 1)"+" AND (visible = 1)" + " AND (technician = '" +technician+"') "+
                                    "OR(secondDate >= " + startTimeInMillis + ") AND (secondDate <= " + endTimeInMillis + ") AND (isSecondDate = 1)"+" AND (technician = '" +technician                                 +"')"+" AND (visible = 1)",// условие выборки
                    null,
                    "_id ASC");
        }

        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    listDetails.add(detail);
                    cursor.moveToNext();
                }
            }
            // Make sure to close the cursor
            cursor.close();
            Log.d(TAG_DEBUG, "Size=" + listDetails.size());
        }
        else
            listDetails = new ArrayList<>();
        return listDetails;
    }

    /**
     * Uses the same day window and selection as the admin branch of getDetailsByDate without
     * checking admin status, so orders of every technician are included.
     */
    public List<Detail> getDetailsByDateFromNotification(long localTime) {
        Calendar firstDateStart = Calendar.getInstance();
        firstDateStart.setTimeInMillis(localTime);
        firstDateStart.set(Calendar.HOUR_OF_DAY, 0);
        firstDateStart.set(Calendar.MINUTE, 0);
        firstDateStart.set(Calendar.SECOND, 0);
        firstDateStart.set(Calendar.MILLISECOND, 0);
        Calendar firstDateEnd = Calendar.getInstance();
        firstDateEnd.setTimeInMillis(localTime);
        firstDateEnd.set(Calendar.HOUR_OF_DAY, 23);
        firstDateEnd.set(Calendar.MINUTE, 59);
        firstDateEnd.set(Calendar.SECOND, 59);

        long startTimeInMillis = firstDateStart.getTimeInMillis();
        long endTimeInMillis = firstDateEnd.getTimeInMillis();

        Cursor cursor;
        List <Detail> listDetails = new ArrayList<>();
            cursor = context.getContentResolver().query(mUri,
                    allColumns,  //колонки
                    "(firstDate >= " + startTimeInMillis + ") AND (firstDate <= " + endTimeInMillis + ") AND (isFirstDate = 1)"+" AND (visible = 1) "+
                            "OR(secondDate >= " + startTimeInMillis + ") AND (secondDate <= " + endTimeInMillis + ") AND (isSecondDate = 1)" + " AND (visible = 1)",// условие выборки
                    null,
                    "_id ASC");


        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    listDetails.add(detail);
                    cursor.moveToNext();
                }
            }
            // Make sure to close the cursor
            cursor.close();
            Log.d(TAG_DEBUG, "Size=" + listDetails.size());
        }
        else
            listDetails = new ArrayList<>();
        return listDetails;
    }

    /**
     * Counts the rows getDetailsByDate would return for the same localTime and role; the full
     * projection is queried, but only getCount is used.
     */
    public int getCountDetailsByDate(long localTime) {
        int countDetails = 0;

        Calendar firstDateStart = Calendar.getInstance();
        firstDateStart.setTimeInMillis(localTime);
        firstDateStart.set(Calendar.HOUR_OF_DAY, 0);
        firstDateStart.set(Calendar.MINUTE, 0);
        firstDateStart.set(Calendar.SECOND, 0);
        firstDateStart.set(Calendar.MILLISECOND, 0);
        Calendar firstDateEnd = Calendar.getInstance();
        firstDateEnd.setTimeInMillis(localTime);
        firstDateEnd.set(Calendar.HOUR_OF_DAY, 23);
        firstDateEnd.set(Calendar.MINUTE, 59);
        firstDateEnd.set(Calendar.SECOND, 59);

        long startTimeInMillis = firstDateStart.getTimeInMillis();
        long endTimeInMillis = firstDateEnd.getTimeInMillis();

        //if admin
        Cursor cursor;
        boolean isAdmin = SharedPreferenceHelper.getBoolean(context, "is_admin", false);
        if (isAdmin) {
            cursor = context.getContentResolver().query(mUri,
                    allColumns,  //колонки
                    "(firstDate >= " + startTimeInMillis +") AND (firstDate <= " + endTimeInMillis + ") AND (isFirstDate = 1)"+" AND (visible = 1) "+
                            "OR(secondDate >= " + startTimeInMillis + ") AND (secondDate <= " + endTimeInMillis + ") AND (isSecondDate = 1)" + " AND (visible = 1)",// условие выборки
                    null,
                    "_id ASC");
        }
        else {  //if not admin(technician)
            String technician = SharedPreferenceHelper.getString(context, "technician_id", "");
            cursor = context.getContentResolver().query(mUri,
                    allColumns,  //колонки
                    "(firstDate >= " + startTimeInMillis +") AND (firstDate <= " + endTimeInMillis + ") AND (isFirstDate = 1)"+" AND (technician = '" +technician                                   +"')"+" AND (visible = 1) "+
                            "OR(secondDate >= " + startTimeInMillis + ") AND (secondDate <= " + endTimeInMillis + ") AND (isSecondDate = 1)" + " AND (technician = '" +technician+"')"+ " AND (visible = 1)",// условие выборки
                    null,
                    "_id ASC");
        }
        if (cursor != null) {
            countDetails = cursor.getCount();
            cursor.close();
        }
        return countDetails;
    }




    /**
     * Finds the row by _id without the visible filter, so hidden orders are still returned. An
     * unknown id gives an empty cursor, which cursorToDetail turns into a blank Detail; a null
     * cursor also yields a blank Detail.
     */
    public Detail getDetailById(String id) {
        Detail detail;

        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns,  //колонки
                "_id = " + DatabaseUtils.sqlEscapeString(id), // условие выборки
                null,
                null);

        if (cursor != null) {
            cursor.moveToFirst();
            detail = cursorToDetail(cursor);
            // Make sure to close the cursor
            cursor.close();
        }
        else
            detail = new Detail();
        return detail;
    }

    /**
     * Visible rows that share one combined_detail value and have is_combined = 1, newest _id
     * first.
     */
    public ArrayList<Detail> getDetailsByCombinedId(String combinedId) {
        ArrayList<Detail> detailsArrayList = new ArrayList<>();
        Cursor cursor;
        cursor = context.getContentResolver().query(mUri, allColumns
                , "(" +
                        "is_combined = 1) AND (combined_detail = " + DatabaseUtils.sqlEscapeString(combinedId) + ") AND (visible = 1)"
                , null, "_id DESC");

        if (cursor != null) {
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailsArrayList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else
            detailsArrayList = new ArrayList<>();
        return detailsArrayList;
    }


    /**
     * Clears the flag on every row getNeedSyncOrders would return: needSync goes to 0 and videos
     * to the literal "videos", matching what insertDetailSync writes.
     */
    public void clearNeedSyncMarks() {
        ContentValues newValues = new ContentValues();
        Log.d(TAG_DEBUG, "clearNeedSyncMarks =");
        newValues.put("videos", "videos");
        newValues.put("needSync", 0);
        context.getContentResolver().update(mUri, newValues, "needSync = 1", null);
    }

    /**
     * Accepts a path with or without the "file:" prefix the callers add. It then broadcasts
     * ACTION_MEDIA_SCANNER_SCAN_FILE for the file through the application context, not the stored
     * one.
     */
    private void galleryAddPic(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path.startsWith("file:") ? path.substring("file:".length()) : path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        ADTD_Application.getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Moves pending photos to the new order by deleting zero-length files in temp_order and then
     * renaming the whole directory to order<id>. If renameTo returns false, the files stay in
     * temp_order and nothing is scanned.
     */
    public void addImages(String id) {
        //Перенос файлов из temp папки в папку с номером заказа.
        File file = new File(FileManager.FILES_DIRECTORY("temp_order"));
        if (file.exists() && file.isDirectory()) {
            for (File file1 : file.listFiles()) {
                // Zero-length files are removed before the rename so that they neither move into
                // the order folder nor reach the media scanner.
                if (file1.length() == 0) {
                    if (file1.delete()) {
                        Log.d(TAG, "1. 0 byte file deleted");
                    }
                }
            }
            SharedPreferenceHelper.isNearbySyncEnabled(context);
            File newFile = new File(FileManager.FILES_DIRECTORY("order" + id));
            if (file.renameTo(newFile)) {
                Log.d(TAG, "1. File -  saved" + file.getAbsolutePath());
                for (File file1 : newFile.listFiles()) {
                    String mCurrentPhotoPath = "file:" + file1.getAbsolutePath();
                    galleryAddPic(mCurrentPhotoPath);
                }
            }
        }
    }

    /**
     * The same move for voice recordings: temp_voice is renamed to order_record<id>, and the moved
     * files are also sent to the media scanner.
     */
    public void addRecords(String id) {
        //Перенос файлов из temp папки в папку с номером заказа.
        File file = new File(FileManager.FILES_DIRECTORY("temp_voice"));
        if (file.exists() && file.isDirectory()) {
            for (File file1 : file.listFiles()) {
                if (file1.length() == 0) {
                    if (file1.delete()) {
                        Log.d(TAG, "0 byte file deleted");
                    }
                }
            }
            SharedPreferenceHelper.isNearbySyncEnabled(context);
            File newFile = new File(FileManager.FILES_DIRECTORY("order_record" + id));
            if (file.renameTo(newFile)) {
                Log.d(TAG, "File -  saved" + file.getAbsolutePath());
                for (File file1 : newFile.listFiles()) {
                    String mCurrentPhotoPath = "file:" + file1.getAbsolutePath();
                    galleryAddPic(mCurrentPhotoPath);
                }
            }
        }
    }

    /**
     * Writes the whole object for the sync paths, bypassing the provider and going straight to
     * ADTD_LocalDBHelper's database. When the new values clash with an existing row on a unique
     * constraint, INSERT OR REPLACE deletes that row first. Every column then comes from the
     * object, visible and payedMoney included.
     */
    public void replace(Detail detail) {

        Log.d(TAG, detail.toString());
        if (detail.elementsProsthesis == null)
        {
            Log.d(TAG, "detail.elementsProsthesis == null");
            // Null elementsProsthesis, riseElements and cast become empty strings before binding,
            // and the object is changed in place.
            detail.elementsProsthesis = "";
        }
        if (detail.riseElements == null)
        {
            Log.d(TAG, "detail.riseElements == null");
            detail.riseElements = "";
        }
        if (detail.cast == null)
        {
            Log.d(TAG, "detail.cast == null");
            detail.cast = "";
        }
        if (detail.cadCam == null)
        {
            Log.d(TAG, "detail.cadCam == null");
            detail.cadCam = "0";
        }
        // Runs after the null check above, so cadCam cannot be null here; both null and empty end
        // up as "0".
        if (detail.cadCam.equals(""))
        {
            Log.d(TAG, "detail.cadCam == empty");
            detail.cadCam = "0";
        }


        SQLiteDatabase database;
        database = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        // Values are bound as arguments so quotes in them cannot break the statement
        database.execSQL("INSERT OR REPLACE INTO details" +
                        " (_id, "
                        + "teeth, "
                        + "color, "
                        + "elementsProsthesis, "
                        + "risePricesElements, "
                        + "firstDate, "
                        + "secondDate, "
                        + "isFirstDate, "
                        + "isSecondDate, "
                        + "isSended, "
                        + "doctor, "
                        + "patientSoname, "
                        + "patientGander, "
                        + "patientAge, "
                        + "informationOrder, "
                        + "castOrder, "
                        + "cad_cam, "
                        + "photos, "
                        + "videos, "
                        + "audios, "
                        + "payedMoney, "
                        + "endPrice, "
                        + "visible, "
                        + "needSync, "
                        + "technician, "
                        + "fullPayment, "
                        + "endPriceForTechnician, "
                        + "combined_detail, "
                        + "is_combined, "
                        + "type_detail)" +
                        " VALUES (?, ?, ?, ?, ?, "
                        + "?, ?, ?, "
                        + "?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, " +
                        "?, ?, ?, " +
                        "?, ?, " +
                        "?, " +
                        "?);",
                new Object[]{detail._id, String.valueOf(detail.teeth), String.valueOf(detail.colorTeeth),
                        String.valueOf(detail.elementsProsthesis), String.valueOf(detail.riseElements),
                        detail.firstDate, detail.secondDate, detail.isFirstDate,
                        detail.isSecondDate, detail.isSended, detail.doctor,
                        String.valueOf(detail.patientSoname), String.valueOf(detail.patientGander),
                        detail.patientAge,
                        String.valueOf(detail.detailInformation), String.valueOf(detail.cast), detail.cadCam,
                        String.valueOf(detail.photos), String.valueOf(detail.videos), String.valueOf(detail.audios),
                        detail.payed, detail.endPrice, detail.visible,
                        detail.needSync, detail.technician, detail.fullPayment,
                        detail.endPriceForTechnician, detail.combinedDetailId,
                        detail.isCombined,
                        detail.typeDetail}
        );
    }


    /**
     * Reads values by column index, so the cursor must come from a query in allColumns order. Only
     * the count is checked, not the position; an empty cursor yields a blank Detail.
     */
    public Detail cursorToDetail(Cursor cursor) {
        Detail detail;
        if (cursor.getCount()>0) {
            // Columns 27 to 29 are optional. With fewer than 28 columns the combined id falls back
            // to _id read as an int, and is_combined or type_detail is 0 when its column is
            // absent. A full allColumns query (30 columns) reads all three.
            detail = new Detail(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7), cursor.getInt(8),
                    cursor.getInt(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getInt(13),
                    cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18),
                    cursor.getString(19), cursor.getDouble(20), cursor.getDouble(21), cursor.getInt(22), cursor.getInt(23),
                    cursor.getString(24), cursor.getInt(25), cursor.getDouble(26), (cursor.getColumnCount()<28)? cursor.getInt(0) : cursor.getInt(27), (cursor.getColumnCount()<29)? 0 : cursor.getInt(28), (cursor.getColumnCount()<30)? 0 : cursor.getInt(29));
        } else {
            detail = new Detail();
        }
        return detail;
    }

}
