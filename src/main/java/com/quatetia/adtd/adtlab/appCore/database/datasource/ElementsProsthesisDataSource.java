/*
 * Stores element-prosthesis rows (name, price, needSync flag) through
 * ElementsProsthesisContentProvider, behind a singleton that newInstance(Context) must create
 * before getInstance returns anything but null. Creating a row inserts it, reads it back by the id
 * taken from the returned URI, gives every non-admin technician a price of 20% of the element's
 * price, and then starts an ElementProsthesisPricesGSMSync for it. Deleting a row removes it first
 * and then those technician prices. Every read goes through cursorToElementProsthesis, which
 * relies on the column order of allColumns. replace skips the provider and writes straight to the
 * element_prosthesis table through ADTD_LocalDBHelper.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.ElementsProsthesisContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.prices.ElementProsthesisPricesGSMSync;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
    Класс загрузки и сохранения класса ElementProsthesis - ElementsProsthesisDataSource;
    Для связи с локальной БД используется Singleton - ADTD_LocalDBHelper
*/
public class ElementsProsthesisDataSource {
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.ElementsProsthesisDataSource";

    /**
     * Stays null until newInstance runs, so getInstance returns null before that.
     */
    private static ElementsProsthesisDataSource mInstance = null;
    /**
     * Static and set by the constructor, so all methods share the Context of the first newInstance
     * call.
     */
    private static Context context;

    public static ElementsProsthesisDataSource getInstance() {
        return mInstance;
    }

    /**
     * Only the first call builds the instance; later calls, even with another Context, change
     * nothing.
     */
    public static void newInstance(Context c) {
        if (mInstance == null)
            mInstance = new ElementsProsthesisDataSource(c);
    }

    private ElementsProsthesisDataSource(Context con) {
        context = con;
    }

    Uri mUri = ElementsProsthesisContentProvider.CONTENT_URI;

    // Database fields
    private String [] allColumns = { "_id",
            "name",
            "price",
            "needSync"
    };

    /**
     * A one-column projection used only for counting rows, so the count query does not read names
     * or prices.
     */
    private String [] idColumn = { "_id" };

    //Создание нового элемента коронки в БД
    public ElementProsthesis createElementProsthesis(ElementProsthesis _elementProsthesis)
    {
        ContentValues values = new ContentValues();
        values.put("name", _elementProsthesis.name);
        values.put("price", _elementProsthesis.price);
        // needSync is always stored as 1 on create, whatever value the incoming object holds.
        values.put("needSync", 1);

        // This empty object is what the method returns if the insert gives no URI or the read-back
        // query gives no cursor.
        ElementProsthesis createdElementProsthesis = new ElementProsthesis();
        ElementProsthesis elementProsthesis;

        Uri uri = context.getContentResolver().insert(mUri, values);
        if (uri!=null){
            // The new id is the second path segment of the returned URI; for a URI whose path is
            // <table>/17 this gives "17".
            String insertId = uri.getPathSegments().get(1);
            Cursor cursor = context.getContentResolver().query(mUri,
                    allColumns, "_id = '" + insertId + "'", null, null);
            if (cursor != null){
                // If the row is missing, the cursor is empty and cursorToElementProsthesis returns
                // an empty ElementProsthesis instead of failing.
                cursor.moveToFirst();
                elementProsthesis = cursorToElementProsthesis(cursor);
                cursor.close();
                createdElementProsthesis = elementProsthesis;
                //Добавляем цены для коронки из "справочника" технологов
                addPricesForElementProsthesis(elementProsthesis);

                // The sync is built from the re-read element, so it carries the id the database
                // assigned rather than the caller's id.
                ElementProsthesisPricesGSMSync elPrPricesGSMSync = new ElementProsthesisPricesGSMSync(elementProsthesis);
                elPrPricesGSMSync.execute();
                return createdElementProsthesis;
            }
            else return createdElementProsthesis;
        } else return createdElementProsthesis;
    }

    //Обновление элемента коронки в БД
    public ElementProsthesis updateElementProsthesis(ElementProsthesis _elementProsthesis)
    {
        ElementProsthesis updatedElementProsthesis = new ElementProsthesis();
        ElementProsthesis elementProsthesis;
        String _ElementProsthesisId = _elementProsthesis._id;

        ContentValues values = new ContentValues();
        values.put("name", _elementProsthesis.name);
        values.put("price", _elementProsthesis.price);
        // As in create, every update marks the row as needing sync again.
        values.put("needSync", 1);

        // The number of updated rows is not checked; if no row has this _id, the following query
        // finds nothing and an empty ElementProsthesis is returned.
        context.getContentResolver().update(mUri, values, "_id = '" + _ElementProsthesisId + "'", null);

        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns, "_id = '" + _ElementProsthesisId + "'", null, null);
        if (cursor != null){
            cursor.moveToFirst();
            elementProsthesis = cursorToElementProsthesis(cursor);
            cursor.close();
            Log.i(TAG_DEBUG,"ElementProsthesis с ид = '"+_ElementProsthesisId+"' был обновлен");
            updatedElementProsthesis = elementProsthesis;
            return updatedElementProsthesis;
        } else
            return updatedElementProsthesis;
    }

    //Удаление элемента коронки по ИД в БД
    public void deleteElementProsthesis(ElementProsthesis _elementProsthesis)
    {
        String _ElementProsthesisId = _elementProsthesis._id;

        // The row is deleted before its prices, and prices are found by the element id alone, so
        // they are removed even when no row matched.
        context.getContentResolver().delete(mUri, "_id"
                + " = '" + _ElementProsthesisId+"'", null);

        //Удаляем цены для коронки из "справочника" технологов
        deletePricesForElementProsthesis(_elementProsthesis);

        Log.i(TAG_DEBUG,"ElementProsthesis с ид = '"+_ElementProsthesisId+"' был удален");
    }

    //Получение количества элементов коронки в БД
    public long getElementsProsthesisListSize()
    {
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

    //Получение списка элементов коронки с определенного отступа (нужно для пагинации)
    public HashMap<String, ElementProsthesis> getPartElementsProsthesis(long offset, long limit)
    {
        // Keyed by _id; a HashMap keeps no order, so the name ordering of the query is lost in the
        // result.
        HashMap<String, ElementProsthesis> elementsProsthesis = new HashMap<String, ElementProsthesis>();
        // Paging works by appending LIMIT and OFFSET to the sort clause; offset 40 and limit 20
        // give "name ASC  LIMIT 20 OFFSET 40", which is rows 41 to 60 by name.
        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns,
                "",
                null,
                "name ASC " +
                        " LIMIT "+ limit+ " OFFSET "+ offset);

        if (cursor != null)
        {
            ElementProsthesis elementProsthesis;
            cursor.moveToFirst();
            // The getCount check skips the loop for an empty page, so an empty map is returned.
            if (cursor.getCount()>0)
                while (!cursor.isAfterLast()) {
                    elementProsthesis = cursorToElementProsthesis(cursor);
                    elementsProsthesis.put(elementProsthesis._id, elementProsthesis);
                    cursor.moveToNext();
                }
            cursor.close();
        }
        else
            elementsProsthesis = new HashMap<String, ElementProsthesis>();
        return elementsProsthesis;
    }

    //Получение списка элементов коронки
    public List<ElementProsthesis> getElementsProsthesisList()
    {
        // Unlike the paged map, this list keeps the name ascending order of the query.
        List<ElementProsthesis> elementsProsthesis = new ArrayList<ElementProsthesis>();
        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns,
                "",
                null,
                "name ASC");

        if (cursor != null)
        {
            ElementProsthesis elementProsthesis;
            cursor.moveToFirst();
            if (cursor.getCount()>0)
                while (!cursor.isAfterLast()) {
                    elementProsthesis = cursorToElementProsthesis(cursor);
                    elementsProsthesis.add(elementProsthesis);
                    cursor.moveToNext();
                }
            cursor.close();
        }
        else
            elementsProsthesis = new ArrayList<ElementProsthesis>();
        return elementsProsthesis;
    }

    //Получение элемента коронки по ИД
    public ElementProsthesis getElementProsthesisById(String _id)
    {
        ElementProsthesis returnElementProsthesis;
        // The id goes into the selection unquoted, unlike the quoted _id filters in create, update
        // and delete.
        Cursor cursor = context.getContentResolver().query(mUri,
                allColumns,
                "_id = " + _id, null, null);

        if (cursor != null)
        {
            cursor.moveToFirst();
            returnElementProsthesis = cursorToElementProsthesis(cursor);
            cursor.close();
        }
        else
            returnElementProsthesis = new ElementProsthesis();
        return returnElementProsthesis;
    }

    /**
     * Writes the object as given, including its own _id and needSync value, without marking it for
     * sync; a row that conflicts on a unique key is replaced.
     */
    public void replace(ElementProsthesis _elementProsthesis){
        SQLiteDatabase database = ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        String sql_insert_or_replace = "INSERT OR REPLACE INTO element_prosthesis ("+
                "_id, "+
                "name, "+
                "price, "+
                "needSync) "+
                "VALUES (?, ?, ?, ?);";

        database.execSQL(sql_insert_or_replace, new Object[]{_elementProsthesis._id, _elementProsthesis.name,
                _elementProsthesis.price, _elementProsthesis.needSync});

    }

    /**
     * Prices go only to technicians whose isAdmin is 0, keyed by "elementProsthesis:" plus the
     * element id; an element priced 500 gives each one a price of 100.0.
     */
    public void addPricesForElementProsthesis (ElementProsthesis _createdElProsthesis)
    {
        TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
        List<Technician> technicianList = techniciansDataSource.getTechnicians();
        PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();

        for (Technician technician:technicianList) {
            if (technician.isAdmin==0){
                //если это не администратор, то создаем соответствующую цену (20% от цены элемента)
                PriceForTechnician price = new PriceForTechnician("-1",
                        technician._id, "elementProsthesis:" + _createdElProsthesis._id,
                        _createdElProsthesis.price*0.2, 1);
                pricesDataSource.createPrice(price);
            }

        }
    }

    //Удаление цен для элемента коронки
    private void deletePricesForElementProsthesis(ElementProsthesis _createdElProsthesis)
    {
        TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
        List<Technician> technicianList = techniciansDataSource.getTechnicians();
        PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();

        // Each non-admin technician's price is looked up by the same "elementProsthesis:<id>" key
        // that addPricesForElementProsthesis uses, then deleted.
        for (Technician technician:technicianList) {
            if (technician.isAdmin==0){
                PriceForTechnician technicianPrice = pricesDataSource.getPriceByTechnicianVsObject(technician._id,
                        "elementProsthesis:" + _createdElProsthesis._id);
                //если это не администратор, то удаляем соответствующую цену
                pricesDataSource.deletePrice(technicianPrice);
            }

        }
    }

    /**
     * Reads fixed positions 0–3 (id, name, price, needSync), so the cursor must use the allColumns
     * projection and already be on a row; an empty cursor gives a default ElementProsthesis.
     */
    public ElementProsthesis cursorToElementProsthesis(Cursor cursor) {
        if (cursor.getCount()>0){
            ElementProsthesis elementProsthesis = new ElementProsthesis(cursor.getString(0),
                    cursor.getString(1),
                    cursor.getDouble(2),
                    cursor.getInt(3));
            return elementProsthesis;
        }
        else
            return new ElementProsthesis();
    }
}
