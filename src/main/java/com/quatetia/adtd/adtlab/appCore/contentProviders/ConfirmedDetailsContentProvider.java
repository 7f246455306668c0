/*
 * Provides query, insert and update over the "confirmed_details" table of the local SQLite
 * database, addressed by the single list URI CONTENT_URI. A URI the static matcher does not map to
 * the list code makes getType, query, insert and update throw IllegalArgumentException; delete
 * leaves the table unchanged and returns 0. The helper obtained in onCreate is kept in a static
 * field and opened for reading in query and for writing in insert and update. Writes notify the
 * resolver, reaching cursors that query tied to the list URI.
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

public class ConfirmedDetailsContentProvider extends ContentProvider {
    public static final String AUTHORITY    = "com.quatetia.adtd.demo.appCore.contentProviders.ConfirmedDetailsContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+"confirmed_details");

    /**
     * Code for the one registered path; a NO_MATCH result of -1 falls to the throwing branches.
     */
    private static final int DETAIL_TYPE_LIST = 1;

    public static final String CONTENT_TYPE_DETAILS_LIST =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.exampledev.adtd.confirmed_details";

    private static final UriMatcher sUriMatcher;

    private static ADTD_LocalDBHelper dbHelper;

    /**
     * Allow-list of four columns mapped to themselves; naming any other column in a projection
     * makes the query throw, and a null projection returns all four.
     */
    private static final HashMap<String, String> sDetailsProjectionMap;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "confirmed_details" + "/", DETAIL_TYPE_LIST);

        sDetailsProjectionMap = new HashMap<String, String>();
        sDetailsProjectionMap.put("_id", "_id");
        sDetailsProjectionMap.put("confirmed_id", "confirmed_id");
        sDetailsProjectionMap.put("sms_text", "sms_text");
        sDetailsProjectionMap.put("needSync", "needSync");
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
                qb.setTables("confirmed_details");
                qb.setProjectionMap(sDetailsProjectionMap);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // selection and selectionArgs pass through unchanged; no grouping is applied.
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
        // Null or empty values give -1 here because no nullColumnHack is supplied, so the caller
        // receives null.
        long rowID = dbHelper.getWritableDatabase().insert("confirmed_details", null, initialValues);
        if (rowID == -1) {
            return null;
        }

        // Row id 5 gives ".../confirmed_details/5"; a cursor watching the list URI also hears
        // changes to this child URI.
        Uri articleUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
        if (getContext() != null)
            getContext().getContentResolver().notifyChange(articleUri, null);
        return articleUri;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = 0;
        // The writable database is opened before the URI is checked, so even a rejected URI opens
        // it.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case DETAIL_TYPE_LIST:
                // Count of updated rows, e.g. 2 when the selection matches two rows; a count of 0
                // still notifies the list URI.
                count = db.update("confirmed_details", values, selection, selectionArgs);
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
        // Ignores all arguments and returns 0.
        return 0;
    }
}
