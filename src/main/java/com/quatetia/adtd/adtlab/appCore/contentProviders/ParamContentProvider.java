/*
 * Serves the settings table of the local SQLite database to ContentResolver clients at the one
 * collection URI whose path is settings. Each method checks the URI against that pattern and
 * throws IllegalArgumentException for any other. query reads through SQLiteQueryBuilder limited to
 * _key, _value, needSync and needGSync and ties the cursor to the URI. insert, update and delete
 * write and then notify so tied cursors reload. onCreate supplies the static helper that all other
 * calls rely on.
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

public class ParamContentProvider extends ContentProvider {
    public static final String AUTHORITY    = "com.quatetia.adtd.demo.appCore.contentProviders.ParamContentProvider";
    public static final Uri    CONTENT_URI  = Uri.parse("content://"+AUTHORITY+"/"+"settings");

    private static final int PARAM_TYPE_LIST = 1;

    public static final String CONTENT_TYPE_PARAMS_LIST =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.exampledev.adtd.settings";

    private static final UriMatcher sUriMatcher;

    private static ADTD_LocalDBHelper dbHelper;

    private static final HashMap<String, String> sParamsProjectionMap;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // No row-id pattern exists, so a URI such as the one insert returns is refused by query,
        // getType, update and delete.
        sUriMatcher.addURI(AUTHORITY, "settings" + "/", PARAM_TYPE_LIST);

        // _id is not a key here, so a projection naming _id is rejected by the builder; a null
        // projection returns only the four mapped columns.
        sParamsProjectionMap = new HashMap<String, String>();
        sParamsProjectionMap.put("_key", "_key");
        sParamsProjectionMap.put("_value", "_value");
        sParamsProjectionMap.put("needSync", "needSync");
        sParamsProjectionMap.put("needGSync", "needGSync");
    }

    @Override
    public synchronized boolean onCreate() {
        // Shared across instances because dbHelper is static; no database handle is requested
        // until an operation asks for one.
        dbHelper = ADTD_LocalDBHelper.getInstance();
        return false;
    }

    @Override
    public synchronized Cursor query(@NonNull Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case PARAM_TYPE_LIST:
                qb.setTables("settings");
                qb.setProjectionMap(sParamsProjectionMap);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // selection and selectionArgs become the WHERE clause; for example, selection
                // "_key = ?" with one argument restricts the result to rows whose _key equals it.
                Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                // No notification URI is set while getContext() is null.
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
            case PARAM_TYPE_LIST:
                return CONTENT_TYPE_PARAMS_LIST;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues initialValues) {
        if (sUriMatcher.match(uri) != PARAM_TYPE_LIST)
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        // Returns the new row's rowid, or -1 on failure, which yields null and no notification.
        long rowID = dbHelper.getWritableDatabase().insert("settings", null, initialValues);
        if (rowID == -1) {
            return null;
        }

        // For rowID 4 the result is CONTENT_URI with /4 appended, and that URI is what gets
        // notified.
        Uri articleUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
        if (getContext() != null)
            getContext().getContentResolver().notifyChange(articleUri, null);
        return articleUri;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = 0;
        // Requested before the switch, so an unmatched URI still obtains the writable database
        // before throwing.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case PARAM_TYPE_LIST:
                // A null selection updates every settings row; count is the number changed, and
                // observers are notified even at 0.
                count = db.update("settings", values, selection, selectionArgs);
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
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case PARAM_TYPE_LIST:
                // A null selection deletes every row; count is the number removed.
                count = db.delete("settings", selection, selectionArgs);
                if (getContext() != null)
                    getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return count;
    }
}
