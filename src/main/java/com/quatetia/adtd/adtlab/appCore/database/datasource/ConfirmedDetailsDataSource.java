/*
 * Keeps the confirmed_details records in step with ConfirmedDetail objects; each record holds a
 * confirmed_id, an SMS text and a needSync flag. Reads, inserts, updates and deletes go through
 * ConfirmedDetailsContentProvider, and only replace writes straight to the SQLite database. One
 * shared instance is built by newInstance and fetched by getInstance, so newInstance must run
 * first or getInstance returns null. Every read goes through cursorToDetail, which maps the
 * current row by column position. Write methods re-query the row after writing, and when the
 * provider gives no Uri or cursor they return an empty ConfirmedDetail instead of null.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.contentProviders.ConfirmedDetailsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.models.ConfirmedDetail;

import java.util.ArrayList;
import java.util.List;

public class ConfirmedDetailsDataSource {
    public static final String TAG = "my_logs";
    private static final String TAG_DEBUG = "ConDetailsDataSource";

    private Context context;
    Uri mUri = ConfirmedDetailsContentProvider.CONTENT_URI;

    private static ConfirmedDetailsDataSource mInstance;

    // Список колонок таблицы
    private String[] allColumns = { "_id",
            "confirmed_id",
            "sms_text",
            "needSync"};
    /**
     * Projection used only for counting, so size queries fetch no text columns.
     */
    private String[] idColumn = { "_id" };

    /**
     * Returns null until newInstance has been called.
     */
    public static ConfirmedDetailsDataSource getInstance(){
        return mInstance;
    }


    private ConfirmedDetailsDataSource(Context context) {
        this.context = context;
    }

    /**
     * Only the first call stores a context; later calls are ignored, even when they pass a
     * different context.
     */
    public static void newInstance(Context context){
        if(mInstance==null){
            mInstance = new ConfirmedDetailsDataSource(context);
        }
    }

    /** Создание нового объекта БД
     * @param confirmedDetail - новая запись
     * @return Добавленная запись */
    public ConfirmedDetail createConfirmedDetail(ConfirmedDetail confirmedDetail) {
        ConfirmedDetail newState;

        ContentValues values = new ContentValues();        // Таблица с типами данных в той последовательности, в которой информация будет передоваться в БД

        // _id is not put, so the provider assigns it and hands it back inside the returned Uri.
        values.put("confirmed_id", confirmedDetail.confirmed_id);
        values.put("sms_text", confirmedDetail.sms_text);
        values.put("needSync", confirmedDetail.needSync);
        Uri resultUri = context.getContentResolver().insert(mUri, values);

        if(resultUri!=null){
            // The second path segment of the returned Uri is taken as the new row id, e.g. a path
            // of the form table/42 gives "42", which is then used to re-read the stored row.
            String id = resultUri.getPathSegments().get(1);
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
            if(cursor!=null){
                cursor.moveToFirst();
                newState = cursorToDetail(cursor);
                cursor.close();
                Log.d(TAG, "ConfirmedDetailsDataSource createConfirmedDetail() detail toString: \n" +
                        newState.toString());
                return newState;
            }
        }
        // Reached when insert returned null or the query gave no cursor.
        return new ConfirmedDetail();
    }

    public ConfirmedDetail updateConfirmedDetail(ConfirmedDetail confirmedOrder) {

        // The row is matched by _id, so the passed object must already carry the stored id;
        // confirmed_id itself can be changed by this update.
        String id = confirmedOrder._id;
        ContentValues values = new ContentValues();

        // Перечисление обновляемых данных
        values.put("confirmed_id", confirmedOrder.confirmed_id);
        values.put("sms_text", confirmedOrder.sms_text);
        values.put("needSync", confirmedOrder.needSync);

        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{id});

        // After updating the values, select those values
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        ConfirmedDetail newConfirmedOrder;
        // The re-read shows what the provider stored; if no row has this _id the cursor is empty
        // and cursorToDetail yields an empty detail.
        if(cursor!=null){
            cursor.moveToFirst();
            newConfirmedOrder = cursorToDetail(cursor);
            cursor.close();
            Log.i(TAG_DEBUG, "Detail с ид = '"+id+"' был обновлен");
            Log.i(TAG, "Detail "+newConfirmedOrder.toString());
            return  newConfirmedOrder;
        }
        return  new ConfirmedDetail();
    }

    /** Удаление записи
     * @param confirmedOrder - запись
     */
    public void deleteConfirmedDetail(ConfirmedDetail confirmedOrder) {
        String id = confirmedOrder._id;
        // Hard delete of the row with this _id; when no row matches, nothing is removed.
        context.getContentResolver().delete(mUri, "_id = ?", new String[]{id});
        Log.i(TAG_DEBUG, "ConfirmedDetail с ид = '" + id + "' был удален");
    }

    /** Получение количества записей в таблице */
    public long getConfirmedDetailsListSize(){
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, null, null, null);
        long number = 0;
        if(cursor!=null){
            // Counts every row, whether its needSync is 1 or 0.
            number = cursor.getCount();
            cursor.close();
        }
        return number;
    }

    public List<ConfirmedDetail> getOrdersActive(){
        List<ConfirmedDetail> allOrdersList;
        // Selects only rows still flagged needSync = 1, lowest _id first.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "needSync = 1", null, "_id ASC");
        if(cursor!=null){
            cursor.moveToFirst();
            allOrdersList = new ArrayList<>();
            // The getCount check keeps an empty result from being mapped into a placeholder entry,
            // so zero rows give an empty list.
            if (cursor.getCount()>0) {
                while (!cursor.isAfterLast()) {
                    ConfirmedDetail confirmedOrder = cursorToDetail(cursor);
                    allOrdersList.add(confirmedOrder);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else {
            allOrdersList = new ArrayList<>();
        }
        return allOrdersList;
    }

    public List<ConfirmedDetail> getAllOrders(){
        List<ConfirmedDetail> allOrdersList;
        // Same walk as getOrdersActive but with no filter, so synced and unsynced rows both
        // appear, by ascending _id.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, null, null, "_id ASC");
        if(cursor!=null){
            cursor.moveToFirst();
            allOrdersList = new ArrayList<>();
            if (cursor.getCount()>0) {
                while (!cursor.isAfterLast()) {
                    ConfirmedDetail confirmedOrder = cursorToDetail(cursor);
                    allOrdersList.add(confirmedOrder);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else {
            allOrdersList = new ArrayList<>();
        }
        return allOrdersList;
    }

    /** Получение записи с указанным ИД
     * @param id - ИД записи в БД
     */
    public ConfirmedDetail getConfirmedDetailById(String id) {

        // Only the first matching row is mapped; a missing id gives an empty detail from
        // cursorToDetail.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{id}, null);
        ConfirmedDetail confirmedOrder;
        if(cursor!=null){
            cursor.moveToFirst();
            confirmedOrder = cursorToDetail(cursor);
            cursor.close();
            return confirmedOrder;
        }
        return new ConfirmedDetail();
    }

    public ConfirmedDetail getConfirmedDetailByConfirmedId(String id) {

        // confirmed_id is not the key, so if several rows share it only the first row the provider
        // returns is used.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "confirmed_id = ?", new String[]{id}, null);
        ConfirmedDetail confirmedOrder;
        if(cursor!=null){
            cursor.moveToFirst();
            confirmedOrder = cursorToDetail(cursor);
            cursor.close();
            return confirmedOrder;
        }
        return new ConfirmedDetail();
    }

    public boolean hasConfirmedDetail(String id) {

        // Only rows whose needSync is 0 count, so a detail still waiting to sync makes this return
        // false.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(confirmed_id = ?) AND (needSync = 0)", new String[]{id}, null);
        ConfirmedDetail confirmedDetail;
        if(cursor!=null){
            cursor.moveToFirst();
            confirmedDetail = cursorToDetail(cursor);
            Log.d("parsing", "confirmed_detail = "+confirmedDetail.toString());
            cursor.close();
            // A found row carries its _id, while an empty cursor is mapped to a
            // default-constructed detail; this check on _id is what tells the two apart.
            if(confirmedDetail._id != null) {
                return true;
            }
        }
        return false;
    }

    public void replace(ConfirmedDetail confirmedOrder) {
        SQLiteDatabase sdb = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        // Writes straight to the confirmed_details table through the helper's writable database
        // instead of the content provider, and keeps the caller's _id; INSERT OR REPLACE deletes
        // any row clashing on a unique key before inserting.
        sdb.execSQL("INSERT OR REPLACE INTO confirmed_details"+
                " (_id"+
                ", confirmed_id"+
                ", sms_text"+
                ", needSync"+
                ") VALUES (?, ?, ?, ?);",
                new Object[]{
                        confirmedOrder._id,
                        confirmedOrder.confirmed_id,
                        confirmedOrder.sms_text,
                        confirmedOrder.needSync});
    }

    public ConfirmedDetail cursorToDetail(Cursor cursor) {
        ConfirmedDetail confirmedOrder;
        // Reads the row at the cursor's current position, so callers must move the cursor first;
        // with zero rows there is no valid position, hence the default object.
        if (cursor.getCount()>0) {
            confirmedOrder = new ConfirmedDetail(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
        }else{
            confirmedOrder = new ConfirmedDetail();
        }
        return confirmedOrder;
    }
}
