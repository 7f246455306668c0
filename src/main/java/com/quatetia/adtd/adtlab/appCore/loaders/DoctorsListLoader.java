/*
 * Reads every doctor from the DoctorsDataSource singleton on a background thread, copies them into
 * a new list and hands it to the parent activity on the main thread. Cancellation is checked
 * between steps, so a cancelled load returns null and never reaches setDoctors.
 */
package com.quatetia.adtd.adtlab.appCore.loaders;

import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.activity.doctors.DoctorsListParentActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.ArrayList;
import java.util.List;

public class DoctorsListLoader extends AsyncTask<Void, Void, List<Doctor>> {
    private DoctorsListParentActivity activity;
    public static final String TAG = "DoctorsListLoader";

    public DoctorsListLoader(DoctorsListParentActivity activity) {
        this.activity = activity;
    }


    @Override
    protected List<Doctor> doInBackground(Void... voids) {
        // Each early return of null ends the work once cancel has been called; AsyncTask then runs
        // onCancelled, not onPostExecute.
        if (isCancelled()) {
            return null;
        }

        DoctorsDataSource detailsDataSource = DoctorsDataSource.getInstance();

        if (isCancelled()) {
            return null;
        }

        // Copying into a fresh ArrayList gives the activity a list separate from the one
        // getDoctors returns.
        List<Doctor> doctors = new ArrayList<>();
        if (isCancelled()) {
            return null;
        }

        doctors.addAll(detailsDataSource.getDoctors());

        if (isCancelled()) {
            return null;
        }

        return doctors;
    }


    @Override
    protected void onPostExecute(List<Doctor> doctors) {
        super.onPostExecute(doctors);
        // This check keeps a late-cancelled task from passing its list to the activity.
        if (!isCancelled()) {

            activity.setDoctors(doctors);
        }
    }
}
