/*
 * Gives access to the "calculations" table of the local SQLite database under one list URI,
 * CONTENT_URI, supporting query, insert and update of rows. getType, query, insert and update
 * accept only that URI and throw IllegalArgumentException otherwise; delete returns 0 without
 * touching the table. onCreate stores the database helper in a static field that the other methods
 * read. Changes are announced through the resolver so that cursors handed out by query, which
 * watch the list URI, can refresh.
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

public class CalculationsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.quatetia.adtd.demo.appCore.contentProviders.CalculationsContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "calculations");

    /**
     * Code the matcher returns for the list URI; unmatched URIs give UriMatcher.NO_MATCH, which is
     * -1.
     */
    private static final int CALCULATION_TYPE_LIST = 1;

    public static final String CONTENT_TYPE_CALCULATION_LIST =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.exampledev.adtd.calculations";

    private static final UriMatcher sUriMatcher;

    private static ADTD_LocalDBHelper dbHelper;

    private static final HashMap<String, String> sCalculationsProjectionMap;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The trailing slash adds no path segment, so CONTENT_URI itself matches; a URI with a row
        // id appended has one segment more and does not.
        sUriMatcher.addURI(AUTHORITY, "calculations" + "/", CALCULATION_TYPE_LIST);

        // Each column maps to itself, so the map only restricts which of the six columns callers
        // may name; asking for any other column throws.
        sCalculationsProjectionMap = new HashMap<String, String>();
        sCalculationsProjectionMap.put("_id", "_id");
        sCalculationsProjectionMap.put("detailId", "detailId");
        sCalculationsProjectionMap.put("doctorId", "doctorId");
        sCalculationsProjectionMap.put("money", "money");
        sCalculationsProjectionMap.put("calcDate", "calcDate");
        sCalculationsProjectionMap.put("needSync", "needSync");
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
            case CALCULATION_TYPE_LIST:
                qb.setTables("calculations");
                qb.setProjectionMap(sCalculationsProjectionMap);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // The two nulls leave out GROUP BY and HAVING; a null sortOrder leaves row order
                // to SQLite.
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
            case CALCULATION_TYPE_LIST:
                return CONTENT_TYPE_CALCULATION_LIST;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues initialValues) {
        if (sUriMatcher.match(uri) != CALCULATION_TYPE_LIST)
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        // A -1 row id signals a failed insert; the method then returns null and notifies nobody.
        long rowID = dbHelper.getWritableDatabase().insert("calculations", null, initialValues);
        if (rowID == -1) {
            return null;
        }

        // The returned URI is CONTENT_URI with the new id appended, e.g. ".../calculations/4"; the
        // change is announced on this row URI rather than on the list URI.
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
            case CALCULATION_TYPE_LIST:
                // Number of rows changed, e.g. 0 when the selection matches nothing; the list URI
                // is notified even then.
                count = db.update("calculations", values, selection, selectionArgs);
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
        // Nothing is deleted and 0 is returned whatever the URI.
        return 0;
    }
}
