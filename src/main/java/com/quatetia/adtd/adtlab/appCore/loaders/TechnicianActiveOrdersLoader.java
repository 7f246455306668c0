/*
 * Loads the current technician's orders on a background thread and passes them to the payment
 * fragment's setOrders. The technician id comes from shared preferences. The all flag chooses the
 * full-calculation query: every order when true, only sent ones when false. Cancellation is
 * checked between steps, and a cancelled task returns null and skips setOrders.
 */
package com.quatetia.adtd.adtlab.appCore.loaders;

import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.MultTechnicianPaymentFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.ArrayList;
import java.util.List;

public class TechnicianActiveOrdersLoader extends AsyncTask<Doctor, Void, List<Detail>> {
    private MultTechnicianPaymentFragment fragment;
    public static final String TAG = "TechActiveOrdLoader";
    /**
     * The field starts empty and is filled once, because an AsyncTask instance can only be
     * executed once.
     */
    private List<Detail> details=new ArrayList<>();
    private boolean all;

    public TechnicianActiveOrdersLoader(MultTechnicianPaymentFragment fragment, boolean all) {
        this.fragment = fragment;
        this.all=all;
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
        // The stored id must be numeric text, since Integer.valueOf throws NumberFormatException
        // for null or non-numeric input.
        String currentTechnicianId = SharedPreferenceHelper.getCurrentTechnicianID(ADTD_Application.getContext());

        if(all) {
            details.addAll(detailsDataSource.getTechniciansAllOrdersForFullCalculation(Integer.valueOf(currentTechnicianId)));
        } else {
            // With all false this is the same query MoneyLoaderForTechnician sums.
            details.addAll(detailsDataSource.getTechniciansSentOrdersForFullCalculation(Integer.valueOf(currentTechnicianId)));

        }
        if (isCancelled()) {
            return null;
        }

        return details;
    }

    @Override
    protected void onPostExecute(List<Detail> details) {
        super.onPostExecute(details);
        // Guards against handing the orders to the fragment after a late cancel.
        if (!isCancelled()) {

            fragment.setOrders(details);
        }
    }
}
