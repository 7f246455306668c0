/*
 * Exposes the techniciansPrices table of the shared local SQLite database to other components
 * through one list URI, CONTENT_URI. Each operation first resolves the URI with sUriMatcher and
 * throws IllegalArgumentException for anything else. It then works on the database taken from the
 * ADTD_LocalDBHelper instance that onCreate stores. Writes broadcast a change through the
 * ContentResolver so that cursors returned by query, which are registered on the request URI, can
 * reload. The entry points are synchronized on the provider instance, so calls on it run one at a
 * time.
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

public class PricesForTechniciansContentProvider extends ContentProvider {
    /**
     * CONTENT_URI and the matcher pattern are both built from this string, so changing it changes
     * every URI the provider accepts.
     */
    public static final String AUTHORITY = "com.quatetia.adtd.demo.appCore.contentProviders.PricesForTechniciansContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/pricesForTechnicians");
    public static final String CONTENT_TYPE_PRICES_LIST = "vnd.android.cursor.dir/vnd.examplevendor.adtd.pricesForTechnicians";

    private static final int PRICES_TYPE_LIST = 1;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Maps each column name a caller may request to the same name in techniciansPrices.
     * SQLiteQueryBuilder rejects a requested column that is not listed here, and uses all listed
     * columns when the projection is null.
     */
    private static final HashMap<String, String> sPricesProjectionMap;

    static {
        sUriMatcher.addURI(AUTHORITY, "pricesForTechnicians/", PRICES_TYPE_LIST);

        sPricesProjectionMap = new HashMap<>();
        sPricesProjectionMap.put("_id", "_id");
        sPricesProjectionMap.put("toothId", "toothId");
        sPricesProjectionMap.put("technicianId", "technicianId");
        sPricesProjectionMap.put("price", "price");
        sPricesProjectionMap.put("needSync", "needSync");
    }

    /**
     * Static and assigned only in onCreate; every other method dereferences it, so they rely on
     * onCreate having run first, which the platform does before dispatching calls.
     */
    private static ADTD_LocalDBHelper dbHelper;

    @Override
    public synchronized boolean onCreate() {
        dbHelper = ADTD_LocalDBHelper.getInstance();
        return false;
    }

    @Override
    public synchronized Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)){
            case PRICES_TYPE_LIST:
                qBuilder.setTables("techniciansPrices");
                qBuilder.setProjectionMap(sPricesProjectionMap);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // getContext() is null until the provider is attached, and in that case the cursor comes
        // back without a notification URI.
        if(getContext() != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public synchronized String getType(@NonNull Uri uri)throws IllegalArgumentException {
        switch (sUriMatcher.match(uri)){
            case PRICES_TYPE_LIST:
                return CONTENT_TYPE_PRICES_LIST;

            default:
                throw new IllegalArgumentException("Unknown URI"+ uri);
        }
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues values) {
        if(sUriMatcher.match(uri) != PRICES_TYPE_LIST){
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns -1 when the row cannot be inserted: then nothing is broadcast and null is returned.
        long rowId = db.insert("techniciansPrices", null, values);
        if (rowId == -1) {
            return null;
        }
        // The new id is appended as a path segment, so row id 42 gives CONTENT_URI followed by
        // /42. That URI is a child of CONTENT_URI, so cursors whose notification URI is the list
        // URI, and which watch descendants, hear about the insert.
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
            case PRICES_TYPE_LIST:
                // A null where updates every row in the table; the result is the number of rows
                // changed.
                updatedRows = db.update("techniciansPrices", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if(getContext() != null) {
            // Notifies on the caller's URI even when zero rows matched.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updatedRows;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, String where, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows;

        switch (sUriMatcher.match(uri)){
            case PRICES_TYPE_LIST:
                // A null where removes every row and still returns the count deleted.
                deletedRows = db.delete("techniciansPrices", where, selectionArgs);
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
