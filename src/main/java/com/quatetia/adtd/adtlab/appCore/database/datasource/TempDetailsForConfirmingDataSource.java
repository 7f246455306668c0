/*
 * Stores and reads order records in the temp_details table behind a content provider, as one
 * shared instance that newInstance creates and getInstance returns. Most reads go through the
 * ContentResolver with a selection built from the visible, isSended, needSync, fullPayment,
 * doctor, technician and date columns, and each row becomes a Detail through cursorToDetail, which
 * reads columns by position in the order of allColumns. Price sums and replace skip the resolver
 * and run SQL directly, the first on the provider's own database handle and the second on the
 * shared local database helper. Several reads choose between an all-rows query and a
 * technician-only query from the is_admin and technician_id preferences. createOrder and
 * updateDetail also move or rescan media files on disk and ask the media scanner to index them.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.contentProviders.TempDetailsForConfirmingContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TempDetailsForConfirmingDataSource {

    /**
     * Every resolver call here targets this one URI, so inserts, updates, deletes and queries all
     * go through TempDetailsForConfirmingContentProvider. getSumPrices also uses it to find that
     * provider in this process.
     */
    Uri mUri = TempDetailsForConfirmingContentProvider.CONTENT_URI;

    /**
     * Tag for the update and delete messages, which use a longer tag than the general TAG below.
     */
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.TempDetailsForConfirmingDataSource";
    public static final String TAG = "my_logs";

    /**
     * The single shared instance. It stays null until newInstance runs, so getInstance returns
     * null before then.
     */
    private static TempDetailsForConfirmingDataSource mInstance;

    /**
     * The order of these names is a contract with cursorToDetail, which reads index 0 as _id,
     * index 7 as isFirstDate, index 21 as endPrice, and so on. Inserting or reordering a name here
     * shifts every later field into the wrong Detail argument.
     */
    private String[] allColumns = { "_id",
            "teeth",
            "color",
            "elementsProsthesis",
            "risePricesElements",
            "firstDate",
            "secondDate",
            "isFirstDate",
            "isSecondDate",
            "isSended",
            "doctor",
            "patientSoname",
            "patientGander",
            "patientAge",
            "informationOrder",
            "castOrder",
            "cad_cam",
            "photos",
            "videos",
            "audios",
            "payedMoney",
            "endPrice",
            "visible",
            "needSync",
            "technician",
            "fullPayment",
            "endPriceForTechnician",
            "combined_detail",
            "is_combined",
            "type_detail" };

    /**
     * A projection of only the key column, used where just a row count or the highest id is
     * needed, so whole rows are not read.
     */
    private String[] idColumn = { "_id" };

    /**
     * Returns null if newInstance has not been called yet, so callers depend on startup code
     * creating the instance first.
     */
    public static TempDetailsForConfirmingDataSource getInstance() { return mInstance; }

    /**
     * Only the first call creates the instance. Later calls keep the existing one and ignore their
     * context argument, so the first context passed is the one every method uses.
     */
    public static void newInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TempDetailsForConfirmingDataSource(context);
        }
    }

    /**
     * Used for the ContentResolver and for preference lookups in every method. The media scan
     * broadcast uses the application context instead.
     */
    private Context context;
    private TempDetailsForConfirmingDataSource(Context context) {
        this.context = context;
    }

    /**
     * Inserts a new row built from the detail, then moves the staged media folders to folders
     * named after the new row id and reads the row back. Some columns are fixed instead of copied:
     * payedMoney is 0, visible, needSync and type_detail are 1. Returns an empty Detail when the
     * insert URI is null.
     */
    public Detail createOrder(Detail detail) {
        ContentValues values = new ContentValues();
        values.put("teeth",                     detail.teeth);
        values.put("color",                     detail.colorTeeth);
        values.put("elementsProsthesis",        detail.elementsProsthesis);
        values.put("risePricesElements",        detail.riseElements);
        values.put("firstDate",                 detail.firstDate);
        values.put("secondDate",                detail.secondDate);

        values.put("isFirstDate",               detail.isFirstDate);
        values.put("isSecondDate",              detail.isSecondDate);
        values.put("isSended",                  detail.isSended);

        values.put("doctor",                    detail.doctor);
        values.put("patientSoname",             detail.patientSoname);
        values.put("patientGander",             detail.patientGander);
        values.put("patientAge",                detail.patientAge);

        values.put("informationOrder",          detail.detailInformation);
        values.put("castOrder",                 detail.cast);
        values.put("cad_cam",                   detail.cadCam);
        values.put("photos",                    detail.photos);
        values.put("videos",                    detail.videos);
        values.put("audios",                    detail.audios);

        // A new order always starts with nothing paid, so the detail's own payed value is not used
        // here.
        values.put("payedMoney",                0);
        values.put("endPrice",                  detail.endPrice);
        values.put("visible",                   1);
        values.put("needSync",                  1);

        values.put("technician",                detail.technician);
        values.put("fullPayment",               detail.fullPayment);
        values.put("endPriceForTechnician",     detail.endPriceForTechnician);
        // Stores one more than the current highest _id, which the new row itself gets when ids
        // keep counting up. For example, a highest id of "41" stores 42. An empty table returns
        // "0", so the first order stores 1. The query runs before the insert, so the new row is
        // not counted yet.
        values.put("combined_detail",           Integer.valueOf(getLastDetailId()) + 1);
        values.put("is_combined",               detail.isCombined);
        values.put("type_detail",               1);

        Uri insertUri = context.getContentResolver().insert(mUri, values);
        Detail createdDetail = new Detail();
        if (insertUri != null) {
            String id = insertUri.getPathSegments().get(1);

            Log.d(TAG, "1. id='" + id + "'");
            // Photos for an order being created are staged in temp_order. They are bound to the
            // new row by renaming the whole folder once the id is known.
            File dir = new File(FileManager.FILES_DIRECTORY("temp_order"));

            // Empty files are deleted before the move so they are not carried into the order
            // folder or sent to the media scanner.
            if (dir.exists() && dir.isDirectory()) {
                for (File file : dir.listFiles()) {
                    if (file.length() == 0) {
                        if (file.delete()) Log.d(TAG, "1. 0 byte file deleted");
                    }
                }
                // The target folder is temp_orders/order<id>, for example temp_orders/order42.
                // updateDetail later looks for this same path.
                File to = new File(FileManager.FILES_DIRECTORY("temp_orders" + File.separator + "order" + id));
                // renameTo reports failure by returning false rather than by throwing. In that
                // case the files stay in temp_order and none of them are scanned.
                if (dir.renameTo(to)) {
                    Log.d(TAG, "1. File -  saved" + dir.getAbsolutePath());
                    // Each moved file is passed with a "file:" prefix, which galleryAddPic removes
                    // again before building the URI.
                    for (File file : to.listFiles()) {
                        String mCurrentPhotoPath = "file:" + file.getAbsolutePath();
                        galleryAddPic(mCurrentPhotoPath);
                    }
                }
            }

            Log.d(TAG, "id='" + id + "'");
            // Voice recordings go through the same steps as photos. They are staged in temp_voice
            // and moved to temp_orders_records/order_record<id>.
            File dirVoice = new File(FileManager.FILES_DIRECTORY("temp_voice"));

            if (dirVoice.exists() && dirVoice.isDirectory()) {
                for (File file : dirVoice.listFiles()) {
                    if (file.length() == 0) {
                        if (file.delete()) Log.d(TAG, "0 byte file deleted");
                    }
                }
                File to = new File(FileManager.FILES_DIRECTORY("temp_orders_records" + File.separator + "order_record" + id));
                if (dirVoice.renameTo(to)) {
                    Log.d(TAG, "File -  saved" + dirVoice.getAbsolutePath());
                    for (File file : to.listFiles()) {
                        String mCurrentPhotoPath = "file:" + file.getAbsolutePath();
                        galleryAddPic(mCurrentPhotoPath);
                    }
                }
            }

            // Reads the row back so the returned Detail holds the values as the provider stored
            // them, including the fixed columns set above.
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[] { id }, null);
            if (cursor != null) {
                cursor.moveToFirst();
                createdDetail = cursorToDetail(cursor);
                cursor.close();
                Log.d(TAG, "TempDetailsForConfirmingDataSource createOrderWithUpdateCache() detail toString: \n" + createdDetail.toString());
            }
        }
        return createdDetail;
    }

    /**
     * Overwrites the row with this detail's _id from its fields. Unlike createOrder it keeps
     * detail.payed and detail.combinedDetailId, while visible, needSync and type_detail are still
     * forced to 1. It then rescans the order's photo folder and returns the row as read back, or
     * an empty Detail if the query cursor is null.
     */
    public Detail updateDetail(Detail detail) {

        String id = detail._id;

        ContentValues values = new ContentValues();
        Log.d(TAG_DEBUG, "U=" + detail.teeth);
        values.put("teeth", detail.teeth);
        values.put("color", detail.colorTeeth);
        values.put("elementsProsthesis", detail.elementsProsthesis);
        values.put("risePricesElements", detail.riseElements);
        values.put("firstDate", detail.firstDate);
        values.put("secondDate", detail.secondDate);

        values.put("isFirstDate", detail.isFirstDate);
        values.put("isSecondDate", detail.isSecondDate);
        values.put("isSended", detail.isSended);

        values.put("doctor", detail.doctor);
        values.put("patientSoname", detail.patientSoname);
        values.put("patientGander", detail.patientGander);
        values.put("patientAge", detail.patientAge);

        values.put("informationOrder", detail.detailInformation);
        values.put("castOrder", detail.cast);
        values.put("cad_cam", detail.cadCam);
        values.put("photos", detail.photos);
        values.put("videos", detail.videos);
        values.put("audios", detail.audios);

        values.put("payedMoney", detail.payed);
        values.put("endPrice", detail.endPrice);
        values.put("visible", 1);
        values.put("needSync", 1);

        values.put("technician", detail.technician);
        values.put("fullPayment", detail.fullPayment);
        values.put("endPriceForTechnician", detail.endPriceForTechnician);
        values.put("combined_detail", detail.combinedDetailId);
        values.put("is_combined", detail.isCombined);
        values.put("type_detail", 1);

        // The number of updated rows is not checked. If no row has this id, nothing changes, and
        // the read-back below yields an empty Detail because cursorToDetail sees a count of 0.
        context.getContentResolver().update(mUri, values, "_id = ?", new String[] { id });

        // The photo folder already carries the order id at this point, so files are not moved.
        // Empty files are pruned and every remaining file is sent to the media scanner again.
        File dir = new File(FileManager.FILES_DIRECTORY("temp_orders" + File.separator + "order" + id));
        if (dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.length() == 0) {
                    if (file.delete()) Log.d(TAG_DEBUG, "0 byte file deleted");
                }
            }
            Log.d(TAG_DEBUG, "File -  saved" + dir.getAbsolutePath());
            // The folder is listed a second time so the files deleted by the loop above are not
            // scanned.
            for (File file : dir.listFiles()) {
                String mCurrentPhotoPath = "file:" + file.getAbsolutePath();
                galleryAddPic(mCurrentPhotoPath);
            }
        }

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[] { id }, null);
        Detail newDetail;

        if (cursor != null) {
            cursor.moveToFirst();
            newDetail = cursorToDetail(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "Detail с ид = '" + id  + "' был обновлен");
            Log.i(TAG, "Detail " + newDetail.toString());
            SharedPreferenceHelper.isAdmin(context);
        } else {
            newDetail = new Detail();
        }

        return newDetail;
    }

    /**
     * Removes the one row whose _id matches, using a bound argument, so an id with quote
     * characters is still read as a value.
     */
    public void deleteDetail(String id) {
        context.getContentResolver().delete(mUri, "_id = ?", new String[] { id });
        Log.i(TAG_DEBUG, "Detail с ид = '" + id  + "' был удален");
    }

    /**
     * Matches on the videos column, not on _id, so it removes every row whose videos value equals
     * the given id.
     */
    public void deleteDetailByParentDetailId(String id) {
        context.getContentResolver().delete(mUri, "videos = ?", new String[] { id });
        Log.i(TAG_DEBUG, "Detail с ид = '" + id  + "' был удален");
    }

    /**
     * Passes no selection, so the provider is asked to delete with no filter. Returns true when at
     * least one row was removed.
     */
    public boolean deleteNeedSyncDetails() {
        int deletedRows = context.getContentResolver().delete(mUri, null, null);
        return (deletedRows > 0);
    }


    /**
     * Counts visible rows only, reading just the _id column because only the row count is used.
     */
    public int getDetailsListSize() {
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, "visible = 1", null, null);
        int sizeDetailsList = 0;
        if (cursor != null) {
            sizeDetailsList = cursor.getCount();
            cursor.close();
        }
        return sizeDetailsList;
    }

    /**
     * Pages through visible rows in _id order by appending LIMIT and OFFSET to the sort text. For
     * example, from = 20 and count = 10 returns the 21st to 30th rows. The result is keyed by _id
     * in a HashMap, so it does not keep that order.
     */
    public HashMap<String, Detail> getPartDoctors(long from, long count) {
        HashMap<String, Detail> detailsList = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null, "_id ASC  LIMIT " + count + " OFFSET " + from);
        if (cursor != null) {
            // moveToFirst is false on an empty cursor. The getCount check below then skips the
            // loop, and the method returns an empty map. The same pattern is used by every list
            // reader below.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailsList.put(detail._id, detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else {
            detailsList = new HashMap<>();
        }

        return detailsList;
    }

    /**
     * Returns visible rows that still have needSync set, oldest id first. createOrder and
     * updateDetail always set needSync to 1, so every row they write matches until something else
     * clears it.
     */
    public ArrayList<Detail> getActiveOrders() {

        ArrayList<Detail> detailsList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND " +
                                                                             "(needSync = 1) ", null, "_id ASC");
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
        else {
            detailsList = new ArrayList<>();
        }

        return detailsList;
    }

    /**
     * Returns a technician's visible rows that are not fully paid. The int id is written straight
     * into the selection text because a number needs no quoting.
     */
    public List<Detail> getTechniciansOrdersForFullCalculation(int technicianId) {
        List<Detail> orders = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND " +
                                                                             "(technician = " + technicianId + ") AND " +
                                                                             "(fullPayment = 0) ", null, "_id ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail order = cursorToDetail(cursor);
                    orders.add(order);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else {
            orders = new ArrayList<>();
        }
        return orders;
    }

    /**
     * Returns every visible row marked as sent, in ascending id order.
     */
    public List<Detail> getOrdersArchive() {

        List<Detail> detailsList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND " +
                                                                             "(isSended = 1) ", null, "_id ASC");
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
        else {
            detailsList = new ArrayList<>();
        }

        return detailsList;
    }

    /**
     * Returns a doctor's visible rows that are either unsent, or sent with a secondDate no older
     * than 24 hours. The window is 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int before
     * it is subtracted from the long current time.
     */
    public List<Detail> getOrdersByDoctorForAdmin(String doctorId) {
        List<Detail> detailsList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND " +
                                                                             "(doctor = ?) AND " +
                                                                             "((isSended = 0)  " +
                                                                             "OR ((isSended = 1) AND " +
                                                                             "(secondDate >= " + (System.currentTimeMillis() - 24 * 3600 * 1000) + ")))", new String[] { doctorId }, "_id ASC");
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
        else {
            detailsList = new ArrayList<>();
        }
        return detailsList;
    }

    /**
     * Same filter as getOrdersByDoctorForAdmin, plus a match on the literal text 'videos' in the
     * videos column.
     */
    public List<Detail> getAddedOrdersByDoctorForAdmin(String doctorId) {
        List<Detail> detailsList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND " +
                                                                             "(doctor = ?) AND " +
                                                                             "(videos = 'videos') AND " +
                                                                             "((isSended = 0)  " +
                                                                             "OR ((isSended = 1) AND " +
                                                                             "(secondDate >= " + (System.currentTimeMillis() - 24 * 3600 * 1000) + ")))", new String[] { doctorId }, "_id ASC");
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
        else {
            detailsList = new ArrayList<>();
        }
        return detailsList;
    }

    /**
     * Like getAddedOrdersByDoctorForAdmin but also limited to the current technician. That id
     * comes from getCurrentTechnicianID, while several other methods read the technician_id
     * preference directly.
     */
    public List<Detail> getAddedOrdersByDoctorForTechnician(String doctorId) {
        List<Detail> detailsList = new ArrayList<>();
        String technicianId = SharedPreferenceHelper.getCurrentTechnicianID(context);
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND " +
                                                                             "(doctor = ?) AND " +
                                                                             "(technician = ?) AND " +
                                                                             "(videos = 'videos') AND " +
                                                                             "((isSended = 0)  " +
                                                                             "OR ((isSended = 1) AND " +
                                                                             "(secondDate >= " + (System.currentTimeMillis() - 24 * 3600 * 1000) + ")))", new String[] { doctorId, technicianId }, "_id ASC");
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
        else {
            detailsList = new ArrayList<>();
        }
        return detailsList;
    }

    /**
     * Has the same selection and arguments as getAddedOrdersByDoctorForAdmin, so both return the
     * same rows.
     */
    public List<Detail> getAllAddedOrdersByDoctor(String doctorId) {
        List<Detail> detailsList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND " +
                                                                             "(doctor = ?) AND " +
                                                                             "(videos = 'videos') AND " +
                                                                             "((isSended = 0)  " +
                                                                             "OR ((isSended = 1) AND " +
                                                                             "(secondDate >= " + (System.currentTimeMillis() - 24 * 3600 * 1000) + ")))", new String[] { doctorId }, "_id ASC");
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
        else {
            detailsList = new ArrayList<>();
        }
        return detailsList;
    }

    /**
     * Returns the current technician's visible rows for a doctor that are not fully paid, or fully
     * paid with a secondDate in the last 24 hours. Here fullPayment takes the place of the
     * isSended check used in the admin version.
     */
    public List<Detail> getOrdersByDoctorForTechnician(String doctorId) {
        List<Detail> detailsList = new ArrayList<>();
        String technicianId = SharedPreferenceHelper.getCurrentTechnicianID(context);
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND " +
                                                                             "(doctor = ?) AND " +
                                                                             "(technician = ?) AND " +
                                                                             "((fullPayment = 0) " +
                                                                             "OR ((fullPayment = 1) AND " +
                                                                             "(secondDate >= " + (System.currentTimeMillis() - 24 * 3600 * 1000) + ")))", new String[] { doctorId, technicianId }, "_id ASC");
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
        else {
            detailsList = new ArrayList<>();
        }
        return detailsList;
    }

    /**
     * Returns a doctor's visible, sent rows that have a positive price and a payedMoney of 0,
     * which are the orders that still owe money.
     */
    public List<Detail> getCreditOrdersByDoctor(String doctorId) {
        List<Detail> detailsList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1) AND " +
                                                                             "(doctor = ?) AND " +
                                                                             "(isSended = 1) AND " +
                                                                             "(endPrice > 0) AND " +
                                                                             "(payedMoney = 0)", new String[] { doctorId }, "_id ASC");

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
        } else {
            detailsList = new ArrayList<>();
        }

        return detailsList;
    }

    /**
     * Admins get every row for the doctor, and others only rows whose technician matches the
     * technician_id preference. Neither query filters on visible, and both list the newest id
     * first.
     */
    public List<Detail> getAllOrdersByDoctor(String doctorId) {
        List<Detail> detailsList = new ArrayList<>();
        boolean isAdmin = SharedPreferenceHelper.getBoolean(context, "is_admin", false);

        Cursor cursor;

        if (isAdmin) {
            cursor = context.getContentResolver().query(mUri, allColumns, "(doctor = ?)", new String[] { doctorId }, "_id DESC");
        } else {
            // The preference defaults to an empty string, so with no stored technician only rows
            // whose technician column is empty text match.
            String technician = SharedPreferenceHelper.getString(context, "technician_id", "");
            cursor = context.getContentResolver().query(mUri, allColumns, "(doctor = ?) AND " +
                                                                            "(technician = ?)", new String[] { doctorId, technician }, "_id DESC");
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
        } else {
            detailsList = new ArrayList<>();
        }

        return detailsList;
    }

    /**
     * Unlike the methods above, this has no visible filter and no role check. Every row for the
     * technician is returned, newest id first.
     */
    public List<Detail> getAllOrdersByTechnician(String technicianId) {
        List<Detail> detailsList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(technician = ?)", new String[] { technicianId }, "_id DESC");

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
        } else {
            detailsList = new ArrayList<>();
        }

        return detailsList;
    }

    /**
     * Adds up endPrice over visible rows that are not sent yet.
     */
    public double getSumActualWorks() {
        String args = "(visible = 1) AND (isSended = 0)";
        return getSumPrices(args);
    }

    /**
     * Both ends are widened to whole days in the device's default time zone. The start's
     * milliseconds are cleared, so a startTime of 14:30:12.345 becomes 00:00:00.000, while the end
     * keeps them, so an end at .200 becomes 23:59:59.200.
     */
    public double getSumPricesForPeriod(long startTime, long endTime) {

        // The start is moved to midnight of its day in the default time zone, so the whole first
        // day is included.
        Calendar firstDateStart = Calendar.getInstance();
        firstDateStart.setTimeInMillis(startTime);
        firstDateStart.set(Calendar.HOUR_OF_DAY, 0);
        firstDateStart.set(Calendar.MINUTE, 0);
        firstDateStart.set(Calendar.SECOND, 0);
        firstDateStart.set(Calendar.MILLISECOND, 0);

        Calendar firstDateEnd = Calendar.getInstance();
        firstDateEnd.setTimeInMillis(endTime);
        // The end is moved to 23:59:59 of its day, but its milliseconds are kept as they were.
        firstDateEnd.set(Calendar.HOUR_OF_DAY, 23);
        firstDateEnd.set(Calendar.MINUTE, 59);
        firstDateEnd.set(Calendar.SECOND, 59);

        long startTimeAccureate = firstDateStart.getTimeInMillis();
        long endTimeAccureate = firstDateEnd.getTimeInMillis();

        // Only rows with isSecondDate set are counted, so a row whose secondDate lies in range but
        // is not flagged adds nothing to the sum.
        String args = "(secondDate >= " + startTimeAccureate + ") AND (" +
                            "secondDate <= " + endTimeAccureate + ") AND (" +
                            "isSecondDate = 1) AND (" +
                            "visible = 1)";
        return getSumPrices(args);
    }

    /**
     * Adds up endPrice over a doctor's visible, sent, unpaid rows. Unlike getCreditOrdersByDoctor
     * it does not require endPrice > 0, but zero prices add nothing anyway.
     */
    public double getSumDoctorsDebts(String doctorId) {
        String args = "(visible = 1) AND (" +
                             "doctor = ?) AND (" +
                             "isSended = 1) AND (" +
                             "payedMoney = 0)";
        return getSumPrices(args, new String[] { doctorId });
    }

    /**
     * Same debt rule as getSumDoctorsDebts, but across all doctors.
     */
    public double getSumAllDebts() {
        String args = "(visible = 1) AND (" +
                "isSended = 1) AND (" +
                "payedMoney = 0)";
        return getSumPrices(args);
    }

    /**
     * Runs the sum with no bound arguments, for selections that already hold every value in their
     * text.
     */
    private double getSumPrices(String args) {
        return getSumPrices(args, null);
    }

    /**
     * Gets the provider object that runs in this process and queries its database directly with a
     * raw SUM. The args text is pasted after WHERE, and selectionArgs fill any ? in it, in order.
     */
    private double getSumPrices(String args, String[] selectionArgs) {

        double sum = 0;

        ContentProviderClient tempContentProviderClient = context.getContentResolver().acquireContentProviderClient(mUri);
        // getLocalContentProvider only returns an object when the provider runs in the same
        // process as the caller. The cast ties this method to
        // TempDetailsForConfirmingContentProvider.
        TempDetailsForConfirmingContentProvider tempContentProvider = (TempDetailsForConfirmingContentProvider) tempContentProviderClient.getLocalContentProvider();
        SQLiteDatabase sqlDB = tempContentProvider.getDbHandle();
        // SUM over no matching rows gives SQL NULL, which getDouble reads as 0. For example, no
        // unpaid rows gives 0.0.
        Cursor cursor = sqlDB.rawQuery("SELECT sum(endPrice) FROM temp_details WHERE " + args, selectionArgs);

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                sum = cursor.getDouble(0);
            }
            cursor.close();
            cursor.deactivate();
        }
        // The client is released after the cursor is closed, so the provider reference is not held
        // after the method returns.
        tempContentProviderClient.release();

        return sum;
    }

    /**
     * Returns rows whose flagged secondDate falls within the whole days from startTime to endTime,
     * sorted by secondDate. Admins see all of them, and others only rows for the technician_id
     * preference. The day widening works as in getSumPricesForPeriod.
     */
    public List<Detail> getDetailsBetweenDate(long startTime, long endTime) {

        Calendar firstDateStart = Calendar.getInstance();
        firstDateStart.setTimeInMillis(startTime);
        firstDateStart.set(Calendar.HOUR_OF_DAY, 0);
        firstDateStart.set(Calendar.MINUTE, 0);
        firstDateStart.set(Calendar.SECOND, 0);
        firstDateStart.set(Calendar.MILLISECOND, 0);

        Calendar firstDateEnd = Calendar.getInstance();
        firstDateEnd.setTimeInMillis(endTime);
        firstDateEnd.set(Calendar.HOUR_OF_DAY, 23);
        firstDateEnd.set(Calendar.MINUTE, 59);
        firstDateEnd.set(Calendar.SECOND, 59);

        long startTimeAccureate = firstDateStart.getTimeInMillis();
        long endTimeAccureate = firstDateEnd.getTimeInMillis();

        List<Detail> detailList = new ArrayList<>();
        boolean isAdmin = SharedPreferenceHelper.getBoolean(context, "is_admin", false);
        Cursor cursor;
        if (isAdmin) {
            // Both time bounds are numbers written into the text, so only the technician is a
            // bound argument in the other branch.
            cursor = context.getContentResolver().query(mUri, allColumns, "(secondDate >= " + startTimeAccureate + ") AND (" +
                                                                          "secondDate <= " + endTimeAccureate + ") AND (" +
                                                                          "isSecondDate = 1) AND (" +
                                                                          "visible = 1)",
                    null,
                    "secondDate ASC");
        } else {
            String technician = SharedPreferenceHelper.getString(context, "technician_id", "");
            cursor = context.getContentResolver().query(mUri, allColumns, "(secondDate >= " + startTimeAccureate + ") AND (" +
                                                                        "secondDate <= " + endTimeAccureate + ") AND (" +
                                                                        "isSecondDate = 1) AND (" +
                                                                        "technician = ?) AND (" +
                                                                        "visible = 1)",
                    new String[] { technician },
                    "secondDate ASC");
        }
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else {
            detailList = new ArrayList<>();
        }
        return detailList;
    }

    /**
     * Returns flagged rows whose secondDate is on or after midnight of the given day, with no
     * upper bound, sorted by secondDate. The admin and technician split works as in
     * getDetailsBetweenDate.
     */
    public List<Detail> getDetailsAfterDate(long date) {

        Calendar firstDateStart = Calendar.getInstance();
        firstDateStart.setTimeInMillis(date);
        firstDateStart.set(Calendar.HOUR_OF_DAY, 0);
        firstDateStart.set(Calendar.MINUTE, 0);
        firstDateStart.set(Calendar.SECOND, 0);
        firstDateStart.set(Calendar.MILLISECOND, 0);

        long startTimeAccureate = firstDateStart.getTimeInMillis();

        List<Detail> detailList = new ArrayList<>();
        boolean isAdmin = SharedPreferenceHelper.getBoolean(context, "is_admin", false);
        Cursor cursor;
        if (isAdmin) {
            cursor = context.getContentResolver().query(mUri, allColumns,
                    "(secondDate >= " + startTimeAccureate + ") AND (" +
                          "isSecondDate = 1) AND (" +
                          "visible = 1)",
                    null,
                    "secondDate ASC");
        }
        else {
            String technician = SharedPreferenceHelper.getString(context, "technician_id", "");
            cursor = context.getContentResolver().query(mUri, allColumns,
                                                            "(secondDate >= " + startTimeAccureate + ") AND (" +
                                                                  "isSecondDate = 1) AND (" +
                                                                  "technician = ?) AND (" +
                                                                  "visible = 1)",
                                                            new String[] { technician },
                                                            "secondDate ASC");
        }
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else {
            detailList = new ArrayList<>();
        }
        return detailList;
    }


    /**
     * Returns rows with either date flagged and falling on the single day of dateInMillis. Both
     * bounds come from the same instant: 00:00:00.000 and 23:59:59 with the original milliseconds.
     */
    public List<Detail> getDetailsByDate(long dateInMillis) {

        Calendar firstDateStart = Calendar.getInstance();
        firstDateStart.setTimeInMillis(dateInMillis);
        firstDateStart.set(Calendar.HOUR_OF_DAY, 0);
        firstDateStart.set(Calendar.MINUTE, 0);
        firstDateStart.set(Calendar.SECOND, 0);
        firstDateStart.set(Calendar.MILLISECOND, 0);

        Calendar firstDateEnd = Calendar.getInstance();
        firstDateEnd.setTimeInMillis(dateInMillis);
        firstDateEnd.set(Calendar.HOUR_OF_DAY, 23);
        firstDateEnd.set(Calendar.MINUTE, 59);
        firstDateEnd.set(Calendar.SECOND, 59);

        long startTime = firstDateStart.getTimeInMillis();
        long endTime = firstDateEnd.getTimeInMillis();

        List detailList = new ArrayList<Detail>();
        boolean isAdmin = SharedPreferenceHelper.getBoolean(context, "is_admin", false);
        Cursor cursor;
        if (isAdmin) {
            // AND binds tighter than OR in SQL, so this reads as (all firstDate conditions) OR
            // (all secondDate conditions). A row matching both sides still appears only once.
            cursor = context.getContentResolver().query(mUri, allColumns,
                    "(firstDate >= " + startTime + ") AND (" +
                          "firstDate <= " + endTime + ") AND (" +
                          "isFirstDate = 1) AND (" +
                          "visible = 1)" +
                    " OR" +
                   "(secondDate >= " + startTime + ") AND (" +
                          "secondDate <= " + endTime + ") AND (" +
                          "isSecondDate = 1) AND (" +
                          "visible = 1)",
                    null, "_id ASC");
        } else {
            String technician = SharedPreferenceHelper.getString(context, "technician_id", "");
            // The technician is checked inside each side of the OR, so it is bound twice, once for
            // each ?.
            cursor = context.getContentResolver().query(mUri, allColumns,
                                                            "(firstDate >= " + startTime + ") AND (" +
                                                                  "firstDate <= " + endTime + ") AND (" +
                                                                  "isFirstDate = 1) AND (" +
                                                                  "visible = 1) AND (" +
                                                                  "technician = ?)" +
                                                            " OR" +
                                                        "(secondDate >= " + startTime + ") AND (" +
                                                                  "secondDate <= " + endTime + ") AND (" +
                                                                  "isSecondDate = 1) AND (" +
                                                                  "technician = ?) AND (" +
                                                                  "visible = 1)",
                                                            new String[] { technician, technician }, "_id ASC");
        }
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            Log.d(TAG_DEBUG, "Size=" + detailList.size());
        }
        else {
            detailList = new ArrayList<Detail>();
        }
        return detailList;
    }

    /**
     * The descending sort on _id puts the highest id first. Returns "0" when the table is empty or
     * the cursor is null.
     */
    public String getLastDetailId() {
        // Starts at "0" so that createOrder's Integer.valueOf gets a number even when the table is
        // empty.
        String id = "0";
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, null, null, idColumn[0] + " DESC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                // The id is read as text, so callers must parse it themselves if they need a
                // number.
                id = cursor.getString(0);
            }
            Log.e(TAG, "getLastDetailId !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! id = " + id);
            cursor.close();
        }
        return id;
    }

    /**
     * Same one-day selection as the admin branch of getDetailsByDate, with no is_admin or
     * technician check, so every visible row with a matching flagged date is returned.
     */
    public List<Detail> getDetailsByDateFromNotification(long dateInMillis) {
        Calendar firstDateStart = Calendar.getInstance();
        firstDateStart.setTimeInMillis(dateInMillis);
        firstDateStart.set(Calendar.HOUR_OF_DAY, 0);
        firstDateStart.set(Calendar.MINUTE, 0);
        firstDateStart.set(Calendar.SECOND, 0);
        firstDateStart.set(Calendar.MILLISECOND, 0);

        Calendar firstDateEnd = Calendar.getInstance();
        firstDateEnd.setTimeInMillis(dateInMillis);
        firstDateEnd.set(Calendar.HOUR_OF_DAY, 23);
        firstDateEnd.set(Calendar.MINUTE, 59);
        firstDateEnd.set(Calendar.SECOND, 59);

        long startTime = firstDateStart.getTimeInMillis();
        long endTime = firstDateEnd.getTimeInMillis();

        List detailList = new ArrayList<Detail>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "(firstDate >= " + startTime + ") AND (" +
                      "firstDate <= " + endTime + ") AND (" +
                      "isFirstDate = 1) AND (" +
                      "visible = 1)" +
                " OR" +
               "(secondDate >= " + startTime + ") AND (" +
                      "secondDate <= " + endTime + ") AND (" +
                      "isSecondDate = 1) AND (" +
                      "visible = 1)",
                null, "_id ASC");
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Detail detail = cursorToDetail(cursor);
                    detailList.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            Log.d(TAG_DEBUG, "Size=" + detailList.size());
        }
        else {
            detailList = new ArrayList<Detail>();
        }
        return detailList;
    }

    /**
     * Uses the same selection as getDetailsByDate and returns only the count of matching rows. For
     * technicians the technician check is again repeated on each side of the OR.
     */
    public int getCountDetailsByDate(long dateInMillis) {

        Calendar firstDateStart = Calendar.getInstance();
        firstDateStart.setTimeInMillis(dateInMillis);
        firstDateStart.set(Calendar.HOUR_OF_DAY, 0);
        firstDateStart.set(Calendar.MINUTE, 0);
        firstDateStart.set(Calendar.SECOND, 0);
        firstDateStart.set(Calendar.MILLISECOND, 0);

        Calendar firstDateEnd = Calendar.getInstance();
        firstDateEnd.setTimeInMillis(dateInMillis);
        firstDateEnd.set(Calendar.HOUR_OF_DAY, 23);
        firstDateEnd.set(Calendar.MINUTE, 59);
        firstDateEnd.set(Calendar.SECOND, 59);

        long startTime = firstDateStart.getTimeInMillis();
        long endTime = firstDateEnd.getTimeInMillis();

        boolean isAdmin = SharedPreferenceHelper.getBoolean(context, "is_admin", false);
        Cursor cursor;
        if (isAdmin) {
            cursor = context.getContentResolver().query(mUri, allColumns,
                    "(firstDate >= " + startTime + ") AND (" +
                          "firstDate <= " + endTime + ") AND (" +
                          "isFirstDate = 1) AND (" +
                          "visible = 1)" +
                    " OR" +
                   "(secondDate >= " + startTime + ") AND (" +
                          "secondDate <= " + endTime + ") AND (" +
                          "isSecondDate = 1) AND (" +
                          "visible = 1)",
                    null, "_id ASC");
        } else {
            String technician = SharedPreferenceHelper.getString(context, "technician_id", "");
            cursor = context.getContentResolver().query(mUri, allColumns,
                                                            "(firstDate >= " + startTime + ") AND (" +
                                                                  "firstDate <= " + endTime + ") AND (" +
                                                                  "isFirstDate = 1) AND (" +
                                                                  "technician = ?) AND (" +
                                                                  "visible = 1)" +
                                                            " OR" +
                                                        "(secondDate >= " + startTime + ") AND (" +
                                                                  "secondDate <= " + endTime + ") AND (" +
                                                                  "isSecondDate = 1) AND (" +
                                                                  "technician = ?) AND (" +
                                                                  "visible = 1)",
                                                            new String[] { technician, technician }, "_id ASC");
        }

        int countDetails = 0;
        if (cursor != null) {
            // The full column set is fetched but only getCount is used. A null cursor gives 0.
            countDetails = cursor.getCount();
            cursor.close();
        }

        return countDetails;
    }

    /**
     * Returns the row with this _id, or an empty Detail when no row matches or the cursor is null,
     * because cursorToDetail checks the count.
     */
    public Detail getDetailById(String id) {
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[] { id }, null);
        Detail detail;

        if (cursor != null) {
            cursor.moveToFirst();
            detail = cursorToDetail(cursor);
            cursor.close();
        } else {
            detail = new Detail();
        }

        return detail;
    }

    /**
     * Looks up by the videos column, not by _id, and returns the first row the provider gives back
     * when several match.
     */
    public Detail getDetailByParentDetailId(String id) {
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "videos = ?", new String[] { id }, null);
        Detail detail;

        if (cursor != null) {
            cursor.moveToFirst();
            detail = cursorToDetail(cursor);
            cursor.close();
        } else {
            detail = new Detail();
        }

        return detail;
    }

    /**
     * Writes the detail as a full row with its own _id, replacing any existing row with that key.
     * Unlike createOrder and updateDetail, it keeps the detail's own visible, needSync, payed and
     * typeDetail values.
     */
    public void replace(Detail detail) {

        Log.d("temp_detail", detail.toString());
        // Missing text fields are set to empty strings on the detail object itself, so the
        // caller's object is changed as well as the stored row.
        if (detail.elementsProsthesis == null)
        { Log.d(TAG, "detail.elementsProsthesis == null"); detail.elementsProsthesis = ""; }

        if (detail.riseElements == null)
        { Log.d(TAG, "detail.riseElements == null"); detail.riseElements = ""; }

        if (detail.cast == null)
        { Log.d(TAG, "detail.cast == null"); detail.cast = ""; }

        // The null check must come before the equals check below, otherwise equals on a null
        // cadCam would throw. Both cases end as "0", for example "" becomes "0".
        if (detail.cadCam == null)
        { Log.d(TAG, "detail.cadCam == null"); detail.cadCam = "0"; }

        if (detail.cadCam.equals(""))
        { Log.d(TAG, "detail.cadCam == empty"); detail.cadCam = "0"; }

        Log.d(TAG, detail.toString());

        // Numeric and flag fields are written into the SQL text, while 17 text and id fields are
        // bound. The bound array must keep the same order as the ? marks: _id, the six fields from
        // teeth to secondDate, doctor to patientGander, informationOrder to audios, then
        // technician.
        SQLiteDatabase database = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        // Text values are bound as arguments so quotes in them cannot break the statement
        database.execSQL("INSERT OR REPLACE INTO temp_details (" +
                        "_id, " +
                        "teeth, " +
                        "color, " +
                        "elementsProsthesis, " +
                        "risePricesElements, " +
                        "firstDate, " +
                        "secondDate, " +
                        "isFirstDate, " +
                        "isSecondDate, " +
                        "isSended, " +
                        "doctor, " +
                        "patientSoname, " +
                        "patientGander, " +
                        "patientAge, " +
                        "informationOrder, " +
                        "castOrder, " +
                        "cad_cam, " +
                        "photos, " +
                        "videos, " +
                        "audios, " +
                        "payedMoney, " +
                        "endPrice, " +
                        "visible, " +
                        "needSync, " +
                        "technician, " +
                        "fullPayment, " +
                        "endPriceForTechnician, " +
                        "combined_detail, " +
                        "is_combined, " +
                        "type_detail" +
                ") VALUES (" +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                detail.isFirstDate + ", " +
                detail.isSecondDate + ", " +
                detail.isSended + ", " +
                "?, " +
                "?, " +
                "?, " +
                detail.patientAge + ", " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                detail.payed + ", " +
                detail.endPrice + ", " +
                detail.visible + ", " +
                detail.needSync + ", " +
                "?, " +
                detail.fullPayment + ", " +
                detail.endPriceForTechnician + ", " +
                detail.combinedDetailId + ", " +
                detail.isCombined + ", " +
                detail.typeDetail +
                ");",
                new Object[] {
                        detail._id,
                        String.valueOf(detail.teeth),
                        String.valueOf(detail.colorTeeth),
                        String.valueOf(detail.elementsProsthesis),
                        String.valueOf(detail.riseElements),
                        detail.firstDate,
                        detail.secondDate,
                        detail.doctor,
                        String.valueOf(detail.patientSoname),
                        String.valueOf(detail.patientGander),
                        String.valueOf(detail.detailInformation),
                        String.valueOf(detail.cast),
                        detail.cadCam,
                        String.valueOf(detail.photos),
                        String.valueOf(detail.videos),
                        String.valueOf(detail.audios),
                        detail.technician
                });
    }

    /**
     * Builds a Detail from the row at the cursor's current position by column index, so the cursor
     * must use the allColumns order and already be on a row. A cursor with no rows yields an empty
     * Detail.
     */
    public Detail cursorToDetail(Cursor cursor) {
        if (cursor.getCount() > 0) {
            // Index 13 (patientAge) and the flags are read as ints, and indexes 20, 21 and 26
            // (payedMoney, endPrice, endPriceForTechnician) as doubles, following the column order
            // in allColumns.
            Detail detail = new Detail(cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getInt(7),
                    cursor.getInt(8),
                    cursor.getInt(9),
                    cursor.getString(10),
                    cursor.getString(11),
                    cursor.getString(12),
                    cursor.getInt(13),
                    cursor.getString(14),
                    cursor.getString(15),
                    cursor.getString(16),
                    cursor.getString(17),
                    cursor.getString(18),
                    cursor.getString(19),
                    cursor.getDouble(20),
                    cursor.getDouble(21),
                    cursor.getInt(22),
                    cursor.getInt(23),
                    cursor.getString(24),
                    cursor.getInt(25),
                    cursor.getDouble(26),
                    (cursor.getColumnCount() < 28) ? cursor.getInt(0) : cursor.getInt(27),
                    (cursor.getColumnCount() < 29) ? 0 : cursor.getInt(28),
                    (cursor.getColumnCount() < 30) ? 0 : cursor.getInt(29)
            );

            // When fewer columns come back, the last three fall back: the combined id takes _id
            // from column 0, and is_combined and type_detail become 0. With the 30 names of
            // allColumns, each value is read from its own column.
            return detail;
        }
        return new Detail();
    }

    /**
     * Removes the "file:" prefix that callers add (5 characters, so "file:/a/b.jpg" becomes
     * "/a/b.jpg"), turns the path into a file URI, and broadcasts a media scan request through the
     * application context.
     */
    private void galleryAddPic(String mCurrentPhotoPath) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath.startsWith("file:") ? mCurrentPhotoPath.substring(5) : mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        ADTD_Application.getContext().sendBroadcast(mediaScanIntent);
    }
}
