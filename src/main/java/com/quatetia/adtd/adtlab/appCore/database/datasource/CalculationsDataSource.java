/*
 * Stores calculation records in the same singleton style, through
 * CalculationsContentProvider.CONTENT_URI. Create and update set needSync to 1 and read the row
 * back, and replace writes directly to the calculations table through ADTD_LocalDBHelper. Lists
 * come back sorted by calcDate ascending, either all rows or only those for one detailId. Unlike
 * CAD/CAM records, these rows have no visibility flag, and this class has no delete.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.CalculationsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Calculation;

import java.util.ArrayList;
import java.util.List;

public class CalculationsDataSource  {
    private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.CalculationsDataSource";

    /**
     * Null until newInstance runs, so getInstance returns null before then.
     */
    private static CalculationsDataSource mInstance = null;
    Uri mUri = CalculationsContentProvider.CONTENT_URI;
    /**
     * The order must match cursorToCalculation, which reads money at position 3 as a double and
     * needSync at 5 as an int.
     */
    private String[] allColumns = { "_id", "detailId", "doctorId", "money", "calcDate", "needSync" };
    private String[] idColumn = { "_id" };
    private static Context context;

    public static CalculationsDataSource getInstance(){ return mInstance; };

    /**
     * Only the first call creates the instance; later contexts are ignored.
     */
    public static void newInstance(Context mContext){
        if (mInstance == null) {
            mInstance = new CalculationsDataSource(mContext);
        }
    }

    private CalculationsDataSource(Context context) {
        CalculationsDataSource.context = context;
    }

    /**
     * Inserts a row with needSync 1, takes the new id from the second path segment of the returned
     * URI, and re-queries it. The model's _id and needSync are not used. A null URI or cursor
     * gives a blank Calculation.
     */
    public Calculation createCalculation(Calculation calculation) {
        ContentValues values = new ContentValues();
        values.put("detailId", calculation.detailId);
        values.put("doctorId", calculation.doctorId);
        values.put("money", calculation.money);
        values.put("calcDate", calculation.dateCalc);
        values.put("needSync", 1);
        Uri insertUri = context.getContentResolver().insert(mUri, values);

        Calculation newCalculation;

        if (insertUri != null) {
            String id = insertUri.getPathSegments().get(1);
            Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{ String.valueOf(id) }, null);

            if (cursor != null) {
                cursor.moveToFirst();
                newCalculation = cursorToCalculation(cursor);
                cursor.close();
            } else{
                newCalculation = new Calculation();
            }
        } else{
            newCalculation = new Calculation();
        }

        return newCalculation;
    }

    /**
     * Overwrites detailId, doctorId, money and calcDate on the row with this _id, forces needSync
     * to 1, then returns the row as re-read.
     */
    public Calculation updateCalculation(Calculation calculation) {
        String id = calculation._id;

        ContentValues values = new ContentValues();
        values.put("detailId", calculation.detailId);
        values.put("doctorId", calculation.doctorId);
        values.put("money", calculation.money);
        values.put("calcDate", calculation.dateCalc);
        values.put("needSync", 1);
        context.getContentResolver().update(mUri, values, "_id = ?", new String[]{ String.valueOf(id) });

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{ String.valueOf(id) }, null);

        Calculation newCalculation;
        if (cursor != null) {
            cursor.moveToFirst();
            newCalculation = cursorToCalculation(cursor);
            cursor.close();

            Log.i(TAG_DEBUG, "Calc с ид = '" + id + "' был обновлен");
        } else{
            newCalculation = new Calculation();
        }

        return newCalculation;
    }

    /**
     * Returns the calculations for one detailId in ascending calcDate order. The list is empty
     * when nothing matches or the query gives no cursor.
     */
    public List<Calculation> getCalculationsByOrder(String detailId) {
        List<Calculation> calculations = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "(detailId = ?)", new String[]{ String.valueOf(detailId) }, "calcDate ASC");
        Calculation calculation;
        if (cursor != null) {
            cursor.moveToFirst();

            if(cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    calculation = cursorToCalculation(cursor);
                    calculations.add(calculation);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }else{
            calculations = new ArrayList<>();
        }

        return calculations;
    }

    public List<Calculation> getCalculations() {
        List<Calculation> calculations = new ArrayList<>();

        // An empty selection with no arguments asks for every row, and no visibility filter
        // applies here.
        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "", null, "calcDate ASC");
        Calculation calculation;
        if (cursor != null) {
            cursor.moveToFirst();

            if(cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    calculation = cursorToCalculation(cursor);
                    calculations.add(calculation);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }else{
            calculations = new ArrayList<>();
        }

        return calculations;
    }

    /**
     * Returns the row for this id, or a blank Calculation when no row matches or the cursor is
     * null.
     */
    public Calculation getCalculationById(String id) {
        Calculation newCalculation;

        Cursor cursor = context.getContentResolver().query(mUri, allColumns, "_id = ?", new String[]{ String.valueOf(id) }, null);

        if (cursor != null) {
            cursor.moveToFirst();
            newCalculation = cursorToCalculation(cursor);
            cursor.close();
        }else{
            newCalculation = new Calculation();
        }

        return newCalculation;
    }

    /**
     * Writes directly to the database and keeps the model's own _id and needSync, so a record can
     * be stored without being marked for sync.
     */
    public void replace(Calculation calculation){
        SQLiteDatabase db = ADTD_LocalDBHelper.getInstance().getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO calculations (_id"
                + ", detailId, doctorId, money, calcDate, "
                + "needSync) VALUES (?, ?, ?, ?, ?, ?);",
                new Object[]{ calculation._id, calculation.detailId, calculation.doctorId,
                        calculation.money, calculation.dateCalc, calculation.needSync });
    }

    /**
     * Maps the current cursor row by position using the allColumns order. An empty cursor gives a
     * blank Calculation.
     */
    public Calculation cursorToCalculation(Cursor cursor) {
        Calculation newCalculation;

        if (cursor.getCount() > 0) {
            newCalculation = new Calculation(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getDouble(3), cursor.getString(4), cursor.getInt(5));
        } else{
            newCalculation = new Calculation();
        }

        return newCalculation;
    }
}
