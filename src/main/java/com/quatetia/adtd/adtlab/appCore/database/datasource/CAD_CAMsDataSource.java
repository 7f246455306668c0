/*
 * Stores CAD/CAM records through the content provider at CadCamsContentProvider.CONTENT_URI.
 * Create and update write a row and then read it back, so callers get the stored state. insert and
 * replace write to the cad_cams table directly through ADTD_LocalDBHelper. Deleting by model is
 * soft: it sets visible to 0, and the list queries filter on visible = 1. newInstance must run
 * before getInstance returns anything but null. Create, update and insert call makeNotDefault when
 * a record is marked default.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.CadCamsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CAD_CAMsDataSource {
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.CAD_CAMsDataSource";

    /**
     * Null until newInstance runs, and getInstance returns it unchanged, so calls before that get
     * null.
     */
    private static CAD_CAMsDataSource mInstance = null;
    Uri mUri = CadCamsContentProvider.CONTENT_URI;
    /**
     * The order here matters because cursorToCAD_CAM reads columns by position 0 to 8, matching
     * the CAD_CAM constructor arguments.
     */
    private String[] allColumns = { "_id", "name", "phone", "email", "address", "info", "visible", "needSync", "is_default" };
    /**
     * Used where only the row count is needed.
     */
    private String[] idColumn = { "_id" };

    /**
     * Static and set in the constructor; every resolver call in this class goes through it.
     */
    private static Context context;

    public static CAD_CAMsDataSource getInstance(){ return mInstance; };

    /**
     * Only the first call creates the instance. Later calls, even with a different Context, are
     * ignored.
     */
    public static void newInstance(Context mContext){
        if (mInstance == null) {
            mInstance = new CAD_CAMsDataSource(mContext);
        }
    }

    private CAD_CAMsDataSource(Context context) {
        CAD_CAMsDataSource.context = context;
    }

    /**
     * Inserts a visible row marked needSync and returns it read back from the provider. If the
     * insert URI or the cursor is null, it returns a blank CAD_CAM.
     */
    public CAD_CAM createCAD_CAM(CAD_CAM CAD_CAM) {
        // The exclusion uses the incoming _id. For a new record, that id may match no row, in
        // which case every current default is cleared.
        if (CAD_CAM.isDefault == 1){
            makeNotDefault(CAD_CAM._id);
        }

        ContentValues values = new ContentValues();
        values.put("name", CAD_CAM.name);
        values.put("phone", CAD_CAM.phone);
        values.put("email", CAD_CAM.email);
        values.put("address", CAD_CAM.address);
        values.put("info", CAD_CAM.inform);
        // visible and needSync are set to 1 whatever the model holds.
        values.put("visible", 1);
        values.put("needSync", 1);
        values.put("is_default", CAD_CAM.isDefault);
        Uri insertUri = context.getContentResolver().insert(mUri, values);

        CAD_CAM newCAD_CAM;
        if (insertUri != null) {
            // The new row id is the second path segment of the returned URI, so .../table/42 gives
            // "42".
            String id = insertUri.getPathSegments().get(1);
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{ String.valueOf(id) }, null);

            if (cursor != null) {
                cursor.moveToFirst();
                newCAD_CAM = cursorToCAD_CAM(cursor);
                cursor.close();
            } else{
                newCAD_CAM = new CAD_CAM();
            }
        } else{
            newCAD_CAM = new CAD_CAM();
        }
        return newCAD_CAM;
    }

    /**
     * Overwrites the editable columns of the row with this _id, sets visible and needSync to 1,
     * then re-queries that row and returns it.
     */
    public CAD_CAM updateCAD_CAM(CAD_CAM CAD_CAM) {
        Log.i(TAG_DEBUG, "CAD_CAM =" + CAD_CAM);
        String id = CAD_CAM._id;

        if (CAD_CAM.isDefault == 1){
            makeNotDefault(id);
        }

        ContentValues values = new ContentValues();
        values.put("name", CAD_CAM.name);
        values.put("phone", CAD_CAM.phone);
        values.put("email", CAD_CAM.email);
        values.put("address", CAD_CAM.address);
        values.put("info", CAD_CAM.inform);
        values.put("visible", 1);
        values.put("needSync", 1);
        values.put("is_default", CAD_CAM.isDefault);
        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{ String.valueOf(id) });

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{ String.valueOf(id) }, null);

        CAD_CAM newCAD_CAM;
        if (cursor != null) {
            cursor.moveToFirst();
            newCAD_CAM = cursorToCAD_CAM(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "CAD_CAM с ид = '" + id + "' был обновлен");
            Log.i(TAG_DEBUG, "newCAT_CAM =" + newCAD_CAM);
        } else{
            newCAD_CAM = new CAD_CAM();
        }

        return newCAD_CAM;
    }

    /**
     * Soft delete. It writes the model's fields back with visible 0 and needSync 1, so the row
     * remains in the table but drops out of the visible = 1 queries.
     */
    public void deleteCAD_CAM(CAD_CAM CAD_CAM) {
        String id = CAD_CAM._id;

        ContentValues values = new ContentValues();
        values.put("name", CAD_CAM.name);
        values.put("phone", CAD_CAM.phone);
        values.put("email", CAD_CAM.email);
        values.put("address", CAD_CAM.address);
        values.put("info", CAD_CAM.inform);
        values.put("visible", 0);
        values.put("needSync", 1);
        values.put("is_default", CAD_CAM.isDefault);
        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{ String.valueOf(id) });

        Log.i(TAG_DEBUG, "CAD_CAM с ид = '" + id + "' был удален");
    }

    /**
     * Hard delete: the row is removed through the provider, and no needSync marker is left behind.
     */
    public void deleteCAD_CAM(String id) {
        context.getContentResolver().delete(mUri, "_id = ?", new String[]{ String.valueOf(id) });

        Log.i(TAG_DEBUG, "CAD_CAM с ид = '" + id + "' was deleted");
    }

    /**
     * Counts only visible rows, fetching just _id, and returns 0 when the query gives no cursor.
     */
    public long getCAD_CAMsListSize() {
        long result = 0;

        Cursor cursor = context.getContentResolver().query(mUri, idColumn, "visible = 1", null, null);

        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }

        return result;
    }

    /**
     * Pages visible rows by name by appending LIMIT/OFFSET to the sort string, so offset 20 and
     * limit 10 give "name ASC  LIMIT 10 OFFSET 20". The results are keyed by _id in a HashMap, so
     * iterating them does not keep the name order.
     */
    public HashMap<String, CAD_CAM> getPartCAD_CAMs(long offset, long limit) {
        HashMap<String, CAD_CAM> cadCams = new HashMap<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null, "name ASC " + " LIMIT " + limit + " OFFSET " + offset);
        if (cursor != null) {
            cursor.moveToFirst();

            // The count check skips the loop when the result is empty.
            if(cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    CAD_CAM cadCam = cursorToCAD_CAM(cursor);
                    cadCams.put(cadCam._id, cadCam);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }else{
            cadCams = new HashMap<>();
        }

        return cadCams;
    }

    /**
     * Returns visible rows with defaults first, because is_default DESC puts 1 before 0.
     */
    public List<CAD_CAM> getCAD_CAMs() {
        List<CAD_CAM> cadCams = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(visible = 1)", null, "is_default DESC");
        if (cursor != null) {
            cursor.moveToFirst();

            if(cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    CAD_CAM cadCam = cursorToCAD_CAM(cursor);
                    cadCams.add(cadCam);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }else{
            cadCams = new ArrayList<>();
        }

        return cadCams;
    }

    /**
     * Looks up one row by id whether it is visible or not. When nothing matches, cursorToCAD_CAM
     * returns a blank CAD_CAM.
     */
    public CAD_CAM getCAD_CAMById(String id) {
        CAD_CAM newCAT_CAM;

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{ String.valueOf(id) }, null);

        if (cursor != null) {
            cursor.moveToFirst();
            newCAT_CAM = cursorToCAD_CAM(cursor);
            cursor.close();
        }else{
            newCAT_CAM = new CAD_CAM();
        }

        return newCAT_CAM;
    }

    // Clears the default flag on every other CAD/CAM
    private void makeNotDefault(String newDefCadCamId){
        ContentValues chValues = new ContentValues();
        chValues.put("is_default", 0);
        // Only rows whose is_default is currently 1 are matched, so rows already at 0 are not
        // rewritten.
        context.getContentResolver().update(mUri, chValues, "_id != ? AND is_default=1", new String[]{ String.valueOf(newDefCadCamId) });
    }


    /**
     * Writes straight to the database, bypassing the provider. It keeps the model's own _id,
     * visible and needSync instead of forcing them. INSERT OR REPLACE overwrites a row whose key
     * conflicts.
     */
    public void insert(CAD_CAM cadCam){
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO cad_cams"
                +  " (_id, name, "
                + "phone, email, address, "
                + "info, visible, needSync, is_default) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);",
                new Object[]{ cadCam._id, cadCam.name, cadCam.phone, cadCam.email, cadCam.address,
                        cadCam.inform, cadCam.visible, cadCam.needSync, cadCam.isDefault });

        // Here the default reset runs after the write. When it finishes, the given id is the only
        // row still flagged.
        if (cadCam.isDefault == 1){
            makeNotDefault(cadCam._id);
        }
    }

    /**
     * Runs the same statement as insert but without the default reset, so the is_default of other
     * rows stays as it was.
     */
    public void replace(CAD_CAM cadCam){
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO cad_cams (_id"
                + ", name, phone, email, address, "
                + "info, visible, needSync, is_default"
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);",
                new Object[]{ cadCam._id, cadCam.name, cadCam.phone, cadCam.email, cadCam.address, cadCam.inform,
                        cadCam.visible, cadCam.needSync, cadCam.isDefault });
    }

    /**
     * Reads by position, so the cursor must follow the allColumns order. Column 8 is optional and
     * defaults to 0 when the projection is shorter. The cursor is expected to sit on a row
     * already; an empty cursor gives a blank CAD_CAM.
     */
    public CAD_CAM cursorToCAD_CAM(Cursor cursor) {
        CAD_CAM newCAT_CAM;

        if (cursor.getCount() > 0) {
            newCAT_CAM = new CAD_CAM(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7), (cursor.getColumnCount() > 8) ? cursor.getInt(8) : 0);
        } else{
            newCAT_CAM = new CAD_CAM();
        }

        return newCAT_CAM;
    }

}
