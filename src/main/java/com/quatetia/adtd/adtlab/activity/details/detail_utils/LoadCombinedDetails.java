/*
 * Loads every detail that shares a combined id on a background thread, then opens a screen for
 * them from the main thread. Several matching details open a tab screen, and a single one opens
 * the single-detail screen. The activity is held weakly, so nothing opens if it is gone by the
 * time loading ends.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.content.Intent;
import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.activity.details.CombinedDetailsTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailDetailsActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoadCombinedDetails extends AsyncTask<Object, Object, ArrayList<Detail>> {

    public static final String TAG = "LoadCombinedDetails";
    private final WeakReference<ADTD_Activity> activityRef;
    private int combinedId;
    private String clickedDetailId;
    private boolean needShowProgressDialog;

    public LoadCombinedDetails(ADTD_Activity activity, int combinedId, String clickedDetailId, boolean needShowProgressDialog) {
        this.activityRef = new WeakReference<>(activity);
        this.combinedId = combinedId;
        this.clickedDetailId = clickedDetailId;
        this.needShowProgressDialog = needShowProgressDialog;
    }

    @Override
    protected ArrayList<Detail> doInBackground(Object... params) {
        Log.d(TAG, "LoadCombinedDetails!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        DetailsDataSource dataSource = DetailsDataSource.getInstance();
        // The combined id is passed to the query as a string.
        return dataSource.getDetailsByCombinedId(String.valueOf(combinedId));
    }

    @Override
    protected void onPostExecute(ArrayList<Detail> detailArrayList) {
        super.onPostExecute(detailArrayList);
        final ADTD_Activity activity = activityRef.get();
        // Exactly one result opens DetailDetailsActivity. An empty result opens nothing.
        if (activity == null || detailArrayList.isEmpty()) {
            return;
        }
        // Several results, for example three details under combined id 7, go to the tab screen as
        // one parcelable list, together with the clicked detail's id and the progress dialog flag.
        if (detailArrayList.size() > 1) {
            Log.d(TAG, "LoadCombinedDetails details.size() = " + detailArrayList.size());
            final Intent intentCombinedTabsActivity = new Intent(activity, CombinedDetailsTabsActivity.class);
            intentCombinedTabsActivity.putParcelableArrayListExtra("combined_details", detailArrayList);
            intentCombinedTabsActivity.putExtra("clicked_detail_id", clickedDetailId);
            intentCombinedTabsActivity.putExtra("needShowProgressDialog", needShowProgressDialog);
            activity.startActivity(intentCombinedTabsActivity);
        } else {
            final Intent intentDetailDetailsActivity = new Intent(activity, DetailDetailsActivity.class);
            // Only the single detail is passed here; the clicked id and the progress dialog flag
            // are not used on this path.
            intentDetailDetailsActivity.putExtra("detail_data", detailArrayList.get(0));
            activity.startActivity(intentDetailDetailsActivity);
        }
    }
}
