/*
 * Backs the "details" table of the local SQLite database with a content provider that answers a
 * single list URI, CONTENT_URI, for query, insert and update. getType, query, insert and update
 * reject any other URI with IllegalArgumentException, and delete returns 0 without touching data.
 * onCreate puts the database helper into a static field read by every later call, including
 * getDbHandle, which hands callers the writable database directly and, unlike the other methods,
 * is not synchronized. Query cursors are registered on the list URI, and insert and update notify
 * the resolver so those cursors can requery.
 */
package com.quatetia.adtd.adtlab.appCore.contentProviders;

import android.content.ContentProvider;
import android.content.ContentResolver;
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

public class DetailsContentProvider extends ContentProvider {
    public static final String AUTHORITY    = "com.quatetia.adtd.demo.appCore.contentProviders.DetailsContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+"details");

    /**
     * Match code for "details/"; other URIs produce UriMatcher.NO_MATCH and hit the default
     * branches.
     */
    private static final int DETAIL_TYPE_LIST = 1;

    public static final String CONTENT_TYPE_DETAILS_LIST =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.exampledev.adtd.details";

    private static final UriMatcher sUriMatcher;

    private static ADTD_LocalDBHelper dbHelper;

    /**
     * Each of the thirty columns maps to itself, so the map acts purely as the set of names a
     * projection may use; a null projection returns all of them.
     */
    private static final HashMap<String, String> sDetailsProjectionMap;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "details" + "/", DETAIL_TYPE_LIST);

        sDetailsProjectionMap = new HashMap<String, String>();
        sDetailsProjectionMap.put("_id", "_id");
        sDetailsProjectionMap.put("teeth", "teeth");
        sDetailsProjectionMap.put("color", "color");
        sDetailsProjectionMap.put("elementsProsthesis", "elementsProsthesis");
        sDetailsProjectionMap.put("risePricesElements", "risePricesElements");
        sDetailsProjectionMap.put("firstDate", "firstDate");
        sDetailsProjectionMap.put("secondDate", "secondDate");
        sDetailsProjectionMap.put("isFirstDate", "isFirstDate");
        sDetailsProjectionMap.put("isSecondDate", "isSecondDate");
        sDetailsProjectionMap.put("isSended", "isSended");
        sDetailsProjectionMap.put("doctor", "doctor");
        sDetailsProjectionMap.put("technician", "technician");
        sDetailsProjectionMap.put("patientSoname", "patientSoname");
        sDetailsProjectionMap.put("patientGander", "patientGander");
        sDetailsProjectionMap.put("patientAge", "patientAge");
        sDetailsProjectionMap.put("informationOrder", "informationOrder");
        sDetailsProjectionMap.put("castOrder", "castOrder");
        sDetailsProjectionMap.put("cad_cam", "cad_cam");
        sDetailsProjectionMap.put("photos", "photos");
        sDetailsProjectionMap.put("videos", "videos");
        sDetailsProjectionMap.put("audios", "audios");
        sDetailsProjectionMap.put("payedMoney", "payedMoney");
        sDetailsProjectionMap.put("endPrice", "endPrice");
        sDetailsProjectionMap.put("visible", "visible");
        sDetailsProjectionMap.put("needSync", "needSync");
        sDetailsProjectionMap.put("fullPayment", "fullPayment");
        sDetailsProjectionMap.put("endPriceForTechnician", "endPriceForTechnician");
        sDetailsProjectionMap.put("combined_detail", "combined_detail");
        sDetailsProjectionMap.put("is_combined", "is_combined");
        sDetailsProjectionMap.put("type_detail", "type_detail");
    }

    @Override
    public synchronized boolean onCreate() {
        dbHelper = ADTD_LocalDBHelper.getInstance();
        return false;
    }

    @Override
    public synchronized Cursor query(@NonNull Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case DETAIL_TYPE_LIST:
                qb.setTables("details");
                qb.setProjectionMap(sDetailsProjectionMap);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // For example projection {"_id", "endPrice"} with selection "visible=?" and {"1"}
                // reads those two columns of matching rows; a projection naming a column absent
                // from the map throws instead.
                Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                if (getContext() != null)
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public synchronized String getType(@NonNull Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case DETAIL_TYPE_LIST:
                return CONTENT_TYPE_DETAILS_LIST;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues initialValues) {
        if (sUriMatcher.match(uri) != DETAIL_TYPE_LIST)
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        // A failed insert, including one with null or empty values since no nullColumnHack is
        // given, yields -1 and a null return.
        long rowID = dbHelper.getWritableDatabase().insert("details", null, initialValues);
        if (rowID == -1) {
            return null;
        }

        // With row id 21 this builds ".../details/21"; the notification on it reaches cursors from
        // query because they watch the list URI and its descendants.
        Uri articleUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
        if (getContext() != null)
            getContext().getContentResolver().notifyChange(articleUri, null);
        return articleUri;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case DETAIL_TYPE_LIST:
                // The count returned is the number of rows the selection matched; a null selection
                // rewrites the whole table.
                count = db.update("details", values, selection, selectionArgs);
                // Skipped without a context, so no observer hears of the update.
                if (getContext() != null)
                    getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return count;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // No rows are deleted through this provider; 0 is returned.
        return 0;
    }

    /**
     * Returns the same writable database the provider writes through, but changes made on it send
     * no notification from this provider, so cursors from query are not told of them. dbHelper is
     * null until some instance's onCreate has run.
     */
    public SQLiteDatabase getDbHandle() {
        return dbHelper.getWritableDatabase();
    }


}
