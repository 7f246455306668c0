/*
 * Exposes the "cad_cams" table of the local SQLite database through a single list URI,
 * CONTENT_URI, for query, insert and update. getType, query, insert and update first run the URI
 * through the static matcher and throw IllegalArgumentException when it does not match, while
 * delete changes nothing. Every method uses the database helper that onCreate stores in a static
 * field. Query registers its cursor on the list URI and the write methods notify the resolver, so
 * open cursors learn of changes.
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

public class CadCamsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.quatetia.adtd.demo.appCore.contentProviders.CadCamsContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "CatCams");

    private static final int CAT_CAMS_TYPE_LIST = 1;

    /**
     * Expands to "vnd.android.cursor.dir/vnd.exampledev.adtd.CatCams", which getType returns to
     * mark results as a multi-row list.
     */
    public static final String CONTENT_TYPE_CAT_CAMS_LIST =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.exampledev.adtd.CatCams";

    private static final UriMatcher sUriMatcher;

    private static ADTD_LocalDBHelper dbHelper;

    private static final HashMap<String, String> sCAT_CAMSProjectionMap;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the list path is registered, so a row URI such as CONTENT_URI plus "/7" does not
        // match and is rejected.
        sUriMatcher.addURI(AUTHORITY, "CatCams" + "/", CAT_CAMS_TYPE_LIST);

        // Identity map used as the column allow-list: a null projection selects all nine columns,
        // and a requested column missing here makes the query builder throw.
        sCAT_CAMSProjectionMap = new HashMap<String, String>();
        sCAT_CAMSProjectionMap.put("_id", "_id");
        sCAT_CAMSProjectionMap.put("name", "name");
        sCAT_CAMSProjectionMap.put("phone", "phone");
        sCAT_CAMSProjectionMap.put("email", "email");
        sCAT_CAMSProjectionMap.put("address", "address");
        sCAT_CAMSProjectionMap.put("info", "info");
        sCAT_CAMSProjectionMap.put("visible", "visible");
        sCAT_CAMSProjectionMap.put("needSync", "needSync");
        sCAT_CAMSProjectionMap.put("is_default", "is_default");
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
            case CAT_CAMS_TYPE_LIST:
                qb.setTables("cad_cams");
                qb.setProjectionMap(sCAT_CAMSProjectionMap);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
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
            case CAT_CAMS_TYPE_LIST:
                return CONTENT_TYPE_CAT_CAMS_LIST;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues initialValues) {
        if (sUriMatcher.match(uri) != CAT_CAMS_TYPE_LIST)
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        // SQLiteDatabase.insert reports failure as -1 instead of throwing, which becomes a null
        // result with no notification.
        long rowID = dbHelper.getWritableDatabase().insert("cad_cams", null, initialValues);
        if (rowID == -1) {
            return null;
        }

        // Row id 12 yields ".../CatCams/12"; cursors registered in query watch descendants of the
        // list URI, so they are told of this change.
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
            case CAT_CAMS_TYPE_LIST:
                // count is the number of matched rows, e.g. "_id=?" with {"3"} gives 1 when row 3
                // exists; a null selection updates every row.
                count = db.update("cad_cams", values, selection, selectionArgs);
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
        // Reports 0 rows and deletes nothing, whatever the URI.
        return 0;
    }

}
