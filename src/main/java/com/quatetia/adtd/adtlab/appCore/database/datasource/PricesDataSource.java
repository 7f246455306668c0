/*
 * Reads and writes doctor price rows. Each row ties a doctorId and a toothId (the Price's
 * elementId) to a numeric price and a needSync flag. A single instance, created once by
 * newInstance and fetched by getInstance, keeps the Context in a static field and sends most work
 * through the content resolver at PricesContentProvider's URI; replace alone writes straight into
 * the prices table through ADTD_LocalDBHelper. Row-returning queries request allColumns and turn
 * rows into Price objects with cursorToPrice, which reads by column position, so the two must stay
 * in step. Single-row lookups that find nothing yield new Price() rather than null, and list
 * lookups yield an empty collection.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.PricesContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Price;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Access to the local prices table through PricesContentProvider
 */
public class PricesDataSource {

    private final static String TAG_DEBUG = "ADTD_AppCore.database.datasource.PricesDataSource";

    /**
     * Content URI of PricesContentProvider; every method except replace goes through it.
     */
    Uri mUri = PricesContentProvider.CONTENT_URI;
    private static Context context;

    /**
     * cursorToPrice relies on this column order: index 0 _id, 1 doctorId, 2 toothId, 3 price, 4
     * needSync.
     */
    private String[] allColumns = { "_id", "doctorId", "toothId", "price", "needSync" };
    /**
     * Projection for getPricesListSize, which only counts rows and needs no other column.
     */
    private String[] idColumn = { "_id" };

    // Singleton
    private static PricesDataSource mInstance = null;

    /**
     * Returns null until newInstance has been called once.
     */
    public static PricesDataSource getInstance() {
        return mInstance;
    }

    /**
     * Only the first call creates the instance; later calls keep the first Context and ignore the
     * new one.
     */
    public static void newInstance(Context _context) {
        if (mInstance == null)
            mInstance = new PricesDataSource(_context);
    }

    private PricesDataSource(Context _context) {
        context = _context;
    }


    /**
     * Insert single price into local database
     * @param price - Price object to insert into DB
     * @return Price - full object that was inserted into DB
     */
    public Price createPrice(Price price) {
        Log.e(TAG_DEBUG, "CREATE PRICE 1 objectId=" + price.elementId + " price=" + price.newPrice);
        ContentValues values = new ContentValues();
        values.put("doctorId", price.doctorId);
        values.put("toothId", price.elementId);
        values.put("price", price.newPrice);
        // New rows are always marked as needing sync; the passed object's needSync is not read
        // here.
        values.put("needSync", 1);
        Uri uri = context.getContentResolver().insert(mUri, values);

        Price newPrice = new Price();

        if(uri != null) {
            // The provider's returned URI carries the new row id as its second path segment, which
            // is used to read the row back so the result holds the generated _id.
            String rowId = uri.getPathSegments().get(1);


            String strFilter = "_id = ?";
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, strFilter, new String[] { rowId }, null);

            if(cursor != null) {
                // cursorToPrice reads the current row, so the cursor must be moved onto it first;
                // with no matching row it returns an empty Price.
                cursor.moveToFirst();
                newPrice = cursorToPrice(cursor);
                cursor.close();
                Log.e(TAG_DEBUG, "CREATE PRICE 2 objectId=" + newPrice.elementId + " newPrice=" + price.newPrice);
            }
        }
        // An empty Price comes back if the insert returned no URI or the read-back query gave no
        // cursor.
        return newPrice;
    }




    /**
     * Update single price in DB
     * @param price - Price object to update
     * @return Price - full object that was updated
     */
    public Price updatePrice(Price price) {
        String rowId = price._id;

        ContentValues values = new ContentValues();
        values.put("doctorId", price.doctorId);
        values.put("toothId", price.elementId);
        values.put("price", price.newPrice);
        values.put("needSync", 1);
        String strFilter = "_id = ?";
        String[] selectionArgs = { rowId };
        // Update and read-back both select by _id; the affected-row count is not checked, so a
        // missing row surfaces as an empty Price from cursorToPrice.
        context.getContentResolver().update(mUri, values, strFilter, selectionArgs);

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                strFilter, selectionArgs, null);

        Price upPrice = new Price();

        if(cursor != null) {
            cursor.moveToFirst();
            upPrice = cursorToPrice(cursor);
            cursor.close();

            Log.i(TAG_DEBUG, "Price с ид = '"+ rowId +"' был обновлен");
        }

        return upPrice;
    }

    /**
     * Delete single price from DB
     * @param price - Price object to delete
     */
    public void deletePrice(Price price) {
        String rowId = price._id;

        String strFilter = "_id = ?";
        context.getContentResolver().delete(mUri, strFilter, new String[] { rowId });

        Log.i(TAG_DEBUG, "Price с ид = '"+ rowId +"' был удален");
    }

    /**
     * Counts the doctor's rows by fetching only _id; returns 0 when the query yields no cursor.
     */
    public long getPricesListSize(String doctorId) {

        String strFilter = "doctorId = ?";
        Cursor cursor = context.getContentResolver().query(mUri, idColumn,
                strFilter, new String[] { doctorId }, null);

        if(cursor != null) {
            long price = cursor.getCount();
            cursor.close();

            return price;
        } else {
            return 0;
        }
    }

    public List<Price> getPrices(String doctorId, String type) {
        List<Price> prices = new ArrayList<Price>();

        // toothId is matched as a prefix: type "T" becomes "T%", so "T1" and "T12" both match; any
        // % or _ inside type also act as wildcards.
        String strFilter = "(doctorId = ?) AND" +
                                "(toothId LIKE ?)";
        String orderBy = "toothId ASC";
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                strFilter, new String[] { doctorId, type + "%" }, orderBy);

        if(cursor != null) {
            cursor.moveToFirst();
            if(cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Price price = cursorToPrice(cursor);
                    prices.add(price);
                    cursor.moveToNext();
                }
            }

            // make sure to close the cursor
            cursor.close();
        } else {
            prices = new ArrayList<Price>();
        }
        return prices;
    }

    public HashMap<String, Price> getPartPrices(long startPos, long showedItems, String doctorId, String type) {
        HashMap<String, Price> prices = new HashMap<String, Price>();

        String strFilter = "(doctorId = ?) AND" +
                "(toothId LIKE ?)";
        // LIMIT and OFFSET are appended to the sort argument, which ends up as the ORDER BY text;
        // startPos 20 with showedItems 10 yields rows 21 to 30 in toothId order.
        String orderBy = "toothId ASC " +
                " LIMIT " + showedItems + " OFFSET " + startPos;
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                strFilter, new String[] { doctorId, type + "%" }, orderBy);

        if(cursor != null) {
            cursor.moveToFirst();
            if(cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    Price price = cursorToPrice(cursor);
                    // Results are keyed by _id in a HashMap, so the toothId order of the query is
                    // not kept in the returned map.
                    prices.put(price._id,price);
                    cursor.moveToNext();
                }
            }

            // make sure to close the cursor
            cursor.close();
        } else {
            prices = new HashMap<String, Price>();
        }
        return prices;
    }

    /**
     * Returns the first row with this _id, or an empty Price if none matches or no cursor comes
     * back.
     */
    public Price getPriceById(String rowId) {

        String strFilter = "_id = ?";
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                strFilter, new String[] { rowId }, null);

        Price price;
        if(cursor != null) {
            cursor.moveToFirst();
            price = cursorToPrice(cursor);
            cursor.close();
        } else {
            price = new Price();
        }

        return price;
    }

    /**
     * Looks up one doctor's price for one element by exact toothId; if several rows match, only
     * the first is returned.
     */
    public Price getPriceByDoctorVsObject(String doctorId, String objectId) {

        String strFilter = "(doctorId = ?) AND (toothId = ?)";
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                strFilter, new String[] { doctorId, objectId }, null);

        Price price;
        if(cursor != null) {
            cursor.moveToFirst();
            price = cursorToPrice(cursor);
            cursor.close();
        } else {
            price = new Price();
        }

        return price;
    }

    /**
     * Deletes every row through the provider; returns true only if at least one row was removed,
     * so an already empty table gives false.
     */
    public boolean deletePrices() {
        long count = context.getContentResolver().delete(mUri, null, null);
        if(count > 0)
            return true;
        else
            return false;
    }




    /**
     * Replace single price in DB
     * @param price - Price object to replace
     */
    public void replace(Price price) {
        // Writes straight to the prices table via the helper's writable database, bypassing the
        // content provider. INSERT OR REPLACE replaces any row that conflicts on a unique
        // constraint, and unlike createPrice and updatePrice it stores the caller's _id and
        // needSync as given.
        SQLiteDatabase database = ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        database.execSQL("INSERT OR REPLACE INTO prices (_id, doctorId, toothId, price, needSync)"
                + " VALUES (?, ?, ?, ?, ?);",
                new Object[] { price._id,
                        price.doctorId,
                        price.elementId,
                        price.newPrice,
                        price.needSync });
    }


    //================================================================================================================//
    //MARK: Service methods
    //================================================================================================================/

    /**
     * Parse Cursor object into Price object
     * @param cursor Cursor object
     * @return Price from parsed Cursor
     */
    public Price cursorToPrice(Cursor cursor) {
        // A zero-row cursor yields an empty Price instead of reading from an invalid position;
        // otherwise columns are read by index in allColumns order.
        if(cursor.getCount() > 0)
            return new Price( cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getDouble(3),
                            cursor.getInt(4) );
        else
            return new Price();
    }



}
