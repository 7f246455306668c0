/*
 * Lists all stored CAD_CAM records and opens the add and details screens from the list fragment's
 * callbacks. Each onResume shows the progress bar and starts a fresh background load. When the
 * load finishes, the list fragment is replaced by one holding the new list, so returning from the
 * add or details screen shows current data. onPause marks the running load as removed. A load that
 * finishes after that point neither hides the bar nor commits a fragment transaction.
 */
package com.quatetia.adtd.adtlab.activity.cadCams;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.fragment.CAD_CAMsListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;

import java.util.ArrayList;
import java.util.List;

public class CAD_CAMsListActivity extends ADTD_Activity
        implements CAD_CAMsListFragment.oCadCamItemClickListener {
    private static final String TAG_DEBUG = ".activity.cadCams.CAD_CAMsListActivity";
    /**
     * Set in each onResume, so it is non-null whenever onPause runs.
     */
    private LoadCadCamsListData loader = null;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_cad_cams_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_cadCams_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up on each resume; a null result is tolerated here and in onPostExecute.
        progressBar = (ProgressBar) findViewById(R.id.v2_cadCams_activity_progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        loader = new LoadCadCamsListData();
        loader.execute();
    }

    @Override
    public void onPause() {
        // Only sets a flag. The task is not cancelled, so doInBackground may still finish its
        // query.
        loader.remove();
        super.onPause();
    }

    @Override
    public void onBtnAddCadCamClicked() {
        Intent intent = new Intent(this, CAD_CAMAddActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCadCamClicked(CAD_CAM cadCam) {
        Log.d(TAG_DEBUG, "cadCamId=" + cadCam._id);

        Intent intent = new Intent(this, CAD_CAMDetailsActivity.class);
        intent.putExtra("cadCam_data", cadCam);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void jobAfterGrantedCallPermission(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private class LoadCadCamsListData extends AsyncTask<Void, Void, List<CAD_CAM>> {
        /**
         * Only ever goes from false to true. It is checked between the load steps and again in
         * onPostExecute.
         */
        private boolean removed = false;

        LoadCadCamsListData() {
        }

        protected void remove() {
            removed = true;
            Log.e(TAG_DEBUG, "removed");
        }

        @Override
        protected List<CAD_CAM> doInBackground(Void... params) {
            // Stays null if the task is marked removed at any checkpoint, including just after the
            // query has run.
            List<CAD_CAM> cadCamList = null;
            if (!removed) {
                CAD_CAMsDataSource cad_caMsDataSource = CAD_CAMsDataSource.getInstance();
                if (!removed) {
                    cadCamList = new ArrayList<>();
                    if (!removed) {
                        cadCamList.addAll(cad_caMsDataSource.getCAD_CAMs());
                        if (removed)
                            cadCamList = null;
                    }
                }
            }
            return cadCamList;
        }

        @Override
        protected void onPostExecute(List<CAD_CAM> o) {
            super.onPostExecute(o);
            // A removed task does nothing here, so nothing is committed after onPause.
            if (!removed) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                CAD_CAMsListFragment cadCaMsListFragment = new CAD_CAMsListFragment();

                Bundle temp = new Bundle();
                // o is non-null here, because every path that returns null also leaves removed
                // set. The cast holds because doInBackground always builds an ArrayList.
                temp.putParcelableArrayList("cadCamsLoaded", (ArrayList<CAD_CAM>) o);
                cadCaMsListFragment.setArguments(temp);

                // Each finished load swaps in a new fragment rather than updating the old one.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.v2_cadCams_activity_fragmentContainer, cadCaMsListFragment)
                        .commit();
            }
        }
    }

}
