/*
 * Reads and writes prosthesis types (name, price, color, removable, CAD/CAM and cast flags, and a
 * sync flag) through TypeProsthesisContentProvider's URI, and can also write rows straight into
 * the type_prosthesis table through ADTD_LocalDBHelper. A single instance is kept in a static
 * field. It must be created with newInstance before getInstance returns anything but null, and the
 * Context passed there is stored statically and used by every query. Creating a type reads the new
 * row back, adds a price row worth 20% for each non-admin technician and starts a GSM price sync;
 * deleting a type removes those price rows again. Every read turns a cursor row into a
 * TypeProsthesis through cursorToTypeProsthesis, which depends on the order of allColumns.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.contentProviders.TypeProsthesisContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.prices.TypeProsthesisPricesGSMSync;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  Класс для работы с таблицей type_prosthesis в базе данных
 *
 *
 *      1.  Поля таблицы
 *          (name, price, typeProsthesisColor, removable, needCadCam, needCast, needSync)
 *
 *
 */

public class TypesProsthesisDataSource{
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.TypesProsthesisDataSource";

    /**
     * Static and set only in the constructor, so it holds the Context from the first successful
     * newInstance call, and all later queries go through it.
     */
    private static Context context;

    private static TypesProsthesisDataSource mInstance = null;

    public static TypesProsthesisDataSource getInstance(){
        return  mInstance;
    }

    /**
     * Creates the instance only on the first call; later calls, even with another Context, keep
     * the first instance and its Context.
     */
    public static void newInstance(Context context){
        if(mInstance == null)
            mInstance = new TypesProsthesisDataSource(context);
    }

    Uri mUri = TypeProsthesisContentProvider.CONTENT_URI ;

    /**
     * Order matters: cursorToTypeProsthesis reads these by index 0 to 7 and passes them to the
     * TypeProsthesis constructor in this order, so adding or moving a column means changing both
     * places.
     */
    private String[] allColumns = { "_id", "name", "price", "typeProsthesisColor", "removable", "needCadCam", "needCast", "needSync"};
    /**
     * Only the id is fetched when rows are just being counted.
     */
    private String[] idColumn = { "_id"};

    private TypesProsthesisDataSource (Context context) {
        TypesProsthesisDataSource.context = context;
    }

    /**
     *  Функция добавления нового типа протеза в базу данных
     *
     * @param typeProsthesis      Тип протеза
     */
    public TypeProsthesis createTypeProsthesis(TypeProsthesis typeProsthesis) {

        // Every created row starts with needSync set to 1, whatever the passed object holds in its
        // own needSync.
        ContentValues values = new ContentValues();

        values.put("name", typeProsthesis.name);
        values.put("price", typeProsthesis.price);
        values.put("typeProsthesisColor", typeProsthesis.colorTypeProsthesis);
        values.put("removable", typeProsthesis.removable);
        values.put("needCadCam", typeProsthesis.needCAD_CAM);
        values.put("needCast", typeProsthesis.needCast);
        values.put("needSync", 1);

        // The provider returns the new row's URI or null; on null nothing else happens and an
        // empty TypeProsthesis is returned.
        Uri insertUri = context.getContentResolver().insert(mUri, values);

        TypeProsthesis retTypeProsthesis = new TypeProsthesis();

        if(insertUri!=null){
            // The second path segment is taken as the new id, e.g. a URI ending in
            // /type_prosthesis/42 gives "42", so the provider's returned URI must carry the id in
            // that position.
            String insertedId = insertUri.getPathSegments().get(1);

            Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                    "_id = '"+insertedId+"'",
                    null, null);
            if(cursor!= null) {
                // Reading the row back gives the stored values, including the generated _id, which
                // the price rows and the sync below both need.
                cursor.moveToFirst();
                retTypeProsthesis = cursorToTypeProsthesis(cursor);
                cursor.close();

                // Prices are added only after the id is known, since each price row refers to the
                // type through "typeProsthesis:" plus this id.
                addPricesForTypeProsthesis(retTypeProsthesis);

                //пытаемся сразу отправить данные в таблицу GSM
                TypeProsthesisPricesGSMSync typePrsPricesGSMSync = new TypeProsthesisPricesGSMSync(retTypeProsthesis);
                // The sync is started after the local rows exist, and the result of execute() is
                // not checked here.
                typePrsPricesGSMSync.execute();
                Log.e(TAG_DEBUG, "Created typeProsthesis =" + typeProsthesis);
            }
        }

        return retTypeProsthesis;
    }

    /**
     *  Функция для обновления существующего типа протеза в базе данных
     *
     * @param typeProsthesis     Тип протеза
     * @return                  услуга/тип протеза,
     *                          пустой объект - ошибка
     */
    public TypeProsthesis updateTypeProsthesis(TypeProsthesis typeProsthesis){

        // Starts empty, so an empty object is returned if the read-back query gives no cursor.
        TypeProsthesis retTypeProsthesis = new TypeProsthesis();

        String id = typeProsthesis._id;

        ContentValues values = new ContentValues();

        values.put("name", typeProsthesis.name);
        values.put("price", typeProsthesis.price);
        values.put("typeProsthesisColor", typeProsthesis.colorTypeProsthesis);
        values.put("removable", typeProsthesis.removable);
        values.put("needCadCam", typeProsthesis.needCAD_CAM);
        values.put("needCast", typeProsthesis.needCast);
        // Setting needSync back to 1 marks the edited row as needing sync again.
        values.put("needSync", 1);

        // The count of updated rows is ignored; the result is judged only by reading the row
        // again.
        context.getContentResolver().update(mUri, values, "_id = '"+id+"'", null);

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                "_id = '"+id+"'",
                null, null);

        if(cursor!= null) {
            cursor.moveToFirst();
            retTypeProsthesis = cursorToTypeProsthesis(cursor);
            cursor.close();

            Log.i(TAG_DEBUG, "TypeProsthesis с ид = '"+id+"' был обновлен");
            // ADTD_Application.update() runs only when the read-back cursor exists, not when the
            // query returns null.
            ADTD_Application.update();
        }


        return retTypeProsthesis;

    }

    /**
     *  Функция для удаления конкретной услуги по ее id
     *
     * @param typeProsthesis     Тип протеза
     */
    public void deleteTypeProsthesis(TypeProsthesis typeProsthesis){

        String id = typeProsthesis._id;

        // The row is deleted first, then the technicians' prices for it. Both steps use only the
        // _id of the passed object, so it needs a valid _id but no other fields.
        context.getContentResolver().delete(mUri,  "_id = '"+id+"'", null);

        deletePricesForTypeProsthesis(typeProsthesis);

        Log.i(TAG_DEBUG, "TypeProsthesis с ид = '"+id+"' был удален");
        ADTD_Application.update();
    }

    /**
     * Узнаем сколько всего услуг/типов протеза в базе данных
     *
     * @return long кол-во услуг/типов протеза в списке
     */
    public long getTypesProsthesisListSize(){

        // Counts rows by fetching only _id for every row; a null cursor counts as 0.
        Cursor cursor = context.getContentResolver().query(mUri, idColumn, null, null, null);
        long total = 0;

        if(cursor!=null) {
            total = cursor.getCount();
            cursor.close();
        }
        return total;
    }

    /**
     *  Получаем часть услуг/типов протеза, отсортированных по имени
     *
     * @param startPos          смещение от начала списка
     * @param count             максимальное количество записей
     * @return                  услуги/типы протеза по их id
     */
    public HashMap<String, TypeProsthesis> getPartTypesProsthesis(long startPos, long count){

        //пустой список
        HashMap<String, TypeProsthesis> listOfTypesProsthesis = new HashMap<>();

        // LIMIT and OFFSET are appended to the sort order string. For example, startPos 20 and
        // count 10 give "name ASC  LIMIT 10 OFFSET 20", which selects the 21st to 30th types by
        // name.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                //     clause                       args
                "", null,
                //     sortOrder
                "name ASC"+"  LIMIT "+count +" OFFSET "+startPos);
        if(cursor!= null) {
            // go over each row, build type prosthesis and add it to list
            cursor.moveToFirst();

            if(cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    TypeProsthesis typeProsthesis1 = cursorToTypeProsthesis(cursor); //для каждой записи получаем строку из бд
                    // Keyed by _id in a HashMap, which keeps no order, so callers that show the
                    // page by name must sort it again.
                    listOfTypesProsthesis.put(typeProsthesis1._id, typeProsthesis1);
                    cursor.moveToNext();
                }
            cursor.close();
        }
        else
            listOfTypesProsthesis = new HashMap<>();

        return  listOfTypesProsthesis;
    }

    /**
     * Получаем все услуги/типы протеза из базы данных
     *
     * @return List<TypesProsthesis> лист с услугами/типом протеза
     */
    public List<TypeProsthesis> getTypesProsthesis(){

        //пустой список
        List<TypeProsthesis> listOfTypesProsthesis = new ArrayList<TypeProsthesis>();

        // Returns every type sorted by name ascending, with no paging; an empty table or a null
        // cursor gives an empty list.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                //  clause                       args
                "", null,
                //  sortOrder
                "name ASC");
        if(cursor!= null) {
            // go over each row, build type prosthesis and add it to list
            cursor.moveToFirst();

            if(cursor.getCount() > 0)
                while (!cursor.isAfterLast()) {
                    TypeProsthesis typeProsthesis = cursorToTypeProsthesis(cursor); //для каждой записи получаем строку из бд
                    listOfTypesProsthesis.add(typeProsthesis);
                    cursor.moveToNext();
                }
            cursor.close();
            Log.e(TAG_DEBUG,"getTypesProsthesis");
        }
        else
            listOfTypesProsthesis = new ArrayList<TypeProsthesis>();

        return  listOfTypesProsthesis;
    }

    public TypeProsthesis getTypeProsthesisById(String id){
        TypeProsthesis retTypeProsthesis;


        // Unlike the other queries, the id goes into the clause without quotes. An id with no
        // matching row yields an empty TypeProsthesis, because cursorToTypeProsthesis checks the
        // row count.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                //  clause             args
                "_id = "+id, null, null);
        if(cursor!= null) {
            cursor.moveToFirst();
            retTypeProsthesis = cursorToTypeProsthesis(cursor);
            cursor.close();
        }
        else
            retTypeProsthesis = new TypeProsthesis();

        return retTypeProsthesis;
    }

    //Вставка данных с помощью SQL
    public void insert(TypeProsthesis typeProsthesis)
    {
        // Writes straight to the database instead of through the content provider, and uses the
        // object's own _id and needSync. INSERT OR REPLACE replaces a row that conflicts on a
        // unique constraint instead of failing.
        SQLiteDatabase db =ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        String query = "INSERT OR REPLACE INTO type_prosthesis" +
                " (_id, name, price, typeProsthesisColor, removable, needCadCam, needCast, needSync)" +
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?);";
        db.execSQL(query, new Object[]{typeProsthesis._id, typeProsthesis.name, typeProsthesis.price, typeProsthesis.colorTypeProsthesis, typeProsthesis.removable, typeProsthesis.needCAD_CAM, typeProsthesis.needCast, typeProsthesis.needSync});

    }

    //Замена данных с помощью SQL
    public void replace(TypeProsthesis typeProsthesis)
    {
        // Runs exactly the same statement and arguments as insert, so the two methods behave
        // identically.
        SQLiteDatabase db =ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        String query = "INSERT OR REPLACE INTO type_prosthesis" +
                " (_id, name, price, typeProsthesisColor, removable, needCadCam, needCast, needSync)" +
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?);";
        db.execSQL(query, new Object[]{typeProsthesis._id, typeProsthesis.name, typeProsthesis.price, typeProsthesis.colorTypeProsthesis, typeProsthesis.removable, typeProsthesis.needCAD_CAM, typeProsthesis.needCast, typeProsthesis.needSync});

    }

    /**
     * Добавляем цены для техников (кроме администраторов) на данный тип протеза
     *
     * @param typeProsthesis     Тип протеза
     */
    public void addPricesForTypeProsthesis(TypeProsthesis typeProsthesis){

        // The technicians are read on every call, so only technicians present at this moment get a
        // price row.
        TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
        //получаем список всех пользователей в базе даннх
        List<Technician> listOfTechnicians = techniciansDataSource.getTechnicians();

        PricesForTechniciansDataSource pricesForTechniciansDataSource = PricesForTechniciansDataSource.getInstance();

        //на каждого добавляем запись в базе PriceForTechnician даннх
        for(Technician tech : listOfTechnicians){
            // Only technicians whose isAdmin equals 0 get a price.
            if(tech.isAdmin == 0){

                // Each price is 20% of the type's price, e.g. a price of 1500 gives 300.0. It is
                // linked to the type by the key "typeProsthesis:" plus its _id, which
                // deletePricesForTypeProsthesis must rebuild exactly.
                PriceForTechnician priceForTechnician = new PriceForTechnician("-1",
                        tech._id,
                        "typeProsthesis:"+typeProsthesis._id,
                        typeProsthesis.price*.2,
                        1);

                pricesForTechniciansDataSource.createPrice(priceForTechnician);
            }
        }

    }

    /**
     * Удаляем цены техников (кроме администраторов) на данный тип протеза
     *
     * @param typeProsthesis     Тип протеза
     */
    private void deletePricesForTypeProsthesis(TypeProsthesis typeProsthesis){

        TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
        //получаем список всех пользователей в базе даннх
        List<Technician> listOfTechnicians = techniciansDataSource.getTechnicians();

        PricesForTechniciansDataSource pricesForTechniciansDataSource = PricesForTechniciansDataSource.getInstance();

        //для каждого удаляем запись в базе PriceForTechnician даннх
        for(Technician tech : listOfTechnicians){
            if(tech.isAdmin == 0){

                // Looks up each price by technician id and the same key format used in
                // addPricesForTypeProsthesis, then deletes it.
                PriceForTechnician priceForTechnician = pricesForTechniciansDataSource.
                        getPriceByTechnicianVsObject(tech._id, "typeProsthesis:"+typeProsthesis._id);

                pricesForTechniciansDataSource.deletePrice(priceForTechnician);
            }
        }

    }

    public TypeProsthesis cursorToTypeProsthesis(Cursor cursor){

        TypeProsthesis typeProsthesis;

        // Reads the current row only, so the caller must have moved the cursor onto a row first. A
        // cursor with no rows gives an empty TypeProsthesis.
        if(cursor.getCount() > 0) {
            typeProsthesis = new TypeProsthesis( cursor.getString(0),
                                     cursor.getString(1),
                                     cursor.getDouble(2),
                                     cursor.getInt(3),
                                     cursor.getInt(4),
                                     cursor.getInt(5),
                                     cursor.getInt(6),
                                     cursor.getInt(7));
        }
        else {
            TypeProsthesis nullTypeProsthesis = new TypeProsthesis();
            typeProsthesis = nullTypeProsthesis;
        }

        return typeProsthesis;

    }

}
