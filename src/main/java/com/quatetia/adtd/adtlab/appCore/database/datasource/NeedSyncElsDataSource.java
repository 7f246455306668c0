/*
 * Keeps a queue of pending sync entries (type, mode, need_id, message, date) through
 * NeedSyncElContentProvider, behind a singleton that newInstance(Context) must create before
 * getInstance returns anything but null. Entries can be created, updated and read back by id,
 * removed one at a time, removed in groups by (type, need_id), or all removed at once. There are
 * two filtered readers: the Nearby list leaves out types 39–42 and is ordered by date, while the
 * GSM list leaves out types 35 and 36, and types 26 and 28 when mode is 1, and is ordered by _id.
 * replace skips the provider and writes straight to the need_sync_elements table through
 * ADTD_LocalDBHelper.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.NeedSyncElContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;

import java.util.ArrayList;

/*
    Класс загрузки и сохранения класса NeedSyncElement - NeedSyncElsDataSource;
    Для связи с локальной БД используется Singleton - ADTD_LocalDBHelper
*/
public class NeedSyncElsDataSource {
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.NeedSyncElsDataSource";

    /**
     * Null until newInstance runs; getInstance returns it unchanged.
     */
    private static NeedSyncElsDataSource mInstance = null;
    /**
     * Static and shared by all methods; set once by the constructor of the first instance.
     */
    private static Context context;

    public static NeedSyncElsDataSource getInstance() {
        return mInstance;
    }

    /**
     * Only the first call creates the instance, so later calls keep the first Context.
     */
    public static void newInstance(Context c) {
        if (mInstance == null)
            mInstance = new NeedSyncElsDataSource(c);
    }

    private NeedSyncElsDataSource(Context con) {
        context = con;
    }

    Uri mUri = NeedSyncElContentProvider.CONTENT_URI;

    // Database fields
    private String [] allColumns = { "_id",
            "type",
            "mode",
            "need_id",
            "message",
            "date"
    };

    /**
     * A projection with _id only, used by the two count methods.
     */
    private String [] idColumn = { "_id" };

    //Создание нового элемента, который требуется синхронизировать в БД
    public NeedSyncElement createNeedSyncElement(NeedSyncElement _needSyncElement)
    {
        // Returned unchanged when the insert gives no URI or the read-back query gives no cursor.
        NeedSyncElement createdNeedSyncElement = new NeedSyncElement();
        NeedSyncElement needSyncElement;

        ContentValues values = new ContentValues();
        // date is not put here, so its stored value does not come from this method.
        values.put("type", _needSyncElement.type);
        values.put("mode", _needSyncElement.mode);
        values.put("need_id", _needSyncElement.need_id);
        values.put("message", _needSyncElement.message);

        Uri uri = context.getContentResolver().insert(mUri, values);
        if (uri!=null){
            // The new id is the second path segment of the returned URI; for a path <table>/8 this
            // gives "8".
            String insertId = uri.getPathSegments().get(1);
            Cursor cursor = context.getContentResolver().query(mUri,
                    allColumns, "_id = '" + insertId + "'", null, null);
            if (cursor != null){
                cursor.moveToFirst();
                needSyncElement = cursorToNeedSyncElement(cursor);
                cursor.close();
                createdNeedSyncElement = needSyncElement;
                Log.e(TAG_DEBUG,"CREATE NeedSyncElement "+createdNeedSyncElement.toString());
                return createdNeedSyncElement;
            } else

            return createdNeedSyncElement;
        } else return createdNeedSyncElement;
    }

    //Обновление элемента, который требуется синхронизировать в БД
    public NeedSyncElement updateNeedSyncElement(NeedSyncElement _needSyncElement)
    {
        NeedSyncElement updatedNeedSyncElement = new NeedSyncElement();
        NeedSyncElement needSyncElement;
        // The int id is wrapped in quotes in the selection below, so the filter becomes _id = '8'
        // for id 8.
        int _NSEId = _needSyncElement._id;

        ContentValues values = new ContentValues();
        values.put("type", _needSyncElement.type);
        values.put("mode", _needSyncElement.mode);
        values.put("need_id", _needSyncElement.need_id);
        values.put("message", _needSyncElement.message);

        // The update count is ignored; if no row matches, the query below returns an empty cursor
        // and a default NeedSyncElement comes back.
        context.getContentResolver().update(mUri, values, "_id = '" + _NSEId + "'", null);

        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns, "_id = '" + _NSEId + "'", null, null);
        if (cursor != null){
            cursor.moveToFirst();
            needSyncElement = cursorToNeedSyncElement(cursor);
            cursor.close();
            Log.i(TAG_DEBUG,"NeedSyncElement с ид = '"+_NSEId+"' was updated");
            updatedNeedSyncElement = needSyncElement;
            return updatedNeedSyncElement;
        } else
            return updatedNeedSyncElement;
    }

    //Удаление элемента, который требуется синхронизировать, по ИД в БД
    public void deleteNeedSyncElementById(NeedSyncElement _needSyncElement)
    {
        // Only the object's _id is used; a row that does not exist is simply not deleted.
        int _NSEId = _needSyncElement._id;

        context.getContentResolver().delete(mUri, "_id"
                + " = '" + _NSEId+"'", null);

        Log.i(TAG_DEBUG,"NeedSyncElement с ид = '"+_NSEId+"' was deleted");
    }

    //Удаление элемента, который требуется синхронизировать, по ИД в БД
    public void deleteNeedSyncElementById(String _NSEId)
    {
        // Overload for callers that hold only the id as a string; the filter is the same quoted
        // form.
        context.getContentResolver().delete(mUri, "_id"
                + " = '" + _NSEId+"'", null);

        Log.i(TAG_DEBUG,"NeedSyncElement с ид = '"+_NSEId+"' was deleted");
    }

    //Удаление элементов, которые требуется синхронизировать, с тем же типом и need_id
    public void deleteOldNeedSyncElement(NeedSyncElement _needSyncElement)
    {
        int type = _needSyncElement.type;
        int needId = _needSyncElement.need_id;

        // Removes every entry with the same type and need_id, including the one passed; for type 5
        // and need_id 12 all rows with that pair are deleted.
        context.getContentResolver().delete(mUri, "(type = "+type+") AND ("
                +"need_id = "+needId+") ", null);

        Log.i(TAG_DEBUG,"NeedSyncElement with type="+type+" and needId = "+needId+" was deleted");
    }

    //Получение количества элементов, которые требуется синхронизировать, в БД
    public long getNeedSyncElementListSize()
    {

        // The count comes from a projection of _id alone; a null cursor gives 0.
        Cursor cursor = context.getContentResolver().query(mUri,
                idColumn, null, null, null);

        if (cursor != null)
        {
            long count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }

    //Получение списка элементов для Nearby-синхронизации (без типов 39-42)
    public ArrayList<NeedSyncElement> getNeedSyncElsForNearbySync(){
        ArrayList<NeedSyncElement> needSyncElements = new ArrayList<NeedSyncElement>();
        // Rows of types 39, 40, 41 and 42 are left out, and the rest come oldest first by date.
        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns,
                "(type <> 39) AND "+
                        "(type <> 41) AND "+
                        "(type <> 40) AND "+
                        "(type <> 42)",
                null,
                "date");

        if (cursor != null)
        {
            NeedSyncElement needSyncElement;
            cursor.moveToFirst();
            if (cursor.getCount()>0) {
                while (!cursor.isAfterLast()) {
                    needSyncElement = cursorToNeedSyncElement(cursor);
                    needSyncElements.add(needSyncElement);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else
            needSyncElements = new ArrayList<NeedSyncElement>();

        return needSyncElements;
    }

    //Получение списка элементов/событий для GSM-синхронизации
    public ArrayList<NeedSyncElement> getNeedSyncElsForGSMSync(){
        ArrayList<NeedSyncElement> needSyncElements = new ArrayList<NeedSyncElement>();
        // A row is left out if it is type 26 or 28 with mode 1, or type 35 or 36 in any mode; for
        // example, type 26 with mode 2 is kept. Types 39–42 are not filtered here, and rows come
        // in _id order.
        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns,
                "((type <> 26) OR ("
                        +"mode <> 1)) "+
                        "AND ((type <> 28) OR ("
                        +"mode <> 1)) "+
                        "AND (type <> 35) AND "+
                        "(type <> 36)",
                null,
                "_id");

        if (cursor != null)
        {
            NeedSyncElement needSyncElement;
            cursor.moveToFirst();
            if (cursor.getCount()>0) {
                while (!cursor.isAfterLast()) {
                    needSyncElement = cursorToNeedSyncElement(cursor);
                    needSyncElements.add(needSyncElement);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        else
            needSyncElements = new ArrayList<NeedSyncElement>();

        return needSyncElements;
    }

    public void deleteNeedSyncElsForGSMSync(){
        ArrayList<NeedSyncElement> needSyncElements = new ArrayList<NeedSyncElement>();

        // Deletes every row whose type is not 39–42, the same set that getNeedSyncElsForNearbySync
        // reads, not the set filtered by getNeedSyncElsForGSMSync.
        context.getContentResolver().delete(mUri,
                "(type <> 39) AND "+
                        "(type <> 41) AND "+
                        "(type <> 40) AND "+
                        "(type <> 42)",
                null);
    }

    //Получение элемента, который требуется синхронизировать, по ИД
    public NeedSyncElement getNeedSyncElementById(String _id)
    {
        NeedSyncElement returnNeedSyncElement;
        // The id goes into the selection unquoted, unlike the quoted filters used by update and
        // delete.
        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns,
                "_id = " + _id, null, null);

        if (cursor != null)
        {
            cursor.moveToFirst();
            returnNeedSyncElement = cursorToNeedSyncElement(cursor);
            cursor.close();
        }
        else
            returnNeedSyncElement = new NeedSyncElement();
        return returnNeedSyncElement;
    }

    public boolean deleteNeedSyncElements(){
        // Passing no selection deletes every row; the method returns true only if at least one row
        // was removed, so an already empty table gives false.
        int i = context.getContentResolver().delete(mUri, null, null);

        if (i>0)
            return true;
        else
            return false;
    }

    /**
     * Same count as getNeedSyncElementListSize, returned as int.
     */
    public int getNeedSyncElsCount(){
        int i;

        Cursor cursor = context.getContentResolver().query(mUri,
                idColumn, null, null, null);

        if (cursor != null)
        {
            i = cursor.getCount();
            cursor.close();
        }
        else
            i = 0;
        return i;
    }

    /**
     * Keeps the caller's _id and date, and replaces any row that conflicts on a unique key.
     */
    public void replace(NeedSyncElement _needSyncElement){
        SQLiteDatabase database = ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        String sql_insert_or_replace = "INSERT OR REPLACE INTO need_sync_elements ("+
                "_id, "+
                "type, "+
                "mode, "+
                "need_id, "+
                "message, "+
                "date) "+
                "VALUES (?, ?, ?, ?, ?, ?);";

        database.execSQL(sql_insert_or_replace, new Object[]{_needSyncElement._id, _needSyncElement.type,
                _needSyncElement.mode, _needSyncElement.need_id, _needSyncElement.message, _needSyncElement.date});

    }

    /**
     * Reads fixed positions 0–5 in allColumns order, with date read as an int; the cursor must
     * already be on a row, and an empty cursor gives a default NeedSyncElement.
     */
    public NeedSyncElement cursorToNeedSyncElement(Cursor cursor) {
        if (cursor.getCount()>0){
            NeedSyncElement needSyncElement = new NeedSyncElement(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getString(4),
                    cursor.getInt(5));
            return needSyncElement;
        }
        else
            return new NeedSyncElement();
    }
}
