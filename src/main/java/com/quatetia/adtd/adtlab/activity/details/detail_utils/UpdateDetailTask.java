/*
 * Saves a detail shown in DetailDetailFragment off the UI thread and hands the saved detail back
 * to that fragment. doInBackground picks the main or temporary data source by type and replaces
 * the field with the returned detail. onPostExecute then passes that value to fragment.setDetail
 * on the UI thread.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.activity.details.fragment.DetailDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

public class UpdateDetailTask extends AsyncTask<Void, Void, Long> {
    public static final String TAG = "UpdateDetailTask";
    private Detail detail;
    private DetailDetailFragment fragment;

    public UpdateDetailTask(DetailDetailFragment fragment, Detail detail) {
        this.detail = detail;
        this.fragment = fragment;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        if (detail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
            DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
            // The main store is updated with the cache flag true, unlike the sync tasks, which
            // pass false.
            detail = detailsDataSource.updateDetail(detail, true);
        } else {
            // Every type other than DEFAULT_DETAIL goes to the temporary store.
            TempDetailsForConfirmingDataSource detailsDataSource =
                    TempDetailsForConfirmingDataSource.getInstance();
            detail = detailsDataSource.updateDetail(detail);
        }

        // The Long result is unused; null is returned every time.
        return null;
    }

    @Override
    protected void onPostExecute(Long aVoid) {
        super.onPostExecute(aVoid);
        // A null detail or fragment makes these calls throw NullPointerException, which is printed
        // and not rethrown, so the task ends quietly.
        try {
            Log.e(TAG, "UU" + detail.teeth);
            fragment.setDetail(detail);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
