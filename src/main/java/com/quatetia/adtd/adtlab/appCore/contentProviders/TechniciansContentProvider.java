/*
 * Gives other components access to the technicians table of the local SQLite database through one
 * list URI. Query, getType, insert and update accept only CONTENT_URI, resolved through
 * sUriMatcher, and throw IllegalArgumentException for any other URI. They work on the database
 * taken from the ADTD_LocalDBHelper instance set in onCreate. Query results watch the request URI,
 * and insert and update notify the ContentResolver so that those results can be reloaded. Delete
 * neither checks the URI nor touches the database, and every method is synchronized on the
 * provider instance.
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

public class TechniciansContentProvider extends ContentProvider {
    /**
     * Every URI this provider answers is derived from this value, including CONTENT_URI and the
     * matcher pattern registered below.
     */
    public static final String AUTHORITY = "com.quatetia.adtd.demo.appCore.contentProviders.TechniciansContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/technicians");
    //type's
    public static final String CONTENT_TYPE_TECHNICIANS_LIST = "vnd.android.cursor.dir/vnd.examplevendor.adtd.technicians";

    private static final int TECHNICIAN_TYPE_LIST = 1;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Lists the columns of technicians that a projection may name, each mapped to itself.
     * SQLiteQueryBuilder refuses names absent from this map, and returns every mapped column,
     * password and is_admin included, when the projection is null.
     */
    private static final HashMap<String, String> sTechniciansProjectionMap;

    static {
        sUriMatcher.addURI(AUTHORITY, "technicians/", TECHNICIAN_TYPE_LIST);

        sTechniciansProjectionMap = new HashMap<>();
        sTechniciansProjectionMap.put("_id", "_id");
        sTechniciansProjectionMap.put("soname", "soname");
        sTechniciansProjectionMap.put("name", "name");
        sTechniciansProjectionMap.put("patronymic", "patronymic");
        sTechniciansProjectionMap.put("phone", "phone");
        sTechniciansProjectionMap.put("email", "email");
        sTechniciansProjectionMap.put("address", "address");
        sTechniciansProjectionMap.put("inform", "inform");
        sTechniciansProjectionMap.put("taskField", "taskField");
        sTechniciansProjectionMap.put("avatar", "avatar");
        sTechniciansProjectionMap.put("activeOrders_count", "activeOrders_count");
        sTechniciansProjectionMap.put("doctorsCredit", "doctorsCredit");
        sTechniciansProjectionMap.put("visible", "visible");
        sTechniciansProjectionMap.put("needSync", "needSync");
        sTechniciansProjectionMap.put("needGSync", "needGSync");
        sTechniciansProjectionMap.put("password", "password");
        sTechniciansProjectionMap.put("is_admin", "is_admin");
    }

    /**
     * Static field filled only in onCreate; query, insert and update use it without a null check,
     * so they depend on onCreate having run first.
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
            case TECHNICIAN_TYPE_LIST:
                qBuilder.setTables("technicians");
                qBuilder.setProjectionMap(sTechniciansProjectionMap);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Selection, selectionArgs and sortOrder reach SQLite unchanged; the group-by and having
        // arguments are fixed to null.
        Cursor c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Before the provider is attached getContext() returns null, and the cursor is then
        // returned without a notification URI.
        if(getContext() != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public synchronized String getType(@NonNull Uri uri)throws IllegalArgumentException {
        switch (sUriMatcher.match(uri)){
            case TECHNICIAN_TYPE_LIST:
                return CONTENT_TYPE_TECHNICIANS_LIST;

            default:
                throw new IllegalArgumentException("Unknown URI"+ uri);
        }
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues values) {
        if(sUriMatcher.match(uri) != TECHNICIAN_TYPE_LIST){
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A failed insert yields id -1: then no notification is sent and null is returned.
        long rowId = db.insert("technicians", null, values);
        if (rowId == -1) {
            return null;
        }
        // Appends the row id as the last path segment, so id 3 yields CONTENT_URI/3. Observers
        // registered on CONTENT_URI that include descendants therefore receive the change.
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
            case TECHNICIAN_TYPE_LIST:
                // A null where applies the values to every technician row; the return is the
                // number of rows changed.
                updatedRows = db.update("technicians", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if(getContext() != null) {
            // Sent on the caller's URI even when the update matched no rows.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updatedRows;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, String where, String[] selectionArgs) {
        //not using
        return 0;
    }
}
