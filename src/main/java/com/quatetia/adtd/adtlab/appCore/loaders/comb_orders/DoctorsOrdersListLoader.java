/*
 * Loads every order of one doctor, the first argument given to execute, on a background thread. It
 * passes them to CheckOrdersForActionsActivity through setOrders on the main thread. Cancellation
 * is checked between steps, so a cancelled load returns null and does not update the activity.
 */
package com.quatetia.adtd.adtlab.appCore.loaders.comb_orders;

import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.activity.combination_of_orders.CheckOrdersForActionsActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.ArrayList;
import java.util.List;

public class DoctorsOrdersListLoader extends AsyncTask<Doctor, Void, List<Detail>> {
    private CheckOrdersForActionsActivity activity;
    public static final String TAG = "DoctorsListLoader";
    /**
     * The list starts empty and is filled once, since each task instance can be executed only
     * once.
     */
    List<Detail> details=new ArrayList<>();

    public DoctorsOrdersListLoader(CheckOrdersForActionsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<Detail> doInBackground(Doctor... doctor) {
        if (isCancelled()) {
            return null;
        }

        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();

        if (isCancelled()) {
            return null;
        }

        // At least one Doctor must be passed to execute, or doctor[0] throws
        // ArrayIndexOutOfBoundsException; any further doctors are ignored.
        details.addAll(detailsDataSource.getAllOrdersByDoctor(doctor[0]._id));

        if (isCancelled()) {
            return null;
        }

        return details;
    }


    @Override
    protected void onPostExecute(List<Detail> details) {
        super.onPostExecute(details);
        // A cancel arriving after the query finished still keeps the orders from reaching the
        // activity.
        if (!isCancelled()) {

            activity.setOrders(details);
        }
    }
}
