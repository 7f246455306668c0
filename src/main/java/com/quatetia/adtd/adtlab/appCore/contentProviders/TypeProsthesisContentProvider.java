/*
 * Exposes the type_prosthesis table of the local database through a content provider with a single
 * collection URI. A static UriMatcher maps only the typeProsthesis path to the list code, and
 * every operation matches the URI first and throws IllegalArgumentException for anything else.
 * onCreate fetches the shared database helper that every later call goes through. Query restricts
 * columns through a fixed projection map, and each successful write calls notifyChange so cursors
 * tagged with setNotificationUri can refresh. All public operations are synchronized on the
 * provider instance.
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

public class TypeProsthesisContentProvider extends ContentProvider {
    /**
     * Used both by the matcher and by CONTENT_URI, so it must equal the authority the provider is
     * registered under, or no URI will ever match.
     */
    public static final String AUTHORITY = "com.quatetia.adtd.demo.appCore.contentProviders.TypeProsthesisContentProvider";

    /**
     * The only code the matcher returns besides NO_MATCH, and the only case each switch accepts.
     */
    private static final int TYPE_PROSTHESIS_TYPE_LIST = 1;

    public static final Uri CONTENT_URI = Uri.parse("content://"+
            AUTHORITY+
            "/"+
            "typeProsthesis");

    /**
     * Returned by getType for the list URI; the CURSOR_DIR_BASE_TYPE prefix marks the result as a
     * set of rows rather than a single item.
     */
    public static final String CONTENT_TYPE_TYPE_PROSTHESIS_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE+
            "/vnd.sampledev.adtd."+
            "typeProsthesis";

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Each column maps to itself. Because it is set as the query builder's projection map, a
     * requested column missing from it makes the query throw, and a null projection selects all
     * eight mapped columns.
     */
    private static final HashMap<String, String> sTypesProsthesisProjectionMap;

    /**
     * Static and shared by all instances; it stays null until onCreate runs, so no operation works
     * before that.
     */
    private static ADTD_LocalDBHelper dbHelper;

    static {
        sUriMatcher.addURI(AUTHORITY, "typeProsthesis"+"/", TYPE_PROSTHESIS_TYPE_LIST);

        sTypesProsthesisProjectionMap = new HashMap<>();
        sTypesProsthesisProjectionMap.put("_id","_id");
        sTypesProsthesisProjectionMap.put("name","name");
        sTypesProsthesisProjectionMap.put("price","price");
        sTypesProsthesisProjectionMap.put("typeProsthesisColor","typeProsthesisColor");
        sTypesProsthesisProjectionMap.put("removable","removable");
        sTypesProsthesisProjectionMap.put("needCadCam","needCadCam");
        sTypesProsthesisProjectionMap.put("needCast","needCast");
        sTypesProsthesisProjectionMap.put("needSync","needSync");
    }

    @Override
    public synchronized boolean onCreate() {

        dbHelper=ADTD_LocalDBHelper.getInstance();
        return false;
    }

    @Override
    public synchronized Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case TYPE_PROSTHESIS_TYPE_LIST:
                qb.setTables("type_prosthesis");
                qb.setProjectionMap(sTypesProsthesisProjectionMap);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: "+uri);
        }

        // The grouping and having arguments are null, so the caller's selection and sortOrder are
        // the only filters applied.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db,projection,selection, selectionArgs,null, null,sortOrder);
        // getContext can be null before the provider is attached, in which case the cursor gets no
        // notification URI.
        if(getContext()!=null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public synchronized String getType(@NonNull Uri uri) {
        switch (sUriMatcher.match(uri)){
            case TYPE_PROSTHESIS_TYPE_LIST:
                return CONTENT_TYPE_TYPE_PROSTHESIS_LIST;

            default:
                throw new IllegalArgumentException("Unknown URI"+uri);
        }
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues values) {
        switch (sUriMatcher.match(uri)){
            case TYPE_PROSTHESIS_TYPE_LIST:
                break;
            default:
                throw new IllegalArgumentException("[Insert](01)Unknown URI: "+uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("type_prosthesis",null,values);
        // When the insert fails, db.insert returns -1, so nothing is notified and null is
        // returned.
        if (rowId == -1) {
            return null;
        }
        Uri staffUri = ContentUris.withAppendedId(CONTENT_URI,rowId);
        if (getContext()!=null) {
            getContext().getContentResolver().notifyChange(staffUri, null);
        }
        return staffUri;
    }

    @Override
    public synchronized int update(@NonNull Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count;
        // The writable database is opened before the URI check, so an unknown URI still opens it
        // before the exception is thrown.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (sUriMatcher.match(uri)){
            case TYPE_PROSTHESIS_TYPE_LIST:
                // A null where clause updates every row; count is the number of rows changed, and
                // observers are notified even when it is 0.
                count = db.update("type_prosthesis",values,where,whereArgs);
                if (getContext()!=null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: "+uri);
        }
        return count;
    }

    @Override
    public synchronized int delete(@NonNull Uri uri, String where, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (sUriMatcher.match(uri)){
            case TYPE_PROSTHESIS_TYPE_LIST:
                // A null where clause removes every row of the table; observers are notified
                // whatever the count.
                count = db.delete("type_prosthesis",where,selectionArgs);
                if (getContext()!=null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: "+uri);
        }
        return count;
    }
}
