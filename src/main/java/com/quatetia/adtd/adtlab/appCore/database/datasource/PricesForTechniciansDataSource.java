/*
 * Reads and writes technician price rows. Each row ties a technicianId and a toothId (the object's
 * elementId) to a price and a needSync flag. A single instance, made once by newInstance and
 * returned by getInstance, keeps the Context statically and routes most work through
 * PricesForTechniciansContentProvider's URI, while replace and insert write straight into the
 * techniciansPrices table via ADTD_LocalDBHelper. Row-returning queries request allColumns and
 * convert rows with cursorToPrice, which reads by column position. createPrice also queues the new
 * row for nearby sync when that option is enabled in shared preferences, and single-row lookups
 * that find nothing yield an empty PriceForTechnician rather than null.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.contentProviders.PricesForTechniciansContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Access to the local technicians prices table through PricesForTechniciansContentProvider
 */
public class PricesForTechniciansDataSource {

    private final static String TAG_DEBUG = "PricesForTechDataSource";

    /**
     * Content URI of PricesForTechniciansContentProvider; all methods except replace and insert go
     * through it.
     */
    Uri mUri = PricesForTechniciansContentProvider.CONTENT_URI;
    private static Context context;

    /**
     * Order matters: cursorToPrice reads index 0 _id, 1 technicianId, 2 toothId, 3 price, 4
     * needSync.
     */
    private String[] allColumns = { "_id", "technicianId", "toothId", "price", "needSync" };
    /**
     * Projection for getPricesListSize, which only counts rows.
     */
    private String[] idColumn = { "_id" };

    // Singleton
    private static PricesForTechniciansDataSource mInstance = null;

    /**
     * Returns null until newInstance has run.
     */
    public static PricesForTechniciansDataSource getInstance() {
        return mInstance;
    }

    /**
     * Creates the instance only once; later calls keep the first Context and ignore the new one.
     */
    public static void newInstance(Context _context) {
        if (mInstance == null)
            mInstance = new PricesForTechniciansDataSource(_context);
    }

    private PricesForTechniciansDataSource(Context _context) {
        context = _context;
    }


    /**
     * Insert single price into local database
     * @param price - PriceForTechnician object to insert into DB
     * @return PriceForTechnician - full object that was inserted into DB
     */
    public PriceForTechnician createPrice(PriceForTechnician price) {
        Log.e(TAG_DEBUG, "CREATE PriceForTechnician 1 objectId=" + price.elementId + " price=" + price.newPrice);
        ContentValues values = new ContentValues();
        values.put("technicianId", price.technicianId);
        values.put("toothId", price.elementId);
        values.put("price", price.newPrice);
        // New rows always start with needSync set to 1; the passed object's needSync is not read
        // here.
        values.put("needSync", 1);
        Uri uri = context.getContentResolver().insert(mUri, values);

        PriceForTechnician newPrice = new PriceForTechnician();

        if(uri != null) {
            // The inserted row's id is taken from the second path segment of the URI the provider
            // returns, and is used to read the full row back with its generated _id.
            String rowId = uri.getPathSegments().get(1);


            String strFilter = "_id = ?";
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, strFilter, new String[] { rowId }, null);

            if(cursor != null) {
                // The cursor must sit on the row before cursorToPrice reads it; with no matching
                // row an empty object is returned.
                cursor.moveToFirst();
                newPrice = cursorToPrice(cursor);
                cursor.close();
                Log.d(TAG_DEBUG, "CREATE PRICE_FOR_TECHNICIANS " + newPrice.toString());

                // The sync entry is added only when nearby sync is enabled and the read-back
                // cursor exists; its id is the new row's _id passed through Integer.valueOf, so it
                // must hold a decimal integer string.
                boolean res = SharedPreferenceHelper.isNearbySyncEnabled(context);
                if(res) {
                    // 28: prices for technicians element type, 1: sync action
                    SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN, ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(newPrice._id), "");
                }
            }
        }
        // An empty object comes back if the insert returned no URI or no cursor came back.
        return newPrice;
    }




    /**
     * Update single price in DB
     * @param price - PriceForTechnician object to update
     * @return PriceForTechnician - full object that was updated
     */
    public PriceForTechnician updatePrice(PriceForTechnician price) {
        String rowId = price._id;

        ContentValues values = new ContentValues();
        values.put("technicianId", price.technicianId);
        values.put("toothId", price.elementId);
        values.put("price", price.newPrice);
        values.put("needSync", 1);
        String strFilter = "_id = ?";
        String[] selectionArgs = { rowId };
        // Update and read-back both select by _id; the affected-row count is ignored, so a missing
        // row comes back as an empty object. Unlike createPrice, no nearby sync entry is queued
        // here.
        context.getContentResolver().update(mUri, values, strFilter, selectionArgs);

        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                strFilter, selectionArgs, null);

        PriceForTechnician upPrice = new PriceForTechnician();

        if(cursor != null) {
            cursor.moveToFirst();
            upPrice = cursorToPrice(cursor);
            cursor.close();

            Log.i(TAG_DEBUG, "PriceForTechnician с ид = '"+ rowId +"' был обновлен");
        }

        return upPrice;
    }

    /**
     * Delete single price from DB
     * @param price - PriceForTechnician object to delete
     */
    public void deletePrice(PriceForTechnician price) {
        String rowId = price._id;

        String strFilter = "_id = ?";
        // Deletes by _id through the provider; a missing row is not reported, and no sync entry is
        // queued.
        context.getContentResolver().delete(mUri, strFilter, new String[] { rowId });

        Log.i(TAG_DEBUG, "PriceForTechnician с ид = '"+ rowId +"' был удален");
    }

    /**
     * Counts the technician's rows by fetching only _id; returns 0 when no cursor comes back.
     */
    public long getPricesListSize(String technicianId) {

        String strFilter = "technicianId = ?";
        Cursor cursor = context.getContentResolver().query(mUri, idColumn,
                strFilter, new String[] { technicianId }, null);

        if(cursor != null) {
            long price = cursor.getCount();
            cursor.close();

            return price;
        } else {
            return 0;
        }
    }

    public List<PriceForTechnician> getPrices(String technicianId, String type) {
        List<PriceForTechnician> prices = new ArrayList<PriceForTechnician>();

        // toothId is matched as a prefix: type "T" becomes "T%", matching "T1" and "T12"; any % or
        // _ inside type act as wildcards too.
        String strFilter = "(technicianId = ?) AND" +
                "(toothId LIKE ?)";
        String orderBy = "toothId ASC";
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                strFilter, new String[] { technicianId, type + "%" }, orderBy);

        if(cursor != null) {
            cursor.moveToFirst();
            if(cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    PriceForTechnician price = cursorToPrice(cursor);
                    prices.add(price);
                    cursor.moveToNext();
                }
            }

            // make sure to close the cursor
            cursor.close();
        } else {
            prices = new ArrayList<PriceForTechnician>();
        }
        return prices;
    }

    /**
     * Uses the same technician and prefix filter as getPrices, but rows come back in _id order
     * instead of toothId order.
     */
    public List<PriceForTechnician> getPricesSortedById(String technicianId, String type) {
        List<PriceForTechnician> prices = new ArrayList<PriceForTechnician>();

        String strFilter = "(technicianId = ?) AND" +
                "(toothId LIKE ?)";
        String orderBy = BaseColumns._ID + " ASC";
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                strFilter, new String[] { technicianId, type + "%" }, orderBy);

        if(cursor != null) {
            cursor.moveToFirst();
            if(cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    PriceForTechnician price = cursorToPrice(cursor);
                    prices.add(price);
                    cursor.moveToNext();
                }
            }

            // make sure to close the cursor
            cursor.close();
        } else {
            prices = new ArrayList<PriceForTechnician>();
        }
        return prices;
    }

    /**
     * Matches toothId exactly against type and id joined together, e.g. type "T" and id "12" give
     * "T12". No technician filter is applied, so rows of every technician for that element are
     * returned.
     */
    public List<PriceForTechnician> getPricesByTypeId(String type, String id) {
        List<PriceForTechnician> prices = new ArrayList<PriceForTechnician>();

        String strFilter = "(toothId = ?)";
        String orderBy = BaseColumns._ID + " ASC";
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                strFilter, new String[] { type + id }, orderBy);

        if(cursor != null) {
            cursor.moveToFirst();
            if(cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    PriceForTechnician price = cursorToPrice(cursor);
                    prices.add(price);
                    cursor.moveToNext();
                }
            }

            // make sure to close the cursor
            cursor.close();
        } else {
            prices = new ArrayList<PriceForTechnician>();
        }
        return prices;
    }

    /**
     * Returns every row with no filter, ordered so that rows of the same technicianId sit
     * together.
     */
    public List<PriceForTechnician> getAllPrices() {
        List<PriceForTechnician> prices = new ArrayList<PriceForTechnician>();


        String orderBy = "technicianId ASC";
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                null, null, orderBy);

        if(cursor != null) {
            cursor.moveToFirst();
            if(cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    PriceForTechnician price = cursorToPrice(cursor);
                    prices.add(price);
                    cursor.moveToNext();
                }
            }

            // make sure to close the cursor
            cursor.close();
        } else {
            prices = new ArrayList<PriceForTechnician>();
        }
        return prices;
    }

    public HashMap<String, PriceForTechnician> getPartPrices(long startPos, long showedItems, String technicianId, String type) {
        HashMap<String, PriceForTechnician> prices = new HashMap<String, PriceForTechnician>();

        String strFilter = "(technicianId = ?) AND" +
                "(toothId LIKE ?)";
        // LIMIT and OFFSET ride on the sort argument, which ends up in the ORDER BY text; startPos
        // 20 and showedItems 10 return rows 21 to 30 in toothId order.
        String orderBy = "toothId ASC " +
                " LIMIT " + showedItems + " OFFSET " + startPos;
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                strFilter, new String[] { technicianId, type + "%" }, orderBy);

        if(cursor != null) {
            cursor.moveToFirst();
            if(cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    PriceForTechnician price = cursorToPrice(cursor);
                    // Rows are keyed by _id in a HashMap, so the toothId order from the query is
                    // not kept.
                    prices.put(price._id,price);
                    cursor.moveToNext();
                }
            }

            // make sure to close the cursor
            cursor.close();
        } else {
            prices = new HashMap<String, PriceForTechnician>();
        }
        return prices;
    }

    /**
     * Returns the first row with this _id, or an empty object if none matches or no cursor comes
     * back.
     */
    public PriceForTechnician getPriceById(String rowId) {

        String strFilter = "_id = ?";
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                strFilter, new String[] { rowId }, null);

        PriceForTechnician price;
        if(cursor != null) {
            cursor.moveToFirst();
            price = cursorToPrice(cursor);
            cursor.close();
        } else {
            price = new PriceForTechnician();
        }

        return price;
    }

    /**
     * Looks up one technician's price for one element by exact toothId; only the first match is
     * returned if there are several.
     */
    public PriceForTechnician getPriceByTechnicianVsObject(String technicianId, String objectId) {

        String strFilter = "(technicianId = ?) AND (toothId = ?)";
        Cursor cursor = context.getContentResolver().query(mUri, allColumns,
                strFilter, new String[] { technicianId, objectId }, null);

        PriceForTechnician price;
        if(cursor != null) {
            cursor.moveToFirst();
            price = cursorToPrice(cursor);
            cursor.close();
        } else {
            price = new PriceForTechnician();
        }

        return price;
    }




    /**
     * Replace single price in DB
     * @param price - PriceForTechnician object to replace
     */
    public void replace(PriceForTechnician price) {
        Log.d("my_logs", "replace() " + price.toString());

        // Writes directly to techniciansPrices through the helper's writable database, bypassing
        // the content provider and queuing no nearby sync entry. INSERT OR REPLACE replaces any
        // row that conflicts on a unique constraint, and the array values bind positionally to the
        // column list.
        SQLiteDatabase database = ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        database.execSQL("INSERT OR REPLACE INTO techniciansPrices (_id, technicianId, toothId, price, needSync)"
                + " VALUES (?, ?, ?, ?, ?);",
                new Object[] { price._id,
                        price.elementId,
                        price.technicianId,
                        price.newPrice,
                        price.needSync });
    }

    /**
     * Insert or replace single price in local database
     * @param price - PriceForTechnician object to insert into DB
     */
    public void insert(PriceForTechnician price) {
        Log.d("my_logs", "insert() " + price.toString());

        SQLiteDatabase database = ADTD_LocalDBHelper.getInstance().getWritableDatabase();

        // Uses the same INSERT OR REPLACE as replace, keeping the caller's _id and needSync. The
        // array follows the column list order _id, technicianId, toothId, price, needSync.
        database.execSQL("INSERT OR REPLACE INTO techniciansPrices (_id, technicianId, toothId, price, needSync)"
                + " VALUES (?, ?, ?, ?, ?);",
                new Object[] { price._id,
                        price.technicianId,
                        price.elementId,
                        price.newPrice,
                        price.needSync });
    }


    //================================================================================================================//
    //MARK: Service methods
    //================================================================================================================/

    /**
     * Parse Cursor object into PriceForTechnician object
     * @param cursor Cursor object
     * @return PriceForTechnician from parsed Cursor
     */
    public PriceForTechnician cursorToPrice(Cursor cursor) {
        // A zero-row cursor yields an empty object instead of reading from an invalid position;
        // otherwise columns are read by index in allColumns order.
        if(cursor.getCount() > 0)
            return new PriceForTechnician( cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getDouble(3),
                            cursor.getInt(4) );
        else
            return new PriceForTechnician();
    }



}
