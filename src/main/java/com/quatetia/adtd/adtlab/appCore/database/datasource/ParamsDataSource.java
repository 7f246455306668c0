/*
 * Stores application settings as rows of _key, _value and the needSync and needGSync flags through
 * ParamContentProvider, looked up by key instead of by a numeric id. It uses the same singleton
 * pattern, so newInstance(Context) must run before getInstance. Create and update both read the
 * row back by key, getAllParams builds a map keyed by key, and replace writes straight to the
 * settings table through ADTD_LocalDBHelper.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.ParamContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Param;

import java.util.HashMap;

/*
    Класс загрузки и сохранения класса Param - ParamsDataSource;
    Для связи с локальной БД используется Singleton - ADTD_LocalDBHelper
*/
public class ParamsDataSource {
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.ParamsDataSource";

    /**
     * Null until newInstance runs.
     */
    private static ParamsDataSource mInstance = null;
    /**
     * Shared by all methods and set by the first instance's constructor.
     */
    private static Context context;

    public static ParamsDataSource getInstance() {
        return mInstance;
    }

    /**
     * A second call does nothing, so the first Context stays in use.
     */
    public static void newInstance(Context c) {
        if (mInstance == null)
            mInstance = new ParamsDataSource(c);
    }

    private ParamsDataSource(Context con) {
        context = con;
    }

    /**
     * Every provider call in this class goes to this URI.
     */
    Uri mUri = ParamContentProvider.CONTENT_URI;

    // Database fields
    private String [] allColumns = { "_key",
            "_value",
            "needSync",
            "needGSync"
    };

    //Создание нового параметра приложения (его настройки) в БД
    public Param createParam(Param _param)
    {
        // Unlike the other data sources, the sync flags are stored as the caller gives them, not
        // forced to 1.
        ContentValues values = new ContentValues();
        values.put("_key", _param.key);
        values.put("_value", _param.value);
        values.put("needSync", _param.needSync);
        values.put("needGSync", _param.needGSync);

        // The returned URI is not used; the row is read back by its key instead.
        context.getContentResolver().insert(mUri, values);

        //Getting created param
        Param createdParam;
        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns
                ,"_key = '" + _param.key+"'", null, null);
        if (cursor != null){
            cursor.moveToFirst();
            Param param = cursorToParam(cursor);
            cursor.close();
            createdParam = param;
        } else
            createdParam = new Param();
        return createdParam;
    }

    //Обновление параметра приложения (его настройки) в БД
    public Param updateParam(Param _param)
    {
        Param updatedParam;
        String _paramKey = _param.key;

        ContentValues values = new ContentValues();
        values.put("_key", _param.key);
        values.put("_value", _param.value);
        values.put("needSync", _param.needSync);
        values.put("needGSync", _param.needGSync);

        // _key is also written into the values, so an update keeps the row under the same key it
        // was selected by.
        context.getContentResolver().update(mUri, values, "_key = '" + _paramKey+"'", null);

        //Getting updated param
        Cursor cursor = context.getContentResolver().query(mUri, allColumns
                , "_key = '" + _paramKey + "'", null, null);
        // moveToFirst is part of the check, so a missing key closes the cursor and returns an
        // empty Param instead of calling cursorToParam on no row.
        if (cursor != null && cursor.moveToFirst()){
            Param param = cursorToParam(cursor);
            cursor.close();
            Log.i(TAG_DEBUG,"Значение с ключем = '"+_paramKey+"' было обновлено");
            updatedParam = param;
        } else {
            if (cursor != null)
                cursor.close();
            updatedParam = new Param();
        }
        return updatedParam;
    }

    //Удаление параметра приложения (его настройки) из БД
    public void deleteParam(Param _param)
    {
        String _paramKey = _param.key;
        context.getContentResolver().delete(mUri, "_key"
                + " = '" + _paramKey+"'", null);
        Log.i(TAG_DEBUG,"Значение с ключем = '"+_paramKey+"' было удалено");
    }

    //Получение списка параметров приложения (его настроек) в БД
    public HashMap<String, Param> getAllParams()
    {
        // Keyed by setting key; if two rows share a key, the later row replaces the earlier one in
        // the map.
        HashMap<String, Param> params = new HashMap<String, Param>();
        Cursor cursor = context.getContentResolver().query(mUri, allColumns
                , null, null, null);
        if (cursor!=null)
        {
            cursor.moveToFirst();
            // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty
            // map is returned.
            while (!cursor.isAfterLast()) {
                Param param = cursorToParam(cursor);
                params.put(param.key, param);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return params;
    }

    //Получение параметра приложения (его настройки) по его ключу
    public Param getParamByKey(String key)
    {
        Param returnParam;
        Cursor cursor = context.getContentResolver().query(mUri, allColumns
                , "_key = '" + key + "'", null, null);
        // A key with no row gives an empty Param; a cursor that was opened is closed in either
        // case.
        if (cursor != null && cursor.moveToFirst()){
            Param param = cursorToParam(cursor);
            cursor.close();
            returnParam = param;
        } else {
            if (cursor != null)
                cursor.close();
            returnParam = new Param();
        }
        return returnParam;
    }

    //Удаление всех параметров приложения (их настроек) в БД
    public boolean deleteParams(){
        // Deletes every setting; returns true only if at least one row was removed.
        int i = context.getContentResolver().delete(mUri, null, null);

        if (i>0)
            return true;
        else
            return false;
    }

    /**
     * Writes all four columns as given, replacing any row that conflicts on a unique key.
     */
    public void replace(Param _param){
        SQLiteDatabase database = ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        String sql_insert_or_replace = "INSERT OR REPLACE INTO settings ("+
                "_key, "+
                "_value, "+
                "needSync, "+
                "needGSync) "+
                "VALUES (?, ?, ?, ?);";

        database.execSQL(sql_insert_or_replace, new Object[]{_param.key, _param.value,
                _param.needSync, _param.needGSync});

    }

    /**
     * Reads positions 0–3 in allColumns order without checking for an empty cursor, so the caller
     * must already have the cursor on a row.
     */
    public Param cursorToParam(Cursor cursor) {
        Param param = new Param(cursor.getString(0),
                cursor.getString(1),
                cursor.getInt(2),
                cursor.getInt(3));
        return param;
    }
}
