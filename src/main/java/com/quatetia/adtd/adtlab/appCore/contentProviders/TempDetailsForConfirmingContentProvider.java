/*
 * Publishes the temp_details table of the local SQLite database to other components through one
 * list URI. Every operation matches the URI with sUriMatcher first and throws
 * IllegalArgumentException unless it is CONTENT_URI. It then uses the database from the
 * ADTD_LocalDBHelper instance stored in onCreate. Cursors from query watch the request URI, and
 * insert, update and delete notify the ContentResolver so those cursors can reload. The provider
 * methods are synchronized on the instance, while getDbHandle hands out the writable database
 * directly and takes no lock.
 */
package com.quatetia.adtd.adtlab.appCore.contentProviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;

import java.util.HashMap;

public class TempDetailsForConfirmingContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.quatetia.adtd.demo.appCore.contentProviders.TempDetailsForConfirmingContentProvider";
    /**
     * The list URI; insert returns it with the new row id appended, and the matcher accepts only
     * this form.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/temp_details");

    public static final String CONTENT_TYPE_DETAILS_LIST = "vnd.android.cursor.dir/vnd.examplevendor.adtd.temp_details";

    private static final int DETAIL_TYPE_LIST = 1;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Maps every column name a caller may request to the same name in temp_details.
     * SQLiteQueryBuilder throws for a requested name missing here, and when the projection is null
     * it returns all of these columns.
     */
    private static final HashMap<String, String> sTempDetailsProjectionMap;

    static {
        sUriMatcher.addURI(AUTHORITY, "temp_details/", DETAIL_TYPE_LIST);

        sTempDetailsProjectionMap = new HashMap<>();
        sTempDetailsProjectionMap.put("_id", "_id");
        sTempDetailsProjectionMap.put("teeth", "teeth");
        sTempDetailsProjectionMap.put("color", "color");
        sTempDetailsProjectionMap.put("elementsProsthesis", "elementsProsthesis");
        sTempDetailsProjectionMap.put("risePricesElements", "risePricesElements");
        sTempDetailsProjectionMap.put("firstDate", "firstDate");
        sTempDetailsProjectionMap.put("secondDate", "secondDate");
        sTempDetailsProjectionMap.put("isFirstDate", "isFirstDate");
        sTempDetailsProjectionMap.put("isSecondDate", "isSecondDate");
        sTempDetailsProjectionMap.put("isSended", "isSended");
        sTempDetailsProjectionMap.put("doctor", "doctor");
        sTempDetailsProjectionMap.put("technician", "technician");
        sTempDetailsProjectionMap.put("patientSoname", "patientSoname");
        sTempDetailsProjectionMap.put("patientGander", "patientGander");
        sTempDetailsProjectionMap.put("patientAge", "patientAge");
        sTempDetailsProjectionMap.put("informationOrder", "informationOrder");
        sTempDetailsProjectionMap.put("castOrder", "castOrder");
        sTempDetailsProjectionMap.put("cad_cam", "cad_cam");
        sTempDetailsProjectionMap.put("photos", "photos");
        sTempDetailsProjectionMap.put("videos", "videos");
        sTempDetailsProjectionMap.put("audios", "audios");
        sTempDetailsProjectionMap.put("payedMoney", "payedMoney");
        sTempDetailsProjectionMap.put("endPrice", "endPrice");
        sTempDetailsProjectionMap.put("visible", "visible");
        sTempDetailsProjectionMap.put("needSync", "needSync");
        sTempDetailsProjectionMap.put("fullPayment", "fullPayment");
        sTempDetailsProjectionMap.put("endPriceForTechnician", "endPriceForTechnician");
        sTempDetailsProjectionMap.put("is_combined", "is_combined");
        sTempDetailsProjectionMap.put("combined_detail", "combined_detail");
        sTempDetailsProjectionMap.put("type_detail", "type_detail");
    }

    /**
     * Shared static helper, assigned only in onCreate; the data methods and getDbHandle
     * dereference it without checking for null.
     */
    private static ADTD_LocalDBHelper dbHelper;

    @Override
    public synchronized boolean onCreate() {
        dbHelper = ADTD_LocalDBHelper.getInstance();
        // The helper is fetched but nothing is opened yet; the database is first opened by a
        // getReadableDatabase or getWritableDatabase call.
        return false;
    }

    @Override
    public synchronized Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)){
            case DETAIL_TYPE_LIST:
                qBuilder.setTables(
                        "temp_details");
                qBuilder.setProjectionMap(sTempDetailsProjectionMap);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only selection, selectionArgs and sortOrder come from the caller; the group-by and
        // having arguments are always null.
        Cursor c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        if(getContext() != null) {
            // When getContext() is null the cursor is returned without registering, so it will not
            // see later changes.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public synchronized String getType(@NonNull Uri uri)throws IllegalArgumentException {
        switch (sUriMatcher.match(uri)){
            case DETAIL_TYPE_LIST:
                return CONTENT_TYPE_DETAILS_LIST;

            default:
                throw new IllegalArgumentException("Unknown URI"+ uri);
        }
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues values) {
        if(sUriMatcher.match(uri) != DETAIL_TYPE_LIST){
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns -1 on failure: then nothing is broadcast and null is returned.
        long rowId = db.insert("temp_details", null, values);
        if (rowId == -1) {
            return null;
        }
        // For new row id 15 the result is CONTENT_URI with /15 appended. This child URI is also
        // the one notified, which reaches cursors on the list URI that watch descendants.
        Uri resulturi = ContentUris.withAppendedId(CONTENT_URI, rowId);

        if(getContext() != null) {
            getContext().getContentResolver().notifyChange(resulturi, null);
        }

        return resulturi;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updatedRows;
        switch (sUriMatcher.match(uri)){
            case DETAIL_TYPE_LIST:
                // A null where rewrites every row in temp_details; the number of changed rows is
                // returned.
                updatedRows = db.update("temp_details", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if(getContext() != null) {
            // Notification goes out on the caller's URI even when nothing was updated.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updatedRows;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, String where, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int deletedRows;
        switch (sUriMatcher.match(uri)){
            case DETAIL_TYPE_LIST:
                // With a null where the whole table is emptied, and the removed-row count is still
                // returned.
                deletedRows = db.delete("temp_details", where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if(getContext() != null) {
            // The broadcast happens after the delete and even when no row matched, so observers
            // may reload with no change.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return deletedRows;
    }

    /**
     * Returns the writable database itself, so statements run through it skip URI matching, the
     * projection map, this provider's lock and all change notifications; it also needs onCreate to
     * have set dbHelper.
     */
    public SQLiteDatabase getDbHandle(){
        return dbHelper.getWritableDatabase();
    }
}
