/*
 * Serves the rise_ table of the local SQLite database through a single list URI. Each call is
 * checked against sUriMatcher and rejected with IllegalArgumentException if the URI is not
 * CONTENT_URI. Accepted calls run on the database obtained from the ADTD_LocalDBHelper instance
 * saved in onCreate. Queries return cursors watching the request URI, while insert, update and
 * delete notify the ContentResolver so those cursors can refresh. The methods are synchronized on
 * the provider instance, which serialises the calls made on it.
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

public class RiseElementsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.quatetia.adtd.demo.appCore.contentProviders.RiseElementsContentProvider";
    /**
     * The table name is rise_ rather than riseElements; only this URI's path uses riseElements, so
     * callers never see the table name.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/riseElements");

    public static final String CONTENT_TYPE_RISE_ELEMENTS_LIST = "vnd.android.cursor.dir/vnd.examplevendor.adtd.riseElements";

    private static final int RISE_ELEMENTS_TYPE_LIST = 1;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Whitelists the columns a caller may name in a projection, each mapped to an identical column
     * of rise_. Unknown names make SQLiteQueryBuilder throw, and a null projection selects every
     * entry.
     */
    private static final HashMap<String, String> sRiseElementsProjectionMap;

    static {
        sUriMatcher.addURI(AUTHORITY, "riseElements/", RISE_ELEMENTS_TYPE_LIST);

        sRiseElementsProjectionMap = new HashMap<>();
        sRiseElementsProjectionMap.put("_id", "_id");
        sRiseElementsProjectionMap.put("name", "name");
        sRiseElementsProjectionMap.put("criterion_typeProsthesis", "criterion_typeProsthesis");
        sRiseElementsProjectionMap.put("criterion_elementProsthesis", "criterion_elementProsthesis");
        sRiseElementsProjectionMap.put("percent", "percent");
        sRiseElementsProjectionMap.put("needSync", "needSync");
    }

    /**
     * Shared by all instances and filled only by onCreate; query, insert, update and delete all
     * assume it is non-null.
     */
    private static ADTD_LocalDBHelper dbHelper;

    @Override
    public synchronized boolean onCreate() {
        dbHelper = ADTD_LocalDBHelper.getInstance();
        // The helper is only fetched here, not opened; the database is opened on the first
        // getReadableDatabase or getWritableDatabase call.
        return false;
    }

    @Override
    public synchronized Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)){
            case RISE_ELEMENTS_TYPE_LIST:
                qBuilder.setTables("rise_");
                qBuilder.setProjectionMap(sRiseElementsProjectionMap);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The caller's selection and selectionArgs go into the WHERE clause unchanged, with no
        // group-by or having clause.
        Cursor c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        if(getContext() != null) {
            // Registering on the request URI lets later notifyChange calls on that URI, or on an
            // id URI below it, mark the cursor as stale.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public synchronized String getType(@NonNull Uri uri)throws IllegalArgumentException {
        switch (sUriMatcher.match(uri)){
            case RISE_ELEMENTS_TYPE_LIST:
                return CONTENT_TYPE_RISE_ELEMENTS_LIST;

            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues values) {
        if(sUriMatcher.match(uri) != RISE_ELEMENTS_TYPE_LIST){
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // -1 on failure: then nothing is notified and null is returned.
        long rowId = db.insert("rise_", null, values);
        if (rowId == -1) {
            return null;
        }
        // For a new row id of 7 the result is CONTENT_URI with /7 appended, and that same URI is
        // used for the change broadcast.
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
            case RISE_ELEMENTS_TYPE_LIST:
                // With a null where every row is updated; the count of changed rows is returned as
                // is.
                updatedRows = db.update("rise_", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if(getContext() != null) {
            // The broadcast uses the URI the caller passed, whether or not any row changed.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updatedRows;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, String where, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows;

        switch (sUriMatcher.match(uri)){
            case RISE_ELEMENTS_TYPE_LIST:
                // A null where clears the whole table, and the number of removed rows is returned.
                deletedRows = db.delete("rise_", where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if(getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return deletedRows;
    }
}
