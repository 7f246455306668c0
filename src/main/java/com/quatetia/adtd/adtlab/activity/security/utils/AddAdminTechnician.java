/*
 * Background task that makes the given technician the only stored technician and records it as
 * both the current and the admin technician. If the technicians table has any rows, it clears them
 * with raw SQL, then inserts the technician through TechniciansDataSource. The id of the inserted
 * record is then saved in shared preferences under "technician_id" and as the admin technician id.
 */
package com.quatetia.adtd.adtlab.activity.security.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

public class AddAdminTechnician extends AsyncTask<Void,Void,Void>{

    public final static String TAG="AddAdminTechnician";
    /**
     * Used only to reach shared preferences from the worker thread.
     */
    Context context;
    private Technician technician;

    public AddAdminTechnician(Context context, Technician technician) {
        this.context = context;
        this.technician = technician;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
        int size = techniciansDataSource.getTechnicians().size();
        Log.d(TAG, "size = " + size);
        // replace any existing technicians with the admin technician
        if (techniciansDataSource.getTechnicians().size() > 0){
            ADTD_LocalDBHelper helper = ADTD_LocalDBHelper.getInstance();
            // The delete goes through the database helper directly rather than through
            // TechniciansDataSource.
            helper.getWritableDatabase().execSQL("delete from technicians");
        }
        Technician currentTechnician = techniciansDataSource.createTechnician(technician);
        // Both preference entries take the _id of the record returned by createTechnician, not the
        // _id of the object passed in.
        SharedPreferenceHelper.setString(context, "technician_id", currentTechnician._id);
        SharedPreferenceHelper.setAdminTechnicianId(context, currentTechnician._id);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

}
