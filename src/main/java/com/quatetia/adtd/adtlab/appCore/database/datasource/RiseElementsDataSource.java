/*
 * Stores and reads rise elements (name, two prosthesis criteria, percent and a sync flag) through
 * a content provider, using one shared instance that newInstance must create before getInstance
 * returns non-null. Creating an element inserts the row, reads it back by the new id, adds a price
 * for each non-admin technician and starts a price sync. Deleting removes the row and those
 * prices. Queries that return elements map rows through cursorToRiseElement by column position,
 * while replace writes straight to the SQLite database instead of going through the provider.
 */
package com.quatetia.adtd.adtlab.appCore.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.RiseElementsContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.prices.RiseElementPricesGSMSync;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RiseElementsDataSource {
	private static final String TAG_DEBUG = "ADTD_AppCore.database.datasource.RiseElementsDataSource";
  Uri mUri = RiseElementsContentProvider.CONTENT_URI;

	 /**
	  * Static, so the context passed to the constructor is shared by every call on the single
	  * instance.
	  */
	 private static Context context;
	 /**
	  * The order matters: cursorToRiseElement reads columns by index 0 to 5 in exactly this
	  * sequence.
	  */
	 private String[] allColumns = { "_id", "name",
			 "criterion_typeProsthesis",
			 "criterion_elementProsthesis", "percent",
			 "needSync"};
  	private String[] idColumn = {"_id"};


	 private static RiseElementsDataSource mInstance;
	
	/**
	 * Returns null until newInstance has been called.
	 */
	public static RiseElementsDataSource getInstance(){
		return mInstance;
	}

	/* Статические методы */
	
	public static void newInstance(Context ctx) {
		// Only the first call creates the instance, so a context passed in later calls is ignored.
		if (mInstance == null) {
			mInstance = new RiseElementsDataSource(ctx);
		}
	}

	/* конец статических методов */

    private RiseElementsDataSource(Context ctx){
		super();
		context = ctx;
	}
	
	public RiseElement createRiseElement(RiseElement re) {
		ContentValues values = new ContentValues();
	    values.put("name", re.name);
	    values.put("criterion_typeProsthesis", re.criterion_typeProsthesis);
	    values.put("criterion_elementProsthesis", re.criterion_elementProsthesis);
	    values.put("percent", re.percent);
	    // Every create and update sets needSync to 1, marking the row as changed locally.
	    values.put("needSync", 1);

		Uri newUri = context.getContentResolver().insert(mUri, values);
		RiseElement newRiseElement;
		
		if (newUri != null){
			// The second path segment of the URI returned by insert is taken as the new row id.
			String newRiseElementId = newUri.getPathSegments().get(1);

			Cursor c = context.getContentResolver().query(mUri, allColumns,
					"_id = ?", new String[]{newRiseElementId}, null);

			if (c != null) {
				// If the query matched no row, cursorToRiseElement sees a count of zero and
				// returns an empty RiseElement.
				c.moveToFirst();
				newRiseElement = cursorToRiseElement(c);
				c.close();
				// Prices are added only after the row is read back, so their keys use the stored
				// _id.
				this.addPricesForRiseElement(newRiseElement);
				RiseElementPricesGSMSync rPGSMS = new RiseElementPricesGSMSync(newRiseElement);
				rPGSMS.execute();
			} else {
				newRiseElement = new RiseElement();
			}
		}else{
			newRiseElement = new RiseElement();
		}
			
		return newRiseElement;
	}
	
	public RiseElement updateRiseElement(RiseElement re){
		String id = re._id;
		
		ContentValues values = new ContentValues();
		values.put("name", re.name);
		values.put("criterion_typeProsthesis", re.criterion_typeProsthesis);
		values.put("criterion_elementProsthesis", re.criterion_elementProsthesis);
		values.put("percent", re.percent);
		values.put("needSync", 1);
		
		// The number of updated rows is not checked; the row is queried again to build the result.
		context.getContentResolver().update(mUri, values,
				"_id = ?", new String[]{id});

		RiseElement ut;
		Cursor c = context.getContentResolver().query(mUri, allColumns,
				"_id = ?", new String[]{id}, null);
		if (c != null) {
			c.moveToFirst();
			ut = cursorToRiseElement(c);

			c.close();
			Log.i(TAG_DEBUG, "Удорожающий элемент с ид = '" + id + "' был обновлен");
		} else {
			ut = new RiseElement();
		}
		return ut;
	}
	
	public void deleteRiseElement(RiseElement userType){
		String id = userType._id;
		context.getContentResolver().delete(mUri, "_id = ?", new String[]{id});
		// Prices are removed by the same "riseElements:<id>" key that addPricesForRiseElement
		// creates.
		deletePricesForRiseElement(userType);
		Log.i(TAG_DEBUG, "Удорожающий элемент с ид = '" + id + "' был удален");
	}
	
	public long getRiseElementListSize(){
		long result;
		// Only _id is queried because just the row count is needed; a null cursor counts as 0.
		Cursor c = context.getContentResolver().query(mUri, idColumn, null, null, null);

		if (c != null) {
			result = c.getCount();
			c.close();
		}else{
			result = 0;
		}
		
		return result;
	}
	
	public HashMap<String,RiseElement> getPartRiseElements(long offset,long limit){
		HashMap<String, RiseElement> riseelList = new HashMap<String,RiseElement>();
		// LIMIT and OFFSET are appended to the sort order, so rows are sorted by name first; with
		// offset 20 and limit 10 the 21st to 30th names are returned. Keying the result by _id in
		// a HashMap does not keep that order.
		Cursor c = context.getContentResolver().query(
				mUri, 
				allColumns, 
				"", // where
				null, 
				"name" + " ASC "+" LIMIT "+limit+" OFFSET "+offset
				);

		if (c != null) {
			c.moveToFirst();
			if(c.getCount()>0){

				while (!c.isAfterLast()) {
					RiseElement tmp_riseel = cursorToRiseElement(c);
					riseelList.put(tmp_riseel._id, tmp_riseel);
					c.moveToNext();
				}
			}
			c.close();
		}else{
			riseelList = new HashMap<String,RiseElement>();
		}
		return riseelList;
	}

	/**
	 * Unlike getPartRiseElements, this returns every row, and the list keeps the name order.
	 */
	public List<RiseElement> getRiseElementsList(){
		List<RiseElement> riseelList = new
				ArrayList<RiseElement>();
		Cursor c = context.getContentResolver().query(
				mUri,
				allColumns,
				"", // where
				null,
				"name" + " ASC"
		);

		if (c != null) {
			c.moveToFirst();
            if(c.getCount()>0){

                while (!c.isAfterLast()) {
                    RiseElement tmp_riseel = cursorToRiseElement(c);
                    riseelList.add(tmp_riseel);
                    c.moveToNext();
                }
            }
			c.close();
		}else{
			riseelList = new ArrayList<RiseElement>();
		}
		return riseelList;
	}

	public RiseElement getRiseElementById(String id){
		RiseElement ut;

		Cursor c = context.getContentResolver().query(mUri, allColumns, "_id" + " = ?", new String[]{id}, null);
		if (c != null) {
			c.moveToFirst();
			// An unknown id gives an empty cursor, so an empty RiseElement is returned instead of
			// null.
			ut = cursorToRiseElement(c);

			c.close();	
		}else{
			ut = new RiseElement();
		}
		
		return ut;
	}

	public void replace(RiseElement riseel){
		Log.d("my_logs", riseel.toString());

		// INSERT OR REPLACE overwrites any row that conflicts on a key, and needSync comes from
		// the object instead of being forced to 1.
		SQLiteDatabase mDb = ADTD_LocalDBHelper.getInstance().getWritableDatabase();

		mDb.execSQL("INSERT OR REPLACE INTO " + "rise_" +
				" (" + "_id" + ", "
				+ "name" + ", "
				+ "criterion_typeProsthesis" + ", "
				+ "criterion_elementProsthesis" + ", "
				+ "percent" + ", "
				+ "needSync" + ") " +
				"VALUES (?, ?, ?, ?, ?, ?);",
				new Object[]{riseel._id, riseel.name, riseel.criterion_typeProsthesis,
						riseel.criterion_elementProsthesis, riseel.percent, riseel.needSync});
	}
	
	public void addPricesForRiseElement(RiseElement re){
		TechniciansDataSource techDS = TechniciansDataSource.getInstance();

		List<Technician> tmp_tList = techDS.getTechnicians();
		PricesForTechniciansDataSource priceDS = PricesForTechniciansDataSource.getInstance();
		for(Technician technician : tmp_tList){
			// Technicians with a non-zero isAdmin get no price for the element.
			if(technician.isAdmin != 0){
				continue;
			}

			// The price amount is percent times 0.2, truncated toward zero: a percent of 37 gives
			// 7.4 and stores 7.
			PriceForTechnician price = new PriceForTechnician(
					"-1",
					technician._id,
					"riseElements:"+re._id,
					Double.valueOf(re.percent * 0.2).intValue(),
					1
			);

			priceDS.createPrice(price);
		}
	}
	
	private void deletePricesForRiseElement(RiseElement re){
		TechniciansDataSource techDS = TechniciansDataSource.getInstance();

		List<Technician> tmp_tList = techDS.getTechnicians();
		PricesForTechniciansDataSource priceDS = PricesForTechniciansDataSource.getInstance();
		
		for(Technician technician : tmp_tList){
			if(technician.isAdmin != 0){
				continue;
			}
			
			// Each price is found by the technician id plus the key built in
			// addPricesForRiseElement, and then deleted.
			PriceForTechnician price = priceDS.getPriceByTechnicianVsObject(technician._id, "riseElements:"+re._id);
			priceDS.deletePrice(price);
		}
	}

	public RiseElement cursorToRiseElement(Cursor c){
		RiseElement ut;
        // The count check lets callers pass a cursor with no rows and still get a non-null
        // element.
        if(c.getCount()>0){
            ut = new RiseElement(
                    c.getString(0), //ид
                    c.getString(1), //имя
                    c.getString(2), //тип протеза
                    c.getString(3), //элемент
                    c.getInt(4),
                    c.getInt(5)
            );
        }else{
            ut = new RiseElement();
        }
		return ut;
	}
	
}
