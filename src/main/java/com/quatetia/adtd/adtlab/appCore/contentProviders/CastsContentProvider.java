/*
 * Serves the "casts" table of the local SQLite database to content resolver clients through one
 * list URI. query, insert, update and getType check the URI against the static matcher first and
 * throw IllegalArgumentException for anything else; delete does nothing and returns 0. All
 * database access goes through the static helper that onCreate obtains. Query results carry the
 * list URI as their notification URI, and insert and update fire changes that reach those cursors.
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

public class CastsContentProvider extends ContentProvider {
    /**
     * The matcher and CONTENT_URI are both built from this string, so URIs under any other
     * authority are rejected.
     */
    public static final String AUTHORITY    = "com.quatetia.adtd.demo.appCore.contentProviders.CastsContentProvider";
    public static final Uri    CONTENT_URI  = Uri.parse("content://"+AUTHORITY+"/"+"casts");

    private static final int CAST_TYPE_LIST = 1;

    public static final String CONTENT_TYPE_CASTS_LIST =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.exampledev.adtd.casts";

    private static final UriMatcher sUriMatcher;

    private static ADTD_LocalDBHelper dbHelper;

    /**
     * Keys are the column names callers may request and values the identical table columns; with a
     * null projection the query returns all twelve.
     */
    private static final HashMap<String, String> sCastsProjectionMap;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "casts" + "/", CAST_TYPE_LIST);

        sCastsProjectionMap = new HashMap<String, String>();
        sCastsProjectionMap.put("_id", "_id");
        sCastsProjectionMap.put("soname", "soname");
        sCastsProjectionMap.put("name", "name");
        sCastsProjectionMap.put("patronymic", "patronymic");
        sCastsProjectionMap.put("phone", "phone");
        sCastsProjectionMap.put("email", "email");
        sCastsProjectionMap.put("address", "address");
        sCastsProjectionMap.put("info", "info");
        sCastsProjectionMap.put("avatar", "avatar");
        sCastsProjectionMap.put("visible", "visible");
        sCastsProjectionMap.put("needSync", "needSync");
        sCastsProjectionMap.put("is_default", "is_default");
    }

    @Override
    public synchronized boolean onCreate() {
        dbHelper = ADTD_LocalDBHelper.getInstance();
        return false;
    }

    @Override
    public synchronized Cursor query(@NonNull Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // A fresh builder is made per call, so the table and projection map set below never carry
        // over between queries.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case CAST_TYPE_LIST:
                qb.setTables("casts");
                qb.setProjectionMap(sCastsProjectionMap);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                // Skipped when no context is attached, in which case the cursor gets no
                // notification URI and will not refresh on changes.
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
            case CAST_TYPE_LIST:
                return CONTENT_TYPE_CASTS_LIST;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues initialValues) {
        if (sUriMatcher.match(uri) != CAST_TYPE_LIST)
            throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        // With no nullColumnHack, null or empty values make the insert fail with -1, so the method
        // returns null.
        long rowID = dbHelper.getWritableDatabase().insert("casts", null, initialValues);
        if (rowID == -1) {
            return null;
        }

        // For row id 8 this yields ".../casts/8"; that row URI is not itself accepted by this
        // provider's matcher.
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
            case CAST_TYPE_LIST:
                // Returns how many rows matched selection and selectionArgs; a null selection
                // updates the whole table.
                count = db.update("casts", values, selection, selectionArgs);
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
        // Always 0; no rows are removed.
        return 0;
    }
}
