package com.quatetia.adtd.adtlab.activity.security.utils;

import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads technicians on a worker thread and hands the list to delegate in onPostExecute. A
 * technician id of "0" loads every technician; any other id loads that technician followed by the
 * admin. remove() stops delivery of the result but does not stop the loading.
 */
public class LoadTechniciansListData extends AsyncTask<Void,Void,List<Technician>>{

    /**
     * Must be assigned before the task completes, because onPostExecute calls it without a null
     * check unless remove was called.
     */
    public AsyncResponse delegate = null;
    private String technicianStr = "";
    private boolean removed = false;

    public LoadTechniciansListData(String technician) {
        this.technicianStr = technician;
    }

    /**
     * Only sets the flag, so background loading still runs to the end and only the callback is
     * skipped.
     */
    protected void remove () {
        removed = true;
    }

    @Override
    protected List<Technician> doInBackground(Void... voids) {
        TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
        techniciansDataSource.getTechnicianAdmin();
        List<Technician> technicianList = new ArrayList<>();
        // "0" means all technicians; otherwise the given one plus the admin
        if (!technicianStr.equals("0")) {
            // For example, "7" yields a two-element list: the result of getTechnicianById("7"),
            // then the admin technician.
            technicianList.add(techniciansDataSource.getTechnicianById(technicianStr));
            technicianList.add(techniciansDataSource.getTechnicianAdmin());
        }else{
            technicianList.addAll(techniciansDataSource.getTechnicians());
        }
        return technicianList;
    }

    @Override
    protected void onPostExecute(List<Technician> technicianList) {
        super.onPostExecute(technicianList);
        // Delivery happens on the UI thread, and only when remove was not called first.
        if (!removed) {
            delegate.processFinish(technicianList);
        }
    }
}
